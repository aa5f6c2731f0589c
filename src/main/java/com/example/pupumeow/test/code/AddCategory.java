/*
 * Runs the screen that adds or edits one product category row. In add mode it seeds the country
 * and season from stored defaults, or from the first country when there are none; in edit mode it
 * loads row mID from qc_type. Taps go through MenuClick and NumberClick. Those open a camera or
 * gallery pick, the CodeList country picker, a season choice dialog or a calculator dialog.
 * Results come back through onActivityResult, which scales and EXIF-rotates pictures, rewrites
 * them as JPEGs and records the path in mImagePath. saveData writes the fields to local SQLite
 * when there is no internet or the of_line setting is 0, and otherwise posts them to the cloud on
 * a background thread.
 */
package com.example.pupumeow.test.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.DefaultData;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.TypeData;
import com.example.pupumeow.test.lib.Calculator;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.Utilis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AddCategory extends Activity{
	/**
	 * Returned by exifToDegrees for any orientation other than the three rotations; being static,
	 * it is shared by every instance and is overwritten from the SYS/BACKOUT setting in each
	 * onCreate.
	 */
	private static int defaultDegree = 0;
	/**
	 * onActivityResult tells the three launched activities apart by these request codes, so all
	 * three must stay distinct.
	 */
	private int COUNTRY_CODE = 1001; //國別選單	
	private int CAPTURE = 1010;
	private final int TPICTURE = 1009;	
	
	//走離線資料交換
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	/**
	 * Field initializers like this one run during construction, before onCreate; the value is the
	 * first entry of the cloud payload, paired with the field name UID.
	 */
	String mUid=Utilis.getIni(this, "SYS", "IMPORT", 2);	
	/**
	 * Any nonzero mode makes saveData update row mID instead of inserting; btn_next sets it back
	 * to 0 after a successful save.
	 */
	private int mMode = 0; //0=新增, 1=編修
	private int mID = 0; //類別代號
	/**
	 * Set only by the gallery branch; the camera branch uses a local variable of the same name and
	 * leaves this field untouched.
	 */
	private int rotationInDegrees = 0;
	/**
	 * Target file for a gallery pick, rebuilt from the system time on each pick, so every pick
	 * writes a new file.
	 */
	String edpic="";
	/**
	 * Carries the country and season ids that saveData writes; it stays null in edit mode when no
	 * row matches mID.
	 */
	TypeData mData = null;
	
	/**
	 * These three lists are filled together by getCountryData, so a country's position in
	 * mCountryId also finds its name and icon.
	 */
	private ArrayList<Integer> mCountryId = new ArrayList<Integer>();
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<String> mCountryIcon = new ArrayList<String>();	
	
	/**
	 * Stored season numbers index this array directly, so valid values run from 0 to 4.
	 */
	private String[] mSeason = {"春天", "夏天", "秋天", "冬天", "四季"};
	/**
	 * Preselected item of the season dialog, updated on each choice and taken from the loaded row
	 * in edit mode.
	 */
	private int mSpinnerPos1 = 0; //季節的選擇	
	
	ImageView OutPhoto = null;
	/**
	 * File Uri handed to the camera; onSaveInstanceState keeps it so a TPICTURE result can still
	 * find the file if the activity is recreated while the camera runs.
	 */
	Uri mImageCaptureUri = null;	
	/**
	 * Path that saveData stores; when it is empty at save time, a fixed png under external storage
	 * is used instead.
	 */
	private String mImagePath = null; //圖檔路徑
	
	/**
	 * Both gallery copies and camera files are written under this folder: the external storage
	 * root plus the SYS/YEAR setting.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + 
			   Utilis.getIni(this, "SYS", "YEAR", 8); //設定檔儲存,準備修改的路徑名稱
	public final String SAVE_FOLDER = filepath + File.separator; //位置設定		
		
	/**
	 * Handles the three request codes; any other code, and a gallery or camera result that is not
	 * RESULT_OK, is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == COUNTRY_CODE){ //國別選單
		    if (resultCode == RESULT_OK) {
		    	// The picked id goes into mData.nCountry, which saveData writes; if mData is null
		    	// the exception is printed and neither view changes.
		    	int id = data.getIntExtra("country_id", 0);
		    	String pid = data.getStringExtra("country_pic");
		    	String name = data.getStringExtra("country_name");
		    	try {
		    		this.mData.nCountry = id;
		    		((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, pid));
		    		((EditText)findViewById(R.id.edit_country)).setText(name);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		} else if(requestCode == CAPTURE && resultCode == RESULT_OK){ 
			Bitmap mBitmap = null;
			// The name embeds the current system time, so a later pick never overwrites an earlier
			// copy.
			edpic = this.filepath + File.separator	+ "Cate_"+ DateUtil.getSystemTime()+ ".jpg"; 	            
    		Uri selectedImageUri = data.getData();
			
		    // Below API 19 the Uri is resolved to a file path via getPath and read directly; from
		    // 19 on the image is read through a file descriptor.
		    if (Build.VERSION.SDK_INT < 19) { //舊版的API
		    	String OutPhotoURI=getPath (selectedImageUri); //圖檔			
		    	mBitmap = Utilis.getScaleBitmap(OutPhotoURI, 210, 280);			
		    	try {
		        	int rotation = new ExifInterface(OutPhotoURI).getAttributeInt(
		        	             ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		        	
		        	//依 EXIF 方向旋轉圖片
		        	this.rotationInDegrees = exifToDegrees(rotation);
		        	Matrix matrix = new Matrix();
		        	matrix.preRotate(rotationInDegrees);
		    		
		        	// Takes the 210×280 region from the origin of the scaled bitmap and rotates
		        	// it; with 90 degrees the result is 280 wide and 210 high.
		        	Bitmap adjustedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);
		    		
		    		//======== 調整過的圖,重新再存檔 ========
		    		try {
		    	        // The rotated image is written to edpic at JPEG quality 100; mBitmap
		    	        // switches to it only after the write, so a failed open leaves the
		    	        // unrotated bitmap for display.
		    	        FileOutputStream fos = new FileOutputStream(edpic);
		    	        adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    	        fos.close();
		    	        mBitmap = adjustedBitmap;
		    	    } catch (FileNotFoundException e) {
		    	        e.printStackTrace();
		    	    }    			    		
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}    		    		    		    		    			    		    		    		    		    			        	    		      
		    } else {	    	    		
		    	//======= 轉換小圖 =======				  				  	    			    				    				    	    	
	    		try {
					// The full-size image is decoded from the content Uri, and the descriptor is
					// closed as soon as decoding is done.
					ParcelFileDescriptor parcelFileDescriptor =getContentResolver().openFileDescriptor(selectedImageUri, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					Bitmap bit = BitmapFactory.decodeFileDescriptor(fileDescriptor);					
					parcelFileDescriptor.close();					
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bit.compress(Bitmap.CompressFormat.JPEG, 100, bos); 
					// Creates the folder before the first write to edpic.
					new File(this.filepath).mkdirs();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(edpic);			
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					try {
						// Writes the full image to edpic first, so getScaleBitmap can read it back
						// as a file scaled toward 210×280.
						bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						
						//======== 縮小後依 EXIF 調整旋轉方向 ========
						mBitmap = Utilis.getScaleBitmap(edpic, 210, 280); //開檔改小的Bitmap
						try {					        	
							// Orientation is read from the original Uri, not from the rewritten
							// file.
							int rotation = Utilis.getExif(this, selectedImageUri).getAttributeInt(
												ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				        	
				        	//依 EXIF 方向旋轉圖片
				        	this.rotationInDegrees = exifToDegrees(rotation);
				        	Matrix matrix = new Matrix();
				        	matrix.preRotate(rotationInDegrees);
				    		
				        	// Crops and rotates exactly as in the pre-19 branch, then saves the
				        	// result over edpic again.
				        	bit = Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);
				        	
				        	//======== 調整過的圖,重新再存檔 ========
				    		try {
				    	        fos = new FileOutputStream(edpic);
				    	        bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				    	        fos.close();
				    	        mBitmap = bit;
				    	    } catch (FileNotFoundException e) {
				    	        e.printStackTrace();
				    	    }    									        	
						} catch (IOException e) {
							e.printStackTrace();
						}				
						//=====================================================
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {					
					e1.printStackTrace();
				}	    			    				    				    			
		    }
		    		    		    		    		    		    		    			    		    		    		    		    			        	    		      		    	
			    
	        // Only a decoded bitmap with nonzero height updates mImagePath and the preview;
	        // otherwise both keep their previous values.
	        if (mBitmap!= null && mBitmap.getHeight() > 0){
	        	this.mImagePath = edpic;
	        	this.OutPhoto.setImageBitmap(mBitmap);
	        }
			
		} else if(requestCode == TPICTURE && resultCode == RESULT_OK){ //拍照
		    getContentResolver();		
		
		    if (data != null && data.getExtras() != null){
		    	try {
		    		Bundle extras = data.getExtras();
		        	if (extras != null) { 
	        			// A null mImageCaptureUri throws inside this try, and the exception is
	        			// dropped without changing anything.
	        			final String OutPhotoURI = mImageCaptureUri.getPath(); //圖檔
	        			
	        			Bitmap bit = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 80, 80);
	        			if (bit !=null){
	        	        	//======== 調整過的圖 ========
	                		int rotation = new ExifInterface(OutPhotoURI).getAttributeInt(
			               	             ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			            	
		                	int rotationInDegrees = exifToDegrees(rotation);
		                	
		                	//======== 依 EXIF 方向旋轉圖片 ========
		                	Matrix matrix = new Matrix();
		                	matrix.preRotate(rotationInDegrees);
		            		
		                	// Takes at most 80×80 from the top-left before rotating; for example,
		                	// a 60×100 bitmap yields 60×80.
		                	Bitmap adjustedBitmap = Bitmap.createBitmap(bit, 0, 0, Math.min(80, bit.getWidth()), Math.min(80, bit.getHeight()), matrix, true);

		    	        	// In this branch the captured file is not rewritten; only the preview
		    	        	// is rotated.
		    	        	this.mImagePath = OutPhotoURI;
	    					this.OutPhoto.setImageBitmap(adjustedBitmap);	    					
	        			}	        			    					  				
	        		}					    			    									    		
		    	} catch (Exception e) {
				}
		    } else {  		    	
		    	// With no extras, the rotated bitmap is shown and also written back over the
		    	// captured file itself.
		    	try { //存入檔案
        			final String OutPhotoURI = mImageCaptureUri.getPath(); //圖檔	        			
        			
        			Bitmap bit = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 80, 80);
        			if (bit !=null){
	    				//======== 依 EXIF 方向旋轉圖片 ========
	                	Matrix matrix = new Matrix();
	                	
	                	//======== 調整過的圖 ========
					    ExifInterface exif = new ExifInterface(OutPhotoURI); 
					    // The default of 1 is ORIENTATION_NORMAL, so a file without the tag gets
					    // defaultDegree.
					    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1); 
					     
					    int rotationInDegrees = exifToDegrees(rotation); 
		            	
	                	matrix.preRotate(rotationInDegrees);
	                	// Unlike the branch with extras, the whole bitmap is rotated here, not an
	                	// 80×80 crop.
	                	Bitmap adjustedBitmap = Bitmap.createBitmap(bit,0,0, bit.getWidth(),bit.getHeight(),matrix,true);
	                	mImagePath = OutPhotoURI;
	    				this.OutPhoto.setImageBitmap(adjustedBitmap);
	    					    				
	    				//======== 調整過的圖,重新再存檔 ========
	    				FileOutputStream fos = null;
	    				ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    				adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos); 	    				
	    				try {
	    					fos = new FileOutputStream(this.mImagePath);
	    				} catch (FileNotFoundException e) {
	    					e.printStackTrace();
	    				}
		         	     
	    				try {
	    					adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	    					fos.close();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				} 	    				    				 	    				    				
	    				//=====================================================		                	 			
        			}	        			    					  				
        		} catch (Exception e) {	    		        			
        		} 	        				        				    	
				
		    	// Runs after the block above, whatever its outcome: it reloads the file, now
		    	// possibly rewritten, and its bitmap replaces the preview set above.
		    	try {
        			final String OutPhotoURI = mImageCaptureUri.getPath(); //圖檔	        			
        			
        			Bitmap bit = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 80, 80);
        			if (bit != null){
        				this.mImagePath = OutPhotoURI;
    					this.OutPhoto.setImageBitmap(bit);	    		    					        				
        			}	        			    					  				
        		} catch (Exception e) {	    		        			
        		} 	        				 		    	
		    }
		}					
	}
	
	/**
	 * Maps only the three rotation tags to degrees; normal, flipped and transposed tags all fall
	 * through to defaultDegree.
	 */
	private static int exifToDegrees(int exifOrientation) { 
	    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }     
	    
	    return defaultDegree; 
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the capture Uri is kept; the other state is rebuilt in onCreate from the intent and
		// the database.
		outState.putParcelable("capture_uri", mImageCaptureUri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Uri is restored before anything else so that a pending camera result can still find
		// its file.
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
		setContentView(R.layout.add_category);
		setTitle("商品類別資料編輯");
		
		// Missing extras default to id 0 and mode 0, which means add mode.
		this.mID = getIntent().getIntExtra("id", 0);
		this.mMode = getIntent().getIntExtra("mode", 0);
		AddCategory.defaultDegree = Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 8));
		this.OutPhoto = (ImageView)findViewById(R.id.img_icon);
		if (this.mMode == 0) { //新增
			// Countries are loaded first, because the default country's position and the fallback
			// both read the lists.
			getCountryData(this); //國別
			DefaultData ddata = DBUtil.Default.getDefaultData(this); //預設值
			this.mData = new TypeData();
			if (ddata != null) {				
				this.mData.nCountry = ddata.nCountry;				
				this.mData.country = ddata.country;
				int idx = this.mCountryId.indexOf(this.mData.nCountry);
				// The country icon is shown only when the stored id is found in the list.
				if (idx >= 0) {
					((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, this.mCountryIcon.get(idx)));
				}
				this.mData.nSeason = ddata.nSeason;
				// ddata.nSeason must lie between 0 and 4, since it indexes mSeason directly.
				this.mData.season = mSeason[this.mData.nSeason];
			} else { //要有初始值
				// Without stored defaults, the first country row (lowest _ID) and season 0 are
				// used; this requires at least one row in qc_country.
				this.mData.country = this.mCountryList.get(0);
				this.mData.nCountry = this.mCountryId.get(0);
				this.mData.season = "春天";
				this.mData.nSeason = 0;
				((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, this.mCountryIcon.get(0)));
			}			
			((EditText)findViewById(R.id.edit_season)).setText("" + this.mData.season);
			((EditText)findViewById(R.id.edit_country)).setText("" + this.mData.country);
		} else { //編修
			// getData loads the country lists and the row; if no row matches, mData stays null and
			// the fields stay blank.
			getData(this.mID);
			if (mData != null) {
				this.OutPhoto.setImageDrawable(Utilis.getResourceImage(this, mData.icon));								
				int idx = this.mCountryId.indexOf(this.mData.nCountry);
				if (idx >= 0) {
					((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, this.mCountryIcon.get(idx)));
				}
				((EditText)findViewById(R.id.edit_desc)).setText(mData.desc);
				((EditText)findViewById(R.id.edit_season)).setText("" + this.mData.season);								
				((EditText)findViewById(R.id.edit_country)).setText("" + this.mData.country);
				((EditText)findViewById(R.id.edit_addcost)).setText("" + this.mData.nAddcost);							
				this.mSpinnerPos1 = this.mData.nSeason;
				// Keeps the stored PIC value, so a save without a new picture passes it through
				// makeSPics again.
				this.mImagePath = this.mData.icon;
			}
		}
		
		this.OutPhoto = (ImageView)findViewById(R.id.img_icon);
		// One listener class serves the icon, the fields and the buttons, and dispatches on the
		// view id.
		this.OutPhoto.setOnClickListener(new MenuClick());
		((EditText)findViewById(R.id.edit_addcost)).setOnClickListener(new NumberClick());
		((EditText)findViewById(R.id.edit_country)).setOnClickListener(new MenuClick());
		((EditText)findViewById(R.id.edit_season)).setOnClickListener(new MenuClick());						
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_next)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());									
	}
	
	/**
	 * Shows a dialog whose keys drive the Calculator bound to root; OK copies the text_print
	 * display into the EditText with id vid.
	 */
	private void showComputer(final int vid){				
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	View root = getLayoutInflater().inflate(R.layout.dlg_computer, null);
    	new Calculator(this, root);
    	final TextView print=(TextView)root.findViewById(R.id.text_print);
    	
    	dialog.setView(root);
    	dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			   final EditText edit=(EditText)findViewById(vid);
			   try{				
				   String strings=print.getText().toString(); 
				   //算式未計算完成時歸零
				   if (strings!=null && strings.length()>0){
					// An operator found after the first character means the expression is
					// unfinished, so the result becomes 0: "12+3" gives 0, while "-5" passes
					// through because its minus sign is at position 0.
					if (strings.indexOf("+")>0){
						print.setText("0");
						
					} else	if (strings.indexOf("-")>0){
						print.setText("0");
						
					} else	if (strings.indexOf("\u00d7")>0){
						print.setText("0");
						
					} else	if (strings.indexOf("\u00f7")>0){
						print.setText("0");
					}					
				  } else {
					// An empty display also becomes 0 before it is copied.
					print.setText("0");
				  }											
				  edit.setText(print.getText().toString());		
				} catch(Exception e){					
				}
			}    		
    	});
    	
    	dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}    		
    	});
	    	
    	dialog.show();			
	}
	
	/**
	 * Looks up the MediaStore DATA column for the Uri; a null Uri gives null, and a null cursor
	 * falls back to uri.getPath().
	 */
	public String getPath(Uri uri) {
	    if (uri == null) {
	        return null;
	    }

	    String[] projection = { MediaStore.Images.Media.DATA };
	    // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if (cursor != null) {
	        int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    }

	    return uri.getPath();
	}	
	
	/**
	 * Checks the description, then the add-cost field, showing a toast for whichever is empty; a
	 * false return keeps the screen open for both save buttons.
	 */
	private boolean saveData() {
		String desc = DBCloud.chkStr(((EditText)findViewById(R.id.edit_desc)).getText().toString().trim());
		String addcost = ((EditText)findViewById(R.id.edit_addcost)).getText().toString();
		boolean succed = true;
		if (desc != null && desc.length() > 0) {
			if (addcost != null && addcost.length() >0) {
				SQLiteDatabase db = null;											
				if (mImagePath == null || mImagePath.length() <= 0) {
					mImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/cwbuyer/para/img_additem.png";
				}
				
				ContentValues cv = new ContentValues();
				cv.put("GOODTYPE", desc);
				cv.put("COUNTRY", this.mData.nCountry);
				cv.put("SEASON", this.mData.nSeason);
				cv.put("ADDCOST", addcost);				
				cv.put("PIC", Utilis.makeSPics(this, mImagePath));						
				
				// The local SQLite path is taken when there is no internet or of_line is 0; any
				// other case goes to the cloud.
				if (!Utilis.haveInternet(this) || of_line == 0) {
					if (this.mMode == 0) { //新增
						db = Utilis.getDB(this);
						// insert returns the new row id or -1, so only a positive id counts as
						// success.
						if (db.insert("qc_type", null, cv) > 0) {
							Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
							succed = false;
						}
						db.close();						
					} else {
						db = Utilis.getDB(this);
						String whereClause = "_ID=?";
						String[] whereArgs = {String.valueOf(mID)};
						// Updates the row whose _ID equals mID, bound as an argument; n is 0 when
						// no row matches, which reports failure.
						int n = db.update("qc_type", cv, whereClause, whereArgs);
						if (n > 0) {
							Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
							succed = false;						
						}					
						db.close();
					}
				} else {
					//背景執行傳到雲端機
					StringBuffer mystrSaveData = new StringBuffer(); //存放的字串
					StringBuffer mystrSaveField = new StringBuffer(); //傳入後端的欄位
					
					// Builds two parallel ';'-separated strings in the same order, values and
					// field names, with no separator after the last pair; with mID 0 the fields
					// read "UID;_ID;ID;GOODTYPE;COUNTRY;SEASON;ADDCOST;PIC" and mID fills both _ID
					// and ID.
					mystrSaveData.append(this.mUid); mystrSaveData.append(";");
					mystrSaveField.append("UID"); mystrSaveField.append(";");
					mystrSaveData.append(this.mID); mystrSaveData.append(";");
					mystrSaveField.append("_ID"); mystrSaveField.append(";");
					mystrSaveData.append(this.mID); mystrSaveData.append(";");
					mystrSaveField.append("ID"); mystrSaveField.append(";");
					
					mystrSaveData.append(desc); mystrSaveData.append(";");
					mystrSaveField.append("GOODTYPE"); mystrSaveField.append(";");					
					mystrSaveData.append(this.mData.nCountry); mystrSaveData.append(";"); 
					mystrSaveField.append("COUNTRY"); mystrSaveField.append(";");
					mystrSaveData.append(this.mData.nSeason); mystrSaveData.append(";");
					mystrSaveField.append("SEASON"); mystrSaveField.append(";");
					mystrSaveData.append(addcost); mystrSaveData.append(";");
					mystrSaveField.append("ADDCOST"); mystrSaveField.append(";");	

					// The raw image path is sent here, whereas the local branch stores the
					// makeSPics value.
					mystrSaveData.append(mImagePath);
					mystrSaveField.append("PIC");											
					
					Toast.makeText(this, "正前往雲端編輯_商品類別中,請稍候....", Toast.LENGTH_SHORT).show();
					// The upload runs on its own thread, so saveData returns true before the
					// upload finishes.
					Thread thread = new Thread(new DBCloud.sendPostRunnableQC(this, mystrSaveData.toString(), mystrSaveField.toString(), 2));
					thread.start();			
				}
				cv.clear();
			} else {
				Toast.makeText(this, "請輸入管銷", Toast.LENGTH_SHORT).show();
				succed = false;
			}
		} else {
			Toast.makeText(this, "請輸入描述", Toast.LENGTH_SHORT).show();
			succed = false;
		}		
		return succed;
	}
	
	/**
	 * Loads the country lists first so the row's COUNTRY id can be turned into a name; an
	 * exception partway through, such as SEASON outside 0–4, leaves mData partly filled.
	 */
	public void getData(int id) {
		getCountryData(this); //國別
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cr = db.rawQuery("select * from qc_type where _ID=" + id, null);
		if (cr != null) {
			try {
				if (cr.getCount() > 0) {
					cr.moveToFirst();
					this.mData = new TypeData();
					this.mData.id = cr.getInt(cr.getColumnIndex("_ID"));	
					this.mData.icon = cr.getString(cr.getColumnIndex("PIC"));	
					this.mData.desc = cr.getString(cr.getColumnIndex("GOODTYPE"));
					this.mData.nCountry = cr.getInt(cr.getColumnIndex("COUNTRY"));
					// COUNTRY is looked up by id, as in add mode; an unknown id leaves the name
					// empty.
					int idx = this.mCountryId.indexOf(this.mData.nCountry);
					this.mData.country = idx >= 0 ? this.mCountryList.get(idx) : "";
					this.mData.nSeason = cr.getInt(cr.getColumnIndex("SEASON"));
					// SEASON indexes mSeason directly, as in add mode.
					this.mData.season = mSeason[this.mData.nSeason];
					this.mData.nAddcost = cr.getInt(cr.getColumnIndex("ADDCOST"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cr.close();
			}
		}
		db.close();		
	}
	
	/**
	 * Reads qc_country row by row and appends each id, icon and name to the three lists at the
	 * same position.
	 */
	public void getCountryData(Context ctx) {
		if (this.mCountryList != null) {
			this.mCountryList.clear();
		}
		
		SQLiteDatabase db = Utilis.getDB(ctx);
		// Ordering by _ID keeps the three lists aligned with each other, so an id's position in
		// mCountryId indexes the other two.
		Cursor cr = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
		if (cr != null) {
			try {
				if (cr.getCount() > 0) {
					cr.moveToFirst();
					// Walks the rows by count, moving the cursor forward after each; an exception
					// is swallowed, and the lists keep the rows already read.
					for (int i = 0; i < cr.getCount(); i++) {
						String name = cr.getString(cr.getColumnIndex("NAME"));
						String icon = cr.getString(cr.getColumnIndex("PIC"));
						int id = cr.getInt(cr.getColumnIndex("_ID"));
						this.mCountryId.add(id);
						this.mCountryIcon.add(icon);
						this.mCountryList.add(name);						
						cr.moveToNext();
					}
				}
			} catch (Exception e) {				
			} finally {
				cr.close();
			}
		}
		db.close();
	}	
	
	//呼叫拍照軟體	
	private void eventImgCapture() {
		// Creates the folder and an empty millisecond-named file before launching, and keeps its
		// Uri for the TPICTURE result.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

	    File folder = new File(SAVE_FOLDER);
	    if (!folder.exists()) {
	    	folder.mkdirs();
	    }
     		
	    File file = new File(SAVE_FOLDER, "Cate_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
	    if (!file.exists()) {
	    	try {
	    		file.createNewFile();
	    	} catch (Exception e) {
	    			
	    	}
	    }
	    
        mImageCaptureUri = Uri.fromFile(file);        

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		try {
		    intent.putExtra("return-data", true);
		    // If no camera activity can be started, a toast is shown and no result arrives.
		    startActivityForResult(intent, TPICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(AddCategory.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(AddCategory.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
		}
	}
	
	//選擇專案檔案
	private void eventImgFile() {
		// Gallery picks come back under CAPTURE and camera shots under TPICTURE, despite the
		// names.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), CAPTURE);
	}
	
	//按鈕事件
	class MenuClick implements View.OnClickListener {
		/**
		 * Vibrates on every tap, then dispatches on the tapped view's id.
		 */
		public void onClick(View v) {
			int id = v.getId();
			
			Utilis.runVibrate(AddCategory.this);
			
			switch (id) {			
				case R.id.btn_save: //存檔
					// The screen closes only after a successful save.
					if (saveData()) {
						AddCategory.this.finish();
					}
					break;
				case R.id.btn_next: //下一筆
					// After a successful save, mode and id are reset so the next save inserts a
					// new row; the form fields are not cleared, so their values carry over.
					if (saveData()) {
						AddCategory.this.mMode = 0;
						AddCategory.this.mID = 0;
						Toast.makeText(AddCategory.this, "下一筆資料記錄開始", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_exit: //離開
					AddCategory.this.finish();
					break;
				case R.id.img_icon: //圖形
					// Position 0 of the choice dialog starts the camera and position 1 the
					// gallery.
					DialogUtilis.showDialog(AddCategory.this, "請選擇以下功能", -1, new String[]{"拍照","相本"}, new IDialog() {					
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
								case 0: //拍照
									eventImgCapture();										
									break;
								case 1: //相本
									eventImgFile();									
									break;								
							}
						}
					});
					break;
				case R.id.edit_country:
					final Intent intent4 = new Intent();					
					// The CodeList result is handled in the COUNTRY_CODE branch of
					// onActivityResult.
					intent4.setClass(AddCategory.this, CodeList.class);
				    intent4.putExtra("code_mode", 0);
				    intent4.putExtra("edit_mode", 1);
				    startActivityForResult(intent4, COUNTRY_CODE);
					break;
				case R.id.edit_season:
					// Only the position and mData.nSeason change; mData.season keeps its old name,
					// and saveData reads only nSeason.
					DialogUtilis.showDialog(AddCategory.this, "請選擇季節", mSpinnerPos1, mSeason, new IDialog() {					
						@Override
						public void onDialogFinish(int nPos, String choice) {
							mSpinnerPos1 = nPos;
							mData.nSeason = nPos;
							((EditText)findViewById(R.id.edit_season)).setText(choice);											
						}
					});		
					break;							
			}
		}
	}
	
	/**
	 * Attached only to edit_addcost; it passes the tapped view's id so that the calculator's OK
	 * writes its result back into that field.
	 */
	class NumberClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			
			Utilis.runVibrate(AddCategory.this);
			
			showComputer(id); //管銷
		}		
	}
}
