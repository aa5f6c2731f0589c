/*
 * Shows a list of report screens and starts the one the user picks. onCreate reads a configuration
 * flag into PSWD and chooses either the full ten-entry menu or a five-entry reduced menu. It then
 * hands mNames to DataAdapter, which renders one row per entry. The click listener maps each row
 * position to a target activity and its extras. The reduced menu holds the same screens at
 * different positions, so each of cases 0 to 4 checks PSWD to decide what that position opens.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.example.pupumeow.test.lib.GalleryViewO;
import com.example.pupumeow.test.lib.QRep_01;
import com.example.pupumeow.test.lib.QRep_03;
import com.example.pupumeow.test.lib.QRep_06;
import com.example.pupumeow.test.lib.QRep_12;
import com.example.pupumeow.test.lib.QRep_14;
import com.example.pupumeow.test.lib.Utilis;

/**------------------------------------------------------
 * 報表管理
 *-------------------------------------------------------*/
public class AnslyManage extends Activity {
	/**
	 * Menu labels rendered by DataAdapter; assigned before the adapter is attached, since getCount
	 * and getView read this field on every call.
	 */
	private String[] mNames;
	/**
	 * Request code compared in onActivityResult; only results carrying this code lead to the
	 * toast.
	 */
	private final int RESULT_QCUSTFF = 9999;
	Bundle bundle;
	/**
	 * Menu mode read from configuration, where 1 selects the reduced menu and changes what each
	 * click position opens. Being static, it is shared by all instances of this activity and holds
	 * the last value read.
	 */
	public static int PSWD=0;
	private int nPart=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
		//Read configuration
		PSWD=Utilis.toInt(Utilis.getIni(this, "SYS","DEPT",5));
		mNames = new String[] {
				"新品冠軍排行",          //0
				"暢銷品排行",            //1
				"預購品排行",            //2
				"追加品排行",            //3
				"銷售分析",              //4
				"預購統計輸出",          //5
				"門市業績統計",          //6
				"預購留貨維護",          //7
		        "業務業績統計",          //8
				"總庫存分析"            //9
		};
		
		// The reduced menu reuses full-menu screens at new positions. For example, position 0 here
		// opens the same pre-order output (QRep_01, group 5) as full-menu position 5, and the
		// switch below depends on this order.
		if(PSWD==1){ //reduced menu
			 mNames=new String[] {
					 	"預購統計輸出",   //0
					 	"預購留貨維護",   //1
					 	"銷售分析",       //2
					 	"總庫存分析",     //3
					 	"返回" };         //4
		}
		//區分有廠商或者沒有廠商
		String Tadept=Utilis.getIni(this, "SYS","DEPT",1); //連絡部門
		String Xadept=Utilis.getIni(this, "SYS","DEPT",6); //連絡廠商
		// nPart becomes 1 when the contact department and contact vendor settings differ, compared
		// without regard to case.
		if(!Tadept.equalsIgnoreCase(Xadept)){  //連絡廠商
			nPart=1;
		}
		DataAdapter adapter = new DataAdapter(this);
		ListView listview=(ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3) {
				Intent intent=new Intent();
			    Utilis.runVibrate(AnslyManage.this);
			    // The reduced list has five rows (positions 0-4), so cases 5-9 are reached only
			    // with the full menu, while cases 0-4 must test PSWD.
			    switch (pos) {
			    case 0:
			    	intent.setClass(AnslyManage.this, QRep_01.class);
			    	intent.putExtra("search_mode", 102);
			    	// Full menu position 0 is new-product ranking (group 1); reduced position 0 is
			    	// pre-order output, so group 5 is sent instead.
			    	if(PSWD!=1){
			    		intent.putExtra("search_group",1);
			    	}else{
			    		intent.putExtra("search_group",5);
			    	}
			    	startActivity(intent);
			    	break;
			    case 1: //暢銷品排行
			    	if(PSWD!=1){
				    	intent.setClass(AnslyManage.this, QRep_01.class);
				    	intent.putExtra("search_mode", 102);
				    	intent.putExtra("search_group",2);
			    	}else{
			    		// Reduced position 1 is pre-order hold maintenance, opened with the same
			    		// extras and target as full-menu case 7.
			    		intent.putExtra("GalleryUser", "");
						intent.putExtra("GalleryGoods", "");
						intent.putExtra("GalleryASK", "");
						intent.putExtra("GalleryQKIND","30");
						intent.putExtra("GalleryMode",3);
						intent.setClass(AnslyManage.this, GalleryViewO.class);
			    	}
			    	startActivity(intent);
			    	break;
			    case 2: //預購品排行
			    	if(PSWD!=1){
				    	intent.setClass(AnslyManage.this, QRep_01.class);
				    	intent.putExtra("search_mode", 102);
				    	intent.putExtra("search_group",3);
			    	}else{
				    	// Reduced position 2 is sales analysis, with the same target and extras as
				    	// full-menu case 4.
				    	intent.setClass(AnslyManage.this, QRep_03.class);
				    	intent.putExtra("search_mode", 101);
				    	intent.putExtra("search_group",3);
			    	}
			    	startActivity(intent);
			    	break;
			    case 3: //追加品排行
			    	if(PSWD!=1){
				    	intent.setClass(AnslyManage.this, QRep_01.class);
				    	intent.putExtra("search_mode", 102);
				    	intent.putExtra("search_group",4);
			    	}else{
			    		// Reduced position 3 is total stock analysis, matching full-menu case 9.
			    		intent.putExtra("search_group",3);
			    		intent.setClass(AnslyManage.this, QRep_06.class);
			    	}
			    	startActivity(intent);
			    	break;
			    case 4: //銷售分析
			    	if(PSWD!=1){
				    	intent.setClass(AnslyManage.this, QRep_03.class);
				    	intent.putExtra("search_mode", 101);
				    	intent.putExtra("search_group",3);
				    	startActivity(intent);
			    	}else{
			    		// Reduced position 4 is the return entry, so the activity closes instead
			    		// of starting a screen.
			    		finish();
			    	}
			    	break;
			    case 5: //預購統計輸出
			    	intent.setClass(AnslyManage.this, QRep_01.class);
			    	intent.putExtra("search_mode", 102);
			    	intent.putExtra("search_group",5);
			    	startActivity(intent);
			    	break;
			    case 6: //門市業績統計
			    	// Cases 6 and 8 pass identical extras and differ only in the target class.
			    	intent.putExtra("QRep_02",30);
			    	intent.putExtra("QRep_who", "QPosff");
			    	intent.setClass(AnslyManage.this, QRep_12.class);
			    	startActivity(intent);	
			    	break;
			    case 7: //預購留貨維護
			    	intent.putExtra("GalleryUser", "");
					intent.putExtra("GalleryGoods", "");
					intent.putExtra("GalleryASK", "");
					intent.putExtra("GalleryQKIND","30");
					intent.putExtra("GalleryMode",3);
					intent.setClass(AnslyManage.this, GalleryViewO.class);
			    	startActivity(intent);	
			    	break;
			    case 8: //業務業績統計
			    	intent.putExtra("QRep_02",30);
			    	intent.putExtra("QRep_who", "QPosff");
			    	intent.setClass(AnslyManage.this, QRep_14.class);
			    	startActivity(intent);	
			    	break;
			    case 9: //庫存總分析
				   	intent.putExtra("search_group",3);
				   	intent.setClass(AnslyManage.this, QRep_06.class); //總量分析
			    	startActivity(intent);
			    	break;
			    default:
			            break;
			    }
			}
			
	 });
	 // The exit button closes this screen through MainClick.
	 Button btn = (Button) findViewById(R.id.btn_exit);
	 btn.setOnClickListener(new MainClick());
	}

	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Utilis.runVibrate(AnslyManage.this);
			if(v.getId()==R.id.btn_exit){
			  finish();
			} 
		}
		 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A toast with the returned acust_key and acust_kind appears only for this request code
		// with RESULT_OK; every other result is ignored apart from the superclass call.
		if (requestCode == RESULT_QCUSTFF)
		{
			if(resultCode==RESULT_OK){
				String SS=data.getStringExtra("acust_key"); //回傳值
				String SK=data.getStringExtra("acust_kind"); //回傳值
				Toast.makeText(this,"回傳訊息="+SS+"資料TR="+SK, Toast.LENGTH_SHORT).show();
			 }
		}
	}
	 
	/**
	 * Adapter over mNames in which each position serves as both item and id.
	 */
	class DataAdapter extends BaseAdapter {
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
	        // Inflates a row only when no recycled view is offered, caching its TextView in the
	        // tag so reused rows skip findViewById.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.list_param, null);
	            holder = new ViewHolder();
	            holder.textName = (TextView) convertView .findViewById(R.id.text_title);
	            convertView.setTag(holder);
	            
	        } else {
	            holder = (ViewHolder) convertView.getTag();         
	        }
	        holder.textName.setText(mNames[position]);
	        return convertView;
	    }
	 
	    private class ViewHolder {
	        TextView textName;
	    }
	}	 
}
