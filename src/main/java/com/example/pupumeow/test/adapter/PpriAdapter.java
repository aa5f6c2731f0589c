/*
 * Lists the rows of qc_ppri ordered by BPRI, each shown as an icon with a labelled original price,
 * special price, year and season name. getData loads the rows into one list, and the getters,
 * getCount and getView all index that list by position. getData must therefore run before the list
 * is shown and again after the table changes. Season values are stored as text and turned into a
 * label only in getView.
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
import com.example.pupumeow.test.format.PpriData;
import com.example.pupumeow.test.lib.Utilis;

import java.util.LinkedList;

public class PpriAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext = null;
    private LinkedList<PpriData> mList = new LinkedList<PpriData>();
    
    public PpriAdapter(Context cxt)
    {
    	mInflater = LayoutInflater.from(cxt);
    	mContext = cxt;
    }
    
    public void getData(Context context)
    {
    	// Clearing first makes each call a full reload instead of an append.
    	if (mList != null) mList.clear();
    	
		SQLiteDatabase db;
		Cursor cursor;
		
		db = Utilis.getDB(context);

		cursor = db.rawQuery("select * from qc_ppri order by BPRI", null);
		// 有資料的話就Add至陣列
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Each pass reads one row and then advances the cursor. Any exception ends the
					// read without a message, keeping the rows added before it, and finally still
					// closes the cursor.
					for (int i = 0; i < cursor.getCount(); i++) {
						PpriData item = new PpriData();

						item.id = cursor.getInt(cursor.getColumnIndex("_ID"));
						item.icon = cursor.getString(cursor.getColumnIndex("PIC"));
						item.bpri = cursor.getString(cursor.getColumnIndex("BPRI"));
						item.apri = cursor.getString(cursor.getColumnIndex("APRI"));
						item.year = cursor.getString(cursor.getColumnIndex("YEAR"));
						item.season = cursor.getString(cursor.getColumnIndex("SEASON"));
							
                        mList.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}

		// The database is closed after each load, so every getData call opens it again through
		// Utilis.getDB.
		db.close();
    }
    
    public int getID(int pos)
    {
    	return mList.get(pos).id;
    }
    
    /**
     * Like the other getters, this throws IndexOutOfBoundsException for a position at or beyond
     * getCount.
     */
    public String getBpri(int pos)
    {
    	return mList.get(pos).bpri;
    }

    public String getApri(int pos)
    {
    	return mList.get(pos).apri;
    }
    
    public String getYear(int pos)
    {
    	return mList.get(pos).year;
    }
    
    public String getSeason(int pos)
    {
    	return mList.get(pos).season;
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the PpriData; use the getters above for row values.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A recycled row already holds its ViewHolder as its tag, so the five view lookups run
		// only when a row is first inflated.
		if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_code_ppri, null);
            
            holder = new ViewHolder();
            
            holder.icon = (ImageView) convertView.findViewById(R.id.img_ppri);
            holder.textBpri = (TextView) convertView.findViewById(R.id.text_bpri);
            holder.textApri = (TextView) convertView.findViewById(R.id.text_apri);
            holder.textYear = (TextView) convertView.findViewById(R.id.text_year);
            holder.textSeason = (TextView) convertView.findViewById(R.id.text_season);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
       
        PpriData item = mList.get(position);
        
        // If loading the icon throws, the error is printed and the text fields below are still
        // filled.
        try {
			holder.icon.setImageDrawable(Utilis.getResourceImage(mContext, item.icon));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        // The stored season is an index into this array: a value that Utilis.toInt turns into 2
        // shows 秋天, and 4 shows 四季. SEASON must therefore convert to a number from 0 to 4, or the
        // lookup throws ArrayIndexOutOfBoundsException.
        String [] mSeason = {"春天","夏天","秋天","冬天","四季"};
        // Prices and year are shown as stored text behind fixed labels, with no number formatting.
        holder.textBpri.setText("原價:"+item.bpri);
        holder.textApri.setText("特價:"+item.apri);
        holder.textYear.setText("年度:"+item.year);
        holder.textSeason.setText(mSeason[Utilis.toInt(item.season)]);
		
        return convertView;
	}
	
	private class ViewHolder
    {
		ImageView icon;
		TextView textBpri;
		TextView textApri;
		TextView textYear;
		TextView textSeason;
    }

}
