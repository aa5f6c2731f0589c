/*
 * Shows one goods record from the local qdetail table together with a strip of up to maxRec photo
 * slots stored as files under DCIM/CWBuyer/<batch>/, and lets the user add, replace or remove
 * those photos. onCreate parses the batch and goods from the launching intent, loads the type and
 * country lookup lists, fills the slots from matching files and renders the record. The parallel
 * arrays Apicstr (file path) and StyleSrc (1 filled, 0 empty) hold the slot state, and positions
 * names the slot being edited. positions is set before the camera or picker is launched and read
 * again in onActivityResult, so it must not change in between. Every slot change rebuilds the
 * gallery adapter from ChkPic.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.ItemData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class GalleryViewPic extends Activity {
	private Gallery mGallery01;
	private ImageView mImage;
	private TextView mTextView01, mTextView02, mTextView03, mTextView04,
			mTextView05;
	/**
	 * Created if missing by eventImgCapture and the SELECT_PICTURE branch; the photos themselves
	 * are written under filepath.
	 */
	String SAVE_FOLDER = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "DCIM/CWBuyer";
	/**
	 * Starts equal to SAVE_FOLDER; onCreate appends the batch and a trailing separator, so later
	 * code builds names by plain concatenation, e.g. .../DCIM/CWBuyer/B01/ + goods + "_" + suffix
	 * + ".jpg".
	 */
	String filepath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "DCIM/CWBuyer";
	String uriAPI = null;
	Bitmap mBitmap = null;
	private Bitmap reflactionBitmap;
	private int rotationInDegrees = 0;
	/**
	 * Fallback angle that exifToDegrees returns for orientations other than 90, 180 and 270; it
	 * starts at 0.
	 */
	private static int nPicDegree = 0;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera shot from a picked image.
	 */
	private final int TPICTURE = 1009; // 照相
	private final int SELECT_PICTURE = 1010; // 相本
	private String mImagePath = null;
	/**
	 * Output Uri handed to the camera by eventImgCapture; the TPICTURE branch of onActivityResult
	 * reads the photo back from its path.
	 */
	Uri mImageCaptureUri = null;
	public ItemData iData;

	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	private ArrayList<String> mTypeList = new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();

	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	int Wwidth;
	int Wheight;
	/**
	 * Number of photo slots; it sizes Apicstr and StyleSrc and caps the matches getInternet takes.
	 */
	int maxRec = 20;
	/**
	 * Per-slot flag, 1 when the slot holds a photo and 0 when empty; the value also indexes menu_Y
	 * to label the edit entries.
	 */
	private int[] StyleSrc;
	/**
	 * Per-slot absolute file path; null for slots never filled and an empty string after removal,
	 * and ChkPic shows both as the placeholder.
	 */
	private String[] Apicstr;
	/**
	 * Slot being edited, shared by the click handlers, the capture and picker launches and
	 * onActivityResult.
	 */
	int positions = 0;

	/**
	 * Entries 0 and 1 are rewritten on every gallery click to show whether the chosen slot already
	 * holds a photo; the dialog result index picks the action.
	 */
	private String[] DialogMenu = { "編輯-照相", "編輯-相本", "移除", "返回" };
	String[] menu_X = { "追蹤", "返回" };
	String[] menu_Y = { "沒有異動過", "已異動過" };
	Bundle bundle;
	String goodsPic = "";
	private String batch = null, goods = null;

	/**
	 * Returns a copy of src with a faded mirror underneath: the lower half of src is flipped and
	 * stretched 1.2 times vertically, drawn 4 px below the original, then masked by a
	 * half-white-to-transparent gradient with DST_IN, which keeps the destination pixels scaled by
	 * the gradient alpha. For a 200x200 src the result is 200x240; the flipped strip is 200x120
	 * drawn from y=204, so only its first 36 rows fit, fading toward zero opacity.
	 */
	public static Bitmap createReflectionBitmap(Bitmap src) {
		int mX = 4;
		int width = src.getWidth();
		int height = src.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1.2f); // Vertical Mirror
		Bitmap reflectionBitmap = Bitmap.createBitmap(src, 0, height / 2,
				width, height / 2, matrix, true);
		Bitmap realBitmap = Bitmap.createBitmap(width, (height / 5) + height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(realBitmap);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflectionBitmap, 0, height + mX, null);
		Paint mPaint = new Paint();
		LinearGradient mShader = new LinearGradient(0, height, 0,
				realBitmap.getHeight() + mX, 0x80FFFFFF, 0x00FFFFFF,
				Shader.TileMode.CLAMP);
		mPaint.setShader(mShader);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, realBitmap.getHeight(), mPaint);
		return realBitmap;
	}

	/**
	 * Order matters here: the screen size is read before sizing mImage, the lookup lists are
	 * loaded before Display maps IDs to names, and the batch folder is created before getInternet
	 * lists it, since File.listFiles returns null for a missing folder.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获得分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;
		setContentView(R.layout.gallerypic);

		mGallery01 = (Gallery) findViewById(R.id.myGallery1);
		mImage = (ImageView) findViewById(R.id.imageView105);
		// The preview takes a quarter of the screen width and the height divided by 3.5, e.g.
		// 720x1280 gives 180x365.
		mImage.getLayoutParams().width = (Wwidth / 4);
		mImage.getLayoutParams().height = (int) (Wheight / 3.5);
		mTextView01 = (TextView) findViewById(R.id.textViewg1);
		mTextView02 = (TextView) findViewById(R.id.textViewg2);
		mTextView03 = (TextView) findViewById(R.id.textViewg3);
		mTextView04 = (TextView) findViewById(R.id.textViewg4);
		mTextView05 = (TextView) findViewById(R.id.textViewg5);
		// The extra must hold "batch,goods"; fewer than two comma-separated parts throws when
		// reading arrayW[1].
		String str = this.getIntent().getExtras().getString("GalleryPic");
		String[] arrayW = str.split(",");
		batch = arrayW[0];
		goods = arrayW[1];
		filepath = filepath + File.separator + batch + File.separator;
		getTypeData(this);
		getCountryData(this);

		File myDataPath = new File(filepath);
		if (!myDataPath.exists()) {
			myDataPath.mkdirs();
		}

		SQLiteDatabase db = Utilis.getDB(GalleryViewPic.this);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select PIC from qdetail");
		mySqlBuf.append(" where GOODSNO =? and BATCH=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { goods,
				batch });
		// Without a qdetail row for this goods and batch the screen closes at once; the return
		// skips the rest of setup, so no listeners are attached.
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			goodsPic = cs.getString(cs.getColumnIndex("PIC"));
		} else {
			cs.close();
			db.close();
			finish();
			return;
		}
		db.close();
		cs.close();

		// getInternet fills the slot arrays before any listener can read StyleSrc or Apicstr.
		getInternet(goods);
		Display();
		((Button) findViewById(R.id.btn_gvycam))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The camera and album buttons target the first empty slot; when all are
						// full positionP yields maxRec or more and the toast stops the launch.
						positions = positionP(); // 自动定位
						if (positions >= maxRec) {
							Toast.makeText(GalleryViewPic.this, "照片已滿",
									Toast.LENGTH_SHORT).show();
							return;
						}
						eventImgCapture(TPICTURE);
					}
				});
		((Button) findViewById(R.id.btn_gvycatch))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positions = positionP(); // 自动定位
						if (positions >= maxRec) {
							Toast.makeText(GalleryViewPic.this, "照片已滿",
									Toast.LENGTH_SHORT).show();
							return;
						}
						eventImgFile();
					}
				});
		((Button) findViewById(R.id.btn_gvyexit))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// Long press and plain click open the same menu for the touched slot; returning true
		// consumes the long press so the item click does not fire as well.
		mGallery01
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(
							AdapterView<?> arg0,
							View v,
							int position, long id) {
						Utilis.runVibrate(GalleryViewPic.this);
						positions = position; // 使用长按 进行按图编辑
						// StyleSrc is 0 or 1 here, selecting the first or second label of menu_Y.
						DialogMenu[0] = "照相-" + menu_Y[StyleSrc[positions]];
						DialogMenu[1] = "相本-" + menu_Y[StyleSrc[positions]];
						DialogUtilis.showDialog(GalleryViewPic.this, "請選擇以下功能",
								-1, DialogMenu, new IDialog() {
									@Override
									public void onDialogFinish(
											int result, String strTage) {
										// Camera or album on a filled slot reuses that slot's file
										// path so the new image overwrites it; on an empty slot a
										// new name is generated.
										switch (result) {
										case 0:
											eventImgCapture(TPICTURE);
											break;
										case 1:
											eventImgFile();
											break;
										case 2:
											// Removal clears the flag and path, deletes the file
											// and rebuilds the adapter so the slot shows the
											// placeholder again.
											StyleSrc[positions] = 0;
											Utilis.DeleteFile(Apicstr[positions]);
											Apicstr[positions] = "";
											mGallery01
													.setAdapter(new ImageAdapter(
															GalleryViewPic.this,
															ChkPic())); // 列表
											break;
										case 3:
											break;
										}
									}
								});
						return true;
					}
				});

		// Mirrors the long-press menu so a tap edits the slot too; keep both switch blocks in step
		// when changing an action.
		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long ids) {
				Utilis.runVibrate(GalleryViewPic.this);
				positions = position;
				DialogMenu[0] = "照相-" + menu_Y[StyleSrc[positions]];
				DialogMenu[1] = "相本-" + menu_Y[StyleSrc[positions]];
				DialogUtilis.showDialog(GalleryViewPic.this, "請選擇以下功能",
						-1, DialogMenu, new IDialog() {
							@Override
							public void onDialogFinish(
									int result, String strTage) {
								switch (result) {
								case 0:
									eventImgCapture(TPICTURE);
									break;
								case 1:
									eventImgFile();
									break;
								case 2:
									StyleSrc[positions] = 0;
									Utilis.DeleteFile(Apicstr[positions]);
									Apicstr[positions] = "";
									mGallery01
											.setAdapter(new ImageAdapter(
													GalleryViewPic.this,
													ChkPic()));
									break;
								case 3:
									break;
								}
							}
						});
			}
		});
		// Tapping the preview offers a tracking entry; result 0 opens QHis for this goods with
		// kind 10 and mode 1, and any other result does nothing.
		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(GalleryViewPic.this);
				DialogUtilis.showDialog(GalleryViewPic.this, "請選擇以下功能", -1,
						menu_X, new IDialog() {
							@Override
							public void onDialogFinish(
									int result, String strTage) {
								if (result == 0) {
									Intent intent = new Intent();
									intent.putExtra("QHis_kind", 10);
									intent.putExtra("QHis_mode", 1);
									intent.putExtra("QHis_User", "");
									intent.putExtra("QHis_Goods", goods);
									intent.setClass(GalleryViewPic.this,
											QHis.class);
									startActivity(intent);
								}
							}
						});
			}
		});
	}

	/**
	 * Refills the slots from files in the batch folder whose name starts with goods followed by
	 * "_". Matches fill slots from 0 in listFiles order; matches beyond maxRec are ignored.
	 */
	private void getInternet(String mGoods) {
		File dir = new File(filepath);
		File[] files = dir.listFiles();
		// Fresh arrays reset every slot to empty (flag 0, path null) before the scan, so files
		// deleted from the folder disappear on reload.
		Apicstr = new String[maxRec];
		StyleSrc = new int[maxRec];
		// getPic starts at -1 so the first match lands in slot 0, e.g. 25 matches fill slots 0 to
		// 19.
		int getPic = -1;
		for (int i = 0; i < files.length; i++) {
			if (getPic < maxRec - 1
					&& files[i].getName().startsWith(goods + "_")) {
				getPic++;
				StyleSrc[getPic] = 1;
				Apicstr[getPic] = files[i].toString();
			}
		}
		mGallery01.setAdapter(new ImageAdapter(this, ChkPic())); // 列表
	}

	/**
	 * Scans for the first slot whose flag is not 1 and both stores it in positions and returns it.
	 * When no slot is empty each pass increments positions instead, leaving its earlier value plus
	 * maxRec; since positions is never negative the result is then at least maxRec, which is what
	 * the callers test.
	 */
	private int positionP() {
		for (int x = 0; x < maxRec; x++) {
			if (StyleSrc[x] != 1) {
				positions = x;
				break;
			}
			positions++;
		}
		return positions;
	}

	/**
	 * Builds exactly one entry per slot, maxRec in all, so a gallery index equals a slot index; a
	 * slot without an image path maps to a fixed placeholder file in the batch folder.
	 */
	private List<String> ChkPic() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < maxRec; i++) {
			if (getImageFile(Apicstr[i])) {
				list.add(Apicstr[i]);
			} else {
				list.add(filepath + "0916961962.png");
			}
		}
		return list;
	}

	/**
	 * Judges only the text after the last dot, ignoring case: "x_12.JPG" passes, while null, empty
	 * or other extensions fail. A name with no dot is compared whole, so only a bare "png" or
	 * similar would pass.
	 */
	private boolean getImageFile(String fName) {
		boolean re = false;
		// if file is image
		if (fName != null && fName.length() > 0) {
			// get end of name
			String end = fName
					.substring(fName.lastIndexOf(".") + 1, fName.length())
					.toLowerCase();
			// if end is a known image extension
			if (end.equals("jpg") || end.equals("gif") || end.equals("png")
					|| end.equals("jpeg") || end.equals("bmp")) {
				re = true;
			}
		}
		return re;
	}
	// 取得國別的資料
	public void getCountryData(Context mListView) {
		// Rebuilds two parallel lists, IDs and names at the same index, ordered by _ID; Display
		// finds a name through indexOf on the ID list. A read error is swallowed, keeping the rows
		// added so far, and the cursor is closed either way.
		if (mCountryIdList != null) {
			mCountryIdList.clear();
		}
		if (mCountryList != null) {
			mCountryList.clear();
		}
		SQLiteDatabase dbs = Utilis.getDB(mListView);
		Cursor cursor = dbs.rawQuery(
				"select NAME,_ID from qc_country order by _ID", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						int _id = cursor.getInt(cursor.getColumnIndex("_ID"));
						String countyName = cursor.getString(cursor
								.getColumnIndex("NAME"));
						mCountryIdList.add(_id);
						mCountryList.add(countyName);
						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		dbs.close();
	}

	// 取得大分類的資料
	public void getTypeData(Context mListView) {
		// Same pattern as getCountryData for qc_type: mTypeIdList and mTypeList stay index-aligned
		// for the lookup in Display.
		if (mTypeList != null) {
			mTypeList.clear();
		}
		if (mTypeIdList != null) {
			mTypeIdList.clear();
		}
		SQLiteDatabase dbs = Utilis.getDB(mListView);
		Cursor cursor = dbs.rawQuery(
				"select GOODTYPE,_ID from qc_type order by _ID", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						String typeValue = cursor.getString(cursor
								.getColumnIndex("GOODTYPE"));
						int _id = cursor.getInt(cursor.getColumnIndex("_ID"));
						mTypeList.add(typeValue);
						mTypeIdList.add(_id); // 大分類資料
						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		dbs.close();
	}

	/**
	 * Adapts the ChkPic path list; getItem and getItemId return the position itself, and each
	 * getView call builds a fresh ImageView decoded from file within 650 by 952 by
	 * Utilis.getLimitBitmap.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		private List<String> lis;

		public ImageAdapter(Context c, List<String> li) {
			mContext = c;
			lis = li;
			// Reads the first attribute of the Gallery styleable as the item background resource,
			// defaulting to 0; the array is recycled right away as TypedArray requires.
			TypedArray array = obtainStyledAttributes(R_Gallery.styleable.Gallery);
			mGalleryItemBackground = array.getResourceId(0, 0);
			array.recycle();
		}

		public int getCount() {
			return lis.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 650,
					952);
			i.setImageBitmap(bm);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}

	/**
	 * Fills the five text views from the qdetail row, showing type and country by name when the
	 * lookup lists hold their IDs, else as raw column text. The goodsPic preview is decoded within
	 * 200 by 200, given a reflection, and faded and slid in from a 30, 10 pixel offset over one
	 * second; a null bitmap leaves the preview untouched.
	 */
	private void Display() {
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,");
		mySqlBuf.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS");
		mySqlBuf.append(" from qdetail where GOODSNO=? and BATCH=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { goods,
				batch });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			mTextView01.setText(cs.getString(cs.getColumnIndex("GOODSNO")));
			mTextView02.setText(cs.getString(cs.getColumnIndex("GOODSNAME")));
			int gtype = cs.getInt(cs.getColumnIndex("GOODSTYPE"));
			int index = mTypeIdList.indexOf(gtype);
			if (index >= 0) {
				mTextView03.setText(mTypeList.get(index));
			} else {
				mTextView03.setText(cs.getString(cs.getColumnIndex("GOODSTYPE")));
			}
			int gcountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
			int cindex = mCountryIdList.indexOf(gcountry);
			if (cindex >= 0) {
				mTextView04.setText(mCountryList.get(cindex));
			} else {
				mTextView04.setText(cs.getString(cs.getColumnIndex("COUNTRY")));
			}
			mTextView05.setText(cs.getString(cs.getColumnIndex("COLOR")));
		}

		Bitmap bm = Utilis.getLimitBitmap(goodsPic, 200, 200);
		if (bm != null) {
			reflactionBitmap = createReflectionBitmap(bm);
			mImage.setImageBitmap(reflactionBitmap);
			AnimationSet mAnimationSet = new AnimationSet(true);
			AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			mAnimationSet.addAnimation(mAlphaAnimation);
			TranslateAnimation mTranslateAnimation = new TranslateAnimation(
					30.0f, 0.0f, 10.0f, 0.0f);
			mAnimationSet.addAnimation(mTranslateAnimation);
			mAnimationSet.setDuration(1000);
			mImage.startAnimation(mAnimationSet);
		}
		cs.close();
		db.close();
	}

	/**
	 * Sends the camera to write straight into the target file through EXTRA_OUTPUT. An empty slot
	 * gets a new name goods_<suffix>.jpg, the suffix being the system time string from index 12
	 * on, which matches the goods_ prefix getInternet looks for; a filled slot reuses its path.
	 * The slot arrays change only in onActivityResult.
	 */
	private void eventImgCapture(int PHOTO) {
		Toast.makeText(GalleryViewPic.this, "相機請使用直拍", Toast.LENGTH_SHORT)
				.show();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (StyleSrc[positions] == 0) {
			File folder = new File(SAVE_FOLDER);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			mImagePath = filepath
					+ goods
					+ "_"
					+ String.valueOf(DateUtil.getSystemTime()).substring(12)
					+ ".jpg";
		} else {
			mImagePath = Apicstr[positions];
		}
		File file = new File(mImagePath);
		mImageCaptureUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(GalleryViewPic.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(GalleryViewPic.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resolves a picker Uri to a file path through the MediaStore DATA column, falling back to the
	 * Uri's own path when the query gives no cursor; a null Uri gives null.
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return uri.getPath();
	}

	/**
	 * Maps an EXIF orientation to a clockwise angle for Matrix.preRotate, e.g.
	 * ORIENTATION_ROTATE_90 gives 90; normal, undefined and flipped values fall through to
	 * nPicDegree.
	 */
	private static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return nPicDegree;
	}

	/**
	 * Handles the two request codes; any other code or a non-OK result changes nothing. Each
	 * branch records the file in the slot at positions and rebuilds the gallery only when an image
	 * was produced.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnFromCamera) {
		super.onActivityResult(requestCode, resultCode, returnFromCamera);
		String OutPhotoURI = "";
		FileOutputStream out = null;
		if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
			Uri selectedImageUri = returnFromCamera.getData();
			// The picked image is copied into the batch folder: an empty slot gets a new goods_
			// name, a filled slot is overwritten. The slot is marked filled before copying, and
			// the existence check after the copy undoes that on failure.
			if (StyleSrc[positions] == 0) {
				File folder = new File(SAVE_FOLDER);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				mImagePath = filepath
						+ goods
						+ "_"
						+ String.valueOf(DateUtil.getSystemTime())
								.substring(12) + ".jpg";
				Apicstr[positions] = mImagePath;
				StyleSrc[positions] = 1;
			} else {
				mImagePath = Apicstr[positions];
				StyleSrc[positions] = 1;
			}
			Bitmap bitmap = null;
			// Below API 19 the Uri is turned into a path by getPath; the image is scaled, rotated
			// by its EXIF angle and saved as JPEG at quality 100. Cropping at 0,0 with 650 by 952
			// needs the scaled bitmap to be at least that size.
			if (Build.VERSION.SDK_INT < 19) {
				OutPhotoURI = getPath(selectedImageUri);
				mBitmap = Utilis.getScaleBitmap(OutPhotoURI, 650, 952);
				try {
					ExifInterface exif = new ExifInterface(OutPhotoURI);
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, 1);
					rotationInDegrees = exifToDegrees(orientation);
					Matrix matrix = new Matrix();
					matrix.preRotate(rotationInDegrees); // 矩陣
					bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 650, 952,
							matrix, true);
					try {
						out = new FileOutputStream(mImagePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
						mBitmap = bitmap;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// From API 19 the image is read through the content resolver and written in full
				// to mImagePath, because Utilis.getScaleBitmap takes a path; it is then reloaded
				// scaled, rotated using the EXIF of the original Uri and written again over the
				// same file.
				try {
					ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
							.openFileDescriptor(selectedImageUri, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor
							.getFileDescriptor();
					bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
					parcelFileDescriptor.close();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					try {
						out = new FileOutputStream(mImagePath);
					} catch (FileNotFoundException e) {
						throw e;
					}
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
						mBitmap = Utilis
								.getScaleBitmap(mImagePath, 650, 952);
						// rotate only after the copy was written
						try {
							ExifInterface exif = Utilis.getExif(this, selectedImageUri);
							int orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION, 1);
							rotationInDegrees = exifToDegrees(orientation);
							Matrix matrix = new Matrix();
							matrix.preRotate(rotationInDegrees); // 矩陣
							bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 650,
									952, matrix, true);
							try {
								out = new FileOutputStream(mImagePath);
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										100, out);
								out.close();
								mBitmap = bitmap;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A copy that never reached disk resets the slot to empty; otherwise the gallery is
			// rebuilt when a bitmap was decoded.
			if (!new File(mImagePath).exists()) {
				StyleSrc[positions] = 0;
				Apicstr[positions] = "";
			} else if (bitmap != null) {
				StyleSrc[positions] = 1;
				mGallery01.setAdapter(new ImageAdapter(this, ChkPic()));
			}
		} else if (requestCode == TPICTURE && resultCode == RESULT_OK) {
			// The camera wrote the full photo to mImageCaptureUri; this branch reloads it within
			// 650 by 952 and rotates it by its EXIF angle. mBitmap stays null unless that
			// succeeds, and that decides below whether the slot is updated.
			mBitmap = null;
			if (returnFromCamera != null) {
				try {
					Bundle extra = returnFromCamera.getExtras();
					// With a returned intent the rotated bitmap is kept only in memory; the file
					// on disk stays as the camera saved it.
					if (extra != null || mImageCaptureUri != null) {
						OutPhotoURI = mImageCaptureUri.getPath();
						Bitmap bitmap = null;
						bitmap = Utilis.getLimitBitmap(
								mImageCaptureUri.getPath(), 650, 952);
						if (bitmap != null) {
							Matrix matrix = new Matrix();
							new ExifInterface(OutPhotoURI);
							ExifInterface exif = new ExifInterface(OutPhotoURI);
							int orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);
							rotationInDegrees = exifToDegrees(orientation);
							matrix.preRotate(rotationInDegrees); // 矩陣
							bitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
							mBitmap = bitmap;
						} else {
							mBitmap = null;
							mImagePath = null;
						}
					}
				} catch (Exception e) {
					Toast.makeText(GalleryViewPic.this, "相片處理失敗",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Without a returned intent the rotated bitmap is also written back over the
				// captured file as JPEG at quality 100.
				try {
					OutPhotoURI = mImageCaptureUri.getPath();
					Bitmap bitmap = null;
					bitmap = Utilis.getLimitBitmap(OutPhotoURI, 650, 952);
					if (bitmap != null) {
						Matrix matrix = new Matrix();
						ExifInterface exif = new ExifInterface(OutPhotoURI);
						int orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, 1);
						rotationInDegrees = exifToDegrees(orientation);
						matrix.preRotate(rotationInDegrees); // 矩陣
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						try {
							out = new FileOutputStream(OutPhotoURI);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									out);
							out.close();
							mBitmap = bitmap;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					Toast.makeText(GalleryViewPic.this, "相片處理失敗",
							Toast.LENGTH_SHORT).show();
				}
			}
			// The stored path is the captured file's path; the slot at positions is marked filled
			// and the gallery rebuilt so the thumbnail appears.
			if (mBitmap != null) {
				if (positions == 0 && StyleSrc[positions] != 1) {
					positionP(); // 自动定位
				}
				Apicstr[positions] = OutPhotoURI;
				StyleSrc[positions] = 1;
				mGallery01.setAdapter(new ImageAdapter(this, ChkPic()));
			}
		}
	}

	private void eventImgFile() {
		Intent photoPickerIntent = new Intent();
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(photoPickerIntent, "Select Picture"),
				SELECT_PICTURE);
	}

	/**
	 * Copies the set into an int array in the set's iteration order; a null element throws on
	 * unboxing.
	 */
	public int[] toInt(Set<Integer> setOfInt) {
		int[] arr = new int[setOfInt.size()];
		int i = 0;
		for (Integer n : setOfInt) {
			arr[i++] = n;
		}
		return arr;
	}

	/**
	 * These lifecycle overrides add nothing beyond the superclass calls; slot state lives only in
	 * the fields above and is rebuilt by getInternet in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 4.destroy time
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
