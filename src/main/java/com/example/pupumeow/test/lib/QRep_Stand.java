/*
 * Shows one employee's monthly report list, for the employee given by the "WHO" and "WHONAME"
 * intent extras. onCreate builds the views and the adapter. Both onCreate and onResume call
 * chkMode. chkMode sets the month range from Utilis.getMonthDate, runs getGroupData against the
 * QEMP table keyed by that employee, and then notifies the adapter. ReportAdapter draws each
 * RepData in mList as one list_clock_rep1 row, and getGroupData clears that same list at the start
 * of every reload.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

public class QRep_Stand extends Activity {
    /**
     * Built in onCreate before the first chkMode call; getGroupData reads mAdapter.mList, so the
     * adapter must exist before any reload.
     */
    ReportAdapter mAdapter = null;
    ListView mListView = null;
    TextView mTextDuration = null;
    /**
     * Employee key from the "WHO" extra; it is bound as the QEMPID query parameter and also shown
     * before mWhoName in text_duration.
     */
    String mWho = "";
    String mWhoName = "";
    String mEndDay = null;
    String mStartDay = null;
    int Pswd = 1;
    int nPart = 0;
    int CountX = 0;//計算豎軸列數
    int deptN = 1;//部門
    String mKind = null;

    private String batch;
    int Wwidth, Wheight;//螢幕尺寸
    int nKind = 0;
    String btns = null;
    String[] bttns;
    ExpandableListView mExpandListView = null;
    int tableHeight = 30;
    int tabless = 6;
    HashMap<Integer, Integer> mCountRow = new HashMap<>();
    HashMap<Integer, String> mCountCell = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrepclock);
        // Start and end begin as the current date from DateUtil; chkMode then overwrites both with
        // the month range before any query runs.
        mStartDay = DateUtil.getCurrentDate();
        mEndDay = mStartDay;
        mWho = getIntent().getStringExtra("WHO");
        mWhoName = getIntent().getStringExtra("WHONAME");

        ((Button)findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());

        // 設定日期
        ((TextView) findViewById(R.id.text_duration)).setText(mWho + "/" + mWhoName);
        ((TextView) findViewById(R.id.text_momday)).setText(mStartDay.substring(0, 7));
        mListView = (ListView) findViewById(R.id.list_clockitem);

        // Must stay ahead of chkMode below, because getGroupData clears mAdapter.mList and chkMode
        // notifies mAdapter.
        mAdapter = new ReportAdapter(this);
        mListView.setAdapter(mAdapter);
        chkMode();

    }

    @Override
    public void onResume() {
        super.onResume();
        chkMode();
    }

    /**
     * Clears the adapter list, rewrites the date arguments, opens the database via Utilis.getDB
     * and queries QEMP for the row whose QEMPID equals mWho. Any exception inside the inner try is
     * printed and swallowed, so a failed query simply leaves the list empty.
     */
    public void getGroupData(Context context, String startDay, String endDay, String Kind, String Scat) {
        if (mAdapter.mList != null) mAdapter.mList.clear();
        // Only non-null, non-empty values are touched, and every "/" becomes "-", so "a/b/c" turns
        // into "a-b-c".
        if (startDay != null && startDay.length() > 0) startDay = startDay.replace("/", "-");
        if (endDay != null && endDay.length() > 0) endDay = endDay.replace("/", "-");
        SQLiteDatabase db = Utilis.getDB(context);
        try {
            try {
                StringBuffer bufCategory = new StringBuffer();
                if (startDay != null && startDay.length() > 0) startDay.replace("/", "-");
                if (endDay != null && endDay.length() > 0) endDay.replace("/", "-");
                bufCategory.delete(0, bufCategory.toString().length());
                // The table name comes from TbName.QEMP, while mWho is passed as a bound argument
                // to rawQuery rather than joined into the SQL text.
                bufCategory.append("select * from " + TbName.QEMP + " where QEMPID=?");
                Cursor cursorGroup = db.rawQuery(bufCategory.toString(), new String[]{mWho});
                // A null cursor or one with zero rows skips the loop entirely.
                if (cursorGroup != null && cursorGroup.getCount() > 0) {
                    cursorGroup.moveToFirst();
                    for (int i = 0; i < cursorGroup.getCount(); i++) {
                        RepData data = new RepData();
                        cursorGroup.moveToNext();
                    }
                }
                cursorGroup.close();
            } catch (Exception e) {
                // Errors from the query or cursor end up here and are only logged.
                e.printStackTrace();
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Shared by the previous-date and next-date buttons; each click runs Utilis.runVibrate for
     * this activity.
     */
    class MainClick implements View.OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(QRep_Stand.this);


        }
    }

    /**
     * Reload path used by both onCreate and onResume: set the month range, show it, refill the
     * list, then notify the adapter.
     */
    private void chkMode() {

            // Utilis.getMonthDate must return start and end joined by "~"; index 0 becomes the
            // start and index 1 the end, and a string without "~" would make days[1] throw.
            String[] days = Utilis.getMonthDate().split("~");// 特定月份
            mStartDay = days[0];

            mEndDay = days[1];
            ((TextView) findViewById(R.id.text_momday)).setText(mStartDay.substring(0, 7));
        getGroupData(this, mStartDay, mEndDay, null, null);
        int count = mAdapter.getCount();
        // Notify once per reload, including when the list is empty.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Six display strings for one row, copied as-is into the TextViews with the matching suffix
     * (lla, llu, lld, rla, rlu, rld).
     */
    public class RepData {
        public String iLla;
        public String iLld;
        public String iLlu;
        public String iRld;
        public String iRla;
        public String iRlu;
    }

    private class ReportAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * getGroupData clears this list from outside the adapter; getCount, getItem, getData and
         * getView all read it by index.
         */
        public LinkedList<RepData> mList = new LinkedList<RepData>();

        public ReportAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        public RepData getData(int Position) {


            return mList.get(Position);
        }

        public int getCount() {
            return mList.size();

        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated, and its six TextViews are looked up and cached in the
            // tag, only when no recycled view is passed in. Recycled views reuse the cached
            // holder.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.list_clock_rep1, null);
                holder = new ViewHolder();
                holder.text_lla = (TextView) convertView.findViewById(R.id.text_lla);
                holder.text_llu = (TextView) convertView.findViewById(R.id.text_llu);
                holder.text_lld = (TextView) convertView.findViewById(R.id.text_lld);

                holder.text_rla = (TextView) convertView.findViewById(R.id.text_rla);
                holder.text_rlu = (TextView) convertView.findViewById(R.id.text_rlu);
                holder.text_rld = (TextView) convertView.findViewById(R.id.text_rld);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DecimalFormat df = new DecimalFormat("0.00");

            RepData data = mList.get(position);

            // All six fields are written on every call, so a recycled row never keeps text from
            // the row it showed before.
            holder.text_lla.setText(data.iLla);
            holder.text_llu.setText(data.iLlu);
            holder.text_lld.setText(data.iLld);
            holder.text_rla.setText(data.iRla);
            holder.text_rlu.setText(data.iRlu);
            holder.text_rld.setText(data.iRld);

            return convertView;
        }

        private class ViewHolder {
            TextView text_lla;
            TextView text_llu;
            TextView text_lld;

            TextView text_rla;
            TextView text_rlu;
            TextView text_rld;

        }

    }
}
