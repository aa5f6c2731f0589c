/*
 * Shows a four-entry list menu. Taps open the import, settings and report screens or close this
 * screen, and a long press on the second entry rewrites stored picture paths in the local database
 * to the current external-storage folder. DataAdapter takes its labels from mNames, and both
 * listeners switch on the same list positions, so the array order and the case numbers must stay
 * in step. Access to settings depends on nPart and PSWD, which are both derived from Utilis.getIni
 * values. The path rewrite runs on a worker thread behind a progress dialog and reports success
 * with a toast posted back to the UI thread.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.DataImports;
import com.example.pupumeow.test.lib.QRep_08;
import com.example.pupumeow.test.lib.SysSetup;
import com.example.pupumeow.test.lib.Utilis;

public class TransManage extends Activity {
    Bundle bundle;
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this,"SYS","YEAR",7);
    public ProgressDialog myDialog=null;
    /**
     * Parsed with Utilis.toInt from a getIni string. A value of 1 makes a tap on the settings
     * entry do nothing.
     */
    private int PSWD = Utilis.toInt(Utilis.getIni(this,"SYS","DEPT",5));
    /**
     * Request code checked in onActivityResult. A result is shown only when it arrives with this
     * code and RESULT_OK.
     */
    private final int RESULT_QCUSTFF = 9999;
    /**
     * nPart stays 0 unless onCreate finds that the two DEPT settings differ. Together with PSWD it
     * decides whether the settings entry opens anything.
     */
    private int nPart=0,nAA=0;

    /**
     * Labels in display order. Each index is the list position that both listeners switch on, so
     * adding or reordering an entry needs matching changes to the case numbers.
     */
    private String[] mNames = {
            "以批號匯入新品", "上傳下載設定", "刪單改單異樣報告", "返回"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_layout);
        nAA = Utilis.toInt(Utilis.getIni(this,"SYS","DATA_SEND",8));
        // The two settings are compared ignoring case. Any difference marks this device as nPart
        // 1, which later blocks the settings screen.
        if (!Utilis.getIni(this,"SYS","DEPT",1).equalsIgnoreCase(Utilis.getIni(this,"SYS","DEPT",6)))
            nPart = 1;
        DataAdapter adapter = new DataAdapter(this);
        ListView listview = (ListView)findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3){
                Utilis.runVibrate(TransManage.this);
                Intent intent=new Intent();
                switch(pos)
                {
                    case 0:	//以批號匯入新品
                        intent.setClass(TransManage.this, DataImports.class);
                        // Passes make_mode 0 as an extra for DataImports to read.
                        intent.putExtra("make_mode",0);
                        startActivity(intent);
                        break;
                    case 1:
                        // Settings open only when both conditions hold. For example, nPart 0 with
                        // PSWD 2 opens SysSetup, while nPart 1 or PSWD 1 leaves the tap doing
                        // nothing beyond the vibration.
                        if (nPart==0 && PSWD != 1) {
                            intent.setClass(TransManage.this,SysSetup.class);
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        intent.setClass(TransManage.this,QRep_08.class);
                        startActivity(intent);
                        break;
                    case 3:
                        // The last entry closes this activity and returns to whatever started it.
                        finish();
                        break;
                }
            }
        });

        Button bt_exit = (Button)findViewById(R.id.btn_exit);
        // MainClick checks the view id, so this listener finishes the activity only for btn_exit.
        bt_exit.setOnClickListener(new MainClick());

        // Returns true for every position, so the long press is consumed even for entries 2 and 3,
        // which have no long-press action.
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                Utilis.runVibrate(TransManage.this);
                Intent intent = new Intent();
                switch (position)
                {
                    case 0:
                        // Position 0 only shows a toast saying the feature is reserved.
                        Toast.makeText(TransManage.this, "功能保留!!", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // The dialog is shown on the UI thread before the worker starts. The
                        // worker's finally block dismisses it whether the updates succeed or
                        // throw.
                        myDialog = ProgressDialog.show(TransManage.this,"資料處理中.....", "請稍候.............", true);
                        // The many UPDATE statements run off the UI thread so the screen does not
                        // stall while they execute.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    SQLiteDatabase db = Utilis.getDB(TransManage.this);
                                    // roots is the folder that picture paths should point to after
                                    // the rewrite, always ending in a slash like the old prefixes
                                    // it replaces.
                                    String roots = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CWBuyer/";
                                    // The branch is chosen by which known prefix the current root
                                    // equals, ignoring case, and each branch rewrites the other
                                    // prefixes into it. For example, with root
                                    // /mnt/sdcard/0/CWBuyer/, a PIC of /mnt/sdcard/CWBuyer/a.jpg
                                    // becomes /mnt/sdcard/0/CWBuyer/a.jpg.
                                    if (roots.equalsIgnoreCase("/mnt/sdcard/0/CWBuyer/")) {
                                        // Each statement touches only rows whose column contains
                                        // the old prefix. SQLite LIKE ignores ASCII case by
                                        // default while replace() matches exact case, so a row
                                        // spelled with other capitalisation is selected but left
                                        // unchanged. qdetail is rewritten in both PIC and PICTURE;
                                        // the other tables only in PIC.
                                        db.execSQL("update qdetail set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qitems set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/CWBuyer/','"+roots+"') where PICTURE like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qcust set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qfact set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qc_type set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qmacc set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qc_macc set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        // The same eight updates repeat for the lower-case
                                        // emulated-storage prefix.
                                        db.execSQL("update qdetail set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qitems set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/storage/emulated/0/cwbuyer/','"+roots+"') where PICTURE like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qcust set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qfact set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qc_type set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qmacc set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qc_macc set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                    }else if (roots.equalsIgnoreCase("/mnt/sdcard/CWBuyer/")) {
                                        db.execSQL("update qdetail set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qitems set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PICTURE like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qcust set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qfact set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qc_type set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qmacc set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qc_macc set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qdetail set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qitems set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/storage/emulated/0/cwbuyer/','"+roots+"') where PICTURE like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qcust set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qfact set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qc_type set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qmacc set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                        db.execSQL("update qc_macc set PIC=replace(PIC,'/storage/emulated/0/cwbuyer/','"+roots+"') where PIC like '%/storage/emulated/0/cwbuyer/%'");
                                    }else {
                                        db.execSQL("update qdetail set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qitems set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PICTURE like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qcust set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qfact set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qc_type set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qmacc set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qc_macc set PIC=replace(PIC,'/mnt/sdcard/0/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/0/CWBuyer/%'");
                                        db.execSQL("update qdetail set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qitems set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/CWBuyer/','"+roots+"') where PICTURE like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qcust set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qfact set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qc_type set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qmacc set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                        db.execSQL("update qc_macc set PIC=replace(PIC,'/mnt/sdcard/CWBuyer/','"+roots+"') where PIC like '%/mnt/sdcard/CWBuyer/%'");
                                    }
                                    // Reached only after every update has run. An exception in any
                                    // statement jumps to the catch instead.
                                    db.close();
                                    // Toast 必須在 UI 執行緒顯示
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(TransManage.this, "所有圖檔已更新路徑成功!!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (Exception e) {
                                    // A failure only logs the stack trace and shows no toast.
                                    // Statements that already ran stay applied, because no
                                    // transaction wraps them.
                                    e.printStackTrace();
                                }finally {
                                    // Runs on both the success and failure paths, so the dialog
                                    // does not outlive the worker thread.
                                    myDialog.dismiss();
                                }
                            }
                        }.start();
                        break;
                }
                return true;
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==RESULT_QCUSTFF && resultCode==Activity.RESULT_OK)
        {
            // Both returned extras are read and echoed in a toast.
            String SS = data.getStringExtra("acust_key");
            String SK = data.getStringExtra("acust_kind");
            Toast.makeText(TransManage.this, "回傳訊息="+SS+"資料TR="+SK, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click handler for plain buttons. Every click vibrates, but only the exit button's id ends
     * the activity.
     */
    class MainClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Utilis.runVibrate(TransManage.this);
            if (v.getId() == R.id.btn_exit) {
                finish();
            }
        }
    }

    /**
     * Supplies one row per mNames entry. getItem and getItemId both return the position itself,
     * since the listeners use nothing but the position.
     */
    class DataAdapter extends BaseAdapter{
        private LayoutInflater mInflater;

        public DataAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder kept in its tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                // Inflated with a null parent, so the row's root layout parameters are not
                // resolved against the ListView.
                convertView = mInflater.inflate(R.layout.list_param, null);
                holder = new ViewHolder();
                holder.textName = (TextView)convertView.findViewById(R.id.text_title);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The label is set on every call, because a recycled row may still show another
            // position's text.
            holder.textName.setText(mNames[position]);
            return convertView;
        }
        private class ViewHolder {
            TextView textName;
        }
    }
}
