/*
 * Activity where the user picks up to six wash images from a folder on external storage and saves
 * the chosen file paths into the six WASH columns of the qc_wash table. It inserts a row or
 * updates one, depending on the intent's mode. When a connection exists and of_line is nonzero, it
 * instead posts the record through DBCloud. mUserChoice maps each ImageList index to a checked
 * flag: onCreate fills it, setUserChoice restores it from a loaded row, CheckState updates it, and
 * saveData reads it. CWashAdapter shows each image with its checkbox.
 */
package com.example.pupumeow.test.code;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.WashAdapter;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.ReadFileUtilx;
import com.example.pupumeow.test.lib.Utilis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddWash extends Activity {

	private int mMode = 0; //0:新增  1:編輯
	private int mID = 0;
	private List<String> ImageList;
    private ListView mListView;
    private WashAdapter.WashData mData = null;
    /**
     * Both values are read from SYS/IMPORT ini entries 3 and 2 when the activity is constructed;
     * an of_line of zero forces the local database path in saveData even when a connection exists.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
    String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);	
    /**
	 * CWashAdapter 單選多筆框子及圖用
	 */
	private CWashAdapter mAdapter = null;
	/**用以儲存選取的單選選項		 */
	private HashMap<Integer, Boolean> mUserChoice = new HashMap<Integer, Boolean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.add_wash); 
		setTitle("洗滌組合編輯");

		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		// The order of ImageList fixes each image's index, used both as the list position and as
		// the key in mUserChoice.
		this.ImageList = ReadFileUtilx.getImagesFromSDx(sdcard+"/cwbuyer/wash/");
    	
		// Every shown index gets a key here, so mUserChoice.get(i) in getView, getUserChoice and
		// getUserChoiceCount finds an entry for every index up to size minus one.
		for(int i=0;i<ImageList.size();i++){
			mUserChoice.put(i, false);
		}

		this.mID = this.getIntent().getIntExtra("id", 0);
		this.mMode = this.getIntent().getIntExtra("mode", 0);
		
		// Only mode 1 with a nonzero id loads a stored row; any other combination starts from an
		// empty WashData.
		if(mMode == 1 && mID != 0){			
			this.getData(this);
			// getData leaves mData null when no row matches, so checked states are restored only
			// when a row was actually read.
			if(mData != null)
				setUserChoice();
		} else {
			mData = new WashAdapter.WashData();
		}
		
    	mAdapter = new CWashAdapter(this);
        mListView = (ListView)this.findViewById(R.id.listview);	
        mListView.setAdapter(mAdapter);
        
        ((Button)findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
        ((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			mAdapter.release();
			mAdapter = null;
			if(ImageList != null){
				ImageList.clear();
				ImageList = null;
			}
			mListView = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a name containing img_wash_1 to img_wash_6 onto 0 to 5, tested in that order; for
	 * example "a/img_wash_4.png" gives 3, and a name with none of them gives 0.
	 */
	private int getIndex(String drawname){
		int index = 0;
		if(drawname.indexOf("img_wash_1") >= 0){
			index = 0;
		} else if(drawname.indexOf("img_wash_2") >= 0){
			index = 1;
		} else if(drawname.indexOf("img_wash_3") >= 0){
			index = 2;
		} else if(drawname.indexOf("img_wash_4") >= 0){
			index = 3;
		} else if(drawname.indexOf("img_wash_5") >= 0){
			index = 4;
		} else if(drawname.indexOf("img_wash_6") >= 0){
			index = 5;
		}
		return index;
	}
	
	/**
	 * Reads the row whose _id equals mID and appends each non-empty WASH10 to WASH60 value to
	 * mPics in column order, so a row holding only WASH10 and WASH30 yields two entries; the
	 * cursor and database are closed afterwards.
	 */
	public void getData(Context context){
		SQLiteDatabase db = Utilis.getDB(context);
		if(db != null){
			Cursor cursor = db.rawQuery("select * from qc_wash where _id=" + mID, null);
			if(cursor != null){
				try{
					if(cursor.getCount()>0){
						cursor.moveToFirst();
						this.mData = new WashAdapter.WashData();
						mData.id = cursor.getInt(cursor.getColumnIndex("_ID"));
						String strImage1 = cursor.getString(cursor.getColumnIndex("WASH10"));
						if(strImage1 != null && strImage1.length()>0)
							mData.mPics.add(strImage1);
						strImage1 = cursor.getString(cursor.getColumnIndex("WASH20"));
						if(strImage1 != null && strImage1.length()>0)
							mData.mPics.add(strImage1);
						strImage1 = cursor.getString(cursor.getColumnIndex("WASH30"));
						if(strImage1 != null && strImage1.length()>0)
							mData.mPics.add(strImage1);
						strImage1 = cursor.getString(cursor.getColumnIndex("WASH40"));
						if(strImage1 != null && strImage1.length()>0)
							mData.mPics.add(strImage1);
						strImage1 = cursor.getString(cursor.getColumnIndex("WASH50"));
						if(strImage1 != null && strImage1.length()>0)
							mData.mPics.add(strImage1);
						strImage1 = cursor.getString(cursor.getColumnIndex("WASH60"));
						if(strImage1 != null && strImage1.length()>0)
							mData.mPics.add(strImage1);
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					cursor.close();
				}
		    }
			db.close();
		}
	}
	
	/**
	 * 取得使用者選項
	 */
	private ArrayList<Integer> getUserChoice(){
		// Looping over 0 to size minus one relies on the keys being exactly these indices, as set
		// in onCreate; the result is in ascending index order.
		ArrayList<Integer> listIndex = new ArrayList<Integer>();
		for(int i=0;i<mUserChoice.size();i++){
			if(mUserChoice.get(i)){
				listIndex.add(i);
			}
		}
		return listIndex;
	}
	
	/**
	 * Each stored path is compared case-insensitively with ImageList, and only the first equal
	 * entry is marked checked; stored paths no longer present in the folder are ignored.
	 */
	private void setUserChoice(){
		for(int i=0;i<this.mData.mPics.size();i++){
			boolean bFind = false;
			for(int x=0;x<ImageList.size() && !bFind;x++){
				if(mData.mPics.get(i).equalsIgnoreCase(ImageList.get(x))){
					if(mUserChoice.containsKey(x))
						mUserChoice.remove(x);
					mUserChoice.put(x, true);
					bFind = true;
				}
			}
		}	 
	}
	
	private int getUserChoiceCount(){
		int count = 0;
		for(int i=0;i<mUserChoice.size();i++){
			if(mUserChoice.get(i)){
				count++;
			}
		}		
		return count;
	}
	
	private boolean saveData(){
		boolean succed = true;
		// The ascending chosen indices decide the columns: picking images 2 and 5 writes
		// ImageList[2] to WASH10, ImageList[5] to WASH20 and empty strings to WASH30 to WASH60.
		ArrayList<Integer> listIndex = getUserChoice();			
		if(listIndex.size()<=0){
			Toast.makeText(this, "至少選擇一張圖片", Toast.LENGTH_SHORT).show();
			return false;			
		}
		// Six is the limit because the row has exactly six image columns.
		if(listIndex.size()>6){
			Toast.makeText(this, "最多只能選擇六張圖片", Toast.LENGTH_SHORT).show();
			return false;						
		}
		
		ContentValues value = new ContentValues();
		String[] dbName = {"WASH10","WASH20","WASH30","WASH40","WASH50","WASH60"};

		// Writing an empty string to unused columns clears images left over from an earlier save
		// of the same row.
		for(int i=0;i<6;i++) {
			if(i < listIndex.size())
				value.put(dbName[i], ImageList.get(listIndex.get(i)));
			else
				value.put(dbName[i], "");
		}
		
		// Here the record is sent as two semicolon-separated strings, values and field names in
		// matching order; no local insert or update happens in this branch, and the method returns
		// true.
		if(Utilis.haveInternet(this) && of_line!=0){
			StringBuffer bfstr=new StringBuffer();
			StringBuffer bfstrF=new StringBuffer();
			
			bfstr.append(mUid).append(";");
			bfstrF.append("UID").append(";");

			//1
			bfstr.append(mID).append(";");
			bfstrF.append("_ID").append(";");
			//2
			bfstr.append(ImageList.get(listIndex.get(0))).append(";");
			bfstrF.append("WASH10").append(";");
			bfstr.append("x").append(";");
			bfstrF.append("WASH11").append(";");
			//3 (unselected slots are sent empty, as in the local values)
			bfstr.append(value.getAsString("WASH20")).append(";");
			bfstrF.append("WASH20").append(";");
			bfstr.append("x").append(";");
			bfstrF.append("WASH21").append(";");
			//4
			bfstr.append(value.getAsString("WASH30")).append(";");
			bfstrF.append("WASH30").append(";");
			bfstr.append("x").append(";");
			bfstrF.append("WASH31").append(";");
			//5
			bfstr.append(value.getAsString("WASH40")).append(";");
			bfstrF.append("WASH40").append(";");
			bfstr.append("x").append(";");
			bfstrF.append("WASH41").append(";");
			//6
			bfstr.append(value.getAsString("WASH50")).append(";");
			bfstrF.append("WASH50").append(";");
			bfstr.append("x").append(";");
			bfstrF.append("WASH51").append(";");
			//7
			bfstr.append(value.getAsString("WASH60")).append(";");
			bfstrF.append("WASH60").append(";");
			bfstr.append("x");
			bfstrF.append("WASH61");
			
			Toast.makeText(this, "正前往雲端編輯_商品類別中,請稍候....", Toast.LENGTH_SHORT).show();
			// The post runs on a new thread and this call returns at once, so the activity can
			// finish before the post completes.
			Thread t = new Thread(new DBCloud.sendPostRunnableQC(this, bfstr.toString(), bfstrF.toString(), 7));
			t.start();
		}else{
		   if(this.mMode == 0){
				SQLiteDatabase db = Utilis.getDB(this);
				// insert returns the new row id, or -1 on failure, so a positive value means the
				// row was stored.
				if(db.insert("qc_wash", null, value) > 0){
					Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
					succed = false;
				}
				db.close();
			}else{
				SQLiteDatabase db = Utilis.getDB(this);
				String[] pk = new String[1];
				pk[0] = String.valueOf(this.mID);
				// The update matches on _ID; zero affected rows is reported as a failure and keeps
				// the activity open.
				int success = db.update("qc_wash", value, "_ID=?", pk);
				if(success > 0){
					Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
					succed = false;
				}
				db.close();
			}				
		}			
		value.clear();
		return succed;		
	}
	class MenuClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AddWash.this);
			switch(id){
				case R.id.btn_save:
					// On a failed save the activity stays open so the user can change the
					// selection.
					if(AddWash.this.saveData()){
						AddWash.this.finish();
					}
					break;
				case R.id.btn_exit:
					AddWash.this.finish();
					break;
			}
		}
		
	}
	

	/**
	 * ==========================================================
	 * CWashAdapter
	 */
    public class CWashAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        
        public CWashAdapter(Context context){ 
            this.mInflater = LayoutInflater.from(context);            
        }
    
        public int getCount() {
            return ImageList.size();
        }
    
        public Object getItem(int ItemIndex) {
            return null;
        }
    
        public long getItemId(int ItemIndex) {
            return 0;

        }
        
        public void release(){
        	this.mInflater = null;
        }
    

        public View getView(int ItemIndex, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if(convertView == null) {
                convertView = this.mInflater.inflate(R.layout.list_wash, null);
                vh = new ViewHolder();
                
                vh.icon = (ImageView)convertView.findViewById(R.id.image);
                vh.ckb = (CheckBox)convertView.findViewById(R.id.chkbox);
                convertView.setTag(vh);
                
            } else {
            	vh = (ViewHolder)convertView.getTag();
            }
            // The listener is replaced before setChecked is called, so setting the state on a
            // recycled view writes this position's own stored value back instead of changing the
            // entry of the row the view showed before.
            vh.ckb.setOnCheckedChangeListener(new CheckState(ItemIndex));
            boolean bCheck = mUserChoice.get(ItemIndex);
            vh.ckb.setChecked(bCheck);
            
            try {
	            // Exceptions while loading an image are only logged, so one unreadable file does
	            // not stop the list from rendering.
	            Bitmap bmp = Utilis.getLimitBitmap(ImageList.get(ItemIndex), 200, 45);
	            vh.icon.setImageBitmap(bmp);
            } catch(Exception e){
            	e.printStackTrace();
            }
            return convertView;
        }
        
        private class ViewHolder {
            ImageView icon;
            CheckBox ckb;
        } 
        
        /**
         * 記錄checkbox 勾選狀態
         */
        protected class CheckState implements CompoundButton.OnCheckedChangeListener{
        	/**
        	 * Holds the row index captured when the row was bound; onCheckedChanged stores the new
        	 * state under that key.
        	 */
        	private int mPos = 0;
        	public CheckState(int pos){
        		mPos = pos;
        	}
        	@Override
    		public void onCheckedChanged(CompoundButton buttonView,
    				boolean isChecked) {
        		if(mUserChoice.containsKey(mPos))
        			mUserChoice.remove(mPos);
    			mUserChoice.put(mPos, isChecked);			
    		}  
        } 
    }	
}
