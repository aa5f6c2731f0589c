/*
 * Shows every non-label row of the ini store as a two-line list and edits one row in a dialog.
 * onCreate sets up the list and exit button, then calls loadData, which rebuilds mLabels and mList
 * from the database and puts a new adapter on the list. A tap passes the list position to
 * showEdit, which reads the same mList entry. On save, each changed slot goes through
 * Utilis.putIni, and loadData runs again so the list and the stored values match the file.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * System settings (from Setup key_setup and TransManage row 1). Lists the setting rows of the ini
 * store (table system in CWBuyer/para/ini.sdb) with their description, and edits the nine slots
 * T1..T9 of a tapped row. Label rows (SECTION='LABEL', KEYS='SECTION/KEY') give the slot names
 * (T1..T9) and the description (PS). Saving goes through Utilis.putIni, one call per changed slot.
 */
public class SysSetup extends Activity {
	/**
	 * This is the same file Utilis.getIniFile opens, and loadData checks it exists before opening
	 * it read-only.
	 */
	final String iniPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer" + File.separator + "para" + File.separator + "ini.sdb";
	private ListView mListView;
	/**
	 * Holds one map per setting row, in the same order as the list, so a list position is also an
	 * index here.
	 */
	private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/** Label row of each setting by "SECTION/KEYS": [0..8] = T1..T9, [9] = PS. */
	private HashMap<String, String[]> mLabels = new HashMap<String, String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syssetup);
		mListView = (ListView) findViewById(R.id.syssetup_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Utilis.runVibrate(SysSetup.this);
				showEdit(position);
			}
		});
		((Button) findViewById(R.id.btn_syssetup_exit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(SysSetup.this);
				finish();
			}
		});
		loadData();
	}

	/**
	 * Turns null columns into "", so later length() and equals() calls never see null.
	 */
	private static String chk(String s) {
		return (s == null) ? "" : s;
	}

	/** Reads the label rows, then the setting rows, into the list. */
	private void loadData() {
		// Both collections are cleared so a reload after saving neither repeats rows nor keeps
		// stale labels.
		mList.clear();
		mLabels.clear();
		// Without the file, only the toast appears and the adapter is still set over the empty
		// list.
		if (!new File(iniPath).exists()) {
			Toast.makeText(this, getString(R.string.syssetup_noini), Toast.LENGTH_SHORT).show();
		} else {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(iniPath, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cs = db.rawQuery("select KEYS,T1,T2,T3,T4,T5,T6,T7,T8,T9,PS from system where SECTION=?", new String[]{"LABEL"});
			while (cs.moveToNext()) {
				String[] label = new String[10];
				// Column 0 is KEYS, so columns 1..10 fill label[0..9]; for example, PS (column 10)
				// lands in label[9].
				for (int i = 0; i < 10; i++) label[i] = chk(cs.getString(i + 1));
				// If two label rows share a KEYS value, the one read later replaces the earlier
				// one.
				mLabels.put(chk(cs.getString(0)), label);
			}
			cs.close();
			cs = db.rawQuery("select SECTION,KEYS,T1,T2,T3,T4,T5,T6,T7,T8,T9,PS from system where SECTION<>? order by SECTION,KEYS", new String[]{"LABEL"});
			while (cs.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String sec = chk(cs.getString(0));
				String key = chk(cs.getString(1));
				String[] values = new String[9];
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < 9; i++) {
					// Columns 0 and 1 are SECTION and KEYS, so slot values start at column 2. For
					// example, values a, "", b and six empty slots show as "a,,b,,,,,,".
					values[i] = chk(cs.getString(i + 2));
					if (i > 0) buf.append(",");
					buf.append(values[i]);
				}
				// The label row's PS describes the setting; the row's own PS stands in without one.
				String desc = chk(cs.getString(11));
				String[] label = mLabels.get(sec + "/" + key);
				// A label row with an empty PS leaves the row's own PS in place.
				if (label != null && label[9].length() > 0) desc = label[9];
				map.put("section", sec);
				map.put("key", key);
				map.put("values", values);
				// For example, SYS/YEAR with no description shows just "SYS/YEAR".
				map.put("tv_name", sec + "/" + key + (desc.length() > 0 ? "  " + desc : ""));
				map.put("tv_values", buf.toString());
				mList.add(map);
			}
			cs.close();
			db.close();
		}
		// The adapter is set in both branches, so the list is always redrawn from the current
		// mList.
		mListView.setAdapter(new SimpleAdapter(this, mList, android.R.layout.simple_list_item_2,
				new String[]{"tv_name", "tv_values"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}

	/** Edit dialog of one setting: its nine slots, each named by the label row when present. */
	private void showEdit(int position) {
		HashMap<String, Object> map = mList.get(position);
		final String sec = (String) map.get("section");
		final String key = (String) map.get("key");
		final String[] values = (String[]) map.get("values");
		// With no label row, each field is titled just T1..T9.
		String[] label = mLabels.get(sec + "/" + key);
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		// These padding values are in pixels.
		ll.setPadding(16, 8, 16, 8);
		sv.addView(ll);
		final EditText[] edits = new EditText[9];
		for (int i = 0; i < 9; i++) {
			TextView tv = new TextView(this);
			String name = "T" + (i + 1);
			if (label != null && label[i].length() > 0) name = name + " " + label[i];
			tv.setText(name);
			ll.addView(tv);
			edits[i] = new EditText(this);
			edits[i].setSingleLine(true);
			// values holds the text as it was at load time, and the save step compares against it.
			edits[i].setText(values[i]);
			ll.addView(edits[i]);
		}
		new AlertDialog.Builder(this)
				.setTitle(sec + "/" + key)
				.setView(sv)
				.setPositiveButton(getString(R.string.syssetup_save), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < 9; i++) {
							String s = edits[i].getText().toString();
							// Only edited slots are written; slot i goes to T(i+1), and each
							// putIni call opens and closes the file.
							if (!s.equals(values[i])) {
								Utilis.putIni(SysSetup.this, sec, key, s, i + 1);
							}
						}
						Toast.makeText(SysSetup.this, getString(R.string.syssetup_saved), Toast.LENGTH_SHORT).show();
						// Reloading refreshes both the list and the values arrays that the next
						// edit will compare against.
						loadData();
					}
				})
				.setNegativeButton(getString(R.string.syssetup_cancel), new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog, and the edits are dropped.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
