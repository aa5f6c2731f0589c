/*
 * Builds a list of wash entries, each showing up to six picture slots. getData reads rows from the
 * qc_wash table and keeps each row's id together with its non-empty picture names from columns
 * WASH10 through WASH60, packed in column order. getView inflates list_washing once per recycled
 * row, caches its six ImageViews in a ViewHolder, and fills the first N slots from that packed
 * list. getData replaces mList but never calls notifyDataSetChanged, so the caller must refresh
 * the list after loading.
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

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.Utilis;

import java.util.ArrayList;
import java.util.LinkedList;

public class WashAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Rows in query order; getCount, getView and getId all index into this list by position.
     */
    LinkedList<WashData> mList = new LinkedList<WashData>();

    /**
     * Only read by getImageIndex, which maps a drawable name to one of these six resource ids.
     */
    private int[] mIcon = new int[] {R.drawable.img_wash_1, R.drawable.img_wash_2,
            R.drawable.img_wash_3, R.drawable.img_wash_4, R.drawable.img_wash_5,
            R.drawable.img_wash_6};

    /**
     * One qc_wash row: its _ID and its non-empty picture names, at most six, in WASH10..WASH60
     * order.
     */
    public static class WashData {
        public int id;
        public ArrayList<String> mPics = new ArrayList<String>();
    }

    public WashAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }

    public WashAdapter(Context context,int category){
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Returns the database id behind a list position, since getItem and getItemId return only the
     * position.
     */
    public int getId(int pos) {
    	return mList.get(pos).id;
    }

    /**
     * With id > 0 only that row is loaded; with 0 or a negative id the whole table is loaded.
     */
    public void getData(final Context context, int id) {
        if(mList != null)
            mList.clear();

        SQLiteDatabase db = Utilis.getDB(context);
        Cursor mCursor = null;
        // The id is an int, so the concatenated text can only be a number.
        if(id > 0)
            mCursor = db.rawQuery("select * from qc_wash where _id="+id, null);
        else
            mCursor = db.rawQuery("select * from qc_wash", null);

        if(mCursor != null) {
            try {
                if (mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    // Walks the rows by count after moveToFirst, advancing once per pass with
                    // moveToNext.
                    for (int i = 0; i < mCursor.getCount(); i++) {
                        WashData data = new WashData();
                        data.id = mCursor.getInt(mCursor.getColumnIndex("_ID"));        
                        
                        // Null or empty columns are skipped, so pictures shift left: if WASH10 is
                        // empty and WASH20 holds a name, that name becomes mPics[0] and shows in
                        // slot 1.
                        String strImage1 = null;
                        strImage1 = mCursor.getString(mCursor.getColumnIndex("WASH10"));
                        if (strImage1 != null && strImage1.length() > 0)
                            data.mPics.add(strImage1);
                        strImage1 = mCursor.getString(mCursor.getColumnIndex("WASH20"));
                        if (strImage1 != null && strImage1.length() > 0)
                            data.mPics.add(strImage1);
                        strImage1 = mCursor.getString(mCursor.getColumnIndex("WASH30"));
                        if (strImage1 != null && strImage1.length() > 0)
                            data.mPics.add(strImage1);
                        strImage1 = mCursor.getString(mCursor.getColumnIndex("WASH40"));
                        if (strImage1 != null && strImage1.length() > 0)
                            data.mPics.add(strImage1);
                        strImage1 = mCursor.getString(mCursor.getColumnIndex("WASH50"));
                        if (strImage1 != null && strImage1.length() > 0)
                            data.mPics.add(strImage1);
                        strImage1 = mCursor.getString(mCursor.getColumnIndex("WASH60"));
                        if (strImage1 != null && strImage1.length() > 0)
                            data.mPics.add(strImage1);

                        mList.add(data);
                        mCursor.moveToNext();
                    }
                }
            }catch (Exception e) {
                // On any failure the rows read so far stay in mList; the cursor is still closed in
                // finally.
                e.printStackTrace();
            }finally{
                mCursor.close();
            }
        }
        db.close();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the WashData; use getId for the row id.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_washing, null);
            holder = new ViewHolder();
            holder.image1 = (ImageView)convertView.findViewById(R.id.img_1);
			holder.image2 = (ImageView)convertView.findViewById(R.id.img_2);
			holder.image3 = (ImageView)convertView.findViewById(R.id.img_3);
			holder.image4 = (ImageView)convertView.findViewById(R.id.img_4);
			holder.image5 = (ImageView)convertView.findViewById(R.id.img_5);
			holder.image6 = (ImageView)convertView.findViewById(R.id.img_6);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

		// Recycled rows keep the visibility and bitmaps of the row they showed before, so every
		// slot is hidden first and only this row's count is shown again.
		holder.image1.setVisibility(View.INVISIBLE);
		holder.image2.setVisibility(View.INVISIBLE);
		holder.image3.setVisibility(View.INVISIBLE);
		holder.image4.setVisibility(View.INVISIBLE);
		holder.image5.setVisibility(View.INVISIBLE);
		holder.image6.setVisibility(View.INVISIBLE);

		WashData data = mList.get(position);

		// Fall through on purpose: show as many slots as there are pictures
		int size = data.mPics.size();
		switch(size) {
			case 6: holder.image6.setVisibility(View.VISIBLE);
			case 5: holder.image5.setVisibility(View.VISIBLE);
			case 4: holder.image4.setVisibility(View.VISIBLE);
			case 3: holder.image3.setVisibility(View.VISIBLE);
			case 2: holder.image2.setVisibility(View.VISIBLE);
			case 1: holder.image1.setVisibility(View.VISIBLE);
			break;
		}

		// Slot i+1 gets mPics[i]; slots beyond the picture count keep their old bitmap but stay
		// invisible.
		for(int i=0;i<data.mPics.size();i++) {
			String picName = data.mPics.get(i);
			switch (i) {
				case 0: holder.image1.setImageBitmap(
						Utilis.getLimitBitmap(picName, 200, 45));
					break;
				case 1: holder.image2.setImageBitmap(
						Utilis.getLimitBitmap(picName, 200, 45));
					break;
				case 2: holder.image3.setImageBitmap(
						Utilis.getLimitBitmap(picName, 200, 45));
					break;
				case 3: holder.image4.setImageBitmap(
						Utilis.getLimitBitmap(picName, 200, 45));
					break;
				case 4: holder.image5.setImageBitmap(
						Utilis.getLimitBitmap(picName, 200, 45));
					break;
				case 5: holder.image6.setImageBitmap(
						Utilis.getLimitBitmap(picName, 200, 45));
					break;
			}
		}

        return convertView;
    }

    /**
     * The first name tested that appears as a substring wins, so a name containing none of them
     * falls back to mIcon[0].
     */
    private int getImageIndex(String drawname) {
    	int position = 0;
        if(drawname.indexOf("img_wash_1") >= 0) {
            position = 0;
        }else if(drawname.indexOf("img_wash_2") >= 0) {
            position = 1;
        }else if(drawname.indexOf("img_wash_3") >= 0) {
            position = 2;
        }else if(drawname.indexOf("img_wash_4") >= 0) {
            position = 3;
        }else if(drawname.indexOf("img_wash_5") >= 0) {
            position = 4;
        }else if(drawname.indexOf("img_wash_6") >= 0) {
            position = 5;
        }

        return mIcon[position];
    }

    private class ViewHolder {
        ImageView image1, image2, image3, image4, image5, image6;
    }
}
