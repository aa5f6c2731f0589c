/*
 * Edits the default record kept in table qc_default: country, bill rate, batch, supplier number,
 * state and source radios, product and priority spinners, year and season, employee, account and
 * HID. onCreate loads the country lists first, because getData turns the stored country id into a
 * name by list position. It then fills the views and builds the three spinners. Tapping a field
 * opens CodeList for the country, AccountList for the supplier, a calculator dialog for the bill
 * rate, or the season picker. Saving checks that the supplier and batch are filled and then writes
 * the form back with an update that has no WHERE clause.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.code.CodeList;
import com.example.pupumeow.test.format.DefaultData;
import com.example.pupumeow.test.lib.AccountUtil;
import com.example.pupumeow.test.lib.Calculator;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.Utilis;

import java.util.ArrayList;
import java.util.LinkedList;

public class AParam extends Activity
{
	/**
	 * Request code 1001 is for the country picker, and the supplier picker uses the literal 1020.
	 */
	private int  	   COUNTRY_CODE   = 0x03E9;
	/**
	 * These are parallel lists filled in _ID order by getCountryData. The code reads entries at
	 * position nCountry - 1, so country id 1 maps to index 0.
	 */
	private ArrayList<String> mCountryList =  new ArrayList<String>();
	private	ArrayList<String> mCountryIcon =  new ArrayList<String>();
	private ArrayList<Integer> mCountryId =  new ArrayList<Integer>();
	
	private  LinkedList<ManageAccount.AccountData> mAccountList = null;
	private  String[] mAccount;
	private  DefaultData mData = null;
	/**
	 * The spinner labels are shown as they stand, and the chosen position is saved as PRODUCT (for
	 * this array) or ITEMFIRST (for mFirstStrs).
	 */
	private  String[] mProductStrs = {"自訂_空白", "來源編號 + 流水號", "廠商編號 + 來源編號", "廠商編號 + 流水號", "批號  + 流水號", "與來源編號同", "廠商編號 + 批號 + 流水號", "年度季別+流水號"};
	private  String[] mFirstStrs = {"拍照", "廠商編號", "來源編號", "商品編號", "商品類別", "進價"};
	/**
	 * Indexed directly by the stored SEASON value when the season field is filled.
	 */
	private  String[] mSeason = {"春天", "夏天", "秋天", "冬天", "四季"}; 
	/**
	 * onCreate replaces this array with 50 year strings before it is read.
	 */
	private  String[] mYear = {"2012", "2013", "秋天", "冬天"};
	private  int mSpinnerProduct = 0;
	private  int mSpinnerAccount = 0;	
	private  int mSpinnerFirst = 0;
		
	/**
	 * Index 0 holds the year and index 1 holds the season. onCreate overwrites both from mData
	 * before any click can use them, and saveData writes them as YEAR and SEASON.
	 */
	int[] getYS = {0,2017};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 依據 requestCode / resultCode 取得相対應的資料
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == COUNTRY_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				int  id = data.getIntExtra("country_id", 0);
				String pid = data.getStringExtra("country_pic");
				String name = data.getStringExtra("country_name");
				double rate = data.getDoubleExtra("country_rate",0.0);
			
				try
				{
					// A different country clears the supplier field, because the supplier picker
					// is opened with the country id.
					if (mData.nCountry != id)
					{
						((EditText) findViewById(R.id.edit_supply)).setText("");
					}
					mData.nCountry = id;
					
					((ImageView) findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(AParam.this,pid));
					((EditText) findViewById(R.id.edit_country)).setText(name);
					((EditText) findViewById(R.id.edit_billrate)).setText(""+rate);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (requestCode == 1020)
		{
			if (resultCode == RESULT_OK)
			{
				String factid    =data.getStringExtra("fact_id");
				
				if ((factid != null) && (factid.length()>0))
				{
					((EditText) findViewById(R.id.edit_supply)).setText(factid);
				}
			}
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.param_layout);

		//建立年選單
		mYear=new String[50];
		int addyear=2012;
		// Builds the years 2012 to 2061, for example i = 0 gives "2012" and i = 49 gives "2061".
		for (int i=0;i<50;i++)
		{
			mYear[i]=""+(addyear+i);			
		}
		
		// 取得國別資料
		getCountryData(this);
		
		getData();
		
		// With no row in qc_default, a fresh DefaultData is used and the views stay as laid out.
		if (mData == null)
		{
			mData = new DefaultData();
		}
		else
		{
			((ImageView) findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(AParam.this,mCountryIcon.get(mData.nCountry-1)));
			((EditText) findViewById(R.id.edit_country)).setText(mData.country);
			((EditText) findViewById(R.id.edit_billrate)).setText(""+mData.dBillRate);
			((EditText) findViewById(R.id.edit_batch)).setText(mData.batch);
					
			((EditText) findViewById(R.id.edit_supply)).setText(mData.factno);
			
			// Limits the HID field to a single character.
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(1);			
			((EditText) findViewById(R.id.edit_hid)).setFilters(FilterArray);
			((EditText) findViewById(R.id.edit_hid)).setText(mData.nHid);
			
			// A state of 0 checks the first radio and 1 checks the second. Any other value, for
			// example 2, checks the third.
			if (mData.nItemState == 0)
			{
				((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_1);
			}
			else if (mData.nItemState == 1)
			{
				((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_2);
			}
			else
			{
				((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_3);
			}
			
			// Source values other than 0, 1 or 2 leave the group as the layout set it.
			if (mData.nSourceNumber == 0)
			{
				((RadioGroup) findViewById(R.id.group_source)).check(R.id.radio_source_1);				
			}
			else if (mData.nSourceNumber == 1)
			{
				((RadioGroup) findViewById(R.id.group_source)).check(R.id.radio_source_2);				
			}
			else if (mData.nSourceNumber == 2)
			{
				((RadioGroup) findViewById(R.id.group_source)).check(R.id.radio_source_3);				
			}			
			
			((EditText) findViewById(R.id.edit_season)).setText(mYear[getYearSelect(mData.nYear)] + "," + mSeason[mData.nSeason]);
			((EditText) findViewById(R.id.edit_employ)).setText(mData.employ);
		}
		
		// Syncs the year and season pair with mData on both branches, including the new-record
		// case.
		getYS[0] = mData.nYear;
		getYS[1] = mData.nSeason;
		
		// 取得目前帳號的資料
		mAccountList = DBUtil.CAccount.getAccountData(this);
		
		// 建立業務清單
		
		if (mAccountList.size() > 0)
		{
			// Each spinner label comes from the account's strShowInfo. With no accounts the single
			// placeholder "無" is shown, and saveData then skips ACCOUNT.
			mAccount = new String[mAccountList.size()];
			for (int i = 0; i < mAccountList.size(); i++)
			{
				mAccount[i] = mAccountList.get(i).strShowInfo;
			}
		}
		else
		{
			mAccount=new String[]{"無"};
		}
		
		// 取得目前選項
		mSpinnerAccount = AccountUtil.getAccountIndex(mAccountList,  mData.nAccountId);

		// 業務選單
		ArrayAdapter<CharSequence> adapter_account = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, mAccount);
		adapter_account.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner s_account = (Spinner) findViewById(R.id.spin_account);
		s_account.setAdapter(adapter_account);
		s_account.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView arg0, View arg1,int arg2, long arg3)
			{
				mSpinnerAccount = arg2;
			}
			@Override
			public void onNothingSelected(AdapterView arg0)
			{

			}
		});
		// Applied after the listener is set, so the callback can also record the position in
		// mSpinnerAccount.
		s_account.setSelection(mSpinnerAccount);

		// 產品編號選單
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, mProductStrs);
		adapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner s    = (Spinner)   findViewById(R.id.spin_product);
		s.setAdapter(adapter);
		s.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView arg0, View arg1,int arg2, long arg3)
			{
				mSpinnerProduct = arg2;
			}
			@Override
			public void onNothingSelected(AdapterView arg0)
			{
			}
		});
		// The field is also seeded directly, so saving writes the stored value even if no
		// selection callback has run yet.
		s.setSelection(mData.nItemProduct);
		mSpinnerProduct = mData.nItemProduct;


		// 優先項目選單
		ArrayAdapter<CharSequence> adapterFirst = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, mFirstStrs);
		adapterFirst.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner sFirst    = (Spinner)   findViewById(R.id.spin_item_sort);
		sFirst.setAdapter(adapterFirst);
		sFirst.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView arg0, View arg1,int arg2, long arg3)
			{
				mSpinnerFirst = arg2;
			}
			@Override
			public void onNothingSelected(AdapterView arg0)
			{
			}
		});
		// Same seeding as the product spinner, for the priority item.
		sFirst.setSelection(mData.nItemFirst);
		mSpinnerFirst = mData.nItemFirst;


		((EditText) findViewById(R.id.edit_supply)).setOnClickListener(mClickListener);
		((EditText) findViewById(R.id.edit_country)).setOnClickListener(mClickListener);

		((EditText) findViewById(R.id.edit_billrate)).setOnClickListener(mClickListener);
		((EditText) findViewById(R.id.edit_season)).setOnClickListener(mClickListener);
		((Button) findViewById(R.id.btn_save)).setOnClickListener(mClickListener);
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(mClickListener);
	}
	
	/**
	 * A field initializer, so the listener exists before onCreate attaches it to the views.
	 */
	private MainClick mClickListener = new MainClick();
	
	class MainClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Intent intent;
			int id = v.getId();
			
			Utilis.runVibrate(AParam.this);
			switch (id)
			{				
				
				case R.id.btn_exit:
				{
					AParam.this.finish();					
				}
				break;
				
				// The screen stays open when saveData reports a validation or update failure.
				case R.id.btn_save:
				{
					if (saveData())
					{
						AParam.this.finish();
					}
				}
				break;
		
				case R.id.edit_country:
			    {
					intent = new Intent();
				    intent.setClass(AParam.this, CodeList.class);
				    intent.putExtra("code_mode", 0);
				    intent.putExtra("edit_mode", 1);
				    startActivityForResult(intent, COUNTRY_CODE);
			    }
				break;
				
				case R.id.edit_supply:
				{

					intent = new Intent();
					intent.setClass(AParam.this, AccountList.class);
					intent.putExtra("mode",2);
					// The current country id is passed so the supplier picker can use it.
					intent.putExtra("countryid", mData.nCountry);					
					startActivityForResult(intent, 1020);
				}
				break;
				
				case R.id.edit_billrate:
			    {
					showComputer(id);
			    }
				break;
		
				case R.id.edit_season:
				{
					// The returned pair replaces getYS, and saveData reads it as year and season.
					getYS =DateUtil.showSeason(AParam.this, id, "", getYS[0], getYS[1], 0);
				}
				break;
				default:
				break;
			}
		}
	}
	
	/**
	 * Opens a calculator dialog seeded with the text of view vid. On OK, any text still holding an
	 * operator after its first character becomes "0", and so does empty text, before it is copied
	 * back into the field. For example "3+4" turns into "0", while "-5" is kept because its '-' is
	 * at index 0.
	 */
	private void showComputer(int vid)
	{
		AlertDialog.Builder dialog =new AlertDialog.Builder(AParam.this);

		View root = getLayoutInflater().inflate(R.layout.dlg_computer, null);
		final Calculator calu   = new Calculator(AParam.this, root);

		// 設定文字方塊的文字
		final TextView print = (TextView) root.findViewById(R.id.text_print);
		print.setText(((EditText) findViewById(vid)).getText().toString());

		dialog.setView(root);

		dialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 執行動作
						calu.resultNumber();
						EditText edit = (EditText) findViewById(vid);
						try{
							String result = print.getText().toString();
							if ((result != null) && (result.length() > 0))
							{
								if (result.indexOf("+") > 0)
								{
									print.setText("0");
								}
								else if (result.indexOf("-") > 0)
								{
									print.setText("0");
								}
								else if (result.indexOf("×") > 0)
								{
									print.setText("0");
								}
								else if (result.indexOf("÷") > 0)
								{
									print.setText("0");
								}
							}
							else
							{
								print.setText("0");
							}
							edit.setText(print.getText().toString());						
						}catch(Exception e){
						}
						// Resets the calculator after the value is copied back.
						calu.clear();
					}
				});
		dialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}	
	
	/**
	 * Fills the three country lists from qc_country in _ID order, one entry per row. The finally
	 * block closes the cursor even if reading a row fails partway, which can leave the lists
	 * partly filled.
	 */
	public void getCountryData(Context context)
	{
		if (mCountryIcon != null)
		{
			mCountryIcon.clear();
		}
		
		if (mCountryList != null)
		{
			mCountryList.clear();
		}
		
		SQLiteDatabase db = Utilis.getDB(context);

		Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);

		if (cursor != null)
		{
			try
			{
				if (cursor.getCount() > 0)
				{
					String pic;				
					String name;				
					cursor.moveToFirst();

					for (int i = 0; i < cursor.getCount(); i++)
					{
						pic = cursor.getString(cursor.getColumnIndex("PIC"));
						name = cursor.getString(cursor.getColumnIndex("NAME"));
					
						mCountryId.add(cursor.getInt(cursor.getColumnIndex("_ID")));
						mCountryIcon.add(pic);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			}
			catch (Exception e)
			{}
			finally
			{
				cursor.close();
			}
		}
		db.close();
	}
	
	// 取得年份在選單中的索引
	private int getYearSelect(int year)
	{
		int index = 0;
		String strYear;		
		boolean bFind = false;;
		
		strYear = "" + year;
		for (int i = 0; (i < 50) && (bFind == false); i++)
		{
			if (mYear[i].equalsIgnoreCase(strYear))
			{
				 bFind = true;
				 index = i;
			}
		}
		return index;
	}
		
	/**
	 * Reads only the first row of qc_default into a new DefaultData and leaves mData null when the
	 * table is empty. It needs mCountryList to be filled first, since COUNTRY is used as a 1-based
	 * list position.
	 */
	private void getData()
	{
		SQLiteDatabase db = Utilis.getDB(this);

		if (db != null)
		{
			Cursor cursor = db.rawQuery("select * from qc_default", null);
			if (cursor != null)
			{
				try
				{
					if (cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						mData = new DefaultData();

						mData.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
						// A COUNTRY of 3 reads list position 2. If this lookup throws, the
						// exception is caught and mData keeps only the fields set so far.
						mData.country = mCountryList.get(mData.nCountry - 1);
						mData.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
						mData.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
						mData.factno = cursor.getString(cursor.getColumnIndex("FACTNO"));
						mData.nItemState = cursor.getInt(cursor.getColumnIndex("STATE"));
						mData.nSourceNumber = cursor.getInt(cursor.getColumnIndex("SOURCENO"));
						mData.nItemProduct = cursor.getInt(cursor.getColumnIndex("PRODUCT"));
						mData.nItemFirst = cursor.getInt(cursor.getColumnIndex("ITEMFIRST"));
						mData.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
						mData.nYear = cursor.getInt(cursor.getColumnIndex("YEAR"));
						mData.employ = cursor.getString(cursor.getColumnIndex("EMPLOY"));
						mData.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
						mData.nHid = cursor.getString(cursor.getColumnIndex("HID"));

						// Keeps the year and season pair in step with the loaded record.
						getYS[0] = mData.nYear;
						getYS[1] = mData.nSeason;

					}							
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					cursor.close();
				}
			}
			db.close();
		}

	}
	
	/**
	 * Reads the form, maps the radio choices to 0 to 2, and rejects an empty supplier or batch
	 * with a toast. It then writes every column back to qc_default. It returns false on a failed
	 * check or when no row was updated, which keeps the screen open. An exception from the update
	 * is printed and true is still returned.
	 */
	private boolean saveData()
	{
		final String 	 factno = ((EditText)findViewById(R.id.edit_supply)).getText().toString();
		final Double billrate =Utilis.toDouble(((EditText)findViewById(R.id.edit_billrate)).getText().toString());
		final String 	 batch  = ((EditText)findViewById(R.id.edit_batch)).getText().toString();
		final String 	 employ  = ((EditText)findViewById(R.id.edit_employ)).getText().toString();		
		final String 	 hid  = ((EditText)findViewById(R.id.edit_hid)).getText().toString();
		((EditText)findViewById(R.id.edit_season)).getText().toString();
		// Both values stay 0 if no radio in their group is checked.
		int nState=0,nSource=0;
		
		switch(((RadioGroup)findViewById(R.id.group_state)).getCheckedRadioButtonId())
		{
			case R.id.radio_state_1:
			nState=0;
			break;
			case R.id.radio_state_2:
			nState=1;
			break;
			case R.id.radio_state_3:
			nState=2;
			break;
		}
		switch(((RadioGroup)findViewById(R.id.group_source)).getCheckedRadioButtonId())
		{
			case R.id.radio_source_1:
			nSource=0;
			break;
			case R.id.radio_source_2:
			nSource=1;
			break;
			case R.id.radio_source_3:
			nSource=2;
			break;
		}		
		
		// getText().toString() gives a string, so in practice only the empty-text case triggers
		// these checks.
		if ((factno == null) || ((factno != null) && (factno.length() == 0)))
		{
			Toast.makeText(AParam.this, "請輸入廠商編號", Toast.LENGTH_SHORT).show();
			return false;
		}
		if ((batch == null) || ((batch != null) && (batch.length() == 0)))
		{
			Toast.makeText(AParam.this, "請輸入批號", Toast.LENGTH_SHORT).show();
			return false;
		}		
		
		SQLiteDatabase db = Utilis.getDB(this);
		ContentValues value=new ContentValues();
		value.put("FACTNO", factno);
		value.put("COUNTRY", mData.nCountry);
		value.put("BATCH", batch);
		value.put("BILLRATE", billrate);
		value.put("STATE", nState);
		value.put("SOURCENO", nSource);
		value.put("PRODUCT", mSpinnerProduct);
		value.put("ITEMFIRST", mSpinnerFirst);
		value.put("SEASON", getYS[1]);
		value.put("YEAR", getYS[0]);
		value.put("EMPLOY",employ);
		// ACCOUNT is written only when real accounts exist, so with the "無" placeholder the stored
		// value is left alone.
		if (mAccountList.size() > 0)
		{
			value.put("ACCOUNT", mAccountList.get(mSpinnerAccount).nID);
		}
		value.put("HID", hid);
		
		try
		{
			// An empty where clause with no arguments updates every row of qc_default, and the
			// return value is the number of rows changed.
			int success= db.update("qc_default", value,"",new String[]{});
			
			if (success > 0)
			{
				Toast.makeText(AParam.this, "修改資料成功", Toast.LENGTH_SHORT).show();
			} 
			else
			{
				Toast.makeText(AParam.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
				// The database is closed here too, because this path returns before the close
				// below.
				db.close();
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		db.close();
		return true;
	}
}
