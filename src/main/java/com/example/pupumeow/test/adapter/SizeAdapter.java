package com.example.pupumeow.test.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.Utilis;

import java.util.LinkedList;

/**
 * Lists the qc_size rows (one size set per row, e.g. "S,M,L,XL") in _ID order. The rows are loaded
 * in the constructor, because AIncome shows the list without calling getData; CodeList reloads
 * them with getData after an edit or delete.
 */
public class SizeAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
    private LinkedList<SizeData> mList = new LinkedList<SizeData>();

    public static class SizeData {
		public int id;			// _ID
		public String sizes;	// SIZES
	}

    public SizeAdapter(Context cxt)
    {
    	mInflater = LayoutInflater.from(cxt);
    	getData(cxt);
    }

    /**
     * Rebuilds the list from qc_size. It does not notify observers, so a bound list refreshes only
     * after notifyDataSetChanged.
     */
    public void getData(Context context)
    {
    	if (mList != null) mList.clear();

		SQLiteDatabase db = Utilis.getDB(context);
		if (db == null) return;
		Cursor cursor = db.rawQuery("select _ID,SIZES from qc_size order by _ID", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						SizeData item = new SizeData();
						item.id = cursor.getInt(cursor.getColumnIndex("_ID"));
						item.sizes = cursor.getString(cursor.getColumnIndex("SIZES"));
						if (item.sizes == null) item.sizes = "";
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
		db.close();
    }

    /**
     * pos must be 0 to getCount() - 1 for these getters.
     */
    public int getId(int pos)
    {
    	return mList.get(pos).id;
    }

    /** The size set of row pos as stored, e.g. "S,M,L,XL". */
    public String getSize(int pos)
    {
    	return mList.get(pos).sizes;
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_code_size, null);

            holder = new ViewHolder();
            holder.textSizes = (TextView) convertView.findViewById(R.id.text_sizes);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textSizes.setText(mList.get(position).sizes);

		return convertView;
	}

	private class ViewHolder
    {
		TextView textSizes;
    }

}
