/*
 * Lists supplier records from the local qfact table through CompanyAdapter, under the title 幸運號碼.
 * With "mode" 2 it works as a picker: it loads suppliers of the given "countryid" and returns the
 * tapped supplier's number. Otherwise taps and the long-press Edit open AddCompany in edit mode,
 * and "new" opens it in add mode. onResume reloads the adapter each time, so edits show on return.
 * Unlike AccountList, delete always removes the row and returns no phone number.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.CompanyAdapter;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.Utilis;

/**
 * <h3>幸運號碼</h3>
 */
public class Accounts extends Activity {


    CompanyAdapter mAdapter=null;
    /**
     * Both values come from the launching Intent in onCreate; mode 2 selects picker behaviour, and
     * mCountryId filters the picker's list.
     */
    int mMode=1,mCountryId=0;

    private LongClick mLongClickListener = new LongClick();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accounts_layout);
        setTitle("幸運號碼");

        mMode=getIntent().getIntExtra("mode", 1);
        mCountryId=getIntent().getIntExtra("countryid",0);

        mAdapter = new CompanyAdapter(this);

        ListView listview = (ListView) findViewById(R.id.listview1);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
                if(mMode==2){
                    Intent intent = new Intent();
                    // Only the supplier number is returned here, under "fact_id".
                    intent.putExtra("fact_id", mAdapter.getFactNo(pos));
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    Utilis.runVibrate(Accounts.this);
                    Intent intent = new Intent();
                    intent.setClass(Accounts.this, AddCompany.class);
                    String mFactNo=mAdapter.getFactNo(pos);
                    intent.putExtra("factno", mFactNo);
                    // Mode 1 asks AddCompany to edit the supplier named by "factno".
                    intent.putExtra("mode", 1);
                    startActivity(intent);
                }
            }
        });

        listview.setOnItemLongClickListener(mLongClickListener);

        Button btn_new = (Button) findViewById(R.id.btn_new);
        btn_new.setOnClickListener(new MainClick());

        Button btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new MainClick());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Browse mode loads with country id 0, picker mode with the id passed in; the reload makes
        // AddCompany's changes visible after it closes.
        if(mMode==2){
            mAdapter.getData(this, mCountryId);
        }else{
            mAdapter.getData(this, 0);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void deleteData(int pos) {

        try {
            SQLiteDatabase db = Utilis.getDB(this);
            String factno = mAdapter.getFactNo(pos);
            // The supplier row is deleted directly with a bound parameter; any exception shows the
            // failure toast instead.
            db.execSQL("delete from qfact where factno = ?", new Object[]{factno});
            Toast.makeText(this, "刪除資料成功", Toast.LENGTH_SHORT).show();
            // Reloads after the delete so the removed row disappears from the list.
            mAdapter.getData(this, mCountryId);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(this, "刪除資料失敗", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    class LongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int position, long arg3) {
            Utilis.runVibrate(Accounts.this);
            // Choice 0 opens the editor and 1 deletes; other values do nothing.
            DialogUtilis.showDialog(Accounts.this, "請選擇以下功能", -1, new String[]{"編輯","刪除"}, new IDialog() {
                @Override
                public void onDialogFinish(int pos, String choice) {
                    switch (pos) {
                        case 0:
                            Intent intent = new Intent();
                            intent.setClass(Accounts.this, AddCompany.class);
                            String mFactNo=mAdapter.getFactNo(position);
                            intent.putExtra("factno", mFactNo);
                            intent.putExtra("mode", 1);
                            startActivity(intent);
                            break;
                        case 1:
                            deleteData(position);
                            break;
                        default: break;
                    }
                }
            });
            // Returns true so the long press is consumed and onItemClick is not triggered as well.
            return true;
        }
    }


    /**
     * Shared by the new and exit buttons; dispatches on view id, and mode 0 opens AddCompany for a
     * new supplier.
     */
    class MainClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Utilis.runVibrate(Accounts.this);
            switch (v.getId()) {
                case R.id.btn_exit:
                    finish();
                    break;
                case R.id.btn_new:
                    Intent intent = new Intent();
                    intent.setClass(Accounts.this, AddCompany.class);
                    intent.putExtra("mode", 0); //新增模式
                    startActivity(intent);
                    break;
            }
        }
    }


}
