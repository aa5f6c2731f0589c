/*
 * Lets the user split one product's quantities across stores. A gallery shows product pictures
 * read from the local SQLite tables, and picking one fills a detail panel and a grid with one row
 * per store. For each color-size column the grid shows incoming/stock, sales/order and an editable
 * allocation value. onCreate loads the stores and the product list, updateListView fills the
 * parallel product arrays, and Display(position) fills the shared Otott matrix. Otott is filled
 * either from local queries or from an HTTP reply that mHandlerQm parses, and the grid is then
 * built from mCountCell. Keypad buttons and cell taps (handleCount, onSetAll, onAutoAll) edit
 * mCountCell and Otott, and SAVEDATA writes only the allocations that differ from the stored ones.
 * Display must run before any edit or save, because it sizes Otott and resets the stored values.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.TableAdapter;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.main.AIncome;
import com.example.pupumeow.test.main.AIncomePc;
import com.example.pupumeow.test.main.AItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GalleryViewVP extends Activity
{
	/**
	 * Message code that the background request thread posts to mHandlerQm. On HTTP 200 the reply
	 * body travels as msg.obj; on any other status or on an exception the message is sent empty.
	 */
	protected static final int REFRESH_DATA = 0x00000001;
	/**
	 * Joined from the first two DEPT settings when the object is constructed. SAVEDATA writes it
	 * as BANKNAME of every head row and as field 30 of a new head.
	 */
	private String mBankn=Utilis.getIni(this,"SYS", "DEPT", 1)+Utilis.getIni(this,"SYS", "DEPT", 2);
    private Gallery mGallery01;
    private ImageView mImage;
    
    private TextView mTextView01;
    private TextView mTextView02;
    private TextView mTextView03;
    private TextView mTextView04;
    private TextView mTextView05;
    private Button BtAdord;
    private Button BtAutoS;
    private Button BtSaveA;
    private Button BtSaveB;
    private ImageButton mImgBtnSearch;
    private ImageButton mImgBtnRobk;
    private EditText mEdSearch;
    private EditText mInput;
    private TextView mEdAdord;
    private	LinearLayout lTableView  =null;
    /**
     * Holds one TableRowView per grid row. Display and the handler empty it and rebuild it, and
     * the edit methods find single cells inside it through their view ids.
     */
    private	LinearLayout mLayoutRoot  =null;
    /**
     * Chosen by the choice buttons and read at tap time by Clickable. 0 adds the keypad value to
     * one cell, 1 sets a whole store row, 2 sets one column in every store row.
     */
    private int mChoiceMode = 0;
    private int mAddValue = 0;
	/**
	 * Digits typed on the keypad, at most five characters including a leading minus sign. It is
	 * parsed with Utilis.toInt each time a value is applied.
	 */
	private StringBuffer mBuf = new StringBuffer();
    /**
     * Folder on external storage. ChkPic substitutes a fixed png from it for any picture path
     * whose extension is not an image type.
     */
    final String filepath= Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"CWBuyer";
    private Bitmap reflactionBitmap;
    String uriAPI=null;
    /**
     * Index-paired with mCountryIdList: SAVEDATA finds a product's country id in the id list and
     * stores the name at the same index, or the raw value when the id is absent.
     */
    private ArrayList<String> mCountryList = new ArrayList<String>();
    private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
    /**
     * Index-paired with mTypeIdList, used by SAVEDATA the same way as the country lists to turn a
     * GOODSTYPE id into its name.
     */
    private ArrayList<String> mTypeList = new ArrayList<String>();
    private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();
    /**
     * Texts of grid row 0: two labels, then for each color-size column its color number, color
     * name and size. Its size is therefore 2 + 3*ColNoSizN, which equals the grid's column count
     * and bounds every column loop.
     */
    LinkedList<String> mSizeLink  = new LinkedList<String>();
    /**
     * Texts of grid row 1: two labels, then the same three column titles repeated once per
     * color-size column.
     */
    LinkedList<String> mSizeLink1 = new LinkedList<String>();
    LinkedList<String> mColorLink = new LinkedList<String>() ;
    //建立新的HashMap物件
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
    /**
     * mCountRow maps grid row i to i*200, and this map holds each cell's text under key
     * row*200+column. TableRowView gives every cell that same number as its view id, so
     * findViewById(key) reaches the cell for a key. Rows 0 and 1 are headers, row 2 is the main
     * store whose allocation cells show totals, and rows from 3 on are the other stores. A grid
     * wider than 200 columns would make keys of adjacent rows collide.
     */
    HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
    private String mSplitSizes;
    /**
     * Full-width-comma lists taken from the product row in Display; COLORNO and COLOR pair up by
     * position.
     */
    private String mSplitColor;
    private String mSplitColorNo;
    /**
     * INLIST text: one part per color separated by full-width commas, each holding ASCII-comma
     * counts per size.
     */
    private String mCountList;
    int[][] Otot;
    /**
     * Per-store numbers, row index = grid row - 2, with 7*ColNoSizN slots. For column z, z*3,
     * z*3+1 and z*3+2 hold in, sales and allocation, and ColNoSizN*3+z*3 and +1 hold the bracketed
     * stock and order. ColNoSizN*6+z holds the allocation already stored in qitems. Row 0 is the
     * main store, whose allocation slots carry the sum over all store rows. Example: 6 columns
     * give 42 slots, with stored values at 36..41.
     */
    int[][] Otott;
    private String[] anumber;
    private String[] anames;
    private String[] asizes;
    /**
     * One entry per color, matched to anumber by position; each entry is split again on ASCII
     * commas to give counts per size.
     */
    private String[] acountlist;
    String[] SizeLength;
    String[] ColLength;
    /**
     * One row per color-size column, ordered color by color with sizes inside, so z = color*sizes
     * + size; each row holds {color number, color name, size}.
     */
    String[][] ColNoSiz;
    String[] numberLevel1;
    String[] numberLevel2;
    /**
     * 0 while the gallery lists the goods of the batch or form from the intent, 1 while it lists
     * the goods of the current order; flipped by the deptord button.
     */
    int nState=0;
  	/**
  	 * 1 means batch is matched against qdetail.BATCH; any other value means batch is a FORMNO of
  	 * qitems.
  	 */
  	int locates=0;
  	int nPart=0; 
  	/**
  	 * Count of filled entries in Amid, Apicstr, GoodsNo and Abatch; ChkPic builds exactly this
  	 * many gallery entries.
  	 */
  	int records=-1; 
  	/**
  	 * Store codes and names: index 0 is the main store from DEPT 6 and DEPT 7, and the following
  	 * indexes are qcust rows with TR='20', in code order.
  	 */
  	String[] DepNo;
  	String[] DepNa;
  	/**
  	 * deptN+2 entries: GPSLA per store plus the sum in the last slot.
  	 */
  	double[] DepLa;
  	/**
  	 * Number of store rows, the main store included; the grid has deptN+2 rows.
  	 */
  	int deptN=1;
  	/**
  	 * Number of color-size columns, colors times sizes, set by Display.
  	 */
  	private int ColNoSizN=0;
  	/**
  	 * Gallery index of the shown product; reset to 0 whenever the list is replaced, and read by
  	 * the menu actions and the gallery click handler.
  	 */
  	int positions=0;
  	String mGoods="";
  	/**
  	 * Only when this setting is 0 does the third menu option open the item editor.
  	 */
  	int PSWD=Utilis.toInt(Utilis.getIni(this,"SYS", "DEPT", 5));
  	/**
  	 * 1 picks AIncomePc for the reprint option; anything else picks AIncome.
  	 */
  	private int isOnkey=Utilis.toInt(Utilis.getIni(this,"SYS", "DEPT", 8));
  	/**
  	 * The dialog returns the chosen index, and onDialogFinish switches on that position, so the
  	 * order here fixes which action each label runs.
  	 */
  	String[] menu_X={"追蹤","補印條碼","商品編輯","單筆傳送雲端","返回"};
    private final int RESULT_AITEM=1200;
    private int mCountMode=0;
	String strRes="";
    Bundle bundle;
    /**
     * Amid, Apicstr, GoodsNo and Abatch are parallel: the same index is one gallery entry, filled
     * by updateListView or updateListViewOrd.
     */
    private String[] Amid;
	private String[] Apicstr;
	private String[] GoodsNo;
	private String[] Abatch;
	String aInput=null;
    private String batch=null;
    /**
     * Both grid-cell sizes are recomputed from the screen size in onCreate before any grid is
     * drawn.
     */
    int tableHeight=80;
    int tabless=6;
    int Wwidth;
    int Wheight;
    /**
     * Receives the quantity and money totals that SAVEDATA computes for the head row of a form.
     */
    PItemData data = new PItemData();
    public ProgressDialog myDialog=null;
    /**
     * When nonzero and the device is online, Display asks the server for store figures instead of
     * reading them locally.
     */
    int of_line=Utilis.toInt(Utilis.getIni(this,"SYS", "IMPORT", 3));
    private ProcessKeypadInput processListener;
	/**
	 * Runs on the main thread. It merges the server's store figures into Otott and then rebuilds
	 * the grid, the same way Display does in its local branch.
	 */
	Handler mHandlerQm = new Handler()
	{
	@Override
    public void handleMessage(Message msg)
    	{
		// Stays null when the message carries no reply body, which shows the warning toast and
		// skips the merge.
		String Hresult=null;
		 if (msg.what==REFRESH_DATA)			
			{	
    		if (msg.obj instanceof String) 
    			{
    			Hresult =(String)msg.obj ;
    			}
    			if (Hresult==null) Toast.makeText(GalleryViewVP.this, "無法取得伺服器資料!", Toast.LENGTH_SHORT).show();
    			// The reply is parsed only when its first CRLF lies beyond index 2, so a
    			// near-empty reply is ignored.
    			if ((Hresult!=null)&&(Hresult.indexOf("\r\n")>2))
    			  {
   					String[] Lines=Hresult.split("\r\n");
   					String[] dataH=Lines[0].split(",");
   					for (int xx=2;xx<Lines.length;xx++)
   						{
   						// Field 0 names the store; each group gives three "a(b)" strings at the
   						// same positions as the header group.
   						String[] data=Lines[xx].split(",");
   						    for  (int xi=0;xi<deptN;xi++)
   						    	{
   						    	if (data[0].equalsIgnoreCase(DepNo[xi]))
   						    		{
   						    	    for  (int jj=2;jj<dataH.length;jj+=3)
   						    	    	{
   						    	    	for (int xj=0;xj<ColNoSizN;xj++)
   						    	    		{
   						    	    		if ((dataH[jj].equalsIgnoreCase(ColNoSiz[xj][0]))&&(dataH[jj+2].equalsIgnoreCase(ColNoSiz[xj][2])))
   						    	    			{
   						    	    			// Stock: the number before "(" in the group's third
   						    	    			// field is added to the bracketed stock, for example
   						    	    			// "7(2)" adds 7.
   						    	    			int Value=Utilis.toInt(data[jj+2].substring(0, data[jj+2].indexOf("(")));
   						    	    	        Otott[xi][ColNoSizN*3+xj*3] = Otott[xi][ColNoSizN*3+xj*3] + Value;//店進存  
   						    	    	        // The main store keeps the in value taken from
   						    	    	        // INLIST. Other stores add a - b from the first
   						    	    	        // field, for example "12(3)" adds 9.
   						    	    	        if (xi!=0)
   						    	    	        	{
   						    	    			Value=Utilis.toInt(data[jj].substring(0, data[jj].indexOf("(")))-
   						    	    				  Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1, data[jj].indexOf(")"))) ;
   						    	    	        Otott[xi][xj*3] = Otott[xi][xj*3] + Value;//總倉進存  
   						    	    	        	}
   						    	    			// From the second field, the number before "(" is
   						    	    			// added to sales and the number inside is added to
   						    	    			// the bracketed order, so "5(2)" adds 5 and 2.
   						    	    			Value=Utilis.toInt(data[jj+1].substring(0, data[jj+1].indexOf("(")));

   						    	    	        Otott[xi][xj*3+1] = Otott[xi][xj*3+1] + Value;//店銷售+
   						    	    			Value=Utilis.toInt(data[jj+1].substring(data[jj+1].indexOf("(")+1, data[jj+1].indexOf(")"))) ;
   						    	    	        Otott[xi][ColNoSizN*3+xj*3+1] = Otott[xi][ColNoSizN*3+xj*3+1] + Value;//店銷售--  
   						    	    			}
   						    	    		}
   						    	    	}
   						    		}
   						    	}
   						}
    			  }
			}
				// The rebuild runs for every message, so with no reply the grid still shows the
				// values Display computed locally. This copy must be kept in step with the one in
				// Display.
				mLayoutRoot.removeAllViews();
				//1.先將所有的欄位與儲存格都清空，假如是第一次則不會有影響
				mSizeLink.clear();
				mSizeLink1.clear();
				mCountRow.clear();
				mCountCell.clear();
				mSizeLink.add("顏色");
				mSizeLink.add("尺寸");
				mSizeLink1.add("NO");
				mSizeLink1.add("門市");
				// Each color-size column adds three titles to row 1 and its color number, name and
				// size to row 0.
				for (int i=0; i<ColNoSizN;i++)
					 {
					mSizeLink1.add("進/(存)");
					mSizeLink1.add("銷/(訂)");
					mSizeLink1.add("配貨");
					for (int j=0; j<3;j++) 
						 {
						mSizeLink.add(ColNoSiz[i][j]);
			        	    //設定欄位資訊
			        	  }
					}

					//2.設定橫向欄位，號碼儲存格為0，然後再放所有的欄位資訊
					for(int i=0; i<=deptN+1; i++) {//設定直向儲存格以及其值
						// Rows are numbered in steps of 200 so that row*200+column stays unique
						// per cell.
						mCountRow.put(i, i*200);//列數藉由橫向欄位的總數做編號，方便保留區分值
						//3.設定初始值，逐個儲存數字方格的初始值
						for (int k=0;k<mSizeLink.size();k++)
						{
							if(i==0){//如果是第一列則放入橫線欄位

								mCountCell.put(k, mSizeLink.get(k));
							}else{//其他列則放入標題或數字
								if(i==1){
									mCountCell.put(i*200+k, mSizeLink1.get(k));
								}else{
									if (k==0)	{
										mCountCell.put(i*200+k, DepNo[(i-2)]);	
									}else if (k==1){
										mCountCell.put(i*200+k, DepNa[(i-2)]);
									}else{
										// Columns with k%3==1 (4, 7, ...) are allocations and show
										// one number. The others show "a(b)", whose bracket index
										// is ColNoSizN*3+k-2, because mSizeLink.size()-2 equals
										// 3*ColNoSizN. With 6 columns, k=2 shows slot 0 with 18 in
										// brackets.
										if ( k%3==1) {
											mCountCell.put(i*200+k,""+Otott[i-2][(k-2)]);
											
										}else{
									mCountCell.put(i*200+k, ""+Otott[i-2][(k-2)]+"("+Otott[i-2][mSizeLink.size()-2+k-2]+")");
										}
									}
								}
							}
						}
					}

					//7.設定完表格資訊之後，開始準備要放到表格物件之前的欄與列物件
				if (mCountCell.size()>0){
					//建立一個ArrayList用來記錄新增表格物件
					ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
					table.removeAll(table);

					//8.再來就實際放入表格資訊，一次放一列
					for (int i=0; i<=deptN+1; i++){

						// Every row has the same cell sizes, so the first row's cell list serves
						// all TableRowViews; the row position alone decides their content.
						TableAdapter.TableCell[] titles =
							new TableAdapter.TableCell[ColNoSizN*3+2];
						for (int k=0;k<titles.length;k++) {
							// Example: a 720-pixel screen gives tabless 9, so each cell is 720/9-8
							// = 72 pixels wide.
							titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight,0);
						}
						//9.放入ArrayList中，準備放回表格物件中
						table.add(new TableAdapter.TableRow(titles));
					}//9.1這個迴圈結束則代表放完資訊了

					//10.取出第一列資訊，用來產生表格物件(TableRow)
					TableAdapter.TableRow tableRow = table.get(0);

					for(int i=0; i<=deptN+1; i++){
						TableRowView row = new TableRowView(GalleryViewVP.this,tableRow, 1,i);

						//12.加入到表格主物件(mLayoutRoot)中
						mLayoutRoot.addView(row);
					}
				}
     }};
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the item editor opened from the menu reloads the shown
		// product. This also replaces any allocations that were not saved.
		if ((requestCode == RESULT_AITEM) && (resultCode == RESULT_OK) ){
			Display(positions);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	        //取得螢幕寬度
		// get display metrics
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		Wwidth = dm.widthPixels;   
		Wheight = dm.heightPixels;

	       setContentView(R.layout.galleryvp);
	       mGallery01 = (Gallery) findViewById(R.id.myGallery1);
            mImage = (ImageView) findViewById(R.id.imageView105);
	        mImgBtnSearch = (ImageButton) findViewById(R.id.imageButton15);
	        mImgBtnRobk = (ImageButton) findViewById(R.id.imageButton16);
	        mEdSearch = (EditText) findViewById(R.id.edSearch);
	     //使圖片動態resize成螢幕大小
	        mImage.getLayoutParams().width=(int) (Wwidth / 2.5);
	        mImage.getLayoutParams().height=Wheight / 4;
	        mGallery01.getLayoutParams().height=Wheight / 7;
            // Columns that fit on screen: up to 800 pixels wide it is width/100+2 (720 gives 9),
            // wider it is width/140+1 (1080 gives 8).
            tabless=Wwidth<=800?Wwidth / 100+2:Wwidth / 140+1;
            tableHeight=Wheight / 22;
            mTextView01 = (TextView) findViewById(R.id.textViewg1);
	        mTextView02 = (TextView) findViewById(R.id.textViewg2);
	        mTextView03 = (TextView) findViewById(R.id.textViewg3);
	        mTextView04 = (TextView) findViewById(R.id.textViewg4);
	        mTextView05 = (TextView) findViewById(R.id.textViewg5);
	        mInput = (EditText) findViewById(R.id.ed_choiced);
	        mEdAdord= (TextView) findViewById(R.id.ed_deptord);
	        mEdAdord.setText(Utilis.getNadord(this));
	        BtAdord= (Button) findViewById(R.id.deptord);
	        BtAutoS= (Button) findViewById(R.id.auto_s);
	        BtSaveA= (Button) findViewById(R.id.save_20);
	        BtSaveB= (Button) findViewById(R.id.btn_bsave);
            
	 	    // One listener serves every keypad and action button and tells them apart by view id.
	 	    processListener = new ProcessKeypadInput();
	         
	 	   ((Button) findViewById(R.id.btn_number_0)).setOnClickListener(processListener);
	 	   ((Button) findViewById(R.id.btn_number_1)).setOnClickListener(processListener);
	 	   ((Button) findViewById(R.id.btn_number_2)).setOnClickListener(processListener);
	 	   ((Button) findViewById(R.id.btn_number_3)).setOnClickListener(processListener);
	 	   ((Button) findViewById(R.id.btn_number_4)).setOnClickListener(processListener);
	 	   ((Button) findViewById(R.id.btn_number_5)).setOnClickListener(processListener);
	 	   ((Button) findViewById(R.id.btn_number_6)).setOnClickListener(processListener);
	 	   ((Button) findViewById(R.id.btn_number_7)).setOnClickListener(processListener);
	 	   ((Button) findViewById(R.id.btn_number_8)).setOnClickListener(processListener);
	 	   ((Button) findViewById(R.id.btn_number_9)).setOnClickListener(processListener);
	 	   ((Button) findViewById(R.id.btn_opreate_plus)).setOnClickListener(processListener);

            ((Button) findViewById(R.id.btn_choice_cell)).setOnClickListener(processListener);
            ((Button) findViewById(R.id.btn_choice_row)).setOnClickListener(processListener);
            ((Button) findViewById(R.id.btn_choice_all)).setOnClickListener(processListener);
            ((Button) findViewById(R.id.btn_choice_single)).setOnClickListener(processListener);
            ((Button) findViewById(R.id.btn_clean_number)).setOnClickListener(processListener);

            BtAdord.setOnClickListener(processListener);
	        BtAutoS.setOnClickListener(processListener);
	        BtSaveA.setOnClickListener(processListener);
	        BtSaveB.setOnClickListener(processListener);

	        lTableView=(LinearLayout)findViewById(R.id.tableview);
	        lTableView.setVisibility(View.VISIBLE);
            mLayoutRoot=(LinearLayout)findViewById(R.id.root);
		//2.1取得上一個介面傳過來的資料
		//2.2取得批號碼
		//2.3拿到批號後進行查詢、建立參數、圖片等物件
		
		String[] arrayW=getIntent().getExtras().getString("GalleryChild").split(";");
		batch=arrayW[0];
		locates=Utilis.valuesInt(arrayW[1]);
		nState=Utilis.valuesInt(arrayW[2]);
        if (!Utilis.getIni(this,"SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this,"SYS", "DEPT", 6))) {
       		nPart=1;	
        	}
        // Both lookup lists must be filled before SAVEDATA maps type and country ids.
        getTypeData(this);
		getCountryData(this);
        SQLiteDatabase db = Utilis.getDB(this);
        StringBuffer mySqlBuf = new StringBuffer();
        // Every store except the main one, in code order; they fill indexes from 1 up.
        Cursor cs=db.rawQuery("select CUSTNO,CUSTNAME,GPSLA from qcust where TR='20' and  CUSTNO <>? order by CUSTNO", new String[]{Utilis.getIni(this,"SYS", "DEPT", 6)});
         if (cs.getCount()>0) {
        	 // One slot more than the query rows, so that index 0 can hold the main store.
        	 deptN=cs.getCount()+1;;
        	 DepNo=new String[deptN];
        	 DepNa=new String[deptN];
        	 DepLa=new double[deptN+2];
        	 cs.moveToFirst();
        	 for (int i=0;i<cs.getCount();i++) {
             	DepNo[i+1]=cs.getString(0);
             	DepNa[i+1]=cs.getString(1);
             	DepLa[i+1]=cs.getDouble(2);
             	// The last slot adds up every store's GPSLA.
             	DepLa[deptN+1]=DepLa[deptN+1]+cs.getDouble(2);
             	cs.moveToNext();
        	 }
         }else {
        	 deptN=1;
        	 DepNo=new String[deptN];
        	 DepNa=new String[deptN];
        	 DepLa=new double[deptN+2];
         }
         cs.close();
         
         // The main store always takes index 0, from settings rather than from the query.
         DepNo[0]=Utilis.getIni(this,"SYS", "DEPT", 6);
         DepNa[0]=Utilis.getIni(this,"SYS", "DEPT", 7);
         // The main store's own GPSLA is read separately and added to the sum.
         cs=db.rawQuery("select CUSTNO,CUSTNAME,GPSLA from qcust where TR='20' and  CUSTNO =?", new String[]{Utilis.getIni(this,"SYS", "DEPT", 6)});
         if (cs.getCount()>0) {
        	 cs.moveToFirst();
         	DepLa[0]=cs.getDouble(2);
         	DepLa[deptN+1]=DepLa[deptN+1]+cs.getDouble(2);
         }else {
         	DepLa[0]=0;
         }
         cs.close();
         // A sum of zero or less is raised to 1.
         if (DepLa[deptN+1]<=0) {
        	 DepLa[deptN+1]=1;
         }
         Toast.makeText(this, "DepLaT="+DepLa[deptN+1]+"DepLaA="+DepLa[1], Toast.LENGTH_SHORT).show();

        // Batch mode lists every picture of the batch, newest MID first. When there are none the
        // activity closes at once.
        if (locates==1) {
        	mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
		    mySqlBuf.append(" where BATCH=?");
		    mySqlBuf.append(" order by MID desc");
			Cursor cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{batch});	
			if (cs1.getCount()>0) {
			    updateListView(cs1);
			     Display(0);
		     // The query has no limit, so the toast only warns that the gallery shows this many
		     // items.
		     if (cs1.getCount()>=300) Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();	
		     }else {
		    	 db.close();
		    	 finish();
		     }
		    cs1.close();	
        }else {
        	// Form mode lists the goods that appear in the form's items. With no match the gallery
        	// stays empty and nothing is displayed.
        	Cursor cs1 = db.rawQuery("select distinct MID,PIC,BATCH,GOODSNO from qdetail where GOODSNO in (select GOODSNO from qitems where FORMNO=?) order by MID desc", new String[]{batch});
            if (cs1.getCount()>0) {
                updateListView(cs1);  
                Display(0);
                if (cs1.getCount()>=300) Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();
   		 }
   		cs1.close();	
        }
        db.close();   
        
        // Selecting another product first saves the current grid without confirming, because
        // Display rebuilds Otott and would drop unsaved allocations. Tapping the shown product
        // does nothing.
        mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long ids) {
				if (positions!=position ) {
					SAVEDATA(mEdAdord.getText().toString(),0);
					Display(position);	
				}
				positions=position;
				
			}
	});
        mImgBtnSearch.setOnClickListener(new View.OnClickListener() {

    	    public void onClick(View v) {
    	        // Search input is upper-cased before being matched.
    	        if ((mEdSearch!=null)&&(mEdSearch.length()>0)) {
    	        	aInput=mEdSearch.getText().toString().toUpperCase();
        	  		searched(aInput); 
         		}
    	      }
    	    });
        mEdSearch.setOnKeyListener(new View.OnKeyListener() {

    	    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	    	    if (event.getAction() == KeyEvent.ACTION_DOWN)
    	    	    {
    	    	      switch (keyCode)
    	    	      {
    	    	        // Enter with text runs the search and consumes the key; other keys pass
    	    	        // on.
    	    	        case KeyEvent.KEYCODE_ENTER:
    	    	        	if ((mEdSearch.getText().toString().length()>0)&&(mEdSearch!=null)&&(mEdSearch.length()>0)) {
    	           	  		aInput=mEdSearch.getText().toString().toUpperCase();
        	        		searched(aInput); 
    	    				return true;
    	        		}
    	          break;
    	    	      }
    	    	    }
    	    	    return false;
    	      }
    	    });
   	            
		mImage.setOnClickListener(new View.OnClickListener() {
			 
		    public void onClick(View v)
		    {
		    	Utilis.runVibrate(GalleryViewVP.this);
		      // Menu on the large picture; every action uses the product at positions.
		      DialogUtilis.showDialog(GalleryViewVP.this,"請選擇以下功能",-1,menu_X,new IDialog() {
		    		
  		        public void onDialogFinish(int pos, String choice) {
                switch (pos) {
                case 0:
        
            	// History view for the shown goods number.
            	mGoods=GoodsNo[positions];
                Intent intent = new Intent();
                intent.putExtra("QHis_kind",10);
                intent.putExtra("QHis_mode", 1);
                intent.putExtra("QHis_User", "");
                intent.putExtra("QHis_Goods", mGoods);
                intent.setClass(GalleryViewVP.this, QHis.class);
                startActivity(intent);
                
                break;
                case 1:
                    SQLiteDatabase db = Utilis.getDB(GalleryViewVP.this);
               
                    // Reprint reads the full qdetail row of the shown MID and passes its unit,
                    // sizes, colors, INLIST and P0 price with a discount of 100.
                    Cursor cs=db.rawQuery("select * from qdetail where MID=?", new String[]{Amid[positions]});
                    if (cs.getCount()>0) {
    					cs.moveToFirst();
                        Intent intent1 = new Intent();
                        intent1.putExtra("mid", Utilis.toInt(Amid[positions]));
                        intent1.putExtra("batch", cs.getString(cs.getColumnIndex("GOODSNO")));
                        intent1.putExtra("item_mode",3);
                        intent1.putExtra("cong", 0); 
                        intent1.putExtra("unit",cs.getInt(cs.getColumnIndex("UNIT")));
                        intent1.putExtra("size", cs.getString(cs.getColumnIndex("SIZE")));
                        intent1.putExtra("colorno",cs.getString(cs.getColumnIndex("COLORNO")));
                        intent1.putExtra("color",cs.getString(cs.getColumnIndex("COLOR")));
                        intent1.putExtra("countlist",cs.getString(cs.getColumnIndex("INLIST")));
                        intent1.putExtra("mkind",""+10);
                        intent1.putExtra("unitprice",cs.getString(cs.getColumnIndex("P0")));
                        intent1.putExtra("discount", 100.00);
                        if (isOnkey==1){
                        intent1.setClass(GalleryViewVP.this, AIncomePc.class);	
                        }else {
                        intent1.setClass(GalleryViewVP.this, AIncome.class);
                        }
                    	startActivity(intent1);
                    }	
            	db.close(); 
                cs.close();
                break;
                case 2:
                // Opens the item editor for a result, so that a successful edit redisplays the
                // product through onActivityResult.
                if (PSWD==0){
                Utilis.runVibrate(GalleryViewVP.this); 
                intent = new Intent();
            	intent.setClass(GalleryViewVP.this, AItem.class);
            	intent.putExtra("item_mode",1);
        		intent.putExtra("item_mid",Utilis.toInt(Amid[positions] ));
        		intent.putExtra("item_from",1);
        		startActivityForResult(intent, RESULT_AITEM);
                }
            	break;
                case 3:
                    // Sends the shown product to the cloud-transfer screen with its batch and
                    // goods number.
                    intent = new Intent();
                    intent.setClass(GalleryViewVP.this, MakeTransDetail.class);
                    intent.putExtra("make_batch",Abatch[positions]);
                    intent.putExtra("make_mode", 0);
                    intent.putExtra("make_kind", 0);
                    intent.putExtra("make_01", "1");
                    intent.putExtra("make_user",GoodsNo[positions]);
                    startActivity(intent);
                    	break;
                // The last label, and any other index, just closes the dialog.
                default:
                	break;
                }
  		        }
		      });
		    }
		});
		mImgBtnRobk.setOnClickListener(new View.OnClickListener() {
	
			public void onClick(View v) {
			}
 		});
	}
	
	/**
	 * Gives one path per record in array order, so gallery position i matches Amid[i]. A path
	 * without an image extension gets the placeholder.
	 */
	private List<String> ChkPic() {
		List<String> it = new ArrayList<String>();
		for (int i=0;i<records;i++){
			if (getImageFile(Apicstr[i])) {
			it.add(Apicstr[i]);
			}else {
				it.add(filepath+"/0900000000.png");
			}
		}
		return it;
	}
	/**
	 * Checks only the extension, case-insensitively, and not whether the file exists. A name
	 * without a dot is compared whole.
	 */
	private boolean getImageFile(String fName) {
		boolean re;
		String end=fName.substring(fName.lastIndexOf(".")+1, fName.length()).toLowerCase();
		if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")){
			re=true;
		}else {
			re=false;
		}
		return re;
	} 
	/**
	 * Tries goods number, then goods name, then supplier, each as a substring match with at most
	 * 300 rows, newest MID first; the first query with rows is used.
	 */
	private void searched(String mEdS) {
		   SQLiteDatabase db = Utilis.getDB(this);
		   String[] likeArgs={"%"+mEdS+"%"};
    	   StringBuffer mySqlBuf = new StringBuffer();
    	   mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
		   mySqlBuf.append(" where GOODSNO  like ? order by MID desc LIMIT 300");
           int catched=0;
           Cursor cs = db.rawQuery(mySqlBuf.toString(), likeArgs);
           if (cs.getCount()>0) {
        	    catched=1;
                }
           if (catched==0) {
        	     mySqlBuf.delete(0, mySqlBuf.toString().length());
        	     mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
        	     mySqlBuf.append(" where GOODSNAME  like ? order by MID desc LIMIT 300");
        	     cs.close();
        	     cs = db.rawQuery(mySqlBuf.toString(), likeArgs);
        	     if (cs.getCount()>0) {
        	    	 catched=1;
        	     }
           }
           if (catched==0) {
        	     mySqlBuf.delete(0, mySqlBuf.toString().length());
        	     mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
        	     mySqlBuf.append(" where SUPPLY  like ? order by MID desc LIMIT 300");
        	     cs.close();
        	     cs = db.rawQuery(mySqlBuf.toString(), likeArgs);
        	     if (cs.getCount()>0) {
        	    	 catched=1;
        	     }
           }
           // Only a hit replaces the gallery and shows its first item; otherwise the previous list
           // stays and a toast reports no match.
           if (catched>0) {
        	   updateListView(cs);   
		       Display(0);
           }else {
           Toast.makeText(this, "查無此商品!", Toast.LENGTH_SHORT).show();
           }
           cs.close();
           db.close();
      }
  /**
   * Reads rows with moveToNext from the start, so the cursor must still sit before its first row.
   */
  private void updateListView(Cursor cs) {
	  int record=-1;
		String PAYD="XXXX";
        if (cs.getCount()>0){
            Amid = new String[cs.getCount()];
    	    Apicstr = new String[cs.getCount()];
    	    GoodsNo = new String[cs.getCount()];
    	    Abatch = new String[cs.getCount()];
    	    	while(cs.moveToNext()) {
    	    		// Keeps only the first row of each goods number by searching a running string
    	    		// of quoted numbers. After "A1" the string is "XXXX'A1'", so a later 'A1' is
    	    		// skipped. The quotes stop "A1" from matching inside "BA1".
    	    		if (PAYD.indexOf("'"+cs.getString(cs.getColumnIndex("GOODSNO"))+"'")<0) { 
    	        		record++;
    	        	    Amid[record]=cs.getString(cs.getColumnIndex("MID"));
    	   		        Apicstr[record]=cs.getString(cs.getColumnIndex("PIC"));
    	                GoodsNo[record]=cs.getString(cs.getColumnIndex("GOODSNO"));
    	                Abatch[record]=cs.getString(cs.getColumnIndex("BATCH"));
    	                PAYD=PAYD+"'"+GoodsNo[record]+"'";
    	    		}
    	    		}
  		        }
        // record starts at -1 and only grows, so records is never negative and the adapter below
        // is set on every call.
        records=record+1; 
        positions=0;
        if (records>=0) {
        ImageAdapter imaadapter = new ImageAdapter(this,ChkPic());
        mGallery01.setAdapter(imaadapter);
        }

  }	  
  
  /**
   * Lists each distinct goods number of the current order once, using its newest qdetail row.
   * Goods without a qdetail row are left out, so records may be smaller than the arrays.
   */
  private void updateListViewOrd(ProcessKeypadInput processKeypadInput, String StrOrd) {
	  int record=-1;
	  SQLiteDatabase dbs = Utilis.getDB(this);
      Cursor csi = dbs.rawQuery("select distinct GOODSNO,EMPNAME from QITEMS where EMPNAME=? order by GOODSNO", new String[]{StrOrd});
       Amid = new String[csi.getCount()];
       Apicstr = new String[csi.getCount()];
       GoodsNo = new String[csi.getCount()];
       Abatch = new String[csi.getCount()]; 
       if (csi.getCount()>0){
	        csi.moveToFirst();
			for (int i=0;i<csi.getCount();i++) {
				String goods=csi.getString(0);
				Cursor cs = dbs.rawQuery("select MID,GOODSNO,PIC,BATCH from QDETAIL where GOODSNO=? order by MID desc LIMIT 1", new String[]{goods});
				if (cs.getCount()>0) {
					cs.moveToFirst();
					record++;
    	        Amid[record]=cs.getString(0);
   		        Apicstr[record]=cs.getString(2);
                GoodsNo[record]=cs.getString(1);
                Abatch[record]=cs.getString(3);
				}
				cs.close();
				csi.moveToNext();
			}
       }  
       csi.close();
       records=record+1; 
       positions=0;
       if (records>=0) {
       ImageAdapter imaadapter = new ImageAdapter(this,ChkPic());
       mGallery01.setAdapter(imaadapter);
       }
       dbs.close();      
  }	  
  /**
   * Refills the country id and name lists in _ID order so that equal indexes pair an id with its
   * name.
   */
  public void getCountryData(Context context) {
		if(mCountryIdList!=null){
			mCountryIdList.clear();
		}
		if(mCountryList!=null){
			mCountryList.clear();
		}
		SQLiteDatabase dbs = Utilis.getDB(context);
		Cursor cursor = dbs.rawQuery("select NAME,_ID from qc_country order by _ID", null);
		if (cursor != null) {
			try {
				if(cursor.getCount()>0){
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
			}
			
		}
		cursor.close();
		dbs.close();
	}
   /**
    * Same as getCountryData, for goods types.
    */
   public void getTypeData(Context context) {
	if(mTypeList!=null){
		mTypeList.clear();
	}
	if(mTypeIdList!=null){
		mTypeIdList.clear();
	}
	SQLiteDatabase dbs = Utilis.getDB(context);
	Cursor cursor = dbs.rawQuery("select GOODTYPE,_ID from qc_type order by _ID", null);
	if (cursor != null) {
		try {
			if(cursor.getCount()>0){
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
		}
		
	}
	dbs.close();
	cursor.close();
}
   /**
    * Shows the product at positionid and rebuilds Otott and ColNoSiz from its color and size
    * lists. It loads the current order's allocations into the stored slots, then fills in, sales
    * and stock either in the background from the server or from local queries. In the local case
    * it also builds the grid.
    */
   private void Display(int positionid){
        int position=positionid;
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor css;
	    Cursor cs1;
        StringBuffer mySqlBuf = new StringBuffer();
        // positionid must be below records; the arrays are read without a check.
        mGoods=GoodsNo[position];
        mySqlBuf.append("select distinct GOODSNO,GOODSNAME,");
        mySqlBuf.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST");
        mySqlBuf.append(" from qdetail where GOODSNO=? and BATCH=? order by MID desc limit 1" );
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods, Abatch[position]});
        if (cs.getCount()>0) {
		    cs.moveToFirst();
	        mTextView01.setText(cs.getString(cs.getColumnIndex("GOODSNO"))+"/"+cs.getString(cs.getColumnIndex("GOODSNAME")));
		    mTextView02.setText(cs.getString(cs.getColumnIndex("BATCH")));
		    mTextView03.setText(cs.getString(cs.getColumnIndex("P0"))+cs.getString(cs.getColumnIndex("P1")));
		    mTextView04.setText(cs.getString(cs.getColumnIndex("P2"))+cs.getString(cs.getColumnIndex("P3")));
		    mTextView05.setText(cs.getString(cs.getColumnIndex("P4"))+cs.getString(cs.getColumnIndex("P5")));
		    mSplitSizes = cs.getString(cs.getColumnIndex("SIZE"));
		    mSplitColor = cs.getString(cs.getColumnIndex("COLOR"));
		    mSplitColorNo = cs.getString(cs.getColumnIndex("COLORNO"));
		    mCountList = cs.getString(cs.getColumnIndex("INLIST"));
		    // Example: COLORNO "01，02", SIZE "S,M,L" and INLIST "3,0,1，2,2,0" give 6 columns,
		    // ColNoSiz[4] = {02, its name, M} and a main-store in value of 2 for column 4.
		    anumber = mSplitColorNo.split("，");
		    anames = mSplitColor.split("，");
		    asizes = mSplitSizes.split(",");
		    acountlist = mCountList.split("，");
		    ColNoSizN=anumber.length*asizes.length;
		    ColNoSiz=new String[ColNoSizN][3];
           	// Seven slots per column: three shown values, three bracketed values and one stored
           	// allocation.
           	Otott=new int[deptN+1][ColNoSizN*7];
           	for  (int i=0;i<deptN+1;i++){
           		for  (int j=0;j<ColNoSizN*7;j++){
                   	Otott[i][j]=0;
           		}
           	}
           	int z=-1;
      	for (int x=0; x<anumber.length;x++) { 
      		String[] acnt=acountlist[x].split(",");
          	for (int y=0;y<asizes.length;y++) {  
          	    z++;
           		ColNoSiz[z][0]=anumber[x];
           		ColNoSiz[z][1]=anames[x];
           		ColNoSiz[z][2]=asizes[y];
           		// Only the main-store row gets an in value here, taken from INLIST.
           		Otott[0][z*3]=Utilis.toInt(acnt[y]);
          	}
      	}   	
        mySqlBuf.delete(0, mySqlBuf.toString().length());
    	   mySqlBuf.append("select USER,COLOR,SIZE,sum(UNIT20)");
 		   mySqlBuf.append(" from qitems where GOODSNO=? and EMPNAME=?");
 		   mySqlBuf.append(" group by USER,COLOR,SIZE");
            // Allocations already saved for this goods under the order number shown in mEdAdord,
            // summed per store, color and size.
            css = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods, mEdAdord.getText().toString()});
            if (css.getCount()>0) {
            	while(css.moveToNext()) {
                    for  (int xi=0;xi<deptN;xi++) {
                    if (css.getString(0).equalsIgnoreCase(DepNo[xi])) {
	                    for  (int xj=0;xj<ColNoSizN;xj++) {
	                    	if ((css.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]))&&
	                            	(css.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))){
	                        // The same quantity becomes the stored value used by SAVEDATA, the
	                        // store's allocation and part of the total kept in row 0.
	                        Otott[xi][ColNoSizN*6+xj] = Otott[xi][ColNoSizN*6+xj] + css.getInt(3);//訂購	
	                        Otott[xi][xj*3+2] = Otott[xi][xj*3+2] + css.getInt(3);//訂購     
	                        Otott[0][xj*3+2] = Otott[0][xj*3+2] + css.getInt(3);//訂購                   	   
	                     }
	                   }	
                    	}
                    }
            	}
            }
            css.close();
        }
            
        // Picture with a mirrored, fading copy below it, faded and slid in over one second.
        Bitmap bm=Utilis.getLimitBitmap(Apicstr[position], 200, 200);	
        if (bm!=null)
           {
        	reflactionBitmap=createReflectionBitmap(bm);
        	mImage.setImageBitmap(reflactionBitmap);
        	AnimationSet animation = new AnimationSet(true);

    		// 透明度的渐变效果。fromAlpha表示开始的透明度，1.0就是完全不透明，toAlpha表示最后的透明度。
    		AlphaAnimation aAnimation = new AlphaAnimation(0.0f, 1.0f);
    		// 位置的渐变效果。fromXDelta表示开始时图片的横向坐标位置；toXDelta表示最后图片的横向坐标位置；
    		// fromYDelta表示开始时图片的纵向坐标位置；toYDelta表示最后图片的纵向坐标位置。
    		TranslateAnimation tAnimation = new TranslateAnimation(30.0f, 0.0f,
    				10.0f, 0.0f);
    		animation.addAnimation(aAnimation);
    		animation.addAnimation(tAnimation);
    		// 设置动画执行时间 。
    		animation.setDuration(1000);
    		// 开始动画
    		mImage.startAnimation(animation);
           }
        // Server branch: the reply arrives later through mHandlerQm, which builds the grid. The
        // local branch builds it below.
        if ((Utilis.haveInternet(this))&&(of_line!=0)){
            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();
            // Values and names are collected in matching order, joined with ";" and split again
            // into parallel arrays.
            bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
            bfstr.append(";");
            bfstrF.append("UID");
            bfstrF.append(";");
            
        	bfstr.append(mGoods);
            bfstr.append(";");
            bfstrF.append("GOODSNO");
            bfstrF.append(";");
            
            bfstr.append(Utilis.getIni(this,"SYS", "DEPT", 6));
            bfstr.append(";");
            bfstrF.append("PARTNO");
            bfstrF.append(";");

            bfstr.append(Utilis.getIni(this,"SYS", "DEPT", 7));
            bfstrF.append("PARTNA");
            
            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");
            // The dialog is dismissed in the thread's finally block, whether or not the request
            // worked.
            myDialog = ProgressDialog.show(GalleryViewVP.this,
    		   "資料處理中.....", "請稍候.............", true);  
         
        new Thread() {
                 public void run() {
                     try {
                     //在背景執行緒向伺服器查詢各店資料
                    	 uriAPI = "http://" + Utilis.getIni(GalleryViewVP.this,"SYS", "IMPORT", 1) + File.separator
            				+ Utilis.getIni(GalleryViewVP.this,"SYS", "IMPORT", 2) + File.separator
            				+ "qmtrio.php";
                  HttpPost httpRequest = new HttpPost(uriAPI);
                	List<NameValuePair> params = new ArrayList<NameValuePair>();
                 	 for (int x=0; x<fields.length; x++) {
                 		params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                 	 }	
                  DefaultHttpClient httpClient = new DefaultHttpClient();
                  try {
                      httpRequest.setEntity(new UrlEncodedFormEntity(params,
                      "UTF-8"));
                      HttpResponse httpResponse = httpClient.execute(httpRequest);
                            if(httpResponse.getStatusLine().getStatusCode() == 200 )
                            {
                                   String strResult = EntityUtils.toString(httpResponse.getEntity());
                                   mHandlerQm.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
                          }else {
                                   mHandlerQm.sendEmptyMessage(REFRESH_DATA);
                          }
                  } catch (Exception e) {
		              e.printStackTrace();
		              // A failure still sends a message, so the grid gets built from local values.
		              mHandlerQm.sendEmptyMessage(REFRESH_DATA);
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
        }else{
        if (cs.getCount()>0) {
        mySqlBuf.delete(0, mySqlBuf.toString().length());
   	    // Confirmed items add their UNIT10 sums to the main store's bracketed stock.
   	    mySqlBuf.append("select COLOR,SIZE,UNIT1,sum(UNIT10)");
		mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
		mySqlBuf.append(" group by COLOR,SIZE,UNIT1");
           cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
           if (cs1.getCount()>0) {
       	             while(cs1.moveToNext()) {
                   	for  (int xj=0;xj<ColNoSizN;xj++) {
                   		if ((cs1.getString(0).equalsIgnoreCase(ColNoSiz[xj][0]))&&
                   		(cs1.getString(1).equalsIgnoreCase(ColNoSiz[xj][2]))){
                     	     Otott[0][ColNoSizN*3+xj*3] = Otott[0][ColNoSizN*3+xj*3] + cs1.getInt(3);   
                       	   }
                    	}
             	     }
             	    }
                   cs1.close();
        mySqlBuf.delete(0, mySqlBuf.toString().length());
   	    // Confirmed UNIT20 per receiving store adds to its stock, and also to its in value unless
   	    // that store is the main one.
   	    mySqlBuf.append("select USER,DEPTNO,COLOR,SIZE,sum(UNIT20)");
		mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
		mySqlBuf.append(" group by USER,DEPTNO,COLOR,SIZE");
           cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
           if (cs1.getCount()>0) {
       	             while(cs1.moveToNext()) {
                 	for  (int xi=0;xi<deptN;xi++) {
                      if (cs1.getString(0).equalsIgnoreCase(DepNo[xi])) {
                    	for  (int xj=0;xj<ColNoSizN;xj++) {
                    		if ((cs1.getString(2).equalsIgnoreCase(ColNoSiz[xj][0]))&&
                    		(cs1.getString(3).equalsIgnoreCase(ColNoSiz[xj][2]))){
                    		Otott[xi][ColNoSizN*3+xj*3] = Otott[xi][ColNoSizN*3+xj*3] + cs1.getInt(4);
                         	if (!cs1.getString(0).equalsIgnoreCase(Utilis.getIni(this,"SYS", "DEPT", 6))){ 
                            Otott[xi][xj*3] = Otott[xi][xj*3] + cs1.getInt(4);
                           	}
                            }
                        }
                       }
              	     }
              	    }
           }
                    cs1.close();  
            	mySqlBuf.delete(0, mySqlBuf.toString().length());
           	    // Confirmed or R items per store raise sales by UNIT30+UNIT40 and lower stock by
           	    // all three units.
           	    mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40)");
          		mySqlBuf.append(" from qitems where GOODSNO=? and (ISCONFIRM='Y' or ISCONFIRM='R')");
          		mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
                   cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
                   if (cs1.getCount()>0) {
               	             while(cs1.moveToNext()) {
                         	for  (int xi=0;xi<deptN;xi++) {
                              if (cs1.getString(0).equalsIgnoreCase(DepNo[xi])) {
                            	for  (int xj=0;xj<ColNoSizN;xj++) {
                            		if ((cs1.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]))&&
                            		(cs1.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))){
                            		Otott[xi][xj*3+1] = Otott[xi][xj*3+1] + cs1.getInt(4) + cs1.getInt(5) ;//店銷售+_訂倉 
                            		Otott[xi][ColNoSizN*3+xj*3] = Otott[xi][ColNoSizN*3+xj*3] - cs1.getInt(3) - cs1.getInt(4) - cs1.getInt(5) ;//庫存訂購-_訂倉-已售-	
                                     	 }
                              }
                 	      }
                  	     }
                        }
                   }
                        cs1.close();
                      	mySqlBuf.delete(0, mySqlBuf.toString().length());
                       	    // Checked items that are not R raise the bracketed order by
                       	    // UNIT30+UNIT40 and lower stock by the same amount.
                       	    mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40)");
                      		mySqlBuf.append(" from qitems where GOODSNO=? and (ISCONFIRM<>'R' and ISCHECK='Y')");
                      		mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
                               cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
                               if (cs1.getCount()>0) {
                           	             while(cs1.moveToNext()) {
                                     	for  (int xi=0;xi<deptN;xi++) {
                                          if (cs1.getString(0).equalsIgnoreCase(DepNo[xi])) {
                                        	for  (int xj=0;xj<ColNoSizN;xj++) {
                                        		if ((cs1.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]))&&
                                        		(cs1.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))){
                                        		Otott[xi][ColNoSizN*3+xj*3+1] = Otott[xi][ColNoSizN*3+xj*3+1] + cs1.getInt(3) + cs1.getInt(4) ;//店銷售+_訂倉 
                                        		Otott[xi][ColNoSizN*3+xj*3] = Otott[xi][ColNoSizN*3+xj*3] - cs1.getInt(3) - cs1.getInt(4) ;//庫存訂購-_訂倉-已售-	
                                          }
                             	      }
                              	     }
                                    }
                                }
                               }
                                    cs1.close();

              }
			// Builds the grid texts and rows the same way as mHandlerQm; both copies must change
			// together.
			mLayoutRoot.removeAllViews();
			//1.先將所有的欄位與儲存格都清空，假如是第一次則不會有影響
			mSizeLink.clear();
			mSizeLink1.clear();
			mCountRow.clear();
			mCountCell.clear();
			mSizeLink.add("顏色");
			mSizeLink.add("尺寸");
			mSizeLink1.add("NO");
			mSizeLink1.add("門市");
			for (int i=0; i<ColNoSizN;i++)
			   {
				mSizeLink1.add("進/(存)");
				mSizeLink1.add("銷/(訂)");
				mSizeLink1.add("配貨");
			   		for (int j=0; j<3;j++) 
			   		{
			   		mSizeLink.add(ColNoSiz[i][j]);
		        	 //設定欄位資訊
			   		}
			    	}

					//2.設定橫向欄位，號碼儲存格為0，然後再放所有的欄位資訊
					for(int i=0; i<=deptN+1; i++) {//設定直向儲存格以及其值
						mCountRow.put(i, i*200);//列數藉由橫向欄位的總數做編號，方便保留區分值
						//3.設定初始值，逐個儲存數字方格的初始值
						for (int k=0;k<mSizeLink.size();k++)
						{
							if(i==0){//如果是第一列則放入橫線欄位

								mCountCell.put(k, mSizeLink.get(k));
							}else{//其他列則放入標題或數字
								if(i==1){
									mCountCell.put(i*200+k, mSizeLink1.get(k));
								}else{
									if (k==0)	{
										mCountCell.put(i*200+k, DepNo[(i-2)]);	
									}else if (k==1){
										mCountCell.put(i*200+k, DepNa[(i-2)]);
									}else{
										if ( k%3==1) {
											mCountCell.put(i*200+k,""+Otott[i-2][(k-2)]);
											
										}else{
									// Bracket index: 2+3*ColNoSizN-2+k-2 = ColNoSizN*3+k-2, the
									// bracketed slot of the same column.
									mCountCell.put(i*200+k, ""+Otott[i-2][(k-2)]+"("+Otott[i-2][mSizeLink.size()-2+k-2]+")");
										}
									}
								}
							}
						}
					}

					//7.設定完表格資訊之後，開始準備要放到表格物件之前的欄與列物件
				if (mCountCell.size()>0){
					//建立一個ArrayList用來記錄新增表格物件
					ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
					table.removeAll(table);

					//8.再來就實際放入表格資訊，一次放一列
					for (int i=0; i<=deptN+1; i++){

						TableAdapter.TableCell[] titles =
							new TableAdapter.TableCell[ColNoSizN*3+2];
						for (int k=0;k<titles.length;k++) {
							titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight,0);
						}
						//9.放入ArrayList中，準備放回表格物件中
						table.add(new TableAdapter.TableRow(titles));
					}//9.1這個迴圈結束則代表放完資訊了

					//10.取出第一列資訊，用來產生表格物件(TableRow)
					TableAdapter.TableRow tableRow = table.get(0);

					for(int i=0; i<=deptN+1; i++){
						// imode 1 turns on the color backgrounds of header row 0 in TableRowView.
						TableRowView row = new TableRowView(GalleryViewVP.this,tableRow, 1,i);

						//12.加入到表格主物件(mLayoutRoot)中
						mLayoutRoot.addView(row);
					}
				}
		}
        db.close();
        cs.close();
 }
    /**
     * Copies the set into an array in the set's own iteration order.
     */
    public int[] toInt(Set<Integer> set) {
		int [] result = new int[set.size()];
			   int i=0;
	       for(Integer val : set) {
			      result[i++] = val;
	             }
		     return result;
        }    
    
	 
	  /**
	   * Attached only to allocation cells of store rows. It keeps the cell's grid row and column
	   * and passes them with the view id and the current mode to handleCount.
	   */
	  class Clickable implements View.OnClickListener {
		    private int mRow;
		    private int mCell;
		    Clickable(int row, int cell) {
		      mRow = row;
		      mCell= cell;
		    }
			public void onClick(View v) {
		    	int id=v.getId();
		    	handleCount(id,mRow,mCell,mChoiceMode);
			}
		  }
        /**
         * Writes every changed allocation of store rows to qitems and recalculates the form's
         * qhead row. Mode 1 then confirms the whole order, uploads and closes. The order number is
         * read from mEdAdord.
         */
        private void SAVEDATA(String ordNo,int mode) {
        	int Loca;
            // Starts at row 3, so the main store's row, whose allocation slots hold totals, is
            // never saved.
            for (int nRow = 3; nRow<mCountRow.size();nRow++){//第nRow列
        	  int nCellKey = mCountRow.get(nRow);//該列的號碼key
        	  Loca=-1;
        	  int isModify=0;
        	  int isModifyRow=0;		
        	  // Allocation columns sit at i = 4, 7, ..., and Loca counts the color-size column z,
        	  // so slot i-2 equals z*3+2.
        	  for (int i=4;i<mSizeLink.size();i=i+3) {
        	  	Loca++;
        	  	int valueN=Otott[nRow-2][i-2];
        	  	// A row is skipped unless at least one allocation differs from the value last
        	  	// stored.
        	  	if (valueN!=Otott[nRow-2][ColNoSizN*6+Loca]) {
        	  		isModifyRow=1;
        	  		break;
        	  	}
        	  }
        	  if (isModifyRow==1) {
                  Loca=-1;
        	  	  double Disc=100;
        	  	 
        	  	 // Column 0 of the row holds the store code.
        	  	 String Deptno=mCountCell.get(nCellKey);//儲存號碼的儲存格主鍵
        	  	 int StepOk=1; 
        	     SQLiteDatabase db = Utilis.getDB(this);
        	     // Reuses this store's open form for the order, one that is neither confirmed nor
        	     // checked.
        	     Cursor cs=db.rawQuery("select * from QHEAD where USER=? and EMPNAME=? and ISCONFIRM='N'"+" and ISCHECK='N'", new String[]{Deptno, mEdAdord.getText().toString()});
        	     // Fields is sized to qhead's column count and filled by position. This relies on
        	     // qhead's column order, and on at least 37 columns for the new-form path.
        	     String[] Fields=new String[cs.getColumnCount()];
        	     int isExist=0;
        	     if (cs.getCount()>0) {
        	     		cs.moveToFirst();
        	     		for (int xx=0;xx<cs.getColumnCount();xx++ ) {
        	     			Fields[xx]=cs.getString(xx);
        	     		}
        	     		isExist=1;
        	     }else {
        	    	 isExist=0;
        	    	 // No open form: head fields are built from the store's qcust row.
        	    	 Cursor csc=db.rawQuery("select CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE from QCUST where CUSTNO=?"+" and TR='20'", new String[]{Deptno});
        	    	 if (csc.getCount()>0) {
        	    	     csc.moveToFirst();
        	    	     Fields[12]=csc.getString(0);
        	    	     Fields[13]=csc.getString(1);
        	    	     Fields[14]=csc.getString(3);
        	    	     Disc=csc.getDouble(2);
        	    	     // A qcust discount of 1 or less counts as 100, that is no discount; for
        	    	     // an existing form Disc stays 100.
        	    	     if (Disc<=1){
        	    	    	 Disc=100;
        	    	     }
        	    	     Fields[1]="1004";
        	    	     Fields[2]="20";
        	    	     Fields[0]=Fields[2];
        	    	     // New form number drawn for kind "2", the first character of QKIND "20".
        	    	     Fields[3]=Utilis.getNFormno(this,Fields[2].substring(0, 1));
        	    	     Fields[5]=Utilis.getCurrentDateDB();
        	    	     Fields[6]=DateUtil.getSystemTime().substring(2, 14);
        	    	     Fields[7]="N";
        	    	     Fields[8]="N";
        	    	     Fields[10]="N20";
        	    	     Fields[11]=mEdAdord.getText().toString();
        	    	     Fields[15]=Utilis.getIni(this,"SYS", "DEPT", 6);
        	    	     for (int xx=16;xx<21;xx++ ) {
        	    	 			Fields[xx]="0";
        	    	 	 }
        	    	     for (int xx=23;xx<29;xx++ ) {
        	    	 			Fields[xx]="0";
        	    	 		}
        	    	     Fields[21]="";
        	    	     Fields[22]="";
        	    		 Fields[29]="1";
        	    		 Fields[30]=mBankn;
        	    	     Fields[31]="0";
        	    	     Fields[33]="0";
        	    	     Fields[32]="";
        	    	     Fields[34]="";
        	    	     Fields[35]="";
        	    		 Fields[36]="";
        	    	 }else {
        	    		 // A store missing from qcust is skipped entirely.
        	    		 StepOk=0;
        	    	 }
        	    	 csc.close();
        	    }
        	     cs.close();
                 if (StepOk==1) {
                	for (int i=4;i<mSizeLink.size();i=i+3) {
                	    Loca++;
                	    String mColor=ColNoSiz[Loca][0];
                	    String mColorName=ColNoSiz[Loca][1];
                	    String mSize=ColNoSiz[Loca][2];
                		int valueN=Otott[nRow-2][i-2];
                		// Items are keyed by form number and goods-color-size, for example
                		// "A100-02-M".
                		String[] args ={Fields[3],mGoods+"-"+mColor+"-"+mSize};
                		if (valueN!=Otott[nRow-2][ColNoSizN*6+Loca]){
                			// Clearing an allocation to 0 deletes its item, but only when the form
                			// already existed.
                			if ((valueN==0)&&(isExist==1)) {
                				db.delete("qitems","FORMNO=? and GOODSNOS=?", args);
                				isModify=1;
                			}else {
        					 // Product attributes and prices are copied from the newest qdetail
        					 // row of the goods.
        					 Cursor csg=db.rawQuery("select * from QDETAIL where GOODSNO=?"+" order by MID desc LIMIT 1", new String[]{mGoods});
        					 if (csg.getCount()>0) {
        					     csg.moveToFirst();
        					     ContentValues value = new ContentValues();
        					     value.put("TR",Fields[0]);
        					     value.put("ID",Fields[1]);
        					     value.put("QKIND",Fields[2]);
        					     value.put("FORMNO",Fields[3]);
        					     value.put("HANDNO","+0");
        					     value.put("FORMDATE",Fields[5]);
        					     value.put("CREATEDATETIME",Fields[6]);
        					     value.put("ISCONFIRM",Fields[7]);
        					     value.put("ISCHECK",Fields[8]);
        					     value.put("EMPID",Fields[10]);
        					     value.put("EMPNAME",Fields[11]);
        					     value.put("USER",Fields[12]);
        					     value.put("USERNAME",Fields[13]);
        					     value.put("TRADETYPE",Fields[14]);
        					     value.put("DEPTNO",Fields[15]);
        					     value.put("GOODSNO",mGoods); 
        					     value.put("GOODSNOS",mGoods+"-"+mColor+"-"+mSize); 
        					     value.put("SOURCENO", csg.getString(csg.getColumnIndex("SOURCENO")));
	        					 value.put("UNIT1", mColorName);
	        					 value.put("UNIT2", csg.getString(csg.getColumnIndex("COLORNO")));
        					     value.put("UNIT", 0);
        					     // The price column follows the trade type, so TRADETYPE "2" reads
        					     // P2.
        					     value.put("UNITPRICE",csg.getDouble(csg.getColumnIndex("P"+Fields[14])));
        					     value.put("DISCOUNT",Disc);
      					         // Cost is the integer P1 times the quantity, stored as text.
      					         value.put("ACOST",""+csg.getInt(csg.getColumnIndex("P1"))*valueN);
        					     value.put("RATE",1);
        					     value.put("RATEPRICE",0);
        					     value.put("REALSUM",0);
        					     // Example: 3 units, Disc 90 and price 500 give 3*90*500/100 =
        					     // 1350.
        					     value.put("SUBPRICE",valueN*Disc*csg.getDouble(csg.getColumnIndex("P"+Fields[14]))/100);
        					     value.put("P0",csg.getDouble(csg.getColumnIndex("P0")));
        					     value.put("P1",csg.getDouble(csg.getColumnIndex("P1")));
        					     value.put("P2",csg.getDouble(csg.getColumnIndex("P2")));
        					     value.put("P3",csg.getDouble(csg.getColumnIndex("P3")));
        					     value.put("P4",csg.getDouble(csg.getColumnIndex("P4")));
        					     value.put("P5",csg.getDouble(csg.getColumnIndex("P5")));
        					     value.put("COLOR",mColor);
        					     value.put("SIZE",mSize);
        					     value.put("ORDDATE","");
                				 value.put("FINEDATE","");
                				 value.put("BATCH",csg.getString(csg.getColumnIndex("BATCH")));
                	             value.put("SUPPLY", csg.getString(csg.getColumnIndex("SUPPLY")));  
								int gtype=csg.getInt(csg.getColumnIndex("GOODSTYPE"));
								int index = mTypeIdList.indexOf(gtype);
								if(index>=0){
									value.put("GOODSTYPE", mTypeList.get(index));
								}else {
									value.put("GOODSTYPE", csg.getString(csg.getColumnIndex("GOODSTYPE"))); 
								}
                				 value.put("GOODSNAME", csg.getString(csg.getColumnIndex("GOODSNAME")));
                				 value.put("COLORS",csg.getString(csg.getColumnIndex("COLOR")));
                				 value.put("SIZES",csg.getString(csg.getColumnIndex("SIZE")));
					
                				 value.put("UNIT10",0);
                				 value.put("UNIT20",valueN);
                				 value.put("UNIT30",0);
                				 value.put("UNIT40",0);
                				 value.put("PIC",csg.getString(csg.getColumnIndex("PIC")));
                				 value.put("PS","");
                				 value.put("SEASON", csg.getInt(csg.getColumnIndex("SEASON"))); 
								int gcountry=csg.getInt(csg.getColumnIndex("COUNTRY"));
								int cindex = mCountryIdList.indexOf(gcountry);
								if(cindex>=0){
									value.put("COUNTRY", mCountryList.get(cindex));
								}else {
									value.put("COUNTRY",csg.getString(csg.getColumnIndex("COUNTRY")));
								}
								value.put("YEAR", csg.getString(csg.getColumnIndex("UNIT2"))); 
        					     // A stored value of 0 means no item row exists yet, so one is
        					     // inserted; otherwise the row is updated.
        					     if(Otott[nRow-2][ColNoSizN*6+Loca]==0){//表示位置還沒有存進DB
        					       db.insert("qitems", null, value);
        					     }else {       						    	 
        					       db.update("qitems", value, "FORMNO=? and GOODSNOS=?",args);
        					     }
        					     isModify=1;
        					 }
        					 csg.close();
                			}
                			// Storing the new value makes a second save without edits skip this
                			// column.
                			Otott[nRow-2][ColNoSizN*6+Loca]=valueN;
                		}
        			  }
                	    if (isModify>0) {
							StringBuffer mySqlBuf = new StringBuffer();
    						mySqlBuf.delete(0, mySqlBuf.toString().length());
    						mySqlBuf.append("select sum(UNIT20) as UNITS");
    						mySqlBuf.append(" from qitems where FORMNO =?" );
							mySqlBuf.append(" and QKIND =? " );
							// The base text is kept before the UNIT20 filter is added, so that the
							// negative sum can reuse it.
							String mySql = mySqlBuf.toString();
							String[] sumArgs = {Fields[3], Fields[2]};
    						mySqlBuf.append("and UNIT20 >=0 " );
    						Cursor cursory = db.rawQuery(mySqlBuf.toString(), sumArgs);
    						if (cursory.getCount() > 0) {
    							cursory.moveToFirst();
    							data.dInc=cursory.getInt(cursory.getColumnIndex("UNITS"));
    						}else{
    							data.dInc=0;
    						}
    						cursory.close();
    						mySqlBuf.delete(0, mySqlBuf.toString().length());
    						mySqlBuf.append(mySql);
    						mySqlBuf.append("and UNIT20 <0 " );
    						Cursor cursorz = db.rawQuery(mySqlBuf.toString(), sumArgs);
    						if (cursorz.getCount() > 0) {
    							cursorz.moveToFirst();
    							data.dMic=cursorz.getInt(cursorz.getColumnIndex("UNITS"));
    						}else{
    							data.dMic=0;
    						}
    						cursorz.close();
        					 mySqlBuf.delete(0, mySqlBuf.toString().length());
        					 mySqlBuf.append("select FORMNO,sum(UNIT20) as UNITS,sum(SUBPRICE) as SUBPRIS,");
        					 mySqlBuf.append("sum(ACOST) as ACOSTS from qitems");
     						 mySqlBuf.append(" where FORMNO =?");
							 mySqlBuf.append(" and QKIND =?");
     						 mySqlBuf.append(" group by FORMNO");
     					     Cursor cursorx = db.rawQuery(mySqlBuf.toString(), sumArgs);
     					     if (cursorx.getCount()>0) {
     					         ContentValues value = new ContentValues();
     					         cursorx.moveToFirst();
     					         double SUBP=0;
     					         // Rounding by the SDB setting for a total of 1234.5: 5 gives
     					         // 1230, 1 gives 1230, 9 gives 1240, any other value gives 1235.
     					         int PERS=Utilis.toInt(Utilis.getIni(this,"SYS", "SDB", 8));
     					         if (PERS==5) SUBP=Math.round((cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")))/10)*10;
     					         else if (PERS==1) SUBP=Math.floor((cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")))/10)*10;
     					         else if (PERS==9) SUBP=	Math.ceil((cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")))/10)*10;
     					         else SUBP=	Math.round((cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"))));
     					         data.dAtot=cursorx.getDouble(cursorx.getColumnIndex("UNITS"));          	
     					         data.dCosts=Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));
     					        // HANDNO lists the positive sum and, when nonzero, the negative
     					        // one, for example "+12 -3".
     					        if (data.dMic==0)
                                	 {
     					        	data.mHandno="+"+data.dInc;
                                	 }else {
                                	 data.mHandno="+"+data.dInc+" "+data.dMic;
                                	 }
     					        	
        					     value.clear();
        					     value.put("TR",Fields[0]);
        					     value.put("ID",Fields[1]);
        					     value.put("QKIND",Fields[2]);
        					     value.put("FORMNO",Fields[3]);
        					     value.put("HANDNO",data.mHandno);
        					     value.put("FORMDATE",Fields[5]);
        					     value.put("CREATEDATETIME",Fields[6]);
        					     value.put("ISCONFIRM",Fields[7]);
        					     value.put("ISCHECK",Fields[8]);
        					     value.put("EMPID",Fields[10]);
        					     value.put("EMPNAME",Fields[11]);
        					     value.put("USER",Fields[12]);
        					     value.put("USERNAME",Fields[13]);
        					     value.put("TRADETYPE",Fields[14]);
        					     value.put("DEPTNO",Fields[15]);
        					     value.put("ORDCASH",Fields[16]);
        					     value.put("ORDCARD",Fields[17]);
        					     value.put("CASH",Fields[18]);
        					     value.put("CARD",Fields[19]);
        					     value.put("ATOT",Math.round(data.dAtot));
        					     value.put("ORDDATE",Fields[21]);
        					     value.put("FINEDATE",Fields[22]);
         					     value.put("ASUM",Math.round(SUBP));
        					     value.put("BSUM",Math.round(SUBP));
        					     value.put("BILLRATE",1);
        					     value.put("COSTS",Math.round(data.dCosts));
         					     value.put("TURESUM",0);
         					     value.put("DISMONEY",0);
        					     value.put("BANKNO",Fields[29]);
        					     value.put("BANKNAME",mBankn);
         					     value.put("ATM",0);
        					     value.put("ATMDATE","");
         					     value.put("TRCASH",0);
        					     value.put("PS","");
         					     value.put("PS1","");
        					     value.put("PS2","");
        					     
        					     // An existing form is updated by number, kind and store; a new
        					     // one is inserted.
        					     if (isExist==1) {
        					       String[] argsx ={Fields[3],Fields[2],Fields[12]};
        					       db.update("qhead", value, "FORMNO=? and QKIND LIKE ? and USER=?",argsx);
        					     }else {
        					       db.insert("qhead", null, value);
        					     }
     					       }
    						  else {
                    			 // No items remain, so the form is reset to zero totals and
                    			 // unconfirmed.
                    			 db.execSQL("update qhead set TR=?,ASUM=0,ATOT=0,COSTS=0,HANDNO='+0',ISCONFIRM='N',ISCHECK='N',FINEDATE='',ORDDATE='' where FORMNO=?", new Object[]{Fields[2], Fields[3]});
    						  }
        					 cursorx.close();
                	    }
                 }
               db.close(); 
        	 }
        }  
        // Confirms every item and every nonzero form of this order, starts the cloud update and
        // closes the screen.
        if (mode==1){
       		   SQLiteDatabase db = Utilis.getDB(this);
            	db.execSQL("update qhead set TR='20',ISCONFIRM='Y',ISCHECK='N' where EMPNAME=? and (ATOT>0)", new Object[]{mEdAdord.getText().toString()});
            	db.execSQL("update qitems set TR='20',ISCONFIRM='Y',ISCHECK='N' where EMPNAME=?", new Object[]{mEdAdord.getText().toString()});
        	    db.close(); 
        	   DBCloud.aa1_aa0_update_HI(this);
        	   finish();
        
        }
	   }

	/**
	 * Resets all four choice buttons so that only the one picked afterwards shows the focus
	 * background.
	 */
	private void clearAllBackground() {
		((Button) findViewById(R.id.btn_choice_all)).setBackgroundResource(R.drawable.keypad_count2);
		((Button) findViewById(R.id.btn_choice_cell)).setBackgroundResource(R.drawable.keypad_count2);
		((Button) findViewById(R.id.btn_choice_row)).setBackgroundResource(R.drawable.keypad_count2);
		((Button) findViewById(R.id.btn_choice_single)).setBackgroundResource(R.drawable.keypad_count2);
	}

	/**
	 * Appends one digit while the buffer has fewer than five characters, dropping a leading 0
	 * first, so "0" then "7" gives "7".
	 */
	public void processNumber(String number) {
		if (mBuf.length()<5) {
			//去掉開頭的0
			if ((mBuf.length()>0)&&(mBuf.charAt(0)=='0')) {
				mBuf.delete(0, 1);
			}
			mBuf.append(number);
			mInput.setText(mBuf.toString());
		}else {
			Toast.makeText(this, "超過顯示位數", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empties the buffer but shows "0".
	 */
	public void cleanNumber() {
		int len=mBuf.length();
		if (len>0) {
			mBuf.delete(0, len);
		}
		mInput.setText("0");
	}
        
	  /**
	   * Dispatches every keypad and action button by view id; each press vibrates first.
	   */
	  class ProcessKeypadInput implements View.OnClickListener {
		  public void onClick(View v) {
				int id=v.getId();
				Utilis.runVibrate(GalleryViewVP.this);
				switch (id) {
				case R.id.btn_number_0:
					processNumber("0");
					break;
				case R.id.btn_number_1:
					processNumber("1");
					break;
				case R.id.btn_number_2:
					processNumber("2");
					break;
				case R.id.btn_number_3:
					processNumber("3");
					break;
				case R.id.btn_number_4:
					processNumber("4");
					break;
				case R.id.btn_number_5:
					processNumber("5");
					break;
				case R.id.btn_number_6:
					processNumber("6");
					break;
				case R.id.btn_number_7:
					processNumber("7");
					break;
				case R.id.btn_number_8:
					processNumber("8");
					break;
				case R.id.btn_number_9:
					processNumber("9");
					break;
				case R.id.btn_opreate_plus:
					// The button flips between adding and subtracting. Switching to "-" turns a
					// positive buffer negative ("12" becomes "-12"), and switching back turns it
					// positive.
					if (mCountMode==0) {
						mCountMode=1;
						((Button) findViewById(R.id.btn_opreate_plus)).setText("-");
						int value=Utilis.toInt(mBuf.toString());
						if (value>0) {
							mBuf.delete(0, mBuf.length());
							mBuf.append(0-value);
						}
						mInput.setText(mBuf.toString());
					}else {
						mCountMode=0;
						((Button) findViewById(R.id.btn_opreate_plus)).setText("+");
						try {
							int value=Utilis.toInt(mBuf.toString());
							if (value<0) {
								mBuf.delete(0, mBuf.length());
								mBuf.append(0-value);
							}
							mInput.setText(mBuf.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
					
				case R.id.btn_clean_number:
				    cleanNumber();
					break;
		        // Choice buttons set the tap mode and move the focus background to the pressed
		        // button.
		        case R.id.btn_choice_cell:
	                  clearAllBackground();
	                  ((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
	                  mChoiceMode =2;
	    			break;
		        case R.id.btn_choice_row:
	                  clearAllBackground();
	                  ((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
	                  mChoiceMode =1;
	    			break;
		        case R.id.btn_choice_all:
	                 // Sets every allocation to the typed value at once, then clears the input.
	                 onSetAll();
	                 cleanNumber();
	    			break;
		        case R.id.btn_choice_single:
		        	  clearAllBackground();
	                  ((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
	                  mChoiceMode =0;
	                break;
		        case R.id.deptord:
                    // Switches the gallery between the goods of the current order and the original
                    // batch or form list, and shows the first entry.
                    if (nState == 0) {
                        nState = 1;
                        updateListViewOrd(this,mEdAdord.getText().toString()); 
                        if (records>0) {
                        Display(0);
                        }
                      }else {
                        nState = 0;
                        SQLiteDatabase db = Utilis.getDB(GalleryViewVP.this);
                        if (locates==1) {
                            Cursor cs=db.rawQuery("select MID,PIC,GOODSNO,BATCH from qdetail where BATCH=?"+" order by MID desc", new String[]{batch});
                            if(cs.getCount()>0) {
                              updateListView(cs); 
                              if (records>=0) {
                              Display(0);
                              }
                            }
                            cs.close();
                        }else {
                            Cursor cs=db.rawQuery("select distinct MID,PIC,BATCH,GOODSNO from qdetail where GOODSNO in (select GOODSNO from qitems where FORMNO=?) order by MID desc", new String[]{batch});
                            if(cs.getCount()>0) {
                            updateListView(cs); 
                            if (records>=0) {
                            Display(0);
                            }
                          }
                          cs.close();
                        }
                        db.close(); 
                      }
	                  break;
		        // Fills each allocation from the store's bracketed order.
		        case R.id.auto_s:
		        	 onAutoAll();
			    		break;
				case R.id.btn_save_item:
				    finish();
					break;
				// Saves and confirms the order; the other save button keeps the forms open.
				case R.id.save_20:
				    SAVEDATA(mEdAdord.getText().toString(),1);
					break;
				case R.id.btn_bsave:
				    SAVEDATA(mEdAdord.getText().toString(),0);
					break;
				}
			}
		}
	  
	  /**
	   * Writes the keypad value into every store's allocation cells and Otott slots. It then
	   * rebuilds the column totals in Otott row 0 and shows them in grid row 2.
	   */
	  private void onSetAll() {
		  int nCellKey;
		  int sIncomes;
		  int sInvent=0;
		  for (int i=4;i<mSizeLink.size();i=i+3) {
			   	Otott[0][i-2]=0;  
			}
          mAddValue = Utilis.toInt(mBuf.toString());
          for(int nRow = 3; nRow<mCountRow.size(); nRow++)	{//從第三列開始跑，到行數
             nCellKey = mCountRow.get(nRow);//取得每一行的號碼key
			 for (int i=4;i<mSizeLink.size();i=i+3) {
		   		sIncomes=Utilis.toInt(mCountCell.get(nCellKey+i));
		   		sInvent=mAddValue;
		  		mCountCell.remove(nCellKey+i);
                mCountCell.put(nCellKey+i, String.valueOf(sInvent));//將第nRow行，第i列的值儲存起來
                Otott[nRow-2][i-2]=sInvent;
                Otott[0][i-2] = Otott[0][i-2] + sInvent;
			    TextView view = (TextView) mLayoutRoot.findViewById(nCellKey+i);//取出第nRow行，第i列的View
				view.setText("" + sInvent);//將新計算好的值，放到View中
			 }
        }
        // Row 2 is the main-store row, whose allocation cells display the totals.
        nCellKey = mCountRow.get(2);//取得合計列的號碼key
		for (int i=4;i<mSizeLink.size();i=i+3) {
		    int sInvent1=0;	
	  		mCountCell.remove(nCellKey+i);
	        sInvent1=Otott[0][i-2];
            mCountCell.put(nCellKey+i, String.valueOf(sInvent1));//將第nRow行，第i列的值儲存起來
            TextView view = (TextView) mLayoutRoot.findViewById(nCellKey+i);//取出第nRow行，第i列的View
			view.setText("" + sInvent1);//將新計算好的值，放到View中
        }
		}
	  
	  /**
	   * Copies each store's bracketed order into its allocation, then recalculates the totals like
	   * onSetAll.
	   */
	  private void onAutoAll() {
          int nCellKey;
          int sIncomes;
          int sInvent=0;
		  for (int i=4;i<mSizeLink.size();i=i+3) {
		   	Otott[0][i-2]=0;  
		  }
          for(int nRow = 3; nRow<mCountRow.size(); nRow++)	{//從第三列開始跑，到行數
             nCellKey = mCountRow.get(nRow);//取得每一行的號碼key
		  	 for (int i=4;i<mSizeLink.size();i=i+3) {
               // Index ColNoSizN*3+i-3 is the bracketed order of the column; with 6 columns, i=4
               // reads slot 19.
               sIncomes=Otott[nRow-2][mSizeLink.size()-2+i-3];
                   sInvent=sIncomes;
               mCountCell.remove(nCellKey+i);
               mCountCell.put(nCellKey+i, String.valueOf(sInvent));//將第nRow行，第i列的值儲存起來
               Otott[nRow-2][i-2]=sInvent;
               Otott[0][i-2] = Otott[0][i-2] + sInvent;
 			   TextView view = (TextView) mLayoutRoot.findViewById(nCellKey+i);//取出第nRow行，第i列的View
			   view.setText("" + sInvent);//將新計算好的值，放到View中
 			 }
          }
          nCellKey = mCountRow.get(2);//取得合計列的號碼key
 		 for (int i=4;i<mSizeLink.size();i=i+3) {
 		    int sInvent1=0;	
 	  		mCountCell.remove(nCellKey+i);
 	       sInvent1=Otott[0][i-2];
             mCountCell.put(nCellKey+i, String.valueOf(sInvent1));//將第nRow行，第i列的值儲存起來
             TextView view = (TextView) mLayoutRoot.findViewById(nCellKey+i);//取出第nRow行，第i列的View
 			view.setText("" + sInvent1);//將新計算好的值，放到View中
         }
	 }
	  
	/**
	 * Applies the keypad value to the tapped cell, row or column in mCountCell and the views. It
	 * then reads all store allocation cells back into Otott and refreshes the totals row.
	 */
	private void handleCount(int id,int row, int cell, int mode) {
          int nCellKey;
          int sIncomes;
          int sInvent=0;
          mAddValue = Utilis.toInt(mBuf.toString());
          if(mode == 0) {//點選型
            nCellKey = mCountRow.get(row);//取得每一行的號碼key
		   	sIncomes=Utilis.toInt(mCountCell.get(nCellKey+cell));
		   	// The value is added to the cell: 5 with 3 gives 8 and with -2 gives 3. An input of 0
		   	// clears the cell. The buffer is kept, so the next tap adds the same value again.
		   	if (mAddValue!=0) {
		   		sInvent=mAddValue+sIncomes;//抓取畫面上，該位置的值＋輸入的值
		   	}else {
		   		sInvent=mAddValue;//輸入0則清為0
		   	}
		  	mCountCell.remove(nCellKey+cell);//由於儲存格格式為HashMap，所以要先移除該筆再放入，否則會有兩筆
            mCountCell.put(nCellKey+cell, String.valueOf(sInvent));//將第nRow行，第i列的值儲存起來
            TextView view = (TextView) mLayoutRoot.findViewById(id);//取出第nRow行，第i列的View
			view.setText("" + sInvent);//將新計算好的值，放到View中
          }else if (mode == 1) {//點列型
            nCellKey = mCountRow.get(row);//取得號碼列的號碼key
            // Starting at column 3 and keeping i%3==1 touches exactly the allocation columns 4, 7,
            // ....
            for (int i=3;i<mSizeLink.size();i++) {
        		if (i%3==1) {
	        		sIncomes=Utilis.toInt(mCountCell.get(nCellKey+i));
	        		sInvent=mAddValue;
	        	mCountCell.remove(nCellKey+i);//由於儲存格格式為HashMap，所以要先移除該筆再放入，否則會有兩筆
                mCountCell.put(nCellKey+i, String.valueOf(sInvent));//將第nRow行，第i列的值儲存起來
                TextView view = (TextView) mLayoutRoot.findViewById(nCellKey+i);//取出第nRow行，第i列的View
				view.setText(""+sInvent );//將新計算好的值，放到View中
        		}
             }
            cleanNumber();
          }else if (mode == 2) {//點欄型
           // Every store row from 3 gets the value in the tapped column; the main-store row is
           // left out.
           for(int nRow = 3; nRow<mCountRow.size(); nRow++)	{//從第三列開始跑，到行數
             nCellKey = mCountRow.get(nRow);//取得每一行的號碼key
		   	 sIncomes=Utilis.toInt(mCountCell.get(nCellKey+cell));
		   	 sInvent=mAddValue;
             mCountCell.remove(nCellKey+cell);//由於儲存格格式為HashMap，所以要先移除該筆再放入，否則會有兩筆
             mCountCell.put(nCellKey+cell, String.valueOf(sInvent));//將第nRow行，第i列的值儲存起來
 			 TextView view = (TextView) mLayoutRoot.findViewById(nCellKey+cell);//取出第nRow行，第i列的View
			 view.setText("" + sInvent);//將新計算好的值，放到View中
           }
           cleanNumber(); 
          }else if (mode == 3) {//點全選型
            // Sets every allocation cell of every store row to the value.
            for(int nRow = 3; nRow<mCountRow.size(); nRow++)	{//從第三列開始跑，到行數
              nCellKey = mCountRow.get(nRow);//取得號碼列的號碼key
              for (int i=4;i<mSizeLink.size();i=i+3) {
	        	  sIncomes=Utilis.toInt(mCountCell.get(nCellKey+i));
	        	sInvent=mAddValue;
	        	mCountCell.remove(nCellKey+i);//由於儲存格格式為HashMap，所以要先移除該筆再放入，否則會有兩筆
                mCountCell.put(nCellKey+i, String.valueOf(sInvent));//將第nRow行，第i列的值儲存起來
                TextView view = (TextView) mLayoutRoot.findViewById(nCellKey+i);//取出第nRow行，第i列的View
				view.setText(""+sInvent);//將新計算好的值，放到View中
              }
            }
            cleanNumber();
          }
          // Otott is rebuilt from the cell texts after every mode, so SAVEDATA sees what the grid
          // shows.
          for (int i=4;i<mSizeLink.size();i=i+3) {
		   	Otott[0][i-2]=0;  
		  }
        for(int nRow = 3; nRow<mCountRow.size(); nRow++)	{//從第三列開始跑，到行數
        nCellKey = mCountRow.get(nRow);//取得每一行的號碼key
        for (int i=4;i<mSizeLink.size();i=i+3) {
               sInvent=Utilis.toInt(mCountCell.get(nCellKey+i));
               Otott[nRow-2][i-2]=sInvent;
               Otott[0][i-2] = Otott[0][i-2] + sInvent;
        }
        }
        nCellKey = mCountRow.get(2);//取得合計列的號碼key
         for (int i=4;i<mSizeLink.size();i=i+3) {
		 int sInvent1=0;	
	  	  mCountCell.remove(nCellKey+i);
          sInvent1=Otott[0][i-2];
          mCountCell.put(nCellKey+i, String.valueOf(sInvent1));//將第nRow行，第i列的值儲存起來
          TextView view = (TextView) mLayoutRoot.findViewById(nCellKey+i);//取出第nRow行，第i列的View
		  view.setText("" + sInvent1);//將新計算好的值，放到View中
          }
	}
		
	/**
	 * Gallery adapter over the picture paths from ChkPic. Its item and id are the position itself,
	 * and the views come from the four product arrays through that position.
	 */
	public class ImageAdapter extends BaseAdapter {
		 
        private Context mContext;

        private List<String> lis;
        int mGalleryItemBackground;
 
        public ImageAdapter(Context context,List<String> items) {
            mContext = context;
            lis=items;
            // Uses the first attribute of the Gallery styleable as the background of every
            // thumbnail.
            TypedArray a = obtainStyledAttributes(R_Gallery.styleable.Gallery);
            mGalleryItemBackground = a.getResourceId(0, 0);
            a.recycle();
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
         * Creates a new ImageView for each call with a thumbnail decoded from the path.
         */
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ImageView image = new ImageView(mContext);
            Bitmap  bm = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);	
    	    image.setImageBitmap(bm);   
    	    image.setScaleType(ImageView.ScaleType.FIT_XY);
		//依螢幕大小決定縮圖尺寸
            if ((Wwidth<=580&&Wheight<=1000)||(Wwidth<=800&&Wheight<=1280))
    		{
            image.setLayoutParams(new Gallery.LayoutParams(
                         100, 120));
    		}else {
            image.setLayoutParams(new Gallery.LayoutParams(
                          200, 240));
    			
    		}
            image.setBackgroundResource(mGalleryItemBackground);
            return image;
        }
    }
	
	/**
	 * Returns the picture with a mirrored copy of its lower half below it, stretched 1.2 times and
	 * fading out. Example: 200x200 becomes 200x240, and the copy starts at y=204, so 36 of its
	 * rows remain visible.
	 */
	public static Bitmap createReflectionBitmap(Bitmap src) {
		int reflectionGap = 4;
		int width = src.getWidth();
		int height = src.getHeight();
		// 定义矩阵对象
		Matrix matrix = new Matrix();
		// 水平缩放1倍，垂直缩放-1.2倍(上下翻转）
		matrix.preScale(1, -1.2f);
		Bitmap reflectionImage1 = Bitmap.createBitmap(src, 0, height / 2,
				width, height / 2, matrix, true);
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height / 5)
				+ height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflectionImage1, 0, height + reflectionGap, null);
	    Paint paint = new Paint();
	    // Alpha runs from 0x80 at the picture's bottom edge to 0 at the bottom of the result.
	    LinearGradient shader = new LinearGradient(0, height, 0,
	    		bitmapWithReflection.getHeight() + reflectionGap, 0x80ffffff,
	    		0x00ffffff, Shader.TileMode.CLAMP);
	    paint.setShader(shader);

	    // DST_IN keeps what is already drawn, scaled by the gradient's alpha, so only the area
	    // below the picture fades.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	    // 计算倒影的区域
	    canvas.drawRect(0, height, width, bitmapWithReflection.getHeight(),
	    		paint);
	    return bitmapWithReflection;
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
	 * One horizontal grid row. Each cell's text comes from mCountCell at row*200+column, and the
	 * same number becomes the cell's view id, which the edit methods use to find it.
	 */
	public class TableRowView extends LinearLayout{//表格中的欄位
		
		public TableRowView(Context context, TableAdapter.TableRow tableRow, int imode,int position) {
			super(context);
			TextView textCell=null;

	    	setOrientation(0);
	        for (int i=0; i<tableRow.getSize(); i++) {

				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
				//每一個儲存格TextView都是一個由width，height組成的長方形
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						tableCell.width, tableCell.height);
				layoutParams.setMargins(0, 0, 1, 1);//右邊與下邊留1px
                textCell = new TextView(context);//一個儲存格會以文字呈現
		    	textCell.setLines(1);
                textCell.setGravity(Gravity.CENTER);
        		textCell.setBackgroundColor(Color.WHITE);
		    	// A cell with no entry in the maps shows "X".
		    	if (mCountRow.containsKey(position)) {
		    		int key=mCountRow.get(position);
		    		if(mCountCell.containsKey(key+i)){//如果Map中有該筆儲存格資料，則顯示其值
		    	  textCell.setText(String.valueOf(mCountCell.get(key+i)));
		    		}else{//如果Map中沒有該筆資料，則顯示X
		    	  textCell.setText("X");
		    		}
		    	}else {
		    	  textCell.setText("X");
		    	}
		    	textCell.setId(position*200+i);
		        textCell.setTextColor(Color.BLACK);
		        		 
        		// In rows from 1 and columns from 2, the first column of each triple is yellow,
        		// the second green and the third, the allocation, blue.
        		if ((position >=1)&&(i >= 2)) {
        				if ((i+2)%3==1)
        			{
        				textCell.setBackgroundResource(R.drawable.keypad_yellow);
        			}else if ((i+2)%3==2)
        			{
        				textCell.setBackgroundResource(R.drawable.keypad_green);
        			}else if ((i+2)%3==0)
        			{
        			    // Only store rows get a tap handler, so header cells and the totals row
        			    // cannot be edited directly.
        			    if ((position>2)) {
                            textCell.setOnClickListener(new Clickable(position,i));
        			     }
        				// The totals row starts blank here and gets its numbers when an edit
        				// writes the totals.
        				if (position==2)	{
        					textCell.setBackgroundResource(R.drawable.keypad_green);
        					textCell.setText("");
        				}else {
          				textCell.setBackgroundResource(R.drawable.keypad_blue2);
        				}
        			}
        		}else {
           		   // With imode 0, the code cell of each data row takes its background from
           		   // DBUtil.ColorGetTxt's third field.
           		   if ((position>0)&&(i==0)&&(imode==0)) {
        		    	String[] colors=DBUtil.ColorGetTxt(GalleryViewVP.this,textCell.getText().toString()).split(";");
        		    	textCell.setBackgroundColor(Utilis.toInt(colors[2]));
        		   }else if ((position==0)&&(imode==1)&&(i>1)){
           		    	String[] colors=DBUtil.ColorGetTxt(GalleryViewVP.this,textCell.getText().toString()).split(";");
        		    	if ((i+1)%3==0){
        		    		String stNo=textCell.getText().toString();
        		    		colors=DBUtil.ColorGetTxt(GalleryViewVP.this,textCell.getText().toString()).split(";");
        		    	}
                       if ((i+1)%3==2){
        		    	   textCell.setBackgroundResource(R.drawable.keypad_blue2);
                       }else{ 
        		          textCell.setBackgroundColor(Utilis.toInt(colors[2]));
                       }
        		   }else{
        			// Remaining cells, the first two columns and header row 1, are grey.
        			textCell.setBackgroundColor(Color.rgb(208, 208, 208));
        		   }
        		}
				
				//將這一個儲存格放到橫向的列表中
				addView(textCell, layoutParams);	        	
	        }//end of for tableCell
	        
	        // The black row background shows through the 1-pixel right and bottom margins as grid
	        // lines.
	        setBackgroundColor(Color.BLACK);//黑色背景形成格線
		}//end of constructor
	}
	
}
