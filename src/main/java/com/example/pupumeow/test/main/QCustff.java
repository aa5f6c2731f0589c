/*
 * Lists the rows of the local qcust table that belong to one kind (the TR column), lets the user
 * search them, and runs actions for one row or bulk exports. onCreate reads the kind, mode and
 * department from the launching intent and loads up to 3000 rows into main_list through
 * updateListView. It then wires the buttons and list clicks, which share main_list, edno and
 * intItemSelected. Edits go through QCust via callQcust and return in onActivityResult.
 * Transaction sums and reports either run as local SQL over qhead or are posted to a PHP endpoint
 * on a worker thread, whose reply reaches one of the two Handler fields. Exports collect in Bufstr
 * and are written to a CSV and shared by outPut_bufStr, while labels go to a printer socket or to
 * PosUtilis.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.MyAdapter1;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.CustActivity;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.GalleryViewC;
import com.example.pupumeow.test.lib.GalleryViewO;
import com.example.pupumeow.test.lib.PosUtilis;
import com.example.pupumeow.test.lib.QHis;
import com.example.pupumeow.test.lib.QRep_02;
import com.example.pupumeow.test.lib.Qsms_one;
import com.example.pupumeow.test.lib.Utilis;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Most configuration fields below are filled while the object is constructed, by splitting
 * comma-separated values from Utilis.getIni. Later code indexes these arrays by position, so each
 * ini entry must hold enough parts for the highest index used: deptStr up to 5, backout up to 8
 * and dept_sendStr up to 5.
 */
public class QCustff extends Activity {
    /**
     * Message code used by both worker threads when they post a server reply to mHandlerSUM1 or
     * mHandlerSUMreport. Each handler ignores messages that carry any other code.
     */
    protected static final int REFRESH_DATA = 0x00000001;
    //option menu
    private static final int MENU_ADD = 1;
    /**
     * Option menu item ids run from 1 for MENU_ADD to 6 for MENU_MAP, and onOptionsItemSelected
     * switches on these ids.
     */
    private static final int MENU_SMS = MENU_ADD + 1;
    private static final int MENU_MAIL = MENU_ADD + 2;
    private static final int MENU_QCUSTF = MENU_ADD + 3;
    private static final int MENU_LISTALL = MENU_ADD + 4;
    private static final int MENU_MAP = MENU_ADD + 5;
    /**
     * compStr[0] is printed as the heading of the unsettled-balance printout, and the whole array
     * is handed to PosUtilis.startPostPrint.
     */
    private String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split(",");
    /**
     * Indexed by the TRADETYPE column in updateListView. onCreate can overwrite entry 2 with entry
     * 3; final only fixes the array reference, not its elements.
     */
    private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split(",");
    //ini
    public ProgressDialog myDialog = null;
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a QCust
     * editor result from a GalleryViewO result.
     */
    private final int RESULT_QCUST = 5555;
    private final int RESULT_GALLERYO = 5566;
    /**
     * Static, so the value read from deptStr[4] in onCreate is shared by every instance of this
     * screen. A value of 0 enables the export menu and delete, and makes askPSWD skip the password
     * prompt.
     */
    private static int PSWD = 0;
    /**
     * Kind rounded down to the tens, as text: nKind 31 gives "30". It is compared with qcust.TR
     * and passed to other screens, and its first character selects qhead.QKIND rows.
     */
    String mKind = null;
    private EditText edSearch01;
    private ListView mListView;
    private ImageButton mImageBt_search, mImageBt_callback;
    private Button mBtn_photo;
    private Button mBtn_sms;
    private Button mBtn_email;
    private Button mBtn_new;
    private Button mBtn_exit;
    private MyAdapter1 mMyAdapter;
    /**
     * Department used in DEPTNO filters and in CUSTNO exclusions. onCreate replaces it with the
     * intent value and may remap it.
     */
    String mDept = "AA";
    /**
     * Set to 1 before requesting the full summary report from the cloud and to 2 before requesting
     * the unsettled report. mHandlerSUMreport reads it to choose the CSV header.
     */
    int reportMode = 1;
    /**
     * Line terminator appended to every printer command built in this class.
     */
    private String sepa = "\r\n";
    /**
     * pKind supplies the title word, indexed by nKind / 10 - 1. backout flags are read at
     * positions 0, 6 and 8.
     */
    private final String[] pKind = Utilis.getIni(this, "SYS", "CKIND", 9).split(",");
    private final String[] backout = Utilis.getIni(this, "SYS", "BACKOUT", 9).split(",");
    /**
     * deptStr positions 0, 4 and 5 are read: the local department, the password switch and the
     * fallback department. dept_sendStr positions 3, 4 and 5 are read: the cloud flag, the
     * trade-name swap and ORS.
     */
    private final String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
    private final String[] dept_sendStr = Utilis.getIni(this, "SYS", "DEPT_SEND", 9).split(",");
    /**
     * Export menu entries. Their positions are the pos values handled by the export dialog's
     * switch. The last entry has no case of its own, so choosing it only closes the database.
     */
    private String[] MenuOpt = {"畫面的資料", "所有的會員資料(含交易業績件數)", "未結清的會員資料", "[列印]未結清的會員資料", "返回"};
    private String[] Menu40Opt = {"畫面的資料", "所有的櫃員資料(含交易業績件數)", "未結清的櫃員資料", "[列印]未結清的櫃員資料", "返回"};
    private String[] Menu20Opt = {"畫面的資料", "返回"};
    /**
     * Kind from the intent, 30 by default. Branches test the values 20/21, 30/31 and 40/41.
     */
    int nKind = 0;
    /**
     * 0 lists every row. Any other value opens with a search for edno. With 2, a single match, or
     * a record saved in QCust, is returned to the caller and the screen finishes.
     */
    int nMode = 0;
    /**
     * Customer number the current action works on. The export loop, the email button, the long
     * click and mListener3 all overwrite it, so after a bulk loop it holds the last row's number.
     */
    private String edno;
    private String edna;
    int isOutput = 0;
    /**
     * Shared export buffer. Each export clears it before filling it, and outPut_bufStr writes it
     * out.
     */
    StringBuffer Bufstr = new StringBuffer();

    //print
    int Loca = 0;
    int Lgap = 230;
    /**
     * 1 allows the cloud paths, provided the device is online. In mListener2, 0 chooses a real
     * delete over marking the row deleted.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
    /**
     * Reads dept_sendStr, which must already be set; this works because field initializers run in
     * declaration order and dept_sendStr is declared above. ORS below depends on the same
     * ordering.
     */
    int mCloud = Utilis.toInt(dept_sendStr[3]);
    String clouds = "http://" + Utilis.getIni(this, "SYS", "IMPORT", 1) + File.separator +
            Utilis.getIni(this, "SYS", "IMPORT", 2) + File.separator;
    /**
     * When ORS is 2, the qhead filters drop the ISCHECK-only rows and the balance formula leaves
     * out ORDCASH and ORDCARD.
     */
    int ORS = Utilis.toInt(dept_sendStr[5]);
    String uriAPI1 = clouds + "getweb_bsum.php";
    String uriAPIrep = clouds + "getweb_bsumreport.php";
    /**
     * Text for the sums shown in the action dialog title. It is rebuilt from local SQL or from the
     * server reply.
     */
    String ResultAum = "";
    String eds2 = "0";
    /**
     * aPart is 1 when the local department (deptStr[0]) differs from deptStr[5]. It restricts
     * reports to deptStr[0] and switches off the CUSTNO exclusions for kind 20. bPart is 1 when
     * backout[6] is "1", and it adds the DEPTNO filter for kinds 30/31.
     */
    int aPart = 0, bPart = 0;
    /**
     * Three parallel lists filled by getCountryData: index i in each describes the same country
     * row.
     */
    private ArrayList<String> mCountryList = new ArrayList<>();
    private ArrayList<Integer> mCountryIdList = new ArrayList<>();
    private ArrayList<String> mCountryIcon = new ArrayList<>();
    /**
     * Rows currently shown, one map per qcust row, with keys tv_no, tv_name, tv_email,
     * tv_bankname, tv_mobil, tv_trade, iv_pics, iv_country and tv_picn. tv_email holds the ADDRESS
     * column.
     */
    private List<HashMap<String, Object>> main_list = new ArrayList<HashMap<String, Object>>();
    Bundle bundle;
    String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    String pathName = "/CWBuyer/cualbun";
    /**
     * CSV file that outPut_bufStr overwrites on each export.
     */
    String myFilePath = SD_PATH + pathName + "/cust_report.csv";
    /**
     * Row count of the last cursor loaded or searched. Delete is offered only while it is at least
     * 1.
     */
    int records = 0;
    /**
     * Position of the row last clicked; -1 means none. updateListView scrolls back to it when it
     * is still in range.
     */
    private int intItemSelected = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
        // Handles two results: a record saved in QCust, which is shown alone or handed on, and a
        // return from GalleryViewO, which triggers a resync.
        super.onActivityResult(requestCode, resultCode, dataR);
        switch (requestCode) {
            case RESULT_QCUST:
                // Acts only when QCust reports a modification (qcust_modify 1). The returned key
                // then becomes edno.
                if (resultCode == RESULT_OK && dataR.getIntExtra("qcust_modify", 0) == 1) {
                    edno = dataR.getStringExtra("qcust_key");
                    // In mode 2 this screen serves as a picker, so the saved key and the integer
                    // kind go straight back to the caller.
                    if (nMode == 2) {
                        Intent intentS = new Intent();
                        intentS.putExtra("qcust_key", edno);
                        intentS.putExtra("qcust_kind", nKind);
                        setResult(RESULT_OK, intentS);
                        finish();
                    } else {
                        Toast.makeText(QCustff.this, "傳回的客戶代號:" + edno, Toast.LENGTH_SHORT).show();
                        SQLiteDatabase db = Utilis.getDB(QCustff.this);
                        StringBuffer mySqlBuf = new StringBuffer();
                        List<String> args = new ArrayList<String>();
                        // Reloads just the returned customer, skipping rows whose state is '2'.
                        // Kind 31 also binds mDept as the DEPTNO filter.
                        mySqlBuf.append("select * from qcust  where state<>'2' and TR='").append(mKind).append("'");
                        if (nKind == 31) {
                            mySqlBuf.append(" and DEPTNO=?");
                            args.add(String.valueOf(mDept));
                        }
                        mySqlBuf.append(" and CUSTNO=? order by CUSTNO LIMIT 3000");
                        args.add(String.valueOf(edno));
                        Cursor maincs = db.rawQuery(mySqlBuf.toString(), args.toArray(new String[0]));
                        // The list is replaced only when the customer is found, so an empty result
                        // leaves the previous rows on screen.
                        if (maincs.getCount() > 0)
                            updateListView(QCustff.this, maincs);
                        maincs.close();
                        db.close();
                    }
                }
                break;
            case RESULT_GALLERYO:
                // Coming back from the gallery resyncs the transaction data for this kind through
                // DBCloud.
                DBCloud.aa0_aa1_auto_HI(this, nKind);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custf);
        // The password switch, read from deptStr[4]. Utilis.toInt turns a non-numeric value into
        // an int.
        PSWD = Utilis.toInt(deptStr[4]);

        nKind = getIntent().getIntExtra("qcustf_qkind", 30);
        // Integer division drops the units digit: 31 / 10 * 10 = 30, so mKind becomes "30".
        mKind = "" + nKind / 10 * 10;
        nMode = getIntent().getIntExtra("qcustf_mode", 0);
        edno = getIntent().getStringExtra("qcustf_key");
        mDept = getIntent().getStringExtra("pos_dept");
        // With no department, or with "AAP", the screen returns deptStr[5] as the key and mKind as
        // the kind, then finishes. finish() does not return early, so the rest of onCreate still
        // runs.
        if (mDept == null || mDept.equalsIgnoreCase("AAP")) {
            aPart = 0;
            mDept = deptStr[5];
            Intent intentS = new Intent();
            intentS.putExtra("qcust_key", mDept);
            intentS.putExtra("qcust_kind", mKind);
            setResult(RESULT_OK, intentS);
            finish();
        } else {
            // When deptStr[0] and deptStr[5] differ, aPart becomes 1 and "SOS" maps to deptStr[0].
            // Otherwise "SOS" maps to deptStr[5].
            if (!deptStr[0].equalsIgnoreCase(deptStr[5])) {
                aPart = 1;
                if (mDept != null && mDept.equalsIgnoreCase("SOS"))
                    mDept = deptStr[0];
            } else {
                if (mDept != null && mDept.equalsIgnoreCase("SOS"))
                    mDept = deptStr[5];
            }
            if (backout[6].equalsIgnoreCase("1")) bPart = 1;
            else bPart = 0;
        }

        // When dept_sendStr[4] is "1", trade type 2 shows the label of type 3.
        if (dept_sendStr[4].equalsIgnoreCase("1"))
            tradeStr[2] = tradeStr[3];

        // The title word comes from pKind[nKind / 10 - 1]; for example, nKind 31 reads pKind[2].
        setTitle(getResources().getText(R.string.app_name).toString() + pKind[nKind / 10 - 1] + "流覽");
        //initialize
        edSearch01 = (EditText) findViewById(R.id.edSearch2);
        mListView = (ListView) findViewById(R.id.mylistView1);
        mImageBt_search = (ImageButton) findViewById(R.id.imageButton21);
        mImageBt_callback = (ImageButton) findViewById(R.id.imageButton22);
        mBtn_photo = (Button) findViewById(R.id.btn_photo);
        mBtn_sms = (Button) findViewById(R.id.btn_sms);
        mBtn_email = (Button) findViewById(R.id.btn_email);
        mBtn_new = (Button) findViewById(R.id.btn_new);
        mBtn_exit = (Button) findViewById(R.id.btn_exit);

        //load country pic
        getCountryData(this);
        //load customers
        SQLiteDatabase db = Utilis.getDB(this);
        Cursor maincs = null;
        StringBuffer mySqlBuf = new StringBuffer();
        // Mode 0 lists every row of this kind whose state is not '2', up to 3000, ordered by
        // CUSTNO. For kinds 30/31 the list is limited to mDept only when bPart is 1.
        if (nMode == 0) {//normal
            List<String> mainArgs = new ArrayList<String>();
            mySqlBuf.append("select * from qcust");
            mySqlBuf.append(" where state<>'2'");
            if (nKind == 31 || nKind == 30) {
                if (bPart == 1) {
                    mySqlBuf.append(" and DEPTNO=?");
                    mainArgs.add(String.valueOf(mDept));
                }
            }
            mySqlBuf.append(" and TR='").append(mKind).append("'").append("  order by CUSTNO").append(" LIMIT 3000");
            maincs = db.rawQuery(mySqlBuf.toString(), mainArgs.toArray(new String[0]));
            // A kind with no rows opens QCust at once to add the first one, through callQcust(0).
            if (maincs.getCount() > 0) {
                updateListView(this, maincs);
                maincs.close();
                db.close();
            } else {
                maincs.close();
                db.close();
                callQcust(0);
            }
        } else {
            // The text watcher is attached further down, so this setText does not start a search
            // itself; the explicit searched() call does. In mode 2 a single match finishes the
            // screen inside searched().
            edSearch01.setText(edno);
            searched();
            edSearch01.setText("");
        }
        // In the search branch the database opened above is still open and maincs is still null,
        // so these lines release the database there.
        db.close();
        if (maincs != null) maincs.close();
        //回到本人客戶
        mImageBt_callback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = Utilis.getDB(QCustff.this);
                StringBuffer mySqlBuf = new StringBuffer();
                List<String> args = new ArrayList<String>();
                mySqlBuf.append("select * from qcust where state<>'2'");
                if (nMode == 0) {
                    if (nKind == 31 || nKind == 30) {
                        if (bPart == 1) {
                            mySqlBuf.append(" and DEPTNO=?");
                            args.add(String.valueOf(mDept));
                        }
                    }
                    // For kind 21, or kind 20 when aPart is 0, rows whose CUSTNO equals mDept or
                    // deptStr[5] are hidden. These are the department codes themselves stored as
                    // records.
                    if (nKind == 21 || (aPart == 0 && nKind == 20)) {
                        mySqlBuf.append(" and  CUSTNO<>?").append("  and CUSTNO<>?");
                        args.add(String.valueOf(mDept));
                        args.add(String.valueOf(deptStr[5]));
                    }
                    mySqlBuf.append(" and TR='").append(mKind).append("'").append("  order by CUSTNO").append(" LIMIT 3000");
                } else {
                    mySqlBuf.append(" and TR='").append(mKind).append("' and CUSTNO=? order by CUSTNO")
                            .append(" LIMIT 3000");
                    args.add(String.valueOf(edno));
                }
                Cursor cs = db.rawQuery(mySqlBuf.toString(), args.toArray(new String[0]));
                if (cs.getCount() > 0) {
                    // Setting the selection to 0 makes updateListView scroll back to the first
                    // row.
                    intItemSelected = 0;
                    updateListView(QCustff.this, cs);
                }
                db.close();
                cs.close();
            }
        });

        // Returning false leaves every key event to the EditText's normal handling.
        edSearch01.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                event.getAction();
                return false;
            }
        });

        // Every change to the search text runs the whole search cascade again.
        edSearch01.addTextChangedListener(watcherSearched);
        mImageBt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edSearch01.hasFocusable()) {
                    edSearch01.setVisibility(View.VISIBLE);
                }
                // Clearing the box afterwards fires the watcher with empty text, and searched()
                // ignores that, so the results stay on screen.
                if (edSearch01.length() > 0) {
                    searched();
                    edSearch01.setText("");
                }
            }
        });

        // Export menu. It opens only while PSWD is 0, and the chosen entry fills Bufstr from the
        // screen rows, from local SQL or from the cloud.
        mBtn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PSWD == 0) {
                    // The field itself is reassigned, so a staff or kind-20 list keeps its shorter
                    // menu on later taps.
                    if (nKind == 40 || nKind == 41) MenuOpt = Menu40Opt;
                    if (nKind == 20 || nKind == 21) MenuOpt = Menu20Opt;
                    DialogUtilis.showDialog(QCustff.this, "請選擇輸出的內容", -1, MenuOpt, new IDialog() {
                        @Override
                        public void onDialogFinish(int pos, String choice) {
                            SQLiteDatabase db = Utilis.getDB(QCustff.this);
                            // Bufstr is cleared before each choice so that output from an earlier
                            // export never mixes in.
                            Bufstr.delete(0, Bufstr.toString().length());
                            switch (pos) {
                                case 0://畫面的資料
                                    // For each row on screen whose mobile number starts with "09",
                                    // the matching qcust row is read. One line is written as
                                    // CUSTNO,name,mobile,ADDRESS,EMAIL,BIRTHDAY. Rows without such
                                    // a mobile number are skipped, and edno ends up holding the
                                    // last row's number.
                                    if (main_list.size() > 0) {
                                        for (int x = 0; x < main_list.size(); x++) {
                                            HashMap<String, Object> mapm = main_list.get(x);
                                            edno = (String) mapm.get("tv_no");
                                            if (mapm.get("tv_mobil").toString() != null) {
                                                if (mapm.get("tv_mobil").toString().length() > 0 && mapm.get("tv_mobil").toString().indexOf("09") == 0) {
                                                    Cursor cs = db.rawQuery("select ADDRESS,EMAIL,BIRTHDAY,CUSTNO from qcust where CUSTNO=?", new String[]{String.valueOf(edno)});
                                                    if (cs.getCount() > 0) {
                                                        cs.moveToFirst();
                                                        Bufstr.append(cs.getString(3)).append(",").append(mapm.get("tv_name").toString()).append(",").append(mapm.get("tv_mobil").toString()).append(",").append(cs.getString(0))
                                                                .append(",").append(cs.getString(1)).append(",").append(cs.getString(2)).append("\r\n");
                                                    }
                                                    cs.close();
                                                }
                                            }
                                        }
                                        //outPut
                                        outPut_bufStr();
                                    }
                                    break;
                                case 1://所有的客戶資料SUM
                                    // Covers kinds 30/31 and 40/41 only. For kinds 20/21 the
                                    // shorter menu puts its last entry at position 1, and this
                                    // guard gives that choice no effect.
                                    if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41) {
                                        StringBuffer buf1 = new StringBuffer();
                                        // Builds three correlated subqueries over qhead: the
                                        // latest FORMDATE, the BSUM total and the ATOT total of
                                        // the customer's forms. A form counts when ISCONFIRM is
                                        // 'Y', or, unless ORS is 2, when ISCHECK is 'Y' and
                                        // ISCONFIRM is 'N' or 'O'.
                                        String headBsum = "(select max(FORMDATE) from qhead where qcust.custno = qhead.user and ((qhead.ISCONFIRM='Y') ";
                                        headBsum += (ORS != 2) ? " or (qhead.ISCHECK='Y' and (qhead.ISCONFIRM='N' or qhead.ISCONFIRM='O'))))  as allsum" : ")) as allsum";
                                        headBsum += ", (select sum(BSUM) from qhead where qcust.custno = qhead.user and ((qhead.ISCONFIRM='Y') ";
                                        headBsum += (ORS != 2) ? " or (qhead.ISCHECK='Y' and (qhead.ISCONFIRM='N' or qhead.ISCONFIRM='O'))))  as allsum" : ")) as allsum";
                                        headBsum += ", (select sum(ATOT) from qhead where qcust.custno = qhead.user and ((qhead.ISCONFIRM='Y') ";
                                        headBsum += (ORS != 2) ? " or (qhead.ISCHECK='Y' and (qhead.ISCONFIRM='N' or qhead.ISCONFIRM='O')))) as allsum" : ")) as allsum";
                                        Bufstr.delete(0, Bufstr.toString().length());
                                        // Eleven qcust columns plus the three subqueries make 14
                                        // columns, which the local loop below reads by index 0 to
                                        // 13.
                                        buf1.append("select qcust.DEPTNO, qcust.CUSTNO,qcust.CUSTNAME,");
                                        buf1.append("qcust.MOBIL,qcust.GMAIL,qcust.MSN,qcust.DISCOUNT,qcust.BIRTHDAY,qcust.EMAIL,qcust.ADDRESS,qcust.PS," + headBsum);
                                        // When aPart is 0 all departments are listed; otherwise
                                        // only deptStr[0]. Kinds 30/31 read TR '30', and every
                                        // other kind reaching here reads TR '40'.
                                        if (aPart == 0) {
                                            if (nKind == 30 || nKind == 31) {
                                                buf1.append(" from qcust where qcust.TR='30' order by qcust.DEPTNO,qcust.CUSTNO ");
                                            } else {
                                                buf1.append(" from qcust where qcust.TR='40' order by qcust.DEPTNO,qcust.CUSTNO ");
                                            }
                                        } else {
                                            if (nKind == 30 || nKind == 31) {
                                                buf1.append(" from qcust where qcust.TR='30' and qcust.DEPTNO='" + deptStr[0] + "' order by qcust.DEPTNO,qcust.CUSTNO ");
                                            } else {
                                                buf1 .append(" from qcust where qcust.TR='40' and qcust.DEPTNO='" + deptStr[0] + "' order by qcust.DEPTNO,qcust.CUSTNO ");
                                            }
                                        }
                                        //雲端
                                        if (Utilis.haveInternet(QCustff.this) && of_line == 1 && mCloud > 0) {
                                            reportMode = 1;
                                            getCloudReport(buf1.toString());
                                        } else {
                                            Cursor cs1 = db.rawQuery(buf1.toString(), null);
                                            if (cs1.getCount() > 0) {
                                                if (nKind == 30 || nKind == 31) {
                                                    Bufstr.append("門市;會員編號;會員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;").append("\r\n");
                                                } else {
                                                    Bufstr.append("門市;櫃員編號;櫃員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;").append("\r\n");
                                                }
                                                // Each column becomes a ';'-terminated field. Null,
                                                // empty or the text "null" are written as "----", so
                                                // a row without transactions ends with
                                                // "----;----;----;".
                                                while (cs1.moveToNext()) {
                                                    for (int x = 0; x < 14; x++) {
                                                        if (cs1.getString(x) == null || cs1.getString(x).equalsIgnoreCase("null") || cs1.getString(x).length() == 0)
                                                            Bufstr.append("----").append(";");
                                                        else
                                                            Bufstr.append(cs1.getString(x)).append(";");
                                                    }//for
                                                    Bufstr.append("\r\n");

                                                }//while
                                                // outPut
                                                outPut_bufStr();
                                            }
                                            cs1.close();
                                        }
                                        //end
                                    }
                                    // Bufstr is emptied again here, once this choice has been
                                    // written out.
                                    Bufstr.delete(0, Bufstr.toString().length());
                                    break;
                                case 2://未結清的客戶資料
                                    // Builds the unsettled balances: qhead forms of the same kind
                                    // group (the first digit of QKIND), summed per department and
                                    // customer. Only groups whose balance is not 0 are kept.
                                    if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41) {
                                        StringBuffer buf2 = new StringBuffer();
                                        Bufstr.delete(0, Bufstr.toString().length());
                                        buf2.append("select a.DEPTNO,a.CUSTNO,a.CUSTNAME,");
                                        buf2.append("a.MOBIL,a.GMAIL,a.MSN,a.DISCOUNT,a.BIRTHDAY,a.EMAIL,a.ADDRESS,a.PS,max(b.FORMDATE),round(sum(b.BSUM)),sum(b.ATOT),");
                                        // Unless ORS is 2, the balance subtracts all five payment
                                        // columns: BSUM 1000, CASH 300, CARD 200, ORDCASH 0,
                                        // ORDCARD 0 and ATM 100 give OMONEY 400. With ORS 2 only
                                        // CASH, CARD and ATM are subtracted.
                                        if (ORS != 2)
                                            buf2.append("round(sum(b.BSUM-b.CASH-b.CARD-b.ORDCASH-b.ORDCARD-b.ATM)) as OMONEY ");
                                        else
                                            buf2.append("round(sum(b.BSUM-b.CASH-b.CARD-b.ATM)) as OMONEY ");
                                        buf2.append(" from qcust as a left join qhead as b on a.CUSTNO=b.USER");
                                        // Forms count when they are confirmed but not checked, or,
                                        // unless ORS is 2, checked but not confirmed. For mKind
                                        // "30" only QKIND values starting with '3' are read.
                                        buf2.append(" where substr(b.QKIND,1,1) ='" + mKind.substring(0, 1) + "' and ( (b.ISCONFIRM='Y' and b.ISCHECK='N') ");
                                        if (ORS != 2)
                                            buf2.append(" or (b.ISCONFIRM='N' and b.ISCHECK='Y') )");
                                        else buf2.append(")");
                                        // The department restriction is added only when the cloud
                                        // is off and aPart is 1.
                                        if (mCloud == 0 && aPart == 1)
                                            buf2.append(" and b.DEPTNO='" + deptStr[0] + "' ");
                                        buf2.append(" group by b.DEPTNO,a.CUSTNO having (OMONEY<>0) order by b.DEPTNO,a.CUSTNO ");
                                        //雲端
                                        if (Utilis.haveInternet(QCustff.this) && of_line == 1 && mCloud > 0) {
                                            reportMode = 2;
                                            getCloudReport(buf2.toString());
                                            //end
                                        } else {
                                            Cursor cs2 = db.rawQuery(buf2.toString(), null);
                                            if (cs2.getCount() > 0) {
                                                if (mKind.substring(0, 1).equalsIgnoreCase("3"))
                                                    Bufstr.append("門市;會員編號;會員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;未結金額;").append("\r\n");
                                                else
                                                    Bufstr.append("門市;櫃員編號;櫃員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;未結金額;").append("\r\n");
                                                while (cs2.moveToNext()) {
                                                    // Fifteen columns are written without the "----"
                                                    // substitution used for the summary report.
                                                    // StringBuffer writes a null column as the text
                                                    // "null".
                                                    for (int x = 0; x < 15; x++) {
                                                        Bufstr.append(cs2.getString(x)).append(";");
                                                    }//for
                                                    Bufstr.append("\r\n");

                                                }//while
                                                // outPut
                                                outPut_bufStr();
                                            }
                                            cs2.close();
                                        }
                                    }
                                    break;
                                case 3://print未結清的客戶資料

                                    // Prints the same unsettled query with the nine columns at
                                    // indexes 0 to 8. This choice always reads the local database
                                    // and does not check the kind.
                                    StringBuffer buf3 = new StringBuffer();
                                    Bufstr.delete(0, Bufstr.toString().length());
                                    buf3.append("select a.DEPTNO,a.CUSTNO,a.CUSTNAME,");
                                    buf3.append("a.MOBIL,a.PS,max(b.FORMDATE),round(sum(b.BSUM)),sum(b.ATOT),");
                                    if (ORS != 2)
                                        buf3.append("round(sum(b.BSUM-b.CASH-b.CARD-b.ORDCASH-b.ORDCARD-b.ATM)) as OMONEY ");
                                    else
                                        buf3.append("round(sum(b.BSUM-b.CASH-b.CARD-b.ATM)) as OMONEY ");
                                    buf3.append(" from qcust as a left join qhead as b on a.CUSTNO=b.USER");
                                    buf3.append(" where substr(b.QKIND,1,1) ='" + mKind.substring(0, 1) + "' and ( (b.ISCONFIRM='Y' and b.ISCHECK='N') ");
                                    if (ORS != 2)
                                        buf3.append(" or (b.ISCONFIRM='N' and b.ISCHECK='Y') )");
                                    else buf3.append(")");
                                    if (mCloud == 0 && aPart == 1)
                                        buf3.append(" and b.DEPTNO='" + deptStr[0] + "' ");
                                    buf3.append(" group by b.DEPTNO,a.CUSTNO having (OMONEY<>0) order by b.DEPTNO,a.CUSTNO ");
                                    Cursor cs3 = db.rawQuery(buf3.toString(), null);
                                    if (cs3.getCount() > 0) {
                                        double noPay = 0;
                                        StringBuffer sPrintB;
                                        Loca = 0;
                                        // PosUtilis.getPrintKind supplies the print buffer for
                                        // kind 1. Every line appended after it has the form
                                        // AZ,<x>,<y>,... followed by text, and here only x and y
                                        // vary.
                                        sPrintB = PosUtilis.getPrintKind(QCustff.this, 1);
                                        // Trace of the header: the title sits at y 32, the two
                                        // rules at 52 and 57, and the first record starts from 72.
                                        Loca += 30;
                                        Loca += 2;
                                        sPrintB.append("AZ,30," + String.valueOf(Loca) + ",1,2,0,0," + compStr[0] +
                                                "  未結清所有清單" + sepa);

                                        Loca += 20;
                                        sPrintB.append("AZ,10," + String.valueOf(Loca) +
                                                ",1,2,0,0,-------------------------------------------------" + sepa);
                                        Loca += 5;
                                        sPrintB.append("AZ,10," + String.valueOf(Loca) +
                                                ",1,2,0,0,-------------------------------------------------" + sepa);
                                        Loca += 15;
                                        // Each record uses four lines and 90 units (25 + 25 + 25 +
                                        // 15). The first record therefore prints at 97, 122 and
                                        // 147, with its rule at 162.
                                        while (cs3.moveToNext()) {
                                            Loca += 25;
                                            sPrintB.append("AZ,10," + String.valueOf(Loca) +
                                                    ",1,1,0,0," + cs3.getString(0) + " 寶號:" + cs3.getString(1) + "/" + cs3.getString(2) + sepa);
                                            Loca += 25;
                                            sPrintB.append("AZ,10," + String.valueOf(Loca) +
                                                    ",1,1,0,0,TEL:" + cs3.getString(3) + " /PS:" + cs3.getString(4) + "/最近:" + cs3.getString(5) + sepa);
                                            Loca += 25;
                                            sPrintB.append("AZ,10," + String.valueOf(Loca) +
                                                    ",1,1,0,0,總$:" + cs3.getDouble(6) + "/" + cs3.getDouble(7) + "件/未結:" + cs3.getDouble(8) + sepa);
                                            Loca += 15;
                                            sPrintB.append("AZ,10," + String.valueOf(Loca) +
                                                    ",1,1,0,0,-------------------------------------------------" + sepa);
                                            //分段列印
                                            if (Loca > 2400) {
                                                PosUtilis.startPartPrint(QCustff.this, sPrintB, Loca);
                                                sPrintB.delete(0, sPrintB.toString().length());
                                                SystemClock.sleep(2000);
                                                sPrintB = PosUtilis.getPrintKind(QCustff.this, 1);
                                                Loca = 00000;
                                            }
                                            // The balance is added after any flush, so every
                                            // record counts once toward the printed total.
                                            noPay += cs3.getDouble(8);
                                        }
                                        // The closing rule prints at the current Loca and the
                                        // total 50 units lower. The final Loca, 50 past the total,
                                        // is passed to startPrint as the length.
                                        sPrintB.append("AZ,10," + String.valueOf(Loca) +
                                                ",1,2,0,0,-------------------------------------------------" + sepa);
                                        Loca += 50;
                                        sPrintB.append("AZ,30," + String.valueOf(Loca) +
                                                ",1,2,0,0,總未結金額$:" + noPay + sepa);
                                        Loca += 50;
                                        PosUtilis.startPrint(QCustff.this, sPrintB, Loca);
                                    }
                                    cs3.close();


                                    break;
                            }
                            // One database handle is opened for each menu choice and closed here,
                            // whatever case ran.
                            db.close();//end for DialogUtilis
                        }
                    });
                    // Runs right after showDialog returns. If Bufstr already holds text at that
                    // point, it is written to the CSV and shared.
                    if (Bufstr.toString().length() > 0) {
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFilePath), "UTF-8"));
                            try {
                                out.write(Bufstr.toString());
                            } finally {
                                out.close();
                            }
                        } catch (Exception e) {
                        }
                        // Shares the CSV through a chooser, with type image/jpeg and the file URI
                        // as EXTRA_STREAM.
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("image/jpeg");
                        Uri U = Uri.parse("file://" + myFilePath);
                        String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
                        send.putExtra(Intent.ACTION_SENDTO, uriText);
                        send.putExtra(Intent.EXTRA_STREAM, U);
                        QCustff.this.startActivity(Intent.createChooser(send, uriText));
                    }
                    Bufstr.delete(0, Bufstr.toString().length());
                }
            }
        });


        // Sends an SMS to every row on screen. The rows whose mobile number starts with "09" are
        // serialized to cu_albun.lst, and Qsms_one receives the path followed by ",sms".
        mBtn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //送簡訊album file
                String myFilePath = SD_PATH + pathName + "/cu_albun.lst";
                ArrayList<HashMap<String, Object>> albun_list = new ArrayList<HashMap<String, Object>>();
                File file = new File(myFilePath);
                for (int x = 0; x < main_list.size(); x++) {
                    HashMap<String, Object> mapm = main_list.get(x);
                    // ebars is "$" followed by the customer number. eemail takes tv_email, which
                    // holds the ADDRESS column.
                    if (mapm.get("tv_mobil").toString().indexOf("09") == 0) {
                        HashMap<String, Object> mapss = new HashMap<String, Object>();
                        mapss.put("eno", mapm.get("tv_no"));
                        mapss.put("ename", mapm.get("tv_name"));
                        mapss.put("emobil", mapm.get("tv_mobil"));
                        mapss.put("eemail", mapm.get("tv_email"));
                        mapss.put("ebars", "$" + mapm.get("tv_no"));
                        mapss.put("epics", mapm.get("tv_picn"));
                        albun_list.add(mapss);
                    }
                }
                //將清單存檔,將資尠存入於外部
                if (albun_list.size() > 0) {
                    try {
                        FileOutputStream istream = new FileOutputStream(myFilePath);
                        ObjectOutputStream os = new ObjectOutputStream(istream);
                        if (albun_list != null && albun_list.size() > 0) {
                            os.writeObject(albun_list);
                        }
                        os.close();
                        istream.close();
                    } catch (Exception e) { return; }
                    Intent intent = new Intent();
                    bundle = new Bundle();
                    bundle.putString("Qsms", myFilePath + ",sms");
                    intent.setClass(QCustff.this, Qsms_one.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Sends email to every row on screen, using the EMAIL column read for each row. Qsms_one
        // receives the same file path followed by ",email".
        mBtn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //送email album file
                SQLiteDatabase db = Utilis.getDB(QCustff.this);
                String myFilePath = SD_PATH + pathName + "/cu_albun.lst";
                ArrayList<HashMap<String, Object>> albun_list = new ArrayList<HashMap<String, Object>>();
                File file = new File(myFilePath);
                for (int x = 0; x < main_list.size(); x++) {
                    HashMap<String, Object> mapm = main_list.get(x);
                    edno = (String) mapm.get("tv_no");
                    Cursor cs = db.rawQuery("select EMAIL from qcust where CUSTNO=?", new String[]{String.valueOf(edno)});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        // An address counts only when '@' comes after its first character, so "@x"
                        // and addresses without '@' are skipped.
                        if (cs.getString(0).length() > 0 && cs.getString(0).indexOf("@") > 0) {
                            HashMap<String, Object> mapss = new HashMap<String, Object>();
                            mapss.put("eno", mapm.get("tv_no"));
                            mapss.put("ename", mapm.get("tv_name"));
                            mapss.put("emobil", mapm.get("tv_mobil"));
                            mapss.put("eemail", cs.getString(0));
                            mapss.put("ebars", "$" + mapm.get("tv_no"));
                            mapss.put("epics", mapm.get("tv_picn"));
                            albun_list.add(mapss);
                        }
                    }
                }
                //將清單存檔,將資尠存入於外部
                if (albun_list.size() > 0) {
                    try {
                        FileOutputStream istream = new FileOutputStream(myFilePath);
                        ObjectOutputStream os = new ObjectOutputStream(istream);
                        if (albun_list != null && albun_list.size() > 0) {
                            os.writeObject(albun_list);
                        }
                        os.close();
                        istream.close();
                    } catch (Exception e) { db.close(); return; }
                    Intent intent = new Intent();
                    bundle = new Bundle();
                    bundle.putString("Qsms", myFilePath + ",email");
                    intent.setClass(QCustff.this, Qsms_one.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    db.close();
                }
            }
        });

        //新增
        mBtn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 makes callQcust open QCust with qcust_mode 1, for a new record, after any
                // password check.
                askPSWD(0);
            }
        });

        //exit
        mBtn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QCustff.this.finish();
            }
        });

        // A long click stores the row position and edno, then offers edit or delete through
        // mListener1. Returning true stops the normal click from also firing.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                intItemSelected = arg2;
                HashMap<String, Object> map = main_list.get(intItemSelected);
                edno = (String) map.get("tv_no");

                String[] dlgMenu = {getResources().getText(R.string.str_edit_it).toString(), getResources().getText(R.string.str_del_it).toString()};
                new AlertDialog.Builder(QCustff.this)
                        .setTitle(edno)
                        .setItems(dlgMenu, mListener1)
                        .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A normal click stores the row position and name. It then shows the sums and the
                // 11-entry action menu that mListener3 handles.
                intItemSelected = position;
                HashMap<String, Object> map = main_list.get(intItemSelected);
                edna = (String) map.get("tv_name");
                ResultAum = "";
                // For kinds 30/40, when online with backout[0] "1" and of_line 1, the sums come
                // from the server. For kind 30 getSum receives "3%", and the menu appears only
                // when mHandlerSUM1 gets a valid reply.
                if ((nKind == 30 || nKind == 40) && Utilis.haveInternet(QCustff.this) && backout[0].equalsIgnoreCase("1") && of_line == 1) {
                    getSum((String) map.get("tv_no"), nKind / 10 + "%");
                } else {
                    if (nKind == 30 || nKind == 40) {
                        // Sums the BSUM, cash (CASH + ORDCASH) and card (CARD + ATM + ORDCARD)
                        // columns over confirmed forms whose QKIND starts with the kind digit.
                        // getInt truncates each sum to an int. Kinds 31/41 skip this and show an
                        // empty ResultAum.
                        String SQL = "select sum(BSUM),(sum(CASH)+sum(ORDCASH)),(sum(CARD)+sum(ATM)+sum(ORDCARD)) from qhead where USER=?" +
                                " and QKIND like '" + mKind.substring(0, 1) + "%' and (ISCONFIRM='Y')";
                        SQLiteDatabase db = Utilis.getDB(QCustff.this);
                        Cursor cs = db.rawQuery(SQL, new String[]{String.valueOf(map.get("tv_no"))});
                        if (cs.getCount() > 0) {
                            cs.moveToFirst();
                            ResultAum = "交易:" + cs.getInt(0) + " 現金:" + cs.getInt(1) + " 刷票:" + cs.getInt(2);
                            Toast.makeText(QCustff.this, edna + ":" + ResultAum, Toast.LENGTH_SHORT).show();
                        }
                        cs.close();
                        db.close();
                    }
                    // Positions 0 to 10 of this array are the which values that mListener3
                    // switches on.
                    String[] dlgMenu = {getResources().getText(R.string.str_f_9).toString(), getResources().getText(R.string.str_f_1).toString(),
                            getResources().getText(R.string.str_f_2).toString(), getResources().getText(R.string.str_f_3).toString(),
                            getResources().getText(R.string.str_f_4).toString(), getResources().getText(R.string.str_f_5).toString(),
                            getResources().getText(R.string.str_f_6).toString(), getResources().getText(R.string.str_f_7).toString(),
                            getResources().getText(R.string.str_f_8).toString(), getResources().getText(R.string.str_f_0).toString(), getResources().getText(R.string.str_f_10).toString()};
                    // Kinds 20/21 relabel entries 7 and 8, and kinds other than 30/31 mark both as
                    // unused. mListener3 acts on positions 7 and 8 only for kinds 30/31.
                    if (nKind == 20 || nKind == 21) {
                        dlgMenu[7] = "盤點後_專櫃請款單";
                        dlgMenu[8] = "保留";
                    } else if (nKind != 31 && nKind != 30) {
                        dlgMenu[7] = "保留";
                        dlgMenu[8] = "保留";
                    }


                    new AlertDialog.Builder(QCustff.this)
                            .setTitle(edna + "/" + ResultAum)
                            .setItems(dlgMenu, mListener3)
                            .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        });


    }

    /**
     * Posts a report query to getweb_bsumreport.php with the fields UID, MODE, QKIND and SQLSTR.
     * The reply arrives at mHandlerSUMreport on the main thread.
     */
    private void getCloudReport(String SQL) {
        StringBuffer bfstr = new StringBuffer();
        StringBuffer bfstrF = new StringBuffer();
        // Values and field names are each joined with ';' and split again. The two arrays line up
        // only while no value contains ';'; the SQL built in this class contains none.
        bfstr.append(Utilis.getIni(QCustff.this, "SYS", "IMPORT", 2)).append(";");
        bfstrF.append("UID").append(";");
        bfstr.append("" + reportMode).append(";");//1.客戶 2.未結清
        bfstrF.append("MODE").append(";");
        bfstr.append(mKind).append(";");
        bfstrF.append("QKIND").append(";");
        bfstr.append(SQL);
        bfstrF.append("SQLSTR");
        final String[] fields = bfstr.toString().split(";");
        final String[] fieldFs = bfstrF.toString().split(";");
        // The progress dialog is shown here and dismissed in the worker's finally block, so it
        // closes whether the request succeeds or fails.
        myDialog = ProgressDialog.show(QCustff.this, "資料處理中.....", "請稍候.............", true);
        new Thread() {
            public void run() {
                try {
                    HttpPost httpRequest = new HttpPost(uriAPIrep);
                    Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPIrep);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    for (int x = 0; x < fields.length; x++) {
                        params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                    }
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    try {
                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                        HttpResponse httpResponse = httpClient.execute(httpRequest);
                        // Only an HTTP 200 reply is forwarded. Any other status or exception sends
                        // no message, so no report is produced.
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                            mHandlerSUMreport.obtainMessage(REFRESH_DATA, strResult).sendToTarget();//update
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    myDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Posts a sum query to getweb_bsum.php with the fields UID, USER, QKIND and SQLSTR. The
     * parameter mKind hides the field: the caller passes "3%" for kind 30, and its first character
     * selects QKIND.
     */
    private void getSum(String mUser, String mKind) {
        ResultAum = "";
        // The same sum SQL as the local path in the item click, with the customer number placed
        // inside quotes.
        String SQL = "select sum(BSUM),(sum(CASH)+sum(ORDCASH)),(sum(CARD)+sum(ATM)+sum(ORDCARD)) from qhead where USER='" + mUser +
                "' and QKIND like '" + mKind.substring(0, 1) + "%' and (ISCONFIRM='Y')";
        StringBuffer bfstr = new StringBuffer();
        StringBuffer bfstrF = new StringBuffer();
        bfstr.append(Utilis.getIni(QCustff.this, "SYS", "IMPORT", 2)).append(";");
        bfstrF.append("UID").append(";");
        bfstr.append(mUser).append(";");
        bfstrF.append("USER").append(";");
        bfstr.append(mKind).append(";");
        bfstrF.append("QKIND").append(";");
        bfstr.append(SQL);
        bfstrF.append("SQLSTR");
        final String[] fields = bfstr.toString().split(";");
        final String[] fieldFs = bfstrF.toString().split(";");
        myDialog = ProgressDialog.show(QCustff.this, "資料處理中.....", "請稍候.............", true);
        new Thread() {
            public void run() {
                try {
                    HttpPost httpRequest = new HttpPost(uriAPI1);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    for (int x = 0; x < fields.length; x++) {
                        params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                    }
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    try {
                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                        HttpResponse httpResponse = httpClient.execute(httpRequest);
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                            // The reply goes to mHandlerSUM1, which builds the title and shows the
                            // action menu on the main thread.
                            mHandlerSUM1.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    myDialog.dismiss();
                }
            }
        }.start();
    }

    //設定OPTION MENU ITEM
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.NONE is 0 and Menu.FIRST is 1, so the six items are ordered 0 to 5 in the same
        // order as their ids.
        int idGroup1 = Menu.NONE;
        int orderItem1 = Menu.NONE;
        int orderItem2 = Menu.FIRST;
        int orderItem3 = Menu.FIRST + 1;
        int orderItem4 = Menu.FIRST + 2;
        int orderItem5 = Menu.FIRST + 3;
        int orderItem6 = Menu.FIRST + 4;
        menu.add(idGroup1, MENU_ADD, orderItem1, R.string.str_manu1).setIcon(R.drawable.adds);
        menu.add(idGroup1, MENU_SMS, orderItem2, R.string.str_manu2).setIcon(R.drawable.smss);
        menu.add(idGroup1, MENU_MAIL, orderItem3, R.string.str_manu3).setIcon(R.drawable.emails);
        menu.add(idGroup1, MENU_QCUSTF, orderItem4, R.string.str_manu4).setIcon(R.drawable.serchs);
        menu.add(idGroup1, MENU_LISTALL, orderItem5, R.string.str_manu5).setIcon(R.drawable.albuns);
        menu.add(idGroup1, MENU_MAP, orderItem6, R.string.str_manu6).setIcon(R.drawable.gpss);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * MENU_ADD and MENU_MAP do nothing. The other items open CustActivity with Qcustf 0, 1 or 2
     * for the list, SMS or mail views, or open GalleryViewC for searching. Mail requires an
     * internet connection.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case MENU_ADD:
                break;
            case MENU_MAIL:
                if (Utilis.haveInternet(QCustff.this)) {
                    intent.setClass(QCustff.this, CustActivity.class);
                    intent.putExtra("Qcust_qkind", mKind);
                    intent.putExtra("Qcustf", 2);
                    startActivity(intent);
                }
                break;
            case MENU_SMS:
                intent.setClass(QCustff.this, CustActivity.class);
                intent.putExtra("Qcust_qkind", mKind);
                intent.putExtra("Qcustf", 1);
                startActivity(intent);
                break;
            case MENU_QCUSTF://搜尋
                intent.putExtra("GalleryCust", "0,0,0");
                intent.setClass(this, GalleryViewC.class);
                startActivity(intent);
                break;
            case MENU_LISTALL:
                intent.setClass(QCustff.this, CustActivity.class);
                intent.putExtra("Qcust_qkind", mKind);
                intent.putExtra("Qcustf", 0);
                startActivity(intent);
                break;
            case MENU_MAP:
                break;
        }//case

        return super.onOptionsItemSelected(item);
    }

    /**
     * Long-click menu. Position 0 edits the record; position 1 asks to confirm a delete of edno.
     */
    private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    //編輯新增
                    askPSWD(1);
                    break;
                case 1:
                    // Delete is offered only when PSWD is 0 and the last load found at least one
                    // row. After a search that matched nothing, records is 0 and delete is
                    // blocked.
                    if (PSWD == 0) {
                        if (records >= 1) {
                            String[] dlgMenu = {getResources().getText(R.string.str_delok).toString(),
                                    getResources().getText(R.string.str_delno).toString()};
                            new AlertDialog.Builder(QCustff.this)
                                    .setTitle(edno)
                                    .setItems(dlgMenu, mListener2)
                                    .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                    }
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener mListener2 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Confirmation position 0 deletes; any other position does nothing.
            if (which == 0) {
                try {
                    SQLiteDatabase db = Utilis.getDB(QCustff.this);
                    // With of_line 0 the row is removed. Otherwise STATE is set to '2', which
                    // every list query here excludes, and DBCloud.aa1_aa0_qcust is called.
                    if (of_line == 0) {
                        db.execSQL("delete from qcust where CUSTNO =?", new Object[]{String.valueOf(edno)});
                    } else {
                        db.execSQL("update qcust set STATE='2' where CUSTNO =?", new Object[]{String.valueOf(edno)});
                        DBCloud.aa1_aa0_qcust(QCustff.this);
                    }

                    Toast.makeText(QCustff.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
                    StringBuffer mySqlBuf = new StringBuffer();
                    List<String> args = new ArrayList<String>();
                    mySqlBuf.append("select * from qcust where state<>'2'");
                    // Reloads the list in the same way as the callback button, except that in
                    // search modes it matches CUSTNO with LIKE around edno.
                    if (nMode == 0) {
                        if (nKind == 31 || nKind == 30) {
                            mySqlBuf.append(" and DEPTNO=?");
                            args.add(String.valueOf(mDept));
                        }
                        if (nKind == 21 || (aPart == 0 && nKind == 20)) {
                            mySqlBuf.append(" and  CUSTNO<>?").append("  and CUSTNO<>?");
                            args.add(String.valueOf(mDept));
                            args.add(String.valueOf(deptStr[5]));
                        }
                        mySqlBuf.append(" and TR='").append(mKind).append("'").append("  order by CUSTNO").append(" LIMIT 3000");
                    } else {
                        mySqlBuf.append(" and TR='").append(mKind).append("' and CUSTNO like ? order by CUSTNO")
                                .append(" LIMIT 3000");
                        args.add("%" + edno + "%");
                    }
                    Cursor cs = db.rawQuery(mySqlBuf.toString(), args.toArray(new String[0]));
                    // The list is redrawn only when rows remain. Otherwise it keeps the rows it
                    // already shows.
                    if (cs.getCount() > 0 && records > 0)
                        updateListView(QCustff.this, cs);
                    db.close();
                    cs.close();
                } catch (Exception e) {
                    Toast.makeText(QCustff.this, "刪除資料失敗", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Action menu for the clicked row. The full qcust row for edno is read first, so a customer
     * number without a row would make these getString calls fail.
     */
    private DialogInterface.OnClickListener mListener3 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            final String myFilePath = SD_PATH + pathName + "/cu_albun.lst";
            final HashMap<String, Object> map = main_list.get(intItemSelected);
            ArrayList<HashMap<String, Object>> albun_list = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> maps = new HashMap<String, Object>();
            edno = (String) map.get("tv_no");
            SQLiteDatabase db = Utilis.getDB(QCustff.this);
            StringBuffer mBuf = new StringBuffer();
            StringBuffer sPrintB = new StringBuffer();
            mBuf.append("select * from qcust where CUSTNO=?");
            Cursor cs = db.rawQuery(mBuf.toString(), new String[]{String.valueOf(edno)});
            cs.moveToFirst();
            final String edname = cs.getString(cs.getColumnIndex("CUSTNAME"));
            final String edemail = cs.getString(cs.getColumnIndex("EMAIL"));
            final String edmobil = cs.getString(cs.getColumnIndex("MOBIL"));
            final String edaddress = cs.getString(cs.getColumnIndex("ADDRESS"));
            final String edps = cs.getString(cs.getColumnIndex("PS"));
            // The S2 value of the row last opened is kept in the eds2 field.
            eds2 = cs.getString(cs.getColumnIndex("S2"));
            final String eddisc = cs.getString(cs.getColumnIndex("DISCOUNT"));//折扣
            cs.close();
            db.close();
            File file;
            switch (which) {
                // Returns the key and mKind as text to the caller and finishes.
                case 0:
                    Intent intentS = new Intent();
                    intentS.putExtra("qcust_key", edno);
                    intentS.putExtra("qcust_kind", mKind);
                    setResult(RESULT_OK, intentS);
                    finish();
                    break;
                case 1:
                    // Sends an SMS to this customer alone, only when the mobile number starts with
                    // "09", through the same serialized list file and Qsms_one.
                    if (edmobil.length() > 0) {
                        if (edmobil.indexOf("09") == 0) {
                            maps.put("eno", map.get("tv_no"));
                            maps.put("ename", map.get("tv_name"));
                            maps.put("emobil", map.get("tv_mobil"));
                            maps.put("eemail", map.get("tv_email"));
                            maps.put("ebars", "$" + map.get("tv_no"));
                            maps.put("epics", map.get("tv_picn"));
                            albun_list.add(maps);
                            //將清單存檔,將資尠存入於外部
                            try {
                                FileOutputStream istream = new FileOutputStream(myFilePath);
                                ObjectOutputStream os = new ObjectOutputStream(istream);
                                if (albun_list != null && albun_list.size() > 0) {
                                    os.writeObject(albun_list);
                                }
                                os.close();
                                istream.close();
                            } catch (Exception e) { break; }
                            intent = new Intent();
                            bundle = new Bundle();
                            bundle.putString("Qsms", myFilePath + ",sms");
                            intent.setClass(QCustff.this, Qsms_one.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    break;
                case 2:
                    // Sends email to this customer alone, using the EMAIL column, and only when
                    // '@' follows at least one character. ebars and epics are left empty.
                    if (edemail.length() > 0) {
                        if (edemail.indexOf("@") > 0) {
                            file = new File(myFilePath);
                            maps.put("eno", edno);
                            maps.put("ename", edname);
                            maps.put("emobil", edmobil);
                            maps.put("eemail", edemail);
                            maps.put("ebars", "");
                            maps.put("epics", "");
                            albun_list.add(maps);
                            //將清單存檔,將資尠存入於外部
                            if (albun_list.size() > 0) {
                                try {
                                    FileOutputStream istream = new FileOutputStream(myFilePath);
                                    ObjectOutputStream os = new ObjectOutputStream(istream);
                                    if (albun_list != null && albun_list.size() > 0) {
                                        os.writeObject(albun_list);
                                    }
                                    os.close();
                                    istream.close();
                                } catch (Exception e) { break; }
                                intent = new Intent();
                                bundle = new Bundle();
                                bundle.putString("Qsms", myFilePath + ",email");
                                intent.setClass(QCustff.this, Qsms_one.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                case 3:
                    // Opens QRep_02 for this customer with the department, the kind rounded to
                    // tens and the caller name.
                    intent.putExtra("QRep_Dept", mDept);//部門
                    intent.putExtra("QRep_02", nKind / 10 * 10);
                    intent.putExtra("QRep_who", "QCustff");
                    intent.putExtra("QRep_user", edno);
                    intent.setClass(QCustff.this, QRep_02.class);
                    startActivity(intent);
                    break;
                case 4:
                    //流覽該會員的所有交易
                    intent.putExtra("QHis_kind", Utilis.toInt(mKind));
                    intent.putExtra("QHis_mode", 1);
                    intent.putExtra("QHis_User", edno);
                    intent.putExtra("QHis_Goods", "");
                    intent.setClass(QCustff.this, QHis.class);
                    startActivity(intent);
                    break;
                case 5:
                    // Staff kinds store EMPID and EMPNAME in INIH sections 3, 2 and 1. Other kinds
                    // store USER, USERNAME and the discount as DISBTN6 in section nKind / 10; for
                    // example, kind 31 writes section 3.
                    if (nKind == 40 || nKind == 41) {
                        Utilis.putIni(QCustff.this, "INIH", "EMPID", edno, 3);
                        Utilis.putIni(QCustff.this, "INIH", "EMPNAME", edname, 3);
                        Utilis.putIni(QCustff.this, "INIH", "EMPID", edno, 2);
                        Utilis.putIni(QCustff.this, "INIH", "EMPNAME", edname, 2);
                        Utilis.putIni(QCustff.this, "INIH", "EMPID", edno, 1);
                        Utilis.putIni(QCustff.this, "INIH", "EMPNAME", edname, 1);
                        Toast.makeText(QCustff.this, edno + "/" + edname + "  成功預設為櫃員對象", Toast.LENGTH_SHORT).show();
                    } else {
                        Utilis.putIni(QCustff.this, "INIH", "USER", edno, nKind / 10);
                        Utilis.putIni(QCustff.this, "INIH", "USERNAME", edname, nKind / 10);
                        Utilis.putIni(QCustff.this, "INIH", "DISBTN6", eddisc, nKind / 10);//折扣
                        Toast.makeText(QCustff.this, edno + "/" + edname + "  成功預設為交易對象", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:

                    //列印資料

                    sPrintB.delete(0, sPrintB.toString().length());
                    // Builds the label text: a KQCUST header, the number and name, the number
                    // prefixed with "/" for staff or "$" otherwise, mobile, email, address and
                    // note lines, then the E and ~P1 lines.
                    sPrintB.append("^KQCUST" + sepa);
                    sPrintB.append(edno + "/" + edname + sepa);
                    if (nKind == 40 || nKind == 41)
                        sPrintB.append("/" + edno + sepa);
                    else
                        sPrintB.append("$" + edno + sepa);
                    sPrintB.append("M:" + edmobil + sepa);
                    sPrintB.append("E: " + edemail + sepa);
                    sPrintB.append("W:" + edaddress + sepa);
                    sPrintB.append("PS:" + edps + sepa);
                    sPrintB.append("E" + sepa);
                    sPrintB.append("~P1" + sepa);
                    // The printer host and port come from SYS BAR_IP fields 2 and 3.
                    String address = Utilis.getIni(QCustff.this, "SYS", "BAR_IP", 2);//IP address
                    int port = Utilis.toInt(Utilis.getIni(QCustff.this, "SYS", "BAR_IP", 3));//port
                    Socket socket = new Socket();
                    try {
                        // Connects with a 6000 ms timeout through Utilis.connect, then writes the
                        // text re-encoded as BIG5 bytes.
                        Utilis.connect(socket, address, port, 6000);
                        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                        String mSt1 = new String(sPrintB.toString().getBytes("UTF8"));
                        byte[] data = mSt1.getBytes("BIG5");
                        Utilis.write(out, data);
                        socket.close();
                        Toast.makeText(QCustff.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                    } catch (UnknownHostException e1) {
                        Toast.makeText(QCustff.this, "InetAddress物件建立失敗!!", Toast.LENGTH_LONG).show();
                    } catch (SocketException e) {
                        Toast.makeText(QCustff.this, "socket建立失敗", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(QCustff.this, "傳送失敗", Toast.LENGTH_LONG).show();
                    } finally {
                        try {
                            socket.close();
                        } catch (IOException e2) {
                        }
                    }
                    //結束列印
                    break;
                case 7:
                    // Positions 7 and 8 open GalleryViewO for kinds 30/31 only, with this customer
                    // as a USER filter. GalleryMode is 0 for position 7; for position 8 it is 2,
                    // with the form number from PosUtilis.getFno. Their result triggers the resync
                    // in onActivityResult.
                    if (nKind == 30 || nKind == 31) {
                        intent.putExtra("GalleryUser", edno);
                        intent.putExtra("GalleryGoods", "");
                        intent.putExtra("GalleryASK", " and USER='" + edno + "' ");
                        intent.putExtra("FormNo", "");
                        intent.putExtra("GalleryQKIND", "" + nKind);
                        intent.putExtra("GalleryMode", 0);
                        intent.setClass(QCustff.this, GalleryViewO.class);
                        startActivityForResult(intent, RESULT_GALLERYO);
                    }
                    break;
                case 8:
                    if (nKind == 30 || nKind == 31) {
                        intent.putExtra("GalleryUser", edno);
                        intent.putExtra("GalleryGoods", "");
                        intent.putExtra("GalleryASK", " and USER='" + edno + "' ");
                        intent.putExtra("GalleryQKIND", "" + nKind);
                        intent.putExtra("FormNo", PosUtilis.getFno(QCustff.this, edno, "" + nKind, 0));
                        intent.putExtra("GalleryMode", 2);
                        intent.setClass(QCustff.this, GalleryViewO.class);
                        startActivityForResult(intent, RESULT_GALLERYO);
                    }
                    break;
                case 9://打電話
                    // Hands "tel:" plus the mobile number to ACTION_VIEW when a number is stored.
                    if (edmobil.length() > 0) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("tel:" + edmobil));
                        startActivity(intent);
                    }
                    break;
                case 10://列印
                    // Prints this customer through PosUtilis.startPostPrint with the company
                    // fields.
                    PosUtilis.startPostPrint(QCustff.this, edno, compStr);
                    break;
            }
        }
    };

    /**
     * 依序以編號、生日、名稱、手機、電郵、備註查詢輸入的字串
     */
    private void searched() {
        // Empty text returns at once. Otherwise the same filtered query is tried on CUSTNO,
        // BIRTHDAY, CUSTNAME, MOBIL, EMAIL and then PS; the first field with any match wins and
        // later fields are not tried.
        if (edSearch01.getText().toString().length() > 0) {
            int catched = 0;
            // The typed text is trimmed and wrapped in wildcards: " 0912 " becomes "%0912%". If no
            // CUSTNO, birthday or name contains it, the mobile query is tried next.
            String[] likeArgs = {"%" + edSearch01.getText().toString().trim() + "%"};
            List<String> args = new ArrayList<String>();
            SQLiteDatabase db = Utilis.getDB(QCustff.this);
            StringBuffer mySqlBuf = new StringBuffer();
            mySqlBuf.append("select * from qcust");
            mySqlBuf.append(" where TR='").append(mKind).append("'");
            if (nKind == 31 || nKind == 30) {
                if (bPart == 1) {
                    mySqlBuf.append(" and DEPTNO=?");
                    args.add(String.valueOf(mDept));
                }
            }
            if (nKind == 21 || (aPart == 0 && nKind == 20)) {
                mySqlBuf.append(" and  CUSTNO<>?").append("  and CUSTNO<>?");
                args.add(String.valueOf(mDept));
                args.add(String.valueOf(deptStr[5]));
            }
            mySqlBuf.append(" and  CUSTNO ").append(" like ?")
                    .append(" order by _ID DESC").append(" LIMIT 3000");
            args.add(likeArgs[0]);
            Cursor cs = db.rawQuery(mySqlBuf.toString(), args.toArray(new String[0]));
            if (cs.getCount() > 0)
                catched = 1;
            if (catched == 0) {
                mySqlBuf.delete(0, mySqlBuf.toString().length());
                args.clear();
                mySqlBuf.append("select * from qcust");
                mySqlBuf.append(" where TR='").append(mKind).append("'");
                if (nKind == 31 || nKind == 30) {
                    if (bPart == 1) {
                        mySqlBuf.append(" and DEPTNO=?");
                        args.add(String.valueOf(mDept));
                    }
                }
                if (nKind == 21 || (aPart == 0 && nKind == 20)) {
                    mySqlBuf.append(" and  CUSTNO<>?").append("  and CUSTNO<>?");
                    args.add(String.valueOf(mDept));
                    args.add(String.valueOf(deptStr[5]));
                }
                mySqlBuf.append(" and BIRTHDAY ").append(" like ?")
                        .append(" order by _ID DESC").append(" LIMIT 3000");
                args.add(likeArgs[0]);
                cs = db.rawQuery(mySqlBuf.toString(), args.toArray(new String[0]));
                if (cs.getCount() > 0)
                    catched = 1;
            }
            if (catched == 0) {
                mySqlBuf.delete(0, mySqlBuf.toString().length());
                args.clear();
                mySqlBuf.append("select * from qcust");
                mySqlBuf.append(" where TR='").append(mKind).append("'");
                if (nKind == 31 || nKind == 30) {
                    if (bPart == 1) {
                        mySqlBuf.append(" and DEPTNO=?");
                        args.add(String.valueOf(mDept));
                    }
                }
                if (nKind == 21 || (aPart == 0 && nKind == 20)) {
                    mySqlBuf.append(" and  CUSTNO<>?").append("  and CUSTNO<>?");
                    args.add(String.valueOf(deptStr[0]));
                    args.add(String.valueOf(deptStr[5]));
                }
                mySqlBuf.append(" and  CUSTNAME  ").append(" like ?")
                        .append(" order by _ID DESC").append(" LIMIT 3000");
                args.add(likeArgs[0]);
                cs = db.rawQuery(mySqlBuf.toString(), args.toArray(new String[0]));
                if (cs.getCount() > 0)
                    catched = 1;

            }
            if (catched == 0) {
                mySqlBuf.delete(0, mySqlBuf.toString().length());
                args.clear();
                mySqlBuf.append("select * from qcust");
                mySqlBuf.append(" where TR='").append(mKind).append("'");
                if (nKind == 31 || nKind == 30) {
                    if (bPart == 1) {
                        mySqlBuf.append(" and DEPTNO=?");
                        args.add(String.valueOf(mDept));
                    }
                }
                if (nKind == 21 || (aPart == 0 && nKind == 20)) {
                    mySqlBuf.append(" and  CUSTNO<>?").append("  and CUSTNO<>?");
                    args.add(String.valueOf(mDept));
                    args.add(String.valueOf(deptStr[5]));
                }
                mySqlBuf.append(" and  MOBIL  ").append(" like ?")
                        .append(" order by _ID DESC").append(" LIMIT 3000");
                args.add(likeArgs[0]);
                cs = db.rawQuery(mySqlBuf.toString(), args.toArray(new String[0]));
                if (cs.getCount() > 0)
                    catched = 1;

            }
            if (catched == 0) {
                mySqlBuf.delete(0, mySqlBuf.toString().length());
                args.clear();
                mySqlBuf.append("select * from qcust");
                mySqlBuf.append(" where TR='").append(mKind).append("'");
                if (nKind == 31 || nKind == 30) {
                    if (bPart == 1) {
                        mySqlBuf.append(" and DEPTNO=?");
                        args.add(String.valueOf(mDept));
                    }
                }
                if (nKind == 21 || (aPart == 0 && nKind == 20)) {
                    mySqlBuf.append(" and  CUSTNO<>?").append("  and CUSTNO<>?");
                    args.add(String.valueOf(mDept));
                    args.add(String.valueOf(deptStr[5]));
                }
                mySqlBuf.append(" and  EMAIL  ").append(" like ?")
                        .append(" order by _ID DESC").append(" LIMIT 3000");
                args.add(likeArgs[0]);
                cs = db.rawQuery(mySqlBuf.toString(), args.toArray(new String[0]));
                if (cs.getCount() > 0)
                    catched = 1;

            }
            if (catched == 0) {
                mySqlBuf.delete(0, mySqlBuf.toString().length());
                args.clear();
                mySqlBuf.append("select * from qcust");
                mySqlBuf.append(" where TR='").append(mKind).append("'");
                if (nKind == 31 || nKind == 30) {
                    if (bPart == 1) {
                        mySqlBuf.append(" and DEPTNO=?");
                        args.add(String.valueOf(mDept));
                    }
                }
                if (nKind == 21 || (aPart == 0 && nKind == 20)) {
                    mySqlBuf.append(" and  CUSTNO<>?").append("  and CUSTNO<>?");
                    args.add(String.valueOf(mDept));
                    args.add(String.valueOf(deptStr[5]));
                }
                mySqlBuf.append(" and  PS  ").append(" like ?")
                        .append(" order by _ID DESC").append(" LIMIT 3000");
                args.add(likeArgs[0]);
                cs = db.rawQuery(mySqlBuf.toString(), args.toArray(new String[0]));
                if (cs.getCount() > 0)
                    catched = 1;
            }
            // records takes the count of the last query run, so it is 0 when nothing matched and
            // the list is left unchanged.
            records = cs.getCount();
            if (catched == 1) {
                // In mode 2 exactly one match returns its CUSTNO and the integer kind to the
                // caller, then finishes. Otherwise the matches replace the list.
                if (nMode == 2 && records == 1) {
                    Intent intentS = new Intent();
                    String SS;
                    cs.moveToFirst();
                    SS = cs.getString(cs.getColumnIndex("CUSTNO"));
                    intentS.putExtra("qcust_key", SS);
                    intentS.putExtra("qcust_kind", nKind);
                    setResult(RESULT_OK, intentS);
                    db.close();
                    cs.close();
                    finish();
                } else
                    updateListView(QCustff.this, cs);
            }
            //close cursor
            db.close();
            cs.close();
        }
    }

    /**
     * Only onTextChanged acts: each keystroke reruns the search.
     */
    private TextWatcher watcherSearched = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searched();
        }
    };

    private void callQcust(int xMode) {
        SQLiteDatabase db = Utilis.getDB(QCustff.this);
        // Rewrites S2 as '0' wherever it is NULL, 'nul' or any value other than '0' or '1', so
        // QCust finds only those two values.
        db.execSQL("update QCUST set S2='0' where S2 isnull or S2='nul' or (S2<>'0' and S2<>'1')");
        db.close();

        final Intent intent = new Intent();
        // xMode 0 opens QCust in mode 1 for a new record; any other value opens mode 2 with edno
        // as the key. The result returns under RESULT_QCUST.
        if (xMode == 0)
            intent.putExtra("qcust_mode", 1);
        else
            intent.putExtra("qcust_mode", 2);
        intent.putExtra("qcust_qkind", nKind / 10 * 10);
        intent.putExtra("qcust_key", edno);
        intent.setClass(QCustff.this, QCust.class);
        startActivityForResult(intent, RESULT_QCUST);
    }

    /**
     * 會員查詢密碼
     */
    private void askPSWD(final int xMode) {
        // The prompt appears only when PSWD is not 0 and backout[8] is "2". If the stored password
        // is then shorter than 3 characters, no dialog and no editor appear.
        if (PSWD != 0 && backout[8].equalsIgnoreCase("2")) {
            String pass = null;
            pass = Utilis.getStringSet(QCustff.this, "password_preference", "");
            if (pass.length() >= 3) {
                View v1;
                LayoutInflater factory = LayoutInflater.from(QCustff.this);
                v1 = factory.inflate(R.layout.exinput, null);
                TextView txtReg = (TextView) v1.findViewById(R.id.TextView01);
                final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
                TextView txtWho = (TextView) v1.findViewById(R.id.TextView02);
                final EditText edtWho = (EditText) v1.findViewById(R.id.edPswd);
                edtReg.setText("");
                edtWho.setText("");
                txtReg.setText("密碼:");
                txtWho.setText("櫃員編號:");
                new AlertDialog.Builder(QCustff.this)
                        .setTitle("通關密語").setMessage("請輸入密碼及櫃員編號").setView(v1).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only the first three characters of the stored password are
                                // compared, ignoring case: a stored "abc123" accepts "ABC". The
                                // staff number only has to be non-empty.
                                String pass = Utilis.getStringSet(QCustff.this, "password_preference", "").substring(0, 3);
                                if (edtReg.getText().toString().equalsIgnoreCase(pass)
                                        && edtWho.getText().toString().length() > 0) {
                                    Toast.makeText(QCustff.this, "傳回的客戶代號:" + pass + "_" + edtReg.getText().toString(), Toast.LENGTH_SHORT).show();
                                    callQcust(xMode);
                                }
                            }
                        }).setCancelable(false).show();
            }
        } else {//一般
            callQcust(xMode);
        }
    }

    /**
     * 加入國別圖示
     *
     * @param context
     */
    public void getCountryData(Context context) {
        // Refills the three country lists from qc_country in _ID order, so one index gives the id,
        // icon and name of the same row. An exception part way through leaves the rows read so
        // far.
        if (mCountryIdList != null) {
            mCountryIdList.clear();
        }
        if (mCountryList != null) {
            mCountryList.clear();
        }
        if (mCountryIcon != null) {
            mCountryIcon.clear();
        }
        //load country ID,NAME,PIC
        SQLiteDatabase db = Utilis.getDB(context);
        Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++, cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        String pic = cursor.getString(cursor.getColumnIndex("PIC"));
                        String name = cursor.getString(cursor.getColumnIndex("NAME"));
                        mCountryIdList.add(id);//id
                        mCountryIcon.add(pic);//pic
                        mCountryList.add(name);//name
                    }
                }
            } catch (Exception e) {

            }
        }
        db.close();
        cursor.close();
    }

    /**
     * 重新載入ListView
     *
     * @param context 調函式的 Context
     * @param cs      SQLdatabases Cursor for listview
     */
    private void updateListView(Context context, Cursor cs) {
        // The cursor must still be before its first row, since the loop reads with moveToNext.
        // main_list is replaced by a fresh list, and an empty cursor leaves the old rows and
        // adapter in place.
        if (cs.getCount() > 0) {
            int record = 0;
            main_list = new ArrayList<HashMap<String, Object>>();
            while (cs.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("tv_no", cs.getString(cs.getColumnIndex("CUSTNO")));
                map.put("tv_name", cs.getString(cs.getColumnIndex("CUSTNAME")));
                map.put("tv_email", cs.getString(cs.getColumnIndex("ADDRESS")));
                map.put("tv_bankname", cs.getString(cs.getColumnIndex("BANKNAME")));
                map.put("tv_mobil", cs.getString(cs.getColumnIndex("MOBIL")));
                int gtrade = cs.getInt(cs.getColumnIndex("TRADETYPE"));
                // TRADETYPE indexes tradeStr, and the discount is shown in brackets: type 1 with
                // DISCOUNT 90 gives tradeStr[1] + "(90)" plus the discount suffix.
                map.put("tv_trade", tradeStr[gtrade] + "(" + cs.getString(cs.getColumnIndex("DISCOUNT")) + ")"
                        + getResources().getText(R.string.str_discount));
                map.put("iv_pics", null);
                // The COUNTRY value is looked up among the ids. A known id stores the matching
                // icon name, and an unknown one stores null.
                int cindex = mCountryIdList.indexOf(cs.getInt(cs.getColumnIndex("COUNTRY")));
                if (cindex >= 0)
                    map.put("iv_country", mCountryIcon.get(cindex));//load country icon
                else
                    map.put("iv_country", null);
                map.put("tv_picn", cs.getString(cs.getColumnIndex("PIC")));//image name
                main_list.add(map);
                // A new adapter over the shared main_list is built and attached for each row, so
                // the last one shows every row. The final notifyDataSetChanged refreshes it.
                mMyAdapter = new MyAdapter1(context,
                        main_list,
                        new String[]{"tv_no", "tv_name", "tv_email", "tv_bankname", "tv_mobil", "tv_trade", "iv_pics", "iv_country", "tv_picn"},
                        new int[]{R.id.textview, R.id.textview2, R.id.textview5, R.id.textview6, R.id.textview7, R.id.textview1, R.id.imageView1, R.id.imageView2, 0});
                mListView.setAdapter(mMyAdapter);
                record++;
            }
            mMyAdapter.notifyDataSetChanged();
        }
        records = cs.getCount();
        // Restores the last clicked position only when it still falls inside the new row count.
        if (intItemSelected >= 0 && intItemSelected < records)
            mListView.setSelection(intItemSelected);
    }

    // on Resume override
    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes back to the foreground, customer and transaction data are
        // resynced through DBCloud.
        DBCloud.aa0_aa1_auto_qcust(this);
        DBCloud.aa0_aa1_auto_HI(this, nKind);
    }

    // on Pause override
    @Override
    protected void onPause() {
        super.onPause();
    }

    // on Destroy override
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void outPut_bufStr() {
        // Writes Bufstr as UTF-8 to cust_report.csv, replacing the earlier file, and opens the
        // share chooser. A failed write is ignored and the chooser still opens. An empty buffer
        // does nothing.
        if (Bufstr.toString().length() > 0) {
            try {
                Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFilePath), "UTF-8"));
                try {
                    out.write(Bufstr.toString());
                } finally {
                    out.close();
                }
            } catch (Exception e) {
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/jpeg");
            Uri U = Uri.parse("file://" + myFilePath);
            String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
            send.putExtra(Intent.ACTION_SENDTO, uriText);
            send.putExtra(Intent.EXTRA_STREAM, U);
            QCustff.this.startActivity(Intent.createChooser(send, uriText));
        }
    }

    //Receives the sum result from getSum's thread
    Handler mHandlerSUM1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Expects a reply of the form "1okok;5000;3000;2000", with okok after the first
            // character. That example gives the title values 5000, 3000 and 2000. The action menu
            // opens only for such a reply.
            String Hresult = null;
            if (msg.what == REFRESH_DATA) {
                if (msg.obj instanceof String)
                    Hresult = (String) msg.obj;
                if (Hresult != null) {
                    Log.i("DOWNLOAD_2", "getweb_bsum_echo" + Hresult);
                    if (Hresult.indexOf("okok") > 0) {
                        String[] Sums = Hresult.split(";");//0okok,1TOT,2CASH,3ORD
                        // Fewer than four fields leave ResultAum empty, but the menu still opens.
                        if (Sums.length > 3) {
                            ResultAum = "交易:" + Sums[1] + " 現金:" + Sums[2] + " 刷票:" + Sums[3];
                        }
                        String[] dlgMenu = {getResources().getText(R.string.str_f_9).toString(), getResources().getText(R.string.str_f_1).toString(),
                                getResources().getText(R.string.str_f_2).toString(), getResources().getText(R.string.str_f_3).toString(),
                                getResources().getText(R.string.str_f_4).toString(), getResources().getText(R.string.str_f_5).toString(),
                                getResources().getText(R.string.str_f_6).toString(), getResources().getText(R.string.str_f_7).toString(),
                                getResources().getText(R.string.str_f_8).toString(), getResources().getText(R.string.str_f_0).toString(), getResources().getText(R.string.str_f_10).toString()};
                        new AlertDialog.Builder(QCustff.this)
                                .setTitle(edna + "/" + ResultAum)
                                .setItems(dlgMenu, mListener3)
                                .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();

                        Toast.makeText(QCustff.this, edna + ":" + ResultAum, Toast.LENGTH_SHORT).show();
                    }//okok
                }//not null
            }
        }
    };

    /**
     * 接收雲端報表結果並輸出
     */
    Handler mHandlerSUMreport = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            if (msg.what == REFRESH_DATA) {
                if (msg.obj instanceof String)
                    Hresult = (String) msg.obj;
                // Expects "porting" after the first character of the reply. The text is split on
                // ";SSSS" plus CRLF, and only the second part is used as the CSV body.
                if (Hresult != null && Hresult.indexOf("porting") > 0) {
                    String[] Sums = Hresult.split(";SSSS" + "\r\n");
                    if (Sums.length > 1) {
                        Bufstr.delete(0, Bufstr.toString().length());//開啟前先清空
                        // The header matches the one the local branch of the same report would
                        // write. It is chosen from reportMode and whether the kind is a member
                        // kind (30/31).
                        if (reportMode == 1) {
                            if (nKind == 30 || nKind == 31) {
                                Bufstr.append("門市;會員編號;會員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;").append("\r\n");
                            } else {
                                Bufstr.append("門市;櫃員編號;櫃員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;").append("\r\n");
                            }
                        } else if (reportMode == 2) {
                            if (nKind == 30 || nKind == 31) {
                                Bufstr.append("門市;會員編號;會員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;未結金額;").append("\r\n");
                            } else {
                                Bufstr.append("門市;櫃員編號;櫃員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;未結金額;").append("\r\n");
                            }
                        }

                        Bufstr.append(Sums[1]);

                        outPut_bufStr();

                    }
                }
            }
        }
    };

    /**
     * Named values for the mode. The class itself compares nMode with the literals 0 and 2.
     */
    public interface QCustfMode {
        int NORMAL = 0;
        int SEARCH = 1;
        int SEARCHEDGOBACK = 2;
    }
}
