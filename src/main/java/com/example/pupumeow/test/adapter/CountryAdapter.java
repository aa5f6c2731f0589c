/*
 * Supplies a list view with one row per record of the qc_country table, each row showing an icon,
 * a name, a rate and latitude and longitude ranges. getData must run first: it clears mList and
 * refills it from the database. getCount, getView and the position-based getters all read that
 * list. getData does not call notifyDataSetChanged, so a caller that reloads the data while the
 * list is showing has to request the redraw itself.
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
import com.example.pupumeow.test.format.CountryData;
import com.example.pupumeow.test.lib.Utilis;

import java.util.LinkedList;

public class CountryAdapter extends BaseAdapter
{
    /**
     * Read only by getCountryPID. It has four entries, so only positions 0 to 3 are valid there,
     * whatever number of rows mList holds.
     */
    private int mIcon[]				= {R.drawable.country_twn, R.drawable.country_chi, R.drawable.country_koe, R.drawable.country_jpn};
    private LayoutInflater mInflater= null;
    private Context mContext 	    = null;
    private String[] mCountry 		= {"台灣","中國","韓國","日本"};
    private String[] mRate			= {"1.0","4.782","0.0268","0.288"};
    private String[] mLatitude 		= {"23 - 26","02 - 56","02 - 56","02 - 56"};
    private String[] mLongitude 	= {"124.00 - 126.00","88.00 - 125.00","88.00 - 125.00","88.00 - 125.00"};

    /**
     * Holds the rows from the last getData call, in cursor order. The position passed to every
     * getter and to getView is an index into this list.
     */
    private LinkedList<CountryData> mList	= new LinkedList<>();;

    public CountryAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void getData(Context context)
    {
        // Clearing first makes each call replace the rows instead of appending, so calling getData
        // twice never duplicates entries.
        if (mList != null) { mList.clear(); }
        CountryData cData = null;
        SQLiteDatabase db = Utilis.getDB(context);
        Cursor cursor = db.rawQuery("select * from qc_country", null);
        if (cursor != null)
        {
            try
            {
                if (cursor.getCount() > 0)
                {
                    // moveToFirst followed by one moveToNext per iteration walks exactly getCount
                    // rows.
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        cData = new CountryData();
                        cData.id	= cursor.getInt(cursor.getColumnIndex("_ID"));
                        cData.icon	= cursor.getString(cursor.getColumnIndex("PIC"));
                        cData.name	= cursor.getString(cursor.getColumnIndex("NAME"));
                        // Rate and the four coordinates are read as doubles, so getView prints
                        // them in Java's default double form, e.g. a stored 1 shows as 1.0.
                        cData.rate	= cursor.getDouble(cursor.getColumnIndex("RATE"));
                        cData.lamin	= cursor.getDouble(cursor.getColumnIndex("LAMIN"));
                        cData.lamax = cursor.getDouble(cursor.getColumnIndex("LAMAX"));
                        cData.lomin	= cursor.getDouble(cursor.getColumnIndex("LOMIN"));
                        cData.lomax	= cursor.getDouble(cursor.getColumnIndex("LOMAX"));
                        mList.add(cData);
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception ex) { }
            finally { cursor.close(); }
        }
        // The database is closed once the rows are copied; no other method here reads it.
        db.close();
    }

    /**
     * Unlike getCountryId, an out-of-range position does not throw here. The exception is printed
     * and the fallback id 1 is returned.
     */
    public int getID(int Pos)
    {
        int id = 1;
        try
        {
            id = mList.get(Pos).id;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return id;
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself boxed as an Integer, not the CountryData row. Callers that
        // need the row's fields use the getCountry getters.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public int getCountryPID(int Pos)
    {
        return mIcon[Pos];
    }

    public String getCountryPic(int Pos)
    {
        // These getters index mList directly, so a position outside 0 to getCount()-1 throws
        // IndexOutOfBoundsException.
        CountryData cData = mList.get(Pos);
        return cData.icon;
    }

    public int getCountryId(int Pos)
    {
        CountryData cData = mList.get(Pos);
        return cData.id;
    }

    public double getCountryRate(int Pos)
    {
        CountryData cData = mList.get(Pos);
        return cData.rate;
    }

    public String getCountryName(int Pos)
    {
        CountryData cData = mList.get(Pos);
        return cData.name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        CountryData cData;
        // A recycled row already carries its ViewHolder in its tag, so the five child lookups run
        // only when a new row is inflated.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_code_country, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img_country);
            holder.textName = (TextView) convertView.findViewById(R.id.text_name);
            holder.textRate = (TextView) convertView.findViewById(R.id.text_rate);
            holder.textLatitude = (TextView) convertView.findViewById(R.id.text_latitude);
            holder.textLongitude = (TextView) convertView.findViewById(R.id.text_longitude);
            convertView.setTag(holder);
        }
        else { holder = (ViewHolder) convertView.getTag(); }

        cData = mList.get(position);
        // The PIC column holds a name that Utilis.getResourceImage turns into a drawable, so the
        // icon shown here comes from the database and not from mIcon.
        holder.icon.setImageDrawable(Utilis.getResourceImage(mContext, cData.icon));
        holder.textName.setText(cData.name);
        holder.textRate.setText("匯率 : " + cData.rate);
        // Example: LAMIN 23.0 and LAMAX 26.0 appear after the label as 23.0-26.0.
        holder.textLatitude.setText("緯度 : " + cData.lamin + "-" + cData.lamax);
        holder.textLongitude.setText("經度 : " + cData.lomin + "-" + cData.lomax);
        return convertView;
    }

    /**
     * Caches a row's five child views so getView can rebind them without searching the layout
     * again.
     */
    private class ViewHolder
    {
        ImageView icon;
        TextView textName;
        TextView textRate;
        TextView textLatitude;
        TextView textLongitude;
    }// end of class
}
