/*
 * Shows a cash settlement report from the local qmacc table as an expandable list. Each group row
 * is either a settlement header (a row whose QNOM is '0000') or an aggregate, and its children are
 * the income and expense rows under it. onCreate reads the date mode and grouping from the intent.
 * chkMode then sets the date range and calls getGroupData, which runs one query for the groups and
 * one per group for the children and hands both lists to ExpandItemAdapter. MainClick buttons
 * shift the range or change the grouping and reload; long presses in LongClick pass through
 * askPSWD/askPSWDi to goAction/goActioni, which open AMacc for editing or delete rows, and every
 * report query skips rows whose TR is 'Y2'.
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
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class QMacc extends Activity{
	protected static final int REFRESH_DATA=1;
	int                  Wheight, Wwidth;
	String               []bttns;
	DatePicker           dp1,dp2;
	ExpandItemAdapter    mExpandAdapter = null;
	TextView           	 mTextDuration = null;
	/**
	 * Date mode: 101 daily, 102 weekly, 103 monthly, 104 a picked range; chkMode, setCondition and
	 * the prev/next buttons switch on it.
	 */
	int 			     mMode = 101; 
	/**
	 * Request code used for every AMacc launch in this class; onActivityResult reloads only for
	 * this code.
	 */
	private final int    RESULT_AMACC=8000;
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();
	/**
	 * Index into sql_A, sql_B, sql_orderBy and mode_E. Modes 1 and 2 list raw settlement headers;
	 * modes 3 to 5 list grouped sums.
	 */
	int                  mGroupMode = GroupMode.TOP1; 
	/**
	 * These ini reads run in field initializers, at construction, before onCreate.
	 */
	final String         myImportPath        = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
	String               mDept               = Utilis.getIni(this, "SYS", "DEPT", 1);
	String               mDeptNAME           = Utilis.getIni(this, "SYS", "DEPT", 3);
	public  ProgressDialog            myDialog            = null;
	DecimalFormat        df                  = new DecimalFormat();
	String               style              = "#,##0";
	String               mEndDay             = null;
	String               mStartDay           = null;
	String               sepa                = "\r\n";
	String               sepaA4              = ";";
	/**
	 * Prepended in the aggregate modes so the six sums take columns 0 to 5, the same indexes the
	 * amount columns have in modes 1 and 2; the grouped columns then start at index 6.
	 */
	String               CntsSQL             = " sum(MINTO),sum(MOUT),sum(MBEFORE),sum(MBETWEEN),sum(MBALANCE), sum(MAFTER),";
	StringBuffer         sPrintB             = new StringBuffer();
	StringBuffer         sPrintA4            = new StringBuffer();
	int                  Loca    =   0, Lgap= 230;
	String               mTitleP= "";
	/**
	 * PSWD 1 makes askPSWD/askPSWDi prompt for a password, and onCreate sets it to 0 for the
	 * unrestricted case. When of_line is 1, deletes mark rows with TR 'Y2' and call a DBCloud
	 * update instead of removing them.
	 */
	int                  PSWD=1,of_line=Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	/**
	 * delORmodi is set by LongClick before the password step: 1 means edit through AMacc, 0 means
	 * delete. nPart 1 limits the mode 1 and 2 header query to the configured department and is
	 * also sent to AMacc as PART.
	 */
	int                  delORmodi=0,nPart=0;
	String 				 GoodChg="A.GOODSNO", ColorChg="A.COLORS", SizeChg="A.SIZES", ConChg="主貨";
	String               SQLADD="";
	int                  CountX=0,deptN=1;
	/**
	 * Group query columns per mode; index 0 is empty so mode numbers index directly. For modes 1
	 * and 2 the read indexes are 0 MINTO, 1 MOUT, 3 MBETWEEN, 4 MBALANCE, 5 MAFTER, 6 FORMDATE, 7
	 * FORMNO, 8 DEPTNO, 9 DEPTNAME, 10 EMPID, 11 EMPNAME, 14 CTIME, 15 PIC and 16 PS. For modes 3
	 * to 5 these names follow the six sums in CntsSQL.
	 */
	String               []sql_A={"",
			" MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS",
			" MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS",
			" QNOM,QATYPE ",
			" DEPTNO,DEPTNAME ",
			" DEPTNO,DEPTNAME,QNOM,QATYPE "};
	/**
	 * Child query columns per mode. With CntsSQL in front, mode 3 reads DEPTNO at 6 and QNOM at 8,
	 * mode 4 reads FORMDATE at 6 through PS at 16, and mode 5 reads DEPTNO at 6, QNOM at 8 and
	 * FORMDATE at 10.
	 */
	String                 []sql_B={"",
			" MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS",
			" MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS",
			" DEPTNO,DEPTNAME,QNOM,QATYPE ",
			" FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS",
			" DEPTNO,DEPTNAME,QNOM,QATYPE,FORMDATE "};

	/**
	 * Used only by modes 1 and 2: mode 1 orders headers by date then department, mode 2 by
	 * department then date. The aggregate modes order by their grouped columns.
	 */
	String                 []sql_orderBy={"", 
			" FORMDATE,DEPTNO",
			" DEPTNO,FORMDATE ",
			" DEPTNO,DEPTNAME,QNOM,QATYPE",
			" DEPTNO,DEPTNAME,FORMDATE",
			" DEPTNO,DEPTNAME,QNOM,QATYPE,FORMDATE"};	
	/**
	 * Title text per grouping mode, indexed by mGroupMode in chkMode and setCondition.
	 */
	String                 mode_E[]={"", "依日期結算","依門市結算", "依科目統計", 
			"依門市結算統計","依門市收支統計"}; 
	String               mKind= null;;  //統計方式
	double               sSort =0, StkT = 0, StkM = 0;
	int                  nKind = 30;
	String               btns=null;
	/**
	 * getGroupData resets all of these on each load but adds only to TT10, TM10, TT30 and TM30,
	 * which fill the four footer labels.
	 */
	double               TT10=0,TM10=0,TT30=0,TM30=0,TS30=0,T10=0,M10=0,T30=0,M30=0,S30=0,Profit=0,Profits=0;
	/**
	 * Values of mGroupMode, matching the five grouping buttons btn_top1a to btn_top5a.
	 */
	public interface GroupMode {
		final int        TOP1 = 1;
		final int        TOP2 = 2;
		final int        TOP3 = 3;
		final int        TOP4 = 4;
		final int        TOP5 = 5;
	}
	/**
	 * Range chosen in makeDateDialog; months are kept 1-based, unlike DatePicker's 0-based months.
	 */
	private int          mYear1 = 0;
	private int          mYear2 = 0;
	private int          mMonth1 = 0;
	private int          mMonth2 = 0;
	private int          mDay1 = 0;
	private int          mDay2 = 0;
	ExpandableListView   mExpandListView = null;
	LinkedList<String>   mSizeLink  = new LinkedList<String>();
	LinkedList<String>   mSizeLink1 = new LinkedList<String>();
	LinkedList<String>   mColorLink = new LinkedList<String>();
	HashMap<Integer, Integer> mCountRow  = new HashMap<Integer,Integer>();
	HashMap<Integer, String>  mCountCell = new HashMap<Integer, String>();
	/**
	 * Child row picked by LongClick and read by goActioni after the password step; getGroupData
	 * also assigns it while building child rows.
	 */
	PxData               datai=null;
	/**
	 * Header row picked by LongClick and read by goAction after the password step.
	 */
	GroupData            dataH=null;
	
	/**
	 * 編輯畫面回傳成功後重新載入資料
	 * @param requestCode 要求ID
	 * @param resultCode 回覆ID
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads with the current range and grouping only when AMacc finished with RESULT_OK, so
		// a cancelled edit leaves the list as it was.
		if (requestCode == RESULT_AMACC){
			if (resultCode == Activity.RESULT_OK) { 
				getGroupData(mStartDay, mEndDay,null,null);
			}
		}		
	}// [end]
	
	@Override
	public void	onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qmacc_rep);
		// Screen size is stored in Wheight and Wwidth from the default display.
		Wheight =this.getWindowManager().getDefaultDisplay().getHeight();
		Wwidth  =this.getWindowManager().getDefaultDisplay().getWidth();
		// "#,##0" adds thousands separators and drops decimals, so 12345.6 is shown as "12,346".
		df.applyPattern(style);
		mTextDuration = (TextView) this.findViewById(R.id.text_durationa); //日期
		// Starts on today's date; chkMode then replaces the range to suit mMode.
		mStartDay     = DateUtil.getCurrentDate();
		mEndDay       = mStartDay;
		// The caller picks the date mode and grouping; missing extras fall back to daily (101) and
		// mode 1.
		mMode         = getIntent().getIntExtra("search_mode", 101);
	    mGroupMode    = getIntent().getIntExtra("search_group", 1);
		((Button) this.findViewById(R.id.btn_exita)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_top1a)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_top2a)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_top3a)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_top4a)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_top5a)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_prev_datea)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_next_datea)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_btn0a)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_btn1a)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_btn2a)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_btn3a)).setOnClickListener(new MainClick());
		((Button) this.findViewById(R.id.btn_btn4a)).setOnClickListener(new MainClick()); 
		((Button) this.findViewById(R.id.btn_btn5a)).setOnClickListener(new MainClick());
		mExpandListView = (ExpandableListView) this.findViewById(R.id.list_item_expanda);
		mExpandAdapter = new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		// Child clicks only vibrate; edits and deletes go through the long-press listener.
		mExpandListView.setOnChildClickListener(mChildClcik);  //ChildView點擊
		mExpandListView.setOnItemLongClickListener(mLongClickListener); //長按
		// When DEPT ini field 5 is "0", the grouping buttons are shown and the password prompt is
		// skipped. Otherwise the grouping row is hidden and the screen stays in the mode given by
		// the intent.
		if (Utilis.getIni(this, "SYS", "DEPT", 5).equalsIgnoreCase("0")){ 
			((LinearLayout) this.findViewById(R.id.layout_topsa)).setVisibility(View.VISIBLE);        
			PSWD = 0;
		}else{
			((LinearLayout) this.findViewById(R.id.layout_topsa)).setVisibility(View.GONE);        
		} // 判斷權限
		// When DEPT ini fields 1 and 6 differ, nPart becomes 1 and header queries are limited to
		// this department.
		if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))){
			nPart =1;	/*員工權限*/
		}
		// Highlights the button of the starting mode; a value outside 1 to 5 leaves every button
		// green.
		switch(mGroupMode){
		      case 1: resetButton(R.id.btn_top1a); break;
		      case 2: resetButton(R.id.btn_top2a); break;
		      case 3: resetButton(R.id.btn_top3a); break;
		      case 4: resetButton(R.id.btn_top4a); break;
		      case 5: resetButton(R.id.btn_top5a); break;
		} /*判別目前模式*/
		// Has to run after the adapter is attached, because it loads data and then collapses
		// groups through mExpandAdapter and mExpandListView.
		chkMode(); 
		// Both scroll callbacks are empty.
		mExpandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}				
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});// END
	} //[oncreate END]
	public void onResume(){
		super.onResume();
		// Runs on every resume, including the first after onCreate; the grouping buttons make the
		// same call.
		DBCloud.aa0_aa1_auto_qmacc(this);
	}
	private void setCondition() {
		// Shows the range and sets the title with ConChg. It runs at the end of chkMode and after
		// every MainClick, so it replaces the title chkMode set. Mode 104 takes the default
		// branch.
		switch (mMode) {
		case 101: mTextDuration.setText(" "+mStartDay + "~" + mEndDay);
		setTitle(getString(R.string.app_name) + ":" + "[依每日]"+this.mode_E[mGroupMode]+"("+ConChg+")");	 										   break;			
		case 102: mTextDuration.setText(" "+mStartDay + "~" + mEndDay);
		setTitle(getString(R.string.app_name) + ":" + "[依每週]"+this.mode_E[mGroupMode]+"("+ConChg+")");	 												break;
		case 103: mTextDuration.setText(" "+mStartDay + "~" + mEndDay);
		setTitle(getString(R.string.app_name) + ":" + "[依每月]"+this.mode_E[mGroupMode]+"("+ConChg+")");	 												break;
		default: mTextDuration.setText(" "+mStartDay + "~" + mEndDay);
		setTitle(getString(R.string.app_name) + ":" + "[依日期範圍]"+this.mode_E[mGroupMode]+"("+ConChg+")");	   												     break;
		}
	}
	
// 資料庫1:多次子資料		
	private void getGroupData(String startDay, String endDay, String condition, String conditionValue) {
		// The list is rebuilt in local lists and handed to the adapter; this field is only
		// cleared.
		if (mGroupList != null) {
			mGroupList.clear();
		}
		try {
			StringBuffer category = new StringBuffer();
			// FORMDATE is compared as text, so slashes are turned into dashes to match the dashed
			// form used for new forms in MainClick.
			if (startDay != null && startDay.length() > 0)
				startDay = startDay.replace("/", "-");
			if (endDay != null && endDay.length() > 0)
				endDay = endDay.replace("/", "-");
			// Totals start again from zero on each load so the footer reflects only this range and
			// mode.
			T10=0;M10=0;T30=0;M30=0;TT10=0;TM10=0;TT30=0;TM30=0;TS30=0;StkT=0;StkM=0;Profit=0;Profits=0;
			category=category.delete(0, category.toString().length());
			// Modes 1 and 2 read raw header rows (QNOM '0000') in the range, limited to this
			// department when nPart is 1 and ordered by sql_orderBy.
			if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2){
				category.append("select " + sql_A[mGroupMode]);
				category.append(" from qmacc where FORMDATE >= '");
				category.append(startDay);
				category.append("'");
				category.append(" and FORMDATE <= '");
				category.append(endDay);
				category.append("'");
				if (nPart==1){
					category.append(" and DEPTNO ='" + Utilis.getIni(this, "SYS", "DEPT",1) +"'");									
				}				
				category.append(" and QNOM='0000' and TR<>'Y2' order by "+sql_orderBy[mGroupMode]);
			}else{
				// Aggregate modes sum over the range. Modes 3 and 5 sum entry rows (QNOM not
				// '0000'), mode 4 sums header rows, and grouping and ordering use the same column
				// list.
				category.append("select " + CntsSQL+sql_A[mGroupMode]);
				category.append(" from qmacc where FORMDATE >= '");
				category.append(startDay);
				category.append("'");
				category.append(" and FORMDATE <= '");
				category.append(endDay);
				category.append("'");
				if (mGroupMode != 3 && mGroupMode != 5){ 	
					category.append(" and QNOM='0000'");	
				}else{
					category.append(" and QNOM<>'0000'");	
				}
				category.append(" and TR<>'Y2' group by "+sql_A[mGroupMode]+" order by "+sql_A[mGroupMode]); 
			} 		
			SQLiteDatabase db = Utilis.getDB(this);
			LinkedList<GroupData> groups = new LinkedList<GroupData>();
			LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
			Cursor cursorGroup = db.rawQuery(category.toString(), null);
			if (cursorGroup != null && cursorGroup.getCount() > 0) { 
				cursorGroup.moveToFirst();
				for (int i = 0; i < cursorGroup.getCount(); i++) {
					GroupData data = new GroupData();				 
					if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2){
						// Key is FORMNO/CTIME and top-left is FORMDATE/DEPTNO/DEPTNAME. The child
						// query, goAction and the add path in LongClick split these by "/" and
						// rely on this field order.
						data.strKey      = cursorGroup.getString(7)+"/"+cursorGroup.getString(14);/*FORMNO*/
						data.strTopLeft  = cursorGroup.getString(6)+"/"+
						cursorGroup.getString(8)+"/"+cursorGroup.getString(9);
						data.strTopRight = "現收: " + df.format(cursorGroup.getDouble(3));
						data.strDleft    = cursorGroup.getString(10)+"/"+
						cursorGroup.getString(11);
						data.strDright   = "提存: " + df.format(cursorGroup.getDouble(1));						
						data.strMleft    = "短溢: " + df.format(cursorGroup.getDouble(4)) + 
						"  零用金: " + df.format(cursorGroup.getDouble(5));						
						data.strMright   = "收支: " + df.format(cursorGroup.getDouble(0));
						// Footer totals add column 1 to TT10, 3 to TM10, 4 to TT30 and 0 to TM30.
						// For example, two headers with 300 and 200 in column 1 give TT10 500.
						TT10     +=cursorGroup.getDouble(1);
						TM10     +=cursorGroup.getDouble(3);
						TT30     +=cursorGroup.getDouble(4);
						TM30     +=cursorGroup.getDouble(0);
						
						data.strDmiddle=cursorGroup.getString(7);
						data.strPs     =cursorGroup.getString(16);
						data.strPic    =cursorGroup.getString(15);
					}else{
						// Mode 3 keys groups by QNOM and mode 4 by DEPTNO; mode 5 keys by
						// DEPTNO/QNOM, which the child query splits again.
						if( mGroupMode == 3){			
							data.strKey      = cursorGroup.getString(6);
							data.strTopLeft  = cursorGroup.getString(6)+"/"+
							cursorGroup.getString(7);
							data.strMright   = "收入: " + df.format(cursorGroup.getDouble(0));
							data.strDright   = "支出: " + df.format(cursorGroup.getDouble(1));
						}else if( mGroupMode == 4)  {
							data.strKey      = cursorGroup.getString(6);
							data.strTopLeft  = cursorGroup.getString(6)+"/"+
							cursorGroup.getString(7);
							data.strTopRight = "現收: " + df.format(cursorGroup.getDouble(3));
							data.strMleft    = "短溢: " + df.format(cursorGroup.getDouble(4));
							data.strMright   = "收支: " + df.format(cursorGroup.getDouble(0));
							data.strDright   = "提存: " + df.format(cursorGroup.getDouble(1));
						}else{
							data.strKey      = cursorGroup.getString(6)+"/"+
							cursorGroup.getString(8);
							data.strTopLeft  = cursorGroup.getString(8)+"/"+
							cursorGroup.getString(9);
							data.strMleft    = cursorGroup.getString(6)+"/"+
							cursorGroup.getString(7);
							data.strMright   = "收入: " + df.format(cursorGroup.getDouble(0));
							data.strDright   = "支出: " + df.format(cursorGroup.getDouble(1));
						}		
						// Same footer totals as the raw branch, here from the sum columns.
						TT10     +=cursorGroup.getDouble(1);
						TM10     +=cursorGroup.getDouble(3);
						TT30     +=cursorGroup.getDouble(4);
						TM30     +=cursorGroup.getDouble(0);
					}
					groups.add(data);
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();

			((TextView) findViewById(R.id.text_t10a)).setText("總提存$"+df.format(TT10));
			((TextView) findViewById(R.id.text_r10a)).setText("總營收$:"+ df.format(TM10));
			((TextView) findViewById(R.id.text_t30a)).setText("總短溢$:"+ df.format(TT30));
			((TextView) findViewById(R.id.text_r30a)).setText("總收支$:"+ df.format(TM30));
										
			
			// One child query per group, in group order, so the child lists line up with groups by
			// index.
			if (groups.size() > 0) {
				StringBuffer list = new StringBuffer();
				for (int i = 0; i < groups.size(); i++) {
					list.delete(0, list.length());
					if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2){
/*一次收支資料*/					
						list.append("select "+sql_B[mGroupMode]);
						// aKey[0] is FORMDATE and aKey[1] is DEPTNO, taken from the header's
						// top-left text.
						String[] aKey=groups.get(i).strTopLeft.split("/");
						list.append(" from qmacc where FORMDATE='"+aKey[0]+"' and DEPTNO='"+aKey[1]+"'");
						// Entries of that header are every non-'0000' row with the same date and
						// department, oldest CTIME first.
						list.append("  and QNOM <> '0000' and TR<>'Y2' order by CTIME ");
					}else{
						list.append("select "+CntsSQL+sql_B[mGroupMode]);
						list.append(" from qmacc where FORMDATE >= '");
						list.append(startDay);
						list.append("'");
						list.append(" and FORMDATE <= '");
						list.append(endDay);
						list.append("'");
						if( mGroupMode == 3){							
							// Mode 3 children are per-department sums of one subject.
							list.append(" and QNOM='" + groups.get(i).strKey + "'");
							list.append(" and QNOM<>'0000'");
							list.append(" and TR<>'Y2' group by "+sql_B[mGroupMode]+" order by "+sql_B[mGroupMode]);
						}else if( mGroupMode == 4){							
							// Mode 4 children are the header rows of one department, grouped by
							// all their columns.
							list.append(" and DEPTNO='" + groups.get(i).strKey + "'");
							list.append(" and QNOM='0000'");
							list.append(" and TR<>'Y2' group by "+sql_B[mGroupMode]+" order by "+sql_B[mGroupMode]);
						}else{
							// Mode 5 children are the sums of one department and subject per date.
							String[] aKey=groups.get(i).strKey.split("/");
							list.append(" and DEPTNO='" + aKey[0] + "' and QNOM='" + aKey[1] + "'");
							list.append(" and QNOM<>'0000'");
							list.append(" and TR<>'Y2' group by "+sql_B[mGroupMode]+" order by "+sql_B[mGroupMode]);
						}
					}
					Cursor cursor = db.rawQuery(list.toString(), null);
					List<PxData> listData = new ArrayList<PxData>();
					
				// Child 0 of each mode 1 or 2 group is a fixed "add" row. LongClick treats
				// position 0 as add and greater positions as real entries, and getChildView shows
				// the add_o icon for it.
				if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2){
				datai = new PxData();
				datai.iTopLeft= "按我可以新增一筆 [收支]";
				datai.iPic       = "drawable.icon";									
				listData.add(datai);	
			}				
    			    if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
					for (int j = 0; j < cursor.getCount(); j++) {
						datai = new PxData();
						// iKey is FORMDATE/DEPTNO/DEPTNAME, and goActioni reads DEPTNO and
						// DEPTNAME from split parts 1 and 2. iTopLeft holds FORMDATE, iTopRight
						// FORMNO and iDmiddle CTIME, which goActioni uses to find the row.
						if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2){
							datai.iKey       = cursor.getString(6)+"/"+
							cursor.getString(8)+"/"+cursor.getString(9);
							datai.iTopLeft   = cursor.getString(6);
							datai.iTopRight  = cursor.getString(7);
							datai.iMleft     = cursor.getString(12)+"/"+cursor.getString(13);
							datai.iMright    = "收入: " + df.format(cursor.getDouble(0));
							datai.iDleft     = cursor.getString(10)+"/"+
							cursor.getString(11);
							datai.iDmiddle   = cursor.getString(14);
							datai.iDright    = " 支出: " + df.format(cursor.getDouble(1));
							datai.iPs        =cursor.getString(16);
							datai.iPic       =cursor.getString(15);
						}else{
							if( mGroupMode == 3){
								datai.iKey       = cursor.getString(6)+"/"+
								cursor.getString(8);
								datai.iTopLeft   = cursor.getString(8)+"/"+
								cursor.getString(9);
								datai.iMleft     = cursor.getString(6)+"/"+
								cursor.getString(7);                            
								datai.iMright    = "收入: " + df.format(cursor.getDouble(0));
								datai.iDright    = "支出: " + df.format(cursor.getDouble(1));
							}else if(mGroupMode != 4){
								datai.iKey       = cursor.getString(6)+"/"+
								cursor.getString(8);
								datai.iTopLeft   = cursor.getString(8)+"/"+
								cursor.getString(9);
								datai.iMleft     = cursor.getString(6)+"/"+
								cursor.getString(7);
								datai.iDleft     = cursor.getString(10);
								datai.iMright    = "收入: " + df.format(cursor.getDouble(0));
								datai.iDright    = "支出: " + df.format(cursor.getDouble(1));
							}else{
								datai.iKey       = cursor.getString(6)+"/"+cursor.getString(10);
								datai.iTopLeft   = cursor.getString(6);
								datai.iTopRight  = "現收: " + df.format(cursor.getDouble(3));
								datai.iDleft     = cursor.getString(10)+"/"+
								cursor.getString(11); 
								datai.iDright    = "提存: " + df.format(cursor.getDouble(1));
								datai.iMleft     = "短溢: " + df.format(cursor.getDouble(4)) + 
								"  零用金: " + df.format(cursor.getDouble(5));
								datai.iMright    = "收支: " + df.format(cursor.getDouble(0)); 
								datai.iDmiddle=cursor.getString(7);
								datai.iPs        =cursor.getString(16);
								datai.iPic       =cursor.getString(15);
							}	
						}						
						listData.add(datai);	
						cursor.moveToNext(); 
					}}
					// An empty child list is not added. In modes 1 and 2 the add row keeps every
					// list non-empty.
					if (listData.size() > 0){
						childs.add(listData);
					}
					cursor.close();
				}
			}
			// The adapter keeps these list objects, and the next setData clears them before
			// swapping.
			mExpandAdapter.setData(groups, childs);
			mExpandAdapter.notifyDataSetChanged();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}  
	/**
	 * Returns the label of the grouping button for modes 1 to 5, and "" for any other value.
	 */
	private String getTitleP(int nGroupMode){
		String  titleP= "";
		switch(nGroupMode){
		case 1 : titleP =((Button) this.findViewById(R.id.btn_top1a)).getText().toString();break;
		case 2 : titleP =((Button) this.findViewById(R.id.btn_top2a)).getText().toString();break;
		case 3 : titleP =((Button) this.findViewById(R.id.btn_top3a)).getText().toString();break;
		case 4 : titleP =((Button) this.findViewById(R.id.btn_top4a)).getText().toString();break;
		case 5 : titleP =((Button) this.findViewById(R.id.btn_top5a)).getText().toString();break;
		} 
		return titleP;
	}
	/**
	 * All five grouping buttons turn green, then the chosen one turns yellow.
	 */
	private void resetButton(int id) {
		((Button) this.findViewById(R.id.btn_top1a)).setBackgroundResource(R.drawable.keypad_green);
		((Button) this.findViewById(R.id.btn_top2a)).setBackgroundResource(R.drawable.keypad_green);
		((Button) this.findViewById(R.id.btn_top3a)).setBackgroundResource(R.drawable.keypad_green);
		((Button) this.findViewById(R.id.btn_top4a)).setBackgroundResource(R.drawable.keypad_green);
		((Button) this.findViewById(R.id.btn_top5a)).setBackgroundResource(R.drawable.keypad_green);
		((Button) this.findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
	}
	/**
	 * 日期範圍製作
	 */ 
	private View makeDateDialog() {
		// Defaults the range to the current month: day 1 is set, then one month forward and one
		// day back gives the month's last day, e.g. the 1st of one month becomes the 31st of a
		// 31-day month.
		View view = LayoutInflater.from(this).inflate(R.layout.search_date, null, false);
		Calendar c = Calendar.getInstance();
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
		// DatePicker months are 0-based, so 1 is subtracted when setting and added back in the
		// listener.
		dp1.init(mYear1, mMonth1-1, mDay1, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear+1;
				mDay1 = dayOfMonth;
			}
		});		
		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2-1, mDay2, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear+1;
				mDay2 = dayOfMonth;
			}
		});
		return view;
	}// [end]	
	
	private void askPSWD(String TitleS) {
		// With PSWD 0 the action runs at once, without a dialog.
		if (this.PSWD==0) {goAction();}
		else {
			String pass= Utilis.getStringSet(this, "password_preference","");
			// A stored password shorter than 3 characters shows no dialog, so the action never
			// runs.
			if (pass.length() >= 3) {
				View v1=LayoutInflater.from(this).inflate(R.layout.exinput, null);
				TextView   txtReg=(TextView)v1.findViewById(R.id.TextView01);
				EditText   edtReg=(EditText)v1.findViewById(R.id.edtReg);
				TextView   txtWho=(TextView)v1.findViewById(R.id.TextView02);
				EditText   edtWho=(EditText)v1.findViewById(R.id.edPswd);						
				edtReg.setText("");
				edtWho.setText("");
				txtReg.setText("密碼:");	
				txtWho.setText("櫃員編號:");
				
				new AlertDialog.Builder(this).setTitle(TitleS).
				setMessage("請輸入密碼及櫃員編號").setView(v1).
				setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// Only the first three characters of the stored password are checked,
						// ignoring case; for "abc123", typing "ABC" passes. The employee number
						// only has to be non-empty.
						String pass = Utilis.getStringSet(QMacc.this,"password_preference","").substring(0,3);
						// A wrong entry just closes the dialog, with no message and no action.
						if((edtReg.getText().toString().equalsIgnoreCase(pass))&& (edtWho.getText().toString().length()>0)){
							goAction();
						}
					}
				}).setCancelable(false).show();
			}
		}
	}
	/**
	 * Works on dataH: mKey is FORMNO/CTIME, and mKey1 is FORMDATE/DEPTNO/DEPTNAME.
	 */
	private void goAction(){
		String mKey[]        =dataH.strKey.split("/");/*此為formno*/
		String mKey1[]       =dataH.strTopLeft.split("/");
		// Edit opens AMacc for the header with ADDEDIT 1 and MODE 0, and onActivityResult reloads
		// on success.
		if (delORmodi==1){ 
			Intent intent=new Intent();
			intent.putExtra("FORMDATE",mKey1[0]);
			intent.putExtra("FORMNO",mKey[0]);
			intent.putExtra("DEPTNO",mKey1[1]);
			intent.putExtra("DEPTNAME",mKey1[2]);
			intent.putExtra("CTIME",mKey[1]);
			intent.putExtra("PART",this.nPart);
			intent.putExtra("ADDEDIT",1);/*edit*/
			intent.putExtra("MODE",0);
			intent.setClass(QMacc.this, AMacc.class);
			startActivityForResult(intent, RESULT_AMACC);	
		}else{
			SQLiteDatabase db  = Utilis.getDB(this);
			// Marks every row of that date and department, header and entries alike, with TR 'Y2'
			// so report queries skip them, then calls the DBCloud update.
			if (of_line==1){
				/*標記刪除(TR=Y2)後同步*/
				String []args={mKey1[1],mKey1[0]}; 
				ContentValues value = new ContentValues();
				value.put("TR", "Y2");	
				double rec = db.update("qmacc", value,"DEPTNO=? and FORMDATE=? ",args);
				DBCloud.aa1_aa0_update_qmacc(this);				
			}else{
				// Without of_line the header and all its entries for the date and department are
				// deleted.
				String SQL= "delete from qmacc where FORMDATE=? and DEPTNO=?";	
				db.execSQL(SQL, new Object[]{mKey1[0], mKey1[1]});					
			}
			db.close();
			Toast.makeText(this,mKey1[1]+"_"+mKey1[0]+"結算檔已刪除成功",Toast.LENGTH_SHORT).show();
			// Reloads the list after the delete, so the removed header disappears from view.
			getGroupData(mStartDay, mEndDay,null,null);
		}		
	}
	private void askPSWDi(String TitleS) {
		if (this.PSWD==0) {goActioni();}
		else {
			String pass= Utilis.getStringSet(this, "password_preference","");
			if (pass.length() >= 3) {
				View v1=LayoutInflater.from(this).inflate(R.layout.exinput, null);
				TextView   txtReg=(TextView)v1.findViewById(R.id.TextView01);
				EditText   edtReg=(EditText)v1.findViewById(R.id.edtReg);
				TextView   txtWho=(TextView)v1.findViewById(R.id.TextView02);
				EditText   edtWho=(EditText)v1.findViewById(R.id.edPswd);						
				edtReg.setText("");
				edtWho.setText("");
				txtReg.setText("密碼:");	
				txtWho.setText("櫃員編號:");
				
				new AlertDialog.Builder(this).setTitle(TitleS).
				setMessage("請輸入密碼及櫃員編號").setView(v1).
				setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						String pass = Utilis.getStringSet(QMacc.this,"password_preference","").substring(0,3);
						if((edtReg.getText().toString().equalsIgnoreCase(pass))&& (edtWho.getText().toString().length()>0)){
							goActioni();
						}
					}
				}).setCancelable(false).show();
			}
		}
	}
	/**
	 * Works on datai: mKey[1] is DEPTNO and mKey[2] is DEPTNAME from the mode 1 and 2 child key.
	 */
	private void goActioni(){
		String mKey[]    =datai.iKey.split("/");
		// Edit opens AMacc for one entry, found by date, FORMNO and CTIME, with MODE 1.
		if (delORmodi==1){ 
			Intent intent=new Intent();
			intent.putExtra("FORMDATE",datai.iTopLeft);
			intent.putExtra("FORMNO",datai.iTopRight);
			intent.putExtra("DEPTNO",mKey[1]);
			intent.putExtra("DEPTNAME",mKey[2]);
			intent.putExtra("CTIME",datai.iDmiddle);
			intent.putExtra("PART",this.nPart);
			intent.putExtra("ADDEDIT",1);/*edit*/
			intent.putExtra("MODE",1);
			intent.setClass(QMacc.this, AMacc.class);
			startActivityForResult(intent, RESULT_AMACC);		
		}else{
			SQLiteDatabase db = Utilis.getDB(this);	
			ContentValues value = new ContentValues();
			String SQL= "delete from qmacc where FORMDATE=? and DEPTNO=? and CTIME=? and QNOM<>'0000' ";
			// Only the entry with this date, department and CTIME is marked or deleted; the header
			// row is excluded by QNOM.
			if (of_line==1){
				String []args={mKey[1],datai.iTopLeft,datai.iDmiddle}; 
				value.put("TR", "Y2");
				double rec = db.update("qmacc", value,"DEPTNO=? and FORMDATE=? and CTIME=? and QNOM<>'0000' ",args);				
			}else{
				db.execSQL(SQL, new Object[]{datai.iTopLeft, mKey[1], datai.iDmiddle});					
			}
			Toast.makeText(this,datai.iTopLeft+"_"+mKey[1]+"結算檔已刪除成功",Toast.LENGTH_SHORT).show();	
			getGroupData(mStartDay, mEndDay,null,null);
			// The header's MINTO is rebuilt from the entries that remain unmarked. For example,
			// remaining income 500 and outgo 200 give MINTO 300.
			double mINTO=0,mOUT=0;
			/*重新計算結算單的收支合計*/
			SQL="select sum(MINTO),sum(MOUT) from qmacc where FORMDATE=? and DEPTNO=? and QNOM<>'0000' and TR<>'Y2'";				 
			Cursor cs= db.rawQuery(SQL, new String[]{String.valueOf(datai.iTopLeft), mKey[1]});	
			if (cs.getCount()>0){
				cs.moveToFirst();
				mINTO=cs.getDouble(0);
				mOUT=cs.getDouble(1);	
			}
			cs.close();     		
			String []args={mKey[1],datai.iTopLeft};
			value.clear();
			// The header's TR is set back to '0' along with the new MINTO.
			value.put("TR", "0");
			value.put("MINTO", mINTO-mOUT);                                         																						
			double rec = db.update("qmacc", value,"DEPTNO=? and FORMDATE=? and QNOM='0000' ",args);						
			db.close();
			getGroupData(mStartDay, mEndDay,null,null);
			// The DBCloud update runs only in the marking mode, after the header is rewritten.
			if (of_line==1){
				DBCloud.aa1_aa0_update_qmacc(this);				
			}
		}	
	}
	
	
	/**
	 * One child row's display texts; what iKey holds depends on the grouping mode, as set in
	 * getGroupData.
	 */
	class PxData{	                                        
		public String iKey;     					
		public String iTopLeft;
		public String iTopRight;
		public String iMleft;
		public String iMright;
		public String iDleft;
		public String iDmiddle;
		public String iDright;
		public String iPic;
		public String iFormdate;
		public String iPs;
	}
	/**
	 * struct 
	 */ /*Group-header*/
	class GroupData {   /*Group-header*/
		public String strKey;
		public String strTopLeft;
		public String strTopRight;
		public String strMleft;
		public String strMright;
		public String strDleft;
		public String strDmiddle;
		public String strDright;
		public String strPic;	
		public String strPs;
		public String Sort;
	}
	 
	/**
	 * Serves groups and childs to the list by index: child list i belongs to group i.
	 */
	class ExpandItemAdapter extends BaseExpandableListAdapter {
		LinkedList<GroupData> groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
		private Context context;		
		private AsyncImageFileLoader asyncImageFileLoader;
		public ExpandItemAdapter(Context context) {
			this.context = context;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}
		/**
		 * The old lists are cleared and the new ones kept by reference, so the caller must not
		 * reuse them.
		 */
		public void setData(LinkedList<GroupData> groups, LinkedList<List<PxData>> childs) {
			if (this.groups != null)
				this.groups.clear();
			if (this.childs != null)
				this.childs.clear();
			this.groups = groups;
			this.childs = childs;
		}
		/**
		 * Same as getChild but typed, for LongClick.
		 */
		public PxData getData(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}  	
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			PxData data = childs.get(groupPosition).get(childPosition);
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = null;
			// Inflates a row only when the list offers no recycled view; otherwise it reuses the
			// holder kept in the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_posi, null);
				holder = new ViewHolder();
				holder.imageItem   = (ImageView) convertView.findViewById(R.id.img_ppic);				
				holder.textTopLeftI    = (TextView) convertView.findViewById(R.id.text_toplefti);				
				holder.textTopRightI   = (TextView) convertView.findViewById(R.id.text_toprighti);				
				holder.textMleftI      = (TextView) convertView.findViewById(R.id.text_mlefti);
				holder.textMrightI     = (TextView) convertView.findViewById(R.id.text_mrighti);
				holder.textDleftI      = (TextView) convertView.findViewById(R.id.text_dlefti);
				holder.textDmiddleI    = (TextView) convertView.findViewById(R.id.text_dmiddlei);
				holder.textDrightI     = (TextView) convertView.findViewById(R.id.text_drighti);
				holder.textPsI         = (TextView) convertView.findViewById(R.id.text_psi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("0.00");
			try{
				// In modes 1 and 2 a real PIC value is loaded through Utilis, while an empty or
				// null value or the add row's "drawable.icon" shows add_o. Other modes always show
				// m1.
				if (mGroupMode == GroupMode.TOP1 || mGroupMode == GroupMode.TOP2){
					if (data.iPic!=null) {
						String              url = data.iPic;
						if (url!=null && url.length()>0 && url !="drawable.icon") {
							holder.imageItem.setImageDrawable(Utilis.getResourceImage(QMacc.this,url));
						}else{
							holder.imageItem.setImageResource(R.drawable.add_o);
						}
		        	}else{
		        		holder.imageItem.setImageResource(R.drawable.add_o);
		        	}
				}else{
					holder.imageItem.setImageResource(R.drawable.m1); 
				} 
			}catch(Exception e){
				e.printStackTrace();
			}
			holder.textTopLeftI.setText(data.iTopLeft);
			holder.textTopRightI.setText(data.iTopRight);
			holder.textMleftI.setText(data.iMleft);
			holder.textMrightI.setText(data.iMright);
				holder.textDleftI.setText(data.iDleft);
				holder.textDmiddleI.setText(data.iDmiddle);
				holder.textDrightI.setText(data.iDright);
			holder.textPsI.setText(data.iPs);
			return convertView;
		}
		/**
		 * Looks up childs by group index, so each group needs a matching child list.
		 */
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}		
		public int getGroupCount() {
			return groups.size();
		}
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupData data = groups.get(groupPosition);
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GroupViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.plist_groupi, null);
				holder = new GroupViewHolder();
				holder.textTopLeft   = (TextView) convertView.findViewById(R.id.topleft);				
				holder.textTopRight  = (TextView) convertView.findViewById(R.id.topright);				
				holder.textMleft     = (TextView) convertView.findViewById(R.id.mleft);
				holder.textMright    = (TextView) convertView.findViewById(R.id.mright);
				holder.textDleft     = (TextView) convertView.findViewById(R.id.dleft);
				holder.textDmiddle   = (TextView) convertView.findViewById(R.id.dmiddle);
				holder.textDright    = (TextView) convertView.findViewById(R.id.dright);
				holder.textPs        = (TextView) convertView.findViewById(R.id.text_ps);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.textTopLeft.setText(data.strTopLeft);
			holder.textTopRight.setText(data.strTopRight);
			holder.textMleft.setText(data.strMleft);
			holder.textMright.setText(data.strMright);
			holder.textDleft.setText(data.strDleft);
			holder.textDmiddle.setText(data.strDmiddle);
			holder.textDright.setText(data.strDright);
			holder.textPs.setText(data.strPs);	
			return convertView;
		}
		/**
		 * Ids are positions, so they change with every reload.
		 */
		public boolean hasStableIds() {
			return false;
		}
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
/*最外層*/		
		private class GroupViewHolder {
			TextView    textTopLeft;
			TextView    textTopRight;
			TextView    textMleft;           
			TextView    textMright;          
			TextView    textDleft;        		                  
			TextView    textDright; 
			TextView    textDmiddle;
			ImageView   imageIcon; 
			TextView    textPs; 
		}
		private class ViewHolder {
			ImageView   imageItem;
			TextView    textTopLeftI;       
			TextView    textTopRightI;      
			TextView    textMleftI;         
			TextView    textMrightI;
			TextView    textDleftI;
			TextView    textDmiddleI;
			TextView    textDrightI;		
			TextView    textPsI;
		}
	} // /*ExpandItemAdapter*/
	/**
	 * After any button, setCondition runs at the end, so the range text and title are refreshed.
	 */
	class MainClick implements View.OnClickListener{
		public void onClick(View v) {
			int id=v.getId();
			Utilis.runVibrate(QMacc.this); 
			switch(id){
				case R.id.btn_exita:
					finish();		                
				break;  
				case R.id.btn_next_datea:
					// Moves the range by the step of the current mode: 101 by one day, 102 by
					// seven days on both ends.
					switch (mMode) {		
					case 101 : 
						mStartDay=Utilis.addDate(mStartDay, 1); 
						mEndDay  =Utilis.addDate(mEndDay  , 1);
					    break;					
					case 102 :
						mStartDay=Utilis.addDate(mStartDay, 7); 
						mEndDay  =Utilis.addDate(mEndDay  , 7);
					break;
					case 103 : 
						// Monthly mode moves the start through Utilis.addMonth with true and
						// derives the end from the new start.
						mStartDay=Utilis.addMonth(mStartDay, 1, true); 
						mEndDay  =Utilis.addMonth(mStartDay, 1);					
					break;
					// Mode 104 does not shift, but the same range is still reloaded.
					default  :            break;
				}
				getGroupData(mStartDay,mEndDay,null,null);
				// Group positions are reused by the new data, so every group is collapsed to drop
				// expanded states left from the old rows.
				int count =mExpandAdapter.getGroupCount();
				for(int i=0;i<count;i++){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
				case R.id.btn_prev_datea:
					switch (mMode) {		
					case 101 : 
						mStartDay=Utilis.addDate(mStartDay, -1); 
						mEndDay  =Utilis.addDate(mEndDay  , -1);
					    break;					
					case 102 :
						mStartDay=Utilis.addDate(mStartDay, -7); 
						mEndDay  =Utilis.addDate(mEndDay  , -7);
					break;
					case 103 : 
						mStartDay=Utilis.addMonth(mStartDay,-1, true); 
						mEndDay  =Utilis.addMonth(mStartDay, 1);
					break;
					default  :            break;
				}
				getGroupData(mStartDay,mEndDay,null,null);
				int countPrev =mExpandAdapter.getGroupCount();
				for(int i=0;i<countPrev;i++){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();	
				break;
			case R.id.btn_top1a:
				resetButton(id);
				mGroupMode = 1;
				getGroupData(mStartDay, mEndDay,null,null);
				int count1 =mExpandAdapter.getGroupCount();
				for(int i=0;i<count1;i++){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				// Every grouping switch also calls the same DBCloud routine as onResume.
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
				break;  			
			case R.id.btn_top2a:
				resetButton(id);
				mGroupMode = 2;
				getGroupData(mStartDay, mEndDay,null,null);
				int count2 =mExpandAdapter.getGroupCount();
					for(int i=0;i<count2;i++){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
			break;
			case R.id.btn_top3a:
			resetButton(id);
				mGroupMode = 3;
				getGroupData(mStartDay, mEndDay,null,null);
				int count3 =mExpandAdapter.getGroupCount();
				for(int i=0;i<count3;i++){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
				break;  					               	
			case R.id.btn_top4a:
				resetButton(id);
				mGroupMode = 4;
				getGroupData(mStartDay, mEndDay,null,null);
				int count4 =mExpandAdapter.getGroupCount();
				for(int i=0;i<count4;i++){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
				break;  					               	
			case R.id.btn_top5a:
					resetButton(id);
					mGroupMode = 5;
					getGroupData(mStartDay, mEndDay,null,null);
					int count5 =mExpandAdapter.getGroupCount();
					for(int i=0;i<count5;i++){
						mExpandListView.collapseGroup(i);
					}
					mExpandAdapter.notifyDataSetChanged();
					DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
			break;				   	    
			// The date mode buttons reset the range through chkMode; 104 opens the range dialog.
			case R.id.btn_btn0a: mMode=101;   
			chkMode();
			break;
			case R.id.btn_btn1a: mMode=102;
			chkMode();
			break;
			case R.id.btn_btn2a: mMode=103;
			chkMode();
			break;
			case R.id.btn_btn3a: mMode=104;
			chkMode();
			break;
			case R.id.btn_btn4a: 
				Intent intent=new Intent();
				// A new form is dated today, but moves back one day when characters 8 to 9 of the
				// system time string, as a number, are 5 or less.
				String FormD     = Utilis.getCurrentDate(); /*時間到自動換天*/
				int    Ttime     = Utilis.toInt(DateUtil.getSystemTime().substring(8,10));	
				if (Ttime<=5){
					FormD=Utilis.addDate(FormD, -1);			
				}
				FormD=FormD.replace("/", "-");
				intent.putExtra("FORMDATE",FormD);
				intent.putExtra("FORMNO","");
				intent.putExtra("DEPTNO",mDept);
				intent.putExtra("DEPTNAME",mDeptNAME);
				intent.putExtra("CTIME","");
				intent.putExtra("PART",nPart);/*0=all*/
				intent.putExtra("ADDEDIT",0);/*Add*/
				// MODE 1 is the value the entry edit path sends, while btn_btn5a sends 0 like the
				// header edit path.
				intent.putExtra("MODE",1);
				intent.setClass(QMacc.this, AMacc.class);
				startActivityForResult(intent, RESULT_AMACC);
		    break;
			case R.id.btn_btn5a: 
				Intent intent1=new Intent();
				String FormD1     = Utilis.getCurrentDate(); /*時間到自動換天*/
				int    Ttime1     = Utilis.toInt(DateUtil.getSystemTime().substring(8,10));	
				if (Ttime1<=5){
					FormD1=Utilis.addDate(FormD1, -1);			
				}
				FormD1=FormD1.replace("/", "-");
				intent1.putExtra("FORMDATE",FormD1);
				intent1.putExtra("FORMNO","");
				intent1.putExtra("DEPTNO",mDept);
				intent1.putExtra("DEPTNAME",mDeptNAME);
				intent1.putExtra("CTIME","");
				intent1.putExtra("PART",nPart);/*0=all*/
				intent1.putExtra("ADDEDIT",0);/*Add*/
				intent1.putExtra("MODE",0);
				intent1.setClass(QMacc.this, AMacc.class);
				startActivityForResult(intent1, RESULT_AMACC);
			break;
		}/*[end case id]*/
     	setCondition();
	}/*[END CLICK]*/
}
	/**
	 * Sets the range for mMode, loads it and sets the button labels, then collapses the groups and
	 * calls setCondition.
	 */
	private void chkMode(){
		switch (mMode) {
		case 101 : mStartDay=Utilis.getCurrentDate(); mEndDay=mStartDay;
		getGroupData(mStartDay, mEndDay,null,null);
		((Button) this.findViewById(R.id.btn_next_datea)).setVisibility(View.VISIBLE);
		((Button) this.findViewById(R.id.btn_next_datea)).setText("下一日");
		((Button) this.findViewById(R.id.btn_prev_datea)).setVisibility(View.VISIBLE);
		((Button) this.findViewById(R.id.btn_prev_datea)).setText("上一日");
		setTitle(getString(R.string.app_name) + ":" + "[每日]"+this.mode_E[mGroupMode]);  break; 	
		// getWeekDate and getMonthDate return "start~end", split on "~".
		case 102 : String []days=Utilis.getWeekDate().split("~"); mStartDay=days[0];mEndDay=days[1];
		getGroupData(mStartDay, mEndDay,null,null);
		((Button) this.findViewById(R.id.btn_next_datea)).setVisibility(View.VISIBLE);
		((Button) this.findViewById(R.id.btn_next_datea)).setText("下一週");
		((Button) this.findViewById(R.id.btn_prev_datea)).setVisibility(View.VISIBLE);
		((Button) this.findViewById(R.id.btn_prev_datea)).setText("上一週");
		setTitle(getString(R.string.app_name) + ":" + "[每週]"+this.mode_E[mGroupMode]);	 										break;
		case 103 : String []days1=Utilis.getMonthDate().split("~"); mStartDay=days1[0];mEndDay=days1[1];
		getGroupData(mStartDay, mEndDay,null,null);
		((Button) this.findViewById(R.id.btn_next_datea)).setVisibility(View.VISIBLE);
		((Button) this.findViewById(R.id.btn_next_datea)).setText("下個月");
		((Button) this.findViewById(R.id.btn_prev_datea)).setVisibility(View.VISIBLE);
		((Button) this.findViewById(R.id.btn_prev_datea)).setText("上個月");
		setTitle(getString(R.string.app_name) + ":" + "[每月]"+this.mode_E[mGroupMode]);	 										break;
		// The dialog does not block: the code after the switch runs at once with the old range,
		// and the OK handler loads the picked range later.
		case 104 : final int accountid=getIntent().getIntExtra("accountid",0);
		new AlertDialog.Builder(this).setTitle("銷貨單 搜尋(起始、結束日期)").setView(makeDateDialog()).setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface and,int Which) {
				// Builds the bounds with slashes from the 1-based picker values; getGroupData
				// turns them into dashes.
				String startDay=mYear1+"/"+Utilis.format(mMonth1)+"/"+Utilis.format(mDay1);
				String endDay=mYear2+"/"+Utilis.format(mMonth2)+"/"+Utilis.format(mDay2);
				mStartDay=startDay; 
				mEndDay=endDay;
				mTextDuration.setText(mStartDay+"~"+mEndDay);
				getGroupData(mStartDay, mEndDay,null,null);
				setTitle(getString(R.string.app_name)+":"+"[日期範圍]"+mode_E[mGroupMode]);	 																
			}
		}).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
			// Cancel keeps the previous range.
			public void onClick(DialogInterface arg0,int Which) {				
			}
		}).show();	 											
		break; 
		default  : break;                         
		}                   
		int count =mExpandAdapter.getGroupCount();
		for(int i=0;i<count;i++){
			mExpandListView.collapseGroup(i);
		}
		mExpandAdapter.notifyDataSetChanged();
		setCondition();
	}
	/**
	 * Returning false leaves the click to the list's own handling.
	 */
	class ExpandChildClick implements ExpandableListView.OnChildClickListener{
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Utilis.runVibrate(QMacc.this);  
			return false;
		}
	}
	/**
	 * Long press opens a menu on mode 1 and 2 headers and entries; other rows only show a toast.
	 */
	class LongClick implements AdapterView.OnItemLongClickListener{		
		public boolean onItemLongClick(AdapterView<?> parent, View childView,
				int flatPos, long id) {
			    // groupPosition comes from converting the flat position to a packed one.
			    long packedPos = ((ExpandableListView) parent)
				.getExpandableListPosition(flatPos);
		        final int    groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
		        final int	 childPosition = ExpandableListView.getPackedPositionChild(id);
				if (ExpandableListView.getPackedPositionType(id)==ExpandableListView.PACKED_POSITION_TYPE_GROUP){
					    // Only the raw header modes can be edited or deleted; aggregate rows show
					    // a toast.
					    if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2){
							String [] Lmenu = {"編輯-結算單","刪除-結算單", "返回"};
							DialogUtilis.showDialog(QMacc.this, "請選擇以下功能",-1, Lmenu,new IDialog() {
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
										case 0: {
											// The row is captured when the menu item is picked,
											// before the password step.
											dataH = mExpandAdapter.groups.get(groupPosition);
											String TitleS= dataH.strKey+"_結算單,[編輯]";
										    delORmodi=1;
										    askPSWD(TitleS);
										}
										break;
										case 1: {
											dataH = mExpandAdapter.groups.get(groupPosition);
											String TitleS= dataH.strKey+"_結算單[刪除],該所有收支單一併刪除";
										    delORmodi=0;
											askPSWD(TitleS);
										}
										break;
									}
								}
							});
					}else{
	    					Toast.makeText(QMacc.this, "統計資料,不可編輯", Toast.LENGTH_SHORT).show();
					}
				}else{ //child
					// Positions above 0 are real entries; position 0 is the add row.
					if ((mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2) && childPosition>0){
						String [] Lmenu = {"編輯-收支單","刪除-收支單", "返回"};
						DialogUtilis.showDialog(QMacc.this, "請選擇以下功能",-1, Lmenu,new IDialog() {
							public void onDialogFinish(int pos, String choice) {
								switch (pos) {
									case 0: {
										datai = mExpandAdapter.getData(groupPosition, childPosition);
										String TitleS= datai.iKey+"收支單,[編輯]";
										delORmodi=1;
										askPSWDi(TitleS);
									}
									break;
									case 1: {
										datai = mExpandAdapter.getData(groupPosition, childPosition);
										String TitleS= datai.iKey+"收支單,[刪除]";  
										delORmodi=0;
										askPSWDi(TitleS);
									}
									break;
								}
							}
						});
					}else{
						// The add row opens AMacc with the header's date, FORMNO and department,
						// an empty CTIME and ADDEDIT 0.
						if ((mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2)&& childPosition==0){
						    /*第一列為新增收支*/
						    GroupData data = mExpandAdapter.groups.get(groupPosition);
						    String    mKey[]       =data.strKey.split("/");
						    String    mKey1[]       =data.strTopLeft.split("/");
						    Intent intent=new Intent();
							intent.putExtra("FORMDATE",mKey1[0]);
							intent.putExtra("FORMNO",mKey[0]);
							intent.putExtra("DEPTNO",mKey1[1]);
							intent.putExtra("DEPTNAME",mKey1[2]);
							intent.putExtra("CTIME","");
							intent.putExtra("PART",nPart);
							intent.putExtra("ADDEDIT",0);/*Add*/
							intent.putExtra("MODE",1);
							intent.setClass(QMacc.this, AMacc.class);
							startActivityForResult(intent, RESULT_AMACC);
						}else{
							Toast.makeText(QMacc.this, "統計資料,不可編輯", Toast.LENGTH_SHORT).show();
						}
					}
				}
			// Returns true so the long press is consumed and no click follows.
			return true;
		}
	}
	/**
	 * Created at construction, so both listeners already exist when onCreate attaches them.
	 */
	private LongClick mLongClickListener = new LongClick();
	ExpandChildClick  mChildClcik        = new ExpandChildClick(); 
}
