/*
 * Lets the user create or edit one income/expense subject row in the qc_macc table: a numeric
 * code, a name and a picture path. The launching intent's mode and id choose between a blank
 * record and one loaded by getData. Tapping the picture offers the camera or the gallery;
 * onActivityResult decodes the result, turns it by its EXIF orientation, writes a JPEG, shows it
 * and keeps its path in mImagePath. saveData validates the fields and then either posts the values
 * to the cloud on a background thread, when the network is up and of_line is nonzero, or inserts
 * or updates the local row.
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
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.AccData;
import com.example.pupumeow.test.format.IDialog;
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

public class AddMacc extends Activity {
	/**
	 * Request code for a gallery pick started by eventImgFile; TPICTURE is the request code for
	 * the camera started by eventImgCapture.
	 */
	private int CAPTURE=1010;	
	private final int TPICTURE = 1009;	//back picture
	/**
	 * A mMode of 0 means a new record: saveData inserts it. Any other mode loads the row with _ID
	 * mID in onCreate, and saveData later updates that row.
	 */
	private int mMode = 0, mID = 0;
	private int rotationInDegrees = 0;
	/**
	 * Static so the static exifToDegrees can read it. onCreate loads it from ini entry SYS/BACKOUT
	 * 8, and it is the fallback angle for photos without a 90, 180 or 270 tag.
	 */
	private static int nPicDegree=0;
	/**
	 * Target file for a gallery copy, renamed with the system time on each pick.
	 */
	String edpic="";
	AccData mData = null;
	/**
	 * Cloud switch: saveData posts to the cloud only when this is nonzero and the network is up.
	 */
	int of_line;
	String mUid;				
    ImageView OutPhoto = null;	
	/**
	 * File URI that the camera writes into. It is kept across activity recreation through
	 * onSaveInstanceState, because it is read back when the TPICTURE result arrives.
	 */
	Uri mImageCaptureUri = null;
	/**
	 * Path stored as PIC on save. It is set by an image result or by the loaded record's icon, and
	 * replaced by a default image path if still empty.
	 */
	private String mImagePath = null;
	//圖檔指定存放位置
    final   String filepath=android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR", 8);    
    /**
     * Folder for captured and copied images, with a trailing separator; it is created on demand
     * before files are written.
     */
    public final String  SAVE_FOLDER=filepath+File.separator;    
	public AddMacc(){
		// Both values come from ini entries SYS/IMPORT 3 and 2; toInt turns the first into the
		// of_line switch, and mUid is the first field of a cloud post.
		of_line  = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
		mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);		
	}
	
	/**
	 * Only RESULT_OK results for the two request codes change anything. Each successful path ends
	 * with OutPhoto showing the new bitmap and mImagePath pointing at its file.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);         
		if (requestCode ==CAPTURE && resultCode == RESULT_OK){
		 	edpic=filepath+File.separator+"Macc_"+DateUtil.getSystemTime()+".jpg";
			Bitmap mBitmap = null;
			 Uri selectedImageUri = data.getData();
			// Below API 19 the picked URI is resolved to a file path through getPath and read
			// directly; from 19 on it is opened through the ContentResolver.
			if  (Build.VERSION.SDK_INT < 19 ) {
				OutOfJellyBean : {
					final String  OutPhotoURI =getPath(selectedImageUri);
						// Scaled to 210x280, then rotated by the EXIF angle. For example,
						// ORIENTATION_ROTATE_90 gives 90 degrees, so the 210x280 region comes out
						// 280x210.
						mBitmap=Utilis.getScaleBitmap(OutPhotoURI,210,280);
					try {
						ExifInterface exif = new ExifInterface(OutPhotoURI);
						int rotationAngle = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						rotationInDegrees = exifToDegrees(rotationAngle);
				        android.graphics.Matrix matrix = new android.graphics.Matrix();
					    matrix.preRotate(rotationInDegrees);
					    Bitmap adjustedBitmap = android.graphics.Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);

						FileOutputStream   bos;
						try {
							 // Overwrites edpic with the rotated JPEG. mBitmap is replaced only
							 // after the write succeeds, so if the write fails the scaled but
							 // unrotated bitmap is shown.
							 bos=new FileOutputStream(edpic);
							 adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							 bos.close();
							 mBitmap=adjustedBitmap;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
												
					} catch (IOException e) {
						e.printStackTrace();
					}
				}		
			} else { 
				try {
					 FileDescriptor fileDescriptor = null;
					    // The read-only descriptor is needed only for the full-size decode and is
					    // closed right after it.
					    ParcelFileDescriptor parcelFileDescriptor =getContentResolver().openFileDescriptor(selectedImageUri, "r");
					    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					    
						Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
					    parcelFileDescriptor.close();
					    
					    ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);	
					
						FileOutputStream   bos = null;
						// The folder is created before the file is opened so the first pick works
						// on a fresh device; if opening still fails, the method returns and the
						// view and path stay as they were.
						new File(SAVE_FOLDER).mkdirs();
						try {
							 bos=new FileOutputStream(edpic);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								return;
							}
					  try {
						// The full-size copy is written first and then read back scaled, because
						// getScaleBitmap takes a file path, as in the branch above.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						 bos.close();
						
					    mBitmap  =Utilis.getScaleBitmap(edpic,210,280);
					  } catch (IOException e) {
						e.printStackTrace();
					}
					  try {
							// Bitmap.compress writes no EXIF orientation, so the tag is read from
							// the picked URI rather than from the copy at edpic.
							ExifInterface exif = Utilis.getExif(this, selectedImageUri);
							
							int rotationAngle = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							rotationInDegrees = exifToDegrees(rotationAngle);
					        android.graphics.Matrix matrix = new android.graphics.Matrix();
						    matrix.preRotate(rotationInDegrees);
						    Bitmap adjustedBitmap = android.graphics.Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);

							try {
								 // The rotated 210x280 crop overwrites the same edpic file, so the
								 // saved path matches what is shown.
								 bos=new FileOutputStream(edpic);
								 adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
								 bos.close();
								 mBitmap=adjustedBitmap;
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							 
					} catch (IOException e) {
						e.printStackTrace();
					}
				
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				}					
			// A failure at any earlier step leaves mBitmap null or unrotated; only a decoded,
			// non-empty bitmap updates the path and the view.
			if (mBitmap!=null && mBitmap.getHeight()>0){
				mImagePath=edpic;
				OutPhoto.setImageBitmap(mBitmap);
			}
			
		}else if (requestCode ==TPICTURE && resultCode == RESULT_OK){
            // Both branches read the photo from the file at mImageCaptureUri that the camera
            // wrote, not from the extras. The branches differ in whether the rotated result is
            // written back.
            if(data != null && data.getExtras() != null)//有圖片
            {
                    try
                    {
                            //取得圖片
                            Bundle extras = data.getExtras();
                            if(extras != null)
                            {
                        		String OutPhotoURI ="";
                                    //取得指定大小圖片
                               	 	OutPhotoURI = mImageCaptureUri.getPath();
                          
                               	// The crop region is clamped to the bitmap size: a 120x60 result
                               	// gives an 80x60 region before rotation.
                               	Bitmap photo = Utilis.getLimitBitmap(mImageCaptureUri.getPath(),80,80);
                             	if(photo != null)
                                    {
                                        ExifInterface exif = new ExifInterface(OutPhotoURI);
                                			int rotationAngle = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                			// This local shadows the field, so the field
                                			// rotationInDegrees keeps its earlier value.
                                			int rotationInDegrees = exifToDegrees(rotationAngle);
                                	        android.graphics.Matrix matrix = new android.graphics.Matrix();
                                		    matrix.preRotate(rotationInDegrees);
                                		    Bitmap adjustedBitmap = android.graphics.Bitmap.createBitmap(photo, 0, 0, Math.min(80, photo.getWidth()), Math.min(80, photo.getHeight()), matrix, true);

                                		    // The rotation is only shown here; the camera file
                                		    // keeps its unrotated pixels.
                                		    mImagePath=OutPhotoURI;
                                          OutPhoto.setImageBitmap(adjustedBitmap);
                                    }
                            }
                    }
                    catch(Exception e)
                    {
                    }
            }else{
            	// Without extras, the whole limited bitmap is rotated, shown, and written as JPEG
            	// over the camera file.
            	String OutPhotoURI ="";
            	try
                {
            		OutPhotoURI = mImageCaptureUri.getPath();
            		Bitmap photo = Utilis.getLimitBitmap(OutPhotoURI,80,80);
             		if(photo != null)
	                {
						Matrix matrix = new Matrix();							

						ExifInterface exif = new ExifInterface(OutPhotoURI);
						
						int rotationAngle = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						int rotationInDegrees = exifToDegrees(rotationAngle);
						matrix.preRotate(rotationInDegrees);
						Bitmap mBitmap = Bitmap.createBitmap(photo, 0, 0,photo.getWidth(), photo.getHeight(), matrix, true);
						mImagePath=OutPhotoURI;
						OutPhoto.setImageBitmap(mBitmap);

						FileOutputStream bos = null;
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						try {
							// mImagePath is the camera file, so the rotated image replaces the
							// original capture.
							bos = new FileOutputStream(mImagePath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						try {
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,bos);
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}  
         		
	                }
                }
                 catch(Exception e)
                 {
                 }
            	
            	// Re-reads the file just written and shows it, replacing the bitmap set above. If
            	// the first block failed before writing, this shows the capture as the camera
            	// saved it.
            	try
                {
            		OutPhotoURI = mImageCaptureUri.getPath();
            		Bitmap photo = Utilis.getLimitBitmap(mImageCaptureUri.getPath(),80,80);
             		if(photo != null)
                    {
             			mImagePath=OutPhotoURI;
             			OutPhoto.setImageBitmap(photo);  
             			
                    }
                }
                 catch(Exception e)
                 {
                 }
            }
        }
	}
	
	/**
	 * Maps the three rotate tags to degrees. Every other value, including ORIENTATION_NORMAL and
	 * the flip tags, returns nPicDegree, so a configured BACKOUT angle also applies to untagged
	 * photos.
	 */
	private static int exifToDegrees(int exifOrientation) {        
		  if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }        
		  else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }        
		  else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }        
		  return nPicDegree;    
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore at the top of onCreate under the same key.
		outState.putParcelable("capture_uri", mImageCaptureUri);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
		setContentView(R.layout.add_macc);
		setTitle("常用收入支出科目編輯");
		// Both extras default to 0, so a bare launch opens a new record.
		mID = getIntent().getIntExtra("id", 0);
		mMode = getIntent().getIntExtra("mode", 0);
		nPicDegree = Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 8));
		OutPhoto = (ImageView)findViewById(R.id.img_acc);
		// The code field is capped at four characters, matching the 0001-9999 range checked in
		// saveData.
		InputFilter[] FilterArray={new InputFilter.LengthFilter(4)};
		
		EditText s = (EditText)findViewById(R.id.edit_accno);
		s.setFilters(FilterArray);
		// When mode is nonzero and no row exists, mData stays null, the fields stay blank, and
		// saveData later updates by mID.
		if (mMode == 0){
			mData = new AccData();
		} else {
			getData(mID);
			if (mData != null) {	
				OutPhoto.setImageDrawable(Utilis.getResourceImage(this, mData.icon));
				s.setText(mData.acc_nom);
			    ((EditText)findViewById(R.id.edit_accname)).setText(""+mData.acc_txt);	     
			    // Keeps the stored icon so a save without a new picture does not replace it.
			    mImagePath=mData.icon;
			}
		}
		OutPhoto.setOnClickListener(new MenuClick());		
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_next)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
	}
	 /**
	  * Returns the MediaStore DATA column of the first row for the URI. It falls back to
	  * uri.getPath() when the query gives no cursor, and returns null for a null URI. The
	  * managedQuery cursor is tied to the activity's lifecycle.
	  */
	 public String getPath(Uri uri) {
		    if (uri == null) {
		      return null;
		    }

		    String[] projection = { MediaStore.Images.Media.DATA };
		    Cursor cursor = managedQuery(uri, projection, null,  null, null);
		    if (cursor != null) {
		      int column_index = cursor
		          .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		      cursor.moveToFirst();
		      return cursor.getString(column_index);
		    }
		    return uri.getPath();
		  }
	/**
	 * Returns false after a toast on any validation or database failure. In the cloud branch it
	 * returns true as soon as the thread starts, without waiting for the post. The database is
	 * closed on every return path.
	 */
	private boolean saveData(){				
		String accno = DBCloud.chkStr(((EditText)findViewById(R.id.edit_accno)).getText().toString().trim());
		String accname = DBCloud.chkStr(((EditText)findViewById(R.id.edit_accname)).getText().toString());
		boolean succed=true;
		SQLiteDatabase db = Utilis.getDB(this);
		// The code must be non-empty and convert to a nonzero number; for example, "0000" converts
		// to 0 and is rejected.
		if((accno == null) || (accno.length() <= 0) || (Utilis.toInt(accno)==0)){
			Toast.makeText(this, "請輸入收支代號0001-9999", Toast.LENGTH_SHORT).show();
			db.close();
			return false;
		}else{
			// The duplicate check runs only when editing and the code was changed; new records are
			// not checked. LIKE without wildcards matches the whole code only.
			if ((mMode == 1) && ((mData == null) || !accno.equalsIgnoreCase(mData.acc_nom))) {
			Cursor cs = db.rawQuery("Select * from qc_macc where QNOM like ? limit 1", new String[]{accno});
			if (cs.getCount() > 0){
				Toast.makeText(this, "收支代碼不可重複!!", Toast.LENGTH_SHORT).show();
				db.close();cs.close();
				return false;
			}
			cs.close();
			}	
		}
		// The name is checked after the code, so a missing code is reported first.
		if ((accname == null) || (accname.length() <= 0)) {
			Toast.makeText(this, "請輸入科目內容", Toast.LENGTH_SHORT).show();db.close();
			return false;
		}
		if ((mImagePath == null) || (mImagePath.length() <= 0))
			mImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/img_additem.png";
			StringBuffer bfstr = null,bfstrF = null;//叫用執行緒
			// Builds two parallel ';' lists, values and field names, in the same order with no
			// trailing separator. For example, mUid "u1", mID 5, code "0012", name "Food" and path
			// p give "u1;5;5;0012;Food;0;p" against "UID;_ID;ID;QNOM;TXT;IOKEY;PIC".
			if((Utilis.haveInternet(this)) && (this.of_line != 0)){
				bfstr = new StringBuffer();bfstrF = new StringBuffer();
				bfstr.append(mUid);bfstr.append(";");bfstrF.append("UID");bfstrF.append(";");
				bfstr.append(mID);bfstr.append(";");bfstrF.append("_ID");bfstrF.append(";");
				bfstr.append(mID);bfstr.append(";");bfstrF.append("ID");bfstrF.append(";");
				bfstr.append(accno);bfstr.append(";");bfstrF.append("QNOM");bfstrF.append(";");		
				bfstr.append(accname);bfstr.append(";");bfstrF.append("TXT");bfstrF.append(";");
				bfstr.append("0");bfstr.append(";");bfstrF.append("IOKEY");bfstrF.append(";");
				bfstr.append(mImagePath);bfstrF.append("PIC");
				Toast.makeText(this, "正前往雲端編輯_收支代碼中,請稍候....", Toast.LENGTH_SHORT).show();
				// Nothing is written locally in this branch, and succed stays true.
				Thread t = new Thread(new DBCloud.sendPostRunnableQC(this, bfstr.toString(), bfstrF.toString(), 8));
		        t.start();		
			}else {
				// IOKEY is always "0" here, as in the cloud post; PIC stores what makeSPics
				// returns for mImagePath rather than the raw path.
				ContentValues value = new ContentValues();
					value.put("QNOM",accno);
					value.put("TXT",accname);
					value.put("IOKEY", "0");	        	
					value.put("PIC",   Utilis.makeSPics(this, mImagePath));	  
					if (mMode == 0) {
						// insert returns the new row id, or -1 on failure, so only a positive id
						// counts as saved.
						if (db.insert("qc_macc", null, value) > 0L)
						Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
						else {Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
						succed=false;
						}
					} else {
						String[] args = { String.valueOf(mID) };
						// i is the number of rows matched by _ID; 0 means the record no longer
						// exists.
						int i = db.update("qc_macc", value, "_ID=?", args);
						if (i > 0) Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
						else {Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();	
						succed=false;}
					}	
					value.clear();	
			}	db.close();	
			return succed;
	}	
		
	/**
	 * Fills mData from the row with this _ID. If no row matches, mData is left unchanged, which
	 * onCreate reads as no record found.
	 */
	public void getData(int id) {
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cursor = db.rawQuery("select * from qc_macc where _ID=" + id, null);
		if (cursor == null) { db.close(); return; }
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				mData = new AccData();
				mData.id = cursor.getInt(cursor.getColumnIndex("_ID"));	
				mData.icon = cursor.getString(cursor.getColumnIndex("PIC"));
				mData.acc_nom = cursor.getString(cursor.getColumnIndex("QNOM"));
				mData.acc_txt = cursor.getString(cursor.getColumnIndex("TXT"));
				mData.acc_iokey = cursor.getString(cursor.getColumnIndex("IOKEY"));
						
			} 
		} catch (Exception e) {
			e.printStackTrace();} finally {cursor.close();}
		db.close();
	}
	
	  /**
	   * Creates an empty file named with the current milliseconds and hands its URI to the camera
	   * as EXTRA_OUTPUT. The result returns under TPICTURE.
	   */
	  private void eventImgCapture(){
		  
	  
	  Intent cameraIntent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	  
	     File file;	     	
	     File cover = new File(SAVE_FOLDER);
	     if (!cover.exists()) cover.mkdirs();
	     file= new File(SAVE_FOLDER, "Macc_"+String.valueOf(System.currentTimeMillis()) + ".jpg");
	     if(!file.exists()){
	    	 try {
	    		file.createNewFile();
	    	} catch (Exception e){}
	     }	
	     // Stored in the field because the camera result carries no file path; onActivityResult
	     // reads it back from here.
	     mImageCaptureUri = Uri.fromFile(file);
	     cameraIntent3.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		 	  
	     try{
	                  cameraIntent3.putExtra("return-data", true);	                  
	                  //啟動相機程序
	                  startActivityForResult(cameraIntent3, TPICTURE);
	     }
	      //沒有可處理拍照的程式
	      catch (ActivityNotFoundException e) {Toast.makeText(AddMacc.this, "無法開啟相機", Toast.LENGTH_SHORT).show();}
	      //其他錯誤訊息         
	      catch (Exception e) {Toast.makeText(AddMacc.this, "無法開啟相機", Toast.LENGTH_SHORT).show();}
	}
	
	/**
	 * The picked image returns under CAPTURE and is copied into the save folder.
	 */
	private void eventImgFile(){
		Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), CAPTURE);

	}
	/**
	 * Every click vibrates first, then dispatches on the view id.
	 */
	class MenuClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AddMacc.this);
			switch (id) {
				case R.id.btn_save: //儲存
					if (saveData()) AddMacc.this.finish();
					break;
				case R.id.img_acc:
					// Option 0 opens the camera and option 1 opens the gallery.
					DialogUtilis.showDialog(AddMacc.this, "請選擇以下功能", -1,new String[]{"拍照","相本"},new IDialog() {
						@Override
						public void onDialogFinish(int which, String value) {
							switch (which) {
								case 0:
									eventImgCapture();
									break;
								case 1: eventImgFile();
									break;
							}
						}
					});
					break;
				case R.id.btn_next:
					// After a successful save the activity switches to new-record mode but keeps
					// the field contents, so the next save inserts a new row.
					if (saveData()) {
						mMode = 0;
						mID = 0;
						Toast.makeText(AddMacc.this, "下一筆資料記錄開始", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_exit:
					AddMacc.this.finish();
					break;
			}
		}
	}
}
