/*
 * Runs a maintenance screen with eight tappable panels that work on the local SQLite tables
 * (qhead, qitems, qdetail, qcust, qfact, qc_type, qc_color). The panels import CSV files from
 * external storage, write photo blobs out as JPEG files, recompute form quantity totals, archive
 * past years into per-year tables, and start uploads or downloads through DBCloud. onCreate
 * attaches one MainClick listener to every panel and fills the in-memory country, color and type
 * caches. The import code reads those caches through getColN and TypeStr, so transpd reloads them
 * after it writes qc_type and qc_color. Paired field arrays map CSV columns to table columns, and
 * mupdate_qc reads the date fields that makeDateDialog's pickers write.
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
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.Utilis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Most fields are set up during construction from ini values through Utilis.getIni. The file
 * paths, BANKNAME, the user id and the connection mode are therefore fixed for the life of the
 * activity, and later ini changes need a new instance.
 */
public class MainTainManage extends Activity {

	protected static final int REFRESH_DATA = 1;
	DatePicker dp1;
	DatePicker dp2;
	/**
	 * Stays 0 unless onCreate finds that ini DEPT items 1 and 6 differ, in which case it becomes
	 * 1.
	 */
	int nPart = 0;
	/**
	 * Root folder for imported material: the external storage path plus the ini value SYS/YEAR
	 * item 7. Every photo path built by the imports and by transout goes into its PHOTO subfolder,
	 * and isInPhotoDir checks against that same folder.
	 */
	String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(MainTainManage.this, "SYS", "YEAR", 7);// 匯入資料來源目錄
	/**
	 * Read once at construction; the upload and download panels return at once when it is 0.
	 * mupdate_qc's dialog handlers read the ini value again instead of using this field.
	 */
	int of_line = Utilis.toInt(Utilis
			.getIni(MainTainManage.this, "SYS", "IMPORT", 3)); // 0::單機版、1：連線版
	boolean success = false;

	private int mYear1 = 0;
	private int mYear2 = 0;
	private int mMonth1 = 0;
	private int mMonth2 = 0;
	private int mDay1 = 0;
	private int mDay2 = 0;
	String mEndDay = null;
	String mStartDay = null;
	/**
	 * Parallel lists filled by getCountryData: entry i of the id list belongs to entry i of the
	 * name list, in _ID order.
	 */
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	private ArrayList<String> mCountryList = new ArrayList<String>();

	/**
	 * Parallel color caches filled by getColorData in NO order. getColN maps a name to its NO
	 * through them, and transpd's "J" branch uses them to choose between insert, text update and
	 * number update.
	 */
	private ArrayList<String> mColorIdList = new ArrayList<String>();
	private ArrayList<String> mColorList = new ArrayList<String>();
	private ArrayList<String> mColorPicList = new ArrayList<String>();
	/**
	 * Scratch lists for searchpndn, which fills them with one FORMNO and its QKIND per qhead row
	 * at the same index, then clears both when done.
	 */
	private ArrayList<String> mFnoList = new ArrayList<String>();
	private ArrayList<String> mKindList = new ArrayList<String>();
	/**
	 * Type cache of entries shaped "name,id;", for example "TOP,5;PANTS,7;". Callers search it
	 * with plain indexOf on the name, so a name that occurs inside another entry also counts as
	 * found.
	 */
	private StringBuffer TypeStr = new StringBuffer();
	/**
	 * Base address built from ini IMPORT items 1 and 2. The upload and download panels append
	 * "/mupdate_yn.php" to it and store the result in uriAPI.
	 */
	private String uriAPIpath = "http://"
			+ Utilis.getIni(MainTainManage.this, "SYS", "IMPORT", 1)
			+ "/"
			+ Utilis.getIni(MainTainManage.this, "SYS", "IMPORT", 2);
	/**
	 * Set by the upload and download panels just before mupdate_qc, which passes it to the final
	 * DBCloud post.
	 */
	private String uriAPI = null;
	/**
	 * 0 for upload and 1 for download; it is copied into the updn argument of mupdate_qc.
	 */
	private int UpDn = 0;

	String mUid = Utilis.getIni(MainTainManage.this, "SYS", "IMPORT", 2);// 使用者ID
	String mTR = "30";
	double dGPS = 0;
	String BANKNO = "1";
	/**
	 * Concatenation of ini DEPT items 1 and 2. It is written into every imported customer, vendor
	 * and head row, and the upload handler matches it in its WHERE clause.
	 */
	String BANKNAME = Utilis.getIni(MainTainManage.this, "SYS", "DEPT", 1)
			+ Utilis.getIni(MainTainManage.this, "SYS", "DEPT", 2);
	String COUNTRY = "1";// 國別
	String[] countryArray = { "", "台灣", "大陸", "韓國", "日本", "香港" };
	String[] bankArray = { "", "現金", "人民幣", "韓幣", "日幣", "港幣" };
	String mTrade = "5";

	/**
	 * Source files under cwbuyer/data. Each import block first checks that its file exists and
	 * skips without any message when it is missing.
	 */
	String F1000 = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "cwbuyer/data/basic1000.csv";
	String F6000 = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "cwbuyer/data/basic6000.csv";
	String F7000 = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "cwbuyer/data/basic7000.csv";// 往來廠商明細
	String FPHRA = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "cwbuyer/data/phrase.csv";// 類別檔
	String FPHOTO = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "cwbuyer/data/pict.xml";// 照片檔
	String ADP000 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "cwbuyer/data/ADP000.csv";// 批發單資料夾
	String ADP001 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "cwbuyer/data/ADP001.csv";// 批發明細資料夾

	String TBDP000 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "cwbuyer/data/TBDP000.csv";// 現貨單資料夾
	String TBDP001 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "cwbuyer/data/TBDP001.csv";// 現貨明細資料夾

	String AD2001 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "cwbuyer/data/ADETAIL.csv"; // 批發明細
	/**
	 * Index-paired with qcuArray: column qcuArray[i] receives CSV field D1000qcu10Array[i], so
	 * CUSTNO comes from field 6 and CUSTNAME from field 7. Both arrays must keep the same length
	 * (14) and order.
	 */
	int[] D1000qcu10Array = { 6, 7, 9, 33, 12, 11, 55, 42, 17, 28, 8, 34, 13,
			46 };
	String[] qcuArray = { "CUSTNO", "CUSTNAME", "MOBIL", "EMAIL", "MSN",
			"GMAIL", "DEPTNO", "EMPID", "DISCOUNT", "ADDRESS", "PS", "COUNTRY",
			"TRADETYPE", "CREATEDATE" };// 現貨客戶欄位
	/**
	 * Paired with qdpArray for store rows written to qcust. The identical D7000qfaArray is paired
	 * with qfaArray for supplier rows, so both row kinds read the same CSV positions.
	 */
	int[] D7000qcu20Array = { 7, 8, 13, 34, 10, 12, 43, 18, 29, 20, 35, 15, 47 };
	String[] qdpArray = { "CUSTNO", "CUSTNAME", "MOBIL", "EMAIL", "MSN",
			"GMAIL", "EMPID", "DISCOUNT", "ADDRESS", "PS", "COUNTRY",
			"TRADETYPE", "CREATEDATE" };// 現貨往來廠商 欄位
	int[] D7000qfaArray = { 7, 8, 13, 34, 10, 12, 43, 18, 29, 20, 35, 15, 47 };
	String[] qfaArray = { "FACTNO", "FACTNAME", "MOBIL", "EMAIL", "MSN",
			"GMAIL", "EMPID", "DISCOUNT", "ADDRESS", "PS", "COUNTRY",
			"TRADETYPE", "CREATEDATETIME" };// 現貨商品生產廠商 欄位
	/**
	 * Paired with qemArray (9 entries each) for the sales-staff rows taken from basic6000.csv.
	 */
	int[] D6000q40Array = { 6, 8, 9, 16, 23, 24, 18, 32, 40 };
	String[] qemArray = { "CUSTNO", "CUSTNAME", "GMAIL", "MOBIL", "EMAIL",
			"DEPTNO", "ADDRESS", "BIRTHDAY", "CREATEDATE" };// 現貨業務欄位

	/**
	 * Identity mapping used in the wholesale head import. The code reaches AqheadArray by number:
	 * 8 to 11 are ASUM, COSTS, CASH and DISMONEY, which the return branch negates.
	 */
	int[] ADP000Array = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };// 批撥匯入
	String[] AqheadArray = { "FORMDATE", "DEPTNO", "USER", "USERNAME", "QKIND",
			"FORMNO", "EMPID", "TRADETYPE", "ASUM", "COSTS", "CASH", "DISMONEY" };
	/**
	 * Field 23 is left out on purpose: index 23 and above read one field further on (SUBPRICE from
	 * field 24 up to ORDDATE from 29). The import reads field 23 itself directly as the quantity.
	 */
	int[] ADP001Array = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 19, 20, 21, 22, 24, 25, 26, 27, 28, 29 };
	String[] AqitemsArray = { "FORMDATE", "DEPTNO", "QKIND", "FORMNO", "USER",
			"USERNAME", "EMPID", "GOODSNO", "GOODSNOS", "GOODSNAME",
			"GOODSTYPE", "SIZE", "UNIT1", "HANDNO", "P0", "P1", "P2", "P3",
			"P4", "P5", "SUPPLY", "UNITPRICE", "DISCOUNT", "SUBPRICE", "ACOST",
			"SOURCENO", "PIC", "ACOST", "ORDDATE" };
	int[] BDP000Array = { 0, 1, 2, 3, 4, 5, 6, 7 };// 現貨採購匯入
	String[] BqheadArray = { "DEPTNO", "QKIND", "USER", "USERNAME", "ASUM",
			"COSTS", "CASH", "DISMONEY" };
	/**
	 * Skips field 19 in the same way: from index 19 on, each name reads the next field (SUBPRICE
	 * from 20 up to PIC from 23). The stock item import reads field 19 directly as the quantity.
	 */
	int[] BDP001Array = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 20, 21, 22, 23, 24 };
	String[] BqitemsArray = { "GOODSNOS", "QKIND", "DEPTNO", "USER",
			"USERNAME", "GOODSNO", "GOODSNAME", "GOODSTYPE", "SIZE", "UNIT1",
			"P0", "P1", "P2", "P3", "P4", "P5", "SUPPLY", "UNITPRICE",
			"DISCOUNT", "SUBPRICE", "ACOST", "SOURCENO", "PIC", "ACOST" };// 現貨商品匯入
	/**
	 * Identity mapping onto AdetailArray's 19 names for the goods-detail import, which copies
	 * indexes 0 to 4 and 9 onward in loops and sets the rest itself.
	 */
	int[] AD2001Array = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18 };// 批發商品匯入
	String[] AdetailArray = { "SUPPLY", "SOURCENO", "GOODSNO", "GOODSNAME",
			"OUTPO", "GOODSTYPE", "PIC", "COLOR", "SIZE", "P1", "P2", "P3",
			"P4", "P5", "P0", "BILLRATE", "CREATEDATETIME", "ATLIST", "ORDDATE" };// 批發商品匯入

	int nDept = 1;
	int nSuccess = 0;
	int nCompares = 1;
	int nTradetype = 5;
	int nPandnK = 0;
	int nDiscount = 100;
	int nID = 0;
	boolean isNew = true;
	/**
	 * Fixed FORMDATE given to every head and item imported from the TBDP files, which carry no
	 * date of their own.
	 */
	String Ldate = "2014-12-31";
	String Ddate = null;
	String mWho = null;

	private final int RESULT_QCUSTFF = 9999;
	private final int RESULT_QFACT = 1020;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every panel shares one MainClick instance type. The country, color and type caches are
	 * loaded over one handle, which is then closed. This must finish before any tap, because
	 * transpd's color and type checks and getColN read those lists.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain);
		setTitle(this.getString(R.string.app_name_version));

		LinearLayout layout_transpd = (LinearLayout) this
				.findViewById(R.id.layout_transpd);
		layout_transpd.setOnClickListener(new MainClick());
		LinearLayout layout_aapndn = (LinearLayout) this
				.findViewById(R.id.layout_aapndn);
		layout_aapndn.setOnClickListener(new MainClick());
		LinearLayout layout_searchpndn = (LinearLayout) this
				.findViewById(R.id.layout_searchpndn);
		layout_searchpndn.setOnClickListener(new MainClick());
		
		LinearLayout layout_addpndn = (LinearLayout) this
				.findViewById(R.id.layout_addpndn);
		layout_addpndn.setOnClickListener(new MainClick());
		LinearLayout layout_transout = (LinearLayout) this
				.findViewById(R.id.layout_transout);
		layout_transout.setOnClickListener(new MainClick());
		LinearLayout layout_transin = (LinearLayout) this
				.findViewById(R.id.layout_transin);
		layout_transin.setOnClickListener(new MainClick());
		LinearLayout layout_addyear = (LinearLayout) this
				.findViewById(R.id.layout_addyear);
		layout_addyear.setOnClickListener(new MainClick());
		
		LinearLayout layout_a = (LinearLayout) this.findViewById(R.id.layout_a);
		layout_a.setOnClickListener(new MainClick());
		SQLiteDatabase db = Utilis.getDB(this);
		getCountryData(this, db);
		getColorData(this, db);
		getTypeData(this, db);
		db.close();
		
		if(!Utilis.getIni(MainTainManage.this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(MainTainManage.this, "SYS", "DEPT", 6))){
			nPart = 1;
		}
	}
	/**
	 * Single handler for all panels: it vibrates, then branches on the view id. Everything runs on
	 * the UI thread except the year-end backup copy and the DBCloud network posts.
	 */
	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			Utilis.runVibrate(MainTainManage.this);
			switch (v.getId()) {
			case R.id.layout_transout:
				// ISO-8859-1 maps each byte 0 to 255 to exactly one char, so casting each read
				// char back with (byte)ch restores the original bytes of the binary photo blob.
				String encodout = "ISO_8859_1";
				String jpgNameS = "";// ftBlob:PARTCODE、PICT1
				try {
					File file_dir = new File(FPHOTO);// 照片儲存之XML檔案
					if (file_dir.exists()) {
						SQLiteDatabase db = Utilis.getDB(MainTainManage.this);
						// Placeholder only; a 3,000,000-byte buffer replaces it for each photo as
						// soon as that photo's file name is complete.
						byte[] buffer = new byte[1000000];
						int Rcount = 0;
						int serch = 0;
						Cursor cs=null;
						final StringBuffer buffers = new StringBuffer();
						FileInputStream fis = new FileInputStream(FPHOTO);
						InputStreamReader isr = new InputStreamReader(fis,
								encodout);
						final Reader in = new BufferedReader(isr);

						FileOutputStream os = null;
						int ch = 0;
						int Fncnt = 0;
						StringBuffer PicName = new StringBuffer();
						// Character-driven state machine: buffers holds the text of the current
						// row, Fncnt counts characters after the PARTCODE marker, and Rcount
						// counts blob bytes stored so far.
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
							int indexOf = buffers
									.toString()
									.indexOf("PARTCODE]]></name><value><![CDATA[");
							// Name capture: the char that completes the marker raises Fncnt to 1
							// without being kept, and the next 14 chars are appended. When Fncnt
							// reaches 15 the name has exactly 14 characters and the capture stops.
							if (indexOf > 0 && Fncnt < 15) {
								if (Fncnt > 0) {
									PicName.append((char) ch);
								}
								Fncnt++;
								// The output path is fixed once the name is complete. If
								// isInPhotoDir rejects it, os stays null: the blob is still
								// consumed so the scan stays in step, but nothing is written.
								if (Fncnt == 15) {
									jpgNameS = myImportPath + File.separator
											+ "PHOTO/" + PicName.toString()
											+ ".jpg";
									buffer = new byte[3000000];
									if (isInPhotoDir(jpgNameS)) {
										os = new FileOutputStream(jpgNameS);// 照片用byte方式存
									} else {
										os = null;
									}
								}
							}
							// <name><![CDATA[PICT1]]></name><value><![CDATA[
							if (buffers
									.toString()
									.indexOf("CDATA[PICT1]]></name><value><![CDATA[") > 0
									&& Fncnt == 15) {
								if (buffers
										.toString()
										.indexOf(
												"]></value><datatype><![CDATA[ftBlob]]></") < 0) {
									buffer[Rcount] = (byte) ch;
									Rcount++;
								} else {
									// At the closing marker the photo is kept only when some
									// qdetail or qitems row has exactly this path in PIC; the
									// qitems query runs only when qdetail had no match.
									serch = 0;
									cs = db.rawQuery("select distinct PIC from qdetail where PIC='"
											+ jpgNameS + "'", null);
									if (cs.getCount() > 0)
										serch = 1;
									if (serch == 0) {
										cs = db.rawQuery("select distinct PIC from qitems where PIC='"
												+ jpgNameS + "'", null);
										if (cs.getCount() > 0)
											serch = 1;
									}
									if (serch == 1 && os != null) {
										// The stored bytes are the leading '[' at index 0, the
										// image, and the first 39 chars of the 40-char closing
										// marker; the 40th char completes the match and is not
										// stored. With 1000 bytes stored, Rcount becomes 960, and
										// writing from offset 1 emits indexes 1 to 960, which is
										// exactly the image.
										Rcount = Rcount - 40;
										os.write(buffer, 1, Rcount);
										os.flush();
									}
									if (os != null)
										os.close();
									// Resets everything for the next photo. Emptying buffers is
									// what stops the PARTCODE and PICT1 markers from matching
									// again on later chars.
									buffers.delete(0, buffers.toString()
											.length());
									PicName.delete(0, PicName.toString()
											.length());
									Fncnt = Rcount = 0;
								}
							}
							// Row boundary: the text collected for a row without a photo is
							// dropped, so its markers cannot combine with the next row's.
							if (buffers.toString().indexOf("</row>") > 0) {
								buffers.delete(0, buffers.toString().length());
							}
						}
						if (os != null)
							os.close();
						in.close();
						fis.close();
						db.close();
						cs.close();
					}
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}
			
				break;
			case R.id.layout_a:
				SQLiteDatabase db=Utilis.getDB(MainTainManage.this);
				// Correlated subqueries copy color, size and color number from qdetail rows with
				// the same GOODSNO. When there is no qdetail row the column becomes NULL, and when
				// there are several distinct values SQLite takes the first one returned.
				String SQL="update qitems set COLORS=(select distinct COLOR from qdetail where qitems.GOODSNO=qdetail.GOODSNO),SIZES=(select distinct SIZE from qdetail where qitems.GOODSNO=qdetail.GOODSNO),UNIT2=(select distinct COLORNO from qdetail where qitems.GOODSNO=qdetail.GOODSNO)";
				db.execSQL(SQL);
				
				// Builds the composite key only for rows that lack one, so running it again leaves
				// existing keys alone. For example GOODSNO "A1", COLOR "01" and SIZE "M" give
				// "A1-01-M".
				SQL="update qitems set GOODSNOS=(GOODSNO || '-' || COLOR || '-' || SIZE) where GOODSNOS not like '%-%'";
				db.execSQL(SQL);
				db.close();
				break;
				
			case R.id.layout_addyear:
				// The year-end rollover runs only when ini DEPT_SEND item 7 is "1"; otherwise the
				// tap does nothing.
				if (Utilis.getIni(MainTainManage.this, "SYS", "DEPT_SEND", 7).equalsIgnoreCase("1")) {
					myDialog = ProgressDialog.show(MainTainManage.this,"年度謄檔即將開始","異地備份中,請稍候.............",true);
					// Background copy of the database file. It runs off the UI thread, and the
					// progress dialog is dismissed in finally whether the copy succeeded or
					// failed.
					Thread backup = new Thread() {
						@Override
						public void run() {
							try {
								// An empty returned path means no copy was made, and then no share
								// chooser is opened.
								String DBZipPath=Utilis.copyDBtoSDCard(MainTainManage.this);
								if(DBZipPath.length()>0){
									Uri U = Uri.parse("file://" + DBZipPath);
									Intent send = new Intent(Intent.ACTION_SEND);
									send.setType("image/jpeg");
									String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
									send.putExtra(Intent.ACTION_SENDTO, uriText);
									send.putExtra(Intent.EXTRA_STREAM, U);
									startActivity(Intent.createChooser(send, uriText));
								}
							} catch (Exception e) {
								Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
							} finally {
								// 何時關閉對話窗
								myDialog.dismiss();
							}
						}
					};
					backup.start();
					// The UI thread blocks here until the copy finishes. If interrupted, the flag
					// is restored and the rollover goes on anyway.
					try {
						backup.join();// the copy is taken before the tables below change
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					
					SQLiteDatabase db2 = Utilis.getDB(MainTainManage.this);
					// Distinct years (the first four chars of FORMDATE) in descending order,
					// joined with ";", for example "2015;2014;2013"; arrayQyear is split from this
					// list.
					Cursor cs = db2.rawQuery("select distinct substr(FORMDATE,1,4) from qhead order by FORMDATE desc",null);
					StringBuffer QY = new StringBuffer();
					if (cs != null) {
						try {
							if (cs.getCount() > 0) {
								cs.moveToFirst();
								QY.append(cs.getString(0));
								while (cs.moveToNext()) {
									QY.append(";");
									QY.append(cs.getString(0));
								}
							}
						} catch (Exception e) {
						} finally {
							cs.close();
						}
					}
					
					Toast.makeText(MainTainManage.this,"..." +QY.toString(), Toast.LENGTH_LONG).show();
					String[] arrayQyear=QY.toString().split(";");
					
					// The same years in ascending order. Consecutive entries of this list pair
					// each source year with the year that follows it in the carry-forward step.
					cs = db2.rawQuery("select distinct substr(FORMDATE,1,4) from qhead order by FORMDATE",null);
					StringBuffer QY1 = new StringBuffer();;
					if (cs != null) {
						try {
							if (cs.getCount() > 0) {
								cs.moveToFirst();
								QY1.append(cs.getString(0));
								while (cs.moveToNext()) {
									QY1.append(";");
									QY1.append(cs.getString(0));
								}
							}
						} catch (Exception e) {
						} finally {
							cs.close();
						}
					}
					// A ";" appears only when qhead holds at least two distinct years, so a
					// database covering one year is never archived or pruned.
					if(QY1.toString().indexOf(";")>0){
						Toast.makeText(MainTainManage.this,"..." +QY1.toString(), Toast.LENGTH_LONG).show();
						String[] arrayQyear1=QY1.toString().split(";");
						boolean isit=true;
						boolean isit1=true;
						
						// Years are compared as 4-digit strings, which sort the same as numbers.
						// Forms of the current year or later are never copied into archive tables.
						String thisYear=DateUtil.getCurrentDate().substring(0,4);
						for(int x=0;x<arrayQyear.length;x++){
							if(arrayQyear[x].compareTo(thisYear)>=0) continue; // this year's forms stay in qhead
							Toast.makeText(MainTainManage.this,"第一波__" +arrayQyear[x], Toast.LENGTH_LONG).show();
							// Archive tables are created only once. isit1 turns false only when
							// this run created a new one, and that is the only trigger for the
							// delete and carry-forward steps below; a second run in the same year
							// finds the tables and stops.
							if(!doesTableExist(db2,"qhead_"+arrayQyear[x])){
								SQL ="create table IF NOT EXISTS qhead_"+arrayQyear[x]+" as select * from qhead where FORMDATE>='"+arrayQyear[x]+"-01-01' and FORMDATE<='"+arrayQyear[x]+"-12-31'";
								db2.execSQL(SQL);
								isit1=false;
							}
							if(!doesTableExist(db2,"qitems_"+arrayQyear[x])){
								SQL ="create table IF NOT EXISTS qitems_"+arrayQyear[x]+" as select * from qitems where FORMDATE>='"+arrayQyear[x]+"-01-01' and FORMDATE<='"+arrayQyear[x]+"-12-31'";
								db2.execSQL(SQL);
								isit1=false;
							}
						}
				
						if(!isit1){
							String LY="";
							String TY=DateUtil.getCurrentDate().substring(0,4);
							LY=""+(Utilis.toInt(TY)-1);
							
							Toast.makeText(MainTainManage.this,"第二波__"+TY, Toast.LENGTH_LONG).show();
							// Removes all forms dated before 1 January of the current year from
							// the live tables; the archive tables created above already hold
							// copies of them.
							SQL="delete from qhead where FORMDATE<'"+TY+"-01-01'";
							db2.execSQL(SQL);
							SQL="delete from qitems where FORMDATE<'"+TY+"-01-01'";
							db2.execSQL(SQL);
							// With years 2012, 2013, 2014 and current year 2015: x=0 writes the
							// 2012 summary into qhead_2013, x=1 writes 2013 into qhead_2014, and
							// the loop stops because the next entry, 2015, is not before TY.
							for(int x=0;x<arrayQyear1.length-1 && arrayQyear1[x+1].compareTo(TY)<0;x++){
							// One summary row per kind, confirm/check pair, user, trade type and
							// department, with amounts summed. The row is dated 31 December of the
							// source year, with CREATEDATETIME built from the two-digit year, so
							// 2013 gives "131231235959". Only Y/N and N/Y confirm/check rows are
							// counted.
							String SQL1="insert into qhead_"+arrayQyear1[x+1]
								+" (TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,ISLIST,EMPID,EMPNAME,USER,USERNAME,TRADETYPE,DEPTNO,ORDCASH,ORDCARD,CASH,CARD,ATOT,ORDDATE,FINEDATE,ASUM,BSUM,BILLRATE,COSTS,TURESUM,DISMONEY,BANKNO,BANKNAME,ATM,ATMDATE,TRCASH,PS,PS1,PS2)"
								+" select 'Y0',0,QKIND,MAX(FORMNO),'+0','"+arrayQyear1[x]+"-12-31','"+arrayQyear1[x].substring(2)+"1231235959',ISCONFIRM,ISCHECK,'','SYS','SYS',USER,USERNAME,TRADETYPE,DEPTNO,sum(ORDCASH),sum(ORDCARD),sum(CASH),sum(CARD),sum(ATOT),max(ORDDATE),max(FINEDATE),sum(ASUM),sum(BSUM),max(BILLRATE),sum(COSTS),0,sum(DISMONEY),1,'AA0',sum(ATM),'',sum(TRCASH),'','',''"
								+" from qhead_"+arrayQyear1[x]+" where ((ISCONFIRM='Y' and ISCHECK='N') or (ISCONFIRM='N' and ISCHECK='Y')) group by QKIND,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,DEPTNO";
							Toast.makeText(MainTainManage.this,"第三波__" +SQL1, Toast.LENGTH_LONG).show();
							db2.execSQL(SQL1);
							
							// Item summaries carry forward only goods that also appear in the
							// following year's archive, with DISCOUNT fixed at 100 and quantities
							// and totals summed per group.
							String SQL2="insert into qitems_"+arrayQyear1[x+1]+" (TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,EMPID,EMPNAME,USER,USERNAME,TRADETYPE,DEPTNO,GOODSNO,GOODSNOS,SOURCENO,UNIT1,UNIT2,UNIT,UNITPRICE,DISCOUNT,ACOST,RATE,RATEPRICE,REALSUM,SUBPRICE,P0,P1,P2,P3,P4,P5,COLOR,SIZE,ORDDATE,FINEDATE,BATCH,SUPPLY,GOODSTYPE,GOODSNAME,COLORS,SIZES,UNIT10,UNIT20,UNIT30,UNIT40,PIC,PS,SEASON,COUNTRY,YEAR"
							+") select 'Y0',0,QKIND,MAX(FORMNO),'+0','"+arrayQyear1[x]+"-12-31','"+arrayQyear1[x].substring(2)+"1231235959',ISCONFIRM,ISCHECK,'SYS','SYS',USER,USERNAME,TRADETYPE,DEPTNO,GOODSNO,GOODSNOS,SOURCENO,UNIT1,UNIT2,sum(UNIT),UNITPRICE,100,sum(ACOST),max(RATE),sum(RATEPRICE),sum(REALSUM),sum(SUBPRICE),max(P0),max(P1),max(P2),max(P3),max(P4),max(P5),max(COLOR),max(SIZE),max(ORDDATE),max(FINEDATE),max(BATCH),SUPPLY,GOODSTYPE,max(GOODSNAME),max(COLORS),max(SIZES),sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(PIC),'',SEASON,COUNTRY,YEAR"
							+" from qitems_"+arrayQyear1[x]+" WHERE ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y')) and GOODSNO in (select DISTINCT GOODSNO from qitems_"+arrayQyear1[x+1]+") group by  QKIND,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,DEPTNO,GOODSNO,GOODSNOS,SOURCENO,UNIT1,UNIT2,UNITPRICE,SUPPLY,GOODSTYPE,SEASON,COUNTRY,YEAR";
							db2.execSQL(SQL2);
							Toast.makeText(MainTainManage.this,"第四波__" +SQL2, Toast.LENGTH_LONG).show();
							}
							
							// Writes last year's summary, read from qhead_LY, into the live qhead.
							// These rows dated 31 December of last year are all that stays of
							// earlier years in the live table.
							String SQL1="insert into qhead (TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,ISLIST,EMPID,EMPNAME,USER,USERNAME,TRADETYPE,DEPTNO,ORDCASH,ORDCARD,CASH,CARD,ATOT,ORDDATE,FINEDATE,ASUM,BSUM,BILLRATE,COSTS,TURESUM,DISMONEY,BANKNO,BANKNAME,ATM,ATMDATE,TRCASH,PS,PS1,PS2)"
									+" select 'Y0',0,QKIND,MAX(FORMNO),'+0','"+LY+"-12-31','"+LY.substring(2)+"1231235959',ISCONFIRM,ISCHECK,'','SYS','SYS',USER,USERNAME,TRADETYPE,DEPTNO,sum(ORDCASH),sum(ORDCARD),sum(CASH),sum(CARD),sum(ATOT),max(ORDDATE),max(FINEDATE),sum(ASUM),sum(BSUM),max(BILLRATE),sum(COSTS),0,sum(DISMONEY),1,'AA0',sum(ATM),'',sum(TRCASH),'','',''"
									+" from qhead_"+LY+" where ((ISCONFIRM='Y' and ISCHECK='N') or (ISCONFIRM='N' and ISCHECK='Y')) group by QKIND,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,DEPTNO";
							Toast.makeText(MainTainManage.this,"第五波__"+SQL1, Toast.LENGTH_LONG).show();
							db2.execSQL(SQL1);
								// Item summaries for last year go only to goods still in live
								// qitems, which after the delete above means goods with rows in
								// the current year.
								SQL1="insert into qitems (TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,EMPID,EMPNAME,USER,USERNAME,TRADETYPE,DEPTNO,GOODSNO,GOODSNOS,SOURCENO,UNIT1,UNIT2,UNIT,UNITPRICE,DISCOUNT,ACOST,RATE,RATEPRICE,REALSUM,SUBPRICE,P0,P1,P2,P3,P4,P5,COLOR,SIZE,ORDDATE,FINEDATE,BATCH,SUPPLY,GOODSTYPE,GOODSNAME,COLORS,SIZES,UNIT10,UNIT20,UNIT30,UNIT40,PIC,PS,SEASON,COUNTRY,YEAR"
									+") select 'Y0',0,QKIND,MAX(FORMNO),'+0','"+LY+"-12-31','"+LY.substring(2)+"1231235959',ISCONFIRM,ISCHECK,'SYS','SYS',USER,USERNAME,TRADETYPE,DEPTNO,GOODSNO,GOODSNOS,SOURCENO,UNIT1,UNIT2,sum(UNIT),UNITPRICE,100,sum(ACOST),max(RATE),sum(RATEPRICE),sum(REALSUM),sum(SUBPRICE),max(P0),max(P1),max(P2),max(P3),max(P4),max(P5),max(COLOR),max(SIZE),max(ORDDATE),max(FINEDATE),max(BATCH),SUPPLY,GOODSTYPE,max(GOODSNAME),max(COLORS),max(SIZES),sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(PIC),'',SEASON,COUNTRY,YEAR"
									+" from qitems_"+LY+" WHERE ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y')) and GOODSNO in (select DISTINCT GOODSNO from qitems) group by  QKIND,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,DEPTNO,GOODSNO,GOODSNOS,SOURCENO,UNIT1,UNIT2,UNITPRICE,SUPPLY,GOODSTYPE,SEASON,COUNTRY,YEAR ";
								db2.execSQL(SQL1);
								Toast.makeText(MainTainManage.this,"第六波__"+SQL1, Toast.LENGTH_LONG).show();
							isit1=true;
							// The first run copies all of qdetail into qdetail_his; later runs
							// append only goods numbers not yet present there.
							if(!doesTableExist(db2,"qdetail_his")){
								Toast.makeText(MainTainManage.this,"qdetail_his 初次建立中>....", Toast.LENGTH_LONG).show();
								 SQL1="create table IF NOT EXISTS qdetail_his as select * from qdetail";
								db2.execSQL(SQL1);
								isit1=false;
							}
							if(isit1){
								Toast.makeText(MainTainManage.this,"qdetail_his 維護中>....", Toast.LENGTH_LONG).show();
								SQL1="INSERT INTO qdetail_his"
			+"	(TR,MID,SUPPLY,COUNTRY,SOURCENO,GOODSNO,GOODSTYPE,GOODSNAME,UNIT1,UNIT2,UNIT,BATCH,BILL,BILLRATE,ADDCOST,P0,P1,P2,P3,P4,P5,SEASON,PS,CREATEDATETIME,STATE,PIC,PICTURE,QUALITY_ID,WASH_ID,COLORNO,COLOR,SIZE,INLIST,IMPO,IMPOS,OUTPO,OUTPOS,SPOS,SPOSS,IM_OUTSTK,IM_POSSTK,ORD,ACCOUNT,ATLIST) "
			+" SELECT qdetail.TR,qdetail.MID,qdetail.SUPPLY,qdetail.COUNTRY,qdetail.SOURCENO,qdetail.GOODSNO,qdetail.GOODSTYPE,qdetail.GOODSNAME,qdetail.UNIT1,qdetail.UNIT2,qdetail.UNIT,qdetail.BATCH,qdetail.BILL,qdetail.BILLRATE,qdetail.ADDCOST,qdetail.P0,qdetail.P1,qdetail.P2,qdetail.P3,qdetail.P4,qdetail.P5,qdetail.SEASON,qdetail.PS,qdetail.CREATEDATETIME,qdetail.STATE,qdetail.PIC,qdetail.PICTURE,qdetail.QUALITY_ID,qdetail.WASH_ID,COLORNO,qdetail.COLOR,qdetail.SIZE,qdetail.INLIST,qdetail.IMPO,qdetail.IMPOS,qdetail	.OUTPO,qdetail.OUTPOS,qdetail.SPOS,qdetail.SPOSS,qdetail.IM_OUTSTK,qdetail.IM_POSSTK,ORD,qdetail.ACCOUNT,qdetail.ATLIST"
			+" FROM qdetail where qdetail.GOODSNO not in (select distinct GOODSNO from qdetail_his)";
								db2.execSQL(SQL1);
							}
							Toast.makeText(MainTainManage.this,"qdetail 維護中清除較早的資料>....", Toast.LENGTH_LONG).show();
							// With TY 2015, LY is 2014, so goods rows created before 2014-01-01
							// that no qitems row still references are removed; qdetail_his still
							// has them.
							SQL1="delete from qdetail where (qdetail.CREATEDATETIME<'"+LY+"-01-01') and (GOODSNO NOT IN (select distinct GOODSNO from qitems))";
							db2.execSQL(SQL1);
						}
					}
					db2.close();
				}
				break;
			case R.id.layout_aapndn:// "上傳(轉正式)"
				if (!Utilis.haveInternet(MainTainManage.this))
					return;
				if (of_line == 0)
					return;
				else {
					// uriAPI must be set before mupdate_qc, because mupdate_qc's final post reads
					// the field rather than taking the address as an argument.
					UpDn = 0;
					uriAPI = uriAPIpath + "/mupdate_yn.php";// 連線網址
					mupdate_qc(mUid, UpDn,"110000");
				}
				break;
			case R.id.layout_addpndn:// "下載(正式檔)"
				if (!Utilis.haveInternet(MainTainManage.this)){
					return;
				}
				if (of_line == 0)
					return;
				else {
					UpDn = 1;
					uriAPI = uriAPIpath + "/mupdate_yn.php";// 連線網址
					mupdate_qc(mUid, UpDn,"110000");
				}
				break;
			case R.id.layout_searchpndn: {
				if(mFnoList!=null)
					mFnoList.clear();
				if(mKindList!=null)
					mKindList.clear();
				Cursor csH;
				String mHandno = "";
				int mHandP = 0;
				int mHandM = 0;
				String msFno="";
				String msKind="";
				db = Utilis.getDB(MainTainManage.this);
				StringBuffer mySqlBuf = new StringBuffer();
				// Only forms dated after the fixed cutoff 2012-12-31 are recomputed.
				mySqlBuf.append("select FORMNO,QKIND  from qhead where FORMDATE>'2012-12-31' ");
				csH = db.rawQuery(mySqlBuf.toString(), null);
				if (csH.getCount() > 0) {
					while (csH.moveToNext()) {
						mFnoList.add(csH.getString(0));
						mKindList.add(csH.getString(1));
					}
					for (int xx = 0; xx < mFnoList.size(); xx++) {
						 msFno=mFnoList.get(xx);
						 msKind=mKindList.get(xx);
						mySqlBuf.delete(0, mySqlBuf.toString().length());
						// The quantity column comes from the first char of QKIND: "31" sums UNIT30
						// and "10" sums UNIT10. mySql keeps the shared base so the second query
						// differs only in its sign condition.
						mySqlBuf.append("select sum(UNIT"+msKind.substring(0,1)+"0) as UNITS");
						mySqlBuf.append(" from qitems where FORMNO ='" + msFno + "'");
						String mySql=mySqlBuf.toString();
						mySqlBuf.append(" and UNIT"+msKind.substring(0,1)+"0 >=0 ");
						Cursor cursory = db.rawQuery(mySqlBuf.toString(), null);
						if (cursory.getCount() > 0) {
							cursory.moveToFirst();
							mHandP = cursory.getInt(cursory.getColumnIndex("UNITS"));
						}else{
							mHandP=0;
						}
						cursory.close();
						
						mySqlBuf.delete(0, mySqlBuf.toString().length());;
						mySqlBuf.append(mySql);
						mySqlBuf.append(" and UNIT"+msKind.substring(0,1)+"0 <0 ");
						Cursor cursorz = db.rawQuery(mySqlBuf.toString(), null);
						if (cursorz.getCount() > 0) {
							cursorz.moveToFirst();
							mHandM = cursorz.getInt(cursorz.getColumnIndex("UNITS"));
						}else{
							mHandM=0;
						}
						cursorz.close();
						// With UNIT30 values 5, 3 and -2, mHandP is 8 and mHandM is -2, giving
						// HANDNO "+8 -2" and ATOT "6". With no negative sum, HANDNO is just "+8".
						if(mHandM==0)
							mHandno = "+" + mHandP;
						else
							mHandno = "+" + mHandP + " "+ mHandM;
						ContentValues value = new ContentValues();
						value.put("ATOT", (mHandP+mHandM)+"");
						value.put("HANDNO", mHandno);
						String[] args = { msFno };
						db.update("qhead", value, "FORMNO=? ", args);
					}
				}
				db.close();
				mFnoList.clear();
				mKindList.clear();
				Toast.makeText(MainTainManage.this, "試算" +"HANDNO_"+ "完成", Toast.LENGTH_LONG).show();
				break;
			}
			case R.id.layout_transin:
				SQLiteDatabase dbz = Utilis.getDB(MainTainManage.this);
				// NETPRICE.csv is read as BIG5. Every line ending in CRLF is processed, including
				// the first, because this pass has no header skip.
				encodout = "BIG5";
				try {
					File file_dir = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + "CWBuyer/data/NETPRICE.csv");
					if (file_dir.exists()) {
						String Goodsno = "";
						String[] arrayField;
						final StringBuffer buffers = new StringBuffer();
						FileInputStream fisp = new FileInputStream(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "CWBuyer/data/NETPRICE.csv");
						InputStreamReader isr = new InputStreamReader(fisp,
								encodout);
						final Reader in = new BufferedReader(isr);
						int ch = 0;
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
							if (buffers.toString().indexOf("\r\n") > 0) {
								String fields = buffers.toString().substring(0,
										buffers.toString().length() - 2);
								arrayField = fields.toString().split(",");
								Goodsno = arrayField[0].replace("'", "");
								// Field 2 decides marking: any value other than "2" prefixes the
								// goods name with '*'. The NOT LIKE '*%' guard stops repeated runs
								// from stacking stars.
								if(!arrayField[2].replace("'", "").equalsIgnoreCase("2")){
								dbz.execSQL("update qdetail set GOODSNAME=('*' || GOODSNAME)  where GOODSNO='" + Goodsno+ "' and GOODSNAME not LIKE '*%' ");
								dbz.execSQL("update qitems set GOODSNAME=('*' || GOODSNAME) where GOODSNO='" + Goodsno+ "' and GOODSNAME not LIKE '*%' ");
								}
								// Field 3 is stored both as qdetail.UNIT and as qitems.ORDDATE for
								// the same goods number.
								dbz.execSQL("update qdetail set UNIT='" + arrayField[3].replace("'", "") + "' where GOODSNO='" + Goodsno + "'");
								dbz.execSQL("update qitems set ORDDATE='" + arrayField[3].replace("'", "") + "' where GOODSNO='" + Goodsno + "'");
								buffers.delete(0, buffers.toString().length());
							}
						}
						in.close();
					}
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}
				dbz.close();
				break;
			case R.id.layout_transpd:
				// Full import in a fixed order: phrases, then the cache reload, customers, sales
				// staff, stores and suppliers, wholesale heads, stock heads, wholesale items,
				// stock items, goods detail, and NETPRICE marks. Each file has its own try, so one
				// failing file does not stop the rest.
				SQLiteDatabase dbx = Utilis.getDB(MainTainManage.this);

				encodout = "BIG5";
				try {
					File file_dir = new File(FPHRA);
					if (file_dir.exists()) {
						String[] arrayField;
						final StringBuffer buffers = new StringBuffer();
						FileInputStream fis = new FileInputStream(FPHRA);
						InputStreamReader isr = new InputStreamReader(fis,
								encodout);
						final Reader in = new BufferedReader(isr);
						int ch = 0;
						// The whole phrase file is read into memory before parsing. A line is
						// handled only when a CRLF follows it, so a last line without a line
						// ending is ignored.
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
						}
						in.close();
						// Parsing starts after the first CRLF, which skips the header line.
						int locaO =buffers.toString().indexOf("\r\n", 0);
						locaO=locaO+2;
						while ((ch = buffers.toString().indexOf("\r\n", locaO)) > 0) {
							String fields = buffers.toString().substring(locaO,ch);
							if (fields != null && fields.length() > 0) {
								arrayField = fields.toString().split(",");
								// Fields are quoted, and substring(1, length-1) strips the quotes.
								// Field 0 selects the record kind: "F" adds a goods type and "J"
								// maintains a color.
								if (arrayField[0].substring(1, arrayField[0].length() - 1).equalsIgnoreCase("F")) {
									// A type is inserted only when its name does not already occur
									// anywhere in TypeStr. New rows get fixed COUNTRY, SEASON,
									// ADDCOST and PIC values.
									if (TypeStr.toString().indexOf(arrayField[2].substring(1,arrayField[2].length() - 1)) < 0) {
										ContentValues valueF = new ContentValues();
										valueF.put("GOODTYPE",arrayField[2].substring(1, arrayField[2].length() - 1));
										valueF.put("COUNTRY", "3");
										valueF.put("SEASON", "4");
										valueF.put("ADDCOST", 0.0);
										valueF.put("PIC", "drawable/icon");
										dbx.insert("qc_type", null, valueF);
									}
								} else if (arrayField[0].substring(1, arrayField[0].length() - 1).equalsIgnoreCase("J")) {
									// Unknown color name: if its number already exists, the text
									// of that row is replaced; otherwise a new row is inserted
									// with a fixed PIC value.
									if (mColorList.indexOf(arrayField[2].substring(1,arrayField[2].length() - 1)) < 0) {
										if (mColorIdList.indexOf(arrayField[1].substring(1,arrayField[1].length() - 1)) >= 0) {
											dbx.execSQL("update qc_color set TXT=?  where NO=?", new Object[] { arrayField[2].substring(1, arrayField[2].length() - 1), arrayField[1].substring(1, arrayField[1].length() - 1) });
										} else {
											ContentValues valueF = new ContentValues();
											valueF.put("NO",arrayField[1].substring(1,arrayField[1].length() - 1));
											valueF.put("TXT",arrayField[2].substring(1,arrayField[2].length() - 1));
											valueF.put("PIC", " 0XFFFFFFFF");
											dbx.insert("qc_color", null, valueF);
										}
									} else {
										// Known color name: when the cached number at the same
										// index differs from the file, the row keeps its text and
										// takes the number from the file.
										int indexC = mColorList.indexOf(arrayField[2].substring(1, arrayField[2].length() - 1));
										if (!mColorIdList.get(indexC).equalsIgnoreCase(arrayField[1].substring(1, arrayField[1].length() - 1))) {
											dbx.execSQL("update qc_color set NO=?  where TXT=?", new Object[] { arrayField[1].substring(1, arrayField[1].length() - 1), arrayField[2].substring(1, arrayField[2].length() - 1) });
										}
									}
								}
							}
							locaO=ch+2;
						}
					}
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}
				// Reloads the caches after the qc_type and qc_color writes. The qdetail import
				// later reads TypeStr and calls getColN, which rely on the lists being current.
				getColorData(MainTainManage.this, dbx);
				getTypeData(MainTainManage.this, dbx);
				try {
					File file_dir = new File(F1000);// QCUST
					StringBuffer buffers;
					if (file_dir.exists()) {
						buffers = new StringBuffer();
						FileInputStream fis = new FileInputStream(F1000);
						InputStreamReader isr = new InputStreamReader(fis,
								encodout);
						final Reader in = new BufferedReader(isr);
						String[] arrayField;
						long Rcount = 0;
						int ch = 0;
						// All rows of this file go into one transaction. An exception skips
						// setTransactionSuccessful, so endTransaction rolls back every customer
						// inserted from the file.
						dbx.beginTransaction();
						try{
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
							if (buffers.toString().indexOf("\r\n") > 0) {
								Rcount++;
								// The first CRLF-terminated line is the header and is dropped.
								if (Rcount == 1)// 不管標題
								{
									buffers.delete(0, buffers.toString().length());
									continue;
								}
								String fields = buffers.toString().substring(0,buffers.toString().length() - 2);
								if (fields != null && fields.length() > 0) {
									arrayField = fields.toString().split(",");
									ContentValues valueF = new ContentValues();
									/* 客戶檔ccode */
									for (int ii = 0; ii < D1000qcu10Array.length; ii++) {
										valueF.put(qcuArray[ii],arrayField[D1000qcu10Array[ii]].replace("'",""));
									}
									// Fixed defaults follow. COUNTRY read from the file (qcuArray
									// index 11) is replaced by "1", because ContentValues keeps
									// the last value put for a key.
									valueF.put("TR", "30");
									valueF.put("GPSLA", 0);
									valueF.put("GPSLO", 0);
									valueF.put("BANKNO", "1");
									valueF.put("BANKNAME", BANKNAME);
									valueF.put("STATE", "1");
									valueF.put("COUNTRY", "1");
									/* 地址 */
									valueF.put("C1", "1");
									valueF.put("C2", "0");
									valueF.put("C3", "0");
									/* 電話 */
									valueF.put("M1", "1");
									valueF.put("M2", "0");
									valueF.put("M3", "0");
									/* 電子信箱 */
									valueF.put("S1", "1");
									valueF.put("S2", "0");
									valueF.put("S3", "0");
									valueF.put("PIC", "drawable/icon");
									dbx.insert("qcust", null, valueF);
								}
								buffers.delete(0, buffers.toString().length());
							}
						}
						in.close();
						dbx.setTransactionSuccessful();
						}catch (Exception er) {
							Log.i("DB", "DB_DIR_Exception:_1 " + er.toString());
						}finally{
							dbx.endTransaction();
						}
					}// 客戶明細
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}
				try {
					File file_dir = new File(F6000);// QEMP
					if (file_dir.exists()) {
						Cursor csC;
						StringBuffer buffers = new StringBuffer();
						FileInputStream fis = new FileInputStream(F6000);
						InputStreamReader isr = new InputStreamReader(fis,
								encodout);
						final Reader in = new BufferedReader(isr);
						String[] arrayField;
						long Rcount = 0;
						int ch = 0;
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
							if (buffers.toString().indexOf("\r\n") > 0) {
								Rcount++;
								if (Rcount == 1)// 不管標題
								{
									buffers.delete(0, buffers.toString().length());
									continue;
								}
								String fields = buffers.toString().substring(0,buffers.toString().length() - 2);
								if (fields != null && fields.length() > 0) {
									arrayField = fields.toString().split(",");
									// Duplicate check: the CSV field keeps its quotes here, so it
									// is already an SQL string literal such as 'E001'. Staff whose
									// CUSTNO is already in qcust are skipped.
									csC = dbx.rawQuery("select " + qemArray[0]+ " from qcust where " + qcuArray[0]+ "="+ arrayField[D6000q40Array[0]], null);
									if (csC.getCount() <= 0) {
										ContentValues valueF = new ContentValues();
										/* 客戶檔ccode */
										for (int ii = 0; ii < D6000q40Array.length; ii++) {
											valueF.put(qemArray[ii],arrayField[D6000q40Array[ii]].replace("'", ""));
										}
										// TR 40 marks these qcust rows as staff, beside TR 30
										// customers and TR 20 stores, and all share the table.
										valueF.put("TR", "40");
										valueF.put("GPSLA", 0);
										valueF.put("GPSLO", 0);
										valueF.put("BANKNO", "1");
										valueF.put("BANKNAME", BANKNAME);
										valueF.put("STATE", "1");
										valueF.put("COUNTRY", "1");
										valueF.put("TRADETYPE", "5");
										valueF.put("DISCOUNT", 70);
										/* 地址 */
										valueF.put("C1", "1");
										valueF.put("C2", "0");
										valueF.put("C3", "0");
										/* 電話 */
										valueF.put("M1", "1");
										valueF.put("M2", "0");
										valueF.put("M3", "0");
										/* 電子信箱 */
										valueF.put("S1", "1");
										valueF.put("S2", "0");
										valueF.put("S3", "0");
										valueF.put("PIC", "drawable/icon");
										dbx.insert("qcust", null, valueF);
									}
									csC.close();
								}
								buffers.delete(0, buffers.toString().length());
							}
						}
						in.close();
					}// 業務明細
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}				
				try {
					File file_dir = new File(F7000);// QCUST廠
					if (file_dir.exists()) {
						StringBuffer buffers = new StringBuffer();
						FileInputStream fis = new FileInputStream(F7000);
						InputStreamReader isr = new InputStreamReader(fis,
								encodout);
						final Reader in = new BufferedReader(isr);
						String[] arrayField;
						long Rcount = 0;
						int ch = 0;
						dbx.beginTransaction();
						try{
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
							if (buffers.toString().indexOf("\r\n") > 0) {
								Rcount++;
								if (Rcount == 1)// 不管標題
								{
									buffers.delete(0, buffers.toString().length());
									continue;
								}
								String fields = buffers.toString().substring(0,buffers.toString().length() - 2);
								if (fields != null && fields.length() > 0) {
									arrayField = fields.toString().split(",");
									// Field 5 holds the partner category: the store category (門市)
									// goes to qcust with TR 20, the finished-goods and
									// raw-material supplier categories go to qfact with TR 10, and
									// any other category is ignored.
									if (arrayField[5]
											.substring(1,arrayField[5].length() - 1).equalsIgnoreCase("門市")) {
										Cursor csC = dbx.rawQuery("select "
												+ qdpArray[0]
												+ " from qcust where "
												+ qdpArray[0]
												+ "="
												+ arrayField[D7000qcu20Array[0]]
												+ " and TR='20'", null);
										if (csC.getCount() <= 0) {
											ContentValues valueF = new ContentValues();
											/* 客戶檔ccode */
											for (int ii = 0; ii < D7000qcu20Array.length; ii++) {
												valueF.put(
														qdpArray[ii],
														arrayField[D7000qcu20Array[ii]]
																.replace("'", ""));
											}
											valueF.put("TR", "20");
											valueF.put("DEPTNO", "AA");
											valueF.put("GPSLA", 0);
											valueF.put("GPSLO", 0);
											valueF.put("BANKNO", "1");
											valueF.put("BANKNAME", BANKNAME);
											valueF.put("STATE", "1");
											valueF.put("COUNTRY", "1");
											valueF.put("TRADETYPE", "5");
											valueF.put("DISCOUNT", 70);
											/* 地址 */
											valueF.put("C1", "1");
											valueF.put("C2", "0");
											valueF.put("C3", "0");
											/* 電話 */
											valueF.put("M1", "1");
											valueF.put("M2", "0");
											valueF.put("M3", "0");
											/* 電子信箱 */
											valueF.put("S1", "1");
											valueF.put("S2", "0");
											valueF.put("S3", "0");
											valueF.put("PIC", "drawable/icon");
											dbx.insert("qcust", null, valueF);
										}
										csC.close();
									} else if (arrayField[5]
											.substring(1, arrayField[5].length() - 1).equalsIgnoreCase("成品廠商") || arrayField[5]
											.substring(1,arrayField[5].length() - 1).equalsIgnoreCase("原料廠商")) {
										Cursor csC = dbx.rawQuery("select "
												+ qfaArray[0] + " from qfact where "
												+ qfaArray[0] + "="
												+ arrayField[D7000qfaArray[0]], null);
										if (csC.getCount() <= 0) {
											ContentValues valueF = new ContentValues();
											for (int ii = 0; ii < D7000qfaArray.length; ii++) {
												valueF.put(
														qfaArray[ii],
														arrayField[D7000qfaArray[ii]]
																.replace("'", ""));
											}
											valueF.put("TR", "10");
											valueF.put("DEPTNO", "AA");
											valueF.put("GPSLA", 0);
											valueF.put("GPSLO", 0);
											valueF.put("BANKNO", "1");
											valueF.put("BANKNAME", BANKNAME);
											valueF.put("STATE", "1");
											valueF.put("COUNTRY", "3");
											valueF.put("PIC","drawable/icon");
											dbx.insert("qfact", null, valueF);
										}
										csC.close();
									}
								}
								buffers.delete(0, buffers.toString().length());
							}
						}
						in.close();
						dbx.setTransactionSuccessful();
						}catch (Exception er) {
							Log.i("DB", "DB_DIR_Exception:_1 " + er.toString());
						}finally{
							dbx.endTransaction();
						}
					}// 廠商品牌
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}
				/************************************************************************
				 * QHEAD及QITEMS
				 ************************************************************************/
				try {
					File file_dir = new File(ADP000);// QHEAD
					if (file_dir.exists()) {
						StringBuffer buffers = new StringBuffer();
						FileInputStream fis = new FileInputStream(ADP000);
						InputStreamReader isr = new InputStreamReader(fis,
								encodout);
						final Reader in = new BufferedReader(isr);
						String[] arrayField;
						long Rcount = 0;
						int ch = 0;
						dbx.beginTransaction();
						try{
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
							if (buffers.toString().indexOf("\r\n") > 0) {
								Rcount++;
								if (Rcount == 1)// 不管標題
								{
									buffers.delete(0, buffers.toString().length());
									continue;
								}
								String fields = buffers.toString().substring(0,buffers.toString().length() - 2);
								if (fields != null && fields.length() > 0) {
									arrayField = fields.toString().split(",");
									boolean equalsIgnoreCase;
									String HNO = "";
									ContentValues valueF = new ContentValues();
									// Fixed defaults for every imported head, which arrives
									// already confirmed. ORDCASH and ATOT are put twice with the
									// same value.
									valueF.put("TR","Y0");// 交易別預設為Y0
									valueF.put("ID","1000");
									valueF.put("HANDNO", "+1");// HANDNO
									valueF.put("ISCONFIRM", "Y");// ISCONFIRM（預設）
									valueF.put("ISCHECK", "N");// ISCHECK（預設）
									valueF.put("CREATEDATETIME","30101010101581");// CREATEDATETIME
									valueF.put("ORDCASH", "0");
									valueF.put("ORDCARD", "0");
									valueF.put("CARD", "0");
									valueF.put("ATOT", "1");
									valueF.put("BILLRATE", "1");
									valueF.put("ORDCASH", "0");
									valueF.put("ATOT", "1");
									valueF.put("PS", "");
									valueF.put("PS1", "");
									valueF.put("PS2", "");
									valueF.put("ATM", "0");
									valueF.put("ATMDATE", "");
									valueF.put("TRCASH", "0");
									valueF.put("BANKNO", "1");
									valueF.put("BANKNAME", BANKNAME);
									/* 交易日期 */
									valueF.put(
											AqheadArray[0],
											(arrayField[ADP000Array[0]]
													.substring(1, 5)
													+ "-"
													+ arrayField[ADP000Array[0]]
															.substring(5, 7)
													+ "-" + arrayField[ADP000Array[0]]
													.substring(7, 9)));
									// FINEDATE is set to the form date only when the CASH field is
									// non-zero.
									if(Utilis.toInt(arrayField[ADP000Array[10]].replace("'",""))!=0){
								    	valueF.put("FINEDATE",(arrayField[ADP000Array[0]]
													.substring(1, 5)
													+ "-"
													+ arrayField[ADP000Array[0]]
															.substring(5, 7)
													+ "-" + arrayField[ADP000Array[0]]
													.substring(7, 9)));
									}						
									String SourceP = "133";// A01
									/* 原交易單別 */
									equalsIgnoreCase = arrayField[ADP000Array[4]].equalsIgnoreCase("'100'");
									if (equalsIgnoreCase) {// 100=購料入庫：『零售入庫(A01)』
										valueF.put(AqheadArray[1], "AA");
										valueF.put(AqheadArray[4], "10");
										valueF.put(AqheadArray[7], "1");
										SourceP = "113";
										// The suffix is the last six chars before the closing
										// quote of field 5: "'A0001234'" (length 10) gives
										// substring(3, 9) = "001234", so FORMNO becomes
										// "AA113001234".
										HNO = "AA"+ SourceP+ arrayField[ADP000Array[5]]
												.substring(arrayField[ADP000Array[5]].length() - 7,arrayField[ADP000Array[5]].length() - 1);// 批發單號轉換成A00單號
									} else if (arrayField[ADP000Array[1]]
											.equalsIgnoreCase("'00'")
											&& arrayField[ADP000Array[4]]
													.equalsIgnoreCase("'210'")) {// 補貨入庫<採購>：『新貨入庫(A02)』
										valueF.put(AqheadArray[1], "AA");
										valueF.put(AqheadArray[4], "30");
										SourceP = "133";
										HNO = "AA"+ SourceP+ arrayField[ADP000Array[5]]
												.substring(arrayField[ADP000Array[5]].length() - 7,arrayField[ADP000Array[5]].length() - 1);// 批發單號轉換成A00單號
										valueF.put(AqheadArray[7], arrayField[ADP000Array[7]].replace("'",""));
									} else if (arrayField[ADP000Array[4]].equalsIgnoreCase("'610'")) {// 610=本日新貨調校[A02]<<進庫>>
										valueF.put(AqheadArray[1], "AA");
										valueF.put(AqheadArray[4], "20");
										SourceP = "123";
										HNO = "AA"+ SourceP+ arrayField[ADP000Array[5]]
												.substring(arrayField[ADP000Array[5]].length() - 7,arrayField[ADP000Array[5]].length() - 1);// 批發單號轉換成A00單號
										valueF.put(AqheadArray[7], "1");
									} else if (arrayField[ADP000Array[4]].equalsIgnoreCase("'600'")) {// 600=購料退回：『新貨入庫(A02)』
										valueF.put(AqheadArray[1], "AA");
										valueF.put(AqheadArray[4], "20");
										SourceP = "123";
										HNO = "AA"+ SourceP+ arrayField[ADP000Array[5]]
												.substring(arrayField[ADP000Array[5]].length() - 7,arrayField[ADP000Array[5]].length() - 1);// 批發單號轉換成A00單號
										valueF.put(AqheadArray[7], "1");
									} else {
										// Other kinds keep the department from field 1 and build
										// the prefix as that department without quotes plus "133".
										valueF.put(AqheadArray[1],arrayField[ADP000Array[1]].replace("'", ""));
										valueF.put(AqheadArray[4], "31");
										HNO = arrayField[ADP000Array[1]].substring(1,arrayField[ADP000Array[1]].length() - 1)+ SourceP
												+ arrayField[ADP000Array[5]]
														.substring(arrayField[ADP000Array[5]].length() - 7,arrayField[ADP000Array[5]].length() - 1);// 批發調撥單別=KIND+'133'
										valueF.put(AqheadArray[7], arrayField[ADP000Array[7]].replace("'", ""));
									}
									valueF.put(AqheadArray[2],arrayField[ADP000Array[2]].replace("'", "").replace("'", ""));
									valueF.put(AqheadArray[3],arrayField[ADP000Array[3]].replace("'", "").replace("'", ""));
									valueF.put(AqheadArray[5], HNO);									
									valueF.put(AqheadArray[6],arrayField[ADP000Array[6]].replace("'", ""));
									// Return forms (600) negate every amount. BSUM is ASUM minus
									// DISMONEY, so ASUM 100 with DISMONEY 10 gives BSUM -90 for a
									// return and 90 otherwise.
									if (arrayField[ADP000Array[4]].equalsIgnoreCase("'600'")) {// 600=購料退回：總數轉負數
										valueF.put(AqheadArray[8], ""+ Utilis.toInt(arrayField[ADP000Array[8]].replace("'", "")) * -1);
										valueF.put(AqheadArray[9], ""+ Utilis.toInt(arrayField[ADP000Array[9]].replace("'", "")) * -1);
										valueF.put(AqheadArray[10],""+ Utilis.toInt(arrayField[ADP000Array[10]].replace("'", ""))* -1);
										valueF.put(AqheadArray[11],""+ Utilis.toInt(arrayField[ADP000Array[11]].replace("'", ""))* -1);
										valueF.put("TURESUM", ""+ Utilis.toInt(arrayField[ADP000Array[9]].replace("'", "")) * -1);
										valueF.put("BSUM", ""+ ((Utilis.toInt(arrayField[ADP000Array[8]].replace("'", ""))- Utilis.toInt(arrayField[ADP000Array[11]].replace("'", ""))) * -1));
									} else {
										valueF.put(AqheadArray[8],arrayField[ADP000Array[8]].replace("'",""));// 進貨數量
										valueF.put(AqheadArray[9],arrayField[ADP000Array[9]].replace("'",""));
										valueF.put(AqheadArray[10],arrayField[ADP000Array[10]].replace("'",""));// 進貨金額
										valueF.put(AqheadArray[11],""+ arrayField[ADP000Array[11]].replace("'",""));
										valueF.put("TURESUM",arrayField[ADP000Array[9]].replace("'", ""));// 應付帳款
										valueF.put("BSUM", ""+ (Utilis.toInt(arrayField[ADP000Array[8]].replace("'", ""))- Utilis.toInt(arrayField[ADP000Array[11]].replace("'", ""))));// 實付帳款
									}
									dbx.insert("qhead", null, valueF);
								}
								buffers.delete(0, buffers.toString().length());
							}
						}
						in.close();
						dbx.setTransactionSuccessful();
						}catch (Exception er) {
							Log.i("DB", "DB_DIR_Exception:_1 " + er.toString());
						}finally{
							dbx.endTransaction();
						}
					}// 批發單表頭匯入
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}

				// The stock head file is imported without a transaction. Each insert therefore
				// commits before the next getNFormno lookup, which lets successive heads get
				// increasing form numbers.
				try {
					File file_dir = new File(TBDP000);// QHEAD
					if (file_dir.exists()) {
						StringBuffer buffers = new StringBuffer();
						FileInputStream fis = new FileInputStream(TBDP000);
						InputStreamReader isr = new InputStreamReader(fis,
								encodout);
						final Reader in = new BufferedReader(isr);
						String[] arrayField;
						long Rcount = 0;
						int ch = 0;
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
							if (buffers.toString().indexOf("\r\n") > 0) {
								Rcount++;
								if (Rcount == 1)// 不管標題
								{
									buffers.delete(0, buffers.toString().length());
									continue;
								}
								String fields = buffers.toString().substring(0,buffers.toString().length() - 2);
								arrayField = fields.toString().split(",");
								boolean equalsIgnoreCase;
								String HNO = "";
								ContentValues valueF = new ContentValues();
								valueF.put("TR", "Y0");
								valueF.put("ID", "1000");
								valueF.put("HANDNO", "+1");
								valueF.put("ISCONFIRM", "Y");
								valueF.put("ISCHECK", "N");
								valueF.put("CREATEDATETIME","30101010101581");
								valueF.put("ORDCASH", "0");
								valueF.put("ORDCARD", "0");
								valueF.put("CARD", "0");
								valueF.put("ATOT", "1");
								valueF.put("BILLRATE", "1");
								valueF.put("ORDCASH", "0");
								valueF.put("DISMONEY", "0");
								valueF.put("BANKNO", "1");
								valueF.put("BANKNAME", BANKNAME);
								valueF.put("FORMDATE", Ldate);
								// Unlike the wholesale import, form numbers here are not taken
								// from the file: getNFormno appends the next number after the
								// highest existing FORMNO with the same prefix.
								String SourceP = "132";// A01
								/* 原交易單別 */
								equalsIgnoreCase = arrayField[BDP000Array[1]]
										.equalsIgnoreCase("'100'");
								if (equalsIgnoreCase) {// 100=購料入庫：『零售入庫(A01)』
									valueF.put(BqheadArray[0], "AA");
									valueF.put(BqheadArray[1], "10");
									valueF.put("TRADETYPE", "1");
									SourceP = "112";
									HNO = "AA"+SourceP;// 表頭：a00單別+單號
									HNO = getNFormno(HNO);
								} else if (arrayField[BDP000Array[0]]
										.equalsIgnoreCase("'00'")
										&& arrayField[BDP000Array[1]]
												.equalsIgnoreCase("'210'")) {// 補貨入庫<採購>：『新貨入庫(A02)』
									valueF.put(BqheadArray[0], "AA");
									valueF.put(BqheadArray[1], "30");
									SourceP = "132";
									HNO = "AA"+SourceP;// 批發單號轉換成A00單號
									HNO = getNFormno(HNO);
									valueF.put("TRADETYPE", "3");
								} else if (arrayField[BDP000Array[1]]
										.equalsIgnoreCase("'610'")) {// 610=本日新貨調校[A02]<<進庫>>
									valueF.put(BqheadArray[0], "AA");
									valueF.put(BqheadArray[1], "20");
									SourceP = "122";
									HNO = "AA"+SourceP;// 批發單號轉換成A00單號
									HNO = getNFormno(HNO);
									valueF.put("TRADETYPE", "1");
								} else if (arrayField[BDP000Array[1]].equalsIgnoreCase("'600'")) {// 600=購料退回：『新貨入庫(A02)』
									valueF.put(BqheadArray[0], "AA");
									valueF.put(BqheadArray[1], "20");
									SourceP = "122";
									HNO = "AA"+SourceP;// 批發單號轉換成A00單號
									HNO = getNFormno(HNO);
									valueF.put("TRADETYPE", "1");
								} else {
									valueF.put(BqheadArray[0],
											arrayField[BDP000Array[0]].replace("'", ""));
									valueF.put(BqheadArray[1], "31");
									SourceP = "132";
									HNO = arrayField[BDP000Array[0]].substring(1,arrayField[BDP000Array[0]].length() - 1)
											+ SourceP;
									HNO = getNFormno(HNO);
									valueF.put("TRADETYPE", "5");
								}
								valueF.put(BqheadArray[2],arrayField[BDP000Array[2]].replace("'", ""));
								valueF.put(BqheadArray[3],arrayField[BDP000Array[3]].replace("'", ""));// 姓名
								valueF.put("FORMNO", HNO);
								// For returns, all four amounts are negated. BSUM here equals ASUM
								// with no discount subtracted, unlike the wholesale head import.
								if (arrayField[BDP000Array[1]].equalsIgnoreCase("'600'")) {// 600=購料退回：總數轉負數
									valueF.put(BqheadArray[4], ""+ Utilis.toInt(arrayField[BDP000Array[4]].replace("'", "")) * -1);
									valueF.put(BqheadArray[5], ""+ Utilis.toInt(arrayField[BDP000Array[5]].replace("'", "")) * -1);
									valueF.put(BqheadArray[6], ""+ Utilis.toInt(arrayField[BDP000Array[6]].replace("'", "")) * -1);
									valueF.put(BqheadArray[7], ""+ Utilis.toInt(arrayField[BDP000Array[7]].replace("'", "")) * -1);
									valueF.put("TURESUM", ""+ Utilis.toInt(arrayField[BDP000Array[5]].replace("'", "")) * -1);
									valueF.put("BSUM", ""+ (Utilis.toInt(arrayField[BDP000Array[4]].replace("'", "")) * -1));
								} else {
									valueF.put(BqheadArray[4],arrayField[BDP000Array[4]].replace("'", ""));// 訂貨數量
									valueF.put(BqheadArray[5],arrayField[BDP000Array[5]].replace("'", ""));
									valueF.put(BqheadArray[6],arrayField[BDP000Array[6]].replace("'", ""));// 訂貨金額
									valueF.put(BqheadArray[7],arrayField[BDP000Array[7]].replace("'", ""));
									valueF.put("TURESUM",arrayField[BDP000Array[5]].replace("'", ""));
									valueF.put("BSUM",arrayField[BDP000Array[4]].replace("'", ""));
								}
								dbx.insert("qhead", null, valueF);
								buffers.delete(0, buffers.toString().length());
							}
						}
						in.close();
					}// 現貨單表頭匯入
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}

				try {
					File file_dir = new File(ADP001);// QITEMS
					if (file_dir.exists()) {
						String encodouts = "BIG5";
						StringBuffer buffers = new StringBuffer();
						FileInputStream fiss = new FileInputStream(ADP001);
						InputStreamReader isr = new InputStreamReader(fiss,encodouts);
						final Reader in = new BufferedReader(isr);
						String[] arrayField;
						long Rcount = 0;
						int ch = 0;
						dbx.beginTransaction();
						try{
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
							if (buffers.toString().indexOf("\r\n") > 0) {
								Rcount++;
								if (Rcount == 1)// 不管標題
								{
									buffers.delete(0, buffers.toString().length());
									continue;
								}
								String fields = buffers.toString().substring(0,buffers.toString().length() - 2);
								arrayField = fields.toString().split(",");
								ContentValues valueF = new ContentValues();
								// Same quoted YYYYMMDD conversion as the head import, taken from
								// field 0.
								valueF.put(AqitemsArray[0], arrayField[ADP001Array[0]].substring(1, 5)
												+ "-"
												+ arrayField[ADP001Array[0]]
														.substring(5, 7)
												+ "-"
												+ arrayField[ADP001Array[0]]
														.substring(7, 9));
								valueF.put("TR", "Y0");
								valueF.put("ID", "0");
								valueF.put("ISCONFIRM", "Y");
								valueF.put("ISCHECK", "N");
								valueF.put("CREATEDATETIME","30101010101581");
								// Fields 12 and 11 give the color and size lists stored on the
								// item.
								valueF.put("COLORS",
										arrayField[12].replace("'", ""));
								valueF.put("SIZES",
										arrayField[11].replace("'", ""));
								// COLOR and UNIT2 are the two chars before the last '-' of field
								// 8: "'A12-05-M'" has its last '-' at index 7, giving "05". When
								// the last '-' is at index 2 or earlier, or there is none, both
								// become "00".
								if (arrayField[8].lastIndexOf("-") > 2) {
									valueF.put("COLOR",
											arrayField[8].substring(
													arrayField[8].lastIndexOf("-")
															- 2,
													arrayField[8].lastIndexOf("-")));
									valueF.put("UNIT2",
											arrayField[8].substring(
													arrayField[8].lastIndexOf("-")
															- 2,
													arrayField[8].lastIndexOf("-")));

								} else {
									valueF.put("COLOR", "00");
									valueF.put("UNIT2", "00");
								}
								valueF.put("BATCH",
										arrayField[7].replace("'", ""));// 批號
								valueF.put("RATE", "1");
								valueF.put("SEASON", "0");
								valueF.put("COUNTRY", "韓國");
								valueF.put("YEAR", "2012");
								// Indexes 4 to 22 map one-to-one to CSV fields, covering user
								// through discount.
								for (int ii = 4; ii <= 22; ii++) {
									valueF.put(AqitemsArray[ii],arrayField[ADP001Array[ii]].replace("'", ""));
								}
								valueF.put(AqitemsArray[28],arrayField[ADP001Array[28]].replace("'", ""));
								// An empty SOURCENO field is stored as "NONAME".
								if (arrayField[ADP001Array[25]] != null&& arrayField[ADP001Array[25]].length() > 0)
									valueF.put(AqitemsArray[25],arrayField[ADP001Array[25]].replace("'", ""));
								else
									valueF.put(AqitemsArray[25],"NONAME");
								// PIC becomes a jpg path under myImportPath/PHOTO. This is the
								// same form transout checks when deciding whether to write a
								// photo.
								valueF.put(AqitemsArray[26],(myImportPath + File.separator+ "PHOTO" + File.separator+ arrayField[ADP001Array[26]].replace("'", "") + ".jpg"));
								String SourceP = "133";// A01
								String HNO = "";
								boolean equalsIgnoreCase;
								/* 原交易單別 */
								equalsIgnoreCase = arrayField[ADP001Array[2]].equalsIgnoreCase("'100'");
								// The quantity in field 23 goes into the UNITk0 column of the
								// chosen kind (UNIT10, UNIT20 or UNIT30), which searchpndn later
								// sums. Returns store it negated in UNIT20.
								if (equalsIgnoreCase) {// 100=購料入庫：『零售入庫(A01)』
									valueF.put(AqitemsArray[1], "AA");
									valueF.put(AqitemsArray[2], "10");
									valueF.put("TRADETYPE", "1");
									valueF.put("UNIT10", arrayField[23].replace("'", ""));// 數量（訂貨or訂退or進貨or鎖貨or解鎖））
									SourceP = "113";
									HNO = "AA"+SourceP+ arrayField[ADP001Array[3]].substring(arrayField[ADP001Array[3]].length() - 7,arrayField[ADP001Array[3]].length() - 1);// 批發單號轉換成A00單號
								} else if (arrayField[ADP001Array[1]].equalsIgnoreCase("'00'")&& arrayField[ADP001Array[2]].equalsIgnoreCase("'210'")) {// 補貨入庫<採購>：『新貨入庫(A02)』
									valueF.put(AqitemsArray[1], "AA");
									valueF.put(AqitemsArray[2], "30");
									valueF.put("TRADETYPE", "3");
									valueF.put("UNIT30", arrayField[23].replace("'", ""));// 數量（訂貨or訂退or進貨or鎖貨or解鎖））
									SourceP = "133";
									HNO = "AA"+SourceP+ arrayField[ADP001Array[3]].substring(arrayField[ADP001Array[3]].length() - 7,arrayField[ADP001Array[3]].length() - 1);// 批發單號轉換成A00單號
								} else if (arrayField[ADP001Array[2]].equalsIgnoreCase("'610'")) {// 610=本日新貨調校[A02]<<進庫>>
									valueF.put(AqitemsArray[1], "AA");
									valueF.put(AqitemsArray[2], "20");
									valueF.put("TRADETYPE", "1");
									valueF.put("UNIT20", arrayField[23].replace("'", ""));// 數量（訂貨or訂退or進貨or鎖貨or解鎖））
									SourceP = "123";
									HNO = "AA"+SourceP+ arrayField[ADP001Array[3]].substring(arrayField[ADP001Array[3]].length() - 7,arrayField[ADP001Array[3]].length() - 1);// 批發單號轉換成A00單號
								} else if (arrayField[ADP001Array[2]].equalsIgnoreCase("'600'")) {// 600=購料退回：『新貨入庫(A02)』
									valueF.put(AqitemsArray[1], "AA");
									valueF.put(AqitemsArray[2], "20");
									valueF.put("TRADETYPE", "1");
									valueF.put("UNIT20", ""+ Utilis.toInt(arrayField[23].replace("'", "")) * -1);// 數量（訂貨or訂退or進貨or鎖貨or解鎖））
									SourceP = "123";
									HNO = "AA"+SourceP+ arrayField[ADP001Array[3]].substring(arrayField[ADP001Array[3]].length() - 7,arrayField[ADP001Array[3]].length() - 1);// 批發單號轉換成A00單號
								} else {
									valueF.put(AqitemsArray[1],	arrayField[ADP001Array[1]].replace("'", ""));
									valueF.put(AqitemsArray[2], "31");
									valueF.put("UNIT30", arrayField[23].replace("'", ""));// 數量（訂貨or訂退or進貨or鎖貨or解鎖））
									SourceP = "133";
									HNO = arrayField[ADP001Array[1]].substring(1,arrayField[ADP001Array[1]].length() - 1)+ SourceP+ arrayField[ADP001Array[3]].substring(arrayField[ADP001Array[3]].length() - 7,arrayField[ADP001Array[3]].length() - 1);// 批發調撥單別=KIND+'133'
									valueF.put("TRADETYPE", "5");
								}
								valueF.put(AqitemsArray[3], HNO);
								// Returns also negate SUBPRICE and ACOST, from fields 24 and 25.
								if (arrayField[ADP001Array[2]].equalsIgnoreCase("'600'")) {// 600=購料退回：總數轉負數
									valueF.put(AqitemsArray[23], ""+ Utilis.toInt(arrayField[ADP001Array[23]].replace("'", "")) * -1);
									valueF.put(AqitemsArray[24], ""+ Utilis.toInt(arrayField[ADP001Array[24]].replace("'", "")) * -1);
								} else {
									valueF.put(AqitemsArray[23],arrayField[ADP001Array[23]].replace("'", ""));
									valueF.put(AqitemsArray[24],arrayField[ADP001Array[24]].replace("'", ""));
								}
								dbx.insert("qitems", null, valueF);
								buffers.delete(0, buffers.toString().length());
							}
						}
						in.close();
						dbx.setTransactionSuccessful();
						}catch (Exception er) {
							Log.i("DB", "DB_DIR_Exception:_1 " + er.toString());
						}finally{
							dbx.endTransaction();
						}
					}// 批發匯入
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}

				try {
					File file_dir = new File(TBDP001);// QITEMS
					if (file_dir.exists()) {
						String encodouts = "BIG5";
						StringBuffer buffers = new StringBuffer();
						FileInputStream fiss = new FileInputStream(TBDP001);
						InputStreamReader isr = new InputStreamReader(fiss,encodouts);
						final Reader in = new BufferedReader(isr);
						String[] arrayField;
						long Rcount = 0;
						int ch = 0;
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
							if (buffers.toString().indexOf("\r\n") > 0) {
								Rcount++;
								if (Rcount == 1)// 不管標題
								{
									buffers.delete(0, buffers.toString().length());
									continue;
								}
								String fields = buffers.toString().substring(0,buffers.toString().length() - 2);
								arrayField = fields.toString().split(",");
								/* 只匯入已存在於qitems的商品 */
								Cursor csi = dbx.rawQuery("select GOODSNO from qitems where GOODSNOS=" + arrayField[0] + " limit 1", null);
								if (csi.getCount() > 0) {
									ContentValues valueF = new ContentValues();
									// Fields 3 to 18 are stored with their first and last char cut
									// off, not with quotes replaced, so each must be quoted.
									for (int ii = 3; ii <= 18; ii++) {
										valueF.put(BqitemsArray[ii],arrayField[BDP001Array[ii]].substring(1, arrayField[BDP001Array[ii]].length() - 1));
									}
									if (arrayField[BDP001Array[21]] != null&& arrayField[BDP001Array[21]].length() > 0)
										valueF.put(BqitemsArray[21],arrayField[BDP001Array[21]].replace("'", ""));
									else
										valueF.put(BqitemsArray[21],"NONAME");
									valueF.put(BqitemsArray[22],(myImportPath + File.separator+ "PHOTO" + File.separator+ arrayField[BDP001Array[22]].replace("'", "") + ".jpg"));
									valueF.put("GOODSNOS", arrayField[0].replace("'", ""));
									valueF.put("TR", "Y0");
									valueF.put("ID", "0");
									valueF.put("ISCONFIRM", "Y");
									valueF.put("ISCHECK", "N");
									valueF.put("CREATEDATETIME","30101010101581");
									valueF.put("COLORS", arrayField[9].replace("'", ""));
									valueF.put("SIZES", arrayField[8].replace("'", ""));
									if (arrayField[0].lastIndexOf("-") > 2) {
										valueF.put("COLOR",
												arrayField[0].substring(
														arrayField[0].lastIndexOf("-") - 2,
														arrayField[0].lastIndexOf("-")));
										valueF.put("UNIT2",
												arrayField[0].substring(
														arrayField[0].lastIndexOf("-") - 2,
														arrayField[0].lastIndexOf("-")));
									} else {
										valueF.put("COLOR", "00");
										valueF.put("UNIT2", "00");
									}
									valueF.put("FORMDATE", Ldate);
									valueF.put("BATCH", arrayField[5].replace("'", ""));// 批號
									valueF.put("RATE", "1");
									valueF.put("SEASON", "0");
									valueF.put("COUNTRY", "韓國");
									valueF.put("YEAR", "2012");
									String HNO = "";
									boolean equalsIgnoreCase;
									/* 原交易單別 */
									equalsIgnoreCase = arrayField[BDP001Array[1]].equalsIgnoreCase("'100'");
									if (equalsIgnoreCase) {// 100=購料入庫：『零售入庫(A01)』
										valueF.put(BqitemsArray[2], "AA");
										valueF.put(BqitemsArray[1], "10");
										valueF.put("TRADETYPE", "1");
										valueF.put("UNIT10", arrayField[19].replace("'", ""));
										HNO = "AA112";
										HNO = getNFormno(HNO);
									} else if (arrayField[BDP001Array[2]].equalsIgnoreCase("'00'")&& arrayField[BDP001Array[1]].equalsIgnoreCase("'210'")) {// 補貨入庫<採購>：『新貨入庫(A02)』
										valueF.put(BqitemsArray[2], "AA");
										valueF.put(BqitemsArray[1], "30");
										valueF.put("TRADETYPE", "3");
										valueF.put("UNIT30", arrayField[19].replace("'", ""));
										HNO = "AA132";
										HNO = getNFormno(HNO);
									} else if (arrayField[BDP001Array[1]].equalsIgnoreCase("'610'")) {// 610=本日新貨調校[A02]<<進庫>>
										valueF.put(BqitemsArray[2], "AA");
										valueF.put(BqitemsArray[1], "20");
										valueF.put("TRADETYPE", "1");
										valueF.put("UNIT20", arrayField[19].replace("'", ""));
										HNO = "AA122";
										HNO = getNFormno(HNO);
									} else if (arrayField[BDP001Array[1]].equalsIgnoreCase("'600'")) {// 600=購料退回：『新貨入庫(A02)』
										valueF.put(BqitemsArray[2], "AA");
										valueF.put(BqitemsArray[1], "20");
										valueF.put("TRADETYPE", "1");
										valueF.put("UNIT20", ""+ Utilis.toInt(arrayField[19].replace("'", "")) * -1);
										HNO = "AA122";
										HNO = getNFormno(HNO);
									} else {
										valueF.put(BqitemsArray[2], arrayField[BDP001Array[2]].replace("'", ""));
										valueF.put(BqitemsArray[1], "31");
										valueF.put("UNIT30", arrayField[19].replace("'", ""));
										// Other kinds build the prefix from the department without
										// quotes plus "132", then getNFormno adds the next number.
										HNO = arrayField[BDP001Array[2]].replace("'", "") + "132";
										HNO = getNFormno(HNO);
										valueF.put("TRADETYPE", "5");
									}
									valueF.put("FORMNO", HNO);
									if (arrayField[BDP001Array[1]].equalsIgnoreCase("'600'")) {// 600=購料退回：總數轉負數
										valueF.put(BqitemsArray[19], ""+ Utilis.toInt(arrayField[BDP001Array[19]].replace("'", "")) * -1);
										valueF.put(BqitemsArray[20], ""+ Utilis.toInt(arrayField[BDP001Array[20]].replace("'", "")) * -1);
									} else {
										valueF.put(BqitemsArray[19],arrayField[BDP001Array[19]].replace("'", ""));
										valueF.put(BqitemsArray[20],arrayField[BDP001Array[20]].replace("'", ""));
									}
									dbx.insert("qitems", null, valueF);
								}
								csi.close();
								buffers.delete(0, buffers.toString().length());
							}
						}
						in.close();
					}// 現貨明細匯入
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}
				
				try {
					File file_dir = new File(AD2001);// QDETAIL
						if (file_dir.exists()) {
							// Caches are reloaded again because TypeStr and getColN drive the type
							// and color-number fields of every goods row.
							getTypeData(MainTainManage.this, dbx);
							getColorData(MainTainManage.this, dbx);
							StringBuffer buffers = new StringBuffer();
							String encodouts = "BIG5";
							FileInputStream fiss = new FileInputStream(
                                    AD2001);
							InputStreamReader isr = new InputStreamReader(fiss,
									encodouts);
							final Reader in = new BufferedReader(isr);
							String[] arrayField;
							long Rcount = 0;
							int ch = 0;
							String mGoods = "";
							String mColorNS = "";
							String mGoodsO = "";
							String mBatchO = "";
							String mCol = "";
							String mSiz = "";
							int nCol = 0;
							int nSiz = 0;
							int Same=0;
							// Holds the previous row. A goods record is written only when a row
							// with a different goods number arrives, so each record takes its
							// attributes from the last row of its group.
							String[] arrayField_Last = new String[17];
							while ((ch = in.read()) > -1) {

								buffers.append((char) ch);
								if (buffers.toString().indexOf("\r\n") > 0) {
									Rcount++;

									String fields = buffers.toString()
											.substring(
													0,
													buffers.toString().length() - 2);
									arrayField = fields.toString().split(",");
									mGoods = arrayField[2].replace("'", "");
									

									// Nothing is skipped as a header: the first line starts the
									// first group, and its batch becomes the group batch.
									if (Rcount == 1) {
										mGoodsO = mGoods;
										mBatchO = arrayField[16].replace("'","").replace("/", "");
									}

									if (!mGoods.equalsIgnoreCase(mGoodsO)) {
										ContentValues valueF = new ContentValues();
										for (int ii = 0; ii <= 4; ii++) {
											valueF.put(AdetailArray[ii],
													arrayField_Last[AD2001Array[ii]]
															.replace("'", ""));
										}
										

										for (int ii = 9; ii <= 17; ii++) {
											valueF.put(AdetailArray[ii],
													arrayField_Last[AD2001Array[ii]]
															.replace("'", ""));
										}
										// Type lookup in TypeStr: for "TOP,5;PANTS,7;" and the
										// name "PANTS", the text between the next ',' and ';'
										// gives "7". A name not found gives "117".
										int Tx = TypeStr.toString().indexOf(arrayField_Last[AD2001Array[5]]
														.replace("'", ""));
										if(Tx>=0){
											String aTypeStr=TypeStr.toString().substring(Tx);
											int Ty=aTypeStr.indexOf(",");
											int Tz=aTypeStr.indexOf(";");
											if(Tz>0){
												valueF.put(AdetailArray[5],aTypeStr.substring(Ty + 1, Tz));
											}
										}else{
												valueF.put(AdetailArray[5],"117");
										}
										// When field 16 of the last row equals "1", the goods name
										// is stored with a leading '*'.
										if (arrayField_Last[AD2001Array[16]].replace("'", "").equalsIgnoreCase("1")) {
											valueF.remove(AdetailArray[3]);
											valueF.put(AdetailArray[3], "*" + arrayField_Last[AD2001Array[3]].replace("'", ""));
										}
										valueF.put(AdetailArray[6], myImportPath
												+ File.separator
												+ "PHOTO"
												+ File.separator
												+ arrayField_Last[AD2001Array[6]]
														.replace("'", "") + ".jpg");
										// BATCH is field 16 of the group's first row with '/'
										// removed, so "2014/03/05" becomes "20140305".
										// CREATEDATETIME is the last row's field 16 with '/'
										// turned into '-'.
										valueF.put("BATCH", mBatchO);
										valueF.put(
												"CREATEDATETIME",
												arrayField_Last[16].replace("'", "").replace("/", "-"));
										valueF.put("SEASON", "4");// 產季
										valueF.put("COUNTRY", "3");// 國別
										valueF.put("UNIT2", "2012");// 年度
										valueF.put("UNIT", "0");
										valueF.put("UNIT1", "888");
										valueF.put("IMPO", "99");// 進口商
										valueF.put("STATE", "0");// STATE

										valueF.put("QUALITY_ID", "1");// 品質管理預設為'1'
										valueF.put("WASH_ID", "1");// 洗滌代號預設為'1'
										valueF.put("ADDCOST", "30");
										valueF.put("ACCOUNT", "4");
										valueF.put("COLORNO", mColorNS);
										valueF.put("COLOR", mCol);
										valueF.put("SIZE", mSiz);
										valueF.put("IMPOS", "0");
										valueF.put("OUTPOS", "0");
										valueF.put("SPOS", "0");
										valueF.put("SPOSS", "0");
										valueF.put("IM_OUTSTK", "0");
										valueF.put("IM_POSSTK", "0");
										valueF.put("ORD","0");
										// INLIST and ATLIST hold nCol groups of nSiz zeros: 2
										// colors and 3 sizes give "0,0,0，0,0,0". Groups are joined
										// by the full-width comma, sizes by ",".
										StringBuffer Inlist = new StringBuffer();
										for (int xx = 0; xx < nCol; xx++) {
											StringBuffer aInlist = new StringBuffer();
											for (int yy = 0; yy < nSiz; yy++) {
												aInlist.append((yy == 0) ? "0": (",0"));
											}
											if (xx == 0) {
												Inlist.append(aInlist.toString());
											} else {
												Inlist.append("，" + aInlist.toString());
											}
										}
										valueF.put("INLIST", Inlist.toString());
										valueF.put("ATLIST", Inlist.toString());
										dbx.insert("qdetail", null, valueF);
										/* 計算下一筆 */
										nCol = 1;// 顏色
										nSiz = 1;// 尺寸

										mCol = arrayField[7].replace("'", "");
										mSiz = arrayField[8].replace("'", "");
										mColorNS = getColN(arrayField[7].replace("'", ""));
										Same=1;
										mGoodsO = arrayField[2].replace("'", "");
										mBatchO = arrayField[16].replace("'","").replace("/", "");
									} else {
										// Same is 0 only for the very first row of the file. From
										// then on, rows of the same goods add colors and sizes.
										if(Same==0){
											mCol = arrayField[7].replace("'", "");
											mSiz =arrayField[8].replace("'", "");
											mColorNS = getColN(arrayField[7].replace("'", ""));
											nCol = 1;// 顏色
											nSiz = 1;// 尺寸
										}else{
											// The duplicate test is a substring check on the
											// joined list: "RE" would not be added once "RED" is
											// present. The color number is looked up through
											// getColN, which gives "00" for unknown names.
											if (mCol.indexOf(arrayField[7].replace("'", ""))<0) {
												mCol += "，"+ arrayField[7].replace("'","");
												nCol++;
												mColorNS += "，"+getColN(arrayField[7].replace("'", ""));
											}
											if (mSiz.indexOf(arrayField[8].replace("'",""))<0)  {
												mSiz += ","+ arrayField[8].replace("'","");
												nSiz++;
											}
										}
										Same++;
									}
									arrayField_Last = arrayField;
									buffers.delete(0, buffers.toString()
											.length());
								}
							}
							/* 最後一筆商品 */
							ContentValues valueF = new ContentValues();
							for (int ii = 0; ii <= 4; ii++) {
								valueF.put(AdetailArray[ii],
										arrayField_Last[AD2001Array[ii]]
												.replace("'", ""));
							}
							for (int ii = 9; ii <= 15; ii++) {
								valueF.put(AdetailArray[ii],
										arrayField_Last[AD2001Array[ii]]
												.replace("'", ""));
							}
							int Tx = TypeStr.toString().indexOf(arrayField_Last[AD2001Array[5]]
											.replace("'", ""));
							if(Tx>=0){
								String aTypeStr=TypeStr.toString().substring(Tx);
								int Ty=aTypeStr.indexOf(",");
								int Tz=aTypeStr.indexOf(";");
								if(Tz>0){
									valueF.put(AdetailArray[5],aTypeStr.substring(Ty + 1, Tz));
								}
							}else{
									valueF.put(AdetailArray[5],"117");
							}
							valueF.put(AdetailArray[6], myImportPath
									+ File.separator
									+ "PHOTO"
									+ File.separator
									+ arrayField_Last[AD2001Array[6]]
											.replace("'", "") + ".jpg");
							valueF.put("BATCH", mBatchO);
							valueF.put(
									"CREATEDATETIME",
									arrayField_Last[16].replace("'", "").replace("/", "-"));
							valueF.put("SEASON", "4");// 產季
							valueF.put("COUNTRY", "3");// 國別
							valueF.put("UNIT2", "2012");// 年度
							valueF.put("UNIT", "0");
							valueF.put("UNIT1", "888");
							valueF.put("IMPO", "99");// 進口商
							valueF.put("STATE", "0");// STATE
							valueF.put("QUALITY_ID", "1");// 品質管理預設為'1'
							valueF.put("WASH_ID", "1");// 洗滌代號預設為'1'
							valueF.put("ADDCOST", "30");
							valueF.put("ACCOUNT", "4");
							valueF.put("COLORNO", mColorNS);
							valueF.put("COLOR", mCol);
							valueF.put("SIZE", mSiz);
							valueF.put("IMPOS", "0");
							valueF.put("OUTPOS", "0");
							valueF.put("SPOS", "0");
							valueF.put("SPOSS", "0");
							valueF.put("IM_OUTSTK", "0");
							valueF.put("IM_POSSTK", "0");
							valueF.put("ORD","0");
							StringBuffer Inlist = new StringBuffer();
							for (int xx = 0; xx < nCol; xx++) {
								StringBuffer aInlist = new StringBuffer();
								for (int yy = 0; yy < nSiz; yy++) {
									aInlist.append((yy == 0) ? "0": (",0"));
								}
								if (xx == 0) {
									Inlist.append(aInlist.toString());
								} else {
									Inlist.append("，" + aInlist.toString());
								}
							}
							valueF.put("INLIST", Inlist.toString());
							valueF.put("ATLIST", Inlist.toString());
							dbx.insert("qdetail", null, valueF);
							in.close();
						}
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}

				// Repeats the NETPRICE pass after the goods rows exist, so newly imported goods
				// also get the '*' mark and the UNIT and ORDDATE values.
				try {
					File file_dir = new File(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ File.separator
									+ "CWBuyer/data/NETPRICE.csv");
					if (file_dir.exists()) {
						String Goodsno = "";
						String[] arrayField;
						final StringBuffer buffers = new StringBuffer();
						FileInputStream fisp = new FileInputStream(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "CWBuyer/data/NETPRICE.csv");
						InputStreamReader isr = new InputStreamReader(fisp,
								encodout);
						final Reader in = new BufferedReader(isr);
						int ch = 0;
						while ((ch = in.read()) > -1) {
							buffers.append((char) ch);
							if (buffers.toString().indexOf("\r\n") > 0) {
								String fields = buffers.toString().substring(0,
										buffers.toString().length() - 2);
								arrayField = fields.toString().split(",");
								Goodsno = arrayField[0].replace("'", "");
								if(!arrayField[2].replace("'", "").equalsIgnoreCase("2")){
								dbx.execSQL("update qdetail set GOODSNAME=('*' || GOODSNAME)  where GOODSNO='" + Goodsno+ "' and GOODSNAME not LIKE '*%' ");
								dbx.execSQL("update qitems set GOODSNAME=('*' || GOODSNAME) where GOODSNO='" + Goodsno+ "' and GOODSNAME not LIKE '*%' ");
								}
								dbx.execSQL("update qdetail set UNIT='" + arrayField[3].replace("'", "") + "' where GOODSNO='" + Goodsno + "'");
								dbx.execSQL("update qitems set ORDDATE='" + arrayField[3].replace("'", "") + "' where GOODSNO='" + Goodsno + "'");
								buffers.delete(0, buffers.toString().length());
							}
						}
						in.close();
					}
				} catch (Exception e) {
					Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
				}
				dbx.close();
				break;
			}
		}
	}

	/**
	 * The path is accepted only if its canonical form starts with the canonical PHOTO folder plus
	 * a separator. A name containing "../" that resolves outside that folder returns false, and
	 * the photo is skipped.
	 */
	private boolean isInPhotoDir(String path) throws IOException {
		String base = new File(myImportPath + File.separator + "PHOTO").getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(base);
	}

	/**
	 * Case-insensitive search over the color cache. The loop does not stop at the first match, so
	 * with duplicate names the last entry's number wins; no match gives "00".
	 */
	private String getColN(String Indx) {
		String RETN="00";
		for (int xx = 0; xx < mColorList.size(); xx++) {
			if(mColorList.get(xx).toString().equalsIgnoreCase(Indx))
				RETN=mColorIdList.get(xx).toString();
		}
		return  RETN;
	}
	/* 取特定交易單別號碼 */
	private String getNFormno(String formf) {
		// Opens and closes its own database handle on every call, so callers holding another
		// handle see only rows that have already been committed.
		int flowNumber = 0;
		SQLiteDatabase db =Utilis.getDB(MainTainManage.this);
		try {
			// Descending string order picks the highest number with this prefix, which matches
			// numeric order only while suffixes have equal length.
			Cursor cursor = db.rawQuery("select FORMNO from qhead where FORMNO like '"+ formf + "%' order by FORMNO DESC limit 1", null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst(); // 移動游標位置到 第一個
						// The suffix after the prefix is parsed and increased by 1: prefix "AA112"
						// with "AA112005" found gives 6. With no match the count stays 0 and is
						// formatted as it is.
						flowNumber = Utilis.toInt(cursor.getString(cursor.getColumnIndex("FORMNO")).substring(formf.length())) + 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.close();
			} else {
				flowNumber = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (db != null) {
			db.close();
		}
		return formf + Utilis.formatFlow(flowNumber);
	}	

	/* Check table exists or not */
	public boolean doesTableExist(SQLiteDatabase db,String tableName)  
	{  
		// Queries sqlite_master, so the check works for any table name without touching the table
		// itself.
		String sql ="select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName+"'"; 

		Cursor cursor = db.rawQuery( sql, null );  
		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.close();
				return true;	
			}
			cursor.close();
		}
		return false;    
	}

	/* 從本機資料庫取得國別資料 */
	public void getCountryData(Context context, SQLiteDatabase db) {
		// Both country lists are cleared first, so reloading never duplicates entries; errors
		// while reading leave them partly filled.
		if (mCountryList != null)
			mCountryList.clear();
		if (mCountryIdList != null)
			mCountryIdList.clear();
		Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst(); // 移動游標位置到 第一個
					int id;
					String name;
					for (int i = 0; i < cursor.getCount(); i++) {
						id = cursor.getInt(cursor.getColumnIndex("_ID"));
						name = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIdList.add(id);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
			}
		}
	}
	
	/* 從本機資料庫取得類別資料 */
	public void getTypeData(Context context, SQLiteDatabase db) {
		// TypeStr is emptied before reloading, so callers always search the current set of qc_type
		// names.
		if (TypeStr.toString() != null)
			TypeStr.delete(0, TypeStr.toString().length());
		// Grouping by GOODTYPE gives one entry per name even when qc_type has duplicate rows.
		String SQL = "select GOODTYPE,_ID from qc_type group by GOODTYPE";
		Cursor cursor = db.rawQuery(SQL, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst(); // 移動游標位置到 第一個
					String Goodtype, IDtype;
					for (int i = 0; i < cursor.getCount(); i++) {
						Goodtype = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
						IDtype = cursor.getString(cursor.getColumnIndex("_ID"));
						TypeStr.append(Goodtype).append(",").append(IDtype).append(";");
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
	}	
	
	/* 從本機資料庫取得色別資料 */
	public void getColorData(Context context, SQLiteDatabase db) {
		// The three color lists are cleared and refilled together, keeping their indexes aligned
		// for getColN and the "J" branch.
		if (mColorList != null)
			mColorList.clear();
		if (mColorIdList != null)
			mColorIdList.clear();
		if (mColorPicList != null)
			mColorPicList.clear();
		Cursor cursor = db.rawQuery(
				"select NO,TXT,PIC from qc_color order by NO", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst(); // 移動游標位置到 第一個
					String id, name, pic;
					for (int i = 0; i < cursor.getCount(); i++) {
						id = cursor.getString(cursor.getColumnIndex("NO"));
						name = cursor.getString(cursor.getColumnIndex("TXT"));
						pic = cursor.getString(cursor.getColumnIndex("PIC"));
						mColorIdList.add(id);
						mColorList.add(name);
						mColorPicList.add(pic);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
			}
		}
	}


	/**
	 * Shared between the year-end panel, which shows it, and the backup thread, which dismisses
	 * it.
	 */
	public ProgressDialog myDialog = null;

	/**
	 * Upload (updn 0) and download (updn 1) first show a date-range dialog whose OK handler does
	 * the form-level work. Both then, without waiting for the dialog, post the user id and UPD to
	 * uriAPI on a new thread.
	 */
	private void mupdate_qc(String gUid, int updn, String UPD) {
		if (updn == 0) {
			new AlertDialog.Builder(MainTainManage.this)
					.setTitle("請指定重新上傳交易單據的日期範圍")
					.setView(makeDateDialog())
					.setNegativeButton(
							MainTainManage.this.getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(
							MainTainManage.this.getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Dates are built from the fields the pickers update, then '/'
									// is replaced by '-' for the SQL comparison, giving for
									// example "2014-03-05" when Utilis.format pads to two digits.
									String startDay = mYear1 + "/"+ Utilis.format(mMonth1) + "/"+ Utilis.format(mDay1);
									String endDay = mYear2 + "/"+ Utilis.format(mMonth2) + "/"+ Utilis.format(mDay2);
									int of_line = Utilis.toInt(Utilis.getIni(MainTainManage.this,"SYS", "IMPORT", 3));// 0:單機、1：連線
									SQLiteDatabase db;
									
									String SQL="";
									if (!Utilis.haveInternet(MainTainManage.this)|| of_line == 0)
										return;// 未連線
									else {
										mStartDay = startDay.replace("/","-");
										mEndDay = endDay.replace("/", "-");
										// Sets TR to QKIND for this department's forms in the
										// range, so DBCloud.aa1_aa0_update_HI sends them again.
										SQL="update qhead set TR=QKIND where FORMDATE>='"+ mStartDay +"' and FORMDATE<='"+ mEndDay +"' and BANKNAME='"+ BANKNAME +"'";
										db=Utilis.getDB(MainTainManage.this);
										db.execSQL(SQL);
										db.close();
										DBCloud.aa1_aa0_update_HI(MainTainManage.this);// 回正式資料	
									}
								}
							})
					.setNegativeButton(
							MainTainManage.this.getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			// These supplier and customer uploads run as soon as show() returns, whether or not
			// the dialog is confirmed.
			DBCloud.aa1_aa0_qfact(MainTainManage.this);// 回正式資料
			DBCloud.aa1_aa0_qcust(MainTainManage.this);// 回正式資料
		} else {
			// Supplier and customer downloads start before the dialog is shown and do not depend
			// on the chosen dates.
			DBCloud.aa0_aa1_auto_qfact(MainTainManage.this);// 下載
			DBCloud.aa0_aa1_auto_qcust(MainTainManage.this);// 下載
			new AlertDialog.Builder(MainTainManage.this)
					.setTitle("請指定重新下載交易單據的日期範圍")
					.setView(makeDateDialog())
					.setNegativeButton(
							MainTainManage.this.getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(
							MainTainManage.this.getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String startDay = mYear1 + "/"
											+ Utilis.format(mMonth1) + "/"
											+ Utilis.format(mDay1);
									String endDay = mYear2 + "/"
											+ Utilis.format(mMonth2) + "/"
											+ Utilis.format(mDay2);
									mStartDay = startDay.replace("/", "-");
									mEndDay = endDay.replace("/", "-");
									int of_line = Utilis.toInt(Utilis.getIni(MainTainManage.this,
													"SYS", "IMPORT", 3));// 0:單機、1：連線
									if (!Utilis.haveInternet(MainTainManage.this)|| of_line == 0)
										return;// 未連線
									else {
										String BANKNO = Utilis.getIni(MainTainManage.this, "SYS","DEPT", 1);
										String BANKNAME = BANKNO+ Utilis.getIni(MainTainManage.this, "SYS","DEPT", 2);
										String AUPDAY = Utilis.getIni(MainTainManage.this, "SYS", "AUPDATE", 3);
										String ALUPAY = "";
										if (AUPDAY.length() >= 5) {
											ALUPAY = AUPDAY.substring(0, 4)
													+ "00000000";
										}
										// Builds two parallel ";"-joined strings, values in bfstr
										// and field names in bfstrF, in the same order. The last
										// pair (ENDATE) has no trailing separator.
										StringBuffer bfstr = new StringBuffer();
										StringBuffer bfstrF = new StringBuffer();
										bfstr.append(Utilis.getIni(MainTainManage.this,"SYS", "IMPORT", 2));// uid
										bfstr.append(";");
										bfstrF.append("UID");
										bfstrF.append(";");
										bfstr.append(BANKNAME);// qdept
										bfstr.append(";");
										bfstrF.append("QDEPT");
										bfstrF.append(";");
										bfstr.append(Utilis.getIni(MainTainManage.this,"SYS", "DEPT", 1));// 部門編號
										bfstr.append(";");
										bfstrF.append("DEPTNO");
										bfstrF.append(";");
										bfstr.append(Utilis.getIni(MainTainManage.this,"SYS", "DEPT", 6));// qpart 分區編號
										bfstr.append(";");
										bfstrF.append("QPART");
										bfstrF.append(";");
										bfstr.append(Utilis.getIni(MainTainManage.this,"SYS", "YEAR", 1)+ Utilis.getIni(MainTainManage.this,"SYS", "YEAR", 2));// 使用年度
										bfstr.append(";");
										bfstrF.append("QYEARS");
										bfstrF.append(";");
										bfstr.append(Utilis.getIni(MainTainManage.this,"SYS", "TRADENAME", 8));
										bfstr.append(";");
										bfstrF.append("ALONE");
										bfstrF.append(";");
										bfstr.append(mStartDay);
										bfstr.append(";");
										bfstrF.append("BGDATE");// 開始日期
										bfstrF.append(";");
										bfstr.append(mEndDay);// 結束日期
										bfstrF.append("ENDATE");// 結束日期
										// The download request goes out on its own thread with
										// operation code 21, together with the user, department,
										// year and date range.
										Thread t = new Thread(new DBCloud.sendPostRunnableQC(MainTainManage.this,bfstr.toString(),bfstrF.toString(), 21));
										t.start();
									}
								}
							})
					.setNegativeButton(
							MainTainManage.this.getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
		// Common final post: with gUid "u1" and UPD "110000" the values are "u1;0;110000", paired
		// with the field names "UID;ID;LUPDATE".
		StringBuffer bfstr = new StringBuffer();
		StringBuffer bfstrF = new StringBuffer();
		bfstr.append(gUid);
		bfstr.append(";");
		bfstrF.append("UID");
		bfstrF.append(";");
		bfstr.append("0");
		bfstr.append(";");
		bfstrF.append("ID");
		bfstrF.append(";");
		bfstr.append(UPD);
		bfstrF.append("LUPDATE");
		Toast.makeText(MainTainManage.this, "..." + bfstr.toString(),Toast.LENGTH_LONG).show();
		Thread t = new Thread(new DBCloud.sendPostRunnable(MainTainManage.this,bfstr.toString(), bfstrF.toString(), uriAPI, updn));
		t.start();
	}

	/**
	 * Resets the shared start and end date fields, then binds one picker to each. The dialog
	 * buttons read those fields, not the pickers.
	 */
	private View makeDateDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.search_date, null,false);
		/* 起訖日期預設為當天 */
		final Calendar c = Calendar.getInstance();
		// Year and month come from the calendar. The day comes from chars 8 to 10 of
		// Utilis.getCurrentDate(), so both pickers start on the same date.
		c.set(Calendar.DATE, 1);
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH)+1;
		mDay1 = Utilis.toInt(Utilis.getCurrentDate().substring(8,10));
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH)+1;
		mDay2 = mDay1;
				
        dp1 = (DatePicker)v.findViewById(R.id.dp1);
        // DatePicker months are zero-based: init gets month-1, and the listener stores
        // monthOfYear+1, keeping the fields in 1-12.
        dp1.init( mYear1, mMonth1-1, mDay1, new DatePicker.OnDateChangedListener() {
                                    @Override
                                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                                	mYear1 = year;
	                    				mMonth1 = monthOfYear+1;
	                    				mDay1 = dayOfMonth;
                                    }});
        dp2 = (DatePicker)v.findViewById(R.id.dp2);
        dp2.init( mYear2, mMonth2-1, mDay2, new DatePicker.OnDateChangedListener() {
                                    @Override
                                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                                	mYear2 = year;
	                    				mMonth2 = monthOfYear + 1;
	                    				mDay2 = dayOfMonth;
                                    }});
		return v;
	}
}
