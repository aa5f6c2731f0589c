/*
 * Adds or edits one row of the local SQLite table qcust, chosen by the intent extras qcust_mode,
 * qcust_qkind and qcust_key. onCreate reads settings through Utilis.getIni and fills the country
 * and account spinners from the database. It then either loads the existing row into the form
 * (EDIT) or clears the form through ini(). savedata turns the form into a ContentValues and either
 * updates the row by CUSTNO or inserts it after a duplicate check; the save and exit handlers
 * return qcust_key and qcust_modify to the caller. The photo buttons start the camera or a picker,
 * and onActivityResult writes the rotated, scaled image to the path held in edpic, which savedata
 * stores in PIC.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.DefaultData;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.Utilis;
import com.example.pupumeow.test.main.ManageAccount.AccountData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class QCust extends Activity {

	/**
	 * Values of the qcust_mode extra. Only EDIT is tested in onCreate, savedata and the exit
	 * dialog, so any other value takes the add path there; the save-and-continue button also
	 * checks for ADD.
	 */
	public interface QCustMode {
		static final int SEARCH = 0;
		static final int ADD = 1;
		static final int EDIT = 2;
	}
	
	public final static int NONE = 0x0000;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: PHOTOHRAPH
	 * for the camera, PHOTOZOOM for the gallery picker, VOICE_RECOGNITION_REQUEST_CODE for speech
	 * input.
	 */
	public final static int PHOTOHRAPH = 1009;
	public final static int	PHOTOZOOM = 2;
	public final static int	PHOTORESOULT = 3;
	public final static int VOICE_RECOGNITION_REQUEST_CODE=4104;
	public final static String IMAGE_UNSPECIFIED = "image/*";   
	/**
	 * Six labels for the trade spinner, overwritten in onCreate from the SYS/TRADENAME setting.
	 * Because the field is static, every instance shares it. The chosen position is saved as
	 * TRADETYPE.
	 */
	private static final String[] tradeStr = {"","","","","",""};
	/**
	 * Fallback rotation that exifToDegrees returns for any orientation other than 90, 180 or 270.
	 * onCreate sets it from backout[7].
	 */
	private static int nPicDegree = 0;
		
	/**
	 * Comma-split SYS/BACKOUT setting, read while the field initializers run, before onCreate.
	 * Indexes 0, 7 and 8 are read, so the setting must split into at least nine parts.
	 */
	private final String[] backout = Utilis.getIni(this, "SYS", "BACKOUT",9).split(",");
	Bitmap bmp;
	
	final Calendar cld = Calendar.getInstance() ;
	private int rotationInDegrees = 0;
	Bitmap mBitmap = null;			
	/**
	 * Directory for captured and picked images: the external storage root followed by the SYS/YEAR
	 * setting. Both eventImgCapture and the PHOTOZOOM result create it if it is missing.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR",8);
	
	ImageView OutPhoto = null;
	/**
	 * edCountry holds the COUNTRY id of the row being edited. defTrade starts as the integer value
	 * of backout[0], and onCreate turns it into a trade spinner position.
	 */
	int edCountry,defTrade = Utilis.toInt(backout[0]);
	/**
	 * Window-title labels indexed by nKind/10-1, replaced in onCreate from SYS/CKIND; for example,
	 * nKind 30 selects index 2.
	 */
	String[] pKind = {"廠商資料","專櫃資料","會員資料","櫃員資料","保留資料","保留資料"};
	ImageButton mImage;
	
	Button mButton2;
	//語音辨識
	Button mButton3;
	// 存檔後繼續新增
	Button mButton4;
	// 存檔
	Button mButton5;
	//離開
	Button mButton6;
	
	EditText edCustno;
	EditText edCustname;
	EditText edbirthday;
	EditText edmobil;
	EditText edlo;
	EditText edemail;
	EditText edmsn;
	EditText edla;
	EditText eddiscount;
	EditText edadd;
	EditText edps;
	ImageView imageViewFlag;
	/**
	 * Set to 1 by a successful savedata or by choice 0 of the exit dialog. The save and
	 * save-and-continue handlers act only when it is 1.
	 */
	int exit = 0;
	int mMode = QCustMode.ADD;
	
	String edcreatedate = DateUtil.getCurrentDate();
	String edcreatetime = DateUtil.getSystemTime().substring(2, 14);
	String eddeptno = "";
	String edempid = "";
		
	// 判斷A 廠區 系統 及後台
	int aPart = 0;
	int bPart = 0;
	
	// kind 同 tr
	String mKind = "30";
	
	// 1:廠商 2:專櫃資料, 3:會員資料,4:櫃員資料
	 int nKind = 0;
	/**
	 * mCustno is the key as stored in CUSTNO. tCustno is what edCustno shows, which is mCustno
	 * without the department prefix when the prefix rule applies.
	 */
	String mCustno = "";
	String tCustno = "";
	String edgmail = "";
	int  edbankno = 0;
	String edbankname = "";
	String edstate = "1";
	String edpic = "";
	/**
	 * These flag strings are written to columns C1 to S3 unchanged. The exception is eds2, which
	 * savedata replaces with the state radio choice: "0" for radio_state_1, "1" for radio_state_2.
	 */
	String edc1 = "1",edc2 = "0", edc3 = "0";
	String edm1 = "1",edm2 = "0", edm3 = "0";
	String eds1 = "1",eds2 = "0", eds3 = "0";
	/**
	 * Returned to the caller as qcust_modify. It becomes 1 after any successful insert or update
	 * and is never reset.
	 */
	int modify = 0;	
	
	private Spinner mySpinnerCountry,mySpinnerBank,mySpinnerTrade;
	private ArrayAdapter<String> cnItem,bkItem,tradeItem;
	/**
	 * Parallel lists filled by getCountryData in _ID order. A country spinner position k indexes
	 * all three: id, display name and flag image.
	 */
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<String> mCountryIcon = new ArrayList<String>();
	
	/**
	 * Parallel arrays of account names and ids. The bank spinner position picks BANKNAME and
	 * BANKNO from them. With no account rows, they hold the single entry "無" with id 0.
	 */
	private String[] mAccount;
	private int[] mAccountid;
	private LinkedList<AccountData> mAccountList = null;
	
	private DefaultData mDefaultData = null;
	Uri mImageCaptureUri = null;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output URI so that onActivityResult can still find the captured file if
		// the activity is recreated while the camera app is in front.
		outState.putParcelable("capture_uri", mImageCaptureUri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the URI saved in onSaveInstanceState.
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
	    setContentView(R.layout.custmain);
	    
	    // Length limits for the number field: 3 characters when nKind is 40, 10 otherwise.
	    InputFilter[] FilterArray10 = new InputFilter[1];
	    LengthFilter filter = new LengthFilter(10);
		FilterArray10[0] = filter;
	    
	    InputFilter[] FilterArray3 = new InputFilter[1];
		filter = new LengthFilter(3);
		FilterArray3[0] = filter;
		
		
	    nPicDegree = Utilis.toInt(backout[7]); 
	    
	    // A missing qcust_key leaves mCustno null. In add mode, ini() later sets it to "".
	    mMode = this.getIntent().getIntExtra("qcust_mode", QCustMode.ADD);
	    nKind = this.getIntent().getIntExtra("qcust_qkind",10);
	    mCustno = this.getIntent().getStringExtra("qcust_key");
	    //Memo : 基本資料的編號
		tCustno = mCustno;
		mKind = "" +nKind;
		eddeptno = Utilis.getIni(this, "SYS", "DEPT",1);
		// Reads the INIH/EMPID setting at index nKind/10, so each kind can have its own default
		// employee id.
		edempid = Utilis.getIni(this, "INIH", "EMPID",nKind/10);
		// 具有分區條件
		
		if (!Utilis.getIni(this, "SYS", "DEPT",1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT",6))) {
			// 分區條件成立
			aPart = 1;

		}
		
		if (Utilis.getIni(this, "SYS", "BACKOUT",7).equalsIgnoreCase("1")) {
			// 具有後台條件
			bPart = 1;
		}
		
		// 具有分區條件 及 後台條件 進行刪去部份編碼進行.
		if (nKind == 30 && bPart==1 && aPart==1) {
			if (mCustno != null && mCustno.indexOf(eddeptno)==0) {
				tCustno = mCustno.substring(eddeptno.length());
			}
		}
		
		if (nKind == 40) {
			EditText mEdit = (EditText) findViewById(R.id.edCustno);
			mEdit.setFilters(FilterArray3);
			TextView mtext = (TextView) findViewById(R.id.textView7);
			mtext.setText("績效獎金%");
		}else{
			EditText mEdit = (EditText) findViewById(R.id.edCustno);
			mEdit.setFilters(FilterArray10);
		}
		
		// Maps the first BACKOUT value to the default trade position: 0 gives 3 and anything else
		// gives 5. A ninth value of "2" then overrides this with 4. The positions index the six
		// tradeStr labels.
		if (defTrade==0) {
			defTrade = 3;
		}else{
			defTrade = 5;
		}
		
		if (backout[8].equalsIgnoreCase("2")){
			defTrade = 4;
		}
		
		// Both settings must split into at least six comma-separated parts, or these assignments
		// throw ArrayIndexOutOfBoundsException.
		String[] bttns = Utilis.getIni(this, "SYS", "TRADENAME", 9).split(",");
		tradeStr[0] = bttns[0];
		tradeStr[1] = bttns[1];
		tradeStr[2] = bttns[2];
		tradeStr[3] = bttns[3];
		tradeStr[4] = bttns[4];
		tradeStr[5] = bttns[5];
		
		String[] bttns1 = Utilis.getIni(this, "SYS", "CKIND", 9).split(",");
		pKind[0] = bttns1[0];
		pKind[1] = bttns1[1];
		pKind[2] = bttns1[2];
		pKind[3] = bttns1[3];
		pKind[4] = bttns1[4];
		pKind[5] = bttns1[5];
		// The country lists must be filled before cnItem wraps mCountryList below, and before the
		// flag lookup that follows.
		getCountryData(this);
		getDefaultData();
		
		// Copies the account rows into the two parallel arrays that back the bank spinner.
		mAccountList = DBUtil.CAccount.getAccountData(this);
		if (mAccountList.size()>0) {
			mAccount = new String[mAccountList.size()];
			mAccountid = new int[mAccountList.size()];
			for (int j=0;j<mAccountList.size();j++) {
				 mAccount[j] = mAccountList.get(j).strText;
				 mAccountid[j] = mAccountList.get(j).nID;
			};
		}else{
			mAccount = new String[]{"無"};
			mAccountid = new int[]{0};
		}
		
		if (mMode ==  QCustMode.EDIT) {
			//修改
			setTitle(getResources().getText(R.string.app_name).toString() +pKind[nKind/10-1]+"編輯中");
		}else{
			//新增
			setTitle(getResources().getText(R.string.app_name).toString() +pKind[nKind/10-1]+"新增中");
		}
		mImage = (ImageButton) findViewById(R.id.imageButton1);
		mButton2 = (Button) findViewById(R.id.btn_new);
		mButton3 = (Button) findViewById(R.id.btn_income);
		mButton4 = (Button) findViewById(R.id.btn_remind);
		mButton5 = (Button) findViewById(R.id.btn_save);
		mButton6 = (Button) findViewById(R.id.btn_exit);
		
		edCustno = (EditText) findViewById(R.id.edCustno);
		edCustname = (EditText) findViewById(R.id.edCustname);
		edbirthday = (EditText) findViewById(R.id.edBirth);
		eddiscount = (EditText) findViewById(R.id.eddiscount);
		edmobil = (EditText) findViewById(R.id.edmobil);
		edlo = (EditText) findViewById(R.id.edlo);
		edemail = (EditText) findViewById(R.id.edemail);
		edla = (EditText) findViewById(R.id.edla);
		edmsn = (EditText) findViewById(R.id.edmsn);
		edadd = (EditText) findViewById(R.id.edadd);
		edps = (EditText) findViewById(R.id.edps);
		
		TextView mText = (TextView) findViewById(R.id.dept_TV);
		mText.setText(eddeptno);
		// The department label is shown only when CUSTNO carries the department prefix.
		if (nKind == 30 && bPart==1 && aPart==1) {
			mText.setVisibility(View.VISIBLE);
		}
		
		imageViewFlag = (ImageView) findViewById(R.id.imageB_country); 
		mySpinnerCountry = (Spinner) findViewById(R.id.spinner_country);
		cnItem = new ArrayAdapter<String>(QCust.this, android.R.layout.simple_spinner_item, mCountryList);
		cnItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinnerCountry.setAdapter(cnItem);
		mySpinnerCountry.setSelection(0);
		
		// qc_country must hold at least one row, since get(0) on an empty list throws. PIC values
		// containing "drawable/" are loaded as resource images; any other value is decoded as a
		// file path at 30x30.
		String pictxt = mCountryIcon.get(mySpinnerCountry.getSelectedItemPosition());
		//建立判斷旗子為相片或圖片
		if (pictxt.indexOf("drawable/") < 0) { 
			// 圖片
			bmp = Utilis.getLimitBitmap(pictxt, 30, 30);
			if (bmp!=null) {
				imageViewFlag.setImageBitmap(bmp);
			};
		} else { // 相片
			imageViewFlag.setImageDrawable(Utilis.getResourceImage(this, pictxt));
		}
		
		mySpinnerBank = (Spinner) findViewById(R.id.spinner_bank);
		bkItem = new ArrayAdapter<String>(QCust.this, android.R.layout.simple_spinner_item, mAccount);
		bkItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinnerBank.setAdapter(bkItem);
		mySpinnerBank.setSelection(0);
		
		mySpinnerTrade = (Spinner) findViewById(R.id.spinner_trade);
		tradeItem = new ArrayAdapter<String>(QCust.this, android.R.layout.simple_spinner_item, tradeStr);
		tradeItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinnerTrade.setAdapter(tradeItem);
		// Preselects the trade position worked out from BACKOUT. In edit mode, a stored TRADETYPE
		// of 0 or more replaces it.
		mySpinnerTrade.setSelection(defTrade);
		//隱藏鍵盤
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		m.hideSoftInputFromWindow(edCustno.getWindowToken(), 0);
		
    	// In edit mode the number field cannot be changed. The row is looked up by TR and CUSTNO,
    	// plus DEPTNO when the prefix rule applies, using bound arguments.
    	if (mMode == QCustMode.EDIT) {
    		edCustno.setFocusable(false);
    		SQLiteDatabase db = Utilis.getDB(this);
    		StringBuffer buf = new StringBuffer();
    		ArrayList<String> args = new ArrayList<String>();
    		buf.append("Select * from 'qcust' where TR=?");
    		args.add(String.valueOf(mKind));
    		//廠商或專櫃資料 且必須屬於該分店
    		if (nKind == 30 && bPart==1 && aPart==1) {
    			buf.append(" and DEPTNO=?"); 
    			args.add(String.valueOf(eddeptno));
    		}
    		
    		buf.append(" and CUSTNO=?");
    		args.add(String.valueOf(mCustno));
    		Cursor cs = db.rawQuery(buf.toString(),args.toArray(new String[0]));
    		// If no row matches, the activity closes. finish() only schedules destruction, so the
    		// rest of onCreate, including the listener setup, still runs.
    		if (cs.getCount() > 0) {
    			cs.moveToFirst();
    			mKind 		= cs.getString(cs.getColumnIndex("TR"));
    			eddeptno 	= cs.getString(cs.getColumnIndex("DEPTNO"));
    			mCustno		= cs.getString(cs.getColumnIndex("CUSTNO"));
    			// Memo : 基本資料的編號
    			tCustno = mCustno;
    			//廠商或專櫃資料 且必須屬於該分店
        		if (nKind == 30 && bPart==1 && aPart==1) {
        			
        			if (mCustno != null && mCustno.indexOf(eddeptno)==0) {
        				tCustno = mCustno.substring(eddeptno.length());
        			}
        			
        		}
        		edCustno.setText(tCustno);
    			edCustname.setText(cs.getString(cs.getColumnIndex("CUSTNAME")));
    			edmobil.setText(cs.getString(cs.getColumnIndex("MOBIL")));
    			edemail.setText(cs.getString(cs.getColumnIndex("EMAIL")));
    			edmsn.setText(cs.getString(cs.getColumnIndex("MSN")));
    			edgmail =cs.getString(cs.getColumnIndex("GMAIL"));
    			edla.setText(cs.getString(cs.getColumnIndex("GPSLA")));
    			edlo.setText(cs.getString(cs.getColumnIndex("GPSLO")));
    			edempid = cs.getString(cs.getColumnIndex("EMPID"));
    			eddiscount.setText(cs.getString(cs.getColumnIndex("DISCOUNT")));
    			edadd.setText(cs.getString(cs.getColumnIndex("ADDRESS")));
    			edps.setText(cs.getString(cs.getColumnIndex("PS")));
    			edbankno = cs.getInt(cs.getColumnIndex("BANKNO"));
    			edbankname = cs.getString(cs.getColumnIndex("BANKNAME"));
    			
    			// The bank is matched by name, ignoring case, not by BANKNO. When no name matches,
    			// the spinner stays at position 0.
    			for(int i=0;i<mySpinnerBank.getCount();i++) {
    				if (edbankname.equalsIgnoreCase(mySpinnerBank.getItemAtPosition(i).toString())) { 
    					mySpinnerBank.setSelection(i);
    					break; 
    				}  
    			}
    			
    			// The country is matched by _ID. When no id matches, the first country stays
    			// selected.
    			edCountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
    			for (int k = 0; k < mySpinnerCountry.getCount(); k++) {
    				if (edCountry == mCountryIdList.get(k)) {
    					mySpinnerCountry.setSelection(k);
    					break;
    				}
    			}
    			if(cs.getInt(cs.getColumnIndex("TRADETYPE"))>=0){
    				mySpinnerTrade.setSelection(cs.getInt(cs.getColumnIndex("TRADETYPE")));
    			}
    			edstate = cs.getString(cs.getColumnIndex("STATE"));
    			edpic = cs.getString(cs.getColumnIndex("PIC"));
    			edcreatedate = cs.getString(cs.getColumnIndex("CREATEDATE"));
    			edcreatetime = cs.getString(cs.getColumnIndex("CREATETIME"));
    			edbirthday.setText(cs.getString(cs.getColumnIndex("BIRTHDAY")));
    			edc1 = cs.getString(cs.getColumnIndex("C1"));
    			edc2 = cs.getString(cs.getColumnIndex("C2"));
    			edc3 = cs.getString(cs.getColumnIndex("C3"));
        		edm1 = cs.getString(cs.getColumnIndex("M1"));
    			edm2 = cs.getString(cs.getColumnIndex("M2"));
    			edm3 = cs.getString(cs.getColumnIndex("M3"));
    			eds1 = cs.getString(cs.getColumnIndex("S1"));
    			eds2 = cs.getString(cs.getColumnIndex("S2"));
    			eds3 = cs.getString(cs.getColumnIndex("S3"));
    			
    			// Any eds2 value other than "0" or "1" is forced to "0". A null value is left
    			// alone and falls to radio_state_1 below, because "1".equalsIgnoreCase(null) is
    			// false.
    			if (eds2 != null) {
    				if (!eds2.equalsIgnoreCase("0") && !eds2.equalsIgnoreCase("1")) {
    					eds2 = "0";
    				}
    			}
    			
    			if ("1".equalsIgnoreCase(eds2)) {
    			    ((RadioGroup)this.findViewById(R.id.group_state)).check(R.id.radio_state_2);        	
    			}else{
    			    ((RadioGroup)this.findViewById(R.id.group_state)).check(R.id.radio_state_1);
    			}
    			
    			// The stored picture is shown at up to 200x300, using the same resource-or-file
    			// test as the country flag.
    			if (edpic!= null &&edpic.length()>0) {
    				//建立判斷旗子為相片或圖片
    				if (edpic.indexOf("drawable/") < 0) { 
    					// 圖片
    					bmp = Utilis.getLimitBitmap(edpic, 200, 300);
    					if (bmp!=null) {
    						mImage.setImageBitmap(bmp);
    					};
    				} else { // 相片
    					mImage.setImageDrawable(Utilis.getResourceImage(this, edpic));
    				}
    			}
    		}else{
    			db.close();
        		cs.close();
        	    finish();
    		}

    		db.close();
    		cs.close();
        }else{
        	// Add mode starts from a cleared form and a fresh picture path.
        	ini();
        }
    	
    	// Reloads the flag image whenever another country is chosen, using the same
    	// resource-or-file rule as above.
    	mySpinnerCountry.setOnItemSelectedListener(new OnItemSelectedListener() {   
    		  
    			@Override  
    			public void onItemSelected(AdapterView<?> arg0, View arg1,   
    									int arg2, long arg3) {  
    					
    					String pictxt = mCountryIcon.get(arg2);
    					//建立判斷旗子為相片或圖片
    					if (pictxt.indexOf("drawable/") < 0) { 
    						// 圖片
    						bmp = Utilis.getLimitBitmap(pictxt, 30, 30);
    						if (bmp!=null) {
    							imageViewFlag.setImageBitmap(bmp);
    							};
    					} else { // 相片
    						imageViewFlag.setImageDrawable(Utilis.getResourceImage(QCust.this, pictxt));
    					}
    					arg0.setVisibility(View.VISIBLE);
    				}  
   
   	 
   	 			public void onNothingSelected(AdapterView<?> arg0) {  
   				  
   				}  
    		}); 
    	
    	mySpinnerBank.setOnItemSelectedListener(new OnItemSelectedListener() {   
  		  
			@Override  
	    	public void onItemSelected(AdapterView<?> arg0, View arg1,   
	      							int arg2, long arg3) {  
			  arg0.setVisibility(View.VISIBLE);
			}
		 	public void onNothingSelected(AdapterView<?> arg0) {  
			}  
 		}); 
    	
    	mySpinnerTrade.setOnItemSelectedListener(new OnItemSelectedListener() {   
    		  
			@Override   
     			public void onItemSelected(AdapterView<?> arg0, View arg1,   
     									int arg2, long arg3) {  
    			   arg0.setVisibility(View.VISIBLE);
    			}  
    		 	public void onNothingSelected(AdapterView<?> arg0) {  
    					  
    			}  
    	}); 

		
		// Save button: savedata() decides success through exit. On success, the key is rebuilt
		// from the field the same way savedata does and returned with modify under RESULT_OK.
		mButton5.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{  
				savedata();
				if (exit==1) {
					Intent intentS = new Intent(); 
					tCustno = DBCloud.chkStr(edCustno.getText().toString().trim()) ;
					if (nKind == 30 && bPart==1 && aPart==1&& 
							tCustno.indexOf(eddeptno)<=0) {
						mCustno = eddeptno+tCustno;
					}else{
						mCustno = tCustno;
					}
					intentS.putExtra("qcust_key", mCustno);
					intentS.putExtra("qcust_modify", modify);//傳回修改狀態
					QCust.this.setResult(Activity.RESULT_OK, intentS);
					QCust.this.finish();
				}
				}
			});
			
		// Starts speech input only if some activity can handle ACTION_RECOGNIZE_SPEECH. It asks
		// for one free-form result, which onActivityResult appends to a text field.
		mButton3.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{   
				PackageManager pm = getPackageManager();
	    		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	    		if (activities.size() != 0) 
	    		{   	
	    			try {
	    				
	    				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);			
	    		        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);  
	    		        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "語音辨識");   		                
	    		        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);			
	    		        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);	                

	    		    } catch (Exception e) {
	    		    	edps.setText("" + e.getMessage());
	    		    } 
	    		}
		    	
				}	
			});
		
	    // The image button opens the camera; mButton2 opens the gallery picker.
	    mImage.setOnClickListener(new View.OnClickListener() {
			@Override  
            public void onClick(View v) {  
                eventImgCapture();
            }  
      });

		mButton2.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{ 
				eventImgFile();
				}
			}
		);
		
		// 存檔後繼續新增
		mButton4.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{ 
				
				// In add mode, a successful save clears the form for the next entry and resets
				// exit. In edit mode, the user is told to use the save button instead.
				if (mMode == QCustMode.ADD) {
					// 新增
				savedata();
				if (exit == 1) {
					exit = 0;
					ini();
				}
				}else{
					// 編輯
					 Toast.makeText(QCust.this , "編輯中! 請使用儲存!!", Toast.LENGTH_LONG).show();
				}
				}
			}
		);
		
		// 不存檔離開
		mButton6.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{ 
				// Both dialogs route their two list items to mListener1: item 0 leaves and item 1
				// stays. The positive button only dismisses. The two branches differ only in
				// titles and labels.
				if (mMode == QCustMode.EDIT) {
					// 編輯
					 String[] dlgMenu = {getResources().getText(R.string.str_back).toString(),
							  getResources().getText(R.string.str_continue).toString()};
					new AlertDialog.Builder(QCust.this)  
	                .setTitle(R.string.str_finish)  
	                .setItems(dlgMenu, mListener1)  
	                .setPositiveButton(R.string.str_cancel,  
	                  new DialogInterface.OnClickListener() {  
	                    public void onClick(DialogInterface dialog, int which) {  
	                      // 取消  
	                    }  
	                  })  
	                .show();  
				}else{
					// 新增
					 String[] dlgMenu = {getResources().getText(R.string.str_noadd).toString(),
							  getResources().getText(R.string.str_conadd).toString()};
					 
					new AlertDialog.Builder(QCust.this)  
	                .setTitle(R.string.str_inadd)  
	                .setItems(dlgMenu, mListener1)  
	                .setPositiveButton(R.string.str_cancel,  
	                  new DialogInterface.OnClickListener() {  
	                    public void onClick(DialogInterface dialog, int which) {  
	                      // 取消  
	                    }  
	                  })  
	                .show();  
				}
				}
			}
		);
	}
	
	/**
	 * Loads the first row of qc_default into mDefaultData. If the table is empty, mDefaultData
	 * stays null. Read errors are printed, and the finally block always closes the cursor.
	 */
	private void getDefaultData(){
		SQLiteDatabase db = Utilis.getDB(QCust.this); 
		if (db != null) {
			Cursor cursor = db.rawQuery("select * from qc_default", null);
			if (cursor != null) {
				try{
					
					if (cursor.getCount() > 0 ) {
						cursor.moveToFirst();
						mDefaultData = new DefaultData();
						mDefaultData.nCountry		= cursor.getInt(cursor.getColumnIndex("COUNTRY"));
						mDefaultData.dBillRate		= cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
						mDefaultData.batch			= cursor.getString(cursor.getColumnIndex("BATCH"));
						mDefaultData.factno			= cursor.getString(cursor.getColumnIndex("FACTNO"));
						mDefaultData.nItemState		= cursor.getInt(cursor.getColumnIndex("STATE"));
						mDefaultData.nSourceNumber	= cursor.getInt(cursor.getColumnIndex("SOURCENO"));
						mDefaultData.nItemProduct	= cursor.getInt(cursor.getColumnIndex("PRODUCT"));
						mDefaultData.nItemFirst		= cursor.getInt(cursor.getColumnIndex("ITEMFIRST"));
						mDefaultData.nSeason		= cursor.getInt(cursor.getColumnIndex("SEASON"));
						mDefaultData.nYear			= cursor.getInt(cursor.getColumnIndex("YEAR"));
						mDefaultData.employ			= cursor.getString(cursor.getColumnIndex("EMPLOY"));
						mDefaultData.nAccountId		= cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
						mDefaultData.nHid			= cursor.getString(cursor.getColumnIndex("HID"));
					}
				}catch(Exception e){
			        e.printStackTrace();
				}finally{
					cursor.close();
				}
			}
			db.close();
		}
	}
	
	/**
	 * Rebuilds the three parallel country lists from qc_country. A read error is swallowed, which
	 * can leave the lists filled only up to the failing row.
	 */
	public void getCountryData(Context context)
	{
		if (mCountryIcon != null) {
			mCountryIcon.clear();
		}
		if (mCountryList != null) {
			mCountryList.clear();
		}
		if (mCountryIdList != null) {
			mCountryIdList.clear();
		}
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
		if (cursor != null) 
		{	
			try
			{	
				if (cursor.getCount() > 0 ) 
				{
					cursor.moveToFirst();				
					
					for(int i = 0; i < cursor.getCount();i++)
					{
						int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						String pic = cursor.getString(cursor.getColumnIndex("PIC"));
						String name = cursor.getString(cursor.getColumnIndex("NAME"));
						
						mCountryIdList.add(id);
						mCountryIcon.add(pic);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			}
			catch(Exception e){
		      			
			}finally{
				
				cursor.close();
			}
		}
		
		db.close();
	}
	
	/*按下離開按鈕*/
	/* listener1 : 新增或修改狀態  */
	private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {  
		  
        // Choice 0 returns RESULT_OK with the key rebuilt from the field, without saving.
        // qcust_modify is 1 only if an earlier save in this session succeeded. Choice 1 just
        // resets exit.
        public void onClick(DialogInterface dialog, final int which) {  
           switch (which) {  
           case 0:  
        	 
   			exit = 1;
   			
   			Intent intentS = new Intent(); 
			tCustno = DBCloud.chkStr(edCustno.getText().toString().trim()) ;
			if (nKind == 30 && bPart==1 && aPart==1&& 
					tCustno.indexOf(eddeptno)<=0) {
				mCustno = eddeptno+tCustno;
			}else{
				mCustno = tCustno;
			}
			
			intentS.putExtra("qcust_key", mCustno);
			intentS.putExtra("qcust_modify", modify);//傳回修改狀態
			QCust.this.setResult(Activity.RESULT_OK, intentS);
			QCust.this.finish();
        
             break;  
           case 1:  
        	   exit = 0;
             break;  
           }  
        }  
     }; 
     
	/**
	 * Builds one ContentValues from the form and spinners, then updates in edit mode or inserts in
	 * add mode. It reports the outcome only through exit (1 on success) and modify, so callers
	 * must check exit afterwards.
	 */
	private void savedata() {
  		 //確定
  		ContentValues value = new ContentValues();
  		
		int checkStateId = ((RadioGroup)this.findViewById(R.id.group_state)).getCheckedRadioButtonId();
		switch (checkStateId) {
  	        	case R.id.radio_state_1: eds2="0"; break;
  	            case R.id.radio_state_2: eds2="1";break;
  		} 
		
		// Rebuilds mCustno from the field with the same prefix rule as the save and exit handlers,
		// so the stored key and the returned key match.
		tCustno = DBCloud.chkStr(edCustno.getText().toString().trim()) ;
		// 無部門編號的話,將部門編號置入進去
		if (nKind == 30 && bPart==1 && aPart==1&& 
				tCustno.indexOf(eddeptno)<=0) {
			mCustno = eddeptno+tCustno;
		}else{
			mCustno = tCustno;
		}
		
		// The same one-element argument array serves the update's CUSTNO filter and the duplicate
		// lookup.
		String WHERE[] = {mCustno};
		
		value.put("TR",      		mKind);
  		value.put("CUSTNO", 		mCustno);
  		value.put("CUSTNAME", 		DBCloud.chkStr(edCustname.getText().toString().trim()));
  		value.put("MOBIL", 			DBCloud.chkStr(edmobil.getText().toString()));
  		value.put("EMAIL", 			DBCloud.chkStr(edemail.getText().toString()));
  		value.put("MSN", 			DBCloud.chkStr(edmsn.getText().toString()));
		value.put("GPSLO",     		edlo.getText().toString().trim());
		value.put("GPSLA",     		edla.getText().toString().trim());
		value.put("DISCOUNT",   	eddiscount.getText().toString().trim());
		value.put("ADDRESS", 		DBCloud.chkStr(edadd.getText().toString()));
		value.put("PS", 			DBCloud.chkStr(edps.getText().toString()));		
		// Spinner positions index the parallel arrays filled in onCreate, so the adapters and
		// arrays must stay in step.
		value.put("BANKNAME", 		mAccount[mySpinnerBank.getSelectedItemPosition()]);
		value.put("BANKNO", 		mAccountid[mySpinnerBank.getSelectedItemPosition()]);
		value.put("COUNTRY", 		mCountryIdList.get(mySpinnerCountry.getSelectedItemPosition()));
		value.put("TRADETYPE", 		mySpinnerTrade.getSelectedItemPosition()+"");
		value.put("STATE", 			"1");
		// If no file exists at edpic, PIC is set to the fixed path /cwbuyer/para/04.jpg under
		// external storage. ini() points edpic at a new .png path that no code here writes, so a
		// new entry keeps that fixed path unless a camera or picker result replaced edpic.
		File file = new File(DBCloud.chkStr(DBCloud.chkStr(edpic)));
		if (file.exists()) {
			if (DBCloud.chkStr(edpic).length()<=0) {
				edpic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/04.jpg";			
			}			
		}else{
			edpic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/04.jpg";			
		}
		
		value.put("PIC", 			DBCloud.chkStr(edpic));
		value.put("CREATEDATE", 	DateUtil.getCurrentDate());
		value.put("CREATETIME", 	DateUtil.getSystemTime().substring(2, 14));
		value.put("BIRTHDAY", 		DBCloud.chkStr(edbirthday.getText().toString()));
		// Kind 30 rows take the branch department from SYS/DEPT index 1; other kinds take the
		// SYS/DEPT setting at index 6.
		value.put("DEPTNO", 		mKind.equalsIgnoreCase("30")?eddeptno: Utilis.getIni(this, "SYS", "DEPT", 6));
		value.put("EMPID", 			DBCloud.chkStr(edempid));
		value.put("C1", 			edc1);
  		value.put("C2", 			edc2);
  		value.put("C3", 			edc3);
  		value.put("M1", 			edm1);
  		value.put("M2", 			edm2);
  		value.put("M3", 			edm3);
  		value.put("S1", 			eds1);
  		value.put("S2", 			eds2);
  		value.put("S3", 			eds3);
  		
  		// The update matches on CUSTNO alone. It does not filter by TR or DEPTNO.
  		if (mMode == QCustMode.EDIT)
  		{
  			SQLiteDatabase db = Utilis.getDB(QCust.this); 
			db.update("qcust", value, "CUSTNO=?",WHERE);
			
			modify = 1;
			exit = 1;
			db.close();
			// 特殊廠商更新完整資料
			DBCloud.aa1_aa0_qcust(this);	
  		}
  		else 
  		{
  			// An empty key is refused with a hint to enter a birthday. exit stays 0, so the caller
  			// keeps the form open.
  			if (mCustno.length() != 0)
  			{

  				SQLiteDatabase db = Utilis.getDB(QCust.this); 
				
				StringBuffer buf = new StringBuffer();
				buf.append("select CUSTNO from qcust");
				buf.append(" where CUSTNO=?");
				Cursor cs = db.rawQuery(buf.toString(),WHERE);
				// Only an unused CUSTNO is inserted. The lookup covers every TR, so kinds cannot
				// share a number.
				if (cs.getCount() <= 0)
				{
					db.insert("qcust", null, value);
					// 專櫃資料另存一筆會員資料
					if (nKind == 20) {
						
						value.remove("TR"); 
						value.put("TR","30");
						
						value.remove("CUSTNO"); 
						value.put("CUSTNO","Z"+mCustno);
						
						value.remove("DEPTNO"); 
						value.put("DEPTNO",mCustno);
						
						db.insert("qcust",null, value);
					}
					
  					Toast.makeText(this, "編號:"+mCustno+"已成功存入會員檔!!",  
							Toast.LENGTH_LONG).show();
  					modify = 1;
  					exit = 1;
  					// 特殊廠商更新完整資料
  					DBCloud.aa1_aa0_qcust(this);	
  				}
	  			else
	  			{
	  				Toast.makeText(this, "編號不可重複,請新輸入",  
							Toast.LENGTH_LONG).show();
	  				// Marks the number field so the user sees which value clashed.
	  				edCustno.setBackgroundResource(R.drawable.milk);
	  				exit =0;
	  			}
  				cs.close();
  				db.close();
  			}
  			else
  			{
  				Toast.makeText(this, "編號不可留白,建議可以輸入會員的生日!",  
						Toast.LENGTH_LONG).show();
  				exit =0;
  			}

  		}
  		
	}
	
	/**
	*  函数: 根据文件中的ExifInterface关于图片旋转的信息返回图片旋转度数.
	*  参数: EXIF信息
	*  返回: 图片旋转度数
	**/
	private static int exifToDegrees(int exifOrientation)
	{
		// Maps the EXIF rotation tags to degrees. Every other orientation, including NORMAL and
		// the flipped ones, falls back to nPicDegree.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			return 90;
		} 
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			return 180;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			return 270;
		}
		// 其他方向使用系統設定的預設角度
		return nPicDegree;
	}
	
	/**
	 * Creates the image folder and an empty file named "cu" plus the system time with a .jpg
	 * extension, then asks the camera to write into it. The file's URI is kept in mImageCaptureUri
	 * for onActivityResult. Errors while creating the file are ignored.
	 */
	private void eventImgCapture() {
		Toast.makeText(this, "相機請使用直拍",  
				Toast.LENGTH_SHORT).show();	
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		File folder = new File(filepath);
  		if (!folder.exists())
  		{
  			folder.mkdirs();
  		}
		String picPath = filepath + File.separator  + "cu" + DateUtil.getSystemTime() + ".jpg";
		File file = new File(picPath);
		if(!file.exists()){
			try {
				file.createNewFile();
			   }
			catch (Exception e) {
				}
			} 

		mImageCaptureUri = Uri.fromFile(file); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

		try {  
				intent.putExtra("return-data", true);  
				startActivityForResult(intent, PHOTOHRAPH);  
				} catch (ActivityNotFoundException e) {  
					Toast.makeText(QCust.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {Toast.makeText(QCust.this, "無法開啟相機", Toast.LENGTH_SHORT).show();}  
	}
	
	
    /**
     * Opens a chooser for any image. The result comes back as PHOTOZOOM with the picked content
     * URI.
     */
    private void eventImgFile() {
    	Intent intent = new Intent();
    	intent.setType("image/*");
      	intent.setAction(Intent.ACTION_GET_CONTENT);
      	startActivityForResult(Intent.createChooser(intent, "Select Picture"),PHOTOZOOM);
	}
    
	/**
	 * Clears the form for a new entry: discount 100, coordinates 0.0, empty key, first state
	 * radio. It also gives edpic a new .png path named from the system time.
	 */
	private void ini() {
		edpic = filepath + File.separator  + "cu" + DateUtil.getSystemTime() + ".png";
		
		edCustno.setText("");				
		edCustname.setText("");				
		eddiscount.setText("100");		
		edmobil.setText("");				
		edlo.setText("0.0");						
		edemail.setText("");
		edla.setText("0.0");
		edmsn.setText("");
		edadd.setText("");
		edps.setText("");
		edbirthday.setText("");
		edcreatedate = DateUtil.getCurrentDate();
		edcreatetime = DateUtil.getSystemTime().substring(2, 14);
		mCustno = "";
		tCustno = "";
		((RadioGroup)this.findViewById(R.id.group_state)).check(R.id.radio_state_1);
	}
	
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
	    * Returns the file path for a media URI by reading its MediaStore DATA column from the
	    * first cursor row. If the query yields no cursor, it returns the URI's own path; for a
	    * null URI it returns null.
	    */
	   public String getPath(Uri uri) {
		      if( uri == null ) {
		         return null;
		      }
		      String[] projection = { MediaStore.Images.Media.DATA };
		      Cursor cursor = managedQuery(uri, projection, null, null, null);
		      if( cursor != null ) {
		         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		         cursor.moveToFirst();
		         return cursor.getString(column_index);
		         
		      }
		      return uri.getPath();
		   }
	   /**
	    * Writes bitmap to edpic as a JPEG at quality 100. If the file cannot be opened, the error
	    * is printed and nothing is written.
	    */
	   private void makePic(Bitmap bitmap) throws IOException{  
	         
	         FileOutputStream fos = null;  
	         try {  
	            fos = new FileOutputStream(edpic);  
	              
	            bitmap.compress(Bitmap.CompressFormat.JPEG,100, fos);  
	            fos.close();
	              
	         } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	            }     
	      }
	      
	      // 語音辨識與圖片結果
	      @Override
	    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    		
	    		// Appends the recognized text to edadd if it has focus, otherwise to edps, with no
	    		// separator. For example, "Main St" plus "12" becomes "Main St12". The method
	    		// returns early so the image branches are skipped.
	    		if(requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) 
	    		{			
	    			String strRet = "";
	    			
	    			if (edadd.isFocused()) {
	    				strRet = edadd.getText().toString();
	    			}else{
	    				strRet =edps.getText().toString();
	    			}
	    			
	    			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	    		    for (int i = 0; i < results.size(); i++) {
	    		       strRet = strRet+ results.get(i);
	    			}
	    		    
	    		    if (strRet.length() > 0) {
	    		    	if (edadd.isFocused()) {
		    				edadd.setText(strRet);
		    			}else{
		    				edps.setText(strRet);
		    			}
					}
	    			return;
	    		}
	    		
	    		
	    		if (requestCode == PHOTOHRAPH && resultCode == Activity.RESULT_OK){
	    			// The captured file becomes the picture path that savedata stores.
	    			if (mImageCaptureUri != null) edpic = mImageCaptureUri.getPath();
	    			// When the camera returns extras, the image is rotated for display only, and
	    			// the file on disk keeps its original orientation.
	    			if (data != null && data.getExtras() != null)  {   
	    				try {  
	    					Bundle extras = data.getExtras();
	    					if (extras != null) {
		    					String OutPhotoURI = mImageCaptureUri.getPath();  
		    					Bitmap bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(),210,280);
		    					if (bitmap != null) 
		    					{
		    						 Matrix matrix = new Matrix();
		 							ExifInterface exif = new ExifInterface(OutPhotoURI); 
		 							int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		 							rotationInDegrees = exifToDegrees(rotation);
		 							matrix.preRotate(rotationInDegrees);
		    						 
		    						 // Takes at most 210x280 from the top-left corner, then
		    						 // rotates. For example, a 300x400 bitmap with EXIF 90 gives a
		    						 // 210x280 region that becomes 280x210.
		    						 Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, Math.min(210, bitmap.getWidth()), Math.min(280, bitmap.getHeight()), matrix, true);
		    						 mBitmap = adjustedBitmap;
		    						
		    					}else{
		    						mBitmap = null;
		    					}
	    					}
	    				}catch (Exception e) {}  
	    					
	    			  }else{
	    					 
	    				  // Without extras, the rotated bitmap overwrites the captured file, so
	    				  // the stored picture carries the EXIF rotation.
	    				  try 
	  					   {	   
	  					     String OutPhotoURI = mImageCaptureUri.getPath();
	  						 Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI,210,280);
	  						 if (bitmap != null) {
	  							Matrix matrix = new Matrix();
	  							ExifInterface exif = new ExifInterface(OutPhotoURI);
	  							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
	  							ExifInterface.ORIENTATION_NORMAL);
	  							rotationInDegrees = exifToDegrees(orientation);
	  							matrix.preRotate(rotationInDegrees);

	  							Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
	  									bitmap.getHeight(), matrix, true);
	  							ByteArrayOutputStream stream = new ByteArrayOutputStream();
	  							adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	  							FileOutputStream fos = null;
	  							try {
	  								fos = new FileOutputStream(OutPhotoURI);
	  							} catch (FileNotFoundException e) {
	  								e.printStackTrace();
	  							}
	  							try {
	  								adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	  								fos.close();
	  								mBitmap = adjustedBitmap;	
	  							} catch (IOException e) {
	  								e.printStackTrace();
	  							}
	  						 }  
	  					   }catch (Exception e) {}  
	  						 
	    			  }
	    			  
	  				 // Shows the new picture only if a non-empty bitmap was produced.
	  				 if (mBitmap!=null) {
	  					if (mBitmap.getHeight()>0) {
		  					mImage.setImageBitmap(mBitmap);
	  					}
	  				 }
	    				
	    		 }
	    		
	    		// A picked image is copied into a new .jpg under filepath, and edpic then points
	    		// at that copy. This branch tests only that data is present.
	    		if (requestCode == PHOTOZOOM && data != null) { 
	    			edpic = filepath + File.separator  + "cu" + DateUtil.getSystemTime() + ".jpg";
	    			new File(filepath).mkdirs();
	    			
	    			int mWidth = 210;
	    			int mHeight = 280;
	    			mBitmap = null;
    		    	Uri selectedImageUri = data.getData();  
    				Toast.makeText(this, "成功"+Build.VERSION.SDK_INT,  
							Toast.LENGTH_SHORT).show();
    				// Below API 19 the picked URI is resolved to a file path through MediaStore,
    				// and EXIF is read from that file. createBitmap then reads a fixed 210x280
    				// region, so the scaled bitmap must be at least that large.
    				if(Build.VERSION.SDK_INT<19) {
    					String OutPhotoURI = getPath(selectedImageUri);
    					mBitmap = Utilis.getScaleBitmap(OutPhotoURI, mWidth, mHeight);
    					try {
    						int orientation = new ExifInterface(OutPhotoURI).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);    					      					
    						rotationInDegrees = exifToDegrees(orientation);
							Matrix matrix = new Matrix();
							matrix.preRotate(rotationInDegrees);
							Bitmap adjustedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mWidth, mHeight, matrix, true);
							
							FileOutputStream fos = null;
	      					try {
	      						fos = new FileOutputStream(edpic);
	      						adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	      						fos.close();
	      						mBitmap = adjustedBitmap;
	      					} catch (FileNotFoundException e) {
	      						e.printStackTrace();
	      					}
	    						
						} catch (IOException e) {
							e.printStackTrace();
						}
    				}else{
	      				// On API 19 and above, the image is read through a file descriptor and
	      				// copied to edpic, then reloaded scaled from that copy. Bitmap.compress
	      				// writes no EXIF, so the orientation is read from the original URI through
	      				// Utilis.getExif. The rotated 210x280 result then overwrites edpic again.
	      				try {  
	      						ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");  
	      						FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
	      					    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
	      					    parcelFileDescriptor.close();
	      					    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	      					    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	      					    FileOutputStream fos = null;
	      					    try {
	      					    	fos = new FileOutputStream(edpic);
	      					    } catch (FileNotFoundException e) {
	      					    	e.printStackTrace();
	      					    }
	      					    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	      					    fos.close();   
	      					    mBitmap = Utilis.getScaleBitmap(edpic, mWidth, mHeight);
	      					    int orientation = Utilis.getExif(this, selectedImageUri).getAttributeInt(ExifInterface.TAG_ORIENTATION,
	      					    		ExifInterface.ORIENTATION_NORMAL);
	      					    rotationInDegrees = exifToDegrees(orientation);
	      					    Matrix matrix = new Matrix();
	      					    matrix.preRotate(rotationInDegrees);
	      					    Bitmap adjustedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mWidth, mHeight, matrix, true);
	      					    try {
	      					    	fos = new FileOutputStream(edpic);
	      					    	adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	      					    	fos.close();
	      					    	mBitmap = adjustedBitmap;
	      					    } catch (FileNotFoundException e) {
	      					    	e.printStackTrace();
	      					    }
	      				} catch (FileNotFoundException e) {  
	    			  e.printStackTrace();  
	    					    }catch (IOException e) { e.printStackTrace(); }
	    				 }
    				
	    			// Shows the picked picture only if a non-empty bitmap was produced.
	    			if (mBitmap!=null) {
	  					if (mBitmap.getHeight()>0) {
		  					mImage.setImageBitmap(mBitmap);
	  					}
	  				 }
    			  }
	    		}
}
