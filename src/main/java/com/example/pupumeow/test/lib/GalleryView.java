/*
 * Shows a horizontal strip of product pictures read from the local qdetail table and, for the
 * selected entry, its fields, an enlarged picture with a fading reflection, and a color-by-size
 * grid of counts. onCreate reads the "GalleryChild" extra (batch or search text, start position,
 * mode), loads type and country lookups, queries qdetail and passes the cursor to updateListView,
 * which fills the parallel arrays Amid, Apicstr, GoodsNo and Abatch whose index equals the gallery
 * position. Display then reads one product and hands its color and size strings to makeTable,
 * which fills the mCountRow and mCountCell maps that each TableRowView reads. The picture's menu
 * launches other screens using the current positions index. An income-screen result writes
 * per-color-and-size qitems rows and a qhead total before redisplaying.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.TableAdapter.TableCell;
import com.example.pupumeow.test.adapter.TableAdapter.TableRow;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.ItemData;
import com.example.pupumeow.test.main.AIncome;
import com.example.pupumeow.test.main.AIncomePc;
import com.example.pupumeow.test.main.AItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * All screen state lives in fields; positions must stay a valid index into the arrays rebuilt by
 * updateListView, since the menu, the reprint and the price dialog all read entries at that index.
 */
public class GalleryView extends Activity {
	protected static final int REFRESH_DATA = 1;
	private Gallery mGallery01;
	private ImageView mImage;
	private ImageButton mImgBtnSearch;
	private ImageButton mImgBtnRobk;
	private EditText mEdSearch;
	private TextView mTextView01;
	private TextView mTextView02;
	private TextView mTextView03;
	private TextView mTextView04;
	private TextView mTextView05;
	private TextView mTextView06;
	private TextView mTextView07;
	private TextView mTextView08;
	private TextView mTextView09;
	private TextView mTextView10;
	private TextView mTextView11;
	private LinearLayout lTableView = null;
	private LinearLayout mLayoutRoot = null;
	/**
	 * Parallel arrays, one slot per cursor row in query order; Amid holds MID while nState is 0
	 * and BATCH otherwise, so MID-based actions only run in state 0.
	 */
	private String[] Amid;
	private String[] Apicstr;
	private String[] GoodsNo;
	private String[] Abatch;
	/**
	 * Folder on external storage; ChkPic substitutes a fixed png inside it for entries whose PIC
	 * path lacks an image extension.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer" ;
	String uriAPI = null;
	private String mSplitColor;
	private String mSplitColorNo;
	private String mSplitSizes;
	private String mCountList;
	String[] numberLevel1;
	String[] numberLevel2;
	String[] ColLength;
	String[][] ColNoSiz;
	String[] SizeLength;
	/**
	 * Filled by Display from the INLIST string: first index is the color row, second the size
	 * column, capped at 30 by 30.
	 */
	int[][] Otot;
	int[][] Otott;
	/**
	 * Compared cell by cell with the counts returned from the income screen; any difference marks
	 * the edit as changed, which deletes this goods's existing qitems rows on the form.
	 */
	private int[][] Oinlist;
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	private ArrayList<String> mTypeList = new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	/**
	 * Maps a grid row index to its base key, row times 200; a cell's key is base plus column, so
	 * row 2 column 3 is 403, and a row can hold 200 columns before keys collide.
	 */
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	/**
	 * 0 shows one product through Display; 1 is the analysis mode that opens GalleryViewS through
	 * DisplayPart0, and it also changes what updateListView stores in Amid.
	 */
	int nState = 0;
	/**
	 * Set to 1 when DEPT entries 1 and 6 differ; it picks the grid headings and whether the
	 * ordering list gets QKIND 30 or 31.
	 */
	int nPart = 0;
	String[] DepNo ;
	String[] DepNa ;
	int Wwidth;
	int Wheight;
	int version = 1;
	int records = 0;
	/**
	 * Index of the entry currently shown; updated by gallery clicks and the start position, reset
	 * to 0 by a successful search.
	 */
	int positions=0;
	String mGoods = "";
	private Bitmap reflactionBitmap;
	/**
	 * Read while the field initializer runs; a non-zero value hides mTextView08, and the value 1
	 * also disables the item-edit menu entry.
	 */
	int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));//進階資料及售價
	/**
	 * When 1, the reprint action opens AIncomePc instead of AIncome.
	 */
	private int isOnkey = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 8));
	int deptN = 1;
	String mDept = Utilis.getIni(this, "SYS", "DEPT", 1);
	/**
	 * Form number and date for qitems and qhead writes; isNew decides whether a result creates a
	 * new form (1) or rewrites the existing one (0).
	 */
	private String msFno = "";
	private String msFdate = Utilis.getCurrentDateDB();
	private int isNew = 0;
	private int ColNoSizN = 0;
    /**
     * Menu for single-product mode; its indexes match the switch cases in the picture's menu
     * handler.
     */
    String[] menu_Z = {"追蹤" ,"補印條碼" ,"切換庫存分析" ,"商品編輯" ,"(輸出)單筆傳送雲端" ,"調整定價" ,"網頁附圖編輯輸出", "瀏覽附圖(分享LINE WeChat MAIL 雲端列印)",   "預購留貨清單" ,"快速編圖ZZZ",    "返回" };
    /**
     * Replaced on every picture tap by menu_Z or menu_Y, depending on nState.
     */
    String[] menu_X = {"追蹤" ,"補印條碼" ,"切換庫存分析" ,"商品編輯"        ,"(輸出)單筆傳送雲端" ,"調整定價" ,"網頁附圖編輯輸出", "瀏覽附圖(分享LINE WeChat MAIL 雲端列印)",   "預購留貨清單" ,"快速編圖ZZZ", "返回" };
    /**
     * Shorter menu for analysis mode; picking a dashed entry reaches a case that either shows a
     * toast or does nothing because it requires nState 0.
     */
    String[] menu_Y = {"追蹤" ,"----------","切換庫存分析" ,"--------" , "--------", "返回" };
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final int RESULT_AITEM = 1200,RESULT_AINCOME = 1201;
	String strRes = "";
	public ItemData iData;
	String aInput = null;
	private String batch = null;
	private double  dDiscount=0.0,dUnitprice=0.0;
	/**
	 * Pixel height of each grid cell, overwritten per screen size in onCreate.
	 */
	int tableHeight = 30;//TableRowView
	/**
	 * Divides the screen width to size grid cells: data cells get Wwidth/tabless-8 and the first
	 * two Wwidth/(tabless+1)-8, so width 720 with 10 gives 64 and 57 pixels.
	 */
	int tabless = 6;
	Bundle bundle;
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
	super.onActivityResult(requestCode,resultCode,data);
		if(requestCode == RESULT_AITEM){
			if( resultCode== RESULT_OK ){
				Display(positions);
			}
		}else if(requestCode == RESULT_GALLERYO){
			DBCloud.aa0_aa1_auto_HI(this, 30); 
		}else if(requestCode == RESULT_AINCOME){
			if( resultCode == RESULT_OK ){
				// item_impo is the total quantity; a zero total on a new form means nothing is
				// written.
				int total = data.getIntExtra("item_impo", 0);
				String TSIZE = data.getStringExtra("item_size");
				String TCOLOR = data.getStringExtra("item_color");
				String TCOLORNO = data.getStringExtra("item_colorno");
				String InListC = data.getStringExtra("item_countlist");
				// Colors and count rows are split on the full-width comma, sizes and cells on the
				// ASCII comma; "1,2，3,4" with two colors and two sizes gives aList [[1,2],[3,4]].
				String[] InListCC = InListC.split("，");
				String[] Asize = TSIZE.split(",");
				String[] Acolor = TCOLOR.split("，");
				String[] Acolorno = TCOLORNO.split("，");
				int[][] aList = new int[Acolorno.length][Asize.length];
				// Stays true only if every returned cell equals the matching Oinlist cell.
				boolean isSame = true;
				for (int xx=0;xx < Acolorno.length ;xx++){
					String[] Inlist = InListCC[xx].split(",");
					for (int xy=0;xy < Asize.length ;xy++){
						aList[xx][xy] = Utilis.toInt(Inlist[xy]);
						if(Oinlist[xx][xy] != aList[xx][xy]){
							isSame = false;
						}
					}
				}
				// Skips all writes only for a new form with zero total; edits go on even with
				// total 0.
				if(isNew != 1||(total != 0)){
					int Atot = 0;
					double Asum = 0;
					SQLiteDatabase db = Utilis.getDB(GalleryView.this);
					// A new form with items gets today's date and a fresh number from
					// Utilis.getNFormno before any row is written.
					if (isNew == 1&&(total != 0)){
						msFdate = Utilis.getCurrentDateDB();
						msFno = Utilis.getNFormno(GalleryView.this,"1");
					}
					// For an existing form whose counts changed, this goods's rows are removed
					// first so the inserts below replace them rather than add to them; with total
					// 0 the rows are removed and none are inserted.
					if (isNew==0&& !isSame) {
						db.execSQL("delete from qitems where FORMNO=? and GOODSNO=?", new Object[]{msFno, iData.GoodsNo});
						//刪除影響到總計重新計算
					}					
					
					// Reloads the product from qdetail by batch and goods number; iData is
					// replaced with the stored row, and no qitems rows are inserted if no row
					// matches.
					String mySql = "select * from qdetail where BATCH=? and GOODSNO=?";
					Cursor cs= db.rawQuery(mySql,new String[]{iData.batch, iData.GoodsNo});
					if(cs.getCount()>0){
						cs.moveToFirst();
						iData = DBUtil.CItem.parseData(cs, false);
						if(total != 0){
							//新增的話
							
							for (int ji=0;ji < Acolorno.length ;ji++){
								for (int jk=0;jk < Asize.length ;jk++){
									ContentValues value = new ContentValues();
									value.put("TR","10");
									value.put("ID","10"); 
									value.put("QKIND","10");   	
									value.put("HANDNO", iData.batch); 
									value.put("GOODSNO", iData.GoodsNo); 
									value.put("SOURCENO",iData.sourceNo); 
									value.put("GOODSNOS",iData.GoodsNo+"-"+Acolorno[ji]+"-"+Asize[jk]);
									int gtype = iData.nGoodsType;
									// Stores the type name when the id is in the qc_type lookup,
									// otherwise the numeric id as text.
									int index = mTypeIdList.indexOf(gtype);
									if (index >= 0) {
										value.put("GOODSTYPE", mTypeList.get(index));
									}
									else {
										value.put("GOODSTYPE", String.valueOf(iData.nGoodsType));
									}
									value.put("GOODSNAME", iData.goodsname); 	
									value.put("COLORS", TCOLOR); 	
									value.put("SIZES", TSIZE); 	
									value.put("COLOR", Acolorno[ji]);
									value.put("SIZE", Asize[jk]);
									value.put("UNIT1",  Acolor[ji]);
									value.put("UNIT2", TCOLORNO);
									value.put("UNIT10", aList[ji][jk]);
									value.put("UNIT20", 0);
									value.put("UNIT30", 0);
									value.put("UNIT40", 0);
									value.put("SUPPLY",iData.supply); 	
									value.put("USER",iData.supply); 	
									value.put("BATCH",iData.batch); 	
									value.put("FORMNO",msFno);
									value.put("RATE",(iData.dBillRate));
									value.put("P0",iData.dP0);
									value.put("P1",iData.dP1);
									value.put("P2",iData.dP2);	
									value.put("P3", iData.dP3 );	
									value.put("P4",iData.dP4);
									value.put("P5",iData.dP5);	
									value.put("PIC",iData.pic1); 	
									value.put("SEASON",iData.nSeason);
									int gcountry = iData.nCountry;
									// Same lookup for country: name from qc_country if known, else
									// the raw country value from iData.
									int cindex = mCountryIdList.indexOf(gcountry);
									if (cindex >= 0) {
										value.put("COUNTRY", mCountryList.get(cindex));
									}
									else
									value.put("COUNTRY",iData.country);
									value.put("EMPID", iData.nUnit1);
									value.put("YEAR", iData.nUnit2);
									value.put("CREATEDATETIME",DateUtil.getSystemTime().substring(2,12));
									value.put("FORMDATE",msFdate); 
									value.put("DISCOUNT",100.0); 		
									value.put("UNITPRICE",iData.dP0); 
									value.put("TRADETYPE","0");
									// Amounts are P0 times the cell count, so P0 100 and count 3
									// stores 300 in cost, subtotal and rate price.
									value.put("ACOST", iData.dP0*aList[ji][jk]);
									value.put("SUBPRICE",iData.dP0*aList[ji][jk]);
									value.put("RATEPRICE",iData.dP0*aList[ji][jk]);
									value.put("ISCONFIRM","N");
									value.put("ISCHECK","N");
									value.put("DEPTNO",Utilis.getIni(GalleryView.this, "SYS", "DEPT", 1));
									db.insert("qitems", null,value); 
								}
							}
						}
					}
					cs.close();
					// Totals cover every QKIND 10 row on the form, not only this goods, so qhead
					// reflects the whole form.
					mySql = "select sum(UNIT10),sum(SUBPRICE) from qitems where FORMNO=? and QKIND='10'";
					cs= db.rawQuery(mySql,new String[]{msFno});
					if(cs.getCount()>0){
						cs.moveToFirst();
						Atot = cs.getInt(0);
						Asum = cs.getDouble(1);
					}
					cs.close();
					ContentValues value = new ContentValues();
					value.put("TR","10"); 	
					value.put("ID","10");  	
					value.put("QKIND","10");   	
					// HANDNO carries the total with a leading plus sign, for example "+12".
					value.put("HANDNO", "+"+String.valueOf(Atot)); 	
					value.put("USER",iData.supply);
					value.put("FORMNO",msFno); 
					value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2,12));
					value.put("FORMDATE",msFdate); 
					value.put("TRADETYPE","0");
					value.put("EMPID", iData.nUnit1);
					value.put("EMPNAME", iData.batch);
					value.put("BILLRATE", iData.dBillRate);
					value.put("USER", iData.supply);
					value.put("DEPTNO",Utilis.getIni(this, "SYS", "DEPT", 1));
					value.put("ATOT",Atot); 
					value.put("ASUM",Asum);	
					value.put("BSUM",Asum);
					value.put("CASH",0);  	
					value.put("CARD",0);
					value.put("ORDCASH",0);  	
					value.put("ORDCARD",0);
					value.put("DISMONEY",0);
					value.put("TURESUM",Asum);
					value.put("COSTS",Asum);
					value.put("ISCONFIRM","N");
					value.put("ISCHECK","N");
					// Insert for a new form, otherwise update the QKIND 10 head of the same form
					// number.
					if (isNew == 1) {//新增
						db.insert("qhead", null, value); 
					}else {//修改
						String where = "FORMNO = ? and QKIND = ?";
						String[] whereValue ={msFno,"10"};  
						db.update("qhead", value, where, whereValue);  
					}
					db.close();
					// Redisplays the current entry so the grid shows the rewritten counts.
					Display(positions);
				}
			}
		}
	}
	/**
	 * Sets up the layout, reads the launch extra, loads lookups and the entry list, shows the
	 * starting entry and wires the gallery, search, menu and toggle listeners; the activity
	 * finishes when the query returns no rows.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;
		setContentView(R.layout.gallerys);
		mGallery01 = (Gallery) findViewById(R.id.myGallery1);
		mImage = (ImageView) findViewById(R.id.imageView105);
		mImgBtnSearch =(ImageButton) findViewById(R.id.imageButton15);
		mImgBtnRobk =(ImageButton) findViewById(R.id.imageButton16);
		mEdSearch = (EditText) findViewById(R.id.edSearch);
		
		// First matching branch wins, so a 540 by 960 screen takes the second branch: a 330 by 450
		// picture, 120-pixel gallery and tabless 8; branches after the second are reached only by
		// sizes the earlier ones reject.
		if (Wwidth <= 480 && Wheight <= 800) {
			mImage.getLayoutParams().width = 270;
			mImage.getLayoutParams().height = 350;
			mGallery01.getLayoutParams().height = 120;
		}else if (Wwidth <= 600 && Wheight <= 1000) {
			mImage.getLayoutParams().width = 330;
			mImage.getLayoutParams().height = 450;
			mGallery01.getLayoutParams().height = 120;
			tabless = 8;
		}else if (Wwidth <= 576 && Wheight <= 1024) {
			mImage.getLayoutParams().width = 400;
			mImage.getLayoutParams().height = 500;
			mGallery01.getLayoutParams().height = 120;
			tabless = 8;
		}else if (Wwidth <= 600 && Wheight <= 1018) {
			mImage.getLayoutParams().width = 400;
			mImage.getLayoutParams().height = 500;
			mGallery01.getLayoutParams().height = 120;
			tabless = 8;
		}else if (Wwidth <= 800 && Wheight <= 1000) {//page1
			mImage.getLayoutParams().width = 500;
			mImage.getLayoutParams().height = 500;
			mGallery01.getLayoutParams().height = 120;
			tableHeight = 24;
			tabless = 10;
		}else if (Wwidth <= 800 && Wheight <= 1280) {//page
			mImage.getLayoutParams().width = 500;
			mImage.getLayoutParams().height = 600;
			mGallery01.getLayoutParams().height = 120;
			tableHeight = 38;
			tabless = 8;
		}else if (Wwidth <= 900 && Wheight <= 1600) {
			mImage.getLayoutParams().width = 500;
			mImage.getLayoutParams().height = 700;
			mGallery01.getLayoutParams().height = 250;
			tableHeight = 30;
			tabless = 10;
		}else if (Wwidth <= 1200 && Wheight <= 1920) {			
			mImage.getLayoutParams().width = 550;
			mImage.getLayoutParams().height = 800;
			mGallery01.getLayoutParams().height = 250;
			tableHeight = 60;
			tabless = 6;
		}else if (Wwidth <= 1440 && Wheight <= 2560) {			
			mImage.getLayoutParams().width = 800;
			mImage.getLayoutParams().height = 1200;
			mGallery01.getLayoutParams().height = 250;
			tableHeight = 100;
			tabless = 10;
		}else{
			mImage.getLayoutParams().width = 550;
			mImage.getLayoutParams().height = 800;
			mGallery01.getLayoutParams().height = 250;
			tableHeight = 50;
			tabless = 10;
		}
		mTextView01 = (TextView) findViewById(R.id.textViewg1);
		mTextView02 = (TextView) findViewById(R.id.textViewg2);
		mTextView03 = (TextView) findViewById(R.id.textViewg3);
		mTextView04 = (TextView) findViewById(R.id.textViewg4);
		mTextView05 = (TextView) findViewById(R.id.textViewg5);
		mTextView06 = (TextView) findViewById(R.id.textViewg6);
		mTextView07 = (TextView) findViewById(R.id.textViewg7);
		mTextView08 = (TextView) findViewById(R.id.textViewg8);
		mTextView09 = (TextView) findViewById(R.id.textViewg9);
		mTextView10 = (TextView) findViewById(R.id.textViewg10);
		mTextView11 = (TextView) findViewById(R.id.textViewg11);
		// Any non-zero PSWD hides this text view, which Display fills with P1 and P0.
		if(PSWD != 0){
			mTextView08.setVisibility(View.INVISIBLE);
		}
		lTableView = (LinearLayout) findViewById(R.id.tableview);
		lTableView.setVisibility(View.VISIBLE);
		mLayoutRoot = (LinearLayout)findViewById(R.id.root);
		// Expects "text,position,state": the first part is a batch in state 0 or a goods-number
		// fragment in state 1, the second the starting index, the third the initial nState.
		String[] arrayW = getIntent().getExtras().getString("GalleryChild").split(",");
			batch = arrayW[0];
		int locates = Utilis.valuesInt(arrayW[1]);
			nState =  Utilis.valuesInt(arrayW[2]);//暫時搜尋1多款式 0單個款式
			
		if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))) {
			nPart = 1;
		}
		getTypeData(this);
		getCountryData(this);
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		// Slot 0 of DepNo and DepNa comes from DEPT entries 6 and 7, and the qcust rows with TR 20
		// other than entry 6 follow, so three such rows give four slots.
		String mSqlS = "select CUSTNO,CUSTNAME from qcust where TR='20' and  CUSTNO <>? order by CUSTNO";
		Cursor cs= db.rawQuery(mSqlS,new String[]{Utilis.getIni(this, "SYS", "DEPT", 6)}); 
		if(cs.getCount()>0){
			deptN = cs.getCount()+1;   //建立廠商長度
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			cs.moveToFirst();
			for(int i=0 ;i<cs.getCount();i++) {
				DepNo[i+1] = cs.getString(0);
				DepNa[i+1] = cs.getString(1);
				cs.moveToNext();
			} 
		}else{
			deptN = 1;   //建立廠商長度
			DepNo = new String[deptN];
			DepNa = new String[deptN];}
		DepNo[0] = Utilis.getIni(this, "SYS", "DEPT", 6);
		DepNa[0] = Utilis.getIni(this, "SYS", "DEPT", 7);
		cs.close();
			// State 0 lists every product of the batch; state 1 matches goods numbers containing
			// the text; both order newest MID first.
			if(nState==0){
				mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
				mySqlBuf.append(" where BATCH=?");
				mySqlBuf.append(" order by MID desc");
			    Cursor cs1= db.rawQuery(mySqlBuf.toString(),new String[]{batch}); 
			    if(cs1.getCount()>0){
			    	updateListView(cs1);
			    	// Uses the requested start index only if it is inside the result, otherwise
			    	// shows entry 0.
			    	if (locates < cs1.getCount()) {
						Display(locates);
						positions = locates;
					}else{//超出數值 預設0
						Display(0);
					}
			    	// Warns when the query returns 300 or more rows.
			    	if(cs1.getCount()>=300){
			    		Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();
			    		}
			    }else {
			    	db.close();
					finish();
			    }
			    cs1.close();
			}else{
				mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
				mySqlBuf.append(" where GOODSNO like ?");
				mySqlBuf.append(" order by MID desc");
			    Cursor cs1= db.rawQuery(mySqlBuf.toString(),new String[]{"%"+batch+"%"}); 
			    if(cs1.getCount()>0){
			    	updateListView(cs1);
			    	if (locates < cs1.getCount()) {
						DisplayPart0(locates);
						positions = locates;
					}else{//超出數值 預設0
						DisplayPart0(0);
					}
			    	if(cs1.getCount()>=300){
			    		Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();
			    		}
			    }else {
			    	db.close();
					finish();
			    }
			    cs1.close();
			}
			db.close();
			cs.close();
		// In state 1 a click runs Display and then DisplayPart0, which opens GalleryViewS for the
		// batch.
		mGallery01.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
						if(nState==0){
						Display(position);
						}else{
						Display(position);
						DisplayPart0(position);
						}
						positions = position;
					}
				});

		mImgBtnSearch.setOnClickListener(new View.OnClickListener() {//搜尋鍵
			@Override
			public void onClick(View v) {
	    		// Only non-empty text is searched, uppercased and kept in aInput, which searched
	    		// uses for the query.
	    		if (mEdSearch != null && mEdSearch.length() > 0) {
	    			aInput = mEdSearch.getText().toString().toUpperCase();
		    		searched(aInput);
	    		}
			}
		});
		mEdSearch.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
	    		// Enter on key-down runs the same search and consumes the key; other keys pass
	    		// through.
	    		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
	    			if (mEdSearch.getText().toString().length() > 0 && mEdSearch != null && mEdSearch.length() > 0) {
		    			aInput = mEdSearch.getText().toString().toUpperCase();
			    		searched(aInput);
			    		return true;
		    		}
	    		}
	    		return false;
	    	}
			});
		// Tapping the large picture opens the function menu for the entry at positions.
		mImage.setOnClickListener(new View.OnClickListener() {//功能選單
			public void onClick(View v) {
				menu_X=(nState==0)?menu_Z:menu_Y;
				Utilis.runVibrate(GalleryView.this);
				DialogUtilis.showDialog(GalleryView.this,"請選擇以下功能",-1,menu_X,new IDialog(){
	                @Override
	                public void onDialogFinish(int pos, String choice) {
	                		switch(pos){
	                		// Opens QHis tracking for the current goods number with kind 10 and
	                		// mode 1.
	                		case 0: {
	                			mGoods=GoodsNo[positions];
								Intent intent = new Intent();
								intent.putExtra("QHis_kind", 10);
								intent.putExtra("QHis_mode", 1);
								intent.putExtra("QHis_User", "");
								intent.putExtra("QHis_Goods", mGoods);
								intent.setClass(GalleryView.this, QHis.class);
								startActivity(intent);
							break;
	                		}
	                		case 1:
	                			// Reloads the qdetail row by MID and passes its sizes, colors,
	                			// INLIST counts and P0 to the income screen in mode 3; only state
	                			// 0 runs it, because only then does Amid hold MIDs.
	                			if(nState==0){
									SQLiteDatabase db = Utilis.getDB(GalleryView.this);
									Cursor cs= db.rawQuery("select * from qdetail where MID=?" ,new String[]{Amid[positions]});
									if(cs.getCount()>0){
										cs.moveToFirst();
										Intent intent = new Intent();
										intent.putExtra("mid", Utilis.toInt(Amid[positions]));
										intent.putExtra("batch", cs.getString(cs.getColumnIndex("GOODSNO")));	
										intent.putExtra("item_mode",3); 
										intent.putExtra("cong", 0); 
										intent.putExtra("unit", cs.getInt(cs.getColumnIndex("UNIT")));
										intent.putExtra("size", cs.getString(cs.getColumnIndex("SIZE")));
										intent.putExtra("colorno", cs.getString(cs.getColumnIndex("COLORNO"))) ;
										intent.putExtra("color", cs.getString(cs.getColumnIndex("COLOR")));
										intent.putExtra("countlist", cs.getString(cs.getColumnIndex("INLIST")));
										intent.putExtra("mkind", "10");
										intent.putExtra("unitprice",cs.getDouble(cs.getColumnIndex("P0")));
										intent.putExtra("discount",100.0);
										if (isOnkey == 1) {
											intent.setClass(GalleryView.this, AIncomePc.class);
										}else {
											intent.setClass(GalleryView.this, AIncome.class);
										}
										startActivity(intent);
									}
									db.close();
									cs.close();
					                }else{
					                	Toast.makeText(GalleryView.this, "庫存分析不可以補印條碼,請切換回產品資訊!!", Toast.LENGTH_SHORT).show();
					                }
								break;                			
	                		// Same toggle as the second image button: switches between
	                		// single-product display and the analysis screen.
	                		case 2:
	                			if(nState == 0){
	                				nState = 1;
	                				DisplayPart0(positions);
	                			}else{
	                				nState = 0;
	                				Display(positions);
	                			}
	                		break;
	                		case 3:
	                			// Opens AItem to edit this MID; with RESULT_OK onActivityResult
	                			// redisplays the entry.
	                			if(nState == 0 && PSWD != 1){
		              	            Intent atext = new Intent();
				                	Utilis.runVibrate(GalleryView.this);
				                	atext.setClass(GalleryView.this, AItem.class);
				                	atext.putExtra("item_mode", 1);
				                    atext.putExtra("item_mid", Utilis.toInt(Amid[positions]));
				                	atext.putExtra("item_from", 1);
									startActivityForResult(atext,RESULT_AITEM);
			                    }
								break;
	                		case 4:
	                			// Opens MakeTransDetail for this batch and goods number in mode 0,
	                			// kind 0.
	                			if(nState == 0){
									Intent intent = new Intent();
									intent.setClass(GalleryView.this, MakeTransDetail.class);
									intent.putExtra("make_batch", Abatch[positions]);
									intent.putExtra("make_mode", 0);
									intent.putExtra("make_kind", 0);
									intent.putExtra("make_01", "1");
									intent.putExtra("make_user", GoodsNo[positions]);
									startActivity(intent);
	                			}
								break;
	                		case 5:
	                			// Opens the price dialog for the current goods number.
	                			if(nState == 0){
	                			mGoods = GoodsNo[positions];
	            				chgItems();
	                			}
	                			break;
	                		case 6:
	                			if(nState == 0){
	                				Bundle bundle = new Bundle();
	        						Intent intent = new Intent();
	        						bundle = new Bundle();
	        						// Launches GalleryViewWeb with the same "text,position,state"
	        						// format this screen reads from GalleryChild.
	        						bundle.putString("GalleryChild", GoodsNo[positions]+",0,0");
	        						intent.setClass(GalleryView.this, GalleryViewWeb.class);
	        						intent.putExtras(bundle);
	        						startActivity(intent);
	                			}
								break;
	                		case 7:
	                			if(nState == 0){
	                				Bundle bundle = new Bundle();
	        						Intent intent = new Intent();
	        						bundle = new Bundle();
	        						// Launches MkqrList with the goods number in that same
	        						// three-part format.
	        						bundle.putString("MkqrList", GoodsNo[positions]+",0,0");
	        						intent.setClass(GalleryView.this, MkqrList.class);
	        						intent.putExtras(bundle);
	        						startActivity(intent);
	                			}
								break;
	                		case 8: {
								Intent intent = new Intent();
								intent.putExtra("GalleryUser", "");
			                	intent.putExtra("GalleryGoods", GoodsNo[positions]);								
			                	// Passes a where-clause fragment built from the goods number to
			                	// GalleryViewO; QKIND is 30 or 31 by nPart, and the return is
			                	// handled in onActivityResult.
			                	intent.putExtra("GalleryASK", " and GOODSNO='"+GoodsNo[positions]+"' ");								
			                	intent.putExtra("FormNo", "");
			                	if(nPart == 0){
			                		intent.putExtra("GalleryQKIND", "30");
			                	}else{
			                		intent.putExtra("GalleryQKIND", "31");}
			                	intent.putExtra("GalleryMode", 1);
			                	intent.setClass(GalleryView.this, GalleryViewO.class);
			                	startActivityForResult(intent, RESULT_GALLERYO);
	                			break;
	                		}
	                		case 9: {
	                			SQLiteDatabase db = Utilis.getDB(GalleryView.this);
	    						// Copies the newest qdetail row of this goods into a new row with
	    						// BATCH 'ZZZ', but only when no 'ZZZ' row exists, so repeated
	    						// picks add at most one copy.
	    						Cursor cs= db.rawQuery("select GOODSNO from qdetail where BATCH='ZZZ' and GOODSNO=? order by MID DESC LIMIT 1" ,new String[]{GoodsNo[positions]});
	    						if(cs.getCount()==0){
	    							Cursor cs1= db.rawQuery("select MID from qdetail where GOODSNO=? order by MID DESC LIMIT 1" ,new String[]{GoodsNo[positions]});
	    							if(cs1.getCount()>0){
	    								cs1.moveToFirst();	
	    								ItemData newData = DBUtil.CItem.getData(GalleryView.this,cs1.getInt(0), true);
	    								ContentValues values = new ContentValues();	
	    								values.put("SUPPLY",newData.supply);
	    								values.put("SOURCENO",newData.sourceNo);
	    								values.put("GOODSNO" , newData.GoodsNo);
	    								values.put("GOODSTYPE", newData.nGoodsType);
	    								values.put("GOODSNAME",newData.goodsname);
	    								values.put("UNIT1" ,newData.nUnit1);
	    								values.put("UNIT2" , newData.nUnit2);
	    								values.put("BILL", newData.dBill);
	    								values.put("BILLRATE", newData.dBillRate);	
	    								values.put("ADDCOST", newData.dAddCost);
	    								values.put("COUNTRY",  newData.nCountry);
	    								values.put("BATCH",  "ZZZ");
	    								values.put("P0",  newData.dP0);
	    								values.put("P1",  newData.dP1);
	    								values.put("P2",  newData.dP2);
	    								values.put("P3",  newData.dP3);
	    								values.put("P4",  newData.dP4);
	    								values.put("P5",  newData.dP5);
	    								values.put("CREATEDATETIME" , Utilis.getCurrentDateDB());
	    								values.put("PS" ,  newData.mPS);
	    								values.put("SEASON" , newData.nSeason);
	    								values.put("STATE" ,newData.nState);
	    								values.put("UNIT"  ,  newData.nUnit);
	    								values.put("PIC"  , newData.pic1);
	    								values.put("PICTURE"  , newData.pic2);
	    								values.put("QUALITY_ID"  , newData.nQualityID);
	    								values.put("WASH_ID", newData.nWashID);
	    								values.put("IMPO", newData.nTotalCount );
	    								values.put("ACCOUNT", newData.nAccountId);
	    								values.put("COLOR" ,  newData.mColors);
	    								values.put("COLORNO" , newData.mColorsNo );
	    								values.put("SIZE" ,  newData.mSizes);
	    								values.put("INLIST",  newData.mCountList);
	    								db.insert("qdetail", null,values);
	    							}
	    							cs1.close();
	    						}
	    						cs.close();
	    						db.close();
	                			break;
	                		}
	                		}
	                }
				});
			}
		});
		// Toggles nState and shows the entry in the other mode.
		mImgBtnRobk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(nState == 0){
    				nState = 1;
    				DisplayPart0(positions);
    			}else{
    				nState = 0;
    				Display(positions);
    			}
			}
		});
	}
	/**
	 * Builds the picture path list for the first records entries, one per gallery slot, putting
	 * the placeholder png where the stored path is not an image name.
	 */
	private List<String> ChkPic(){ 
		List<String> it = new ArrayList<String>();
		for (int i=0;i< records;i++ ){
			if (getImageFile(Apicstr[i])){
				it.add(Apicstr[i]);
			}else{
				it.add(filepath+"/0916961962.png");
			}
		}
		return it;
	}
	/**
	 * Judges by extension only, case-insensitively; "a/b.JPG" passes, and a name without a dot
	 * compares the whole lowercased name, which fails; the file itself is not checked.
	 */
	private boolean getImageFile(String fName){
		boolean re;
		String end=fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase(); 
		if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp"))
			{
				re=true;
			}else{
				re=false;
			}
		return re;
	}
	
	/**
	 * Hides the keyboard, queries through DBUtil.GVSQL with the current nState, and on any match
	 * rebuilds the gallery and shows entry 0; callers pass non-empty text.
	 */
	private void searched(String mEdS){//資料搜尋
    	InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
        m.hideSoftInputFromWindow(mEdSearch.getWindowToken(), 0); 
        if (mEdS.substring(0,1).equalsIgnoreCase("*")){
			mEdS = mEdS.substring(1);
		}
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		// An empty result only shows the not-found toast; the current list and position stay as
		// they were.
		Cursor cs = DBUtil.GVSQL(this, db, aInput, 0, 1, nState);
        if(cs.getCount()<=0){
        	//查無此商品
        	Toast.makeText(this, "查無此商品!", Toast.LENGTH_SHORT).show();
        }else{
        	positions = 0;
        	if (nState == 0) {
        		updateListView(cs);
        		Display(0);
        	}else {
        		updateListView(cs);	
        		DisplayPart0(0);
        	}
        	
        }
        cs.close();
        db.close();
	}

		/**
		 * Reads rows with moveToNext from the cursor's current position, so it expects a freshly
		 * queried cursor; the arrays are sized to the full count, and zero rows finish the
		 * activity.
		 */
		private void updateListView(Cursor cs) {//新塞入表單de資料
			int record = 0;
			if (cs.getCount()>0){
						Amid = new String[cs.getCount()];
						Apicstr = new String[cs.getCount()];
						GoodsNo = new String[cs.getCount()];
						Abatch = new String[cs.getCount()];
						while (cs.moveToNext()) {
							if (nState==0){
								Amid[record] = cs.getString(cs.getColumnIndex("MID"));
							}else {
								Amid[record] = cs.getString(cs.getColumnIndex("BATCH"));
							}
							Apicstr[record] = cs.getString(cs.getColumnIndex("PIC"));
							GoodsNo[record] = cs.getString(cs.getColumnIndex("GOODSNO"));
							Abatch[record] = cs.getString(cs.getColumnIndex("BATCH"));
							record++;
						}
			}
			records = record;
			if(records>0){
				mGallery01.setAdapter(new ImageAdapter(GalleryView.this,ChkPic()));
			}
			else{
				finish();
			}
		}
		

		
		// 取國家別
		public void getCountryData(Context context) {
			// Fills parallel id and name lists ordered by _ID; Display and onActivityResult turn
			// an id into a name through indexOf, and a read error leaves the lists partly filled
			// without a message.
			if (mCountryIdList != null)
				mCountryIdList.clear();
			if (mCountryList != null)
				mCountryList.clear();
			SQLiteDatabase dbs = Utilis.getDB(context);
			Cursor cursor = dbs.rawQuery("select NAME,_ID from qc_country order by _ID", null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							int id = cursor.getInt(cursor.getColumnIndex("_ID"));
							String name = cursor.getString(cursor.getColumnIndex("NAME"));
							mCountryIdList.add(id);
							mCountryList.add(name);
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
				} finally {
					cursor.close();
				}
			}
			dbs.close();
		}
		
		// 取款式別
		public void getTypeData(Context context) {
			if (mTypeList != null)
				mTypeList.clear();
			if (mTypeIdList != null)
				mTypeIdList.clear();
			SQLiteDatabase dbs = Utilis.getDB(context);
			Cursor cursor = dbs.rawQuery("select GOODTYPE,_ID from qc_type order by _ID", null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							String name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
							int id = cursor.getInt(cursor.getColumnIndex("_ID"));
							mTypeList.add(name);
							mTypeIdList.add(id);
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
				} finally {
					cursor.close();
				}
			}
			dbs.close();
		}
		
		/**
		 * Supplies gallery thumbnails from the path list; getItem and getItemId both return the
		 * position.
		 */
		public class ImageAdapter extends BaseAdapter {//Gallery1
			private Context mContext;
			private List<String> lis;
			int mGalleryItemBackground;
			public ImageAdapter(Context c,List<String> li) { /* 建構式 */
				mContext = c;
				lis = li;
				// Reads the background resource at index 0 of R_Gallery.styleable.Gallery, with 0
				// when none is set, and recycles the array.
				TypedArray a = obtainStyledAttributes(R_Gallery.styleable.Gallery);/*  自定義的標籤R_Gallery.styleable是資源檔 */
				mGalleryItemBackground = a.getResourceId(/* 返回一個資源識別碼  */
						0, 0);
	            a.recycle();//返回TypedArray到資源容器池中
			}
			public int getCount() {
				return lis.size();
			}
			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}
			/**
			 * Creates a new ImageView per call, decoding the picture limited to 80 by 80; small
			 * screens use 100 by 120 slots, others 200 by 240.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView i = new ImageView(mContext);
				Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);
				i.setImageBitmap(bm);
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				if ((Wwidth <= 580 && Wheight <= 1000) || (Wwidth <= 800 && Wheight <= 1280)) {
					i.setLayoutParams(new Gallery.LayoutParams(100, 120));
				}else {
					i.setLayoutParams(new Gallery.LayoutParams(200, 240));
				}
				i.setBackgroundResource(mGalleryItemBackground);
				return i;
			}
		}
	/**
	 * Shows the product at this index: fills the text fields from the first qdetail row for its
	 * goods and batch, parses each row's counts into Otot, shows the picture with a reflection and
	 * fade-in slide, then builds the grid from the last row's color and size strings; no matching
	 * row changes nothing.
	 */
	private void Display(final int position) {//顯示資料
		Otot = new int[30][30];
		for(int i=0;i< 30;i++){
			for(int j=0;j< 30;j++){
				Otot[i][j]=0;
			}
		}
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		mGoods=GoodsNo[position];
		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,");
		mySqlBuf.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS");
		mySqlBuf.append(" from qdetail where GOODSNO=? and BATCH=?");
	    Cursor cs= db.rawQuery(mySqlBuf.toString(),new String[]{mGoods, Abatch[position]});
		if (cs.getCount()>0){
	    		cs.moveToFirst();
				for (int g=0;g< cs.getCount();g++){
				if(cs.isFirst()){
					mTextView01.setText(cs.getString(cs.getColumnIndex("GOODSNO")));
					mTextView02.setText(cs.getString(cs.getColumnIndex("GOODSNAME")));
					
					
					int gtype = cs.getInt(cs.getColumnIndex("GOODSTYPE"));
					int index = mTypeIdList.indexOf(gtype);
					if (index >= 0) {
						mTextView03.setText(mTypeList.get(index));
					}
					else{
						mTextView03.setText(cs.getString(cs.getColumnIndex("GOODSTYPE")));
					}
					
					int gcountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
					int cindex = mCountryIdList.indexOf(gcountry);
					if (cindex >= 0) {
						mTextView04.setText(mCountryList.get(cindex));
					}
					else {
						mTextView04.setText(cs.getString(cs.getColumnIndex("COUNTRY")));
					}
					
					
					mTextView05.setText(cs.getString(cs.getColumnIndex("BATCH")));
					mTextView06.setText(cs.getString(cs.getColumnIndex("SUPPLY")));
					mTextView07.setText(cs.getString(cs.getColumnIndex("SOURCENO")));
					// Each of these three fields shows two price columns joined with no separator,
					// so P1 "120" and P0 "100" display as "120100".
					mTextView08.setText(cs.getString(cs.getColumnIndex("P1"))+cs.getString(cs.getColumnIndex("P0")));
					mTextView09.setText(cs.getString(cs.getColumnIndex("P2"))+cs.getString(cs.getColumnIndex("P3")));
					mTextView10.setText(cs.getString(cs.getColumnIndex("P4"))+cs.getString(cs.getColumnIndex("P5")));
					mTextView11.setText(cs.getString(cs.getColumnIndex("PS")));
				}
				mSplitColor = cs.getString(cs.getColumnIndex("COLOR"));
				mSplitColorNo = cs.getString(cs.getColumnIndex("COLORNO"));
				String[] ColNo = mSplitColorNo.split("，");
				mSplitSizes = cs.getString(cs.getColumnIndex("SIZE"));
				String[] SizNo = mSplitSizes.split(",");
				
				mCountList = cs.getString(cs.getColumnIndex("INLIST"));
		//====圖表矩陣計算======================
					try {
						for (int nRow=0;nRow<ColNo.length ;nRow++){
							numberLevel1 = mCountList.split("，");
							for (int i=0;i<SizNo.length ;i++){
								numberLevel2 = numberLevel1[nRow].split(",");								
								Otot[nRow][i] = Utilis.toInt(numberLevel2[i]);	
							}
						}
					} catch (Exception e) {e.printStackTrace();}
				cs.moveToNext();
				}
			    Bitmap bm = Utilis.getLimitBitmap(Apicstr[position], 200, 200);//圖示
			    if (bm != null){
			    	reflactionBitmap = createReflectionBitmap(bm);
			    	mImage.setImageBitmap(reflactionBitmap);
			    	AnimationSet animation = new AnimationSet(true);
			    	animation.addAnimation(new AlphaAnimation(0.0f,1.0f));
			    	animation.addAnimation(new TranslateAnimation(30.0f,0.0f,10.0f,0.0f));
			    	animation.setDuration(1000);
			    	mImage.startAnimation(animation);
			    }
			 makeTable(mGoods,mSplitColorNo.toString(),mSplitColor.toString(),mSplitSizes.toString());
		}
	    cs.close();
	    db.close();
	}
	
	/**
	 * Records the goods number and opens GalleryViewS with "batch;1;1", semicolon-separated; it
	 * does not refresh this screen.
	 */
	private void DisplayPart0(int position) {//顯示資料
		mGoods=GoodsNo[position];
		new Bundle();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("GalleryChild",batch+";1;1");
		intent.setClass(this, GalleryViewS.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
  /**
   * Copies the set's values into an array in the set's iteration order.
   */
  public int[] toInt(Set<Integer> set) {
      int[] result = new int[set.size()];
      int i = 0;
      for (Integer x : set) {
          result[i++] = x;
      }
      return result;
  }   

  	/**
  	 * Builds the grid only when sizes, color numbers and color names are all non-empty: a header
  	 * row of code, color and three columns per size, then one row per color whose counts come from
  	 * PosUtilis.getQMtrioArray.
  	 */
  	private void makeTable(String kGoods,String kSplitColorNo,String  kSplitColor,String  kSplitSizes) {//顯示資料
  		if (kSplitSizes!= null && kSplitSizes.length() > 0	&& kSplitColorNo!= null  && kSplitColorNo.length() > 0	&& kSplitColor != null && kSplitColor.length() > 0) {
			mArrayColorNumber.clear();
			mArrayColorNumber.removeAll(mArrayColorNumber);
			mArrayColorName.clear();
			mArrayColorName.removeAll(mArrayColorName);
			String[] anumber = kSplitColorNo.split("，");
			String[] anames = kSplitColor.split("，");
			String[] asizes = kSplitSizes.split(",");
			for (int i = 0; i < anumber.length; i++)
				mArrayColorNumber.add(anumber[i]);
			for (int i = 0; i < anames.length; i++)
				mArrayColorName.add(anames[i]);
			mLayoutRoot.removeAllViews();
			mSizeLink.clear();
			mCountRow.clear();
			mCountCell.clear();
			mSizeLink.add("代碼");
			mSizeLink.add("顏色");
			int[][] ttot = new int[(anumber.length+1)*3][(asizes.length+1)*6];
			for(int i=0;i< (asizes.length+1)*6;i++){
				for(int j=0;j< (anumber.length+1)*3;j++){
					ttot[j][i]=0;
				}
			}
			
			// Three columns per size, so 2 sizes give 2+6=8 columns; the first heading reads
			// in/ordered or in/out by nPart.
			for (int i = 0; i < asizes.length; i++) {
				if (nPart == 0) {
					mSizeLink.add(asizes[i]+ "進(訂)");	
				}else {
					mSizeLink.add(asizes[i]+ "進(出)");	
				}
				
				mSizeLink.add(asizes[i]+ "銷(訂)");
				mSizeLink.add(asizes[i]+ "實(存)");
			}
			// Row 0 gets the headings; each color row gets its number in column 0 and its name in
			// every other column, which the counts then overwrite from column 2.
			for (int i = 0; i <= mArrayColorName.size(); i++) {
				mCountRow.put(i, i * 200);
				for (int k = 0; k < mSizeLink.size(); k++) {
					if (i == 0) {
						mCountCell.put(k, mSizeLink.get(k));
					} else {
						if (k == 0) {
							mCountCell.put(i * 200 + k,mArrayColorNumber.get(i - 1));
						} else {
							mCountCell.put(i * 200 + k,mArrayColorName.get(i - 1));
						}
					}
				}
			}
			mCountList = PosUtilis.getQMtrioArray(this, kGoods, kSplitColorNo, kSplitColor ,kSplitSizes ,mDept ,mCountList, nPart, 0);
			try {
				String[] numberLevel1 = mCountList.toString().split("，");
				// Color row 1 with key 200 takes count string 0, cells 202 onward; when a count
				// row is shorter than the columns, the remaining cells keep the color name.
				for (int nRow = 1;nRow < mCountRow.size(); nRow++) {
					String[] numberLevel2 = numberLevel1[nRow - 1].split(",");
					int nLevel2 = 0;
					int nCellKey = mCountRow.get(nRow);
					for (int i = 2;i < mSizeLink.size(); i++) {
						if (nLevel2 < numberLevel2.length) {
							mCountCell.put((nCellKey + i), numberLevel2[nLevel2]);
						}
						nLevel2++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList<TableRow> table = new ArrayList<TableRow>();
			table.removeAll(table);
			for (int i = 0; i <= mArrayColorName.size(); i++) {
				TableCell[] titles = new TableCell[mSizeLink.size()];
				for (int k = 0; k < titles.length; k++) {
					if (k <= 1) {
						// The code and color columns are slightly narrower than the data columns.
						titles[k] = new TableCell(Wwidth/(tabless+1)-8, tableHeight, 0);
					}else{
						titles[k] = new TableCell(Wwidth/tabless-8, tableHeight, 0);
					}
				}
				table.add(new TableRow(titles));
			}
			// Every row shares the widths of the first template row, since all rows are built the
			// same way.
			TableRow tableRow = table.get(0);
			for (int i = 0; i <= mArrayColorName.size(); i++) {
				TableRowView row = new TableRowView(this, tableRow, 0,i);
				mLayoutRoot.addView(row);
			}
		}
	}	
	/**
	 * One horizontal grid row: each cell's text is looked up at mCountRow[position]+column in
	 * mCountCell, or "X" when absent, and the 1-pixel right and bottom margins over a black
	 * background draw the grid lines.
	 */
	public class TableRowView extends LinearLayout {
		public TableRowView(Context context, TableRow tableRow, int imode,
				int position) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < tableRow.getSize(); i++) {
				TableCell tableCell = tableRow.getCellValue(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						tableCell.width, tableCell.height);
				layoutParams.setMargins(0, 0, 1, 1);
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);
				if (mCountRow.containsKey(position)) {
					int key = mCountRow.get(position);
					if (mCountCell.containsKey((key + i))) {
						textCell.setText(String.valueOf(mCountCell.get(key + i)));
					} else {
						textCell.setText("X");
					}
				} else {
					textCell.setText("X");
				}
				// Cell ids follow the same position*200+column scheme as the map keys.
				textCell.setId(position * 200 + i);
				textCell.setTextColor(Color.BLACK);
				if (position>=1 && i >= 2){//商品內容
					// Colors each size's three data columns in turn: column 2 gives (2+2)%3=1
					// yellow, column 3 gives 2 green, column 4 gives 0 blue.
					if ((i + 2) % 3 == 1) {
						textCell.setBackgroundResource(R.drawable.keypad_yellow);
					} else if ((i + 2) % 3 == 2) {
						textCell.setBackgroundResource(R.drawable.keypad_green);
					} else if ((i + 2) % 3 == 0) {
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
					}
				}else if(position>0 && i == 0 && imode==0){
						// In data rows of mode 0 the code column takes its color from the third
						// semicolon field of DBUtil.ColorGetTxt for the color number.
						String[] colors = DBUtil.ColorGetTxt(GalleryView.this, textCell.getText().toString()).split(";");
						textCell.setBackgroundColor(Utilis.toInt(colors[2]));
				}else if(position==0 && (imode ==1) && i >1){//商品內容訂單
					String[] colors = DBUtil.ColorGetTxt(GalleryView.this, textCell.getText().toString()).split(";");
					if ((i+1) % 3 == 0) {
						String str=textCell.getText().toString();
						colors = DBUtil.ColorGetTxt(GalleryView.this, textCell.getText().toString()).split(";");
					}
					if ((i+1) % 3 == 2) {
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
					}else {
						textCell.setBackgroundColor(Utilis.toInt(colors[2]));
					}
				}else {
					// Header cells in mode 0 and the color-name column fall through to grey.
					textCell.setBackgroundColor(Color.rgb(0xD0, 0xD0, 0xD0));
				}
				addView(textCell, layoutParams);
			}
			this.setBackgroundColor(Color.BLACK);//圖內框線
		}
	}
	//調整定價
	private void chgItems() {
		SQLiteDatabase db = Utilis.getDB(GalleryView.this);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select  P2,P3,P5 from qitems");
		mySqlBuf.append(" where GOODSNO=?");
		mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
		Cursor cursor = db.rawQuery(mySqlBuf.toString(),new String[]{mGoods});
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			
			View v1 = LayoutInflater.from(GalleryView.this).inflate(R.layout.fcount, null);
			final EditText edtP3 = (EditText)v1.findViewById(R.id.edcount);
			final EditText edtP2 = (EditText)v1.findViewById(R.id.eduprice);
			final EditText edtP5 = (EditText)v1.findViewById(R.id.ediscount);
			final ImageView edtPic = (ImageView)v1.findViewById(R.id.imageV1);
			TextView edtTex = (TextView)v1.findViewById(R.id.TextView01);
			edtTex.setText("中盤價");
			edtTex = (TextView)v1.findViewById(R.id.TextView02);
			edtTex.setText("批發價");
			edtTex = (TextView)v1.findViewById(R.id.TextView03);
			edtTex.setText("零售價");
			edtP2.setText(cursor.getString(0)); 
			edtP3.setText(cursor.getString(1));
			edtP5.setText(cursor.getString(2));
			edtP2.requestFocus();
			edtPic.setImageBitmap(reflactionBitmap);
			final double OP2 = cursor.getDouble(0);
			final double OP3 = cursor.getDouble(1);
			final double OP5 = cursor.getDouble(2);
			
			
			new AlertDialog.Builder(this).setTitle(mTextView01.getText().toString() +  "/" +mTextView02.getText().toString() +"\n調整單價如下").setView(v1)
					.setNeutralButton("確認改價格", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {						
							double NP2 = Utilis.toDouble(edtP2.getText().toString());
							double NP3 = Utilis.toDouble(edtP3.getText().toString());
							double NP5 = Utilis.toDouble(edtP5.getText().toString());
							// Writes only when at least one of the three values changed, and then
							// updates every qitems and qdetail row of the goods, not only the row
							// read.
							if (OP2 != NP2 || OP3 != NP3 || OP5 != NP5){
								SQLiteDatabase dbU = Utilis.getDB(GalleryView.this);
								dbU.execSQL("UPDATE qitems set P2="+NP2+",P3="+NP3+",P5="+NP5+" where GOODSNO=?", new Object[]{mGoods});
								dbU.execSQL("UPDATE qdetail set P2="+NP2+",P3="+NP3+",P5="+NP5+" where GOODSNO=?", new Object[]{mGoods});
								dbU.close();
								Display(positions);
								Toast.makeText(GalleryView.this, "貨號:"+mGoods+"_已修改單價成功!", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton("放棄編輯", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		db.close();
		cursor.close();
	}
	 /**
     * 创建倒影效果
     */
    public static Bitmap createReflectionBitmap(Bitmap src) {
        final int margin = 4; // 圖和倒影之間的距離
        final int width = src.getWidth();
        final int height = src.getHeight();
        // 創建矩陣，用來做圖形變化
        Matrix matrix = new Matrix();
        // 倒影圖和原圖形成對稱的關係，映像需要在Y方向上翻轉
        matrix.preScale(1, -1.2f);
        // 源圖從一半高度開始，總高度的一半作為被倒影的圖片
        Bitmap refelectionBitmap = Bitmap.createBitmap(src, 0, height / 2,
                width, height / 2, matrix, true);
        // 創建空的位圖，將原圖和需要倒影的位圖畫上去
        Bitmap resultBitmap = Bitmap.createBitmap(width, (height / 5) + height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(refelectionBitmap, 0, height + margin, null);
        // 繪製倒影
        Paint paint = new Paint();
        // Alpha runs from half at the image bottom to zero past the result's bottom; DST_IN keeps
        // the drawn pixels scaled by that alpha, so the reflection fades downward.
        LinearGradient shader = new LinearGradient(0, height, 0,
                resultBitmap.getHeight() + margin, 0x80ffffff, 0x00ffffff,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, resultBitmap.getHeight(), paint);
        return resultBitmap;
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

	public ProgressDialog myDialog = null;
	/**
	 * Request code for the pre-order list screen; any return triggers the DBCloud call in
	 * onActivityResult.
	 */
	private final int RESULT_GALLERYO = 5566;
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	}
