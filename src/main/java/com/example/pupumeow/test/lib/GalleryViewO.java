/*
 * Shows one customer's or one product's pending order and reserve quantities as an editable list,
 * then writes the edits back as order and reserve forms. onCreate picks the form kind and
 * department, SearchBG builds the qitems query, and QuerySqlUser either posts it to the server,
 * whose reply reaches mHandlerGVO, or runs it on the local database. Both paths end in showList,
 * which merges rows into list maps through showCheckBoxListViewC. Row buttons and the checkbox
 * reach MyAdapter1.ItemCount through the static adapter1 to move units between the order and
 * reserve counts. The save button turns flagged rows into qitems and qhead changes inside
 * transactions, recounts each touched head with reCountHeadO, posts the ServerStr payload and
 * returns a result carrying GVPO_modify.
 */
package com.example.pupumeow.test.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.PItemData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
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
 * Reads GalleryUser, GalleryGoods, GalleryASK, FormNo, GalleryQKIND and GalleryMode from the
 * launching intent. Every exit path sets RESULT_OK with a GVPO_modify extra, which is 1 only after
 * a save that queued form numbers for the server.
 */
public class GalleryViewO extends Activity {

    /**
     * The message code both handlers check; a message with any other what value is ignored.
     */
    protected static final int REFRESH_DATA = 1;
    /**
     * Comma-separated USER/COMPANY setting (field 9), read while the instance is built. Element 0
     * heads printouts and labels, element 3 joins it on the address label, and element 8 picks the
     * printer kind passed to PosUtilis.getPrintKind.
     */
    private String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split(",");
    /**
     * Comma-separated department setting. Element 0 is compared with element 5 to pick kind 30 or
     * 31, elements 0 and 1 are joined into mBankn, and element 5 is sent to the server as QPART.
     */
    private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
    /**
     * Becomes 1 when SYS/SDB field 7 is "1"; save and reCountHeadO then compute amounts with
     * Utilis.dedb instead of Math.round.
     */
    int useDedbRounding = 0;
    /**
     * Running offset placed in each print command. getPrintitle resets it and
     * printForm1/printForm2 advance it; once it passes 2400 the buffer is sent and a new page
     * batch starts.
     */
    private int Loca = 0;
    private EditText mEdSearch;
    private ImageButton mImgBtnSearch, mImgBtnRobk;
    /**
     * Set by QuerySqlUser and read by showList after loading: 1 prints the per-customer list, 2
     * prints the per-goods list, 0 prints nothing.
     */
    private int printYN = 0;
    /**
     * Print command buffer, replaced by PosUtilis.getPrintKind at the start of each printout and
     * passed to PosUtilis.startPrint.
     */
    private StringBuffer sPrintB = new StringBuffer();
    /**
     * Upload payload assembled by the save button: sections separated by ";HHHH\r\n" and rows
     * ended by "\r\n".
     */
    private StringBuffer ServerStr = new StringBuffer();
    /**
     * Comma-joined, quoted list of form numbers touched by a save, e.g. 'A16C001','A15C001'; it is
     * sent as the last payload section, and it being non-empty sets GVPO_modify to 1.
     */
    private String ServerRecountHead = "";
    /**
     * Rows shown in the list view, each a map keyed item_*. The same object is handed to every
     * MyAdapter1 built in showCheckBoxListViewC, so edits made by the adapter are seen here.
     */
    private List<HashMap<String, Object>> list = null;
    private LinearLayout lTableView = null;
    private LinearLayout mLayoutRoot = null;

    final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer";
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
    /**
     * Form kind. onCreate overwrites it with 30 or 31 whatever the intent supplied; mKind carries
     * the same number as text for SQL.
     */
    int nKind = 30;
    String mKind = "" + nKind;
    /**
     * Quantity column that save reads and writes on qitems rows; reCountHeadO derives the same
     * name from the first digit of mKind, e.g. "31" gives UNIT30.
     */
    String mUNIT = "UNIT30";
    String mUser = null;
    /**
     * QITEMS SQL Standard
     */
    String SQLSTD = " USER,USERNAME,GOODSNOS,GOODSNAME,PIC,ISCONFIRM,ISCHECK,FORMDATE,UNIT1,FORMNO,DISCOUNT,UNITPRICE,CREATEDATETIME ";
    String fNo = null;
    String mGoods = null;
    String mColors = null;
    String mUnit2 = null;
    String mSizes = null;
    String mGoodsPic = null;
    String mCountry = null;
    String mColor = null;
    String mColorno = null;
    String mySize = null;
    double dDiscount = 0, dUnitprice = 0, dSubprice = 0, defDiscount = 0;
    /**
     * ASKg is the extra filter from the intent, ASK the filter currently appended by the search
     * builders, and ASKc the last WHERE clause built, which QuerySqlUser sends as ASKC.
     */
    String ASK = "", ASKg = "", ASKc = "";
    /**
     * Line ending appended to every printer command and label line.
     */
    private String sepa = "\r\n";
    /**
     * Taken from SYS/IMPORT field 3. At 0 every query runs on the local database; any other value
     * queries the server when there is a connection, and 1 also enables the cloud checks in
     * onCreate and the maintenance actions.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
    double units = 0;
    int nPart = 0;
    int records = 0;
    int positionCust = 0;
    /**
     * Reserve (mFnR) and order (mFnO) form numbers. showList fills them from rows or defaults them
     * to department + 6 or 5 + customer, and the save button reads them.
     */
    String mFnR = "", mFnO = "";
    String strRes = "";
    /**
     * modify and change are not read by the code shown here.
     */
    int modify = 0, change = 1;
    int tableHeight = 45;
    int tabless = 6;
    int Wwidth, Wheight;
    int locations;
    Bundle bundle;
    PItemData dataH;
    String mBankn = "";
    String mDept = "";
    String BufGoodsStr = null;
    String BufUserStr = null;
    /**
     * The static list view, adapter, row position and mode are shared with the static listener
     * classes and MyAdapter1, which have no reference to the activity.
     */
    static ListView mListView = null;
    static MyAdapter1 adapter1;
    /**
     * Set by getView to whichever row it drew last.
     */
    static int positionGoods = 0;
    /**
     * Mode from the launching intent: 0 one customer, 1 one goods number, 2 reserve rows
     * (ISCONFIRM 'R') of one customer, 3 and 4 all customers with the intent filter.
     */
    static int mMode = 0;


    /**
     * Receives the reply to the aa0_aa1_gvor.php request. The handler is built during construction
     * on the UI thread, so showList and the database writes it triggers run there, not on the
     * request thread.
     */
    Handler mHandlerGVO = new Handler() {

        @Override
        @SuppressLint("LongLogTag")
        public void handleMessage(Message msg) {
            String Hresult = null;
            if (msg.what == REFRESH_DATA) {
                // Only a String reply is handled; any other object leaves Hresult null and the
                // message is dropped.
                if (msg.obj instanceof String) {
                    Hresult = (String) msg.obj;
                }
                if (Hresult != null) {
                    Log.i("DOWNLOAD_5_mHandlerQC===", "" + Hresult);
                    // A reply holding the marker carries three sections split by ";HHHH\r\n": list
                    // rows in section 0, qitems rows in section 1 and qhead rows in section 2, so
                    // at least three sections must be present.
                    if (Hresult.indexOf("aa0aa1_gvor") >= 0) {
                        String[] LineH = Hresult.split(";HHHH\r\n");
                        // Heads and items are stored locally before the list is built because the
                        // save button later looks up these qitems rows by form number, goods,
                        // customer, discount, price and creation time.
                        updateQhead(LineH[2]);
                        updateQitems(LineH[1]);
                        // SCmode 0 lets showList print afterwards when printYN asks for it.
                        showList(LineH[0], 0);
                    } else {
                        // A reply without the marker closes the screen with GVPO_modify 0, the
                        // same result the exit paths give.
                        Intent intentS = new Intent();
                        intentS.putExtra("GVPO_modify", 0);
                        setResult(Activity.RESULT_OK, intentS);
                        finish();
                    }
                }
            }
        }
    };
    /**
     * Receives the reply to the upload made by the save button.
     */
    Handler mHandlerGVOB = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            if (msg.what == REFRESH_DATA) {
                if (msg.obj instanceof String) {
                    Hresult = (String) msg.obj;
                }
                if (Hresult != null) {
                    // Requires the marker after position 0. The second ";"-separated piece of the
                    // reply is stored as SYS/AUPDATE field 4, which QuerySqlUser sends back as
                    // LUPDATE on the next load.
                    if (Hresult.indexOf("aa1_aa0_gvo;") > 0) {
                        String[] EchoStr = Hresult.split(";");
                        Utilis.putIni(GalleryViewO.this, "SYS", "AUPDATE", EchoStr[1], 4);
                    }
                }
            }

        }
    };

    /**
     * Sets up the screen, picks kind and department, builds the first query and installs the row
     * menu. The first query's reply fills the list asynchronously when the server path is used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Online with of_line 1, any qhead row not yet marked TR 'Y0' that is confirmed or checked
        // blocks this screen: an upload is started through DBCloud and the activity finishes.
        if (Utilis.haveInternet(this) && of_line == 1) {
            SQLiteDatabase db = Utilis.getDB(this);
            Cursor cs = db.rawQuery("select FORMNO from qhead where TR<>'Y0' and (ISCONFIRM='Y' or ISCHECK='Y')", null);
            if (cs.getCount() > 0) {
                DBCloud.aa1_aa0_update_HI(this);
                Toast.makeText(this, "有單據尚未傳送到雲端,稍後再執行...", Toast.LENGTH_LONG).show();
                Intent intentS = new Intent();
                intentS.putExtra("GVPO_modify", 0);
                setResult(Activity.RESULT_OK, intentS);
                // finish() does not end onCreate, so the rest of the setup below still runs on
                // this path.
                finish();
            }
            db.close();
            cs.close();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Wwidth = dm.widthPixels;
        Wheight = dm.heightPixels;

        setContentView(R.layout.galleryo);

        mImgBtnSearch = (ImageButton) findViewById(R.id.imageButton15);
        mImgBtnRobk = (ImageButton) findViewById(R.id.imageButton16);
        mEdSearch = (EditText) findViewById(R.id.edSearch);
        mListView = (ListView) findViewById(R.id.list_pitems);
        // The list takes the screen height minus 300 pixels, e.g. 1920 gives 1620.
        mListView.getLayoutParams().height = Wheight - 300;
        lTableView = (LinearLayout) findViewById(R.id.tableview);


        // All five buttons, the search field and both image buttons share MainClick, which
        // switches on the view id.
        Button btn_allyes = (Button) findViewById(R.id.btn_allyes);
        btn_allyes.setOnClickListener(new MainClick());
        Button btn_allno = (Button) findViewById(R.id.btn_allno);
        btn_allno.setOnClickListener(new MainClick());
        Button btn_rcount = (Button) findViewById(R.id.btn_rcount);
        btn_rcount.setOnClickListener(new MainClick());
        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new MainClick());
        Button btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new MainClick());

        EditText edSearch = (EditText) findViewById(R.id.edSearch);
        edSearch.setOnClickListener(new MainClick());

        mImgBtnSearch.setOnClickListener(new MainClick());
        mImgBtnRobk.setOnClickListener(new MainClick());

        mLayoutRoot = (LinearLayout) findViewById(R.id.root);
        // adapter1 is static, so this may attach an adapter left by an earlier instance;
        // showCheckBoxListViewC replaces it once rows arrive.
        mListView.setAdapter(adapter1);
        mBankn = deptStr[0] + deptStr[1];
        mUser = getIntent().getStringExtra("GalleryUser");
        mGoods = getIntent().getStringExtra("GalleryGoods");
        ASKg = getIntent().getStringExtra("GalleryASK");
        mFnR = getIntent().getStringExtra("FormNo");
        mKind = getIntent().getStringExtra("GalleryQKIND");
        // Defaults to mode 2 when the extra is absent.
        mMode = getIntent().getIntExtra("GalleryMode", 2);

        mDept = deptStr[0];
        nKind = Utilis.toInt(mKind);
        // With SYS/SDB field 7 equal to "1", later amounts are computed with Utilis.dedb.
        if (Utilis.getIni(GalleryViewO.this, "SYS", "SDB", 7).equalsIgnoreCase("1")) {
            useDedbRounding = 1;
        }

        // When the department equals element 5 the kind is 30; otherwise it is 31 and nPart
        // becomes 1. The intent's GalleryQKIND only survives up to here.
        if (deptStr[0].equalsIgnoreCase(deptStr[5])) {
            nKind = 30;
            mDept = deptStr[5];
        } else {
            nKind = 31;
            nPart = 1;
            mDept = deptStr[0];
        }
        mKind = "" + nKind;
        // The query text is kept in BufUserStr because QuerySqlUser reads it from there; print 0
        // means no printout after loading.
        BufUserStr = SearchBG();
        QuerySqlUser(0);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Utilis.runVibrate(GalleryViewO.this);
                locations = position;
                // Menu entries in order: print per customer, print per goods, clear this row's
                // order count, address label, customer label, history, enlarged picture, clear all
                // order counts, clear all reserve counts, reserve maintenance, order maintenance,
                // back. The switch below depends on this order.
                final String diaLog[] = {"列印所有會員商品清冊", "列印(原始所有商品)會員清冊", "刪除該筆預購商品", "列印客戶名條", "列印客戶標籤"
                        , "追蹤", "放大", "清除所有預購交易", "清除所有留貨交易", "留貨維護", "預購維護", "返回"};
                DialogUtilis.showDialog(GalleryViewO.this, "請選擇以下功能", -1, diaLog, new IDialog() {

                    @Override
                    public void onDialogFinish(int which, String str) {
                        Intent intent;
                        switch (which) {
                            case 0: // 列印所有會員商品清冊
                                // Reloads with the per-customer ordering and printYN 1; the
                                // printout is produced by showList once the new rows are loaded.
                                ASK = ASKg;
                                BufUserStr = SearchByUser();
                                QuerySqlUser(1);
                                adapter1.notifyDataSetChanged();
                                printForm1();
                                break;
                            case 1: // 列印(原始所有商品)會員清冊
                                // Runs only while rows are loaded; reloads sorted by goods and
                                // printYN 2 makes showList print the per-goods list.
                                if (list != null && list.size() > 0) {
                                    ASK = ASKg;
                                    BufUserStr = SearchByGoods();
                                    QuerySqlUser(2);
                                    adapter1.notifyDataSetChanged();
                                    printForm2();
                                }
                                break;
                            case 2: // 刪除該筆商品
                                // Not used in mode 2. A row with a nonzero order count gets a
                                // toast with its goods, customer, date and original count, then
                                // its current order count becomes 0 and it is flagged as changed.
                                if (GalleryViewO.mMode != 2) {
                                    HashMap<String, Object> map = list.get(locations);

                                    if (Utilis.toInt(map.get("item_rcc").toString()) == 0) {

                                    } else {
                                        Toast.makeText(GalleryViewO.this,
                                                map.get("item_rul").toString() + map.get("item_rdl").toString()
                                                        + map.get("item_rdc").toString() + map.get("item_rh1").toString(),
                                                Toast.LENGTH_LONG).show();
                                        map.put("item_rcc", "0");
                                        map.put("item_rcb", true);
                                        list.set(locations, map);
                                        list.listIterator(locations);
                                        adapter1.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case 3: // 列印客戶名條
                                StringBuffer sPrintB = new StringBuffer();
                                HashMap<String, Object> map = list.get(locations);
                                // The customer code is the text before "/" in item_rdl, which
                                // showList builds as USER/USERNAME; "C001/NAME" gives "C001".
                                String users = map.get("item_rdl").toString().substring(0, map.get("item_rdl").toString().indexOf("/"));
                                SQLiteDatabase db = Utilis.getDB(GalleryViewO.this);
                                Cursor cs = db.rawQuery("select * from qcust where CUSTNO='" + users + "'", null);

                                // Nothing is sent when the customer is missing from qcust; the
                                // cursor and database are closed either way.
                                if (cs.getCount() > 0) {
                                    cs.moveToFirst();
                                    // Fixed setup commands, then three text lines built from the
                                    // qcust row and compStr, then the closing command; the values
                                    // pass through as they stand.
                                    sPrintB.append("^Q230,0,0" + sepa);
                                    sPrintB.append("^W56" + sepa);
                                    sPrintB.append("^H10" + sepa);
                                    sPrintB.append("^P1" + sepa);
                                    sPrintB.append("^S4" + sepa);
                                    sPrintB.append("^AD" + sepa);
                                    sPrintB.append("^C1" + sepa);
                                    sPrintB.append("^R0" + sepa);
                                    sPrintB.append("~Q+0" + sepa);
                                    sPrintB.append("^O0" + sepa);
                                    sPrintB.append("^D0" + sepa);
                                    sPrintB.append("^E11" + sepa);
                                    sPrintB.append("~R20" + sepa);
                                    sPrintB.append("^L" + sepa);
                                    sPrintB.append("Dy2-me-dd" + sepa);
                                    sPrintB.append("Th:m:s" + sepa);
                                    sPrintB.append("AZ,320,98,6,6,0,1," + users + "-" + cs.getString(cs.getColumnIndex("CUSTNAME")) + " 收" + sepa);
                                    sPrintB.append("AZ,424,96,2,2,0,1," + cs.getString(cs.getColumnIndex("ADDRESS")) + "-" + cs.getString(cs.getColumnIndex("MOBIL")) + " 收" + sepa);

                                    sPrintB.append("AZ,96,266,3,3,0,1," + compStr[0] + "/" + compStr[3] + "寄" + sepa);
                                    sPrintB.append("E" + sepa);
                                    if (sPrintB.toString().length() > 0) {
                                        // The address label printer's host and port come from
                                        // SYS/BAR_IP fields 4 and 5; the customer label in case 4
                                        // uses fields 2 and 3.
                                        String address = Utilis.getIni(GalleryViewO.this, "SYS", "BAR_IP", 4);
                                        int port = Utilis.toInt(Utilis.getIni(GalleryViewO.this, "SYS", "BAR_IP", 5));
                                        Socket client = new Socket();
                                        try {
                                            // send the label to the barcode printer
                                            Utilis.connect(client, address, port, 2 * 1000);

                                            DataOutputStream out = new DataOutputStream(client.getOutputStream());
                                            // The UTF-8 round trip returns the same text under
                                            // Android's UTF-8 default charset, so the bytes sent
                                            // are the BIG5 encoding of the label.
                                            byte[] data = (new String(sPrintB.toString().getBytes("UTF8"))).getBytes("BIG5");
                                            Utilis.write(out, data);

                                            client.close();

                                            Toast.makeText(GalleryViewO.this, "已成功傳送名條到條碼機!!", Toast.LENGTH_LONG).show();
                                        } catch (UnknownHostException e) {
                                            Toast.makeText(GalleryViewO.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                                        } catch (SocketException e) {
                                            Toast.makeText(GalleryViewO.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                                        } catch (IOException e) {
                                            Toast.makeText(GalleryViewO.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                                        } finally {
                                            try {
                                                client.close();
                                            } catch (IOException e2) {
                                            }
                                        }

                                    }
                                }
                                cs.close();
                                db.close();
                                break;
                            case 4: // 列印客戶標籤
                                // Builds a customer label from the same qcust lookup: code and
                                // name, the code with a "$" prefix, mobile, e-mail, address and
                                // note, ended by the closing commands.
                                StringBuffer sPrintH = new StringBuffer();
                                HashMap<String, Object> mapH = list.get(locations);
                                String usersH = mapH.get("item_rdl").toString().substring(0, mapH.get("item_rdl").toString().indexOf("/"));
                                SQLiteDatabase dbH = Utilis.getDB(GalleryViewO.this);
                                Cursor csH = dbH.rawQuery("select * from qcust where CUSTNO='" + usersH + "'", null);

                                if (csH.getCount() > 0) {
                                    csH.moveToFirst();
                                    sPrintH.delete(0, sPrintH.toString().length());
                                    sPrintH.append("^KQCUST" + sepa);
                                    sPrintH.append(csH.getString(csH.getColumnIndex("CUSTNO")) + "/" + csH.getString(csH.getColumnIndex("CUSTNAME")) + sepa);
                                    sPrintH.append("$" + csH.getString(csH.getColumnIndex("CUSTNO")) + sepa);
                                    sPrintH.append("M:" + csH.getString(csH.getColumnIndex("MOBIL")) + sepa);
                                    sPrintH.append("E: " + csH.getString(csH.getColumnIndex("EMAIL")) + sepa);
                                    sPrintH.append("W:" + csH.getString(csH.getColumnIndex("ADDRESS")) + sepa);
                                    sPrintH.append("PS:" + csH.getString(csH.getColumnIndex("PS")) + sepa);
                                    sPrintH.append("E" + sepa);
                                    sPrintH.append("~P1" + sepa);
                                    if (sPrintH.toString().length() > 0) {
                                        String address = Utilis.getIni(GalleryViewO.this, "SYS", "BAR_IP", 2);
                                        int port = Utilis.toInt(Utilis.getIni(GalleryViewO.this, "SYS", "BAR_IP", 3));
                                        Socket client = new Socket();
                                        try {
                                            // send the label to the barcode printer
                                            Utilis.connect(client, address, port, 2 * 1000);

                                            DataOutputStream out = new DataOutputStream(client.getOutputStream());
                                            byte[] data = (new String(sPrintH.toString().getBytes("UTF8"))).getBytes("BIG5");
                                            Utilis.write(out, data);

                                            client.close();

                                            Toast.makeText(GalleryViewO.this, "已成功傳送名條到條碼機!!", Toast.LENGTH_LONG).show();
                                        } catch (UnknownHostException e) {
                                            Toast.makeText(GalleryViewO.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                                        } catch (SocketException e) {
                                            Toast.makeText(GalleryViewO.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                                        } catch (IOException e) {
                                            Toast.makeText(GalleryViewO.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                                        } finally {
                                            try {
                                                client.close();
                                            } catch (IOException e2) {
                                            }
                                        }

                                    }
                                }
                                csH.close();
                                dbH.close();
                                break;
                            case 5: // 追蹤
                                // History is looked up by the goods number before the first "-",
                                // when a "-" appears after position 0; "A123-RED" gives "A123" and
                                // "-A1" is kept whole.
                                String GoodsNo = list.get(locations).get("item_rul").toString();
                                if (GoodsNo.indexOf("-") > 0) {
                                    GoodsNo = GoodsNo.substring(0, GoodsNo.indexOf("-"));
                                }
                                try {
                                    intent = new Intent();
                                    intent.putExtra("QHis_kind", nKind);
                                    // QHis receives mode 6 when this screen runs in mode 2 and
                                    // mode 5 otherwise, plus the current kind.
                                    if (GalleryViewO.mMode == 2) {
                                        intent.putExtra("QHis_mode", 6);
                                    } else {
                                        intent.putExtra("QHis_mode", 5);
                                    }
                                    intent.putExtra("QHis_User", "");
                                    intent.putExtra("QHis_Goods", GoodsNo);
                                    intent.setClass(GalleryViewO.this, QHis.class);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 6: // 放大
                                String mImagePath = list.get(locations).get("item_rpic").toString();
                                if (mImagePath != null) {
                                    try {
                                        // The picture screen opens only for paths longer than 10
                                        // characters, so empty or short placeholder paths are
                                        // ignored.
                                        if (mImagePath.length() > 10) {
                                            intent = new Intent();
                                            intent.setClass(GalleryViewO.this, Show_imagebig.class);
                                            intent.putExtra("image", mImagePath);
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 7: // 清除所有預購交易

                                // Same as case 2 but for every row: each row with a nonzero order
                                // count is toasted, zeroed and flagged. Mode 2 is excluded.
                                if (GalleryViewO.mMode != 2) {
                                    for (int i = 0; i < list.size(); i++) {
                                        HashMap<String, Object> map1 = list.get(i);
                                        if (Utilis.toInt(map1.get("item_rcc").toString()) == 0) {

                                        } else {
                                            Toast.makeText(GalleryViewO.this,
                                                    map1.get("item_rul").toString() + map1.get("item_rdl").toString()
                                                            + map1.get("item_rdc").toString() + map1.get("item_rh1").toString(),
                                                    Toast.LENGTH_LONG).show();
                                            map1.put("item_rcc", "0");
                                            map1.put("item_rcb", true);
                                            list.set(i, map1);
                                            list.listIterator(i);
                                            adapter1.notifyDataSetChanged();
                                        }
                                    }
                                }
                                break;
                            case 8: // 清除所有留貨交易
                                // Zeroes the reserve count of every row that has one and flags
                                // those rows; order counts are left as they are.
                                if (GalleryViewO.mMode != 2) {
                                    for (int i = 0; i < list.size(); i++) {
                                        HashMap<String, Object> map1 = list.get(i);
                                        if (Utilis.toInt(map1.get("item_rcr").toString()) > 0) {
                                            Toast.makeText(GalleryViewO.this,
                                                    map1.get("item_rul").toString() + map1.get("item_rdl").toString()
                                                            + map1.get("item_rdc").toString() + map1.get("item_rh1").toString(),
                                                    Toast.LENGTH_LONG).show();
                                            map1.put("item_rcr", "0");
                                            map1.put("item_rcb", true);
                                            list.set(i, map1);
                                            list.listIterator(i);
                                            adapter1.notifyDataSetChanged();
                                        }
                                    }
                                }
                                break;

                            case 9: // 留貨維護
                                // Maintenance needs a connection and of_line 1. It starts only
                                // while SYS/SEASON field 4 is not "0"; at "0" a toast asks to wait
                                // instead. Argument "0" selects reserve maintenance and "1" in
                                // case 10 selects order maintenance.
                                if (Utilis.haveInternet(GalleryViewO.this) && of_line == 1) {
                                    if (!Utilis.getIni(GalleryViewO.this, "SYS", "SEASON", 4).equalsIgnoreCase("0")) {
                                        DBCloud.aa0_aa1_auto_HI_ORNY(GalleryViewO.this, "", "0");
                                        Toast.makeText(GalleryViewO.this, "留貨維護中,請稍後!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(GalleryViewO.this, "正常同步程序正在進行中,請稍後!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                            case 10: // 預購維護
                                if (Utilis.haveInternet(GalleryViewO.this) && of_line == 1) {
                                    if (!Utilis.getIni(GalleryViewO.this, "SYS", "SEASON", 4).equalsIgnoreCase("0")) {
                                        DBCloud.aa0_aa1_auto_HI_ORNY(GalleryViewO.this, "", "1");
                                        Toast.makeText(GalleryViewO.this, "預購維護維護中,請稍後!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(GalleryViewO.this, "正常同步程序正在進行中,請稍後!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                            case 11: // 返回

                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Back asks for confirmation. On OK, if any row is flagged a second dialog must choose option
     * 0 before the screen closes; with no flagged rows it closes at once. Returning true keeps the
     * default back handling from running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.str_msg)).setMessage(getString(R.string.msg_exitgalleryviewo))
                    .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int chk = 0;
                            // The first row with item_rcb true is enough to need the second
                            // confirmation.
                            if (list != null && list.size() > 0) {
                                for (int x = 0; x < list.size(); x++) {
                                    if ((Boolean) list.get(x).get("item_rcb") == true) {
                                        chk = 1;
                                        break;
                                    }
                                }
                                if (chk == 1) {
                                    DialogUtilis.showDialog(GalleryViewO.this, "資料已異動!!是否放棄轉單?", -1, new String[]{"放棄轉單", "繼續執行"}, new IDialog() {
                                        @Override
                                        public void onDialogFinish(int which, String str) {
                                            if (which == 0) {
                                                if (list != null && list.size() > 0) {
                                                    list.clear();
                                                }
                                                Intent intentS = new Intent();
                                                intentS.putExtra("GVPO_modify", 0);
                                                setResult(Activity.RESULT_OK, intentS);
                                                finish();
                                            }
                                        }
                                    });
                                }
                            }
                            if (chk == 0) {
                                if (list != null && list.size() > 0) {
                                    list.clear();
                                }
                                Intent intentS = new Intent();
                                intentS.putExtra("GVPO_modify", 0);
                                setResult(Activity.RESULT_OK, intentS);
                                finish();
                            }
                        }
                    }).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the grouped qitems query for the current mMode and stores its WHERE clause in ASKc.
     * Any mode other than 0–4 yields an empty string.
     */
    private String SearchBG() {
        StringBuffer mySqlBuf = new StringBuffer();

        // Mode 0 lists one customer's rows that are checked but not confirmed; mode 1 does the
        // same for one goods number.
        if (mMode == 0) {
            mySqlBuf.append("select" + SQLSTD + ",sum(UNIT) as UNITS from qitems");
            ASKc = " where ISCONFIRM<>'Y' and ISCHECK='Y' and USER='" + mUser + "' and DEPTNO='" + mDept + "' and QKIND='" + mKind + "'";
            mySqlBuf.append(ASKc + " group by" + SQLSTD + "order by FORMDATE,GOODSNOS,UNITPRICE,DISCOUNT,CREATEDATETIME,ISCONFIRM");
        } else if (mMode == 1) {
            mySqlBuf.append("select" + SQLSTD + ",sum(UNIT) as UNITS from qitems");
            ASKc = " where ISCONFIRM<>'Y' and ISCHECK='Y' and GOODSNO='" + mGoods + "' and DEPTNO='" + mDept + "' and QKIND='" + mKind + "'";
            mySqlBuf.append(ASKc + " group by" + SQLSTD + "order by FORMDATE,GOODSNOS,UNITPRICE,DISCOUNT,CREATEDATETIME,ISCONFIRM");
        } else if (mMode == 2) {
            mySqlBuf.append("select" + SQLSTD + ",sum(UNIT) as UNITS from qitems");
            ASKc = " where (ISCONFIRM='R' and ISCHECK='Y') and USER='" + mUser + "' and DEPTNO='" + mDept + "' and QKIND='" + mKind + "'";
            mySqlBuf.append(ASKc + " group by" + SQLSTD + "order by FORMDATE,GOODSNOS,UNITPRICE,DISCOUNT,CREATEDATETIME,ISCONFIRM");
        } else if (mMode == 3) {
            ASK = ASKg;
            mySqlBuf.append("select" + SQLSTD + ",sum(UNIT) as UNITS from qitems");
            ASKc = " where ISCONFIRM<>'Y' and ISCHECK='Y'  and DEPTNO='" + mDept + "' and QKIND='" + mKind + "' " + ASK;
            mySqlBuf.append(ASKc + " group by" + SQLSTD + "order by GOODSNOS,FORMDATE,USER,UNITPRICE,DISCOUNT,CREATEDATETIME,ISCONFIRM");
        } else if (mMode == 4) {
            ASK = ASKg;
            mySqlBuf.append("select" + SQLSTD + ",sum(UNIT) as UNITS from qitems");
            ASKc = " where ISCONFIRM<>'Y' and ISCHECK='Y'  and DEPTNO='" + mDept + "' and QKIND='" + mKind + "' " + ASK;
            mySqlBuf.append(ASKc + " group by" + SQLSTD + "order by GOODSNOS,FORMDATE,USER,UNITPRICE,DISCOUNT,CREATEDATETIME,ISCONFIRM");
        }
        return mySqlBuf.toString();
    }

    /**
     * Same grouped query over all customers with the current ASK filter, sorted by goods first;
     * printForm2 relies on this so each product's rows are adjacent.
     */
    private String SearchByGoods() {
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.append("select" + SQLSTD + ",sum(UNIT) as UNITS from qitems");
        ASKc = " where ISCONFIRM<>'Y' and ISCHECK='Y' and DEPTNO='" + mDept + "' and QKIND='" + mKind + "' " + ASK;
        mySqlBuf.append(ASKc + " group by" + SQLSTD + "order by GOODSNOS,FORMDATE,USER,UNITPRICE,DISCOUNT,CREATEDATETIME");
        return mySqlBuf.toString();
    }

    /**
     * Sorted by customer first, so printForm1 sees each customer's rows together.
     */
    private String SearchByUser() {
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.append("select" + SQLSTD + ",sum(UNIT) as UNITS from qitems");

        ASKc = " where ISCONFIRM<>'Y' and ISCHECK='Y'  and DEPTNO='" + mDept + "' and QKIND='" + mKind + "' " + ASK;
        mySqlBuf.append(ASKc + " group by" + SQLSTD + "order by USER,GOODSNOS,FORMDATE,UNITPRICE,DISCOUNT,CREATEDATETIME");
        return mySqlBuf.toString();
    }

    /**
     * Loads rows for BufUserStr, either through the server (reply handled by mHandlerGVO) or
     * directly from the local database (showList called before returning). print is stored in
     * printYN for showList.
     */
    private void QuerySqlUser(int print) {
        printYN = print;
        // Empties the adapter's list, which is normally this same list object, and drops the
        // reference so the next showCheckBoxListViewC call starts a fresh list.
        if (adapter1 != null && adapter1.getCount() > 0) {
            adapter1.list.clear();
        }
        list = null;

        if (Utilis.haveInternet(this) && of_line != 0) {

            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();

            // Values and field names are joined with ";" and split again, so they pair up by
            // position only while no value contains ";". A trailing empty LUPDATE value is dropped
            // by split, and the loop below follows the value array.
            bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
            bfstrF.append("UID").append(";");
            bfstr.append(mBankn).append(";");
            bfstrF.append("BANKNAME").append(";");
            bfstr.append(mDept).append(";");
            bfstrF.append("DEPTNO").append(";");
            bfstr.append(deptStr[5]).append(";");
            bfstrF.append("QPART").append(";");
            bfstr.append(Utilis.getIni(this, "SYS", "TRADENAME", 8)).append(";");
            bfstrF.append("ALONE").append(";");
            bfstr.append(ASKc).append(";");
            bfstrF.append("ASKC").append(";");
            bfstr.append(BufUserStr).append(";");
            bfstrF.append("ASKSQL").append(";");
            bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 4));
            bfstrF.append("LUPDATE");

            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");

            new Thread() {
                @Override
                public void run() {
                    try {
                        String uriAPI = "http://" + Utilis.getIni(GalleryViewO.this, "SYS", "IMPORT", 1) + File.separator
                                + Utilis.getIni(GalleryViewO.this, "SYS", "IMPORT", 2) + File.separator + "aa0_aa1_gvor.php";
                        HttpPost httpRequest = new HttpPost(uriAPI); // 创建HttpPost对象.
                        Log.i("DOWNLOAD_GalleryViewOR_", "VISIT_PHP=" + uriAPI);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();   // 封装请求参数.
                        for (int x = 0; x < fields.length; x++) {
                            params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                        }
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        try {
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 发送POST请求.
                            HttpResponse httpResponse = httpClient.execute(httpRequest);
                            // Only a 200 reply reaches the handler. Other statuses and exceptions
                            // are logged, and the list stays empty because it was cleared above.
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {   // 表示请求成功.
                                String strResult = EntityUtils.toString(httpResponse.getEntity());
                                mHandlerGVO.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            httpClient.getConnectionManager().shutdown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } else if (of_line == 0) {
            SQLiteDatabase db = Utilis.getDB(this);
            Cursor cs = db.rawQuery(BufUserStr, null);
            if (cs.getCount() > 0) {
                String returnstr = "aa0aa1_gvor;SSSS\r\n";
                while (cs.moveToNext()) {
                    // Columns 0–12 are the SQLSTD columns and 13 is UNITS, matching the field
                    // indexes showList reads; a NULL column becomes the text "null".
                    for (int read = 0; read <= 13; read++) {
                        returnstr = returnstr + cs.getString(read) + ";";
                    }
                    returnstr = returnstr + "SSSS\r\n";
                }
                db.close();
                cs.close();
                // SCmode 2 still allows the printout requested by printYN.
                showList(returnstr, 2);
            } else {
                db.close();
                cs.close();
                Intent intentS = new Intent();
                intentS.putExtra("GVPO_modify", 0);
                setResult(Activity.RESULT_OK, intentS);
                finish();
            }
        } else {
            Intent intentS = new Intent();
            intentS.putExtra("GVPO_modify", 0);
            setResult(Activity.RESULT_OK, intentS);
            finish();
        }

    }

    // mUs, mGo, mGn, mPg, OD, RD, Ot, Rt
    public void showCheckBoxListViewC(String mUs, String mGo, String mGn, String mPg, String OD, String RD, int Ot, int Rt, String DISC, String UNITP, String CTIME) {
        if (list == null) {
            list = new ArrayList<HashMap<String, Object>>();
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("item_rul", mGo); // 品號
        map.put("item_rcl", mGn); // 品名
        map.put("item_rcc", "" + Ot); // 現在訂單商品數量
        map.put("item_rcr", "" + Rt); // 現在留貨商品數量

        map.put("item_rdl", mUs); // 客戶代號
        map.put("item_rdc", OD); // 訂單日期
        map.put("item_rdr", RD); // 留貨日期
        // The loaded counts are kept apart from the editable ones so ItemCount can restore them
        // and save can compute the difference.
        map.put("item_rh1", "" + Ot);
        map.put("item_rh2", "" + Rt);
        // mFnO and mFnR are read from the fields at the time of the call, so showList must set
        // them before emitting a row.
        map.put("item_rh3", "" + mFnO); // 訂單號碼
        map.put("item_rh4", "" + mFnR); // 留貨號碼
        map.put("item_rpic", mPg); // 圖片路徑
        map.put("item_riv", null); // 預留欄位
        map.put("item_rcb", false);

        map.put("item_acl", DISC);
        map.put("item_acc", UNITP);
        map.put("item_acr", "");
        map.put("item_rtm", CTIME);

        list.add(map);

        // The key and id arrays are matched by position inside MyAdapter1: keyString[13] is the
        // changed flag and keyString[7]/[8] the loaded counts.
        adapter1 = new MyAdapter1(GalleryViewO.this, list, R.layout.list_repo, new String[]{"item_rul", "item_rcl", "item_rcc", "item_rcr", "item_rdl", "item_rdc",
                "item_rdr", "item_rh1", "item_rh2", "item_rh3",
                "item_rh4", "item_rpic", "item_riv", "item_rcb", "item_acl", "item_acc", "item_acr", "item_rtm"}, new int[]{R.id.item_rul, R.id.item_rcl, R.id.item_rcc, R.id.item_rcr, R.id.item_rdl, R.id.item_rdc,
                R.id.item_rdr, R.id.item_rh1, R.id.item_rh2, R.id.item_rh3,
                R.id.item_rh4, R.id.item_rpic, R.id.item_riv, R.id.item_rcb, R.id.item_acl, R.id.item_acc, R.id.item_acr, R.id.item_rtm});

        mListView.setAdapter(adapter1);

    }

    /**
     * Writes the company name, a title and two rule lines to sPrintB and leaves Loca at 112 (30+2,
     * then +50, +25, +5). Type 0 titles the per-customer list and type 1 the per-goods list; any
     * other type writes nothing and leaves Loca unchanged.
     */
    private void getPrintitle(int type) {
        if (type == 0) {
            Loca = 30;
            Loca += 2;
            sPrintB.append("AZ,20," + Loca + ",2,2,0,0," + compStr[0] + sepa);
            Loca += 50;
            sPrintB.append("AZ,20," + Loca + ",1,2,0,0,會員 - 預購留貨明細理貨清單" + sepa);
            Loca += 25;
            sPrintB.append("AZ,20," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
            Loca += 5;
            sPrintB.append("AZ,20," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);

        } else if (type == 1) {
            Loca = 30;
            Loca += 2;
            sPrintB.append("AZ,20," + Loca + ",2,2,0,0," + compStr[0] + sepa);
            Loca += 50;
            sPrintB.append("AZ,20," + Loca + ",1,2,0,0,商品 - 預購留貨明細理貨清單" + sepa);
            Loca += 25;
            sPrintB.append("AZ,20," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
            Loca += 5;
            sPrintB.append("AZ,20," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);

        }
    }

    private void showList(String Data, int SCmode) {

        String[] Linea = Data.split("SSSS\r\n");
        String[] arrayField = null;
        int Otot = 0, Rtot = 0;
        String mUserO = "", mUserN = "", mGoodsO = "", mGoodsN = "", Ofdate = "", Rfdate = "", PicO = "", DISC = "", UNITP = "";
        String oDISC = "", oUNITP = "", CTIME = "";
        int aPare = 0;
        // This local counter hides the field of the same name, which keeps its value.
        int records = 0;
        for (int read = 1; read < Linea.length; read++) {
            arrayField = Linea[read].split(";");
            records += 1;

            if (mMode != 2) {
                // The first row seeds the current group; it then also passes the merge test below,
                // which adds its quantity.
                if (records == 1) {
                    mUserO = arrayField[0];
                    mUser = mUserO;
                    mUserN = arrayField[1];
                    mGoodsO = arrayField[2];
                    // Goods text is the name plus "/" and the UNIT1 field, e.g. "Shirt/M".
                    mGoodsN = arrayField[3] + "/" + arrayField[8];

                    String aFno = arrayField[9];
                    DISC = arrayField[10];
                    UNITP = arrayField[11];
                    oDISC = DISC;
                    oUNITP = UNITP;
                    CTIME = arrayField[12];

                    // Default form numbers are department, a digit and customer: with department
                    // "A1" and customer "C001", mFnR is "A16C001" and mFnO "A15C001". The +
                    // operators join them as text.
                    mFnR = mDept + 6 + mUser;
                    mFnO = mDept + 5 + mUser;
                    // When the first row is an order row (ISCONFIRM 'O', or 'N' with ISCHECK 'Y'),
                    // its own form number replaces the default order number.
                    if (arrayField[5].equalsIgnoreCase("O") || (arrayField[5].equalsIgnoreCase("N") && arrayField[6].equalsIgnoreCase("Y"))) {
                        mFnO = aFno;
                    }
                    aPare = 1;

                    PicO = arrayField[4];
                    // A picture path with "/cwbuyer/" after position 0 has everything before that
                    // marker swapped for this device's external storage root, e.g.
                    // "/mnt/x/cwbuyer/a.jpg" becomes "<root>/cwbuyer/a.jpg".
                    if (PicO.indexOf("/cwbuyer/") > 0) {
                        PicO = PicO.replace(PicO.substring(0, PicO.indexOf("/cwbuyer/")), Environment.getExternalStorageDirectory().getAbsolutePath());
                        arrayField[4] = PicO;
                    }
                }

                // A row merges into the current group only when goods, customer, discount, unit
                // price and creation time all match and aPare is nonzero. After a merge aPare
                // stays 1 only for the first record, so each group takes its starting row plus at
                // most one more row.
                if (arrayField[2].equalsIgnoreCase(mGoodsO) && arrayField[0].equalsIgnoreCase(mUser) && arrayField[10].equalsIgnoreCase(oDISC) &&
                        arrayField[11].equalsIgnoreCase(oUNITP) && arrayField[12].equalsIgnoreCase(CTIME) && aPare != 0) {
                    String s = arrayField[9];

                    CTIME = arrayField[12];
                    // A reserve row (ISCONFIRM 'R') supplies the reserve form number; any other
                    // row supplies the order form number.
                    if (arrayField[5].equalsIgnoreCase("R")) {
                        mFnR = arrayField[9];
                    } else {
                        mFnO = arrayField[9];
                    }
                    aPare = (records == 1) ? 1 : 0;
                    // Quantities and dates are split by row type: 'R' rows add to the reserve
                    // total, every other row adds to the order total. E.g. an 'O' row of 2 and an
                    // 'R' row of 1 give order 2 and reserve 1.
                    if (!arrayField[5].equalsIgnoreCase("R")) {
                        Otot += Utilis.toInt(arrayField[13]);
                        Ofdate = arrayField[7];
                    } else {
                        Rtot += Utilis.toInt(arrayField[13]);
                        Rfdate = arrayField[7];
                    }

                } else {
                    // A row that does not merge closes the previous group, which is emitted first,
                    // and then starts the new group from its own fields.
                    showCheckBoxListViewC(mUserO + "/" + mUserN, mGoodsO, mGoodsN, PicO, Ofdate, Rfdate, Otot, Rtot, DISC, UNITP, CTIME);
                    Otot = 0;
                    Rtot = 0;
                    Ofdate = "";
                    Rfdate = "";
                    mUserO = arrayField[0];
                    mUser = mUserO;
                    String aFno = arrayField[9];
                    DISC = arrayField[10];
                    UNITP = arrayField[11];

                    mFnO = mDept + 5 + mUser;
                    mFnR = mDept + 6 + mUser;
                    CTIME = arrayField[12];
                    aPare = 1;
                    if (arrayField[5].equalsIgnoreCase("R")) {
                        mFnR = aFno;
                    } else {
                        mFnO = aFno;
                    }
                    mUserN = arrayField[1];
                    mGoodsO = arrayField[2];
                    mGoodsN = arrayField[3] + "/" + arrayField[8];

                    PicO = arrayField[4];
                    if (PicO.indexOf("/cwbuyer/") > 0) {
                        PicO = PicO.replace(PicO.substring(0, PicO.indexOf("/cwbuyer/")), Environment.getExternalStorageDirectory().getAbsolutePath());
                        arrayField[4] = PicO;
                    }

                    if (!arrayField[5].equalsIgnoreCase("R")) {
                        Otot = Utilis.toInt(arrayField[13]);
                        Ofdate = arrayField[7];
                    } else {
                        Rtot = Utilis.toInt(arrayField[13]);
                        Rfdate = arrayField[7];
                    }

                    oDISC = DISC;
                    oUNITP = UNITP;

                }
            } else {
                // Mode 2 skips merging: every row becomes its own list row with its quantity as
                // the order count and 0 reserved.
                mUserO = arrayField[0];
                mUser = mUserO;
                mUserN = arrayField[1];
                mGoodsO = arrayField[2];
                mGoodsN = arrayField[3] + "/" + arrayField[8];

                DISC = arrayField[10];
                UNITP = arrayField[11];

                mFnO = arrayField[9];
                aPare = 0;

                PicO = arrayField[4];

                if (PicO.indexOf("/cwbuyer/") > 0) {
                    PicO = PicO.replace(PicO.substring(0, PicO.indexOf("/cwbuyer/")), Environment.getExternalStorageDirectory().getAbsolutePath());
                    arrayField[4] = PicO;
                }

                Otot = Utilis.toInt(arrayField[13]);
                Rtot = 0;
                Ofdate = arrayField[9];
                CTIME = arrayField[12];

                showCheckBoxListViewC(mUserO + "/" + mUserN, mGoodsO, mGoodsN, PicO, Ofdate, Rfdate, Otot, Rtot, DISC, UNITP, CTIME);

            }

        }

        // The last group has no following row to close it, so it is emitted here.
        if (records > 0 && mMode != 2) {
            showCheckBoxListViewC(mUserO + "/" + mUserN, mGoodsO, mGoodsN, PicO, Ofdate, Rfdate, Otot, Rtot, DISC, UNITP, CTIME);
        }
        // Prints once loading is done when QuerySqlUser asked for it; SCmode 1 suppresses this.
        if (printYN == 1 && SCmode != 1) {
            printForm1();

        } else if (printYN == 2 && SCmode != 1) {
            printForm2();
        }
    }

    /**
     * Upserts the qhead rows of a server reply. Each ";" record maps by position onto the 37 names
     * below, with field 3 as FORMNO; all records commit together or not at all.
     */
    private void updateQhead(String Data) {
        String[] colNames = {"TR", "ID", "QKIND", "FORMNO", "HANDNO", "FORMDATE", "CREATEDATETIME", "ISCONFIRM", "ISCHECK",
                "ISLIST", "EMPID", "EMPNAME", "USER", "USERNAME", "TRADETYPE", "DEPTNO", "ORDCASH", "ORDCARD", "CASH", "CARD", "ATOT",
                "ORDDATE", "FINEDATE", "ASUM", "BSUM", "BILLRATE", "COSTS", "TURESUM", "DISMONEY", "BANKNO", "BANKNAME",
                "ATM", "ATMDATE", "TRCASH", "PS", "PS1", "PS2"};
        String[] Linea = Data.split("SSSS\r\n");
        String[] arrayField;
        ContentValues value;
        SQLiteDatabase db = Utilis.getDB(this);
        db.beginTransaction();

        try {
            for (int read = 0; read < Linea.length; read++) {
                value = new ContentValues();
                arrayField = Linea[read].split(";");
                int sucUpdate = 0;

                // The key is read before the loop so the update matches the form number sent by
                // the server.
                String[] args = {arrayField[3]};
                // TR is forced to "Y0" in place of field 0, which marks the head as already
                // synced; onCreate looks for heads without this mark.
                value.put(colNames[0], "Y0");
                for (int ff = 1; ff < arrayField.length; ff++) {
                    // Missing values and the texts "NULL" or "nu" are stored as "0".
                    if (arrayField[ff] == null || arrayField[ff].equalsIgnoreCase("NULL") || arrayField[ff].equalsIgnoreCase("nu")) {
                        arrayField[ff] = "0";
                    }
                    value.put(colNames[ff], arrayField[ff]);

                }

                // Records not already present are inserted, so a reply can create heads as well as
                // refresh them.
                sucUpdate = db.update("qhead", value, "FORMNO=?", args);
                if (sucUpdate == 0) {
                    db.insert("qhead", null, value);
                }

            }

            // Any exception, such as a record with more fields than column names, skips this line,
            // so endTransaction rolls back the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        db.close();

    }

    /**
     * Upserts the qitems rows of a server reply, each mapped by position onto the 53 names below.
     * A row is matched on FORMNO, GOODSNOS, USER, DISCOUNT, UNITPRICE and CREATEDATETIME, the same
     * key the save button uses.
     */
    private void updateQitems(String Data) {
        String[] colNames = {"TR", "ID", "QKIND", "FORMNO", "HANDNO", "FORMDATE", "CREATEDATETIME", "ISCONFIRM", "ISCHECK",
                "EMPID", "EMPNAME", "USER", "USERNAME", "TRADETYPE", "DEPTNO", "GOODSNO", "GOODSNOS", "SOURCENO", "UNIT1",
                "UNIT2", "UNIT", "UNITPRICE", "DISCOUNT", "ACOST", "RATE", "RATEPRICE", "REALSUM", "SUBPRICE",
                "P0", "P1", "P2", "P3", "P4", "P5", "COLOR", "SIZE", "ORDDATE", "FINEDATE",
                "BATCH", "SUPPLY", "GOODSTYPE", "GOODSNAME", "COLORS", "SIZES", "UNIT10", "UNIT20", "UNIT30", "UNIT40",
                "PIC", "PS", "SEASON", "COUNTRY", "YEAR"};

        String[] Linea = Data.split("SSSS\r\n");
        String[] arrayField;
        ContentValues value;
        SQLiteDatabase db = Utilis.getDB(this);
        db.beginTransaction();
        try {
            for (int read = 0; read < Linea.length; read++) {
                String chg;
                arrayField = Linea[read].split(";");
                value = new ContentValues();

                // Field 48 is PIC; the storage prefix is rewritten the same way showList does it
                // for pictures.
                if (arrayField[48].indexOf("/cwbuyer/") > 0) {
                    chg = arrayField[48].replace(arrayField[48].substring(0, arrayField[48].indexOf("/cwbuyer/")),
                            Environment.getExternalStorageDirectory().getAbsolutePath());
                    arrayField[48] = chg;
                }
                // Unlike updateQhead, field 0 is kept and stored as TR.
                for (int ij = 0; ij < arrayField.length; ij++) {
                    if (arrayField[ij] == null || arrayField[ij].equalsIgnoreCase("NULL") || arrayField[ij].equalsIgnoreCase("nu")) {
                        arrayField[ij] = "0";
                    }
                    value.put(colNames[ij], arrayField[ij]);
                }

                // Key values by position: 3 FORMNO, 16 GOODSNOS, 11 USER, 22 DISCOUNT, 21
                // UNITPRICE, 6 CREATEDATETIME.
                String[] args = {arrayField[3], arrayField[16], arrayField[11], arrayField[22], arrayField[21], arrayField[6]};
                int sucUpdate = db.update("qitems", value, "FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?", args);
                if (sucUpdate == 0) {
                    db.insert("qitems", null, value);
                }

            }

            // As in updateQhead, an exception rolls back every row of the reply.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        db.close();

    }

    /**
     * Prints the rows grouped by customer, expecting the SearchByUser ordering so each customer's
     * rows are adjacent. Each item takes 75 units of Loca (15+50+10), and each customer header
     * takes 105 units plus a code line.
     */
    private void printForm1() {

        String mCust;
        HashMap<String, Object> map;
        int cuOrder = 0, cuKeep = 0, LocaC = 0, cuKeepMoney = 0, cuOrderMoney = 0;
        if (list != null && list.size() > 0) {
            // A fresh buffer from PosUtilis for printer kind compStr[8]; the title leaves Loca at
            // 112.
            sPrintB = PosUtilis.getPrintKind(this, Utilis.toInt(compStr[8]));
            getPrintitle(0);
            map = list.get(0);
            mCust = map.get("item_rdl").toString();
            Loca += 35;
            sPrintB.append("AZ,20," + Loca + ",1,1,0,0," + mCust + " 訂日" + map.get("item_rdc").toString() + sepa);

            // The customer code before "/" follows a "$"; the text before "/" must exist, as
            // item_rdl is USER/USERNAME.
            sPrintB.append("BQ,440," + Loca + ",1,5,15,0,0,$" + mCust.substring(0, mCust.indexOf("/")) + sepa);
            // LocaC remembers a slot 25 units below the customer header; that customer's totals
            // are written there once all of the customer's items have been counted.
            LocaC = Loca + 25;
            Loca += 40;
            sPrintB.append("AZ,20," + Loca + ",1,1,0,0,-------------------------------------------------" + sepa);

            for (int x = 0; x < list.size(); x++) {
                map = list.get(x);

                // A new customer closes the previous one: its totals go to the saved LocaC slot,
                // and the counters reset after the new header.
                if (!mCust.equalsIgnoreCase(map.get("item_rdl").toString())) {
                    sPrintB.append("AZ,20," + LocaC + ",1,1,0,0, (訂:" + cuOrder + "件 $" + cuOrderMoney + ")(留:" + cuKeep + "件 $" + cuKeepMoney + ")" + sepa);

                    // Past 2400 the current buffer is printed, then after a 3000 ms pause a new
                    // buffer and title start, with Loca reset by getPrintitle.
                    if (Loca > 2400) {
                        PosUtilis.startPrint(this, sPrintB, Loca);
                        SystemClock.sleep(3000);
                        sPrintB = PosUtilis.getPrintKind(GalleryViewO.this, Utilis.toInt(compStr[8]));
                        getPrintitle(0);
                    }
                    mCust = map.get("item_rdl").toString();
                    Loca += 25;
                    sPrintB.append("AZ,20," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                    Loca += 5;
                    sPrintB.append("AZ,20," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                    Loca += 35;
                    sPrintB.append("AZ,20," + Loca + ",1,1,0,0," + mCust + " 訂日" + map.get("item_rdc").toString() + sepa);

                    sPrintB.append("BQ,440," + Loca + ",1,5,15,0,0,$" + mCust.substring(0, mCust.indexOf("/")) + sepa);
                    LocaC = Loca + 25;
                    Loca += 40;
                    sPrintB.append("AZ,20," + Loca + ",1,1,0,0,-------------------------------------------------" + sepa);
                    cuOrderMoney = 0;
                    cuKeepMoney = 0;
                    cuOrder = 0;
                    cuKeep = 0;

                }
                Loca += 15;
                sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + map.get("item_rul").toString() + " 訂(" + map.get("item_rh1").toString() + ")"
                        + "留(" + map.get("item_rh2").toString() + ")" + sepa);
                Loca += 50;
                sPrintB.append("AZ,20," + Loca + ",1,1,0,0," + map.get("item_rcl").toString() + " 訂日" + map.get("item_rdc").toString() + sepa);
                Loca += 10;
                sPrintB.append("AZ,20," + Loca + ",1,1,0,0,-------------------------------------------------" + sepa);

                // Money is the count times discount times unit price divided by 100, narrowed to
                // int by the compound assignment. E.g. 2 ordered at discount 90 and price 150 add
                // 270.
                cuOrderMoney += Utilis.toInt(map.get("item_rh1").toString()) * Utilis.toInt(map.get("item_acl").toString()) *
                        Utilis.toInt(map.get("item_acc").toString()) * 0.01;
                cuKeepMoney += Utilis.toInt(map.get("item_rh2").toString()) * Utilis.toInt(map.get("item_acl").toString()) *
                        Utilis.toInt(map.get("item_acc").toString()) * 0.01;
                cuOrder += Utilis.toInt(map.get("item_rh1").toString());
                cuKeep += Utilis.toInt(map.get("item_rh2").toString());

            }
            // The last customer's totals are written only when there is something to report.
            if (cuKeepMoney > 0 || cuOrder > 0 || cuKeep > 0)
                sPrintB.append("AZ,20," + LocaC + ",1,1,0,0, (訂:" + cuOrder + "件 $" + cuOrderMoney + ")(留:" + cuKeep + "件 $" + cuKeepMoney + ")" + sepa);
            if (sPrintB.toString().length() > 0) {
                PosUtilis.startPrint(this, sPrintB, Loca);
            }

        }

    }


    /**
     * Prints the rows grouped by goods number and name, expecting the SearchByGoods ordering. Each
     * entry takes 60 units of Loca, and each product ends with its order and reserve totals.
     */
    private void printForm2() {

        String mGoods;
        // This local list points at the field list; the loop reads the field directly.
        List<HashMap<String, Object>> list;
        HashMap<String, Object> map;
        int CountTot = 0, CountTotR = 0;
        if (this.list != null && this.list.size() > 0) {
            sPrintB = PosUtilis.getPrintKind(this, Utilis.toInt(compStr[8]));
            getPrintitle(1);
            list = this.list;
            map = list.get(0);
            mGoods = map.get("item_rul").toString() + "/" + map.get("item_rcl").toString();
            Loca += 35;
            sPrintB.append("AZ,20," + Loca + ",1,1,0,0," + mGoods + sepa);
            Loca += 15;
            sPrintB.append("AZ,20," + Loca + ",1,1,0,0,-------------------------------------------------" + sepa);

            for (int x = 0; x < this.list.size(); x++) {
                map = this.list.get(x);

                // A change of goods closes the previous product with its totals and two rule lines
                // before starting the next header.
                if (!mGoods.equalsIgnoreCase(map.get("item_rul").toString() + "/" + map.get("item_rcl").toString())) {
                    Loca += 20;
                    sPrintB.append("AZ,20," + Loca + ",1,1,0,0,合計(預購件數)" + CountTot + " (已留貨件數)" + CountTotR + sepa);
                    Loca += 20;
                    sPrintB.append("AZ,20," + Loca + ",1,1,0,0,-------------------------------------------------" + sepa);

                    if (Loca > 2400) {
                        PosUtilis.startPrint(this, sPrintB, Loca);
                        SystemClock.sleep(3000);
                        sPrintB = PosUtilis.getPrintKind(this, Utilis.toInt(compStr[8]));
                        getPrintitle(1);
                    }
                    mGoods = map.get("item_rul").toString() + "/" + map.get("item_rcl").toString();
                    Loca += 35;
                    sPrintB.append("AZ,20," + Loca + ",1,1,0,0," + mGoods + sepa);
                    Loca += 15;
                    sPrintB.append("AZ,20," + Loca + ",1,1,0,0,-------------------------------------------------" + sepa);
                    CountTot = 0;
                    CountTotR = 0;
                }
                // Each entry prints the customer with the loaded order and reserve counts, not the
                // edited ones.
                Loca += 15;
                sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + map.get("item_rdl").toString() + " 訂(" + map.get("item_rh1").toString() + ")"
                        + "留(" + map.get("item_rh2").toString() + ")" + sepa);
                Loca += 45;
                sPrintB.append("AZ,20," + Loca + ",1,1,0,0,-------------------------------------------------" + sepa);

                CountTot += Utilis.toInt(map.get("item_rh1").toString());
                CountTotR += Utilis.toInt(map.get("item_rh2").toString());
            }
            Loca += 20;
            sPrintB.append("AZ,20," + Loca + ",1,1,0,0,合計(預購件數)" + CountTot + " (已留貨件數)" + CountTotR + sepa);
            Loca += 20;
            sPrintB.append("AZ,20," + Loca + ",1,1,0,0,-------------------------------------------------" + sepa);

            if (sPrintB.toString().length() > 0) {
                PosUtilis.startPrint(this, sPrintB, Loca);
            }

        }
    }

    /**
     * Appends one list row to ServerStr as 16 ";"-ended values in a fixed order that the upload
     * relies on; a missing map value is written as "null".
     */
    private void getListData(HashMap<String, Object> map) {
        ServerStr.append(map.get("item_rul") + ";");
        ServerStr.append(map.get("item_rcl") + ";");
        ServerStr.append(map.get("item_rcc") + ";");
        ServerStr.append(map.get("item_rcr") + ";");
        ServerStr.append(map.get("item_acl") + ";");
        ServerStr.append(map.get("item_acc") + ";");
        ServerStr.append(map.get("item_acr") + ";");
        ServerStr.append(map.get("item_rtm") + ";");
        ServerStr.append(map.get("item_rdl") + ";");
        ServerStr.append(map.get("item_rdc") + ";");
        ServerStr.append(map.get("item_rdr") + ";");
        ServerStr.append(map.get("item_rh1") + ";");
        ServerStr.append(map.get("item_rh2") + ";");
        ServerStr.append(map.get("item_rh3") + ";");
        ServerStr.append(map.get("item_rh4") + ";");
        ServerStr.append(map.get("item_rpic") + ";");

    }

    /**
     * Appends a whole qitems cursor row: columns 0–51 each followed by ";", then column 52 with
     * ";" and "\r\n", so the cursor must have at least 53 columns.
     */
    private void getQitemsData(Cursor csc) {
        for (int items = 0; items < 52; items++) {
            ServerStr.append(csc.getString(items) + ";");
        }
        ServerStr.append(csc.getString(52) + ";" + "\r\n");
    }

    /**
     * Recomputes one head from its qitems rows: HANDNO, ASUM, BSUM, ATOT and COSTS. A head whose
     * form has no qitems rows left is deleted, retired or zeroed, depending on whether any payment
     * is recorded.
     */
    private void reCountHeadO(SQLiteDatabase db, String mKey) {
        Cursor cursorx, cursory, cursorw, cursorz;

        StringBuffer mySqlBuf = new StringBuffer();
        StringBuffer handNo = new StringBuffer();
        int dTrcash = 0, dDismoney = 0;
        double SUBP = 0, SUBQ = 0, Costs = 0;
        ContentValues value;
        String mySql, FormD = Utilis.getCurrentDate();
        // The form date moves back one day when the two-digit value at positions 8–9 of the system
        // time is 5 or less, then "/" becomes "-".
        int Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10));
        if (Ttime <= 5) {
            FormD = Utilis.addDate(FormD, -1);
        }
        FormD = FormD.replace("/", "-");

        mySqlBuf.delete(0, mySqlBuf.toString().length());
        // The quantity column comes from the first digit of mKind, e.g. "31" gives UNIT30.
        mySqlBuf.append("select sum(UNIT" + mKind.substring(0, 1) + "0)");
        mySqlBuf.append(" from qitems where FORMNO ='" + mKey + "'");
        mySqlBuf.append(" and QKIND ='" + mKind + "'");
        // The base query is saved before the sign condition is added, so the negative-quantity
        // query can reuse it.
        mySql = mySqlBuf.toString();

        mySqlBuf.append(" and UNIT" + mKind.substring(0, 1) + "0 >=0 ");
        cursory = db.rawQuery(mySqlBuf.toString(), null);
        if (cursory.getCount() > 0) {
            cursory.moveToFirst();
            // HANDNO starts with "+" and the sum of non-negative quantities; a negative sum is
            // appended after it. E.g. rows 5, 2 and -2 give "+7-2".
            handNo.append("+" + cursory.getInt(0));
        } else {
            handNo.append("+0");
        }
        cursory.close();

        mySqlBuf.delete(0, mySqlBuf.toString().length());
        mySqlBuf.append(mySql);
        mySqlBuf.append(" and UNIT" + mKind.substring(0, 1) + "0 <0 ");
        cursorz = db.rawQuery(mySqlBuf.toString(), null);
        if (cursorz.getCount() > 0) {
            cursorz.moveToFirst();
            if (cursorz.getInt(0) < 0)
                handNo.append("" + cursorz.getInt(0));
        }
        cursorz.close();

        mySqlBuf.delete(0, mySqlBuf.toString().length());

        cursorw = db.rawQuery("select TRCASH,DISMONEY,ISCHECK from qhead where FORMNO ='" + mKey + "' and QKIND ='" + mKind + "'", null);
        if (cursorw.getCount() > 0) {
            cursorw.moveToFirst();
            dTrcash = Utilis.toInt(cursorw.getString(0));
            dDismoney = Utilis.toInt(cursorw.getString(1));
            // SUBP is TRCASH minus DISMONEY from the head, e.g. 500 - 50 = 450, and is added to
            // the item total to form BSUM.
            SUBP = dTrcash - dDismoney;
            cursorw.getString(2);
        }
        cursorw.close();
        mySqlBuf.delete(0, mySqlBuf.toString().length());

        mySqlBuf.append("select sum(UNIT" + mKind.substring(0, 1) + "0) as UNITS,sum(SUBPRICE) as SUBPRIS,");
        mySqlBuf.append("sum(ACOST) as ACOSTS from qitems");
        mySqlBuf.append(" where FORMNO ='" + mKey + "'");
        mySqlBuf.append(" and QKIND ='" + mKind + "'");
        cursorx = db.rawQuery(mySqlBuf.toString(), null);
        // A sum over no rows is NULL, so a form without qitems rows takes the else branch.
        if (cursorx.moveToFirst() && !cursorx.isNull(0)) {
            value = new ContentValues();
            cursorx.moveToFirst();
            Costs = Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));
            // SYS/SDB field 8 sets the rounding of the subtotal: "5" rounds to tens (1234 to 1230,
            // 1235 to 1240), "1" floors to tens (1239 to 1230), "9" ceils to tens (1231 to 1240),
            // any other value rounds to a whole number.
            if (Utilis.getIni(this, "SYS", "SDB", 8).equalsIgnoreCase("5")) {
                SUBQ = Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")) / 10) * 10;
            } else if (Utilis.getIni(this, "SYS", "SDB", 8).equalsIgnoreCase("1")) {
                SUBQ = Math.floor(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")) / 10) * 10;
            } else if (Utilis.getIni(this, "SYS", "SDB", 8).equalsIgnoreCase("9")) {
                SUBQ = Math.ceil(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")) / 10) * 10;
            } else {
                SUBQ = Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")));
            }
            // When useDedbRounding is set, Utilis.dedb replaces both results computed above.
            if (useDedbRounding != 0) {
                SUBQ = Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")), 2);
                Costs = Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")), 3);
            }
            double Atot = cursorx.getDouble(cursorx.getColumnIndex("UNITS"));
            // TR "Y0" and PS2 "ORNY" go with the recount; only the head with this form number and
            // kind is updated.
            value.put("TR", "Y0");
            value.put("FORMDATE", FormD);
            value.put("ASUM", SUBQ);
            value.put("BSUM", SUBP + SUBQ);
            value.put("ATOT", Math.round(Atot));
            value.put("COSTS", Math.round(Costs));
            value.put("HANDNO", handNo.toString());
            value.put("BANKNAME", mBankn);
            value.put("PS2", "ORNY");

            String args[] = {mKey, mKind};
            db.update("qhead", value, "FORMNO=? and QKIND=?", args);
        } else {
            String SQL;
            Cursor csH = db.rawQuery(("select * from qhead where FORMNO='" + mKey + "'"), null);
            if (csH.getCount() > 0) {
                csH.moveToFirst();
                // A head with no items and no recorded payment (all six payment fields zero) is
                // removed offline, or kept online with a kind ending in 2, unconfirmed, unchecked
                // and TR "Y2".
                if (csH.getDouble(csH.getColumnIndex("ORDCASH")) == 0 &&
                        csH.getDouble(csH.getColumnIndex("ORDCARD")) == 0 &&
                        csH.getDouble(csH.getColumnIndex("CASH")) == 0 &&
                        csH.getDouble(csH.getColumnIndex("CARD")) == 0 &&
                        csH.getDouble(csH.getColumnIndex("ATM")) == 0 &&
                        csH.getDouble(csH.getColumnIndex("TRCASH")) == 0) {
                    if (of_line == 0) {
                        // Offline, the delete covers every kind starting with the same digit.
                        SQL = "delete from qhead where FORMNO='" + mKey + "' and QKIND LIKE '" + mKind.substring(0, 1) + "%'";
                        db.execSQL(SQL);
                    } else {
                        SQL = "update qhead set TR='Y2',PS2='ORNY',ID='1008',QKIND='" + mKind.substring(0, 1) + "2',CREATEDATETIME='" +
                                DateUtil.getSystemTime().substring(2, 12) + "',ISCONFIRM='N',ISCHECK='N' ,BANKNAME='" + mBankn + "' where FORMNO='" + mKey + "'";
                        db.execSQL(SQL);
                    }
                } else {
                    // A head with a recorded payment is kept but zeroed and confirmed, with TR
                    // "Y1".
                    SQL = "update qhead set TR='Y1',PS2='ORNY',ID='1056',HANDNO='+0',ISCONFIRM='Y',ISCHECK='N',ATOT='0',ASUM=0,BSUM=0,COSTS=0 where FORMNO='" +
                            mKey + "'";
                    db.execSQL(SQL);
                }
            }
            csH.close();
        }

        cursorx.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Handles every button on the screen by view id. The save branch needs list rows whose
     * item_rcb flag is set; without any it does nothing.
     */
    class MainClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int x, id = v.getId();
            Utilis.runVibrate(GalleryViewO.this);
            int thisR = 0, nowR = 0, nowO = 0, thisO = 0, lastO = 0, lastR = 0, getItems = 0;
            HashMap<String, Object> map;
            int Ttime;
            int chk = 0;
            double adisc = 0, aunitp = 0;
            String CTIME = "";
            String[] args, hListO, hListR;

            switch (id) {
                case R.id.imageButton15: // 搜尋
                    if (mMode != 2) {
                        // Single quotes in the search text are doubled before being placed in the
                        // LIKE filter, e.g. O'K becomes O''K; mode 2 ignores the search.
                        ASK = " and GOODSNO LIKE '%" + mEdSearch.getText().toString().replace("'", "''") + "%' ";
                        BufUserStr = SearchByGoods();
                        QuerySqlUser(0);
                        adapter1.notifyDataSetChanged();
                    }
                    break;
                case R.id.imageButton16: // 復原
                    // Restores the intent filter and the mode's original query.
                    ASK = ASKg;
                    BufUserStr = SearchBG();
                    QuerySqlUser(0);
                    adapter1.notifyDataSetChanged();
                    break;

                // Moves each row's full loaded order and reserve total into reserve and flags
                // every row, e.g. loaded 3 and 1 give order 0 and reserve 4.
                case R.id.btn_allyes: // 全取
                    if (list != null && list.size() > 0) {

                        for (x = 0; x < list.size(); x++) {
                            map = list.get(x);
                            int keepa = Utilis.toInt(map.get("item_rh1").toString()) + Utilis.toInt(map.get("item_rh2").toString());
                            map.put("item_rcc", "0");
                            map.put("item_rcr", "" + keepa);
                            map.put("item_rcb", true);
                            list.set(x, map);
                            list.listIterator(x);
                        }
                        adapter1.notifyDataSetChanged();
                    }
                    break;

                // Puts the loaded counts back on every row and clears every flag.
                case R.id.btn_allno: // 全不取
                    if (list != null && list.size() > 0) {
                        for (x = 0; x < list.size(); x++) {
                            map = list.get(x);
                            map.put("item_rcc", map.get("item_rh1").toString());
                            map.put("item_rcr", map.get("item_rh2").toString());
                            map.put("item_rcb", false);
                            list.set(x, map);
                            list.listIterator(x);
                        }
                        adapter1.notifyDataSetChanged();
                    }
                    break;

                // Totals the loaded and current counts over all rows; "this" is current minus
                // loaded. E.g. loaded 5 ordered and 1 reserved, now 3 and 3, gives -2 and +2.
                case R.id.btn_rcount: // 統計
                    if (list != null && list.size() > 0) {
                        for (x = 0; x < list.size(); x++) {
                            map = list.get(x);
                            lastO += Utilis.toInt(map.get("item_rh1").toString());
                            lastR += Utilis.toInt(map.get("item_rh2").toString());
                            nowO += Utilis.toInt(map.get("item_rcc").toString());
                            nowR += Utilis.toInt(map.get("item_rcr").toString());

                        }

                        thisO = nowO - lastO;
                        thisR = nowR - lastR;
                        DialogUtilis.showDialog(GalleryViewO.this, "會員:" + mUser + "預購&留貨統計一覽表", -1, new String[]{"上次預購_" + lastO, "上次留貨_" + lastR,
                                "本次預購_" + thisO, "本次留貨_" + thisR, "預購尚有_" + nowO, "留貨合計_" + nowR}, new IDialog() {

                            @Override
                            public void onDialogFinish(int which, String str) {

                            }
                        });
                    }
                    break;
                case R.id.btn_exit: // 離開
                    // Same flow as the back key: a flagged row needs a second confirmation,
                    // otherwise the screen closes at once.
                    chk = 0;
                    if (list != null && list.size() > 0) {
                        for (x = 0; x < list.size(); x++) {
                            if ((Boolean) list.get(x).get("item_rcb") == true) {
                                chk = 1;
                                break;
                            }
                        }
                        if (chk == 1) {
                            DialogUtilis.showDialog(GalleryViewO.this, "資料已異動!!是否放棄轉單?", -1, new String[]{"放棄轉單", "繼續執行"}, new IDialog() {
                                @Override
                                public void onDialogFinish(int which, String str) {
                                    if (which == 0) {
                                        if (list != null && list.size() > 0) {
                                            list.clear();
                                        }
                                        Intent intentS = new Intent();
                                        intentS.putExtra("GVPO_modify", 0);
                                        setResult(Activity.RESULT_OK, intentS);
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                    if (chk == 0) {
                        if (list != null && list.size() > 0) {
                            list.clear();
                        }
                        Intent intentS = new Intent();
                        intentS.putExtra("GVPO_modify", 0);
                        setResult(Activity.RESULT_OK, intentS);
                        finish();
                    }

                    break;

                // Turns the flagged rows into qitems changes inside one transaction. On success it
                // recounts and collects heads, then posts the payload and closes; on failure the
                // transaction rolls back and a maintenance run is suggested.
                case R.id.btn_save: // 轉單
                    int goon = 0;
                    for (x = 0; list != null && x < list.size(); x++) {
                        if (((Boolean) list.get(x).get("item_rcb")) == true) {
                            goon = 1;
                            break;
                        }
                    }

                    ContentValues value;

                    if (goon != 0) {
                        int chkSave = 0;
                        String hR, hO, needRcountHeadO = "", needRcountHeadR = "";
                        String SQL;
                        // Same day rollback as reCountHeadO, used as FORMDATE for heads created
                        // below.
                        String FormD = Utilis.getCurrentDate();
                        Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10));
                        if (Ttime <= 5) {
                            FormD = Utilis.addDate(FormD, -1);
                        }
                        FormD = FormD.replace("/", "-");
                        ServerStr.delete(0, ServerStr.toString().length());

                        ServerRecountHead = "";
                        // The payload opens with "updateserver" and a section separator; item rows
                        // follow, then head rows, then the form number list.
                        ServerStr.append("updateserver" + ";HHHH\r\n");

                        if (mMode == 2) {
                            SQLiteDatabase db = Utilis.getDB(GalleryViewO.this);
                            // In mode 2 the rows come from the reserve form (department + 6 +
                            // customer) and mFnO is pointed at it; the moved units go to the form
                            // in mFnR.
                            mFnO = mDept + 6 + mUser;    // 訂貨訂單

                            db.beginTransaction();
                            try {

                                for (x = 0; x < list.size(); x++) {
                                    map = list.get(x);
                                    if (((Boolean) map.get("item_rcb")) == true) {
                                        lastR = Utilis.toInt(map.get("item_rh2").toString());    // 取得上次留貨
                                        nowO = Utilis.toInt(map.get("item_rcc").toString());    // 取得現在訂貨
                                        nowR = Utilis.toInt(map.get("item_rcr").toString());    //          留貨
                                        adisc = Utilis.toDouble(map.get("item_acl").toString());
                                        aunitp = Utilis.toDouble(map.get("item_acc").toString());
                                        // Only the change in reserve is acted on in mode 2, e.g.
                                        // loaded 4 reserved and now 1 gives thisR -3.
                                        thisR = nowR - lastR;                 // thisR 新留貨數
                                        CTIME = map.get("item_rtm").toString();
                                        mGoods = map.get("item_rul").toString();
                                        Cursor csc;
                                        // Every flagged row writes its list values to the payload,
                                        // even when its reserve count is unchanged.
                                        getListData(map);
                                        args = new String[]{mFnO, mGoods, mUser, "" + adisc, "" + aunitp, CTIME};
                                        if (thisR != 0) {

                                            SQL = "select  * from qitems where FORMNO='" + mFnO + "' and GOODSNOS='" + mGoods +
                                                    "' and USER='" + mUser + "' and DISCOUNT=" + adisc + " and UNITPRICE=" + aunitp +
                                                    " and CREATEDATETIME='" + CTIME + "'";
                                            csc = db.rawQuery(SQL, null);
                                            if (csc.getCount() > 0) {
                                                csc.moveToFirst();
                                                // P1 is the per-unit cost, so ACOST becomes
                                                // round(quantity × P1).
                                                double aCost = csc.getDouble(csc.getColumnIndex("P1"));
                                                value = new ContentValues();
                                                csc.moveToFirst();
                                                String Fields[] = new String[csc.getColumnCount()];

                                                for (int xx = 0; xx < csc.getColumnCount(); xx++) {
                                                    Fields[xx] = csc.getString(xx);
                                                }
                                                // The source row keeps the current order count.
                                                // Positions follow the column list of updateQitems:
                                                // 20 UNIT, 46 UNIT30, 23 ACOST, 27 SUBPRICE, and 44,
                                                // 45 and 47 the other UNITn0 columns.
                                                Fields[0] = "Y1";
                                                Fields[20] = "" + nowO;
                                                Fields[46] = "" + nowO;
                                                Fields[23] = "" + Math.round(nowO * aCost);

                                                // SUBPRICE is round(count × price × discount / 100),
                                                // e.g. 3 × 500 × 85 / 100 = 1275.
                                                Fields[27] = "" + Math.round(nowO * aunitp * adisc / 100);
                                                Fields[44] = "0";
                                                Fields[45] = "0";
                                                Fields[47] = "0";
                                                for (int xx = 0; xx < csc.getColumnCount(); xx++) {
                                                    value.put(csc.getColumnName(xx), Fields[xx]);
                                                    ServerStr.append(Fields[xx] + ";");
                                                }
                                                ServerStr.append("\r\n");
                                                db.update("qitems", value, "FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?", args);

                                                ContentValues value1 = new ContentValues();
                                                // The target row is looked up without the creation
                                                // time, so any row of that goods, customer, discount
                                                // and price on mFnR is used.
                                                SQL = "select  * from qitems where FORMNO='" + mFnR + "' and GOODSNOS='" + mGoods + "' and USER='" + mUser +
                                                        "' and DISCOUNT=" + adisc + " and UNITPRICE=" + aunitp;
                                                Cursor csc1 = db.rawQuery(SQL, null);
                                                if (csc1.getCount() > 0) {
                                                    csc1.moveToFirst();
                                                    for (int xx = 0; xx < csc1.getColumnCount(); xx++) {
                                                        Fields[xx] = csc1.getString(xx);
                                                    }
                                                    double aCost1 = csc1.getDouble(csc1.getColumnIndex("P1"));
                                                    CTIME = csc1.getString(csc1.getColumnIndex("CREATEDATETIME"));

                                                    Fields[0] = "Y0";
                                                    Fields[7] = "N";
                                                    Fields[8] = "N";
                                                    Fields[20] = "0";
                                                    // The existing target row's UNIT30 grows by thisR,
                                                    // e.g. 2 + 3 = 5, and cost and subtotal are
                                                    // recomputed on the new count; with useDedbRounding
                                                    // they are computed on thisR instead.
                                                    Fields[46] = "" + (Utilis.toInt(Fields[46]) + thisR);
                                                    Fields[23] = "" + Math.round(Utilis.toInt(Fields[46]) * aCost1);

                                                    Fields[27] = "" + Math.round(Utilis.toInt(Fields[46]) * aunitp * adisc / 100);
                                                    if (useDedbRounding != 0) {
                                                        Fields[23] = "" + Utilis.dedb((thisR * aCost1), 3);
                                                        Fields[27] = "" + Utilis.dedb((thisR * aunitp * adisc / 100), 2);

                                                    }
                                                    Fields[44] = "0";
                                                    Fields[45] = "0";
                                                    Fields[47] = "0";


                                                    for (int xx = 0; xx < csc1.getColumnCount(); xx++) {
                                                        value1.put(csc1.getColumnName(xx), Fields[xx]);
                                                    }

                                                    // The update key switches to the target form and
                                                    // that row's own creation time.
                                                    args[0] = mFnR;
                                                    args[5] = CTIME;
                                                    db.update("qitems", value1, "FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?", args);
                                                } else {
                                                    Fields[0] = "Y0";
                                                    Fields[3] = mFnR;
                                                    Fields[7] = "N";
                                                    Fields[8] = "N";
                                                    Fields[20] = "0";
                                                    Fields[46] = "" + thisR;
                                                    Fields[23] = "" + Math.round(thisR * aCost);
                                                    Fields[27] = "" + Math.round(thisR * aunitp * adisc / 100);
                                                    if (useDedbRounding != 0) {
                                                        Fields[23] = "" + Utilis.dedb((thisR * aCost), 3);
                                                        Fields[27] = "" + Utilis.dedb((thisR * aunitp * adisc / 100), 2);
                                                    }
                                                    Fields[44] = "0";
                                                    Fields[45] = "0";
                                                    Fields[47] = "0";
                                                    for (int xx = 0; xx < csc.getColumnCount(); xx++) {
                                                        value1.put(csc.getColumnName(xx), Fields[xx]);
                                                    }
                                                    db.insert("qitems", null, value1);
                                                }
                                                csc1.close();
                                                value1.clear();
                                                csc.close();

                                            } else {

                                                // A flagged row with no source row triggers reserve
                                                // maintenance online and ends the loop early, so
                                                // nothing is committed.
                                                if (Utilis.haveInternet(GalleryViewO.this) && of_line == 1) {
                                                    if (!Utilis.getIni(GalleryViewO.this, "SYS", "SEASON", 4).equalsIgnoreCase("0")) {
                                                        DBCloud.aa0_aa1_auto_HI_ORNY(GalleryViewO.this, mFnO, "0");
                                                        Toast.makeText(GalleryViewO.this, "請看到留貨維護成功後,再按一次[轉單]!!", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(GalleryViewO.this, "正常同步程序正在進行中,請稍後,再按[轉單]!!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (x == list.size()) {    // commit only when no changed item lacked its row (that breaks off the loop)
                                    db.setTransactionSuccessful();
                                    chkSave = 1;
                                }
                            } catch (Exception e) {
                                // An exception rolls the transaction back and triggers the same
                                // reserve maintenance when online.
                                if (Utilis.haveInternet(GalleryViewO.this) && of_line == 1) {
                                    if (!Utilis.getIni(GalleryViewO.this, "SYS", "SEASON", 4).equalsIgnoreCase("0")) {
                                        DBCloud.aa0_aa1_auto_HI_ORNY(GalleryViewO.this, mFnO, "0");
                                        Toast.makeText(GalleryViewO.this, "請看到留貨維護成功後,再按一次[轉單]!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(GalleryViewO.this, "正常同步程序正在進行中,請稍後,再按[轉單]!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                chkSave = 0;
                            } finally {
                                db.endTransaction();
                            }
                            db.close();
                            // Mode 2 touches a single reserve and order form pair; the head step
                            // below uses these one-element lists.
                            needRcountHeadR = mFnR + ";";
                            needRcountHeadO = mFnO + ";";
                        } else {
                            // 分為"訂貨"與"預購"兩種狀況
                            if (mMode >= 4 || mMode == 2) {
                            } else {
                                // Modes 0, 1 and 3 work through each flagged row. The reserve
                                // change goes first, then the order change, each updating an
                                // existing row or creating one from the other form's row.
                                SQLiteDatabase db = Utilis.getDB(GalleryViewO.this);
                                db.beginTransaction();
                                try {
                                    Cursor csc;
                                    for (x = 0; x < list.size(); x++) {
                                        map = list.get(x);
                                        if (((Boolean) map.get("item_rcb")) == true) {

                                            lastO = Utilis.toInt(map.get("item_rh1").toString());
                                            lastR = Utilis.toInt(map.get("item_rh2").toString());
                                            nowO = Utilis.toInt(map.get("item_rcc").toString());
                                            nowR = Utilis.toInt(map.get("item_rcr").toString());
                                            thisO = nowO - lastO;
                                            thisR = nowR - lastR;
                                            adisc = Utilis.toDouble(map.get("item_acl").toString());
                                            aunitp = Utilis.toDouble(map.get("item_acc").toString());
                                            CTIME = map.get("item_rtm").toString();

                                            // The customer comes from item_rdl, so rows of several
                                            // customers (modes 1 and 3) each use their own form
                                            // pair.
                                            mUser = map.get("item_rdl").toString().substring(0, map.get("item_rdl").toString().indexOf("/"));

                                            // The order form number stored on the row wins; an
                                            // empty one falls back to department + 5 + customer,
                                            // e.g. "A15C001".
                                            mFnO = map.get("item_rh3").toString();
                                            if (mFnO == null || mFnO.length() <= 0) {
                                                mFnO = mDept + 5 + mUser;
                                            }
                                            mFnR = mDept + 6 + mUser;

                                            // Form numbers are appended per row, duplicates
                                            // included; the two lists stay index-aligned so the
                                            // head step can pair entry y of each.
                                            needRcountHeadO = needRcountHeadO + mFnO + ";";
                                            needRcountHeadR = needRcountHeadR + mFnR + ";";
                                            getListData(map);

                                            mGoods = map.get("item_rul").toString();
                                            args = new String[]{mFnR, mGoods, mUser, "" + adisc, "" + aunitp, CTIME};
                                            // getItems makes sure at most one qitems row per list
                                            // row is added to the payload.
                                            getItems = 0;

                                            if (thisR != 0) {
                                                // update the existing reserve row, or create it from the order row
                                                SQL = "select * from qitems where FORMNO='" + mFnR + "' and GOODSNOS='" + mGoods + "' and USER='" + mUser +
                                                        "' and DISCOUNT=" + adisc + " and UNITPRICE=" + aunitp + " and CREATEDATETIME='" + CTIME + "'";
                                                csc = db.rawQuery(SQL, null);
                                                if (csc.getCount() > 0) {
                                                    csc.moveToFirst();
                                                    if (getItems == 0) {
                                                        getQitemsData(csc);
                                                        getItems = 1;
                                                    }
                                                    // The reserve count becomes the stored UNIT30 plus
                                                    // the change, e.g. 2 + 3 = 5; with P1 100, price 500
                                                    // and discount 90, ACOST becomes 500 and SUBPRICE
                                                    // 2250.
                                                    int relR = csc.getInt(csc.getColumnIndex(mUNIT)) + thisR;
                                                    double aPrice = csc.getDouble(csc.getColumnIndex("UNITPRICE"));
                                                    double aDisc = csc.getDouble(csc.getColumnIndex("DISCOUNT"));
                                                    double aCost = csc.getDouble(csc.getColumnIndex("P1"));
                                                    double aCost1 = Math.round(relR * aCost);
                                                    double aPrice1 = Math.round(relR * aPrice * aDisc / 100);
                                                    if (useDedbRounding != 0) {
                                                        aCost1 = Utilis.dedb((relR * aCost), 3);
                                                        aPrice1 = Utilis.dedb((relR * aPrice * aDisc / 100), 2);
                                                    }
                                                    value = new ContentValues();
                                                    value.put("TR", "Y0");
                                                    value.put(mUNIT, relR);
                                                    value.put("ACOST", aCost1);
                                                    value.put("SUBPRICE", aPrice1);
                                                    value.put("UNIT", relR);
                                                    db.update("qitems", value,
                                                            "FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?", args);
                                                } else {
                                                    // With no reserve row, the order row with the same
                                                    // key is copied as a new reserve row ('R', checked)
                                                    // holding only thisR units.
                                                    SQL = "select  * from qitems where FORMNO='" + mFnO + "' and GOODSNOS='" + mGoods + "' and USER='" + mUser +
                                                            "' and DISCOUNT=" + adisc + " and UNITPRICE=" + aunitp + " and CREATEDATETIME='" + CTIME + "'";
                                                    Cursor csc1 = db.rawQuery(SQL, null);
                                                    if (csc1.getCount() > 0) {
                                                        csc1.moveToFirst();
                                                        if (getItems == 0) {
                                                            getQitemsData(csc1);
                                                            getItems = 1;
                                                        }
                                                        int relR = thisR;
                                                        double aPrice = csc1.getDouble(csc1.getColumnIndex("UNITPRICE"));
                                                        double aDisc = csc1.getDouble(csc1.getColumnIndex("DISCOUNT"));
                                                        double aCost = csc1.getDouble(csc1.getColumnIndex("P1"));
                                                        double aCost1;
                                                        double aPrice1;
                                                        if (useDedbRounding != 0) {
                                                            aCost1 = Utilis.dedb((relR * aCost), 3);
                                                            aPrice1 = Utilis.dedb((relR * aPrice * aDisc / 100), 2);
                                                        } else {
                                                            aCost1 = Math.round(relR * aCost);
                                                            aPrice1 = Math.round(relR * aPrice * aDisc / 100);
                                                        }
                                                        ContentValues value1 = new ContentValues();
                                                        csc1.moveToFirst();
                                                        String Fields[] = new String[csc1.getColumnCount()];
                                                        for (int xx = 0; xx < csc1.getColumnCount(); xx++) {
                                                            Fields[xx] = csc1.getString(xx);
                                                        }

                                                        Fields[0] = "Y0";
                                                        Fields[3] = mFnR;
                                                        Fields[7] = "R";
                                                        Fields[8] = "Y";
                                                        Fields[20] = "" + thisR;
                                                        Fields[46] = "" + thisR;
                                                        // Price, discount and cost are read by position (21,
                                                        // 22, 29) from the copied row, following
                                                        // updateQitems' column order.
                                                        aPrice = Utilis.toDouble(Fields[21]);
                                                        aDisc = Utilis.toDouble(Fields[22]);
                                                        aCost = Utilis.toDouble(Fields[29]);
                                                        Fields[23] = "" + (useDedbRounding == 0 ? Math.round(thisR * aCost) : Utilis.dedb((thisR * aCost), 3));
                                                        Fields[27] = "" + (useDedbRounding == 0 ? Math.round(thisR * aPrice * aDisc / 100) : Utilis.dedb((thisR * aPrice * aDisc / 100), 2));


                                                        Fields[44] = "0";
                                                        Fields[45] = "0";
                                                        Fields[47] = "0";

                                                        for (int xx = 0; xx < csc1.getColumnCount(); xx++) {
                                                            value1.put(csc1.getColumnName(xx), Fields[xx]);
                                                        }
                                                        db.insert("qitems", null, value1);
                                                    }
                                                    csc1.close();
                                                }

                                                csc.close();
                                            }
                                            // The order change is added to the stored UNIT30 of
                                            // the existing order row, e.g. stored 1 with thisO 2
                                            // gives 3, and the row is marked as an order ('O',
                                            // checked).
                                            if (thisO != 0) {
                                                args[0] = mFnO;
                                                SQL = "select  * from qitems where FORMNO='" + mFnO + "' and GOODSNOS='" + mGoods + "' and USER='" + mUser +
                                                        "' and DISCOUNT=" + adisc + " and UNITPRICE=" + aunitp + " and CREATEDATETIME='" + CTIME + "'";
                                                csc = db.rawQuery(SQL, null);
                                                if (csc.getCount() > 0) {
                                                    value = new ContentValues();
                                                    csc.moveToFirst();
                                                    if (getItems == 0) {
                                                        getQitemsData(csc);
                                                        getItems = 1;
                                                    }
                                                    value.put("TR", "Y0");
                                                    value.put("ISCONFIRM", "O");
                                                    value.put("ISCHECK", "Y");
                                                    value.put("FORMNO", mFnO);
                                                    int relO = thisO + csc.getInt(csc.getColumnIndex(mUNIT));
                                                    double aCost1 = 0;
                                                    double aPrice1 = 0;
                                                    double aPrice = csc.getDouble(csc.getColumnIndex("UNITPRICE"));
                                                    double aDisc = csc.getDouble(csc.getColumnIndex("DISCOUNT"));
                                                    double aCost = csc.getDouble(csc.getColumnIndex("P1"));
                                                    if (useDedbRounding == 0) {
                                                        aCost1 = Math.round(relO * aCost);
                                                        aPrice1 = Math.round(relO * aPrice * aDisc / 100);
                                                    } else {
                                                        aCost1 = Utilis.dedb((relO * aCost), 3);
                                                        aPrice1 = Utilis.dedb((relO * aPrice * aDisc / 100), 2);
                                                    }
                                                    value.put(mUNIT, relO);
                                                    value.put("UNIT", relO);
                                                    value.put("ACOST", aCost1);
                                                    value.put("SUBPRICE", aPrice1);
                                                    db.update("qitems", value,
                                                            "FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?", args);
                                                } else if (nowO != 0) {
                                                    // create the order row from the reserve row
                                                    SQL = "select  * from qitems where FORMNO='" + mFnR + "' and GOODSNOS='" + mGoods + "' and USER='" + mUser +
                                                            "' and DISCOUNT=" + adisc + " and UNITPRICE=" + aunitp + " and CREATEDATETIME='" + CTIME + "'";
                                                    // No order row but a nonzero current order: the
                                                    // reserve row is copied as a new order row holding
                                                    // nowO units, while its cost and subtotal are
                                                    // computed from thisO.
                                                    Cursor cse = db.rawQuery(SQL, null);

                                                    if (cse.getCount() > 0) {
                                                        value = new ContentValues();
                                                        cse.moveToFirst();
                                                        if (getItems == 0) {
                                                            getQitemsData(cse);
                                                            getItems = 1;
                                                        }
                                                        String Fields[] = new String[cse.getColumnCount()];

                                                        for (int xx = 0; xx < cse.getColumnCount(); xx++) {
                                                            Fields[xx] = cse.getString(xx);
                                                        }

                                                        Fields[0] = "Y0";
                                                        Fields[3] = mFnO;
                                                        Fields[7] = "O";
                                                        Fields[8] = "Y";
                                                        Fields[20] = "" + nowO;
                                                        Fields[46] = "" + nowO;
                                                        double aPrice = Utilis.toDouble(Fields[21]);
                                                        double aDisc = Utilis.toDouble(Fields[22]);
                                                        double aCost = Utilis.toDouble(Fields[29]);
                                                        double aCost1 = 0;
                                                        double aPrice1 = 0;
                                                        if (useDedbRounding == 0) {
                                                            aCost1 = Math.round(thisO * aCost);
                                                            aPrice1 = Math.round(thisO * aPrice * aDisc / 100);
                                                        } else {
                                                            aCost1 = Utilis.dedb((thisO * aCost), 3);
                                                            aPrice1 = Utilis.dedb((thisO * aPrice * aDisc / 100), 2);
                                                        }
                                                        Fields[23] = "" + aCost1;
                                                        Fields[27] = "" + aPrice1;
                                                        Fields[44] = "0";
                                                        Fields[45] = "0";
                                                        Fields[47] = "0";
                                                        for (int xx = 0; xx < cse.getColumnCount(); xx++) {
                                                            value.put(cse.getColumnName(xx), Fields[xx]);
                                                        }
                                                        db.insert("qitems", null, value);

                                                    }
                                                    cse.close();
                                                }

                                                csc.close();
                                            }
                                            // A row whose lookups found nothing still ends its
                                            // payload line.
                                            if (getItems == 0) {
                                                ServerStr.append("\r\n");
                                            }
                                        }
                                    }
                                    // Reached only when every flagged row went through without an
                                    // exception.
                                    db.setTransactionSuccessful();
                                    chkSave = 1;
                                } catch (Exception e) {
                                    // Failure triggers order maintenance ("1") when online, and
                                    // chkSave 0 leads to the toast at the end.
                                    if (Utilis.haveInternet(GalleryViewO.this) && of_line == 1) {
                                        if (!Utilis.getIni(GalleryViewO.this, "SYS", "SEASON", 4).equalsIgnoreCase("0")) {
                                            DBCloud.aa0_aa1_auto_HI_ORNY(GalleryViewO.this, mFnO, "1");
                                            Toast.makeText(GalleryViewO.this, "請看到預購維護成功後,再按一次[轉單]!!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(GalleryViewO.this, "正常同步程序正在進行中,請稍後,再按[轉單]!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    chkSave = 0;
                                } finally {
                                    db.endTransaction();
                                }
                                db.close();
                            }
                        }

                        // A successful transaction moves on to the heads of every touched form.
                        // Modes 2 and 0–3 get here; modes 4 and above never set chkSave and end at
                        // the final toast.
                        if (chkSave == 1) {
                            String needRcountHeadO1 = "";
                            String needRcountHeadR1 = "";
                            // Closes the item section; head rows follow.
                            ServerStr.append(";HHHH\r\n");
                            SQLiteDatabase dbH = Utilis.getDB(GalleryViewO.this);

                            hR = needRcountHeadR;
                            hO = needRcountHeadO;
                            hListR = hR.split(";");
                            hListO = hO.split(";");
                            if (hListR.length > 0) {
                                Cursor csH;
                                for (int y = 0; y < hListR.length; y++) {

                                    if (hListR[y].length() > 0) {
                                        // Each form number is handled once. Rows of that form with
                                        // UNIT30 of 0 or less are deleted first, so reserves moved
                                        // to zero disappear before the recount.
                                        if (needRcountHeadR1.indexOf(hListR[y] + ";") >= 0) {
                                            continue;
                                        } else {
                                            needRcountHeadR1 = needRcountHeadR1 + hListR[y] + ";";
                                            if (mMode != 2) {
                                                // In mode 2 reserve forms are not listed for the
                                                // server; only the order side is.
                                                ServerRecountHead = ServerRecountHead + "," + "'" + hListR[y] + "'";
                                            }
                                            dbH.execSQL("delete from qitems where FORMNO='" + hListR[y] + "' and UNIT30<=0 ");
                                            SQL = "select * from qhead where FORMNO='" + hListR[y] + "'";
                                            csH = dbH.rawQuery(SQL, null);
                                            // A reserve form without a head gets one copied from
                                            // the paired order form's head (same index y).
                                            // Positions follow updateQhead's column list: 3
                                            // FORMNO, 5 FORMDATE, 7/8 the flags, 16–19 payments,
                                            // 30 BANKNAME, 36 PS2.
                                            if (csH.getCount() <= 0) {
                                                SQL = "select * from qhead where FORMNO='" + hListO[y] + "'";
                                                csH = dbH.rawQuery(SQL, null);
                                                if (csH.getCount() > 0) {
                                                    csH.moveToFirst();
                                                    String Fields[] = new String[csH.getColumnCount()];

                                                    for (int x1 = 0; x1 < csH.getColumnCount(); x1++) {
                                                        Fields[x1] = csH.getString(x1);
                                                    }
                                                    Fields[0] = Fields[2];
                                                    Fields[3] = hListR[y];
                                                    Fields[5] = FormD;
                                                    if (mMode != 2) {
                                                        Fields[7] = "R";
                                                        Fields[8] = "Y";
                                                        Fields[36] = "ORNY";
                                                    } else {
                                                        Fields[7] = "N";
                                                        Fields[8] = "N";
                                                        Fields[36] = "";

                                                    }
                                                    Fields[16] = "0";
                                                    Fields[17] = "0";
                                                    Fields[18] = "0";
                                                    Fields[19] = "0";

                                                    Fields[21] = "";
                                                    Fields[22] = "";
                                                    Fields[30] = mBankn;
                                                    Fields[31] = "0";
                                                    Fields[32] = "";
                                                    Fields[33] = "0";
                                                    Fields[34] = "";
                                                    Fields[35] = "";
                                                    value = new ContentValues();
                                                    for (int ii = 0; ii < csH.getColumnCount(); ii++) {
                                                        value.put(csH.getColumnName(ii), Fields[ii]);

                                                        // The new head goes into the payload only when it is
                                                        // checked ('Y'), so in mode 2 it stays local.
                                                        if (Fields[8].equalsIgnoreCase("Y")) {
                                                            ServerStr.append(Fields[ii] + ";");
                                                        }

                                                    }
                                                    dbH.insert("qhead", null, value);

                                                    if (Fields[8].equalsIgnoreCase("Y")) {
                                                        ServerStr.append("\r\n");
                                                    }
                                                }
                                            } else {
                                                if (mMode != 2) {
                                                    csH.moveToFirst();
                                                    for (int ii = 0; ii < csH.getColumnCount(); ii++) {
                                                        ServerStr.append(csH.getString(ii) + ";");
                                                    }
                                                    ServerStr.append("\r\n");
                                                }
                                            }
                                            csH.close();
                                            // Recount runs after the delete and head creation, so
                                            // it sees the final rows; a form left without items is
                                            // handled by reCountHeadO's empty branch.
                                            reCountHeadO(dbH, hListR[y]);
                                        }
                                    }
                                }
                            }

                            // Same pass for order forms. A missing head is copied from the paired
                            // reserve head; outside mode 2 it is marked as an order ('O'), in mode
                            // 2 as a reserve ('R'). Every order form is listed for the server.
                            if (hListO.length > 0) {
                                Cursor csH;
                                for (int y = 0; y < hListO.length; y++) {

                                    if (hListO[y].length() > 0) {
                                        if (needRcountHeadO1.indexOf(hListO[y] + ";") >= 0) {
                                            continue;
                                        } else {
                                            needRcountHeadO1 = needRcountHeadO1 + hListO[y] + ";";
                                            ServerRecountHead = ServerRecountHead + "," + "'" + hListO[y] + "'";
                                            dbH.execSQL("delete from qitems where FORMNO='" + hListO[y] + "' and UNIT30<=0 ");
                                            SQL = "select * from qhead where FORMNO='" + hListO[y] + "'";
                                            csH = dbH.rawQuery(SQL, null);
                                            if (csH.getCount() <= 0) {
                                                SQL = "select  * from qhead where FORMNO='" + hListR[y] + "'";
                                                csH = dbH.rawQuery(SQL, null);
                                                if (csH.getCount() > 0) {
                                                    csH.moveToFirst();
                                                    String Fields[] = new String[csH.getColumnCount()];

                                                    for (int x1 = 0; x1 < csH.getColumnCount(); x1++) {
                                                        Fields[x1] = csH.getString(x1);
                                                    }
                                                    Fields[0] = Fields[2];
                                                    Fields[3] = hListO[y];
                                                    Fields[5] = FormD;
                                                    if (mMode != 2) {
                                                        Fields[7] = "O";
                                                        Fields[8] = "Y";
                                                    } else {
                                                        Fields[7] = "R";
                                                        Fields[8] = "Y";

                                                    }
                                                    Fields[16] = "0";
                                                    Fields[17] = "0";
                                                    Fields[18] = "0";
                                                    Fields[19] = "0";

                                                    Fields[21] = "";
                                                    Fields[22] = "";
                                                    Fields[30] = mBankn;
                                                    Fields[31] = "0";
                                                    Fields[32] = "";
                                                    Fields[33] = "0";
                                                    Fields[34] = "";
                                                    Fields[35] = "";
                                                    Fields[36] = "ORNY";
                                                    value = new ContentValues();
                                                    for (int ii = 0; ii < csH.getColumnCount(); ii++) {
                                                        value.put(csH.getColumnName(ii), Fields[ii]);

                                                        ServerStr.append(Fields[ii] + ";");

                                                    }
                                                    dbH.insert("qhead", null, value);

                                                    ServerStr.append("\r\n");
                                                }
                                            } else {
                                                csH.moveToFirst();
                                                for (int ii = 0; ii < csH.getColumnCount(); ii++) {

                                                    ServerStr.append(csH.getString(ii) + ";");

                                                }
                                                ServerStr.append("\r\n");
                                            }
                                            csH.close();
                                            reCountHeadO(dbH, hListO[y]);
                                        }
                                    }

                                }
                            }

                            dbH.close();
                            Toast.makeText(GalleryViewO.this, "已成功轉單!!", Toast.LENGTH_SHORT).show();

                            // The upload happens only when of_line is not 0; local-only saves stop
                            // after the recount.
                            if (of_line != 0) {
                                ServerStr.append(";HHHH\r\n");
                                // The names were added with a leading comma, which is dropped,
                                // e.g. ",'A16C001','A15C001'" becomes "'A16C001','A15C001'".
                                if ((ServerRecountHead.indexOf(",")) == 0) {
                                    ServerRecountHead = ServerRecountHead.substring(1);
                                }
                                if (ServerRecountHead.length() > 0) {
                                    ServerStr.append(ServerRecountHead + ";HHHH\r\n");

                                    final String[] fields;
                                    final String[] fieldFs;
                                    StringBuffer bfstr = new StringBuffer();
                                    StringBuffer bfstrF = new StringBuffer();

                                    // These values are joined with "!#%" rather than ";" because
                                    // ServerStr itself contains ";" and line breaks.
                                    bfstr.append(Utilis.getIni(GalleryViewO.this, "SYS", "IMPORT", 2)).append("!#%");
                                    bfstrF.append("UID").append("!#%");
                                    bfstr.append(mBankn).append("!#%");
                                    bfstrF.append("BANKNAME").append("!#%");
                                    bfstr.append(mDept).append("!#%");
                                    bfstrF.append("DEPTNO").append("!#%");
                                    bfstr.append(deptStr[5]).append("!#%");
                                    bfstrF.append("QPART").append("!#%");
                                    bfstr.append("0" + "!#%");
                                    bfstrF.append("ALONE").append("!#%");
                                    bfstr.append(mMode + "").append("!#%");
                                    bfstrF.append("MODE").append("!#%");
                                    bfstr.append(ServerStr.toString()).append("!#%");
                                    bfstrF.append("SERVERSTR").append("!#%");
                                    bfstr.append(Utilis.getIni(GalleryViewO.this, "SYS", "AUPDATE", 3)).append("!#%");
                                    bfstrF.append("LUPDATET3").append("!#%");
                                    bfstr.append(Utilis.getIni(GalleryViewO.this, "SYS", "AUPDATE", 4));
                                    bfstrF.append("LUPDATE");

                                    fields = bfstr.toString().split("!#%");
                                    fieldFs = bfstrF.toString().split("!#%");
                                    Log.i("DOWNLOAD_bufDtr", "" + bfstr.toString() + "___" + bfstrF.toString());

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Posts to aa1_aa0_gvor.php on the same host and
                                                // path as the load request; the reply goes to
                                                // mHandlerGVOB, which stores the returned update
                                                // mark.
                                                String uriAPI = "http://" + Utilis.getIni(GalleryViewO.this, "SYS", "IMPORT", 1) + File.separator
                                                        + Utilis.getIni(GalleryViewO.this, "SYS", "IMPORT", 2) + File.separator + "aa1_aa0_gvor.php";
                                                HttpPost httpRequest = new HttpPost(uriAPI); // 创建HttpPost对象.
                                                Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
                                                List<NameValuePair> params = new ArrayList<NameValuePair>();   // 封装请求参数.
                                                for (int x = 0; x < fields.length; x++) {
                                                    params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                                                }
                                                DefaultHttpClient httpClient = new DefaultHttpClient();
                                                try {
                                                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 发送POST请求.
                                                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                                                    if (httpResponse.getStatusLine().getStatusCode() == 200) {   // 表示请求成功.
                                                        String strResult = EntityUtils.toString(httpResponse.getEntity());
                                                        mHandlerGVOB.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    httpClient.getConnectionManager().shutdown();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                }
                            }

                            if (list != null && list.size() > 0) {
                                list.clear();
                            }
                            Intent intentS = new Intent();


                            // The caller learns whether forms were queued for the server. In mode
                            // 2 it also gets the reserve form number and mode 2 back; otherwise an
                            // empty form number and mode 0.
                            intentS.putExtra("GVPO_modify", ServerRecountHead.length() > 0 ? 1 : 0);

                            if (mMode == 2) {
                                intentS.putExtra("FormNo", mFnR);
                                intentS.putExtra("GalleryMode", 2);
                            } else {
                                intentS.putExtra("FormNo", "");
                                intentS.putExtra("GalleryMode", 0);
                            }

                            setResult(Activity.RESULT_OK, intentS);
                            finish();
                        } else {
                            // Shown when the transaction failed or the mode had no save path,
                            // asking the user to run order or reserve maintenance first.
                            Toast.makeText(GalleryViewO.this, "請執行預購維護!!或留貨維護!!後,再繼續轉單!!!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Static listeners reach the list through the static adapter1. Each one captures the row
     * position when getView binds it; the context argument is not kept.
     */
    static class ItemButton_order implements View.OnClickListener {
        private int position;

        ItemButton_order(Context context, int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            // -1 moves one unit from reserve to order.
            adapter1.ItemCount(adapter1.context, -1, position);
        }

    }

    static class ItemButton_keepa implements View.OnClickListener {
        private int position;

        ItemButton_keepa(Context context, int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {

            // 1 moves one unit from order to reserve.
            adapter1.ItemCount(adapter1.context, 1, position);
        }

    }

    static class Button_Long_keepa implements View.OnLongClickListener {
        private int position;

        Button_Long_keepa(Context context, int pos) {
            position = pos;
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press moves the whole order count into reserve; returning false leaves the
            // long press unconsumed.
            adapter1.ItemCount(adapter1.context, 99, position);
            return false;
        }
    }

    static class Button_Long_order implements View.OnLongClickListener {
        private int position;

        Button_Long_order(Context context, int pos) {
            position = pos;
        }

        @Override
        public boolean onLongClick(View v) {
            // 88 moves the whole reserve count into order.
            adapter1.ItemCount(adapter1.context, 88, position);
            return false;
        }
    }

    static class ItemButton_chkbox implements View.OnClickListener {
        private int position;

        ItemButton_chkbox(Context context, int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {

            // A flagged row is restored to its loaded counts; an unflagged row moves its whole
            // order count to reserve.
            HashMap<String, Object> map = adapter1.list.get(position);
            if ((Boolean) map.get(adapter1.keyString[13]) == true) {
                adapter1.ItemCount(adapter1.context, 0, position);
            } else {
                adapter1.ItemCount(adapter1.context, 99, position);
            }
        }

    }

    /**
     * Binds row maps to list_repo views by the key order given to the constructor, and applies the
     * quantity moves requested by the static listeners.
     */
    public static class MyAdapter1 extends BaseAdapter {

        private Context context = null;
        private LayoutInflater inflater = null;
        private List<HashMap<String, Object>> list = null;
        private String[] keyString = null;
        private String itemString = null;
        private Boolean itemBoolean = true;
        private int[] idValue = null;

        /**
         * The key and id arrays are copied, while the list reference is kept, so ItemCount edits
         * the caller's list directly.
         */
        public MyAdapter1(Context context, List<HashMap<String, Object>> list, int resource, String[] from,
                          int[] to) {
            this.context = context;
            this.list = list;
            keyString = new String[from.length];
            idValue = new int[to.length];
            System.arraycopy(from, 0, keyString, 0, from.length);
            System.arraycopy(to, 0, idValue, 0, to.length);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            // Records the position drawn last in the shared static field.
            positionGoods = position;
            ViewHolder1 holder = null;
            // holder is always null here, so a new holder is filled on every call even when the
            // row view is reused.
            if (holder == null) {
                holder = new ViewHolder1();
                if (view == null) {
                    view = inflater.inflate(R.layout.list_repo, null);
                }
                holder.rul = (TextView) view.findViewById(R.id.item_rul);
                holder.rcl = (TextView) view.findViewById(R.id.item_rcl);
                holder.rcc = (TextView) view.findViewById(R.id.item_rcc);
                holder.rcr = (TextView) view.findViewById(R.id.item_rcr);
                holder.acl = (TextView) view.findViewById(R.id.item_acl);
                holder.acc = (TextView) view.findViewById(R.id.item_acc);
                holder.acr = (TextView) view.findViewById(R.id.item_acr);
                holder.rtm = (TextView) view.findViewById(R.id.item_rtm);

                holder.rdl = (TextView) view.findViewById(R.id.item_rdl);
                holder.rdc = (TextView) view.findViewById(R.id.item_rdc);
                holder.rdr = (TextView) view.findViewById(R.id.item_rdr);
                holder.rh1 = (TextView) view.findViewById(R.id.item_rh1);
                holder.rh2 = (TextView) view.findViewById(R.id.item_rh2);
                holder.rh3 = (TextView) view.findViewById(R.id.item_rh3);
                holder.rh4 = (TextView) view.findViewById(R.id.item_rh4);
                holder.rpic = (TextView) view.findViewById(R.id.item_rpic);
                holder.riv = (ImageView) view.findViewById(R.id.item_riv);
                holder.rcb = (CheckBox) view.findViewById(R.id.item_rcb);
                // In mode 2 the two row buttons are relabelled; the listeners attached below stay
                // the same.
                if (GalleryViewO.mMode == 2) {
                    Button btn_dm = (Button) view.findViewById(R.id.btn_order);
                    btn_dm.setText("留貨");
                    btn_dm = (Button) view.findViewById(R.id.btn_keepa);
                    btn_dm.setText("銷貨");
                }

                holder.btn_ord = (Button) view.findViewById(R.id.btn_order);
                holder.btn_keepa = (Button) view.findViewById(R.id.btn_keepa);

                view.setTag(holder);

            } else {
                holder = (ViewHolder1) view.getTag();
            }

            ViewTag viewTag = new ViewTag((Button) view.findViewById(R.id.btn_order),
                    (Button) view.findViewById(R.id.btn_keepa),
                    (CheckBox) view.findViewById(R.id.item_rcb)

            );

            // Listeners are rebuilt on each bind so a reused view acts on its current row
            // position.
            viewTag.btn1.setOnClickListener(new ItemButton_order(context, position));
            viewTag.btn2.setOnClickListener(new ItemButton_keepa(context, position));
            viewTag.cbx1.setOnClickListener(new ItemButton_chkbox(context, position));

            viewTag.btn1.setOnLongClickListener(new Button_Long_order(context, position));
            viewTag.btn2.setOnLongClickListener(new Button_Long_keepa(context, position));

            HashMap<String, Object> map = list.get(position);

            if (map != null) {
                itemString = (String) map.get(keyString[0]); // 品號
                holder.rul.setText(itemString);
                itemString = (String) map.get(keyString[1]); // 品名
                holder.rcl.setText(itemString);
                itemString = (String) map.get(keyString[2]); // 現在訂單商品數量
                holder.rcc.setText(itemString);
                itemString = (String) map.get(keyString[3]); // 現在留貨商品數量
                holder.rcr.setText(itemString);
                itemString = (String) map.get(keyString[4]);
                holder.rdl.setText(itemString);
                itemString = (String) map.get(keyString[5]);
                holder.rdc.setText(itemString);
                itemString = (String) map.get(keyString[6]);
                holder.rdr.setText(itemString);
                itemString = (String) map.get(keyString[7]);
                holder.rh1.setText(itemString);
                itemString = (String) map.get(keyString[8]);
                holder.rh2.setText(itemString);
                itemString = (String) map.get(keyString[9]);
                holder.rh3.setText(itemString);
                itemString = (String) map.get(keyString[10]);
                holder.rh4.setText(itemString);
                itemString = (String) map.get(keyString[11]);
                holder.rpic.setText(itemString);
                // Picture handling: a path containing "drawable/" or an empty path shows the
                // built-in image; any other path is loaded as a 60×60 bitmap. When loading returns
                // null, the ImageView keeps whatever it showed before.
                itemString = (String) map.get(keyString[11]);
                if (itemString != null && itemString.length() > 0) {
                    if (itemString.indexOf("drawable/") < 0) {
                        Bitmap bmp = Utilis.getLimitBitmap(itemString, 60, 60);
                        if (bmp != null)
                            holder.riv.setImageBitmap(bmp);
                    } else {
                        holder.riv.setImageResource(R.drawable.m053);
                    }
                } else {
                    holder.riv.setImageResource(R.drawable.m053);
                }
                // The checkbox mirrors the row's changed flag at key 13.
                itemBoolean = (Boolean) map.get(keyString[13]); // 是否已異動

                holder.rcb.setChecked(itemBoolean);
                itemString = (String) map.get(keyString[14]); // 折扣
                holder.acl.setText(itemString);
                itemString = (String) map.get(keyString[15]); // 單價
                holder.acc.setText(itemString);
                itemString = (String) map.get(keyString[16]); // 預留欄位
                holder.acr.setText(itemString);
                itemString = (String) map.get(keyString[17]); // CREATEDATETIME
                holder.rtm.setText(itemString);
            }
            return view;
        }

        public class ViewHolder1 {
            public TextView rul = null;
            public TextView rcl = null;
            public TextView rcc = null;
            public TextView rcr = null;
            public TextView acl = null;
            public TextView acc = null;
            public TextView acr = null;
            public TextView rdl = null;
            public TextView rdc = null;
            public TextView rdr = null;
            public TextView rh1 = null;
            public TextView rh2 = null;
            public TextView rh3 = null;
            public TextView rh4 = null;
            public TextView rpic = null;
            public ImageView riv = null;
            public CheckBox rcb = null;
            public Button btn_ord = null;
            public Button btn_keepa = null;
            public TextView rtm = null;
        }

        /**
         * Applies one quantity move to a row, then sets the changed flag from the comparison with
         * the loaded counts and refreshes the list. Codes: -1 one to order, 1 one to reserve, 0
         * restore, 88 all to order, 99 all to reserve.
         */
        private void ItemCount(Context context, int func, int position) {
            HashMap<String, Object> map = list.get(position);
            int order = Utilis.toInt(map.get(keyString[2]).toString());
            int keepa = Utilis.toInt(map.get(keyString[3]).toString());
            switch (func) {
                // Nothing moves when the reserve count is 0, so counts never go negative.
                case -1:
                    // order++, keepa--
                    if (keepa > 0) {
                        map.put(keyString[2], "" + (order + 1));
                        map.put(keyString[3], "" + (keepa - 1));
                    }
                    break;

                case 0:
                    // restore the original order and reserve quantities
                    map.put(keyString[2], map.get(keyString[7]).toString());
                    map.put(keyString[3], map.get(keyString[8]).toString());
                    break;

                case 1:
                    // order--, keepa++
                    if (order > 0) {
                        map.put(keyString[2], "" + (order - 1));
                        map.put(keyString[3], "" + (keepa + 1));
                    }
                    break;

                // E.g. order 2 and reserve 3 become order 5 and reserve 0; with reserve 0 nothing
                // changes.
                case 88:
                    // order = order + keepa, keepa = 0
                    if (keepa > 0) {
                        map.put(keyString[2], "" + (order + keepa));
                        map.put(keyString[3], "0");
                    }
                    break;

                // E.g. order 2 and reserve 3 become order 0 and reserve 5; with order 0 nothing
                // changes.
                case 99:
                    // keepa = order + keepa, order = 0
                    if (order > 0) {
                        map.put(keyString[2], "0");
                        map.put(keyString[3], "" + (order + keepa));
                    }
                    break;
                default:
                    break;
            }

            // The flag is set only when both counts differ from the loaded ones. Every move keeps
            // the total, so any effective move sets it: loaded 3/1, after code 1 the counts are
            // 2/2 and the flag becomes true; code 0 clears it.
            if (!map.get(keyString[2]).toString().equalsIgnoreCase(map.get(keyString[7]).toString()) &
                    !map.get(keyString[3]).toString().equalsIgnoreCase(map.get(keyString[8]).toString())) {
                map.put(keyString[13], true);
            } else {
                map.put(keyString[13], false);
            }
            list.set(position, map);
            list.listIterator(position);
            // Notifies the static adapter1, which showCheckBoxListViewC last set on the list view.
            adapter1.notifyDataSetChanged();

        }

        /**
         * Groups the two row buttons and the checkbox so getView can attach fresh listeners to
         * them on every bind.
         */
        public class ViewTag {
            Button btn1;
            Button btn2;
            CheckBox cbx1;


            public ViewTag(Button button1, Button button2, CheckBox chkbox1) {
                btn1 = button1;
                btn2 = button2;
                cbx1 = chkbox1;
            }
        }
    }
}
