/*
 * Adds or edits one qc_color row holding a color name (TXT), a color code (NO) and the color as a
 * "0X"-prefixed hex string (PIC). onCreate reads the extras id, color, mode, color_name and
 * color_number; mode 1 edits row id, any other value adds. Tapping the swatch opens
 * ColorPickerDialog, which updates mColor and hexColor. The save button runs saveData, which
 * validates and checks for duplicates, then either posts the record on a background thread through
 * DBCloud or writes the local database. A long press on save instead rewrites stored PIC values
 * that lack the "0X" prefix.
 */
package com.example.pupumeow.test.code;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.ColorPickerDialog;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.Utilis;

public class AddColor extends Activity{
    /**
     * 1 means edit the row mID; any other value inserts a new row.
     */
    private int mMode = 0;
    private int mID = 0;
    private int mColor = 0;
    /**
     * The value written to PIC; only the picker callback and the long-press conversion change it,
     * so the intent's color extra is shown on the swatch but not copied here.
     */
    private String hexColor = "0XFFC7C7C7";
    /**
     * A nonzero value, together with a working connection, routes saves to the cloud path instead
     * of the local table.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
    /**
     * Sent as the UID field, the first value of the cloud record.
     */
    String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);
    /**
     * The code the row had when opened; an edit that keeps it skips the duplicate check.
     */
    private String mColorNumber = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_color);
		
		setTitle("產品顏色編輯");
		
		mID = getIntent().getIntExtra("id", 0);
		mColor = getIntent().getIntExtra("color", Color.rgb(0xff, 0, 0));
		mMode = getIntent().getIntExtra("mode", 0);
		
		String color_name = getIntent().getStringExtra("color_name");
		String color_number = getIntent().getStringExtra("color_number");
		
        ((ImageView)this.findViewById(R.id.img_color)).setBackgroundColor(mColor);
        ((ImageView)this.findViewById(R.id.img_color)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilis.runVibrate(AddColor.this);
                ColorPickerDialog dialog = new ColorPickerDialog(AddColor.this, new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void colorChanged(int color) {
                        ((ImageView)AddColor.this.findViewById(R.id.img_color)).setBackgroundColor(color);
                        mColor = color;
                        // toHexString drops leading zeros, so an opaque 0xFF336699 gives
                        // "0XFF336699" but alpha 0x00112233 gives "0X112233".
                        hexColor = "0X"+Integer.toHexString(mColor).toUpperCase();
                    }
                }, mColor);
                dialog.show();

            }
        });

        // The color code accepts at most 2 characters and the name at most 6.
        InputFilter [] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(2);
		
		InputFilter [] FilterArray1 = new InputFilter[1];
        FilterArray1[0] = new InputFilter.LengthFilter(6);
		
        ((EditText)this.findViewById(R.id.edit_name)).setFilters(FilterArray1);
        ((EditText)this.findViewById(R.id.edit_number)).setFilters(FilterArray);
        
		if(color_name != null && color_name.length() > 0)
        ((EditText)this.findViewById(R.id.edit_name)).setText(color_name);
		if(color_number != null && color_number.length() > 0){
			mColorNumber = color_number;
        ((EditText)this.findViewById(R.id.edit_number)).setText(color_number);
		}
		
        ((Button)this.findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
        ((Button)this.findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
        ((Button)this.findViewById(R.id.btn_save)).setOnLongClickListener(new MainLongClick());
        
	}
	
    class MenuClick implements View.OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(AddColor.this);
            switch (id) {
                case R.id.btn_exit: {
                    finish();
                    break;
                }
                case R.id.btn_save: {
                    // The activity closes only when the save succeeded; a failed check leaves the
                    // form open.
                    if (saveData())
                        finish();
                    break;
                }
            }
        }
    }
	
	private boolean saveData(){
		boolean succed = true;
		
		String sName = DBCloud.chkStr(((EditText)this.findViewById(R.id.edit_name)).getText().toString());
		String sNumber = DBCloud.chkStr(((EditText)this.findViewById(R.id.edit_number)).getText().toString());
		
		if(sName == null || sName.length() <= 0) {
			Toast.makeText(this, "請輸入顏色名稱", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(sNumber == null || sNumber.length() <= 0) {
			Toast.makeText(this, "請輸入顏色代碼", Toast.LENGTH_SHORT).show();
			return false;
		}

        if(mMode == 1) {
            // The comparison ignores case, matching the case-insensitive LIKE used by isColorUsed.
            if(!sNumber.equalsIgnoreCase(mColorNumber)){
                if(isColorUsed(sNumber)) {
                    Toast.makeText(this, "此顏色代碼已經使用", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }else {
        	if(isColorUsed(sNumber)){
                Toast.makeText(this, "此顏色代碼已經使用", Toast.LENGTH_SHORT).show();
                return false;
			}
		}

        ContentValues value = new ContentValues();
        value.put("TXT", sName);
        value.put("NO", sNumber);
        value.put("PIC", hexColor);

        if(Utilis.haveInternet(this)&&of_line!=0){//網路版
            // Two parallel ';'-separated strings go to the cloud: values "uid;id;no;name;hex" and
            // field names "UID;_ID;NO;TXT;PIC", so both must be appended in the same order.
            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();
            bfstr.append(mUid);
            bfstr.append(";");
            bfstrF.append("UID");
            bfstrF.append(";");
            bfstr.append(mID);
            bfstr.append(";");
            bfstrF.append("_ID");
            bfstrF.append(";");
            bfstr.append(sNumber);
            bfstr.append(";");
            bfstrF.append("NO");
            bfstrF.append(";");
            bfstr.append(sName);
            bfstr.append(";");
            bfstrF.append("TXT");
            bfstrF.append(";");
            bfstr.append(hexColor);
            bfstrF.append("PIC");

            Toast.makeText(this, "正前往雲端編輯中,請稍候....", Toast.LENGTH_SHORT).show();
            // The post runs on its own thread, so saveData returns true and the activity finishes
            // without waiting for the result.
            Thread t = new Thread(new DBCloud.sendPostRunnableQC(this,bfstr.toString(),bfstrF.toString(),3));
            t.start();
        }else {//單機版
            if(mMode == 0){
                SQLiteDatabase db = Utilis.getDB(this);
                // insert returns -1 when the row could not be written, which fails the id > 0
                // check.
                long id = db.insert("qc_color", null, value);

                if (id > 0) {
                    Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
                    succed = false;
                }

                db.close();
            }else{
                SQLiteDatabase db = Utilis.getDB(this);
                String[] args = { String.valueOf(mID) };
                // update returns the number of rows changed; 0 means no row had this _ID.
                int result = db.update ("qc_color", value, "_ID=?", args);

                if(result > 0)
                    Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
                    succed = false;
                }

                db.close();
            }
        }
		
		value.clear();
		
		return succed;
	}
	
    /**
     * Matches a NO equal to number, ignoring case, as the edit check does. A null database
     * counts as used, which blocks the save.
     */
    private boolean isColorUsed(String number) {
        boolean bResult = false;

        SQLiteDatabase db = Utilis.getDB(AddColor.this);
        if(db != null) {
            try {
                String strSql = "Select * from qc_color where NO like ? limit 1";
                // The code is passed as a bound argument, and limit 1 stops at the first match,
                // since only existence matters.
                Cursor mCursor = db.rawQuery(strSql, new String[] { number });
                if (mCursor != null) {
                    if (mCursor.getCount() > 0) {
                        bResult = true;
								}
						mCursor.close();
				}
            } catch (Exception e) {
                // A query failure leaves bResult false, so the save goes ahead.
                e.printStackTrace();
			}
        }else{
			bResult = true;
		}
		
        db.close();

        return bResult;
	}
	
	    class MainLongClick implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            int id = v.getId();

            Utilis.runVibrate(AddColor.this);
            switch (id) {
                case R.id.btn_save: {

                    // Convert colors stored as plain ints into "0X..." hex strings
                    SQLiteDatabase db = Utilis.getDB(AddColor.this);
                    try {
                        String strSql = "Select * from qc_color";
                        Cursor mCursor = db.rawQuery(strSql, null);
                        if (mCursor != null) {
                            if (mCursor.getCount() > 0) {
                                // Only PIC values without "0X" are converted: an int such as
                                // -16776961 is read back with getInt and stored as "0XFF0000FF".
                                while (mCursor.moveToNext()) {
                                    String temp = mCursor.getString(mCursor.getColumnIndex("PIC"));

                                    if (temp.indexOf("0X") < 0) {
                                        String Cno = mCursor.getString(mCursor.getColumnIndex("NO"));
                                        // This overwrites the activity's mColor and hexColor, so a
                                        // later normal save writes the last converted color unless
                                        // the picker is used again.
                                        mColor = mCursor.getInt(mCursor.getColumnIndex("PIC"));
                                        hexColor = "0X" + Integer.toHexString(mColor).toUpperCase();

                                        ContentValues value = new ContentValues();
                                        value.put("PIC", hexColor);

                                        String[] args = {String.valueOf(Cno)};
                                        // Rows are matched by NO, so every row sharing that code
                                        // receives this row's converted color.
                                        db.update("qc_color", value, "NO=?", args);
                                    }
                                }
                                // Shown whenever the table has rows, even when none needed
                                // converting.
                                Toast.makeText(AddColor.this, "修改資料成功", Toast.LENGTH_SHORT).show();
                            }
                            mCursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    db.close();
                    break;
                }
            }

            // Returning true consumes the long press, so the ordinary save click does not also
            // run.
            return true;
        }
    }
	
}
