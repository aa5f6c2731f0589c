/*
 * Edits one trading form, kept as a head row in qhead and item rows in qitems of the local SQLite
 * database, for the form kind given by the "pos_qkind" extra. Text typed into the input box goes
 * to chkKeyin, which reads its first character and either opens the save screen, opens a customer,
 * supplier or employee lookup, or searches goods in qdetail and qitems; a search either inserts
 * one item row at once or opens GalleryViewP to choose. After each item change recountHead sums
 * the qitems rows into the qhead row and returns the text for the three total buttons, and
 * PItemAdapter.getData reads the head back into datax and, through reItems, reloads the item list.
 * Sub-screens report back through onActivityResult, which tells them apart by the RESULT_* request
 * codes. Many settings are read from ini entries when the object is built, and myKind, msKind and
 * CTIME are static, so the static upDBH, the adapter and any other instance all share them.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDateDialog;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.GalleryViewO;
import com.example.pupumeow.test.lib.GalleryViewP;
import com.example.pupumeow.test.lib.GalleryViewS;
import com.example.pupumeow.test.lib.PosUtilis;
import com.example.pupumeow.test.lib.QHis;
import com.example.pupumeow.test.lib.QPosSave;
import com.example.pupumeow.test.lib.Utilis;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class APos extends Activity {

    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them to learn
     * which screen answered. All nine values differ, so each screen gets its own case.
     */
    private final int RESULT_QFACT = 1020;
    private final int RESULT_QCUSTFF = 9999;
    private final int RESULT_QEMPFF = 8888;
    private final int RESULT_QDEPTNO = 7777;
    private final int RESULT_GALLERY = 6666;
    private final int RESULT_GALLERYO = 5566;
    private final int RESULT_QPOSAVE = 5555;
    private final int RESULT_INCOME = 1005;
    private final int RESULT_QHIS = 1009;

    /**
     * Form kind, such as 10, 20, 21, 30 or 31. onCreate replaces it with the "pos_qkind" extra,
     * defaulting to 30. myKind/10 is the index of the ini section used for per-kind settings, for
     * example 31/10 = 3. Because it is static, a second APos overwrites the value seen by the
     * first.
     */
    private static int myKind = PItemKind.TR30; // 單據種類
    /** 記錄目前的表種  sKind*/
    private static String msKind = "" + myKind;
    /**
     * Comma-split DEPT setting. Index 0 is the store code, and indexes 0 and 1 joined form mBankn.
     * Comparing index 5 with index 0 sets nPart. Index 8 chooses between matching GOODSNO and
     * SOURCENO in the searches, and it is also passed on to the gallery; the meaning of "1" is not
     * the same in every search branch.
     */
    private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");

    /** 類別載入時取得的系統時間 */
    private static String CTIME = DateUtil.getSystemTime().substring(2, 14);
    /**
     * Message code that changeItems' background thread uses to post the server reply to
     * mHandlerGVOB.
     */
    protected static final int REFRESH_DATA = 0x0001;
    /**
     * Index 0 and index 1 form the host and the path of the upload address built in changeItems.
     */
    private final String[] importStr = Utilis.getIni(this, "SYS", "IMPORT", 9).split(",");
    /**
     * Title text for each form kind, indexed by myKind/10 - 1, so kind 31 reads index 2. iniMode
     * uses it.
     */
    public final String[] pKind = Utilis.getIni(this, "SYS", "PKIND", 9).split(",");

    /**
     * Two-entry menu shown on long press in search mode. Position 0 opens the history screen and
     * position 1 falls into case 1, which does nothing while mMode is 2.
     */
    String[] menu_ok = {"追蹤", "返回"};
    /**
     * Full long-press menu. Each index matches a case of the switch in onCreate's long-click
     * listener. Because menu_X is assigned this same array, overwriting entries 4, 5, 8 and 9
     * there changes this array for the rest of the activity's life.
     */
    String[] menu_30 = {"本款編輯", "總編輯", "單筆刪除", "本款刪除", "本單轉預購", "本單轉留貨",
            "補印單據", "追蹤", "單筆轉預購", "單筆轉留貨", "返回"};
    /**
     * Array the long-press dialog shows. It is reassigned to menu_ok or menu_30 on every long
     * press before the dialog opens.
     */
    String[] menu_X = {"本款編輯", "總編輯", "單筆刪除", "本款刪除", "本單轉預購", "本單轉留貨",
            "補印單據", "追蹤", "單筆轉預購", "單筆轉留貨", "返回"};

    private ListView mListView = null;
    private PItemAdapter mAdapter = null;

    /**
     * Open forms of the chosen customer, each entry "FORMDATE,FORMNO", as returned by getNNList.
     * The reopen dialog takes the text after the last comma as the form number.
     */
    String[] NNlist;
    EditText pInput;
    /**
     * Store code joined with deptStr[1]. It is written to BANKNAME, and iniHead uses it as the
     * form-number prefix when it looks for an empty form to reuse.
     */
    private String mBankn = "";
    private String isServer = Utilis.getIni(this, "SYS", "DEPT_SEND", 8);
    // 作業模式(新增、修改、查詢)
    private int mMode = 0;
    private int mWhere = 0;
    /**
     * Working copy of the typed input. chkKeyin strips the leading marker character and may
     * replace the text with a matched goods or source number before runGVP sends it as the first
     * gallery field.
     */
    private String edInput = null;
    /**
     * GOODSNO of the newest item row, set by reItems and emptied when the form has no items.
     * IsExistItem tries to merge only when the entered goods equals this value, so entering the
     * same goods again adds to that row instead of inserting a new one.
     */
    private String Firstgood = "";
    /**
     * Becomes 1 in onCreate when deptStr[0] differs from deptStr[5]. When it is 1, kind 20 uses
     * the store code as the user and refuses to change the customer; when it is 0, kind 31 uses
     * "Z" + mDept. It is also passed to QPosSave as "pos_npart".
     */
    private int nPart = 0;
    /**
     * Rounding switch used by IsExistItem and by the TURESUM column in recountHead. With 0,
     * amounts are rounded to whole numbers; otherwise Utilis.dedb is called with 2 or 3 digits. It
     * is separate from decimalMode, which upDBIN and chkItems use.
     */
    int f123 = 0;
    /**
     * Quantity shown in chkItems' dialog, taken from the kind's UNITx0 column and divided by nUnit
     * when it is shown in packs. The confirm handler compares it with the entered value to decide
     * whether to write.
     */
    double counts = 0;
    /**
     * Pack size of the item being edited, read from its ORDDATE column. Values of 1 or less become
     * 1.
     */
    int nUnit = 0;
    /**
     * 1 while chkItems' dialog shows the quantity in packs of nUnit, and 0 while it shows single
     * pieces. The confirm handler multiplies by nUnit when it is 1.
     */
    int isUnit = 0;
    int chkChang = 0;
    // 0: 金額四捨五入為整數, 其他: 保留小數
    // 0: amounts are rounded to whole numbers, otherwise kept with decimals
    int decimalMode=0;

    /**
     * Discount percent used to price new item rows, where 100 means full price. It is seeded from
     * the DISBTN6 setting and later set from the customer or supplier discount, from Qhis, from
     * IsExistItem and from upDBIN.
     */
    private double hisDiscount = 100.0d;
    /**
     * Unit price and P0 found by the last price lookup: Qhis, IsExistItem or upDBIN. upDBIN writes
     * them into the new row.
     */
    private double hisUnitprice = 0.0d;
    private double hisP0 = 0.0d;
    /**
     * Set by upDBIN when Qhis found a price. Together with PlusMinus > 0 and no price-table match,
     * it makes the row's PS start with "追".
     */
    boolean bQHIS = false;

    /**
     * Current customer or supplier number, kept in step with datax.mUser. recountHead updates
     * qhead only where USER equals it, so it must match the head row's USER for totals to be
     * written.
     */
    private String msCust = null;
    /**
     * Key returned by the last lookup screen. Dialog listeners read it after onActivityResult has
     * returned, so it must stay set until the user answers the dialog.
     */
    private String cust_no = null;
    /**
     * Current form number. Almost every read and write of qhead and qitems filters on it.
     */
    private String msFno = null;
    /**
     * Form date reused for new forms when mFD is 1 and the kind is 30 or 31. It is read from the
     * DEV setting index 8, and the date picker writes it back there.
     */
    private String msFD = Utilis.getIni(this, "SYS", "DEV", 8);
    private int mFD = 0;
    /**
     * Trade type that picks the price column in upDBIN: "P" + msTrade, so 3 reads P3. It starts at
     * 5 and is replaced from the customer or supplier record.
     */
    private int msTrade = 5;
    String aInput = "";
    String edPs = "";
    /**
     * DATA_SEND setting index 7 as a number. When it is non-zero, chkKeyin searches qdetail first;
     * when it is zero, it searches only the item history in qitems and then an exact qdetail
     * lookup.
     */
    int selectM = Utilis.toInt(Utilis.getIni(this, "SYS", "DATA_SEND", 7));
    int selectP = 0;

    //後台進入代號
    String mDept = null;
    /**
     * Store code used to leave out form numbers starting with aDept+"5" or aDept+"6" in getNNList,
     * and sent as DEPTNO by changeItems.
     */
    String aDept = deptStr[0];
    /**
     * Department written to item and head rows by updateDBHI and passed to DBUtil.getStk. iniHead
     * and onResume set it from datax.mDeptno.
     */
    String rDept = deptStr[0];
    /**
     * Group from the "pos_group" extra. Only the value 2 with kind 30 or 31 enables the four
     * conversion entries of the long-press menu.
     */
    int mGroup = 0;
    /**
     * Index last picked in the reopen dialog. It starts at 0 to match the preselected item, so
     * pressing the button without touching the list opens the first form.
     */
    private int mRestoreChoice = 0;
    /**
     * Sign applied to new quantities: 1 adds, -1 enters a return. btn_chg toggles it. upDBIN and
     * IsExistItem multiply the quantity by it, and upDBIN marks negative rows with "退".
     */
    private int PlusMinus = 1;

    /**
     * Item row being edited, deleted or converted, or the item just inserted. The list listeners
     * set it from the adapter before they act on it.
     */
    private PItemData data = new PItemData();
    /**
     * Newest item row after reItems. Firstgood and CTIME are taken from it.
     */
    private PItemData dataO = new PItemData();
    /**
     * Head of the form being edited, mirroring its qhead row. iniHead fills it for a new form,
     * getData fills it from the database, and updateDBHI and recountHead change it.
     */
    private PItemData datax = new PItemData();

    /**
     * Trade-type names indexed by nTrade. When nHintDisc is 1, onCreate copies entry 3 over entry
     * 2, so rows of trade type 2 show type 3's name.
     */
    private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split(",");
    /**
     * Choices for the PS1 field. The edps1 dialog copies the entry at the chosen position 0 to 8
     * into datax.mhPs1.
     */
    private final String[] Ps1Str = Utilis.getIni(this, "QRP", "6X3QR", 9).split(",");
    /**
     * BACKOUT setting split on commas. Index 8 gives sQhis, and the value "2" there hides price
     * and discount in chkItems when the PSWD flag is set.
     */
    private final String[] backout = Utilis.getIni(this, "SYS", "BACKOUT", 9).split(",");
    /**
     * Labels of the nine quick-discount buttons in chkItems' dialog, indexes 0 to 8. A press
     * copies the label into the discount box.
     */
    private final String[] DISC = Utilis.getIni(this, "QRP", "5X2QR", 9).split(",");
    /**
     * 1 makes a unique search match insert one unit at once, 0 opens the gallery instead. The
     * initializer runs with the class default kind, so onCreate reads it again for the real kind.
     * btn_dis01 toggles it and stores it as SW_UNIT.
     */
    private int nSingle = Utilis.toInt(Utilis.getIni(this, "INIH", "SW_UNIT", myKind / 10));
    /**
     * DEPT_SEND setting index 5. The value 1 hides the discount button and leaves the discount and
     * PS text out of the list rows.
     */
    private int nHintDisc = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 5));
    /**
     * 1 makes upDBIN look up the customer's last price through Qhis. It is set from the customer's
     * S2 or the supplier's EMPID: "1" gives 0 and any other value gives 1. btn_dis03 toggles it.
     */
    private int nQhis = 0;
    /**
     * backout[8] as a number. The value 3, with trade type 3 and kind 31, makes upDBIN look up the
     * qc_ppri price table before history. The value 2 is tested in onCreate's label choice.
     */
    private int sQhis = Utilis.toInt(backout[8]);

    /**
     * Raw history flag read from the customer or supplier record. Only the value "1" turns history
     * pricing off.
     */
    private String fQhis = "1";

    /**
     * Parts of the form date used to preset the date picker in MainClick.
     */
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;

    final String myImportPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
    /**
     * IMPORT setting index 3. The value 1 allows the cloud sync calls when online. Any non-zero
     * value makes changeItems require a connection and makes form deletion keep the head as TR
     * 'Y2'.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));

    /**
     * Long-click listener that does nothing.
     */
    class LongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Returning false leaves the long press unconsumed, so a normal click can still
            // follow.
            return false;
        }

    }

    private LongClick mLongClickListener = new LongClick();

    /**
     * Runs on the main thread and receives the reply text that changeItems' background thread
     * posts with REFRESH_DATA. Other message codes are ignored.
     */
    Handler mHandlerGVOB = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            switch (msg.what) {

                case REFRESH_DATA:
                    if (msg.obj instanceof String)
                        Hresult = (String) msg.obj;

                    // The marker must appear after the first character, because indexOf > 0
                    // rejects a reply that starts with it. For a reply "xaa1_aa0_gvo;T1",
                    // split(";") gives ["xaa1_aa0_gvo", "T1"], and "T1" is stored as AUPDATE index
                    // 4.
                    if (Hresult != null && Hresult.indexOf("aa1_aa0_gvo;") > 0) {
                        String[] EchoStr = Hresult.split(";");
                        Utilis.putIni(APos.this, "SYS", "AUPDATE", EchoStr[1], 4);
                        SQLiteDatabase db = Utilis.getDB(APos.this);
                        Cursor cs = db.rawQuery("select FORMNO from qitems where FORMNO=?",
                                new String[]{String.valueOf(msFno)});
                        // If the form still has item rows after the conversion, the screen reloads
                        // it. Otherwise the activity closes and reports "POS_modify" = 1 to its
                        // caller.
                        if (cs.getCount() > 0)
                            mAdapter.getData(APos.this, msFno);
                        else {
                            db.close();
                            cs.close();
                            Intent intentS = new Intent();
                            intentS.putExtra("POS_modify", 1);
                            setResult(RESULT_OK, intentS);
                            finish();
                        }

                        db.close();
                        cs.close();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the answers of the screens opened with the RESULT_* codes. Most cases act only when
     * the result is RESULT_OK and the app is not in search mode (mMode 2).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The history screen's answer reloads the form whatever its result code is.
            case RESULT_QHIS:
                mAdapter.getData(this, msFno);
                break;
            // Employee lookup. A different employee id, outside search mode, is written with
            // updateDBHI mode 1. Passing "40" makes updateDBHI search qcust rows with TR "40".
            case RESULT_QEMPFF:
                if (resultCode == RESULT_OK) {
                    cust_no = data.getStringExtra("qcust_key");
                    if (!datax.mEmpid.equalsIgnoreCase(cust_no) && mMode != 2) {
                        Toast.makeText(APos.this, cust_no + "已成功更新櫃員", Toast.LENGTH_SHORT).show();
                        updateDBHI(APos.this, cust_no, msFno, "40", 1);
                    }
                }
                break;
            // The gallery may have added or changed item rows. recountHead rewrites the head
            // totals and returns three ";"-separated fields, which become the receive, increase
            // and decrease button labels.
            case RESULT_GALLERY:

                if (mMode != 2) {
                    mAdapter.getData(this, msFno);
                    String Toot = recountHead(this, msFno, "");
                    String[] arrayFieldH = Toot.toString().split(";");
                    ((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
                    ((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
                    ((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
                } else {
                    // In search mode the list is only reloaded, so qhead totals are not rewritten.
                    mAdapter.getData(this, msFno);
                }

                break;
            // The held-goods gallery switches this screen to the form number it returns, but only
            // when it reports mode 2 and a change.
            case RESULT_GALLERYO:
                if (resultCode == RESULT_OK) {
                    if (data.getIntExtra("GalleryMode", 0) == 2 &&
                            data.getIntExtra("GVPO_modify", 0) == 1) {
                        msFno = data.getStringExtra("FormNo");
                        mAdapter.getData(this, msFno);
                    }
                }
                break;
            // After the save screen reports a change, this starts a new form: in add mode the
            // form's employee is kept as the default for the kind, then iniHead picks the new
            // msFno and getData loads it. iniHead must run before getData because getData reads
            // msFno.
            case RESULT_QPOSAVE:
                if (resultCode == RESULT_OK) {
                    if (data.getIntExtra("QPosSave_modify", 0) == 1) {

                        if (mMode == 0) {
                            Utilis.putIni(this, "INIH", "EMPID", datax.mEmpid, myKind / 10);
                            Utilis.putIni(this, "INIH", "EMPNAME", datax.mEmpname, myKind / 10);

                        }
                        mMode = 0;
                        iniHead();
                        iniItems();
                        mAdapter.getData(this, msFno);

                        // Pushes local head changes to the cloud only when online and of_line is
                        // 1.
                        if (Utilis.haveInternet(this) && of_line == 1) {
                            DBCloud.aa1_aa0_update_HI(this);
                        }
                    }
                }
                break;
            // Supplier lookup for kind 10. A different supplier, outside search mode, is written
            // with updateDBHI mode 4.
            case RESULT_QFACT:
                if (resultCode == RESULT_OK) {
                    cust_no = data.getStringExtra("qfact_key");
                    if (!msCust.equalsIgnoreCase(cust_no) && mMode != 2)
                        updateDBHI(this, cust_no, msFno, msKind, 4);
                }
                break;
            // Customer lookup. What happens depends on the form: one with quantity asks before
            // changing; an empty new form may offer to reopen an open form of that customer; an
            // edited form changes at once.
            case RESULT_QCUSTFF:
                if (resultCode == RESULT_OK) {
                    cust_no = data.getStringExtra("qcust_key");

                    if (!msCust.equalsIgnoreCase(cust_no)) {
                        // A form with a positive total quantity asks first. The list items go to
                        // mListener1, whose item 0 applies the change.
                        if (datax.dAtot > 0 && mMode != 2) {
                            String[] dlgMenu = {"變更交易對象", "放棄變更"};
                            new AlertDialog.Builder(this).setTitle("是否變更交易對象成為" + cust_no + "?").setItems(dlgMenu, mListener1)
                                    .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 0)
                                                updateDBHI(APos.this, cust_no, msFno, msKind, 0);
                                        }
                                    }).show();
                        } else if (mMode == 0) {
                            // An empty new form lists the customer's open forms from getNNList. If
                            // there are none, or getNNList returns null, the customer is written
                            // to the current form.
                            NNlist = getNNList(cust_no);
                            if (NNlist != null && NNlist.length > 0) {

                                String msgTitle = "請選擇" + cust_no + "_" + "暫存單清冊,或開新單";
                                AlertDialog.Builder sortDlg = new AlertDialog.Builder(APos.this);
                                sortDlg.setTitle(msgTitle)
                                        .setSingleChoiceItems(NNlist, 0, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {
                                                mRestoreChoice = item;
                                            }
                                        })
                                        .setPositiveButton("開啟暫存單", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // For an entry ending in ",F1", msFno becomes "F1",
                                                // and getData loads that form in place of the empty
                                                // one.
                                                String path = NNlist[mRestoreChoice];
                                                msFno = path.substring(path.lastIndexOf(",") + 1);
                                                mAdapter.getData(APos.this, msFno);
                                            }
                                        }).setNegativeButton("續開新單", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Keeps the new form and writes the chosen customer into
                                        // it.
                                        updateDBHI(APos.this, cust_no, msFno, msKind, 0);
                                    }
                                }).show();
                            } else
                                updateDBHI(this, cust_no, msFno, msKind, 0);
                        } else if (mMode != 2)
                            updateDBHI(this, cust_no, msFno, msKind, 0);
                    } else
                        if (mMode == 0) {
                        }

                }
                break;
        }
    }

    /**
     * Item 0 of the change-customer dialog runs updateDBHI in customer mode. The other item leaves
     * the form unchanged.
     */
    private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                Toast.makeText(APos.this, cust_no + "已進入updateDBHI程序!!", Toast.LENGTH_SHORT).show();
                updateDBHI(APos.this, cust_no, msFno, msKind, 0);
            }
        }
    };

    // 刪除本單的選單
    private DialogInterface.OnClickListener mListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Item 0 is the delete entry. The item rows are removed first and then the head is
            // either marked or deleted.
            if (which == 0) {
                SQLiteDatabase db = Utilis.getDB(APos.this);
                db.execSQL("delete from qitems where FORMNO=?", new Object[]{String.valueOf(msFno)});

                Cursor csH = db.rawQuery("select TR from qhead where FORMNO=?", new String[]{String.valueOf(msFno)});
                if (csH.getCount() > 0) {
                    csH.moveToFirst();
                    // While of_line is non-zero and TR is null, 'Y0', 'Y1' or 'Y2', the head row
                    // is kept and marked TR 'Y2' instead of deleted. getNNList and iniHead skip
                    // 'Y2' rows. QKIND becomes the kind's first digit plus "2", so "31" becomes
                    // "32".
                    if (of_line != 0 && ((csH.getString(0) == null) ||
                            (csH.getString(0).equalsIgnoreCase("Y0")) || (csH.getString(0).equalsIgnoreCase("Y1")) || (csH.getString(0).equalsIgnoreCase("Y2")))) {
                        db.execSQL("update qhead set TR='Y2',ID='1008',QKIND='" + msKind.substring(0, 1) + "2', CREATEDATETIME='" + DateUtil.getSystemTime().substring(2, 14) + "',ISCONFIRM='N',ISCHECK='N',BANKNAME=? where FORMNO=? and QKIND ='" + msKind + "'",
                                new Object[]{String.valueOf(mBankn), String.valueOf(msFno)});
                        if (Utilis.haveInternet(APos.this) && of_line == 1) {
                            DBCloud.aa1_aa0_update_HI(APos.this);
                        }
                        Toast.makeText(APos.this, "刪除資料且製作Y2成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Otherwise the head row is deleted outright.
                        db.execSQL("delete from qhead where FORMNO=? and QKIND ='" + msKind + "'",
                                new Object[]{String.valueOf(msFno)});
                        Toast.makeText(APos.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
                    }
                }
                csH.close();
                db.close();

                // After the deletion a new form is started, the same way as after a save.
                mMode = 0;
                iniHead();
                iniItems();
                mAdapter.getData(APos.this, msFno);
                Toast.makeText(APos.this, "新增中.........", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reads the intent extras, picks the layout, wires every button and list listener, and then
     * either loads an existing form (modes 1 and 2) or starts a new one. findViewById calls are
     * valid only after setContentView, and iniMode needs pInput, so the order of these steps
     * matters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets nPart to 1 when deptStr[0] differs from deptStr[5].
        if (!deptStr[0].equalsIgnoreCase(deptStr[5])) nPart=1;
        // SDB setting index 7 equal to "1" keeps decimals in the amounts computed by upDBIN and
        // chkItems.
        if (Utilis.getIni(APos.this, "SYS", "SDB", 7).equalsIgnoreCase("1")) decimalMode=1;
        // The kind must be known before the layout and per-kind settings are chosen. nSingle is
        // read again because its field initializer ran with the class default kind.
        myKind = getIntent().getIntExtra("pos_qkind", 30);
        msKind = "" + myKind;
        nSingle = Utilis.toInt(Utilis.getIni(this, "INIH", "SW_UNIT", myKind / 10));
        // Kind 10 uses posmain10, kinds 20 and 21 use posmain20, and every other kind uses
        // posmain. Each layout must hold every id looked up below.
        if(myKind==10) setContentView(R.layout.posmain10);
        else if(myKind==20 || myKind==21) setContentView(R.layout.posmain20);
        else setContentView(R.layout.posmain);
        // With nHintDisc 1, trade type 2 is shown under type 3's name and the discount button is
        // hidden.
        if (nHintDisc == 1) {
            tradeStr[2] = tradeStr[3];
            ((Button)findViewById(R.id.btn_100)).setVisibility(Button.INVISIBLE);
        }

        ((Button)findViewById(R.id.btn_his)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_nsave)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_dels)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_emp)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_custp)).setOnClickListener(new MainClick());
        ((ImageButton)findViewById(R.id.ibtn_date)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_date)).setOnClickListener(new MainClick());
        ((ImageButton)findViewById(R.id.ibtn_fno)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_receive)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_inc)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_mic)).setOnClickListener(new MainClick());
        ((ImageButton)findViewById(R.id.ibtn_input)).setOnClickListener(new MainClick());
        ((ImageButton)findViewById(R.id.ibtn_input)).setOnLongClickListener(new MainLongClick());
        pInput=(EditText)findViewById(R.id.edIn);
        ((Button)findViewById(R.id.btn_dis01)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_dis02)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_dis03)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_chg)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_100)).setOnClickListener(new MainClick());

        ((Button)findViewById(R.id.btn_fno)).setClickable(false);
        ((Button)findViewById(R.id.btn_dept)).setClickable(false);

        // The adapter is empty until getData or reItems fills it.
        mListView =(ListView)findViewById(R.id.list_pitem);
        mAdapter = new PItemAdapter(APos.this);
        mListView.setAdapter(mAdapter);
        // mMode from "pos_mode": 0 adds, 1 edits, 2 searches (see PItemMode). mDept from
        // "pos_dept" feeds DEPTNO, and the value "SOS" maps to the store code.
        mMode =getIntent().getIntExtra("pos_mode", 0);
        mDept=getIntent().getStringExtra("pos_dept");
        mBankn=deptStr[0]+deptStr[1];
        // nQhis still holds its initial 0 here, so the second label is set. iniHead and getData
        // set the label again from the customer record.
        if (nQhis==1 && sQhis !=2) {
            ((Button)findViewById(R.id.btn_dis03)).setText("歷史");
        }
        else {
            ((Button)findViewById(R.id.btn_dis03)).setText("標準");
        }
        // Seeds the pricing discount from DISBTN6, the same setting iniKind shows on btn_100.
        hisDiscount=Utilis.toDouble(Utilis.getIni(APos.this, "INIH", "DISBTN6", (myKind/10)));
        // When the QPosff.PSWD flag is 1, kinds 10, 20 and 21 hide the receive-amount button.
        if(QPosff.PSWD==1 && (myKind==10 || myKind==20 || myKind==21) ) ((Button)findViewById(R.id.btn_receive)).setVisibility (Button.INVISIBLE);
        // When DEV index 7 is "1" for kinds 30 and 31, new forms reuse the date stored in DEV
        // index 8 instead of today.
        String SWH=Utilis.getIni(APos.this, "SYS", "DEV", 7);
        if (SWH!=null && SWH.equalsIgnoreCase("1") && (myKind==30 || myKind==31)) {
            mFD=1;
            msFD=Utilis.getIni(APos.this, "SYS", "DEV", 8);
        }

        // Sets the discount-button labels and btn_100's visibility. iniMode then sets the title
        // and which controls are clickable.
        iniKind();
        iniMode();
        mWhere =getIntent().getIntExtra("pos_where", 0);
        mGroup =getIntent().getIntExtra("pos_group", 0);

        // Modes 1 and 2 open the form named by "pos_formno". Any other value is treated as add
        // mode and starts a new form.
        if (mMode ==1 || mMode ==2) {
            msFno=getIntent().getStringExtra("pos_formno");
            mAdapter.getData(APos.this, msFno);
        }
        else {
            mMode=0;
            iniHead();
            iniItems();
        }

        // Long press on an item opens a function menu. In search mode only history is offered.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Utilis.runVibrate(APos.this);
                final int locations=position;
                // menu_X refers to menu_ok or menu_30 themselves, not copies.
                if (mMode ==2) menu_X=menu_ok;
                else {
                    menu_X=menu_30;
                    // Unless the group is 2 and the kind 30 or 31, the four conversion entries are
                    // replaced with "保留". Their cases test the same condition again and only show
                    // a message.
                    if (!(mGroup ==2 && (myKind==30 || myKind==31))) {
                        menu_X[4]="保留";menu_X[5]="保留";
                        menu_X[8]="保留";menu_X[9]="保留";
                    }
                }

                // pos is the menu position. The cases below follow menu_30's order.
                DialogUtilis.showDialog(APos.this, "請選擇以下功能", -1, menu_X, new IDialog(){
                    @Override
                    public void onDialogFinish(int pos, String choice) {//显示选择一种功能
                        switch(pos){
                            case 0:
                                // Outside mode 2 this opens GalleryViewP with request code RESULT_GALLERY.
                                // In mode 2 it opens QHis with an empty user.
                                if(mMode !=2) {
                                    // GalleryChild is a comma-joined string: goods number, nQhis,
                                    // discount label, form, kind, sub-mode, deptStr[8], mDept and
                                    // the item's time. Positions matter to the receiver.
                                    data=(PItemData) mAdapter.getItem(locations);
                                    Intent intent=new Intent();
                                    Bundle bundle = new Bundle();
                                    if(mMode !=2) {
                                        // Sub-mode "2" opens the gallery on this one goods with
                                        // the item's time, so only that entry is edited.
                                        bundle.putString("GalleryChild",data.mGoodsNo+","+nQhis+","+((Button)findViewById(R.id.btn_100)).getText().toString() +"," + msFno + ","  + msKind + ",2,"+deptStr[8]+","+mDept+","+data.mTime);
                                    } else {
                                        bundle.putString("GalleryChild",data.mGoodsNo+","+nQhis+","+((Button)findViewById(R.id.btn_100)).getText().toString() +"," + msFno + ","  + msKind + ",6,"+deptStr[8]+","+mDept+","+data.mTime);
                                    }
                                    intent.setClass(APos.this, GalleryViewP.class);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent,RESULT_GALLERY);
                                } else {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    Intent intent=new Intent();
                                    intent.putExtra("QHis_kind", myKind);
                                    intent.putExtra("QHis_mode",1);
                                    intent.putExtra("QHis_User","");
                                    intent.putExtra("QHis_Goods",data.mGoodsNo);
                                    intent.setClass(APos.this, QHis.class);
                                    startActivity(intent);
                                }
                                break;
                            // Same gallery call with sub-mode "0", used by the edit-all entry.
                            // Search mode does nothing.
                            case 1:
                                if(mMode !=2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    Intent intent=new Intent();
                                    Bundle bundle = new Bundle();
                                    // Differs from case 0 only in the sub-mode field.
                                    bundle.putString("GalleryChild",data.mGoodsNo+","+nQhis+","+((Button)findViewById(R.id.btn_100)).getText().toString() +"," + msFno + ","  + msKind + ",0,"+deptStr[8]+","+mDept+","+data.mTime);
                                    intent.setClass(APos.this, GalleryViewP.class);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent,RESULT_GALLERY);
                                }
                                break;
                            // Deletes one row, identified by GOODSNOS and CREATEDATETIME, then
                            // recounts and reloads. Search mode shows a message instead.
                            case 2:
                                if(mMode !=2)
                                {
                                    SQLiteDatabase db= Utilis.getDB(APos.this);
                                    try {
                                        data=(PItemData) mAdapter.getItem(locations);
                                        db.execSQL("delete from qitems where FORMNO=? "
                                                +" and GOODSNOS=? and CREATEDATETIME=?",
                                                new Object[]{msFno, data.mGoodsNos, data.mTime});
                                        //refresh.
                                        String Toot =recountHead(APos.this, msFno, "");
                                        // recountHead runs before getData because getData reads
                                        // the head totals back from qhead.
                                        String[] arrayFieldH = Toot.toString().split(";");
                                        ((Button)findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
                                        ((Button)findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
                                        ((Button)findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
                                        mAdapter.getData(APos.this, msFno);
                                        Toast.makeText(APos.this, data.mGoodsNos+data.mTime+"已刪除成功", Toast.LENGTH_SHORT).show();
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        db.close();
                                    }
                                } else Toast.makeText(APos.this, "這裡不能執行刪除功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();
                                break;
                            // Deletes every row of the same GOODSNO in this form, whatever colour,
                            // size or time.
                            case 3:
                                if(mMode !=2)
                                {
                                    SQLiteDatabase db= Utilis.getDB(APos.this);
                                    try {
                                        data=(PItemData) mAdapter.getItem(locations);
                                        db.execSQL("delete from qitems where FORMNO=? and GOODSNO=?",
                                                new Object[]{msFno, data.mGoodsNo});
                                        //refresh.
                                        String Toot =recountHead(APos.this, msFno, "");
                                        String[] arrayFieldH = Toot.toString().split(";");
                                        ((Button)findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
                                        ((Button)findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
                                        ((Button)findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
                                        mAdapter.getData(APos.this, msFno);
                                        Toast.makeText(APos.this, data.mGoodsNo+"已整款刪除成功", Toast.LENGTH_SHORT).show();
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        db.close();
                                    }
                                } else Toast.makeText(APos.this, "這裡不能執行刪除功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();
                                break;
                            // Converts the whole form with changeItems(0, 0) and closes the screen
                            // at once, reporting "POS_modify" = 1.
                            case 4:
                                if((myKind==30 || myKind==31) && mGroup ==2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    changeItems(0, 0);
                                    Intent intent=new Intent();
                                    intent.putExtra("POS_modify",1);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else Toast.makeText(APos.this, "只限暫存銷貨單,才可以轉預購單!!", Toast.LENGTH_SHORT).show();
                                break;
                            // Same conversion as case 4 but with yy 1.
                            case 5:
                                if((myKind==30 || myKind==31) && mGroup ==2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    changeItems(0, 1);
                                    Intent intent=new Intent();
                                    intent.putExtra("POS_modify",1);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else Toast.makeText(APos.this, "只限暫存銷貨單,才可以轉單!!", Toast.LENGTH_SHORT).show();
                                break;
                            // Reprint: opens QPosSave in mode 2 with where 5 and with the current
                            // mMode as the group. It waits for no result.
                            case 6:
                                Intent intent=new Intent();
                                intent.putExtra("pos_npart",nPart);
                                intent.putExtra("pos_mode", 2);
                                intent.putExtra("pos_formno", msFno);
                                intent.putExtra("pos_qkind", myKind);
                                intent.putExtra("pos_where", 5);
                                intent.putExtra("pos_group",mMode);
                                intent.setClass(APos.this, QPosSave.class);
                                startActivity(intent);
                                break;
                            // Opens the history of this goods for the current customer. The list
                            // reloads when the history screen returns.
                            case 7:
                                data=(PItemData) mAdapter.getItem(locations);
                                intent=new Intent();
                                intent.putExtra("QHis_kind", myKind);
                                intent.putExtra("QHis_mode",1);
                                intent.putExtra("QHis_User",msCust);
                                intent.putExtra("QHis_Goods",data.mGoodsNo);
                                intent.setClass(APos.this, QHis.class);
                                startActivityForResult(intent, RESULT_QHIS);

                                break;
                            // Cases 8 and 9 convert only the pressed row (xx 1), with yy 0 and 1,
                            // and keep the screen open. The server reply then refreshes it.
                            case 8:
                                if((myKind==30 || myKind==31) && mGroup ==2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    changeItems(1,0);
                                } else Toast.makeText(APos.this, "只限暫存銷貨單,才可以轉預購單!!", Toast.LENGTH_SHORT).show();
                                break;
                            case 9:
                                if((myKind==30 || myKind==31) && mGroup ==2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    changeItems(1,1);
                                } else Toast.makeText(APos.this, "只限暫存銷貨單,才可以轉單!!", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                // Returning true consumes the long press, so the item-click listener does not also
                // fire.
                return true;
            }
        });

        // A tap opens chkItems to edit quantity, price and discount of the tapped row. Search mode
        // refuses.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0,View arg1,int position, long arg3) {
                Utilis.runVibrate(APos.this);
                if (mMode !=2) {
                    data=(PItemData) mAdapter.getItem(position);
                    chkItems();
                } else Toast.makeText(APos.this, "這裡不能執行編輯功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();
            }
        });

        ((Button)findViewById(R.id.edps1)).setOnClickListener(new View.OnClickListener() {//ps1
            @Override
            public void onClick(View v) {
                Utilis.runVibrate(APos.this);
                if (mMode !=2) {
                    // The nine choices come from Ps1Str. The choice is saved to qhead at once,
                    // separately from the save screen.
                    DialogUtilis.showDialog(APos.this, "請選擇以下交易方式", -1, Ps1Str, new IDialog() {
                        @Override
                        public void onDialogFinish(int pos, String choice) {
                            // Positions 0 to 8 copy the matching Ps1Str entry. Any other position
                            // keeps the old value, which is then written again.
                            switch (pos) {
                                case 0:
                                    datax.mhPs1 = Ps1Str[0];
                                    break;
                                case 1:
                                    datax.mhPs1 = Ps1Str[1];
                                    break;
                                case 2:
                                    datax.mhPs1 = Ps1Str[2];
                                    break;
                                case 3:
                                    datax.mhPs1 = Ps1Str[3];
                                    break;
                                case 4:
                                    datax.mhPs1 = Ps1Str[4];
                                    break;
                                case 5:
                                    datax.mhPs1 = Ps1Str[5];
                                    break;
                                case 6:
                                    datax.mhPs1 = Ps1Str[6];
                                    break;
                                case 7:
                                    datax.mhPs1 = Ps1Str[7];
                                    break;
                                case 8:
                                    datax.mhPs1 = Ps1Str[8];
                                    break;
                            }
                            ((Button)findViewById(R.id.edps1)).setText(datax.mhPs1);
                            // PS1 is updated by FORMNO only, without a QKIND filter.
                            SQLiteDatabase db = Utilis.getDB(APos.this);
                            db.execSQL("update qhead set PS1=? where FORMNO=?", new Object[]{datax.mhPs1, msFno});
                            db.close();
                        }
                    });
                }
            }
        });

        ((Button)findViewById(R.id.edps)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilis.runVibrate(APos.this);
                if (mMode !=2) {
                    // Note editor. The current note is preloaded, and only a non-empty text is
                    // stored.
                    LayoutInflater factory=LayoutInflater.from(APos.this);
                    final View v1 = factory.inflate(R.layout.fbatch,null);
                    final EditText edtReg=(EditText)v1.findViewById(R.id.edtsh);
                    edtReg.setText(datax.mhPs);
                    new AlertDialog.Builder(APos.this)
                            .setTitle("請不要輸入特殊符號,字元如(@%^,;/)等")
                            .setView(v1)
                            .setNeutralButton("備註:", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    DBCloud.chkStr(edtReg.getText().toString());//檢查字串
                                    // Empty text leaves the stored note as it was, so this dialog
                                    // cannot clear a note.
                                    if(edtReg.getText().toString().length()>0) {
                                        datax.mhPs=edtReg.getText().toString();
                                        ((Button)findViewById(R.id.edps)).setText(datax.mhPs);
                                        SQLiteDatabase db=Utilis.getDB(APos.this);
                                        db.execSQL("update qhead set PS=? where FORMNO=?", new Object[]{datax.mhPs, msFno});
                                        db.close();
                                    }
                                }
                            })
                            .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).show();
                }
            }
        });

        // Enter pressed down sends the upper-cased text to chkKeyin. Returning true keeps the
        // Enter key from reaching the box; every other key is left to the EditText.
        pInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    aInput=pInput.getText().toString().toUpperCase();
                    chkKeyin(aInput);
                    return true;
                }
                return false;
            }
        });

        ((Button)findViewById(R.id.btn_dis02)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus on these buttons is handed back to pInput, so the next typed or scanned
                // text still lands in the input box.
                if(hasFocus) {
                    pInput.requestFocus();
                }
            }
        });

        ((Button)findViewById(R.id.btn_dis01)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    pInput.requestFocus();
                }
            }
        });

        ((Button)findViewById(R.id.edps)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    pInput.requestFocus();
                }
            }
        });

        ((Button)findViewById(R.id.edps1)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    pInput.requestFocus();
                }
            }
        });
    }

	/**
	 * Runs on every return to the screen. It rereads the department setting and may start cloud
	 * downloads.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Read again so a DEPT setting changed while this screen was paused takes effect.
		deptStr=Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
		
		// 取得後台進入代號
        mDept = getIntent().getStringExtra("pos_dept");
        mBankn=deptStr[0]+deptStr[1];
        if(mDept.equalsIgnoreCase("SOS"))	datax.mDeptno=deptStr[0];
        else	datax.mDeptno=mDept;
        rDept=datax.mDeptno;
        
        // Characters 2 to 11 of the system time, compared as numbers with the times stored in
        // SEASON indexes 3 and 1.
        String Tnow=DateUtil.getSystemTime().substring(2, 12);
		String[] T=Utilis.getIni(this, "SYS", "SEASON", 9).split(",");
		// When online with of_line 1 and the numeric gap is above 6, the head data for this kind
		// is downloaded again.
		if(Utilis.haveInternet(this) && of_line==1 && Utilis.toDouble(Tnow)-Utilis.toDouble(T[3])>6)//雲端recompute
    	{
			DBCloud.aa0_aa1_auto_HI(this,myKind);
        }            
		// Same test against SEASON index 1 for the goods details download.
		if(Utilis.haveInternet(this) && of_line==1 && Utilis.toDouble(Tnow)-Utilis.toDouble(T[1])>6)
		{
			DBCloud.aa0_aa1_auto_qdetail_n(this);
		}
	}
	
	//====================================================================
	// list "FORMDATE,FORMNO" of the customer's open forms and warn when held goods exist
    public String[] getNNList(String CustNO)
    {
		String[] lists=null;
		try
		{
			StringBuffer lst=new StringBuffer();
			SQLiteDatabase db = Utilis.getDB(this);
			StringBuffer  buf= new StringBuffer();	
			// With aDept "S0", the two patterns are "S05%" and "S06%".
			buf.append("select FORMDATE,FORMNO  from qhead where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and USER=? and (FORMNO not like ? and  FORMNO not like ?)");
			Cursor cs = db.rawQuery(buf.toString(), new String[] { String.valueOf(CustNO), aDept+"5%", aDept+"6%" });
			if(cs.getCount()>0)
			{
				while(cs.moveToNext())
				{
					lst.append(cs.getString(0));
					lst.append(",");
					lst.append(cs.getString(1));
					lst.append(";");
				}
				// Drops the trailing ";" before splitting: "d1,F1;d2,F2;" gives ["d1,F1",
				// "d2,F2"].
				lists=lst.toString().substring(0, lst.toString().length()-1).split(";");
			}
			buf.delete(0, buf.toString().length());
			
			// Second query: customer rows with ISCONFIRM 'R' and ISCHECK 'Y'. When any exist, the
			// message below is shown. The result list is not affected.
			buf.append("select FORMDATE,FORMNO  from qhead where ISCONFIRM='R' and ISCHECK='Y' and USER=?");		
			cs.close();
			cs = db.rawQuery(buf.toString(), new String[] { String.valueOf(CustNO) });
			if(cs.getCount()>0)
			{
				Toast.makeText(this, CustNO+"\u6709\u7559\u8ca8\u8cc7\u6599,\u8acb\u7559\u610f!!", Toast.LENGTH_SHORT).show();
			}
			cs.close();
			db.close();
			return lists;
		}
		catch (Exception e)
		{
			// Any exception, including a closed database, makes the caller treat the customer as
			// having no open forms.
			return null;
		}
    }
	//==================================================================
	// initialize the head data
	private void iniHead()
	{
		SQLiteDatabase db = Utilis.getDB(this);
		// Kind 20 with nPart 1 uses the store code as the user. Kind 31 with nPart 0 uses "Z" plus
		// mDept, which Qhis also matches against DEPTNO. Any other case uses the kind's default
		// USER setting.
		if(nPart==1 && myKind==20)
			datax.mUser=deptStr[0];
		else
		if(nPart==0 && myKind==31)
			datax.mUser="Z"+mDept;
		else
		datax.mUser = Utilis.getIni(this, "INIH", "USER",(myKind/10));  //user
		msCust=datax.mUser;
		Cursor cursorC;
		// Kind 10 reads qfact, and every other kind reads qcust.
		if(myKind!=10)
		   cursorC = db.rawQuery("select * from qcust where CUSTNO=?", new String[] { String.valueOf(msCust) });
		else
		   cursorC = db.rawQuery("select * from qfact where FACTNO=?", new String[] { String.valueOf(msCust) });
 	    // When a record exists, trade type, discount and name come from it. Otherwise they come
 	    // from settings, and a supplier record is created when DBUtil.CFact reports none.
 	    if (cursorC.getCount() > 0)
        {		   
		   cursorC.moveToFirst();
		   datax.nTrade= cursorC.getInt(cursorC.getColumnIndex("TRADETYPE"));
		   datax.dDiscount=cursorC.getDouble(cursorC.getColumnIndex("DISCOUNT"));
		   if(myKind!=10)
		       datax.mUsername = cursorC.getString(cursorC.getColumnIndex("CUSTNAME"));
		   else
			   datax.mUsername = cursorC.getString(cursorC.getColumnIndex("FACTNAME"));
		}
		else
		{  datax.mUsername = Utilis.getIni(this, "INIH", "USERNAME",(myKind/10));  //username
		   datax.nTrade= Utilis.toInt(Utilis.getIni(this, "INIH", "USERTRADE",(myKind/10)));
		   if(!DBUtil.CFact.isQFactExist(this, msCust,myKind))
				DBUtil.CFact.createNewFact(this, msCust,mDept, 1,myKind);
		}
 	    datax.mKind=msKind;
		msTrade=datax.nTrade;
		cursorC.close();		
  		// reuse a recent empty open form number if one exists
		int NisEmpty=0;
		// Looks for an empty open form to reuse before taking a new number.
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append("select FORMNO,HANDNO from qhead");
		// Pattern: mBankn, the kind's first digit, the first character of the current-year format,
		// then "%". With mBankn "S01", kind "31" and year character "Y", it is "S013Y%".
		mySqlBuf.append(" where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and FORMNO like '"+mBankn+msKind.substring(0,1)+Utilis.getCurrentYearFormat().substring(0,1)+"%'");
		// Only forms whose money totals are all zero qualify.
		mySqlBuf.append(" and ATOT=0 and ASUM=0 and CASH=0 and CARD=0 and ORDCASH=0 and ORDCARD=0 and ATM=0 and TRCASH=0");
		// Checks the ten highest numbers, newest first.
		mySqlBuf.append(" order by FORMNO desc LIMIT 10");
		Cursor cs=db.rawQuery(mySqlBuf.toString(), null);
		if (cs.getCount() > 0)
		{			
			// msFno is overwritten by each candidate. The loop stops at the first one that has no
			// qitems rows and sets NisEmpty.
			while(cs.moveToNext())	
			{				
				msFno = cs.getString(cs.getColumnIndex("FORMNO"));
				mySqlBuf.delete(0, mySqlBuf.toString().length());
			    mySqlBuf.append("select FORMNO from qitems");
				mySqlBuf.append(" where FORMNO ='"+msFno+"'");			    
			    Cursor csi=db.rawQuery(mySqlBuf.toString(), null);
			    if (csi != null && csi.getCount() > 0)
			    {
			    }
			    else
				{
			        // Found an empty form: msFno keeps this number and upDBH updates its head row.
			        NisEmpty=1;
			        if (csi != null) csi.close();
			        break;
				}
			    csi.close();
			}						
		}
		db.close();
		cs.close();
		// Resets the head fields so nothing carries over from the previous form.
		mMode = 0;
		datax.mTR = msKind;
		datax.nID=0;		
		// "SOS" maps to the store code, and rDept follows datax.mDeptno.
		if(mDept.equalsIgnoreCase("SOS"))	
		   datax.mDeptno=deptStr[0];
		else	
		   datax.mDeptno=mDept;
		rDept=datax.mDeptno;
		
		// ISLIST takes deptStr[1].
		datax.mIslist=deptStr[1];
        // A new form starts with history pricing off until a customer record turns it on.
        nQhis=0;
        fQhis="1";
	    ((Button) findViewById(R.id.btn_dis03)).setText("\u6a19\u6e96");
		// If no empty form was found, msFno may hold the last candidate checked, so a new number
		// must replace it here.
		if (NisEmpty==0)
	        msFno = Utilis.getNFormno(this,msKind.substring(0,1));		
		// before 06:00 the form date counts as the previous day
		if (mFD == 1 && msFD.length() > 0 && (myKind == 30 || myKind == 31))
			datax.mFormdate = msFD;
		else
		{
			// The form date must keep "-" separators at positions 4 and 7, because btn_date's
			// handler reads the year, month and day at fixed positions 0-4, 5-7 and 8-10.
			String FormD=Utilis.getCurrentDate();
		    // Characters 8 and 9 of the system time are read as the hour, and hours 0 to 5 move
		    // the date back one day.
		    if(Utilis.toInt(DateUtil.getSystemTime().substring(8,10)) <= 5 )
			    FormD=	Utilis.addDate(FormD,-1);
		    FormD=FormD.replace("/","-");
		    datax.mFormdate = FormD;
		}
        // New forms start unconfirmed and unchecked, so the save path is open to them.
        datax.mIsconfirm = "N";
        datax.mIscheck = "N";
		// Employee, bank and rate defaults come from the per-kind INIH settings. The employee
		// default is the one saved after each add-mode save.
		datax.mEmpid = Utilis.getIni(this, "INIH", "EMPID",(myKind/10));   //EmpID
		datax.mEmpname = Utilis.getIni(this, "INIH", "EMPNAME",(myKind/10)); //EmpName
		datax.mBankno = Utilis.getIni(this, "INIH", "BANK",(myKind/10));    //Bank
		datax.mBankname=mBankn;
		datax.dRate=Utilis.toDouble(Utilis.getIni(this, "INIH", "BANKRATE",(myKind/10)));    //BankRate
		datax.mFno = msFno;
		datax.mHandno = "+0";
		datax.mOrddate = "";
		datax.mFinedate = "";
		datax.dOrdcash = 0.0;
		datax.dOrdcard = 0.0;
		datax.dCash = 0.0;
		datax.dCard = 0.0;
		datax.dAtot = 0.0;
		datax.dAsum = 0.0;
		datax.dBsum = 0.0;
		datax.dCosts = 0.0;
		datax.dTuresum = 0.0;
		datax.dDismoney = 0.0;
		datax.dAtm = 0.0;
		datax.dTrcash = 0.0;
		datax.mhPs = "";
		// The PS1 note defaults to the first choice.
		datax.mhPs1 = Ps1Str[0];
		datax.mhPs2 = "";
		datax.dInc = 0;
		datax.dMic = 0;

		// Screen state is set before the row is written.
		iniMode();
		iniScreenData();
		ContentValues value = new ContentValues();
        // NisEmpty 0 makes upDBH insert a new qhead row. NisEmpty 1 makes it update the reused one
        // by FORMNO.
        upDBH(this,NisEmpty, msFno, value,datax);		
	}
	//------------------------------------------------
	// initialize the item data
	private void iniItems()
	{
		// Clears the item template so values from the previous form cannot leak into the next
		// insert.
		data.mBatch = null;
		data.mSupply = null;
		data.mGoodsNo = null;
		data.mSourceNo = null;
		data.mGoodsNos = null;
		data.mGoodsType = null;
		data.mGoodsName = null;
		data.mColors = null;
		data.mSizes = null;

		data.dUnit = 0.0;
		data.dUnit10 = 0.00;
		data.dUnit20 = 0.00;
		data.dUnit30 = 0.00;
		data.dUnit40 = 0.00;
		data.dUnitprice = 0.0;
		data.dAcost = 0.0;
		data.dRateprice = 0.0;
		data.dRealsum = 0.0;
		data.dsubprice = 0.0;
		data.dP0 = 0;
		data.dP1 = 0;
		data.dP2 = 0;
		data.dP3 = 0;
		data.dP4 = 0;
		data.dP5=0;
		data.mColor = null;
		data.mSize = null;
		data.mPic = null;
		data.nSeason = 0;
		data.mUnit1 = null;
		data.mUnit2 = null;
		data.mCountry = null;
		data.mYear = null;
		data.mPS = null;
	}    

    /**
     * Interprets one input line. "+" opens the save screen, "$" the customer or supplier lookup,
     * "/" the employee lookup, "." searches item history by HANDNO, and any other text searches
     * goods. Search mode and empty input open the gallery. The input box is cleared at the end in
     * every case.
     */
    private void chkKeyin(String aPut) {
        Intent it;
        // Empty input skips to the else branch at the end.
        if (aPut.length() > 0) {
            if (mMode != 2) {
                this.edInput = aPut;
                // "+" opens the save screen unless the head is confirmed "O" or "R". The result
                // comes back as RESULT_QPOSAVE.
                if (edInput.substring(0, 1).equalsIgnoreCase("+")) {
                    // Forms confirmed as "O" or "R" ignore the "+" command.
                    if (!datax.mIsconfirm.equalsIgnoreCase("O") && !datax.mIsconfirm.equalsIgnoreCase("R")) {
                        it = new Intent();
                        it.putExtra("pos_npart", nPart);
                        it.putExtra("pos_mode", mMode);
                        it.putExtra("pos_formno", msFno);
                        it.putExtra("pos_qkind", myKind);
                        it.putExtra("pos_where", 1);
                        it.putExtra("pos_group", mGroup);
                        it.setClass(APos.this, QPosSave.class);
                        // The result comes back under request code RESULT_QPOSAVE. The lookups below use
                        // RESULT_QCUSTFF, RESULT_QEMPFF and RESULT_QFACT.
                        startActivityForResult(it, RESULT_QPOSAVE);
                    }
                } else if (edInput.substring(0, 1).equalsIgnoreCase("$")) {
                    // "$" plus a key opens the lookup preset with that key. Kind 10 opens the
                    // supplier screen, and kind 20 with nPart 1 refuses.
                    edInput = edInput.substring(1);
                    it = new Intent();
                    it.putExtra("qcustf_qkind", myKind);
                    if (myKind != 10) {
                        if (nPart == 1 && myKind == 20) {
                            Toast.makeText(this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
                        } else {
                            if (mMode != 2) {
                                it.putExtra("qcustf_mode", 2);
                            } else {
                                it.putExtra("qcustf_mode", 1);
                            }
                            it.putExtra("qcustf_key", edInput);
                            it.putExtra("pos_dept", mDept);
                            it.setClass(APos.this, QCustff.class);
                            startActivityForResult(it, RESULT_QCUSTFF);
                        }

                    } else {
                        it.putExtra("qfact_key", edInput);
                        it.putExtra("mode", 2);
                        it.putExtra("countryid", 0);
                        it.setClass(APos.this, Qfactff.class);
                        startActivityForResult(it, RESULT_QFACT);
                    }
                } else if (edInput.substring(0, 1).equalsIgnoreCase("/")) {
                    // "/" plus a key opens the employee list, which is the qcust rows of kind 40.
                    edInput = edInput.substring(1);
                    // Text from a "999" found after the first character is cut off: "E12999X"
                    // becomes "E12".
                    if (edInput.indexOf("999") > 0) {
                        edInput = edInput.substring(0, edInput.indexOf("999"));
                    }
                    it = new Intent();
                    it.putExtra("qcustf_qkind", 40);
                    if (mMode != 2) {
                        it.putExtra("qcustf_mode", 2);
                    } else {
                        it.putExtra("qcustf_mode", 1);
                    }
                    it.putExtra("qcustf_key", edInput);
                    it.putExtra("pos_dept", mDept);
                    it.setClass(APos.this, QCustff.class);
                    startActivityForResult(it, RESULT_QEMPFF);

                } else if (edInput.substring(0, 1).equalsIgnoreCase(".")) {
                    // "." plus a hand number copies that hand number's newest item row into this
                    // form.
                    edInput = edInput.substring(1);
                    SQLiteDatabase db = Utilis.getDB(this);
                    StringBuffer mySqlBuf = new StringBuffer();
                    mySqlBuf.append("select distinct * from qitems");
                    mySqlBuf.append(" where HANDNO = ?");
                    mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
                    Cursor cursor = db.rawQuery(mySqlBuf.toString(), new String[]{edInput.trim()});
                    if (cursor.getCount() > 0) { //有資料
                        // nSingle 1 inserts at once, and 0 opens the gallery on the goods number.
                        if (nSingle == 1) {
                            cursor.moveToFirst();

                            edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));
                            // Tries to merge into the newest row first. IsExistItem returns 1 when
                            // it added to that row and 0 otherwise.
                            int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
                            long result = 0;
                            if (YN != 1) {
                                ContentValues value = new ContentValues();
                                int isYn = YN;
                                // YN can only be 0 here, so isYn is 2. upDBH then only fills the
                                // head columns into value and writes no head row, and those
                                // columns become part of the item row.
                                if (YN == 0)
                                    isYn = 2;
                                upDBH(this, isYn, msFno, value, datax);

                                // Stock text for this goods. It goes into the item's FINEDATE, and
                                // the list shows it.
                                String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
                                value.put("FINEDATE", stkAt);
                                data.mFinedate = stkAt;
                                // The warning appears when the stock-shortage text occurs after
                                // the first character of the stock text.
                                if (stkAt.indexOf("庫存不足") > 0)
                                    Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
                                // modex 0: the template is a qitems row, so colour, size and pack
                                // size are copied as they are.
                                upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
                                //寫入新資料至資料庫
                                result = db.insert("qitems", null, value);
                            }

                            // Refreshes when the merge succeeded or the insert returned a row id.
                            // SQLiteDatabase.insert returns -1 on failure, which skips the
                            // refresh.
                            if (YN != 0 || result > 0) { //寫入成功
                                reItems(this, msFno);
                                String Toot = recountHead(this, msFno, "");
                                String[] arrayFieldH = Toot.toString().split(";");
                                Button but_type = (Button) findViewById(R.id.btn_receive);
                                but_type.setText(arrayFieldH[0]);
                                but_type = (Button) findViewById(R.id.btn_inc);
                                but_type.setText(arrayFieldH[1]);
                                but_type = (Button) findViewById(R.id.btn_mic);
                                but_type.setText(arrayFieldH[2]);
                            }
                        } else {
                            // Bulk mode: the gallery opens on the goods number, with sub-mode 2
                            // outside search mode.
                            cursor.moveToFirst();
                            edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                            if (mMode != 2) {
                                runGVP(",2," + deptStr[8]);
                            } else {
                                runGVP(",0," + deptStr[8]);
                            }
                        }
                    } else
                        Toast.makeText(this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
                    cursor.close();
                    db.close();

                } else {

                    SQLiteDatabase db = Utilis.getDB(this);
                    boolean ifFound = false;
                    Cursor cursor = null;
                    final StringBuffer mySqlBuf = new StringBuffer();
                    // A "-" after the first character means goods-colour-size. Anything else takes
                    // the branch without colour and size.
                    if (edInput.indexOf("-") > 0) {
                        int chkC = 0;
                        int chkS = 0;

                        if (selectM != 0) {
                            String DGOODS;
                            String DCOLORNO;
                            String DSIZES;
                            // "A100-RD-M" gives goods "A100", colour "RD" and size "M". "A100-RD"
                            // gives colour "RD" and size "F".
                            if (edInput.indexOf("-") != edInput.lastIndexOf("-")) {
                                DGOODS = edInput.substring(0, edInput.indexOf("-"));
                                DCOLORNO = edInput.substring(edInput.indexOf("-") + 1, edInput.lastIndexOf("-"));
                                DSIZES = edInput.substring(edInput.lastIndexOf("-") + 1).trim();
                            } else {
                                DGOODS = edInput.substring(0, edInput.indexOf("-"));
                                DCOLORNO = edInput.substring(edInput.indexOf("-") + 1).trim();
                                DSIZES = "F";
                            }
                            mySqlBuf.delete(0, mySqlBuf.toString().length());
                            // Looks the goods up in qdetail, newest batch first.
                            mySqlBuf.append("select distinct * from qdetail");
                            mySqlBuf.append(" where GOODSNO = ? and COLORNO like ? and SIZE like ? ");

                            // Only the newest batch row is used.
                            mySqlBuf.append(" order by BATCH DESC LIMIT 1");
                            cursor = db.rawQuery(mySqlBuf.toString(),
                                    new String[]{DGOODS, "%" + DCOLORNO + "%", "%" + DSIZES + "%"});
                            if (cursor.getCount() > 0) {
                                ifFound = true;
                                cursor.moveToFirst();
                                // Before inserting, single mode checks that the typed colour and
                                // size exist in that batch.
                                if (nSingle == 1) {
                                    // Colour numbers are split on the full-width comma "，" and
                                    // sizes on ",". A match replaces the typed text with the
                                    // stored spelling, whatever its case.
                                    String[] Col = cursor.getString(cursor.getColumnIndexOrThrow("COLORNO")).split("，");
                                    String[] Siz = cursor.getString(cursor.getColumnIndexOrThrow("SIZE")).split(",");
                                    for (int x = 0; x < Col.length; x++) {
                                        if (DCOLORNO.equalsIgnoreCase(Col[x])) {
                                            chkC = 1;
                                            DCOLORNO = Col[x];
                                            break;
                                        }
                                    }

                                    for (int x = 0; x < Siz.length; x++) {
                                        if (DSIZES.equalsIgnoreCase(Siz[x])) {
                                            chkS = 1;
                                            DSIZES = Siz[x];
                                            break;
                                        }
                                    }

                                    // Inserts only when both colour and size matched. ifFound is
                                    // already true, so a mismatch shows no message and tries no
                                    // other search.
                                    if (chkC > 0 && chkS > 0) {

                                        // For goods-colour-size input the key passed on is the
                                        // typed text as a whole, upper-cased.
                                        int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
                                        long result = 0;
                                        if (YN != 1) {
                                            ContentValues value = new ContentValues();
                                            int isYn = YN;
                                            if (YN == 0)
                                                isYn = 2;
                                            // As in the other insert paths, upDBH with xMode 2
                                            // only fills value.
                                            upDBH(this, isYn, msFno, value, datax);
                                            String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, DGOODS + "-" + DCOLORNO + "-" + DSIZES, PlusMinus);
                                            if (stkAt.indexOf("庫存不足") > 0)
                                                Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();

                                            value.put("FINEDATE", stkAt);
                                            data.mFinedate = stkAt;
                                            // modex 2 builds the item from a qdetail row. The
                                            // colour name list, size list and colour number list
                                            // are passed so the typed colour and size can be added
                                            // to them.
                                            upDBIN(this, cursor, value, data, DGOODS + "-" + DCOLORNO + "-" + DSIZES, cursor.getString(cursor.getColumnIndex("COLOR")),
                                                    cursor.getString(cursor.getColumnIndex("SIZE")),
                                                    cursor.getString(cursor.getColumnIndex("COLORNO")), 2);
                                            //寫入新資料至資料庫
                                            result = db.insert("qitems", null, value);
                                        }

                                        if (YN != 0 || result > 0) { //寫入成功
                                            reItems(this, msFno);
                                            String Toot = recountHead(this, msFno, "");
                                            String[] arrayFieldH = Toot.toString().split(";");
                                            Button but_type = (Button) findViewById(R.id.btn_receive);
                                            but_type.setText(arrayFieldH[0]);
                                            but_type = (Button) findViewById(R.id.btn_inc);
                                            but_type.setText(arrayFieldH[1]);
                                            but_type = (Button) findViewById(R.id.btn_mic);
                                            but_type.setText(arrayFieldH[2]);
                                        }
                                    }

                                } else {
                                    // Bulk mode opens the gallery on the goods with sub-mode 8.
                                    edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                                    if (mMode != 2) {
                                        runGVP(",8,0");
                                    }
                                }
                            }
                        }

                        // Either qdetail is not in use or it had no match, so the exact GOODSNOS
                        // is looked up in past items.
                        if (!ifFound) {
                            mySqlBuf.delete(0, mySqlBuf.toString().length());
                            mySqlBuf.append("select distinct * from qitems");
                            mySqlBuf.append(" where GOODSNOS = ?");
                            // Sorted by FORMDATE ascending, then CREATEDATETIME descending, and
                            // the first row is copied.
                            mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
                            cursor = db.rawQuery(mySqlBuf.toString(), new String[]{edInput.trim()});
                            // A row found in item history serves as the template for the new row.
                            if (cursor.getCount() > 0) {
                                if (nSingle == 1) {
                                    cursor.moveToFirst();
                                    int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
                                    long result = 0;
                                    if (YN != 1) {
                                        ContentValues value = new ContentValues();
                                        int isYn = YN;
                                        if (YN == 0)
                                            isYn = 2;
                                        upDBH(this, isYn, msFno, value, datax);
                                        String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
                                        if (stkAt.indexOf("庫存不足") > 0)
                                            Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
                                        value.put("FINEDATE", stkAt);
                                        data.mFinedate = stkAt;
                                        // modex 0 copies colour, size and pack size from the
                                        // template item as they are.
                                        upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
                                        //寫入新資料至資料庫
                                        result = db.insert("qitems", null, value);
                                    }

                                    if (YN != 0 || result > 0) { //寫入成功
                                        reItems(this, msFno);
                                        String Toot = recountHead(this, msFno, "");
                                        String[] arrayFieldH = Toot.toString().split(";");
                                        Button but_type = (Button) findViewById(R.id.btn_receive);
                                        but_type.setText(arrayFieldH[0]);
                                        but_type = (Button) findViewById(R.id.btn_inc);
                                        but_type.setText(arrayFieldH[1]);
                                        but_type = (Button) findViewById(R.id.btn_mic);
                                        but_type.setText(arrayFieldH[2]);
                                    }
                                } else {
                                    // Bulk mode opens the gallery on the part before the first
                                    // "-".
                                    edInput = edInput.substring(0, edInput.indexOf("-"));
                                    if (mMode != 2) {
                                        runGVP(",2," + deptStr[8]);
                                    } else {
                                        runGVP(",0," + deptStr[8]);
                                    }
                                }

                            } else {
                                // No batch or past item has this goods-colour-size.
                                Toast.makeText(this, edInput + "顏色尺寸規格不符!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else { //沒有顏色尺寸
                        // "*" plus text runs a wide search that always ends in the gallery or a
                        // message and inserts nothing.
                        if (edInput.substring(0, 1).equalsIgnoreCase("*")) {
                            edInput = edInput.substring(1);
                            mySqlBuf.delete(0, mySqlBuf.toString().length());
                            if (selectM != 0) {
                                String keyArg;
                                mySqlBuf.append("select * from qdetail");
                                // Here deptStr[8] "1" matches GOODSNO anywhere in it, and any
                                // other value matches SOURCENO from its start.
                                if (deptStr[8].equalsIgnoreCase("1")) {
                                    mySqlBuf.append(" where GOODSNO like ?");
                                    keyArg = "%" + edInput.trim() + "%";
                                } else {
                                    mySqlBuf.append(" where SOURCENO like ?");
                                    keyArg = edInput.trim() + "%";
                                }
                                mySqlBuf.append(" order by BATCH DESC LIMIT 50");
                                cursor = db.rawQuery(mySqlBuf.toString(), new String[]{keyArg});
                                // Goods-number matches open gallery sub-mode 5. The flag after it
                                // is 0 for a GOODSNO search and 1 for a SOURCENO search.
                                if (cursor.getCount() > 0 && mMode != 2) {
                                    if (deptStr[8].equalsIgnoreCase("1"))
                                        runGVP(",5,0");
                                    else
                                        runGVP(",5,1");
                                } else {
                                    // Then tries the goods name, opening gallery sub-mode 4.
                                    mySqlBuf.delete(0, mySqlBuf.toString().length());
                                    mySqlBuf.append("select * from qdetail");
                                    mySqlBuf.append(" where GOODSNAME like ?");
                                    mySqlBuf.append(" order by BATCH DESC LIMIT 50");
                                    cursor = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edInput.trim() + "%"});
                                    if (cursor.getCount() > 0) {
                                        if (mMode != 2) {
                                            runGVP(",4," + deptStr[8]);
                                        }
                                    } else {
                                        Toast.makeText(this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // Without qdetail, the search runs over goods numbers in past
                                // items.
                                String keyArg;
                                mySqlBuf.append("select distinct GOODSNO from qitems");
                                if (deptStr[8].equalsIgnoreCase("1")) {
                                    mySqlBuf.append(" where GOODSNO like ?");
                                    keyArg = "%" + edInput.trim() + "%";
                                } else {
                                    mySqlBuf.append(" where SOURCENO like ?");
                                    keyArg = edInput.trim() + "%";
                                }
                                // Up to 300 distinct goods, newest form dates first.
                                mySqlBuf.append(" order by FORMDATE DESC LIMIT 300");
                                cursor = db.rawQuery(mySqlBuf.toString(), new String[]{keyArg});
                                if (cursor.getCount() > 0) {

                                    // More than 200 matches shows a message instead of opening the
                                    // gallery.
                                    if (cursor.getCount() > 200) {
                                        Toast.makeText(this, "找到的商品(>300)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (mMode != 2) {
                                            if (deptStr[8].equalsIgnoreCase("1"))
                                                runGVP(",1," + deptStr[8]);
                                            else
                                                runGVP(",3," + deptStr[8]);
                                        } else {
                                            runGVP(",0," + deptStr[8]);
                                        }
                                    }
                                } else {
                                    mySqlBuf.delete(0, mySqlBuf.toString().length());


                                    // No goods-number match: falls back to searching goods names
                                    // in past items, limit 100.
                                    if (cursor.getCount() <= 0) {
                                        mySqlBuf.delete(0, mySqlBuf.toString().length());
                                        cursor.close();
                                        mySqlBuf.append("select distinct GOODSNO from qitems");
                                        mySqlBuf.append(" where GOODSNAME like ?");
                                        mySqlBuf.append(" order by FORMDATE DESC LIMIT 100");
                                        cursor = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edInput + "%"});
                                        if (cursor.getCount() > 0 && cursor.getCount() <= 200) {
                                            if (mMode != 2)
                                                runGVP(",7," + deptStr[8]);
                                            else
                                                runGVP(",7,0");
                                        } else {
                                            Toast.makeText(this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                        } else {
                            // Plain goods or source number without "-" or "*".
                            mySqlBuf.delete(0, mySqlBuf.toString().length());

                            // Note that the sense of deptStr[8] here is the opposite of the "*"
                            // branch: anything but "1" matches GOODSNO anywhere, and "1" matches
                            // SOURCENO from its start.
                            if (selectM != 0) {
                                String keyArg;
                                mySqlBuf.append("select * from qdetail");
                                if (!deptStr[8].equalsIgnoreCase("1")) {
                                    mySqlBuf.append(" where GOODSNO  like ?");
                                    mySqlBuf.append(" order by BATCH DESC LIMIT 50");
                                    keyArg = "%" + edInput.trim() + "%";
                                } else {
                                    mySqlBuf.append(" where SOURCENO  like ?");
                                    mySqlBuf.append(" order by BATCH DESC LIMIT 50");
                                    keyArg = edInput.trim() + "%";
                                }
                                cursor = db.rawQuery(mySqlBuf.toString(), new String[]{keyArg});
                                // Exactly one batch row in single mode can be inserted without
                                // asking for colour and size.
                                if (cursor.getCount() == 1 && nSingle == 1) {
                                    ifFound = true;
                                    cursor.moveToFirst();
                                    // Allowed when the batch has one size and one colour, or when
                                    // deptStr[8] is "2", in which case the first of each is taken.
                                    if ((cursor.getString(cursor.getColumnIndex("SIZE")).split(",").length == 1
                                            && cursor.getString(cursor.getColumnIndex("COLOR")).split("，").length == 1)
                                            || deptStr[8].equalsIgnoreCase("2")) {

                                        String DGOODS = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                                        // COLORNO "RD，BL" gives "RD" and SIZE "S,M" gives "S", so
                                        // goods "A100" becomes "A100-RD-S".
                                        String DCOLORNO = cursor.getString(cursor.getColumnIndex("COLORNO")).split("，")[0];
                                        String DSIZES = cursor.getString(cursor.getColumnIndex("SIZE")).split(",")[0];
                                        edInput = DGOODS + "-" + DCOLORNO + "-" + DSIZES;
                                        int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
                                        long result = 0;
                                        if (YN != 1) {
                                            ContentValues value = new ContentValues();
                                            int isYn = YN;
                                            if (YN == 0)
                                                isYn = 2;
                                            upDBH(this, isYn, msFno, value, datax);
                                            String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
                                            if (stkAt.indexOf("庫存不足") > 0)
                                                Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
                                            value.put("FINEDATE", stkAt);
                                            data.mFinedate = stkAt;
                                            // Same insert as the goods-colour-size path, using the
                                            // built key.
                                            upDBIN(this, cursor, value, data, edInput, cursor.getString(cursor.getColumnIndex("COLOR")),
                                                    cursor.getString(cursor.getColumnIndex("SIZE")),
                                                    cursor.getString(cursor.getColumnIndex("COLORNO")), 2);
                                            //寫入新資料至資料庫
                                            result = db.insert("qitems", null, value);
                                        }

                                        if (YN != 0 || result > 0) { //寫入成功
                                            reItems(this, msFno);
                                            String Toot = recountHead(this, msFno, "");
                                            String[] arrayFieldH = Toot.toString().split(";");
                                            Button but_type = (Button) findViewById(R.id.btn_receive);
                                            but_type.setText(arrayFieldH[0]);
                                            but_type = (Button) findViewById(R.id.btn_inc);
                                            but_type.setText(arrayFieldH[1]);
                                            but_type = (Button) findViewById(R.id.btn_mic);
                                            but_type.setText(arrayFieldH[2]);
                                        }
                                    } else {
                                        // The batch has several colours or sizes, so the gallery
                                        // opens with sub-mode 8 to choose.
                                        if (mMode != 2) {
                                            if (!deptStr[8].equalsIgnoreCase("1"))
                                                edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                                            else
                                                edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));

                                            runGVP(",8," + deptStr[8]);
                                        }
                                    }

                                } else if (cursor.getCount() == 1) {
                                    ifFound = true;
                                    if (mMode != 2) {
                                        cursor.moveToFirst();
                                        if (!deptStr[8].equalsIgnoreCase("1"))
                                            edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                                        else
                                            edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));
                                        runGVP(",8," + deptStr[8]);
                                    }
                                } else if (cursor.getCount() > 0) {
                                    ifFound = true;
                                    if (mMode != 2) {
                                        runGVP(",5," + deptStr[8]);
                                    }
                                }
                            }

                            // No qdetail match, or qdetail not in use: searches past items.
                            if (!ifFound) {

                                String keyArg;
                                mySqlBuf.delete(0, mySqlBuf.toString().length());
                                // Up to 20 distinct goods and source pairs, newest first.
                                mySqlBuf.append("select distinct GOODSNO,SOURCENO from qitems");
                                if (!deptStr[8].equalsIgnoreCase("1")) {
                                    mySqlBuf.append(" where GOODSNO  like ?");
                                    keyArg = "%" + edInput.trim() + "%";
                                } else {
                                    mySqlBuf.append(" where SOURCENO  like ?");
                                    keyArg = edInput.trim() + "%";
                                }

                                mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 20");

                                cursor = db.rawQuery(mySqlBuf.toString(), new String[]{keyArg});

                                // A single goods in single mode may be inserted from its item
                                // history.
                                if (cursor.getCount() == 1 && nSingle == 1) {
                                    cursor.moveToFirst();
                                    edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));

                                    mySqlBuf.delete(0, mySqlBuf.toString().length());
                                    // Lists every GOODSNOS variant of that goods, ordered by
                                    // FORMDATE ascending.
                                    mySqlBuf.append("select distinct GOODSNO,GOODSNOS,SOURCENO from qitems");
                                    mySqlBuf.append(" where GOODSNO  = ?");
                                    mySqlBuf.append(" order by FORMDATE ");

                                    cursor = db.rawQuery(mySqlBuf.toString(), new String[]{edInput.trim()});

                                    // One variant, or several when deptStr[8] is "2": the last row
                                    // by date is used.
                                    if (cursor.getCount() == 1 || (deptStr[8].equalsIgnoreCase("2") && cursor.getCount() > 1)) {
                                        cursor.moveToLast();
                                        edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));

                                        mySqlBuf.delete(0, mySqlBuf.toString().length());
                                        // Fetches the newest past row of that variant as the
                                        // template.
                                        mySqlBuf.append("select distinct * from qitems");
                                        mySqlBuf.append(" where GOODSNOS  = ?");
                                        mySqlBuf.append(" order by FORMDATE DESC LIMIT 1");

                                        cursor = db.rawQuery(mySqlBuf.toString(), new String[]{edInput.trim()});
                                        cursor.moveToFirst();
                                        // The key here is a full GOODSNOS from past items, so
                                        // IsExistItem's "-" split works.
                                        int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
                                        long result = 0;
                                        if (YN != 1) {
                                            ContentValues value = new ContentValues();
                                            int isYn = YN == 0 ? 2 : YN;
                                            upDBH(this, isYn, msFno, value, datax);

                                            String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
                                            if (stkAt.indexOf("庫存不足") > 0)
                                                Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
                                            value.put("FINEDATE", stkAt);
                                            data.mFinedate = stkAt;
                                            upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
                                            //寫入新資料至資料庫
                                            result = db.insert("qitems", null, value);
                                        }

                                        if (YN != 0 || result > 0) { //寫入成功
                                            reItems(this, msFno);
                                            String Toot = recountHead(this, msFno, "");
                                            String[] arrayFieldH = Toot.toString().split(";");
                                            Button but_type = (Button) findViewById(R.id.btn_receive);
                                            but_type.setText(arrayFieldH[0]);
                                            but_type = (Button) findViewById(R.id.btn_inc);
                                            but_type.setText(arrayFieldH[1]);
                                            but_type = (Button) findViewById(R.id.btn_mic);
                                            but_type.setText(arrayFieldH[2]);
                                        }
                                    } else {
                                        // Several variants: the gallery opens with sub-mode 8 on
                                        // the goods or the source number.
                                        cursor.moveToFirst();
                                        if (!deptStr[8].equalsIgnoreCase("1"))
                                            edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                                        else
                                            edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));
                                        runGVP(",8," + deptStr[8]);
                                    }

                                } else if (cursor.getCount() > 0) {

                                    if (cursor.getCount() > 200) {
                                        Toast.makeText(this, "找到的商品(>200)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
                                    } else {

                                        if (mMode != 2) {
                                            if (deptStr[8].equalsIgnoreCase("1"))
                                                runGVP(",3," + deptStr[8]);
                                            else
                                                runGVP(",1,0");
                                        } else {
                                            runGVP(",0," + deptStr[8]);
                                        }
                                    }
                                } else {
                                    // Without qdetail search, an exact lookup by SOURCENO, or by
                                    // GOODSNO when deptStr[8] is "0" or "2".
                                    if (selectM == 0) {
                                        mySqlBuf.delete(0, mySqlBuf.toString().length());
                                        mySqlBuf.append("select distinct GOODSNO from qdetail");
                                        if (!deptStr[8].equalsIgnoreCase("0") && !deptStr[8].equalsIgnoreCase("2"))
                                            mySqlBuf.append(" where SOURCENO  = ?");
                                        else
                                            mySqlBuf.append(" where GOODSNO  = ?");
                                        cursor = db.rawQuery(mySqlBuf.toString(), new String[]{edInput.trim()});
                                        if (cursor.getCount() > 0) {
                                            ifFound = true;
                                            if (mMode != 2) {
                                                runGVP(",8," + deptStr[8]);
                                            }
                                        }
                                    }
                                    // Last resort: the text anywhere in qdetail's PS note, opening
                                    // gallery sub-mode 9.
                                    if (!ifFound) {
                                        mySqlBuf.delete(0, mySqlBuf.toString().length());
                                        mySqlBuf.append("select distinct GOODSNO from qdetail");
                                        mySqlBuf.append(" where PS  like ?");
                                        cursor = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edInput.trim() + "%"});
                                        if (cursor.getCount() > 0) {
                                            if (mMode != 2) {
                                                runGVP(",9," + deptStr[8]);
                                            }
                                        } else {
                                            Toast.makeText(this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The database is closed here for every search branch.
                    db.close();
                    if (cursor != null)
                        cursor.close();
                }
            } else {
                // Search mode sends any input to the gallery in view-only sub-mode 0.
                runGVP(",0," + deptStr[8]);
            }
        } else {
            // Empty input does not reset edInput, so the gallery gets the last searched value, or
            // null before any search.
            if (mMode != 2) {
                runGVP(",0," + deptStr[8]);

            } else {
                runGVP(",0," + deptStr[8]);
            }
        }
        // Cleared in every case, ready for the next entry.
        pInput.setText("");
    }

    /**
     * Fields are joined with commas and not escaped, so a comma inside edInput, msFno or mDept
     * shifts every later field. The result comes back with request code RESULT_GALLERY.
     */
    private void runGVP(String mode) {
        Intent intent=new Intent();
        Bundle bundle = new Bundle();
        // msKind and mode are joined with no comma between them, because mode begins with one.
        // Kind "31" and mode ",8,1" give "...,31,8,1,<dept>,0".
        bundle.putString("GalleryChild",
                edInput+","+nQhis+","
                        + ( (Button) findViewById(R.id.btn_100)).getText().toString()+","+ msFno+","+
                        msKind+mode+","+mDept+",0");
        intent.setClass(this,GalleryViewP.class);
        intent.putExtras(bundle);
        startActivityForResult(intent,RESULT_GALLERY);
    }
    /**
     * Fills value with the head columns taken from datax. For xMode 0 or 1 it also zeroes the
     * totals and writes qhead: 0 inserts, 1 updates by FORMNO. For xMode 2 or more it writes
     * nothing, and callers put the filled value into a qitems row. It is static, so it reads the
     * static msKind and CTIME.
     */
    public static void upDBH(Context context,int xMode,String  Fno,ContentValues value,PItemData datax) {
        value.put("TR", msKind);
        value.put("QKIND", msKind);
        value.put("FORMNO", Fno);
        // Kinds starting with "1" store datax.mBatch as HANDNO on item rows (xMode 2). Every other
        // case stores the head's "+n" summary.
        if (msKind.substring(0,1).equalsIgnoreCase("1")&&xMode==2)
            value.put("HANDNO", datax.mBatch);
        else
            value.put("HANDNO", datax.mHandno);
        value.put("FORMDATE", datax.mFormdate);
        // xMode 3 keeps the remembered CTIME. Every other mode stamps the current time.
        if (xMode==3)
            value.put("CREATEDATETIME", CTIME);
        else
            value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
        value.put("ISCONFIRM", datax.mIsconfirm);
        value.put("ISCHECK", datax.mIscheck);
        value.put("EMPID", datax.mEmpid);
        value.put("EMPNAME", datax.mEmpname);
        value.put("USER", datax.mUser);
        value.put("USERNAME", datax.mUsername);
        value.put("TRADETYPE",datax.nTrade);
        value.put("DEPTNO",datax.mDeptno);
        // Only head writes add the zeroed money fields, notes and bank.
        if (xMode<2) { // qhead
            SQLiteDatabase db =Utilis.getDB(context);
            value.put("ID", "0");
            value.put("ISLIST", "");
            value.put("ORDCASH", 0);
            value.put("ORDCARD", 0);
            value.put("CASH", 0);
            value.put("CARD", 0);
            value.put("ATOT", 0);
            value.put("ORDDATE", "");
            value.put("FINEDATE", "");
            value.put("ASUM", 0);
            value.put("BSUM", 0);
            value.put("BILLRATE", 0);

            value.put("TURESUM", 0);
            value.put("DISMONEY", 0);

            value.put("ATM", 0);
            value.put("TRCASH",0);
            value.put("ATMDATE", "");
            value.put("PS", "");
            value.put("PS1","");
            value.put("PS2","");
            value.put("BANKNO",datax.mBankno);
            value.put("BANKNAME",datax.mBankname);
            String mWhere;
            // xMode 0 inserts, so the FORMNO must not already be in qhead.
            if (xMode == 0) {
                db.insert("qhead", null, value);
                db.close();
            } else {
                // xMode 1 replaces the head fields of an existing row.
                mWhere = "FORMNO=? ";
                db.update("qhead", value, mWhere, new String[]{Fno});
            }
            db.close();
        } // xMode
    }

    /**
     * Looks up a price for goodsno. Mode 0 takes the most recent qitems row of this goods for this
     * user and sets unit price, discount and P0 from it. Any other mode reads qc_ppri's APRI for
     * that key, year and season, with discount 100. Returns true when a row was found; otherwise
     * the his* fields keep the values the caller set.
     */
    public  boolean  Qhis(Context context,String user,String goodsno,
                           String year,int season,int mode) {

        boolean YN=false;
        SQLiteDatabase db =Utilis.getDB(context);
        StringBuffer mySqlBuf = new StringBuffer();
        Cursor cs;
        String[] sqlArgs;
        if (mode==0) {
            mySqlBuf.append("select UNITPRICE,DISCOUNT,P0,GOODSNAME from qitems");
            mySqlBuf.append(" where GOODSNO = ?");
            // Users like "ZS01", set by iniHead for kind 31, also match rows whose DEPTNO is
            // "S01".
            if (user.indexOf("Z") == 0&&myKind==31) {
                mySqlBuf.append(" and (USER= ? or DEPTNO=?)");
                sqlArgs = new String[]{String.valueOf(goodsno), user, user.substring(1)};
            } else {
                mySqlBuf.append(" and USER= ?");
                sqlArgs = new String[]{String.valueOf(goodsno), user};
            }
            // Sorted oldest first, so moveToLast below reaches the newest sale.
            mySqlBuf.append(" order by FORMDATE,CREATEDATETIME");
            cs = db.rawQuery(mySqlBuf.toString(), sqlArgs);
            if (cs.getCount() > 0) {
                cs.moveToLast();
                hisUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
                hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                hisP0 = cs.getDouble(cs.getColumnIndex("P0"));
                YN=true;
                Toast.makeText(this,"歷史價"+hisUnitprice,Toast.LENGTH_SHORT).show();
            }
        } else {
            // In upDBIN's call, goodsno carries the item's P5 value and year the item's UNIT2 or
            // YEAR value.
            mySqlBuf.append("select APRI from qc_ppri where BPRI=? and YEAR=? and SEASON=?");
            sqlArgs = new String[]{String.valueOf(goodsno), String.valueOf(year), String.valueOf(season)};
            Toast.makeText(this,"歷史價/對照表"+goodsno+" YEAR="+year+" SEASON="+season,Toast.LENGTH_SHORT).show();
            cs = db.rawQuery(mySqlBuf.toString(), sqlArgs);
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                hisUnitprice = cs.getDouble(0);
                // A price-table hit uses the listed price at no discount.
                hisDiscount=100;
                YN=true;
            }
        }
        db.close();
        cs.close();
        return YN;
    }

    /**
     * Fills value with one item row copied from a template cursor. modex 0 takes a qitems row;
     * modex 1 and 2 take a batch row, where the colour and size come from mInput and the colour
     * name and type are looked up. It then sets quantity, price, discount, subtotal, cost and the
     * PS mark.
     */
    public void upDBIN(Context context, Cursor cursorx, ContentValues value, PItemData dataxx, String mInput,
                       String Scols, String Ssizs, String Scoln, int modex) {

        // Pack size: the quantity entered is PlusMinus times this value. For modex 0 it comes from
        // ORDDATE, and for modex 1 and 2 from UNIT, when that is above 1.
        int nUnit=1;
        String qhisYear="";
        value.put("SUPPLY", cursorx.getString(cursorx.getColumnIndex("SUPPLY")));
        value.put("SOURCENO", cursorx.getString(cursorx.getColumnIndex("SOURCENO")));
        value.put("GOODSNO", cursorx.getString(cursorx.getColumnIndex("GOODSNO")));

        // Template from past items: the stored variant data is copied unchanged.
        if (modex==0) {
            value.put("ID", cursorx.getString(cursorx.getColumnIndex("ID")));
            value.put("GOODSNOS", cursorx.getString(cursorx.getColumnIndex("GOODSNOS")));
            value.put("COLOR", cursorx.getString(cursorx.getColumnIndex("COLOR")));
            value.put("SIZE", cursorx.getString(cursorx.getColumnIndex("SIZE")));
            value.put("UNIT1", cursorx.getString(cursorx.getColumnIndex("UNIT1")));
            value.put("UNIT2", cursorx.getString(cursorx.getColumnIndex("UNIT2")));
            value.put("COLORS", cursorx.getString(cursorx.getColumnIndex("COLORS")));
            value.put("SIZES", cursorx.getString(cursorx.getColumnIndex("SIZES")));
            value.put("GOODSTYPE", cursorx.getString(cursorx.getColumnIndex("GOODSTYPE")));
            value.put("ORDDATE",cursorx.getString(cursorx.getColumnIndex("ORDDATE")));
            qhisYear =cursorx.getString(cursorx.getColumnIndex("YEAR"));
            // In qitems, ORDDATE holds the pack size written at item creation, not a date.
            if (cursorx.getInt(cursorx.getColumnIndex("ORDDATE"))>1)
                nUnit=cursorx.getInt(cursorx.getColumnIndex("ORDDATE"));
        } else
        if (modex==1||modex==2) {
            // modex 1 reads ID and modex 2 reads STATE into the ID column.
            value.put("ID", cursorx.getString(cursorx.getColumnIndex(modex==1?"ID":"STATE")));
            // The default colour is the two characters after the first "-". When there is a second
            // "-", the text between the dashes is used and the rest becomes the size: "A100-RD-M"
            // gives "RD" and "M", and "A100-RD" gives "RD" and "F".
            String mcol=mInput.substring(mInput.indexOf("-")+1,mInput.indexOf("-")+3);
            String msiz="F";
            if (mInput.lastIndexOf("-")>mInput.indexOf("-")) {
                mcol=mInput.substring(mInput.indexOf("-")+1,mInput.lastIndexOf("-"));
                msiz=mInput.substring(mInput.lastIndexOf("-")+1);
            }
            value.put("GOODSNOS", mInput);
            value.put("COLOR", mcol);
            value.put("SIZE", msiz);
            // For batch templates the year comes from the UNIT2 column. It is later stored as YEAR
            // and passed to Qhis.
            qhisYear =cursorx.getString(cursorx.getColumnIndex("UNIT2"));
            // The reply has three parts: [0] becomes UNIT1 (the colour name), [1] the colour name
            // list COLORS, and [2] the colour number list UNIT2.
            String[] mColorMore=getAcolorName(Scols,Scoln,mcol).split(";");
            // The typed size is added to the size list when it is not already a substring of it.
            if (Ssizs.indexOf(msiz)<0)
                Ssizs+=","+msiz;
            // The batch's pack size is stored in ORDDATE, where chkItems and IsExistItem read it
            // back.
            value.put("ORDDATE", cursorx.getString(cursorx.getColumnIndex("UNIT")));
            if (cursorx.getInt(cursorx.getColumnIndex("UNIT"))>1)
                nUnit=cursorx.getInt(cursorx.getColumnIndex("UNIT"));
            value.put("UNIT1", mColorMore[0]); //Acolor
            value.put("UNIT2", mColorMore[2]);
            value.put("COLORS",mColorMore[1]);
            value.put("SIZES", Ssizs);
            if (modex==1) {
                value.put("GOODSTYPE",cursorx.getString(cursorx.getColumnIndex("GOODSTYPE")));
            } else {
                String qType=cursorx.getString(cursorx.getColumnIndex("GOODSTYPE"));
                value.put("GOODSTYPE",getAtypeName(qType));
            }
        }
        value.put("GOODSNAME", cursorx.getString(cursorx.getColumnIndex("GOODSNAME")));
        // Every quantity column starts at 0 and only the kind's column gets the quantity. Kind 31
        // with PlusMinus -1 and pack 6 gives UNIT30 = -6.
        value.put("UNIT10",0);
        value.put("UNIT20",0);
        value.put("UNIT30",0);
        value.put("UNIT40",0);
        value.remove("UNIT"+msKind.substring(0,1)+"0");
        value.put("UNIT" + msKind.substring(0, 1) + "0", PlusMinus * nUnit);
        // UNIT mirrors the quantity only when the head is checked "Y".
        if (datax.mIscheck.equalsIgnoreCase("Y"))
            value.put("UNIT", PlusMinus * nUnit);
        else
            value.put("UNIT", 0);
        value.put("RATEPRICE",0);
        value.put("REALSUM",0);

        // The discount comes from btn_100's label, and the base price from column "P" + msTrade.
        double disc = Utilis.toDouble(((Button) findViewById(R.id.btn_100)).getText().toString());
        double upri = cursorx.getDouble(cursorx.getColumnIndex("P"+msTrade));
        int checkP=0;
        hisUnitprice = upri;
        hisDiscount = disc;
        hisP0 = cursorx.getDouble(cursorx.getColumnIndex("P0"));
        bQHIS = false;
        // Goods whose name starts with "*" are priced at no discount, and history is skipped.
        if (cursorx.getString(cursorx.getColumnIndex("GOODSNAME")).indexOf("*") == 0)
            hisDiscount = 100;
        else {
            // sQhis 3, trade type 3 and kind 31 try the price table first, keyed by this row's P5
            // value.
            if (sQhis == 3&&msTrade==3&&myKind==31) {
                bQHIS = Qhis(this, datax.mUser, cursorx.getString(cursorx.getColumnIndex("P5")), qhisYear, cursorx.getInt(cursorx.getColumnIndex("SEASON")), 1);
                if (bQHIS)
                    checkP=1;
            }
            // History pricing runs only when the price table was not used or found nothing.
            if (checkP==0&&nQhis == 1)
                bQHIS = Qhis(this, datax.mUser, cursorx.getString(cursorx.getColumnIndex("GOODSNO")), "", 0, 0);
        }
        value.put("P0", hisP0);
        value.put("UNITPRICE", hisUnitprice);
        // Subtotal = price × discount × sign × pack / 100. For example 250 × 90 × 1 × 2 / 100 =
        // 450. decimalMode 0 rounds it to a whole number.
        if (decimalMode==0)
            value.put("SUBPRICE", Math.round(hisUnitprice * hisDiscount * PlusMinus * nUnit / 100));
        else
            value.put("SUBPRICE", Utilis.dedb(hisUnitprice * hisDiscount * PlusMinus * nUnit / 100,2));
        // Cost = P1 × signed quantity, rounded to a whole number or passed to dedb with 3 digits.
        if (decimalMode==0)
            value.put("ACOST", Math.round(cursorx.getDouble(cursorx.getColumnIndex("P1")) * PlusMinus * nUnit));
        else
            value.put("ACOST", Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("P1")) * PlusMinus * nUnit,3));
        value.put("DISCOUNT", hisDiscount);
        value.put("TRADETYPE", msTrade);
        String mPS = "";
        // PS starts with "追" for a sale priced from history and "退" for a return, then any
        // discount below 100 is added as a whole number: a return at 85 gives "退85".
        if (bQHIS&&PlusMinus>0&&checkP==0)
            mPS = "追";
        else if (PlusMinus < 0)
            mPS = "退";
        if (hisDiscount < 100)
            mPS = mPS + (int) hisDiscount;
        value.put("PS", mPS);

        value.put("P1", cursorx.getDouble(cursorx.getColumnIndex("P1")));
        value.put("P2", cursorx.getDouble(cursorx.getColumnIndex("P2")));
        value.put("P3", cursorx.getDouble(cursorx.getColumnIndex("P3")));
        value.put("P4", cursorx.getDouble(cursorx.getColumnIndex("P4")));
        value.put("P5", cursorx.getDouble(cursorx.getColumnIndex("P5")));

        // Batch rows (modex 2) take the rate from BILLRATE and look up the country name. Other
        // templates copy RATE and COUNTRY as stored.
        if (modex==2) {
            value.put("RATE", cursorx.getDouble(cursorx.getColumnIndex("BILLRATE")));
            value.put("COUNTRY", getCountryName(cursorx.getString(cursorx.getColumnIndex("COUNTRY"))));
        } else {
            value.put("RATE", cursorx.getDouble(cursorx.getColumnIndex("RATE")));
            value.put("COUNTRY", cursorx.getString(cursorx.getColumnIndex("COUNTRY")));
        }
        value.put("YEAR", qhisYear);
        value.put("PIC", cursorx.getString(cursorx.getColumnIndex("PIC")));
        value.put("SEASON", cursorx.getString(cursorx.getColumnIndex("SEASON")));
        value.put("BATCH", cursorx.getString(cursorx.getColumnIndex("BATCH")));
    }

    /**
     * Returns qc_country's NAME for this number, or the number itself when no row matches.
     */
    private String getCountryName(String countryNo) {
        String returnName;
        SQLiteDatabase db =Utilis.getDB(this);
        Cursor csC=db.rawQuery("select NAME from qc_country where _ID="+countryNo,null);
        if (csC.getCount()>0) {
            csC.moveToFirst();
            returnName=csC.getString(0);
        } else
            returnName=countryNo;
        csC.close();
        db.close();
        return returnName;
    }

    // 回傳 "色名;色名清單;色號清單", 色號不在清單中時由 qc_color 查出並加入清單
    private String getAcolorName(String ColorNames,String ColorNos,String aColorNo){
        // Falls back to "混色" when the number is in neither the list nor qc_color.
        String aColorName="混色";
        // Numbers and names are parallel lists split on "，". With numbers "RD，BL", names "N1，N2"
        // and colour "BL", the reply is "N2;N1，N2;RD，BL".
        String[] mNos=ColorNos.split("，");
        String[] mNames=ColorNames.split("，");
        int chkC = 0;
        for (int i=0;i<mNos.length;i++) {
            if (mNos[i].equalsIgnoreCase(aColorNo)) {
                aColorName=mNames[i];
                chkC = 1;
                break;
            }
        }
        if (chkC==0) {
            SQLiteDatabase db =Utilis.getDB(this);
            Cursor csc=db.rawQuery("select * from qc_color where `NO` =?",new String[]{String.valueOf(aColorNo)});
            if(csc.getCount()>0){
                csc.moveToFirst();
                // A colour found in qc_color is added to both lists, so the stored lists grow with
                // it.
                ColorNos+="，"+csc.getString(csc.getColumnIndex("NO"));
                ColorNames+="，"+csc.getString(csc.getColumnIndex("TXT"));
                aColorName=csc.getString(csc.getColumnIndex("TXT"));
            }
            db.close();
            csc.close();
        }
        return aColorName+";"+ColorNames+";"+ColorNos;
    }
    /**
     * Returns qc_type's GOODTYPE for the type number, or the number itself when no row matches.
     */
    private String getAtypeName(String typeNo) {
        String typeName=typeNo;
        SQLiteDatabase db =Utilis.getDB(this);
        Cursor csc=db.rawQuery("select * from qc_type where `_ID` =?",new String[]{String.valueOf(typeNo)});
        if(csc.getCount()>0){
            csc.moveToFirst();
            typeName=csc.getString(csc.getColumnIndex("GOODTYPE"));
        }
        db.close();
        csc.close();
        return typeName;
    }
    /**
     * Labels the discount buttons from the kind's DISBTN settings. btn_100 shows DISBTN6, the same
     * value onCreate copies into hisDiscount.
     */
    private void iniKind() {
        String t1,t2,t3,t4,t5;
        t1=Utilis.getIni(this,"INIH","DISBTN1",myKind/10);
        t2=Utilis.getIni(this,"INIH","DISBTN2",myKind/10);
        t3=Utilis.getIni(this,"INIH","DISBTN3",myKind/10);
        t5=Utilis.getIni(this,"INIH","DISBTN5",myKind/10);
        t4=Utilis.getIni(this,"INIH","DISBTN6",myKind/10);
        ( (Button) findViewById(R.id.btn_dis01)).setText(t1);
        ( (Button) findViewById(R.id.btn_dis02)).setText(t2);
        ( (Button) findViewById(R.id.btn_dis03)).setText(t3);
        ( (Button) findViewById(R.id.btn_chg)).setText(t5);
        ( (Button) findViewById(R.id.btn_100)).setText(t4);
        // Hidden below 90 or when nHintDisc is 1: "85" hides the button and "95" shows it.
        if (Utilis.toDouble(( (Button) findViewById(R.id.btn_100)).getText().toString())<90||nHintDisc==1)
            ( (Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
        else
            ( (Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);

    }
    /**
     * Copies datax onto the header buttons. nTrade must be a valid index into tradeStr.
     */
    private void iniScreenData(){
        ((Button) findViewById(R.id.btn_fno)).setText(msFno);
        ((Button) findViewById(R.id.btn_date)).setText(datax.mFormdate);
        ((Button) findViewById(R.id.btn_emp)).setText(datax.mEmpid+"/"+datax.mEmpname);
        ((Button) findViewById(R.id.btn_custp)).setText(datax.mUser+"/"+datax.mUsername);
        ((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
        ((Button) findViewById(R.id.btn_dept)).setText(datax.mDeptno);
        ((Button) findViewById(R.id.btn_receive)).setText("$" + datax.dAsum);
        ((Button) findViewById(R.id.btn_inc)).setText("+" + datax.dInc);
        ((Button) findViewById(R.id.btn_mic)).setText("" + datax.dMic);
        ((Button) findViewById(R.id.edps1)).setText(datax.mhPs1);
        ((Button) findViewById(R.id.edps)).setText(datax.mhPs);
    }

    /**
     * Sets the title from pKind and makes the editing controls clickable or not according to
     * mMode.
     */
    private void iniMode() {
        // Search mode: editing controls stop responding to clicks, though their listeners stay
        // attached.
        if(this.mMode == 2) {
            this.setTitle(this.getResources().getText(R.string.app_name).toString() + this.pKind[myKind / 10 - 1] + "查詢中");
            Utilis.getIni(this, "INIH", "BTN_SEARCH", 9).split(",");
            ((Button)this.findViewById(R.id.btn_emp)).setClickable(false);
            ((Button)this.findViewById(R.id.btn_custp)).setClickable(false);
            ((ImageButton)this.findViewById(R.id.ibtn_date)).setClickable(false);
            ((Button)this.findViewById(R.id.btn_date)).setClickable(false);
            ((ImageButton)this.findViewById(R.id.ibtn_input)).setClickable(false);
            this.pInput.setClickable(false);
            ((Button)this.findViewById(R.id.btn_dis01)).setClickable(false);
            ((Button)this.findViewById(R.id.btn_dis03)).setClickable(false);
            ((Button)this.findViewById(R.id.btn_chg)).setClickable(false);
            ((Button)this.findViewById(R.id.btn_100)).setClickable(false);
            ((Button)this.findViewById(R.id.edps1)).setClickable(false);
            ((Button)this.findViewById(R.id.edps)).setClickable(false);
        } else {
            // Mode 1 titles "編輯中" and any other non-search mode "新增中".
            if(this.mMode == 1) {
                this.setTitle(this.getResources().getText(R.string.app_name).toString() + this.pKind[myKind / 10 - 1] + "編輯中");
            } else {
                this.setTitle(this.getResources().getText(R.string.app_name).toString() + this.pKind[myKind / 10 - 1] + "新增中");
            }

            ((Button)this.findViewById(R.id.btn_emp)).setClickable(true);
            ((Button)this.findViewById(R.id.btn_custp)).setClickable(true);
            ((ImageButton)this.findViewById(R.id.ibtn_date)).setClickable(true);
            ((Button)this.findViewById(R.id.btn_date)).setClickable(true);
            ((ImageButton)this.findViewById(R.id.ibtn_input)).setClickable(true);
            this.pInput.setClickable(true);
            ((Button)this.findViewById(R.id.btn_dis01)).setClickable(true);
            ((Button)this.findViewById(R.id.btn_dis03)).setClickable(true);
            ((Button)this.findViewById(R.id.btn_chg)).setClickable(true);
            ((Button)this.findViewById(R.id.btn_100)).setClickable(true);
            ((Button)this.findViewById(R.id.edps1)).setClickable(true);
            ((Button)this.findViewById(R.id.edps)).setClickable(true);
        }

        // Kinds other than 30 and 31 relabel btn_nsave. Its click handler acts only for kinds 30
        // and 31.
        if(myKind != 30 && myKind != 31) {
            ((Button)this.findViewById(R.id.btn_nsave)).setText("保留");
        }

    }

    /**
     * Converts the current form (xx 0) or the current row (xx 1) through PosUtilis.changeItems,
     * using yy as passed by the menu. When online with of_line non-zero, it then uploads the
     * result in a background thread, and mHandlerGVOB handles the reply.
     */
    private void changeItems(int xx, int yy) {
        // Runs locally when of_line is 0. When of_line is non-zero it requires a connection,
        // otherwise it shows a network message and changes nothing.
        if(this.of_line == 0 || Utilis.haveInternet(this) && this.of_line != 0) {
            int[] locas = new int[]{0, 1, 2};
            Toast.makeText(this, this.msCust + "__" + this.msFno + "___" + this.data.mGoodsNos + "___" + msKind + "___" + this.data.mTime, Toast.LENGTH_SHORT).show();
            // The returned text is sent to the server as SERVERSTR.
            String returnStr = PosUtilis.changeItems(this, this.aDept, this.msCust, this.msFno, this.data.mGoodsNos, msKind, this.data.mTime, locas, xx, yy, this.f123, 1);
            if(Utilis.haveInternet(this) && this.of_line != 0) {
                final StringBuffer bfstr = new StringBuffer();
                final StringBuffer bfstrF = new StringBuffer();
                // Values and field names are built as two "!#%"-separated lists in the same order,
                // so index x of one pairs with index x of the other.
                bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
                bfstr.append("!#%");
                bfstrF.append("UID");
                bfstrF.append("!#%");
                bfstr.append(this.mBankn);
                bfstr.append("!#%");
                bfstrF.append("BANKNAME");
                bfstrF.append("!#%");
                bfstr.append(this.aDept);
                bfstr.append("!#%");
                bfstrF.append("DEPTNO");
                bfstrF.append("!#%");
                bfstr.append(this.deptStr[5]);
                bfstr.append("!#%");
                bfstrF.append("QPART");
                bfstrF.append("!#%");
                bfstr.append("0");
                bfstr.append("!#%");
                bfstrF.append("ALONE");
                bfstrF.append("!#%");
                bfstr.append("");
                bfstr.append("!#%");
                bfstrF.append("MODE");
                bfstrF.append("!#%");
                // SERVERSTR carries the returned text from PosUtilis.changeItems.
                bfstr.append(returnStr.toString());
                bfstr.append("!#%");
                bfstrF.append("SERVERSTR");
                bfstrF.append("!#%");
                bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 3));
                bfstr.append("!#%");
                bfstrF.append("LUPDATET3");
                bfstrF.append("!#%");
                bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 4));
                bfstrF.append("LUPDATE");
                // String.split drops only trailing empty strings. An empty value in the middle,
                // such as MODE's "", stays in place.
                final String[] fields = bfstr.toString().split("!#%");
                final String[] fieldFs = bfstrF.toString().split("!#%");
                // Logs both joined lists so the pairs can be checked.
                Log.i("DOWNLOAD_bufDtr", bfstr.toString() + "___" + bfstrF.toString());
                (new Thread() {
                    @Override
                    public void run() {
                        try {
                            String uriAPI = "http://" + APos.this.importStr[0] + File.separator + APos.this.importStr[1] + File.separator + "aa1_aa0_gvor.php";
                            HttpPost httpRequest = new HttpPost(uriAPI);
                            List<NameValuePair> params = new ArrayList<>();

                            // The loop follows the values list. If a trailing empty LUPDATE value
                            // was dropped by split, that pair is simply not sent.
                            for(int x = 0; x < fields.length; ++x) {
                                params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                            }

                            HttpClient httpClient = new DefaultHttpClient();
                            try {
                                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                HttpResponse httpResponse = httpClient.execute(httpRequest);
                                // Only status 200 hands the reply to the handler. Other statuses
                                // and exceptions leave the screen unchanged.
                                if(httpResponse.getStatusLine().getStatusCode() == 200) {
                                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                                    // Handlers must be reached this way, because views can only be
                                    // touched on the main thread.
                                    APos.this.mHandlerGVOB.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The connection manager is shut down whether the request worked
                                // or failed.
                                httpClient.getConnectionManager().shutdown();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

        } else {
            Toast.makeText(this, "網路不正常,無法進行交易!!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a repeated entry to the newest matching row instead of inserting. It acts only when the
     * goods part equals Firstgood and a row of this form has the same GOODSNOS, CREATEDATETIME
     * equal to CTIME, and a DISCOUNT equal to fKind (callers pass btn_100's label). Returns 1 when
     * that row was updated, 0 otherwise.
     */
    public int IsExistItem(String fNO, String fKind, String fKeyin, int fNumber) {
        int YN = 0;
        SQLiteDatabase db = Utilis.getDB(this);
        StringBuffer mySqlBuf = new StringBuffer();
        // fKeyin must contain "-". Without one, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String sGood = fKeyin.substring(0, fKeyin.indexOf("-"));
        if(this.Firstgood.length() > 0 && sGood.equalsIgnoreCase(this.Firstgood)) {
            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append("select UNIT,UNIT10,UNIT20,UNIT30,UNIT40,P0,P1,DISCOUNT,UNITPRICE,SUBPRICE,ACOST,ORDDATE,CREATEDATETIME");
            mySqlBuf.append(" from qitems where GOODSNOS = ?");
            // Matching on CTIME means only rows with the newest creation time can be merged.
            mySqlBuf.append(" and CREATEDATETIME=? and  DISCOUNT = ? and  FORMNO = ?" + " order by CREATEDATETIME desc LIMIT 1");
            String[] queryArgs = new String[]{fKeyin, String.valueOf(CTIME), String.valueOf(fKind), String.valueOf(fNO)};
            Cursor cs = db.rawQuery(mySqlBuf.toString(), queryArgs);
            if(cs.getCount() > 0) {
                cs.moveToFirst();
                ContentValues value = new ContentValues();
                this.hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                this.hisUnitprice = Math.round(cs.getDouble(cs.getColumnIndex("UNITPRICE")));
                this.hisP0 = Math.round(cs.getDouble(cs.getColumnIndex("P0")));
                // Pack size from ORDDATE: each entry adds fNumber × pack.
                int nUnit = 1;
                if(cs.getInt(cs.getColumnIndex("ORDDATE")) > 1) {
                    nUnit = cs.getInt(cs.getColumnIndex("ORDDATE"));
                }

                // Stored UNIT30 of 3 plus 1 × 1 gives 4. With price 250 and discount 90, SUBPRICE
                // becomes round(250 × 90 × 4 / 100) = 900.
                double toti = (double)Math.round(cs.getDouble(cs.getColumnIndex("UNIT" + msKind.substring(0, 1) + "0")) + (double)(fNumber * nUnit));
                value.put("UNIT" + msKind.substring(0, 1) + "0", Double.valueOf(toti));
                // Rounding follows f123, not decimalMode.
                if(this.f123 == 0) {
                    value.put("SUBPRICE", Long.valueOf(Math.round(this.hisUnitprice * this.hisDiscount * toti / 100.0D)));
                } else {
                    value.put("SUBPRICE", Double.valueOf(Utilis.dedb(this.hisUnitprice * this.hisDiscount * toti / 100.0D, 2)));
                }

                if(this.f123 == 0) {
                    value.put("ACOST", Long.valueOf(Math.round(cs.getDouble(cs.getColumnIndex("P1")) * toti)));
                } else {
                    value.put("ACOST", Double.valueOf(Utilis.dedb(cs.getDouble(cs.getColumnIndex("P1")) * toti, 3)));
                }

                value.put("P0", Double.valueOf(cs.getDouble(cs.getColumnIndex("P0"))));
                // UNIT is kept in step only when it already held a quantity.
                if(cs.getInt(cs.getColumnIndex("UNIT")) != 0) {
                    value.put("UNIT", Double.valueOf(toti));
                }

                // CTIME takes the merged row's time, so the next entry matches the same row.
                this.CTIME = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
                Toast.makeText(this, "最後一筆的CDT==" + this.CTIME, Toast.LENGTH_SHORT).show();
                String[] args = new String[]{fNO, "" + fKind, fKeyin, cs.getString(cs.getColumnIndex("CREATEDATETIME"))};
                // The same four keys as the query pick the row to update.
                int success = db.update("qitems", value, "FORMNO=? and DISCOUNT=? and GOODSNOS=? and CREATEDATETIME=?", args);
                if(success != 0) {
                    YN = 1;
                }
            }

            cs.close();
        }

        db.close();
        return YN;
    }

    /**
     * Recomputes the head from the qitems rows of form mKey and kind msKind, writes it to qhead,
     * and returns "$:<sum>;+<increase>;<decrease>" for the three buttons. mFmDate, when not empty,
     * also changes the form date. Without items the head is zeroed instead.
     */
    public String recountHead(Context context, String mKey, String mFmDate) {
        SQLiteDatabase db = Utilis.getDB(context);
        String[] keyArgs = new String[]{String.valueOf(mKey)};
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.delete(0, mySqlBuf.toString().length());
        // The sum of the kind's quantity column, split into non-negative and negative parts.
        mySqlBuf.append("select sum(UNIT" + msKind.substring(0, 1) + "0) as UNITS");
        mySqlBuf.append(" from qitems where FORMNO =?");
        mySqlBuf.append(" and QKIND =\'" + msKind + "\'");
        // The base query is saved before the sign filter is added, so the second query can reuse
        // it.
        String mySql = mySqlBuf.toString();
        mySqlBuf.append("and UNIT" + msKind.substring(0, 1) + "0 >=0 ");
        // An aggregate query returns one row even when no items match.
        Cursor cursory = db.rawQuery(mySqlBuf.toString(), keyArgs);
        if(cursory.getCount() > 0) {
            cursory.moveToFirst();
            this.datax.dInc = cursory.getInt(cursory.getColumnIndex("UNITS"));
        } else {
            this.datax.dInc = 0;
        }

        cursory.close();
        mySqlBuf.delete(0, mySqlBuf.toString().length());
        mySqlBuf.append(mySql);
        mySqlBuf.append("and UNIT" + msKind.substring(0, 1) + "0 <0 ");
        Cursor cursorz = db.rawQuery(mySqlBuf.toString(), keyArgs);
        if(cursorz.getCount() > 0) {
            cursorz.moveToFirst();
            this.datax.dMic = cursorz.getInt(cursorz.getColumnIndex("UNITS"));
        } else {
            this.datax.dMic = 0;
        }

        cursorz.close();
        mySqlBuf.delete(0, mySqlBuf.toString().length());
        // Totals: quantity, subtotal, cost, and the quantity priced at the trade column.
        mySqlBuf.append("select FORMNO,sum(UNIT" + msKind.substring(0, 1) + "0) as UNITS,sum(SUBPRICE) as SUBPRIS,");
        // With nTrade 3 this sums UNIT30 × P3.
        mySqlBuf.append("sum(ACOST) as ACOSTS," + "sum(UNIT" + msKind.substring(0, 1) + "0 *" + " P" + this.datax.nTrade + ") as ATURESUM from qitems");
        mySqlBuf.append(" where FORMNO =?");
        mySqlBuf.append(" and QKIND =\'" + msKind + "\'");
        mySqlBuf.append(" group by FORMNO");
        Cursor cursorx = db.rawQuery(mySqlBuf.toString(), keyArgs);
        if(cursorx.getCount() > 0) {
            ContentValues value = new ContentValues();
            cursorx.moveToFirst();
            // SDB index 8 picks how the sum is rounded. For 1235: 5 gives 1240 (nearest ten), 1
            // gives 1230 (down), 9 gives 1240 (up), and any other value gives 1235.
            int PERS = Utilis.toInt(Utilis.getIni(this, "SYS", "SDB", 8));
            double SUBP;
            double SUBT;
            if(PERS == 5) {
                SUBP = Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")) / 10.0D) * 10L;
            } else if(PERS == 1) {
                SUBP = Math.floor(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")) / 10.0D) * 10.0D;
            } else if(PERS == 9) {
                SUBP = Math.ceil(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")) / 10.0D) * 10.0D;
            } else {
                SUBP = (double)Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")));
            }

            SUBT = (double)Math.round(cursorx.getDouble(cursorx.getColumnIndex("ATURESUM")));
            // TR goes back to the kind whenever the sum, the quantity or the date changes.
            if(SUBP != this.datax.dAsum || this.datax.dAtot != cursorx.getDouble(cursorx.getColumnIndex("UNITS")) || mFmDate.length() > 0) {
                this.datax.mTR = msKind;
            }

            this.datax.dAsum = SUBP;
            this.datax.dTuresum = SUBT;
            this.datax.dAtot = cursorx.getDouble(cursorx.getColumnIndex("UNITS"));
            this.datax.dCosts = (double)Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));
            // The head's HANDNO summary is "+" and the increase, followed by the decrease after a
            // space when there is one. getData parses it back.
            if(this.datax.dMic == 0) {
                this.datax.mHandno = "+" + this.datax.dInc;
            } else {
                this.datax.mHandno = "+" + this.datax.dInc + " " + this.datax.dMic;
            }

            if(mFmDate.length() > 0) {
                value.put("FORMDATE", mFmDate);
            }

            value.put("TR", this.datax.mTR);
            // BSUM = ASUM − DISMONEY + TRCASH.
            value.put("ASUM", Long.valueOf(Math.round(this.datax.dAsum)));
            value.put("BSUM", Long.valueOf(Math.round(this.datax.dAsum - this.datax.dDismoney + this.datax.dTrcash)));
            value.put("ATOT", Long.valueOf(Math.round(this.datax.dAtot)));
            value.put("COSTS", Long.valueOf(Math.round(this.datax.dCosts)));
            value.put("HANDNO", this.datax.mHandno);
            value.put("BANKNAME", this.mBankn);
            // Kind 10 stores the cost total as TURESUM. Other kinds store the trade-price total.
            if(myKind == 10) {
                if(this.f123 == 0) {
                    value.put("TURESUM", Long.valueOf(Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")))));
                } else {
                    value.put("TURESUM", Double.valueOf(Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")), 2)));
                }
            } else if(this.f123 == 0) {
                value.put("TURESUM", Long.valueOf(Math.round(SUBT)));
            } else {
                value.put("TURESUM", Double.valueOf(Utilis.dedb(SUBT, 2)));
            }

            // The update also requires USER = msCust, so a head whose USER differs is left
            // unchanged.
            String[] args = new String[]{mKey, msKind, msCust};
            db.update("qhead", value, "FORMNO=? and QKIND =? and USER=?", args);
            cursorx.close();
        } else {
            // No item rows: the head totals are reset according to what was paid.
            Cursor csH = db.rawQuery("select * from qhead where FORMNO=?", keyArgs);
            if(csH.getCount() > 0) {
                csH.moveToFirst();
                String SQL;
                // With no payments or discount recorded, the head returns to an open state with
                // zero totals.
                if(csH.getDouble(csH.getColumnIndex("ORDCASH")) == 0.0D && csH.getDouble(csH.getColumnIndex("ORDCARD")) == 0.0D && csH.getDouble(csH.getColumnIndex("CASH")) == 0.0D && csH.getDouble(csH.getColumnIndex("CARD")) == 0.0D && csH.getDouble(csH.getColumnIndex("TRCASH")) == 0.0D && csH.getDouble(csH.getColumnIndex("ATM")) == 0.0D && csH.getDouble(csH.getColumnIndex("DISMONEY")) == 0.0D) {
                    SQL = "update qhead set TR=\'" + msKind + "\',ASUM=0,ATOT=0,COSTS=0,HANDNO=\'+0\',ISCONFIRM=\'N\',ISCHECK=\'N\',FINEDATE=\'\',ORDDATE=\'\' where FORMNO=?";
                    db.execSQL(SQL, keyArgs);
                } else {
                    // With payments recorded, the head becomes TR 'Y1', confirmed "Y", with zero
                    // totals, and the payments are kept.
                    SQL = "update qhead set TR=\'Y1\',HANDNO=\'+0\',ISCONFIRM=\'Y\',ISCHECK=\'N\',ATOT=\'0\',ASUM=0,BSUM=0,COSTS=0 where FORMNO=?";
                    db.execSQL(SQL, keyArgs);
                }
            }

            csH.close();
        }

        db.close();
        // Callers split this on ";" and use indexes 0 to 2.
        return "$:" + this.datax.dAsum + ";+" + this.datax.dInc + ";" + this.datax.dMic;
    }

    /**
     * Changes one part of the form and writes it to both tables. cMode 3 sets the date, 4 the
     * supplier from qfact, 0 the customer and 1 the employee, both from qcust rows whose TR is
     * cKno's first digit plus "0". Nothing is written when the lookup finds no row.
     */
    public void updateDBHI(Context context, String cKey,String cFno ,String cKno,int cMode) {
        Cursor cs;
        SQLiteDatabase db=Utilis.getDB(this);
        // The form rows are matched by msKind, whatever cKno is.
        String[] args = { cFno, msKind };
        ContentValues value = new ContentValues();

        // Date change: FORMDATE always, and FINEDATE only when it was set and differed.
        if (cMode==3)
        {
            value.put("FORMDATE",datax.mFormdate);
            if (datax.mFinedate.length()>0 && !datax.mFormdate.equalsIgnoreCase(datax.mFinedate) )
            {
                datax.mFinedate=datax.mFormdate;
                value.put("FINEDATE",datax.mFinedate);
            }

        }else if (cMode==4) //修改廠商
        {

            // Supplier change also sets discount, trade type, bank and the history flag, and
            // updates the buttons.
            StringBuffer mySqlBuf = new StringBuffer();
            mySqlBuf.append("select FACTNO,FACTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME ,EMPID from qfact");
            mySqlBuf.append(" where  FACTNO=?");
            cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cKey) });
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                datax.mUser=cs.getString(cs.getColumnIndex("FACTNO"));
                datax.mUsername=cs.getString(cs.getColumnIndex("FACTNAME"));
                datax.dDiscount=cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                fQhis=cs.getString(cs.getColumnIndex("EMPID"));
                // Supplier discounts below 10 count as 100, which is full price.
                if (datax.dDiscount<10)datax.dDiscount=100;
                hisDiscount=datax.dDiscount;
                ((Button) findViewById(R.id.btn_custp)).setText(datax.mUser+"/"+datax.mUsername);
                ((Button) findViewById(R.id.btn_100)).setText("" + datax.dDiscount);
                if (datax.dDiscount < 90.0)
                    ((Button) findViewById(R.id.btn_100)).setVisibility(Button.INVISIBLE);
                else
                    ((Button) findViewById(R.id.btn_100)).setVisibility(Button.VISIBLE);
                datax.nTrade=cs.getInt(cs.getColumnIndex("TRADETYPE"));
                ((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
                value.put("USER",datax.mUser);
                value.put("USERNAME",datax.mUsername);
                value.put("TRADETYPE",datax.nTrade);

                // msCust and msTrade must follow, because recountHead's where clause and upDBIN's
                // price column read them.
                msCust=datax.mUser;
                msTrade=datax.nTrade;

                datax.nTrade=cs.getInt(cs.getColumnIndex("TRADETYPE"));
                datax.mBankno=cs.getString(cs.getColumnIndex("BANKNO"));
                datax.mBankname=mBankn;

                // Only "1" turns history pricing off.
                if (!fQhis.equalsIgnoreCase("1"))
                {
                    nQhis=1;
                    ((Button) findViewById(R.id.btn_dis03)).setText("歷史");
                }else {
                    nQhis=0;
                    ((Button) findViewById(R.id.btn_dis03)).setText("標準");
                }
            }
            cs.close();

        }else
        {
            // Customer and employee records share qcust and are told apart by TR.
            StringBuffer mySqlBuf = new StringBuffer();
            mySqlBuf.append("select CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME,S2 from qcust");
            mySqlBuf.append(" where  CUSTNO=?");
            mySqlBuf.append(" and TR= ?");
            // "31" gives TR "30", and the employee call's "40" gives "40".
            cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cKey), cKno.substring(0, 1)+"0" });
            if (cs.getCount() > 0)
            {
                cs.moveToFirst();

                // Customer change also resets the discount, history flag and trade type.
                if (cMode==0) //修改客戶
                {
                    datax.mUser=cs.getString(cs.getColumnIndex("CUSTNO"));
                    datax.mUsername=cs.getString(cs.getColumnIndex("CUSTNAME"));
                    datax.dDiscount=cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                    hisDiscount=datax.dDiscount;
                    datax.nTrade=cs.getInt(cs.getColumnIndex("TRADETYPE"));
                    datax.mBankno=cs.getString(cs.getColumnIndex("BANKNO"));
                    datax.mBankname=mBankn;
                    fQhis=cs.getString(cs.getColumnIndex("S2"));

                    if (!fQhis.equalsIgnoreCase("1"))
                    {
                        nQhis=1;
                        ((Button) findViewById(R.id.btn_dis03)).setText("歷史");
                    }else {
                        nQhis=0;
                        ((Button) findViewById(R.id.btn_dis03)).setText("標準");
                    }


                    ((Button) findViewById(R.id.btn_custp)).setText(datax.mUser+"/"+datax.mUsername);
                    ((Button) findViewById(R.id.btn_100)).setText("" + datax.dDiscount);
                    if (datax.dDiscount < 90.0 || nHintDisc==1)
                        ((Button) findViewById(R.id.btn_100)).setVisibility(Button.INVISIBLE);
                    else
                        ((Button) findViewById(R.id.btn_100)).setVisibility(Button.VISIBLE);
                    ((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
                    value.put("USER",datax.mUser);
                    value.put("USERNAME",datax.mUsername);
                    value.put("TRADETYPE",datax.nTrade);

                    msCust=datax.mUser;
                    msTrade=datax.nTrade;

                }else if (cMode == 1) //修改售貨人員
                {

                    // Employee change writes only EMPID and EMPNAME.
                    datax.mEmpid=cs.getString(cs.getColumnIndex("CUSTNO"));
                    datax.mEmpname=cs.getString(cs.getColumnIndex("CUSTNAME"));
                    ((Button) findViewById(R.id.btn_emp)).setText(datax.mEmpid+"/"+datax.mEmpname);
                    value.put("EMPID",datax.mEmpid);
                    value.put("EMPNAME",datax.mEmpname);

                }

            }

            cs.close();
        }
        // DEPTNO is added to every write. qitems is updated for every cMode except 5.
        if (value.size() > 0) {
            value.put("DEPTNO", rDept);
            if (cMode!=5) db.update("qitems", value, "FORMNO=? and QKIND=?", args);
            if (cMode==0)
            {
                // Bank fields are added after the qitems update, so only the head row gets them.
                value.put("BANKNO", datax.mBankno);
                value.put("BANKNAME", mBankn);
            }

            db.update("qhead", value, "FORMNO=? and QKIND=?", args);
        }
        value.clear();
        db.close();
    }


    /**
     * Rebuilds the list from this form's qitems rows, newest first. The newest row sets dataO,
     * Firstgood and CTIME, the keys IsExistItem merges on. With no rows, Firstgood is emptied so
     * no merge can happen.
     */
    public void  reItems(Context context, String formNo) {
        try {
            // mPList starts as an empty list, so clearing it here empties the previous form's
            // items.
            if (mAdapter.mPList!=null) mAdapter.mPList.clear();
            SQLiteDatabase db = Utilis.getDB(this);
            StringBuffer mBuf = new StringBuffer();
            mBuf.append("select * from qitems");
            mBuf.append(" where FORMNO=?");
            mBuf.append(" order by CREATEDATETIME desc");
            PItemData mLT = new PItemData();
            // Sorted by CREATEDATETIME descending, so position 0 is the newest entry.
            Cursor cursor = db.rawQuery(mBuf.toString(), new String[] { String.valueOf(formNo) });
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // DBUtil.PItem.parseData reads the cursor's current row.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        PItemData datas = DBUtil.PItem.parseData(cursor);
                        mAdapter.mPList.add(datas);
                        cursor.moveToNext();
                    }
                    mAdapter.notifyDataSetChanged();
                    // getItem(0) is the newest row because of the descending order.
                    dataO=(PItemData) mAdapter.getItem(0);
                    Firstgood=dataO.mGoodsNo;
                    CTIME=dataO.mTime;
                }else
                {
                    // Firstgood becomes empty, so the next entry inserts instead of merging.
                    Firstgood="";
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog to change the tapped row's quantity, unit price and discount. Confirming
     * writes the row, recounts the head and reloads. The quantity can be switched between single
     * pieces and packs of nUnit.
     */
    private void chkItems()
    {
        LayoutInflater factory = LayoutInflater.from(APos.this);
        final View v1 = factory.inflate(R.layout.fcount, null);
        final EditText edtCount = (EditText) v1.findViewById(R.id.edcount);
        final EditText edtUprice = (EditText) v1.findViewById(R.id.eduprice);
        final EditText edtDiscount = (EditText) v1.findViewById(R.id.ediscount);
        final Button BD1=(Button) v1.findViewById(R.id.btn_disc1);
        BD1.setText(DISC[0]);
        final Button BD2=(Button) v1.findViewById(R.id.btn_disc2);
        BD2.setText(DISC[1]);
        final Button BD3=(Button) v1.findViewById(R.id.btn_disc3);
        BD3.setText(DISC[2]);
        final Button BD4=(Button) v1.findViewById(R.id.btn_disc4);
        BD4.setText(DISC[3]);
        final Button BD5=(Button) v1.findViewById(R.id.btn_disc5);
        BD5.setText(DISC[4]);
        final Button BD6=(Button) v1.findViewById(R.id.btn_disc6);
        BD6.setText(DISC[5]);
        final Button BD7=(Button) v1.findViewById(R.id.btn_disc7);
        BD7.setText(DISC[6]);
        final Button BD8=(Button) v1.findViewById(R.id.btn_disc8);
        BD8.setText(DISC[7]);
        final Button BD9=(Button) v1.findViewById(R.id.btn_disc9);
        BD9.setText(DISC[8]);
        final  ImageView edtPic= (ImageView) v1.findViewById(R.id.imageV1);
        final TextView dUnit=(TextView) v1.findViewById(R.id.TextView02);

        // ORDDATE holds the pack size, and 1 or less means single pieces.
        nUnit=Utilis.toInt(data.mOrddate);
        if (nUnit<=1)
        {
            nUnit=1;
            isUnit = 0 ;
        }else
        {
            isUnit = 1 ;
        }

        // Shows the item picture scaled to fit 200 by 200.
        Bitmap bm = Utilis.getLimitBitmap(data.mPic,200, 200);
        edtPic.setImageBitmap(bm);

        // Reads the kind's quantity column. Kinds not listed, such as 50, leave counts at its
        // previous value.
        switch (myKind)
        {
            case 10:counts=data.dUnit10;break;
            case 20:counts=data.dUnit20;break;
            case 21:counts=data.dUnit20;break;
            case 30:counts=data.dUnit30;break;
            case 31:counts=data.dUnit30;break;
            case 40:counts=data.dUnit40;break;
            case 41:counts=data.dUnit40;break;

        }

        // Shown in packs only when the count divides evenly: 12 with pack 6 shows 2 and "6段",
        // while 14 stays 14 pieces.
        if (isUnit==1 && nUnit > 1 &&  counts % nUnit == 0)
        {
            counts=counts/nUnit;
            dUnit.setText(nUnit + "段");
        }else
        {
            isUnit = 0 ;
            dUnit.setText("件");
        }
        edtCount.setText(""+counts);
        edtUprice.setText("" + data.dUnitprice);
        edtDiscount.setText(""+data.dDiscount);

        // With the PSWD flag 1, kinds 10, 20 and 21, or backout[8] "2", hide price and discount.
        if (QPosff.PSWD==1 &&
                (backout[8].equalsIgnoreCase("2") || myKind==10 ||myKind==20 || myKind==21))
        {
            edtUprice.setVisibility(Button.INVISIBLE);
            edtDiscount.setVisibility(Button.INVISIBLE);
            BD1.setVisibility(Button.INVISIBLE);
            BD2.setVisibility(Button.INVISIBLE);
            BD3.setVisibility(Button.INVISIBLE);
            BD4.setVisibility(Button.INVISIBLE);
            BD5.setVisibility(Button.INVISIBLE);
            BD6.setVisibility(Button.INVISIBLE);
            BD7.setVisibility(Button.INVISIBLE);
            BD8.setVisibility(Button.INVISIBLE);
            BD9.setVisibility(Button.INVISIBLE);
        }

        // Each quick button copies its label into the discount box.
        BD1.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD1.getText().toString());}
        });
        BD2.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD2.getText().toString());}
        });
        BD3.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD3.getText().toString());}
        });
        BD4.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD4.getText().toString());}
        });
        BD5.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD5.getText().toString());}
        });
        BD6.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD6.getText().toString());}
        });
        BD7.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD7.getText().toString());}
        });
        BD8.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD8.getText().toString());}
        });
        BD9.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD9.getText().toString());}
        });

        // Tapping the unit label switches the display: 12 pieces with pack 6 become 2.0 packs, and
        // packs are multiplied back into pieces.
        dUnit.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) {
            Utilis.runVibrate(APos.this);
            double lCount=Utilis.toDouble(edtCount.getText().toString());

            // Counts that do not divide evenly stay in pieces.
            if (isUnit==0 && nUnit>1 && lCount%nUnit==0 )
            {
                lCount=lCount/nUnit;
                edtCount.setText(""+lCount);
                dUnit.setText(nUnit+"段");
                isUnit=1;
            }else
            if (isUnit==1)
            {
                lCount=lCount*nUnit;
                edtCount.setText(""+lCount);
                isUnit=0;
                dUnit.setText("件");
            }else {
                isUnit=0;
                dUnit.setText("件");
            }

        }
        });

        edtUprice.requestFocus();
        new AlertDialog.Builder(APos.this)
                .setTitle(data.mGoodsNos+"/"+data.mGoodsName+"\n"+getString(R.string.detail_msg_fgalleryedu))
                .setView(v1)
                .setNeutralButton("確認傳回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        double nDisC=Utilis.toDouble(edtDiscount.getText().toString());
                        double nCount=Utilis.toDouble(edtCount.getText().toString());
                        double nPri=Utilis.toDouble(edtUprice.getText().toString());

                        // A count entered in packs is turned back into pieces: 2 packs of 6 give
                        // 12.
                        if (isUnit!=0){
                            nCount=nCount*nUnit;
                        }

                        // Writes only when discount, count or price differ from what the dialog
                        // opened with.
                        if (nDisC != data.dDiscount || counts != nCount || nPri != data.dUnitprice)
                        {
                            SQLiteDatabase db=Utilis.getDB(APos.this);
                            ContentValues value = new ContentValues();
                            // The subtotal below is count × price × discount / 100. For example 12
                            // × 250 × 90 / 100 = 2700.
                            value.put("DISCOUNT", nDisC);
                            value.put("UNITPRICE", nPri);
                            value.put("UNIT"+msKind.substring(0,1)+"0", nCount);
                            if (decimalMode==0)
                                value.put("SUBPRICE",Math.round(nCount * nPri * nDisC /100));
                            else
                                value.put("SUBPRICE",Utilis.dedb(nCount *nPri * nDisC /100,2));

                        // Cost is P1 times the new count.
                        if (decimalMode==0)
                            value.put("ACOST",Math.round(data.dP1 * nCount));
                        else
                            value.put("ACOST",Utilis.dedb(data.dP1 * nCount,3));


                            // UNIT follows the quantity only when it already held one.
                            if (data.dUnit!=0)
                                value.put("UNIT", nCount);
                            //PS
                            String mPS="";
                            // PS is rebuilt from scratch: "退" for a negative count, then any
                            // discount from 1 to 99 added. A "追" mark set at insert time is not
                            // kept.
                            if (nCount<0)  mPS="退";
                            if (nDisC<100 && nDisC>0) mPS=mPS+(int)nDisC;
                            value.put("PS",mPS);


                            // The row is found by form, kind, variant and creation time.
                            String[] args = { msFno,msKind,data.mGoodsNos,data.mTime };
                            db.update("qitems", value, "FORMNO=? and QKIND= ? and GOODSNOS=? and CREATEDATETIME=?", args);
                            db.close();

                            // The head is recounted before the reload, so getData reads the new
                            // totals.
                            String Toot = recountHead(APos.this,msFno,"");
                            String[] arrayFieldH = Toot.toString().split(";");


                            ((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);  //本單應收
                            ((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);  //本單成本
                            ((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);  //本單毛利
                            mAdapter.getData(APos.this,msFno);
                        }
                    }
                })
                .setNegativeButton("放棄編輯", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * List adapter over the form's item rows. It also loads the head through getData, and getData
     * then calls reItems.
     */
    class PItemAdapter extends BaseAdapter {
        /**
         * Filled by reItems and read by getItem. Positions match the descending creation-time
         * order.
         */
        LinkedList<PItemData> mPList = new LinkedList<>();

        private LayoutInflater mInflater;

        public PItemAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0. The listeners use positions instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Reuses a recycled row view and its holder. Only a new row is inflated.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.list_pos, null);
                holder = new ViewHolder();
                holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
                holder.textGoodsNos = (TextView) convertView.findViewById(R.id.text_pgoodsnos);
                holder.textSenter = (TextView) convertView.findViewById(R.id.text_psenter);
                holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
                holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
                holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
                holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
                holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
                holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            //**進銷單隱藏單價
            if (QPosff.PSWD == 1 && ((APos.myKind == 10) || (APos.myKind == 20) || (APos.myKind == 21))) {
                // Prices stay hidden for kinds 10, 20 and 21 when the PSWD flag is 1.
                holder.textMoney.setVisibility(View.INVISIBLE);
                holder.textCompany.setVisibility(View.INVISIBLE);
            }
            // The row shown is the list entry at this position.
            PItemData datas = new PItemData();
            datas = mPList.get(position);

            holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(datas.mPic, 80, 80));
            holder.textGoodsNos.setText(datas.mGoodsNos + "(" + datas.mUnit1 + ")");
            //textMoney x單價:
            if (decimalMode == 0) {
                holder.textMoney.setText("x單價:" + Math.round(datas.dUnitprice));
            } else {
                holder.textMoney.setText("x單價:" + Utilis.dedb(datas.dUnitprice, 2));
            }
            //=小計：
            if (decimalMode == 0) {
                holder.textCompany.setText("=小計:" + Math.round(datas.dsubprice));
            } else {
                holder.textCompany.setText("=小計:" + Utilis.dedb(datas.dsubprice, 2));
            }
            //textNumber x 折扣
            if (nHintDisc == 0) {
                holder.textNumber.setText("x " + datas.dDiscount);
            } else {
                holder.textNumber.setText("");
            }


            // The quantity label follows the form kind.
            switch (myKind) {
                case 10://進
                    holder.textImpo.setText("進: " + Math.round(datas.dUnit10) + "件");
                    break;
                case 20://出
                    holder.textImpo.setText("出: " + Math.round(datas.dUnit20) + "件");
                    break;
                case 21://出
                    holder.textImpo.setText("出: " + Math.round(datas.dUnit20) + "件");
                    break;
                case 30://銷
                    holder.textImpo.setText("銷: " + Math.round(datas.dUnit30) + "件");
                    break;
                case 31://銷
                    holder.textImpo.setText("銷: " + Math.round(datas.dUnit30) + "件");
                    break;
                case 40://員購
                    holder.textImpo.setText("員購:" + Math.round(datas.dUnit40) + "件");
                    break;
                case 41://員購
                    holder.textImpo.setText("員購:" + Math.round(datas.dUnit40) + "件");
                    break;
                default:
                    break;
            }

            holder.textName.setText(datas.mGoodsName);
            holder.textSenter.setText(datas.mFinedate);
            // PS is shown in brackets only while discounts are visible.
            if (nHintDisc == 0) {
                holder.textCountry.setText(tradeStr[datas.nTrade] + "(" + datas.mPS + ")");
            } else {
                holder.textCountry.setText(tradeStr[datas.nTrade]);
            }
            return convertView;
        }


        private class ViewHolder {

            ImageView imageItem;
            TextView textGoodsNos;
            TextView textImpo;
            TextView textSenter;
            TextView textName;
            TextView textMoney;
            TextView textNumber;
            TextView textCountry;
            TextView textCompany;
        }

        /**
         * Reads the qhead row of formNo and kind msKind into datax, then the customer's or
         * supplier's discount and history flag, updates the screen, and finally calls reItems for
         * the item list. reItems runs even when no head row is found.
         */
        public void getData(Context context, String formNo) {
            SQLiteDatabase db = Utilis.getDB(context);
            try {

                StringBuffer sql = new StringBuffer();
                sql.append("select * from qhead");
                sql.append(" where FORMNO=?");
                // Only a head of the current kind is loaded.
                sql.append(" and QKIND ='" + msKind + "'");

                Cursor r = db.rawQuery(sql.toString(), new String[]{String.valueOf(formNo)});

                // Fields are filled only when a head row exists. Otherwise datax keeps its
                // previous values.
                if (r != null) {

                    try {
                        if (r.getCount() > 0) {
                            r.moveToFirst();
                            // Announces the load with the form number.
                            Toast.makeText(context, msFno + "資料載入中...請稍候!", Toast.LENGTH_SHORT).show();
                            //**此筆表頭資料
                            datax.mTR = r.getString(r.getColumnIndex("TR"));
                            datax.nID = r.getInt(r.getColumnIndex("ID"));
                            datax.mHandno = r.getString(r.getColumnIndex("HANDNO"));
                            datax.mFno = r.getString(r.getColumnIndex("FORMNO"));
                            datax.mFormdate = r.getString(r.getColumnIndex("FORMDATE"));
                            datax.mTime = r.getString(r.getColumnIndex("CREATEDATETIME"));
                            datax.mIsconfirm = r.getString(r.getColumnIndex("ISCONFIRM"));
                            datax.mIscheck = r.getString(r.getColumnIndex("ISCHECK"));
                            datax.mEmpid = r.getString(r.getColumnIndex("EMPID"));
                            datax.mEmpname = r.getString(r.getColumnIndex("EMPNAME"));
                            datax.mUser = r.getString(r.getColumnIndex("USER"));
                            msCust = datax.mUser;

                            datax.mUsername = r.getString(r.getColumnIndex("USERNAME"));
                            datax.nTrade = r.getInt(r.getColumnIndex("TRADETYPE"));
                            msTrade = datax.nTrade;
                            datax.mDeptno = r.getString(r.getColumnIndex("DEPTNO"));
                            // A null or empty DEPTNO falls back to rDept.
                            if (datax.mDeptno == null) {
                                datax.mDeptno = rDept;
                            } else if (datax.mDeptno.length() <= 0) {
                                datax.mDeptno = rDept;
                            }
                            datax.mOrddate = r.getString(r.getColumnIndex("ORDDATE"));
                            datax.mFinedate = r.getString(r.getColumnIndex("FINEDATE"));
                            datax.mIslist = r.getString(r.getColumnIndex("ISLIST"));
                            datax.mBankno = r.getString(r.getColumnIndex("BANKNO"));
                            datax.mBankname = r.getString(r.getColumnIndex("BANKNAME"));
                            datax.dOrdcash = r.getDouble(r.getColumnIndex("ORDCASH"));
                            datax.dOrdcard = r.getDouble(r.getColumnIndex("ORDCARD"));
                            datax.dCash = r.getDouble(r.getColumnIndex("CASH"));
                            datax.dCard = r.getDouble(r.getColumnIndex("CARD"));
                            datax.dAtot = r.getDouble(r.getColumnIndex("ATOT"));
                            datax.dAsum = r.getDouble(r.getColumnIndex("ASUM"));
                            datax.dBsum = r.getDouble(r.getColumnIndex("BSUM"));
                            datax.dCosts = r.getDouble(r.getColumnIndex("COSTS"));
                            datax.dTuresum = r.getDouble(r.getColumnIndex("TURESUM"));
                            datax.dDismoney = r.getDouble(r.getColumnIndex("DISMONEY"));
                            datax.dAtm = r.getDouble(r.getColumnIndex("ATM"));
                            datax.dTrcash = r.getDouble(r.getColumnIndex("TRCASH"));
                            datax.mAtmdate = r.getString(r.getColumnIndex("ATMDATE"));
                            datax.mhPs = r.getString(r.getColumnIndex("PS"));
                            datax.mhPs1 = r.getString(r.getColumnIndex("PS1"));
                            datax.mhPs2 = r.getString(r.getColumnIndex("PS2"));
                            // HANDNO is parsed into the two counts. The text between "+" and "-"
                            // goes to the increase, and the text from "-" onwards to the decrease.
                            if (datax.mHandno == null) {
                                datax.dInc = 0;
                                datax.dMic = 0;
                            } else if (datax.mHandno.length() > 0) {
                                if ((datax.mHandno.indexOf("+") >= 0) && (datax.mHandno.indexOf("-") > 0)) {
                                    //*增加
                                    datax.dInc = Utilis.toInt(datax.mHandno.substring(datax.mHandno.indexOf("+") + 1, datax.mHandno.indexOf("-")));
                                    //*減少
                                    datax.dMic = Utilis.toInt(datax.mHandno.substring(datax.mHandno.indexOf("-")));
                                } else if (datax.mHandno.indexOf("+") >= 0) {
                                    //*增加
                                    datax.dInc = Utilis.toInt(datax.mHandno.substring(datax.mHandno.indexOf("+") + 1));
                                    //*減少
                                    datax.dMic = 0;
                                } else {
                                    datax.dInc = 0;
                                    datax.dMic = 0;
                                }
                            } else {
                                datax.dInc = 0;
                                datax.dMic = 0;
                            }
                            ((Button) findViewById(R.id.btn_receive)).setText(datax.dAsum + "");
                            ((Button) findViewById(R.id.btn_inc)).setText(datax.dInc + "");
                            ((Button) findViewById(R.id.btn_mic)).setText(datax.dMic + "");
                            ((Button) findViewById(R.id.edps1)).setText(datax.mhPs1 + "");
                            ((Button) findViewById(R.id.edps)).setText(datax.mhPs + "");

                            sql = sql.delete(0, sql.toString().length());
                            // Kind "10" reads the supplier's discount and EMPID. Other kinds read
                            // the customer row of this kind.
                            if (msKind.equalsIgnoreCase("10")) {//**折扣從廠商抓
                                sql.append("select DISCOUNT,EMPID from qfact where  FACTNO=?");
                            } else {
                                sql.append("select DISCOUNT,S2 from qcust where  CUSTNO=? and TR= '" + msKind.substring(0, 1) + "0'");
                            }
                            // When no record is found, the discount and fQhis keep their previous
                            // values.
                            Cursor rr = db.rawQuery(sql.toString(), new String[]{String.valueOf(msCust)});
                            if (rr.getCount() > 0) {
                                rr.moveToFirst();
                                datax.dDiscount = rr.getDouble(0);
                                fQhis = rr.getString(1);
                                hisDiscount = datax.dDiscount;
                                ((Button) findViewById(R.id.btn_100)).setText("" + datax.dDiscount);
                                if (datax.dDiscount < 90 || nHintDisc == 1) {
                                    ((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
                                } else {
                                    ((Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
                                }

                            }
                            rr.close();

                            // Only "1" turns history pricing off.
                            if (!fQhis.equalsIgnoreCase("1")) {
                                nQhis = 1;
                                ((Button) findViewById(R.id.btn_dis03)).setText("歷史");
                            } else {
                                nQhis = 0;
                                ((Button) findViewById(R.id.btn_dis03)).setText("標準");
                            }

                            iniMode();
                            iniScreenData();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        r.close();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();

            // Always reloads the item list, even when the head was missing or the load threw.
            reItems(APos.this, formNo);
        }

    }

    /**
     * Dispatches clicks on the header and footer buttons by view id. Each click vibrates first.
     */
    class MainClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = (Integer) v.getId();
            Utilis.runVibrate(APos.this);
            // R.id values are compile-time constants in an application module, which is why they
            // can be switch labels.
            switch (id) {
                // Opens the customer's whole history across all goods. It waits for no result.
                case R.id.btn_dis02:
                    // 代入送貨查詢的參數
                    Intent intent = new Intent();
                    intent.putExtra("QHis_kind", myKind);
                    intent.putExtra("QHis_mode", 0);
                    intent.putExtra("QHis_User", msCust);
                    intent.putExtra("QHis_Goods", "");
                    intent.setClass(APos.this, QHis.class);
                    startActivity(intent);
                    break;
                // Toggles history pricing for the next entries.
                case R.id.btn_dis03:
                    if (nQhis == 0) {
                        nQhis = 1;
                        ((Button) findViewById(R.id.btn_dis03)).setText("歷史");
                    } else {
                        nQhis = 0;
                        ((Button) findViewById(R.id.btn_dis03)).setText("標準");
                    }
                    break;
                // Opens the calculator for btn_100 and reads its label right after
                // DialogUtilis.showComputer returns.
                case R.id.btn_100:
                    if (mMode != PItemMode.SEARCH) {
                        // datax.dDiscount takes the label value. upDBIN reads the label directly.
                        DialogUtilis.showComputer(APos.this, id);
                        datax.dDiscount = Utilis.toDouble(((Button) findViewById(R.id.btn_100)).getText().toString());
                    }
                    if (nHintDisc == 1) {
                        ((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
                    }
                    break;
                // Employee picker, filtered by DEPT setting index 6.
                case R.id.btn_emp:
                    Intent intent01 = new Intent();
                    intent01.putExtra("qcustf_qkind", 40);
                    intent01.putExtra("qcustf_mode", 0);
                    intent01.putExtra("qcustf_key", "");
                    // Uses DEPT setting index 6 as the department instead of mDept.
                    intent01.putExtra("pos_dept", Utilis.getIni(APos.this, "SYS", "DEPT", 6));
                    intent01.setClass(APos.this, QCustff.class);
                    startActivityForResult(intent01, RESULT_QEMPFF);
                    break;
                // Switches between single-unit and bulk entry and stores the choice per kind.
                case R.id.btn_dis01:
                    if (nSingle == 1) {
                        nSingle = 0;
                        ((Button) findViewById(R.id.btn_dis01)).setText("大宗");
                        Utilis.putIni(APos.this, "INIH", "SW_UNIT", "0", myKind / 10);
                        Utilis.putIni(APos.this, "INIH", "DISBTN1", "大宗", myKind / 10);
                    } else {
                        nSingle = 1;
                        ((Button) findViewById(R.id.btn_dis01)).setText("單量");
                        Utilis.putIni(APos.this, "INIH", "SW_UNIT", "1", myKind / 10);
                        Utilis.putIni(APos.this, "INIH", "DISBTN1", "單量", myKind / 10);
                    }
                    break;
                // Switches between sale and return sign. The label comes from DISBTN5 or DISBTN5M.
                case R.id.btn_chg:
                    if (PlusMinus == 1) {
                        PlusMinus = -1;
                        ((Button) findViewById(R.id.btn_chg)).setText(Utilis.getIni(APos.this, "INIH", "DISBTN5M", myKind / 10));
                    } else {
                        PlusMinus = 1;
                        ((Button) findViewById(R.id.btn_chg)).setText(Utilis.getIni(APos.this, "INIH", "DISBTN5", myKind / 10));
                    }
                    break;
                // Kinds 30 and 31 open held goods for the current customer. The result returns as
                // RESULT_GALLERYO.
                case R.id.btn_nsave:
                    if ((myKind == 30 || myKind == 31) && mMode != PItemMode.SEARCH) {
                        Toast.makeText(APos.this, "驗證是哪一個客戶的留貨單!!" + msCust, Toast.LENGTH_SHORT).show();
                        Intent intentH = new Intent();
                        intentH.putExtra("GalleryUser", msCust);
                        intentH.putExtra("GalleryGoods", "");
                        // sqlLiteral quotes the customer for the SQL text: C01 becomes " and
                        // USER='C01' ".
                        intentH.putExtra("GalleryASK", " and USER=" + sqlLiteral(msCust) + " ");
                        intentH.putExtra("FormNo", msFno);
                        intentH.putExtra("GalleryQKIND", msKind);
                        intentH.putExtra("GalleryMode", 2);
                        intentH.setClass(APos.this, GalleryViewO.class);
                        startActivityForResult(intentH, RESULT_GALLERYO);
                    }
                    break;
                // Starts the cloud downloads for goods details and head data.
                case R.id.ibtn_fno:
                    if (Utilis.haveInternet(APos.this) && selectM != 0)
                        DBCloud.aa0_aa1_auto_qdetail_n(APos.this);
                    if (Utilis.haveInternet(APos.this) && Utilis.toInt(Utilis.getIni(APos.this, "SYS", "SEASON", 4)) > 0) {
                        DBCloud.aa0_aa1_auto_HI(APos.this, myKind);
                        Toast.makeText(APos.this, "下載雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(APos.this, "正在雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
                    break;
                // Unlike the Enter key, this passes the text without upper-casing it.
                case R.id.ibtn_input:
                    if (mMode != PItemMode.SEARCH)
                        chkKeyin(pInput.getText().toString());
                    break;
                // Shows or hides the discount button.
                case R.id.btn_receive:
                    if (findViewById(R.id.btn_100).isShown()) {
                        findViewById(R.id.btn_100).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.btn_100).setVisibility(View.VISIBLE);
                    }
                    break;
                // Customer picker for every kind except 10, and supplier picker for kind 10.
                case R.id.btn_custp:
                    Intent intentX = new Intent();
                    if (myKind != 10) {
                        if (nPart == 1 && myKind == 20) {
                            Toast.makeText(APos.this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 代入客戶參數
                        intentX.putExtra("qcustf_qkind", myKind);
                        intentX.putExtra("qcustf_mode", 0);
                        intentX.putExtra("qcustf_key", "");
                        intentX.putExtra("pos_dept", mDept);
                        intentX.setClass(APos.this, QCustff.class);
                        startActivityForResult(intentX, RESULT_QCUSTFF);
                    } else {
                        intentX.setClass(APos.this, Qfactff.class);
                        intentX.putExtra("mode", 1);
                        intentX.putExtra("countryid", 0);
                        startActivityForResult(intentX, RESULT_QFACT);
                    }
                    break;
                // Starts a new form. The current one stays in qhead as an open form.
                case R.id.btn_his:
                    mMode = PItemMode.ADD;
                    iniHead();
                    iniItems();
                    mAdapter.getData(APos.this, msFno);
                    Toast.makeText(APos.this, "已完成暫存!!並新增中.........", Toast.LENGTH_SHORT).show();
                    break;
                // Reloads first, so the confirmation state tested next is the stored one.
                case R.id.btn_save:
                    // Unconfirmed forms go to the save screen, while "O" and "R" forms are
                    // recounted, synced and closed.
                    mAdapter.getData(APos.this, msFno);
                    if (!datax.mIsconfirm.equalsIgnoreCase("O") && !datax.mIsconfirm.equalsIgnoreCase("R")) {
                        intentX = new Intent();
                        intentX.putExtra("pos_npart", nPart);
                        intentX.putExtra("pos_mode", mMode);
                        intentX.putExtra("pos_formno", msFno);
                        intentX.putExtra("pos_qkind", myKind);
                        intentX.putExtra("pos_where", 1);
                        intentX.putExtra("pos_group", mGroup);
                        intentX.setClass(APos.this, QPosSave.class);
                        startActivityForResult(intentX, RESULT_QPOSAVE);
                    } else {
                        // The return value is not needed here, because the screen closes.
                        recountHead(APos.this, msFno, "");
                        if (Utilis.haveInternet(APos.this) && of_line == 1) {
                            DBCloud.aa1_aa0_update_HI(APos.this);
                        }
                        Intent intentS = new Intent();
                        intentS.putExtra("POS_modify", 1);
                        setResult(RESULT_OK, intentS);
                        finish();
                    }
                    break;
                // The picker starts at the form date read at fixed positions. Picking a date
                // writes it to the head and items with updateDBHI mode 3.
                case R.id.btn_date:
                    if (mMode != PItemMode.SEARCH) {
                        // 以單據日期作為預設日期
                        mYear = Utilis.toInt(datax.mFormdate.substring(0, 4));
                        // Calendar months count from 0, hence the minus 1 below.
                        mMonth = Utilis.toInt(datax.mFormdate.substring(5, 7));
                        mDay = Utilis.toInt(datax.mFormdate.substring(8, 10));
                        // Starts from the current time, then sets the date parts.
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.set(Calendar.YEAR, mYear);
                        mCalendar.set(Calendar.MONTH, mMonth - 1);
                        mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                        Utilis.showDateDialog(APos.this, "請輸入正確交易日期", mCalendar, new IDateDialog() {
                            @Override
                            public void onDateDialogFinish(String date, int year, int month, int day) {
                                ((Button)findViewById(R.id.btn_date)).setText(date);
                                datax.mFormdate = date;
                                // Kinds 30 and 31 with mFD 1 also remember the date for later new
                                // forms.
                                if (mFD == 1) {// 回寫再利用日期變數
                                    if (myKind == 30 || myKind == 31) {
                                        msFD = date;
                                        Utilis.putIni(APos.this, "SYS", "DEV", msFD, 8);
                                    }
                                }
                                Toast.makeText(APos.this, "單據日期已改為:" + datax.mFormdate, Toast.LENGTH_SHORT).show();
                                // Writes FORMDATE, and FINEDATE when needed, to the head and the
                                // items.
                                updateDBHI(APos.this, msCust, msFno, msKind, 3);
                                ((Button)findViewById(R.id.btn_date)).setText(datax.mFormdate);
                            }
                        });
                    }
                    break;
                // Asks first. Item 0 of the dialog runs mListener2.
                case R.id.btn_dels:
                    if (mMode != PItemMode.SEARCH) {
                        String[] dlgMenu = {"刪除", "保留"};
                        new AlertDialog.Builder(APos.this).setTitle("是否刪除本單 ?")
                                .setItems(dlgMenu, mListener2)
                                .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else
                        Toast.makeText(APos.this, "只能放棄查詢的單據!!無法刪單!!", Toast.LENGTH_SHORT).show();
                    break;
                // Closes and tells the caller to refresh.
                case R.id.btn_exit:
                    Intent intentS = new Intent();
                    intentS.putExtra("POS_modify", 1);
                    setResult(RESULT_OK, intentS);
                    finish();
                    break;
            }
        }
    }

    // 依輸入的商品編號查詢並開啟商品圖庫
    class MainLongClick implements View.OnLongClickListener {
        /**
         * Long press on the input button opens GalleryViewS on every qdetail goods number
         * containing the typed text, up to 300.
         */
        @Override
        public boolean onLongClick(View v) {
            int id = (Integer) v.getId();
            Utilis.runVibrate(APos.this);
            switch (id) {
                case R.id.ibtn_input:
                    // Empty input opens the gallery with a fixed quoted literal as its key.
                    if (pInput.getText().toString().length() > 0) {
                        SQLiteDatabase db = Utilis.getDB(APos.this);
                        StringBuffer mySqlBuf = new StringBuffer();
                        // "distinct *" can return the same goods number more than once, once per
                        // batch row.
                        mySqlBuf.append("select distinct * from qdetail");
                        mySqlBuf.append(" where GOODSNO like ?");
                        mySqlBuf.append(" order by BATCH DESC LIMIT 300");
                        Cursor cursor = db.rawQuery(mySqlBuf.toString(),
                                new String[]{"%" + pInput.getText().toString().trim() + "%"});
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Each number is quoted by sqlLiteral, so A1 and A2 build "'A1','A2'",
                            // and ";0;1" is added to it.
                            String serch = sqlLiteral(cursor.getString(cursor.getColumnIndex("GOODSNO")));
                            cursor.moveToNext();
                            for (int i = 1; i < cursor.getCount(); i++) {
                                serch = serch + "," + sqlLiteral(cursor.getString(cursor.getColumnIndex("GOODSNO")));
                                cursor.moveToNext();
                            }
                            Bundle myBundle = new Bundle();
                            Intent intentx = new Intent();
                            // The text after the quoted list is ";0;1".
                            myBundle.putString("GalleryChild", serch + ";0;1");
                            intentx.setClass(APos.this, GalleryViewS.class);
                            intentx.putExtras(myBundle);
                            startActivity(intentx);
                        }
                        db.close();
                        cursor.close();
                    } else {
                        Bundle myBundle = new Bundle();
                        Intent intentx = new Intent();
                        // The same ";0;1" format as the search case, with a fixed key.
                        myBundle.putString("GalleryChild", "'pppppppppppppppppp';0;1");
                        intentx.setClass(APos.this, GalleryViewS.class);
                        intentx.putExtras(myBundle);
                        startActivity(intentx);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * DatabaseUtils.sqlEscapeString adds single quotes around the value and doubles any inside it:
     * A'1 becomes 'A''1'. String.valueOf turns null into the text "null".
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Form kind codes. The tens digit picks the quantity column UNITx0, and TR30 is myKind's
     * default.
     */
    public interface PItemKind {
        int TR10 = 10;
        int TR20 = 20;
        int TR21 = 21;
        int TR30 = 30;
        int TR31 = 31;
        int TR40 = 40;
        int TR41 = 41;
        int TR50 = 50;
    }

    /**
     * Codes 0, 1 and 2.
     */
    public interface PItemWhere {
        int Qposf = 0;
        int Qcust = 1;
        int DataManage = 2;
    }

    /**
     * Values of mMode. SEARCH (2) is the view-only mode that most handlers test, sometimes as the
     * literal 2.
     */
    public interface PItemMode {
        int ADD = 0;
        int EDIT = 1;
        int SEARCH = 2;
    }
}
