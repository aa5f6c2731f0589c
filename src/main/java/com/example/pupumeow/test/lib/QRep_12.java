/*
 * Shows account reconciliation reports per department over a date range and lets the user drill
 * down three levels: department totals, per-day totals for one department, then individual forms
 * for one day. Each level is loaded from the local SQLite database, or, when there is internet and
 * the import and cloud settings enable it, by posting the SQL and parameters to a remote PHP
 * endpoint on a worker thread. The worker hands the reply to a Handler, which parses records split
 * on ";SSSS\r\n" and fields split on ",". Shared fields hold the date range, the QKIND filter, the
 * current level and the running totals. The same rows also feed label-printer command text, which
 * is saved to a file and sent over a socket.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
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

/**
 * Activity with three stacked lists, one per drill-down level. Floor records which one is showing,
 * and the exit button uses it to step back a level.
 */
public class QRep_12 extends Activity
{
    /**
     * Adapter for the department-level list (list_item), filled by showList.
     */
    ReportAdapter mAdapter = null;
    /**
     * Adapter for the per-day list of one department (list_item1), filled by showList31.
     */
    ReportAdapter mAdapter1 = null;
    /**
     * Adapter for the per-form list of one day (list_item2), filled by showList32.
     */
    ReportAdapter mAdapter2 = null;

    /**
     * Shows the current date range; at deeper levels the department code or name is put in front
     * of it.
     */
    TextView mTextDuration = null;

    /**
     * Range mode: 101 is one day, 102 a week, 103 a month, 104 a range picked in a dialog.
     * onCreate overwrites this value with the intent extra, which defaults to 104.
     */
    int mMode = 103;
    /**
     * Value in Message.what that every handler here checks before it reads the payload string.
     */
    protected final static int REFRESH_DATA = 1;
    private final int RESULT_GALLERY  = 6666;
    int mGroupMode = GroupMode.TOP1;

    /**
     * Base directory for cwbuyer_barprint.txt: the external storage root followed by a configured
     * value.
     */
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(QRep_12.this, "SYS","YEAR",7) ;
    /**
     * External storage root. getView uses it to rebase picture paths saved on another device.
     */
    final String myPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * End of the range. Its slashes are turned into hyphens before it goes into any SQL.
     */
    String mEndDay =null;
    /**
     * Start of the range. Like mEndDay, it is shown with slashes but queried with hyphens.
     */
    String mStartDay = null;
    /**
     * When this is 1, the receivable amount is shown without the parenthesised net figure, both in
     * rows and in the header.
     */
    private int  PSWD = Utilis.toInt(Utilis.getIni(QRep_12.this, "SYS","DEPT",5));

    /**
     * Becomes 1 in onCreate when the first and sixth DEPT settings differ; it selects nKind.
     */
    int nPart = 0;
    /**
     * Position of the tapped row in the day list. It is kept in a field because the dialog
     * callback reads it later.
     */
    int locations = 0;
    /**
     * Position of the tapped department row. The print, A4 and mHandlerQDR_3A4 paths read it after
     * the dialog or network call completes.
     */
    int locationa = 0;

    String SQLADM = "";
    /**
     * WHERE fragment on QKIND (and sometimes TRADETYPE) added to every query. The options menu
     * replaces it, and the change applies on the next load.
     */
    String SQLADD = "(a.QKIND ='30' OR a.QKIND ='31' OR a.QKIND ='40' OR a.QKIND ='41')";
    /**
     * Modal progress dialog shown before a remote request. The worker thread dismisses it in its
     * finally block.
     */
    public ProgressDialog myDialog = null;

    /**
     * URL of the last remote request. The worker threads write it before they post.
     */
    String uriAPI = null;
    /**
     * Indexed with nKind/10-1 for titles and printed headers. For example, nKind 30 or 31 gives
     * 3-1 = 2 by integer division, the third entry.
     */
    String[] menu_E =new String[]{ "廠商", "出貨", "銷貨", "員購" };
    /**
     * Choices for a department row. Their positions match cases 0 to 3 in the dialog callback:
     * list days, print a label, open the A4 report, back.
     */
    String[] menu_S =new String[]{ "月報表", "列印月報表", "列印A4月報表", "返回" };
    String[] menu_A =new String[]{ "月報表", "列印月報表", "列印A4月報表", "返回" };
    /**
     * Choices for a day row. Only position 0, list the forms, does anything.
     */
    String[] menu_B =new String[]{ "交易明細", "返回" };

    /**
     * Per-row order-card amount, reused on every pass of showList.
     */
    double R10;

    /**
     * Total of the balances carried in from before the range: cumulative outstanding minus period
     * outstanding, summed over departments.
     */
    double TR10;
    String USER;
    private String batch;

    String mKind = null;
    /**
     * Set to 30 or 31 in onCreate. It picks the label set, the title entry in menu_E and the QKIND
     * value sent to the A4 endpoint.
     */
    int nKind = 0;

    private static final int MENU_MAIN = Menu.FIRST;
    private static final int MENU_DETAIL = Menu.FIRST+1;
    private static final int MENU_S1S2 = Menu.FIRST+2;
    private static final int MENU_S1 = Menu.FIRST+3;
    private static final int MENU_S2 = Menu.FIRST+4;

    /**
     * Company settings; only element 0 is used, as the printed header.
     */
    String[] compStr = Utilis.getIni(QRep_12.this, "USER","COMPANY",9).split(",");
    /**
     * Department settings. Element 0 is compared with element 5 and sent as DEPTNO; element 5 is
     * sent as DEPTAA.
     */
    String[] deptStr = Utilis.getIni(QRep_12.this, "SYS","DEPT",9).split(",");
    /**
     * Import settings: element 0 is the host, element 1 is both a URL path segment and the UID
     * parameter, and element 2 equal to 1 is one of the three conditions for using the remote
     * endpoints.
     */
    String[] ImportStr = Utilis.getIni(QRep_12.this, "SYS","IMPORT",9).split(",");
    /**
     * Must be above zero, together with internet and ImportStr[2]==1, before the remote path is
     * taken. The same three conditions also add the TR<>'Y2' clause in the drill-down queries.
     */
    int mCloud = Utilis.toInt(Utilis.getIni(QRep_12.this, "SYS","DEPT_SEND",4));
    /**
     * When this is 2, every query drops the clause that counts checked but unconfirmed forms by
     * ORDDATE.
     */
    int ORS = Utilis.toInt(Utilis.getIni(this,"SYS", "DEPT_SEND",6));
    /**
     * Code of the department last drilled into, copied from the tapped row.
     */
    String listDeptno = "";
    /**
     * Label of the department last drilled into. showList31 copies it into every day row, and
     * showList32 uses it as the title prefix.
     */
    String listDeptname = "";
    /**
     * Picture path of the department last drilled into; each day row shows it.
     */
    String listPic = "";

    /**
     * Running totals for the department level. getGroupData resets them, showList adds to them,
     * and showTitleA and the summary print read them.
     */
    double TT10 = 0, TM10 = 0, TT30 = 0, TM30 = 0, TS30 = 0, StkT = 0, StkM = 0, T10 = 0, M10 = 0, T30 = 0,M30 = 0, S30 = 0,Profit=0,Profits=0,Trcash=0,TTrcash=0,Tmacc=0,TTmacc=0;

    interface GroupMode
    {
        int TOP1 = 1;
        int TOP2 = 2;
        int TOP3 = 3;
        int TOP4 = 4;
    }

    /**
     * Dates from the range dialog, with months stored 1-based. makeDateDialog seeds them and the
     * pickers' listeners update them.
     */
    private int mYear1 = 0, mYear2 = 0, mMonth1 = 0, mMonth2 = 0, mDay1 = 0, mDay2 = 0;
    DatePicker dp1, dp2;

    ListView mListView = null;
    ListView mListView1 = null;
    ListView mListView2 = null;

    /**
     * Current drill-down level: 0 departments, 1 days, 2 forms. onResume resets it to 0,
     * showList31 sets 1 and showList32 sets 2.
     */
    int Floor=0;
    LinkedList<String> mSizeLink = new LinkedList<String>();
    LinkedList<String> mColorLink = new LinkedList<String>();
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
    HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();

    /**
     * Closes the activity when request code 1001 returns with any result other than RESULT_OK.
     * Other request codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent dataR) {
        super.onActivityResult(requestCode, resultCode, dataR);
        if (requestCode == 1001 && resultCode != RESULT_OK)
        {
            finish();
        }
    }

    /**
     * Sets up the screen, labels, adapters and row listeners, then loads the first data set
     * through chkMode.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrep01);
        mTextDuration = (TextView) this.findViewById(R.id.text_duration);
        // Both ends start at today; chkMode then replaces them to suit the mode.
        mStartDay =DateUtil.getCurrentDate();
        mEndDay =mStartDay;
        // Without a search_mode extra the mode is 104, so the date-range dialog opens and nothing
        // loads until it is confirmed.
        mMode = this.getIntent().getIntExtra("search_mode", 104);

        // When the first and sixth department settings differ, nKind is 31; when they match, it is
        // 30.
        if (!deptStr[0].equalsIgnoreCase(deptStr[5])) nPart=1;
        if (nPart==1) {
            mKind="31";
            nKind=31;
        }else{
            mKind="3%";
            nKind=30;
        }

        Button btnexit = (Button) this.findViewById(R.id.btn_exit);
        btnexit.setOnClickListener(new MainClick());

        LinearLayout layoutBottom = (LinearLayout) this.findViewById(R.id.layout_bottom);
        layoutBottom.setVisibility(View.GONE);

        LinearLayout layoutTops = (LinearLayout) this.findViewById(R.id.layout_tops);
        layoutTops.setVisibility(View.GONE);
        LinearLayout layoutTop = (LinearLayout) this.findViewById(R.id.layout_top);
        layoutTop.setVisibility(View.VISIBLE);

        Button btnShowFinancePrevious = (Button) this.findViewById(R.id.btn_prev_date);
        btnShowFinancePrevious.setOnClickListener(new MainClick());
        Button btnShowFinanceNext = (Button) this.findViewById(R.id.btn_next_date);
        btnShowFinanceNext.setOnClickListener(new MainClick());

        Button btnShowBtn0 = (Button) this.findViewById(R.id.btn_btn0);
        btnShowBtn0.setOnClickListener(new MainClick());
        Button btnShowBtn1 = (Button) this.findViewById(R.id.btn_btn1);
        btnShowBtn1.setOnClickListener(new MainClick());
        Button btnShowBtn2 = (Button) this.findViewById(R.id.btn_btn2);
        btnShowBtn2.setOnClickListener(new MainClick());
        Button btnShowBtn3 = (Button) this.findViewById(R.id.btn_btn3);
        btnShowBtn3.setOnClickListener(new MainClick());
        Button btnShowBtn4 = (Button) this.findViewById(R.id.btn_btn4);
        btnShowBtn4.setText("輸出");
        btnShowBtn4.setOnClickListener(new MainClick());

        ((TextView) this.findViewById(R.id.text_r10t)).setText("前帳:");
        ((TextView) this.findViewById(R.id.text_tott)).setText("訂金:");
        ((TextView) this.findViewById(R.id.text_rp0t)).setText("結欠:");

        // Chooses the payable or receivable wording for the header labels by nKind; 10, 20 and 21
        // select the payable set.
        if (nKind==10||nKind==20||nKind==21) {
            ((TextView) this.findViewById(R.id.text_t10t)).setText("應付:");
            ((TextView) this.findViewById(R.id.text_t30t)).setText("已付:");
            ((TextView) this.findViewById(R.id.text_r30t)).setText("未付:");
        }else{
            ((TextView) this.findViewById(R.id.text_t10t)).setText("應收:");
            ((TextView) this.findViewById(R.id.text_t30t)).setText("已收:");
            ((TextView) this.findViewById(R.id.text_r30t)).setText("未收:");
        }
        mListView = (ListView) this.findViewById(R.id.list_item);
        mListView1 = (ListView) this.findViewById(R.id.list_item1);
        mListView2 = (ListView) this.findViewById(R.id.list_item2);

        // Each list gets its own adapter and backing list, so the three levels keep their rows
        // independently.
        mAdapter = new ReportAdapter(this);
        mAdapter1 = new ReportAdapter(this);
        mAdapter2 = new ReportAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView1.setAdapter(mAdapter1);
        mListView2.setAdapter(mAdapter2);

        // Must run after the adapters are attached, because getGroupData clears and fills
        // mAdapter.mList.
        chkMode();
        // Tapping a department opens the menu_S dialog. Its choice index picks listing days,
        // printing a label or opening the A4 report.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
                // Stored in a field because the dialog callback, and for A4 the handler, read the
                // row only after the tap has returned.
                locationa=position;
                Utilis.runVibrate(QRep_12.this);
                DialogUtilis.showDialog(QRep_12.this, "請選擇以下功能", -1, menu_S, new IDialog(){
                    public void onDialogFinish(int pos, String choice) {
                        switch (pos) {
                            case 0:
                                // Empties the day list first, so rows from an earlier drill-down
                                // don't pile up with the new ones.
                                if (mAdapter1.mList != null) {
                                    mAdapter1.mList.clear();
                                }
                                if(mAdapter.getCount()>0){
                                    RepData datas = (RepData) mAdapter.getItem(locationa);
                                    String Bg = "", En = "";

                                    // At department level iFormdate holds the DEPTNO, because
                                    // showList puts column 0 there.
                                    listDeptno = datas.iFormdate;
                                    listDeptname = datas.iGoods;
                                    listPic = datas.iPic;

                                    if (mStartDay != null && mStartDay.length() > 0) Bg = mStartDay.replace("/", "-");
                                    if (mEndDay != null && mEndDay.length() > 0) En = mEndDay.replace("/", "-");

                                    StringBuffer mBuf = new StringBuffer();

                                    // Per-day sums for one department. The left join picks up the
                                    // qmacc row with QNOM '0000' for the same department and date,
                                    // whose MINTO fills column 9 or stays null.
                                    mBuf.append("select a.FORMDATE,a.DEPTNO,sum(a.ATOT),sum(a.BSUM),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATM),b.MINTO");
                                    mBuf.append(" from qhead as a left join qmacc as b on ( a.DEPTNO=b.DEPTNO and a.FORMDATE=b.FORMDATE and b.QNOM='0000')");
                                    // A form counts if it is confirmed with FORMDATE in range, or
                                    // confirmed with FINEDATE in range, or (unless ORS is 2)
                                    // checked but unconfirmed with ORDDATE in range.
                                    mBuf.append(" where  (( a.FORMDATE >= '"); mBuf.append(Bg);
                                    mBuf.append("' and a.FORMDATE <= '");  mBuf.append(En); mBuf.append("' and a.ISCONFIRM='Y' ) or ");
                                    mBuf.append(" ( a.FINEDATE<>'' and a.FINEDATE>='");  mBuf.append(Bg); mBuf.append("' and a.FINEDATE <= '");  mBuf.append(En);
                                    mBuf.append("' and a.ISCONFIRM='Y' )");
                                    // The opening "((" is closed by the "))" in this branch, or by
                                    // the single ")" in the else branch, so both forms stay
                                    // balanced.
                                    if (ORS!=2) { mBuf.append(" or ( a.ORDDATE<>'' and a.ORDDATE>='");  mBuf.append(Bg); mBuf.append("' and a.ORDDATE <= '");  mBuf.append(En);
                                        mBuf.append("' and a.ISCHECK='Y' and a.ISCONFIRM='N')) ");
                                    }else  mBuf.append(")");
                                    mBuf.append(" and a.DEPTNO='"); mBuf.append(datas.iFormdate); mBuf.append("' and ");
                                    if (Utilis.haveInternet(QRep_12.this)&&Utilis.toInt(ImportStr[2])==1&& mCloud>0) mBuf.append(" a.TR<>'Y2' and ");
                                    mBuf.append(SQLADD);

                                    mBuf.append(" group by a.DEPTNO,a.FORMDATE");

                                    // Remote path, guarded by the same three conditions as the TR
                                    // clause above.
                                    if (Utilis.haveInternet(QRep_12.this)&&Utilis.toInt(ImportStr[2])==1&& mCloud>0) {
                                        StringBuffer bfstr = new StringBuffer();
                                        StringBuffer bfstrF = new StringBuffer();
                                        // Values and keys go into two parallel buffers that are
                                        // split on ";", so index x pairs a key with its value:
                                        // UID, BGDAY, ENDAY, DEPTNO, DEPTAA, SQLADD. The pairing
                                        // holds only while no value contains a semicolon.
                                        bfstr.append(ImportStr[1]); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
                                        bfstr.append(Bg); bfstr.append(";"); bfstrF.append("BGDAY");bfstrF.append(";");
                                        bfstr.append(En); bfstr.append(";"); bfstrF.append("ENDAY");bfstrF.append(";");
                                        bfstr.append(datas.iFormdate); bfstr.append(";"); bfstrF.append("DEPTNO");bfstrF.append(";");
                                        bfstr.append(deptStr[5]); bfstr.append(";"); bfstrF.append("DEPTAA");bfstrF.append(";");
                                        bfstr.append(mBuf.toString()); bfstrF.append("SQLADD");
                                        String[] fields = bfstr.toString().split(";");
                                        String[] fieldFs = bfstrF.toString().split(";");
                                        // The progress dialog stays up until the worker's finally
                                        // block dismisses it.
                                        myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);
                                        // The HTTP call runs off the UI thread, and its result
                                        // returns through mHandlerQDR_31.
                                        new Thread()
                                        {
                                            public void run()
                                            {
                                                try
                                                {
                                                    // The host and path segment come from ImportStr,
                                                    // joined with File.separator, which is "/" on
                                                    // Android.
                                                    uriAPI = "http://" + ImportStr[0] + File.separator + ImportStr[1] + File.separator + "qdeptrep_31_N.php";
                                                    HttpPost httpRequest = new HttpPost(uriAPI);
                                                    Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
                                                    List <NameValuePair> params = new ArrayList<NameValuePair>();
                                                    // Each key/value pair becomes one form field of the
                                                    // POST body, encoded as UTF-8 below.
                                                    for(int x=0;x<fields.length;x++) { params.add(new BasicNameValuePair(fieldFs[x], fields[x])); }
                                                    HttpClient httpclient = new DefaultHttpClient();
                                                    try
                                                    {
                                                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                                        HttpResponse httpResponse = httpclient.execute(httpRequest);
                                                        // Only a 200 response posts a message. Any other
                                                        // status or an exception posts nothing, so the
                                                        // dialog just closes.
                                                        if (httpResponse.getStatusLine().getStatusCode() == 200)
                                                        {
                                                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                                                            // The reply goes to the UI thread; the handler there
                                                            // parses it and fills the day list.
                                                            mHandlerQDR_31.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                                                        }
                                                    } catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    } finally {
                                                        // Releases the client's connections whether or not
                                                        // the request succeeded.
                                                        httpclient.getConnectionManager().shutdown();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    // Runs on every exit from the worker, so the
                                                    // progress dialog never stays up.
                                                    myDialog.dismiss();
                                                }
                                            }
                                        }.start();
                                    }else {
                                        // Local path: runs the same SQL on the device database and
                                        // builds the reply text itself.
                                        SQLiteDatabase db = Utilis.getDB(QRep_12.this);
                                        Cursor cs = db.rawQuery(mBuf.toString(), null);
                                        Toast.makeText(QRep_12.this, "Found__"+cs.getCount(), Toast.LENGTH_LONG).show();
                                        if (cs.getCount() >0)
                                        {
                                            // Mimics the server format. The first record is a
                                            // header that showList31 skips, and each row joins
                                            // columns 0 to 8 with commas, adds column 9 and ends
                                            // with ";SSSS\r\n".
                                            String Report31 = "reporting;SSSS\r\n";
                                            while (cs.moveToNext()) {
                                                    for (int xx = 0; xx < 9; xx++) {
                                                        Report31 = Report31 + cs.getString(xx) + ",";
                                                    }
                                                    Report31 = Report31 + cs.getString(9) + ";SSSS\r\n";
                                            }
                                            // The department code is passed in so the title can
                                            // show it.
                                            showList31(datas.iFormdate,Report31.split(";SSSS\r\n"));
                                        }
                                        cs.close();
                                        db.close();
                                    }
                                }
                                break;
                            // Prints one label for the department: a header, the row's summary
                            // fields, then three lines per day from makeSQLforPrinter.
                            case 1:
                                RepData datas = (RepData) mAdapter.getItem(locationa);
                                String Bg="",En="";
                                if (mStartDay!=null&&mStartDay.length()>0) Bg=mStartDay.replace("/","-");
                                if (mEndDay!=null&&mEndDay.length()>0) En=mEndDay.replace("/","-");

                                StringBuffer mBuf = new StringBuffer();
                                // Reads columns 0 to 14 in the order makeSQLforPrinter selects
                                // them, for example 2 ATOT, 3 BSUM and 14 MINTO.
                                mBuf.append(makeSQLforPrinter(Bg,En,datas.iFormdate));
                                SQLiteDatabase db = Utilis.getDB(QRep_12.this);
                                StringBuffer sPrintB = new StringBuffer();
                                Cursor cs = db.rawQuery(mBuf.toString(), null);

                                String sepa = "\r\n";
                                //==================================建立輸出標頭
                                int Loca=0;
                                // XXXX is a placeholder at character offsets 2 to 5, later
                                // overwritten with the four-digit label length.
                                sPrintB.append("^QXXXX,0,0"+sepa);
                                sPrintB.append("^W56"+sepa+"^H6"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa+"^C1"+sepa+"^R0"+sepa+"~Q+0"+sepa+"^O0"+sepa+"^D0"+sepa+"^E11"+sepa+"~R20"+sepa+"^L"+sepa+"Dy2-me-dd"+sepa+"Th:m:s"+sepa);
                                // Loca is the running vertical position. Each printed line
                                // advances it first and then uses it as the y value.
                                Loca+=2;
                                sPrintB.append("AZ,30,"+Loca+",2,2,0,0,"+ compStr[0] +sepa);
                                Loca+=50;
                                sPrintB.append("AZ,40,"+Loca+",2,2,0,0,<<"+ menu_E[nKind/10-1] +"月報表>>"+ sepa);

                                Loca+=50;
                                sPrintB.append("AZ,30,"+Loca+",1,2,0,0,期間: "+Bg+" ~ "+En+sepa);
                                Loca+=50;
                                sPrintB.append("AZ,30,"+Loca+",1,2,0,0,門市: "+datas.iGoods+ sepa);
                                Loca+=35;
                                sPrintB.append("AZ,12,"+Loca+",1,2,0,0,======================================"+sepa);
                                Loca+=50;
                                sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+datas.iImpo +sepa);
                                // iName may be "應收:N(M)"; cutting at "(" prints only the
                                // receivable part. When there is no "(" (PSWD 1), the whole text
                                // is printed.
                                int paren = datas.iName.indexOf("(");
                                sPrintB.append("AZ,232,"+Loca+",1,2,0,0,"+(paren >= 0 ? datas.iName.substring(0,paren) : datas.iName) +sepa);
                                Loca+=50;
                                sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+datas.iCountry +sepa);
                                Loca+=50;
                                sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+datas.iCompany +sepa);
                                // showList always writes "收支:" into iMoney, so the cut works. For
                                // example, "未收:120收支:30" prints as "收支:30".
                                sPrintB.append("AZ,232,"+Loca+",1,2,0,0,"+datas.iMoney.substring(datas.iMoney.indexOf("收支:")) +sepa);

                                // Each day adds a separator line and then three lines of two
                                // columns each.
                                if(cs.getCount()>0){
                                    cs.moveToFirst();
                                    for (int ij = 0; ij < cs.getCount(); ij++) {
                                        Loca+=30;
                                        sPrintB.append("AZ,12,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
                                        Loca+=35;
                                        sPrintB.append("AZ,20,"+Loca+",1,1,0,0,日期:"+cs.getString(0) +sepa);
                                        sPrintB.append("AZ,212,"+Loca+",1,1,0,0,件數:"+Math.round(cs.getDouble(2))+sepa);
                                        Loca+=35;
                                        sPrintB.append("AZ,20,"+Loca+",1,1,0,0,應收:"+Math.round(cs.getDouble(3))+sepa);
                                        // MINTO is null when no qmacc row joined, and then "0.0"
                                        // is printed instead of the rounded amount.
                                        if (cs.getString(14)!=null && cs.getInt(14)!=0) sPrintB.append("AZ,212,"+Loca+",1,1,0,0,收支:"+Math.round(cs.getDouble(14))+sepa);
                                        else sPrintB.append("AZ,212,"+Loca+",1,1,0,0,收支:0.0"+sepa);
                                        Loca+=35;
                                        // Deposit is cash plus order cash. The second column adds
                                        // card, order card and ATM.
                                        sPrintB.append("AZ,30,"+Loca+",1,2,0,0,入金:"+Math.round(cs.getDouble(4)+cs.getDouble(6))+sepa);
                                        sPrintB.append("AZ,232,"+Loca+",1,2,0,0,票刷匯:"+Math.round(cs.getDouble(5)+cs.getDouble(7)+cs.getDouble(8))+sepa);
                                        cs.moveToNext();
                                    }
                                }
                                db.close();
                                cs.close();
                                Loca+=35;
                                sPrintB.append("AZ,10,"+Loca+",1,2,0,0,======================================"+sepa);

                                // label length goes into the ^QXXXX header
                                String lenS="0000"+(int)((Loca+100)/7.32);
                                // Overwrites exactly the four placeholder characters after "^Q".
                                sPrintB.replace(2, 6, lenS.substring(lenS.length()-4, lenS.length()));
                                sPrintB.append("E"+sepa);
                                // The full command text is also saved to a file, replacing any
                                // earlier copy.
                                String batchFile = myImportPath + File.separator + "cwbuyer_barprint.txt";
                                File myFile = new File(batchFile);
                                if (myFile.exists()) myFile.delete();
                                try {
                                    BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
                                    if (sPrintB.toString() != null && sPrintB.toString().length() > 0) {
                                        bw.write(sPrintB.toString());
                                    }
                                    bw.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
          /* 這邊放通訊程式碼 */
                                String address = Utilis.getIni(QRep_12.this, "SYS","BAR_IP",4);
                                int port = Utilis.toInt(Utilis.getIni(QRep_12.this, "SYS","BAR_IP",5));
                                Socket socket = new Socket();
                                try {
                                    //connect
                                    int timeOut = 2000;  //逾時2秒後會丟出例外
                                    // Utilis.connect gets a 2000 ms timeout; an unreachable
                                    // printer raises one of the exceptions below.
                                    Utilis.connect(socket, address, port, timeOut);
                                    //connect成功後執行以下code
                                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                                    // Android's default charset is UTF-8, so the inner round trip
                                    // gives back the same text; the outer getBytes encodes it in
                                    // Big5.
                                    byte[] data = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");
                                    Utilis.write(out, data);
                                    // The finally block closes the socket again; closing an
                                    // already closed Socket has no effect.
                                    socket.close();
                                    Toast.makeText(QRep_12.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                                } catch (UnknownHostException e) {
                                    // Every connection or write failure only shows a toast. The
                                    // file written above stays.
                                    Toast.makeText(QRep_12.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                                    //in case you use hostname to get serverAddr
                                } catch (SocketException e) {
                                    Toast.makeText(QRep_12.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                                    //socket.connect timeout 抓這個exception
                                } catch (IOException ex) {
                                    Toast.makeText(QRep_12.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException e2) {
                                    }
                                }
                                break;
                            // A4 report for the department, shown by MkqrSt. Its data comes either
                            // from qrep12_pA4.php through mHandlerQDR_3A4 or from two local
                            // queries.
                            case 2:
                                RepData datasA4 = (RepData) mAdapter.getItem(locationa);
                                String BgA4="",EnA4="";
                                if (mStartDay!=null&&mStartDay.length()>0) BgA4=mStartDay.replace("/","-");
                                if (mEndDay!=null&&mEndDay.length()>0) EnA4=mEndDay.replace("/","-");

                                StringBuffer mBufA4 = new StringBuffer();
                                mBufA4.append(makeSQLforPrinter(BgA4,EnA4,datasA4.iFormdate));

                                // The remote request sends QKIND where the other requests send
                                // DEPTAA.
                                if (Utilis.haveInternet(QRep_12.this)&&Utilis.toInt(ImportStr[2])==1&& mCloud>0){
                                    StringBuffer bfstr = new StringBuffer();
                                    StringBuffer bfstrF = new StringBuffer();
                                    bfstr.append(ImportStr[1]); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
                                    bfstr.append(BgA4); bfstr.append(";"); bfstrF.append("BGDAY");bfstrF.append(";");
                                    bfstr.append(EnA4); bfstr.append(";"); bfstrF.append("ENDAY");bfstrF.append(";");
                                    bfstr.append(datasA4.iFormdate); bfstr.append(";"); bfstrF.append("DEPTNO");bfstrF.append(";");
                                    bfstr.append(nKind+""); bfstr.append(";"); bfstrF.append("QKIND");bfstrF.append(";");
                                    bfstr.append(mBufA4.toString()); bfstrF.append("SQLADD");
                                    String[] fields = bfstr.toString().split(";");
                                    String[] fieldFs = bfstrF.toString().split(";");
                                    myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);
                                    new Thread()
                                    {
                                        public void run()
                                        {
                                            try
                                            {
                                                uriAPI = "http://" + ImportStr[0] + File.separator + ImportStr[1] + File.separator + "qrep12_pA4.php";
                                                HttpPost httpRequest = new HttpPost(uriAPI);
                                                Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
                                                List <NameValuePair> params = new ArrayList<NameValuePair>();
                                                for(int x=0;x<fields.length;x++) { params.add(new BasicNameValuePair(fieldFs[x], fields[x])); }
                                                HttpClient httpclient = new DefaultHttpClient();
                                                try
                                                {
                                                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                                    HttpResponse httpResponse = httpclient.execute(httpRequest);
                                                    if (httpResponse.getStatusLine().getStatusCode() == 200)
                                                    {
                                                        String strResult = EntityUtils.toString(httpResponse.getEntity());
                                                        mHandlerQDR_3A4.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                                                    }
                                                } catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                } finally {
                                                    httpclient.getConnectionManager().shutdown();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                myDialog.dismiss();
                                            }
                                        }
                                    }.start();
                                }else{
                                    // Local path builds the BUFSTR text that MkqrSt expects.
                                    // Section one holds the makeSQLforPrinter rows, section two
                                    // the per-date PS1 totals, with ";HHHH\r\n" between them.
                                    SQLiteDatabase dbA4 = Utilis.getDB(QRep_12.this);
                                    Cursor csA4 = dbA4.rawQuery(mBufA4.toString(), null);
                                    StringBuffer bBuf = new StringBuffer();
                                    if (csA4.getCount() >0)
                                    {
                                        while (csA4.moveToNext()) {
                                            // Columns 0 to 13 are written, each followed by ";",
                                            // and the row ends with ";SSSS\r\n", so a row ends
                                            // ";;SSSS\r\n". MINTO in column 14 is left out.
                                            for (int i=0;i<=13;i++) {
                                                bBuf.append(csA4.getString(i)); bBuf.append(";");
                                            }
                                            bBuf.append(";SSSS\r\n");
                                        }
                                        csA4.close();bBuf.append(";HHHH\r\n");

                                        // Second section: per date and PS1, the sum of BSUM. It
                                        // uses the same date rules, but ORDDATE must also be
                                        // non-null.
                                        String ASK="select a.FORMDATE,a.PS1,sum(a.BSUM) from qhead as a where";
                                        ASK+=" ((a.FORMDATE >= '"+BgA4+"' and a.FORMDATE <= '"+EnA4+"' and a.ISCONFIRM='Y' ) or " ;
                                        ASK+=" ( a.FINEDATE<>'' and a.FINEDATE>='"+BgA4+"' and a.FINEDATE <= '"+EnA4+"' and a.ISCONFIRM='Y' )";
                                        if (ORS!=2) ASK+=" or ( a.ORDDATE is not null and a.ORDDATE<>'' and a.ORDDATE>='"+BgA4+"' and a.ORDDATE <= '"+EnA4+"' and a.ISCHECK='Y' and a.ISCONFIRM='N'))" ;
                                            else ASK+=")";
                                        ASK+=" and a.DEPTNO = '"+datasA4.iFormdate+"' and "+ SQLADD;
                                        ASK+= " group by a.FORMDATE,a.PS1 order by a.FORMDATE,a.PS1";
                                        Cursor csi = dbA4.rawQuery(ASK, null);

                                        if (csi.getCount()>0) {
                                            while (csi.moveToNext()) {
                                                for (int i=0;i<=2;i++) {
                                                    bBuf.append(csi.getString(i)); bBuf.append(";");
                                                }
                                                bBuf.append(";SSSS\r\n");
                                            }
                                        }csi.close();
                                    }
                                    dbA4.close();

                                    // bBuf is empty when the first query finds nothing, and then
                                    // no report opens.
                                    if (bBuf.toString().length()>0){
                                        // BUFTITLE joins six display strings of the tapped row
                                        // with ";" for the report header.
                                        Intent intent = new Intent();
                                        intent.putExtra("SERCH", datasA4.iFormdate);
                                        intent.putExtra("QKIND", nKind+"");
                                        intent.putExtra("MODE", 5);
                                        intent.putExtra("DEPTNO", datasA4.iFormdate);
                                        intent.putExtra("BUFSTR", bBuf.toString());//BUF是內容
                                        intent.putExtra("BUFTITLE", datasA4.iGoods+";"+datasA4.iImpo+";"+datasA4.iName+";"+datasA4.iCountry+";"+datasA4.iMoney+";"+datasA4.iCompany);
                                        intent.putExtra("STARTDAY", mStartDay);
                                        intent.putExtra("ENDDAY", mEndDay);
                                        intent.setClass(QRep_12.this,  MkqrSt.class);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            // "返回" needs no action; the dialog is already closed.
                            case 3:
                                break;
                        }
                    }
                });
            }
        });

        // Tapping a day opens the menu_B dialog; choice 0 lists that day's forms.
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
                locations = position;
                Utilis.runVibrate(QRep_12.this);
                DialogUtilis.showDialog(QRep_12.this, "請選擇以下功能", -1, menu_B, new IDialog() {
                    public void onDialogFinish(int pos, String choice) {
                        switch (pos) {
                            case 0:
                                // Clears the form list so forms from an earlier day are not mixed
                                // in.
                                if (mAdapter2.mList != null) {
                                    mAdapter2.mList.clear();
                                }
                                if (mAdapter1.getCount() > 0) {
                                    // At day level iName holds the FORMDATE and iFormdate the
                                    // DEPTNO, as set by showList31.
                                    RepData datas = (RepData) mAdapter1.getItem(locations);

                                    listDeptno = datas.iFormdate;
                                    listDeptname = datas.iGoods;
                                    listPic = datas.iPic;

                                    StringBuffer mBuf = new StringBuffer();
                                    // One row per form, eleven columns. The join on USER = CUSTNO
                                    // supplies the customer picture as column 10.
                                    mBuf.append("select a.FORMNO,a.USER,a.USERNAME,a.HANDNO,a.BSUM,a.CASH,a.CARD,a.ORDCASH,a.ORDCARD,a.ATM,b.PIC");
                                    mBuf.append(" from qhead as a left join qcust as b on (a.USER=b.CUSTNO)");
                                    // Dates are compared for equality because this level covers a
                                    // single day.
                                    mBuf.append(" where  (( a.FORMDATE = '"); mBuf.append(datas.iName);
                                    mBuf.append("' and a.ISCONFIRM='Y' ) or ");
                                    mBuf.append(" ( a.FINEDATE<>'' and a.FINEDATE='");  mBuf.append(datas.iName);
                                    mBuf.append("' and a.ISCONFIRM='Y')");
                                    if (ORS!=2) { mBuf.append(" or ( a.ORDDATE<>'' and a.ORDDATE='");  mBuf.append(datas.iName);
                                        mBuf.append("' and a.ISCHECK='Y' and a.ISCONFIRM='N' )) ");
                                    }else  mBuf.append(")");
                                    mBuf.append(" and a.DEPTNO='"); mBuf.append(datas.iFormdate); mBuf.append("' and ");
                                    if (Utilis.haveInternet(QRep_12.this)&&Utilis.toInt(ImportStr[2])==1&& mCloud>0) mBuf.append(" a.TR<>'Y2' and ");
                                    mBuf.append(SQLADD);
                                    mBuf.append(" order by a.FORMNO");

                                    if (Utilis.haveInternet(QRep_12.this)&&Utilis.toInt(ImportStr[2])==1&& mCloud>0) {
                                        StringBuffer bfstr = new StringBuffer();
                                        StringBuffer bfstrF = new StringBuffer();
                                        bfstr.append(ImportStr[1]); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
                                        // BGDAY and ENDAY both carry the day, so the endpoint sees
                                        // a one-day range.
                                        bfstr.append(datas.iName); bfstr.append(";"); bfstrF.append("BGDAY");bfstrF.append(";");
                                        bfstr.append(datas.iName); bfstr.append(";"); bfstrF.append("ENDAY");bfstrF.append(";");
                                        bfstr.append(datas.iFormdate); bfstr.append(";"); bfstrF.append("DEPTNO");bfstrF.append(";");
                                        bfstr.append(deptStr[5]); bfstr.append(";"); bfstrF.append("DEPTAA");bfstrF.append(";");
                                        bfstr.append(mBuf.toString()); bfstrF.append("SQLADD");
                                        String[] fields = bfstr.toString().split(";");
                                        String[] fieldFs = bfstrF.toString().split(";");
                                        myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);
                                        new Thread()
                                        {
                                            public void run()
                                            {
                                                try
                                                {
                                                    // The form-level endpoint; its reply goes to
                                                    // mHandlerQDR_32.
                                                    uriAPI = "http://" + ImportStr[0] + File.separator + ImportStr[1] + File.separator + "qdeptrep_32_N44.php";
                                                    HttpPost httpRequest = new HttpPost(uriAPI);
                                                    Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
                                                    List <NameValuePair> params = new ArrayList<NameValuePair>();
                                                    for(int x=0;x<fields.length;x++) { params.add(new BasicNameValuePair(fieldFs[x], fields[x])); }
                                                    HttpClient httpclient = new DefaultHttpClient();
                                                    try
                                                    {
                                                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                                        HttpResponse httpResponse = httpclient.execute(httpRequest);
                                                        if (httpResponse.getStatusLine().getStatusCode() == 200)
                                                        {
                                                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                                                            mHandlerQDR_32.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                                                        }
                                                    } catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    } finally {
                                                        httpclient.getConnectionManager().shutdown();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    myDialog.dismiss();
                                                }
                                            }
                                        }.start();
                                    }else {
                                        SQLiteDatabase db = Utilis.getDB(QRep_12.this);
                                        // The header record is always present, so showList32 runs
                                        // and moves to level 2 even when no forms match.
                                        String Report32 = "reporting;SSSS\r\n";
                                        Cursor cs = db.rawQuery(mBuf.toString(), null);
                                        if (cs.getCount() >0)
                                        {
                                            while (cs.moveToNext()) {
                                                // Columns 0 to 9 are joined with commas, and column
                                                // 10, the picture, ends the record.
                                                for (int xx = 0; xx < 10; xx++) {
                                                    Report32 = Report32 + cs.getString(xx) + ",";
                                                }
                                                Report32 = Report32 + cs.getString(10) + ";SSSS\r\n";
                                            }
                                        }
                                        cs.close();
                                        db.close();

                                        showList32(Report32.split(";SSSS\r\n"));
                                    }
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the two DBCloud routines on every resume, then returns the screen to the department
     * level.
     */
    @Override
    public void onResume()
    {
       super.onResume();
        DBCloud.aa0_aa1_auto_qmacc(this);
        DBCloud.aa0_aa1_auto_HI(this, nKind);
        // Back at level 0, the exit button closes the activity and the options menu may reload.
        Floor=0;
        ((Button) this.findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
        ((Button) this.findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
        ((Button) this.findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
        ((Button) this.findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
        ((Button) this.findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
        ((ListView) this.findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
        ((Button) this.findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
        ((Button) this.findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);

        ((ListView) this.findViewById(R.id.list_item1)).setVisibility(View.GONE);

        // Redraws the department list from rows it already holds; no query runs here.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the range with a leading space, the same form used when stepping back to level 0.
     */
    private void setCondition() {
        mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
    }

    /**
     * Loads the department level. One query per department gives cumulative sums up to the end
     * day. A second query, run once per department with %SDEPTNO replaced, gives sums inside the
     * range. Both go into one record per department for showList.
     */
    public void getGroupData(Context context, String startDayX, String endDayX, String condition, String conditionValue) {
        if (mAdapter.mList != null)
            mAdapter.mList.clear();

        if (startDayX != null && startDayX.length() > 0) startDayX = startDayX.replace("/", "-");
        if (endDayX != null && endDayX.length() > 0) endDayX = endDayX.replace("/", "-");

        // Resets every total so that a reload starts from zero and does not add to the previous
        // range.
        TT10 = 0;TM10 = 0;TT30 = 0;TM30 = 0;TS30 = 0;StkT = 0;StkM = 0;Profit=0;Profits=0;TR10 = 0;Trcash=0;TTrcash=0;Tmacc=0;TTmacc=0;

        StringBuffer bufCategory = new StringBuffer();
        StringBuffer bufSecond = new StringBuffer();
        Toast.makeText(this, "對帳自_"+startDayX+"至_"+endDayX+"為止", Toast.LENGTH_LONG).show();
        bufCategory = bufCategory.delete(0, bufCategory.toString().length());
        // Cumulative query: a receipt for each department's whole history up to the end date, used
        // for the balances.
        bufCategory.append("select a.DEPTNO,b.CUSTNAME,b.PIC,");
        bufCategory.append("sum(a.BSUM),sum(a.COSTS),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATOT),sum(a.DISMONEY),sum(a.ATM),sum(a.TRCASH)");
        bufCategory.append(" from qhead as a left join qcust as b on (a.DEPTNO=b.CUSTNO)");
        // Only the upper bound is applied here, so every earlier form counts; this is what makes
        // the result cumulative.
        bufCategory.append(" where  (( a.FORMDATE <= '");  bufCategory.append(endDayX);
        bufCategory.append("' and a.ISCONFIRM='Y' ) or ");
        bufCategory.append(" ( a.FINEDATE<>'' and a.FINEDATE <= '");  bufCategory.append(endDayX);
        bufCategory.append("' and a.ISCONFIRM='Y' )");
        if (ORS!=2) {
            bufCategory.append(" or ( a.ORDDATE<>'' and a.ORDDATE <= '");
            bufCategory.append(endDayX);
            bufCategory.append("' and a.ISCHECK='Y'  and a.ISCONFIRM='N')) and ");
        }else bufCategory.append(") and ");
        // TR<>'Y2' is always applied at this level, not only in remote mode.
        bufCategory.append(" a.TR<>'Y2' and ");
        bufCategory.append(SQLADD);
        bufCategory.append(" group by a.DEPTNO order by a.DEPTNO");

        bufSecond.append("select a.DEPTNO,");
        // The subquery adds up MINTO from qmacc rows with QNOM '0000' for the department inside
        // the range; it becomes column 11.
        bufSecond.append("sum(a.BSUM),sum(a.COSTS),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATOT),sum(a.DISMONEY),sum(a.ATM),sum(a.TRCASH),(select sum(b.MINTO) from qmacc as b where b.FORMDATE >= '"+startDayX+"' and b.FORMDATE <= '"+endDayX+"' and b.DEPTNO= '%SDEPTNO' and b.QNOM='0000' ) ");
        bufSecond.append(" from qhead as a ");
        bufSecond.append(" where  (( a.FORMDATE >= '");  bufSecond.append(startDayX);
        bufSecond.append("' and a.FORMDATE <= '");  bufSecond.append(endDayX);
        bufSecond.append("' and a.ISCONFIRM='Y' ) or ");
        bufSecond.append(" ( a.FINEDATE<>'' and a.FINEDATE >= '");  bufSecond.append(startDayX);
        bufSecond.append("' and a.FINEDATE <= '");  bufSecond.append(endDayX);
        bufSecond.append("' and a.ISCONFIRM='Y' )");
        if (ORS!=2) {
            bufSecond.append(" or ( a.ORDDATE<>'' and a.ORDDATE>='");  bufSecond.append(startDayX);
            bufSecond.append("' and a.ORDDATE <= '");  bufSecond.append(endDayX);
            bufSecond.append("' and a.ISCHECK='Y' and a.ISCONFIRM='N' ))");
        }else bufSecond.append(")");
        // %SDEPTNO appears twice in this text; String.replace swaps every occurrence for the
        // department code.
        bufSecond.append(" and a.DEPTNO= '%SDEPTNO' and ");
        bufSecond.append(" a.TR<>'Y2' and ");
        bufSecond.append(SQLADD);
        bufSecond.append(" group by a.DEPTNO");

        // The remote request sends both SQL texts, with the %SDEPTNO placeholder still in them, as
        // SQLADM and SQLADD.
        if (Utilis.haveInternet(context)&&Utilis.toInt(ImportStr[2])==1&& mCloud>0){
            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();
            bfstr.append(ImportStr[1]); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
            bfstr.append(startDayX); bfstr.append(";"); bfstrF.append("BGDAY");bfstrF.append(";");
            bfstr.append(endDayX); bfstr.append(";"); bfstrF.append("ENDAY");bfstrF.append(";");
            bfstr.append(deptStr[0]); bfstr.append(";"); bfstrF.append("DEPTNO");bfstrF.append(";");
            bfstr.append(deptStr[5]); bfstr.append(";"); bfstrF.append("DEPTAA");bfstrF.append(";");
            bfstr.append(bufCategory.toString()); bfstr.append(";"); bfstrF.append("SQLADM");bfstrF.append(";");
            bfstr.append(bufSecond.toString()); bfstrF.append("SQLADD");
            String[] fields = bfstr.toString().split(";");
            String[] fieldFs = bfstrF.toString().split(";");
            myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        uriAPI = "http://" + ImportStr[0] + File.separator + ImportStr[1] + File.separator + "qdeptrep_30_N44.php";
                        HttpPost httpRequest = new HttpPost(uriAPI);
                        Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
                        List <NameValuePair> params = new ArrayList<NameValuePair>();
                        for(int x=0;x<fields.length;x++) { params.add(new BasicNameValuePair(fieldFs[x], fields[x])); }
                        HttpClient httpclient = new DefaultHttpClient();
                        try
                        {
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            HttpResponse httpResponse = httpclient.execute(httpRequest);
                            if (httpResponse.getStatusLine().getStatusCode() == 200)
                            {
                                String strResult = EntityUtils.toString(httpResponse.getEntity());
                                mHandlerQDR_30.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        } finally {
                            httpclient.getConnectionManager().shutdown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        myDialog.dismiss();
                    }
                }
            }.start();
        }else {
            // Local path: runs the cumulative query, then one period query per department, and
            // assembles the record text itself.
            SQLiteDatabase db = Utilis.getDB(context);
            try {
                Cursor cursorGroup = db.rawQuery(bufCategory.toString(), null);
                if (cursorGroup != null && cursorGroup.getCount() > 0) {
                    cursorGroup.moveToFirst();
                    // The header record is skipped by showList, which starts at index 1.
                    String ReportStr = "DEPTREP_30_REPORTING;SSSS\r\n";
                    for (int i = 0; i < cursorGroup.getCount(); i++) {
                        new RepData();
                        // Cumulative outstanding is BSUM minus cash, card, order cash, order card
                        // and ATM. For example, 1000 - (300+200+0+0+100) = 400.
                        double sumOwl=cursorGroup.getDouble(3)-(cursorGroup.getDouble(5)+cursorGroup.getDouble(6)+cursorGroup.getDouble(7)+cursorGroup.getDouble(8)+cursorGroup.getDouble(11));

                        String SQL = bufSecond.toString();
                        // Gives the period query this department's code.
                        String SQLL = SQL.replace("%SDEPTNO", cursorGroup.getString(0));
                        Cursor csd = db.rawQuery(SQLL, null);

                        // A department with no forms in the range gets no record, even when it has
                        // a cumulative balance.
                        if (csd.getCount()>0)
                        {
                            // Record layout: 0 DEPTNO, 1 CUSTNAME, 2 PIC, then 3 to 13 from period
                            // columns 1 to 11 (BSUM, COSTS, CASH, CARD, ORDCASH, ORDCARD, ATOT,
                            // DISMONEY, ATM, TRCASH, MINTO sum).
                            ReportStr += cursorGroup.getString(0) + "," + cursorGroup.getString(1) + "," + cursorGroup.getString(2);
                            csd.moveToFirst();
                            // Outstanding amount for the range only, computed the same way from
                            // the period columns.
                            double sumOwl2=csd.getDouble(1)-(csd.getDouble(3)+csd.getDouble(4)+csd.getDouble(5)+csd.getDouble(6)+csd.getDouble(9));
                            for (int xx = 1; xx <=11; xx++){
                                ReportStr += ","+csd.getDouble(xx);
                            }
                            // Fields 14 and 15 are the cumulative and period outstanding amounts;
                            // showList takes their difference as the carried balance.
                            ReportStr += ","+sumOwl+ ","+sumOwl2+";SSSS\r\n";
                        }
                        cursorGroup.moveToNext(); csd.close();
                    }
                    showList(ReportStr.split(";SSSS\r\n"));
                }
                cursorGroup.close();
                db.close();
                // Refreshes the header totals from the sums showList just built.
                showTitleA();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views.
     */
    Handler mHandlerQDR_30 = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String Hresult = null;
            if (msg.what == REFRESH_DATA)
            {
                if (msg.obj instanceof String) Hresult = (String) msg.obj;
                if (Hresult != null)
                {
                    Log.i("DOWNLOAD_5_mHandlerQC==", Hresult + "");
                    // Rows are parsed only when the first delimiter comes after index 2, that is
                    // when a header record precedes it. showTitleA runs either way and shows the
                    // reset totals.
                    if (Hresult.indexOf(";SSSS\r\n")>2) {
                        String[] Linea = Hresult.split(";SSSS\r\n");
                        showList(Linea);
                    }
                }
                showTitleA();
            }
        }
    };

    /**
     * Turns each department record into a display row and adds its amounts to the totals. Each
     * running total is rounded after every addition, so it is always whole.
     */
    private void showList(String[] dataS) {
            for (int xx=1;xx<dataS.length;xx++)   {
                String[] Lines=null;
                Lines=dataS[xx].split(",");
                RepData data = new RepData();
                // iGoods is displayed as "DEPTNO/CUSTNAME". iFormdate keeps the bare DEPTNO, which
                // the click handlers use as the department code.
                data.iGoods=Lines[0].trim()+"/"+Lines[1].trim();
                data.iFormdate=Lines[0].trim();
                data.iPic= Lines[2].trim();

                // Carried balance is cumulative minus period outstanding. For example, 500 - 200
                // gives "前帳:300", and 300 is added to TR10.
                TR10 = Math.round(TR10) + Math.round((Utilis.toDouble(Lines[14]) - Utilis.toDouble(Lines[15])));
                Profits = Math.round(Profits) + Math.round((Utilis.toDouble(Lines[14])));
                data.iImpo="前帳:"+Math.round((Utilis.toDouble(Lines[14]) - Utilis.toDouble(Lines[15])));

                // The literal text "null", as a remote reply may contain, and empty fields both
                // count as zero.
                if (!Lines[3].equalsIgnoreCase("null")&&Lines[3].length()>0) T10=Utilis.toDouble(Lines[3]); else T10=0;
                TT10 = Math.round(TT10+T10);
                if (!Lines[4].equalsIgnoreCase("null")&&Lines[4].length()>0) M10=Utilis.toDouble(Lines[4]); else M10=0;
                TM10 = Math.round(TM10+M10);

                if (!Lines[5].equalsIgnoreCase("null")&&Lines[5].length()>0) T30=Utilis.toDouble(Lines[5]); else T30=0;
                TT30 = Math.round(TT30+T30);
                if (!Lines[6].equalsIgnoreCase("null")&&Lines[6].length()>0) M30=Utilis.toDouble(Lines[6]); else M30=0;
                // ATM is added to the card amount, so "卡" in the rows and headers includes it.
                if (!Lines[11].equalsIgnoreCase("null")&&Lines[11].length()>0) M30= M30+Utilis.toDouble(Lines[11]);
                TM30 = Math.round(TM30+M30);
                if (!Lines[7].equalsIgnoreCase("null")&&Lines[7].length()>0) S30=Utilis.toDouble(Lines[7]); else S30=0;
                StkT = Math.round(StkT+S30);
                if (!Lines[8].equalsIgnoreCase("null")&&Lines[8].length()>0) R10=Utilis.toDouble(Lines[8]); else R10=0;
                StkM = Math.round(StkM+R10);

                if (!Lines[12].equalsIgnoreCase("null")&&Lines[12].length()>0) Trcash=Utilis.toDouble(Lines[12]); else Trcash=0;
                TTrcash = Math.round(TTrcash+Trcash);

                if (!Lines[13].equalsIgnoreCase("null")&&Lines[13].length()>0) Tmacc=Utilis.toDouble(Lines[13]); else Tmacc=0;
                TTmacc = Math.round(TTmacc+Tmacc);

                // Period outstanding: receivable minus every kind of receipt.
                Profit = Math.round(Profit+(T10-(T30+M30+S30+R10)));
                data.iCompany="結欠:" +Math.round(Utilis.toInt(Lines[14]));
                if (PSWD==1) data.iName="應收:"+Math.round(T10);
                else data.iName="應收:"+Math.round(T10)+"("+Math.round(T10-M10-Trcash)+")";
                // The print code splits this text at "卡:" to put the two parts on separate lines.
                data.iCountry="已收:" +Math.round(T30+S30)+" 卡:"+Math.round(M30+R10);
                // The print paths cut this text at "收支:", so the marker must stay in it.
                data.iMoney="未收:"+Math.round(T10-(T30+M30+S30+R10))+"收支:"+ Math.round(Tmacc);
                mAdapter.mList.add(data);
            }
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Reply for the day level. The department code for the title comes from column 1 of the first
     * data record.
     */
    Handler mHandlerQDR_31 = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String Hresult = null;
            if (msg.what == REFRESH_DATA) {
                if (msg.obj instanceof String) Hresult = (String) msg.obj;
                if (Hresult != null) {
                    Log.i("DOWNLOAD_6_mHandlerQC==", Hresult + "");
                    if (Hresult.indexOf(";SSSS\r\n")>2) {
                        String[] Linea = Hresult.split(";SSSS\r\n");
                        if (Linea.length>1) {
                            String[] Lines = Linea[1].split(",");
                            showList31(Lines[1],Linea);
                        }
                    }
                }
            }
        }
    };

    /**
     * Turns each per-day record into a row. Columns: 0 FORMDATE, 1 DEPTNO, 2 ATOT, 3 BSUM, 4 CASH,
     * 5 CARD, 6 ORDCASH, 7 ORDCARD, 8 ATM, 9 MINTO.
     */
    private void showList31(String Adeptno,String[] dataS) {
            for (int xx=1;xx<dataS.length;xx++)   {
                String[] Lines=null;
                Lines=dataS[xx].split(",");
                RepData data = new RepData();
                data.iGoods= listDeptname;
                data.iName=Lines[0];
                data.iCountry= Lines[2];
                data.iPic= listPic;

                data.iFormdate=Lines[1];
                // String.split drops trailing empty fields, so column 9 may be missing; the length
                // check then falls back to the text without "收支".
                if (Lines.length>9 && Lines[9].length()>0&&!Lines[9].equalsIgnoreCase("null")) data.iImpo="應收:"+Math.round(Utilis.toDouble(Lines[3]))+"/收支:"+Math.round(Utilis.toDouble(Lines[9])); else data.iImpo="應收:"+Math.round(Utilis.toDouble(Lines[3]));
                data.iMoney="現金:"+Math.round(Utilis.toDouble(Lines[4]))+" 卡:"+Math.round(Utilis.toDouble(Lines[5]))+" 匯:"+Math.round(Utilis.toDouble(Lines[8]));
                data.iCompany="訂金:"+Math.round(Utilis.toDouble(Lines[6]))+" 卡:"+Math.round(Utilis.toDouble(Lines[7]));
                mAdapter1.mList.add(data);
            }
            // Switches to level 1: hides the range buttons and the department list and shows the
            // day list.
            Floor=1;
            ((Button) this.findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);
            ((Button) this.findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
            ((Button) this.findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
            ((Button) this.findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
            ((Button) this.findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
            ((Button) this.findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
            ((Button) this.findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
            ((ListView) this.findViewById(R.id.list_item)).setVisibility(View.GONE);
            ((ListView) this.findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
            mAdapter1.notifyDataSetChanged();
            mTextDuration.setText(Adeptno + "/ " + mStartDay + "~" + mEndDay);
    }

    /**
     * Reply for the form level. It is parsed only when there is at least one record after the
     * header.
     */
    Handler mHandlerQDR_32 = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String Hresult = null;
            if (msg.what == REFRESH_DATA) {
                if (msg.obj instanceof String) Hresult = (String) msg.obj;
                if (Hresult != null) {
                    Log.i("DOWNLOAD_6_mHandlerQC==", Hresult + "");
                    if (Hresult.indexOf(";SSSS\r\n")>2) {
                        String[] Linea = Hresult.split(";SSSS\r\n");
                        if (Linea.length>1) {
                            String[] Lines = Linea[1].split(",");
                            showList32(Linea);
                        }
                    }
                }
            }
        }
    };

    /**
     * Turns each form record into a row. Columns: 0 FORMNO, 1 USER, 2 USERNAME, 3 HANDNO, 4 BSUM,
     * 5 CASH, 6 CARD, 7 ORDCASH, 8 ORDCARD, 9 ATM, 10 PIC.
     */
    private void showList32(String[] dataS) {
        for (int xx=1;xx<dataS.length;xx++)   {
            String[] Lines=null;
            Lines=dataS[xx].split(",");
            RepData data = new RepData();
            data.iGoods=Lines[1]+"/"+Lines[2];
            data.iName=Lines[0];
            data.iCountry= Lines[3];
            data.iPic= Lines[10];
            //FORMNO,a.USER,a.USERNAME,a.HANDNO,a.BSUM,a.CASH,a.CARD,a.ORDCASH,a.ORDCARD,a.ATM,b.PIC
            data.iImpo="應收:"+Math.round(Utilis.toDouble(Lines[4]));
            data.iMoney="現金:"+Math.round(Utilis.toDouble(Lines[5]))+" 卡:"+Math.round(Utilis.toDouble(Lines[6]))+" 匯:"+Math.round(Utilis.toDouble(Lines[9]));
            data.iCompany="訂金:"+Math.round(Utilis.toDouble(Lines[7]))+" 卡:"+Math.round(Utilis.toDouble(Lines[8]));
            mAdapter2.mList.add(data);
        }
        // Level 2: the day list is hidden, and the exit button brings it back.
        Floor=2;
        mAdapter2.notifyDataSetChanged();
        ((ListView) this.findViewById(R.id.list_item1)).setVisibility(View.GONE);
        ((ListView) this.findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
        mTextDuration.setText(listDeptname + "/ " + mStartDay + "~" + mEndDay);
    }

    /**
     * Writes the department-level totals into the header. Profit is shown as the unpaid amount for
     * the range, and Profits as the cumulative one.
     */
    private void showTitleA() {
        ((TextView) this.findViewById(R.id.text_tot)).setText("$:" + Math.round(StkT));
        ((TextView) this.findViewById(R.id.text_mtot)).setText("卡:" + Math.round(StkM));
        ((TextView) this.findViewById(R.id.text_r10)).setText("$:" + Math.round(TR10));

        ((TextView) this.findViewById(R.id.text_t10)).setText("$:" + Math.round(TT10));
        // When PSWD is 1 the net figure is blanked. Otherwise it is total receivable minus total
        // costs minus total TRCASH.
        if (PSWD==1) ((TextView) this.findViewById(R.id.text_m10)).setText("");
        else ((TextView) this.findViewById(R.id.text_m10)).setText("("+Math.round(TT10 - TM10-TTrcash)+")");
        ((TextView) this.findViewById(R.id.text_t30)).setText("$:" + Math.round(TT30)+" 收支$:" +Math.round(TTmacc));
        ((TextView) this.findViewById(R.id.text_m30)).setText("卡:" + Math.round(TM30));
        ((TextView) this.findViewById(R.id.text_r30)).setText("$:" + Math.round(Profit));
        ((TextView) this.findViewById(R.id.text_rp0)).setText("$:" + Math.round(Profits));
    }

    /**
     * Builds the per-day query for one department used by the printed label and the A4 report. Its
     * 15 columns are, in order: FORMDATE, DEPTNO, ATOT, BSUM, CASH, CARD, ORDCASH, ORDCARD, ATM,
     * ASUM, TRCASH, form count, TURESUM, DISMONEY, MINTO.
     */
    private String makeSQLforPrinter(String Bg, String En, String mDept) {
        StringBuffer mBuf = new StringBuffer();
        mBuf.append("select a.FORMDATE,a.DEPTNO,sum(a.ATOT),sum(a.BSUM),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATM),sum(a.ASUM),sum(a.TRCASH),count(a.FORMNO),sum(a.TURESUM),sum(a.DISMONEY),b.MINTO");
        // Joins the qmacc row for the same department and date with QNOM '0000', so MINTO is null
        // on days without one.
        mBuf.append(" from qhead as a left join qmacc as b on(a.DEPTNO=b.DEPTNO and a.FORMDATE=b.FORMDATE and QNOM='0000') ");
        mBuf.append(" where  (( a.FORMDATE >= '");  mBuf.append(Bg);
        mBuf.append("' and a.FORMDATE <= '");  mBuf.append(En); mBuf.append("' and a.ISCONFIRM='Y' ) or ");
        mBuf.append(" ( a.FINEDATE<>'' and a.FINEDATE>='");  mBuf.append(Bg); mBuf.append("' and a.FINEDATE <= '");  mBuf.append(En);
        mBuf.append("' and a.ISCONFIRM='Y' )");
        if (ORS!=2) { mBuf.append(" or ( a.ORDDATE<>'' and a.ORDDATE>='");  mBuf.append(Bg); mBuf.append("' and ORDDATE <= '");  mBuf.append(En);
            mBuf.append("' and a.ISCHECK='Y' and a.ISCONFIRM='N' ))");
        }else  mBuf.append(")");
        mBuf.append(" and a.DEPTNO='"); mBuf.append(mDept); mBuf.append("' and ");
        if (Utilis.haveInternet(QRep_12.this)&&Utilis.toInt(ImportStr[2])==1&& mCloud>0) mBuf.append(" a.TR<>'Y2' and ");
        mBuf.append(SQLADD);

        mBuf.append(" group by a.DEPTNO,a.FORMDATE");
        return mBuf.toString();
    }

    /**
     * Reply for the A4 report. It opens MkqrSt with the same extras as the local path, for the
     * department row tapped earlier.
     */
    Handler mHandlerQDR_3A4 = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String Hresult = null;
            if (msg.what == REFRESH_DATA)
            {
                if (msg.obj instanceof String) Hresult = (String) msg.obj;
                if (Hresult != null)
                {
                    Log.i("DOWNLOAD_6_mHandlerQC==", Hresult + "");
                    // A reply with no line break after index 2 is ignored.
                    if (Hresult.indexOf("\r\n")>2) {
                        RepData datas = (RepData) mAdapter.getItem(locationa);
                        // Drops everything up to and including "rep12;", which is 6 characters
                        // long. If the marker is missing, indexOf gives -1 and the first five
                        // characters are dropped.
                        Hresult = Hresult.substring(Hresult.indexOf("rep12;") + 6);
                        Intent intent = new Intent();
                        intent.putExtra("SERCH", datas.iFormdate);
                        intent.putExtra("QKIND", nKind+"");
                        intent.putExtra("MODE", 5);
                        intent.putExtra("DEPTNO", datas.iFormdate);
                        intent.putExtra("BUFSTR", Hresult);//BUF是內容
                        intent.putExtra("BUFTITLE", datas.iGoods+";"+datas.iImpo+";"+datas.iName+";"+datas.iCountry+";"+datas.iMoney+";"+datas.iCompany);
                        intent.putExtra("STARTDAY", mStartDay);
                        intent.putExtra("ENDDAY", mEndDay);
                        intent.setClass(QRep_12.this, MkqrSt.class);
                        startActivity(intent);

                    }
                }
            }
        }
    };
    /**
     * One adapter class serves all three lists. Its public mList is filled directly by the
     * showList methods, which then call notifyDataSetChanged.
     */
    private class ReportAdapter extends BaseAdapter {
        private class ViewHolder {
            ImageView imageItem;
            TextView textGoodsNo;
            TextView textName;
            TextView textImpo;
            TextView textNumber;
            TextView textCountry;
            TextView textMoney;
            TextView textCompany;
        }

        /**
         * Backing rows. It is cleared before each load, and indexes match list positions.
         */
        public LinkedList<RepData> mList = new LinkedList<RepData>();
        private LayoutInflater mInflater;

        public ReportAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public RepData getData(int Posit) {
            return mList.get(Posit);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row; the click handlers use positions only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_posh, null);
                holder = new ViewHolder();
                holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
                holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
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

            DecimalFormat dfprice = new DecimalFormat("0.00");
            RepData data = mList.get(position);

            String ppic=data.iPic;
            // Rebases paths saved on another device. Everything before "/cwbuyer" is swapped for
            // myPath, so "/mnt/sdcard/cwbuyer/p.jpg" becomes myPath + "/cwbuyer/p.jpg". Paths that
            // start with "/cwbuyer", or have 10 or fewer characters, are left as they are.
            if (data.iPic !=null && data.iPic.length()>10 && data.iPic.indexOf("/cwbuyer")>0) ppic=data.iPic.replace(data.iPic.substring(0,data.iPic.indexOf("/cwbuyer")),myPath);
            // The picture is loaded through Utilis.getLimitBitmap with 80 and 80.
            holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(ppic,80,80));
            holder.textGoodsNo.setText(data.iGoods);
            holder.textName.setText(data.iName);
            holder.textCountry.setText(data.iCountry);
            holder.textCompany.setText(data.iCompany);
            holder.textMoney.setText(data.iMoney);
            holder.textNumber.setText(data.iNumber);
            holder.textImpo.setText(data.iImpo);
            return convertView;
        }

    }


    /**
     * One display row. Field meanings change with the level: iFormdate is DEPTNO at levels 0 and
     * 1; iName is the receivable text, then the date, then the FORMNO; iGoods is the department
     * label, then the department name, then USER/USERNAME.
     */
    public class RepData {
        public String iCompany;
        public String iCountry;
        public String iMoney;
        public String iFormdate;
        public int iSort;
        public String iPic;
        public String iName;
        public String iGoods;
        public String iNumber;
        public String iImpo;
        public String iUnit2;
    }


    /**
     * Single listener for every button; it branches on the view id.
     */
    class MainClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(QRep_12.this);

            switch (id) {
                case R.id.btn_exit:
                    // Exit closes the activity only at level 0; otherwise it steps back one level
                    // and restores that level's controls.
                    if (Floor==0)   finish();
                    else {
                        if (Floor==1) {
                            Floor=0;
                            ((Button) QRep_12.this.findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
                            ((Button) QRep_12.this.findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
                            ((Button) QRep_12.this.findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
                            ((Button) QRep_12.this.findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
                            ((Button) QRep_12.this.findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
                            ((Button) QRep_12.this.findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                            ((Button) QRep_12.this.findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                            ((ListView) QRep_12.this.findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
                            ((ListView) QRep_12.this.findViewById(R.id.list_item1)).setVisibility(View.GONE);
                            mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
                        } else {
                            if (Floor==2) {
                                Floor=1;
                                ((ListView) QRep_12.this.findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
                                ((ListView) QRep_12.this.findViewById(R.id.list_item2)).setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                // Each range button sets a mode and reloads through chkMode.
                case R.id.btn_btn0:
                    mMode = 101;
                    QRep_12.this.chkMode();
                    break;
                case R.id.btn_btn1:
                    mMode = 102;
                    QRep_12.this.chkMode();
                    break;
                case R.id.btn_btn2:
                    mMode = 103;
                    QRep_12.this.chkMode();
                    break;
                case R.id.btn_btn3:
                    mMode = 104;
                    QRep_12.this.chkMode();
                    break;
                // Prints a summary label covering every department row currently held, using the
                // totals from the last load.
                case R.id.btn_btn4:
                    StringBuffer sPrintB = new StringBuffer();
                    String sepa = "\r\n";
                    //==================================建立輸出標頭
                    int Loca=0;
                    sPrintB.append("^QXXXX,0,0"+sepa);
                    sPrintB.append("^W56"+sepa+"^H6"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa+"^C1"+sepa+"^R0"+sepa+"~Q+0"+sepa+"^O0"+sepa+"^D0"+sepa+"^E11"+sepa+"~R20"+sepa+"^L"+sepa+"Dy2-me-dd"+sepa+"Th:m:s"+sepa);
                    Loca+=2;
                    sPrintB.append("AZ,10,"+Loca+",2,2,0,0," + compStr[0] +sepa);
                    Loca+=50;
                    sPrintB.append("AZ,50,"+Loca+",2,2,0,0," + menu_E[nKind/10-1] + "總帳對帳單"+sepa);
                    Loca+=50;
                    sPrintB.append("AZ,30,"+Loca+",1,2,0,0,期間: 自" + mStartDay+"~" +mEndDay+ sepa);
                    Loca+=50;
                    // TR10 and TTmacc are printed without Math.round, so they show as doubles such
                    // as "300.0".
                    sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總前帳:$"+ TR10 +sepa);
                    sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總應收:$"+Math.round(TT10) +sepa);
                    Loca+=50;
                    sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總入金:$"+ Math.round(TT30)+sepa);
                    sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總票刷:"+ Math.round(TM30)+sepa);
                    Loca+=50;
                    sPrintB.append("AZ,30,"+Loca+",1,2,0,0,本未收:$"+Math.round(Profit) +sepa);
                    sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總未收:$"+Math.round(Profits)+sepa);
                    Loca+=50;
                    sPrintB.append("AZ,30,"+Loca+",1,2,0,0,本收支:$"+TTmacc+sepa);
                    // Cash on hand is total cash plus total qmacc MINTO.
                    sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總現存:$"+Math.round(TT30 + TTmacc)+sepa);
                    Loca+=35;
                    sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
                    SQLiteDatabase db = Utilis.getDB(QRep_12.this);
                    for (int ij = 0; ij < mAdapter.getCount(); ij++) {
                        RepData datas = (RepData) mAdapter.getItem(ij);
                        // Looks up the department's qcust record with TR '20' to add its name and
                        // phone. Without a match only the row label is printed.
                        Cursor cs = db.rawQuery("select CUSTNAME,MOBIL from qcust where CUSTNO=? and TR='20'", new String[]{datas.iFormdate});
                        if (cs.getCount()>0) {cs.moveToFirst();
                            Loca+=35;
                            sPrintB.append("AZ,10,"+Loca+",1,1,0,0,門市:"+datas.iGoods+"/"+cs.getString(0)+" ("+cs.getString(1)+")"+sepa);
                        }else{
                            Loca+=35;
                            sPrintB.append("AZ,10,"+Loca+",1,1,0,0,門市:"+datas.iGoods+sepa);
                        }
                        cs.close();
                        // Splits iMoney at "收支:". For example, "未收:120收支:30" prints "收支:30" on
                        // this line and "未收:120" two lines down.
                        int sep1 = datas.iMoney.indexOf("收支:");
                        sPrintB.append("AZ,300,"+Loca+",1,1,0,0,"+datas.iMoney.substring(sep1).trim()+sepa);
                        Loca+=25;
                        sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iImpo +sepa);
                        sPrintB.append("AZ,200,"+Loca+",1,1,0,0,"+datas.iName+sepa);
                        // Splits iCountry at "卡:". For example, "已收:500 卡:200" prints as "已收:500 "
                        // and, one line below, "卡:200".
                        int sep=datas.iCountry.indexOf("卡:");
                        Loca+=25;
                        sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iCountry.substring(0,sep) +sepa);
                        sPrintB.append("AZ,200,"+Loca+",1,1,0,0,"+datas.iMoney.substring(0,sep1)+sepa);
                        Loca+=25;
                        sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iCountry.substring(sep) +sepa);
                        sPrintB.append("AZ,200,"+Loca+",1,1,0,0,"+datas.iCompany+sepa);
                    }db.close();
                    Loca+=25;
                    sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
                    if (sPrintB.toString().length()>0) {
                        Loca+=65;
                        sPrintB.append("AZ,30,"+Loca+",1,1,0,0,[管制單]:這是一份內部結算明細清冊，"+sepa);
                        Loca+=30;
                        sPrintB.append("AZ,10,"+Loca+",1,1,0,0,並由相關人員檢視後,進行催帳事宜。"+sepa);
                        Loca+=30;
                        sPrintB.append("AZ,10,"+Loca+",1,1,0,0,印製:"+Utilis.getCurrentTime()+sepa);
                        Loca+=60;
                        // label length goes into the ^QXXXX header
                        String lenS="0000"+(int)(Loca/7.2);
                        sPrintB.replace(2, 6, lenS.substring(lenS.length()-4, lenS.length()));
                        sPrintB.append("E"+sepa);
                        String batchFile = myImportPath + File.separator + "cwbuyer_barprint.txt";
                        File myFile = new File(batchFile);
                        if (myFile.exists()) myFile.delete();
                        try {
                            BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
                            if (sPrintB.toString() != null && sPrintB.toString().length() > 0) {
                                bw.write(sPrintB.toString());
                            }
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
          /* 這邊放通訊程式碼 */
                        String address = Utilis.getIni(QRep_12.this, "SYS","BAR_IP",4);
                        int port = Utilis.toInt(Utilis.getIni(QRep_12.this, "SYS","BAR_IP",5));
                        Socket socket = new Socket();
                        try {
                            //connect
                            int timeOut = 2000;  //逾時2秒後會丟出例外
                            Utilis.connect(socket, address, port, timeOut);
                            //connect成功後執行以下code
                            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                            byte[] data = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");
                            Utilis.write(out, data);
                            socket.close();
                            Toast.makeText(QRep_12.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                        } catch (UnknownHostException e) {
                            Toast.makeText(QRep_12.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                            //in case you use hostname to get serverAddr
                        } catch (SocketException e) {
                            Toast.makeText(QRep_12.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                            //socket.connect timeout 抓這個exception
                        } catch (IOException ex) {
                            Toast.makeText(QRep_12.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException e2) {
                            }
                        }
                    }
                    break;
                // Shifts the range back by one unit of the mode: a day, seven days on both ends,
                // or a month with the end recomputed from the new start. Mode 104 keeps its range
                // and only reloads.
                case R.id.btn_prev_date:
                    switch (mMode) {
                        case 101:
                            mStartDay = Utilis.addDate(mStartDay, -1);
                            mEndDay = mStartDay;
                            break;
                        case 102:
                            mStartDay = Utilis.addDate(mStartDay, -7);
                            mEndDay = Utilis.addDate(mEndDay, -7);
                            break;
                        case 103:
                            mStartDay = Utilis.addMonth(mStartDay, -1, true);
                            mEndDay  = Utilis.addMonth(mStartDay, 1);
                            break;
                    }
                    QRep_12.this.setCondition();
                    // Reloads the department level for the shifted range. getGroupData clears and
                    // refills the rows.
                    QRep_12.this.getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_next_date:
                    switch (mMode) {
                        case 101:
                            mStartDay = Utilis.addDate(mStartDay, 1);
                            mEndDay = mStartDay;
                            break;
                        case 102:
                            mStartDay = Utilis.addDate(mStartDay, 7);
                            mEndDay = Utilis.addDate(mEndDay, 7);
                            break;
                        case 103:
                            mStartDay = Utilis.addMonth(mStartDay, 1, true);
                            mEndDay  = Utilis.addMonth(mStartDay, 1);
                            break;
                    }
                    // Same reload as the previous-range button, after shifting forward.
                    QRep_12.this.setCondition();
                    QRep_12.this.getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Sets the range, button labels and title for mMode, then loads. Mode 104 loads only when the
     * dialog is confirmed, so setCondition below shows the old range until then.
     */
    private void chkMode() {
        switch (mMode) {
            case 101:
                mStartDay = Utilis.getCurrentDate();
                mEndDay = mStartDay;
                ((Button) this.findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) this.findViewById(R.id.btn_next_date)).setText("下一日");
                ((Button) this.findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) this.findViewById(R.id.btn_prev_date)).setText("上一日");
                // The title names the report type from menu_E and the range kind.
                this.setTitle(this.getString(R.string.app_name) + menu_E[nKind / 10 - 1] + ":[每日結算]");
                getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
                mAdapter.notifyDataSetChanged();
                break;
            case 102:
                // Utilis.getWeekDate returns "start~end", split here into the two ends.
                String[] days = Utilis.getWeekDate().split("~");
                mStartDay = days[0];
                mEndDay = days[1];
                ((Button) this.findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) this.findViewById(R.id.btn_next_date)).setText("下一週");
                ((Button) this.findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) this.findViewById(R.id.btn_prev_date)).setText("上一週");
                this.setTitle(this.getString(R.string.app_name) + menu_E[nKind / 10 - 1] + ":[週統計]");
                getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                String[] daysT = Utilis.getMonthDate().split("~");
                mStartDay = daysT[0];
                mEndDay = daysT[1];
                ((Button) this.findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) this.findViewById(R.id.btn_next_date)).setText("下個月");
                ((Button) this.findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) this.findViewById(R.id.btn_prev_date)).setText("上個月");
                this.setTitle(this.getString(R.string.app_name) + menu_E[nKind / 10 - 1] + ":[月統計]");
                getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
                mAdapter.notifyDataSetChanged();
                break;
            case 104:
                new AlertDialog.Builder(this).setTitle("銷貨單 搜尋(起始、結束日期)").setView(makeDateDialog())
                        .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds year/month/day from the values the pickers left in the fields.
                        String startDay = mYear1 + "/" + Utilis.format(mMonth1)
                                + "/" + Utilis.format(mDay1);
                        String endDay = mYear2 + "/" + Utilis.format(mMonth2)
                                + "/" + Utilis.format(mDay2);
                        mStartDay = startDay;
                        mEndDay = endDay;
                        mTextDuration.setText(mStartDay + "~" + mEndDay);
                        QRep_12.this.setTitle(getString(R.string.app_name) + ":[日期範圍]");
                        ((Button) QRep_12.this.findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) QRep_12.this.findViewById(R.id.btn_next_date)).setText("自訂");
                        ((Button) QRep_12.this.findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) QRep_12.this.findViewById(R.id.btn_prev_date)).setText("範圍");
                        getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
                        mAdapter.notifyDataSetChanged();

                    }
                }).show();
                break;
        }
        setCondition();
    }

    /**
     * Builds the range dialog with both pickers preset to the first and last day of the current
     * month. For a date in March: the 1st sets March 1, one month later gives April 1, minus one
     * day gives March 31.
     */
    private View makeDateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.search_date,
                null, false);

        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        mYear1 = c.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to store them 1-based; init subtracts it
        // again for the picker.
        mMonth1 = c.get(Calendar.MONTH) + 1;
        mDay1 = c.get(Calendar.DAY_OF_MONTH);

        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH) + 1;
        mDay2 = c.get(Calendar.DAY_OF_MONTH);

        dp1 = (DatePicker) view.findViewById(R.id.dp1);
        // Each picker writes changes straight into the fields that the OK handler reads.
        dp1.init(mYear1, mMonth1 - 1, mDay1,
                new DatePicker.OnDateChangedListener() {
                    public void onDateChanged(DatePicker view,
                                              int year, int monthOfYear, int dayOfMonth) {
                        mYear1 = year;
                        mMonth1 = monthOfYear + 1;
                        mDay1 = dayOfMonth;
                    }
                });

        dp2 = (DatePicker) view.findViewById(R.id.dp2);
        dp2.init(mYear2, mMonth2 - 1, mDay2,
                new DatePicker.OnDateChangedListener() {
                    public void onDateChanged(DatePicker view,
                                              int year, int monthOfYear, int dayOfMonth) {
                        mYear2 = year;
                        mMonth2 = monthOfYear + 1;
                        mDay2 = dayOfMonth;
                    }
                });

        return view;
    }

    /**
     * Five filter choices; their ids 1 to 5 match the cases in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, "銷貨+員購");
        menu.add(0, 2, 1, "銷貨(不計員購)");
        menu.add(0, 3, 2, "員購(不計銷貨)");
        menu.add(0, 4, 3, "零售(不計員購)");
        menu.add(0, 5, 4, "零售(含員購)");
        return true;
    }

    /**
     * Replaces the QKIND/TRADETYPE filter. It reloads only at level 0; at deeper levels the new
     * filter is still stored and applies on the next load.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1:
                SQLADD = "(a.QKIND ='30' OR a.QKIND ='31' OR a.QKIND ='40' OR a.QKIND ='41')";
                break;
            case 2:
                SQLADD = "(a.QKIND ='30' OR a.QKIND ='31')";
                break;
            case 3:
                SQLADD = "(a.QKIND ='40' OR a.QKIND ='41')";
                break;
            case 4:
                SQLADD = "a.TRADETYPE='5' and (a.QKIND ='30' OR a.QKIND ='31')";
                break;
            case 5:
                SQLADD = "a.TRADETYPE='5' and (a.QKIND ='30' OR a.QKIND ='31' OR a.QKIND ='40' OR a.QKIND ='41')";
                break;
        }
        if (Floor==0) {
            setCondition();
            getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
            mAdapter.notifyDataSetChanged();
        }
        else Toast.makeText(this, "請返回第一層,才可以這些選項!!", Toast.LENGTH_LONG).show();

        return true;
    }
}
