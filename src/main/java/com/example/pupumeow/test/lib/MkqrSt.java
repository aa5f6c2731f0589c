/*
 * Draws one printable report into a single shared 1280x1880 bitmap, page by page, and saves each
 * finished page as a PNG. onCreate picks drawForm, drawDaily or drawBuffer, and each of these lays
 * out rows through newPage, nextRow, drawCols and drawClip. nextRow ends the page (endPage, which
 * calls saved) and starts a fresh one whenever the next row would pass PAGE_BOTTOM. saved appends
 * each page path to albun_array. onCreate turns that list into zipList, zips the pages and shows
 * the first page; MainClick then pages through zipList or shares it. Loca (current row baseline),
 * counts (pages saved) and GVlocate (page shown) are the state shared across these calls.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 圖型列印 (A4): draws a form or a report on 1280x1880 pages, saves each page as a PNG in the SYS/YEAR 6
 * folder, zips them into SYS/YEAR 8 (as Mkqr and MkqrList do), shows them and offers to share them.
 * Extras: SERCH, QKIND, MODE, DEPTNO, BUFSTR, BUFTITLE, STARTDAY, ENDDAY. MODE 0 one form (SERCH =
 * FORMNO of kind QKIND); 1/2 daily slip, 2 with the items (SERCH = date, an empty BUFSTR reads the
 * day's forms of QKIND and DEPTNO); 3/4 statement, 4 with the items (QRep_02); 5 store daily report
 * (QRep_12/14); 7/8/9 goods lists (QRep_01, the first BUFSTR row is the title); 11/12 sales analysis,
 * 12 with the children (QRep_03/06, BUFTITLE holds the header lines). BUFSTR rows end with
 * ";SSSS\r\n", fields are split by ";" and ";HHHH\r\n" closes a group.
 */
public class MkqrSt extends Activity {
	/**
	 * One bitmap reused for every page: newPage clears it and saved writes it out, so pages must
	 * be finished one at a time.
	 */
	public Bitmap vBitmap = Bitmap.createBitmap(1280, 1880, Bitmap.Config.RGB_565);
	public Canvas vBitmapCanvas = new Canvas(vBitmap);
	/**
	 * Printable area. PAGE_BOTTOM is the lowest baseline a row may reach before a page break.
	 */
	final int PAGE_LEFT = 60, PAGE_RIGHT = 1220, PAGE_BOTTOM = 1790;
	String mSerch = "", mQkind = "", mDeptno = "", mBufStr = "", mBufTitle = "", mStartDay = "", mEndDay = "";
	String mDeptLabel = "門市: ";
	int mMode = 0;
	String[] titles;
	String mTitle = "";
	String mKey = "";
	/**
	 * Loca is the y of the current row's baseline; newPage resets it to 110.
	 */
	int Loca = 0;
	/**
	 * Pages saved so far; the page number printed is counts + 1.
	 */
	int counts = 0;
	int GVlocate = 0;
	/**
	 * Saved page paths, each followed by a comma.
	 */
	StringBuffer albun_array = new StringBuffer();
	/**
	 * Empty until pages are saved, so the paging and sharing handlers do nothing before then.
	 */
	private String[] zipList = new String[0];
	private ImageView mImage;
	private TextView tv1;
	/**
	 * Whole numbers with thousands separators, e.g. 12345.6 prints as "12,346".
	 */
	DecimalFormat df = new DecimalFormat("#,##0");
	Paint mPaintT1 = new Paint(), mPaintT2 = new Paint(), mPaintT3 = new Paint(), mPaintT5 = new Paint();
	Paint mPaintH = new Paint(), mPaintN = new Paint(), mPaintS = new Paint(), mPaintL = new Paint();

	/**
	 * Statement head headers. drawBuffer picks this set or T3K10 by matching the head record's
	 * field count, 12 or 5.
	 */
	String[] T3 = { "單號", "日期", "數量", "應收", "現金", "刷卡", "代運", "訂金", "訂刷", "總額", "折讓", "匯款" };
	String[] T3K10 = { "單號", "日期", "金額", "數量", "款數" };
	String[] T3D = { "貨號", "品名", "數量", "單價", "小計", "註" };
	String[] T5 = { "日期", "門市", "件數", "應收", "現金", "刷卡", "訂金", "訂刷", "匯款", "總額", "代運", "單數", "成本", "折讓" };
	String[] T5B = { "日期", "類別", "金額" };
	String[] TDAY = { "單號", "客戶", "經手", "件數", "應收", "現金", "刷卡", "訂金", "訂刷", "匯款", "折讓" };
	String[] TFORM = { "貨號", "品名", "顏色", "尺寸", "數量", "單價", "折扣", "小計", "註" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mkqrst);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mSerch = nz(extras.getString("SERCH"));
			// QKIND comes as a String from every caller.
			mQkind = nz(extras.getString("QKIND"));
			mMode = extras.getInt("MODE", 0);
			// QRep_14 (MODE 5) sends the salesperson as EMPID instead of a store DEPTNO.
			mDeptno = nz(extras.getString("DEPTNO", extras.getString("EMPID")));
			if (!extras.containsKey("DEPTNO") && extras.containsKey("EMPID")) mDeptLabel = "業務: ";
			mBufStr = nz(extras.getString("BUFSTR"));
			mBufTitle = nz(extras.getString("BUFTITLE"));
			mStartDay = nz(extras.getString("STARTDAY"));
			mEndDay = nz(extras.getString("ENDDAY"));
		}
		// Page files are named by mode and the search key, with characters a file name cannot hold
		// removed.
		mKey = "A4_" + mMode + "_" + mSerch.replaceAll("[^0-9A-Za-z\\-]", "");
		// Comma-separated company fields read through comp: 0 is printed in the header, 1 in the
		// footer, and 2 to 4 in the contact line.
		titles = Utilis.getIni(this, "USER", "COMPANY", 9).split(",");
		tv1 = (TextView) findViewById(R.id.text_mkqrst);
		mImage = (ImageView) findViewById(R.id.img_mkqrst);
		initPaints();

		boolean drawn;
		try {
			if (mMode == 0) {
				drawn = drawForm();
			} else if (mBufStr.length() == 0 && (mMode == 1 || mMode == 2)) {
				drawn = drawDaily(mMode == 2);
			} else {
				drawn = drawBuffer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			drawn = false;
		}
		if (drawn && albun_array.length() > 0) {
			// Drops the trailing comma and splits, e.g. "a.png,b.png," gives ["a.png", "b.png"].
			zipList = albun_array.toString().substring(0, albun_array.length() - 1).split(",");
			Mkqr.toZipF(this, zipList, Environment.getExternalStorageDirectory().getAbsolutePath()
					+ Utilis.getIni(this, "SYS", "YEAR", 8) + File.separator + "cwbuyer_albun_" + mKey + ".zip");
			showPage(0);
		} else {
			tv1.setText(mTitle + " 無資料可列印!!");
			Toast.makeText(this, "查無資料,無法產生圖檔!!", Toast.LENGTH_SHORT).show();
		}

		((Button) findViewById(R.id.btn_mkqrst_prev)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_mkqrst_next)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_mkqrst_share)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_mkqrst_exit)).setOnClickListener(new MainClick());
		mImage.setOnClickListener(new MainClick());
	}

	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_mkqrst_exit) {
				finish();
			} else if (id == R.id.btn_mkqrst_prev) {
				// Stays on the first page rather than wrapping.
				if (GVlocate > 0) showPage(GVlocate - 1);
			} else if (id == R.id.btn_mkqrst_next) {
				if (GVlocate < zipList.length - 1) showPage(GVlocate + 1);
			} else if (id == R.id.btn_mkqrst_share) {
				// Shares every saved page.
				if (zipList.length > 0) {
					ArrayList<Uri> imageUris = new ArrayList<Uri>();
					for (int xyz = 0; xyz < zipList.length; xyz++) {
						imageUris.add(Uri.parse("file://" + zipList[xyz]));
					}
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					shareIntent.setType("image/*");
					startActivity(Intent.createChooser(shareIntent, "Share images to.."));
				}
			} else if (id == R.id.img_mkqrst) {
				// A tap on the page sends the page shown.
				if (zipList.length > 0) {
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("image/png");
					send.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + zipList[GVlocate]));
					startActivity(Intent.createChooser(send, mTitle));
				}
			}
		}
	}

	private void showPage(int position) {
		GVlocate = position;
		// Loads the saved file limited to 640x940 for display; the PNG on disk stays full size.
		Bitmap bm = Utilis.getLimitBitmap(zipList[position], 640, 940);
		if (bm != null) mImage.setImageBitmap(bm);
		tv1.setText(mTitle + "  (" + (position + 1) + "/" + zipList.length + ")");
	}

	private void initPaints() {
		mPaintT1.setStyle(Paint.Style.FILL);
		mPaintT1.setColor(0xffffffff);
		mPaintT1.setStrokeWidth(1);
		mPaintT1.setTextSize(32);

		mPaintT2.setStyle(Paint.Style.FILL);
		mPaintT2.setColor(0xffa0a0a0);
		mPaintT2.setStrokeWidth(1);
		mPaintT2.setTextSize(18);

		mPaintT3.setStyle(Paint.Style.FILL);
		mPaintT3.setColor(0xff000000);
		mPaintT3.setStrokeWidth(3);
		mPaintT3.setAntiAlias(true);

		mPaintT5.setStyle(Paint.Style.FILL);
		mPaintT5.setColor(0xff000000);
		mPaintT5.setStrokeWidth(1);
		mPaintT5.setTextSize(30);

		mPaintH.setStyle(Paint.Style.FILL);
		mPaintH.setColor(0xff152460);
		mPaintH.setStrokeWidth(1);
		mPaintH.setTextSize(24);
		mPaintH.setFakeBoldText(true);

		mPaintN.setStyle(Paint.Style.FILL);
		mPaintN.setColor(0xff000000);
		mPaintN.setStrokeWidth(1);
		mPaintN.setTextSize(22);

		mPaintS.setStyle(Paint.Style.FILL);
		mPaintS.setColor(0xff404040);
		mPaintS.setStrokeWidth(1);
		mPaintS.setTextSize(20);

		mPaintL.setStyle(Paint.Style.STROKE);
		mPaintL.setColor(0xff808080);
		mPaintL.setStrokeWidth(1);
	}

	// ---------------------------------------------------------------------------------------------
	// 頁面
	// ---------------------------------------------------------------------------------------------
	private String comp(int i) {
		// A company field that is missing gives "", and the contact line then leaves out its
		// label.
		return (titles != null && i < titles.length) ? titles[i] : "";
	}

	/** Clears the page and draws the header bar: company, title and the date range. */
	private void newPage() {
		// Black shapes with round ends. The left block (100-350) carries the company name in
		// white. The thin bar (350-1200) carries the contact line in gray, with the title drawn
		// above it. The right block (950-1200) carries the page number.
		vBitmapCanvas.drawColor(0xffffffff);
		vBitmapCanvas.drawRect(100, 20, 350, 70, mPaintT3);
		vBitmapCanvas.drawRect(350, 45, 1200, 70, mPaintT3);
		vBitmapCanvas.drawCircle(100, 45, 25, mPaintT3);
		vBitmapCanvas.drawCircle(350, 45, 25, mPaintT3);
		vBitmapCanvas.drawRect(950, 20, 1200, 70, mPaintT3);
		vBitmapCanvas.drawCircle(950, 45, 25, mPaintT3);
		vBitmapCanvas.drawCircle(1200, 45, 25, mPaintT3);
		drawClip(comp(0), 110, 60, 230, mPaintT1);
		drawClip(mTitle, 380, 38, 560, mPaintT5);
		drawClip("第 " + (counts + 1) + " 頁", 1000, 60, 190, mPaintT1);
		String contact = (comp(3).length() > 0 ? "TEL:" + comp(3) + " " : "") + (comp(4).length() > 0 ? "FAX:" + comp(4) + " " : "")
				+ (comp(2).length() > 0 ? "地址:" + comp(2) : "");
		drawClip(contact, 380, 64, 560, mPaintT2);
		// The first row of each page starts below the header bar.
		Loca = 110;
	}

	/** Writes the footer and saves the page. */
	private void endPage() {
		vBitmapCanvas.drawLine(PAGE_LEFT, 1815, PAGE_RIGHT, 1815, mPaintL);
		drawClip("印製:" + Utilis.getCurrentTime() + "   " + comp(1), PAGE_LEFT, 1850, 900, mPaintS);
		drawClip("第 " + (counts + 1) + " 頁", 1100, 1850, 120, mPaintS);
		saved();
	}

	/** Moves down by h, starting a new page first when the row would pass the bottom. */
	private void nextRow(int h) {
		// E.g. Loca 1770 and h 34 give 1804 > 1790, so the page is saved, a new one started, and
		// the row lands at 110 + 34 = 144.
		if (Loca + h > PAGE_BOTTOM) {
			endPage();
			newPage();
		}
		Loca += h;
	}

	private void drawLine() {
		nextRow(12);
		vBitmapCanvas.drawLine(PAGE_LEFT, Loca - 6, PAGE_RIGHT, Loca - 6, mPaintL);
	}

	private void drawText(String s, Paint p) {
		nextRow((int) p.getTextSize() + 14);
		drawClip(s, PAGE_LEFT, Loca, PAGE_RIGHT - PAGE_LEFT, p);
	}

	/** Draws s cut to the width w. */
	private void drawClip(String s, float x, float y, float w, Paint p) {
		if (s == null) s = "";
		int len = s.length();
		while (len > 0 && p.measureText(s.substring(0, len)) > w) len--;
		vBitmapCanvas.drawText(s.substring(0, len), x, y, p);
	}

	/** Column left edges across the page: the first two columns are wider than the rest. */
	private float[] colX(int n) {
		float[] xs = new float[n + 1];
		// The first two columns take 1.5 and 1.3 units, so n + 0.8 units fill the width. E.g. n =
		// 9: unit = 1160 / 9.8 ≈ 118.4, first column ≈ 177.6, second ≈ 153.9, ending exactly at
		// 1220. Two or fewer columns are equal.
		float units = n <= 2 ? n : n + 0.8f;
		float unit = (PAGE_RIGHT - PAGE_LEFT) / units;
		xs[0] = PAGE_LEFT;
		for (int i = 0; i < n; i++) {
			float w = unit;
			if (n > 2 && i == 0) w = unit * 1.5f;
			if (n > 2 && i == 1) w = unit * 1.3f;
			xs[i + 1] = xs[i] + w;
		}
		return xs;
	}

	private Paint colPaint(Paint base, int n) {
		Paint p = new Paint(base);
		// More than 10 columns shrink the text by 4, and 8 to 10 columns by 2, e.g. TDAY's 11
		// columns in mPaintN print at 18.
		if (n > 10) p.setTextSize(base.getTextSize() - 4);
		else if (n > 7) p.setTextSize(base.getTextSize() - 2);
		return p;
	}

	private void drawCols(String[] f, int n, Paint base, int indent) {
		Paint p = colPaint(base, n);
		nextRow((int) p.getTextSize() + 12);
		float[] xs = colX(n);
		// Fields past n are dropped and missing fields leave their columns blank.
		for (int i = 0; i < f.length && i < n; i++) {
			float x = xs[i] + (i == 0 ? indent : 0);
			// The 6 px gap keeps neighbours apart; the indent only narrows the first column.
			drawClip(f[i], x, Loca, xs[i + 1] - x - 6, p);
		}
	}

	// 存成 PNG, 與 Mkqr/MkqrList 同放 SYS/YEAR 6
	public void saved() {
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ Utilis.getIni(this, "SYS", "YEAR", 6);
		File myAlbunPath = new File(filepath);
		if (!myAlbunPath.exists())
			myAlbunPath.mkdirs();
		// Numbering starts at 100, e.g. the first page is "<key>_100.png" and the second
		// "<key>_101.png".
		String edpic = filepath + File.separator + mKey + "_" + (counts + 100) + ".png";
		counts++;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(edpic);
			vBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			// Only successfully written pages are listed, but counts advances either way, so page
			// numbers keep counting.
			albun_array.append(edpic + ",");
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, edpic + "存檔失敗!!", Toast.LENGTH_LONG).show();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// MODE 0: 單張單據
	// ---------------------------------------------------------------------------------------------
	private String formName(String kind) {
		// Any kind not listed here, including an empty one, falls to 員工自購單.
		int k = Utilis.toInt(kind);
		if (k == 10) return "廠商進貨單";
		if (k == 20) return "總倉出貨單";
		if (k == 21) return "門市轉貨單";
		if (k == 30 || k == 31) return "銷貨單";
		return "員工自購單";
	}

	private boolean drawForm() {
		SQLiteDatabase db = Utilis.getDB(this);
		// Only the first digit is matched, so QKIND "31" finds heads of kind 30 or 31; ordering by
		// QKIND takes the lowest first.
		String kind1 = mQkind.length() > 0 ? mQkind.substring(0, 1) : "";
		Cursor cs = db.rawQuery("select * from qhead where FORMNO=? and QKIND like ? order by QKIND",
				new String[] { mSerch, kind1 + "%" });
		if (cs.getCount() <= 0) {
			cs.close();
			db.close();
			mTitle = mSerch;
			return false;
		}
		cs.moveToFirst();
		String qk = str(cs, "QKIND");
		if (qk.length() == 0) qk = mQkind;
		// Same title suffixes as the receipt of QPosSave.
		mTitle = formName(qk);
		String conf = str(cs, "ISCONFIRM"), chk = str(cs, "ISCHECK");
		// N with check Y is a pre-order and N otherwise a draft; a checked O is a pre-order and a
		// checked R a reserve. Any other state keeps the plain title.
		if (conf.equalsIgnoreCase("N")) {
			mTitle = mTitle + (chk.equalsIgnoreCase("Y") ? "-預購單" : "-暫存單");
		} else if (chk.equalsIgnoreCase("Y")) {
			if (conf.equalsIgnoreCase("O")) mTitle = mTitle + "-預購單";
			else if (conf.equalsIgnoreCase("R")) mTitle = mTitle + "-留貨單";
		}
		String user = str(cs, "USER");
		String mobil = "", address = "";
		// Kinds starting with 1 are supplier forms, so contact data comes from qfact; all others
		// come from qcust.
		Cursor cu = db.rawQuery(qk.startsWith("1") ? "select MOBIL,ADDRESS from qfact where FACTNO=?"
				: "select MOBIL,ADDRESS from qcust where CUSTNO=?", new String[] { user });
		if (cu.getCount() > 0) {
			cu.moveToFirst();
			mobil = nz(cu.getString(0));
			address = nz(cu.getString(1));
		}
		cu.close();

		newPage();
		nextRow(40);
		drawClip("單號: " + str(cs, "FORMNO"), PAGE_LEFT, Loca, 560, mPaintT5);
		String dateS = "日期: " + str(cs, "FORMDATE");
		if (str(cs, "FINEDATE").length() > 0 && !str(cs, "FINEDATE").equalsIgnoreCase(str(cs, "FORMDATE")))
			dateS = dateS + "  結帳: " + str(cs, "FINEDATE");
		drawClip(dateS, 660, Loca, 560, mPaintN);
		nextRow(36);
		drawClip((qk.startsWith("1") ? "廠商: " : "客戶: ") + user + " / " + str(cs, "USERNAME"), PAGE_LEFT, Loca, 580, mPaintN);
		drawClip("經手: " + str(cs, "EMPID") + " / " + str(cs, "EMPNAME"), 660, Loca, 560, mPaintN);
		if (mobil.length() > 0 || address.length() > 0) {
			nextRow(34);
			drawClip("電話: " + mobil + "   地址: " + address, PAGE_LEFT, Loca, PAGE_RIGHT - PAGE_LEFT, mPaintS);
		}
		String ps = (str(cs, "PS1") + " " + str(cs, "PS")).trim();
		if (ps.length() > 0) drawText("備註: " + ps, mPaintS);
		drawLine();
		drawCols(TFORM, TFORM.length, mPaintH, 0);
		drawLine();

		// The quantity column follows the kind's first digit, e.g. kind 31 reads UNIT30; an empty
		// kind reads UNIT30.
		String unit = "UNIT" + (qk.length() > 0 ? qk.substring(0, 1) : "3") + "0";
		Cursor ci = db.rawQuery("select GOODSNO,GOODSNAME,UNIT1,SIZE," + unit + ",UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems"
				+ " where FORMNO=? and QKIND like ? order by CREATEDATETIME,GOODSNO,UNIT1,SIZE",
				new String[] { mSerch, (qk.length() > 0 ? qk.substring(0, 1) : "") + "%" });
		double totU = 0, totS = 0;
		while (ci.moveToNext()) {
			String[] f = new String[9];
			// All nine fields are read as text, then the quantity, price and subtotal are replaced
			// by their formatted numbers.
			for (int i = 0; i < 9; i++) f[i] = nz(ci.getString(i));
			f[4] = df.format(ci.getDouble(4));
			f[5] = df.format(ci.getDouble(5));
			f[7] = df.format(ci.getDouble(7));
			totU += ci.getDouble(4);
			totS += ci.getDouble(7);
			drawCols(f, TFORM.length, mPaintN, 0);
		}
		ci.close();
		drawLine();
		drawCols(new String[] { "合計", "", "", "", df.format(totU), "", "", df.format(totS), "" }, TFORM.length, mPaintH, 0);
		drawLine();

		double bsum = dbl(cs, "BSUM"), cash = dbl(cs, "CASH"), card = dbl(cs, "CARD"), atm = dbl(cs, "ATM");
		double trcash = dbl(cs, "TRCASH"), ordcash = dbl(cs, "ORDCASH"), ordcard = dbl(cs, "ORDCARD"), dis = dbl(cs, "DISMONEY");
		nextRow(36);
		drawClip("應收: " + df.format(bsum), PAGE_LEFT, Loca, 380, mPaintN);
		drawClip("折讓: " + df.format(dis), 460, Loca, 360, mPaintN);
		drawClip("代運: " + df.format(trcash), 860, Loca, 360, mPaintN);
		nextRow(36);
		drawClip("現收: " + df.format(cash), PAGE_LEFT, Loca, 380, mPaintN);
		drawClip("票刷: " + df.format(card), 460, Loca, 360, mPaintN);
		drawClip("匯款: " + df.format(atm), 860, Loca, 360, mPaintN);
		if (ordcash != 0 || ordcard != 0) {
			nextRow(36);
			drawClip("訂金: " + df.format(ordcash), PAGE_LEFT, Loca, 380, mPaintN);
			drawClip("訂金刷卡: " + df.format(ordcard), 460, Loca, 360, mPaintN);
		}
		nextRow(44);
		// Only payments are subtracted, e.g. 1000 owed minus 300 cash and 200 card gives 500; the
		// discount and shipping are not.
		drawClip("本單未結: " + df.format(bsum - cash - card - atm - ordcash - ordcard), PAGE_LEFT, Loca, 560, mPaintT5);
		cs.close();
		db.close();

		// The large gap may push the signature line onto a new page.
		nextRow(90);
		drawClip("簽收人:____________________", 660, Loca, 560, mPaintN);
		endPage();
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// MODE 1/2 無 BUFSTR: 該日(STARTDAY~ENDDAY) QKIND, DEPTNO 的單據
	// ---------------------------------------------------------------------------------------------
	private boolean drawDaily(boolean detail) {
		String kindName = formName(mQkind);
		String[] pKind = Utilis.getIni(this, "SYS", "PKIND", 9).split(",");
		// Maps kind 10 to slot 0, 20 to 1, 30 to 2; any index outside the PKIND list keeps the
		// formName title.
		int pk = Utilis.toInt(mQkind) / 10 - 1;
		if (pk >= 0 && pk < pKind.length && pKind[pk].length() > 0) kindName = pKind[pk];
		mTitle = kindName + (detail ? "日結明細單" : "日結單");
		// With no STARTDAY the day in SERCH is used, and with no ENDDAY the range is that single
		// day.
		String start = mStartDay.length() > 0 ? mStartDay : mSerch;
		String end = mEndDay.length() > 0 ? mEndDay : start;

		SQLiteDatabase db = Utilis.getDB(this);
		// A form counts when its form, finish or order date falls in the range.
		Cursor cs = db.rawQuery("select FORMNO,USER,USERNAME,EMPNAME,ATOT,BSUM,CASH,CARD,ORDCASH,ORDCARD,ATM,DISMONEY,QKIND from qhead"
				+ " where ((FORMDATE>=? and FORMDATE<=?) or (FINEDATE>=? and FINEDATE<=?) or (ORDDATE>=? and ORDDATE<=?))"
				+ " and QKIND=? and DEPTNO=? and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N')) order by FORMNO",
				new String[] { start, end, start, end, start, end, mQkind, mDeptno });
		if (cs.getCount() <= 0) {
			cs.close();
			db.close();
			return false;
		}
		newPage();
		nextRow(40);
		drawClip("日期: " + (start.equalsIgnoreCase(end) ? start : start + "~" + end), PAGE_LEFT, Loca, 560, mPaintT5);
		drawClip("門市: " + mDeptno, 660, Loca, 560, mPaintT5);
		drawLine();
		drawCols(TDAY, TDAY.length, mPaintH, 0);
		drawLine();
		// Totals of the eight numeric columns ATOT to DISMONEY in query order, so index 2 is CASH
		// and 4 is ORDCASH.
		double[] tot = new double[8];
		String unit = "UNIT" + (mQkind.length() > 0 ? mQkind.substring(0, 1) : "3") + "0";
		while (cs.moveToNext()) {
			String[] f = new String[TDAY.length];
			f[0] = nz(cs.getString(0));
			// Customer name when present, otherwise the customer number.
			f[1] = nz(cs.getString(2)).length() > 0 ? nz(cs.getString(2)) : nz(cs.getString(1));
			f[2] = nz(cs.getString(3));
			for (int i = 0; i < 8; i++) {
				f[3 + i] = df.format(cs.getDouble(4 + i));
				tot[i] += cs.getDouble(4 + i);
			}
			drawCols(f, TDAY.length, mPaintN, 0);
			if (detail) {
				Cursor ask = db.rawQuery("select GOODSNO,GOODSNAME,UNIT1,SIZE," + unit + ",UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems"
						+ " where FORMNO=? and QKIND like ? order by CREATEDATETIME",
						new String[] { f[0], mQkind.length() > 0 ? mQkind.substring(0, 1) + "%" : "%" });
				while (ask.moveToNext()) {
					nextRow(28);
					drawClip("  " + nz(ask.getString(0)) + "(" + nz(ask.getString(2)) + "/" + nz(ask.getString(3)) + ")"
							+ nz(ask.getString(1)) + "   " + df.format(ask.getDouble(4)) + "件 X " + ask.getString(5)
							+ " X " + ask.getString(6) + "% = " + df.format(ask.getDouble(7)) + "  " + nz(ask.getString(8)),
							PAGE_LEFT + 40, Loca, PAGE_RIGHT - PAGE_LEFT - 40, mPaintS);
				}
				ask.close();
				drawLine();
			}
		}
		cs.close();
		// The detail layout already drew a line after each form.
		if (!detail) drawLine();
		String[] ft = new String[TDAY.length];
		ft[0] = "合計";
		ft[1] = "";
		ft[2] = "";
		for (int i = 0; i < 8; i++) ft[3 + i] = df.format(tot[i]);
		drawCols(ft, TDAY.length, mPaintH, 0);
		drawLine();

		// 營業外收支明細, as the daily slip of QPosff prints it
		Cursor csMacc = db.rawQuery("select QNOM,QATYPE,EMPID,EMPNAME,MINTO,MOUT,PS from qmacc"
				+ " where FORMDATE>=? and FORMDATE<=? and DEPTNO=? and QNOM<>'0000' and QNOM<>'9600' and TR<>'Y2' order by CTIME",
				new String[] { start, end, mDeptno });
		double maccCash = 0;
		if (csMacc.getCount() > 0) {
			drawText("營業外收支明細:", mPaintH);
			while (csMacc.moveToNext()) {
				drawText("項目: " + nz(csMacc.getString(0)) + "/" + nz(csMacc.getString(1)) + "  經手: " + nz(csMacc.getString(2))
						+ "/" + nz(csMacc.getString(3)) + "   收: " + df.format(csMacc.getDouble(4)) + "  支: "
						+ df.format(csMacc.getDouble(5)) + "  PS: " + nz(csMacc.getString(6)), mPaintS);
				maccCash += csMacc.getDouble(4) - csMacc.getDouble(5);
			}
			drawLine();
		}
		csMacc.close();
		db.close();
		// 現金 (index 2) plus cash deposits (index 4) plus the net of the other income and expense.
		nextRow(44);
		// E.g. cash 5000, deposits 1000, other income 300 and expense 100 give 6200.
		drawClip("本日現金結存: " + df.format(tot[2] + tot[4] + maccCash), PAGE_LEFT, Loca, 800, mPaintT5);
		endPage();
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// BUFSTR 報表 (MODE 1-12)
	// ---------------------------------------------------------------------------------------------
	/** Groups of records; each record's fields without the empty ones at its end. */
	private List<List<String[]>> parseBuf(String buf) {
		List<List<String[]>> groups = new ArrayList<List<String[]>>();
		// E.g. "a;b;SSSS\r\nc;;SSSS\r\nHHHH\r\n" gives one group holding ["a", "b"] and ["c"]; the
		// empty field before each SSSS is trimmed away.
		String[] gs = buf.split("HHHH\r\n");
		for (int g = 0; g < gs.length; g++) {
			List<String[]> recs = new ArrayList<String[]>();
			String[] rs = gs[g].split("SSSS\r\n");
			for (int r = 0; r < rs.length; r++) {
				String[] f = rs[r].split(";", -1);
				int n = f.length;
				while (n > 0 && f[n - 1].trim().length() == 0) n--;
				// Blank records are skipped, and groups left empty are not added.
				if (n == 0) continue;
				String[] rec = new String[n];
				for (int i = 0; i < n; i++) rec[i] = nz(f[i].trim());
				recs.add(rec);
			}
			if (recs.size() > 0) groups.add(recs);
		}
		return groups;
	}

	private String join(String[] f) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < f.length; i++) {
			if (i > 0) b.append("  ");
			b.append(f[i]);
		}
		return b.toString();
	}

	private int maxCols(List<String[]> recs, int from) {
		// Never below 1, so colX always gets at least one column.
		int n = 1;
		for (int i = from; i < recs.size(); i++) n = Math.max(n, recs.get(i).length);
		return n;
	}

	private boolean drawBuffer() {
		List<List<String[]>> groups = parseBuf(mBufStr);
		if (groups.size() == 0) return false;
		String[] bt = mBufTitle.split(";");
		switch (mMode) {
		case 1: mTitle = formName(mQkind) + "日結單"; break;
		case 2: mTitle = formName(mQkind) + "日結明細單"; break;
		case 3: mTitle = "對帳單"; break;
		case 4: mTitle = "對帳明細單"; break;
		case 5: mTitle = "營業日報表"; break;
		// SERCH "STD" picks the standard name; any other SERCH is printed as the title.
		case 11: mTitle = "STD".equalsIgnoreCase(mSerch) ? "銷售分析" : mSerch; break;
		case 12: mTitle = "STD".equalsIgnoreCase(mSerch) ? "銷售明細分析" : mSerch; break;
		// Modes 7 to 9 reach here and then take the first record as their title below.
		default: mTitle = mQkind; break;
		}
		// QRep_01 puts its title ("期間:... 表名") in the first record.
		if (mMode == 7 || mMode == 8 || mMode == 9) {
			List<String[]> first = groups.get(0);
			mTitle = join(first.get(0));
			// The title record is removed; a group left empty is dropped, and no group left means
			// nothing to print.
			first.remove(0);
			if (first.size() == 0) groups.remove(0);
			if (groups.size() == 0) return false;
		}
		newPage();
		if (mMode == 11 || mMode == 12) {
			// BUFTITLE holds the header lines: company and title, period, totals.
			for (int i = 0; i < bt.length; i += 2) {
				nextRow(34);
				drawClip(bt[i], PAGE_LEFT, Loca, 560, mPaintN);
				if (i + 1 < bt.length) drawClip(bt[i + 1], 660, Loca, 560, mPaintN);
			}
		} else {
			nextRow(34);
			if (mMode == 7 || mMode == 8 || mMode == 9) {
				drawClip("期間: " + mStartDay + "~" + mEndDay, PAGE_LEFT, Loca, 560, mPaintN);
			} else {
				drawClip(mSerch + "   期間: " + mStartDay + "~" + mEndDay, PAGE_LEFT, Loca, 560, mPaintN);
			}
			if (mDeptno.length() > 0) drawClip(mDeptLabel + mDeptno, 660, Loca, 560, mPaintN);
			// The caller's row fields describing the customer or store (QRep_02/12/14)
			if (mMode >= 3 && mMode <= 5 && bt.length > 1) {
				// Three fields per line.
				for (int i = 0; i < bt.length; i += 3) {
					StringBuffer b = new StringBuffer();
					for (int j = i; j < i + 3 && j < bt.length; j++) b.append(bt[j]).append("   ");
					drawText(b.toString(), mPaintS);
				}
			}
		}
		drawLine();

		for (int g = 0; g < groups.size(); g++) {
			List<String[]> recs = groups.get(g);
			if (mMode == 3 || mMode == 4) {
				// one form per group: its head, then its item rows
				String[] head = recs.get(0);
				// A head of any other length prints without a header row, using its own field
				// count.
				String[] th = head.length == T3.length ? T3 : (head.length == T3K10.length ? T3K10 : null);
				int nh = th != null ? th.length : head.length;
				if (g == 0 && th != null) {
					drawCols(th, nh, mPaintS, 0);
					drawLine();
				}
				drawCols(head, nh, mPaintH, 0);
				if (recs.size() > 1) {
					int nd = maxCols(recs, 1);
					// The item header appears only when the detail rows have exactly six columns.
					if (nd == T3D.length) drawCols(T3D, nd, mPaintS, 40);
					for (int r = 1; r < recs.size(); r++) drawCols(recs.get(r), nd, mPaintN, 40);
					drawLine();
				}
			} else if (mMode == 5) {
				// The first group holds store totals under T5 and later groups hold category rows
				// under T5B; headers print only when the column count matches.
				String[] th = g == 0 ? T5 : T5B;
				int n = maxCols(recs, 0);
				if (n == th.length) drawCols(th, n, mPaintH, 0);
				drawLine();
				for (int r = 0; r < recs.size(); r++) drawCols(recs.get(r), n, mPaintN, 0);
				drawLine();
			} else if (mMode == 11 || mMode == 12 || mMode == 1 || mMode == 2) {
				// group row first, then its children
				int n = maxCols(recs, 0);
				drawCols(recs.get(0), n, mPaintH, 0);
				for (int r = 1; r < recs.size(); r++) drawCols(recs.get(r), n, mPaintN, 40);
				drawLine();
			} else {
				int n = maxCols(recs, 0);
				for (int r = 0; r < recs.size(); r++) drawCols(recs.get(r), n, mPaintN, 0);
				drawLine();
			}
		}
		// Saves the last, partly filled page.
		endPage();
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	private static String nz(String s) {
		// The literal text "null" in any case is treated as empty too.
		return (s == null || s.equalsIgnoreCase("null")) ? "" : s;
	}

	private static String str(Cursor cs, String col) {
		int i = cs.getColumnIndex(col);
		return i >= 0 ? nz(cs.getString(i)) : "";
	}

	private static double dbl(Cursor cs, String col) {
		int i = cs.getColumnIndex(col);
		return i >= 0 ? cs.getDouble(i) : 0;
	}
}
