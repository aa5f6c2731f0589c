/*
 * Builds a fixed three-row summary of the qhead table for day, week and month; each row shows an
 * image, a name string, a date range and a score text. refresh runs the queries. For each period
 * it sums order totals and received amounts, stores the range in mDates and the text in mScores,
 * then calls notifyDataSetChanged. getView only reads those arrays, so it shows the new values.
 * The constructor sets the kind filter and calls refresh once; later refreshes are up to the
 * caller, and each one opens and closes its own database handle.
 */
package com.example.pupumeow.test.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.Utilis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateAdapter extends BaseAdapter
{
    private LayoutInflater mInflater= null;
    /**
     * Indexed by list position together with mNames, mDates and mScores. All four must keep three
     * entries in the order day, week, month.
     */
    private int[] mImgs				= { R.drawable.img_date1,
                                        R.drawable.img_date2,
                                        R.drawable.img_date3};
    private String[] mNames 		= null;

    private int nPart = 0;
    /**
     * SQL fragment appended to every query in refresh. It begins with " and" so it can follow the
     * ISCONFIRM or ISCHECK condition directly.
     */
    private String mKind = " and QKIND='30'";

    private String[] mDates		    = new String[3];

    /**
     * Each entry takes the form T:<order total> $:<received amount>, built at the end of each
     * period block in refresh.
     */
    private String[] mScores	 	= new String[3];

    private String strDays[] = new String[3];
    private List<Integer> subActionId=new ArrayList<Integer>();
    private List<Integer> subScore	 =new ArrayList<Integer>();

    public DateAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
        // The three row titles are resolved once from string resources and do not change on
        // refresh.
        mNames = new String[] {context.getString(R.string.str_day_report), context.getString(R.string.str_week_report), context.getString(R.string.str_month_report)};
        try
        {
            // The filter is widened to both kinds before the first refresh, so every query this
            // adapter runs covers QKIND 30 and 31.
            mKind = " and (QKIND='31' or QKIND='30')";
            refresh(context);
        }
        catch (Exception ex) { Log.i("DB", "DB_DIR_Exception: " + ex.toString()); }
    }

    public void refresh(Context context)
    {
        SQLiteDatabase db = Utilis.getDB(context);
        StringBuffer queryDay	= new StringBuffer();
        String strDate;
        int[] nScores = new int[2];

        /* 取本日資料 */
        strDate = Utilis.getCurrentDate();
        // Takes characters 8 to 9 of the system time string as a number. When that number is 5 or
        // less, the day report uses the previous date instead of the current one.
        if (Utilis.toInt(DateUtil.getSystemTime().substring(8, 10)) <= 5)
            strDate = Utilis.addDate(strDate, -1);

        // mDates[0] keeps the slash form for display, while the day queries below use the dash
        // form held in strDate.
        mDates[0] = strDate + "~" + strDate;
        strDate = strDate.replace("/", "-");

        strDays[0] = strDate;
        strDays[1] = strDate;

        nScores[0] = 0;
        nScores[1] = 0;
        //訂單總額
        queryDay.append("Select sum(ATOT) From qhead where ISCONFIRM='Y' ");
        queryDay.append(mKind);
        queryDay.append(" and FORMDATE ='" + strDate + "'");
        Cursor cursor = db.rawQuery(queryDay.toString(), null);
        // An aggregate query without GROUP BY returns exactly one row, so this branch runs even
        // when no records match.
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            // nScores[0] becomes the summed ATOT of confirmed records whose FORMDATE is the chosen
            // day.
            nScores[0] = cursor.getInt(0);
        }
        cursor.close();
        //實際收款
        queryDay.delete(0, queryDay.toString().length());
        queryDay.append("Select sum(CASH),sum(CARD),sum(ATM) From qhead where ISCONFIRM='Y'");
        queryDay.append(mKind);
        queryDay.append(" and FINEDATE ='" + strDate + "'");
        cursor = db.rawQuery(queryDay.toString(), null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            // The received amount starts as the CASH, CARD and ATM sums of confirmed records dated
            // by FINEDATE.
            nScores[1] = cursor.getInt(0) + cursor.getInt(1) + + cursor.getInt(2);
        }
        cursor.close();
        //寄庫
        queryDay.delete(0, queryDay.toString().length());
        // Deposited amounts come from records with ISCHECK='Y', dated by ORDDATE. They are added
        // onto nScores[1] and not kept separately.
        queryDay.append("Select sum(ORDCASH),sum(ORDCARD) From qhead where ISCHECK='Y'");
        queryDay.append(mKind);
        queryDay.append(" and ORDDATE ='" + strDate + "'");
        cursor = db.rawQuery(queryDay.toString(), null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            nScores[1] += cursor.getInt(0) + cursor.getInt(1);
        }
        cursor.close();
        // Example: an ATOT sum of 1200 with CASH 500, CARD 300, ATM 0, ORDCASH 100 and ORDCARD 0
        // gives T:1200 $:900.
        mScores[0] = "T:" + nScores[0] + " $:" + nScores[1];

        /* 取本周資料 */
        mDates[1] = getWeekDate();
        // Splits the week range at ~ into start and end. The length check only skips the block if
        // the string lacks the separator.
        strDays = mDates[1].split("~");
        if (strDays.length >= 2)
        {
            // Both counters are reset because they still hold the day's values.
            nScores[0] = 0;
            nScores[1] = 0;
            //訂單總額
            queryDay.delete(0, queryDay.toString().length());
            queryDay.append("Select sum(ATOT) From qhead where ISCONFIRM='Y'");
            queryDay.append(mKind);
            // Utilis.toDBDate converts each end of the range for the query. Both bounds are
            // inclusive, so records on the first and last day count.
            queryDay.append(" and FORMDATE >='" + Utilis.toDBDate(strDays[0]) +
                    "' and FORMDATE <= '" + Utilis.toDBDate(strDays[1]) + "'");
            cursor = db.rawQuery(queryDay.toString(), null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                nScores[0] = cursor.getInt(0);
            }
            cursor.close();
            //實際收款
            queryDay.delete(0, queryDay.toString().length());
            queryDay.append("Select sum(CASH),sum(CARD),sum(ATM) From qhead where ISCONFIRM='Y'");
            queryDay.append(mKind);
            queryDay.append(" and (FINEDATE >='" + Utilis.toDBDate(strDays[0]) +
                    "' and FINEDATE <= '" + Utilis.toDBDate(strDays[1]) + "')");
            cursor = db.rawQuery(queryDay.toString(), null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                nScores[1] = cursor.getInt(0) + cursor.getInt(1) + + cursor.getInt(2);
            }
            cursor.close();
            //現金寄庫
            queryDay.delete(0, queryDay.toString().length());
            queryDay.append("Select sum(ORDCASH),sum(ORDCARD) From qhead where ISCHECK='Y'");
            queryDay.append(mKind);
            queryDay.append(" and (ORDDATE >='" + Utilis.toDBDate(strDays[0]) +
                    "' and ORDDATE <= '" + Utilis.toDBDate(strDays[1]) + "')");
            cursor = db.rawQuery(queryDay.toString(), null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                nScores[1] += cursor.getInt(0) + cursor.getInt(1);
            }
            cursor.close();
            mScores[1] = "T:" + nScores[0] + " $:" + nScores[1];
        }

        /* 取本月資料 */
        mDates[2] = getMonthDate();
        strDays = mDates[2].split("~");
        if (strDays.length >= 2)
        {
            // Reset again because nScores still holds the week's values.
            nScores[0] = 0;
            nScores[1] = 0;

            //訂單總額
            queryDay.delete(0, queryDay.toString().length());
            queryDay.append("Select sum(ATOT) From qhead where ISCONFIRM='Y'");
            queryDay.append(mKind);
            queryDay.append(" and FORMDATE >='" + Utilis.toDBDate(strDays[0]) +
                    "' and FORMDATE <= '" + Utilis.toDBDate(strDays[1]) + "'");
            cursor = db.rawQuery(queryDay.toString(), null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                nScores[0] = cursor.getInt(0);
            }
            cursor.close();
            //實際收款
            queryDay.delete(0, queryDay.toString().length());
            queryDay.append("Select sum(CASH),sum(CARD),sum(ATM) From qhead where ISCONFIRM='Y'");
            queryDay.append(mKind);
            queryDay.append(" and (FINEDATE >='" + Utilis.toDBDate(strDays[0]) +
                    "' and FINEDATE <= '" + Utilis.toDBDate(strDays[1]) + "')");
            cursor = db.rawQuery(queryDay.toString(), null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                nScores[1] = cursor.getInt(0) + cursor.getInt(1) + + cursor.getInt(2);
            }
            cursor.close();
            //現金寄庫
            queryDay.delete(0, queryDay.toString().length());
            queryDay.append("Select sum(ORDCASH),sum(ORDCARD) From qhead where ISCHECK='Y'");
            queryDay.append(mKind);
            queryDay.append(" and (ORDDATE >='" + Utilis.toDBDate(strDays[0]) +
                    "' and ORDDATE <= '" + Utilis.toDBDate(strDays[1]) + "')");
            cursor = db.rawQuery(queryDay.toString(), null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                nScores[1] += cursor.getInt(0) +cursor.getInt(1);
            }
            cursor.close();
            mScores[2] = "T:" + nScores[0] + " $:" + nScores[1];
        }
        db.close();
        // Closes the database first, then makes the list redraw from the updated arrays.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Always three rows, matching the fixed arrays, whatever the database holds.
        return 3;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position boxed as an Integer, not the row's data.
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
        // A recycled row already carries its ViewHolder in its tag, so the four lookups run only
        // for a newly inflated row.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_date_index, null );
            holder = new ViewHolder();
            holder.image1 	= (ImageView)convertView.findViewById(R.id.icon_date);
            holder.textName = (TextView)convertView.findViewById(R.id.tv_name);
            holder.textDate	= (TextView)convertView.findViewById(R.id.tv_date);
            holder.textScore= (TextView)convertView.findViewById(R.id.tv_score);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();

        // Each row reads its image, title, range and score from the four parallel arrays at the
        // same position.
        holder.image1.setImageResource(mImgs[position]);
        holder.textName.setText(mNames[position]);
        holder.textDate.setText(mDates[position]);
        holder.textScore.setText(mScores[position]);
        return convertView;
    }

    @SuppressWarnings("unused")
    private class ViewHolder
    {
        ImageView image1;
        TextView textName;
        TextView textDate;
        TextView textScore;
    }

    public void removeitem(int index)
    {
        // A negative index returns at once. Otherwise the arrays are left as they are and only a
        // redraw is requested.
        if (index < 0)
            return;
        this.notifyDataSetChanged();
    }

    // 取得月的時間
    private String getMonthDate()
    {
        StringBuffer buf = new StringBuffer();
        Calendar c = Calendar.getInstance();
        // Moving to day 1 gives the start. Adding a month and then subtracting a day gives the
        // last day, e.g. 30 in a 30-day month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        int nYear1 = c.get(Calendar.YEAR);
        int nMonth1 = c.get(Calendar.MONTH) + 1;
        int nDay1	= c.get(Calendar.DATE);

        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DATE, -1);
        int nYear2 = c.get(Calendar.YEAR);
        int nMonth2 = c.get(Calendar.MONTH) + 1;
        int nDay2	= c.get(Calendar.DATE);

        // The result has the form start~end, each half written as year/month/day with month and
        // day passed through Utilis.format. refresh splits it at the ~.
        buf.append(nYear1);
        buf.append("/");
        buf.append(Utilis.format(nMonth1));
        buf.append("/");
        buf.append(Utilis.format(nDay1));
        buf.append("~");
        buf.append(nYear2);
        buf.append("/");
        buf.append(Utilis.format(nMonth2));
        buf.append("/");
        buf.append(Utilis.format(nDay2));

        return(buf.toString());
    }

    // 取的日期的一週
    private String getWeekDate()
    {
        StringBuffer buf = new StringBuffer();
        Calendar c = Calendar.getInstance();
        // A Sunday is first moved back one day so that setting MONDAY lands on the Monday before
        // it. The span then runs Monday to Sunday, with that Sunday as its end.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            c.add(Calendar.DAY_OF_MONTH, -1);

        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.setTime(c.getTime());
        int nYear1 = c.get(Calendar.YEAR);
        int nMonth1 = c.get(Calendar.MONTH) + 1;
        int nDay1 = c.get(Calendar.DATE);
        buf.append(nYear1);
        buf.append("/");
        buf.append(Utilis.format(nMonth1));
        buf.append("/");
        buf.append(Utilis.format(nDay1));
        buf.append("~");
        // Six days after the Monday is the closing Sunday. Calendar carries the month and year
        // over when the week crosses them.
        c.add(Calendar.DATE, 6);
        int nYear2 = c.get(Calendar.YEAR);
        int nMonth2 = c.get(Calendar.MONTH) + 1;
        int nDay2 = c.get(Calendar.DATE);
        buf.append(nYear2);
        buf.append("/");
        buf.append(Utilis.format(nMonth2));
        buf.append("/");
        buf.append(Utilis.format(nDay2));

        return(buf.toString());
    }

    // 取得日的日期
    private String getDayDate()
    {
        // Builds a start~end string whose halves are both the current date, in the same
        // year/month/day form as the week and month ranges.
        StringBuffer buf = new StringBuffer();
        Calendar c = Calendar.getInstance();
        int nYear1 = c.get(Calendar.YEAR);
        int nMonth1 = c.get(Calendar.MONTH) + 1;
        int nDay1 = c.get(Calendar.DATE);
        buf.append(nYear1);
        buf.append("/");
        buf.append(Utilis.format(nMonth1));
        buf.append("/");
        buf.append(Utilis.format(nDay1));
        buf.append("~");
        buf.append(nYear1);
        buf.append("/");
        buf.append(Utilis.format(nMonth1));
        buf.append("/");
        buf.append(Utilis.format(nDay1));
        return(buf.toString());
    }
} // end of class
