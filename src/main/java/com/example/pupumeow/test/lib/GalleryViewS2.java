/*
 * Shows a horizontal gallery of goods images read from the local qdetail table and, for the chosen
 * item, a grid of quantities built as rows of TextViews inside the root layout. The intent extra
 * selects the rows either by batch or by a list of goods numbers, and it also sets the starting
 * state. In state 0, Display reads one goods/batch entry and makeTable lays out a colour-by-size
 * grid. In any other state, DisplayPart0 fills Lines with comma-separated store rows, either from
 * a form POST answered through mHandlerQm or from sums over local qitems rows, and
 * makeCountCellTalbe turns Lines into cells. Both grids go through the shared maps mCountRow and
 * mCountCell, which TableRowView reads as it builds each row. Flings, the colour buttons and the
 * long-press menu change LocX, LocY, mMode or the state, then rebuild the grid.
 */
package com.example.pupumeow.test.lib;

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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.example.pupumeow.test.adapter.TableAdapter;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.ItemData;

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

/**
 * Keeps all screen state in fields. Everything runs on the main thread except the POST thread in
 * DisplayPart0, which hands its reply back through mHandlerQm.
 */
public class GalleryViewS2 extends Activity {
	/**
	 * Receives touches from both the root layout listener and onTouchEvent; its GestureListener
	 * pages the count grid.
	 */
	private GestureDetector mGestureDetector;
	// 定義Gallery畫面元件
	private Gallery mGallery01;
	private ImageButton mImgBtnSearch, mImgBtnRobk;
	private EditText mEdSearch;


	/**
	 * 01, 07 and 08 hold the item header lines written by Display and DisplayPart0; 20 to 22 hold
	 * the totals from reCount_btn.
	 */
	private TextView mTextView01, mTextView07, mTextView08, mTextView20, mTextView21, mTextView22;
	/**
	 * Through MainClick, buttons 1 to 3 set mMode to 1..3, and buttons 4 to 20 set LocX to
	 * btnSet[1..17]. resetBottom shows or hides buttons 4 to 20.
	 */
	private Button mBtnCor1, mBtnCor2, mBtnCor3, mBtnCor4, mBtnCor5, mBtnCor6, mBtnCor7, mBtnCor8,
			mBtnCor9, mBtnCor10, mBtnCor11, mBtnCor12, mBtnCor13, mBtnCor14, mBtnCor15, mBtnCor16, mBtnCor17, mBtnCor18, mBtnCor19, mBtnCor20;


	private LinearLayout lTableView = null;
	/**
	 * Emptied and refilled with TableRowView rows on every redraw of either grid.
	 */
	private LinearLayout mLayoutRoot = null; // 获取布局
	/**
	 * Screen size in pixels, used to size the table cells.
	 */
	private int Wwidth, Wheight;
	// 預設圖片路徑
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "CWBuyer" + File.separator + "PARA" + File.separator + "04.jpg";

	// 網路PHP來源位址
	private String uriAPI = null;
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	/**
	 * Column labels of the current grid. In makeTable its size is the column count; in
	 * DisplayPart0 it is 2 + 3·ColNoSizN.
	 */
	private LinkedList<String> mSizeLink = new LinkedList<String>();
	private LinkedList<String> mSizeLink1 = new LinkedList<String>();
	/**
	 * Maps a displayed row index to that row's base key, row*200.
	 */
	private HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	/**
	 * Maps key row*200+column to cell text, so row 3, column 4 is key 604. Keys stay distinct only
	 * while a row has fewer than 200 columns.
	 */
	private HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();

	// DATA明細字串陣列
	private String[] Amid, Apicstr, GoodsNo, ColNoSiz[], SizeLength, ColLength;
	/**
	 * Lines[0] is "顏色,尺寸" followed by one triple per column group, Lines[1] holds the labels, and
	 * Lines[2..] hold one store each: number, name, then three "a(b)" cells per group. DepNo/DepNa
	 * index 0 is the department configured under SYS/DEPT/6.
	 */
	private String[] DepNo, DepNa, Lines, Abatch;

	// 總筆數
	private int records;
	//判斷目前拍賣或底標
	private int nState = 0;
	//是否要區分開指示
	private int nPart = 0;
	/**
	 * Gallery index last tapped or long-pressed. The state toggles and the menu actions reuse it.
	 */
	private int positions = 0;
	private String mGoods = "";
	//密碼判定
	private int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
	private String numberLevel1[];
	private String numberLevel2[];
	private String mSplitSizes;
	private String mSplitColorNo;
	private String mSplitColor;
	private String mCountList;
	//QmTrio
	private int deptN = 1;
	/**
	 * Each row gives the order in which offsets 0, 1 and 2 of every triple are collected when
	 * mMode is 1 to 3. For example, mMode 1 takes all offset-2 cells first, then offset 0, then
	 * offset 1.
	 */
	private int[][] xMode = {{0,1,2},{2,0,1},{0,2,1},{1,2,0}};
	/**
	 * Otott has one row per DepNo entry and 6·ColNoSizN columns. The first 3·N columns hold the
	 * plain figure for each triple position and the last 3·N hold the bracketed figure for the
	 * same position.
	 */
	private int[][] Otot, Otott;
	/**
	 * 0 lays stores out in Lines order; 1 to 3 regroup the three header rows by xMode.
	 */
	private int mMode = 0;
	private String[] modeName={"進銷存","存進銷","進存銷","銷進存"};
	private String mDept=Utilis.getIni(this, "SYS", "DEPT", 1);
	/**
	 * LocX counts column groups (triples) hidden on the left, and LocY counts store rows scrolled
	 * past; both restart at 0 when a new table is built.
	 */
	private int LocX=0 ,LocY=0;
	/**
	 * Number of column triples; makeCountCellTalbe recomputes it from Lines, and it bounds
	 * horizontal flings.
	 */
	private int ColNoSizN = 0; 
	public ItemData iData;
	/** 懸浮按鈕選單內容 */
	private String menu_X[] = {"追蹤", "切換庫存分析", "網頁附圖編輯輸出", "預購留貨清單", "放大","返回"};
	/**
	 * For each colour-button slot, the column group that button jumps to; MainClick reads slots 1
	 * to 17.
	 */
	private int[] btnSet = new int[21];
	private String strRes = "";
	// 輸入條碼
	private String aInput = null, batch = null;
	// 表格儲存格尺寸
	private int tableHeight = 30,tabless=10;
	// 底部臨時存待設定選取種類
	private int mChoiceMode = 3;
	/**
	 * Shown while the POST runs and dismissed in the thread's finally block.
	 */
	public ProgressDialog myDialog = null;
	/**
	 * Zero forces the local qitems computation even when a network is available.
	 */
	private int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	  
	/**
	 * Message code used by the POST thread to hand the response body to mHandlerQm.
	 */
	protected static final int REFRESH_DATA = 0x00000001;
	/** 重畫數量明細  H **/
	Handler mHandlerQm = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;
			// The handler is created with the activity on the main thread, so view changes here
			// are allowed; the body arrives as msg.obj.
			if (msg.what == REFRESH_DATA) {
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_5_qmtrio_Report===", Hresult + "");
					// The body is used only if a CRLF appears after its third character; otherwise
					// the current grid stays as it is.
					if(Hresult.indexOf("\r\n")>2){
						mLayoutRoot.removeAllViews();
						mCountRow.clear();
						mCountCell.clear();
						// Server rows replace Lines, and the two header rows are not counted in
						// deptN.
						Lines = Hresult.split("\r\n");
						String [] btnNM = new String[21];
						deptN = Lines.length-2;
						// Resets scrolling and mode so the new table opens at the top-left in
						// store layout.
						LocX=0;
						LocY=0;
						mMode = 0;
						for(int e=0;e<=20;e++){
							btnSet[e] = 0;
						}
						for(int e=0;e<=20;e++){
							btnNM[e] = "";
						}
						// Walks the second field of each triple (indexes 3, 6, 9…). On each change
						// it stores triple index e/3−1 in the next slot from 4 upward. Example:
						// for "a,b,R,M,S,R,M,L,B,X,S", e=6 matches "M", and e=9 finds "X", so
						// btnSet[4]=2 and btnNM[4]="X".
						String [] btnM = Lines[0].split(",");
						// A header of two fields or fewer carries no triples, so the colour bar is
						// hidden and the colour-by-size view is shown instead.
						if(btnM.length>2){
							int bg = 3 , e;
							String btnCol=btnM[3];
							btnNM[0] = btnM[3];
							for(e=6; e<btnM.length; e+=3){
								if(!btnM[e].equalsIgnoreCase(btnCol)){
									bg++;
									btnSet[bg] = (e / 3) - 1;
									btnNM[bg] = btnM[e];
									btnCol = btnM[e];
								}
							}
							// Totals, buttons, then cells: all three read the freshly set Lines,
							// and the cells also use the reset LocX, LocY and mMode.
							reCount_btn();
							resetBottom(btnNM);
							makeCountCellTalbe();
						}else{
							((LinearLayout)findViewById(R.id.layout_color)).setVisibility(LinearLayout.INVISIBLE);
							Display(positions);
						}
					}
				}
			}
		};
	};

	/**
	 * Sets up the views, loads gallery rows from qdetail as the extra directs, shows the first
	 * item's store table, then wires the listeners.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGestureDetector = new GestureDetector(this, new GestureListener());
		// 取得螢幕長寬為準
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;
		setContentView(R.layout.galleryps);
		mGallery01 = (Gallery) findViewById(R.id.myGallery1s);
		mImgBtnSearch = (ImageButton) findViewById(R.id.imageButton15s);
		mImgBtnRobk = (ImageButton) findViewById(R.id.imageButton16s);
		mEdSearch = (EditText) findViewById(R.id.edSearchs);
		// Fixed gallery height in pixels.
		mGallery01.getLayoutParams().height = 222;
		tabless = 10;
		// tableHeight is 1/26 of the screen height, and tabless is the number of cells across. A
		// 720-wide screen gives 720/100+2 = 9 and cells 720/9−20 = 60 px wide; 1080 gives
		// 1080/140+1 = 8 and cells 115 px wide.
		tableHeight = Wheight / 26;
		tabless = (Wwidth <= 800) ? (Wwidth / 100) + 2 : Wwidth / 140 + 1;
		mTextView01 = (TextView) findViewById(R.id.textViewg1s);
		mTextView07 = (TextView) findViewById(R.id.textViewg7s);
		mTextView08 = (TextView) findViewById(R.id.textViewg8s);
		mTextView20 = (TextView) findViewById(R.id.textViewg20s);
		mTextView21 = (TextView) findViewById(R.id.textViewg21s);
		mTextView22 = (TextView) findViewById(R.id.textViewg22s);
		mBtnCor1 = (Button) findViewById(R.id.btn_col_top1);
		mBtnCor2 = (Button) findViewById(R.id.btn_col_top2);
		mBtnCor3 = (Button) findViewById(R.id.btn_col_top3);
		mBtnCor4 = (Button) findViewById(R.id.btn_col_top4);
		mBtnCor5 = (Button) findViewById(R.id.btn_col_top5);
		mBtnCor6 = (Button) findViewById(R.id.btn_col_top6);
		mBtnCor7 = (Button) findViewById(R.id.btn_col_top7);
		mBtnCor8 = (Button) findViewById(R.id.btn_col_top8);
		mBtnCor9 = (Button) findViewById(R.id.btn_col_top9);
		mBtnCor10 = (Button) findViewById(R.id.btn_col_top10);
		mBtnCor11 = (Button) findViewById(R.id.btn_col_top11);
		mBtnCor12 = (Button) findViewById(R.id.btn_col_top12);
		mBtnCor13 = (Button) findViewById(R.id.btn_col_top13);
		mBtnCor14 = (Button) findViewById(R.id.btn_col_top14);
		mBtnCor15 = (Button) findViewById(R.id.btn_col_top15);
		mBtnCor16 = (Button) findViewById(R.id.btn_col_top16);
		mBtnCor17 = (Button) findViewById(R.id.btn_col_top17);
		mBtnCor18 = (Button) findViewById(R.id.btn_col_top18);
		mBtnCor19 = (Button) findViewById(R.id.btn_col_top19);
		mBtnCor20 = (Button) findViewById(R.id.btn_col_top20);
		// One MainClick per button; every instance works on the same activity fields.
		Button mAll = (Button) findViewById(R.id.btn_col_all);
		mAll.setOnClickListener(new MainClick());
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
		//表格
		lTableView = (LinearLayout) findViewById(R.id.tableviews);
		lTableView.setVisibility(View.VISIBLE);
		mLayoutRoot = (LinearLayout) findViewById(R.id.root); // 获取布局
		// The extra must be "batch;locates;state" with at least three parts; a missing extra or
		// part throws here.
		Bundle bundle0 = this.getIntent().getExtras();
		String arrayW[] = bundle0.getString("GalleryChild").split(";");
		batch = arrayW[0];
		int locates = Utilis.valuesInt(arrayW[1]);
		nState = Utilis.valuesInt(arrayW[2]);
		// nPart becomes 1 when the SYS/DEPT keys 1 and 6 differ; it changes the in-column label
		// and the GalleryQKIND sent from the menu.
		if(!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))){
			nPart=1;
		}
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		Cursor cs1;
		// locates 1 filters by batch; any other value treats the first part as a comma-separated
		// goods list.
		if (locates == 1) {
			mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
			mySqlBuf.append(" where BATCH =?");
			mySqlBuf.append(" order by MID desc");
			cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{batch});
			if (cs1.getCount() > 0) {
				updateListView(cs1);
				DisplayPart0(0);
				// The 300-row check runs after the rows are loaded and only shows a notice.
				if(cs1.getCount() >= 300) Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();
			}

		} else {
			mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
			// One placeholder per item, so the goods numbers are bound as arguments rather than
			// placed in the SQL text.
			String[] goodsArgs = splitGoodsList(batch);
			mySqlBuf.append(" where GOODSNO in (");
			for (int g = 0; g < goodsArgs.length; g++) {
				mySqlBuf.append(g == 0 ? "?" : ",?");
			}
			mySqlBuf.append(")");
			mySqlBuf.append(" order by MID desc");
			cs1 = db.rawQuery(mySqlBuf.toString(), goodsArgs);
			if (cs1.getCount() > 0) {
				updateListView(cs1);
				DisplayPart0(0);
				if(cs1.getCount() >= 300) Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();
			}

		}
		// Closed once updateListView has copied the rows into arrays; later queries open their own
		// database handle.
		cs1.close();
		db.close();

		// 加入AdapterView.OnItemClickListener監聽器
		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long ids) {
				// The current state decides which table a tap draws.
				positions = position;
				if(nState == 0){
					Display(positions);
				}else{
					DisplayPart0(positions);
				}
			}
		});

		// 加入AdapterView.OnItemLongClickListener監聽器
		mGallery01.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 觸發震動回應的事件
				Utilis.runVibrate(GalleryViewS2.this);
				positions = position;
				// 呼叫外部最佳化過的選單函式
				DialogUtilis.showDialog(
						GalleryViewS2.this,
						"請選擇以下功能",
						-1,
						menu_X,
						new IDialog() {
							@Override
							public void onDialogFinish(int pos, String choice) {
								// 準備啟動新的Intent
								Intent intent = new Intent();
								// Cases follow menu_X indexes: 0 history, 1 toggle state, 2 web
								// view, 3 order list, 4 enlarged image.
								switch (pos + 0) {
								case 4:
									try {
										intent = new Intent();
										intent.setClass(GalleryViewS2.this, Show_imagebig.class);
										// Passes the picture path exactly as read from PIC.
										intent.putExtra("image", Apicstr[positions]);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								case 0:
									// Also updates mGoods before opening the history screen.
									mGoods = GoodsNo[positions];
									intent.putExtra("QHis_kind", 30);
									intent.putExtra("QHis_mode", 1);
									intent.putExtra("QHis_User", "");
									intent.putExtra("QHis_Goods", mGoods);
									intent.setClass(GalleryViewS2.this, QHis.class);
									startActivity(intent);			
									break;
								case 2:
									// The web editor opens only in state 0.
									if(nState == 0){
										intent = new Intent();
										Bundle bundle0 = new Bundle();
										bundle0.putString("GalleryChild", GoodsNo[positions] + ",0,0");
										intent.setClass(GalleryViewS2.this, GalleryViewWeb.class);
										intent.putExtras(bundle0);
										startActivity(intent);
									}
									break;
								case 3:
									intent.putExtra("GalleryUser","");
									intent.putExtra("GalleryGoods", GoodsNo[positions]);
									intent.putExtra("GalleryASK", " and GOODSNO='"+GoodsNo[positions]+"' ");
									// The kind code is 30 when nPart is 0 and 31 otherwise.
									if(nPart == 0){
										intent.putExtra("GalleryQKIND", "30");
									}else{
										intent.putExtra("GalleryQKIND", "31");
									}
									intent.putExtra("GalleryMode", 1);
									intent.setClass(GalleryViewS2.this, GalleryViewO.class);
									startActivity(intent);
									break;
								case 1:
									// Same toggle as the round button: flips nState and redraws
									// with the other table builder.
									if(nState == 0){
										nState = 1;
										DisplayPart0(positions);
									}else{
										nState = 0;
										Display(positions);
									}
									break;
								default:
									break;
								}

							}
						});
				// Returning true keeps a plain item click from also firing after the long press.
				return true;
			}

		});

		mLayoutRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches over the grid go to the gesture detector so flings can page it.
				boolean eventConsumed = mGestureDetector.onTouchEvent(event);
				if (eventConsumed) {
					return true;
				} else {
					return false;
				}
			}
		});

		mImgBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search text is upper-cased into aInput, which searched reads.
				if(mEdSearch != null){
					if(mEdSearch.length() > 0){
						aInput = mEdSearch.getText().toString().toUpperCase();
		                searched(aInput);
					}
				}
			}
		});
		
		mEdSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down ENTER with non-empty text and then consumes the key; every
                // other key is passed on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    	if(mEdSearch.getText().toString().length()>0){
							if(mEdSearch != null){
								if(mEdSearch.length() > 0){
									aInput = mEdSearch.getText().toString().toUpperCase();
						            searched(aInput);
						            return true;
								}else{
									return false;
								}
							}else{
								return false;
							}
                    	}else{
                    		return false;
                    	}
                    }
                }
                return false;
            }
		});
		// Switches between the colour-by-size view (state 0) and the store view (state 1) for the
		// current item.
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
	 * Trims each comma-separated item and, if it is wrapped in single quotes, removes them and
	 * turns doubled quotes into one: "'A1', 'B''2',C3" gives A1, B'2, C3. A lone "'" is kept.
	 * String.split drops trailing empty items, so "A,," yields just A.
	 */
	private static String[] splitGoodsList(String list) {
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++) {
			String s = items[i].trim();
			if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) {
				s = s.substring(1, s.length() - 1).replace("''", "'");
			}
			items[i] = s;
		}
		return items;
	}

	/**
	 * Returns one path per record in the same order, so gallery position i matches array index i;
	 * names without an image extension get the default file under external storage.
	 */
	private List<String> ChkPic() {
		List<String> it = new ArrayList<String>();
		// 取得所有圖片
		for (int i = 0; i < records; i++) {
			if (getImageFile(Apicstr[i])) {
				it.add(Apicstr[i]);
			} else {
				it.add(filepath);
			}
		}
		return it;
	}

	// 透過判斷副檔名
	private boolean getImageFile(String fName) {
		boolean re;
		// 取得檔案名稱
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		// 依序判斷結尾是否為jpg, gif, png或是 bmp.
		if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			re = true;
		} else {
			re = false;
		}
		return re;
	}

	/**
	 * Hides the keyboard, runs DBUtil.GVSQL with aInput and the state, and on a hit replaces the
	 * gallery rows and redraws item 0.
	 */
	private void searched(String mEdS) {
		// 隐藏虚拟键盘
		InputMethodManager m = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mEdSearch.getWindowToken(), 0);
		if (mEdS.substring(0, 1).equalsIgnoreCase("*")) {
			mEdS = mEdS.substring(1);
		}

		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		Cursor cs = DBUtil.GVSQL(this, db, aInput,0,1,nState);
		// With no rows only a toast appears, so the previous gallery stays; updateListView would
		// otherwise close the activity on an empty cursor.
		if (cs.getCount() <= 0) {
			Toast.makeText(this, "查無此商品!", Toast.LENGTH_SHORT)
			.show();
		} else {
			if(nState == 0){
				updateListView(cs);
				Display(0);
			}else{
				updateListView(cs);
				DisplayPart0(0);
			}

		}
		cs.close();
		db.close();

	}

	/**
	 * 依據查詢條件更新ListView
	 * 
	 * @param cs
	 */
	private void updateListView(Cursor cs) {
		// 宣告整數記錄個數
		int record = 0;
		// Arrays are sized to the cursor count and filled by moveToNext, which starts from before
		// the first row on a fresh cursor. Amid holds MID in state 0 and BATCH otherwise.
		if (cs.getCount() > 0) {
			Amid = new String[cs.getCount()];
			Apicstr = new String[cs.getCount()];
			GoodsNo = new String[cs.getCount()];
			Abatch = new String[cs.getCount()];
			// 取出所有記錄
			while (cs.moveToNext()) {
				if(nState == 0){
					// 取出欄位值
					Amid[record] = cs
							.getString(cs.getColumnIndex("MID"));
				}else{
					// 取出欄位值
					Amid[record] = cs
							.getString(cs.getColumnIndex("BATCH"));
				}
				Apicstr[record] = cs
						.getString(cs.getColumnIndex("PIC"));
				// 取出欄位值
				GoodsNo[record] = cs
						.getString(cs.getColumnIndex("GOODSNO"));
				Abatch[record] = cs
						.getString(cs.getColumnIndex("BATCH"));
				record++;
			}
		}
		// Zero records closes the activity.
		records = record;

		if (records>0) {
			// A new adapter is set on each load.
			mGallery01.setAdapter(new ImageAdapter(this, ChkPic()));
		}else{
			finish();
		}

	}

	/**
	 * Reads every qdetail row for the item's goods number and batch. The header texts come from
	 * the first row; the colour, size and count strings kept for makeTable come from the last row.
	 */
	private void Display(int position){
		Otot = new int[30][30]; 
		for(int i=0 ; i<30 ; i++){
			for(int j=0 ; j<30 ; j++){
				Otot[i][j] = 0;
			}
		}
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		mGoods = GoodsNo[position];
		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,");
		mySqlBuf.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS");
		mySqlBuf.append(" from qdetail where GOODSNO=? and BATCH=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(mGoods), String.valueOf(Abatch[position])});
		if(cs.getCount()>0){
			cs.moveToFirst();
			for (int g = 0 ; g<cs.getCount() ; g++) {
				if(cs.isFirst()){	
					mTextView01.setText("貨號." + cs.getString(cs.getColumnIndex("GOODSNO")) + "/" + cs.getString(cs.getColumnIndex("GOODSNAME")));
					mTextView07.setText("批號." + cs.getString(cs.getColumnIndex("BATCH")) + "/來源." + cs.getString(cs.getColumnIndex("SOURCENO")) + "PS." + cs.getString(cs.getColumnIndex("PS")));
					String ShowPr = "中:"+cs.getString(cs.getColumnIndex("P2")) +"/批:"+ cs.getString(cs.getColumnIndex("P3")) +"/網:"+ cs.getString(cs.getColumnIndex("P4")) +"/零"+ cs.getString(cs.getColumnIndex("P5"));
					if(PSWD!=1) ShowPr = "("+cs.getString(cs.getColumnIndex("P0"))+cs.getString(cs.getColumnIndex("P1"))+")/"+ShowPr;
					mTextView08.setText(ShowPr);
				}
				mSplitColor = cs.getString(cs.getColumnIndex("COLOR"));
				mSplitColorNo = cs.getString(cs.getColumnIndex("COLORNO"));
				// Colours are separated by a full-width comma and sizes by an ASCII comma. INLIST
				// uses full-width commas between colours and ASCII commas within one, so "1,2，3,4"
				// with two colours and two sizes gives Otot[0]={1,2} and Otot[1]={3,4}.
				String ColNo[] = mSplitColorNo.split("，");
				mSplitSizes = cs.getString(cs.getColumnIndex("SIZE"));
				String SizNo[] = mSplitSizes.split(",");
				mCountList = cs.getString(cs.getColumnIndex("INLIST"));
				// Fewer numbers than colours or sizes, or more than 30 of either, throws; the
				// exception is caught and printed, and the remaining Otot cells stay 0.
				try {
					for (int nRow=0 ; nRow < ColNo.length ; nRow++) {
						numberLevel1 = mCountList.split("，");
						for(int i=0 ; i<SizNo.length ;i++){
							numberLevel2 = numberLevel1[nRow].split(",");
							Otot[nRow][i] = Utilis.toInt(numberLevel2[i]);
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
				cs.moveToNext();
			}
			// Runs only when at least one row was found.
			makeTable(mGoods,mSplitColorNo.toString(),mSplitColor.toString(),mSplitSizes.toString());
		}
		cs.close();
		db.close();
	}
	/**
	 * Touches outside the root layout also reach the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventConsumed = mGestureDetector.onTouchEvent(event);
		if (eventConsumed) {
			return true;
		} else {
			return false;
		}
	}
    //底標表格
	private void DisplayPart0(int position){

		// Writes the item header, gathers the list of stores, then builds Lines either through the
		// remote POST or from local qitems sums, and draws the store grid.
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		mGoods = GoodsNo[position];
		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,");
		mySqlBuf.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS");
		mySqlBuf.append(" from qdetail where GOODSNO=? and BATCH=?");		
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(mGoods), String.valueOf(Abatch[position])});
		if(cs.getCount() > 0){	
			cs.moveToFirst();
			mTextView01.setText("貨號." + cs.getString(cs.getColumnIndex("GOODSNO")) + "/" + cs.getString(cs.getColumnIndex("GOODSNAME")));
			mTextView07.setText("批號." + cs.getString(cs.getColumnIndex("BATCH")) + "/來源." + cs.getString(cs.getColumnIndex("SOURCENO"))+"/PS" + cs.getString(cs.getColumnIndex("PS")));
			String ShowPr = "中:"+cs.getString(cs.getColumnIndex("P2")) +"/批:"+ cs.getString(cs.getColumnIndex("P3")) +"/網:"+ cs.getString(cs.getColumnIndex("P4")) +"/零"+ cs.getString(cs.getColumnIndex("P5"));
			if(PSWD!=1) ShowPr = "("+cs.getString(cs.getColumnIndex("P0"))+cs.getString(cs.getColumnIndex("P1"))+")/"+ShowPr;
			mTextView08.setText(ShowPr);
			// Lists qcust entries with TR '20', other than the configured department, that appear
			// as USER or DEPTNO in qitems for this goods number, ordered by CUSTNO. Slot 0 is kept
			// for the configured department, so deptN is count+1.
			Cursor csc = db.rawQuery("SELECT distinct CUSTNO,CUSTNAME FROM `qcust` WHERE TR='20' and CUSTNO <>? and (CUSTNO in (select distinct USER FROM `qitems` where GOODSNO =?) or CUSTNO in (select distinct DEPTNO FROM `qitems` where GOODSNO =?)) order by CUSTNO",
					new String[]{String.valueOf(Utilis.getIni(this, "SYS", "DEPT", 6)), String.valueOf(mGoods), String.valueOf(mGoods)});
			if(csc.getCount() > 0){
				deptN = csc.getCount() + 1;
				DepNo = new String[deptN];
				DepNa = new String[deptN];
				csc.moveToFirst();
				for(int i=0 ; i < csc.getCount() ;i++){	
					DepNo[i+1] = csc.getString(0);
					DepNa[i+1] = csc.getString(1);
					csc.moveToNext();
				}
			}else{
				deptN = 1;
				DepNo = new String[deptN];
				DepNa = new String[deptN];
			}
			// Slot 0 is filled from SYS/DEPT keys 6 and 7. All of this runs only when the goods
			// row exists; otherwise DepNo keeps its previous contents.
			DepNo[0] = Utilis.getIni(this, "SYS", "DEPT", 6);
			DepNa[0] = Utilis.getIni(this, "SYS", "DEPT", 7);
			csc.close();
		}
		
		// The remote branch returns without drawing; mHandlerQm draws when the reply arrives.
		if(Utilis.haveInternet(this) && of_line != 0){
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();
			// Values and their form names are joined with ';' and split again into parallel
			// arrays, so no value may contain ';'. A trailing empty value is dropped by split
			// together with its pair, because the loop runs over fields.length.
			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)); bfstr.append(";");
			bfstrF.append("UID"); bfstrF.append(";");
			bfstr.append(mGoods); bfstr.append(";");
			bfstrF.append("GOODSNO"); bfstrF.append(";");
			bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 6)); bfstr.append(";");
			bfstrF.append("PARTNO"); bfstrF.append(";");
			bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 7)); 
			bfstrF.append("PARTNA");
			final String fields[]=bfstr.toString().split(";");
			final String fieldFs[]=bfstrF.toString().split(";");
			myDialog = ProgressDialog.show(GalleryViewS2.this, "資料處理中.....",
					"請稍候.............", true);
			new Thread() {
				@Override
				public void run() {
					try {
						// The host and path come from SYS/IMPORT keys 1 and 2; File.separator is
						// "/" on Android.
						uriAPI = "http://"+Utilis.getIni(GalleryViewS2.this, "SYS", "IMPORT", 1) + File.separator + Utilis.getIni(GalleryViewS2.this, "SYS", "IMPORT", 2) + File.separator + "qmtrio.php";
						HttpPost httpRequest = new HttpPost(uriAPI);
						Log.i("DOWNLOAD_GO", "呼叫執行緒PHP___" + uriAPI);
						List<NameValuePair> params = new ArrayList<NameValuePair>();	
						for(int x=0;x<fields.length;x++){
							params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try{
							httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							HttpResponse httpResponse = httpClient.execute(httpRequest);
							// Only an HTTP 200 body is forwarded. Other statuses and exceptions
							// leave the grid unchanged, and the dialog is still dismissed.
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils.toString(httpResponse.getEntity());
								mHandlerQm.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
							}
		
						  } catch (Exception e) { e.printStackTrace(); }
						  finally { httpClient.getConnectionManager().shutdown(); }
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						myDialog.dismiss();
					}
				}
			}.start();		
		}else{	
			// Local path: sums quantities from qitems into Otott, one row per DepNo entry.
			if(cs.getCount()>0){
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				// Column groups are the distinct COLOR, SIZE, UNIT1 combinations. ColNoSiz stores
				// them as {COLOR, UNIT1, SIZE} so each triple matches the Lines[0] header.
				mySqlBuf.append("select COLOR,SIZE,UNIT1,sum(UNIT10)");
				mySqlBuf.append(" from qitems where GOODSNO=?");
				mySqlBuf.append(" group by COLOR,SIZE,UNIT1");
				cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(mGoods)});
				if(cs.getCount()>0){
					ColNoSizN = cs.getCount();
					ColNoSiz = new String[ColNoSizN][3];
					Otott = new int[deptN+1][ColNoSizN*6];
					for(int i=0 ; i<(deptN+1) ; i++){
						for(int j=0 ; j<(ColNoSizN*6) ; j++){
							Otott[i][j] = 0;
						}
					}
					cs.moveToFirst();
					for(int x=0;x<ColNoSizN;x++){
						ColNoSiz[x][0] = cs.getString(0);
						ColNoSiz[x][1] = cs.getString(2);
						ColNoSiz[x][2] = cs.getString(1);
						// Row 0 gets sum(UNIT10) as its plain in-figure and adds it to both stock
						// figures. For example, 10 for group 0 gives Otott[0][0]=10,
						// Otott[0][2]=10 and Otott[0][3N+2]=10.
						Otott[0][x*3] = cs.getInt(3);
						Otott[0][x*3+2] = Otott[0][x*3+2] + cs.getInt(3);
						Otott[0][ColNoSizN*3+x*3+2] = Otott[0][ColNoSizN*3+x*3+2] + cs.getInt(3);
						cs.moveToNext();
					}
				}
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append("select USER,COLOR,SIZE,sum(UNIT20)");
				mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
				mySqlBuf.append(" group by USER,COLOR,SIZE");
				cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(mGoods)});
				if(cs.getCount()>0){
					cs.moveToFirst();
					for(int x=0;x<cs.getCount();x++){
						for(int xi=0;xi<deptN;xi++){
							// Rows match a store by USER and a group by colour and size only, so a
							// row that fits several groups with different UNIT1 is added to each
							// of them.
							if(cs.getString(0).equalsIgnoreCase(DepNo[xi])){
								for(int xj=0;xj<ColNoSizN;xj++){
									if(cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])){
										// For the configured department, confirmed UNIT20 goes
										// into the bracketed in-figure and is subtracted from both
										// stocks; for other stores it is added to the plain
										// in-figure and to both stocks.
										if(cs.getString(0).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))){
											Otott[xi][(ColNoSizN*3)+(xj*3)] = Otott[xi][(ColNoSizN*3)+(xj*3)] + cs.getInt(3);
											Otott[xi][(xj*3)+2] = Otott[xi][(xj*3)+2] - cs.getInt(3);
											Otott[xi][(ColNoSizN*3)+(xj*3)+2] = Otott[xi][(ColNoSizN*3)+(xj*3)+2] - cs.getInt(3);
										}else{
											Otott[xi][xj*3] = Otott[xi][xj*3] + cs.getInt(3);	
											Otott[xi][(xj*3)+2] = Otott[xi][(xj*3)+2] + cs.getInt(3);
											Otott[xi][(ColNoSizN*3)+(xj*3)+2] = Otott[xi][(ColNoSizN*3)+(xj*3)+2] + cs.getInt(3);
										}
									}
								}
							}
						}
						cs.moveToNext();
					}
				}
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40),sum(UNIT)");
				mySqlBuf.append(" from qitems where GOODSNO=? and (ISCONFIRM='Y' or (ISCONFIRM<>'Y' and ISCHECK<>'Y'))");
				mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
				cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(mGoods)});
				if(cs.getCount()>0){
					cs.moveToFirst();
					for(int x=0;x<cs.getCount();x++){
						for(int xi=0;xi<deptN;xi++){
							if(cs.getString(0).equalsIgnoreCase(DepNo[xi])){
								for(int xj=0;xj<ColNoSizN;xj++){
									if(cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])){
										// The bracketed in-figure gains UNIT20; the plain sales
										// figure gains UNIT30+UNIT40; the bracketed sales figure
										// gains UNIT; the plain stock loses UNIT20+30+40 and the
										// bracketed stock loses all four.
										Otott[xi][(ColNoSizN*3)+(xj*3)] = Otott[xi][(ColNoSizN*3)+(xj*3)] + cs.getInt(3);
										Otott[xi][(xj*3)+1] = Otott[xi][(xj*3)+1] + cs.getInt(4);
										Otott[xi][(xj*3)+1] = Otott[xi][(xj*3)+1] + cs.getInt(5);
										Otott[xi][(ColNoSizN*3)+(xj*3)+1] = Otott[xi][(ColNoSizN*3)+(xj*3)+1] + cs.getInt(6);
										Otott[xi][(xj*3)+2] = Otott[xi][(xj*3)+2] - cs.getInt(3) - cs.getInt(4) - cs.getInt(5);
										Otott[xi][(ColNoSizN*3)+(xj*3)+2] = Otott[xi][(ColNoSizN*3)+(xj*3)+2] - cs.getInt(3) - cs.getInt(4) - cs.getInt(5) - cs.getInt(6);
									}
								}
							}
						}
						cs.moveToNext();
					}
				}
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40)");
				mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM<>'Y' and ISCHECK='Y'");
				mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
				cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(mGoods)});
				if(cs.getCount()>0){
					cs.moveToFirst();
					for(int x=0;x<cs.getCount();x++){
						for(int xi=0;xi<deptN;xi++){
							if(cs.getString(0).equalsIgnoreCase(DepNo[xi])){
								for(int xj=0;xj<ColNoSizN;xj++){
									if(cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])){
										// Checked but unconfirmed rows change only the bracketed
										// sales and stock figures.
										Otott[xi][(ColNoSizN*3)+(xj*3)+1] = Otott[xi][(ColNoSizN*3)+(xj*3)+1] + cs.getInt(3) + cs.getInt(4);
										Otott[xi][(ColNoSizN*3)+(xj*3)+2] = Otott[xi][(ColNoSizN*3)+(xj*3)+2] - cs.getInt(3) - cs.getInt(4);
									}
								}
							}
						}
						cs.moveToNext();
					}
				}
			}
			// Lines[0] gets each group's triple after the two label columns, and Lines[1] gets
			// three labels per group.
			mLayoutRoot.removeAllViews();
			mSizeLink.clear(); mSizeLink1.clear(); mCountRow.clear(); mCountCell.clear();
			String data0 = "顏色,尺寸",data1 = "NO,門市";
			mSizeLink.add("顏色"); mSizeLink.add("尺寸");
			mSizeLink1.add("NO"); mSizeLink1.add("門市");
			for(int i=0 ; i<ColNoSizN ; i++){
				mSizeLink1.add("進/出"); mSizeLink1.add("銷/(訂)"); mSizeLink1.add("實(存)");
				data1 = data1+",進/出,銷/(訂),實(存)";
				for(int j=0;j<3;j++){
					mSizeLink.add(ColNoSiz[i][j]);
					data0 = data0+","+ColNoSiz[i][j];
				} 
			}
			Lines = new String[deptN+2];
			Lines[0] = data0; Lines[1] = data1;
			for(int i=2 ; i <= deptN + 1 ; i++){
				for(int k=0;k<mSizeLink.size();k++){
					if(k==0){
						data0 = DepNo[i-2];
					}else if(k==1){
						data0 = data0+","+DepNa[i-2];
					}else{
						// Cell k pairs Otott[r][k−2] with Otott[r][3N+k−2]. With N=2, k=2 reads
						// indexes 0 and 6 and k=7 reads 5 and 11, giving text such as "5(2)".
						data0 = data0+","+Otott[i-2][k-2]+"("+Otott[i-2][mSizeLink.size()-2+k-2]+")";
					}
				}
				Lines[i] = data0;
			}
			LocX=0;
			LocY=0;
			mMode = 0;
			for(int e=0;e<=20;e++){
				btnSet[e] = 0;
			}
			String [] btnNM = new String[21];
			for(int e=0;e<=20;e++){
				btnNM[e] = "";
			}
			// Same button-slot derivation as in mHandlerQm; btnM[3] exists only when at least one
			// group was added to Lines[0].
			String [] btnM = Lines[0].split(",");
			int bg = 3 , e;
			String btnCol=btnM[3];
			btnNM[0] = btnM[3];
			for(e=6; e<btnM.length; e+=3){
				if(!btnM[e].equalsIgnoreCase(btnCol)){
					bg++;
					btnSet[bg] = (e / 3) - 1;
					btnNM[bg] = btnM[e];
					btnCol = btnM[e];
				}
			}
			reCount_btn();
			resetBottom(btnNM);
			makeCountCellTalbe();
		}
		cs.close();
		db.close();		
	}
	/**重設彩色按鈕文字 */
	private void resetBottom(String[] btnnM){
		((LinearLayout)findViewById(R.id.layout_color)).setVisibility(LinearLayout.VISIBLE);
		// Button 1 is always shown with btnnM[0]. Buttons 4 to 20 appear only when slots 1 to 17
		// hold a group index above 0, so slot 0 can never be a jump target.
		mBtnCor1.setVisibility(LinearLayout.VISIBLE);
		mBtnCor1.setText(btnnM[0]);
		if(btnSet[1]>0){
			mBtnCor4.setVisibility(LinearLayout.VISIBLE);
			mBtnCor4.setText(btnnM[1]);
		}else{
			mBtnCor4.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[2]>0){
			mBtnCor5.setVisibility(LinearLayout.VISIBLE);
			mBtnCor5.setText(btnnM[2]);
		}else{
			mBtnCor5.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[3]>0){
			mBtnCor6.setVisibility(LinearLayout.VISIBLE);
			mBtnCor6.setText(btnnM[3]);
		}else{
			mBtnCor6.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[4]>0){
			mBtnCor7.setVisibility(LinearLayout.VISIBLE);
			mBtnCor7.setText(btnnM[4]);
		}else{
			mBtnCor7.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[5]>0){
			mBtnCor8.setVisibility(LinearLayout.VISIBLE);
			mBtnCor8.setText(btnnM[5]);
		}else{
			mBtnCor8.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[6]>0){
			mBtnCor9.setVisibility(LinearLayout.VISIBLE);
			mBtnCor9.setText(btnnM[6]);
		}else{
			mBtnCor9.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[7]>0){
			mBtnCor10.setVisibility(LinearLayout.VISIBLE);
			mBtnCor10.setText(btnnM[7]);
		}else{
			mBtnCor10.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[8]>0){
			mBtnCor11.setVisibility(LinearLayout.VISIBLE);
			mBtnCor11.setText(btnnM[8]);
		}else{
			mBtnCor11.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[9]>0){
			mBtnCor12.setVisibility(LinearLayout.VISIBLE);
			mBtnCor12.setText(btnnM[9]);
		}else{
			mBtnCor12.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[10]>0){
			mBtnCor13.setVisibility(LinearLayout.VISIBLE);
			mBtnCor13.setText(btnnM[10]);
		}else{
			mBtnCor13.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[11]>0){
			mBtnCor14.setVisibility(LinearLayout.VISIBLE);
			mBtnCor14.setText(btnnM[11]);
		}else{
			mBtnCor14.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[12]>0){
			mBtnCor15.setVisibility(LinearLayout.VISIBLE);
			mBtnCor15.setText(btnnM[12]);
		}else{
			mBtnCor15.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[13]>0){
			mBtnCor16.setVisibility(LinearLayout.VISIBLE);
			mBtnCor16.setText(btnnM[13]);
		}else{
			mBtnCor16.setVisibility(LinearLayout.GONE);
		}
		
		if(btnSet[14]>0){
			mBtnCor17.setVisibility(LinearLayout.VISIBLE);
			mBtnCor17.setText(btnnM[14]);
		}else{
			mBtnCor17.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[15]>0){
			mBtnCor18.setVisibility(LinearLayout.VISIBLE);
			mBtnCor18.setText(btnnM[15]);
		}else{
			mBtnCor18.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[16]>0){
			mBtnCor19.setVisibility(LinearLayout.VISIBLE);
			mBtnCor19.setText(btnnM[16]);
		}else{
			mBtnCor19.setVisibility(LinearLayout.GONE);
		}
		if(btnSet[17]>0){
			mBtnCor20.setVisibility(LinearLayout.VISIBLE);
			mBtnCor20.setText(btnnM[17]);
		}else{
			mBtnCor20.setVisibility(LinearLayout.GONE);
		}
	}
	

	
	
	
	private void handleCount(int id, int row, int cell, int mode) {
		// Only shows the cell id, row, column and choice mode.
		Toast.makeText(this, "ID=="+id+"  row="+row+"  cell="+cell+"  mod=e"+mode, Toast.LENGTH_SHORT).show();
	}
	/** 重新計算數量 **/
	private void reCount_btn(){
		// Sums the plain and bracketed parts of the in-cells (indexes 2, 5, 8…) of Lines[2] only,
		// and the sales cells (3, 6, 9…) of every store row. Each of these cells must contain "("
		// and ")". Example: "D1,S,5(2),1(0),4(-2)" adds 5 to the in-total and 2 to the out-total.
		String [] data = Lines[2].split(",");
		int btn_tot10 = 0 ,btn_tot20 = 0 ,btn_tot30 = 0 ,btn_tot30order = 0 ;
		for(int e=2;e<data.length;e+=3){
			btn_tot10 += Utilis.toInt(data[e].substring(0,data[e].indexOf("(")));
			btn_tot20 += Utilis.toInt(data[e].substring(data[e].indexOf("(")+1,data[e].indexOf(")")));
		}
		for(int xx=2 ; xx < Lines.length ; xx++){
			data = Lines[xx].split(",");
			for(int e=3;e<data.length;e+=3){
				btn_tot30 += Utilis.toInt(data[e].substring(0,data[e].indexOf("(")));
				btn_tot30order += Utilis.toInt(data[e].substring(data[e].indexOf("(")+1,data[e].indexOf(")")));
			}
		}
		
		mTextView20.setText("總進"+btn_tot10+" 總出:"+btn_tot20);
		mTextView21.setText("總銷"+btn_tot30+" 預購:"+btn_tot30order);
		// Stock shown is total in minus total sales from the same sums.
		mTextView22.setText("總存"+(btn_tot10-btn_tot30));
	}	
	// 依Lines建立數量表格
	private void makeCountCellTalbe() {
		 // Store layout. The two header rows stay fixed while body rows start at LocY+2, and
		 // columns before LocX*3+2 are skipped and the rest shifted left: with LocX 2, data[8]
		 // lands in column 2.
		 if(Lines.length>2 && mMode == 0){
			for(int xx=0;xx<2;xx++){
				mCountRow.put(xx, xx*200);
				String [] data = Lines[xx].split(",");
				// Each parsed line recomputes the triple count, e.g. 11 fields gives 3.
				ColNoSizN = (data.length-2)/3;
				mCountCell.put(xx*200,data[0]);
				mCountCell.put((xx*200)+1,data[1]);
				for(int jj=((LocX*3)+2);jj<data.length;jj++){
					mCountCell.put(((xx*200)+jj-(LocX*3)),data[jj]);
				}
			}
			for(int xx=LocY+2;xx < Lines.length ; xx++){
				mCountRow.put(xx-LocY, (xx-LocY)*200);
				String [] data = Lines[xx].split(",");
				ColNoSizN = (data.length-2)/3;
				mCountCell.put(((xx-LocY)*200),data[0]);
				mCountCell.put(((xx-LocY)*200)+1,data[1]);
				for(int jj=((LocX*3)+2);jj<data.length;jj++){
					// A "0(0)" cell is shown blank; any other text is copied as is.
					if(jj>1 && Utilis.toInt(data[jj].substring(0,data[jj].indexOf("(")))==0 && Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0){
						mCountCell.put(((xx-LocY)*200)+jj-(LocX*3),"");
					}else{
						mCountCell.put(((xx-LocY)*200)+jj-(LocX*3),data[jj]);
					}
				}
			}
			if(mCountCell.size()>0){
				ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
				table.removeAll(table);
				TableAdapter.TableCell[] titles;
				// Shows the two header rows plus deptN−LocY body rows, each with two label cells
				// and 3·(ColNoSizN−LocX) counts; the name column is 80 px wider than the rest.
				for (int i = 0; i <= deptN-LocY+1; i++) {
					titles = new TableAdapter.TableCell[((ColNoSizN-LocX)*3)+2];
					for (int k = 0; k < titles.length; k++) {
						if(k==1){
							titles[k] = new TableAdapter.TableCell(Wwidth / tabless +60, tableHeight,0);
						}else{
							titles[k] = new TableAdapter.TableCell(Wwidth / tabless -20, tableHeight,0);
						}
					}
					table.add(new TableAdapter.TableRow(titles));
				}
				// Only the first row's cell sizes are used, since every row has the same layout.
				TableAdapter.TableRow tableRow = table.get(0);
				for (int i = 0; i <= deptN - LocY +1; i++) {
					TableRowView row = new TableRowView(this, tableRow, 1 ,i);
					mLayoutRoot.addView(row);
				}
			}
		} else if(Lines.length>2){
			// Regrouped layout. Each of the first three lines is reordered so that every triple's
			// xMode[mMode][0] cell comes first, then [1], then [2], starting from group LocX. With
			// LocY 0, the first body row lands on displayed row 2 and replaces the one built from
			// Lines[2].
			mCountRow.put(0, 0);
			String [][] dataA = new String [3][Lines[0].split(",").length];
			dataA[0] = Lines[0].split(",");
			dataA[1] = Lines[1].split(",");
			dataA[2] = Lines[2].split(",");
			ColNoSizN = (dataA[0].length-2)/3;
			for(int kk=0;kk<=2;kk++){
				mCountRow.put(kk, kk*200);
				mCountCell.put((kk*200),modeName[kk]);
				mCountCell.put((kk*200)+1,modeName[kk]);
				int writeIn = 1;
				// writeIn is incremented before each put, so the first count lands in column 2
				// after the two labels.
				for(int jj=((LocX*3)+xMode[mMode][0]+2);jj<dataA[kk].length;jj+=3){
					writeIn++;
					mCountCell.put(((kk*200)+writeIn),dataA[kk][jj]);
				}
				for(int jj=((LocX*3)+xMode[mMode][1]+2);jj<dataA[kk].length;jj+=3){
					writeIn++;
					mCountCell.put(((kk*200)+writeIn),dataA[kk][jj]);
				}
				for(int jj=((LocX*3)+xMode[mMode][2]+2);jj<dataA[kk].length;jj+=3){
					writeIn++;
					mCountCell.put(((kk*200)+writeIn),dataA[kk][jj]);
				}
			}
			for(int xx=LocY+2;xx < Lines.length ; xx++){
				mCountRow.put(xx-LocY, (xx-LocY)*200);
				String [] data = Lines[xx].split(",");
				ColNoSizN = (data.length-2)/3;
				mCountCell.put(((xx-LocY)*200),data[0]);
				mCountCell.put(((xx-LocY)*200)+1,data[1]);
				// Cells follow the same order as the header rows above.
				int writeIn = 1;
				for(int jj=((LocX*3)+xMode[mMode][0]+2);jj<data.length;jj+=3){
					writeIn++;
					if(jj>1 && Utilis.toInt(data[jj].substring(0,data[jj].indexOf("(")))==0 && Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0){
						mCountCell.put(((xx-LocY)*200)+writeIn,"");
					}else{
						mCountCell.put(((xx-LocY)*200)+writeIn,data[jj]);
					}
				}
				for(int jj=((LocX*3)+xMode[mMode][1]+2);jj<data.length;jj+=3){
					writeIn++;
					if(jj>1 && Utilis.toInt(data[jj].substring(0,data[jj].indexOf("(")))==0 && Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0){
						mCountCell.put(((xx-LocY)*200)+writeIn,"");
					}else{
						mCountCell.put(((xx-LocY)*200)+writeIn,data[jj]);
					}
				}
				for(int jj=((LocX*3)+xMode[mMode][2]+2);jj<data.length;jj+=3){
					writeIn++;
					if(jj>1 && Utilis.toInt(data[jj].substring(0,data[jj].indexOf("(")))==0 && Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0){
						mCountCell.put(((xx-LocY)*200)+writeIn,"");
					}else{
						mCountCell.put(((xx-LocY)*200)+writeIn,data[jj]);
					}
				}
			}
			if(mCountCell.size()>0){
				ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
				table.removeAll(table);
				TableAdapter.TableCell[] titles;
				for (int i = 0; i <= deptN-LocY+1; i++) {
					titles = new TableAdapter.TableCell[((ColNoSizN-LocX)*3)+2];
					for (int k = 0; k < titles.length; k++) {
						if(k==1){
							titles[k] = new TableAdapter.TableCell(Wwidth / tabless +60, tableHeight,0);
						}else{
							titles[k] = new TableAdapter.TableCell(Wwidth / tabless -20, tableHeight,0);
						}
					}
					table.add(new TableAdapter.TableRow(titles));
				}
				TableAdapter.TableRow tableRow = table.get(0);
				for (int i = 0; i <= deptN - LocY +1; i++) {
					TableRowView row = new TableRowView(this, tableRow, 1 ,i);
					mLayoutRoot.addView(row);
				}
			}
		}else{
			((LinearLayout)findViewById(R.id.layout_color)).setVisibility(LinearLayout.INVISIBLE);
			Display(positions);
		}
	}
	/**
	 * Copies the set into an array in its iteration order; a null element throws on unboxing.
	 */
	public int[] toInt(Set<Integer> set) {
	    int[] a = new int[set.size()];
	    int i = 0;
	    for (Integer val : set)
	        a[i++] = val;
	    return a;
	}
	
	
	/**
	 * Builds the colour-by-size grid: a header row of labels, then one row per colour with its
	 * code, name and three counts per size taken from the string PosUtilis returns.
	 */
	private void makeTable(String kGoods, String kSplitColorNo, String kSplitColor, String kSplitSizes){
		// If any of the three strings is null or empty nothing is drawn and the previous grid
		// stays.
		if(kSplitSizes!= null && kSplitSizes.length()>0 && kSplitColorNo != null && kSplitColorNo.length()>0 && kSplitColor != null && kSplitColor.length()>0){
			mArrayColorNumber.clear(); mArrayColorNumber.removeAll(mArrayColorNumber);
			mArrayColorName.clear(); mArrayColorName.removeAll(mArrayColorName);
			String[] anumber = kSplitColorNo.split("，");
			String[] anames = kSplitColor.split("，");
			String[] asizes = kSplitSizes.split(",");
			for(int i=0;i<anumber.length;i++){
				mArrayColorNumber.add(anumber[i]);
			}
			for(int i=0;i<anames.length;i++){
				mArrayColorName.add(anames[i]);
			}
			//Make Top Header
			mLayoutRoot.removeAllViews();
			mSizeLink.clear(); mCountRow.clear(); mCountCell.clear();
			mSizeLink.add("代碼"); mSizeLink.add("顏色");
			int [][] ttot = new int[((anumber.length+1)*3)][(asizes.length+1)*6]; 
			for(int i=0 ; i<((asizes.length+1)*6) ; i++){
				for(int j=0 ; j<((anumber.length+1)*3) ; j++){
					ttot[j][i] = 0;
				}
			}
			// The first label per size depends on nPart; the other two are fixed.
			for(int i=0;i<asizes.length;i++){
				if(nPart == 0){
					mSizeLink.add(asizes[i]+"進(訂)");
				}else{
					mSizeLink.add(asizes[i]+"進(出)");
				}
				mSizeLink.add(asizes[i]+"銷(訂)");
				mSizeLink.add(asizes[i]+"實(存)");
			}
		
			// Row 0 holds the labels. In rows 1 and up, column 0 holds the colour code and every
			// other column first gets the colour name, which the counts below overwrite.
			for(int i=0;i<=mArrayColorName.size();i++){
				mCountRow.put(i, i*200);
				for(int k=0;k<mSizeLink.size();k++){
					if(i==0){
						mCountCell.put(k,mSizeLink.get(k));
					}else if(k==0){
						mCountCell.put((i*200)+k,mArrayColorNumber.get(i-1));
					}else{
						mCountCell.put((i*200)+k,mArrayColorName.get(i-1));
					}
				}
			}
			// The count string passed in is replaced by the one built from the goods, colours,
			// sizes, department and nPart.
			mCountList = PosUtilis.getQMtrioArray(this, kGoods, kSplitColorNo, kSplitColor, kSplitSizes,mDept, mCountList ,nPart ,0);
			try {
				String[] numberLevel1 = mCountList.toString().split("，");
				for (int nRow=1 ; nRow < mCountRow.size() ; nRow++) {
					String[] numberLevel2 = numberLevel1[nRow-1].split(",");
					int nLevel2=0;
					int nCellKey = mCountRow.get(nRow);
					for(int i=2 ; i<mSizeLink.size() ; i++){
						// Where a colour has fewer numbers than size columns, the remaining cells
						// keep the colour name; an exception while parsing is printed and the
						// partial grid is still drawn.
						if(nLevel2 < numberLevel2.length){
				     		mCountCell.put(nCellKey+i,numberLevel2[nLevel2]);
						}
				     	nLevel2++;
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
			table.removeAll(table);
			// Create Count Table
			TableAdapter.TableCell[] titles;
			// 设置标题
			for (int i = 0; i <= mArrayColorName.size(); i++) {
				titles = new TableAdapter.TableCell[mSizeLink.size()];
				for (int k = 0; k < titles.length; k++) {
					if(k<=1){
						titles[k] = new TableAdapter.TableCell(Wwidth / (tabless + 1) -8, tableHeight,0);
					}else{
						titles[k] = new TableAdapter.TableCell(Wwidth / tabless -8, tableHeight,0);
					}
				}
				table.add(new TableAdapter.TableRow(titles));
			}
			TableAdapter.TableRow tableRow = table.get(0);
			// 填充数据
			for (int i = 0; i <= mArrayColorName.size(); i++) {
				// Mode 0 makes column 0 take its background from the colour code.
				TableRowView row = new TableRowView(this, tableRow, 0 ,i);
				mLayoutRoot.addView(row);
			}
		}
	}
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> lis;
		/**
		 * Background resource id read from the Gallery styleable, applied to each image view.
		 */
		int mGalleryItemBackground;

		public ImageAdapter(Context c , List<String> li) {
			mContext = c;
			lis = li;
			// 宣告與取得styleable的Gallery屬性
			TypedArray a = obtainStyledAttributes(R_Gallery.styleable.Gallery);
			// 取得Gallery屬性的Index id
			mGalleryItemBackground = a.getResourceId(0, 0);
			// 讓物件的styleable屬性能夠被系統重複使用
			a.recycle();
		}
		// 回傳圖片數目
		public int getCount() {
			return lis.size();
		}
		// 回傳圖片 ID
		public Object getItem(int position) {
			// Item and id are both just the position; callers use the activity's arrays for data.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// 除了產生圖片之外，加入styleable屬性值
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new ImageView for each call instead of reusing convertView; the bitmap is
			// loaded with limits 80 and 80 and stretched to fit 180×220.
			ImageView i = new ImageView(mContext);
			Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);
			i.setImageBitmap(bm);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(180, 220));
			// 設定Gallery的背景
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}

	/**
	 * For a 100×100 source: the lower 50 rows are flipped and scaled to 60 rows, and the result is
	 * 100×120. The reflection is drawn from y=104, so rows 100–103 stay transparent and only 16
	 * reflected rows fit.
	 */
	public static Bitmap createReflectionBitmap(Bitmap src) {
		final int REFLECTION_GAP = 4;	//開啟反射的間隙長度，可以自行設定
		int width = src.getWidth(); // 獲得圖片的寬度
		int height = src.getHeight(); // 獲得圖片的高度
		Matrix matrix = new Matrix();
		// 矩阵变换 图片上下翻转
		matrix.preScale(1, -1.2f);
		// preScale(1, −1.2) flips the cropped lower half vertically and stretches it by 1.2.
		Bitmap reflection = //神奇的方式獲得了原始圖的鏡像(上下顛倒)圖
			Bitmap.createBitmap(
					src,	//原始圖
					0,		//橫坐標
					height/2,	//縱坐標(這裡是圖片高的1/2)
					width,		//翻倒圖的寬度
					height/2,	//下半部1/2的圖像高度
					matrix,		//這裡的matrix就顯得非常有的必要了 
					true);
		//創建新作品
		//新作品長是原來的長，高原來的1.2倍，格式相同
		Bitmap result = 
			Bitmap.createBitmap(
					width,		//圖片寬度
					height + height/5, //圖片高度
					Bitmap.Config.ARGB_8888);//圖片格式
		//在新圖片上開始作品
		Canvas canvas = new Canvas(result); //PS:新畫布
		//將第一張蓋上去
		canvas.drawBitmap(src, 0, 0, null);
		//然後在加上他的鏡像圖片
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
		
		// The gradient runs from half-opaque white at the original bottom edge to transparent;
		// with DST_IN, only its alpha is applied to what is already drawn.
		Paint paint = new Paint();		//畫筆
		//倒影由半透明漸變為全透明
		Shader sval=	new LinearGradient(	0, 
				height, 0, 
				result.getHeight() + REFLECTION_GAP,
				0x80FFFFFF, 
				0x00FFFFFF,
				Shader.TileMode.CLAMP);
		paint.setShader(sval);
		//以漸層作為透明遮罩
		paint.setXfermode(
				new PorterDuffXfermode(
						PorterDuff.Mode.DST_IN));
		//畫出倒影區域
		canvas.drawRect(
				0, 
				height, 
				width, 
				result.getHeight(),
				paint);
		return result;
	}
	// 建立Gesture的監聽類別，繼承 SimpleOnGestureListener
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// 偵測物件移動方向是水平還是垂直

			boolean mv = false;
			// Decides by the larger velocity. Horizontal flings move two column groups, vertical
			// ones move twelve store rows.
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				// 偵測往左或往右移動
				if (velocityX < 200 ) {
					// 向左移
					if(ColNoSizN - LocX > 2){
						// Moves on only while more than two groups remain: with ColNoSizN 5, LocX
						// goes 0→2→4 and then stops. Any velocity under 200, not just a negative
						// one, counts here.
						LocX=LocX+2;
						mv = true;
					}			
				}
				if (velocityX > 200) {
					// 向右移
					if(LocX>=2){
						// Steps back two groups, or to 0 from 1; a velocity of exactly 200 moves
						// neither way.
						LocX=LocX-2;
						mv = true;
					}else if(LocX==1){
						LocX=0;
						mv = true;
					}
					
				} 
			} else {
				// 偵測往上或下移動
				if (velocityY < 200) {
					// 向上移(下面增長)
					if(deptN - LocY > 12){
						LocY=LocY+12;
						mv = true;
					}	
				}
				if (velocityY > 200) {
					// 向下移(下面減少)
					if(LocY>=12){
						// After stepping back twelve rows, a LocY left between 1 and 11 is set to
						// 0 by the next check, so LocY 5 also returns to the top.
						LocY=LocY-12;
						mv = true;
					}
					if(LocY > 0 && LocY < 12){
						LocY=0;
						mv = true;
					}
				} 
			}
			if(mv){
				mLayoutRoot.removeAllViews();
				mCountRow.clear();
				mCountCell.clear();
				makeCountCellTalbe();
			}

			// Returns false even after paging, so the gesture is not reported as consumed.
			return false;
		}
	}

	public class TableRowView extends LinearLayout {
		public TableRowView(Context context, TableAdapter.TableRow tableRow, int imode, int position) {
			super(context);			
			// Each cell keeps a 1 px right and bottom margin over the row's black background,
			// which draws the grid lines.
			setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < tableRow.getSize(); i++) {
				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tableCell.width,tableCell.height);// 单元格宽度高度
				layoutParams.setMargins(0, 0, 1, 1);// 四周设置边界
				TextView textCell = new TextView(context);// 表格文本样式
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);// 单元格背景颜色				
				// Cell text is looked up at base key plus column; a missing row or key shows "X".
				if(mCountRow.containsKey(position)){
					int key = mCountRow.get(position);
					if(mCountCell.containsKey(key+i)){
						textCell.setText(String.valueOf(mCountCell.get(key+i)));
					}else{
						textCell.setText("X");
					}
				}else{
					textCell.setText("X");
				}
				// The view id repeats the row*200+column key.
				textCell.setId(((position * 200) + i));				
				textCell.setTextColor(0xff000000);
				// Count cells cycle yellow, green and blue by column within each triple, starting
				// at column 2; long-press is attached from row 2 down.
				if(position>=1 && i>=2){
					if(position>=2)	textCell.setOnLongClickListener(new Clickable(position,i));
					if((i+2)%3==1){
						textCell.setBackgroundResource(R.drawable.keypad_yellow);
					}else if((i+2)%3==2){
						textCell.setBackgroundResource(R.drawable.keypad_green);
					}else if((i+2)%3==0){
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
					}
				}else if(position>0 && i==0 && imode == 0){
					// DBUtil.ColorGetTxt must return at least three ';'-separated parts, the third
					// parsed as the colour value.
					String col[] = DBUtil.ColorGetTxt(GalleryViewS2.this, textCell.getText().toString()).split(";");
					textCell.setBackgroundColor(Utilis.toInt(col[2]));
				}else if(position==0 && imode == 1 && i>1){
					String col[] = DBUtil.ColorGetTxt(GalleryViewS2.this, textCell.getText().toString()).split(";");
					textCell.setBackgroundColor(Utilis.toInt(col[2]));
					// In the header row the third cell of each triple gets the blue drawable; the
					// others keep the looked-up colour.
					if((i+1)%3==2){
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
					}else{
						textCell.setBackgroundColor(Utilis.toInt(col[2]));
					}
				}else{
					textCell.setBackgroundColor(Color.rgb(208, 208, 208));
				}
				addView(textCell, layoutParams);
			}
			setBackgroundColor(0xff000000);
		}
	}
	/**
	 * Stores the row and column the cell had when it was built.
	 */
	class Clickable implements View.OnLongClickListener {
		private int mRow;
		private int mCell;
		Clickable(int row,int cell) {
			mRow = row;
			mCell = cell;
		}
		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			handleCount(id,mRow,mCell,mChoiceMode);
			// Returning false leaves the long click unconsumed.
			return false;
		}
	}
	// 工具框選取物件
	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			// Every button redraws from the current Lines after adjusting LocX, LocY or mMode.
			int id = v.getId();
			Utilis.runVibrate(GalleryViewS2.this);

			// 切換選取工具
			switch (id) {
				case R.id.btn_col_all:
					// Clears both offsets but keeps the current mMode.
					LocX=0;
					LocY=0;
					break;
				case R.id.btn_col_top1:
					mMode=1;
					LocX=0;
					LocY=0;
					break;
				case R.id.btn_col_top2:
					mMode=2;
					LocX=0;
					LocY=0;
					break;
				case R.id.btn_col_top3:
					mMode=3;
					LocX=0;
					LocY=0;
					break;
				case R.id.btn_col_top4:
					mMode=0;
					// LocY is kept, so the stores in view stay the same while the columns jump to
					// the group where this button's value starts.
					LocX=btnSet[1];
					break;
				case R.id.btn_col_top5:
					mMode=0;
					LocX=btnSet[2];
					break;
				case R.id.btn_col_top6:
					mMode=0;
					LocX=btnSet[3];
					break;
				case R.id.btn_col_top7:
					mMode=0;
					LocX=btnSet[4];
					break;
				case R.id.btn_col_top8:
					mMode=0;
					LocX=btnSet[5];
					break;
				case R.id.btn_col_top9:
					mMode=0;
					LocX=btnSet[6];
					break;
				case R.id.btn_col_top10:
					mMode=0;
					LocX=btnSet[7];
					break;
				case R.id.btn_col_top11:
					mMode=0;
					LocX=btnSet[8];
					break;
				case R.id.btn_col_top12:
					mMode=0;
					LocX=btnSet[9];
					break;
				case R.id.btn_col_top13:
					mMode=0;
					LocX=btnSet[10];
					break;
				case R.id.btn_col_top14:
					mMode=0;
					LocX=btnSet[11];
					break;
				case R.id.btn_col_top15:
					mMode=0;
					LocX=btnSet[12];
					break;
				case R.id.btn_col_top16:
					mMode=0;
					LocX=btnSet[13];
					break;
				case R.id.btn_col_top17:
					mMode=0;
					LocX=btnSet[14];
					break;
				case R.id.btn_col_top18:
					mMode=0;
					LocX=btnSet[15];
					break;
				case R.id.btn_col_top19:
					mMode=0;
					LocX=btnSet[16];
					break;
				case R.id.btn_col_top20:
					mMode=0;
					LocX=btnSet[17];
					break;
				default:
					break;
			}
			// Both maps are cleared first because makeCountCellTalbe only adds keys.
			mLayoutRoot.removeAllViews();
			mCountRow.clear();
			mCountCell.clear();
			makeCountCellTalbe();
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
	protected void onDestroy() {
		super.onDestroy();
	}

}
