/*
 * Shows an expandable history of qitems records for a goods code, a user, or both, filtered by a
 * trade mode (nMode 1 to 6) and a date range (mMode 101 to 104 for day, week, month or custom).
 * onCreate turns the intent extras into the SqlUserGoods filter and nMode, and chkMode sets the
 * date range and calls getGroupData. getGroupData either posts the query pieces to a PHP endpoint
 * on a worker thread, whose reply mHandlerQhis parses on the main thread, or runs group and child
 * queries on the local SQLite database. Both paths hand parallel groups and childs lists to
 * ExpandItemAdapter. Button clicks change nMode or mMode, or step the range, and reload through
 * the same path; mRequestSeq makes only the newest remote reply count.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pupumeow.test.R;

import java.io.File;
import java.text.DecimalFormat;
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

/**
 * Query state lives in fields shared by the click handlers, the loader and the adapter, so every
 * reload reads the current nMode, mMode, mStartDay and mEndDay.
 */
public class QHis extends Activity {
	/**
	 * Message code for a finished remote load; arg1 carries the request sequence and obj carries
	 * the response body.
	 */
	protected static final int REFRESH_DATA = 1;
	private DatePicker dp1, dp2;

	/**
	 * Date-range mode as chkMode and setCondition switch on it: 101 day, 102 week, 103 month, 104
	 * custom. Starting at 102 makes the first load in onCreate cover the current week.
	 */
	private int mMode = 102;
	private String mEndDay = null, mStartDay = null;
	/**
	 * 0 when mGoods is empty, whether or not a user was given; 1 for goods only; 2 for goods and
	 * user. Any non-zero value groups rows by USER instead of GOODSNO, because the goods is
	 * already fixed.
	 */
	private int isGoodsUser = 0;
	/**
	 * Custom range picked in the date dialog; months are kept as 1 to 12, while DatePicker itself
	 * uses 0 to 11.
	 */
	private int mYear1 = 0, mYear2 = 0, mMonth1 = 0, mMonth2 = 0, mDay1 = 0,
			mDay2 = 0;
	/**
	 * Read from the ini store when the activity object is built; a value of 1 masks prices and
	 * subtotals in both row views for nMode 2 and 4.
	 */
	private int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
	/**
	 * A number above 0 here, together with internet access and IMPORT item 3 equal to 1, sends
	 * loads to the remote endpoint instead of the local database.
	 */
	String mCloud = Utilis.getIni(this, "SYS", "DEPT_SEND", 4);
	/**
	 * Base address built from IMPORT items 1 and 2; File.separator is a slash on Android, so the
	 * result reads host/path/.
	 */
	String clouds = "http://" + Utilis.getIni(this, "SYS", "IMPORT", 1)
			+ File.separator + Utilis.getIni(this, "SYS", "IMPORT", 2)
			+ File.separator;
	String uriAPI1 = clouds + "qrephisn.php";

	private ExpandItemAdapter mExpandAdapter = null;
	/**
	 * Entries are picked by the TRADETYPE column of a qcust or qfact row, so that number must fall
	 * inside this comma-separated list.
	 */
	private String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9)
			.split(",");

	// record filters, indexed by nMode in the same order as Trade
	private String[] SQLSTR = new String[] {
			"",
			" ISCONFIRM='Y' and ISCHECK='N' and (QKIND='30' or QKIND='31') ",
			" ISCONFIRM='Y' and ISCHECK='N' and (QKIND='20' or QKIND='21') ",
			" ISCONFIRM='Y' and ISCHECK='N' and (QKIND='40' or QKIND='41') ",
			" ISCONFIRM='Y' and ISCHECK='N' and QKIND='10' ",
			" (ISCONFIRM='N' or ISCONFIRM='O') and ISCHECK='Y' and (QKIND='30' or QKIND='31') ",
			" ISCONFIRM='R' and ISCHECK='Y' and (QKIND='30' or QKIND='31') "
	};

	/**
	 * Aggregate quantity column for the group query, indexed by nMode; modes 5 and 6 reuse UNIT30,
	 * and index 0 is empty like in the other tables.
	 */
	private String[] Qkinds = new String[] { "", "sum(UNIT30)", "sum(UNIT20)",
			"sum(UNIT40)", "sum(UNIT10)", "sum(UNIT30)", "sum(UNIT30)" };

	/**
	 * The same columns without aggregation; they are used for child rows and sent to the server as
	 * SQLKIND.
	 */
	private String[] Qkind = new String[] { "", "UNIT30", "UNIT20", "UNIT40",
			"UNIT10", "UNIT30", "UNIT30" };

	/**
	 * Label placed in front of each quantity, indexed by nMode.
	 */
	private String[] Trade = new String[] { "", "銷貨", "出貨", "員購", "進貨", "預購",
			"留貨" };

	/**
	 * Prefix of every WHERE clause, built once in onCreate. Each part ends in 'and ' so that an
	 * SQLSTR filter can follow directly.
	 */
	private String SqlUserGoods = "";
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();
	private String mKind = null, mUser, mGoods;
	private int nKind = 0, nMode = 0;
	/**
	 * Counts loads. Each getGroupData call takes the next value, and the handler drops replies
	 * whose sequence is not the latest, so a slow older reply cannot overwrite a newer list.
	 */
	private int mRequestSeq = 0;

	private ExpandableListView mExpandListView = null;
	ExpandChildClick mChildClcik = new ExpandChildClick();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qhis);
		nKind = getIntent().getIntExtra("QHis_kind", 30);
		nMode = getIntent().getIntExtra("QHis_mode", 0);
		// Both extras are read with length() below, so callers must pass them, using an empty
		// string for no filter.
		mUser = getIntent().getStringExtra("QHis_User");
		mGoods = getIntent().getStringExtra("QHis_Goods");
		// The kind overrides the passed mode: 10 gives 4, 20 or 21 give 2, and 40 or above give 3.
		// Anything else, including the default 30, keeps the extra. This must run before
		// getGoodsUserTitle, which reads nMode.
		if (nKind == 10) {
			nMode = 4;
		} else if (nKind == 20 || nKind == 21) {
			nMode = 2;
		} else if (nKind >= 40) {
			nMode = 3;
		}
		// A goods code with a hyphen after its first character matches the GOODSNOS column, and
		// any other code matches GOODSNO. Single quotes are doubled so the code stays inside the
		// SQL literal. Example: A-1 filters GOODSNOS='A-1', while -A, whose hyphen is at index 0,
		// filters GOODSNO.
		if (mGoods.length() > 0 && mGoods.indexOf("-") > 0)
			SqlUserGoods = " GOODSNOS='" + mGoods.replace("'", "''") + "' and ";
		else if (mGoods.length() > 0)
			SqlUserGoods = " GOODSNO='" + mGoods.replace("'", "''") + "' and ";

		if (mUser.length() > 0)
			SqlUserGoods += " USER='" + mUser.replace("'", "''") + "' and ";

		// User-only input leaves isGoodsUser at 0, so those rows are still grouped by goods.
		if (mGoods.length() > 0 && mUser.length() > 0)
			isGoodsUser = 2;
		else if (mGoods.length() > 0)
			isGoodsUser = 1;

		((Button) findViewById(R.id.b_til1)).setText(getGoodsUserTitle(mGoods,
				mUser));
		// Highlights the button of the starting mode; nMode 0 highlights none.
		switch (nMode) {
		case 1:
			resetButton(R.id.btn_sort_top1);
			break;
		case 2:
			resetButton(R.id.btn_sort_top2);
			break;
		case 3:
			resetButton(R.id.btn_sort_top3);
			break;
		case 4:
			resetButton(R.id.btn_sort_top4);
			break;
		case 5:
			resetButton(R.id.btn_sort_top5);
			break;
		case 6:
			resetButton(R.id.btn_sort_top6);
			break;
		}

		// The adapter is attached before chkMode runs, because chkMode loads data into it.
		mExpandListView = (ExpandableListView) findViewById(R.id.list_item_expandh);
		mExpandAdapter = new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);

		((Button) findViewById(R.id.btn_sort_top1))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top2))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top3))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top4))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top5))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top6))
				.setOnClickListener(new MainClick());

		((Button) findViewById(R.id.b_til2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.b_til3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn00))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1h))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2h))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn3h))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_exith))
				.setOnClickListener(new MainClick());
		// First load: with mMode 102 this sets the current week's range, queries it and sets the
		// titles.
		chkMode();

		mExpandListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// A plain item click only vibrates.
						Utilis.runVibrate(QHis.this);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Writes the current range onto the two step buttons, replacing the step labels that chkMode
	 * set just before, and puts the range mode in the title. Any other mMode changes nothing.
	 */
	private void setCondition() {
		switch (mMode) {
		case 101:
			((Button) findViewById(R.id.b_til2)).setText(mStartDay);
			((Button) findViewById(R.id.b_til3)).setText(mEndDay);
			this.setTitle(getString(R.string.app_name) + ":[依每日]");
			break;
		case 102:
			((Button) findViewById(R.id.b_til2)).setText(mStartDay);
			((Button) findViewById(R.id.b_til3)).setText(mEndDay);
			this.setTitle(getString(R.string.app_name) + ":[依每週]");
			break;
		case 103:
			((Button) findViewById(R.id.b_til2)).setText(mStartDay);
			((Button) findViewById(R.id.b_til3)).setText(mEndDay);
			this.setTitle(getString(R.string.app_name) + ":[依每月]");
			break;
		case 104:
			((Button) findViewById(R.id.b_til2)).setText(mStartDay);
			((Button) findViewById(R.id.b_til3)).setText(mEndDay);
			this.setTitle(getString(R.string.app_name) + ":[自訂]");
			break;
		}
	}

	/**
	 * Loads one history view for the given range and replaces the adapter's data. The remote
	 * branch returns at once and fills the list later through mHandlerQhis; the local branch fills
	 * it before returning. The filter is rebuilt from SqlUserGoods, SQLSTR[nMode] and isGoodsUser,
	 * and the two dates come from the parameters.
	 */
	private void getGroupData(final Context context,
			final String startDateTime, final String endDateTime,
			final String condition, final String conditionValue) {
		String fromDate = startDateTime;
		String toDate = endDateTime;
		// Captured by the worker thread so its reply can be matched against mRequestSeq.
		final int seq = ++mRequestSeq;
		// Slashes become dashes before the dates enter the FORMDATE comparison and the request
		// fields.
		if (fromDate != null && fromDate.length() > 0)
			fromDate = fromDate.replace("/", "-");
		if (toDate != null && toDate.length() > 0)
			toDate = toDate.replace("/", "-");
		StringBuffer bufCategory = new StringBuffer();
		if (mGroupList != null)
			mGroupList.clear();

		// Column 0 is the group key: USER when a goods code is fixed, GOODSNO otherwise. Later
		// code reads the columns by position (0 key, 1 name, 2 colors, 3 sizes, 4 pic, 5 quantity
		// sum, 6 SUBPRICE sum, 7 average UNITPRICE, 8 latest FORMDATE, 9 ISCONFIRM, 10 ISCHECK),
		// so this order must not change.
		if (isGoodsUser != 0)
			bufCategory
					.append("select USER,USERNAME,COLORS,SIZES,PIC,");
		else
			bufCategory
					.append("select GOODSNO,GOODSNAME,COLORS,SIZES,PIC,");

		bufCategory.append(Qkinds[nMode]
				+ ",sum(SUBPRICE),avg(UNITPRICE),max(FORMDATE),ISCONFIRM,ISCHECK from qitems where ");
		bufCategory.append(SqlUserGoods);
		bufCategory.append(SQLSTR[nMode]);
		// Modes 5 and 6 skip the date range, which matches resetButton hiding the date controls
		// for them.
		if (nMode < 5) {
			bufCategory.append(" and FORMDATE >='");
			bufCategory.append(fromDate);
			bufCategory.append("' and FORMDATE <='");
			bufCategory.append(toDate);
			bufCategory.append("'");
		}
		if (isGoodsUser != 0)
			bufCategory.append(" group by USER,USERNAME,COLORS,SIZES,PIC");
		else
			bufCategory.append(" group by GOODSNO,GOODSNAME,COLORS,SIZES,PIC");

		// The remote path is taken only when the device is online, IMPORT item 3 is 1 and mCloud
		// is above 0. Anything else reads the local database.
		if (Utilis.haveInternet(context) == true
				&& Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3)) == 1
				&& Utilis.toInt(mCloud) > 0) {
			// bfstr holds the values and bfstrF the matching form names, both separated by ';'.
			// They are split and then paired by position, so a value containing ';' would shift
			// every later pair. Empty values keep their place, because split drops only trailing
			// empty strings.
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();
			bfstr.append(Utilis.getIni(context, "SYS", "IMPORT", 2));
			bfstr.append(";");
			bfstrF.append("UID");
			bfstrF.append(";");

			// The first pair sends IMPORT item 2 as UID, the same item that forms the path part of
			// clouds.
			bfstr.append("" + nMode);
			bfstr.append(";");
			bfstrF.append("MODE");
			bfstrF.append(";");

			bfstr.append(isGoodsUser);
			bfstr.append(";");
			bfstrF.append("GOODSUSER");
			bfstrF.append(";");

			bfstr.append(mUser);
			bfstr.append(";");
			bfstrF.append("USER");
			bfstrF.append(";");

			bfstr.append(mGoods);
			bfstr.append(";");
			bfstrF.append("GOODSNO");
			bfstrF.append(";");

			bfstr.append(fromDate);
			bfstr.append(";");
			bfstrF.append("STARTDAY");
			bfstrF.append(";");

			bfstr.append(toDate);
			bfstr.append(";");
			bfstrF.append("ENDDAY");
			bfstrF.append(";");

			// SQLSTR carries the same filter the local query uses, without the date clause; the
			// dates travel separately as STARTDAY and ENDDAY.
			String sqlColume=SqlUserGoods + SQLSTR[nMode];
			bfstr.append(sqlColume);
			bfstr.append(";");
			bfstrF.append("SQLSTR");
			bfstrF.append(";");

			bfstr.append(Qkind[nMode]);
			bfstr.append(";");
			bfstrF.append("SQLKIND");
			bfstrF.append(";");

			// SQLADD carries the full local group query. Neither buffer ends in ';', so both
			// arrays end on this pair.
			bfstr.append(bufCategory.toString());
			bfstrF.append("SQLADD");
			final String[] fields = bfstr.toString().split(";");
			final String[] fieldFs = bfstrF.toString().split(";");
			// The network work runs off the main thread, and the result returns through
			// mHandlerQhis, whose handleMessage runs on the main thread that created it.
			Thread thPHP = new Thread() {
				@Override
				public void run() {
					try {
						HttpPost httpRequest = new HttpPost(uriAPI1);
						Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"
								+ uriAPI1);
						List<NameValuePair> params = new ArrayList<NameValuePair>();

						for (int x = 0; x < fields.length; x++) {
							params.add(new BasicNameValuePair(fieldFs[x],
									fields[x]));
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						String strResult = "";
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(
									params, "UTF-8"));
							HttpResponse httpResponse = httpClient
									.execute(httpRequest);
							// Any status other than 200, or an exception, leaves strResult empty.
							// The message is still sent, and the handler then shows an empty list.
							if (httpResponse.getStatusLine()
									.getStatusCode() == 200) {
								strResult = EntityUtils
										.toString(httpResponse.getEntity());
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Releases the client's connections whether or not the request
							// succeeded.
							httpClient.getConnectionManager().shutdown();
						}
						// arg1 carries seq so the handler can drop superseded replies.
						mHandlerQhis.obtainMessage(REFRESH_DATA, seq, 0,
								strResult).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thPHP.start();
		} else {

			// Local path: the group rows are read first, and then one child query runs per group.
			LinkedList<GroupData> groups = new LinkedList<GroupData>();
			LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
			SQLiteDatabase db = Utilis.getDB(context);
			Cursor cursorGroup = null, cursorCust = null;
			try {
				cursorGroup = db.rawQuery(bufCategory.toString(), null);
				if (cursorGroup != null && cursorGroup.getCount() > 0) {
					cursorGroup.moveToFirst();
					for (int i = 0; i < cursorGroup.getCount(); i++) {
						GroupData data = new GroupData();
						data.SEARCH = cursorGroup.getString(0);
						// Mode 4 looks the group key up in qfact by FACTNO; every other mode looks
						// it up in qcust by CUSTNO.
						if (nMode == 4)
							cursorCust = db
									.rawQuery(
											"select MOBIL,DISCOUNT,TRADETYPE,PIC from qfact where FACTNO='"
													+ String.valueOf(cursorGroup.getString(0)).replace("'", "''")
													+ "'", null);
						else
							cursorCust = db
									.rawQuery(
											"select MOBIL,DISCOUNT,TRADETYPE,PIC from qcust where CUSTNO='"
													+ String.valueOf(cursorGroup.getString(0)).replace("'", "''")
													+ "'", null);
						// With no lookup row, the picture and name come from the group row and the
						// second line is colors/sizes. With a row, the name gets DISCOUNT in
						// parentheses and the second line becomes MOBIL/trade name.
						if (cursorCust.getCount() <= 0) {
							data.strPic = cursorGroup.getString(4);
							data.strText1 = cursorGroup.getString(1);
							data.strTextG2 = cursorGroup.getString(2) + "/"
									+ cursorGroup.getString(3);

						} else {
							cursorCust.moveToFirst();
							data.strPic = cursorCust.getString(3);
							data.strText1 = cursorGroup.getString(1) + "("
									+ cursorCust.getString(1) + ")";
							data.strTextG2 = cursorCust.getString(0) + "/"
									+ tradeStr[cursorCust.getInt(2)];
						}
						// Example: in mode 1, a quantity sum of 3 prints as 銷貨:3.0件, because
						// concatenating a double keeps the .0.
						data.strText2 = Trade[nMode] + ":"
								+ cursorGroup.getDouble(5) + "件";
						data.strTextG1 = cursorGroup.getString(0) + "/"
								+ cursorGroup.getString(8);
						// The average price and the total are rounded to whole numbers, so 12.5
						// shows as 13.
						data.strMoney = "均價:"
								+ Math.round(cursorGroup.getDouble(7));
						data.strOriMoney = "合計:"
								+ Math.round(cursorGroup.getDouble(6));
						// Null flags are stored as empty strings.
						data.strTR = cursorGroup.getString(9) != null ? cursorGroup
								.getString(9) : "";
						data.strTRc = cursorGroup.getString(10) != null ? cursorGroup
								.getString(10) : "";
						cursorCust.close();
						cursorCust = null;
						groups.add(data);
						cursorGroup.moveToNext();
					}

					if (groups.size() > 0) {
						StringBuffer bufList = new StringBuffer();
						for (int i = 0; i < groups.size(); i++) {
							GroupData dataG = groups.get(i);
							if (bufList.length() > 0)
								bufList.delete(0, bufList.toString().length());
							// Child columns by position: 0 FORMDATE, 1 GOODSNOS, 2 UNITPRICE, 3
							// PIC, 4 DISCOUNT, 5 UNIT1, 6 the mode's quantity column, 7 SUBPRICE,
							// 8 FORMNO, 9 ISCONFIRM, 10 ISCHECK.
							bufList.append("select FORMDATE,GOODSNOS,UNITPRICE,PIC,DISCOUNT,UNIT1,");
							bufList.append(Qkind[nMode]
									+ ",SUBPRICE,FORMNO,ISCONFIRM,ISCHECK");

							bufList.append(" from qitems WHERE ");
							bufList.append(SqlUserGoods);
							bufList.append(SQLSTR[nMode]);
							// Narrows the rows to the group. Goods-only lists (isGoodsUser 1) add
							// USER = key, and lists with no goods add GOODSNO = key. With both
							// goods and user fixed (2), SqlUserGoods already narrows the rows, so
							// nothing is added.
							if (isGoodsUser != 0) {
								if (isGoodsUser == 1)
									bufList.append(" and USER='"
											+ String.valueOf(dataG.SEARCH).replace("'", "''") + "'");
							} else {
								bufList.append(" and GOODSNO='" + String.valueOf(dataG.SEARCH).replace("'", "''")
										+ "'");
							}

							if (nMode < 5) {
								bufList.append(" and FORMDATE >='");
								bufList.append(fromDate);
								bufList.append("' and FORMDATE <='");
								bufList.append(toDate);
								bufList.append("'");
							}

							Cursor datas = db.rawQuery(bufList.toString(),
									null);
							List<PxData> listData = new ArrayList<PxData>();
							if (datas != null) {
								if (datas.getCount() > 0) {
									datas.moveToFirst();
									for (int j = 0; j < datas.getCount(); j++) {
										PxData data = new PxData();

										// iFormdate holds the group key, while iName holds the
										// row's FORMDATE.
										data.iFormdate = groups.get(i).SEARCH;
										data.iGoods = datas.getString(1) + "("
												+ datas.getString(5) + ")";
										data.iName = datas.getString(0);
										data.iCountry = datas.getString(8);
										data.iPic = datas.getString(3);
										data.iImpo = Trade[nMode] + ":"
												+ datas.getString(6) + "件";
										data.iNumber = datas.getString(4);
										data.iMoney = "單價:" + datas.getString(2);
										data.iCompany = "小計:" + datas.getString(7);
										listData.add(data);
										datas.moveToNext();
									}
									// A list is added only when rows came back. The adapter finds
									// a group's children by the group's index, so each group needs
									// its own list at the same position.
									childs.add(listData);
								}

								datas.close();
								datas = null;
								cursorGroup.close();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes any cursor an exception left open.
				if (cursorGroup != null)
					cursorGroup.close();
				if (cursorCust != null)
					cursorCust.close();
			}
			// Runs even after an exception, so the list shows whatever groups were built, or none.
			mExpandAdapter.setData(groups, childs);
			mExpandAdapter.notifyDataSetChanged();
			db.close();
			db = null;
		}
	}

	Handler mHandlerQhis = new Handler() {
		public void handleMessage(Message msg) {
			String strResult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				// A reply whose sequence is not the latest belongs to an older load and is
				// ignored.
				if (msg.arg1 != mRequestSeq)
					break;
				if (msg.obj instanceof String)
					strResult = (String) msg.obj;
				if (strResult != null) {
					Log.i("DOWNLOAD_His", strResult);
					LinkedList<GroupData> groups = new LinkedList<GroupData>();
					LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();

					// Expected reply: text up to a 'rep03;' marker, then group blocks each ending
					// in ';HHHH\r\n'. Inside a block, the group's fields come first and each child
					// row follows after ';SSSS\r\n', with fields split on ';'. The marker must
					// appear past index 2; otherwise nothing is parsed and the list is cleared
					// below.
					if (strResult.indexOf("HHHH\r\n") > 2) {
						SQLiteDatabase db = Utilis.getDB(QHis.this);
						Cursor cursorCust = null;
						// Skips past the marker; 6 is the length of 'rep03;'.
						strResult = strResult.substring(strResult
								.indexOf("rep03;") + 6);
						// Drops the last six characters, the length of either block marker with
						// its CR LF, before splitting.
						String[] LineH = strResult.substring(0,
								strResult.length() - 6).split(";HHHH\r\n");
						for (int xx = 0; xx < LineH.length; xx++) {
							String[] LinesH = LineH[xx]
									.substring(0, LineH[xx].length() - 6)
									.split(";SSSS\r\n");
							GroupData datah = new GroupData();

							// Header fields follow the local group query's column order, from key
							// at 0 to ISCHECK at 10, so each header must carry at least 11 fields.
							String[] Lineshh = LinesH[0].split(";");
							datah.SEARCH = Lineshh[0];
							// The lookup binds the key as a parameter; mode 4 reads qfact and
							// other modes read qcust, as in the local path.
							if (nMode != 4)
								cursorCust = db
										.rawQuery(
												"select MOBIL,DISCOUNT,TRADETYPE,PIC from qcust where CUSTNO=?",
												new String[] { Lineshh[0] });
							else
								cursorCust = db
										.rawQuery(
												"select MOBIL,DISCOUNT,TRADETYPE,PIC from qfact where FACTNO=?",
												new String[] { Lineshh[0] });
							if (cursorCust.getCount() > 0) {
								cursorCust.moveToFirst();
								datah.strPic = cursorCust.getString(3);
								datah.strText1 = Lineshh[1] + "("
										+ cursorCust.getString(1) + ")";
								datah.strTextG2 = cursorCust.getString(0) + "/"
										+ tradeStr[cursorCust.getInt(2)];
							} else {
								datah.strPic = Lineshh[4];
								datah.strText1 = Lineshh[1];
								datah.strTextG2 = Lineshh[2] + "/" + Lineshh[3];
							}

							if (Lineshh[9] != null
									&& Lineshh[9].equalsIgnoreCase("O")
									|| (Lineshh[9].equalsIgnoreCase("N") && Lineshh[10]
											.equalsIgnoreCase("Y"))) {
								datah.strText2 = "預購:" + Lineshh[5] + "件";
							} else if (Lineshh[9] != null
									&& Lineshh[9].equalsIgnoreCase("Y")) {
								datah.strText2 = "交易:" + Lineshh[5] + "件";
							} else {
								datah.strText2 = "保留:" + Lineshh[5] + "件";
							}
							datah.strTextG1 = Lineshh[0] + "/" + Lineshh[8];
							datah.strMoney = "均價:"
									+ Math.round(Utilis.toDouble(Lineshh[7]));
							datah.strOriMoney = "合計:"
									+ Math.round(Utilis.toDouble(Lineshh[6]));
							datah.strTR = Lineshh[9] != null ? Lineshh[9] : "";
							datah.strTRc = Lineshh[10] != null ? Lineshh[10]
									: "";
							// The label finally shown is Trade[nMode] with the quantity, the same
							// form the local path builds, and it replaces the status text set just
							// above.
							datah.strText2 = Trade[nMode] + ":" + Lineshh[5]
									+ "件";
							cursorCust.close();
							cursorCust = null;
							groups.add(datah);
							List<PxData> listData = new ArrayList<PxData>();
							// Child fields follow the local child query's column order, from
							// FORMDATE at 0 to FORMNO at 8.
							for (int yy = 1; yy < LinesH.length; yy++) {
								String[] Linesii = LinesH[yy].split(";");
								PxData data = new PxData();

								data.iFormdate = Lineshh[0];
								data.iGoods = Linesii[1] + "("
										+ Linesii[5] + ")";
								data.iName = Linesii[0];
								data.iCountry = Linesii[8];
								data.iPic = Linesii[3];
								data.iImpo = Trade[nMode] + ":" + Linesii[6]
										+ "件";
								data.iNumber = Linesii[4];
								data.iMoney = "單價:" + Linesii[2];
								data.iCompany = "小計:" + Linesii[7];
								listData.add(data);
							}
							childs.add(listData);
						}
						db.close();
						db = null;
					}
					// Also runs for an empty or unparsable reply, which clears the list.
					mExpandAdapter.setData(groups, childs);
					mExpandAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Marks one mode button yellow and the rest green. It then shows the date controls for modes 1
	 * to 4 and hides them for 5 and 6, whose queries ignore dates. It reads nMode, so callers set
	 * nMode first.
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

		((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
		if (nMode != 5 && nMode != 6) {
			((Button) findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_btn00)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_btn1h)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_btn2h)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_btn3h)).setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.b_til2)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.b_til3)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.btn_btn00)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.btn_btn1h)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.btn_btn2h)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.btn_btn3h)).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every button shares this listener and branches on the view id.
	 */
	private class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QHis.this);
			switch (id) {
			// Range buttons set mMode and call chkMode, which computes the new range and already
			// loads. The load after it takes a newer sequence number, so only that reply is kept.
			case R.id.btn_btn00:
				mMode = 101;
				chkMode();
				getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
						+ SQLSTR[nMode], null);
				mExpandAdapter.notifyDataSetChanged();
				setCondition();
				break;
			case R.id.btn_btn1h:
				mMode = 102;
				chkMode();
				getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
						+ SQLSTR[nMode], null);
				mExpandAdapter.notifyDataSetChanged();
				setCondition();
				break;
			case R.id.btn_btn2h:
				mMode = 103;
				chkMode();
				getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
						+ SQLSTR[nMode], null);
				mExpandAdapter.notifyDataSetChanged();
				setCondition();
				break;
			case R.id.btn_btn3h:
				mMode = 104;
				chkMode();
				getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
						+ SQLSTR[nMode], null);
				mExpandAdapter.notifyDataSetChanged();
				setCondition();
				break;
			case R.id.btn_exith:
				QHis.this.finish();
				break;
			// Mode buttons keep the current range and reload with the new nMode.
			case R.id.btn_sort_top1:
				nMode = 1;
				resetButton(R.id.btn_sort_top1);
				getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
						+ SQLSTR[nMode], null);
				mExpandAdapter.notifyDataSetChanged();
				setCondition();
				break;
			case R.id.btn_sort_top2:
				nMode = 2;
				resetButton(R.id.btn_sort_top2);
				getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
						+ SQLSTR[nMode], null);
				mExpandAdapter.notifyDataSetChanged();
				setCondition();
				break;
			case R.id.btn_sort_top3:
				nMode = 3;
				resetButton(R.id.btn_sort_top3);
				getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
						+ SQLSTR[nMode], null);
				mExpandAdapter.notifyDataSetChanged();
				setCondition();
				break;
			case R.id.btn_sort_top4:
				nMode = 4;
				resetButton(R.id.btn_sort_top4);
				getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
						+ SQLSTR[nMode], null);
				mExpandAdapter.notifyDataSetChanged();
				setCondition();
				break;
			case R.id.btn_sort_top5:
				nMode = 5;
				resetButton(R.id.btn_sort_top5);
				getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
						+ SQLSTR[nMode], null);
				mExpandAdapter.notifyDataSetChanged();
				setCondition();
				break;
			case R.id.btn_sort_top6:
				nMode = 6;
				resetButton(R.id.btn_sort_top6);
				getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
						+ SQLSTR[nMode], null);
				mExpandAdapter.notifyDataSetChanged();
				setCondition();
				break;
			// Steps the range back by one day, seven days or one month; a custom range (104) has
			// no step.
			case R.id.b_til2:
				switch (mMode) {
				case 101:
					// Example: a daily range on day 10 moves to day 9 at both ends.
					mStartDay = Utilis.addDate(mStartDay, -1);
					mEndDay = Utilis.addDate(mEndDay, -1);
					getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
							+ SQLSTR[nMode], null);
					mExpandAdapter.notifyDataSetChanged();
					setCondition();
					break;
				case 102:
					mStartDay = Utilis.addDate(mStartDay, -7);
					mEndDay = Utilis.addDate(mEndDay, -7);
					getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
							+ SQLSTR[nMode], null);
					mExpandAdapter.notifyDataSetChanged();
					setCondition();
					break;
				case 103:
					mStartDay = Utilis.addMonth(mStartDay, -1, true);
					// The end is derived from the new start, one month later, rather than shifted
					// on its own.
					mEndDay = Utilis.addMonth(mStartDay, 1);
					getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
							+ SQLSTR[nMode], null);
					mExpandAdapter.notifyDataSetChanged();
					setCondition();
					break;
				}
				break;
			// The same steps, forward.
			case R.id.b_til3:
				switch (mMode) {
				case 101:
					mStartDay = Utilis.addDate(mStartDay, 1);
					mEndDay = Utilis.addDate(mEndDay, 1);
					getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
							+ SQLSTR[nMode], null);
					mExpandAdapter.notifyDataSetChanged();
					setCondition();
					break;
				case 102:
					mStartDay = Utilis.addDate(mStartDay, 7);
					mEndDay = Utilis.addDate(mEndDay, 7);
					getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
							+ SQLSTR[nMode], null);
					mExpandAdapter.notifyDataSetChanged();
					setCondition();
					break;
				case 103:
					mStartDay = Utilis.addMonth(mStartDay, 1, true);
					mEndDay = Utilis.addMonth(mStartDay, 1);
					getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
							+ SQLSTR[nMode], null);
					mExpandAdapter.notifyDataSetChanged();
					setCondition();
					break;
				}
				break;
			}
		}

	}

	/**
	 * Builds the date dialog view with both pickers preset to the first and last days of the
	 * current month, and keeps the year, month and day fields in step with every picker change.
	 */
	private View makeDateDialog() {
		View view;
		view = LayoutInflater.from(QHis.this).inflate(R.layout.search_date,
				null, false);
		Calendar c = Calendar.getInstance();
		// Starts from the first day of this month. Adding a month and then taking away a day lands
		// on the month's last day: in a 30-day month, day 1 becomes day 1 of the next month and
		// then day 30. Calendar rolls the year over for the final month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DATE);
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DATE);

		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		// DatePicker months run from 0 to 11, hence the -1 here and the +1 in the listener.
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;
			}
		});

		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear + 1;
				mDay2 = dayOfMonth;
			}
		});
		return view;
	}

	/**
	 * Sets the header picture and returns a title from qdetail for a goods code, or from qcust for
	 * a user; returns an empty string when the lookup finds no row. Only the part before a hyphen
	 * is used, so A-1 looks up A, and the newest row by MID is taken.
	 */
	private String getGoodsUserTitle(String Goods, String User) {
		String listTitle = "";
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = null;
		if (Goods.length() > 0) {
			String GoodsStr = "select distinct GOODSNO,GOODSNAME,COLOR,SIZE,PIC from qdetail where ";
			if (Goods.indexOf("-") > 0) {
				int nLength = Goods.indexOf("-");
				Goods = Goods.substring(0, nLength);
			}
			cs = db.rawQuery(GoodsStr + " GOODSNO=? order by MID desc limit 1",
					new String[] { Goods });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				((ImageView) findViewById(R.id.i_cust)).setImageBitmap(Utilis
						.getLimitBitmap(cs.getString(4), 80, 80));
				listTitle = (cs.getString(0) + "/" + cs.getString(1) + "追蹤("
						+ cs.getString(2) + "/" + cs.getString(3) + ")");

			}
		} else if (User.length() > 0 && nMode != 4 && Goods.length() <= 0) {
			// User titles are skipped in mode 4; this lookup binds the mUser field.
			cs = db.rawQuery(
					"select CUSTNO,CUSTNAME,EMAIL,MOBIL,PIC from qcust where CUSTNO=?",
					new String[] { mUser });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				((ImageView) findViewById(R.id.i_cust)).setImageBitmap(Utilis
						.getLimitBitmap(cs.getString(4), 80, 80));
				listTitle = (cs.getString(0) + "/" + cs.getString(1) + "追蹤("
						+ cs.getString(2) + "/" + cs.getString(3) + ")");
			}
		}
		db.close();
		db = null;
		if (cs != null)
			cs.close();
		return listTitle;
	}

	/**
	 * Resets mStartDay and mEndDay for mMode from today's date, sets the step button labels, then
	 * loads and updates the title. For 104, show() returns at once, so the load at the end uses
	 * the range already held; pressing OK loads again with the picked dates.
	 */
	private void chkMode() {
		switch (mMode) {
		case 101: {// 每日
			String day = Utilis.getCurrentDate();
			mStartDay = day;
			mEndDay = day;
			((Button) findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til3)).setText("下一日");
			((Button) findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til2)).setText("上一日");
		}
			break;
		case 102: {// 每週
			// Utilis returns the range as start~end, which is split on '~'.
			String[] days = Utilis.getWeekDate().split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			((Button) findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til3)).setText("下一週");
			((Button) findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til2)).setText("上一週");
		}
			break;
		case 103: {// 每月
			String[] days = Utilis.getMonthDate().split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			((Button) findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til3)).setText("下個月");
			((Button) findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til2)).setText("上個月");
		}
			break;
		case 104: {// 自訂
			new AlertDialog.Builder(QHis.this)
					.setTitle("銷貨單 搜尋(起始、結束日期)")
					.setView(makeDateDialog())
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Builds year/month/day strings with slashes; getGroupData
									// turns the slashes into dashes.
									String s_month = Utilis.format(mMonth1);
									String e_month = Utilis.format(mMonth2);
									String s_day = Utilis.format(mDay1);
									String e_day = Utilis.format(mDay2);
									String startDay = (mYear1) + "/" + s_month
											+ "/" + s_day;
									String endDay = (mYear2) + "/" + e_month
											+ "/" + e_day;
									mStartDay = startDay;
									mEndDay = endDay;
									getGroupData(QHis.this, mStartDay, mEndDay,
											SqlUserGoods + SQLSTR[nMode], null);
									mExpandAdapter.notifyDataSetChanged();
									setCondition();
								}
							})
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}

							}).show();
		}
			break;
		}
		// Runs for every mode, including 104 after its dialog opens.
		getGroupData(QHis.this, mStartDay, mEndDay, SqlUserGoods
				+ SQLSTR[nMode], null);
		mExpandAdapter.notifyDataSetChanged();
		setCondition();
	}

	/**
	 * Holds groups and childs as parallel lists, where childs.get(i) holds the rows under
	 * groups.get(i). Every count and view reads them by position, so the two lists must be
	 * replaced together through setData.
	 */
	private class ExpandItemAdapter extends BaseExpandableListAdapter {
		LinkedList<GroupData> groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
		private Context context;

		public ExpandItemAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Clears the lists it held and then takes the new ones by reference. Callers pass fresh
		 * lists each time, and notifyDataSetChanged must follow for the view to refresh.
		 */
		public void setData(LinkedList<GroupData> groups,
				LinkedList<List<PxData>> childs) {
			if (this.groups != null)
				this.groups.clear();
			if (this.childs != null)
				this.childs.clear();
			this.groups = groups;
			this.childs = childs;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return this.childs.get(groupPosition).get(childPosition);
		}

		public PxData getData(int groupPosition, int childPosition) {
			return this.childs.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are positions that change on every reload, which is why hasStableIds returns false.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reuses convertView with its ViewHolder when one is given, so findViewById runs only when
		 * a row layout is first inflated.
		 */
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			PxData data = this.childs.get(groupPosition).get(childPosition);
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_qhis, null);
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
			DecimalFormat decimalFormat = new DecimalFormat("0.00");

			holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.iPic, 80,
					80));
			holder.textName.setText(data.iName);
			holder.textGoodsNo.setText(data.iGoods);
			holder.textImpo.setText(data.iImpo);
			// Modes 2 and 4 hide the price and subtotal behind x's when PSWD is 1; the group view
			// applies the same rule.
			if ((nMode == 2 || nMode == 4) && PSWD == 1) {
				holder.textMoney.setText("xxxxxx");
				holder.textCompany.setText("xxxxxxxx");
			} else {
				holder.textMoney.setText(data.iMoney);
				holder.textCompany.setText(data.iCompany);
			}
			holder.textCountry.setText(data.iCountry);
			holder.textNumber.setText(data.iNumber);

			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return this.childs.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return this.groups.get(groupPosition);

		}

		public int getGroupCount() {
			return this.groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupData data = this.groups.get(groupPosition);
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GroupViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.plist_qhish, null);
				holder = new GroupViewHolder();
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
			if (mMode == 4) {
				holder.imageIcon.setVisibility(View.GONE);
			} else {
				holder.imageIcon.setVisibility(View.VISIBLE);
				// A failure while loading the picture is printed, and the row still gets its
				// texts.
				try {
					if (data.strPic != null && data.strPic.length() > 0) {
						holder.imageIcon.setImageDrawable(Utilis
								.getResourceImage(QHis.this, data.strPic));
					} else {
						holder.imageIcon.setImageResource(R.drawable.icon_store);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			holder.text1.setText(data.strText1);
			holder.text2.setText(data.strText2);
			if ((nMode == 2 || nMode == 4) && PSWD == 1) {
				holder.textOriMoney.setText("xxxxxx");
				holder.textMoney.setText("xxxxxx");
			} else {
				holder.textOriMoney.setText(data.strOriMoney);
				holder.textMoney.setText(data.strMoney);
			}
			holder.textG1.setText(data.strTextG1);
			holder.textG2.setText(data.strTextG2);
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Children are selectable so that ExpandChildClick receives their clicks.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class ViewHolder {
			ImageView imageItem;
			TextView textName, textCountry, textImpo, textNumber, textMoney,
					textCompany, textGoodsNo;
		}

		private class GroupViewHolder {
			ImageView imageIcon;
			TextView text1, text2, textMoney, textOriMoney, textG1, textG2;
		}
	}

	/**
	 * Vibrates on a child click and returns false, which leaves the click unhandled for the list's
	 * default behaviour.
	 */
	private class ExpandChildClick implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Utilis.runVibrate(QHis.this);
			return false;
		}
	}

	/**
	 * One group row as display strings; SEARCH is the group key, a user or goods code, used to
	 * fetch its children.
	 */
	private class GroupData {
		private String SEARCH;
		private String strPic;
		private String strText1;
		private String strText2;
		private String strTextG1;
		private String strTextG2;
		private String strMoney;
		private String strOriMoney;
		/**
		 * ISCONFIRM and ISCHECK flags of the group, empty when null.
		 */
		private String strTR;
		private String strTRc;
	}

	/**
	 * One child row as display strings, filled from the local child query or from a remote child
	 * line.
	 */
	private class PxData {
		private String iName;
		private String iPic;
		private String iNumber;
		private String iCompany;
		private String iGoods;
		private String iImpo;
		private String iMoney;
		private String iCountry;
		/**
		 * Holds the group key rather than a date.
		 */
		private String iFormdate;
	}
}
