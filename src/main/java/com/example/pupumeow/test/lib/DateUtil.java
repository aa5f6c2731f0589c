package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	/** Same season names as the screens use (AParam, AItem, AddPpri, AddCategory): SEASON 0..4. */
	private static final String[] SEASONS = { "春天", "夏天", "秋天", "冬天", "四季" };
	/** First year offered, as in AParam's year list (2012 .. 2061). */
	private static final int FIRST_YEAR = 2012;
	private static final int YEAR_COUNT = 50;

	/**
	 * Current time as "yyyyMMddHHmmss" (14 digits). Callers cut it: [8,10) hour, [10,12) minute,
	 * [2,14) "yyMMddHHmmss", [3,14) the CREATEDATETIME stamp, [8) "HHmmss".
	 */
	public static String getSystemTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/** Today as "yyyy/MM/dd" (callers turn "/" into "-" for FORMDATE). */
	public static String getCurrentDate() {
		return Utilis.getCurrentDate();
	}

	/** Midnight of a "yyyyMMdd" date in milliseconds ("/" or "-" separators are dropped); 0 when unreadable. */
	public static long getDateTime(String date) {
		if (date == null)
			return 0;
		String s = date.trim().replace("/", "").replace("-", "");
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			format.setLenient(false);
			return format.parse(s).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Whole days between two getDateTime values (never negative). */
	public static int computerDiffDate(long endTime, long startTime) {
		return (int) Math.abs(Math.round((double) (endTime - startTime) / DAY_MILLIS));
	}

	/**
	 * Year and season picker. Returns {year, season} at once; the same array is filled in when the
	 * user presses OK, so callers keep it (getYS = showSeason(...)) and read it later.
	 * On OK: mode 0 and 1 write "year/season" into the view vid (EditText or Button) after the
	 * array is set; mode 2 writes the pair to every qdetail row of batch (UNIT2 = year, SEASON).
	 */
	public static int[] showSeason(final Activity activity, final int vid, final String batch, int year,
			int season, final int mode) {
		final int[] ys = { year, season };

		int selYear = year - FIRST_YEAR;
		if (selYear < 0 || selYear >= YEAR_COUNT)
			selYear = Calendar.getInstance().get(Calendar.YEAR) - FIRST_YEAR;
		if (selYear < 0 || selYear >= YEAR_COUNT)
			selYear = 0;
		int selSeason = (season >= 0 && season < SEASONS.length) ? season : 0;

		String[] years = new String[YEAR_COUNT];
		for (int i = 0; i < YEAR_COUNT; i++)
			years[i] = "" + (FIRST_YEAR + i);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.HORIZONTAL);
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		final Spinner spinYear = new Spinner(activity);
		ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, years);
		adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinYear.setAdapter(adapterYear);
		spinYear.setSelection(selYear);

		final Spinner spinSeason = new Spinner(activity);
		ArrayAdapter<String> adapterSeason = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, SEASONS);
		adapterSeason.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinSeason.setAdapter(adapterSeason);
		spinSeason.setSelection(selSeason);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		root.addView(spinYear, lp);
		root.addView(spinSeason, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		String title = "請選擇年度季別";
		if (mode == 2 && batch != null && batch.length() > 0)
			title = "批號: " + batch + " 年度季別";

		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(root)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ys[0] = FIRST_YEAR + spinYear.getSelectedItemPosition();
						ys[1] = spinSeason.getSelectedItemPosition();
						if (mode == 2) {
							saveBatchSeason(activity, batch, ys[0], ys[1]);
						} else {
							View v = (vid != 0) ? activity.findViewById(vid) : null;
							if (v instanceof TextView)
								((TextView) v).setText(ys[0] + "/" + SEASONS[ys[1]]);
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		return ys;
	}

	private static void saveBatchSeason(Activity activity, String batch, int year, int season) {
		if (batch == null || batch.length() == 0)
			return;
		SQLiteDatabase db = Utilis.getDB(activity);
		if (db == null)
			return;
		try {
			db.execSQL("update qdetail set UNIT2=?, SEASON=? where BATCH=?",
					new Object[] { "" + year, season, batch });
			Toast.makeText(activity, "批號: " + batch + " 已改為 " + year + "/" + SEASONS[season],
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "修改資料失敗", Toast.LENGTH_SHORT).show();
		} finally {
			db.close();
		}
	}
}
