/*
 * Edits one row of the local qc_ppri table, which holds an original price, a special price, a
 * year, a season and a picture. onCreate reads the mode and id from the launching intent: mode 0
 * prefills year and season from qc_default, and any other mode loads the row into mData through
 * getData. Tapping the picture offers the camera or the gallery, and both return through
 * onActivityResult. That method scales the image, rotates it by its EXIF orientation, shows it and
 * stores its path in mImagePath. saveData checks the fields, then writes to SQLite when offline or
 * when of_line is 0, and otherwise passes a semicolon-joined record to a DBCloud runnable on a new
 * thread.
 */
package com.example.pupumeow.test.code;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.PpriData;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.Utilis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** ppri-event */
public class AddPpri extends Activity {

	/**
	 * Request code of the gallery pick started by eventImgFile, while the camera uses TPICTURE.
	 * onActivityResult tells the two flows apart only by this code, so the two values must differ.
	 */
	private int CAPTURE = 1010;
	private final int TPICTURE = 1009;
	// 編輯模式,0=新增,非0=修改
	private int mMode = 0;
	/**
	 * The _ID of the row being edited, which is 0 in add mode. saveData uses it in the update's
	 * where clause and sends it as both _ID and ID in the cloud record.
	 */
	private int mID = 0;
	/**
	 * Fallback angle that exifToDegrees returns for any orientation other than 90, 180 or 270. It
	 * is static because exifToDegrees is static, and onCreate fills it from the settings before
	 * any picture result can arrive.
	 */
	private static int nPicDegree = 0;
	/**
	 * Only the gallery branch of onActivityResult writes this field, because the camera branches
	 * declare a local variable with the same name.
	 */
	private int rotationInDegrees = 0;
	/**
	 * Target file of a gallery pick. onActivityResult rebuilds it for each pick from the current
	 * system time, so each pick gets its own file.
	 */
	String edpic = "";
	PpriData mData = null;

	/**
	 * Stored season values are used as indexes into this array when the year field is filled, so
	 * they must be between 0 and 4.
	 */
	private String[] mSeason = {"春天","夏天","秋天","冬天","四季"};
	private String[] mYear = { "2012", "2013", "2014", "2015" };
	
	/**
	 * When of_line is 0, saveData always writes locally, even with a network. mUid is the first
	 * value of the cloud record.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);
	
	/**
	 * Holds the chosen year at index 0 and the season at index 1. It is overwritten from mData
	 * when a row or default loads, replaced by the season picker, and read by saveData.
	 */
	int[] getYS = {0,2017};
	
	ImageView OutPhoto = null;
	Uri mImageCaptureUri = null;
	private String mImagePath = null;
	
	/**
	 * The camera and gallery flows both write into this folder. Gallery copies append their own
	 * separator to filepath, while eventImgCapture uses SAVE_FOLDER.
	 */
	final String filepath= Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR", 8);
	public final String SAVE_FOLDER = filepath+File.separator;
	
	/* 圖像回呼 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		FileOutputStream fos = null;
		if (requestCode == CAPTURE && resultCode == RESULT_OK) {
			edpic= filepath + File.separator+"Ppri_"+DateUtil.getSystemTime()+".jpg";
			Bitmap mBitmap = null;
			// For a gallery pick, the picked image arrives as the content Uri of the result
			// intent.
			Uri selectedImageUri = data.getData();
			// Below API 19, the Uri is resolved through MediaStore to a file path, so the file and
			// its EXIF tags can be opened directly. From API 19 on, the image is read through a
			// file descriptor instead.
			if(Build.VERSION.SDK_INT < 19){
				String OutPhotoURI = getPath(selectedImageUri);
				mBitmap = Utilis.getScaleBitmap(OutPhotoURI, 210, 280);
				/*---image 正向--start*/
				ExifInterface exif;
				try {
					exif = new ExifInterface(OutPhotoURI);
					int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					rotationInDegrees = exifToDegrees(rotation);
					/*---修片 定義圖片尺寸 start---*/
					Matrix matrix = new Matrix();
					// With this matrix, createBitmap returns the 210 by 280 region turned by the
					// EXIF angle. For example, ORIENTATION_ROTATE_90 gives 90 and a result 280
					// wide and 210 high. The scaled bitmap must be at least 210 by 280, or
					// createBitmap throws.
					matrix.preRotate(rotationInDegrees);
					/*---建立新的已定義尺寸的設備bitmap---*/
					Bitmap adjustedBitmap = Bitmap.createBitmap(mBitmap,0,0,210,280,matrix,true);
					/*---儲存修正後的圖檔---*/
	    			FileOutputStream outStream = null;
	    			try {
	    				// The rotated crop is written to edpic, and only that file is later stored
	    				// as the picture path. If the file cannot be opened, mBitmap becomes null,
	    				// so the previous picture stays.
	    				outStream = new FileOutputStream(edpic);
	    				adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
	    				outStream.close();
	    				mBitmap = adjustedBitmap;
	    			} 
	    			catch (FileNotFoundException e) {
	    				e.printStackTrace();
	    				mBitmap = null;}
					/*---修片 定義圖片尺寸 end ---*/}
				catch(IOException e){ 
					e.printStackTrace();
					mBitmap = null;}
				/*---image 正向--end  -*/

			}else{
				try {
					/* 取得照片並存檔 */
					ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					/* I got the bitmap, and saved */
					Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
					parcelFileDescriptor.close();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					// If edpic cannot be opened, the method returns before the view or mImagePath
					// change.
					try { fos = new FileOutputStream(edpic);}
					catch (FileNotFoundException e) {e.printStackTrace(); return;}
					try {
						// The copy at edpic is re-encoded from a Bitmap and has no tags, so the
						// orientation below is read from the picked image; a missing tag goes
						// through the nPicDegree fallback.
						image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						// The full-size copy is reloaded at 210 by 280, so the rotation below
						// works on the small bitmap.
						mBitmap = Utilis.getScaleBitmap(edpic, 210, 280);
						/*---修片 定義圖片尺寸 start---*/
						try {
		     				/*---建立新的已定義尺寸的設備bitmap---*/
							ExifInterface exif = Utilis.getExif(this, selectedImageUri);
							int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							rotationInDegrees = exifToDegrees(rotation);
							Matrix matrix = new Matrix();
							matrix.preRotate(rotationInDegrees);
							Bitmap adjustedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);
							
	    					// The rotated crop overwrites the full-size copy at edpic. If opening
	    					// fails, mBitmap keeps the unrotated scaled image while edpic still
	    					// holds the full-size copy.
	    					try {fos = new FileOutputStream(edpic);
	    						adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	    						fos.close();
	    						mBitmap = adjustedBitmap;
	    					} catch (FileNotFoundException e) {
	    						e.printStackTrace();
	    					}
							
						}catch(IOException e){ 
							e.printStackTrace();}
						/*---修片 end ---*/
					
					}
					catch (IOException e) {
						e.printStackTrace();}
				} 
				catch (FileNotFoundException e) {e.printStackTrace();} 
				catch (IOException e) {e.printStackTrace();}
			}
			
			// The view and mImagePath change only when a non-empty bitmap was produced, so any
			// failure above leaves the earlier picture in place.
			if(mBitmap != null && mBitmap.getHeight() > 0 ){
				mImagePath = edpic;
				OutPhoto.setImageBitmap(mBitmap);
			}		
		}else if(requestCode==TPICTURE && resultCode==RESULT_OK){
			// For a camera result, both branches read the file that eventImgCapture named in
			// mImageCaptureUri. onSaveInstanceState keeps that Uri if the activity is recreated
			// while the camera runs.
			if(data!=null && data.getExtras()!=null){ 
				try {
					final Bundle extras = data.getExtras();
					if(extras!=null){
						/*---修片 定義圖片尺寸 ---*/
						String OutPhotoURI = mImageCaptureUri.getPath();
						Bitmap RtnBitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 80, 80);
						/*---修片 定義圖片尺寸 start---*/
						if(RtnBitmap != null ){
							/*---image 正向--start*/
							ExifInterface exif;
							exif = new ExifInterface(OutPhotoURI);
							int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			     			// This local variable hides the field of the same name, so the field
			     			// keeps its last gallery value.
			     			int rotationInDegrees = exifToDegrees(rotation);
			     			Matrix matrix = new Matrix();
			     			matrix.preRotate(rotationInDegrees);
			     			/*---建立新的已定義尺寸的設備bitmap---*/
			     			Bitmap adjustedBitmap = Bitmap.createBitmap(RtnBitmap,0,0,RtnBitmap.getWidth(),RtnBitmap.getHeight(),matrix,true);
							/*---image 正向--end  -*/

			     			mImagePath = OutPhotoURI;
	    					OutPhoto.setImageBitmap(adjustedBitmap);
		     			}
					}
				}catch(Exception e){e.printStackTrace();}
			}else{
				
				// Without extras, the reduced and rotated bitmap is also written back over the
				// captured file, so mImagePath then points to the corrected image.
				try {
					/*---修片 定義圖片尺寸 ---*/
					String OutPhotoURI = mImageCaptureUri.getPath();
					Bitmap RtnBitmap = Utilis.getLimitBitmap(OutPhotoURI, 80, 80); 
			
					/*---image 正向--start*/
					if(RtnBitmap != null ){
						int rotation = 0;
						Matrix matrix = new Matrix();
						ExifInterface exif = new ExifInterface(OutPhotoURI);
						rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						int rotationInDegrees = exifToDegrees(rotation);
						matrix.preRotate(rotationInDegrees);  
						/*---建立新的已定義尺寸的設備bitmap---*/
						Bitmap adjustedBitmap = Bitmap.createBitmap(RtnBitmap,0,0,RtnBitmap.getWidth(),RtnBitmap.getHeight(),matrix,true);
						/*---儲存修正後的圖檔---*/
						mImagePath = OutPhotoURI;
						OutPhoto.setImageBitmap(adjustedBitmap);
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			    	
						// This overwrites the captured file itself, because mImagePath was just
						// set to its path.
						try { fos = new FileOutputStream(mImagePath);}
						catch (FileNotFoundException e) {e.printStackTrace();}
						try {
				    		adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				    		fos.close();
						}catch (IOException e) {
							e.printStackTrace();}
					}
				}catch(Exception e){}
			
				// This reloads the rewritten file and shows it without rotating again, which
				// replaces the bitmap set above. Bitmap.compress writes no EXIF tags, so the
				// reloaded image is already upright.
				try {
					/*---修片 定義圖片尺寸 ---*/
					String OutPhotoURI = mImageCaptureUri.getPath();
					Bitmap RtnBitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 80, 80);
					/*---修片 定義圖片尺寸 start---*/
					if(RtnBitmap != null ){
						mImagePath = OutPhotoURI;
						OutPhoto.setImageBitmap(RtnBitmap);
		     		}
				}catch(Exception e){}
			}
		}
	}

	
	/**
	 * Maps only the three rotate tags to degrees. Normal, flipped, transposed and missing tags all
	 * return nPicDegree, so with a setting of 90 an untagged photo is still turned by 90 degrees.
	 */
	private static int exifToDegrees(int exifOrientation){
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {return 90;}
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {return 180;}
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {return 270;}    
        return nPicDegree;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a camera result delivered after recreation would find mImageCaptureUri
		// null.
		outState.putParcelable("capture_uri", mImageCaptureUri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This restores the capture Uri saved by onSaveInstanceState before any result is handled.
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
		setContentView(R.layout.add_ppri);
		setTitle("過季商品對照價格編輯");
	
		// Missing extras give 0, so a plain launch opens in add mode with no row id.
		mID = this.getIntent().getIntExtra("id", 0);
		mMode = this.getIntent().getIntExtra("mode", 0);
		nPicDegree = Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 8));

		/* 產生年度與類別 */
		mYear = new String[50];
		// The loop fills the fifty entries 2012 through 2061, with i equal to 49 giving 2061.
		int addyear = 2012;
		for(int i=0; i<50; i++){ mYear[i] = ""+(addyear+i);}
		
		OutPhoto  = (ImageView) findViewById(R.id.img_ppri);
		/* 資料初始值 */
		if(mMode == 0){
			mData = new PpriData();
			// mData must exist before getDefData runs, because that method writes the season and
			// year into it.
			getDefData();
			((EditText) findViewById(R.id.edit_year)).setText(mData.year+"/"+mSeason[Utilis.toInt(mData.season)]);
			((EditText) findViewById(R.id.edit_year)).setOnClickListener(new MenuClick());
		}else{
			// If no row has this id, mData stays null, so the fields stay empty and getYS keeps
			// its initial values.
			getData(mID);
			if (mData != null) {
				OutPhoto.setImageDrawable(Utilis.getResourceImage(this, mData.icon));
				((EditText) findViewById(R.id.edit_bpri)).setText(mData.bpri);
				((EditText) findViewById(R.id.edit_apri)).setText(""+mData.apri);
				/* 年度與季節 */
				((EditText) findViewById(R.id.edit_year)).setText(mData.year+"/"+mSeason[Utilis.toInt(mData.season)]);
				((EditText) findViewById(R.id.edit_year)).setOnClickListener(new MenuClick());
				// This keeps the stored picture path, so saving without choosing a new image keeps
				// the old one.
				mImagePath = mData.icon;
			}
		}
	
		if (mData != null) {
			getYS[0] = Utilis.toInt(mData.year);
			getYS[1] = Utilis.toInt(mData.season);
		}
		
		OutPhoto.setOnClickListener(new MenuClick());
			
		/* 設定按鈕 */
		((Button) findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
		((Button) findViewById(R.id.btn_next)).setOnClickListener(new MenuClick());
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
	}

	/**
	 * Returns the MediaStore DATA column for the Uri. When no cursor comes back, it returns the
	 * Uri's own path, and it returns null for a null Uri.
	 */
	public String getPath(Uri uri) {      
		if( uri == null ) {
			return null;}
		String[] projection = {MediaStore.Images.Media.DATA};      
		Cursor cursor = managedQuery(uri, projection, null, null, null);     
		if (cursor != null) {         
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);         
			cursor.moveToFirst();    
			return cursor.getString(column_index);
		}      
		{return uri.getPath();}
	}
	
	/* 按鈕對話盒事件 */
	class MenuClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();

			/* 震動 */
			Utilis.runVibrate(AddPpri.this);
			/* 依據按鈕 */
			switch (id) {
			case R.id.btn_save:
				// The activity closes only when saveData reports success, so a failed check keeps
				// the form open.
				if(saveData()){finish();}
				break;

			case R.id.btn_next:
				// After a successful save, the mode and id are reset so the next save inserts a
				// new row. The entered fields and picture are kept as a starting point.
				if(saveData()){
					mMode = 0;
					mID = 0;
					Toast.makeText(AddPpri.this, "下一筆資料記錄開始", Toast.LENGTH_SHORT).show();	
				}
				break;

			case R.id.btn_exit:
				finish();
				break;
			/* 日期選擇畫面 */
			case R.id.edit_year:
				// The picker opens at the current year and season, and the array it returns
				// becomes getYS.
				getYS = DateUtil.showSeason(AddPpri.this, id, "", getYS[0], getYS[1],0); 
				break;
			case R.id.img_ppri:
				// The dialog lists the camera at position 0 and the gallery at position 1,
				// matching the cases below.
				DialogUtilis.showDialog(AddPpri.this, "請選擇以下功能", -1, new String[] { "拍照", "相本" }, new IDialog() {
					public void onDialogFinish(int iPos, String strSel) {
						switch (iPos) {
						case 0:
							eventImgCapture();
							break;
						case 1:										
							eventImgFile();
							break;
						}
					}
				});break;
			default: break;
			}
		}
	}

	/* 取得 qc_default 資料表中的預設年度與季節 */
	private void getDefData() {
		// Only the first row of qc_default is read. If the table is empty or no database is open,
		// mData keeps the values it was created with.
		String srcSql = "select * from qc_default";
		SQLiteDatabase db = Utilis.getDB(this);
		if (db != null) {
			Cursor c = db.rawQuery(srcSql, null);
			if (c != null) {
				try {
					if (c.getCount() > 0) {
						c.moveToFirst();
						/* 年度與類別 */
						mData.season = c.getString(c.getColumnIndex("SEASON"));
						mData.year 	 = c.getString(c.getColumnIndex("YEAR"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					c.close();
				}
			}
			db.close();
		}
	}

	/* 存取資料 */
	private boolean saveData() {
		/* 根據視圖資料 ... */
		String mBpri = DBCloud.chkStr(((EditText) findViewById(R.id.edit_bpri)).getText().toString().trim());
		// Year and season come from getYS, not from the text field, and are turned into strings
		// for storage.
		String mApri = DBCloud.chkStr(((EditText) findViewById(R.id.edit_apri)).getText().toString().trim());
		String mYear = getYS[0]+"";
		String mSeason = getYS[1]+"";

		boolean succed = true;
		/* 存取資料 */
		SQLiteDatabase db = Utilis.getDB(this);

		/* 資料檢查 */
		if(mBpri==null || mBpri.length()==0 || Utilis.toInt(mBpri)==0){
			// An original price that Utilis.toInt turns into 0 is rejected as well. Each rejection
			// closes the database before returning false.
			Toast.makeText(AddPpri.this, "請輸入原價", Toast.LENGTH_SHORT).show();
			db.close();
			return false;}

		if(mApri==null || mApri.length()==0 ){
			Toast.makeText(AddPpri.this, "請輸入特價", Toast.LENGTH_SHORT).show();
			db.close();
			return false;}

		if(mYear==null || mYear.length()==0 ){
			Toast.makeText(AddPpri.this, "請輸入年度", Toast.LENGTH_SHORT).show();
			db.close();
			return false;}

		if(mSeason==null || mSeason.length()==0 ){
			Toast.makeText(AddPpri.this, "請輸入季節", Toast.LENGTH_SHORT).show();
			db.close();
			return false;}

		if(mImagePath == null || mImagePath.length() <= 0){
			// When no picture was chosen, a fixed image path under external storage is used.
			mImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/cwbuyer/para/img_additem.png";}
		
		
		// Records are written locally when there is no internet or of_line is 0. Otherwise they
		// are sent to the cloud, and the local table is not touched.
		if(!Utilis.haveInternet(this) || of_line == 0){
			
			/* 資料 */
			ContentValues value = new ContentValues();
			value.put("BPRI", mBpri);
			value.put("APRI", mApri);
			value.put("YEAR", mYear);
			value.put("SEASON", mSeason);
			value.put("PIC", Utilis.makeSPics(this, mImagePath));
			if (mMode == 0) {
				// insert returns the new row id, or -1 on failure, so only a positive id counts as
				// saved.
				long pos = db.insert("qc_ppri", null, value);
				if (pos > 0) {
					Toast.makeText(AddPpri.this, "存取資料成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AddPpri.this, "存取資料失敗", Toast.LENGTH_SHORT).show();
					succed = false;
				}}else{
					/* 修改資料 */
					String whereClause = "_ID=?";
					String[] whereArgs = { String.valueOf(mID) };
					// update returns the number of changed rows, which is 0 when no row has mID.
					int pos = db.update("qc_ppri", value, whereClause, whereArgs);
					if (pos > 0) {
						Toast.makeText(AddPpri.this, "修改資料成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AddPpri.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
						succed = false;
					}
				}
			value.clear();
		}else{
			
			
			/* 資料 */
			StringBuffer bfstr = new StringBuffer();
			// bfstr holds the values and bfstrF holds the field names in the same order, eight of
			// each: UID, _ID, ID, BPRI, APRI, YEAR, SEASON and PIC. The two must stay aligned. For
			// example, a new record could read uid;0;0;500;300;2015;1;path, and PIC has no
			// trailing separator.
			StringBuffer bfstrF = new StringBuffer();
		
			bfstr.append(mUid); 		bfstr.append(";");bfstrF.append("UID");bfstrF.append(";");
			bfstr.append(mID); 			bfstr.append(";");bfstrF.append("_ID");bfstrF.append(";");
			bfstr.append(mID); 			bfstr.append(";");bfstrF.append("ID");bfstrF.append(";");
			bfstr.append(mBpri); 		bfstr.append(";");bfstrF.append("BPRI");bfstrF.append(";");
			bfstr.append(mApri); 		bfstr.append(";");bfstrF.append("APRI");bfstrF.append(";");
			bfstr.append(mYear); 		bfstr.append(";");bfstrF.append("YEAR");bfstrF.append(";");
			bfstr.append(mSeason); 		bfstr.append(";");bfstrF.append("SEASON");bfstrF.append(";");
			bfstr.append(mImagePath);
		   
			bfstrF.append("PIC");
		
			Toast.makeText(AddPpri.this, "正前往雲端編輯_對照表中,請稍候....", Toast.LENGTH_SHORT).show();
			/* create thread */
			Thread t = new Thread(new DBCloud.sendPostRunnableQC(AddPpri.this, bfstr.toString(), bfstrF.toString(),69));
			t.start();
			
		}
		

		// The database is closed on both the local and the cloud path, and the method then returns
		// the result.
		db.close();
		return succed;
		
	}

	/* 依據 mID 取得 qc_ppri 資料表中資料 */
	public void getData(int id) {
		// The id is an int, so concatenating it builds a plain numeric condition. mData is
		// replaced only when a row is found.
		String srcSql = "select * from qc_ppri where _ID="+id;
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor c = db.rawQuery(srcSql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					mData = new PpriData();
					mData.id = c.getInt(c.getColumnIndex("_ID"));
					mData.icon = c.getString(c.getColumnIndex("PIC"));
					mData.bpri = c.getString(c.getColumnIndex("BPRI"));
					mData.apri = c.getString(c.getColumnIndex("APRI"));
					mData.year = c.getString(c.getColumnIndex("YEAR"));
					mData.season = c.getString(c.getColumnIndex("SEASON"));
				}
			} catch (Exception e) {e.printStackTrace();
			} finally { c.close();}
		}
		db.close();
	}

	/*---拍照--*/
	private void eventImgCapture(){
		// The camera writes to the file named in EXTRA_OUTPUT, and onActivityResult later reads
		// that file through mImageCaptureUri.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
    	File _fileFolder = new File(SAVE_FOLDER);
    	if (!_fileFolder.exists()) {_fileFolder.mkdirs();}	    			      
    	// The file name uses the current time in milliseconds, so each capture gets its own file.
    	File _file = new File(SAVE_FOLDER, "Ppri_"+String.valueOf(System.currentTimeMillis()) + ".jpg");
    	if (!_file.exists()) {
    		try {_file.createNewFile();} catch (Exception e) {}}// end if
    	mImageCaptureUri = Uri.fromFile(_file);
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
    	try {intent.putExtra("return-data", true);
    		startActivityForResult(intent, TPICTURE);
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(AddPpri.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
    	} catch (Exception e) {
    		Toast.makeText(AddPpri.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
    	}
	}
	
	/*---相本--*/
	private void eventImgFile(){
    	// The chooser accepts any image type, and its result returns under CAPTURE.
    	Intent intent = new Intent();
    	intent.setType("image/*");
    	intent.setAction(Intent.ACTION_GET_CONTENT);    	
    	startActivityForResult(Intent.createChooser(intent,"Select Picture"), CAPTURE);
	}
	
}
