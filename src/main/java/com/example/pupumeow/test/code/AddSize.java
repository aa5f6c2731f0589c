/*
 * Edits one size-combination string in the qc_size table. In mode 1 with a non-empty size extra,
 * the form loads that text and its id; other saves insert. saveData rejects empty input,
 * normalizes the text, then writes to the local database when offline or when of_line is 0.
 * Otherwise it posts a semicolon-separated payload on a background thread.
 */
package com.example.pupumeow.test.code;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.Utilis;

public class AddSize extends Activity
{
	private int mMode=0;
	private int mID=0;
	private String mSize=null;
	/**
	 * A value of 0 forces the local-database path in saveData even with network; mUid leads the
	 * cloud payload.
	 */
	int of_line=Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	String mUid=Utilis.getIni(this, "SYS", "IMPORT", 2);
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_size);
		setTitle("商品尺寸組合編輯");
		String size=getIntent().getStringExtra("size");
		int id=getIntent().getIntExtra("id",0);
		mMode=getIntent().getIntExtra("mode", 0);
		// mSize and mID are set only when editing an existing, non-empty size; otherwise mID stays
		// 0.
		if (mMode==1&&size!=null&&size.length()>0)
		{
			mSize=size;
			mID=id;
			((EditText)findViewById(R.id.edit_size)).setText(size);
		}
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
	}
	
	class MenuClick implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			int id=v.getId();
			Utilis.runVibrate(AddSize.this);
			switch(id)
			{
				case R.id.btn_save:
					if (saveData()) finish();
					break;
				case R.id.btn_exit:
					finish();
					break;
			}
		}
	};
	
	private boolean saveData()
	{
		String size=((EditText)findViewById(R.id.edit_size)).getText().toString();
		boolean succed=true;
		
		// Empty input shows a prompt and returns false, so the screen stays open.
		if (size!=null&&size.length()>0)
		{
			// Full-width commas become ASCII commas, so "S，M" is stored as "S,M"; the result then
			// goes through DBCloud.chkStr before saving.
			size=size.replace("，",",");
			size=DBCloud.chkStr(size);
			ContentValues value=new ContentValues();
			value.put("SIZES",size);
			if(!Utilis.haveInternet(this) || of_line == 0) 
			{
				if (mMode==0)
				{
					SQLiteDatabase db=Utilis.getDB(this);
					long success=db.insert("qc_size",null,value);
					if (success>0)
						Toast.makeText(this,"存取資料成功",Toast.LENGTH_SHORT).show();
					else
					{
						Toast.makeText(this,"存取資料失敗",Toast.LENGTH_SHORT).show();
						succed=false;
					}
					db.close();
				}
				else
				{
					SQLiteDatabase db=Utilis.getDB(this);
					String[] wheres={String.valueOf(mID)};	
					// Zero rows updated means no row had _ID equal to mID, which is reported as a
					// failure.
					int success=db.update("qc_size",value,"_ID=?",wheres);
					if (success>0)
						Toast.makeText(this,"修改資料成功",Toast.LENGTH_SHORT).show();
					else
					{
						Toast.makeText(this,"修改資料失敗",Toast.LENGTH_SHORT).show();
						succed=false;
					}
					db.close();
				}
			}
			else 
			{
				StringBuffer bfstr=new StringBuffer();
				StringBuffer bfstrF=new StringBuffer();
				// The values and field names are built in the same order (UID;_ID;SIZES), with no
				// separator after the last one.
				bfstr.append(mUid);bfstr.append(";");bfstrF.append("UID");bfstrF.append(";");
				bfstr.append(mID);bfstr.append(";");bfstrF.append("_ID");bfstrF.append(";");
				bfstr.append(size);bfstrF.append("SIZES");
				Toast.makeText(this,"正前往雲端編輯_商品類別中,請稍候....",Toast.LENGTH_SHORT).show();
				Thread t = new Thread(new DBCloud.sendPostRunnableQC(this,bfstr.toString(),bfstrF.toString(),4));
				// succed is left true here, so the activity finishes as soon as the thread starts.
				t.start();
			}
			value.clear();
			
		}
		else
		{
			Toast.makeText(this,"請輸入尺寸",Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return succed;
	}
}
