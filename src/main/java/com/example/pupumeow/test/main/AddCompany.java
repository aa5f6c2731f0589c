/*
 * An Android screen for adding or editing one row of the qfact table, with the country chosen from
 * qc_country, an optional photo, and a calculator dialog for the GPS fields. onCreate loads the
 * country lists first and then either reads the row named by the factno extra or builds a FactData
 * from defaults, and copies it into the form. Results from the country picker, the camera and the
 * gallery come back through onActivityResult, which updates mData.nCountry, picPath and the
 * preview. saveData reads the form back, checks that the key is unique, inserts or updates qfact,
 * and returns the key to the caller.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.code.CodeList;
import com.example.pupumeow.test.format.DefaultData;
import com.example.pupumeow.test.format.FactData;
import com.example.pupumeow.test.lib.Calculator;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.Utilis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AddCompany extends Activity {
	/**
	 * Request code for the CodeList country picker. onActivityResult matches country results by
	 * this value.
	 */
	private int COUNTRY_CODE = 1001;
	/**
	 * onCreate loads an existing row only when this is 1. saveData inserts only when it is 0 and
	 * updates for any other value.
	 */
	private int mMode = 0;
	/**
	 * The key the row was opened with, or "" for a new record. saveData replaces it with the
	 * entered key before writing.
	 */
	private String mFactNo = null;
	/**
	 * Stays null until getData finds a row or onCreate builds a new record. In edit mode a null
	 * here closes the screen.
	 */
	private FactData mData = null;
	/**
	 * mCountryList, mCountryIcon and mCountryId are parallel lists filled in _ID order, so index i
	 * is the i-th qc_country row. A country number n is looked up at index n-1, which only matches
	 * when the ids run 1, 2, 3 with no gaps.
	 */
	private ArrayList<String>	mCountryList = new ArrayList<String>();
	private ArrayList<String>	mCountryIcon = new ArrayList<String>();
	private ArrayList<Integer>	mCountryId   = new ArrayList<Integer>();
	/**
	 * Path written to the PIC column. It is set from the stored row, from a new timestamped name,
	 * or from a camera or gallery result.
	 */
	String	picPath		= "";
	
	/**
	 * Rotation read from the SYS/BACKOUT ini entry in onCreate. exifToDegrees returns it for any
	 * orientation other than 90, 180 or 270.
	 */
	private static int nPicDegree = 0;
	
	/**
	 * Request codes for the camera capture and the gallery pick, matched in onActivityResult.
	 */
	public static final int PHOTOHRAPH  = 1009;
    public static final int PHOTOZOOM    = 2 ; 		// 縮放
    public static final int PHOTORESOULT = 3 ; 		// 結果
    
    public static final String SAVE_FOLDER =			//sdcard暫存檔路徑
            Environment.getExternalStorageDirectory().getAbsolutePath()+
            File.separator+"cwbuyer"+File.separator;

	/**
	 * The spinner position of each label is stored as TRADETYPE, so the order sets the stored
	 * numbers 0 to 5.
	 */
	private static final String[] mTradeTypes = {"外幣","成本","中盤","批發","網購","零售"};
	
	/**
	 * Set from the EXIF orientation of the last camera capture.
	 */
	private int rotationInDegrees = 0;
	
	Bitmap mBitmap = null;
	ImageView OutPhoto = null;
	Uri mImageCaptureUri = null;
	private String mImagePath = null;
	/**
	 * Worked out once when the activity is constructed: the external storage root joined directly
	 * to the SYS/YEAR ini value. Both capture files and gallery copies are written under this
	 * folder.
	 */
	final String filepath=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR", 8);
	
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
        
        setContentView(R.layout.company_layout);        
		setTitle("廠商主檔編輯");
		
		// A mode of 1 together with a factno extra opens an existing row. Any other mode starts a
		// new record.
		mMode	= getIntent().getIntExtra("mode", 0);
		mFactNo	= getIntent().getStringExtra("factno");
		nPicDegree=Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 8));
		
		// The country lists must be loaded first, because getData and the icon lookup below both
		// index them by nCountry-1.
		this.getCountryData(this);
		// If the factno extra is null, or no row matches, mData stays null and the screen closes
		// with no result.
		if(mMode==1){
			if(mFactNo!=null) this.getData(mFactNo);
			if(mData==null){
				finish();
				return;
			}
		}else{
			// New record defaults: the country comes from DBUtil.Default, the department from the
			// SYS/DEPT ini entry, and the time from characters 2 to 13 of the system time. The
			// discount is 100 and empid is "1".
			mData = new FactData();
			DefaultData defdata=DBUtil.Default.getDefaultData(this);					
			((ImageView )findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, defdata.strCountryPic));
			mData.country = defdata.country;
			mData.nCountry= defdata.nCountry;
			mData.deptno  = Utilis.getIni(this, "SYS", "DEPT",1);
			mData.time	  = DateUtil.getSystemTime().substring(2,14);
			mData.empid   = "1";
			mData.dDiscount=100d;
			mData.nState = "1";
			
			mFactNo	 = "";
			((EditText)findViewById(R.id.edit_datetime)).setText(mData.time);
			// A new, not yet written, timestamped .png name. If nothing is saved to it, saveData
			// finds no file there and falls back to the default picture.
			picPath = filepath + File.separator+"cu"+DateUtil.getSystemTime()+".png";
			((RadioGroup )findViewById(R.id.group_state)).check(R.id.radio_state_2);
		}
		
		OutPhoto=(ImageView) this.findViewById(R.id.img_item);	
		((RelativeLayout)this.findViewById(R.id.layout_img_item)).setOnClickListener(new MainClick());	//Capture Image
		
		if(mData!=null){
			// A stored country of 0 or less is treated as 1, so the first icon is shown. For
			// example, COUNTRY 0 shows index 0. mData.country is not changed here.
			if(mData.nCountry<=0) mData.nCountry=1;
			((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, mCountryIcon.get(mData.nCountry-1)));
		    ((EditText)findViewById(R.id.edit_country)).setText(mData.country);
			
			((EditText)findViewById(R.id.edit_factno)).setText(mData.factno);
			((EditText)findViewById(R.id.edit_factname)).setText(mData.factname);
			((EditText)findViewById(R.id.edit_email)).setText(mData.email);
			((EditText)findViewById(R.id.edit_gpsla)).setText(""+mData.dGpsLA);
			((EditText)findViewById(R.id.edit_gpslo)).setText(""+mData.dGpsLO);
			((EditText)findViewById(R.id.edit_msn)).setText(mData.msn);
			((EditText)findViewById(R.id.edit_gmail)).setText(mData.gmail);
			((EditText)findViewById(R.id.edit_mobil)).setText(mData.mobile);
			((EditText)findViewById(R.id.edit_datetime)).setText(mData.time);
			((EditText)findViewById(R.id.edit_birthday)).setText(mData.birtime);
			((EditText)findViewById(R.id.edit_sale)).setText(""+mData.dDiscount);
			
			((EditText)findViewById(R.id.edit_address)).setText(mData.address);
			((EditText)findViewById(R.id.edit_desc)).setText(mData.desc);
			
			
			// The preview is only tried for a non-empty path. mImagePath is set only when the
			// bitmap actually decodes.
			if(picPath!=null && picPath.length()>0){
				Bitmap bitmap  = Utilis.getLimitBitmap(picPath,320,480);
		        if(bitmap!=null){
		        	mImagePath = picPath;
		            OutPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		            OutPhoto.setImageBitmap(bitmap);
		        }
			}
		}
		
		
		//1.------------------Typer--------------------------//

		ArrayAdapter<CharSequence> adaptetTrade= new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, mTradeTypes);
		adaptetTrade.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		// 取 Spinner 物件
		Spinner tradeSpinner = (Spinner) findViewById(R.id.spin_trade);
		tradeSpinner.setAdapter(adaptetTrade);
		tradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
				
			}			
		});
		// Restores the saved trade type by its position in mTradeTypes.
		tradeSpinner.setSelection(mData.nTradetype);

		//2.--------------state----------------------------///
		if (mData.empid!=null && !mData.empid.equalsIgnoreCase("0") && !mData.empid.equalsIgnoreCase("1")){
			mData.empid = "1";																						 
		}
		if (mData.empid.equalsIgnoreCase("1")) {
			((RadioGroup )findViewById(R.id.group_state)).check(R.id.radio_state_2);		
		}
		else {
			((RadioGroup )findViewById(R.id.group_state)).check(R.id.radio_state_1);
		}
		//-----------------------------------------------//
		
		((EditText)this.findViewById(R.id.edit_gpsla)).setOnClickListener(new NumberClick());
		((EditText)this.findViewById(R.id.edit_gpslo)).setOnClickListener(new NumberClick());
		
		((EditText)this.findViewById(R.id.edit_country)).setOnClickListener(new MainClick());
		((EditText)this.findViewById(R.id.edit_birthday)).setOnClickListener(new MainClick());
		((Button)this.findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
		((Button)this.findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button)this.findViewById(R.id.btn_new)).setOnClickListener(new MainClick());
    }
    
    /**
     * Handles clicks on the country field, the photo area and the three buttons. It vibrates first
     * and then dispatches on the view id.
     */
    class MainClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id=v.getId();
			Utilis.runVibrate(AddCompany.this);
			switch(id){
			// Opens CodeList with code_mode 0 and edit_mode 1. The chosen country comes back under
			// COUNTRY_CODE.
			case R.id.edit_country:{
				Intent intent=new Intent();
				intent.setClass(AddCompany.this,CodeList.class);
				intent.putExtra("code_mode", 0);	
				intent.putExtra("edit_mode", 1); 
				AddCompany.this.startActivityForResult(intent,COUNTRY_CODE);
				break;
			}	
			// A successful save returns the saved key as qfact_key, with qfact_modify 1 and
			// RESULT_OK, then closes. A failed save leaves the screen open with its toast.
			case R.id.btn_save:
				if(saveData()){
					Intent intentS=new Intent();
					intentS.putExtra("qfact_key",mFactNo);
					intentS.putExtra("qfact_modify", 1);
					AddCompany.this.setResult(RESULT_OK,intentS);
					AddCompany.this.finish();
				}
				break;
			case R.id.btn_exit:
				AddCompany.this.finish();
				break;	
			// This button picks a picture from the gallery. It does not start a new record.
			case R.id.btn_new:
				eventImgFile();
				break;
			// A tap on the photo area starts the camera, with PHOTOHRAPH as the request code.
			case R.id.layout_img_item:
				eventImgCapture(PHOTOHRAPH);
				break;	
			}
		}		
	}

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        String OutPhotoURI = "";
        if(requestCode==COUNTRY_CODE && resultCode==RESULT_OK){
        	int	id		 = data.getIntExtra("country_id", 0);
        	String strPic= data.getStringExtra("country_pic");
        	String strId = data.getStringExtra("country_name");
        	try{
				// Only the number is stored in mData. saveData writes COUNTRY from nCountry, so
				// the name shown here is for display only.
				mData.nCountry = id;
				((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, strPic));
				((EditText)findViewById(R.id.edit_country)).setText(strId);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }       
        // A gallery result is handled whenever data is present. The result code is not checked.
        if (requestCode == PHOTOZOOM && data != null) { 
        	//預設圖片時改用新的檔名
        	if(picPath==null || ( picPath!=null && ( picPath.indexOf("drawable/icon") == 0 || picPath.indexOf("/cwbuyer/para/04.jpg")>0) ) )
        	picPath = filepath + File.separator+"cu"+DateUtil.getSystemTime()+".png"; 
            Uri selectedImageUri = data.getData(); 
            // This local hides the field of the same name. The gallery result reaches the preview
            // only through this local.
            Bitmap mBitmap=null;
            // Before API 19 the URI is resolved to a file path through MediaStore, and the image
            // is scaled and rotated from that file.
            if (Build.VERSION.SDK_INT < 19) {
            	OutPhotoURI = getPath(selectedImageUri); 
            	Bitmap bitmap= Utilis.getScaleBitmap(OutPhotoURI,210,280);	//缺陷:將照片縮小()整張照片看的到           	
            	try {
            	    ExifInterface exif = new ExifInterface(OutPhotoURI);
            	    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
            	            ExifInterface.ORIENTATION_NORMAL);
            	    mBitmap=Utilis.exifToDegrees(picPath,bitmap, rotation);
            	} catch (IOException e) {
            	    e.printStackTrace();
            	}
            } else {
                ParcelFileDescriptor parcelFileDescriptor;
                try {
                	
                	// From API 19 the content URI is read through a file descriptor, the full
                	// bitmap is written as JPEG to picPath, and the scaled preview is then decoded
                	// from that copy.
                	parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    Bitmap bitmap =  BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();

                    //先將原始圖片存到sdcard，再縮小
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
                    FileOutputStream out=null;
                    try {
                        // Creates the target folder so the FileOutputStream can be opened.
                        new File(picPath).getParentFile().mkdirs();
                        out = new FileOutputStream(picPath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                        Bitmap scaledBitmap= Utilis.getScaleBitmap(picPath,210,280);	//缺陷:將照片縮小()整張照片看的到
                        try {
                	        // Orientation is read from the source URI rather than from the copy.
                	        // The copy is written by Bitmap.compress and carries no EXIF
                	        // orientation.
                	        ExifInterface exif = Utilis.getExif(this, selectedImageUri);
                	        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                	        mBitmap=Utilis.exifToDegrees(picPath,scaledBitmap, rotation);
                	    } catch (IOException e) {
                	        // If EXIF cannot be read, the scaled bitmap is shown without rotation.
                	        mBitmap = scaledBitmap;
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
            if(mBitmap!=null) OutPhoto.setImageBitmap(mBitmap);
        } 
        
        // PHOTOHRAPH is the camera capture started by eventImgCapture. The camera writes to
        // mImageCaptureUri, and picPath takes that file only when the capture succeeds.
        if(requestCode == PHOTOHRAPH && resultCode == RESULT_OK && mImageCaptureUri != null) picPath = mImageCaptureUri.getPath();
        // This branch runs for any camera result code. A cancelled capture leaves the created file
        // empty, so no bitmap decodes from it.
        if(requestCode == PHOTOHRAPH){ 
        	if(data!=null && data.getExtras()!=null){
        		try{
	                Bundle extras = data.getExtras();
	                if (extras != null) {                    	
                    	OutPhotoURI  = mImageCaptureUri.getPath();
                    	Bitmap bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 210, 280);
                        if (bitmap != null){ 
                    		Matrix matrix = new Matrix();
                    		new ExifInterface(OutPhotoURI);
                    		ExifInterface exif = new ExifInterface(OutPhotoURI);
        	                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        	                // For example, ORIENTATION_ROTATE_90 gives 90. A normal orientation
        	                // gives nPicDegree.
        	                rotationInDegrees = exifToDegrees(rotation);            	
                    		matrix.preRotate(rotationInDegrees);
                    		// The crop is 210x280, or less where the limited bitmap is smaller.
                    		mBitmap= Bitmap.createBitmap(bitmap, 0, 0,Math.min(210, bitmap.getWidth()),Math.min(280, bitmap.getHeight()), matrix, true) ;
                    	}else{
                    		// A decoded bitmap of null clears the field, so the preview below is
                    		// left unchanged.
                    		mBitmap = null;
                    	}
                    }  
                } catch (Exception e) {
                }	                
        	}else{
        		// With no result intent or no extras, the photo is rotated by its EXIF orientation and
        		// written back over the captured file. The stored picture is then already upright.
        		try{
                	OutPhotoURI=mImageCaptureUri.getPath(); 
                    Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI, 210, 280);
                    if(bitmap!=null){
                    	Matrix matrix = new Matrix();
                    	ExifInterface exif = new ExifInterface(OutPhotoURI);
         	            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
         	            rotationInDegrees = exifToDegrees(rotation);         	            
                		matrix.preRotate(rotationInDegrees);     	
                		// The full limited bitmap is rotated, so a 90 degree turn swaps its width
                		// and height.
                		Bitmap adjustedBitmap= Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true) ;

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        adjustedBitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
                        FileOutputStream out=null;
                        try {
                            // The file written back is the limited-size image, not the
                            // full-resolution capture.
                            out = new FileOutputStream(OutPhotoURI);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        try {
                            adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                            // Set only after the write succeeds. If the write fails, the field
                            // keeps any earlier bitmap.
                            mBitmap = adjustedBitmap;
                        } catch (IOException e) {
                        	e.printStackTrace();
                        }
                    }
                    
                } catch (Exception e) {
                }
        	}
        	
           // Here the field mBitmap is used, because the local in the gallery branch is out of
           // scope.
           if(mBitmap != null){
        	    OutPhoto.setImageBitmap(mBitmap);            	
           }
        }
    }	    
    //----------------------------------------
	private void showComputer(final int vid){
    	AlertDialog.Builder dialog=new AlertDialog.Builder(this);
    	View root=this.getLayoutInflater().inflate(R.layout.dlg_computer, 	null);
    	new Calculator(this,root); 
    	final TextView print=(TextView)root.findViewById(R.id.text_print);
    	dialog.setView(root); 
  		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText edit=(EditText)findViewById(vid);
				try{
					String result = print.getText().toString();
					// An empty result becomes "0". So does a result with an operator after its
					// first character, so only a finished number is copied. For example, "12+3"
					// becomes "0", while "-5" is kept because its minus is at index 0.
					if(result==null || result.length()<=0){
						print.setText("0");
					}else{
						//當字串中有運算符號則給0
						if(result.indexOf("+")>0){
							print.setText("0");
						}else if(result.indexOf("-")>0){
							print.setText("0");
						}else if(result.indexOf("×")>0){
							print.setText("0");
						}else if(result.indexOf("÷")>0){
							print.setText("0");
						}
					}
					// Any exception here is swallowed, and the field keeps its old text.
					edit.setText(print.getText().toString());
				}catch(Exception e){
					
				}
			}  
		});  
	    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {	
			}  
	    });  
	    
	    dialog.show();
	}
	/**
	 * Reads the form into a qfact row and checks the key. It then inserts the row when mMode is 0
	 * and otherwise updates the row loaded under mData.factno. It returns true after a write, and
	 * false after a key, insert or update failure.
	 */
	private boolean saveData(){
		String factno	= DBCloud.chkStr(((EditText)findViewById(R.id.edit_factno)).getText().toString());
		String factname	= DBCloud.chkStr(((EditText)findViewById(R.id.edit_factname)).getText().toString());
		String email	= DBCloud.chkStr(((EditText)findViewById(R.id.edit_email)).getText().toString());
		// The GPS, time and description fields are read as typed. Most other fields go through
		// DBCloud.chkStr.
		String gpsla	= ((EditText)findViewById(R.id.edit_gpsla)).getText().toString();
		String gpslo	= ((EditText)findViewById(R.id.edit_gpslo)).getText().toString();
		String msn    	= DBCloud.chkStr(((EditText)findViewById(R.id.edit_msn)).getText().toString());
		String gmail	= DBCloud.chkStr(((EditText)findViewById(R.id.edit_gmail)).getText().toString());
		String mobile	= DBCloud.chkStr(((EditText)findViewById(R.id.edit_mobil)).getText().toString());
		
		String birtime  = DBCloud.chkStr(((EditText)findViewById(R.id.edit_birthday)).getText().toString());
		String time	  = ((EditText)findViewById(R.id.edit_datetime)).getText().toString();
		String sale	= DBCloud.chkStr(((EditText)findViewById(R.id.edit_sale)).getText().toString());
		String deptno	= mData.deptno;
		String address	= DBCloud.chkStr(((EditText)findViewById(R.id.edit_address)).getText().toString());
		String desc	  = ((EditText)findViewById(R.id.edit_desc)).getText().toString();
		String empid	= "1";
		
		// radio_state_1 maps to EMPID "0" and any other choice to "1", matching how onCreate
		// checks the radios.
		if (((RadioGroup )findViewById(R.id.group_state)).getCheckedRadioButtonId() == R.id.radio_state_1)	empid="0";
		else empid="1";
		
		// The position 0 to 5 in mTradeTypes is stored as TRADETYPE.
		int nTradeType = ((Spinner)findViewById(R.id.spin_trade)).getSelectedItemPosition();
		
		// An empty key is rejected. The existence check runs for a new record, or in edit mode
		// when the key differs from the loaded one, ignoring case. For example, loaded "A01" typed
		// as "B02" is checked, but "a01" is not.
		if(factno!=null && factno.length()>0){
			if(mMode==0 || (mMode!=0 && !mFactNo.equalsIgnoreCase(factno)) ){
				if(isFactExist(factno)){
					Toast.makeText(this, "此廠商編號已存在，請重新命名", Toast.LENGTH_SHORT).show();
					return false;										
				}
			}
		}else{
			Toast.makeText(this, "請輸入廠商編號", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The entered key is returned to the caller as qfact_key. The update below matches the
		// row by the key it was loaded with.
		mFactNo = factno;

		SQLiteDatabase db=Utilis.getDB(this);
		ContentValues value=new ContentValues();
		// TR, BANKNO, BANKNAME and STATE are written with fixed values on every save, whatever was
		// loaded.
		value.put("TR", 10);
		value.put("FACTNO", factno);
		value.put("FACTNAME", factname);
		value.put("MOBIL", mobile);
		value.put("EMAIL", email);
		value.put("MSN", msn);
		value.put("GMAIL", gmail);
		value.put("GPSLA", gpsla);
		value.put("GPSLO", gpslo);
		value.put("DEPTNO", deptno);
		value.put("EMPID", empid);
		value.put("DISCOUNT", sale);
		value.put("ADDRESS", address);
		value.put("PS", desc);
		value.put("BANKNO", 0);
		value.put("BANKNAME", "AA0");
		
		// ----------------set picture path--------------------
		if(picPath==null || picPath.length()<=0){
			picPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/cwbuyer/para/04.jpg";
		}
		if(picPath.equalsIgnoreCase("drawable/icon")){
			picPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/cwbuyer/para/04.jpg";
		}
		File file=new File(picPath);
		if(!file.exists()){
			picPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/cwbuyer/para/04.jpg";
		}
		value.put("PIC", picPath);
		//--------------------------------------------------------------------------
		value.put("TRADETYPE", nTradeType);
		value.put("COUNTRY", mData.nCountry);
		value.put("BIRTHDAY", birtime);
		
		//最後要更新為最新異動時間
		String createTime=DateUtil.getSystemTime();
		// The same 12-character slice of the system time as in onCreate, taken again so the row
		// records the time of this save.
		value.put("CREATEDATETIME", createTime.substring(2,14));
		
		// state
		value.put("STATE", "1");
		
		// SQLiteDatabase.insert returns -1 on failure. Any non-positive row id is treated as a
		// failure, and the database is closed before returning.
		if(mMode==0){			
			long nRow=db.insert("qfact", null, value);
			if(nRow<=0){//數字-1代表新增資料失敗
				Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
				db.close();
				return false;		
			}
			Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
		}else{
			String where = "FACTNO=?";
			// The update matches the key the row was loaded with, so a changed key renames that
			// row.
			String[] whereValues={mData.factno};
			try{
				// If update throws, the exception is only logged, and the method goes on to close,
				// sync and return true.
				int u=db.update("qfact", value, where, whereValues);
				// An update matching no row under the loaded key counts as a failure and keeps the
				// screen open.
				if(u<=0){
					Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
					db.close();
					return false;								
				}
				Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		db.close();
		// Runs only after a successful insert or update, and after the database is closed.
		DBCloud.aa1_aa0_qfact(this);
		return true;
	}
	
	/**
	 * Returns true when any qfact row has this key. A null database or a query error gives false.
	 */
	private boolean isFactExist(String factno){
		boolean	bResult = false;
		SQLiteDatabase db=Utilis.getDB(this);
		if (db != null) {
			Cursor cursor=null;
			try{
				//进行查询   
				cursor = db.rawQuery("select * from qfact where factno =?", new String[]{factno});				
				if (cursor != null && cursor.getCount() > 0)
					bResult = true;
			}catch(Exception e){
				e.printStackTrace();
			}finally {
				if(cursor!=null){
					cursor.close();
				}
			}
			db.close();		
		}		
		return	bResult;
	}
	
	/**
	 * Fills mData from the first qfact row with this key, and sets picPath from PIC so the stored
	 * picture is previewed and kept on an unchanged save. The country lists must already be
	 * loaded.
	 */
	public void getData(String factno){
		SQLiteDatabase db=Utilis.getDB(this);		
		Cursor cursor = db.rawQuery("select * from qfact where factno=?", new String[]{factno});	
		if (cursor != null) {		
			try{
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					mData	     		= new FactData();
					mData.nTR      		= cursor.getInt(cursor.getColumnIndex("TR"));
					mData.factno   		= cursor.getString(cursor.getColumnIndex("FACTNO"));
					mData.factname 		= cursor.getString(cursor.getColumnIndex("FACTNAME"));
					mData.mobile   		= cursor.getString(cursor.getColumnIndex("MOBIL"));
					mData.email    		= cursor.getString(cursor.getColumnIndex("EMAIL"));
					mData.msn      		= cursor.getString(cursor.getColumnIndex("MSN"));
					mData.gmail    		= cursor.getString(cursor.getColumnIndex("GMAIL"));
					mData.dGpsLA   		= cursor.getDouble(cursor.getColumnIndex("GPSLA"));;
					mData.dGpsLO   		= cursor.getDouble(cursor.getColumnIndex("GPSLO"));;
					mData.deptno   		= cursor.getString(cursor.getColumnIndex("DEPTNO"));
					mData.empid   		= cursor.getString(cursor.getColumnIndex("EMPID"));
					mData.dDiscount		= cursor.getDouble(cursor.getColumnIndex("DISCOUNT"));;
					mData.address  		= cursor.getString(cursor.getColumnIndex("ADDRESS"));
					mData.desc    		= cursor.getString(cursor.getColumnIndex("PS"));
					mData.bankno    	= cursor.getString(cursor.getColumnIndex("BANKNO"));
					mData.bankname    	= cursor.getString(cursor.getColumnIndex("BANKNAME"));
					
					mData.nCountry		= cursor.getInt(cursor.getColumnIndex("COUNTRY"));
					// A COUNTRY of 0, or one beyond the list, throws here. The catch logs it, and
					// mData keeps only the fields read up to this point.
					mData.country		= mCountryList.get(mData.nCountry-1);
					mData.nTradetype	= cursor.getInt(cursor.getColumnIndex("TRADETYPE"));
					
					mData.nState   		= cursor.getString(cursor.getColumnIndex("STATE"));
					mData.pic   		= cursor.getString(cursor.getColumnIndex("PIC"));
					picPath				= cursor.getString(cursor.getColumnIndex("PIC"));
					mData.birtime   	= cursor.getString(cursor.getColumnIndex("BIRTHDAY"));
					mData.time   		= cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));

				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				cursor.close();
			}
		}
		db.close();
	}
	/**
	 * Reloads the three parallel country lists from qc_country in _ID order. An error while
	 * reading is swallowed, which can leave the lists partly filled.
	 */
	public void getCountryData(Context context){
		// Only the icon and name lists are cleared. mCountryId is not, so its ids are appended
		// again on a second call.
		if(mCountryIcon!=null) mCountryIcon.clear();
		if(mCountryList!=null) mCountryList.clear();
		SQLiteDatabase db=Utilis.getDB(context);		
		Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID",null);	
		if (cursor != null) {		
			try{
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					for(int i=0;i<cursor.getCount();i++){
						String pic  = cursor.getString(cursor.getColumnIndex("PIC"));
						String name = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryId.add(cursor.getInt(cursor.getColumnIndex("_ID")));
						mCountryIcon.add(pic);
						mCountryList.add(name); 
						cursor.moveToNext();
					}
				}				
			}catch(Exception e){
				
			}finally{
				cursor.close();
			}
		}
		db.close();
	}
	/**
	 * A timestamped empty file is created under filepath first. Its URI is passed as EXTRA_OUTPUT
	 * so the camera writes the full image there. If no camera can be started, a toast says so.
	 */
	private void eventImgCapture(int PHOTO){
		// Reminds the user to hold the camera upright before it opens.
		Toast.makeText(this, "相機請使用直拍", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		File file = new File( filepath );
		if ( !file.exists() ) file.mkdirs();
		// Each capture gets a new timestamped .jpg name, so earlier captures are not overwritten.
		String capturePath = filepath + File.separator+"cu"+DateUtil.getSystemTime()+".jpg";
		File fileimg = new File(capturePath);
		if(!fileimg.exists()){
			try{
				fileimg.createNewFile() ;
			}catch(Exception e){
				
			}
		}
		// Saved in onSaveInstanceState and read in onActivityResult. The result handling depends
		// on this file URI.
		mImageCaptureUri = Uri.fromFile(fileimg);
		
		//用來存放照片的暫存uri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri );
		try {
			// The request code is the PHOTO argument, which the click handler passes as
			// PHOTOHRAPH. Any failure to start the camera ends in the same toast.
			intent.putExtra("return-data", true); 
			startActivityForResult( intent, PHOTO );
		} catch ( ActivityNotFoundException e ) {    
			Toast.makeText(AddCompany.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
		} catch(Exception e){
			Toast.makeText(AddCompany.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * helper to retrieve the path of an image URI
	 */
	public String getPath(Uri uri) {
	        // just some safety built in
	        if( uri == null ) {
	            return null;
	        }
	        // try to retrieve the image from the media store first
	        String[] projection = { MediaStore.Images.Media.DATA };
	        // Returns the file path in the DATA column of the first row. When the query gives no
	        // cursor, the URI's own path is returned instead.
	        Cursor cursor = managedQuery(uri, projection, null, null, null);
	        if( cursor != null ){
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            cursor.moveToFirst();
	            return cursor.getString(column_index);
	        }
	        // this is our fallback here        
	        return uri.getPath();
	}
	//--------------------------------------------------------------
	private static int exifToDegrees(int exifOrientation) {        
    	if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90;
    	} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180;
    	} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270;  }                    
    	return nPicDegree;        
	}
   //---------------------------------------------------------------
    
    //由相冊選擇
    private void eventImgFile(){
    	Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PHOTOZOOM); //開啟相簿
    }

    /**
     * Opens the calculator for the clicked view's own id, so each GPS field receives its own
     * result.
     */
    class NumberClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id=v.getId();
			Utilis.runVibrate(AddCompany.this);
			showComputer(id);
		}	
	}	
}
