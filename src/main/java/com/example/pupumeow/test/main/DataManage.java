/*
 * Shows a contact-directory menu and opens the chosen directory. onCreate builds four entries,
 * drops the vendor entry when two configured department values differ, and passes mItem to
 * DataAdapter for display. Clicks on positions 0-2 open QCustff with a kind code and a department
 * value from configuration. Position 3 opens Qfactff, but only while the vendor entry is shown.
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

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.Utilis;

/**------------------------------------------------------
 * 通訊錄管理
 *-------------------------------------------------------*/
public class DataManage extends Activity {
	/**
	 * Labels rendered by DataAdapter; set before the adapter is attached, because getCount reads
	 * its length.
	 */
	private String[] mItem;
	Bundle bundle;
	/**
	 * 0 while the vendor directory is listed, 1 once it is hidden; the click handler checks it
	 * again.
	 */
	private int nPart=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
		mItem = new String[] {
					"會員通訊錄",
					"櫃員通訊錄",
					"門市通訊錄",
					"廠商通訊錄"
		};
		
		//區分有廠商或者沒有廠商
		String Tadept=Utilis.getIni(this, "SYS","DEPT",1); //連絡部門
		String Xadept=Utilis.getIni(this, "SYS","DEPT",6); //連絡廠商
		// When the two settings differ (ignoring case), the list shrinks to three rows, so
		// position 3 can no longer be clicked.
		if(!Tadept.equalsIgnoreCase(Xadept)){  //連絡廠商
			nPart=1;
			mItem = new String[] {
					"會員通訊錄",
					"櫃員通訊錄",
					"門市通訊錄"
			};
		}
		DataAdapter adapter = new DataAdapter(this);
		ListView listview=(ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3) {
				Intent intent=new Intent();
			    Utilis.runVibrate(DataManage.this);
			    // Positions follow mItem order. Each QCustff case sends a kind code (30 member, 40
			    // clerk, 20 store), mode 0 and a department value.
			    switch (pos) {
			    case 0:
			    	intent.putExtra("qcustf_qkind",30);  //會員
			    	intent.putExtra("qcustf_mode",0);
			    	intent.putExtra("qcustf_key","888");
			    	// Members use the contact department setting (index 1), while the clerk and
			    	// store cases below use index 6.
			    	intent.putExtra("pos_dept", Utilis.getIni(DataManage.this, "SYS","DEPT",1)); //連絡部門
			    	intent.setClass(DataManage.this, QCustff.class);
			    	startActivity(intent);
			    	break;
			    case 1: //櫃員
			    	intent.setClass(DataManage.this, QCustff.class);
			    	intent.putExtra("qcustf_mode",0);
			    	intent.putExtra("qcustf_key","888");
			    	intent.putExtra("qcustf_qkind",40);  //櫃員
			    	intent.putExtra("pos_dept", Utilis.getIni(DataManage.this, "SYS","DEPT",6)); //連絡廠商
			    	startActivity(intent);
			    	break;
			    case 2: //門市
			    	intent.putExtra("qcustf_qkind",20);  //門市
			    	intent.putExtra("qcustf_mode",0);
			    	// Unlike cases 0 and 1, the store lookup sends an empty key instead of "888".
			    	intent.putExtra("qcustf_key","");
			    	intent.putExtra("pos_dept", Utilis.getIni(DataManage.this, "SYS","DEPT",6)); //連絡廠商
			    	intent.setClass(DataManage.this, QCustff.class);
			    	startActivity(intent);
			    	break;
			    case 3: //廠商
			    	// Qfactff opens only while the vendor entry is listed (nPart 0).
			    	if(nPart==0){
			    		intent.putExtra("mode",1); 
				    	intent.putExtra("countryid",0);
			    		intent.setClass(DataManage.this, Qfactff.class);
			    		startActivity(intent);	
			    	}
			    	break;
			     default:
			            break;
			    }
			}
			
	 });
	 Button btn = (Button) findViewById(R.id.btn_exit);
	 btn.setOnClickListener(new MainClick());
	}

	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Utilis.runVibrate(DataManage.this);
			// Only the exit button closes the screen, although every click vibrates first.
			if(v.getId()==R.id.btn_exit){
			  finish();
			} 
		}
		 
	}

	class DataAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;

	    public DataAdapter(Context context) {
	       mInflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	        return mItem.length;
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
	        // Inflates a row only when no recycled view is offered and caches its TextView in the
	        // tag, so reused rows skip the lookup.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.list_param, null);
	            holder = new ViewHolder();
	            holder.textName = (TextView) convertView .findViewById(R.id.text_title);
	            convertView.setTag(holder);
	            
	        } else {
	            holder = (ViewHolder) convertView.getTag();         
	        }
	        holder.textName.setText(mItem[position]);
	        return convertView;
	    }
	 
	    private class ViewHolder {
	        TextView textName;
	    }
	}	 
}
