package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.Utilis;

/**
 * Point-of-sale form screen. It keeps one form, msFno, in the local qhead/qitems tables and
 * reloads the list whenever a child screen reports a change.
 */
public class APos extends Activity {

    /**
     * Request codes for the child screens. onActivityResult tells the replies apart only by these
     * codes.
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

    private static int myKind = 30;
    /**
     * The text form of myKind ("30"). It is matched against QKIND, so both must change together.
     */
    private static String msKind = "" + myKind;
    private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");

    /**
     * Static, so this is read once when the class loads. It keeps characters 2 to 13 of the system
     * time.
     */
    private static String CTIME = DateUtil.getSystemTime().substring(2, 14);
    protected static final int REFRESH_DATA = 0x0001;
    private final String[] importStr = Utilis.getIni(this, "SYS", "IMPORT", 9).split(",");
    public final String[] pKind = Utilis.getIni(this, "SYS", "PKIND", 9).split(",");

    String[] menu_ok = {"追蹤", "返回"};
    String[] menu_30 = {"本款編輯", "總編輯", "單筆刪除", "本款刪除", "本單轉預購", "本單轉留貨",
            "補印單據", "追蹤", "單筆轉預購", "單筆轉留貨", "返回"};
    String[] menu_X = {"本款編輯", "總編輯", "單筆刪除", "本款刪除", "本單轉預購", "本單轉留貨",
            "補印單據", "追蹤", "單筆轉預購", "單筆轉留貨", "返回"};

    private ListView mListView = null;
    private PItemAdapter mAdapter = null;

    String[] NNlist;
    EditText pInput;
    private String mBankn = "";
    private String isServer = Utilis.getIni(this, "SYS", "DEPT_SEND", 8);
    private int mMode = 0;
    private int mWhere = 0;
    private String edInput = null;
    private String Firstgood = "";
    private int nPart = 0;
    int f123 = 0;
    double counts = 0;
    int nUnit = 0;
    int isUnit = 0;
    int chkChang = 0;

    private double hisDiscount = 100.0d;
    private double hisUnitprice = 0.0d;
    private double hisP0 = 0.0d;
    boolean bQHIS = false;

    private String msCust = null;
    private String cust_no = null;
    private String msFno = null;
    private String msFD = Utilis.getIni(this, "SYS", "DEV", 8);
    private int mFD = 0;
    private int msTrade = 5;
    String aInput = "";
    String edPs = "";
    int selectM = Utilis.toInt(Utilis.getIni(this, "SYS", "DATA_SEND", 7));
    int selectP = 0;

    String mDept = null;
    /**
     * Both start at the first DEPT entry.
     */
    String aDept = deptStr[0];
    String rDept = deptStr[0];
    int mGroup = 0;
    private int mRestoreChoice = 0;
    private int PlusMinus = 1;

    private PItemData data = new PItemData();
    private PItemData dataO = new PItemData();
    private PItemData datax = new PItemData();

    private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split(",");
    private final String[] Ps1Str = Utilis.getIni(this, "QRP", "6X3QR", 9).split(",");
    private final String[] backout = Utilis.getIni(this, "SYS", "BACKOUT", 9).split(",");
    private final String[] DISC = Utilis.getIni(this, "QRP", "5X2QR", 9).split(",");
    /**
     * myKind / 10 = 3 is the ini section used here and by the EMPID/EMPNAME writes.
     */
    private int nSingle = Utilis.toInt(Utilis.getIni(this, "INIH", "SW_UNIT", myKind / 10));
    private int nHintDisc = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 5));
    private int nQhis = 0;
    /**
     * BACKOUT must hold at least nine comma-separated entries, or building the activity fails.
     */
    private int sQhis = Utilis.toInt(backout[8]);

    private String fQhis = "1";

    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;

    /**
     * The YEAR value is appended as is, so it must bring its own leading separator.
     */
    final String myImportPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));

    class LongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Returning false leaves the long press unconsumed, so the normal item click can still
            // fire.
            return false;
        }

    }

    private LongClick mLongClickListener = new LongClick();

    /**
     * Created while the activity is constructed, so it runs on that thread's looper.
     */
    Handler mHandlerGVOB = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            switch (msg.what) {

                case REFRESH_DATA:
                    if (msg.obj instanceof String)
                        Hresult = (String) msg.obj;

                    // The marker must come after at least one character. A reply that starts with
                    // it is ignored. The token after the first ';' is stored as AUPDATE.
                    if (Hresult != null && Hresult.indexOf("aa1_aa0_gvo;") > 0) {
                        String[] EchoStr = Hresult.split(";");
                        Utilis.putIni(APos.this, "SYS", "AUPDATE", EchoStr[1], 4);
                        SQLiteDatabase db = Utilis.getDB(APos.this);
                        Cursor cs = db.rawQuery("select FORMNO from qitems where FORMNO=?",
                                new String[]{String.valueOf(msFno)});
                        // If the form still has items it is reloaded. Otherwise the screen closes
                        // and reports POS_modify=1 to its caller.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // History can change prices, so the list is reloaded whatever the result code.
            case RESULT_QHIS:
                mAdapter.getData(this, msFno);
                break;
            case RESULT_QEMPFF:
                if (resultCode == RESULT_OK) {
                    cust_no = data.getStringExtra("qcust_key");
                    // Only a different clerk is written, and never in mode 2.
                    if (!datax.mEmpid.equalsIgnoreCase(cust_no) && mMode != 2) {
                        Toast.makeText(APos.this, cust_no + "已成功更新櫃員", Toast.LENGTH_SHORT).show();
                        updateDBHI(APos.this, cust_no, msFno, "40", 1);
                    }
                }
                break;
            case RESULT_GALLERY:

                // Outside mode 2 the header totals are recounted. The first three ';' fields of
                // recountHead go onto the three buttons in order.
                if (mMode != 2) {
                    mAdapter.getData(this, msFno);
                    String Toot = recountHead(this, msFno, "");
                    String[] arrayFieldH = Toot.toString().split(";");
                    ((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
                    ((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
                    ((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
                } else {
                    mAdapter.getData(this, msFno);
                }

                break;
            case RESULT_GALLERYO:
                if (resultCode == RESULT_OK) {
                    // The form number is taken over only when the gallery worked in mode 2 and
                    // reports a change.
                    if (data.getIntExtra("GalleryMode", 0) == 2 &&
                            data.getIntExtra("GVPO_modify", 0) == 1) {
                        msFno = data.getStringExtra("FormNo");
                        mAdapter.getData(this, msFno);
                    }
                }
                break;
            case RESULT_QPOSAVE:
                if (resultCode == RESULT_OK) {
                    if (data.getIntExtra("QPosSave_modify", 0) == 1) {

                        // Only a new form, mode 0, saves its clerk as the default for the next
                        // form.
                        if (mMode == 0) {
                            Utilis.putIni(this, "INIH", "EMPID", datax.mEmpid, myKind / 10);
                            Utilis.putIni(this, "INIH", "EMPNAME", datax.mEmpname, myKind / 10);

                        }
                        // After a save the screen starts a new form.
                        mMode = 0;
                        iniHead();
                        iniItems();
                        mAdapter.getData(this, msFno);

                        // Upload happens only with a connection and of_line exactly 1.
                        if (Utilis.haveInternet(this) && of_line == 1) {
                            DBCloud.aa1_aa0_update_HI(this);
                        }
                    }
                }
                break;
            case RESULT_QFACT:
                if (resultCode == RESULT_OK) {
                    cust_no = data.getStringExtra("qfact_key");
                    if (!msCust.equalsIgnoreCase(cust_no) && mMode != 2)
                        updateDBHI(this, cust_no, msFno, msKind, 4);
                }
                break;
            case RESULT_QCUSTFF:
                if (resultCode == RESULT_OK) {
                    cust_no = data.getStringExtra("qcust_key");

                    if (!msCust.equalsIgnoreCase(cust_no)) {
                        // The form already has an amount, so changing the trade partner needs a
                        // confirmation. Picking the first list item, handled by mListener1,
                        // applies it.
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
                            // On a new form the saved drafts for this customer are offered before
                            // a new form is opened.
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
                                                String path = NNlist[mRestoreChoice];
                                                // The form number is the text after the last comma
                                                // of the entry. "x,y,F01" gives "F01". An entry
                                                // without a comma is used whole.
                                                msFno = path.substring(path.lastIndexOf(",") + 1);
                                                mAdapter.getData(APos.this, msFno);
                                            }
                                        }).setNegativeButton("續開新單", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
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

    private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the first menu item, the change, acts. The other item just closes the dialog.
            if (which == 0) {
                Toast.makeText(APos.this, cust_no + "已進入updateDBHI程序!!", Toast.LENGTH_SHORT).show();
                updateDBHI(APos.this, cust_no, msFno, msKind, 0);
            }
        }
    };

    private DialogInterface.OnClickListener mListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Item 0 confirms deleting the whole form. Its items are always removed first.
            if (which == 0) {
                SQLiteDatabase db = Utilis.getDB(APos.this);
                db.execSQL("delete from qitems where FORMNO=?", new Object[]{String.valueOf(msFno)});

                Cursor csH = db.rawQuery("select TR from qhead where FORMNO=?", new String[]{String.valueOf(msFno)});
                if (csH.getCount() > 0) {
                    csH.moveToFirst();
                    // With of_line set and TR empty or Y0–Y2, the header is kept and marked Y2 so
                    // the deletion can be synced. QKIND becomes the first digit of msKind plus
                    // "2", so "30" becomes "32".
                    if (of_line != 0 && ((csH.getString(0) == null) ||
                            (csH.getString(0).equalsIgnoreCase("Y0")) || (csH.getString(0).equalsIgnoreCase("Y1")) || (csH.getString(0).equalsIgnoreCase("Y2")))) {
                        db.execSQL("update qhead set TR='Y2',ID='1008',QKIND='" + msKind.substring(0, 1) + "2', CREATEDATETIME='" + DateUtil.getSystemTime().substring(2, 14) + "',ISCONFIRM='N',ISCHECK='N',BANKNAME=? where FORMNO=? and QKIND ='" + msKind + "'",
                                new Object[]{String.valueOf(mBankn), String.valueOf(msFno)});
                        if (Utilis.haveInternet(APos.this) && of_line == 1) {
                            DBCloud.aa1_aa0_update_HI(APos.this);
                        }
                        Toast.makeText(APos.this, "刪除資料且製作Y2成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Otherwise the header of this kind is removed outright.
                        db.execSQL("delete from qhead where FORMNO=? and QKIND ='" + msKind + "'",
                                new Object[]{String.valueOf(msFno)});
                        Toast.makeText(APos.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
                    }
                }
                csH.close();
                db.close();

                // After a deletion the screen starts a new form.
                mMode = 0;
                iniHead();
                iniItems();
                mAdapter.getData(APos.this, msFno);
                Toast.makeText(APos.this, "新增中.........", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
