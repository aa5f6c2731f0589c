/*
 * Settles one stored form (kind taken from the pos_qkind extra) by loading its qhead header into
 * the shared PItemData `data`, showing totals and payment fields, and saving it to qhead as a
 * pre-order or a confirmed settlement, after which maintainQItems copies the new status into
 * qitems. Edit fields feed a single TextWatcher that rereads every amount and calls recountOwl,
 * which keeps data.dBsum and the running balance owlTot in step with the screen; the chosen
 * balancing mode LTB decides how the quick-fill buttons compute a payment and which balance check
 * now_save applies. After a successful save the caller gets RESULT_OK with QPosSave_modify set to
 * 1, a cash drawer may open, and PrintSel offers receipts. For a receipt, Printer lays out printer
 * commands into sPrintB, with Loca tracking the vertical offset, and StartToPrint sends each
 * finished label over a socket before starting a fresh buffer.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDateDialog;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.PItemData;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;

/**
 * Started for a result: callers read the int extra QPosSave_modify, which is set to 1 after a save
 * and to 0 when the user exits with RESULT_CANCELED.
 */
public class QPosSave extends Activity {

	/**
	 * Static, so every instance of this activity shares it; onCreate overwrites slots 0 to 8 from
	 * the BAR_IP setting, and Printer reads slot 8 to choose the item line style: "0"/"2" goods
	 * number plus name, "4"/"5" source number plus name, "1"/"3" separator line with the name
	 * underneath.
	 */
	private final static String[] barStr = { "", "", "", "", "", "", "", "", "" };

	final String myImportPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ Utilis.getIni(QPosSave.this, "SYS", "YEAR", 7);

	private int mMode = 0;
	/**
	 * Caller code from the pos_where extra; only PsaveWhere.Repeat changes behaviour here, by
	 * opening the print menu directly at the end of onCreate.
	 */
	private int mWhere = 1;
	/**
	 * Picks the layout and title in onCreate; its string copy mKind is used in queries, and
	 * mKind's first character selects the UNITx0 quantity column and the QKIND LIKE prefix, e.g.
	 * kind 31 gives column UNIT30 and pattern '3%'.
	 */
	private int nKind = 30;
	/**
	 * Built when the instance is constructed, from DEPT fields 1 and 2; it is written to BANKNAME
	 * on every save and identifies the hold form, whose number equals mBankn + "5" + customer
	 * number and which the settle buttons refuse.
	 */
	String mBankn = Utilis.getIni(QPosSave.this, "SYS", "DEPT", 1)
			+ Utilis.getIni(QPosSave.this, "SYS", "DEPT", 2);
	private String mKind = null;
	private String mFno = null;
	/**
	 * Field 7 is read two ways: "0" makes a save finish without PrintSel, and otherwise its
	 * integer value is the page length for print mode 4. Field 8 selects the print path in
	 * Printer: 2 or less for the narrow text layout, 3 or 4 for the wide layout, and 9 for the
	 * graphic activity.
	 */
	private String[] compStr = Utilis.getIni(QPosSave.this, "USER", "COMPANY",
			9).split(","); // 0:公司 1:店名 2:地址 3:電話 4:傳真 5:銀行 6:代號 7:長度 8:開單方式 9:Line

	/**
	 * Balancing mode, one of the isLTB values; it decides how now_icash, now_icard and now_iatm
	 * fill an amount and which balance check now_save requires. It is changed only through isLTBS,
	 * which also highlights the matching buttons.
	 */
	private int LTB = isLTB.bsum; // 2 bsum/1 tot/0 last
	/**
	 * isChf and isChk are set once in onCreate from the loaded header and only choose between the
	 * "updated" and "completed" toast texts and button labels.
	 */
	private int isChf = 0; // 是否為確認
	private int isChk = 0; // 是否為預購
	private int nPart = 0;
	private int nGroup = 0;
	private int modify = 0;
	/**
	 * Running vertical offset used as the second coordinate of each label command; printTitle,
	 * Printer and printEndg advance it, and StartToPrint turns it into the label length and resets
	 * it to 0.
	 */
	private int Loca = 0;
	private String sepa = "\r\n"; // 換行
	/**
	 * Height that the closing footer needs, computed in Printer for modes 3 and 4 before layout
	 * starts; printEndg compares it with the page length to decide whether the footer still fits.
	 */
	private int endLeng = 0;
	/**
	 * Page number printed on continuation pages by printEndg; Printer resets it to 1 for each
	 * receipt part.
	 */
	private int Page = 1;
	private int PSWD = 0;
	/**
	 * Shared command buffer for the current label. Every label starts with "^QXXXX,0,0", and
	 * StartToPrint overwrites the four X characters with the label length before sending.
	 */
	private StringBuffer sPrintB = new StringBuffer();
	
	/** 呼叫來源 (pos_where) */
	public interface PsaveWhere {
		/**
		 * Values passed as pos_where; only Repeat is tested in this class.
		 */
		int Qposf = 0, Apos = 1, Acust = 2, DataManage = 3, Repeat = 5;
	}
	/** 結帳金額的比對基準 */
	private interface isLTB {
		// 0:last, 1:tot
		// 2:bsum, 
		int last = 0, tot = 1, bsum = 2;
	}	
	
	/**
	 * Indices match the switch in PrintSel; PrintSel overwrites slots 6 to 8 with change
	 * suggestions based on the cash received, and slot 9 stays empty.
	 */
	private String[] menu_S = {
			"印存根聯",
			"印收執聯",
			"印存根聯+收執聯",
			"印存根聯+收執聯+貨運名條", "印貨運名條", "不印",
			"輸出", "", "", "" };
	
	private String TitleName = "";
	/**
	 * Carried balance from this customer's other forms: their payments minus their BSUM, computed
	 * once in onCreate. It is positive when earlier payments exceed earlier totals.
	 */
	private double owlLast = 0;
	/**
	 * Running balance including this form, recomputed by recountOwl as owlLast - dBsum + all
	 * payments; 0 means this form and the history are exactly paid, and a negative value is the
	 * amount still owed.
	 */
	private double owlTot = 0;
	/**
	 * mYear, mMonth and mDay hold the date parsed for the date dialogs; they are reused by both
	 * the now_date and ord_date handlers.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	/**
	 * Customer or vendor contact values read in onCreate; printed in the label headers when not
	 * empty.
	 */
	private String mMobil = "";
	private String mAddress = "";
	int[] locas = new int[18];
	String underLine = "---------------------------------------";
	PItemData data = new PItemData();

	/**
	 * Reads the intent extras, loads the header, fills the views, computes the carried balance and
	 * wires the listeners. The text watchers are attached only after recountOwl, so the setText
	 * calls made while filling the fields do not trigger recounts before owlLast is known.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kind 10 uses posmain10, kinds 20 and 21 use posmain20, and every other kind uses
		// posmain; the title text chosen here is used later by printTitle.
		nKind = getIntent().getIntExtra("pos_qkind", 30);
		mKind = "" + nKind;
		if (nKind == 10) {
			setContentView(R.layout.posmain10);
			TitleName = "廠商進貨單";
		} else if (nKind == 20 || nKind == 21) {
			setContentView(R.layout.posmain20);
			TitleName = (nKind == 20) ? "總倉出貨單" : "門市轉貨單";
		} else if (nKind == 30 || nKind == 31) {
			setContentView(R.layout.posmain);
			TitleName = "銷貨單";
		} else {
			setContentView(R.layout.posmain);
			TitleName = "員工自購單";
		}
		((ListView) findViewById(R.id.list_pitem)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_btn)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.line_saves)).setVisibility(View.VISIBLE);

		mMode = getIntent().getIntExtra("pos_mode", 0);
		mWhere = getIntent().getIntExtra("pos_where", PsaveWhere.Apos);
		mFno = getIntent().getStringExtra("pos_formno");
		nPart = getIntent().getIntExtra("pos_npart", 0);
		nGroup = getIntent().getIntExtra("pos_group", 0);

		// Loads the header for mFno and mKind. Later steps call string methods on mIsconfirm,
		// mIscheck, mHandno, mFinedate, mOrddate and mFormdate, so these must be non-null in the
		// returned object.
		data = DBUtil.PItem.getData(QPosSave.this, mFno, mKind, true);
		// A confirmed form switches to update mode: isChf changes the now_save label and later
		// toast texts.
		if (data.mIsconfirm.equalsIgnoreCase("Y")) {
			isChf = 1;
			((Button) findViewById(R.id.now_save)).setText("重新確認結帳");
		}
		// A pre-order that is not yet confirmed sets isChk, which relabels owl_save and changes
		// the ord_save toast.
		if (data.mIscheck.equalsIgnoreCase("Y") && data.mIsconfirm.equalsIgnoreCase("N")) {
			isChk = 1;
			((Button) findViewById(R.id.owl_save)).setText("重新預購結帳");
		}
		
		// Rereads the company setting. It must split into at least 9 comma-separated parts, or the
		// copy loop throws ArrayIndexOutOfBoundsException; the same rule holds for BAR_IP below.
		String[] bttns = Utilis.getIni(QPosSave.this, "USER", "COMPANY", 9).split(",");
		for (int i = 0; i <= 8; i++) {
			compStr[i] = bttns[i];
		}
		// Fills the static barStr, so the item line style used by Printer follows the most
		// recently created instance.
		bttns = Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 9).split(",");
		for (int i = 0; i <= 8; i++) {
			barStr[i] = bttns[i];
		}
		((Button) findViewById(R.id.btn_fno)).setText(mFno);
		((Button) findViewById(R.id.btn_date)).setText(data.mFormdate);
		((Button) findViewById(R.id.btn_emp)).setText(data.mEmpid + "/" + data.mEmpname);
		((Button) findViewById(R.id.btn_custp)).setText(data.mUser + "/" + data.mUsername);
		((Button) findViewById(R.id.btn_dept)).setText(data.mDeptno);
		((Button) findViewById(R.id.btn_receive)).setText("$" + data.dAsum);
		((Button) findViewById(R.id.btn_inc)).setText("");
		((Button) findViewById(R.id.btn_mic)).setText("");
		// mHandno is split on "-": "12-3" shows 12 and 3, while a value without a dash fills only
		// btn_inc. An empty value splits to one empty element, so btn_inc stays blank.
		String[] arrayW = data.mHandno.split("-");
		if (arrayW.length > 0) ((Button) findViewById(R.id.btn_inc)).setText(arrayW[0]);
		if (arrayW.length > 1) ((Button) findViewById(R.id.btn_mic)).setText(arrayW[1]);
		((Button) findViewById(R.id.owl_bsum)).setText(""+data.dBsum); // 倒算之後實收

		// An amount is shown only when its integer part is nonzero; the (int) cast truncates, so
		// 0.5 leaves the field blank and the watcher would later read it as empty.
		if ((int) data.dDismoney != 0) 
			((android.widget.EditText) findViewById(R.id.dismoney))
					.setText("" + data.dDismoney);
		if ((int) data.dOrdcash != 0) 
			((android.widget.EditText) findViewById(R.id.ord_cash))
					.setText("" + data.dOrdcash);
		if ((int) data.dOrdcard != 0) 
			((android.widget.EditText) findViewById(R.id.ord_card))
					.setText("" + data.dOrdcard);
		if ((int) data.dCash != 0) 
			((android.widget.EditText) findViewById(R.id.now_cash))
					.setText("" + data.dCash);
		if ((int) data.dCard != 0) 
			((android.widget.EditText) findViewById(R.id.now_card))
					.setText("" + data.dCard);
		if ((int) data.dAtm != 0) 
			((android.widget.EditText) findViewById(R.id.now_atm))
					.setText("" + data.dAtm);
		if ((int) data.dTrcash != 0) 
			((android.widget.EditText) findViewById(R.id.now_trcash))
					.setText("" + data.dTrcash);
		((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
		((Button) findViewById(R.id.now_date)).setText(data.mFinedate);

		((Button) findViewById(R.id.owl_ilast)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_itot)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_ibsum)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_last)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_tot)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_bsum)).setOnClickListener(new MainClick());

		// When DEPT field 5 is 1 for purchase or transfer kinds (10, 20, 21), the three balance
		// value buttons are hidden; the owl_i* selector buttons stay visible.
		if (Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "DEPT", 5)) == 1
				&& (nKind == 10 ||
					nKind == 20 ||
					nKind == 21)) {
			((Button) findViewById(R.id.owl_last)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.owl_tot)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.owl_bsum)).setVisibility(View.INVISIBLE);
		}
		((Button) findViewById(R.id.idismoney)).setOnClickListener(new MainClick());
		((android.widget.EditText) findViewById(R.id.dismoney)).setOnClickListener(new MainClick());

		((Button) findViewById(R.id.owl_save)).setOnClickListener(new MainClick());

		((Button) findViewById(R.id.now_icash)).setOnClickListener(new MainClick());
		((android.widget.EditText) findViewById(R.id.now_cash)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_iatm)).setOnClickListener(new MainClick());
		((android.widget.EditText) findViewById(R.id.now_atm)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_itrcash)).setOnClickListener(new MainClick());
		((android.widget.EditText) findViewById(R.id.now_trcash)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_icard)).setOnClickListener(new MainClick());
		((android.widget.EditText) findViewById(R.id.now_card)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_save)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_izero)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_date)).setOnClickListener(new MainClick());
		
		((Button) findViewById(R.id.ord_icash)).setOnClickListener(new MainClick());
		((android.widget.EditText) findViewById(R.id.ord_cash)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_icard)).setOnClickListener(new MainClick());
		((android.widget.EditText) findViewById(R.id.ord_card)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_izero)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_save)).setOnClickListener(new MainClick());
		
		((Button) findViewById(R.id.idismoney)).setOnLongClickListener(new MainLongClick());
		((Button) findViewById(R.id.ord_icash)).setOnLongClickListener(new MainLongClick());
		((Button) findViewById(R.id.ord_icard)).setOnLongClickListener(new MainLongClick());
		((Button) findViewById(R.id.now_save)).setOnLongClickListener(new MainLongClick());

		((android.widget.EditText) findViewById(R.id.dismoney)).setSelected(true);

		// Computes the carried balance over this customer's other forms of the same kind. Unless
		// DEPT_SEND field 6 is 2, pre-orders (ISCHECK Y with ISCONFIRM N) count as well as
		// confirmed forms.
		try {
			SQLiteDatabase db = Utilis.getDB(QPosSave.this);
			StringBuffer mBuf = new StringBuffer();
			mBuf.append("select sum(BSUM) as BSUMS,");
			mBuf.append("sum(CASH) as CASHS,sum(CARD) as CARDS,");
			mBuf.append("sum(ATM) as ATMS,sum(TRCASH) as TRCASHS,");
			mBuf.append("sum(ORDCASH) as ORDCASHS,sum(ORDCARD) as ORDCARDS");
			mBuf.append(" from qhead");
			if (Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "DEPT_SEND", 6)) != 2)
				mBuf.append(" where (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))"); // 已做結帳 或是預購
			else
				mBuf.append(" where ISCONFIRM='Y'"); // 已做結帳
			mBuf.append(" and QKIND=?");
			mBuf.append(" and USER=?");
			// "not in (?)" with one bound value excludes exactly the current form, so its own
			// amounts are not counted twice.
			mBuf.append(" and FORMNO not in (?)");
			Cursor cursor = db.rawQuery(mBuf.toString(),
					new String[] { mKind, String.valueOf(data.mUser), String.valueOf(mFno) });
			// An aggregate query without GROUP BY yields one row, so the else branch is reached
			// only when the cursor is empty.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Example: other forms with payments totalling 5000 and BSUM totalling 4800 give
				// owlLast = 200.
				owlLast = cursor.getDouble(cursor.getColumnIndex("CASHS"))
						+ cursor.getDouble(cursor.getColumnIndex("ATMS"))
						+ cursor.getDouble(cursor.getColumnIndex("CARDS"))
						+ cursor.getDouble(cursor.getColumnIndex("ORDCASHS"))
						+ cursor.getDouble(cursor.getColumnIndex("ORDCARDS"))
						- cursor.getDouble(cursor.getColumnIndex("BSUMS"));
			} else
				owlLast = 0;
			cursor.close();
			// recountOwl at the end of onCreate recomputes owlTot from the same inputs and
			// rewrites the owl_tot button, so this value is only shown briefly.
			owlTot = owlLast + data.dBsum - data.dCash  
					- data.dAtm - data.dCard - data.dOrdcash - data.dOrdcard;
			
			// Vendors (kind 10) are looked up in qfact and all other kinds in qcust; only the
			// first matching row is used, and a missing row leaves both strings empty.
			String SQLC = "select MOBIL,ADDRESS from qcust where CUSTNO=?";
			if (mKind.equalsIgnoreCase("10")) SQLC = "select MOBIL,ADDRESS from qfact where FACTNO=?";
			Cursor cursor1 = db.rawQuery(SQLC, new String[] { String.valueOf(data.mUser) });
			if (cursor1.getCount() > 0) {
				cursor1.moveToFirst();
				mMobil = cursor1.getString(0);
				mAddress = cursor1.getString(1);
			}
			
			db.close();	
			cursor1.close();
		} catch (SQLException sql) {

		}

		((Button) findViewById(R.id.owl_last)).setText(""+owlLast);
		((Button) findViewById(R.id.owl_tot)).setText(""+owlTot);

		// Sets dBsum and owlTot for the loaded amounts, and fills the settlement and order dates
		// when those amounts are nonzero.
		recountOwl(mMode);
		((android.widget.EditText) findViewById(R.id.dismoney)).addTextChangedListener(watcherPrice);
		((android.widget.EditText) findViewById(R.id.now_cash)).addTextChangedListener(watcherPrice);
		((android.widget.EditText) findViewById(R.id.now_trcash)).addTextChangedListener(watcherPrice);
		((android.widget.EditText) findViewById(R.id.now_card)).addTextChangedListener(watcherPrice);
		((android.widget.EditText) findViewById(R.id.now_atm)).addTextChangedListener(watcherPrice);
		((android.widget.EditText) findViewById(R.id.ord_cash)).addTextChangedListener(watcherPrice);
		((android.widget.EditText) findViewById(R.id.ord_card)).addTextChangedListener(watcherPrice);
		
		// Reprint requests skip editing and open the print menu immediately.
		if (mWhere == PsaveWhere.Repeat) PrintSel();
	}
	
	/**
	 * One listener class serves every button and amount field; each tap vibrates and then
	 * dispatches on the view id. Amounts changed here go through setText, which fires
	 * watcherPrice, so data and owlTot are recomputed from the screen.
	 */
	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QPosSave.this);
			switch (id) {
				case R.id.idismoney:
					// The rounding discount applies only while dAsum equals dBsum. Since dBsum =
					// dAsum - dDismoney + dTrcash, that holds, for example, when neither a
					// discount nor a freight amount is set; otherwise the discount is cleared.
					if (data.dAsum != data.dBsum) {
						data.dDismoney = 0;
						((android.widget.EditText) findViewById(R.id.dismoney)).setText("");
					} else {
						// Example: dAsum 1237 gives a discount of 7, and the watcher then
						// recomputes dBsum as 1230. A long press uses % 100 and gives 37.
						data.dDismoney = data.dAsum % 10;
						((android.widget.EditText) findViewById(R.id.dismoney)).setText("" + data.dDismoney);
					}
					// A changed total makes the entered now-payments stale, so clearNow wipes them
					// when a settlement date had been set.
					clearNow();
					break;
				case R.id.now_icash:
					// Fills cash so that the check for the current mode passes. Example: owlLast
					// 200, dBsum 950, no payments, so owlTot = -750. tot mode: cash = 750, and the
					// new owlTot is 0. bsum mode: cash = 750 + 200 = 950, and owlTot becomes 200 =
					// owlLast. last mode: cash = 750 - 950 = -200.
					switch(LTB) {
					case isLTB.last : data.dCash = owlTot * -1 + data.dCash - data.dBsum; break;
					case isLTB.tot  : data.dCash = owlTot * -1 + data.dCash; break;
					case isLTB.bsum : data.dCash = owlTot * -1 + data.dCash + owlLast; break;
					}
					((android.widget.EditText) findViewById(R.id.now_cash)).setText("" + data.dCash);
					// Supplies a settlement date when none exists, so the saved payment carries a
					// date.
					getFormdate();
					
					((Button) findViewById(R.id.now_date)).setText(data.mFinedate);
					break;
				// The same formulas as now_icash, applied to the card amount.
				case R.id.now_icard:
					switch(LTB) {
					case isLTB.last : data.dCard = owlTot * -1 + data.dCard - data.dBsum; break;
					case isLTB.tot  : data.dCard = owlTot * -1 + data.dCard; break;
					case isLTB.bsum : data.dCard = owlTot * -1 + data.dCard + owlLast; break;
					}
					((android.widget.EditText) findViewById(R.id.now_card)).setText("" + data.dCard);
					getFormdate();
					((Button) findViewById(R.id.now_date)).setText(data.mFinedate);
					break;
				// The same formulas as now_icash, applied to the ATM amount.
				case R.id.now_iatm:
					switch(LTB) {
					case isLTB.last : data.dAtm = owlTot * -1 + data.dAtm - data.dBsum; break;
					case isLTB.tot  : data.dAtm = owlTot * -1 + data.dAtm; break;
					case isLTB.bsum : data.dAtm = owlTot * -1 + data.dAtm + owlLast; break;
					}
					((android.widget.EditText) findViewById(R.id.now_atm)).setText("" + data.dAtm);
					getFormdate();
					((Button) findViewById(R.id.now_date)).setText(data.mFinedate);
					break;
				case R.id.ord_icash:
					// Each tap adds 100 to the order cash, and a long press adds 500; an empty
					// order date defaults to the form date so the amount is kept on save.
					data.dOrdcash = data.dOrdcash + 100;
					((android.widget.EditText) findViewById(R.id.ord_cash)).setText("" + data.dOrdcash);
					if (data.mOrddate.length() <= 0) {
						data.mOrddate = data.mFormdate;
						((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
					}
					clearNow();
					break;
				case R.id.ord_icard:
					data.dOrdcard = data.dOrdcard + 100;
					((android.widget.EditText) findViewById(R.id.ord_card)).setText("" + data.dOrdcard);
					if (data.mOrddate.length() <= 0) {
						data.mOrddate = data.mFormdate;
						((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
					}
					clearNow();
					break;
				// Tapping an amount field opens the calculator dialog, which writes its result
				// back into that field.
				case R.id.dismoney:
				case R.id.now_cash:
				case R.id.now_atm:
				case R.id.now_card:
				case R.id.now_trcash:
				case R.id.ord_cash:
				case R.id.ord_card:
					showComputer(id);
					break;
				// The i-prefixed button and the value button of each pair select the same mode.
				case R.id.owl_ilast:
				case R.id.owl_last:
					LTB = isLTBS(isLTB.last);
					break;
				case R.id.owl_itot:
				case R.id.owl_tot:
					LTB = isLTBS(isLTB.tot);
					break;
				case R.id.owl_ibsum:
				case R.id.owl_bsum:
					LTB = isLTBS(isLTB.bsum);
					break;
				// getFormdate runs first so mFinedate is non-empty before parsing. Parsing reads
				// fixed positions (year 0-4, month 5-7, day 8-10) and needs at least 10
				// characters; the month is reduced by 1 because Calendar months start at 0.
				case R.id.now_date:
					getFormdate();
					mYear = Utilis.toInt(data.mFinedate.substring(0, 4));
					mMonth = Utilis.toInt(data.mFinedate.substring(5, 7));
					mDay = Utilis.toInt(data.mFinedate.substring(8,10));
					Calendar cc = Calendar.getInstance();
					cc.set(Calendar.YEAR, mYear);
					cc.set(Calendar.MONTH, mMonth - 1);
					cc.set(Calendar.DAY_OF_MONTH, mDay);
					
					Utilis.showDateDialog(QPosSave.this, "請輸入正確交易日期", cc, new IDateDialog() {
			                public void onDateDialogFinish(String date, int year, int monthOfYear, int dayOfMonth) {
			                	((Button) findViewById(R.id.now_date)).setText(date);
			                	data.mFinedate = date;
			                }
			            });
					break;
				// The same parsing as now_date, applied to the order date, which defaults to the
				// form date when empty.
				case R.id.ord_date:
					if (data.mOrddate.length() <= 0) 
						data.mOrddate = data.mFormdate;
					mYear = Utilis.toInt(data.mOrddate.substring(0, 4));
					mMonth = Utilis.toInt(data.mOrddate.substring(5, 7));
					mDay = Utilis.toInt(data.mOrddate.substring(8,10));
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, mYear);
					c.set(Calendar.MONTH, mMonth - 1);
					c.set(Calendar.DAY_OF_MONTH, mDay);
					
					Utilis.showDateDialog(QPosSave.this, "請輸入正確交易日期", c, new IDateDialog() {
			                public void onDateDialogFinish(String date, int year, int monthOfYear, int dayOfMonth) {
			                	((Button) findViewById(R.id.ord_date)).setText(date);
			                	data.mOrddate = date;
			                }
			            });
					break;
				case R.id.now_izero:
					clearNow();
					break;
				// Clears order cash, order card and the order date, then the now-payments too,
				// since the balance they were entered against has changed.
				case R.id.ord_izero:
					data.dOrdcash = 0;
					((android.widget.EditText) findViewById(R.id.ord_cash)).setText("");
					data.dOrdcard = 0;
					((android.widget.EditText) findViewById(R.id.ord_card)).setText("");
					data.mOrddate = "";
					((Button) findViewById(R.id.ord_date)).setText("");
					clearNow();
					break;
				// Pre-order save: the header gets ISCHECK Y and ISCONFIRM N, and the now-payment
				// columns are not touched.
				case R.id.ord_save:
					SQLiteDatabase dbo = Utilis.getDB(QPosSave.this);
					String[] args0 = { mFno };
					ContentValues value0 = new ContentValues();
					value0.put("DEPTNO", data.mDeptno);
					value0.put("BSUM", data.dBsum);
					if (data.dDismoney != 0)
						value0.put("DISMONEY", data.dDismoney);
					else
						value0.put("DISMONEY", 0);
					// Order amounts and date are stored when either order amount is nonzero or
					// BSUM is positive; otherwise zeros are stored and an empty order date
					// defaults to the form date.
					if (data.dOrdcash != 0 || data.dOrdcard != 0 || data.dBsum > 0) {
						value0.put("ORDCASH", data.dOrdcash);
						value0.put("ORDCARD", data.dOrdcard);
						value0.put("ORDDATE", data.mOrddate);
					} else {
						value0.put("ORDCASH", 0);
						value0.put("ORDCARD", 0);
						if (data.mOrddate.length() <= 0) data.mOrddate = data.mFormdate; 
						value0.put("ORDDATE", data.mOrddate);
					}
					data.mIscheck = "Y"; value0.put("ISCHECK", "Y");
					data.mIsconfirm = "N"; value0.put("ISCONFIRM", "N");
					value0.put("BANKNAME",mBankn);
					// A TR value of Y0 is stored as TR Y1 with ID 1006; any other value stores the
					// form kind in both columns.
					if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value0.put("TR", "Y1");
					else value0.put("TR", mKind); 
					if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value0.put("ID", "1006");
					else value0.put("ID", mKind); 
					// Stores characters 2 to 13 of DateUtil.getSystemTime() as the change time.
					value0.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));					
					// update returns the number of matched rows; qitems is synchronised only when
					// the header row exists.
					int success0 = dbo.update("qhead", value0, "FORMNO=?", args0);
					dbo.close();
					if (success0 != 0) maintainQItems();
					
					if (isChk == 1) Toast.makeText(QPosSave.this, mFno + "已經成功更新預購結帳!!  "
							+ success0, Toast.LENGTH_SHORT).show();
					else Toast.makeText(QPosSave.this, mFno + "已經成功完成預購結帳!!  "
							+ success0, Toast.LENGTH_SHORT).show();
					// An unconfirmed form with a settlement date stays open so the user can finish
					// the now-settlement; without a date the activity returns OK, may open the
					// drawer, and then prints or finishes.
					if (isChf == 0) {
						if (data.mFinedate.length() > 0) {
							Toast.makeText(QPosSave.this, mFno + "請繼續完成即時結帳!!", Toast.LENGTH_SHORT).show();
						} else {
							modify = 1;
							Intent intentS = new Intent();
							intentS.putExtra("QPosSave_modify", modify);
							setResult(RESULT_OK, intentS);
							// The drawer opens only for cash, order cash or freight amounts, and
							// only when BAR_IP field 7 equals one of the two listed values; card
							// or ATM payments alone never open it.
							if (data.dCash != 0 || data.dOrdcash != 0 || data.dTrcash != 0) {
								if(Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 
										|| Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9100)
									Utilis.openCashDraw(QPosSave.this);
							}
							// compStr[7] equal to "0" finishes without printing.
							if (!compStr[7].equalsIgnoreCase("0"))  PrintSel();
							else QPosSave.this.finish();
						}
					} else {
						Toast.makeText(QPosSave.this, mFno + "請繼續完成即時結帳!!", Toast.LENGTH_SHORT).show();
					}
					break;
				// Confirmed settlement; it saves only when the balance check for the current LTB
				// mode passes.
				case R.id.now_save:
					String[] args = { mFno };
					ContentValues value = new ContentValues();
					int oOk = 0;
					value.put("DEPTNO", data.mDeptno);
					value.put("BSUM", data.dBsum);
					if (data.dDismoney != 0)
						value.put("DISMONEY", data.dDismoney);
					else
						value.put("DISMONEY", 0);
					// last mode always passes; tot requires owlTot to be exactly 0; bsum requires
					// owlTot to equal owlLast, meaning this form alone is fully paid. The values
					// are doubles compared with ==, so they must match exactly.
					switch (LTB) {
					case isLTB.last:
						oOk = 1;
						break;
					case isLTB.tot:
						if (owlTot == 0) oOk = 1;
						break;
					case isLTB.bsum:
						if (owlTot == owlLast) oOk = 1;
						break;
					}
					if (oOk == 1) { // 確認金額是否正確
						SQLiteDatabase db = Utilis.getDB(QPosSave.this);
						// && binds tighter than ||, so the now-payments are zeroed when all four
						// are zero or when there is no settlement date. Example: cash 500 with an
						// empty date is stored as 0.
						if (data.dCash == 0 && data.dCard == 0 && data.dAtm == 0 && data.dTrcash == 0 || data.mFinedate.length() <= 0) {
							data.dCash = 0; value.put("CASH", 0);
							data.dCard = 0; value.put("CARD", 0);
							data.dTrcash = 0; value.put("TRCASH", 0);
							data.dAtm = 0; value.put("ATM", 0);
							data.mFinedate="";  value.put("FINEDATE", data.mFinedate);
						} else {
							value.put("CASH", data.dCash);
							value.put("TRCASH", data.dTrcash);
							value.put("CARD", data.dCard);
							value.put("ATM", data.dAtm);
							value.put("FINEDATE", data.mFinedate);
						}
						// Order amounts are kept only together with an order date; without a date
						// they are zeroed in both data and the row.
						if (data.dOrdcash != 0 || data.dOrdcard != 0) {
							if (data.mOrddate.length() <= 0) {
								value.put("ORDCASH", 0); data.dOrdcash = 0; 
								value.put("ORDCARD", 0); data.dOrdcard = 0;
								data.mOrddate = ""; value.put("ORDDATE", "");
							} else {
								value.put("ORDCASH", data.dOrdcash); 
								value.put("ORDCARD", data.dOrdcard); 
								value.put("ORDDATE", data.mOrddate);
							}
						} else {
							value.put("ORDCASH", 0); data.dOrdcash = 0; 
							value.put("ORDCARD", 0); data.dOrdcard = 0;
							data.mOrddate = ""; value.put("ORDDATE", "");
						}
						
						// The confirmed state is ISCONFIRM Y with ISCHECK N; maintainQItems copies
						// it into the item rows.
						data.mIsconfirm = "Y"; value.put("ISCONFIRM", "Y");
						data.mIscheck = "N"; value.put("ISCHECK", "N");
						value.put("BANKNAME", mBankn);
						if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value.put("TR", "Y1");
						else value.put("TR", mKind);  
						if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value.put("ID", "1006");
						else value.put("ID", mKind);  
						value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
						
						int success = db.update("qhead", value, "FORMNO=?", args);
						db.close();
						// The result, drawer and print steps run only when the header row was
						// updated.
						if (success != 0) {
							maintainQItems();
							if (isChf == 1) Toast.makeText(QPosSave.this, mFno + "已經成功更新預購結帳!!",Toast.LENGTH_SHORT).show();
							else Toast.makeText(QPosSave.this, mFno + "已經成功完成預購結帳!!",Toast.LENGTH_SHORT).show();
							modify = 1;
							Intent intentS = new Intent();
							intentS.putExtra("QPosSave_modify", modify);
							setResult(RESULT_OK, intentS);
							if (data.dCash != 0 || data.dOrdcash != 0 || data.dTrcash != 0) {
									if(Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 
											|| Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9100)
										Utilis.openCashDraw(QPosSave.this);
							}
							if (!compStr[7].equalsIgnoreCase("0"))  PrintSel();
							else QPosSave.this.finish();
						}
					} else 
						Toast.makeText(QPosSave.this, mFno + "請檢查結帳金額是否正確!!",Toast.LENGTH_SHORT).show();

					break;
				// Direct settlement: saves whatever amounts are entered without a balance check,
				// and derives the status from which amounts are present.
				case R.id.owl_save:
					if (data.mFno.equalsIgnoreCase(mBankn+"5"+data.mUser)) {
						Toast.makeText(QPosSave.this, "保留單不可以直接結帳!!", Toast.LENGTH_SHORT).show();
						break;
					}
					SQLiteDatabase db = Utilis.getDB(QPosSave.this);
					int ordchk=0; int nowchk=0;
					String[] args1 = { mFno };
					ContentValues value1 = new ContentValues();
					value1.put("DEPTNO", data.mDeptno);
					value1.put("BSUM", data.dBsum);
					if (data.dDismoney != 0)
						value1.put("DISMONEY", data.dDismoney);
					else
						value1.put("DISMONEY", 0);
					// Only order amounts, with no now-payment, save as a pre-order (ISCHECK Y,
					// ISCONFIRM N). Any now-payment, or no amounts at all, saves as confirmed.
					if (data.dOrdcash != 0 || data.dOrdcard != 0) ordchk = 1;
					if (data.dCash != 0 || data.dCard != 0 || data.dAtm != 0 || data.dTrcash != 0) nowchk = 1;
					if (data.dCash != 0) value1.put("CASH", data.dCash);
					else value1.put("CASH", 0);
					if (data.dTrcash != 0) value1.put("TRCASH", data.dTrcash);
					else value1.put("TRCASH", 0);
					if (data.dCard != 0) value1.put("CARD", data.dCard);
					else value1.put("CARD", 0);
					if (data.dAtm != 0) value1.put("ATM", data.dAtm);
					else value1.put("ATM", 0);
					if (data.dOrdcash != 0) value1.put("ORDCASH", data.dOrdcash);
					else value1.put("ORDCASH", 0);
					if (data.dOrdcard != 0) value1.put("ORDCARD", data.dOrdcard);
					else value1.put("ORDCARD", 0);
					if (ordchk == 1 && nowchk != 1) {
						data.mIscheck = "Y"; value1.put("ISCHECK", "Y");
						data.mIsconfirm = "N"; value1.put("ISCONFIRM", "N");
					} else {
						data.mIscheck = "N"; value1.put("ISCHECK", "N");
						data.mIsconfirm = "Y"; value1.put("ISCONFIRM", "Y");
					}
					
					// Both dates are stored as they stand; unlike now_save, nothing is cleared
					// when a date is missing.
					value1.put("FINEDATE", data.mFinedate);
					value1.put("ORDDATE", data.mOrddate);
					value1.put("BANKNAME", mBankn);
					if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value1.put("TR", "Y1");
					else value1.put("TR", mKind); 
					if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value1.put("ID", "1006");
					else value1.put("ID", mKind); 
					value1.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
					
					int success1 = db.update("qhead", value1, "FORMNO=?", args1);
					db.close();
					// Only the qitems sync and the toast depend on a matched row; the result,
					// drawer and print steps below run in either case.
					if (success1 != 0) {
						maintainQItems();
						if (isChk == 1 || isChf == 1) Toast.makeText(QPosSave.this, mFno + "已經成功更新!!",Toast.LENGTH_SHORT).show();
						else  Toast.makeText(QPosSave.this, mFno + "已經成功結帳!!",Toast.LENGTH_SHORT).show();
					}
					modify = 1;
					Intent intentS = new Intent();
					intentS.putExtra("QPosSave_modify", modify);
					setResult(RESULT_OK, intentS);
					if (data.dCash != 0 || data.dOrdcash != 0 || data.dTrcash != 0) {
							if(Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 
									|| Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9100)
								Utilis.openCashDraw(QPosSave.this);
					}
					if (!compStr[7].equalsIgnoreCase("0"))  PrintSel();
					else QPosSave.this.finish();
					break;
				// Leaves without saving; QPosSave_modify 0 and RESULT_CANCELED tell the caller
				// nothing changed.
				case R.id.ord_exit:
				case R.id.now_exit:
					modify = 0;
					Intent intentS0 = new Intent();
					intentS0.putExtra("QPosSave_modify", modify);
					setResult(RESULT_CANCELED, intentS0);
					QPosSave.this.finish();
					break;
			}
		}
	}
	
	/**
	 * Handles long presses on four views. Returning true consumes the press so no click follows,
	 * while unknown ids return false and fall through.
	 */
	class MainLongClick implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QPosSave.this);
			switch (id) {
				case R.id.idismoney:
					if (data.dAsum != data.dBsum) {
						data.dDismoney = 0;
						((android.widget.EditText) findViewById(R.id.dismoney)).setText("");
					} else {
						data.dDismoney = data.dAsum  % 100;
						((android.widget.EditText) findViewById(R.id.dismoney)).setText("" + data.dDismoney);
					}
					clearNow();
					break;
				case R.id.ord_icard:
					data.dOrdcard = data.dOrdcard + 500;
					((android.widget.EditText) findViewById(R.id.ord_card)).setText("" + data.dOrdcard);
					if (data.mOrddate.length() <= 0) {
						data.mOrddate = data.mFormdate;
						((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
					}
					clearNow();
					break;
				case R.id.ord_icash:
					data.dOrdcash = data.dOrdcash + 500;
					((android.widget.EditText) findViewById(R.id.ord_cash)).setText("" + data.dOrdcash);
					if (data.mOrddate.length() <= 0) {
						data.mOrddate = data.mFormdate;
						((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
					}
					clearNow();
					break;
				// The discount dialog offers weighted-average discount (pos 0), tail discount (pos
				// 1) and back (pos 2, which does nothing).
				case R.id.now_save:
					if (data.mFno.equalsIgnoreCase(mBankn+"5"+data.mUser)) {
						Toast.makeText(QPosSave.this, "保留單不可以直接結帳!!", Toast.LENGTH_SHORT).show();
						break;
					}
					DialogUtilis.showDialog(QPosSave.this, "請選擇折讓方式[尾數折讓][加權平均折讓]",
							-1, new String[]{"加權平均折讓","尾數折讓","返回"}, new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch(pos) {
								case 0:
									// 加權平均
									int lowDisc = Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "DEPT", (4)));
									if (lowDisc < 2) lowDisc = 10;
									SQLiteDatabase db = Utilis.getDB(QPosSave.this);
									StringBuffer mBuf = new StringBuffer();
									// The price column is P plus data.nTrade and the quantity
									// column is UNIT plus the kind's first digit plus 0, e.g.
									// nTrade 2 with kind 30 reads P2 and UNIT30.
									mBuf.append("select GOODSNOS,P0,P1,P2,P3,P4,P5,"+"UNIT"+mKind.substring(0,1)+"0 from qitems");
									mBuf.append(" where FORMNO=?");
									Cursor csI = db.rawQuery(mBuf.toString(), new String[] { String.valueOf(mFno) });
									double sumI = 0;
									if (csI.getCount() > 0) {
										getFormdate();
										csI.moveToFirst();
										for (int i=0;i < csI.getCount();i++) {
											sumI=sumI+ csI.getDouble(csI.getColumnIndex("P"+data.nTrade))*csI.getDouble(csI.getColumnIndex("UNIT"+mKind.substring(0, 1)+"0"));
											csI.moveToNext();
										}
										// The paid amount becomes both the new total and the new
										// list sum: all payments minus freight.
										data.dBsum = data.dCash + data.dAtm + data.dCard + data.dOrdcash + data.dOrdcard - data.dTrcash;
										data.dAsum = data.dBsum;
										// Nothing priced and nothing paid confirms the form with
										// zero totals.
										if (sumI == 0 && data.dBsum == 0) {
											String[] args5 = { mFno };
											ContentValues value5 = new ContentValues();
											value5.put("DEPTNO", data.mDeptno);
											value5.put("BSUM", 0);
											value5.put("ASUM", 0);
											value5.put("DISMONEY", 0);
											data.mIsconfirm = "Y"; value5.put("ISCONFIRM", "Y");
											data.mIscheck = "N"; value5.put("ISCHECK", "N");
											value5.put("FINEDATE", data.mFinedate);
											if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value5.put("TR", "Y1");
											else value5.put("TR", mKind); 
											if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value5.put("ID", "1006");
											else value5.put("ID", mKind); 
											value5.put("BANKNAME", mBankn);
											value5.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
											int success5 = db.update("qhead", value5, "FORMNO=?", args5);
											if (success5 != 0) maintainQItems();
											modify = 1;
											Intent intentS2 = new Intent();
											intentS2.putExtra("QPosSave_modify", modify);
											setResult(RESULT_OK, intentS2);
											if (data.dCash != 0 || data.dOrdcash != 0 || data.dTrcash != 0) {
												if(Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 
													|| Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9100)
														Utilis.openCashDraw(QPosSave.this);
											}
											if (!compStr[7].equalsIgnoreCase("0"))  PrintSel();
											else QPosSave.this.finish();
											
										} else if (sumI > 0 && data.dBsum > 0) {
											// The paid amount must be at least lowDisc percent of
											// the list sum; otherwise the user is told to settle
											// manually.
											if (data.dBsum*100/sumI >= lowDisc) {
												// disI = dBsum * 100 / sumI, i.e. the paid share in
												// percent. Example: list sum 1000, paid 900 gives
												// disI 90.
												double disI = data.dBsum*10000/sumI/100;
												// Every item row of the form gets DISCOUNT disI and
												// SUBPRICE = round(price * quantity * disI / 100).
												// Example: price 200, quantity 2, disI 90 gives 360.
												// Each row is rounded separately, so the sum can
												// differ slightly from BSUM.
												db.execSQL("update qitems set DISCOUNT= '"+disI+"',SUBPRICE= round( P"+data.nTrade+" * UNIT"+mKind.substring(0, 1)+"0 * "+disI+"/100 ) where FORMNO=?",
														new Object[] { String.valueOf(mFno) });	
												String[] args2 = { mFno };
												ContentValues value2 = new ContentValues();
												value2.put("DEPTNO", data.mDeptno);
												value2.put("BSUM", data.dBsum);
												value2.put("ASUM", data.dAsum);
												value2.put("DISMONEY", 0);
												// Without cash or card the settlement date is
												// cleared, and order amounts are kept only with an
												// order date.
												if (data.dCash == 0 && data.dCard == 0) {
													value2.put("CASH", 0);
													value2.put("CARD", 0);
													value2.put("FINEDATE",  ""); 
													if (data.dOrdcash != 0 || data.dOrdcard != 0) {
														if (data.mOrddate.length() <= 0)  {
															value2.put("ORDCASH", 0); value2.put("ORDCARD", 0);
															value2.put("ORDDATE", "");
														} else {
															value2.put("ORDCASH", data.dOrdcash);
															value2.put("ORDCARD", data.dOrdcard);
															value2.put("ORDDATE", data.mOrddate); 
														}
													} else {
														value2.put("ORDCASH", 0); value2.put("ORDCARD", 0);
														value2.put("ORDDATE", "");
													}
												} else {
													value2.put("CASH", data.dCash);
													value2.put("CARD", data.dCard);
													value2.put("FINEDATE", data.mFinedate); 
												}
												data.mIsconfirm = "Y"; value2.put("ISCONFIRM", "Y");
												data.mIscheck = "N"; value2.put("ISCHECK", "N");
												value2.put("ATM", data.dAtm);
												value2.put("TRCASH", data.dTrcash);
												value2.put("BANKNAME", mBankn);
												if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value2.put("TR", "Y1");
												else value2.put("TR", mKind);  
												if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value2.put("ID", "1006");
												else value2.put("ID", mKind);  
												value2.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
												
												int success2 = db.update("qhead", value2, "FORMNO=?", args2);
												if (success2 != 0) {
													maintainQItems();
													if (isChf == 1) Toast.makeText(QPosSave.this, mFno + "已經成功更新預購結帳!!",Toast.LENGTH_SHORT).show(); 
													else Toast.makeText(QPosSave.this, mFno + "已經成功完成預購結帳!!",Toast.LENGTH_SHORT).show();
													modify = 1;
													Intent intentS1 = new Intent();
													intentS1.putExtra("QPosSave_modify", modify);
													setResult(RESULT_OK, intentS1);
													if (data.dCash != 0 || data.dOrdcash != 0 || data.dTrcash != 0) {
														if(Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 
																|| Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9100)
															Utilis.openCashDraw(QPosSave.this);
													}
													if (!compStr[7].equalsIgnoreCase("0"))  PrintSel();
													else QPosSave.this.finish();
												}
											} else
												Toast.makeText(QPosSave.this, "請改以手動結帳!!", Toast.LENGTH_SHORT).show();
										} else 
											Toast.makeText(QPosSave.this, "請改以手動結帳!!", Toast.LENGTH_SHORT).show();
									}
									// Closes the database for every branch of case 0, including
									// the manual-settlement messages and an empty item list.
									db.close();	
									csI.close();
									break;
								case 1:
									// 尾數折讓
									SQLiteDatabase db0 = Utilis.getDB(QPosSave.this);
									String[] args0 = { mFno };
									ContentValues value0 = new ContentValues();
									// Tail discount: whatever is not paid becomes the discount.
									// Example: dAsum 1000 and cash 950 give BSUM 950 and DISMONEY
									// 50.
									double DD = data.dCash + data.dAtm + data.dCard + data.dOrdcash + data.dOrdcard - data.dTrcash;
									data.dBsum = DD;
									data.dDismoney = data.dAsum - DD;
									value0.put("DEPTNO", data.mDeptno);
									value0.put("BSUM", data.dBsum);
									if (DD != 0)
										value0.put("DISMONEY", data.dDismoney);
									else
										value0.put("DISMONEY", 0);
									
									if (data.dOrdcash != 0 || data.dOrdcard != 0) {
										value0.put("ORDCASH", data.dOrdcash);
										value0.put("ORDCARD", data.dOrdcard);
										value0.put("ORDDATE", data.mOrddate); 
									} else {
										value0.put("ORDCASH", 0);
										value0.put("ORDCARD", 0);
										value0.put("ORDDATE", "");
									}
									// Without cash or card the settlement date is cleared; ATM and
									// freight are still written below as entered.
									if (data.dCash == 0 && data.dCard == 0) {
										value0.put("CASH", 0);
										value0.put("CARD", 0);
										value0.put("FINEDATE", ""); 
										data.mIsconfirm = "Y"; value0.put("ISCONFIRM", "Y");
									} else {
										value0.put("CASH", data.dCash);
										value0.put("CARD", data.dCard);
										value0.put("FINEDATE", data.mFinedate); 
									}
									data.mIsconfirm = "Y"; value0.put("ISCONFIRM", "Y");
									data.mIscheck = "N"; value0.put("ISCHECK", "N");
									value0.put("ATM", data.dAtm);
									value0.put("TRCASH", data.dTrcash);
									value0.put("BANKNAME", mBankn);
									if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value0.put("TR", "Y1");
									else value0.put("TR", mKind);  
									if (data.mTR != null && data.mTR.equalsIgnoreCase("Y0")) value0.put("ID", "1006");
									else value0.put("ID", mKind);  
									value0.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
									
									int success0 = db0.update("qhead", value0, "FORMNO=?", args0);
									db0.close();
									if (success0 != 0) {
										maintainQItems();
										modify = 1;
										Intent intentS1 = new Intent();
										intentS1.putExtra("QPosSave_modify", modify);
										setResult(RESULT_OK, intentS1);
										if (data.dCash != 0 || data.dOrdcash != 0 || data.dTrcash != 0) {
											if(Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 
													|| Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9100)
												Utilis.openCashDraw(QPosSave.this);
										}
										if (!compStr[7].equalsIgnoreCase("0"))  PrintSel();
										else QPosSave.this.finish();
									}
									break;
								}
						}
					});
					break;
				default:
					return false;
			}
			return true;
		}
		
	}

	/**
	 * Opens the calculator dialog for one amount field. OK writes the calculator display into that
	 * field, and Cancel leaves the field unchanged.
	 */
	private void showComputer(int vid) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				this);
		final View root = getLayoutInflater().inflate(R.layout.dlg_computer, null);
		final Calculator calu = new Calculator(this, root);
		final TextView print = (TextView) root.findViewById(R.id.text_print);
		String strValue = ((android.widget.EditText) findViewById(vid)).getText()
				.toString();
		// Seeds the calculator display with the field's current text.
		if (strValue != null && strValue.length() > 0)
			print.setText(strValue);
		
		dialog.setView(root);
		dialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After resultNumber, any operator found past the first character sets the value
				// to 0. A leading minus at index 0 is kept, so "-50" survives while "5+3" becomes
				// 0.
				calu.resultNumber();
				android.widget.EditText edit = (android.widget.EditText) findViewById(vid);
				try {
			        String result = print.getText().toString();
			        if (result != null && result.length() > 0) {
			        	if(result.indexOf("+") > 0)	print.setText("0");
			        	else if(result.indexOf("-") > 0) print.setText("0");
			        	else if(result.indexOf("×") > 0) print.setText("0");
			        	else if(result.indexOf("÷") > 0) print.setText("0");
			        } else print.setText("0");
			        // setText fires watcherPrice, which rereads every field; recountOwl then runs
			        // once more.
			        edit.setText(print.getText().toString());
			        recountOwl(mMode);
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
				calu.clear();
			}
		});
		dialog.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	/**
	 * Does nothing when no settlement date is set. Otherwise it wipes the date and all four
	 * now-payments, and each setText fires watcherPrice.
	 */
	private void clearNow() {
		if (data.mFinedate.length() > 0) {
			data.mFinedate = "";
			((Button) findViewById(R.id.now_date)).setText("");
			data.dCash = 0;
			((android.widget.EditText) findViewById(R.id.now_cash)).setText("");
			data.dTrcash = 0;
			((android.widget.EditText) findViewById(R.id.now_trcash)).setText("");
			data.dCard = 0;
			((android.widget.EditText) findViewById(R.id.now_card)).setText("");
			data.dAtm = 0;
			((android.widget.EditText) findViewById(R.id.now_atm)).setText("");
		}
	}

	/**
	 * Highlights the selected mode's button pair and greys the others. It clears the now-payments
	 * the same way clearNow does, because quick-fill results depend on the mode, and returns check
	 * so the caller can assign it to LTB.
	 */
	private int isLTBS(int check) {
		((Button) findViewById(R.id.owl_last)).setBackgroundResource(R.drawable.keypad_gray);
		((Button) findViewById(R.id.owl_tot)).setBackgroundResource(R.drawable.keypad_gray);
		((Button) findViewById(R.id.owl_bsum)).setBackgroundResource(R.drawable.keypad_gray);
		((Button) findViewById(R.id.owl_ilast)).setBackgroundResource(R.drawable.keypad_gray);
		((Button) findViewById(R.id.owl_itot)).setBackgroundResource(R.drawable.keypad_gray);
		((Button) findViewById(R.id.owl_ibsum)).setBackgroundResource(R.drawable.keypad_gray);
		switch (check) {
		case isLTB.last:
			((Button) findViewById(R.id.owl_last)).setBackgroundResource(R.drawable.keypad_green);
			((Button) findViewById(R.id.owl_ilast)).setBackgroundResource(R.drawable.keypad_green);
			break;
		case isLTB.tot:
			((Button) findViewById(R.id.owl_tot)).setBackgroundResource(R.drawable.keypad_green);
			((Button) findViewById(R.id.owl_itot)).setBackgroundResource(R.drawable.keypad_green);
			break;
		case isLTB.bsum:
			((Button) findViewById(R.id.owl_bsum)).setBackgroundResource(R.drawable.keypad_green);
			((Button) findViewById(R.id.owl_ibsum)).setBackgroundResource(R.drawable.keypad_green);
			break;
		}
		if (data.mFinedate.length() > 0) {
			data.mFinedate = "";
			((Button) findViewById(R.id.now_date)).setText("");
			data.dCash = 0;
			((android.widget.EditText) findViewById(R.id.now_cash)).setText("");
			data.dTrcash = 0;
			((android.widget.EditText) findViewById(R.id.now_trcash)).setText("");
			data.dCard = 0;
			((android.widget.EditText) findViewById(R.id.now_card)).setText("");
			data.dAtm = 0;
			((android.widget.EditText) findViewById(R.id.now_atm)).setText("");
		}
		return (check);
	}

	/**
	 * 餘額計算公式
	 */
	private void recountOwl(int mode) {
		// Example: dAsum 1000, discount 50, freight 30 give dBsum 980; with owlLast 0 and cash
		// 980, owlTot is 0. The mode argument is not read.
		data.dBsum = data.dAsum - data.dDismoney + data.dTrcash;
		owlTot = owlLast - data.dBsum + data.dCash + data.dAtm + data.dCard + data.dOrdcash + data.dOrdcard;
		
		((Button) findViewById(R.id.owl_tot)).setText("" + owlTot);
		((Button) findViewById(R.id.owl_bsum)).setText(""+data.dBsum);
		
		// Any now-payment needs a settlement date, so one is filled in and shown.
		if (data.dCash != 0 || data.dCard != 0 || data.dAtm != 0 || data.dTrcash != 0) {
			getFormdate();
			((Button) findViewById(R.id.now_date)).setText(data.mFinedate);				
		}
		// Order amounts need an order date, which defaults to the form date.
		if (data.dOrdcash != 0 || data.dOrdcard != 0) {
			if (data.mOrddate.length() <= 0) data.mOrddate = data.mFormdate;
			((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);		
		}
	}

	// 是否列印
	private void PrintSel() {
		
		// Change suggestions are built from the cash received. Example RB 1250: slot 6 shows 750,
		// slot 7 shows 250 (500 - 250), and, since RB is above 100, slot 8 shows 50.
		double RB = data.dCash;
		menu_S[6]="找零建議(1)$"+String.valueOf(1000 - RB % 1000);
		if (RB % 500 <= 500) menu_S[7]="找零建議(2)$"+String.valueOf(500 - RB % 500);
		else menu_S[7]="找零建議(2)$"+String.valueOf(100 - RB % 100);
		
		// For RB up to 100, example 80: 80 % 100 is above 50, so the suggestion is 20; for RB 30
		// it is 50 - 30 = 20.
		if (RB <= 100) {
			if (RB % 100 <= 50) menu_S[8]="找零建議(3)$"+String.valueOf(50 - RB % 50);
			else menu_S[8]="找零建議(3)$" +String.valueOf(100 - RB % 100);;
		} else menu_S[8]="找零建議(3)$"+String.valueOf(100 - RB % 100);
		
		Utilis.runVibrate(QPosSave.this);
		DialogUtilis.showDialog(QPosSave.this, "請選擇列印的項目", -1, menu_S, new IDialog(){
			@Override
			public void onDialogFinish(int pos, String choice) {
				// Every choice finishes the activity. Choices 0 to 4 print first, and Printer runs
				// on this callback's thread, including its sleeps.
				switch (pos) {
				// 印存根聯
				case 0: Printer("(存根聯)", 0); QPosSave.this.finish(); break;
				// 印收執聯
				case 1: Printer("(收執聯)", 0); QPosSave.this.finish(); break;
				// 印存根聯+收執聯
				case 2: Printer("(收執聯);(存根聯)", 0); QPosSave.this.finish(); break;
				// 印存根聯+收執聯+貨運名條
				case 3: Printer("(存根聯);(收執聯)", 1); QPosSave.this.finish(); break;
				// 印貨運名條
				case 4: Printer("", 1); QPosSave.this.finish(); break;
				// 不印
				case 5: QPosSave.this.finish(); break;
				// 找零建議(1)
				case 6:
					// Option 6 starts MakeTransDetail for this form with mode 1, the form kind, an
					// empty user and make_01 "0".
					Intent intent = new Intent();
					intent.setClass(QPosSave.this, MakeTransDetail.class);
					intent.putExtra("make_batch", mFno);
					intent.putExtra("make_mode", 1);
					intent.putExtra("make_kind", nKind);
					intent.putExtra("make_user", "");
					intent.putExtra("make_01", "0");
					QPosSave.this.startActivity(intent);
					QPosSave.this.finish();
					break;
				// 找零建議(2)
				case 7: QPosSave.this.finish(); break;
				// 找零建議(3)
				case 8: QPosSave.this.finish(); break;
				case 9: QPosSave.this.finish(); break;
				}
			}
		});
	}
	
	/** 取得結帳日期 */
	private void getFormdate() {
		// 即時結帳與預購都沒有日期時使用formdate; 只缺即時結帳日期時取當天日期(5點以前算前一天)
		if ((data.mFinedate.length() <= 0 || data.mFinedate == null) 
				&& (data.mOrddate.length() <= 0 || data.mOrddate == null)) {
			data.mFinedate = data.mFormdate;
		} else if (data.mFinedate.length() <= 0 || data.mFinedate == null) {
			String FormD = Utilis.getCurrentDate();
			// The hour is read from characters 8 and 9 of the system time, and 5 itself still
			// counts, so 05:30 maps to the previous day.
			int nTime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10));
			if (nTime <= 5) FormD = Utilis.addDate(FormD, -1);
			// Slashes become dashes so the value fits the fixed yyyy-MM-dd positions parsed in the
			// now_date handler.
			FormD = FormD.replace("/", "-");
			data.mFinedate = FormD;
		}
	}
	
	/**
	 * One watcher is shared by all seven amount fields. Any edit rereads every field, not only the
	 * changed one, so data always mirrors the screen before recountOwl runs.
	 */
	private TextWatcher watcherPrice = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			data.dDismoney = Utilis.toDouble(((android.widget.EditText) findViewById(R.id.dismoney)).getText().toString());
			data.dCash = Utilis.toDouble(((android.widget.EditText) findViewById(R.id.now_cash)).getText().toString());
			data.dAtm = Utilis.toDouble(((android.widget.EditText) findViewById(R.id.now_atm)).getText().toString());
			data.dCard = Utilis.toDouble(((android.widget.EditText) findViewById(R.id.now_card)).getText().toString());
			data.dTrcash = Utilis.toDouble(((android.widget.EditText) findViewById(R.id.now_trcash)).getText().toString());
			data.dOrdcash = Utilis.toDouble(((android.widget.EditText) findViewById(R.id.ord_cash)).getText().toString());
			data.dOrdcard = Utilis.toDouble(((android.widget.EditText) findViewById(R.id.ord_card)).getText().toString());
			recountOwl(mMode);
		}
	};

	/**
	 * Prints the receipt parts named in xLst, separated by semicolons, each as its own label with
	 * that name after the form date. An empty xLst skips layout, so only the postal label is
	 * printed when Ptitle is nonzero.
	 */
	private void Printer(String xLst, int Ptitle) {
		String[] xList = xLst.split(";");
		StringBuffer mBuf = new StringBuffer();
		if (xLst.length() > 0) {
			// Narrow text layout: the header is built inline, and one label is sent per part.
			if (Utilis.toInt(compStr[8]) <= 2) {
				if (xList.length > 0) {						 
					SQLiteDatabase db = Utilis.getDB(QPosSave.this);
					// Sorting by goods number, unit price and discount places rows that merge into
					// one printed line next to each other; QKIND LIKE restricts rows to the kind's
					// first digit.
					mBuf.append("select GOODSNO,GOODSNAME,UNIT"+mKind.substring(0, 1)+"0,UNITPRICE,SUBPRICE,DISCOUNT,UNIT1,SIZE,PS,SOURCENO,ORDDATE");
					mBuf.append(" from qitems where FORMNO=? and QKIND LIKE ?");
					mBuf.append(" order by GOODSNO,UNITPRICE,DISCOUNT,UNIT1,SIZE");
					Cursor cs =	db.rawQuery(mBuf.toString(),
							new String[] { String.valueOf(mFno), mKind.substring(0, 1) + "%" });								
					// Clears any previous content and writes the label header; StartToPrint
					// rebuilds the same header after each send.
					if (sPrintB.toString().length() > 0) sPrintB.delete(0, sPrintB.toString().length());
					sPrintB.append("^QXXXX,0,0" + sepa);
					
					sPrintB.append("^W56" + sepa + "^H7" + sepa + "^P1" + sepa + "^S4" + sepa
							+ "^AD" + sepa + "^C1" + sepa + "^R0" + sepa + "~Q+0" + sepa + "^O0"
							+ sepa + "^D0" + sepa + "^E11" + sepa + "~R20" + sepa + "^L" + sepa
							+ "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
					
					Loca = 0;
					for (int jj = 0; jj < xList.length; jj++) {

						Loca = Loca + 20;
						// compStr[8] 0 prints the company name as text; other values print a
						// STYLEKEY command and reserve 230 units of height instead of 70.
						if (Utilis.toInt(compStr[8]) == 0) {
							Loca = Loca + 2;
							sPrintB.append("AZ,8," + Loca + ",2,2,0,0,"+compStr[0] + sepa);	
							Loca = Loca + 70;
							sPrintB.append("AZ,8,"+Loca+",2,2,0,0," + data.mFormdate + xList[jj] + sepa);
						} else {
							Loca = Loca + 2;
							sPrintB.append("Y8," + Loca + ",STYLEKEY" + sepa);
							Loca = Loca + 230;
							sPrintB.append("AZ,8,"+Loca+",2,2,0,0," + data.mFormdate + xList[jj] + sepa);
						}
						
						Loca = Loca + 61;
						sPrintB.append("AZ,8,"+Loca+",1,1,0,0,單號:"+data.mFno + sepa);
						sPrintB.append("AZ,212,"+Loca+",1,1,0,0,經手: " + data.mEmpid + "/"+data.mEmpname + sepa);
						if (data.dOrdcard > 0 || data.dOrdcash > 0) {
							Loca = Loca + 35;
							sPrintB.append("AZ,8,"+Loca+",1,2,0,0,會員:" + data.mUser + " / "+data.mUsername + " 訂購" + sepa);							
						} else {
							Loca = Loca + 35;
							sPrintB.append("AZ,8,"+Loca+",1,2,0,0,會員:" + data.mUser + " / "+data.mUsername + sepa);
						}
						
						// Printed only when either remark is non-empty; a null part appears as
						// "null" in the line.
						String PS = "TR_"+data.mhPs1+" PS_"+data.mhPs;
						if ((data.mhPs1 != null && data.mhPs1.length() > 0) || (data.mhPs != null && data.mhPs.length() > 0)) {
							Loca = Loca + 50;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0," + PS + sepa);
						} else 
							Loca = Loca + 20;
							
						if ((mMobil != null && mMobil.length() > 0)) {
							Loca = Loca + 30;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0,電話:" + mMobil + sepa);
						}
						
						if (mAddress != null && mAddress.length() > 0) {
							Loca = Loca + 30;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0,地址:" + mAddress + sepa);
						}
						
						Loca = Loca + 2;
						sPrintB.append("AZ,8,"+Loca+",1,2,0,0,--------------------------------------" + sepa);	
						Loca = Loca + 39;
						sPrintB.append("AZ,8,"+Loca+",1,1,0,0,貨號-品名" + sepa);
						sPrintB.append("AZ,212,"+Loca+",1,1,0,0,數量" + sepa);
						sPrintB.append("AZ,300,"+Loca+",1,1,0,0,單價" + sepa);
						sPrintB.append("AZ,360,"+Loca+",1,1,0,0,小計" + sepa);
						sPrintB.append("AZ,420,"+Loca+",1,1,0,0,註" + sepa);
						sPrintB.append("AZ,8,"+Loca+",1,2,0,0,--------------------------------------" + sepa);
																
						int ColCNT = 0; // 字串內所含"對"的個數
						String mGOODS = ""; String mSOURCENO=""; String mGOODN = ""; String mUNITP = ""; String mPS = ""; String mCOL="";
						StringBuffer TotI = new StringBuffer();
						int TotU = 0; int TotS = 0; int nDISC = 0;
						int TotC = 0;	
						Loca = Loca + 12;
						// Merges consecutive rows with the same goods number, unit price and
						// discount into one line. TotU and TotS sum quantity and subtotal, and
						// TotI lists the UNIT1+SIZE(quantity) pieces.
						if (cs.getCount() > 0) {
							cs.moveToFirst();
							mGOODS = cs.getString(0); mSOURCENO=cs.getString(9);
							mGOODN = cs.getString(1);
							mUNITP = cs.getString(3); nDISC = cs.getInt(5);
							if (Utilis.toInt(cs.getString(10)) > 1) mPS = cs.getString(10)+"段";
							else mPS = cs.getString(8); // 註
							for (int ii = 0; ii < cs.getCount(); ii++) {
								if (mGOODS.equalsIgnoreCase(cs.getString(0)) && 
									mUNITP.equalsIgnoreCase(cs.getString(3)) &&
									nDISC == cs.getInt(5)) {
									// A row with the same UNIT1 as the previous piece adds only
									// SIZE(quantity); a new UNIT1 value is written in front and
									// raises ColCNT.
									if (mCOL.equalsIgnoreCase(cs.getString(6)))	{
										String iUnit = cs.getString(2);
										// When column 10 (ORDDATE) reads above 1 and divides the
										// quantity, the quantity is shown in 手 units: quantity 12
										// with a divisor of 6 shows 2手.
										if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) iUnit = cs.getInt(2)/cs.getInt(10) +"手";
										TotI.append(cs.getString(7)+"("+iUnit+")");
										TotC = TotC + 1;
										// A semicolon starts a new printed piece line after 5
										// pieces, or after 4 once more than two UNIT1 values have
										// appeared.
										if ((ColCNT > 2 && TotC > 3) || (TotC > 4)) {
											TotI.append(";");
											TotC = 0;
											ColCNT = 1;
										}
									} else {
										String iUnit = cs.getString(2);
										if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) iUnit = cs.getInt(2)/cs.getInt(10) +"手";
										TotI.append(cs.getString(6)+cs.getString(7)+"("+iUnit+")");
										TotC = TotC + 1;
										mCOL=cs.getString(6); 
										ColCNT = ColCNT + 1;
										if ((ColCNT > 2 && TotC > 3) || (TotC > 4)) {
											TotI.append(";");
											TotC = 0;
											ColCNT = 1;
										}
									}
									// getInt truncates, so fractional quantities or subtotals are
									// dropped from the printed totals.
									TotU = TotU + cs.getInt(2);
									TotS = TotS + cs.getInt(4);
								} else {
									if (barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("2")) {
										// Goods numbers of 6 or 7 characters keep at most 5 name
										// characters; otherwise a combined length above 12 keeps
										// 4. Example: "A12345" with "ABCDEFG" prints
										// "A12345-ABCDE".
										if (mGOODS.length() <= 7 && mGOODS.length() > 5) {
											if (mGOODN.length() > 5) mGOODN = mGOODN.substring(0, 5);
										} else if (mGOODS.length()+mGOODN.length() > 12) {
											if (mGOODN.length() > 4) mGOODN = mGOODN.substring(0, 4);
										}
										
										Loca = Loca + 25;
										sPrintB.append("AZ,8,"+Loca+",1,2,0,0," + mGOODS + "-" + mGOODN + sepa);	
									} else if (barStr[8].equalsIgnoreCase("4") || barStr[8].equalsIgnoreCase("5")) {
										if(mSOURCENO.length() <= 5 && mGOODN.length() > 7) {
											mGOODN = mGOODN.substring(0, 7);  
										} else if(mSOURCENO.length() + mGOODN.length() > 12) {
											if (mGOODN.length() > 4) mGOODN = mGOODN.substring(0, 4);
										}
										Loca = Loca + 25;
										sPrintB.append("AZ,8,"+Loca+",1,2,0,0," + mSOURCENO + "-" + mGOODN + sepa);	
									} else if (barStr[8].equalsIgnoreCase("1") || barStr[8].equalsIgnoreCase("3")) {
										Loca = Loca + 12;
										sPrintB.append("AZ,8,"+Loca+",1,1,0,0," + underLine + sepa);
										Loca = Loca + 14;
										sPrintB.append("AC,8,"+Loca+",1,1,0,0," + mGOODS + sepa);
									}
									// Numbers are right-aligned by moving left 10 units per digit:
									// TotU 12 starts at 252 - 20 = 232.
									sPrintB.append("AZ,"+(252-String.valueOf(TotU).length()*10)+","+Loca+",1,2,0,0," + String.valueOf(TotU) + sepa); //數量
									sPrintB.append("AZ,"+(320-mUNITP.length()*10)+","+Loca+",1,2,0,0,x"+mUNITP + sepa); //單價	
									sPrintB.append("AZ,"+(400-String.valueOf(TotS).length()*10)+","+Loca+",1,2,0,0," + String.valueOf(TotS) + sepa); //小計
									sPrintB.append("AZ,417,"+Loca+",1,2,0,0," + mPS + sepa);
									if (barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("2") || 
											barStr[8].equalsIgnoreCase("4") || barStr[8].equalsIgnoreCase("5")) {
										if(barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("1") || barStr[8].equalsIgnoreCase("4"))
											Loca = Loca + 50;
										else Loca = Loca + 25;
									} else {
										Loca = Loca + 29;
										sPrintB.append("AZ,8,"+Loca+",1,1,0,0," + mGOODN + sepa);
										if(barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("1"))
											Loca = Loca + 24;
									}
																												
									// Each semicolon-separated chunk of TotI prints on its own
									// line, 25 units apart, but only for styles 0, 1 and 4.
									String[] iList=TotI.toString().split(";");							
									if(barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("1") || barStr[8].equalsIgnoreCase("4")) {
										for(int ij = 0; ij < iList.length; ij++) {
											sPrintB.append("AZ,8,"+Loca+",1,1,0,0,"+iList[ij]+sepa);
											if(ij < iList.length - 1) Loca = Loca + 25;
										}
									}
		
									// Starts the next group from the current row, so that row is
									// not lost when the key changes.
									TotI.delete(0, TotI.toString().length());
									String iUnit = cs.getString(2);
									if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) iUnit = cs.getInt(2)/cs.getInt(10) +"手";
									TotI.append(cs.getString(6)+cs.getString(7)+"("+iUnit+")");
									TotC = 1; ColCNT = 1; TotU = cs.getInt(2); TotS = cs.getInt(4);
																		
									mGOODS = cs.getString(0); mSOURCENO=cs.getString(9); mGOODN = cs.getString(1); mUNITP = cs.getString(3); mCOL=cs.getString(6); nDISC = cs.getInt(5);
									if (Utilis.toInt(cs.getString(10)) > 1) mPS = cs.getString(10)+"段";
									else mPS = cs.getString(8);
								}
									
								cs.moveToNext();
							}	
							
							// Prints the final group, which the loop leaves pending because no
							// later row changes the key.
							if (TotI.length() > 0) {
								if (barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("2")) {
									Loca = Loca + 25;
									sPrintB.append("AZ,8,"+Loca+",1,2,0,0," + mGOODS + "-" + mGOODN + sepa);	
								} else if (barStr[8].equalsIgnoreCase("4") || barStr[8].equalsIgnoreCase("5")) {
									Loca = Loca + 25;
									sPrintB.append("AZ,8,"+Loca+",1,2,0,0," + mSOURCENO + "-" + mGOODN + sepa);	
								} else {
									Loca = Loca + 12;
									sPrintB.append("AZ,8,"+Loca+",1,1,0,0," + underLine + sepa);
									Loca = Loca + 12;
									sPrintB.append("AC,8,"+Loca+",1,1,0,0," + mGOODS + sepa);
								}								
								sPrintB.append("AZ,"+(252-String.valueOf(TotU).length()*10)+","+Loca+",1,2,0,0," + String.valueOf(TotU) + sepa); //數量
								sPrintB.append("AZ,"+(320-mUNITP.length()*10)+","+Loca+",1,2,0,0,x"+mUNITP + sepa); //單價	
								sPrintB.append("AZ,"+(400-String.valueOf(TotS).length()*10)+","+Loca+",1,2,0,0," + String.valueOf(TotS) + sepa); //小計
								sPrintB.append("AZ,417,"+Loca+",1,2,0,0," + mPS + sepa);
								if (barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("2") || 
										barStr[8].equalsIgnoreCase("4") || barStr[8].equalsIgnoreCase("5")) {
									if(barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("1") || barStr[8].equalsIgnoreCase("4"))
										Loca = Loca + 50;
									else Loca = Loca + 25;
								} else {
									Loca = Loca + 29;
									sPrintB.append("AZ,8,"+Loca+",1,1,0,0," + mGOODN + sepa);
									if(barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("1"))
										Loca = Loca + 24;
								}																											
								String[] iList=TotI.toString().split(";");					
								if(barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("1") || barStr[8].equalsIgnoreCase("4")) {
									for(int ij = 0; ij < iList.length; ij++) {
										sPrintB.append("AZ,8,"+Loca+",1,1,0,0,"+iList[ij]+sepa);
										if(ij < iList.length - 1) Loca = Loca + 25;
									}
								}
							}
						}	
															
						sPrintB.append("AZ,8,"+Loca+",1,2,0,0,--------------------------------------" + sepa);
						
						// Setting 2 prints the piece count and total instead of the carried
						// balance; balances are printed negated, so owlLast 200 appears as -200.0.
						if (Utilis.toInt(compStr[8]) != 2) {
							Loca = Loca + 50;
							sPrintB.append("AZ,8,"+Loca+",1,2,0,0,(=)前帳:" + (owlLast * -1) + sepa);
							sPrintB.append("AZ,212,"+Loca+",1,2,0,0,(+)應收:" + (data.dAsum + data.dTrcash) + sepa);
						} else {
							Loca = Loca + 50;
							sPrintB.append("AZ,8,"+Loca+",1,2,0,0,( )數量(" + data.mHandno + "件)" + sepa);
							if(data.dDismoney != 0) 
								sPrintB.append("AZ,212,"+Loca+",1,2,0,0,(+)合計:" + (data.dAsum + data.dTrcash) + "(折)" + data.dDismoney + sepa);
							else 
								sPrintB.append("AZ,212,"+Loca+",1,2,0,0,(+)合計:" + (data.dAsum + data.dTrcash) + sepa);
						}
						
						
						if (data.dCash != 0 || data.dCard != 0) {
							Loca = Loca + 50;
							sPrintB.append("AZ,8,"+Loca+",1,2,0,0,(-)現收:" + data.dCash + sepa);
							sPrintB.append("AZ,212,"+Loca+",1,2,0,0,(-)票刷:" + data.dCard + sepa);
						}
						if (data.dAtm != 0 || data.dTrcash != 0) {
							Loca = Loca + 50;
							sPrintB.append("AZ,8,"+Loca+",1,2,0,0,(+)代運:" + data.dTrcash + sepa);
							sPrintB.append("AZ,212,"+Loca+",1,2,0,0,(-)匯款:" + data.dAtm + sepa);
						}
						if (data.dOrdcash != 0 || data.dOrdcard != 0) {
							Loca = Loca + 50;
							sPrintB.append("AZ,8,"+Loca+",1,2,0,0,(-)定金:" + data.dOrdcash + sepa);
							sPrintB.append("AZ,212,"+Loca+",1,2,0,0,(-)票刷:" + data.dOrdcard + sepa);
						}
						
						Loca = Loca + 25;
						sPrintB.append("AZ,8,"+Loca+",1,2,0,0,--------------------------------------" + sepa);
						// The outstanding amount is owlTot negated; for example owlTot -750 prints
						// 750.0.
						if (Utilis.toInt(compStr[8]) != 2) {
							Loca = Loca + 40;
							sPrintB.append("AZ,8,"+Loca+",1,2,0,0,(=)未結:"+(owlTot * -1) + sepa);
							if(data.dDismoney != 0)
								sPrintB.append("AZ,212,"+Loca+",1,2,0,0,數量:" + data.mHandno+"件(折)" + data.dDismoney + sepa);
							else 
								sPrintB.append("AZ,212,"+Loca+",1,2,0,0,數量(" + data.mHandno + "件)" + sepa);
						}						
						
						Loca = Loca + 35;
						if(compStr[3].length() > 0) {
							Loca = Loca + 30;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0,TEL:"+compStr[3] + sepa);
						}
						if(compStr[4].length() > 0) {
							Loca = Loca + 30;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0,"+compStr[4] + sepa);
						}
						if(compStr[2].length() > 0) {
							Loca = Loca + 30;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0,地址:"+compStr[2] + sepa);
						}
						if(compStr[1].length() > 0) {
							Loca = Loca + 30;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0," + compStr[1] + sepa);
						}
						
						Loca = Loca + 30;
						sPrintB.append("AZ,8,"+Loca+",1,1,0,0,印製:" + Utilis.getCurrentTime() + " 開單:"+data.mTime + sepa);
										
						if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 1).length() > 0) {
							Loca = Loca + 40;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0," + Utilis.getIni(QPosSave.this, "SYS", "DEV", 1) + sepa);
						}
						if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 2).length() > 0) {
							Loca = Loca + 30;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0," + Utilis.getIni(QPosSave.this, "SYS", "DEV", 2) + sepa);
						}
						if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 3).length() > 0) {
							Loca = Loca + 30;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0," + Utilis.getIni(QPosSave.this, "SYS", "DEV", 3) + sepa);
						}
						if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 4).length() > 0) {
							Loca = Loca + 30;
							sPrintB.append("AZ,8,"+Loca+",1,1,0,0," + Utilis.getIni(QPosSave.this, "SYS", "DEV", 4) + sepa);
						}
						
						Loca = Loca + 110;
						sPrintB.append("AZ,20,"+Loca+",1,2,0,0,簽收人:____________________" + sepa);
						Loca = Loca + 60;
											
						// Each part is sent as its own label, with a 3 second pause between parts.
						StartToPrint();
						if (jj < xList.length - 1) SystemClock.sleep(3000);
					}	
					// The same cursor serves every part because each pass calls moveToFirst again.
					db.close();
					cs.close();
				}
			} else if (Utilis.toInt(compStr[8]) == 9) {// 圖型列印
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.putExtra("SERCH", data.mFno);
				intent.putExtra("QKIND", mKind);
				intent.putExtra("MODE", 0);
				intent.putExtra("DEPTNO", data.mDeptno);
				intent.putExtra("BUFSTR", "");
				intent.putExtra("BUFTITLE", "1;2;3");
				intent.putExtra("STARTDAY", data.mFinedate);
				intent.putExtra("ENDDAY", data.mFinedate);
				intent.setClass(QPosSave.this, MkqrSt.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (Utilis.toInt(compStr[8]) == 3 || Utilis.toInt(compStr[8]) == 4) {
				if (xList.length > 0) {
					SQLiteDatabase db = Utilis.getDB(QPosSave.this);
					mBuf.append("select GOODSNO,GOODSNAME,UNIT"+mKind.substring(0, 1)+"0,UNITPRICE,SUBPRICE,DISCOUNT,UNIT1,SIZE,PS,SOURCENO,ORDDATE");
					mBuf.append(" from qitems where FORMNO=?");
					mBuf.append(" order by CREATEDATETIME,GOODSNO,UNITPRICE,DISCOUNT,UNIT1,SIZE");
					Cursor cs =	db.rawQuery(mBuf.toString(), new String[] { String.valueOf(mFno) });
																				
					// Mirrors the footer steps in printEndg. With no company fields and no DEV
					// lines: 30 + 30 + 110 = 170.
					endLeng = 30;
					if ((compStr[3]+compStr[4]).length() > 0) endLeng = endLeng + (60+5);
					if(compStr[2].length()>0) endLeng = endLeng + 30;
					if(compStr[1].length()>0) endLeng = endLeng + 30;
					endLeng = endLeng + 30;
					if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 1).length() > 0) endLeng = endLeng + 40;
					if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 2).length() > 0) endLeng = endLeng + 30;
					if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 3).length() > 0) endLeng = endLeng + 30;
					if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 4).length() > 0) endLeng = endLeng + 30;
					endLeng = endLeng + 110;
					
					// printTitle clears the buffer and sets Loca for each part, so each part
					// starts a new label.
					for (int jj = 0; jj < xList.length; jj++) {
						printTitle(xList, jj, 0);
						Page = 1;
						int ColCNT = 0; // 字串內所含"對"的個數
						String mGOODS = ""; String mSOURCENO=""; String mGOODN = ""; String mUNITP = ""; String mPS = ""; String mCOL="";
						StringBuffer TotI = new StringBuffer();
						int TotU = 0; int TotS = 0; int nDISC = 0;
						int TotC = 0;
						if (cs.getCount() > 0) {
							cs.moveToFirst();
							mGOODS = cs.getString(0); mSOURCENO=cs.getString(9);
							mGOODN = cs.getString(1);
							mUNITP = cs.getString(3); nDISC = cs.getInt(5);
							if (Utilis.toInt(cs.getString(10)) > 1) mPS = cs.getString(10)+"段";
							else mPS = cs.getString(8); // 註
							for (int ii = 0; ii < cs.getCount(); ii++) {
								if (mGOODS.equalsIgnoreCase(cs.getString(0)) && 
									mUNITP.equalsIgnoreCase(cs.getString(3)) &&
									nDISC == cs.getInt(5)) {
									if (mCOL.equalsIgnoreCase(cs.getString(6))) {
										String iUnit = cs.getString(2);
										if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) iUnit = cs.getInt(2)/cs.getInt(10) +"手";
										TotI.append(cs.getString(7)+"("+iUnit+")");
										TotC = TotC + 1;
										// The wide layout allows up to 7 pieces per line, or 6
										// once more than three UNIT1 values appear.
										if ((ColCNT > 3 && TotC > 5) || TotC > 6) {
											TotI.append(";");
											TotC = 0;
											ColCNT = 1;
										}										
									} else {
										String iUnit = cs.getString(2);
										if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) iUnit = cs.getInt(2)/cs.getInt(10) +"手" ;
										TotI.append(cs.getString(6)+cs.getString(7)+"("+iUnit+")");
										TotC = TotC + 1;
										mCOL=cs.getString(6); 
										ColCNT = ColCNT + 1;
										if ((ColCNT > 3 && TotC > 5) || TotC > 6) {
											TotI.append(";");
											TotC = 0;
											ColCNT = 1;
										}
									}
									TotU = TotU + cs.getInt(2);
									TotS = TotS + cs.getInt(4);
								} else {
									if (barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("2")) {
										Loca = Loca + 25;
										sPrintB.append("AZ,30,"+Loca+",1,2,0,0," + mGOODS + "-" + mGOODN + sepa);	
									} else if (barStr[8].equalsIgnoreCase("4") || barStr[8].equalsIgnoreCase("5")) {
										Loca = Loca + 25;
										sPrintB.append("AZ,30,"+Loca+",1,2,0,0," + mSOURCENO + "-" + mGOODN + sepa);	
									} else if (barStr[8].equalsIgnoreCase("1") || barStr[8].equalsIgnoreCase("3")) {
										Loca = Loca + 25;
										sPrintB.append("AZ,30,"+(Loca+3)+",1,1,0,0," + mGOODS + "-" + mGOODN + sepa);
									}
									
									if (barStr[8].equalsIgnoreCase("1") || barStr[8].equalsIgnoreCase("3")) {
										sPrintB.append("AZ,"+(392-String.valueOf(TotU).length()*10)+","+(Loca+3)+",1,1,0,0," + String.valueOf(TotU) + sepa); //數量
										sPrintB.append("AZ,"+(460-mUNITP.length()*10)+","+(Loca+3)+",1,1,0,0,x"+mUNITP + sepa); //單價	
										sPrintB.append("AZ,"+(550-String.valueOf(TotS).length()*10)+","+(Loca+3)+",1,1,0,0," + String.valueOf(TotS) + sepa); //小計
										sPrintB.append("AZ,580,"+(Loca+3)+",1,1,0,0," + mPS + sepa);	
										Loca = Loca + 25;
									} else {
										sPrintB.append("AZ,"+(392-String.valueOf(TotU).length()*10)+","+Loca+",1,2,0,0," + String.valueOf(TotU) + sepa); //數量
										sPrintB.append("AZ,"+(460-mUNITP.length()*10)+","+Loca+",1,2,0,0,x"+mUNITP + sepa); //單價	
										sPrintB.append("AZ,"+(550-String.valueOf(TotS).length()*10)+","+Loca+",1,2,0,0," + String.valueOf(TotS) + sepa); //小計
										sPrintB.append("AZ,580,"+Loca+",1,2,0,0," + mPS + sepa);	
										Loca = Loca + 48;
									}
									
									String[] iList=TotI.toString().split(";");							
									if (barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("1") ||
											barStr[8].equalsIgnoreCase("4")) {
										for (int ij = 0; ij < iList.length; ij++) {
											sPrintB.append("AZ,30,"+Loca+",1,1,0,0," + iList[ij] + sepa); 
											if (ij < iList.length - 1) Loca = Loca + 25;
										}
									} else Loca = Loca - 15;
									sPrintB.append("AZ,30,"+(Loca+10)+",1,1,0,0,------------------------------------------------" + sepa);
									Loca = Loca + 3;
									
									// 是否換頁
									if(Utilis.toInt(compStr[8]) == 4)
										if (Loca + 60 + 25 >= Utilis.toInt(compStr[7])) {
											printEndg(xList, jj, Page, 1);
											Page = Page + 1;
										}
																					
									TotI.delete(0, TotI.toString().length());
									// nDISC briefly holds column 10 for the 手 check and is set
									// back to the row's discount at 1507, before the next
									// comparison.
									String iUnit = cs.getString(2); nDISC = cs.getInt(10); 
									if (nDISC > 1 && cs.getInt(2) % cs.getInt(10) == 0) iUnit = cs.getInt(2)/cs.getInt(10) +"手";
									TotI.append(cs.getString(6)+cs.getString(7)+"("+iUnit+")");
									TotC = 1; ColCNT = 1; TotU = cs.getInt(2); TotS = cs.getInt(4);
																		
									mGOODS = cs.getString(0); mSOURCENO=cs.getString(9); mGOODN = cs.getString(1); mUNITP = cs.getString(3); mCOL=cs.getString(6); nDISC = cs.getInt(5);
									if (Utilis.toInt(cs.getString(10)) > 1) mPS = cs.getString(10)+"段"; 
									else mPS = cs.getString(8);
								}
									
								cs.moveToNext();
							}	
							
							if (TotI.toString().length() > 0) {
								if (barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("2")) {
									Loca = Loca + 25;
									sPrintB.append("AZ,30,"+Loca+",1,2,0,0," + mGOODS + "-" + mGOODN + sepa);
								} else if (barStr[8].equalsIgnoreCase("4") || barStr[8].equalsIgnoreCase("5")) {
									Loca = Loca + 25;
									sPrintB.append("AZ,30,"+Loca+",1,2,0,0," + mSOURCENO + "-" + mGOODN + sepa);	
								} else {
									Loca = Loca + 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0," + mGOODS + "-" + mGOODN + sepa);
								}
								
								if (barStr[8].equalsIgnoreCase("1") || barStr[8].equalsIgnoreCase("3")) {
									sPrintB.append("AZ,"+(392-String.valueOf(TotU).length()*10)+","+(Loca)+",1,1,0,0," + String.valueOf(TotU) + sepa); //數量
									sPrintB.append("AZ,"+(460-mUNITP.length()*10)+","+(Loca)+",1,1,0,0,x"+mUNITP + sepa); //單價	
									sPrintB.append("AZ,"+(550-String.valueOf(TotS).length()*10)+","+(Loca)+",1,1,0,0," + String.valueOf(TotS) + sepa); //小計
									sPrintB.append("AZ,580,"+(Loca)+",1,1,0,0," + mPS + sepa);	
									Loca = Loca + 25;
								} else {
									sPrintB.append("AZ,"+(392-String.valueOf(TotU).length()*10)+","+(Loca)+",1,2,0,0," + String.valueOf(TotU) + sepa); //數量
									sPrintB.append("AZ,"+(460-mUNITP.length()*10)+","+(Loca)+",1,2,0,0,x"+mUNITP + sepa); //單價	
									sPrintB.append("AZ,"+(550-String.valueOf(TotS).length()*10)+","+(Loca)+",1,2,0,0," + String.valueOf(TotS) + sepa); //小計
									sPrintB.append("AZ,580,"+(Loca)+",1,2,0,0," + mPS + sepa);	
									Loca = Loca + 50;
								}
								
								String[] iList=TotI.toString().split(";");					
								if(barStr[8].equalsIgnoreCase("0") || barStr[8].equalsIgnoreCase("1") || barStr[8].equalsIgnoreCase("4")) {
									for(int ij = 0; ij < iList.length; ij++) {
										sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+iList[ij]+sepa);
										if(ij < iList.length - 1) Loca = Loca + 25;
									}
								} else Loca = Loca - 15;
								sPrintB.append("AZ,30,"+(Loca+10)+",1,2,0,0,------------------------------------------------" + sepa);
							}
						}	
						// The footer is printed only when more than 50 units of content follow the
						// last flush.
						if (Loca > 50) printEndg(xList, jj, 0, 0);
						if (jj < xList.length - 1) SystemClock.sleep(3000);
					}
					db.close();
					cs.close();
				}
			}
		}
		// A nonzero Ptitle sends the postal label through PosUtilis 3 seconds after the receipt.
		if (Ptitle != 0) {
			SystemClock.sleep(3000);
			PosUtilis.startPostPrint(QPosSave.this, data.mUser, compStr);
		}
	}

	/**
	 * Starts a new wide label: clears the buffer, writes the header, the form and customer lines,
	 * the totals summary and the column headings, and leaves Loca just below the headings.
	 */
	private void printTitle(String[] xList, int Rjj, int mode) {
		Loca = 20;
		sPrintB.delete(0, sPrintB.toString().length());
		sPrintB.append("^QXXXX,0,0" + sepa);
		sPrintB.append("^W80" + sepa + "^H7" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1"
				+ sepa + "^R0" + sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11" + sepa + "~R20"
				+ sepa + "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);

		Loca = Loca + 2;
		sPrintB.append("Y10," + Loca + ",STYLEKEY" + sepa);

		Loca = Loca + 210;
		sPrintB.append("AZ,400,"+Loca+",1,2,0,0," + data.mFormdate + xList[Rjj]+sepa);
		sPrintB.append("AZ,30,"+Loca+",1,1,0,0,單號:"+data.mFno + sepa);
		Loca = Loca + 30;
		sPrintB.append("AZ,30,"+Loca+",1,1,0,0,經手: " + data.mEmpid + "/"+data.mEmpname + sepa);
		if (data.dOrdcard > 0 || data.dOrdcash > 0) {
			Loca = Loca + 35;
			sPrintB.append("AZ,30,"+Loca+",1,2,0,0,會員:" + data.mUser + " / "+data.mUsername + " 訂購" + sepa);							
		} else {
			Loca = Loca + 35;
			sPrintB.append("AZ,30,"+Loca+",1,2,0,0,會員:" + data.mUser + " / "+data.mUsername + sepa);
		}
		
		// Unconfirmed forms get a pre-order or temporary suffix; confirmed states O and R with
		// ISCHECK Y get a pre-order or hold suffix, and other confirmed states keep the plain
		// title.
		String TitleN = TitleName;
		if (data.mIsconfirm.equalsIgnoreCase("N")) {
			if (data.mIscheck.equalsIgnoreCase("Y")) TitleN = TitleN + "-預購單";
			else TitleN = TitleN + "-暫存單";
		} else {
			if (data.mIscheck.equalsIgnoreCase("Y")) {
				if (data.mIsconfirm.equalsIgnoreCase("O")) TitleN = TitleN + "-預購單";
				else if (data.mIsconfirm.equalsIgnoreCase("R")) TitleN = TitleN + "-留貨單";
			}
		}
		int leftT = 400;
		// Titles shorter than 4 characters move 120 units to the right.
		if (TitleN.length() < 4) leftT = leftT + 120; 
		sPrintB.append("AZ,"+leftT+","+Loca+",1,2,0,0," + TitleN + sepa);
		
		String PS = "TR_"+data.mhPs1+" PS_"+data.mhPs;
		if ((data.mhPs1 != null && data.mhPs1.length() > 0) || (data.mhPs != null && data.mhPs.length() > 0)) {
			Loca = Loca + 50;
			sPrintB.append("AZ,30,"+Loca+",1,1,0,0," + PS + sepa);
		} else 
			Loca = Loca + 20;
		
		PS = "M_" + mMobil + " A_" + mAddress;
		if ((mMobil != null && mMobil.length() > 0) || 
			(mAddress != null && mAddress.length() > 0)) {
			Loca = Loca + 30;
			sPrintB.append("AZ,30,"+Loca+",1,1,0,0," + PS + sepa);
		}
		
		Loca = Loca+2;
		sPrintB.append("AZ,30,"+Loca+",1,2,0,0,------------------------------------------------" + sepa);
		
		Loca = Loca + 6;
		sPrintB.append("AZ,30,"+Loca+",1,2,0,0,------------------------------------------------" + sepa);
		
		Loca = Loca + 37;
		// Transfer kinds 20 and 21 print only the receivable and the piece count, without balances
		// or payments.
		if (nKind != 20 && nKind != 21) {
			sPrintB.append("AZ,290,"+Loca+",1,2,0,0,(+)應收:" + (data.dAsum + data.dTrcash) + sepa);
			sPrintB.append("AZ,30,"+Loca+",1,2,0,0,(=)前帳:" + (owlLast * -1) + sepa);
			
			if (data.dCash != 0 || data.dCard != 0) {
				Loca = Loca + 50;
				sPrintB.append("AZ,30,"+Loca+",1,2,0,0,(-)現收:" + data.dCash + sepa);
				sPrintB.append("AZ,290,"+Loca+",1,2,0,0,(-)票刷:" + data.dCard + sepa);
			}
			if (data.dTrcash != 0 || data.dAtm != 0) {
				Loca = Loca + 50;
				sPrintB.append("AZ,30,"+Loca+",1,2,0,0,(+)代運:" + data.dTrcash + sepa);
				sPrintB.append("AZ,290,"+Loca+",1,2,0,0,(-)匯款:" + data.dAtm + sepa);
			}
			if (data.dOrdcash != 0 || data.dOrdcard != 0) {
				Loca = Loca + 50;
				sPrintB.append("AZ,30,"+Loca+",1,2,0,0,(-)定金:" + data.dOrdcash + sepa);
				sPrintB.append("AZ,290,"+Loca+",1,2,0,0,(-)票刷:" + data.dOrdcard + sepa);
			}
			
			Loca = Loca + 25;
			sPrintB.append("AZ,30,"+Loca+",1,2,0,0,--------------------------------------------------" + sepa);
			
			Loca = Loca + 40;
			sPrintB.append("AZ,30,"+Loca+",1,2,0,0,(=)未結:"+(owlTot * -1) + sepa);
			sPrintB.append("AZ,290,"+Loca+",1,2,0,0,數量(" + data.mHandno + "件)");	
			sPrintB.append(data.dDismoney != 0 ? "(折)"+data.dDismoney+")"+sepa : sepa);				
		} else {
			sPrintB.append("AZ,30,"+Loca+",1,2,0,0,(+)應收:" + (data.dAsum + data.dTrcash) + sepa);
			sPrintB.append("AZ,290,"+Loca+",1,2,0,0,數量(" + data.mHandno + "件)"+sepa);
		}
		
		Loca = Loca + 21;
		sPrintB.append("AZ,30,"+Loca+",1,2,0,0,------------------------------------------------" + sepa);
		
		Loca = Loca + 6;
		sPrintB.append("AZ,30,"+Loca+",1,2,0,0,------------------------------------------------" + sepa);
		
		Loca = Loca + 50;
		sPrintB.append("AZ,30,"+Loca+",1,1,0,0,貨號/品名" + sepa);
		sPrintB.append("AZ,342,"+Loca+",1,1,0,0,數量" + sepa);
		sPrintB.append("AZ,435,"+Loca+",1,1,0,0,單價" + sepa);
		sPrintB.append("AZ,520,"+Loca+",1,1,0,0,小計" + sepa);
		sPrintB.append("AZ,580,"+Loca+",1,1,0,0,註" + sepa);
		sPrintB.append("AZ,30,"+(Loca-2)+",1,2,0,0,------------------------------------------------" + sepa);
		
		Loca = Loca + 5;
	}

	/**
	 * SB 1 ends a page that continues: it prints the page number, sets Loca to the page length so
	 * the label is cut at full size, and sends. SB 0 prints the closing footer.
	 */
	private void printEndg(String[] xList, int Rjj, int page, int SB) {
		
		if (SB == 1) {
			Loca = Loca + 50;
			sPrintB.append("AZ,30,"+Loca+",1,1,0,0,印製:" + Utilis.getCurrentTime());
			sPrintB.append("__ 第 "+page+" 頁 __ 續 __"+sepa);

			Loca = Loca + 35;
			sPrintB.append("AZ,30,"+(Loca-2)+",1,2,0,0,------------------------------------------------" + sepa);
			
			Loca = Utilis.toInt(compStr[7]);
			StartToPrint();
		} else {
			// In mode 4, when the footer no longer fits (Loca > page length - endLeng), the
			// current page is sent first and the footer goes on a new label.
			if(Utilis.toInt(compStr[8]) == 4)
				if (Loca > Utilis.toInt(compStr[7]) - endLeng) {
					Loca = Utilis.toInt(compStr[7]);
					StartToPrint();
				}
			
			Loca = Loca + 30;
			if((compStr[3]+compStr[4]).length() > 0) {
				Loca = Loca + 30 + 30 + 5;
				sPrintB.append("AZ,30,"+Loca+",1,1,0,0,TEL:"+compStr[3]+compStr[4]+sepa);	
			}
			if(compStr[2].length() > 0) {
				Loca = Loca + 30;
				sPrintB.append("AZ,30,"+Loca+",1,1,0,0,地址:"+compStr[2]+sepa);	
			}
			if(compStr[1].length() > 0) {
				Loca = Loca + 30;
				sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+compStr[1]+sepa);	
			}
			
			Loca = Loca + 30;
			sPrintB.append("AZ,30,"+Loca+",1,1,0,0,印製:" + Utilis.getCurrentTime()+ " 開單:"+data.mTime + sepa);	
			
			if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 1).length() > 0) {
				Loca = Loca + 40;
				sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+Utilis.getIni(QPosSave.this, "SYS", "DEV", 1)+sepa);		
			}
			if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 2).length() > 0) {
				Loca = Loca + 30;
				sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+Utilis.getIni(QPosSave.this, "SYS", "DEV", 2)+sepa);			
			}
			if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 3).length() > 0) {
				Loca = Loca + 30;				
				sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+Utilis.getIni(QPosSave.this, "SYS", "DEV", 3)+sepa);
			}
			if(Utilis.getIni(QPosSave.this, "SYS", "DEV", 4).length() > 0) {
				Loca = Loca + 30;															
				sPrintB.append("AZ,30,"+Loca+",1,1,0,0," + Utilis.getIni(QPosSave.this, "SYS", "DEV", 4)+sepa);
			}
			Loca = Loca + 110;
			sPrintB.append("AZ,30,"+Loca+",1,2,0,0,簽收人:__________________________________" + sepa);	
			
			// Mode 4 pads the label to the full page length; other modes add 60 units below the
			// signature line.
			if(Utilis.toInt(compStr[8]) == 4) 
				Loca = Utilis.toInt(compStr[7]);
			else Loca = Loca + 60;
			
			StartToPrint();
		}			
	}

	private void StartToPrint() {
	// 	===================================發送資料到條碼機====================================
		String lenS = "0000" + String.valueOf((int) (Loca/7.2));
		// Writes the label length into the XXXX slot at indexes 2 to 5. Example: Loca 720 gives
		// 100, and "0000100" keeps its last four characters, "0100".
		sPrintB.replace(2, 6, lenS.substring(lenS.length()-4, lenS.length()));	
		// The E line closes the label.
		sPrintB.append("E" + sepa);
		
		// The printer address and port come from BAR_IP fields 4 and 5.
		String address = Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 4);
		int port = Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 5));

		Socket socket = new Socket();
		try {
			// Connect waits at most 2000 ms. Lookup and socket errors show a message, and
			// the buffer is still cleared below, so an unsent label is lost.
			Utilis.connect(socket, address, port, 2000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// This local `data` is the byte payload and hides the PItemData field inside this
			// method; the text is sent as Big5 bytes.
			byte[] data = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");
			Utilis.write(out, data);
			out.flush();
			socket.close();
			Toast.makeText(QPosSave.this, "已成功傳送資訊到條碼機!!",
					Toast.LENGTH_LONG).show();
			// Sleeps on the calling thread after a successful send, before the next label is
			// built.
			SystemClock.sleep(2000);
		} catch (UnknownHostException e) {
			Toast.makeText(QPosSave.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
		} catch (SocketException e1) {
			Toast.makeText(QPosSave.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
		} catch (IOException e2) {
			Toast.makeText(QPosSave.this, "無法傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
		} finally {
			try {
				socket.close();
			} catch (IOException e3) {
			}
		}

	// 	===================================清空PrintB內容====================================
		sPrintB.delete(0, sPrintB.toString().length());

		// The buffer is restarted with the header so later layout continues into a new label; the
		// width command matches the one used for the narrow or wide layout.
		sPrintB.append("^QXXXX,0,0" + sepa);
		if (Utilis.toInt(compStr[8]) <= 2)
			sPrintB.append("^W56");
		else
			sPrintB.append("^W80");
		sPrintB.append(sepa + "^H7"
				+ sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1"
				+ sepa + "^R0" + sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0"
				+ sepa + "^E11" + sepa + "~R20" + sepa + "^L" + sepa
				+ "Dy2-me-dd" + sepa + "Th:m:s" + sepa);

		// Later layout for the next label starts from offset 0.
		Loca = 0;
	}

	// 維護QITEMS 重要欄位
	private void maintainQItems() { 
		// Copies the header status into every item row of the form whose QKIND starts with the
		// kind's digit; callers run it after setting data's flags and after a matched header
		// update.
		SQLiteDatabase db = Utilis.getDB(QPosSave.this);
		StringBuffer mBuf = new StringBuffer();
		mBuf.append(" update qitems");
		mBuf.append(" set ");
		// The pre-order branch copies the kind's UNITx0 quantity into UNIT, and the temporary and
		// confirmed branches set UNIT to 0.
		if (data.mIscheck == "Y" && data.mIsconfirm != "Y")
			mBuf.append(" ISCHECK='Y' ,ISCONFIRM='N' , UNIT=UNIT"+mKind.substring(0, 1)+"0"); // 輸入預購單狀態
		else if (data.mIscheck != "Y" && data.mIsconfirm != "Y")
			mBuf.append(" ISCHECK='N' ,ISCONFIRM='N', UNIT=0 "); // 輸入暫存單狀態
		else if (data.mIscheck != "Y" && data.mIsconfirm == "Y")
			mBuf.append(" ISCHECK='N' ,ISCONFIRM='Y', UNIT=0 "); // 輸入結帳單狀態
		else
			mBuf.append(" ISCHECK='N' ,ISCONFIRM='Y', UNIT=0 "); // 預設結帳單狀態
		
		// Item rows also take the header's form date and department, so edits to these on the
		// header reach the items.
		mBuf.append(", FORMDATE=?, DEPTNO=?");
		mBuf.append(" where  FORMNO=? and QKIND LIKE ?");

		db.execSQL(mBuf.toString(), new Object[] { String.valueOf(data.mFormdate), String.valueOf(data.mDeptno),
				String.valueOf(mFno), mKind.substring(0, 1) + "%" });
		db.close();
	}

}
