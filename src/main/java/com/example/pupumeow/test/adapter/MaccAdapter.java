/*
 * Lists the rows of the qc_macc table in a list view, each row shown as an icon and three text
 * fields. The adapter starts empty, so getData must run before the list is shown. Each call
 * replaces the whole list with a fresh read ordered by QNOM, and the adapter then needs
 * notifyDataSetChanged to redraw. The position getters and getView all index that same list, so
 * they must be given positions below getCount.
 */
package com.example.pupumeow.test.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.AccData;
import com.example.pupumeow.test.lib.Utilis;

import java.util.LinkedList;

public class MaccAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext = null;
    /**
     * Only getData fills this list. It is a LinkedList, so each get by position walks the list
     * from the nearer end.
     */
    private LinkedList<AccData> mList = new LinkedList<AccData>();
    
    public MaccAdapter(Context cxt)
    {
    	mInflater = LayoutInflater.from(cxt);
    	mContext = cxt;
    }
    
    public void getData(Context context)
    {
    	// Clearing first means a repeated call replaces the rows rather than appending them a
    	// second time.
    	if (mList != null) mList.clear();
    	
		SQLiteDatabase db;
		Cursor cursor;
		
		db = Utilis.getDB(context);

		cursor = db.rawQuery("select * from qc_macc order by QNOM", null);
		// 有資料的話就Add至陣列
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The loop runs getCount times and moves the cursor one row after each read.
					// If a read throws, the loop stops and the rows added so far stay in the list.
					// The cursor is still closed in finally.
					for (int i = 0; i < cursor.getCount(); i++) {
						AccData item = new AccData();

						item.id = cursor.getInt(cursor.getColumnIndex("_ID"));
						item.icon = cursor.getString(cursor.getColumnIndex("PIC"));
						item.acc_nom = cursor.getString(cursor.getColumnIndex("QNOM"));
						item.acc_txt = cursor.getString(cursor.getColumnIndex("TXT"));
						item.acc_iokey = cursor.getString(cursor.getColumnIndex("IOKEY"));
							
                        mList.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		// The database is closed after every read, so each call to getData opens it again through
		// Utilis.getDB.
		db.close();
    }
    
    public int getID(int pos)
    {
    	return mList.get(pos).id;
    }
    
    public String getAccNo(int pos)
    {
    	return mList.get(pos).acc_nom;
    }

    public String getAccName(int pos)
    {
    	return mList.get(pos).acc_txt;
    }
    
    public String getAccIO(int pos)
    {
    	return mList.get(pos).acc_iokey;
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AccData; callers use the getters above for row
		// values.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A recycled row already carries its ViewHolder as its tag, so the view lookups run only
		// when a row is first inflated.
		if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_code_acc, null);
            
            holder = new ViewHolder();
            
            holder.icon = (ImageView) convertView.findViewById(R.id.img_acc);
            holder.textNo = (TextView) convertView.findViewById(R.id.text_accno);
            holder.textName = (TextView) convertView.findViewById(R.id.text_accname);
            holder.textIO = (TextView) convertView.findViewById(R.id.text_accio);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
       
        AccData item = mList.get(position);
        
        // If loading the icon throws, the error is printed and the three text fields are still
        // filled.
        try {
			holder.icon.setImageDrawable(Utilis.getResourceImage(mContext, item.icon));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        holder.textNo.setText(item.acc_nom);
        holder.textName.setText(item.acc_txt);
        holder.textIO.setText(item.acc_iokey);
		
		return convertView;
	}
	
	private class ViewHolder
    {
		ImageView icon;
		TextView textNo;
		TextView textName;
		TextView textIO;
    }

}
