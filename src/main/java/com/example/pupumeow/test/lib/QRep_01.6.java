package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.ItemData;
import java.lang.reflect.Array;

/**
 * Report screen that groups data by day, week, month, a picked date range or the newest batch,
 * chosen by mMode.
 */
public class QRep_01 extends Activity {

	ReportAdapter mAdapter = null;
	TextView mTextDuration = null;

	String mStartDay;
	String mEndDay;

	int mMode = 102;

	int mGroupMode;

	String mode_E[];

	ItemData detailData;

	String SizeSplit[];
	String ColNoSiz[][];
	String ColorSplit[];
	private int mYear1, mYear2;
	private int mMonth1, mMonth2;
	private int mDay1, mDay2;
	DatePicker dp1, dp2;
	private String batch;

	/**
	 * Paints all four sort buttons green, then the one with the given id yellow, so only one is
	 * highlighted.
	 */
	private void resetButton(int id) {
		((Button) findViewById(R.id.btn_sort_top1))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top3))
				.setBackgroundResource(R.drawable.keypad_green);

		((Button) findViewById(R.id.btn_sort_top2))
				.setBackgroundResource(R.drawable.keypad_green);

		((Button) findViewById(R.id.btn_sort_top4))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(id))
				.setBackgroundResource(R.drawable.keypad_yellow);

	}

	private View makeDateDialog() {

		LayoutInflater li = LayoutInflater.from(this);
		View dview = li.inflate(R.layout.search_date, null, false);

		// The fixed offsets need mStartDay and mEndDay to be at least ten characters with
		// separators at index 4 and 7; both "-" and the dialog's "/" format fit.
		mYear1 = Utilis.toInt(mStartDay.substring(0, 4));
		mMonth1 = Utilis.toInt(mStartDay.substring(5, 7));
		mDay1 = Utilis.toInt(mStartDay.substring(8, 10));
		mYear2 = Utilis.toInt(mEndDay.substring(0, 4));
		mMonth2 = Utilis.toInt(mEndDay.substring(5, 7));
		mDay2 = Utilis.toInt(mEndDay.substring(8, 10));

		dp1 = (DatePicker) dview.findViewById(R.id.dp1);
		// DatePicker months are zero-based, so the stored month is lowered by one here and raised
		// by one in the listener.
		dp1.init(mYear1, mMonth1 - 1, mDay1,
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear1 = year;
						mMonth1 = monthOfYear + 1;
						mDay1 = dayOfMonth;
					}
				});

		dp2 = (DatePicker) dview.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2,
				new DatePicker.OnDateChangedListener() {

					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear2 = year;
						mMonth2 = monthOfYear + 1;
						mDay2 = dayOfMonth;
					}
				});

		return dview;
	}

	/**
	 * makeE must run first. It sizes ColNoSiz and clears mCountList, which this method appends to.
	 */
	private void makeF(SQLiteDatabase db, String mBATCH, int Total) {
		// Sizes are joined with an ASCII comma and colors with a full-width comma, the same
		// separators makeE splits on. For two colors and three sizes this gives "0,0,0，0,0,0".
		for (int c = 0; c < ColorSplit.length; c++) {
			for (int s = 0; s < SizeSplit.length; s++) {
				detailData.mCountList += ColNoSiz[c][s];
				if (s < SizeSplit.length - 1)
					detailData.mCountList += ",";
			}
			if (c < ColorSplit.length - 1)
				detailData.mCountList += "，";
		}
		detailData.batch = mBATCH;
		detailData.nTotalCount = Total;
		// The row comes from the detailData field, so the same object must be filled before this
		// insert.
		db.insert("qdetail", null, makeV(mBATCH));
	}

	private void makeE() {
		// Splitting an empty string gives one empty element, so the grid is always at least 1 by
		// 1.
		ColorSplit = detailData.mColorsNo.split("，");
		SizeSplit = detailData.mSizes.split(",");
		detailData.mCountList = "";
		// Same as new String[colors][sizes]. Every cell starts as "0" so makeF never writes null.
		String[][] n2 = (String[][]) Array.newInstance(String.class,
				ColorSplit.length, SizeSplit.length);
		ColNoSiz = n2;
		for (int c = 0; c < ColorSplit.length; c++)
			for (int s = 0; s < SizeSplit.length; s++)
				ColNoSiz[c][s] = "0";
	}

	/**
	 * The local detailData hides the field. The caller decides whether to store the result.
	 */
	private ItemData makeD(SQLiteDatabase db, String Goods) {
		ItemData detailData;

		String SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
		Cursor csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });

		// The newest saved qdetail row wins. Otherwise a new item is built from the newest qitems
		// row. If neither exists, an ItemData with default fields is returned.
		if (csd.getCount() > 0) {
			csd.moveToFirst();
			detailData = DBUtil.CItem.parseData(csd, true);
		} else {
			detailData=new ItemData();
			Cursor cs = db.rawQuery("select distinct * from qitems where GOODSNO=?"
							+ " order by CREATEDATETIME DESC LIMIT 1", new String[] { String.valueOf(Goods) });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				// Drops the dashes and the first three characters of each day. An eight-digit day
				// keeps its last five digits, so the batch has ten digits.
				detailData.batch = mStartDay.replaceAll("-", "").substring(3)+ mEndDay.replaceAll("-", "").substring(3);
				detailData.nTR = 30;
				detailData.supply = cs.getString(cs.getColumnIndex("SUPPLY"));
				detailData.nCountry= 0;
				detailData.sourceNo = cs.getString(cs.getColumnIndex("SOURCENO"));
				detailData.GoodsNo = cs.getString(cs.getColumnIndex("GOODSNO"));
				detailData.nGoodsType = cs.getInt(cs.getColumnIndex("GOODSTYPE"));
				detailData.goodsname = cs.getString(cs.getColumnIndex("GOODSNAME"));
				detailData.nUnit1 = cs.getString(cs.getColumnIndex("EMPID"));
				detailData.nUnit2 = cs.getString(cs.getColumnIndex("YEAR"));
				detailData.nUnit = cs.getInt(cs.getColumnIndex("UNIT"));
				detailData.batch = mStartDay.replaceAll("-", "").substring(3)+ mEndDay.replaceAll("-", "").substring(3);
				detailData.dBill = 0;
				detailData.dBillRate = cs.getDouble(cs.getColumnIndex("RATE"));
				detailData.dAddCost = 0;
				detailData.dP0 = cs.getDouble(cs.getColumnIndex("P0"));
				detailData.dP1 = cs.getDouble(cs.getColumnIndex("P1"));
				detailData.dP2 = cs.getDouble(cs.getColumnIndex("P2"));
				detailData.dP3 = cs.getDouble(cs.getColumnIndex("P3"));
				detailData.dP4 = cs.getDouble(cs.getColumnIndex("P4"));
				detailData.dP5 = cs.getDouble(cs.getColumnIndex("P5"));

				detailData.nSeason = cs.getInt(cs.getColumnIndex("SEASON"));
				detailData.time = cs.getString(cs.getColumnIndex("FORMDATE"));
				detailData.nState = cs.getInt(cs.getColumnIndex("STATE"));

				detailData.pic1 = cs.getString(cs.getColumnIndex("PIC"));
				// Keeps the text after the last "/". With no "/", lastIndexOf returns -1 and the
				// whole value is kept. PIC must not be null.
				detailData.pic2 = detailData.pic1.substring(detailData.pic1
						.lastIndexOf("/") + 1);
				detailData.nQualityID = 0;
				detailData.nWashID = 0;
				detailData.nTotalCount = 1;
				detailData.nAccountId = 0;
				detailData.mColors = cs.getString(cs.getColumnIndex("COLORS"));
				detailData.mColorsNo = cs.getString(cs.getColumnIndex("UNIT2"));
				detailData.mCountList = "";
				detailData.mSizes = cs.getString(cs.getColumnIndex("SIZES"));//尺寸
			}
		}
		return detailData;
	}

	private ContentValues makeV(String batch) {

		ContentValues v = new ContentValues();

		v.put("SUPPLY", detailData.supply);

		v.put("SOURCENO", detailData.sourceNo);
		v.put("GOODSNO", detailData.GoodsNo);
		v.put("GOODSTYPE", detailData.nGoodsType);
		v.put("GOODSNAME", detailData.goodsname);
		v.put("UNIT1", detailData.nUnit1);
		v.put("UNIT2", detailData.nUnit2);
		// Needs a system time of at least twelve characters. Characters 2 to 11 become the bill
		// value.
		v.put("BILL", DateUtil.getSystemTime().substring(2, 12));
		v.put("BILLRATE", detailData.dBillRate);

		v.put("ADDCOST", detailData.dAddCost);
		v.put("COUNTRY", detailData.nCountry);
		v.put("BATCH", batch);
		v.put("P0", detailData.dP0);
		v.put("P1", detailData.dP1);
		v.put("P2", detailData.dP2);
		v.put("P3", detailData.dP3);
		v.put("P4", detailData.dP4);
		v.put("P5", detailData.dP5);
		v.put("PS", detailData.mPS);
		v.put("SEASON", detailData.nSeason);
		v.put("STATE", detailData.nState);
		v.put("PIC", detailData.pic1);
		v.put("PICTURE", detailData.pic2);
		v.put("WASH_ID", detailData.nWashID);
		v.put("QUALITY_ID", detailData.nQualityID);
		v.put("ACCOUNT", detailData.nAccountId);

		v.put("CREATEDATETIME", Utilis.getCurrentDateDB());
		v.put("IMPO", detailData.nTotalCount);
		v.put("COLOR", detailData.mColors);
		v.put("COLORNO", detailData.mColorsNo);
		v.put("INLIST", detailData.mCountList);//各商品各尺寸數量
		v.put("SIZE", detailData.mSizes);//尺寸
		v.put("TR",30);

		return v;
}

	/**
	 * Sets the date range for the current mode, reloads the data, then relabels the prev/next
	 * buttons and the title.
	 */
	private void chkMode() {
		switch (mMode) {
		case 101:
			mStartDay = Utilis.getCurrentDate();
			mEndDay = mStartDay;
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
			setTitle(this.getString(R.string.app_name) + ":[每日]" + mode_E[mGroupMode]);
			break;
		case 102:
			String weekDate = Utilis.getWeekDate();
			// Utilis.getWeekDate must return "start~end". With no "~", date_W[1] is out of range.
			// The same applies to the month case.
			String[] date_W = weekDate.split("~");
			mStartDay = date_W[0];
			mEndDay = date_W[1];
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
			setTitle(this.getString(R.string.app_name) + ":[每週]" + mode_E[mGroupMode]);
			break;
		case 103:
			String monthDate = Utilis.getMonthDate();
			String[] date_M = monthDate.split("~");
			mStartDay = date_M[0];
			mEndDay = date_M[1];
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
			setTitle(this.getString(R.string.app_name) + ":[每月]" + mode_E[mGroupMode]);
			break;
		case 104:
			getIntent().getIntExtra("accountid", 0);
			// The dialog returns at once. The range and data change only in the OK handler, after
			// setCondition below has already run.
			new AlertDialog.Builder(this).setTitle("銷貨單 搜尋(起始、結束日期)").setView(makeDateDialog())
					.setPositiveButton(this.getString(R.string.str_ok), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									String mF = mYear1 + "/" + Utilis.format(mMonth1) + "/" + Utilis.format(mDay1);
									String mT = mYear2 + "/" + Utilis.format(mMonth2) + "/"+ Utilis.format(mDay2);
									mStartDay = mF;
									mEndDay = mT;
									mTextDuration.setText(QRep_01.this.getString(R.string.str_duration) + " : " + mStartDay + "~" + mEndDay);
									mTextDuration.setText(mStartDay + "~" + mEndDay);
									getGroupData(QRep_01.this, mStartDay, mEndDay, null, null);
									mAdapter.notifyDataSetChanged();
									setTitle(QRep_01.this.getString(R.string.app_name) + ":[日期範圍]" + mode_E[mGroupMode]);
								}
					}).setNegativeButton(this.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
			break;
		case 105:
			new AlertDialog.Builder(this).setTitle("預購單 搜尋(起始、結束日期)").setView(makeDateDialog())
					.setPositiveButton(this.getString(R.string.str_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					String mF = mYear1 + "/" + Utilis.format(mMonth1) + "/" + Utilis.format(mDay1);
					String mT = mYear2 + "/" + Utilis.format(mMonth2) + "/"+ Utilis.format(mDay2);
					mStartDay = mF;
					mEndDay = mT;
					mTextDuration.setText(QRep_01.this.getString(R.string.str_duration) + " : " + mStartDay + "~" + mEndDay);
					setTitle(QRep_01.this.getString(R.string.app_name) + ":[日期範圍]" + mode_E[mGroupMode]);
					getGroupData(QRep_01.this, mStartDay, mEndDay, null, null);
					mAdapter.notifyDataSetChanged();
				}
			}).setNegativeButton(this.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
			break;
		case 108:
			SQLiteDatabase sd = Utilis.getDB(this);
			StringBuffer bufCategory = new StringBuffer();
			bufCategory.append("select distinct BATCH from qitems");
			// Comparing with a space skips empty batch values, so the newest non-blank batch is
			// taken.
			bufCategory.append(" where BATCH> ' '");
			bufCategory.append(" order by BATCH DESC LIMIT 1");
			Cursor c = sd.rawQuery(bufCategory.toString(), null);
			// With no matching row, batch keeps its earlier value.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				batch = c.getString(0);
			}
			c.close();
			sd.close();
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一批");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一批");
			setTitle(this.getString(R.string.app_name) + ":[依批號結算]" + mode_E[mGroupMode]);
			break;
		}
		// Runs for every mode, including ones not listed in the switch.
		setCondition();
	}

}
