package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDateDialog;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.GalleryViewO;
import com.example.pupumeow.test.lib.GalleryViewS;
import com.example.pupumeow.test.lib.QHis;
import com.example.pupumeow.test.lib.QPosSave;
import com.example.pupumeow.test.lib.Utilis;
import java.util.Calendar;

public class APos extends Activity {
    /**
     * Static, so every APos instance shares the same kind. msKind is its string form for extras
     * that expect text.
     */
    private static int myKind = PItemKind.TR30; // 單據種類
    private static String msKind = "" + myKind;
    EditText pInput;
    private PItemAdapter mAdapter = null;
    private int mMode; // 作業模式(新增、修改、查詢)
    private int nPart;
    private String msCust;
    private String msFno;
    private String msFD;
    private int mFD;
    int selectM;
    String mDept;
    int mGroup;
    private int PlusMinus, nSingle, nHintDisc, nQhis;
    private int mYear, mMonth, mDay;
    int of_line;
    private PItemData datax;
    // 刪除本單的選單
    private DialogInterface.OnClickListener mListener2;

    class MainClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = (Integer) v.getId();
            Utilis.runVibrate(APos.this);
            switch (id) {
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
                case R.id.btn_dis03:
                    // nQhis toggles between 0 and 1, and the button label follows it.
                    if (nQhis == 0) {
                        nQhis = 1;
                        ((Button) findViewById(R.id.btn_dis03)).setText("歷史");
                    } else {
                        nQhis = 0;
                        ((Button) findViewById(R.id.btn_dis03)).setText("標準");
                    }
                    break;
                case R.id.btn_100:
                    if (mMode != PItemMode.SEARCH) {
                        DialogUtilis.showComputer(APos.this, id);
                        datax.dDiscount = Utilis.toDouble(((Button) findViewById(R.id.btn_100)).getText().toString());
                    }
                    if (nHintDisc == 1) {
                        ((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.btn_emp:
                    Intent intent01 = new Intent();
                    intent01.putExtra("qcustf_qkind", 40);
                    intent01.putExtra("qcustf_mode", 0);
                    intent01.putExtra("qcustf_key", "");
                    intent01.putExtra("pos_dept", Utilis.getIni(APos.this, "SYS", "DEPT", 6));
                    intent01.setClass(APos.this, QCustff.class);
                    // Each started activity uses a distinct request code (8888, 9999, 1020, 5566,
                    // 5555) so its result can be told apart.
                    startActivityForResult(intent01, 8888);
                    break;
                case R.id.btn_dis01:
                    // nSingle toggles between 0 and 1. The new state and label are persisted, so
                    // they survive a restart.
                    if (nSingle == 1) {
                        nSingle = 0;
                        ((Button) findViewById(R.id.btn_dis01)).setText("大宗");
                        // Settings are stored per section myKind / 10, so TR30 and TR31 (30 / 10 =
                        // 31 / 10 = 3) share the same SW_UNIT and DISBTN1 values.
                        Utilis.putIni(APos.this, "INIH", "SW_UNIT", "0", myKind / 10);
                        Utilis.putIni(APos.this, "INIH", "DISBTN1", "大宗", myKind / 10);
                    } else {
                        nSingle = 1;
                        ((Button) findViewById(R.id.btn_dis01)).setText("單量");
                        Utilis.putIni(APos.this, "INIH", "SW_UNIT", "1", myKind / 10);
                        Utilis.putIni(APos.this, "INIH", "DISBTN1", "單量", myKind / 10);
                    }
                    break;
                case R.id.btn_chg:
                    // PlusMinus flips between 1 and -1. The label comes from DISBTN5M for -1 and
                    // DISBTN5 for 1.
                    if (PlusMinus == 1) {
                        PlusMinus = -1;
                        ((Button) findViewById(R.id.btn_chg)).setText(Utilis.getIni(APos.this, "INIH", "DISBTN5M", myKind / 10));
                    } else {
                        PlusMinus = 1;
                        ((Button) findViewById(R.id.btn_chg)).setText(Utilis.getIni(APos.this, "INIH", "DISBTN5", myKind / 10));
                    }
                    break;
                case R.id.btn_nsave:
                    // Only kinds 30 and 31 outside search mode open the holding-form gallery for
                    // the current customer.
                    if ((myKind == 30 || myKind == 31) && mMode != PItemMode.SEARCH) {
                        Toast.makeText(APos.this, "驗證是哪一個客戶的留貨單!!" + msCust, Toast.LENGTH_SHORT).show();
                        Intent intentH = new Intent();
                        intentH.putExtra("GalleryUser", msCust);
                        intentH.putExtra("GalleryGoods", "");
                        // The customer id is quoted with sqlLiteral because this text is passed on
                        // as part of a where clause.
                        intentH.putExtra("GalleryASK", " and USER=" + sqlLiteral(msCust) + " ");
                        intentH.putExtra("FormNo", msFno);
                        intentH.putExtra("GalleryQKIND", msKind);
                        intentH.putExtra("GalleryMode", 2);
                        intentH.setClass(APos.this, GalleryViewO.class);
                        startActivityForResult(intentH, 5566);
                    }
                    break;
                case R.id.ibtn_fno:
                    // The detail download runs only with a connection and a nonzero selectM.
                    if (Utilis.haveInternet(APos.this) && selectM != 0)
                        DBCloud.aa0_aa1_auto_qdetail_n(APos.this);
                    // The header sync runs only with a connection and a positive SEASON setting.
                    // Otherwise only a notice is shown.
                    if (Utilis.haveInternet(APos.this) && Utilis.toInt(Utilis.getIni(APos.this, "SYS", "SEASON", 4)) > 0) {
                        DBCloud.aa0_aa1_auto_HI(APos.this, myKind);
                        Toast.makeText(APos.this, "下載雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(APos.this, "正在雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.ibtn_input:
                    if (mMode != PItemMode.SEARCH)
                        chkKeyin(pInput.getText().toString());
                    break;
                case R.id.btn_receive:
                    // Shows or hides the discount button.
                    if (findViewById(R.id.btn_100).isShown()) {
                        findViewById(R.id.btn_100).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.btn_100).setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btn_custp:
                    Intent intentX = new Intent();
                    // Kind 10 picks from Qfactff. Every other kind picks from QCustff filtered by
                    // mDept.
                    if (myKind != 10) {
                        if (nPart == 1 && myKind == 20) {
                            Toast.makeText(APos.this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
                            // Returns instead of breaking, so no customer picker opens for kind 20
                            // when nPart is 1.
                            return;
                        }
                        // 代入客戶參數
                        intentX.putExtra("qcustf_qkind", myKind);
                        intentX.putExtra("qcustf_mode", 0);
                        intentX.putExtra("qcustf_key", "");
                        intentX.putExtra("pos_dept", mDept);
                        intentX.setClass(APos.this, QCustff.class);
                        startActivityForResult(intentX, 9999);
                    } else {
                        intentX.setClass(APos.this, Qfactff.class);
                        intentX.putExtra("mode", 1);
                        intentX.putExtra("countryid", 0);
                        startActivityForResult(intentX, 1020);
                    }
                    break;
                case R.id.btn_his:
                    // Switches to ADD mode and resets head and items before the adapter reloads
                    // msFno.
                    mMode = PItemMode.ADD;
                    iniHead();
                    iniItems();
                    mAdapter.getData(APos.this, msFno);
                    Toast.makeText(APos.this, "已完成暫存!!並新增中.........", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_save:
                    mAdapter.getData(APos.this, msFno);
                    // A form with confirm status O or R skips the save screen. Its head is
                    // recounted, it is pushed to the cloud when online and of_line is 1, and the
                    // screen closes.
                    if (!datax.mIsconfirm.equalsIgnoreCase("O") && !datax.mIsconfirm.equalsIgnoreCase("R")) {
                        intentX = new Intent();
                        intentX.putExtra("pos_npart", nPart);
                        intentX.putExtra("pos_mode", mMode);
                        intentX.putExtra("pos_formno", msFno);
                        intentX.putExtra("pos_qkind", myKind);
                        intentX.putExtra("pos_where", 1);
                        intentX.putExtra("pos_group", mGroup);
                        intentX.setClass(APos.this, QPosSave.class);
                        startActivityForResult(intentX, 5555);
                    } else {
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
                case R.id.btn_date:
                    if (mMode != PItemMode.SEARCH) {
                        // 以單據日期作為預設日期
                        mYear = Utilis.toInt(datax.mFormdate.substring(0, 4));
                        mMonth = Utilis.toInt(datax.mFormdate.substring(5, 7));
                        mDay = Utilis.toInt(datax.mFormdate.substring(8, 10));
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.set(Calendar.YEAR, mYear);
                        // Calendar months are zero-based, so month 12 is stored as 11.
                        mCalendar.set(Calendar.MONTH, mMonth - 1);
                        mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                        Utilis.showDateDialog(APos.this, "請輸入正確交易日期", mCalendar, new IDateDialog() {
                            @Override
                            public void onDateDialogFinish(String date, int year, int month, int day) {
                                ((Button)findViewById(R.id.btn_date)).setText(date);
                                datax.mFormdate = date;
                                // The chosen date is written back to SYS/DEV for reuse only when
                                // mFD is 1 and the kind is 30 or 31.
                                if (mFD == 1) {// 回寫再利用日期變數
                                    if (myKind == 30 || myKind == 31) {
                                        msFD = date;
                                        Utilis.putIni(APos.this, "SYS", "DEV", msFD, 8);
                                    }
                                }
                                Toast.makeText(APos.this, "單據日期已改為:" + datax.mFormdate, Toast.LENGTH_SHORT).show();
                                updateDBHI(APos.this, msCust, msFno, msKind, 3);
                                ((Button)findViewById(R.id.btn_date)).setText(datax.mFormdate);
                            }
                        });
                    }
                    break;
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
                case R.id.btn_exit:
                    // POS_modify is set to 1 on exit so the caller gets RESULT_OK with the
                    // modified flag.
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
        @Override
        public boolean onLongClick(View v) {
            int id = (Integer) v.getId();
            Utilis.runVibrate(APos.this);
            switch (id) {
                case R.id.ibtn_input:
                    if (pInput.getText().toString().length() > 0) {
                        SQLiteDatabase db = Utilis.getDB(APos.this);
                        StringBuffer mySqlBuf = new StringBuffer();
                        mySqlBuf.append("select distinct * from qdetail");
                        // Both sides get a % wildcard, so any goods number containing the trimmed
                        // input matches. The input is bound as a parameter, not concatenated.
                        mySqlBuf.append(" where GOODSNO like ?");
                        // The newest batches come first and at most 300 rows are read.
                        mySqlBuf.append(" order by BATCH DESC LIMIT 300");
                        Cursor cursor = db.rawQuery(mySqlBuf.toString(),
                                new String[]{"%" + pInput.getText().toString().trim() + "%"});
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Builds a comma-separated list of quoted goods numbers. The first is
                            // added before the loop, so the loop starts at 1. Because distinct
                            // applies to whole rows, one goods number can appear more than once.
                            String serch = sqlLiteral(cursor.getString(cursor.getColumnIndex("GOODSNO")));
                            cursor.moveToNext();
                            for (int i = 1; i < cursor.getCount(); i++) {
                                serch = serch + "," + sqlLiteral(cursor.getString(cursor.getColumnIndex("GOODSNO")));
                                cursor.moveToNext();
                            }
                            Bundle myBundle = new Bundle();
                            Intent intentx = new Intent();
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
                        // When the input is empty, the gallery is opened with a fixed single
                        // quoted key instead of a list.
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
     * Wraps the value in single quotes and doubles any inner quote, e.g. O'Neil becomes 'O''Neil'.
     * String.valueOf turns null into the literal 'null'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    class LongClick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     * These codes match the literal numbers compared with myKind above, such as 10, 20, 30 and 31.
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

    public interface PItemWhere {
        int Qposf = 0;
        int Qcust = 1;
        int DataManage = 2;
    }

    /**
     * SEARCH mode blocks date changes, discount entry, item keying and deletion.
     */
    public interface PItemMode {
        int ADD = 0;
        int EDIT = 1;
        int SEARCH = 2;
    }

}
