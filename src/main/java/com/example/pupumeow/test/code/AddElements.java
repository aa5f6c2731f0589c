/*
 * Edits one row of the local qc_quality table, which holds up to six name/value pairs in columns
 * QUA10/QUA11 through QUA60/QUA61. The launching intent passes "id" and "mode". In edit mode,
 * onCreate calls getData to load the row into mData and then copies each pair into the six name
 * and six value EditTexts. The save button runs saveData, which reads all twelve fields back. It
 * then either sends them to the cloud on a background thread or inserts or updates the local row,
 * and the activity finishes only when saveData returns true.
 */
package com.example.pupumeow.test.code;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.ElementAdapter;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.Utilis;

import java.util.ArrayList;

public class AddElements extends Activity {

    private  int mMode = 0; // 0:新增,1:修改
    /**
     * Row _ID taken from the "id" extra; 0 when absent, which is the add case. It selects the row
     * for getData and the local update, and is sent as the _ID field in the cloud payload.
     */
    private int mID = 0;
    /**
     * Row loaded by getData in edit mode. It stays null if no row matched, and then onCreate
     * leaves every field blank.
     */
    private ElementAdapter.ElementData mData = null;

    /**
     * Converted with Utilis.toInt; saveData uses the cloud path only when this is nonzero and
     * Utilis.haveInternet reports a connection. Both fields are read while the activity object is
     * constructed, before onCreate.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
    /**
     * Sent first in the cloud payload, under the field name UID.
     */
    String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_elements);
        setTitle("成份組合編輯");
        Intent intent = getIntent();
        mID = intent.getIntExtra("id",0);
        mMode = getIntent().getIntExtra("mode",0);
        // The row is loaded only when an id was supplied in edit mode; otherwise mData is a fresh
        // ElementData.
        if(mID != 0 && mMode == 1)
            getData(this);
        else
            mData = new ElementAdapter.ElementData();
        if(mMode == 1 && mData!=null){
            // Pair i fills field set i+1; the switch has cases only for 0 to 5, so any pair beyond
            // the sixth is not shown.
            for(int i=0;i<mData.elements.size();i++){
                String name = mData.elements.get(i);
                String value = String.valueOf(mData.percentages.get(i));
                switch (i){
                    case 0:
                        ((EditText) findViewById(R.id.edit_name1)).setText(name);
                        ((EditText) findViewById(R.id.edit_value1)).setText(value);
                        break;
                    case 1:
                        ((EditText) findViewById(R.id.edit_name2)).setText(name);
                        ((EditText) findViewById(R.id.edit_value2)).setText(value);
                        break;
                    case 2:
                        ((EditText) findViewById(R.id.edit_name3)).setText(name);
                        ((EditText) findViewById(R.id.edit_value3)).setText(value);
                        break;
                    case 3:
                        ((EditText) findViewById(R.id.edit_name4)).setText(name);
                        ((EditText) findViewById(R.id.edit_value4)).setText(value);
                        break;
                    case 4:
                        ((EditText) findViewById(R.id.edit_name5)).setText(name);
                        ((EditText) findViewById(R.id.edit_value5)).setText(value);
                        break;
                    case 5:
                        ((EditText) findViewById(R.id.edit_name6)).setText(name);
                        ((EditText) findViewById(R.id.edit_value6)).setText(value);
                        break;
                }
            }
        }
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
    }
    /**
     * Opens the database through Utilis.getDB, reads the row whose _id equals mID, and rebuilds
     * mData with six name/percentage pairs in column order. Each name goes into elements and its
     * value into percentages at the same index.
     */
    public void getData(Context context){
        SQLiteDatabase db = Utilis.getDB(context);
        Cursor cursor = db.rawQuery("select * from qc_quality where _id=" + mID,null);
        if(cursor !=null){
            try {
                // With no matching row, mData is not assigned here and keeps its previous value.
                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    mData = new ElementAdapter.ElementData();
                    mData.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                    String strName = cursor.getString(cursor.getColumnIndex("QUA10"));
                    mData.elements.add(strName);
                    mData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA11")));
                    strName = cursor.getString(cursor.getColumnIndex("QUA20"));
                    mData.elements.add(strName);
                    mData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA21")));
                    strName = cursor.getString(cursor.getColumnIndex("QUA30"));
                    mData.elements.add(strName);
                    mData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA31")));
                    strName = cursor.getString(cursor.getColumnIndex("QUA40"));
                    mData.elements.add(strName);
                    mData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA41")));
                    strName = cursor.getString(cursor.getColumnIndex("QUA50"));
                    mData.elements.add(strName);
                    mData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA51")));
                    strName = cursor.getString(cursor.getColumnIndex("QUA60"));
                    mData.elements.add(strName);
                    mData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA61")));

                }
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                cursor.close();
            }
        }
        db.close();
    }

    /**
     * Returns false when every field is empty or a local insert or update fails; otherwise returns
     * true. The cloud path returns true as soon as its thread is started, without waiting for the
     * send.
     */
    private boolean saveData(){
        boolean succed = true;
        ArrayList<String> listName = new ArrayList<>();
        ArrayList<String> listValue = new ArrayList<>();
        // Each field's text passes through DBCloud.chkStr before being stored or sent.
        String name1 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_name1)).getText().toString());
        String value1 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_value1)).getText().toString());
        String name2 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_name2)).getText().toString());
        String value2 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_value2)).getText().toString());
        String name3 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_name3)).getText().toString());
        String value3 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_value3)).getText().toString());
        String name4 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_name4)).getText().toString());
        String value4 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_value4)).getText().toString());
        String name5 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_name5)).getText().toString());
        String value5 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_value5)).getText().toString());
        String name6 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_name6)).getText().toString());
        String value6 = DBCloud.chkStr(((EditText) findViewById(R.id.edit_value6)).getText().toString());
        listName.add(name1);listValue.add(value1);
        listName.add(name2);listValue.add(value2);
        listName.add(name3);listValue.add(value3);
        listName.add(name4);listValue.add(value4);
        listName.add(name5);listValue.add(value5);
        listName.add(name6);listValue.add(value6);

        // The check passes if any one of the twelve strings is non-empty. For example, only value3
        // = "5" gives length 1, and the save proceeds.
        if((name1+value1+name2+value2+name3+value3+name4+value4+name5+value5+name6+value6).length()<=0){
            Toast.makeText(this,"請至少建立一筆完整的資料",Toast.LENGTH_SHORT).show();
            return false;
        }
        ContentValues value = new ContentValues();
        String dbName[]={"QUA10","QUA20","QUA30","QUA40","QUA50","QUA60"};
        String dbValue[]={"QUA11","QUA21","QUA31","QUA41","QUA51","QUA61"};
        // Pair i goes to dbName[i] and dbValue[i], so field set 1 maps to QUA10/QUA11 and set 6 to
        // QUA60/QUA61.
        for(int i=0;i<listName.size();i++) {
            value.put(dbName[i], listName.get(i));
            value.put(dbValue[i], listValue.get(i));
        }
        // Writes all six column pairs again, using an empty string for any index past the end of
        // listName. Each put replaces the value that the earlier loop stored under the same key.
        for(int i=0;i<6;i++){
            if(i<listName.size()){
                value.put(dbName[i], listName.get(i));
                value.put(dbValue[i], listValue.get(i));
            }else{
                value.put(dbName[i], "");
                value.put(dbValue[i], "");
            }
        }

        // The cloud path does not touch the local table and does not use mMode, so in add mode the
        // payload carries _ID 0.
        if (Utilis.haveInternet(this) && of_line != 0) {
            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();
            // bfstr collects the values and bfstrF the matching field names in the same order,
            // both joined by ";". For example, mUid "u", mID 7 and name1 "Fe" give "u;7;Fe;..."
            // alongside "UID;_ID;QUA10;...".
            bfstr.append(mUid);
            bfstr.append(";");
            bfstrF.append("UID");
            bfstrF.append(";");

            bfstr.append(mID);
            bfstr.append(";");
            bfstrF.append("_ID");
            bfstrF.append(";");

            bfstr.append(name1);
            bfstr.append(";");
            bfstrF.append("QUA10");
            bfstrF.append(";");

            bfstr.append(value1);
            bfstr.append(";");
            bfstrF.append("QUA11");
            bfstrF.append(";");

            bfstr.append(name2);
            bfstr.append(";");
            bfstrF.append("QUA20");
            bfstrF.append(";");

            bfstr.append(value2);
            bfstr.append(";");
            bfstrF.append("QUA21");
            bfstrF.append(";");

            bfstr.append(name3);
            bfstr.append(";");
            bfstrF.append("QUA30");
            bfstrF.append(";");

            bfstr.append(value3);
            bfstr.append(";");
            bfstrF.append("QUA31");
            bfstrF.append(";");

            bfstr.append(name4);
            bfstr.append(";");
            bfstrF.append("QUA40");
            bfstrF.append(";");

            bfstr.append(value4);
            bfstr.append(";");
            bfstrF.append("QUA41");
            bfstrF.append(";");

            bfstr.append(name5);
            bfstr.append(";");
            bfstrF.append("QUA50");
            bfstrF.append(";");

            bfstr.append(value5);
            bfstr.append(";");
            bfstrF.append("QUA51");
            bfstrF.append(";");

            bfstr.append(name6);
            bfstr.append(";");
            bfstrF.append("QUA60");
            bfstrF.append(";");

            // The last pair has no trailing ";", so both strings hold exactly 14 items separated
            // by 13 semicolons.
            bfstr.append(value6);
            bfstrF.append("QUA61");

            Toast.makeText(this, "正前往雲端編輯_商品類別中,請稍候....", Toast.LENGTH_SHORT).show();
            //開始進入更新---------------------------------------------------------------------------
            Thread t = new Thread(new DBCloud.sendPostRunnableQC(this, bfstr.toString(), bfstrF.toString(), 6));
            t.start();

        } else {
            if(mMode == 0) {   //0:新增
                SQLiteDatabase db = Utilis.getDB(this);
                // SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive
                // id counts as success.
                long success = db.insert("qc_quality", null, value);
                if (success > 0L)
                    Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
                    succed = false;
                }
                db.close();
            }else{
                SQLiteDatabase db = Utilis.getDB(this);
                // The id is bound as a selection argument rather than concatenated into the where
                // clause.
                String[] args = {String.valueOf(mID)};
                // update returns the number of rows changed; 0 means no row had this _ID, which is
                // reported as a failure.
                int success = db.update("qc_quality", value, "_ID=?", args);
                if (success > 0)
                    Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
                else{
                    Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
                    succed = false;
                }
                db.close();
            }
        }
        value.clear();
        // The ContentValues was cleared above; this flag alone tells MenuClick whether to close
        // the activity.
        return succed;

    }
    /**
     * Handles both buttons and vibrates through Utilis.runVibrate before acting on any click.
     */
    class MenuClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(AddElements.this);
            switch (id) {
                case R.id.btn_save:
                    // When saveData returns false, the activity stays open with the user's input
                    // intact.
                    if (saveData())
                        finish();
                    break;
                case R.id.btn_exit:
                    // Exit finishes without calling saveData, so unsaved edits are discarded.
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
