package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.TableAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

// Report activity; the handlers below fill the report table and lists from downloaded data.
public class QRep_01 extends Activity {
	int Wwidth;
	private final int RESULT_GALLERY = 6666;
	private final int COUNTRY_CODE = 1001;
	final String myAlbunList = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(QRep_01.this, "SYS", "YEAR", 8) + File.separator +"Goods_albun.lst";
	String countryN="";
	int   country=0;

	private List<HashMap<String, Object>> albun_list=null;
	int mGroupMode = 1;
	String mEndDay=null,mStartDay=null;
	ReportAdapter mAdapter = null;
	int mMode = 102;
	int PSWD = 0;
	String[] dataSend = Utilis.getIni(QRep_01.this,"SYS", "DATA_SEND", 9).split(",");
	int off_line = Utilis.toInt(Utilis.getIni(QRep_01.this,"SYS", "IMPORT", 3));
	int nPart = 0;	
	String isSupply = "1";
	int orderMode = 9;
	StringBuffer sPrintB =new StringBuffer();
	String deptStr[] = Utilis.getIni(QRep_01.this,"SYS", "DEPT", 9).split(",");
	String ImportStr[] = Utilis.getIni(QRep_01.this,"SYS", "IMPORT", 9).split(",");
	int mCloud = Utilis.toInt(Utilis.getIni(QRep_01.this,"SYS", "DEPT_SEND", 4));
	/**
	 * Base URL for the report scripts, built from two IMPORT ini values; the uriAPI fields append
	 * the script names.
	 */
	String clouds = "http://" + Utilis.getIni(QRep_01.this,"SYS", "IMPORT", 1) + File.separator + Utilis.getIni(QRep_01.this,"SYS", "IMPORT", 2) + File.separator;
	String uriAPI1 = clouds + "qrep01_1.php";
	String uriAPI2 = clouds + "qrep01_2.php";
	String uriAPI3 = clouds + "qrep01_3.php";
	String uriAPI30 = clouds + "qrep01_30.php";

	String SQLADD = "";
	int deptN = 1;
	String mDept = "";
	String mPart = "";

	int ColNoSizN = 0;
	public ProgressDialog myDialog = null;
	/**
	 * Index 0 is blank so that ranking modes 1 to 5 index the array directly.
	 */
	String[] mode_E = new String[]{"","新品排行","暢銷排行","下單排行","追加排行","預購排行"};
	String mKind = null;
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(QRep_01.this, "SYS", "YEAR", 7);
	final String myPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cwbuyer/IMPORT/";
	final String defPic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/img_additem.png";
	int nKind = 30;
	String btns = null;
	int  T10,M10,T30,M30,S30,TS30,TT10,TT30,TM10,TM30,StkT,StkM,Profit,Profits;
	private int mYear1 = 0, mYear2 = 0, mMonth1 = 0, mMonth2 = 0, mDay1 = 0, mDay2 = 0;

	ListView mListView = null;
	ExpandableListView mExpandListView = null;
	int tableHeight = 30;
	int tabless = 6;

	private LinearLayout lTableView = null;
	private LinearLayout mLayoutRoot = null;
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();

// 商品報表資料
	public class RepData {
		public String  iPic;
		public String  iFormdate;
		public String  iGoods;
		public String  iName;
		public String  iCountry;
		public String  iCompany;
		public String  iUnit2;
		public String  iImpo;
		public String  iNumber;
		public String  iMoney;
		/**
		 * This is the sort key; the lists are kept in descending iSort order.
		 */
		public int     iSort;
	}

	/**
	 * Rebuilds the table from a CRLF text reply. Each line is a comma list whose cells are stored
	 * in mCountCell under row*200+column, so a line must stay under 200 fields or its cells
	 * overwrite the next row's.
	 */
	Handler mHandlerQm = new Handler() {
		public void handleMessage(Message msg) {
			String Lines[], data[];
			String Hresult = null;
			if (msg.what == 1) {
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null && Hresult.indexOf("\r\n") > 2) {
					mLayoutRoot.removeAllViews();
					mCountRow.clear();
					mCountCell.clear();
					Lines = Hresult.split("\r\n");
					for (int xx = 0; xx < Lines.length; xx++) {
						mCountRow.put(xx, xx*200);
						data = Lines[xx].split(",");
						// This is taken from the last line parsed. For example, 11 fields give
						// (11-2)/3 = 3 groups, and every row below gets 3*3+2 = 11 cells.
						ColNoSizN = (data.length - 2) / 3;
						for (int jj = 0; jj < data.length; jj++){
							mCountCell.put(xx * 200 + jj, data[jj]);
						}
					}
						if (mCountCell.size() > 0) {
						ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
						table.removeAll(table);						
						// deptN+2 rows are built, indexes 0 through deptN+1, but every view is
						// drawn from row 0's cell layout.
						for (int i = 0; i <= deptN +1; i++) {
							TableAdapter.TableCell[] titles = new TableAdapter.TableCell[ColNoSizN * 3 + 2];
							for (int k = 0; k < titles.length; k++) {
								// Each cell width is the screen width split into tabless columns,
								// less 8 pixels.
								titles[k] = new TableAdapter.TableCell(Wwidth / tabless - 8, tableHeight, 0);
							}
							table.add(new TableAdapter.TableRow(titles));
						}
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
	 * Fills the list from a ';'-separated reply. Text up to "rep01;" is dropped, and each record
	 * ends with ";SSSS\r\n".
	 */
	Handler mHandlerQDR_11 = new Handler() {
		public void handleMessage(Message msg) {
			String Hresult = null,Lineshh[],LineH[];
			if (msg.what == 1) {
				if(msg.obj instanceof String){
					Hresult = (String) msg.obj;
				}
				if(Hresult != null && Hresult.indexOf("SSSS\r\n")>2){
					if(mAdapter.mList!= null){mAdapter.mList.clear();}
					Hresult = Hresult.substring(Hresult.indexOf("rep01;")+6);
					Log.i("DOWNLOAD_11",Hresult);
					// Trimming the last 6 characters removes the final "SSSS\r\n". The last record
					// still ends with ';', which split drops as a trailing empty field.
					LineH = Hresult.substring(0, Hresult.length()-6).split(";SSSS\r\n");
					for(int xx = 0;xx<LineH.length;xx++) {
						Lineshh = LineH[xx].split(";");
						RepData data = new RepData();
						// A picture path holding "20123/" after its first character is moved under
						// myPath; e.g. "/srv/pic/20123/a.jpg" becomes myPath + "20123/a.jpg".
						// Other values fall back to defPic.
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
						// The totals are fields that are added to here and not reset, so they
						// build on whatever they held when this message arrived.
						TS30 = TS30 + Utilis.toInt( Lineshh[12]);
						TT30 = TT30 + Utilis.toInt( Lineshh[9]);
						TM30 = TM30 + Utilis.toInt( Lineshh[10]);
						data.iSort = Utilis.toInt( Lineshh[9]);
						TT10 = TT10 + Utilis.toInt( Lineshh[6]);
						StkT = StkT + Utilis.toInt( Lineshh[8]);
						StkM = StkM + Utilis.toInt( Lineshh[13]);

						Profit = Profit + Utilis.toInt( Lineshh[11]);	

						if(TM30 >0) {
							// Integer division happens before rounding, so the percentage is
							// truncated: Profit 250 on TM30 1000 gives 25, and 999 on 1000 gives
							// 99. The TM30 > 0 check keeps a zero sales total from dividing by
							// zero.
							Profits = Math.round(Profit*100/TM30);
						} else {
							Profits = 0;
						}
						// Insertion keeps the list in descending iSort order. A record goes before
						// the first one with a smaller key, so equal keys keep arrival order.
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

					// A nonzero PSWD hides every money figure behind "xxxxxx" while quantities
					// stay visible.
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
	 * Uses the same reply format as mHandlerQDR_11 with a different column layout. Fields 2 to 4
	 * are this-store sales, and 9 to 13 are the overall purchase, sales and cost figures.
	 */
	Handler mHandlerQDR_12 = new Handler() {
		public void handleMessage(Message msg) {
			String Hresult = null,Lineshh[],LineH[];
			int IS30,IT30,IM30;
			if (msg.what == 1) {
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
						// Rows are ranked by sales amount here, while mHandlerQDR_11 ranks by
						// sales quantity.
						data.iSort = M30;
						if(PSWD==0){
							data.iMoney = "總銷:" + T30 + " /$:" + M30 + "/毛:" + (M30 - S30);
							// Mode 108 shows no this-store line.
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

						// Running stock is purchases minus sales, and Profit is sales amount minus
						// purchase amount; e.g. TM30 1200 and TM10 900 give Profit 300 and Profits
						// 25.
						StkT = TT10 - TT30;
						StkM = TT30 - TS30;
						Profit = TM30-TM10;		

						if(TM30 >0) {
							Profits = Math.round(Profit*100/TM30);
						} else {
							Profits = 0;
						}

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
	 * Lists ordered items only. No money or totals are computed, and the summary views reprint
	 * whatever the total fields already hold.
	 */
	Handler mHandlerQDR_13 = new Handler() {
		public void handleMessage(Message msg) {
			String Hresult = null,Lineshh[],LineH[];
			int IS30,IT30,IM30;
			if (msg.what == 1) {
				if(msg.obj instanceof String){
					Hresult = (String) msg.obj;
				}
				if(Hresult != null && Hresult.indexOf("SSSS\r\n")>2){
					if(mAdapter.mList!= null){mAdapter.mList.clear();}
					Log.i("DOWNLOAD_13",Hresult);
					// Splitting on "S\r\n" leaves the text before the first record marker at index
					// 0, which the loop skips by starting at 1.
					LineH = Hresult.split("S\r\n");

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
						data.iSort = M30;
						data.iMoney = "";
						data.iCompany = "本訂:" + IT30;
						data.iImpo = "";
						// Rows are appended in reply order, and since every iSort is 0 there is
						// nothing to rank.
						mAdapter.mList.add(data);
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
	 * Builds the album list from a ';'-separated reply and hands it to Mkqr through a serialized
	 * file.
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
			if (msg.what == 1) {
				if(msg.obj instanceof String){
					Hresult = (String) msg.obj;
				}
				if(Hresult != null && Hresult.indexOf("SSSS\r\n")>2){
					Log.i("DOWNLOAD_REP_01_30",Hresult);
					LineH = Hresult.split("S\r\n");
					SQLiteDatabase db = Utilis.getDB(QRep_01.this);
					Cursor csQdetail;
					// A nonzero dataSend[3] shows the PS column as the goods name instead of
					// GOODSNAME. DATA_SEND needs at least four comma fields.
					mkqrGoods = Utilis.toInt(dataSend[3]);
					albun_list = new ArrayList<HashMap<String, Object>>();
					// The first record supplies the starting goods number, so the reply must hold
					// at least one record after the header.
					Linesh1 = LineH[1].split(";");
					GoodsNOO = Linesh1[0];
					GoodsN = Linesh1[0];
					for(int xx=1;xx<LineH.length;xx++) {
						Lineshh = LineH[xx].split(";");
						GoodsN = Lineshh[0];
						// a new goods number, or nine entries collected, closes the current album entry
						if(!GoodsN.equalsIgnoreCase(GoodsNOO) || ig==9){	
							maps = new HashMap<String, Object>();
							// Takes the newest QDETAIL row for the goods number, by highest MID.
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
								// GoodsNOO briefly holds the name so that "ename" gets it; it is
								// set back to the new goods number at the end of this block.
								GoodsNOO = GoodsM;
							}else{
								// An unknown goods number shows price 99999 with the default
								// 04.jpg picture and keeps its number as the name.
								iP0 = 99999;
								GoodsNo = GoodsNOO;
								GoodsM = GoodsNOO;
								GoodsPic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/04.jpg";
							}	
							if(SupplyM.length()>0){
								// Column 1 is MOBIL, so the supplier reads as supplier
								// number/mobile.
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
						// This is set from every record, so when QDETAIL has no row for a goods
						// number the supplier shown is field 1 of the record just read.
						SupplyM = Lineshh[1]; 
						// Entries are dealt round-robin into three strings: the 1st, 4th and 7th
						// go to esize, the 2nd, 5th and 8th to ecolor, and the rest to ebars. Each
						// reads field3+field4(field5), and Toot sums field 5 as the piece count.
						if (ig%3 == 0){ isList.append(Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")"); } 
						else if(ig%3 == 1) { isList1.append(Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")"); } 
						else {isList2.append(Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")");} 
						Toot = Toot + Utilis.toInt( Lineshh[5]);
						ig++;
					}
					// The last group is still open when the loop ends, and it is written here only
					// when ig is not a multiple of nine.
					if(ig%9!=0){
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
					if(albun_list.size()>0){
						try {
							// Overwrites myAlbunList with the serialized list. Mkqr gets this path
							// in the extras.
							FileOutputStream istream = new FileOutputStream(myAlbunList);
							ObjectOutputStream os = new ObjectOutputStream(istream);
							if(albun_list!=null && albun_list.size()>0)	 os.writeObject(albun_list);
							os.close();
							istream.close();
							Bundle data = new Bundle();
							Intent intent = new Intent();
							Bundle bundle=new Bundle(); //存放數據
							// The extras are comma-joined in this order: album path, "ZZZ",
							// isSupply, "123", start day, end day and orderMode.
							bundle.putString("Mkqrs", myAlbunList + ",ZZZ,"+isSupply+","+"123,"+mStartDay+","+mEndDay+","+orderMode);
							intent.setClass(QRep_01.this, Mkqr.class);
							intent.putExtras(bundle); 
							startActivity(intent);
						}catch(Exception e){
						}

					}
				} 
			}
		}
	};

}
