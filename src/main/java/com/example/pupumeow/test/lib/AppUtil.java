/*
 * Static helpers for an app that keeps records in a SQLite table named qdetail and runs a trial
 * and registration scheme through shared preferences. The query helpers open a database through
 * Utilis.getDB, read the first row of a descending sort, and close the database in a finally
 * block. getItemNo builds the next serial code by finding the highest stored code that starts with
 * a given prefix and incrementing its fixed-width numeric tail. The registration helpers turn
 * dates and the system time into 13-digit codes stored under the pref_limit_time_* keys.
 * initPref_err seeds a trial, goRegistAt records a registration, isRegSucceed and isRegSuccess
 * check the codes, and regDialog is the prompt that leads to isRegSuccess.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pupumeow.test.R;

import java.io.File;

public class AppUtil {
	/**
	 * Rule codes for getItemNo; each one picks the column searched and the width of the numeric
	 * tail. No constant uses the value 5, and getItemNo has no case for it.
	 */
	public interface Format {
		int SourceNo=1;
		int Batch=2;
		int Company=3;
		int System=4;
		int BatchSourceNo=6;
		int YearSeason=7;
	}

	public static String getRecentBatch(Context cnt) {
		// Returns the largest BATCH by SQL sort order, not the newest by creation time as
		// getCurrentBatch does. Returns null when the table is empty, the database is unavailable
		// or the query throws.
		SQLiteDatabase db = Utilis.getDB(cnt);
		String batch = null;
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(
						"Select BATCH from qdetail Order by BATCH Desc limit 1",
						null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						batch = cursor.getString(0);
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return batch;
	}

	public static String getRecentDate(Context cnt) {
		// Returns the greatest CREATEDATETIME with every hyphen replaced by a slash. If no row is
		// found, or the stored value is NULL and replace throws, it falls back to
		// Utilis.getCurrentDate, so it does not return null from that path.
		SQLiteDatabase db = Utilis.getDB(cnt);
		String batch = null;
		if (db != null) {
			try {
				Cursor cursor = db
						.rawQuery(
								"Select CREATEDATETIME from qdetail Order by CREATEDATETIME Desc limit 1",
								null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						batch = cursor.getString(0);
						batch = batch.replace("-", "/");
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		if (batch == null) {
			batch = Utilis.getCurrentDate();
		}
		return batch;
	}

	public static String formatSource(String st) {
		// Left-pads to three characters with zeros, so "7" becomes "007" and "" becomes "000".
		// Strings of three or more characters are returned unchanged, and a null argument throws.
		if (st.length() == 0)
			st = "000";
		else if (st.length() == 1)
			st = "00" + st;
		else if (st.length() == 2)
			st = "0" + st;
		return st;
	}

	/**
	 * 取得年字串
	 * 
	 * @param st
	 *            輸入原始字串
	 */
	public static String getYearString(String st) {
		String rt = null;
		try {
			// Takes the characters at index 2 and 3, so "abcd" yields "cd". Input shorter than
			// four characters throws, which is caught, and null is returned.
			rt = st.substring(2, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rt;
	}

	/**
	 * 取得最近一筆抄單批量
	 */
	public static String getCurrentBatch(Context cnt) {
		// Returns the BATCH of the row with the newest CREATEDATETIME, or null when there are no
		// rows.
		SQLiteDatabase db = Utilis.getDB(cnt);
		String batch = null;
		if (db != null) {
			try {
				Cursor cursor = db
						.rawQuery(
								"Select BATCH from qdetail order by CREATEDATETIME DESC Limit 1",
								null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						batch = cursor.getString(0);
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return batch;
	}

	/**
	 * 取得最近一筆抄單日期
	 */
	public static String getCurrentBatchDate(Context cnt) {
		// Returns the raw CREATEDATETIME without the slash conversion or the current-date fallback
		// used by getRecentDate, so it can return null.
		SQLiteDatabase db = Utilis.getDB(cnt);
		String batch = null;
		if (db != null) {
			try {
				Cursor cursor = db
						.rawQuery(
								"Select CREATEDATETIME from qdetail order by CREATEDATETIME DESC Limit 1",
								null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						batch = cursor.getString(0);
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return batch;
	}

	public static void writeVerify(String time) {
		// Encrypts the text with AESHelper and writes it to FileUtil.FILE_COMPARE, where
		// compareVarify reads it back.
		String strInfos = time;
		FileUtil.writeToFile(FileUtil.FILE_COMPARE,
				AESHelper.encrypt(strInfos, "AES_KEY_PLACEHOLDER"));
	}

	public static void compareVarify(Context cnt) {
		// Keeps the trial start date in the file and in preferences in step. When the file
		// decrypts to non-empty text, that text replaces pref_limit_time_first, and
		// pref_limit_time_last becomes that date plus 67 days. Otherwise the file is rewritten
		// from the stored start date, or from today's date when none is stored. On that second
		// path the preferences are left unchanged.
		String path = FileUtil.FILE_COMPARE;
		String strVal = FileUtil.getFileText(path);
		String decryptString = AESHelper
				.decrypt(strVal, "AES_KEY_PLACEHOLDER");
		try {
			if (decryptString != null && decryptString.length() > 0) {
				Utilis.setStringSet(cnt, "pref_limit_time_first",
						decryptString);
				String temp = Utilis.addDate(decryptString, 67);
				Utilis.setStringSet(cnt, "pref_limit_time_last", temp);
			} else {
				decryptString = Utilis.getStringSet(cnt,
						"pref_limit_time_first", "");
				if (decryptString != null && decryptString.length() > 0)
					writeVerify(decryptString);
				else {
					decryptString = Utilis.getCurrentDate();
					writeVerify(decryptString);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得以指定字串開頭的最高序號+1 的序號
	 * 
	 * @param cnt
	 *            主動件
	 * @param rule
	 *            規則(見 AppUtil.Format)
	 * @param value
	 *            指定的字串
	 */
	public static String getItemNo(Context cnt, int rule, String value) {

		// Example with rule 1 and value "AB": the search looks for five-character GOODSNO values
		// that start with "AB". If the highest is "AB041", its last three characters "041" become
		// 42, which Utilis.formatNumber formats to width 3. With no match the result is "AB001". A
		// null or empty value returns "" without touching the database.
		StringBuffer query = new StringBuffer();
		StringBuffer buf = new StringBuffer();
		int len = 0;
		String strFindValue = null;
		if (value != null && value.length() > 0) {
			boolean bFind = false;
			SQLiteDatabase db = Utilis.getDB(cnt);
			if (db != null) {
				try {
					// Any rule outside these cases leaves the query empty, and the no-match branch
					// below appends no suffix for it.
					switch (rule) {
					case 1:
						len = value.length() + 3;
						query.append("SELECT GOODSNO from qdetail where length(GOODSNO)="
								+ len
								+ " and GOODSNO like ?"
								+ " Order By GOODSNO DESC LIMIT 1");
						break;
					case 2:
						len = value.length() + 3;
						query.append("SELECT GOODSNO from qdetail where length(GOODSNO)="
								+ len
								+ " and GOODSNO like ?"
								+ " Order By GOODSNO DESC LIMIT 1");
						break;
					case 3:
						len = value.length() + 5;
						query.append("SELECT GOODSNO from qdetail where length(GOODSNO)="
								+ len
								+ " and GOODSNO like ?"
								+ " Order By GOODSNO DESC LIMIT 1");
						break;
					case 4:
						// Unlike the other cases, the length is fixed at 7 whatever the prefix
						// length, so the prefix plus the five-digit tail must total seven
						// characters to match.
						len = 7;
						query.append("SELECT GOODSNO from qdetail where length(GOODSNO)="
								+ len
								+ " and GOODSNO like ?"
								+ " order by GOODSNO desc limit 1");
						break;
					case 6:
						// This rule searches SOURCENO instead of GOODSNO.
						len = value.length() + 3;
						query.append("SELECT SOURCENO from qdetail where length(SOURCENO)="
								+ len
								+ " and SOURCENO like ?"
								+ " Order By SOURCENO DESC LIMIT 1");
						break;
					case 7:
						len = value.length() + 4;
						query.append("SELECT GOODSNO from qdetail where length(GOODSNO)="
								+ len
								+ " and GOODSNO like ?"
								+ " Order By GOODSNO DESC LIMIT 1");
						break;
					}

					// The prefix is bound as a parameter, so its text is not spliced into the SQL.
					// Any % or _ inside value still act as LIKE wildcards, and SQLite's default
					// LIKE ignores ASCII case.
					Cursor cursor = db.rawQuery(query.toString(),
							new String[] { value + "%" });
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							strFindValue = cursor.getString(0);
							bFind = true;
						}
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
			buf.append(value);
			if (bFind) {
				int i = strFindValue.length();
				int iFlue = 0;
				// iFlue must equal the tail width added to len in the switch above; otherwise the
				// substring below would cut the wrong characters.
				if (rule == 1 || rule == 2 || rule == 6)
					iFlue = 3;
				else
				if (rule == 3 || rule == 4)
					iFlue = 5;
				else
				if(rule == 7)
					iFlue = 4;
				String strFlue = strFindValue.substring(i - iFlue, i);
				buf.append(Utilis.formatNumber("" + (Utilis.toInt(strFlue) + 1), iFlue));
			} else {
				if(rule == 1 || rule == 2 || rule == 6)
					buf.append("001");
				else if (rule == 3 || rule == 4)
					buf.append("00001");
				else if (rule == 7)
					buf.append("0001");
			}
			// Uppercasing makes a lowercase prefix give the same code style as the stored ones,
			// which the case-insensitive LIKE already matched.
			return buf.toString().toUpperCase();
		} else {
			return "";
		}
	}

	public static void regDialog(final Activity activity) {
		// Shows a non-cancelable registration dialog, so the user must pick one of the three
		// buttons. A wrong entry shows a message whose OK handler calls regDialog again. This is a
		// new dialog opened from a click, not a loop that blocks.
		LayoutInflater factory = LayoutInflater.from(activity);
		final View v1 = factory.inflate(R.layout.register, null);
		final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
		// Pre-fills the field with the last entered code and appends the stored zone code to the
		// title.
		edtReg.setText(Utilis.getStringSet(activity,
				"pref_limit_time_zonb", ""));
		new AlertDialog.Builder(activity)
				.setTitle(
						activity.getString(R.string.sys_msg_regtitle)
								+ Utilis.getStringSet(activity,
										"pref_limit_time_zone", ""))
				.setView(v1)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The entry is saved before it is validated because isRegSuccess reads the
						// preference, not the text field.
						Utilis.setStringSet(activity,
								"pref_limit_time_zonb", edtReg
										.getText().toString());
						// Thirteen characters is the length that goRegistAt and initPref_err
						// produce: one check digit plus twelve digits.
						if (edtReg.getText().toString().length() != 13) {
							new AlertDialog.Builder(activity)
									.setTitle(
											activity.getString(R.string.sys_msg_title))
									.setMessage(
											activity.getString(R.string.sys_msg_reg_plzinput))
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													AppUtil.regDialog(activity);
												}
											}).setCancelable(false).show();
						} else {
							if (AppUtil.isRegSuccess(activity)) {
								new AlertDialog.Builder(activity)
										.setTitle(
												activity.getString(R.string.sys_msg_title))
										.setMessage(
												activity.getString(R.string.sys_msg_reg_success))
										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// isRegSuccess has already set pay_state to 1 on
														// this path; acknowledging the message sets it
														// again.
														Utilis.setIntSet(
																activity,
																"pay_state",
																1);
													}
												}).setCancelable(false).show();
							} else {
								new AlertDialog.Builder(activity)
										.setTitle(
												activity.getString(R.string.sys_msg_title))
										.setMessage(
												activity.getString(R.string.sys_msg_reg_plzinput))
										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														AppUtil.regDialog(activity);
													}
												}).setCancelable(false).show();
							}
						}
					}
				})
				.setNegativeButton("離開", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setPositiveButton("購買", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no connection the dialog is shown again instead of opening the
						// browser.
						if (Utilis.haveInternet(activity)) {
							try {
								Intent i = new Intent(Intent.ACTION_VIEW, Uri
										.parse("http://www.shopco.example"));
								activity.startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// The activity finishes whether or not the browser could be
								// started.
								activity.finish();
							}
						} else {
							Toast.makeText(activity, "需開啟3G or Wifi無線網路",
									Toast.LENGTH_SHORT).show();
							AppUtil.regDialog(activity);
						}
					}
				}).setCancelable(false).show();
	}

	/**
	 * 以註冊日設定有效期(註冊日+368天)，產生註冊碼並寫入 ini.sdb
	 */
	public static void goRegistAt(Context cnt, String Regday) {
		String reg_sys_day_hm = DateUtil.getSystemTime();
		// Digits 0 to 10 of the zone string below are read one at a time, and substring(11) takes
		// everything that is left. The string therefore needs at least 12 characters, and its tail
		// comes from this system-time suffix.
		String reg_sys_day_h = reg_sys_day_hm.substring(8);
		String temp = Utilis.addDate(Regday, 368);
		String Sreg_limit_time_last = "";
		String Sreg_limit_time_first = "";
		String Sreg_limit_time_zona = "";
		String Sreg_limit_time_zona1 = "";
		Sreg_limit_time_last = temp;
		Sreg_limit_time_first = Regday;
		Utilis.setStringSet(cnt, "pref_limit_time_last",
				Sreg_limit_time_last);
		Utilis.setStringSet(cnt, "pref_limit_time_first",
				Sreg_limit_time_first);
		// Assumes a date shaped like yyyy?MM?dd: it takes the last year digit, the two month
		// digits and the two day digits.
		Sreg_limit_time_zona = Sreg_limit_time_last.substring(3, 4)
				+ Sreg_limit_time_last.substring(5, 7)
				+ Sreg_limit_time_last.substring(8, 10) + reg_sys_day_h;
		// Each digit is shifted by 1, 3, 5, 1, 3, 5 and so on, modulo 10. For example, 8 in the
		// second position becomes (8+3)%10 = 1.
		StringBuffer buf = new StringBuffer();
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(0, 1)) + 1)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(1, 2)) + 3)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(2, 3)) + 5)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(3, 4)) + 1)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(4, 5)) + 3)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(5, 6)) + 5)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(6, 7)) + 1)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(7, 8)) + 3)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(8, 9)) + 5)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(9, 10)) + 1)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(10, 11)) + 3)
				% 10);
		buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(11)) + 5)
				% 10);
		// The check digit is the digit sum modulo 10, placed in front to make 13 characters. A sum
		// of 47 gives a prefix of 7.
		int tempa = 0;
		for (int fo = 0; fo < 12; fo++) {
			tempa = tempa
					+ Utilis.toInt(buf.toString().substring(fo, fo + 1));
		}
		tempa = tempa % 10;
		Sreg_limit_time_zona1 = tempa + buf.toString();
		Utilis.setStringSet(cnt, "pref_limit_time_zone",
				Sreg_limit_time_zona1);

		String Sreg_limit_time_zonb = "";
		// The same encoding is applied to the registration start date instead of the end date, and
		// the result is stored as the zonb code.
		Sreg_limit_time_zonb = Regday.substring(3, 4) + Regday.substring(5, 7)
				+ Regday.substring(8, 10) + reg_sys_day_h;
		StringBuffer buf1 = new StringBuffer();
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(0, 1)) + 1)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(1, 2)) + 3)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(2, 3)) + 5)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(3, 4)) + 1)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(4, 5)) + 3)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(5, 6)) + 5)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(6, 7)) + 1)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(7, 8)) + 3)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(8, 9)) + 5)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(9, 10)) + 1)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(10, 11)) + 3)
				% 10);
		buf1.append("" + (Utilis.toInt(Sreg_limit_time_zonb.substring(11)) + 5)
				% 10);
		tempa = 0;
		for (int fo = 0; fo < 12; fo++) {
			tempa = tempa
					+ Utilis.toInt(buf1.toString().substring(fo, fo + 1));
		}
		tempa = tempa % 10;
		Sreg_limit_time_zonb = tempa + buf1.toString();
		Utilis.setStringSet(cnt, "pref_limit_time_zonb",
				Sreg_limit_time_zonb);
		try {
			// Copies the start date, end date and zone code into row 1102 of the system table in
			// ini.sdb. pay_state becomes 1 only if this update succeeds, but the preferences above
			// have already been written either way.
			String rootDir = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/shopco/para/ini.sdb";
			File sqldb = new File(rootDir);
			SQLiteDatabase dbc = SQLiteDatabase
					.openOrCreateDatabase(sqldb, null);

			StringBuffer mySqlBuf = new StringBuffer();

			mySqlBuf.append("update  system ");

			mySqlBuf.append("set  T5=?");
			mySqlBuf.append(", T1='9999999999'");
			mySqlBuf.append(", T6=?");
			mySqlBuf.append(", T8=?");
			mySqlBuf.append(" where _ID=1102");

			dbc.execSQL(mySqlBuf.toString(), new Object[] {
					Utilis.getStringSet(cnt, "pref_limit_time_first", ""),
					Utilis.getStringSet(cnt, "pref_limit_time_last", ""),
					Utilis.getStringSet(cnt, "pref_limit_time_zone", "") });
			dbc.close();
			Utilis.setIntSet(cnt, "pay_state", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int isRegSucceed(Context cnt, int mode) {
		// Returns 0 when valid. It returns 7 when the zone code is not 13 characters, 3 when the
		// stored end date equals neither start+368 nor start+67, 4 when the decoded end date does
		// not match, 6 when the period has expired, and 5 when fewer than 14 days remain. Later
		// assignments overwrite earlier ones, so a 3 survives only if none of 4, 5 or 6 applies.
		int isError = 0;
		String Stre = "";

		int tempa = 0;
		String LimitA = "";
		String LimitB = "";
		if (Utilis.getStringSet(cnt, "pref_limit_time_zone", "").length() == 13) {
			LimitA = Utilis.getStringSet(cnt, "pref_limit_time_zone",
					"87654321");
			LimitB = Utilis.getStringSet(cnt, "pref_limit_time_zonb",
					"12345678");
			StringBuffer bufa = new StringBuffer();
			StringBuffer bufb = new StringBuffer();
			StringBuffer bufc = new StringBuffer();
			StringBuffer bufd = new StringBuffer();
			Stre = Utilis.getStringSet(cnt, "pref_limit_time_last","TEST1");

			if (LimitA.length() == 13) {
				// Adding 9, 7, 5 undoes the +1, +3, +5 shifts from goRegistAt, because each pair
				// sums to 10. For example, a 7 encoded as 8 decodes as (8+9)%10 = 7. The result
				// reads last-year-digit/MM/DD, which is compared with the stored end date from its
				// fourth character on.
				bufa.append("" + (Utilis.toInt(LimitA.substring(1, 2)) + 9) % 10);
				bufa.append("/");
				bufa.append("" + (Utilis.toInt(LimitA.substring(2, 3)) + 7) % 10);
				bufa.append("" + (Utilis.toInt(LimitA.substring(3, 4)) + 5) % 10);

				bufa.append("/");
				bufa.append("" + (Utilis.toInt(LimitA.substring(4, 5)) + 9) % 10);
				bufa.append("" + (Utilis.toInt(LimitA.substring(5, 6)) + 7) % 10);
			}

			bufc.append("" + (Utilis.toInt(LimitA.substring(6, 7)) + 5) % 10);
			bufc.append("" + (Utilis.toInt(LimitA.substring(7, 8)) + 9) % 10);
			bufc.append("" + (Utilis.toInt(LimitA.substring(8, 9)) + 7) % 10);
			bufc.append("" + (Utilis.toInt(LimitA.substring(9, 10)) + 5) % 10);
			bufc.append("" + (Utilis.toInt(LimitA.substring(10, 11)) + 9) % 10);
			bufc.append("" + (Utilis.toInt(LimitA.substring(11, 12)) + 7) % 10);

			if (LimitB.length() == 13) {
				bufb.append("" + (Utilis.toInt(LimitB.substring(0, 1)) + 5) % 10);
				bufb.append("/");
				bufb.append("" + (Utilis.toInt(LimitB.substring(1, 2)) + 7) % 10);
				bufb.append("" + (Utilis.toInt(LimitB.substring(2, 3)) + 9) % 10);
				bufb.append("/");
				bufb.append("" + (Utilis.toInt(LimitB.substring(3, 4)) + 5) % 10);
				bufb.append("" + (Utilis.toInt(LimitB.substring(4, 5)) + 7) % 10);

				bufd.append("" + (Utilis.toInt(LimitB.substring(5, 6)) + 9) % 10);
				bufd.append("" + (Utilis.toInt(LimitB.substring(6, 7)) + 5) % 10);
				bufd.append("" + (Utilis.toInt(LimitB.substring(7, 8)) + 7) % 10);
				bufd.append("" + (Utilis.toInt(LimitB.substring(8, 9)) + 9) % 10);
				bufd.append("" + (Utilis.toInt(LimitB.substring(9, 10)) + 5) % 10);
				bufd.append("" + (Utilis.toInt(LimitB.substring(10, 11)) + 7) % 10);
				// The 368-day period comes from goRegistAt and the 67-day period from
				// initPref_err. This check runs only when the zonb code is 13 characters long.
				String string1 = Utilis.addDate(Utilis.getStringSet(cnt,
						"pref_limit_time_first", "TEST1").toString(), 368);
				String string3 = Utilis.addDate(Utilis.getStringSet(cnt,
						"pref_limit_time_first", "TEST1").toString(), 67);
				String string2 = Stre;
				// 驗證日期+368天與+67天皆不等於註冊有效期就是假的
				if (Utilis.compareTime(string1, string2) != 0
						&& Utilis.compareTime(string3, string2) != 0)
				{
					isError = 3;
				}
			}
			// With any mode other than 1, the match test and both date checks are skipped.
			if (Stre.substring(3).equalsIgnoreCase(bufa.toString()) || mode != 1) {
				tempa = Utilis.compareTime(Stre, Utilis.getCurrentDate());
				if (tempa < 0 && mode == 1)// 註冊有效期早於今天-註冊期已過
				{
					isError = 6;
				} else if ((Utilis.compareTime(Utilis.addDate(
						Utilis.getCurrentDate(), 14), Stre)) >= 0
						&& mode == 1)// 註冊有效期不足14天
				{
					isError = 5;
				}
			} else {
				isError = 4;
			}
		} else {
			isError = 7;
		}
		return isError;
	}

	public static int initPref_err(Context cnt, String strLocalMac, String mySdate,int mode) {
		// The first call, or any call with mode 1, starts a 67-day trial from mySdate and resets
		// pay_state to 0. After that first run, the call delegates to isRegSucceed with mode 1.
		int isError = 0;
		if (!Utilis.getBooleanSet(cnt, "first_init_preference", false)
				|| mode == 1) {
			// On a first run with mode other than 1, existing start or end dates are kept and
			// reported as error 1 or 2. Mode 1 always overwrites them.
			if (Utilis.getStringSet(cnt, "pref_limit_time_first", "")
					.length() >= 1
					&& mode != 1) {
				isError = 1;
			} else {
				Utilis.setStringSet(cnt, "pref_limit_time_first", mySdate);
				Utilis.setStringSet(cnt, "pref_sign", "1");
				Utilis.setStringSet(cnt, "pref_mac", strLocalMac);
			}
			if (Utilis.getStringSet(cnt, "pref_limit_time_last", "")
					.length() >= 1
					&& mode != 1) {
				isError = 2;
			} else {
				String temp = Utilis.addDate(mySdate, 67);
				Utilis.setStringSet(cnt, "pref_limit_time_last", temp);

				String reg_sys_day_hm = DateUtil.getSystemTime();
				String reg_sys_day_h = reg_sys_day_hm.substring(8);
				String Sreg_limit_time_zona1 = "";
				// This is the same shift-and-check-digit encoding as goRegistAt, applied to the
				// trial end date.
				String Sreg_limit_time_zona = temp.substring(3, 4)
						+ temp.substring(5, 7) + temp.substring(8, 10)
						+ reg_sys_day_h;
				StringBuffer buf = new StringBuffer();
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(0,
						1)) + 1) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(1,
						2)) + 3) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(2,
						3)) + 5) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(3,
						4)) + 1) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(4,
						5)) + 3) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(5,
						6)) + 5) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(6,
						7)) + 1) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(7,
						8)) + 3) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(8,
						9)) + 5) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(9,
						10)) + 1) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(10,
						11)) + 3) % 10);
				buf.append("" + (Utilis.toInt(Sreg_limit_time_zona.substring(11))
						+ 5) % 10);
				int tempa = 0;
				for (int fo = 0; fo < 12; fo++) {
					tempa = tempa
							+ Utilis.toInt(buf.toString().substring(fo, fo + 1));
				}
				tempa = tempa % 10;
				Sreg_limit_time_zona1 = tempa + buf.toString();
				Utilis.setStringSet(cnt, "pref_limit_time_zone",
						Sreg_limit_time_zona1);
				// An 8-character zonb fails isRegSuccess's 13-length test, so the app stays
				// unregistered until a code is entered.
				Utilis.setStringSet(cnt, "pref_limit_time_zonb",
						"12345678");
			}

			Utilis.setIntSet(cnt, "pay_state", 0);
			Utilis.setIntSet(cnt, "language_preference", 0);
			if(mode==1)
				Utilis.putIni(cnt, "SYS", "IMEI", "9999999999",1);
			// Copies the zone code that is now stored. That is either the code just computed or
			// the existing one when error 2 kept it.
			Utilis.setStringSet(cnt, "reminder_chk_date",
					Utilis.getStringSet(cnt, "pref_limit_time_zone", ""));
			// The flag is set last, so the next call without mode 1 takes the isRegSucceed branch.
			Utilis.setBooleanSet(cnt, "first_init_preference", true);

		} else {
			isError = isRegSucceed(cnt, 1);
		}
		return isError;
	}

	public static boolean isRegSuccess(Context cnt) {
		// Registration succeeds only when two conditions hold. The zone digits at index 1 to 11,
		// decoded with offsets 9, 7, 5, must equal the zonb digits at index 0 to 10, decoded with
		// offsets 5, 7, 9. Also, the first five decoded zone digits must equal the last year
		// digit, month and day of the stored end date. Success sets pay_state to 1.
		boolean myEXRegCheck = false;
		String LimitA = "";
		String LimitB = "";
		String Stre = "";

		if (Utilis.getStringSet(cnt, "pref_limit_time_zonb", "").length() == 13) {
			LimitA = Utilis.getStringSet(cnt, "pref_limit_time_zone",
					"2010010100001");
			LimitB = Utilis.getStringSet(cnt, "pref_limit_time_zonb",
					"2010010111111");
			StringBuffer bufa = new StringBuffer();
			StringBuffer bufb = new StringBuffer();
			Stre = Utilis.getStringSet(cnt, "pref_limit_time_last","TEST1");

			bufa.append("" + (Utilis.toInt(LimitA.substring(1, 2)) + 9) % 10);
			bufa.append("" + (Utilis.toInt(LimitA.substring(2, 3)) + 7) % 10);
			bufa.append("" + (Utilis.toInt(LimitA.substring(3, 4)) + 5) % 10);
			bufa.append("" + (Utilis.toInt(LimitA.substring(4, 5)) + 9) % 10);
			bufa.append("" + (Utilis.toInt(LimitA.substring(5, 6)) + 7) % 10);
			bufa.append("" + (Utilis.toInt(LimitA.substring(6, 7)) + 5) % 10);
			bufa.append("" + (Utilis.toInt(LimitA.substring(7, 8)) + 9) % 10);
			bufa.append("" + (Utilis.toInt(LimitA.substring(8, 9)) + 7) % 10);
			bufa.append("" + (Utilis.toInt(LimitA.substring(9, 10)) + 5) % 10);
			bufa.append("" + (Utilis.toInt(LimitA.substring(10, 11)) + 9) % 10);
			bufa.append("" + (Utilis.toInt(LimitA.substring(11, 12)) + 7) % 10);

			bufb.append("" + (Utilis.toInt(LimitB.substring(0, 1)) + 5) % 10);
			bufb.append("" + (Utilis.toInt(LimitB.substring(1, 2)) + 7) % 10);
			bufb.append("" + (Utilis.toInt(LimitB.substring(2, 3)) + 9) % 10);
			bufb.append("" + (Utilis.toInt(LimitB.substring(3, 4)) + 5) % 10);
			bufb.append("" + (Utilis.toInt(LimitB.substring(4, 5)) + 7) % 10);
			bufb.append("" + (Utilis.toInt(LimitB.substring(5, 6)) + 9) % 10);

			bufb.append("" + (Utilis.toInt(LimitB.substring(6, 7)) + 5) % 10);
			bufb.append("" + (Utilis.toInt(LimitB.substring(7, 8)) + 7) % 10);
			bufb.append("" + (Utilis.toInt(LimitB.substring(8, 9)) + 9) % 10);
			bufb.append("" + (Utilis.toInt(LimitB.substring(9, 10)) + 5) % 10);
			bufb.append("" + (Utilis.toInt(LimitB.substring(10, 11)) + 7) % 10);

			// These are the same five characters goRegistAt took from the end date, so a zone
			// built from that end date decodes to them.
			if (bufa.toString().equalsIgnoreCase(bufb.toString())

					&& bufa.toString()
							.substring(0, 5)
							.equalsIgnoreCase(
									Stre.substring(3, 4)
											+ Stre.substring(
													5,
													7)
											+ Stre.substring(
													8,
													10))) {
				myEXRegCheck = true;
				Utilis.setIntSet(cnt, "pay_state", 1);
			} else
			{
				myEXRegCheck = false;
			}
		} else {
			myEXRegCheck = false;
			// A zonb code of the wrong length is cleared, which also empties the field that
			// regDialog pre-fills.
			Utilis.setStringSet(cnt, "pref_limit_time_zonb", "");
		}
		return myEXRegCheck;
	}
}
