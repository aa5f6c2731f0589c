/*
 * Edits one row of the qc_defpri pricing table. onCreate first loads every qc_country row into
 * parallel lists. It then fills the form from the stored record when mode is 1, or from the
 * default data (or the first country) in any other mode. Tapping the country icon opens CodeList,
 * and the chosen id, icon and rate come back through onActivityResult. Any change to the P0 field
 * rewrites P1 as the truncated product of P0 and the country rate. saveData inserts or updates
 * locally when there is no network or of_line is 0; otherwise it sends the values to the cloud on
 * a background thread.
 */
package com.example.pupumeow.test.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.PricingAdapter;
import com.example.pupumeow.test.format.DefaultData;
import com.example.pupumeow.test.lib.Calculator;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.Utilis;

import java.util.ArrayList;
import java.util.HashMap;

public class AddPricing extends Activity
{
	/**
	 * Request code that links the CodeList launch from the country icon to the branch in
	 * onActivityResult.
	 */
	private final int COUNTRY_CODE=1001;
	private int mMode=0;
	private int mID=0;
	private PricingAdapter.PriceData mData=null;
	/**
	 * A value of 0 makes saveData use the local database even when the network is up; mUid is the
	 * first value in the cloud payload.
	 */
	int of_line=Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	String mUid=Utilis.getIni(this, "SYS", "IMPORT", 2);
	
	/**
	 * Maps a country _ID to its row position in the lists below, as filled by getCountryData.
	 */
	private HashMap<Integer, Integer> mCountryIdList=new HashMap();
	/**
	 * These four lists run in parallel: index i holds the id, name, icon and rate of the i-th
	 * qc_country row, ordered by _ID.
	 */
	private ArrayList<Integer> mCountryId=new ArrayList();	
	private ArrayList<String> mCountryList=new ArrayList();
	private ArrayList<String> mCountryIcon=new ArrayList();
	private ArrayList<Double> mCountryRate=new ArrayList();
	
	/**
	 * Opens the calculator for the clicked view, so the view's id must belong to an EditText,
	 * because showComputer reads it as one.
	 */
	private NumberClick mNumberListener=new NumberClick();
	
	class NumberClick implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			int id=v.getId();
			Utilis.runVibrate(AddPricing.this);
			showComputer(id);
		}	
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==COUNTRY_CODE && resultCode==RESULT_OK)
		{
			String pid=data.getStringExtra("country_pic");
			// A missing id or rate extra falls back to 1.
			int id=data.getIntExtra("country_id",1);
			double dRate=data.getDoubleExtra("country_rate",1);
			// The rate is stored before the try, so refreshCost sees the new rate even if the icon
			// lookup fails.
			mData.rate=dRate;
			try
			{
				mData.nCountry=id;
				ImageView icon=(ImageView)findViewById(R.id.img_country);
				icon.setImageDrawable(Utilis.getResourceImage(this,pid));			
				refreshCost();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pricing);
		setTitle("訂價策略編輯");
		mID=getIntent().getIntExtra("id",0);
		mMode=getIntent().getIntExtra("mode", 0);
		
		// Must run before getData and the default branch, because both look up indexes in the
		// country lists.
		getCountryData(this);
		if (mMode==1)
		{
			// With mode 1 but id 0, no record is read and mData stays null, so the field-filling
			// block below is skipped.
			if (mID!=0) getData(this);
		}
		else
		{
			DefaultData mDefData=DBUtil.Default.getDefaultData(this);
			mData=new PricingAdapter.PriceData();
			if (mDefData!=null)
			{
				mData.nCountry=mDefData.nCountry;
				mData.country=mDefData.country;
				// nCountry is boxed to Integer, so indexOf matches by value and returns -1 when
				// the country is not in qc_country.
				int idx=mCountryId.indexOf(mData.nCountry);
				if (idx>=0)
				{
					ImageView icon=(ImageView)findViewById(R.id.img_country);
					icon.setImageDrawable(Utilis.getResourceImage(this,mCountryIcon.get(idx)));
				}
				mData.rate=mDefData.dBillRate;
			}
			else
			{
				// Without default data the form starts on the first country, so qc_country must
				// have at least one row, or get(0) throws.
				ImageView icon=(ImageView)findViewById(R.id.img_country);
				icon.setImageDrawable(Utilis.getResourceImage(this,mCountryIcon.get(0)));
				
				mData.country=mCountryList.get(0);
				mData.nCountry=mCountryId.get(0);
			}
		}
		
		if (mData!=null&&mMode==1)
		{
			// The icon is shown only when the record's country id is present in qc_country.
			int idx=mCountryId.indexOf(mData.nCountry);
			if (idx>=0)
			{
				String pic=mCountryIcon.get(idx);
				ImageView icon=(ImageView)findViewById(R.id.img_country);
				icon.setImageDrawable(Utilis.getResourceImage(this,pic));
			}
			((EditText)findViewById(R.id.edit_p0)).setText(""+mData.p0);
			((EditText)findViewById(R.id.edit_p1)).setText(""+mData.p1);
			((EditText)findViewById(R.id.edit_p2)).setText(""+mData.p2);
			((EditText)findViewById(R.id.edit_p3)).setText(""+mData.p3);
			((EditText)findViewById(R.id.edit_p4)).setText(""+mData.p4);
			((EditText)findViewById(R.id.edit_p5)).setText(""+mData.p5);
		}
		((EditText)findViewById(R.id.edit_p0)).addTextChangedListener(watcherPrice);
		((Button)findViewById(R.id.btn_next)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
		((ImageView)findViewById(R.id.img_country)).setOnClickListener(new MenuClick());
	}
	
	public void getData(Context context)
	{
		SQLiteDatabase db=Utilis.getDB(context);
		// Reads at most the first matching row; if none matches, mData is left unchanged.
		Cursor cursor=db.rawQuery("select * from qc_defpri where _id="+mID,null);
		if (cursor!=null)
		{
			try
			{
				if (cursor.getCount()>0)
				{
					cursor.moveToFirst();
					mData=new PricingAdapter.PriceData();
					mData.id=cursor.getInt(cursor.getColumnIndex("_ID"));
					mData.nCountry=cursor.getInt(cursor.getColumnIndex("COUNTRY"));
					int idx=mCountryId.indexOf(mData.nCountry);
					// An unknown country gets the placeholder name and a rate of 1, so P1 will
					// equal P0.
					if (idx<0) 
					{
						mData.country="NO";
						mData.rate=1;
					}
					else
					{
						mData.country=mCountryList.get(idx);
						mData.rate=mCountryRate.get(idx);
					}
					// The price columns are read as ints, so any fraction stored in them is
					// dropped when shown.
					mData.p0=cursor.getInt(cursor.getColumnIndex("P0"));
					mData.p1=cursor.getInt(cursor.getColumnIndex("P1"));
					mData.p2=cursor.getInt(cursor.getColumnIndex("P2"));
					mData.p3=cursor.getInt(cursor.getColumnIndex("P3"));
					mData.p4=cursor.getInt(cursor.getColumnIndex("P4"));
					mData.p5=cursor.getInt(cursor.getColumnIndex("P5"));
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				cursor.close();
			}
		}
		db.close();
	}
	
	public void getCountryData(Context context)
	{
		if (mCountryIcon!=null) mCountryIcon.clear();
		if (mCountryList!=null) mCountryList.clear();
		SQLiteDatabase db=Utilis.getDB(context);
		Cursor cursor=db.rawQuery("select _ID,NAME,PIC,RATE from qc_country order by _ID",null);
		if (cursor!=null)
		{
			try
			{
				if (cursor.getCount()>0)
				{
					cursor.moveToFirst();
					// Walks the rows by count, advancing with moveToNext at the end of each pass.
					for (int i=0;i<cursor.getCount();i++)
					{
						int id=cursor.getInt(cursor.getColumnIndex("_ID"));
						mCountryIdList.put(id,i);
						mCountryId.add(id);
						String pic=cursor.getString(cursor.getColumnIndex("PIC"));
						String nme=cursor.getString(cursor.getColumnIndex("NAME"));
						Double cur=cursor.getDouble(cursor.getColumnIndex("RATE"));
						mCountryIcon.add(pic);
						mCountryList.add(nme);
						mCountryRate.add(cur);
						cursor.moveToNext();
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				cursor.close();
			}
		}
		db.close();
	}
	
	class MenuClick implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			int id=v.getId();
			Utilis.runVibrate(AddPricing.this);
			switch(id)
			{
				case R.id.btn_next:
					if (saveData())
					{
						// After a successful save the form keeps its values but switches to insert
						// mode, so the next save adds a new row instead of updating mID.
						mMode=0;
						Toast.makeText(AddPricing.this,"下一筆資料記錄開始",Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_save:
					// If the save fails, the screen stays open so the user can correct the input.
					if (saveData()) finish();
					break;
				case R.id.btn_exit:
					finish();
					break;
				case R.id.img_country:
					Intent mIntent1=new Intent();
					mIntent1.setClass(AddPricing.this,CodeList.class);
					mIntent1.putExtra("code_mode",0);
					mIntent1.putExtra("edit_mode",1);
					// The result arrives in onActivityResult with the extras country_id,
					// country_pic and country_rate.
					startActivityForResult(mIntent1, COUNTRY_CODE);
					break;
			}
		}
	};
	
	/**
	 * Shows a calculator dialog seeded with the current text of field vid. OK writes the
	 * text_print result back into that field; Cancel leaves the field unchanged.
	 */
	private void showComputer(int vid)
	{
		final AlertDialog.Builder lDialog = new AlertDialog.Builder(this);
		final View lView = getLayoutInflater().inflate(R.layout.dlg_computer, null);
		final Calculator calu = new Calculator(this,lView);
		final TextView print=(TextView)lView.findViewById(R.id.text_print);
		String strValue=((EditText)findViewById(vid)).getText().toString();
		if (strValue!=null&&strValue.length()>0)
		print.setText(strValue);
		
		lDialog.setView(lView);
		lDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				// resultNumber is called before text_print is read, so the field receives what the
				// calculator shows at that point.
				calu.resultNumber();
				EditText edit=(EditText)findViewById(vid);
				try
				{
					// An expression that is still unevaluated or empty becomes 0
					String result = print.getText().toString();
					if (result!=null&&result.length()>0)
					{
						// The checks use indexOf > 0, so a leading minus passes through: "-5" is
						// kept, while "3+4" becomes 0.
						if (result.indexOf("+")>0)
						{
							print.setText("0");
						}
						else if (result.indexOf("-")>0)
						{
							print.setText("0");
						}
						else if (result.indexOf("×")>0)
						{
							print.setText("0");
						}
						else if (result.indexOf("÷")>0)
						{
							print.setText("0");
						}
					}
					else
					{
						print.setText("0");
					}
					edit.setText(print.getText().toString());
					// Setting edit_p0 already fires watcherPrice, so refreshCost runs twice here
					// with the same result.
					if (vid==R.id.edit_p0) refreshCost();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				// Resets the calculator after each OK.
				calu.clear();
			}
		});
		lDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
				@Override
				public void onClick(DialogInterface dialog,int which)
				{

				}
			});
		lDialog.show();
	}
	
	private TextWatcher watcherPrice=new TextWatcher()
	{
		public void onTextChanged(CharSequence s,int start,int before,int count) 
		{
			// Runs on every edit of P0, so P1 tracks each keystroke.
			refreshCost();
		}
		public void beforeTextChanged(CharSequence s,int start,int count,int after) 
		{
			
		}
		public void afterTextChanged(Editable s) 
		{
			
		}
	};
	
	private void refreshCost()
	{
		double price=Utilis.toDouble(((EditText)findViewById(R.id.edit_p0)).getText().toString());
		double rate=mData.rate;
		int cost=(int)(price*rate);
		((EditText)findViewById(R.id.edit_p1)).setText(""+cost);
	}
	
	private boolean saveData()
	{
		double p0,p1,p2,p3,p4,p5;
		boolean succed=true;
		p0=Utilis.toDouble(((EditText)findViewById(R.id.edit_p0)).getText().toString());
		p1=Utilis.toDouble(((EditText)findViewById(R.id.edit_p1)).getText().toString());
		p2=Utilis.toDouble(((EditText)findViewById(R.id.edit_p2)).getText().toString());
		p3=Utilis.toDouble(((EditText)findViewById(R.id.edit_p3)).getText().toString());
		p4=Utilis.toDouble(((EditText)findViewById(R.id.edit_p4)).getText().toString());
		p5=Utilis.toDouble(((EditText)findViewById(R.id.edit_p5)).getText().toString());
		
		ContentValues value=new ContentValues();
		// DEFPRI is written with the same value as P0.
		value.put("DEFPRI",p0);
		value.put("COUNTRY",mData.nCountry);
		value.put("P0",p0);
		value.put("P1",p1);
		value.put("P2",p2);
		value.put("P3",p3);
		value.put("P4",p4);
		value.put("P5",p5);
		if(!Utilis.haveInternet(this) || of_line == 0) 
		{
			if (mMode==0)
			{
				SQLiteDatabase db=Utilis.getDB(this);
				// insert returns the new row id, or -1 on failure, so only a positive value counts
				// as success.
				long success=db.insert("qc_defpri",null,value);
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
				// update returns the number of rows changed; 0 means no row had _ID equal to mID.
				int success=db.update("qc_defpri",value,"_ID=?",wheres);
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
			// Builds two parallel semicolon-separated strings, one of values and one of field
			// names in the same order (UID;_ID;DEFPRI;COUNTRY;P0…P5). The last item has no
			// trailing separator.
			StringBuffer bfstr=new StringBuffer();
			StringBuffer bfstrF=new StringBuffer();
			bfstr.append(mUid);bfstr.append(";");bfstrF.append("UID");bfstrF.append(";");
			bfstr.append(mID);bfstr.append(";");bfstrF.append("_ID");bfstrF.append(";");
			bfstr.append(p0);bfstr.append(";");bfstrF.append("DEFPRI");bfstrF.append(";");
			bfstr.append(mData.nCountry);bfstr.append(";");bfstrF.append("COUNTRY");bfstrF.append(";");
			bfstr.append(p0);bfstr.append(";");bfstrF.append("P0");bfstrF.append(";");
			bfstr.append(p1);bfstr.append(";");bfstrF.append("P1");bfstrF.append(";");
			bfstr.append(p2);bfstr.append(";");bfstrF.append("P2");bfstrF.append(";");
			bfstr.append(p3);bfstr.append(";");bfstrF.append("P3");bfstrF.append(";");
			bfstr.append(p4);bfstr.append(";");bfstrF.append("P4");bfstrF.append(";");
			bfstr.append(p5);bfstrF.append("P5");
			Toast.makeText(this,"正前往雲端編輯_商品類別中,請稍候....",Toast.LENGTH_SHORT).show();
			// succed stays true on this path, so the caller finishes or starts the next record
			// without waiting for the thread's outcome.
			Thread t = new Thread(new DBCloud.sendPostRunnableQC(this,bfstr.toString(),bfstrF.toString(),5));
			t.start();
		}
		value.clear();
		return succed;
	}
}
