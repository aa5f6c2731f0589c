/*
 * Creates or edits one goods record in the local SQLite table qdetail: supplier, source and goods
 * numbers, category, prices, exchange rate, batch, season, account, unit and two pictures.
 * onCreate reads the country list and the qc_default row, then either loads an existing row by MID
 * or fills a blank form whose numbers follow the default PRODUCT rule. Click and long-click
 * handlers start other activities with request codes, and onActivityResult copies each answer into
 * the fields and into mData. saveData reads every field back, checks for duplicate goods numbers,
 * and inserts or updates qdetail and related tables. On new items, TextWatchers keep the goods
 * number in step with source, supplier, batch and season.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.code.CodeList;
import com.example.pupumeow.test.format.DefaultData;
import com.example.pupumeow.test.format.IDateDialog;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.ItemData;
import com.example.pupumeow.test.lib.AccountUtil;
import com.example.pupumeow.test.lib.AppUtil;
import com.example.pupumeow.test.lib.AsyncImageFileLoader;
import com.example.pupumeow.test.lib.Calculator;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.MakeTransDetail;
import com.example.pupumeow.test.lib.Show_imagebig;
import com.example.pupumeow.test.lib.Utilis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The form is held in two places that must stay in step: the EditTexts and mData, the ItemData
 * being edited. mMode starts from the caller's extra and switches to EDIT after the first
 * successful insert. mADD is 1 while the user is adding onto existing goods found by a search.
 */
public class AItem extends Activity {
	/**
	 * Values of the int extra "item_mode". onCreate takes the load-existing path only for 1, so
	 * any other value opens a new item.
	 */
	public interface ItemMode {
		public final int ADD = 0;
		public final int EDIT = 1;
	}

	/**
	 * Request codes. Each one is passed to startActivityForResult and matched again in
	 * onActivityResult, so every value must stay distinct.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private static final int VOICE_RECOGNITION_REQUEST_CODE_PS = 1235;
	private final int APSWD = 1001;
	private final int ITEM_CATEGORY = 1002;
	private final int PRICING_CODE = 1003;
	private final int ELEEMENTS_CODE = 1004;
	private final int RESULT_INCOME = 1005;
	private final int COUNTRY_CODE = 1006;
	private final int TPICTURE = 1009;
	private final int TPICTUREP = 1109;
	private final int SELECT_PICTURE = 1010;
	private final int ASUPPLY = 1020;
	private final int SERCHGOODS = 1200;
	/**
	 * Static default rotation, read from the ini key BACKOUT in onCreate. exifToDegrees returns it
	 * for any photo whose EXIF tag is not 90, 180 or 270, so a nonzero setting also rotates photos
	 * tagged as normal.
	 */
	private static int nPicDegree = 0;
	private String[] mAccount;
	private ItemData mData;
	private int mMode = ItemMode.ADD;
	private int mModeD = ItemMode.ADD;
	/**
	 * Read from the "item_from" extra. btn_save uses it to decide which value, if any, it returns
	 * to the caller.
	 */
	private int nWhere = 0; // 0:main 1:income 2:pc 3:phone
	private int bmWidth = 0, bmHeight = 0;
	private int mCountry = 0;
	private int mType = 0;
	/**
	 * Spinner entries for the unit. The selected position is stored as mData.nUnit, so position
	 * and unit value are the same number.
	 */
	private String beUNIT[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
	/**
	 * Comma-split system settings. refreshCost reads index 5 as the pricing mode ("1" or "2") and
	 * index 8 as colon-separated price multipliers.
	 */
	private String SysDb[] = Utilis.getIni(this, "SYS", "SDB", 9).split(",");
	/**
	 * Only index 8 is used here: "1" turns on the automatic cloud send after an edit is saved.
	 */
	private String DSend[] = Utilis.getIni(this, "SYS", "DEPT_SEND", 9).split(",");
	/**
	 * Base prices without the added cost. In pricing mode "1", refreshCost shows index 2 and 3
	 * plus the current add cost. Example: a stored P3 of 550 with add cost 50 gives a base of 500;
	 * changing the add cost to 80 then shows 580.
	 */
	private double mPrice[] = { 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Row id in qdetail. 0 means no row yet, so saveData inserts. After the first insert it is set
	 * to the new highest MID, so later saves update that row.
	 */
	private int mMid = 0;
	private String mFactPhone = "";
	private String mBatch = "";
	/**
	 * Season names indexed by getYS[1]. setSeason requires that index to be 0 to 4.
	 */
	private String mSeason[] = { "春天", "夏天", "秋天", "冬天", "四季" };
	/**
	 * Pair of year and season index. It is overwritten by the defaults, by a loaded row, and by
	 * the season dialog, and saveData writes it as UNIT2 and SEASON.
	 */
	private int getYS[] = { 2017, 0 };
	/**
	 * Two ini fields joined together and saved unchanged as UNIT1 on every save.
	 */
	private String mUnit1 = Utilis.getIni(this, "SYS", "DEPT", 1) + Utilis.getIni(this, "SYS", "DEPT", 2);
	/**
	 * 1 opens AIncomePc after a save; any other value opens AIncome.
	 */
	private int isOnkey = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 8));
	/**
	 * 0 saves SPOSS as 0 on new rows; any other value saves 1.
	 */
	private int isSendUp = Utilis.toInt(Utilis.getIni(this, "SYS", "DATA_SEND", 8));
	/**
	 * Must be 1, together with a network connection and DSend[8] equal to "1", for an edited item
	 * to start MakeTransDetail.
	 */
	private int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	/**
	 * Last scaled and rotated picture. The gallery and camera branches share it, and it is shown
	 * only when it ends up non-null.
	 */
	Bitmap mBitmap = null;
	private DefaultData mDefaultData = null;
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<String> mCountryIcon = new ArrayList<String>();
	private ArrayList<String> mTypeList = new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();
	/**
	 * Spinner contents for the account. mSpinnerAccount indexes into this list, and saveData
	 * stores the nID at that index.
	 */
	private LinkedList<ManageAccount.AccountData> mAccountList = null;
	private int mSpinnerAccount = 0;
	DecimalFormat myformat1 = new DecimalFormat("#.#");
	DecimalFormat myformat2 = new DecimalFormat("#.##");
	DecimalFormat myformat3 = new DecimalFormat("#.###");

	private int mStartYear = 0, mStartMonth = 0, mStartDay = 0;
	/**
	 * 1 after a search found existing goods and the user chose to add to them. In saveData it
	 * changes the duplicate check from goods-number-only to goods number plus batch, and copies
	 * sizes and colors. In rule 7 it stops the season and source watchers from regenerating the
	 * goods number.
	 */
	private int mADD = 0;
	/**
	 * Holds a goods number typed in the source field, then the SQL text built by searchGoodsItem,
	 * which Searched passes to AShowSearch.
	 */
	private String mSearch = "";
	/**
	 * Result of AppUtil.isRegSucceed. firstAction runs only when this is below 6 and is neither 3
	 * nor 4.
	 */
	int isPass = 0;
	ImageView OutPhoto = null;
	ImageView OutPhotoP = null;
	/**
	 * File given to the camera as EXTRA_OUTPUT. onSaveInstanceState keeps it, so a camera result
	 * that arrives after the activity is recreated still finds the file.
	 */
	Uri mImageCaptureUri = null;
	/**
	 * Path of the main picture, saved as PIC. The viewer opens only when the path is longer than
	 * 10 characters.
	 */
	private String mImagePath = null;
	/**
	 * Path of the second picture, saved as PICTURE and set only from the TPICTUREP camera result
	 * or a loaded row.
	 */
	private String mImagePathP = null;
	/**
	 * External storage root plus an ini value. Captured and picked pictures go into a subfolder
	 * named after the current batch.
	 */
	public final String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ Utilis.getIni(this, "SYS", "YEAR", 7) + File.separator;
	private ListView mDialogListView = null;
	private int REQUEST_CROP_IMAGE = 1022;

	/**
	 * One listener shared by many views. It dispatches on view id and vibrates before every
	 * action.
	 */
	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AItem.this);
			switch (id) {
			case R.id.btn_new:
				eventImgFile();
				break;
			// Reloads the main picture from mImagePath at 210×280 and rotates it by its EXIF tag.
			// Any exception, such as a null path or missing file, is swallowed and the shown
			// picture stays as it was.
			case R.id.pic_batch:
				try {
					Bitmap originalUri = Utilis.getScaleBitmap(mImagePath, 210, 280);
					if (originalUri != null) {
						ExifInterface exif2 = new ExifInterface(mImagePath);
						int orientation = exif2.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
						Bitmap bitmap = Utilis.exifToDegrees(mImagePath, originalUri, orientation);
						OutPhoto.setImageBitmap(bitmap);
					}
				} catch (Exception e) {

				}
				break;
			// CodeList with code_mode 0 picks a country. The COUNTRY_CODE result updates the rate,
			// the flag and the cost.
			case R.id.img_country:
				Intent ii = new Intent();
				ii.setClass(AItem.this, CodeList.class);
				ii.putExtra("code_mode", 0);
				ii.putExtra("edit_mode", 1);
				startActivityForResult(ii, COUNTRY_CODE);
				break;
			case R.id.btn_remind:
				Intent intent = new Intent();
				intent.setClass(AItem.this, AElements.class);
				// Ids of 0 or less are sent as 1, the same default saveData writes for WASH_ID and
				// QUALITY_ID.
				if (mData.nWashID <= 0)
					intent.putExtra("wash_id", 1);
				else
					intent.putExtra("wash_id", mData.nWashID);
				if (mData.nQualityID <= 0)
					intent.putExtra("quality_id", 1);
				else
					intent.putExtra("quality_id", mData.nQualityID);
				startActivityForResult(intent, ELEEMENTS_CODE);
				break;
			case R.id.img_post:
				if (mImagePathP != null && mImagePathP.length() > 10) {
					Intent ii2 = new Intent();
					ii2.setClass(AItem.this, Show_imagebig.class);
					ii2.putExtra("image", mImagePathP);
					startActivity(ii2);
				}
				break;
			// The source field opens a shared dialog helper, while the goods field opens
			// showItemDialog in this class, which can also search existing goods.
			case R.id.edit_source_number:
				String ss = ((EditText) findViewById(R.id.edit_source_number)).getText().toString();
				DialogUtilis.showSourceItem(AItem.this, R.id.edit_source_number, ss);
				break;
			case R.id.edit_goods_number:
				String gg = ((EditText) findViewById(R.id.edit_goods_number)).getText().toString();
				showItemDialog(AItem.this, R.id.edit_goods_number, gg);
				break;
			case R.id.layout_img_item:
				if (mImagePath != null && mImagePath.length() > 10) {
					Intent i3 = new Intent();
					i3.setClass(AItem.this, Show_imagebig.class);
					i3.putExtra("image", mImagePath);
					startActivity(i3);
				}
				break;
			case R.id.btn_season:
				// showSeason returns the new pair, which replaces getYS. On new items the button's
				// text change then fires watcherSeason.
				getYS = DateUtil.showSeason(AItem.this, id, "", getYS[0], getYS[1], 1);
				break;
			// Two roles. In edit mode with a saved row it saves and then opens the income screen;
			// otherwise it starts voice input for the item name. onCreate relabels the button when
			// a goods number is loaded.
			case R.id.btn_income:
				if (mMode == ItemMode.EDIT && mMid > 0) {
					// The income screen opens only when goods number, type and batch are all
					// present. A successful save with one of them missing does nothing further,
					// and the toast appears only when saving fails.
					if (saveData()) {
						if (mData.GoodsNo != null && mData.GoodsNo.length() > 0 && mData.nGoodsType > 0
								&& mData.batch != null && mData.batch.length() > 0) {
							Intent intent2 = new Intent();
							intent2.putExtra("mid", mMid);
							intent2.putExtra("batch", mData.GoodsNo);
							intent2.putExtra("item_mode", 1);
							intent2.putExtra("cong", 0);
							intent2.putExtra("unit", mData.nUnit);
							intent2.putExtra("size", mData.mSizes);
							intent2.putExtra("colorno", mData.mColorsNo);
							intent2.putExtra("color", mData.mColors);
							intent2.putExtra("countlist", mData.mCountList);
							intent2.putExtra("mkind", "20");
							intent2.putExtra("unitprice", mData.dP0);
							intent2.putExtra("discount", 100);
							if (isOnkey == 1) {
								intent2.setClass(AItem.this, AIncomePc.class);
							} else {
								intent2.setClass(AItem.this, AIncome.class);
							}
							startActivityForResult(intent2, RESULT_INCOME);
						}
					} else {
						Toast.makeText(AItem.this, "請先補充完整資料!!再展開!!", Toast.LENGTH_SHORT).show();
					}
				} else {
					startVoiceRecognitionActivity();
				}
				break;
			// On success the returned data depends on nWhere, and the activity finishes in every
			// branch. When nWhere is 2 or 3 and a required field is empty, no result is set.
			case R.id.btn_save:
				if (saveData()) {
					Intent i0 = new Intent();
					// 0:main 1:income 2:item_pc 3:item_phone
					if (nWhere < 1) {
						i0.putExtra("item_batch", ((EditText) findViewById(R.id.edit_batch)).getText().toString());
						setResult(RESULT_OK, i0);
					} else if (nWhere == 2 && mModeD == 0) {
						if (((EditText) findViewById(R.id.edit_batch)).getText().toString().length() > 0
								&& ((EditText) findViewById(R.id.edit_goods_number)).getText().toString()
										.length() > 0
								&& ((EditText) findViewById(R.id.edit_supply)).getText().toString().length() > 0
								&& mType > 0) {
							i0.putExtra("item_batch",
									((EditText) findViewById(R.id.edit_goods_number)).getText().toString());
							setResult(RESULT_OK, i0);
						}
					} else if (nWhere == 3 && mModeD == 0) {
						if (((EditText) findViewById(R.id.edit_batch)).getText().toString().length() > 0
								&& ((EditText) findViewById(R.id.edit_source_number)).getText().toString()
										.length() > 0
								&& ((EditText) findViewById(R.id.edit_supply)).getText().toString().length() > 0
								&& mType > 0) {
							i0.putExtra("item_batch",
									((EditText) findViewById(R.id.edit_source_number)).getText().toString());
							setResult(RESULT_OK, i0);
						}
					}
					finish();
				}
				break;
			case R.id.btn_exit:
				finish();
				break;
			case R.id.edit_datetime:
				// Calendar months are zero-based, hence mStartMonth - 1. When mStartYear is 0 the
				// picker opens on today.
				Calendar c = Calendar.getInstance();
				if (mStartYear != 0) {
					c.set(Calendar.YEAR, mStartYear);
					c.set(Calendar.MONTH, (mStartMonth - 1));
					c.set(Calendar.DAY_OF_MONTH, mStartDay);
				}
				Utilis.showDateDialog(AItem.this, "請選擇採購日期", c, new IDateDialog() {
					@Override
					public void onDateDialogFinish(String show_date, int year, int month, int day) {
						if (show_date != null && show_date.length() > 0) {
							((EditText) findViewById(R.id.edit_datetime)).setText(show_date);
							setTitleName(show_date);
							mStartYear = year;
							mStartMonth = month;
							mStartDay = day;
						}
					}
				});
				break;
			// The measurement template is filled in only when the notes are empty, so existing
			// notes are never replaced.
			case R.id.btn_ps:
				if (((EditText) findViewById(R.id.edit_ps)).getText().toString().length() <= 0) {
					((EditText) findViewById(R.id.edit_ps))
							.setText("胸圍: 腰圍: 臀圍: 下擺: 袖長: 腋圍: 袖圍: 肩寬: 全長:");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Long presses start input: voice, camera for either picture, supplier picker, and voice for
	 * the notes. It returns false, so the press is not reported as consumed.
	 */
	class MainLongClick implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AItem.this);
			switch (id) {
			case R.id.itemname_btn:
				startVoiceRecognitionActivity();
				break;
			case R.id.layout_img_item:
				eventImgCapture(TPICTURE);
				break;
			case R.id.img_post:
				eventImgCapture(TPICTUREP);
				break;
			// Opens Qfactff with the current country. The ASUPPLY result fills the supplier code
			// and phone.
			case R.id.edit_supply:
				Intent ii = new Intent();
				ii.setClass(AItem.this, Qfactff.class);
				ii.putExtra("mode", 1);
				ii.putExtra("countryid", mCountry);
				startActivityForResult(ii, ASUPPLY);
				break;
			case R.id.btn_ps:
				startVoiceRecognitionActivity_ps();
				break;
			default:
				break;
			}
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String OutPhotoURI = "";
		// Copies the sizes, colors and count list edited on the income screen into mData, so the
		// next edit-mode save writes them and sets IMPO to the total.
		if (requestCode == RESULT_INCOME && resultCode == RESULT_OK) {
			int total = data.getIntExtra("item_impo", 0);
			mData.mSizes = data.getStringExtra("item_size");
			mData.mColors = data.getStringExtra("item_color");
			mData.mColorsNo = data.getStringExtra("item_colorno");
			mData.mCountList = data.getStringExtra("item_countlist");
			mData.nTotalCount = total;
		} else if (requestCode == COUNTRY_CODE) {
			if (resultCode == RESULT_OK) {
				String pid = data.getStringExtra("country_pic");
				int id = data.getIntExtra("country_id", 1);
				double rate = data.getDoubleExtra("country_rate", 0);
				try {
					((EditText) findViewById(R.id.edit_rate)).setText("" + rate);
					if (mCountry != id)
						((EditText) findViewById(R.id.edit_supply)).setText("");
					mCountry = id;
					mData.nCountry = mCountry;
					((ImageView) findViewById(R.id.img_country))
							.setImageDrawable(Utilis.getResourceImage(AItem.this, pid));
					refreshCost(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == ASUPPLY) {
			if (resultCode == RESULT_OK) {
				String factid = data .getStringExtra("qfact_key");
				mFactPhone = data.getStringExtra("fact_ph");
				if (factid != null && factid.length() > 0) {
					((EditText) findViewById(R.id.edit_supply)).setText(factid);
					((EditText) findViewById(R.id.edit_psf)).setText(mFactPhone);
				}
			}
		} else if (requestCode == PRICING_CODE) {
			if (resultCode == RESULT_OK) {
				double price0 = data.getDoubleExtra("p0", 0);
				double price2 = data.getDoubleExtra("p2", 0);
				double price3 = data.getDoubleExtra("p3", 0);
				double price4 = data.getDoubleExtra("p4", 0);
				double price5 = data.getDoubleExtra("p5", 0);
				mPrice[0] = price0;
				mPrice[1] = 0;
				mPrice[2] = price2;
				mPrice[3] = price3;
				mPrice[4] = price4;
				mPrice[5] = price5;
				((EditText) findViewById(R.id.edit_inprice)).setText(myformat3.format(price0));
				((EditText) findViewById(R.id.edit_midprice)).setText(myformat2.format(price2));
				((EditText) findViewById(R.id.edit_wholeprice)).setText(myformat2.format(price3));
				((EditText) findViewById(R.id.edit_netprice)).setText(myformat2.format(price4));
				((EditText) findViewById(R.id.edit_retailprice)).setText(myformat2.format(price5));
				refreshCost(0);
			}
		} else if (requestCode == ELEEMENTS_CODE) {
			if (resultCode == RESULT_OK) {
				int wid = data.getIntExtra("wash_id", 1);
				int qid = data.getIntExtra("quality_id", 1);
				try {
					mData.nWashID = wid;
					mData.nQualityID = qid;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == ITEM_CATEGORY) {
			if (resultCode == RESULT_OK) {
				String name = data.getStringExtra("category_name");
				int id = data.getIntExtra("type_id", 1);
				double addcost = data.getDoubleExtra("type_addcost", 0);
				try {
					mType = id;
					if (name != null && name.length() > 0) {
						((EditText) findViewById(R.id.edit_cate)).setText(name);
						((EditText) findViewById(R.id.edit_itemname)).setText(name);
						((EditText) findViewById(R.id.edit_addcost)).setText("" + addcost);
						refreshCost(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
			Uri selectedImageUri = data.getData();
			// A new timestamped file is made when there is no picture yet or when the path is the
			// placeholder. Otherwise the current picture file is overwritten.
			if (mImagePath == null || mImagePath
					.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/img_additem.png")) {
				File folder2 = new File(SAVE_FOLDER + mBatch);
				if (!folder2.exists())
					folder2.mkdirs();
				mImagePath = SAVE_FOLDER + mBatch + File.separator + "mtr_" + DateUtil.getSystemTime() + ".jpg";
			}
			Bitmap bitmap = null;
			// Below API 19 the picked URI is turned into a file path through MediaStore. From API
			// 19 on, the image is read through a ContentResolver file descriptor instead.
			if (Build.VERSION.SDK_INT < 19) {
				OutPhotoURI = getPath(selectedImageUri);
				mBitmap = Utilis.getScaleBitmap(OutPhotoURI, 210, 280);
				try {
					ExifInterface exif = new ExifInterface(OutPhotoURI);
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
					rotationInDegrees = exifToDegrees(orientation);
					Matrix matrix = new Matrix();
					matrix.preRotate(rotationInDegrees);
					// Takes a fixed 210×280 region of the scaled bitmap, rotates it, and writes it
					// over mImagePath.
					bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);
					// 判断拍了以后照片方向是對的並把Bitmap放進已選擇照片縮圖位置
					try {
						FileOutputStream out = new FileOutputStream(mImagePath);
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
				ParcelFileDescriptor parcelFileDescriptor;
				try {
					parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					// The full image is decoded and written to mImagePath. It is then reloaded at
					// 210×280, rotated and written again, so the file ends up holding the small
					// rotated version.
					bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
					parcelFileDescriptor.close();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(mImagePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
						// 判断拍了以后照片方向是對的並把Bitmap放進已選擇照片縮圖位置
						mBitmap = Utilis.getScaleBitmap(mImagePath, 210, 280);
						try {
							// Bitmap.compress writes no EXIF orientation, so the tag is read from
							// the picked image.
							ExifInterface exif = Utilis.getExif(this, selectedImageUri);
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
							rotationInDegrees = exifToDegrees(orientation);
							Matrix matrix = new Matrix();
							matrix.preRotate(rotationInDegrees);
							bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);
							// 判断拍了以后照片方向是對的並把Bitmap放進已選擇照片縮圖位置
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
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The check is on the local bitmap, but the picture shown and measured is mBitmap.
			if (bitmap != null) {
				OutPhoto.setImageBitmap(mBitmap);
				bmWidth = mBitmap.getWidth();
				bmHeight = mBitmap.getHeight();
			}
		} else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// Each recognized phrase becomes a dialog choice. The chosen text replaces the item
			// name, or the notes in the next branch.
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) {
				String[] voices = new String[matches.size()];
				for (int i = 0; i < voices.length; i++) {
					voices[i] = matches.get(i);
				}
				DialogUtilis.showDialog(AItem.this, "請選擇語音資料", -1, voices, new IDialog() {
					@Override
					public void onDialogFinish(int btn, String name) {
						((EditText) findViewById(R.id.edit_itemname)).setText(name);
					}
				});
			}
		} else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_PS && resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) {
				String[] voices = new String[matches.size()];
				for (int i = 0; i < voices.length; i++) {
					voices[i] = matches.get(i);
				}
				DialogUtilis.showDialog(AItem.this, "請選擇語音資料", -1, voices, new IDialog() {
					@Override
					public void onDialogFinish(int btn, String name) {
						((EditText) findViewById(R.id.edit_ps)).setText(name);
					}
				});
			}
		} else if (requestCode == SERCHGOODS && resultCode == RESULT_OK) {
			// Acts only while mADD is 1. The whole row is loaded by MID, and setAllData(false)
			// keeps the batch already typed. mADD stays 1, so the next save counts as an addition.
			// A failed load resets mADD to 0.
			int mid = data.getIntExtra("search_mid", 0);
			if (mid > 0 && mADD == 1) {
				ItemData item = DBUtil.CItem.getData(AItem.this, mid, true);
				if (item != null) {
					mData = item;
					setAllData(false);
					mADD = 1;
					Toast.makeText(AItem.this, "可以進行[存入],視為追加商品", Toast.LENGTH_SHORT).show();
					((EditText) findViewById(R.id.edit_cate)).requestFocus();
				} else {
					Toast.makeText(AItem.this, "發生載入時的錯誤！", Toast.LENGTH_SHORT).show();
					mADD = 0;
				}
			} else {
				Toast.makeText(AItem.this, "發生載入時的錯誤！", Toast.LENGTH_SHORT).show();
				mADD = 0;
			}
		} else if (requestCode == APSWD) {
			// After the password screen, the same isPass rule as in onCreate decides whether
			// firstAction runs.
			if (resultCode == RESULT_OK) {
				if (isPass < 6 && isPass != 3 && isPass != 4) {
					firstAction();
				}
			} else {
				AItem.this.finish();
			}
		}
		if (requestCode == TPICTURE || requestCode == TPICTUREP)
			if (resultCode == RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					try {
						Bundle extras = data.getExtras();
						if (extras != null) {
							// Whatever the extras hold, the picture is read from the file the
							// camera was told to write.
							OutPhotoURI = mImageCaptureUri.getPath();
							Bitmap bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 210, 280);
							if (bitmap != null) {
								Matrix matrix = new Matrix();
								ExifInterface exif1 = new ExifInterface(OutPhotoURI);
								ExifInterface exif = new ExifInterface(OutPhotoURI);
								int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
								rotationInDegrees = exifToDegrees(orientation);
								matrix.preRotate(rotationInDegrees);
								// The crop is 210 × 280, or less where getLimitBitmap returns a smaller picture.
								Bitmap bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, Math.min(210, bitmap.getWidth()), Math.min(280, bitmap.getHeight()), matrix, true);
								mBitmap = bMapRotate;
							} else {
								mBitmap = null;
								mImagePath = null;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						mBitmap = null;
					}
				} else {
					// With no result data or no extras, the camera wrote straight to mImageCaptureUri.
					// The full photo is rotated and written back over that file.
					try {
						OutPhotoURI = mImageCaptureUri.getPath();
						Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI, 210, 280);
						if (bitmap != null) {
							Matrix matrix = new Matrix();
							ExifInterface exif = new ExifInterface(OutPhotoURI);
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
							rotationInDegrees = exifToDegrees(orientation);
							matrix.preRotate(rotationInDegrees);
							Bitmap bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
									bitmap.getHeight(), matrix, true);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bMapRotate.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							FileOutputStream out = null;
							try {
								out = new FileOutputStream(OutPhotoURI);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							try {
								bMapRotate.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.close();
								mBitmap = bMapRotate;

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						mBitmap = null;
					}
				}
				// The request code decides whether the main or the second picture is replaced. A
				// path is stored only when a bitmap was produced.
				if (mBitmap != null) {
					if (requestCode == TPICTURE) {
						mImagePath = OutPhotoURI;
						OutPhoto.setImageBitmap(mBitmap);
					} else {
						mImagePathP = OutPhotoURI;
						OutPhotoP.setImageBitmap(mBitmap);
					}
					bmWidth = mBitmap.getWidth();
					bmHeight = mBitmap.getHeight();
				}
			}
	}

	/**
	 * Scratch value shared by the gallery and camera branches. Each one sets it before use.
	 */
	private int rotationInDegrees = 0;

	/**
	 * Maps the EXIF orientation to a rotation angle. Example: ORIENTATION_ROTATE_270 gives 270,
	 * while ORIENTATION_NORMAL (1) or a missing tag gives nPicDegree.
	 */
	private static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return nPicDegree;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("capture_uri", mImageCaptureUri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
		setContentView(R.layout.item_layout);
		((Button) findViewById(R.id.btn_new)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_income)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_remind)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_season)).setOnClickListener(new MainClick());
		((TextView) findViewById(R.id.btn_ps)).setOnClickListener(new MainClick());
		OutPhoto = ((ImageView) findViewById(R.id.img_item));
		OutPhotoP = ((ImageView) findViewById(R.id.img_post));
		((RelativeLayout) findViewById(R.id.layout_img_item)).setOnLongClickListener(new MainLongClick());
		((ImageView) findViewById(R.id.img_post)).setOnLongClickListener(new MainLongClick());
		((TextView) findViewById(R.id.itemname_btn)).setOnLongClickListener(new MainLongClick());
		((TextView) findViewById(R.id.btn_ps)).setOnLongClickListener(new MainLongClick());
		((RelativeLayout) findViewById(R.id.layout_img_item)).setOnClickListener(new MainClick());
		((ImageView) findViewById(R.id.img_post)).setOnClickListener(new MainClick());
		// Stored for the firstAction checks here and in the APSWD branch.
		isPass = AppUtil.isRegSucceed(AItem.this, 1);
		// 加入長度限制
		InputFilter[] FilterArray10 = new InputFilter[1];
		InputFilter.LengthFilter filter10 = new InputFilter.LengthFilter(10);
		FilterArray10[0] = filter10;
		InputFilter[] FilterArray12 = new InputFilter[1];
		InputFilter.LengthFilter filter12 = new InputFilter.LengthFilter(12);
		FilterArray12[0] = filter12;
		InputFilter[] FilterArray14 = new InputFilter[1];
		InputFilter.LengthFilter filter14 = new InputFilter.LengthFilter(14);
		FilterArray14[0] = filter14;
		getCountryData(this);
		mMode = getIntent().getIntExtra("item_mode", 0);
		mModeD = getIntent().getIntExtra("item_mode", 0);
		nWhere = getIntent().getIntExtra("item_from", 0);
		mMid = getIntent().getIntExtra("item_mid", 0);
		getDefaultData();
		// 取照片預設角度
		nPicDegree = Utilis.toInt(Utilis.getIni(AItem.this, "SYS", "BACKOUT", 8));
		// Edit path. The stored prices include the add cost, so it is subtracted to get the bases
		// in mPrice. Example: P2 of 300 with add cost 20 gives a base of 280.
		if (mMode == 1) {
			getData(mMid, null);
			setAllData(true);
			if (mData.dP2 != 0)
				mPrice[2] = mData.dP2 - mData.dAddCost;
			if (mData.dP3 != 0)
				mPrice[3] = mData.dP3 - mData.dAddCost;
			if (mData.dP4 != 0)
				mPrice[4] = mData.dP4 - mData.dAddCost;
			if (mData.dP5 != 0)
				mPrice[5] = mData.dP5 - mData.dAddCost;
			// A row without a goods number is treated as new (mMode 0). Because mMid stays above
			// 0, saveData's add branch then updates that row instead of inserting.
			if (mData.GoodsNo != null && mData.GoodsNo.length() > 0) {
				((Button) findViewById(R.id.btn_income)).setText("展開");
				if (mData.time != null && mData.time.length() > 0) {
					String[] mDate = mData.time.split("-");
					// The stored date is split on '-' into year, month and day for the date
					// picker. Fewer than three parts leaves the picker on today.
					if (mDate.length >= 3) {
						mStartYear = Utilis.toInt(mDate[0]);
						mStartMonth = Utilis.toInt(mDate[1]);
						mStartDay = Utilis.toInt(mDate[2]);
					}
				}
			} else {
				mMode = 0;
			}
		} else {
			mData = new ItemData();
			mCountry = mDefaultData.nCountry;
			mData.nCountry = mCountry;
			mData.nAccountId = mDefaultData.nAccountId;
			((ImageView) findViewById(R.id.img_country))
					.setImageDrawable(Utilis.getResourceImage(AItem.this, mCountryIcon.get(mCountry - 1)));
			// 年
			mData.nUnit2 = "" + mDefaultData.nYear;
			mData.nSeason = mDefaultData.nSeason;
			getYS[0] = Utilis.toInt(mData.nUnit2);
			getYS[1] = mDefaultData.nSeason;
			// 引用前次設定作為預設
			setSeason(findViewById(R.id.btn_season));
			mBatch = mDefaultData.batch;
			mData.nUnit = 1;
			// 引用前次設定
			((EditText) findViewById(R.id.edit_rate)).setText("" + mDefaultData.dBillRate);
			String source = "";
			// Source rule: 1 takes the source number from the batch, and any other value leaves it
			// empty.
			switch (mDefaultData.nSourceNumber) {
			case 0:
				source = "";
				break;
			case 1:
				source = "" + mBatch.toUpperCase();
				break;
			default:
				source = "";
				break;
			}
			mData.sourceNo = source.toUpperCase();

			String product = "";
			// Goods number rule: 0 empty; 1 generated from the source; 2 supplier plus source; 3
			// generated from the supplier; 4 generated from the batch; 5 same as the source; 6 a
			// generated source with goods equal to supplier, a dot, then source. Rule 7 generates
			// from year and season. Example: getYS {2017, 1} gives "20171", substring(2) gives
			// "171", and the source is the generated number without its first three characters.
			switch (mDefaultData.nItemProduct) {
			case 0:
				product = "";
				break;
			case 1:
				product = AppUtil.getItemNo(AItem.this, 1, source);
				break;
			case 2:
				product = mDefaultData.factno + source;
				product = product.toUpperCase();
				break;
			case 3:
				product = AppUtil.getItemNo(AItem.this, 3, mDefaultData.factno);
				break;
			case 4:
				product = AppUtil.getItemNo(AItem.this, 2, mDefaultData.batch);
				break;
			case 5:
				product = source;
				break;
			case 6:
				source = AppUtil.getItemNo(AItem.this, 6, Utilis.getCurrentYearFormat().substring(0, 3));
				mData.sourceNo = source.toUpperCase();
				product = mDefaultData.factno + "." + mData.sourceNo;
				break;
			case 7:
				product = AppUtil.getItemNo(AItem.this, 7, ("" + getYS[0] + getYS[1]).substring(2));
				source = product.substring(3);
				mData.sourceNo = source;
				break;
			}
			((EditText) findViewById(R.id.edit_supply)).setFilters(FilterArray10);
			((EditText) findViewById(R.id.edit_source_number)).setFilters(FilterArray12);
			((EditText) findViewById(R.id.edit_goods_number)).setFilters(FilterArray14);
			((EditText) findViewById(R.id.edit_batch)).setFilters(FilterArray12);
			mData.GoodsNo = product.toUpperCase();
			((EditText) findViewById(R.id.edit_supply)).setText(mDefaultData.factno.toUpperCase());
			mData.supply = mDefaultData.factno.toUpperCase();
			((EditText) findViewById(R.id.edit_source_number)).setText("" + source.toUpperCase());
			((EditText) findViewById(R.id.edit_goods_number)).setText("" + product.toUpperCase());
			((EditText) findViewById(R.id.edit_batch)).setText(mBatch);
			((EditText) findViewById(R.id.edit_cate)).setText("");
			((EditText) findViewById(R.id.edit_cost)).setText("0");
			((EditText) findViewById(R.id.edit_inprice)).setText("0");
			((EditText) findViewById(R.id.edit_itemname)).setText("");
			((EditText) findViewById(R.id.edit_addcost)).setText("0");
			((EditText) findViewById(R.id.edit_midprice)).setText("0");
			((EditText) findViewById(R.id.edit_netprice)).setText("0");
			((EditText) findViewById(R.id.edit_retailprice)).setText("0");
			((EditText) findViewById(R.id.edit_wholeprice)).setText("0");
			// datetime = 目前
			mData.time = Utilis.getCurrentDateDB();
			((EditText) findViewById(R.id.edit_datetime)).setText(mData.time);
			((EditText) findViewById(R.id.edit_psf)).setText(mFactPhone);
			((EditText) findViewById(R.id.edit_ps)).setText("");
			// 標題顯示
			setTitleName(mData.time);
		}
		// With no accounts the spinner shows a single placeholder entry, and saveData keeps
		// mData.nAccountId.
		mAccountList = DBUtil.CAccount.getAccountData(AItem.this);
		if (mAccountList.size() > 0) {
			mAccount = new String[mAccountList.size()];
			for (int i = 0; i < mAccountList.size(); i++) {
				mAccount[i] = mAccountList.get(i).strShowInfo;
			}
		} else {
			mAccount = new String[] { "無" };
		}
		mSpinnerAccount = AccountUtil.getAccountIndex(mAccountList, mData.nAccountId);
		ArrayAdapter<CharSequence> adapterAccount = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
				mAccount);
		adapterAccount.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner account = ((Spinner) findViewById(R.id.spin_account));
		account.setAdapter(adapterAccount);
		account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				mSpinnerAccount = position;
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
		});
		account.setSelection(mSpinnerAccount);
		/* 顯示單位名稱使 */
		ArrayAdapter<CharSequence> adapterUNIT = new ArrayAdapter(this, android.R.layout.simple_spinner_item, beUNIT);
		adapterUNIT.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinnerUNIT = ((Spinner) findViewById(R.id.spin_unit));
		spinnerUNIT.setAdapter(adapterUNIT);
		spinnerUNIT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				// The spinner position is written straight into mData.nUnit.
				mData.nUnit = position;
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {

			}
		});
		spinnerUNIT.setSelection(mData.nUnit);
		// 彈出計算機	
		((EditText) findViewById(R.id.edit_inprice)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int id = v.getId();
				Utilis.runVibrate(AItem.this);
				showComputer(id);
				return false;
			}
		});
		((EditText) findViewById(R.id.edit_inprice)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent();
				i1.setClass(AItem.this, CodeList.class);
				i1.putExtra("code_mode", 4);
				i1.putExtra("edit_mode", 1);
				i1.putExtra("edit_country", mData.nCountry);
				startActivityForResult(i1, PRICING_CODE);
			}
		});
		// 供應商不能為空
		((EditText) findViewById(R.id.edit_supply)).setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter moves focus to the source field only when a supplier is entered. With an
				// empty supplier the key is not consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (((EditText) findViewById(R.id.edit_supply)).getText().toString().length() > 0) {
						((EditText) findViewById(R.id.edit_source_number)).requestFocus();
						return true;
					}
				}
				return false;
			}
		});
		((EditText) findViewById(R.id.edit_source_number)).setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter upper-cases the source, then searches qdetail with the goods number field,
				// not the source. A match offers to add to existing goods; no match moves focus to
				// the batch.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (((EditText) findViewById(R.id.edit_source_number)).getText().toString().length() > 0) {
						((EditText) findViewById(R.id.edit_source_number))
								.setText(((EditText) findViewById(R.id.edit_source_number)).getText().toString()
										.toUpperCase());
						mSearch = ((EditText) findViewById(R.id.edit_goods_number)).getText().toString();
						String items = searchGoodsItem("GOODSNO", mSearch);
						if (items != null && items.length() > 0) {
							Searched(items);
						} else {
							((EditText) findViewById(R.id.edit_batch)).requestFocus();
						}
						return true;
					}
				}
				return false;
			}
		});
		((EditText) findViewById(R.id.edit_goods_number)).setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.edit_addcost)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_midprice)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_netprice)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_rate)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_retailprice)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_wholeprice)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_cost)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_batch)).setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.edit_supply)).setOnLongClickListener(new MainLongClick());
		((EditText) findViewById(R.id.edit_datetime)).setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.edit_cate)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i1 = new Intent();
				i1.setClass(AItem.this, CodeList.class);
				i1.putExtra("code_mode", 1);
				i1.putExtra("edit_mode", 1);
				i1.putExtra("edit_season", getYS[1]);
				i1.putExtra("edit_country", mData.nCountry);
				startActivityForResult(i1, ITEM_CATEGORY);
			}
		});
		((ImageView) findViewById(R.id.img_country)).setOnClickListener(new MainClick());
		((ImageView) findViewById(R.id.pic_batch)).setOnClickListener(new MainClick());
		// 新增監聽
		if (mMode != 1) {
			((EditText) findViewById(R.id.edit_source_number)).addTextChangedListener(watcherSource);
			((EditText) findViewById(R.id.edit_supply)).addTextChangedListener(watcherSupply);
			((EditText) findViewById(R.id.edit_batch)).addTextChangedListener(watcherBatch);
			((Button) findViewById(R.id.btn_season)).addTextChangedListener(watcherSeason);

		}
		// Runs the configured first step for new items under the same registration rule used after
		// APSWD.
		if (mMode == 0 && isPass < 6 && isPass != 3 && isPass != 4) {
			firstAction();
		}
	}

	/**
	 * Runs one opening step 500 ms after being called, chosen by nItemFirst: 0 camera, 1 supplier
	 * picker, 2 focus the source with the keyboard, 3 focus the goods number, 4 category list, 5
	 * price list. Any other value does nothing. The Handler belongs to the calling thread's
	 * looper, which lets the timer thread hand the work back to it.
	 */
	private void firstAction() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					eventImgCapture(TPICTURE);
					break;
				case 1:
					Intent i6 = new Intent();
					i6.setClass(AItem.this, Qfactff.class);
					i6.putExtra("mode", 1);
					
					i6.putExtra("countryid", mCountry);
					startActivityForResult(i6, ASUPPLY);
					
					Toast.makeText(AItem.this, "請先輸入廠商編號", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					((EditText) findViewById(R.id.edit_source_number)).setFocusableInTouchMode(true);
					((EditText) findViewById(R.id.edit_source_number)).requestFocus();
					InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					Toast.makeText(AItem.this, "請先輸入來源編號", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					((EditText) findViewById(R.id.edit_goods_number)).setFocusableInTouchMode(true);
					((EditText) findViewById(R.id.edit_goods_number)).requestFocus();
					InputMethodManager m2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					m2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					Toast.makeText(AItem.this, "請先輸入商品編號", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					// 類別表
					Intent i3 = new Intent();
					i3.setClass(AItem.this, CodeList.class);
					i3.putExtra("code_mode", 1);
					i3.putExtra("edit_mode", 1);
					i3.putExtra("edit_season", getYS[1]);
					i3.putExtra("edit_country", mData.nCountry);
					startActivityForResult(i3, ITEM_CATEGORY);
					Toast.makeText(AItem.this, "請先選擇類別", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(AItem.this, "請先輸入進價", Toast.LENGTH_SHORT).show();
					Intent i1 = new Intent();
					i1.setClass(AItem.this, CodeList.class);
					i1.putExtra("code_mode", 4);
					i1.putExtra("edit_mode", 1);
					i1.putExtra("edit_country", mData.nCountry);
					startActivityForResult(i1, PRICING_CODE);
					break;
				default:
					break;
				}
			}
		};
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(mDefaultData.nItemFirst);
				// Cancelling inside the task stops the Timer thread after its single run.
				timer.cancel();
			}
		}, 500);
	}

	/**
	 * Copies mData into every field. With true, the batch field is set from mData; with false, the
	 * typed batch is kept and copied into mData, so restored search results go into the current
	 * batch. The type list is reloaded to map nGoodsType to a name, and an unknown type leaves the
	 * category text unchanged.
	 */
	public void setAllData(boolean bSomeDataOverride) {
		getTypeData(this);
		if (mData != null) {
			((EditText) findViewById(R.id.edit_supply)).setText(mData.supply);
			((EditText) findViewById(R.id.edit_source_number)).setText(mData.sourceNo);
			((EditText) findViewById(R.id.edit_goods_number)).setText(mData.GoodsNo);
			((EditText) findViewById(R.id.edit_inprice)).setText(myformat3.format(mData.dP0));
			((EditText) findViewById(R.id.edit_cost)).setText(myformat3.format(mData.dP1));
			((EditText) findViewById(R.id.edit_itemname)).setText(mData.goodsname);
			((EditText) findViewById(R.id.edit_addcost)).setText(myformat2.format(mData.dAddCost));
			((EditText) findViewById(R.id.edit_midprice)).setText(myformat2.format(mData.dP2));
			((EditText) findViewById(R.id.edit_wholeprice)).setText(myformat2.format(mData.dP3));
			((EditText) findViewById(R.id.edit_netprice)).setText(myformat2.format(mData.dP4));
			((EditText) findViewById(R.id.edit_retailprice)).setText(myformat2.format(mData.dP5));
			((EditText) findViewById(R.id.edit_rate)).setText("" + mData.dBillRate);
			((EditText) findViewById(R.id.edit_psf)).setText(mFactPhone);
			((EditText) findViewById(R.id.edit_datetime)).setText(mData.time);
			((EditText) findViewById(R.id.edit_ps)).setText(mData.mPS);
			// States 0 to 2 map to the first three radio buttons and any other value to the
			// fourth. saveData maps them back to 0 to 3.
			if (mData.nState == 0)
				((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_1);
			else if (mData.nState == 1)
				((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_2);
			else if (mData.nState == 2)
				((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_3);
			else
				((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_4);
			setTitleName(mData.time);
			if (bSomeDataOverride)
				((EditText) findViewById(R.id.edit_batch)).setText(mData.batch);
			else
				mData.batch = ((EditText) findViewById(R.id.edit_batch)).getText().toString();
			mBatch = mData.batch;
			((ImageView) findViewById(R.id.img_country))
					.setImageDrawable(Utilis.getResourceImage(AItem.this, mCountryIcon.get(mData.nCountry - 1)));
			mType = mData.nGoodsType;
			mCountry = mData.nCountry;
			getYS[0] = Utilis.toInt(mData.nUnit2);
			getYS[1] = mData.nSeason;
			int index = mTypeIdList.indexOf(mData.nGoodsType);
			if (index >= 0) {
				((EditText) findViewById(R.id.edit_cate)).setText(mTypeList.get(index));
			}
			// A picture replaces the shown one only when its bitmap loads. mBitmap is set from the
			// second picture even when that load fails.
			if (mData.pic1 != null && mData.pic1.length() > 0) {
				Bitmap bitmap1 = Utilis.getLimitBitmap(mData.pic1, 210, 280);
				if (bitmap1 != null) {
					mImagePath = mData.pic1;
					OutPhoto.setImageBitmap(bitmap1);
				}
			}
			if (mData.pic2 != null && mData.pic2.length() > 0) {
				Bitmap bitmap1 = Utilis.getLimitBitmap(mData.pic2, 300, 500);
				mBitmap = bitmap1;
				if (bitmap1 != null) {
					mImagePathP = mData.pic2;
					OutPhotoP.setImageBitmap(bitmap1);
				}
			}
			setSeason(findViewById(R.id.btn_season));
		}
	}

	/**
	 * Loads one qdetail row, either by exact MID or by goods number LIKE %goodsNo%, and uses the
	 * last row of the cursor. Size, color, count and account columns are read only for a MID
	 * lookup. With no match mData stays as it was. The supplier phone is then looked up from
	 * mData.supply.
	 */
	public void getData(int mid, String goodsNo) {
		SQLiteDatabase db = Utilis.getDB(AItem.this);
		try {
			Cursor cursor = null;
			if (mid > 0) {
				cursor = db.rawQuery("select * from qdetail where MID=" + mid, null);
			} else if (goodsNo != null && goodsNo.length() > 0) {
				cursor = db.rawQuery("select * from qdetail where GOODSNO like ?", new String[] { "%" + goodsNo + "%" });
			}
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToLast();
						ItemData data = new ItemData();
						data.nTR = cursor.getInt(cursor.getColumnIndex("TR"));
						data.nMid = cursor.getInt(cursor.getColumnIndex("MID"));
						data.supply = cursor.getString(cursor.getColumnIndex("SUPPLY"));
						data.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
						// The country name comes from the list position COUNTRY - 1, so the list
						// must already be loaded.
						data.country = mCountryList.get(data.nCountry - 1);
						data.sourceNo = cursor.getString(cursor.getColumnIndex("SOURCENO"));
						data.GoodsNo = cursor.getString(cursor.getColumnIndex("GOODSNO"));
						data.nGoodsType = cursor.getInt(cursor.getColumnIndex("GOODSTYPE"));
						data.goodsname = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
						data.nUnit1 = cursor.getString(cursor.getColumnIndex("UNIT1"));
						data.nUnit2 = cursor.getString(cursor.getColumnIndex("UNIT2"));
						data.nUnit = cursor.getInt(cursor.getColumnIndex("UNIT"));
						data.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
						data.dBill = cursor.getDouble(cursor.getColumnIndex("BILL"));
						data.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
						data.dAddCost = cursor.getDouble(cursor.getColumnIndex("ADDCOST"));
						data.dP0 = cursor.getDouble(cursor.getColumnIndex("P0"));
						data.dP1 = cursor.getDouble(cursor.getColumnIndex("P1"));
						data.dP2 = cursor.getDouble(cursor.getColumnIndex("P2"));
						data.dP3 = cursor.getDouble(cursor.getColumnIndex("P3"));
						data.dP4 = cursor.getDouble(cursor.getColumnIndex("P4"));
						data.dP5 = cursor.getDouble(cursor.getColumnIndex("P5"));
						data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
						data.mPS = cursor.getString(cursor.getColumnIndex("PS"));
						data.time = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
						data.nState = cursor.getInt(cursor.getColumnIndex("STATE"));
						data.pic1 = cursor.getString(cursor.getColumnIndex("PIC"));
						data.pic2 = cursor.getString(cursor.getColumnIndex("PICTURE"));
						data.nQualityID = cursor.getInt(cursor.getColumnIndex("QUALITY_ID"));
						data.nWashID = cursor.getInt(cursor.getColumnIndex("WASH_ID"));
						mBatch = cursor.getString(cursor.getColumnIndex("BATCH"));
						getYS[0] = Utilis.toInt(data.nUnit2);
						getYS[1] = data.nSeason;
						if (mid > 0) {
							data.nTotalCount = cursor.getInt(cursor.getColumnIndex("IMPO"));
							data.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
							data.mSizes = cursor.getString(cursor.getColumnIndex("SIZE"));
							data.mColors = cursor.getString(cursor.getColumnIndex("COLOR"));
							data.mColorsNo = cursor.getString(cursor.getColumnIndex("COLORNO"));
							data.mCountList = cursor.getString(cursor.getColumnIndex("INLIST"));
						}
						if (data != null) {
							mData = data;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// String.valueOf turns a null supplier into the text "null" instead of binding null.
		Cursor cs = db.rawQuery("select MOBIL from qfact where FACTNO=?", new String[] { String.valueOf(mData.supply) });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			mFactPhone = cs.getString(0);
		} else {
			mFactPhone = "";
		}
		cs.close();
		db.close();
	}

	/**
	 * Fills two parallel lists in qc_country _ID order, so index i of the icon list and the name
	 * list describe the same row. Read errors are swallowed and leave partial lists.
	 */
	public void getCountryData(Context context) {
		if (mCountryIcon != null) {
			mCountryIcon.clear();
		}
		if (mCountryList != null) {
			mCountryList.clear();
		}
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cursor = db.rawQuery("select NAME,PIC from qc_country order by _ID", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						String pic = cursor.getString(cursor.getColumnIndex("PIC"));
						String name = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIcon.add(pic);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		db.close();
	}

	/**
	 * Parallel lists of type name and type id. setAllData finds a name with
	 * mTypeIdList.indexOf(id).
	 */
	public void getTypeData(Context context) {
		if (mTypeList != null) {
			mTypeList.clear();
		}
		if (mTypeIdList != null) {
			mTypeIdList.clear();
		}
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cursor = db.rawQuery("select GOODTYPE,_ID from qc_type order by _ID", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						String name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
						int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						mTypeList.add(name);
						mTypeIdList.add(Integer.valueOf(id));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		db.close();
	}

	/**
	 * Reads the first qc_default row into mDefaultData and seeds mBatch and getYS from it. The
	 * supplier phone is then looked up from the default supplier code.
	 */
	private void getDefaultData() {
		SQLiteDatabase db = Utilis.getDB(AItem.this);
		if (db != null) {
			Cursor cursor = db.rawQuery("select * from qc_default", null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						mDefaultData = new DefaultData();
						mDefaultData.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
						mDefaultData.country = mCountryList.get(mDefaultData.nCountry - 1);
						mDefaultData.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
						mDefaultData.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
						mDefaultData.factno = cursor.getString(cursor.getColumnIndex("FACTNO"));
						mDefaultData.nItemState = cursor.getInt(cursor.getColumnIndex("STATE"));
						mDefaultData.nSourceNumber = cursor.getInt(cursor.getColumnIndex("SOURCENO"));
						mDefaultData.nItemProduct = cursor.getInt(cursor.getColumnIndex("PRODUCT"));
						mDefaultData.nItemFirst = cursor.getInt(cursor.getColumnIndex("ITEMFIRST"));
						mDefaultData.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
						mDefaultData.nYear = cursor.getInt(cursor.getColumnIndex("YEAR"));
						mDefaultData.employ = cursor.getString(cursor.getColumnIndex("EMPLOY"));
						mDefaultData.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
						mBatch = mDefaultData.batch;
						getYS[0] = mDefaultData.nYear;
						getYS[1] = mDefaultData.nSeason;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
			// 從廠商編號轉為聯絡電話
			Cursor cs = db.rawQuery("select MOBIL from qfact where FACTNO=?",
					new String[] { String.valueOf(mDefaultData.factno) });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				mFactPhone = cs.getString(0);
			} else {
				mFactPhone = "";
			}
			cs.close();
			db.close();
		}
	}

	/**
	 * Returns the highest MID plus 1, or 1 for an empty table, formatted by Utilis.formatFlow.
	 * Example: a top MID of 41 gives flow 42.
	 */
	private String getFlowNumber() {
		int flow = 1;
		SQLiteDatabase db = Utilis.getDB(AItem.this);
		try {
			Cursor cursor = db.rawQuery("select MID from qdetail order by MID DESC limit 1", null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						flow = cursor.getInt(cursor.getColumnIndex("MID"));
						flow += 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (db != null)
			db.close();
		return Utilis.formatFlow(flow);
	}

	/**
	 * An empty where clause makes SQLiteDatabase.update touch every row of qc_default. The passed
	 * country, batch and rate plus the current year and season become the next defaults.
	 */
	private void updateDefault(SQLiteDatabase db, int country, double mBillRate, String batch) {
		ContentValues values = new ContentValues();
		values.put("COUNTRY", country);
		values.put("BATCH", batch);
		values.put("SEASON", getYS[1]);
		values.put("YEAR", getYS[0]);
		values.put("BILLRATE", mBillRate);
		db.update("qc_default", values, "", null);
	}

	/**
	 * Reads the whole form, validates the goods number, and writes qdetail. It returns false on a
	 * duplicate or a failed write, closing the database first. Add mode inserts or updates by mMid
	 * and may open the income screen. Edit mode updates the row and spreads name, pictures, type
	 * and prices to other rows with the same goods number.
	 */
	private boolean saveData() {
		// With no radio button checked, nState keeps its previous value.
		switch (((RadioGroup) findViewById(R.id.group_state)).getCheckedRadioButtonId()) {
		case R.id.radio_state_1: {
			mData.nState = 0;
			break;
		}
		case R.id.radio_state_2: {
			mData.nState = 1;
			break;
		}
		case R.id.radio_state_3: {
			mData.nState = 2;
			break;
		}
		case R.id.radio_state_4: {
			mData.nState = 3;
			break;
		}
		}
		SQLiteDatabase db = Utilis.getDB(AItem.this);
		String supply = ((EditText) findViewById(R.id.edit_supply)).getText().toString().toUpperCase();
		String SourceNo = ((EditText) findViewById(R.id.edit_source_number)).getText().toString().toUpperCase();
		String GoodsNo = ((EditText) findViewById(R.id.edit_goods_number)).getText().toString().toUpperCase();
		double dP0 = Utilis.toDouble(((EditText) findViewById(R.id.edit_inprice)).getText().toString());
		double dP1 = Utilis.toDouble(((EditText) findViewById(R.id.edit_cost)).getText().toString());
		double dP2 = Utilis.toDouble(((EditText) findViewById(R.id.edit_midprice)).getText().toString());
		double dP3 = Utilis.toDouble(((EditText) findViewById(R.id.edit_wholeprice)).getText().toString());
		double dP4 = Utilis.toDouble(((EditText) findViewById(R.id.edit_netprice)).getText().toString());
		double dP5 = Utilis.toDouble(((EditText) findViewById(R.id.edit_retailprice)).getText().toString());
		double dBillRate = Utilis.toDouble(((EditText) findViewById(R.id.edit_rate)).getText().toString());
		double dAddCost = Utilis.toDouble(((EditText) findViewById(R.id.edit_addcost)).getText().toString());
		String itemname = ((EditText) findViewById(R.id.edit_itemname)).getText().toString();
		mBatch = ((EditText) findViewById(R.id.edit_batch)).getText().toString().toUpperCase();
		String mDatetime = ((EditText) findViewById(R.id.edit_datetime)).getText().toString();
		String mPS = ((EditText) findViewById(R.id.edit_ps)).getText().toString();
		// The spinner account is used when accounts exist; otherwise the id already in mData is
		// kept.
		int nAccountId = mAccountList.size() > 0 ? mAccountList.get(mSpinnerAccount).nID : mData.nAccountId;
		// A goods number equal to the supplier code is stored as empty.
		if (GoodsNo.equalsIgnoreCase(supply)) {
			GoodsNo = "";
		}
		// 對照是否有相同的主貨號
		if ((mMode == ItemMode.ADD && mADD == 0 && GoodsNo != null && GoodsNo.length() > 0)) {
			Cursor cs = db.rawQuery("select GOODSNO from qdetail where GOODSNO=?", new String[] { GoodsNo });
			if (cs.getCount() > 0) {
				Toast.makeText(AItem.this, "新增的主貨號重複了,請檢查或重新輸入 !!", Toast.LENGTH_SHORT).show();
				db.close();
				cs.close();
				return false;
			}
			cs.close();
		} else if (mMode == ItemMode.ADD && GoodsNo != null && GoodsNo.length() > 0) {
			Cursor cs = db.rawQuery("select GOODSNO from qdetail where GOODSNO=? and BATCH=?",
					new String[] { GoodsNo, mBatch });
			if (cs.getCount() > 0) {
				Toast.makeText(AItem.this, "新增的主貨號不可以在同一張批號,請檢查或重新輸入 !!", Toast.LENGTH_SHORT).show();
				db.close();
				cs.close();
				return false;
			}
			cs.close();
		}
		ContentValues values = new ContentValues();
		values.put("SUPPLY", DBCloud.chkStr(supply));
		values.put("SOURCENO", DBCloud.chkStr(SourceNo));
		values.put("GOODSNO", DBCloud.chkStr(GoodsNo));
		values.put("GOODSTYPE", mType);
		values.put("GOODSNAME", DBCloud.chkStr(itemname));
		values.put("UNIT1", mUnit1);
		values.put("UNIT2", "" + getYS[0]);
		values.put("BILL", DateUtil.getSystemTime().substring(2, 12));
		values.put("BILLRATE", dBillRate);
		values.put("ADDCOST", dAddCost);
		values.put("COUNTRY", mCountry);
		values.put("BATCH", mBatch);
		values.put("P0", dP0);
		values.put("P1", dP1);
		values.put("P2", dP2);
		values.put("P3", dP3);
		values.put("P4", dP4);
		values.put("P5", dP5);
		values.put("CREATEDATETIME", mDatetime);
		values.put("PS", DBCloud.chkStr(mPS));
		values.put("SEASON", getYS[1]);
		values.put("STATE", mData.nState);
		values.put("UNIT", mData.nUnit);
		// Without a picture the placeholder path is stored, and checkPicSize is called on
		// whichever path results.
		if (mImagePath == null || mImagePath.length() <= 0) {
			mImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/cwbuyer/para/img_additem.png";
		}
		values.put("PIC", mImagePath);
		// 檢查並更改大小
		Utilis.checkPicSize(mImagePath);
		if (mImagePathP == null || mImagePathP.length() <= 0) {
			mImagePathP = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/cwbuyer/para/img_additem.png";
		}
		values.put("PICTURE", mImagePathP);
		// 檢查並更改大小
		Utilis.checkPicSize(mImagePathP);
		// 新增washid&qualityid
		values.put("WASH_ID", mData.nWashID <= 0 ? 1 : mData.nWashID);
		values.put("QUALITY_ID", mData.nQualityID <= 0 ? 1 : mData.nQualityID);
		values.put("ACCOUNT", nAccountId);
		String mCountlist = mData.mCountList;
		// Add branch: also saves the defaults, marks TR 1004, and zeroes every count column.
		if (mMode == ItemMode.ADD) {
			updateDefault(db,mCountry, dBillRate, mBatch);
			values.put("TR", 1004);
			if (isSendUp == 0)
				values.put("SPOSS", 0);
			else
				values.put("SPOSS", 1);
			values.put("IM_OUTSTK", 1);
			values.put("IM_POSSTK", 1);
			// A fresh item gets one mixed color "00", size "F" and count list "0". An addition
			// copies sizes and colors and zeroes the counts. Example: "3,12,0" becomes "0,00,0"
			// after the digit replacements, then "0,0,0" after "00" becomes "0".
			if (mADD == 0) {
				values.put("COLORNO", "00");
				values.put("COLOR", "混色");
				values.put("SIZE", "F");
				values.put("INLIST", "0");
				mCountlist = "0";
			} else {
				values.put("SIZE", mData.mSizes);
				values.put("COLOR", mData.mColors);
				values.put("COLORNO", mData.mColorsNo);
				mCountlist = mCountlist.replace("1", "0").replace("2", "0").replace("3", "0").replace("4", "0").replace("5", "0").replace("6", "0").replace("7", "0").replace("8", "0").replace("9", "0").replace("00", "0").replace("000", "0");
			}
			values.put("INLIST", mCountlist);
			values.put("IMPO", "0");
			values.put("IMPOS", "0");
			values.put("OUTPO", "0");
			values.put("OUTPOS", "0");
			values.put("SPOS", "0");
			values.put("ORD", "0");
			long ret=0;
			// mMid 0 inserts; a positive mMid updates that row. Either way, a result of 0 or less
			// is treated as failure.
			if (mMid <= 0) {
				ret = db.insert("qdetail", null, values);
			} else {
				String where = "MID=?";
				String[] whereValue = { String.valueOf(mMid) };
				ret = db.update("qdetail", values, where, whereValue);
			}
			if (ret <= 0) {
				Toast.makeText(AItem.this, "存取明細資料失敗", Toast.LENGTH_SHORT).show();
				db.close();
				return false;
			}
			Toast.makeText(AItem.this, "存取明細資料成功", Toast.LENGTH_SHORT).show();
			// When supplier, goods number, type and batch are all set, a new row's MID is taken as
			// the highest MID. The mode becomes EDIT so later saves update the row, and the income
			// screen starts with fallback size "F" and color code "YN".
			if (supply != null && supply.length() > 0 && GoodsNo != null && GoodsNo.length() > 0 && mType > 0 && mBatch.length() > 0) {
				if (mMid <= 0) {
					Cursor c2 = db.rawQuery("Select MID from qdetail order by MID desc limit 1", null);
					if (c2 != null) {
						if (c2.getCount() > 0) {
							c2.moveToFirst();
							mMid = c2.getInt(c2.getColumnIndex("MID"));
						}
						c2.close();
					}
				}
				mMode = ItemMode.EDIT;
				Intent intent2 = new Intent();
				intent2.putExtra("mid", mMid);
				intent2.putExtra("batch", GoodsNo);
				intent2.putExtra("item_mode", 1);
				intent2.putExtra("cong", 0);
				intent2.putExtra("unit", mData.nUnit);
				intent2.putExtra("size", mData.mSizes != null && mData.mSizes.length() > 0 ? mData.mSizes : "F");
				intent2.putExtra("colorno", mData.mColorsNo != null && mData.mColorsNo.length() > 0 ? mData.mColorsNo : "YN");
				intent2.putExtra("color", mData.mColors != null && mData.mColors.length() > 0 ? mData.mColors : "混色");
				intent2.putExtra("countlist", mCountlist);
				intent2.putExtra("mkind", "20");
				intent2.putExtra("unitprice", mData.dP0);
				intent2.putExtra("discount", 100);
				if (isOnkey == 1) {
					intent2.setClass(AItem.this, AIncomePc.class);
				} else {
					intent2.setClass(AItem.this, AIncome.class);
				}
				startActivity(intent2);
			}
		} else {
			// Edit branch: TR becomes 1006 unless the row still holds 1004, which is kept. Sizes,
			// colors, count list and total come from mData.
			String[] whereValue = { String.valueOf(mMid) };
			if (mData.nTR != 1004) {
				values.put("TR", 1006);
			}
			values.put("SIZE", mData.mSizes);
			values.put("COLOR", mData.mColors);
			values.put("COLORNO", mData.mColorsNo);
			values.put("INLIST", mData.mCountList);
			values.put("IMPO", mData.nTotalCount);
			int ret = db.update("qdetail", values, "MID=?", whereValue);
			if (ret <= 0) {
				Toast.makeText(AItem.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
				db.close();
				return false;
			}
			Toast.makeText(AItem.this, "修改資料成功", Toast.LENGTH_SHORT).show();
			mData.GoodsNo = GoodsNo;
			mData.nGoodsType = mType;
			mData.batch = mBatch;
			// 在商品資料修改時如果 goodsname,
			// pic,gtype,p0,p1,p2,p3,p4,p5 有更動就更新同貨號資料
			String[] argss = { GoodsNo, DBCloud.chkStr(itemname), mImagePath, "" + mType, "" + dP0, "" + dP1, "" + dP2,
					"" + dP3, "" + dP4, "" + dP5 };
			ContentValues values2 = new ContentValues();
			values2.put("GOODSNAME", DBCloud.chkStr(itemname));
			values2.put("PIC", mImagePath);
			values2.put("PICTURE", mImagePathP);
			values2.put("GOODSTYPE", mType);
			values2.put("P0", dP0);
			values2.put("P1", dP1);
			values2.put("P2", dP2);
			values2.put("P3", dP3);
			values2.put("P4", dP4);
			values2.put("P5", dP5);
			db.update("qdetail", values2,
					"GOODSNO=? and (GOODSNAME<>? or PIC<>? or GOODSTYPE<>? or P0<>? or P1<>? or P2<>? or P3<>? or P4<>? or P5<>? )",
					argss);
			String mImagePath8 = mImagePath;
			String mColor8 = mData.mColors;
			String mSize8 = mData.mSizes;
			String mColorNo8 = mData.mColorsNo;
			String gnames = DBCloud.chkStr(itemname);
			// Propagates pictures, colors, sizes, name and prices to qitems rows with the same
			// goods number where any listed column differs. Parameters bind in placeholder order:
			// eleven SET values, the goods number, then eleven compared values.
			String sqlP = "update qitems set  PIC=?, COLORS=?, SIZES=?, UNIT2=?, GOODSNAME=?, P0=?,P1=?,P2=?, P3=?, P4=?, P5=?"
					+ " where GOODSNO=? and ( PIC<>? or COLORS<>? or SIZES<>? or UNIT2<>? or GOODSNAME<>? or"
					+ " P0<>? or P1<>? or P2<>? or P3<>? or P4<>? or P5<>? )";
			db.execSQL(sqlP, new Object[] { mImagePath8, String.valueOf(mColor8), String.valueOf(mSize8),
					String.valueOf(mColorNo8), String.valueOf(gnames), dP0, dP1, dP2, dP3, dP4, dP5, GoodsNo,
					mImagePath8, String.valueOf(mColor8), String.valueOf(mSize8), String.valueOf(mColorNo8),
					String.valueOf(gnames), String.valueOf(dP0), String.valueOf(dP1), String.valueOf(dP2),
					String.valueOf(dP3), String.valueOf(dP4), String.valueOf(dP5) });
			// 自動派送(單品資料異動)
			if (Utilis.haveInternet(AItem.this) && of_line == 1 && DSend[8].equalsIgnoreCase("1")) {
				Toast.makeText(AItem.this, "單品異動雲端!!", Toast.LENGTH_SHORT).show();
				// 自動派送
				Intent i1 = new Intent();
				i1.setClass(AItem.this, MakeTransDetail.class);
				i1.putExtra("make_batch", mBatch);
				i1.putExtra("make_mode", 0);
				i1.putExtra("make_kind", 0);
				i1.putExtra("make_user", GoodsNo);
				i1.putExtra("make_01", "1"); // 0:全部,1:單品
				startActivity(i1);
			}
		}
		// With both supplier and batch set, they are remembered in qc_default, and a qfact row is
		// created for a supplier not yet known.
		if (supply.length() > 0 && mBatch.length() > 0) {
			// 建立最後更改後的廠商及批號編號
			ContentValues values3 = new ContentValues();
			values3.put("FACTNO", supply);
			values3.put("COUNTRY", mCountry);
			values3.put("SEASON", getYS[1]);
			values3.put("BATCH", mBatch);
			values3.put("BILLRATE", dBillRate);
			try {
				db.update("qc_default", values3, "", new String[] {});
			} catch (Exception e) {
				e.printStackTrace();
			}
			mFactPhone = ((EditText) findViewById(R.id.edit_psf)).getText().toString();
			if (!DBUtil.CFact.isQFactExist(AItem.this, supply, 10)) {
				DBUtil.CFact.createNewFact(AItem.this, supply, mFactPhone, mCountry, 10);
			}
		}
		db.close();
		return true;
	}

	/**
	 * Dialog with three fields: source (edit_source_1), flow (edit_source_2) and item name
	 * (edit_source_3). OK writes source plus flow into view vid. The search button and Enter in
	 * the source field search by goods number; the name button and Enter in the name field search
	 * by name. Any match sets mADD to 1 and opens AShowSearch for SERCHGOODS.
	 */
	private void showItemDialog(final Activity activity, final int vid, String sourceno) {
		final View root = activity.getLayoutInflater().inflate(R.layout.dlg_product_number, null);
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							String show = ((EditText) root.findViewById(R.id.edit_source_1)).getText().toString(); // source
							String flow = ((EditText) root.findViewById(R.id.edit_source_2)).getText().toString(); // flow
							show += flow;
							try {
								View v = activity.findViewById(vid);
								if (v instanceof EditText) {
									((EditText) v).setText(show);
								}
								if (v instanceof TextView) {
									((TextView) v).setText(show);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton("搜尋編號", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This button writes only the source text into the target view, without
						// the flow, and then searches qdetail by goods number.
						String show = ((EditText) root.findViewById(R.id.edit_source_1)).getText().toString(); // source
						try {
							if (show != null && show.length() > 0) {
								String flow = ((EditText) root.findViewById(R.id.edit_source_2)).getText().toString(); // flow
								try {
									View v = activity.findViewById(vid);
									if (v instanceof EditText) {
										((EditText) v).setText(show);
									}
									if (v instanceof TextView) {
										((TextView) v).setText(show);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(activity, "商品號碼不能為空", Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (Exception e) {
						}
						String items = searchGoodsItem("GOODSNO", show);
						if (items != null && items.length() > 0) {
							mADD = 1;
							Intent i1 = new Intent();
							i1.setClass(AItem.this, AShowSearch.class);
							i1.putExtra("search_item", items);
							startActivityForResult(i1, SERCHGOODS);
						}
					}
				}).create();
		if (sourceno != null && sourceno.length() > 0) {
			((EditText) root.findViewById(R.id.edit_source_1)).setText(sourceno);
		}
		((EditText) root.findViewById(R.id.edit_source_1)).setFocusable(true);
		((EditText) root.findViewById(R.id.edit_source_1)).setFocusableInTouchMode(true);
		String itemname = ((EditText) findViewById(R.id.edit_itemname)).getText().toString();
		if (itemname != null && itemname.length() > 0) {
			((EditText) root.findViewById(R.id.edit_source_3)).setText(itemname);
		}
		((Button) root.findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String show = ((EditText) root.findViewById(R.id.edit_source_3)).getText().toString(); // itemname
				try {
					if (show != null && show.length() > 0) {
						String items = searchGoodsItem("GOODSNAME", show);
						if (items != null && items.length() > 0) {
							mADD = 1;
							Intent i1 = new Intent();
							i1.setClass(AItem.this, AShowSearch.class);
							i1.putExtra("search_item", items);
							startActivityForResult(i1, SERCHGOODS);
						}
					} else {
						Toast.makeText(activity, "商品名稱不能為空", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		((EditText) root.findViewById(R.id.edit_source_1)).setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (mMode != 2) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {// 判断是否是“Go”键
						String ss = ((EditText) root.findViewById(R.id.edit_source_1)).getText().toString();// sourceno
						if (ss.length() > 0) {
							ss = ss.toUpperCase();
							String items = searchGoodsItem("GOODSNO", ss);
							if (items != null && items.length() > 0) {
								mADD = 1;
								dialog.dismiss();
								Intent i1 = new Intent();
								i1.setClass(AItem.this, AShowSearch.class);
								i1.putExtra("search_item", items);
								startActivityForResult(i1, SERCHGOODS);
							}
							return true;
						}
					}
					return false;
				}
				return false;
			}
		});
		((EditText) root.findViewById(R.id.edit_source_3)).setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (mMode != 2) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {// 判断是否是“Go”键
						String ss = ((EditText) root.findViewById(R.id.edit_source_3)).getText().toString();// itemname
						if (ss.length() > 0) {
							ss = ss.toUpperCase();
							String items = searchGoodsItem("GOODSNAME", ss);
							if (items != null && items.length() > 0) {
								dialog.dismiss();
								mADD = 1;
								Intent i1 = new Intent();
								i1.setClass(AItem.this, AShowSearch.class);
								i1.putExtra("search_item", items);
								startActivityForResult(i1, SERCHGOODS);
							}
							return true;
						}
					}
					return false;
				}
				return false;
			}
		});
		String goodno = sourceno;
		((EditText) root.findViewById(R.id.edit_source_1)).setText(goodno);
		((EditText) root.findViewById(R.id.edit_source_2)).setText("");
		dialog.setView(root);
		dialog.show();
	}

	/**
	 * Lists matching items in a dialog. Choosing one replaces mData and refills the form with
	 * setAllData(false), keeping the current batch.
	 */
	private void showSearchResult(final List<ItemData> listData) {
		final View root = getLayoutInflater().inflate(R.layout.dlg_search_item, null);
		final AlertDialog dialog = new AlertDialog.Builder(AItem.this)
				.setTitle("搜尋結果共 (" + listData.size() + ") 筆").setView(root)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create();
		mDialogListView = (ListView) root.findViewById(R.id.list_item);
		CItemAdapter adapter = new CItemAdapter(AItem.this, listData);
		mDialogListView.setAdapter(adapter);
		mDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mData = listData.get(position);
				if (mData != null) {
					setAllData(false);
					Toast.makeText(AItem.this, "恢復此商品編號資料", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Rows show picture, goods number, total count, money, country, supplier and source. Clicks
	 * use the caller's list directly, which is why getItem and getItemId return placeholders.
	 */
	public class CItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<ItemData> mListData = null;
		private AsyncImageFileLoader asyncImageFileLoader;

		public CItemAdapter(Context cnt, List<ItemData> listData) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(cnt);
			mListData = listData;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}

		public int getCount() {
			return mListData.size();
		}

		public Object getItem(int position) {
			return null;

		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Make a view to hold each row.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_goodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_impo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_name);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_number);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_money);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_country);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_company);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ItemData data = mListData.get(position);
			String imageFile = data.pic1;
			// Adding the position makes each row's tag unique even when several rows share a
			// picture path. The loader callback finds the row's ImageView by that tag, so a
			// recycled row does not receive another row's image.
			imageFile += position;
			holder.imageItem.setTag(imageFile);
			try {
				Bitmap cachedBitmap = asyncImageFileLoader.loadBitmap(data.pic1, 70, 96, imageFile, new AsyncImageFileLoader.ImageCallback() {
					@Override
					public void imageCallback(Bitmap imageBitmap, String imageFile, String tag) {
						ImageView imageViewByTag = (ImageView) mDialogListView.findViewWithTag(tag);
						if (imageViewByTag != null) {
							if (imageBitmap != null) {
								imageViewByTag.setImageBitmap(imageBitmap);
							}
						} else {
							Log.e("cwbuyer", "error ImageView null : " + position);
						}
					}
				});
				if (cachedBitmap != null) {
					holder.imageItem.setImageBitmap(cachedBitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.textName.setText(data.goodsname);
			holder.textGoodsNo.setText(data.GoodsNo);
			holder.textImpo.setText("總件數 " + data.nTotalCount);
			// The amount shown is total count times the cost P1.
			holder.textMoney.setText(" $" + myformat2.format(data.nTotalCount * data.dP1));
			holder.textCountry.setText(data.country);
			holder.textCompany.setText(data.supply);
			holder.textNumber.setText(data.sourceNo);
			return convertView;
		}

		private class ViewHolder {
			ImageView imageItem;
			TextView textGoodsNo, textName, textNumber, textImpo, textMoney, textCompany, textCountry;
		}

	}

	/**
	 * Puts the app name and the date in the title, with dashes turned into slashes.
	 */
	private void setTitleName(String datetime) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getString(R.string.app_name));
		buffer.append(" (");
		buffer.append(datetime.replace("-", "/"));
		buffer.append(")");
		setTitle(buffer.toString());
	}

	// 計算資料
	private void showComputer(final int vid) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final View view = getLayoutInflater().inflate(R.layout.dlg_computer, null);
		Calculator calu = new Calculator(this, view);
		final TextView print = (TextView) view.findViewById(R.id.text_print);
		// 帶入原值
		String s0 = ((EditText) findViewById(vid)).getText().toString();
		if (s0 != null && s0.length() > 0)
			print.setText(s0);
		dialog.setView(view);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				calu.resultNumber();
				EditText inPrice = ((EditText) findViewById(vid));
				try {
					String s = print.getText().toString();
					if (s != null && s.length() > 0) {
						if (s.indexOf("+") > 0) {
							print.setText("0");
						} else if (s.indexOf("-") > 0) {
							print.setText("0");
						} else if (s.indexOf("×") > 0) {
							print.setText("0");
						} else if (s.indexOf("÷") > 0) {
							print.setText("0");
						}
					} else {
						print.setText("0");
					}
					inPrice.setText(print.getText().toString());
					if (vid == R.id.edit_inprice || vid == R.id.edit_addcost || vid == R.id.edit_rate)
						refreshCost(0);
					else if (vid == R.id.edit_cost)
						refreshCost(1);
					else if (vid == R.id.edit_wholeprice)
						refreshCost(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				calu.clear();
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}

	/**
	 * Mode 0 recomputes the cost; modes 0 and 1 also recompute the middle and wholesale prices;
	 * net and retail are always recomputed from wholesale when the settings allow. Example in mode
	 * 0: price 100 × rate 4.5 + add cost 30 gives cost 480.
	 */
	private void refreshCost(int mode) {
		double d0 = Utilis.toDouble(((EditText) findViewById(R.id.edit_inprice)).getText().toString());
		double rate = Utilis.toDouble(((EditText) findViewById(R.id.edit_rate)).getText().toString());
		double addcost = Utilis.toDouble(((EditText) findViewById(R.id.edit_addcost)).getText().toString());
		if (mode == 0) {// 進價和匯率改變
			double d1 = d0 * rate + addcost;
			((EditText) findViewById(R.id.edit_cost)).setText(myformat3.format(d1)); // 成本
		}
		// Mode "1" adds the add cost to the bases only for fields already above 0. Net and retail
		// are wholesale times a multiplier, rounded up to a multiple of 10. Example: 480 × 1.8 =
		// 864, 86.4 rounds up to 87, shown as 870.
		if (SysDb[5].equalsIgnoreCase("1"))// 從幣別
		{
			// 毛利
			if (mode < 2) {
				if (Utilis.toDouble(((EditText) findViewById(R.id.edit_midprice)).getText().toString()) > 0)
					((EditText) findViewById(R.id.edit_midprice)).setText(myformat2.format(mPrice[2] + addcost));
				if (Utilis.toDouble(((EditText) findViewById(R.id.edit_wholeprice)).getText().toString()) > 0)
					((EditText) findViewById(R.id.edit_wholeprice)).setText(myformat2.format(mPrice[3] + addcost));
			}
			double dealer = Utilis
					.toDouble(((EditText) findViewById(R.id.edit_wholeprice)).getText().toString());
			if (SysDb[8].indexOf(":") > 0) {
				String[] pix = SysDb[8].split(":");
				// 網購價
				((EditText) findViewById(R.id.edit_netprice))
						.setText(myformat2.format((Math.ceil((Utilis.toDouble(pix[2]) * dealer) / 10) * 10)));
				// 店售價
				((EditText) findViewById(R.id.edit_retailprice))
						.setText(myformat2.format((Math.ceil((Utilis.toDouble(pix[3]) * dealer) / 10) * 10)));
			}
		} else if (SysDb[5].equalsIgnoreCase("2") && SysDb[8].indexOf(":") > 0) {
			String[] pix = SysDb[8].split(":");
			double cost = Utilis.toDouble(((EditText) findViewById(R.id.edit_cost)).getText().toString());
			if (mode < 2) {
				// 毛利
				((EditText) findViewById(R.id.edit_midprice))
						.setText(myformat2.format((Math.ceil((Utilis.toDouble(pix[0]) * cost) / 10) * 10)));
				// 批發價
				((EditText) findViewById(R.id.edit_wholeprice))
						.setText(myformat2.format((Math.ceil((Utilis.toDouble(pix[1]) * cost) / 10) * 10)));
			}
			double dealer = Utilis
					.toDouble(((EditText) findViewById(R.id.edit_wholeprice)).getText().toString());
			// 網購價
			((EditText) findViewById(R.id.edit_netprice))
					.setText(myformat2.format((Math.ceil((Utilis.toDouble(pix[2]) * dealer) / 10) * 10)));
			// 店售價
			((EditText) findViewById(R.id.edit_retailprice))
					.setText(myformat2.format((Math.ceil((Utilis.toDouble(pix[3]) * dealer) / 10) * 10)));
		}
	}

	/**
	 * Returns the MediaStore DATA column for the URI, or the URI's own path when the query returns
	 * no cursor. managedQuery leaves the cursor to the activity.
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return uri.getPath();
	}

	/**
	 * Keeps the batch upper-cased in mBatch. Rule 4 regenerates the goods number from it. With
	 * source rule 1 the batch is copied into the source field, and that setText also fires
	 * watcherSource.
	 */
	private TextWatcher watcherBatch = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mBatch = ((EditText) findViewById(R.id.edit_batch)).getText().toString();
			mBatch = mBatch.toUpperCase();
			if (mDefaultData.nItemProduct == 4) {
				((EditText) findViewById(R.id.edit_goods_number))
						.setText(AppUtil.getItemNo(AItem.this, 2, mBatch));
			}
			if (mDefaultData.nSourceNumber == 1) {
				// 來源批號
				if (mBatch != null && mBatch.length() > 0) {
					mData.sourceNo = mBatch.toString();
				} else {
					mData.sourceNo = "";
				}
				((EditText) findViewById(R.id.edit_source_number)).setText(mData.sourceNo);
				try {
					if (mDefaultData.nItemProduct == 1) {
						((EditText) findViewById(R.id.edit_goods_number))
								.setText(AppUtil.getItemNo(AItem.this, 1, mData.sourceNo));
					} else if (mDefaultData.nItemProduct == 2) {
						if (mBatch != null && mBatch.length() > 0) {
							((EditText) findViewById(R.id.edit_goods_number))
									.setText(mData.supply + mData.sourceNo);
						} else {
							((EditText) findViewById(R.id.edit_goods_number)).setText("");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Rebuilds the goods number from the source for rules 1, 2, 5, 6 and 7. For rule 7 the prefix
	 * is year plus season without the first two characters. Example: {2017, 1} and source 25 give
	 * "17125". While mADD is 1, rule 7 keeps the goods number already found.
	 */
	private TextWatcher watcherSource = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && s.length() > 0) {
				mData.sourceNo = s.toString();
			} else {
				mData.sourceNo = "";
			}
			try {
				if (mDefaultData.nItemProduct == 1) {
					((EditText) findViewById(R.id.edit_goods_number))
							.setText(AppUtil.getItemNo(AItem.this, 1, mData.sourceNo));
				} else if (mDefaultData.nItemProduct == 2) {
					if (s != null && s.length() > 0) {
						((EditText) findViewById(R.id.edit_goods_number))
								.setText(mData.supply + mData.sourceNo);
					} else {
						((EditText) findViewById(R.id.edit_goods_number)).setText("");
					}
				} else if (mDefaultData.nItemProduct == 5) {
					((EditText) findViewById(R.id.edit_goods_number)).setText(mData.sourceNo);
				} else if (mDefaultData.nItemProduct == 6) {
					((EditText) findViewById(R.id.edit_goods_number))
							.setText(mData.supply + "." + mData.sourceNo);
				} else if (mDefaultData.nItemProduct == 7) {
					if( mADD == 0 ){					
					String d = "" + getYS[0] + getYS[1];
					((EditText) findViewById(R.id.edit_goods_number))
							.setText(d.substring(2) + mData.sourceNo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Copies the supplier into mData and rebuilds the goods number for rules 2 (supplier plus
	 * source), 3 (generated from supplier) and 6 (supplier, dot, source).
	 */
	private TextWatcher watcherSupply = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("TAG", "[TextWatcher][onTextChanged]" + s);
			if (s != null && s.length() > 0) {
				mData.supply = s.toString();
			} else {
				mData.supply = "";
			}
			try {
				if (mDefaultData.nItemProduct == 2) {
					((EditText) findViewById(R.id.edit_goods_number))
							.setText(mData.supply + mData.sourceNo);
				} else if (mDefaultData.nItemProduct == 3) {
					if (s != null && s.length() > 0) {
						((EditText) findViewById(R.id.edit_goods_number))
								.setText(AppUtil.getItemNo(AItem.this, 3, mData.supply));
					} else {
						((EditText) findViewById(R.id.edit_goods_number)).setText("");
					}
				} else if (mDefaultData.nItemProduct == 6) {
					((EditText) findViewById(R.id.edit_goods_number))
							.setText(mData.supply + "." + mData.sourceNo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Fires when the season button's text changes. Under rule 7 with no addition in progress, it
	 * generates a new goods number and sets the source to that number without its first three
	 * characters.
	 */
	private TextWatcher watcherSeason = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				if (mDefaultData.nItemProduct == 7) {
					if( mADD == 0 ){					
					// 來源流水號
					String d = "" + getYS[0] + getYS[1];
					String product = AppUtil.getItemNo(AItem.this, 7, d.substring(2));
					String flow = product.substring(3);
					mData.sourceNo = flow;
					mData.GoodsNo = product;
					((EditText) findViewById(R.id.edit_goods_number)).setText(product);
					((EditText) findViewById(R.id.edit_source_number)).setText(flow);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Runs getSearchItem only to learn whether any row matches. On a match it builds, but does not
	 * run, a LIKE query with the pattern escaped by sqlEscapeString, for AShowSearch to execute.
	 * An empty result string means no match.
	 */
	private String searchGoodsItem(String key, String value) {
		SQLiteDatabase db = Utilis.getDB(AItem.this);
		StringBuffer buffer = new StringBuffer();
		// 搜尋相似料號
		List<ItemData> listData = getSearchItem(db, key, value);
		try {
			if (listData != null && listData.size() > 0) {
				listData.clear();
				if (key.equalsIgnoreCase("GOODSNO")) {
					Toast.makeText(AItem.this, "從\"商品編號\"找到相關的商品資料", Toast.LENGTH_SHORT).show();
					buffer.append("Select B.Name,A.* from qdetail A inner join qc_country B on A.COUNTRY=B._ID WHERE ");
					buffer.append("GOODSNO");
					buffer.append(" like ");
					buffer.append(DatabaseUtils.sqlEscapeString("%" + value + "%"));
				} else {
					Toast.makeText(AItem.this, "從\"商品名稱\"找到相關的商品資料", Toast.LENGTH_SHORT).show();
					buffer.append("Select B.Name,A.* from qdetail A inner join qc_country B on A.COUNTRY=B._ID WHERE ");
					buffer.append("GOODSNAME");
					buffer.append(" like ");
					buffer.append(DatabaseUtils.sqlEscapeString("%" + value + "%"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns up to 50 matching rows, newest MID first, joined with the country name. P5 is
	 * matched exactly and other keys with LIKE %value%. The key is appended into the SQL as is, so
	 * callers pass column names. It returns null for an empty value or no rows.
	 */
	private List<ItemData> getSearchItem(SQLiteDatabase db, String key, String value) {
		if (value == null || value.length() <= 0)
			return null;
		List<ItemData> listData = null;
		StringBuffer buffer2 = new StringBuffer();
		try {
			if (value != null && value.length() > 0) {
				buffer2.append("Select B.Name,A.* from qdetail A inner join qc_country B on A.COUNTRY=B._ID WHERE ");
				String[] args;
				if (!key.equalsIgnoreCase("P5")) {
					buffer2.append(key);
					buffer2.append(" like ?");
					buffer2.append(" order by MID DESC limit 50");
					args = new String[] { "%" + value + "%" };
				} else {
					buffer2.append("P5");
					buffer2.append("=?");
					buffer2.append(" order by MID DESC limit 50");
					args = new String[] { value };
				}
				Cursor rs = db.rawQuery(buffer2.toString(), args);
				if (rs != null) {
					if (rs.getCount() > 0) {
						listData = new ArrayList<ItemData>();
						rs.moveToFirst();
						for (int k = 0; k < rs.getCount(); k++) {
							ItemData item = DBUtil.CItem.parseDetailData(rs);
							listData.add(item);
							rs.moveToNext();
						}
					}
					rs.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listData;
	}

	/**
	 * Shows "year/season name"; getYS[1] must be 0 to 4.
	 */
	private void setSeason(View v) {
		((Button) v).setText(getYS[0] + "/" + mSeason[getYS[1]]);
	}

	/**
	 * Asks a crop activity to return the cropped image data for REQUEST_CROP_IMAGE.
	 */
	private void eventImgCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setData(uri);
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	/**
	 * The camera writes to a new timestamped file under SAVE_FOLDER plus batch. PHOTO is TPICTURE
	 * or TPICTUREP and decides which picture the result replaces. A missing camera app shows a
	 * toast.
	 */
	private void eventImgCapture(int PHOTO) {
		Toast.makeText(AItem.this, "相機請使用直拍", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File folder = new File(SAVE_FOLDER + mBatch);
		if (!folder.exists())
			folder.mkdirs();
		// The empty file is created up front, so the URI handed to the camera points at an
		// existing file.
		File file = new File(SAVE_FOLDER + mBatch + File.separator, "mtr_" + DateUtil.getSystemTime() + ".jpg");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
			}
		}
		// 檔案位置
		mImageCaptureUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(AItem.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(AItem.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens a chooser for any image type. SELECT_PICTURE then copies, scales and rotates the pick.
	 */
	private void eventImgFile() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
	}

	// 語音啟動
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	private void startVoiceRecognitionActivity_ps() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE_PS);
	}

	/**
	 * Keeps the query in mSearch and sets mADD to 1 before asking. Choice 0 opens the search list
	 * to add to existing goods; choice 1 resets mADD to 0 for a fresh entry.
	 */
	private void Searched(final String items) {
		Utilis.runVibrate(AItem.this);
		mSearch = items;
		mADD = 1;
		DialogUtilis.showDialog(AItem.this, "請選擇以下功能", -1, new String[] { "追加原有商品", "重新輸入" },
				new IDialog() {
					@Override
					public void onDialogFinish(int which, String name) {
						switch (which) {
						case 0:
							mADD = 1;
							Intent intent = new Intent();
							intent.setClass(AItem.this, AShowSearch.class);
							intent.putExtra("search_item", mSearch);
							startActivityForResult(intent, SERCHGOODS);
							break;
						case 1:
							mADD = 0;
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Every numeric price field opens the calculator for itself on a plain click.
	 */
	class NumberClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AItem.this);
			showComputer(id);
		}
	}
}
