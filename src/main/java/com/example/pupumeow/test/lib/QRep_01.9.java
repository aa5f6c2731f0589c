package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.TableAdapter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

public class QRep_01 extends Activity {
    /**
     * Used only in mode 108. Null or empty means batch stepping does nothing.
     */
    private String batch; // 108 批號查詢用



    ReportAdapter mAdapter = null;
    HashMap<Integer, Integer> mCountRow; // 列表順序轉換
    HashMap<Integer, String> mCountCell;

    /**
     * The default mode is the week view, 102.
     */
    int mMode = 102;   // 101:日,102:週,103:月,108:批號

    String mStartDay;
    String mEndDay;

    int mGroupMode;     // GroupMode


    private class ReportAdapter extends BaseAdapter{
        public LinkedList<RepData> mList = new LinkedList<RepData>();
        private LayoutInflater mInflater;
        public ReportAdapter(Context context) {
            mInflater =LayoutInflater.from(context);
        }

        public RepData getData(int Position){
            return (RepData) mList.get(Position);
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // A view is inflated only when none is recycled. Recycled views reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_posh, null);
                holder = new ViewHolder();

                holder.imageItem = (ImageView) convertView
                        .findViewById(R.id.img_ppic);
                holder.textGoodsNo = (TextView) convertView
                        .findViewById(R.id.text_pgoodsno);
                holder.textImpo = (TextView) convertView
                        .findViewById(R.id.text_pimpo);
                holder.textName = (TextView) convertView
                        .findViewById(R.id.text_pname);
                holder.textMoney = (TextView) convertView
                        .findViewById(R.id.text_pmoney);
                holder.textNumber = (TextView) convertView
                        .findViewById(R.id.text_pnumber);
                holder.textCountry = (TextView) convertView
                        .findViewById(R.id.text_pcountry);
                holder.textCompany = (TextView) convertView
                        .findViewById(R.id.text_pcompany);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DecimalFormat form = new DecimalFormat("0.00");

            RepData data = (RepData) mList.get(position);
            // The picture is decoded at a limit of 80 x 80 each time a row is bound, including
            // reused rows.
            holder.imageItem
                    .setImageBitmap(Utilis.getLimitBitmap(data.iPic, 80, 80));
            holder.textGoodsNo.setText(data.iGoods);

            holder.textName.setText(data.iName);
            holder.textCountry.setText(data.iCountry);
            holder.textCompany.setText(data.iCompany);
            holder.textMoney.setText(data.iMoney);
            holder.textNumber.setText(data.iNumber);
            holder.textImpo.setText(data.iImpo);

            return convertView;
        }

        private class ViewHolder {
            ImageView imageItem;

            TextView textGoodsNo;

            TextView textName, textMoney;
            TextView textNumber, textImpo;
            TextView textCountry, textCompany;


        }
    }




    public class TableRowView extends LinearLayout {

        public TableRowView(Context context, TableAdapter.TableRow tableRow, int imode, int position) {
            super(context);
            setOrientation(HORIZONTAL);
            for (int i = 0; i < tableRow.getSize(); i++) {
                TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        tableCell.width, tableCell.height);

                // set cell margins
                params.setMargins(0, 0, 1, 1);

                TextView tv = new TextView(context);
                tv.setLines(1);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(Color.WHITE);

                int key;
                // 依列順序取得儲存格內容
                if (mCountRow.containsKey(position)) {
                    key = mCountRow.get(position);
                    if (mCountCell.containsKey(key + i))
                        tv.setText(String.valueOf(mCountCell.get(key + i)));
                    else
                        tv.setText("X");
                } else {
                    tv.setText("X");
                }
                // IDs are position * 200 + column, so they stay unique only while a row has fewer
                // than 200 cells; row 3, column 5 gives 605.
                tv.setId(position * 200 + i);
                tv.setTextColor(Color.BLACK);
                //----------------- color define -----------

                if (position >= 1 && i >= 2) {
                    // 第3欄起 3層顏色代碼
                    if ((i + 2) % 3 == 1) {
                        tv.setBackgroundResource(R.drawable.keypad_yellow);
                    } else if ((i + 2) % 3 == 2) {
                        tv.setBackgroundResource(R.drawable.keypad_green);
                    } else if ((i + 2) % 3 == 0) {
                        tv.setBackgroundResource(R.drawable.keypad_blue2);
                    }
                } else if (position > 0 && i == 0 && imode == 0) {
                    // 第1欄依內容取得顏色
                    String colorTxt = DBUtil.ColorGetTxt(QRep_01.this,tv.getText().toString());
                    // The colour string is split on ";" and its third field is the colour, so it
                    // must have at least three fields or the index throws.
                    String[] layitem = colorTxt.split(";");
                    tv.setBackgroundColor(Utilis.toInt(layitem[2]));
                } else if (position == 0 && imode == 1 && i > 1) {
                    // 第1行數值欄顏色
                    String colorTxt = DBUtil.ColorGetTxt(QRep_01.this,tv.getText().toString());
                    String[] layitem = colorTxt.split(";");

                    if ((i + 1) % 3 == 0) {
                        tv.getText().toString();
                        colorTxt = DBUtil.ColorGetTxt(QRep_01.this,tv.getText().toString());
                        layitem = colorTxt.split(";");
                    }

                    // In the header row, columns where (i+1)%3 == 2 (i = 4, 7, ...) are always
                    // blue. Other columns from i = 2 on take the looked-up colour.
                    if ((i + 1) % 3 == 2) {
                        tv.setBackgroundResource(R.drawable.keypad_blue2);
                    } else tv.setBackgroundColor(Utilis.toInt(layitem[2]));
                } else tv.setBackgroundColor(Color.rgb(208, 208, 208));

                addView(tv, params);
            }

            // Black shows only in the 1-pixel margin gaps, which draws the cell borders.
            setBackgroundColor(Color.BLACK);
        }
    }


    class MainClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Every button vibrates first, including exit.
            Utilis.runVibrate( QRep_01.this);  // 按鍵震動
            switch(id){
                case R.id.btn_btn0:     // 日
                    mMode = 101;
                    chkMode();
                    break;
                case R.id.btn_btn1:     // 7日

                    mMode = 102;
                    chkMode();
                    break;
                case R.id.btn_btn2:     // 月

                    mMode = 103;
                    chkMode();

                    break;
                case R.id.btn_btn3:
                    mMode = 104;
                    chkMode();

                    break;
                // 批號

                case R.id.btn_btn4:
                    mMode = 108;
                    chkMode();

                    break;
                case R.id.btn_sort_top1:
                    // resetButton runs before the mode changes, then the data is reloaded for the
                    // current date range and the list is refreshed.
                    resetButton(id);
                    mGroupMode = GroupMode.TOP1;
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_sort_top2:
                    resetButton(id);
                    mGroupMode = GroupMode.TOP2;
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_sort_top3:
                    resetButton(id);
                    mGroupMode = GroupMode.TOP3;
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_sort_top4:
                    resetButton(id);
                    mGroupMode = GroupMode.TOP4;
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_prev_date:

                    // Only modes 101, 102, 103 and 108 move the range. In mode 104 the dates stay
                    // the same and only the query below runs again.
                    switch (mMode){
                        case 101:     // 前一日
                            mStartDay = Utilis.addDate(mStartDay, -1);
                            // In day mode the range is a single day: the end always equals the
                            // start.
                            mEndDay = mStartDay;

                            break;
                        case 102:     // 前一週

                            // Start and end both move 7 days, so a week range keeps its length.
                            mStartDay = Utilis.addDate(mStartDay, -7);

                            mEndDay = Utilis.addDate(mEndDay, -7);

                            break;
                        case 103:     // 前一月

                            // The start moves back one month, and the end is recomputed from the
                            // new start, so the range is always one month after the start. The end
                            // is never shifted on its own.
                            mStartDay = Utilis.addMonth(mStartDay, -1, true);
                            mEndDay = Utilis.addMonth(mStartDay, 1);
                            break;
                        case 108:     // 批號查詢
                            SQLiteDatabase db = Utilis.getDB(QRep_01.this);
                            Cursor cursorAlbun = null;
                            // 批號
                            if (batch != null && batch.length() > 0) {
                                StringBuffer bufCategory = new StringBuffer();
                                // The previous batch is the largest distinct BATCH below the
                                // current one. If there is none, batch keeps its value. If batch
                                // is null or empty, no query runs.
                                bufCategory.append("select distinct BATCH from qitems");
                                bufCategory.append(" where BATCH<?");
                                bufCategory.append(" order by BATCH DESC LIMIT 1");
                                cursorAlbun = db.rawQuery(bufCategory.toString(), new String[]{batch});
                                if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
                                    cursorAlbun.moveToFirst();
                                    batch = cursorAlbun.getString(0);
                                }
                            }
                            if (cursorAlbun != null) {
                                cursorAlbun.close();
                            }
                            // The database is opened and closed on every step, and the cursor is
                            // closed before it.
                            db.close();
                            break;
                    }

                    // The query is rerun with the updated dates, then the list is redrawn.
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null); // 取得條件查詢結果
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_next_date:
                    switch (mMode){
                        case 101:     // 下一日
                            mStartDay = Utilis.addDate(mStartDay, 1);
                            mEndDay = mStartDay;
                            break;
                        case 102:     // 下一週
                            mStartDay = Utilis.addDate(mStartDay, 7);
                            mEndDay = Utilis.addDate(mEndDay, 7);

                            break;
                        case 103:     // 下一月

                            mStartDay = Utilis.addMonth(mStartDay, 1, true);
                            mEndDay = Utilis.addMonth(mStartDay, 1);
                            break;
                        case 108:     // 批號查詢
                            SQLiteDatabase db = Utilis.getDB(QRep_01.this);
                            Cursor cursorAlbun = null;
                            // 批號
                            if (batch != null && batch.length() > 0) {
                                StringBuffer bufCategory = new StringBuffer();
                                // The next batch is the smallest distinct BATCH above the current
                                // one. With no match, batch keeps its value.
                                bufCategory.append("select distinct BATCH from qitems");
                                bufCategory.append(" where BATCH>?");
                                bufCategory.append(" order by BATCH ASC LIMIT 1");
                                cursorAlbun = db.rawQuery(bufCategory.toString(), new String[]{batch});
                                if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
                                    cursorAlbun.moveToFirst();
                                    batch = cursorAlbun.getString(0);
                                }
                            }
                            if (cursorAlbun != null) {
                                cursorAlbun.close();
                            }
                            db.close();
                            break;
                    }
                    getGroupData(QRep_01.this, mStartDay, mEndDay,null,null); // 取得條件查詢結果
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_exit:

                    QRep_01.this.finish();
                    break;
            }
            // setCondition runs after every click, even after finish() on exit.
            setCondition();
        }


    }

    public class RepData {
        public int iSort;
        public String iGoods;
        public String iName;
        public String iNumber;
        public String iMoney;
        public String iCountry;
        public String iCompany;
        public String iUnit2;
        public String iFormdate;
        public String iPic;
        public String iImpo;
    }

    /**
     * The buttons shown set only TOP1 to TOP4.
     */
    public interface GroupMode {
        int TOP1 = 1;
        int TOP2 = 2;
        int TOP3 = 3;
        int TOP4 = 4;
        int TOP5 = 5;
        int TOP6 = 6;
        int TOP7 = 7;
        int TOP8 = 8;
        int TOP9 = 9;
    }
}
