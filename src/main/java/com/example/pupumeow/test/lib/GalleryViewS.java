/*
 * Shows a gallery of goods pictures read from the local qdetail table, and under it a text grid of
 * quantities for the picture the user picks. onCreate selects the rows either by one batch or by a
 * comma list of goods numbers. A tap calls Display, which splits the item's COLORNO, COLOR, SIZE
 * and INLIST strings into a colour-by-size table through makeTable, or DisplayPart0, which builds
 * one comma line per department in Lines from qitems sums or from an HTTP POST whose reply reaches
 * mHandlerQm. Every path fills the shared maps mCountRow (row index to row*200) and mCountCell
 * (row*200 plus column to text), and TableRowView reads those maps while it is being constructed,
 * so they must be filled before any row is added. The colour and mode buttons only change LocX and
 * mMode, then rebuild the grid from the same Lines.
 */
package com.example.pupumeow.test.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.example.pupumeow.test.adapter.TableAdapter.TableCell;
import com.example.pupumeow.test.adapter.TableAdapter.TableRow;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.ItemData;

import java.io.File;
import java.lang.reflect.Array;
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

/**
 * The lint suppression covers the Integer-keyed HashMap fields, mCountRow and mCountCell.
 */
@SuppressLint("UseSparseArrays")
public class GalleryViewS extends Activity {
	
	// 執行緒訊息
	protected static final int REFRESH_DATA = 1;
	
	// Gallery 物件
	private Gallery mGallery01;
	
	// 顯示訊息
	private TextView mTextView01,mTextView07,
			mTextView08,mTextView20,mTextView21,mTextView22;
	
	// 搜尋
	private ImageButton mImgBtnSearch,mImgBtnRobk;
	/**
	 * Text typed here is upper-cased into aInput and passed to searched() when the search button
	 * or the Enter key is pressed.
	 */
	private EditText mEdSearch;

	/**
	 * top1 to top3 switch to the regrouped grid (mMode 1 to 3); top4 to top20 jump the plain grid
	 * to colour groups 0 to 16 by copying btnSet[0..16] into LocX.
	 */
	private Button mBtnCor1,mBtnCor2,mBtnCor3,mBtnCor4,mBtnCor5,mBtnCor6,mBtnCor7,mBtnCor8,mBtnCor9,mBtnCor10,
	mBtnCor11,mBtnCor12,mBtnCor13,mBtnCor14,mBtnCor15,mBtnCor16,mBtnCor17,mBtnCor18,mBtnCor19,mBtnCor20;
	
	
	// 顯示底圖
	private LinearLayout lTableView = null;
	/**
	 * Receives one TableRowView per displayed row; every caller empties it before rebuilding,
	 * because makeCountCellTalbe and makeTable only append rows.
	 */
	private LinearLayout mLayoutRoot = null;
	
	// 圖片路徑
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+
			"CWBuyer"+File.separator+"PARA"+File.separator+"04.jpg";
	
	/**
	 * Set inside the download thread from IMPORT settings 1 and 2, with qmtrio.php appended.
	 */
	private String uriAPI = null;
	
	// 雛型顯示陣列
	private String [] GoodsNo,Lines,Apicstr,Amid,DepNo,DepNa,Abatch,numberLevel1,numberLevel2;
	
	/**
	 * One entry per COLOR/SIZE/UNIT1 group of qitems for the current goods: [0] is the colour, [1]
	 * the UNIT1 value and [2] the size; ColNoSizN holds the entry count.
	 */
	private String [] [] ColNoSiz;
	
	// 顯示陣列
	private int  [] [] Otot,Otott;
	
	public ItemData iData;
	
	/**
	 * Colour codes and colour names split out of COLORNO and COLOR in makeTable; data row i of the
	 * colour table shows entry i-1 of each list.
	 */
	private ArrayList<String> 
	mArrayColorNumber = new ArrayList<String>(),
	mArrayColorName = new ArrayList<String>();

	/**
	 * Header labels of the current table. Its size sets the column count in makeTable, and in
	 * DisplayPart0 size minus 2 equals 3*ColNoSizN, the offset of the bracketed second block in
	 * Otott.
	 */
	private LinkedList<String> 
	mSizeLink = new LinkedList<String>();
	
	/**
	 * Second header built in step with mSizeLink in DisplayPart0: "NO", "門市" and then three labels
	 * per colour/size group.
	 */
	private LinkedList<String> 
	mSizeLink1 = new LinkedList<String>();
	
	/**
	 * Maps a displayed row index to its key base row*200; TableRowView shows "X" in every cell of
	 * a row that has no entry here.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Integer> mCountRow =
			new HashMap<Integer, Integer>();

	/**
	 * Cell text keyed by row base plus column; columns 0 to 199 of one row never share a key with
	 * the next row.
	 */
	private HashMap<Integer, String> mCountCell =
			new HashMap<Integer, String>();

	// 傳進來的值
	private int nState = 0,nPart = 0
	,records = 0,positions=0;
	/**
	 * Goods number of the item shown last; Display, DisplayPart0 and the long-press "track" option
	 * each set it from GoodsNo.
	 */
	private String
	mGoods = "";
	
	/**
	 * Raw COLOR, COLORNO, INLIST and SIZE strings of the qdetail row that Display read last; the
	 * values of the final row are what reach makeTable.
	 */
	private String
	mSplitColor ,mSplitColorNo
	,mCountList, mSplitSizes;

	/**
	 * Setting DEPT 5 read through Utilis when the activity object is created; any value other than
	 * 1 puts P0 and P1 in front of the price line.
	 */
	private int PSWD = Utilis.toInt(
			Utilis.getIni(GalleryViewS.this, 
					"SYS", "DEPT", 5));
	
	 // 收單顯示部門function==========================================
	private int deptN = 1;
	/**
	 * Field order of each mMode in the regrouped grid: each row gives the offsets inside a triple
	 * written first, second and third. For example mMode 1 {2,0,1} writes every triple's third
	 * field, then every first field, then every second field.
	 */
	private int [][] xMode = {{0,1,2},{2,0,1},{0,2,1},{1,2,0}};
	/**
	 * 0 selects the plain, scrollable grid in makeCountCellTalbe; 1 to 3 select the regrouped
	 * branch and index xMode and modeName.
	 */
	private int mMode = 0;
/**
 * modeName[mMode] fills column 1 of the three label rows of the regrouped grid; modeName2 fills
 * column 0 of those rows.
 */
private String [] modeName = {"進-銷-存","存-進-銷","進-存-銷","銷-進-存"}
,modeName2={"NO","顏色","尺寸"};
	
	/**
	 * Department setting DEPT 1, passed to PosUtilis.getQMtrioArray in makeTable.
	 */
	private String mDept = Utilis.getIni(GalleryViewS.this, "SYS", "DEPT", 1);
	
	/**
	 * Scroll offsets of the plain grid: LocX skips that many column triples and LocY skips that
	 * many department lines.
	 */
	private int LocX = 0,LocY = 0;
	/**
	 * Number of colour/size groups. DisplayPart0 sets it from the qitems group count, and
	 * makeCountCellTalbe recomputes it from a header as (fields - 2) / 3, so 14 fields give 4
	 * groups.
	 */
	private int ColNoSizN = 0;
	
	/**
	 * Long-press menu; choices 0 to 4 match the switch in the dialog callback, and choice 5
	 * matches no case, so nothing is done for it here.
	 */
	private String [] menu_X = {"追蹤","切換庫存分析",
			"網頁附圖編輯輸出","預購留貨清單","放大","返回"};

	/**
	 * Screen size in pixels taken in onCreate; cell widths and row height are derived from it.
	 */
	private int 
	Wwidth,Wheight;
	
	/**
	 * Start group of each colour button: btnSet[k] is the group index where colour k begins and is
	 * copied into LocX when that button is pressed; unused entries stay 0.
	 */
	private int[] btnSet = new int [21];
	/**
	 * Labels of the colour buttons. The server-reply handler fills a local array of the same name
	 * instead, and hands that to resetBottom.
	 */
	private String[] btnNM = new String[21];

	/**
	 * aInput holds the upper-cased search text; batch holds the first ';' field of the intent
	 * extra, which is either one batch or a goods list.
	 */
	private String 
	aInput = null,batch = null;
	/**
	 * Row height in pixels and the number of cell widths that fit across the screen; onCreate
	 * replaces both defaults.
	 */
	private int tableHeight = 30,tabless = 10;
	
	/**
	 * Passed unchanged to handleCount on every cell long press.
	 */
	private int mChoiceMode = 3;

	/**
	 * Shown before the download thread starts and dismissed in that thread's finally block,
	 * whatever the outcome.
	 */
	public ProgressDialog myDialog = null;
	
	/**
	 * Setting IMPORT 3; when it is non-zero and a connection exists, DisplayPart0 asks the server
	 * instead of summing qitems locally.
	 */
	private int of_line = Utilis.toInt(Utilis.getIni(GalleryViewS.this, "SYS", "IMPORT", 3));

	// 定義Handler物件(線上分析結果)
	@SuppressLint("HandlerLeak")
	Handler mHandlerQm = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String Hresult = null;
			
			if(msg.what==REFRESH_DATA){
				// Only a String payload is used; any other object leaves Hresult null, and the
				// message is then ignored.
				if(msg.obj instanceof String){
					Hresult = (String) msg.obj;
				}
				
				if(Hresult!=null){
					Log.i("DOWNLOAD_5_qmtrio_Report===", ""+Hresult);
					
					// A reply with no CRLF (indexOf gives -1), or with its first CRLF at index 0
					// to 2, leaves the current grid untouched.
					if(Hresult.indexOf("\r\n")>2){
						// 清除表格
						mLayoutRoot.removeAllViews();
						// The maps are emptied together with the views, because makeCountCellTalbe
						// only adds keys.
						mCountRow.clear();
						mCountCell.clear();
						
						Lines = Hresult.split("\r\n");
						// This local array shadows the field btnNM; the labels parsed below live
						// only here and in resetBottom.
						String [] btnNM = new String[21];
						deptN = Lines.length-2;
						
						// 重新設定
						LocX = 0;LocY = 0;
						mMode = 0;
						
						// Clears the group starts left by the previous goods, so resetBottom hides
						// the buttons this reply does not set.
						for(int e=0;e<=20;e++){
							btnSet[e] = 0;
						}
						
						for(int e=0;e<=20;e++){
							btnNM[e] = "";
						}
						
						// 取出顏色
						String [] btnM = Lines[0].split(",");
						
						// Three or more header fields go through the colour-button path; a shorter
						// header hides the colour bar and shows the local colour/size table
						// through Display instead.
						if(btnM.length>2){
							int bg = 0;
							// Header fields come in triples after the two label fields, so triple
							// g starts at 2+3g and its second field sits at 3+3g. Colour 0 is the
							// second field of triple 0, and the loop checks e = 6, 9, 12… as the
							// second field of triples 1, 2, 3…
							String btnCol = btnM[3];
							btnNM[0] = btnM[3];
							
							// 剖析
							for(int e=6;e<btnM.length;e=e+3){
								// A new button starts each time the second field changes, at group
								// e/3-1; with values A,A,B,B,C this gives btnSet[1]=2 and
								// btnSet[2]=4. The bg bound stops at 20 starts, so later changes
								// are dropped.
								if(!btnM[e].equalsIgnoreCase(btnCol) && bg<btnSet.length-1){
									bg++;
									btnSet[bg] = (e/3)-1;
									btnNM[bg] = btnM[e];
									btnCol = btnM[e];
								}
							}
							
							// 重算
							reCount_btn();
							
							// 寫入顏色
							resetBottom(btnNM);
							
							// mMode is 0 here, so the plain-grid branch renders the reply,
							// starting from column LocX=0.
							makeCountCellTalbe();
						}else{
							((LinearLayout) findViewById(R.id.layout_color)).setVisibility(View.INVISIBLE);
							// Fallback: the colour/size table of the current gallery item, built
							// from its qdetail strings.
							Display(positions);
						}
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The screen metrics are read before the layout is set because the row height and cell
		// widths below depend on them.
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Wwidth = dm.widthPixels;
        Wheight = dm.heightPixels;
		
		// 設定資源檔
		setContentView(R.layout.galleryps);
		
		mGallery01 = (Gallery) findViewById(R.id.myGallery1s);
		mImgBtnSearch = (ImageButton) findViewById(R.id.imageButton15s);
		mImgBtnRobk = (ImageButton) findViewById(R.id.imageButton16s);
		mEdSearch = (EditText) findViewById(R.id.edSearchs);
		
		// Fixed gallery height of 222 px, whatever the layout file declares.
		mGallery01.getLayoutParams().height = 222;
		
		// For example, a 1280 px high screen gives rows 49 px tall.
		tableHeight = Wheight/26;
		tabless = 10;
		
		// Screens up to 800 px wide use width/100+2 columns (720 px gives 9), wider ones
		// width/140+1 (1080 px gives 8); each cell is then about Wwidth/tabless wide.
		if(Wwidth <= 800){
			tabless = (Wwidth/100)+2;
		}else{
			tabless = (Wwidth/140)+1;
		}
		
		mTextView01 = (TextView) findViewById(R.id.textViewg1s);
		mTextView07 = (TextView) findViewById(R.id.textViewg7s);
		mTextView08 = (TextView) findViewById(R.id.textViewg8s);
		mTextView20 = (TextView) findViewById(R.id.textViewg20s);
		mTextView21 = (TextView) findViewById(R.id.textViewg21s);
		mTextView22 = (TextView) findViewById(R.id.textViewg22s);
		
		mBtnCor1 = (Button)findViewById(R.id.btn_col_top1);
		mBtnCor2 = (Button)findViewById(R.id.btn_col_top2);
		mBtnCor3 = (Button)findViewById(R.id.btn_col_top3);
		mBtnCor4 = (Button)findViewById(R.id.btn_col_top4);
		mBtnCor5 = (Button)findViewById(R.id.btn_col_top5);
		mBtnCor6 = (Button)findViewById(R.id.btn_col_top6);
		mBtnCor7 = (Button)findViewById(R.id.btn_col_top7);
		mBtnCor8 = (Button)findViewById(R.id.btn_col_top8);
		mBtnCor9 = (Button)findViewById(R.id.btn_col_top9);
		mBtnCor10 = (Button)findViewById(R.id.btn_col_top10);
		mBtnCor11 = (Button)findViewById(R.id.btn_col_top11);
		mBtnCor12 = (Button)findViewById(R.id.btn_col_top12);
		mBtnCor13 = (Button)findViewById(R.id.btn_col_top13);
		mBtnCor14 = (Button)findViewById(R.id.btn_col_top14);
		mBtnCor15 = (Button)findViewById(R.id.btn_col_top15);
		mBtnCor16 = (Button)findViewById(R.id.btn_col_top16);
		mBtnCor17 = (Button)findViewById(R.id.btn_col_top17);
		mBtnCor18 = (Button)findViewById(R.id.btn_col_top18);
		mBtnCor19 = (Button)findViewById(R.id.btn_col_top19);
		mBtnCor20 = (Button)findViewById(R.id.btn_col_top20);

		((Button)findViewById(R.id.btn_col_all)).setOnClickListener(new MainClick());
		// Each button gets its own MainClick; they share only the activity fields that onClick
		// changes.
		mBtnCor1.setOnClickListener(new MainClick());
		mBtnCor2.setOnClickListener(new MainClick());
		mBtnCor3.setOnClickListener(new MainClick());
		mBtnCor4.setOnClickListener(new MainClick());
		mBtnCor5.setOnClickListener(new MainClick());
		mBtnCor6.setOnClickListener(new MainClick());
		mBtnCor7.setOnClickListener(new MainClick());
		mBtnCor8.setOnClickListener(new MainClick());
		mBtnCor9.setOnClickListener(new MainClick());
		mBtnCor10.setOnClickListener(new MainClick());
		mBtnCor11.setOnClickListener(new MainClick());
		mBtnCor12.setOnClickListener(new MainClick());
		mBtnCor13.setOnClickListener(new MainClick());
		mBtnCor14.setOnClickListener(new MainClick());
		mBtnCor15.setOnClickListener(new MainClick());
		mBtnCor16.setOnClickListener(new MainClick());
		mBtnCor17.setOnClickListener(new MainClick());
		mBtnCor18.setOnClickListener(new MainClick());
		mBtnCor19.setOnClickListener(new MainClick());
		mBtnCor20.setOnClickListener(new MainClick());
		
		// 找尋TableView
		lTableView = (LinearLayout) findViewById(R.id.tableviews);
		
		// 顯示表格
		lTableView.setVisibility(View.VISIBLE);
		// All table rows are added to this layout, which sits inside the table view made visible
		// above.
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);
		
		// 接收參數
		Bundle extras = getIntent().getExtras();
		
		// 收到字串
		String readbuff = extras.getString("GalleryChild");
		// The "GalleryChild" extra must hold at least three ';' fields: [0] batch or goods list,
		// [1] query kind (1 means batch), [2] the starting nState.
		String [] arrayW = readbuff.split(";");
		batch = arrayW[0];
		
		// 狀態
		int locates = Utilis.valuesInt(arrayW[1]);
		nState = Utilis.valuesInt(arrayW[2]);
		
		// nPart is 0 when settings DEPT 1 and DEPT 6 are equal, otherwise 1; it picks the 進(訂) or
		// 進(出) size header and QKIND 30 or 31.
		if(Utilis.getIni(GalleryViewS.this, "SYS", "DEPT", 1).equalsIgnoreCase(
				Utilis.getIni(GalleryViewS.this, "SYS", "DEPT", 6))){
			nPart = 0;
		}else{
			nPart = 1;	
		}
		
		// 查詢
		SQLiteDatabase db = Utilis.getDB(GalleryViewS.this);				
		StringBuffer mySqlBuf = new StringBuffer();
		Cursor cs1;
		
		// 代碼拆解===有幾組拆解動態產生表格
		if(locates==1){
			// 訂單追蹤(單號查詢)
			mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
			mySqlBuf.append(" where BATCH =?");
			mySqlBuf.append(" order by MID desc");
			
			cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{batch});
			// With no matching rows the gallery never gets an adapter and no table is drawn.
			if(cs1.getCount() > 0){
				// update
				updateListView(cs1);
				// Both query kinds show the first item through DisplayPart0, whatever nState was
				// passed in.
				DisplayPart0(0);
				
				// 查回筆數書目
				if(cs1.getCount() >= 300){
					Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			// 品號查詢
			mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
			// The goods list is bound as arguments: one '?' per item, so "'A1','B2'" becomes in
			// (?,?) with A1 and B2.
			String [] goodsArgs = splitInList(batch);
			StringBuilder marks = new StringBuilder();
			for(int i=0;i<goodsArgs.length;i++){
				if(i>0){
					marks.append(",");
				}
				marks.append("?");
			}
			mySqlBuf.append(" where GOODSNO in ("+marks.toString()+")");
			mySqlBuf.append(" order by MID desc");
			
			cs1 = db.rawQuery(mySqlBuf.toString(), goodsArgs);
			if(cs1.getCount() > 0){
				// update
				updateListView(cs1);
				DisplayPart0(0);
				
				// 查回筆數書目
				if(cs1.getCount() >= 300){
					Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		// Close => cursor
		cs1.close();
		// The cursor has been fully copied by updateListView, so both it and the database can be
		// closed here.
		db.close();
		
		// 選取動作
		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
        	// positions is kept so that the long-press menu and the stock toggle act on the item
        	// tapped last.
        	public void onItemClick(AdapterView<?> parent,View v,int position,long ids) {
				
				positions = position;
				
				// 表單選單狀況
				if(nState==0){
					Display(positions);
				}else{
					DisplayPart0(positions);
				}
			}
        });

		// 長按選單
    	mGallery01.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

    		@Override
    		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
    				int position, long arg3) {

    			// The pressed index is stored before the dialog opens, and every menu action below
    			// reads it.
    			Utilis.runVibrate(GalleryViewS.this);
    			positions = position;
    			
    			DialogUtilis.showDialog(GalleryViewS.this, "請選擇以下功能", -1, menu_X, new IDialog() {
						
						public void onDialogFinish(int pos, String choice) {
							Intent intent = new Intent();
    						
    						switch(pos){
        						// Opens QHis for the pressed goods, with kind 30, mode 1 and an
        						// empty user.
        						case 0:
        							// 訂單追蹤
        							mGoods = GoodsNo[positions];
        							
        							intent.putExtra("QHis_kind", 30);
            						intent.putExtra("QHis_mode", 1);
            						intent.putExtra("QHis_User", "");
            						intent.putExtra("QHis_Goods", mGoods);
        							intent.setClass(GalleryViewS.this,QHis.class);
            						startActivity(intent);
            						
        							break;
        						// Same toggle as the stock button: it flips nState and redraws the
        						// same item with the other display.
        						case 1:
        							// 切換模式庫存
        							if(nState==0){
        								nState = 1;
        								DisplayPart0(positions);
        							}else{
        								nState = 0;
            							Display(positions);
        							}
        							break;
        						// Only in nState 0; in the stock view this choice does nothing.
        						case 2:
        							// 網頁附圖編輯與追蹤 載入新的頁面
        							if(nState==0){
        								Bundle bundle = new Bundle();
        								bundle.putString("GalleryChild",GoodsNo[positions]+",0,0");
                    					intent.setClass(GalleryViewS.this,GalleryViewWeb.class);
                    					intent.putExtras(bundle);
                    					startActivity(intent);
        							}
        							break;
        						// Opens GalleryViewO in mode 1 for the pressed goods; the QKIND
        						// follows nPart (30 when 0, 31 when 1).
        						case 3:
        							// 預購留貨清單 載入新頁面
        							
        							intent.putExtra("GalleryUser", "");
        							intent.putExtra("GalleryGoods", GoodsNo[positions]);
        							intent.putExtra("GalleryASK", " and GOODSNO='"+GoodsNo[positions]+"' ");
        							intent.putExtra("FormNo", "");
        							
        							if(nPart==0){
        								intent.putExtra("GalleryQKIND", "30");// 收
        							}else{
        								intent.putExtra("GalleryQKIND", "31");// 出
        							}
        							
        							intent.putExtra("GalleryMode", 1);
        							intent.setClass(GalleryViewS.this,GalleryViewO.class);
        							
        							startActivity(intent);
        							break;
        						case 4:
        							// 顯示大圖
									try {
										intent = new Intent();
										intent.setClass(GalleryViewS.this,
												Show_imagebig.class);
										intent.putExtra("image",
												Apicstr[positions]);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
        							break;
    						}
						}
					}
							
    						);
    			
    			// Returning true marks the long press as handled.
    			return true;
    		}
    		
    	});
    	
		// 搜尋事件
		mImgBtnSearch.setOnClickListener(new View.OnClickListener() {
			
			// Searches only when the field holds at least one character.
			public void onClick(View arg0) {
				if (mEdSearch != null
						&& mEdSearch.length() > 0) {
        			
        			aInput = mEdSearch.getText().toString().toUpperCase();
        			
        			// 搜尋影藏軟鍵
        			searched(aInput);
				}
			}
					
        });
		
		// 搜尋
		mEdSearch.setOnKeyListener(new View.OnKeyListener(){

			// Acts only on the Enter key-down with non-empty text; every other key returns false,
			// so the EditText handles it normally.
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				if(arg2.getAction() == KeyEvent.ACTION_DOWN &&
						arg1 == KeyEvent.KEYCODE_ENTER &&
						mEdSearch.getText().toString().length() 
						>0 && mEdSearch != null
						&& mEdSearch.length() > 0){
					
        			aInput = mEdSearch.getText().toString().toUpperCase();
        			
        			// 搜尋影藏軟鍵
        			searched(aInput);
					return true;
				}				
				
				return false;
			}
    		
    	});
		
		// 切換庫存模式
		mImgBtnRobk.setOnClickListener(new View.OnClickListener() {
		
			// Switches between Display (nState 0) and DisplayPart0 (nState 1) for the current
			// item.
			public void onClick(View arg0) {
				if(nState==0){
					// 庫存部分
					nState = 1;
					DisplayPart0(positions);
				}else{
					nState = 0;
					Display(positions);	
				}
			}
			
		});
	}
	
    // 拆解品號清單
    private static String[] splitInList(String list){
    	// Splits on commas, trims each item and removes one pair of surrounding single quotes,
    	// turning doubled quotes back into one; " 'A1', 'O''K'" gives A1 and O'K. A lone "'" is
    	// kept as it is.
    	String [] items = list.split(",");
    	for(int i=0;i<items.length;i++){
    		String item = items[i].trim();
    		if(item.length()>=2 && item.startsWith("'") && item.endsWith("'")){
    			item = item.substring(1, item.length()-1).replace("''", "'");
    		}
    		items[i] = item;
    	}
    	return items;
    }
    
    // 轉成圖檔陣列
    private List<String> ChkPic(){
    	// One path per gallery row, in the order of the arrays: the PIC value when its extension
    	// names a picture type, otherwise the fixed default picture in filepath.
    	List<String>
    	it = new ArrayList<String>();
    	
    	for(int i=0;i<records;i++){
    		if(getImageFile(Apicstr[i])){
    			it.add(Apicstr[i]);
    		}else{
        		it.add(filepath);
    		}
    	}
    	
    	return it;
    }
    
	// 只取圖檔
    private boolean getImageFile(final String fName){
    	// Takes the lower-cased text after the last '.'; "IMG.JPG" gives "jpg", true. With no dot
    	// lastIndexOf gives -1, so the whole name is compared.
    	boolean re;
    	
    	/* 取得副檔名 */
    	String end = fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase();

    	/* 依副檔名判斷是否為圖檔 */
    	if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
    			end.equals("jpeg")|| end.equals("bmp")){
    		re = true;
    	}else{
    		re = false;
    	}
    	
    	return re;
    }
    
    // 查詢事件
    private void searched(String mEdS){
    	
    	// The soft keyboard is hidden before the query so that the results are not covered.
    	InputMethodManager m =
    			(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	m.hideSoftInputFromWindow(mEdSearch.getWindowToken(), 0);
    	
    	if(mEdS.substring(0, 1).equalsIgnoreCase("*")){
    		mEdS.substring(1);
    	}
    	
    	// DBUtil
    	SQLiteDatabase db = Utilis.getDB(GalleryViewS.this);				
    	
		// The query uses the field aInput and the current nState; its columns must include the
		// MID, PIC, GOODSNO and BATCH that updateListView reads.
		Cursor cs = DBUtil.GVSQL(GalleryViewS.this, db, aInput, 0,1,nState);
		
		// With no hits, a toast appears and the gallery and grid keep their earlier content.
		if(cs.getCount()<=0){
			Toast.makeText(GalleryViewS.this,"查無此商品!", Toast.LENGTH_SHORT).show();
		}else{		
			// The new result replaces the gallery, so the selection goes back to its first item.
			positions = 0;
			if(nState==0){
				// update
				updateListView(cs);
				Display(0);
			}else{
				// update
				updateListView(cs);
				DisplayPart0(0);	
			}
		}
		
		// Close => cursor
		cs.close();
		db.close();
    }
    
	// 找尋圖檔畫面會更新
    private void updateListView(Cursor cs){
		// Copies MID (BATCH when nState is not 0), PIC, GOODSNO and BATCH of each cursor row into
		// parallel arrays whose index equals the gallery position.
		int record = 0;
    	
    	// 檢查連續資料
    	if(cs.getCount() > 0){
    		
    		Amid = new String[cs.getCount()];
    		Apicstr = new String[cs.getCount()];
    		GoodsNo = new String[cs.getCount()];
    		Abatch = new String[cs.getCount()];
    		
    		// Reads from the cursor's starting position, so callers must pass a cursor that has
    		// not been moved.
    		while(cs.moveToNext()){
    			
    			// 庫存
    			if(nState==0){
    				Amid[record] = cs.getString(cs.getColumnIndex("MID"));
    			}else{
    				Amid[record] = cs.getString(cs.getColumnIndex("BATCH"));	
    			}
    			
    			Apicstr[record] = cs.getString(cs.getColumnIndex("PIC"));
    			GoodsNo[record] = cs.getString(cs.getColumnIndex("GOODSNO"));
    			Abatch[record] = cs.getString(cs.getColumnIndex("BATCH"));
				record++;
    		}
    	}

    	// 更新資料
    	records = record;
		
		// records drives ChkPic; with zero rows the activity closes instead of showing an empty
		// gallery.
		if(records > 0){
			mGallery01.setAdapter(new ImageAdapter(this,ChkPic()));
		}else{
			GalleryViewS.this.finish();
		}
    }
    
    // 顯示表格2===自定(庫存)
    private void Display(int positionid){
    	int position = positionid;
    	
    	int [] dims = {30,30};
    	// Otot holds up to 30 colours by 30 sizes; a larger index throws inside the try below,
    	// where it is only logged.
    	Otot = (int[][])Array.newInstance(int.class,dims);

    	for(int i=0;i<30;i++){
    		for(int j=0;j<30;j++){
    			Otot[i][j] = 0;
        	}
    	}
    	
    	SQLiteDatabase db = Utilis.getDB(GalleryViewS.this);
    	StringBuffer mySqlBuf = new StringBuffer();
    	mGoods = GoodsNo[position];
		
		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,");
		mySqlBuf.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS");
		mySqlBuf.append(" from qdetail where GOODSNO=? and BATCH=?");
		
		// Reads the qdetail row for the goods and batch stored at this gallery position.
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods, Abatch[position]});
		
		if(cs.getCount()>0){
			// 顯示商品料頭資料
			cs.moveToFirst();
			// The header texts come from the first row only; every row overwrites the colour, size
			// and INLIST fields.
			for(int g=0;g<cs.getCount();g++){
				if(cs.isFirst()){
	        		mTextView01.setText("貨號."+cs.getString(cs.getColumnIndex("GOODSNO"))+"/"+cs.getString(cs.getColumnIndex("GOODSNAME")));
	        		mTextView07.setText("批號."+cs.getString(cs.getColumnIndex("BATCH"))+
	        				"/來源."+cs.getString(cs.getColumnIndex("SOURCENO"))+"PS."+cs.getString(cs.getColumnIndex("PS")));
	        		
	        		String ShowPr = "中:"+cs.getString(cs.getColumnIndex("P2"))+
	        				"/批:"+cs.getString(cs.getColumnIndex("P3"))+"/網:"+cs.getString(cs.getColumnIndex("P4"))+
	        				"/零"+cs.getString(cs.getColumnIndex("P5"));
	        		
	        		// Except when PSWD is 1, P0 and P1 are shown in brackets in front of the four
	        		// prices.
	        		if(PSWD!=1){
	        			ShowPr = "("+cs.getString(cs.getColumnIndex("P0"))+
		        				cs.getString(cs.getColumnIndex("P1"))+")/"+ShowPr;
	        		}
	        		
	        		mTextView08.setText(ShowPr);
				}
				
				// 顯示顏色/尺寸
				String [] ColNo,SizNo;

				mSplitColor = cs.getString(cs.getColumnIndex("COLOR"));
				mSplitColorNo = cs.getString(cs.getColumnIndex("COLORNO"));
				// Colours and INLIST segments are separated by the full-width comma '，' and sizes
				// by ','. For example, INLIST "1,2，3,4" with two colours and two sizes gives
				// Otot[0]={1,2} and Otot[1]={3,4}.
				ColNo = mSplitColorNo.split("，");
				mSplitSizes = cs.getString(cs.getColumnIndex("SIZE"));
				SizNo = mSplitSizes.split(",");
				mCountList = cs.getString(cs.getColumnIndex("INLIST"));
				
				// 總數量計算
				try {
					for(int nRow2=0;nRow2<ColNo.length;nRow2++){
						numberLevel1 = mCountList.split("，");

						for(int i=0;i<( SizNo.length );i++){
							numberLevel2 = numberLevel1[nRow2].split(",");

							// 雛型
							Otot[nRow2][i] = Utilis.toInt(numberLevel2[i]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// After the loop the split fields hold the last row's values, and those are the
				// ones passed to makeTable.
				cs.moveToNext();
			}
			
			// 表格顯示
			makeTable(mGoods,mSplitColorNo.toString(),mSplitColor.toString(),mSplitSizes.toString());
		}
		
		// Close => cursor
		cs.close();
		db.close();
    }
    
    // 顯示表格
    private void DisplayPart0(int positionid){
    	// Builds the per-department grid for one gallery item: first the header texts, then the
    	// department list, and then either a server request or local sums from qitems.
    	int position = positionid;
    	
    	SQLiteDatabase db = Utilis.getDB(GalleryViewS.this);
    	StringBuffer mySqlBuf = new StringBuffer();
    	
    	mGoods = GoodsNo[position];
    	
		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,");
		mySqlBuf.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS");
		mySqlBuf.append(" from qdetail where GOODSNO=? and BATCH=?");
		
		// Same qdetail lookup as Display; only the first row is used here.
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods, Abatch[position]});
		
		if(cs.getCount()>0){
			// 顯示商品料頭資料
			cs.moveToFirst();

    		mTextView01.setText("貨號."+cs.getString(cs.getColumnIndex("GOODSNO"))+"/"+cs.getString(cs.getColumnIndex("GOODSNAME")));
    		mTextView07.setText("批號."+cs.getString(cs.getColumnIndex("BATCH"))+
    				"/來源."+cs.getString(cs.getColumnIndex("SOURCENO"))+"/PS"+cs.getString(cs.getColumnIndex("PS")));
    		
    		String ShowPr = "中:"+cs.getString(cs.getColumnIndex("P2"))+
    				"/批:"+cs.getString(cs.getColumnIndex("P3"))+"/網:"+cs.getString(cs.getColumnIndex("P4"))+
    				"/零"+cs.getString(cs.getColumnIndex("P5"));
    		
    		if(PSWD!=1){
    			ShowPr = "("+cs.getString(cs.getColumnIndex("P0"))+
        				cs.getString(cs.getColumnIndex("P1"))+")/"+ShowPr;
    		}
    		
    		mTextView08.setText(ShowPr);
    		
			// 有此商品紀錄的部門
			Cursor csc = db.rawQuery("SELECT distinct CUSTNO,CUSTNAME FROM `qcust` WHERE TR='20' and CUSTNO <>? and (CUSTNO in" +
			" (select distinct USER FROM `qitems` where GOODSNO =?)" +
			" or CUSTNO in (select distinct DEPTNO FROM `qitems` where GOODSNO =?))" +
			" order by CUSTNO", new String[]{Utilis.getIni(GalleryViewS.this, "SYS", "DEPT", 6), mGoods, mGoods});

			if(csc.getCount()>0){
				// Slot 0 is kept for the own department, filled below, so deptN is the number of
				// matches plus 1.
				deptN = csc.getCount()+1;
				DepNo = new String[deptN];
				DepNa = new String[deptN];

				csc.moveToFirst();
				for(int i=0;i<csc.getCount();i++){
					DepNo[i+1] = csc.getString(0);
					DepNa[i+1] = csc.getString(1);
					csc.moveToNext();
				}
			}else{
				deptN = 1;
				DepNo = new String[deptN];
				DepNa = new String[deptN];
			}
			
			// Department 0 is always the own department, from settings DEPT 6 and DEPT 7.
			DepNo[0] = Utilis.getIni(GalleryViewS.this, "SYS", "DEPT", 6);
			DepNa[0] = Utilis.getIni(GalleryViewS.this, "SYS", "DEPT", 7);
			csc.close();
		}
		
		// 線上模式===============================================
		if(Utilis.haveInternet(GalleryViewS.this) && of_line!=0){
			// 線上模式啟動分析
			StringBuffer bfstr = new StringBuffer();
			// bfstr collects the values and bfstrF the matching form names (UID, GOODSNO, PARTNO,
			// PARTNA), both joined by ';' and split back into parallel arrays. split drops a
			// trailing empty value, and the loop runs over fields.length, so an empty PARTNA is
			// simply not sent.
			StringBuffer bfstrF = new StringBuffer();
			
			bfstr.append(Utilis.getIni(GalleryViewS.this, "SYS", "IMPORT", 2));
			bfstr.append(";");
			bfstrF.append("UID");
			bfstrF.append(";");
			bfstr.append(mGoods);
			bfstr.append(";");
			bfstrF.append("GOODSNO");
			bfstrF.append(";");
			bfstr.append(Utilis.getIni(GalleryViewS.this, "SYS", "DEPT", 6));
			bfstr.append(";");
			bfstrF.append("PARTNO");
			bfstrF.append(";");
			bfstr.append(Utilis.getIni(GalleryViewS.this, "SYS", "DEPT", 7));
			bfstrF.append("PARTNA");
				
			// UID
			String[] fields = bfstr.toString().split(";");
			String[] fieldFs = bfstrF.toString().split(";");
			
			// 進度視窗===
			myDialog = ProgressDialog.show(GalleryViewS.this, "資料處理中.....",
					"請稍候.............", true);

			// 線上模式啟動開始
			new Thread() {
				// Network work runs off the main thread. Only a 200 reply posts its body to
				// mHandlerQm, which redraws on the main thread; any other status or an exception
				// only dismisses the dialog and leaves the grid unchanged.
				public void run() {
					String strResult;
					
					try {
						uriAPI = "http://"+Utilis.getIni(GalleryViewS.this, "SYS", "IMPORT", 1) +
								File.separator + Utilis.getIni(GalleryViewS.this, "SYS", "IMPORT", 2) +
								File.separator + "qmtrio.php";

						HttpPost httpRequest = new HttpPost(uriAPI);
						Log.i("DOWNLOAD_GO", "呼叫執行緒PHP___"+uriAPI);
						// 设置传递参数
						List<NameValuePair> params = new ArrayList<NameValuePair>();

						for (int x = 0; x < fields.length; x++) {
							params.add(new BasicNameValuePair(fieldFs[x],
									fields[x]));
						}

						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
							// 请求httpRequest
							httpRequest
									.setEntity(new UrlEncodedFormEntity(params,
											"UTF-8"));
							// 取得HTTP response
							HttpResponse httpResponse = httpClient
									.execute(httpRequest);

							// 若状态码为200 ok
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								// 取出回応字串
								strResult = EntityUtils.toString(httpResponse
										.getEntity());
								mHandlerQm
										.obtainMessage(REFRESH_DATA, strResult)
										.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The client is shut down whether or not execute succeeded.
							httpClient.getConnectionManager().shutdown();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// 關閉wait
						myDialog.dismiss();
					}
				}
			}.start();
		}else{
			// 顯示庫存資訊
			
			if(cs.getCount()>0){
	    		//顏色尺寸==========================
				cs.close();
				// The buffer is reused for each of the four qitems queries that follow.
				mySqlBuf.delete(0, mySqlBuf.toString().length());
	    		// Query 1 gives one group per COLOR, SIZE and UNIT1 with its UNIT10 total; the
	    		// same colour and size with two UNIT1 values yields two groups.
	    		mySqlBuf.append("select COLOR,SIZE,UNIT1,sum(UNIT10)");
	    		mySqlBuf.append(" from qitems where GOODSNO=?");
	    		mySqlBuf.append(" group by COLOR,SIZE,UNIT1");
	    		
	    		cs = db.rawQuery(mySqlBuf.toString(),new String[]{mGoods});
	    		
	    		if(cs.getCount()>0){
	    			ColNoSizN = cs.getCount();
	    			int [] dims = {ColNoSizN,3};
	    			ColNoSiz = (String[][])Array.newInstance(String.class,dims);

	    			// Rows follow DepNo, plus one spare row. Columns hold two blocks of triples:
	    			// block one at x*3+{0,1,2} and block two at ColNoSizN*3+x*3+{0,1,2}. Each cell
	    			// of Lines prints the block-one value followed by its block-two twin in
	    			// brackets.
	    			Otott = new int[deptN+1][ColNoSizN*6];

	    			for(int i=0;i<deptN+1;i++){
	    	    		for(int j=0;j<ColNoSizN*6;j++){
	    	    			Otott[i][j] = 0;
	    	        	}
	    	    	}
	    			
	    			cs.moveToFirst();
	    			
	    			// Only row 0, the own department, receives the UNIT10 total: at offset 0 of
	    			// block one and at the stock offset 2 of both blocks. A total of 12 shows
	    			// "12(0)" in the first column and "12(12)" in the third.
	    			for(int x=0;x<ColNoSizN;x++){
	    				ColNoSiz[x][0] = cs.getString(0);
	    				ColNoSiz[x][1] = cs.getString(2);
	    				ColNoSiz[x][2] = cs.getString(1);
	        			Otott[0][x*3] = cs.getInt(3);

	        			Otott[0][x*3+2] = Otott[0][x*3+2]+cs.getInt(3);

	        			Otott[0][(ColNoSizN*3)+x*3+2] = Otott[0][(ColNoSizN)*3+x*3+2]+cs.getInt(3);
	    				cs.moveToNext();
	    			}
	    		}else{
	    			// No movement of this goods yet: no colour/size groups (and none left from the goods shown before).
	    			ColNoSizN = 0;
	    		}
	    		
	    		//=========================================
	    		// 紀錄追蹤
	    		//=========================================
	        	cs.close();
	        	mySqlBuf.delete(0, mySqlBuf.toString().length());
	    		// Query 2 gives confirmed UNIT20 per user, colour and size; a row counts for each
	    		// department and each group whose codes match it case-insensitively.
	    		mySqlBuf.append("select USER,COLOR,SIZE,sum(UNIT20)");
	    		mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
	    		mySqlBuf.append(" group by USER,COLOR,SIZE");
	    		
	    		cs = db.rawQuery(mySqlBuf.toString(),new String[]{mGoods});
	    		if(cs.getCount() > 0){
	    			cs.moveToFirst();
	    			for(int x=0;x<cs.getCount();x++){
	    				for(int xi=0;xi<deptN;xi++){
	    					if(cs.getString(0).equalsIgnoreCase(DepNo[xi])){
	    						// 部門存在
	    						for(int xj=0;xj<ColNoSizN;xj++){
	    							if((cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]))
	    								&& cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])){
	    								// 部門+顏色+尺寸
	    								if(cs.getString(0).equalsIgnoreCase(Utilis.getIni(GalleryViewS.this, "SYS", "DEPT", 6))){
	    	    							// For the own department the amount goes to block two
	    	    							// at offset 0 and is subtracted from stock in both
	    	    							// blocks.
	    	    							Otott[xi][(ColNoSizN*3)+xj*3] = Otott[xi][(ColNoSizN*3)+xj*3]+cs.getInt(3);
	    	    	    					Otott[xi][xj*3+2] = Otott[xi][xj*3+2]-cs.getInt(3);
	    	    	    					Otott[xi][(ColNoSizN*3)+xj*3+2] = Otott[xi][(ColNoSizN*3)+xj*3+2]-cs.getInt(3);
	    								}else{
	    	    							// For any other department the amount is added at
	    	    							// offset 0 and at stock offset 2 of block one, and at
	    	    							// the stock offset of block two.
	    	    							Otott[xi][xj*3] = Otott[xi][xj*3]+cs.getInt(3);
	    	    	    					Otott[xi][xj*3+2] = Otott[xi][xj*3+2]+cs.getInt(3);
	    	    	    					Otott[xi][(ColNoSizN*3)+xj*3+2] = Otott[xi][(ColNoSizN*3)+xj*3+2]+cs.getInt(3);
	    								}
	    							}
	    						}
	    					}
	    				}
	    				cs.moveToNext();
	    			}
	    		}
	    		
	    		//===================================
	    		// 預購
	    		//===================================
	        	cs.close();
	        	mySqlBuf.delete(0, mySqlBuf.toString().length());
	    		// Query 3 gives UNIT20, UNIT30, UNIT40 and UNIT per department for rows that are
	    		// confirmed, or neither confirmed nor checked; in SQL a NULL flag fails both the =
	    		// and <> tests, so such rows are left out.
	    		mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40),sum(UNIT)");
	    		mySqlBuf.append(" from qitems where GOODSNO=? and (ISCONFIRM='Y' or (ISCONFIRM<>'Y' and ISCHECK<>'Y'))");
	    		mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
	    		cs = db.rawQuery(mySqlBuf.toString(),new String[]{mGoods});
	    		
	    		if(cs.getCount() > 0){
	    			cs.moveToFirst();
	    			for(int x=0;x<cs.getCount();x++){
	    				for(int xi=0;xi<deptN;xi++){
	    					if(cs.getString(0).equalsIgnoreCase(DepNo[xi])){
	    						// 部門存在===>更新預購
	    						for(int xj=0;xj<ColNoSizN;xj++){
	    							if((cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]))
	    								&& cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])){
	    								// 部門+顏色+尺寸
	    								Otott[xi][(ColNoSizN*3)+xj*3] = Otott[xi][(ColNoSizN*3)+xj*3]+cs.getInt(3);
	    								// For example, UNIT20=1, UNIT30=2, UNIT40=3 and UNIT=4
	    								// give block one +5 at offset 1 and -6 in stock, and block
	    								// two +1 at offset 0, +4 at offset 1 and -10 in stock.
	    								Otott[xi][xj*3+1] = Otott[xi][xj*3+1]+cs.getInt(4);
	    								Otott[xi][xj*3+1] = Otott[xi][xj*3+1]+cs.getInt(5);
	    								
	    								Otott[xi][(ColNoSizN*3)+xj*3+1] = Otott[xi][(ColNoSizN*3)+xj*3+1]+cs.getInt(6);
	    								
	    								Otott[xi][xj*3+2] = Otott[xi][xj*3+2]-cs.getInt(3)-
	    										cs.getInt(4)-cs.getInt(5);
	    								
	    								Otott[xi][(ColNoSizN*3)+xj*3+2] = Otott[xi][(ColNoSizN*3)+xj*3+2]-cs.getInt(3)-
	    										cs.getInt(4)-cs.getInt(5)-cs.getInt(6);
	    							}
	    						}
	    					}
	    				}
	    				cs.moveToNext();
	    			}
	    		}
	    		
	    		//===================================
	    		// 核可預購
	    		//===================================
	        	cs.close();
	        	mySqlBuf.delete(0, mySqlBuf.toString().length());
	    		// Query 4 takes the rows that query 3 left out, unconfirmed but checked, and adds
	    		// their UNIT30 and UNIT40 only to block two: plus at offset 1, minus in stock.
	    		mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40)");
	    		mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM<>'Y' and ISCHECK='Y'");
	    		mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
	    		
	    		cs = db.rawQuery(mySqlBuf.toString(),new String[]{mGoods});
	    		if(cs.getCount() > 0){
	    			cs.moveToFirst();
	    			for(int x=0;x<cs.getCount();x++){
	    				
	    				for(int xi=0;xi<deptN;xi++){
	    					if(cs.getString(0).equalsIgnoreCase(DepNo[xi])){
	    						// 部門存在
	    						for(int xj=0;xj<ColNoSizN;xj++){
	    							if((cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]))
	    								&& cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])){
	    							
	    								// 部門+顏色+尺寸
	    								Otott[xi][(ColNoSizN*3)+xj*3+1] = Otott[xi][(ColNoSizN*3)+xj*3+1]+cs.getInt(3)+cs.getInt(4);
	    								Otott[xi][(ColNoSizN*3)+xj*3+2] = Otott[xi][(ColNoSizN*3)+xj*3+2]-cs.getInt(3)-cs.getInt(4);
	    							}
	    						}
	    					}	    				
	    				}
	    				cs.moveToNext();
	    			}
	    		}
			}
			
			// 主部分Display
			mLayoutRoot.removeAllViews();
			
			// clear Data
			mSizeLink.clear();
			// Both header lists and both maps are rebuilt from scratch for this goods.
			mSizeLink1.clear();
			mCountRow.clear();
			mCountCell.clear();
			
			//buttonSet
			String data0 = "顏色,尺寸";
			String data1 = "NO,門市";
			
			mSizeLink.add("顏色");
			mSizeLink.add("尺寸");
			mSizeLink1.add("NO");
			mSizeLink1.add("門市");
			
			for(int i=0;i<ColNoSizN;i++){
				mSizeLink1.add("進/出");
				mSizeLink1.add("銷/(訂)");
				mSizeLink1.add("實(存)");
				
				data1 = data1+",進/出,銷/(訂),實(存)";
				
				for(int j=0;j<3;j++){
					mSizeLink.add(ColNoSiz[i][j]);
					data0 = data0+","+ColNoSiz[i][j];
				}
			}
			
			// Lines holds two header lines plus one line per department, in DepNo order.
			Lines = new String[deptN+2];
			
			Lines[0] = data0;
			Lines[1] = data1;

			// 每個部門一行
			for(int yy=2;yy<deptN+2;yy++){
				// Each department line is number, name, then 3*ColNoSizN cells such as "5(2)". The
				// bracket value sits mSizeLink.size()-2, that is 3*ColNoSizN, columns further on
				// in Otott.
				for(int aa=0;aa<mSizeLink.size();aa++){
					if(aa==0){
						// 寫入NO
						data0 = DepNo[yy-2];
					}else if(aa==1){
						// 寫入部門
						data0 = data0+","+DepNa[yy-2];
					}else{
						// 顯示其他
						data0 = data0+","+Otott[yy-2][aa-2]+"("+Otott[yy-2][mSizeLink.size()-2+(aa-2)]+")";
					}
				}
				
				Lines[yy] = data0;
			}
			
			// 重新設定
			LocX = 0;LocY = 0;
			// A new goods starts at the first column and row in the plain mode.
			mMode = 0;
			
			for(int e=0;e<=20;e++){
				btnSet[e] = 0;
			}
			
			for(int e=0;e<=20;e++){
				btnNM[e] = "";
			}
			
			// 取出顏色
			String [] btnM = Lines[0].split(",");
			// Lines[0] needs at least one group here. btnM[3] is the second field of the first
			// triple.
			// Goods with no movement have no group: the header stays and the grid is left empty.
			if(btnM.length <= 3){
				cs.close();
				db.close();
				return;
			}
			int bg = 0;
			String btnCol = btnM[3];
			btnNM[0] = btnM[3];
			
			// 剖析
			for(int e=6;e<btnM.length;e=e+3){
				if(!btnM[e].equalsIgnoreCase(btnCol) && bg<btnSet.length-1){
					bg++;
					btnSet[bg] = (e/3)-1;
					btnNM[bg] = btnM[e];
					btnCol = btnM[e];
				}
			}
			
			// 重算
			reCount_btn();
			
			// 寫入顏色
			resetBottom(btnNM);
			
			// The maps were cleared above, and mMode is 0, so the plain grid is built from Lines.
			makeCountCellTalbe();
		}
		
		// Close => cursor
		cs.close();
		db.close();
    }
    
    // 設數顏色按鈕=====================
    private void resetBottom(String [] btnnM){
		((LinearLayout) findViewById(R.id.layout_color)).setVisibility(View.VISIBLE);
		
		// mBtnCor4 always shows group 0. Button k+4 shows btnnM[k] only when btnSet[k] is above 0, up to k = 16.
		mBtnCor4.setVisibility(View.VISIBLE);
		mBtnCor4.setText(btnnM[0]);
		
		// A real start is e/3-1 with e of at least 6, so it is always 1 or more; a value above 0
		// therefore marks a used entry. Entries 17 to 20 never get a button.
		if(btnSet[1]>0){
			mBtnCor5.setVisibility(View.VISIBLE);mBtnCor5.setText(btnnM[1]);
		}else{
			mBtnCor5.setVisibility(View.GONE);
		}
		
		if(btnSet[2]>0){
			mBtnCor6.setVisibility(View.VISIBLE);mBtnCor6.setText(btnnM[2]);
		}else{
			mBtnCor6.setVisibility(View.GONE);
		}
		
		if(btnSet[3]>0){
			mBtnCor7.setVisibility(View.VISIBLE);mBtnCor7.setText(btnnM[3]);
		}else{
			mBtnCor7.setVisibility(View.GONE);
		}
		
		if(btnSet[4]>0){
			mBtnCor8.setVisibility(View.VISIBLE);mBtnCor8.setText(btnnM[4]);
		}else{
			mBtnCor8.setVisibility(View.GONE);
		}
		
		if(btnSet[5]>0){
			mBtnCor9.setVisibility(View.VISIBLE);mBtnCor9.setText(btnnM[5]);
		}else{
			mBtnCor9.setVisibility(View.GONE);
		}
		
		if(btnSet[6]>0){
			mBtnCor10.setVisibility(View.VISIBLE);mBtnCor10.setText(btnnM[6]);
		}else{
			mBtnCor10.setVisibility(View.GONE);
		}
		
		if(btnSet[7]>0){
			mBtnCor11.setVisibility(View.VISIBLE);mBtnCor11.setText(btnnM[7]);
		}else{
			mBtnCor11.setVisibility(View.GONE);
		}
		
		if(btnSet[8]>0){
			mBtnCor12.setVisibility(View.VISIBLE);mBtnCor12.setText(btnnM[8]);
		}else{
			mBtnCor12.setVisibility(View.GONE);
		}
		
		if(btnSet[9]>0){
			mBtnCor13.setVisibility(View.VISIBLE);mBtnCor13.setText(btnnM[9]);
		}else{
			mBtnCor13.setVisibility(View.GONE);
		}
		
		if(btnSet[10]>0){
			mBtnCor14.setVisibility(View.VISIBLE);mBtnCor14.setText(btnnM[10]);
		}else{
			mBtnCor14.setVisibility(View.GONE);
		}
		
		if(btnSet[11]>0){
			mBtnCor15.setVisibility(View.VISIBLE);mBtnCor15.setText(btnnM[11]);
		}else{
			mBtnCor15.setVisibility(View.GONE);
		}
		
		if(btnSet[12]>0){
			mBtnCor16.setVisibility(View.VISIBLE);mBtnCor16.setText(btnnM[12]);
		}else{
			mBtnCor16.setVisibility(View.GONE);
		}
		
		if(btnSet[13]>0){
			mBtnCor17.setVisibility(View.VISIBLE);mBtnCor17.setText(btnnM[13]);
		}else{
			mBtnCor17.setVisibility(View.GONE);
		}
		
		if(btnSet[14]>0){
			mBtnCor18.setVisibility(View.VISIBLE);mBtnCor18.setText(btnnM[14]);
		}else{
			mBtnCor18.setVisibility(View.GONE);
		}
		
		if(btnSet[15]>0){
			mBtnCor19.setVisibility(View.VISIBLE);mBtnCor19.setText(btnnM[15]);
		}else{
			mBtnCor19.setVisibility(View.GONE);
		}
		
		if(btnSet[16]>0){
			mBtnCor20.setVisibility(View.VISIBLE);mBtnCor20.setText(btnnM[16]);
		}else{
			mBtnCor20.setVisibility(View.GONE);
		}
    }
    
    // 庫存異動
    private void handleCount(int id,int row,int cell,int mode){
    	// Only shows the id, row, cell and mode of the long-pressed cell as a toast.
    	Toast.makeText(GalleryViewS.this,"ID=="+id
    			+"  row="+row+"  cell="+cell
    			+"  mod=e"+mode, Toast.LENGTH_SHORT).show();
    }
    
    // 計算總進/出/銷/存
    private void reCount_btn(){
		// Every field from index 2 on must read "a(b)", and Lines needs at least three lines. The
		// first loop adds the a and b of each triple's first field on Lines[2] (the own
		// department); the second adds those of each triple's second field on every department
		// line.
		String [] numberLevel5 = Lines[2].split(",");
		int numD=0,numD1=0,numD2=0,numD3=0;
		
		for(int e=2;e<numberLevel5.length;e=e+3){
			numD = numD+Utilis.toInt(numberLevel5[e].substring(0, numberLevel5[e].indexOf("(")));
			numD1 = numD1+Utilis.toInt(numberLevel5[e].substring(numberLevel5[e].indexOf("(")+1,numberLevel5[e].indexOf(")")));
		}
		
		for(int t=2;t<Lines.length;t++){
			numberLevel5 = Lines[t].split(",");
			// 差量表
			for(int e=3;e<numberLevel5.length;e=e+3){
				numD2 = numD2+Utilis.toInt(numberLevel5[e].substring(0, numberLevel5[e].indexOf("(")));
				numD3 = numD3+Utilis.toInt(numberLevel5[e].substring(numberLevel5[e].indexOf("(")+1,numberLevel5[e].indexOf(")")));
			}
		}
		
		// For example, Lines[2] "D,N,12(0),0(0),12(12)" gives totals in 12, out 0, sales 0 and
		// stock 12; stock is shown as numD-numD2.
		mTextView20.setText("總進"+numD+" 總出:"+numD1);
    	mTextView21.setText("總銷"+numD2+" 預購:"+numD3);
    	mTextView22.setText("總存"+(numD-numD2));
    }
    
    // 重置表格
    private void makeCountCellTalbe(){
    	
    	// Plain grid (mMode 0 with at least one department line): display rows 0 and 1 are the
    	// headers, and every column from LocX*3+2 moves left by LocX*3, so with LocX=2 field 8
    	// lands in column 2.
    	if(Lines.length > 2 && mMode==0){
    		// 項目資料(x切)
			for(int yy=0; yy<2; yy++){
				
				// for Y軸
				mCountRow.put(yy,yy*200);
    			String [] data = Lines[yy].split(",");
    			
        		// Recomputed from the header being written, so the row width below matches Lines
        		// even when the data came from the server.
        		ColNoSizN = (data.length-2)/3;
        		mCountCell.put(yy*200, data[0]);
        		mCountCell.put((yy*200)+1, data[1]);
        		
        		for(int jj=LocX*3+2;jj<data.length;jj++){
        			mCountCell.put((yy*200)+jj-LocX*3, data[jj]);
        		}
        		
			}
			
			// Department lines start at display row 2 when LocY is 0; each step of LocY drops one
			// department from the top.
			for(int yy=LocY+2; yy<Lines.length;yy++){
				mCountRow.put(yy-LocY,(yy-LocY)*200);
    			String [] data = Lines[yy].split(",");

        		mCountCell.put(((yy-LocY)*200), data[0]);
        		mCountCell.put(((yy-LocY)*200)+1, data[1]);
        		
        		for(int jj=LocX*3+2;jj<data.length;jj++){
        			
        			// A cell whose two numbers are both 0, such as "0(0)", is left blank; jj is
        			// always at least 2 here.
        			if((jj>1) && Utilis.toInt(data[jj].substring(0, data[jj].indexOf("(")))==0 &&
    						Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0){
    					mCountCell.put(((yy-LocY)*200)+jj-LocX*3, "");
    				}else{
    					mCountCell.put(((yy-LocY)*200)+jj-LocX*3, data[jj]);
    				}
        		}
			}
			
	    	if(mCountCell.size() > 0){
	    		// 明細部份
	        	ArrayList<TableRow> table = new ArrayList<TableRow>();
	        	
	        	// 移除
	        	table.removeAll(table);
	        	
	        	// One template per displayed row, each with (ColNoSizN-LocX)*3+2 cells; column 1
	        	// is 80 px wider than the rest (Wwidth/tabless+60 against -20).
	        	for (int i = 0; i <=deptN-LocY+1; i++) {
	        		TableCell[] titles = new TableCell[(ColNoSizN-LocX)*3+2];
	        		
	        		for (int xx = 0; xx < titles.length; xx++) {
	        			if(xx==1){
	        				titles[xx] = new TableCell(Wwidth/tabless+60,tableHeight,0);
	        			}else{
	        				titles[xx] = new TableCell(Wwidth/tabless-20,tableHeight,0);
	        			}
					}
	        		
	        		table.add(new TableRow(titles));
				}

				// Only the first template is used, because every TableRowView takes its text from
				// the maps by position.
				TableRow tableRow = table.get(0);
				
				// 輸入換頁的數據
				for (int yy = 0; yy <=deptN-LocY+1; yy++) {

					TableRowView row = new TableRowView(GalleryViewS.this, tableRow,1,yy);
					mLayoutRoot.addView(row);
					
					// After display rows 10, 20 and so on, rows 0 and 1 (the headers) are added
					// again, since repeat is 1 in mode 0.
					if(yy%10==0 && yy>0){
						
						int repeat = 3;
						if(mMode==0){
							repeat = 1;
						}
						
						for(int y=0;y<=repeat;y++){
							// 這邊是換頁
							row = new TableRowView(GalleryViewS.this, tableRow,1,y);
							mLayoutRoot.addView(row);
						}
					}
				}
	    	}
    	}else{
	    	// 組合試算表格重築
	    	// 訂單明細
	    	if(Lines.length>=2){
	    		// Regrouped grid: reads the two header lines and the first department line of
	    		// Lines, and redistributes their fields by xMode[mMode].
	    		String [] [] dataA = new String [3][(Lines[0].split(",")).length+1];
	
	    		// 收單報表
	    		dataA[0] = Lines[0].split(",");
	    		dataA[1] = Lines[1].split(",");
	    		dataA[2] = Lines[2].split(",");
	        	
	    		// The group count comes from the header, as (fields - 2) / 3.
	    		ColNoSizN = (dataA[0].length-2)/3;
	    		
				int writeIn = 1;
	    		
	    		// 項目資料(x切)
				for(int xx=0; xx<=2; xx++){
					
					// Display rows 0 to 2 repeat header field qs of every triple three times, once
					// per section. With 2 groups and qs=1, fields 3 and 6 fill columns 2–3, then
					// 4–5, then 6–7.
					if(xx==0){
						for(int qs=0;qs<=2;qs++){
							// 顯示尺寸
							mCountRow.put(qs,qs*200);
			        		mCountCell.put(qs*200, modeName2[qs]);
			        		mCountCell.put((qs*200)+1, modeName[mMode]);
			        		writeIn = 1;
			        		
			        		for(int sq=0;sq<=2;sq++){
			        			for(int jj=2+qs;jj<dataA[0].length;jj=jj+3){
			        				writeIn++;
			        				mCountCell.put((qs*200)+writeIn, dataA[0][jj]);
			        			}
			        		}
						}
					}else{
						// Display rows 3 and 4 take Lines[1] and Lines[2] in xMode order; with
						// mMode 2 {0,2,1} and 2 groups the fields come as 2,5 then 4,7 then 3,6.
						mCountRow.put(xx+2,(xx+2)*200);
						mCountCell.put((xx+2)*200, dataA[xx][0]);
		        		mCountCell.put(((xx+2)*200)+1, dataA[xx][1]);
		        		writeIn = 1;
		        		
		        		for(int jj=xMode[mMode][0]+2;jj<dataA[xx].length;jj=jj+3){
		        			writeIn++;
		        			mCountCell.put(((xx+2)*200)+writeIn, dataA[xx][jj]);
		        		}
		        		
		        		for(int jj=xMode[mMode][1]+2;jj<dataA[xx].length;jj=jj+3){
		        			writeIn++;
		        			mCountCell.put(((xx+2)*200)+writeIn, dataA[xx][jj]);
		        		}
		        		
		        		for(int jj=xMode[mMode][2]+2;jj<dataA[xx].length;jj=jj+3){
		        			writeIn++;
		        			mCountCell.put(((xx+2)*200)+writeIn, dataA[xx][jj]);
		        		}
					}
				}
				
				// Department lines go to display row xx+2, so Lines[2] is written again at row 4,
				// this time with zero cells blanked, and this second write is the one shown.
				for(int xx=2; xx<Lines.length;xx++){
					mCountRow.put(xx+2,(xx+2)*200);
					String [] data = Lines[xx].split(",");
	        		mCountCell.put((xx+2)*200, data[0]);
	        		mCountCell.put(((xx+2)*200)+1, data[1]);
	        		writeIn = 1;
	        		
					for(int jj=xMode[mMode][0]+2;jj<data.length;jj=jj+3){
						writeIn++;
						// 數量皆為0時顯示空白
						if((jj>1) && Utilis.toInt(data[jj].substring(0, data[jj].indexOf("(")))==0 &&
								Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0){
							mCountCell.put(((xx+2)*200)+writeIn, "");
						}else{
							mCountCell.put(((xx+2)*200)+writeIn, data[jj]);
						}
					}
					 
					for(int jj=xMode[mMode][1]+2;jj<data.length;jj=jj+3){
						writeIn++;
						if((jj>1) && Utilis.toInt(data[jj].substring(0, data[jj].indexOf("(")))==0 &&
								Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0){
							mCountCell.put(((xx+2)*200)+writeIn, "");
						}else{
							mCountCell.put(((xx+2)*200)+writeIn, data[jj]);
						}
					}
					 
					for(int jj=xMode[mMode][2]+2;jj<data.length;jj=jj+3){
						writeIn++;
						if((jj>1) && Utilis.toInt(data[jj].substring(0, data[jj].indexOf("(")))==0 &&
								Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0){
							mCountCell.put(((xx+2)*200)+writeIn, "");
						}else{
							mCountCell.put(((xx+2)*200)+writeIn, data[jj]);
						}
					}
				}
				
				if(mCountCell.size() > 0){
		    		// 明細部份
		        	ArrayList<TableRow> table = new ArrayList<TableRow>();
		        	
		        	// 移除
		        	table.removeAll(table);
	        	
		        	// One template per row, with ColNoSizN*3+2 cells and the same widths as the
		        	// plain grid.
		        	for (int i = 0; i <=deptN+2+1; i++) {
		        		TableCell[] titles = new TableCell[ColNoSizN*3+2];
		        		
		        		for (int k = 0; k < titles.length; k++) {
		        			if(k==1){
		        				titles[k] = new TableCell(Wwidth/tabless+60,tableHeight,0);
		        			}else{
		        				titles[k] = new TableCell(Wwidth/tabless-20,tableHeight,0);
		        			}
						}
		        		
		        		table.add(new TableRow(titles));
					}
	
					TableRow tableRow = table.get(0);
					
					// 輸入換頁的數據
					for (int yy = 0; yy <=deptN+2-LocY+1; yy++) {
	
						// Mode 2 of TableRowView applies the section colouring that follows mMode.
						TableRowView row = new TableRowView(GalleryViewS.this, tableRow,2,yy);
						mLayoutRoot.addView(row);
						if(yy%10==0 && yy>0){
							// In modes 1 to 3, display rows 0 to 3 (the three label rows and the
							// sub-header) are added again after every tenth row.
							int repeat = 3;
							if(mMode==0){
								repeat = 1;
							}
								
							for(int y=0;y<=repeat;y++){
								// 這邊是換頁
								row = new TableRowView(GalleryViewS.this, tableRow,2,y
										);
								mLayoutRoot.addView(row);
							}
						}
					}
		    	}
	    	} else {
	    		// 無資料
	    		((LinearLayout) findViewById(R.id.layout_color)).setVisibility(View.INVISIBLE);	
	    		// With fewer than two lines there is nothing to regroup, so the local colour/size
	    		// table is shown instead.
	    		Display(positions);
	    	}	
    	}
    }
    
    /**
     * Copies the set into an int array in its iteration order.
     */
    public int [] toInt(Set<Integer> set) {
        int[] values = new int [set.size()];
        int i = 0;
        for (Integer val : set) {
            values[i++] = val;
        }
        return values;
    }
    
    // 表格轉換
    private void makeTable(
			String kGoods,
			String kSplitColorNo,
			String kSplitColor,
			String kSplitSizes){

    	// All three strings must be non-empty; otherwise the grid keeps whatever it showed before.
    	if(kSplitSizes!=null&&kSplitSizes.length()>0
    			&&kSplitColorNo!=null&&kSplitColorNo.length()>0
    			&&kSplitColor!=null&&kSplitColor.length()>0){
    		
    		mArrayColorNumber.clear();
			mArrayColorNumber.removeAll(mArrayColorNumber);
	        mArrayColorName.clear();
	        mArrayColorName.removeAll(mArrayColorName);
        	
	        // 切割顏色NO
	        String [] anumber = kSplitColorNo.split("，");

	        // 切割顏色
	        String [] anames = kSplitColor.split("，");

	        // 切割尺碼
	        String [] asizes = kSplitSizes.split(",");

	        // 寫入顏色
    		for(int i=0;i<anumber.length;i++){
    			// 設置全部
    			mArrayColorNumber.add(anumber[i]);
    		}

	        for(int i=0;i<anames.length;i++){
	        	// 設置全部
				mArrayColorName.add(anames[i]);
	        }
			
	        mLayoutRoot.removeAllViews();
	        // clear Data
	        mSizeLink.clear();
	        mCountRow.clear();
	        mCountCell.clear();
			
	        // 項目資料
	        mSizeLink.add("代碼");
	        mSizeLink.add("顏色");
	        
	        // 寫入尺碼名&初始化(尺碼*顏色)*3
	        int [] dims = {(anumber.length+1)*3,(asizes.length+1)*6};
	        int [] [] ttot = (int[][])Array.newInstance(int.class,dims);
	        
	        for(int i=0;i<(asizes.length+1)*6;i++){
	        	for(int j=0;j<(anumber.length+1)*3;j++){
        			ttot[j][i] = 0;
	        	}
	        }
	        
	        // Three headers per size; with sizes "S,M" and nPart 0 the columns are 代碼, 顏色, S進(訂),
	        // S銷(訂), S實(存), M進(訂), and so on.
	        for(int i=0;i<asizes.length;i++){
		        if(nPart==0){
		        	// 收單==帳上
		        	mSizeLink.add(asizes[i]+"進(訂)");
		        }else{
		        	// 出單
		        	mSizeLink.add(asizes[i]+"進(出)");
		        }
		        
	            mSizeLink.add(asizes[i]+"銷(訂)");
	            mSizeLink.add(asizes[i]+"實(存)");
	        }
	        
	        // 產生空格
	        for(int i=0;i<=mArrayColorName.size();i++){
				// Row 0 holds the headers. Each data row gets the colour code in column 0 and the
				// colour name in every other column; the quantities then overwrite columns 2 and
				// up.
				mCountRow.put(i,i*200);
	        	
	    		for(int k=0; k<mSizeLink.size(); k++){
	    			if(i==0){
	    				// 產生尺寸
	    				mCountCell.put(k, mSizeLink.get(k));
	    			}else{
	    				if(k==0){
	    					mCountCell.put((i*200)+k, mArrayColorNumber.get(i-1));	
	    				}else{
		    				mCountCell.put((i*200)+k, mArrayColorName.get(i-1));	
	    				}
	    			}
	    		}
	        }
			
	        // 顯示過渡
		     mCountList = PosUtilis.getQMtrioArray(GalleryViewS.this, 
		    		 kGoods, kSplitColorNo, kSplitColor, kSplitSizes, mDept,
		    		 mCountList, nPart, 0);
		     
		     // The result of getQMtrioArray replaces mCountList and is split on '，' into one
		     // segment per colour and on ',' into one value per quantity column.
		     try {
					String [] numberLevel1 = mCountList.toString().split("，");
					// r=0 標題
					for(int nRow=1;nRow<mCountRow.size();nRow++){
						// Colour row nRow takes segment nRow-1. Fewer segments than colours throw
						// and leave the remaining rows showing only names.
						String [] numberLevel2 = numberLevel1[nRow-1].split(",");
						int nLevel2 = 0;
						int nCellKey = mCountRow.get(nRow);
						
						for(int i=2;i<mSizeLink.size();i++){
							// Columns without a value keep the colour name written by the fill
							// loop.
							if(nLevel2<numberLevel2.length){
								mCountCell.put(nCellKey+i, numberLevel2[nLevel2]);
							}
							nLevel2++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		     
				// 明細部份
	        	ArrayList<TableRow> table = new ArrayList<TableRow>();
	        	
	        	// 移除
	        	table.removeAll(table);
	        	
	        	// The first two columns are narrower, Wwidth/(tabless+1)-8, than the quantity
	        	// columns, Wwidth/tabless-8.
	        	for (int i = 0; i <=mArrayColorName.size(); i++) {
	        		TableCell[] titles = new TableCell[mSizeLink.size()];
	        		for (int k = 0; k < titles.length; k++) {
	        			if(k<=1){
		        			titles[k] = new TableCell(Wwidth/(tabless+1)-8,tableHeight,0);
		        			}else{
		            			titles[k] = new TableCell(Wwidth/tabless-8,tableHeight,0);
		        			}
					}
	        		
	        		table.add(new TableRow(titles));
				}

				// As in the other grids, one template serves every row, because the text is looked
				// up by position.
				TableRow tableRow = table.get(0);
				// 輸入換頁的數據
				for (int yy = 0; yy <=mArrayColorName.size(); yy++) {

					TableRowView row = new TableRowView(GalleryViewS.this, tableRow,0,yy);
					mLayoutRoot.addView(row);
					
					// Header repeat after every tenth colour row: rows 0–1 when mMode is 0,
					// otherwise rows 0–3.
					if(yy%10==0 && yy>0){
						
						int repeat = 3;
						if(mMode==0){
							repeat = 1;
						}
						
						for(int y=0;y<=repeat;y++){
							// 這邊是換頁
							row = new TableRowView(GalleryViewS.this, tableRow,0,y);
							mLayoutRoot.addView(row);
						}
					}
				}
    	}
    }
    
    // 產生倒影圖
    public static Bitmap createReflectionBitmap(Bitmap src){
    	// Returns the source with a faded mirror of its lower half below it; the result is 1.2
    	// times the source height.
    	int margin = 4;
    	int width = src.getWidth();
    	int height = src.getHeight();
    	
    	// 上下翻轉取下半部
    	Matrix matrix = new Matrix();
    	// The lower half is flipped and stretched by 1.2, so a 100×200 source gives a 120 px
    	// reflection.
    	matrix.preScale(1.0f, -1.2f);
    	Bitmap reflection = Bitmap.createBitmap(src, 0, height/2, width, height/2, matrix, true);
    	
    	// Only height/5 is added, so of a 120 px reflection drawn 4 px below a 200 px source, 36
    	// px stay visible in the 240 px result.
    	Bitmap result = Bitmap.createBitmap(width, height/5+height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(result);
    	canvas.drawBitmap(src, 0.0f, 0.0f, null);
    	canvas.drawBitmap(reflection, 0.0f, height+margin, null);
    	
    	// 倒影漸層
    	Paint paint = new Paint();
    	// The gradient runs from half-opaque to transparent; DST_IN keeps the drawn reflection
    	// scaled by that alpha, so it fades downward.
    	LinearGradient shader = new LinearGradient(0.0f, height, 0.0f, result.getHeight()+margin,
    			0x80FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
    	paint.setShader(shader);
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    	canvas.drawRect(0.0f, height, width, result.getHeight(), paint);
    	return result;
    }
	
	/* 資源佈景產生器 */
	public class ImageAdapter extends BaseAdapter {

		/**
		 * Picture paths in gallery order, as built by ChkPic.
		 */
		private List<String> lis;
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context c,List<String> li) {
			mContext = c;			
			lis = li;
			// Index 0 of the styleable array gives the item background resource; 0 when it is
			// unset.
			TypedArray attrs = obtainStyledAttributes(R_Gallery.styleable.Gallery);
			mGalleryItemBackground = attrs.getResourceId(0, 0);
			attrs.recycle();
		}

		public int getCount() {
			return lis.size();
		}

		/**
		 * The position itself serves as both item and id; callers use the position to index the
		 * parallel arrays.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new ImageView is made on each call; convertView is not reused.
			ImageView image = new ImageView(mContext);
			
			// The bitmap is decoded from the stored path through Utilis.getLimitBitmap with 80 and
			// 80 each time a cell is shown.
			Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);
			image.setImageBitmap(bm);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(new Gallery.LayoutParams(180, 220));
			image.setBackgroundResource(mGalleryItemBackground);
			return image;
		}

	}
	
	// 表格內容
	public class TableRowView extends LinearLayout {
		
		/**
		 * Builds one horizontal row with a TextView per template cell; the text comes from
		 * mCountCell at mCountRow[position]+column, and "X" is shown when either map has no entry.
		 */
		public TableRowView(Context context, TableRow tableRow,int iMode,int position) {

			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			
			for (int xx = 0; xx < tableRow.getSize(); xx++) {
				TableCell tableCell = tableRow.getCellValue(xx);
				// Set some margin
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tableCell.width, tableCell.height);
				// The 1 px right and bottom margins let the row's black background show through as
				// grid lines.
				layoutParams.setMargins(0, 0, 1, 1);
				
				// Create the cell view
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
				textCell.setBackgroundColor(Color.WHITE);

				// Set a cell value
			    String [] ItemsC;
	    		
				if(mCountRow.containsKey(position)){
					int key = mCountRow.get(position);
					
					if(mCountCell.containsKey(key+xx)){
				        textCell.setText(String.valueOf(mCountCell.get(key+xx)));
					}else{
						textCell.setText("X");
					}
				}else{
					textCell.setText("X");	
				}
				
				// The id repeats the row*200+column key, and handleCount reports it on a long
				// press.
				textCell.setId((position*200)+xx);
				textCell.setTextColor(Color.BLACK);
				
				// Mode 2 (regrouped): rows 0–1 from column 2 are coloured through
				// DBUtil.ColorGetTxt; columns 0–1 and row 2 are grey.
				if(iMode==2){
					// 背景色
					if(position<=1 && xx>=2){
						
						// The cell text is looked up through DBUtil.ColorGetTxt, and the third ';'
						// field of its result is parsed as the background colour.
						ItemsC = DBUtil.ColorGetTxt(
								GalleryViewS.this,textCell.getText().toString()).split(";");
						textCell.setBackgroundColor(Utilis.toInt(ItemsC[2]));
						
					}else{
	        			if(position>2 && xx >= 2){
							
							if(position>=3){
								// With 4 groups and mMode 2, columns 2–5 are yellow, 6–9 blue and
								// 10–13 green; only the yellow and green cells react to a long
								// press.
								if((mMode==1&&xx-2-LocX*2<ColNoSizN)||
										(mMode!=1&&xx-2>=ColNoSizN&&xx-2<ColNoSizN*2)){
									textCell.setBackgroundResource(R.drawable.keypad_blue2);
								}else{
	        						if((mMode==3&&xx-2<ColNoSizN)||(mMode!=3&&xx-2>=ColNoSizN*2)){
	        							textCell.setBackgroundResource(R.drawable.keypad_green);
	        							
										textCell.setOnLongClickListener(new Clickable(position,xx));
	        						}else{
	        							textCell.setBackgroundResource(R.drawable.keypad_yellow);
	        							
										textCell.setOnLongClickListener(new Clickable(position,xx));
	        						}
								}
							}
	        			}else{
	        				textCell.setBackgroundColor(Color.rgb(208,208,208));	
	        			}
					}
					
				}else{
					// Other modes colour each triple from column 2 as yellow, green, blue (column
					// 2 yellow, 3 green, 4 blue); long press works only on yellow and green cells
					// from row 2 on.
					if(position>=1 && xx>=2){
						// 依欄位順序著色
						if((xx+2)%3==1){
							textCell.setBackgroundResource(R.drawable.keypad_yellow);
							
							if(position>=2){
								textCell.setOnLongClickListener(new Clickable(position,xx));
							}
						}else if((xx+2)%3==2){
							textCell.setBackgroundResource(R.drawable.keypad_green);
							
							if(position>=2){
								textCell.setOnLongClickListener(new Clickable(position,xx));
							}
						}else if((xx+2)%3==0){
							textCell.setBackgroundResource(R.drawable.keypad_blue2);
						}
					}else if(position>0 && xx==0 && iMode==0){
						// 顏色代碼欄
						ItemsC = DBUtil.ColorGetTxt(
								GalleryViewS.this,textCell.getText().toString()).split(";");
						// In the colour table the code column of each data row is filled with the
						// colour that ColorGetTxt returns for that code.
						textCell.setBackgroundColor(Utilis.toInt(ItemsC[2]));
					}else if(position==0 && iMode==1 && xx>1){
						ItemsC = DBUtil.ColorGetTxt(
								GalleryViewS.this,textCell.getText().toString()).split(";");
						textCell.setBackgroundColor(Utilis.toInt(ItemsC[2]));
						
						// 這裡是顯示顏色
						if((xx+1)%3==2){
							textCell.setBackgroundResource(R.drawable.keypad_blue2);
						}else{
							textCell.setBackgroundColor(Utilis.toInt(ItemsC[2]));	
						}
					}else{
						textCell.setBackgroundColor(Color.rgb(208,208,208));
					}
				}
				
				// create the cell
				addView(textCell,layoutParams);
				
				// 每9格重複顯示名稱欄
				if((xx-2)%9==0 && xx>10){
					// After columns 11, 20, 29 and every ninth after them, a grey copy of the
					// row's column 1 (the name), 60 px wider, is inserted.
					LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(tableCell.width+60, tableCell.height);
					layoutParams1.setMargins(0, 0, 1, 1);
					
					// Create the cell view
					TextView textCell0 = new TextView(context);
					textCell0.setLines(1);
					textCell0.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
					textCell0.setBackgroundColor(Color.rgb(208,208,208));

					// Set a cell value
					textCell0.setTextColor(Color.BLACK);
					textCell0.setText(String.valueOf(mCountCell.get(mCountRow.get(position)+1)));

					// create the cell
					addView(textCell0,layoutParams1);	
				}
			}
			
			// 背景為黑色
			setBackgroundColor(Color.BLACK);
		}
	}
	
	// 長按儲存格
	class Clickable implements View.OnLongClickListener {
		/**
		 * Row and column are fixed when the listener is attached.
		 */
		private int mRow;
		private int mCell;
		Clickable(int row, int cell) {
			mRow = row;
			mCell = cell;
		}
		
		/**
		 * Returning false reports the long press as not handled.
		 */
		public boolean onLongClick(View v) {
			int id = v.getId();
			handleCount(id, mRow, mCell, mChoiceMode);
			return false;
		}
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
    protected void onDestroy(){
    	super.onDestroy();
	}
    
	// 表單選單===========================
	class MainClick implements View.OnClickListener {

		/**
		 * Vibrates, sets the mode and column offset, then rebuilds the grid from the current Lines
		 * without querying again.
		 */
		public void onClick(View v) {

			int id = v.getId();
			
			Utilis.runVibrate(GalleryViewS.this);
			
			// The mode buttons reset both LocX and LocY; the colour buttons switch to mode 0 and
			// set only LocX, leaving LocY as it was.
			switch (id) {
			case R.id.btn_col_all:
				// 選項一===模式選擇===
				mMode = 0;
				LocX = 0;
				LocY = 0;
				break;
			case R.id.btn_col_top1:
				// 選項一===模式選擇===
				mMode = 1;
				LocX = 0;
				LocY = 0;
				break;
			case R.id.btn_col_top2:
				// 選項二===模式選擇===
				mMode = 2;
				LocX = 0;
				LocY = 0;
				break;
			case R.id.btn_col_top3:
				// 選項三===模式選擇===
				mMode = 3;
				LocX = 0;
				LocY = 0;
				break;
			case R.id.btn_col_top4:
				// 顏色按鈕===跳至該顏色
				mMode = 0;
				// btnSet[0] is always 0, so this button returns to the first column.
				LocX = btnSet[0];
				break;
			case R.id.btn_col_top5:
				mMode = 0;
				LocX = btnSet[1];
				break;
			case R.id.btn_col_top6:
				mMode = 0;
				LocX = btnSet[2];
				break;
			case R.id.btn_col_top7:
				mMode = 0;
				LocX = btnSet[3];
				break;
			case R.id.btn_col_top8:
				mMode = 0;
				LocX = btnSet[4];
				break;
			case R.id.btn_col_top9:
				mMode = 0;
				LocX = btnSet[5];
				break;
			case R.id.btn_col_top10:
				mMode = 0;
				LocX = btnSet[6];
				break;
			case R.id.btn_col_top11:
				mMode = 0;
				LocX = btnSet[7];
				break;
			case R.id.btn_col_top12:
				mMode = 0;
				LocX = btnSet[8];
				break;
			case R.id.btn_col_top13:
				mMode = 0;
				LocX = btnSet[9];
				break;
			case R.id.btn_col_top14:
				mMode = 0;
				LocX = btnSet[10];
				break;
			case R.id.btn_col_top15:
				mMode = 0;
				LocX = btnSet[11];
				break;
			case R.id.btn_col_top16:
				mMode = 0;
				LocX = btnSet[12];
				break;
			case R.id.btn_col_top17:
				mMode = 0;
				LocX = btnSet[13];
				break;
			case R.id.btn_col_top18:
				mMode = 0;
				LocX = btnSet[14];
				break;
			case R.id.btn_col_top19:
				mMode = 0;
				LocX = btnSet[15];
				break;
			case R.id.btn_col_top20:
				mMode = 0;
				LocX = btnSet[16];
				break;
			}
			
			// 清除表格
			mLayoutRoot.removeAllViews();
			// makeCountCellTalbe only adds entries, so stale keys from the previous layout would
			// otherwise appear in any cell the new layout leaves unwritten.
			mCountRow.clear();
			mCountCell.clear();
			// 重算
			makeCountCellTalbe();
		}		
	}
}
