/*
 * Shows a scrollable gallery of goods pictures for one form, search or batch, and for the selected
 * goods shows price, discount, quantity and a colour-by-size stock table. onCreate splits the
 * launch extra "GalleryChild" into settings, builds one SQL query from pMode, and passes the
 * cursor to updateListView, which fills the parallel Goods/Apicstr/Atime arrays that the gallery
 * index points into. Display loads one goods into shared fields, and the o* fields keep a snapshot
 * of what was shown so that reCount and savedata can tell an edit apart. Quantities come from
 * chkItems (one colour and one size) or from the AIncome activities (several colours or sizes),
 * and savedata writes them back to qitems as one row per non-zero colour/size cell. mMode drives
 * the exit button: 2 means editing, where the button cancels, and any other value means it returns
 * to the form.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.example.pupumeow.test.format.ItemData;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.main.AIncome;
import com.example.pupumeow.test.main.AIncomePc;
import com.example.pupumeow.test.main.AItem;
import com.example.pupumeow.test.main.APos;
import com.example.pupumeow.test.main.QPosff;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GalleryViewP extends Activity {
	
	/**
	 * Screen size in pixels, read once in onCreate. It picks the image, gallery and table cell
	 * sizes, and ImageAdapter uses it again to size thumbnails.
	 */
	int screenWidth;
	int Wheight;
	private Gallery mGallery01;  
	private ImageButton mImgBtnSearch;
	private ImageButton mImgBtnRobk;
	private EditText mEdSearch;
	private Button mBtnBrow;
	private Button mBtnNew;
	private Button mBtnDel;
	private Button mBtnExit;
    private ImageView mImage;
    private TextView mTextView01;
    private TextView mTextView02;
    private TextView mTextView03;
    private TextView mTextView07;
    private TextView mTextView08;
    private TextView mTextView09;
    private TextView mTextView10;
    /**
     * Set by Display when a price lookup through Qhis found a value. savedata then puts the
     * history marker into PS for rows whose quantity has no minus sign.
     */
    boolean bQHIS = false;
    /**
     * Taken from backout[8] in onCreate. Only the value 3 turns on the qc_ppri price-table lookup
     * in Display, and only together with header trade 3 and kind 31.
     */
    int sQhis =0;
	private LinearLayout mLayoutRoot = null;
	/**
	 * The image-click menu handles indices 0 to 6. Index 7 has no case and only closes the menu;
	 * its label is rewritten with the two standard prices when PSWD is not 1.
	 */
	private String[] DialogMenu = {"追蹤","調整定價","補印條碼","網頁附圖編輯輸出","瀏覽附圖(分享LINE WeChat MAIL 雲端列印)","會員單一商品追蹤","預購留貨清單","返回"};
	/**
	 * Base folder on external storage. The placeholder picture para/img_additem.png under it is
	 * shown whenever a goods picture is missing or not an image file.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() +  File.separator + "CWBuyer";
	
	/**
	 * chkItems labels nine preset discount buttons from DISC[0] to DISC[8], so this setting must
	 * hold at least nine comma-separated values.
	 */
	private final String[] DISC = Utilis.getIni(this, "QRP", "5X2QR", 9).split(",");
	/**
	 * onCreate reads backout[8], so this setting needs at least nine comma-separated fields.
	 */
	private final String[] backout = Utilis.getIni(this,"SYS","BACKOUT",9).split(",");
	/**
	 * Row labels of the stock table: colour numbers and colour names, kept in the same order as
	 * anumber and anames.
	 */
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	/**
	 * mSizeLink holds the table header: two label columns, then three columns per size. mCountRow
	 * maps a row index r to the key base r*100, and mCountCell maps base+column to cell text,
	 * which TableRowView reads.
	 */
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	
	/**
	 * Digit of the price column to use: Display reads column "P"+mTrade. It stays "5" unless a
	 * form header is loaded, and then it becomes the header's nTrade.
	 */
	String mTrade ="5";
	String mDept ="SOS";
	/**
	 * pMode picks the query in onCreate and later gates search, delete, roback and savedata to
	 * values of 2 or less. mMode is the edit state: 2 is editing, 1 is adding or browsing, 3 is
	 * browsing an entry that was being edited, and 0 is set by query mode 6.
	 */
	int pMode=1;
	int mMode=0;
	/**
	 * Form kind. Its first digit chooses the quantity column, so kind 31 uses UNIT30 and kind 20
	 * uses UNIT20.
	 */
	int nKind=30;
	String mKind=""+nKind;
	/**
	 * Largest number of goods to list, read from the HOST settings. It is used as the query LIMIT
	 * and as the threshold that closes the screen.
	 */
	String Maxx= null;
	String aInput=null;
	int Source=0;
	int sdbMode=0;
	Bundle bundle;
	PItemData dataH;
	
	private final int RESULT_GALLERYO = 5566;
	private Bitmap reflactionBitmap; 
	
	private String[] Apicstr;
	private String[] Atime;
	private String[] Goods;
	private String[] anames;
	private String[] anumber;
	private String[] asizes;
	private double[] attot;
	/**
	 * nUnit is the pack size read from qdetail UNIT, isUnit is 1 while the chkItems count is shown
	 * in packs, and counts is that shown count.
	 */
	int nUnit=0,isUnit=0,counts=0;
	String fNo=null;
	String mGoods=null;
	String mPics=null;
	String mTime=null;
	String mCountry=null;
	String mColor=null;
	String mColorno=null;
	String mySize=null;
	/**
	 * Discounts are percentages where 100 means no discount. defDiscount is the value passed in by
	 * the caller and is restored by Display for each goods.
	 */
	double dDiscount=100,dUnitprice=0,dSubprice=0,defDiscount=100;
	private double hisDiscount=100,hisUnitprice=0;
	private int nQhis=0;
	/**
	 * stdPrice0 and stdPrice1 are the goods' P0 and P1 prices. savedata stores P0 and uses P1 for
	 * ACOST. stdPrice5 is the P5 text, used as the key for the qc_ppri lookup.
	 */
	private double stdPrice0 = 0 ;
	private double stdPrice1 = 0 ;
	private String stdPrice5 = "" ;
	/**
	 * units is the total quantity of the current entry and sumsubs its subtotal; both are reset to
	 * 0 at the start of every Display.
	 */
	double units=0,sumsubs=0;
	/**
	 * 0 when the two DEPT settings read in onCreate match, otherwise 1. Together with mDept it
	 * chooses how the stock table is summed.
	 */
	int nPart=0;
	/**
	 * 1 only while the current goods already has qitems rows in this form at mTime. Delete depends
	 * on it, and savedata then replaces those rows instead of adding new ones.
	 */
	int isIn=0;
	/**
	 * records is the number of goods loaded by updateListView. oposition is the gallery index
	 * currently shown, and later clicks and redisplays reuse it.
	 */
	int records =0,oposition=0;
	String strRes="";
	/**
	 * Grid strings for one goods: sizes are separated by ASCII commas, while colour numbers and
	 * names are separated by full-width commas. mSplitList gives one size list per colour, so two
	 * colours and three sizes might read "1,0,2，0,0,1".
	 */
	private String mSplitSizes=null,mSplitColorNo=null,mSplitColor=null,mSplitList=null;
	/**
	 * Snapshot of quantity, grid, price and discount taken when a goods is shown. reCount,
	 * savedata and the cancel path compare against it or restore it; oSplitList2 is the grid saved
	 * just before AIncome opens.
	 */
	private double ounits=0;
	private String oSplitList=null,oSplitList2=null;
	private double oUnitprice=0;
	private double oDiscount=100;
	
	private final int RESULT_INCOME = 1005;
	private final int RESULT_AITEM = 1200;
	/**
	 * tableHeight is the stock-table cell height. tabless is the divisor of the screen width for
	 * number cells, so a larger value gives narrower cells.
	 */
	int tableHeight=30,tabless=8;
	/**
	 * modify is returned to the caller as GVP_modify. change set to 0 makes the next reCount use
	 * the fields as they are instead of parsing them back from the text views.
	 */
	int modify=0,localmodify=0,change=1;
	
	//單價或折扣變動時重算小計
    private TextWatcher watcherPrice = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        	
        }
        
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			reCount();
		}
    };
    /**
     * Lays out for the screen size, decodes the launch settings, runs the first gallery query,
     * then wires every listener. If exactly one goods is found, quantity entry opens at once.
     */
    @SuppressWarnings("deprecation")
    @Override   
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        screenWidth = dm.widthPixels;
        Wheight = dm.heightPixels;

        setContentView(R.layout.gallerysp);
        mGallery01 = (Gallery) findViewById(R.id.myGallery1);  
        mImage = (ImageView) findViewById(R.id.imageView105);  
        mImgBtnSearch = (ImageButton) findViewById(R.id.imageButton15);
        mImgBtnRobk = (ImageButton) findViewById(R.id.imageButton16);
        mEdSearch = (EditText) findViewById(R.id.edSearch);
        
        mBtnBrow = (Button) findViewById(R.id.btn_grybrow);
        mBtnNew = (Button) findViewById(R.id.btn_newitem);
        mBtnDel = (Button) findViewById(R.id.btn_grydel);
        mBtnExit = (Button) findViewById(R.id.btn_gryexit);
        // Branches are tried in order and the first match wins. For example, 720×1280 fails the
        // first five and matches "≤800 and ≤1280", giving a 500×600 image, tableHeight 38 and
        // tabless 8. The "≤576/≤1024" branch is reached only for heights 1001–1024, and the
        // "≤600/≤1018" branch only for widths 577–600 with heights 1001–1018.
        if(screenWidth <= 480 && Wheight <=  800){
        	mImage.getLayoutParams().width = 270;
            mImage.getLayoutParams().height = 350;
            mGallery01.getLayoutParams().height = 120;
        }else if(screenWidth <= 600 && Wheight <=  1000){
        	mImage.getLayoutParams().width = 330;
            mImage.getLayoutParams().height = 450;
            mGallery01.getLayoutParams().height = 120;
            tabless=8;
        }else if(screenWidth <= 576 && Wheight <=  1024){
        	mImage.getLayoutParams().width = 400;
            mImage.getLayoutParams().height = 600;
            mGallery01.getLayoutParams().height = 120;
            tabless=8;
        }else if(screenWidth <= 600 && Wheight <=  1018){
        	mImage.getLayoutParams().width = 400;
            mImage.getLayoutParams().height = 500;
            mGallery01.getLayoutParams().height = 120;
            tabless=8;
        }else if(screenWidth <= 800 && Wheight <=  1000){
        	mImage.getLayoutParams().width = 500;
            mImage.getLayoutParams().height = 500;
            mGallery01.getLayoutParams().height = 120;
            tableHeight=24;
            tabless=10;
        }else if(screenWidth <= 800 && Wheight <=  1280){
        	mImage.getLayoutParams().width = 500;
            mImage.getLayoutParams().height = 600;
            mGallery01.getLayoutParams().height = 120;
            tableHeight=38;
            tabless=8;
        }else if(screenWidth <= 900 && Wheight <=  1600){
        	mImage.getLayoutParams().width = 500;
            mImage.getLayoutParams().height = 700;
            mGallery01.getLayoutParams().height = 250;
            tableHeight=30;
            tabless=10;
        }else if(screenWidth <= 1200 && Wheight <=  1920){
        	mImage.getLayoutParams().width = 550;
            mImage.getLayoutParams().height = 800;
            mGallery01.getLayoutParams().height = 250;
            tableHeight=60;
            tabless=8;
        }else if(screenWidth <= 1440 && Wheight <=  2560){
        	mImage.getLayoutParams().width = 800;
            mImage.getLayoutParams().height = 1200;
            mGallery01.getLayoutParams().height = 300;
            tableHeight=100;
            tabless=10;
        }else{
        	mImage.getLayoutParams().width = 550;
            mImage.getLayoutParams().height = 800;
            mGallery01.getLayoutParams().height = 250;
            tableHeight=50;
            tabless=10;
        }
        mTextView01 = (TextView) findViewById(R.id.textViewg1);
        mTextView02 = (TextView) findViewById(R.id.textViewg2);
        mTextView03 = (TextView) findViewById(R.id.textViewg3);
        mTextView07 = (TextView) findViewById(R.id.textViewg7);
        mTextView08 = (TextView) findViewById(R.id.textViewg8);
        mTextView09 = (TextView) findViewById(R.id.textViewg9);
        mTextView10 = (TextView) findViewById(R.id.textViewg10);
        
        mLayoutRoot = (LinearLayout) this.findViewById(R.id.root);
        
        // Field order: batch or search text, history flag, discount, form number, kind, mode,
        // source, department, creation time. The extra must hold at least nine fields.
        String[] arrayW =  this.getIntent().getExtras().getString("GalleryChild").split(",");
        final String batch = arrayW[0];
        nQhis = Utilis.toInt(arrayW[1]);
        sQhis = Utilis.toInt(backout[8]);
        dDiscount = Utilis.toDouble(arrayW[2]);
        mTime = arrayW[8];
        oDiscount = dDiscount;
        defDiscount = dDiscount;
        hisDiscount = dDiscount;
        
        fNo = arrayW[3];
        nKind = Utilis.toInt(arrayW[4]);
        // A kind of zero or less, or one that does not parse, falls back to 30.
        if(nKind<=0){nKind=30;}
        mKind = ""+nKind;
        mMode= Utilis.toInt(arrayW[5]);
        pMode = mMode;
        // mMode collapses these caller modes to 1, while pMode keeps the original value so the
        // right query is built below.
        if(mMode==7 ||mMode==8 ||mMode==2 || mMode==3 || mMode==4)
	     	    mMode = 1;
        Source= Utilis.toInt(arrayW[6]);
        mDept = arrayW[7];
        // The form header is loaded only when a form number is given. Otherwise dataH stays null,
        // mTrade stays "5", and the code below checks dataH for null before using it.
        if(fNo.length()>0){
        	dataH=DBUtil.PItem.getData(this,fNo,mKind,true);
        	mTrade=""+dataH.nTrade;    
        }
        if(Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6)))nPart=0;
        else nPart=1;
        if(Utilis.getIni(this, "SYS", "SDB", 7).equalsIgnoreCase("1"))sdbMode=1;
        // With PSWD 1, kinds 10, 20 and 21 hide the country, unit price, discount and subtotal
        // views.
        if(QPosff.PSWD==1){
            if(nKind==10 ||nKind==20 || nKind==21){
            	mTextView03.setVisibility(View.INVISIBLE);
        		mTextView07.setVisibility(View.INVISIBLE);
        		mTextView08.setVisibility(View.INVISIBLE);
        		mTextView10.setVisibility(View.INVISIBLE);
            }
        }
        // The setting index is the kind's tens digit, so kind 31 reads entry 3.
        Maxx = Utilis.getIni(this, "HOST", "MAXITEM", nKind/10);

		StringBuffer mySqlBuf = new StringBuffer();
		String[] sqlArgs = null;
        // Picks the goods query from pMode. Modes 3, 4, 5, 7, 8 and 9 are then rewritten to 1 or
        // 2, so search, delete, roback and savedata treat them as the matching base mode. Queries
        // that select the constant '0' as the third column leave "0" in Atime.
        if(pMode==2){
        	mySqlBuf.append("select distinct GOODSNO,PIC,CREATEDATETIME from qitems");
        	mySqlBuf.append(" where FORMNO=? and GOODSNO =? and CREATEDATETIME=?");
        	mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
        	sqlArgs = new String[]{fNo, batch, mTime};
        }else if(pMode==0){
        	mySqlBuf.append("select distinct GOODSNO,PIC,CREATEDATETIME from qitems");
        	mySqlBuf.append(" where FORMNO=?");
        	mySqlBuf.append(" and QKIND =?");
        	mySqlBuf.append(" order by GOODSNO ");
        	sqlArgs = new String[]{fNo, mKind};
        }else if(pMode==1){
        	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qitems");
        	mySqlBuf.append(" where GOODSNO like  ?");
        	mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT '" + Maxx + "'");
        	sqlArgs = new String[]{"%" + batch + "%"};
        }else if(pMode==3){
        	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qitems");
        	mySqlBuf.append(" where SOURCENO like ?");
        	mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT '" + Maxx + "'");
        	sqlArgs = new String[]{batch + "%"};
        	pMode=2;
		}else if(pMode==6){
        	mySqlBuf.append("select distinct GOODSNO,PIC,CREATEDATETIME from qitems");
        	mySqlBuf.append(" where FORMNO=?");
        	mySqlBuf.append(" and QKIND =?");
        	sqlArgs = new String[]{fNo, mKind};
        	mySqlBuf.append(" order by GOODSNO ");
        	mMode=0;
        }else if(pMode==7){
        	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qitems");
        	mySqlBuf.append(" where GOODSNAME like  ?");
        	mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT '" + Maxx + "'");
        	sqlArgs = new String[]{"%" + batch + "%"};
         	pMode=1;
		}else if(pMode==8){
        	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qdetail");

        	if(Source==0)mySqlBuf.append(" where GOODSNO =?");
        	else mySqlBuf.append(" where SOURCENO =?");
         	mySqlBuf.append(" order by BATCH DESC LIMIT 1");
         	sqlArgs = new String[]{batch};
         	pMode=1;
        }else if(pMode==5){
         	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qdetail");
         	if(Source==0){
         		mySqlBuf.append(" where GOODSNO like  ?");
         		sqlArgs = new String[]{"%" + batch + "%"};
         	}else{
         		mySqlBuf.append(" where SOURCENO like  ?");
         		sqlArgs = new String[]{batch + "%"};
         	}
         	
       		mySqlBuf.append(" order by BATCH DESC LIMIT '" + Maxx + "'");
       		pMode=1;
        }else if(pMode==4){
         	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qdetail");
         	mySqlBuf.append(" where GOODSNAME like  ?");
       		mySqlBuf.append(" order by BATCH DESC LIMIT '" + Maxx + "'");
       		sqlArgs = new String[]{"%" + batch + "%"};
       		pMode=1;
        }else if(pMode==9){
         	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qdetail");
         	mySqlBuf.append(" where PS like ?");
       		mySqlBuf.append(" order by BATCH DESC LIMIT 300");
       		sqlArgs = new String[]{"%" + batch + "%"};
       		pMode=1;
        }
                
        SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
        Cursor cs = db.rawQuery(mySqlBuf.toString(), sqlArgs);
       	
    	if(cs.getCount() > 0)
    	{//如果資料表中有資料 
    		// Reaching Maxx rows means the LIMIT may have cut the list. The screen is closed with
    		// GVP_modify 0 instead of showing a partial gallery.
    		if(cs.getCount()>=Utilis.toInt(Maxx)){
    			Toast.makeText(this, "超過"+Maxx+"筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();	
    			Intent intentS = new Intent();
 			  	intentS.putExtra("GVP_modify",0);
 			    setResult(RESULT_OK,intentS);
    			cs.close();
    	        db.close();
    			finish();
    		}else{
    		updateListView(cs);
    		Display(0,1);
    		}
    	}  
    	// A single match that is not a plain form listing goes straight to quantity entry.
    	if(pMode!=0 && records==1)
    		visitAincome();
    	
        cs.close();
        db.close();
        
        // A tap shows the goods with its stock table and then opens quantity entry. A long press
        // vibrates and only shows it.
        mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {    
        	public void onItemClick(AdapterView<?> parent, View v, final int position, long ids) {
        		Display(position,1);
        		oposition=position;
        		visitAincome();
          }   
        });    	
        mGallery01.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){ 
        	@Override
        	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
        		Utilis.runVibrate(GalleryViewP.this);
        		Display(position,1);
        		oposition=position;
        		return true; 
        	} 
        });  
        // Selection also fires when the gallery scrolls. It redisplays only when the index
        // changed, and passes 0 so the slower stock-table rebuild is skipped.
        mGallery01.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){
        	
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
            	if(arg2!=oposition){
            		Display(arg2,0);
            		oposition=arg2;
            	}
            }
            public void onNothingSelected(AdapterView<?> arg0) {  
            } 
        }); 
        // Opens the function menu. Choices 0 and 5 both open QHis for this goods: 0 with an empty
        // user, 5 with the header's user. Choice 1 edits list prices, 2 opens AIncome in item_mode
        // 4, 3 and 4 open the web gallery and MkqrList, and 6 opens GalleryViewO, whose result is
        // handled in onActivityResult.
        mImage.setOnClickListener(new View.OnClickListener() {
      	  
            @Override
            public void onClick(View v) {
      	    Utilis.runVibrate(GalleryViewP.this);
      	    // String concatenation joins the two doubles directly, so prices 120.0 and 80.0 show
      	    // as "(120.080.0)".
      	    if(QPosff.PSWD !=1 ){
	      	    DialogMenu[7]="返回("+stdPrice1+stdPrice0+")";
      	    }
            DialogUtilis.showDialog(GalleryViewP.this, "請選擇以下功能",-1,DialogMenu,new IDialog() {
            	
                    @Override
                    public void onDialogFinish(int RQC, String ret) {

                    	switch (RQC) {
                        case 0:
                        	Intent intent = new Intent();
                        	intent.putExtra("QHis_kind", nKind);
                        	intent.putExtra("QHis_mode", 1);
                        	intent.putExtra("QHis_User", "");
                        	intent.putExtra("QHis_Goods", mGoods);
                        	intent.setClass(GalleryViewP.this, QHis.class);
	                		startActivity(intent);
                        	break;
                        case 1:
                        	chgItems();
                        	break;
                        case 2:
                        	intent = new Intent();
       		                intent.putExtra("mid", 0);
       		                intent.putExtra("batch",mGoods);
       		                intent.putExtra("item_mode", 4);
       		                intent.putExtra("cong", 1);
	                		
       		  	            intent.putExtra("unit",nUnit);
	       		  	        intent.putExtra("size",mSplitSizes);
	       		  	        intent.putExtra("colorno",mSplitColorNo);
	       		  		    intent.putExtra("color",mSplitColor);
	       		            intent.putExtra("countlist",mSplitList);
	       		            intent.putExtra("mkind",mKind);
	       		            intent.putExtra("unitprice",dUnitprice);
	       		            intent.putExtra("discount",dDiscount);
	       		            if(QPosff.isOnkey ==1){
	                            intent.setClass(GalleryViewP.this,AIncomePc.class);
	                        }else{
                            intent.setClass(GalleryViewP.this,AIncome.class);
	                        }
                            startActivity(intent);
	                        break;
                        case 3:
                        	Bundle bu = new Bundle();
                			intent = new Intent();
                			Bundle bS = new Bundle();
                			// The web gallery receives the goods number followed by ",0,0",
                			// matching the comma-separated GalleryChild format.
                			bS.putString("GalleryChild", mGoods+","+0+","+0);
                        	intent.setClass(GalleryViewP.this, GalleryViewWeb.class);
                        	intent.putExtras(bS);
                        	startActivity(intent);
                        	break;
                        case 4:
                        	bu = new Bundle();
                			intent = new Intent();
                			bS = new Bundle();
                			bS.putString("MkqrList", mGoods+","+0+","+0);
                        	intent.setClass(GalleryViewP.this,MkqrList.class);
                        	intent.putExtras(bS);
                        	startActivity(intent);
                        	break;
                        case 5:
                        	intent = new Intent();
                        	intent.putExtra("QHis_kind", nKind);
                        	intent.putExtra("QHis_mode", 1);
                        	intent.putExtra("QHis_User", dataH != null ? dataH.mUser : "");
                        	intent.putExtra("QHis_Goods", mGoods);
                        	intent.setClass(GalleryViewP.this, QHis.class);
	                		startActivity(intent);
	                		break;
                        case 6:
                    		intent = new Intent();
                    		intent.putExtra("GalleryUser", "");
 	                        intent.putExtra("GalleryGoods",mGoods);
 	                        // GalleryViewO receives a raw SQL condition fragment that embeds the
 	                        // goods number.
 	                        intent.putExtra("GalleryASK"," and GOODSNO='"+mGoods+"' ");
 	                        intent.putExtra("FormNo","");
 	                        intent.putExtra("GalleryQKIND", mKind);
 	                        intent.putExtra("GalleryMode",1);
 	                        intent.setClass(GalleryViewP.this, GalleryViewO.class);
	                        startActivityForResult(intent,RESULT_GALLERYO);
                        	break;
                        }
                    }
             });
         }
     });
    
        mImgBtnSearch.setOnClickListener(new View.OnClickListener() {
      	    @Override
            public void onClick(View v) {
      		  // Search works only in form or browse modes and only with non-empty text. The text
      		  // is upper-cased before querying.
      		  if(pMode <=2 && mEdSearch.getText().toString().length() > 0){
      			aInput = mEdSearch.getText().toString().toUpperCase();
      			searched();
      		  }
            }
        });
        
        mImgBtnRobk.setOnClickListener(new View.OnClickListener() {
      	    @Override
            public void onClick(View v) {
      		  roback();
            }
        });
        
        mBtnDel.setOnClickListener(new View.OnClickListener() {
      	  
            @Override
            public void onClick(View v) {
            	// Deletes the current entry's rows, matched by form, kind, goods and creation
            	// time, and only when it exists (isIn 1). The snapshot price, discount and grid
            	// are restored and units set to 0. change is set to 0 so the recount fired by the
            	// first setText uses these fields, and the following Display finds no rows and
            	// switches to add mode.
            	if(pMode <=2 && isIn==1){
                	SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
                	String[] args = { fNo ,mKind,mGoods,mTime};

                    db.delete("qitems", "FORMNO=? and QKIND=? and GOODSNO=?  and CREATEDATETIME=?", args);
                    db.close();
               	    modify=1;
               	    dDiscount = oDiscount;
            		dUnitprice = oUnitprice ;
            		mSplitList = oSplitList;
            		units=ounits=0;
            		change = 0;
            		
            		mTextView07.setText(""+dUnitprice);
            		mTextView08.setText(""+dDiscount);
					mTextView09.setText(""+units);
						
            		mMode = 1;
               	    Display(oposition,1);
            	    chkMode();
            	}
            }
        });
        // Opens AItem to create a goods. item_from is 2 for source 0 and 3 otherwise, and the new
        // batch comes back through RESULT_AITEM.
        mBtnNew.setOnClickListener(new View.OnClickListener() {
        	  
            @Override
            public void onClick(View v) {
      	    Utilis.runVibrate(GalleryViewP.this);
            	Intent intent = new Intent();
   			    intent.setClass(GalleryViewP.this, AItem.class); // 切換Activity
     		    intent.putExtra("item_mode", 0);
     		    intent.putExtra("item_mid", 0);
     		    if(Source==0)
     		    	intent.putExtra("item_from",2);
     		   	else  
     		        intent.putExtra("item_from",3);
     		    startActivityForResult(intent,RESULT_AITEM);
            }
        });
        mBtnBrow.setOnClickListener(new View.OnClickListener() {
          	  
            @Override
            public void onClick(View v) {
            	Display(oposition,1);
            	visitAincome();
            }
        });
        mBtnExit.setOnClickListener(new View.OnClickListener() {
        	  
            @Override
            public void onClick(View v) {
            	// While editing, the button cancels: the snapshot values are put back and the
            	// views reset. Otherwise it closes the screen and reports whether anything was
            	// changed.
            	if(mMode==2){
            		change = 0;
            		
            		dDiscount = oDiscount;
            		mTextView08.setText(""+dDiscount);
            		dUnitprice = oUnitprice;
            		mTextView07.setText(""+dUnitprice);
            		mSplitList = oSplitList;
            		units=ounits;
            		mTextView09.setText(""+units);
            		mMode=1;
            		chkMode();
            	}else{
            		Intent intentS = new Intent();
     			    intentS.putExtra("GVP_modify",modify);
     			    
     			    setResult(RESULT_OK,intentS);
     			   finish();
            	}
            }
        });
        
        ((TextView)findViewById(R.id.textViewg7)).addTextChangedListener(watcherPrice);
        ((TextView)findViewById(R.id.textViewg8)).addTextChangedListener(watcherPrice);    
        
        // Enter runs the search when the field has text. Enter on an empty field only keeps focus
        // there. Both cases return true so the key is consumed.
        mEdSearch.setOnKeyListener(new View.OnKeyListener() {
        	  
            public boolean onKey(View v, int keyCode, KeyEvent event) {
      		  if (event.getAction() == KeyEvent.ACTION_DOWN) {
                   if ((keyCode == KeyEvent.KEYCODE_ENTER ) && (mEdSearch.getText().toString().length() > 0)){
                    	  
                    	    aInput = mEdSearch.getText().toString().toUpperCase();
                    	    searched();
                    	    return true;
                   }else if(keyCode == KeyEvent.KEYCODE_ENTER){
                	   mEdSearch.requestFocus();
                	   return true;
                   }
      		  }
                return false;
            }
        });
        mEdSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                	mEdSearch.getSelectionStart();
                }
            }
        });
        // When focus lands on the browse button, it is moved back to the search field so scanners
        // and keyboards keep typing into it.
        mBtnBrow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                	mEdSearch.requestFocus();
                }
            }
        });

    }
    /**
     * One colour (no full-width comma) and one size (no ASCII comma) use the chkItems dialog.
     * Otherwise AIncome or AIncomePc, chosen by QPosff.isOnkey, gets the whole grid. The grid,
     * price and discount are saved first so onActivityResult can tell whether they changed.
     */
    private void visitAincome(){
    	
    	if(mSplitColorNo.indexOf("，")<0 && mSplitSizes.indexOf(",")<0)chkItems();
    	else{//單點具有多色或多碼
 		    oSplitList2 = mSplitList;
 		    oUnitprice= dUnitprice;
 		    oDiscount = dDiscount;
        	Intent intent = new Intent();
        	intent.putExtra("mid", 0);
            intent.putExtra("batch",mGoods);
            intent.putExtra("item_mode", 2);
            intent.putExtra("cong", 1);
        	
		    intent.putExtra("unit",nUnit);
	  	    intent.putExtra("size",mSplitSizes);
	  	    intent.putExtra("colorno",mSplitColorNo);
	  		intent.putExtra("color",mSplitColor);
            intent.putExtra("countlist",mSplitList);
            intent.putExtra("mkind",mKind);
            intent.putExtra("unitprice",dUnitprice);
            intent.putExtra("discount",dDiscount);
            if(QPosff.isOnkey ==1){
            	intent.setClass(this,AIncomePc.class);
            }else{
        	    intent.setClass(this,AIncome.class);
            }
    	    startActivityForResult(intent,RESULT_INCOME);
    	}
    }
    /**
     * Writes only when the grid, discount or price differs from the snapshot, and only to the
     * database when a form number exists. Goods fields are taken from the newest qdetail row by
     * BATCH, or if there is none from the newest qitems row. The mode, gallery and header totals
     * are refreshed afterwards in either case.
     */
    private void savedata(){
		if((pMode<=2 || pMode==8 ) && (!oSplitList.equalsIgnoreCase(mSplitList) || oDiscount != dDiscount || oUnitprice != dUnitprice)){
    		if(fNo.length()>0){
	            SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
	        	StringBuffer mySqlBuf = new StringBuffer();
	        	ContentValues value = new ContentValues();
	        	// value is first passed with the header to APos.upDBH in mode 2, and the goods
	        	// fields below are put into the same ContentValues after that.
	        	APos.upDBH(this,2,fNo,value,dataH);
	
		        mySqlBuf.append("select  * from qdetail");
		        mySqlBuf.append(" where GOODSNO=?");
		        mySqlBuf.append(" order by BATCH DESC LIMIT 1");
	      	    Cursor cursor =  db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
	      	    if(cursor.getCount() > 0){
	      	    	cursor.moveToFirst();
	      	    	ItemData dataI = DBUtil.CItem.parseData(cursor, true);
		      	    value.put("ID", dataI.nState);
		      	    value.put("QKIND", mKind);
	                value.put("SUPPLY", dataI.supply);//-------------------廠商代號
	                value.put("SOURCENO", dataI.sourceNo);//-------------------原始貨號
	                value.put("GOODSNO", mGoods);
	                // Goods type and country are stored as names from qc_type and qc_country. When
	                // the id has no match, the raw id is stored instead.
	                Cursor csT = db.rawQuery("select GOODTYPE from qc_type where `_ID`="+dataI.nGoodsType,null);
	    		    if(csT.getCount() > 0){
	    		    	csT.moveToFirst();
	    		    	value.put("GOODSTYPE", csT.getString(0));
	    		    }else{
	    		    	value.put("GOODSTYPE", dataI.nGoodsType);
	    		    }
	    		    csT.close();
	                value.put("GOODSNAME", dataI.goodsname);
	                value.put("DISCOUNT", dDiscount);//----------------------------折扣
	                value.put("P1", dataI.dP1);
	                value.put("P2", dataI.dP2);
	                value.put("P3", dataI.dP3);
	                value.put("P4", dataI.dP4);
	                value.put("P5", dataI.dP5);
	                value.put("ORDDATE", dataI.nUnit);
	                value.put("RATE", dataI.dBillRate);
	                value.put("PIC", dataI.pic1);
					value.put("SEASON", dataI.nSeason);
		    		value.put("BATCH", dataI.batch);
					
					Cursor csC =  db.rawQuery("select NAME from qc_country where _ID="+dataI.nCountry,null);
		    		if(csC.getCount() > 0){
		    			csC.moveToFirst();
	                    value.put("COUNTRY", csC.getString(0));
                        
			    	}else{
			    		value.put("COUNTRY", dataI.nCountry);
			      	}
		    		csC.close();
	                value.put("YEAR", dataI.nUnit2);
	                stdPrice0 = dataI.dP0;
	                stdPrice1 = dataI.dP1;
	      	    }else{
	      	    	mySqlBuf.delete(0,mySqlBuf.toString().length()); 			
        	    	mySqlBuf.append("select  * from qitems");
        	    	mySqlBuf.append(" where GOODSNO=?");
        	    	mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
        	    	Cursor cursor1 =  db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
		    		if(cursor1.getCount() > 0){
		    			cursor1.moveToFirst();
		    			PItemData dataI = DBUtil.PItem.parseData(cursor1);
			  			value.put("ID",dataI.nID);
			  			value.put("QKIND", mKind);
	                	value.put("SUPPLY", dataI.mSupply);//-------------------廠商代號
	                	value.put("SOURCENO", dataI.mSourceNo);//-------------------原始貨號
	                	value.put("GOODSNO", mGoods);
	                	value.put("GOODSTYPE", dataI.mGoodsType);//-------------------類別
	                	value.put("GOODSNAME", dataI.mGoodsName);//-------------------品名
	                	value.put("DISCOUNT", dDiscount);//----------------------------折扣
	                	value.put("P1", dataI.dP1);
	                	value.put("P2", dataI.dP2);
	                	value.put("P3", dataI.dP3);
	                	value.put("P4", dataI.dP4);
	                	value.put("P5", dataI.dP5);
	                	value.put("ORDDATE", dataI.mOrddate);// 交貨日期
	                	value.put("RATE", dataI.dRate);
	                	value.put("PIC", dataI.mPic);
			        	value.put("SEASON", dataI.nSeason);
			        	value.put("BATCH", dataI.mBatch);//---------------------------批號
		    		    value.put("COUNTRY", dataI.mCountry);
		                value.put("YEAR", dataI.mYear);//-------------------年
		                stdPrice0 = dataI.dP0;
		                stdPrice1 = dataI.dP1;
		    		}
		    		cursor1.close();
	      	    	}
	      	    // An existing entry is replaced: its old rows are deleted and the new rows keep
	      	    // mTime as CREATEDATETIME. The kind is matched on its first digit, so kind 31
	      	    // removes rows of "3%" kinds such as 30 and 31.
	      	    if(isIn==1){
	      	    	String[] args ={ fNo,mKind.substring(0,1)+"%",mGoods,mTime};
    	     	    db.delete("qitems", "FORMNO=? and QKIND LIKE ? and GOODSNO=?  and CREATEDATETIME=? ", args);
    	     	    value.remove("CREATEDATETIME");
	      	    	value.put("CREATEDATETIME", mTime);
	      	    }
		    cursor.close();
		    // Expands the grid into one row per non-zero colour/size cell. Colours "A1，B2", sizes
		    // "S,M" and list "2,0，0,1" give two rows: goods-A1-S with 2 and goods-B2-M with 1.
		    // listh needs one entry per colour, and each entry needs one value per size.
		    anames = mSplitColor.split("，");
            anumber = mSplitColorNo.split("，");
            asizes = mSplitSizes.split(",");
            value.put("UNIT2", mSplitColorNo);
    	    value.put("COLORS", mSplitColor);
    	    value.put("SIZES", mSplitSizes);
    	    ContentValues valueSTD=value;
            String[] listh = mSplitList.split("，");
            for(int i=0;i<anames.length;i++){
          	    value=valueSTD;
     	        value.put("COLOR", anumber[i]);//廠內色號
    		    value.put("UNIT1", anames[i]);//顏色
    		    String[] listi = listh[i].split(",");
    		    for(int j=0;j<asizes.length;j++){
    			    if(Utilis.toInt(listi[j])!=0){
			            value.put("GOODSNOS",mGoods+"-"+anumber[i]+"-"+asizes[j]);
			            value.put("SIZE", asizes[j]);
			            // ACOST is quantity × stdPrice1, passed through Utilis.dedb with 3.
			            value.put("ACOST", Utilis.dedb(Utilis.toInt(listi[j])*stdPrice1,3));
                        // All four kind columns are zeroed, then only the current kind's column
                        // receives the quantity; for kind 31 that is UNIT30. UNIT gets the
                        // quantity only for checked headers of kind 30 or 31.
                        value.put("UNIT10", 0);
    			        value.put("UNIT20", 0);
    			        value.put("UNIT30", 0);
    			        value.put("UNIT40", 0);
    			        
    			        value.remove("UNIT"+mKind.substring(0,1)+"0");
    			        if(dataH.mIscheck!=null && dataH.mIscheck.equalsIgnoreCase("Y") && (mKind.equalsIgnoreCase("30") ||mKind.equalsIgnoreCase("31")))
    			            value.put("UNIT", Utilis.toInt(listi[j]));
    			        else
    			            value.put("UNIT", 0);
    			        value.put("UNIT"+mKind.substring(0,1)+"0", Utilis.toInt(listi[j]));
    			        value.put("UNITPRICE",dUnitprice);
    			        value.put("P0", stdPrice0);
    			        // With sdbMode 0 the subtotal is rounded to a whole number. For example, 3
    			        // × 199 × 85 / 100 = 507.45 gives 507. Otherwise it is passed through
    			        // Utilis.dedb with 2.
    			        if(sdbMode==0)
    			            value.put("SUBPRICE", Math.round(Utilis.toInt(listi[j])*dUnitprice*dDiscount/100));
    			        else
    			        	value.put("SUBPRICE", Utilis.dedb(Utilis.toInt(listi[j])*dUnitprice*dDiscount/100,2));
    			        
    			        // PS gets the history marker for a history-priced row, or the other marker
    			        // when the quantity text holds a minus sign. A discount strictly between 0
    			        // and 100 is then appended as an integer, so 85 gives, for example, "追85".
    			        String mPS = "";
    			        if(bQHIS && listi[j].indexOf("-")< 0)
    			        	mPS = "追";
    			        else if(listi[j].indexOf("-")>=0)mPS = "退";
    			        if(dDiscount<100 && dDiscount > 0)
    			        	mPS+=(int)dDiscount;
    			        value.put("PS", mPS);
    			        
    			        // For every kind except 10, DBUtil.getStk records the counterpart's stock
    			        // state in FINEDATE. A toast appears when that text contains the shortage
    			        // phrase after its first character.
    			        if(nKind != 10){
    			        	String stkAt = DBUtil.getStk(this,db,nKind,dataH.mDeptno,dataH.mUser,mGoods+"-"+anumber[i]+"-"+asizes[j],Utilis.toInt(listi[j]));
    			        	value.put("FINEDATE", stkAt) ;//存放當時對方庫存狀態
    			        	if( stkAt.indexOf("庫存不足") > 0)
    			        		Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
    			        }else value.put("FINEDATE", "") ;

                        db.insert("qitems", null, value);
    		    	}
    		    }
    	    }
            valueSTD.clear();
            value.clear();
            db.close();
            // oSplitList is moved forward to the saved grid so a later compare starts from what is
            // now stored.
            oSplitList=mSplitList;
    		}
    		
    		// After saving, the screen returns to mode 1, redisplays the goods, clears the search,
    		// reloads the form's gallery through roback, and then calls PosUtilis.reCountHead for
    		// this form and kind.
    		mMode=1;
    		chkMode();  
    		Display(oposition,1);
            mEdSearch.requestFocus();
        	mEdSearch.setText("");
        	roback(); 
        	PosUtilis.reCountHead(this,fNo,"",mKind,sdbMode);
		}
    	
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
          // Back behaves like the return branch of the exit button: it skips the cancel-edit step
          // and reports modify to the caller.
          if (keyCode == KeyEvent.KEYCODE_BACK) {
      		  Intent intentS = new Intent();
 			  intentS.putExtra("GVP_modify",modify);
 			  setResult(RESULT_OK,intentS);
 			  finish();
 		  
              return true;
          }
  		  return super.onKeyDown(keyCode, event);
    }
    /**
     * With change 1, the price is read from its view and rounded to a whole number, and the
     * discount is read as typed. With change 0 the current fields are used, and change is then set
     * back to 1. For example, price 250, discount 90 and 4 units give a subtotal of 900. Any
     * difference from the snapshot switches to mode 2 and sets modify.
     */
    private void reCount(){
      	if(change==1){
        	dUnitprice = Math.round(Utilis.toDouble(mTextView07.getText().toString()));
            dDiscount = Utilis.toDouble(mTextView08.getText().toString());
        }
      	change = 1;
        if(sdbMode==0)
            dSubprice=Math.round(dUnitprice*dDiscount*units/100);
        else 
        	dSubprice=Utilis.dedb(dUnitprice*dDiscount*units/100,2);
        mTextView10.setText(""+dSubprice);
        if(dDiscount != oDiscount || dUnitprice != oUnitprice || !TextUtils.equals(mSplitList, oSplitList)){
        	mMode=2;
        	modify=1;
        	chkMode();
        }else{
        	mMode=1;
        	chkMode();
        }
    }
    /**
     * 建立一個包含圖片列表的List。
     */  
    private List<String> buildPicList() {  
        //建立一個List物件。  
        List<String> it = new ArrayList<String>();  
        //將圖片的位置(路徑)加入List。  
        for (int i=0;i<records;i++){
        	
            // Only the file extension is checked here. A path that ends in an image extension is
            // listed even if the file is absent, and Display later swaps in the placeholder for
            // the large view.
            if(getImageFile(Apicstr[i]))
            	it.add(Apicstr[i]);
            else
            	it.add(filepath + "/para/img_additem.png");
        }
        return it;  
    }  
    /**
     * Takes the text after the last dot, lower-cased, and compares it with five picture
     * extensions. "a.JPG" gives "jpg" and true; a name with no dot is compared as a whole.
     */
    private boolean getImageFile(String fName){
        boolean re;
        //file路徑去除尾部檔名後取得附檔名
        String end=fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase();
        //判斷是否為圖片檔
        if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")){
          re = true;
        } else {
          re = false;
        }
        return re;
    }
   
    private void searched(){
    	String aInput = this.aInput;
    	if(this.aInput.substring(0,1).equalsIgnoreCase("*")){
    			this.aInput.substring(1);
    	}
    	// Queries through DBUtil.GVSQL with the search text and source. Hits replace the gallery
    	// and show the first goods. With exactly one hit, quantity entry opens at once; the cursor
    	// is moved back to its first row first because updateListView leaves it after the end.
    	if(pMode<=2){
            SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
            Cursor cs=DBUtil.GVSQL(this,db,this.aInput,Source,0,0);

    		if (cs.getCount() > 0)//資料庫中有資料
    		{
    			updateListView(cs);
    			Display(0,1);
    		} else {
    			Toast.makeText(this, "查無此商品!", Toast.LENGTH_SHORT).show(); 
    			mEdSearch.requestFocus();
    		}
           	if(records==1 && cs.getCount() == 1){
        		cs.moveToFirst();
        		visitAincome();
        	}
            cs.close();
            db.close();
    	}
    	mEdSearch.setText("");
    }
    
    /**
     * Copies the goods number, picture path and time columns of every row into arrays sized to the
     * row count, so gallery index i matches row i. The cursor must not have been advanced yet.
     * With no rows, records becomes 0 and the gallery adapter is left unchanged.
     */
    private void updateListView(Cursor cs) {
    	int record=0;
    	if (cs.getCount() > 0) {
    		Goods= new String[cs.getCount()];
    		Apicstr= new String[cs.getCount()];
    		Atime= new String[cs.getCount()];
            while (cs.moveToNext()) {   
            	Goods[record] = cs.getString(0);
            	Apicstr[record] = cs.getString(1);
            	Atime[record] = cs.getString(2);
            	record++;
            }
        }
    	records=record;
        //建立自訂的Adapter物件。并将图片数组给其传递进去
    	if(records > 0)
            mGallery01.setAdapter(new ImageAdapter(this, buildPicList()));  
    }
    
    
    /**
     * Only mode 2 turns the exit button into "cancel editing"; every other mode shows "return to
     * form".
     */
    private void chkMode(){
    	if(mMode==2){
            mBtnExit.setText("取消編輯");
        }else{
        	mBtnExit.setText("返回單據");
        }
    }
    /* Display the chosen picture on the gallery. */
    private void Display(int positionid,int isListStk){
    	int position= positionid;
    	oposition=position;
    	units = 0;
    	ounits = 0;
    	oUnitprice = 0;
    	dUnitprice = 0;
    	hisDiscount = defDiscount;
    	hisUnitprice = 0;
    	sumsubs=0;
        mGoods=Goods[position];
        
        mPics=Apicstr[position];
        mTime=Atime[position];
        // An empty path or a file that does not exist falls back to the placeholder picture.
        if(mPics!=null && mPics.length() > 0){
        	File localFile = new File(mPics);
		    if (!localFile.exists()){
    	     	   mPics= filepath + "/para/img_additem.png";
        	}
        }else mPics= filepath + "/para/img_additem.png";
        SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
    	StringBuffer mySqlBuf = new StringBuffer();
    	Cursor cs;
    	mSplitSizes = "";
    	mSplitColorNo = "";
    	mSplitColor = "";
    	stdPrice0 = 0;
        stdPrice1 = 0;
    	// Each distinct variant row is read, and the longest colour-number and size strings are
    	// kept as the full lists; between "A1" and "A1，B2", the second wins. nUnit and mCountry
    	// come from the last row read.
    	cs = db.rawQuery("select distinct COLORNO,COLOR,SIZE,UNIT,max(PS) from qdetail  where GOODSNO=? group by COLORNO,COLOR,SIZE,UNIT" , new String[]{mGoods});
    	if(cs.getCount() > 0)
    	{//如果資料表中有資料
    		while ( cs.moveToNext() ) {
   		        if(cs.getString(0).length() > mSplitColorNo.length()){
   		        	mSplitColorNo = cs.getString(0);
   	    	        mSplitColor = cs.getString(1);
   	    		}
   		        if(cs.getString(2).length() > mSplitSizes.length())
   	    	        mSplitSizes = cs.getString(2);
   	    	    nUnit = cs.getInt(3);
   	    	    mCountry = cs.getString(4);
   	    	    
   		    }
    	}
    	cs.close();
    	// Edit lookup: rows of this goods in this form at mTime are summed per colour and size.
    	// The kind column is summed as SUBUNIT.
    	if(fNo.length()>0 && mMode <=2){
	    	mySqlBuf.delete(0,mySqlBuf.toString().length());
	    	mySqlBuf.append("select GOODSNO,GOODSNAME,COUNTRY,COLOR,SIZE,UNIT1,");
	    	mySqlBuf.append("UNITPRICE,P0,DISCOUNT,sum(SUBPRICE) as SUMSUB,");
	    	mySqlBuf.append("sum(UNIT"+mKind.substring(0,1)+"0) as SUBUNIT ,CREATEDATETIME,P1");
	    	mySqlBuf.append(" from qitems  where GOODSNO=?" + " and FORMNO=?");
	    	mySqlBuf.append(" and CREATEDATETIME=?" );
	    	mySqlBuf.append(" group by GOODSNO,GOODSNAME,COUNTRY,COLOR,SIZE,UNIT1,");
	    	mySqlBuf.append("UNITPRICE,P0,DISCOUNT,CREATEDATETIME,P1");
	    	cs = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods, fNo, mTime});
	    
	     	if(cs.getCount() > 0)
	    	{//如果資料表中有資料
	    		
	    		cs.moveToFirst();
	
	    		// An existing entry switches to edit mode and uses its saved price and discount.
	    		// Each quantity is added to attot at asizes.length*colour+size; with sizes S,M,L,
	    		// the second colour in size M goes to index 4. COLOR is compared with colour
	    		// numbers because savedata stores the number there.
	    		mMode=2;
	    		setTitle(mGoods+"編輯中!!");
	    		isIn=1;
	    		
	    		mTextView01.setText(cs.getString(cs.getColumnIndex("GOODSNO")));
	    		mTextView02.setText(cs.getString(cs.getColumnIndex("GOODSNAME")));
	    		dUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
	    		dDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
	    		oUnitprice = dUnitprice;
	    		oDiscount = dDiscount;
	    		mTextView03.setText(cs.getString(cs.getColumnIndex("COUNTRY")));
	    		stdPrice0 = cs.getDouble(cs.getColumnIndex("P0"));
	            stdPrice1 = cs.getDouble(cs.getColumnIndex("P1"));
	   		    anumber = mSplitColorNo.split("，");
	   		    anames = mSplitColor.split("，");
	   		    asizes = mSplitSizes.split(",");
	   		    attot = new double[asizes.length*anumber.length];
	   		    mTime = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
	   		    cs.moveToFirst();
	   		    for(int i=0;i<cs.getCount();i++){
	   		        units += cs.getDouble(cs.getColumnIndex("SUBUNIT"));
	   	    	    sumsubs += cs.getDouble(cs.getColumnIndex("SUMSUB"));
	   	    	    for(int j=0;j<anumber.length;j++){
	   	    		    for(int k=0;k<asizes.length;k++){
	   		    		    if(anumber[j].equalsIgnoreCase(cs.getString(cs.getColumnIndex("COLOR"))) && 
		   		    		   asizes[k].equalsIgnoreCase(cs.getString(cs.getColumnIndex("SIZE"))))
	   		    		    attot[asizes.length*j+k] += cs.getDouble(cs.getColumnIndex("SUBUNIT"));
		   		    	}
	   	    	    }
	   	            cs.moveToNext();
	   		    }
	    	}
	    	else {
	    		// No saved rows means add mode, so a later savedata appends instead of replacing.
	    		mMode=1;
	    		isIn=0;
	    		setTitle(mGoods+"新增中!!");
	    		
	    	}
	    	cs.close();
    	}else{
    		// Without a form, or outside modes 0 to 2, the goods is only browsed. Mode 2 becomes 3
    		// with isIn cleared, so delete and replace do not apply.
    		setTitle(mGoods+"流覽中!!");
    		if(mMode==2){
    			mMode = 3;
    			isIn=0;
    		}
    	}
    	// For anything but an existing entry, list prices are used: first the newest qdetail row,
    	// then the newest qitems row. The price comes from column "P"+mTrade, so trade 3 reads P3.
    	// The year key is UNIT2 in qdetail and YEAR in qitems.
    	if(mMode!=2){
    		anumber = mSplitColorNo.split("，");
		    anames = mSplitColor.split("，");
		    asizes = mSplitSizes.split(",");
		    attot = new double[asizes.length*anumber.length];	
		    String qhisUno="";
		    int qhisSea=0;
		    mySqlBuf.delete(0,mySqlBuf.toString().length());
        	mySqlBuf.append("select distinct GOODSNO,GOODSNAME,P0,P1,P2,P3,P4,P5,PS,");
        	mySqlBuf.append("SEASON,UNIT2"); 
        	mySqlBuf.append(" from qdetail");
        	mySqlBuf.append(" where GOODSNO=? order by BATCH DESC LIMIT 1");
    	    cs =  db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
    	    if(cs.getCount() > 0){
    	    	cs.moveToFirst();
    			mTextView01.setText(mGoods);
    	        mTextView02.setText(cs.getString(cs.getColumnIndex("GOODSNAME")));
    	        mCountry = cs.getString(cs.getColumnIndex("PS"));
    	    	dDiscount = defDiscount;
    	        dUnitprice = cs.getDouble(cs.getColumnIndex("P"+mTrade));
                stdPrice0 = cs.getDouble(cs.getColumnIndex("P0"));
                stdPrice1 = cs.getDouble(cs.getColumnIndex("P1"));
                stdPrice5 = cs.getString(cs.getColumnIndex("P5"));
                
                qhisUno = cs.getString(cs.getColumnIndex("UNIT2"));
                qhisSea = cs.getInt(cs.getColumnIndex("SEASON"));
    	    }else{
    		    mySqlBuf.delete(0,mySqlBuf.toString().length());
        	    mySqlBuf.append("select distinct GOODSNO,GOODSNAME,P0,P1,P2,P3,P4,P5,");
        	    mySqlBuf.append("SEASON,YEAR"); 
        	    mySqlBuf.append(" from qitems");
        	    mySqlBuf.append(" where GOODSNO=? order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
        	    Cursor cs1 =  db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
        	    if(cs1.getCount() > 0){
        	    	cs1.moveToFirst();
    		    
        	        mTextView01.setText(mGoods);
        	        mTextView02.setText(cs1.getString(cs1.getColumnIndex("GOODSNAME")));
        	        dUnitprice = cs1.getDouble(cs1.getColumnIndex("P"+mTrade));
        	    	dDiscount = defDiscount;
        	    	stdPrice0 = cs1.getDouble(cs1.getColumnIndex("P0"));
                    stdPrice1 = cs1.getDouble(cs1.getColumnIndex("P1"));
                    stdPrice5 = cs1.getString(cs1.getColumnIndex("P5"));
                    qhisUno = cs1.getString(cs1.getColumnIndex("YEAR"));
                    qhisSea = cs1.getInt(cs1.getColumnIndex("SEASON"));
        	    }
        	    cs1.close();
    	    }
   	    	cs.close();
   	    	hisUnitprice = dUnitprice;
   	    	hisDiscount = dDiscount;
    	    bQHIS = false;
    	    int checkP=0;
    	    // A goods name that starts with "*" resets a positive discount to 100 and skips both
    	    // price lookups.
    	    if(mTextView02.getText().toString().indexOf("*")==0 && dDiscount > 0)
    	    	dDiscount=100;
    	    else{
        	    // The qc_ppri price table is tried first, keyed by the P5 text, year and season. A
        	    // hit sets price and discount and skips the customer-history lookup below.
        	    if(sQhis==3 && dataH!=null && dataH.nTrade==3 && nKind==31){
        	    	bQHIS = Qhis(this,dataH.mUser,stdPrice5,qhisUno,qhisSea,1);
        	    	if(bQHIS == true){
	        	    	dUnitprice = hisUnitprice;
	    		     	dDiscount = hisDiscount;
                        checkP=1;
        	    	}
        	    }
        	    // Otherwise, with the history flag on and a header loaded, the last price and
        	    // discount this customer had for the goods replace the list values.
        	    if(checkP == 0){
	        	    if(nQhis==1 && dataH!=null)bQHIS = Qhis(this,dataH.mUser,mGoods,qhisUno,qhisSea,0);
	    	    	if(nQhis==1 && bQHIS == true){
	    	    		Toast.makeText(this, "HIS_UnitPrice="+hisUnitprice+"His_HisDisCount="+hisDiscount+"_"+mDept+"_"+nKind, Toast.LENGTH_SHORT).show();
	    	    		dUnitprice = hisUnitprice;
	    		     	dDiscount = hisDiscount;
        	            
	    	    	}
        	    }
    	    }
    	    mTextView03.setText(mCountry);
    	    
    	}
    	// change is cleared so the recount fired by the first setText uses the fields instead of
    	// parsing text. Each snapshot value is stored just before its view is set.
    	change = 0;
    	oUnitprice = dUnitprice;
    	mTextView07.setText(""+dUnitprice);
    	oDiscount = dDiscount;
    	mTextView08.setText(""+dDiscount);
    	ounits = units;
		mTextView09.setText(""+units);
		mTextView10.setText(""+sumsubs);
    	
	    // The table is built only when sizes, colour numbers and colour names are all non-empty;
	    // otherwise it is cleared in the else branch.
	    if(isListStk>0){
		    if( mSplitSizes!=null && mSplitSizes.length()>0 && mSplitColorNo!=null && mSplitColorNo.length()>0 && mSplitColor!=null && mSplitColor.length() > 0 ){
                mArrayColorNumber.clear();
                mArrayColorNumber.removeAll(mArrayColorNumber);
                mArrayColorName.clear();
                mArrayColorName.removeAll(mArrayColorName);
                for (int i=0;i<anumber.length;i++)
                	mArrayColorNumber.add(anumber[i]);        	     
                String[] names = mSplitColor.split("，");
		        for (int i=0;i<names.length;i++) mArrayColorName.add(names[i]);
		    
                mLayoutRoot.removeAllViews();
                mSizeLink.clear();
	 	        mCountRow.clear();
		        mCountCell.clear();
	   
		        // Header columns: code and colour, then three per size (in, sold with orders,
		        // stock). Sizes S,M give 2 + 6 = 8 columns.
		        mSizeLink.add("代碼");mSizeLink.add("顏色");
		        String[] ttot = new String[asizes.length*3*anumber.length];
		        String[] ptot = new String[asizes.length*anumber.length];
		        for(int i=0;i<asizes.length*3*anumber.length;i++)ttot[i]="";
		        for(int i=0;i<asizes.length*anumber.length;i++)ptot[i]="";
		        for(int i=0;i<asizes.length;i++){
		        	mSizeLink.add(asizes[i]+"進");
		        	mSizeLink.add(asizes[i]+"銷(訂)");
		        	mSizeLink.add(asizes[i]+"存");
		        }
                // Row r uses keys r*100+column. Data rows first get the colour number in column 0
                // and the colour name in the other columns, and the name is later overwritten from
                // column 2 on. Keys stay distinct while a row has fewer than 100 columns, which
                // allows at most 32 sizes.
                for(int i=0;i<=mArrayColorName.size();i++){
                	mCountRow.put(i, i*100);
                	for(int j=0;j<mSizeLink.size();j++){
                		if(i==0)mCountCell.put(j, mSizeLink.get(j));
                		else{
                			if(j==0)mCountCell.put(i*100+j, mArrayColorNumber.get(i-1));
                			else mCountCell.put(i*100+j, mArrayColorName.get(i-1));
                		}
        		    }
                }
	   
                StringBuffer mCountList = new StringBuffer();
                StringBuffer mInCountList = new StringBuffer();
	   
                try {
	            	 
                    mySqlBuf.delete(0,mySqlBuf.toString().length());
	            	
                    // Company-wide totals over kinds 10–40, grouped by colour and size. For each
                    // cell, in = SUM10, sold = SUM30+SUM40−SUM1 followed by SUM1 in brackets, and
                    // stock = SUM10−(SUM20+SUM30+SUM40). So 50, 5, 12, 3 and 4 give "50", "11(4)"
                    // and "30".
                    if(nPart==0 && (mDept.equalsIgnoreCase("SOS") || mDept.equalsIgnoreCase("AA"))){
   	            		mySqlBuf.append("select GOODSNO,COLOR,SIZE,");
                    	mySqlBuf.append("sum(UNIT10) as SUM10,sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
	            		mySqlBuf.append(" from qitems");
                    	mySqlBuf.append(" where GOODSNO=? and (QKIND ='10' or QKIND ='20' or QKIND ='30' or QKIND ='40')");
	            	    mySqlBuf.append(" group by GOODSNO,COLOR,SIZE");
	            	    cs = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
	            	    if(cs.getCount() > 0){
	   	    	            cs.moveToFirst();
                            for (int i=0;i<cs.getCount();i++)
                            {
                                String acol = cs.getString(cs.getColumnIndex("COLOR"));
                                String asiz = cs.getString(cs.getColumnIndex("SIZE"));
                                for(int j=0;j<anumber.length;j++){
                                    if (acol.equalsIgnoreCase(anumber[j])){
                                        for(int k=0;k<asizes.length;k++){
                                            if (asiz.equalsIgnoreCase(asizes[k])){
                                            	// ttot holds three slots per cell at
                                            	// asizes.length*colour*3 + size*3, with offset 0 for
                                            	// in, 1 for sold and 2 for stock.
                                            	ttot[asizes.length*j*3+k*3] =""+Math.round(cs.getInt(cs.getColumnIndex("SUM10")));
                                            	ttot[asizes.length*j*3+k*3 +1] =""+Math.round(cs.getInt(cs.getColumnIndex("SUM30"))+
                                            			cs.getInt(cs.getColumnIndex("SUM40"))-cs.getInt(cs.getColumnIndex("SUM1")))
                                            			+"("+cs.getInt(cs.getColumnIndex("SUM1"))+")";
                                            	ttot[asizes.length*j*3+k*3 +2] =""+Math.round(cs.getInt(cs.getColumnIndex("SUM10"))-(cs.getInt(cs.getColumnIndex("SUM20"))+cs.getInt(cs.getColumnIndex("SUM30"))+cs.getInt(cs.getColumnIndex("SUM40"))));        
                                            }
                                        }
                                    }
                                }   
                                cs.moveToNext();
                            }
	            	    }
	            	    cs.close();
                    }else{
	            		// Per-user totals, restricted to the department unless it is SOS or AA,
	            		// and grouped also by user and kind.
	            		mySqlBuf.append("select GOODSNO,COLOR,SIZE,USER,QKIND,");
                        mySqlBuf.append("sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");	
	            		String[] stkArgs;
	            		if(mDept.equalsIgnoreCase("SOS") || mDept.equalsIgnoreCase("AA")){
                    	    mySqlBuf.append(" from qitems where GOODSNO=?");
                    	    stkArgs = new String[]{mGoods};
	            		}else{
	            			mySqlBuf.append(" from qitems where GOODSNO=?"+" and (USER=? or DEPTNO=?)");
	            			stkArgs = new String[]{mGoods, mDept, mDept};
	            		}
                        mySqlBuf.append(" group by GOODSNO,COLOR,SIZE,USER,QKIND");
	            	    Cursor cs1 = db.rawQuery(mySqlBuf.toString(), stkArgs);
	            	    if(cs1.getCount() > 0){
	   	    	            cs1.moveToFirst();
	   	    	            for (int i=0;i<cs1.getCount();i++){
	                            String acol = cs1.getString(cs1.getColumnIndex("COLOR"));
	                            String asiz = cs1.getString(cs1.getColumnIndex("SIZE"));
       	
	                            for(int j=0;j<anumber.length;j++) {
	                            	if (acol.equalsIgnoreCase(anumber[j])){
	                            		for(int k=0;k<asizes.length;k++){
	                            			if (asiz.equalsIgnoreCase(asizes[k])){
	                            				// Kind 20, and kind 21 from this device's own
	                            				// department, add SUM20 to in and stock. Kind 21
	                            				// from any other user subtracts it from both.
	                            				if(cs1.getString(4).equalsIgnoreCase("20") || (cs1.getString(3).equalsIgnoreCase(Utilis.getIni(this,"SYS","DEPT",1)) &&cs1.getString(4).equalsIgnoreCase("21")) ){
	                            					ttot[asizes.length*j*3+k*3] =""+(Utilis.toInt(ttot[asizes.length*j*3+k*3]) + Math.round(cs1.getInt(cs1.getColumnIndex("SUM20"))));
	                            					ttot[asizes.length*j*3+k*3 +2] =""+(Utilis.toInt(ttot[asizes.length*j*3+k*3 +2])+Math.round(cs1.getInt(cs1.getColumnIndex("SUM20"))));	        
	                            				}else if (cs1.getString(4).equalsIgnoreCase("21") && !cs1.getString(3).equalsIgnoreCase(Utilis.getIni(this,"SYS","DEPT",1)) ){
	                            					ttot[asizes.length*j*3+k*3] =""+(Utilis.toInt(ttot[asizes.length*j*3+k*3]) - Math.round(cs1.getInt(cs1.getColumnIndex("SUM20"))));
	                            					ttot[asizes.length*j*3+k*3 +2] =""+(Utilis.toInt(ttot[asizes.length*j*3+k*3 +2])-Math.round(cs1.getInt(cs1.getColumnIndex("SUM20"))));
	                            				}else{
	                            					// Other kinds: kinds 31 and 41 count as sold under
	                            					// the nPart and department conditions. That amount
	                            					// is added to the sold number and removed from
	                            					// stock, and SUM1 is added to the bracketed count,
	                            					// so "3(1)" plus 2 sold and 1 gives "5(2)".
	                            					int M300=0,M11=0;
	                            					int M30 = 0;
	                            					if(nPart==0 && !(mDept.equalsIgnoreCase("SOS") || mDept.equalsIgnoreCase("AA")) && (cs1.getString(4).equalsIgnoreCase("31") || cs1.getString(4).equalsIgnoreCase("41")))
	                            						M30  = cs1.getInt(cs1.getColumnIndex("SUM30"))+cs1.getInt(cs1.getColumnIndex("SUM40"));
	                            					else if(nPart==1 && (cs1.getString(4).equalsIgnoreCase("31") || cs1.getString(4).equalsIgnoreCase("41")))
	                            					 M30  = cs1.getInt(cs1.getColumnIndex("SUM30"))+cs1.getInt(cs1.getColumnIndex("SUM40"));
	                            					int M1 = cs1.getInt(cs1.getColumnIndex("SUM1")) ;		
	                            					ttot[asizes.length*j*3+k*3 +2] =""+(Utilis.toInt(ttot[asizes.length*j*3+k*3 +2])-(M30)) ;
	                            					if(ttot[asizes.length*j*3+k*3 +1].indexOf("(")>-1){
	                            						M11 = M1 + Utilis.toInt( ttot[asizes.length*j*3+k*3 +1].substring(
		                            					           ttot[asizes.length*j*3+k*3 +1].indexOf("(")+1,ttot[asizes.length*j*3+k*3 +1].indexOf(")")) );	
	                            						
	                            						try{ M300 = M30 + Utilis.toInt( ttot[asizes.length*j*3+k*3 +1].substring(0,
	                            						           ttot[asizes.length*j*3+k*3 +1].indexOf("(")));
	                            						}catch (Exception e1) { e1.printStackTrace();}
	                            					}
		                            				else{
		                            					M300 = M30 +Utilis.toInt(ttot[asizes.length*j*3+k*3 +1]);
		                            					
		                            				}
	                            					ttot[asizes.length*j*3+k*3 +1] = M300+"("+M11+")";	        
	                            				}
	   		    	    
	                            			}
	                            		}
   
	                            	}
	                            }
	                            cs1.moveToNext();
	            	            }
	                    }
	                    cs1.close();
                    }
                    
                    // Builds two grid strings in the same format as mSplitList. mInCountList holds
                    // this entry's quantities, for example "2,0" for one colour and sizes S,M.
                    // mCountList holds all three stock numbers per size for the table.
                    for(int i=0;i<anumber.length;i++)
                    {
                    	for(int j=0;j<asizes.length;j++){
                    		mInCountList.append(Math.round(attot[asizes.length*i+j]));
                    		mCountList.append(ttot[asizes.length*i*3+j*3]);mCountList.append(",");
                            mCountList.append(ttot[asizes.length*i*3+j*3+1]);mCountList.append(",");
                            mCountList.append(ttot[asizes.length*i*3+j*3+2]);
                            if(j<asizes.length-1){mCountList.append(",");mInCountList.append(",");}
                    	}   	
                    	if(i<anumber.length-1){mCountList.append("，");mInCountList.append("，");}
                    }

                    // The grid starts from this entry's saved quantities, and the snapshot matches
                    // it, so an unchanged dialog saves nothing.
                    mSplitList = mInCountList.toString();
	            	oSplitList = mSplitList;
	                String[] mList = mCountList.toString().split("，");
                    
                    // Number cells start at column 2 of each data row. The m bound stops at the
                    // end of a shorter list instead of reading past it.
                    for(int i=1; i<mCountRow.size(); i++){
	                	String[] sbHori = mList[i-1].split(",");
	                	int m=0;int cellkeys= mCountRow.get(i);
	                	for(int j=2; j<mSizeLink.size(); j++){
	                		if(m<sbHori.length)mCountCell.put(cellkeys+j, sbHori[m]);
	                		m++;
	                	}
	                }
                    
                } catch (Exception e)  {
		            e.printStackTrace();
		        }
                ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
                table.removeAll(table);
        	
                // Label columns are screenWidth/(tabless+1)-8 wide and number columns
                // screenWidth/tabless-8. At 720 px and tabless 8 that gives 72 and 82.
                for(int r=0; r<=mArrayColorName.size() ; ++r) {
	                TableAdapter.TableCell[] titles = new TableAdapter.TableCell[ mSizeLink.size() ];
			        for(int i=0; i < titles.length ; ++i) {
			        	if(i<=1){titles[ i ] = new TableAdapter.TableCell( screenWidth/(tabless+1)-8 ,tableHeight, 0);
							
						}else
			        		titles[ i ] = new TableAdapter.TableCell( screenWidth/tabless-8 ,tableHeight, 0);
			            
			        }
			        table.add((new TableAdapter.TableRow(titles)));
		        }
        
		        // 開始繪製表格
		        TableAdapter.TableRow tableRow = table.get(0);
		        for(int i=0; i<=mArrayColorName.size(); i++) {
		        	TableRowView row = new TableRowView( GalleryViewP.this , tableRow , i );
		            mLayoutRoot.addView(row);
		        }
            }
        }else{
        	 mLayoutRoot.removeAllViews();
             mSizeLink.clear();
		 	 mCountRow.clear();
		     mCountCell.clear();
        }
    	db.close();
    	// The picture is loaded within 200×200, given a reflection, and faded and slid into place
    	// over one second. Nothing changes when it cannot be loaded.
    	Bitmap bm = Utilis.getLimitBitmap(mPics, 200, 200);
  	    if (bm != null){
  	        reflactionBitmap = createReflectionBitmap(bm);
  	        mImage.setImageBitmap(reflactionBitmap);
  	        AnimationSet animation = new AnimationSet(true);
		    AlphaAnimation alphaAnimation = new AlphaAnimation(0.f,1.0f);
  	        TranslateAnimation trannimation = new TranslateAnimation(30.0f,0.0f,10.0f,0.0f);
  	        animation.addAnimation(alphaAnimation);
  	    	animation.addAnimation(trannimation);
  	    	animation.setDuration(1000);
  	    	mImage.startAnimation(animation);
        }
  	   
    }
    
   /**
    * Results go into hisUnitprice and hisDiscount, and the return value tells whether a match was
    * found. Mode 0 takes the customer's latest qitems row; it is sorted ascending, so moveToLast
    * is the newest, and it also overwrites stdPrice0. Mode 1 looks up qc_ppri by key, year and
    * season and fixes the discount at 100.
    */
   public  boolean Qhis(Context context,String user,String goodsno,String year,int season,int mode){
	            
    	boolean YN = false;
        SQLiteDatabase db = Utilis.getDB(context);
    	StringBuffer mySqlBuf = new StringBuffer();
    	Cursor cs;
        if(mode==0){
        	mySqlBuf.append("select UNITPRICE,DISCOUNT,P0,GOODSNAME from qitems");
    	    mySqlBuf.append(" where GOODSNO = ?");
    	    String[] hisArgs;
    	    // For kind 31, a user starting with "Z" also matches rows whose DEPTNO equals the rest
    	    // of the name, so "Z012" matches USER "Z012" or DEPTNO "012".
    	    if(user.indexOf("Z")==0 && nKind==31){
    	    	mySqlBuf.append(" and (USER= ? or DEPTNO=?)");
    	    	hisArgs = new String[]{String.valueOf(goodsno), user, user.substring(1)};
    	    }else{
    	    	mySqlBuf.append(" and USER= ?");
    	    	hisArgs = new String[]{String.valueOf(goodsno), user};
    	    }
    	    mySqlBuf.append(" order by FORMDATE,CREATEDATETIME");
    	    cs = db.rawQuery(mySqlBuf.toString(), hisArgs);
    	    if(cs.getCount() > 0){
    	    	cs.moveToLast();
            	hisUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
	    		hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
            	stdPrice0 = cs.getDouble(cs.getColumnIndex("P0"));
                
            	YN = true;
    	    }
        }else{
        	mySqlBuf.append("select APRI from qc_ppri where BPRI=?" + " and YEAR=? and SEASON=?");
        	cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(goodsno), String.valueOf(year), String.valueOf(season)});
            if(cs.getCount() > 0){
            	cs.moveToFirst();
                hisUnitprice = cs.getDouble(0);
                hisDiscount = 100;
                YN = true;
            }
        }
        db.close();
        cs.close();
        return YN;
    }  
   @Override
   protected void onActivityResult(int requestCode, int resultCode,
           Intent data) {
       super.onActivityResult(requestCode, resultCode, data);

       // Quantity results are compared with the grid saved just before AIncome opened and with the
       // snapshot. Only changed views are updated, and the entry is then saved. A return from
       // GalleryViewO that reports a change marks this screen modified and calls
       // DBCloud.aa0_aa1_auto_HI, and the form gallery is reloaded either way.
       switch (requestCode) {
       case RESULT_INCOME:
           if (resultCode == RESULT_OK) {
        	   units = data.getIntExtra("item_impo", 0);
               mSplitSizes = data.getStringExtra("item_size");
               mSplitColor = data.getStringExtra("item_color");
               mSplitColorNo = data.getStringExtra("item_colorno");
               mSplitList = data.getStringExtra("item_countlist");
        	   dUnitprice = data.getDoubleExtra("unitprice", 0);
        	   dDiscount = data.getDoubleExtra("discount", 0);
        	   if( !oSplitList2.equalsIgnoreCase(mSplitList) || dDiscount!=oDiscount || dUnitprice!=oUnitprice){
        		   if(!oSplitList2.equalsIgnoreCase(mSplitList))
        			   mTextView09.setText(""+units);
        		   if(dDiscount!=oDiscount)
        			   mTextView08.setText(""+dDiscount);
        		   if(dUnitprice!=oUnitprice)
        			   mTextView07.setText(""+dUnitprice);
        		   modify=1;
        		   
            	   savedata();
        	   }
           }
        break;
       case RESULT_GALLERYO:
    	   if (resultCode == RESULT_OK && data.getIntExtra("GVPO_modify", 0)==1) {
    		   modify=1;
    		   DBCloud.aa0_aa1_auto_HI(this,nKind);
           }
    	   roback();
    	   break;
        case RESULT_AITEM:
           // The new item's batch is searched so that it opens at once.
           if (resultCode == RESULT_OK ) {
                aInput = data.getStringExtra("item_batch");
                searched();
    		}   	   
        	break;
		}
   }
    /**
     * Feeds the picture paths to the gallery. A new ImageView with a thumbnail loaded within 80×80
     * is built on every call, sized 100×120 on smaller screens and 200×240 otherwise. getItem
     * returns the index, which matches the Goods array.
     */
    public class ImageAdapter extends BaseAdapter{  
        private Context mContext;  
        private List<String> items;
        int mGalleryItemBackground;  
        
        public ImageAdapter(Context c,List<String> li) {
           mContext=c;
           items=li;
  
           // The frame background is the first resource id of R_Gallery.styleable.Gallery; the
           // attribute array is recycled once that id has been read.
           TypedArray a = obtainStyledAttributes(R_Gallery.styleable.Gallery);  
           mGalleryItemBackground = a.getResourceId(0, 0);  
           a.recycle();  
       }
  
        @Override  
        public int getCount() {  
            return items.size();
        } 
  
        @Override  
        public Object getItem(int position) {  
            return position;
        }
  
        @Override  
        public long getItemId(int position) {  
            return position;  
        }
  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            ImageView i = new ImageView(mContext);
            Bitmap bm = Utilis.getLimitBitmap(items.get(position).toString(), 80, 80);
            i.setImageBitmap(bm);
  
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            if((screenWidth <= 580 && Wheight <=  1000) || (screenWidth <= 800 && Wheight <=  1280) ) {
            	i.setLayoutParams(new Gallery.LayoutParams(100, 120));  
            }else{
            	i.setLayoutParams(new Gallery.LayoutParams(200, 240));
            }
            i.setBackgroundResource(mGalleryItemBackground);  
            return i;  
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
    
    /**
     * In form modes, reloads every goods of this form and kind, newest first, and shows the first
     * one. An empty form leaves the gallery unchanged. The search field is cleared and focused in
     * all modes.
     */
    private void roback(){
    	if(pMode<=2){
    		SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
    		StringBuffer mySqlBuf = new StringBuffer(); 
    		mySqlBuf.append("select distinct GOODSNO,PIC,CREATEDATETIME from qitems");
    		mySqlBuf.append(" where FORMNO=?");
    		mySqlBuf.append(" and QKIND =?");
    		mySqlBuf.append(" order by CREATEDATETIME DESC");
    		Cursor cs =  db.rawQuery(mySqlBuf.toString(), new String[]{fNo, mKind});
    		if(cs.getCount() > 0){
    			updateListView(cs);
    			Display(0,1);
    		}
    		cs.close();
    		db.close();
    	}
        mEdSearch.requestFocus();
        mEdSearch.setText("");
    }
    
    /**
     * Quantity dialog for a goods with one colour and one size, so mSplitList is a single number.
     * The reflection picture, current price and discount are shown. With PSWD 1, price and
     * discount editing is hidden for setting value 2 and for kinds 10, 20 and 21.
     */
    private void chkItems(){
        final View v1=LayoutInflater.from(this).inflate(R.layout.fcount, null);
        
        final EditText edtCount=(EditText)v1.findViewById(R.id.edcount);
        final EditText edtUprice=(EditText)v1.findViewById(R.id.eduprice);
        final EditText edtDiscount=(EditText)v1.findViewById(R.id.ediscount);
        final ImageView edtPic=(ImageView)v1.findViewById(R.id.imageV1);
        final TextView dUnit=(TextView)v1.findViewById(R.id.TextView02);
        final Button BD1 = (Button)v1.findViewById(R.id.btn_disc1);
        BD1.setText(DISC[0]);
        final Button BD2 = (Button)v1.findViewById(R.id.btn_disc2);
        BD2.setText(DISC[1]);
        final Button BD3 = (Button)v1.findViewById(R.id.btn_disc3);
        BD3.setText(DISC[2]);
        final Button BD4 = (Button)v1.findViewById(R.id.btn_disc4);
        BD4.setText(DISC[3]);
        final Button BD5 = (Button)v1.findViewById(R.id.btn_disc5);
        BD5.setText(DISC[4]);
        final Button BD6 = (Button)v1.findViewById(R.id.btn_disc6);
        BD6.setText(DISC[5]);
        final Button BD7 = (Button)v1.findViewById(R.id.btn_disc7);
        BD7.setText(DISC[6]);
        final Button BD8 = (Button)v1.findViewById(R.id.btn_disc8);
        BD8.setText(DISC[7]);
        final Button BD9 = (Button)v1.findViewById(R.id.btn_disc9);
        BD9.setText(DISC[8]);
        
        if(QPosff.PSWD ==1 && ( Utilis.getIni(this,"SYS","BACKOUT",9).split(",")[8].equalsIgnoreCase("2")||(nKind==10 ||nKind==20 || nKind==21) )){
        	edtUprice.setVisibility(View.INVISIBLE);
        	edtDiscount.setVisibility(View.INVISIBLE);
        	BD1.setVisibility(View.INVISIBLE);
        	BD2.setVisibility(View.INVISIBLE);
        	BD3.setVisibility(View.INVISIBLE);
        	BD4.setVisibility(View.INVISIBLE);
        	BD5.setVisibility(View.INVISIBLE);
        	BD6.setVisibility(View.INVISIBLE);
        	BD7.setVisibility(View.INVISIBLE);
        	BD8.setVisibility(View.INVISIBLE);
        	BD9.setVisibility(View.INVISIBLE);
        }
        // A pack size of 1 or less is treated as 1, so counts stay in pieces.
        if(nUnit<=1){nUnit=1;isUnit=0;}else isUnit = 1;
        edtPic.setImageBitmap(reflactionBitmap);
	    // A count that divides evenly by the pack size is shown in packs: 12 with pack size 6
	    // shows 2. Any other count stays in pieces.
	    counts = Utilis.toInt(mSplitList);
	    if(isUnit == 1 && nUnit>1 && counts%nUnit==0){
		    counts = counts/nUnit;
	        dUnit.setText(nUnit+"段");
	    }else{
		    isUnit=0;
	        dUnit.setText("件");
	    }
	    String s1=""+counts;
        final EditText edtCount1=edtCount;
        edtCount1.setText(s1);
        edtUprice.setText(""+dUnitprice);
        edtDiscount.setText(""+dDiscount);
        edtUprice.requestFocus();
        
        
        // Tapping the unit label switches between pieces and packs. Pieces become packs only when
        // they divide evenly; packs always multiply back.
        dUnit.setOnClickListener(new View.OnClickListener() {
    	    @Override
            public void onClick(View v) {
    	    Utilis.runVibrate(GalleryViewP.this);
    	    double lCount = Utilis.toDouble(edtCount1.getText().toString());
    	    if(isUnit==0 && nUnit>1 && lCount%nUnit==0){
        	    lCount =lCount/nUnit;
        	    edtCount1.setText(""+lCount);
        	    dUnit.setText(nUnit+"段");
        	    isUnit = 1;
    	    }else if(isUnit==1){
        	    lCount =lCount*nUnit;
        	    edtCount1.setText(""+lCount);
        	    isUnit = 0;
        	    dUnit.setText("件");
    	    }else{
        	    isUnit = 0;
        	    dUnit.setText("件");
    	        }
            }
        });
        // Each of the nine preset buttons copies its own label into the discount field.
        BD1.setOnClickListener(new View.OnClickListener() {
    	    @Override
            public void onClick(View v) {
    	    Utilis.runVibrate(GalleryViewP.this);
    	    edtDiscount.setText(BD1.getText().toString());
            }
        });
        BD2.setOnClickListener(new View.OnClickListener() {
    	    @Override
            public void onClick(View v) {
    	    Utilis.runVibrate(GalleryViewP.this);
    	    edtDiscount.setText(BD2.getText().toString());
            }
        });
        BD3.setOnClickListener(new View.OnClickListener() {
    	    @Override
            public void onClick(View v) {
    	    Utilis.runVibrate(GalleryViewP.this);
    	    edtDiscount.setText(BD3.getText().toString());
            }
        });
        BD4.setOnClickListener(new View.OnClickListener() {
    	    @Override
            public void onClick(View v) {
    	    Utilis.runVibrate(GalleryViewP.this);
    	    edtDiscount.setText(BD4.getText().toString());
            }
        });
        BD5.setOnClickListener(new View.OnClickListener() {
    	    @Override
            public void onClick(View v) {
    	    Utilis.runVibrate(GalleryViewP.this);
    	    edtDiscount.setText(BD5.getText().toString());
            }
        });
        BD6.setOnClickListener(new View.OnClickListener() {
    	    @Override
            public void onClick(View v) {
    	    Utilis.runVibrate(GalleryViewP.this);
    	    edtDiscount.setText(BD6.getText().toString());
            }
        });
        BD7.setOnClickListener(new View.OnClickListener() {
    	    @Override
            public void onClick(View v) {
    	    Utilis.runVibrate(GalleryViewP.this);
    	    edtDiscount.setText(BD7.getText().toString());
            }
        });
        BD8.setOnClickListener(new View.OnClickListener() {
    	    @Override
            public void onClick(View v) {
    	    Utilis.runVibrate(GalleryViewP.this);
    	    edtDiscount.setText(BD8.getText().toString());
            }
        });
        BD9.setOnClickListener(new View.OnClickListener() {
    	    @Override
            public void onClick(View v) {
    	    Utilis.runVibrate(GalleryViewP.this);
    	    edtDiscount.setText(BD9.getText().toString());
            }
        }); 
        edtUprice.requestFocus();
        	  
        new android.app.AlertDialog.Builder(this)
        .setTitle(mTextView01.getText().toString()+"/"+mTextView02.getText().toString()+"\n"+getString(R.string.detail_msg_fgalleryedu))
        .setView(v1)
        .setNeutralButton("確認傳回",
        new  DialogInterface.OnClickListener(){
    	    public void  onClick( DialogInterface  dialog,  int  which) {
    	      
    	    	double nDisC= Utilis.toDouble(edtDiscount.getText().toString());
    	    	double nCount= Utilis.toDouble(edtCount1.getText().toString());
    	    	double nPri=Utilis.toDouble(edtUprice.getText().toString());
			    // A count entered in packs is turned back into pieces before the compare.
			    if(isUnit!=0){
			    	nCount = nCount*nUnit;
			    }
			    // Saves only when count, price or discount changed. The new grid is the text of a
			    // double, so 12 pieces are stored as "12.0".
			    if( nDisC!=dDiscount || Utilis.toInt(mSplitList)!=nCount || nPri!=dUnitprice ){
				    localmodify=1;
		        	dDiscount= Utilis.toDouble(edtDiscount.getText().toString());
                    mSplitList=""+nCount;
                    dUnitprice=Utilis.toDouble(edtUprice.getText().toString());
                    modify=localmodify;
                    savedata();
			    }
    	    	}
        })
        .setNegativeButton("放棄編輯", 
        new  DialogInterface.OnClickListener(){
     	    public void  onClick( DialogInterface  dialog,  int  which) {
      
     	    }
        })
        .show(); 	
    }
    
    /**
     * Reuses the quantity layout to edit three list prices of the newest qitems row: the count
     * field holds P3, the price field P2 and the discount field P5. Any change rewrites those
     * columns for every qitems and qdetail row of the goods and then redisplays it.
     */
    private void chgItems(){
    	SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
    	StringBuffer mySqlBuf = new StringBuffer();
    	mySqlBuf.append("select  P2,P3,P5 from qitems");
    	mySqlBuf.append(" where GOODSNO=?");
    	mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
  	    Cursor cursor =  db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
  	    if(cursor.getCount() > 0){
  	    	cursor.moveToFirst();
  	    	
            final View v1=LayoutInflater.from(this).inflate(R.layout.fcount, null);
		    final EditText edtP3=(EditText)v1.findViewById(R.id.edcount);
			final EditText edtP2=(EditText)v1.findViewById(R.id.eduprice);
			final EditText edtP5=(EditText)v1.findViewById(R.id.ediscount);
			final ImageView edtPic=(ImageView)v1.findViewById(R.id.imageV1);
			
			((TextView)v1.findViewById(R.id.TextView01)).setText("中盤價");
			((TextView)v1.findViewById(R.id.TextView02)).setText("批發價");
			((TextView)v1.findViewById(R.id.TextView03)).setText("零售價");
			edtP2.setText(cursor.getString(0));
		    edtP3.setText(cursor.getString(1));
		    edtP5.setText(cursor.getString(2));
		    edtP2.requestFocus();
		    edtPic.setImageBitmap(reflactionBitmap);
        
		    final double OP2=cursor.getDouble(0);
		    final double OP3=cursor.getDouble(1);
		    final double OP5=cursor.getDouble(2);
		    new AlertDialog.Builder(this)
            .setTitle(mTextView01.getText().toString() +"/"+mTextView02.getText().toString()+"\n調整單價如下").setView(v1)
            .setNeutralButton("確認改價格",
            new DialogInterface.OnClickListener() {
                public void  onClick( DialogInterface  dialog,  int  which) {
                	   double NP2=Utilis.toDouble(edtP2.getText().toString());
                       double NP3=Utilis.toDouble(edtP3.getText().toString());
                       double NP5=Utilis.toDouble(edtP5.getText().toString());
                       if(OP2!=NP2 || OP3!=NP3 || OP5!=NP5 ){
                        SQLiteDatabase dbU = Utilis.getDB(GalleryViewP.this);
                        dbU.execSQL("UPDATE qitems set P2="+NP2+",P3="+NP3+",P5="+NP5+" where GOODSNO=?", new Object[]{mGoods});
                        dbU.execSQL("UPDATE qdetail set P2="+NP2+",P3="+NP3+",P5="+NP5+" where GOODSNO=?", new Object[]{mGoods});
                        dbU.close();
                        Display(oposition,1);
                        Toast.makeText(GalleryViewP.this, "貨號:"+mGoods+"_已修改單價成功!", Toast.LENGTH_SHORT).show();
                       }
                }
            })
            .setNegativeButton("放棄編輯", 
            new  DialogInterface.OnClickListener(){
             	    public void  onClick( DialogInterface  dialog,  int  which) {
      
             	    }
            })
            .show(); 
  	    }
  	    db.close();
  	    cursor.close();
    }
    /**
     * The lower half is flipped and stretched 1.2 times, then drawn 4 px under the original in a
     * canvas one fifth taller. A half-white to clear gradient with DST_IN fades it out. A 200×200
     * source gives 200×240, with a 120-row reflection starting at row 204 of which 36 rows show.
     */
    public static Bitmap createReflectionBitmap(Bitmap src) {
        final int margin = 4;
        final int width = src.getWidth();
        final int height = src.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.2f);

        Bitmap reflection = Bitmap.createBitmap(src, 0, height / 2, width, height / 2, matrix, true);
        Bitmap result = Bitmap.createBitmap(width, height / 5 + height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(reflection, 0, height + margin, null);

        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, height, 0, result.getHeight() + margin,
        0x80FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, result.getHeight(), paint);

        return result;
    }
    /**
     * One horizontal row of one-line cells. The text comes from mCountCell at
     * mCountRow[position]+column, or "X" when missing. 1 px margins over the black row background
     * draw the grid lines.
     */
    public class TableRowView extends LinearLayout {
        public TableRowView( Context context , TableAdapter.TableRow tableRow, int position) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            for(int i=0; i<tableRow.getSize(); ++i) {
                TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tableCell.width, tableCell.height);
                layoutParams.setMargins(0, 0, 1, 1);
                TextView textCell = new TextView(context);
                textCell.setLines(1);
                textCell.setGravity(Gravity.CENTER);
                textCell.setBackgroundColor(Color.WHITE);
                if(mCountRow.containsKey(position)){
                	int key = mCountRow.get(position);
                	if(mCountCell.containsKey(key+i))	
                	    textCell.setText(String.valueOf(mCountCell.get(key+i)));
                	else textCell.setText("X");
                }else textCell.setText("X");
                // Cell ids are position*100+column, the same key pattern as mCountCell.
                textCell.setId(position*100+i);
                textCell.setTextColor(Color.BLACK);
                
                // In data rows, the number columns cycle by (column+2)%3: column 2 (in) is yellow,
                // 3 (sold) green and 4 (stock) blue. The code column uses the colour from the
                // third ";" field of DBUtil.ColorGetTxt, so that text needs at least three fields.
                // Header and name cells are grey.
                if(position>=1 && i>=2){
                	if((i+2)%3==1)textCell.setBackgroundResource(R.drawable.keypad_yellow);
                	else if((i+2)%3==2)textCell.setBackgroundResource(R.drawable.keypad_green);
                	else if((i+2)%3==0)textCell.setBackgroundResource(R.drawable.keypad_blue2);
                }else if(position>0 && i==0){
                	String[] colors = DBUtil.ColorGetTxt(GalleryViewP.this, textCell.getText().toString()).split(";");
                	textCell.setBackgroundColor(Utilis.toInt(colors[2]));
                }else textCell.setBackgroundColor(Color.rgb(208,208,208));
                addView(textCell, layoutParams);
            }
            setBackgroundColor(Color.BLACK);
        }
    }
    
}
