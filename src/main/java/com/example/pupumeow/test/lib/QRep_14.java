/*
 * Shows a drill-down sales performance report with three levels: totals per employee over a date
 * range, then one employee's rows by day or by customer, then the forms for one day. Every level
 * reads either the local SQLite tables (qitems, qhead, qcust) or, when the device is online and
 * the import settings enable it, a remote PHP endpoint called with a form POST on a background
 * thread whose reply is parsed by one of four Handlers on the main thread. Three ListViews with
 * their own ReportAdapter hold the levels, and the shared field Floor records which one is showing
 * so the exit button can step back one level at a time. The shared SQLADD filter, changed from the
 * options menu, restricts every query. Print actions build a command text for a label printer,
 * write it to a file under myImportPath and send it as Big5 bytes over a socket to the host and
 * port read from the BAR_IP settings.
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
import android.util.Log;
import android.view.KeyEvent;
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
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Activity holding all report state in fields. Callbacks, background threads and handlers share
 * these fields, so a field changed in one path (dates, SQLADD, selected positions) affects every
 * later query.
 */
public class QRep_14 extends Activity {
    
	/**
	 * TR10 is a running report total that getGroupData resets and then adds to, and showTitleA
	 * displays. R10 holds one row's value while mHandlerQDR_30 parses a reply.
	 */
	int R10,TR10;
	String USER;
	private String batch;
	
    /**
     * Consecutive item ids from Menu.FIRST. onCreateOptionsMenu adds one item per id, and
     * onOptionsItemSelected maps each id to a different SQLADD filter.
     */
    private static final int MENU_MAIN = Menu.FIRST;
    private static final int MENU_DETAIL = Menu.FIRST + 1;
    private static final int MENU_S1S2 = Menu.FIRST + 2;
    private static final int MENU_S1 = Menu.FIRST + 3;
    private static final int MENU_S2 = Menu.FIRST + 4;
    /**
     * The what value posted by every download thread. Each handler ignores any message whose what
     * differs.
     */
    protected static final int REFRESH_DATA = 0x00000001;
    /**
     * mAdapter feeds list_item (level 0, per employee), mAdapter1 feeds list_item1 (level 1) and
     * mAdapter2 feeds list_item2 (level 2).
     */
    ReportAdapter mAdapter = null;
    ReportAdapter mAdapter1 = null;
    ReportAdapter mAdapter2 = null;
    TextView mTextDuration = null;
    /**
     * Range mode used by chkMode and the prev/next buttons: 102 is a week, 103 a month, 104 a
     * range picked in a dialog. onCreate overwrites it from the intent.
     */
    int mMode = 103;

    private final int RESULT_GALLERY = 6666;
    int mGroupMode = GroupMode.TOP1;
    /**
     * This field initializer runs when the activity object is constructed, before onCreate. Print
     * routines write their command file into this directory.
     */
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + Utilis.getIni(this, "SYS", "YEAR", 7);
    
    /**
     * Plain int constants. mGroupMode starts at TOP1.
     */
    interface GroupMode{
    	int TOP1 = 1;
    	int TOP2 = 2;
    	int TOP3 = 3;
    	int TOP4 = 4;
    }
    
    /**
     * Range bounds as slash-separated year/month/day strings. Query code swaps the slashes for
     * dashes before comparing them with stored dates.
     */
    String mEndDay = null;
    String mStartDay = null;

	/**
	 * When this setting equals 1, showTitleA and mHandlerQDR_30 hide the difference figure built
	 * from TT10-TM10 or T10-M10.
	 */
	private int PSWD=Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));

	/**
	 * Set to 1 in onCreate when DEPT field 1 differs from DEPT field 6. That switches nKind from
	 * 30 to 31.
	 */
	int nPart=0;
	/**
	 * Row positions last tapped in list_item1 (locations) and list_item (locationa). Dialog
	 * callbacks and mHandlerQDR_3A4 read them later, after the tap has finished.
	 */
	int locations=0,locationa=0;
	
	// QKIND filter appended to every report query
	String SQLADD="(QKIND ='30' OR QKIND ='31')";

	/**
	 * Shown just before each download thread starts. The thread's outer finally dismisses it
	 * whether or not the request succeeded.
	 */
	public ProgressDialog myDialog=null;
	/**
	 * Assigned inside each download thread just before the request is built.
	 */
	String uriAPI=null;

	/**
	 * Indexed as nKind/10-1. nKind is 30 or 31, and integer division gives 3 for both, so index 2
	 * is always chosen.
	 */
	String[] menu_E = new String[]{"廠商","出貨","業務","員購"};
	/**
	 * Entries of the level 0 row dialog. The chosen index arrives as choice; the last entry (back)
	 * has no case and falls into default.
	 */
	String[] menu_S = new String[]{"達成業績日報表","列印達成業績日報表","達成業績客戶表","列印達成業績客戶表","返回"};
	String[] menu_A = new String[]{"薪資月報表","列印薪資月報表","薪資客戶表","列印薪資客戶表","返回"};
	/**
	 * Entries of the level 1 row dialog. Only choice 0 triggers work.
	 */
	String[] menu_B = new String[]{"交易明細","返回"};

	String mKind=null;
	/**
	 * 30 or 31, set in onCreate. It is passed to DBCloud.aa0_aa1_auto_HI, sent as the QKIND
	 * parameter in the customer-print request, and used to index menu_E.
	 */
	int nKind=0;
	/**
	 * Comma-separated company settings split into parts. Every print header uses element 0.
	 */
	String[] compStr;
	String btns=null;
	/**
	 * A value above zero, together with IMPORT field 3 equal to 1 and a live connection, sends
	 * queries to the remote endpoint instead of the local database.
	 */
	int mCloud=Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 4));
	/**
	 * When this equals 2, the level 2 day query leaves out the clause that also matches
	 * unconfirmed checked orders by ORDDATE.
	 */
	int ORS=Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 6));
	/**
	 * Report totals. getGroupData zeroes them, then either its local loop or mHandlerQDR_30 adds
	 * one employee at a time. showTitleA shows them and the summary print in MainClick reads them.
	 */
	int TT10=0,TM10=0,TT30=0,TM30=0,TS30=0,StkT=0,StkM=0;
	int T10=0,M10=0,T30=0,M30=0,S30=0,Profit=0,Profits=0;
	/**
	 * Start and end of the custom range as picked in makeDateDialog. Months are kept 1-based here.
	 */
	private int mYear1 = 0, mYear2 = 0;
	private int mMonth1 = 0, mMonth2 = 0;
	private int mDay1 = 0, mDay2 = 0;
	DatePicker dp1,dp2;
	
	ListView mListView=null;
	ListView mListView1=null;
	ListView mListView2=null;

	/**
	 * Current drill level: 0 employee list, 1 one employee's rows, 2 one day's forms. The exit
	 * button and the options menu both branch on it.
	 */
	int Floor=0;
	/**
	 * Any result for request code 1001 other than RESULT_OK closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1001){
			if(resultCode!=RESULT_OK) {
				finish();
			}
		}
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrep01);
        mTextDuration = (TextView) findViewById(R.id.text_duration);
        // Both bounds start at today until chkMode replaces them for the chosen mode.
        mStartDay = DateUtil.getCurrentDate();
		mEndDay = mStartDay;
		// With no search_mode extra the mode defaults to 104, so chkMode opens the date range
		// dialog right away.
		mMode = getIntent().getIntExtra("search_mode", 104);
		// Case-insensitive compare of two DEPT settings. A mismatch selects kind 31; a match keeps
		// the wider kind 30.
		if(!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase
				(Utilis.getIni(this, "SYS", "DEPT", 6))) {
			nPart=1;
		}
		if(nPart==1){
			mKind="31";
			nKind=31;
		}else{
			mKind="3%";
			nKind=30;
		}
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((LinearLayout) findViewById(R.id.layout_bottom)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_tops)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn4)).setText("輸出");
		((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());
		((TextView) findViewById(R.id.text_r10t)).setText("業績:");
		((TextView) findViewById(R.id.text_tott)).setText("達成業績:");
		((TextView) findViewById(R.id.text_rp0t)).setText("非業績:");
		((TextView) findViewById(R.id.text_t10t)).setText("應收:");
		((TextView) findViewById(R.id.text_t30t)).setText("件數:");
		((TextView) findViewById(R.id.text_r30t)).setText("業績獎金:");

		mListView=((ListView) findViewById(R.id.list_item));
		mListView1=((ListView) findViewById(R.id.list_item1));
		mListView2=((ListView) findViewById(R.id.list_item2));
		
		mAdapter = new ReportAdapter(this);
		mAdapter1 = new ReportAdapter(this);
		mAdapter2 = new ReportAdapter(this);
		
		mListView.setAdapter(mAdapter);
		mListView1.setAdapter(mAdapter1);
		mListView2.setAdapter(mAdapter2);
		
		// COMPANY field 9 is split on commas, and compStr[0] becomes the first line of every
		// printed label.
		btns=Utilis.getIni(this, "USER", "COMPANY", 9);
		compStr=btns.split(",");
		chkMode();
		
		// Tapping an employee row opens a menu that lists it by day, prints it by day, lists it by
		// customer or prints it by customer.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long ids) {
				// The position is saved in a field because the dialog callback, and for the remote
				// customer print the handler, run after this method returns.
				locationa=position;
				Utilis.runVibrate(QRep_14.this);
				DialogUtilis.showDialog(QRep_14.this, "請選擇以下功能",
						-1, menu_S, new IDialog() {
							@Override
							public void onDialogFinish(int choice, String item) {
								switch (choice){
									case 0:
										// Level 1 is emptied before refilling. On the remote path
										// the list stays empty until mHandlerQDR_31 adds rows, and
										// it stays empty if the request fails.
										if(mAdapter1.mList!=null){
											mAdapter1.mList.clear();
										}
										if(mAdapter.getCount()>0) {
											// datas.iFormdate holds the employee id, as
											// getGroupData stores it there for each level 0 row.
											RepData datas = (RepData) mAdapter.getItem(locationa);
											String Bg="";
											String En="";
											// iCompany was built as the commission prefix plus the
											// percentage, so removing the prefix leaves the
											// number; a row showing the prefix and 5 gives pcnts
											// 5.
											int pcnts=Utilis.toInt(datas.iCompany.replace("抽成%: ",""));
											// Stored dates use dashes, so both bounds are
											// converted before going into SQL or the POST fields.
											// A null or empty bound stays as an empty string.
											if(mStartDay != null && mStartDay.length() > 0){
												Bg = mStartDay.replace("/","-");;
											}
											if(mEndDay != null && mEndDay.length() > 0){
												En = mEndDay.replace("/","-");;
											}
											///// WEB-SQL
											if(Utilis.haveInternet(QRep_14.this)){
												if (Utilis.toInt(Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 3)) == 1 && mCloud>0) {
													// Values and parameter names go into two parallel
													// strings joined by ";" and are then split, so
													// fields[x] pairs with fieldFs[x]. SQLADD comes last
													// without a trailing separator, giving six entries
													// in each array. A value containing ";" would split
													// into extra entries and shift the pairing.
													StringBuffer bfstr = new StringBuffer();
													StringBuffer bfstrF = new StringBuffer();
													bfstr.append(Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2));
													bfstr.append(";");
													bfstrF.append("UID");
													bfstrF.append(";");
													bfstr.append(Bg);
													bfstr.append(";");
													bfstrF.append("BGDAY");
													bfstrF.append(";");
													bfstr.append(En);
													bfstr.append(";");
													bfstrF.append("ENDAY");
													bfstrF.append(";");
													bfstr.append(datas.iFormdate);
													bfstr.append(";");
													bfstrF.append("EMPID");
													bfstrF.append(";");
													bfstr.append(Utilis.getIni(QRep_14.this, "SYS", "DEPT", 6));
													bfstr.append(";");
													bfstrF.append("DEPTAA");
													bfstrF.append(";");
													bfstr.append(SQLADD);
													bfstrF.append("SQLADD");
													final String[] fields = bfstr.toString().split(";");
													final String[] fieldFs = bfstrF.toString().split(";");
													myDialog = ProgressDialog.show(QRep_14.this,"資料處理中.....", "請稍候.............", true);
													/// 從雲端下載 資料
													new Thread() {
														public void run() {
															try{
																uriAPI = "http://"+ Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 1)
																		+ File.separator+ Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2) + File.separator
																		+"qdeptrep_31.php";
																HttpPost httpRequest =new HttpPost(uriAPI);
																Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
																List <NameValuePair> params=new ArrayList<NameValuePair>();
																// Each name/value pair becomes one url-encoded form
																// field of the POST body.
																for(int x=0;x<fields.length;x++){
																	params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
																}
																DefaultHttpClient httpClient = new DefaultHttpClient();
																try{
																	httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
																	HttpResponse httpResponse=httpClient.execute(httpRequest);
																	// Only an HTTP 200 reply is forwarded. Any other
																	// status or an exception posts nothing, so the
																	// screen keeps its current level.
																	if(httpResponse.getStatusLine().getStatusCode()==200){
																		String strResult= EntityUtils.toString(httpResponse.getEntity());
																		mHandlerQDR_31.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
																	}
																} catch (Exception e){
																	e.printStackTrace();
																} finally {
																	// Releases the client's connections whether the
																	// request succeeded or threw.
																	httpClient.getConnectionManager().shutdown();
																}
															}catch(Exception e){
																e.printStackTrace();
															}finally{
																myDialog.dismiss();
															}
														}
													}.start();
												}else{
													SQLiteDatabase db = Utilis.getDB(QRep_14.this);
													StringBuffer mBuf =new StringBuffer();
													// Local path: one row per day for this employee
													// within the range, from makeSQLforPrinter.
													mBuf.append(makeSQLforPrinter(Bg,En,datas.iFormdate));
													Cursor cs= db.rawQuery(mBuf.toString(), null);
													Toast.makeText(QRep_14.this, "Found__"+cs.getCount(), Toast.LENGTH_LONG).show();
													if(cs.getCount()>0){
														while(cs.moveToNext()){
															RepData data=new RepData();
															// Column order follows makeSQLforPrinter: 0
															// FORMDATE, 1 EMPID, 2 sum of UNIT30, 3 sum of
															// SUBPRICE, 5 sum of SUBPRICE minus UNIT30*P2.
															data.iGoods=cs.getString(1);
															data.iName=cs.getString(0);
															data.iCountry=cs.getString(2);
															data.iImpo="應收金額:"+cs.getString(3);
															data.iCompany="達成業績:"+cs.getString(5);
															// Bonus uses integer math: column 5 of 1234 with
															// pcnts 5 gives 6170/100, which truncates to 61.
															data.iMoney="業績獎金:"+(cs.getInt(5)*pcnts/100);
															mAdapter1.mList.add(data);
														}
														// Switch to level 1 only when rows were found. With
														// no rows the user stays on level 0 and only the
														// count toast appears.
														Floor=1;
														((Button) findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
														((Button) findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
														((Button) findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
														((Button) findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
														((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
														((Button) findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
														((ListView) findViewById(R.id.list_item)).setVisibility(View.GONE);
														((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
														mAdapter1.notifyDataSetChanged();

														// Header shows the employee id followed by the
														// range.
														mTextDuration.setText(datas.iFormdate+"/ "+mStartDay+"~"+mEndDay);
													}
													// The cursor and database are closed on every local
													// path, including when no rows matched.
													cs.close();
													db.close();
												}
											}else{
												SQLiteDatabase db = Utilis.getDB(QRep_14.this);
												StringBuffer mBuf =new StringBuffer();
												mBuf.append(makeSQLforPrinter(Bg,En,datas.iFormdate));
												Cursor cs= db.rawQuery(mBuf.toString(), null);
												Toast.makeText(QRep_14.this, "Found__"+cs.getCount(), Toast.LENGTH_LONG).show();
												if(cs.getCount()>0){
													while(cs.moveToNext()){
														RepData data=new RepData();
														data.iGoods=cs.getString(1);
														data.iName=cs.getString(0);
														data.iCountry=cs.getString(2);
														data.iImpo="應收金額:"+cs.getString(3);
														data.iCompany="達成業績:"+cs.getString(5);
														data.iMoney="業績獎金:"+(cs.getInt(5)*pcnts/100);
														mAdapter1.mList.add(data);
													}
													Floor=1;
													((Button) findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
													((Button) findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
													((Button) findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
													((Button) findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
													((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
													((Button) findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
													((ListView) findViewById(R.id.list_item)).setVisibility(View.GONE);
													((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
													mAdapter1.notifyDataSetChanged();

													mTextDuration.setText(datas.iFormdate+"/ "+mStartDay+"~"+mEndDay);
												}
												cs.close();
												db.close();
											}
										}
										break;
									// Prints one employee's daily rows without showing them. The
									// level 0 row's own summary lines come first, then two lines
									// per day.
									case 1: {
										///// 列印報表
										RepData datas=(RepData) mAdapter.getItem(locationa);
										String Bg="";
										String En="";
										int pcnts=Utilis.toInt(datas.iCompany.replace("抽成%: ",""));
										if(mStartDay != null && mStartDay.length() > 0){
											Bg = mStartDay.replace("/","-");;
										}
										if(mEndDay != null && mEndDay.length() > 0){
											En = mEndDay.replace("/","-");;
										}
										StringBuffer mBuf =new StringBuffer();
										mBuf.append(makeSQLforPrinter(Bg,En,datas.iFormdate));
										SQLiteDatabase db = Utilis.getDB(QRep_14.this);
										StringBuffer sPrintB=new StringBuffer();
										int Loca=0;
										Cursor cs= db.rawQuery(mBuf.toString(), null);
										String sepa="\r\n";
										// The ^Q header holds four placeholder characters at
										// string indices 2 to 5, which the replace call below
										// overwrites once the final Loca is known.
										sPrintB.append("^QXXXX,0,0"+sepa);
										sPrintB.append("^W56"+sepa+"^H6"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa+"^C1"+sepa);
										sPrintB.append("^R0"+sepa+"~Q+0"+sepa+"^O0"+sepa+"^D0"+sepa+"^E11"+sepa+"~R20"+sepa);
										sPrintB.append("^L"+sepa+"Dy2-me-dd"+sepa+"Th:m:s"+sepa);
										// Loca only grows as lines are appended. Each append uses
										// its current value, and the final value decides the
										// header length field.
										Loca+=2;
										sPrintB.append("AZ,30,"+Loca+",2,2,0,0,"+compStr[0]+sepa); 
										Loca+=50;
										// Index 2 of menu_E, since nKind/10-1 is 2 for both kinds.
										sPrintB.append("AZ,40,"+Loca+",2,2,0,0,<<"+menu_E[(nKind/10-1)]+"月報表>>"+sepa); 
										Loca+=50;
										sPrintB.append("AZ,30,"+Loca+",1,2,0,0,期間: "+Bg+" ~ "+En+sepa); 
										Loca+=50;
										sPrintB.append("AZ,30,"+Loca+",1,2,0,0,業務: "+datas.iGoods+sepa); 
										Loca+=35;
										sPrintB.append("AZ,10,"+Loca+",1,2,0,0,======================================"+sepa); 
										
										Loca+=50;
										sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+datas.iImpo+sepa); 
										sPrintB.append("AZ,232,"+Loca+",1,2,0,0,"+datas.iMoney+sepa); 
										Loca+=50;
										sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+datas.iCountry+sepa); 
										sPrintB.append("AZ,232,"+Loca+",1,2,0,0,"+datas.iCompany+sepa); 
										if(cs.getCount()>0){
											cs.moveToFirst();
											// Moves the cursor manually: moveToFirst before the
											// loop, then one moveToNext per pass, so each pass
											// reads one day.
											for(int ij=0;ij<cs.getCount();ij++){
												Loca+=30;
												sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa); 
												Loca+=35;
												sPrintB.append("AZ,20,"+Loca+",1,1,0,0,日期:"+cs.getString(0)+sepa); 
												sPrintB.append("AZ,212,"+Loca+",1,1,0,0,應收業績:"+cs.getString(3)+sepa);
												Loca+=35;
												sPrintB.append("AZ,30,"+Loca+",1,2,0,0,達成業績:"+cs.getString(5)+sepa);
												// Same truncating bonus formula as the on-screen
												// list, so printed and displayed bonuses agree.
												sPrintB.append("AZ,232,"+Loca+",1,2,0,0,業績獎金:"+(cs.getInt(5)*pcnts/100)+sepa);
												cs.moveToNext();
											}
										}
										db.close();
										cs.close();
										Loca+=35;
										sPrintB.append("AZ,10,"+Loca+",1,2,0,0,======================================"+sepa); 
										
										// label length replaces the XXXX placeholder of the ^Q header
										String lenS= "0000"+(int)((Loca+100)/7.32);
										// Worked example with three days: Loca reaches 287 after
										// the summary, each day adds 100 to give 587, and the
										// footer adds 35 to give 622. (622+100)/7.32 truncates to
										// 98, "000098" keeps "0098", and the header becomes
										// ^Q0098,0,0.
										sPrintB.replace(2, 6, lenS.substring(lenS.length()-4, lenS.length()));
										
										sPrintB.append("E"+sepa);
										String sendS=sPrintB.toString();
											// Every print routine in this class deletes and
											// rewrites the same file, so the file always holds
											// only the latest print job.
											String batchFile = myImportPath + File.separator + "cwbuyer_barprint.txt";
										File myFile = new File(batchFile);
										if (myFile.exists()) {
											myFile.delete();
										}
										try {
											BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
											if (sPrintB.toString() != null && sPrintB.toString().length() > 0) {
												bw.write(sPrintB.toString());
											}
											bw.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										
										// Printer host from BAR_IP field 4 and port from field 5.
										// toInt turns the stored text into the port number.
										String address = Utilis.getIni(QRep_14.this, "SYS", "BAR_IP", 4);
										int port = Utilis.toInt(Utilis.getIni(QRep_14.this, "SYS", "BAR_IP", 5));
										
										Socket socket = new Socket();
										try {
											
											// 2000 is passed as the timeout argument of
											// Utilis.connect.
											Utilis.connect(socket, address, port, 2000);
											DataOutputStream out = new DataOutputStream(socket.getOutputStream());
											// Encodes the text as UTF-8, decodes those bytes with
											// the platform default charset (UTF-8 on Android), and
											// re-encodes the result as Big5. The printer therefore
											// receives the Big5 form of the text.
											byte[] data= new String(sendS.getBytes("UTF8")).getBytes("BIG5");
		                                    Utilis.write(out, data);
											// Closing here and again in finally is harmless,
											// because closing an already closed Socket has no
											// effect.
											socket.close();
											Toast.makeText(QRep_14.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();							 
											
										} catch (UnknownHostException e1) {
											Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
										} catch (SocketException e1) {
											Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
										} catch (IOException e1) {
											Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
										} finally {
											try {
												socket.close();
											} catch (IOException e2) {
											}
										}
										break;
									}
									// Same three-way flow as the day list, but rows are grouped
									// per customer. The remote branch does not use mBuf and posts
									// to the same endpoint and handler as the day list.
									case 2://達成明細業績客戶表
										if(mAdapter1.mList!=null){
											mAdapter1.mList.clear();
										}
										if(mAdapter.getCount()>0) {
											RepData datas = (RepData) mAdapter.getItem(locationa);
											String Bg="";
											String En="";
											int pcnts=Utilis.toInt(datas.iCompany.replace("抽成%: ",""));
											StringBuffer mBuf =new StringBuffer();
											if(mStartDay != null && mStartDay.length() > 0){
												Bg = mStartDay.replace("/","-");;
											}
											if(mEndDay != null && mEndDay.length() > 0){
												En = mEndDay.replace("/","-");;
											}
											// Per-customer query for this employee: USER and
											// USERNAME in columns 0 and 1, followed by the same
											// sums as the day query.
											mBuf.append(makeSQLforPrinterUser(Bg,En,datas.iFormdate));
											///// WEB-SQL
											if(Utilis.haveInternet(QRep_14.this)){
												if (Utilis.toInt(Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 3)) == 1 && mCloud>0) {
													StringBuffer bfstr = new StringBuffer();
													StringBuffer bfstrF = new StringBuffer();
													bfstr.append(Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2));
													bfstr.append(";");
													bfstrF.append("UID");
													bfstrF.append(";");
													bfstr.append(Bg);
													bfstr.append(";");
													bfstrF.append("BGDAY");
													bfstrF.append(";");
													bfstr.append(En);
													bfstr.append(";");
													bfstrF.append("ENDAY");
													bfstrF.append(";");
													bfstr.append(datas.iFormdate);
													bfstr.append(";");
													bfstrF.append("EMPID");
													bfstrF.append(";");
													bfstr.append(Utilis.getIni(QRep_14.this, "SYS", "DEPT", 6));
													bfstr.append(";");
													bfstrF.append("DEPTAA");
													bfstrF.append(";");
													bfstr.append(SQLADD);
													bfstrF.append("SQLADD");
													final String[] fields = bfstr.toString().split(";");
													final String[] fieldFs = bfstrF.toString().split(";");
													myDialog = ProgressDialog.show(QRep_14.this,"資料處理中.....", "請稍候.............", true);
													/// 從雲端下載 資料
													new Thread() {
														public void run() {
															try{
																uriAPI = "http://"+ Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 1)
																		+ File.separator+ Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2) + File.separator
																		+"qdeptrep_31.php";
																HttpPost httpRequest =new HttpPost(uriAPI);
																Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
																List <NameValuePair> params=new ArrayList<NameValuePair>();
																for(int x=0;x<fields.length;x++){
																	params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
																}
																DefaultHttpClient httpClient = new DefaultHttpClient();
																try{
																	httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
																	HttpResponse httpResponse=httpClient.execute(httpRequest);
																	if(httpResponse.getStatusLine().getStatusCode()==200){
																		String strResult= EntityUtils.toString(httpResponse.getEntity());
																		mHandlerQDR_31.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
																	}
																} catch (Exception e){
																	e.printStackTrace();
																} finally {
																	httpClient.getConnectionManager().shutdown();
																}
															}catch(Exception e){
																e.printStackTrace();
															}finally{
																myDialog.dismiss();
															}
														}
													}.start();
												}else{
													SQLiteDatabase db = Utilis.getDB(QRep_14.this);

													Cursor cs = db.rawQuery(mBuf.toString(), null);
													Toast.makeText(QRep_14.this, "Found__" + cs.getCount(), Toast.LENGTH_LONG).show();
													if (cs.getCount() > 0) {
														while (cs.moveToNext()) {
															RepData data = new RepData();
															data.iGoods = cs.getString(1);
															data.iName = cs.getString(0);
															// Column 2 is the summed UNIT30 count for this
															// customer, shown with a count label.
															data.iCountry = "件數:" + cs.getString(2);
															data.iImpo = "應收金額:" + cs.getString(3);
															data.iCompany = "達成業績:" + cs.getString(5);
															data.iMoney = "業績獎金:" + (cs.getInt(5) * pcnts / 100);
															mAdapter1.mList.add(data);
														}
														Floor = 1;
														((Button) findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
														((Button) findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
														((Button) findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
														((Button) findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
														((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
														((Button) findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
														((ListView) findViewById(R.id.list_item)).setVisibility(View.GONE);
														((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
														mAdapter1.notifyDataSetChanged();
														mTextDuration.setText(datas.iFormdate + "/ " + mStartDay + "~" + mEndDay);
													}
													cs.close();
													db.close();
												}
											}else{
												SQLiteDatabase db = Utilis.getDB(QRep_14.this);

												Cursor cs = db.rawQuery(mBuf.toString(), null);
												Toast.makeText(QRep_14.this, "Found__" + cs.getCount(), Toast.LENGTH_LONG).show();
												if (cs.getCount() > 0) {
													while (cs.moveToNext()) {
														RepData data = new RepData();
														data.iGoods = cs.getString(1);
														data.iName = cs.getString(0);
														data.iCountry = "件數:" + cs.getString(2);
														data.iImpo = "應收金額:" + cs.getString(3);
														data.iCompany = "達成業績:" + cs.getString(5);
														data.iMoney = "業績獎金:" + (cs.getInt(5) * pcnts / 100);
														mAdapter1.mList.add(data);
													}
													Floor = 1;
													((Button) findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
													((Button) findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
													((Button) findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
													((Button) findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
													((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
													((Button) findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
													((ListView) findViewById(R.id.list_item)).setVisibility(View.GONE);
													((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
													mAdapter1.notifyDataSetChanged();
													mTextDuration.setText(datas.iFormdate + "/ " + mStartDay + "~" + mEndDay);
												}
												cs.close();
												db.close();
											}
										}
										break;
									// Prints the per-customer table. Online with cloud import, the
									// finished SQL statement is sent to a separate endpoint, whose
									// reply mHandlerQDR_3A4 passes to MkqrSt; otherwise the label
									// is printed directly from the local query.
									case 3: {//列印達成業績客戶表
										RepData datass=(RepData) mAdapter.getItem(locationa);
										String Bgs="";
										String Ens="";
										int pcntss=Utilis.toInt(datass.iCompany.replace("抽成%: ",""));
										if(mStartDay != null && mStartDay.length() > 0){
											Bgs = mStartDay.replace("/","-");;
										}
										if(mEndDay != null && mEndDay.length() > 0){
											Ens = mEndDay.replace("/","-");;
										}
										StringBuffer mBufs =new StringBuffer();
										mBufs.append(makeSQLforPrinterUser(Bgs,Ens,datass.iFormdate));
										///// WEB-SQL
										if(Utilis.haveInternet(QRep_14.this)){
											if (Utilis.toInt(Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 3)) == 1 && mCloud>0) {
												StringBuffer bfstr = new StringBuffer();
												StringBuffer bfstrF = new StringBuffer();
												bfstr.append(Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2));
												bfstr.append(";");
												bfstrF.append("UID");
												bfstrF.append(";");
												bfstr.append(Bgs);
												bfstr.append(";");
												bfstrF.append("BGDAY");
												bfstrF.append(";");
												bfstr.append(Ens);
												bfstr.append(";");
												bfstrF.append("ENDAY");
												bfstrF.append(";");
												bfstr.append(datass.iFormdate);
												bfstr.append(";");
												bfstrF.append("EMPID");
												bfstrF.append(";");
												// This request sends QKIND instead of DEPTAA, and
												// its last value is the complete statement from
												// makeSQLforPrinterUser rather than the bare SQLADD
												// filter.
												bfstr.append(""+nKind);
												bfstr.append(";");
												bfstrF.append("QKIND");
												bfstrF.append(";");
												bfstr.append(mBufs.toString());
												bfstrF.append("SQLADD");
												final String[] fields = bfstr.toString().split(";");
												final String[] fieldFs = bfstrF.toString().split(";");
												myDialog = ProgressDialog.show(QRep_14.this,"資料處理中.....", "請稍候.............", true);
												/// 從雲端下載 資料
												new Thread() {
													public void run() {
														try{
															uriAPI = "http://"+ Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 1)
																	+ File.separator+ Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2) + File.separator
																	+"qrep12_pA4.php";
															HttpPost httpRequest =new HttpPost(uriAPI);
															Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
															List <NameValuePair> params=new ArrayList<NameValuePair>();
															for(int x=0;x<fields.length;x++){
																params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
															}
															DefaultHttpClient httpClient = new DefaultHttpClient();
															try{
																httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
																HttpResponse httpResponse=httpClient.execute(httpRequest);
																if(httpResponse.getStatusLine().getStatusCode()==200){
																	String strResult= EntityUtils.toString(httpResponse.getEntity());
																	// The reply goes to mHandlerQDR_3A4, which opens
																	// another activity instead of filling a list here.
																	mHandlerQDR_3A4.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
																}
															} catch (Exception e){
																e.printStackTrace();
															} finally {
																httpClient.getConnectionManager().shutdown();
															}
														}catch(Exception e){
															e.printStackTrace();
														}finally{
															myDialog.dismiss();
														}
													}
												}.start();
											}else{
												SQLiteDatabase db = Utilis.getDB(QRep_14.this);
												StringBuffer sPrintBs=new StringBuffer();
												String sepas="\r\n";
												int Locas=0;
												Cursor cs= db.rawQuery(mBufs.toString(), null);
												sPrintBs.append("^QXXXX,0,0"+sepas);
												sPrintBs.append("^W56"+sepas+"^H6"+sepas+"^P1"+sepas+"^S4"+sepas+"^AD"+sepas+"^C1"+sepas);
												sPrintBs.append("^R0"+sepas+"~Q+0"+sepas+"^O0"+sepas+"^D0"+sepas+"^E11"+sepas+"~R20"+sepas);
												sPrintBs.append("^L"+sepas+"Dy2-me-dd"+sepas+"Th:m:s"+sepas);
												Locas+=2;
												sPrintBs.append("AZ,30,"+Locas+",2,2,0,0,"+compStr[0]+sepas);
												Locas+=50;
												// Header for the customer print. The suffix differs
												// from the day print header.
												sPrintBs.append("AZ,30,"+Locas+",2,2,0,0,<<"+menu_E[(nKind/10-1)]+"會員業績>>"+sepas);
												Locas+=50;
												sPrintBs.append("AZ,30,"+Locas+",1,2,0,0,期間: "+Bgs+" ~ "+Ens+sepas);
												Locas+=50;
												sPrintBs.append("AZ,30,"+Locas+",1,2,0,0,業務: "+datass.iGoods+sepas);
												Locas+=35;
												sPrintBs.append("AZ,10,"+Locas+",1,2,0,0,======================================"+sepas);

												Locas+=50;
												sPrintBs.append("AZ,30,"+Locas+",1,2,0,0,"+datass.iImpo+sepas);
												sPrintBs.append("AZ,232,"+Locas+",1,2,0,0,"+datass.iMoney+sepas);
												Locas+=50;
												sPrintBs.append("AZ,30,"+Locas+",1,2,0,0,"+datass.iCountry+sepas);
												sPrintBs.append("AZ,232,"+Locas+",1,2,0,0,"+datass.iCompany+sepas);
												if(cs.getCount()>0){
													cs.moveToFirst();
													for(int ij=0;ij<cs.getCount();ij++){
														Locas+=30;
														sPrintBs.append("AZ,10,"+Locas+",1,2,0,0,--------------------------------------"+sepas);
														Locas+=35;
														// Customer id and name from columns 0 and 1 on one
														// line, with the receivable subtotal beside them.
														sPrintBs.append("AZ,20,"+Locas+",1,1,0,0,"+cs.getString(0)+"/"+cs.getString(1)+sepas);
														sPrintBs.append("AZ,232,"+Locas+",1,1,0,0,應收小計:"+cs.getString(3)+sepas);
														Locas+=35;
														sPrintBs.append("AZ,20,"+Locas+",1,2,0,0,達成業績:"+cs.getString(5)+sepas);
														sPrintBs.append("AZ,232,"+Locas+",1,2,0,0,業績獎金:"+(cs.getInt(5)*pcntss/100)+sepas);
														cs.moveToNext();
													}
												}
												db.close();
												cs.close();
												Locas+=35;
												sPrintBs.append("AZ,10,"+Locas+",1,2,0,0,======================================"+sepas);

												String lenSs= "0000"+(int)((Locas+100)/7.32);
												// Same length formula as the day print. For example,
												// Locas of 422 gives (522)/7.32, which truncates to
												// 71, and "000071" becomes "0071".
												sPrintBs.replace(2, 6, lenSs.substring(lenSs.length() - 4, lenSs.length()));
												sPrintBs.append("E"+sepas);
												String sendS=sPrintBs.toString();
												String batchFile = myImportPath + File.separator + "cwbuyer_barprint.txt";
												File myFile = new File(batchFile);
												if (myFile.exists()) {
													myFile.delete();
												}
												try {
													BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
													if (sPrintBs.toString() != null && sPrintBs.toString().length() > 0) {
														bw.write(sPrintBs.toString());
													}
													bw.close();
												} catch (IOException e) {
													e.printStackTrace();
												}

												String address = Utilis.getIni(QRep_14.this, "SYS", "BAR_IP", 4);
												int port = Utilis.toInt(Utilis.getIni(QRep_14.this, "SYS", "BAR_IP", 5));

												Socket socket = new Socket();
												try {

													Utilis.connect(socket, address, port, 2000);
													DataOutputStream out = new DataOutputStream(socket.getOutputStream());
													byte[] data= new String(sendS.getBytes("UTF8")).getBytes("BIG5");
													Utilis.write(out, data);
													socket.close();
													Toast.makeText(QRep_14.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();

												} catch (UnknownHostException e1) {
													Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
												} catch (SocketException e1) {
													Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
												} catch (IOException e1) {
													Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
												} finally {
													try {
														socket.close();
													} catch (IOException e2) {
													}
												}
											}
										}else{
											// Offline path, identical to the online non-cloud
											// branch: query locally, build the label, save it and
											// send it.
											SQLiteDatabase db = Utilis.getDB(QRep_14.this);
											StringBuffer sPrintBs=new StringBuffer();
											String sepas="\r\n";
											int Locas=0;
											Cursor cs= db.rawQuery(mBufs.toString(), null);
											sPrintBs.append("^QXXXX,0,0"+sepas);
											sPrintBs.append("^W56"+sepas+"^H6"+sepas+"^P1"+sepas+"^S4"+sepas+"^AD"+sepas+"^C1"+sepas);
											sPrintBs.append("^R0"+sepas+"~Q+0"+sepas+"^O0"+sepas+"^D0"+sepas+"^E11"+sepas+"~R20"+sepas);
											sPrintBs.append("^L"+sepas+"Dy2-me-dd"+sepas+"Th:m:s"+sepas);
											Locas+=2;
											sPrintBs.append("AZ,30,"+Locas+",2,2,0,0,"+compStr[0]+sepas);
											Locas+=50;
											sPrintBs.append("AZ,30,"+Locas+",2,2,0,0,<<"+menu_E[(nKind/10-1)]+"會員業績>>"+sepas);
											Locas+=50;
											sPrintBs.append("AZ,30,"+Locas+",1,2,0,0,期間: "+Bgs+" ~ "+Ens+sepas);
											Locas+=50;
											sPrintBs.append("AZ,30,"+Locas+",1,2,0,0,業務: "+datass.iGoods+sepas);
											Locas+=35;
											sPrintBs.append("AZ,10,"+Locas+",1,2,0,0,======================================"+sepas);

											Locas+=50;
											sPrintBs.append("AZ,30,"+Locas+",1,2,0,0,"+datass.iImpo+sepas);
											sPrintBs.append("AZ,232,"+Locas+",1,2,0,0,"+datass.iMoney+sepas);
											Locas+=50;
											sPrintBs.append("AZ,30,"+Locas+",1,2,0,0,"+datass.iCountry+sepas);
											sPrintBs.append("AZ,232,"+Locas+",1,2,0,0,"+datass.iCompany+sepas);
											if(cs.getCount()>0){
												cs.moveToFirst();
												for(int ij=0;ij<cs.getCount();ij++){
													Locas+=30;
													sPrintBs.append("AZ,10,"+Locas+",1,2,0,0,--------------------------------------"+sepas);
													Locas+=35;
													sPrintBs.append("AZ,20,"+Locas+",1,1,0,0,"+cs.getString(0)+"/"+cs.getString(1)+sepas);
													sPrintBs.append("AZ,232,"+Locas+",1,1,0,0,應收小計:"+cs.getString(3)+sepas);
													Locas+=35;
													sPrintBs.append("AZ,20,"+Locas+",1,2,0,0,達成業績:"+cs.getString(5)+sepas);
													sPrintBs.append("AZ,232,"+Locas+",1,2,0,0,業績獎金:"+(cs.getInt(5)*pcntss/100)+sepas);
													cs.moveToNext();
												}
											}
											db.close();
											cs.close();
											Locas+=35;
											sPrintBs.append("AZ,10,"+Locas+",1,2,0,0,======================================"+sepas);

											String lenSs= "0000"+(int)((Locas+100)/7.32);
											sPrintBs.replace(2, 6, lenSs.substring(lenSs.length() - 4, lenSs.length()));
											sPrintBs.append("E"+sepas);
											String sendS=sPrintBs.toString();
											String batchFile = myImportPath + File.separator + "cwbuyer_barprint.txt";
											File myFile = new File(batchFile);
											if (myFile.exists()) {
												myFile.delete();
											}
											try {
												BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
												if (sPrintBs.toString() != null && sPrintBs.toString().length() > 0) {
													bw.write(sPrintBs.toString());
												}
												bw.close();
											} catch (IOException e) {
												e.printStackTrace();
											}

											String address = Utilis.getIni(QRep_14.this, "SYS", "BAR_IP", 4);
											int port = Utilis.toInt(Utilis.getIni(QRep_14.this, "SYS", "BAR_IP", 5));

											Socket socket = new Socket();
											try {

												Utilis.connect(socket, address, port, 2000);
												DataOutputStream out = new DataOutputStream(socket.getOutputStream());
												byte[] data= new String(sendS.getBytes("UTF8")).getBytes("BIG5");
												Utilis.write(out, data);
												socket.close();
												Toast.makeText(QRep_14.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();

											} catch (UnknownHostException e1) {
												Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
											} catch (SocketException e1) {
												Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
											} catch (IOException e1) {
												Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
											} finally {
												try {
													socket.close();
												} catch (IOException e2) {
												}
											}
										}
										break;
									}


									// Also covers the back entry, which only closes the dialog.
									default:
										break;
								}
							}
						});
			}
		});

		// Tapping a level 1 row lists the forms behind it in level 2.
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long ids) {
				locations=position;
				Utilis.runVibrate(QRep_14.this);
				DialogUtilis.showDialog(QRep_14.this, "請選擇以下功能",
						-1, menu_B, new IDialog() {
							@Override
							public void onDialogFinish(int choice, String item) {
								// Only the first entry of menu_B loads data; the other entry just
								// closes the dialog.
								if(choice==0){
									if(mAdapter2.mList!=null){
										mAdapter2.mList.clear();
									}
									if(mAdapter1.getCount()>0) {
										// The row's iName is used as the day and iGoods as the
										// employee id, matching how the day list fills level 1.
										RepData datas = (RepData) mAdapter1.getItem(locations);
										///// WEB-SQL
										if(Utilis.haveInternet(QRep_14.this)){
											if (Utilis.toInt(Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 3)) == 1 && mCloud>0) {
												StringBuffer bfstr = new StringBuffer();
												StringBuffer bfstrF = new StringBuffer();
												bfstr.append(Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2));
												bfstr.append(";");
												bfstrF.append("UID");
												bfstrF.append(";");
												// The same day is sent as both BGDAY and ENDAY, so
												// the remote query covers a single day.
												bfstr.append(datas.iName);
												bfstr.append(";");
												bfstrF.append("BGDAY");
												bfstrF.append(";");
												bfstr.append(datas.iName);
												bfstr.append(";");
												bfstrF.append("ENDAY");
												bfstrF.append(";");
												bfstr.append(datas.iGoods);
												bfstr.append(";");
												bfstrF.append("EMPID");
												bfstrF.append(";");
												bfstr.append(Utilis.getIni(QRep_14.this, "SYS", "DEPT", 6));
												bfstr.append(";");
												bfstrF.append("DEPTAA");
												bfstrF.append(";");
												bfstr.append(SQLADD);
												bfstrF.append("SQLADD");
												final String[] fields = bfstr.toString().split(";");
												final String[] fieldFs = bfstrF.toString().split(";");
												myDialog = ProgressDialog.show(QRep_14.this,"資料處理中.....", "請稍候.............", true);
												/// 從雲端下載 資料
												new Thread() {
													public void run() {
														try{
															uriAPI = "http://"+ Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 1)
																	+ File.separator+ Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2) + File.separator
																	+"qdeptrep_32.php";
															HttpPost httpRequest =new HttpPost(uriAPI);
															Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
															List <NameValuePair> params=new ArrayList<NameValuePair>();
															for(int x=0;x<fields.length;x++){
																params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
															}
															DefaultHttpClient httpClient = new DefaultHttpClient();
															try{
																httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
																HttpResponse httpResponse=httpClient.execute(httpRequest);
																if(httpResponse.getStatusLine().getStatusCode()==200){
																	String strResult= EntityUtils.toString(httpResponse.getEntity());
																	// The reply is parsed by mHandlerQDR_32 into level
																	// 2.
																	mHandlerQDR_32.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
																}
															} catch (Exception e){
																e.printStackTrace();
															} finally {
																httpClient.getConnectionManager().shutdown();
															}
														}catch(Exception e){
															e.printStackTrace();
														}finally{
															myDialog.dismiss();
														}
													}
												}.start();
											}else{
												SQLiteDatabase db = Utilis.getDB(QRep_14.this);
												StringBuffer mBuf = new StringBuffer();
												// Form header columns: 0 FORMNO, 1 USER, 2 USERNAME,
												// 3 HANDNO, 4 BSUM, 5 CASH, 6 CARD, 7 ORDCASH, 8
												// ORDCARD, 9 ATM.
												mBuf.append("select FORMNO,USER,USERNAME,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ATM");
												mBuf.append(" from qhead ");
												// Matches a form confirmed on that FORMDATE, or
												// confirmed with that FINEDATE. When ORS is not 2,
												// it also matches checked but unconfirmed orders
												// with that ORDDATE.
												mBuf.append(" where  (( FORMDATE = '");
												mBuf.append(datas.iName);
												mBuf.append("' and ISCONFIRM='Y' ) or ");
												mBuf.append(" ( FINEDATE<>'' and FINEDATE='");
												mBuf.append(datas.iName);
												mBuf.append("' and ISCONFIRM='Y')");

												// Both branches close the outer parenthesis opened
												// after where, so the following and-clauses apply to
												// the whole date condition.
												if(ORS != 2) {
													mBuf.append(" or ( ORDDATE<>'' and ORDDATE='");
													mBuf.append(datas.iName);
													mBuf.append("' and ISCHECK='Y' and ISCONFIRM='N' )) ");
												} else {
													mBuf.append(")");
												}
												mBuf.append(" and EMPID='");
												mBuf.append(datas.iGoods);
												mBuf.append("' and ");
												mBuf.append(SQLADD);
												mBuf.append(" order by FORMNO");
												Cursor cs = db.rawQuery(mBuf.toString(), null);
												// With no matching forms, Floor stays 1 and level 1
												// stays visible.
												if (cs.getCount() > 0) {
													while (cs.moveToNext()) {
														RepData data = new RepData();
														data.iGoods = cs.getString(1) + "/" + cs.getString(2);
														data.iName = cs.getString(0);
														data.iCountry = cs.getString(3);
														data.iImpo = "應收:" + cs.getString(4);
														// Cash, card and column 9 are shown together in one
														// line.
														data.iMoney = "現金:" + cs.getString(5) + " 卡:" + cs.getString(6)
																+ " 匯:" + cs.getString(9);
														data.iCompany = "訂金:" + cs.getString(7) + " 卡:" + cs.getString(8);
														mAdapter2.mList.add(data);
													}
													// Level 2 replaces level 1; the exit button later
													// sets Floor back to 1 and restores it.
													Floor = 2;
													mAdapter2.notifyDataSetChanged();
													((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
													((ListView) findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
													mTextDuration.setText(datas.iGoods + "/ " + mStartDay + "~" + mEndDay);
												}
												cs.close();
												db.close();
											}
										}else{
											SQLiteDatabase db = Utilis.getDB(QRep_14.this);
											StringBuffer mBuf = new StringBuffer();
											mBuf.append("select FORMNO,USER,USERNAME,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ATM");
											mBuf.append(" from qhead ");
											mBuf.append(" where  (( FORMDATE = '");
											mBuf.append(datas.iName);
											mBuf.append("' and ISCONFIRM='Y' ) or ");
											mBuf.append(" ( FINEDATE<>'' and FINEDATE='");
											mBuf.append(datas.iName);
											mBuf.append("' and ISCONFIRM='Y')");

											if(ORS != 2) {
												mBuf.append(" or ( ORDDATE<>'' and ORDDATE='");
												mBuf.append(datas.iName);
												mBuf.append("' and ISCHECK='Y' and ISCONFIRM='N' )) ");
											} else {
												mBuf.append(")");
											}
											mBuf.append(" and EMPID='");
											mBuf.append(datas.iGoods);
											mBuf.append("' and ");
											mBuf.append(SQLADD);
											mBuf.append(" order by FORMNO");
											Cursor cs = db.rawQuery(mBuf.toString(), null);
											if (cs.getCount() > 0) {
												while (cs.moveToNext()) {
													RepData data = new RepData();
													data.iGoods = cs.getString(1) + "/" + cs.getString(2);
													data.iName = cs.getString(0);
													data.iCountry = cs.getString(3);
													data.iImpo = "應收:" + cs.getString(4);
													data.iMoney = "現金:" + cs.getString(5) + " 卡:" + cs.getString(6)
															+ " 匯:" + cs.getString(9);
													data.iCompany = "訂金:" + cs.getString(7) + " 卡:" + cs.getString(8);
													mAdapter2.mList.add(data);
												}
												Floor = 2;
												mAdapter2.notifyDataSetChanged();
												((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
												((ListView) findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
												mTextDuration.setText(datas.iGoods + "/ " + mStartDay + "~" + mEndDay);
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
	@Override
	public void onResume() {
		super.onResume();
		DBCloud.aa0_aa1_auto_HI(this,nKind);
		Floor=0;
		((Button) findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
		((ListView) findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
		((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.str_msg))
			.setMessage(getString(R.string.msg_rep14_exit))
			.setPositiveButton(getString(R.string.str_ok), new
			DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			})
			.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows the current range in the header text.
	 */
	private void setCondition(){
		mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
	}
	
	/**
	 * Fills level 0 with one row per employee for the given range. The local path fills the list
	 * and totals synchronously; the remote path returns at once and mHandlerQDR_30 fills them
	 * later. The last two parameters are not read.
	 */
	public void getGroupData( Context context, String startDayX,
			String endDayX,String condition,String conditionValue){
		// Emptied before either path, so a failed remote request leaves an empty list.
		if(mAdapter.mList!=null){
			mAdapter.mList.clear();
		}
		if(startDayX != null && startDayX.length() > 0){
			startDayX = startDayX.replace("/","-");;
		}
		if(endDayX != null && endDayX.length() > 0){
			endDayX = endDayX.replace("/","-");;
		}
		// Totals are zeroed here, not in the handler, so the handler's additions start from zero
		// for this range.
		TT10=0;TM10=0;TT30=0;TM30=0;TS30=0;StkT=0;StkM=0;Profit=0;Profits=0;TR10=0;
		///// WEB-SQL
		if(Utilis.haveInternet(context) && Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3)) == 1 && mCloud>0){
				
				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF = new StringBuffer();
				bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
				bfstr.append(";");
				bfstrF.append("UID");
				bfstrF.append(";");
				bfstr.append(startDayX);
				bfstr.append(";");
				bfstrF.append("BGDAY");
				bfstrF.append(";");
				bfstr.append(endDayX);
				bfstr.append(";");
				bfstrF.append("ENDAY");
				bfstrF.append(";");
				// Here EMPID carries DEPT field 1 rather than an employee taken from a row.
				bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 1));
				bfstr.append(";");
				bfstrF.append("EMPID");
				bfstrF.append(";");
				bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 6));
				bfstr.append(";");
				bfstrF.append("DEPTAA");
				bfstrF.append(";");
				bfstr.append(SQLADD);
				bfstrF.append("SQLADD");
				
				final String[] fields = bfstr.toString().split(";");
				final String[] fieldFs = bfstrF.toString().split(";");
				myDialog = ProgressDialog.show(this,"資料處理中.....", "請稍候.............", true);
				/// 從雲端下載 資料
				new Thread() {
					public void run() {
						try{
							uriAPI = "http://"+ Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 1)
								+ File.separator+ Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2) + File.separator
								+"qdeptrep_30.php";
							HttpPost httpRequest =new HttpPost(uriAPI);
							Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
							List <NameValuePair> params=new ArrayList<NameValuePair>();
							for(int x=0;x<fields.length;x++){
								params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
							}
							DefaultHttpClient httpClient = new DefaultHttpClient();
							try{
								httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
								HttpResponse httpResponse=httpClient.execute(httpRequest);
								if(httpResponse.getStatusLine().getStatusCode()==200){
									String strResult= EntityUtils.toString(httpResponse.getEntity());
									// Parsed by mHandlerQDR_30, which adds rows to mAdapter and
									// refreshes the totals.
									mHandlerQDR_30.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
								}
							} catch (Exception e){
								e.printStackTrace();
							} finally {
								httpClient.getConnectionManager().shutdown();
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							myDialog.dismiss();
						}
					}
				}.start();
		}else{
				// Local path: group confirmed qitems in the range by employee.
				SQLiteDatabase db = Utilis.getDB(context);
				StringBuffer bufCategory =new StringBuffer();
				Cursor cursorGroup = null;
				try{
				bufCategory = bufCategory.delete(0, bufCategory.toString().length());
				Toast.makeText(this, "對帳自_"+startDayX+"至_"+endDayX+"為止", Toast.LENGTH_LONG).show();
				// Columns: 0 EMPID, 1 sum of SUBPRICE, 2 sum of UNIT30, 3 sum of UNIT30*P2, 4 sum
				// of SUBPRICE minus UNIT30*P2.
				bufCategory.append("select EMPID,");
					bufCategory.append("sum(SUBPRICE),sum(UNIT30),sum(UNIT30*P2),sum(SUBPRICE-UNIT30*P2)");
				bufCategory.append(" from qitems");
				// Dates are compared as strings. This orders correctly only when stored dates and
				// the bounds share the same zero-padded dash format.
				bufCategory.append(" where  (( FORMDATE >= '");
				bufCategory.append(startDayX);
				bufCategory.append("' and FORMDATE <= '");
				bufCategory.append(endDayX);
				bufCategory.append("' and ISCONFIRM='Y' ) or ");
				bufCategory.append(" ( FINEDATE<>'' and FINEDATE >= '");
				bufCategory.append(startDayX);
				bufCategory.append("' and FINEDATE <= '");
				bufCategory.append(endDayX);
				bufCategory.append("' and ISCONFIRM='Y' )) and ");
                bufCategory.append(SQLADD);
                bufCategory.append(" group by EMPID");
                
                cursorGroup = db.rawQuery(bufCategory.toString(), null);
				if(cursorGroup!=null && cursorGroup.getCount()>0){
					cursorGroup.moveToFirst();
					for(int i=0;i<cursorGroup.getCount();i++){
						RepData data=new RepData();
						data.iFormdate=cursorGroup.getString(0);
						// Looks up the employee's qcust entry. Index 1 is used as the commission
						// percentage; when no qcust row matches, all entries stay null.
						String[] empData=getEmpName(db, data.iFormdate);
						// iFormdate keeps the bare employee id for later queries, while iGoods
						// shows the id and name for display.
						data.iGoods=data.iFormdate+"/"+empData[0];
						data.iCompany="抽成%: "+empData[1];
						// TR10 and StkT both add column 4, so after the loop they hold the same
						// sum. Profits adds column 3.
						TR10+=cursorGroup.getInt(4);
						Profits+=cursorGroup.getInt(3);
						data.iImpo = "達成業績:"+cursorGroup.getInt(4);
						T10=cursorGroup.getInt(1);
						TT10+=T10;
						M10=cursorGroup.getInt(3);
						TM10+=M10;
						T30=cursorGroup.getInt(2);
						TT30+=T30;
						S30=cursorGroup.getInt(4);
						StkT+=S30;
						// Worked example: two employees with column 4 of 1000 at 5 percent and 500
						// at 3 percent add 50 and 15, so Profit is 65.
						Profit+=(S30*Utilis.toInt(empData[1])/100);
						data.iName="應收:"+cursorGroup.getInt(1);
						data.iCountry="件數小計:"+cursorGroup.getInt(2);
						data.iMoney="業績獎金:"+(S30*Utilis.toInt(empData[1])/100);
						mAdapter.mList.add(data);
						cursorGroup.moveToNext();
					}
				}
				cursorGroup.close();
				db.close();
				// Totals are shown here only on the local path; the remote path shows them from
				// mHandlerQDR_30.
				showTitleA();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Writes the totals into the summary fields labelled in onCreate. text_m10 shows TT10-TM10 in
	 * parentheses unless PSWD is 1.
	 */
	private void showTitleA() {
		((TextView) findViewById(R.id.text_tot)).setText("$:"+StkT);
		((TextView) findViewById(R.id.text_mtot)).setText("");
		((TextView) findViewById(R.id.text_r10)).setText("$:"+TR10);
		((TextView) findViewById(R.id.text_t10)).setText("$:"+TT10);
		if(PSWD==1){
			((TextView) findViewById(R.id.text_m10)).setText("");
		}else{
			((TextView) findViewById(R.id.text_m10)).setText("("+(TT10-TM10)+")");
		}
		((TextView) findViewById(R.id.text_t30)).setText("$:"+TT30);
		((TextView) findViewById(R.id.text_m30)).setText("");
		((TextView) findViewById(R.id.text_r30)).setText("$:"+Profit);
		((TextView) findViewById(R.id.text_rp0)).setText("$:"+Profits);
	}
	
	/**
	 * Builds the per-day query for one employee: columns FORMDATE, EMPID, then sums of UNIT30,
	 * SUBPRICE, UNIT30*P2 and SUBPRICE minus UNIT30*P2. A row counts when its FORMDATE or
	 * non-empty FINEDATE falls in the range and it is confirmed.
	 */
	private String makeSQLforPrinter(String Bg,String En,String mEmpid){
        StringBuffer mBuf =new StringBuffer();
		mBuf.append("select FORMDATE,EMPID,sum(UNIT30),sum(SUBPRICE),sum(UNIT30*P2),sum(SUBPRICE-UNIT30*P2)");
		mBuf.append(" from qitems ");
		mBuf.append(" where  (( FORMDATE >= '");
		mBuf.append(Bg);
		mBuf.append("' and FORMDATE <= '");
		mBuf.append(En);
		mBuf.append("' and ISCONFIRM='Y' ) or ");
		mBuf.append(" ( FINEDATE<>'' and FINEDATE>='");
		mBuf.append(Bg);
		mBuf.append("' and FINEDATE <= '");
		mBuf.append(En);
		mBuf.append("' and ISCONFIRM='Y' ))"); 
		mBuf.append(" and EMPID='");
		mBuf.append(mEmpid);
		mBuf.append("' and ");
		mBuf.append(SQLADD);
		// Grouping by both keys gives one row per day, since EMPID is fixed by the where clause.
		mBuf.append(" group by EMPID,FORMDATE");
		return mBuf.toString();
	}

	/**
	 * Same filter as makeSQLforPrinter, but grouped per customer (USER, USERNAME). The first two
	 * columns are therefore customer id and name instead of date and employee.
	 */
	private String makeSQLforPrinterUser(String Bg,String En,String mEmpid){
		StringBuffer mBuf =new StringBuffer();
		mBuf.append("select USER,USERNAME,sum(UNIT30),sum(SUBPRICE),sum(UNIT30*P2),sum(SUBPRICE-UNIT30*P2)");
		mBuf.append(" from qitems ");
		mBuf.append(" where  (( FORMDATE >= '");
		mBuf.append(Bg);
		mBuf.append("' and FORMDATE <= '");
		mBuf.append(En);
		mBuf.append("' and ISCONFIRM='Y' ) or ");
		mBuf.append(" ( FINEDATE<>'' and FINEDATE>='");
		mBuf.append(Bg);
		mBuf.append("' and FINEDATE <= '");
		mBuf.append(En);
		mBuf.append("' and ISCONFIRM='Y' ))");
		mBuf.append(" and EMPID='");
		mBuf.append(mEmpid);
		mBuf.append("' and ");
		mBuf.append(SQLADD);
		mBuf.append(" group by USER,USERNAME");
		return mBuf.toString();
	}

	class MainClick implements View.OnClickListener{
		 /**
		  * Handles the mode buttons, the summary print, stepping back a level, and moving the
		  * range.
		  */
		 public void onClick(View v){
			 int id=v.getId();
			 Utilis.runVibrate(QRep_14.this);
			 switch(id){
				// The three mode buttons only set mMode; chkMode then recomputes the range and
				// reloads.
				case R.id.btn_btn1:
					mMode = 102;
					chkMode();
				break;
				case R.id.btn_btn2:
					mMode = 103;
					chkMode();
				break;
				case R.id.btn_btn3:
					mMode = 104;
					chkMode();
				break;
				// Prints a summary of whatever level 0 currently holds, plus the totals, and looks
				// up each employee's MOBIL from qcust to append to that employee's line.
				case R.id.btn_btn4:///// 列印報表
					 StringBuffer sPrintB=new StringBuffer();
							String sepa="\r\n";
							int Loca=0;
					 sPrintB.append("^QXXXX,0,0"+sepa);
						sPrintB.append("^W56"+sepa+"^H6"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa+"^C1"+sepa);
						sPrintB.append("^R0"+sepa+"~Q+0"+sepa+"^O0"+sepa+"^D0"+sepa+"^E11"+sepa+"~R20"+sepa);
						sPrintB.append("^L"+sepa+"Dy2-me-dd"+sepa+"Th:m:s"+sepa);
					 Loca+=2;
					 sPrintB.append("AZ,10,"+Loca+",2,2,0,0,"+compStr[0]+sepa); 
					 Loca+=50;
					 sPrintB.append("AZ,30,"+Loca+",2,2,0,0,"+menu_E[(nKind/10-1)]+"業績獎金對帳"+sepa); 
					 Loca+=50;
					 sPrintB.append("AZ,20,"+Loca+",1,2,0,0,期間: 自"+mStartDay+"~"+mEndDay+sepa);
					 Loca+=50;
					 sPrintB.append("AZ,20,"+Loca+",1,2,0,0,總應收:$"+TT10+sepa); 
					 sPrintB.append("AZ,232,"+Loca+",1,2,0,0,達成業績:$"+TR10+sepa); 
					 Loca+=50;
					 sPrintB.append("AZ,20,"+Loca+",1,2,0,0,總件數 : "+TT30+sepa);
					 Loca+=50;
					 sPrintB.append("AZ,20,"+Loca+",1,2,0,0,不算業績:$"+Profits+sepa);
					 sPrintB.append("AZ,232,"+Loca+",1,2,0,0,業績獎金:$"+Profit+sepa);
					 Loca+=35;
					 sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa); 
					 SQLiteDatabase db = Utilis.getDB(QRep_14.this);	
						 // Each employee adds 110 to Loca: 35 for the name line and 25 for each of
						 // the three detail lines.
						 for(int ij=0;ij<mAdapter.getCount();ij++){
								RepData datas=(RepData) mAdapter.getItem(ij);
						// One lookup per listed employee, using the id kept in iFormdate.
						Cursor cs= db.rawQuery("select CUSTNAME,MOBIL from qcust where CUSTNO='"+datas.iFormdate+"' and TR='40'",null);
						if(cs.getCount()>0){
							cs.moveToFirst();
												Loca+=35;
												sPrintB.append("AZ,10,"+Loca+",1,1,0,0,業務:"+datas.iGoods+"/("+cs.getString(1)+")"+sepa);
						}else{
												Loca+=35;
												sPrintB.append("AZ,10,"+Loca+",1,1,0,0,業務:"+datas.iGoods+sepa);
						}
						cs.close();
												Loca+=25;
												sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iName+sepa);
												sPrintB.append("AZ,232,"+Loca+",1,1,0,0,"+datas.iImpo+sepa);
												Loca+=25;
												sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iCompany+sepa);
												sPrintB.append("AZ,232,"+Loca+",1,1,0,0,"+datas.iMoney+sepa);
												Loca+=25;
												sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iCountry+sepa);
									}
						// The database stays open across the loop, so all lookups share one
						// connection.
						db.close();
						Loca+=25;
						sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa); 
						// The buffer already holds the header at this point, so this block runs on
						// every print.
						if(sPrintB.toString().length()>0){
							Loca+=65;
							sPrintB.append("AZ,20,"+Loca+",1,1,0,0,[管制單]:這是一份內部結算明細清冊，"+sepa); 
							Loca+=30;
							sPrintB.append("AZ,20,"+Loca+",1,1,0,0,並由相關人員檢視後,進行催帳事宜。"+sepa); 
							Loca+=30;
							sPrintB.append("AZ,20,"+Loca+",1,1,0,0,印製:"+Utilis.getCurrentTime()+sepa); 
							
							Loca+=60;
							// label length replaces the XXXX placeholder of the ^Q header
							String lenS= "0000"+(int)(Loca/7.2);
							// Uses 7.2 and no added 100, unlike the other prints. With two
							// employees Loca ends at 717, 717/7.2 truncates to 99, and the header
							// gets "0099".
							sPrintB.replace(2, 6, lenS.substring(lenS.length()-4, lenS.length()));
							
							sPrintB.append("E"+sepa);
							String sendS=sPrintB.toString();
							
							String batchFile = myImportPath + File.separator + "cwbuyer_barprint.txt";
							File myFile = new File(batchFile);
							if (myFile.exists()) {
								myFile.delete();
							}
							try {
								BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
								if (sPrintB.toString() != null && sPrintB.toString().length() > 0) {
									bw.write(sPrintB.toString());
								}
								bw.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							String address = Utilis.getIni(QRep_14.this, "SYS", "BAR_IP", 4);
							int port = Utilis.toInt(Utilis.getIni(QRep_14.this, "SYS", "BAR_IP", 5));
							Socket socket = new Socket();
							try {
								Utilis.connect(socket, address, port, 2000);
								DataOutputStream out = new DataOutputStream(socket.getOutputStream());
								byte[] data= new String(sendS.getBytes("UTF8")).getBytes("BIG5");
								Utilis.write(out, data);
								socket.close();
								Toast.makeText(QRep_14.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();							 
								
							} catch (UnknownHostException e1) {
								Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
							} catch (SocketException e1) {
								Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
							} catch (IOException e1) {
								Toast.makeText(QRep_14.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
							} finally {
								try {
									socket.close();
								} catch (IOException e2) {
								}
							}
						}
				break;
				// Steps back one level: from 0 it closes the screen, from 1 it restores level 0
				// with its buttons and range text, and from 2 it shows level 1 again.
				case R.id.btn_exit:////// 離開
					if(Floor==0){
						finish();
					}else if(Floor==1){
						Floor = 0;
						((Button) findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
						((ListView) findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
						((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
						mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
					}else if(Floor==2){
						// Going from 2 to 1 leaves the header text showing the employee set when
						// level 2 was opened.
						Floor = 1;
						((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
						((ListView) findViewById(R.id.list_item2)).setVisibility(View.GONE);
					}
					break;
				case R.id.btn_next_date:
					// Week mode shifts both bounds by seven days. Month mode moves the start by
					// one month and derives the end from the new start. Mode 104 changes nothing
					// and only reloads the same range.
					switch(mMode){
						case 102:
							mStartDay=Utilis.addDate(mStartDay,7);
							mEndDay=Utilis.addDate(mEndDay,7);
							break;
						case 103:///// 下一個月
							mStartDay=Utilis.addMonth(mStartDay, 1, true);
							mEndDay=Utilis.addMonth(mStartDay, 1);
							break;
					}
					setCondition();
					// Reloads level 0 for the new range. The notify call covers the local path,
					// which has already filled the list.
					getGroupData(QRep_14.this,mStartDay,mEndDay,null,null);
					mAdapter.notifyDataSetChanged();
					break;
				case R.id.btn_prev_date:
					// Mirror of the next button, moving the range backwards.
					switch(mMode){
					case 102:
						mStartDay=Utilis.addDate(mStartDay,-7);
						mEndDay=Utilis.addDate(mEndDay,-7);
						break;
					case 103:///// 上一個月
						mStartDay=Utilis.addMonth(mStartDay, -1, true);
						mEndDay=Utilis.addMonth(mStartDay, 1);
						break;
				}
				setCondition();
				getGroupData(QRep_14.this,mStartDay,mEndDay,null,null);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		 }
	}

	/**
	 * Parses the level 0 remote reply: lines split on CRLF, fields split on commas. Totals add to
	 * the values getGroupData reset before starting the request.
	 */
	Handler mHandlerQDR_30 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String Hresult=null;
			if (msg.what == REFRESH_DATA) {
				if(msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_5_mHandlerQC==", "" + Hresult);
					// Replies whose first CRLF is at index 2 or earlier, or that have none, add no
					// rows. split drops trailing empty strings, so a final CRLF does not produce
					// an empty row.
					if (Hresult.indexOf("\r\n") > 2) {
						String[] Linea=Hresult.split("\r\n");
						for(int xx=0;xx<Linea.length;xx++){
							// Each line must have at least twelve comma fields, because indices up
							// to 11 are read.
							String[] Lines=Linea[xx].split(",");
							RepData data=new RepData();
							data.iGoods=Lines[1].trim();
							data.iFormdate=Lines[1].trim();
							// The employee's TR10 share is field 10 minus field 11; field 10 alone
							// goes into Profits.
							TR10+=(Utilis.toInt(Lines[10])-Utilis.toInt(Lines[11]));
							Profits+=Utilis.toInt(Lines[10]);
							data.iImpo = "前帳:"+(Utilis.toInt(Lines[10])-Utilis.toInt(Lines[11]));
							T10=Utilis.toInt(Lines[2]);
							TT10+=T10;
							M10=Utilis.toInt(Lines[3]);
							TM10+=M10;
							T30=Utilis.toInt(Lines[4]);
							TT30+=T30;
							M30=Utilis.toInt(Lines[5]);
							TM30+=M30;
							S30=Utilis.toInt(Lines[6]);
							StkT+=S30;
							R10=Utilis.toInt(Lines[7]);
							StkM+=R10;
							// Worked example: T10 1000, T30 300, M30 200, S30 100, R10 50 and
							// field 9 of 20 add 330 to Profit, while the row shows 350 as still
							// unpaid.
							Profit+=(T10-(T30+M30+S30+R10+Utilis.toInt(Lines[9])));
							data.iCompany="結欠:"+Utilis.toInt(Lines[10]);
							if(PSWD==1){
								data.iName="應收:"+T10;
							}else{
								data.iName="應收:"+T10+"("+(T10-M10)+")";
							}
							data.iCountry="已收:"+(T30+S30)+" 卡:"+(M30+R10);
							data.iMoney="未收:"+(T10-(T30+M30+S30+R10));
							mAdapter.mList.add(data);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
				// Totals refresh even when the reply had no rows.
				showTitleA();
			}
		}
	};



	/**
	 * Parses the level 1 remote reply into mAdapter1 and switches to level 1, hiding the
	 * navigation buttons as the local path does. The header text is not updated here.
	 */
	Handler mHandlerQDR_31 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String Hresult=null;
			if (msg.what == REFRESH_DATA) {
				if(msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_6_mHandlerQC==", "" + Hresult);
					if (Hresult.indexOf("\r\n") > 2) {
						String[] Linea=Hresult.split("\r\n");
						for(int xx=0;xx<Linea.length;xx++){
							String[] Lines=Linea[xx].split(",");
							RepData data=new RepData();
							data.iFormdate= Lines[1];
							data.iGoods = Lines[1];
							// The second assignment overwrites the first, so the displayed iGoods
							// is field 2.
							data.iGoods = Lines[2];
							data.iName=Lines[1];
							data.iCountry = Lines[3];
							data.iImpo="應收:"+Lines[4];
							data.iMoney="現金:"+Lines[5]+" 匯卡:"+Lines[6];
							data.iCompany="訂金:"+Lines[7]+" 卡:"+Lines[8];
							mAdapter1.mList.add(data);
						}
						Floor=1;
						((Button) findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
						((ListView) findViewById(R.id.list_item)).setVisibility(View.GONE);
						((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
						mAdapter1.notifyDataSetChanged();
					}
				}
			}
		}
	};


	/**
	 * Parses the level 2 remote reply into mAdapter2 and shows list_item2 in place of list_item1.
	 */
	Handler mHandlerQDR_32 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String Hresult=null;
			if (msg.what == REFRESH_DATA) {
				if(msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_6_mHandlerQC==", "" + Hresult);
					if (Hresult.indexOf("\r\n") > 2) {
						String[] Linea=Hresult.split("\r\n");
						for(int xx=0;xx<Linea.length;xx++){
							String[] Lines=Linea[xx].split(",");
							RepData data=new RepData();
							// Fields 2 and 3 are joined with a slash for display. Each line needs
							// at least ten fields, since index 9 is read.
							data.iGoods = Lines[2]+"/"+Lines[3];
							data.iName=Lines[1];
							data.iCountry = Lines[4];
							data.iImpo="應收:"+Lines[5];
							data.iMoney="現金:"+Lines[6]+" 匯卡:"+Lines[7];
							data.iCompany="訂金:"+Lines[8]+" 卡:"+Lines[9];
							mAdapter2.mList.add(data);
						}
						Floor=2;
						mAdapter2.notifyDataSetChanged();
						((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
						((ListView) findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};


	/**
	 * Handles the remote customer-print reply by starting MkqrSt with the reply body and the
	 * selected level 0 row's fields as extras.
	 */
	Handler mHandlerQDR_3A4 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String Hresult=null;
			if (msg.what == REFRESH_DATA) {
				if(msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_6_mHandlerQC==", "" + Hresult);
					if (Hresult.indexOf("\r\n") > 2) {
						// Reads the level 0 row at locationa when the reply arrives, so a tap made
						// after the request changes which row's fields are sent.
						RepData datas=(RepData) mAdapter.getItem(locationa);
						// Keeps the text after the first "rep12;" marker; the 6 is the marker's
						// length. Without the marker indexOf returns -1 and the first five
						// characters are dropped instead.
						Hresult=Hresult.substring(Hresult.indexOf("rep12;")+6);
						Intent intent = new Intent();
						intent.putExtra("SERCH", datas.iFormdate);
						intent.putExtra("QKIND", "" + nKind);
						intent.putExtra("MODE", 5);
						intent.putExtra("EMPID", datas.iFormdate);
						intent.putExtra("BUFSTR", Hresult);
						// The six display fields are joined with ";" into one extra, in the order
						// iGoods, iImpo, iName, iCountry, iMoney, iCompany.
						intent.putExtra("BUFTITLE", datas.iGoods+";" +
								datas.iImpo+";" +
								datas.iName+";" +
								datas.iCountry+";" +
								datas.iMoney+";" +
								datas.iCompany);
						intent.putExtra("STARTDAY", mStartDay);
						intent.putExtra("ENDDAY", mEndDay);
						intent.setClass(QRep_14.this, MkqrSt.class);
						startActivity(intent);
					}
				}
			}

		}
	};


	
	/**
	 * Row holder shared by all three levels. What each field holds depends on which level filled
	 * it; at level 0 iFormdate holds the employee id that the lower levels query by.
	 */
	public class RepData {
        public String iFormdate;
        public String iGoods;
        public String iName;
        public String iUnit2;
        public String iCompany;
        public String iMoney;
        public String iCountry;
        public String iNumber;
        public String iPic;
        public String iImpo;
        public int iSort;
	}

	/**
	 * Adapter over a public LinkedList that activity code fills directly. Callers must call
	 * notifyDataSetChanged after changing mList for the list to redraw.
	 */
	private class ReportAdapter extends BaseAdapter {
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		private LayoutInflater mInflater;
		public ReportAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public RepData getData(int position){
			return mList.get(position);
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
			// Every row reports id 0. Click handlers use the position, not this id.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is offered for reuse. The ViewHolder
			// stored as its tag avoids repeated findViewById calls on recycled rows.
			if(convertView == null){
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
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat dft= new DecimalFormat(0+"."+"00");
			RepData data = mList.get(position);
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
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;
			TextView textMoney;
			TextView textNumber;
            TextView textCountry;
            TextView textCompany;
			ImageView imageItem;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_MAIN, 0, "銷貨+員購");
		menu.add(0, MENU_DETAIL, 1, "銷貨(不計員購)");
		menu.add(0, MENU_S1S2, 2, "員購(不計銷貨)");
		menu.add(0, MENU_S1, 3, "零售(不計員購)");
		menu.add(0, MENU_S2, 4, "零售(含員購)");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each choice replaces SQLADD. The list reloads only at level 0; at deeper levels the new
		// filter waits until the next level 0 reload.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_MAIN://// 含內購
			// Kinds 30/31 together with 40/41. The last two choices further require TRADETYPE 5.
			SQLADD="(QKIND ='30' OR QKIND ='31' OR QKIND ='40' OR QKIND ='41')";
			break;
		case MENU_DETAIL://///// 不含內購
			SQLADD="(QKIND ='30' OR QKIND ='31')";
			break;
		case MENU_S1S2://///// 僅內購
			SQLADD="(QKIND ='40' OR QKIND ='41')";
			break;
		case MENU_S1:   ///// 零售不含內購
			SQLADD="TRADETYPE='5' and (QKIND ='30' OR QKIND ='31')";
			break;   
			case MENU_S2:   ///// 零售含內購
				SQLADD="TRADETYPE='5' and (QKIND ='30' OR QKIND ='31' OR QKIND ='40' OR QKIND ='41')";
				break;
		}
		if(Floor==0){
			setCondition();
			getGroupData(QRep_14.this,mStartDay,mEndDay,null,null);
			mAdapter.notifyDataSetChanged();
		}else{
			Toast.makeText(this, "請返回第一層,才可以這些選項!!", Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * Builds the custom range dialog. Both pickers start on the first and last day of the current
	 * month, and their listeners copy every change into mYear1..mDay2.
	 */
	private View makeDateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.search_date, null, false);
        final Calendar c = Calendar.getInstance();
        // Set day 1, add one month, then subtract one day to reach this month's last day; in a
        // 30-day month this gives day 30.
        c.set(Calendar.DAY_OF_MONTH, 1);
        mYear1 = c.get(Calendar.YEAR);
        mMonth1 = c.get(Calendar.MONTH) + 1;
        mDay1 = c.get(Calendar.DAY_OF_MONTH);
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH) + 1;
        mDay2 = c.get(Calendar.DAY_OF_MONTH);
        dp1 = (DatePicker) view.findViewById(R.id.dp1);
        // DatePicker months are 0-based, so the stored 1-based month is reduced by one here and
        // increased again in the listener.
        dp1	.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                mYear1 = year;
                mMonth1 = monthOfYear + 1;
                mDay1 = dayOfMonth;
            }
        });
        dp2 = (DatePicker) view.findViewById(R.id.dp2);
        dp2	.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                mYear2 = year;
                mMonth2 = monthOfYear + 1;
                mDay2 = dayOfMonth;
            }
        });
        return view;
    }
	
	/**
	 * Returns CUSTNAME, GPSLO and PIC for the given id among qcust entries with TR 40. With no
	 * match all three entries are null; callers use GPSLO as the commission percentage.
	 */
	private String[] getEmpName(SQLiteDatabase sdb,String empid){
		Cursor empCS=sdb.rawQuery("select CUSTNAME,GPSLO,PIC from qcust where CUSTNO='"+empid+"' and TR='40'",null);
		String[] empname=new String[3];
		if(empCS.getCount()>0){
			empCS.moveToFirst();
			empname[0]=empCS.getString(0);
			empname[1]=empCS.getString(1);
			empname[2]=empCS.getString(2);
		}
		empCS.close();
		return empname;
	}
	
	/**
	 * Applies mMode: weeks and months take their bounds from Utilis and load at once, while mode
	 * 104 opens the range dialog and loads only when OK is pressed.
	 */
	private void chkMode(){
		switch(mMode){
		case 102:
			// The Utilis helper returns both bounds in one string separated by "~".
			String[] days = Utilis.getWeekDate().split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
			// The title includes menu_E at index nKind/10-1, which is index 2 for both kinds.
			setTitle(getString(R.string.app_name)+ menu_E[(nKind / 10 - 1)] +":[週統計]");
			getGroupData(QRep_14.this,mStartDay,mEndDay,null,null);
			mAdapter.notifyDataSetChanged();
			break;
		case 103:
			 String[] days1 = Utilis.getMonthDate().split("~");
			 mStartDay = days1[0];
			 mEndDay = days1[1];
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
			setTitle(getString(R.string.app_name)+ menu_E[(nKind / 10 - 1)] +":[月統計]");
			getGroupData(QRep_14.this,mStartDay,mEndDay,null,null);
			mAdapter.notifyDataSetChanged();
			break;
		case 104:
			// Cancel leaves the previous range and list unchanged.
			new AlertDialog.Builder(QRep_14.this).setTitle("銷貨單 搜尋(起始、結束日期)")
			.setView(makeDateDialog())
			.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 // Utilis.format is applied to month and day before they are joined with
					 // slashes, in the same form as the other range bounds.
					 String startDay = mYear1 + "/" + Utilis.format(mMonth1) + "/" + Utilis.format(mDay1);
			         String endDay = mYear2 + "/" + Utilis.format(mMonth2) + "/" + Utilis.format(mDay2);
			         mStartDay = startDay;
			         mEndDay = endDay;
					 mTextDuration.setText(mStartDay+"~"+mEndDay);
					 setTitle(getString(R.string.app_name)+":[日期範圍]");
					 ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
					 ((Button) findViewById(R.id.btn_next_date)).setText("自訂");
					 ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
					 ((Button) findViewById(R.id.btn_prev_date)).setText("範圍");
					 getGroupData(QRep_14.this,mStartDay,mEndDay,null,null);
					 mAdapter.notifyDataSetChanged();
				}
			})
			.show();
			break;
		}
		// Runs right after the dialog is shown in mode 104, so until OK is pressed the header
		// still shows the previous range.
		setCondition();
	}
}
