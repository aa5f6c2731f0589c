/*
 * Lists point-of-sale documents (qhead rows with their qitems lines) from the local SQLite
 * database in an expandable list. There are two views: per document (abMode 0, summary) or per day
 * with totals (abMode 1, detail). onCreate reads settings through Utilis.getIni and the launching
 * Intent, picks a date range and a group mode from mMode, and calls getGroupData. That method
 * either builds document groups with their item children itself or hands off to getGroupBatchData
 * for day totals; both pass the lists to ExpandItemAdapter. Taps and long presses open menus whose
 * choices launch other screens, edit or delete documents, print a daily summary over a socket, or
 * post changes to a server. The menu builders store the selection in shared fields such as mKey,
 * mUser, mGoods, isGroup and locas, and the chosen action reads them later, while onActivityResult
 * reloads the list when launched screens return.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDateDialog;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.AsyncImageFileLoader;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.GalleryViewO;
import com.example.pupumeow.test.lib.GalleryViewP;
import com.example.pupumeow.test.lib.GalleryViewS;
import com.example.pupumeow.test.lib.GalleryViewVP;
import com.example.pupumeow.test.lib.MakeTransDetail;
import com.example.pupumeow.test.lib.MkqrSt;
import com.example.pupumeow.test.lib.PosUtilis;
import com.example.pupumeow.test.lib.QHis;
import com.example.pupumeow.test.lib.QMacc;
import com.example.pupumeow.test.lib.QPosSave;
import com.example.pupumeow.test.lib.QRep_01;
import com.example.pupumeow.test.lib.QRep_02;
import com.example.pupumeow.test.lib.Utilis;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QPosff extends Activity {
	/**
	 * Adapter of mListView, fed from mList; onCreate hides that list, so the rows users see come
	 * from mExpandAdapter instead.
	 */
	ItemAdapter mAdapter = null;
	/**
	 * Adapter of the visible expandable list. getGroupData and getGroupBatchData swap its groups
	 * and children through setData, and the menu handlers read its groups list and getData
	 * directly by position.
	 */
	ExpandItemAdapter mExpandAdapter = null;
	/**
	 * Rows for ItemAdapter, read by position in its getCount and getView.
	 */
	private LinkedList<PxData> mList = new LinkedList<>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<String> mCountryIcon = new ArrayList<String>();
	private ArrayList<String> mTypeList = new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();
	/**
	 * Shows the current date range. setCondition writes it, and tapping it in MainClick toggles
	 * between the one-day and week ranges.
	 */
	TextView mTextDuration = null;

	/**
	 * Range mode from the search_mode extra, default 100. The prev/next handlers step modes 100
	 * and 101 by one day, 102 by seven days and 103 by a month. Mode 107 takes its range from a
	 * date dialog, and checkABMode turns the mode into abMode.
	 */
	int mMode = 100;
    /**
     * 1 while picture sort is active, 0 for the other sort buttons.
     */
	// 1 shows the form date in place of the name and hides the group icon
	// MASK 是否流覽
    /**
     * Together with isGroup, this picks the menu: 摘要模式 group, 摘要模式 child, 明細模式 group or 明細模式
     * child. Each switch case tests that pair first.
     */
	//0:摘要模式     1:明細模式
	int abMode = 0;

	/**
	 * 1 when the first and sixth DEPT fields differ, else 0. It is passed on as pos_npart to
	 * QPosSave and as an argument to PosUtilis.showImportDialog.
	 */
	private int nPart = 0;
	/**
	 * Comma list from the SYS DEPT setting, read while the object is built. Fields used: 0 is the
	 * department number and the start of mBankn, 1 is the rest of mBankn, 4 gives PSWD, 5 is
	 * compared for nPart and sent as QPART, 7 gives isOnkey, and 8 is passed to GalleryViewP.
	 */
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
	/**
	 * Comma list from the SYS IMPORT setting. Fields 0 and 1 give the host and path of the server
	 * URL in changeItems, and field 2 becomes of_line.
	 */
	private String[] importStr=Utilis.getIni(this, "SYS", "IMPORT",9).split(",");
	/**
	 * When 0, getGroupData adds the PS column in parentheses after each item name; any other value
	 * shows the bare goods name.
	 */
	private int nHintDisc = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 5));
	String[] listdept;
	/**
	 * Menu labels split from btns. Their first nine entries are copied over menu_X, so each INIH
	 * menu key must hold at least nine comma-separated labels or the copy throws.
	 */
	String[] bttns;
	/**
	 * Clerk number typed into askPSWD; modifyF writes it to PS2 of the changed or deleted head.
	 */
	private String whoDel = "";
	/**
	 * "SOS" means all departments, and every query then filters by QKIND only. Any other value
	 * adds a DEPTNO = mDept condition. onCreate takes it from the search_dept extra.
	 */
	private String mDept = "SOS";
	/**
	 * Request codes for startActivityForResult. onActivityResult reloads the list for each of them
	 * when the result is RESULT_OK.
	 */
	private final int RESULT_APOS = 3333;
	private final int RESULT_GALLERY = 6666;
	private final int RESULT_GALLERYO = 5566;
	private final int RESULT_QPOSAVE = 5555;
	private final int RESULT_REP_02 = 6602;
	/**
	 * Bank name built in onCreate from the first two DEPT fields. modifyF writes it to BANKNAME
	 * and changeItems posts it. Because it is static, the screen that last ran onCreate sets it
	 * for every instance.
	 */
	public static String mBankn = "";
	/**
	 * Message code the changeItems worker thread uses to hand the server reply to mHandlerGVOB.
	 */
	protected static final int REFRESH_DATA = 0x00000001;

	/**
	 * Cloud flag from IMPORT field 2. At 0, deletes remove the head row and no DBCloud push runs.
	 * Any other value keeps a marked head, pushes changes, and makes changeItems refuse to work
	 * without a network connection.
	 */
	int of_line=Utilis.toInt(importStr[2]);

	private int mChoice = 0;

    /**
     * This is static, so the setting is shared by every instance of this screen and outlives any
     * one of them.
     */
	//non-zero: ask for the password before changing or deleting
	//是否要隱藏金額
	public static int PSWD = 0;
	/**
	 * Read from DEPT field 7; the value 1 sends child-menu choice 5 to AIncomePc instead of
	 * AIncome.
	 */
	public static int isOnkey = 0;
	final String myImportPath=Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7) ;

	/**
	 * Decides which heads a summary load shows. 0 shows confirmed heads (ISCONFIRM 'Y') in the
	 * range. 1 shows checked heads not marked 'R'. 2 shows heads neither confirmed nor checked,
	 * with no date limit. 3 shows checked heads marked 'R'. The number, category, company and keep
	 * sort buttons set 0, 1, 2 and 3, matching the GroupMode constants.
	 */
	int mGroupMode = 2;
	/**
	 * Cleared at the start of each load; the lists actually shown are the ones handed to
	 * mExpandAdapter.
	 */
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();

	static String ServerT;
	static String uriAPI = null;
	/**
	 * Range bounds as date strings. The loaders accept '/' or '-' as separator, but
	 * getGroupBatchData cuts them at fixed offsets, so each must be ten characters laid out as
	 * year, month and day.
	 */
	String mEndDay = null;
	String mStartDay = null;
	/**
	 * Form number of the document picked in a menu. It is set before modifyF, changeItems,
	 * rep_today or an edit screen runs, and those often read it later from inside a dialog
	 * callback.
	 */
	String mKey = null;
	/**
	 * mUser is the customer or supplier number: the part of strTextG1 or iGoods before '/'. It is
	 * used as the USER filter in gallery launches and passed to PosUtilis.changeItems together
	 * with mGoods and mTime.
	 */
	String mUser = "";
	String mGoods = "";
	String mTime = "";
	/**
	 * mDiscount is read from qcust or qfact in child-menu choice 0 and sent to GalleryViewP; when
	 * that lookup finds no row it keeps its previous value.
	 */
	double mDiscount = 0, mUnitprice = 0;
	/**
	 * Trading date from SYS DEV field 8. Mode 100 offers it in a date dialog and writes the new
	 * choice back.
	 */
	String mFD = "";

	private StringBuffer ServerStr = new StringBuffer();
	/**
	 * Kind labels indexed by nKind / 10 - 1: nKind 10 reads entry 0 and nKind 31 reads entry 2, so
	 * the setting needs at least nKind / 10 entries.
	 */
	String[] pKind = Utilis.getIni(this, "SYS", "PKIND", 9).split(",");
	/**
	 * Child-menu labels. ExpandChildClick overwrites the first nine from a settings key on every
	 * tap. The tenth keeps its fixed label, and choosing it (position 9) only shows a notice.
	 */
	String[] menu_X = { "大圖瀏覽", "明細清冊", "結帳", "各門市庫存分析", "追蹤", "補印條碼", "保留","保留", "保留", "返回" };
	/**
	 * A123 and C123 are indexed by locas values. The long-press menus join a form or goods number
	 * with A123[locas[2]] and then C123[locas[0]] or C123[locas[1]] to label a transfer. With
	 * locas {1,2,0} the two labels end in 預購_立刻轉留貨 and 預購_立刻轉銷貨.
	 */
	String[] A123 = { "預購", "留貨", "銷貨" };
	String[] C123 = { "_立刻轉預購", "_立刻轉留貨", "_立刻轉銷貨" };
	/**
	 * Long-press label arrays. Lmenu1 serves a day group in detail mode, Lmenu0 summary groups in
	 * group modes 1 to 3, Lmenu3 summary mode-0 groups and detail children, and Lmenu2 summary
	 * children. LongClick writes label slots straight into the chosen array, so those edits stay
	 * in it for later menus.
	 */
	String[] Lmenu1 = { "印製日結單", "印製日結明細單", "印製日結A4單", "印製日結A4明細單", "返回" };
	String[] Lmenu0 = { "確認結帳", "變更交易", "整張單刪除", "整張單轉預購", "整張單轉留貨", "預購留貨清單", "留貨轉銷貨清單", "輸出", "補印單據", "返回" };
	String[] Lmenu3 = { "確認結帳", "變更交易", "整張單刪除", "輸出", "補印單據", "", "返回", "", "" };
	String[] Lmenu2 = { "轉留貨", "轉預購", "預購留貨清單", "商品追蹤", "返回" };
	//QKIND
	String mKind = null;
	//QKIND
	int nKind = 0;
	/**
	 * Licence state. A value of 3, 4, or 6 and up blocks the new, edit and checkout actions and
	 * shows a notice dialog instead; onCreate sets it to 0.
	 */
	int isPass = 0;
	/**
	 * onCreate sets it to 1 when SYS SDB field 7 is '1'; it is passed to PosUtilis.reCountHead and
	 * PosUtilis.changeItems.
	 */
	int f123=0; //sdb內部使用

	/**
	 * Raw comma list of menu labels read from an INIH key, split into bttns before use.
	 */
	String btns = null;
	/**
	 * Member number returned by QRep_02; onActivityResult filters the day totals by USER with it.
	 */
	String USER = null;
	/**
	 * Own department number (DEPT field 0), used in place of mDept whenever mDept is "SOS".
	 */
	String aDept = "";
	double Disc = 0;
	/**
	 * QUA holds a column test such as ' USER =' and ANS its quoted value. The search dialog fills
	 * them, and every load sets both back to null.
	 */
	String QUA = null;
	String ANS = null;

	/**
	 * Start and end of the range chosen in makeDateDialog, with months counted from 1. The mode
	 * 107 OK button joins them into mStartDay and mEndDay.
	 */
	private int mYear1 = 0;
	private int mYear2 = 0;
	private int mMonth1 = 0, mMonth2 = 0, mDay1 = 0, mDay2 = 0;
	/**
	 * Date parsed from mFD to preset the mode 100 date dialog.
	 */
	private int mYear = 0, mMonth = 0, mDay = 0;

	ListView mListView = null;
	ExpandableListView mExpandListView = null;
	private LongClick mLongClickListener = new LongClick();
	DatePicker dp1,dp2;
	/**
	 * Order passed to PosUtilis.changeItems and used to index A123 and C123. The long-press menus
	 * set it by group mode: {0,1,2} for modes 0 and 2, {1,2,0} for mode 1, {0,2,1} for mode 3.
	 * Between presses it keeps the last value set.
	 */
	private int[] locas={0,1,2};
	private String[] locS={"O","R","N"};
	//0:child    1:group
	private int isGroup=0;
	/**
	 * A single child-click listener is shared; onCreate and each sort button attach it again after
	 * showing the list.
	 */
	ExpandChildClick mChildClcik = new ExpandChildClick();
	/**
	 * One group row. In summary mode SEARCH holds the form number and the texts describe that
	 * head. In detail mode SEARCH and strTextG1 both hold the date, and the texts hold that day's
	 * totals.
	 */
	class GroupData {
		public String strOriMoney;
		public String strMoney;
		public String strTextG2;
		public String strText1;
		public String strText2;
		public String strTextG1;
		public String strPic;
		public String strTime;
		//單號
		public String SEARCH;
	}

	/**
	 * One child row. In summary mode it is an item line and iGoods is the goods number. In detail
	 * mode it is a head, with iGoods holding 'user/name' and iName the creation time. In both
	 * modes iFormdate holds the form number.
	 */
	class PxData {
		//iFormdate:單號
		public String iNumber, iName, iPic, iMoney, iImpo, iCreatetime, iFormdate, iCompany, iGoods, iCountry;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
		// Every OK result reloads the list with the current range; the request code decides what
		// runs before the reload.
		switch (requestCode) {
		// Any result other than RESULT_OK for request 1001 closes this screen.
		case 1001:
			if (resultCode != RESULT_OK)
				finish();
			return;

		case RESULT_APOS:
			if (resultCode == RESULT_OK) {
				getGroupData(this, mStartDay, mEndDay, null,null);
			}
			return;

		case RESULT_GALLERY:	// 返回時，重計數量資料
			if (resultCode == RESULT_OK) {
				// Head quantities are recounted unless group mode 0 is shown; the list reloads
				// either way.
				if(mGroupMode!=0)
					PosUtilis.reCountHead(this, mKey, "", mKind,f123);
				getGroupData(this, mStartDay, mEndDay, null,null);
			}
			return;
		case RESULT_GALLERYO:
			if (resultCode == RESULT_OK) {
				getGroupData(this, mStartDay, mEndDay, null,null);
			}
			return;
		case RESULT_QPOSAVE:
			if (resultCode == RESULT_OK) {
				// Only when of_line is exactly 1 is the saved head pushed to the cloud, after a
				// 500 ms sleep on this thread. Other non-zero values skip the push here.
				if(of_line==1){
					SystemClock.sleep(500);
					DBCloud.aa1_aa0_update_HI(this);
				}
				getGroupData(this, mStartDay, mEndDay, null,null);
				mExpandAdapter.notifyDataSetChanged();
			}
			return;
		case RESULT_REP_02:
			if (resultCode == RESULT_OK) {
				// The report screen returns a range mode, a member and two dates. The list
				// switches to detail mode with group mode 0, so the reload goes through
				// getGroupBatchData.
				mMode = dataR.getIntExtra("REP_02MODE", 100);
				USER = dataR.getStringExtra("REP_02USER");
				mStartDay = dataR.getStringExtra("REP_02SDAY");
				mEndDay = dataR.getStringExtra("REP_02EDAY");
				mGroupMode = 0;
				abMode = 1;
				// USER is quoted by sqlEscapeString, so member A01 yields the clause and
				// USER='A01'. A null USER leaves the condition null, and then no member filter is
				// added.
				getGroupData(this, mStartDay, mEndDay, "USER=", USER == null ? null : DatabaseUtils.sqlEscapeString(USER));
				mTextDuration.setText(mStartDay + "~" + mEndDay + ":" + USER);
				// Only modes 102 and 103 relabel the step buttons; other modes keep their current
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
			// These two calls run whatever the result code is, so a cancelled report still
			// refreshes the label and highlights the number sort button.
			setCondition();
			resetButton(R.id.btn_sort_number);
			return;
		}
	}

	/**
	 * Created with the Activity on the main thread, so replies posted from the changeItems worker
	 * thread are handled on that thread and can safely touch the list.
	 */
	Handler mHandlerGVOB = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult=null;
			switch (msg.what) {
				case REFRESH_DATA:
					if(msg.obj instanceof String) Hresult=(String)msg.obj;
					// The reply counts only if 'aa1_aa0_gvo;' occurs after its first character.
					// The text between the first and second ';' is saved as AUPDATE field 4, so
					// the reply 'xaa1_aa0_gvo;77' stores 77. The list then reloads.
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
		// Placeholder start date; each range mode below sets its own.
		mStartDay = DateUtil.getCurrentDate();
		// SDB field 7 equal to '1' (in any case) turns on f123.
		if(Utilis.getIni(this, "SYS", "SDB", 7).equalsIgnoreCase("1"))
			f123=1;
		// checkABMode sets abMode from the mode before any load runs.
		this.mMode = getIntent().getIntExtra("search_mode", 100);
		mDept = getIntent().getStringExtra("search_dept");
		checkABMode(this.mMode);
		// Kind defaults to 10 when the extra is missing. mKind is the same number as text, for
		// example "31", and its first digit later picks the UNIT column in item queries.
		nKind = getIntent().getIntExtra("QPosff", 10);
		mKind = "" + nKind;
		isPass = 0;
		// DEPT fields 4, 7, 0, 1 and 5 feed PSWD, isOnkey, mBankn, aDept and nPart. Field 8 is
		// read later, so the setting needs at least nine fields.
		PSWD = Utilis.toInt(deptStr[4]);
		isOnkey=Utilis.toInt(deptStr[7]);
		mBankn = deptStr[0] + deptStr[1];
		aDept = deptStr[0];
		if(!deptStr[0].equalsIgnoreCase(deptStr[5])) nPart = 1;
		// Main menu buttons
		((Button) findViewById(R.id.btn_new)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_account)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_qmacc)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_number)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_company)).setOnClickListener(new MainClick());
		// Category and keep sorting exist only for kinds 30, 31, 40 and 41, and keep sorting is
		// hidden again for 40 and 41. Other kinds hide both buttons.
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
		// The expandable list is the one users see. Child taps go to mChildClcik and long presses
		// to mLongClickListener.
		mExpandListView=(ExpandableListView) findViewById(R.id.list_item_expand);
		mExpandAdapter=new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
		
		// The plain list is wired to ItemAdapter but is hidden further down.
		mListView = (ListView) findViewById(R.id.list_item);
		mAdapter = new ItemAdapter(this);
		mListView.setAdapter(mAdapter);
		mExpandListView.setOnItemLongClickListener(mLongClickListener);		
		switch (mMode) {
		case 100:
			// Mode 100 opens on a single day. The two digits at positions 8 and 9 of the system
			// time are compared with 5: at 05 or below the start moves back a day, and at 06 it
			// stays on the current date.
			int mDefaultCtime = 5;
			mStartDay = Utilis.getCurrentDate();
			int Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10));
			if (Ttime <= mDefaultCtime) {
				mStartDay = Utilis.addDate(mStartDay, -1);
			}
			mEndDay = mStartDay;
			mKey = "";

			// For kinds 30 and 31, when DEV field 7 is '1', the stored trading date is offered in
			// a date dialog so it can be corrected.
			String SWH=Utilis.getIni(this, "SYS", "DEV", 7);
			if(SWH!=null && SWH.equalsIgnoreCase("1") && (nKind==30 || nKind==31)){
				mFD = Utilis.getIni(this, "SYS", "DEV", 8);
				// mFD must be at least ten characters in yyyy-MM-dd layout, with the year at 0 to
				// 3, the month at 5 to 6 and the day at 8 to 9.
				mYear = Utilis.toInt(mFD.substring(0, 4));
				mMonth = Utilis.toInt(mFD.substring(5, 7));
				mDay = Utilis.toInt(mFD.substring(8, 10));
				// Set Calendar object whose value can be handled by main dialog:
				Calendar c = Calendar.getInstance();
				// Calendar months run from 0, so the stored month is reduced by one.
				c.set(Calendar.YEAR, mYear);
				c.set(Calendar.MONTH, mMonth - 1);
				c.set(Calendar.DAY_OF_MONTH, mDay);
				// The dialog does not block. onCreate carries on, and the chosen date is saved to
				// DEV field 8 later, in the callback.
				Utilis.showDateDialog(this, "請輸入正確交易日期", c, new IDateDialog() {
					@Override
					public void onDateDialogFinish(String date, int year, int month, int day) {
						mFD = date;
						Utilis.putIni(QPosff.this,"SYS", "DEV", mFD, 8);
						Toast.makeText(QPosff.this,"開單日期已改為:" + mFD, Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Mode 100 starts in summary mode on open documents (group mode 2), with child-menu
			// labels taken from M_COMPANY.
			resetButton(R.id.btn_sort_company);
			mGroupMode = 2;
			abMode = 0;
			btns = Utilis.getIni(this, "INIH", "M_COMPANY", 9);
			bttns=btns.split(",");
			// Copies nine labels; if M_COMPANY holds fewer than nine comma fields, this throws.
			for(int i=0;i<9;i++) menu_X[i]=bttns[i];
			getGroupData(this, mStartDay, mEndDay, null,null);

			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
			break;
		case 101:
			// Mode 101 shows day totals for the date returned by Utilis.getRecentPDate, with the
			// picture sort button highlighted.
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
			// getWeekDate returns 'start~end', and the two halves become the range.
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
			// Same split, for the month range.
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
			// Mode 107 waits for a range dialog. Its OK button loads day totals for heads whose
			// BANKNO matches the accountid extra (default 0), quoted as a string.
			final int nAccountId = getIntent().getIntExtra("accountid", 0);
			new AlertDialog.Builder(this).setTitle("搜尋(起始、結束日期)").setView(makeDateDialog()).setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Month and day values pass through Utilis.format before the '/'-separated
					// dates are built; getGroupBatchData then reads them at fixed offsets.
					String startDay = mYear1 + "/" + Utilis.format(mMonth1) + "/" + Utilis.format(mDay1);
					String endDay = mYear2 + "/" + Utilis.format(mMonth2) + "/" + Utilis.format(mDay2);
					mStartDay = startDay;
					mEndDay = endDay;
					mKey = null;
					mTextDuration.setText(mStartDay + "~" + mEndDay);
					resetButton(R.id.btn_sort_pic);
					mGroupMode = 0;
					abMode = 1;
					getGroupData(QPosff.this, mStartDay, mEndDay, "BANKNO=", DatabaseUtils.sqlEscapeString(String.valueOf(nAccountId)));
				}
			}).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			break;
		default:
			break;
		}
		setCondition();
		// setCondition resets abMode to 0 for modes 106 and 107, so checkABMode runs again here to
		// restore 1.
		checkABMode(this.mMode);
		// Only the expandable list is shown, and the child listener is attached once more.
		mListView.setVisibility(View.GONE);
		mExpandListView.setVisibility(View.VISIBLE);
		mExpandListView.setOnChildClickListener(mChildClcik);
		// When DEPT_SEND field 7 is '1', the row counts of both tables and the number of distinct
		// FORMDATE years decide whether to suggest the yearly archive.
		if(Utilis.getIni(this, "SYS", "DEPT_SEND", 7).equalsIgnoreCase("1")){
			SQLiteDatabase db = Utilis.getDB(this);
			int ct=0, numRows=db.rawQuery("SELECT FORMNO FROM QHEAD", null).getCount();
			numRows += db.rawQuery("SELECT FORMNO FROM QITEMS", null).getCount();
			Calendar c = Calendar.getInstance();
			// Calendar months start at 0, so adding 1 gives 10 to 12 for the last quarter, the
			// only months in which the hint appears.
			Integer Imonth = c.get(Calendar.MONTH) + 1;
			Cursor cs = db.rawQuery("select distinct substr(FORMDATE,1,4) from qhead order by FORMDATE desc", null);
			ct=cs.getCount();
			// Suggest the yearly archive when the database spans several years and is large
			if(ct>1 && numRows>500000 && Imonth>9){
			    // Shown as an indeterminate dialog and closed after two seconds by the worker
			    // thread below.
			    myDialog = ProgressDialog.show(QPosff.this, "建議您執行 年度謄檔!!" , "資料庫筆數已超過"+numRows+"筆" ,
						true);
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
	 * Static so that the worker thread started in onCreate can dismiss it.
	 */
	public static ProgressDialog myDialog = null;

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the screen reloads the list and then runs two DBCloud sync calls, with a
		// 500 ms sleep on the main thread between them. Modes 106 and 107 skip all of this, so
		// their range is loaded only from the dialog.
		if(mMode != 106 && mMode != 107) {
			getGroupData(this, mStartDay, mEndDay, null, null);
			DBCloud.aa0_aa1_auto_HI(this, nKind);
			SystemClock.sleep(500);
			DBCloud.aa0_aa1_auto_qdetail_n(this);
		}
	}

	private void setCondition(){
		// Modes 100 and 101 show one date, and 102 and 103 show the range. Any other mode also
		// shows the range and resets abMode to 0.
		switch(mMode){
			case 100:
				mTextDuration.setText("  日期 : " + mStartDay);
				break;
			case 101:
				mTextDuration.setText("  日期 : " + mStartDay);
				break;
			case 102:
				mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
				break;
			case 103:
				mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
				break;
			default:
				mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
				abMode = 0;
				break;
		}
		String strStatus;
		// The title reports cloud sync. With of_line set and SEASON field 4 reading as 0, it shows
		// field 3 with a syncing note; otherwise it shows field 4 with a finished note.
		if(of_line != 0 && Utilis.toInt(Utilis.getIni(this, "SYS", "SEASON", 4)) == 0){
			strStatus = Utilis.getIni(this, "SYS", "SEASON", 3) + "_雲端同步中";
		}else{
			strStatus = Utilis.getIni(this, "SYS", "SEASON", 4) + "_已雲端同步完成";
		}
		setTitle(getString(R.string.app_name) + ":[" + pKind[nKind / 10 - 1] + "]" + strStatus);
	}

	/**
	 * Loads the summary view. Each qhead row that passes the kind, department, group-mode and
	 * optional extra filters becomes one group, newest form number first, and its qitems lines,
	 * grouped by goods and attributes, become the children. strWhere and strWhere1 are joined raw
	 * into the SQL, so strWhere1 must already be quoted, and both must be non-empty to apply. The
	 * result replaces the adapter data even when an exception stops the load part way.
	 */
	public void getGroupData(Context context, String strStartDay, String strEndDay, String strWhere, String strWhere1) {

		// In detail mode the same arguments go to getGroupBatchData and nothing below runs.
		if(abMode == 1){
			getGroupBatchData(context, strStartDay, strEndDay, strWhere, strWhere1);
			QUA = null;
			ANS = null;
			return;
		}

		//日期替換/為-
		if(strStartDay !=null && strStartDay.length()>0 && strStartDay.indexOf("/")>0)
			strStartDay = strStartDay.replace("/", "-");
		if(strEndDay !=null && strEndDay.length()>0 && strEndDay.indexOf("/")>0)
			strEndDay = strEndDay.replace("/", "-");

		LinkedList<GroupData> listGroup = new LinkedList<GroupData>();
		LinkedList<List<PxData>> listChild = new LinkedList<List<PxData>>();
		if(mGroupList != null)
			mGroupList.clear();

		SQLiteDatabase db = Utilis.getDB(context);
		try {
			Cursor cs = null, cs2 = null, csItem = null;
			// Placeholders are bound in the order listArgs is filled: kind, then department when
			// filtered, then the two dates. The appends below must keep that order.
			StringBuffer bufData = new StringBuffer();
			bufData.append("select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,CASH,CARD,");
			bufData.append("ORDCASH,ORDCARD,HANDNO,BILLRATE,COSTS,EMPID,EMPNAME,CREATEDATETIME,TRCASH,ATM");
			bufData.append(" from qhead ");
			List<String> listArgs = new ArrayList<String>();
			listArgs.add(mKind);
			if(!mDept.equalsIgnoreCase("SOS")) {
				bufData.append(" where QKIND = ? and DEPTNO = ?");
				listArgs.add(mDept);
			}
			else
				bufData.append(" where QKIND = ?");
			// The extra filter is spliced in as text: USER= with 'A01' appends and USER='A01'.
			if(strWhere!=null && strWhere.length()>0 && strWhere1!=null && strWhere1.length()>0){
				bufData.append(" and "+strWhere);
				bufData.append(strWhere1);
			}
			// Group mode 2 has no date filter, so every open head of the kind is listed whatever
			// the range. An unknown group mode adds no status filter at all.
			if(mGroupMode == 0){
				bufData.append(" and ISCONFIRM ='Y'");
				bufData.append(" and FORMDATE >= ?");
				bufData.append(" and FORMDATE <= ?");
				listArgs.add(strStartDay);
				listArgs.add(strEndDay);
			}else if(mGroupMode == 1)
			{
				bufData.append(" and ISCHECK='Y' and ISCONFIRM <>'R'");
				bufData.append(" and FORMDATE >= ?");
				bufData.append(" and FORMDATE <= ?");
				listArgs.add(strStartDay);
				listArgs.add(strEndDay);
			}
			else if(mGroupMode == 3)
			{
				bufData.append(" and ISCONFIRM ='R'");
				bufData.append(" and ISCHECK ='Y'");
				bufData.append(" and FORMDATE >= ?");
				bufData.append(" and FORMDATE <= ?");
				listArgs.add(strStartDay);
				listArgs.add(strEndDay);
			}
			else if(mGroupMode == 2) {
				bufData.append(" and ISCONFIRM <>'Y'");
				bufData.append(" and ISCHECK <>'Y'");
			}
			bufData.append(" order by FORMNO DESC");
			
			cs = db.rawQuery(bufData.toString(), listArgs.toArray(new String[listArgs.size()]));
			if(cs != null && cs.getCount() > 0){
				cs.moveToFirst();
				for(int i=0;i<cs.getCount();i++){
					GroupData obj = new GroupData();
					obj.SEARCH = cs.getString(0);
					int nTmpPay = 0,  nTmpColor=0;
					// HANDNO is read as sign and digit, a dash, then a digit. For '+3-0' the first
					// part '+3' gives nTmpPay 3 and the second part '0' gives nTmpColor 0, so the
					// head is listed. '+0-0' or an empty HANDNO leaves both at 0 and the head is
					// skipped. A first part shorter than two characters, or an empty second part,
					// throws, and the catch below keeps a partial list.
					if(cs.getString(11).length()>0) {
						String[] strTmpArray =  cs.getString(11).split("-");
                        if(strTmpArray.length>0 && strTmpArray[0].indexOf("+-")<0)
						    nTmpPay = Utilis.toInt(strTmpArray[0].substring(1, 2));
						if(strTmpArray.length>1)
						    nTmpColor = Utilis.toInt(strTmpArray[1].substring(0, 1));
					}
                    if(nTmpPay!=0||nTmpColor!=0){
                        // The time label drops the first five characters of CREATEDATETIME.
                        obj.strTime = "(" + cs.getString(16).substring(5) + ")";
                        // Kind 10 reads the picture from qfact by the USER column; the other kinds
                        // below read it from qcust.
                        if(nKind == 10){
                            obj.strPic = "";
                            cs2 = db.rawQuery("select pic from qfact where FACTNO = ?", new String[]{cs.getString(2)});
                            if(cs2.getCount()>0){
                                cs2.moveToFirst();
                                obj.strPic = cs2.getString(0);
                            }
                            // Column numbers follow the select list: 1 FORMDATE, 2 USER, 3
                            // USERNAME, 5 ASUM, 11 HANDNO, 12 BILLRATE, 13 COSTS.
                            obj.strTextG1 = cs.getString(2) + "/" + cs.getString(3);
                            obj.strText1 = cs.getString(0);

                            obj.strText2 = "小計:" + cs.getString(11) + "件";
                            // With PSWD 1 the money texts are blanked.
                            if(PSWD == 1){
                                obj.strMoney = "";
                                obj.strOriMoney = "";
                            }else {
                                obj.strMoney = "外幣" + cs.getString(5) + "匯:" + cs.getString(12);
                                obj.strOriMoney = "合計" + cs.getString(13);
                            }
                            obj.strTextG2 = cs.getString(1);
                            cs2.close();
                        }else if(nKind == 30 || nKind == 40 || nKind == 31 || nKind == 41){
                            obj.strPic = "";
                            cs2 = db.rawQuery("select pic from qcust where CUSTNO = ?", new String[]{cs.getString(2)});
                            if(cs2.getCount()>0){
                                cs2.moveToFirst();
                                obj.strPic = cs2.getString(0);
                            }
                            obj.strTextG1 = cs.getString(2) + "/" + cs.getString(3);
                            // strText1 joins FORMDATE without its first three characters and the
                            // last three characters of FORMNO; a form number ending in 123 shows
                            // ':123'.
                            obj.strText1 = cs.getString(1).substring(3) + ":" + cs.getString(0).substring(cs.getString(0).length()-3);
                            obj.strTextG2 = "(件:" + cs.getString(11) + ") " +cs.getString(14) + "/" + cs.getString(15);
                            // Due is BSUM (column 6). Received adds CASH, CARD, ORDCASH, ORDCARD
                            // and ATM (columns 7, 8, 9, 10 and 18), so 300 + 0 + 100 + 0 + 50
                            // shows 收:450. These kinds show money even when PSWD is 1.
                            obj.strText2 = "應:" + cs.getInt(6) + " 收:" + (cs.getInt(7) + cs.getInt(8) + cs.getInt(9) + cs.getInt(10) +cs.getInt(18));
                            obj.strOriMoney = "現:" + cs.getString(7) + " 票:" + cs.getString(8) + " 匯:" + cs.getString(18);
                            obj.strMoney = "訂:" + cs.getString(9) + " 票:" + cs.getString(10) + " 墊:" + cs.getString(17);

                            cs2.close();
                        }else if(nKind == 20 || nKind == 21){
                            obj.strPic = "";
                            cs2 = db.rawQuery("select pic from qcust where CUSTNO = ?", new String[]{cs.getString(2)});
                            if(cs2.getCount()>0){
                                cs2.moveToFirst();
                                obj.strPic = cs2.getString(0);
                            }
                            cs2.close();
                            obj.strTextG1 = cs.getString(2) + "/" + cs.getString(3);
                            obj.strText1 = cs.getString(1).substring(3) + ":" + cs.getString(0).substring(cs.getString(0).length()-3);
                            obj.strTextG2 = "(件:" + cs.getString(11) + ") " +cs.getString(14) + "/" + cs.getString(15);
                            if(PSWD == 1){
                                obj.strText2 = obj.strMoney = obj.strOriMoney = "";
                            }else {
                                obj.strText2 = "應:" + cs.getInt(6) + " 收:" + (cs.getInt(7) + cs.getInt(8) + cs.getInt(9) + cs.getInt(10) + cs.getInt(18));
                                obj.strOriMoney = "現:" + cs.getString(7) + " 票:" + cs.getString(8) + " 匯:" + cs.getString(18);
                                obj.strMoney = "訂:" + cs.getString(9) + " 票:" + cs.getString(10) + " 墊:" + cs.getString(17);
                            }
                        }

                        // A kind outside these lists still adds the group, with only SEARCH and
                        // strTime filled.
                        listGroup.add(obj);					
                    }
					cs.moveToNext();
				}
			}
			// Second pass: load the item children of each kept head, dropping heads that have no
			// items.
			if(listGroup.size() > 0){
				int count = 0;
				StringBuffer bufList = new StringBuffer();
				while(count < listGroup.size()){
					if(bufList.length()>0)
						bufList.delete(0, bufList.length());
					bufList.append("select GOODSNO,GOODSNAME,UNITPRICE,PIC,RATE,P0,P1,DISCOUNT,COLORS,SIZES,PS,");
					// The quantity column is picked from the kind's first digit: mKind "31" sums
					// UNIT30 as SUM30.
					bufList.append(" sum(UNIT" + mKind.substring(0,1) + "0) as SUM" + mKind.substring(0,1) + "0,");
					bufList.append(" sum(UNIT) as SUMORD,sum(SUBPRICE) as SUMSUB,");
					bufList.append(" sum(RATEPRICE) as SUMRATE");
					bufList.append(",CREATEDATETIME  ");
					bufList.append(" from qitems WHERE FORMNO = ?");
					// Arguments follow the placeholders: form number, kind, then department when
					// filtered.
					List<String> itemArgs = new ArrayList<String>();
					itemArgs.add(listGroup.get(count).SEARCH);
					itemArgs.add(mKind);
					if(!mDept.equalsIgnoreCase("SOS")) {
						bufList.append(" and QKIND = ? and DEPTNO = ?");
						itemArgs.add(mDept);
					}
                    else
                        bufList.append(" and QKIND = ?");
					// Lines with the same goods, price, attributes and creation time collapse into
					// one child with summed quantities and amounts, newest first.
					bufList.append(" group by GOODSNO,GOODSNAME,UNITPRICE,PIC,RATE,P0,P1,DISCOUNT,COLORS,SIZES,PS,CREATEDATETIME order by CREATEDATETIME desc");
					csItem = db.rawQuery(bufList.toString(), itemArgs.toArray(new String[itemArgs.size()]));
					List<PxData> list = new ArrayList<PxData>();
					if(csItem == null){
						listGroup.remove(count);
					}else if(csItem.getCount() > 0){
						csItem.moveToFirst();
						for(int i=0;i<csItem.getCount();i++){
							PxData pxData = new PxData();
							pxData.iFormdate = listGroup.get(count).SEARCH;
							pxData.iGoods = csItem.getString(csItem.getColumnIndex("GOODSNO"));
							pxData.iCreatetime = csItem.getString(csItem.getColumnIndex("CREATEDATETIME"));

                            if(nHintDisc==0)
								pxData.iName = csItem.getString(csItem.getColumnIndex("GOODSNAME"))+"("+csItem.getString(csItem.getColumnIndex("PS"))+")";
							else
								pxData.iName = csItem.getString(csItem.getColumnIndex("GOODSNAME"));
							pxData.iPic = csItem.getString(csItem.getColumnIndex("PIC"));
							// iCompany starts as the summed SUBPRICE and is blanked below when
							// money is hidden for kinds 10, 20 and 21.
							pxData.iCompany = "=$:" + csItem.getString(csItem.getColumnIndex("SUMSUB"));
							if(nKind == 10){
								// Kind 10 uses the summed UNIT10 as its count and shows cost P1,
								// RATE and UNITPRICE unless PSWD is 1.
								pxData.iImpo = "共:"+csItem.getString(csItem.getColumnIndex("SUM10")) + "件";
								if(PSWD == 1){
									pxData.iCountry = "";
									pxData.iNumber = "";
									pxData.iMoney = "";
                                    pxData.iCompany = "";
								}else {
									pxData.iCountry = "成本:" + csItem.getString(csItem.getColumnIndex("P1"));
									pxData.iNumber = csItem.getString(csItem.getColumnIndex("RATE"));
									pxData.iMoney = "x 外幣:" + csItem.getString(csItem.getColumnIndex("UNITPRICE"));
								}
							}else if(nKind == 20 || nKind == 21){
								pxData.iCountry = csItem.getString(csItem.getColumnIndex("COLORS"));
								pxData.iNumber = csItem.getString(csItem.getColumnIndex("SIZES"));
								pxData.iImpo = "共:" +csItem.getString(csItem.getColumnIndex("SUM" + mKind.substring(0,1) + "0")) + "件";
								if(PSWD == 1) {
									pxData.iMoney = "";
									pxData.iCompany = "";
								}else {
									pxData.iMoney = "單價:" + csItem.getString(csItem.getColumnIndex("UNITPRICE"));
								}
							}else{
								pxData.iCountry = csItem.getString(csItem.getColumnIndex("COLORS"));
								pxData.iNumber = csItem.getString(csItem.getColumnIndex("SIZES"));
								pxData.iMoney = "單價:" + csItem.getString(csItem.getColumnIndex("UNITPRICE"));
								pxData.iImpo = "共:" + csItem.getString(csItem.getColumnIndex("SUM" + mKind.substring(0,1) + "0")) + "件";
							}
							list.add(pxData);
							csItem.moveToNext();
						}
						// A child list is appended only for a kept group, which keeps listChild
						// index-aligned with listGroup as the adapter requires.
						listChild.add(list);
					}else{
						listGroup.remove(count);
						// the next group has moved into this index
						count--;
					}
					csItem.close();
					count++;
				}
			}
			cs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// setData keeps these lists as they are, notify redraws the list, and only then is the
		// database closed.
		mExpandAdapter.setData(listGroup, listChild);
		mExpandAdapter.notifyDataSetChanged();
		db.close();
		// The search filter applies to a single load; the next reload without arguments shows the
		// unfiltered range.
		QUA = null;
		ANS = null;
	}

    /**
     * Loads the detail view. Each day in the range becomes one group, with totals summed from four
     * grouped qhead queries; each child is a head dated on that day by form, settlement or order
     * date. pstart and pend must be ten-character dates with separators at offsets 4 and 7. field
     * and condition form an extra raw SQL test, added to every query when both are non-empty.
     */
    public void getGroupBatchData(Context pContext, String pstart, String pend, String field, String condition) {
        LinkedList<GroupData> tempGroupList = new LinkedList<GroupData>();
        LinkedList<List<PxData>> data = new LinkedList<List<PxData>>();

        if (mGroupList != null)
            mGroupList.clear();


        SQLiteDatabase db = Utilis.getDB(pContext);



        try {
            StringBuffer sql = new StringBuffer();
            // The compact yyyyMMdd forms feed DateUtil to size the per-day table. This runs before
            // the '/' to '-' rewrite, which does not matter because only the digits are cut out.
            String firstDate = pstart.substring(0, 4) + pstart.substring(5, 7) + pstart.substring(8, 10);
            String endDate = pend.substring(0, 4) + pend.substring(5, 7) + pend.substring(8, 10);
            long endDD = DateUtil.getDateTime(endDate);
            long firstDD = DateUtil.getDateTime(firstDate);

            // maxday is the day count from DateUtil.computerDiffDate; dayCata gets maxday + 10
            // rows, one per date slot.
            int maxday = DateUtil.computerDiffDate(endDD, firstDD);

            if (pstart != null && pstart.length() > 0)
                if (pstart.indexOf("/") > 0)
                    pstart = pstart.replace("/", "-");

            if (pend != null && pend.length() > 0)
                if (pend.indexOf("/") > 0)
                    pend = pend.replace("/", "-");

            {
                // 10 characters per date; the first slot is a placeholder
                StringBuffer maxitem = new StringBuffer();
                maxitem.append("9999999999");
                // Each dayCata row holds eleven sums for one date: 0 BSUM, 1 COSTS, 2 ATOT, 3
                // CASH, 4 CARD, 5 ORDCASH, 6 ORDCARD, 7 DISMONEY, 8 TRCASH, 9 ATM, 10 BSUM still
                // unsettled.
                int dayCata[][] = new int[maxday + 10][11];
                sql.delete(0, sql.toString().length());

                sql.append("select FORMDATE,");

                // Result columns: 0 date, 1 ASUM, 2 BSUM, 3 ATOT, 4 COSTS, 5 DISMONEY, 6 TRCASH, 7
                // ATM.
                sql.append("sum(ASUM) ,sum(BSUM) ,sum(ATOT) ,sum(COSTS),sum(DISMONEY),sum(TRCASH),sum(ATM)");
                sql.append(" from qhead");
                List<String> args = new ArrayList<String>();
                sql.append(" where FORMDATE >= ?");
                args.add(pstart);

                sql.append(" and FORMDATE <= ?");
                args.add(pend);


                // Argument order matches the placeholders: the two dates, kind, then department.
                if (mDept.equalsIgnoreCase("SOS")) {
                    sql.append(" and QKIND = ?");
                    args.add(String.valueOf(mKind));
                } else {
                    sql.append(" and QKIND = ? and DEPTNO = ?");
                    args.add(String.valueOf(mKind));
                    args.add(mDept);
                }


                sql.append(" and ISCONFIRM ='Y'");
                if (field != null && field.length() > 0 && condition != null && condition.length() > 0) {
                    sql.append(" and ");
                    sql.append(field);
                    sql.append(condition);
                }
                sql.append(" group by FORMDATE ");


                Cursor c1 = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                if (c1 != null && c1.getCount() > 0) {
                    c1.moveToFirst();

                    for (int mm = 0; mm < c1.getCount(); mm++) {
                        int nn = -1;
                        String strArri = c1.getString(0);
                        // A date already in maxitem is found by text search, and its slot is the
                        // offset divided by 10. In '9999999999' followed by two dates, the second
                        // date sits at offset 20, which is slot 2.
                        nn = maxitem.toString().indexOf(strArri);
                        if (nn < 0) {
                            nn = 0;
                            // A new date is inserted before the first slot for which
                            // Utilis.compare_Date returns false. The rows from that slot upward
                            // shift one place and the slot gets a fresh zero row. If no slot
                            // qualifies, nn stays 0 and the date is appended as the last slot.
                            for (int x = 1; x < (maxitem.toString().length() / 10); x++) {

                                if (Utilis.compare_Date(strArri, maxitem.toString().substring(10 * x, 10 * (x + 1)))) {//比較大小
                                } else {
                                    maxitem.insert(10 * x, strArri);

                                    for (int y = (maxitem.toString().length() / 10); y > x; y--)
                                        for (int z = 0; z < 11; z++)
                                            dayCata[y][z] = dayCata[y - 1][z];
                                    // the inserted date's slot starts from zero
                                    dayCata[x] = new int[11];

                                    nn = x;
                                    break;
                                }
                            }
                            if (nn == 0) {
                                maxitem.append(strArri);
                                nn = (maxitem.toString().length() / 10) - 1;
                            }
                        } else nn = nn / 10;


                        // Kind 10 adds BSUM and COSTS, other kinds add BSUM and DISMONEY, and all
                        // add ATOT. With PSWD 1, kinds 10, 20 and 21 zero their money slots
                        // instead, while the count still accumulates.
                        if (nKind == 10) {

                            if(PSWD==1)
                            {
                                dayCata[nn][0] = 0;
                                dayCata[nn][1] = 0;
                                dayCata[nn][2] += c1.getInt(3);

                            }else {
                                dayCata[nn][0] += c1.getInt(2);
                                dayCata[nn][1] += c1.getInt(4);
                                dayCata[nn][2] += c1.getInt(3);
                            }
                        } else if(nKind == 20 || nKind == 21 ){
                            if(PSWD==1){
                                dayCata[nn][0] = 0;
                                dayCata[nn][2] += c1.getInt(3);
                                dayCata[nn][7] = 0;
                            }
                            else{
                                dayCata[nn][0] += c1.getInt(2);
                                dayCata[nn][2] += c1.getInt(3);
                                dayCata[nn][7] +=c1.getInt(5);
                            }


                        } else {
                            dayCata[nn][0] += c1.getInt(2);
                            dayCata[nn][2] += c1.getInt(3);
                            dayCata[nn][7] +=c1.getInt(5);
                        }
                        c1.moveToNext();
                    }
                }
                c1.close();


                // The second query groups by settlement date (FINEDATE) and keeps only dates with
                // some cash, card, TRCASH or ATM.
                sql = sql.delete(0, sql.toString().length());
                sql.append("select FINEDATE,");

                sql.append("sum(CASH) as CASHS,sum(CARD) as CARDS,sum(TRCASH),sum(ATM)");
                sql.append(" from qhead");
                args.clear();
                sql.append(" where FINEDATE >= ?");
                args.add(pstart);

                sql.append(" and FINEDATE <= ?");
                args.add(pend);

                if (mDept.equalsIgnoreCase("SOS")) {
                    sql.append(" and QKIND = ?");
                    args.add(String.valueOf(mKind));
                } else {
                    sql.append(" and QKIND = ? and DEPTNO = ?");
                    args.add(String.valueOf(mKind));
                    args.add(mDept);
                }

                sql.append(" and (ISCONFIRM ='Y' )");

                if (field != null && field.length() > 0 && condition != null && condition.length() > 0) {
                    sql.append(" and ");
                    sql.append(field);
                    sql.append(condition);
                }
                sql.append(" group by FINEDATE ");
                sql.append(" HAVING sum(CASH)<>0 or sum(CARD)<>0"+" or sum(TRCASH)<>0 or sum(ATM)<>0");

                c1 = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                if (c1.getCount() > 0) {
                    c1.moveToFirst();

                    for (int mm = 0; mm < c1.getCount(); mm++) {
                        int nn = -1;
                        String strArri = c1.getString(0);
                        nn = maxitem.toString().indexOf(strArri);
                        if (nn < 0) {
                            nn = 0;
                            for (int x = 1; x < (maxitem.toString().length() / 10); x++) {

                                if (Utilis.compare_Date(strArri, maxitem.toString().substring(10 * x, 10 * (x + 1)))) {//比較大小
                                } else {
                                    maxitem.insert(10 * x, strArri);

                                    for (int y = (maxitem.toString().length() / 10); y > x; y--)
                                        for (int z = 0; z < 11; z++)
                                            dayCata[y][z] = dayCata[y - 1][z];
                                    // the inserted date's slot starts from zero
                                    dayCata[x] = new int[11];

                                    nn = x;
                                    break;
                                }
                            }
                            if (nn == 0) {
                                maxitem.append(strArri);
                                nn = (maxitem.toString().length() / 10) - 1;
                            }
                        } else nn = nn / 10;

                        // Result columns 1 to 4 are CASH, CARD, TRCASH and ATM, stored in slots 3,
                        // 4, 8 and 9.
                        dayCata[nn][3] += c1.getInt(1);
                        dayCata[nn][4] += c1.getInt(2);


                        dayCata[nn][8] += c1.getInt(3);
                        dayCata[nn][9] += c1.getInt(4);

                        c1.moveToNext();
                    }
                }
                c1.close();

                // The third query groups deposits by order date, counting confirmed heads and
                // heads checked but not yet confirmed.
                sql = sql.delete(0, sql.toString().length());
                sql.append("select ORDDATE,");

                sql.append("sum(ORDCASH) as CASHS,sum(ORDCARD) as CARDS");
                sql.append(" from qhead");
                args.clear();
                sql.append(" where ORDDATE >= ?");
                args.add(pstart);

                sql.append(" and ORDDATE <= ?");
                args.add(pend);

                if (mDept.equalsIgnoreCase("SOS")) {
                    sql.append(" and QKIND = ?");
                    args.add(String.valueOf(mKind));
                } else {
                    sql.append(" and QKIND = ? and DEPTNO = ?");
                    args.add(String.valueOf(mKind));
                    args.add(mDept);
                }

                sql.append(" and (ISCONFIRM ='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");

                if (field != null && field.length() > 0 && condition != null && condition.length() > 0) {
                    sql.append(" and ");
                    sql.append(field);
                    sql.append(condition);
                }
                sql.append(" group by ORDDATE ");
                sql.append(" HAVING sum(ORDCASH)<>0 or sum(ORDCARD)<>0 ");
                c1 = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                if (c1.getCount() > 0) {
                    c1.moveToFirst();

                    for (int mm = 0; mm < c1.getCount(); mm++) {
                        int nn = -1;
                        String strArri = c1.getString(0);
                        nn = maxitem.toString().indexOf(strArri);
                        if (nn < 0) {
                            nn = 0;
                            for (int x = 1; x < (maxitem.toString().length() / 10); x++) {

                                if (Utilis.compare_Date(strArri, maxitem.toString().substring(10 * x, 10 * (x + 1)))) {//比較大小
                                } else {
                                    maxitem.insert(10 * x, strArri);

                                    for (int y = (maxitem.toString().length() / 10); y > x; y--)
                                        for (int z = 0; z < 11; z++)
                                            dayCata[y][z] = dayCata[y - 1][z];
                                    // the inserted date's slot starts from zero
                                    dayCata[x] = new int[11];

                                    nn = x;
                                    break;
                                }
                            }
                            if (nn == 0) {
                                maxitem.append(strArri);
                                nn = (maxitem.toString().length() / 10) - 1;
                            }
                        } else nn = nn / 10;

                        dayCata[nn][5] += c1.getInt(1);
                        dayCata[nn][6] += c1.getInt(2);

                        c1.moveToNext();
                    }
                }
                c1.close();


                // The fourth query sums BSUM of confirmed heads whose FINEDATE is <= ' ' into slot
                // 10, shown as 賒.
                sql = sql.delete(0, sql.toString().length());
                sql.append("select FORMDATE,sum(BSUM) from qhead");
                args.clear();
                sql.append(" where FORMDATE >= ? and FORMDATE <= ?");
                args.add(pstart);
                args.add(pend);

                if (mDept.equalsIgnoreCase("SOS")) {
                    sql.append(" and QKIND = ?");
                    args.add(String.valueOf(mKind));
                } else {
                    sql.append(" and QKIND = ? and DEPTNO = ?");
                    args.add(String.valueOf(mKind));
                    args.add(mDept);
                }
                sql.append(" and ISCONFIRM ='Y'");
                sql.append(" and FINEDATE<=' '");


                if (field != null && field.length() > 0 && condition != null && condition.length() > 0) {
                    sql.append(" and ");
                    sql.append(field);
                    sql.append(condition);
                }

                sql.append(" group by FORMDATE ");


                c1 = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                int totalCur = c1.getCount();
                if (totalCur > 0) {
                    c1.moveToFirst();
                    for (int mm = 0; mm < c1.getCount(); mm++) {
                        int nn = -1;
                        String strArri = c1.getString(0);
                        nn = maxitem.toString().indexOf(strArri);
                        if (nn < 0) {
                            nn = 0;
                            for (int x = 1; x < (maxitem.toString().length() / 10); x++) {

                                if (Utilis.compare_Date(strArri, maxitem.toString().substring(10 * x, 10 * (x + 1)))) {//比較大小
                                } else {
                                    maxitem.insert(10 * x, strArri);

                                    for (int y = (maxitem.toString().length() / 10); y > x; y--)
                                        for (int z = 0; z < 11; z++)
                                            dayCata[y][z] = dayCata[y - 1][z];
                                    // the inserted date's slot starts from zero
                                    dayCata[x] = new int[11];

                                    nn = x;
                                    break;
                                }
                            }
                            if (nn == 0) {
                                maxitem.append(strArri);
                                nn = (maxitem.toString().length() / 10) - 1;
                            }
                        } else {
                            nn = nn / 10;
                        }
                        dayCata[nn][10] += c1.getInt(1);

                        c1.moveToNext();
                    }
                }
                c1.close();

                // Groups are built from slot 1 onward, in the order maxitem holds the dates.
                for (int x = 1; x < (maxitem.toString().length() / 10); x++) {
                    GroupData m = new GroupData();
                    m.strPic = "";



                    if (nKind != 10) {
                        m.SEARCH = "" + maxitem.toString().substring(10 * x, (10 * x) + 10);
                        m.strTextG1 = "" + maxitem.toString().substring(10 * x, (10 * x) + 10);
                        // Other kinds show count and discount, then due (BSUM), paid as cash +
                        // card + order cash + order card + ATM, and unsettled. Slots 3 to 6
                        // holding 300, 0, 100 and 0 with slot 9 at 50 give 實:450. Zero parts are
                        // left out of the money lines.
                        m.strTextG2 = "總計:"+dayCata[x][2]+"件 折讓:"+dayCata[x][7];
                        m.strText1 =pKind[(nKind/10)-1];
                        // For kinds 20 and 21, PSWD 1 blanks every money line.
                        if((nKind==20 ||nKind==21) && PSWD==1){
                            m.strText2 = "";
                            m.strOriMoney = "";
                            m.strMoney = "";

                        }else {
                            m.strText2="應收:"+dayCata[x][0]+" /實:"+(dayCata[x][3]+dayCata[x][4]+dayCata[x][5]+dayCata[x][6]+dayCata[x][9])+"/賒:"+dayCata[x][10];

                            m.strOriMoney ="";
                            if(dayCata[x][3]!=0)
                                m.strOriMoney+="現金:"+dayCata[x][3];
                            if(dayCata[x][4]!=0)
                                m.strOriMoney+=" /票:"+dayCata[x][4];
                            if(dayCata[x][9]!=0)
                                m.strOriMoney+=" /匯:"+dayCata[x][9];

                            m.strMoney = "";
                            if(dayCata[x][5]!=0)
                                m.strMoney+="訂金:"+dayCata[x][5];
                            if(dayCata[x][6]!=0)
                                m.strMoney+=" /票:"+dayCata[x][6];
                            if(dayCata[x][8]!=0)
                                m.strMoney+=" /墊:"+dayCata[x][8];


                        }



                    } else {
                        m.SEARCH = "" + maxitem.toString().substring(10 * x, 10 * x + 10);
                        m.strTextG1 = "" + maxitem.toString().substring(10 * x, 10 * x + 10);
                        // Kind 10 shows the count, BSUM as 外幣, COSTS as 合計 and the same paid sum
                        // as 實付.
                        m.strTextG2 = "總:" + dayCata[x][2] + "件";
                        m.strText1 = pKind[(nKind / 10) - 1];

                        if (PSWD == 1) {
                            m.strText2 = "";
                            m.strMoney = "";
                            m.strOriMoney = "";

                        } else {
                            m.strText2 = "外幣:" + dayCata[x][0] + "/賒:" + dayCata[x][10];
                            m.strMoney = "合計:" + dayCata[x][1];
                            m.strOriMoney = "實付:" + (dayCata[x][3] + dayCata[x][4] + dayCata[x][5] + dayCata[x][6] + dayCata[x][9]);
                        }

                    }

                    tempGroupList.add(m);

                }

                // For each day, the children are the heads confirmed on that form date or
                // settlement date, or confirmed or checked-but-unconfirmed on that order date,
                // ordered by form number.
                if (tempGroupList.size() > 0) {
                    StringBuffer sql1 = new StringBuffer();
                    for (int i = 0; i < tempGroupList.size(); i++) {
                        if (sql1.length() > 0)
                            sql1.delete(0, sql1.length());

                        sql1.append("select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,");
                        sql1.append("CASH,CARD,ORDCASH,ORDCARD,HANDNO,COSTS,FINEDATE,ORDDATE,EMPID,EMPNAME,DISMONEY,TRCASH,ATM,CREATEDATETIME from qhead ");
                        args.clear();
                        // The outer parenthesis opened here is closed by the kind clause below,
                        // and the same date is bound as three separate arguments.
                        sql1.append("  where (( FORMDATE = ?");
                        args.add(tempGroupList.get(i).SEARCH);
                        sql1.append(" and ISCONFIRM = 'Y')");


                        sql1.append(" or ( FINEDATE = ?");
                        args.add(tempGroupList.get(i).SEARCH);
                        sql1.append(" and ISCONFIRM = 'Y')");

                        sql1.append(" or (ORDDATE = ?");
                        args.add(tempGroupList.get(i).SEARCH);
                        sql1.append(" and (ISCONFIRM = 'Y' or (ISCHECK='Y' and ISCONFIRM='N')))");

                        if (mDept.equalsIgnoreCase("SOS")) {
                            sql1.append(") and QKIND = ?");
                            args.add(String.valueOf(mKind));
                        } else {
                            sql1.append(") and QKIND = ? and DEPTNO = ?");
                            args.add(String.valueOf(mKind));
                            args.add(mDept);
                        }

                        if (field != null && field.length() > 0 && condition != null && condition.length() > 0) {
                            sql1.append(" and ");
                            sql1.append(field);
                            sql1.append(condition);
                        }

                        sql1.append(" order by FORMNO");

                        c1 = db.rawQuery(sql1.toString(), args.toArray(new String[0]));
                        List<PxData> tempData = new ArrayList<PxData>();
                        // Every day in tempGroupList came from a head that this query also
                        // matches, so while the table is unchanged a child list is added for each
                        // day and data stays aligned with the groups.
                        if (c1 != null && c1.getCount() > 0) {
                            c1.moveToFirst();
                            for (int mm = 0; mm < c1.getCount(); mm++) {
                                PxData pxData = new PxData();
                                pxData.iFormdate = c1.getString(0);
                                // iGoods holds 'USER/USERNAME', and LongClick takes the part
                                // before '/' as mUser. iName holds CREATEDATETIME, which rep_today
                                // prints from its seventh character on.
                                pxData.iGoods=c1.getString(2)+"/"+c1.getString(3);
                                pxData.iName = c1.getString(20);

                                pxData.iPic = "";

                                // Kind 10 reads the supplier picture and, unless PSWD is 1, shows
                                // BSUM plus TRCASH as the cost total and COSTS as the foreign
                                // total.
                                if (nKind == 10){
                                    Cursor csCust = db.rawQuery("select pic from qfact where FACTNO=?", new String[]{String.valueOf(c1.getString(2))});
                                    if (csCust.getCount() > 0) {
                                        csCust.moveToFirst();
                                        pxData.iPic = csCust.getString(0);
                                    }
                                    csCust.close();
                                    if(PSWD==1){
                                        pxData.iImpo = "";
                                        pxData.iMoney = "";
                                    }
                                    else{
                                        pxData.iImpo = "成本合計"+(c1.getInt(6)+c1.getInt(18));
                                        pxData.iMoney= "外幣合計"+c1.getString(12);
                                    }


                                    pxData.iNumber = "(" + c1.getString(11) + "件)(折:" + c1.getString(17) + ")";



                                } else {
                                    pxData.iCountry = c1.getString(4);


                                    // Other kinds read the customer picture; iCountry holds
                                    // EMPID/EMPNAME.
                                    Cursor csCust = db.rawQuery("select pic from qcust where CUSTNO=?", new String[]{String.valueOf(c1.getString(2))});
                                    if (csCust.getCount() > 0) {
                                        csCust.moveToFirst();
                                        pxData.iPic = csCust.getString(0);
                                    }
                                    csCust.close();

                                    if((nKind==20 || nKind==21) && PSWD==1){
                                        pxData.iCountry = c1.getString(15)+"/"+c1.getString(16);
                                        pxData.iImpo = "";
                                        pxData.iMoney = "現:";
                                        pxData.iCompany = "訂:";

                                    }else {
                                            pxData.iCountry = c1.getString(15)+"/"+c1.getString(16);
                                            // Received rounds CASH + CARD + ORDCASH + ORDCARD +
                                            // ATM, so 200.0 + 0 + 50.0 + 0 + 30.0 shows 收280.
                                            // Parts reading as 0 are left out of the 現 and 訂
                                            // lines.
                                            pxData.iImpo = "應:"+c1.getInt(6)+"收"+Math.round(c1.getDouble(7)+c1.getDouble(8)+c1.getDouble(9)+c1.getDouble(10)+c1.getDouble(19));
                                            pxData.iMoney = "現:";
                                            if(Utilis.toInt(c1.getString(7))!=0)
                                                pxData.iMoney += c1.getString(7);
                                            if(Utilis.toInt(c1.getString(8))!=0)
                                                pxData.iMoney += " 票:"+c1.getString(8);

                                        if(Utilis.toInt(c1.getString(19))!=0) //匯
                                            pxData.iMoney += " 匯:"+c1.getString(19);

                                        pxData.iCompany = "訂:";
                                        if(Utilis.toInt(c1.getString(9))!=0)
                                            pxData.iCompany += c1.getString(9);
                                        if(Utilis.toInt(c1.getString(10))!=0)
                                            pxData.iCompany += " 票:"+c1.getString(10);

                                        if(Utilis.toInt(c1.getString(18))!=0)
                                            pxData.iCompany += " 墊:"+c1.getString(18);

                                    }

                                    // The discount note appears only when DISMONEY reads as
                                    // non-zero.
                                    if (Utilis.toInt(c1.getString(17)) != 0)
                                        pxData.iNumber = "(" + c1.getString(11) + "件)(折:" + c1.getString(17) + ")";
                                    else
                                        pxData.iNumber = "(" + c1.getString(11) + "件)";



                                }

                                tempData.add(pxData);

                                c1.moveToNext();
                            }
                            data.add(tempData);
                        }

                        c1.close();
                    }
                }



            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // setData replaces the adapter lists even after an exception, so a partly built day list
        // is shown as it is.
        mExpandAdapter.setData(tempGroupList, data);
        mExpandAdapter.notifyDataSetChanged();
        db.close();
    }

	/**
	 * Paints all five sort buttons green and the given one yellow. Hidden buttons are painted too,
	 * so every id must exist in the layout.
	 */
	private void resetButton(int bid) {
    	((Button) findViewById(R.id.btn_sort_pic)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_cate)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_number)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_company)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_keepa)).setBackgroundResource(R.drawable.keypad_green);

        ((Button) findViewById(bid)).setBackgroundResource(R.drawable.keypad_yellow);
	}
	
	/**
	 * Asks for a password and clerk number before an edit (Cmd 0) or a delete (any other Cmd),
	 * then calls modifyF with that Cmd.
	 */
	private void askPSWD(final int Cmd)
	{
		final String pass= Utilis.getStringSet(this, "password_preference", "");
		if (pass.length() < 2)return; //密碼長度不足2則不予核對
		
		// Reached only when the stored password has two or more characters; the return above ends
		// the request without calling modifyF.
		View pWhoLayout = LayoutInflater.from(this).inflate(R.layout.exinput, null);
		TextView tv = (TextView)pWhoLayout.findViewById(R.id.TextView01);
		final EditText edtReg = (EditText)pWhoLayout.findViewById(R.id.edtReg);
		TextView tv2 = (TextView)pWhoLayout.findViewById(R.id.TextView02);
		final EditText edtWho = (EditText)pWhoLayout.findViewById(R.id.edPswd);
		 
		edtReg.setText("");
		edtWho.setText(""); 
		
		tv.setText("密碼:");
		tv2.setText("櫃員編號:");
		
		// The dialog cannot be cancelled, so only its OK button closes it.
		if (Cmd==0)
		{
			new AlertDialog.Builder(this)
					.setTitle("修改單據")
					.setMessage("請輸入密碼及櫃員編號").setView(pWhoLayout).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Only the first two characters of the stored password are
									// compared, ignoring case: with 'ab1234' stored, typing 'AB'
									// passes. The clerk number must be non-empty. On a mismatch
									// the dialog closes without any action.
									String pass0= Utilis.getStringSet(QPosff.this, "password_preference", "").substring(0, 2);							
									if (edtReg.getText().toString().equalsIgnoreCase(pass0) && edtWho.getText().toString().length()>0)
									{
										whoDel = edtWho.getText().toString();
										modifyF(0); 
									}
								}
							}).setCancelable(false).show();						 
		}
		else
		{
    		new AlertDialog.Builder(this)
			.setTitle("刪除單據")
			.setMessage("請輸入密碼及櫃員編號").setView(pWhoLayout).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog,
								int which) {
							String pass0= Utilis.getStringSet(QPosff.this, "password_preference", "").substring(0, 2);
							
							if (edtReg.getText().toString().equalsIgnoreCase(pass0) && edtWho.getText().toString().length()>0)
							{
								whoDel = edtWho.getText().toString();
								modifyF(1); 
							}
						}
					}).setCancelable(false).show();		
		}	 
 
			 
	}
	
	//取得該日的傳票與現金等等之金額
	private void rep_today(int groupPos, int JustPrint) {

		// Prints the daily summary of a detail-mode day group to the label printer. groupPos
		// indexes mExpandAdapter.groups, whose strTextG1 is the date. JustPrint 1 also prints the
		// item lines of each document.
		GroupData datag = mExpandAdapter.groups.get(groupPos);

		SQLiteDatabase db = Utilis.getDB(this);

		String formDate = String.valueOf(datag.strTextG1);
		// The department filter is mDept when one is set, otherwise the own department.
		String deptNo = (!mDept.equalsIgnoreCase("SOS")) ? mDept : deptStr[0];

		// Retail totals for heads with TRADETYPE '5' dated that day by form, settlement or order
		// date.
		String SQL = "select sum(BSUM),sum(ATOT),sum(CASH),sum(CARD),sum(ORDCASH),sum(ORDCARD),sum(DISMONEY),sum(ATM) from qhead where (FORMDATE=?"
				+ " or FINEDATE=? or ORDDATE=?"
				+ ") and TRADETYPE='5' and QKIND=? ";
		SQL = SQL + " and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))";
		SQL = SQL + " and DEPTNO=?";
		Cursor trade5 = db.rawQuery(SQL, new String[] { formDate, formDate, formDate, String.valueOf(mKind), deptNo });

		String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split(",");
		// COMPANY field 7 equal to '0' turns printing off. Field 0 gives the header name and field
		// 8 chooses the layout.
		if (!compStr[7].equalsIgnoreCase("0")) {

			// A day with no children prints nothing.
			int count = mExpandAdapter.getChildrenCount(groupPos);
			if (count > 0) {
				String sepa = "\r\n";
				StringBuffer sPrintB = new StringBuffer();
				// 'XXXX' is a four-character slot, filled with the label length once the layout is
				// done.
				sPrintB.append("^QXXXX,0,0" + sepa);
				// COMPANY field 8 below 3 selects the narrow layout (^W56), otherwise the wide one
				// (^W80).
				if (Utilis.toInt(compStr[8])<3)
					sPrintB.append("^W56" + sepa);
				else
					sPrintB.append("^W80" + sepa);

				sPrintB.append("^H8" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0" + sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11" + sepa
						+ "~R20" + sepa + "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);

				// Loca is the running vertical position. Each printed line adds to it, and its
				// final value sizes the label.
				int Loca = 30;

				//前行
				Loca += 2;
				sPrintB.append("AZ,8," + Loca + ",2,2,0,0," + compStr[0] + sepa);
				Loca += 50;
				sPrintB.append("AZ,8," + Loca + ",1,2,0,0," + datag.strTextG1 + " "+ pKind[nKind/10 - 1] +"日結單" + sepa);

				// Unsettled total over all dates for this kind and department: BSUM minus cash,
				// card, deposits and ATM.
				String SQL1 = "select sum(BSUM)-(sum(CASH)+sum(CARD)+sum(ORDCASH)+sum(ORDCARD)+sum(ATM))"
						+ " from qhead where QKIND=? ";
				SQL1 = SQL1 + " and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))";
				SQL1 = SQL1 + " and DEPTNO=?";
				Cursor allcs = db.rawQuery(SQL1, new String[] { String.valueOf(mKind), deptNo });
				allcs.moveToFirst();

				Loca += 21;
				sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
				Loca += 35;
				sPrintB.append("AZ,50," + Loca + ",1,1,0,0,合計未結算金額:" + allcs.getInt(0) + sepa);

                if (Utilis.toInt(compStr[8])<3) {
                    Loca +=2;
                    sPrintB.append("AZ,10," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
                    Loca += 50;
                    for (int i = 0; i < count; i++) {
                        PxData data = mExpandAdapter.getData(groupPos, i);
                        //第1行 品名和入庫
                        sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iGoods + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iImpo + sepa);
                        Loca += 30;
                        // iName holds the creation time; printing it from the seventh character
                        // needs at least six characters.
                        sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iFormdate + "(" + data.iName.substring(6) + ")" + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iMoney + sepa);
                        Loca += 30;
                        sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iCountry + data.iFormdate + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iCompany + sepa);
                        Loca += 5;
                        sPrintB.append("AZ,10," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
                        Loca += 30;

                        if (JustPrint == 1) {
                            // Item lines for this document follow only when JustPrint is 1.
                            Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40,UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[] { String.valueOf(data.iFormdate) });
                            if (ask.getColumnCount() > 0) {
                                Loca += 5;
                                while (ask.moveToNext()) {
                                    sPrintB.append("AZ,13," + Loca + ",1,1,0,0," + ask.getString(0) + "(" + ask.getString(2) + ")" + ask.getString(1) + sepa);

                                    Loca += 30;
                                    // The unit column is chosen from QKIND: column QKIND / 10 + 3
                                    // gives 4 (UNIT10) for kind 10 and 6 (UNIT30) for kind 31.
                                    sPrintB.append("AZ,23," + Loca + ",1,1,0,0," + ask.getString(ask.getInt(3) / 10 + 3) + "件" + " X " + ask.getString(8) + " X " + ask.getString(9) + " % = " + ask.getString(10) + " (" + ask.getString(11) + ")" + sepa);
                                    // No extra gap is added after the last item line.
                                    if (!ask.isLast())
                                        Loca += 30;
                                }
                                Loca += 5;
                                sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                                Loca += 35;
                            }
                            ask.close();
                        }
                    }

                    //後段
                    sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strTextG2 + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strText2 + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strOriMoney + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strMoney + sepa);
                    Loca += 35;
                    sPrintB.append("AZ,8," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
                    Loca += 35;

                    if (trade5.getCount() > 0) {
                        trade5.moveToFirst();
                        sPrintB.append("AZ,10," + Loca + ",1,2,0,0,零售應收:" + trade5.getDouble(0) + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,2,0,0,件數:" + trade5.getDouble(1) + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,10," + Loca + ",1,2,0,0,零售現金:" + trade5.getDouble(2) + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(3) + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,10," + Loca + ",1,2,0,0,零售訂金:" + trade5.getDouble(4) + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(5) + sepa);
                        Loca += 50;
                    }
                } else
                {
                    Loca +=2;
                    sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                    Loca += 50;
                    for (int i = 0; i < count; i++) {
                        PxData data = mExpandAdapter.getData(groupPos, i);
                        sPrintB.append("AZ,15," + Loca + ",1,1,0,0,單號:" + data.iFormdate + sepa);
                        sPrintB.append("AZ,320," + Loca + ",1,1,0,0,(" + data.iName + ")" + sepa);
                        Loca += 30;
                        sPrintB.append("AZ,15," + Loca + ",1,1,0,0," + data.iGoods + sepa);
                        sPrintB.append("AZ,320," + Loca + ",1,1,0,0," + data.iCountry + data.iNumber + sepa);
                        Loca += 30;
                        sPrintB.append("AZ,15," + Loca + ",1,1,0,0," + data.iImpo + sepa);
                        sPrintB.append("AZ,225," + Loca + ",1,1,0,0," + data.iMoney + sepa);
                        sPrintB.append("AZ,425," + Loca + ",1,1,0,0," + data.iCompany + sepa);
                        Loca += 5;
                        sPrintB.append("AZ,15," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                        Loca += 40;

                        if (JustPrint == 1) {
                            Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40,UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[] { String.valueOf(data.iFormdate) });
                            if (ask.getColumnCount() > 0) {
                                while (ask.moveToNext()) {
                                    sPrintB.append("AZ,18," + Loca + ",1,1,0,0," + ask.getString(0) + "(" + ask.getString(2) + ")" + ask.getString(1) + sepa);

                                    Loca += 30;
                                    sPrintB.append("AZ,28," + Loca + ",1,1,0,0," + ask.getString(ask.getInt(3) / 10 + 3) + "件" + " X " + ask.getString(8) + " X " + ask.getString(9) + " % = " + ask.getString(10) + " (" + ask.getString(11) + ")" + sepa);
                                    if (!ask.isLast())
                                        Loca += 30;
                                }
                                Loca += 5;
                                sPrintB.append("AZ,15," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                                Loca += 35;
                            }
                            ask.close();
                        }
                    }

                    //後段
                    sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + datag.strTextG2 + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + datag.strText2 + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + datag.strOriMoney + sepa);
                    sPrintB.append("AZ,350," + Loca + ",1,2,0,0," + datag.strMoney + sepa);
                    Loca += 35;
                    sPrintB.append("AZ,15," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                    Loca += 35;

                    if (trade5.getCount() > 0) {
                        trade5.moveToFirst();
                        sPrintB.append("AZ,15," + Loca + ",1,2,0,0,零售應收:" + trade5.getDouble(0) + sepa);
                        sPrintB.append("AZ,350," + Loca + ",1,2,0,0,件數:" + trade5.getDouble(1) + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,15," + Loca + ",1,2,0,0,零售現金:" + trade5.getDouble(2) + sepa);
                        sPrintB.append("AZ,350," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(3) + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,15," + Loca + ",1,2,0,0,零售訂金:" + trade5.getDouble(4) + sepa);
                        sPrintB.append("AZ,350," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(5) + sepa);
                    }
                }

				allcs.close();
				trade5.close();

				String SQL2 = "select * from qmacc where FORMDATE=? and DEPTNO=?"
						+ " and QNOM<>'0000'"
						+ " and QNOM<>'9600'"
						+ " order by CTIME";
				// Non-sales income and expense rows for that date and the own department, except
				// items 0000 and 9600, in time order.
				Cursor csMacc = db.rawQuery(SQL2, new String[] { formDate, deptStr[0] });
				double maccCash = 0;

				if (csMacc.getCount() > 0) {
					Loca += 40;
					sPrintB.append("AZ,15," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
					Loca += 30;
					sPrintB.append("AZ,60," + Loca + ",1,2,0,0,營業外收支明細: " + sepa);
					Loca += 50;
					while (csMacc.moveToNext()) {
						//項目 1


						sPrintB.append("AZ,15," + Loca + ",1,1,0,0,項目: " + csMacc.getString(csMacc.getColumnIndex("QNOM")) + "/" + csMacc.getString(csMacc.getColumnIndex("QATYPE")) + "/經手:"
								+ csMacc.getString(csMacc.getColumnIndex("EMPID")) + "/" + csMacc.getString(csMacc.getColumnIndex("EMPNAME")) + sepa);
						Loca += 30;
						sPrintB.append("AZ,15," + Loca + ",1,1,0,0,收: " + csMacc.getDouble(csMacc.getColumnIndex("MINTO")) +
								"/支:" + csMacc.getDouble(csMacc.getColumnIndex("MOUT")) + "/PS: " + csMacc.getString(csMacc.getColumnIndex("PS")) + sepa);
						Loca += 30;
						// maccCash nets MINTO minus MOUT over all the rows.
						maccCash+=(csMacc.getDouble(csMacc.getColumnIndex("MINTO")) - csMacc.getDouble(csMacc.getColumnIndex("MOUT")));
					}
					int cashM = 0;
					// Cash is read back from the group's strOriMoney text. For '現金:300 /票:50' the
					// text between '現金:' and the first '/' is '300 ', which goes to Utilis.toInt;
					// with no '/' the rest of the text is used. Cash 300 with rows netting 60
					// prints 360.0.
					String MM = datag.strOriMoney.toString();
					if (MM.indexOf("現金")>=0) {
						if (MM.indexOf("/")>0) {
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金")+3, MM.indexOf("/")));
						} else
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金:")+3));
					}
					sPrintB.append("AZ,15," + Loca + ",1,1,0,0,本日現金結存 : " + (cashM + maccCash) + sepa);
					Loca += 30;
				}
				csMacc.close();

				// The database is closed before any network work starts.
				db.close();

				Loca += 80;

				if (sPrintB.toString().length() > 0) {
                    // The label length is Loca / 7.32, padded to four digits and written over
                    // 'XXXX'. Loca 732 gives 100, so the header becomes ^Q0100,0,0.
                    String lenS = "0000"+(int)(Loca/7.32);
                    sPrintB.replace(2, 6, lenS.substring(lenS.length()-4, lenS.length()));
					sPrintB.append("E" + sepa);
					// Printer host and port come from BAR_IP fields 4 and 5.
					String address= Utilis.getIni(this, "SYS", "BAR_IP", 4); 
					int port = Utilis.toInt( Utilis.getIni(this, "SYS", "BAR_IP", 5));

					Socket socket = null;

					try {
						socket = new Socket();
						// Utilis.connect is given a 2000 ms limit.
						Utilis.connect(socket, address, port, 2000);

						DataOutputStream out = new DataOutputStream(socket.getOutputStream());

						// The command text is sent to the printer as BIG5 bytes.
						byte[] data = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");

						Utilis.write(out, data);

						// The toast appears only when the write returns normally; connection
						// failures pass silently.
						Toast.makeText(this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();


					} catch (UnknownHostException e1) {
						// 連線失敗時不提示, 由 finally 關閉 socket
					} catch (SocketException e1) {
						// 同上
					} catch (IOException e1) {
						// 同上
					} finally {
						if (socket != null) {
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}

		}

	}

    /**
     * Edits (flag 0) or deletes (any other flag) the document mKey after a confirm dialog. Choice
     * 1 in either dialog performs the action; any other choice does nothing.
     */
    private void modifyF(int flag)// Modify Record
    {
        if (flag == 0) // Modify
        {
            DialogUtilis.showDialog(this, "變更交易!!直接進入編輯?", -1,
                    new String[]{"取消", "變更交易?"}, new IDialog() {
                        @Override
                        public void onDialogFinish(int which, String prevValue) {
                            switch (which) {
                                case 1:
                                    try {
                                        // Same licence check as elsewhere: a blocked state shows
                                        // the notice and stops.
                                        if (isPass >= 6 || isPass == 3 || isPass == 4) {
                                            ProgressDialog mProgress = new ProgressDialog(QPosff.this);
                                            mProgress.setCancelable(true);
                                            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫0900000000客服");
                                            mProgress.show();
                                            return;
                                        }

                                        SQLiteDatabase db = Utilis.getDB(QPosff.this);
                                        // Before editing, the head and its items are marked
                                        // unconfirmed, and the head gets TR 'Y1', the bank name
                                        // and the clerk. QKIND is matched by its first digit:
                                        // mKind "31" gives LIKE '3%', which covers 30 and 31.
                                        db.execSQL("update  qhead  set TR='Y1',ISCONFIRM='N'" +
                                                ",BANKNAME=?,PS2=? where FORMNO=?" +
                                                " and QKIND LIKE ?",
                                                new Object[]{mBankn, whoDel, mKey, mKind.substring(0, 1) + "%"});
                                        db.execSQL("update  qitems  set ISCONFIRM='N' where FORMNO=?" +
                                                " and QKIND LIKE ?",
                                                new Object[]{mKey, mKind.substring(0, 1) + "%"});
                                        db.close();
                                        Intent intent = new Intent();

                                        // APos opens in mode 1 on this form, and its OK result
                                        // reloads the list in onActivityResult.
                                        intent.putExtra("pos_mode", 1);
                                        intent.putExtra("pos_formno", mKey);
                                        intent.putExtra("pos_qkind", nKind);
                                        intent.putExtra("pos_dept", mDept);
                                        intent.putExtra("pos_where", 0);
                                        intent.putExtra("pos_group", mGroupMode);

                                        intent.setClass(QPosff.this, APos.class);
                                        QPosff.this.startActivityForResult(intent, RESULT_APOS);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;

                            }
                        }
                    });
        } else// Delete
        {
            DialogUtilis.showDialog(this, "單號: " + mKey + "確定整張單刪除?", -1,
                    new String[]{"不要刪除", "當真刪除!!@#$%?"}, new IDialog() {
                        @Override
                        public void onDialogFinish(int which, String prevValue) {
                            switch (which) {
                                case 1:
                                    try {
                                        SQLiteDatabase db = Utilis.getDB(QPosff.this);
                                        // Item rows are deleted first, whatever then happens to
                                        // the head.
                                        db.execSQL("delete from qitems where FORMNO=?", new Object[]{mKey});
                                        Cursor csH = db.rawQuery("select TR,QKIND from qhead where FORMNO=?", new String[]{mKey});
                                        if (csH.getCount() > 0) {
                                            csH.moveToFirst();
                                            // Without cloud the head row is removed. With cloud it
                                            // stays as a deletion marker: TR 'Y2', ID '1008',
                                            // QKIND set to the first digit plus '2' (30 becomes
                                            // 32), a new CREATEDATETIME from characters 2 to 13 of
                                            // the system time, and both flags 'N'.
                                            if (of_line == 0) {
                                                db.execSQL("delete from qhead where FORMNO=?", new Object[]{mKey});
                                            } else {
                                                db.execSQL("update qhead set TR='Y2',ID='1008',QKIND=?" +
                                                        ",CREATEDATETIME=?,ISCONFIRM='N',ISCHECK='N'" +
                                                        ",BANKNAME=?,PS2=? where FORMNO=?",
                                                        new Object[]{mKind.substring(0, 1) + "2",
                                                                DateUtil.getSystemTime().substring(2, 14),
                                                                mBankn, whoDel, mKey});

                                                // Only of_line 1 pushes the marker to the cloud,
                                                // after a 500 ms sleep.
                                                if (of_line == 1) {
                                                    SystemClock.sleep(500);
                                                    DBCloud.aa1_aa0_update_HI(QPosff.this);
                                                }

                                            }
                                        }
                                        csH.close();
                                        db.close();
                                        Toast.makeText(QPosff.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
                                        // Reloads so the deleted document leaves the list.
                                        getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                                        mExpandAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Maps range modes to abMode: 100 gives summary (0); 101, 102, 103, 106 and 107 give detail
     * (1). Any other value leaves abMode as it is.
     */
    private void checkABMode(int kind) {
        switch (kind) {
            case 100:
                abMode = 0;
                break;
            case 101:
                abMode = 1;
                break;
            case 102:
                abMode = 1;
                break;
            case 103:
                abMode = 1;
                break;
            case 106:
                abMode = 1;
                break;
            case 107:
                abMode = 1;
                break;
        }
    }

    /**
     * Moves the selected document or goods (mKey, mGoods, mTime, mUser) between kinds through
     * PosUtilis.changeItems, using locas, via20 and qkind, then posts the returned text to the
     * server when online.
     */
    private void changeItems(final int via20, int qkind) {
        // The test reduces to cloud on and Utilis.haveInternet false; only in that case is the
        // change refused.
        if (of_line != 0 && (Utilis.haveInternet(this) == false || of_line == 0)) {
            Toast.makeText(this, "網路不正常,無法進行交易!!!!", Toast.LENGTH_SHORT).show();
        } else {
            // The local change runs first, and its returned text becomes the SERVERSTR field of
            // the post. With of_line 0 only the local change runs.
            String returnStr = PosUtilis.changeItems(QPosff.this, aDept, mUser, mKey, mGoods, mKind, mTime, locas, via20, qkind, f123, 0);
            if (Utilis.haveInternet(this) && of_line != 0) {
                // bfstr collects the values and bfstrF the matching field names, both separated by
                // '!#%', so the nth value pairs with the nth name: UID, BANKNAME, DEPTNO, QPART,
                // ALONE, MODE, SERVERSTR, LUPDATET3, LUPDATE.
                StringBuffer bfstr = new StringBuffer();
                StringBuffer bfstrF = new StringBuffer();
                bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
                bfstr.append("!#%");
                bfstrF.append("UID");
                bfstrF.append("!#%");

                bfstr.append(mBankn);
                bfstr.append("!#%");
                bfstrF.append("BANKNAME");
                bfstrF.append("!#%");

                bfstr.append(aDept);
                bfstr.append("!#%");
                bfstrF.append("DEPTNO");
                bfstrF.append("!#%");

                bfstr.append(deptStr[5]);
                bfstr.append("!#%");
                bfstrF.append("QPART");
                bfstrF.append("!#%");

                bfstr.append("0!#%");
                bfstrF.append("ALONE");
                bfstrF.append("!#%");

                // MODE is sent empty: only the separator is added.
                bfstr.append("!#%");
                bfstrF.append("MODE");
                bfstrF.append("!#%");

                bfstr.append(returnStr.toString());
                bfstr.append("!#%");
                bfstrF.append("SERVERSTR");
                bfstrF.append("!#%");

                bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 3));
                bfstr.append("!#%");
                bfstrF.append("LUPDATET3");
                bfstrF.append("!#%");

                // LUPDATE comes last and has no trailing separator.
                bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 4));
                bfstrF.append("LUPDATE");

                // split drops trailing empty strings, so an empty LUPDATE leaves fields one
                // shorter than fieldFs. The loop below runs over fields, so that name is then
                // simply not sent.
                String[] fields = bfstr.toString().split("!#%");
                String[] fieldFs = bfstrF.toString().split("!#%");

                Log.i("DOWNLOAD_bufDtr", bfstr.toString() + "___" + bfstrF.toString());

                new Thread() {
                    public void run() {
                        try {
                            // The URL is built from IMPORT fields 0 and 1 joined with
                            // File.separator, which is '/' on Android.
                            String uriAPI = "http://" + importStr[0] + File.separator + importStr[1] + File.separator + "aa1_aa0_gvor.php";
                            HttpPost httpRequest = new HttpPost(uriAPI);
                            // Post運作傳送變數必須用NameValuePair[]陣列儲存
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            for (int x = 0; x < fields.length; x++)
                                params.add(new BasicNameValuePair(fieldFs[x], fields[x]));

                            DefaultHttpClient httpClient = new DefaultHttpClient();
                            try {
                                // 發出HTTP request
                                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                // 取得HTTP response
                                HttpResponse httpResponse = httpClient.execute(httpRequest);
                                // 若狀態碼為200 ok
                                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                    // 取出回應字串
                                    final String strResult = EntityUtils.toString(httpResponse.getEntity());
                                    // Only a 200 reply is passed on, and mHandlerGVOB handles it
                                    // on the main thread.
                                    mHandlerGVOB.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Connection resources are released whether or not the request
                                // worked.
                                httpClient.getConnectionManager().shutdown();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();// 開始執行緒

            }
        }
    }


    /**
     * Builds the two-picker range view for mode 107 and presets the fields to the first and last
     * day of the current month. Picker changes update mYear1 through mDay2 at once.
     */
    private View makeDateDialog() {
        View view = LayoutInflater.from(QPosff.this).inflate(R.layout.search_date, null, false);

        Calendar c = Calendar.getInstance();
        //開始:本月第一天, 結束:本月最後一天
        c.set(Calendar.DATE, 1);
        mYear1 = c.get(Calendar.YEAR);
        mMonth1 = c.get(Calendar.MONTH) + 1;
        mDay1 = c.get(Calendar.DATE);
        // The first day of next month minus one day is the last day of this month, for example 30
        // in a 30-day month.
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DATE, -1);
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH) + 1;
        mDay2 = c.get(Calendar.DATE);

        //開始
        dp1 = (DatePicker) view.findViewById(R.id.dp1);
        // DatePicker months start at 0, so the stored month is reduced by one here and raised by
        // one in the listener.
        dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear1 = year;
                mMonth1 = monthOfYear + 1;
                mDay1 = dayOfMonth;
            }
        });

        //結束
        dp2 = (DatePicker) view.findViewById(R.id.dp2);
        dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear2 = year;
                mMonth2 = monthOfYear + 1;
                mDay2 = dayOfMonth;
            }
        });
        return view;
    }

    /**
     * Handles every button on the screen by switching on the view id. Each sort button sets abMode
     * and mGroupMode, repaints the buttons, reloads the list and runs the DBCloud sync.
     */
    class MainClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(QPosff.this);
            switch (id) {
                case R.id.btn_sort_number:
                    // The sort buttons for group modes 0, 1 and 3 force range mode 100 and
                    // collapse the range to its start day.
                    if (mMode != 100) {
                        mMode = 100;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("下一日");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
                        mEndDay = mStartDay;
                    }
                    resetButton(v.getId());
                    abMode = 0;
                    mGroupMode = 0;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    setCondition();
                    DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
                    DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
                    break;
                case R.id.btn_sort_cate:
                    if (mMode != 100) {
                        mMode = 100;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("下一日");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
                        mEndDay = mStartDay;
                    }
                    resetButton(v.getId());
                    abMode = 0;
                    mGroupMode = 1;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
                    DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
                    setCondition();
                    break;
                // Open documents (group mode 2) keep the current mode and range, because that load
                // ignores dates.
                case R.id.btn_sort_company:
                    resetButton(v.getId());
                    abMode = 0;
                    mGroupMode = 2;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
                    DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
                    setCondition();
                    break;
                case R.id.btn_sort_keepa:
                    if (mMode != 100) {
                        mMode = 100;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("下一日");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
                        mEndDay = mStartDay;
                    }
                    resetButton(v.getId());
                    abMode = 0;
                    mGroupMode = 3;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
                    DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
                    setCondition();
                    break;

                // Picture sort switches to day totals in detail mode for the current range.
                case R.id.btn_sort_pic:
                    abMode = 1;
                    resetButton(v.getId());
                    mGroupMode = 0;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    setCondition();
                    DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
                    DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
                    break;

                case R.id.btn_fbatch:
                    // Search is offered only in detail mode or in group modes 1 and 3; otherwise
                    // the tap does nothing.
                    if (abMode == 1 || (abMode != 1 && (mGroupMode == 1 || mGroupMode == 3))) {
                        LayoutInflater factory = LayoutInflater.from(QPosff.this);
                        final View textEntryView = factory.inflate(R.layout.fbatch, null);
                        final EditText edtReg = (EditText) textEntryView.findViewById(R.id.edtsh);

                        edtReg.setText("");

                        new AlertDialog.Builder(QPosff.this).setTitle(getString(R.string.detail_msg_fpos))
                                .setView(textEntryView).setNeutralButton("開始搜尋", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       boolean isParse = false;
                                       SQLiteDatabase db = Utilis.getDB(QPosff.this);
                                       Cursor cs = null;
                                       QUA = null;
                                       ANS = null;
                                       String QstartDay = "";
                                       String QendDay = "";
                                       StringBuffer bufSH = new StringBuffer();
                                       // Tried in turn until one matches: a leading '+' searches
                                       // the BSUM text; otherwise exact USER, then FORMNO prefix,
                                       // then exact USERNAME, then FORMDATE text when the input's
                                       // first '-' is at its third character or later. A match
                                       // takes the latest FORMDATE and sets a window reaching back
                                       // 60, 30, 3, 30 or 0 days respectively.
                                       if (edtReg.length() > 0) {
                                           // A leading "+" searches BSUM; otherwise try USER, FORMNO, USERNAME, then FORMDATE
                                           if ((edtReg.getText().toString().substring(0, 1)).equalsIgnoreCase("+")) {
                                               // An aggregate query returns one row even with no
                                               // match, so a miss shows up as a null max value,
                                               // which the null check catches.
                                               bufSH.append("select distinct max(FORMDATE) from qhead");
                                               bufSH.append(" where BSUM like ? and QKIND='"
                                                   + mKind + "'");
                                               cs = db.rawQuery(bufSH.toString(),
                                                   new String[] { "%" + edtReg.getText().toString().substring(1) + "%" });
                                               if (cs != null && cs.getCount() > 0) {
                                                   cs.moveToFirst();
                                                   QendDay = cs.getString(0);
                                                   if (QendDay != null && QendDay.length() > 0) {
                                                       QendDay = QendDay.replace("-", "/");
                                                       QstartDay = Utilis.addDate(QendDay, -60);

                                                       QUA = "" + " BSUM like '%";
                                                       // The value is quoted by hand, doubling single
                                                       // quotes, because it must sit inside the LIKE
                                                       // pattern: input +125 gives the clause and BSUM like
                                                       // '%125%'.
                                                       ANS = (edtReg.getText().toString().substring(1)).replace("'", "''") + "%' ";
                                                       isParse = true;
                                                   }
                                               }
                                           } else {
                                               bufSH.delete(0, bufSH.toString().length());
                                               bufSH.append("select distinct max(FORMDATE) from qhead");
                                               bufSH.append(" where USER =? and QKIND='" + mKind + "'");
                                               cs = db.rawQuery(bufSH.toString(), new String[] { edtReg.getText().toString() });
                                               if (cs != null && cs.getCount() > 0) {
                                                   cs.moveToFirst();
                                                   QendDay = cs.getString(0);
                                                   if (QendDay != null && QendDay.length() > 0) {
                                                       QendDay = QendDay.replace("-", "/");
                                                       QstartDay = Utilis.addDate(QendDay, -30);
                                                       QUA = "" + " USER =";
                                                       ANS = DatabaseUtils.sqlEscapeString(edtReg.getText().toString()) + " ";
                                                       isParse = true;
                                                   }
                                               }
                                               if (!isParse) {
                                                   bufSH.delete(0, bufSH.toString().length());
                                                   bufSH.append("select distinct max(FORMDATE) from qhead");
                                                   bufSH.append(" where FORMNO LIKE ? and QKIND='" + mKind + "'");
                                                   cs = db.rawQuery(bufSH.toString(), new String[] { edtReg.getText().toString() + "%" });
                                                   if (cs != null && cs.getCount() > 0) {
                                                       cs.moveToFirst();
                                                       QendDay = cs.getString(0);
                                                       if (QendDay != null && QendDay.length() > 0) {
                                                           QendDay = QendDay.replace("-", "/");
                                                           QstartDay = Utilis.addDate(QendDay, -3);

                                                           QUA = "" + " FORMNO LIKE ";
                                                           ANS = DatabaseUtils.sqlEscapeString(edtReg.getText().toString() + "%") + " ";

                                                           isParse = true;
                                                       }
                                                   }
                                               }
                                               if (!isParse) {
                                                   bufSH.delete(0, bufSH.toString().length());
                                                   bufSH.append("select distinct max(FORMDATE) from qhead");
                                                   bufSH.append(" where USERNAME =? and QKIND='" + mKind + "'");
                                                   cs = db.rawQuery(bufSH.toString(), new String[] { edtReg.getText().toString() });
                                                   if (cs != null && cs.getCount() > 0) {
                                                       cs.moveToFirst();
                                                       QUA = "" + " USERNAME=";
                                                       ANS = DatabaseUtils.sqlEscapeString(edtReg.getText().toString()) + " ";
                                                       QendDay = cs.getString(0);
                                                       if (QendDay != null && QendDay.length() > 0) {
                                                           QendDay = QendDay.replace("-", "/");
                                                           QstartDay = Utilis.addDate(QendDay, -30);
                                                           isParse = true;
                                                       }
                                                   }
                                               }

                                               if (!isParse) {
                                                   if (edtReg.getText().toString().indexOf("-") >= 2) {
                                                       bufSH.delete(0, bufSH.toString().length());
                                                       bufSH.append("select distinct max(FORMDATE) from qhead");
                                                       bufSH.append(" where FORMDATE LIKE ? and QKIND='" + mKind
                                                           + "'");
                                                       cs = db.rawQuery(bufSH.toString(),
                                                           new String[] { "%" + edtReg.getText().toString() + "%" });
                                                       if (cs != null && cs.getCount() > 0) {
                                                           cs.moveToFirst();
                                                           QUA = ""
                                                               + " FORMDATE LIKE ";
                                                           ANS = DatabaseUtils.sqlEscapeString("%"
                                                               + edtReg.getText().toString() + "%") + " ";
                                                           QendDay = cs.getString(0);
                                                           if (QendDay != null
                                                               && QendDay.length() > 0) {
                                                               QendDay = QendDay.replace("-", "/");
                                                               QstartDay = QendDay;
                                                               // Only the date search also moves the stored range
                                                               // to the found date.
                                                               mStartDay = mEndDay = QendDay;
                                                               isParse = true;
                                                           }
                                                       }
                                                   }
                                               }
                                           }
                                           db.close();
                                           cs.close();
                                       }
                                       // On a hit the found window is loaded with the filter.
                                       // mStartDay and mEndDay keep their values except after the
                                       // date search.
                                       if (isParse && QUA.length() > 0) {
                                           setCondition();
                                           getGroupData(QPosff.this, QstartDay, QendDay, QUA,
                                               ANS);
                                       } else {
                                           // On no hit, or empty input, the filter is cleared and
                                           // only today is shown.
                                           QUA = null;
                                           ANS = null;
                                           mEndDay = Utilis.getCurrentDate();
                                           mEndDay = mEndDay.replace("-", "/");
                                           mStartDay = mEndDay;
                                           setCondition();
                                           getGroupData(QPosff.this, mStartDay, mEndDay,
                                               null, null);
                                       }
                                   }
                               }).setNegativeButton("離開", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       QUA = null;
                                       ANS = null;
                                       mEndDay = Utilis.getCurrentDate();
                                       mEndDay = mEndDay.replace("-", "/");
                                       mStartDay = mEndDay;
                                       setCondition();
                                       getGroupData(QPosff.this, mStartDay, mEndDay, null,
                                           null);
                                   }
                               }).show();
                    }

                    break;
                // Steps the range back by the mode's unit; mode 103 recomputes the end from the
                // new start. Other modes keep the range but still reload.
                case R.id.btn_prev_date:
                    switch (mMode) {
                        case 100:// 昨天
                            mStartDay = Utilis.addDate(mStartDay, -1);
                            mEndDay = Utilis.addDate(mEndDay, -1);
                            break;
                        case 101:
                            mStartDay = Utilis.addDate(mStartDay, -1);
                            mEndDay = Utilis.addDate(mEndDay, -1);
                            break;
                        case 102:// 上周
                            mStartDay = Utilis.addDate(mStartDay, -7);
                            mEndDay = Utilis.addDate(mEndDay, -7);
                            break;
                        case 103:// 上个月
                            mStartDay = Utilis.addMonth(mStartDay, -1, true);
                            mEndDay = Utilis.addMonth(mStartDay, +1);
                            break;
                    }
                    setCondition();
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    break;
                case R.id.btn_next_date:
                    switch (mMode) {
                        case 100:// 明天
                            mStartDay = Utilis.addDate(mStartDay, +1);
                            mEndDay = Utilis.addDate(mEndDay, +1);
                            break;
                        case 101:
                            mStartDay = Utilis.addDate(mStartDay, +1);
                            mEndDay = Utilis.addDate(mEndDay, +1);
                            break;
                        case 102:// 下周
                            mStartDay = Utilis.addDate(mStartDay, +7);
                            mEndDay = Utilis.addDate(mEndDay, +7);
                            break;
                        case 103:// 下个月
                            mStartDay = Utilis.addMonth(mStartDay, 1, true);
                            mEndDay = Utilis.addMonth(mStartDay, +1);
                            break;
                    }
                    setCondition();
                    getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    break;
                case R.id.btn_qmacc:
                    Intent intent3 = new Intent();
                    intent3.setClass(QPosff.this, QMacc.class);
                    intent3.putExtra("search_mode", 101);
                    intent3.putExtra("search_group", 1);
                    startActivity(intent3);
                    break;
                case R.id.btn_state:
                    Intent impos = new Intent();
                    impos.setClass(QPosff.this, QRep_01.class);
                    startActivity(impos);
                    break;
                case R.id.btn_new:
                    // Licence check; otherwise APos opens in mode 0 for a new document. mGroupMode
                    // is set to 2 first, so the reload after an OK result lists open documents.
                    if (isPass >= 6 || isPass == 3 || isPass == 4) {
                        ProgressDialog mProgress = new ProgressDialog(QPosff.this);
                        mProgress.setCancelable(true);
                        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Example:0900000000客服");
                        mProgress.show();

                    } else {
                        Utilis.runVibrate(QPosff.this);
                        Intent register = new Intent();
                        mGroupMode = 2;
                        register.putExtra("pos_mode", 0);
                        register.putExtra("pos_qkind", nKind);
                        register.putExtra("pos_dept", mDept);
                        register.putExtra("pos_where", 0);
                        register.putExtra("pos_group", mGroupMode);
                        register.setClass(QPosff.this, APos.class);
                        startActivityForResult(register, RESULT_APOS);
                    }
                    break;
                // Opens the account report for the department (the own department when all are
                // shown); its result comes back under RESULT_REP_02.
                case R.id.btn_account:
                    Intent im = new Intent();
                    String Dept = mDept;
                    if (mDept.equalsIgnoreCase("SOS"))
                        Dept = aDept;
                    im.putExtra("QRep_Dept", Dept);
                    im.putExtra("QRep_02", nKind);
                    im.putExtra("QRep_who", "QPosff");
                    im.putExtra("QRep_user", "");
                    im.setClass(QPosff.this, QRep_02.class);
                    startActivityForResult(im, RESULT_REP_02);
                    break;
                case R.id.btn_exit: // 離開
                    finish();
                    break;
                case R.id.text_duration:
                    // Tapping the date label switches to a week from the start day (end = start +
                    // 7) or, when already in mode 102, back to a single day. Both paths show day
                    // totals.
                    if (mMode != 102) {
                        mMode = 102;
                        mEndDay = Utilis.addDate(mStartDay, 7);
                        resetButton(R.id.btn_sort_pic);
                        mGroupMode = 0;
                        abMode = 1;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("下一週");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
                        setCondition();
                        getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    } else {
                        mMode = 100;
                        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_next_date)).setText("下一日");
                        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
                        mEndDay = mStartDay;
                        resetButton(R.id.btn_sort_pic);
                        mGroupMode = 0;
                        abMode = 1;
                        setCondition();
                        getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                    }
                    break;

            }
        }

    }

	/**
	 * Adapter of the hidden plain list, with rows from mList. getItem and getData return null and
	 * getItemId returns 0, so rows cannot be looked up through it.
	 */
	class ItemAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		public ItemAdapter(Context context){
		    super();
		    mInflater=LayoutInflater.from(context);
		}
		public int getCount() {
		    return mList.size();
		}
		public Object getItem(int position) {
		    return null;
		}
		public long getItemId(int position) {
		    return 0;
		}
		public PxData getData(int Position) {
		    return null;
		}		
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder  holder;
			// Rows are recycled: a view is inflated only when convertView is null, and its child
			// views are cached in a ViewHolder tag.
			if(convertView==null) {
				convertView=mInflater.inflate(R.layout.list_posh, null);
				holder=new ViewHolder();
				holder.imageItem=(ImageView)convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo=(TextView)convertView.findViewById(R.id.text_pgoodsno);
				
				holder.textImpo=(TextView)convertView.findViewById(R.id.text_pimpo);
				holder.textName=(TextView)convertView.findViewById(R.id.text_pname);
				holder.textMoney=(TextView)convertView.findViewById(R.id.text_pmoney);
				holder.textNumber =(TextView)convertView.findViewById(R.id.text_pnumber);   
				holder.textCountry=(TextView)convertView.findViewById(R.id.text_pcountry);
				holder.textCompany=(TextView)convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
				
			} else {
				holder =(ViewHolder)convertView.getTag();    
			}
			NumberFormat nf=new DecimalFormat("0.00");
			final PxData pxData=mList.get(position);
			
			// Pictures are scaled to 80 by 80 through Utilis.getScaleBitmap.
			holder.imageItem.setImageBitmap(Utilis.getScaleBitmap(pxData.iPic, 80,80));
			holder.textGoodsNo.setText(pxData.iGoods);		
			holder.textName.setText(pxData.iName);	
			holder.textCountry.setText(pxData.iCountry);
			holder.textCompany .setText(pxData.iCompany);
			holder.textNumber .setText(pxData.iNumber);			
			
			return convertView;
		}
		private class ViewHolder{
			ImageView imageItem;			
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;		 
			TextView textMoney;
			TextView textItime;
			TextView textNumber;
			TextView textCountry;
			TextView textCompany;
		}		
   }

	/**
	 * Adapter of the visible list. groups and childs must have the same length, with one child
	 * list per group, and other code reads groups directly.
	 */
	class ExpandItemAdapter extends BaseExpandableListAdapter {
		private Context context;
        private AsyncImageFileLoader asyncImageFileLoader;
		LinkedList<GroupData> groups=new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs=new LinkedList<List<PxData>>();
		public ExpandItemAdapter(Context context){
			this.context=context;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}
		/**
		 * Clears the old lists in place, then keeps the new ones by reference, so anyone still
		 * holding the old lists sees them emptied.
		 */
		public void setData(LinkedList<GroupData> groups,LinkedList<List<PxData> >childs){
			if(this.groups!=null){this.groups.clear();}
			if(this.childs!=null){this.childs.clear();}
			this.groups=groups;
			this.childs=childs;
		}
		public PxData getData(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which is why hasStableIds returns false.
			return (long)childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {			
			PxData pxData=childs.get(groupPosition).get(childPosition);
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHolder  holder;
			if(convertView==null) {
				convertView=inflater.inflate(R.layout.list_posh, null);
				holder=new ViewHolder();
				holder.imageItem=(ImageView)convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo=(TextView)convertView.findViewById(R.id.text_pgoodsno);
				
				holder.textImpo=(TextView)convertView.findViewById(R.id.text_pimpo);
				holder.textName=(TextView)convertView.findViewById(R.id.text_pname);
				
				holder.textNumber =(TextView)convertView.findViewById(R.id.text_pnumber);
				holder.textMoney=(TextView)convertView.findViewById(R.id.text_pmoney);
				holder.textCountry=(TextView)convertView.findViewById(R.id.text_pcountry);
				holder.textCompany=(TextView)convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
				
			} else {
				holder =(ViewHolder)convertView.getTag();    
			}
			NumberFormat nf=new DecimalFormat("0.00");
            try{
    	       // A failure to load the picture is printed, and the row is still filled.
    	       if(pxData.iPic!=null && pxData.iPic.length()>0){
    	    	   holder.imageItem.setImageDrawable(Utilis.getResourceImage(QPosff.this, pxData.iPic));
    	       }else{    	        	        	       
    	        	holder.imageItem.setImageResource(R.drawable.icon_store);
    	        }                
    		}catch(Exception e){
    			e.printStackTrace();
    		}			
			// Detail rows show the form number in the name field; summary rows show the item name.
			if(abMode==1){
				holder.textName.setText(pxData.iFormdate);
			}else{
				holder.textName.setText(pxData.iName);	
			}
			holder.textGoodsNo.setText(pxData.iGoods);
			holder.textImpo.setText(pxData.iImpo);
			holder.textMoney.setText(pxData.iMoney);
			holder.textCountry .setText(pxData.iCountry);
			holder.textCompany .setText(pxData.iCompany);
			holder.textNumber .setText(pxData.iNumber);					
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
			return (long)groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			GroupData groupData=groups.get(groupPosition);
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final GroupViewHolder holder;			
			if(convertView==null){
				convertView=inflater.inflate(R.layout.plist_group, null);
				holder=new GroupViewHolder();
				holder.imageIcon=(ImageView)convertView.findViewById(R.id.img_icon);
				holder.text1=(TextView)convertView.findViewById(R.id.text1);
				holder.text2=(TextView)convertView.findViewById(R.id.text2);		
				holder.textMoney=(TextView)convertView.findViewById(R.id.textMoney);
				holder.textOriMoney=(TextView)convertView.findViewById(R.id.textOriMoney);
				holder.textG1=(TextView)convertView.findViewById(R.id.textg1);
				holder.textG2=(TextView)convertView.findViewById(R.id.textg2);
				holder.tTime=(TextView)convertView.findViewById(R.id.text_ttime);
				convertView.setTag(holder);				
			}else{
				holder=(GroupViewHolder)convertView.getTag();			
			}
			// Detail groups hide the icon.
			if(abMode==1){
				holder.imageIcon.setVisibility(View.GONE);				
			}else{
				 holder.imageIcon.setVisibility(View.VISIBLE);
		     try{
		        if(groupData.strPic!=null && groupData.strPic.length()>0){
		        	  holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QPosff.this, groupData.strPic));
		        }else{ 	      
		        	holder.imageIcon.setImageResource(R.drawable.icon_store);
		        }    	                
			}catch(Exception e){
				e.printStackTrace();
			}	
			}
			holder.text1.setText(groupData.strText1);
			holder.text2.setText(groupData.strText2);
			holder.textOriMoney.setText(groupData.strOriMoney);
			holder.textMoney.setText(groupData.strMoney);
			holder.textG1.setText(groupData.strTextG1);
			holder.textG2.setText(groupData.strTextG2);			
			holder.tTime.setText(groupData.strTime);
			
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
		private class GroupViewHolder{
			ImageView imageIcon;
			TextView text1;
			TextView text2;
			TextView textOriMoney;
			TextView textMoney;  			
			TextView textG1;  
			TextView textG2;  
			TextView tTime;  
		}
		private class ViewHolder{
			ImageView imageItem;			
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;		 
			TextView textMoney;
			TextView textItime;
			TextView textNumber;
			TextView textCountry;
			TextView textCompany;
		}
	}

	   /**
	    * Shows the child menu for a tapped row. The labels come from an INIH key chosen by view:
	    * M_COMPANY for group mode 2, M_CATEGORY for 1, M_NUMBER for 0 and 3, and M_PIC in detail
	    * mode.
	    */
	   class ExpandChildClick implements ExpandableListView.OnChildClickListener {
	    	@Override
	    	public boolean onChildClick(ExpandableListView parent, View v,
	    			final int groupPosition, final int childPosition,
	    			final long id) {
	    	
	    		Utilis.runVibrate(QPosff.this);
	    		if (abMode != 1)	 {
	    				if (mGroupMode == 2) {	    					
	    					btns = Utilis.getIni(QPosff.this,"INIH","M_COMPANY",9);
    					 }
	    				 else if (mGroupMode == 1) {
	    					btns = Utilis.getIni(QPosff.this,"INIH","M_CATEGORY",9);
	    				}else if (mGroupMode == 0) {
	    					btns = Utilis.getIni(QPosff.this,"INIH","M_NUMBER",9);
	    				}else {
	    					btns = Utilis.getIni(QPosff.this,"INIH","M_NUMBER",9);
	    				}
	    			
	    		}
	    		else {
	    			btns = Utilis.getIni(QPosff.this,"INIH","M_PIC",9);
	    		} 
	    		 bttns = btns.split(",");

    		// Needs at least nine labels; the tenth menu entry keeps its fixed label.
    		for (int i = 0; i < 9; i++) {
  			  menu_X[i] = bttns[i];
  		    }

    		DialogUtilis.showDialog(QPosff.this,"請選擇以下功能", -1,menu_X,new IDialog() {
  		   		public void onDialogFinish(int pos,String choice) {
	  		   			switch (pos) {
	  		   			case 0: {
	  		   				// Choice 0 opens the goods gallery, only in summary mode outside group
	  		   				// mode 0. nQhis starts from INIH QHIS field nKind / 10 and is replaced
	  		   				// when a partner record is found.
	  		   				int nQhis =  Utilis.toInt(Utilis.getIni(QPosff.this,"INIH","QHIS",nKind / 10));
	  		   				Intent intent = new Intent();
	  		   				GroupData datag = mExpandAdapter.groups.get(groupPosition);	  		   				 		   				
	  		   				PxData data = mExpandAdapter.getData(groupPosition,childPosition);
	  		   				 mKey = data.iFormdate;
	  		    			Bundle bundle = new Bundle();
	  		    			if (abMode != 1 && mGroupMode != 0){
	  		    					StringBuffer mySqlBuf = new StringBuffer();
										// The partner number is strTextG1 up to '/'. Kind 10 looks
										// it up in qfact (EMPID), other kinds in qcust (S2),
										// limited to TR equal to the first digit plus '0'. A value
										// other than '1' gives nQhis 1, and '1' gives 0.
										String keyNo = datag.strTextG1.substring(0,datag.strTextG1.indexOf("/"));
										if (nKind != 10)
											mySqlBuf.append("select DISCOUNT,S2 from qcust where  CUSTNO=?");
										else
											mySqlBuf.append("select DISCOUNT,EMPID from qfact where  FACTNO=?");										
										  String trCode = mKind.substring(0,1) + "0";
										  mySqlBuf.append(" and TR= ?");			    					
			    					SQLiteDatabase db = Utilis.getDB(QPosff.this);
			    					Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] {keyNo, trCode});
			    						if (cs.getCount() > 0) {		    								
			    								cs.moveToFirst();
			    								if (!cs.getString(1).equalsIgnoreCase("1"))
			    									nQhis = 1 ;
			    								else
			    									nQhis = 0;
			    								mDiscount = cs.getDouble(0);		    								
			    								}
			    						cs.close();
			    						db.close();
	  		    					  // Nine comma-separated fields: goods, nQhis, discount, form
	  		    					  // number, kind, 0, DEPT field 8, department, 0.
	  		    					  bundle.putString("GalleryChild", data.iGoods + "," + nQhis+ "," + mDiscount + "," + mKey + "," + mKind + ",0," + deptStr[8] + "," + mDept +",0");
	  		    					
		  		      				intent.setClass(QPosff.this,GalleryViewP.class);
		  		      				intent.putExtras(bundle);
		  		      				startActivityForResult(intent,RESULT_GALLERY);
	  		    			}
	  		    		else {
	  		    			Toast.makeText(QPosff.this, "此處不可以進入商品流覽!!",Toast.LENGTH_SHORT).show();
	  		    		}
	  		    			
	  		   			}break;
	  					case 1: {
	  					if (isPass >= 6 || isPass==3 || isPass==4) {
	  							ProgressDialog mProgress = new ProgressDialog(QPosff.this);
	  					        mProgress.setCancelable(true);
		  					    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  					    mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫AB:0900123456客服");
		  					    mProgress.show();
	  							}
	  					else if (abMode == 1 || mGroupMode == 0) {
	  							Intent intent = new Intent();
	  		    					intent.putExtra("pos_mode", 2);
	  		    					PxData data = mExpandAdapter.getData(groupPosition,childPosition);
	  		    					intent.putExtra("pos_formno",data.iFormdate);
		  		    				intent.putExtra("pos_qkind", nKind);
		  		    				intent.putExtra("pos_dept",mDept);  
		  		    				intent.putExtra("pos_where",0);  		      			
		  		    				intent.putExtra("pos_group",mGroupMode); 
	  		    				intent.setClass(QPosff.this,APos.class);
	  		    				startActivityForResult(intent,RESULT_APOS);
	  					} else																				
	  					{
		  		    				Intent intent = new Intent();
		  		    				intent.putExtra("pos_mode", 1);
		  		    				intent.putExtra("pos_formno",mExpandAdapter.getData(groupPosition,childPosition).iFormdate);
		  		    				intent.putExtra("pos_qkind", nKind);
		  		    				intent.putExtra("pos_dept",mDept); 
		  		    				intent.putExtra("pos_where",0);  		    				
		  		    				intent.putExtra("pos_group",mGroupMode);  		    				
		  		    				intent.setClass(QPosff.this, APos.class);
	  		    					startActivityForResult(intent,RESULT_APOS);	  		    				
	 		    				}
	  		    			}break;
	  						case 2: {							
		  							PxData data = mExpandAdapter.getData(groupPosition, childPosition);
		  							mKey = data.iFormdate;
		  							// 0: nothing to mark, 1: opened for editing, 2: mark the head as saved
		  							int canDo = 0;
		  							if (isPass >= 6 || isPass==3 || isPass==4) {
		  							}
		  							else {
			  							// Choice 2 works in summary mode only. Group modes 0 and 2
			  							// open QPosSave directly, in modes 2 and 1. Group mode 1
			  							// reads the head: ISCONFIRM 'O' or 'R' marks it saved
			  							// without a screen, any other value opens QPosSave, and a
			  							// missing head does nothing. Group mode 3 marks the head
			  							// saved.
			  							if (abMode == 0) {
			  				    			SQLiteDatabase db = Utilis.getDB(QPosff.this);
			  				    			if (mGroupMode == 0 || mGroupMode==2) {
				  									Intent intent = new Intent();
				  									if (mGroupMode == 0)
				  										intent.putExtra("pos_mode", 2);
				  									else
				  										intent.putExtra("pos_mode", 1);
				  									intent.putExtra("pos_npart", nPart);
				  									intent.putExtra("pos_formno", mKey);
				  									intent.putExtra("pos_qkind", nKind);
				  									intent.putExtra("pos_dept", mDept);
				  									intent.putExtra("pos_where", 0);
				  									intent.putExtra("pos_group", mGroupMode);
				  									intent.setClass(QPosff.this,QPosSave.class);
				  				                    startActivityForResult(intent,RESULT_QPOSAVE);  
			  				    			}else if (mGroupMode==1) {
												Cursor cs = db.rawQuery("select ISCONFIRM,ISCHECK from qhead where FORMNO=?",new String[] {String.valueOf(mKey)});
												if (cs.getCount() > 0) {	    								
				  		    								cs.moveToFirst();
				  		    								if (cs.getString(0).equalsIgnoreCase("O") || cs.getString(0).equalsIgnoreCase("R"))				  		      									
				  		    									canDo = 2 ;		  		    								
				  		    								else				  		    									
				  		    									canDo = 1;
	  		    								}
												cs.close();
												if (canDo != 0)  { 
				  		    								Intent intent = new Intent();				  		    								
				  		    								intent.putExtra("pos_mode",1);
				  		    								intent.putExtra("pos_npart", nPart);
				  		    								intent.putExtra("pos_formno",mKey);
				  		    								intent.putExtra("pos_qkind", nKind);
				  		    								intent.putExtra("pos_dept",mDept); 
				  		    								intent.putExtra("pos_where",0);
				  		    								intent.putExtra("pos_group", mGroupMode);
				  		    								intent.setClass(QPosff.this, QPosSave.class);
				  		                                	startActivityForResult(intent,RESULT_QPOSAVE);
			  		    								}
												} else {
												canDo = 2;
												}
			  				    			if (canDo == 2)  {
		        		                    	String sql[] = {"",""};
		        		                    	
												sql[0] = mKey;
												sql[1] =mKind;
												ContentValues value = new ContentValues();
												value.put("TR","Y1");												
												// Marking saved sets TR 'Y1' on the head with
												// exactly this form number and kind, then pushes to
												// the cloud when online.
												db.update("qhead",value,"FORMNO=? and QKIND=?",sql);	  		   
												Toast.makeText(QPosff.this, mKey+" 留貨預購已儲存完畢!!",Toast.LENGTH_SHORT).show();
												if (of_line != 0)
													if (Utilis.haveInternet(QPosff.this)) 
												        {
													      SystemClock.sleep(500);
													      DBCloud.aa1_aa0_update_HI(QPosff.this);									      	    										    	
												        }	  				    				  		    									  		    
							                   } 
			  								db.close();
			  							}
		  							}
	  						}break;
	  						case 3: {
	  								PxData data = mExpandAdapter.getData(groupPosition, childPosition);
	  								mGoods = data.iGoods;
	  								if (abMode == 0)  
	  								try {
												Bundle bundle = new Bundle();
												Intent intent = new Intent();
												// Choice 3 opens GalleryViewS with the goods number
												// in single quotes followed by ;0;1, in summary mode
												// only.
												bundle.putString("GalleryChild", "'"+ mGoods +"';0;1");
												intent.setClass(QPosff.this, GalleryViewS.class);
												intent.putExtras(bundle);
												startActivity(intent);
	  								}catch(Exception ex) {
												ex.printStackTrace();
	  								}catch(Throwable t) {
												throw t;
	  								}
	  						}break;
	  						case 4:  {
	  								
	  								PxData data = mExpandAdapter.getData(groupPosition, childPosition);
	  								mGoods = data.iGoods;
	  								if (abMode == 0) {
											try {
												Intent intent = new Intent();
												intent.putExtra("QHis_kind", nKind);
												// The history mode follows the group mode: 3 gives
												// 6, 1 gives 5, any other gives 1.
												if (mGroupMode == 3)	
													intent.putExtra("QHis_mode",6);
												else if (mGroupMode == 1)
													intent.putExtra("QHis_mode", 5);
												else
													intent.putExtra("QHis_mode", 1);												
												intent.putExtra("QHis_User","");
												intent.putExtra("QHis_Goods", mGoods);												
												intent.setClass(QPosff.this,	QHis.class);
												startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
									}
								
							}break;
	  		   				case 5:{
	  		   					   // Choice 5 builds a colour-by-size count grid for this goods
	  		   					   // line and opens the stock entry screen, in summary mode only.
	  		   					   if (abMode!=1) {
	  		    						Intent	intent = new Intent();
	  		    						PxData data = mExpandAdapter.getData(groupPosition,childPosition);  		    	
  		    							SQLiteDatabase db = Utilis.getDB(QPosff.this);
  		    							StringBuffer mySqlBuf = new StringBuffer();
  		    							mySqlBuf.append("select GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE,");
  		    							mySqlBuf.append("sum(UNIT" + mKind.substring(0, 1) + "0)" + " as SUMS");
  		    							mySqlBuf.append(" from qitems ");
  		    							mySqlBuf.append(" where GOODSNO=? and FORMNO=?");
  		    							mySqlBuf.append(" group by GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE" );
  		    						
  		    							Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] {String.valueOf(data.iGoods), String.valueOf(data.iFormdate)});
  		    							if (cs.getCount() > 0) {
  		    								cs.moveToFirst();
  		    								intent.putExtra("batch", cs.getString(cs.getColumnIndex("GOODSNO")));
  		    								intent.putExtra("mid",0);
  		    								intent.putExtra("item_mode",4);
  		    								intent.putExtra("mkind", mKind);
  		    								intent.putExtra("cong", 0);
  		    								intent.putExtra("unit", cs.getInt(cs.getColumnIndex("ORDDATE")));
  		    								intent.putExtra("size", cs.getString(cs.getColumnIndex("SIZES")));
  		    								intent.putExtra("color", cs.getString(cs.getColumnIndex("COLORS")));
  		    								intent.putExtra("colorno", cs.getString(cs.getColumnIndex("UNIT2")));
  		    								String mSplitColorNo = cs.getString(cs.getColumnIndex("UNIT2"));
  		    								String mSplitSizes = cs.getString(cs.getColumnIndex("SIZES"));
  		    								
  		    								// UNIT2 lists colours separated by a full-width comma,
  		    								// and SIZES lists sizes separated by ','. Each row's
  		    								// SUMS lands at colour index times size count plus
  		    								// size index: with colours A，B and sizes S,M,L, colour
  		    								// B in size M goes to cell 4. A later row for the same
  		    								// cell overwrites it.
  		    								String anumber[]  = mSplitColorNo.split("，");
  		    								String asizes[]  = mSplitSizes.split(",");    	   
  					      		    			int[] ttot= new int[asizes.length*anumber.length];    		    		   
  					      		    			for (int i = 0; i < cs.getCount(); i++) {  		    
													String acol =cs.getString(cs.getColumnIndex("COLOR"));
													String asiz =cs.getString(cs.getColumnIndex("SIZE"));
													for (int j = 0; j < anumber.length; j++) {
														if (acol.equalsIgnoreCase(anumber[j]))
														{
															for (int k = 0; k <asizes.length; k++) {
																if (asiz.equalsIgnoreCase(asizes[k]))
																	ttot[j*asizes.length+k] = Math.round(cs.getInt(cs.getColumnIndex("SUMS")));
															}
														}
													}		    		  									   		    		
													cs.moveToNext();
													}	
	  					      		    			
	  					      		    			// The grid is written back row by row, with ','
	  					      		    			// between sizes and '，' between colours, for example
	  					      		    			// 0,0,0，0,5,0.
	  					      		    			StringBuffer mInCountList = new StringBuffer();
	  					      		    			for (int i = 0; i < anumber.length; i++) {  					      		    				  					      		    		
	  					      		    					for (int j = 0; j < asizes.length; j++) {
	        					      		    						mInCountList.append("" +  Math.round(ttot[(i*asizes.length) + j]));
	        					      		    						if (j < asizes.length-1)
	        					      		    							mInCountList.append(",");
	  					      		    							}
	  					      		    					if (i < anumber.length-1)
	  					      		    						mInCountList.append("，");
	  					      		    				}			    				
	  					      		    			intent.putExtra("countlist", mInCountList.toString());
  					      		    			if (isOnkey ==1 )
					      	    						intent.setClass(QPosff.this, AIncomePc.class);
				      	    					else
				      	    						intent.setClass(QPosff.this, AIncome.class);
  					      		    			startActivity(intent);									      									
	  						     				}
	  									db.close();
	  									cs.close();
	  		    					}
	  		    				}break;									
	  							case 6:{Toast.makeText(QPosff.this," 請改為長按單頭,繼續執行!!", Toast.LENGTH_SHORT).show();}break;
	  							case 7:{Toast.makeText(QPosff.this," 請改為長按單頭,繼續執行!!", Toast.LENGTH_SHORT).show();}break;   		    					
	  		    				case 9:{
	  		    					   Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!" , Toast.LENGTH_SHORT).show();
	  		    				}break;
	  		    				default: break;
	  		    			}													
	  		    		}
  					});
  					// Returning false reports the click as not consumed.
  					return false;
	    	}
	    }

    //---------------------------<<CLICK_MENU>>------------------------------------------------------
    class LongClick implements AdapterView.OnItemLongClickListener {
        /**
         * Builds the long-press menu for the pressed row and runs the choice. The selection is
         * recorded in mKey, mUser, mGoods, mTime, isGroup and locas before the dialog opens, and
         * the callback reads those fields, so another press before choosing changes what runs.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View childView, int flatPos, long id) {
            PxData data;
            GroupData datag;
            // The group comes from the flat position. The type and child index are read from id,
            // which the adapter builds from getGroupId and getChildId; both return positions.
            long packedPos = ((ExpandableListView) parent).getExpandableListPosition(flatPos);
            int groupPosition = mExpandListView.getPackedPositionGroup(packedPos);
            int childPosition = mExpandListView.getPackedPositionChild(id);
            final String[] Lmenu = {"結帳", "變更交易", "整張單刪除", "整張單轉預購", "整張單轉留貨",
                    "預購留貨清單", "留貨轉銷貨清單", "輸出", "補印單據", "返回"};
            String[] Lmenu_Search = Lmenu;

            if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                isGroup = 1;
                datag = mExpandAdapter.groups.get(groupPosition);
                if (abMode == 0) {//摘要模式
                    mKey = datag.SEARCH;
                    mUser = datag.strTextG1.substring(0, datag.strTextG1.indexOf("/"));
                    if (mGroupMode == 0) {
                        // Lmenu_Search refers to the Lmenu3 array itself, so the label writes
                        // below change Lmenu3 for later menus as well; the same holds for Lmenu0
                        // and Lmenu2 further down.
                        Lmenu_Search = Lmenu3;
                        if (nKind == 10) {
                            Lmenu_Search[5] = "選擇匯入門市出貨單";
                            Lmenu_Search[6] = "進貨商品拜訪預購留貨";
                            Lmenu_Search[7] = "進貨商品拜訪預購配貨";
                            Lmenu_Search[8] = "返回";
                        }
                        if (nKind == 20 || nKind == 21) {
                            Lmenu_Search[5] = "";
                            Lmenu_Search[6] = "出貨商品拜訪預購留貨";
                            Lmenu_Search[7] = "返回";
                        }
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                        Lmenu_Search[0] = "重返結帳";
                    } else if (mGroupMode == 1) {
                        Lmenu_Search = Lmenu0;
                        locas[0] = 1;
                        locas[1] = 2;
                        locas[2] = 0;
                        Lmenu_Search[0] = "立刻確認儲存";
                        Lmenu_Search[1] = "保留";
                        if (nKind == 30 || nKind == 31) {
                            Lmenu_Search[3] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[0]];
                            Lmenu_Search[4] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[1]];
                        } else {
                            Lmenu_Search[3] = "輸出";
                            Lmenu_Search[4] = "補印單據";
                        }
                        if (nKind == 10) {
                            Lmenu_Search[5] = "不可_匯入門市出貨單";
                            Lmenu_Search[6] = "進貨商品拜訪預購留貨";
                        }
                        if (nKind == 20 || nKind == 21) {
                            Lmenu_Search[5] = "保留";
                            Lmenu_Search[6] = "出貨商品拜訪預購留貨";
                        }
                        if (nKind == 30 || nKind == 31) {
                            Lmenu_Search[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
                            Lmenu_Search[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";
                        }
                    } else if (mGroupMode == 2) {
                        Lmenu_Search = Lmenu0;
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                        Lmenu_Search[0] = "確認結帳";
                        if (nKind == 30 || nKind == 31) {
                            Lmenu_Search[3] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[0]];
                            Lmenu_Search[4] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[1]];
                        } else {
                            Lmenu_Search[3] = "輸出";
                            Lmenu_Search[4] = "補印單據";
                        }
                        if (nKind == 10) {
                            Lmenu_Search[5] = "不可_匯入門市出貨單";
                            Lmenu_Search[6] = "進貨商品拜訪預購留貨";
                            Lmenu_Search[7] = "進貨商品拜訪預購配貨";
                            Lmenu_Search[8] = "";
                        } else if (nKind == 20 || nKind == 21) {
                            Lmenu_Search[5] = "保留";
                            Lmenu_Search[6] = "出貨商品拜訪預購留貨";
                            Lmenu_Search[7] = "返回";
                            Lmenu_Search[8] = "";
                        } else {
                            Lmenu_Search[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
                            Lmenu_Search[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";
                        }
                    } else if (mGroupMode == 3) {//留貨
                        Lmenu_Search = Lmenu0;
                        locas[0] = 0;
                        locas[1] = 2;
                        locas[2] = 1;
                        Lmenu_Search[0] = "立刻確認儲存";
                        Lmenu_Search[1] = "保留";
                        if (nKind == 30 || nKind == 31) {
                            Lmenu_Search[3] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[0]];
                            Lmenu_Search[4] = "" + datag.SEARCH + A123[locas[2]] + C123[locas[1]];
                        } else {
                            Lmenu_Search[3] = "輸出";
                            Lmenu_Search[4] = "補印單據";
                        }
                        if (nKind == 10) {
                            Lmenu_Search[5] = "不可_匯入門市出貨單";
                            Lmenu_Search[6] = "進貨商品拜訪預購留貨";
                        } else if (nKind == 20 || nKind == 21) {
                            Lmenu_Search[5] = "保留";
                            Lmenu_Search[6] = "出貨商品拜訪預購留貨";
                        } else {
                            Lmenu_Search[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
                            Lmenu_Search[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";
                        }
                    }
                } else {//明細模式
                    // Detail-mode groups use the print menu Lmenu1, keyed by the day held in
                    // SEARCH.
                    Lmenu_Search = Lmenu1;
                    mKey = datag.SEARCH;
                }
            } else {//choose child
                isGroup = 0;
                if (abMode == 1) {//明細模式
                    data = mExpandAdapter.getData(groupPosition, childPosition);
                    final String[] lMenu_Search = Lmenu3;
                    if (mGroupMode == 0) {
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                        lMenu_Search[0] = "重返結帳";
                    } else if (mGroupMode == 1) {
                        locas[0] = 1;
                        locas[1] = 2;
                        locas[2] = 0;
                        lMenu_Search[0] = "確認儲存";
                    } else if (mGroupMode == 2) {
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                        lMenu_Search[0] = "結帳";
                    } else if (mGroupMode == 3) {
                        locas[0] = 0;
                        locas[1] = 2;
                        locas[2] = 1;
                        lMenu_Search[0] = "確認儲存";
                    }
                    // Detail children hold 'user/name' in iGoods, and the user part becomes mUser.
                    mUser = data.iGoods.substring(0, data.iGoods.indexOf("/"));
                    mKey = data.iFormdate;
                    Lmenu_Search = lMenu_Search;
                } else {
                    data = mExpandAdapter.getData(groupPosition, childPosition);
                    final String[] lMenu_Search = Lmenu2;
                    if (mGroupMode == 0) {
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                    } else if (mGroupMode == 1) {
                        locas[0] = 1;
                        locas[1] = 2;
                        locas[2] = 0;
                    } else if (mGroupMode == 2) {
                        locas[0] = 0;
                        locas[1] = 1;
                        locas[2] = 2;
                    } else if (mGroupMode == 3) {
                        locas[0] = 0;
                        locas[1] = 2;
                        locas[2] = 1;
                    }
                    mGoods = data.iGoods;
                    mTime = data.iCreatetime;
                    // Only kinds 30 and 31 outside group mode 0 offer the two per-goods transfers;
                    // otherwise those slots read as reserved.
                    if (nKind == 30 || nKind == 31) {
                        if (mGroupMode != 0) {
                            lMenu_Search[0] = data.iGoods + A123[locas[2]] + C123[locas[0]];
                            lMenu_Search[1] = data.iGoods + A123[locas[2]] + C123[locas[1]];
                        } else {
                            lMenu_Search[0] = "功能保留";
                            lMenu_Search[1] = "功能保留";
                        }
                    } else {
                        lMenu_Search[0] = "功能保留";
                        lMenu_Search[1] = "功能保留";
                    }
                    // For a summary child, the document and partner come from its group.
                    datag = mExpandAdapter.groups.get(groupPosition);
                    mUser = datag.strTextG1.substring(0, datag.strTextG1.indexOf("/"));
                    mKey = datag.SEARCH;
                    lMenu_Search[2] = "商品:" + mGoods + "_的預購留貨清單";
                    lMenu_Search[3] = "商品:" + mGoods + "_追蹤";
                    Lmenu_Search = lMenu_Search;
                }
            }

            //------------------------------------------------------
            Utilis.runVibrate(QPosff.this);//震動1次
            DialogUtilis.showDialog(QPosff.this, "請選擇以下功能", -1, Lmenu_Search
                    , new IDialog() {
                        @Override
                        public void onDialogFinish(int pos_Search, String choice) {
                            switch (pos_Search) {
                                case 0:
                                    // Choice 0 is checkout for a summary group or a detail child:
                                    // after the licence check, group 3 marks the head saved, group
                                    // 1 opens QPosSave unless ISCONFIRM is 'O' (which marks it
                                    // saved), and other groups open QPosSave. For a detail group
                                    // it prints the day without items. For a summary child of kind
                                    // 30 or 31 outside group 0 it moves the goods with
                                    // changeItems(1, 0).
                                    if ((abMode == 0 && isGroup == 1) || (abMode == 1 && isGroup == 0)) {
                                        String ASQL;
                                        int iCanDo = 0;
                                        if (isPass < 6 && isPass != 3 && isPass != 4) {
                                            SQLiteDatabase DB = Utilis.getDB(QPosff.this);
                                            if (mGroupMode == 3) {
                                                iCanDo = 2;
                                            } else {
                                                if (mGroupMode == 1) {
                                                    ASQL = "select ISCONFIRM from qhead where FORMNO=?";
                                                    Cursor cs = DB.rawQuery(ASQL, new String[]{String.valueOf(mKey)});
                                                    if (cs.getCount() > 0) {
                                                        cs.moveToFirst();
                                                        if (!cs.getString(0).equalsIgnoreCase("O"))
                                                            iCanDo = 1;//結帳
                                                        else
                                                            iCanDo = 2;
                                                    }
                                                    cs.close();
                                                } else {
                                                    iCanDo = 1;//結帳
                                                }

                                                if (iCanDo == 1) {
                                                    Intent intent = new Intent();
                                                    if (mGroupMode == 0) {
                                                        intent.putExtra("pos_mode", 2);
                                                    } else {
                                                        intent.putExtra("pos_mode", 1);
                                                    }
                                                    intent.putExtra("pos_npart", nPart);
                                                    intent.putExtra("pos_formno", mKey);
                                                    intent.putExtra("pos_qkind", nKind);
                                                    intent.putExtra("pos_where", 0);
                                                    intent.putExtra("pos_group", mGroupMode);
                                                    intent.setClass(QPosff.this, QPosSave.class);
                                                    startActivityForResult(intent, RESULT_QPOSAVE);
                                                }
                                            }

                                            if (iCanDo == 2) {
                                                String where[] = {mKey, mKind};
                                                ContentValues cv = new ContentValues();
                                                cv.put("TR", "Y1");
                                                DB.update("qhead", cv, "FORMNO=? and QKIND=?", where);
                                                Toast.makeText(QPosff.this, mKey + " 留貨預購已儲存完畢!!", Toast.LENGTH_SHORT).show();
                                                // Unlike the child-menu path, this push runs without
                                                // a pause.
                                                if (of_line != 0 && Utilis.haveInternet(QPosff.this))
                                                    DBCloud.aa1_aa0_update_HI(QPosff.this);

                                            }
                                            DB.close();
                                        } else {
                                            ProgressDialog mProgress = new ProgressDialog(QPosff.this);
                                            mProgress.setCancelable(true);
                                            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫ABC:0900000000客服");
                                            mProgress.show();
                                        }
                                    } else if (abMode == 1 && isGroup == 1) {//重返結帳
                                        rep_today(groupPosition, 0);
                                    } else if (abMode == 0 && isGroup == 0) {
                                        if (mGroupMode != 0) {
                                            if (nKind == 30 || nKind == 31) {
                                                changeItems(1, 0);
                                            } else {
                                                Toast.makeText(QPosff.this, "非銷貨單!! 不可執行喔!! ", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(QPosff.this, "非銷貨單!! 不可執行喔!! ", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(QPosff.this, "非銷貨單!! 不可執行喔!! ", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                case 1:
                                    if (abMode == 1 && isGroup == 0) {//明細模式 child   //變更交易
                                        PxData data = mExpandAdapter.getData(groupPosition, childPosition);
                                        // A document whose count text holds '+0' and no '-' after
                                        // its first character is a deposit slip and cannot be
                                        // edited: '(+0件)' is refused, while '(+0-1件)' is allowed.
                                        if (data.iNumber.indexOf("+0") >= 0 && data.iNumber.indexOf("-") <= 0) {
                                            Toast.makeText(QPosff.this, "入金單 不能變更交易!! 只能重返結帳 或 整張單刪除 ", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Edits go through askPSWD when PSWD is non-zero.
                                            if (PSWD == 0) modifyF(0);//變更交易
                                            else askPSWD(0);
                                        }
                                    } else if (abMode == 0 && isGroup == 1 && mGroupMode == 0) {//摘要模式 group
                                        if (PSWD == 0) modifyF(0);//變更
                                        else askPSWD(0);
                                    } else if (abMode == 0 && isGroup == 0 && mGroupMode != 0
                                            && (nKind == 30 || nKind == 31)) {
                                        changeItems(1, 1);
                                    } else if (abMode == 1 && isGroup == 1) {//明細模式 group
                                        // On a detail day group, choice 1 prints the day including
                                        // item lines.
                                        rep_today(groupPosition, 1);
                                    } else {
                                        // In the remaining cases only group mode 2 opens APos, in
                                        // mode 1.
                                        if (mGroupMode == 2) {
                                            Intent intent = new Intent();
                                            intent.putExtra("pos_mode", 1);
                                            intent.putExtra("pos_formno", mKey);
                                            intent.putExtra("pos_qkind", nKind);
                                            intent.putExtra("pos_dept", mDept);
                                            intent.putExtra("pos_where", 0);
                                            intent.putExtra("pos_group", mGroupMode);
                                            intent.setClass(QPosff.this, APos.class);
                                            startActivityForResult(intent, RESULT_APOS);
                                        }
                                    }
                                    break;
                                case 2:
                                    // Choice 2 deletes the whole document (asking for the password
                                    // when PSWD is set), traces the goods in GalleryViewO for a
                                    // summary child, or opens MkqrSt in mode 1 for a detail day.
                                    if (abMode == 0 && isGroup == 1 || (abMode == 1 && isGroup == 0)) {//整張單刪除
                                        if (PSWD == 0) modifyF(1);//刪除
                                        else askPSWD(1);
                                    } else if (abMode == 0 && isGroup == 0) {//摘要模式 child   //商品追蹤
                                        Intent in = new Intent();
                                        in.putExtra("GalleryUser", "");
                                        in.putExtra("GalleryGoods", mGoods);
                                        in.putExtra("GalleryASK", " and GOODSNO=" + DatabaseUtils.sqlEscapeString(mGoods) + " ");
                                        in.putExtra("FormNo", "");
                                        in.putExtra("GalleryQKIND", mKind);
                                        in.putExtra("GalleryMode", 1);
                                        in.setClass(QPosff.this, GalleryViewO.class);
                                        startActivityForResult(in, RESULT_GALLERYO);
                                    } else if (abMode == 1 && isGroup == 1) {//明細模式 group    //MkqrSt
                                        GroupData datag = mExpandAdapter.groups.get(groupPosition);
                                        String aDept = mDept;
                                        if (mDept.equalsIgnoreCase("SOS")) aDept = QPosff.this.aDept;
                                        Intent intent = new Intent();
                                        intent.putExtra("SERCH", datag.strTextG1);
                                        intent.putExtra("QKIND", mKind);
                                        intent.putExtra("MODE", 1);
                                        intent.putExtra("DEPTNO", aDept);
                                        intent.putExtra("BUFSTR", "");
                                        intent.putExtra("BUFTITLE", "1;2;3");
                                        intent.putExtra("STARTDAY", datag.strTextG1);
                                        intent.putExtra("ENDDAY", datag.strTextG1);
                                        intent.setClass(QPosff.this, MkqrSt.class);
                                        startActivity(intent);
                                    }
                                    break;
                                case 3:
                                    // Choice 3 transfers the whole document via changeItems(0, 0)
                                    // for kinds 30 and 31 outside group 0. It shows goods history
                                    // for summary children, MkqrSt mode 2 for detail days, and
                                    // otherwise the document detail screen.
                                    if (abMode == 0 && isGroup == 1 && mGroupMode != 0
                                            && (nKind == 30 || nKind == 31)) {//摘要模式 group 銷貨單
                                        changeItems(0, 0);//整張單轉預購
                                    } else if (abMode == 0 && isGroup == 0) {//摘要模式 child   //商品預購記錄
                                        Intent intent = new Intent();
                                        intent.putExtra("QHis_kind", nKind);
                                        if (mGroupMode == 3) {
                                            intent.putExtra("QHis_mode", 6);
                                        } else if (mGroupMode == 1) {
                                            intent.putExtra("QHis_mode", 5);
                                        } else {
                                            intent.putExtra("QHis_mode", 1);
                                        }
                                        intent.putExtra("QHis_User", "");
                                        intent.putExtra("QHis_Goods", mGoods);
                                        intent.setClass(QPosff.this, QHis.class);
                                        startActivity(intent);
                                    } else if (abMode == 1 && isGroup == 1) {//明細模式 group    //MkqrSt
                                        GroupData datag = mExpandAdapter.groups.get(groupPosition);
                                        String aDept = mDept;
                                        if (mDept.equalsIgnoreCase("SOS")) aDept = QPosff.this.aDept;
                                        Intent intent = new Intent();
                                        intent.putExtra("SERCH", datag.strTextG1);
                                        intent.putExtra("QKIND", mKind);
                                        intent.putExtra("MODE", 2);
                                        intent.putExtra("DEPTNO", aDept);
                                        intent.putExtra("BUFSTR", "");
                                        intent.putExtra("BUFTITLE", "1;2;3");
                                        intent.putExtra("STARTDAY", datag.strTextG1);
                                        intent.putExtra("ENDDAY", datag.strTextG1);
                                        intent.setClass(QPosff.this, MkqrSt.class);
                                        startActivity(intent);
                                    } else if (abMode == 1 && isGroup == 0 || (abMode == 0 && isGroup == 1)) {//出貨單內容
                                        Intent intent = new Intent();
                                        intent.setClass(QPosff.this, MakeTransDetail.class);
                                        intent.putExtra("make_batch", mKey);
                                        intent.putExtra("make_mode", 1);
                                        intent.putExtra("make_kind", nKind);
                                        intent.putExtra("make_user", "");
                                        intent.putExtra("make_01", "0");
                                        startActivity(intent);
                                    }
                                    break;
                                case 4:
                                    // Choice 4 transfers via changeItems(0, 1) for kinds 30 and 31
                                    // outside group 0; for a detail child or summary group it
                                    // reprints through QPosSave with pos_where 5.
                                    if (abMode == 0 && isGroup == 1 && mGroupMode != 0
                                            && (nKind == 30 || nKind == 31)) {//摘要模式 group 銷貨單
                                        changeItems(0, 1);//整張單轉留貨
                                    } else if (abMode == 1 && isGroup == 0 || abMode == 0 && isGroup == 1) {
                                        Intent di = new Intent();
                                        di.putExtra("pos_npart", nPart);
                                        di.putExtra("pos_mode", 2);
                                        di.putExtra("pos_formno", mKey);
                                        di.putExtra("pos_qkind", nKind);
                                        di.putExtra("pos_where", 5);
                                        di.putExtra("pos_group", mGroupMode);
                                        di.setClass(QPosff.this, QPosSave.class);
                                        startActivity(di);
                                    }
                                    break;
                                case 5:
                                    // Choice 5 lists a customer's pre-orders for kinds 30 and 31.
                                    // It opens the import dialog for kind 10 detail children and
                                    // for kind 10 summary groups in group mode 0.
                                    if (abMode == 0 && isGroup == 1 && mGroupMode != 0) {//摘要模式 group
                                        if (nKind == 30 || nKind == 31) {//銷貨單
                                            Intent intent = new Intent();
                                            intent.putExtra("GalleryUser", mUser);
                                            intent.putExtra("GalleryGoods", "");
                                            intent.putExtra("GalleryASK", " and USER=" + DatabaseUtils.sqlEscapeString(mUser) + " ");
                                            intent.putExtra("FormNo", "");
                                            intent.putExtra("GalleryQKIND", mKind);
                                            intent.putExtra("GalleryMode", 0);
                                            intent.setClass(QPosff.this, GalleryViewO.class);
                                            startActivityForResult(intent, RESULT_GALLERYO);
                                        }
                                    } else if (nKind == 10 && abMode == 1 && isGroup == 0 || (nKind == 10 && abMode == 0 && isGroup == 1 && mGroupMode == 0)) {
                                        if (nKind == 10) {
                                            PosUtilis.showImportDialog(QPosff.this, mKey, nPart, 1);
                                        }
                                    }
                                    break;
                                case 6:
                                    // Choice 6 converts held goods to sales for kinds 30 and 31.
                                    // For kinds 10, 20 and 21 summary groups it opens the gallery
                                    // on all goods of the document.
                                    if (abMode == 0 && isGroup == 1 && mGroupMode != 0
                                            && (nKind == 30 || nKind == 31)) {//摘要模式 group 銷貨單
                                        Toast.makeText(QPosff.this, "留貨轉銷貨 USER= " + mUser + "  QKIND=" + nKind, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        intent.putExtra("GalleryUser", mUser);
                                        intent.putExtra("GalleryGoods", "");
                                        intent.putExtra("GalleryASK", " and USER=" + DatabaseUtils.sqlEscapeString(mUser) + " ");
                                        intent.putExtra("FormNo", PosUtilis.getFno(QPosff.this, mUser, "" + nKind, 0));
                                        intent.putExtra("GalleryQKIND", mKind);
                                        intent.putExtra("GalleryMode", 2);
                                        intent.setClass(QPosff.this, GalleryViewO.class);
                                        startActivityForResult(intent, RESULT_GALLERYO);
                                    } else {
                                        if ((nKind == 10 || nKind == 20 || nKind == 21) && abMode == 0 && isGroup == 1) {//摘要模式 group
                                            int count = mExpandAdapter.getChildrenCount(groupPosition);
                                            if (count > 0) {
                                                // The IN list quotes each child's goods number:
                                                // goods G1 and G2 give and GOODSNO IN ('G1','G2').
                                                String ASK = " and GOODSNO IN (";
                                                for (int cc = 0; cc < count; cc++) {
                                                    PxData data = mExpandAdapter.getData(groupPosition, cc);
                                                    ASK += DatabaseUtils.sqlEscapeString(data.iGoods);
                                                    if (cc < (count - 1)) ASK += ",";
                                                }
                                                ASK += ")";
                                                //進貨商品拜訪預購
                                                Intent in = new Intent();
                                                in.putExtra("GalleryUser", "");
                                                in.putExtra("GalleryGoods", "");
                                                in.putExtra("GalleryASK", ASK);
                                                in.putExtra("FormNo", "");
                                                in.putExtra("GalleryQKIND", mKind);
                                                in.putExtra("GalleryMode", 3);
                                                in.setClass(QPosff.this, GalleryViewO.class);
                                                startActivity(in);
                                            }
                                        }
                                    }
                                    break;
                                case 7:
                                    // Choice 7 opens GalleryViewVP for kind 10 summary groups,
                                    // otherwise the document detail screen.
                                    if (nKind == 10 && abMode == 0 && isGroup == 1) {
                                        mExpandAdapter.getData(groupPosition, 0);
                                        new Bundle();
                                        Intent in = new Intent();
                                        Bundle bl = new Bundle();

                                        bl.putString("GalleryChild", mKey + ";0;0");
                                        in.setClass(QPosff.this, GalleryViewVP.class);
                                        in.putExtras(bl);
                                        QPosff.this.startActivity(in);
                                    } else if (abMode == 1 && isGroup == 0 || abMode == 0 && isGroup == 1) {
                                        Intent intent = new Intent();
                                        intent.setClass(QPosff.this, MakeTransDetail.class);
                                        intent.putExtra("make_batch", mKey);
                                        intent.putExtra("make_mode", 1);
                                        intent.putExtra("make_kind", nKind);
                                        intent.putExtra("make_user", "");
                                        intent.putExtra("make_01", "0");
                                        startActivity(intent);
                                    }
                                    break;
                                case 8://補印單據
                                    // Choice 8 reprints through QPosSave for kinds other than 10,
                                    // in summary groups outside group mode 0.
                                    if (nKind != 10 && abMode == 0 && isGroup == 1 && mGroupMode != 0) {//摘要模式 group
                                        Intent in = new Intent();
                                        in.putExtra("pos_npart", nPart);
                                        in.putExtra("pos_mode", 2);
                                        in.putExtra("pos_formno", mKey);
                                        in.putExtra("pos_qkind", nKind);
                                        in.putExtra("pos_where", 5);
                                        in.putExtra("pos_group", mGroupMode);
                                        in.setClass(QPosff.this, QPosSave.class);
                                        startActivity(in);
                                    }
                                    break;
                                case 9:
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );
            // Returning true consumes the press, so no click follows it.
            return true;
        }
    }

    /**
     * Names for the mGroupMode values. The number, category, company and keep sort buttons set
     * NUMBER, CATEGORY, COMPANY and KEEPA respectively, though the code compares raw numbers.
     */
    public interface GroupMode {
        int CATEGORY = 1;
        int COMPANY = 2;
        int KEEPA = 3;
        int NUMBER = 0;
    }
}
