/*
 * Records stock-count entries for one store and one date into a local SQLite table, and keeps an
 * on-screen list and total matching those rows. onCreate reads the store, bank name and count kind
 * from settings, creates the table if needed, then calls loadData. Each insert (addCount) or
 * delete (askDelete) opens the database, writes, closes it and calls loadData again, so mList
 * reflects the rows for mWho, mDate and nPart after every change. A typed code goes from the Enter
 * key or the add button to findGoods, which checks it against qdetail before addCount writes it.
 * The send button passes the same three filter values to the cloud upload.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Stock count (盤點; from StockManage HQ row 8 and branch row 3). Counted rows go to table qpandn
 * of cwbuyer/data/20123/qmtrio.sdb, one row per entry:
 * ID, USER (store, DEPT 1), PNDNADAY (count date yyyy-MM-dd), PNDNFKIND (0 HQ count, 1 store
 * count, as StockManage's two menus), GOODSNO, GOODSNOS (goods-colour-size), GOODSNAME, PNDNQTY,
 * SDT (yyMMddHHmmss), BANKNAME (DEPT 1 + DEPT 2), TR ('Y' = made here for the cloud upload).
 * The goods code is checked against qdetail as APos does. The day's rows are sent with
 * DBCloud.aa1_aa0_pan_update when connected (IMPORT 3 == 1 and internet).
 */
public class QpandnF extends Activity {
	final String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "cwbuyer/data/20123/qmtrio.sdb";
	/**
	 * Count kind written to and filtered on PNDNFKIND; onCreate sets it to 0 or 1.
	 */
	private int nPart = 0;
	private String mWho = "";
	private String mBankn = "";
	/**
	 * MainClick cuts this at fixed offsets 0-4, 5-7 and 8-10 to seed the date picker, so it must
	 * keep the yyyy-MM-dd layout.
	 */
	private String mDate = "";
	private Button btnDate;
	private EditText edCode;
	private EditText edQty;
	private ListView mListView;
	private TextView tvTotal;
	/**
	 * Rows shown in mListView, in the same order, so a list position is also an index here;
	 * askDelete and the send check both rely on that.
	 */
	private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qpandnf);
		// The kind becomes 1 only when DEPT entries 1 and 6 differ, ignoring case; when they are
		// equal it stays 0.
		if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))) {
			nPart = 1;
		}
		mWho = Utilis.getIni(this, "SYS", "DEPT", 1);
		mBankn = Utilis.getIni(this, "SYS", "DEPT", 1) + Utilis.getIni(this, "SYS", "DEPT", 2);
		mDate = Utilis.getCurrentDateDB();

		btnDate = (Button) findViewById(R.id.btn_pandn_date);
		edCode = (EditText) findViewById(R.id.ed_pandn_code);
		edQty = (EditText) findViewById(R.id.ed_pandn_qty);
		mListView = (ListView) findViewById(R.id.list_pandn);
		tvTotal = (TextView) findViewById(R.id.tv_pandn_total);
		((TextView) findViewById(R.id.tv_pandn_title)).setText(getString(R.string.pandn_title) + " " + mWho);
		btnDate.setText(mDate);

		btnDate.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_pandn_add)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_pandn_send)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_pandn_exit)).setOnClickListener(new MainClick());
		edCode.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					findGoods(edCode.getText().toString().trim().toUpperCase());
					return true;
				}
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Utilis.runVibrate(QpandnF.this);
				askDelete(position);
			}
		});

		// The table must exist before loadData queries it, because SQLite raises an error on a
		// select from a missing table.
		SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
		pdb.execSQL("create table if not exists qpandn (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "USER varchar(12),PNDNADAY varchar(12),PNDNFKIND varchar(6),GOODSNO varchar(30),"
				+ "GOODSNOS varchar(40),GOODSNAME varchar(60),PNDNQTY INTEGER,"
				+ "SDT varchar(12),BANKNAME varchar(12),TR varchar(6))");
		pdb.close();
		loadData();
	}

	/** Lists the counted rows of the chosen date. */
	private void loadData() {
		mList.clear();
		int total = 0;
		SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
		// Only the rows for this store, date and kind are listed, newest ID first.
		Cursor cs = pdb.rawQuery("select ID,GOODSNOS,GOODSNAME,PNDNQTY,SDT from qpandn"
				+ " where USER=? and PNDNADAY=? and PNDNFKIND=? order by ID desc",
				new String[]{mWho, mDate, String.valueOf(nPart)});
		while (cs.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cs.getString(0));
			map.put("tv_goods", cs.getString(1) + "  " + (cs.getString(2) == null ? "" : cs.getString(2)));
			map.put("tv_qty", getString(R.string.pandn_qty) + ": " + cs.getInt(3) + "   " + (cs.getString(4) == null ? "" : cs.getString(4)));
			// The total sums quantities, not rows: two rows with quantities 3 and 2 show "5 (2)".
			total += cs.getInt(3);
			mList.add(map);
		}
		cs.close();
		pdb.close();
		// A new adapter is built on each load, so the list view never keeps rows from an earlier
		// date.
		mListView.setAdapter(new SimpleAdapter(this, mList, android.R.layout.simple_list_item_2,
				new String[]{"tv_goods", "tv_qty"}, new int[]{android.R.id.text1, android.R.id.text2}));
		tvTotal.setText(getString(R.string.pandn_qty) + ": " + total + "  (" + mList.size() + ")");
	}

	/**
	 * Checks the typed code against qdetail. "GOODS-COLOR-SIZE" (one dash: size "F") must match a
	 * colour of COLORNO (split on "，") and a size of SIZE (split on ","), as in APos. A bare goods
	 * number offers its colour-size combinations.
	 */
	private void findGoods(String edInput) {
		if (edInput.length() == 0) return;
		String DGOODS;
		String DCOLORNO = null;
		String DSIZES = null;
		// A dash at position 0 gives indexOf 0, so the whole input is treated as a bare goods
		// number.
		if (edInput.indexOf("-") > 0) {
			if (edInput.indexOf("-") != edInput.lastIndexOf("-")) {
				DGOODS = edInput.substring(0, edInput.indexOf("-"));
				// With more than two dashes, the middle part keeps its inner dashes: "A-B-C-D"
				// gives goods A, colour "B-C" and size D.
				DCOLORNO = edInput.substring(edInput.indexOf("-") + 1, edInput.lastIndexOf("-"));
				DSIZES = edInput.substring(edInput.lastIndexOf("-") + 1).trim();
			} else {
				DGOODS = edInput.substring(0, edInput.indexOf("-"));
				DCOLORNO = edInput.substring(edInput.indexOf("-") + 1).trim();
				// "A12-RED" has one dash, so it is read as goods A12, colour RED, size F.
				DSIZES = "F";
			}
		} else {
			DGOODS = edInput;
		}
		SQLiteDatabase db = Utilis.getDB(this);
		// Only the qdetail row with the highest BATCH is used for the colour and size lists.
		Cursor cs = db.rawQuery("select GOODSNO,GOODSNAME,COLORNO,SIZE from qdetail where GOODSNO=? order by BATCH DESC LIMIT 1",
				new String[]{DGOODS});
		if (cs.getCount() == 0) {
			cs.close();
			db.close();
			Toast.makeText(this, edInput + getString(R.string.pandn_notfound), Toast.LENGTH_SHORT).show();
			return;
		}
		cs.moveToFirst();
		final String goodsNo = cs.getString(0);
		final String goodsName = cs.getString(1);
		// Colours are split on the full-width comma and sizes on the ASCII comma. A null column is
		// treated as an empty string.
		String[] Col = (cs.getString(2) == null ? "" : cs.getString(2)).split("，");
		String[] Siz = (cs.getString(3) == null ? "" : cs.getString(3)).split(",");
		cs.close();
		db.close();
		if (DCOLORNO != null) {
			String col = null;
			String siz = null;
			for (int x = 0; x < Col.length; x++) {
				// The match ignores case, but the catalog spelling is what gets stored, so
				// "a12-red-m" is saved with the case used in qdetail.
				if (DCOLORNO.equalsIgnoreCase(Col[x])) {
					col = Col[x];
					break;
				}
			}
			for (int x = 0; x < Siz.length; x++) {
				if (DSIZES.equalsIgnoreCase(Siz[x])) {
					siz = Siz[x];
					break;
				}
			}
			if (col == null || siz == null) {
				Toast.makeText(this, edInput + getString(R.string.pandn_notfound), Toast.LENGTH_SHORT).show();
				return;
			}
			addCount(goodsNo, goodsNo + "-" + col + "-" + siz, goodsName);
		} else {
			// Every colour-size pair is listed with colour as the outer index: with 2 colours and
			// 3 sizes there are 6 items, and colour 1 with size 2 sits at 1*3+2 = 5.
			final String[] items = new String[Col.length * Siz.length];
			for (int x = 0; x < Col.length; x++) {
				for (int y = 0; y < Siz.length; y++) {
					items[x * Siz.length + y] = goodsNo + "-" + Col[x] + "-" + Siz[y];
				}
			}
			// When there is a single combination it is counted at once, without asking.
			if (items.length == 1) {
				addCount(goodsNo, items[0], goodsName);
			} else {
				new AlertDialog.Builder(this).setTitle(goodsNo + " " + (goodsName == null ? "" : goodsName))
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								addCount(goodsNo, items[which], goodsName);
							}
						}).show();
			}
		}
	}

	/** Writes one counted row with the typed quantity. */
	private void addCount(String goodsNo, String goodsNos, String goodsName) {
		// A quantity of 0 is rejected before anything is written.
		int qty = Utilis.toInt(edQty.getText().toString().trim());
		if (qty == 0) {
			Toast.makeText(this, getString(R.string.pandn_noqty), Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues value = new ContentValues();
		value.put("USER", mWho);
		value.put("PNDNADAY", mDate);
		value.put("PNDNFKIND", String.valueOf(nPart));
		value.put("GOODSNO", goodsNo);
		value.put("GOODSNOS", goodsNos);
		value.put("GOODSNAME", goodsName);
		value.put("PNDNQTY", qty);
		// Drops the first two characters of the system time and keeps the next twelve.
		value.put("SDT", DateUtil.getSystemTime().substring(2, 14));
		value.put("BANKNAME", mBankn);
		value.put("TR", "Y");
		SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
		pdb.insert("qpandn", null, value);
		pdb.close();
		edCode.setText("");
		// The code field is cleared and the quantity resets to 1, ready for the next scan.
		edQty.setText("1");
		loadData();
	}

	private void askDelete(final int position) {
		HashMap<String, Object> map = mList.get(position);
		// The row's primary key, read in loadData, so the delete removes exactly that row even
		// when several rows share the same goods code.
		final String id = (String) map.get("id");
		new AlertDialog.Builder(this).setTitle(getString(R.string.pandn_delete))
				.setMessage((String) map.get("tv_goods") + "\n" + (String) map.get("tv_qty"))
				.setPositiveButton(getString(R.string.pass_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
						pdb.delete("qpandn", "ID=?", new String[]{id});
						pdb.close();
						loadData();
					}
				})
				.setNegativeButton(getString(R.string.pass_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QpandnF.this);
			if (id == R.id.btn_pandn_date) {
				Calendar c = Calendar.getInstance();
				// Calendar months start at 0, so the month field "03" becomes 2.
				c.set(Utilis.toInt(mDate.substring(0, 4)), Utilis.toInt(mDate.substring(5, 7)) - 1,
						Utilis.toInt(mDate.substring(8, 10)));
				Utilis.showDateDialog(QpandnF.this, null, c, new IDateDialog() {
					public void onDateDialogFinish(String date, int y, int m, int d) {
						// Later additions also use the newly picked date, since addCount reads
						// mDate.
						mDate = date;
						btnDate.setText(mDate);
						loadData();
					}
				});
			} else if (id == R.id.btn_pandn_add) {
				findGoods(edCode.getText().toString().trim().toUpperCase());
			} else if (id == R.id.btn_pandn_send) {
				// Sending is only attempted when the chosen date has listed rows.
				if (mList.size() == 0) {
					Toast.makeText(QpandnF.this, getString(R.string.pandn_empty), Toast.LENGTH_SHORT).show();
				} else if (Utilis.toInt(Utilis.getIni(QpandnF.this, "SYS", "IMPORT", 3)) == 1 && Utilis.haveInternet(QpandnF.this)) {
					DBCloud.aa1_aa0_pan_update(QpandnF.this, mWho, mDate, mBankn, nPart);
					Toast.makeText(QpandnF.this, getString(R.string.pandn_sent), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(QpandnF.this, getString(R.string.pandn_offline), Toast.LENGTH_SHORT).show();
				}
			} else if (id == R.id.btn_pandn_exit) {
				finish();
			}
		}
	}
}
