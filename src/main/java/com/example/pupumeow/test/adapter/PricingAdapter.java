/*
 * Lists price rows from qc_defpri, optionally limited to one country, showing the country name and
 * five of the stored prices. Both constructors first load the country table into three parallel
 * structures: a map from country _ID to list position, and two lists of names and icons at those
 * positions. getData(Context) then reads the price rows and resolves each row's COUNTRY through
 * that map. getView only formats the loaded PriceData.
 */
package com.example.pupumeow.test.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.Utilis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class PricingAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
    private LinkedList<PriceData> mList = new LinkedList<PriceData>();;
	/**
	 * Maps a qc_country _ID to its index in mCountryList and mCountryIcon; getCountryData fills
	 * all three in step.
	 */
	private HashMap<Integer,Integer>mCountryIdList = new HashMap<Integer,Integer>();
	private ArrayList<String>mCountryList = new ArrayList<String>();
	private ArrayList<String>mCountryIcon = new ArrayList<String>();
	/**
	 * 0 means no filter; any positive value limits getData(Context) to rows with that COUNTRY.
	 */
	private int mCountryId = 0;
	
	public PricingAdapter(Context cxt) {
		mInflater = LayoutInflater.from(cxt);
		getCountryData(cxt);
	}
	
	public PricingAdapter(Context cxt, int nCountryId) {
		mInflater = LayoutInflater.from(cxt);
		getCountryData(cxt);
		// getCountryData does not read mCountryId, so setting it after the load only affects later
		// getData calls.
		mCountryId = nCountryId;
	}

    /**
     * Holds one qc_defpri row plus the country name resolved for it. getView does not show p1.
     */
    public static class PriceData {
		public int id;
		public int nCountry;
		public String country;
		public double p0;	// 進價
		public double p1;
		public double p2;	// 中盤價
		public double p3;	// 批發價
		public double p4;	// 網路價
		public double p5;	// 零售價
		public double rate;
	}
    
    public int getId(int pos) {
		return mList.get(pos).id;
	}

	/**
	 * This overload returns the loaded row itself, while getData(Context) reloads the rows from
	 * the database.
	 */
	public PriceData getData(int pos) {
		return mList.get(pos);
	}
    
    public void getData(Context context) {
    	if (mList != null) mList.clear();
    	
		SQLiteDatabase db;
		Cursor cursor;
		
		db = Utilis.getDB(context);

		// Example: with mCountryId 3 the query adds where COUNTRY=3. Both queries order rows by
		// country and then p0.
		if (mCountryId>0)
			cursor = db.rawQuery("select * from qc_defpri where COUNTRY="+mCountryId+" order by country,p0", null);
		else
			cursor = db.rawQuery("select * from qc_defpri order by country,p0", null);
		
		// 有資料的話就Add至陣列
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						PriceData gcust = new PriceData();

						gcust.id = cursor.getInt(cursor.getColumnIndex("_ID"));
						gcust.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
						// Example: if qc_country holds _ID 5 and 9 in that order, the map is {5:0,
						// 9:1}, so COUNTRY 9 resolves to mCountryList.get(1).
						Integer index = mCountryIdList.get(gcust.nCountry);	// 求關連陣列索引值
						// A COUNTRY missing from qc_country shows as NO with rate 1.
						if (index == null || index<0){	// 若無關連
							gcust.country="NO";
							gcust.rate = 1;
						}
						else
							gcust.country = mCountryList.get(index);	// 設定國別
						gcust.p0 = cursor.getDouble(cursor.getColumnIndex("P0"));
						gcust.p1 = cursor.getDouble(cursor.getColumnIndex("P1"));
						gcust.p2 = cursor.getDouble(cursor.getColumnIndex("P2"));
						gcust.p3 = cursor.getDouble(cursor.getColumnIndex("P3"));
						gcust.p4 = cursor.getDouble(cursor.getColumnIndex("P4"));
						gcust.p5 = cursor.getDouble(cursor.getColumnIndex("P5"));
						mList.add(gcust);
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
    
    public void getCountryData(Context context) {
        // Only the two lists are cleared; entries in mCountryIdList are overwritten by put when
        // the same _ID is read again.
        if (mCountryIcon != null) mCountryIcon.clear();
        if (mCountryList != null) mCountryList.clear();
		SQLiteDatabase db;
		Cursor cursor;
		db = Utilis.getDB(context);
		cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
		// 有資料的話就Add至陣列
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						// i is the row's position in the query ordered by _ID, which is also its
						// index in the two lists added just below.
						mCountryIdList.put(id, i);
						String pic = cursor.getString(cursor.getColumnIndex("PIC"));
						String name = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIcon.add(pic);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
                e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		// The database is closed here, and getData(Context) opens it again through Utilis.getDB.
		db.close();
    }
    
	private class ViewHolder {
		TextView textCountry;
		TextView textInPrice;
		TextView textRetailPrice;
		TextView textNetPrice;
		TextView textP2;
		TextView textP3;
	}
    
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position; getData(int) returns the PriceData.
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
            convertView = mInflater.inflate(R.layout.list_pricing, null);
            
            holder = new ViewHolder();
            
            holder.textCountry = (TextView) convertView.findViewById(R.id.text_country);
            holder.textInPrice = (TextView) convertView.findViewById(R.id.text_inprice);
            holder.textRetailPrice = (TextView) convertView.findViewById(R.id.text_retailprice);
            holder.textNetPrice = (TextView) convertView.findViewById(R.id.text_netprice);
            holder.textP2 = (TextView) convertView.findViewById(R.id.text_p2);
            holder.textP3 = (TextView) convertView.findViewById(R.id.text_p3);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
       
        PriceData item = mList.get(position);
        
        // p2 and p3 are shown in green and p4 and p5 in red through Html.fromHtml font tags. The
        // doubles print in Java's default form, so 120 shows as 120.0.
        holder.textCountry.setText("國別: "+item.country);
        holder.textInPrice.setText("進價 : "+item.p0);
        holder.textP2.setText(Html.fromHtml("中盤價: <font color='#14CC29'>"+item.p2+"</font>"));
        holder.textP3.setText(Html.fromHtml("批發價: <font color='#14CC29'>"+item.p3+"</font>"));
        holder.textNetPrice.setText(Html.fromHtml("網路價 : <font color='#BB0000'>"+item.p4+"</font>"));
        holder.textRetailPrice.setText(Html.fromHtml("零售價 : <font color='#BB0000'>"+item.p5+"</font>"));

		return convertView;
	}
}
