/*
 * Lets the user browse, pick and maintain one of nine local code tables (country, category, color,
 * size, pricing, composition, wash, account code, special-price table), chosen by the integer
 * extra "code_mode" read in onCreate. onCreate builds only that mode's adapter and wires its list
 * or grid; onResume then reloads it from SQLite, both on first display and after returning from an
 * Add screen. Item clicks either open an editor or return the selected row as the activity result,
 * depending on "edit_mode". The add button, the long-click dialog and deleteData all branch on the
 * same mode number. When cloud sync is on (of_line not 0), editing needs network access and local
 * deletes are also sent to the cloud on a background thread.
 */
package com.example.pupumeow.test.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.CategoryAdapter;
import com.example.pupumeow.test.adapter.CountryAdapter;
import com.example.pupumeow.test.adapter.ElementAdapter;
import com.example.pupumeow.test.adapter.MaccAdapter;
import com.example.pupumeow.test.adapter.PpriAdapter;
import com.example.pupumeow.test.adapter.PricingAdapter;
import com.example.pupumeow.test.adapter.SizeAdapter;
import com.example.pupumeow.test.adapter.WashAdapter;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.Utilis;

import java.util.LinkedList;

public class CodeList extends Activity {

	/**
	 * Table selector: 0 country, 1 category, 2 color, 3 size, 4 pricing, 5 composition, 6 wash, 7
	 * account code, 8 special price. It stays 0 when the launching intent has no "code_mode", so
	 * the country list is shown by default.
	 */
	private int mMode = 0;
	/**
	 * Compared against EditMode: EDIT (0, also the default when the extra is missing) makes item
	 * clicks open an editor, and ITEM (1) makes them return the chosen row to the caller.
	 */
	private int mEditMode = 0;
	/**
	 * Only the adapter for the current mMode is created, and the others stay null. That is why
	 * onResume null-checks each adapter before reloading it.
	 */
	CountryAdapter mCountryAdapter = null;
	CategoryAdapter mCategoryAdapter = null;
	ColorAdapter mColorAdapter = null;
	SizeAdapter mSizeAdapter = null;
	PricingAdapter mPricingAdapter = null;
	ElementAdapter mElementAdapter = null;
	WashAdapter mWashAdapter = null;
	MaccAdapter mMaccAdapter = null;
	PpriAdapter mPpriAdapter = null;
	/**
	 * Integer taken from the SYS/DEPT setting at index 5. When it equals 1, the pricing list is
	 * not set up and long-click delete is refused. Like the next three fields, it is read once
	 * when the activity object is constructed.
	 */
	int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT",5)) ;
	/**
	 * Set to 1 in onCreate when SYS/DEPT entries 1 and 6 differ. Any nonzero value blocks deletion
	 * from the long-click dialog.
	 */
	int nPart = 0 ;
	/**
	 * Cloud-sync switch from SYS/IMPORT index 3. With 0, everything works offline. With any other
	 * value, editing and adding need network access and each local delete is also posted to the
	 * cloud.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) ;
	/**
	 * User id sent as the UID field with every cloud delete request.
	 */
	String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2)  ;
	/**
	 * One shared long-click handler serves whichever list or grid is active. It reads mMode when
	 * it fires to decide what to edit or delete.
	 */
	private LongClick mLongClickListener = new LongClick();

	/**
	 * Values for mEditMode, compared against the "edit_mode" intent extra.
	 */
	interface EditMode {
		int EDIT = 0;
		int ITEM = 1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.codelist_layout);
		// Both extras fall back to 0, so a bare launch opens the country list in edit mode.
		mMode = getIntent().getIntExtra("code_mode", 0);
		mEditMode = getIntent().getIntExtra("edit_mode", 0);

		ListView listview = (ListView) findViewById(R.id.list_param);
		// The comparison ignores case. If the two DEPT entries match, nPart stays 0 and deletion
		// remains allowed.
		if (!Utilis.getIni(this, "SYS", "DEPT",1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT",6)))
		{
			nPart =1 ;
		}
		// The modes fall into two groups. Modes 0, 1 and 4–8 use the ListView and usually return a
		// result in picker mode. Mode 2 swaps in a color grid, and mode 3 only edits, whatever
		// mEditMode says.
		if (mMode == 0) {
			mCountryAdapter = new CountryAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mCountryAdapter);
			setTitle("產地國別清單");
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					Utilis.runVibrate(CodeList.this);
					// In picker mode the four country fields travel back to the caller, and the
					// activity finishes right away so the caller's onActivityResult sees
					// RESULT_OK.
					if (mEditMode == EditMode.EDIT) {
						openIntent(mMode, pos);
					} else {
						Intent intent = new Intent();
						intent.putExtra("country_id",
								mCountryAdapter.getCountryId(pos));
						intent.putExtra("country_pic",
								mCountryAdapter.getCountryPic(pos));
						intent.putExtra("country_name",
								mCountryAdapter.getCountryName(pos));
						intent.putExtra("country_rate",
								mCountryAdapter.getCountryRate(pos));
						CodeList.this.setResult(RESULT_OK, intent);
						CodeList.this.finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		} else if (mMode == 1) {
			if (mEditMode == EditMode.EDIT) {
				mCategoryAdapter = new CategoryAdapter(this);
			} else {
				// Picker mode narrows the category list with the caller's country (default 0) and
				// season (default 1). Edit mode passes no filter and lists every category.
				int country = getIntent().getIntExtra("edit_country", 0);
				int season = getIntent().getIntExtra("edit_season", 1);
				mCategoryAdapter = new CategoryAdapter(this, country, season);
			}
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mCategoryAdapter);
			setTitle("商品類別清單");
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					Utilis.runVibrate(CodeList.this);
					if (mEditMode == EditMode.EDIT) {
						openIntent(mMode, pos);
					} else {
						Intent intent = new Intent();
						intent.putExtra("category_name",
								mCategoryAdapter.getCategoryName(pos));
						intent.putExtra("type_id", mCategoryAdapter.getID(pos));
						intent.putExtra("type_addcost",
								mCategoryAdapter.getAddCost(pos));
						CodeList.this.setResult(RESULT_OK, intent);
						CodeList.this.finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		} else if (mMode == 2) {
			setTitle("商品顏色盤設定");
			// Colors use the grid inside layout_color instead of the list view, and the list view
			// is never made visible in this mode. A tap here always opens the color editor, even
			// in picker mode.
			LinearLayout layoutColor = (LinearLayout) findViewById(R.id.layout_color);
			layoutColor.setVisibility(View.VISIBLE);
			GridView grid = (GridView) findViewById(R.id.gridview);
			mColorAdapter = new ColorAdapter(this);
			grid.setAdapter(mColorAdapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
				{
					openIntent(mMode, pos);
				}
			});
			grid.setOnItemLongClickListener(mLongClickListener);
		} else if (mMode == 3) {
			mSizeAdapter = new SizeAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mSizeAdapter);
			setTitle("商品尺寸組合");
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					openIntent(mMode, pos);
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		} else if (mMode == 4) {
			// When PSWD is 1, no pricing adapter is created and no listeners are attached. The
			// list keeps its layout default visibility, and onResume skips the reload because the
			// adapter is null.
			if (PSWD != 1)
			{
				if (mEditMode == EditMode.EDIT) {
					mPricingAdapter = new PricingAdapter(this);
				} else {
					int country = getIntent().getIntExtra("edit_country", 0);
					mPricingAdapter = new PricingAdapter(this, country);
				}
				listview.setVisibility(View.VISIBLE);
				listview.setAdapter(mPricingAdapter);
				setTitle("訂價策略");
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						if (mEditMode == EditMode.EDIT) {
							openIntent(mMode, pos);
						} else {
							Intent intent = new Intent();
							PricingAdapter.PriceData data = mPricingAdapter.getData(pos);
							// If the adapter has no data for this row, an intent with no p0–p5
							// extras is still returned with RESULT_OK, so the caller must cope
							// with missing keys.
							if (data != null) {
								intent.putExtra("p0", data.p0);
								intent.putExtra("p1", data.p1);
								intent.putExtra("p2", data.p2);
								intent.putExtra("p3", data.p3);
								intent.putExtra("p4", data.p4);
								intent.putExtra("p5", data.p5);
							}
							CodeList.this.setResult(RESULT_OK, intent);
							CodeList.this.finish();
						}
					}
				});
				listview.setOnItemLongClickListener(mLongClickListener);
			}
		} else if (mMode == 5) {
			mElementAdapter = new ElementAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mElementAdapter);
			setTitle("成份組合");
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					if (mEditMode == EditMode.EDIT) {
						openIntent(mMode, pos);
					} else {
						Intent intent = new Intent();
						intent.putExtra("id", mElementAdapter.getId(pos));
						CodeList.this.setResult(RESULT_OK, intent);
						CodeList.this.finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		} else if (mMode == 6) {
			mWashAdapter = new WashAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mWashAdapter);
			setTitle("洗滌組合");
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					if (mEditMode == EditMode.EDIT) {
						openIntent(mMode, pos);
					} else {
						Intent intent = new Intent();
						intent.putExtra("id", mWashAdapter.getId(pos));
						CodeList.this.setResult(RESULT_OK, intent);
						CodeList.this.finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		} 
		else if (mMode == 7) {
			mMaccAdapter = new MaccAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mMaccAdapter);
			setTitle("收支代碼");
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					if (mEditMode == EditMode.EDIT) {
						openIntent(mMode, pos);
					} else {
						Intent intent = new Intent();
						// Account-code picks are returned as the account number under "QNOM" and
						// its name under "QNOM_TXT".
						intent.putExtra("QNOM", mMaccAdapter.getAccNo(pos));
						intent.putExtra("QNOM_TXT", mMaccAdapter.getAccName(pos));

						CodeList.this.setResult(RESULT_OK, intent);
						CodeList.this.finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		} //mMode == 7
		else if (mMode == 8) 
		{
			mPpriAdapter = new PpriAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mPpriAdapter);
			setTitle("專櫃特價對照表");
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,long id) 
				{
					if (mEditMode == EditMode.EDIT) 
					{
						openIntent(mMode, pos);
					} 
					else 
					{
						Intent intent = new Intent();
						// Special-price picks return four fields read from the same adapter row:
						// BPRI, APRI, YEAR and SEASON.
						intent.putExtra("BPRI", mPpriAdapter.getBpri(pos));
						intent.putExtra("APRI", mPpriAdapter.getApri(pos));
						intent.putExtra("YEAR", mPpriAdapter.getYear(pos));
						intent.putExtra("SEASON", mPpriAdapter.getSeason(pos));
						CodeList.this.setResult(RESULT_OK, intent);
						CodeList.this.finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		}
		// Both buttons get separate MenuClick instances. The handler tells them apart by view id,
		// not by instance.
		Button btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(new MenuClick());
		Button btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new MenuClick());
	}
	
	// Asks the cloud to delete one record of the given kind
	private void Httpdel_one_qc(String gUid,String Kind,String Id)
	{
		// Local deletes are made before this is called, so when the device is offline at that
		// moment the cloud copy is silently left untouched.
		if (Utilis.haveInternet(this)==true && of_line != 0   )
		{
			// Two parallel semicolon lists are built, one of values and one of field names. For
			// uid "U1", id "12" and kind "2" they are "U1;12;2" and "UID;_ID;QKIND".
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();
			
			bfstr.append(gUid) ; bfstr.append(";"); bfstrF.append("UID") ;bfstrF.append(";") ;
			bfstr.append(Id) ; bfstr.append(";"); bfstrF.append("_ID") ; bfstrF.append(";") ;
			bfstr.append(Kind) ; bfstrF.append("QKIND") ;
			Toast.makeText(CodeList.this, "正前往雲端刪除一筆資料中,請稍候..."+gUid+Id+Kind,Toast.LENGTH_SHORT).show();
			// The request runs on a new thread so that network I/O stays off the UI thread. The
			// toast above is shown before the thread starts, not after the request finishes.
			Thread t = new Thread(new DBCloud.sendPostRunnableQC(CodeList.this, bfstr.toString(),bfstrF.toString(),0));
            t.start();
		}//End If
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs after onCreate as well, so it performs the first load of every list. It also
		// runs again after an Add or edit screen closes, which refreshes the rows.
		if (mMode == 0) {
			if (mCountryAdapter != null) {
				mCountryAdapter.getData(this);
				mCountryAdapter.notifyDataSetChanged();
			}
		} else if (mMode == 2) {
			if (mColorAdapter != null) {
				mColorAdapter.getData(this);
				mColorAdapter.notifyDataSetChanged();
			}
		} else if (mMode == 1) {
			if (mCategoryAdapter != null) {
				mCategoryAdapter.getData(this);
				mCategoryAdapter.notifyDataSetChanged();
			}
		} else if (mMode == 5) {
			if (mElementAdapter != null) {
				// The extra arguments 0 and -1 passed to the element and wash loaders match the
				// ones deleteData uses when it reloads those adapters.
				mElementAdapter.getData(this, 0);
				mElementAdapter.notifyDataSetChanged();
			}
		} else if (mMode == 4) {
			if (mPricingAdapter != null) {
				mPricingAdapter.getData(this);
				mPricingAdapter.notifyDataSetChanged();
			}
		} else if (mMode == 3) {
			if (mSizeAdapter != null) {
				mSizeAdapter.getData(this);
				mSizeAdapter.notifyDataSetChanged();
			}
		} else if (mMode == 6) {
			if (mWashAdapter != null) {
				mWashAdapter.getData(this, -1);
				mWashAdapter.notifyDataSetChanged();
			}
		} else if (mMode == 7) {
			if (mMaccAdapter != null) {
				mMaccAdapter.getData(this);
				mMaccAdapter.notifyDataSetChanged();
			}
		}  // mMode ==7
		else if (mMode == 8) {
			if (mPpriAdapter != null) {
				mPpriAdapter.getData(this);
				mPpriAdapter.notifyDataSetChanged();
			}
		} // mMode ==8
	}

	/**
	 * Launches the matching Add screen for the row at pos, always with "mode" 1. MenuClick uses
	 * "mode" 0 when it opens the same screens for a new record. Each case reads from that mode's
	 * adapter, so it must only be called for the current mMode.
	 */
	private void openIntent(int mode, int pos) {
		Utilis.runVibrate(CodeList.this);
		// Reduces to "sync is off, or the device is online": editing is allowed offline only when
		// of_line is 0.
		if ((of_line !=0 && Utilis.haveInternet(this) == true) || of_line ==0)
		{
			switch (mode) 
			{
				case 0: {
					Intent intent = new Intent();
					intent.setClass(CodeList.this, AddCountry.class);
					int id = mCountryAdapter.getID(pos);
					intent.putExtra("id", id);
					intent.putExtra("mode", 1);
					CodeList.this.startActivity(intent);
				}
					break;
				case 1: {
					Intent intent = new Intent();
					intent.setClass(CodeList.this, AddCategory.class);
					int id = mCategoryAdapter.getID(pos);
					intent.putExtra("id", id);
					intent.putExtra("mode", 1);
					CodeList.this.startActivity(intent);
				}
					break;
				case 2: {
					Intent intent = new Intent();
					intent.setClass(CodeList.this, AddColor.class);
					// Colors pass the whole row (id, color value, number, name) to the editor,
					// whereas the other modes pass only an id.
					ColorData data = mColorAdapter.getColorData(pos);
					intent.putExtra("id", data.id);
					intent.putExtra("color", data.color);
					intent.putExtra("color_number", data.number);
					intent.putExtra("color_name", data.name);
					intent.putExtra("mode", 1);
					CodeList.this.startActivity(intent);
				}
					break;
				case 3: {
					Intent intent = new Intent();
					intent.setClass(CodeList.this, AddSize.class);
					String size = mSizeAdapter.getSize(pos);
					int id = mSizeAdapter.getId(pos);
					String[] sizes = size.split(",");

					if (sizes != null) {
						intent.putExtra("size", size);
						intent.putExtra("id", id);
					}
					intent.putExtra("mode", 1);
					CodeList.this.startActivity(intent);
				}
					break;
				case 4: {
					Intent intent = new Intent();
					int id = mPricingAdapter.getId(pos);
					intent.putExtra("id", id);
					intent.putExtra("mode", 1);
					intent.setClass(CodeList.this, AddPricing.class);
					CodeList.this.startActivity(intent);
				}
					break;
				case 5: {
					Intent intent = new Intent();
					int id = mElementAdapter.getId(pos);
					intent.putExtra("id", id);
					intent.putExtra("mode", 1);
					intent.setClass(CodeList.this, AddElements.class);
					CodeList.this.startActivity(intent);
				}
					break;
				case 6: {
					Intent intent = new Intent();
					int id = mWashAdapter.getId(pos);
					intent.putExtra("id", id);
					intent.putExtra("mode", 1);
					intent.setClass(CodeList.this, AddWash.class);
					CodeList.this.startActivity(intent);
				}
					break;
				case 7: {
					Intent intent = new Intent();
					intent.setClass(CodeList.this, AddMacc.class);
					int id = mMaccAdapter.getID(pos);
					intent.putExtra("id", id);
					intent.putExtra("mode", 1);
					CodeList.this.startActivity(intent);
				}
					break;
				case 8: {
					Intent intent = new Intent();
					intent.setClass(CodeList.this, AddPpri.class);
					int id = mPpriAdapter.getID(pos);
					intent.putExtra("id", id);
					intent.putExtra("mode", 1);
					CodeList.this.startActivity(intent);
				}
					break;
			}
		}
		else
		{
			Toast.makeText(CodeList.this, "無法連線至雲端,請檢查網路是否暢通!!",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fixed-label adapter with nine entries. Each label's index lines up with the mMode number of
	 * the table it names, for example index 2 for colors.
	 */
	class Codedapter extends BaseAdapter {
		private String[] mNames = { "產地國別", "商品類別", "商品顏色", "尺寸規格", "訂價策略",
				"成份組合", "洗滌說明" , "收支代碼","價格對照表"};

		private LayoutInflater mInflater;

		public Codedapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mNames.length;
		}

		@Override
		public Object getItem(int position) {
			// Position doubles as both item and id, since each entry is identified only by its
			// index into mNames.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder pattern: a recycled row already carries its TextView in its tag, so
			// findViewById runs only when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_param, null);
				holder = new ViewHolder();
				holder.textName = (TextView) convertView
						.findViewById(R.id.text_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textName.setText(mNames[position]);
			return convertView;
		}

		private class ViewHolder {
			TextView textName;
		}
	}

	/**
	 * Backs the color grid of mode 2. It holds ColorData rows in a LinkedList and must have
	 * getData called, as onResume does, before it shows anything.
	 */
	public class ColorAdapter extends BaseAdapter {
		private LinkedList<ColorData> mList = null;
		private LayoutInflater mInflater;

		public ColorAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mList = new LinkedList<ColorData>();
		}

		public ColorData getColorData(int pos) {
			return mList.get(pos);
		}

		public int getId(int pos) {
			return mList.get(pos).id;
		}

		/**
		 * Rebuilds the list from qc_color sorted by NO, mapping columns _ID, PIC, TXT and NO onto
		 * ColorData. It opens its own database handle and closes it before returning.
		 */
		public void getData(Context context) {
			if (mList != null) {
				mList.clear();
			}
			SQLiteDatabase db = Utilis.getDB(context);
			Cursor cursor = db.rawQuery("select * from qc_color order by NO",
					null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						// Reads exactly getCount rows, advancing the cursor once per pass. An
						// empty table skips the loop and leaves the list empty.
						for (int i = 0; i < cursor.getCount(); i++) {
							ColorData data = new ColorData();
							data.id = cursor.getInt(cursor
									.getColumnIndex("_ID"));
							data.color = cursor.getInt(cursor
									.getColumnIndex("PIC"));
							data.name = cursor.getString(cursor
									.getColumnIndex("TXT"));
							data.number = cursor.getString(cursor
									.getColumnIndex("NO"));
							mList.add(data);
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
			db.close();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers reach rows through getColorData or getId by position instead of these two
			// methods.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_color, null);
				holder = new ViewHolder();
				holder.textName = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.textColor = (ImageView) convertView
						.findViewById(R.id.text_color);
				holder.check = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				// The checkbox from the shared list_color layout is hidden here, because this grid
				// uses only taps and long-presses.
				holder.check.setVisibility(View.INVISIBLE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ColorData data = mList.get(position);
			// PIC holds a packed color int, drawn as the swatch's background. The label reads
			// number then name, for example "01 Red".
			holder.textColor.setBackgroundColor(data.color);
			holder.textName.setText(data.number + " " + data.name);

			return convertView;
		}

		private class ViewHolder {
			ImageView textColor;
			TextView textName;
			CheckBox check;
		}
	}

	/**
	 * One qc_color row: database id, color int, display name and color number, in the same shape
	 * the editor receives.
	 */
	public class ColorData {
		int id;
		int color;
		String name;
		String number;
	}

	/**
	 * Handles the exit and add buttons. Add opens the current mode's editor with "mode" 0, once
	 * the same network rule as openIntent is met.
	 */
	class MenuClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(CodeList.this);
			switch (id) {
			case R.id.btn_exit:
				CodeList.this.finish();
				break;
			case R.id.btn_add:
				if ((of_line !=0 && Utilis.haveInternet(CodeList.this) == true) || of_line ==0)
				{
					switch (mMode) {
					case 0: {
						Intent intent = new Intent();
						intent.setClass(CodeList.this, AddCountry.class);
						intent.putExtra("mode", 0);
						CodeList.this.startActivity(intent);
					}
						break;
					case 1: {
						Intent intent = new Intent();
						intent.setClass(CodeList.this, AddCategory.class);
						intent.putExtra("mode", 0);
						CodeList.this.startActivity(intent);
					}
						break;
					case 2: {
						Intent intent = new Intent();
						intent.setClass(CodeList.this, AddColor.class);
						intent.putExtra("mode", 0);
						CodeList.this.startActivity(intent);
					}
						break;
					case 3: {
						Intent intent = new Intent();
						intent.setClass(CodeList.this, AddSize.class);
						intent.putExtra("mode", 0);
						CodeList.this.startActivity(intent);
					}
						break;
					case 4: {
						// Adding a pricing rule also needs SYS/DEPT index 5 to be the exact string
						// "0". Otherwise the tap does nothing, with no message.
						if (Utilis.getIni(CodeList.this, "SYS", "DEPT", 5).equalsIgnoreCase("0")) {
							Intent intent = new Intent();
							intent.setClass(CodeList.this, AddPricing.class);
							intent.putExtra("mode", 0);
							CodeList.this.startActivity(intent);
						}
					}
						break;
					case 5: {
						Intent intent = new Intent();
						intent.setClass(CodeList.this, AddElements.class);
						intent.putExtra("mode", 0);
						CodeList.this.startActivity(intent);
					}
						break;
					case 6: {
						Intent intent = new Intent();
						intent.setClass(CodeList.this, AddWash.class);
						intent.putExtra("mode", 0);
						CodeList.this.startActivity(intent);
					}
						break;
					case 7: {
						Intent intent = new Intent();
						intent.setClass(CodeList.this, AddMacc.class);
						intent.putExtra("mode", 0);
						CodeList.this.startActivity(intent);
					}
						break;
					case 8: {
						Intent intent = new Intent();
						intent.setClass(CodeList.this, AddPpri.class);
						intent.putExtra("mode", 0);
						CodeList.this.startActivity(intent);
					}
						break;
					// Reached only when mMode lies outside 0–8, and then it shows a "not
					// available" toast.
					default:
						Toast.makeText(CodeList.this, "尚無此功能",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		}
	}

	/**
	 * Offers edit or delete for the long-pressed row once the network rule passes. When it fails,
	 * a connection-error toast is shown instead and no dialog opens.
	 */
	class LongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Utilis.runVibrate(CodeList.this);
			if ((of_line !=0 && Utilis.haveInternet(CodeList.this) == true) || of_line ==0)
			{
				// The dialog reports the chosen index: 0 is the first option (edit) and 1 the
				// second (delete). The pressed position is captured as final so the callback can
				// still use it after this method returns.
				DialogUtilis.showDialog(CodeList.this, "請選擇以下功能",
						-1, new String[] { "編輯", "刪除" },
						new IDialog() {
							@Override
							public void onDialogFinish(int pos, String choice) {
								switch (pos) {
								case 0:
									openIntent(mMode, position);
									break;
								case 1:
									// Deletion needs both PSWD not equal to 1 and nPart equal to
									// 0. Otherwise the choice is ignored without feedback.
									if (PSWD != 1 && nPart == 0)
									{
										deleteData(mMode, position);
									}
									break;
								default:
									break;
								}
							}
						});
			}
			else
			{
				Toast.makeText(CodeList.this, "無法連線至雲端,請檢查網路是否暢通!!",Toast.LENGTH_SHORT).show();
			}
			// Returning true consumes the long click, so no item click follows it.
			return true;
		}
	}

	/**
	 * Removes the row at pos from the current mode's table. The order is: local SQL delete,
	 * success toast, cloud mirror when of_line is nonzero, then adapter reload. Any exception
	 * shows a failure toast instead.
	 */
	private void deleteData(int mode, int pos) {
		switch (mode) {
		// Countries can never be deleted; the user is told to edit or add one instead.
		case 0: {
			Toast.makeText(CodeList.this, "不可刪除國家,請用修改或新增!!",
					Toast.LENGTH_SHORT).show();
		}
			break;
		case 1: {
			try {
				SQLiteDatabase db = Utilis.getDB(CodeList.this);
				int id = mCategoryAdapter.getID(pos);

				// Categories, compositions and wash sets are deleted only when DBUtil reports that
				// nothing references the id, checked through the GOODSTYPE, QUALITY_ID and WASH_ID
				// columns.
				if (DBUtil.isDataExistQDetail(db, "GOODSTYPE", String.valueOf(id),
						false)) {
					Toast.makeText(CodeList.this, "錯誤!目前此類別尚有資料使用,無法刪除",
							Toast.LENGTH_SHORT).show();
				} else {
					db.execSQL("delete from qc_type where _ID=" + id);
					Toast.makeText(CodeList.this, "刪除資料成功",
							Toast.LENGTH_SHORT).show();
					if (of_line !=0)
					{
						// Each table has a fixed QKIND code for the cloud: category 2, color 3,
						// size 4, pricing 5, composition 6, wash 7, account code 8, special price
						// 9.
						Httpdel_one_qc(mUid,"2",""+id);
					}	
					// Reloading queries the table again, so the deleted row disappears from the
					// list. Positions held from before the reload then refer to other rows.
					mCategoryAdapter.getData(CodeList.this);
					mCategoryAdapter.notifyDataSetChanged();
				}
				db.close();
			} 
			catch (Exception e) 
			{
				Toast.makeText(CodeList.this, "刪除資料失敗",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
			break;
		case 2: {
			try {
				SQLiteDatabase db = Utilis.getDB(CodeList.this);
				int id = mColorAdapter.getId(pos);
				// Colors, sizes, pricing rules, account codes and special prices are deleted with
				// no usage check.
				db.execSQL("delete from qc_color where _ID=" + id);
				Toast.makeText(CodeList.this, "刪除資料成功", Toast.LENGTH_SHORT)
						.show();
				if (of_line !=0)
				{
					Httpdel_one_qc(mUid,"3",""+id);
				}				
				mColorAdapter.getData(CodeList.this);
				mColorAdapter.notifyDataSetChanged();
				db.close();
			} 
			catch (Exception e) 
			{
				Toast.makeText(CodeList.this, "刪除資料失敗",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
			break;
		case 3: {
			try {
				SQLiteDatabase db = Utilis.getDB(CodeList.this);
				int id = mSizeAdapter.getId(pos);
				
				db.execSQL("delete from qc_size where _ID=" + id);
				Toast.makeText(CodeList.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
				if (of_line !=0)
				{
					Httpdel_one_qc(mUid,"4",""+id);
				}
				mSizeAdapter.getData(CodeList.this);
				mSizeAdapter.notifyDataSetChanged();
				db.close();
			} catch (Exception e) {
				Toast.makeText(CodeList.this, "刪除資料失敗", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
		}
			break;
		case 4: 
		{
			try 
			{
				SQLiteDatabase db = Utilis.getDB(CodeList.this);
				int id = mPricingAdapter.getId(pos);
				// Pricing rules are removed from qc_defpri by the id taken from the pricing
				// adapter.
				db.execSQL("delete from qc_defpri where _ID=" + id);
				Toast.makeText(CodeList.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
				if (of_line !=0)
				{
					Httpdel_one_qc(mUid,"5",""+id);
				}
				mPricingAdapter.getData(CodeList.this);
				mPricingAdapter.notifyDataSetChanged();
				db.close();
			} 
			catch (Exception e) 
			{
				Toast.makeText(CodeList.this, "刪除資料失敗", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
			break;
		case 5: {
			try {
				SQLiteDatabase db = Utilis.getDB(CodeList.this);
				int id = mElementAdapter.getId(pos);

				if (DBUtil.isDataExistQDetail(db, "QUALITY_ID", String.valueOf(id),
						false)) 
				{
					Toast.makeText(CodeList.this, "錯誤!目前此類別尚有資料使用,無法刪除",
							Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					db.execSQL("delete from qc_quality where _ID=" + id);
					Toast.makeText(CodeList.this, "刪除資料成功",
							Toast.LENGTH_SHORT).show();
					if (of_line !=0)
					{
						Httpdel_one_qc(mUid,"6",""+id);
					}
					mElementAdapter.getData(CodeList.this, 0);
					mElementAdapter.notifyDataSetChanged();
				}
				db.close();
			} 
			catch (Exception e) 
			{
				Toast.makeText(CodeList.this, "刪除資料失敗",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
			break;
		case 6: {
			try {
				SQLiteDatabase db = Utilis.getDB(CodeList.this);
				int id = mWashAdapter.getId(pos);
				if (DBUtil.isDataExistQDetail(db, "WASH_ID", String.valueOf(id),
						false)) {
					Toast.makeText(CodeList.this, "錯誤!目前此類別尚有資料使用,無法刪除",
							Toast.LENGTH_SHORT).show();
				} else {
					db.execSQL("delete from qc_wash where _ID=" + id);
					Toast.makeText(CodeList.this, "刪除資料成功",
							Toast.LENGTH_SHORT).show();
					if (of_line !=0)
					{
						Httpdel_one_qc(mUid,"7",""+id);
					}
					mWashAdapter.getData(CodeList.this, -1);
					mWashAdapter.notifyDataSetChanged();
				}
				db.close();
			} 
			catch (Exception e) 
			{
				Toast.makeText(CodeList.this, "刪除資料失敗",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
			break;
		case 7: {
			try {
				SQLiteDatabase db = Utilis.getDB(CodeList.this);
				int id = mMaccAdapter.getID(pos);
				
				
				// Account codes are removed from qc_macc and then mirrored to the cloud with kind
				// "8".
				db.execSQL("delete from qc_macc where _ID=" + id);
				Toast.makeText(CodeList.this, "刪除資料成功",
						Toast.LENGTH_SHORT).show();
				if (of_line !=0)
				{
					Httpdel_one_qc(mUid,"8",""+id);
				}

				mMaccAdapter.getData(CodeList.this);
				mMaccAdapter.notifyDataSetChanged();

				db.close();
			} 
			catch (Exception e) 
			{
				Toast.makeText(CodeList.this, "刪除資料失敗",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
			break;
		case 8: {
			try {
				SQLiteDatabase db = Utilis.getDB(CodeList.this);
				int id = mPpriAdapter.getID(pos);
				
				// Special-price rows are removed from qc_ppri and then mirrored to the cloud with
				// kind "9".
				db.execSQL("delete from qc_ppri where _ID=" + id);
				Toast.makeText(CodeList.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
				if (of_line !=0)
				{
					Httpdel_one_qc(mUid,"9",""+id);
				}
				mPpriAdapter.getData(CodeList.this);
				mPpriAdapter.notifyDataSetChanged();
				db.close();
			} 
			catch (Exception e) 
			{
				Toast.makeText(CodeList.this, "刪除資料失敗",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} // PPRI 專櫃特殊價格對照表
			break;
		}
	}
}
