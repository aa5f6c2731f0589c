/*
 * Shows per-party account totals for a date range and lets the user drill down from summary rows
 * (Floor 0) to one party's forms (Floor 1) and then to one form's items (Floor 2). Each level has
 * its own ReportAdapter and ListView. A level is filled in one of two ways. A worker thread can
 * post the query text and parameters to a remote script and hand the reply to a Handler. Otherwise
 * the level is read at once from the local SQLite database. Shared fields hold the selected row,
 * the date range and the running totals that showTitleA renders, while print actions build
 * positioned 'AZ' lines in sPrintB.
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

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QRep_02 extends Activity {
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + Utilis.getIni(this, "SYS", "YEAR", 7);

    interface GroupMode {
        int TOP1 = 1, TOP2 = 2, TOP3 = 3, TOP4 = 4;
    }

    /**
     * Message code passed to obtainMessage by every worker thread. Each Handler acts only on
     * messages whose what equals this value, so any other code is ignored.
     */
    protected static final int REFRESH_DATA = 0x00000001;
    private final int RESULT_GALLERY = 6666;
    /**
     * mAdapter backs list_item (Floor 0), mAdapter1 backs list_item1 (Floor 1) and mAdapter2 backs
     * list_item2 (Floor 2). All three are created in onCreate, so the Handlers and click listeners
     * that use them must not run before it.
     */
    ReportAdapter mAdapter = null, mAdapter1 = null, mAdapter2 = null;
    int mGroupMode = 1;
    TextView mTextDuration = null;
    /**
     * TT10, TM10, TT30, TM30, StkT, StkM, TAtm, TTrcash, T11, TR10, Profit and Profits are running
     * sums over the Floor 0 rows. They are reset at the top of getGroupData and shown by
     * showTitleA and by the btn_btn4 printout. T10, M10, T30, M30, S30, R10, MAtm and MTrcash are
     * overwritten with the current row's values while those sums are built.
     */
    int TT10, TM10, TT30, TM30, TS30, StkT, StkM, T10, T11, M10, T30,
            M30, S30, Profit, Profits, R10, TR10, TAtm, MTrcash, TTrcash, MAtm;
    /**
     * Range mode, used by chkMode and the prev/next buttons: 101 steps by one day, 102 by seven
     * days, 103 by month through Utilis.addMonth, and 104 uses a range picked in a dialog. 103 is
     * the starting mode, so the first load takes its range from Utilis.getMonthDate.
     */
    int mMode = 103;
    /**
     * Range bounds as text. getGroupData turns slashes into dashes only in its local copies. The
     * Floor 1 drill-down and makeSQLstr rewrite these fields in place, so after a drill-down or a
     * print they hold the dashed form. btns is the raw comma list that Utilis.getIni gives for
     * USER, COMPANY, 9, and onCreate splits it into compStr.
     */
    String mStartDay, mEndDay, btns;
    DecimalFormat df = new DecimalFormat();
    /**
     * mKind is nKind as text. Its first character builds the QKIND prefix filters (e.g. "31" gives
     * QKIND like '3%') and the UNITx0 column names. mWho is the QRep_who extra; it is compared
     * with "QCustff", "QFactff" and "QPosff" to choose filters, menus and actions.
     */
    String mKind, mWho;
    /**
     * Pieces of btns. Index 0 is printed as the slip heading, 2 after the 地址 label, and 3 and 4
     * after TEL and FAX, so the setting needs at least five comma-separated pieces before any
     * print runs.
     */
    String[] compStr;
    /**
     * isPrintDetail selects the print layout (0 slip, 1 slip with items, 3 A4, 4 A4 with items)
     * and is set by menu choices 2 to 5. nKind comes from the QRep_02 extra (30 if absent);
     * nKind/10-1 indexes menu_E, so 10, 20/21, 30/31 and 40/41 map to 0 to 3. A nonzero PSWD
     * blanks the difference in text_m10. ORS equal to 2 drops the ORDDATE clause from queries.
     * Loca is the current vertical offset in sPrintB.
     */
    int isPrintDetail, nKind, Pswd, nPart, ORS, Loca, PSWD;
    /**
     * Print buffer shared by ListPrintTitle, ListDetailPrintLocal, ListPrint and mHandlerQDR_2P.
     * After a filled part is handed off, it is replaced by a fresh buffer from
     * PosUtilis.getPrintKind. The btn_btn4 branch declares its own local buffer with the same
     * name.
     */
    StringBuffer sPrintB;
    /**
     * barStr is the comma split of the SYS, BAR_IP, 9 setting; when barStr[8] equals "4", printed
     * items are grouped by SOURCENO instead of GOODSNO. menu_E supplies the party label for
     * titles. menu_S is reassigned from menu_S0 or menu_S1 on each Floor 0 click, and menu_B is
     * the Floor 1 menu.
     */
    String[] barStr, menu_E, menu_S, menu_S0, menu_S1, menu_B;
    /**
     * Line terminator appended after each AZ command line; btn_btn4 sets it to the same value
     * again before it prints.
     */
    String sepa;
    /**
     * mCloud is the integer DEPT_SEND slot 4 setting and must be above zero for any remote load or
     * print. locations is the last position clicked in list_item or list_item1. The Handlers and
     * print methods read it against mAdapter, so it points to the Floor 0 row until a Floor 1
     * click overwrites it.
     */
    int mCloud, locations;
    /**
     * mDept is the QRep_Dept extra; it filters DEPTNO for kinds 30 and 31 and is sent as DEPTNO to
     * the scripts. USERN is the party key. It is preset from QRep_user for QCustff and QFactff
     * callers; otherwise it is taken from the clicked Floor 0 row's iFormdate before a drill-down.
     */
    String mDept, USERN;
    /**
     * Progress dialog shown just before each worker thread starts and dismissed in that thread's
     * outer finally block, whether or not a reply arrived.
     */
    public ProgressDialog myDialog;
    /**
     * clouds is the script base URL built in the constructor. uriAPI1 loads Floor 0, uriAPI2 loads
     * Floor 1, uriAPI3 loads Floor 2, uriAPIP serves the slip print and uriAPIPA4 the A4 print.
     */
    String clouds, uriAPI1, uriAPI2, uriAPI3, uriAPIP, uriAPIPA4;
    ListView mListView, mListView1, mListView2;
    /**
     * Current drill level: 0 for the summary, 1 for one party's forms, 2 for one form's items.
     * btn_exit uses it to step back one level, and getView uses it to decide whether to load item
     * pictures.
     */
    int Floor;

    /**
     * Sets the defaults and builds the five Handlers. Handler() without a Looper binds to the
     * thread that constructs the Activity, which is the main thread. handleMessage therefore runs
     * where views may be touched, even though the replies are produced on worker threads.
     */
    public QRep_02() {
        this.mGroupMode = 1;
        this.mAdapter = null;
        this.mAdapter1 = null;
        this.mAdapter2 = null;
        this.mTextDuration = null;
        this.mMode = 103;
        this.df = new DecimalFormat();
        this.PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
        this.ORS = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 6));
        this.mEndDay = null;
        this.mStartDay = null;
        this.Pswd = 0;
        this.nPart = 0;
        this.Loca = 0;
        this.sepa = "\r\n";
        this.sPrintB = new StringBuffer();
        this.locations = 0;
        this.mDept = "";
        this.mCloud = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 4));
        this.clouds = "http://" + Utilis.getIni(this, "SYS", "IMPORT", 1) + File.separator
                + Utilis.getIni(this, "SYS", "IMPORT", 2) + File.separator;
        this.uriAPI1 = this.clouds + "qrep02_1.php";
        this.uriAPI2 = this.clouds + "qrep02_2.php";
        this.uriAPI3 = this.clouds + "qrep02_3.php";
        this.uriAPIP = this.clouds + "qrep02_p.php";
        this.uriAPIPA4 = this.clouds + "qrep02_pA4.php";
        this.myDialog = null;
        // Party labels indexed by nKind/10-1. For example, nKind 31 gives 31/10 = 3, minus 1 =
        // index 2. nKind must therefore lie between 10 and 49 for the titles and prints that index
        // this array.
        this.menu_E = new String[]{
                "廠商",
                "出貨",
                "銷貨",
                "員購"};
        // Floor 0 menu. Positions 0 to 5 have cases in the Floor 0 click dialog; position 6
        // matches no case and does nothing.
        this.menu_S = new String[]{
                "交易明細維護",
                "交易對帳單",
                "列印交易對帳單",
                "列印交易明細對帳單",
                "列印交易對帳A4單",
                "列印交易明細對帳A4單",
                "返回"};
        this.menu_S0 = new String[]{
                "交易明細維護",
                "交易對帳單",
                "列印交易對帳單",
                "列印交易明細對帳單",
                "列印交易對帳A4單",
                "列印交易明細對帳A4單",
                "返回"};
        // Menu for QCustff callers. Position 0 is a placeholder, and choosing it does nothing
        // because case 0 acts only for QPosff callers.
        this.menu_S1 = new String[]{
                "--------",
                "交易對帳單",
                "列印交易對帳單",
                "列印交易明細對帳單",
                "列印交易對帳A4單",
                "列印交易明細對帳A4單",
                "返回"};
        // Floor 1 menu: position 0 loads the items of the clicked form, and position 1 matches no
        // branch.
        this.menu_B = new String[]{
                "交易明細清單",
                "返回"};
        this.mKind = null;
        this.nKind = 0;
        this.isPrintDetail = 3;
        this.btns = null;
        this.mWho = "";
        this.TT10 = 0;
        this.TM10 = 0;
        this.TT30 = 0;
        this.TM30 = 0;
        this.TS30 = 0;
        this.StkT = 0;
        this.StkM = 0;
        this.T10 = 0;
        this.T11 = 0;
        this.M10 = 0;
        this.T30 = 0;
        this.M30 = 0;
        this.S30 = 0;
        this.Profit = 0;
        this.Profits = 0;
        this.TAtm = 0;
        this.MAtm = 0;
        this.TTrcash = 0;
        this.MTrcash = 0;
        this.mYear1 = 0;
        this.mYear2 = 0;
        this.mMonth1 = 0;
        this.mMonth2 = 0;
        this.mDay1 = 0;
        this.mDay2 = 0;
        this.mListView = null;
        this.mListView1 = null;
        this.mListView2 = null;
        this.Floor = 0;
        this.mSizeLink = new LinkedList<String>();
        this.mColorLink = new LinkedList<String>();
        this.mCountRow = new HashMap<Integer, Integer>();
        this.mCountCell = new HashMap<Integer, String>();
        // Receives the A4 reply started by ListPrintA4. The title texts come from the Floor 0 row
        // at locations. The body after "rep02;" is forwarded to MkqrSt with the same extras the
        // local A4 path sends.
        this.mHandlerQDR_2PA4 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // datas is read before the what check, so mAdapter must still hold a row at
                // locations when any message arrives.
                RepData datas = (RepData) QRep_02.this.mAdapter.getItem(QRep_02.this.locations);
                String Hresult = null;
                Intent intent;
                if (msg.what == REFRESH_DATA) {
                    if ((msg.obj instanceof String)) {
                        Hresult = (String) msg.obj;
                    }
                    if (Hresult != null) {
                        // If "rep02;" is absent, indexOf returns -1 and the +6 offset starts the
                        // logged text at index 5.
                        Log.i("DOWNLOAD_2PA4", Hresult.substring(Hresult.indexOf("rep02;") + 6));
                        // MkqrSt opens only when the first "HHHH\r\n" in the reply starts past
                        // index 2; otherwise the reply is dropped.
                        if (Hresult.indexOf("HHHH\r\n") > 2) {
                            Hresult = Hresult.substring(Hresult.indexOf("rep02;") + 6);
                            intent = new Intent();
                            intent.putExtra("SERCH", datas.iFormdate);
                            intent.putExtra("QKIND", QRep_02.this.mKind);
                            intent.putExtra("MODE", QRep_02.this.isPrintDetail);
                            intent.putExtra("DEPTNO", QRep_02.this.mDept);
                            intent.putExtra("BUFSTR", Hresult);
                            // BUFTITLE joins iGoods, iImpo, iName, iCountry, iMoney and iCompany
                            // with ";". The local A4 path uses the same order, so MkqrSt gets one
                            // title layout from both paths.
                            intent.putExtra("BUFTITLE", datas.iGoods + ";" + datas.iImpo + ";" + datas.iName + ";" + datas.iCountry + ";" + datas.iMoney + ";" + datas.iCompany);
                            intent.putExtra("STARTDAY", QRep_02.this.mStartDay);
                            intent.putExtra("ENDDAY", QRep_02.this.mEndDay);
                            intent.setClass(QRep_02.this, MkqrSt.class);

                            QRep_02.this.startActivity(intent);
                        }
                    }
                }
            }
        };
        // Receives the slip reply started by ListPrint. ListPrint has already written the header
        // with ListPrintTitle before starting the request. This Handler appends one block per form
        // and the footer to the same sPrintB and Loca, then prints.
        this.mHandlerQDR_2P = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String Hresult = null;

                if (msg.what == REFRESH_DATA) {
                    if ((msg.obj instanceof String)) {
                        Hresult = (String) msg.obj;
                    }
                    if ((Hresult != null) && (Hresult.indexOf("SSSS\r\n") > 2)) {
                        Log.i("DOWNLOAD_2P", Hresult.substring(Hresult.indexOf("rep02;") + 6));
                        // Records are separated by "SSSS\r\n". String.split drops trailing empty
                        // strings, so a reply that ends in the separator yields no empty last
                        // record.
                        String[] Linea = Hresult.substring(Hresult.indexOf("rep02;") + 6).split("SSSS\r\n");

                        for (int xx = 0; xx < Linea.length; xx++) {
                            // For kinds other than 10, the indexes are the ones ListPrint reads
                            // from its local cursor, whose columns follow makeSQLstr: 0 FORMNO, 1
                            // FORMDATE, 2 HANDNO, 3 BSUM, 4 CASH, 5 CARD, 6 TRCASH, 7 ORDCASH, 8
                            // ORDCARD, 9 ASUM, 10 DISMONEY, 11 ATM.
                            String[] Lines = Linea[xx].split(";");
                            if (QRep_02.this.nKind != 10) {
                                // Each form block starts 5 below the previous one with a dashed
                                // rule. The date and form number go 35 lower, and the amount row
                                // another 28 lower.
                                QRep_02.this.Loca = (QRep_02.this.Loca + 5);
                                QRep_02.this.sPrintB.append("AZ,10," + QRep_02.this.Loca + ",1,2,0,0,--------------------------------------" + QRep_02.this.sepa);

                                QRep_02.this.Loca = (QRep_02.this.Loca + 35);
                                QRep_02.this.sPrintB.append("AZ,20," + QRep_02.this.Loca + ",1,1,0,0,日期:" + Lines[1] + QRep_02.this.sepa);
                                QRep_02.this.sPrintB.append("AZ,212," + QRep_02.this.Loca + ",1,1,0,0,單號:" + Lines[0] + QRep_02.this.sepa);

                                QRep_02.this.Loca = (QRep_02.this.Loca + 28);
                                // The printed amount is field 9 plus field 10; for example, 900
                                // and 100 print 1000. The quantity text gains "(折)" and field 10
                                // only when field 10 is nonzero.
                                QRep_02.this.sPrintB.append("AZ,30," + QRep_02.this.Loca + ",1,2,0,0,應收:" + (Utilis.toInt(Lines[9]) + Utilis.toInt(Lines[10])) + QRep_02.this.sepa);
                                if (Utilis.toInt(Lines[10]) != 0) {
                                    QRep_02.this.sPrintB.append("AZ,232," + QRep_02.this.Loca + ",1,2,0,0,數量:" + Lines[2] + "(折)" + Utilis.toInt(Lines[10]) + QRep_02.this.sepa);
                                } else {
                                    QRep_02.this.sPrintB.append("AZ,232," + QRep_02.this.Loca + ",1,2,0,0,數量:" + Lines[2] + QRep_02.this.sepa);
                                }
                                // addLine records whether a payment row was printed. That decides
                                // how far down the 匯款/代運 row goes and at which x positions.
                                int addLine = 0;

                                // The payment row appears when fields 4, 5, 7 and 8 sum to a
                                // nonzero value, and it shows 4+7 and 5+8. For example, field 4 =
                                // 300 and field 7 = 200 print 入金:500.
                                if (Utilis.toInt(Lines[4]) + Utilis.toInt(Lines[5]) + Utilis.toInt(Lines[7]) + Utilis.toInt(Lines[8]) != 0) {
                                    QRep_02.this.Loca = (QRep_02.this.Loca + 50);
                                    QRep_02.this.sPrintB.append("AZ,30," + QRep_02.this.Loca + ",1,1,0,0,入金:" + (Utilis.toInt(Lines[4]) + Utilis.toInt(Lines[7])) + QRep_02.this.sepa);
                                    QRep_02.this.sPrintB.append("AZ,232," + QRep_02.this.Loca + ",1,1,0,0,票刷:" + (Utilis.toInt(Lines[5]) + Utilis.toInt(Lines[8])) + QRep_02.this.sepa);
                                    addLine = 1;
                                }
                                // Trace of the three cases. If fields 6 and 11 are both zero, 25
                                // is added only when no payment row was printed. With a payment
                                // row, the 匯款/代運 row goes 25 lower at x 30 and 232. Without one,
                                // it goes 50 lower at x 170 and 310.
                                if ((Utilis.toInt(Lines[6]) == 0) && (Utilis.toInt(Lines[11]) == 0)) {
                                    if (addLine == 0) {
                                        QRep_02.this.Loca = (QRep_02.this.Loca + 25);
                                    }
                                } else if (addLine == 1) {
                                    QRep_02.this.Loca = (QRep_02.this.Loca + 25);
                                    QRep_02.this.sPrintB.append("AZ,30," + QRep_02.this.Loca + ",1,1,0,0,匯款:" + Utilis.toInt(Lines[11]) + QRep_02.this.sepa);
                                    QRep_02.this.sPrintB.append("AZ,232," + QRep_02.this.Loca + ",1,1,0,0,代運:" + Utilis.toInt(Lines[6]) + QRep_02.this.sepa);
                                } else {
                                    QRep_02.this.Loca = (QRep_02.this.Loca + 50);
                                    QRep_02.this.sPrintB.append("AZ,170," + QRep_02.this.Loca + ",1,1,0,0,匯款:" + Utilis.toInt(Lines[11]) + QRep_02.this.sepa);
                                    QRep_02.this.sPrintB.append("AZ,310," + QRep_02.this.Loca + ",1,1,0,0,代運:" + Utilis.toInt(Lines[6]) + QRep_02.this.sepa);
                                }
                            } else {
                                // Kind 10 blocks follow makeSQLstr's kind-10 columns: 2 is
                                // sum(SUBPRICE) rounded with Math.round, 3 is sum(UNIT10) and 4 is
                                // the distinct goods count. All three are printed on one row at x
                                // 30, 150 and 290.
                                QRep_02.this.Loca = (QRep_02.this.Loca + 5);
                                QRep_02.this.sPrintB.append("AZ,10," + QRep_02.this.Loca + ",1,2,0,0,--------------------------------------" + QRep_02.this.sepa);

                                QRep_02.this.Loca = (QRep_02.this.Loca + 35);
                                QRep_02.this.sPrintB.append("AZ,20," + QRep_02.this.Loca + ",1,1,0,0,日期:" + Lines[1] + QRep_02.this.sepa);
                                QRep_02.this.sPrintB.append("AZ,212," + QRep_02.this.Loca + ",1,1,0,0,單號:" + Lines[0] + QRep_02.this.sepa);

                                QRep_02.this.Loca = (QRep_02.this.Loca + 28);
                                QRep_02.this.sPrintB.append("AZ,30," + QRep_02.this.Loca + ",1,2,0,0,款數:" + Lines[4] + QRep_02.this.sepa);
                                QRep_02.this.sPrintB.append("AZ,150," + QRep_02.this.Loca + ",1,2,0,0,件數:" + Lines[3] + QRep_02.this.sepa);
                                QRep_02.this.sPrintB.append("AZ,290," + QRep_02.this.Loca + ",1,2,0,0,應付:" + Math.round(Utilis.toDouble(Lines[2])) + QRep_02.this.sepa);

                                QRep_02.this.Loca = (QRep_02.this.Loca + 22);
                            }

                            // Page split. Once Loca passes 2400, the filled part goes to
                            // PosUtilis.startPartPrint, the buffer is emptied and replaced by a
                            // fresh one from PosUtilis.getPrintKind, and Loca restarts at 0.
                            if (QRep_02.this.Loca > 2400) {
                                PosUtilis.startPartPrint(QRep_02.this, QRep_02.this.sPrintB, QRep_02.this.Loca);
                                QRep_02.this.sPrintB.delete(0, QRep_02.this.sPrintB.toString().length());
                                QRep_02.this.sPrintB = PosUtilis.getPrintKind(QRep_02.this, 1);
                                QRep_02.this.Loca = 0;
                            }
                        }
                        // The footer and final print happen only while Loca is above zero, so
                        // nothing more is printed if the last record caused a page split. The
                        // footer adds a rule, TEL/FAX, the address, the print time and a signature
                        // line. It passes the rule's Loca plus 265 (40+30+30+100+65) as the
                        // length.
                        if (QRep_02.this.Loca > 0) {
                            QRep_02.this.sPrintB.append("AZ,10," + QRep_02.this.Loca + ",1,2,0,0,--------------------------------------" + QRep_02.this.sepa);
                            QRep_02.this.Loca = (QRep_02.this.Loca + 40);
                            QRep_02.this.sPrintB.append("AZ,10," + QRep_02.this.Loca + ",1,1,0,0, TEL:" + QRep_02.this.compStr[3] + "/FAX:" + QRep_02.this.compStr[4] + QRep_02.this.sepa);
                            QRep_02.this.Loca = (QRep_02.this.Loca + 30);
                            QRep_02.this.sPrintB.append("AZ,10," + QRep_02.this.Loca + ",1,1,0,0, 地址:" + QRep_02.this.compStr[2] + QRep_02.this.sepa);
                            QRep_02.this.Loca = (QRep_02.this.Loca + 30);
                            QRep_02.this.sPrintB.append("AZ,10," + QRep_02.this.Loca + ",1,1,0,0, 印製:" + Utilis.getCurrentTime() + QRep_02.this.sepa);
                            QRep_02.this.Loca = (QRep_02.this.Loca + 100);
                            QRep_02.this.sPrintB.append("AZ,20," + QRep_02.this.Loca + ",1,2,0,0, 簽收人:____________________" + QRep_02.this.sepa);

                            QRep_02.this.Loca = (QRep_02.this.Loca + 65);
                            PosUtilis.startPrint(QRep_02.this, QRep_02.this.sPrintB, QRep_02.this.Loca);
                        }
                    }
                }
            }
        };
        // Receives the Floor 0 reply started by getGroupData, which has already cleared mAdapter
        // and reset the totals. Each record becomes a RepData row and adds to the totals.
        // Afterwards Floor returns to 0 and showTitleA renders the sums.
        this.mHandlerQDR_21 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String Hresult = null;
                if (msg.what == REFRESH_DATA) {
                    if ((msg.obj instanceof String)) {
                        Hresult = (String) msg.obj;
                    }
                    if (Hresult != null) {
                        // Without a separator past index 2 no rows are added. Floor, the list
                        // refresh and showTitleA still run, so the header shows the freshly reset
                        // zeros.
                        if (Hresult.indexOf("SSSS\r\n") > 2) {
                            Log.i("DOWNLOAD_21", Hresult.substring(Hresult.indexOf("rep02;") + 6));
                            String[] Linea = Hresult.substring(Hresult.indexOf("rep02;") + 6).split("SSSS\r\n");
                            for (int xx = 0; xx < Linea.length; xx++) {
                                String[] Lines = Linea[xx].split(";");

                                // chked marks whether the record produced a row; records left at 0
                                // are not added to mAdapter.
                                int chked = 0;

                                // Rows for kinds 30/31/40/41 keep the party key in iFormdate, and
                                // the Floor 0 menu later copies it into USERN.
                                RepData data = new RepData();
                                // Lines[13] and Lines[14] are rounded into sumOwl and sumOwl2, the
                                // names the local path gives to its end-day and in-range balances.
                                if ((QRep_02.this.nKind == 30) || (QRep_02.this.nKind == 31) || (QRep_02.this.nKind == 40) || (QRep_02.this.nKind == 41)) {
                                    data.iFormdate = Lines[0];
                                    data.iGoods = (Lines[0] + "/" + Lines[1]);
                                    double sumOwl = Math.round(Utilis.toDouble(Lines[13]));
                                    double sumOwl2 = Math.round(Utilis.toDouble(Lines[14]));
                                    // For callers other than QCustff and QFactff, a record whose
                                    // two balances both round to zero leaves chked at 0, so that
                                    // party is not listed.
                                    if ((sumOwl == 0.0) && (sumOwl2 == 0.0) && (!QRep_02.this.mWho.equalsIgnoreCase("QCustff")) && (!QRep_02.this.mWho.equalsIgnoreCase("QFactff"))) {
                                        if (sumOwl != 0.0) {
                                            chked = 1;
                                            QRep_02.this.TR10 += (int) sumOwl;
                                            QRep_02.this.Profits += (int) sumOwl;
                                            data.iImpo = ("前帳:" + sumOwl);
                                            data.iCompany = ("未結:" + sumOwl);
                                            data.iName = "應收:0(0)";
                                            if (Utilis.toInt(Lines[9]) != 0) {
                                                data.iCountry = ("收現: 0 票刷: 0 匯:0 (折)" + Utilis.toInt(Lines[9]));
                                            } else {
                                                data.iCountry = "收現: 0 票刷: 0 匯:0";
                                            }
                                            data.iMoney = ("未收:0");
                                        }
                                    } else {
                                        // Listed branch. iSort 1 marks the row for the btn_btn4
                                        // printout. The prior balance is sumOwl minus sumOwl2: for
                                        // example, 1500 and 400 add 1100 to TR10 and show 前帳:1100,
                                        // while Profits grows by the full 1500.
                                        data.iSort = 1;
                                        chked = 1;
                                        QRep_02.this.TR10 += (int) (sumOwl - sumOwl2);
                                        QRep_02.this.Profits = (int) (QRep_02.this.Profits + sumOwl);
                                        data.iImpo = ("前帳:" + (int) (sumOwl - sumOwl2));
                                        // Field mapping: 2 is the receivable T10 (also summed into
                                        // T11 and TT10), 3 is M10, 4 is T30, 5 is M30, 6 is S30, 7
                                        // is R10, 9 is the discount, 11 is MAtm and 12 is MTrcash.
                                        QRep_02.this.T10 = Utilis.toInt(Lines[2]);
                                        QRep_02.this.T11 += Utilis.toInt(Lines[2]);
                                        QRep_02.this.TT10 += QRep_02.this.T10;
                                        QRep_02.this.M10 = Utilis.toInt(Lines[3]);
                                        QRep_02.this.TM10 += QRep_02.this.M10;
                                        QRep_02.this.T30 = Utilis.toInt(Lines[4]);
                                        QRep_02.this.TT30 += QRep_02.this.T30;
                                        QRep_02.this.M30 = Utilis.toInt(Lines[5]);
                                        QRep_02.this.TM30 += QRep_02.this.M30;
                                        QRep_02.this.S30 = Utilis.toInt(Lines[6]);
                                        QRep_02.this.StkT += QRep_02.this.S30;
                                        QRep_02.this.R10 = Utilis.toInt(Lines[7]);
                                        QRep_02.this.StkM += QRep_02.this.R10;
                                        QRep_02.this.MAtm = Utilis.toInt(Lines[11]);
                                        QRep_02.this.TAtm += QRep_02.this.MAtm;
                                        QRep_02.this.MTrcash = Utilis.toInt(Lines[12]);
                                        QRep_02.this.TTrcash += QRep_02.this.MTrcash;
                                        // Profit adds the receivable minus all payments. For
                                        // example, T10 5000 with T30 2000, M30 1000, S30 0, R10
                                        // 500 and MAtm 300 adds 1200, the same figure printed
                                        // after 未收:.
                                        QRep_02.this.Profit += QRep_02.this.T10 - (QRep_02.this.T30 + QRep_02.this.M30 + QRep_02.this.S30 + QRep_02.this.R10 + QRep_02.this.MAtm);

                                        data.iCompany = ("未結:" + sumOwl);
                                        data.iName = ("應收:" + QRep_02.this.T10);
                                        if (Utilis.toInt(Lines[9]) != 0) {
                                            data.iCountry = ("收現:" + (QRep_02.this.T30 + QRep_02.this.S30) + " 票:" + (QRep_02.this.M30 + QRep_02.this.R10) + " 匯:" + QRep_02.this.MAtm + "(折)" + Utilis.toInt(Lines[9]));
                                        } else {
                                            data.iCountry = ("收現:" + (QRep_02.this.T30 + QRep_02.this.S30) + " 票:" + (QRep_02.this.M30 + QRep_02.this.R10) + " 匯:" + QRep_02.this.MAtm);
                                        }
                                        data.iMoney = ("未收:" + (QRep_02.this.T10 - (QRep_02.this.T30 + QRep_02.this.M30 + QRep_02.this.S30 + QRep_02.this.R10 + QRep_02.this.MAtm)) + " 代運:" + QRep_02.this.MTrcash);
                                    }
                                } else {
                                    // Other kinds follow the Floor 0 qitems select: 0 party, 1
                                    // name, 2 first date, 3 last date, 4 distinct goods, 5 units,
                                    // 6 money. The money is rounded into TT10, field 4 adds to
                                    // TT30 and field 5 to StkT, and every such record is listed.
                                    QRep_02.this.TT10 = ((int) (QRep_02.this.TT10 + Math.round(Utilis.toDouble(Lines[6]))));
                                    QRep_02.this.TT30 += Utilis.toInt(Lines[4]);
                                    QRep_02.this.StkT += Utilis.toInt(Lines[5]);

                                    data.iFormdate = Lines[0];
                                    data.iGoods = (Lines[0] + "/" + Lines[1]);
                                    data.iSort = 1;
                                    data.iImpo = ("自:" + Lines[2]);
                                    data.iCompany = ("應付:" + Math.round(Utilis.toDouble(Lines[6])));
                                    data.iMoney = ("至:" + Lines[3]);
                                    data.iCountry = ("款數:" + Lines[4]);
                                    data.iName = ("件數:" + Lines[5]);
                                    chked = 1;
                                }
                                if (chked != 0) {
                                    QRep_02.this.mAdapter.mList.add(data);
                                }
                            }
                        }
                        // These steps run whenever a String reply arrived, including one with no
                        // records.
                        QRep_02.this.Floor = 0;
                        QRep_02.this.mAdapter.notifyDataSetChanged();
                        QRep_02.this.showTitleA();
                    }
                }
            }
        };
        // Receives the Floor 1 reply started from the Floor 0 menu, which cleared mAdapter1 first.
        // Each record becomes a form row in mAdapter1. The screen then switches to Floor 1 and
        // shows the chosen party's Floor 0 texts in the header.
        this.mHandlerQDR_22 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String Hresult = null;

                if (msg.what == REFRESH_DATA) {
                    if ((msg.obj instanceof String)) {
                        Hresult = (String) msg.obj;
                    }
                    if ((Hresult != null) && (Hresult.indexOf("SSSS\r\n") > 2)) {
                        Log.i("DOWNLOAD_22", Hresult.substring(Hresult.indexOf("rep02;") + 6));
                        // datas is the Floor 0 row at locations. It is still the clicked party,
                        // because the request was started from that row's menu.
                        RepData datas = (RepData) QRep_02.this.mAdapter.getItem(QRep_02.this.locations);
                        String[] Linea = Hresult.substring(Hresult.indexOf("rep02;") + 6).split("SSSS\r\n");
                        for (int xx = 0; xx < Linea.length; xx++) {
                            String[] Lines = Linea[xx].split(";");

                            RepData data = new RepData();
                            // Field order follows the Floor 1 select for these kinds: 0 FORMNO, 1
                            // FORMDATE, 2 HANDNO, 3 BSUM, 4 CASH, 5 CARD, 6 ORDCASH, 7 ORDCARD, 8
                            // ASUM, 9 DISMONEY, 10 ATM, 11 TRCASH. FORMNO goes into iName because
                            // the Floor 1 click uses iName as its FORMNO filter.
                            if ((QRep_02.this.nKind == 30) || (QRep_02.this.nKind == 31) || (QRep_02.this.nKind == 40) || (QRep_02.this.nKind == 41)) {
                                data.iGoods = Lines[1];
                                data.iName = Lines[0];
                                data.iCountry = Lines[2];
                                // The discount is tested as a double but printed through
                                // Utilis.toInt; for example, BSUM 1200 with discount 50 gives
                                // 應收:1200(折50).
                                if (Utilis.toDouble(Lines[9]) != 0.0D) {
                                    data.iImpo = ("應收:" + Utilis.toInt(Lines[3]) + "(折" + Utilis.toInt(Lines[9]) + ")");
                                } else {
                                    data.iImpo = ("應收:" + Utilis.toInt(Lines[3]));
                                }
                                // The amount texts start from fixed captions and gain one segment
                                // per nonzero field. For example, CASH 0, CARD 300 and ATM 0 give
                                // "現金: 票刷:300", leaving the cash caption empty.
                                data.iMoney = "現金:";
                                data.iCompany = "訂金";
                                if (Utilis.toInt(Lines[4]) != 0) {
                                    data.iMoney += Lines[4];
                                }
                                if (Utilis.toInt(Lines[5]) != 0) {
                                    data.iMoney = (data.iMoney + " 票刷:" + Lines[5]);
                                }
                                if (Utilis.toInt(Lines[10]) != 0) {
                                    data.iMoney = (data.iMoney + " 匯:" + Lines[10]);
                                }
                                if (Utilis.toInt(Lines[6]) != 0) {
                                    data.iCompany += Lines[6];
                                }
                                if (Utilis.toInt(Lines[7]) != 0) {
                                    data.iCompany = (data.iCompany + " 票刷:" + Lines[7]);
                                }
                                if (Utilis.toInt(Lines[11]) != 0) {
                                    data.iCompany = (data.iCompany + " 墊:" + Lines[11]);
                                }
                            } else if (QRep_02.this.nKind == 10) {
                                data.iGoods = Lines[1];
                                data.iName = Lines[0];
                                data.iImpo = ("應付:" + Math.round(Utilis.toDouble(Lines[2])));
                                data.iMoney = ("件數:" + Lines[3]);
                                data.iCompany = ("款數:" + Lines[4]);
                            } else {
                                data.iGoods = Lines[1];
                                data.iName = Lines[0];
                                data.iCountry = Lines[2];
                                if (datas.iFormdate.equalsIgnoreCase(Lines[12])) {
                                    data.iImpo = ("出貨:" + (Utilis.toInt(Lines[8]) + Utilis.toInt(Lines[11])));
                                } else {
                                    data.iImpo = ("轉給(" + Lines[12] + ")" + (Utilis.toInt(Lines[8]) + Utilis.toInt(Lines[11])));
                                }
                                data.iMoney = "現金:";
                                data.iCompany = "訂金";
                                if (Utilis.toInt(Lines[4]) != 0) {
                                    data.iMoney = (data.iMoney + Utilis.toInt(Lines[4]));
                                }
                                if (Utilis.toInt(Lines[5]) != 0) {
                                    data.iMoney = (data.iMoney + " 票刷:" + Utilis.toInt(Lines[5]));
                                }
                                if (Utilis.toInt(Lines[10]) != 0) {
                                    data.iMoney = (data.iMoney + " 匯:" + Utilis.toInt(Lines[10]));
                                }
                                if (Utilis.toInt(Lines[6]) != 0) {
                                    data.iCompany += Lines[6];
                                }
                                if (Utilis.toInt(Lines[7]) != 0) {
                                    data.iCompany = (data.iCompany + " 票刷:" + Lines[7]);
                                }
                                if (Utilis.toInt(Lines[11]) != 0) {
                                    data.iCompany = (data.iCompany + " 墊:" + Lines[11]);
                                }
                            }
                            // Every record of this reply is appended; there is no chked filter at
                            // this level.
                            QRep_02.this.mAdapter1.mList.add(data);
                        }
                        // Switch to Floor 1: the summary captions and navigation buttons are
                        // hidden, the party's Floor 0 texts fill the header fields, and list_item1
                        // replaces list_item.
                        QRep_02.this.Floor = 1;
                        ((TextView) QRep_02.this.findViewById(R.id.text_t10t)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_m10)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_r10t)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_t30t)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_m30)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_r30t)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_tott)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_tot)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_mtot)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_rp0t)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_rp0)).setVisibility(View.GONE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_r10)).setText(datas.iImpo);
                        ((TextView) QRep_02.this.findViewById(R.id.text_t10)).setText(datas.iName);
                        ((TextView) QRep_02.this.findViewById(R.id.text_t30)).setText(datas.iCountry);
                        ((TextView) QRep_02.this.findViewById(R.id.text_r30)).setText(datas.iCompany);
                        ((Button) QRep_02.this.findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
                        ((ListView) QRep_02.this.findViewById(R.id.list_item)).setVisibility(View.GONE);
                        ((ListView) QRep_02.this.findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
                        QRep_02.this.mAdapter1.notifyDataSetChanged();
                        // The duration line now shows the party key followed by the range.
                        QRep_02.this.mTextDuration.setText(datas.iFormdate + "/ " + QRep_02.this.mStartDay + "~" + QRep_02.this.mEndDay);
                    }
                }
            }
        };
        // Receives the Floor 2 reply for one form. Fields follow the item select: 0 GOODSNO, 1
        // GOODSNAME, 2 COLORS, 3 SIZES, 4 PIC, 5 max(UNITPRICE), 6 summed units, 7 max(DISCOUNT),
        // 8 sum(SUBPRICE). PIC is kept in iPic for getView.
        this.mHandlerQDR_23 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String Hresult = null;

                if (msg.what == REFRESH_DATA) {
                    if ((msg.obj instanceof String)) {
                        Hresult = (String) msg.obj;
                    }
                    if (Hresult != null) {
                        Log.i("DOWNLOAD_23", Hresult.substring(Hresult.indexOf("rep02;") + 6));
                        if (Hresult.indexOf("SSSS\r\n") > 2) {

                            String[] Linea = Hresult.substring(Hresult.indexOf("rep02;") + 6).split("SSSS\r\n");
                            for (int xx = 0; xx < Linea.length; xx++) {
                                String[] Lines = Linea[xx].split(";");

                                RepData data = new RepData();
                                // iGoods joins the code and name as code/name; colour and size go
                                // into iName and iCountry.
                                data.iGoods = (Lines[0] + "/" + Lines[1]);
                                data.iPic = Lines[4];
                                data.iName = Lines[2];
                                data.iCountry = Lines[3];
                                data.iImpo = ("件數:" + Lines[6]);
                                data.iMoney = ("單價:" + Lines[5] + " 折:" + Lines[7]);
                                data.iCompany = ("小計:" + Lines[8]);

                                QRep_02.this.mAdapter2.mList.add(data);
                            }
                            // Floor becomes 2 before notifyDataSetChanged, so getView sees level 2
                            // and loads pictures for these rows.
                            QRep_02.this.Floor = 2;
                            QRep_02.this.mAdapter2.notifyDataSetChanged();
                            ((ListView) QRep_02.this.findViewById(R.id.list_item1)).setVisibility(View.GONE);
                            ((ListView) QRep_02.this.findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
    }

    /**
     * A result for request code 1001 other than RESULT_OK closes this screen; other request codes
     * are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
        super.onActivityResult(requestCode, resultCode, dataR);
        if (requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                finish();

                return;
            }
        }
    }

    /**
     * Sets up the screen, then runs chkMode, which loads Floor 0. The adapters, barStr and compStr
     * must be ready before chkMode, because getGroupData clears mAdapter's list and the print
     * paths read both arrays.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrep01);

        df.applyPattern("#,##0");
        mTextDuration = (TextView) findViewById(R.id.text_duration);
        // These defaults are overwritten by chkMode below, which sets the range for mode 103.
        mStartDay = DateUtil.getCurrentDate();
        mEndDay = mStartDay;
        mDept = getIntent().getStringExtra("QRep_Dept");

        barStr = Utilis.getIni(this, "SYS", "BAR_IP", 9).split(",");
        // A missing QRep_02 extra gives kind 30.
        nKind = getIntent().getIntExtra("QRep_02", 30);
        mKind = ("" + nKind);
        mWho = getIntent().getStringExtra("QRep_who");
        // Only QCustff and QFactff callers get USERN from QRep_user. getGroupData then limits the
        // QCustff queries and the kind-10 QFactff query to that party.
        if ((mWho.equalsIgnoreCase("QCustff")) || (mWho.equalsIgnoreCase("QFactff"))) {
            USERN = getIntent().getStringExtra("QRep_user");
        }
        Button btnExit = (Button) findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(new QRep_02.MainClick());

        ((LinearLayout) findViewById(R.id.layout_bottom)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.layout_tops)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new QRep_02.MainClick());
        ((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new QRep_02.MainClick());
        ((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new QRep_02.MainClick());
        ((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new QRep_02.MainClick());
        ((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new QRep_02.MainClick());
        ((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new QRep_02.MainClick());
        ((Button) findViewById(R.id.btn_btn4)).setText("輸出");
        ((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new QRep_02.MainClick());
        ((TextView) findViewById(R.id.text_r10t)).setText("前帳:");
        ((TextView) findViewById(R.id.text_rp0t)).setText("未結:");
        // Kinds 10, 20 and 21 blank four summary captions; the other kinds get the 應收, 收現, 未收 and
        // 訂金 captions.
        if ((nKind == 10) || (nKind == 20) || (nKind == 21)) {
            ((TextView) findViewById(R.id.text_t10t)).setText("");
            ((TextView) findViewById(R.id.text_t30t)).setText("");
            ((TextView) findViewById(R.id.text_r30t)).setText("");
            ((TextView) findViewById(R.id.text_tott)).setText("");
        } else {
            ((TextView) findViewById(R.id.text_t10t)).setText("應收:");
            ((TextView) findViewById(R.id.text_t30t)).setText("收現:");
            ((TextView) findViewById(R.id.text_r30t)).setText("未收:");
            ((TextView) findViewById(R.id.text_tott)).setText("訂金:");
        }
        this.mListView = ((ListView) findViewById(R.id.list_item));
        this.mListView1 = ((ListView) findViewById(R.id.list_item1));
        this.mListView2 = ((ListView) findViewById(R.id.list_item2));
        this.mAdapter = new QRep_02.ReportAdapter(this);
        this.mAdapter1 = new QRep_02.ReportAdapter(this);
        this.mAdapter2 = new QRep_02.ReportAdapter(this);

        this.mListView.setAdapter(this.mAdapter);
        this.mListView1.setAdapter(this.mAdapter1);
        this.mListView2.setAdapter(this.mAdapter2);

        btns = Utilis.getIni(this, "USER", "COMPANY", 9);

        compStr = btns.split(",");
        if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))) {
            nPart = 1;
        }
        chkMode();


        // Floor 0 row click: remembers the position and offers the menu. Choice 0 returns the
        // party to a QPosff caller and 1 loads that party's forms. Choices 2 and 3 print a slip
        // without or with item lines, and 4 and 5 open the A4 view without or with items.
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
                QRep_02.this.locations = position;

                QRep_02.this.menu_S = (QRep_02.this.mWho.equalsIgnoreCase("QCustff") ? QRep_02.this.menu_S1 : QRep_02.this.menu_S0);

                Utilis.runVibrate(QRep_02.this);
                DialogUtilis.showDialog(QRep_02.this, "請選擇以下功能", -1, QRep_02.this.menu_S, new IDialog() {
                    @Override
                    public void onDialogFinish(int pos, String choice) {
                        switch (pos) {
                            case 0:
                                // Returns the party key, range and mode to the caller. Modes other
                                // than 102 and 103 are sent as 100, so 101 and 104 both become
                                // 100.
                                if (QRep_02.this.mWho.equalsIgnoreCase("QPosff")) {
                                    RepData datas = (RepData) QRep_02.this.mAdapter.getItem(QRep_02.this.locations);
                                    QRep_02.this.USERN = datas.iFormdate;
                                    Intent intentS = new Intent();
                                    intentS.putExtra("REP_02MODE", (QRep_02.this.mMode == 103) || (QRep_02.this.mMode == 102) ? QRep_02.this.mMode : 100);
                                    intentS.putExtra("REP_02SDAY", QRep_02.this.mStartDay);
                                    intentS.putExtra("REP_02EDAY", QRep_02.this.mEndDay);
                                    intentS.putExtra("REP_02USER", QRep_02.this.USERN);

                                    QRep_02.this.setResult(RESULT_OK, intentS);
                                    QRep_02.this.finish();
                                }
                                break;
                            case 1: {
                                StringBuffer mBuf = new StringBuffer();

                                // Sok becomes 2 when the local query returns rows; only then does
                                // the screen switch to Floor 1.
                                int Sok = 0;

                                // Clears the earlier forms so results from a previous drill-down
                                // do not stack.
                                if (QRep_02.this.mAdapter1.mList != null) {
                                    QRep_02.this.mAdapter1.mList.clear();
                                }
                                if (QRep_02.this.mAdapter.getCount() > 0) {
                                    // datas is the clicked party row. Its iFormdate holds the
                                    // group key from column 0 of the Floor 0 query, which becomes
                                    // USERN.
                                    RepData datas = (RepData) QRep_02.this.mAdapter.getItem(QRep_02.this.locations);
                                    QRep_02.this.USERN = datas.iFormdate;
                                    // The fields themselves are rewritten with dashes, so the
                                    // range shown afterwards and later prints use the dashed form.
                                    if ((QRep_02.this.mStartDay != null) && (QRep_02.this.mStartDay.length() > 0)) {
                                        QRep_02.this.mStartDay = QRep_02.this.mStartDay.replace("/", "-");
                                    }
                                    if ((QRep_02.this.mEndDay != null) && (QRep_02.this.mEndDay.length() > 0)) {
                                        QRep_02.this.mEndDay = QRep_02.this.mEndDay.replace("/", "-");
                                    }
                                    // Kinds 30/31/40/41 read forms from qhead whose FORMDATE,
                                    // FINEDATE or ORDDATE lies in the range. When ORS is 2, both
                                    // the FINEDATE and ORDDATE clauses are left out and ")" closes
                                    // the condition. Otherwise the ORDDATE clause's trailing ")))"
                                    // closes it.
                                    if ((QRep_02.this.nKind == 30) || (QRep_02.this.nKind == 31) || (QRep_02.this.nKind == 40) || (QRep_02.this.nKind == 41)) {
                                        mBuf.append("select FORMNO,FORMDATE,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ASUM,DISMONEY,ATM,TRCASH");
                                        mBuf.append(" from qhead where ");
                                        mBuf.append("((( FORMDATE >= '");
                                        mBuf.append(QRep_02.this.mStartDay);
                                        mBuf.append("' and FORMDATE <= '");
                                        mBuf.append(QRep_02.this.mEndDay);
                                        mBuf.append("') and ISCONFIRM='Y' and ISCHECK='N' )");
                                        if (QRep_02.this.ORS != 2) {
                                            mBuf.append(" or ( (FINEDATE<>'' and FINEDATE>='");
                                            mBuf.append(QRep_02.this.mStartDay);
                                            mBuf.append("' and FINEDATE <= '");
                                            mBuf.append(QRep_02.this.mEndDay);
                                            mBuf.append("') and ISCONFIRM='Y' and ISCHECK='N' )");
                                            mBuf.append(" or ( (ORDDATE<>'' and ORDDATE>='");
                                            mBuf.append(QRep_02.this.mStartDay);
                                            mBuf.append("' and ORDDATE <= '");
                                            mBuf.append(QRep_02.this.mEndDay);
                                            mBuf.append("')  and ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y' ) )))");
                                        } else {
                                            mBuf.append(")");
                                        }
                                        // Kinds 30 and 31 also filter DEPTNO by mDept. Both
                                        // branches filter QKIND by the first digit of mKind.
                                        if ((QRep_02.this.nKind != 30) && (QRep_02.this.nKind != 31)) {
                                            mBuf.append("  and QKIND like '" + QRep_02.this.mKind.substring(0, 1) + "%'");
                                        } else {
                                            mBuf.append(" and DEPTNO='" + QRep_02.this.mDept + "'  and QKIND like '" + QRep_02.this.mKind.substring(0, 1) + "%'");
                                        }
                                        mBuf.append(" and USER ='" + QRep_02.this.USERN + "'");
                                        mBuf.append(" order by FORMDATE,FORMNO");
                                    } else if (QRep_02.this.nKind == 10) {
                                        mBuf.append("select FORMNO,FORMDATE,sum(SUBPRICE),sum(UNIT10),count(GOODSNO)");
                                        mBuf.append(" from qitems where ");
                                        mBuf.append("( FORMDATE >= '");
                                        mBuf.append(QRep_02.this.mStartDay);
                                        mBuf.append("' and FORMDATE <= '");
                                        mBuf.append(QRep_02.this.mEndDay);
                                        mBuf.append("')");
                                        mBuf.append(" and ISCONFIRM='Y' ");
                                        mBuf.append(" and QKIND like '" + QRep_02.this.mKind.substring(0, 1) + "%'");
                                        mBuf.append(" and SUPPLY ='" + QRep_02.this.USERN + "'");
                                        mBuf.append(" group by FORMDATE,FORMNO");
                                    } else {
                                        mBuf.append("select FORMNO,FORMDATE,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ASUM,DISMONEY,ATM,TRCASH,USER,DEPTNO");
                                        mBuf.append(" from qhead where ");
                                        mBuf.append("(( (FORMDATE >= '");
                                        mBuf.append(QRep_02.this.mStartDay);
                                        mBuf.append("' and FORMDATE <= '");
                                        mBuf.append(QRep_02.this.mEndDay);
                                        mBuf.append("') and ISCONFIRM='Y' and ISCHECK='N'  )");
                                        mBuf.append(" or ( (FINEDATE<>'' and FINEDATE>='");
                                        mBuf.append(QRep_02.this.mStartDay);
                                        mBuf.append("' and FINEDATE <= '");
                                        mBuf.append(QRep_02.this.mEndDay);
                                        mBuf.append("') and ISCONFIRM='Y' and ISCHECK='N' )");
                                        if (QRep_02.this.ORS != 2) {
                                            mBuf.append(" or ( (ORDDATE<>'' and ORDDATE>='");
                                            mBuf.append(QRep_02.this.mStartDay);
                                            mBuf.append("' and ORDDATE <= '");
                                            mBuf.append(QRep_02.this.mEndDay);
                                            mBuf.append("')  and ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y' ) )))");
                                        } else {
                                            mBuf.append(")");
                                        }
                                        mBuf.append(" and QKIND like '" + QRep_02.this.mKind.substring(0, 1) + "%'");
                                        mBuf.append(" and (USER ='" + QRep_02.this.USERN + "' or DEPTNO ='" + QRep_02.this.USERN + "')");
                                        mBuf.append(" order by FORMDATE,FORMNO");
                                    }

                                    // Remote gate, the same in every loader and print method:
                                    // Utilis.haveInternet must be true, IMPORT slot 3 must equal 1
                                    // and mCloud must be above zero. Otherwise the local database
                                    // is queried.
                                    if ((Utilis.haveInternet(QRep_02.this))
                                            && (Utilis.toInt(Utilis.getIni(QRep_02.this, "SYS", "IMPORT", 3)) == 1)
                                            && (QRep_02.this.mCloud > 0)) {
                                        // bfstr holds the values and bfstrF the matching names,
                                        // both joined with ";" and split into arrays paired by
                                        // index: UID, QKIND, USER, DEPTNO, STARTDAY, ENDDAY,
                                        // SQLADD. The pairing holds only while no value, the SQL
                                        // text included, contains ";".
                                        StringBuffer bfstr = new StringBuffer();
                                        StringBuffer bfstrF = new StringBuffer();

                                        bfstr.append(Utilis.getIni(QRep_02.this, "SYS", "IMPORT", 2));
                                        bfstr.append(";");
                                        bfstrF.append("UID");
                                        bfstrF.append(";");
                                        bfstr.append(QRep_02.this.mKind);
                                        bfstr.append(";");
                                        bfstrF.append("QKIND");
                                        bfstrF.append(";");
                                        bfstr.append(QRep_02.this.USERN);
                                        bfstr.append(";");
                                        bfstrF.append("USER");
                                        bfstrF.append(";");
                                        bfstr.append(QRep_02.this.mDept);
                                        bfstr.append(";");
                                        bfstrF.append("DEPTNO");
                                        bfstrF.append(";");
                                        bfstr.append(QRep_02.this.mStartDay);
                                        bfstr.append(";");
                                        bfstrF.append("STARTDAY");
                                        bfstrF.append(";");
                                        bfstr.append(QRep_02.this.mEndDay);
                                        bfstr.append(";");
                                        bfstrF.append("ENDDAY");
                                        bfstrF.append(";");
                                        bfstr.append(mBuf.toString());
                                        bfstrF.append("SQLADD");

                                        final String[] fields = bfstr.toString().split(";");
                                        final String[] fieldFs = bfstrF.toString().split(";");
                                        // The dialog is shown on the main thread before the worker
                                        // starts, and it is dismissed from the worker's outer
                                        // finally block.
                                        QRep_02.this.myDialog = ProgressDialog.show(QRep_02.this,
                                                "資料處理中.....", "請稍候.............", true);
                                        // Worker: posts the pairs to uriAPI2 form-encoded in UTF-8
                                        // and forwards a status-200 body to mHandlerQDR_22. Any
                                        // other status or an exception sends nothing, which leaves
                                        // mAdapter1 empty and the screen at Floor 0. The inner
                                        // finally shuts down the connection manager.
                                        new Thread() {
                                            public void run() {
                                                try {
                                                    HttpPost httpRequest = new HttpPost(QRep_02.this.uriAPI2);

                                                    Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + QRep_02.this.uriAPI2);

                                                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                                                    for (int x = 0; x < fields.length; x++) {
                                                        params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                                                    }
                                                    DefaultHttpClient httpClient = new DefaultHttpClient();
                                                    try {
                                                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                                                        HttpResponse httpResponse = httpClient
                                                                .execute(httpRequest);
                                                        if (httpResponse.getStatusLine()
                                                                .getStatusCode() == 200) {
                                                            String strResult = EntityUtils
                                                                    .toString(httpResponse.getEntity());
                                                            QRep_02.this.mHandlerQDR_22.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        httpClient.getConnectionManager().shutdown();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    QRep_02.this.myDialog.dismiss();
                                                }
                                            }
                                        }.start();
                                    } else {
                                        // Local path: the same query runs synchronously on the
                                        // main thread. Cursor columns follow the select order,
                                        // with the same indexes mHandlerQDR_22 uses.
                                        SQLiteDatabase db = Utilis.getDB(QRep_02.this);
                                        Cursor cs = db.rawQuery(mBuf.toString(), null);
                                        if ((QRep_02.this.nKind == 30) || (QRep_02.this.nKind == 31) || (QRep_02.this.nKind == 40) || (QRep_02.this.nKind == 41)) {
                                            if (cs.getCount() > 0) {
                                                while (cs.moveToNext()) {
                                                    RepData data = new RepData();
                                                    data.iGoods = cs.getString(1);
                                                    data.iName = cs.getString(0);
                                                    data.iCountry = cs.getString(2);
                                                    if (cs.getInt(9) != 0) {
                                                        data.iImpo = ("應收:" + cs.getInt(3) + "(折" + cs.getString(9) + ")");
                                                    } else {
                                                        data.iImpo = ("應收:" + cs.getInt(3));
                                                    }
                                                    data.iMoney = "現金:";
                                                    data.iCompany = "訂金";
                                                    if (cs.getInt(4) != 0) {
                                                        data.iMoney += cs.getString(4);
                                                    }
                                                    if (cs.getInt(5) != 0) {
                                                        data.iMoney = (data.iMoney + " 票刷:" + cs.getString(5));
                                                    }
                                                    if (cs.getInt(10) != 0) {
                                                        data.iMoney = (data.iMoney + " 匯:" + cs.getString(10));
                                                    }
                                                    if (cs.getInt(6) != 0) {
                                                        data.iCompany += cs.getString(6);
                                                    }
                                                    if (cs.getInt(7) != 0) {
                                                        data.iCompany = (data.iCompany + " 票刷:" + cs.getString(7));
                                                    }
                                                    if (cs.getInt(11) != 0) {
                                                        data.iCompany = (data.iCompany + " 墊:" + cs.getString(11));
                                                    }
                                                    QRep_02.this.mAdapter1.mList.add(data);
                                                }
                                                Sok = 2;
                                            }
                                        } else if (QRep_02.this.nKind == 10) {
                                            if (cs.getCount() > 0) {
                                                while (cs.moveToNext()) {
                                                    RepData data = new RepData();
                                                    data.iGoods = cs.getString(1);
                                                    data.iName = cs.getString(0);
                                                    data.iImpo = ("應付:" + Math.round(cs.getDouble(2)));
                                                    data.iMoney = ("件數:" + cs.getString(3));
                                                    data.iCompany = ("款數:" + cs.getString(4));
                                                    QRep_02.this.mAdapter1.mList.add(data);
                                                }
                                                Sok = 2;
                                            }
                                        } else if (cs.getCount() > 0) {
                                            while (cs.moveToNext()) {
                                                RepData data = new RepData();
                                                data.iGoods = cs.getString(1);
                                                data.iName = cs.getString(0);
                                                data.iCountry = cs.getString(2);
                                                // Column 12 is USER. When it equals the party key
                                                // the row prints 出貨:, otherwise 轉給(USER), with ASUM
                                                // plus TRCASH as the amount.
                                                if (datas.iFormdate.equalsIgnoreCase(cs.getString(12))) {
                                                    data.iImpo = ("出貨:" + (cs.getInt(8) + cs.getInt(11)));
                                                } else {
                                                    data.iImpo = ("轉給(" + cs.getString(12) + ")" + (cs.getInt(8) + cs.getInt(11)));
                                                }
                                                data.iMoney = "現金:";
                                                data.iCompany = "訂金";
                                                if (cs.getInt(4) != 0) {
                                                    data.iMoney += cs.getString(4);
                                                }
                                                if (cs.getInt(5) != 0) {
                                                    data.iMoney = (data.iMoney + " 票刷:" + cs.getString(5));
                                                }
                                                if (cs.getInt(10) != 0) {
                                                    data.iMoney = (data.iMoney + " 匯:" + cs.getString(10));
                                                }
                                                if (cs.getInt(6) != 0) {
                                                    data.iCompany += cs.getString(6);
                                                }
                                                if (cs.getInt(7) != 0) {
                                                    data.iCompany = (data.iCompany + " 票刷:" + cs.getString(7));
                                                }
                                                if (cs.getInt(11) != 0) {
                                                    data.iCompany = (data.iCompany + " 墊:" + cs.getString(11));
                                                }
                                                QRep_02.this.mAdapter1.mList.add(data);
                                            }
                                            Sok = 2;
                                        }
                                        // The cursor and database are closed before the view
                                        // switch; datas is a plain object and stays usable.
                                        cs.close();
                                        db.close();
                                        // Switch to Floor 1, hiding the summary captions, all five
                                        // mode and print buttons and the navigation buttons.
                                        if (Sok != 0) {
                                            QRep_02.this.Floor = 1;
                                            ((TextView) QRep_02.this.findViewById(R.id.text_t10t)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_m10)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_r10t)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_t30t)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_m30)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_r30t)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_tott)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_tot)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_mtot)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_rp0t)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_rp0)).setVisibility(View.GONE);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_r10)).setText(datas.iImpo);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_t10)).setText(datas.iName);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_t30)).setText(datas.iCountry);
                                            ((TextView) QRep_02.this.findViewById(R.id.text_r30)).setText(datas.iCompany);

                                            ((Button) QRep_02.this.findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);
                                            ((Button) QRep_02.this.findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
                                            ((Button) QRep_02.this.findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
                                            ((Button) QRep_02.this.findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
                                            ((Button) QRep_02.this.findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
                                            ((Button) QRep_02.this.findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
                                            ((Button) QRep_02.this.findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
                                            ((ListView) QRep_02.this.findViewById(R.id.list_item)).setVisibility(View.GONE);
                                            ((ListView) QRep_02.this.findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
                                            QRep_02.this.mAdapter1.notifyDataSetChanged();
                                            QRep_02.this.mTextDuration.setText(datas.iFormdate + "/ " + QRep_02.this.mStartDay + "~" + QRep_02.this.mEndDay);
                                        }
                                    }
                                }
                                break;
                            }
                            case 2:
                                // isPrintDetail must be set before ListPrint or ListPrintA4 runs,
                                // because their local paths read it to choose plain or itemised
                                // output and the A4 paths send it as MODE.
                                QRep_02.this.isPrintDetail = 0;
                                QRep_02.this.ListPrint();

                                break;
                            case 3:
                                QRep_02.this.isPrintDetail = 1;
                                QRep_02.this.ListPrint();

                                break;
                            case 4:
                                QRep_02.this.isPrintDetail = 3;
                                QRep_02.this.ListPrintA4();

                                break;
                            case 5:
                                QRep_02.this.isPrintDetail = 4;
                                QRep_02.this.ListPrintA4();

                                break;
                        }
                    }
                });
            }
        });
        // Floor 1 row click: remembers the position and offers menu_B. Choice 0 loads the items of
        // that form into mAdapter2.
        this.mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
                QRep_02.this.locations = position;

                Utilis.runVibrate(QRep_02.this);
                DialogUtilis.showDialog(QRep_02.this, "請選擇以下功能", -1, QRep_02.this.menu_B, new IDialog() {
                    @Override
                    public void onDialogFinish(int pos, String choice) {
                        RepData datas;
                        if (pos == 0) {
                            if (QRep_02.this.mAdapter2.mList != null) {
                                QRep_02.this.mAdapter2.mList.clear();
                            }
                            if (QRep_02.this.mAdapter1.getCount() > 0) {
                                // datas is now the Floor 1 form row, whose iName holds FORMNO.
                                datas = (RepData) QRep_02.this.mAdapter1.getItem(QRep_02.this.locations);
                                StringBuffer mBuf = new StringBuffer();
                                // The unit column comes from nKind/10*10. Integer division drops
                                // the last digit, so kind 31 reads sum(UNIT30) and kind 10 reads
                                // sum(UNIT10).
                                mBuf.append("select GOODSNO,GOODSNAME,COLORS,SIZES,PIC,max(UNITPRICE),sum(UNIT" + QRep_02.this.nKind / 10 * 10 + "),max(DISCOUNT),sum(SUBPRICE) ");
                                mBuf.append(" from qitems ");
                                mBuf.append(" where  FORMNO='" + datas.iName + "'");
                                // Kind 10 also restricts the items to the supplier USERN.
                                if (QRep_02.this.nKind == 10) {
                                    mBuf.append(" and SUPPLY ='" + QRep_02.this.USERN + "'");
                                }
                                mBuf.append(" group by GOODSNO,GOODSNAME,COLORS,SIZES,PIC");

                                if ((Utilis.haveInternet(QRep_02.this))
                                        && (Utilis.toInt(Utilis.getIni(QRep_02.this, "SYS", "IMPORT", 3)) == 1)
                                        && (QRep_02.this.mCloud > 0)) {
                                    StringBuffer bfstr = new StringBuffer();
                                    StringBuffer bfstrF = new StringBuffer();

                                    bfstr.append(Utilis.getIni(QRep_02.this, "SYS", "IMPORT", 2));
                                    bfstr.append(";");
                                    bfstrF.append("UID");
                                    bfstrF.append(";");
                                    bfstr.append(QRep_02.this.mKind);
                                    bfstr.append(";");
                                    bfstrF.append("QKIND");
                                    bfstrF.append(";");
                                    bfstr.append(QRep_02.this.USERN);
                                    bfstr.append(";");
                                    bfstrF.append("USER");
                                    bfstrF.append(";");
                                    bfstr.append(QRep_02.this.mDept);
                                    bfstr.append(";");
                                    bfstrF.append("DEPTNO");
                                    bfstrF.append(";");
                                    bfstr.append(QRep_02.this.mStartDay);
                                    bfstr.append(";");
                                    bfstrF.append("STARTDAY");
                                    bfstrF.append(";");
                                    bfstr.append(QRep_02.this.mEndDay);
                                    bfstr.append(";");
                                    bfstrF.append("ENDDAY");
                                    bfstrF.append(";");
                                    bfstr.append(mBuf.toString());
                                    bfstrF.append("SQLADD");

                                    final String[] fields = bfstr.toString().split(";");
                                    final String[] fieldFs = bfstrF.toString().split(";");
                                    // Same request pattern as the form list, posted to uriAPI3 and
                                    // answered through mHandlerQDR_23.
                                    QRep_02.this.myDialog = ProgressDialog.show(QRep_02.this,
                                            "資料處理中.....", "請稍候.............", true);
                                    new Thread() {
                                        public void run() {
                                            try {
                                                HttpPost httpRequest = new HttpPost(QRep_02.this.uriAPI3);

                                                Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + QRep_02.this.uriAPI3);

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
                                                        QRep_02.this.mHandlerQDR_23.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    httpClient.getConnectionManager().shutdown();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                QRep_02.this.myDialog.dismiss();
                                            }
                                        }
                                    }.start();
                                } else {
                                    SQLiteDatabase db = Utilis.getDB(QRep_02.this);
                                    Cursor cs = db.rawQuery(mBuf.toString(), null);
                                    // An empty item list leaves the screen at Floor 1.
                                    if (cs.getCount() > 0) {
                                        while (cs.moveToNext()) {
                                            RepData data = new RepData();
                                            // Same item mapping as mHandlerQDR_23.
                                            data.iGoods = (cs.getString(0) + "/" + cs.getString(1));
                                            data.iPic = cs.getString(4);
                                            data.iName = cs.getString(2);
                                            data.iCountry = cs.getString(3);
                                            data.iImpo = ("件數:" + cs.getString(6));
                                            data.iMoney = ("單價:" + cs.getString(5) + " 折:" + cs.getString(7));
                                            data.iCompany = ("小計:" + cs.getString(8));
                                            QRep_02.this.mAdapter2.mList.add(data);
                                        }
                                        QRep_02.this.Floor = 2;
                                        QRep_02.this.mAdapter2.notifyDataSetChanged();
                                        ((ListView) QRep_02.this.findViewById(R.id.list_item1)).setVisibility(View.GONE);
                                        ((ListView) QRep_02.this.findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
                                    }
                                    cs.close();
                                    db.close();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs each time the screen comes to the foreground. After calling DBCloud.aa0_aa1_auto_HI
     * with nKind, it puts the layout back to Floor 0 and hides list_item1. Mode buttons,
     * navigation, summary fields and list_item are shown again, and mAdapter is refreshed without
     * reloading.
     */
    public void onResume() {
        super.onResume();
        DBCloud.aa0_aa1_auto_HI(this, nKind);

        Floor = 0;
        ((Button) findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
        ((ListView) findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
        ((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.text_t10t)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_m10)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_r10t)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_t30t)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_m30)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_r30t)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_tott)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_tot)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_mtot)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_rp0t)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_rp0)).setVisibility(View.VISIBLE);
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the current range with a leading space.
     */
    private void setCondition() {
        mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
    }

    LinkedList<String> mSizeLink = new LinkedList<String>();
    LinkedList<String> mColorLink = new LinkedList<String>();
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
    HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
    Handler mHandlerQDR_2PA4, mHandlerQDR_2P, mHandlerQDR_21, mHandlerQDR_22, mHandlerQDR_23;

    /**
     * Fills Floor 0. It clears mAdapter, resets the totals and builds a grouped query for the
     * kind. It then either posts the query to uriAPI1 on a worker thread, with rows arriving
     * through mHandlerQDR_21, or reads it locally at once, running one more query per party for
     * kinds other than 10. The condition arguments are not read, and context only opens the local
     * database.
     */
    public void getGroupData(Context context, String startDayX, String endDayX, String condition, String conditionValue) {
        Cursor csd;

        if (mAdapter.mList != null) {
            mAdapter.mList.clear();
        }

        StringBuffer bufCategory = new StringBuffer();

        // Only the parameters are rewritten (YYYY/MM/DD becomes YYYY-MM-DD), so mStartDay and
        // mEndDay keep their slashes here.
        if ((startDayX != null) && (startDayX.length() > 0)) {
            startDayX = startDayX.replace("/", "-");
        }
        if ((endDayX != null) && (endDayX.length() > 0)) {
            endDayX = endDayX.replace("/", "-");
        }
        // A long toast shows the normalised range on each load, local or remote.
        Toast.makeText(this, "對帳自_" + startDayX + "至_" + endDayX + "為止", Toast.LENGTH_LONG).show();

        // Totals are reset before every load so that stepping through ranges does not accumulate
        // them. The per-row values are overwritten row by row and need no reset.
        T11 = 0;
        TT10 = 0;
        TM10 = 0;
        TT30 = 0;
        TM30 = 0;
        TS30 = 0;
        StkT = 0;
        StkM = 0;
        TAtm = 0;
        MAtm = 0;
        TTrcash = 0;
        MTrcash = 0;
        Profit = 0;
        Profits = 0;
        TR10 = 0;
        bufCategory.delete(0, bufCategory.toString().length());
        // Kinds 30/31/40/41 sum qhead per USER, joined with qcust, for everything up to the end
        // day with no start bound. Columns: 0 USER, 1 CUSTNAME, 2 BSUM, 3 COSTS, 4 CASH, 5 CARD, 6
        // ORDCASH, 7 ORDCARD, 8 ATOT, 9 DISMONEY, 10 ASUM, 11 ATM, 12 TRCASH.
        if ((nKind == 30) || (nKind == 31) || (nKind == 40) || (nKind == 41)) {
            bufCategory.append("select A.USER,B.CUSTNAME,");
            bufCategory.append("sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)");
            bufCategory.append(" from qhead A join qcust B on A.USER=B.CUSTNO");
            bufCategory.append(" where");
            bufCategory.append(" ( (A.FORMDATE <= '");
            bufCategory.append(endDayX);
            bufCategory.append("'  and A.ISCONFIRM='Y' and A.ISCHECK='N' ) or ");
            bufCategory.append(" ( (A.FINEDATE<>'' and A.FINEDATE <= '");
            bufCategory.append(endDayX);
            bufCategory.append("')  and A.ISCONFIRM='Y' and A.ISCHECK='N' )");
            // With ORS equal to 2, the ORDDATE clause is omitted and ")" closes the outer group
            // opened before FORMDATE.
            if (ORS != 2) {
                bufCategory.append(" or  ( (A.ORDDATE<>'' and A.ORDDATE <= '");
                bufCategory.append(endDayX);
                bufCategory.append("') and ((A.ISCONFIRM='Y') or (A.ISCONFIRM='N' and A.ISCHECK='Y' ) )) )");
            } else {
                bufCategory.append(")");
            }
            if ((nKind == 30) || (nKind == 31)) {
                bufCategory.append(" and A.DEPTNO='" + mDept + "'");
            }
            bufCategory.append(" and A.QKIND like '" + mKind.substring(0, 1) + "%'");
            // A QCustff caller sees only its own USERN.
            if (mWho.equalsIgnoreCase("QCustff")) {
                bufCategory.append(" and A.USER = '" + USERN + "'");
            }
            bufCategory.append(" group by A.USER ");
            // Other callers drop parties whose BSUM minus CASH, CARD, ORDCASH, ORDCARD and ATM
            // sums to zero. This is the same formula the local loop uses for sumOwl.
            if (!mWho.equalsIgnoreCase("QCustff")) {
                bufCategory.append(" having sum(A.BSUM-A.CASH-A.CARD-A.ORDCASH-A.ORDCARD-A.ATM)<>0 ");
            }
            bufCategory.append(" order by A.USER ");
        } else if (nKind == 10) {
            bufCategory.append("SELECT  qitems.SUPPLY, qfact.FACTNAME,min(FORMDATE) as MINDATE,max(FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT10) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY FROM qitems join qfact on qitems.SUPPLY=qfact.FACTNO where qitems.FORMDATE>='" + startDayX + "' and qitems.FORMDATE<='" + endDayX + "'");
            if (mWho.equalsIgnoreCase("QFactff")) {
                bufCategory.append(" and qitems.SUPPLY = '" + USERN + "' and ISCONFIRM='Y'");
            }
            bufCategory.append(" and qitems.QKIND='10' group by  qitems.SUPPLY");
        } else {
            bufCategory.append("SELECT  qitems.USER, qcust.CUSTNAME,min(qitems.FORMDATE) as MINDATE,max(qitems.FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT20) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY FROM qitems join qcust on qitems.USER=qcust.CUSTNO where qitems.FORMDATE>='" + startDayX + "' and qitems.FORMDATE<='" + endDayX + "'");

            bufCategory.append(" and qitems.QKIND like '" + mKind.substring(0, 1) + "%' and ISCONFIRM='Y'");
            if (mWho.equalsIgnoreCase("QCustff")) {
                bufCategory.append(" and qitems.USER = '" + USERN + "'");
            }
            bufCategory.append(" group by qitems.USER order by qitems.USER ");
        }
        // USERN can still be null here for callers other than QCustff and QFactff. String
        // concatenation then sends the text "null" as USER.
        if ((Utilis.haveInternet(this))
                && (Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) == 1) && (mCloud > 0)) {
            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();

            bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
            bfstr.append(";");
            bfstrF.append("UID");
            bfstrF.append(";");
            bfstr.append(mKind);
            bfstr.append(";");
            bfstrF.append("QKIND");
            bfstrF.append(";");
            bfstr.append(USERN);
            bfstr.append(";");
            bfstrF.append("USER");
            bfstrF.append(";");
            bfstr.append(mDept);
            bfstr.append(";");
            bfstrF.append("DEPTNO");
            bfstrF.append(";");
            bfstr.append(startDayX);
            bfstr.append(";");
            bfstrF.append("STARTDAY");
            bfstrF.append(";");
            bfstr.append(endDayX);
            bfstr.append(";");
            bfstrF.append("ENDDAY");
            bfstrF.append(";");
            bfstr.append(bufCategory.toString());
            bfstrF.append("SQLADD");

            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");
            // The request is asynchronous. The callers' notifyDataSetChanged after getGroupData
            // returns runs on the cleared list, and mHandlerQDR_21 refreshes again when the rows
            // arrive.
            this.myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);
            new Thread() {
                public void run() {
                    try {
                        HttpPost httpRequest = new HttpPost(QRep_02.this.uriAPI1);
                        Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + QRep_02.this.uriAPI1);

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
                                QRep_02.this.mHandlerQDR_21.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            httpClient.getConnectionManager().shutdown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        QRep_02.this.myDialog.dismiss();
                    }
                }
            }.start();
        } else {
            // Local path: runs the grouped query and, for kinds other than 10, a second query per
            // party. It builds the rows and totals before calling showTitleA.
            SQLiteDatabase db = Utilis.getDB(context);
            Cursor cursorGroup = db.rawQuery(bufCategory.toString(), null);
            if (cursorGroup != null) {
                if ((cursorGroup.getCount() > 0)) {
                    cursorGroup.moveToFirst();
                    for (int i = 0; i < cursorGroup.getCount(); i++) {
                        RepData data = new RepData();
                        int chked = 0;
                        if ((nKind == 30) || (nKind == 31) || (nKind == 40) || (nKind == 41)) {
                            data.iFormdate = cursorGroup.getString(0);
                            data.iGoods = (cursorGroup.getString(0) + "/" + cursorGroup.getString(1));
                            // sumOwl is the unpaid amount up to the end day: BSUM minus CASH,
                            // CARD, ORDCASH, ORDCARD and ATM. For example, 10000 -
                            // (3000+2000+0+0+1000) = 4000.
                            double sumOwl = cursorGroup.getDouble(2) - (cursorGroup.getDouble(4) + cursorGroup.getDouble(5) + cursorGroup.getDouble(6) + cursorGroup.getDouble(7) + cursorGroup.getDouble(11));

                            // bufDetail repeats the same sums for this USER but limits them to the
                            // range, which gives the in-range balance sumOwl2.
                            StringBuffer bufDetail = new StringBuffer();
                            bufDetail.append("select A.USER,B.CUSTNAME,");
                            bufDetail.append("sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)");
                            bufDetail.append(" from qhead  A join qcust B on A.USER=B.CUSTNO");
                            bufDetail.append(" where  (( (A.FORMDATE >= '");
                            bufDetail.append(startDayX);
                            bufDetail.append("' and A.FORMDATE <= '");
                            bufDetail.append(endDayX);
                            bufDetail.append("') and A.ISCONFIRM='Y' and A.ISCHECK='N' ) or  ");
                            bufDetail.append(" ( (A.FINEDATE<>'' and A.FINEDATE>='");
                            bufDetail.append(startDayX);
                            bufDetail.append("' and A.FINEDATE <= '");
                            bufDetail.append(endDayX);
                            bufDetail.append("')  and A.ISCONFIRM='Y' and A.ISCHECK='N' )");
                            if (ORS != 2) {
                                bufDetail.append(" or  ( (A.ORDDATE<>'' and A.ORDDATE>='");
                                bufDetail.append(startDayX);
                                bufDetail.append("' and A.ORDDATE <= '");
                                bufDetail.append(endDayX);
                                bufDetail.append("')  and ((A.ISCONFIRM='Y') or (A.ISCONFIRM='N' and A.ISCHECK='Y' ) ) ))");
                            } else {
                                bufDetail.append(")");
                            }
                            if ((nKind == 30) || (nKind == 31)) {
                                bufDetail.append(" and A.DEPTNO='" + mDept + "'  and A.USER ='" + cursorGroup.getString(0) + "'");
                            } else {
                                bufDetail.append("  and A.USER ='" + cursorGroup.getString(0) + "'");
                            }
                            bufDetail.append(" and A.QKIND like '" + mKind.substring(0, 1) + "%'");
                            bufDetail.append(" group by A.USER");
                            csd = db.rawQuery(bufDetail.toString(), null);
                            // A party with no forms in the range yields an empty csd, leaves chked
                            // at 0 and is not listed.
                            if (csd.getCount() > 0) {
                                csd.moveToFirst();
                                chked = 1;
                                // sumOwl2 uses the same formula on the range sums. For example,
                                // 2500 - (1000+500) = 1000 in range, against 4000 overall, gives a
                                // prior balance of 3000.
                                double sumOwl2 = csd.getDouble(2) - (csd.getDouble(4) + csd.getDouble(5) + csd.getDouble(6) + csd.getDouble(7) + csd.getDouble(11));
                                if ((sumOwl == 0.0) && (sumOwl2 == 0.0) && (!mWho.equalsIgnoreCase("QCustff")) && (!mWho.equalsIgnoreCase("QFactff"))) {
                                    if (sumOwl != 0.0) {
                                        chked = 1;
                                        TR10 += (int) sumOwl;
                                        Profits += (int) sumOwl;
                                        data.iImpo = ("前帳:" + sumOwl);
                                        data.iCompany = ("未結:" + sumOwl);
                                        data.iName = "應收:0(0)";
                                        if (csd.getInt(9) != 0) {
                                            data.iCountry = ("收現: 0 票刷: 0 匯:0 (折)" + csd.getInt(9));
                                        } else {
                                            data.iCountry = "收現: 0 票刷: 0 匯:0";
                                        }
                                        data.iMoney = ("未收:0");
                                    }
                                } else {
                                    // Listed branch. iSort 1 marks the row for btn_btn4, TR10
                                    // gains the prior balance and Profits the full unpaid amount.
                                    // Row values come from the range sums: column 10 ASUM is T10,
                                    // 3 COSTS is M10, 4 to 7 are T30, M30, S30 and R10, 11 is MAtm
                                    // and 12 is MTrcash.
                                    data.iSort = 1;
                                    TR10 += (int) (sumOwl - sumOwl2);
                                    Profits = (int) (Profits + sumOwl);
                                    data.iImpo = ("前帳:" + (int) (sumOwl - sumOwl2));
                                    T10 = csd.getInt(10);
                                    T11 += csd.getInt(10);
                                    TT10 += T10;
                                    M10 = csd.getInt(3);
                                    TM10 += M10;
                                    T30 = csd.getInt(4);
                                    TT30 += T30;
                                    M30 = csd.getInt(5);
                                    TM30 += M30;
                                    S30 = csd.getInt(6);
                                    StkT += S30;
                                    R10 = csd.getInt(7);
                                    StkM += R10;
                                    MAtm = csd.getInt(11);
                                    TAtm += MAtm;
                                    MTrcash = csd.getInt(12);
                                    TTrcash += MTrcash;
                                    // Unpaid here includes MTrcash. For example, ASUM 6000 and
                                    // TRCASH 200 against CASH 2000, CARD 1000, ORDCASH 500,
                                    // ORDCARD 0 and ATM 700 add 2000 to Profit and show 應收:6200
                                    // and 未收:2000.
                                    Profit += T10 + MTrcash - (T30 + M30 + S30 + R10 + MAtm);

                                    data.iCompany = ("未結:" + sumOwl);
                                    data.iName = ("應收:" + (T10 + MTrcash));
                                    if (csd.getInt(9) != 0) {
                                        data.iCountry = ("收現:" + (T30 + S30) + " 票刷:" + (M30 + R10) + " 匯:" + MAtm + "(折)" + csd.getInt(9));
                                    } else {
                                        data.iCountry = ("收現:" + (T30 + S30) + " 票刷:" + (M30 + R10) + " 匯:" + MAtm);
                                    }
                                    data.iMoney = ("未收:" + (T10 + MTrcash - (T30 + M30 + S30 + R10 + MAtm)) + " 代運:" + MTrcash);
                                }
                            }
                            if (chked != 0) {
                                mAdapter.mList.add(data);
                            }
                            // csd is closed for each party, inside the cursorGroup loop.
                            csd.close();
                        } else if (nKind == 10) {
                            TT10 = ((int) (TT10 + cursorGroup.getDouble(6)));
                            TT30 += cursorGroup.getInt(4);
                            StkT += cursorGroup.getInt(5);

                            data.iFormdate = cursorGroup.getString(0);
                            data.iGoods = (cursorGroup.getString(0) + "/" + cursorGroup.getString(1));
                            data.iSort = 1;
                            data.iImpo = ("自:" + cursorGroup.getString(2));
                            data.iCompany = ("應付:" + Math.round(cursorGroup.getDouble(6)));
                            data.iMoney = ("至:" + cursorGroup.getString(3));
                            data.iCountry = ("款數:" + cursorGroup.getString(4));
                            data.iName = ("件數:" + cursorGroup.getString(5));
                            mAdapter.mList.add(data);
                        } else {
                            StringBuffer bufDetail = new StringBuffer();
                            bufDetail.append("SELECT  qitems.DEPTNO, qcust.CUSTNAME,min(qitems.FORMDATE) as MINDATE,max(qitems.FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT20) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY FROM qitems left join qcust on qitems.DEPTNO=qcust.CUSTNO where qitems.FORMDATE>='" + startDayX + "' and qitems.FORMDATE<='" + endDayX + "'");

                            bufDetail.append(" and qitems.QKIND ='21'");
                            bufDetail.append(" and qitems.DEPTNO ='" + cursorGroup.getString(0) + "'");
                            bufDetail.append(" group by qitems.DEPTNO order by qitems.DEPTNO ");
                            csd = db.rawQuery(bufDetail.toString(), null);
                            if (csd.getCount() > 0) {
                                csd.moveToFirst();
                                TT10 = ((int) (TT10 + cursorGroup.getDouble(6) - csd.getDouble(6)));
                                TT30 += cursorGroup.getInt(4);
                                StkT += (cursorGroup.getInt(5) - csd.getInt(5));

                                data.iFormdate = cursorGroup.getString(0);
                                data.iGoods = (cursorGroup.getString(0) + "/" + cursorGroup.getString(1));
                                data.iSort = 1;
                                data.iImpo = ("自:" + cursorGroup.getString(2));
                                data.iCompany = ("應付:" + Math.round(cursorGroup.getDouble(6) - csd.getDouble(6)));
                                data.iMoney = ("至:" + cursorGroup.getString(3));
                                data.iCountry = ("款數:" + cursorGroup.getInt(4));
                                data.iName = ("件數:" + (cursorGroup.getInt(5) - csd.getInt(5)));
                                mAdapter.mList.add(data);
                            } else {
                                TT10 = ((int) (TT10 + cursorGroup.getDouble(6)));
                                TT30 += cursorGroup.getInt(4);
                                StkT += cursorGroup.getInt(5);

                                data.iFormdate = cursorGroup.getString(0);
                                data.iGoods = (cursorGroup.getString(0) + "/" + cursorGroup.getString(1));
                                data.iSort = 1;
                                data.iImpo = ("自:" + cursorGroup.getString(2));
                                data.iCompany = ("應付:" + Math.round(cursorGroup.getDouble(6)));
                                data.iMoney = ("至:" + cursorGroup.getString(3));
                                data.iCountry = ("款數:" + cursorGroup.getString(4));
                                data.iName = ("件數:" + cursorGroup.getString(5));
                                mAdapter.mList.add(data);
                            }
                            csd.close();
                        }
                        // The loop counts by getCount, so the cursor is advanced by hand at the
                        // end of each pass.
                        cursorGroup.moveToNext();
                    }
                }
                // On the local path the totals are shown here; on the remote path mHandlerQDR_21
                // shows them.
                cursorGroup.close();
                showTitleA();
            }
            db.close();
        }
    }

    /**
     * Writes the running totals into the summary fields. Kinds other than 10 show StkT, TT10, and
     * TT30 with TTrcash. Kind 10 shows TT10 as the payable, StkT and TT30.
     */
    private void showTitleA() {
        if (nKind != 10) {
            ((TextView) findViewById(R.id.text_tot)).setText("$:" + StkT);
            ((TextView) findViewById(R.id.text_t10)).setText("$:" + TT10);
            ((TextView) findViewById(R.id.text_t30)).setText("$:" + TT30 + " 墊:" + TTrcash);
        } else {
            ((TextView) findViewById(R.id.text_t10)).setText("應付:" + TT10);
            ((TextView) findViewById(R.id.text_tot)).setText("款:" + StkT);
            ((TextView) findViewById(R.id.text_t30)).setText("件:" + TT30);
        }
        ((TextView) findViewById(R.id.text_mtot)).setText("票刷:" + StkM);

        ((TextView) findViewById(R.id.text_r10)).setText("$:" + TR10);
        // When PSWD is 0, text_m10 shows TT10 - TM10 in brackets; for example, 50000 - 32000 gives
        // "(18000)". Otherwise it shows "()".
        if (PSWD == 0) {
            ((TextView) findViewById(R.id.text_m10)).setText("(" + (TT10 - TM10) + ")");
        } else {
            ((TextView) findViewById(R.id.text_m10)).setText("()");
        }
        ((TextView) findViewById(R.id.text_m30)).setText("票刷:" + TM30 + " 匯:" + TAtm);

        ((TextView) findViewById(R.id.text_r30)).setText("$:" + Profit);

        ((TextView) findViewById(R.id.text_rp0)).setText("$:" + Profits);
    }

    /**
     * Builds the range picker, defaulting to the first and last day of the current month. Calendar
     * fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. Setting the day to 1, then adding one
     * month and subtracting one day, lands on the month's last day. MONTH is zero-based, so stored
     * months are +1 and are passed back with -1.
     */
    private View makeDateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.search_date, null, false);
        Calendar c = Calendar.getInstance();
        c.set(5, 1);
        this.mYear1 = c.get(1);
        this.mMonth1 = (c.get(2) + 1);
        this.mDay1 = c.get(5);
        c.add(2, 1);
        c.add(5, -1);
        this.mYear2 = c.get(1);
        this.mMonth2 = (c.get(2) + 1);
        this.mDay2 = c.get(5);
        this.dp1 = ((DatePicker) view.findViewById(R.id.dp1));
        // The listeners keep mYear1 to mDay2 in step with the pickers, because the OK handler in
        // chkMode reads these fields rather than the pickers.
        this.dp1.init(this.mYear1, this.mMonth1 - 1, this.mDay1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                QRep_02.this.mYear1 = year;
                QRep_02.this.mMonth1 = (monthOfYear + 1);
                QRep_02.this.mDay1 = dayOfMonth;
            }
        });
        this.dp2 = ((DatePicker) view.findViewById(R.id.dp2));
        this.dp2.init(this.mYear2, this.mMonth2 - 1, this.mDay2, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                QRep_02.this.mYear2 = year;
                QRep_02.this.mMonth2 = (monthOfYear + 1);
                QRep_02.this.mDay2 = dayOfMonth;
            }
        });
        return view;
    }

    private int mYear1 = 0;
    private int mYear2 = 0;
    private int mMonth1 = 0;
    private int mMonth2 = 0;
    private int mDay1 = 0;
    private int mDay2 = 0;
    DatePicker dp1;
    DatePicker dp2;

    /**
     * Sets the range for mMode, relabels the navigation buttons, sets the title and reloads Floor
     * 0. Mode 104 only shows the picker and loads when OK is pressed. setCondition at the end runs
     * right away, so the old range stays on screen until then.
     */
    private void chkMode() {
        switch (mMode) {
            case 101:
                mStartDay = Utilis.getCurrentDate();
                mEndDay = mStartDay;
                ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_next_date)).setText("下一日");
                ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
                // The title uses the menu_E label for the kind; for example, kind 21 uses index 1.
                setTitle(getString(R.string.app_name) + menu_E[(nKind / 10 - 1)] + ":[每日結算]");
                getGroupData(this, mStartDay, mEndDay, null, null);
                mAdapter.notifyDataSetChanged();
                break;
            case 102:
                // The text from Utilis.getWeekDate is split on "~" into start and end;
                // getMonthDate below is handled the same way.
                String[] days = Utilis.getWeekDate().split("~");
                mStartDay = days[0];
                mEndDay = days[1];
                ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_next_date)).setText("下一週");
                ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
                setTitle(getString(R.string.app_name) + menu_E[(nKind / 10 - 1)] + ":[每週結算]");
                getGroupData(this, mStartDay, mEndDay, null, null);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                String[] days2 = Utilis.getMonthDate().split("~");
                mStartDay = days2[0];
                mEndDay = days2[1];
                ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_next_date)).setText("下個月");
                ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
                setTitle(getString(R.string.app_name) + menu_E[(nKind / 10 - 1)] + ":[每月結算]");
                getGroupData(this, mStartDay, mEndDay, null, null);
                mAdapter.notifyDataSetChanged();
                break;
            case 104:
                new AlertDialog.Builder(this).setTitle(menu_E[(nKind / 10 - 1)] + "對帳單 (起始、結束日期)").setView(makeDateDialog()).setNegativeButton(
                        getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds the start and end as year/month/day from the picker fields,
                        // passing month and day through Utilis.format.
                        String startDay = QRep_02.this.mYear1 + "/" + Utilis.format(QRep_02.this.mMonth1) + "/" + Utilis.format(QRep_02.this.mDay1);
                        String endDay = QRep_02.this.mYear2 + "/" + Utilis.format(QRep_02.this.mMonth2) + "/" + Utilis.format(QRep_02.this.mDay2);

                        QRep_02.this.mStartDay = startDay;
                        QRep_02.this.mEndDay = endDay;
                        QRep_02.this.mTextDuration.setText(QRep_02.this.mStartDay + "~" + QRep_02.this.mEndDay);
                        QRep_02.this.setTitle(QRep_02.this.getString(R.string.app_name) + ":[日期範圍]");

                        ((Button) QRep_02.this.findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_next_date)).setText("自訂");
                        ((Button) QRep_02.this.findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_prev_date)).setText("範圍");
                        QRep_02.this.getGroupData(QRep_02.this, QRep_02.this.mStartDay, QRep_02.this.mEndDay, null, null);
                        QRep_02.this.mAdapter.notifyDataSetChanged();
                    }
                })

                        .show();
                break;
        }
        setCondition();
    }

    /**
     * Starts a fresh slip: resets sPrintB and Loca, then writes the company name, title, period,
     * party and the row's Floor 0 texts. Loca is 362 when it returns: 2, then +50 three times,
     * +35, +50 three times, and +25.
     */
    private void ListPrintTitle(RepData datas) {
        this.sPrintB.delete(0, this.sPrintB.toString().length());
        this.sPrintB = PosUtilis.getPrintKind(this, 1);
        this.Loca = 0;
        this.Loca += 2;
        this.sPrintB.append("AZ,30," + this.Loca + ",2,2,0,0," + this.compStr[0] + this.sepa);
        this.Loca += 50;
        this.sPrintB.append("AZ,40," + this.Loca + ",2,2,0,0,<<" + this.menu_E[(this.nKind / 10 - 1)] + "對帳單>>" + this.sepa);
        this.Loca += 50;
        this.sPrintB.append("AZ,30," + this.Loca + ",1,2,0,0,期間: " + this.mStartDay + " ~ " + this.mEndDay + this.sepa);
        this.Loca += 50;
        this.sPrintB.append("AZ,30," + this.Loca + ",1,2,0,0,寶號: " + datas.iGoods + this.sepa);
        this.Loca += 35;
        this.sPrintB.append("AZ,10," + this.Loca + ",1,2,0,0,======================================" + this.sepa);
        this.Loca += 50;
        this.sPrintB.append("AZ,30," + this.Loca + ",1,2,0,0," + datas.iImpo + this.sepa);
        this.sPrintB.append("AZ,232," + this.Loca + ",1,2,0,0," + datas.iName + this.sepa);
        this.Loca += 50;
        this.sPrintB.append("AZ,30," + this.Loca + ",1,2,0,0," + datas.iCountry + this.sepa);
        this.Loca += 50;
        this.sPrintB.append("AZ,232," + this.Loca + ",1,2,0,0," + datas.iCompany + this.sepa);
        this.Loca += 25;
    }

    /**
     * Appends the item lines of the current form, binding FORMNO from cs column 0 and USER from
     * datas.iFormdate as ? parameters. It empties the caller's mBuf to build its query. That does
     * not disturb cs, because rawQuery already received a separate String.
     */
    private void ListDetailPrintLocal(SQLiteDatabase db, StringBuffer mBuf, RepData datas, Cursor cs) {
        mBuf.delete(0, mBuf.toString().length());
        if (barStr[8].equalsIgnoreCase("4")) {
            // The unit column is "UNIT" plus the first digit of mKind plus "0"; for example, kind
            // 31 sums UNIT30.
            mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT" + mKind.substring(0, 1) + "0),max(UNITPRICE),sum(SUBPRICE),max(PS)");
        } else {
            mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT" + mKind.substring(0, 1) + "0),max(UNITPRICE),sum(SUBPRICE),max(PS)");
        }
        mBuf.append(" from qitems where FORMNO=? and USER=?");
        if (barStr[8].equalsIgnoreCase("4")) {
            mBuf.append(" group by SOURCENO,GOODSNAME");
        } else {
            mBuf.append(" group by GOODSNO,GOODSNAME");
        }
        mBuf.append(" order by CREATEDATETIME");
        Cursor csi = db.rawQuery(mBuf.toString(), new String[]{String.valueOf(cs.getString(0)), String.valueOf(datas.iFormdate)});
        if (csi.getCount() > 0) {
            // Items start 8 below the block, and each takes two rows of 25. The first row holds
            // code-name; the second holds quantity, unit price, subtotal and PS at x 30, 130, 230
            // and 330.
            this.Loca += 8;
            while (csi.moveToNext()) {
                this.sPrintB.append("AZ,20," + this.Loca + ",1,1,0,0," + csi.getString(0) + "-" + csi.getString(1) + this.sepa);
                this.Loca += 25;
                this.sPrintB.append("AZ,30," + this.Loca + ",1,1,0,0," + csi.getString(2) + "件 X" + this.sepa);
                this.sPrintB.append("AZ,130," + this.Loca + ",1,1,0,0," + csi.getString(3) + this.sepa);

                this.sPrintB.append("AZ,230," + this.Loca + ",1,1,0,0,=" + csi.getString(4) + this.sepa);
                this.sPrintB.append("AZ,330," + this.Loca + ",1,1,0,0," + csi.getString(5) + this.sepa);
                this.Loca += 25;
            }
        }
        csi.close();
    }

    /**
     * A4 variant. Each item is returned as its six values, each followed by ";", and then
     * "SSSS\r\n", e.g. "A;B;3;100;300;C;SSSS\r\n". A form without items returns an empty string.
     */
    private String ListDetailPrintLocalA4(SQLiteDatabase db, RepData datas, Cursor cs) {
        StringBuffer returnStr = new StringBuffer();
        StringBuffer mBuf = new StringBuffer();
        if (barStr[8].equalsIgnoreCase("4")) {
            mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT" + mKind.substring(0, 1) + "0),max(UNITPRICE),sum(SUBPRICE),max(PS)");
        } else {
            mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT" + mKind.substring(0, 1) + "0),max(UNITPRICE),sum(SUBPRICE),max(PS)");
        }
        mBuf.append(" from qitems where FORMNO=? and USER=?");
        if (barStr[8].equalsIgnoreCase("4")) {
            mBuf.append(" group by SOURCENO,GOODSNAME");
        } else {
            mBuf.append(" group by GOODSNO,GOODSNAME");
        }
        mBuf.append(" order by CREATEDATETIME");
        Cursor csi = db.rawQuery(mBuf.toString(), new String[]{String.valueOf(cs.getString(0)), String.valueOf(datas.iFormdate)});
        if (csi.getCount() > 0) {
            while (csi.moveToNext()) {
                for (int jj = 0; jj <= 5; jj++) {
                    returnStr.append(csi.getString(jj) + ";");
                }
                returnStr.append("SSSS\r\n");
            }
        }
        csi.close();
        return returnStr.toString();
    }

    /**
     * Builds the form-list query for the Floor 0 row datas and rewrites mStartDay and mEndDay with
     * dashes in place. Kinds other than 10 select 0 FORMNO, 1 FORMDATE, 2 HANDNO, 3 BSUM, 4 CASH,
     * 5 CARD, 6 TRCASH, 7 ORDCASH, 8 ORDCARD, 9 ASUM, 10 DISMONEY, 11 ATM. ListPrint and the slip
     * Handler index this order.
     */
    private String makeSQLstr(RepData datas) {
        StringBuffer mBuf = new StringBuffer();
        if (nKind != 10) {
            if ((mStartDay != null) && (mStartDay.length() > 0)) {
                mStartDay = mStartDay.replace("/", "-");
            }
            if ((mEndDay != null) && (mEndDay.length() > 0)) {
                mEndDay = mEndDay.replace("/", "-");
            }
            mBuf.append("select FORMNO,FORMDATE,HANDNO,BSUM,CASH,CARD,TRCASH,ORDCASH,ORDCARD,ASUM,DISMONEY,ATM");
            mBuf.append(" from qhead where ");
            mBuf.append("(( (FORMDATE >= '");
            mBuf.append(mStartDay);
            mBuf.append("' and FORMDATE <= '");
            mBuf.append(mEndDay);
            mBuf.append("') and ISCONFIRM='Y' and ISCHECK='N' )");
            mBuf.append(" or (  (FINEDATE<>'' and FINEDATE>='");
            mBuf.append(mStartDay);
            mBuf.append("' and FINEDATE <= '");
            mBuf.append(mEndDay);
            mBuf.append("') and ISCONFIRM='Y' and ISCHECK='N' )");
            if (ORS != 2) {
                mBuf.append(" or (  (ORDDATE<>'' and ORDDATE>='");
                mBuf.append(mStartDay);
                mBuf.append("' and ORDDATE <= '");
                mBuf.append(mEndDay);
                mBuf.append("')  and ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y' ) )))");
            } else {
                mBuf.append(")");
            }
            // Kinds 20/21 and QFactff callers skip the DEPTNO filter; the others also require
            // DEPTNO = mDept.
            if ((nKind == 20) || (nKind == 21) || (mWho.equalsIgnoreCase("QFactff"))) {
                mBuf.append(" and QKIND like '" + mKind.substring(0, 1) + "%'");
            } else {
                mBuf.append(" and DEPTNO='" + mDept + "'  and QKIND like '" + mKind.substring(0, 1) + "%'");
            }
            mBuf.append(" and USER ='" + datas.iFormdate + "'");
            mBuf.append(" order by FORMDATE,FORMNO");
        } else {
            if ((mStartDay != null) && (mStartDay.length() > 0)) {
                mStartDay = mStartDay.replace("/", "-");
            }
            if ((mEndDay != null) && (mEndDay.length() > 0)) {
                mEndDay = mEndDay.replace("/", "-");
            }
            mBuf.append("select FORMNO,FORMDATE,sum(SUBPRICE),sum(UNIT10), count(distinct GOODSNO)");
            mBuf.append(" from qitems where ");
            mBuf.append("( FORMDATE >= '");
            mBuf.append(mStartDay);
            mBuf.append("' and FORMDATE <= '");
            mBuf.append(mEndDay);
            mBuf.append("')");
            mBuf.append(" and ISCONFIRM='Y' ");
            mBuf.append(" and QKIND like '" + mKind.substring(0, 1) + "%'");
            mBuf.append(" and SUPPLY ='" + datas.iFormdate + "'");
            mBuf.append(" group by FORMDATE,FORMNO");
        }
        return mBuf.toString();
    }

    /**
     * Item-query template sent to the slip script as SQLSECOND. It holds the literal text %AFORMNO
     * rather than a form number and is not run locally.
     */
    private String makeSQLstr2() {
        StringBuffer mBuf = new StringBuffer();
        if (barStr[8].equalsIgnoreCase("4")) {
            mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT" + mKind.substring(0, 1) + "0),max(UNITPRICE),sum(SUBPRICE),max(PS)");
        } else {
            mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT" + mKind.substring(0, 1) + "0),max(UNITPRICE),sum(SUBPRICE),max(PS)");
        }
        mBuf.append(" from qitems where FORMNO='%AFORMNO'");
        if (barStr[8].equalsIgnoreCase("4")) {
            mBuf.append(" group by SOURCENO,GOODSNAME");
        } else {
            mBuf.append(" group by GOODSNO,GOODSNAME");
        }
        mBuf.append(" order by CREATEDATETIME");
        return mBuf.toString();
    }

    /**
     * Prints a slip for the Floor 0 row at locations. The remote path writes the header first and
     * lets mHandlerQDR_2P append the forms. The local path prints only when the party has forms in
     * the range, adding item lines when isPrintDetail is 1.
     */
    private void ListPrint() {
        RepData datas = (RepData) this.mAdapter.getItem(this.locations);
        StringBuffer mBuf = new StringBuffer();

        mBuf.append(makeSQLstr(datas));
        StringBuffer mBuf2 = new StringBuffer();

        mBuf2.append(makeSQLstr2());
        if ((Utilis.haveInternet(this))
                && (Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) == 1) && (this.mCloud > 0)) {
            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();

            // The header must already be in sPrintB before the thread starts, because the Handler
            // appends to it when the reply comes back.
            ListPrintTitle(datas);
            bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
            bfstr.append(";");
            bfstrF.append("UID");
            bfstrF.append(";");
            bfstr.append(this.mKind);
            bfstr.append(";");
            bfstrF.append("QKIND");
            bfstrF.append(";");
            bfstr.append(this.USERN);
            bfstr.append(";");
            bfstrF.append("USER");
            bfstrF.append(";");
            bfstr.append(this.mDept);
            bfstr.append(";");
            bfstrF.append("DEPTNO");
            bfstrF.append(";");
            bfstr.append(this.mStartDay);
            bfstr.append(";");
            bfstrF.append("STARTDAY");
            bfstrF.append(";");
            bfstr.append(this.mEndDay);
            bfstr.append(";");
            bfstrF.append("ENDDAY");
            bfstrF.append(";");
            // This request adds SQLSECOND between ENDDAY and SQLADD, giving eight pairs in all.
            bfstr.append(mBuf2);
            bfstr.append(";");
            bfstrF.append("SQLSECOND");
            bfstrF.append(";");
            bfstr.append(mBuf.toString());
            bfstrF.append("SQLADD");

            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");
            this.myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);
            new Thread() {
                public void run() {
                    try {
                        HttpPost httpRequest = new HttpPost(QRep_02.this.uriAPIP);

                        Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + QRep_02.this.uriAPIP);

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        for (int x = 0; x < fields.length; x++) {
                            params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                        }
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        try {
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                            HttpResponse httpResponse = httpClient
                                    .execute(httpRequest);
                            if (httpResponse.getStatusLine()
                                    .getStatusCode() == 200) {
                                String strResult = EntityUtils
                                        .toString(httpResponse.getEntity());
                                QRep_02.this.mHandlerQDR_2P.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            httpClient.getConnectionManager().shutdown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        QRep_02.this.myDialog.dismiss();
                    }
                }
            }.start();
        } else {
            SQLiteDatabase db = Utilis.getDB(this);
            Cursor cs = db.rawQuery(mBuf.toString(), null);
            // With no forms in the range, nothing is printed and the databases are simply closed.
            if (cs.getCount() > 0) {
                ListPrintTitle(datas);
                if (this.nKind != 10) {
                    cs.moveToFirst();
                    for (int ij = 0; ij < cs.getCount(); ij++) {
                        this.Loca += 5;
                        this.sPrintB.append("AZ,10," + this.Loca + ",1,2,0,0,--------------------------------------" + this.sepa);
                        this.Loca += 35;
                        this.sPrintB.append("AZ,20," + this.Loca + ",1,1,0,0,日期:" + cs.getString(1) + this.sepa);
                        this.sPrintB.append("AZ,212," + this.Loca + ",1,1,0,0,單號:" + cs.getString(0) + this.sepa);

                        this.Loca += 25;
                        this.sPrintB.append("AZ,30," + this.Loca + ",1,2,0,0,應收:" + (cs.getInt(9) + cs.getInt(10)) + this.sepa);
                        if (cs.getInt(10) != 0) {
                            this.sPrintB.append("AZ,232," + this.Loca + ",1,2,0,0,數量:" + cs.getInt(2) + "(折)" + cs.getInt(10) + this.sepa);
                        } else {
                            this.sPrintB.append("AZ,232," + this.Loca + ",1,2,0,0,數量:" + cs.getInt(2) + this.sepa);
                        }
                        int addLine = 0;

                        if (cs.getInt(4) + cs.getInt(5) + cs.getInt(7) + cs.getInt(8) != 0) {
                            this.Loca += 50;
                            this.sPrintB.append("AZ,30," + this.Loca + ",1,1,0,0,入金:" + (cs.getInt(4) + cs.getInt(7)) + this.sepa);
                            this.sPrintB.append("AZ,232," + this.Loca + ",1,1,0,0,票刷:" + (cs.getInt(5) + cs.getInt(8)) + this.sepa);
                            addLine = 1;
                        }
                        if ((cs.getInt(6) == 0) && (cs.getInt(11) == 0)) {
                            if (addLine == 0) {
                                this.Loca += 25;
                            }
                        } else if (addLine == 1) {
                            this.Loca += 25;
                            this.sPrintB.append("AZ,30," + this.Loca + ",1,1,0,0,匯款:" + cs.getInt(11) + this.sepa);
                            this.sPrintB.append("AZ,232," + this.Loca + ",1,1,0,0,代運:" + cs.getInt(6) + this.sepa);
                        } else {
                            this.Loca += 50;
                            this.sPrintB.append("AZ,170," + this.Loca + ",1,1,0,0,匯款:" + cs.getInt(11) + this.sepa);
                            this.sPrintB.append("AZ,310," + this.Loca + ",1,1,0,0,代運:" + cs.getInt(6) + this.sepa);
                        }
                        // With item lines, the block moves 22 further down before the items are
                        // appended.
                        if (this.isPrintDetail == 1) {
                            this.Loca += 22;
                            ListDetailPrintLocal(db, mBuf, datas, cs);
                        }
                        if (this.Loca > 2400) {
                            PosUtilis.startPartPrint(this, this.sPrintB, this.Loca);
                            this.sPrintB.delete(0, this.sPrintB.toString().length());
                            this.sPrintB = PosUtilis.getPrintKind(this, 1);
                            this.Loca = 0;
                        }
                        cs.moveToNext();
                    }
                } else {
                    cs.moveToFirst();
                    for (int ij = 0; ij < cs.getCount(); ij++) {
                        this.Loca += 5;
                        this.sPrintB.append("AZ,10," + this.Loca + ",1,2,0,0,--------------------------------------" + this.sepa);
                        this.Loca += 35;
                        this.sPrintB.append("AZ,20," + this.Loca + ",1,1,0,0,日期:" + cs.getString(1) + this.sepa);
                        this.sPrintB.append("AZ,212," + this.Loca + ",1,1,0,0,單號:" + cs.getString(0) + this.sepa);

                        this.Loca += 28;
                        this.sPrintB.append("AZ,30," + this.Loca + ",1,2,0,0,款數:" + cs.getString(4) + this.sepa);
                        this.sPrintB.append("AZ,150," + this.Loca + ",1,2,0,0,件數:" + cs.getString(3) + this.sepa);
                        this.sPrintB.append("AZ,290," + this.Loca + ",1,2,0,0,應付:" + Math.round(cs.getDouble(2)) + this.sepa);
                        // Kind 10 moves 50 down before the item lines, or 22 when no items are
                        // printed.
                        if (this.isPrintDetail == 1) {
                            this.Loca += 50;
                            ListDetailPrintLocal(db, mBuf, datas, cs);
                        } else {
                            this.Loca += 22;
                        }
                        if (this.Loca > 2400) {
                            PosUtilis.startPartPrint(this, this.sPrintB, this.Loca);
                            this.sPrintB.delete(0, this.sPrintB.toString().length());
                            this.sPrintB = PosUtilis.getPrintKind(this, 1);
                            this.Loca = 0;
                        }
                        cs.moveToNext();
                    }
                }
                // Same footer as the remote Handler. It is printed only if the last page split did
                // not leave Loca at 0.
                if (this.Loca > 0) {
                    this.sPrintB.append("AZ,10," + this.Loca + ",1,2,0,0,--------------------------------------" + this.sepa);
                    this.Loca += 40;
                    this.sPrintB.append("AZ,10," + this.Loca + ",1,1,0,0, TEL:" + this.compStr[3] + "/FAX:" + this.compStr[4] + this.sepa);
                    this.Loca += 30;
                    this.sPrintB.append("AZ,10," + this.Loca + ",1,1,0,0, 地址:" + this.compStr[2] + this.sepa);
                    this.Loca += 30;
                    this.sPrintB.append("AZ,10," + this.Loca + ",1,1,0,0, 印製:" + Utilis.getCurrentTime() + this.sepa);
                    this.Loca += 100;
                    this.sPrintB.append("AZ,20," + this.Loca + ",1,2,0,0, 簽收人:____________________" + this.sepa);

                    this.Loca += 65;
                    PosUtilis.startPrint(this, this.sPrintB, this.Loca);
                }
            }
            db.close();
            cs.close();
        }
    }

    /**
     * Sends the forms of the Floor 0 row at locations to MkqrSt for the A4 layout. The remote path
     * posts to uriAPIPA4 with USER set to the row key and ISSOURCENO set to barStr[8], and
     * mHandlerQDR_2PA4 then opens MkqrSt. The local path builds the text itself and opens MkqrSt
     * directly.
     */
    private void ListPrintA4() {
        RepData datas = (RepData) this.mAdapter.getItem(this.locations);
        final StringBuffer mBuff = new StringBuffer();

        mBuff.append(makeSQLstr(datas));
        if ((Utilis.haveInternet(this))
                && (Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) == 1) && (this.mCloud > 0)) {
            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();

            bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
            bfstr.append(";");
            bfstrF.append("UID");
            bfstrF.append(";");
            bfstr.append(this.mKind);
            bfstr.append(";");
            bfstrF.append("QKIND");
            bfstrF.append(";");
            bfstr.append(datas.iFormdate);
            bfstr.append(";");
            bfstrF.append("USER");
            bfstrF.append(";");
            bfstr.append(this.barStr[8]);
            bfstr.append(";");
            bfstrF.append("ISSOURCENO");
            bfstrF.append(";");
            bfstr.append(this.mStartDay);
            bfstr.append(";");
            bfstrF.append("STARTDAY");
            bfstrF.append(";");
            bfstr.append(this.mEndDay);
            bfstr.append(";");
            bfstrF.append("ENDDAY");
            bfstrF.append(";");
            bfstr.append(mBuff.toString());
            bfstrF.append("SQLADD");

            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");
            this.myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);
            new Thread() {
                public void run() {
                    try {
                        HttpPost httpRequest = new HttpPost(QRep_02.this.uriAPIPA4);

                        Log.i("CALL_PHP_2A4", "呼叫執行緒PHP___到此一遊" + QRep_02.this.uriAPIPA4);

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        for (int x = 0; x < fields.length; x++) {
                            params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                        }
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        try {
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                            HttpResponse httpResponse = httpClient
                                    .execute(httpRequest);
                            if (httpResponse.getStatusLine()
                                    .getStatusCode() == 200) {
                                String strResult = EntityUtils
                                        .toString(httpResponse.getEntity());

                                QRep_02.this.mHandlerQDR_2PA4.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            httpClient.getConnectionManager().shutdown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        QRep_02.this.myDialog.dismiss();
                    }
                }
            }.start();
        } else {
            SQLiteDatabase db = Utilis.getDB(this);
            Cursor cs = db.rawQuery(mBuff.toString(), null);

            StringBuffer mBufA4 = new StringBuffer();
            if (cs.getCount() > 0) {
                if (this.nKind != 10) {
                    cs.moveToFirst();
                    for (int ij = 0; ij < cs.getCount(); ij++) {
                        // Each form's 12 columns (5 for kind 10) are written ";"-terminated,
                        // followed by "SSSS\r\n", the optional item block when isPrintDetail is 4,
                        // and ";HHHH\r\n" to close the form.
                        for (int jj = 0; jj <= 11; jj++) {
                            mBufA4.append(cs.getString(jj) + ";");
                        }
                        mBufA4.append("SSSS\r\n");
                        if (isPrintDetail == 4) {
                            mBufA4.append(ListDetailPrintLocalA4(db, datas, cs));
                        }
                        mBufA4.append(";HHHH\r\n");
                        cs.moveToNext();
                    }
                } else {
                    cs.moveToFirst();
                    for (int ij = 0; ij < cs.getCount(); ij++) {
                        for (int jj = 0; jj <= 4; jj++) {
                            mBufA4.append(cs.getString(jj) + ";");
                        }
                        mBufA4.append("SSSS\r\n");
                        if (isPrintDetail == 4) {
                            mBufA4.append(ListDetailPrintLocalA4(db, datas, cs));
                        }
                        mBufA4.append(";HHHH\r\n");
                        cs.moveToNext();
                    }
                }
            }
            // MkqrSt is opened even when the query found no forms, in which case BUFSTR is empty.
            db.close();
            cs.close();
            Intent intent = new Intent();
            intent.putExtra("SERCH", datas.iFormdate);
            intent.putExtra("QKIND", this.mKind);
            intent.putExtra("MODE", this.isPrintDetail);
            intent.putExtra("DEPTNO", this.mDept);
            intent.putExtra("BUFSTR", mBufA4.toString());
            intent.putExtra("BUFTITLE", datas.iGoods + ";" + datas.iImpo + ";" + datas.iName + ";" + datas.iCountry + ";" + datas.iMoney + ";" + datas.iCompany);
            intent.putExtra("STARTDAY", this.mStartDay);
            intent.putExtra("ENDDAY", this.mEndDay);
            intent.setClass(this, MkqrSt.class);

            this.startActivity(intent);
        }
    }

    /**
     * One listener class serves all buttons and dispatches on the clicked view's id.
     */
    class MainClick implements View.OnClickListener {
        MainClick() {
        }

        public void onClick(View v) {
            int id = v.getId();

            Utilis.runVibrate(QRep_02.this);
            switch (id) {
                // Next range. Mode 101 moves one day and 102 moves both ends by seven days. Mode
                // 103 moves the start with Utilis.addMonth(start, 1, true) and recomputes the end
                // from it. Mode 104 leaves the range unchanged. The list is then reloaded.
                case R.id.btn_next_date:
                    switch (mMode) {
                        case 101:
                            QRep_02.this.mStartDay = Utilis.addDate(QRep_02.this.mStartDay, 1);
                            QRep_02.this.mEndDay = QRep_02.this.mStartDay;
                            break;
                        case 102:
                            QRep_02.this.mStartDay = Utilis.addDate(QRep_02.this.mStartDay, 7);
                            QRep_02.this.mEndDay = Utilis.addDate(QRep_02.this.mEndDay, 7);
                            break;
                        case 103:
                            QRep_02.this.mStartDay = Utilis.addMonth(QRep_02.this.mStartDay, 1, true);
                            QRep_02.this.mEndDay = Utilis.addMonth(QRep_02.this.mStartDay, 1);
                            break;
                    }
                    QRep_02.this.setCondition();
                    QRep_02.this.getGroupData(QRep_02.this, QRep_02.this.mStartDay, QRep_02.this.mEndDay, null, null);
                    QRep_02.this.mAdapter.notifyDataSetChanged();
                    break;
                // The previous-range button mirrors the next button with negative steps.
                case R.id.btn_prev_date:
                    switch (mMode) {
                        case 101:
                            QRep_02.this.mStartDay = Utilis.addDate(QRep_02.this.mStartDay, -1);
                            QRep_02.this.mEndDay = QRep_02.this.mStartDay;
                            break;
                        case 102:
                            QRep_02.this.mStartDay = Utilis.addDate(QRep_02.this.mStartDay, -7);
                            QRep_02.this.mEndDay = Utilis.addDate(QRep_02.this.mEndDay, -7);

                            break;
                        case 103:
                            QRep_02.this.mStartDay = Utilis.addMonth(QRep_02.this.mStartDay, -1, true);
                            QRep_02.this.mEndDay = Utilis.addMonth(QRep_02.this.mStartDay, 1);
                            break;
                    }
                    QRep_02.this.setCondition();
                    QRep_02.this.getGroupData(QRep_02.this, QRep_02.this.mStartDay, QRep_02.this.mEndDay, null, null);
                    QRep_02.this.mAdapter.notifyDataSetChanged();
                    break;
                // The mode buttons set mMode and let chkMode compute the range and reload.
                case R.id.btn_btn0:
                    mMode = 101;
                    QRep_02.this.chkMode();
                    break;
                case R.id.btn_btn1:
                    mMode = 102;
                    QRep_02.this.chkMode();
                    break;
                case R.id.btn_btn2:
                    mMode = 103;
                    QRep_02.this.chkMode();
                    break;
                case R.id.btn_btn3:
                    mMode = 104;
                    QRep_02.this.chkMode();
                    break;
                // Prints the overall statement from the Floor 0 rows and totals into a local
                // buffer while reusing the Loca field. Pages split past 2400 as in the other
                // slips.
                case R.id.btn_btn4: {
                    sepa = "\r\n";
                    StringBuffer sPrintB = PosUtilis.getPrintKind(QRep_02.this, 1);
                    Loca = 0;
                    Loca += 2;
                    sPrintB.append("AZ,10," + Loca + ",2,2,0,0," + compStr[0] + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,50," + Loca + ",2,2,0,0," + menu_E[(nKind / 10 - 1)] + "總帳對帳單" + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,30," + Loca + ",1,2,0,0,期間: 自" + mStartDay + "~" + mEndDay + sepa);
                    if (nKind != 10) {
                        Loca += 50;
                        sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總前帳:$" + TR10 + sepa);
                        // The total receivable is TT10 plus TTrcash, with T11 in brackets; for
                        // example, 40000 and 800 give $40800.
                        sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總應收:$" + (TT10 + TTrcash) + "(" + T11 + ")'" + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總入金:$" + TT30 + sepa);
                        sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總票刷:" + TM30 + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總匯款:" + TAtm + sepa);
                        sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總代運:" + TTrcash + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總未收:$" + Profits + sepa);
                    }
                    Loca += 35;
                    sPrintB.append("AZ,10," + Loca + ",1,2,0,0,--------------------------------------" + sepa);

                    SQLiteDatabase db = Utilis.getDB(QRep_02.this);
                    // Walks mAdapter's rows in list order.
                    for (int ij = 0; ij < QRep_02.this.mAdapter.getCount(); ij++) {
                        RepData datas = (RepData) QRep_02.this.mAdapter.getItem(ij);
                        if (QRep_02.this.nKind != 10) {
                            // For kinds other than 10, only rows with iSort above zero are
                            // printed. The party's MOBIL is looked up in qcust with TR equal to
                            // nKind/10 followed by "0", e.g. "30" for kind 31.
                            if (datas.iSort > 0) {
                                Cursor cs = db.rawQuery("select MOBIL from qcust where CUSTNO=? and TR=?", new String[]{String.valueOf(datas.iFormdate), nKind / 10 + "0"});
                                if (cs.getCount() > 0) {
                                    cs.moveToFirst();
                                    Loca += 35;
                                    sPrintB.append("AZ,10," + Loca + ",1,1,0,0,寶號:" + datas.iGoods + "(" + cs.getString(0) + ")" + sepa);
                                } else {
                                    Loca += 35;
                                    sPrintB.append("AZ,10," + Loca + ",1,1,0,0,寶號:" + datas.iGoods + sepa);
                                }
                                cs.close();
                                Loca += 25;
                                sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + datas.iImpo + sepa);
                                sPrintB.append("AZ,232," + Loca + ",1,1,0,0," + datas.iName + sepa);
                                Loca += 25;
                                sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + datas.iCountry + sepa);
                                Loca += 25;
                                sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + datas.iMoney + sepa);
                                sPrintB.append("AZ,290," + Loca + ",1,1,0,0," + datas.iCompany + sepa);
                            }
                        } else {
                            // Kind 10 prints every row, looking MOBIL up in qfact instead.
                            Cursor cs = db.rawQuery("select MOBIL from qfact where FACTNO=? and TR=?", new String[]{String.valueOf(datas.iFormdate), nKind / 10 + "0"});
                            if (cs.getCount() > 0) {
                                cs.moveToFirst();
                                Loca += 35;
                                sPrintB.append("AZ,10," + Loca + ",1,1,0,0,廠商:" + datas.iGoods + "(" + cs.getString(0) + ")" + sepa);
                            } else {
                                Loca += 35;
                                sPrintB.append("AZ,10," + Loca + ",1,1,0,0,廠商:" + datas.iGoods + sepa);
                            }
                            cs.close();
                            Loca += 25;
                            sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + datas.iImpo + sepa);
                            sPrintB.append("AZ,232," + Loca + ",1,1,0,0," + datas.iMoney + sepa);
                            Loca += 25;
                            sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + datas.iCountry + sepa);
                            sPrintB.append("AZ,150," + Loca + ",1,1,0,0," + datas.iName + sepa);
                            sPrintB.append("AZ,290," + Loca + ",1,1,0,0," + datas.iCompany + sepa);
                        }
                        // Page split as in ListPrint: the local buffer is replaced by a fresh one
                        // and Loca restarts at 0.
                        if (Loca > 2400) {
                            PosUtilis.startPartPrint(QRep_02.this, sPrintB, Loca);
                            sPrintB.delete(0, sPrintB.toString().length());
                            sPrintB = PosUtilis.getPrintKind(QRep_02.this, 1);
                            Loca = 0;
                        }
                    }
                    db.close();
                    // Closing rule, then the control note, the print time and the final print.
                    Loca += 25;
                    sPrintB.append("AZ,10," + Loca + ",1,2,0,0,--------------------------------------" + sepa);

                    if (sPrintB.toString().length() > 0) {
                        Loca += 65;
                        sPrintB.append("AZ,30," + Loca + ",1,1,0,0,[管制單]:這是一份內部結算明細清冊，" + sepa);
                        Loca += 30;
                        sPrintB.append("AZ,10," + Loca + ",1,1,0,0,並由相關人員檢視後,進行催帳事宜。" + sepa);
                        Loca += 30;
                        sPrintB.append("AZ,10," + Loca + ",1,1,0,0,印製:" + Utilis.getCurrentTime() + sepa);
                        PosUtilis.startPrint(QRep_02.this, sPrintB, Loca);
                    }
                    break;
                }
                // Exit steps back one level. At Floor 0 it finishes with RESULT_CANCELED, a null
                // REP_02USER and mode 100. At Floor 1 it restores the summary layout and totals
                // without reloading. At Floor 2 it shows list_item1 again.
                case R.id.btn_exit:
                    if (Floor == 0) {
                        Intent intentS = new Intent();
                        USERN = null;
                        intentS.putExtra("REP_02USER", USERN);
                        intentS.putExtra("REP_02MODE", 100);
                        QRep_02.this.mStartDay = Utilis.getCurrentDate();
                        // before this hour of the day, the previous day is still the current business day
                        int mDefaultCtime = 5, Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10));
                        // Ttime is the integer from characters 8-9 of DateUtil.getSystemTime(). A
                        // value of 3 moves the start back one day, while 6 keeps the current date;
                        // the end day then follows the start.
                        if (Ttime <= mDefaultCtime) {
                            QRep_02.this.mStartDay = Utilis.addDate(QRep_02.this.mStartDay, -1);
                        }
                        QRep_02.this.mEndDay = QRep_02.this.mStartDay;
                        intentS.putExtra("REP_02SDAY", QRep_02.this.mStartDay);
                        intentS.putExtra("REP_02EDAY", QRep_02.this.mEndDay);

                        setResult(RESULT_CANCELED, intentS);
                        QRep_02.this.finish();
                    } else if (Floor == 1) {
                        Floor = 0;
                        ((Button) QRep_02.this.findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) QRep_02.this.findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_t10t)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_m10)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_r10t)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_t30t)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_m30)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_r30t)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_tott)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_tot)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_mtot)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_rp0t)).setVisibility(View.VISIBLE);
                        ((TextView) QRep_02.this.findViewById(R.id.text_rp0)).setVisibility(View.VISIBLE);
                        ((ListView) QRep_02.this.findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
                        ((ListView) QRep_02.this.findViewById(R.id.list_item1)).setVisibility(View.GONE);
                        QRep_02.this.mTextDuration.setText(" " + QRep_02.this.mStartDay + "~" + QRep_02.this.mEndDay);
                        // showTitleA puts the totals back into the summary fields that the Floor 1
                        // view had overwritten with the party's texts.
                        QRep_02.this.showTitleA();
                    } else if (Floor == 2) {
                        ((ListView) QRep_02.this.findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
                        ((ListView) QRep_02.this.findViewById(R.id.list_item2)).setVisibility(View.GONE);
                        // The items in mAdapter2 stay in memory, and mAdapter1 still holds the
                        // forms shown again.
                        QRep_02.this.Floor = 1;
                    }
                    break;
            }
        }
    }

    /**
     * Display row shared by the three levels, with field meanings that shift by level. At Floor 0,
     * iFormdate holds the party key and iSort 1 marks printable rows. At Floor 1, iName holds
     * FORMNO and iGoods holds FORMDATE. At Floor 2, iPic holds the PIC value.
     */
    public class RepData {
        public String iFormdate;
        public String iGoods;
        public String iCountry;
        public String iPic;
        public String iNumber;
        public String iImpo;
        public String iName;
        public String iMoney;
        public String iCompany;
        public int iSort;
        public String iUnit2;
    }

    /**
     * Adapter over a LinkedList of RepData. The screen fills mList directly and then calls
     * notifyDataSetChanged. LinkedList.get walks the list, so each position lookup costs more as
     * the list grows.
     */
    private class ReportAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public LinkedList<QRep_02.RepData> mList = new LinkedList<QRep_02.RepData>();

        public ReportAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public QRep_02.RepData getData(int Position) {
            return this.mList.get(Position);
        }

        public int getCount() {
            return this.mList.size();
        }

        public Object getItem(int position) {
            return this.mList.get(position);
        }

        /**
         * Item ids are not used, so every row reports 0.
         */
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Recycles rows through a ViewHolder kept in the view tag. Floor is tested before iPic, so
         * iPic, which Floor 0 and Floor 1 rows never set, is not read outside level 2.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            QRep_02.ReportAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.list_posh, null);
                holder = new QRep_02.ReportAdapter.ViewHolder();
                holder.imageItem = ((ImageView) convertView.findViewById(R.id.img_ppic));
                holder.textGoodsNo = ((TextView) convertView.findViewById(R.id.text_pgoodsno));
                holder.textImpo = ((TextView) convertView.findViewById(R.id.text_pimpo));
                holder.textName = ((TextView) convertView.findViewById(R.id.text_pname));
                holder.textMoney = ((TextView) convertView.findViewById(R.id.text_pmoney));
                holder.textNumber = ((TextView) convertView.findViewById(R.id.text_pnumber));
                holder.textCountry = ((TextView) convertView.findViewById(R.id.text_pcountry));
                holder.textCompany = ((TextView) convertView.findViewById(R.id.text_pcompany));
                convertView.setTag(holder);
            } else {
                holder = (QRep_02.ReportAdapter.ViewHolder) convertView.getTag();
            }
            new DecimalFormat("0.00");
            QRep_02.RepData data = this.mList.get(position);

            if ((QRep_02.this.Floor == 2) && (data.iPic.length() > 0)) {
                holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.iPic, 80, 80));
            }
            holder.textGoodsNo.setText(data.iGoods);
            holder.textName.setText(data.iName);
            holder.textCountry.setText(data.iCountry);
            holder.textCompany.setText(data.iCompany);
            holder.textMoney.setText(data.iMoney);
            holder.textNumber.setText(data.iNumber);
            holder.textImpo.setText(data.iImpo);
            return convertView;
        }

        private class ViewHolder {
            ImageView imageItem;
            TextView textCompany;
            TextView textCountry;
            TextView textGoodsNo;
            TextView textImpo;
            TextView textMoney;
            TextView textName;
            TextView textNumber;

            private ViewHolder() {
            }
        }
    }
}
