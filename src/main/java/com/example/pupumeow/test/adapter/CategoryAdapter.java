/*
 * Loads goods categories from the qc_type table of the database returned by Utilis.getDB and shows
 * each as a list row with icon, name, season, country and extra cost. getData first refreshes the
 * country names and ids from qc_country via getCountryData, then reads the categories. It filters
 * by the country and season ids given to the constructor and falls back to all categories when
 * that filter finds nothing or throws. Each row stores the country name looked up by id and the
 * season label looked up by index, so getView only copies stored strings. getID, getAddCost and
 * getCategoryName read fields of the row at a position.
 */
package com.example.pupumeow.test.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.TypeData;
import com.example.pupumeow.test.lib.Utilis;

import java.util.ArrayList;
import java.util.LinkedList;

public class CategoryAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private Context mContext;

    private LinkedList<TypeData> mList = new LinkedList<>();

    /**
     * These two lists run in parallel: index i of the name list belongs to index i of the id list.
     * getData finds a name by searching the id list.
     */
    private ArrayList<String> mCountryList = new ArrayList<>();
    private ArrayList<Integer> mCountryIdList = new ArrayList<>();

    /**
     * Season labels are indexed by the SEASON column, so only values 0 to 4 map to a label.
     */
    private String[] mSeason = {
            "春天", "夏天", "秋天", "冬天", "四季"
    };

    /**
     * -1 means no filter. Both values must be 0 or more for getData to filter by them.
     */
    private int mCountryId = -1;
    private int mSeasonId = -1;

    public CategoryAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public CategoryAdapter(Context context, int nCountry, int nSeason) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCountryId = nCountry;
        mSeasonId = nSeason;
    }

    /**
     * Clears and reloads the country lists and the category list. Each call opens and closes its
     * own database handle.
     */
    public void getData(Context context) {
        if (mList != null) {
            mList.clear();
        }
        getCountryData(context);
        SQLiteDatabase db = Utilis.getDB(context);
        Cursor cursor;
        // Filters only when both ids are set. For example, country 2 and season 1 ask for rows
        // with COUNTRY=2 and SEASON=1, ordered by GOODTYPE, then COUNTRY, then SEASON.
        if (mCountryId >= 0 && mSeasonId >= 0) {
            try {
                cursor = db.rawQuery("select * from qc_type where COUNTRY="+mCountryId+" and SEASON="+mSeasonId+" order by GOODTYPE,COUNTRY,SEASON", null);
                // Fall back to all categories when the filtered query yields nothing
                if (cursor == null) {
                    cursor = db.rawQuery("select * from qc_type order by GOODTYPE,COUNTRY,SEASON", null);
                } else if (cursor.getCount() <= 0) {
                    // The empty cursor is closed before it is replaced, so it is not left open.
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    cursor = db.rawQuery("select * from qc_type order by GOODTYPE,COUNTRY,SEASON", null);
                }
            } catch (Exception e) {
                // If the filtered query throws, the unfiltered query runs instead; an exception
                // from that second query is not caught here.
                e.printStackTrace();
                cursor = db.rawQuery("select * from qc_type order by GOODTYPE,COUNTRY,SEASON", null);
            }
        } else {
            cursor = db.rawQuery("select * from qc_type order by GOODTYPE,COUNTRY,SEASON", null);
        }
        if (cursor != null) {
            try {
            // Any exception inside this block ends the loop silently and keeps the rows added so
            // far. The finally block still closes the cursor.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i=0; i<cursor.getCount(); i++) {
                    TypeData data = new TypeData();
                    data.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                    data.icon = cursor.getString(cursor.getColumnIndex("PIC"));
                    data.desc = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
                    data.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
                    // A country id missing from qc_country gives an empty country name instead of
                    // an error.
                    int idx = mCountryIdList.indexOf(data.nCountry);
                    data.country = idx >= 0 ? mCountryList.get(idx) : "";
                    data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
                    // A SEASON outside 0 to 4 throws here, which stops loading for this row and
                    // every later one.
                    data.season = mSeason[data.nSeason];
                    // ADDCOST is read as an int, so getAddCost returns a whole number widened to
                    // double.
                    data.nAddcost = cursor.getInt(cursor.getColumnIndex("ADDCOST"));
                    mList.add(data);
                    cursor.moveToNext();
                }
            }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        db.close();
    }

    /**
     * Rebuilds the parallel name and id lists in _ID order. It opens and closes the database
     * itself, and getData calls it before opening its own handle.
     */
    public void getCountryData(Context context) {
        if (mCountryList != null) {
            mCountryList.clear();
            mCountryIdList.clear();
        }
        SQLiteDatabase db = Utilis.getDB(context);
        Cursor cursor = db.rawQuery("select _ID,NAME from qc_country order by _ID", null);
        if (cursor != null) {
            try {
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                for (int i=0; i<cursor.getCount(); i++) {
                    int idx = cursor.getColumnIndex("NAME");
                    String name = cursor.getString(idx);
                    mCountryList.add(name);
                    mCountryIdList.add(cursor.getInt(cursor.getColumnIndex("_ID")));
                    cursor.moveToNext();
                }
            }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        db.close();
    }

    /**
     * The position indexes mList directly, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public int getID(int position) {
        return mList.get(position).id;
    }

    public double getAddCost(int position) {
        return mList.get(position).nAddcost;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    public String getCategoryName(int pos) {
        return mList.get(pos).desc;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_code_category, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img_country);
            holder.textName = (TextView) convertView.findViewById(R.id.text_name);
            holder.textSeason = (TextView) convertView.findViewById(R.id.text_rate);
            holder.textCountry = (TextView) convertView.findViewById(R.id.text_latitude);
            holder.textAddCost = (TextView) convertView.findViewById(R.id.text_longitude);

            // Text colors are set only when a row is inflated. Recycled rows keep them because
            // every row uses the same colors.
            holder.textSeason.setTextColor(Color.BLACK);
            holder.textAddCost.setTextColor(Color.rgb(187, 0, 0));

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // No try guards this lookup, so a missing position throws. Only the icon load below is
        // guarded.
        TypeData data = mList.get(position);

        try {
            // The icon is resolved by the resource name stored in the PIC column. If this fails,
            // the exception is logged and the row keeps its previous image.
            holder.icon.setImageDrawable(Utilis.getResourceImage(mContext, data.icon));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        holder.textName.setText(data.desc);
        holder.textSeason.setText(data.season);
        holder.textCountry.setText(data.country);
        holder.textAddCost.setText("管費: " + data.nAddcost);

        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView textName;
        TextView textSeason;
        TextView textCountry;
        TextView textAddCost;
    }

}
