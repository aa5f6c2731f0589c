/*
 * Shows the customers of one trade group as a checkable list for album, SMS or mail sending, with
 * the mode taken from the launching intent. onCreate reads qcust rows whose eligibility column for
 * the mode is 1; if none are flagged, it recomputes that column for the group and closes. The row
 * maps in list are the shared state: MyAdapter1 draws them, item clicks and the select-all and
 * cancel buttons change their checkbox values, the save dialog writes those values back to qcust,
 * and send serializes the checked rows to a file and starts the next activity. Tapping the title
 * button steps through the mode's three flag columns.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The mode (dismode) selects a row of displays and dismodeS, and dispk selects a column in that
 * row. Together they name the qcust flag column whose rows are listed and whose values seed the
 * checkboxes.
 */
public class CopyOfDEMO extends Activity {
	Button tv = null;
	ListView lv = null;
	Button btn_selectAll = null;
	Button btn_send = null;
	Button btn_save = null;
	Button btn_calcel = null;
	Button btn_exit = null;
	private List<HashMap<String, Object>> albun_list = null;
	/**
	 * Folder on external storage that holds cu_albun.lst, the serialized selection handed to the
	 * next activity; onCreate creates it if it does not exist.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer";
	int version = 1;
	int records = 0;
	/**
	 * Entries 8 and 9 are overwritten with the base flag column and the current flag column each
	 * time the shown column changes.
	 */
	String[] f1 = { "CUSTNO", "CUSTNAME", "MOBIL", "DISCOUNT", "EMAIL", "COUNTRY", "PIC", "TRADETYPE", "C1", "C2" };
	Bundle bundle;
	/**
	 * Indexed [dismode][dispk]. Column 0 is the eligibility flag for the mode, and columns 1 and 2
	 * are the two flag columns the save dialog writes. For example, dismode 1 and dispk 2 name
	 * column S3.
	 */
	String displays[][] = { { "C1", "C2", "C3" }, { "S1", "S2", "S3" }, { "M1", "M2", "M3" } };
	/**
	 * Filled from string resources in onCreate and indexed by TRADETYPE minus one, so TRADETYPE
	 * must lie in 1..6 or showCheckBoxListView throws.
	 */
	private static final String tradeStr[] = { "", "", "", "", "", "" };
	Cursor cs;
	/**
	 * Parallel to mCountryIdList: the name at index i belongs to the country id at index i, both
	 * loaded in _ID order by getCountryData.
	 */
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	/**
	 * One map per listed customer. The item_cb entry holds the checkbox state that send and the
	 * save dialog read, so every map must hold a Boolean there.
	 */
	private List<HashMap<String, Object>> list = null;
	/**
	 * Mode from the intent extra Qcustf, defaulting to 1. It must be 0, 1 or 2, because it indexes
	 * three-row arrays.
	 */
	int dismode = 0;
	String mKind = null;
	private MyAdapter1 adapter1;
	int dispk = 0;
	/**
	 * Placeholder labels, replaced in onCreate by string resources laid out in the same
	 * [dismode][dispk] shape as displays.
	 */
	String dismodeS[][] = { { "00", "01", "02" }, { "10", "11", "12" }, { "20", "21", "22" } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainact);
		File myFilepath = new File(filepath);
		if (!myFilepath.exists()) {
			myFilepath.mkdirs();
		}
		tv = (Button) findViewById(R.id.tv);
		lv = (ListView) findViewById(R.id.lv);
		btn_selectAll = (Button) findViewById(R.id.selectall);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_calcel = (Button) findViewById(R.id.cancel);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		// mKind must be a non-empty string. Its first character plus "0" is the TR filter used in
		// every query, so "A5" selects TR "A0".
		dismode = getIntent().getIntExtra("Qcustf", 1);
		mKind = getIntent().getStringExtra("Qcust_qkind");
		dismodeS[0][0] = getResources().getText(R.string.str_album_send1).toString();
		dismodeS[0][1] = getResources().getText(R.string.str_album_send2).toString();
		dismodeS[0][2] = getResources().getText(R.string.str_album_send3).toString();
		dismodeS[1][0] = getResources().getText(R.string.str_sms_send1).toString();
		dismodeS[1][1] = getResources().getText(R.string.str_sms_send2).toString();
		dismodeS[1][2] = getResources().getText(R.string.str_sms_send3).toString();
		dismodeS[2][0] = getResources().getText(R.string.str_mail_send1).toString();
		dismodeS[2][1] = getResources().getText(R.string.str_mail_send2).toString();
		dismodeS[2][2] = getResources().getText(R.string.str_mail_send3).toString();
		tradeStr[0] = getResources().getText(R.string.str_trade_0).toString();
		tradeStr[1] = getResources().getText(R.string.str_trade_1).toString();
		tradeStr[2] = getResources().getText(R.string.str_trade_2).toString();
		tradeStr[3] = getResources().getText(R.string.str_trade_3).toString();
		tradeStr[4] = getResources().getText(R.string.str_trade_4).toString();
		tradeStr[5] = getResources().getText(R.string.str_trade_5).toString();
		// The country lists must be loaded before any list is built, because showCheckBoxListView
		// looks names up in them.
		getCountryData(this);
		dispk = 0;
		tv.setText(dismodeS[dismode][dispk]);
		SQLiteDatabase db = Utilis.getDB(CopyOfDEMO.this);
		f1[8] = displays[dismode][0];
		f1[9] = displays[dismode][dispk];
		StringBuffer buf = new StringBuffer();
		buf.append("Select * from qcust");
		// Only the column name is concatenated, and it comes from the fixed displays table; the TR
		// value is passed as a bound parameter.
		buf.append(" where " + displays[dismode][0] + "=1 and TR=?");
		cs = db.rawQuery(buf.toString(), new String[] { mKind.substring(0, 1) + "0" });
		int records = cs.getCount();
		// When rows are already flagged eligible for this mode, they are listed with checkboxes
		// taken from column 0, since dispk is 0.
		if (records != 0) {
			showCheckBoxListView(cs);
			db.close();
			cs.close();
		} else {
			if (buf != null) {
				// Empties the buffer so the same StringBuffer can hold the second query.
				buf.delete(0, buf.toString().length());
			}
			buf.append("Select * from qcust");
			buf.append(" where TR=?");
			buf.append(" order by CUSTNAME ");
			cs.close();
			cs = db.rawQuery(buf.toString(), new String[] { mKind.substring(0, 1) + "0" });
			records = cs.getCount();
			// One ContentValues is reused for every row. Each pass puts the same single key, so
			// the previous row's value is replaced before the update.
			ContentValues value = new ContentValues();
			while (cs.moveToNext()) {
				String f3[] = { cs.getString(cs.getColumnIndex("CUSTNO")) };
				// The rules per mode are: album needs an existing PIC file, SMS needs a MOBIL of
				// at least 10 characters, and mail needs an EMAIL longer than 10 characters. A
				// null MOBIL or EMAIL does not qualify.
				if (dismode == 0) {
					File imageFile = new File(cs.getString(cs.getColumnIndex("PIC")));
					if (imageFile.exists()) {
						value.put(displays[dismode][0], "1");
					} else {
						value.put(displays[dismode][0], "0");
					}
				} else if (dismode == 1) {
					if (cs.getString(cs.getColumnIndex("MOBIL")) != null && cs.getString(cs.getColumnIndex("MOBIL")).length() >= 10) {
						value.put(displays[dismode][0], "1");
					} else {
						value.put(displays[dismode][0], "0");
					}
				} else if (dismode == 2) {
					if (cs.getString(cs.getColumnIndex("EMAIL")) != null && cs.getString(cs.getColumnIndex("EMAIL")).length() > 10) {
						value.put(displays[dismode][0], "1");
					} else {
						value.put(displays[dismode][0], "0");
					}
				}
				db.update("qcust", value, "CUSTNO=?", f3);
			}
			db.close();
			cs.close();
			// After recomputing the eligibility flags, the activity closes without showing a list;
			// a later launch finds the newly flagged rows.
			CopyOfDEMO.this.finish();
		}
		// Marks every row checked and redraws. Nothing is saved until the save dialog is used.
		btn_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = list.get(i);
					if (map != null) {
						map.put("item_cb", true);
					}
					list.listIterator(i);
				}
				adapter1.notifyDataSetChanged();
			}
		});
		// Unchecks every row and redraws; like select-all, it changes only the in-memory maps.
		btn_calcel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = list.get(i);
					if (map != null) {
						map.put("item_cb", false);
					}
					list.listIterator(i);
				}
				adapter1.notifyDataSetChanged();
			}
		});
		// Offers two targets. mListener1 writes choice 0 into flag column 1 and choice 1 into flag
		// column 2 of the current mode.
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog;
				String[] dlgMenu = { getResources().getText(R.string.str_m_tovip).toString(), getResources().getText(R.string.str_m_totmp).toString(), };
				dialog = new AlertDialog.Builder(CopyOfDEMO.this).setTitle(getResources().getText(R.string.str_m_tosel).toString()).setItems(dlgMenu, mListener1)
						.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CopyOfDEMO.this.finish();
			}
		});
		// Advances dispk to the next flag column that has rows for this group. For example, with
		// dismode 1 and dispk 0, it tries S2; if S2 is empty it tries S3; if both are empty, it
		// falls back to S1. When dispk is already 2, the loop is skipped and the view returns to
		// column 0.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int serched = 0;
				while (dispk < 2) {
					dispk++;
					f1[8] = displays[dismode][0];
					f1[9] = displays[dismode][dispk];
					SQLiteDatabase db = Utilis.getDB(CopyOfDEMO.this);
					StringBuffer buf = new StringBuffer();
					buf.append("Select * from qcust");
					buf.append(" where " + displays[dismode][dispk] + "=1 and TR=?");
					cs = db.rawQuery(buf.toString(), new String[] { mKind.substring(0, 1) + "0" });
					// An empty column is skipped, and the loop goes on to the next index.
					if (cs.getCount() == 0) {
						db.close();
						cs.close();
						continue;
					}
					serched = 1;
					if (dispk == 0) {
						btn_save.setText(getResources().getText(R.string.str_m_ins).toString());
					} else {
						btn_save.setText(getResources().getText(R.string.str_m_sav).toString());
					}
					tv.setText(dismodeS[dismode][dispk]);
					// The old rows are cleared before showCheckBoxListView builds and attaches a
					// new list for the column just found.
					list.clear();
					showCheckBoxListView(cs);
					db.close();
					cs.close();
					break;
				}
				// Reached when no later column had rows. The view wraps to the eligibility column,
				// and the save button goes back to its insert label.
				if (serched == 0) {
					dispk = 0;
					SQLiteDatabase db = Utilis.getDB(CopyOfDEMO.this);
					StringBuffer buf = new StringBuffer();
					buf.append("Select * from qcust");
					buf.append(" where " + displays[dismode][dispk] + "=1 and TR=?");
					cs = db.rawQuery(buf.toString(), new String[] { mKind.substring(0, 1) + "0" });
					btn_save.setText(getResources().getText(R.string.str_m_ins).toString());
					tv.setText(dismodeS[dismode][dispk]);
					list.clear();
					showCheckBoxListView(cs);
					db.close();
					cs.close();
				}
			}
		});
		// Copies each checked row into a new map under the keys the next activity reads, writes
		// the list to cu_albun.lst with Java serialization, and then starts the activity for the
		// mode.
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map;
				String myFilePath = filepath + "/cu_albun.lst";
				new File(myFilePath);
				String keyString[] = { "item_tv", "item_tv1", "item_tv2", "item_tv3", "item_tv4", "item_tv5", "item_iv", "item_cb", "item_tv6" };
				albun_list = new ArrayList<HashMap<String, Object>>();
				// The SMS and mail modes pass mobile and email. The album mode reuses the same row
				// fields under price, color and size keys, so eprice holds MOBIL, ecolor the
				// country and trade text, and esize the EMAIL.
				if (dismode > 0) {
					for (int i = 0; i < list.size(); i++) {
						map = list.get(i);
						HashMap<String, Object> maps = new HashMap<String, Object>();
						if (map != null) {
							if (((Boolean) map.get(keyString[7])).booleanValue()) {
								maps.put("eno", (String) map.get(keyString[0]));
								maps.put("ename", (String) map.get(keyString[1]));
								maps.put("emobil", (String) map.get(keyString[2]));
								maps.put("eemail", (String) map.get(keyString[4]));
								maps.put("ebars", (String) map.get(keyString[0]) + "," + (String) map.get(keyString[1]) + "," + (String) map.get(keyString[2]) + "," + (String) map.get(keyString[4]));
								maps.put("epics", (String) map.get(keyString[8]));
								albun_list.add(maps);
							}
						}
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						map = list.get(i);
						HashMap<String, Object> maps = new HashMap<String, Object>();
						if (map != null) {
							if (((Boolean) map.get(keyString[7])).booleanValue()) {
								maps.put("eno", (String) map.get(keyString[0]));
								maps.put("ename", (String) map.get(keyString[1]));
								maps.put("eprice", (String) map.get(keyString[2]));
								maps.put("ecolor", (String) map.get(keyString[3]));
								maps.put("esize", (String) map.get(keyString[4]));
								maps.put("ebars", (String) map.get(keyString[0]) + "," + (String) map.get(keyString[1]) + "," + (String) map.get(keyString[2]) + "," + (String) map.get(keyString[4]));
								maps.put("epics", (String) map.get(keyString[8]));
								albun_list.add(maps);
							}
						}
					}
				}
				// With nothing checked, or when the file cannot be written, the next activity is
				// not started.
				if (albun_list.size() > 0) {
					try {
						FileOutputStream istream = new FileOutputStream(myFilePath);
						ObjectOutputStream os = new ObjectOutputStream(istream);
						if (albun_list != null && albun_list.size() > 0) {
							os.writeObject(albun_list);
						}
						os.close();
						istream.close();
					} catch (Exception e) {
						return;
					}
				} else {
					return;
				}
				// The file path travels in the extras with a suffix that tells the receiver the
				// mode: ",Cust,2" for the album mode, and ",sms" or ",email" for Qsms_one.
				if (dismode == 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Mkqrs", myFilePath + ",Cust,2");
					intent.setClass(CopyOfDEMO.this, Mkqr.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (dismode == 1) {
					Intent intent = new Intent();
					bundle = new Bundle();
					bundle.putString("Qsms", myFilePath + ",sms");
					intent.setClass(CopyOfDEMO.this, Qsms_one.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (dismode == 2) {
					Intent intent = new Intent();
					bundle = new Bundle();
					bundle.putString("Qsms", myFilePath + ",email");
					intent.setClass(CopyOfDEMO.this, Qsms_one.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Reloads the parallel country id and name lists from qc_country. An exception while reading
	 * is swallowed, so the lists can end up partly filled, which leaves later countries without
	 * names.
	 */
	public void getCountryData(Context context) {
		if (mCountryIdList != null)
			mCountryIdList.clear();
		if (mCountryList != null)
			mCountryList.clear();
		SQLiteDatabase dbc = Utilis.getDB(context);
		Cursor cursor = dbc.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Iterates a counted number of times from the first row, so ids and names are
					// appended in the same order and stay aligned by index.
					for (int i = 0; i < cursor.getCount(); i++) {
						int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						String name = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIdList.add(id);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
		}
		dbc.close();
		cursor.close();
	}

	/**
	 * Reads the cursor from its current position to the end and turns each row into a map under
	 * the adapter's keys. The cursor must not have been advanced already, or the earlier rows are
	 * left out.
	 */
	public void showCheckBoxListView(Cursor css) {
		list = new ArrayList<HashMap<String, Object>>();
		while (css.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_tv", css.getString(css.getColumnIndex("CUSTNO")));
			map.put("item_tv1", css.getString(css.getColumnIndex("CUSTNAME")));
			map.put("item_tv2", css.getString(css.getColumnIndex("MOBIL")));
			int gtrade = css.getInt(css.getColumnIndex("TRADETYPE"));
			// Looks up the position of the row's COUNTRY id in the loaded id list. An id that is
			// not found gives -1.
			int cindex = mCountryIdList.indexOf(css.getInt(css.getColumnIndex("COUNTRY")));
			// The country name is prefixed only for index 1 and above, so both a missing id and
			// the first country loaded get only the trade text, for example "Retail(90)" followed
			// by the discount label.
			if (cindex > 0) {
				map.put("item_tv3", mCountryList.get(cindex) + tradeStr[gtrade - 1] + "(" + css.getString(css.getColumnIndex("DISCOUNT")) + ")" + getResources().getText(R.string.str_discount));
			} else {
				map.put("item_tv3", tradeStr[gtrade - 1] + "(" + css.getString(css.getColumnIndex("DISCOUNT")) + ")" + getResources().getText(R.string.str_discount));
			}
			map.put("item_tv4", css.getString(css.getColumnIndex("EMAIL")));
			map.put("item_tv5", css.getString(css.getColumnIndex("BANKNAME")));
			map.put("item_iv", null);
			// Checkbox state comes from the flag column now shown. A value of "1", in any case, is
			// checked, and any other text is unchecked.
			map.put("item_cb", css.getString(css.getColumnIndex(displays[dismode][dispk])).equalsIgnoreCase("1"));
			map.put("item_tv6", css.getString(css.getColumnIndex("PIC")));
			list.add(map);
			// The adapter keeps a reference to list rather than a copy, so rows added later, and
			// checkbox changes made through the maps, show through it. The adapter set on the last
			// pass is the one left attached.
			adapter1 = new MyAdapter1(CopyOfDEMO.this, list, R.layout.mainlist, new String[] { "item_tv", "item_tv1", "item_tv2", "item_tv3", "item_tv4", "item_tv5", "item_iv", "item_cb", "item_tv6" }, new int[] { R.id.item_tv, R.id.item_tv1,
					R.id.item_tv2, R.id.item_tv3, R.id.item_tv4, R.id.item_tv5, R.id.item_iv, R.id.item_cb, R.id.item_tv6 });
			lv.setAdapter(adapter1);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
					// Relies on getView having stored a ViewHolder as the row's tag. The toggled
					// checkbox state is copied into the row map, because send and save read the
					// maps and not the views.
					MyAdapter1.ViewHolder holder = (MyAdapter1.ViewHolder) view.getTag();
					holder.cb.toggle();
					HashMap<String, Object> map = list.get(position);
					if (map != null) {
						if (holder.cb.isChecked()) {
							map.put("item_cb", true);
						} else {
							map.put("item_cb", false);
						}
						list.listIterator(position);
					}
				}
			});
		}
	}

	/**
	 * Binds each row map to the mainlist layout by position in keyString. Keys 0 to 5 feed text
	 * views, key 7 feeds the checkbox, and key 8 feeds both the picture and the last text view.
	 */
	public static class MyAdapter1 extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		private List<HashMap<String, Object>> list = null;
		private String[] keyString = null;
		private String itemString = null;
		private Bitmap itemBitmap = null;
		private Boolean itemBoolean = true;
		private int[] idValue = null;

		public MyAdapter1(Context context, List<HashMap<String, Object>> list, int resource, String[] from, int[] to) {
			this.context = context;
			this.list = list;
			// The key and id arrays are copied, so changes the caller makes to its arrays
			// afterwards do not affect binding.
			keyString = new String[from.length];
			idValue = new int[to.length];
			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, idValue, 0, to.length);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			HashMap<String, Object> map;
			// The holder is rebuilt on every call, even when a recycled view is passed in, so the
			// child views are looked up again each time.
			if (true) {
				holder = new ViewHolder();
				if (view == null) {
					view = inflater.inflate(R.layout.mainlist, null);
				}
				holder.tv = (TextView) view.findViewById(R.id.item_tv);
				holder.tv1 = (TextView) view.findViewById(R.id.item_tv1);
				holder.tv2 = (TextView) view.findViewById(R.id.item_tv2);
				holder.tv3 = (TextView) view.findViewById(R.id.item_tv3);
				holder.tv4 = (TextView) view.findViewById(R.id.item_tv4);
				holder.tv5 = (TextView) view.findViewById(R.id.item_tv5);
				holder.iv = (ImageView) view.findViewById(R.id.item_iv);
				holder.cb = (CheckBox) view.findViewById(R.id.item_cb);
				holder.tv6 = (TextView) view.findViewById(R.id.item_tv6);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			map = list.get(position);
			if (map != null) {
				itemString = (String) map.get(keyString[0]);
				holder.tv.setText(itemString);
				itemString = (String) map.get(keyString[1]);
				holder.tv1.setText(itemString);
				itemString = (String) map.get(keyString[2]);
				holder.tv2.setText(itemString);
				itemString = (String) map.get(keyString[3]);
				holder.tv3.setText(itemString);
				itemString = (String) map.get(keyString[4]);
				holder.tv4.setText(itemString);
				itemString = (String) map.get(keyString[5]);
				holder.tv5.setText(itemString);
				itemString = (String) map.get(keyString[8]);
				// A picture path that is present and has no "drawable/" in it is loaded through
				// Utilis.getLimitBitmap with 30 and 30. An empty path, a drawable path or a failed
				// load all show the m053 drawable.
				if (itemString != null && itemString.length() > 0) {
					if (itemString.indexOf("drawable/") < 0) {
						Bitmap bmp = Utilis.getLimitBitmap(itemString, 30, 30);
						if (bmp != null) {
							holder.iv.setImageBitmap(bmp);
						} else {
							holder.iv.setImageResource(R.drawable.m053);
						}
					} else {
						holder.iv.setImageResource(R.drawable.m053);
					}
				} else {
					holder.iv.setImageResource(R.drawable.m053);
				}
				// Unboxing the stored Boolean means a map without an item_cb value would throw
				// here.
				itemBoolean = (Boolean) map.get(keyString[7]);
				holder.cb.setChecked(itemBoolean);
				itemString = (String) map.get(keyString[8]);
				holder.tv6.setText(itemString);
			}
			return view;
		}

		/**
		 * Caches the child views of one row; it is stored as the row's tag so the item click
		 * handler can reach the checkbox.
		 */
		public class ViewHolder {
			public TextView tv = null;
			public TextView tv1 = null;
			public TextView tv2 = null;
			public TextView tv3 = null;
			public TextView tv4 = null;
			public TextView tv5 = null;
			public CheckBox cb = null;
			public ImageView iv = null;
			public TextView tv6 = null;
		}

		public static HashMap<Integer, Boolean> isSelected;
	}

	/**
	 * Calls only the superclass; the activity keeps no state to restore here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Writes the checkbox states into flag column 1 (choice 0) or flag column 2 (choice 1) of
	 * qcust, matching rows by customer number.
	 */
	private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			HashMap<String, Object> map;
			String keyString[] = { "item_tv", "item_tv1", "item_tv2", "item_tv3", "item_tv4", "item_tv5", "item_iv", "item_cb", "item_tv6" };
			SQLiteDatabase dbs = Utilis.getDB(CopyOfDEMO.this);
			ContentValues value = new ContentValues();
			switch (which) {
			case 0:
				for (int i = 0; i < list.size(); i++) {
					map = list.get(i);
					if (map != null) {
						String f3[] = { (String) map.get(keyString[0]) };
						String v1[] = new String[1];
						value.clear();
						// While the eligibility column is shown, the write only adds: checked rows
						// are set to 1 and unchecked rows are left as they were.
						if (dispk == 0) {
							if (((Boolean) map.get(keyString[7])).booleanValue()) {
								v1[0] = "1";
								value.put(displays[dismode][1], "1");
								dbs.update("qcust", value, "CUSTNO=?", f3);
							}
						} else {
							// While a saved column is shown, every row is overwritten, to 1 if
							// checked and to 0 otherwise. The target column is set by the menu
							// choice and not by dispk, so viewing column 1 and choosing item 1
							// copies those checks into column 2.
							if (((Boolean) map.get(keyString[7])).booleanValue()) {
								value.put(displays[dismode][1], "1");
							} else {
								value.put(displays[dismode][1], "0");
							}
							dbs.update("qcust", value, "CUSTNO=?", f3);
						}
					}
				}
				break;
			case 1:
				for (int i = 0; i < list.size(); i++) {
					map = list.get(i);
					if (map != null) {
						String f3[] = { (String) map.get(keyString[0]) };
						String v1[] = new String[1];
						value.clear();
						if (dispk == 0) {
							if (((Boolean) map.get(keyString[7])).booleanValue()) {
								v1[0] = "1";
								value.put(displays[dismode][2], "1");
								dbs.update("qcust", value, "CUSTNO=?", f3);
							}
						} else {
							if (((Boolean) map.get(keyString[7])).booleanValue()) {
								v1[0] = "1";
								value.put(displays[dismode][2], "1");
							} else {
								value.put(displays[dismode][2], "0");
								v1[0] = "0";
							}
							dbs.update("qcust", value, "CUSTNO=?", f3);
						}
					}
				}
				break;
			}
			// The database opened at the start of the handler is closed after either branch has
			// finished its updates.
			dbs.close();
			value.clear();
		}
	};
}
