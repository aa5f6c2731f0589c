package com.example.pupumeow.test.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Helpers shared by the sales screens (QPosff, APos, QPosSave, QCustff, the galleries and the
 * reports): label/receipt printing, the per-colour/size stock grid, form header totals, the
 * open form of a member, moving lines between sale / pre-order / hold forms, and the import of a
 * purchase batch's transfer file as a store shipment.
 */
public class PosUtilis {

	private static final String TAG = "PosUtilis";
	private static final String sepa = "\r\n";

	/** ISCONFIRM of the three line states of a sale: 0 pre-order, 1 hold, 2 sale (open). */
	private static final String[] STATE_CONFIRM = { "O", "R", "N" };

	/**
	 * Set by startPartPrint: the next copy written to cwbuyer_barprint.txt is appended, so the file
	 * holds the whole job. startPrint, which ends a job, clears it.
	 */
	private static boolean bPartPending = false;

	/**
	 * The pages of a long job, sent in order on this thread with the printer's 3 s pause after each,
	 * so the screen that builds the job is not held up meanwhile.
	 */
	private static final ExecutorService pageQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "label pages");
			t.setDaemon(true);
			return t;
		}
	});

	// ------------------------------------------------------------------ printing

	/**
	 * A new print buffer holding the label header for the receipt printer: "^QXXXX,0,0" first (the
	 * XXXX at offsets 2..5 is filled with the length by startPrint/startPartPrint), then the width
	 * ^W56 for layouts below 3 (USER/COMPANY slot 9 value, 56 mm paper) or ^W80 otherwise, and the
	 * settings the report screens write themselves. Callers append "AZ,x,y,..." lines with y
	 * counted from 0.
	 */
	public static StringBuffer getPrintKind(Context ctx, int kind) {
		StringBuffer sPrintB = new StringBuffer();
		sPrintB.append("^QXXXX,0,0" + sepa);
		if (kind < 3)
			sPrintB.append("^W56" + sepa);
		else
			sPrintB.append("^W80" + sepa);
		sPrintB.append("^H8" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0" + sepa
				+ "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11" + sepa + "~R20" + sepa + "^L" + sepa
				+ "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
		return sPrintB;
	}

	/**
	 * Ends the job in sPrintB and sends it to the receipt printer (SYS/BAR_IP slots 4:5): the label
	 * length Loca/7.32 goes into the ^QXXXX header, "E" closes the label, a copy is kept in
	 * {SYS/YEAR 7}/cwbuyer_barprint.txt, and the text goes as Big5 bytes over TCP (2 s connect
	 * timeout). A printer that cannot be reached is silent, as in the screens' own print code. The
	 * last page of a long job goes after its earlier pages through pageQueue, and the message
	 * shows once it is out.
	 */
	public static void startPrint(final Context ctx, StringBuffer sPrintB, final int Loca) {
		if (bPartPending) {
			final StringBuffer page = new StringBuffer(sPrintB);
			final Handler ui = new Handler(Looper.getMainLooper());
			pageQueue.execute(new Runnable() {
				@Override
				public void run() {
					if (sendLabel(ctx, page, Loca, true))
						ui.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ctx, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
							}
						});
				}
			});
		} else if (sendLabel(ctx, sPrintB, Loca, false))
			Toast.makeText(ctx, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
		bPartPending = false;
	}

	/**
	 * Sends one page of a long job (the callers cut at Loca > 2400 and start a new buffer with
	 * getPrintKind). Same as startPrint, without the message; its copy is kept together with the
	 * following pages in cwbuyer_barprint.txt. The page is queued on pageQueue, which waits 3 s
	 * after it for the printer.
	 */
	public static void startPartPrint(final Context ctx, StringBuffer sPrintB, final int Loca) {
		final StringBuffer page = new StringBuffer(sPrintB); // the caller empties sPrintB for the next page
		final boolean append = bPartPending;
		pageQueue.execute(new Runnable() {
			@Override
			public void run() {
				sendLabel(ctx, page, Loca, append);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		bPartPending = true;
	}

	/**
	 * Prints the shipping label (貨運名條) of a member, store or clerk (qcust CUSTNO) or, when there
	 * is none, a supplier (qfact FACTNO) on the receipt printer (SYS/BAR_IP 4:5): receiver no. and
	 * name, address and mobile, and the sender compStr[0] (USER/COMPANY shop name) / compStr[3]
	 * (telephone).
	 */
	public static void startPostPrint(Context ctx, String user, String[] compStr) {
		if (user == null || user.length() == 0)
			return;
		String name = null, address = "", mobil = "";
		SQLiteDatabase db = Utilis.getDB(ctx);
		if (db == null)
			return;
		try {
			Cursor cs = db.rawQuery("select CUSTNAME,ADDRESS,MOBIL from qcust where CUSTNO=?", new String[] { user });
			if (cs.moveToFirst()) {
				name = cs.getString(0);
				address = cs.getString(1);
				mobil = cs.getString(2);
			}
			cs.close();
			if (name == null) {
				cs = db.rawQuery("select FACTNAME,ADDRESS,MOBIL from qfact where FACTNO=?", new String[] { user });
				if (cs.moveToFirst()) {
					name = cs.getString(0);
					address = cs.getString(1);
					mobil = cs.getString(2);
				}
				cs.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "startPostPrint: " + e.toString());
		} finally {
			db.close();
		}
		if (name == null)
			return;

		StringBuffer sPrintB = new StringBuffer();
		sPrintB.append("^Q230,0,0" + sepa);
		sPrintB.append("^W56" + sepa + "^H10" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa
				+ "^R0" + sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11" + sepa + "~R20" + sepa
				+ "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
		sPrintB.append("AZ,320,98,6,6,0,1," + user + "-" + name + " 收" + sepa);
		sPrintB.append("AZ,424,96,2,2,0,1," + noNull(address) + "-" + noNull(mobil) + " 收" + sepa);
		sPrintB.append("AZ,96,266,3,3,0,1," + at(compStr, 0) + "/" + at(compStr, 3) + "寄" + sepa);
		sPrintB.append("E" + sepa);
		if (send(Utilis.getIni(ctx, "SYS", "BAR_IP", 4), Utilis.toInt(Utilis.getIni(ctx, "SYS", "BAR_IP", 5)),
				sPrintB.toString()))
			Toast.makeText(ctx, "已成功傳送名條到條碼機!!", Toast.LENGTH_LONG).show();
	}

	/**
	 * Fills the length, closes the label, keeps the copy (appended to the job's earlier pages when
	 * append) and sends it. true when sent.
	 */
	private static boolean sendLabel(Context ctx, StringBuffer sPrintB, int Loca, boolean append) {
		if (sPrintB == null || sPrintB.length() == 0)
			return false;
		if (sPrintB.length() > 6 && sPrintB.indexOf("^QXXXX") == 0) {
			String lenS = "0000" + (int) (Loca / 7.32);
			sPrintB.replace(2, 6, lenS.substring(lenS.length() - 4));
		}
		sPrintB.append("E" + sepa);

		File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ Utilis.getIni(ctx, "SYS", "YEAR", 7) + File.separator + "cwbuyer_barprint.txt");
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(myFile, append));
			bw.write(sPrintB.toString());
			bw.close();
		} catch (IOException e) {
			Log.e(TAG, "barprint copy: " + e.toString());
		}

		return send(Utilis.getIni(ctx, "SYS", "BAR_IP", 4), Utilis.toInt(Utilis.getIni(ctx, "SYS", "BAR_IP", 5)),
				sPrintB.toString());
	}

	/**
	 * Writes text as Big5 to address:port. The connection runs on its own thread (the callers are
	 * on the UI thread, where Android forbids network calls) and is waited for, so a page is out
	 * before the pause and the next page. true when the bytes were written.
	 */
	private static boolean send(final String address, final int port, final String text) {
		if (address == null || address.trim().length() == 0 || port <= 0)
			return false;
		final boolean[] sent = { false };
		Thread t = new Thread() {
			@Override
			public void run() {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(address.trim(), port), 2000);
					OutputStream out = socket.getOutputStream();
					byte[] data = text.getBytes("BIG5");
					out.write(data, 0, data.length);
					out.flush();
					sent[0] = true;
				} catch (Exception e) {
					Log.e(TAG, "printer " + address + ":" + port + ": " + e.toString());
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
			}
		};
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return sent[0];
	}

	// ------------------------------------------------------------------ stock grid

	/**
	 * The colour × size grid of one goods for the store dept, from the local qitems: one row per
	 * colour (in the order of colorNos, rows joined by "，"), three cells per size (in the order of
	 * sizes, joined by ","), matching the screens' column heads:
	 * <ul>
	 * <li>進: pieces in — confirmed purchases (UNIT10, DEPTNO = dept) plus confirmed shipments
	 * received (UNIT20, USER = dept);</li>
	 * <li>銷(訂): pieces sold (UNIT30 + UNIT40 of settled and open forms of dept) and, in brackets,
	 * those on pre-order or hold (ISCHECK 'Y', not confirmed);</li>
	 * <li>存: stock = in − shipped out (confirmed UNIT20, DEPTNO = dept) − sold.</li>
	 * </ul>
	 * mode 0 (galleries, heads 進(訂)/進(出), 銷(訂), 實(存)) writes every cell as "a(b)": the first
	 * cell's bracket is, with nPart 0 (head office), the ordered count from countList (the goods'
	 * INLIST, "，" between colours, "," between sizes) and, with nPart 1 (a store), the pieces
	 * shipped out; the stock cell's bracket is the stock left after pre-orders and holds. mode 1
	 * (reports, heads 進, 銷(訂), 存) writes plain counts, with the bracket on the sold cell only when
	 * something is on pre-order or hold. qitems.COLOR holds the colour code, SIZE the size.
	 */
	public static String getQMtrioArray(Context ctx, String goods, String colorNos, String colors, String sizes,
			String dept, String countList, int nPart, int mode) {
		String goodsNo = goods == null ? "" : goods;
		if (goodsNo.indexOf("-") > 0)
			goodsNo = goodsNo.substring(0, goodsNo.indexOf("-"));
		String[] aNo = (colorNos == null) ? new String[0] : colorNos.split("，");
		String[] aName = (colors == null) ? new String[0] : colors.split("，");
		String[] aSize = (sizes == null) ? new String[0] : sizes.split(",");
		int rows = Math.max(aNo.length, aName.length);
		String d = dept == null ? "" : dept;

		// COLOR \t SIZE -> {in10, received20, out20, sold, reserved}
		HashMap<String, long[]> sums = new HashMap<String, long[]>();
		SQLiteDatabase db = Utilis.getDB(ctx);
		if (db != null) {
			try {
				Cursor cs = db.rawQuery("select COLOR,SIZE,"
						+ "sum(case when DEPTNO=? and ISCONFIRM='Y' then ifnull(UNIT10,0) else 0 end),"
						+ "sum(case when USER=? and ISCONFIRM='Y' then ifnull(UNIT20,0) else 0 end),"
						+ "sum(case when DEPTNO=? and ISCONFIRM='Y' then ifnull(UNIT20,0) else 0 end),"
						+ "sum(case when DEPTNO=? and (ISCONFIRM='Y' or (ISCONFIRM<>'Y' and ISCHECK<>'Y'))"
						+ " then ifnull(UNIT30,0)+ifnull(UNIT40,0) else 0 end),"
						+ "sum(case when DEPTNO=? and ISCONFIRM<>'Y' and ISCHECK='Y'"
						+ " then ifnull(UNIT30,0)+ifnull(UNIT40,0) else 0 end)"
						+ " from qitems where GOODSNO=? group by COLOR,SIZE",
						new String[] { d, d, d, d, d, goodsNo });
				while (cs.moveToNext()) {
					long[] v = new long[5];
					for (int i = 0; i < 5; i++)
						v[i] = Math.round(cs.getDouble(i + 2));
					sums.put(noNull(cs.getString(0)).trim() + "\t" + noNull(cs.getString(1)).trim(), v);
				}
				cs.close();
			} catch (Exception e) {
				Log.e(TAG, "getQMtrioArray: " + e.toString());
			} finally {
				db.close();
			}
		}

		String[] ordRows = (countList == null || countList.length() == 0) ? new String[0] : countList.split("，");
		StringBuffer buf = new StringBuffer();
		for (int r = 0; r < rows; r++) {
			if (r > 0)
				buf.append("，");
			String code = r < aNo.length ? aNo[r].trim() : "";
			String[] ord = r < ordRows.length ? ordRows[r].split(",") : new String[0];
			for (int s = 0; s < aSize.length; s++) {
				long[] v = sums.get(code + "\t" + aSize[s].trim());
				if (v == null)
					v = new long[5];
				long in = v[0] + v[1];
				long out = v[2];
				long sold = v[3];
				long reserved = v[4];
				long stock = in - out - sold;
				if (s > 0)
					buf.append(",");
				if (mode == 0) {
					long bracket = (nPart == 0) ? (s < ord.length ? Utilis.toInt(ord[s].trim()) : 0) : out;
					buf.append(in + "(" + bracket + ")");
					buf.append("," + sold + "(" + reserved + ")");
					buf.append("," + stock + "(" + (stock - reserved) + ")");
				} else {
					buf.append(in);
					buf.append("," + sold + (reserved != 0 ? "(" + reserved + ")" : ""));
					buf.append("," + stock);
				}
			}
		}
		return buf.toString();
	}

	// ------------------------------------------------------------------ form header

	/**
	 * Recomputes the qhead row of form formNo (QKIND kind) from its qitems lines, as APos does for
	 * the form it edits: HANDNO "+in" or "+in -out" (pieces on lines ≥ 0 and < 0 of UNIT<k>0),
	 * ATOT pieces, ASUM the lines' SUBPRICE rounded by SYS/SDB 8 (5 to the nearest 10, 1 down, 9 up,
	 * otherwise to 1), BSUM = ASUM − DISMONEY + TRCASH, COSTS the ACOST total, TURESUM the cost for
	 * kind 10 or pieces × the trade price column P<TRADETYPE> otherwise (kept to 2 decimals when
	 * f123 is 1), BANKNAME this device (DEPT 1 + DEPT 2). fmDate, when given, becomes FORMDATE; TR
	 * is set to kind when the totals changed or the date was given, so the form is sent again.
	 * A form left without lines is emptied: back to an open form when nothing was paid on it, else
	 * kept settled with zero totals. Returns "$:ASUM;+in;out" as APos shows it.
	 */
	public static String reCountHead(Context ctx, String formNo, String fmDate, String kind, int f123) {
		int inc = 0, mic = 0;
		double asum = 0;
		if (formNo == null || kind == null || kind.length() == 0)
			return "$:0.0;+0;0";
		String unit = "UNIT" + kind.substring(0, 1) + "0";
		SQLiteDatabase db = Utilis.getDB(ctx);
		if (db == null)
			return "$:0.0;+0;0";
		try {
			String[] keyArgs = { formNo, kind };
			int trade = 5;
			double dismoney = 0, trcash = 0, oldAsum = 0, oldAtot = 0;
			Cursor csH = db.rawQuery("select TRADETYPE,DISMONEY,TRCASH,ASUM,ATOT from qhead where FORMNO=? and QKIND=?",
					keyArgs);
			boolean hasHead = csH.moveToFirst();
			if (hasHead) {
				trade = csH.getInt(0);
				dismoney = csH.getDouble(1);
				trcash = csH.getDouble(2);
				oldAsum = csH.getDouble(3);
				oldAtot = csH.getDouble(4);
			}
			csH.close();
			if (trade < 0 || trade > 5)
				trade = 5;

			Cursor cs = db.rawQuery("select sum(" + unit + ") from qitems where FORMNO=? and QKIND=? and " + unit
					+ ">=0", keyArgs);
			if (cs.moveToFirst())
				inc = cs.getInt(0);
			cs.close();
			cs = db.rawQuery("select sum(" + unit + ") from qitems where FORMNO=? and QKIND=? and " + unit + "<0",
					keyArgs);
			if (cs.moveToFirst())
				mic = cs.getInt(0);
			cs.close();

			cs = db.rawQuery("select sum(" + unit + ") as UNITS,sum(SUBPRICE) as SUBPRIS,sum(ACOST) as ACOSTS,sum("
					+ unit + "*P" + trade + ") as ATURESUM from qitems where FORMNO=? and QKIND=? group by FORMNO",
					keyArgs);
			if (cs.moveToFirst()) {
				double subpris = cs.getDouble(cs.getColumnIndex("SUBPRIS"));
				int pers = Utilis.toInt(Utilis.getIni(ctx, "SYS", "SDB", 8));
				if (pers == 5)
					asum = Math.round(subpris / 10.0D) * 10L;
				else if (pers == 1)
					asum = Math.floor(subpris / 10.0D) * 10.0D;
				else if (pers == 9)
					asum = Math.ceil(subpris / 10.0D) * 10.0D;
				else
					asum = (double) Math.round(subpris);
				double atot = cs.getDouble(cs.getColumnIndex("UNITS"));
				double acosts = cs.getDouble(cs.getColumnIndex("ACOSTS"));
				double aturesum = cs.getDouble(cs.getColumnIndex("ATURESUM"));

				ContentValues value = new ContentValues();
				if (asum != oldAsum || atot != oldAtot || (fmDate != null && fmDate.length() > 0))
					value.put("TR", kind);
				if (fmDate != null && fmDate.length() > 0)
					value.put("FORMDATE", fmDate);
				value.put("ASUM", Math.round(asum));
				value.put("BSUM", Math.round(asum - dismoney + trcash));
				value.put("ATOT", Math.round(atot));
				value.put("COSTS", Math.round(acosts));
				value.put("HANDNO", mic == 0 ? "+" + inc : "+" + inc + " " + mic);
				value.put("BANKNAME", Utilis.getIni(ctx, "SYS", "DEPT", 1) + Utilis.getIni(ctx, "SYS", "DEPT", 2));
				double turesum = kind.startsWith("1") ? acosts : aturesum;
				if (f123 == 0)
					value.put("TURESUM", Math.round(turesum));
				else
					value.put("TURESUM", Utilis.dedb(turesum, 2));
				db.update("qhead", value, "FORMNO=? and QKIND=?", keyArgs);
			} else if (hasHead) {
				Cursor csP = db.rawQuery("select ORDCASH,ORDCARD,CASH,CARD,TRCASH,ATM,DISMONEY from qhead where FORMNO=? and QKIND=?",
						keyArgs);
				boolean paid = false;
				if (csP.moveToFirst())
					for (int i = 0; i < 7; i++)
						if (csP.getDouble(i) != 0)
							paid = true;
				csP.close();
				if (!paid)
					db.execSQL("update qhead set TR=?,ASUM=0,BSUM=0,ATOT=0,COSTS=0,HANDNO='+0',ISCONFIRM='N',ISCHECK='N',"
							+ "FINEDATE='',ORDDATE='' where FORMNO=? and QKIND=?", new Object[] { kind, formNo, kind });
				else
					db.execSQL("update qhead set TR='Y1',HANDNO='+0',ISCONFIRM='Y',ISCHECK='N',ATOT=0,ASUM=0,BSUM=0,COSTS=0"
							+ " where FORMNO=? and QKIND=?", new Object[] { formNo, kind });
			}
			cs.close();
		} catch (Exception e) {
			Log.e(TAG, "reCountHead " + formNo + ": " + e.toString());
		} finally {
			db.close();
		}
		return "$:" + asum + ";+" + inc + ";" + mic;
	}

	/**
	 * The open (temporary: not settled, not pre-order/hold) form of kind for member user at this
	 * store (SYS/DEPT 1), the newest one; when there is none, a new form number
	 * (Utilis.getNFormno). changeItems puts the lines it moves to sale (state 2) on it.
	 * mode is not read: every caller passes 0, the open sale form.
	 */
	public static String getFno(Context ctx, String user, String kind, int mode) {
		String fno = null;
		String k = (kind == null || kind.length() == 0) ? "30" : kind;
		SQLiteDatabase db = Utilis.getDB(ctx);
		if (db != null) {
			try {
				// The member's pre-order and hold forms (dept+"5"/"6"+user, see changeItems) are no open
				// sale forms even when emptied, as APos.getNNList leaves them out.
				String dept = Utilis.getIni(ctx, "SYS", "DEPT", 1);
				Cursor cs = db.rawQuery("select FORMNO from qhead where USER=? and QKIND=? and DEPTNO=?"
						+ " and ISCONFIRM='N' and ISCHECK='N' and TR<>'Y2' and FORMNO not like ? and FORMNO not like ?"
						+ " order by FORMDATE desc,CREATEDATETIME desc limit 1",
						new String[] { user == null ? "" : user, k, dept, dept + "5%", dept + "6%" });
				if (cs.moveToFirst())
					fno = cs.getString(0);
				cs.close();
			} catch (Exception e) {
				Log.e(TAG, "getFno: " + e.toString());
			} finally {
				db.close();
			}
		}
		if (fno == null || fno.length() == 0)
			fno = Utilis.getNFormno(ctx, k.substring(0, 1));
		return fno;
	}

	// ------------------------------------------------------------------ sale / pre-order / hold

	/**
	 * Moves lines of a sale form between the three states, as the QPosff and APos menus
	 * "…轉預購 / …轉留貨 / …轉銷貨" ask: the state indexes are 0 pre-order (ISCONFIRM 'O', ISCHECK 'Y',
	 * UNIT = pieces, form no. dept+"5"+user), 1 hold ('R', 'Y', UNIT = pieces, dept+"6"+user) and 2
	 * sale (open: 'N', 'N', UNIT 0, the member's open form from getFno). locas[2] is the state of
	 * formNo; the target is locas[0] for qkind 0 and locas[1] for qkind 1. via20 0 moves every line
	 * of the form, 1 only the line(s) of goods created at ctime — goods is the GOODSNO for from 0
	 * (QPosff's list) and the GOODSNOS for from 1 (APos's line). A moved line joins a target line
	 * with the same goods, price, discount and time, else it is re-filed on the target form; the
	 * target's qhead is made from the source's (no payments, dated today) when missing, and both
	 * headers are recounted (reCountHead). Returns the SERVERSTR that the callers post to
	 * aa1_aa0_gvor.php, in GalleryViewO's layout: "updateserver;HHHH\r\n", the moved qitems rows
	 * ("value;" per column, "\r\n" per row), ";HHHH\r\n", the two qhead rows, ";HHHH\r\n", the two
	 * form numbers "'a','b'" and ";HHHH\r\n"; "" when nothing was moved.
	 */
	public static String changeItems(Context ctx, String dept, String user, String formNo, String goods, String kind,
			String ctime, int[] locas, int via20, int qkind, int f123, int from) {
		if (formNo == null || formNo.length() == 0 || kind == null || kind.length() == 0 || locas == null
				|| locas.length < 3)
			return "";
		int tgt = locas[qkind == 0 ? 0 : 1];
		if (tgt < 0 || tgt > 2 || tgt == locas[2])
			return "";
		String u = user == null ? "" : user;
		String target;
		if (tgt == 0)
			target = dept + "5" + u;
		else if (tgt == 1)
			target = dept + "6" + u;
		else
			target = getFno(ctx, u, kind, 0);
		if (target.equals(formNo))
			return "";

		String unit = "UNIT" + kind.substring(0, 1) + "0";
		String confirm = STATE_CONFIRM[tgt];
		String check = (tgt == 2) ? "N" : "Y";
		String formD = Utilis.getCurrentDateDB();
		if (Utilis.toInt(DateUtil.getSystemTime().substring(8, 10)) <= 5)
			formD = Utilis.addDate(formD, -1);

		StringBuffer sql = new StringBuffer("select rowid as RID,* from qitems where FORMNO=? and QKIND=?");
		List<String> args = new ArrayList<String>();
		args.add(formNo);
		args.add(kind);
		if (via20 != 0) {
			sql.append(from == 1 ? " and GOODSNOS=?" : " and GOODSNO=?");
			sql.append(" and CREATEDATETIME=?");
			args.add(goods == null ? "" : goods);
			args.add(ctime == null ? "" : ctime);
		}

		List<Long> movedRows = new ArrayList<Long>();
		SQLiteDatabase db = Utilis.getDB(ctx);
		if (db == null)
			return "";
		db.beginTransaction();
		try {
			Cursor cs = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			ContentValues firstLine = null;
			while (cs.moveToNext()) {
				long rid = cs.getLong(cs.getColumnIndex("RID"));
				double qty = cs.getDouble(cs.getColumnIndex(unit));
				String goodsNos = cs.getString(cs.getColumnIndex("GOODSNOS"));
				String lineTime = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
				double price = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
				double disc = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
				if (firstLine == null) {
					firstLine = new ContentValues();
					for (int i = 0; i < cs.getColumnCount(); i++)
						if (!cs.getColumnName(i).equals("RID"))
							firstLine.put(cs.getColumnName(i), cs.getString(i));
				}

				Cursor same = db.rawQuery("select rowid," + unit + ",P1 from qitems where FORMNO=? and QKIND=?"
						+ " and GOODSNOS=? and UNITPRICE=? and DISCOUNT=? and CREATEDATETIME=?",
						new String[] { target, kind, noNull(goodsNos), "" + price, "" + disc, noNull(lineTime) });
				ContentValues value = new ContentValues();
				long keep;
				if (same.moveToFirst()) {
					keep = same.getLong(0);
					double total = same.getDouble(1) + qty;
					double cost = same.getDouble(2);
					value.put(unit, total);
					value.put("UNIT", tgt == 2 ? 0 : total);
					value.put("ACOST", f123 == 0 ? Math.round(total * cost) : Utilis.dedb(total * cost, 3));
					value.put("SUBPRICE", f123 == 0 ? Math.round(total * price * disc / 100)
							: Utilis.dedb(total * price * disc / 100, 2));
					db.update("qitems", value, "rowid=?", new String[] { "" + keep });
					db.delete("qitems", "rowid=?", new String[] { "" + rid });
				} else {
					keep = rid;
					value.put("FORMNO", target);
					value.put("ISCONFIRM", confirm);
					value.put("ISCHECK", check);
					value.put("UNIT", tgt == 2 ? 0 : qty);
					db.update("qitems", value, "rowid=?", new String[] { "" + rid });
				}
				same.close();
				if (!movedRows.contains(keep))
					movedRows.add(keep);
			}
			cs.close();

			if (firstLine != null) {
				Cursor th = db.rawQuery("select FORMNO from qhead where FORMNO=? and QKIND=?", new String[] { target, kind });
				boolean haveTarget = th.moveToFirst();
				th.close();
				if (!haveTarget) {
					ContentValues head = new ContentValues();
					Cursor sh = db.rawQuery("select * from qhead where FORMNO=? and QKIND=?", new String[] { formNo, kind });
					if (sh.moveToFirst()) {
						for (int i = 0; i < sh.getColumnCount(); i++)
							head.put(sh.getColumnName(i), sh.getString(i));
					} else {
						String[] cols = { "ID", "EMPID", "EMPNAME", "USER", "USERNAME", "TRADETYPE", "DEPTNO" };
						for (String c : cols)
							if (firstLine.containsKey(c))
								head.put(c, firstLine.getAsString(c));
					}
					sh.close();
					head.put("TR", kind);
					head.put("QKIND", kind);
					head.put("FORMNO", target);
					head.put("FORMDATE", formD);
					head.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
					head.put("ISCONFIRM", confirm);
					head.put("ISCHECK", check);
					String[] zero = { "ORDCASH", "ORDCARD", "CASH", "CARD", "ATOT", "ASUM", "BSUM", "COSTS", "TURESUM",
							"DISMONEY", "ATM", "TRCASH" };
					for (String c : zero)
						head.put(c, 0);
					String[] blank = { "ORDDATE", "FINEDATE", "ATMDATE", "PS", "PS1" };
					for (String c : blank)
						head.put(c, "");
					head.put("PS2", tgt == 2 ? "" : "ORNY");
					head.put("HANDNO", "+0");
					head.put("BANKNAME", Utilis.getIni(ctx, "SYS", "DEPT", 1) + Utilis.getIni(ctx, "SYS", "DEPT", 2));
					db.insert("qhead", null, head);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "changeItems " + formNo + " -> " + target + ": " + e.toString());
			movedRows.clear();
		} finally {
			db.endTransaction();
			db.close();
		}
		if (movedRows.size() == 0)
			return "";

		reCountHead(ctx, formNo, "", kind, f123);
		reCountHead(ctx, target, "", kind, f123);

		StringBuffer server = new StringBuffer("updateserver;HHHH\r\n");
		db = Utilis.getDB(ctx);
		if (db != null) {
			try {
				for (Long row : movedRows) {
					Cursor cs = db.rawQuery("select * from qitems where rowid=?", new String[] { "" + row });
					if (cs.moveToFirst())
						appendRow(server, cs);
					cs.close();
				}
				server.append(";HHHH\r\n");
				String[] forms = { formNo, target };
				for (String f : forms) {
					Cursor cs = db.rawQuery("select * from qhead where FORMNO=? and QKIND=?", new String[] { f, kind });
					if (cs.moveToFirst())
						appendRow(server, cs);
					cs.close();
				}
				server.append(";HHHH\r\n");
				server.append("'" + formNo + "','" + target + "';HHHH\r\n");
			} catch (Exception e) {
				Log.e(TAG, "changeItems serverstr: " + e.toString());
			} finally {
				db.close();
			}
		}
		return server.toString();
	}

	/** One row as "value;" per column and "\r\n", as GalleryViewO sends rows. */
	private static void appendRow(StringBuffer buf, Cursor cs) {
		for (int i = 0; i < cs.getColumnCount(); i++)
			buf.append(cs.getString(i) + ";");
		buf.append("\r\n");
	}

	// ------------------------------------------------------------------ store shipment import

	/**
	 * For a purchase batch (kind 10 form batch): imports its transfer file as a shipment form to a
	 * store, the DataImports "採購匯入門市出貨單" import. The file is cwbuyer_trans_<batch>.zip in
	 * the transfer folder (USER/COMPANY 6 when USER/COMPANY 7 is 1, else SYS/YEAR 7), unpacked into
	 * SYS/YEAR 7, or its cwbuyer_trans_<batch>.csv already there (UTF-8, records ending "SSSS\r\n",
	 * 34 ";" fields). The user picks the store (qcust TR '20', not this shop); the form
	 * "BT20"+batch is written again (lines and header of an earlier import are replaced) as kind 20,
	 * or 21 (store transfer) for a branch (nPart 1), priced by the store's TRADETYPE column and
	 * DISCOUNT. mode 1 (what QPosff passes) makes it a confirmed shipment (ISCONFIRM 'Y'); mode 0
	 * leaves it open (ISCONFIRM 'N') to be checked and settled later. Afterwards the CSVs are
	 * removed and the zip is marked imported in the qdept registry.
	 */
	public static void showImportDialog(final Context ctx, final String batch, final int nPart, final int mode) {
		if (batch == null || batch.length() == 0)
			return;
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		final String unZipPath = root + Utilis.getIni(ctx, "SYS", "YEAR", 7);
		String zipPath = (Utilis.toInt(Utilis.getIni(ctx, "USER", "COMPANY", 7)) == 1)
				? root + Utilis.getIni(ctx, "USER", "COMPANY", 6) : unZipPath;
		final File zip = new File(zipPath, "cwbuyer_trans_" + batch + ".zip");
		final File csv = new File(unZipPath, "cwbuyer_trans_" + batch + ".csv");
		if (!zip.exists() && !csv.exists()) {
			Toast.makeText(ctx, "查無匯入的資料!! cwbuyer_trans_" + batch, Toast.LENGTH_SHORT).show();
			return;
		}

		final List<String[]> stores = new ArrayList<String[]>();
		SQLiteDatabase db = Utilis.getDB(ctx);
		if (db != null) {
			try {
				Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT from qcust where TR='20'"
						+ " and CUSTNO<>? and CUSTNO<>? order by CUSTNO",
						new String[] { Utilis.getIni(ctx, "SYS", "DEPT", 6), Utilis.getIni(ctx, "SYS", "DEPT", 1) });
				while (cs.moveToNext())
					stores.add(new String[] { cs.getString(0), noNull(cs.getString(1)), noNull(cs.getString(2)),
							noNull(cs.getString(3)) });
				cs.close();
			} catch (Exception e) {
				Log.e(TAG, "showImportDialog stores: " + e.toString());
			} finally {
				db.close();
			}
		}
		if (stores.size() == 0) {
			Toast.makeText(ctx, "查無門市的資料!!", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] items = new String[stores.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = stores.get(i)[0] + "," + stores.get(i)[1];
		final int[] choice = { 0 };
		new AlertDialog.Builder(ctx).setTitle("批號:" + batch + " 請選擇匯入門市(出貨單):")
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						choice[0] = item;
					}
				}).setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String[] store = stores.get(choice[0]);
						if (zip.exists())
							Utilis.Unzip2(zip.getAbsolutePath(), unZipPath);
						if (importShipment(ctx, csv, batch, nPart, mode, store)) {
							Toast.makeText(ctx, "BT20" + batch + " 已成功匯入系統!!", Toast.LENGTH_SHORT).show();
							Utilis.DeleteFile(csv.getAbsolutePath());
							Utilis.DeleteFile(unZipPath + File.separator + "cwbuyer_transs_" + batch + ".csv");
							Utilis.DeleteFile(unZipPath + File.separator + "cwbuyer_detail_" + batch + ".csv");
							SQLiteDatabase dbr = Utilis.getDB(ctx);
							if (dbr != null) {
								dbr.execSQL("update qdept set TRADTYPE='2' where DEPTNAME=?", new Object[] { zip.getName() });
								dbr.close();
							}
						} else {
							Toast.makeText(ctx, "cwbuyer_trans_" + batch + " 資料無法轉入系統!!", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Writes the shipment lines and header from the transfer CSV (DataImports' field layout). */
	private static boolean importShipment(Context ctx, File csv, String batch, int nPart, int mode, String[] store) {
		StringBuffer buffer = new StringBuffer();
		try {
			Reader in = new BufferedReader(new InputStreamReader(new FileInputStream(csv), "UTF8"));
			int ch;
			while ((ch = in.read()) > -1)
				buffer.append((char) ch);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "import " + csv + ": " + e.toString());
			return false;
		}
		String kind = (nPart == 0) ? "20" : "21";
		String formNo = "BT20" + batch;
		String custNo = store[0], custName = store[1];
		int tradetype = Utilis.toInt(store[2]);
		if (tradetype < 0 || tradetype > 5)
			tradetype = 5;
		double discount = store[3].length() > 0 ? Utilis.toDouble(store[3]) : 100;
		String confirm = (mode == 0) ? "N" : "Y";
		String deptNo = Utilis.getIni(ctx, "SYS", "DEPT", 1);
		String now = DateUtil.getSystemTime().substring(3);

		String[] records = buffer.toString().split("SSSS\r\n");
		String[] head = null;
		double atot = 0, asum = 0, tsum = 0;
		int inc = 0, mic = 0, lines = 0;
		SQLiteDatabase db = Utilis.getDB(ctx);
		if (db == null)
			return false;
		db.beginTransaction();
		try {
			db.delete("qitems", "QKIND LIKE ? and FORMNO=?", new String[] { "2%", formNo });
			db.delete("qhead", "QKIND LIKE ? and FORMNO=?", new String[] { "2%", formNo });
			for (String rec : records) {
				String r = rec.replace("\r", "").replace("\n", "");
				if (r.trim().length() == 0)
					continue;
				String[] f = r.split(";");
				if (f.length != 34) {
					Log.i(TAG, "import: record of " + f.length + " fields skipped");
					continue;
				}
				if (head == null)
					head = f;
				double qty = Utilis.toDouble(f[12]);
				double unitPr = Utilis.toDouble(f[17 + tradetype]);
				ContentValues value = new ContentValues();
				value.put("TR", kind);
				value.put("QKIND", kind);
				value.put("FORMNO", formNo);
				value.put("HANDNO", f[1] + f[9] + f[11]);
				putText(value, "GOODSNO", f[1]);
				putText(value, "SOURCENO", f[2]);
				putText(value, "GOODSNOS", f[3]);
				putText(value, "GOODSTYPE", f[4]);
				putText(value, "GOODSNAME", f[5]);
				putText(value, "UNIT2", f[6]);
				putText(value, "COLORS", f[7]);
				if (!f[8].equalsIgnoreCase("null") && f[8].length() >= 2)
					value.put("SIZES", f[8].substring(1, f[8].length() - 1));
				putText(value, "COLOR", f[9]);
				putText(value, "UNIT1", f[10]);
				putText(value, "SIZE", f[11]);
				value.put("UNIT10", 0);
				value.put("UNIT20", qty);
				value.put("UNIT30", 0);
				value.put("UNIT40", 0);
				value.put("UNIT", 0);
				putText(value, "SUPPLY", f[13]);
				putText(value, "BATCH", f[14]);
				if (!f[15].equalsIgnoreCase("null")) value.put("RATE", Utilis.toDouble(f[15]));
				if (!f[16].equalsIgnoreCase("null")) value.put("P0", Utilis.toDouble(f[16]));
				if (!f[18].equalsIgnoreCase("null")) value.put("P1", Utilis.toDouble(f[18]));
				if (!f[19].equalsIgnoreCase("null")) value.put("P2", Utilis.toDouble(f[19]));
				if (!f[20].equalsIgnoreCase("null")) value.put("P3", Utilis.toDouble(f[20]));
				if (!f[21].equalsIgnoreCase("null")) value.put("P4", Utilis.toDouble(f[21]));
				if (!f[22].equalsIgnoreCase("null")) value.put("P5", Utilis.toDouble(f[22]));
				putText(value, "SEASON", f[23]);
				if (!f[24].equalsIgnoreCase("null")) value.put("ID", Utilis.toInt(f[24]));
				if (!f[27].equalsIgnoreCase("null")) {
					int at = f[27].indexOf("/cwbuyer/");
					value.put("PIC", at > 0 ? Environment.getExternalStorageDirectory().getAbsolutePath() + f[27].substring(at) : "");
				}
				putText(value, "PS", f[28]);
				putText(value, "COUNTRY", f[29]);
				putText(value, "EMPID", f[31]);
				putText(value, "YEAR", f[32]);
				putText(value, "FORMDATE", f[33]);
				value.put("CREATEDATETIME", now);
				value.put("USER", custNo);
				value.put("USERNAME", custName);
				value.put("TRADETYPE", tradetype);
				value.put("DISCOUNT", discount);
				value.put("UNITPRICE", unitPr);
				value.put("ACOST", Utilis.toDouble(f[18]) * qty);
				value.put("SUBPRICE", qty * unitPr / 100 * discount);
				value.put("RATEPRICE", qty * unitPr);
				value.put("ISCONFIRM", confirm);
				value.put("ISCHECK", "N");
				value.put("DEPTNO", deptNo);
				db.insert("qitems", null, value);

				if (qty > 0)
					inc += (int) qty;
				else
					mic += (int) qty;
				atot += qty;
				asum += qty * unitPr / 100 * discount;
				tsum += Utilis.toDouble(f[18]) * qty;
				lines++;
			}
			if (lines > 0) {
				ContentValues value = new ContentValues();
				value.put("TR", kind);
				value.put("ID", DateUtil.getSystemTime().substring(3, 14));
				value.put("QKIND", kind);
				value.put("FORMNO", formNo);
				value.put("TRADETYPE", tradetype);
				value.put("USER", custNo);
				value.put("USERNAME", custName);
				value.put("HANDNO", mic < 0 ? "+" + inc + " " + mic : "+" + inc);
				value.put("CREATEDATETIME", now);
				putText(value, "FORMDATE", head[33]);
				value.put("ISCONFIRM", confirm);
				value.put("ISCHECK", "N");
				putText(value, "EMPID", head[31]);
				putText(value, "BILLRATE", head[15]);
				value.put("DEPTNO", deptNo);
				value.put("BANKNAME", Utilis.getIni(ctx, "SYS", "DEPT", 1) + Utilis.getIni(ctx, "SYS", "DEPT", 2));
				value.put("ATOT", atot);
				value.put("ASUM", Math.round(asum));
				value.put("BSUM", Math.round(asum));
				value.put("CASH", 0);
				value.put("CARD", 0);
				value.put("ORDCASH", 0);
				value.put("ORDCARD", 0);
				value.put("DISMONEY", 0);
				value.put("TURESUM", tsum);
				value.put("COSTS", tsum);
				db.insert("qhead", null, value);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.e(TAG, "import " + formNo + ": " + e.toString());
			lines = 0;
		} finally {
			db.endTransaction();
			db.close();
		}
		return lines > 0;
	}

	// ------------------------------------------------------------------ small helpers

	/** Puts text unless it is the export's "null" (no value). */
	private static void putText(ContentValues value, String column, String text) {
		if (text != null && !text.equalsIgnoreCase("null"))
			value.put(column, text);
	}

	private static String noNull(String s) {
		return s == null ? "" : s;
	}

	private static String at(String[] arr, int i) {
		return (arr != null && i < arr.length && arr[i] != null) ? arr[i] : "";
	}
}
