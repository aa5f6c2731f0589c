/*
 * Shows product ranking reports over a day, week, month, date range or batch: new items, best
 * sellers, order summaries, preorders and restock suggestions. getGroupData picks the report from
 * mGroupMode and mMode and builds SQL on the local qitems table. When the device is online and the
 * ini flags allow it, the SQL and dates are posted instead to a server script on a worker thread,
 * and the matching Handler turns the reply into RepData rows on the UI thread. Every path fills
 * mAdapter.mList and the shared running totals (T10 through Profits) that feed the summary labels.
 * Long presses open menus that print or export the list, write purchase detail rows into qdetail
 * through makeD, makeE, makeF and makeV, or pick a country to build a photo album. Taps draw a
 * color and size stock grid with makeTable and TableRowView.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.TableAdapter;
import com.example.pupumeow.test.code.CodeList;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.ItemData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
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

// Report activity; the handlers below fill the report table and lists from downloaded data.
// Handles the country picker result, builds the report query and sends it to the server
// on a background thread.
/**
 * Report screen that groups data by day, week, month, a picked date range or the newest batch,
 * chosen by mMode.
 */
// Quantity report screen: loads sales and stock counts for each department and color/size
// and lays them out as table rows.
public class QRep_01 extends Activity {
	/**
	 * Report kind, 1 to 5. It picks the branch in getGroupData and the long-press menu, and it
	 * indexes mode_E for titles, so a value above 5 would make setTitle throw.
	 */
	int mGroupMode = 1;

	/**
	 * Date parts edited by makeDateDialog. Months are 1-based here and are converted to and from
	 * the 0-based months DatePicker uses.
	 */
	private int mYear1 = 0, mYear2 = 0, mMonth1 = 0, mMonth2 = 0, mDay1 = 0, mDay2 = 0;
	/**
	 * Table cell text keyed by row base plus column index. The base comes from mCountRow (i*100 in
	 * makeTable, i*200 in the other builders). A row with more columns than the base step would
	 * overwrite the next row's keys.
	 */
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	/**
	 * Maps a row position to the base key used in mCountCell. TableRowView reads it by position,
	 * so both maps must be filled before rows are created.
	 */
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();

	/**
	 * Shared progress dialog for every server request. Each worker thread dismisses it in its
	 * finally block.
	 */
	public ProgressDialog myDialog = null;
	
// 商品報表資料
	public class RepData{
    	public String iGoods;
    	public String iName;
    	public String iCompany;
    	public String iFormdate;
    	public String iUnit2;
    	public String iMoney;
    	public String iPic;
    	public String iImpo;

    	/**
    	 * Shown in the number line of a row; its content depends on the report branch (sizes, or
    	 * colors and sizes).
    	 */
    	public String iNumber;
    	/**
    	 * Numeric sort key. The handlers and branch B insert rows so that larger values come
    	 * first. Branch C stores the running position here instead.
    	 */
    	public int iSort;
    	public String iCountry;
	}	
	
    /**
     * Item most recently long-pressed, clicked or printed. The menu callbacks and goQhis read it
     * after the dialog closes.
     */
    RepData datas = null;
	private final int RESULT_GALLERY = 6666;
	/**
	 * Request code for the country picker started by selectCountry and handled in
	 * onActivityResult.
	 */
	private final int COUNTRY_CODE = 1001;

	/**
	 * Album list file written by mHandlerQDR_30 and passed to Mkqr. The path is the external
	 * storage root plus an ini value plus a fixed file name.
	 */
	final String myAlbunList = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(QRep_01.this, "SYS", "YEAR", 8) + File.separator +"Goods_albun.lst";
	/**
	 * Maps built by mHandlerQDR_30, one per album entry, with keys eno, ename, epics, eprice,
	 * supply, ecolor, esize and ebars. The whole list is serialized to myAlbunList.
	 */
	private List<HashMap<String, Object>> albun_list=null;
    /**
     * Message code checked by every handler. A message with any other what value is ignored.
     */
    protected static final int REFRESH_DATA = 1;
	String mKind = null;
	/**
	 * Report date bounds. makeDateDialog reads them by fixed character positions (0-4, 5-7, 8-10),
	 * so they must keep a 10-character year-month-day form with separators at index 4 and 7.
	 */
	String mEndDay=null,mStartDay=null;
	String mDept = "";
	String mPart = "";
	String btns = null;
	/**
	 * Import folder path built from the external storage root and an ini value.
	 */
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(QRep_01.this, "SYS", "YEAR", 7);
	/**
	 * Local image folder. When a downloaded picture path contains the marker folder, the server
	 * prefix is swapped for this path.
	 */
	final String myPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cwbuyer/IMPORT/";
	/**
	 * Fallback picture used when a downloaded record has no usable image path.
	 */
	final String defPic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/img_additem.png";
	/**
	 * When 0, money, cost and margin figures are shown. Any other value hides them and fills the
	 * summary labels with "xxxxxx".
	 */
	int PSWD = 0;
	/**
	 * Ini value that must be greater than 0 before group modes 1 and 2 use the server instead of
	 * the local database.
	 */
	int mCloud = Utilis.toInt(Utilis.getIni(QRep_01.this,"SYS", "DEPT_SEND", 4));
	/**
	 * Running report figures. Per the handler comments, T10/M10 are purchase quantity and money,
	 * T30/M30 sales quantity and money and S30 cost; TT* and TM* are list totals, StkT/StkM stock,
	 * Profit gross margin and Profits its percentage. getGroupData zeroes them before each load.
	 */
	int  T10,M10,T30,M30,S30,TS30,TT10,TT30,TM10,TM30,StkT,StkM,Profit,Profits;
	String clouds = "http://" + Utilis.getIni(QRep_01.this,"SYS", "IMPORT", 1) + File.separator + Utilis.getIni(QRep_01.this,"SYS", "IMPORT", 2) + File.separator;
    
	/**
	 * Each endpoint has a matching handler: 1 replies to mHandlerQDR_11, 2 to mHandlerQDR_12, 3 to
	 * mHandlerQDR_13 and 30 to mHandlerQDR_30.
	 */
	String uriAPI1 = clouds + "qrep01_1.php";
	String uriAPI2 = clouds + "qrep01_2.php";
	String uriAPI3 = clouds + "qrep01_3.php";
	String uriAPI30 = clouds + "qrep01_30.php";
	/**
	 * Comma-split department settings. Index 0 is the department, 5 the part number and 6 its
	 * name, so the ini value needs at least seven fields.
	 */
	String deptStr[] = Utilis.getIni(QRep_01.this,"SYS", "DEPT", 9).split(",");
	String ImportStr[] = Utilis.getIni(QRep_01.this,"SYS", "IMPORT", 9).split(",");
	/**
	 * Department codes and names for the per-department grid. Index 0 is this part; the rest come
	 * from the qcust query in onCreate.
	 */
	String[] DepNa, DepNo;
	/**
	 * Comma-split send settings. Index 3 chooses GOODSNAME or PS as the album title, and index 5
	 * is read in onActivityResult.
	 */
	String[] dataSend = Utilis.getIni(QRep_01.this,"SYS", "DATA_SEND", 9).split(",");
	/**
	 * Number of departments in DepNo and DepNa: the other qcust entries plus one for this part.
	 */
	int deptN = 1;
	/**
	 * Country id returned by the picker. It is matched as text against COUNTRY next to the country
	 * name.
	 */
	int   country=0;
	/**
	 * Count of color and size columns in the per-department grid. mHandlerQm derives it from a
	 * reply line; DisplayPart0 derives it from its first query.
	 */
	int ColNoSizN = 0 ;
	String SQLADD = "";

	DatePicker dp1, dp2 ;
	String countryN="";

	/**
	 * Becomes 1 in onCreate when the department differs from the part. Queries then use UNIT20
	 * transfer columns and filter by mDept, and DEPTNO is posted to the server.
	 */
	int nPart = 0;   
	/**
	 * Kind code passed to QHis and to the DBCloud refresh in onResume.
	 */
	int nKind = 30;
    int mMode = 102;   // 101:日,102:週,103:月,108:批號
	/**
	 * Title suffixes indexed by mGroupMode. Entry 0 is empty, so valid indexes run 0 to 5.
	 */
	String[] mode_E = new String[]{"","新品排行","暢銷排行","下單排行","追加排行","預購排行"};
	/**
	 * Supplier flag ("1" or "4") chosen in the mode 3 and 5 menu and forwarded to Mkqr in the
	 * album request.
	 */
	String isSupply = "1";

	/**
	 * Ini flag. The server paths run only when it equals 1 and Utilis.haveInternet is true.
	 */
	int off_line = Utilis.toInt(Utilis.getIni(QRep_01.this,"SYS", "IMPORT", 3));
	
	/**
	 * Order mode 9 or 10, set with isSupply in the menu and appended last to the Mkqr request
	 * string.
	 */
	int orderMode = 9;

	int Wheight = 0;
	/**
	 * Screen width in pixels, used for table cell widths.
	 */
	int Wwidth;
	/**
	 * Table row height. onCreate sets it to a 24th of the screen height.
	 */
	int tableHeight = 30;
	/**
	 * Number of cells that fit across the screen. Cell width is Wwidth divided by this value,
	 * minus 8.
	 */
	int tabless = 6;
	/**
	 * Print or export buffer rebuilt by each long-press print option.
	 */
	StringBuffer sPrintB =new StringBuffer();
    private String batch; // 108 批號查詢用

    /*****************************************************************/
	ListView mListView = null;
    /**
     * Backs mListView. Handlers and getGroupData fill its mList directly and then call
     * notifyDataSetChanged.
     */
    ReportAdapter mAdapter = null;
	ExpandableListView mExpandListView = null;
    TextView mTextDuration = null;

	private LinearLayout lTableView = null;
	/**
	 * Container that receives one TableRowView per grid row. Each grid builder clears it first.
	 */
	private LinearLayout mLayoutRoot = null;
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
    /**
     * Shared grid. makeE sizes it colors by sizes holding count strings for makeF; DisplayPart0
     * reuses it as one entry per combination holding color, UNIT1 and size.
     */
    String[][] ColNoSiz;
	String[] SizeSplit ,ColorSplit;
	/**
	 * Header labels for grid row 0. Its length sets how many value columns each data row fills.
	 */
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	/**
	 * Per-department figures in DisplayPart0. Columns x*3 to x*3+2 hold the main in, sales and
	 * stock values for combination x; the same offsets plus ColNoSizN*3 hold the values shown in
	 * brackets.
	 */
	int [][] Otott;
	/**
	 * qdetail template for the goods being written. It is loaded per goods before makeE and makeF
	 * run and is read by makeV.
	 */
	ItemData detailData;
	String[] bttns;
	/**
	 * Bottom stock panel. It is shown when an item is tapped and hidden when the user starts a
	 * touch scroll.
	 */
	LinearLayout mDisplayStk;

	/**
	 * Turns a qmtrio reply into the per-department grid. Each CRLF-separated line is a row and
	 * each comma-separated value a cell, stored under key line*200 plus column.
	 */
	Handler mHandlerQm = new Handler() {
		public void handleMessage(Message msg) {
			String Lines[], data[];
			String Hresult = null;
			if (msg.what == REFRESH_DATA) {
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				// The reply must contain a CRLF at index 3 or later. Shorter or empty replies
				// leave the current grid untouched.
				if (Hresult != null && Hresult.indexOf("\r\n") > 2) {
					mLayoutRoot.removeAllViews();
					mCountRow.clear();
					mCountCell.clear();
					// Line xx becomes table row xx, so the server must send the header rows first,
					// in the order TableRowView draws them.
					Lines = Hresult.split("\r\n");
					for (int xx = 0; xx < Lines.length; xx++) {
						mCountRow.put(xx, xx*200);
						data = Lines[xx].split(",");
						// Each line is two label columns plus three per combination; for example,
						// 11 values give (11-2)/3 = 3. The value from the last line is the one
						// kept.
						ColNoSizN = (data.length - 2) / 3;
						for (int jj = 0; jj < data.length; jj++){
							mCountCell.put(xx * 200 + jj, data[jj]);
						}
					}
						// Rows are deptN+2: a header, a sub-header and one per department. With
						// deptN 3, five rows are drawn; missing keys show "X".
						if (mCountCell.size() > 0) {
						ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
						table.removeAll(table);						
						for (int i = 0; i <= deptN +1; i++) {
							TableAdapter.TableCell[] titles = new TableAdapter.TableCell[ColNoSizN * 3 + 2];
							for (int k = 0; k < titles.length; k++) {
								titles[k] = new TableAdapter.TableCell(Wwidth / tabless - 8, tableHeight, 0);
							}
							table.add(new TableAdapter.TableRow(titles));
						}
						// Every row reuses row 0 for cell sizes only. The text comes from
						// mCountRow and mCountCell by position.
						TableAdapter.TableRow tableRow = table.get(0);
						for (int i = 0; i <= deptN +1; i++) {
							TableRowView row = new TableRowView(QRep_01.this, tableRow, 1, i);
							mLayoutRoot.addView(row);
						}
					}
				}
			}
		}
	};

	/**
	 * Fills the new-item ranking from the uriAPI1 reply. Fields 0 to 13 follow the column order of
	 * branch A's SQL: goods, name, colors, sizes, picture, unit, purchases, purchase cost, stock,
	 * for sale, sales money, margin, margin percent and column 13.
	 */
	Handler mHandlerQDR_11 = new Handler() {
		public void handleMessage(Message msg) {
			String Hresult = null,Lineshh[],LineH[];
			if (msg.what == REFRESH_DATA) {
				if(msg.obj instanceof String){
					Hresult = (String) msg.obj;
				}
				// Replies without a record terminator after the first three characters are
				// ignored, and the old list stays.
				if(Hresult != null && Hresult.indexOf("SSSS\r\n")>2){
					if(mAdapter.mList!= null){mAdapter.mList.clear();}
					// Data starts after the "rep01;" marker. If the marker is missing, indexOf
					// gives -1 and the first five characters are skipped.
					Hresult = Hresult.substring(Hresult.indexOf("rep01;")+6);
					Log.i("DOWNLOAD_11",Hresult);
					// Drops the final 6-character terminator, then splits on the rest. For
					// example, "A;..;SSSS\r\nB;..;SSSS\r\n" gives the records "A;.." and "B;..;".
					LineH = Hresult.substring(0, Hresult.length()-6).split(";SSSS\r\n");
					for(int xx = 0;xx<LineH.length;xx++) {
						Lineshh = LineH[xx].split(";");
						RepData data = new RepData();
						// A picture path longer than 10 characters that contains the marker folder
						// after its first character has its server prefix replaced with myPath.
						// Any other value falls back to defPic.
						if(Lineshh[4] != null && Lineshh[4].length() > 10 && Lineshh[4].indexOf("20123")>0){
							data.iPic = Lineshh[4].replace(Lineshh[4].substring(0,Lineshh[4].indexOf("20123/")), myPath);
						} else {
							data.iPic = defPic;
						}	
						data.iFormdate = Lineshh[0];
						data.iGoods = Lineshh[0];
						data.iName = Lineshh[1];
						data.iCountry = Lineshh[2];
						data.iNumber = Lineshh[3];
						data.iUnit2 = Lineshh[5];

						// The public variant drops purchase money and the whole margin text.
						if(PSWD==0){
							data.iImpo = "進:" + Lineshh[6] + "/$:" + Lineshh[7] +
									     " 存:" + Lineshh[8];
							data.iCompany = "毛:" + Lineshh[11] + " " + Lineshh[12] +"%";
						}else{
							data.iImpo = "進:" + Lineshh[6] +
									     " 存:" + Lineshh[8];
							data.iCompany = "";
						}	

						data.iMoney = "銷:" + Lineshh[9] + " /$:" + Lineshh[10];
						// Totals build up across every record and are never reset here. They start
						// from the zeros getGroupData set before posting, so a second reply to the
						// same request would add on top.
						TS30 = TS30 + Utilis.toInt( Lineshh[12]);
						TT30 = TT30 + Utilis.toInt( Lineshh[9]);
						TM30 = TM30 + Utilis.toInt( Lineshh[10]);
						data.iSort = Utilis.toInt( Lineshh[9]);
						TT10 = TT10 + Utilis.toInt( Lineshh[6]);
						StkT = StkT + Utilis.toInt( Lineshh[8]);
						StkM = StkM + Utilis.toInt( Lineshh[13]);

						Profit = Profit + Utilis.toInt( Lineshh[11]);	

						// Integer division happens before Math.round. For example, Profit 333 and
						// TM30 1000 give 33300/1000 = 33. Profit*100 is int arithmetic, so Profit
						// above 21,474,836 overflows.
						if(TM30 >0) {
							Profits = Math.round(Profit*100/TM30);
						} else {
							Profits = 0;
						}
						// Inserts the row before the first one with a smaller iSort, which keeps
						// the list in descending order. Equal keys go after existing ones: with
						// [50,30], a new 30 is appended and a new 40 goes to index 1.
						if (mAdapter.mList.size() > 0) {
							boolean fnd = false;
							for (int sort = 0; sort < mAdapter.mList.size(); sort++) {
								RepData dataS = mAdapter.mList.get(sort);
								if (data.iSort > dataS.iSort) {
									mAdapter.mList.add(sort, data);
									fnd = true;
									break;
								}
							}
							if (!fnd) {
								mAdapter.mList.add(data);
							}
						} else {
							mAdapter.mList.add(data);
						}
					}
					// Refreshes the list, then copies the running totals into the summary labels.
					mAdapter.notifyDataSetChanged();
					((TextView)findViewById(R.id.text_tot)).setText("T:"+ StkT);
					((TextView)findViewById(R.id.text_t10)).setText("T:"+ TT10);
					((TextView)findViewById(R.id.text_t30)).setText("T:"+ TT30);

					if(PSWD==0){
						((TextView)findViewById(R.id.text_mtot)).setText("$:"+ StkM);
						((TextView)findViewById(R.id.text_r10)).setText("$:"+ (TM30 - TM10));
						((TextView)findViewById(R.id.text_m10)).setText("$:"+ TM10);
						((TextView)findViewById(R.id.text_m30)).setText("$:"+ TM30);
						((TextView)findViewById(R.id.text_r30)).setText("$:"+ Profit);
						((TextView)findViewById(R.id.text_rp0)).setText("%:"+ Profits);
					}else{
						((TextView)findViewById(R.id.text_mtot)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_r10)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_m10)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_m30)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_r30)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_rp0)).setText("xxxxxx");
					}						
				} 
			}
		}
	};

	/**
	 * Fills best-seller and batch rankings from the uriAPI2 reply. Fields 2 to 4 are the period's
	 * sales quantity, money and cost, and fields 9 to 13 the all-time purchase, purchase money,
	 * sales, sales money and cost (see the inline notes).
	 */
	Handler mHandlerQDR_12 = new Handler() {
		public void handleMessage(Message msg) {
			String Hresult = null,Lineshh[],LineH[];
			int IS30,IT30,IM30;
			if (msg.what == REFRESH_DATA) {
				if(msg.obj instanceof String){
					Hresult = (String) msg.obj;
				}
				if(Hresult != null && Hresult.indexOf("SSSS\r\n")>2){
					if(mAdapter.mList!= null){mAdapter.mList.clear();}
					Hresult = Hresult.substring(Hresult.indexOf("rep01;")+6);
					LineH = Hresult.substring(0, Hresult.length()-6).split(";SSSS\r\n");
					for(int xx = 0;xx<LineH.length;xx++) {
						Lineshh = LineH[xx].split(";");
						RepData data = new RepData();
						// Period figures are kept per record for the period line. The running
						// totals use the all-time fields.
						IT30 = Utilis.toInt( Lineshh[2]);
						IM30 = Utilis.toInt( Lineshh[3]);
						IS30 = Utilis.toInt( Lineshh[4]);
						if(Lineshh[8] != null && Lineshh[8].length() > 10 && Lineshh[8].indexOf("20123")>0){
							data.iPic = Lineshh[8].replace(Lineshh[8].substring(0,Lineshh[8].indexOf("20123/")), myPath);
						} else {
							data.iPic = defPic;
						}	
						data.iFormdate = Lineshh[0];
						data.iGoods = Lineshh[0];//;英文品號
						data.iName = Lineshh[1];//;商品名稱
						data.iCountry = Lineshh[5];//產國
						data.iNumber = Lineshh[6];//進口商品
						data.iUnit2 = Lineshh[7];//單位
						T10 = Utilis.toInt( Lineshh[9]);  //進貨
						TT10 = TT10 + T10;
						M10 = Utilis.toInt( Lineshh[10]); //進貨$$$
						TM10 = TM10 + M10;
						T30 = Utilis.toInt( Lineshh[11]); //銷貨
						TT30 = TT30 + T30;
						M30 = Utilis.toInt( Lineshh[12]); //銷貨$
						TM30 = TM30 + M30;
						S30 = Utilis.toInt( Lineshh[13]); //成本
						TS30 = TS30 + S30;
						// Rows are ordered by all-time sales money.
						data.iSort = M30;
						if(PSWD==0){
							data.iMoney = "總銷:" + T30 + " /$:" + M30 + "/毛:" + (M30 - S30);
							// Batch reports (mMode 108) have no separate period, so the period
							// line is left empty.
							if(mMode!=108){
								data.iCompany = "本銷:" + IT30 + " /$" + IM30 +"/毛:" + (IM30 - IS30);
							} else {
								data.iCompany = "";
							}
						}else{
							data.iMoney = "總銷:" + T30 + " /$:" + M30;
							if(mMode!=108){
								data.iCompany = "本銷:" + IT30 + " /$" + IM30;
							} else {
								data.iCompany = "";
							}
						}	

						// Stock and profit are recomputed from the running totals after each
						// record, so the label values reflect every record processed.
						StkT = TT10 - TT30;
						StkM = TM10 - TS30;
						Profit = TM30-TM10;		

						if(TM30 >0) {
							Profits = Math.round(Profit*100/TM30);
						} else {
							Profits = 0;
						}

						// Stock per row is that goods' all-time purchases minus its sales, e.g. 40
						// bought and 35 sold shows 5.
						if(PSWD==0){
							data.iImpo = "總進:" + T10 + " /$:" + M10 + 
								 " 總存:" + (T10 - T30);
						}else{	data.iImpo = "總進:" + T10 + 
							   	 " 總存:" + (T10 - T30);
						}	
						if (mAdapter.mList.size() > 0) {
							boolean fnd = false;
							for (int sort = 0; sort < mAdapter.mList.size(); sort++) {
								RepData dataS = mAdapter.mList.get(sort);
									if (data.iSort > dataS.iSort) {
										mAdapter.mList.add(sort, data);
									fnd = true;
									break;
								}
							}
							if (!fnd) {
								mAdapter.mList.add(data);
							}
						} else {
							mAdapter.mList.add(data);
						}
					}
					mAdapter.notifyDataSetChanged();
					((TextView)findViewById(R.id.text_tot)).setText("T:"+ StkT);
					((TextView)findViewById(R.id.text_t10)).setText("T:"+ TT10);
					((TextView)findViewById(R.id.text_t30)).setText("T:"+ TT30);
					if(PSWD==0){
						((TextView)findViewById(R.id.text_mtot)).setText("$:"+ StkM);
						((TextView)findViewById(R.id.text_r10)).setText("$:"+ (TM30 - TM10));
						((TextView)findViewById(R.id.text_m10)).setText("$:"+ TM10);
						((TextView)findViewById(R.id.text_m30)).setText("$:"+ TM30);
						((TextView)findViewById(R.id.text_r30)).setText("$:"+ Profit);
						((TextView)findViewById(R.id.text_rp0)).setText("%:"+ Profits);
					}else{
						((TextView)findViewById(R.id.text_mtot)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_r10)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_m10)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_m30)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_r30)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_rp0)).setText("xxxxxx");
					}						} 
			}
		}
	};

	/**
	 * Fills the order summary from the uriAPI3 reply. Each row shows only the ordered quantity
	 * from field 2, with no money or sorting.
	 */
	Handler mHandlerQDR_13 = new Handler() {
		public void handleMessage(Message msg) {
			String Hresult = null,Lineshh[],LineH[];
			int IS30,IT30,IM30;
			if (msg.what == REFRESH_DATA) {
				if(msg.obj instanceof String){
					Hresult = (String) msg.obj;
				}
				if(Hresult != null && Hresult.indexOf("SSSS\r\n")>2){
					if(mAdapter.mList!= null){mAdapter.mList.clear();}
					Log.i("DOWNLOAD_13",Hresult);
					// Splitting on "S\r\n" leaves "SSS" as an extra last field in each record,
					// which the field indexes below never reach.
					LineH = Hresult.split("S\r\n");

					// Starts at 1, so the first segment, which comes before the first terminator,
					// never becomes a row.
					for(int xx = 1;xx<LineH.length;xx++) {
						Lineshh = LineH[xx].split(";");
						RepData data = new RepData();
						IT30 = Utilis.toInt( Lineshh[2]);
						IM30 = Utilis.toInt( Lineshh[3]);
						IS30 = Utilis.toInt( Lineshh[4]);
						if(Lineshh[8] != null && Lineshh[8].length() > 10 && Lineshh[8].indexOf("20123")>0){
							data.iPic = Lineshh[8].replace(Lineshh[8].substring(0,Lineshh[8].indexOf("20123/")), myPath);
						} else {
							data.iPic = defPic;
						}	
						data.iFormdate = Lineshh[0];
						data.iGoods = Lineshh[0];//;英文品號
						data.iName = Lineshh[1];//;商品名稱
						data.iCountry = Lineshh[5];//產國
						data.iNumber = Lineshh[6];//進口商品
						data.iUnit2 = Lineshh[7];//單位
						T10 = 0;  //進貨
						M30 = 0; //銷貨$
						T30 = 0; //銷貨
						M10 = 0; //進貨$$$
						S30 = 0; //成本
						// M30 was just set to 0, so every row has sort key 0 and rows stay in
						// reply order.
						data.iSort = M30;
						data.iMoney = "";
						data.iCompany = "本訂:" + IT30;
						data.iImpo = "";
						mAdapter.mList.add(data);
					}
					// The totals are not changed here, so the labels show the zeros getGroupData
					// set before posting.
					mAdapter.notifyDataSetChanged();
					((TextView)findViewById(R.id.text_tot)).setText("T:"+ StkT);
					((TextView)findViewById(R.id.text_t10)).setText("T:"+ TT10);
					((TextView)findViewById(R.id.text_t30)).setText("T:"+ TT30);
					if(PSWD==0){
						((TextView)findViewById(R.id.text_mtot)).setText("$:"+ StkM);
						((TextView)findViewById(R.id.text_r10)).setText("$:"+ (TM30 - TM10));
						((TextView)findViewById(R.id.text_m10)).setText("$:"+ TM10);
						((TextView)findViewById(R.id.text_m30)).setText("$:"+ TM30);
						((TextView)findViewById(R.id.text_r30)).setText("$:"+ Profit);
						((TextView)findViewById(R.id.text_rp0)).setText("%:"+ Profits);
					}else{
						((TextView)findViewById(R.id.text_mtot)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_r10)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_m10)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_m30)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_r30)).setText("xxxxxx");
						((TextView)findViewById(R.id.text_rp0)).setText("xxxxxx");
					}						} 
			}
		}
	};

	/**
	 * Builds a photo album from the uriAPI30 reply. Consecutive rows with the same goods number
	 * become one album entry of up to nine rows. Each entry is completed from the newest local
	 * QDETAIL row and the qfact supplier, the list is serialized to myAlbunList, and Mkqr is
	 * started.
	 */
	Handler mHandlerQDR_30 = new Handler() {
		public void handleMessage(Message msg) {
			HashMap<String, Object> maps = new HashMap<String, Object>();
			StringBuffer isList = new StringBuffer();
			StringBuffer isList1 = new StringBuffer();
			StringBuffer isList2 = new StringBuffer();
			String GoodsN,Lineshh[],LineH[],Linesh1[],GoodsNOO,GoodsNo,GoodsM,SupplyM="",SupplyM1="",GoodsPic;
			int Toot=0,ig=0,mkqrGoods=0,iP0;
			String Hresult = null;
			if (msg.what == REFRESH_DATA) {
				if(msg.obj instanceof String){
					Hresult = (String) msg.obj;
				}
				if(Hresult != null && Hresult.indexOf("SSSS\r\n")>2){
					Log.i("DOWNLOAD_REP_01_30",Hresult);
					LineH = Hresult.split("S\r\n");
					SQLiteDatabase db = Utilis.getDB(QRep_01.this);
					Cursor csQdetail;
					// Chooses the entry title: 0 uses GOODSNAME, anything else uses the PS column
					// of QDETAIL.
					mkqrGoods = Utilis.toInt(dataSend[3]);
					albun_list = new ArrayList<HashMap<String, Object>>();
					// Record 1 is the first data record because the split leaves a leading segment
					// at index 0. Its goods number seeds the open group.
					Linesh1 = LineH[1].split(";");
					GoodsNOO = Linesh1[0];
					GoodsN = Linesh1[0];
					// Relies on the query in onActivityResult ordering by SUPPLY and GOODSNO, so
					// rows of one goods arrive together.
					for(int xx=1;xx<LineH.length;xx++) {
						Lineshh = LineH[xx].split(";");
						GoodsN = Lineshh[0];
						// a new goods number, or nine entries collected, closes the current album entry
						if(!GoodsN.equalsIgnoreCase(GoodsNOO) || ig==9){	
							maps = new HashMap<String, Object>();
							csQdetail = db.rawQuery("select SOURCENO,GOODSNAME,SUPPLY,PIC,PS,P0 from QDETAIL where GOODSNO=? order by MID DESC LIMIT 1", new String[]{GoodsNOO});
							if(csQdetail.getCount()>0){
								csQdetail.moveToFirst();
								iP0 = csQdetail.getInt(csQdetail.getColumnIndex("P0"));
								GoodsNo = GoodsNOO + "/" + csQdetail.getString(csQdetail.getColumnIndex("SOURCENO"));
								if(mkqrGoods==0){
									GoodsM = csQdetail.getString(csQdetail.getColumnIndex("GOODSNAME"));
								} else {
									GoodsM = csQdetail.getString(csQdetail.getColumnIndex("PS"));
								}	
								GoodsPic = csQdetail.getString(csQdetail.getColumnIndex("PIC"));
								SupplyM = csQdetail.getString(csQdetail.getColumnIndex("SUPPLY"));
								// After this, GoodsNOO holds the title, which goes into "ename".
								// It is reset to the next goods number at the end of the block.
								GoodsNOO = GoodsM;
							}else{
								iP0 = 99999;
								GoodsNo = GoodsNOO;
								GoodsM = GoodsNOO;
								GoodsPic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/04.jpg";
							}	
							// With no QDETAIL row, SupplyM still holds field 1 of the last row
							// read, or "" for the first group, and that value is looked up in
							// qfact.
							if(SupplyM.length()>0){
								Cursor csf = db.rawQuery("select FACTNAME,MOBIL from qfact where FACTNO=?", new String[]{SupplyM});
								if(csf.getCount()>0){
									csf.moveToFirst();
									SupplyM =  SupplyM + "/" + csf.getString(1);
								}
								csf.close();
							}
							csQdetail.close();
							maps.put("eno", "" + GoodsNo);
							maps.put("ename", "" + GoodsNOO);
							maps.put("epics", "" + GoodsPic);
							maps.put("eprice", iP0 + " x " + Toot + " 件");
							maps.put("supply", "" + SupplyM);
							maps.put("ecolor", "" + isList1.toString());
							maps.put("esize", "" + isList.toString());
							maps.put("ebars", "" + isList2.toString()); 
							albun_list.add(maps);
							isList.delete(0, isList.toString().length());
							isList1.delete(0, isList1.toString().length());
							isList2.delete(0, isList2.toString().length());
							Toot = 0;
							ig = 0;
							GoodsNOO=GoodsN;
						}
						// Field 1 of each row is its supplier. It is kept as the fallback for the
						// next group that has no QDETAIL row.
						SupplyM = Lineshh[1]; 
						// Rows are dealt in turn into three strings: rows 0, 3, 6 to "esize", rows
						// 1, 4, 7 to "ecolor" and rows 2, 5, 8 to "ebars". Each piece is fields 3
						// and 4 followed by the quantity in brackets, with no separator between
						// pieces.
						if (ig%3 == 0){ isList.append(Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")"); } 
						else if(ig%3 == 1) { isList1.append(Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")"); } 
						else {isList2.append(Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")");} 
						// Total quantity of the group, shown in "eprice" as P0 times this count.
						// P0 is 99999 when no QDETAIL row exists.
						Toot = Toot + Utilis.toInt( Lineshh[5]);
						ig++;
					}
					// The last group is still open when the loop ends, and it is written here
					// whenever it holds at least one entry.
					if(ig>0){
						// Same lookup as inside the loop, but the supplier goes to SupplyM1 and is
						// left empty when QDETAIL has no row.
						csQdetail = db.rawQuery("select SOURCENO,GOODSNAME,SUPPLY,PIC,PS,P0 from QDETAIL where GOODSNO=? order by MID DESC LIMIT 1", new String[]{GoodsNOO});
						if(csQdetail.getCount()>0){
							csQdetail.moveToFirst();
							iP0 = csQdetail.getInt(csQdetail.getColumnIndex("P0"));
							GoodsNo = GoodsNOO + "/" + csQdetail.getString(csQdetail.getColumnIndex("SOURCENO"));
							if(mkqrGoods==0){
								GoodsM = csQdetail.getString(csQdetail.getColumnIndex("GOODSNAME"));
							} else {
								GoodsM = csQdetail.getString(csQdetail.getColumnIndex("PS"));
							}	
							GoodsPic = csQdetail.getString(csQdetail.getColumnIndex("PIC"));
							SupplyM1 = csQdetail.getString(csQdetail.getColumnIndex("SUPPLY"));
						}else{
							iP0 = 99999;
							GoodsNo = GoodsNOO;
							GoodsM = GoodsNOO;
							GoodsPic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/04.jpg";
							SupplyM1 = "";
						}	
						csQdetail.close();
						maps = new HashMap<String, Object>();
						maps.put("eno", "" + GoodsNo);
						// The closing entry stores GoodsM (name or PS) as its title, the same
						// value the in-loop entries get through GoodsNOO.
						maps.put("ename", "" + GoodsM);
						maps.put("epics", "" + GoodsPic);
						maps.put("eprice", iP0 + " x " + Toot + " 件");
						maps.put("supply", "" + SupplyM1);
						maps.put("ecolor", "" + isList1.toString());
						maps.put("esize", "" + isList.toString());
						maps.put("ebars", "" + isList2.toString()); 
						albun_list.add(maps);
					}
					db.close();
					// Nothing is written and Mkqr is not started when the reply produced no
					// entries.
					if(albun_list.size()>0){
						try {
							FileOutputStream istream = new FileOutputStream(myAlbunList);
							ObjectOutputStream os = new ObjectOutputStream(istream);
							// The list holds HashMaps of Strings, so ObjectOutputStream can write
							// it as one object.
							if(albun_list!=null && albun_list.size()>0)	 os.writeObject(albun_list);
							os.close();
							istream.close();
							Bundle data = new Bundle();
							Intent intent = new Intent();
							Bundle bundle=new Bundle(); //存放數據
							// Mkqr gets one comma-joined string: file path, "ZZZ", isSupply,
							// "123", start day, end day and orderMode, in that order.
							bundle.putString("Mkqrs", myAlbunList + ",ZZZ,"+isSupply+","+"123,"+mStartDay+","+mEndDay+","+orderMode);
							intent.setClass(QRep_01.this, Mkqr.class);
							intent.putExtras(bundle); 
							startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
							Toast.makeText(QRep_01.this, "相簿檔案寫入失敗", Toast.LENGTH_SHORT).show();
						}

					}
				} 
			}
		}
	};


    /**
     * Receives the country picked through selectCountry. It builds a per-supplier album query for
     * that country and posts it to uriAPI30 on a worker thread; mHandlerQDR_30 handles the reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case COUNTRY_CODE://选择国家
            {
                // A cancelled picker leaves everything unchanged.
                if (resultCode == RESULT_OK) {


                    // Keeps the id, the name and the picture name. The id and name both go into
                    // the COUNTRY filter.
                    country  = data.getIntExtra("country_id",0);
                    String cPic = data.getStringExtra("country_pic");
                    countryN = data.getStringExtra("country_name");
                    double cRate = data.getDoubleExtra("country_rate", 0);

                    try
                    {

                        StringBuffer bufi = new StringBuffer();
                        int sno = Utilis.toInt(dataSend[5]);

                        // Converts the shared start and end days to dash form for good. Later
                        // substring parsing still works because the separators stay at index 4 and
                        // 7.
                        mStartDay = mStartDay.replace("/", "-");
                        mEndDay   = mEndDay.replace("/", "-");

                        // Quotes in the country name are doubled so they stay inside the SQL literal
                        String countryName = countryN == null ? null : countryN.replace("'", "''");

                        // The column order (goods, supplier, source number, UNIT1, size, quantity)
                        // matches the fields 0 to 5 that mHandlerQDR_30 reads, provided the server
                        // returns them in select order.
                        bufi.append("select GOODSNO,SUPPLY,SOURCENO,UNIT1,SIZE,sum(UNIT) from qitems ");
                        bufi.append(" where FORMDATE>='" + mStartDay + "' and FORMDATE<='"+mEndDay+"'");
                        // Matches rows whose COUNTRY holds either the picked name or the numeric
                        // id. A null name becomes the literal text null.
                        bufi.append(" and (QKIND='30' or QKIND='31') and (COUNTRY='" +countryName +"' or COUNTRY='"+country+"')");
                        bufi.append("  and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))");

                        // With a separate part, only rows of the department in deptStr[0] are
                        // included.
                        if (nPart != 0)
                            bufi.append(" and DEPTNO='" + deptStr[0] + "'");
                        // The ordering keeps rows of each goods together within a supplier, which
                        // the grouping in mHandlerQDR_30 depends on.
                        bufi.append(" group by SUPPLY,GOODSNO,SOURCENO,UNIT1,SIZE order by SUPPLY,GOODSNO,UNIT1,SIZE");

                        //查询进口数据
                        StringBuffer bfstr  = new StringBuffer();//用于放置参数值
                        StringBuffer bfstrF = new StringBuffer();//用于放置变量名

                        String Ddy1 = mStartDay.replaceAll("/", "-");
                        String Ddy2 = mEndDay.replaceAll("/", "-");
                        bfstr.append(Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 2)); bfstr.append(";");
                        bfstrF.append("UID"); bfstrF.append(";");
                        bfstr.append(Ddy1); bfstr.append(";");
                        bfstrF.append("STARTDAY"); bfstrF.append(";");
                        bfstr.append(Ddy2); bfstr.append(";");
                        bfstrF.append("ENDDAY"); bfstrF.append(";");
                        // Names and values are paired by position after the split. A ";" inside
                        // any value, including the SQL, would shift every later pair. Here there
                        // are four names and four values.
                        bfstr.append(bufi.toString()); bfstrF.append("SQLADD"); bfstrF.append(";");

                        // String.split drops trailing empty strings. "UID;STARTDAY;ENDDAY;SQLADD;"
                        // gives 4 names, and the value string, which has no trailing ";", gives 4
                        // values.
                        final String[] fields  = bfstr.toString().split(";");
                        final String[] fieldFs = bfstrF.toString().split(";");

                        // Shown on the UI thread before the worker starts, and dismissed by the
                        // worker in its finally block.
                        myDialog = ProgressDialog.show(QRep_01.this,"資料處理中.....", "請稍候.............",true);
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    HttpPost httpRequest =new HttpPost(uriAPI30);
                                    List <NameValuePair>  params=new ArrayList <NameValuePair>();

                                    for(int x=0;x<fields.length;x++)
                                        params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
                                    DefaultHttpClient httpClient = new DefaultHttpClient();
                                    try {
                                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                        HttpResponse httpResponse = httpClient.execute(httpRequest);
                                        // Only a 200 reply is handed to the handler. Other status
                                        // codes and exceptions end silently after the dialog
                                        // closes.
                                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                                            mHandlerQDR_30.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        httpClient.getConnectionManager().shutdown();
                                    }
                                } catch (Exception e) { e.printStackTrace();
                                }finally {
                                    // Runs after both success and failure, so the dialog never
                                    // stays up.
                                    myDialog.dismiss();}
                            }
                        }.start();
                    } catch (Exception e) { e.printStackTrace();}
                }
            }
            break;
        }
    }

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep01);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;// 解析度
		Wheight = dm.heightPixels;
		// Example: a 1920-pixel tall screen gives rows 80 pixels high.
		tableHeight = Wheight/24;
		// Example: a width of 720 gives 720/100+2 = 9 cells; a width of 1080 gives 1080/140+1 = 8
		// cells, each 1080/8-8 = 127 pixels wide.
		tabless = Wwidth<=800?(Wwidth/100)+2:(Wwidth/140)+1;
		
		mTextDuration = (TextView) findViewById(R.id.text_duration);
		// chkMode replaces these for the day, week, month and date-range modes. Batch mode keeps
		// them.
		mStartDay = DateUtil.getCurrentDate();
		mEndDay = mStartDay;
        
		// The caller can choose the starting period mode and report kind; the defaults are 102 and
		// 1.
		mMode = getIntent().getIntExtra("search_mode",102);		
		mGroupMode = getIntent().getIntExtra("search_group", 1);
		
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top2)).setOnClickListener(new MainClick());	
		((Button) findViewById(R.id.btn_sort_top3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top4)).setOnClickListener(new MainClick());
		
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());	
		
		((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());	
		((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());	
		
		lTableView = (LinearLayout)findViewById( R.id.tableview);
		mLayoutRoot = (LinearLayout)findViewById( R.id.root);
				
		mDisplayStk = (LinearLayout)findViewById( R.id.layout_bottom);
		mDisplayStk.setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.list_item);
		mAdapter = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);	
		
		// The top summary bar is hidden when money is masked or for report kind 3.
		if (PSWD==0 && mGroupMode!=3){
			((LinearLayout)findViewById( R.id.layout_top)).setVisibility(View.VISIBLE);
		}else{
			((LinearLayout)findViewById( R.id.layout_top)).setVisibility(View.GONE);
		}
		// nPart becomes 1 when the department and part fields differ.
		mDept = deptStr[0];
		mPart = deptStr[5];
		
		if (!mDept.equalsIgnoreCase(mPart))
			nPart=1;
		
		SQLiteDatabase db = Utilis.getDB( QRep_01.this);	
		// 取得廠商名稱
		String mQTemp = "select CUSTNO,CUSTNAME from qcust where TR='20' and  CUSTNO <>? order by CUSTNO";
		// Lists the TR 20 customers other than this part; they become the extra departments.
		Cursor cs = db.rawQuery(mQTemp, new String[] { mPart });
		if (cs.getCount() > 0) {// 有其他廠商
			// Example: 3 other customers give deptN 4. Slots 1 to 3 are filled from the cursor and
			// slot 0 gets this part below.
			deptN = cs.getCount()+1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			cs.moveToFirst();
			for (int i=0;i<cs.getCount();i++){
				DepNo[i+1] = cs.getString(0);
				DepNa[i+1] = cs.getString(1);
				cs.moveToNext();
			}
		}else{
			deptN = 1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
		}
		// Slot 0 always holds this part's code and the name in deptStr[6].
		DepNo[0] = mPart;
		DepNa[0] = deptStr[6];
		db.close();
		cs.close();

		// Report kind 5 highlights the third button, the same as kind 3.
		switch (mGroupMode) {
		case 1:
			resetButton(R.id.btn_sort_top1);
			break;
		case 2:
			resetButton(R.id.btn_sort_top2);
			break;
		case 3:
			resetButton(R.id.btn_sort_top3);
			break;
		case 4:
			resetButton(R.id.btn_sort_top4);
			break;
		case 5:
			resetButton(R.id.btn_sort_top3);
			break;
		}
		
		// Loads the data for the starting mode and sets the title and date text.
		chkMode();
		
		
		// Shows a menu that depends on mGroupMode for the pressed row. The row is stored in datas
		// first, so the callbacks and goQhis can read it after the dialog.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				datas = (RepData) mAdapter.getItem(position);
				// Kinds 3 and 5 offer album export, per-supplier album export, purchase detail
				// generation (all goods or per supplier), tracking and return.
				if (mGroupMode==3 || mGroupMode==5 ){
					String[] E_Menu = { "輸出採購訂單(附圖)", "依廠商輸出採購訂單(附圖)","產生採購訂單(放在採購新品)","依廠商產生採購訂單(放在採購新品)","追蹤","返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu , new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
							case 0:
								// Online with off_line 1, the country picker starts and
								// onActivityResult continues. Otherwise MakeTransDetail builds the
								// list locally with make_mode 9.
								if (Utilis.haveInternet(QRep_01.this) && off_line == 1 ){
									isSupply = "1";
									orderMode = 9;
									selectCountry();
								}else{
									Intent intent = new Intent();
									intent.setClass(QRep_01.this, MakeTransDetail.class);
									intent.putExtra("make_mode", 9);
									intent.putExtra("make_batch", "");
									intent.putExtra("make_user", "");
									intent.putExtra("make_kind", 1);
									intent.putExtra("make_startday", mStartDay);
									intent.putExtra("make_endday", mEndDay);
									startActivity(intent);
								}
								break;
							case 1:
								if (Utilis.haveInternet(QRep_01.this) && off_line == 1 ){
									isSupply = "4";
									orderMode = 10;
									selectCountry();
								}else{
									Intent intent = new Intent();
									intent.setClass(QRep_01.this, MakeTransDetail.class);
									intent.putExtra("make_mode", 10);
									intent.putExtra("make_batch", "");
									intent.putExtra("make_user", "");
									intent.putExtra("make_kind", 1);
									intent.putExtra("make_startday", mStartDay);
									intent.putExtra("make_endday", mEndDay);
									startActivity(intent);
								}
								break;
							// Writes one qdetail row per goods for the period. Each row holds a
							// color by size quantity grid taken from the confirmed sales and order
							// rows.
							case 2:
								SQLiteDatabase db = Utilis.getDB( QRep_01.this);
								StringBuffer bufItems = new StringBuffer();
								Cursor cs = null;
								int nNew=0;
								String Ddy1 = mStartDay.replaceAll("/", "-");
								String Ddy2 = mEndDay.replaceAll("/", "-");
								// Each date loses its dashes and its first three digits, so each
								// contributes its last five digits and the batch code is ten
								// characters long.
								String mBATCH = Ddy1.replaceAll("-", "").substring(3)+Ddy2.replaceAll("-", "").substring(3);
								String SQLdetail = "delete from qdetail where BATCH=?";
								// Deletes the earlier output for the same batch first, so running
								// this again replaces the rows instead of adding duplicates.
								db.execSQL(SQLdetail, new Object[] { mBATCH });
								// 開始產生訂貨單
								bufItems.append("select GOODSNO,COLOR,SIZE,sum(UNIT) as SUM30 from qitems");
								bufItems.append(" where FORMDATE >= '");
								bufItems.append(Ddy1);
								bufItems.append("'");
								bufItems.append(" and FORMDATE <= '");
								bufItems.append(Ddy2);
								bufItems.append("'");
								bufItems.append(" and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31')");						
								bufItems.append(" group by GOODSNO,COLOR,SIZE");
								cs = db.rawQuery(bufItems.toString(), null);
								// The loop assumes rows of one goods number arrive together and
								// closes a goods when the number changes.
								if (cs.getCount() > 0) {
									cs.moveToFirst();
									String Goods = cs.getString(0);// 取貨號
									String GoodsO=Goods;
									SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
									Cursor csd = db.rawQuery(SQLdetail, new String[] { Goods });
									if (csd.getCount()>0){
										csd.moveToFirst();
										detailData = DBUtil.CItem.parseData(csd, true);
									}else{
										detailData = makeD(db,Goods);
									}
									csd.close();
									// makeE must run for each new template, because it splits that
									// goods' colors and sizes and clears the grid.
									makeE();
									// The cursor starts on the first row, which is read again
									// here, so it is counted under the first goods.
									for (int ii=0;ii<cs.getCount();ii++){
										String Goods1 = cs.getString(0);// 取貨號
										// A change of goods number writes the finished goods, even
										// when its count is 0, then loads and resets the next
										// template.
										if (!GoodsO.equalsIgnoreCase(Goods1)){
											makeF(db,mBATCH,nNew);
											nNew=0;
											GoodsO=Goods1;
											SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
											csd = db.rawQuery(SQLdetail, new String[] { Goods1 });
											if (csd.getCount()>0){
												csd.moveToFirst();
												detailData = DBUtil.CItem.parseData(csd, true);
											}else{
												detailData = makeD(db,Goods1);
											}
											csd.close();
											makeE();
										}
										// Fills the cell whose color and size match the row. Rows
										// with a color or size the template does not list are
										// skipped and not counted.
										for (int ix=0;ix<ColorSplit.length;ix++){
											if (ColorSplit[ix].equalsIgnoreCase(cs.getString(1))){
												for (int iy=0;iy<SizeSplit.length;iy++){
													if (SizeSplit[iy].equalsIgnoreCase(cs.getString(2))){
														ColNoSiz[ix][iy] = cs.getString(3);
														nNew += cs.getInt(3);
														break;
													}
												}
												break;
											}
										}
										cs.moveToNext();
									}
								}
								// Only the last goods is dropped when its total is 0.
								if (nNew!=0){
									makeF(db,mBATCH,nNew);
								}
								db.close();
								cs.close();
								break;
							// Same generation as option 2, but run once for each supplier found in
							// the period, with the supplier code in the batch.
							case 3:
								SQLiteDatabase db1 = Utilis.getDB( QRep_01.this);
								Cursor cs1 = null;
								StringBuffer bufItems1 = new StringBuffer();
								String Ddy11 = mStartDay.replaceAll("/", "-");
								String Ddy22 = mEndDay.replaceAll("/", "-");
								String SQLdetail1 = "select SUPPLY from qitems where FORMDATE>='"+Ddy11+"'"
								                     +" and FORMDATE<='"+Ddy22+"' and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31') group by SUPPLY";
								Cursor csSupply = db1.rawQuery(SQLdetail1, null);
								if (csSupply.getCount()>0){
									csSupply.moveToFirst();
									for (int i=0;i<csSupply.getCount();i++){
										String Supplys = csSupply.getString(0);						
										// Example: the ten-character period code, then "_", then
										// the supplier code.
										String mBATCH2 = Ddy11.replaceAll("-", "").substring(3)+Ddy22.replaceAll("-", "").substring(3)+"_"+Supplys;
										String SQLdetail2 = "delete from qdetail where BATCH=?";
										db1.execSQL(SQLdetail2, new Object[] { mBATCH2 });
										// 開始產生訂貨單
										bufItems1.delete(0, bufItems1.toString().length());
										bufItems1.append("select GOODSNO,COLOR,SIZE,sum(UNIT) as SUM30 from qitems");
										bufItems1.append(" where FORMDATE >= '");
										bufItems1.append(Ddy11);
										bufItems1.append("'");
										bufItems1.append(" and FORMDATE <= '");
										bufItems1.append(Ddy22);
										bufItems1.append("'");
										bufItems1.append(" and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31')");						
										bufItems1.append(" and SUPPLY=? group by GOODSNO,COLOR,SIZE");
										int nNew1=0;
										cs1 = db1.rawQuery(bufItems1.toString(), new String[] { Supplys });
										if (cs1.getCount() > 0) {
											cs1.moveToFirst();
											String Goods = cs1.getString(0);// 取貨號
											String GoodsO=Goods;
											String SQLdetail3 = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
											Cursor csd = db1.rawQuery(SQLdetail3, new String[] { Goods });
											if (csd.getCount()>0){
												csd.moveToFirst();
												detailData = DBUtil.CItem.parseData(csd, true);
											}else{
												detailData = makeD(db1,Goods);
											}
											csd.close();
											makeE();
											for (int ii=0;ii<cs1.getCount();ii++){
												String Goods1 = cs1.getString(0);// 取貨號
												if (!GoodsO.equalsIgnoreCase(Goods1)){
													makeF(db1,mBATCH2,nNew1);
													nNew1=0;
													GoodsO=Goods1;
													String SQLdetail4 = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
													Cursor csd1 = db1.rawQuery(SQLdetail4, new String[] { Goods1 });
													if (csd1.getCount()>0){
														csd1.moveToFirst();
														detailData = DBUtil.CItem.parseData(csd1, true);
													}else{
														detailData = makeD(db1,Goods1);
													}
													csd1.close();
													makeE();
												}
												for (int ix=0;ix<ColorSplit.length;ix++){
													if (ColorSplit[ix].equalsIgnoreCase(cs1.getString(1))){
														for (int iy=0;iy<SizeSplit.length;iy++){
															if (SizeSplit[iy].equalsIgnoreCase(cs1.getString(2))){
																ColNoSiz[ix][iy] = cs1.getString(3);
																nNew1 += cs1.getInt(3);
																break;
															}
														}
														break;
													}
												}
												cs1.moveToNext();
											}
										}
										if (nNew1!=0){
											makeF(db1,mBATCH2,nNew1);
										}
										csSupply.moveToNext();
									}
									csSupply.close();
									db1.close();
									cs1.close();
								}
								
								break;
							// Index 4 is tracking; index 5 (return) and unknown choices do
							// nothing.
							case 4:
								goQhis();
								break;
							default:
								break;
							}
						}
					});	
				}else if (mGroupMode==4){// 廠商追加清單
					String[] E_Menu = { "印製廠商追加清單", "印製廠商追加清單A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu , new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
							case 0:
								int count=mAdapter.getCount();
								if (count>0){
									String compStr[];
									compStr=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
									String sepa="\r\n";
									sPrintB = new StringBuffer();
									// compStr[8] picks the print kind and compStr[0] is printed as
									// the first line.
									sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
									// Loca is the vertical position written into each print
									// command. It grows by the line height after every line.
									int Loca=0;
									Loca+=32; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
									Loca+=50; //Y 
									sPrintB.append("AZ,20,"+Loca+",1,2,0,0,期間:"+mStartDay+"~"+mEndDay+"  商品暢銷追加建議表 "+sepa);
									Loca+=30; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,===============================" +sepa);
									Loca+=22; 
									for (int i=0;i<count;i++){
										datas = (RepData) mAdapter.getItem(i);
										// The color code is the text between the first and last
										// dash of the goods number; for example, "A-12-3" looks up
										// "12".
										String ColName = ColorGetName(QRep_01.this, datas.iGoods.substring(datas.iGoods.indexOf("-")+1, datas.iGoods.lastIndexOf("-")));
										Loca+=50;
										sPrintB.append("AZ,20,"+Loca+",1,2,0,0,"+datas.iName+"/  貨號:"+datas.iGoods+"("+ColName+")"+sepa);
										Loca+=50;
										// Prints the part of iCompany before its first slash,
										// which is the remaining-stock label and count.
										sPrintB.append("AZ,20,"+Loca+",1,2,0,0,品名:"+datas.iCountry+"/    "+datas.iCompany.substring(0,datas.iCompany.indexOf("/"))+"件"+sepa);
										Loca+=50;
										// Keeps iImpo and iMoney up to their last slash, so the
										// trailing money amount is dropped.
										sPrintB.append("AZ,20,"+Loca+",1,2,0,0,"+datas.iImpo.substring(0,datas.iImpo.lastIndexOf("/"))+"    "+datas.iMoney.substring(0,datas.iMoney.lastIndexOf("/"))+"  "+datas.iCompany.substring(datas.iCompany.indexOf("/"))+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",2,2,0,0,--------------------------"+sepa);
										// Header height is 32+50+30+22 = 134 and each item adds
										// 175. The first page is sent after 13 items (134+13*175 =
										// 2409); later pages start at 0 and are sent after 14
										// items.
										if (Loca>2400){
											PosUtilis.startPartPrint(QRep_01.this, sPrintB,Loca);
											sPrintB.delete(0, sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											Loca= 0;
										}
									}
									if (sPrintB.toString().length()>0){
										PosUtilis.startPrint(QRep_01.this, sPrintB,Loca);
									}
								}
								break;
							// Builds the A4 export in the same ";" field and ";SSSS\r\n" record
							// format used by the server replies, and hands it to MkqrSt with MODE
							// 7.
							case 1:
								if (PSWD!=1){
									int count1=mAdapter.getCount();
									if (count1>0){
										String compStr[];
										compStr=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
										// Records end with this terminator so the receiver can
										// split them like a server reply.
										String sepa=";SSSS\r\n";
										sPrintB = new StringBuffer();
										sPrintB.append("期間:"+mStartDay+"~"+mEndDay+"  商品暢銷追加建議表 "+sepa);
										for (int i=0;i<count1;i++){
											datas = (RepData) mAdapter.getItem(i);
											String ColName = ColorGetName(QRep_01.this, datas.iGoods.substring(datas.iGoods.indexOf("-")+1, datas.iGoods.lastIndexOf("-")));
											sPrintB.append(datas.iName+";"+datas.iGoods+"("+ColName+");");
											sPrintB.append(datas.iCountry+";"+datas.iCompany.substring(datas.iCompany.indexOf(":")+1,datas.iCompany.indexOf("/"))+";");
											// Example: "總進:12/本進:5/300.0" yields "12/" (first
											// colon to first slash) plus "5" (last colon to last
											// slash), which gives "12/5".
											sPrintB.append(datas.iImpo.substring(datas.iImpo.indexOf(":")+1,datas.iImpo.indexOf("/")+1)+datas.iImpo.substring(datas.iImpo.lastIndexOf(":")+1,datas.iImpo.lastIndexOf("/"))+";");
											sPrintB.append(datas.iMoney.substring(datas.iMoney.indexOf(":")+1,datas.iMoney.indexOf("/")+1)+datas.iMoney.substring(datas.iMoney.lastIndexOf(":")+1,datas.iMoney.lastIndexOf("/"))+";");
											// Keeps the text after the last colon, which is the
											// sell-through percentage.
											sPrintB.append(datas.iCompany.substring(datas.iCompany.lastIndexOf(":")+1)+sepa);
										}
										// The export string and the period go to MkqrSt as extras.
										Intent intent = new Intent();
										intent.putExtra("SERCH", compStr[0]);
										intent.putExtra("QKIND",mStartDay+"~"+mEndDay+"  最新商品排行");
										intent.putExtra("MODE", 7);
										intent.putExtra("DEPTNO",mDept);
										intent.putExtra("BUFSTR",sPrintB.toString() );
										intent.putExtra("BUFTITLE", "1;2;3"); 
										intent.putExtra("STARTDAY", mStartDay); 
										intent.putExtra("ENDDAY",mEndDay);
										intent.setClass(QRep_01.this, MkqrSt.class);
										startActivity(intent);
									}
								}
								break;
							case 2:
								goQhis();
								break;
							default:
								break;
							}
						}
					});
				}else if (mGroupMode==1){// 新品排行
					String[] E_Menu = { "印製新品排行", "印製新品排行A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu , new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
							case 0:
								int count2=mAdapter.getCount();
								if (count2>0){
									String compStr[];
									compStr=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
									String sepa="\r\n";
									sPrintB = new StringBuffer();
									int Loca=0;
									sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
									Loca+=32; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
									Loca+=50; //Y 
									sPrintB.append("AZ,20,"+Loca+",1,2,0,0,期間:"+mStartDay+"~"+mEndDay+"  新品排行 "+sepa);
									Loca+=30; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,===============================" +sepa);
									// Header height is 32+50+30+10 = 122 and each item adds four
									// 25-unit lines. The first page is sent after 23 items (2422);
									// later pages after 25.
									Loca+=10; 
									for (int i=0;i<count2;i++){
										datas = (RepData) mAdapter.getItem(i);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,商品:"+datas.iGoods+"/"+datas.iName+" ("+datas.iNumber+")"+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iMoney+"  ("+datas.iCountry+")"+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iImpo+"  "+datas.iCompany+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",2,1,0,0,--------------------------"+sepa);
										// The partial page is printed, the buffer is emptied and
										// the UI thread waits 3 seconds before a new buffer of the
										// same print kind is started.
										if (Loca>2400){
											PosUtilis.startPartPrint(QRep_01.this, sPrintB,Loca);
											sPrintB.delete(0, sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											Loca= 0;
										}
									}
									if (sPrintB.toString().length()>0){
										PosUtilis.startPrint(QRep_01.this, sPrintB,Loca);
									}
								}
								break;
							// The A4 export for new items goes to MkqrSt with MODE 8.
							case 1:
								int count=mAdapter.getCount();
								if (count>0){
									String compStr[];
									compStr=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
									String sepa=";SSSS\r\n";
									sPrintB = new StringBuffer();
									sPrintB.append("期間:"+mStartDay+"~"+mEndDay+"  最新商品排行 "+sepa);
									for (int i=0;i<count;i++){
										datas = (RepData) mAdapter.getItem(i);
										sPrintB.append(datas.iGoods+";");
										String GoodsName = datas.iName;
										// Names are cut to 10 characters so the export columns
										// stay short.
										if (datas.iName.length()>10) {
											GoodsName = datas.iName.substring(0,10);
										}
										sPrintB.append(GoodsName+";");
										// iCountry holds the colors text in this report and is cut
										// to 8 characters.
										String ColorName = datas.iCountry;
										if (ColorName.length()>8){
											ColorName = ColorName.substring(0,8);
										}
										sPrintB.append(ColorName+";"+datas.iImpo+";");
										sPrintB.append(datas.iMoney+";"+datas.iCompany+sepa);
									}
									Intent intent = new Intent();
									intent.putExtra("SERCH", compStr[0]);
									intent.putExtra("QKIND",mStartDay+"~"+mEndDay+"  最新商品排行");
									intent.putExtra("MODE", 8);
									intent.putExtra("DEPTNO",mDept);
									intent.putExtra("BUFSTR",sPrintB.toString() );
									intent.putExtra("BUFTITLE", "1;2;3"); 
									intent.putExtra("STARTDAY", mStartDay); 
									intent.putExtra("ENDDAY",mEndDay);
									intent.setClass(QRep_01.this, MkqrSt.class);
									startActivity(intent);
								}
								break;
							case 2:
								goQhis();
								break;
							default:
								break;
							}
						}
					});
				}else if (mGroupMode==2){// 暢銷排行
					String[] E_Menu = { "印製暢銷排行", "印製暢銷排行A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu , new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
							case 0:
								int count3=mAdapter.getCount();
								if (count3>0){
									String compStr[];
									compStr=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
									String sepa="\r\n";
									sPrintB = new StringBuffer();
									int Loca=0;
									sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
									Loca+=32; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
									Loca+=50; //Y 
									sPrintB.append("AZ,20,"+Loca+",1,2,0,0,期間:"+mStartDay+"~"+mEndDay+"  商品暢銷排行 "+sepa);
									Loca+=30; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,===============================" +sepa);
									Loca+=10;
									for (int i=0;i<count3;i++){
										datas = (RepData) mAdapter.getItem(i);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,商品:"+datas.iGoods+"/"+datas.iName+" ("+datas.iNumber+")"+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iMoney+"  ("+datas.iCountry+")"+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iImpo+"  "+datas.iCompany+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",2,1,0,0,--------------------------"+sepa);
										if (Loca>2400){
											PosUtilis.startPartPrint(QRep_01.this, sPrintB,Loca);
											sPrintB.delete(0, sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											Loca= 0;
										}
									}
									if (sPrintB.toString().length()>0){
										PosUtilis.startPrint(QRep_01.this, sPrintB,Loca);
									}
								}
								break;
							// Each money text keeps only what follows its first colon, so the
							// leading label is dropped.
							case 1:
								int count2=mAdapter.getCount();
								if (count2>0){
									String compStr1[];
									compStr1=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
									String sepa=";SSSS\r\n";
									sPrintB = new StringBuffer();
									sPrintB.append("期間:"+mStartDay+"~"+mEndDay+"  商品暢銷排行 "+sepa);
									for (int i=0;i<count2;i++){
										datas = (RepData) mAdapter.getItem(i);
										sPrintB.append(datas.iGoods+";");
										String GoodsName = datas.iName;
										if (datas.iName.length()>10) {
											GoodsName = datas.iName.substring(0,10);
										}
										sPrintB.append(GoodsName+";");
										// Example: "總進:12 /$:300 總存:5" becomes "12 /$:300 總存:5".
										sPrintB.append(datas.iImpo.substring(datas.iImpo.indexOf(":")+1)+";");
										sPrintB.append(datas.iMoney.substring(datas.iMoney.indexOf(":")+1)+";");
										sPrintB.append(datas.iCompany.substring(datas.iCompany.indexOf(":")+1)+sepa);
									}
									Intent intent = new Intent();
									intent.putExtra("SERCH", compStr1[0]);
									intent.putExtra("QKIND",mStartDay+"~"+mEndDay+"  最新商品排行");
									intent.putExtra("MODE", 9);
									intent.putExtra("DEPTNO",mDept);
									intent.putExtra("BUFSTR",sPrintB.toString() );
									intent.putExtra("BUFTITLE", "1;2;3"); 
									intent.putExtra("STARTDAY", mStartDay); 
									intent.putExtra("ENDDAY",mEndDay);
									intent.setClass(QRep_01.this, MkqrSt.class);
									startActivity(intent);
								}
								break;
							case 2:
								goQhis();
								break;
							default:
								break;
							}
						}
					});
				}
				
				// Returning true consumes the long press.
				return true;
			}

		});
		// Starting a touch scroll hides the stock panel and shows a short toast.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {						
					mDisplayStk.setVisibility(View.GONE);
					Toast.makeText(QRep_01.this, "touch",	Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}
		});
		// A tap either opens the gallery for the goods, when there are several departments, or
		// shows a color and size stock grid for it.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,	long ids) {
				final int locations = position;
				String GoodsNo;
				datas = (RepData) mAdapter.getItem(locations);
				SQLiteDatabase db = Utilis.getDB( QRep_01.this);
				StringBuffer SQLStr = new StringBuffer();
				
				// With other departments present, GalleryViewS receives the quoted goods number
				// followed by ";0;1".
				if (deptN >1){ // 有其他廠商資料
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					// The goods number is wrapped in single quotes inside the bundle string.
					bundle.putString("GalleryChild", "'"+datas.iFormdate+"';0;1");
					intent.setClass( QRep_01.this, GalleryViewS.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					// A single department shows the stock panel and builds the grid locally.
					mDisplayStk.setVisibility(View.VISIBLE);
					StringBuffer mColno = new StringBuffer();
					StringBuffer mColname = new StringBuffer();
					StringBuffer mSiz = new StringBuffer();
					int x;
					GoodsNo = datas.iGoods;
					// Only the part before the first dash is the base goods number used in the
					// queries.
					if (datas.iGoods.indexOf("-")>0){
						GoodsNo = datas.iGoods.substring(0,datas.iGoods.indexOf("-"));
					}
					SQLStr.append("select COLOR,UNIT1 from qitems ");
					SQLStr.append(" where GOODSNO=? group by COLOR,UNIT1");
					Cursor cst = db.rawQuery(SQLStr.toString(), new String[] { GoodsNo });
					if (cst.getCount() > 0) {
						cst.moveToFirst();
						for (x = 0; x < cst.getCount(); x++) {
							// Colors and UNIT1 names are joined with the full-width comma and
							// sizes with the ASCII comma, matching the separators makeTable splits
							// on.
							if (mColno.length() <= 0) {									
								mColno.append(cst.getString(0));
								mColname.append(cst.getString(1));
							} else {
								mColno.append("，" + cst.getString(0));
								mColname.append("，" + cst.getString(1));
							}					
							cst.moveToNext();
						}
					}		
					SQLStr = new StringBuffer();		
					SQLStr.append("select SIZE from qitems ");
					SQLStr.append(" where GOODSNO=? group by SIZE");
					Cursor cst1 = db.rawQuery(SQLStr.toString(), new String[] { GoodsNo });
					if (cst1.getCount() > 0) {
						cst1.moveToFirst();
						for (x = 0; x < cst1.getCount(); x++) {
							// Sizes come from all qitems rows of the goods, not only the period.
							if (mSiz.length() <= 0) {										
								mSiz.append(cst1.getString(0));
							} else {
								mSiz.append("," + cst1.getString(0));
							}					
							cst1.moveToNext();
						}
					}
					cst1.close();
					String mSplitSizes = mSiz.toString();
					String mSplitColorNo = mColno.toString();
					String mSplitColor = mColname.toString();
					// makeTable returns without drawing when any of the three lists is empty.
					makeTable(datas.iFormdate,mSplitColorNo,mSplitColor,mSplitSizes);
				}
				db.close();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Calls DBCloud.aa0_aa1_auto_HI with nKind each time the screen returns, then redraws the
		// list.
		DBCloud.aa0_aa1_auto_HI(QRep_01.this,nKind);
		mAdapter.notifyDataSetChanged();
	}
    
	/**
	 * Opens QHis for the long-pressed goods. QHis_mode is 3 for report kind 3 and 1 for every
	 * other kind.
	 */
	private void goQhis(){
		try {
			Intent intent = new Intent();
			intent.putExtra("QHis_kind",nKind);
			// Reading datas here needs a prior long press; a null datas throws and is caught
			// below.
			if (mGroupMode==3){
				intent.putExtra("QHis_mode", 3);
			}else{
				intent.putExtra("QHis_mode", 1);
			}
			intent.putExtra("QHis_User", "");
			intent.putExtra("QHis_Goods", datas.iFormdate);
			intent.setClass(QRep_01.this, QHis.class);
			startActivity(intent);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the period text and the title for the current mode. Mode 104 falls into the default
	 * date-range text.
	 */
	private void setCondition() {
		switch (mMode) {
		case 101:
			mTextDuration.setText(" " + mStartDay+ "~" + mEndDay);
			setTitle(getString(R.string.app_name)+":[依每日]"+mode_E[mGroupMode]);
			break;
		case 102:
			mTextDuration.setText(" " + mStartDay+ "~" + mEndDay);
			setTitle(getString(R.string.app_name)+":[依每週]"+mode_E[mGroupMode]);
			break;
		case 103:
			mTextDuration.setText(" " + mStartDay+ "~" + mEndDay);
			setTitle(getString(R.string.app_name)+":[依每月]"+mode_E[mGroupMode]);
			break;
		case 105:
			mTextDuration.setText(" " + mStartDay+ "~" + mEndDay);
			setTitle(getString(R.string.app_name)+":[依日期範圍]"+mode_E[mGroupMode]);
			break;
		// Batch mode shows the batch code instead of dates. It shows "null" when no batch was
		// found.
		case 108:
			mTextDuration.setText("  批號 : " + batch);
			setTitle(getString(R.string.app_name)+":[依批號]"+mode_E[mGroupMode]);
			break;
		default:
			mTextDuration.setText(" " + mStartDay+ "~" + mEndDay);
			setTitle(getString(R.string.app_name)+":[依日期範圍]"+mode_E[mGroupMode]);
			break;
		}
	}

	/**
	 * Reloads the report for the current mGroupMode and mMode. The list and totals are cleared
	 * first. The chosen branch either fills the list from local SQL or posts the SQL to a server
	 * script and returns. In the server case the labels set at the end show zeros until the
	 * handler updates them.
	 */
	public void getGroupData(Context context,String t1,String t2,String objCol,String ev){
		
		if(mAdapter.mList!=null)
			mAdapter.mList.clear();
		SQLiteDatabase db = Utilis.getDB(context);
		final StringBuffer bufCategory = new StringBuffer();
		StringBuffer stringBuffer = new StringBuffer();
		Cursor cursorGroup = null;
		
		// Server scripts and local queries get dates with dashes.
		if(t1!=null&&t1.length()>0)
			t1=t1.replace("/","-");
		if(t2!=null&&t2.length()>0)
			t2=t2.replace("/","-");
		

		stringBuffer.append("9999999999");

		
		
		// Totals must be zeroed here, because the handlers only add to them.
		T10 = 0;M10 = 0;T30=0;M30=0;
		TT10=0;TM10=0;TT30=0;TM30=0;TS30=0;StkT=0;StkM=0;Profit=0;Profits=0;
		// Branch choice, e.g. kind 5 with mMode 102: A needs kind 1; B needs kind 2 or mode 108; C
		// excludes 5; so D handles it. Kind 4 with 108 lands in B, and kind 3 always ends in D.
		if(mGroupMode==1&&mMode!=108){
			bufCategory.delete(0, bufCategory.toString().length());
			
			// New items are goods with no qitems row dated before the start day; the end day does
			// not limit this local query. Columns 0 to 14 are goods, name, colors, sizes, picture,
			// unit, purchases, purchase cost, stock, FORSALE, net sales, margin, margin percent,
			// column 13 and column 14, ordered by FORSALE.
			bufCategory.append("SELECT GOODSNO,GOODSNAME,max(COLORS),max(SIZES),max(PIC),max(UNIT2),round(sum(UNIT10)),round(sum(UNIT10*P1)),round(sum(UNIT10-UNIT30-UNIT40)),sum(UNIT30)+sum(UNIT40) as FORSALE ," +
					"round(sum(UNIT30*UNITPRICE*DISCOUNT/100)),round(sum(UNIT30*UNITPRICE*DISCOUNT/100-UNIT30*P1)),round(sum(UNIT30*UNITPRICE*DISCOUNT/100-UNIT30*P1)/(sum(UNIT30*UNITPRICE)/100)),round(sum(UNIT30*P1)),round(sum(UNIT10-UNIT30-UNIT40)*P1) FROM qitems " +
					"WHERE GOODSNO not in (select distinct GOODSNO from qitems where FORMDATE<"+sqlString(t1) + ")" +" and ISCONFIRM='Y' group by GOODSNO,GOODSNAME order by FORSALE DESC");
		
			
			
            // The server path needs internet, off_line 1 and mCloud above 0. Otherwise the same
            // SQL runs locally.
            if(Utilis.haveInternet(this)&&off_line==1&&mCloud>0){
    			StringBuffer bfstr = new StringBuffer();
    			StringBuffer bfstrF = new StringBuffer();
    			
    			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
				bfstr.append(";");
				bfstrF.append("UID");bfstrF.append(";");
				 
				// DEPTNO is sent empty when there is no separate part. Split keeps inner empty
				// values, so the pairing by position still holds.
				bfstr.append(nPart==1?mDept:"");
				bfstr.append(";");
				bfstrF.append("DEPTNO");bfstrF.append(";");
				
				bfstr.append(t1);
				bfstr.append(";");
				bfstrF.append("STARTDAY");bfstrF.append(";");
				
				bfstr.append(t2);
				bfstr.append(";");
				bfstrF.append("ENDDAY");bfstrF.append(";");
				
				bfstr.append(bufCategory.toString());
				bfstr.append(";");
				bfstrF.append("SQLADD");bfstrF.append(";");
				
				// Branch A excludes mMode 108, so the value string ends with ";" and split drops
				// the empty batch. Five values are posted and the sixth name, BATCH, is unused.
				if(mMode==108){//batch
					bfstr.append(batch);
					bfstr.append(";");
				}else{
					bfstr.append("");
				}
				bfstrF.append("BATCH");
				
				
				
    			// Names and values are paired by index, so no value may contain ";".
    			final String[] fields = bfstr.toString().split(";");
    			final String[] fieldFs = bfstrF.toString().split(";");		
    	
    			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);           		
    			new Thread() { public void run() { 
    			try{    				
		    			HttpPost httpRequest =new HttpPost(uriAPI1);   			
		    			List <NameValuePair> params=new ArrayList<NameValuePair>();    			
		    			// The loop is bounded by the value count, which may be one less than the
		    			// name count.
		    			for(int x=0;x<fields.length;x++){
		    				params.add(new BasicNameValuePair(fieldFs[x], fields[x])); 
		    			}    			    			
		    			DefaultHttpClient httpClient = new DefaultHttpClient();
		    			try{   				
			    			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  				
			    			HttpResponse httpResponse=httpClient.execute(httpRequest);  			      			
			    			if(httpResponse.getStatusLine().getStatusCode()==200){   				
			    				String strResult=EntityUtils.toString(httpResponse.getEntity());  	
				    			mHandlerQDR_11.obtainMessage(REFRESH_DATA,strResult).sendToTarget();  			    				
			    			}   				
		    			}catch (Exception e) {  
		    				e.printStackTrace();    			
		    			} finally {
		    				httpClient.getConnectionManager().shutdown();
		    			}
    			} catch (Exception e) {  
    				e.printStackTrace();    			
    			} finally {			
    				myDialog.dismiss();   			
    			}			
    			}}.start(); 				
                              
            }else{ 		
            	
				// Rows are appended in the SQL's FORSALE order, so no insertion sort is needed
				// here.
				cursorGroup=db.rawQuery(bufCategory.toString(),null);
				if (cursorGroup.getCount() > 0) {
					cursorGroup.moveToFirst();
					
					for(int x=0;x<cursorGroup.getCount();x++){
					RepData data = new RepData();	
					
					data.iPic=cursorGroup.getString(4);
					
					data.iFormdate= cursorGroup.getString(0);
					data.iGoods=cursorGroup.getString(0);
					data.iName=cursorGroup.getString(1);
					data.iCountry=cursorGroup.getString(2);
					data.iNumber=cursorGroup.getString(3);
					data.iUnit2=cursorGroup.getString(5);
					// Same texts as mHandlerQDR_11 builds from a server record.
					if(PSWD==0){
					data.iImpo="進:"+cursorGroup.getString(6)+"/$:"+cursorGroup.getString(7)+" 存:"+cursorGroup.getString(8);
					data.iCompany="毛:"+cursorGroup.getString(11)+" "+cursorGroup.getString(12) +"%";
					}else{
						data.iImpo="進:"+cursorGroup.getString(6)+" 存:"+cursorGroup.getString(8);
						data.iCompany="";
					}
					data.iMoney="銷:"+cursorGroup.getString(9)+" /$:"+cursorGroup.getString(10);
					
					
					// Each row adds to the totals. Profits is recomputed every row with the same
					// truncating integer division as the handlers.
					TS30+=cursorGroup.getInt(12);
					TT30+=cursorGroup.getInt(9);
					TM30+=cursorGroup.getInt(10);
					data.iSort=cursorGroup.getInt(9);
					
					TT10+=cursorGroup.getInt(6);
					StkT+=cursorGroup.getInt(8);
					
					StkM+=cursorGroup.getInt(13);
					Profit+=cursorGroup.getInt(11);
					// Example: Profit 250 and TM30 1000 give 25; a TM30 of 0 gives 0 instead of
					// dividing.
					if(TM30>0)
						Profits=Math.round(Profit*100/TM30);
					else
						Profits=0;
					
					mAdapter.mList.add(data);	
				
					cursorGroup.moveToNext();
					}
				}
				
				cursorGroup.close();
            }
		}else if(mGroupMode!=3&&(mGroupMode==2||mMode==108)){
			bufCategory.delete(0, bufCategory.toString().length());
			StringBuffer childSQL = new StringBuffer();
				
			bufCategory.append("select GOODSNO,GOODSNAME,"); //0,1
			bufCategory.append(" sum(UNIT30+UNIT40) as SUM30,round(sum(SUBPRICE)) as SUNSUB, round(sum(ACOST)) as SUMCOST "); //2,3,4
			bufCategory.append(",max(COLORS) ,max(SIZES),max(UNIT1),max(PIC) "); //5,6,7,8
			
			// childSQL lists the goods in the same period or batch. The server receives it as
			// SQLADDCHILD.
			childSQL.append("select DISTINCT GOODSNO");
			// Batch mode filters on the batch code and ignores the dates.
			if(mMode==108){//batch
				
				bufCategory.append(" from qitems where BATCH ="+sqlString(batch));
				childSQL.append(" from qitems where BATCH ="+sqlString(batch));
			}else{
				
				bufCategory.append(" from qitems where FORMDATE >= "); 
				bufCategory.append(sqlString(t1)); 
				bufCategory.append(" and FORMDATE <= "); 
				bufCategory.append(sqlString(t2)); 
				
				childSQL.append(" from qitems where FORMDATE >= ");
				childSQL.append(sqlString(t1)); 
				childSQL.append(" and FORMDATE <= "); 
				childSQL.append(sqlString(t2)); 
			}	
			// Kinds 30, 31, 40 and 41 with ISCONFIRM Y are counted as sales.
			bufCategory.append(" and (QKIND ='30' or QKIND ='31' or QKIND ='40' or QKIND ='41' )");
			bufCategory.append("and ISCONFIRM='Y' ");
			childSQL.append(" and (QKIND ='30' or QKIND ='31' or QKIND ='40' or QKIND ='41' )");
			childSQL.append(" and ISCONFIRM='Y' ");
			bufCategory.append(" group by GOODSNO,GOODSNAME");
            // Same online condition as branch A. Seven pairs are posted, ending with ISPART.
            if(Utilis.haveInternet(this) && off_line==1&&mCloud>0){
    	
    			StringBuffer bfstr = new StringBuffer();
    			StringBuffer bfstrF = new StringBuffer();
    			
    			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
				bfstr.append(";");
				bfstrF.append("UID");bfstrF.append(";");
				 
				bfstr.append(nPart==1?mDept:"");
				bfstr.append(";");
				bfstrF.append("DEPTNO");bfstrF.append(";");
				
				bfstr.append(t1);
				bfstr.append(";");
				bfstrF.append("STARTDAY");bfstrF.append(";");
				
				bfstr.append(t2);
				bfstr.append(";");
				bfstrF.append("ENDDAY");bfstrF.append(";");
				
				bfstr.append(bufCategory.toString());
				bfstr.append(";");
				bfstrF.append("SQLADD");bfstrF.append(";");
				
				bfstr.append(childSQL.toString());
				bfstr.append(";");
				bfstrF.append("SQLADDCHILD");bfstrF.append(";");
				
				// The part flag has no trailing ";", so the value count matches the seven names.
				bfstr.append(""+nPart);
				
				bfstrF.append("ISPART");

    			
    			
    			final String[] fields = bfstr.toString().split(";");
    			final String[] fieldFs = bfstrF.toString().split(";");		
    	
    			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);           		
    			new Thread() { public void run() { 
    			try{    				
		    			HttpPost httpRequest =new HttpPost(uriAPI2);   			
		    			List <NameValuePair> params=new ArrayList<NameValuePair>();    			
		    			for(int x=0;x<fields.length;x++){
		    				params.add(new BasicNameValuePair(fieldFs[x], fields[x])); 
		    			}    			    			
		    			DefaultHttpClient httpClient = new DefaultHttpClient();
		    			try{   				
			    			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  				
			    			HttpResponse httpResponse=httpClient.execute(httpRequest);  			      			
			    			if(httpResponse.getStatusLine().getStatusCode()==200){   				
			    				String strResult=EntityUtils.toString(httpResponse.getEntity());   	
				    			mHandlerQDR_12.obtainMessage(REFRESH_DATA,strResult).sendToTarget();  			    				
			    			}   				
		    			}catch (Exception e) {  
		    				e.printStackTrace();    			
		    			} finally {
		    				httpClient.getConnectionManager().shutdown();
		    			}
    			}catch (Exception e) {  
    				e.printStackTrace();    			
    			} finally {			
    				myDialog.dismiss();
    			}
    			}}.start(); 				
                              
            }else{
            	// Local path: one row per goods in the period, each completed with its all-time
            	// figures from a second query.
            	cursorGroup=db.rawQuery(bufCategory.toString(), null);
            	if(cursorGroup!=null&&cursorGroup.getCount() > 0){
            		cursorGroup.moveToFirst();
            		for(int i=0;i<cursorGroup.getCount();i++) {
            			// Columns 2 to 4 are the period's sales quantity, money and cost.
            			int  IT30=0,IM30=0,IS30=0;
            			IT30=cursorGroup.getInt(2);IM30=cursorGroup.getInt(3);IS30=cursorGroup.getInt(4);
            			StringBuffer bufTt = new StringBuffer();            	
            			StringBuffer bufTt1 = bufTt.delete(0, bufCategory.toString().length());
            			bufTt1.append("select QKIND,");
            			if(nPart==0)
            				bufTt1.append(" sum(UNIT10),sum(UNIT30),sum(UNIT40),round(sum(SUBPRICE)),round(sum(ACOST)),USER,DEPTNO ");
            			else
            				bufTt1.append(" sum(UNIT20),sum(UNIT30),sum(UNIT40),round(sum(SUBPRICE)),round(sum(ACOST)),USER,DEPTNO ");
            			bufTt1.append(" from qitems");
            			bufTt1.append(" where ");          			
            			bufTt1.append(" GOODSNO=?");
            			bufTt1.append(" and (ISCONFIRM='Y') ");
            			
            			bufTt1.append(" group by QKIND,USER,DEPTNO");
            			// Grouped by QKIND, USER and DEPTNO. Columns are 0 kind, 1 purchases
            			// (UNIT10, or UNIT20 with a part), 2 UNIT30, 3 UNIT40, 4 sales money, 5
            			// cost, 6 USER and 7 DEPTNO.
            			Cursor cst=db.rawQuery(bufTt1.toString(), new String[] {String.valueOf(cursorGroup.getString(0))});	

					
            			RepData data = new RepData();            
            			data.iPic=cursorGroup.getString(8);
            			data.iFormdate= cursorGroup.getString(0);
            			data.iGoods=cursorGroup.getString(0);
            			data.iName=cursorGroup.getString(1);
            			data.iCountry=cursorGroup.getString(5);
            			data.iNumber=cursorGroup.getString(6);
            			data.iUnit2=cursorGroup.getString(7);
            			
            				T30=0;M30=0;S30=0;T10 = 0;M10 = 0;
            				 if(cst.getCount()>0) {
            					cst.moveToFirst();
            					
            					for(int x=0;x<cst.getCount();x++) { 
            									// Without a part, kind 10 rows are purchases, with
            									// column 5 as purchase money.
            									if(nPart==0&&cst.getInt(0)==10) {
            									T10+=cst.getInt(1);
            									M10+=cst.getInt(5);
            									TT10+=cst.getInt(1);
            									TM10+=cst.getInt(5);
            								}else if(nPart==1&&(cst.getInt(0)==20 || cst.getInt(0)==21) && cst.getString(6).equalsIgnoreCase(mDept)) {
            									T10+=cst.getInt(1);
            									M10+=cst.getInt(5);
            									TT10+=cst.getInt(1);
            									TM10+=cst.getInt(5);	
            								}else if(nPart==1&&cst.getInt(0)==21 && !cst.getString(6).equalsIgnoreCase(mDept)){ 
            									T10-=cst.getInt(1);
            									M10-=cst.getInt(5);
            									TT10-=cst.getInt(1);
            									TM10-=cst.getInt(5);	
            								}else if(nPart==0||(nPart==1&&(cst.getString(7).equalsIgnoreCase(mDept)))){
            									if(cst.getInt(0)==30|cst.getInt(0)==31|cst.getInt(0)==40|cst.getInt(0)==41){
            										T30=T30+cst.getInt(2)+cst.getInt(3);
            										M30+=cst.getInt(4);
            										S30+=cst.getInt(5);
            										TS30+=cst.getInt(5);
            										TT30=TT30+cst.getInt(2)+cst.getInt(3);
            										TM30+=cst.getInt(4);	
            									}
            								}
            						cst.moveToNext();	
            					}
            					cst.close();
            				}		
            				 
                    	 		// Sorted by all-time sales money, highest first.
                    	 		data.iSort=M30;  
            				if(PSWD==0){
            					data.iMoney="總銷:"+T30+" /$:"+M30+"/毛:"+(M30-S30);
            					if(mMode!=108)
            						data.iCompany="本銷:"+IT30+" /$"+IM30+"/毛:"+(IM30-IS30);
            					else
            						data.iCompany="";
            				}else{
            					data.iMoney="總銷:"+T30+" /$:"+M30;
            					if(mMode!=108)
            						data.iCompany="本銷:"+IT30+" /$"+IM30;
            					else
            						data.iCompany="";
            				}
            				// Stock is total purchases minus total sales, and StkM is purchase
            				// money minus cost of sales.
            				StkT=TT10-TT30;// totalqt
            				StkM=TM10-TS30;// totalmoney
            				Profit=TM30-TM10;
            				if(TM30>0)
            					Profits=Math.round(Profit*100/TM30);
            				else
            					Profits=0;
            				if(PSWD==0){
            					data.iImpo="總進:"+T10+" /$:"+M10+" 總存:"+(T10-T30);
            				}else{
            					data.iImpo="總進:"+T10+" 總存:"+(T10-T30);
            				}
            					
            					// keep the list ordered by sales amount, highest first
            					if(mAdapter.mList.size()>0){
            						boolean fnd=false;
		            				for (int sort=0;sort<mAdapter.mList.size();sort++){
		            					RepData dataS = mAdapter.mList.get(sort);
		            					if(data.iSort>dataS.iSort){
		            						mAdapter.mList.add(sort, data);
		            						fnd= true;
		            						break;
		            					}
		            				}
		            				if(!fnd)
		            					mAdapter.mList.add(data);
		            			}else{
		            				mAdapter.mList.add(data);
		            			}
          
            				cursorGroup.moveToNext();
            		}
           
            	}
            	cursorGroup.close();
			}
		
		}else if(mGroupMode!=3&&mGroupMode!=5){
			bufCategory.delete(0, bufCategory.toString().length());
			
			// The date range only chooses which GOODSNOS qualify through the subquery. The outer
			// sums cover every row of those goods, whatever its date.
			bufCategory.append("SELECT  qitems.SUPPLY, qfact.FACTNAME,qitems.GOODSNOS, qitems.GOODSNAME,qitems.PIC,");
			bufCategory.append("qitems.P0  ,qitems.COLORS,qitems.SIZES,qitems.UNIT2,sum( qitems.UNIT10) ,round( max(qitems.P1)*sum(qitems.UNIT10)),"
					+ "sum(qitems.UNITPRICE*qitems.UNIT30) ,sum( qitems.UNIT30),"
					+ "sum( qitems.UNIT10)-sum( qitems.UNIT30), round(sum( qitems.UNIT30)/ sum( qitems.UNIT10)*100)"
					+ " FROM qitems left join qfact on qitems.SUPPLY=qfact.FACTNO WHERE qitems.GOODSNOS"
					+ " in(select DISTINCT GOODSNOS from qitems where FORMDATE>=? and FORMDATE<=? " +
					" and UNIT10>0 )"
							+ " group by  qitems.SUPPLY, qitems.GOODSNOS, qitems.GOODSNAME,qitems.P0,qitems.PIC");
			// A goods is kept when purchases minus sales is under 10, both are above 10 and sales
			// are at least half of purchases. For example, 40 bought and 35 sold leaves 5 and
			// passes, while 40 bought and 25 sold leaves 15 and is dropped.
			bufCategory.append(" having sum( qitems.UNIT10)-sum( qitems.UNIT30)<10 and sum( qitems.UNIT30)>10 and sum( qitems.UNIT10)>10 and"
					+ "  sum( qitems.UNIT30) / sum( qitems.UNIT10)>=0.5 ");
			bufCategory.append(" order by qitems.SUPPLY,GOODSNOS, sum( qitems.UNIT30) desc");
		
			int T=0;
			// The two placeholders take the start and end days, already in dash form.
			cursorGroup=db.rawQuery(bufCategory.toString(),new String[] {String.valueOf(t1), String.valueOf(t2)});
			if (cursorGroup.getCount() > 0) {
				while(cursorGroup.moveToNext()) {
				RepData data = new RepData();	
				
				data.iPic=cursorGroup.getString(4);
				
				// iFormdate keeps the part before the first dash as the base goods number for
				// tracking.
				data.iFormdate=cursorGroup.getString(2).substring(0, cursorGroup.getString(2).indexOf("-"));
				data.iGoods=cursorGroup.getString(2);
				data.iName=cursorGroup.getString(0)+"/"+cursorGroup.getString(1);
				data.iCountry=cursorGroup.getString(3)+"("+cursorGroup.getString(5)+")";
				data.iNumber=cursorGroup.getString(6)+"/"+cursorGroup.getString(7);
				data.iUnit2=cursorGroup.getString(8);		
				
				bufCategory.delete(0, bufCategory.toString().length());				
				// All-time purchases and sales for the goods, counting confirmed, O, R and checked
				// N rows.
				bufCategory.append("select sum(UNIT10),sum(UNIT30),sum(UNIT40) from qitems" +
						" where GOODSNOS=? and " +
						"(ISCONFIRM='Y' or (ISCONFIRM='O' or ISCONFIRM='R') or (ISCONFIRM='N' and ISCHECK='Y'))"				
				);
			
        		Cursor cst=db.rawQuery(bufCategory.toString(), new String[] {data.iGoods});	
        		if(cst.getCount()>0) {
	        		cst.moveToFirst();				
					// Shows total purchases, then the period's purchase quantity and purchase
					// value from the grouped query.
					data.iImpo="總進:"+cst.getInt(0)+"/本進:"+cursorGroup.getInt(9)+"/"+cursorGroup.getDouble(10);
					data.iMoney="總銷:"+(cst.getInt(1)+cst.getInt(2))+"/本銷:"+cursorGroup.getInt(12)+"/"+cursorGroup.getDouble(11);
					// Sell-through is the rounded percentage of purchases sold, e.g. 35 of 40
					// gives 88%. It is left blank when purchases are 0.
					data.iCompany="尚存:"+(cst.getInt(0)-(cst.getInt(1)+cst.getInt(2)))+"/銷率:";
					if(cst.getInt(0)>0)
						data.iCompany=data.iCompany+Math.round((cst.getDouble(1)+cst.getDouble(2))/cst.getDouble(0)*100.0)+"%";
					// iSort holds the position, so rows stay in SQL order.
					T+=1;data.iSort=T;
					mAdapter.mList.add(data);		
					TT10+=cst.getInt(0);
					TM10+=cursorGroup.getInt(10);
					TT30=TT30+cst.getInt(1)+cst.getInt(2);
					TM30+=cursorGroup.getInt(11);
				}else{
					// When the all-time query returns no row, the grouped query's own remainder
					// and percentage are used.
					data.iImpo="本進:"+cursorGroup.getInt(9)+"/"+cursorGroup.getDouble(10);
					data.iMoney="本銷:"+cursorGroup.getInt(12)+"/"+cursorGroup.getDouble(11);
					data.iCompany="尚存:"+cursorGroup.getString(13)+"/銷率:"+cursorGroup.getString(14)+"%";
					T+=1;data.iSort=T;
					mAdapter.mList.add(data);		
								
					TT10+=cursorGroup.getInt(9);
					TM10-=cursorGroup.getInt(10);
					TT30+=cursorGroup.getInt(12);
					TM30-=cursorGroup.getInt(11);
				}
				cst.close();
				StkT=TT10-TT30;// totalqt
				StkM=TM10-TM30;// totalmoney
				}
			}
			cursorGroup.close();
		}else{
			bufCategory.delete(0, bufCategory.toString().length());
			
			bufCategory.append("select GOODSNO,GOODSNAME,"); //0,1
			bufCategory.append(" sum(UNIT30+UNIT40) as SUM30,round(sum(SUBPRICE)) as SUNSUB, sum(ACOST) as SUMCOST ");//2,3,4
			bufCategory.append(",max(COLORS) ,max(SIZES),max(UNIT1),PIC from qitems"); //5,6,7,8
			bufCategory.append(" where FORMDATE >= "); 
			bufCategory.append(sqlString(t1)); 
			bufCategory.append(" and FORMDATE <= "); 
			bufCategory.append(sqlString(t2)); 
			bufCategory.append(" and (QKIND ='30' or QKIND ='31' or QKIND ='40' or QKIND ='41' )");
			// Only orders count here: status O, or N that has been checked.
			bufCategory.append(" and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))");
			
			bufCategory.append(" group by GOODSNO,GOODSNAME,PIC");
           // Only report kind 3 uses the server. Kind 5 always runs locally.
           if(Utilis.haveInternet(this) && off_line==1&&mGroupMode==3){
   	
   			StringBuffer bfstr = new StringBuffer();
   			StringBuffer bfstrF = new StringBuffer();
   			
   			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
				bfstr.append(";");
				bfstrF.append("UID");bfstrF.append(";");
				 
				bfstr.append(nPart==1?mDept:"");
				bfstr.append(";");
				bfstrF.append("DEPTNO");bfstrF.append(";");
				
				bfstr.append(t1);
				bfstr.append(";");
				bfstrF.append("STARTDAY");bfstrF.append(";");
				
				bfstr.append(t2);
				bfstr.append(";");
				bfstrF.append("ENDDAY");bfstrF.append(";");
				
				bfstr.append(bufCategory.toString());
				bfstr.append(";");
				bfstrF.append("SQLADD");bfstrF.append(";");
				
				// Kind 3 in batch mode posts the batch code too, although the SQL filters by date.
				if(mMode==108){//batch
					bfstr.append(batch);
					bfstr.append(";");
				}else{
					bfstr.append("");
				}
				bfstrF.append("BATCH");
				
				
				
   			final String[] fields = bfstr.toString().split(";");
   			final String[] fieldFs = bfstrF.toString().split(";");		
   	
   			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);           		
   			new Thread() { public void run() { 
   			try{    				
	    			HttpPost httpRequest =new HttpPost(uriAPI3);   			
	    			List <NameValuePair> params=new ArrayList<NameValuePair>();    			
	    			for(int x=0;x<fields.length;x++){
	    				params.add(new BasicNameValuePair(fieldFs[x], fields[x])); 
	    			}    			    			
	    			DefaultHttpClient httpClient = new DefaultHttpClient();
	    			try{   				
		    			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  				
		    			HttpResponse httpResponse=httpClient.execute(httpRequest);  			      			
		    			if(httpResponse.getStatusLine().getStatusCode()==200){   				
		    				String strResult=EntityUtils.toString(httpResponse.getEntity());
			    			mHandlerQDR_13.obtainMessage(REFRESH_DATA,strResult).sendToTarget();  			    				
		    			}   				
	    			}catch (Exception e) {  
	    				e.printStackTrace();    			
	    			} finally {
	    				httpClient.getConnectionManager().shutdown();
	    			}
   			} catch (Exception e) {  
   				e.printStackTrace();    			
   			} finally {			
   				myDialog.dismiss();
   			}
   			}}.start();  
           }else{
			// Each row shows only the ordered quantity; rows keep SQL order.
			cursorGroup=db.rawQuery(bufCategory.toString(), null);
			if(cursorGroup!=null&&cursorGroup.getCount() > 0){
				cursorGroup.moveToFirst();
				for(int i=0;i<cursorGroup.getCount();i++) {
					
					int IT30=cursorGroup.getInt(2);
					
					RepData data = new RepData();	
					data.iPic=cursorGroup.getString(8);
					data.iFormdate= cursorGroup.getString(0);
					data.iGoods=cursorGroup.getString(0);
					data.iName=cursorGroup.getString(1);
					data.iCountry=cursorGroup.getString(5);
					data.iNumber=cursorGroup.getString(6);
					data.iUnit2=cursorGroup.getString(7);
					
					T30=0;M30=0;S30=0;T10 = 0;M10 = 0;
		        	 		data.iSort=M30;  
					data.iMoney="";
					// Column 2 is the period's quantity ordered.
					data.iCompany="本訂:"+IT30;
					data.iImpo="";
	            					mAdapter.mList.add(data);
				
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();
           }
		}
	
		((TextView) findViewById(R.id.text_tot)).setText("T:"+StkT);
		((TextView) findViewById(R.id.text_t10)).setText("T:"+TT10);
		((TextView) findViewById(R.id.text_t30)).setText("T:"+TT30);
		// Money labels are masked unless PSWD is 0.
		if(PSWD==0){
			((TextView) findViewById(R.id.text_mtot)).setText("$:"+StkM);
			((TextView) findViewById(R.id.text_r10)).setText("$:"+(TM30-TM10));
			((TextView) findViewById(R.id.text_m10)).setText("$:"+TM10);
			((TextView) findViewById(R.id.text_m30)).setText("$:"+TM30);
			((TextView) findViewById(R.id.text_r30)).setText("$:"+Profit);
			((TextView) findViewById(R.id.text_rp0)).setText("%:"+Profits);
		}else{
			((TextView) findViewById(R.id.text_mtot)).setText("xxxxxx");
			((TextView) findViewById(R.id.text_r10)).setText("xxxxxx");
			((TextView) findViewById(R.id.text_m10)).setText("xxxxxx");
			((TextView) findViewById(R.id.text_m30)).setText("xxxxxx");
			((TextView) findViewById(R.id.text_r30)).setText("xxxxxx");
			((TextView) findViewById(R.id.text_rp0)).setText("xxxxxx");
		}
		
		db.close();
	}

	/**
	 * Returns a quoted SQL literal with inner quotes doubled, e.g. a'b becomes 'a''b'. A null
	 * value becomes the literal 'null' through String.valueOf.
	 */
	private static String sqlString(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Sets all four sort buttons back to green and then colors the chosen one yellow. The order
	 * matters because the chosen id is one of the four.
	 */
	private void resetButton(int id) {
		((Button) findViewById(R.id.btn_sort_top1))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top3))
				.setBackgroundResource(R.drawable.keypad_green);

		((Button) findViewById(R.id.btn_sort_top2))
				.setBackgroundResource(R.drawable.keypad_green);

		((Button) findViewById(R.id.btn_sort_top4))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(id))
				.setBackgroundResource(R.drawable.keypad_yellow);

	}

	/**
	 * Builds the two-picker dialog body from the current start and end days. The pickers write
	 * back into the mYear, mMonth and mDay fields, which the dialog's OK handler in chkMode reads.
	 */
	private View makeDateDialog() {

		LayoutInflater li = LayoutInflater.from(this);
		View dview = li.inflate(R.layout.search_date, null, false);

		// The fixed positions require the 10-character form. A shorter date string throws here.
		mYear1 = Utilis.toInt(mStartDay.substring(0, 4));
		mMonth1 = Utilis.toInt(mStartDay.substring(5, 7));
		mDay1 = Utilis.toInt(mStartDay.substring(8, 10));
		mYear2 = Utilis.toInt(mEndDay.substring(0, 4));
		mMonth2 = Utilis.toInt(mEndDay.substring(5, 7));
		mDay2 = Utilis.toInt(mEndDay.substring(8, 10));

		dp1 = (DatePicker) dview.findViewById(R.id.dp1);
		// DatePicker months are 0-based, so 1 is subtracted here and added back in the listener.
		dp1.init(mYear1, mMonth1 - 1, mDay1,
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear1 = year;
						mMonth1 = monthOfYear + 1;
						mDay1 = dayOfMonth;
					}
				});

		dp2 = (DatePicker) dview.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2,
				new DatePicker.OnDateChangedListener() {

					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear2 = year;
						mMonth2 = monthOfYear + 1;
						mDay2 = dayOfMonth;
					}
				});

		return dview;
	}

	/**
	 * Serializes the grid into detailData.mCountList and inserts a qdetail row for the goods.
	 * makeE must have run for this goods first, because it empties mCountList and sizes the grid.
	 */
	private void makeF(SQLiteDatabase db, String mBATCH, int Total) {
		for (int c = 0; c < ColorSplit.length; c++) {
			for (int s = 0; s < SizeSplit.length; s++) {
				// Sizes are joined with "," and colors with "，". For example, 2 colors by 3 sizes
				// [[1,0,2],[0,0,4]] gives "1,0,2，0,0,4".
				detailData.mCountList += ColNoSiz[c][s];
				if (s < SizeSplit.length - 1)
					detailData.mCountList += ",";
			}
			if (c < ColorSplit.length - 1)
				detailData.mCountList += "，";
		}
		// Total becomes the IMPO column through makeV.
		detailData.batch = mBATCH;
		detailData.nTotalCount = Total;
		// The row values come from makeV, which reads the shared detailData.
		db.insert("qdetail", null, makeV(mBATCH));
	}

	/**
	 * Splits the template's color codes on the full-width comma and its sizes on the ASCII comma,
	 * then allocates a grid of that shape filled with "0".
	 */
	private void makeE() {
		ColorSplit = detailData.mColorsNo.split("，");
		SizeSplit = detailData.mSizes.split(",");
		detailData.mCountList = "";
		// Same as new String[colors][sizes]. Every cell is set to "0" so makeF never writes null.
		String[][] n2 = (String[][]) Array.newInstance(String.class,
				ColorSplit.length, SizeSplit.length);
		ColNoSiz = n2;
		for (int c = 0; c < ColorSplit.length; c++)
			for (int s = 0; s < SizeSplit.length; s++)
				ColNoSiz[c][s] = "0";
	}

	/**
	 * Returns the newest qdetail row for the goods as a template. Otherwise it builds one from the
	 * goods' newest qitems row, or returns an empty ItemData when neither exists.
	 */
	private ItemData makeD(SQLiteDatabase db, String Goods) {
		ItemData detailData;

		String SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
		Cursor csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });

		// Callers check the same qdetail query first, so this branch is hit only when the goods
		// has no qdetail row yet.
		if (csd.getCount() > 0) {
			csd.moveToFirst();
			detailData = DBUtil.CItem.parseData(csd, true);
		} else {
			detailData=new ItemData();
			Cursor cs = db.rawQuery("select distinct * from qitems where GOODSNO=?"
							+ " order by CREATEDATETIME DESC LIMIT 1", new String[] { String.valueOf(Goods) });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				// Same ten-character period code the generation options use for the batch.
				detailData.batch = mStartDay.replaceAll("-", "").substring(3)+ mEndDay.replaceAll("-", "").substring(3);
				detailData.nTR = 30;
				detailData.supply = cs.getString(cs.getColumnIndex("SUPPLY"));
				detailData.nCountry= 0;
				detailData.sourceNo = cs.getString(cs.getColumnIndex("SOURCENO"));
				detailData.GoodsNo = cs.getString(cs.getColumnIndex("GOODSNO"));
				detailData.nGoodsType = cs.getInt(cs.getColumnIndex("GOODSTYPE"));
				detailData.goodsname = cs.getString(cs.getColumnIndex("GOODSNAME"));
				detailData.nUnit1 = cs.getString(cs.getColumnIndex("EMPID"));
				detailData.nUnit2 = cs.getString(cs.getColumnIndex("YEAR"));
				detailData.nUnit = cs.getInt(cs.getColumnIndex("UNIT"));
				detailData.batch = mStartDay.replaceAll("-", "").substring(3)+ mEndDay.replaceAll("-", "").substring(3);
				detailData.dBill = 0;
				detailData.dBillRate = cs.getDouble(cs.getColumnIndex("RATE"));
				detailData.dAddCost = 0;
				detailData.dP0 = cs.getDouble(cs.getColumnIndex("P0"));
				detailData.dP1 = cs.getDouble(cs.getColumnIndex("P1"));
				detailData.dP2 = cs.getDouble(cs.getColumnIndex("P2"));
				detailData.dP3 = cs.getDouble(cs.getColumnIndex("P3"));
				detailData.dP4 = cs.getDouble(cs.getColumnIndex("P4"));
				detailData.dP5 = cs.getDouble(cs.getColumnIndex("P5"));

				detailData.nSeason = cs.getInt(cs.getColumnIndex("SEASON"));
				detailData.time = cs.getString(cs.getColumnIndex("FORMDATE"));
				detailData.nState = cs.getInt(cs.getColumnIndex("STATE"));

				// pic2 is the file name after the last slash of the picture path.
				detailData.pic1 = cs.getString(cs.getColumnIndex("PIC"));
				detailData.pic2 = detailData.pic1.substring(detailData.pic1
						.lastIndexOf("/") + 1);
				detailData.nQualityID = 0;
				detailData.nWashID = 0;
				detailData.nTotalCount = 1;
				detailData.nAccountId = 0;
				detailData.mColors = cs.getString(cs.getColumnIndex("COLORS"));
				// The color code list is taken from the UNIT2 column and the names from COLORS, as
				// read here.
				detailData.mColorsNo = cs.getString(cs.getColumnIndex("UNIT2"));
				detailData.mCountList = "";
				detailData.mSizes = cs.getString(cs.getColumnIndex("SIZES"));//尺寸
			}
			cs.close();
		}
		csd.close();
		return detailData;
	}

	/**
	 * Maps the shared detailData onto qdetail columns for one insert. The batch comes from the
	 * argument and TR is always 30.
	 */
	private ContentValues makeV(String batch) {

		ContentValues v = new ContentValues();

		v.put("SUPPLY", detailData.supply);

		v.put("SOURCENO", detailData.sourceNo);
		v.put("GOODSNO", detailData.GoodsNo);
		v.put("GOODSTYPE", detailData.nGoodsType);
		v.put("GOODSNAME", detailData.goodsname);
		v.put("UNIT1", detailData.nUnit1);
		v.put("UNIT2", detailData.nUnit2);
		// BILL takes ten characters starting at index 2 of the system time string.
		v.put("BILL", DateUtil.getSystemTime().substring(2, 12));
		v.put("BILLRATE", detailData.dBillRate);

		v.put("ADDCOST", detailData.dAddCost);
		v.put("COUNTRY", detailData.nCountry);
		v.put("BATCH", batch);
		v.put("P0", detailData.dP0);
		v.put("P1", detailData.dP1);
		v.put("P2", detailData.dP2);
		v.put("P3", detailData.dP3);
		v.put("P4", detailData.dP4);
		v.put("P5", detailData.dP5);
		v.put("PS", detailData.mPS);
		v.put("SEASON", detailData.nSeason);
		v.put("STATE", detailData.nState);
		v.put("PIC", detailData.pic1);
		v.put("PICTURE", detailData.pic2);
		v.put("WASH_ID", detailData.nWashID);
		v.put("QUALITY_ID", detailData.nQualityID);
		v.put("ACCOUNT", detailData.nAccountId);

		v.put("CREATEDATETIME", Utilis.getCurrentDateDB());
		v.put("IMPO", detailData.nTotalCount);
		v.put("COLOR", detailData.mColors);
		v.put("COLORNO", detailData.mColorsNo);
		// INLIST holds the serialized color by size grid built by makeF.
		v.put("INLIST", detailData.mCountList);//各商品各尺寸數量
		v.put("SIZE", detailData.mSizes);//尺寸
		v.put("TR",30);

		return v;
}

	/**
	 * Sets the period for mMode and reloads. Day, week and month compute their dates; 104 and 105
	 * ask for a range in a dialog; 108 takes the newest batch. setCondition then updates the
	 * period text and title.
	 */
	private void chkMode() {
		switch (mMode) {
		case 101:
			mStartDay = Utilis.getCurrentDate();
			mEndDay = mStartDay;
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
			setTitle(this.getString(R.string.app_name) + ":[每日]" + mode_E[mGroupMode]);
			break;
		// Utilis.getWeekDate returns "start~end", which is split into the two bounds.
		case 102:
			String weekDate = Utilis.getWeekDate();
			String[] date_W = weekDate.split("~");
			mStartDay = date_W[0];
			mEndDay = date_W[1];
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
			setTitle(this.getString(R.string.app_name) + ":[每週]" + mode_E[mGroupMode]);
			break;
		case 103:
			String monthDate = Utilis.getMonthDate();
			String[] date_M = monthDate.split("~");
			mStartDay = date_M[0];
			mEndDay = date_M[1];
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
			setTitle(this.getString(R.string.app_name) + ":[每月]" + mode_E[mGroupMode]);
			break;
		// Waits for the dialog. Data reloads only on OK, and Cancel keeps the current list and
		// dates.
		case 104:
			getIntent().getIntExtra("accountid", 0);
			// The OK handler rebuilds both days from the picker fields as year/MM/dd.
			new AlertDialog.Builder(this).setTitle("銷貨單 搜尋(起始、結束日期)").setView(makeDateDialog())
					.setPositiveButton(this.getString(R.string.str_ok), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									String mF = mYear1 + "/" + Utilis.format(mMonth1) + "/" + Utilis.format(mDay1);
									String mT = mYear2 + "/" + Utilis.format(mMonth2) + "/"+ Utilis.format(mDay2);
									mStartDay = mF;
									mEndDay = mT;
									mTextDuration.setText(QRep_01.this.getString(R.string.str_duration) + " : " + mStartDay + "~" + mEndDay);
									mTextDuration.setText(mStartDay + "~" + mEndDay);
									getGroupData(QRep_01.this, mStartDay, mEndDay, null, null);
									mAdapter.notifyDataSetChanged();
									setTitle(QRep_01.this.getString(R.string.app_name) + ":[日期範圍]" + mode_E[mGroupMode]);
								}
					}).setNegativeButton(this.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
			break;
		// Same dialog flow as 104, reached when the screen is opened with search_mode 105.
		case 105:
			new AlertDialog.Builder(this).setTitle("預購單 搜尋(起始、結束日期)").setView(makeDateDialog())
					.setPositiveButton(this.getString(R.string.str_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					String mF = mYear1 + "/" + Utilis.format(mMonth1) + "/" + Utilis.format(mDay1);
					String mT = mYear2 + "/" + Utilis.format(mMonth2) + "/"+ Utilis.format(mDay2);
					mStartDay = mF;
					mEndDay = mT;
					mTextDuration.setText(QRep_01.this.getString(R.string.str_duration) + " : " + mStartDay + "~" + mEndDay);
					setTitle(QRep_01.this.getString(R.string.app_name) + ":[日期範圍]" + mode_E[mGroupMode]);
					getGroupData(QRep_01.this, mStartDay, mEndDay, null, null);
					mAdapter.notifyDataSetChanged();
				}
			}).setNegativeButton(this.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
			break;
		// Picks the highest non-blank batch code; the dates are not changed.
		case 108:
			SQLiteDatabase sd = Utilis.getDB(this);
			StringBuffer bufCategory = new StringBuffer();
			bufCategory.append("select distinct BATCH from qitems");
			// Comparing with a single space skips empty batch values.
			bufCategory.append(" where BATCH> ' '");
			bufCategory.append(" order by BATCH DESC LIMIT 1");
			Cursor c = sd.rawQuery(bufCategory.toString(), null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				batch = c.getString(0);
			}
			c.close();
			sd.close();
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一批");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一批");
			setTitle(this.getString(R.string.app_name) + ":[依批號結算]" + mode_E[mGroupMode]);
			break;
		}
		// For 104 and 105 this runs before the dialog closes, so it shows the old period until OK
		// sets it again.
		setCondition();
	}

    /**
     * Draws the color by size grid for one goods. Row 0 holds the headers; each later row holds a
     * color code, its name, and for each size three cells for in, sales with orders in brackets,
     * and stock.
     */
    private void makeTable(String kGoods, String kSplitColorNo, String kSplitColor, String kSplitSizes) {
        if (kSplitSizes == null || kSplitSizes.length() <= 0 || kSplitColorNo == null || kSplitColorNo.length() <= 0 || kSplitColor == null || kSplitColor.length() <= 0)
            return;

        mArrayColorNumber.clear();
        mArrayColorNumber.removeAll(mArrayColorNumber);

        mArrayColorName.clear();
        mArrayColorName.removeAll(mArrayColorName);

        // Colors split on the full-width comma and sizes on the ASCII comma, matching how the tap
        // handler joined them.
        String[] tmpColorsNo = kSplitColorNo.split("，");//顏色
        String[] tmpColors = kSplitColor.split("，");//顏色
        String[] tmpSizes = kSplitSizes.split(",");

        double[] attot = new double[tmpSizes.length * tmpColorsNo.length];
        for (int i = 0; i < tmpColorsNo.length; i++) {
            mArrayColorNumber.add(tmpColorsNo[i]);
        }
        //--------------------顏色-----------------------
        String[] tmpNames = kSplitColor.split("，");
        for (int i = 0; i < tmpNames.length; i++) {
            mArrayColorName.add(tmpNames[i]);
        }
        mLayoutRoot.removeAllViews();
        mSizeLink.clear();
        mCountRow.clear();
        mCountCell.clear();
        mSizeLink.add("代碼");
        mSizeLink.add("顏色");
        // ttot holds three cells per color and size at (color*sizes + size)*3 + 0, 1, 2. Example
        // with 3 sizes: color 1, size 2 uses 15, 16 and 17.
        String[] ttot = new String[tmpSizes.length * 3 * tmpColorsNo.length];
        String[] ptot = new String[tmpSizes.length * tmpColorsNo.length];
        for (int i = 0; i < tmpSizes.length * 3 * tmpColorsNo.length; i++) {
            ttot[i] = "0";
        }
        for (int i = 0; i < tmpSizes.length * tmpColorsNo.length; i++) {
            ptot[i] = "";
        }
        // Header order per size is in, sales (orders), stock, which matches the ttot triple order.
        for (int i = 0; i < tmpSizes.length; i++) {
            mSizeLink.add(tmpSizes[i] + "進");
            mSizeLink.add(tmpSizes[i] + "銷(訂)");
            mSizeLink.add(tmpSizes[i] + "存");
        }
        // Row i has base key i*100. Row 0 gets the headers; other rows get the color code in
        // column 0 and the name in column 1.
        for (int i = 0; i <= mArrayColorName.size(); i++) {
            mCountRow.put(i, (i * 100));
            for (int k = 0; k < mSizeLink.size(); k++) {
                if (i == 0) {
                    mCountCell.put(k, mSizeLink.get(k));
                } else {
                    if (k == 0) {
                        mCountCell.put(i * 100 + k, mArrayColorNumber.get(i - 1));
                    } else {
                        mCountCell.put(i * 100 + k, mArrayColorName.get(i - 1));
                    }
                }
            }
        }

        try {
            SQLiteDatabase mDB = Utilis.getDB(this);
            StringBuffer mySqlBuf = new StringBuffer();
            Cursor cs;

            mySqlBuf.delete(0, (mySqlBuf.toString()).length());
            // With a part, rows are split by USER and QKIND so transfers between departments can
            // be signed.
            if (nPart != 0) {
                mySqlBuf.append("select GOODSNO,COLOR,SIZE,USER,QKIND,");
                mySqlBuf.append("sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
                mySqlBuf.append(" from qitems");
                mySqlBuf.append(" where GOODSNO=?");
                mySqlBuf.append(" group by GOODSNO,COLOR,SIZE,USER,QKIND");
                cs = mDB.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(kGoods)});
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    for (int j = 0; j < cs.getCount(); j++) {
                        String acol = cs.getString(cs.getColumnIndex("COLOR"));
                        String asiz = cs.getString(cs.getColumnIndex("SIZE"));

                        for (int i = 0; i < tmpColorsNo.length; i++) {
                            if (acol.equalsIgnoreCase(tmpColorsNo[i])) {
                                for (int k = 0; k < tmpSizes.length; k++) {
                                    if (asiz.equalsIgnoreCase(tmpSizes[k])) {
                                        // Kind 20, or kind 21 by this department, adds SUM20 to
                                        // both in and stock.
                                        if (cs.getString(4).equalsIgnoreCase("20") || (cs.getString(3).equalsIgnoreCase(mDept) && cs.getString(4).equalsIgnoreCase("21"))) {
                                            ttot[(i * tmpSizes.length + k) * 3] = (Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3]) + Math.round(cs.getInt(cs.getColumnIndex("SUM20")))) + "";
                                            ttot[(i * tmpSizes.length + k) * 3 + 2] = (Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 2]) + Math.round(cs.getInt(cs.getColumnIndex("SUM20")))) + "";
                                        } else
                                        {
                                            // Kind 21 by another user takes SUM20 off in and
                                            // stock.
                                            if (cs.getString(4).equalsIgnoreCase("21") && !cs.getString(3).equalsIgnoreCase(mDept)) {
                                                ttot[(i * tmpSizes.length + k) * 3] = (Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3]) - Math.round(cs.getInt(cs.getColumnIndex("SUM20")))) + "";
                                                ttot[(i * tmpSizes.length + k) * 3 + 2] = (Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 2]) - Math.round(cs.getInt(cs.getColumnIndex("SUM20")))) + "";
                                            } else {
                                                // Sales kinds lower the stock cell and add to the
                                                // "sales(orders)" text. Example: a first row with
                                                // M30 3 gives "3(0)"; a second with M30 2 and M1 4
                                                // parses "3(0)" and gives "5(4)".
                                                int M300 = 0, M30 = 0, M1 = 0, M11 = 0;
                                                if (nPart == 0 && (cs.getString(4).equalsIgnoreCase("30") || cs.getString(4).equalsIgnoreCase("40"))) {
                                                    M30 = cs.getInt(cs.getColumnIndex("SUM30")) + cs.getInt(cs.getColumnIndex("SUM40"));
                                                } else if (nPart == 1 && (cs.getString(4).equalsIgnoreCase("31") || cs.getString(4).equalsIgnoreCase("41"))) {
                                                    M30 = cs.getInt(cs.getColumnIndex("SUM30")) + cs.getInt(cs.getColumnIndex("SUM40"));
                                                }
                                                M1 = cs.getInt(cs.getColumnIndex("SUM1"));
                                                ttot[(i * tmpSizes.length + k) * 3 + 2] = (Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 2]) - M30) + "";
                                                // Once a cell holds brackets, both numbers are
                                                // parsed back out and added to.
                                                if (ttot[(i * tmpSizes.length + k) * 3 + 1].indexOf("(") > -1) {
                                                    M11 = Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 1].substring(ttot[(i * tmpSizes.length + k) * 3 + 1].indexOf("(") + 1, ttot[(i * tmpSizes.length + k) * 3 + 1].indexOf(")"))) + M1;
                                                    try {
                                                        M300 = Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 1].substring(0, ttot[(i * tmpSizes.length + k) * 3 + 1].indexOf("("))) + M30;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    M300 = Utilis.toInt(ttot[(i * tmpSizes.length + k) * 3 + 1]) + M30;
                                                }
                                                ttot[(i * tmpSizes.length + k) * 3 + 1] = M300 + "(" + M11 + ")";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        cs.moveToNext();
                    }
                }
            } else {
                // Without a part, one grouped row per color and size fills all three cells
                // directly.
                mySqlBuf.append("select GOODSNO,COLOR,SIZE,");
                mySqlBuf.append("sum(UNIT10) as SUM10,sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
                mySqlBuf.append(" from qitems");
                mySqlBuf.append(" where GOODSNO=? and (QKIND ='10' or QKIND ='20' or QKIND ='30' or QKIND ='40')");
                mySqlBuf.append(" group by GOODSNO,COLOR,SIZE");
                cs = mDB.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(kGoods)});
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    for (int j = 0; j < cs.getCount(); j++) {
                        String acol = cs.getString(cs.getColumnIndex("COLOR"));
                        String asiz = cs.getString(cs.getColumnIndex("SIZE"));

                        for (int i = 0; i < tmpColorsNo.length; i++) {
                            if (acol.equalsIgnoreCase(tmpColorsNo[i])) {
                                for (int k = 0; k < tmpSizes.length; k++) {
                                    if (asiz.equalsIgnoreCase(tmpSizes[k])) {
                                        ttot[(i * tmpSizes.length + k) * 3] = (Math.round(cs.getInt(cs.getColumnIndex("SUM10")))) + "";
                                        // Example: SUM10 10, SUM20 1, SUM30 4, SUM40 1 and SUM1 2
                                        // give in "10", sales "3(2)" and stock "4".
                                        ttot[(i * tmpSizes.length + k) * 3 + 1] = (Math.round(cs.getInt(cs.getColumnIndex("SUM30")) + cs.getInt(cs.getColumnIndex("SUM40")) - cs.getInt(cs.getColumnIndex("SUM1")))) + "(" + cs.getInt(cs.getColumnIndex("SUM1")) + ")";
                                        // Stock is purchases minus transfers, sales and returns.
                                        ttot[(i * tmpSizes.length + k) * 3 + 2] = (Math.round(cs.getInt(cs.getColumnIndex("SUM10")) - (cs.getInt(cs.getColumnIndex("SUM20")) + cs.getInt(cs.getColumnIndex("SUM30")) + cs.getInt(cs.getColumnIndex("SUM40"))))) + "";
                                    }
                                }
                            }
                        }
                        cs.moveToNext();
                    }
                }
            }
            mDB.close();
            cs.close();
            // Serializes ttot the same way makeF does ("," between values, "，" between colors),
            // then splits it per color to fill the rows.
            StringBuffer mCountList = new StringBuffer();
            StringBuffer mInCountList = new StringBuffer();
            for (int i = 0; i < tmpColorsNo.length; i++) {
                for (int j = 0; j < tmpSizes.length; j++) {
                    mInCountList.append("" + Math.round(attot[i * tmpSizes.length + j]));
                    mCountList.append(ttot[(i * tmpSizes.length + j) * 3]);
                    mCountList.append(",");
                    mCountList.append(ttot[(i * tmpSizes.length + j) * 3 + 1]);
                    mCountList.append(",");
                    mCountList.append(ttot[(i * tmpSizes.length + j) * 3 + 2]);
                    if (j < tmpSizes.length - 1) {
                        mCountList.append(",");
                        mInCountList.append(",");
                    }
                }
                if (i < tmpColorsNo.length - 1) {
                    mCountList.append("，");
                    mInCountList.append("，");
                }
            }
            // Piece ik-1 belongs to table row ik, because row 0 is the header.
            String[] tmpSlks = mCountList.toString().split("，");
            for (int ik = 1; ik < mCountRow.size(); ik++) {
                tmpColors = tmpSlks[ik - 1].split(",");
                int inColor = 0;
                int nKey = mCountRow.get(ik);
                // Values go from column 2 onward. Each color has exactly sizes*3 values, which
                // equals the header length minus 2.
                for (int kk = 2; kk < mSizeLink.size(); kk++) {
                    if (inColor < tmpColors.length)
                        mCountCell.put(nKey + kk, tmpColors[inColor]);
                    inColor++;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
        table.removeAll(table);
        // One row per color plus the header row. The first two columns are narrower,
        // Wwidth/(tabless+1)-8.
        for (int i = 0; i <= mArrayColorName.size(); i++) {
            TableAdapter.TableCell[] item = new TableAdapter.TableCell[mSizeLink.size()];
            for (int k = 0; k < item.length; k++) {
                if (k <= 1)
                    item[k] = new TableAdapter.TableCell(Wwidth / (tabless + 1) - 8, tableHeight, 0);
                else
                    item[k] = new TableAdapter.TableCell(Wwidth / (tabless) - 8, tableHeight, 0);
            }
            table.add(new TableAdapter.TableRow(item));
        }

        // Row 0 sets the cell sizes for every row. TableRowView draws with imode 0, which colors
        // column 0 by color code.
        TableAdapter.TableRow tableRow = table.get(0);
        for (int i = 0; i <= mArrayColorName.size(); i++) {
            TableRowView rowView = new TableRowView(this, tableRow, 0, i);
            mLayoutRoot.addView(rowView);
        }
    }


    /**
     * Builds the per-department in, sales and stock grid for one goods. Online, it posts to
     * qmtrio.php and mHandlerQm draws the reply; otherwise it sums local qitems into Otott and
     * draws the grid directly.
     */
    private void DisplayPart0(String GoodsNo, int qmtrio) {

        // The online path sends the goods number as given, without trimming at the dash.
        if (Utilis.haveInternet(QRep_01.this) && off_line == 1) {
            final StringBuffer bfstr = new StringBuffer();
            final StringBuffer bfstrF = new StringBuffer();

            bfstr.append(Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 2));
            bfstr.append(";");
            bfstrF.append("UID");
            bfstrF.append(";");
            bfstr.append(GoodsNo);
            bfstr.append(";");
            bfstrF.append("GOODSNO");
            bfstrF.append(";");
            // The part number and name are sent as PARTNO and PARTNA.
            bfstr.append(deptStr[5]);
            bfstr.append(";");
            bfstrF.append("PARTNO");
            bfstrF.append(";");
            bfstr.append(deptStr[6]);
            bfstrF.append("PARTNA");

            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");

            myDialog = ProgressDialog.show(QRep_01.this, "資料處理中.....", "請稍候.............", true);
            new Thread() {
                @Override
                public void run() {
                    try {
                        //啟動進度執行緒
                        String uriAPI = "http://" + Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 1) + File.separator
                                + Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 2) + File.separator + "qmtrio.php";

                        HttpPost httpRequest = new HttpPost(uriAPI);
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
                                mHandlerQm.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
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
        } else {
            SQLiteDatabase db = Utilis.getDB(QRep_01.this);
            // Only the part before the first "-" is the goods number
            if (GoodsNo.indexOf("-") > 0)
                GoodsNo = GoodsNo.substring(0, GoodsNo.indexOf("-"));

            // Each color, size and UNIT1 combination becomes one grid column group. Its confirmed
            // purchases seed department 0.
            StringBuffer mySqlBuf = new StringBuffer();
            mySqlBuf.append("select COLOR,SIZE,UNIT1,sum(UNIT10)");
            mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
            mySqlBuf.append(" group by COLOR,SIZE,UNIT1");
            Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{GoodsNo});
            if (cs.getCount() > 0) {
                // The arrays are built only when the goods has confirmed rows, so a goods without
                // them reuses whatever earlier call left.
                ColNoSizN = cs.getCount();
                ColNoSiz = new String[ColNoSizN][3];
                // Each department row holds ColNoSizN*6 values: three main values and three
                // bracket values per combination. For example, 2 combinations need 12 values.
                Otott = new int[deptN + 1][ColNoSizN * 6];
                for (int i = 0; i < (deptN + 1); i++)
                    for (int j = 0; j < (ColNoSizN * 6); j++)
                        Otott[i][j] = 0;

                cs.moveToFirst();
                for (int x = 0; x < ColNoSizN; x++) {
                    ColNoSiz[x][0] = cs.getString(0);
                    ColNoSiz[x][1] = cs.getString(2);
                    ColNoSiz[x][2] = cs.getString(1);

                    // Purchases go to in, stock and bracket stock of department 0.
                    Otott[0][(x * 3)] = cs.getInt(3);
                    Otott[0][(x * 3 + 2)] = Otott[0][(x * 3 + 2)] + cs.getInt(3);
                    Otott[0][(ColNoSizN * 3 + x * 3 + 2)] = Otott[0][(ColNoSizN * 3 + x * 3 + 2)] + cs.getInt(3);

                    cs.moveToNext();
                }
            }

            mySqlBuf.delete(0, mySqlBuf.toString().length());
            // Transfers by USER. This part's own rows add to the bracket in value and take away
            // from stock; other users add to in and to both stock values.
            mySqlBuf.append("select USER,COLOR,SIZE,sum(UNIT20)");
            mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
            mySqlBuf.append(" group by USER,COLOR,SIZE");
            cs = db.rawQuery(mySqlBuf.toString(), new String[]{GoodsNo});
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                for (int x = 0; x < cs.getCount(); x++) {
                    for (int xi = 0; xi < deptN; xi++) {
                        if (cs.getString(0).equalsIgnoreCase(DepNo[xi])) {
                            for (int xj = 0; xj < ColNoSizN; xj++) {
                                if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0])
                                        && (cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))
                                ) {

                                    // deptStr[5] is this part's code, the same as DepNo[0].
                                    if (cs.getString(0).equalsIgnoreCase(deptStr[5])) {
                                        Otott[xi][ColNoSizN * 3 + xj * 3] = Otott[xi][ColNoSizN * 3 + xj * 3] + cs.getInt(3);
                                        Otott[xi][(xj * 3 + 2)] = Otott[xi][(xj * 3 + 2)] - cs.getInt(3);
                                        Otott[xi][(ColNoSizN * 3 + xj * 3 + 2)] = Otott[xi][(ColNoSizN * 3 + xj * 3 + 2)] - cs.getInt(3);
                                    } else {
                                        Otott[xi][xj * 3] = Otott[xi][xj * 3] + cs.getInt(3);
                                        Otott[xi][(xj * 3 + 2)] = Otott[xi][(xj * 3 + 2)] + cs.getInt(3);
                                        Otott[xi][(ColNoSizN * 3 + xj * 3 + 2)] = Otott[xi][(ColNoSizN * 3 + xj * 3 + 2)] + cs.getInt(3);
                                    }
                                }
                            }
                        }
                    }
                    cs.moveToNext();
                }
            }

            mySqlBuf.delete(0, mySqlBuf.toString().length());
            // Per-department sales from confirmed rows, and from unconfirmed rows not yet checked.
            mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40),sum(UNIT)");
            mySqlBuf.append(" from qitems where GOODSNO=? and (ISCONFIRM='Y' or (ISCONFIRM<>'Y' and ISCHECK<>'Y'))");
            mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
            cs = db.rawQuery(mySqlBuf.toString(), new String[]{GoodsNo});
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                for (int x = 0; x < cs.getCount(); x++) {
                    for (int xi = 0; xi < deptN; xi++) {
                        if (cs.getString(0).equalsIgnoreCase(DepNo[xi])) {
                            for (int xj = 0; xj < ColNoSizN; xj++) {
                                if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0])
                                        && (cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))
                                ) {
                                    // Sales go to the main sales cell, and the SUM(UNIT) orders go
                                    // to the bracket sales cell.
                                    Otott[xi][ColNoSizN * 3 + xj * 3] = Otott[xi][ColNoSizN * 3 + xj * 3] + cs.getInt(3);

                                    Otott[xi][xj * 3 + 1] = Otott[xi][xj * 3 + 1] + cs.getInt(4);
                                    Otott[xi][xj * 3 + 1] = Otott[xi][xj * 3 + 1] + cs.getInt(5);
                                    Otott[xi][ColNoSizN * 3 + xj * 3 + 1] = Otott[xi][ColNoSizN * 3 + xj * 3 + 1] + cs.getInt(6);

                                    // Main stock drops by transfers and sales; bracket stock also
                                    // drops by orders.
                                    Otott[xi][xj * 3 + 2] = Otott[xi][xj * 3 + 2] - cs.getInt(3) - cs.getInt(4) - cs.getInt(5);
                                    Otott[xi][ColNoSizN * 3 + xj * 3 + 2] = Otott[xi][ColNoSizN * 3 + xj * 3 + 2] - cs.getInt(3) - cs.getInt(4) - cs.getInt(5) - cs.getInt(6);
                                }
                            }
                        }
                    }
                    cs.moveToNext();
                }
            }
            //銷售 尚未完成出貨單
            mySqlBuf.delete(0, mySqlBuf.toString().length());
            // Checked but unconfirmed sales are added only to the bracket values: sales rise and
            // stock falls.
            mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40)");
            mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM<>'Y' and ISCHECK='Y'");
            mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
            Cursor cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{GoodsNo});
            if (cs1.getCount() > 0) {
                cs1.moveToFirst();
                for (int x = 0; x < cs1.getCount(); x++) {
                    for (int xi = 0; xi < deptN; xi++) {
                        if (cs1.getString(0).equalsIgnoreCase(DepNo[xi])) {
                            for (int xj = 0; xj < ColNoSizN; xj++) {
                                if (cs1.getString(1).equalsIgnoreCase(ColNoSiz[xj][0])
                                        && (cs1.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))
                                ) {
                                    // The inline note calls these sales whose delivery notes are
                                    // not finished yet.
                                    Otott[xi][ColNoSizN * 3 + xj * 3 + 1] = Otott[xi][ColNoSizN * 3 + xj * 3 + 1] + cs1.getInt(3) + cs1.getInt(4);

                                    Otott[xi][ColNoSizN * 3 + xj * 3 + 2] = Otott[xi][ColNoSizN * 3 + xj * 3 + 2] - cs1.getInt(3) - cs1.getInt(4);
                                }
                            }
                        }
                    }
                    cs1.moveToNext();
                }
            }
            db.close();

            // The layout is row 0 with the combination values, row 1 with labels, then one row per
            // department.
            mLayoutRoot.removeAllViews();

            mSizeLink.clear();
            mSizeLink1.clear();
            mCountRow.clear();
            mCountCell.clear();
            mSizeLink.add("顏色");
            mSizeLink.add("尺寸");
            mSizeLink1.add("NO");
            mSizeLink1.add("門市");
            //試算表
            for (int i = 0; i < ColNoSizN; i++) {
                // The three labels repeat once for each combination, after the NO and store
                // columns.
                mSizeLink1.add("進/出");
                mSizeLink1.add("銷/(訂)");
                mSizeLink1.add("實(存)");
                for (int j = 0; j < 3; j++) {
                    mSizeLink.add(ColNoSiz[i][j]);
                }
            }
            // Department rows show "main(bracket)". The bracket index adds header size minus 2,
            // which equals ColNoSizN*3, the offset where the bracket values start.
            for (int i = 0; i <= deptN + 1; i++) {
                mCountRow.put(i, (i * 200));
                for (int k = 0; k < mSizeLink.size(); k++) {
                    if (i == 0) mCountCell.put(k, mSizeLink.get(k));
                    else if (i == 1) mCountCell.put((i * 200 + k), mSizeLink1.get(k));
                    else if (k == 0) mCountCell.put((i * 200 + k), DepNo[i - 2]);
                    else if (k == 1) mCountCell.put((i * 200 + k), DepNa[i - 2]);
                    else mCountCell.put((i * 200 + k), (Otott[i - 2][k - 2]) + "(" + Otott[i - 2][(mSizeLink.size() - 2) + k - 2] + ")");
                }
            }

            if (mCountCell.size() > 0) {
                ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();

                table.removeAll(table);

                // deptN+2 rows use equal cell widths; the header row is drawn with imode 1.
                for (int i = 0; i <= deptN + 1; i++) {
                    TableAdapter.TableCell[] titles = new TableAdapter.TableCell[(ColNoSizN * 3 + 2)];
                    for (int x = 0; x < titles.length; x++) {
                        titles[x] = new TableAdapter.TableCell((Wwidth / tabless) - 8, tableHeight, 0);
                    }
                    TableAdapter.TableRow header = new TableAdapter.TableRow(titles);
                    table.add(header);
                }

                // Header & first row
                final TableAdapter.TableRow mUserRow = table.get(0);

                // Rows are drawn by position through mCountRow and mCountCell, so they must be
                // added in order.
                for (int i = 0; i <= deptN + 1; i++) {
                    TableRowView tablerowview = new TableRowView(this, mUserRow, 1, i);

                    mLayoutRoot.addView(tablerowview);
                }
            }


        }
    }

    // 取得顏色名稱
    private String ColorGetName(Context ctx, String key) {
        // Falls back to a fixed default label when qc_color has no entry for the code.
        String ColorName = "混色";
        SQLiteDatabase db = Utilis.getDB(ctx);
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.append("select distinct NO,TXT from qc_color where NO=?");
        Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{key});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            ColorName = cs.getString(1);
        }
        db.close();
        cs.close();
        return ColorName;
    }

    /**
     * Opens CodeList in country mode. The choice comes back through onActivityResult with
     * COUNTRY_CODE.
     */
    private void selectCountry() {
        Intent intent = new Intent();
        intent.setClass(QRep_01.this, CodeList.class);
        intent.putExtra("code_mode", 0);
        intent.putExtra("edit_mode", 1);
        startActivityForResult(intent, COUNTRY_CODE);
    }


    /**
     * Adapter over the report rows. Handlers and getGroupData change mList directly and then call
     * notifyDataSetChanged.
     */
    private class ReportAdapter extends BaseAdapter{
        /**
         * A LinkedList, so get(position) and add(index) walk the list; the sorted inserts cost
         * grows with list size.
         */
        public LinkedList<RepData> mList = new LinkedList<RepData>();
        private LayoutInflater mInflater;
        public ReportAdapter(Context context) {
            mInflater =LayoutInflater.from(context);
        }

        /**
         * Same lookup as getItem, without the cast.
         */
        public RepData getData(int Position){
            return mList.get(Position);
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
            // Every row reports id 0. The click handlers use the position instead.
            return 0;
        }

        /**
         * Reuses row views through ViewHolder tags. Each bind loads the picture scaled to 80 by 80
         * and sets the six text fields.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_posh, null);
                holder = new ViewHolder();

                holder.imageItem = (ImageView) convertView
                        .findViewById(R.id.img_ppic);
                holder.textGoodsNo = (TextView) convertView
                        .findViewById(R.id.text_pgoodsno);
                holder.textImpo = (TextView) convertView
                        .findViewById(R.id.text_pimpo);
                holder.textName = (TextView) convertView
                        .findViewById(R.id.text_pname);
                holder.textMoney = (TextView) convertView
                        .findViewById(R.id.text_pmoney);
                holder.textNumber = (TextView) convertView
                        .findViewById(R.id.text_pnumber);
                holder.textCountry = (TextView) convertView
                        .findViewById(R.id.text_pcountry);
                holder.textCompany = (TextView) convertView
                        .findViewById(R.id.text_pcompany);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DecimalFormat form = new DecimalFormat("0.00");

            RepData data = mList.get(position);
            // A new bitmap is decoded on every bind, on the UI thread.
            holder.imageItem
                    .setImageBitmap(Utilis.getLimitBitmap(data.iPic, 80, 80));
            holder.textGoodsNo.setText(data.iGoods);

            holder.textName.setText(data.iName);
            holder.textCountry.setText(data.iCountry);
            holder.textCompany.setText(data.iCompany);
            holder.textMoney.setText(data.iMoney);
            holder.textNumber.setText(data.iNumber);
            holder.textImpo.setText(data.iImpo);

            return convertView;
        }

        /**
         * Cached child views of list_posh, stored on the row's tag.
         */
        private class ViewHolder {
            ImageView imageItem;

            TextView textGoodsNo;

            TextView textName, textMoney;
            TextView textNumber, textImpo;
            TextView textCountry, textCompany;


        }
    }




    /**
     * One grid row built from TextViews. The text comes from mCountRow and mCountCell by row
     * position, and the backgrounds depend on the row, the column and imode.
     */
    public class TableRowView extends LinearLayout {

        /**
         * imode 0 is the makeTable grid (colored first column); imode 1 is the per-department grid
         * (colored header values).
         */
        public TableRowView(Context context, TableAdapter.TableRow tableRow, int imode, int position) {
            super(context);
            setOrientation(HORIZONTAL);
            // The cell count and sizes come from the row template; the text does not.
            for (int i = 0; i < tableRow.getSize(); i++) {
                TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        tableCell.width, tableCell.height);

                // set cell margins
                params.setMargins(0, 0, 1, 1);

                TextView tv = new TextView(context);
                tv.setLines(1);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(Color.WHITE);

                // A cell shows "X" when its row or its key is missing.
                int key;
                // 依列順序取得儲存格內容
                if (mCountRow.containsKey(position)) {
                    key = mCountRow.get(position);
                    if (mCountCell.containsKey(key + i))
                        tv.setText(String.valueOf(mCountCell.get(key + i)));
                    else
                        tv.setText("X");
                } else {
                    tv.setText("X");
                }
                // The view id is position*200 plus column.
                tv.setId(position * 200 + i);
                tv.setTextColor(Color.BLACK);
                //----------------- color define -----------

                if (position >= 1 && i >= 2) {
                    // 第3欄起 3層顏色代碼
                    if ((i + 2) % 3 == 1) {
                        // For data rows from column 2, (i+2)%3 cycles: i 2 is yellow, 3 green and
                        // 4 blue. Each in, sales, stock triple therefore gets the same three
                        // colors.
                        tv.setBackgroundResource(R.drawable.keypad_yellow);
                    } else if ((i + 2) % 3 == 2) {
                        tv.setBackgroundResource(R.drawable.keypad_green);
                    } else if ((i + 2) % 3 == 0) {
                        tv.setBackgroundResource(R.drawable.keypad_blue2);
                    }
                } else if (position > 0 && i == 0 && imode == 0) {
                    // 第1欄依內容取得顏色
                    String colorTxt = DBUtil.ColorGetTxt(QRep_01.this,tv.getText().toString());
                    String[] layitem = colorTxt.split(";");
                    tv.setBackgroundColor(Utilis.toInt(layitem[2]));
                } else if (position == 0 && imode == 1 && i > 1) {
                    // 第1行數值欄顏色
                    String colorTxt = DBUtil.ColorGetTxt(QRep_01.this,tv.getText().toString());
                    String[] layitem = colorTxt.split(";");

                    // In the header, a lookup of the cell text colors each value column. Columns
                    // where (i+1)%3 is 2 (i 4, 7 and so on) are blue instead.
                    if ((i + 1) % 3 == 0) {
                        tv.getText().toString();
                        colorTxt = DBUtil.ColorGetTxt(QRep_01.this,tv.getText().toString());
                        layitem = colorTxt.split(";");
                    }

                    if ((i + 1) % 3 == 2) {
                        tv.setBackgroundResource(R.drawable.keypad_blue2);
                    } else tv.setBackgroundColor(Utilis.toInt(layitem[2]));
                } else tv.setBackgroundColor(Color.rgb(208, 208, 208));

                addView(tv, params);
            }

            // The black row background shows through the 1-pixel right and bottom margins as grid
            // lines.
            setBackgroundColor(Color.BLACK);
        }
    }


    /**
     * Handles every button: period modes, report kinds, previous and next period, and exit.
     * setCondition runs after every click.
     */
    class MainClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Each press vibrates first.
            int id = v.getId();
            Utilis.runVibrate( QRep_01.this);  // 按鍵震動
            switch(id){
                case R.id.btn_btn0:     // 日
                    mMode = 101;
                    chkMode();
                    break;
                case R.id.btn_btn1:     // 7日

                    mMode = 102;
                    chkMode();
                    break;
                case R.id.btn_btn2:     // 月

                    mMode = 103;
                    chkMode();

                    break;
                case R.id.btn_btn3:
                    mMode = 104;
                    chkMode();

                    break;
                // 批號

                case R.id.btn_btn4:
                    mMode = 108;
                    chkMode();

                    break;
                // Report kind buttons highlight themselves, set mGroupMode and reload with the
                // current period.
                case R.id.btn_sort_top1:
                    resetButton(id);
                    mGroupMode = GroupMode.TOP1;
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_sort_top2:
                    resetButton(id);
                    mGroupMode = GroupMode.TOP2;
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_sort_top3:
                    resetButton(id);
                    mGroupMode = GroupMode.TOP3;
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_sort_top4:
                    resetButton(id);
                    mGroupMode = GroupMode.TOP4;
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null);
                    mAdapter.notifyDataSetChanged();
                    break;
                // Moves the period back and reloads. Modes 104 and 105 have no case here, so they
                // reload the same range.
                case R.id.btn_prev_date:

                    switch (mMode){
                        case 101:     // 前一日
                            mStartDay = Utilis.addDate(mStartDay, -1);
                            mEndDay = mStartDay;

                            break;
                        case 102:     // 前一週

                            mStartDay = Utilis.addDate(mStartDay, -7);

                            mEndDay = Utilis.addDate(mEndDay, -7);

                            break;
                        case 103:     // 前一月

                            // Month mode moves the start back a month, then sets the end from the
                            // new start.
                            mStartDay = Utilis.addMonth(mStartDay, -1, true);
                            mEndDay = Utilis.addMonth(mStartDay, 1);
                            break;
                        // Takes the highest batch code below the current one. At the oldest batch
                        // the code stays, and the same batch reloads.
                        case 108:     // 批號查詢
                            SQLiteDatabase db = Utilis.getDB(QRep_01.this);
                            Cursor cursorAlbun = null;
                            // 批號
                            if (batch != null && batch.length() > 0) {
                                StringBuffer bufCategory = new StringBuffer();
                                bufCategory.append("select distinct BATCH from qitems");
                                // Comparing batch codes as text gives the previous one in text
                                // order.
                                bufCategory.append(" where BATCH<?");
                                bufCategory.append(" order by BATCH DESC LIMIT 1");
                                cursorAlbun = db.rawQuery(bufCategory.toString(), new String[]{batch});
                                if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
                                    cursorAlbun.moveToFirst();
                                    batch = cursorAlbun.getString(0);
                                }
                            }
                            if (cursorAlbun != null) {
                                cursorAlbun.close();
                            }
                            db.close();
                            break;
                    }

                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null); // 取得條件查詢結果
                    mAdapter.notifyDataSetChanged();
                    break;
                // Moves the period forward and reloads, mirroring the previous button.
                case R.id.btn_next_date:
                    switch (mMode){
                        case 101:     // 下一日
                            mStartDay = Utilis.addDate(mStartDay, 1);
                            mEndDay = mStartDay;
                            break;
                        case 102:     // 下一週
                            mStartDay = Utilis.addDate(mStartDay, 7);
                            mEndDay = Utilis.addDate(mEndDay, 7);

                            break;
                        case 103:     // 下一月

                            mStartDay = Utilis.addMonth(mStartDay, 1, true);
                            mEndDay = Utilis.addMonth(mStartDay, 1);
                            break;
                        case 108:     // 批號查詢
                            SQLiteDatabase db = Utilis.getDB(QRep_01.this);
                            Cursor cursorAlbun = null;
                            // 批號
                            if (batch != null && batch.length() > 0) {
                                StringBuffer bufCategory = new StringBuffer();
                                bufCategory.append("select distinct BATCH from qitems");
                                // Takes the lowest batch code above the current one. At the newest
                                // batch it stays unchanged.
                                bufCategory.append(" where BATCH>?");
                                bufCategory.append(" order by BATCH ASC LIMIT 1");
                                cursorAlbun = db.rawQuery(bufCategory.toString(), new String[]{batch});
                                if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
                                    cursorAlbun.moveToFirst();
                                    batch = cursorAlbun.getString(0);
                                }
                            }
                            if (cursorAlbun != null) {
                                cursorAlbun.close();
                            }
                            db.close();
                            break;
                    }
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null); // 取得條件查詢結果
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_exit:

                    QRep_01.this.finish();
                    break;
            }
            // Runs after every button, including exit, so the title and period text always match
            // the mode.
            setCondition();
        }


    }

    /**
     * Report kind values for mGroupMode. mode_E has titles only for 1 to 5, so TOP6 to TOP9 would
     * index past it.
     */
    public interface GroupMode {
        int TOP1 = 1;
        int TOP2 = 2;
        int TOP3 = 3;
        int TOP4 = 4;
        int TOP5 = 5;
        int TOP6 = 6;
        int TOP7 = 7;
        int TOP8 = 8;
        int TOP9 = 9;
    }
}
