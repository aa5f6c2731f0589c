/*
 * Shows the result rows of a search query passed in by the caller, and returns the chosen item's
 * id to it. onCreate reads the SQL text from the launching Intent and runs it once through
 * getItems. If there are no rows, it shows a toast and closes. Otherwise ItemAdapter draws each
 * row, and loading pictures asynchronously through AsyncImageFileLoader. Tapping a row ends the
 * activity with RESULT_OK and that row's nMid under "search_mid". The exit button closes without
 * setting a result.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.ItemData;
import com.example.pupumeow.test.lib.AsyncImageFileLoader;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.Utilis;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <h3>物品搜尋結果</h3>
 */
public class AShowSearch extends Activity {

    /**
     * Set only after a non-empty result, so the adapter and click listener never see it null.
     */
    ListView mListView=null;
    /**
     * Filled once in onCreate and never reloaded; both ItemAdapter and the click listener index
     * into it by list position.
     */
    List<ItemData> mListData=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_search_layout);

        // The extra carries the complete query text, which getItems runs unchanged; a missing or
        // empty extra ends the activity before any query runs.
        String m_sql=getIntent().getStringExtra("search_item");
        if(m_sql==null||m_sql.length()<=0){
            finish();
        }else{
            mListData=getItems(m_sql);
            // getItems returns null rather than an empty list when there are no rows or the query
            // fails, so both cases get the same toast and exit.
            if(mListData==null||mListData.size()<=0){
                Toast.makeText(this, "錯誤！找不到物品", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                // The title shows the row count; e.g. 12 rows give "搜尋結果共 (12) 筆".
                setTitle("搜尋結果共 ("+mListData.size()+") 筆");

                ItemAdapter adapter=new ItemAdapter(this);
                mListView=(ListView) findViewById(R.id.listview);
                mListView.setAdapter(adapter);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long id) {
                        Intent intent = new Intent();
                        // pos is the list position, which equals the index in mListData because
                        // the adapter maps positions to it directly.
                        intent.putExtra("search_mid", mListData.get(pos).nMid);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

                Button btn_exit=(Button) findViewById(R.id.btn_exit);
                btn_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        finish();
                    }
                });
            }
        }
    }

    /**
     * <h3>取得LIST資料</h3>
     */
    private List<ItemData> getItems(String sql){
        //取得商品資料
        SQLiteDatabase db = Utilis.getDB(this);
        // Stays null unless the query returns at least one row, so callers get null for a missing
        // database, a failed query or an empty result.
        List<ItemData> listData = null;
        Cursor cursor =null;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    // The loop walks getCount() rows from the first, advancing once per row, so
                    // each row is parsed exactly once.
                    if (cursor.getCount() > 0) {
                        listData = new ArrayList<ItemData>();
                        cursor.moveToFirst();
                        // 開始執行查詢動作
                        for (int k = 0; k < cursor.getCount(); k++) {
                            // DBUtil.CItem.parseDetailData reads the cursor's current row, which
                            // is why moveToNext must follow each call.
                            ItemData mData=DBUtil.CItem.parseDetailData(cursor);
                            listData.add(mData);
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is closed in finally, so it is released even when rawQuery or
                // parsing throws.
                db.close();
            }
        }
        return listData;
    }


    /**
     * <h3>取得商品相關資料(COUNTRY對應)</h3>
     */
    private List<ItemData> getSearchItem(SQLiteDatabase db,String key,String val) {
        //取得商品資料
        List<ItemData> listData = null;
        Cursor cursor = null;
        if (val != null) {
            try {
                if (val.length() <= 0) {
                    return null;
                }

                StringBuffer buf=new StringBuffer();
                buf.append("Select B.Name,A.* from qdetail A ");
                buf.append("inner join qc_country B on A.COUNTRY=B._ID ");
                buf.append("WHERE ");

                if (!key.equalsIgnoreCase("P5")) {
                    buf.append(key);
                    buf.append(" like '%");
                    buf.append(val);
                    buf.append("%'");
                }else{
                    buf.append("P5=");
                    buf.append(val); //數字完全比對
                }

                cursor = db.rawQuery(buf.toString(), null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        listData = new ArrayList<ItemData>();
                        cursor.moveToFirst();
                        // 開始執行查詢動作
                        for (int k = 0; k < cursor.getCount(); k++) {
                            ItemData mData=DBUtil.CItem.parseDetailData(cursor);
                            listData.add(mData);
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return listData;
        }
        return null;
    }

    /**
     * Inner class so it can read mListData and mListView of the enclosing activity; the row count
     * always follows mListData.
     */
    public class ItemAdapter extends BaseAdapter {

        public  ItemAdapter(Context cnt){
            mInflater = LayoutInflater.from(cnt);
            asyncImageFileLoader= new AsyncImageFileLoader();
        }

        public int getCount() { return mListData.size(); }
        /**
         * Items are looked up by position in mListData directly, so getItem and getItemId are not
         * used by this screen.
         */
        public Object getItem(int position) { return null; }
        public long getItemId(int position) { return 0; }

        private LayoutInflater mInflater;
        private AsyncImageFileLoader asyncImageFileLoader;

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated once and their child views cached in a ViewHolder tag;
                // recycled rows reuse that holder instead of repeated findViewById calls.
                convertView = mInflater.inflate(R.layout.list_item, null);

                holder = new ViewHolder();
                holder.imageItem = (ImageView) convertView.findViewById(R.id.img_pic);
                holder.textGoodsNo=(TextView)convertView.findViewById(R.id.text_goodsno);
                holder.textImpo=(TextView)convertView.findViewById(R.id.text_impo);
                holder.textName=(TextView)convertView.findViewById(R.id.text_name);
                holder.textNumber=(TextView)convertView.findViewById(R.id.text_number);
                holder.textMoney=(TextView)convertView.findViewById(R.id.text_money);
                holder.textCountry=(TextView)convertView.findViewById(R.id.text_country);
                holder.textCompany=(TextView)convertView.findViewById(R.id.text_company);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ItemData data=mListData.get(position);
            final DecimalFormat myformat = new DecimalFormat("0.00");

            String impo= "";

			/*
			 * 在viewHolder.imageItem.setTag(imagePath)中的imagePath，既作为loadBitmap函数的url参数，也作为对应的View的唯一标识，
			 * 可以在开发中按照实际需求，更改对应的参数值
			 */
            String imagePath = data.pic1+position;
            // 给ImageView设置一个Tag，保证异步加载图片时不会乱序
            holder.imageItem.setTag(imagePath);
            // The tag is the picture path plus the position, e.g. "p.jpg" at position 3 gives
            // "p.jpg3", so two rows with the same picture still get different tags.
            if(data.pic1!=null&&data.pic1.length()>0){
                // A bitmap returned directly is shown at once; otherwise the callback later looks
                // up the view by the same tag.
                Bitmap bitmap = asyncImageFileLoader.loadBitmap(data.pic1, 70, 96,imagePath, new AsyncImageFileLoader.ImageCallback(){
                    @Override
                    public void imageCallback(Bitmap imageBitmap, String imageFile, String imageTag){

                        //imageTag其实就是我们在loadBitmap传进去的imagePath
                        ImageView imageViewByTag = (ImageView)mListView.findViewWithTag(imageTag);

                        // If the row was recycled for another position its tag has changed,
                        // findViewWithTag returns null, and the late image is dropped instead of
                        // landing on the wrong row.
                        if (imageViewByTag != null && imageBitmap != null) {
                            imageViewByTag.setImageBitmap(imageBitmap);
                        }
                    }
                });
                if (bitmap != null) {
                    holder.imageItem.setImageBitmap(bitmap);
                }
            }else{ holder.imageItem.setImageResource(R.drawable.img_empty); }
            holder.textName.setText(data.goodsname);
            holder.textGoodsNo.setText(data.GoodsNo);
            impo= "總件數 " + data.nTotalCount;
            holder.textImpo.setText(impo);

            // Shown amount is total count times unit price in two decimals, e.g. 3 × 12.5 shows "
            // $37.50".
            holder.textMoney.setText(" $"+myformat.format(data.nTotalCount*data.dP1));

            holder.textCountry.setText(data.country);
            holder.textCompany.setText(data.supply);
            holder.textNumber.setText(data.sourceNo);

            return convertView;
        }

        /**
         * Caches the child views of one inflated row; stored as the row's tag.
         */
        private class ViewHolder {
            ImageView imageItem;
            TextView textName;
            TextView textGoodsNo;
            TextView textImpo;
            TextView textNumber;
            TextView textMoney;
            TextView textCountry;
            TextView textCompany;
        }

    }

}
