/*
 * Shows two lists, quality elements through ElementAdapter and wash items through WashAdapter,
 * each loaded from an id that the caller passes in as "quality_id" and "wash_id". Tapping either
 * list opens CodeList for a result. The returned "id" replaces the matching stored id and reloads
 * that adapter. The setting button hands both current ids back to the caller and closes the
 * screen, while the exit button closes it without setting a result.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.ElementAdapter;
import com.example.pupumeow.test.adapter.WashAdapter;
import com.example.pupumeow.test.code.CodeList;
import com.example.pupumeow.test.lib.Utilis;

public class AElements extends Activity
{
	/**
	 * Request codes 1001 and 1002 tell onActivityResult which list opened CodeList, so the
	 * returned id goes to the right adapter.
	 */
	public final static int WASH =      0x03E9;
	public final static int QUALITY =   0x03EA;
	/**
	 * These are the current selections, and btn_setting sends them back to the caller.
	 */
	private int mWashId = 0;
	private int mQualityId = 0;
	
	ElementAdapter   mEleAdapter     = null;
	WashAdapter mWashAdapter = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 依據 requestCode / resultCode 取得相對應的資料
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == WASH)
		{
			if (resultCode == RESULT_OK)
			{
				// A result without an "id" extra gives 0, which is still stored and loaded.
				int id = data.getIntExtra("id", 0);
				try
				{
					// The id is stored before the reload, so it is kept even if getData throws.
					mWashId = id;
					mWashAdapter.getData(AElements.this, id);
					mWashAdapter.notifyDataSetChanged();
					
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (requestCode == QUALITY)
		{
			if (resultCode == RESULT_OK)
			{
				int     id         = data.getIntExtra("id", 0);
				
				try
				{
					mQualityId = id;
					mEleAdapter.getData(AElements.this,        id);
					mEleAdapter.notifyDataSetChanged();
					
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
					
	}


	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.element_layout);
		
		// Both ids fall back to 1 when the caller leaves the extras out.
		mWashId = getIntent().getIntExtra("wash_id", 1);
		mQualityId = getIntent().getIntExtra("quality_id", 1);
		
		// 初始化 Adapter
		mEleAdapter = new ElementAdapter(this          , 0);
		mWashAdapter = new WashAdapter(this, 0);
	
		// Both adapters are filled before they are attached to their ListViews.
		mEleAdapter.getData(this,        mQualityId);
		
		mWashAdapter.getData(this, mWashId);
		
		ListView listview1 = (ListView) findViewById(R.id.listview1);
		ListView listview2 = (ListView) findViewById(R.id.listview2);
		listview1.setAdapter(mEleAdapter);	
		listview2.setAdapter(mWashAdapter);	
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,long arg3)
			{
				Utilis.runVibrate(AElements.this);
				
				Intent intent = new Intent();
				intent.setClass(AElements.this, CodeList.class);
				// Code mode 5 serves the quality list, and its answer comes back under the QUALITY
				// request code.
				intent.putExtra("code_mode", 5);
				intent.putExtra("edit_mode", 1);
				startActivityForResult(intent, QUALITY);
			}
		});		

		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,long arg3)
			{
				Utilis.runVibrate(AElements.this);
				
				Intent intent = new Intent();
				intent.setClass(AElements.this, CodeList.class);
				intent.putExtra("code_mode", 6);
				intent.putExtra("edit_mode", 1);
				startActivityForResult(intent, WASH);
			}
		});	
		
		
		Button btnSet =(Button)findViewById(R.id.btn_setting);		
		btnSet.setOnClickListener(new MainClick());
		Button btnCon =(Button)findViewById(R.id.btn_exit);		
		btnCon.setOnClickListener(new MainClick());	
	}
	
	class MainClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Intent intent;
			int id = v.getId();
			Utilis.runVibrate(AElements.this);
			switch (id)
			{
				// Finishing without setResult leaves the caller with Android's default
				// RESULT_CANCELED, so the new ids are dropped.
				case R.id.btn_exit:
				{
					AElements.this.finish();
					
				}
				break;

				case R.id.btn_setting:
				{
					intent = new Intent();
					// These keys match the ones onCreate reads, so the caller can feed them
					// straight back in.
					intent.putExtra("wash_id", mWashId);
					intent.putExtra("quality_id", mQualityId);
					AElements.this.setResult(RESULT_OK, intent);
					
					AElements.this.finish();
					
				}
				break;

				default:
				break;
			}
		}
	}	
	

}
