/*
 * Builds a sales ranking report from the qitems table. Sales are summed per grouping column chosen
 * by mGroupMode (such as A.USER, A.EMPID, A.DEPTNO, A.SUPPLY or A.SEASON) and shown as expandable
 * groups, each holding the goods sold within it, with overall totals in the bottom bar.
 * getGroupData turns the shared fields mMode, mGroupMode, sSort, GoodChg/ColorChg/SizeChg and
 * SQLADD into SQL. When cloud import is on and the device is online, it posts the SQL to a PHP
 * script on a worker thread and mHandlerQDR_31 parses the reply on the main thread; otherwise it
 * runs the SQL on the local SQLite database. Buttons, menu items and chkMode change those fields
 * and call getGroupData again. Tapping a goods row draws a colour/size table or opens
 * GalleryViewS, and a long press builds printer commands or hands an A4 report to MkqrSt.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.TableAdapter;
import com.example.pupumeow.test.format.IDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * 
 * 销售统计分析
 * 
 */
public class QRep_03 extends Activity {
	/**
	 * Screen size in pixels, read in onCreate. Wwidth sets the cell widths of the colour/size
	 * table and Wheight sets its row height.
	 */
	int Wwidth, Wheight;

	/**
	 * Ranking choices 1 to 10. Each value is used directly as an index into sql_A, sql_D and
	 * mode_E, so those arrays must keep the same order as these constants.
	 */
	public interface GroupMode {
		// 组别
		int TOP1 = 1;
		int TOP2 = 2;
		int TOP3 = 3;
		int TOP4 = 4;
		int TOP5 = 5;
		int TOP6 = 6;
		int TOP7 = 7;
		int TOP8 = 8;
		int TOP9 = 9;
		int TOPA = 10;
	};

	/**
	 * Options-menu item ids. The first two switch between main-goods and detail-goods statistics;
	 * the other four choose which QKIND filter SQLADD applies.
	 */
	private static final int MENU_MAIN = Menu.FIRST;
	private static final int MENU_DETAIL = Menu.FIRST + 1;
	private static final int MENU_S1S2 = Menu.FIRST + 2;
	private static final int MENU_S1 = Menu.FIRST + 3;
	private static final int MENU_S2 = Menu.FIRST + 4;
	private static final int MENU_S3 = Menu.FIRST + 5;

	/**
	 * Message code the worker thread uses to hand the server reply to mHandlerQDR_31.
	 */
	protected static final int REFRESH_DATA = 0x00000001;

	/**
	 * Bottom panel that holds the colour/size table. It is hidden at start and on a touch scroll,
	 * and shown when a goods row is tapped in single-store mode.
	 */
	LinearLayout mDisplayStk;

	ExpandItemAdapter mExpandAdapter = null;
	TextView mTextDuration = null;
	/**
	 * Period mode: 101 day, 102 week, 103 month, 104 a range picked in a dialog, 108 batch number.
	 * It drives the date shift of the prev/next buttons, the WHERE clause in getGroupData and the
	 * labels set by setCondition.
	 */
	int mMode = 101;
	/**
	 * Current ranking, one of the GroupMode values. Because it indexes sql_A, sql_D and mode_E
	 * without checks, it must stay within 1 to 10.
	 */
	int mGroupMode = 1;
	private final int RESULT_GALLERY = 6666;

	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();

	final String myImportPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
	/**
	 * Cloud switch read from configuration. The query goes to the server instead of the local
	 * database only when this is above 0, internet is available and IMPORT entry 3 equals 1.
	 */
	int mCloud = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 4));
	String clouds = "http://" + Utilis.getIni(this, "SYS", "IMPORT", 1)
			+ File.separator + Utilis.getIni(this, "SYS", "IMPORT", 2)
			+ File.separator, uriAPI1 = clouds + "qrep03_1.php";

	/**
	 * Store code passed to the stock lookup in makeTable and to the A4 report screen.
	 */
	String mDept = Utilis.getIni(this, "SYS", "DEPT", 6);
	public ProgressDialog myDialog = null;
	/**
	 * Shared number format. Once onCreate applies the #,##0 pattern, 1234567.8 is shown as
	 * 1,234,568.
	 */
	DecimalFormat df = new DecimalFormat();
	String style = "#,##0";

	String mEndDay = null;
	String mStartDay = null;
	/**
	 * sepa ends each printer command line; sepaA4 separates the fields of an A4 report row.
	 */
	String sepa = "\r\n", sepaA4 = ";";
	String[] DepNo, DepNa;
	/**
	 * Cost and gross-profit columns placed into every aggregate query. getGroupData uses P2*UNIT30
	 * as the cost for ranking 10 and ACOST for the other rankings.
	 */
	String CntsSQL = "sum(A.ACOST),sum(A.SUBPRICE-A.ACOST) as SUMALL,";
	String[][] ColNoSiz;
	int[][] Otott;
	String[] bttns;
	StringBuffer sPrintB = new StringBuffer(), sPrintA4 = new StringBuffer();
	/**
	 * Loca is the running offset written into each print command and passed to the print calls.
	 * Lgap is the offset of the right-hand column; the long-press handler raises it to 280 when
	 * compStr[8] is 3 or more, and it stays at 280 afterwards.
	 */
	int Loca = 0, Lgap = 230;
	String mTitleP = "";
	/**
	 * PSWD becomes 0 only when DEPT entry 5 is "0", and only then are cost and margin figures
	 * shown. nPart becomes 1 when DEPT entry 1 differs from entry 6, which adds an A.DEPTNO filter
	 * to every query.
	 */
	int PSWD = 1, nPart = 0;

	/**
	 * Goods, colour and size columns used by the child query and its GROUP BY, plus the label
	 * shown in the title. The options menu and a tap on the period text switch between the
	 * A.GOODSNO set and the A.GOODSNOS set. SQLADD is the QKIND/ISCONFIRM filter appended to every
	 * query.
	 */
	String GoodChg = "A.GOODSNO", ColorChg = "A.COLORS", SizeChg = "A.SIZES",
			ConChg = "主貨",
			SQLADD = "(A.QKIND ='30' OR A.QKIND ='31' OR A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
	/**
	 * deptN counts the entries of DepNo/DepNa: this store plus each other qcust row with TR '20'.
	 * A value above 1 makes a goods tap open GalleryViewS instead of the local table.
	 */
	int CountX = 0, deptN = 1, ColNoSizN = 0;
	/**
	 * Labels for season ranking. The group text is parsed as an integer and used as an index 0 to
	 * 4 into this array.
	 */
	String[] Season_Array = { "春", "夏", "秋", "冬", "四季" };

	// 各排行方式的分组查询
	String[] sql_A = {
			"",
			" A.USER,B.CUSTNAME,B.PIC from qitems as A  join qcust as B on A.USER=B.CUSTNO",
			" A.EMPID,A.EMPNAME,B.PIC from qitems as A join qcust as B on A.EMPID=B.CUSTNO",
			" A.DEPTNO,B.CUSTNAME,B.PIC from qitems as A  join qcust as B on A.DEPTNO=B.CUSTNO",
			" A.SUPPLY,B.FACTNAME,B.PIC from qitems as A  join qfact as B on A.SUPPLY=B.FACTNO",
			" A.GOODSTYPE,A.GOODSTYPE,'drawable/icon' from qitems as A",
			" A.UNIT1,A.COLOR,A.UNIT1 from qitems as A",
			" A.COUNTRY,B.NAME,B.PIC from qitems as A  join qc_country as B on A.COUNTRY=B.NAME",
			" A.SIZE,A.SIZE,A.SIZE from qitems as A",
			" A.SEASON,A.SEASON,A.SEASON  from qitems as A",
			" A.EMPID,A.EMPNAME,B.PIC from qitems as A join qcust as B on A.EMPID=B.CUSTNO"
	};
	/**
	 * Column each ranking groups on. Entry N pairs with sql_A[N] and restricts the child query to
	 * one group's key; entries 2 and 10 are the same column.
	 */
	String[] sql_D = { "A.GOODSNO", "A.USER", "A.EMPID", "A.DEPTNO",
			"A.SUPPLY", "A.GOODSTYPE", "A.UNIT1", "A.COUNTRY", "A.SIZE",
			"A.SEASON", "A.EMPID" };
	/**
	 * Ranking labels, indexed by mGroupMode, used in titles, toasts and reports.
	 */
	String[] mode_E = { "", "依會員排行", "依櫃員排行", "依門市排行", "依廠商排行", "依類別排行", "依顏色排行",
			"依國別排行", "依尺寸排行", "依季節排行", "依薪資排行" };
	String mKind = null;
	/**
	 * Sort key, cycled by btn_btn5: 0 sorts by sales amount (SUMSUB), 1 by quantity (SUM30), 2 by
	 * gross profit (SUMALL). Because it is a double, it is posted to the server as 0.0, 1.0 or
	 * 2.0.
	 */
	double sSort = 0;
	/**
	 * Kind value passed to the sync call in onResume, to QHis and to the A4 report screen.
	 */
	int nKind = 30;
	String btns = null;
	/**
	 * Aggregates written by getGroupData and the handler. T30, M30 and M10 hold one row's
	 * quantity, sales and cost, and TT30, TM30 and TM10 their running sums. StkT and StkM copy the
	 * totals for the bottom bar and printouts, and Profit and Profits hold total gross profit and
	 * its rounded percentage of sales.
	 */
	int TT10 = 0;
	double TM10 = 0;
	int TT30 = 0;
	double TM30 = 0;
	int TS30 = 0;
	int StkT = 0;
	double StkM = 0;
	int T10 = 0;
	double M10 = 0;
	int T30 = 0;
	double M30 = 0;
	int S30 = 0;
	double Profit = 0;
	double Profits = 0;

	private String batch;
	/**
	 * date
	 */
	private int mYear1 = 0;
	/**
	 * Start and end of the custom range as picked in the date dialog, with months counted from 1.
	 */
	private int mYear2 = 0;
	private int mMonth1 = 0;
	private int mMonth2 = 0;
	private int mDay1 = 0;
	private int mDay2 = 0;
	ExpandableListView mExpandListView = null;

	/**
	 * Layout
	 */
	int tableHeight = 30;
	/**
	 * Divisor for the table cell width, set in onCreate from the screen width.
	 */
	int tabless = 6;
	private LinearLayout lTableView = null;
	/**
	 * 画面
	 */
	private LinearLayout mLayoutRoot = null;
	/**
	 * 画面-入力
	 */
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();

	// 表格欄位
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();

	// Number
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	/**
	 * Table contents. mCountRow maps row index i to key i*100, and mCountCell maps that key plus
	 * the column index to the cell text, so row 2, column 3 is key 203. A row must have fewer than
	 * 100 columns for the keys of neighbouring rows not to overlap.
	 */
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	/**
	 * Goods row chosen through the long-press tracking option; goQhis reads it.
	 */
	PxData data = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
		// Result for request 1001: anything other than RESULT_OK closes this screen.
		if (requestCode == 1001) {
			if (resultCode != RESULT_OK) {
				this.finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep03);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;
		lTableView = (LinearLayout) findViewById(R.id.tableview);

		// Example: a screen 1280 pixels high gives table rows of 1280/24 = 53 pixels.
		tableHeight = Wheight / 24;

		// Narrower screens get more, smaller columns. A 720-pixel width gives 720/100+2 = 9; a
		// 1080-pixel width gives 1080/140+1 = 8.
		if (Wwidth <= 800) {
			tabless = (Wwidth / 100) + 2;
		} else {
			tabless = (Wwidth / 140) + 1;
		}

		df.applyPattern(style);
		mTextDuration = ((TextView) findViewById(R.id.text_duration));
		mStartDay = DateUtil.getCurrentDate();
		mEndDay = mStartDay;
		// The starting period mode and ranking come from the launching intent, defaulting to daily
		// and ranking 3.
		mMode = getIntent().getIntExtra("search_mode", 101);
		mGroupMode = getIntent().getIntExtra("search_group", GroupMode.TOP3);

		// Button layout
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top4)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top5)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top6)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top7)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top8)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top9)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_topa)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn5)).setOnClickListener(new MainClick());
		// Tapping the period text toggles between main-goods and detail-goods statistics in
		// MainClick.
		mTextDuration.setOnClickListener(new MainClick());
		mDisplayStk = (LinearLayout) findViewById(R.id.layout_bottom);
		mDisplayStk.setVisibility(View.GONE);

		mLayoutRoot = (LinearLayout) findViewById(R.id.root);

		// 設定expandable list view
		mExpandListView = (ExpandableListView) findViewById(R.id.list_item_expand);
		mExpandAdapter = new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
		// long click on item
		mExpandListView.setOnItemLongClickListener(mLongClickListener);

		// Only a DEPT entry 5 of "0" shows the top bar and unlocks cost figures. Otherwise the
		// store ranking button is hidden as well.
		if (Utilis.getIni(this, "SYS", "DEPT", 5).equalsIgnoreCase("0")) {
			(findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
			PSWD = 0;
		} else {
			(findViewById(R.id.layout_top)).setVisibility(View.GONE);
			(findViewById(R.id.btn_sort_top4)).setVisibility(View.GONE);
		}
		// 分整體店
		if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(
				Utilis.getIni(this, "SYS", "DEPT", 6))) {
			// A store code in DEPT entry 1 that differs from entry 6 limits every query to that
			// store's rows.
			nPart = 1;
		}
		SQLiteDatabase db = Utilis.getDB(this);
		// Lists the other stores (TR '20', excluding this store's code) in code order. Slot 0 of
		// DepNo/DepNa is kept for this store and filled after the loop, so both arrays are one
		// longer than the row count.
		Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME from qcust where TR='20' and  CUSTNO <>'"
				+ Utilis.getIni(this, "SYS", "DEPT", 6)
				+ "' order by CUSTNO", null);
		if (cs.getCount() > 0) {
			deptN = cs.getCount() + 1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			cs.moveToFirst();
			for (int i = 0; i < cs.getCount(); i++) {
				DepNo[i + 1] = cs.getString(0);
				DepNa[i + 1] = cs.getString(1);
				cs.moveToNext();
			}
		} else {
			// With no other stores, both arrays hold only this store.
			deptN = 1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
		}
		DepNo[0] = Utilis.getIni(this, "SYS", "DEPT", 6);
		DepNa[0] = Utilis.getIni(this, "SYS", "DEPT", 7);
		db.close();
		cs.close();

		// 標示預設排行按鈕
		switch (mGroupMode) {
		case GroupMode.TOP1:
			resetButton(R.id.btn_sort_top1);
			break;
		case GroupMode.TOP2:
			resetButton(R.id.btn_sort_top2);
			break;
		case GroupMode.TOP3:
			resetButton(R.id.btn_sort_top3);
			break;
		case GroupMode.TOP4:
			resetButton(R.id.btn_sort_top4);
			break;
		case GroupMode.TOP5:
			resetButton(R.id.btn_sort_top5);
			break;
		case GroupMode.TOP6:
			resetButton(R.id.btn_sort_top6);
			break;
		case GroupMode.TOP7:
			resetButton(R.id.btn_sort_top7);
			break;
		case GroupMode.TOP8:
			resetButton(R.id.btn_sort_top8);
			break;
		case GroupMode.TOP9:
			resetButton(R.id.btn_sort_top9);
			break;
		case GroupMode.TOPA:
			resetButton(R.id.btn_sort_topa);
			break;
		default:
			break;
		}

		chkMode();

		mExpandListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// A touch-driven scroll hides the colour/size panel so it does not stay over the
				// list.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					mDisplayStk.setVisibility(View.GONE);
					Toast.makeText(QRep_03.this, "touch", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Calls the sync helper with nKind each time the screen comes back to the front.
		DBCloud.aa0_aa1_auto_HI(this, nKind);

	}

	/**
	 * 设置条件
	 */
	private void setCondition() {

		// Rewrites the period text and the title after each state change. Batch mode shows the
		// batch number instead of dates, and any mode other than 101–103 and 108 gets the
		// date-range label.
		switch (mMode) {
		case 101:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每日]" + mode_E[mGroupMode] + "("
					+ ConChg + ")");
			break;

		case 102:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每週]" + mode_E[mGroupMode] + "("
					+ ConChg + ")");
			break;

		case 103:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每月]" + mode_E[mGroupMode] + "("
					+ ConChg + ")");
			break;

		case 108:
			mTextDuration.setText("  " + "批號" + " : " + batch);
			setTitle(getString(R.string.app_name) + ":[依批號]" + mode_E[mGroupMode] + "("
					+ ConChg + ")");
			break;

		default:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依日期範圍]" + mode_E[mGroupMode]
					+ "(" + ConChg + ")");
			break;
		}
	}

	/**
	 * get group data
	 * 
	 * @param startDay
	 * @param endDay
	 */
	public void getGroupData(Context context, String startDay, String endDay,
			String condition, String conditionValue) {
		if (mGroupList != null) {
			mGroupList.clear();
		}

		// If building or running the queries throws, the exception is logged and the adapter keeps
		// its previous data.
		try {
			StringBuffer bufCategory = new StringBuffer();
			// Query dates use dashes, so slash dates such as those from the date dialog are
			// converted first.
			if (startDay != null && startDay.length() > 0) {
				startDay = startDay.replace("/", "-");
			}
			if (endDay != null && endDay.length() > 0) {
				endDay = endDay.replace("/", "-");
			}

			// 组别初始化
			T10 = 0;
			M10 = 0;
			T30 = 0;
			M30 = 0;

			TT10 = 0;
			TM10 = 0;
			TT30 = 0;
			TM30 = 0;
			TS30 = 0;
			StkT = 0;
			StkM = 0;
			Profit = 0;
			Profits = 0;

			// 拼写语句
			bufCategory = bufCategory.delete(0, bufCategory.toString().length());
			// Ranking 10 computes cost as P2*UNIT30 instead of ACOST; apart from that, its
			// grouping is the same as ranking 2.
			if (mGroupMode == 10) {
				CntsSQL = "sum(A.P2*A.UNIT30),sum(A.SUBPRICE-(A.P2*A.UNIT30)) as SUMALL,";
			} else {
				CntsSQL = "sum(A.ACOST),sum(A.SUBPRICE-A.ACOST) as SUMALL,";
			}

			// Result columns, in order: 0 SUM30, 1 sum of UNIT40, 2 SUMSUB (sales), 3 cost, 4
			// SUMALL (sales minus cost), then from sql_A 5 group key, 6 display name, 7 picture.
			// The readers below depend on these positions.
			bufCategory
					.append("select sum(A.UNIT30) as SUM30,sum(A.UNIT40),sum(A.SUBPRICE) as SUMSUB,"
							+ CntsSQL);
			bufCategory.append(sql_A[mGroupMode]);

			// 判广范围
			if (mMode != 108) {
				bufCategory.append(" where A.FORMDATE >= '");
				bufCategory.append(startDay);
				bufCategory.append("'");

				bufCategory.append(" and A.FORMDATE <= '");
				bufCategory.append(endDay);
				bufCategory.append("'");
			} else {
				bufCategory.append(" where A.BATCH = '");
				bufCategory.append(batch);
				bufCategory.append("'");
			}

			bufCategory.append(" and " + SQLADD);

			if (nPart == 1) {
				bufCategory.append(" and A.DEPTNO ='"
						+ Utilis.getIni(this, "SYS", "DEPT", 1) + "'");
			}

			// 分组
			bufCategory.append(" group by "
					+ sql_A[mGroupMode].substring(1, sql_A[mGroupMode].indexOf(" from")) + " order by");

			// The GROUP BY added above is sql_A's select list cut before " from"; ranking 3, for
			// example, gives A.DEPTNO,B.CUSTNAME,B.PIC. The descending ORDER BY key follows sSort,
			// and the child query repeats the same choice.
			if (sSort == 0) { // 排序
				bufCategory.append(" SUMSUB desc");
			} else if (sSort == 1) { // 排序
				bufCategory.append(" SUM30 desc");
			} else {
				bufCategory.append(" SUMALL desc");
			}

			// Server path, taken only with internet access, IMPORT entry 3 equal to 1 and mCloud
			// above 0. Otherwise the local database is queried below.
			if (Utilis.haveInternet(this)) {
				if (Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) == 1) {
					if (mCloud > 0) {

						// Values go into bfstr and their post names into bfstrF, both joined with
						// ';'. They are split back and paired by position, so a value containing
						// ';' would shift the pairing. Empty values such as a blank DEPTNO survive
						// the split because a non-empty value follows them.
						StringBuffer bfstr = new StringBuffer();
						StringBuffer bfstrF = new StringBuffer();
						bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
						bfstr.append(";");
						bfstrF.append("UID");
						bfstrF.append(";");
						bfstr.append(sSort + "");
						bfstr.append(";");
						bfstrF.append("SORT");
						bfstrF.append(";");
						bfstr.append(GoodChg);
						bfstr.append(";");
						bfstrF.append("GOODCHG");
						bfstrF.append(";");
						if (nPart == 1) {
							bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 1));
						} else {
							bfstr.append("");
						}
						bfstr.append(";");
						bfstrF.append("DEPTNO");
						bfstrF.append(";");
						bfstr.append(startDay);
						bfstr.append(";");
						bfstrF.append("STARTDAY");
						bfstrF.append(";");
						bfstr.append(endDay);
						bfstr.append(";");
						bfstrF.append("ENDDAY");
						bfstrF.append(";");
						// By position, the full query is posted under the name SQLADD and the
						// filter text under SQLSTR.
						bfstr.append(bufCategory.toString());
						bfstr.append(";");
						bfstrF.append("SQLADD");
						bfstrF.append(";");
						bfstr.append(SQLADD);
						bfstr.append(";");
						bfstrF.append("SQLSTR");
						bfstrF.append(";");
						if (mMode == 108) {
							bfstr.append(batch);
							bfstr.append(";");
						} else {
							bfstr.append("");
							bfstr.append(";");
						}
						bfstrF.append("BATCH");
						bfstrF.append(";");
						bfstr.append(sql_D[mGroupMode]);
						bfstr.append(";");
						bfstrF.append("SQLD");
						bfstrF.append(";");
						bfstr.append(ColorChg);
						bfstr.append(";");
						bfstrF.append("COLORCHG");
						bfstrF.append(";");
						// The last value and name get no trailing ';', so each split yields
						// exactly twelve entries.
						bfstr.append(SizeChg);
						bfstrF.append("SIZECHG");

						final String[] fields = bfstr.toString().split(";");
						final String[] fieldFs = bfstrF.toString().split(";");
						// The progress dialog opens on the main thread and is dismissed in the
						// worker's finally block, whether or not the request succeeds.
						myDialog = ProgressDialog.show(QRep_03.this,
								"資料處理中.....", "請稍候.............", true);
						// Network work runs off the main thread. The reply reaches mHandlerQDR_31,
						// which rebuilds the list on the main thread.
						new Thread() {
							public void run() {
								try {
									HttpPost httpRequest = new HttpPost(
											uriAPI1);
									Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"
											+ uriAPI1);
									// Post运作传送变数必须用NameValuePair[]阵列储存
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									for (int x = 0; x < fields.length; x++) {
										params.add(new BasicNameValuePair(
												fieldFs[x], fields[x]));
									}

									DefaultHttpClient httpClient = new DefaultHttpClient();
									try {
										// 发出HTTP request
										httpRequest
												.setEntity(new UrlEncodedFormEntity(
														params, "UTF-8"));
										// 取得HTTP response
										HttpResponse httpResponse = httpClient
												.execute(httpRequest);
										// 若状态码为200 ok
										if (httpResponse.getStatusLine()
												.getStatusCode() == 200) {
											// 取出响应字串
											String strResult = EntityUtils
													.toString(httpResponse
															.getEntity());
											// Only a status-200 reply is forwarded. Other statuses
											// and exceptions leave the list as it was, although
											// the totals have already been zeroed.
											mHandlerQDR_31.obtainMessage(
													REFRESH_DATA, strResult)
													.sendToTarget();
										}

									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// Shutting down the connection manager releases this
										// client's connections after each request.
										httpClient.getConnectionManager().shutdown();
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									myDialog.dismiss();
								}
							}
						}.start();

						// Returns without touching the local database; the handler fills the list
						// later.
						return;
					}
				}
			}

			// Local path: groups and their child lists are built side by side and handed to the
			// adapter together at the end.
			SQLiteDatabase db = Utilis.getDB(context);
			// 取出
			LinkedList<GroupData> groups = new LinkedList<GroupData>();
			LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
			Cursor cursorGroup = db.rawQuery(bufCategory.toString(), null);

			if (cursorGroup != null && cursorGroup.getCount() > 0) {
				cursorGroup.moveToFirst();
				// Builds one GroupData per result row from positions 0 to 7. Example: 10 units of
				// UNIT30 and 2 of UNIT40, sales 1000 and cost 600 give 銷:12件 and a margin of
				// 400/40%.
				for (int i = 0; i < cursorGroup.getCount(); i++) {
					GroupData data = new GroupData();
					data.SEARCH = cursorGroup.getString(5);
					T30 = cursorGroup.getInt(0) + cursorGroup.getInt(1);
					TT30 = TT30 + T30;
					M30 = cursorGroup.getDouble(2);
					TM30 = TM30 + M30;

					M10 = cursorGroup.getDouble(3);
					TM10 = TM10 + M10;
					// 总件数、总金额
					data.strText2 = "銷:" + df.format(T30) + "件";
					data.strOriMoney = "銷$:" + df.format(M30);
					// The margin is shown only with positive sales, which avoids dividing by zero,
					// and only when PSWD is 0. Otherwise a masked text appears and the cost line
					// stays unset.
					if (M30 > 0 && PSWD == 0) {
						data.strTextG2 = "成本$:" + df.format(M10);
						data.strMoney = "毛:$" + df.format(M30 - M10) + "/"
								+ df.format(Math.round(100 * (M30 - M10) / M30))
								+ "%";
					} else {
						data.strMoney = "毛:xxxxxx";
					}
					if (sSort == 0) { // 排序
						data.Sort = M30;
					} else if (sSort == 1) { // 排序
						data.Sort = T30;
					} else if (sSort == 2) { // 排序
						data.Sort = M30 - M10;
					}
					// The bottom-bar totals are refreshed on every row, so after the loop they
					// hold the sums over all groups. If every row has zero sales and zero cost,
					// 0/0 is NaN and Math.round returns 0.
					StkT = TT30;
					StkM = TM30;
					Profit = TM30 - TM10;
					Profits = Math.round(Profit * 100 / TM30);
					data.strPic = cursorGroup.getString(7);
					data.strTextG1 = cursorGroup.getString(5);
					data.strText1 = cursorGroup.getString(6);
					groups.add(data);
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();
			((TextView) findViewById(R.id.text_t10)).setText(df.format(StkT)
					+ "件");
			((TextView) findViewById(R.id.text_r10)).setText("$:"
					+ df.format(StkM));
			((TextView) findViewById(R.id.text_t30)).setText("$:"
					+ df.format(TM10));
			((TextView) findViewById(R.id.text_r30)).setText("$:"
					+ df.format(Profit) + "/" + df.format(Profits) + "%");

			// 取出子项目成员
			if (groups.size() > 0) {
				// Runs one child query per group with the same filters plus that group's key from
				// sql_D. Its columns 0 to 4 match the group query, then 5 goods, 6 GOODSNAME, 7
				// PIC, 8 the colour column and 9 the size column.
				StringBuffer bufList = new StringBuffer();

				for (int i = 0; i < groups.size(); i++) {
					bufList.delete(0, bufList.length());
					bufList.append("select sum(A.UNIT30) as SUM30,sum(A.UNIT40)");
					bufList.append(",sum(A.SUBPRICE) as SUMSUB,"
							+ CntsSQL + GoodChg + ",A.GOODSNAME,A.PIC," + ColorChg + "," + SizeChg);
					bufList.append(" from qitems A");

					// 判广范围
					if (mMode != 108) {
						bufList.append(" where A.FORMDATE >= '");
						bufList.append(startDay);
						bufList.append("'");
						bufList.append(" and A.FORMDATE <= '");
						bufList.append(endDay);
						bufList.append("'");
					} else {
						bufList.append(" where A.BATCH = '");
						bufList.append(batch);
						bufList.append("'");
					}
					bufList.append(" and " + SQLADD);
					if (nPart == 1) {
						bufList.append(" and A.DEPTNO ='"
								+ Utilis.getIni(this, "SYS", "DEPT", 1) + "'");
					}
					// SEARCH holds the group key read from column 5, so each child query matches
					// exactly one group's rows.
					bufList.append(" and " + sql_D[mGroupMode] + "='"
							+ groups.get(i).SEARCH + "'");
					bufList.append(" group by " + GoodChg 
					+ ",A.GOODSNAME,A.PIC," + ColorChg + "," + SizeChg
					+ " order by ");
					if (sSort == 0) { // 排序
						bufList.append(" SUMSUB desc");
					} else if (sSort == 1) { // 排序
						bufList.append(" SUM30 desc");
					} else {
						bufList.append(" SUMALL desc");
					}
					List<PxData> listData = new ArrayList<PxData>();
					Cursor cursorAlbun = db
							.rawQuery(bufList.toString(), null);
					if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
						cursorAlbun.moveToFirst();
						for (int k = 0; k < cursorAlbun.getCount(); k++) {
							data = new PxData();
							// The goods column is found by name: A.GOODSNO gives GOODSNO, and
							// A.GOODSNOS gives GOODSNOS.
							data.iGoods = cursorAlbun.getString(cursorAlbun
									.getColumnIndex(GoodChg.replace("A.", "")));
							data.iName = cursorAlbun.getString(cursorAlbun
									.getColumnIndex("GOODSNAME"));
							data.iPic = cursorAlbun.getString(cursorAlbun
									.getColumnIndex("PIC"));
							// iImpo takes the form 銷:<quantity>件/$<sales>; the A4 detail export
							// splits it at '/'.
							data.iImpo = "銷:"
									+ df.format(cursorAlbun.getInt(0)
											+ cursorAlbun.getInt(1)) + "件/$"
									+ df.format(cursorAlbun.getDouble(2));
							// The cost in parentheses is added only when PSWD is 0; the A4 detail
							// export reads the text between the parentheses.
							if (PSWD == 0) {
								data.iMoney = "銷:$"
										+ df.format(cursorAlbun.getDouble(2))
										+ "("
										+ df.format(cursorAlbun.getDouble(3))
										+ ")";
							} else {
								data.iMoney = "銷:$"
										+ df.format(cursorAlbun.getDouble(2));

							}
							M10 = cursorAlbun.getDouble(3);
							M30 = cursorAlbun.getDouble(2);
							data.iCountry = cursorAlbun.getString(8);
							data.iNumber = cursorAlbun.getString(9);
							if (M30 > 0 && PSWD == 0) {
								data.iCompany = "毛:$" + df.format(M30 - M10)
										+ "/"
										+ df.format(Math.round(100 * (M30 - M10) / M30))
										+ "%";
							} else {
								data.iCompany = "毛:xxxxxx";
							}
							if (sSort == 0) { // 排序
								data.Sort = cursorAlbun.getDouble(2);
							} else if (sSort == 1) { // 排序
								data.Sort = cursorAlbun.getInt(0)
										+ cursorAlbun.getInt(1);
							} else if (sSort == 2) { // 排序
								data.Sort = M30 - M10;
							}
							listData.add(data);
							cursorAlbun.moveToNext();
						}
					}
					cursorAlbun.close();
					// 每个组别都要有子项清单，空的也要加入，索引才会对应
					childs.add(listData);
				}
			}
			// New lists are built on every call and handed over whole, so the adapter does not
			// show a half-filled result.
			db.close();
			mExpandAdapter.setData(groups, childs);
			mExpandAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goods-row tap. If other stores are configured, it opens GalleryViewS for the base goods
	 * number. Otherwise it collects this goods' colours and sizes from qitems and draws the stock
	 * table in the bottom panel.
	 */
	class ExpandChildClick implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Utilis.runVibrate(QRep_03.this);
			PxData data = mExpandAdapter.getData(groupPosition, childPosition);
			if (deptN > 1) { // 分店查询
				String GoodsNo = data.iGoods;
				// The goods number is cut at its first '-' when that dash is not the first
				// character: AB12-3 becomes AB12, while -AB stays unchanged.
				if (GoodsNo.indexOf("-") > 0) {
					GoodsNo = GoodsNo.substring(0, GoodsNo.indexOf("-"));
				}
				Bundle bundle1 = new Bundle();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// GalleryViewS receives one ';'-joined string: the quoted goods number followed by
				// 0 and 1.
				bundle.putString("GalleryChild", "'" + GoodsNo + "';0;1");
				intent.setClass(QRep_03.this, GalleryViewS.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else { // 顏色尺寸表
				mDisplayStk.setVisibility(View.VISIBLE);
				SQLiteDatabase db = Utilis.getDB(QRep_03.this);
				StringBuffer mColno = new StringBuffer();
				StringBuffer mColname = new StringBuffer();
				StringBuffer mSiz = new StringBuffer();
				String GoodsNo = data.iGoods;
				if (GoodsNo.indexOf("-") > 0) {
					GoodsNo = GoodsNo.substring(0, GoodsNo.indexOf("-"));
				}
				Cursor cst = db
						.rawQuery(
								"select COLOR,UNIT1 from qitems  where GOODSNO=? group by COLOR,UNIT1",
								new String[] { GoodsNo });
				// Colour numbers and names are joined with the full-width comma '，' and sizes with
				// an ASCII comma, matching the separators makeTable splits on.
				if (cst.getCount() > 0) {
					cst.moveToFirst();
					for (int x = 0; x < cst.getCount(); x++) {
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
				cst = db.rawQuery("select SIZE from qitems  where GOODSNO=? group by SIZE",
						new String[] { GoodsNo });
				if (cst.getCount() > 0) {
					cst.moveToFirst();
					for (int x = 0; x < cst.getCount(); x++) {
						if (mSiz.length() <= 0) {
							mSiz.append(cst.getString(0));
						} else {
							mSiz.append("," + cst.getString(0));
						}
						cst.moveToNext();
					}
				}
				cst.close();
				makeTable(GoodsNo, mColno.toString(), mColname.toString(),
						mSiz.toString());
				db.close();
			}
			// Returning false leaves the click unconsumed.
			return false;
		}
	}

	/**
	 * expandable list view
	 * 
	 */
	class ExpandItemAdapter extends BaseExpandableListAdapter {
		/**
		 * Holds the groups and their child lists side by side. getChildrenCount and getChild look
		 * up childs by group position, so childs must be as long as groups.
		 */
		private Context context;

		LinkedList<GroupData> groups = new LinkedList<GroupData>();

		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();

		private AsyncImageFileLoader asyncImageFileLoader;

		public ExpandItemAdapter(Context context) {
			this.context = context;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}

		/**
		 * Clears the previous lists and then takes the given ones by reference. Both shown callers
		 * pass freshly built lists, so the clearing does not touch the new data.
		 */
		public void setData(LinkedList<GroupData> groups,
				LinkedList<List<PxData>> childs) {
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
		 * get data
		 * 
		 * @param groupPosition
		 * @param childPosition
		 * @return
		 */
		public PxData getData(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, and hasStableIds returns false, so they are not carried
			// across reloads.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			PxData data = childs.get(groupPosition).get(childPosition);
			ViewHolder holder;
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated once and its views cached in a ViewHolder tag; a recycled row
			// reuses the cached views.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView
						.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView
						.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView
						.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView
						.findViewById(R.id.text_pname);
				holder.textNumber = (TextView) convertView
						.findViewById(R.id.text_pnumber);
				holder.textMoney = (TextView) convertView
						.findViewById(R.id.text_pmoney);
				holder.textCountry = (TextView) convertView
						.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView
						.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DecimalFormat df = new DecimalFormat("0.00");
			// 设置item
			// set icon
			try {
				// Colour ranking always shows the store icon. Other rankings load iPic by name and
				// fall back to the icon when iPic is empty.
				if (mGroupMode != 6) {
					if (data.iPic != null && data.iPic.length() > 0) {
						holder.imageItem.setImageDrawable(Utilis.getResourceImage(
								QRep_03.this, data.iPic));
					} else {
						holder.imageItem.setImageResource(R.drawable.icon_store);
					}
				} else {
					holder.imageItem.setImageResource(R.drawable.icon_store);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// set other
			holder.textName.setText(data.iName);
			holder.textGoodsNo.setText(data.iGoods);
			holder.textImpo.setText(data.iImpo);

			holder.textMoney.setText(data.iMoney);
			holder.textCountry.setText(data.iCountry);

			holder.textCompany.setText(data.iCompany);
			holder.textNumber.setText(data.iNumber);

			return convertView;
		}

		/**
		 * child count
		 * 
		 * @param groupPosition
		 * @return
		 */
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
			GroupViewHolder holder;
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.plist_group,
						null);
				holder = new GroupViewHolder();
				((TextView) convertView.findViewById(R.id.text_ttime))
						.setVisibility(View.INVISIBLE);
				holder.imageIcon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.textMoney = (TextView) convertView
						.findViewById(R.id.textMoney);
				holder.textOriMoney = (TextView) convertView
						.findViewById(R.id.textOriMoney);
				holder.textG1 = (TextView) convertView
						.findViewById(R.id.textg1);
				holder.textG2 = (TextView) convertView
						.findViewById(R.id.textg2);

				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.imageIcon.setVisibility(View.VISIBLE);
			// set icon
			try {
				if (mGroupMode != 6) {
					if (data.strPic != null && data.strPic.length() > 0) {
						holder.imageIcon.setImageDrawable(Utilis.getResourceImage(
								QRep_03.this, data.strPic));
					} else {
						holder.imageIcon.setImageResource(R.drawable.icon_store);
					}
				} else {
					holder.imageIcon.setImageResource(R.drawable.icon_store);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Season ranking parses the stored value into an index 0 to 4 of Season_Array. A
				// value outside that range throws, the exception is logged and text1 keeps the
				// text the recycled view showed before.
				if (mGroupMode == 9) {
					holder.text1.setText(Season_Array[Utilis
							.toInt(data.strText1)]);
				} else {
					holder.text1.setText(data.strText1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.text2.setText(data.strText2);
			holder.textOriMoney.setText(data.strOriMoney);
			holder.textMoney.setText(data.strMoney);
			holder.textG1.setText(data.strTextG1);
			holder.textG2.setText(data.strTextG2);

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

		private class ViewHolder {
			TextView textName;
			TextView textGoodsNo;
			TextView textImpo;
			TextView textNumber;
			TextView textCountry;
			TextView textCompany;
			TextView textMoney;
			ImageView imageItem;
		}

		private class GroupViewHolder {
			TextView text1;
			TextView text2;
			TextView textOriMoney;
			TextView textMoney;
			TextView textG1;
			TextView textG2;
			ImageView imageIcon;
		}
	}

	/**
	 * One horizontal row of the colour/size table, sized by the TableAdapter cells. Cell text
	 * comes from mCountCell using the row's key in mCountRow, or X when no value exists. A
	 * one-pixel right and bottom margin on each cell lets the black row background show between
	 * cells.
	 */
	public class TableRowView extends LinearLayout {

		public TableRowView(Context context, TableAdapter.TableRow tableRow,
				int imode, int position) {
			super(context);

			setOrientation(HORIZONTAL);
			for (int i = 0; i < tableRow.getSize(); i++) {
				TableAdapter.TableCell tableCell = tableRow
						.getCellValue(i);
				LayoutParams layoutParams = new LayoutParams(tableCell.width,
						tableCell.height);
				layoutParams.setMargins(0, 0, 1, 1);
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER); // 设置text显示居中
				textCell.setBackgroundColor(Color.WHITE);
				// 设置text
				if (mCountRow.containsKey(position)) {
					int key = mCountRow.get(position);
					if (mCountCell.containsKey(key + i) == true) {
						textCell.setText(String.valueOf(mCountCell.get(key + i)));
					} else {
						textCell.setText("X");
					}
				} else {
					textCell.setText("X");
				}
				// View ids are position*200+i, so row 1, column 3 gets id 203.
				textCell.setId(position * 200 + i);
				textCell.setTextColor(Color.BLACK);
				// 设置背景
				if (position >= 1 && i >= 2) {
					if ((i + 2) % 3 == 1) {
						textCell.setBackgroundResource(R.drawable.keypad_yellow);
					} else if ((i + 2) % 3 == 2) {
						textCell.setBackgroundResource(R.drawable.keypad_green);
					} else if ((i + 2) % 3 == 0) {
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
					}
				} else if (position > 0 && i == 0 && imode == 0) {
					String[] colors = (DBUtil.ColorGetTxt(QRep_03.this, textCell
							.getText().toString())).split(";");
					textCell.setBackgroundColor(Utilis.toInt(colors[2]));
				} else if (position == 0 && imode == 1 && i > 1) {
					String[] colors = (DBUtil.ColorGetTxt(QRep_03.this, textCell
							.getText().toString())).split(";");
					if ((i + 1) % 3 == 0) {
						String sss = textCell.getText().toString();
						colors = (DBUtil.ColorGetTxt(QRep_03.this, textCell
								.getText().toString())).split(";");
					}
					if ((i + 1) % 3 == 2) {
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
					} else {
						textCell.setBackgroundColor(Utilis.toInt(colors[2]));
					}
				} else {
					// Every other cell is grey, including the whole header row and the colour-name
					// column when imode is 0.
					textCell.setBackgroundColor(Color.rgb(208, 208, 208));
				}
				addView(textCell, layoutParams);
			}
			setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * 
	 * @param id
	 */
	private void resetButton(int id) {
		((Button) findViewById(R.id.btn_sort_top1))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top2))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top3))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top4))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top5))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top6))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top7))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top8))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top9))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_topa))
				.setBackgroundResource(R.drawable.keypad_green);

		((Button) findViewById(id))
				.setBackgroundResource(R.drawable.keypad_yellow);
	}

	/**
	 * Opens QHis for the goods held in data, cut at its first '-' as the tap handler does, passing
	 * nKind, mode 1 and an empty user.
	 */
	private void goQhis() {
		String GoodsNo = data.iGoods;
		if (GoodsNo.indexOf("-") > 0) {
			GoodsNo = GoodsNo.substring(0, GoodsNo.indexOf("-"));
		}
		try {
			Intent intent = new Intent();
			intent.putExtra("QHis_kind", nKind);
			intent.putExtra("QHis_mode", 1);
			intent.putExtra("QHis_User", "");
			intent.putExtra("QHis_Goods", GoodsNo);

			intent.setClass(QRep_03.this, QHis.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the range picker, preset to the first and last day of the current month. The
	 * listeners keep mYear1 through mDay2 up to date, so the OK handler in chkMode reads the
	 * picked dates.
	 */
	private View makeDateDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.search_date,
				null, false);

		// 初始化日期数据
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// 由于Calendar里的月份是从0开始算起，所以要加1
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DAY_OF_MONTH);

		// Adding one month to day 1 and stepping back one day gives the month's last day, for
		// example day 30 in a 30-day month. Calendar handles any change of year.
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DAY_OF_MONTH);

		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		// DatePicker months start at 0, hence the -1 here and the +1 in the listener.
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;
			}
		});
		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear + 1;
				mDay2 = dayOfMonth;
			}
		});

		return view;
	}

	DatePicker dp1;
	DatePicker dp2;

	/**
	 * Sets the period for mMode and reloads. It uses today for 101, Utilis' week and month ranges
	 * split at '~' for 102 and 103, and the greatest non-blank batch for 108. For 104 it opens a
	 * date dialog and loads data only when OK is pressed. Afterwards it collapses all groups and
	 * calls setCondition, whose title replaces the title each case sets.
	 */
	private void chkMode() {
		SQLiteDatabase db;
		Cursor cursorAlbun;
		StringBuffer bufCategory;
		String[] days;
		switch (mMode) {
		case 101:
			mStartDay = Utilis.getCurrentDate();
			mEndDay = mStartDay;
			getGroupData(this, mStartDay, mEndDay, null, null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");

			setTitle(getString(R.string.app_name) + ":[每日]" + mode_E[mGroupMode]);
			break;
		case 102:
			days = Utilis.getWeekDate().split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			getGroupData(this, mStartDay, mEndDay, null, null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");

			setTitle(getString(R.string.app_name) + ":[每週]" + mode_E[mGroupMode]);
			break;

		case 103:
			days = Utilis.getMonthDate().split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			getGroupData(this, mStartDay, mEndDay, null, null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");

			setTitle(getString(R.string.app_name) + ":[每月]" + mode_E[mGroupMode]);
			break;

		case 108:
			db = Utilis.getDB(this);
			bufCategory = new StringBuffer();
			bufCategory.append("select distinct BATCH from qitems");
			// BATCH > ' ' skips blank batches, and descending order with LIMIT 1 picks the
			// greatest batch value. If no row matches, batch keeps its previous value.
			bufCategory.append(" where BATCH> ' '");
			bufCategory.append(" order by BATCH DESC LIMIT 1");
			cursorAlbun = db.rawQuery(bufCategory.toString(), null);
			if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
				cursorAlbun.moveToFirst();
				batch = cursorAlbun.getString(0);
			}
			cursorAlbun.close();
			db.close();
			// The dates passed here are not used in batch mode, where the query filters on batch.
			getGroupData(this, mStartDay, mEndDay, null, null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一批");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一批");

			setTitle(getString(R.string.app_name) + ":[依批號結算]" + mode_E[mGroupMode]);

			break;

		case 104:
			int mAccountId = getIntent().getIntExtra("accountid", 0);
			AlertDialog.Builder make_choice_dialog = new AlertDialog.Builder(QRep_03.this)
					.setTitle("銷貨單 搜尋(起始、結束日期)")
					.setView(makeDateDialog())
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The dates are built with '/' separators; getGroupData turns
									// them into dashes.
									String mStartDay = mYear1 + "/"
											+ Utilis.format(mMonth1) + "/"
											+ Utilis.format(mDay1);
									String mEndDay = mYear2 + "/"
											+ Utilis.format(mMonth2) + "/"
											+ Utilis.format(mDay2);
									QRep_03.this.mStartDay = mStartDay;
									QRep_03.this.mEndDay = mEndDay;
									mTextDuration.setText(QRep_03.this.mStartDay
											+ "~" + QRep_03.this.mEndDay);
									// 调用方法查询
									getGroupData(QRep_03.this, QRep_03.this.mStartDay,
											QRep_03.this.mEndDay, null, null);
									setTitle(getString(R.string.app_name)
											+ ":[日期範圍]" + mode_E[mGroupMode]);
								}
							})
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							});
			make_choice_dialog.show();
			break;
		}
		// 收合list
		int count = mExpandAdapter.getGroupCount();
		// Collapsing every group after a reload keeps expanded state from pointing at rows of the
		// previous result.
		for (int i = 0; i < count; i++) {
			mExpandListView.collapseGroup(i);
		}
		mExpandAdapter.notifyDataSetChanged();
		// For mode 104 this runs before the user answers the dialog, so the period text shows the
		// old range until OK updates it.
		setCondition();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_MAIN, 0, "依主貨做統計");
		menu.add(0, MENU_DETAIL, 1, "依明細做統計");
		menu.add(0, MENU_S1S2, 2, "銷貨+員購");
		menu.add(0, MENU_S1, 3, "銷貨(不計員購)");
		menu.add(0, MENU_S2, 4, "員購(不計銷貨)");
		menu.add(0, MENU_S3, 5, "零售業績統計");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Every item, including unknown ones, ends in setCondition and a full reload with the
		// current dates.
		switch (item.getItemId()) {
		case MENU_MAIN:
			GoodChg = "A.GOODSNO";
			ColorChg = "A.COLORS";
			SizeChg = "A.SIZES";
			ConChg = "主貨";
			break;
		case MENU_DETAIL:
			// Detail statistics group by A.GOODSNOS and use A.UNIT1 as the colour column.
			GoodChg = "A.GOODSNOS";
			ColorChg = "A.UNIT1";
			SizeChg = "A.SIZES";
			ConChg = "明細";
			break;
		case MENU_S1S2:
			// S1S2 covers QKIND 30, 31, 40 and 41; S1 covers only 30 and 31; S2 only 40 and 41; S3
			// covers 30 and 31 with TRADETYPE 5. All four require ISCONFIRM Y.
			SQLADD = "(A.QKIND ='30' OR A.QKIND ='31' OR A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
			break;
		case MENU_S1:
			SQLADD = "(A.QKIND ='30' OR A.QKIND ='31') and A.ISCONFIRM='Y'";
			break;
		case MENU_S2:
			SQLADD = "(A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
			break;
		case MENU_S3:
			SQLADD = "A.TRADETYPE='5' and ( A.QKIND ='30' OR A.QKIND ='31') and A.ISCONFIRM='Y'";
			break;
		default:
			break;
		}
		setCondition();
		getGroupData(this, mStartDay, mEndDay, null, null);
		return true;
	}

	/**
	 * A long press on a group offers receipt or A4 output of the whole list. A long press on a
	 * goods row offers printing that goods row's group or tracking the goods in QHis. The print
	 * header is built into sPrintB before the menu opens, and each print choice appends to it.
	 */
	class LongClick implements AdapterView.OnItemLongClickListener {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View childView,
				int flatPos, long id) {
			// The group comes from converting the flat list position to a packed position; the
			// child index and the row type are read from id.
			long packedPos = ((ExpandableListView) parent)
					.getExpandableListPosition(flatPos);
			int groupPosition = ExpandableListView
					.getPackedPositionGroup(packedPos);
			int childPosition = ExpandableListView.getPackedPositionChild(id);
			// USER COMPANY entry 9 is a comma-separated list. Item 0 is printed as the heading
			// name and item 8 selects the printer setup, so the list needs at least nine items.
			String[] compStr = (Utilis.getIni(QRep_03.this, "USER", "COMPANY", 9))
					.split(",");
			// Each long press restarts the buffer and the offset, so a cancelled menu leaves
			// nothing behind for the next one.
			sPrintB.delete(0, sPrintB.toString().length());
			Loca = 0;
			sPrintB.append("^QXXXX,0,0" + sepa);
			// compStr[8] below 3 and compStr[8] of 3 or more select different width commands; only
			// the second also moves the right column to 280.
			if (Utilis.toInt(compStr[8]) < 3) {
				sPrintB.append("^W56" + sepa);
			} else {
				sPrintB.append("^W75" + sepa);
				Lgap = 280;
			}
			sPrintB.append("^H8" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD"
					+ sepa + "^C1" + sepa + "^R0" + sepa + "~Q+0" + sepa + "^O0"
					+ sepa + "^D0" + sepa + "^E11" + sepa + "~R20" + sepa + "^L"
					+ sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
			Loca = Loca + 30;

			int nType = ExpandableListView.getPackedPositionType(id);
			Loca = Loca + 2;
			sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + compStr[0] + "  銷售分析"
					+ sepa);
			Loca = Loca + 50;
			sPrintB.append("AZ,10," + Loca + ",1,2,0,0,"
					+ getTitleP(mGroupMode) + " " + mStartDay + "～" + mEndDay + sepa);

			Loca = Loca + 20;
			sPrintB.append("AZ,10," + Loca + ",1,2,0,0,"
					+ "-------------------------------------------------" + sepa);
			Loca = Loca + 5;
			sPrintB.append("AZ,10," + Loca + ",1,2,0,0,"
					+ "-------------------------------------------------" + sepa);
			if (nType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				String[] Lmenu = { "印製總表(不印明細)", "印製總表(含所有明細)", "印製總表(不印明細)A4",
						"印製總表(含所有明細)A4", "返回" };
				DialogUtilis.showDialog(QRep_03.this, "請選擇以下功能", -1, Lmenu,
						new IDialog() {
							@Override
							public void onDialogFinish(int pos, String choice) {
								switch (pos) {
								case 0:
									GroupData datag;
									// Choice 0 prints a totals block, then three lines per group
									// (key and quantity, name and sales, cost and margin) with a
									// rule after each group.
									Loca = Loca + 40;

									sPrintB.append("AZ,10," + Loca + ",1,2,0,0,"
											+ "總銷: " + (df.format(StkT)) + "件" + sepa);
									sPrintB.append("AZ," + Lgap + "," + Loca
											+ ",1,2,0,0," + "$ " + df.format(StkM)
											+ sepa);

									Loca = Loca + 50;
									sPrintB.append("AZ,10," + Loca + ",1,2,0,0,"
											+ "成本:$ " + df.format(TM10) + sepa);
									sPrintB.append("AZ," + Lgap + "," + Loca
											+ ",1,2,0,0," + "毛利 "
											+ df.format(Profit) + "/"
											+ df.format(Profits) + "%" + sepa);

									Loca = Loca + 20;
									sPrintB.append("AZ,10,"
											+ Loca
											+ ",1,2,0,0,"
											+ "-------------------------------------------------"
											+ sepa);
									Loca = Loca + 5;
									sPrintB.append("AZ,10,"
											+ Loca
											+ ",1,2,0,0,"
											+ "-------------------------------------------------"
											+ sepa);

									Loca = Loca + 10;
									int count = mExpandAdapter.getGroupCount();
									for (int g = 0; g < count; g++) {
										datag = mExpandAdapter.groups.get(g);

										Loca = Loca + 25;
										sPrintB.append("AZ,10," + Loca + ",1,1,0,0,"
												+ datag.strTextG1 + sepa);
										sPrintB.append("AZ," + Lgap + "," + Loca
												+ ",1,1,0,0," + datag.strText2
												+ sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,10," + Loca + ",1,1,0,0,"
												+ datag.strText1 + sepa);
										sPrintB.append("AZ," + Lgap + "," + Loca
												+ ",1,1,0,0," + datag.strOriMoney
												+ sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,10," + Loca + ",1,1,0,0,"
												+ datag.strTextG2 + sepa);
										sPrintB.append("AZ," + Lgap + "," + Loca
												+ ",1,1,0,0," + datag.strMoney
												+ sepa);

										Loca = Loca + 15;
										sPrintB.append("AZ,10," + Loca
												+ ",1,1,0,0,"
												+ "-------------------------------------------------"
												+ sepa);
										// When the offset passes 2400, the buffer is sent as a
										// partial job and the code waits 3 seconds. A fresh buffer
										// from getPrintKind for the same printer setting then
										// continues from offset 0.
										if (Loca > 2400) {
											PosUtilis.startPartPrint(QRep_03.this,
													sPrintB, Loca);
											sPrintB.delete(0,
													sPrintB.toString().length());
											SystemClock.sleep(3000); // 延时3s
											sPrintB = PosUtilis.getPrintKind(
													QRep_03.this,
													Utilis.toInt(compStr[8]));
											Loca = 0;
										}
									}
									sPrintB.append("AZ,10,"
											+ Loca
											+ ",1,2,0,0,"
											+ "-------------------------------------------------"
											+ sepa);

									// A final 80 is added before printing; startPrint receives the
									// total offset.
									Loca = Loca + 80;
									PosUtilis.startPrint(QRep_03.this, sPrintB,
											Loca);
									break;
								// Choice 1 also lists each group's goods, three lines per goods
								// row, with single rules between goods and double rules between
								// groups.
								case 1:
									GroupData datag1;
									Loca = Loca + 40;

									sPrintB.append("AZ,10," + Loca + ",1,2,0,0,"
											+ "總銷: " + (df.format(StkT)) + "件" + sepa);
									sPrintB.append("AZ," + Lgap + "," + Loca
											+ ",1,2,0,0," + "$ " + df.format(StkM)
											+ sepa);

									Loca = Loca + 50;
									sPrintB.append("AZ,10," + Loca + ",1,2,0,0,"
											+ "成本:$ " + df.format(TM10) + sepa);
									sPrintB.append("AZ," + Lgap + "," + Loca
											+ ",1,2,0,0," + "毛利 "
											+ df.format(Profit) + "/"
											+ df.format(Profits) + "%" + sepa);

									Loca = Loca + 20;
									sPrintB.append("AZ,10,"
											+ Loca
											+ ",1,2,0,0,"
											+ "-------------------------------------------------"
											+ sepa);
									Loca = Loca + 5;
									sPrintB.append("AZ,10,"
											+ Loca
											+ ",1,2,0,0,"
											+ "-------------------------------------------------"
											+ sepa);

									Loca = Loca + 10;
									int count1 = mExpandAdapter.getGroupCount();

									for (int g = 0; g < count1; g++) {
										datag1 = mExpandAdapter.groups.get(g);

										Loca = Loca + 25;
										sPrintB.append("AZ,10," + Loca + ",1,1,0,0,"
												+ datag1.strTextG1 + sepa);
										sPrintB.append("AZ," + Lgap + "," + Loca
												+ ",1,1,0,0," + datag1.strText2
												+ sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,10," + Loca + ",1,1,0,0,"
												+ datag1.strText1 + sepa);
										sPrintB.append("AZ," + Lgap + "," + Loca
												+ ",1,1,0,0,"
												+ datag1.strOriMoney + sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,10," + Loca + ",1,1,0,0,"
												+ datag1.strTextG2 + sepa);
										sPrintB.append("AZ," + Lgap + "," + Loca
												+ ",1,1,0,0," + datag1.strMoney
												+ sepa);

										Loca = Loca + 15;
										sPrintB.append("AZ,10," + Loca
												+ ",1,1,0,0,"
												+ "-------------------------------------------------"
												+ sepa);
										Loca = Loca + 5;
										sPrintB.append("AZ,10," + Loca
												+ ",1,1,0,0,"
												+ "-------------------------------------------------"
												+ sepa);
										int countC = mExpandAdapter
												.getChildrenCount(g);
										for (int i = 0; i < countC; i++) {
											PxData data1 = mExpandAdapter.getData(
													g, i);
											Loca = Loca + 25;
											sPrintB.append("AZ,20," + Loca
													+ ",1,1,0,0," + data1.iGoods
													+ sepa);
											sPrintB.append("AZ," + Lgap + ","
													+ Loca + ",1,1,0,0,"
													+ data1.iImpo + sepa);

											Loca = Loca + 25;
											sPrintB.append("AZ,20," + Loca
													+ ",1,1,0,0," + data1.iName
													+ sepa);
											sPrintB.append("AZ," + Lgap + ","
													+ Loca + ",1,1,0,0,"
													+ data1.iMoney + sepa);

											Loca = Loca + 25;
											sPrintB.append("AZ,20," + Loca
													+ ",1,1,0,0,"
													+ data1.iCompany + "  ("
													+ data1.iCountry
													+ data1.iNumber + ")" + sepa);

											if (i < countC - 1) {
												Loca = Loca + 12;
												sPrintB.append("AZ,20,"
														+ Loca
														+ ",1,1,0,0,"
														+ "-------------------------------------------------"
														+ sepa);
											}
										}
										if (g < count1 - 1) {
											Loca = Loca + 5;
											sPrintB.append("AZ,10,"
													+ Loca
													+ ",1,2,0,0,"
													+ "-------------------------------------------------"
													+ sepa);
											Loca = Loca + 5;
											sPrintB.append("AZ,10,"
													+ Loca
													+ ",1,2,0,0,"
													+ "-------------------------------------------------"
													+ sepa);
											Loca = Loca + 10;
										}
										// Same 2400 split as in choice 0, but checked only after
										// each complete group, so one large group can run past
										// 2400 before the split happens.
										if (Loca > 2400) {
											PosUtilis.startPartPrint(QRep_03.this,
													sPrintB, Loca);
											sPrintB.delete(0,
													sPrintB.toString().length());
											SystemClock.sleep(3000); // 延时3s
											sPrintB = PosUtilis.getPrintKind(
													QRep_03.this,
													Utilis.toInt(compStr[8]));
											Loca = 0;
										}
									}
									Loca = Loca + 1;
									sPrintB.append("AZ,10,"
											+ Loca
											+ ",1,2,0,0,"
											+ "-------------------------------------------------"
											+ sepa);
									Loca = Loca + 5;
									sPrintB.append("AZ,10,"
											+ Loca
											+ ",1,2,0,0,"
											+ "-------------------------------------------------"
											+ sepa);
									Loca = Loca + 80;
									PosUtilis.startPrint(QRep_03.this, sPrintB,
											Loca);
									break;
								// Choice 2 builds the A4 summary. sPrintA4T holds the title lines,
								// and sPrintA4 holds one ';'-separated block per group ended by
								// ;SSSS and ;HHHH, the same framing the server reply uses. MkqrSt
								// receives both with MODE 11.
								case 2:
									sPrintA4.delete(0, sPrintA4.toString()
											.length());
									GroupData ggdata;
									StringBuffer sPrintA4T = new StringBuffer();

									sPrintA4T.append(compStr[0] + "  銷售分析"
											+ sepaA4);
									sPrintA4T.append(getTitleP(mGroupMode) + " "
											+ mStartDay + "～" + mEndDay + sepaA4);
									sPrintA4T.append("總銷: " + (df.format(StkT))
											+ "件" + sepaA4);
									sPrintA4T.append("$ " + df.format(StkM)
											+ sepaA4);
									sPrintA4T.append("成本:$ " + df.format(TM10)
											+ sepaA4);
									sPrintA4T.append("毛利 " + df.format(Profit)
											+ "/" + df.format(Profits) + "%"
											+ sepaA4);
									count = mExpandAdapter.getGroupCount();
									for (int g = 0; g < count; g++) {
										ggdata = mExpandAdapter.groups.get(g);
										sPrintA4.append(ggdata.strTextG1
												+ sepaA4);
										sPrintA4.append(ggdata.strText1 + sepaA4);
										sPrintA4.append(ggdata.strText2 + sepaA4);
										sPrintA4.append(ggdata.strOriMoney
												+ sepaA4);
										sPrintA4.append(ggdata.strTextG2
												+ sepaA4);
										sPrintA4.append(ggdata.strMoney + sepaA4);
										sPrintA4.append(";SSSS\r\n");
										sPrintA4.append(";HHHH\r\n");
									}

									Intent intent = new Intent();
									intent.putExtra("SERCH", mStartDay + "~"
											+ mEndDay + " 銷售分析 "
											+ mode_E[mGroupMode] + "(" + ConChg
											+ ")");
									intent.putExtra("QKIND", nKind + "");
									intent.putExtra("MODE", 11);
									intent.putExtra("DEPTNO", mDept);
									intent.putExtra("BUFSTR", sPrintA4.toString());
									intent.putExtra("BUFTITLE",
											sPrintA4T.toString());
									// STARTDAY carries the ranking label rather than a date.
									intent.putExtra("STARTDAY",
											mode_E[mGroupMode]);
									intent.putExtra("ENDDAY", mEndDay);
									Toast.makeText(
											QRep_03.this,
											mode_E[mGroupMode] + "(" + ConChg + ")",
											Toast.LENGTH_SHORT).show();
									intent.setClass(QRep_03.this, MkqrSt.class);
									startActivity(intent);
									break;
								// Choice 3 adds each group's goods after the group header. Each
								// goods row ends with ;SSSS and each group with ;HHHH, and MkqrSt
								// receives the result with MODE 12.
								case 3:
									sPrintA4.delete(0, sPrintA4.toString()
											.length());
									GroupData ggdata1;
									StringBuffer sPrintA4T1 = new StringBuffer();

									sPrintA4T1.append(compStr[0]
											+ mode_E[mGroupMode] + "(" + ConChg
											+ ")" + sepaA4);
									sPrintA4T1.append(getTitleP(mGroupMode) + " "
											+ mStartDay + "～" + mEndDay + sepaA4);
									sPrintA4T1.append("總銷: " + (df.format(StkT))
											+ "件" + sepaA4);
									sPrintA4T1.append("$ " + df.format(StkM)
											+ sepaA4);
									sPrintA4T1.append("成本:$ " + df.format(TM10)
											+ sepaA4);
									sPrintA4T1.append("毛利 " + df.format(Profit)
											+ "/" + df.format(Profits) + "%"
											+ sepaA4);
									count1 = mExpandAdapter.getGroupCount();
									for (int g = 0; g < count1; g++) {
										ggdata1 = mExpandAdapter.groups.get(g);
										sPrintA4.append(mode_E[mGroupMode]
												+ ggdata1.strTextG1 + sepaA4);
										sPrintA4.append(ggdata1.strText1
												+ sepaA4);
										sPrintA4.append(ggdata1.strText2
												+ sepaA4);
										sPrintA4.append(ggdata1.strOriMoney
												+ sepaA4);
										sPrintA4.append(ggdata1.strTextG2
												+ sepaA4);
										sPrintA4.append(ggdata1.strMoney
												+ sepaA4);
										sPrintA4.append(";SSSS\r\n");
										int countC = mExpandAdapter
												.getChildrenCount(g);
										for (int i = 0; i < countC; i++) {
											PxData data1 = mExpandAdapter.getData(
													g, i);
											sPrintA4.append(data1.iGoods + sepaA4); // 產品名
											sPrintA4.append(data1.iName + sepaA4);
											// iImpo is split at '/': 銷:12件/$3,400 yields 銷:12件
											// here and 銷:$3,400 in the next field.
											sPrintA4.append(data1.iImpo
													.substring(
															0,
															data1.iImpo
																	.indexOf("/"))
													+ sepaA4);
											sPrintA4.append("銷:"
													+ data1.iImpo.substring(data1.iImpo
															.indexOf("/") + 1)
													+ sepaA4);
											// Takes the text between the parentheses of iMoney,
											// the cost figure the loaders add when PSWD is 0.
											sPrintA4.append("成本:"
													+ data1.iMoney.substring(
															data1.iMoney.indexOf("(") + 1,
															data1.iMoney.indexOf(")"))
													+ sepaA4);
											sPrintA4.append(data1.iCompany
													+ sepaA4);

											sPrintA4.append(" " + sepaA4); 
											sPrintA4.append(";SSSS\r\n");
										}
										sPrintA4.append(";HHHH\r\n");
									}

									Intent intent1 = new Intent();
									intent1.putExtra("SERCH", mStartDay + "~"
											+ mEndDay + " 銷售明細分析 "
											+ mode_E[mGroupMode] + "(" + ConChg
											+ ")");
									intent1.putExtra("QKIND", nKind + "");
									intent1.putExtra("MODE", 12);
									intent1.putExtra("DEPTNO", mDept);
									intent1.putExtra("BUFSTR", sPrintA4.toString());
									intent1.putExtra("BUFTITLE",
											sPrintA4T1.toString());
									intent1.putExtra("STARTDAY",
											mode_E[mGroupMode]);
									intent1.putExtra("ENDDAY", mEndDay);
									Toast.makeText(
											QRep_03.this,
											mode_E[mGroupMode] + "(" + ConChg + ")",
											Toast.LENGTH_SHORT).show();
									intent1.setClass(QRep_03.this, MkqrSt.class);
									startActivity(intent1);
									break;
								}
							}
						});
			} else {
				// For a goods row, choice 0 prints the goods of that row's group and choice 2
				// tracks the long-pressed goods in QHis.
				String[] Lmenu = { "印製單項(明細)", "印製單項(明細)A4", "追蹤", "返回" };
				DialogUtilis.showDialog(QRep_03.this, "請選擇以下功能", -1, Lmenu,
						new IDialog() {
							@Override
							public void onDialogFinish(int pos, String choice) {
								switch (pos) {
								case 0:
									GroupData ggdata;
									// groupPosition comes from the long-pressed row, so the whole
									// group containing that goods row is printed.
									ggdata = mExpandAdapter.groups.get(groupPosition);

									Loca = Loca + 40;
									sPrintB.append("AZ,10," + Loca + ",1,1,0,0,"
											+ ggdata.strTextG1 + sepa);
									sPrintB.append("AZ," + Lgap + "," + Loca
											+ ",1,1,0,0," + ggdata.strText2 + sepa);
									Loca = Loca + 25;
									sPrintB.append("AZ,10," + Loca + ",1,1,0,0,"
											+ ggdata.strText1 + sepa);
									sPrintB.append("AZ," + Lgap + "," + Loca
											+ ",1,1,0,0," + ggdata.strOriMoney
											+ sepa);
									Loca = Loca + 25;
									sPrintB.append("AZ,10," + Loca + ",1,1,0,0,"
											+ ggdata.strTextG2 + sepa);
									sPrintB.append("AZ," + Lgap + "," + Loca
											+ ",1,1,0,0," + ggdata.strMoney + sepa);

									Loca = Loca + 15;
									sPrintB.append("AZ,10," + Loca
											+ ",1,1,0,0,"
											+ "-------------------------------------------------"
											+ sepa);
									Loca = Loca + 5;
									sPrintB.append("AZ,10," + Loca
											+ ",1,1,0,0,"
											+ "-------------------------------------------------"
											+ sepa);
									int countC = mExpandAdapter
											.getChildrenCount(groupPosition);
									for (int i = 0; i < countC; i++) {
										PxData data = mExpandAdapter.getData(
												groupPosition, i);

										Loca = Loca + 25;
										sPrintB.append("AZ,20," + Loca + ",1,1,0,0,"
												+ data.iGoods + sepa);
										sPrintB.append("AZ," + Lgap + "," + Loca
												+ ",1,1,0,0," + data.iImpo + sepa);

										Loca = Loca + 25;
										sPrintB.append("AZ,20," + Loca + ",1,1,0,0,"
												+ data.iName + sepa);
										sPrintB.append("AZ," + Lgap + "," + Loca
												+ ",1,1,0,0," + data.iMoney + sepa);

										Loca = Loca + 25;
										sPrintB.append("AZ,20," + Loca + ",1,1,0,0,"
												+ data.iCompany + "  ("
												+ data.iCountry + data.iNumber
												+ ")" + sepa);
										if (i < countC - 1) {
											Loca = Loca + 12;
											sPrintB.append("AZ,20,"
													+ Loca
													+ ",1,1,0,0,"
													+ "-------------------------------------------------"
													+ sepa);
										}
										if (Loca > 2400) {
											PosUtilis.startPartPrint(QRep_03.this,
													sPrintB, Loca);
											sPrintB.delete(0,
													sPrintB.toString().length());
											SystemClock.sleep(3000); // 延时3s
											sPrintB = PosUtilis.getPrintKind(
													QRep_03.this,
													Utilis.toInt(compStr[8]));
											Loca = 0;
										}
									}

									Loca = Loca + 5;
									sPrintB.append("AZ,10,"
											+ Loca
											+ ",1,2,0,0,"
											+ "-------------------------------------------------"
											+ sepa);
									Loca = Loca + 5;
									sPrintB.append("AZ,10,"
											+ Loca
											+ ",1,2,0,0,"
											+ "-------------------------------------------------"
											+ sepa);

									Loca = Loca + 10;
									Loca = Loca + 80;

									PosUtilis.startPrint(QRep_03.this, sPrintB,
											Loca);
									break;
								case 2:
									// Stores the long-pressed goods in the shared data field,
									// which goQhis reads.
									data = mExpandAdapter.getData(groupPosition,
											childPosition);
									goQhis();
									break;
								}
							}
						});
			}
			// Returning true consumes the long press.
			return true;
		}
	}

	/**
	 * Display strings for one goods row, formatted in advance by the loaders. iCountry and iNumber
	 * hold the values of the colour and size columns.
	 */
	class PxData {
		public String iGoods;
		public String iName;
		public String iImpo;
		public String iMoney;
		public String iCompany;
		public String iCountry;
		public String iNumber;
		public String iFormdate;
		public String iPic;

		public double Sort = 0;
	}

	/**
	 * Display strings for one group row. SEARCH keeps the raw group key used to query that group's
	 * goods, and strTextG1 shows the same key.
	 */
	class GroupData {
		public double Sort = 0;
		public String SEARCH;
		public String strText1;
		public String strText2;
		public String strOriMoney;
		public String strMoney;
		public String strTextG1;
		public String strTextG2;
		public String strPic;
	}

	/**
	 * Returns the text of the ranking button for the given mode, or an empty string for values
	 * outside 1 to 10.
	 */
	private String getTitleP(int nGroupMode) {
		String titleP = "";
		switch (nGroupMode) {
		case GroupMode.TOP1:
			titleP = ((Button) findViewById(R.id.btn_sort_top1)).getText()
					.toString();
			break;
		case GroupMode.TOP2:
			titleP = ((Button) findViewById(R.id.btn_sort_top2)).getText()
					.toString();
			break;
		case GroupMode.TOP3:
			titleP = ((Button) findViewById(R.id.btn_sort_top3)).getText()
					.toString();
			break;
		case GroupMode.TOP4:
			titleP = ((Button) findViewById(R.id.btn_sort_top4)).getText()
					.toString();
			break;
		case GroupMode.TOP5:
			titleP = ((Button) findViewById(R.id.btn_sort_top5)).getText()
					.toString();
			break;
		case GroupMode.TOP6:
			titleP = ((Button) findViewById(R.id.btn_sort_top6)).getText()
					.toString();
			break;
		case GroupMode.TOP7:
			titleP = ((Button) findViewById(R.id.btn_sort_top7)).getText()
					.toString();
			break;
		case GroupMode.TOP8:
			titleP = ((Button) findViewById(R.id.btn_sort_top8)).getText()
					.toString();
			break;
		case GroupMode.TOP9:
			titleP = ((Button) findViewById(R.id.btn_sort_top9)).getText()
					.toString();
			break;
		case GroupMode.TOPA:
			titleP = ((Button) findViewById(R.id.btn_sort_topa)).getText()
					.toString();
			break;
		default:
			break;
		}

		return titleP;
	}

	// Button event
	class MainClick implements View.OnClickListener {
		/**
		 * Every button vibrates first, and every branch ends in setCondition so the title and
		 * period text follow the new state.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_03.this);
			switch (id) {
			case R.id.btn_sort_top1:
				// Each of the ten ranking cases marks its own button, sets mGroupMode, reloads
				// with the current dates and collapses all groups.
				resetButton(id);
				mGroupMode = GroupMode.TOP1;
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				int count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top2:
				resetButton(id);
				mGroupMode = GroupMode.TOP2;
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_sort_top3:
				resetButton(id);
				mGroupMode = GroupMode.TOP3;
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_sort_top4:
				resetButton(id);
				mGroupMode = GroupMode.TOP4;
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_sort_top5:
				resetButton(id);
				mGroupMode = GroupMode.TOP5;
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_sort_top6:
				resetButton(id);
				mGroupMode = GroupMode.TOP6;
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_sort_top7:
				resetButton(id);
				mGroupMode = GroupMode.TOP7;
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_sort_top8:
				resetButton(id);
				mGroupMode = GroupMode.TOP8;
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_sort_top9:
				resetButton(id);
				mGroupMode = GroupMode.TOP9;
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_sort_topa:
				resetButton(id);
				mGroupMode = GroupMode.TOPA;
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_exit: // 退回back
				finish();
				break;

			case R.id.btn_next_date:
				SQLiteDatabase db;
				Cursor cursorAlbun;

				switch (mMode) {
				case 101:
					// Next day moves both ends to the following day; next week moves each end
					// forward by 7 days.
					mStartDay = Utilis.addDate(mStartDay, 1);
					mEndDay = mStartDay;
					break;

				case 102:
					mStartDay = Utilis.addDate(mStartDay, 7);
					mEndDay = Utilis.addDate(mEndDay, 7);
					break;

				// Next month moves the start with Utilis.addMonth(..., 1, true) and then derives
				// the end from the new start.
				case 103:
					mStartDay = Utilis.addMonth(mStartDay, 1, true);
					mEndDay = Utilis.addMonth(mStartDay, 1);
					break;

				case 108:
					// 下一批
					db = Utilis.getDB(QRep_03.this);
					cursorAlbun = null;
					// Next batch takes the greatest batch above the current one. If none exists or
					// batch is empty, batch stays the same and the same batch reloads.
					if (batch != null && batch.length() > 0) {
						StringBuffer bufCategory = new StringBuffer();
						bufCategory.append("select distinct BATCH from qitems");
						bufCategory.append(" where BATCH>?");
						bufCategory.append(" order by BATCH DESC LIMIT 1");
						cursorAlbun = db.rawQuery(bufCategory.toString(), new String[] { batch });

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

				default:
					break;
				}
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_prev_date:
				switch (mMode) {
				case 101:
					mStartDay = Utilis.addDate(mStartDay, -1);
					mEndDay = mStartDay;
					break;

				case 102:
					mStartDay = Utilis.addDate(mStartDay, -7);
					mEndDay = Utilis.addDate(mEndDay, -7);
					break;

				case 103:
					mStartDay = Utilis.addMonth(mStartDay, -1, true);
					mEndDay = Utilis.addMonth(mStartDay, 1);
					break;

				case 108:
					// 上一批
					db = Utilis.getDB(QRep_03.this);
					cursorAlbun = null;
					if (batch != null && batch.length() > 0) {
						StringBuffer bufCategory = new StringBuffer();
						bufCategory.append("select distinct BATCH from qitems");
						// Previous batch takes the greatest batch below the current one, the batch
						// just before it in sort order.
						bufCategory.append(" where BATCH<?");
						bufCategory.append(" order by BATCH DESC LIMIT 1");
						cursorAlbun = db.rawQuery(bufCategory.toString(), new String[] { batch });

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

				default:
					break;
				}
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				// 收合list
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_btn0: // 切换每日
				mMode = 101;
				chkMode();
				break;

			case R.id.btn_btn1: // 切换每周
				mMode = 102;
				chkMode();
				break;

			case R.id.btn_btn2: // 切换每月
				mMode = 103;
				chkMode();
				break;

			case R.id.btn_btn3: // 搜寻范围
				mMode = 104;
				chkMode();
				break;

			case R.id.btn_btn4: // 依批號查询
				mMode = 108;
				chkMode();
				break;

			// Sort cycles 0, 1, 2, 0, and the button shows the new key's label before the reload.
			case R.id.btn_btn5: // 切换排序
				if (sSort == 0) {
					sSort = 1;
					((Button) findViewById(R.id.btn_btn5)).setText("件數");
				} else if (sSort == 1) {
					sSort = 2;
					((Button) findViewById(R.id.btn_btn5)).setText("毛利");
				} else if (sSort == 2) {
					sSort = 0;
					((Button) findViewById(R.id.btn_btn5)).setText("金額");
				}
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				int gcount = mExpandAdapter.getGroupCount();
				mExpandAdapter.notifyDataSetChanged();
				break;

			case R.id.text_duration: // 切換銷貨明細與銷貨統計
				// Same toggle as the first two menu items, chosen by whether the goods column is
				// currently A.GOODSNO.
				if (GoodChg.equalsIgnoreCase("A.GOODSNO")) {
					GoodChg = "A.GOODSNOS";
					ColorChg = "A.UNIT1";
					SizeChg = "A.SIZES";
					ConChg = "明細";
				} else {
					GoodChg = "A.GOODSNO";
					ColorChg = "A.COLORS";
					SizeChg = "A.SIZES";
					ConChg = "主貨";
				}
				getGroupData(QRep_03.this, mStartDay, mEndDay, null, null);
				break;

			default:
				break;
			}
			setCondition();
		}
	}

	/**
	 * long click listener implements
	 */
	private LongClick mLongClickListener = new LongClick();

	/**
	 * child click listener
	 */
	ExpandChildClick mChildClcik = new ExpandChildClick();

	/**
	 * Builds the colour/size stock table into mLayoutRoot. It has a header row of 代碼, 顏色 and three
	 * columns per size, then one row per colour with its code, its name and the values from
	 * PosUtilis.getQMtrioArray. Nothing is drawn unless the sizes, colour numbers and colour names
	 * are all non-empty.
	 */
	private void makeTable(String kGoods, String kSplitColorNo,
			String kSplitColor, String kSplitSizes) {
		int i, nCellKey, nLevel2, nRow;
		if (kSplitSizes != null && kSplitSizes.length() > 0) {

			// 取颜色
			if (kSplitColorNo != null && kSplitColorNo.length() > 0
					&& kSplitColor != null && kSplitColor.length() > 0) {
				mArrayColorNumber.clear();
				mArrayColorNumber.removeAll(mArrayColorNumber);
				mArrayColorName.clear();
				mArrayColorName.removeAll(mArrayColorName);
				// Colours are split on the full-width comma and sizes on the ASCII comma, as the
				// tap handler joined them.
				String[] anumber = kSplitColorNo.split("，");
				String[] anames = kSplitColor.split("，");
				String[] asizes = kSplitSizes.split(",");
				String[] numberLevel2;
				String ttot[];
				String mCountList;
				String[] numberLevel1;
				double[] ds = new double[asizes.length * anumber.length];

				// 颜色
				for (i = 0; i < anumber.length; i++) {
					mArrayColorNumber.add(anumber[i]);
				}

				anames = kSplitColor.split("，");
				for (i = 0; i < anames.length; i++) {
					mArrayColorName.add(anames[i]);
				}

				// 建立表格
				mLayoutRoot.removeAllViews();

				mSizeLink.clear();
				mCountRow.clear();
				mCountCell.clear();
				mSizeLink.add("代碼");
				mSizeLink.add("顏色");
				ttot = new String[asizes.length * 3 * anumber.length];
				String ptot[] = new String[asizes.length * anumber.length];
				
				for (i = 0; i < asizes.length * 3 * anumber.length; i++) {
					ttot[i] = "0";
				}
				for (i = 0; i < asizes.length * anumber.length; i++) {
					ptot[i] = "";
				}
				// Example: sizes S,M give the header 代碼, 顏色, S進, S銷(訂), S存, M進, M銷(訂), M存, eight
				// columns in all.
				for (i = 0; i < asizes.length; i++) {
					mSizeLink.add(asizes[i] + "進");
					mSizeLink.add(asizes[i] + "銷(訂)");
					mSizeLink.add(asizes[i] + "存");
				}

				// Row 0 takes the header texts. Other rows put the colour code in column 0 and the
				// colour name in every later column; the stock values below then overwrite columns
				// from 2 on.
				for (i = 0; i <= mArrayColorName.size(); i++) {
					mCountRow.put(i, i * 100);
					for (int k = 0; k < mSizeLink.size(); k++) {
						if (i == 0) {
							mCountCell.put(k, mSizeLink.get(k));
						} else if (k == 0) {
							mCountCell.put(i * 100 + k, mArrayColorNumber.get(i - 1));
						} else {
							mCountCell.put(i * 100 + k, mArrayColorName.get(i - 1));
						}
					}
				}

				try {
					// The reply holds one '，'-separated part per colour, each a ','-separated list
					// in header order starting at column 2. A row with fewer values keeps the
					// colour name in its remaining cells, and a missing row ends the fill through
					// the caught exception.
					mCountList = PosUtilis.getQMtrioArray(this, kGoods,
							kSplitColorNo, kSplitColor, kSplitSizes, mDept,
							"", nPart, 1);
					numberLevel1 = mCountList.toString().split("，");
					for (nRow = 1; nRow < mCountRow.size(); nRow++) {
						numberLevel2 = numberLevel1[nRow - 1].split(",");
						nLevel2 = 0;
						nCellKey = mCountRow.get(nRow);
						for (i = 2; i < mSizeLink.size(); i++) {
							if (nLevel2 < numberLevel2.length) {
								mCountCell.put(nCellKey + i, numberLevel2[nLevel2]);
							}
							nLevel2 = nLevel2 + 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 建立表格列
				ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
				table.removeAll(table);
	
				for (i = 0; i <= mArrayColorName.size(); i++) {
					TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
					for (int k = 0; k < titles.length; k++) {

						// The two label columns are Wwidth/(tabless+1)-8 wide and the size columns
						// Wwidth/tabless-8. At 720 pixels with tabless 9, that is 64 and 72.
						if (k <= 1) {
							titles[k] = new TableAdapter.TableCell(Wwidth / (tabless + 1) - 8,
									tableHeight, 0);
						} else {
							titles[k] = new TableAdapter.TableCell(Wwidth / tabless - 8,
									tableHeight, 0);
						}
					}
					table.add(new TableAdapter.TableRow(titles));
				}

				// 启动表
				TableAdapter.TableRow tableRow = table.get(0);
				// Every row is drawn with row 0's cell sizes, which match all rows; TableRowView
				// takes the cell text by position.
				for (i = 0; i <= mArrayColorName.size(); i++) {

					TableRowView row = new TableRowView(this, tableRow, 0, i);
					mLayoutRoot.addView(row);
				}

			}
		}
	}

	/**
	 * Parses the server reply on the main thread into the same GroupData and PxData lists the
	 * local path builds.
	 */
	Handler mHandlerQDR_31 = new Handler() {

		public void handleMessage(Message msg) {
			// 处理消息
			String Hresult = null;
			int xx, yy;

			if (msg.what == REFRESH_DATA) {
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				// The reply is used only if it contains HHHH followed by a line break past its
				// first three characters. Everything up to and including rep03; is then dropped.
				if (Hresult != null && Hresult.indexOf("HHHH\r\n") > 2) {
					Hresult = Hresult.substring(Hresult.indexOf("rep03;") + 6);
					Log.i("DOWNLOAD_31", Hresult);
					String[] Lines, LineH, LinesH, Lineshh;

					// The last 6 characters are cut before splitting into group blocks at ;HHHH.
					// Each block loses another 6 before splitting at ;SSSS into a header and its
					// goods rows.
					LineH = Hresult.substring(0, Hresult.length() - 6).split(
							";HHHH\r\n");
					LinkedList<GroupData> groups = new LinkedList<GroupData>();
					LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
					GroupData datah;

					for (xx = 0; xx < LineH.length; xx++) {
						LinesH = LineH[xx].substring(0, LineH[xx].length() - 6)
								.split(";SSSS\r\n");
						datah = new GroupData();
						// Header fields follow the local group query's column order: 0 and 1
						// quantities, 2 sales, 3 cost, 5 key, 6 name, 7 picture.
						Lineshh = LinesH[0].split(";");
						datah.SEARCH = Lineshh[5];
						// Totals are added onto the values getGroupData zeroed before posting.
						T30 = Utilis.toInt(Lineshh[0]) + Utilis.toInt(Lineshh[1]);
						TT30 = TT30 + T30;
						M30 = Utilis.toDouble(Lineshh[2]);
						TM30 = TM30 + M30;
						M10 = Utilis.toDouble(Lineshh[3]);
						TM10 = TM10 + M10;
						datah.strText2 = "銷:" + df.format(T30) + "件";
						datah.strOriMoney = "銷$:" + df.format(M30);
						if (M30 > 0 && PSWD == 0) {
							datah.strTextG2 = "成本$:" + df.format(M10);
							datah.strMoney = "毛:$" + df.format(M30 - M10) + "/"
									+ df.format(Math.round(100 * (M30 - M10) / M30))
									+ "%";
						} else {
							datah.strMoney = "毛:xxxxxx";
						}
						if (sSort == 0) { // 排序
							datah.Sort = M30;
						} else if (sSort == 1) { // 排序
							datah.Sort = T30;
						} else if (sSort == 2) { // 排序
							datah.Sort = M30 - M10;
						}
						StkT = TT30;
						StkM = TM30;
						Profit = TM30 - TM10;
						Profits = Math.round(Profit * 100 / TM30);
						// An empty picture field falls back to drawable.icon.
						if (Lineshh[7] != null && Lineshh[7].length() > 0) {
							datah.strPic = Lineshh[7];
						} else {
							datah.strPic = "drawable.icon";
						}
						datah.strTextG1 = Lineshh[5];
						datah.strText1 = Lineshh[6];
						groups.add(datah);
						List<PxData> listData = new ArrayList<PxData>();
						for (yy = 1; yy < LinesH.length; yy++) {
							Lines = LinesH[yy].split(";");
							// Goods rows with fewer than 10 fields are skipped; the others follow
							// the local child query's columns.
							if (Lines.length >= 10) {
								PxData data = new PxData();
								data.iGoods = Lines[5];
								data.iName = Lines[6];
								data.iPic = Lines[7];
								data.iImpo = "銷:"
										+ df.format(Utilis.toInt(Lines[0])
												+ Utilis.toInt(Lines[1]))
										+ "件/$" + df.format(Utilis.toDouble(Lines[2]));
								if (PSWD == 0) {
									data.iMoney = "銷:$"
											+ df.format(Utilis.toDouble(Lines[2]))
											+ "("
											+ df.format(Utilis.toDouble(Lines[3])) + ")";
								} else {
									// Unless PSWD is 0, the cost is masked as (XXX).
									data.iMoney = "銷:$"
											+ df.format(Utilis.toDouble(Lines[2])) + "(XXX)";
								}
								M10 = Utilis.toDouble(Lines[3]);
								M30 = Utilis.toDouble(Lines[2]);
								data.iCountry = Lines[8];
								data.iNumber = Lines[9];

								if (M30 > 0 && PSWD == 0) {
									data.iCompany = "毛:$" + df.format(M30 - M10)
											+ "/"
											+ df.format(Math.round(100 * (M30 - M10) / M30))
											+ "%";
								} else {
									data.iCompany = "毛:xxxxxx";
								}
								if (sSort == 0) { // 排序
									data.Sort = Utilis.toDouble(Lines[2]);
								} else if (sSort == 1) { // 排序
									data.Sort = Utilis.toInt(Lines[0])
											+ Utilis.toInt(Lines[1]);
								} else if (sSort == 2) { // 排序
									data.Sort = M30 - M10;
								}
								listData.add(data);
							}
						}
						childs.add(listData);
					}
					// Replaces the adapter data, then refreshes the bottom bar with the totals
					// summed above.
					mExpandAdapter.setData(groups, childs);
					mExpandAdapter.notifyDataSetChanged();
					// 设置当前结果
					((TextView) findViewById(R.id.text_t10)).setText(df
							.format(StkT) + "件");
					((TextView) findViewById(R.id.text_r10)).setText("$:"
							+ df.format(StkM));
					((TextView) findViewById(R.id.text_t30)).setText("$:"
							+ df.format(TM10));
					((TextView) findViewById(R.id.text_r30)).setText("$:"
							+ df.format(Profit) + "/" + df.format(Profits) + "%");
				}
			}
		}
	};

}
