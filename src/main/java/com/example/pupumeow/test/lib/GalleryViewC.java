/*
 * Lists customers of one kind with their pictures. The extra "GalleryCust" supplies the kind and a
 * starting position. searched queries qcust and, when it finds rows, fills four parallel arrays,
 * builds a thumbnail gallery and shows row 0 in the large view and the three text views. Display
 * records the shown row in positions, which the large picture's click handler uses to open
 * Show_imagebig. A search re-runs the same query with a name-or-number filter; an empty result
 * leaves the previous list in place.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Customers' picture gallery (from QCustff, extra GalleryCust "kind,position,..."). Shows the
 * qcust rows of that kind (TR = first digit + "0"; kind "0" = every kind) with their PIC file,
 * number, name and mobile. The search box filters by name or number; tapping the big picture
 * opens Show_imagebig with extra "image".
 */
public class GalleryViewC extends Activity {
	private Gallery mGallery01;
	private ImageView mImage;
	private ImageButton mImgBtnSearch;
	private EditText mEdSearch;
	private TextView mTextView01;
	private TextView mTextView02;
	private TextView mTextView03;
	/** The fallback picture, as in GalleryView. */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer";
	/**
	 * Parallel arrays indexed by gallery position, replaced together on each search that finds
	 * rows.
	 */
	private String[] Acustno;
	private String[] Aname;
	private String[] Amobil;
	private String[] Apicstr;
	/**
	 * Count of rows in the arrays; it is kept from the last search that found anything.
	 */
	int records = 0;
	/**
	 * Index of the row shown in the large view.
	 */
	int positions = 0;
	private String mKind = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryviewc);
		mGallery01 = (Gallery) findViewById(R.id.galleryC);
		mImage = (ImageView) findViewById(R.id.imageViewC);
		mImgBtnSearch = (ImageButton) findViewById(R.id.imgBtnSearchC);
		mEdSearch = (EditText) findViewById(R.id.edSearchC);
		mTextView01 = (TextView) findViewById(R.id.textViewC1);
		mTextView02 = (TextView) findViewById(R.id.textViewC2);
		mTextView03 = (TextView) findViewById(R.id.textViewC3);

		// "kind,position,...": kind 0 lists every customer; position is the first one shown.
		String[] arrayW = getIntent().getExtras().getString("GalleryCust").split(",");
		mKind = arrayW[0];
		// With no second field the gallery starts at row 0.
		int locates = (arrayW.length > 1) ? Utilis.valuesInt(arrayW[1]) : 0;

		// Loads every row of the kind and shows row 0; with no rows it finishes at once, before
		// any listener is set.
		if (!searched(null)) {
			Toast.makeText(this, getString(R.string.galleryc_none), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// An out-of-range position is ignored, leaving row 0 shown.
		if (locates < records) {
			Display(locates);
			mGallery01.setSelection(locates);
		}

		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
				Display(position);
			}
		});
		mImgBtnSearch.setOnClickListener(new View.OnClickListener() {//搜尋鍵
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		mEdSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					doSearch();
					return true;
				}
				return false;
			}
		});
		mImage.setOnClickListener(new View.OnClickListener() {//放大
			public void onClick(View v) {
				Utilis.runVibrate(GalleryViewC.this);
				// Only a real picture opens large; the fallback picture is never passed on.
				if (records > 0 && getImageFile(Apicstr[positions])) {
					Intent intent = new Intent();
					intent.setClass(GalleryViewC.this, Show_imagebig.class);
					intent.putExtra("image", Apicstr[positions]);
					startActivity(intent);
				}
			}
		});
	}

	private void doSearch() {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mEdSearch.getWindowToken(), 0);
		String aInput = mEdSearch.getText().toString().trim();
		// An empty box lists everyone again.
		if (!searched(aInput.length() > 0 ? aInput : null)) {
			Toast.makeText(this, getString(R.string.galleryc_none), Toast.LENGTH_SHORT).show();
		}
	}

	/** Loads the customers (filtered by name or number when aInput is given); false when none. */
	private boolean searched(String aInput) {
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		ArrayList<String> args = new ArrayList<String>();
		mySqlBuf.append("select CUSTNO,CUSTNAME,MOBIL,PIC from qcust where STATE<>'2'");
		if (!mKind.equals("0")) {
			mySqlBuf.append(" and TR=?");
			// The TR value is the kind's first character plus "0": kind "35" matches TR "30".
			args.add(mKind.substring(0, 1) + "0");
		}
		if (aInput != null) {
			mySqlBuf.append(" and (CUSTNAME like ? or CUSTNO like ?)");
			// The input is bound as a substring LIKE pattern, so any % or _ typed into it acts as
			// a wildcard.
			args.add("%" + aInput + "%");
			args.add("%" + aInput + "%");
		}
		mySqlBuf.append(" order by CUSTNO");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), args.toArray(new String[args.size()]));
		boolean found = cs.getCount() > 0;
		if (found) {
			updateListView(cs);
			// Every successful search resets the view to the first row.
			Display(0);
		}
		cs.close();
		db.close();
		return found;
	}

	private void updateListView(Cursor cs) {
		int record = 0;
		// The arrays are sized from the row count; the cursor starts before the first row, so
		// moveToNext visits every row.
		Acustno = new String[cs.getCount()];
		Aname = new String[cs.getCount()];
		Amobil = new String[cs.getCount()];
		Apicstr = new String[cs.getCount()];
		while (cs.moveToNext()) {
			Acustno[record] = chk(cs.getString(0));
			Aname[record] = chk(cs.getString(1));
			Amobil[record] = chk(cs.getString(2));
			Apicstr[record] = chk(cs.getString(3));
			record++;
		}
		records = record;
		mGallery01.setAdapter(new ImageAdapter(GalleryViewC.this, ChkPic()));
	}

	private static String chk(String s) {
		return (s == null) ? "" : s;
	}

	/** One path per customer in gallery order; the fallback picture stands in for a missing one. */
	private List<String> ChkPic() {
		List<String> it = new ArrayList<String>();
		for (int i = 0; i < records; i++) {
			if (getImageFile(Apicstr[i])) {
				it.add(Apicstr[i]);
			} else {
				// A customer with no usable picture shows the fallback file under CWBuyer on
				// external storage.
				it.add(filepath + "/0916961962.png");
			}
		}
		return it;
	}

	/** A picture name with an image extension whose file exists. */
	private boolean getImageFile(String fName) {
		if (fName == null || fName.length() == 0) return false;
		// Needs both an image extension, checked by ReadFileUtilx, and an existing file.
		return ReadFileUtilx.isImageFile(fName) && new File(fName).exists();
	}

	private void Display(int position) {//顯示資料
		positions = position;
		mTextView01.setText(Acustno[position]);
		mTextView02.setText(Aname[position]);
		mTextView03.setText(Amobil[position]);
		String pic = getImageFile(Apicstr[position]) ? Apicstr[position] : filepath + "/0916961962.png";
		// The large view asks Utilis.getLimitBitmap for the picture with limits 320 and 480.
		Bitmap bm = Utilis.getLimitBitmap(pic, 320, 480);
		mImage.setImageBitmap(bm);
	}

	public class ImageAdapter extends BaseAdapter {//Gallery
		private Context mContext;
		private List<String> lis;
		int mGalleryItemBackground;

		public ImageAdapter(Context c, List<String> li) {
			mContext = c;
			lis = li;
			// The gallery item background is read once per adapter and set on every cell.
			TypedArray a = obtainStyledAttributes(R_Gallery.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(R_Gallery.styleable.Gallery_android_galleryItemBackground, 0);
			a.recycle();
		}

		public int getCount() {
			return lis.size();
		}

		public Object getItem(int position) {
			// The item is just its position; callers index the arrays with it.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new cell on each call: the picture is requested with an 80 by 80 limit, then
		 * stretched into a 100 by 120 cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			Bitmap bm = Utilis.getLimitBitmap(lis.get(position), 80, 80);
			i.setImageBitmap(bm);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(100, 120));
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}
}
