package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.DatePicker;

import com.example.pupumeow.test.format.IDateDialog;
import com.example.pupumeow.test.format.IDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Shared helpers: the ini store, the main DB, preferences, numbers, dates, pictures, files,
 * network, the cash drawer and form numbering.
 *
 * Date forms: screens and ranges use "yyyy/MM/dd" (getCurrentDate, getWeekDate, getMonthDate,
 * addDate keeps whichever separator it is given); the tables store "yyyy-MM-dd" (FORMDATE,
 * FINEDATE, ORDDATE, CREATEDATETIME of the masters: getCurrentDateDB, toDBDate, the date dialog).
 */
public class Utilis {
	private static final String TAG = "Utilis";
	/** The ini store: table system(_ID, SECTION, KEYS, T1..T9, PS). */
	private static final String INI_FILE = "CWBuyer/para/ini.sdb";
	private static final Object INI_LOCK = new Object();
	/** ESC p 0 25 250: pulse drawer pin 2 (50 ms on, 500 ms off). */
	private static final byte[] DRAWER_KICK = { 0x1B, 0x70, 0x00, 0x19, (byte) 0xFA };
	/** Largest side kept by checkPicSize (pictures are shown at most 650x952). */
	private static final int PIC_MAX_W = 960;
	private static final int PIC_MAX_H = 1280;

	// ------------------------------------------------------------------ ini store

	private static File getIniFile() {
		return new File(Environment.getExternalStorageDirectory(), INI_FILE);
	}

	/**
	 * Slot n (1..8) of the SECTION/KEY setting, or with n = 9 the nine slots T1..T9 joined with ",".
	 * Never null: "" when the file, the row or the slot is missing. ctx is not used (callers read
	 * settings in field initialisers, before the Activity has a Context).
	 */
	public static String getIni(Context ctx, String section, String key, int n) {
		if (n < 1 || n > 9)
			return "";
		synchronized (INI_LOCK) {
			File ini = getIniFile();
			if (!ini.exists())
				return "";
			SQLiteDatabase db = null;
			Cursor cs = null;
			try {
				db = SQLiteDatabase.openDatabase(ini.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
				cs = db.rawQuery("select T1,T2,T3,T4,T5,T6,T7,T8,T9 from system where SECTION=? and KEYS=? order by _ID limit 1",
						new String[] { section, key });
				if (!cs.moveToFirst())
					return "";
				if (n < 9) {
					String value = cs.getString(n - 1);
					return value == null ? "" : value;
				}
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < 9; i++) {
					if (i > 0)
						buf.append(",");
					String value = cs.getString(i);
					buf.append(value == null ? "" : value);
				}
				return buf.toString();
			} catch (Exception e) {
				Log.e(TAG, "getIni " + section + "/" + key + ": " + e.toString());
				return "";
			} finally {
				if (cs != null)
					cs.close();
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * Sets slot n (1..9) of the SECTION/KEY setting, adding the row when it is missing. Does nothing
	 * when the ini file is not there yet (it comes with the seed). ctx is not used.
	 */
	public static void putIni(Context ctx, String section, String key, String value, int n) {
		if (n < 1 || n > 9)
			return;
		synchronized (INI_LOCK) {
			File ini = getIniFile();
			if (!ini.exists())
				return;
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openDatabase(ini.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				ContentValues cv = new ContentValues();
				cv.put("T" + n, value == null ? "" : value);
				int rows = db.update("system", cv, "_ID=(select _ID from system where SECTION=? and KEYS=? order by _ID limit 1)",
						new String[] { section, key });
				if (rows <= 0) {
					cv.put("SECTION", section);
					cv.put("KEYS", key);
					db.insert("system", null, cv);
				}
			} catch (Exception e) {
				Log.e(TAG, "putIni " + section + "/" + key + ": " + e.toString());
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	// ------------------------------------------------------------------ databases

	/** The main database: external storage + SYS/YEAR slot 4, read-write. null when it cannot be opened. */
	public static SQLiteDatabase getDB(Context ctx) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + getIni(ctx, "SYS", "YEAR", 4);
		try {
			return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			Log.e(TAG, "getDB " + path + ": " + e.toString());
			return null;
		}
	}

	/**
	 * Backs up the main database and the ini store into one zip in the export folder (SYS/YEAR 7),
	 * for sending elsewhere. Returns the zip's path, or "" when it could not be made.
	 */
	public static String copyDBtoSDCard(Context ctx) {
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dbFile = new File(ext + getIni(ctx, "SYS", "YEAR", 4));
		if (!dbFile.isFile())
			return "";
		String folder = getIni(ctx, "SYS", "YEAR", 7);
		File dir = new File(ext + (folder.length() > 0 ? folder : "/CWBuyer"));
		if (!dir.exists())
			dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		File zip = new File(dir, "cwbuyer_db_" + stamp + ".zip");
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
			addZipEntry(out, dbFile, dbFile.getName());
			File ini = getIniFile();
			if (ini.isFile())
				addZipEntry(out, ini, ini.getName());
			out.close();
			out = null;
			return zip.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "copyDBtoSDCard: " + e.toString());
			zip.delete();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void addZipEntry(ZipOutputStream out, File file, String name) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			copyStream(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	/**
	 * Counts one more start on this database: SYS/IMEI slot 7 (MainMenu sends its usage report when
	 * the count is a multiple of 66).
	 */
	public static void reCNT(Context ctx) {
		int count = toInt(getIni(ctx, "SYS", "IMEI", 7));
		putIni(ctx, "SYS", "IMEI", "" + (count + 1), 7);
	}

	/**
	 * The next unused form number of a kind: SYS/DEPT 1 + SYS/DEPT 2 + the kind's first digit + the
	 * year digit (getCurrentYearFormat) + a five-digit flow, one past the highest such number in
	 * qhead and qitems.
	 */
	public static String getNFormno(Context ctx, String kind) {
		String prefix = getIni(ctx, "SYS", "DEPT", 1) + getIni(ctx, "SYS", "DEPT", 2)
				+ (kind == null ? "" : kind) + getCurrentYearFormat().substring(0, 1);
		int flow = 0;
		SQLiteDatabase db = getDB(ctx);
		if (db != null) {
			try {
				String[] tables = { "qhead", "qitems" };
				for (String table : tables) {
					Cursor cs = db.rawQuery("select FORMNO from " + table
							+ " where FORMNO like ? and length(FORMNO)=cast(? as integer) order by FORMNO desc limit 1",
							new String[] { prefix + "%", "" + (prefix.length() + 5) });
					if (cs.moveToFirst()) {
						int last = toInt(cs.getString(0).substring(prefix.length()));
						if (last > flow)
							flow = last;
					}
					cs.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "getNFormno: " + e.toString());
			} finally {
				db.close();
			}
		}
		return prefix + formatFlow(flow + 1);
	}

	/**
	 * The distribution order number for GalleryViewVP (kept in EMPNAME of its forms, EMPID 'N20'):
	 * the one still open (not confirmed, with goods on it), otherwise a new one, the year format
	 * (getCurrentYearFormat) followed by a two-digit count for the day.
	 */
	public static String getNadord(Context ctx) {
		String prefix = getCurrentYearFormat();
		int flow = 0;
		SQLiteDatabase db = getDB(ctx);
		if (db != null) {
			try {
				Cursor cs = db.rawQuery("select EMPNAME from qhead where EMPID=? and ISCONFIRM=? and ISCHECK=?"
						+ " and ATOT>0 and length(EMPNAME)>0 order by FORMNO desc limit 1",
						new String[] { "N20", "N", "N" });
				if (cs.moveToFirst()) {
					String open = cs.getString(0);
					cs.close();
					return open;
				}
				cs.close();
				cs = db.rawQuery("select EMPNAME from qhead where EMPID=? and EMPNAME like ? and length(EMPNAME)=cast(? as integer)"
						+ " order by EMPNAME desc limit 1",
						new String[] { "N20", prefix + "%", "" + (prefix.length() + 2) });
				if (cs.moveToFirst())
					flow = toInt(cs.getString(0).substring(prefix.length()));
				cs.close();
			} catch (Exception e) {
				Log.e(TAG, "getNadord: " + e.toString());
			} finally {
				db.close();
			}
		}
		return prefix + formatNumber("" + (flow + 1), 2);
	}

	// ------------------------------------------------------------------ preferences

	private static SharedPreferences getPrefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/** A preference as text (whatever type it was stored with); def when it is not set. */
	public static String getStringSet(Context ctx, String key, String def) {
		Object value = getPrefs(ctx).getAll().get(key);
		return value == null ? def : String.valueOf(value);
	}

	public static void setStringSet(Context ctx, String key, String value) {
		getPrefs(ctx).edit().putString(key, value).commit();
	}

	/** A preference as a number (text values are parsed); def when it is not set. */
	public static int getIntSet(Context ctx, String key, int def) {
		Object value = getPrefs(ctx).getAll().get(key);
		if (value == null)
			return def;
		if (value instanceof Number)
			return ((Number) value).intValue();
		return toInt(String.valueOf(value));
	}

	public static void setIntSet(Context ctx, String key, int value) {
		getPrefs(ctx).edit().putInt(key, value).commit();
	}

	/** A preference as a flag (text "true"/"false" is read too); def when it is not set. */
	public static boolean getBooleanSet(Context ctx, String key, boolean def) {
		Object value = getPrefs(ctx).getAll().get(key);
		if (value == null)
			return def;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		return Boolean.parseBoolean(String.valueOf(value));
	}

	public static void setBooleanSet(Context ctx, String key, boolean value) {
		getPrefs(ctx).edit().putBoolean(key, value).commit();
	}

	// ------------------------------------------------------------------ numbers

	/** The whole number in str: "12" -> 12, " 7 " -> 7, "3.8" -> 3; null, "" or other text -> 0. */
	public static int toInt(String str) {
		if (str == null)
			return 0;
		String s = str.trim();
		if (s.length() == 0)
			return 0;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	/** The number in str; null, "" or other text -> 0. */
	public static double toDouble(String str) {
		if (str == null)
			return 0;
		String s = str.trim();
		if (s.length() == 0)
			return 0;
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The digits of str as a number (quotes, spaces and other marks are skipped); 0 without digits. */
	public static int valuesInt(String str) {
		if (str == null)
			return 0;
		StringBuffer buf = new StringBuffer();
		String s = str.trim();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9')
				buf.append(c);
			else if (c == '-' && buf.length() == 0)
				buf.append(c);
			else if (c == '.')
				break;
		}
		return toInt(buf.toString());
	}

	/** Two digits: 3 -> "03", 12 -> "12". */
	public static String format(int value) {
		return value < 10 && value >= 0 ? "0" + value : "" + value;
	}

	/** str padded with leading zeros to len characters: ("7", 3) -> "007". Longer text is kept. */
	public static String formatNumber(String str, int len) {
		StringBuffer buf = new StringBuffer(str == null ? "" : str);
		while (buf.length() < len)
			buf.insert(0, '0');
		return buf.toString();
	}

	/** A five-digit flow number: 12 -> "00012". */
	public static String formatFlow(int flow) {
		return formatNumber("" + flow, 5);
	}

	/** value rounded half up to the given number of decimal places. */
	public static double dedb(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	// ------------------------------------------------------------------ dates

	private static String formatDate(Calendar c, String sep) {
		return c.get(Calendar.YEAR) + sep + format(c.get(Calendar.MONTH) + 1) + sep + format(c.get(Calendar.DAY_OF_MONTH));
	}

	/** A "yyyy/MM/dd" or "yyyy-MM-dd" date (time after it ignored) as a Calendar; null when unreadable. */
	private static Calendar parseDate(String date) {
		if (date == null)
			return null;
		String s = date.trim().replace("-", "/");
		if (s.length() > 10 && s.charAt(10) == ' ')
			s = s.substring(0, 10);
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			f.setLenient(false);
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(s));
			return c;
		} catch (ParseException e) {
			return null;
		}
	}

	/** "/" unless date uses "-". */
	private static String separatorOf(String date) {
		return date != null && date.indexOf("-") > 0 ? "-" : "/";
	}

	/** Today as "yyyy/MM/dd". */
	public static String getCurrentDate() {
		return formatDate(Calendar.getInstance(), "/");
	}

	/** Today as stored in the tables, "yyyy-MM-dd". */
	public static String getCurrentDateDB() {
		return formatDate(Calendar.getInstance(), "-");
	}

	/** Now as printed on slips: "yyyy/MM/dd HH:mm:ss". */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * Today for numbering: the year's last digit, month and day, "yMMdd" (2024-03-15 -> "40315").
	 * Form numbers take its first character, source numbers its first three (year digit + month).
	 */
	public static String getCurrentYearFormat() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()).substring(3);
	}

	/** A displayed "yyyy/MM/dd" date in the table form "yyyy-MM-dd". */
	public static String toDBDate(String date) {
		if (date == null)
			return "";
		Calendar c = parseDate(date);
		if (c == null)
			return date.trim().replace("/", "-");
		return formatDate(c, "-");
	}

	/** date moved by days; keeps date's separator. Unreadable text comes back unchanged. */
	public static String addDate(String date, int days) {
		Calendar c = parseDate(date);
		if (c == null)
			return date;
		c.add(Calendar.DATE, days);
		return formatDate(c, separatorOf(date));
	}

	/**
	 * The end of a span of months starting at date: with months > 0 the day before the same day that
	 * many months later (2024/03/01, 1 -> 2024/03/31); with months <= 0 date moved back that many
	 * months. Keeps date's separator; unreadable text comes back unchanged.
	 */
	public static String addMonth(String date, int months) {
		Calendar c = parseDate(date);
		if (c == null)
			return date;
		c.add(Calendar.MONTH, months);
		if (months > 0)
			c.add(Calendar.DATE, -1);
		return formatDate(c, separatorOf(date));
	}

	/**
	 * date moved by months; with firstDay the first day of that month (2024/03/15, -1, true ->
	 * 2024/02/01). Keeps date's separator; unreadable text comes back unchanged.
	 */
	public static String addMonth(String date, int months, boolean firstDay) {
		Calendar c = parseDate(date);
		if (c == null)
			return date;
		if (firstDay)
			c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		return formatDate(c, separatorOf(date));
	}

	/** This week, Monday to Sunday: "yyyy/MM/dd~yyyy/MM/dd". */
	public static String getWeekDate() {
		Calendar c = Calendar.getInstance();
		int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DATE, -fromMonday);
		String start = formatDate(c, "/");
		c.add(Calendar.DATE, 6);
		return start + "~" + formatDate(c, "/");
	}

	/** This month, first to last day: "yyyy/MM/dd~yyyy/MM/dd". */
	public static String getMonthDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		String start = formatDate(c, "/");
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);
		return start + "~" + formatDate(c, "/");
	}

	/** The newest goods creation day (qdetail), "yyyy/MM/dd"; today when there is none. */
	public static String getRecentDate(Context ctx) {
		return AppUtil.getRecentDate(ctx);
	}

	/** The newest day with confirmed forms up to today (qhead FORMDATE), "yyyy/MM/dd"; today when there is none. */
	public static String getRecentPDate(Context ctx) {
		String day = null;
		SQLiteDatabase db = getDB(ctx);
		if (db != null) {
			try {
				Cursor cs = db.rawQuery("select max(FORMDATE) from qhead where ISCONFIRM=? and FORMDATE<=?",
						new String[] { "Y", getCurrentDateDB() });
				if (cs.moveToFirst() && cs.getString(0) != null && cs.getString(0).length() > 0)
					day = cs.getString(0).replace("-", "/");
				cs.close();
			} catch (Exception e) {
				Log.e(TAG, "getRecentPDate: " + e.toString());
			} finally {
				db.close();
			}
		}
		return day == null ? getCurrentDate() : day;
	}

	/** -1, 0 or 1 as date1 is before, the same as or after date2 (either separator). */
	public static int compareTime(String date1, String date2) {
		Calendar c1 = parseDate(date1);
		Calendar c2 = parseDate(date2);
		int r;
		if (c1 != null && c2 != null)
			r = c1.compareTo(c2);
		else
			r = String.valueOf(date1).replace("-", "/").compareTo(String.valueOf(date2).replace("-", "/"));
		return r < 0 ? -1 : (r > 0 ? 1 : 0);
	}

	/** true when date1 is later than date2. */
	public static boolean compare_Date(String date1, String date2) {
		return compareTime(date1, date2) > 0;
	}

	/**
	 * A date picker starting at c. On OK, callback.onDateDialogFinish("yyyy-MM-dd", year, month
	 * (1..12), day).
	 */
	public static void showDateDialog(Context ctx, String title, Calendar c, final IDateDialog callback) {
		Calendar start = c == null ? Calendar.getInstance() : c;
		DatePickerDialog dialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (callback != null)
					callback.onDateDialogFinish(year + "-" + format(monthOfYear + 1) + "-" + format(dayOfMonth),
							year, monthOfYear + 1, dayOfMonth);
			}
		}, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		if (title != null)
			dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * A single-choice list with item checked marked and a cancel button. Picking an item closes it and
	 * calls callback.onDialogFinish(position, items[position]).
	 */
	public static void showDialogCancel(Context ctx, String title, int checked, final String[] items,
			final IDialog callback) {
		new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (callback != null)
							callback.onDialogFinish(which, items[which]);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	// ------------------------------------------------------------------ pictures

	private static boolean isPicFile(String path) {
		return path != null && path.length() > 0 && path.indexOf("drawable/") < 0 && new File(path).isFile();
	}

	/** The power-of-two sample size that keeps the picture at least w x h. */
	private static int sampleSize(int width, int height, int w, int h) {
		int size = 1;
		if (w <= 0 || h <= 0)
			return size;
		while (width / (size * 2) >= w && height / (size * 2) >= h)
			size *= 2;
		return size;
	}

	/**
	 * The picture file at path decoded at a reduced size: subsampled by powers of two while it stays
	 * at least w x h (memory limit). null when the file is missing or not a picture.
	 */
	public static Bitmap getLimitBitmap(String path, int w, int h) {
		if (!isPicFile(path))
			return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0)
				return null;
			opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, w, h);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "getLimitBitmap " + path + ": " + e.toString());
			return null;
		}
	}

	/** bmp scaled down, keeping its shape, to fit inside w x h; smaller pictures are kept. */
	private static Bitmap fitBitmap(Bitmap bmp, int w, int h) {
		if (bmp == null || w <= 0 || h <= 0)
			return bmp;
		float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		if (scale >= 1)
			return bmp;
		int nw = Math.max(1, Math.round(bmp.getWidth() * scale));
		int nh = Math.max(1, Math.round(bmp.getHeight() * scale));
		return Bitmap.createScaledBitmap(bmp, nw, nh, true);
	}

	/** The whole picture at path scaled to w x h, the box its callers crop from it. null when unreadable. */
	public static Bitmap getScaleBitmap(String path, int w, int h) {
		Bitmap bmp = getLimitBitmap(path, w, h);
		return bmp == null ? null : Bitmap.createScaledBitmap(bmp, w, h, true);
	}

	/** The EXIF tags of a picked image, read from its Uri: a copy made through a Bitmap has none. */
	public static ExifInterface getExif(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return new ExifInterface(in);
		} finally {
			in.close();
		}
	}

	/** A list-row thumbnail (80 x 80 box) of the picture at path; null when unreadable. */
	public static Bitmap getSmallPic(String path) {
		return fitBitmap(getLimitBitmap(path, 80, 80), 80, 80);
	}

	/**
	 * A picture name as a Drawable: "drawable/<name>" is the app's resource, anything else a picture
	 * file. null when neither is found.
	 */
	public static Drawable getResourceImage(Context ctx, String pic) {
		if (pic == null || pic.length() == 0)
			return null;
		int at = pic.indexOf("drawable/");
		if (at >= 0) {
			int id = ctx.getResources().getIdentifier(pic.substring(at), null, ctx.getPackageName());
			if (id != 0)
				return ctx.getResources().getDrawable(id);
			return null;
		}
		Bitmap bmp = fitBitmap(getLimitBitmap(pic, 200, 200), 200, 200);
		return bmp == null ? null : new BitmapDrawable(ctx.getResources(), bmp);
	}

	private static boolean saveBitmap(Bitmap bmp, String path) {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(path));
			if (path.toLowerCase(Locale.US).endsWith(".png"))
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			else
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap " + path + ": " + e.toString());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * A small copy (within 210 x 280) of a code-table picture, saved beside it as "<name>_s.jpg";
	 * returns the copy's path. Resource names ("drawable/...") and missing files come back unchanged.
	 */
	public static String makeSPics(Context ctx, String path) {
		if (!isPicFile(path) || path.endsWith("_s.jpg"))
			return path;
		Bitmap bmp = getScaleBitmap(path, 210, 280);
		if (bmp == null)
			return path;
		int dot = path.lastIndexOf('.');
		String small = (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + "_s.jpg";
		return saveBitmap(bmp, small) ? small : path;
	}

	/** Shrinks the picture file at path in place when it is larger than 960 x 1280. */
	public static void checkPicSize(String path) {
		if (!isPicFile(path))
			return;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return;
		if (opts.outWidth <= PIC_MAX_W && opts.outHeight <= PIC_MAX_H)
			return;
		Bitmap bmp = getScaleBitmap(path, PIC_MAX_W, PIC_MAX_H);
		if (bmp != null)
			saveBitmap(bmp, path);
	}

	/** Degrees for an EXIF orientation tag: 6 -> 90, 3 -> 180, 8 -> 270, others 0. */
	private static int orientationDegrees(int orientation) {
		switch (orientation) {
		case 6: // ExifInterface.ORIENTATION_ROTATE_90
			return 90;
		case 3: // ExifInterface.ORIENTATION_ROTATE_180
			return 180;
		case 8: // ExifInterface.ORIENTATION_ROTATE_270
			return 270;
		default:
			return 0;
		}
	}

	private static Bitmap rotate(Bitmap bmp, int degrees) {
		Matrix matrix = new Matrix();
		matrix.preRotate(degrees);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * bmp turned upright by the EXIF orientation tag. The picture file at path is made upright too
	 * (re-saved without the tag, within 960 x 1280); when there is no file there yet, bmp (turned) is
	 * saved as it.
	 */
	public static Bitmap exifToDegrees(String path, Bitmap bmp, int orientation) {
		if (bmp == null)
			return null;
		int degrees = orientationDegrees(orientation);
		Bitmap result = degrees == 0 ? bmp : rotate(bmp, degrees);
		if (path != null && path.length() > 0 && path.indexOf("drawable/") < 0) {
			if (!new File(path).exists()) {
				saveBitmap(result, path);
			} else if (degrees != 0) {
				Bitmap full = getScaleBitmap(path, PIC_MAX_W, PIC_MAX_H);
				if (full != null)
					saveBitmap(rotate(full, degrees), path);
			}
		}
		return result;
	}

	/** The file path behind a content:// picture URI (MediaStore DATA); the URI's own path otherwise. */
	public static String getRealPathFromURI(Context ctx, Uri uri) {
		if (uri == null)
			return null;
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		Cursor cs = null;
		try {
			cs = ctx.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cs != null && cs.moveToFirst()) {
				int idx = cs.getColumnIndex(MediaStore.Images.Media.DATA);
				if (idx >= 0 && cs.getString(idx) != null)
					return cs.getString(idx);
			}
		} catch (Exception e) {
			Log.e(TAG, "getRealPathFromURI " + uri + ": " + e.toString());
		} finally {
			if (cs != null)
				cs.close();
		}
		return uri.getPath();
	}

	// ------------------------------------------------------------------ files

	/** Deletes the file (a folder with everything in it) at path; true when it is gone. */
	public static boolean DeleteFile(String path) {
		if (path == null || path.length() == 0)
			return false;
		return deleteTree(new File(path));
	}

	private static boolean deleteTree(File f) {
		if (!f.exists())
			return true;
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null) {
			for (File child : children)
				deleteTree(child);
		}
		return f.delete();
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0)
			out.write(buffer, 0, count);
	}

	/** Extracts every entry of the zip at zipPath under destDir, creating its folders. */
	public static void Unzip2(String zipPath, String destDir) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			File dest = new File(destDir);
			if (!dest.exists())
				dest.mkdirs();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists())
					parent.mkdirs();
				InputStream in = new BufferedInputStream(zip.getInputStream(entry));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					copyStream(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Unzip2 " + zipPath + ": " + e.toString());
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// ------------------------------------------------------------------ device

	/** true when there is a connected network. */
	public static boolean haveInternet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A short buzz as key feedback. */
	public static void runVibrate(Context ctx) {
		try {
			Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null && vibrator.hasVibrator())
				vibrator.vibrate(30);
		} catch (Exception e) {
			Log.e(TAG, "runVibrate: " + e.toString());
		}
	}

	/** Lets the screen follow the device's orientation sensor. */
	public static void setAutoRotationMode(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Opens the cash drawer: sends the drawer-kick command over a TCP connection to the drawer's
	 * address, SYS/BAR_IP slots 6 (IP) and 7 (port). Runs in the background; a drawer that cannot be
	 * reached is only logged.
	 */
	public static void openCashDraw(Context ctx) {
		final String address = getIni(ctx, "SYS", "BAR_IP", 6).trim();
		final int port = toInt(getIni(ctx, "SYS", "BAR_IP", 7));
		if (address.length() == 0 || port <= 0)
			return;
		new Thread() {
			@Override
			public void run() {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(address, port), 2000);
					OutputStream out = socket.getOutputStream();
					out.write(DRAWER_KICK);
					out.flush();
				} catch (IOException e) {
					Log.e(TAG, "openCashDraw " + address + ":" + port + ": " + e.toString());
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
			}
		}.start();
	}

	/** A network step for {@link #onNetThread}. */
	private interface NetStep {
		void run() throws IOException;
	}

	/**
	 * Runs step on its own thread and waits for it: Android refuses network calls on the UI
	 * thread, where the print buttons send. Throws what the step threw.
	 */
	private static void onNetThread(final NetStep step) throws IOException {
		final IOException[] failed = { null };
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					step.run();
				} catch (IOException e) {
					failed[0] = e;
				}
			}
		};
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failed[0] != null)
			throw failed[0];
	}

	/** Looks up host and connects socket to it at port within timeout ms, off the UI thread. */
	public static void connect(final Socket socket, final String host, final int port, final int timeout)
			throws IOException {
		onNetThread(new NetStep() {
			@Override
			public void run() throws IOException {
				socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), timeout);
			}
		});
	}

	/** Writes data to a socket's stream, off the UI thread. */
	public static void write(final OutputStream out, final byte[] data) throws IOException {
		onNetThread(new NetStep() {
			@Override
			public void run() throws IOException {
				out.write(data, 0, data.length);
			}
		});
	}

	/** DBCloud.ftpDownloadAndSaveFile off the UI thread, waited for: a reply handler fetches a page's pictures. */
	public static Boolean ftpDownload(final Context ctx, final String server, final int port, final String user,
			final String password, final String serverFile, final File localFile) throws IOException {
		final Boolean[] status = { false };
		onNetThread(new NetStep() {
			@Override
			public void run() throws IOException {
				status[0] = DBCloud.ftpDownloadAndSaveFile(ctx, server, port, user, password, serverFile, localFile);
			}
		});
		return status[0];
	}

	/** DBCloud.ftpUpdateFile off the UI thread, waited for: a save button sends its pictures. */
	public static Boolean ftpUpdate(final Context ctx, final String server, final int port, final String user,
			final String password, final String serverFile, final File localFile) throws IOException {
		final Boolean[] status = { false };
		onNetThread(new NetStep() {
			@Override
			public void run() throws IOException {
				status[0] = DBCloud.ftpUpdateFile(ctx, server, port, user, password, serverFile, localFile);
			}
		});
		return status[0];
	}
}
