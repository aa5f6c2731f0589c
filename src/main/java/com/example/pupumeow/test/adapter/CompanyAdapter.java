/*
 * Lists qfact records whose STATE is not '2', each shown with its country icon, its number plus
 * address, and its name, ordered by COUNTRY then FACTNO. getData reloads the country names and
 * icon names from qc_country through getCountryData, then builds FactData rows, optionally for one
 * country. Country ids act as 1-based positions into the country lists, and ids of 0 or less map
 * to the first country. Each row is read inside its own try, so a bad row is logged and skipped
 * while the rest still load. getFactNo and getFactPh return the number and the MOBIL value at a
 * position.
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
import com.example.pupumeow.test.format.FactData;
import com.example.pupumeow.test.lib.Utilis;

import java.util.ArrayList;
import java.util.LinkedList;

public class CompanyAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    private int[] mIcon = {
            R.drawable.country_koe
    };
    private String[] mCountry = {
            "U21061A"
    };
    private String[] mRate = {
            "X棟1F 101樓B室"
    };
    private String[] mLatitude = {
            "10000000000"
    };
    private String[] mLongitude = {
            "100.0"
    };

    private LinkedList<FactData> mList = new LinkedList<>();

    private ArrayList<String> mCountryList = new ArrayList<>();
    /**
     * These lists run in parallel in qc_country _ID order. Position nCountry-1 gives both the name
     * and the icon name of a country.
     */
    private ArrayList<String> mCountryIcon = new ArrayList<>();

    public CompanyAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public String getFactNo(int position) {
        return mList.get(position).factno;
    }

    /**
     * Returns the value read from the MOBIL column, which is null when that column is null. An
     * out-of-range position throws.
     */
    public String getFactPh(int position) {
        return mList.get(position).mobile;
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

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_company, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img_country);
            holder.textName = (TextView) convertView.findViewById(R.id.text_name);
            holder.textFactName = (TextView) convertView.findViewById(R.id.text_latitude);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FactData data = mList.get(position);

        // Loading clamped nCountry to at least 1, but a value beyond the country count still
        // throws here.
        holder.icon.setImageDrawable(Utilis.getResourceImage(mContext, mCountryIcon.get(data.nCountry-1)));
        StringBuffer sb = new StringBuffer();
        // A null address shows only the number. Otherwise the number and address are joined by one
        // space.
        if ((data.address) != null) {
            holder.textName.setText(data.factno + " " + data.address);
        } else {
            holder.textName.setText(data.factno);
        }
        holder.textFactName.setText(data.factname);

        return convertView;
    }

    /**
     * Clears the list and reloads it; an nCountryId of 0 or less means all countries. Each call
     * opens and closes its own database handle.
     */
    public void getData(Context context, int nCountryId) {
        if (mList != null) {
            mList.clear();
        }
        getCountryData(context);
        SQLiteDatabase db = Utilis.getDB(context);

        StringBuffer buf = new StringBuffer();
        // Rows with STATE '2' are always left out. For id 4 the query becomes: select * from qfact
        // where state<>'2' and COUNTRY=4 order by COUNTRY,FACTNO.
        buf.append("select * from qfact where state<>'2'");
        if (nCountryId > 0) {
            buf.append(" and COUNTRY=");
            buf.append(nCountryId);
        }
        buf.append(" order by COUNTRY,FACTNO");
        Cursor cursor = db.rawQuery(buf.toString(), null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        // Each row has its own try. A row that throws is logged and not added, and
                        // the loop moves on to the next row.
                        try {
                        FactData data = new FactData();
                        data.nTR = cursor.getInt(cursor.getColumnIndex("TR"));
                        data.factno = cursor.getString(cursor.getColumnIndex("FACTNO"));
                        data.factname = cursor.getString(cursor.getColumnIndex("FACTNAME"));
                        data.mobile = cursor.getString(cursor.getColumnIndex("MOBIL"));
                        data.email = cursor.getString(cursor.getColumnIndex("EMAIL"));
                        data.msn = cursor.getString(cursor.getColumnIndex("MSN"));
                        data.gmail = cursor.getString(cursor.getColumnIndex("GMAIL"));
                        data.dGpsLA = cursor.getDouble(cursor.getColumnIndex("GPSLA"));
                        data.dGpsLO = cursor.getDouble(cursor.getColumnIndex("GPSLO"));
                        data.deptno = cursor.getString(cursor.getColumnIndex("DEPTNO"));
                        data.empid = cursor.getString(cursor.getColumnIndex("EMPID"));
                        data.dDiscount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT"));
                        data.address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                        data.desc = cursor.getString(cursor.getColumnIndex("PS"));
                        data.bankno = cursor.getString(cursor.getColumnIndex("BANKNO"));
                        data.bankname = cursor.getString(cursor.getColumnIndex("BANKNAME"));
                        data.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
                        // Ids of 0 or less fall back to country 1, so COUNTRY 0 shows the first
                        // country's name and icon. This needs at least one qc_country row, or the
                        // next line throws and the row is skipped.
                        if (data.nCountry <= 0) data.nCountry = 1;
                        // COUNTRY is a 1-based position into the name list, so COUNTRY 2 takes the
                        // second name loaded in _ID order.
                        data.country = mCountryList.get(data.nCountry - 1);
                        data.nTradetype = cursor.getInt(cursor.getColumnIndex("TRADETYPE"));
                        data.nState = cursor.getString(cursor.getColumnIndex("STATE"));
                        data.pic = cursor.getString(cursor.getColumnIndex("PIC"));
                        data.time = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
                        mList.add(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This call sits outside the inner try, so a failed row still advances the
                        // cursor and is not read again.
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
     * Fills the icon and name lists together so their indexes match. Any exception is swallowed,
     * leaving the lists partly filled, and the cursor is still closed.
     */
    public void getCountryData(Context context) {
        if (mCountryIcon != null) {
            mCountryIcon.clear();
        }
        if (mCountryList != null) {
            mCountryList.clear();
        }
        SQLiteDatabase db = Utilis.getDB(context);
        Cursor cursor = db.rawQuery("select NAME,PIC from qc_country order by _ID", null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        // The variable named name holds the PIC column, which goes to the icon
                        // list.
                        String name = cursor.getString(cursor.getColumnIndex("PIC"));
                        String country = cursor.getString(cursor.getColumnIndex("NAME"));
                        mCountryIcon.add(name);
                        mCountryList.add(country);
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
     * Caches the row's child views so getView can refill a recycled row without looking them up
     * again.
     */
    private class ViewHolder {
        ImageView icon;
        TextView textName;
        TextView textFactName;
    }

}
