/*
 * Builds an on-device sales and stock report. startIniDb makes sure the local zansly_stk summary
 * table exists, and startDB refills it from qitems for a chosen start date. getGroupData
 * aggregates that table by the grouping selected in mGroupMode into group rows and child rows for
 * mExpandListView. Tapping a child opens a gallery, opens a colour-by-size grid through makeTable,
 * or drills into getGroupData1, whose list replaces the first one while floor is 1. A long press
 * turns the loaded rows into receipt-printer commands or A4 text. Totals are kept in fields that
 * loading writes and printing reads, so data must be loaded before anything is printed.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.TableAdapter;
import com.example.pupumeow.test.format.IDateDialog;
import com.example.pupumeow.test.format.IDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class QRep_06 extends Activity {
	
	private final int RESULT_GALLERY=6666;

    String[][] ColNoSiz;
    int[][] Otott;
    private String batch;
    String[] bttns;
    DatePicker dp1;
    DatePicker dp2;
    /**
     * Evaluated when the activity object is constructed: the external storage root followed by the
     * SYS/YEAR ini value from slot 7.
     */
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
    /**
     * Comma-separated ini list. This class reads positions 0, 4, 5 and 6, so the stored value
     * needs at least seven entries or later indexing throws.
     */
    private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
    /**
     * Needs at least three entries. Entries 0 and 1 become the host and path segments of clouds,
     * and entry 2 is parsed as the integer mCloud.
     */
    private String[] importStr = Utilis.getIni(this, "SYS", "IMPORT", 9).split(",");
    int mCloud = Utilis.toInt(importStr[2]);
    String  clouds = "http://" + importStr[0] + File.separator + importStr[1] + File.separator;
    String  uriAPI1 = clouds + "qrep06_1.php";	    
    String  mDept = deptStr[5];
    String  aDept = deptStr[0];
    /**
     * Both values are overwritten in onCreate from INIH/QHIS slots 7 and 8, and again by
     * startIniDb or startDB.
     */
    String  bgDate="2016-05-31",enDate="2016-11-31";
    /**
     * Filled from bgDate just before a date dialog opens. mMonth is 1-based and is turned into
     * Calendar's 0-based month with -1.
     */
    int  mYear=2016,mMonth=12,mDay=31;
    /**
     * Is 0 while the first list mExpandListView is shown and 1 after a child tap opened
     * mExpandListView1. The exit button and ExpandChildClick both branch on this value.
     */
    int floor=0;
    public ProgressDialog myDialog = null;
    /**
     * onCreate applies the "#,##0" pattern, so 12345.6 is shown as "12,346" and -500 as "-500".
     */
    DecimalFormat df  = new DecimalFormat();
    String style="#,##0";
    String sepa="\r\n";
    String sepaA4=";";
    /**
     * Receipt-printer command text, one command per line ending in CRLF, cleared at the start of
     * every long press. sPrintA4 instead joins fields with ";".
     */
    StringBuffer sPrintB=new StringBuffer();
    StringBuffer sPrintA4=new StringBuffer();
    /**
     * Running vertical position written into every print line. Each printed row adds a fixed step,
     * and the page is split once this passes 2400.
     */
    int Loca =0;
    /**
     * Offset for the right-hand print column: 230 by default and 280 when compStr[8] is 3 or more.
     * Nothing in this class sets it back to 230 afterwards.
     */
    int Lgap=230;
    String mTitleP="";
    /**
     * Set to 0 when deptStr[4] is "0". mHandlerQDR_31 shows cost and margin only while it is 0 and
     * otherwise prints "毛:xxxxxx".
     */
    int PSWD=1;
    /**
     * Set to 1 when deptStr[0] differs from deptStr[5]. Child queries in getGroupData are then
     * limited to rows whose DEPTNO equals deptStr[0].
     */
    int aPart=0;  
    String   GoodChg  ="A.GOODSNO";
	String   ColorChg ="A.COLORS";
	String   SizeChg  ="A.SIZES";
	String   ConChg   ="主貨";  
	String   SQLADD   ="(A.QKIND ='30' OR A.QKIND ='31' OR A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
    /**
     * Length of DepNo, DepNa and DepPic. Index 0 is the own department deptStr[5], and indexes 1
     * and up follow qcust order. DepIndex maps a code to its index for getDeptIndex.
     */
    int deptN=1;
    String DepIndex="";
    String DepNo[];
    String DepNa[];
    String DepPic[];
    /**
     * The same layout as deptN for qfact rows, with FactIndex searched by getFactIndex.
     */
    int FactN=1;
    String FactIndex="";
    String FactNo[];
    String FactNa[];
    String FactPic[];
    /**
     * Fallback image path used when a row has no picture of its own.
     */
    String dfPic=Environment.getExternalStorageDirectory().getAbsolutePath() +"/cwbuyer/para/04.jpg";
    int ColNoSizN=0;
    /**
     * Number of aggregate columns at the front of CntmSQL. The first grouping column of every
     * query built here is therefore cursor index 6.
     */
    int CountX=6;
	/**
	 * Aggregate columns 0 to 5 of every report query. The code adds 0 and 1 for the 進 quantity,
	 * uses 2 for 銷, shows 3 and 4 as amounts beside them, and multiplies remaining stock by 5. The
	 * trailing comma lets a column list from sql_A, sql_B or getGroupData1 follow directly.
	 */
	String CntmSQL="sum(UNIT10),sum(UNIT21-UNIT20),sum(UNIT34),sum(ACOST),sum(SUBPRICE),avg(P1), ";
	/**
	 * First-level column lists indexed by mGroupMode; entry 0 is empty, and the buttons select 1
	 * to 7. The text between the leading space and " from" is reused as the group by list, so mode
	 * 5 groups by "GOODSTYPE,GOODSTYPE".
	 */
	String  sql_A[]={""," GOODSNO,GOODSNAME,PIC from zansly_stk "  ,
			  				              " P3,P3 from zansly_stk "       ,
			  				              " DEPTNO,DEPTNAME from zansly_stk "   ,
			  				              " SUPPLY,SUPPLY from zansly_stk "    ,
			  				              " GOODSTYPE,GOODSTYPE from zansly_stk" ,
			  				              " P5,P5 from zansly_stk"         ,
			  				              " COUNTRY,COUNTRY from zansly_stk "};
	/**
	 * The column that each child query compares with the group's SEARCH value. For example, mode 4
	 * lists the rows whose SUPPLY equals the tapped supplier code.
	 */
	String  sql_D[]={"DEPTNO", "GOODSNO","P3","DEPTNO","SUPPLY","GOODSTYPE","P5","COUNTRY"};
	String  mode_E[]={"","依貨品排行","依批價排行", "依門市排行","依廠商排行","依類別排行","依售價排行","依國別排行"};
	/**
	 * Column pairs bound in getGroupData1 as "first=? and second=?". The values come from the
	 * tapped child: DEPTNO and the mode's key column. Entries 0 and 1 are empty.
	 */
	String  sql_C[][]={{"",""},{"",""},{"DEPTNO","P3"},{"DEPTNO","GOODSNO"},{"DEPTNO","SUPPLY"},{"DEPTNO","GOODSTYPE"},{"DEPTNO","P5"},{"DEPTNO","COUNTRY"}};
	/**
	 * Child column lists for getGroupData. Each starts with DEPTNO, so in a child cursor index 6
	 * is the department, 7 is the mode's key and 8 the next column.
	 */
	String  sql_B[]={"", " DEPTNO,GOODSNOS,GOODSNAME,PIC from zansly_stk " ,
			              " DEPTNO,P3,P3  from zansly_stk "   ,
			              " DEPTNO,GOODSNO,GOODSNAME,PIC from zansly_stk "   ,
			              " DEPTNO,SUPPLY,SUPPLY from zansly_stk "  ,
			              " DEPTNO,GOODSTYPE,GOODSTYPE from zansly_stk" ,
			              " DEPTNO,P5,P5 from zansly_stk"   ,
			              " DEPTNO,COUNTRY,COUNTRY from zansly_stk "};
	String  Season_Array[]={"春","夏","秋","冬","四季"};
	String  mKind=null;
	/**
	 * With 0, queries sort by sum(UNIT34) descending. With any other value they sort by
	 * sum(UNIT34) ascending, then by the remaining-stock sum. The prev/next date buttons set 0 and
	 * 1.
	 */
	double  sSort=0;
	/**
	 * Passed as QKIND to MkqrSt and as QHis_kind to QHis.
	 */
	int     nKind=30;
	String  btns=null;
	int  TT10=0;
	double  TM10=0;
	int  TT30=0;
	double  TM30=0;
	int  TS30=0;
	int  StkT=0;
	double  StkM=0;
	int  T10=0;
	double  M10=0;
	int  T30=0;
	double  M30=0;
	int  S30=0;
	double  Profit=0;
	double  Profits=0;


		
		/**
		 * Bottom panel: a child tap makes it visible and a touch scroll in either list hides it
		 * again.
		 */
		LinearLayout  mDisplayStk;
        /**
         * The first adapter feeds mExpandListView (floor 0) and the second feeds mExpandListView1
         * (floor 1).
         */
        ExpandItemAdapter mExpandAdapter = null;
        ExpandItemAdapter mExpandAdapter1 = null;
        ExpandableListView mExpandListView=null;
        ExpandableListView mExpandListView1=null;
        TextView		mTextDuration = null;
        
        
        
		/**
		 * Cleared at the start of each load. The rows themselves are built into local lists and
		 * handed to the adapter.
		 */
		private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();;
		private LinkedList<GroupData> mGroupList1 = new LinkedList<GroupData>();;
		/**
		 * Taken from the "search_group" intent extra and defaults to TOP3. It indexes sql_A,
		 * sql_B, sql_C and sql_D.
		 */
		int mGroupMode = GroupMode.TOP3;
		
        /**
         * Values stored in mGroupMode. They are used both as switch labels and as indexes into the
         * SQL arrays, so their numbers must stay aligned with those arrays.
         */
        private interface GroupMode {
		    public final static int TOP1 = 1;
		    public final static int TOP2 = 2;
		    public final static int TOP3 = 3;
		    public final static int TOP4 = 4;
		    public final static int TOP5 = 5;
		    public final static int TOP6 = 6;
		    public final static int TOP7 = 7;
		    public final static int TOP8 = 8;
		}
	class GroupData {
		  public String SEARCH;
		  public double Sort=0;
		  public String  strLeftTop;
		  public String  strLeftM;
		  public String  strLeftD;
		  public String  strRightTop;
		  public String  strRightM;
		  public String  strRightD;
		  public String  strPic;
		}
		/**
		 * One child row. The i* texts fill list_posh and the print lines. iFormdate carries the
		 * key used by a child tap, or "none" in the empty-group placeholder row.
		 */
		class PxData {
			  public String  iTopLeft;
			  public String  iMidLeft;
			  public String  iDnLeft;
			  public String  iDnMid;
			  public String  iTopRight;
			  public String  iMidRight;
			  public String  iDnRight;
			  public String  iPic;
			  public String  iFormdate;
			  public double  Sort;
			}
		
	    /**
	     * A result for request 1001 that is not RESULT_OK closes this screen.
	     */
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
			super.onActivityResult(requestCode, resultCode, dataR);
	        if(requestCode==1001){
	        	if(resultCode!=RESULT_OK){  
		    		    finish();       	
		    	}
	        }
		}
		
	    /**
	     * Reads the screen size and wires all buttons to MainClick. It restores the saved period,
	     * builds the department and factory lookup tables from the database, highlights the button
	     * for mGroupMode, then calls startIniDb, which loads or rebuilds the data.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.qrep06);
	        DisplayMetrics dm = new DisplayMetrics();    
	        getWindowManager().getDefaultDisplay().getMetrics(dm); 
	        // Screen pixel sizes drive the grid cell sizes used by TableRowView, makeTable and
	        // mHandlerQm.
	        Wwidth   =dm.widthPixels;
	        Wheight  =dm.heightPixels;
	        lTableView  = (LinearLayout) findViewById (R.id.tableview);	 
	        // Grid row height is one twenty-fourth of the screen height, for example 1920 / 24 =
	        // 80.
	        tableHeight=Wheight/24;
	        // Sets how many grid cells fit across the screen. A 720-wide screen gives 720/100+2 =
	        // 9 and a 1080-wide one gives 1080/140+1 = 8, so each cell is 1080/8-8 = 127 pixels
	        // wide.
	        tabless=(Wwidth<=800)?  Wwidth/100+2: Wwidth/140+1;
	        df.applyPattern(style);	  
	        mTextDuration = (TextView)findViewById(R.id.text_stk_duration);
	        mGroupMode = this.getIntent().getIntExtra("search_group", GroupMode.TOP3);
	        
	        ((Button)findViewById(R.id.btn_stk_exit)).setOnClickListener(new MainClick());
	        ((Button)findViewById(R.id.btn_stk_top1)).setOnClickListener(new MainClick());
	        ((Button)findViewById(R.id.btn_stk_top2)).setOnClickListener(new MainClick());
	        ((Button)findViewById(R.id.btn_stk_top3)).setOnClickListener(new MainClick());
	        ((Button)findViewById(R.id.btn_stk_top4)).setOnClickListener(new MainClick());
	        ((Button)findViewById(R.id.btn_stk_top5)).setOnClickListener(new MainClick());
	        ((Button)findViewById(R.id.btn_stk_top6)).setOnClickListener(new MainClick());
	        ((Button)findViewById(R.id.btn_stk_top7)).setOnClickListener(new MainClick());
	        
	        ((Button)findViewById(R.id.btn_stk_prev_date)).setOnClickListener(new MainClick());
            ((Button)findViewById(R.id.btn_stk_next_date)).setOnClickListener(new MainClick());
	        
            ((Button)findViewById(R.id.btn_stk_btn0)).setOnClickListener(new MainClick());
            ((Button)findViewById(R.id.btn_stk_btn1)).setOnClickListener(new MainClick());
            ((Button)findViewById(R.id.btn_stk_btn2)).setOnClickListener(new MainClick());
            ((Button)findViewById(R.id.btn_stk_btn3)).setOnClickListener(new MainClick());
            ((Button)findViewById(R.id.btn_stk_btn4)).setOnClickListener(new MainClick());
            ((Button)findViewById(R.id.btn_stk_btn5)).setOnClickListener(new MainClick());
            // The period text opens the same date dialog as btn_stk_btn4.
            mTextDuration.setOnClickListener(new MainClick());

            // Restores the period saved by startDB, so the header shows the range the stored table
            // was built for.
            bgDate=Utilis.getIni(this, "INIH", "QHIS", 7);
            enDate=Utilis.getIni(this, "INIH", "QHIS", 8);
            
            mTextDuration.setText(bgDate +  " ~ " + enDate);
            mDisplayStk = (LinearLayout) findViewById(R.id.layout_stk_bottom);
            // Stays hidden until a child tap shows the colour/size grid.
            mDisplayStk.setVisibility(View.GONE);
            mLayoutRoot = (LinearLayout) findViewById(R.id.root);
            mExpandListView = (ExpandableListView) findViewById(R.id.list_item_stk_expand);
    		// Only the first list gets the long-press print listener. Both lists share one
    		// ExpandChildClick, which picks its adapter from floor.
    		mExpandAdapter = new ExpandItemAdapter(this);
    		mExpandListView.setAdapter(mExpandAdapter);
            mExpandListView.setOnChildClickListener(mChildClcik);
    		mExpandListView.setOnItemLongClickListener(mLongClickListener);
    		mExpandListView1= (ExpandableListView) findViewById(R.id.list_item_stk_expand1);
    		mExpandAdapter1 = new ExpandItemAdapter(this);
    		mExpandListView1.setOnChildClickListener(mChildClcik);
    		mExpandListView1.setAdapter(mExpandAdapter1);
	        // Shows the top layout and sets PSWD to 0 when deptStr[4] is "0"; otherwise the layout
	        // stays hidden and PSWD stays 1.
	        if(deptStr[4].equalsIgnoreCase("0")){
	        	((LinearLayout) findViewById(R.id.layout_stk_top)).setVisibility(View.VISIBLE);
	        	PSWD=0;
	        }else{
	            ((LinearLayout) findViewById(R.id.layout_stk_top)).setVisibility(View.GONE);
	        }
	        if(!deptStr[0].equalsIgnoreCase(deptStr[5])) {
	        	aPart=1;
	        }
	        SQLiteDatabase db= Utilis.getDB(this);	 
	        // The own department deptStr[5] is excluded here because it is stored separately at
	        // index 0 below.
	        String SQL="select CUSTNO,CUSTNAME,PIC from qcust where TR='20' and  CUSTNO <>? order by CUSTNO";
	        Cursor cs=db.rawQuery(SQL, new String[]{deptStr[5]});
	        if (cs.getCount()>0){
	    		   // One slot more than the row count, so that index 0 is left for the own
	    		   // department.
	    		   this.deptN=cs.getCount()+1; 
	    		   DepNo=new String[deptN];
	    		   DepNa=new String[deptN];
	    		   DepPic=new String[deptN];
	    		   // DepIndex pairs each code with a three-digit index. With own code A and rows B
	    		   // and C it becomes "_A_000;_B_001;_C_002;", which getDeptIndex scans.
	    		   this.DepIndex=  "_"+deptStr[5] + "_000;" ;
	    		   cs.moveToFirst();
	    		   for (int i=0; i< cs.getCount(); i++){ 
	    			  DepNo[i+1]=cs.getString(0);
	    			  DepNa[i+1]=cs.getString(1);
	    			  DepPic[i+1]=cs.getString(2);
	    			  // The index is zero-padded by prefixing "000" and keeping the last three
	    			  // characters, so 7 becomes "007". Beyond 999 rows only the last three digits
	    			  // remain.
	    			  String FF="000"+  (i+1);
	    			  this.DepIndex= this.DepIndex +"_"+ cs.getString(0) + "_"+ FF.substring(FF.length()-3)+";";
	    		        cs.moveToNext();
	    		   }
	    	}else {
		    		// With no other department rows the arrays have two slots, and both 0 and 1
		    		// hold the own department.
		    		this.deptN=2; 
		    		this.DepIndex=  "_"+deptStr[5] + "_000;" ;
		    	    DepNo=new String[deptN];
		    		DepNa=new String[deptN];
		    		DepPic=new String[deptN];
		    		DepNo[1]=deptStr[5];
		    		DepNa[1]=deptStr[6];
		    		DepPic[1]=dfPic;
	     	}
	        // Index 0 is set to the own department on both branches.
	        DepNo[0]=deptStr[5];
	        DepNa[0]=deptStr[6];
	        DepPic[0]=dfPic;
	        SQL="select FACTNO,FACTNAME,PIC from qfact order by FACTNO";
	        Cursor csf=db.rawQuery(SQL, null);
	        if (csf.getCount()>0){
	    		  this.FactN=csf.getCount()+1; 
	    		  FactNo=new String[FactN];
	    		  FactNa=new String[FactN];
	    		  FactPic=new String[FactN];
	    		  // FactIndex starts with "_K001_000;", so the code K001 resolves to index 0
	    		  // before any qfact code is listed.
	    		  this.FactIndex=  "_K001_000;" ;
	    		  csf.moveToFirst();
	    		   for (int i=0; i< csf.getCount(); i++){
	    			  FactNo[i+1]=csf.getString(0);
	    			  FactNa[i+1]=csf.getString(1);
	    			  FactPic[i+1]=csf.getString(2);
	    			  String FF="000"+  (i+1);
	    			  this.FactIndex= this.FactIndex +"_"+ csf.getString(0) + "_"+ FF.substring(FF.length()-3)+";";
	    		        csf.moveToNext();
	    		   }
	    	}else {
	    		   // With no qfact rows, a single entry K001 with the default picture is the whole
	    		   // table.
	    		   this.FactN=1; 
	    		   FactNo=new String[FactN];
	    		   FactNa=new String[FactN];
	    		   FactNo[0]="K001";
	    		   FactNa[0]="K001";
	    		   FactPic=new String[FactN];
	    		   FactPic[0]=dfPic;
	    		   this.FactIndex=  "_K001_000;" ;
	    	}
	        db.close();
	        cs.close();
	        csf.close();
	        // Highlights the button matching the mode passed in through the intent. A mode without
	        // a case leaves every button green.
	        switch(mGroupMode) {
	            case GroupMode.TOP1:
	            	resetButton(R.id.btn_stk_top1);
	                break;
	           
	            case GroupMode.TOP2:
	            	resetButton(R.id.btn_stk_top2);
	                break;
	            
	            case GroupMode.TOP3:
	            	resetButton(R.id.btn_stk_top3);
	                break;
	            case GroupMode.TOP4:
	            	resetButton(R.id.btn_stk_top4);
	                break;
	            case GroupMode.TOP5:
	            	resetButton(R.id.btn_stk_top5);
	                break;
	            case GroupMode.TOP6:
	            	resetButton(R.id.btn_stk_top6);
	                break;
	             case GroupMode.TOP7:
	                resetButton(R.id.btn_stk_top7);
	                break;
	        }
            // Must run after the lookup tables above are filled, because the loads it triggers
            // resolve department and factory names through them.
            startIniDb(this);
            
            // A touch-driven scroll hides the bottom grid panel, so it does not stay over a list
            // it no longer matches.
            mExpandListView.setOnScrollListener(new OnScrollListener(){
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	
                }
                public void onScrollStateChanged(AbsListView view, int scrollState) {
        			if (scrollState == OnScrollListener.SCROLL_STATE_FLING) { 
        				
        			} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
        			    
        			} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
        				mDisplayStk.setVisibility(View.GONE);
        			} 
        		}
            });
            mExpandListView1.setOnScrollListener(new OnScrollListener(){
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	
                }
                public void onScrollStateChanged(AbsListView view, int scrollState) {
        			if (scrollState == OnScrollListener.SCROLL_STATE_FLING) { 
        				
        			} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
        			    
        			} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
        				mDisplayStk.setVisibility(View.GONE);
        			} 
        		}
            });
	        
	    }
	    

	    @Override
	    public void onResume() {
	        super.onResume();
	    }
	    
	    
	    /**
	     * Builds the first-level report. It runs one grouped query over zansly_stk for the current
	     * mode, adds per-row figures into the totals shown in the bottom text views, runs one
	     * child query for each group row, and then hands both lists to mExpandAdapter.
	     */
	    public void getGroupData(Context context, String Sq,String Sqf) { 
    		if (this.mGroupList != null) {
    			this.mGroupList.clear();
    		}
    		SQLiteDatabase db = Utilis.getDB(context);
    		try {
    		   StringBuffer bufCategory = new StringBuffer();
    		   // Zeroes every counter so that a reload does not add onto the totals of the
    		   // previous load.
    		   this.T10=0;
    		   this.M10=0;
    		   this.T30=0;
    		   this.M30=0;
    		   this.TT10=0;
    		   this.TM10=0;
    		   this.TT30=0;
    		   this.TM30=0;
    		   this.TS30=0;
    		   this.StkT=0;
        	   this.StkM=0;
        	   this.Profit=0;
        	   this.Profits=0;
        	   bufCategory = bufCategory.delete(0, bufCategory.toString().length());
               bufCategory.append("select "+ this.CntmSQL); 
               bufCategory.append(this.sql_A[this.mGroupMode]);
               String s=this.sql_A[this.mGroupMode];
               // Group by list taken from the mode's column text. For mode 1, "
               // GOODSNO,GOODSNAME,PIC from zansly_stk " yields "GOODSNO,GOODSNAME,PIC".
               int x=this.sql_A[this.mGroupMode].indexOf(" from"); 
               bufCategory.append(" group by "+  s.substring(1, x));
	    	   // Same ordering rule as the child query below, so groups and children sort alike.
	    	   bufCategory.append(this.sSort==0? " order by sum(UNIT34)  desc" : " order by sum(UNIT34),sum(UNIT10+UNIT21-UNIT20-UNIT34)");
               LinkedList<GroupData> groups = new LinkedList<GroupData>();
               LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
               Cursor cursorGroup = db.rawQuery(bufCategory.toString(), null);
               if (cursorGroup != null && cursorGroup.getCount()>0) {
            	   cursorGroup.moveToFirst();
            	   for (int n =0 ; n<cursorGroup.getCount();n++) {
            		   GroupData data = new GroupData();
            		   // Column 6 is the first grouping column, and it is the value the child
            		   // query binds for this group.
            		   data.SEARCH =cursorGroup.getString(this.CountX);
            		   this.T30=cursorGroup.getInt(2);
            		   this.TT30=this.TT30+T30;
            		   this.M30=cursorGroup.getDouble(4);
            		   this.TM30=this.TM30+M30;
            		   // The 進 quantity adds aggregate columns 0 and 1; for example, 100 and -10
            		   // give 90.
            		   this.T10=cursorGroup.getInt(0)+cursorGroup.getInt(1);
            		   this.TT10=this.TT10+T10;
            		   this.M10=cursorGroup.getInt(3);
            		   this.TM10=this.TM10+M10;
            		   // Stock value adds (in - out) × avg(P1) for each group. For example, 90 in,
            		   // 40 out and avg 120 add 50 × 120 = 6000.
            		   this.StkM=this.StkM+(this.T10-this.T30)* cursorGroup.getInt(5);
                       
            		   // With M10 3000 and T10 90 the text reads "(3,000)進:90".
            		   data.strRightTop = "(" +df.format(M10)+")進:" +df.format(T10) ;
            		   data.strRightD = "("+df.format(M30)+")銷:" +df.format(T30);
            		   data.strRightM ="("+df.format((T10-T30)*cursorGroup.getInt(5))+")存:" + df.format(T10-T30);
            		   data.strLeftTop = cursorGroup.getString(this.CountX);
            		   // Mode 1 reads the PIC column (index 8). Modes 3 and 4 look up the name and
            		   // picture through the "_code_" search strings. Every other mode uses dfPic.
            		   if(this.mGroupMode==1){
            			   data.strPic=cursorGroup.getString(this.CountX+2);
            		   }else if(this.mGroupMode==3){
            			   data.strLeftTop = cursorGroup.getString(this.CountX)+ "/"+ this.DepNa[getDeptIndex("_"+cursorGroup.getString(this.CountX)+"_")]; 
            			   data.strPic=this.DepPic[getDeptIndex("_"+cursorGroup.getString(this.CountX)+"_")]; 
            		   }else if(this.mGroupMode==4){
            			   data.strLeftTop = cursorGroup.getString(this.CountX)+ "/"+ this.FactNa[getFactIndex("_"+cursorGroup.getString(this.CountX)+"_")]; 
                		   data.strPic=this.FactPic[getFactIndex("_"+cursorGroup.getString(this.CountX)+"_")];
                	   }else{ 
	            		   data.strPic =this.dfPic;
            		   }	   
            		   data.strLeftM = cursorGroup.getString(this.CountX+1);
            		   groups.add(data);
            		   cursorGroup.moveToNext();
            		   }
            		   }
            	   cursorGroup.close();
         		  ((TextView) findViewById(R.id.text_stk_t10)).setText("進:" +df.format(this.TT10)+"件$: " +df.format(this.TM10));
    	          ((TextView) findViewById(R.id.text_stk_r10)).setText("銷:" +df.format(this.TT30)+"件 $: " +df.format(this.TM30));
    	          ((TextView) findViewById(R.id.text_stk_t30)).setText("利:" +df.format(this.TM30-this.TM10));
    	          ((TextView) findViewById(R.id.text_stk_r30)).setText("存:"+df.format(this.TT10-this.TT30)+"件$: " +df.format(this.StkM));
    	          // The printed 總銷 figure is the total out quantity of this load.
    	          this.StkT=this.TT30;
    	          this.Profit=this.TM30-this.TM10;
    	          // Margin percent is rounded and is 0 when there are no sales amounts. For
    	          // example, sales 5000 and cost 3000 give Profit 2000 and Profits 40.
    	          this.Profits=this.TM30>0? Math.round(this.Profit*100.0/this.TM30) : 0;
               if(groups.size()>0){
                 StringBuffer bufList = new StringBuffer();
                 // One query per group row: the child rows for a group are the rows that share its
                 // SEARCH value, split by the sql_B columns.
                 for (int n = 0; n < groups.size(); n++) {
               	   bufList.delete(0, bufList.toString().length());
                   bufList.append("select "+ this.CntmSQL);
                   bufList.append(this.sql_B[this.mGroupMode]);
                   String[] args;
                   // With aPart set, the department is bound first and SEARCH second, matching the
                   // order of the two placeholders.
                   if(this.aPart==1){
                    bufList.append(" where DEPTNO =?");
                    bufList.append(" and " +this.sql_D[this.mGroupMode] + "=?");
                    args = new String[]{deptStr[0], String.valueOf(groups.get(n).SEARCH)};
                   }else{
                    bufList.append(" where " +this.sql_D[this.mGroupMode] + "=?");
                    args = new String[]{String.valueOf(groups.get(n).SEARCH)};
                   } 
                  
                   // The same substring rule as for groups: mode 3 groups children by
                   // "DEPTNO,GOODSNO,GOODSNAME,PIC".
                   bufList.append(" group by "+ this.sql_B[this.mGroupMode].substring(1,this.sql_B[this.mGroupMode].indexOf(" from")));
                   if(this.sSort==0) {
             	     bufList.append(" order by sum(UNIT34)  desc");
                   }else{
                     bufList.append(" order by sum(UNIT34),sum(UNIT10+UNIT21-UNIT20-UNIT34)"); 
                   }
                   Cursor cursor = db.rawQuery(bufList.toString(), args);
                   List<PxData> listData = new ArrayList<PxData>();
                   if (cursor != null) {
            	       if(cursor.getCount()>0){
            		     cursor.moveToFirst();
            		     for (int k = 0; k < cursor.getCount(); k++) {
                		     // Assigns the activity field datax, so after a load it refers to the
                		     // last child built. This is why the child menu reassigns it before
                		     // calling goQhis.
                		     datax = new PxData();
                		     // Stored as "code/name". ExpandChildClick cuts it at the first "/" to
                		     // recover the department code for the drill-down query.
                		     datax.iTopLeft = cursor.getString(this.CountX)+ "/"+ this.DepNa[getDeptIndex("_"+cursor.getString(this.CountX)+"_")];
                		     datax.iMidLeft = cursor.getString(this.CountX+1)+ "/";
                		     datax.iDnLeft =  cursor.getString(this.CountX+2);
                		     // The mode's key column. A child tap uses it as the goods code (after
                		     // cutting at "-") or as the second bind value of getGroupData1.
                		     datax.iFormdate = cursor.getString(this.CountX+1);
                		     // Mode 4 replaces the name with the factory name and sets no picture,
                		     // so getChildView falls back to the store icon for those rows.
                		     if(this.mGroupMode==1 || this.mGroupMode==3){
                		     datax.iPic =cursor.getString(this.CountX+3);
                		     }else if(this.mGroupMode==4){
                			   datax.iMidLeft = cursor.getString(this.CountX+1)+ "/"+ this.FactNa[getFactIndex("_"+cursor.getString(this.CountX+1)+"_")];
                		     }else{
                			  datax.iPic =this.dfPic;	   
                		     }
                		     this.T30=cursor.getInt(2);
        		             this.M30=cursor.getDouble(4);
		                     this.T10=cursor.getInt(0)+cursor.getInt(1);
		                     this.M10=cursor.getInt(3);
		                     // Stock value of this child row: (in - out) × avg(P1).
		                     this.TS30=(this.T10-this.T30)* cursor.getInt(5);
		                     datax.iTopRight = "(" +df.format(M10)+")進:" +df.format(T10) + "件" ;
		                     datax.iMidRight = "("+df.format(M30)+")銷:" +df.format(cursor.getDouble(2))+"件:";
		            		 datax.iDnRight = "("+df.format(this.TS30)+")存:" +df.format(cursor.getInt(0)+cursor.getInt(1)-cursor.getDouble(2))+"件:";
                		     listData.add(datax);
                	         cursor.moveToNext();
		    		    }
		    		  childs.add(listData);
            	        }else{ 
            		     datax = new PxData();
            		     datax.iFormdate = "none";
            		     datax.iTopLeft = "已無存貨";
		                 datax.iMidLeft = "";
            		     datax.iPic = this.dfPic;	   
	            		 datax.iTopRight ="進:";
	            		 datax.iMidRight = "銷:" ;
	            		 datax.iDnRight = "存:";
	            		 listData.add(datax);
	            		 childs.add(listData);
            	         }
                    }
                    cursor.close();
             	  }
             	 }
                   db.close();
                   // setData clears the adapter's previous lists before adopting these new ones.
                   mExpandAdapter.setData(groups, childs);
                   mExpandAdapter.notifyDataSetChanged();	
                 } catch (Exception e) {
                    e.printStackTrace();
                 } finally {
            	    db.close();
                 }
    	}
	    
	    /**
	     * Drill-down for one first-level child. Sq is its department code and SqF its key value in
	     * the current mode. Groups are goods within that pair, children are that goods' colour and
	     * size rows, and the result goes to mExpandAdapter1.
	     */
	    public void getGroupData1(Context context, String  Sq,String SqF) { 
    		if (this.mGroupList1 != null) {
    			this.mGroupList1.clear();
    		}
    		SQLiteDatabase db = Utilis.getDB(context);
    		try {
    		   StringBuffer bufCategory = new StringBuffer();
               bufCategory = bufCategory.delete(0, bufCategory.toString().length());
               bufCategory.append("select "+ this.CntmSQL); 
               // Here the columns after the aggregates are 6 GOODSNO, 7 GOODSNAME, 8 PIC, 9
               // max(COLORS) and 10 max(SIZES).
               bufCategory.append(" GOODSNO,GOODSNAME,PIC,max(COLORS),max(SIZES) from zansly_stk ");
               // Mode 2, for example, filters "where DEPTNO=? and P3=?" with Sq and SqF bound in
               // that order.
               bufCategory.append(" where " +this.sql_C[this.mGroupMode][0] + "=? and " +this.sql_C[this.mGroupMode][1] + "=?");
               bufCategory.append(" group by GOODSNO,GOODSNAME,PIC ");
               bufCategory.append(this.sSort==0? " order by sum(UNIT34)  desc" : " order by sum(UNIT34),sum(UNIT10+UNIT21-UNIT20-UNIT34)");
               LinkedList<GroupData> groups = new LinkedList<GroupData>();
               LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
               Cursor cursorGroup = db.rawQuery(bufCategory.toString(), new String[]{String.valueOf(Sq), String.valueOf(SqF)});
               if (cursorGroup != null && cursorGroup.getCount()>0) {
            	   cursorGroup.moveToFirst();
            	   for (int n =0 ; n<cursorGroup.getCount();n++) {
                		  GroupData data = new GroupData();
                		  data.SEARCH =cursorGroup.getString(this.CountX);
                		  this.T30=cursorGroup.getInt(2);
       		              this.M30=cursorGroup.getDouble(4);
		                  this.T10=cursorGroup.getInt(0)+cursorGroup.getInt(1);
		                  this.M10=cursorGroup.getInt(3);
		                  // Unlike getGroupData, this loop keeps no running totals, so the bottom
		                  // text views keep the first-level figures.
		                  this.TS30=(this.T10-this.T30)* cursorGroup.getInt(5);
                		  data.strRightTop = "(" +df.format(M10)+")進:" +df.format(T10) ;
            		      data.strRightD = "("+df.format(M30)+")銷:" +df.format(T30);
            		      data.strRightM ="("+df.format(this.TS30)+")存:" + df.format(T10-T30);
                		  data.strLeftTop = cursorGroup.getString(this.CountX) + '/'+ cursorGroup.getString(this.CountX+1);
                		  data.strPic =cursorGroup.getString(this.CountX+2);
                		  // COLORS and SIZES hold the texts that startDB defaulted when they were
                		  // empty.
                		  data.strLeftM = cursorGroup.getString(this.CountX+3);
                		  data.strLeftD = cursorGroup.getString(this.CountX+4);
                		  groups.add(data);
                		  cursorGroup.moveToNext();
            	   }
               }
               cursorGroup.close();
               if(groups.size()>0){
                 StringBuffer bufList = new StringBuffer();
                 for (int n = 0; n < groups.size(); n++) {
                    bufList.delete(0, bufList.toString().length());
                    bufList.append("select "+ this.CntmSQL); 
                    bufList.append(" GOODSNOS,GOODSNAME,PIC,COLOR,SIZE from zansly_stk ");
                    // The third placeholder limits the rows to the goods of the group being
                    // filled.
                    bufList.append(" where " +this.sql_C[this.mGroupMode][0] + "=? and " +this.sql_C[this.mGroupMode][1] + "=? and GOODSNO=?");
                    bufList.append(" group by GOODSNO,GOODSNAME,PIC,COLOR,SIZE ");
                    if(this.sSort==0){ 
                      bufList.append(" order by sum(UNIT34)  desc");
                    }else{
                    bufList.append( " order by sum(UNIT34),sum(UNIT10+UNIT21-UNIT20-UNIT34) ");    
                    }
                    Cursor cursor = db.rawQuery(bufList.toString(), new String[]{String.valueOf(Sq), String.valueOf(SqF), String.valueOf(groups.get(n).SEARCH)});
                    List<PxData> listData = new ArrayList<PxData>();
                    if (cursor != null) {
            	       if(cursor.getCount()>0){
            		     cursor.moveToFirst();
            		     for (int k = 0; k < cursor.getCount(); k++) {
                		 datax = new PxData();
                		 datax.iTopLeft = cursor.getString(this.CountX);
               		     datax.iMidLeft = cursor.getString(this.CountX+1);
               		     // The GOODSNOS column. A tap at floor 1 cuts it at the first "-" to get
               		     // the goods code.
               		     datax.iFormdate = cursor.getString(this.CountX);
               		     // Shown as "COLOR/SIZE".
               		     datax.iDnLeft = cursor.getString(this.CountX+3)+ '/'+ cursor.getString(this.CountX+4);
                		 datax.iPic = cursor.getString(this.CountX+2);
                		 this.T10=cursor.getInt(0)+cursor.getInt(1);
        		         this.M10=cursor.getInt(3);
        		         this.T30=cursor.getInt(2);
        			     this.M30=cursor.getDouble(4);
        		         // Writes the shared StkT field, which the long-press print menus also
        		         // read as their 總銷 figure.
        		         this.StkT=cursor.getInt(0)+cursor.getInt(1)-cursor.getInt(2);
        		         this.TS30= this.StkT* cursor.getInt(5);
                         datax.iTopRight ="("+df.format(M10)+")進:" +df.format(T10) +"件";
                         datax.iMidRight ="("+df.format(M30)+")銷:" +df.format(T30)+"件:";
                		 datax.iDnRight = "("+df.format(this.TS30)+")存:" +df.format(this.StkT)+ "件:";
                		 listData.add(datax);
                	     cursor.moveToNext();
		    			}
		    		  childs.add(listData);
            	    }else{ 
            		  datax = new PxData();
            		  datax.iFormdate = "none";
            		  datax.iTopLeft = "已無存貨";
		              datax.iMidLeft = "";
            		  datax.iPic = this.dfPic;	   
	            	  datax.iTopRight ="進:";
	            	  datax.iMidRight = "銷:" ;
	            	  datax.iDnRight = "存:";
	            	  listData.add(datax);
	            	  childs.add(listData);
            }
          }
          cursor.close();
        }
  	   }
         db.close();
         mExpandAdapter1.setData(groups, childs);
        mExpandAdapter1.notifyDataSetChanged();	
     } catch (Exception e) {
        e.printStackTrace();
     } finally {
        db.close();
     }
	}
    /**
     * Feeds an ExpandableListView from two parallel lists: childs.get(g) holds the rows under
     * groups.get(g). The loaders above add one child list per group so that the indexes stay
     * paired.
     */
    class ExpandItemAdapter extends BaseExpandableListAdapter {
        private AsyncImageFileLoader asyncImageFileLoader;
     	LinkedList<GroupData> groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();

     	private Context context;
		public  ExpandItemAdapter(Context context) { 
          	super();
          	this.context = context;
          	asyncImageFileLoader = new AsyncImageFileLoader();
      	}

     	
     	/**
     	 * Clears the current lists before adopting the new references. A caller must therefore
     	 * pass fresh lists: passing the adapter's own lists back would empty them.
     	 */
     	public void setData(LinkedList<GroupData> groups, LinkedList<List<PxData>> childs) {
     		if (this.groups != null) {
     			this.groups.clear();
     		}
     		if (this.childs != null) {
     			this.childs.clear();
     		}
     		this.groups = groups;
     		this.childs = childs;
     	}
		
		/**
		 * Typed form of getChild, used by the click and print code.
		 */
		public PxData getData(int groupPosition, int childPosition) {
		    return childs.get(groupPosition).get(childPosition);
		}
     
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions, which matches hasStableIds returning false.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reuses the inflated list_posh row through its ViewHolder tag and fills it from the
		 * PxData at this position.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
	         ViewHolder holder;
	         PxData datax = childs.get(groupPosition).get(childPosition);
		     LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     if (convertView == null) {
			      convertView = layoutInflater.inflate(R.layout.list_posh, null);
			      holder = new ViewHolder();
			      holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
			      holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
			      holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
			      holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
			      holder.textNumber= (TextView) convertView.findViewById(R.id.text_pnumber);
			      holder.textMoney= (TextView) convertView.findViewById(R.id.text_pmoney);
			      holder.textCountry= (TextView) convertView.findViewById(R.id.text_pcountry);
			      holder.textCompany= (TextView) convertView.findViewById(R.id.text_pcompany);
			      convertView.setTag(holder);
		     } else {
			      holder = (ViewHolder) convertView.getTag();
		     }
             DecimalFormat mDF = new DecimalFormat("0.00");
             try{
            	 // An image that is missing or fails to load only prints the exception, so the
            	 // text fields below are still set.
            	 if(datax.iPic!=null && datax.iPic.length()>0){
            		 holder.imageItem.setImageDrawable(Utilis.getResourceImage(QRep_06.this, datax.iPic));
            	 }else {
            		holder.imageItem.setImageResource(R.drawable.icon_store); 
            	 }
			 }catch(Exception e){
    	    	e.printStackTrace();
    	     }
        	 holder.textGoodsNo.setText(datax.iTopLeft);
             holder.textName.setText(datax.iMidLeft);

             holder.textImpo.setText(datax.iTopRight);
        	 holder.textMoney.setText(datax.iMidRight);
        	 holder.textCountry.setText(datax.iDnLeft);
        	 // iDnMid is filled only by mHandlerQDR_31; rows from the SQL loaders leave it null.
        	 holder.textNumber.setText(datax.iDnMid);
        	 holder.textCompany.setText(datax.iDnRight);
		     return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupData data = groups.get(groupPosition);
		    LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    GroupViewHolder holder;
	        if (convertView == null) {
	            convertView = layoutInflater.inflate(R.layout.plist_group, null);
	            holder = new GroupViewHolder();
	      	    ((TextView) convertView.findViewById(R.id.text_ttime)).setVisibility(View.INVISIBLE);
	            holder.imageIcon = (ImageView) convertView.findViewById(R.id.img_icon);
	            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
	            holder.text2 = (TextView) convertView.findViewById(R.id.text2);
	            holder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
	            holder.textOriMidRight = (TextView) convertView.findViewById(R.id.textOriMoney);
	            holder.textG1 = (TextView) convertView.findViewById(R.id.textg1);
	            holder.textG2 = (TextView) convertView.findViewById(R.id.textg2);
	            convertView.setTag(holder);
	         } else {
	            holder = (GroupViewHolder) convertView.getTag();
	         }
	         // The same image rule as child rows: a non-empty path is loaded, otherwise the store
	         // icon is shown.
	         holder.imageIcon.setVisibility(View.VISIBLE);
			 try{
	   		     if(data.strPic!=null && data.strPic.length()>0){
	   		    	holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QRep_06.this, data.strPic));
	   		     }else{
	   		        holder.imageIcon.setImageResource(R.drawable.icon_store);
	   		     }
	   	     }catch(Exception e){
    	    	e.printStackTrace();
    	     }
	         holder.text2.setText(data.strRightTop);
	         holder.textMoney.setText(data.strRightM);
	         holder.textOriMidRight.setText(data.strRightD);
	         holder.textG1.setText(data.strLeftTop);
	         holder.text1.setText(data.strLeftM);
	         holder.textG2.setText(data.strLeftD);
	         return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		private class GroupViewHolder {
	        ImageView imageIcon;
	        TextView text1;
	        TextView text2;
	        TextView textMoney;
	        TextView textOriMidRight;
	        TextView textG1;
	        TextView textG2;
	    }
		  
	    private class ViewHolder {
	        ImageView imageItem;
	        TextView textGoodsNo;
	        TextView textImpo;
	        TextView textName;
	        TextView  textNumber;
	        TextView  textMoney;
	        TextView  textCountry;	 
	        TextView  textCompany;
	     }
    }

	   /**
	    * Returns the text of the button for nGroupMode, used as the print title line. A mode with
	    * no case gives "".
	    */
	   private String getTitleP(int nGroupMode) {
		   String titleP = "";
	       switch(nGroupMode) {
	            case GroupMode.TOP1:
	            	titleP=((Button)findViewById(R.id.btn_stk_top1)).getText().toString();
	                break;
	            case GroupMode.TOP2:
	            	titleP=((Button)findViewById(R.id.btn_stk_top2)).getText().toString();
	                break;
	            
	            case GroupMode.TOP3:
	            	titleP=((Button)findViewById(R.id.btn_stk_top3)).getText().toString();
	                break;
	            case GroupMode.TOP4:
	            	titleP=((Button)findViewById(R.id.btn_stk_top4)).getText().toString();
	                break;
	            case GroupMode.TOP5:
	            	titleP=((Button)findViewById(R.id.btn_stk_top5)).getText().toString();
	                break;
	            case GroupMode.TOP6:
	            	titleP=((Button)findViewById(R.id.btn_stk_top6)).getText().toString();
	                break;
	             case GroupMode.TOP7:
	            	titleP=((Button)findViewById(R.id.btn_stk_top7)).getText().toString();
	                break;
	          }
	          return titleP;
	    }
	/**
	 * Handles every button and the period text. It vibrates first, then switches on the view id;
	 * all state it changes lives in the activity fields.
	 */
	class MainClick implements OnClickListener {
		   @Override
		   public void onClick(View v) {
			  int id = v.getId();
			  Utilis.runVibrate(QRep_06.this); 
		      switch (id) {	     
		    	  // Each mode button highlights itself, sets the mode, reloads and collapses every
		    	  // group. The collapse uses the count after the reload, so groups left open in
		    	  // the old list are not carried over to the new rows at the same positions.
		    	  case R.id.btn_stk_top1:
		    		   resetButton(id);
			           mGroupMode = GroupMode.TOP1;
			           getGroupData(QRep_06.this, null,null);
	  				   int count = mExpandAdapter.getGroupCount();
	                   for (int i=0; i<count; i++) {
	                       mExpandListView.collapseGroup(i);
	                   }
	                   mExpandAdapter.notifyDataSetChanged();
		               break;
		    	  
		    	  case R.id.btn_stk_top2:
		    		   resetButton(id);
			           mGroupMode = GroupMode.TOP2;
			           getGroupData(QRep_06.this,null,null);
	  				   int count1 = mExpandAdapter.getGroupCount();
	                   for (int i=0; i<count1; i++) {
	                       mExpandListView.collapseGroup(i);
	                   }
	                   mExpandAdapter.notifyDataSetChanged();
		               break;
		         
		    	  case R.id.btn_stk_top3:
		    		   resetButton(id);
			           mGroupMode = GroupMode.TOP3;
			           getGroupData(QRep_06.this, null,null);
	  				   int count2 = mExpandAdapter.getGroupCount();
	                   for (int i=0; i<count2; i++) {
	                       mExpandListView.collapseGroup(i);
	                   }
	                   mExpandAdapter.notifyDataSetChanged();
		               break;
		    	  case R.id.btn_stk_top4:
		    		   resetButton(id);
			           mGroupMode = GroupMode.TOP4;
			           getGroupData(QRep_06.this, null,null);
	  				   int count3 = mExpandAdapter.getGroupCount();
	                   for (int i=0; i<count3; i++) {
	                       mExpandListView.collapseGroup(i);
	                   }
	                   mExpandAdapter.notifyDataSetChanged();
		               break;
		    	  	  case R.id.btn_stk_top5:
		    		   resetButton(id);
			           mGroupMode = GroupMode.TOP5;
			           getGroupData(QRep_06.this, null,null);
	  				   int count4 = mExpandAdapter.getGroupCount();
	                   for (int i=0; i<count4; i++) {
	                       mExpandListView.collapseGroup(i);
	                   }
	                   mExpandAdapter.notifyDataSetChanged();
		               break;
		    	 	  case R.id.btn_stk_top6:
		    		   resetButton(id);
			           mGroupMode = GroupMode.TOP6;
			           getGroupData(QRep_06.this, null,null);
	  				   int count5 = mExpandAdapter.getGroupCount();
	                   for (int i=0; i<count5; i++) {
	                       mExpandListView.collapseGroup(i);
	                   }
	                   mExpandAdapter.notifyDataSetChanged();
		               break;
		    	 	  case R.id.btn_stk_top7:
		    		   resetButton(id);
			           mGroupMode = GroupMode.TOP7;
			           getGroupData(QRep_06.this, null,null);
	  				   int count6 = mExpandAdapter.getGroupCount();
	                   for (int i=0; i<count6; i++) {
	                       mExpandListView.collapseGroup(i);
	                   }
	                   mExpandAdapter.notifyDataSetChanged();
		               break;
		    	 	  // These two buttons change only the sort order (sSort 0 or 1) and reload;
		    	 	  // the date range stays the same.
		    	 	  case R.id.btn_stk_prev_date:
		    	 		  sSort=0D;
		    	 		  getGroupData(QRep_06.this, null,null);
		    			  count6 = mExpandAdapter.getGroupCount();
		                  for (int i=0; i<count6; i++) {
		                       mExpandListView.collapseGroup(i);
		                  }
		                  mExpandAdapter.notifyDataSetChanged();
			              break;
		    	 	  case R.id.btn_stk_next_date:
		    	 		  sSort=1D;
		    	 		  getGroupData(QRep_06.this, null,null);
		    			  count6 = mExpandAdapter.getGroupCount();
		                  for (int i=0; i<count6; i++) {
		                       mExpandListView.collapseGroup(i);
		                   }
		                    mExpandAdapter.notifyDataSetChanged();
			              break;
		    	 	  // Both views open the start-date dialog.
		    	 	  case R.id.btn_stk_btn4 :
		    	 	  case R.id.text_stk_duration :
		    	 		  
		                // bgDate must be in "yyyy-MM-dd" form: "2016-05-31" gives year 2016, month
		                // 5 (Calendar month 4) and day 31.
		                mYear = Utilis.toInt(bgDate.substring(0, 4));
                        mMonth = Utilis.toInt(bgDate.substring(5, 7));
                        mDay = Utilis.toInt(bgDate.substring(8, 10));
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, mYear);
                        c.set(Calendar.MONTH, mMonth - 1);
                        c.set(Calendar.DAY_OF_MONTH, mDay);
                        Utilis.showDateDialog(QRep_06.this, "請輸入正確交易日期", c,
                            new IDateDialog() {
                                @Override
                                public void onDateDialogFinish(String date,int year, int month, int day) {
                                    bgDate = date;
                                    Toast.makeText(QRep_06.this, "統計日期已改為:" + bgDate, Toast.LENGTH_SHORT).show();
                                    // A new start date rebuilds the whole summary table and
                                    // reloads the first list.
                                    startDB();
                                }
                            });
                		break;
		    	 	  // At floor 0 the screen closes. At floor 1 the first list returns and the
		    	 	  // button text is restored.
		    	 	  case R.id.btn_stk_exit:
		    	 		  if(floor==0){
		    	 		     finish();   
		    	 		  }else{
		    	 			 floor=0;
		    	 			 mExpandListView1.setVisibility(View.GONE);
		    	 			 mExpandListView.setVisibility(View.VISIBLE);
			    	 		 ((Button) findViewById(R.id.btn_stk_exit)).setText("離開");
			    			
		    	 		  }  
			              break;
		    	  default:
		    		   break;
		    	 }
		   }
	}
	
	
    /**
     * Handles taps in both lists, picking the adapter by floor. The top-level goods (1) and store
     * (3) modes and every drill-down row lead to a single goods code. The other top-level modes
     * drill into getGroupData1.
     */
    class ExpandChildClick implements OnChildClickListener
    {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Utilis.runVibrate(QRep_06.this);
            PxData data;
            if(floor==0){
             data = mExpandAdapter.getData(groupPosition, childPosition);
            }else{
            	data = mExpandAdapter1.getData(groupPosition, childPosition);  
            }
            if((floor==0 && (mGroupMode==GroupMode.TOP1 || mGroupMode == GroupMode.TOP3)) || floor==1){
    	 	       String GoodsNo=data.iFormdate;	
    	 		   // Keeps the text before the first "-", so "A12-03" becomes "A12". A leading "-"
    	 		   // is kept because indexOf must be greater than 0.
    	 		   if(GoodsNo.indexOf("-")>0){   		 
    	 		      GoodsNo=GoodsNo.substring(0,GoodsNo.indexOf("-"));	       	     	 
    	 		   }
               // onCreate always sets deptN to at least 2.
               if(deptN>1){ 
                  Bundle bundle = new Bundle();
                  Intent intent = new Intent();
                  Bundle args = new Bundle();
                  // The gallery receives the quoted goods code followed by ";0;1", for example
                  // "'A12';0;1".
                  args.putString("GalleryChild", "'"+ GoodsNo + "';" + 0 + ";" + 1);
                  intent.setClass(QRep_06.this, GalleryViewS.class);
      		      intent.putExtras(args);
      		      startActivity(intent);
               }else{
            	 
            	  // Shows the bottom panel and gathers this goods' colours and sizes from qitems
            	  // to build the grid.
            	  mDisplayStk.setVisibility(View.VISIBLE);
            	  SQLiteDatabase db=Utilis.getDB(QRep_06.this);
            	  StringBuffer mColno=new StringBuffer();
            	  StringBuffer mColname=new StringBuffer();
            	  StringBuffer mSiz=new StringBuffer();
            	  // Colour codes and names are joined with the full-width comma "，" because
            	  // makeTable splits them on that character.
            	  Cursor cst=db.rawQuery("select COLOR,UNIT1 from qitems  where GOODSNO=? group by COLOR,UNIT1",new String[]{GoodsNo});
            	  if(cst.getCount()>0){
            	     cst.moveToFirst();
            	     for (int x=0; x<cst.getCount(); x++){
            		     if(mColno.length()<=0){ 
                             mColno.append(cst.getString(0));
                             mColname.append(cst.getString(1));
                         }else{ 
            	    	     mColno.append("，"+cst.getString(0));
                             mColname.append("，"+cst.getString(1));
                         }
                         cst.moveToNext();
            	     }
            	 }
            	 // Sizes are joined with an ASCII comma, which makeTable splits on.
            	 Cursor cst1=db.rawQuery("select SIZE from qitems  where GOODSNO=? group by SIZE",new String[]{GoodsNo});
            	 if(cst1.getCount()>0){
               	    cst1.moveToFirst();
            	    for (int x=0; x<cst1.getCount(); x++){
            		    if(mSiz.length()<=0){ 
                             mSiz.append(cst1.getString(0));
            		    }else{
                             mSiz.append(","+cst1.getString(0));	
            		    }
                      cst1.moveToNext();
            	    }
            	 }
            	 cst1.close();
            	 makeTable(GoodsNo,mColno.toString(),mColname.toString(),mSiz.toString());
            	 db.close();
               } 
            }else{ 
            	// Placeholder rows have no "/", so they do not open a drill-down.
            	if(data.iTopLeft.indexOf("/")<0){
            		return false;
            	}
            	// Switches to the second list and relabels the exit button, so the next exit press
            	// returns to floor 0 instead of closing.
            	floor=1;
            	mExpandListView.setVisibility(View.GONE);
       	 		mExpandListView1.setVisibility(View.VISIBLE);
 	 		    ((Button) findViewById(R.id.btn_stk_exit)).setText("返回");
            	// For iTopLeft "A/Name", Sq is "A". SqF is the mode's key stored in iFormdate.
            	String Sq=data.iTopLeft.substring(0, data.iTopLeft.indexOf("/"));
            	String SqF=data.iFormdate;
            	getGroupData1(QRep_06.this, Sq,SqF);
                int count = mExpandAdapter1.getGroupCount();
                if(count>0){
                   for (int i=0; i<count; i++) {
                       mExpandListView1.collapseGroup(i);
                   }
                   mExpandAdapter1.notifyDataSetChanged();	
                }
            }
            // Returning false leaves the click unconsumed.
            return false;
        }
    }
    
    /**
     * Long press on the first list. It starts a receipt-printer buffer with a fixed command
     * header, company title and mode title, then offers group-level or item-level print choices.
     * The choice callbacks append to the same sPrintB and Loca.
     */
    class LongClick implements OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
        	// The flat list position is converted into group and child indexes; the menu below
        	// prints the group at groupPosition.
        	long  pos = ((ExpandableListView) parent).getExpandableListPosition(position);
        	int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
        	int childPosition = ExpandableListView.getPackedPositionChild(id);
        	// Needs at least nine entries: 0 is printed as the company name and 8 picks the
        	// command variant and the right-column offset.
        	String[] compStr = Utilis.getIni(QRep_06.this,"USER","COMPANY", 9).split(",");
        	// Starts every long press from an empty buffer and position 0, so a menu closed with
        	// 返回 leaves nothing behind.
        	sPrintB.delete(0, sPrintB.toString().length());
        	Loca=0;
       	    sPrintB.append("^QXXXX,0,0"+ sepa);
        	if(Utilis.toInt(compStr[8])<3){
       	       sPrintB.append("^W56"+ sepa );
        	}else{
           	   sPrintB.append("^W75"+ sepa);
        	   Lgap=280;
        	}
        	sPrintB.append("^H8"+ sepa
                +"^P1"+ sepa
                +"^S4"+ sepa
                +"^AD"+ sepa
                +"^C1"+sepa                  
                +"^R0"+ sepa
                +"~Q+0"+ sepa
                +"^O0"+ sepa
                +"^D0"+ sepa
                +"^E11"+ sepa
                +"~R20"+sepa
                +"^L"+sepa
                +"Dy2-me-dd"+sepa
                +"Th:m:s"+sepa);
         

        	// Header positions: 32 for the company line, 82 for the mode title, 102 and 107 for
        	// the double rule.
        	Loca = Loca + 30;
        	Loca = Loca + 2;
        	sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+ compStr[0]+"  銷售分析"+ sepa );
    
        	Loca=Loca+50;
        	sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+getTitleP(mGroupMode)+ " "+sepa );
   
        	Loca=Loca+20;
        	sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+ sepa );
        	Loca=Loca+5;
        	sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+ sepa );
            // The packed type taken from id decides between the group menu and the item menu.
            int groupPos = ExpandableListView.getPackedPositionType(id);
            if (groupPos == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            	String[] Lmenu = {"印製總表(不印明細)", "印製總表(含所有明細)" 
            			,"印製總表(不印明細)A4"
            			,"印製總表(含所有明細)A4"
            			, "返回"};
            	DialogUtilis.showDialog(QRep_06.this, "請選擇以下功能", -1, Lmenu, new IDialog() {
            	@Override
            	 public void onDialogFinish(int pos, String choice) {
                    switch (pos) {
                        case 0 : {
                         	// Totals at 147 and 197 and rules at 217 and 222 leave Loca at 232.
                         	// Each group then adds 25+25+25+15 = 90.
                         	Loca=Loca+40;
                         	sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+ "總銷: "+ df.format(StkT)+"件"+ sepa );
                            sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+ "$ "+ df.format(StkM)+ sepa );
                            Loca=Loca+50;
                           	sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+ "成本:$ "+ df.format(TM10)+ sepa );
                         	sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+ "毛利 "+ df.format(Profit)+"/" + df.format(Profits)+ "%" +sepa);
                            Loca=Loca+20;    
                            sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+ sepa );
                            Loca=Loca+5;
                            sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+ sepa );
                            Loca=Loca+10;
                            int count = mExpandAdapter.getGroupCount();
                 		    for(int g=0;g<count;g++) {
                 			   GroupData  datag = mExpandAdapter.groups.get(g);
                 		 	   Loca=Loca+25;
                               sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftTop+ sepa );	    			   
                 		 	   sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightTop+ sepa );	
                 		 	   Loca=Loca+25;
                     	       sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftM+ sepa );
                     	       sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightD+ sepa );	
                     	       Loca=Loca+25;
                     	       sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftD+ sepa );
                     	       sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightM+ sepa );	
                     	       Loca=Loca+15;
                     	       sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------"+  sepa );
                     	     // When Loca passes 2400, the buffer printed so far is sent as a part
                     	     // and printing restarts from getPrintKind at 0. With 232 + 90g, the
                     	     // 25th group reaches 2482 and triggers the first split.
                     	     if(Loca>2400){
              	    		     PosUtilis.startPartPrint(QRep_06.this, sPrintB, Loca);
              				     sPrintB.delete(0, sPrintB.toString().length());
              				     SystemClock.sleep(3000); 
              				     sPrintB=PosUtilis.getPrintKind(QRep_06.this, 1);
              				     Loca=0;
              				     
              			    }
            		        }
            		    sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+ sepa );
                        Loca=Loca+80;
                        PosUtilis.startPrint(QRep_06.this, sPrintB, Loca);
                        break;
                        }
                        // The same header as case 0. Each group is then followed by its children
                        // at 75 per row plus a 12-step rule between rows.
                        case 1 : {
                         	Loca=Loca+40;
                         	sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+ "總銷: "+ df.format(StkT)+"件"+ sepa );
                            sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+ "$ "+ df.format(StkM)+ sepa );
                            Loca=Loca+50;
                           	sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+ "成本:$ "+ df.format(TM10)+ sepa );
                         	sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+ "毛利 "+ df.format(Profit)+"/" + df.format(Profits)+ "%" +sepa);
                            Loca=Loca+20;
                            sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+ sepa );
                            Loca=Loca+5;
                            sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+ sepa );
                            Loca=Loca+10;
                            int count = mExpandAdapter.getGroupCount();
                            for(int g=0;g<count;g++) {
     			               GroupData  datag = mExpandAdapter.groups.get(g);
 		 	                   Loca=Loca+25;
                               sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftTop+ sepa );	    			   
                 		 	   sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightTop+ sepa );	
                 		 	   Loca=Loca+25;
                     	       sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftM+ sepa );
                     	       sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightD+ sepa );	
                     	       Loca=Loca+25;
                     	       sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftD+ sepa );
                     	       sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightM+ sepa );	
                     	       Loca=Loca+15;
                     	       sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------"+  sepa );
                     	       Loca=Loca+5;
                     	       sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------"+  sepa );
                     	       int countC = mExpandAdapter.getChildrenCount(g);
  	 		 			       for (int i=0; i< countC; i++){ 
		    		 			   datax=mExpandAdapter.getData(g,i);
		    		 			   Loca=Loca+25;  	    			           
		    		 			   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datax.iTopLeft+  sepa );                         
		    		 			   sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ datax.iTopRight+   sepa );
		    		 			   Loca=Loca+25;
		    		 			   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datax.iMidLeft+  sepa );                         
		    		 			   sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ datax.iMidRight+   sepa );
		    		 			   Loca=Loca+25;
		    		 			   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+ datax.iDnRight+"  (" +datax.iDnLeft+datax.iDnMid+")"+ sepa );                  
		    		 			   if(i<countC-1 ) {
		    	    			      Loca=Loca+12;    			           
				    			      sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+  sepa );
				    			   }
		    		 			 }
	  	 		 			  
          		 			   // The double rule is placed only between groups; the closing rule
          		 			   // after the loop ends the last one.
          		 			   if(g<count-1 ) {
	    	    			      Loca=Loca+5;    			           
			    			      sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+  sepa );
			                      Loca=Loca+5;
			                      sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+  sepa );
			                      Loca=Loca+10;
		                       }
          		      
                            // The page-split check runs once per group, so a group with many
                            // children can run past 2400 before the split.
                            if(Loca>2400){
              	    		     PosUtilis.startPartPrint(QRep_06.this, sPrintB, Loca);
              				     sPrintB.delete(0, sPrintB.toString().length());
              				     SystemClock.sleep(3000); 
              				     sPrintB=PosUtilis.getPrintKind(QRep_06.this, 1);
              				     Loca=0;
              			    }
            		   }
            		   Loca=Loca+1;
                       sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+ sepa );
                       Loca=Loca+5;
                       sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+  sepa );
                       Loca=Loca+80;
                       PosUtilis.startPrint(QRep_06.this, sPrintB, Loca);
                       break;
                       }
                       // A4 text: a title block in sPrintA4T and group fields in sPrintA4, each
                       // ending with ";". Each group closes with ";SSSS\r\n" and ";HHHH\r\n", the
                       // markers that mHandlerQDR_31 splits text on.
                       case 2 : {
                           sPrintA4.delete(0, sPrintA4.toString().length());
                           StringBuffer sPrintA4T=new StringBuffer();
                           sPrintA4T.append(compStr[0] + "  銷售分析"+sepaA4);
                           sPrintA4T.append(getTitleP(mGroupMode)+ " "+ sepaA4);
                           sPrintA4T.append("總銷: "+ df.format(StkT)+"件"+ sepaA4);    
                           sPrintA4T.append("$ "+ df.format(StkM)+ sepaA4);
                           sPrintA4T.append("成本:$ "+ df.format(TM10)+ sepaA4);    
                           sPrintA4T.append("毛利 "+ df.format(Profit)+"/" + df.format(Profits)+ "%" +sepaA4);
                           int count = mExpandAdapter.getGroupCount();
                 		   for(int g=0;g<count;g++) {
                 			   GroupData  datag = mExpandAdapter.groups.get(g); 
	    			           sPrintA4.append(datag.strLeftTop+sepaA4);	    			   
	    			           sPrintA4.append(datag.strRightTop+sepaA4);	
	    			           sPrintA4.append(datag.strLeftM+sepaA4);
                               sPrintA4.append(datag.strRightD+sepaA4);	
                               sPrintA4.append(datag.strLeftD+sepaA4);
                               sPrintA4.append(datag.strRightM+sepaA4);	
                               sPrintA4.append(";SSSS\r\n");
                               sPrintA4.append(";HHHH\r\n");
                 		   }
                 		    // MkqrSt receives the body, title, QKIND, department and MODE 11 for
                 		    // the summary without detail rows.
                 		    Intent intent =new Intent();
                 	    	intent.putExtra("SERCH", "STD");
                 	    	intent.putExtra("QKIND", ""+nKind);
                 		    intent.putExtra("MODE", 11);
                 		    intent.putExtra("DEPTNO", deptStr[5]);
                 	        intent.putExtra("BUFSTR", sPrintA4.toString());
                 	        intent.putExtra("BUFTITLE", sPrintA4T.toString());
                 	        intent.putExtra("STARTDAY","");
                             intent.putExtra("ENDDAY","");
                 	        intent.setClass (QRep_06.this, MkqrSt.class);
                 	        startActivity (intent);     		     
                        break;
                        }
                        // The same layout with ";SSSS" after the group fields and after each child
                        // row, and ";HHHH" after the group's children; it is sent as MODE 12.
                        case 3 :
                        	sPrintA4.delete(0, sPrintA4.toString().length());
                            StringBuffer sPrintA4Td=new StringBuffer();
                            sPrintA4Td.append(compStr[0] + "  銷售分析"+sepaA4);
                            sPrintA4Td.append(getTitleP(mGroupMode)+ " "+ sepaA4);
                            sPrintA4Td.append("總銷: "+ df.format(StkT)+"件"+ sepaA4);    
                            sPrintA4Td.append("$ "+ df.format(StkM)+ sepaA4);
                            sPrintA4Td.append("成本:$ "+ df.format(TM10)+ sepaA4);    
                            sPrintA4Td.append("毛利 "+ df.format(Profit)+"/" + df.format(Profits)+ "%" +sepaA4);
                            int count1 = mExpandAdapter.getGroupCount();
               		        for(int g=0;g<count1;g++) {
               			      GroupData  datag = mExpandAdapter.groups.get(g); 
	    			           sPrintA4.append(datag.strLeftTop+sepaA4);	    			   
	    			           sPrintA4.append(datag.strRightTop+sepaA4);	
	    			           sPrintA4.append(datag.strLeftM+sepaA4);
                               sPrintA4.append(datag.strRightD+sepaA4);	
                               sPrintA4.append(datag.strLeftD+sepaA4);
                               sPrintA4.append(datag.strRightM+sepaA4);	
                               sPrintA4.append(";SSSS\r\n");
                               int countC = mExpandAdapter.getChildrenCount(g);
                 		 	   for (int i=0; i< countC; i++){ 
                 		 		 datax=mExpandAdapter.getData(g,i);
                 		 	     sPrintA4.append(datax.iTopLeft+sepaA4);	    			   
	    			             sPrintA4.append(datax.iTopRight+sepaA4);	    			   
	    			             sPrintA4.append(datax.iMidLeft+sepaA4);	    			   
	    			             sPrintA4.append(datax.iMidRight+sepaA4);	
                                 sPrintA4.append(datax.iDnRight+sepaA4);
                                 sPrintA4.append(datax.iDnLeft+datax.iDnMid+sepaA4);
                                 sPrintA4.append(";SSSS\r\n");
                 		 	   }
                               sPrintA4.append(";HHHH\r\n");
                 		   }
                 		    Intent intent1=new Intent();
                	    	intent1.putExtra("SERCH", "STD");
                	    	intent1.putExtra("QKIND", ""+nKind);
                 		    intent1.putExtra("MODE", 12);
                 		    intent1.putExtra("DEPTNO", deptStr[5]);
                 	        intent1.putExtra("BUFSTR", sPrintA4.toString());
                 	        intent1.putExtra("BUFTITLE", sPrintA4Td.toString());
                 	        intent1.putExtra("STARTDAY","");
                            intent1.putExtra("ENDDAY","");
                 	        intent1.setClass (QRep_06.this, MkqrSt.class);
                 	        startActivity (intent1);     
                 	      break;
                        }
                    }
                });
	           }else {
	        	       // Item menu: choice 0 prints the group that contains the pressed row, and
	        	       // choice 2 opens the history screen in store mode.
	        	       String[] Lmenu = {"印製單項(明細)","印製單項(明細)A4" ,"追蹤","返回"};
	     	       DialogUtilis.showDialog(QRep_06.this, "請選擇以下功能", -1, Lmenu, new IDialog() {
	             	@Override
	    	           public void onDialogFinish(int pos, String choice) {
	             	        switch (pos) {
	            	        case 0 :
	            	    
	                         	// Prints the whole group of the pressed row, header first, after
	                         	// the header already in sPrintB.
	                         	GroupData  datag = mExpandAdapter.groups.get(groupPosition);
	                         	Loca=Loca+40;
                                sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftTop+sepa );	    			   
                 		 	    sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightTop+ sepa );	
                 		 	    Loca=Loca+25;
                     	        sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftM+ sepa );
                     	        sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightD+ sepa );	
                     	        Loca=Loca+25;
                     	        sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftD+ sepa );
                     	        sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightM+ sepa );	
                     	        Loca=Loca+15;
                     	        sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa );
                     	        Loca=Loca+5;
                     	        sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa );
                     	      
	            	        	int  countC = mExpandAdapter.getChildrenCount(groupPosition);
	     	    		 	    for (int i=0; i< countC; i++){ 
	     	    		 		    PxData  data = mExpandAdapter.getData(groupPosition,i);
	     	    		 		    Loca=Loca+25;  	    			           
	     	    		 		    sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iTopLeft+  sepa );                         
	     	    		 		    sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ data.iTopRight+   sepa );
	     	    		 		    Loca=Loca+25;
	     	    		 		    sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iMidLeft+  sepa );                         
	     	    		 		    sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ data.iMidRight+   sepa );
	     	    		 		    Loca=Loca+25;
	     	    		 		    sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+ data.iDnRight+ "  (" + data.iDnLeft + data.iDnMid + ")" + sepa );                  
	     	    		 		    if(i<countC-1 ) {
	     	    		 		        Loca=Loca+12;    			           
	     			      		        sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+  sepa );
	     			      		    }
	     	    		 		    // Here the page split is checked after every child row.
	     	    		 		    if(Loca>2400){
	     	    		     	         PosUtilis.startPartPrint(QRep_06.this, sPrintB, Loca);
	     	    					     sPrintB.delete(0, sPrintB.toString().length());
	     	    					     SystemClock.sleep(3000); 
	     	    					     sPrintB=PosUtilis.getPrintKind(QRep_06.this, 1);
	     	    					     Loca=0;
	     	    					     
	     	    				    }
	     	    		 		 }
	     	    		 		 Loca=Loca+5;
                                 sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa );
                                 Loca=Loca+5;
                                 sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa );
                                 Loca=Loca+10;
	                 	    	
	                 	        Loca=Loca+80;
	                 	        PosUtilis.startPrint(QRep_06.this, sPrintB, Loca);
	    				        break;
	                 	        // Tracking reassigns datax to the pressed row before goQhis reads
	                 	        // it.
	                 	        case 2 :
	                 	    	if(mGroupMode==GroupMode.TOP3){
		    			     datax = mExpandAdapter.getData(groupPosition, childPosition);
		    			     goQhis();
	                 	    	}
	                 	      break;
	                 	    }
	             	    }
	    	        });
	           }    
       		return true;
       	}
    }
    /**
     * One grid row of single-line TextViews sized from tableRow's cells. Texts are looked up as
     * mCountCell[mCountRow[position] + i], and any missing entry shows "X". Colours depend on the
     * row, the column and imode (0 for makeTable, 1 for mHandlerQm).
     */
    public class TableRowView extends LinearLayout{
 	        public TableRowView(Context context,final TableAdapter.TableRow tableRow,int imode,int position){
 	            super(context);
 	            setOrientation(HORIZONTAL);
 	            for(int i =0;i<tableRow.getSize();i++){
 	            TableAdapter.TableCell tableCell=tableRow.getCellValue(i);
 	            android.widget.LinearLayout.LayoutParams layoutParams =
 	                    new android.widget.LinearLayout.LayoutParams(tableCell.width,tableCell.height);
 	            // A 1-pixel right and bottom margin over the black row background draws the grid
 	            // lines.
 	            layoutParams.setMargins(0, 0, 1, 1);
 	            TextView textCell = new TextView(context);
 	            textCell.setLines(1);
 	            textCell.setGravity(Gravity.CENTER);
 	            textCell.setBackgroundColor(Color.WHITE);
 	            // With makeTable's keys, row 2 column 3 reads key 203.
 	            if(mCountRow.containsKey(position)){
 	        	   int key=(int)mCountRow.get(position);
 	        	   if(mCountCell.containsKey(key+i)){
 	        	      textCell.setText(String.valueOf(mCountCell.get(key+i)));
 	        	   }else{
 	        		  textCell.setText("X"); 
 	        	   }
 	            }else{
 	        	   textCell.setText("X");
 	            }
 	            // Ids follow position*200+i, so rows with up to 200 cells get distinct ids.
 	            textCell.setId(position*200+i);
 	            textCell.setTextColor(Color.BLACK);
 	            // Data columns from index 2 cycle through three backgrounds: 2 yellow, 3 green, 4
 	            // blue, 5 yellow, matching the three columns per size.
 	            if(position>=1 && i>=2) {
 	        	   if((i+2)%3==1){
 	        		textCell.setBackgroundResource(R.drawable.keypad_yellow);
 	        	   } else if((i+2)%3==2){
 	        		(textCell).setBackgroundResource(R.drawable.keypad_green);
 	        	   }  else if((i+2)%3==0){
 	        		(textCell).setBackgroundResource(R.drawable.keypad_blue2);
 	        	   }
 	            }else if(position>0 && i==0 && imode==0){
 	        	   // The colour for a data row's first cell comes from the third ";" field of
 	        	   // DBUtil.ColorGetTxt for that cell's text, parsed as an int.
 	        	   String[] colors=DBUtil.ColorGetTxt(QRep_06.this, textCell.getText().toString()).split(";");
 	        	   int k=Utilis.toInt(colors[2]);
 	        	   textCell.setBackgroundColor(k);
 	            }else if(position==0 && imode==1 && i>1){
 	            	String[] colors=DBUtil.ColorGetTxt(QRep_06.this, textCell.getText().toString()).split(";");
 	        	    if((i+1)%3==0){
 	        	       String sd=textCell.getText().toString();
 	        		   colors=DBUtil.ColorGetTxt(QRep_06.this, textCell.getText().toString()).split(";");
 	        		}
 	        		if((i+1)%3==2){
 	        			textCell.setBackgroundResource(R.drawable.keypad_blue2);
 	        		} else {
 	        	        int k=Utilis.toInt(colors[2]);
 	        	        textCell.setBackgroundColor(k);
 	        		}
 	        	}else{
 	        		textCell.setBackgroundColor(Color.rgb(208, 208, 208));
 	        	}
 	           addView(textCell,layoutParams);
 	       }
 	   setBackgroundColor(Color.BLACK);
 	}
 }

	    
	    
	    
	    
		/**
		 * Finds "_code_" in DepIndex and parses the three digits after it. With "_A_000;_B_001;"
		 * the search "_B_" returns 1. The closing underscore keeps "_B_" from matching "_B1_", and
		 * the code must be present for the result to be valid.
		 */
		private int getDeptIndex(String serch){
			int x=this.DepIndex.indexOf(serch)+serch.length();	
			String dinx=this.DepIndex.substring(x,x+3);
			return Utilis.toInt(dinx);
	    }
		
		/**
		 * Same lookup over FactIndex; "_K001_" returns 0.
		 */
		private int getFactIndex(String serch){
			int x=this.FactIndex.indexOf(serch)+serch.length();	
			String dinx=this.FactIndex.substring(x,x+3);
			return Utilis.toInt(dinx);
	    }
		/**
		 * Paints all seven mode buttons green, then only the given id yellow.
		 */
		private void resetButton(int id) {
			((Button)findViewById(R.id.btn_stk_top1)).setBackgroundResource(R.drawable.keypad_green);
	        ((Button)findViewById(R.id.btn_stk_top2)).setBackgroundResource(R.drawable.keypad_green);
	        ((Button)findViewById(R.id.btn_stk_top3)).setBackgroundResource(R.drawable.keypad_green);
	        ((Button)findViewById(R.id.btn_stk_top4)).setBackgroundResource(R.drawable.keypad_green);
	        ((Button)findViewById(R.id.btn_stk_top5)).setBackgroundResource(R.drawable.keypad_green);
	        ((Button)findViewById(R.id.btn_stk_top6)).setBackgroundResource(R.drawable.keypad_green);
	        ((Button)findViewById(R.id.btn_stk_top7)).setBackgroundResource(R.drawable.keypad_green);
	        ((Button)this.findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
	    }

		/**
		 * Opens QHis for the goods code in datax.iFormdate, cut at the first "-" as in
		 * ExpandChildClick. datax must already point at the chosen row.
		 */
		private void goQhis(){
			String GoodsNo=datax.iFormdate;
			if(GoodsNo.indexOf("-")>0){   		 
				GoodsNo=GoodsNo.substring(0,GoodsNo.indexOf("-"));	       	     	 
		 	}
			try{
			     Intent intent =new Intent();
	    	     intent.putExtra("QHis_kind", this.nKind);
	    	     intent.putExtra("QHis_mode", 1);
	    	     intent.putExtra("QHis_User", "");
	    	     intent.putExtra("QHis_Goods", GoodsNo);
	    	     intent.setClass (QRep_06.this, QHis.class);
	    	     startActivity (intent);
	    	     }catch (Exception ex){ 
	                ex.printStackTrace();
	             }
	    }
    /**
     * Rebuilds zansly_stk from qitems for goods that have any qitems row after bgDate. It then
     * stores the period in the ini, shows it and reloads the first list.
     */
    private void startDB(){
    	    SQLiteDatabase db = Utilis.getDB(this);
    	    String SQL_INI ="delete from zansly_stk" ;
    	    db.execSQL(SQL_INI);
    	    SystemClock.sleep(1000);
    	    // Dates saved with "/" are turned into "-" form for the FORMDATE comparison.
    	    String LimitDate=this.bgDate.replace("/", "-");
    	    // First pass: confirmed rows of departments in qcust TR 20, grouped down to colour and
    	    // size. UNIT34 takes UNIT30+UNIT40, ACOST sums UNIT30×P1, SUBPRICE sums
    	    // UNIT30×UNITPRICE×DISCOUNT/100, and UNIT21 is 0.
    	    SQL_INI ="insert into zansly_stk "+
    	    		 " (DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,P1,P3,P5,SUPPLY,PIC,SEASON,COUNTRY,COLOR,SIZE,COLORS,SIZES,YEAR,UNIT10,UNIT20,UNIT21,UNIT34,ACOST,SUBPRICE)"+
    	    		 " select a.DEPTNO,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,max(a.P1),max(a.P3),max(a.P5),a.SUPPLY,min(a.PIC),a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR,"+
    	    		 " sum(a.UNIT10),sum(a.UNIT20),0,sum(a.UNIT30+a.UNIT40),sum(a.UNIT30*a.P1),sum(a.UNIT30*a.UNITPRICE*a.DISCOUNT)/100 "+
    	    		 " from qitems as a "+
    	    		 " where ((a.QKIND<>'20' and DEPTNO<>?) "+
    	    		 " or (a.QKIND<>'21') ) and a.ISCONFIRM='Y' and DEPTNO in (select CUSTNO from qcust where TR='20')"+
    	    		 " and GOODSNO in (select GOODSNO from qitems where FORMDATE>?) group by a.DEPTNO,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,a.SUPPLY,a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR";
    	    db.execSQL(SQL_INI, new Object[]{this.deptStr[5], LimitDate});
    	    SystemClock.sleep(1000);
    	    // Second pass: QKIND 20 and 21 rows booked under the USER column as DEPTNO, with their
    	    // UNIT20 sum stored as UNIT21. CntmSQL then counts these through sum(UNIT21-UNIT20).
    	    SQL_INI ="insert into zansly_stk "+
   	    		     " (DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,P1,P3,P5,SUPPLY,PIC,SEASON,COUNTRY,COLOR,SIZE,COLORS,SIZES,YEAR,UNIT10,UNIT20,UNIT21,UNIT34)"+
   	    		     " select a.USER,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,max(a.P1),max(a.P3),max(a.P5),a.SUPPLY,min(a.PIC),a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR,"+
   	    		     " 0,0,sum(a.UNIT20),0 "+
   	    		     " from qitems as a "+
   	    		     " where (a.QKIND='20' or a.QKIND='21')  and a.ISCONFIRM='Y' and USER in (select CUSTNO from qcust where TR='20')"+
   	    		     " and GOODSNO in (select GOODSNO from qitems where FORMDATE>?)  group by a.USER,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,a.SUPPLY,a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR";
    	    db.execSQL(SQL_INI, new Object[]{LimitDate});
    	    SystemClock.sleep(1000);
    	    // Drops rows where all four quantity columns are 0, so they add no empty groups.
    	    SQL_INI ="delete from zansly_stk where UNIT10=0 and UNIT20=0 and UNIT21=0 and UNIT34=0";
    	    db.execSQL(SQL_INI);
    	    // Empty amounts become 0 and empty colour or size texts get fixed defaults, so the
    	    // sums and the drill-down headers always have values.
    	    SQL_INI ="update zansly_stk set ACOST=0 where ACOST isnull or ACOST='';";
    	    db.execSQL(SQL_INI);
    	    SQL_INI ="update zansly_stk set SUBPRICE=0 where SUBPRICE isnull or SUBPRICE='';";
    	    db.execSQL(SQL_INI);
    	    SystemClock.sleep(1000);
    	    SQL_INI ="update zansly_stk set COLORS='綜合' where COLORS isnull or COLORS='';";
    	    db.execSQL(SQL_INI);
    	    SQL_INI ="update zansly_stk set SIZES='F' where SIZES isnull or SIZES='';";
    	    db.execSQL(SQL_INI);
    	    db.close();
        	    
    	    // Slots 7 and 8 hold the period, which onCreate and the 繼續 choice restore.
    	    Utilis.putIni(this, "INIH", "QHIS", this.bgDate, 7);
    	    Utilis.putIni(this, "INIH", "QHIS", Utilis.getCurrentDate(), 8);
    	            
    	    this.enDate= Utilis.getCurrentDate();
    	    mTextDuration.setText(this.bgDate +  " ~ " + this.enDate);
    	    // Reloads and collapses like a mode button, so the list reflects the rebuilt table.
    	    getGroupData(this, null,null);
    	    int count = mExpandAdapter.getGroupCount();
            for (int i=0; i<count; i++) {
                mExpandListView.collapseGroup(i);
            }
            mExpandAdapter.notifyDataSetChanged();
    }
    
    /**
     * Creates zansly_stk if it is missing. If it holds rows, the user chooses between 更新 (rebuild)
     * and 繼續 (show as stored). If it is empty, a start date four months back is offered in a
     * dialog and a rebuild runs.
     */
    private void startIniDb(Context context){
        	    SQLiteDatabase db_chk = Utilis.getDB(context);
        	    String SQL_INI ="" ;
        	    int exist_db=0;
        	    SQL_INI ="	CREATE TABLE  IF NOT EXISTS zansly_stk (" +
        			     "	    DEPTNO         VARCHAR( 8 )," +
        			     "	    DEPTNAME         VARCHAR( 20 )," +
        		     	 "	    GOODSNO        VARCHAR( 20 )," +
        		     	 "	    GOODSNOS       VARCHAR( 20 )," +
        			     "	    GOODSNAME      VARCHAR( 20 )," +
        		     	 "	    GOODSTYPE      VARCHAR( 20 )," +
        		     	 "	    P1             DOUBLE," +
        		     	 "	    P3             DOUBLE," +
        		     	 "	    P5             DOUBLE," +
        		     	 "	    SUPPLY         VARCHAR( 10 )," +
        		     	 "	    PIC            TEXT( 128 )," +
        		     	 "	    SEASON         VARCHAR( 10 )," +
           	        	 "	    COUNTRY        VARCHAR( 20 )," +
           	        	 "	    COLOR          VARCHAR( 6 )," +
           	        	 "	    SIZE           VARCHAR( 6 )," +
           	        	 "	    COLORS          VARCHAR( 128 )," +
           	        	 "	    SIZES           VARCHAR( 128 )," +
           	        	 "	    YEAR           VARCHAR( 4 )," +
           	        	 "	    ACOST          DOUBLE," +
           	        	 "	    SUBPRICE       DOUBLE," +
           	        	 "	    UNIT10         DOUBLE," +
        		     	 "	    UNIT20         DOUBLE," +
        		     	 "	    UNIT21         DOUBLE," + 
           	        	 "	    UNIT34         DOUBLE" +
        		     	 "	); ";
        	    db_chk.execSQL(SQL_INI); 
        	    // Any row at all counts as an existing report.
        	    SQL_INI ="select distinct DEPTNO from zansly_stk"; 
        	    Cursor cs=db_chk.rawQuery(SQL_INI, null);
        	    if(cs.getCount()>0){ 
        		   exist_db=1;
        	    }else{
                    // Default start is four months before today, for example 2024-06-15 becomes
                    // 2024-02-15 if addMonth shifts by calendar months.
                    this.bgDate = Utilis.addMonth(Utilis.getCurrentDate(), -4);
                    this.enDate = Utilis.getCurrentDate();		
                    mTextDuration.setText(bgDate +  " ~ " + enDate);
                    this.mYear = Utilis.toInt(bgDate.substring(0, 4));
                    this.mMonth = Utilis.toInt(bgDate.substring(5, 7));
                    this.mDay = Utilis.toInt(bgDate.substring(8, 10));
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, mYear);
                    c.set(Calendar.MONTH, mMonth - 1);
                    c.set(Calendar.DAY_OF_MONTH, mDay);
                    Utilis.showDateDialog(QRep_06.this, "請輸入正確交易日期", c,
                        new IDateDialog() {
                            @Override
                            public void onDateDialogFinish(String date,int year, int month, int day) {
                            bgDate = date;
                            Toast.makeText(QRep_06.this, "統計起始日期:" + bgDate, Toast.LENGTH_SHORT).show();
                            // A date picked here rebuilds again with that start date.
                            startDB();
                            }
                        });
        		  
        	   }
        	  cs.close();
        	  db_chk.close(); 
        	  if(exist_db==1){
        	     String[] Lmenu = {"更新","繼續"}; 
                 DialogUtilis.showDialog(context,"最後統計期間:\r\n" + mTextDuration.getText().toString(), -1, Lmenu, new IDialog() {
                    @Override
                    public void onDialogFinish(int pos, String choice) {
                  	switch (pos) {
                  	   case 0:
              		      startDB();
                          break;
                  	   case 1:
                  		  // Keeps the stored table and only reloads it with the saved period.
                  		  bgDate=Utilis.getIni(QRep_06.this, "INIH", "QHIS", 7);
                          enDate=Utilis.getIni(QRep_06.this, "INIH", "QHIS", 8);
                          mTextDuration.setText(bgDate +  " ~ " + enDate);
                          getGroupData(QRep_06.this, null,null);
        	    		  int count = mExpandAdapter.getGroupCount();
                          for (int i=0; i<count; i++) {
                             mExpandListView.collapseGroup(i);
                          }
                          mExpandAdapter.notifyDataSetChanged();
                          break;
                      }
                   }
                });
        	}else{
        	   // With an empty table the rebuild runs right away with the four-month default,
        	   // while the date dialog above is still open.
        	   startDB();
        	}
      }
    
    
    LongClick mLongClickListener = new LongClick();;
    ExpandChildClick mChildClcik=new ExpandChildClick();
	LinearLayout mLayoutRoot=null;
    private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
    private ArrayList<String> mArrayColorName = new ArrayList<String>();
    LinkedList<String> mSizeLink=new LinkedList<String>();
    LinkedList<String> mSizeLink1=new LinkedList<String>();
    LinkedList<String> mColorLink=new LinkedList<String>();
    protected static final int REFRESH_DATA=1;
    /**
     * Grid text store. mCountRow maps a row number to its base key and mCountCell maps base +
     * column to a cell text. makeTable spaces rows by 100 and mHandlerQm by 200, so a row must
     * stay under that many columns.
     */
    HashMap<Integer,Integer> mCountRow=new HashMap<Integer,Integer>();
    HashMap<Integer,String> mCountCell=new HashMap<Integer,String>();
    /**
     * tableHeight and tabless start at 30 and 6 and are recomputed from the screen in onCreate.
     */
    int tableHeight=30,tabless=6,Wwidth,Wheight;
    private LinearLayout lTableView=null;
    /**
     * Shared current child row: written while loading and printing, and read by goQhis.
     */
    PxData datax=null;

    /**
     * Turns a REFRESH_DATA String message into a grid. Lines split on CRLF and cells on ",", each
     * stored under line×200+column, and deptN+2 rows are drawn in imode 1.
     */
    Handler mHandlerQm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            if (msg.what == REFRESH_DATA) {
                if (msg.obj instanceof String) {
                    Hresult = (String) msg.obj;
                }
                if (Hresult != null) {
                    Log.i("DOWNLOAD_QRep_03_qmtrio", "Hresult=" + Hresult);
                    // Requires the first line break after position 2, so a short or one-line text
                    // leaves the grid unchanged.
                    if (Hresult.indexOf("\r\n") > 2) {
                        mLayoutRoot.removeAllViews();
                        mCountRow.clear();
                        mCountCell.clear();
                        String[] Lines = Hresult.split("\r\n");
                        for (int xx = 0; xx < Lines.length; xx++) {
                            mCountRow.put(xx, xx * 200);
                            String[] data = Lines[xx].split(",");
                            // Size count from the cell count: 11 cells give (11-2)/3 = 3 sizes.
                            // The last line's value is the one used.
                            ColNoSizN = (data.length - 2) / 3;
                            for (int jj = 0; jj < data.length; jj++) {
                                mCountCell.put(xx * 200 + jj, data[jj]);
                            }
                        }
                        if (mCountCell.size() > 0) {
                            ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
                            table.removeAll(table);
                            for (int i = 0; i <= deptN + 1; i++) {
                                TableAdapter.TableCell[] titles = new TableAdapter.TableCell[ColNoSizN * 3 + 2];
                                for (int k = 0; k < titles.length; k++) {
                                    titles[k] = new TableAdapter.TableCell(Wwidth / tabless - 8, tableHeight, 0);
                                }
                                table.add(new TableAdapter.TableRow(titles));
                            }
                            TableAdapter.TableRow tableRow = table.get(0);
                            for (int i = 0; i <= deptN + 1; i++) {
                                TableRowView row = new TableRowView(QRep_06.this, tableRow, 1, i);
                                mLayoutRoot.addView(row);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Parses a REFRESH_DATA String into groups and children for mExpandAdapter. The part after
     * "rep03;" is split on ";HHHH\r\n" into groups and each group on ";SSSS\r\n" into its header
     * and item records. Fields within a record are ";"-separated.
     */
    Handler mHandlerQDR_31 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            if (msg.what == REFRESH_DATA) {
                if (msg.obj instanceof String) {
                    Hresult = (String) msg.obj;
                }
                if (Hresult != null && Hresult.indexOf("HHHH\r\n") > 2) {
                    Hresult = Hresult.substring(Hresult.indexOf("rep03;") + 6);
                    Log.i("DOWNLOAD_31", Hresult);
                    String[] LineH = Hresult.substring(0, Hresult.length() - 6).split(";HHHH\r\n");
                    LinkedList<GroupData> groups = new LinkedList<GroupData>();
                    LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
                    for (int xx = 0; xx < LineH.length; xx++) {
                        String[] LinesH = LineH[xx].substring(0, LineH[xx].length() - 6).split(";SSSS\r\n");
                        GroupData datah = new GroupData();
                        String[] Lineshh = LinesH[0].split(";");
                        datah.SEARCH = Lineshh[5];
                        // Header fields: 0 and 1 add up to the quantity, 2 is sales, 3 cost, 5
                        // key, 6 name and 7 picture. The running TT30, TM30 and TM10 totals are
                        // reset only by getGroupData.
                        T30 = Utilis.toInt(Lineshh[0]) + Utilis.toInt(Lineshh[1]);
                        TT30 = TT30 + T30;
                        M30 = Utilis.toDouble(Lineshh[2]);
                        TM30 = TM30 + M30;
                        M10 = Utilis.toDouble(Lineshh[3]);
                        TM10 = TM10 + M10;
                        datah.strRightTop = "銷:" + df.format(T30) + "件";
                        datah.strRightD = "銷$:" + df.format(M30);
                        // Margin is shown only when there are sales and PSWD is 0. For example,
                        // sales 1000 and cost 600 show "毛:$400/40%".
                        if (M30 > 0 && PSWD == 0) {
                            datah.strLeftD = "成本$:" + df.format(M10);
                            datah.strRightM = "毛:$" + df.format(M30 - M10) + "/"
                                    + df.format(Math.round((M30 - M10) * 100.0 / M30)) + "%";
                        } else {
                            datah.strRightM = "毛:xxxxxx";
                        }
                        StkT = TT30;
                        StkM = TM30;
                        Profit = TM30 - TM10;
                        Profits = Math.round(Profit * 100.0 / TM30);
                        // An empty picture field becomes "drawable.icon", which is then passed to
                        // Utilis.getResourceImage.
                        if (Lineshh[7] != null && Lineshh[7].length() > 0) {
                            datah.strPic = Lineshh[7];
                        } else {
                            datah.strPic = "drawable.icon";
                        }
                        datah.strLeftTop = Lineshh[5];
                        datah.strLeftM = Lineshh[6];
                        groups.add(datah);
                        List<PxData> listData = new ArrayList<PxData>();
                        for (int yy = 1; yy < LinesH.length; yy++) {
                            String[] Lines = LinesH[yy].split(";");
                            // Item records with fewer than ten fields are skipped, because fields
                            // 8 and 9 are read.
                            if (Lines.length >= 10) {
                                PxData data = new PxData();
                                data.iTopLeft = Lines[5];
                                data.iMidLeft = Lines[6];
                                data.iPic = Lines[7];
                                data.iTopRight = "銷:" + df.format(Utilis.toInt(Lines[0]) + Utilis.toInt(Lines[1]))
                                        + "件/$" + df.format(Utilis.toDouble(Lines[2]));
                                if (PSWD == 0) {
                                    data.iMidRight = "銷:$" + df.format(Utilis.toDouble(Lines[2]))
                                            + "(" + df.format(Utilis.toDouble(Lines[3])) + ")";
                                } else {
                                    data.iMidRight = "銷:$" + df.format(Utilis.toDouble(Lines[2]));
                                }
                                M10 = Utilis.toDouble(Lines[3]);
                                M30 = Utilis.toDouble(Lines[2]);
                                data.iDnLeft = Lines[8];
                                data.iDnMid = Lines[9];
                                if (M30 > 0 && PSWD == 0) {
                                    data.iDnRight = "毛:$" + df.format(M30 - M10) + "/"
                                            + df.format(Math.round((M30 - M10) * 100.0 / M30)) + "%";
                                } else {
                                    data.iDnRight = "毛:xxxxxx";
                                }
                                listData.add(data);
                            }
                        }
                        childs.add(listData);
                    }
                    mExpandAdapter.setData(groups, childs);
                    mExpandAdapter.notifyDataSetChanged();
                    ((TextView) findViewById(R.id.text_t10)).setText(df.format(StkT) + "件");
                    ((TextView) findViewById(R.id.text_r10)).setText("$:" + df.format(StkM));
                    ((TextView) findViewById(R.id.text_t30)).setText("$:" + df.format(TM10));
                    ((TextView) findViewById(R.id.text_r30)).setText("$:" + df.format(Profit) + "/" + df.format(Profits) + "%");
                }
            }
        }
    };

    /**
     * Draws the colour-by-size grid for one goods code. Row 0 holds the headers, each later row is
     * one colour, and each size takes three columns (進, 銷(訂), 存) whose counts come from
     * PosUtilis.getQMtrioArray. Nothing is drawn unless all three split strings are non-empty.
     */
    private void makeTable(String kGoods, String kSplitColorNo, String kSplitColor, String kSplitSizes){
        if(kSplitSizes != null && kSplitSizes.length() >0 && kSplitColorNo != null && kSplitColorNo.length() >0 && 
           kSplitColor != null && kSplitColor.length() >0){       
           mArrayColorNumber.clear();
           mArrayColorNumber.removeAll(mArrayColorNumber);
           mArrayColorName.clear();
           mArrayColorName.removeAll(mArrayColorName);
           // Colour lists split on the full-width comma and sizes on the ASCII comma, matching how
           // ExpandChildClick joined them.
           String[] anumber = kSplitColorNo.split("，");
           String[] anames = kSplitColor.split("，");
           String[] asizes = kSplitSizes.split(",");
           double[] ds=new double[asizes.length*anumber.length];
           for(int i=0;i<anumber.length; i++){
		      mArrayColorNumber.add(anumber[i]);
           }
           anames= kSplitColor.split("，");
           for(int i=0; i<anames.length ; i++){
		      mArrayColorName.add(anames[i]);
	       } 
           mLayoutRoot.removeAllViews();
           mSizeLink.clear();
           mCountRow.clear();
           mCountCell.clear();
           // Two fixed columns, then three per size: sizes "S,M" give eight columns.
           mSizeLink.add("代碼");
           mSizeLink.add("顏色");
           String[] ttot = new String[asizes.length*3*anumber.length];
           String[] ptot = new String[asizes.length*anumber.length];
           for(int i=0;i<asizes.length*3*anumber.length; i++){
        	   ttot[i]="0";
           }
           for(int i=0;i<asizes.length*anumber.length; i++){
        	   ptot[i]="";
           }
           for(int i=0;i<asizes.length; i++){
        	   mSizeLink.add(asizes[i]+"進"); 
        	   mSizeLink.add(asizes[i]+"銷(訂)");   
        	   mSizeLink.add(asizes[i]+"存");
           }
           // The loop runs one step past the colour count because row 0 is the header; with keys
           // i×100, row 2 uses 200 to 207.
           for(int i=0;i<=mArrayColorName.size();i++){
		       mCountRow.put(i, i*100);
		       for (int x = 0; x<mSizeLink.size(); x++) {
            		if (i == 0) {
                	   mCountCell.put(x, mSizeLink.get(x));
                	} else {
                		// Column 0 gets the colour code and every other column the colour name,
                		// until counts overwrite columns 2 and up.
                		if (x == 0) {
                		    mCountCell.put(i*100 + x, mArrayColorNumber.get(i-1));
                		} else {
                		    mCountCell.put(i*100 + x, mArrayColorName.get(i-1));
                		}
            	    }
                } 
	        }  
           try {  
		        String mCountList=PosUtilis.getQMtrioArray(QRep_06.this,kGoods,kSplitColorNo,kSplitColor,kSplitSizes,this.deptStr[5],"",this.aPart,1);
		        // The count text is one "，"-separated part per colour row, each a ","-separated
		        // list for columns 2 onward. Shorter lists leave the colour name in the remaining
		        // cells.
		        String[] numberLevel1 = mCountList.toString().split("，");
		        int nRow = 1;
		        int nCellKey, nLevel2 = 0;
                        String [] numberLevel2;
                        for(nRow=1; nRow<mCountRow.size(); nRow++) {
	    		        numberLevel2 = numberLevel1[nRow-1].split(",");          
	    		        nLevel2 = 0;
	    		        nCellKey = mCountRow.get(nRow);
	    		        for(int i=2;i<mSizeLink.size();i++) {
	    		        	 if(nLevel2 < numberLevel2.length) {
	    		        		 mCountCell.put(nCellKey + i,numberLevel2[nLevel2]);
	    		        	 }
	    		        	 nLevel2++;
	    		        }
                        }
         	   }catch(Exception e){
     	             e.printStackTrace();
     	    }
            ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
            table.removeAll(table);
            // The first two columns are narrower, Wwidth/(tabless+1)-8, than the size columns.
            // Every row is drawn with row 0's cell sizes.
            for(int i=0;i<=mArrayColorName.size(); i++) {  
        	    TableAdapter.TableCell[] titles=new TableAdapter.TableCell[mSizeLink.size()];
                for(int l =0;l<titles.length;l++){
                   if(l<=1) {
                	   titles[l]=new TableAdapter.TableCell(Wwidth/(this.tabless+1)-8, tableHeight,0);
                   }else{
            	       titles[l]=new TableAdapter.TableCell(Wwidth/this.tabless-8, tableHeight,0);
                   }
                }
               table.add(new TableAdapter.TableRow(titles));
              
            }
            TableAdapter.TableRow tableRow=table.get(0);
            for (int i = 0; i <=mArrayColorName.size(); i++) {
            	TableRowView row =new TableRowView(QRep_06.this,tableRow,0,i);
            	mLayoutRoot.addView(row);
 	        }    
       }
	  }     

    /**
     * Returns the PIC column of the first qc_color row whose NO matches key, read as an int, or 0
     * when there is no such row.
     */
    private int ColorGetnumber(Context context, String key){
    	int number=0;
       	SQLiteDatabase db= Utilis.getDB(context);
    	StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
    	Cursor cs=db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(key)});
    	if(cs.getCount()>0){
    		cs.moveToFirst();
    		number=cs.getInt(1);	
    	}
    	db.close();
    	cs.close();
        return number;
    }
}
