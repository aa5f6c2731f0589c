package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.GalleryViewO;
import com.example.pupumeow.test.lib.GalleryViewVP;
import com.example.pupumeow.test.lib.MakeTransDetail;
import com.example.pupumeow.test.lib.MkqrSt;
import com.example.pupumeow.test.lib.PosUtilis;
import com.example.pupumeow.test.lib.QHis;
import com.example.pupumeow.test.lib.QPosSave;
import com.example.pupumeow.test.lib.Utilis;

/**
 * This screen lists forms in an expandable list. A long press on a group or child opens a function
 * menu whose entries depend on abMode, mGroupMode and nKind. The chosen position drives the switch
 * below.
 */
public class QPosff extends Activity {
    /**
     * This is static, so the setting is shared by every instance of this screen and outlives any
     * one of them.
     */
    public static int PSWD = 0;//non-zero: ask for the password before changing or deleting
    ExpandItemAdapter mExpandAdapter = null;
    ExpandableListView mExpandListView;
    /**
     * Together with isGroup, this picks the menu: 摘要模式 group, 摘要模式 child, 明細模式 group or 明細模式
     * child. Each switch case tests that pair first.
     */
    int abMode = 0;//0:摘要模式     1:明細模式
    private int isGroup;//0:child    1:group
    private int nPart = 0;
    private String mDept = "SOS";
    String mKey, mUser, mGoods, mTime;
    String[] Lmenu0, Lmenu3, Lmenu2, Lmenu1;
    String mKind;//QKIND
    int nKind;//QKIND
    int isPass;
    int mGroupMode;
    int of_line;
    String aDept;
    /**
     * These three slots hold a permutation of 0, 1 and 2. locas[0] and locas[1] index C123, and
     * locas[2] indexes A123, when menu labels are built.
     */
    private int[] locas;

    String[] C123, A123;

    //---------------------------<<CLICK_MENU>>------------------------------------------------------
    class LongClick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View childView, int flatPos, long id) {
            PxData data;
            GroupData datag;
            // The group index comes from the flat list position converted to a packed position.
            long packedPos = ((ExpandableListView) parent).getExpandableListPosition(flatPos);
            int groupPosition = mExpandListView.getPackedPositionGroup(packedPos);
            int childPosition = mExpandListView.getPackedPositionChild(id);
            final String[] Lmenu = {"結帳", "變更交易", "整張單刪除", "整張單轉預購", "整張單轉留貨",
                    "預購留貨清單", "留貨轉銷貨清單", "輸出", "補印單據", "返回"};
            // This fallback menu stays in use only when a group is pressed in 摘要模式 and mGroupMode
            // is outside 0 to 3.
            String[] Lmenu_Search = Lmenu;

            if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                isGroup = 1;
                datag = mExpandAdapter.groups.get(groupPosition);
                if (abMode == 0) {//摘要模式
                    mKey = datag.SEARCH;
                    // This takes the part before the first "/", so "A01/xyz" gives "A01".
                    // strTextG1 must contain "/". With none, indexOf returns -1 and substring
                    // throws.
                    mUser = datag.strTextG1.substring(0, datag.strTextG1.indexOf("/"));
                    if (mGroupMode == 0) {
                        // Lmenu_Search is the same array object as Lmenu3, not a copy. The writes
                        // below change Lmenu3 itself, and the edited labels stay in it for the
                        // next long press. Slots not rewritten here keep whatever an earlier press
                        // left in them.
                        Lmenu_Search = Lmenu3;
                        if (nKind == 10) {
                            Lmenu_Search[5] = "選擇匯入門市出貨單";
                            Lmenu_Search[6] = "進貨商品拜訪預購留貨";
                            Lmenu_Search[7] = "進貨商品拜訪預購配貨";
                            Lmenu_Search[8] = "返回";
                        }
                        if (nKind == 20 || nKind == 21) {
                            // An empty label still takes a position in the dialog, so the later
                            // entries keep the indexes the switch expects.
                            Lmenu_Search[5] = "";
                            Lmenu_Search[6] = "出貨商品拜訪預購留貨";
                            Lmenu_Search[7] = "返回";
                        }
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                        Lmenu_Search[0] = "重返結帳";
                    } else if (mGroupMode == 1) {
                        Lmenu_Search = Lmenu0;
                        locas[0] = 1;
                        locas[1] = 2;
                        locas[2] = 0;
                        Lmenu_Search[0] = "立刻確認儲存";
                        Lmenu_Search[1] = "保留";
                        if (nKind == 30 || nKind == 31) {
                            // The label is the form number plus one A123 entry and one C123 entry.
                            // With mGroupMode 1 the permutation is {1,2,0}, so the labels use
                            // A123[0] with C123[1] and with C123[2]. With mGroupMode 3 it is
                            // {0,2,1}, so they use A123[1] with C123[0] and with C123[2].
                            Lmenu_Search[3] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[0]];
                            Lmenu_Search[4] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[1]];
                        } else {
                            Lmenu_Search[3] = "輸出";
                            Lmenu_Search[4] = "補印單據";
                        }
                        if (nKind == 10) {
                            Lmenu_Search[5] = "不可_匯入門市出貨單";
                            Lmenu_Search[6] = "進貨商品拜訪預購留貨";
                        }
                        if (nKind == 20 || nKind == 21) {
                            Lmenu_Search[5] = "保留";
                            Lmenu_Search[6] = "出貨商品拜訪預購留貨";
                        }
                        if (nKind == 30 || nKind == 31) {
                            Lmenu_Search[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
                            Lmenu_Search[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";
                        }
                    } else if (mGroupMode == 2) {
                        Lmenu_Search = Lmenu0;
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                        Lmenu_Search[0] = "確認結帳";
                        if (nKind == 30 || nKind == 31) {
                            Lmenu_Search[3] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[0]];
                            Lmenu_Search[4] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[1]];
                        } else {
                            Lmenu_Search[3] = "輸出";
                            Lmenu_Search[4] = "補印單據";
                        }
                        if (nKind == 10) {
                            Lmenu_Search[5] = "不可_匯入門市出貨單";
                            Lmenu_Search[6] = "進貨商品拜訪預購留貨";
                            Lmenu_Search[7] = "進貨商品拜訪預購配貨";
                            Lmenu_Search[8] = "";
                        } else if (nKind == 20 || nKind == 21) {
                            Lmenu_Search[5] = "保留";
                            Lmenu_Search[6] = "出貨商品拜訪預購留貨";
                            Lmenu_Search[7] = "返回";
                            Lmenu_Search[8] = "";
                        } else {
                            Lmenu_Search[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
                            Lmenu_Search[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";
                        }
                    } else if (mGroupMode == 3) {//留貨
                        Lmenu_Search = Lmenu0;
                        locas[0] = 0;
                        locas[1] = 2;
                        locas[2] = 1;
                        Lmenu_Search[0] = "立刻確認儲存";
                        Lmenu_Search[1] = "保留";
                        if (nKind == 30 || nKind == 31) {
                            Lmenu_Search[3] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[0]];
                            Lmenu_Search[4] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[1]];
                        } else {
                            Lmenu_Search[3] = "輸出";
                            Lmenu_Search[4] = "補印單據";
                        }
                        if (nKind == 10) {
                            Lmenu_Search[5] = "不可_匯入門市出貨單";
                            Lmenu_Search[6] = "進貨商品拜訪預購留貨";
                        } else if (nKind == 20 || nKind == 21) {
                            Lmenu_Search[5] = "保留";
                            Lmenu_Search[6] = "出貨商品拜訪預購留貨";
                        } else {
                            Lmenu_Search[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
                            Lmenu_Search[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";
                        }
                    }
                } else {//明細模式
                    Lmenu_Search = Lmenu1;
                    mKey = datag.SEARCH;
                }
            } else {//choose child
                isGroup = 0;
                if (abMode == 1) {//明細模式
                    data = mExpandAdapter.getData(groupPosition, childPosition);
                    // This is again the shared Lmenu3 array, so slot 0 written here persists in it
                    // after the dialog closes.
                    final String[] lMenu_Search = Lmenu3;
                    if (mGroupMode == 0) {
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                        lMenu_Search[0] = "重返結帳";
                    } else if (mGroupMode == 1) {
                        locas[0] = 1;
                        locas[1] = 2;
                        locas[2] = 0;
                        lMenu_Search[0] = "確認儲存";
                    } else if (mGroupMode == 2) {
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                        lMenu_Search[0] = "結帳";
                    } else if (mGroupMode == 3) {
                        locas[0] = 0;
                        locas[1] = 2;
                        locas[2] = 1;
                        lMenu_Search[0] = "確認儲存";
                    }
                    mUser = data.iGoods.substring(0, data.iGoods.indexOf("/"));
                    mKey = data.iFormdate;
                    Lmenu_Search = lMenu_Search;
                } else {
                    data = mExpandAdapter.getData(groupPosition, childPosition);
                    // This is the shared Lmenu2 array. Slots 0 to 3 are rewritten on every child
                    // press in 摘要模式.
                    final String[] lMenu_Search = Lmenu2;
                    if (mGroupMode == 0) {
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                    } else if (mGroupMode == 1) {
                        locas[0] = 1;
                        locas[1] = 2;
                        locas[2] = 0;
                    } else if (mGroupMode == 2) {
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                    } else if (mGroupMode == 3) {
                        locas[0] = 0;
                        locas[1] = 2;
                        locas[2] = 1;
                    }
                    mGoods = data.iGoods;
                    mTime = data.iCreatetime;
                    if (nKind == 30 || nKind == 31) {
                        if (mGroupMode != 0) {
                            lMenu_Search[0] = data.iGoods + A123[locas[2]] + C123[locas[0]];
                            lMenu_Search[1] = data.iGoods + A123[locas[2]] + C123[locas[1]];
                        } else {
                            lMenu_Search[0] = "功能保留";
                            lMenu_Search[1] = "功能保留";
                        }
                    } else {
                        lMenu_Search[0] = "功能保留";
                        lMenu_Search[1] = "功能保留";
                    }
                    datag = mExpandAdapter.groups.get(groupPosition);
                    mUser = datag.strTextG1.substring(0, datag.strTextG1.indexOf("/"));
                    mKey = datag.SEARCH;
                    lMenu_Search[2] = "商品:" + mGoods + "_的預購留貨清單";
                    lMenu_Search[3] = "商品:" + mGoods + "_追蹤";
                    Lmenu_Search = lMenu_Search;
                }
            }

            //------------------------------------------------------
            Utilis.runVibrate(QPosff.this);//震動1次
            // The index the dialog returns is the slot in Lmenu_Search. Every label built above
            // must sit at the index its case below handles.
            DialogUtilis.showDialog(QPosff.this, "請選擇以下功能", -1, Lmenu_Search
                    , new IDialog() {
                        @Override
                        public void onDialogFinish(int pos_Search, String choice) {
                            // The callback reads abMode, isGroup, mKey and the other fields when
                            // an item is chosen, not when the menu was built. groupPosition and
                            // childPosition are the values captured at the press.
                            switch (pos_Search) {
                                case 0:
                                    if ((abMode == 0 && isGroup == 1) || (abMode == 1 && isGroup == 0)) {
                                        String ASQL;
                                        int iCanDo = 0;
                                        // This proceeds only for isPass 0, 1, 2, 5 or a negative
                                        // value. The values 3, 4 and anything from 6 up show the
                                        // contract notice instead.
                                        if (isPass < 6 && isPass != 3 && isPass != 4) {
                                            SQLiteDatabase DB = Utilis.getDB(QPosff.this);
                                            // iCanDo 0 does nothing, 1 opens QPosSave for
                                            // checkout, and 2 marks the form as saved. Mode 3 goes
                                            // straight to 2 without reading qhead.
                                            if (mGroupMode == 3) {
                                                iCanDo = 2;
                                            } else {
                                                if (mGroupMode == 1) {
                                                    // In mode 1, a form whose ISCONFIRM is "O" (in
                                                    // either case) is saved directly, and any other
                                                    // value goes to checkout. With no matching row,
                                                    // iCanDo stays 0 and nothing happens. ISCONFIRM must
                                                    // not be null, or equalsIgnoreCase is called on
                                                    // null.
                                                    ASQL = "select ISCONFIRM from qhead where FORMNO=?";
                                                    Cursor cs = DB.rawQuery(ASQL, new String[]{String.valueOf(mKey)});
                                                    if (cs.getCount() > 0) {
                                                        cs.moveToFirst();
                                                        if (!cs.getString(0).equalsIgnoreCase("O"))
                                                            iCanDo = 1;//結帳
                                                        else
                                                            iCanDo = 2;
                                                    }
                                                    cs.close();
                                                } else {
                                                    iCanDo = 1;//結帳
                                                }

                                                if (iCanDo == 1) {
                                                    Intent intent = new Intent();
                                                    // Mode 0 passes pos_mode 2, and every other mode
                                                    // passes 1.
                                                    if (mGroupMode == 0) {
                                                        intent.putExtra("pos_mode", 2);
                                                    } else {
                                                        intent.putExtra("pos_mode", 1);
                                                    }
                                                    intent.putExtra("pos_npart", nPart);
                                                    intent.putExtra("pos_formno", mKey);
                                                    intent.putExtra("pos_qkind", nKind);
                                                    intent.putExtra("pos_where", 0);
                                                    intent.putExtra("pos_group", mGroupMode);
                                                    intent.setClass(QPosff.this, QPosSave.class);
                                                    // Request code 5555 is what identifies this result
                                                    // when QPosSave returns.
                                                    startActivityForResult(intent, 5555);
                                                }
                                            }

                                            if (iCanDo == 2) {
                                                String where[] = {mKey, mKind};
                                                ContentValues cv = new ContentValues();
                                                cv.put("TR", "Y1");
                                                // Both the form number and the kind must match, so a
                                                // form with the same number but another kind is left
                                                // unchanged.
                                                DB.update("qhead", cv, "FORMNO=? and QKIND=?", where);
                                                Toast.makeText(QPosff.this, mKey + " 留貨預購已儲存完畢!!", Toast.LENGTH_SHORT).show();
                                                // The cloud update runs only when of_line is
                                                // non-zero and a connection is present. Otherwise
                                                // only the local row changes.
                                                if (of_line != 0 && Utilis.haveInternet(QPosff.this))
                                                    DBCloud.aa1_aa0_update_HI(QPosff.this);

                                            }
                                            // The database is closed on every path that opened it,
                                            // after both the checkout branch and the save branch.
                                            DB.close();
                                        } else {
                                            // The notice is cancelable, so the user can dismiss it
                                            // with the back key.
                                            ProgressDialog mProgress = new ProgressDialog(QPosff.this);
                                            mProgress.setCancelable(true);
                                            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫ABC:0900000000客服");
                                            mProgress.show();
                                        }
                                    } else if (abMode == 1 && isGroup == 1) {//重返結帳
                                        rep_today(groupPosition, 0);
                                    } else if (abMode == 0 && isGroup == 0) {
                                        if (mGroupMode != 0) {
                                            if (nKind == 30 || nKind == 31) {
                                                changeItems(1, 0);
                                            } else {
                                                Toast.makeText(QPosff.this, "非銷貨單!! 不可執行喔!! ", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(QPosff.this, "非銷貨單!! 不可執行喔!! ", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(QPosff.this, "非銷貨單!! 不可執行喔!! ", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                case 1:
                                    if (abMode == 1 && isGroup == 0) {//明細模式 child   //變更交易
                                        PxData data = mExpandAdapter.getData(groupPosition, childPosition);
                                        // This blocks forms whose iNumber contains "+0" and has no
                                        // "-" after its first character. "+0100" and "-3+0" are
                                        // blocked. "12-+0" is not, because its "-" sits at index
                                        // 2.
                                        if (data.iNumber.indexOf("+0") >= 0 && data.iNumber.indexOf("-") <= 0) {
                                            Toast.makeText(QPosff.this, "入金單 不能變更交易!! 只能重返結帳 或 整張單刪除 ", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // When PSWD is non-zero, the password prompt runs
                                            // first and the same action code is passed on.
                                            if (PSWD == 0) modifyF(0);//變更交易
                                            else askPSWD(0);
                                        }
                                    } else if (abMode == 0 && isGroup == 1 && mGroupMode == 0) {//摘要模式 group
                                        if (PSWD == 0) modifyF(0);//變更
                                        else askPSWD(0);
                                    } else if (abMode == 0 && isGroup == 0 && mGroupMode != 0
                                            && (nKind == 30 || nKind == 31)) {
                                        changeItems(1, 1);
                                    } else if (abMode == 1 && isGroup == 1) {//明細模式 group
                                        rep_today(groupPosition, 1);
                                    } else {
                                        // Only mGroupMode 2 opens APos from here. Other
                                        // combinations reaching this branch do nothing.
                                        if (mGroupMode == 2) {
                                            Intent intent = new Intent();
                                            intent.putExtra("pos_mode", 1);
                                            intent.putExtra("pos_formno", mKey);
                                            intent.putExtra("pos_qkind", nKind);
                                            intent.putExtra("pos_dept", mDept);
                                            intent.putExtra("pos_where", 0);
                                            intent.putExtra("pos_group", mGroupMode);
                                            intent.setClass(QPosff.this, APos.class);
                                            startActivityForResult(intent, 3333);
                                        }
                                    }
                                    break;
                                case 2:
                                    if (abMode == 0 && isGroup == 1 || (abMode == 1 && isGroup == 0)) {//整張單刪除
                                        if (PSWD == 0) modifyF(1);//刪除
                                        else askPSWD(1);
                                    } else if (abMode == 0 && isGroup == 0) {//摘要模式 child   //商品追蹤
                                        Intent in = new Intent();
                                        in.putExtra("GalleryUser", "");
                                        in.putExtra("GalleryGoods", mGoods);
                                        // sqlEscapeString wraps the value in single quotes and
                                        // doubles any inner quote, so O'K becomes 'O''K' and the
                                        // fragment stays one literal.
                                        in.putExtra("GalleryASK", " and GOODSNO=" + DatabaseUtils.sqlEscapeString(mGoods) + " ");
                                        in.putExtra("FormNo", "");
                                        in.putExtra("GalleryQKIND", mKind);
                                        in.putExtra("GalleryMode", 1);
                                        in.setClass(QPosff.this, GalleryViewO.class);
                                        startActivityForResult(in, 5566);
                                    } else if (abMode == 1 && isGroup == 1) {//明細模式 group    //MkqrSt
                                        GroupData datag = mExpandAdapter.groups.get(groupPosition);
                                        String aDept = mDept;
                                        // The local aDept shadows the field. When mDept is "SOS"
                                        // in any case, the field value is used instead.
                                        if (mDept.equalsIgnoreCase("SOS")) aDept = QPosff.this.aDept;
                                        Intent intent = new Intent();
                                        intent.putExtra("SERCH", datag.strTextG1);
                                        intent.putExtra("QKIND", mKind);
                                        intent.putExtra("MODE", 1);
                                        intent.putExtra("DEPTNO", aDept);
                                        intent.putExtra("BUFSTR", "");
                                        intent.putExtra("BUFTITLE", "1;2;3");
                                        intent.putExtra("STARTDAY", datag.strTextG1);
                                        intent.putExtra("ENDDAY", datag.strTextG1);
                                        intent.setClass(QPosff.this, MkqrSt.class);
                                        startActivity(intent);
                                    }
                                    break;
                                case 3:
                                    if (abMode == 0 && isGroup == 1 && mGroupMode != 0
                                            && (nKind == 30 || nKind == 31)) {//摘要模式 group 銷貨單
                                        changeItems(0, 0);//整張單轉預購
                                    } else if (abMode == 0 && isGroup == 0) {//摘要模式 child   //商品預購記錄
                                        Intent intent = new Intent();
                                        intent.putExtra("QHis_kind", nKind);
                                        // QHis_mode follows the grouping: 6 for mode 3, 5 for mode
                                        // 1, and 1 for the rest.
                                        if (mGroupMode == 3) {
                                            intent.putExtra("QHis_mode", 6);
                                        } else if (mGroupMode == 1) {
                                            intent.putExtra("QHis_mode", 5);
                                        } else {
                                            intent.putExtra("QHis_mode", 1);
                                        }
                                        intent.putExtra("QHis_User", "");
                                        intent.putExtra("QHis_Goods", mGoods);
                                        intent.setClass(QPosff.this, QHis.class);
                                        startActivity(intent);
                                    } else if (abMode == 1 && isGroup == 1) {//明細模式 group    //MkqrSt
                                        GroupData datag = mExpandAdapter.groups.get(groupPosition);
                                        String aDept = mDept;
                                        if (mDept.equalsIgnoreCase("SOS")) aDept = QPosff.this.aDept;
                                        Intent intent = new Intent();
                                        intent.putExtra("SERCH", datag.strTextG1);
                                        intent.putExtra("QKIND", mKind);
                                        intent.putExtra("MODE", 2);
                                        intent.putExtra("DEPTNO", aDept);
                                        intent.putExtra("BUFSTR", "");
                                        intent.putExtra("BUFTITLE", "1;2;3");
                                        intent.putExtra("STARTDAY", datag.strTextG1);
                                        intent.putExtra("ENDDAY", datag.strTextG1);
                                        intent.setClass(QPosff.this, MkqrSt.class);
                                        startActivity(intent);
                                    } else if (abMode == 1 && isGroup == 0 || (abMode == 0 && isGroup == 1)) {//出貨單內容
                                        Intent intent = new Intent();
                                        intent.setClass(QPosff.this, MakeTransDetail.class);
                                        intent.putExtra("make_batch", mKey);
                                        intent.putExtra("make_mode", 1);
                                        intent.putExtra("make_kind", nKind);
                                        intent.putExtra("make_user", "");
                                        intent.putExtra("make_01", "0");
                                        startActivity(intent);
                                    }
                                    break;
                                case 4:
                                    if (abMode == 0 && isGroup == 1 && mGroupMode != 0
                                            && (nKind == 30 || nKind == 31)) {//摘要模式 group 銷貨單
                                        changeItems(0, 1);//整張單轉留貨
                                    } else if (abMode == 1 && isGroup == 0 || abMode == 0 && isGroup == 1) {
                                        Intent di = new Intent();
                                        di.putExtra("pos_npart", nPart);
                                        di.putExtra("pos_mode", 2);
                                        // pos_where 5 with pos_mode 2 matches the extras case 8
                                        // sends, which the menu labels 補印單據.
                                        di.putExtra("pos_formno", mKey);
                                        di.putExtra("pos_qkind", nKind);
                                        di.putExtra("pos_where", 5);
                                        di.putExtra("pos_group", mGroupMode);
                                        di.setClass(QPosff.this, QPosSave.class);
                                        startActivity(di);
                                    }
                                    break;
                                case 5:
                                    if (abMode == 0 && isGroup == 1 && mGroupMode != 0) {//摘要模式 group
                                        if (nKind == 30 || nKind == 31) {//銷貨單
                                            Intent intent = new Intent();
                                            intent.putExtra("GalleryUser", mUser);
                                            intent.putExtra("GalleryGoods", "");
                                            intent.putExtra("GalleryASK", " and USER=" + DatabaseUtils.sqlEscapeString(mUser) + " ");
                                            intent.putExtra("FormNo", "");
                                            intent.putExtra("GalleryQKIND", mKind);
                                            intent.putExtra("GalleryMode", 0);
                                            intent.setClass(QPosff.this, GalleryViewO.class);
                                            startActivityForResult(intent, 5566);
                                        }
                                    } else if (nKind == 10 && abMode == 1 && isGroup == 0 || (nKind == 10 && abMode == 0 && isGroup == 1 && mGroupMode == 0)) {
                                        if (nKind == 10) {
                                            PosUtilis.showImportDialog(QPosff.this, mKey, nPart, 1);
                                        }
                                    }
                                    break;
                                case 6:
                                    if (abMode == 0 && isGroup == 1 && mGroupMode != 0
                                            && (nKind == 30 || nKind == 31)) {//摘要模式 group 銷貨單
                                        Toast.makeText(QPosff.this, "留貨轉銷貨 USER= " + mUser + "  QKIND=" + nKind, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        intent.putExtra("GalleryUser", mUser);
                                        intent.putExtra("GalleryGoods", "");
                                        intent.putExtra("GalleryASK", " and USER=" + DatabaseUtils.sqlEscapeString(mUser) + " ");
                                        // FormNo is looked up from the member and the kind before
                                        // the gallery opens.
                                        intent.putExtra("FormNo", PosUtilis.getFno(QPosff.this, mUser, "" + nKind, 0));
                                        intent.putExtra("GalleryQKIND", mKind);
                                        intent.putExtra("GalleryMode", 2);
                                        intent.setClass(QPosff.this, GalleryViewO.class);
                                        startActivityForResult(intent, 5566);
                                    } else {
                                        if ((nKind == 10 || nKind == 20 || nKind == 21) && abMode == 0 && isGroup == 1) {//摘要模式 group
                                            int count = mExpandAdapter.getChildrenCount(groupPosition);
                                            // The list is built only when there is at least one
                                            // child, since an empty list would leave "IN ()",
                                            // which SQLite rejects.
                                            if (count > 0) {
                                                String ASK = " and GOODSNO IN (";
                                                // This builds a comma-separated list; two children A
                                                // and B give " and GOODSNO IN ('A','B')". The comma
                                                // is skipped after the last item.
                                                for (int cc = 0; cc < count; cc++) {
                                                    PxData data = mExpandAdapter.getData(groupPosition, cc);
                                                    ASK += DatabaseUtils.sqlEscapeString(data.iGoods);
                                                    if (cc < (count - 1)) ASK += ",";
                                                }
                                                ASK += ")";
                                                //進貨商品拜訪預購
                                                Intent in = new Intent();
                                                in.putExtra("GalleryUser", "");
                                                in.putExtra("GalleryGoods", "");
                                                in.putExtra("GalleryASK", ASK);
                                                in.putExtra("FormNo", "");
                                                in.putExtra("GalleryQKIND", mKind);
                                                in.putExtra("GalleryMode", 3);
                                                in.setClass(QPosff.this, GalleryViewO.class);
                                                startActivity(in);
                                            }
                                        }
                                    }
                                    break;
                                case 7:
                                    // A kind 10 group in 摘要模式 opens the gallery with the form
                                    // number followed by two zero fields, separated by ";".
                                    if (nKind == 10 && abMode == 0 && isGroup == 1) {
                                        mExpandAdapter.getData(groupPosition, 0);
                                        new Bundle();
                                        Intent in = new Intent();
                                        Bundle bl = new Bundle();

                                        bl.putString("GalleryChild", mKey + ";0;0");
                                        in.setClass(QPosff.this, GalleryViewVP.class);
                                        in.putExtras(bl);
                                        QPosff.this.startActivity(in);
                                    } else if (abMode == 1 && isGroup == 0 || abMode == 0 && isGroup == 1) {
                                        Intent intent = new Intent();
                                        intent.setClass(QPosff.this, MakeTransDetail.class);
                                        intent.putExtra("make_batch", mKey);
                                        intent.putExtra("make_mode", 1);
                                        intent.putExtra("make_kind", nKind);
                                        intent.putExtra("make_user", "");
                                        intent.putExtra("make_01", "0");
                                        startActivity(intent);
                                    }
                                    break;
                                case 8://補印單據
                                    // Kind 10 is excluded here. Its slot 8 holds an empty label or
                                    // "返回" from the branches above.
                                    if (nKind != 10 && abMode == 0 && isGroup == 1 && mGroupMode != 0) {//摘要模式 group
                                        Intent in = new Intent();
                                        in.putExtra("pos_npart", nPart);
                                        in.putExtra("pos_mode", 2);
                                        in.putExtra("pos_formno", mKey);
                                        in.putExtra("pos_qkind", nKind);
                                        in.putExtra("pos_where", 5);
                                        in.putExtra("pos_group", mGroupMode);
                                        in.setClass(QPosff.this, QPosSave.class);
                                        startActivity(in);
                                    }
                                    break;
                                case 9:
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );
            return true;
        }
    }

    /**
     * The code compares mGroupMode with these values as literals: 0 NUMBER, 1 CATEGORY, 2 COMPANY,
     * 3 KEEPA. Keep them in step.
     */
    public interface GroupMode {
        int CATEGORY = 1;
        int COMPANY = 2;
        int KEEPA = 3;
        int NUMBER = 0;
    }

    /**
     * This is one list group. strTextG1 is expected to hold a "/", because the menu code splits on
     * it.
     */
    class GroupData {
        public String SEARCH;//單號
        public String strTextG1;
        public String strTextG2;
        public String strTime;
        public String strMoney;
        public String strOriMoney;
        public String strPic;
        public String strText1;
        public String strText2;
    }

    /**
     * This is one list row. iGoods is expected to hold a "/" in 明細模式, where the part before it
     * becomes mUser.
     */
    class PxData {
        public String iFormdate;//單號
        public String iCreatetime;
        public String iName;
        public String iCompany;
        public String iNumber;
        public String iMoney;
        public String iCountry;
        public String iImpo;
        public String iGoods;
        public String iPic;
    }
}
