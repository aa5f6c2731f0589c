/*
 * Shows one list row per qc_quality record; each row lists up to six element names with their
 * percentages. getData fills mList from the database, either the single record chosen by id or the
 * whole table. getView lays each ElementData over six fixed name and percentage slots. getData
 * must run before the list is drawn, and it does not call notifyDataSetChanged itself.
 */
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

import java.util.ArrayList;
import java.util.LinkedList;

public class ElementAdapter extends BaseAdapter
{
	private LayoutInflater mInflater= null;
	
	/**
	 * Holds the rows from the last getData call, in cursor order. List positions index into it.
	 */
	private LinkedList<ElementData> mList	= new LinkedList<ElementData>();

    public ElementAdapter(Context context)
    {   	
        mInflater = LayoutInflater.from(context);
    }

    public ElementAdapter(Context context, int count)
    {
        this.mInflater = LayoutInflater.from(context);
    }

    public void getData(Context context, int id)
    {
        // Clearing first makes each call replace the previous result instead of adding to it.
        if (mList != null) { mList.clear(); }
        ElementData eData = null;
        SQLiteDatabase db = Utilis.getDB(context);
        Cursor cursor;
        // A positive id narrows the query to the row with that _id. Zero or a negative id loads
        // the whole table. The id is an int, so only its digits enter the SQL text.
        if (id > 0)
            cursor = db.rawQuery("select * from qc_quality where _id="+id, null);
        else
            cursor = db.rawQuery("select * from qc_quality", null);

        if (cursor != null)
        {
            try
            {
                if (cursor.getCount() > 0)
                {
                    String strName;
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        eData = new ElementData();
                        eData.id	= cursor.getInt(cursor.getColumnIndex("_ID"));
                        strName		= cursor.getString(cursor.getColumnIndex("QUA10"));
                        // A pair is taken only when its name column is non-empty, and the name and
                        // percentage are added together, so elements and percentages always keep
                        // equal length. Empty slots are skipped and later pairs move up: with
                        // QUA10 empty and QUA20 set, the QUA20 pair becomes entry 0.
                        if (strName != null && strName.length() > 0)
                        {
                            eData.elements.add(strName);
                            eData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA11")));
                        }
                        strName		= cursor.getString(cursor.getColumnIndex("QUA20"));
                        if (strName != null && strName.length() > 0)
                        {
                            eData.elements.add(strName);
                            eData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA21")));
                        }
                        strName		= cursor.getString(cursor.getColumnIndex("QUA30"));
                        if (strName != null && strName.length() > 0)
                        {
                            eData.elements.add(strName);
                            eData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA31")));
                        }
                        strName		= cursor.getString(cursor.getColumnIndex("QUA40"));
                        if (strName != null && strName.length() > 0)
                        {
                            eData.elements.add(strName);
                            eData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA41")));
                        }
                        strName		= cursor.getString(cursor.getColumnIndex("QUA50"));
                        if (strName != null && strName.length() > 0)
                        {
                            eData.elements.add(strName);
                            eData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA51")));
                        }
                        strName		= cursor.getString(cursor.getColumnIndex("QUA60"));
                        if (strName != null && strName.length() > 0)
                        {
                            eData.elements.add(strName);
                            eData.percentages.add(cursor.getString(cursor.getColumnIndex("QUA61")));
                        }
                        // A record is added even when all six names are empty; its row then shows
                        // only blank slots.
                        mList.add(eData);
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception ex) { ex.printStackTrace(); }
            finally { cursor.close(); }
        }
        // The database is closed after loading; getView works only from mList.
        db.close();
    }

    public int getId(int pos)
    {
        // Maps a list position to that record's _ID. A position outside the loaded rows throws
        // IndexOutOfBoundsException.
        return mList.get(pos).id;
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position boxed as an Integer, not the ElementData.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the twelve lookups run only
        // for a newly inflated row.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_elements, null);
            holder = new ViewHolder();

            holder.textName1 = (TextView) convertView.findViewById(R.id.text_elem1);
            holder.textName2 = (TextView) convertView.findViewById(R.id.text_elem2);
            holder.textName3 = (TextView) convertView.findViewById(R.id.text_elem3);
            holder.textName4 = (TextView) convertView.findViewById(R.id.text_elem4);
            holder.textName5 = (TextView) convertView.findViewById(R.id.text_elem5);
            holder.textName6 = (TextView) convertView.findViewById(R.id.text_elem6);
            holder.textNumber1 = (TextView) convertView.findViewById(R.id.text_perc1);
            holder.textNumber2 = (TextView) convertView.findViewById(R.id.text_perc2);
            holder.textNumber3 = (TextView) convertView.findViewById(R.id.text_perc3);
            holder.textNumber4 = (TextView) convertView.findViewById(R.id.text_perc4);
            holder.textNumber5 = (TextView) convertView.findViewById(R.id.text_perc5);
            holder.textNumber6 = (TextView) convertView.findViewById(R.id.text_perc6);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // All twelve slots are blanked first because a recycled row still shows the previous
        // record's text. Without this, a record with fewer entries would keep stale values in its
        // unused slots.
        holder.textName1.setText("");
        holder.textName2.setText("");
        holder.textName3.setText("");
        holder.textName4.setText("");
        holder.textName5.setText("");
        holder.textName6.setText("");

        holder.textNumber1.setText("");
        holder.textNumber2.setText("");
        holder.textNumber3.setText("");
        holder.textNumber4.setText("");
        holder.textNumber5.setText("");
        holder.textNumber6.setText("");

        ElementData eData = mList.get(position);
        // Entry i goes into slot i+1, and its percentage gets a % suffix. getData adds at most six
        // pairs, so cases 0 to 5 cover every index.
        for (int i = 0; i < eData.elements.size(); i++)
        {
            switch (i)
            {
                case 0:
                    holder.textName1.setText(eData.elements.get(i));
                    holder.textNumber1.setText(eData.percentages.get(i) + "%");
                    break;
                case 1:
                    holder.textName2.setText(eData.elements.get(i));
                    holder.textNumber2.setText(eData.percentages.get(i) + "%");
                    break;
                case 2:
                    holder.textName3.setText(eData.elements.get(i));
                    holder.textNumber3.setText(eData.percentages.get(i) + "%");
                    break;
                case 3:
                    holder.textName4.setText(eData.elements.get(i));
                    holder.textNumber4.setText(eData.percentages.get(i) + "%");
                    break;
                case 4:
                    holder.textName5.setText(eData.elements.get(i));
                    holder.textNumber5.setText(eData.percentages.get(i) + "%");
                    break;
                case 5:
                    holder.textName6.setText(eData.elements.get(i));
                    holder.textNumber6.setText(eData.percentages.get(i) + "%");
                    break;
            }
        }
        return convertView;
    }

    private class ViewHolder
    {
        TextView textName1;
        TextView textName2;
        TextView textName3;
        TextView textName4;
        TextView textName5;
        TextView textName6;

        TextView textNumber1;
        TextView textNumber2;
        TextView textNumber3;
        TextView textNumber4;
        TextView textNumber5;
        TextView textNumber6;
    }// end of class
    
    /**
     * Holds one qc_quality record: its _ID plus the parallel lists of element names and percentage
     * strings, which getData always fills together.
     */
    public static class ElementData
    {
        public int id;
        public ArrayList<String> elements	 	= new ArrayList<String>();
        public ArrayList<String> percentages	= new ArrayList<String>();
    }
}
