package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDateDialog;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.PosUtilis;
import com.example.pupumeow.test.lib.Utilis;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

public class QPosff extends Activity {
	ItemAdapter mAdapter = null;
	ExpandItemAdapter mExpandAdapter = null;
	private LinkedList<PxData> mList = new LinkedList<>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<String> mCountryIcon = new ArrayList<String>();
	private ArrayList<String> mTypeList = new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();
	TextView mTextDuration = null;

	int mMode = 100;
	int abMode = 0;

	private int nPart = 0;
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
	private String[] importStr=Utilis.getIni(this, "SYS", "IMPORT",9).split(",");
	private int nHintDisc = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 5));
	String[] listdept;
	String[] bttns;
	private String whoDel = "";
	private String mDept = "SOS";
	private final int RESULT_APOS = 3333;
	private final int RESULT_GALLERY = 6666;
	private final int RESULT_GALLERYO = 5566;
	private final int RESULT_QPOSAVE = 5555;
	private final int RESULT_REP_02 = 6602;
	public static String mBankn = "";
	protected static final int REFRESH_DATA = 0x00000001;

	/**
	 * Depends on importStr, which is declared above it, and needs at least three IMPORT entries,
	 * or constructing the activity throws. This and the other INI-backed fields are read when the
	 * object is built, before onCreate runs.
	 */
	int of_line=Utilis.toInt(importStr[2]);

	private int mChoice = 0;

	public static int PSWD = 0;
	public static int isOnkey = 0;
	final String myImportPath=Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7) ;

	int mGroupMode = 2;
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();

	static String ServerT;
	static String uriAPI = null;
	String mEndDay = null;
	String mStartDay = null;
	String mKey = null;
	String mUser = "";
	String mGoods = "";
	String mTime = "";
	double mDiscount = 0, mUnitprice = 0;
	String mFD = "";

	private StringBuffer ServerStr = new StringBuffer();
	String[] pKind = Utilis.getIni(this, "SYS", "PKIND", 9).split(",");
	String[] menu_X = { "大圖瀏覽", "明細清冊", "結帳", "各門市庫存分析", "追蹤", "補印條碼", "保留","保留", "保留", "返回" };
	String[] A123 = { "預購", "留貨", "銷貨" };
	String[] C123 = { "_立刻轉預購", "_立刻轉留貨", "_立刻轉銷貨" };
	String[] Lmenu1 = { "印製日結單", "印製日結明細單", "印製日結A4單", "印製日結A4明細單", "返回" };
	String[] Lmenu0 = { "確認結帳", "變更交易", "整張單刪除", "整張單轉預購", "整張單轉留貨", "預購留貨清單", "留貨轉銷貨清單", "輸出", "補印單據", "返回" };
	String[] Lmenu3 = { "確認結帳", "變更交易", "整張單刪除", "輸出", "補印單據", "", "返回", "", "" };
	String[] Lmenu2 = { "轉留貨", "轉預購", "預購留貨清單", "商品追蹤", "返回" };
	String mKind = null;
	int nKind = 0;
	int isPass = 0;
	int f123=0; //sdb內部使用

	String btns = null;
	String USER = null;
	String aDept = "";
	double Disc = 0;
	String QUA = null;
	String ANS = null;

	private int mYear1 = 0;
	private int mYear2 = 0;
	private int mMonth1 = 0, mMonth2 = 0, mDay1 = 0, mDay2 = 0;
	private int mYear = 0, mMonth = 0, mDay = 0;

	ListView mListView = null;
	ExpandableListView mExpandListView = null;
	private LongClick mLongClickListener = new LongClick();
	DatePicker dp1,dp2;
	private int[] locas={0,1,2};
	private String[] locS={"O","R","N"};
	private int isGroup=0;
	ExpandChildClick mChildClcik = new ExpandChildClick();
	class GroupData {
		public String strOriMoney;
		public String strMoney;
		public String strTextG2;
		public String strText1;
		public String strText2;
		public String strTextG1;
		public String strPic;
		public String strTime;
		public String SEARCH;
	}

	class PxData {
		public String iNumber, iName, iPic, iMoney, iImpo, iCreatetime, iFormdate, iCompany, iGoods, iCountry;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
		switch (requestCode) {
		case 1001:
			// Any result other than OK closes this screen.
			if (resultCode != RESULT_OK)// RESULT_OK = -1
				finish();
			return;

		case RESULT_APOS:
			if (resultCode == -1) {
				getGroupData(this, mStartDay, mEndDay, null,null);
			}
			return;

		case RESULT_GALLERY:	// 返回時，重計數量資料
			if (resultCode == -1) {
				// The head counts are recomputed before the reload so the reload shows them,
				// except in group mode 0.
				if(mGroupMode!=0)
					PosUtilis.reCountHead(this, mKey, "", mKind,f123);
				getGroupData(this, mStartDay, mEndDay, null,null);
			}
			return;
		case RESULT_GALLERYO:
			if (resultCode == -1) {
				getGroupData(this, mStartDay, mEndDay, null,null);
			}
			return;
		case RESULT_QPOSAVE:
			if (resultCode == -1) {
				// In offline mode 1 the 500 ms pause runs on the calling main thread before the
				// cloud update and reload.
				if(of_line==1){
					SystemClock.sleep(500);
					DBCloud.aa1_aa0_update_HI(this);
				}
				getGroupData(this, mStartDay, mEndDay, null,null);
				mExpandAdapter.notifyDataSetChanged();
			}
			return;
		case RESULT_REP_02:
			if (resultCode == -1) {
				// dataR is read only on OK. A missing mode extra falls back to 100.
				mMode = dataR.getIntExtra("REP_02MODE", 100);
				USER = dataR.getStringExtra("REP_02USER");
				mStartDay = dataR.getStringExtra("REP_02SDAY");
				mEndDay = dataR.getStringExtra("REP_02EDAY");
				mGroupMode = 0;
				abMode = 1;
				getGroupData(this, mStartDay, mEndDay, "USER", USER);
				mTextDuration.setText(mStartDay + "~" + mEndDay + ":" + USER);
				// Only modes 102 and 103 relabel the date buttons; other modes keep their current
				// labels.
				if (mMode == 102) {
					((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一週");
					((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
				} else if (mMode == 103) {
					((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一月");
					((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一月");
				}
				Toast.makeText(this, "返回的會員==" + USER, Toast.LENGTH_SHORT).show();
			}
			// These run for every result code, including a cancelled return.
			setCondition();
			resetButton(R.id.btn_sort_number);
			return;
		}
	}

	Handler mHandlerGVOB = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult=null;
			switch (msg.what) {
				case 1:
					if(msg.obj instanceof String) Hresult=(String)msg.obj;
					// Only a reply that contains the marker after at least one leading character
					// is handled. EchoStr[1] is the text after the first ';', so "x
					// aa1_aa0_gvo;ABC" stores "ABC" under AUPDATE. A ';' before the marker would
					// shift that index.
					if(Hresult!=null && Hresult.indexOf("aa1_aa0_gvo;") > 0){
						String[] EchoStr=Hresult.split(";");
						Utilis.putIni(QPosff.this,"SYS", "AUPDATE", EchoStr[1], 4);
						getGroupData(QPosff.this, mStartDay, mEndDay, null,null);
						mExpandAdapter.notifyDataSetChanged();
					}
				break;
				default:
				break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qposff_00);
		mTextDuration = (TextView) this.findViewById(R.id.text_duration);
		mStartDay = DateUtil.getCurrentDate();
		if(Utilis.getIni(this, "SYS", "SDB", 7).equalsIgnoreCase("1"))
			f123=1;
		// With no extras the screen opens in mode 100 with kind 10.
		this.mMode = getIntent().getIntExtra("search_mode", 100);
		mDept = getIntent().getStringExtra("search_dept");
		checkABMode(this.mMode);
		nKind = getIntent().getIntExtra("QPosff", 10);
		mKind = "" + nKind;
		isPass = 0;
		// deptStr must hold at least eight entries, since indices 0 to 7 are read here.
		PSWD = Utilis.toInt(deptStr[4]);
		isOnkey=Utilis.toInt(deptStr[7]);
		mBankn = deptStr[0] + deptStr[1];
		aDept = deptStr[0];
		// nPart becomes 1 when entries 0 and 5 differ, compared ignoring case.
		if(!deptStr[0].equalsIgnoreCase(deptStr[5])) nPart = 1;
		// Main menu buttons
		((Button) findViewById(R.id.btn_new)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_account)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_qmacc)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_number)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_company)).setOnClickListener(new MainClick());
		// Only kinds 30/31 and 40/41 keep the category button, and only 30/31 also keep
		// btn_sort_keepa. The sort-number label is pKind[nKind / 10 - 1], so kind 31 reads
		// pKind[2]. That needs nKind of at least 10 and enough PKIND entries.
		if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41) {
			((Button) findViewById(R.id.btn_sort_cate)).setOnClickListener(new MainClick());
			if (nKind == 40 || nKind == 41)
				((Button) findViewById(R.id.btn_sort_keepa)).setVisibility(View.GONE);
			else
				((Button) findViewById(R.id.btn_sort_keepa)).setOnClickListener(new MainClick());
		} else {
			((Button) findViewById(R.id.btn_sort_cate)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_sort_keepa)).setVisibility(View.GONE);
		}
		((Button) findViewById(R.id.btn_sort_pic)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_state)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_fbatch)).setOnClickListener(new MainClick());
		((TextView) findViewById(R.id.text_duration)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_number)).setText(pKind[nKind / 10 - 1]);
		mExpandListView=(ExpandableListView) findViewById(R.id.list_item_expand);
		mExpandAdapter=new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
		
		mListView = (ListView) findViewById(R.id.list_item);
		mAdapter = new ItemAdapter(this);
		mListView.setAdapter(mAdapter);
		mExpandListView.setOnItemLongClickListener(mLongClickListener);		
		switch (mMode) {
		case 100:
			int mDefaultCtime = 5;
			mStartDay = Utilis.getCurrentDate();
			// Characters 8 to 9 of the system time are compared with 5. A value of "03" gives 3 <=
			// 5, so the start day moves back to the previous date.
			int Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10));
			if (Ttime <= mDefaultCtime) {
				mStartDay = Utilis.addDate(mStartDay, -1);
			}
			mEndDay = mStartDay;
			mKey = "";

			String SWH=Utilis.getIni(this, "SYS", "DEV", 7);
			if(SWH!=null && SWH.equalsIgnoreCase("1") && (nKind==30 || nKind==31)){
				mFD = Utilis.getIni(this, "SYS", "DEV", 8);
				// mFD must be at least ten characters in yyyy/MM/dd layout, with the year at 0 to
				// 3, the month at 5 to 6 and the day at 8 to 9.
				mYear = Utilis.toInt(mFD.substring(0, 4));
				mMonth = Utilis.toInt(mFD.substring(5, 7));
				mDay = Utilis.toInt(mFD.substring(8, 10));
				// Set Calendar object whose value can be handled by main dialog:
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, mYear);
				// Calendar months are zero-based, hence the -1.
				c.set(Calendar.MONTH, mMonth - 1);
				c.set(Calendar.DAY_OF_MONTH, mDay);
				// The picked date is only written to mFD and the INI; the list loaded below is not
				// reloaded by it.
				Utilis.showDateDialog(this, "請輸入正確交易日期", c, new IDateDialog() {
					@Override
					public void onDateDialogFinish(String date, int year, int month, int day) {
						mFD = date;
						Utilis.putIni(QPosff.this,"SYS", "DEV", mFD, 8);
						Toast.makeText(QPosff.this,"開單日期已改為:" + mFD, Toast.LENGTH_SHORT).show();
					}
				});
			}
			resetButton(R.id.btn_sort_company);
			mGroupMode = 2;
			abMode = 0;
			btns = Utilis.getIni(this, "INIH", "M_COMPANY", 9);
			bttns=btns.split(",");
			// M_COMPANY needs at least nine comma entries. They replace menu_X[0] to [8], and
			// menu_X[9] keeps "返回".
			for(int i=0;i<9;i++) menu_X[i]=bttns[i];
			getGroupData(this, mStartDay, mEndDay, null,null);

			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
			break;
		case 101:
			mStartDay = Utilis.getRecentPDate(this);
			mEndDay = mStartDay;
			resetButton(R.id.btn_sort_pic);
			mGroupMode = 0;
			abMode = 1;
			getGroupData(this, mStartDay, mEndDay, null,null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
			break;
		case 102: // This week
			String[] days = Utilis.getWeekDate().split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			resetButton(R.id.btn_sort_pic);
			mGroupMode = 0;
			abMode = 1;
			getGroupData(this, mStartDay, mEndDay, null,null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
			break;
		case 103: // This month
			days = Utilis.getMonthDate().split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			resetButton(R.id.btn_sort_pic);
			mGroupMode = 0;
			abMode = 1;
			getGroupData(this, mStartDay, mEndDay, null,null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
			break;
		case 107:
			final int nAccountId = getIntent().getIntExtra("accountid", 0);
			new AlertDialog.Builder(this).setTitle("搜尋(起始、結束日期)").setView(makeDateDialog()).setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String startDay = mYear1 + "/" + Utilis.format(mMonth1) + "/" + Utilis.format(mDay1);
					String endDay = mYear2 + "/" + Utilis.format(mMonth2) + "/" + Utilis.format(mDay2);
					mStartDay = startDay;
					mEndDay = endDay;
					mKey = null;
					mTextDuration.setText(mStartDay + "~" + mEndDay);
					resetButton(R.id.btn_sort_pic);
					mGroupMode = 0;
					abMode = 1;
					getGroupData(QPosff.this, mStartDay, mEndDay, "BANKNO", String.valueOf(nAccountId));
				}
			}).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			// The dialog does not block, so onCreate goes on to setCondition before any dates are
			// chosen. The query runs only on OK.
			break;
		default:
			break;
		}
		setCondition();
		checkABMode(this.mMode);
		// The flat list is always hidden and the expandable list shown, whatever mode ran.
		mListView.setVisibility(View.GONE);
		mExpandListView.setVisibility(View.VISIBLE);
		mExpandListView.setOnChildClickListener(mChildClcik);
		if(Utilis.getIni(this, "SYS", "DEPT_SEND", 7).equalsIgnoreCase("1")){
			SQLiteDatabase db = Utilis.getDB(this);
			// numRows adds the row counts of QHEAD and QITEMS. ct is the number of distinct
			// four-character FORMDATE prefixes.
			int ct=0, numRows=db.rawQuery("SELECT FORMNO FROM QHEAD", null).getCount();
			numRows += db.rawQuery("SELECT FORMNO FROM QITEMS", null).getCount();
			Calendar c = Calendar.getInstance();
			// MONTH is zero-based, so the +1 gives 1 to 12, and the check below fires only in
			// October to December.
			Integer Imonth = c.get(Calendar.MONTH) + 1;
			Cursor cs = db.rawQuery("select distinct substr(FORMDATE,1,4) from qhead order by FORMDATE desc", null);
			ct=cs.getCount();
			// Suggest the yearly archive when the database spans several years and is large
			if(ct>1 && numRows>500000 && Imonth>9){
			    myDialog = ProgressDialog.show(QPosff.this, "建議您執行 年度謄檔!!" , "資料庫筆數已超過"+numRows+"筆" ,
						true);
				// The thread only waits two seconds and then dismisses whatever dialog myDialog
				// refers to at that moment.
				new Thread(){
			       @Override
			       public void run(){
					    try{SystemClock.sleep(2000);}
					    catch (Exception e) {Log.i("DB","DB_DIR_Exception:_1 "+e.toString());}
			          finally{myDialog.dismiss();}
			       }
			    }.start();
			}
			cs.close();
			db.close();
		}
	}
	/**
	 * Static, so all instances share it. A later show() replaces the reference a pending thread
	 * will dismiss.
	 */
	public static ProgressDialog myDialog = null;
}
