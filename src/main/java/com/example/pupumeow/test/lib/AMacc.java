/*
 * Shows and saves one qmacc row: a day's settlement header or one income/expense line, depending
 * on MODE. onCreate reads the extras into the fields. It then loads the existing row (getData) or
 * fills defaults, shows the header, and attaches watchers that keep the 短溢 figure current. The
 * pickers change the shared fields (mEmpId, mDeptNo, mQnom…) and call showHead again. saveData
 * writes those fields plus the edit boxes back, and for a line it also rewrites its header's
 * MINTO. Each helper that reads the database opens its own handle from Utilis.getDB and closes it
 * before returning.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.MaccAdapter;
import com.example.pupumeow.test.format.IDialog;

import java.text.DecimalFormat;

/**
 * 結算單 / 收支單 entry for QMacc (request 8000). Extras FORMDATE, FORMNO, DEPTNO, DEPTNAME, CTIME,
 * PART (1 = own department only), ADDEDIT (0 add, 1 edit) and MODE: 0 the settlement header of a day
 * and department (QNOM '0000'), 1 an income/expense line whose QNOM/QATYPE come from qc_macc. A
 * saved line rewrites its header's MINTO (lines' income minus expense). Returns RESULT_OK when saved;
 * with SYS/IMPORT 3 = 1 the qmacc rows then go up through DBCloud.aa1_aa0_update_qmacc.
 */
public class AMacc extends Activity {
	/**
	 * Entry 3 of SYS/IMPORT, read when the Activity object is built. Only the value 1 makes a
	 * successful save start the upload thread.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	/**
	 * FORMDATE, DEPTNO and CTIME are the key that getData loads by and that an edit updates by. nz
	 * keeps them non-null, so the length checks and selection arguments never see null.
	 */
	String mFormDate = "", mFormNo = "", mDeptNo = "", mDeptName = "", mCtime = "";
	int nPart = 0, mAddEdit = 0, mMode = 0;
	String mEmpId = "", mEmpName = "", mQnom = "", mQatype = "", mPic = "";
	/**
	 * Shows at most two decimals and drops trailing zeros, e.g. 12.50 gives "12.5" and 7.0 gives
	 * "7".
	 */
	DecimalFormat df = new DecimalFormat("#0.##");
	/**
	 * Built on the first pickAcc and reused after that.
	 */
	MaccAdapter mMaccAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amacc);
		mFormDate = nz(getIntent().getStringExtra("FORMDATE"));
		mFormNo = nz(getIntent().getStringExtra("FORMNO"));
		mDeptNo = nz(getIntent().getStringExtra("DEPTNO"));
		mDeptName = nz(getIntent().getStringExtra("DEPTNAME"));
		mCtime = nz(getIntent().getStringExtra("CTIME"));
		nPart = getIntent().getIntExtra("PART", 0);
		mAddEdit = getIntent().getIntExtra("ADDEDIT", 0);
		mMode = getIntent().getIntExtra("MODE", 0);

		// E.g. MODE 0 with ADDEDIT 0 gives "結算單[新增]"; the same text goes to the title and the
		// header view.
		String head = (mMode == 0 ? "結算單" : "收支單") + (mAddEdit == 0 ? "[新增]" : "[編輯]");
		setTitle(getString(R.string.app_name) + ":" + head);
		((TextView) findViewById(R.id.text_amacc_head)).setText(head);
		((TextView) findViewById(R.id.text_amacc_date)).setText(mFormDate);
		((LinearLayout) findViewById(R.id.layout_amacc_settle)).setVisibility(mMode == 0 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.layout_amacc_line)).setVisibility(mMode == 1 ? View.VISIBLE : View.GONE);

		// An edit needs the row to exist. When getData finds nothing, the screen closes without
		// showing anything.
		if (mAddEdit == 1) {
			if (!getData()) {
				Toast.makeText(this, mFormDate + "_" + mDeptNo + " 查無資料!!", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		} else {
			// A new entry takes the clerk last used on the sales screen.
			mEmpId = Utilis.getIni(this, "INIH", "EMPID", 3);
			mEmpName = Utilis.getIni(this, "INIH", "EMPNAME", 3);
			// Only a settlement has opening money and cash takings to prefill.
			if (mMode == 0) setDefaults();
		}
		// Runs after loading, so the buttons show the loaded or default clerk, store and item.
		showHead();

		// Any change to one of the four settlement boxes recomputes 短溢. In MODE 1 those boxes are
		// hidden and showBalance does nothing.
		TextWatcher watcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				showBalance();
			}
		};
		((EditText) findViewById(R.id.edit_amacc_mbefore)).addTextChangedListener(watcher);
		((EditText) findViewById(R.id.edit_amacc_mbetween)).addTextChangedListener(watcher);
		((EditText) findViewById(R.id.edit_amacc_deposit)).addTextChangedListener(watcher);
		((EditText) findViewById(R.id.edit_amacc_mafter)).addTextChangedListener(watcher);
		// getData and setDefaults filled the boxes before the watchers were attached, so the first
		// balance has to be shown here.
		showBalance();

		((Button) findViewById(R.id.btn_amacc_dept)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_amacc_emp)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_amacc_acc)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_amacc_save)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_amacc_exit)).setOnClickListener(new MainClick());
	}

	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AMacc.this);
			if (id == R.id.btn_amacc_exit) {
				finish();
			} else if (id == R.id.btn_amacc_save) {
				if (saveData()) {
					setResult(RESULT_OK);
					// The upload starts only after a successful save.
					if (of_line == 1) {
						// Same sync as QMacc's delete, off the main thread because it uploads.
						new Thread() {
							@Override
							public void run() {
								// Gives this worker thread a Looper, so code it runs that needs
								// one (a Handler or Toast) can be created here.
								Looper.prepare();
								DBCloud.aa1_aa0_update_qmacc(AMacc.this);
							}
						}.start();
					}
					// Closes at once without waiting for the upload thread.
					finish();
				}
			} else if (id == R.id.btn_amacc_emp) {
				pickEmp();
			} else if (id == R.id.btn_amacc_acc) {
				pickAcc();
			} else if (id == R.id.btn_amacc_dept) {
				// Only a new entry by an unrestricted user (PART 0) may be made for another store.
				if (nPart == 0 && mAddEdit == 0) pickDept();
			}
		}
	}

	/**
	 * Refreshes the captions from the shared fields. MINTO is read fresh from the database on each
	 * call, so it follows every save or pick.
	 */
	private void showHead() {
		((Button) findViewById(R.id.btn_amacc_dept)).setText(mDeptNo + "/" + mDeptName);
		((Button) findViewById(R.id.btn_amacc_emp)).setText(mEmpId + "/" + mEmpName);
		((Button) findViewById(R.id.btn_amacc_acc)).setText(mQnom.length() > 0 ? mQnom + "/" + mQatype : "請選擇科目");
		((TextView) findViewById(R.id.text_amacc_minto)).setText(df.format(sumLines()));
	}

	/** 短溢 = (提存 + 零用金) - (前日零用金 + 現收); the lines' 收支 stays apart in MINTO. */
	private double balance() {
		// E.g. deposit 3000 + mafter 500 - (mbefore 400 + mbetween 3000) = 100. A negative result
		// is a shortage.
		return val(R.id.edit_amacc_deposit) + val(R.id.edit_amacc_mafter)
				- (val(R.id.edit_amacc_mbefore) + val(R.id.edit_amacc_mbetween));
	}

	private void showBalance() {
		if (mMode == 0) ((TextView) findViewById(R.id.text_amacc_mbalance)).setText(df.format(balance()));
	}

	private double val(int id) {
		return Utilis.toDouble(((EditText) findViewById(id)).getText().toString().trim());
	}

	private void setText(int id, double d) {
		((EditText) findViewById(id)).setText(df.format(d));
	}

	/** The day's lines of this store: income minus expense. */
	private double sumLines() {
		SQLiteDatabase db = Utilis.getDB(this);
		// Leaves out the header row ('0000') and 'Y2' rows. E.g. one line with MINTO 200 and one
		// with MOUT 50 give 150; with no lines the sums are NULL and read as 0.
		Cursor cs = db.rawQuery("select sum(MINTO),sum(MOUT) from qmacc where FORMDATE=? and DEPTNO=? and QNOM<>'0000' and TR<>'Y2'",
				new String[] { mFormDate, mDeptNo });
		double d = 0;
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			d = cs.getDouble(0) - cs.getDouble(1);
		}
		cs.close();
		db.close();
		return d;
	}

	/** New settlement: 前日零用金 from the store's last settlement, 現收 from the day's cash takings. */
	private void setDefaults() {
		SQLiteDatabase db = Utilis.getDB(this);
		// The closing petty cash (MAFTER) of the store's latest settlement strictly before this
		// date becomes today's 前日零用金. With none, it is 0.
		Cursor cs = db.rawQuery("select MAFTER from qmacc where DEPTNO=? and QNOM='0000' and FORMDATE<? and TR<>'Y2' order by FORMDATE desc limit 1",
				new String[] { mDeptNo, mFormDate });
		double before = 0;
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			before = cs.getDouble(0);
		}
		cs.close();
		// Counts QKIND '3…' heads dated, finished or ordered on this day that are confirmed, or
		// checked but not yet confirmed.
		cs = db.rawQuery("select sum(CASH)+sum(ORDCASH) from qhead where (FORMDATE=? or FINEDATE=? or ORDDATE=?) and DEPTNO=? and QKIND like '3%'"
				+ " and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))", new String[] { mFormDate, mFormDate, mFormDate, mDeptNo });
		double cash = 0;
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			cash = cs.getDouble(0);
		}
		cs.close();
		db.close();
		setText(R.id.edit_amacc_mbefore, before);
		setText(R.id.edit_amacc_mbetween, cash);
	}

	private boolean getData() {
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs;
		if (mMode == 0) {
			// With a CTIME the exact header is chosen; without one, the first header of that day
			// and store is used. A line is always matched by CTIME, because several lines share a
			// date and store.
			if (mCtime.length() > 0)
				cs = db.rawQuery("select * from qmacc where FORMDATE=? and DEPTNO=? and QNOM='0000' and ifnull(CTIME,'')=? and TR<>'Y2'",
						new String[] { mFormDate, mDeptNo, mCtime });
			else
				cs = db.rawQuery("select * from qmacc where FORMDATE=? and DEPTNO=? and QNOM='0000' and TR<>'Y2'",
						new String[] { mFormDate, mDeptNo });
		} else {
			cs = db.rawQuery("select * from qmacc where FORMDATE=? and DEPTNO=? and ifnull(CTIME,'')=? and QNOM<>'0000'",
					new String[] { mFormDate, mDeptNo, mCtime });
		}
		// Only the first matching row is read.
		boolean found = cs.getCount() > 0;
		if (found) {
			cs.moveToFirst();
			mFormNo = str(cs, "FORMNO");
			mCtime = str(cs, "CTIME");
			// Keeps the DEPTNAME passed in when the row has none.
			if (str(cs, "DEPTNAME").length() > 0) mDeptName = str(cs, "DEPTNAME");
			mEmpId = str(cs, "EMPID");
			mEmpName = str(cs, "EMPNAME");
			mQnom = str(cs, "QNOM");
			mQatype = str(cs, "QATYPE");
			mPic = str(cs, "PIC");
			((EditText) findViewById(R.id.edit_amacc_ps)).setText(str(cs, "PS"));
			if (mMode == 0) {
				setText(R.id.edit_amacc_mbefore, dbl(cs, "MBEFORE"));
				setText(R.id.edit_amacc_mbetween, dbl(cs, "MBETWEEN"));
				// The settlement's 提存 box is stored in MOUT; MINTO of a header holds the lines'
				// total instead.
				setText(R.id.edit_amacc_deposit, dbl(cs, "MOUT"));
				setText(R.id.edit_amacc_mafter, dbl(cs, "MAFTER"));
			} else {
				setText(R.id.edit_amacc_minto, dbl(cs, "MINTO"));
				setText(R.id.edit_amacc_mout, dbl(cs, "MOUT"));
			}
		}
		cs.close();
		db.close();
		return found;
	}

	private boolean saveData() {
		String ps = DBCloud.chkStr(((EditText) findViewById(R.id.edit_amacc_ps)).getText().toString());
		String now = DateUtil.getSystemTime();
		SQLiteDatabase db = Utilis.getDB(this);
		ContentValues value = new ContentValues();
		// Every save resets TR to '0', which also brings a row out of the 'Y2' state that the
		// header lookups skip.
		value.put("TR", "0");
		value.put("UTIME", now);
		value.put("ISCONFIRM", "Y");
		value.put("DEPTNAME", mDeptName);
		value.put("EMPID", mEmpId);
		value.put("EMPNAME", mEmpName);
		value.put("PS", ps);
		boolean succed = true;
		if (mMode == 0) {
			value.put("QNOM", "0000");
			value.put("QATYPE", "結算");
			value.put("MBEFORE", val(R.id.edit_amacc_mbefore));
			value.put("MBETWEEN", val(R.id.edit_amacc_mbetween));
			value.put("MOUT", val(R.id.edit_amacc_deposit));
			value.put("MAFTER", val(R.id.edit_amacc_mafter));
			// The header's MINTO is fixed at save time from the lines that exist now.
			value.put("MINTO", sumLines());
			value.put("MBALANCE", balance());
			if (mAddEdit == 0) {
				// One settlement per store and day: QMacc deletes them by FORMDATE and DEPTNO.
				Cursor cs = db.rawQuery("select FORMNO from qmacc where FORMDATE=? and DEPTNO=? and QNOM='0000' and TR<>'Y2'",
						new String[] { mFormDate, mDeptNo });
				int n = cs.getCount();
				cs.close();
				if (n > 0) {
					Toast.makeText(this, mFormDate + "_" + mDeptNo + " 已有結算單,請改用編輯!!", Toast.LENGTH_SHORT).show();
					db.close();
					return false;
				}
				// Without a passed FORMNO, characters 2 to 13 of the system time are used.
				value.put("FORMNO", mFormNo.length() > 0 ? mFormNo : now.substring(2, 14));
				value.put("FORMDATE", mFormDate);
				value.put("DEPTNO", mDeptNo);
				value.put("CTIME", now);
				succed = db.insert("qmacc", null, value) > 0L;
			} else {
				// Updates the row getData loaded. If nothing matches, the count is 0 and the save
				// is reported as failed.
				succed = db.update("qmacc", value, "FORMDATE=? and DEPTNO=? and QNOM='0000' and ifnull(CTIME,'')=?",
						new String[] { mFormDate, mDeptNo, mCtime }) > 0;
			}
		} else {
			double in = val(R.id.edit_amacc_minto), out = val(R.id.edit_amacc_mout);
			if (mQnom.length() <= 0) {
				Toast.makeText(this, "請選擇收支科目!!", Toast.LENGTH_SHORT).show();
				db.close();
				return false;
			}
			// A line needs at least one non-zero amount; both may be set.
			if (in == 0 && out == 0) {
				Toast.makeText(this, "請輸入收入或支出金額!!", Toast.LENGTH_SHORT).show();
				db.close();
				return false;
			}
			value.put("QNOM", mQnom);
			value.put("QATYPE", mQatype);
			value.put("PIC", mPic);
			value.put("MINTO", in);
			value.put("MOUT", out);
			if (mAddEdit == 0) {
				// A line added from the menu (no FORMNO) takes the number of that day's settlement.
				String fno = mFormNo;
				// If the day has no settlement yet, fno stays empty and the line is saved with an
				// empty FORMNO.
				if (fno.length() <= 0) {
					Cursor cs = db.rawQuery("select FORMNO from qmacc where FORMDATE=? and DEPTNO=? and QNOM='0000' and TR<>'Y2'",
							new String[] { mFormDate, mDeptNo });
					if (cs.getCount() > 0) {
						cs.moveToFirst();
						fno = nz(cs.getString(0));
					}
					cs.close();
				}
				value.put("FORMNO", fno);
				value.put("FORMDATE", mFormDate);
				value.put("DEPTNO", mDeptNo);
				value.put("CTIME", now);
				succed = db.insert("qmacc", null, value) > 0L;
			} else {
				succed = db.update("qmacc", value, "FORMDATE=? and DEPTNO=? and ifnull(CTIME,'')=? and QNOM<>'0000'",
						new String[] { mFormDate, mDeptNo, mCtime }) > 0;
			}
			if (succed) {
				// 重新計算結算單的收支合計, as QMacc does after deleting a line
				db.execSQL("update qmacc set TR='0', MINTO=? where FORMDATE=? and DEPTNO=? and QNOM='0000' and TR<>'Y2'",
						new Object[] { sumLines(), mFormDate, mDeptNo });
			}
		}
		db.close();
		Toast.makeText(this, succed ? "存取資料成功" : "存取資料失敗", Toast.LENGTH_SHORT).show();
		return succed;
	}

	// 經手人: 員工 (qcust TR='40')
	private void pickEmp() {
		// The three arrays are parallel, so the dialog position indexes the code and the name
		// alike.
		final String[][] list = codeList("select CUSTNO,CUSTNAME from qcust where TR='40' order by CUSTNO");
		if (list[0].length == 0) {
			Toast.makeText(this, "查無員工資料!!", Toast.LENGTH_SHORT).show();
			return;
		}
		DialogUtilis.showDialog(this, "請選擇經手人", -1, list[2], new IDialog() {
			public void onDialogFinish(int pos, String choice) {
				mEmpId = list[0][pos];
				mEmpName = list[1][pos];
				showHead();
			}
		});
	}

	// 門市 (qcust TR='20')
	private void pickDept() {
		final String[][] list = codeList("select CUSTNO,CUSTNAME from qcust where TR='20' order by CUSTNO");
		if (list[0].length == 0) {
			Toast.makeText(this, "查無門市的資料!!", Toast.LENGTH_SHORT).show();
			return;
		}
		DialogUtilis.showDialog(this, "請選擇門市", -1, list[2], new IDialog() {
			public void onDialogFinish(int pos, String choice) {
				mDeptNo = list[0][pos];
				mDeptName = list[1][pos];
				// A different store has its own previous petty cash and takings, so a settlement's
				// defaults are read again. The box edits then drive showBalance through the
				// watcher.
				if (mMode == 0) setDefaults();
				showHead();
				showBalance();
			}
		});
	}

	/** [0] codes, [1] names, [2] "code/name" items. */
	private String[][] codeList(String sql) {
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery(sql, null);
		// Sized from the row count before reading. moveToNext starts before the first row, so
		// every row is read.
		String[][] list = new String[3][cs.getCount()];
		int i = 0;
		while (cs.moveToNext()) {
			list[0][i] = nz(cs.getString(0));
			list[1][i] = nz(cs.getString(1));
			list[2][i] = list[0][i] + "/" + list[1][i];
			i++;
		}
		cs.close();
		db.close();
		return list;
	}

	// 收支科目 (qc_macc)
	private void pickAcc() {
		// Reloaded on each open, so items added to qc_macc since the last pick appear.
		if (mMaccAdapter == null) mMaccAdapter = new MaccAdapter(this);
		mMaccAdapter.getData(this);
		mMaccAdapter.notifyDataSetChanged();
		if (mMaccAdapter.getCount() == 0) {
			Toast.makeText(this, "請先建立常用收支科目!!", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this).setTitle("請選擇收支科目").setAdapter(mMaccAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mQnom = nz(mMaccAdapter.getAccNo(which));
				mQatype = nz(mMaccAdapter.getAccName(which));
				SQLiteDatabase db = Utilis.getDB(AMacc.this);
				// The item's picture is read from qc_macc by its _ID and stays empty when the row
				// is gone.
				Cursor cs = db.rawQuery("select PIC from qc_macc where _ID=?", new String[] { String.valueOf(mMaccAdapter.getID(which)) });
				mPic = "";
				if (cs.getCount() > 0) {
					cs.moveToFirst();
					mPic = nz(cs.getString(0));
				}
				cs.close();
				db.close();
				showHead();
			}
		}).show();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/**
	 * getColumnIndex gives -1 for an absent column, so a missing column reads as "" here and as 0
	 * in dbl.
	 */
	private static String str(Cursor cs, String col) {
		int i = cs.getColumnIndex(col);
		return i >= 0 ? nz(cs.getString(i)) : "";
	}

	private static double dbl(Cursor cs, String col) {
		int i = cs.getColumnIndex(col);
		return i >= 0 ? cs.getDouble(i) : 0;
	}
}
