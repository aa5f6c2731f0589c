/*
 * Runs one transfer job picked by the intent extras and sends its result string to mHandlerMake,
 * which shows it and closes the screen. onCreate reads the extras and decides whether the device
 * is online with cloud import switched on. Mode 9 or 10 calls exportOrder. Mode 1 calls exportForm
 * when offline or sendForm when online. Every other mode calls writeGoods when offline or
 * sendGoods when online. Only the online branches run on a worker thread; the file-only branches
 * run on the UI thread inside onCreate. writeGoods fills mCount and mPics, which sendGoods then
 * reads, so it must run first.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 傳送雲端 / 輸出. Extras: make_mode 0 goods of the batch make_batch (make_01 "0" every row of the
 * batch, "1" only the goods make_user) go to the cloud as qdetail rows; 1 the form make_batch of kind
 * make_kind goes up through DBCloud.aa1_aa0_update_HI; 9/10 the pre-orders between make_startday and
 * make_endday are written as a purchase-order file (10 one file per supplier). Offline (no internet
 * or SYS/IMPORT 3 not 1) modes 0 and 1 only write their CSV files to SYS/YEAR 7. The result is shown
 * as a toast and the screen closes.
 */
public class MakeTransDetail extends Activity {
	/**
	 * The only message code the handler acts on; any other code is ignored.
	 */
	protected static final int REFRESH_DATA = 0x00000001;
	/**
	 * Read once, when the activity object is built, so a changed setting takes effect only the
	 * next time this screen opens.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)); // 1:連線雲端
	/**
	 * Folder for every CSV file written here: the external storage root plus the SYS/YEAR 7 value.
	 * Each writer creates it when it is missing.
	 */
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
	/**
	 * m01 "1" narrows the goods upload to the single goods number held in mUser; all extras
	 * default to "" through nz.
	 */
	String mBatch = "", mUser = "", m01 = "0", mStartDay = "", mEndDay = "";
	/**
	 * mCount is set by writeGoods to the number of matching rows and is quoted in the result
	 * texts.
	 */
	int mMode = 0, mKind = 0, mCount = 0;
	String sepa = "\r\n";
	/**
	 * Picture paths collected by writeGoods, without duplicates, which sendGoods uploads before
	 * the CSV file.
	 */
	List<String> mPics = new ArrayList<String>();
	TextView mTextMsg;
	ProgressBar mProgress;

	/**
	 * The no-argument Handler binds to the thread that builds the activity, the main thread, so
	 * worker threads post their result here to touch views.
	 */
	Handler mHandlerMake = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_DATA) {
				String result = (String) msg.obj;
				mProgress.setVisibility(View.GONE);
				mTextMsg.setText(result);
				Toast.makeText(MakeTransDetail.this, result, Toast.LENGTH_LONG).show();
				// The toast outlives the activity, so the result stays visible after the screen
				// closes.
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maketransdetail);
		mMode = getIntent().getIntExtra("make_mode", 0);
		mKind = getIntent().getIntExtra("make_kind", 0);
		mBatch = nz(getIntent().getStringExtra("make_batch"));
		mUser = nz(getIntent().getStringExtra("make_user"));
		m01 = nz(getIntent().getStringExtra("make_01"));
		mStartDay = nz(getIntent().getStringExtra("make_startday"));
		mEndDay = nz(getIntent().getStringExtra("make_endday"));
		mTextMsg = (TextView) findViewById(R.id.text_make_msg);
		mProgress = (ProgressBar) findViewById(R.id.progress_make);
		((Button) findViewById(R.id.btn_make_exit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.text_make_title);

		// Both conditions must hold; otherwise modes 0 and 1 fall back to writing local files.
		// Modes 9 and 10 never look at this flag.
		final boolean online = Utilis.haveInternet(this) && of_line == 1;
		if (mMode == 9 || mMode == 10) {
			title.setText("採購訂單輸出 " + mStartDay + "~" + mEndDay);
			// exportOrder runs on the UI thread; the message is handled only after onCreate
			// returns, so the screen shows briefly first.
			mHandlerMake.obtainMessage(REFRESH_DATA, exportOrder()).sendToTarget();
		} else if (mMode == 1) {
			title.setText("單據輸出: " + mBatch);
			if (!online) {
				mHandlerMake.obtainMessage(REFRESH_DATA, "離線模式,未連線雲端!! " + exportForm()).sendToTarget();
			} else {
				mTextMsg.setText("單據 " + mBatch + " 傳送雲端中,請稍候....");
				new Thread() {
					@Override
					public void run() {
						// aa1_aa0_update_HI shows a toast when its upload fails, which needs a looper.
						Looper.prepare();
						mHandlerMake.obtainMessage(REFRESH_DATA, sendForm()).sendToTarget();
					}
				}.start();
			}
		} else {
			// Any mode other than 1, 9 and 10 lands here as a goods upload.
			title.setText("商品上傳雲端: " + mBatch + (m01.equalsIgnoreCase("1") ? " / " + mUser : ""));
			if (!online) {
				File hFile = writeGoods();
				mHandlerMake.obtainMessage(REFRESH_DATA, "離線模式,未連線雲端!! "
						+ (hFile != null ? "已輸出 " + mCount + " 筆: " + hFile.getName() : "查無商品資料!!")).sendToTarget();
			} else {
				mTextMsg.setText("商品資料傳送雲端中,請稍候....");
				new Thread() {
					@Override
					public void run() {
						mHandlerMake.obtainMessage(REFRESH_DATA, sendGoods()).sendToTarget();
					}
				}.start();
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// make_mode 0: qdetail -> 雲端 (work 10 aa1_aa0_batch_qdetail_n.php)
	// ---------------------------------------------------------------------------------------------
	/** Writes the goods rows as "v;v;...;SSSS\r\n" and returns the file, or null when none match. */
	private File writeGoods() {
		// Rows come from one of three queries. m01 "1" with a batch gives that goods number in
		// that batch. m01 "1" with no batch gives that goods number across all batches. Anything
		// else gives the whole batch. For example, m01 "1", mBatch "" and mUser "A01" selects
		// every qdetail row whose GOODSNO is A01.
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs;
		if (m01.equalsIgnoreCase("1")) {
			if (mBatch.length() > 0)
				cs = db.rawQuery("select * from qdetail where BATCH=? and GOODSNO=? order by MID", new String[] { mBatch, mUser });
			else
				cs = db.rawQuery("select * from qdetail where GOODSNO=? order by MID", new String[] { mUser });
		} else {
			cs = db.rawQuery("select * from qdetail where BATCH=? order by MID", new String[] { mBatch });
		}
		File hFile = null;
		// Set before writing, so mCount holds the row count even when the write later fails.
		mCount = cs.getCount();
		mPics.clear();
		if (mCount > 0) {
			File dir = new File(myImportPath);
			if (!dir.exists()) dir.mkdirs();
			// The name depends only on the department, so each run overwrites the previous file.
			hFile = new File(myImportPath + File.separator + Utilis.getIni(this, "SYS", "DEPT", 1)
					+ Utilis.getIni(this, "SYS", "DEPT", 2) + "_aa0_qdetail.csv");
			// The value is -1 when the table has no PIC column, and then no pictures are
			// collected.
			int picCol = cs.getColumnIndex("PIC");
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(hFile));
				while (cs.moveToNext()) {
					for (int j = 0; j < cs.getColumnCount(); j++) {
						// Every column is written in cursor order, each followed by ";", so a row
						// ends "...;SSSS\r\n".
						bw.write(DBCloud.chkStr(cs.getString(j)) + ";");
					}
					bw.write("SSSS" + sepa);
					// pictures under the cwbuyer folder go up with the rows, each once
					String mPic = picCol >= 0 ? cs.getString(picCol) : null;
					// A path is kept only when it has "cwbuyer" after its first character, has no
					// "drawable/icon" past position 0, and is not already listed.
					if (mPic != null && (mPic.indexOf("cwbuyer") > 0) && (mPic.indexOf("drawable/icon") <= 0) && !mPics.contains(mPic))
						mPics.add(mPic);
				}
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write returns null, the same as when no rows match.
				hFile = null;
			}
		}
		cs.close();
		db.close();
		return hFile;
	}

	private String sendGoods() {
		File hFile = writeGoods();
		if (hFile == null) return "查無商品資料!!";
		// Remote names swap this root for "/", e.g. "<root>/pic/a.jpg" becomes "/pic/a.jpg".
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/";
		String host = Utilis.getIni(this, "SYS", "IMPORT", 1);
		String user = Utilis.getIni(this, "SYS", "IMPORT", 4);
		String pass = Utilis.getIni(this, "SYS", "IMPORT", 5);
		// Missing pictures and failed picture uploads are skipped; they do not stop the CSV
		// upload.
		for (int i = 0; i < mPics.size(); i++) {
			File pFile = new File(mPics.get(i));
			if (!pFile.exists()) continue;
			try {
				DBCloud.ftpUpdateFile(this, host, 21, user, pass, mPics.get(i).replace(root, "/"), pFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Boxed Boolean, so that a null result is also treated as failure below.
		Boolean nFile = false;
		try {
			nFile = DBCloud.ftpUpdateFile(this, host, 21, user, pass, hFile.getAbsolutePath().replace(root, "/"), hFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (nFile == null || !nFile) return "商品資料上傳失敗!!";
		// Work 10 builds its address from value 4 (host) and value 0 (UID).
		StringBuffer bfstr = new StringBuffer();
		StringBuffer bfstrF = new StringBuffer();
		// bfstr carries the values and bfstrF the field names in the same order, seven pairs, with
		// no separator after the last.
		bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)); bfstr.append(";"); bfstrF.append("UID"); bfstrF.append(";");
		bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 1) + Utilis.getIni(this, "SYS", "DEPT", 2)); bfstr.append(";"); bfstrF.append("QDEPT"); bfstrF.append(";");
		bfstr.append(Utilis.getIni(this, "SYS", "YEAR", 1) + Utilis.getIni(this, "SYS", "YEAR", 2)); bfstr.append(";"); bfstrF.append("QYEARS"); bfstrF.append(";");
		bfstr.append(DBCloud.chkStrB(mBatch)); bfstr.append(";"); bfstrF.append("BATCH"); bfstrF.append(";");
		bfstr.append(host); bfstr.append(";"); bfstrF.append("HOSTIP"); bfstrF.append(";");
		bfstr.append(DBCloud.chkStrB(mUser)); bfstr.append(";"); bfstrF.append("GOODSNO"); bfstrF.append(";");
		// A missing make_01 extra arrives as "" through nz and is sent as "0".
		bfstr.append(m01.length() > 0 ? m01 : "0"); bfstrF.append("MAKE01");
		// Run here on this worker thread, so the result below follows the host's reply.
		DBCloud.sendPostRunnableQC post = new DBCloud.sendPostRunnableQC(this, bfstr.toString(), bfstrF.toString(), 10);
		post.run();
		// A null from okokFields for the reply is reported as failure, even though the CSV file
		// itself was uploaded.
		if (DBCloud.okokFields(post.result, "aa1_aa0_batch_qdetail_n_okok") == null) return "商品資料上傳失敗!!";
		return "商品資料已上傳雲端: " + mCount + " 筆";
	}

	// ---------------------------------------------------------------------------------------------
	// make_mode 1: 單據 (qhead + qitems)
	// ---------------------------------------------------------------------------------------------
	private String sendForm() {
		// Checks that the form exists, re-marks a form already sent (TR 'Y0') with its kind so the
		// uploader picks it up again, then starts the upload. The database is closed before
		// DBCloud runs.
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery("select TR from qhead where FORMNO=? and QKIND=?", new String[] { mBatch, String.valueOf(mKind) });
		int found = cs.getCount();
		cs.close();
		if (found > 0) {
			// A form already in the cloud (Y0) is marked with its kind, as MainTainManage's 上傳(轉正式) does, so that the upload takes it again.
			db.execSQL("update qhead set TR=QKIND where FORMNO=? and QKIND=? and TR='Y0'", new Object[] { mBatch, String.valueOf(mKind) });
		}
		db.close();
		// No database change is made when the form is not found, because the update above runs
		// only when found > 0.
		if (found <= 0) return "查無單據: " + mBatch;
		DBCloud.aa1_aa0_update_HI(this);
		// The upload reports its own failure ("Fail"), the host's reply its outcome (DBCloud, work 9).
		return "單據 " + mBatch + " 已送出,等候雲端回覆";
	}

	/** Writes the form's head and item rows to two files in SYS/YEAR 7. */
	private String exportForm() {
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor csH = db.rawQuery("select * from qhead where FORMNO=? and QKIND=?", new String[] { mBatch, String.valueOf(mKind) });
		String result;
		if (csH.getCount() <= 0) {
			result = "查無單據: " + mBatch;
		} else {
			File dir = new File(myImportPath);
			if (!dir.exists()) dir.mkdirs();
			String fileH = myImportPath + File.separator + Utilis.getIni(this, "SYS", "DEPT", 1)
					+ Utilis.getIni(this, "SYS", "DEPT", 2) + "_" + mBatch + "_qhead.csv";
			// Item file name made by swapping the suffix, e.g. D1_F9_qhead.csv becomes
			// D1_F9_qitems.csv.
			String fileI = fileH.replace("_qhead.csv", "_qitems.csv");
			Cursor csI = db.rawQuery("select * from qitems where FORMNO=? and QKIND=? order by CREATEDATETIME",
					new String[] { mBatch, String.valueOf(mKind) });
			try {
				writeRows(csH, new File(fileH));
				writeRows(csI, new File(fileI));
				// The count quoted is the number of item rows only.
				result = "已輸出: " + new File(fileH).getName() + " / " + new File(fileI).getName() + " (" + csI.getCount() + " 筆明細)";
			} catch (IOException e) {
				e.printStackTrace();
				result = "輸出失敗!!";
			}
			csI.close();
		}
		csH.close();
		db.close();
		return result;
	}

	private void writeRows(Cursor cs, File file) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		// Rewinds to before the first row, so rows already read (or getCount) never cause rows to
		// be skipped.
		cs.moveToPosition(-1);
		while (cs.moveToNext()) {
			for (int j = 0; j < cs.getColumnCount(); j++) {
				bw.write(DBCloud.chkStr(cs.getString(j)) + ";");
			}
			bw.write("SSSS" + sepa);
		}
		bw.close();
	}

	// ---------------------------------------------------------------------------------------------
	// make_mode 9/10: 採購訂單 (the pre-orders QRep_01 would send for a supplier order)
	// ---------------------------------------------------------------------------------------------
	private String exportOrder() {
		// Slashes become dashes to match the stored FORMDATE text, e.g. "Y/M/D" becomes "Y-M-D".
		// The comparison is textual, so both sides need the same zero-padded layout.
		String Ddy1 = mStartDay.replace("/", "-");
		String Ddy2 = mEndDay.replace("/", "-");
		SQLiteDatabase db = Utilis.getDB(this);
		// Sums UNIT per supplier, goods, source, colour and size for kinds 30/31 that are
		// confirmed 'O' or held 'N' and checked 'Y'. Ordering by SUPPLY keeps each supplier's rows
		// together, which the one-file-per-supplier split relies on.
		Cursor cs = db.rawQuery("select GOODSNO,SUPPLY,SOURCENO,UNIT1,SIZE,sum(UNIT) from qitems"
				+ " where FORMDATE>=? and FORMDATE<=? and (QKIND='30' or QKIND='31')"
				+ " and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))"
				+ " group by SUPPLY,GOODSNO,SOURCENO,UNIT1,SIZE order by SUPPLY,GOODSNO,UNIT1,SIZE",
				new String[] { Ddy1, Ddy2 });
		String result;
		if (cs.getCount() <= 0) {
			result = "查無預購資料!!";
		} else {
			File dir = new File(myImportPath);
			if (!dir.exists()) dir.mkdirs();
			String base = myImportPath + File.separator + Utilis.getIni(this, "SYS", "DEPT", 1) + Utilis.getIni(this, "SYS", "DEPT", 2)
					+ "_PO_" + Ddy1.replace("-", "") + "_" + Ddy2.replace("-", "");
			int files = 0;
			try {
				BufferedWriter bw = null;
				String supplyO = null;
				while (cs.moveToNext()) {
					String supply = nz(cs.getString(1));
					// mode 10 starts a file for each supplier
					if (bw == null || (mMode == 10 && !supply.equalsIgnoreCase(supplyO))) {
						if (bw != null) bw.close();
						// Characters a file name cannot hold, plus ';' and space, become "_", e.g.
						// supplier "A/B C" gives "..._A_B_C.csv".
						String name = mMode == 10 ? base + "_" + supply.replaceAll("[\\\\/:*?\"<>|; ]", "_") + ".csv" : base + ".csv";
						bw = new BufferedWriter(new FileWriter(new File(name)));
						files++;
						supplyO = supply;
					}
					for (int j = 0; j < cs.getColumnCount(); j++) {
						bw.write(DBCloud.chkStr(cs.getString(j)) + ";");
					}
					bw.write("SSSS" + sepa);
				}
				if (bw != null) bw.close();
				// The row count is the number of grouped rows, not the number of source items.
				result = "採購訂單已輸出: " + files + " 個檔案, " + cs.getCount() + " 筆 (" + Utilis.getIni(this, "SYS", "YEAR", 7) + ")";
			} catch (IOException e) {
				e.printStackTrace();
				result = "輸出失敗!!";
			}
		}
		cs.close();
		db.close();
		return result;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
