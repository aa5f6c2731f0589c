/*
 * A main menu activity that guards startup, routes to the other screens and runs an employee time
 * clock. onCreate acts only when the "CWBuyer" folder exists on external storage. It then keeps
 * the registration and trial values in the SYS/IMEI INI entry in step with shared preferences,
 * clears old import files, initializes preferences and the database, and shows the trial status in
 * the title. onResume asks for storage permission first; if the folder is still missing it offers
 * a first install, where initZipPref runs initPic on a worker thread and then calls recreate().
 * Tclock looks up an employee and writes punch rows to the local qemp table. When online,
 * cloudClock also posts to a server, and mHandlerQRC_00 parses the reply using the same shared
 * fields (work, Stat, aEmpID, aEmpName).
 */
package com.example.pupumeow.test.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.DateAdapter;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.KeySet;
import com.example.pupumeow.test.lib.AppUtil;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.QMacc;
import com.example.pupumeow.test.lib.QRep_05;
import com.example.pupumeow.test.lib.SQLite;
import com.example.pupumeow.test.lib.Utilis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Every clickable menu view shares the MainClick dispatcher, and the time-clock dialog's listeners
 * share the instance fields below, so a value set in one callback is read by a later one.
 */
public class MainMenu extends Activity {

    /**
     * The message code cloudClock's worker thread uses to hand the server's response body to
     * mHandlerQRC_00 on the UI thread.
     */
    protected static final int REFRESH_DATA = 1;
    /**
     * The Wi-Fi MAC address read in onCreate. It is written to position 4 of the SYS/IMEI entry
     * and passed to AppUtil.initPref_err.
     */
    String mac = null;
    /**
     * Shared endpoint holder that several callers overwrite. onResume sets it just before
     * mupdate_qc, which reads it, and cloudClock sets it again on every request.
     */
    String uriAPI = null;
    private String uriAPIpath = "";
    /**
     * The external storage root. The "CWBuyer" folder under it marks an existing install, and
     * initPic unpacks its archive into this root.
     */
    String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Blocking spinner shown by cloudClock; the worker thread's finally block dismisses it whether
     * the request succeeds or not.
     */
    public ProgressDialog myDialog = null;
    String mCloud = "";
    /**
     * Holds the database user version that initDB reads.
     */
    public int CWVersion = 22;
    /**
     * Shared by initPref (a cancelable error notice) and initZipPref (a non-cancelable install
     * spinner that its handler dismisses), so only the most recent one is held.
     */
    ProgressDialog mProgress = null;
    /**
     * Index of the item last checked in the tool dialog. It is also passed as the initially
     * checked item, so the choice carries over between openings.
     */
    private int mDatabaseChoice = 0;
    /**
     * Stat is -1 when no employee has been found, otherwise a status code from 0 to 9; any punch
     * requires Stat >= 0. work picks the server endpoint and how the reply is parsed: 0 is an
     * employee lookup, 1 is a punch.
     */
    int Stat = -1, work;//-1為空
    /**
     * Time-clock state shared by the dialog listeners and the reply handler. theD is the punch
     * date, Ttime and TSec are the hour and minute, and SQL is reused for several queries.
     */
    String aEmpID = "", aEmpName = "", theD = "", Ttime = "", TSec = "", SQL = "";
    /**
     * Default shift start and end. They are replaced by SYS/DEV positions 7 and 8 when those are
     * non-empty, and by a matching shift row at punch time. They are never reset, so a later punch
     * starts from the last values used.
     */
    String goD = "12:00", outD = "24:00";
    /**
     * sala is the tolerance copied from a shift row's GPSLA column into new punch rows. radio
     * records the selected option: 0 on duty, 1 off duty, 2 report.
     */
    int sala = 120, radio = 0;
    /**
     * Bind values for the punch update: index 0 is QEMPID and index 1 is MOBIL (the date).
     */
    String[] args = {"", ""};
    String theT = "";
    /**
     * Calendar.DAY_OF_WEEK of theD, from 1 (Sunday) to 7 (Saturday). It selects the shift row by
     * MOBIL and is stored in PS.
     */
    int Wday = 1;
    /**
     * Parallel value and field-name lists, each joined with ';', which cloudClock pairs up by
     * index. Both must hold the same number of entries, and values must not contain ';'.
     */
    StringBuffer bfstr = new StringBuffer(), bfstrF = new StringBuffer();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1001 && resultCode != RESULT_OK){
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setTitle(getString(R.string.app_name_version));

        ((LinearLayout) findViewById(R.id.layout_insert)).setOnClickListener(new MainClick());
        ((LinearLayout) findViewById(R.id.layout_psetting)).setOnClickListener(new MainClick());
        ((LinearLayout) findViewById(R.id.layout_csetting)).setOnClickListener(new MainClick());
        ((LinearLayout) findViewById(R.id.layout_manage)).setOnClickListener(new MainClick());
        ((LinearLayout) findViewById(R.id.layout_transfer)).setOnClickListener(new MainClick());
        ((LinearLayout) findViewById(R.id.layout_maintain)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_tool)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_setting)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_account)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_macc)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_clockx)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        //mac
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mac = wm.getConnectionInfo().getMacAddress();

        String DB_CHECK = DATABASE_PATH + File.separator + "CWBuyer";
        File myDataPath = new File(DB_CHECK);

        if (myDataPath.exists()) {
            // The IMEI entry's position 1 is compared with a fixed value to pick the copy
            // direction. When they differ, preferences are restored from the INI's comma list;
            // when equal, preferences are copied into the INI. INI positions are 1-based and the
            // split array is 0-based: position 5 (first date) is imei[4], 6 is imei[5], 1 is
            // imei[0], 2 is imei[1], 3 is imei[2], 4 is imei[3] and 8 is imei[7].
            if(!Utilis.getIni(this, "SYS", "IMEI",1).equalsIgnoreCase("9999999999")){
                String[] imei = Utilis.getIni(this, "SYS", "IMEI",9).split(",");

                // Restore runs only while pref_sign is "1". It needs at least eight comma entries,
                // since imei[7] is read.
                if(Utilis.getStringSet(this,"pref_sign","").equalsIgnoreCase("1")){//付費備份
                    Utilis.setStringSet(this,"pref_limit_time_first",imei[4]);
                    Utilis.setStringSet(this,"pref_limit_time_last",imei[5]);
                    Utilis.setStringSet(this,"pref_mac",imei[2]);
                    // Position 4 always receives this device's current MAC, so the INI follows the
                    // running device rather than the stored imei[3].
                    Utilis.putIni(this, "SYS", "IMEI",mac,4);

                    // Replacing pref_sign with imei[7] normally moves it away from "1", so this
                    // restore branch does not repeat on the next launch.
                    Utilis.setStringSet(this,"pref_sign",imei[7]);//新簽到日期
                    Utilis.setStringSet(this,"pref_limit_time_zone",imei[0]);//時間
                    Utilis.setStringSet(this,"pref_limit_time_zonb",imei[1]);//分鐘

                    Utilis.setStringSet(this,"reminder_chk_date",imei[7]);//最新的限時日期

                    AppUtil.isRegSuccess(this);// paid only when the restored registration code checks out
                }else{
                    // When the stored last-use date (today if missing) differs from the INI's
                    // imei[5], a warning about a swapped database is shown. Startup still
                    // continues, and reCNT runs in either case.
                    if(!Utilis.getStringSet(this, "pref_limit_time_last", Utilis.getCurrentDate()).equalsIgnoreCase(imei[5]))
                        Toast.makeText(this, "系統已置換了,不同的資料庫,可能涉及侵權問題!!", Toast.LENGTH_SHORT).show();

                    Utilis.reCNT(this);
                }
            }else{
                // Reverse direction: each missing preference is written as today's date, and
                // position 4 again gets the current MAC.
                Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"pref_limit_time_first", Utilis.getCurrentDate()),5);
                Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"pref_limit_time_last", Utilis.getCurrentDate()),6);
                Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"pref_limit_time_zone", Utilis.getCurrentDate()),1);
                Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"pref_limit_time_zonb", Utilis.getCurrentDate()),2);
                Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"pref_mac", Utilis.getCurrentDate()),3);
                Utilis.putIni(this, "SYS", "IMEI", mac,4);
                Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"reminder_chk_date", Utilis.getCurrentDate()),8);
            }

            //--------------------------------------------------------------------------------------------------
            // pref

            mAdapter = new DateAdapter(this);
            // The date list adapter is only created in this branch, which onResume's refresh
            // relies on.
            ListView list = (ListView) findViewById(R.id.list_date);
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0,View arg1,int pos, long arg3) {
                    Utilis.runVibrate(MainMenu.this);
                    Intent intent = new Intent();
                    // In DEPT position 5 mode "0", rows 0, 1 and 2-or-later open QPosff with
                    // search codes 101, 102 and 103. In any other mode, every row uses 101.
                    if(Utilis.getIni(MainMenu.this, "SYS", "DEPT",5).equalsIgnoreCase("0")){
                        if(pos ==0) {
                            intent.putExtra(KeySet.KEY_SEARCH, 101);//狀態
                        }else if(pos ==1) {
                            intent.putExtra(KeySet.KEY_SEARCH, 102);//待匯
                        } else {
                            intent.putExtra(KeySet.KEY_SEARCH, 103);//待付
                        }
                    }else{
                        intent.putExtra(KeySet.KEY_SEARCH, 101);
                    }
                    intent.putExtra("search_dept", "SOS");

                    // QPosff gets 31 when DEPT positions 1 and 6 differ and 30 when they match;
                    // MainClick's insert button uses the same rule.
                    if (!Utilis.getIni(MainMenu.this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(MainMenu.this, "SYS", "DEPT", 6))) {
                        intent.putExtra("QPosff", 31);
                    } else {
                        intent.putExtra("QPosff", 30);
                    }
                    intent.setClass(MainMenu.this, QPosff.class);
                    startActivity(intent);
                }
            });

            // clear old "buyer" files from the import folder
            File dnPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/IMPORT/20123");
            // Each launch either creates the import folder or deletes every file in it whose name
            // contains "buyer". The null check covers listFiles failing.
            if(!dnPath.exists()){
                dnPath.mkdirs();
            }else{
                File[] file = dnPath.listFiles();

                for (int i = 0; file != null && i < file.length; i++) {
                    if (file[i].getName().indexOf("buyer") >= 0) {
                        Utilis.DeleteFile(dnPath + File.separator +file[i].getName());
                    }
                }
            }

            //---------------------------------------------------------------------
            initPref();
            initDB();
            String limitLast=  Utilis.getStringSet(this, "pref_limit_time_last", Utilis.getCurrentDate());

            if(Utilis.getIntSet(this, "pay_state",0) == 0) {
                setTitle(getString(R.string.app_name_version) + "  試用期限:" + limitLast);
            }
//---------------------------------------------------------------------
            if(Utilis.compareTime(limitLast, Utilis.getCurrentDate())<=0 && Utilis.getIntSet(this, "pay_state",0) == 0){
                setTitle(getString(R.string.app_name_version) + " 試用已到期");
            }
//---------------------------------------------------------------------
            // password
            String pass = Utilis.getStringSet(this, "password_preference", "");
            // A non-empty stored password opens APassword with request 1001; onActivityResult
            // closes the menu if it does not return RESULT_OK.
            if (pass != null && pass.length() > 0) {
                Intent intent = new Intent();
                intent.setClass(this, APassword.class);
                startActivityForResult(intent, 1001);
            }

            // The list is shown and refreshed only in DEPT position 5 mode "0". INVISIBLE hides it
            // but keeps its layout space.
            if(Utilis.getIni(MainMenu.this, "SYS", "DEPT",5).equalsIgnoreCase("0")){
                ((ListView) findViewById(R.id.list_date)).setVisibility(View.VISIBLE);
                mAdapter.refresh(MainMenu.this);
            }else{
                ((ListView) findViewById(R.id.list_date)).setVisibility(View.INVISIBLE);
            }
        }//db exists
    }

    DateAdapter mAdapter = null;
    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_CODE_CONTACT=101;
            String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for(String str : permissions){
                if (this.checkSelfPermission(str) !=  PackageManager.PERMISSION_GRANTED){
                 //參數一：權限的陣列
                //參數二 ：偵測的代號
                    requestPermissions(permissions,REQUEST_CODE_CONTACT);
                    return;
                }
            }
            //若沒有要詢問的權限、或是都允許了，則進行檔案存取
        }

        //----------------------------------------------------------------
        try {
            String DB_CHECK = DATABASE_PATH + File.separator + "CWBuyer";
            File myDataPath = new File(DB_CHECK);

            if (!myDataPath.exists()) {
                // Missing folder: option 0 leads to the second confirmation in initZipPref, and
                // option 1 closes the app.
                DialogUtilis.showDialog(this, "警告!!系統因找不到資料庫將初始化", -1, new String[]{"全新的安裝(警告:原有資料將全部遺失)", "可能太快開啟了銷售王,結束後,稍後再進場"}, new IDialog() {
                            @Override
                            public void onDialogFinish(int pos, String choice) {
                                switch (pos) {
                                    case 0:
                                        initZipPref();
                                        break;
                                    case 1:
                                        finish();
                                        break;
                                }
                            }
                        }
                );
            } else {
                if(Utilis.haveInternet(this)) {
                    // The user update runs only when IMEI position 7 as an integer is a multiple
                    // of 66. For example, 132 and 0 trigger it and 133 does not.
                    if(Utilis.toInt(Utilis.getIni(this, "SYS", "IMEI", 7)) % 66 == 0)//網路數據
                        DBCloud.user_update(this);

                    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
                    // A non-zero IMPORT position 3 builds the base URL from the first two entries
                    // of the IMPORT list (host, then path). uriAPI must be set before mupdate_qc,
                    // which posts to it.
                    if(of_line!=0) {
                        String[] imp = Utilis.getIni(this, "SYS", "IMPORT", 9).split(",");
                        uriAPIpath = "http://" + imp[0] + "/" + imp[1];
                        uriAPI = uriAPIpath + "/mupdate_yn.php";
                        mupdate_qc(imp[1], "0", "130101");
                    }
                }

                // Refreshes the date list on every resume so it reflects changes made on other
                // screens.
                if(Utilis.getIni(MainMenu.this, "SYS", "DEPT",5).equalsIgnoreCase("0")){
                    ((ListView) findViewById(R.id.list_date)).setVisibility(View.VISIBLE);
                    mAdapter.refresh(MainMenu.this);
                }else{
                    ((ListView) findViewById(R.id.list_date)).setVisibility(View.INVISIBLE);
                }
            }//if db exists
        } catch (Exception e) {
            // Any exception in the resume checks is only logged, so the menu stays open.
            Log.i("DB", "DB_DIR_Exception: " + e.toString());
        }
    }

    private void initDB() {
        // Builds and closes an SQLite helper for the path in YEAR position 4 before Utilis.getDB
        // opens the database. The user version is then copied into both the title and CWVersion.
        String mDBPath = Utilis.getIni(this, "SYS", "YEAR",4);
        SQLite db = new SQLite(this, mDBPath);
        db.close();
        SQLiteDatabase dbm = Utilis.getDB(this);
        setTitle(getString(R.string.app_name_version) + "DBV." + dbm.getVersion());
        CWVersion = dbm.getVersion();
        dbm.close();
    }

    private void initZipPref() {
        // Option 1 installs only while first_zip_init_preference is false. The flag is set before
        // any work begins and initPic clears it again on failure, so a repeated tap cannot start a
        // second install.
        DialogUtilis.showDialog(this, "銷售王資料庫將初始化", -1, new String[]{"放棄安裝(若原有資料將保留)", "[確定]銷售王將重新安裝(清除原有的資料)"},
                new IDialog() {
                    @Override
                    public void onDialogFinish(int pos, String choice) {
                        switch (pos) {
                            case 0:
                                finish();
                                break;
                            case 1:
                                if (!Utilis.getBooleanSet(MainMenu.this, "first_zip_init_preference", false)) {
                                    Utilis.setBooleanSet(MainMenu.this, "first_zip_init_preference", true);
                                    // Created on the UI thread, so handleMessage runs there.
                                    // Message 1 closes the spinner and recreates the activity so
                                    // onCreate now sees the installed folder; message 0 does
                                    // nothing.
                                    final Handler handler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            switch (msg.what) {
                                                case 0:
                                                    break;
                                                case 1:
                                                    mProgress.dismiss();
                                                    recreate();// set the menu up on the new database
                                                    break;
                                            }
                                        }
                                    };
                                    mProgress = new ProgressDialog(MainMenu.this);
                                    mProgress.setCancelable(false);
                                    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    mProgress.setMessage("第一次需載入資料,請稍候...");
                                    mProgress.show();
                                    // The UI thread waits 2000 ms, leaving the spinner on screen,
                                    // and then a background thread does the file work so the UI is
                                    // not blocked.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    initPic();
                                                    // Sent only after initPic returns, whether it
                                                    // succeeded or caught an exception.
                                                    handler.sendEmptyMessage(1);
                                                }
                                            }.start();
                                        }
                                    }, 2000);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Runs on the install worker thread. It copies the raw archive resource to the storage root,
     * unzips it there, deletes the archive, initializes preferences with mode 1, and copies the
     * registration preferences into the INI the same way onCreate does. It ends with initDB.
     */
    private void initPic() {
        //---------------------------------------------------
        String ZIP_FILENAME = "cwbuyer_img_wash";
        try {
            // TO READ .ZIP
            File myDataPath = new File(DATABASE_PATH);
            if (!myDataPath.exists()) {
                myDataPath.mkdirs();
            }

            InputStream is = getResources().openRawResource(R.raw.cwbuyer_img_wash);
            FileOutputStream fos = new FileOutputStream(DATABASE_PATH + "/" + ZIP_FILENAME);
            byte[] buffer = new byte[4096];
            int count;

            // read returns -1 at end of stream, and the loop also stops on a zero-length read;
            // each pass writes exactly the count bytes read.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();

            //----------------------------------------------------------
            Utilis.Unzip2(myDataPath + "/" + ZIP_FILENAME, DATABASE_PATH);
            Utilis.DeleteFile(myDataPath + "/" + ZIP_FILENAME);//delete .zip file

            //---------------------------------------------------------------------
            //系統參數
            //---------------------------------------------------
            AppUtil.initPref_err(MainMenu.this, mac, Utilis.getCurrentDate(), 1);

            ///付費儲存
            Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"pref_limit_time_first", Utilis.getCurrentDate()),5);
            Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"pref_limit_time_last", Utilis.getCurrentDate()),6);
            Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"pref_limit_time_zone", Utilis.getCurrentDate()),1);
            Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"pref_limit_time_zonb", Utilis.getCurrentDate()),2);
            Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"pref_mac", Utilis.getCurrentDate()),3);
            Utilis.putIni(this, "SYS", "IMEI", mac,4);
            Utilis.putIni(this, "SYS", "IMEI", Utilis.getStringSet(this,"reminder_chk_date", Utilis.getCurrentDate()),8);
            //---------------------------------------------------
            initDB();
        } catch (Exception e) {
            Log.i("DB_EXPLORE", "DB_DIR_Exception: " + e.toString());
            Utilis.setBooleanSet(MainMenu.this, "first_zip_init_preference", false);// let the install be tried again
        }
    }

    private void initPref() {
        // Mode 0 checks the stored preferences without resetting them. A return above zero indexes
        // ErrorMsg, for example 5 shows the contract-ending reminder followed by "ERR=5".
        int isError = AppUtil.initPref_err(MainMenu.this, mac, Utilis.getCurrentDate(), 0);
        if (isError > 0) {
            // Index 0 is empty because 0 means no error; the table covers codes 1 to 8.
            String ErrorMsg[] = {"", getString(R.string.msg_err_1day) + "(1)", getString(R.string.msg_err_1day) + "(2)",
                    "使用期限不合法(3),請洽AB:0900000000客服","使用期限不合法(4),請洽AB:0900000000客服",
                    "CWBuyer(5)提醒您!!合約即將到期,如果滿意!!請洽AB:0900000000!!",
                    "CWBuyer(6)提醒您!!合約已到期,如果滿意!!請洽AB:0900000000!!",
                    "CWBuyer(7)提醒您!!合約已到期,如果滿意!!請洽AB:0900000000!!",
                    "CWBuyer(8)提醒您!!合約已到期,如果滿意!!請洽AB:0900000000!!"};

            mProgress = new ProgressDialog(this);
            // This notice can be dismissed with back, unlike the install spinner.
            mProgress.setCancelable(true);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setMessage(ErrorMsg[isError] + "ERR=" + isError);
            mProgress.show();
        }
    }


    // ----------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation and returns true so the default close does not also happen;
        // other keys get normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.str_msg))
                    .setMessage(getString(R.string.msg_exit))
                    .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    // 密碼
    private void gotoMT() {
        //----------------------------------------------------
        LayoutInflater inflater = LayoutInflater.from(this);
        // Maintenance dialog. The first field (labelled as password) must equal characters 2 to 10
        // of DateUtil.getSystemTime() followed by "999". The second field must contain "/" after
        // its first character. That text is then passed as the date to initPref_err in mode 1; any
        // other input does nothing.
        View v1 = inflater.inflate(R.layout.exinput, null);
        //----------------------------------------------------
        final TextView txtReg = (TextView) v1.findViewById(R.id.TextView01);
        final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
        final TextView txtWho = (TextView) v1.findViewById(R.id.TextView02);
        final EditText edtWho = (EditText) v1.findViewById(R.id.edPswd);

        edtReg.setText("");
        edtWho.setText("");
        txtReg.setText("密碼:");
        txtWho.setText("註冊");

        new AlertDialog.Builder(this).setTitle("工程師系統維護")
                .setMessage("請輸入密碼及重新註冊")
                .setView(v1)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (edtReg.getText().toString().equalsIgnoreCase(DateUtil.getSystemTime().substring(2, 11) + "999")
                                && edtWho.getText().toString().indexOf("/") > 0) {
                            //設定初始值
                            AppUtil.initPref_err(MainMenu.this, mac, edtWho.getText().toString(), 1);
                        }
                    }
                }).setCancelable(false).show();
    }
//Tclock
    private void Tclock() {
        // Builds the punch dialog. Entering a code looks the employee up and sets Stat, aEmpID and
        // aEmpName; the punch button then writes or updates that employee's qemp row for theD.
        LayoutInflater inflater = LayoutInflater.from(this);
        final View v1 = inflater.inflate(R.layout.fclock, null);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int Wwidth = dm.widthPixels, Wheight = dm.heightPixels;

        // Stat is reset so a lookup from an earlier dialog cannot allow a punch. Hour and minute
        // come from character ranges 8–10 and 10–12 of the system time string.
        Stat = -1;
        theD = Utilis.getCurrentDate();//電腦日期
        Ttime = DateUtil.getSystemTime().substring(8, 10); //時
        TSec = DateUtil.getSystemTime().substring(10, 12); //分

        //跨日問題
        if(Utilis.toInt(Ttime)<=5)
            theD = Utilis.addDate(theD,-1);
        // Dashes make theD match the stored MOBIL dates. The punch button later reads year, month
        // and day at offsets 0–4, 5–7 and 8–10.
        theD =theD.replace("/", "-");

        if (Utilis.getIni(this, "SYS", "DEV", 7) != null && Utilis.getIni(this, "SYS", "DEV", 7).length() > 0) {
            goD = Utilis.getIni(this, "SYS", "DEV", 7);
        }
        if (Utilis.getIni(this, "SYS", "DEV", 8) != null && Utilis.getIni(this, "SYS", "DEV", 8).length() > 0) {
            outD = Utilis.getIni(this, "SYS", "DEV", 8);
        }

        ((LinearLayout) v1.findViewById(R.id.layout_top)).getLayoutParams().height = Wheight /6;
        ((TextView) v1.findViewById(R.id.text_vdate)).setText(theD);
        //-------------------------------------------------------------------------------
            final EditText editText=(EditText) v1.findViewById(R.id.text_who);
            // From hour 15 on, off duty (radio1) is preselected; earlier it is on duty (radio0).
            if (Utilis.toInt(Ttime) >= 15) {
                ((RadioButton) v1.findViewById(R.id.radio1)).setChecked(true);
            } else {
                ((RadioButton) v1.findViewById(R.id.radio0)).setChecked(true);
            }

        // Runs when the code field fires an editor action. A leading "/" is stripped, then a
        // remote lookup is started (if enabled) before the local one. The local result is applied
        // at once, and any later server reply overwrites Stat, aEmpID and aEmpName again.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(editText.getText().toString().length() >0){
                    String Chk=editText.getText().toString().trim();
                    if(Chk.indexOf("/")==0)
                        Chk=Chk.substring(1);

                    // This concatenated query is sent only to the server; the local lookup below
                    // binds Chk as a parameter.
                    SQL = "select distinct CUSTNO,CUSTNAME,MSN from qcust where CUSTNO='" + Chk + "' and TR='40' limit 1";
                    //遠端 ---------------------------------------------------------
                    if (Utilis.haveInternet(MainMenu.this)  && Utilis.toInt(Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 3))==1 ) {
                        // Empties the shared buffers, since they still hold the previous request.
                        bfstr.delete(0, bfstr.toString().length());
                        bfstrF.delete(0, bfstrF.toString().length());
                        bfstr.append(Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 2)).append(";");
                        bfstrF.append("UID").append(";");
                        bfstr.append(SQL);
                        bfstrF.append("SQLADD");

                        // Set before cloudClock so both the worker and the handler treat this as a
                        // lookup.
                        work=0;
                        cloudClock(bfstr,bfstrF);
                    }
                    //遠端------------------------------------------------------------
                    SQLiteDatabase db = Utilis.getDB(MainMenu.this);
                    // Only TR='40' rows count. An MSN value from 0 to 9 becomes Stat, any other
                    // value gives 0, and no row gives -1 with empty id and name.
                    Cursor cs = db.rawQuery("select distinct CUSTNO,CUSTNAME,MSN from qcust where CUSTNO=? and TR='40' limit 1", new String[]{Chk});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        ((TextView) v1.findViewById(R.id.text_whoname)).setText(cs.getString(1));
                        aEmpID=cs.getString(0);
                        aEmpName=cs.getString(1);
                        if(cs.getInt(2)>=0 && cs.getInt(2)<=9){
                            Stat = cs.getInt(2);
                        }else{
                            Stat = 0;
                        }
                    }else{
                        Stat = -1;
                        aEmpID="";
                        aEmpName="";
                    }

                    db.close();
                    cs.close();

                    // The notice shows the stripped code and the position of "/" in it, which is
                    // -1 unless a slash follows the first character.
                    if(Stat <0) {
                        Toast.makeText(MainMenu.this, "查無此櫃員資料,無法打卡!!"+Chk+"___loca="+Chk.indexOf("/"), Toast.LENGTH_SHORT).show();
                    }

                    ((TextView) v1.findViewById(R.id.text_who)).setText(aEmpID);
                    ((TextView) v1.findViewById(R.id.text_whoname)).setText(aEmpName);

                    // With the report option selected, a successful lookup opens the QRep_05
                    // report right away.
                    if (((RadioButton) v1.findViewById(R.id.radio2)).isChecked() && Stat >=0) {//報表
                        Intent intent = new Intent();
                        intent.putExtra("WHO", aEmpID);
                        intent.putExtra("WHONAME", aEmpName);
                        intent.setClass(MainMenu.this, QRep_05.class);
                        startActivity(intent);
                    }
                }
                return false; // pass on to other listeners.
            }
        });
        //--------------------------------------------------------------------------------------------------
        new AlertDialog.Builder(MainMenu.this).setTitle("[刷條碼][選上下班][按打卡]"+Wwidth+"_"+Wheight+"")
                .setView(v1).setNeutralButton("打卡", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // Punching requires a successful lookup; otherwise the failure notice
                        // below is shown.
                        if(Stat >=0) {
                            java.util.Calendar calendar = java.util.Calendar.getInstance();
                            // Day of week comes from theD, which is the previous day for
                            // early-morning punches. A Monday gives 2, for example.
                            calendar.set(java.util.Calendar.YEAR, Integer.valueOf(theD.substring(0, 4)));
                            calendar.set(java.util.Calendar.MONTH, Integer.valueOf(theD.substring(5, 7)) - 1);
                            calendar.set(java.util.Calendar.DAY_OF_MONTH, Integer.valueOf(theD.substring(8, 10)));
                            Wday = calendar.get(java.util.Calendar.DAY_OF_WEEK);
                            //可能跨日------------------------------------------------------------------------------
                            Ttime = DateUtil.getSystemTime().substring(8, 10); //時
                            TSec = DateUtil.getSystemTime().substring(10, 12); //分

                            // Shift templates live in the same qemp table: QEMPID holds the status
                            // code, MOBIL the weekday, and STATE is 'R'. Daily punch rows use the
                            // employee id and date in those columns.
                            SQL = "select * from qemp where QEMPID='" + Stat + "' and MOBIL='" + Wday + "' and STATE='R'";//班別
                            //0上班 1下班
                            if(((RadioButton) v1.findViewById(R.id.radio0)).isChecked()==true) {
                                radio = 0;
                            }else if(((RadioButton) v1.findViewById(R.id.radio1)).isChecked()==true) {
                                radio = 1;
                            }else{
                                radio = 2;
                            }

                            //遠端 ---------------------------------------------------------
                            if (Utilis.haveInternet(MainMenu.this) && Utilis.toInt(Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 3))==1 ) {
                                bfstr.delete(0, bfstr.toString().length());
                                bfstrF.delete(0, bfstrF.toString().length());
                                bfstr.append(Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 2)).append(";");
                                bfstrF.append("UID").append(";");
                                //--------------------------------------------------------------
                                bfstr.append(aEmpID).append(";");
                                bfstrF.append("EMPID").append(";");
                                bfstr.append(aEmpName).append(";");
                                bfstrF.append("EMPNAME").append(";");
                                bfstr.append(Utilis.getIni(MainMenu.this, "SYS", "DEPT", 1)).append(";");
                                bfstrF.append("DEPTNO").append(";");
                                bfstr.append(""+radio).append(";");
                                bfstrF.append("RADIO").append(";");
                                bfstr.append(theD).append(";");
                                bfstrF.append("TDAY").append(";");
                                bfstr.append(Ttime+":"+TSec).append(";");
                                bfstrF.append("TTIME").append(";");
                                bfstr.append(Wday).append(";");
                                bfstrF.append("WDAY").append(";");
                                bfstr.append(Stat).append(";");
                                bfstrF.append("SATA").append(";");
                                // Characters 3 to 13 of the system time string serve as the change
                                // stamp, here and in the local rows.
                                bfstr.append(DateUtil.getSystemTime().substring(3, 14)).append(";");//異動日期
                                bfstrF.append("WHATIME").append(";");
                                bfstr.append(SQL);
                                bfstrF.append("SQLADD");

                                // Set before cloudClock so the reply is read as a punch result.
                                work=1;
                                cloudClock(bfstr,bfstrF);
                            }
                            //--------------------------------------------------------------
                            //本機資料 ----------------------------------------------------------------------------------------------------------
                            SQLiteDatabase db = Utilis.getDB(MainMenu.this);
                            Cursor cs = db.rawQuery(SQL, null);
                            // When a shift row exists, its GMAIL, PS and GPSLA columns supply
                            // start, end and tolerance. Otherwise goD, outD and sala keep their
                            // previous values.
                            if (cs.getCount() > 0) {
                                cs.moveToFirst();
                                goD = cs.getString(cs.getColumnIndex("GMAIL"));
                                outD = cs.getString(cs.getColumnIndex("PS"));
                                sala = cs.getInt(cs.getColumnIndex("GPSLA"));//誤差範圍
                            }

                            SQL = "select * from qemp where QEMPID=? and MOBIL=?";//日期

                            // Looks for today's punch row, keyed by employee id and date.
                            cs = db.rawQuery(SQL, new String[]{aEmpID, theD});
                            ContentValues value = new ContentValues();
                            ///有打過--------------------------------------------------------------
                            if (cs.getCount() > 0) {
                                cs.moveToFirst();

                                //0上班 1下班
                                if(radio == 0){
                                    theT = cs.getString(cs.getColumnIndex("EMAIL"));

                                    if (theT != null && theT.length() > 0) {
                                        Toast.makeText(MainMenu.this, "已打過卡!!不可重複喔!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On duty writes the time to EMAIL and STATE "0", rewrites
                                        // the date into MOBIL, and stores the shift times and
                                        // weekday.
                                        value.put("MOBIL", theD);//日期
                                        value.put("EMAIL", (Ttime+":"+TSec));//上班時間
                                        value.put("STATE", "0");//上班
                                        value.put("PIC", goD);//時間
                                        value.put("BIRTHDAY", outD);//時間
                                        value.put("PS", "" + Wday);
                                        value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(3, 14));//異動日期
                                        args[0] = aEmpID;
                                        args[1] = theD;
                                        db.update("qemp", value, "QEMPID=? and MOBIL=? ", args);

                                        Toast.makeText(MainMenu.this, "打卡日期:" + theD + "時間:"+ Ttime+":"+TSec + " 成功!!",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    theT = cs.getString(cs.getColumnIndex("GMAIL"));

                                    if (theT != null && theT.length() > 0) {
                                        Toast.makeText(MainMenu.this, "已打過卡!!不可重複喔!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Off duty writes the date to MSN, the time to GMAIL and
                                        // STATE "1", and leaves the on-duty columns as they were.
                                        value.put("MSN", theD);//日期
                                        value.put("GMAIL", (Ttime+":"+TSec));//下班時間
                                        value.put("STATE", "1");//下班
                                        value.put("PIC", goD);//時間
                                        value.put("BIRTHDAY", outD);//時間
                                        value.put("PS", "" + Wday);
                                        value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(3, 14));//異動日期
                                        args[0] = aEmpID;
                                        args[1] = theD;
                                        db.update("qemp", value, "QEMPID=? and MOBIL=? ", args);

                                        Toast.makeText(MainMenu.this, "打卡日期:" + theD + "時間:"+ Ttime+":"+TSec + " 成功!!",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // 新資料-----------------------------------------------------------------------------------------------------
                                //0上班 1下班
                                if(radio == 0) {
                                    value.put("EMAIL", (Ttime+":"+TSec));//上班時間
                                }else{
                                    value.put("GMAIL", (Ttime+":"+TSec));
                                }
                                value.put("QEMPID", aEmpID);
                                value.put("QEMPNAME", aEmpName);//名字
                                value.put("MOBIL", theD);//日期
                                value.put("GPSLA", sala);//誤差範圍
                                value.put("DEPTNO", Utilis.getIni(MainMenu.this, "SYS", "DEPT", 1));
                                value.put("STATE", "" + radio);
                                value.put("PIC", goD);//時間
                                value.put("BIRTHDAY", outD);//時間
                                value.put("ADDRESS", ""+Stat);
                                value.put("PS", ""+Wday);
                                value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(3, 14));//異動日期

                                db.insert("qemp", null, value);

                                Toast.makeText(MainMenu.this, "打卡日期:" + theD + "時間:"+ Ttime+":"+TSec + " 成功!!", Toast.LENGTH_SHORT).show();
                            }

                            cs.close();
                            db.close();
                        }else{
                            // Reached when no employee lookup succeeded.
                            Toast.makeText(MainMenu.this, "打卡失敗!!" + editText.getText().toString().trim() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("報表", new DialogInterface.OnClickListener() {
                    // The report opens only when the report option is selected; otherwise the
                    // button just closes the dialog.
                    public void onClick(DialogInterface dialog, int i) {
                        if (((RadioButton) v1.findViewById(R.id.radio2)).isChecked()) {//報表
                            Intent intent = new Intent();
                            intent.putExtra("WHO", aEmpID);
                            intent.putExtra("WHONAME", aEmpName);
                            intent.setClass(MainMenu.this, QRep_05.class);
                            startActivity(intent);
                        }
                    }
                }).show();
    }

    /**
     * Splits both buffers on ';' and pairs them by index into form fields, so "A;x" with
     * "UID;SQLADD" sends UID=A and SQLADD=x. The worker picks qrepclock00.php for work 0 and
     * qrepclock01.php for work 1 under the host and path in IMPORT positions 1 and 2. It posts
     * UTF-8 form data and forwards the body only on HTTP 200; other statuses and exceptions just
     * end with the spinner dismissed.
     */
    private void cloudClock(StringBuffer bfstr, StringBuffer bfstrF) {
        final String[] fields = bfstr.toString().split(";");
        final String[] fieldFs = bfstrF.toString().split(";");

        myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    String uriH = "http://" + Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 1) + File.separator + Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 2) + File.separator;
                    // work is read when the thread runs, and the handler reads it again when the
                    // reply arrives. A new request started in between changes how the earlier
                    // reply is parsed.
                    switch (work) {
                        case 0:
                            uriAPI = uriH + "qrepclock00.php";//qcustno
                            break;
                        case 1:
                            uriAPI = uriH + "qrepclock01.php";
                            break;
                    }

                    HttpPost httpRequest = new HttpPost(uriAPI);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    for (int x = 0; x < fields.length; x++) {
                        params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                    }

                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                        HttpResponse httpResponse = httpClient.execute(httpRequest);
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                            mHandlerQRC_00.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    } finally {
                        // Each request uses its own client, and that client's connection manager
                        // is shut down afterwards.
                        httpClient.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    myDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Created with the activity on the UI thread, so reply parsing and toasts run there.
     */
    Handler mHandlerQRC_00 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            switch (msg.what) {
                case REFRESH_DATA:
                    if (msg.obj instanceof String) {
                        Hresult = (String) msg.obj;
                    }
                    if (Hresult != null) {
                        switch (work) {
                            case 0:
                                // A lookup counts as found only when "SSSS\r\n" appears at index 3
                                // or later. The ';' entries 1, 2 and 3 then give id, name and
                                // status. For example "x;A1;N1;3;SSSS\r\n" sets Stat 3; a status
                                // above 9 or an empty status gives 0, and a negative one is kept
                                // as is.
                                if(Hresult.indexOf("SSSS\r\n")>2) {
                                    String[] Lines = Hresult.split(";");
                                    aEmpID = Lines[1];
                                    aEmpName = Lines[2];
                                    if(Lines[3] != null && Lines[3].length()>0) {
                                        if(Utilis.toInt(Lines[3])<=9) {
                                            Stat = Utilis.toInt(Lines[3]);
                                        }else{
                                            Stat = 0;
                                        }
                                    }else{
                                        Stat = 0;
                                    }
                                }else{
                                    Stat = -1;
                                    aEmpID ="";
                                    aEmpName ="";
                                }
                                break;
                            case 1:
                                // Markers are tested in order and the first match sets the
                                // message. The update checks exclude the "_fail" forms because
                                // "goD_is_update" is contained in "goD_is_update_fail". With no
                                // marker, only id and name are shown.
                                String mssg=aEmpID+"/"+aEmpName;

                                if(Hresult.indexOf("insert_success_0")>=0){
                                    mssg=mssg+"上班打卡成功!!";
                                }else if(Hresult.indexOf("insert_success_1")>=0){
                                    mssg=mssg+"下班打卡成功!!";
                                }
                                else if(Hresult.indexOf("goD_is_update")>=0 && Hresult.indexOf("goD_is_update_fail")<0){
                                    mssg=mssg+"上班補打卡成功!!好像忘了上班打卡!!";
                                }else if(Hresult.indexOf("outD_is_update")>=0 && Hresult.indexOf("outD_is_update_fail")<0){
                                    mssg=mssg+"下班打卡成功";
                                }
                                else if(Hresult.indexOf("goD_is_update_fail")>=0){
                                    mssg=mssg+"上班打卡失敗,請重新打卡!!";
                                }else if(Hresult.indexOf("outD_is_update_fail")>=0){
                                    mssg=mssg+"下班打卡失敗,請重新打卡!!";
                                }
                                else if(Hresult.indexOf("goD_is_already")>=0){
                                    mssg=mssg+"上班已打卡,不可以重複打卡!!";
                                }else if(Hresult.indexOf("outD_is_already")>=0){
                                    mssg=mssg+"下班已打卡,不可以重複打卡!!";
                                }

                                Toast.makeText(MainMenu.this, mssg, Toast.LENGTH_SHORT).show();
                                break;
                        }//1
                    }
                break;
            }
        }
    };

    //--------------------------------------------------------------------------------------------------
    private void mupdate_qc(String gUid, String Id, String UPD) {
        // Sends three pairs (UID, ID, LUPDATE) through DBCloud.sendPostRunnable on a new thread to
        // whatever uriAPI holds, so the caller must set it first.
        StringBuffer bfstr = new StringBuffer(), bfstrF = new StringBuffer();
        bfstr.append(gUid);
        bfstr.append(";");// Field
        bfstrF.append("UID");// Field
        bfstrF.append(";");// Field

        bfstr.append(Id);
        bfstr.append(";");// Field
        bfstrF.append("ID");// Field
        bfstrF.append(";");// Field

        bfstr.append(UPD);
        bfstrF.append("LUPDATE");// Field
        //----------------------------------------------------------------------------------------------------
        new Thread(new DBCloud.sendPostRunnable(this,bfstr.toString(),bfstrF.toString(),uriAPI,1)).start();
    }

    //========================================================================
    class MainClick implements View.OnClickListener {
        /**
         * Every click vibrates and then routes by view id to the target screen or dialog.
         */
        public void onClick(View v) {
            Utilis.runVibrate(MainMenu.this);
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.layout_manage:
                    intent.setClass(MainMenu.this, DataManage.class);
                    startActivity(intent);
                    break;

                case R.id.layout_csetting:
                    intent.setClass(MainMenu.this, StockManage.class);
                    startActivity(intent);
                    break;

                case R.id.layout_maintain:
                    intent.setClass(MainMenu.this, MainTainManage.class);
                    startActivity(intent);
                    break;

                case R.id.layout_transfer:
                    intent.setClass(MainMenu.this, TransManage.class);
                    startActivity(intent);
                    break;

                case R.id.layout_psetting:
                    intent.setClass(MainMenu.this, AnslyManage.class);
                    startActivity(intent);
                    break;

                case R.id.layout_insert:
                    // Opens QPosff in mode 100, using the same 30/31 department rule as the date
                    // list.
                    intent.putExtra("search_mode", 100);
                    intent.putExtra("search_dept", "SOS");

                    if (!Utilis.getIni(MainMenu.this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(MainMenu.this, "SYS", "DEPT", 6))) {
                        intent.putExtra("QPosff", 31);
                    } else {
                        intent.putExtra("QPosff", 30);
                    }
                    intent.setClass(MainMenu.this, QPosff.class);
                    startActivity(intent);
                    break;

                case R.id.btn_clockx:
                    Tclock();
                    break;

                case R.id.btn_account:
                    intent.setClass(MainMenu.this, ManageAccount.class);
                    startActivity(intent);
                    break;

                case R.id.btn_setting:
                    intent.setClass(MainMenu.this, Setup.class);
                    startActivity(intent);
                    break;

                case R.id.btn_macc:
                    // Opens QMacc in mode 101 with group 1.
                    intent.setClass(MainMenu.this, QMacc.class);

                    intent.putExtra("search_mode", 101);
                    intent.putExtra("search_group", 1);
                    startActivity(intent);
                    break;

                case R.id.btn_exit:
                    new AlertDialog.Builder(MainMenu.this).setTitle(getString(R.string.str_msg))
                            .setMessage(getString(R.string.msg_exit))
                            .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    break;

                // The tool option vibrates again on top of the vibration at the start of onClick.
                case R.id.btn_tool:
                    Utilis.runVibrate(MainMenu.this);
                    AlertDialog.Builder sortDlg = new AlertDialog.Builder(MainMenu.this);
                    sortDlg.setTitle(getString(R.string.dlg_backup_tool))
                            .setSingleChoiceItems(R.array.select_tool, mDatabaseChoice, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    mDatabaseChoice = item;
                                }
                            })
                            .setPositiveButton(
                                    getString(R.string.str_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent go;
                                            switch (mDatabaseChoice) {
                                                case 0: {
                                                    // Option 0 copies the database to external storage
                                                    // and shares the returned path as a file stream; an
                                                    // empty path means nothing is shared. The fixed text
                                                    // stored under ACTION_SENDTO also serves as the
                                                    // chooser title.
                                                    String DBZipPath=Utilis.copyDBtoSDCard(MainMenu.this);

                                                    if(DBZipPath.length()>0){
                                                        Uri U = Uri.parse("file://" + DBZipPath);
                                                        go = new Intent(android.content.Intent.ACTION_SEND);
                                                        go.setType("image/jpeg");
                                                        String uriText="https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_PRINTER_KEY";
                                                        // 執行
                                                        go.putExtra(android.content.Intent.ACTION_SENDTO, uriText);
                                                        go.putExtra(Intent.EXTRA_STREAM, U);
                                                        startActivity(Intent.createChooser(go, uriText));
                                                    }
                                                    break;
                                                }
                                                case 1:
                                                    // Option 1 opens a web page; if no activity can
                                                    // handle it, the exception is only printed.
                                                    try {
                                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("http://www.shop.example/3G006_20123/index.php"));
                                                        startActivity(goToMarket);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                                case 2:
                                                    gotoMT();
                                                    break;
                                                case 3:
                                                    // Option 3 forces the database user version to 22,
                                                    // the same as CWVersion's default, and shows the
                                                    // value read back.
                                                    SQLiteDatabase db = Utilis.getDB(MainMenu.this);

                                                    db.setVersion(22);

                                                    Toast.makeText(MainMenu.this,"目前的資料庫版本是 : "+ db.getVersion(),Toast.LENGTH_SHORT).show();

                                                    db.close();
                                                    break;
                                            }
                                        }
                                    })
                            .setNegativeButton(getString(R.string.str_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                    break;
            }
        }
    }
    //-------------------------------------------------
}//end
