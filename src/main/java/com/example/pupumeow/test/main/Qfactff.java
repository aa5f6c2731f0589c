/*
 * Browses vendor records kept in the local qfact SQLite table and acts on one chosen vendor.
 * onCreate reads its settings through Utilis.getIni and fills the country lists. It then either
 * loads up to 300 rows or runs the search cascade in searched(), and every result reaches the
 * screen through updateListView, which rebuilds main_list and its MyAdapter1. Taps and long taps
 * store intItemSelected and edno, which the three dialog listeners then use to edit, delete,
 * message, report on, print or return a vendor. AddCompany is started with request code
 * RESULT_QFACT, and onActivityResult either passes its key to this activity's caller or shows that
 * single vendor. Rows whose STATE is '2' count as deleted and are left out of every query that
 * fills the list.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.MyAdapter1;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.QHis;
import com.example.pupumeow.test.lib.QRep_02;
import com.example.pupumeow.test.lib.Qsms_one;
import com.example.pupumeow.test.lib.Utilis;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 廠商資料流覽 */
public class  Qfactff extends Activity {
	private EditText edSearch01;
    private ImageButton mImageBt_search,mImageBt_callback;
	private ListView mListView;
	private Button mBtn_exit;
    private Button mBtn_photo, mBtn_new;

	private MyAdapter1 mMyAdapter;
	/**
	 * Request code for AddCompany; onActivityResult acts only on results that carry this code
	 * together with RESULT_OK.
	 */
	private final int RESULT_QFACT   =7777;

	private final int RESULT_GALLERYO     = 5566;
	
	Bundle         bundle;
	int            count;

    private String		edno;
    /**
     * Values for the "mode" extra. onCreate defaults to SEARCH, which loads the whole list. Any
     * other value puts qfact_key into the search box instead, and SEARCHEDGOBACK also makes a
     * single hit or an AddCompany result close this activity and hand back the key.
     */
    public interface QFactfMode {
        public static final int NORMAL = 0;
        public static final int SEARCH = 1;
        public static final int SEARCHEDGOBACK = 2;
    }
    /**
     * Set to "10" from nKind in onCreate; case 4 of mListener3 turns it back into a number for
     * QHis.
     */
    String mKind  = null;
    /**
     * Read once when the activity object is built, before onCreate runs, and passed to QRep_02 as
     * the department.
     */
    String mDept = Utilis.getIni(this, "SYS", "DEPT", 6);
    StringBuffer   Bufstr = new StringBuffer();
    private String sepa = "\r\n";
    /**
     * Six titles indexed by nKind/10-1; onCreate overwrites all six with values from the
     * comma-separated CKIND setting.
     */
    String[]        pKind={"廠商資料","專櫃資料","會員資料","櫃員資料","保留資料","保留資料"};
    /**
     * Fixed at 10, so the title uses pKind[0] and case 5 of mListener3 passes 1 (10/10) to
     * Utilis.putIni.
     */
    int		nKind = 10;
    /**
     * Chooses how mListener2 deletes: 0 removes the row, while any other value marks it STATE '2'
     * and then calls DBCloud.aa1_aa0_qfact.
     */
    int     of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
    int     aPart = 0;
	/**
	 * Menu for the export button. Index 0 exports the rows now in main_list and index 1 exports
	 * every undeleted vendor; index 2 has no case, so choosing it only closes the database.
	 */
	private    String[] MenuOpt={"畫面的廠商資料","所有的廠商資料","返回",};

    /**
     * Trade-type names indexed by the TRADETYPE column. onCreate fills indexes 0 to 5 from
     * TRADENAME, so index 6 stays empty. Because the array is static, the values outlive this
     * instance.
     */
    private static final String[] tradeStr = new String[]{"","","","","","",""};
    /**
	 * 選單的ArrayList
	 */
    private ArrayList<String> mCountryList = new ArrayList<String>();
    /**
     * Three parallel lists filled by getCountryData in _ID order. The same index in each list
     * refers to one qc_country row, so updateListView finds a country's icon at the position of
     * its id.
     */
    private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
    private ArrayList<String> mCountryIcon = new ArrayList<String>();
    /**
     * Rows behind the list view, rebuilt by updateListView. The click handlers read "tv_no" (the
     * vendor number) and "tv_name" from the entry at the tapped position.
     */
    private List<HashMap<String, Object>> main_list = new ArrayList<HashMap<String, Object>>();


    /** Android手機的SD CARD路徑 */
    String              SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Appended to SD_PATH to form the folder for the exported CSV and for the cu_albun.lst message
     * list.
     */
    String		        pathName = "/cwbuyer";        //資料目錄
    int             mMode = 1;
    int				mCountryId = 0;
   int				nMode = 1;
	/**
	 * Count of the last cursor given to updateListView or read by searched(). mListener1 offers
	 * deletion only while this is above 1.
	 */
	int				records=0;
    /**
     * Target of both CSV export paths; each export overwrites the file.
     */
    String          myFilePath = SD_PATH +pathName+ "/fact_report.csv";

	/**
	 * Position of the last tapped row, -1 until a row is tapped. updateListView scrolls back to it
	 * if it still falls within the new row count.
	 */
	private int intItemSelected = -1;

	/**
	 * Calls searched() on every edit of the search box, so typing filters the list as the user
	 * types. Clearing the box also fires it, but searched() ignores empty text, so the list keeps
	 * its last results.
	 */
	private TextWatcher watcherSearched = new TextWatcher() {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			searched();
		}
	};
	//*******************************************************************************************
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {//捕捉
		super.onActivityResult(requestCode, resultCode, dataR);
		// Only AddCompany results flagged qfact_modify==1 are handled; a missing flag reads as 0
		// and is ignored.
		if(requestCode==RESULT_QFACT &&   resultCode==RESULT_OK){
			if(dataR.getIntExtra("qfact_modify", 0)==1){
				edno  = dataR.getStringExtra("qfact_key");
				// When the browser was opened to pick a vendor, the saved key goes straight back
				// to the caller instead of being shown.
				if ( nMode==QFactfMode.SEARCHEDGOBACK){
					Intent intentS=new Intent();
					intentS.putExtra("qfact_key",edno);
					setResult(RESULT_OK,intentS);
					finish();
				} else{
					Toast.makeText(Qfactff.this, "傳回的廠商代號:"+edno, Toast.LENGTH_SHORT).show();

					SQLiteDatabase db = Utilis.getDB(Qfactff.this);
					StringBuffer mySqlBuf = new StringBuffer();
					// Reloads only the returned vendor, so after an add or an edit the list shows
					// that single row.
					mySqlBuf.append("select * from qfact  where state<>'2'");
					mySqlBuf.append(" and FACTNO=? order by FACTNO LIMIT 300");
					Cursor maincs = db.rawQuery(mySqlBuf.toString(), new String[]{edno});
					if(maincs.getCount()>0){
						updateListView(Qfactff.this,maincs);
					}
					maincs.close();
					db.close();
				}

			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String[] bttns;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custf);

		nKind = 10;
		mKind = ""+nKind;
		// A missing mode extra means SEARCH, and a missing countryid means 0, which applies no
		// country filter.
		nMode = getIntent().getIntExtra("mode",QFactfMode.SEARCH);
		mCountryId = getIntent().getIntExtra("countryid",0);
		edno  = getIntent().getStringExtra("qfact_key");
        aPart = 0;
		LinearLayout linLayoutMain = (LinearLayout)this.findViewById(R.id.layout_main);
		linLayoutMain.setBackgroundResource(R.drawable.picbg);
		// TRADENAME and CKIND must each hold at least six comma-separated entries; with fewer, the
		// copies below throw ArrayIndexOutOfBoundsException.
		bttns = Utilis.getIni(this, "SYS", "TRADENAME", 9).split(",");
		  tradeStr[0]=bttns[0]; tradeStr[1]=bttns[1]; tradeStr[2]=bttns[2]; tradeStr[3]=bttns[3]; tradeStr[4]=bttns[4]; tradeStr[5]=bttns[5];

		bttns =  Utilis.getIni(this, "SYS", "CKIND", 9).split(",");
		  pKind[0]=bttns[0]; pKind[1]=bttns[1]; pKind[2]=bttns[2]; pKind[3]=bttns[3]; pKind[4]=bttns[4]; pKind[5]=bttns[5];

		// With nKind 10, 10/10-1 = 0, so the title is the app name followed by pKind[0] and "流覽".
		setTitle(getResources().getText(R.string.app_name).toString()+pKind[nKind/10-1]+"流覽");
		edSearch01 = (EditText) findViewById(R.id.edSearch2);
		mListView = (ListView) findViewById(R.id.mylistView1);
	    mImageBt_search = (ImageButton) findViewById(R.id.imageButton21);
		mImageBt_callback = (ImageButton)findViewById(R.id.imageButton22);
		mBtn_photo = (Button) findViewById(R.id.btn_photo);
		mBtn_new = (Button) findViewById(R.id.btn_new);
		mBtn_exit = (Button) findViewById(R.id.btn_exit);
		// The country lists must be filled before any updateListView call, because it maps each
		// row's COUNTRY to an icon through them.
		getCountryData(this);
		StringBuffer mySqlBuf = new StringBuffer();
		if (nMode==QFactfMode.SEARCH){
			SQLiteDatabase db = Utilis.getDB(Qfactff.this);
			mySqlBuf.append("select * from qfact WHERE  STATE<>'2'");
			// A nonzero countryid limits the list to that country. The id is inserted as quoted
			// text, so 3 gives COUNTRY='3'.
			if(mCountryId!= 0){
				mySqlBuf.append(" and COUNTRY='"+mCountryId+"'");
			}
			mySqlBuf.append(" order by FACTNO LIMIT 300");
			Cursor maincs = db.rawQuery(mySqlBuf.toString(), null);
			if(maincs.getCount()>0){
				updateListView(Qfactff.this,maincs);
			} else{
				// When no undeleted vendor is found (in that country), the browser opens
				// AddCompany in NORMAL mode so one can be created.
				Intent intent=new Intent();
				intent.putExtra("mode",QFactfMode.NORMAL);
				intent.putExtra("factno",edno);
				intent.setClass(Qfactff.this, AddCompany.class);
				startActivityForResult(intent,RESULT_QFACT);
			}
			maincs.close();
			db.close();
		} else{//搜尋時
			// setText already fires watcherSearched, so searched() runs for the key here and again
			// on the next line. Clearing the box afterwards keeps the matching rows shown, because
			// searched() skips empty text.
			edSearch01.setText(edno);
			searched();
			edSearch01.setText("");
		}
		mImageBt_callback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SQLiteDatabase db = Utilis.getDB(Qfactff.this);
				StringBuffer mySqlBuf = new StringBuffer();
				// Drops any search or country filter and reloads up to 300 undeleted vendors.
				// Setting intItemSelected to 0 makes updateListView scroll back to the first row.
				mySqlBuf.append("select * from qfact where state<>'2' order by FACTNO LIMIT 300");
				Cursor cs = db.rawQuery(mySqlBuf.toString(), null);
				if (cs.getCount()>0){
					intItemSelected = 0;
					updateListView(Qfactff.this,cs);
				}
				db.close();
				cs.close();
			}
		});
		edSearch01.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				event.getAction();
				return false;
			}
		});
		edSearch01.addTextChangedListener(watcherSearched);
		mImageBt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!edSearch01.hasFocusable()){
					 edSearch01.setVisibility(View.VISIBLE);
				}
				// Searches only when there is text, then clears the box. The cleared text fires
				// the watcher, but searched() ignores it, so the results stay on screen.
				if (edSearch01.length() > 0) {
					searched();
					edSearch01.setText("");
				}
			}
		});
		mBtn_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AddCompany in NORMAL mode with the last chosen vendor number; its result
				// comes back through onActivityResult.
				Intent intent = new Intent();
				intent.putExtra("mode",QFactfMode.NORMAL);
				intent.putExtra("factno",edno);
				intent.setClass(Qfactff.this, AddCompany.class);
				startActivityForResult(intent,RESULT_QFACT);
			}
		});

		mBtn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Qfactff.this.finish();
			}
		});

		mBtn_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int op =-1;
				// DialogUtilis.showDialog calls onDialogFinish with the index of the chosen
				// MenuOpt item; each export then sends Bufstr through outPut_bufStr.
				DialogUtilis.showDialog(Qfactff.this,"請選擇輸出的內容",op,MenuOpt,new IDialog()
				{
					public void onDialogFinish(int which, String text)
					{
						SQLiteDatabase db = Utilis.getDB(Qfactff.this);
            			// Bufstr is shared with the code that follows showDialog, so it is emptied
            			// before each export builds its rows.
            			Bufstr.delete(0, Bufstr.toString().length());
						switch (which) 
						{
							// Re-queries each vendor on screen by its number to get the country
							// name and contact fields. Rows are written in main_list order, and a
							// vendor number with no undeleted row adds nothing.
							case 0:
								if(main_list.size()>0){
									// The header has ten fields that match the ten selected
									// columns; every line ends with ";" and CRLF.
									Bufstr.append("國家"+";"+"廠商編號"+";"+"廠商名稱"+";"+"手機"+";"+"GMAIL"+";"+"MSN"+";"+"折數%"+";"+"電郵"+";"+"地址"+";"+"備註"+";"+"\r\n");
									for(int x=0;x<main_list.size();x++){
										HashMap<String, Object> mapm=main_list.get(x);
										// edno is overwritten for each row, so after this export
										// it holds the last row's vendor number.
										edno=(String)mapm.get("tv_no");
										StringBuffer buf1 = new StringBuffer();
										buf1.append("select qc_country.NAME,qfact.FACTNO,qfact.FACTNAME,");
										buf1.append("qfact.MOBIL,qfact.GMAIL,qfact.MSN,qfact.DISCOUNT,qfact.EMAIL,qfact.ADDRESS,qfact.PS");
										buf1.append(" from qfact left join qc_country on (qfact.country=qc_country._ID) where qfact.FACTNO=? and qfact.STATE<>2 order by qfact.COUNTRY,qfact.FACTNO ");
										Cursor cs1 = db.rawQuery(buf1.toString(), new String[]{edno});
										if(cs1.getCount()>0){
											cs1.moveToFirst();
                                            // Columns 0 to 9 follow the order of the select list.
                                            // A null value is appended by StringBuffer as the text
                                            // "null".
                                            for(int y=0;y<10;y++){
											    Bufstr.append(cs1.getString(y)).append(";");
                                            }
                                            Bufstr.append("\r\n");
										}// end  if(cs1.getCount()>0)
										cs1.close();
									}
                                    outPut_bufStr();
								}
								break;
							// Exports every undeleted vendor ordered by COUNTRY and then FACTNO.
							// Through the left join, a vendor with no matching country gets null
							// in column 0.
							case 1:
                                StringBuffer buf1 = new StringBuffer();
                                Bufstr.delete(0, Bufstr.toString().length());

                                buf1.append("select qc_country.NAME,qfact.FACTNO,qfact.FACTNAME,");
                                buf1.append("qfact.MOBIL,qfact.GMAIL,qfact.MSN,qfact.DISCOUNT,qfact.EMAIL,qfact.ADDRESS,qfact.PS");
                                buf1.append(" from qfact left join qc_country on (qfact.country=qc_country._ID) where qfact.STATE<>2 order by qfact.COUNTRY,qfact.FACTNO ");
                                Cursor cs1 = db.rawQuery(buf1.toString(), null);
                                if(cs1.getCount()>0){
                                    Bufstr.append("國家"+";"+"廠商編號"+";"+"廠商名稱"+";"+"手機"+";"+"GMAIL"+";"+"MSN"+";"+"折數%"+";"+"電郵"+";"+"地址"+";"+"備註"+";"+"\r\n");

                                    while (cs1.moveToNext()) {
                                        for(int x=0;x<10;x++)
                                            Bufstr.append(cs1.getString(x)).append(";");
                                        Bufstr.append("\r\n");
                                    }
                                    outPut_bufStr();
                                }

                                cs1.close();
                            	// Emptied after sending, so the check after showDialog does not
                            	// send this export a second time.
                            	Bufstr.delete(0, Bufstr.toString().length());
								break;
						}//end switch
						db.close();
					}//end IDialog			 
				 });//end    DialogUtilis.showDialog
				
				 // Runs only if Bufstr holds text at the moment showDialog returns; it writes and
				 // shares the same file in the same way as outPut_bufStr.
				 if(Bufstr.toString().length()>0){
					try {
						Writer out = new BufferedWriter(new OutputStreamWriter(
								new FileOutputStream(myFilePath),"UTF-8"));
						     try{  out.write(Bufstr.toString()); 
						    }finally{ out.close();     }
					} catch (Exception e) {
					}	
						
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("image/jpeg");
					Uri U = Uri.parse("file://"+myFilePath);
					String     uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
					send.putExtra(Intent.ACTION_SENDTO, uriText);
					send.putExtra(Intent.EXTRA_STREAM, U);
					startActivity(Intent.createChooser(send, uriText));
				}// end  if(Bufstr.toString().length()>0)
			 
			 // Leaves Bufstr empty for the next press.
			 Bufstr.delete(0, Bufstr.toString().length());
			 }//end onClick
		});//end  btn_photo.setOnClickListener

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
										   long arg3) {
				String dlgMenu[];
                // The position is stored so that updateListView can restore the scroll and
                // mListener1 acts on this row.
                intItemSelected = arg2;

				HashMap<String, Object> map = main_list.get(intItemSelected);
                // Long taps use the vendor number as the edno that edit and delete act on.
                edno = (String) map.get("tv_no");

				dlgMenu = new String[]{getResources().getText(R.string.str_edit_it).toString(),
						getResources().getText(R.string.str_del_it).toString()
				};

				new AlertDialog.Builder(Qfactff.this)
						.setTitle(edno)
						.setItems(dlgMenu,mListener1)
						.setPositiveButton(R.string.str_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								return;
							}})
						.show();
				return true;
			}});



		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 點選廠商指標事件

			public void onItemClick(AdapterView<?> parent, View popupView, int position, long id) {
				String dlgMenu[];
				intItemSelected = position;
				HashMap<String, Object> map = main_list.get(intItemSelected);
                // The dialog title shows the vendor name; mListener3 replaces edno with the vendor
                // number from the same row before it acts.
                edno = (String) map.get("tv_name");

				// The item order fixes the which values in mListener3: 0 returns the vendor, 1
				// sends SMS, 2 sends email, 3 opens the report, 4 opens history, 5 sets the
				// default, 6 sends to the barcode printer, 9 dials and 10 prints "列印名條". Items 7
				// and 8 have no case.
				dlgMenu = new String[]{
				getResources().getText(R.string.str_f_9).toString(),
				getResources().getText(R.string.str_f_1).toString(),
				getResources().getText(R.string.str_f_2).toString(),
				getResources().getText(R.string.str_f_3).toString(),
				getResources().getText(R.string.str_f_4).toString(),
				getResources().getText(R.string.str_f_5).toString(),
				getResources().getText(R.string.str_f_6).toString(),
				getResources().getText(R.string.str_f_17).toString(),
				getResources().getText(R.string.str_f_18).toString(),
				getResources().getText(R.string.str_f_0).toString(),
						"列印名條"
				};

				new AlertDialog.Builder(Qfactff.this)
						.setTitle(edno)
						.setItems(dlgMenu,mListener3)
						.setPositiveButton(R.string.str_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								return;
							}})
						.show();
			}

		});
	}

	/**
	 * Writes Bufstr as UTF-8 to myFilePath, then offers the file to a share chooser; an empty
	 * buffer does nothing.
	 */
	private void outPut_bufStr() {
		if(Bufstr.toString().length()>0){
		    // A write failure is swallowed, so the chooser still opens even if the file was not
		    // written.
		    try {
		    	Writer out = new BufferedWriter(new OutputStreamWriter(
		    			new FileOutputStream(myFilePath),"UTF-8"));
		    	     try{  out.write(Bufstr.toString()); 
		    	    }finally{ out.close();     }
		    	
		     } catch (Exception e) {
		     }	
		     	
		     Intent send = new Intent(Intent.ACTION_SEND);
		     send.setType("image/jpeg");
		     Uri U = Uri.parse("file://"+myFilePath);
		     String     uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
		     send.putExtra(Intent.ACTION_SENDTO, uriText);
		     send.putExtra(Intent.EXTRA_STREAM, U);
		     startActivity(Intent.createChooser(send, uriText));
		}// end  if(Bufstr.toString().length()>0)
	}

    private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				// Edit: before AddCompany opens in SEARCH mode, EMPID values that are null, the
				// text 'nul', or anything other than '0' and '1' are set to '1' across the whole
				// table.
				case 0:
					SQLiteDatabase db2 = Utilis.getDB(Qfactff.this);
					db2.execSQL("update QFACT set EMPID='1' where EMPID isnull or EMPID='nul' or (EMPID<>'0' and EMPID<>'1')");
					db2.close();
					Intent intent = new Intent();
					intent.putExtra("mode", QFactfMode.SEARCH);
					intent.putExtra("factno", edno);
					intent.setClass(Qfactff.this, AddCompany.class);
					startActivityForResult(intent, RESULT_QFACT);
					break;
				case 1:
					// Deletion is offered only while more than one row is listed; with one row or
					// none, this choice does nothing.
					if (records>1) {
						final String[] deleItem=new String[]{getResources().getText(R.string.str_delok).toString(),
								getResources().getText(R.string.str_delno).toString()};
						new AlertDialog.Builder(Qfactff.this)
								.setTitle(edno)
								.setItems(deleItem,mListener2)
								.setPositiveButton(R.string.str_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												return;
											}})
								.show();
					}
				break;
			}
        }
    };

    private DialogInterface.OnClickListener mListener2 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
			// which 0 is the confirm item; the other item and the cancel button do nothing.
			if (which==0){
				try{
					SQLiteDatabase db = Utilis.getDB(Qfactff.this);
					// of_line==0 removes the row for good. Otherwise STATE '2' hides the row from
					// every list query, and DBCloud.aa1_aa0_qfact is called afterwards.
					if (of_line == 0){
						db.execSQL("delete from qfact where FACTNO =?", new Object[]{edno});
					}else{
						db.execSQL("update qfact set STATE='2' where FACTNO =?", new Object[]{edno});
						DBCloud.aa1_aa0_qfact(Qfactff.this);
					}
					Toast.makeText(Qfactff.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
					StringBuffer mySqlBuf = new StringBuffer();
					mySqlBuf.append("select * from qfact where state<>'2' order by FACTNO LIMIT 300");
					Cursor cs = db.rawQuery(mySqlBuf.toString(), null);
					if(cs.getCount()>0){
						// At this point records still holds the count from before the delete;
						// updateListView then resets it from this cursor.
						if (records > 0){
							updateListView(Qfactff.this,cs);
						}
					}else{
						// If the delete left no undeleted vendors, AddCompany opens in NORMAL mode
						// so one can be added.
						Intent intent = new Intent();
						intent.putExtra("mode", QFactfMode.NORMAL);
						intent.putExtra("factno", edno);
						intent.setClass(Qfactff.this, AddCompany.class);
						startActivityForResult(intent, RESULT_QFACT);
					}
					db.close();
					cs.close();
				}catch (Exception e) {
					// Any failure in the delete, the reload or the sync shows this failure toast
					// instead of the success one.
					Toast.makeText(Qfactff.this, "刪除資料失敗", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
        }
    };//end mListener

    private DialogInterface.OnClickListener mListener3 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	Intent intent = new Intent();
            // A local path that shadows the CSV field; cases 1 and 2 serialize the message list to
            // this file.
            String       myFilePath = SD_PATH +pathName+ "/cu_albun.lst";

			HashMap<String, Object> map = main_list.get(intItemSelected);
			ArrayList<HashMap<String, Object>> albun_list = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> maps = new HashMap<String, Object>();
            // Acts on the vendor number of the tapped row, even though the item click stored the
            // name in edno.
            edno = (String) map.get("tv_no");

			SQLiteDatabase db = Utilis.getDB(Qfactff.this);
			StringBuffer mBuf = new StringBuffer();
			StringBuffer sPrintB = new StringBuffer();
			mBuf.append("select * from qfact where FACTNO=?");
			Cursor cs = db.rawQuery(mBuf.toString(),new String[]{edno});
			// Relies on the vendor still existing; an empty cursor makes the column reads below
			// throw.
			cs.moveToFirst();

			String edname = cs.getString(cs.getColumnIndex("FACTNAME"));
			String edemail = cs.getString(cs.getColumnIndex("EMAIL"));
			String edmobil = cs.getString(cs.getColumnIndex("MOBIL"));
			String edbankname = cs.getString(cs.getColumnIndex("BANKNAME"));
			// TRADETYPE must be between 0 and 6 to index tradeStr.
			String s1=tradeStr[cs.getInt(cs.getColumnIndex("TRADETYPE"))];
			String edaddress = cs.getString(cs.getColumnIndex("ADDRESS"));
			String edps = cs.getString(cs.getColumnIndex("PS"));
			cs.close();
			db.close();

			switch (which) {
				// Returns the vendor number and mobile to the caller with RESULT_OK and closes the
				// browser.
				case 0:
					intent.putExtra("mode", QFactfMode.NORMAL);
					intent.putExtra("qfact_key", edno);
					intent.putExtra("fact_ph", edmobil);
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 1:
					// Builds a one-entry list of maps (number, name, mobile, email, empty bars and
					// pics) and serializes it with ObjectOutputStream. Qsms_one then receives
					// "path,sms" in the Qsms extra. If the write fails, the case ends without
					// starting Qsms_one.
					if (edmobil.length() > 0) {

						File myFile = new File(myFilePath);
						maps.put("eno", edno);
						maps.put("ename", edname);
						maps.put("emobil", edmobil);
						maps.put("eemail", edemail);
						maps.put("ebars", "");
						maps.put("epics", "");
						albun_list.add(maps);

						if (albun_list.size() > 0) {
							try {
								FileOutputStream istream = new FileOutputStream(myFilePath);
								ObjectOutputStream os = new ObjectOutputStream(istream);
								if (albun_list != null && albun_list.size() > 0) {
									os.writeObject(albun_list);
								}
								os.close();
								istream.close();
							} catch (Exception e) { break; }
							bundle = new Bundle();
							bundle.putString("Qsms", myFilePath + ",sms");
							intent.setClass(Qfactff.this, Qsms_one.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
					break;
				case 2:
					// The email needs an '@' after at least one character: "a@b" passes and "@b"
					// does not. The list is built as in case 1 and passed on as "path,email".
					if (edemail.length() > 0 && edemail.indexOf("@")>0) {
						File myFile = new File(myFilePath);
						maps.put("eno", edno);
						maps.put("ename", edname);
						maps.put("emobil", edmobil);
						maps.put("eemail", edemail);
						maps.put("ebars", "");
						maps.put("epics", "");
						albun_list.add(maps);
						if (albun_list.size() > 0) {
							try {
								FileOutputStream istream = new FileOutputStream(myFilePath);
								ObjectOutputStream os = new ObjectOutputStream(istream);
								if (albun_list != null && albun_list.size() > 0) {
									os.writeObject(albun_list);
								}
								os.close();
								istream.close();
							} catch (Exception e) { break; }
							bundle = new Bundle();
							bundle.putString("Qsms", myFilePath + ",email");
							intent.setClass(Qfactff.this, Qsms_one.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
					break;
				// Opens QRep_02 with the value 10, the department read at construction, and this
				// vendor as the user.
				case 3:
					intent.putExtra("QRep_Dept", mDept);  //部門別
					intent.putExtra("QRep_02", 10);
					intent.putExtra("QRep_who", "QFactff");    //來自哪一程式
					intent.putExtra("QRep_user", edno);

					intent.setClass(Qfactff.this, QRep_02.class);
					startActivity(intent);
					break;
				// Opens QHis with kind 10 and mode 0 for this vendor, with an empty goods value.
				case 4:
					intent.putExtra("QHis_kind", Utilis.toInt(mKind));
					intent.putExtra("QHis_mode", 0);
					intent.putExtra("QHis_User", edno);
					intent.putExtra("QHis_Goods", "");
					intent.setClass(Qfactff.this, QHis.class);
					startActivity(intent);
					break;
				case 5:
					// Saves the vendor number and name under INIH, passing nKind/10, which is 1,
					// to Utilis.putIni.
					Utilis.putIni(Qfactff.this, "INIH", "USER", edno, nKind/10);

					Utilis.putIni(Qfactff.this, "INIH", "USERNAME", edname, nKind/10);
					Toast.makeText(Qfactff.this, edno+"/"+edname+"  成功預設為交易對象", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					// Builds a CRLF-separated text block for the barcode printer from the vendor's
					// number, name, mobile, email, address and note.
					sPrintB.delete(0, sPrintB.toString().length());
					sPrintB.append("^K"+"QCUST"+sepa);
					sPrintB.append(edno+"/"+edname+sepa);
					sPrintB.append("$"+edno+sepa);
					sPrintB.append("M:"+edmobil+sepa);
					sPrintB.append("E: "+edemail+sepa);
					sPrintB.append("W:"+edaddress+sepa);
					sPrintB.append("PS:"+edps+sepa);
					sPrintB.append("E"+sepa);
					sPrintB.append("~P1"+sepa);

					// The block is also saved to a file under SD_PATH joined with the YEAR
					// setting. A write failure is only logged, and the network send still runs.
					String batchFile= SD_PATH+Utilis.getIni(Qfactff.this, "SYS", "YEAR", 6)+File.separator + "cwbuyer_barprint.txt";
					File myFile = new File(batchFile);
					try {
						BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
						if(sPrintB.toString()!=null && sPrintB.toString().length()>0){
							bw.write(sPrintB.toString());
						}
						bw.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// The printer's address and port come from the BAR_IP setting read with
					// arguments 2 and 3; the connection waits at most 2000 ms.
					String address = Utilis.getIni(Qfactff.this, "SYS", "BAR_IP", 2);
					int port = Utilis.toInt( Utilis.getIni(Qfactff.this, "SYS", "BAR_IP", 3));

					{ // own block, so this socket is out of scope in case 10
					Socket socket = new Socket();
					try {
						int timeoutConnection = 2000;
						Utilis.connect(socket, address, port, timeoutConnection);
						DataOutputStream out = new DataOutputStream(socket.getOutputStream());
						// The text is sent as BIG5 bytes. Each failure type shows its own toast,
						// and the finally block closes the socket as well.
						byte[] data = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");
						Utilis.write(out, data);
						socket.close();
						Toast toast1=Toast.makeText(Qfactff.this, "已成功傳送資訊到條碼機!!" , Toast.LENGTH_LONG);
						toast1.show();
					}
					catch (UnknownHostException e1) {
						Toast toast = Toast.makeText(Qfactff.this, "InetAddress物件建立失敗!!", Toast.LENGTH_LONG);
						toast.show();
					} catch (SocketException e) {
						Toast toast = Toast.makeText(Qfactff.this, "socket建立失敗", Toast.LENGTH_LONG);
						toast.show();
					} catch (IOException e) {
						Toast toast = Toast.makeText(Qfactff.this, "傳送失敗", Toast.LENGTH_LONG);
						toast.show();
					} finally {
						try {
							socket.close();
						} catch (IOException e2) {
						}
					}
					}
					break;
				// Dials through ACTION_VIEW with a tel: URI, and only when a mobile number exists.
				case 9:
					if(edmobil.length()>0){
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("tel:" + edmobil));
						startActivity(intent);
					}
					break;
				// Builds a command script from the vendor's number, name, address and mobile and
				// the sender from USER COMPANY (arguments 1 and 4). It sends the script to the
				// printer whose address and port come from BAR_IP with arguments 4 and 5.
				case 10:
					mBuf.delete(0, mBuf.toString().length());
					sPrintB.delete(0, sPrintB.toString().length());
					sPrintB.append("^Q230,0,0"+sepa);//一開始一定使用^Q指令定義標籤尺吋
					sPrintB.append("^W56"+sepa);//定義標籤寬度
					sPrintB.append("^H10"+sepa);//列印頭溫度
					sPrintB.append("^P1"+sepa);
					sPrintB.append("^S4"+sepa);//速度
					sPrintB.append("^AD"+sepa);
					sPrintB.append("^C1"+sepa);
					sPrintB.append("^R0"+sepa);
					sPrintB.append("~Q+0"+sepa);
					sPrintB.append("^O0"+sepa);
					sPrintB.append("^D0"+sepa);
					sPrintB.append("^E11"+sepa);
					sPrintB.append("~R20"+sepa);
					sPrintB.append("^L"+sepa);
					sPrintB.append("Dy2-me-dd"+sepa);
					sPrintB.append("Th:m:s"+sepa);

					sPrintB.append("AZ,320,98,6,6,0,1,"+edno+"-"+edname+" 收"+sepa);
					sPrintB.append("AZ,424,96,2,2,0,1,"+edaddress+"-"+edmobil+" 收"+sepa);
					sPrintB.append("AZ,96,266,3,3,0,1,"+Utilis.getIni(Qfactff.this, "USER", "COMPANY", 1)+"/"+Utilis.getIni(Qfactff.this, "USER", "COMPANY", 4)+"寄"+sepa);
					sPrintB.append("E"+sepa);

					// As in case 6, a failure to reach this printer shows a message.
					if(sPrintB.toString().length()>0){
						String address1 = Utilis.getIni(Qfactff.this, "SYS", "BAR_IP", 4);
						int port1 = Utilis.toInt( Utilis.getIni(Qfactff.this, "SYS", "BAR_IP", 5));

						Socket socket = new Socket();
						try {
							int timeoutConnection = 2000;
							Utilis.connect(socket, address1, port1, timeoutConnection);
							DataOutputStream out = new DataOutputStream(socket.getOutputStream());
							byte[] data = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");
							Utilis.write(out, data);
							socket.close();
							Toast toast1=Toast.makeText(Qfactff.this, "已成功傳送名條到條碼機!!" , Toast.LENGTH_LONG);
							toast1.show();
						}
						catch (UnknownHostException e1) {
							Toast.makeText(Qfactff.this, "InetAddress物件建立失敗!!", Toast.LENGTH_LONG).show();
						} catch (SocketException e) {
							Toast.makeText(Qfactff.this, "socket建立失敗", Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							Toast.makeText(Qfactff.this, "傳送失敗", Toast.LENGTH_LONG).show();
						} finally {
							try {
								socket.close();
							} catch (IOException e2) {
							}
						}
					}
					break;
			}
        }
    };//end mListener

	/**
	 * Reloads the three country lists from qc_country. An exception partway through is swallowed
	 * and leaves the lists partly filled.
	 */
	public void getCountryData(Context context) {
		if (mCountryIdList!=null){
			mCountryIdList.clear();
		}
		if (mCountryList!=null){
			mCountryList.clear();
		}
		if (mCountryIcon!=null){
			mCountryIcon.clear();
		}
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID",null);
		if(cursor!=null){
			try {
				//有資料時
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					// Walks the rows by index after moveToFirst and adds to all three lists
					// together, so they stay aligned entry for entry.
					for(int i=0;i<cursor.getCount();i++){
						int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						String _pic = cursor.getString(cursor.getColumnIndex("PIC"));
						String _name = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIdList.add(Integer.valueOf(id));
						mCountryIcon.add(_pic);
						mCountryList.add(_name);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
		}
		db.close();
		cursor.close();
	}

	/**
	 * Turns a fresh cursor into main_list rows and rebinds the adapter. Reading starts with
	 * moveToNext, so the cursor must still be before its first row. With an empty cursor,
	 * main_list and the adapter stay as they were.
	 */
	private void updateListView(Context context,Cursor cs){
        int record = 0;
		if(cs.getCount()>0){
			main_list = new ArrayList<HashMap<String, Object>>();
			while(cs.moveToNext()){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("tv_no", cs.getString(cs.getColumnIndex("FACTNO")));
				map.put("tv_name", cs.getString(cs.getColumnIndex("FACTNAME")));
				// The "tv_email" key is filled from the ADDRESS column.
				map.put("tv_email", cs.getString(cs.getColumnIndex("ADDRESS")));
				map.put("tv_bankname", cs.getString(cs.getColumnIndex("BANKNAME")));
				map.put("tv_mobil", cs.getString(cs.getColumnIndex("MOBIL")));
				int gtrade = cs.getInt(cs.getColumnIndex("TRADETYPE"));
				// For example, TRADETYPE 1 with DISCOUNT "85" gives tradeStr[1] + "(85)" + the
				// str_discount text.
				map.put("tv_trade",tradeStr[gtrade]+"("+cs.getString(cs.getColumnIndex("DISCOUNT"))+")"+getResources().getText(R.string.str_discount));
				map.put("iv_pics", null);
				// getInt is boxed to Integer, so indexOf matches by value. An unknown country id
				// gives -1, and the row gets no icon.
				int cindex=mCountryIdList.indexOf(cs.getInt(cs.getColumnIndex("COUNTRY")));
				if(cindex>=0){
					map.put("iv_country", mCountryIcon.get(cindex));
				}else{
					map.put("iv_country", null);
				}

				map.put("tv_picn",cs.getString(cs.getColumnIndex("PIC")));
				main_list.add(map);

				// A new adapter is made for each row over the same main_list, so the last one
				// bound shows all rows.
				mMyAdapter = new MyAdapter1(context,
						main_list,
						new String[]{"tv_no","tv_name","tv_email","tv_bankname","tv_mobil","tv_trade","iv_pics","iv_country","tv_picn"},
						new int[]{R.id.textview,R.id.textview2,R.id.textview5,R.id.textview6,R.id.textview7,R.id.textview1,R.id.imageView1,R.id.imageView2,0});
				mListView.setAdapter(mMyAdapter);//将MyAdapter，绑入ListView
				record++;
			}
			mMyAdapter.notifyDataSetChanged();
	    }
		// The count is capped at 300 by the LIMIT in every caller's query.
		records = cs.getCount();
        // Restores the earlier tap position only if it still exists in the new list.
        if(intItemSelected>=0 && intItemSelected<records){
            mListView.setSelection(intItemSelected);
        }
	}
    /** 搜尋資料 */
    private void searched() {
        // Empty text does nothing, which is why clearing the box keeps the results already shown.
        if (edSearch01.getText().toString().length() > 0) {
			SQLiteDatabase db = Utilis.getDB(Qfactff.this);
			int catched=0;
            StringBuffer mySqlBuf = new StringBuffer();
        
            /** 依編號搜尋 */
            mySqlBuf.append("select * from qfact");
            // Tries FACTNO, then FACTNAME, MOBIL, EMAIL and PS, each as a contains match on the
            // trimmed text, and stops at the first column with any hit. For example, "0912" that
            // matches no number or name but does match a mobile lists those mobile matches.
            mySqlBuf.append(" where FACTNO  like ?");
    		if(mCountryId!= 0){
    			mySqlBuf.append(" and COUNTRY='"+mCountryId+"'");
    		}
    		mySqlBuf.append(" and STATE<>'2' order by FACTNO LIMIT 300");
          	Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{"%"+edSearch01.getText().toString().trim()+"%"});
        	if (cs.getCount() > 0) catched=1;
        		/** 依中文/英文搜尋 */
            if(catched==0){
            	mySqlBuf.delete(0, mySqlBuf.toString().length());
            	mySqlBuf.append("select * from qfact");
            	mySqlBuf.append(" where  FACTNAME  like ?");
        		if(mCountryId!= 0){
        			mySqlBuf.append(" and COUNTRY='"+mCountryId+"'");
        		}
            	mySqlBuf.append(" and STATE<>'2' order by FACTNO LIMIT 300");
              	cs = db.rawQuery(mySqlBuf.toString(), new String[]{"%"+edSearch01.getText().toString().trim()+"%"});
            	if (cs.getCount() > 0) catched=1;
            }
            /** 依手機搜尋 */
            if(catched==0){
            	mySqlBuf.delete(0, mySqlBuf.toString().length());
            	mySqlBuf.append("select * from qfact");
            	mySqlBuf.append(" where MOBIL  like ?");
        		if(mCountryId!= 0){
        			mySqlBuf.append(" and COUNTRY='"+mCountryId+"'");
        		}
            	mySqlBuf.append(" and STATE<>'2' order by FACTNO LIMIT 300");
              	cs = db.rawQuery(mySqlBuf.toString(), new String[]{"%"+edSearch01.getText().toString().trim()+"%"});
            	if (cs.getCount() > 0) catched=1;
            }
            /** 依電郵搜尋 */
            if(catched==0){
            	mySqlBuf.delete(0, mySqlBuf.toString().length());
            	mySqlBuf.append("select * from qfact");
            	mySqlBuf.append(" where EMAIL  like ?");
        		if(mCountryId!= 0){
        			mySqlBuf.append(" and COUNTRY='"+mCountryId+"'");
        		}
            	mySqlBuf.append(" and STATE<>'2' order by FACTNO LIMIT 300");
              	cs = db.rawQuery(mySqlBuf.toString(), new String[]{"%"+edSearch01.getText().toString().trim()+"%"});
            	if (cs.getCount() > 0) catched=1;
            }
            /** 依備註搜尋 */
            if(catched==0){
            	mySqlBuf.delete(0, mySqlBuf.toString().length());
            	mySqlBuf.append("select * from qfact");
            	mySqlBuf.append(" where PS  like ?");
        		if(mCountryId!= 0){
        			mySqlBuf.append(" and COUNTRY='"+mCountryId+"'");
        		}
            	mySqlBuf.append(" and STATE<>'2' order by FACTNO LIMIT 300");
              	cs = db.rawQuery(mySqlBuf.toString(), new String[]{"%"+edSearch01.getText().toString().trim()+"%"});
            	if (cs.getCount() > 0) catched=1;
            }
				// records follows the last query run, so it becomes 0 when nothing matched while
				// the list still shows the earlier rows.
				records = cs.getCount();
				if (catched==1){
					// In SEARCHEDGOBACK mode, exactly one match goes straight back to the caller;
					// more matches are listed so the user can choose.
					if ( nMode==QFactfMode.SEARCHEDGOBACK && records==1){
						Intent intentS=new Intent();
						cs.moveToFirst();
						intentS.putExtra("qfact_key",cs.getString(cs.getColumnIndex("FACTNO")));
						setResult(RESULT_OK,intentS);
						db.close();
						cs.close();
						finish();
					}else{
						updateListView(Qfactff.this,cs);
					}
				}
			db.close();
			cs.close();
        }
    }
    //*******************************************************************************************
	@Override
	protected void onResume() {
		super.onResume();
		// Calls DBCloud.aa0_aa1_auto_qfact each time the activity returns to the foreground,
		// including the first start.
		DBCloud.aa0_aa1_auto_qfact(Qfactff.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
