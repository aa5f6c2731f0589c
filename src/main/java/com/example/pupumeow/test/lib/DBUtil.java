/*
 * Reads and writes the app's SQLite tables. It checks whether rows exist in qdetail and qfact,
 * copies rows from qc_default, qdetail, qhead, qitems and account into data objects, and inserts
 * qfact or qcust rows. It also runs a cascading goods search, looks up colours, builds a stock
 * summary string and upgrades content step by step according to the database version. Methods
 * given only a Context open their own handle through Utilis.getDB and close it. Methods handed a
 * SQLiteDatabase use it and leave it open for the caller. Queries are built by string
 * concatenation: text values pass through sqlText, while column names and numbers are appended as
 * given. Many methods catch and print exceptions, so callers get null, false, an empty list or a
 * partly filled object instead.
 */
package com.example.pupumeow.test.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Toast;

import com.example.pupumeow.test.format.DefaultData;
import com.example.pupumeow.test.format.ItemData;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.main.ManageAccount;

import java.io.File;
import java.util.LinkedList;

/**
 * Static helpers, grouped into nested static classes by table: Default reads qc_default, CItem
 * maps qdetail rows, CFact handles qfact and qcust, CAccount reads account and PItem reads qhead
 * and qitems.
 */
public class DBUtil
{
	private Context mCnt;

	public DBUtil(Context context)
	{
		this.mCnt = context;
	}

	// Escapes single quotes so a value can be placed inside a quoted SQL literal
	private static String sqlText(String value)
	{
		// String.valueOf turns a null argument into the text null instead of throwing. Each quote
		// is doubled, so O'Neil becomes O''Neil, which SQLite reads back as one quote inside a
		// quoted literal.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns true when at least one qdetail row matches. When bIsString is true the value is
	 * matched as a substring through LIKE '%value%'; otherwise param=value is written as a bare
	 * expression. param is always inserted unquoted as a column name, and value is escaped only in
	 * the string branch. For example, GOODSNO, AB and true build: Select * from qdetail where
	 * GOODSNO like '%AB%' limit 1. LIMIT 1 keeps the count at 0 or 1. Any exception, such as an
	 * unknown column, is printed and the result stays false.
	 */
	public static boolean isDataExistQDetail(SQLiteDatabase db, String param, String value, boolean bIsString)
	{
		boolean bExist = false;
		try
		{
			StringBuffer buf = new StringBuffer();
			buf.append("Select * from qdetail where ");
			buf.append(param);
			if(bIsString)
			{
				buf.append(" like '%");
				buf.append(sqlText(value));
				buf.append("%'");
			}else
			{
				buf.append("=");
				buf.append(value);
			}
			buf.append(" limit 1");
			// rawQuery runs inside the try, so a malformed statement ends up in the catch below
			// instead of reaching the caller.
			Cursor cs = db.rawQuery(buf.toString(), null);
			if(cs != null)
			{
				if(cs.getCount() > 0)
					bExist = true;
				cs.close();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return bExist;
	}

	/**
	 * Same query shape as isDataExistQDetail but against qfact. For example, FACTNO, 12 and false
	 * build: Select * from qfact where FACTNO=12 limit 1. The value is not quoted, so a
	 * non-numeric value in the non-string branch is read as a column name or fails, and the method
	 * returns false.
	 */
	public static boolean isDataExistQFact(SQLiteDatabase db, String param, String value, boolean bIsString)
	{
		boolean bExist = false;
		try
		{
			StringBuffer buf = new StringBuffer();
			buf.append("Select * from qfact where ");
			buf.append(param);
			if(bIsString)
			{
				buf.append(" like '%");
				buf.append(sqlText(value));
				buf.append("%'");
			}else
			{
				buf.append("=");
				buf.append(value);
			}
			buf.append(" limit 1");
			Cursor cs = db.rawQuery(buf.toString(), null);
			if(cs != null)
			{
				if(cs.getCount() > 0)
					bExist = true;
				cs.close();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return bExist;
	}

	public static class Default
	{
		/**
		 * Reads the first row of qc_default joined to qc_country on COUNTRY=_ID and copies its
		 * columns into a new DefaultData. The result is null when the database cannot be opened or
		 * the join yields no row, for example when COUNTRY points at no country. The object is
		 * created before any field is read, so a read that throws returns a partly filled
		 * DefaultData. The cursor is closed in finally, and the database is closed afterwards in
		 * every case where it was opened.
		 */
		public static DefaultData getDefaultData(Context cnt)
		{
			DefaultData data = null;
			SQLiteDatabase db = Utilis.getDB(cnt);
			if(db != null)
			{
				StringBuffer sb = new StringBuffer();
				// B.Name and B.PIC come before A.*, so the country name and picture are read from
				// the joined country row, while the qc_default columns follow from A.
				sb.append("Select B.Name,B.PIC,A.* from qc_default A ");
				sb.append("inner join qc_country B on A.COUNTRY=B._ID");
				Cursor cs = db.rawQuery(sb.toString(), null);
				if(cs != null)
				{
					try
					{
						if(cs.getCount() > 0)
						{
							// A fresh cursor sits before its first row, so moveToFirst is needed
							// before any get call. Only this first row is used.
							cs.moveToFirst();
							data = new DefaultData();
							data.nCountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
							data.country = cs.getString(cs.getColumnIndex("NAME"));
							data.strCountryPic = cs.getString(cs.getColumnIndex("PIC"));
							data.dBillRate = cs.getDouble(cs.getColumnIndex("BILLRATE"));
							data.batch = cs.getString(cs.getColumnIndex("BATCH"));
							data.factno = cs.getString(cs.getColumnIndex("FACTNO"));
							data.nItemState = cs.getInt(cs.getColumnIndex("STATE"));
							data.nSourceNumber = cs.getInt(cs.getColumnIndex("SOURCENO"));
							data.nItemProduct = cs.getInt(cs.getColumnIndex("PRODUCT"));
							data.nItemFirst = cs.getInt(cs.getColumnIndex("ITEMFIRST"));
							data.nSeason = cs.getInt(cs.getColumnIndex("SEASON"));
							data.nYear = cs.getInt(cs.getColumnIndex("YEAR"));
							data.employ = cs.getString(cs.getColumnIndex("EMPLOY"));
							data.nAccountId = cs.getInt(cs.getColumnIndex("ACCOUNT"));
							data.nHid = cs.getString(cs.getColumnIndex("HID"));
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}finally
					{
						cs.close();
					}
				}
				db.close();
			}
			return data;
		}
	}

	/**
	 * Converts qdetail rows into ItemData, either by looking up a MID itself or by mapping a
	 * cursor the caller already positioned.
	 */
	public static class CItem
	{
		/**
		 * Runs a qdetail query for the given MID, joined to qc_country to get the country NAME,
		 * and fills one ItemData from the cursor's current row. When isFull is true, the COLOR,
		 * COLORNO, INLIST and SIZE text columns are also read. Returns null when the database
		 * cannot be opened, no row has that MID, or the join drops the row because its COUNTRY has
		 * no match. The cursor and database are closed in finally once the database is open.
		 */
		public static ItemData getData(Context context, int mid, boolean isFull)
		{
			ItemData data = null;
			SQLiteDatabase db = Utilis.getDB(context);
			if(db != null)
			{
				Cursor cs = null;
				try
				{
					StringBuffer sb = new StringBuffer();
					sb.append("Select B.Name,A.* from qdetail A ");
					sb.append("inner join qc_country B on A.COUNTRY=B._ID ");
					// mid is an int, so it is appended without quotes. For example, mid 42 gives
					// where A.MID=42.
					sb.append("where A.MID=" + mid);
					cs = db.rawQuery(sb.toString(), null);
					if(cs != null && cs.getCount() > 0)
					{
						cs.moveToFirst();
						data = new ItemData();
						for(int n=0;n<cs.getCount();n++)
						{
							data = new ItemData();
							data.nTR = cs.getInt(cs.getColumnIndex("TR"));
							data.nMid = cs.getInt(cs.getColumnIndex("MID"));
							data.supply = cs.getString(cs.getColumnIndex("SUPPLY"));
							data.nCountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
							data.country = cs.getString(cs.getColumnIndex("NAME"));
							data.sourceNo = cs.getString(cs.getColumnIndex("SOURCENO"));
							data.GoodsNo = cs.getString(cs.getColumnIndex("GOODSNO"));
							data.nGoodsType = cs.getInt(cs.getColumnIndex("GOODSTYPE"));
							data.goodsname = cs.getString(cs.getColumnIndex("GOODSNAME"));
							data.nUnit1 = cs.getString(cs.getColumnIndex("UNIT1"));
							data.nUnit2 = cs.getString(cs.getColumnIndex("UNIT2"));
							data.nUnit = cs.getInt(cs.getColumnIndex("UNIT"));
							data.batch = cs.getString(cs.getColumnIndex("BATCH"));
							data.dBill = cs.getDouble(cs.getColumnIndex("BILL"));
							data.dBillRate = cs.getDouble(cs.getColumnIndex("BILLRATE"));
							data.dAddCost = cs.getDouble(cs.getColumnIndex("ADDCOST"));
							data.dP0 = cs.getDouble(cs.getColumnIndex("P0"));
							data.dP1 = cs.getDouble(cs.getColumnIndex("P1"));
							data.dP2 = cs.getDouble(cs.getColumnIndex("P2"));
							data.dP3 = cs.getDouble(cs.getColumnIndex("P3"));
							data.dP4 = cs.getDouble(cs.getColumnIndex("P4"));
							data.dP5 = cs.getDouble(cs.getColumnIndex("P5"));
							data.nSeason = cs.getInt(cs.getColumnIndex("SEASON"));
							data.mPS = cs.getString(cs.getColumnIndex("PS"));
							data.time = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
							data.nState = cs.getInt(cs.getColumnIndex("STATE"));
							data.pic1 = cs.getString(cs.getColumnIndex("PIC"));
							data.pic2 = cs.getString(cs.getColumnIndex("PICTURE"));
							data.nQualityID = cs.getInt(cs.getColumnIndex("QUALITY_ID"));
							data.nWashID = cs.getInt(cs.getColumnIndex("WASH_ID"));
							data.nTotalCount = cs.getInt(cs.getColumnIndex("IMPO"));
							data.nAccountId = cs.getInt(cs.getColumnIndex("ACCOUNT"));
							// The four list-like text columns are read only on request, so an
							// ItemData built with isFull false keeps their default values.
							if(isFull)
							{
								data.mColors = cs.getString(cs.getColumnIndex("COLOR"));
								data.mColorsNo = cs.getString(cs.getColumnIndex("COLORNO"));
								data.mCountList = cs.getString(cs.getColumnIndex("INLIST"));
								data.mSizes = cs.getString(cs.getColumnIndex("SIZE"));
							}
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}finally
				{
					if(cs != null)
						cs.close();
					db.close();
				}
			}
			return data;
		}

		/**
		 * Copies the cursor's current row into a new ItemData without moving or closing the
		 * cursor; the caller positions it and owns it. The cursor must carry the qdetail columns
		 * read here, plus COLOR, COLORNO, INLIST and SIZE when isFull is true. getColumnIndex
		 * returns -1 for a missing column. If a read throws, the exception is printed and the
		 * fields already set stay on the returned object, which is never null.
		 */
		public static ItemData parseData(Cursor cursor, boolean isFull)
		{
			ItemData data = new ItemData();
			try
			{
				data.nTR = cursor.getInt(cursor.getColumnIndex("TR"));
				data.nMid = cursor.getInt(cursor.getColumnIndex("MID"));
				data.supply = cursor.getString(cursor.getColumnIndex("SUPPLY"));
				data.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
				data.country = cursor.getString(cursor.getColumnIndex("PS"));
				data.sourceNo = cursor.getString(cursor.getColumnIndex("SOURCENO"));
				data.GoodsNo = cursor.getString(cursor.getColumnIndex("GOODSNO"));
				data.nGoodsType = cursor.getInt(cursor.getColumnIndex("GOODSTYPE"));
				data.goodsname = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
				data.nUnit1 = cursor.getString(cursor.getColumnIndex("UNIT1"));
				data.nUnit2 = cursor.getString(cursor.getColumnIndex("UNIT2"));
				data.nUnit = cursor.getInt(cursor.getColumnIndex("UNIT"));
				data.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
				data.dBill = cursor.getDouble(cursor.getColumnIndex("BILL"));
				data.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
				data.dAddCost = cursor.getDouble(cursor.getColumnIndex("ADDCOST"));
				data.dP0 = cursor.getDouble(cursor.getColumnIndex("P0"));
				data.dP1 = cursor.getDouble(cursor.getColumnIndex("P1"));
				data.dP2 = cursor.getDouble(cursor.getColumnIndex("P2"));
				data.dP3 = cursor.getDouble(cursor.getColumnIndex("P3"));
				data.dP4 = cursor.getDouble(cursor.getColumnIndex("P4"));
				data.dP5 = cursor.getDouble(cursor.getColumnIndex("P5"));
				data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
				data.mPS = cursor.getString(cursor.getColumnIndex("PS"));
				data.time = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
				data.nState = cursor.getInt(cursor.getColumnIndex("STATE"));
				data.pic1 = cursor.getString(cursor.getColumnIndex("PIC"));
				data.pic2 = cursor.getString(cursor.getColumnIndex("PICTURE"));
				data.nQualityID = cursor.getInt(cursor.getColumnIndex("QUALITY_ID"));
				data.nWashID = cursor.getInt(cursor.getColumnIndex("WASH_ID"));
				data.nTotalCount = cursor.getInt(cursor.getColumnIndex("IMPO"));
				data.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
				if(isFull)
				{
					data.mColors = cursor.getString(cursor.getColumnIndex("COLOR"));
					data.mColorsNo = cursor.getString(cursor.getColumnIndex("COLORNO"));
					data.mCountList = cursor.getString(cursor.getColumnIndex("INLIST"));
					data.mSizes = cursor.getString(cursor.getColumnIndex("SIZE"));
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return data;
		}

		/**
		 * Works like parseData with isFull true, but always reads COLOR, COLORNO, INLIST and SIZE,
		 * so the cursor must include them. The object is never null, and a failed read leaves the
		 * earlier fields set.
		 */
		public static ItemData parseDetailData(Cursor cur)
		{
			ItemData data = new ItemData();
			try
			{
				data.nTR = cur.getInt(cur.getColumnIndex("TR"));
				data.nMid = cur.getInt(cur.getColumnIndex("MID"));
				data.supply = cur.getString(cur.getColumnIndex("SUPPLY"));
				data.nCountry = cur.getInt(cur.getColumnIndex("COUNTRY"));
				data.country = cur.getString(cur.getColumnIndex("PS"));
				data.sourceNo = cur.getString(cur.getColumnIndex("SOURCENO"));
				data.GoodsNo = cur.getString(cur.getColumnIndex("GOODSNO"));
				data.nGoodsType = cur.getInt(cur.getColumnIndex("GOODSTYPE"));
				data.goodsname = cur.getString(cur.getColumnIndex("GOODSNAME"));
				data.nUnit1 = cur.getString(cur.getColumnIndex("UNIT1"));
				data.nUnit2 = cur.getString(cur.getColumnIndex("UNIT2"));
				data.nUnit = cur.getInt(cur.getColumnIndex("UNIT"));
				data.batch = cur.getString(cur.getColumnIndex("BATCH"));
				data.dBill = cur.getDouble(cur.getColumnIndex("BILL"));
				data.dBillRate = cur.getDouble(cur.getColumnIndex("BILLRATE"));
				data.dAddCost = cur.getDouble(cur.getColumnIndex("ADDCOST"));
				data.dP0 = cur.getDouble(cur.getColumnIndex("P0"));
				data.dP1 = cur.getDouble(cur.getColumnIndex("P1"));
				data.dP2 = cur.getDouble(cur.getColumnIndex("P2"));
				data.dP3 = cur.getDouble(cur.getColumnIndex("P3"));
				data.dP4 = cur.getDouble(cur.getColumnIndex("P4"));
				data.dP5 = cur.getDouble(cur.getColumnIndex("P5"));
				data.nSeason = cur.getInt(cur.getColumnIndex("SEASON"));
				data.mPS = cur.getString(cur.getColumnIndex("PS"));
				data.time = cur.getString(cur.getColumnIndex("CREATEDATETIME"));
				data.nState = cur.getInt(cur.getColumnIndex("STATE"));
				data.pic1 = cur.getString(cur.getColumnIndex("PIC"));
				data.pic2 = cur.getString(cur.getColumnIndex("PICTURE"));
				data.nQualityID = cur.getInt(cur.getColumnIndex("QUALITY_ID"));
				data.nWashID = cur.getInt(cur.getColumnIndex("WASH_ID"));
				data.nTotalCount = cur.getInt(cur.getColumnIndex("IMPO"));
				data.nAccountId = cur.getInt(cur.getColumnIndex("ACCOUNT"));
				data.mColors = cur.getString(cur.getColumnIndex("COLOR"));
				data.mColorsNo = cur.getString(cur.getColumnIndex("COLORNO"));
				data.mCountList = cur.getString(cur.getColumnIndex("INLIST"));
				data.mSizes = cur.getString(cur.getColumnIndex("SIZE"));
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return data;
		}

	}

	/**
	 * Checks for and creates partner rows. An iKind of 10 selects the supplier table qfact; every
	 * other value selects the customer table qcust.
	 */
	public static class CFact
	{
		/**
		 * Counts rows whose number equals supply exactly: FACTNO in qfact when iKind is 10,
		 * otherwise CUSTNO in qcust. Returns true only when count(*) is above zero. For example,
		 * supply A'1 with kind 10 runs: Select count(*) from qfact where FACTNO='A''1'. Returns
		 * false when the database cannot be opened or the query throws. The finally block closes
		 * the database even on the early return from inside the try.
		 */
		public static boolean isQFactExist(Context cnt, String supply, int iKind)
		{
			SQLiteDatabase db = Utilis.getDB(cnt);
			if(db != null)
			{
				try
				{
					StringBuffer buf = new StringBuffer();
					if(iKind == 10)
					{
						buf.append("Select count(*) from qfact where FACTNO='");
						buf.append(sqlText(supply));
						buf.append("'");
					}else
					{
						buf.append("Select count(*) from qcust where CUSTNO='");
						buf.append(sqlText(supply));
						buf.append("'");
					}
					Cursor cs = db.rawQuery(buf.toString(), null);
					if(cs != null)
					{
						boolean bExist = false;
						if(cs.getCount() > 0)
						{
							cs.moveToFirst();
							// count(*) yields one row holding one integer, so column 0 is the
							// number of matching rows.
							int count = cs.getInt(0);
							if(count > 0)
								bExist = true;
						}
						cs.close();
						return bExist;
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}finally
				{
					db.close();
				}
			}
			return false;
		}

		/**
		 * Inserts a supplier row into qfact when iKind is 10, otherwise a customer row into qcust.
		 * factno is used as both the number and the name. The other columns come from fixed
		 * values, the current time and Utilis.getIni settings. mPS is used only in the customer
		 * branch, as DEPTNO. The outcome is shown as a Toast, so the call must run on a thread
		 * that can show one, normally the UI thread. Exceptions are printed, and the database is
		 * closed in finally.
		 */
		public static boolean createNewFact(Context cnt, String factno, String mPS, int nCountry, int iKind)
		{
			SQLiteDatabase db = Utilis.getDB(cnt);
			if(db != null)
			{
				try
				{
					ContentValues value = new ContentValues();
					long result = -1;
					if(iKind == 10)
					{
						// TR is the first character of iKind followed by 0. For example, 10 gives
						// 10, 21 gives 20 and 5 gives 50.
						value.put("TR", ("" + iKind).substring(0,1) + "0");
						value.put("FACTNO", factno);
						value.put("FACTNAME", factno);
						value.put("COUNTRY", nCountry);
						// Keeps characters 2 through 13 of the DateUtil time string, which is 12
						// characters. A string shorter than 14 characters throws, and the catch
						// below skips the insert.
						value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
						value.put("TRADETYPE", Utilis.getIni(cnt, "INIH", "USERTRADE", 1));
						value.put("STATE", "1");
						value.put("DISCOUNT", 100);
						value.put("GPSLA", 100);
						value.put("GPSLO", 100);
						value.put("DEPTNO", Utilis.getIni(cnt, "SYS", "DEPT", 6));
						value.put("BANKNO", Utilis.getIni(cnt, "INIH", "BANK", 1));
						value.put("BANKNAME", Utilis.getIni(cnt, "SYS", "DEPT", 1) + Utilis.getIni(cnt, "SYS", "DEPT", 2));
						value.put("PIC", Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/04.jpg");
						value.put("PS", "");
						value.put("BIRTHDAY", "");
						value.put("ADDRESS", "");
						value.put("EMPID", "1");
						value.put("MOBIL", "");
						value.put("EMAIL", "");
						value.put("MSN", "");
						value.put("GMAIL", "");
						result = db.insert("qfact", null, value);
					}else
					{
						value.put("TR", ("" + iKind).substring(0,1) + "0");
						value.put("CUSTNO", factno);
						value.put("CUSTNAME", factno);
						value.put("COUNTRY", nCountry);
						value.put("CREATEDATE", DateUtil.getCurrentDate());
						value.put("CREATETIME", DateUtil.getSystemTime().substring(2, 14));
						// The settings index is iKind divided by 10 with integer division. For
						// example, 20 and 25 both read index 2 and 30 reads index 3. The supplier
						// branch always reads index 1.
						value.put("TRADETYPE", Utilis.getIni(cnt, "INIH", "USERTRADE", iKind / 10));
						value.put("STATE", "1");
						value.put("DISCOUNT", 100);
						value.put("GPSLA", 1);
						value.put("GPSLO", 1);
						// In the customer branch the department number is the caller's mPS, not a
						// setting.
						value.put("DEPTNO", mPS);
						value.put("BANKNO", Utilis.getIni(cnt, "INIH", "BANK", iKind / 10));
						value.put("BANKNAME", Utilis.getIni(cnt, "SYS", "DEPT", 1) + Utilis.getIni(cnt, "SYS", "DEPT", 2));
						value.put("PIC", Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/04.jpg");
						value.put("PS", "");
						value.put("BIRTHDAY", "");
						value.put("ADDRESS", "");
						value.put("EMPID", "A11");
						value.put("MOBIL", "");
						value.put("EMAIL", "");
						value.put("MSN", "");
						value.put("GMAIL", "");
						value.put("C1", 1);
						value.put("C2", 0);
						value.put("C3", 0);
						value.put("M1", 1);
						value.put("M2", 0);
						value.put("M3", 0);
						value.put("S1", 1);
						value.put("S2", 0);
						value.put("S3", 0);
						result = db.insert("qcust", null, value);
					}
					// SQLiteDatabase.insert returns the new row id, or -1 on failure. Any positive
					// id counts as success and selects the supplier or customer message by iKind.
					if(result > 0)
					{
						if(iKind == 10)
							Toast.makeText(cnt, "新增廠商資料成功", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(cnt, "新增會員資料成功", Toast.LENGTH_SHORT).show();
					}else
					{
						Toast.makeText(cnt, "新增廠商或客戶資料失敗", Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}finally
				{
					db.close();
				}
			}
			return false;
		}

	}

	public static class CAccount
	{
		/**
		 * Reads every account row, ordered by accsort from highest to lowest, into a new list.
		 * strShowInfo joins the text, a space, a dollar sign and the money: Cash and 500 give Cash
		 * $500. The list is never null. It is empty when the database cannot be opened, the table
		 * has no rows or the query fails. Rows read before a failure stay in the list. The inner
		 * finally closes the cursor and the outer finally closes the database.
		 */
		public static LinkedList<ManageAccount.AccountData> getAccountData(Context cnt)
		{
			LinkedList<ManageAccount.AccountData> list = new LinkedList<ManageAccount.AccountData>();
			SQLiteDatabase db = Utilis.getDB(cnt);
			if(db != null)
			{
				try
				{
					Cursor cs = db.rawQuery("select * from account order by accsort DESC", null);
					if(cs != null)
					{
						try
						{
							if(cs.getCount() > 0)
							{
								cs.moveToFirst();
								for(int n=0;n<cs.getCount();n++)
								{
									ManageAccount.AccountData data = new ManageAccount.AccountData();
									data.nID = cs.getInt(cs.getColumnIndex("_id"));
									data.strText = cs.getString(cs.getColumnIndex("acctext"));
									data.strRate = cs.getString(cs.getColumnIndex("accrate"));
									data.strNote = cs.getString(cs.getColumnIndex("accnote"));
									data.nMoney = cs.getInt(cs.getColumnIndex("accmoney"));
									data.nSort = cs.getInt(cs.getColumnIndex("accsort"));
									data.nPic = cs.getInt(cs.getColumnIndex("accpic"));
									data.nInit = cs.getInt(cs.getColumnIndex("accinit"));
									data.strShowInfo = data.strText + " $" + data.nMoney;
									list.add(data);
									// Advancing after each add is what makes every loop pass read
									// the next row. Without it, the same first row would be added
									// getCount times.
									cs.moveToNext();
								}
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}finally
						{
							cs.close();
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}finally
				{
					db.close();
				}
			}
			return list;
		}
	}

	/**
	 * Turns qhead and qitems rows for a form number into PItemData.
	 */
	public static class PItem
	{
		/**
		 * When isHead is true, reads the qhead row for mformno whose QKIND starts with the first
		 * character of mKind. For example, mKind 21 matches QKIND LIKE '2%', so kinds 20, 21 and
		 * any other 2x match. Otherwise it reads the first qitems row for mformno whatever its
		 * kind. Returns null when the database cannot be opened or no row matches. When isHead is
		 * true, mKind must be non-null and non-empty; otherwise substring throws, the exception is
		 * caught, and the result stays null. The cursor and database are closed in finally.
		 */
		public static PItemData getData(Context context, String mformno, String mKind, boolean isHead)
		{
			PItemData data = null;
			SQLiteDatabase db = Utilis.getDB(context);
			if(db != null)
			{
				Cursor cursor = null;
				try
				{
					if(isHead)
					{
						cursor =db.rawQuery("Select * from qhead where FORMNO='" + sqlText(mformno) + "' and QKIND LIKE '" + sqlText(mKind.substring(0, 1)) + "%'", null);
						if(cursor != null && cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							data = new PItemData();
							for(int idx=0;idx<cursor.getCount();idx++)
							{
								data.mTR = cursor.getString(cursor.getColumnIndex("TR"));
								data.nID = cursor.getInt(cursor.getColumnIndex("ID"));
								data.mFno = cursor.getString(cursor.getColumnIndex("FORMNO"));
								data.mFormdate = cursor.getString(cursor.getColumnIndex("FORMDATE"));
								data.mTime = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
								data.mIsconfirm = cursor.getString(cursor.getColumnIndex("ISCONFIRM"));
								data.mIscheck = cursor.getString(cursor.getColumnIndex("ISCHECK"));
								data.mEmpid = cursor.getString(cursor.getColumnIndex("EMPID"));
								data.mEmpname = cursor.getString(cursor.getColumnIndex("EMPNAME"));
								data.mUser = cursor.getString(cursor.getColumnIndex("USER"));
								data.mUsername = cursor.getString(cursor.getColumnIndex("USERNAME"));
								data.nTrade = cursor.getInt(cursor.getColumnIndex("TRADETYPE"));
								data.mDeptno = cursor.getString(cursor.getColumnIndex("DEPTNO"));
								data.mOrddate = cursor.getString(cursor.getColumnIndex("ORDDATE"));
								data.mFinedate = cursor.getString(cursor.getColumnIndex("FINEDATE"));
								data.mIslist = cursor.getString(cursor.getColumnIndex("ISLIST"));
								data.mHandno = cursor.getString(cursor.getColumnIndex("HANDNO"));
								data.mBankno = cursor.getString(cursor.getColumnIndex("BANKNO"));
								data.mBankname = cursor.getString(cursor.getColumnIndex("BANKNAME"));
								data.dOrdcash = cursor.getDouble(cursor.getColumnIndex("ORDCASH"));
								data.dOrdcard = cursor.getDouble(cursor.getColumnIndex("ORDCARD"));
								data.dCash = cursor.getDouble(cursor.getColumnIndex("CASH"));
								data.dCard = cursor.getDouble(cursor.getColumnIndex("CARD"));
								data.dAtot = cursor.getDouble(cursor.getColumnIndex("ATOT"));
								data.dAsum = cursor.getDouble(cursor.getColumnIndex("ASUM"));
								data.dBsum = cursor.getDouble(cursor.getColumnIndex("BSUM"));
								data.dCosts = cursor.getDouble(cursor.getColumnIndex("COSTS"));
								data.dTuresum = cursor.getDouble(cursor.getColumnIndex("TURESUM"));
								data.dDismoney = cursor.getDouble(cursor.getColumnIndex("DISMONEY"));
								data.dAtm = cursor.getDouble(cursor.getColumnIndex("ATM"));
								data.mAtmdate = cursor.getString(cursor.getColumnIndex("ATMDATE"));
								data.dTrcash = cursor.getDouble(cursor.getColumnIndex("TRCASH"));
								data.mhPs = cursor.getString(cursor.getColumnIndex("PS"));
								data.mhPs1 = cursor.getString(cursor.getColumnIndex("PS1"));
								data.mhPs2 = cursor.getString(cursor.getColumnIndex("PS2"));
							}
						}
					}else
					{
						// Only the first qitems row of the form is copied, even when the form has
						// several item rows. The head fields that qitems does not carry keep their
						// default values.
						cursor =db.rawQuery("Select * from qitems where FORMNO='" + sqlText(mformno) + "'", null);
						if(cursor != null && cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							data = new PItemData();
							data.mTR = cursor.getString(cursor.getColumnIndex("TR"));
							data.nID = cursor.getInt(cursor.getColumnIndex("ID"));
							data.mFno = cursor.getString(cursor.getColumnIndex("FORMNO"));
							data.mFormdate = cursor.getString(cursor.getColumnIndex("FORMDATE"));
							data.mTime = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
							data.mIsconfirm = cursor.getString(cursor.getColumnIndex("ISCONFIRM"));
							data.mIscheck = cursor.getString(cursor.getColumnIndex("ISCHECK"));
							data.mEmpid = cursor.getString(cursor.getColumnIndex("EMPID"));
							data.mEmpname = cursor.getString(cursor.getColumnIndex("EMPNAME"));
							data.mUser = cursor.getString(cursor.getColumnIndex("USER"));
							data.mUsername = cursor.getString(cursor.getColumnIndex("USERNAME"));
							data.nTrade = cursor.getInt(cursor.getColumnIndex("TRADETYPE"));
							data.mDeptno = cursor.getString(cursor.getColumnIndex("DEPTNO"));
							data.mOrddate = cursor.getString(cursor.getColumnIndex("ORDDATE"));
							data.mFinedate = cursor.getString(cursor.getColumnIndex("FINEDATE"));
							data.mSupply = cursor.getString(cursor.getColumnIndex("SUPPLY"));
							data.mSourceNo = cursor.getString(cursor.getColumnIndex("SOURCENO"));
							data.mGoodsNo = cursor.getString(cursor.getColumnIndex("GOODSNO"));
							data.mGoodsNos = cursor.getString(cursor.getColumnIndex("GOODSNOS"));
							data.mGoodsType = cursor.getString(cursor.getColumnIndex("GOODSTYPE"));
							data.mGoodsName = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
							data.dUnit = cursor.getDouble(cursor.getColumnIndex("UNIT"));
							data.dUnit10 = cursor.getDouble(cursor.getColumnIndex("UNIT10"));
							data.dUnit20 = cursor.getDouble(cursor.getColumnIndex("UNIT20"));
							data.dUnit30 = cursor.getDouble(cursor.getColumnIndex("UNIT30"));
							data.dUnit40 = cursor.getDouble(cursor.getColumnIndex("UNIT40"));
							data.dUnitprice = cursor.getDouble(cursor.getColumnIndex("UNITPRICE"));
							data.dAcost = cursor.getDouble(cursor.getColumnIndex("ACOST"));
							data.dDiscount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT"));
							data.dRateprice = cursor.getDouble(cursor.getColumnIndex("RATEPRICE"));
							data.dRealsum = cursor.getDouble(cursor.getColumnIndex("REALSUM"));
							data.dsubprice = cursor.getDouble(cursor.getColumnIndex("SUBPRICE"));
							data.dP0 = cursor.getDouble(cursor.getColumnIndex("P0"));
							data.dP1 = cursor.getDouble(cursor.getColumnIndex("P1"));
							data.dP2 = cursor.getDouble(cursor.getColumnIndex("P2"));
							data.dP3 = cursor.getDouble(cursor.getColumnIndex("P3"));
							data.dP4 = cursor.getDouble(cursor.getColumnIndex("P4"));
							data.dP5 = cursor.getDouble(cursor.getColumnIndex("P5"));
							data.mColors = cursor.getString(cursor.getColumnIndex("COLORS"));
							data.mSizes = cursor.getString(cursor.getColumnIndex("SIZES"));
							data.dRate = cursor.getDouble(cursor.getColumnIndex("RATE"));
							data.mPic = cursor.getString(cursor.getColumnIndex("PIC"));
							data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
							data.mUnit1 = cursor.getString(cursor.getColumnIndex("UNIT1"));
							data.mUnit2 = cursor.getString(cursor.getColumnIndex("UNIT2"));
							data.mBatch = cursor.getString(cursor.getColumnIndex("BATCH"));
							data.mCountry = cursor.getString(cursor.getColumnIndex("COUNTRY"));
							data.mYear = cursor.getString(cursor.getColumnIndex("YEAR"));
							data.mPS = cursor.getString(cursor.getColumnIndex("PS"));
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}finally
				{
					if(cursor != null)
						cursor.close();
					db.close();
				}
			}
			return data;
		}

		/**
		 * Copies the current row of a qitems-shaped cursor into a new PItemData; the caller still
		 * positions and closes the cursor. This reads the singular COLOR and SIZE columns into
		 * mColor and mSize, while getData reads COLORS and SIZES into mColors and mSizes. A failed
		 * read is printed, and the fields set before it remain.
		 */
		public static PItemData parseData(Cursor cursor)
		{
			PItemData data = new PItemData();
			try
			{
				data.mUser = cursor.getString(cursor.getColumnIndex("USER"));
				data.mSupply = cursor.getString(cursor.getColumnIndex("SUPPLY"));
				data.mSourceNo = cursor.getString(cursor.getColumnIndex("SOURCENO"));
				data.mGoodsNo = cursor.getString(cursor.getColumnIndex("GOODSNO"));
				data.mGoodsNos = cursor.getString(cursor.getColumnIndex("GOODSNOS"));
				data.mGoodsType = cursor.getString(cursor.getColumnIndex("GOODSTYPE"));
				data.mGoodsName = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
				data.mTime = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
				data.nTrade = cursor.getInt(cursor.getColumnIndex("TRADETYPE"));
				data.dUnit = cursor.getDouble(cursor.getColumnIndex("UNIT"));
				data.dUnit10 = cursor.getDouble(cursor.getColumnIndex("UNIT10"));
				data.dUnit20 = cursor.getDouble(cursor.getColumnIndex("UNIT20"));
				data.dUnit30 = cursor.getDouble(cursor.getColumnIndex("UNIT30"));
				data.dUnit40 = cursor.getDouble(cursor.getColumnIndex("UNIT40"));
				data.dUnitprice = cursor.getDouble(cursor.getColumnIndex("UNITPRICE"));
				data.dAcost = cursor.getDouble(cursor.getColumnIndex("ACOST"));
				data.dDiscount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT"));
				data.dRateprice = cursor.getDouble(cursor.getColumnIndex("RATEPRICE"));
				data.dRealsum = cursor.getDouble(cursor.getColumnIndex("REALSUM"));
				data.dsubprice = cursor.getDouble(cursor.getColumnIndex("SUBPRICE"));
				data.dP0 = cursor.getDouble(cursor.getColumnIndex("P0"));
				data.dP1 = cursor.getDouble(cursor.getColumnIndex("P1"));
				data.dP2 = cursor.getDouble(cursor.getColumnIndex("P2"));
				data.dP3 = cursor.getDouble(cursor.getColumnIndex("P3"));
				data.dP4 = cursor.getDouble(cursor.getColumnIndex("P4"));
				data.dP5 = cursor.getDouble(cursor.getColumnIndex("P5"));
				data.mOrddate = cursor.getString(cursor.getColumnIndex("ORDDATE"));
				data.mFinedate = cursor.getString(cursor.getColumnIndex("FINEDATE"));
				data.mColor = cursor.getString(cursor.getColumnIndex("COLOR"));
				data.mSize = cursor.getString(cursor.getColumnIndex("SIZE"));
				data.dRate = cursor.getDouble(cursor.getColumnIndex("RATE"));
				data.mPic = cursor.getString(cursor.getColumnIndex("PIC"));
				data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
				data.mUnit1 = cursor.getString(cursor.getColumnIndex("UNIT1"));
				data.mUnit2 = cursor.getString(cursor.getColumnIndex("UNIT2"));
				data.mBatch = cursor.getString(cursor.getColumnIndex("BATCH"));
				data.mCountry = cursor.getString(cursor.getColumnIndex("COUNTRY"));
				data.mYear = cursor.getString(cursor.getColumnIndex("YEAR"));
				data.mPS = cursor.getString(cursor.getColumnIndex("PS"));
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return data;
		}
	}


	/**
	 * Runs a goods search on qdetail and returns the open cursor; the caller must close it, and db
	 * is not closed here. Mode 0 selects distinct GOODSNO and PIC plus a constant '0' column. Any
	 * other mode selects MID, PIC, GOODSNO and BATCH. Both order by MID descending and stop at 300
	 * rows. aInput must be non-null and non-empty, because substring(0, 1) runs first without a
	 * try. The returned cursor can be empty, which means no search matched.
	 */
	public static Cursor GVSQL(Context cnt, SQLiteDatabase db, String aInput, int Source, int mode, int nState)
	{
		String serch = aInput;
		// A leading * is stripped from the search text but is still checked on aInput below. For
		// example, *AB searches for AB with the star branch chosen.
		if (aInput.substring(0, 1).equalsIgnoreCase("*"))
			serch = serch.substring(1);
		String SQLGVPQdetail="select distinct GOODSNO,PIC,'0' from qdetail";
		String SQLGVQdetail = "select MID,PIC,GOODSNO,BATCH from qdetail";
		String mOrderByQdetail = " order by MID DESC LIMIT 300";
		StringBuffer mySqlBuf = new StringBuffer();
		String ASK = SQLGVQdetail;
		String mOrderBy = mOrderByQdetail;
		if (mode == 0)
		{
			ASK = SQLGVPQdetail;
			mOrderBy = mOrderByQdetail;
		}else
		{
			ASK = SQLGVQdetail;
			mOrderBy = mOrderByQdetail;
		}

		mySqlBuf.append(ASK);
		// A hyphen after the first character means an exact GOODSNO match on the part before it.
		// For example, A123-05 gives where GOODSNO ='A123'. A hyphen at position 0 does not count.
		if (aInput.indexOf("-") > 0)
		{
			serch = aInput.substring(0, aInput.indexOf("-"));
			mySqlBuf.append(" where GOODSNO ='" + sqlText(serch) + "'");
		} else if (Source == 1)
		{
			// With Source 1, plain input is a SOURCENO prefix and *-prefixed input is a GOODSNO
			// substring. For any other Source the two are swapped: Source 0 with *B12 searches
			// SOURCENO like 'B12%', and Source 0 with B12 searches GOODSNO like '%B12%'.
			if (aInput.substring(0, 1).equalsIgnoreCase("*"))
				mySqlBuf.append(" where GOODSNO like  '%" + sqlText(serch) + "%'");
			else
				mySqlBuf.append(" where SOURCENO like '" + sqlText(serch) + "%'");
		} else
		{
			if (aInput.substring(0, 1).equalsIgnoreCase("*"))
				mySqlBuf.append(" where SOURCENO like '" + sqlText(serch) + "%'");
			else
				mySqlBuf.append(" where GOODSNO  like  '%" + sqlText(serch) + "%'");
		}
		mySqlBuf.append(mOrderBy);
		boolean catched=false;
		Cursor cs;
		// This query and the fallbacks run outside any try, so SQL errors reach the caller.
		cs = db.rawQuery(mySqlBuf.toString(), null);
		if(cs.getCount() > 0)
			catched=true;

		// Fall back to name, supplier and remark searches when nothing matched
		if(!catched)
		{
			// The buffer is emptied and rebuilt from the same ASK and mOrderBy, so every fallback
			// returns the same columns, order and 300-row limit.
			mySqlBuf.delete(0, mySqlBuf.toString().length());
			mySqlBuf.append(ASK);
			// The fallbacks use serch, which is the text before a hyphen or the input without its
			// leading star. For example, A123-05 with no GOODSNO hit falls back to GOODSNAME like
			// '%A123%'.
			mySqlBuf.append(" where GOODSNAME like  '%" + sqlText(serch) + "%'");
			mySqlBuf.append(mOrderBy);
			// The empty cursor is closed before it is replaced, so only the cursor that is
			// returned stays open.
			cs.close();
			cs = db.rawQuery(mySqlBuf.toString(), null);
			if(cs.getCount() > 0)
				catched=true;
		}
		if(!catched)
		{
			mySqlBuf.delete(0, mySqlBuf.toString().length());
			mySqlBuf.append(ASK);
			mySqlBuf.append(" where SUPPLY like  '%" + sqlText(serch) + "%'");
			mySqlBuf.append(mOrderBy);
			cs.close();
			cs = db.rawQuery(mySqlBuf.toString(), null);
			if(cs.getCount() > 0)
				catched=true;
		}
		if(!catched)
		{
			mySqlBuf.delete(0, mySqlBuf.toString().length());
			mySqlBuf.append(ASK);
			mySqlBuf.append(" where PS like  '%" + sqlText(serch) + "%'");
			mySqlBuf.append(mOrderBy);
			cs.close();
			cs = db.rawQuery(mySqlBuf.toString(), null);
			if(cs.getCount() > 0)
				catched=true;
		}
		// Returns the cursor of the last query that ran: the first one that found rows, or the
		// empty PS search.
		return cs;
	}

	/**
	 * Looks up the first qc_color row whose NO or TXT equals key and returns NO;TXT;colour int.
	 * When nothing matches, the default is code 00, the fixed text in colorn, and Color.rgb(208,
	 * 208, 208), which is the int -3092272. The database from Utilis.getDB is used directly and
	 * closed before returning.
	 */
	public static String ColorGetTxt(Context context, String key)
	{
		String colorn="00;混色;"+Color.rgb(208, 208, 208);
		SQLiteDatabase db = Utilis.getDB(context);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,TXT,PIC from qc_color where NO='" + sqlText(key) + "' or TXT='" + sqlText(key) + "'");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), null);
		if(cs.getCount() > 0)
		{
			cs.moveToFirst();
			// When TXT contains 黑, the stored PIC value is replaced by the same light grey as the
			// default. Every other colour keeps its own int from column 2.
			if(cs.getString(1).indexOf("黑") < 0)
				colorn = 	cs.getString(0) + ";" + cs.getString(1) + ";" + cs.getInt(2);
			else
				colorn = 	cs.getString(0) + ";" + cs.getString(1) + ";" + Color.rgb(208, 208, 208);
		}
		db.close();
		cs.close();
		return colorn;
	}

	/**
	 * Builds a stock text for one GOODSNOS from qitems sums, with filters chosen by nKind: 20, 21
	 * or 31. Any other kind returns an empty string. db stays open and the last cursor is closed
	 * at the end. For the full form, U21, U30 and U40 are UNIT20, UNIT30 and UNIT40 summed over
	 * rows with DEPTNO equal to a party and ISCONFIRM Y or R. U20 sums confirmed UNIT20 where USER
	 * is that party and QKIND is 20 or 21. The text shows U20-U21, then U30+U40, then
	 * U20-U21-U30-U40. U00 is the quantity the caller is about to enter.
	 */
	public static String getStk(Context context, SQLiteDatabase db, int nKind, String Deptno, String User,
								String Goodsnos, int U00)
	{
		String getStk="";
		Cursor cs = null;
		int U20 = 0, U21 = 0, U30 = 0, U40 = 0;
		// Kind 20 uses User as the party for both queries. For example, U20 50, U21 10, U30 15 and
		// U40 5 give 進.40 銷.20 存.20.
		if(nKind == 20)
		{
			cs = db.rawQuery("select sum(UNIT20),sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS='"
					+ sqlText(Goodsnos) + "' and DEPTNO='" + sqlText(User) + "' and (ISCONFIRM='Y' or ISCONFIRM='R')", null);
			if(cs.getCount()>0)
			{
				cs.moveToFirst();
				U21= cs.getInt(0);
				U30 = cs.getInt(1);
				U40 = cs.getInt(2);
			}
			cs.close();
			cs = db.rawQuery("select sum(UNIT20) from qitems where GOODSNOS='" + sqlText(Goodsnos) +
				"' and USER='" + sqlText(User) + "' and ISCONFIRM='Y' and (QKIND='20' or QKIND='21')", null);
			if(cs.getCount()>0)
			{
				cs.moveToFirst();
				U20= cs.getInt(0);
			}

			getStk = "進." + (U20 - U21) + " 銷." + (U30 + U40) + " 存." + (U20 - U21 - U30 - U40);

			// Kind 20 treats a negative U00 as stock leaving. With stock 20, U00 -25 gives -5, so
			// the warning suffix is added. A positive U00 never adds it.
			if (U00 < 0 && (U20 - U21 - U30 - U40) + U00<0)
				getStk += " 庫存不足!!";

		}else if(nKind == 21)
		{
			// Kind 21 uses Deptno as the party in both queries, where kind 20 used User.
			cs = db.rawQuery("select sum(UNIT20),sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS='"
				+ sqlText(Goodsnos) + "' and DEPTNO='" + sqlText(Deptno) + "' and (ISCONFIRM='Y' or ISCONFIRM='R')", null);
			if(cs.getCount() > 0)
			{
				cs.moveToFirst();
				U21 = cs.getInt(0);
				U30 = cs.getInt(1);
				U40 = cs.getInt(2);
			}
			cs.close();
			cs = db.rawQuery("select sum(UNIT20) from qitems where GOODSNOS='" + sqlText(Goodsnos) +
			"' and USER='" + sqlText(Deptno) + "' and ISCONFIRM='Y' and (QKIND='20' or QKIND='21')", null);
			if(cs.getCount()>0)
			{
				cs.moveToFirst();
				U20= cs.getInt(0);
			}

			getStk = "進." + (U20 - U21) + " 銷." + (U30+U40) + " 存." + (U20 - U21 - U30 - U40);
			// Kind 21 treats a positive U00 as stock leaving. With stock 20, U00 25 gives 20-25 =
			// -5, so the warning suffix is added.
			if (U00 > 0 && (U20 - U21 - U30 - U40) - U00<0)
				getStk += " 庫存不足!!";

		}else if(nKind == 30)
		{
			// Kind 30 sums only UNIT30 and UNIT40 for QKIND 30 or 40 rows matching both Deptno and
			// User, with no confirmation filter. The text shows cumulative sales only.
			cs = db.rawQuery("select sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS='"
				+ sqlText(Goodsnos) + "' and (DEPTNO='" + sqlText(Deptno) + "' and USER='"
				+ sqlText(User) + "') and (QKIND='30' or QKIND='40')", null);
			if(cs.getCount()>0)
			{
				cs.moveToFirst();
				U30= cs.getInt(0);
				U40= cs.getInt(1);
			}
			// With sales of 20 and U00 -25, 20-25 is below zero, so the warning is appended to the
			// cumulative text.
			if (U00 < 0  && (U30 + U40 + U00)<0)
				getStk = "累計銷." + (U30 + U40) + " 庫存不足!!";
			else
				getStk = "累計銷." + (U30 + U40);

		}else if(nKind == 31)
		{
			// Kind 31 compares Deptno with the department from the SYS DEPT setting, ignoring
			// case. A different department gets the full incoming, sales and stock check, and the
			// same department gets only the cumulative sales check.
			String dept = Utilis.getIni(context, "SYS", "DEPT", 1);
			if(!dept.equalsIgnoreCase(Deptno))  //外部門銷貨檢查
			{
				cs = db.rawQuery("select sum(UNIT20),sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS='"
					+ sqlText(Goodsnos) + "' and DEPTNO='" + sqlText(Deptno) + "' and (ISCONFIRM='Y' or ISCONFIRM='R')", null);
				if(cs.getCount() > 0)
				{
					cs.moveToFirst();
					U21 = cs.getInt(0);
					U30 = cs.getInt(1);
					U40 = cs.getInt(2);
				}
				cs.close();
				cs = db.rawQuery("select sum(UNIT20) from qitems where GOODSNOS='" + sqlText(Goodsnos) +
				"' and USER='" + sqlText(Deptno) + "' and ISCONFIRM='Y' and (QKIND='20' or QKIND='21')", null);
				if(cs.getCount()>0)
				{
					cs.moveToFirst();
					U20= cs.getInt(0);
				}

				getStk = "進." + (U20 - U21) + " 銷." + (U30 + U40) + " 存." + (U20 - U21 - U30 - U40);
				if (U00 > 0 && (U20 - U21 - U30 - U40) - U00 < 0)
					getStk += " 庫存不足!!";
			}else   //內部門銷貨檢查
			{
				// Unlike kind 30, this same-department branch filters by ISCONFIRM Y or R instead
				// of QKIND.
				cs = db.rawQuery("select sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS='"
					+ sqlText(Goodsnos) + "' and (DEPTNO='" + sqlText(Deptno) + "' and USER='"
					+ sqlText(User) + "') and (ISCONFIRM='Y' or ISCONFIRM='R')", null);
				if(cs.getCount()>0)
				{
					cs.moveToFirst();
					U30= cs.getInt(0);
					U40= cs.getInt(1);
				}
				if (U00 < 0 && (U30 + U40 + U00)<0)
					getStk = "累計銷." + (U30 + U40) + " 庫存不足!!";
				else
					getStk = "累計銷." + (U30 + U40);
			}
		}
		// cs is still null when nKind matched no branch, so the check prevents closing a cursor
		// that was never opened.
		if(cs != null)
			cs.close();
		return getStk;
	}

	/**
	 * Upgrades content step by step from the database's user_version. Each case does its work,
	 * sets the next version and falls into the following case, so a database at 22 passes through
	 * every step. Versions below 22 reach default and return unchanged. After the cascade,
	 * initVersion55 runs and sets 55 only when it returns true. The method also opens and edits
	 * ini.sdb and qmtrio.sdb on external storage. When the IMPORT setting converts to 1, it sends
	 * files through SQLite.ftpSendServer.
	 */
	public static void initContentDB(SQLiteDatabase db, Context cnt)
	{
		int nVer = db.getVersion();
		// A database already at 54 or higher returns here and skips the whole switch, including
		// the version-55 step after it.
		if(nVer >= 54)
			return;
		// Each step falls through to the next so an old database is upgraded step by step
		switch(nVer)
		{
			// Rewrites label rows in the system table of ini.sdb, normalizes country codes and
			// NULL columns in qitems, qdetail and qhead, and sets version 23 before any uploads.
			// Everything sits in one try. A failure before setVersion(23) is printed, and control
			// still falls into case 23, which sets 24.
			case 22:
				try
				{
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/ini.sdb");
					// ini.sdb is a separate database file, closed in the inner finally even when
					// one of the updates throws.
					SQLiteDatabase dbini = SQLiteDatabase.openOrCreateDatabase(file, null);
					try
					{
					
					dbini.execSQL("update system set T1='門市轉貨單',T2='總倉出貨單',T3='員工自購',T4='盤點',T5='故障品登錄(保留)',T6='門市對帳單(保留)',T7='(保留)',T8='(保留)',T9='(保留)',PS='' where _ID=17");
					dbini.execSQL("update system set T1='大圖編輯(唯讀)',T2='明細清冊(唯讀)',T3='重返結帳作業',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=70");
					dbini.execSQL("update system set T1='大圖編輯',T2='明細清冊',T3='重返結帳作業',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=73");
					dbini.execSQL("update system set T1='大圖編輯',T2='明細清冊',T3='收尾款結帳',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=71");
					dbini.execSQL("update system set T1='大圖編輯',T2='明細清冊',T3='結帳',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=72");
					dbini.execSQL("update system set T1='採購參數設定',T2='採購單(新品&追加)',T3='廠商進貨',T4='門市出貨',T5='門市銷貨',T6='員工自購',T7='代碼設定',T8='門市轉貨單',T9='盤點',PS='' where _ID=21");
					dbini.execSQL("update system set T1='折數一',T2='折數二',T3='折數三',T4='折數四',T5='折數五',T6='折數六',T7='折數七',T8='折數八',T9='折數九',PS='常用折數設定' where _ID=1400");
					dbini.execSQL("update system set T1='條碼機種類:1GODEX',T2='條碼機設定IP(198)',T3='條碼機設定PORT(9101)',T4='出貨單列印指定IP(199)',T5='出貨單列印指定PORT(9102)',T6='錢櫃控制指定IP(232)',T7='錢櫃控制指定PORT(9600)',T8='條碼機印製排數',T9='熱感列印:0.大明細1.小明細2.大主貨3.小主貨4.來源明細5.來源主貨',PS='條碼機的相關設定,及錢櫃設定等' where _ID=1550");
					dbini.execSQL("update system set T9='出單0不印 1.(60)印名稱 2.(60)印LOGO 3(80)印LOGO 4(80)單等長 5-6(100) 9印A4單' where _ID=1300");
					dbini.execSQL("update system set T9='開單時優先搜尋0貨號1來源編號2貨號+直銷  ' where _ID=1201");
					dbini.execSQL("update system set T1='0批發1零售',T7='各門市會員是否同步0.同步(1.不同步)',T8='數位相機角度(0)(90)(180)(270)',T9='(0)歷史價 (1)取較小 (2)標準價(指定密碼) ' where _ID=1250");
					dbini.execSQL("update system set T1='0.採購雲端輸出選項1.預設雲端',T4='0.輸出品名1.輸出備註(出圖預設品名)',T5='0.輸出貨號1.輸出來源(條碼預設貨號)',T6='0.輸出貨號1.輸出來源(訂購出圖貨號)',T7='交易優先拜訪0.單據1.採購單',T8='網頁上架 7預設上架 0不上架',T9='採購單顯示為0.品名1.備註'  where _ID=1620");
					dbini.execSQL("update system set T1='0.門市同進貨輸出1.不詢問',T2='(總倉)電子郵件',T3='(採購)電子郵件',T4='門市業績(0本地端)(1雲端)',T5='折數是否隱藏 0不隱藏 1要隱藏',T6='預購留貨算應收帳款(0不計)(1要計)(2全不計)',T7='年度謄檔0不啟動 1啟動',T8='雲端預購留貨0不啟動 1.啟動',T9='0.建新品不馬上存入 1.即時存入伺服器',PS='門市結帳設定&門市業績統計方式' where _ID=1650");
					dbini.execSQL("update system set T3='預購' where _ID=52");
					dbini.execSQL("update system set T1='交易備註一',T2='交易備註二',T3='交易備註三',T4='交易備註四',T5='交易備註五',T6='交易備註六',T7='交易備註七',T8='交易備註八',T9='交易備註九',PS='交易時,常用的備註詞彙' where _ID=1500");
					dbini.execSQL("update system set T6='0.賣價=定價策略 1.賣價=定價策略+管銷 2.公式',T7='0.整數 1.小數23位',T8='0.原價 1.無條件捨去 5.四捨五入法 9.無條件進入法',T9='(成本*)中盤價:批價 (批價*)網購價:零售' where _ID=1680");
					}finally
					{
						dbini.close();
					}

					// Replaces the numeric country codes 1, 2, 3, 4 and 6 in qitems with name
					// text. Any other code, such as 5, is left as it is.
					db.execSQL("UPDATE qitems SET COUNTRY='台灣' WHERE COUNTRY='1'");
					db.execSQL("UPDATE qitems SET COUNTRY='中國' WHERE COUNTRY='2'");
					db.execSQL("UPDATE qitems SET COUNTRY='韓國' WHERE COUNTRY='3'");
					db.execSQL("UPDATE qitems SET COUNTRY='日本' WHERE COUNTRY='4'");
					db.execSQL("UPDATE qitems SET COUNTRY='泰國' WHERE COUNTRY='6'");

					// NULL unit counts become 0, so later reads of these columns get a number
					// instead of NULL.
					db.execSQL("UPDATE qitems SET UNIT10=0 WHERE UNIT10 isnull");
					db.execSQL("UPDATE qitems SET UNIT20=0 WHERE UNIT20 isnull");
					db.execSQL("UPDATE qitems SET UNIT30=0 WHERE UNIT30 isnull");
					db.execSQL("UPDATE qitems SET UNIT40=0 WHERE UNIT40 isnull");
					// TR is reset to Y0 when it is NULL, sorts below a space, or equals QKIND.
					db.execSQL("UPDATE qitems SET TR='Y0' WHERE TR isnull or TR<' ' or TR=QKIND");
					db.execSQL("UPDATE qitems SET FINEDATE='' WHERE FINEDATE isnull ");
					db.execSQL("UPDATE qitems SET PS='' WHERE PS isnull ");

					db.execSQL("UPDATE qdetail SET UNIT='1' WHERE UNIT isnull");
					db.execSQL("UPDATE qdetail SET PS='' WHERE PS isnull");

					db.execSQL("UPDATE qhead SET ORDDATE='' WHERE ORDDATE isnull");
					db.execSQL("UPDATE qhead SET FINEDATE='' WHERE FINEDATE isnull");
					db.execSQL("UPDATE qhead SET PS='' WHERE PS isnull");
					db.execSQL("UPDATE qhead SET PS1='' WHERE PS1 isnull");
					db.execSQL("UPDATE qhead SET PS2='' WHERE PS2 isnull");
					db.execSQL("UPDATE qhead SET ISLIST='N' WHERE ISLIST isnull");

					// The version is written before the uploads, so an upload that throws is
					// caught without undoing the SQL step.
					db.setVersion(23);

					// Uploads run only when Utilis.getIni(cnt, SYS, IMPORT, 3) converts to 1. The
					// same test gates the uploads and some init calls in later steps.
					if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
					{
						String FileH, serverFileH;
						FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_auto_hi_n.php";
						serverFileH = "/aa0_aa1_auto_hi_n.php";
						SQLite.ftpSendServer(cnt, FileH, serverFileH);

						FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_aa0_hi_update_n.php";
						serverFileH = "/aa1_aa0_hi_update_n.php";
						SQLite.ftpSendServer(cnt, FileH, serverFileH);

						FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_aa0_batch_qdetail_n.php";
						serverFileH = "/aa1_aa0_batch_qdetail_n.php";
						SQLite.ftpSendServer(cnt, FileH, serverFileH);

						FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/admin_checkout.php";
						serverFileH = "/web/admin/admin_checkout.php";
						SQLite.ftpSendServer(cnt, FileH, serverFileH);

						FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/mem_psn.php";
						serverFileH = "/web/member/mem_psn.php";
						SQLite.ftpSendServer(cnt, FileH, serverFileH);

						FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/msg_message_insert.php";
						serverFileH = "/web/msg/msg_message_insert.php";
						SQLite.ftpSendServer(cnt, FileH, serverFileH);

						FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/msg_message.js";
						serverFileH = "/web/js/msg_message.js";
						SQLite.ftpSendServer(cnt, FileH, serverFileH);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			// Step 23 only bumps the version to 24.
			case 23:
				db.setVersion(24);
			// initVersion24 depends on the IMPORT setting, but createQacc and createQMacc run in
			// every case before version 25 is set.
			case 24:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					SQLite.initVersion24(db, cnt);
				}
				SQLite.createQacc(db);
				SQLite.createQMacc(db);
				db.setVersion(25);
			// Steps 25 through 28 upload files only when IMPORT is 1, yet each sets the next
			// version either way.
			case 25:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/msg_message.php";
					String serverFileH = "/web/msg/msg_message.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/msg_message_content.php";
					serverFileH = "/web/msg/msg_message_content.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/admin_message.php";
					serverFileH = "/web/admin/admin_message.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/mem_psn.php";
					serverFileH = "/web/member/mem_psn.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(26);
			case 26:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_auto_qmacc.php";
					String serverFileH = "/aa0_aa1_auto_qmacc.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_aa0_qmacc_update.php";
					serverFileH = "/aa1_aa0_qmacc_update.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(27);
			// From here on ini.sdb is opened and changed without a try. An exception leaves
			// initContentDB with the version still at 27.
			case 27:
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/ini.sdb");
				SQLiteDatabase dbini = SQLiteDatabase.openOrCreateDatabase(file, null);

				// Changes the label T5 of system row 1680 and stores 0 as the value in row 1681.
				dbini.execSQL("update system set T5='採購單的排序 0.依輸入順序(預設) 1.依貨號 2.依來源編號' where _ID=1680");
				dbini.execSQL("update system set T5='0' where _ID=1681");

				dbini.close();

				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/getweb_pic.php";
					String serverFileH = "/getweb_pic.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(28);
			case 28:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep06_1.php";
					String serverFileH = "/qrep06_1.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(29);
			// Adds the SDT, BANKNAME and TR columns to qpandn in qmtrio.sdb when they are missing.
			// The probe query with LIMIT 1 is used only for its column list, so it works on an
			// empty table too.
			case 29:
				String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "cwbuyer/data/20123/qmtrio.sdb";
				File fileQmtrio = new File(mDBPath);
				SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);

				Cursor cur = null;
				int idx = -1;
				try
				{
					cur = pdb.rawQuery("Select * from qpandn limit 1", null);
					idx = cur.getColumnIndex("SDT");
					if(idx == -1)
					{
						pdb.execSQL("ALTER TABLE qpandn add COLUMN SDT varchar(12)");
					}
					idx = cur.getColumnIndex("BANKNAME");
					if(idx == -1)
					{
						pdb.execSQL("ALTER TABLE qpandn add COLUMN BANKNAME varchar(12)");
					}
					idx = cur.getColumnIndex("TR");
					if(idx == -1)
					{
						pdb.execSQL("ALTER TABLE qpandn add COLUMN TR varchar(6)");
					}
				}catch(Exception e)
				{
				}finally
				{
					if(cur != null)
					{
						try
						{
							cur.close();
						}catch(Exception e){}
					}
				}
				pdb.close();

				// Stores today's date under INIH/QHIS twice, with the arguments 7 and 8.
				Utilis.putIni(cnt, "INIH", "QHIS", Utilis.getCurrentDate(), 7);
				Utilis.putIni(cnt, "INIH", "QHIS", Utilis.getCurrentDate(), 8);

				SQLite.initVersion29(cnt);
				db.setVersion(30);
			case 30:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qmtrio.php";
					String serverFileH = "/qmtrio.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(31);
			// Versions 31 to 35 share one step that sets 36 directly.
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qpandngetdat.php";
					String serverFileH = "/qpandngetdat.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep06_1.php";
					serverFileH = "/qrep06_1.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(36);
			case 36:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_auto_hi_n.php";
					String serverFileH = "/aa0_aa1_auto_hi_n.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_dn_hi.php";
					serverFileH = "/aa0_aa1_dn_hi.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(37);
			case 37:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qpandngetdat.php";
					String serverFileH = "/qpandngetdat.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(38);
			case 38:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					SQLite.initVersion38(db, cnt);
				}
				// createPpri runs whatever the IMPORT value is. It is called again in case 40, so
				// a database passing through 38 calls it twice, and it must tolerate that.
				SQLite.createPpri(db);
				db.setVersion(39);
			case 39:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep01_30.php";
					String serverFileH = "/qrep01_30.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep01_3.php";
					serverFileH = "/qrep01_3.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(40);
			case 40:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep_today.php";
					String serverFileH = "/qrep_today.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
					// initVersion38 runs again here, and only when IMPORT is 1.
					SQLite.initVersion38(db, cnt);
				}
				SQLite.createPpri(db);
				db.setVersion(41);
			case 41:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qdeptrep_30_N.php";
					String serverFileH = "/qdeptrep_30_N.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep_today.php";
					serverFileH = "/qrep_today.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qdeptrep_31_N.php";
					serverFileH = "/qdeptrep_31_N.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qdeptrep_32_N.php";
					serverFileH = "/qdeptrep_32_N.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(42);
			case 42:
				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/getweb_bsumreport.php";
					String serverFileH = "/getweb_bsumreport.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(43);
			case 43:
				// Writes the label and the default value for a fourth printer address into system
				// rows 1203 and 1205 of ini.sdb.
				File fileini = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/ini.sdb");
				SQLiteDatabase dbini2 = SQLiteDatabase.openOrCreateDatabase(fileini, null);

				dbini2.execSQL("update system set T5='請輸入條碼四IP位址(192.168.x.97)',T6='請輸入條碼四Port(9103)' where _ID=1203");
				dbini2.execSQL("update system set T5='192.168.x.97',T6='9103' where _ID=1205");

				dbini2.close();

				if(Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1)
				{
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qdeptrep_30_N44.php";
					String serverFileH = "/qdeptrep_30_N44.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);

					FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qdeptrep_32_N44.php";
					serverFileH = "/qdeptrep_32_N44.php";
					SQLite.ftpSendServer(cnt, FileH, serverFileH);
				}
				db.setVersion(44);
			// From this step on, a version is set only when its SQLite.initVersion call returns
			// true. On false the version stays where it is, but control still falls into the next
			// step. For example, if initVersion44 fails and initVersion45 succeeds, the version
			// jumps from 44 to 49.
			case 44:
				if(SQLite.initVersion44(db, cnt))
					db.setVersion(45);
			// Versions 45 to 48 share the initVersion45 step, which moves them to 49.
			case 45:
			case 46:
			case 47:
			case 48:
				if(SQLite.initVersion45(db, cnt))
					db.setVersion(49);
			// Versions 49 to 51 share the initVersion49 step, which moves them to 52.
			case 49:
			case 50:
			case 51:
				if(SQLite.initVersion49(db, cnt))
					db.setVersion(52);
			case 52:
				if(SQLite.initVersion53(db, cnt))
					db.setVersion(53);
			case 53:
				if(SQLite.initVersion54(db, cnt))
					db.setVersion(54);
			// Case 54 is reached only by falling through, because a stored 54 returned early. Its
			// break leads to the version-55 step.
			case 54:
				break;
			// Any version below 22 is left untouched, and initVersion55 does not run.
			default:
				return;
		}
		// Runs after every upgrade that started between 22 and 53. The version is set to 55 only
		// when initVersion55 reports success.
		if(SQLite.initVersion55(db, cnt))
			db.setVersion(55);
	}
}
