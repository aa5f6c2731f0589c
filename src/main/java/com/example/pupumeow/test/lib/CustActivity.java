/*
 * Lists the customers of one trade group from the qcust table, with a checkbox on each row, and
 * lets the user pick rows. The picks are then either written back as group flags or serialized to
 * a file that opens the next screen for an album, SMS or e-mail send. onCreate reads the mode and
 * kind from the intent, loads labels and the country table, and queries rows whose flag column for
 * the mode is 1. The button listeners then rebuild the list, change the checks or act on them. The
 * row maps in list are shared by the adapter, the click handlers and the save and send handlers,
 * so every check change must be written into them. The displays table picks which qcust column
 * each mode and view step reads and writes.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustActivity extends Activity {
	
	Button tv=null;
    ListView lv=null;
    Button btn_selectAll=null;
    Button btn_send=null;
    Button btn_save=null;
    Button btn_calcel=null;
    Button btn_exit=null;
    private  List<HashMap<String, Object>> albun_list = null;
    final String filepath =Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer";
    int version=1;
    int records=0;
    Bundle bundle;
    String[] f1={"CUSTNO","CUSTNAME","MOBIL","DISCOUNT","EMAIL","COUNTRY","PIC","TRADETYPE","C1","C2"};
    /**
     * Rows follow dismode (0 album, 1 mobile, 2 e-mail) and hold qcust column names. Column 0 is
     * the eligibility flag set in onCreate, columns 1 and 2 are the two groups the save dialog
     * writes, and dispk picks which one the list shows. For example dismode 1 with dispk 2 reads
     * S3.
     */
    String[][]displays={{"C1","C2","C3"},{"S1","S2","S3"},{"M1","M2","M3"}};
    Cursor cs;
    /**
     * Placeholders replaced in onCreate by resource labels. showCheckBoxListView indexes this
     * array with TRADETYPE, so that value has to lie in 0 to 5.
     */
    private static final String[] tradeStr = {"","","","","",""};
    /**
     * Parallel to mCountryIdList: index i of both belongs to the same qc_country row, so finding
     * an id's index also finds its name.
     */
    private ArrayList<String> mCountryList = new ArrayList<String>();
    private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
    private MyAdapter1 adapter1;
    /**
     * Row maps built by showCheckBoxListView and shared with the adapter. The item_cb entries, not
     * the CheckBox views, hold the check state that save and send read.
     */
    private List<HashMap<String, Object>> list = null;
    int dismode=0;
    String mKind=null;
    /**
     * Index into a row of displays and dismodeS for the list now shown, from 0 to 2. Clicks on tv
     * step it.
     */
    int dispk=0;
    /**
     * Same 3 by 3 shape as displays. The cells are overwritten with resource labels in onCreate,
     * and tv shows the one for dismode and dispk.
     */
    String[][]dismodeS={{"00","01","02"},{"10","11","12"},{"20","21","22"}};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.mainact);
        // Directory that the send handler writes cu_albun.lst into. It is created up front so the
        // FileOutputStream there can open.
        File myFilepath = new File(filepath);
		if (!myFilepath.exists()){
			myFilepath.mkdirs();
        }
        tv = (Button)findViewById(R.id.tv);
        lv = (ListView)findViewById(R.id.lv);
        btn_selectAll = (Button)findViewById(R.id.selectall);
        btn_send = (Button)findViewById(R.id.btn_send);
        btn_save = (Button)findViewById(R.id.btn_save);
    	btn_calcel = (Button)findViewById(R.id.cancel);
    	btn_exit = (Button)findViewById(R.id.btn_exit);
    	
    	Intent intent = getIntent();
    	dismode=intent.getIntExtra("Qcustf",1); //0 Album 1 Mobil 2 e-mail    	
    	// mKind's first character plus "0" is the TR value every query filters on, so a kind of
    	// "B3" selects TR "B0". A null or empty kind makes substring throw.
    	mKind = getIntent().getStringExtra("Qcust_qkind");
    	dismodeS[0][0]=getResources().getText(R.string.str_album_send1).toString();
    	dismodeS[0][1]=getResources().getText(R.string.str_album_send2).toString();
    	dismodeS[0][2]=getResources().getText(R.string.str_album_send3).toString();
    	dismodeS[1][0]=getResources().getText(R.string.str_sms_send1).toString();
    	dismodeS[1][1]=getResources().getText(R.string.str_sms_send2).toString();
    	dismodeS[1][2]=getResources().getText(R.string.str_sms_send3).toString();
    	dismodeS[2][0]=getResources().getText(R.string.str_mail_send1).toString();
    	dismodeS[2][1]=getResources().getText(R.string.str_mail_send2).toString();
    	dismodeS[2][2]=getResources().getText(R.string.str_mail_send3).toString();
    	
    	tradeStr[0] = getResources().getText(R.string.str_trade_0).toString();
    	tradeStr[1] = getResources().getText(R.string.str_trade_1).toString();
    	tradeStr[2] = getResources().getText(R.string.str_trade_2).toString();
    	tradeStr[3] = getResources().getText(R.string.str_trade_3).toString();
    	tradeStr[4] = getResources().getText(R.string.str_trade_4).toString();
    	tradeStr[5] = getResources().getText(R.string.str_trade_5).toString(); 
    	// Fills the country lists before any list is built, since showCheckBoxListView looks up
    	// country names in them.
    	getCountryData(this);
    	dispk=0;
    	tv.setText(dismodeS[dismode][dispk]);
	       SQLiteDatabase db= Utilis.getDB(this);
	       f1[8]=displays[dismode][0];
	       f1[9]=displays[dismode][dispk];
		    StringBuffer buf = new StringBuffer();
            buf.append("Select * from qcust");
			buf.append(" where " + displays[dismode][0]+"=1 and TR=?");
			// First query: only rows already flagged 1 in this mode's column 0 (C1, S1 or M1).
			cs = db.rawQuery(buf.toString(), new String[]{mKind.substring(0, 1) + "0"});
			int records=cs.getCount();
			if (records != 0) {
				showCheckBoxListView(cs);
				  db.close();
		    	  cs.close();
			}
			else {
				// No flagged rows: every customer of this TR is rescanned to compute the column 0
				// flag, the rows are updated and the screen closes, so flagged rows can appear
				// when it is opened again.
				if(buf!=null){ buf.delete(0,buf.toString().length()); }
	            buf.append("Select * from qcust");
				buf.append(" where TR=?");
				buf.append(" order by CUSTNAME ");
				cs.close();
				cs = db.rawQuery(buf.toString(), new String[]{mKind.substring(0, 1) + "0"});
				cs.getCount();
				 // One ContentValues is reused for every row. Each branch puts the same key, so
				 // each put replaces the previous row's value.
				 ContentValues value = new ContentValues();
                 File imageFile;
				 while(cs.moveToNext()){
					 String[]f3={cs.getString(cs.getColumnIndex("CUSTNO"))};				    
				     if (dismode==0){
					     // Album mode: the flag is 1 only when the PIC path names an existing
					     // file.
					     imageFile= new File(cs.getString(cs.getColumnIndex("PIC")));
	                     if(imageFile.exists()) value.put(displays[dismode][0], "1");
	                     else value.put(displays[dismode][0], "0");
				     }
				     else 
				    	 if (dismode==1){				    		
				    		 // The mobile flag is "1" when MOBIL has at least 10 characters. A
				    		 // null MOBIL gives "0".
				    		 if (cs.getString(cs.getColumnIndex("MOBIL"))!=null && cs.getString(cs.getColumnIndex("MOBIL")).length()>=10) value.put(displays[dismode][0], "1");
			                 else value.put(displays[dismode][0], "0");
				    	 }
				         else
				    	 if (dismode==2){
				    		 // The e-mail flag needs more than 10 characters, unlike the mobile
				    		 // test's 10 or more. A null EMAIL gives 0.
				    		 if (cs.getString(cs.getColumnIndex("EMAIL"))!=null && cs.getString(cs.getColumnIndex("EMAIL")).length()>10) value.put(displays[dismode][0], "1");
				    		 else value.put(displays[dismode][0], "0");				    	 
				    	 }
	                 // Keyed by CUSTNO, so every row sharing that number gets the same flag.
	                 db.update("qcust", value,"CUSTNO=?",f3); 
				 }//end while
				 db.close();
		    	  cs.close();
				finish();
			}			
        btn_selectAll.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {             	
            	// Only the maps change. notifyDataSetChanged makes getView redraw each CheckBox
            	// from item_cb.
            	for (int i = 0; i <list.size(); i++) {
            		HashMap<String, Object> map =  list.get(i);
            		if (map != null)   map.put("item_cb", true);
            		list.listIterator(i);
                }
            	adapter1.notifyDataSetChanged();
            }
        });
        btn_calcel.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {             	
            	// Mirror of select all: clears item_cb in every map and redraws.
            	for (int i = 0; i <list.size(); i++) {
            		HashMap<String, Object> map =  list.get(i);
            		if (map != null)   map.put("item_cb", false);
            		list.listIterator(i);
                }
            	adapter1.notifyDataSetChanged();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {            	
            	// Index 0 of this menu reaches mListener1 as which 0 (VIP, column 1), and index 1
            	// as which 1 (TMP, column 2).
            	String[] dlgMenu = {getResources().getText(R.string.str_m_tovip).toString(),getResources().getText(R.string.str_m_totmp).toString()};
        	    new AlertDialog.Builder(CustActivity.this)
        	       .setTitle(getResources().getText(R.string.str_m_tosel).toString())
        	       .setItems(dlgMenu,mListener1)
        	       .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
        	         public void onClick(DialogInterface dialog, int which) {
        	         }
        	  }).show();
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {            	
               finish();
            }
        });
        tv.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {              	
                // Steps dispk forward to the next of columns 1 and 2 that has any flagged row for
                // this TR, skipping empty ones. If none is left it wraps to column 0. Example: at
                // dispk 0 with no S2 rows but some S3 rows, one click shows S3. The next click
                // finds dispk already 2, skips the loop and returns to S1.
                boolean serched=false;
                while(dispk<2)  {
                  dispk++;
                  f1[8]=displays[dismode][0];
 			      f1[9]=displays[dismode][dispk];
 			      SQLiteDatabase db= Utilis.getDB(CustActivity.this);
 			      StringBuffer buf = new StringBuffer();
                  buf.append("Select * from qcust");
      			  buf.append(" where " + displays[dismode][dispk]+"=1 and TR=?");
      			  cs = db.rawQuery(buf.toString(), new String[]{mKind.substring(0, 1) + "0"});
      		      if(cs.getCount()==0){
      		    	  db.close();
      		    	  cs.close();
      		      }
      		      else  {
      		    	  // The button label tells which save rule applies. Insert wording is used for
      		    	  // column 0, where save only adds checked rows; save wording is used
      		    	  // elsewhere, where unchecked rows are cleared.
      		    	  if (dispk==0) btn_save.setText(getResources().getText(R.string.str_m_ins).toString());
      		    	  else btn_save.setText(getResources().getText(R.string.str_m_sav).toString());
      		    	  tv.setText(dismodeS[dismode][dispk]);
      			      list.clear();
      			      serched=true;
      			      showCheckBoxListView(cs);
      			      db.close();
      			      cs.close();
      			      break;
      		      }
                } //end while
            // Fallback when neither later column has rows: column 0 is queried again and shown,
            // even if that leaves an empty list.
            if(!serched) {
            	dispk=0;
 			    SQLiteDatabase db= Utilis.getDB(CustActivity.this);
 			    StringBuffer buf = new StringBuffer();
                buf.append("Select * from qcust");
    			buf.append(" where " + displays[dismode][dispk]+"=1 and TR=?");
    			cs = db.rawQuery(buf.toString(), new String[]{mKind.substring(0, 1) + "0"});
    			btn_save.setText(getResources().getText(R.string.str_m_ins).toString());
	    		tv.setText(dismodeS[dismode][dispk]);
		        list.clear();
		        showCheckBoxListView(cs);
		        db.close();
		        cs.close();
            }
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {              	
            	 String myFilePath=filepath+"/cu_albun.lst";            	 
      		     new File(myFilePath);
      		     String[] keyString = { "item_tv", "item_tv1", "item_tv2", "item_tv3", "item_tv4", 
      					"item_tv5", "item_iv", "item_cb", "item_tv6" };
      		     // Collects only the checked maps, renamed to the keys the next screen reads. The
      		     // key sets differ by mode.
      		     albun_list=new ArrayList<HashMap<String, Object>>();
      		     if (dismode>0){  //Send sms or e-mail
      		    	 for (int i = 0; i <list.size(); i++) {
      		    		HashMap<String, Object> map =  list.get(i);
      		    		HashMap<String, Object> maps = new HashMap<String, Object>();
 				        // keyString[7] is item_cb. The cast expects each map to carry a Boolean
 				        // there, which showCheckBoxListView puts in every map.
 				        if((map!=null)&&((Boolean) map.get(keyString[7]))){			 
 					        maps.put("eno", (String) map.get(keyString[0]));
 					        maps.put("ename", (String) map.get(keyString[1]));
 					        maps.put("emobil", (String) map.get(keyString[2]));
 					        maps.put("eemail", (String) map.get(keyString[4]));
 					        maps.put("ebars", (String) map.get(keyString[0])+","+(String) map.get(keyString[1])+","
 					                		+(String) map.get(keyString[2])+","+(String) map.get(keyString[4]));
 					       // epics carries the PIC path taken from item_tv6.
 					       maps.put("epics", (String) map.get(keyString[8]));
 					       albun_list.add(maps);
      				    }//end if
      		    	}//end for
      		      }//end if
      		     else{ //album
  		    	 for (int i = 0; i <list.size(); i++) {
  		    		HashMap<String, Object> map =  list.get(i);
  		    		HashMap<String, Object> maps = new HashMap<String, Object>();
				    if((map!=null)&&((Boolean) map.get(keyString[7]))){			 
					     maps.put("eno", (String) map.get(keyString[0]));
					     maps.put("ename", (String) map.get(keyString[1]));
					     // Album mode reuses the customer fields under product-style keys: eprice
					     // gets the mobile number, ecolor the country, trade and discount text,
					     // and esize the e-mail.
					     maps.put("eprice", (String) map.get(keyString[2]));
					     maps.put("ecolor", (String) map.get(keyString[3]));
					     maps.put("esize", (String) map.get(keyString[4]));
					     maps.put("ebars", (String) map.get(keyString[0])+","+(String) map.get(keyString[1])+","
				                		+(String) map.get(keyString[2])+","+(String) map.get(keyString[4]));
					     maps.put("epics", (String) map.get(keyString[8]));
					     albun_list.add(maps);
  				    }//end if
  		    	}//end for
  		      }//end else	      
      		   // The file is rewritten only when at least one row is checked. Otherwise the next
      		   // screen is not opened. A write error
      		   // ends the click without opening the next screen.
      		   if(albun_list.size()>0){
  	            try{
   		            // Overwrites any earlier cu_albun.lst. The whole list is written as one
   		            // serialized ArrayList of HashMaps, so the reader must read back one object of
   		            // that type.
   		            FileOutputStream istream = new FileOutputStream(myFilePath);
   		            ObjectOutputStream os = new ObjectOutputStream(istream);
   		            if (albun_list != null && albun_list.size() > 0)  	   os.writeObject(albun_list);
    	            os.close();
    	            istream.close();
    	       }
    	       catch (Exception e){ return; }
      		 }
      		 else return;
      		if(dismode==0){
      		 Bundle bun = new Bundle();
      		 Intent intent = new Intent();
      		 bun = new Bundle();
      		 // The extra is one comma-separated string: the file path, then "Cust", "2", three
      		 // empty fields and "0".
      		 bun.putString("Mkqrs", myFilePath +",Cust,2,,,,0");
			 intent.setClass(CustActivity.this, Mkqr.class);
	         intent.putExtras(bun);
	         startActivity(intent);
      		}
      		else
            if(dismode==1){
      		   		 
        	 Intent intent = new Intent();
    	     bundle=new Bundle();
 	         // Qsms_one gets the file path and the channel in one comma-separated extra: "sms"
 	         // here, and "email" for dismode 2.
 	         bundle.putString("Qsms",myFilePath+",sms");   
 	         intent.setClass(CustActivity.this,Qsms_one.class); 	 
 	         intent.putExtras(bundle);
 	         startActivity(intent);
      	   }
            else
            if(dismode==2){      		   
       		 Intent intent = new Intent();
   	        bundle=new Bundle();
	         bundle.putString("Qsms",myFilePath+",email");    
	         intent.setClass(CustActivity.this,Qsms_one.class);    	 
	         intent.putExtras(bundle);
	         startActivity(intent);
            }
  	    }
    });
}
    /**
     * Reloads both country lists from qc_country in _ID order, so list index 0 holds the smallest
     * id. An exception while reading is swallowed and keeps whatever rows were added so far. The
     * database and cursor are closed after a read failure too.
     */
    public void getCountryData(Context context){
	    if(mCountryIdList!=null) mCountryIdList.clear();
	    if(mCountryList!=null) mCountryList.clear();
	    SQLiteDatabase dbc=Utilis.getDB(context);
	    Cursor cursor=dbc.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
		try{
			if(cursor!=null){
	    	    if(cursor.getCount()>0){
	            cursor.moveToFirst();
	            int id=0;
	            String name="";
	            for (int i = 0; i < cursor.getCount(); i++) {
	            	id=cursor.getInt(cursor.getColumnIndex("_ID"));
	            	name=cursor.getString(cursor.getColumnIndex("NAME"));
	            	mCountryIdList.add(id);
	                mCountryList.add(name);
	  			    cursor.moveToNext();
	            }
	    		}
		    }
		}
		catch (Exception e){}
	    dbc.close();
        cursor.close();
      }
	 
	/**
	 * Builds one map per remaining cursor row into a fresh list, in cursor order, and binds it to
	 * lv through MyAdapter1. Reading starts with moveToNext, so the cursor must be freshly
	 * queried; callers close it afterwards. mCountryIdList must be filled and dispk set first,
	 * because item_cb reads the column displays[dismode][dispk].
	 */
	public void showCheckBoxListView(Cursor css) {
		 list = new ArrayList<HashMap<String, Object>>();
	     while(css.moveToNext()){			 
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("item_tv", css.getString(css.getColumnIndex("CUSTNO")));
			    map.put("item_tv1", css.getString(css.getColumnIndex("CUSTNAME")));
				map.put("item_tv2", css.getString(css.getColumnIndex("MOBIL")));
				// TRADETYPE indexes tradeStr, so it must be 0 to 5.
				int  gtrade=css.getInt(css.getColumnIndex("TRADETYPE"));	
				int cindex=mCountryIdList.indexOf(css.getInt(css.getColumnIndex("COUNTRY")));
				// cindex>0 drops the country name both when the id is not found (-1) and for the
				// country at index 0, which has the lowest _ID.
				if(cindex>0) map.put("item_tv3", mCountryList.get(cindex)+tradeStr[gtrade]+"("+css.getString(css.getColumnIndex("DISCOUNT"))+")"+getResources().getText(R.string.str_discount));
				else map.put("item_tv3", tradeStr[gtrade]+"("+css.getString(css.getColumnIndex("DISCOUNT"))+")"+getResources().getText(R.string.str_discount));
			    map.put("item_tv4", css.getString(css.getColumnIndex("EMAIL")));
			    map.put("item_tv5", css.getString(css.getColumnIndex("BANKNAME")));
			    map.put("item_iv", null);
				// Checked when the current column's value is "1" ignoring case, so the list opens
				// showing the current membership of that group.
				map.put("item_cb", css.getString(css.getColumnIndex(displays[dismode][dispk])).equalsIgnoreCase("1")? true:false);
		        map.put("item_tv6", css.getString(css.getColumnIndex("PIC")));
			list.add(map);			
			adapter1 = new MyAdapter1(this, list, R.layout.mainlist,
				new String[] { "item_tv", "item_tv1", "item_tv2", "item_tv3","item_tv4","item_tv5", 
						"item_iv", "item_cb","item_tv6"},
				new int[] { R.id.item_tv, R.id.item_tv1, R.id.item_tv2 ,R.id.item_tv3,R.id.item_tv4,R.id.item_tv5, 
						R.id.item_iv, R.id.item_cb, R.id.item_tv6});
		    lv.setAdapter(adapter1);
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row view carries its ViewHolder as its tag, set in getView, which gives the
				// row's CheckBox.
				MyAdapter1.ViewHolder holder = (MyAdapter1.ViewHolder) view.getTag();
				holder.cb.toggle();
				// The new state is copied into the row's map so redraws, save and send all see it.
				HashMap<String, Object> map =  list.get(position);
        		if (map != null) {
        		    if (holder.cb.isChecked())   map.put("item_cb", true);
        		    else                     map.put("item_cb", false);
        		    list.listIterator(position);
        		}
			}
		    });
		}//end while
	}
	
	 /**
	  * Writes the checks of the shown list into qcust by CUSTNO: which 0 sets column 1 (VIP) and
	  * which 1 sets column 2 (TMP). While dispk is 0, only checked rows are set to 1 and the
	  * others are left alone, adding to the group. On any other dispk, checked rows get 1 and
	  * unchecked ones get 0. Example: viewing S2 with customer C07 unchecked, choosing VIP writes
	  * S2=0 for C07.
	  */
	 private DialogInterface.OnClickListener mListener1 =new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	String[] keyString = { "item_tv", "item_tv1", "item_tv2", "item_tv3", "item_tv4", 
    					"item_tv5", "item_iv", "item_cb", "item_tv6" };
	        	SQLiteDatabase dbs = Utilis.getDB(CustActivity.this);
	        	ContentValues value = new ContentValues();
	        	switch (which){
	        	case 0:  //Vip
	        		for (int i = 0; i <list.size(); i++) {
        		       HashMap<String, Object> map =  list.get(i);
        		       if (map != null) {
        		              String[] f3={(String) map.get(keyString[0])};
        		              String[] v1=new String[1];
							  value.clear();
        			          if (dispk==0){	           			      
        			        	          if ((Boolean) map.get(keyString[7])) {
        			        		          v1[0]="1";
        							          value.put(displays[dismode][1], "1");
        							          dbs.update("qcust", value,"CUSTNO=?",f3);	
        			        	          }
        			          }
        			          else{
      			        	          if ((Boolean) map.get(keyString[7])) value.put(displays[dismode][1], "1");
      			        		      else value.put(displays[dismode][1], "0");
      			        		      dbs.update("qcust", value,"CUSTNO=?",f3);	
      			          }
        		       }
        		       
			        }//end for 
			        break;
	        	case 1:          //TMP
	        		for (int i = 0; i <list.size(); i++) {
     		           HashMap<String, Object> map =  list.get(i);
    		           if (map != null) {
     		              String[] f3={(String) map.get(keyString[0])};
     		              String[] v1=new String[1];
						  value.clear();      		              
     			          if (dispk==0){	           			      
     			        	          if ((Boolean) map.get(keyString[7])) {
     			        		          v1[0]="1";
     							          value.put(displays[dismode][2], "1");
     							          dbs.update("qcust", value,"CUSTNO=?",f3);	
     			        	          }
     			          }
     			          else{
   			        	          if ((Boolean) map.get(keyString[7])) {	
   			        		          v1[0]="1";
   			        		          value.put(displays[dismode][2], "1");
   			        	          }
   			        		      else {value.put(displays[dismode][2], "0");
   			        		            v1[0]="0";
   			        		      }
   			        		      dbs.update("qcust", value,"CUSTNO=?",f3);	
   			          }
    		       }
    		       
		        }	
			        break;
	        	default:
	        		break;
	        }
	        // The handle from Utilis.getDB is closed after the loop, and a new one is opened on
	        // the next dialog choice.
	        dbs.close();
	        value.clear();
	      }
	 };
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}
	
	protected void onDestroy() { 
		super.onDestroy();
	}
  
  /**
   * Adapter over the shared row maps. from and to are copied, and getView reads keys by their
   * position in from, so the caller must put item_cb at index 7 and the picture path at index 8,
   * as showCheckBoxListView does.
   */
  public static class MyAdapter1 extends BaseAdapter {
		
		private Context context = null;  //上下文
		private LayoutInflater inflater = null;
		private List<HashMap<String, Object>> list = null;
		private String[] keyString = null;
		private String itemString = null;
		private Bitmap itemBitmap = null;
		private Boolean itemBoolean = true;
		private int[] idValue = null;
		public static HashMap<Integer,Boolean> isSelected;
		
		public MyAdapter1(Context context, List< HashMap<String, Object> > list, int resource, String[] from, int[] to) {
			this.context = context;
			this.list = list;
			this.keyString = new String[from.length];
			this.idValue = new int[to.length];
			System.arraycopy(from, 0, this.keyString, 0, from.length);
			System.arraycopy(to, 0, this.idValue, 0, to.length);
			this.inflater = LayoutInflater.from(context);
		}
		
		public int getCount() { return list.size(); }
		public Object getItem(int position) { return list.get(position); }
		/**
		 * Every row reports id 0, so the item click handler works by position instead.
		 */
		public long getItemId(int position) { return 0; }
		
		/**
		 * Binds one row: inflates mainlist only when there is no view to reuse, attaches a fresh
		 * ViewHolder as the tag, and fills the text, picture and check state from the map at
		 * position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder = null;
			
			if (0 == 0) { // always builds a new holder, recycled tags are not reused
				viewHolder = new ViewHolder();
				if (convertView == null) {
					convertView = this.inflater.inflate(R.layout.mainlist, null);
				}
				viewHolder.tv = (TextView) convertView.findViewById(R.id.item_tv);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.item_tv1);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.item_tv2);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.item_tv3);
				viewHolder.tv4 = (TextView) convertView.findViewById(R.id.item_tv4);
				viewHolder.tv5 = (TextView) convertView.findViewById(R.id.item_tv5);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.item_iv);
				viewHolder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				viewHolder.tv6 = (TextView) convertView.findViewById(R.id.item_tv6);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, Object> map = list.get(position);
			if (map != null) {
				this.itemString = (String) map.get(keyString[0]);
				viewHolder.tv.setText(this.itemString);
				this.itemString = (String) map.get(keyString[1]);
				viewHolder.tv1.setText(this.itemString);
				this.itemString = (String) map.get(keyString[2]);
				viewHolder.tv2.setText(this.itemString);
				this.itemString = (String) map.get(keyString[3]);
				viewHolder.tv3.setText(this.itemString);
				this.itemString = (String) map.get(keyString[4]);
                viewHolder.tv4.setText(this.itemString);
                this.itemString = (String) map.get(keyString[5]);
                viewHolder.tv5.setText(this.itemString);
				this.itemString = (String) map.get(keyString[8]);
				// A non-empty path without "drawable/" is loaded through Utilis.getLimitBitmap
				// with 30 and 30. A null or empty path, a drawable path or a null bitmap all show
				// m053.
				if(this.itemString!=null&&this.itemString.length()>0){
					if(this.itemString.indexOf("drawable/")<0 )	
					{
						Bitmap bmp = Utilis.getLimitBitmap(this.itemString,30,30);
					    if (bmp != null) viewHolder.iv.setImageBitmap(bmp);
					    else viewHolder.iv.setImageResource(R.drawable.m053);
					}
					else {viewHolder.iv.setImageResource(R.drawable.m053);
					}
				}
				else viewHolder.iv.setImageResource(R.drawable.m053);	
	                      			
				// The check state comes only from the map, so a recycled view cannot keep another
				// row's check.
				this.itemBoolean = (Boolean) map.get(keyString[7]);
				viewHolder.cb.setChecked(this.itemBoolean);
				this.itemString = (String) map.get(keyString[8]);
				viewHolder.tv6.setText(this.itemString);
		   }
			return convertView;
		}
		
		/**
		 * Views of one row, kept as the row view's tag so onItemClick can reach cb without
		 * searching.
		 */
		public class ViewHolder {
			public TextView tv = null;
			public TextView tv1 = null;
			public TextView tv2 = null;
			public TextView tv3 = null;
			public TextView tv4 = null;
			public TextView tv5 = null;
			public CheckBox cb = null;
			public ImageView iv = null;
			public TextView tv6 = null;
		}
	}
}
