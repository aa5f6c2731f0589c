/*
 * Menu of nine code tables. Tapping a row opens CodeList with "code_mode" set from that row's
 * position. CodeAdapter draws each row from three parallel arrays, and the first three rows also
 * get small drawable previews as image spans. When the device has internet and the third
 * SYS/IMPORT setting is non-zero, onCreate also posts one update record to the server on a
 * background thread.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.code.CodeList;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.Utilis;

public class ACode extends Activity {
    /**
     * Field initializers run before onCreate, so Utilis.getIni is called with this activity as its
     * Context before the layout is set.
     */
    String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
    private String uriAPIpath = "http://"+Utilis.getIni(this, "SYS", "IMPORT", 1)+"/"+Utilis.getIni(this, "SYS", "IMPORT", 2);
    private String uriAPI = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_layout);
        CodeAdapter adapter = new CodeAdapter(this);
        ListView listview = (ListView) findViewById(R.id.list_param);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3) {
                Utilis.runVibrate(ACode.this);
                Intent intent = new Intent();
                intent.putExtra("code_mode", getAction(pos));
                intent.setClass(ACode.this, CodeList.class);
                startActivity(intent);
            }
        });

        // 按鈕事件
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());

        // Setting 3 is read as an integer, and zero turns the upload off even when the network is
        // up.
        int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));

        if (Utilis.haveInternet(this) && of_line != 0) {
            String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);
            // Must be set before mupdate_qc, which hands uriAPI to the runnable.
            uriAPI=uriAPIpath+"/mupdate_yn.php";
            
            mupdate_qc(mUid,"0","130101");
        }
    }

    /**
     * Builds two parallel ";"-joined strings, values "gUid;Id;UPD" and names "UID;ID;LUPDATE", so
     * the value at each position pairs with the name at that position. Both go to
     * DBCloud.sendPostRunnable on a new thread, which keeps network work off the UI thread.
     */
    private void mupdate_qc(String gUid, String Id, String UPD) {

        StringBuffer bfstr = new StringBuffer();
        StringBuffer bfstrF = new StringBuffer();
        bfstr.append(gUid);
        bfstr.append(";");
        bfstrF.append("UID");
        bfstrF.append(";");
        bfstr.append(Id);
        bfstr.append(";");
        bfstrF.append("ID");
        bfstrF.append(";");

        bfstr.append(UPD);

        bfstrF.append("LUPDATE");

        new Thread(new DBCloud.sendPostRunnable(this, bfstr.toString(), bfstrF.toString(), uriAPI, 1)).start();
    }


    // 取出每一筆代碼要執行的功能
    private int getAction(int pos) {
        // Maps positions 0 to 8 to the same number, so row 4 opens mode 4; any other position
        // falls through and gives 0.
        int nMode = 0;
        switch (pos) {
            case 0:
                nMode = 0;
                break;
            case 1:
                nMode = 1;
                break;
            case 2:
                nMode = 2;
                break;
            case 3:
                nMode = 3;
                break;
            case 4:
                nMode = 4;
                break;
            case 5:
                nMode = 5;
                break;
            case 6:
                nMode = 6;
                break;
            case 7:
                nMode = 7;
                break;
            case 8:
                nMode = 8;
                break;
        }
        return nMode;
    }

    /**
     * Decodes the drawable with inSampleSize 4, which keeps a quarter of each side, or one
     * sixteenth of the pixels. It then scales the result to exactly 40 by 30 pixels whatever its
     * aspect ratio.
     */
    public static Bitmap getBmpResource(Context cnt, int id) {
        int density = (int) (cnt.getResources().getDisplayMetrics().density * 160);
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inSampleSize = 4;
        localOptions.inPurgeable = true;
        localOptions.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeResource(cnt.getResources(), id, localOptions);
        return Bitmap.createScaledBitmap(bitmap, 40, 30, true);
    }


    class CodeAdapter extends BaseAdapter {
        /**
         * mNames, mExplain1 and mExplain2 are indexed by the same position and each holds nine
         * entries; getCount uses mNames.length, so all three must stay the same length.
         */
        private String[] mNames = {"產地國別", "商品類別", "商品顏色", "尺寸規格", "訂價策略", "成份組合", "洗滌組合", "收支代碼", "特價對照表"};
        private String[] mExplain1 = {"採購國別,匯率,旗幟", "商品產地,季節,管銷運稅", "紅,灰,粉,紫,黑,藍....", "S,M,L,XL,26,28,30,32....", "外幣,成本,中盤價", "聚酯纖維,羊毛,人造絲", "手洗,不可機洗,熨燙", "雜項,水電,運費", "降價對照表"};
        private String[] mExplain2 = {"", "", "", "5-15,3-13,15-21", "批發價,零售價,網路價","棉,金屬纖維,呢絨","不可擰乾,常規乾洗", "等,營業外支出收入項目設定", "並以售價,年度,季節,做為比對"};
        private LayoutInflater mInflater;

        public CodeAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mNames.length;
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
                convertView = mInflater.inflate(R.layout.list_param, null);
                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.text_title);
                holder.textExplain1 = (TextView) convertView.findViewById(R.id.text_1);
                holder.textExplain2 = (TextView) convertView.findViewById(R.id.text_2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textName.setText(mNames[position]);

            try {
                holder.textExplain1.setText(mExplain1[position]);
                // Rows after the first three take their second line from mExplain2. Rows 0 to 2
                // ignore their mExplain2 entry and show image spans instead.
                if (position > 2) {
                    holder.textExplain2.setText(mExplain2[position]);
                }
                else if (position == 0) {
                    // Each digit is a one-character placeholder that its ImageSpan replaces: span
                    // 0–1 covers "1", 2–3 covers "2" and so on, and the spaces stay as gaps
                    // between images.
                    SpannableString spanStr = new SpannableString("1 2 3 4");
                    ImageSpan imageSpan1 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.country_twn));
                    ImageSpan imageSpan2 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.country_chi));
                    ImageSpan imageSpan3 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.country_jpn));
                    ImageSpan imageSpan4 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.country_koe));
                    spanStr.setSpan(imageSpan1, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spanStr.setSpan(imageSpan2, 2, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spanStr.setSpan(imageSpan3, 4, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spanStr.setSpan(imageSpan4, 6, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.textExplain2.setText(spanStr);
                }else if (position == 1) {
                    SpannableString spanStr = new SpannableString("1 2 3");
                    ImageSpan imageSpan1 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.cat_001));
                    ImageSpan imageSpan2 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.cat_002));
                    ImageSpan imageSpan3 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.cat_003));
                    spanStr.setSpan(imageSpan1, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spanStr.setSpan(imageSpan2, 2, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spanStr.setSpan(imageSpan3, 4, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    holder.textExplain2.setText(spanStr);
                }else if (position == 2) {
                    SpannableString spanStr = new SpannableString("1 2 3 4");
                    ImageSpan imageSpan1 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.color1));
                    ImageSpan imageSpan2 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.color2));
                    ImageSpan imageSpan3 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.color3));
                    ImageSpan imageSpan4 = new ImageSpan(ACode.this, getBmpResource(ACode.this, R.drawable.color4));
                    spanStr.setSpan(imageSpan1, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spanStr.setSpan(imageSpan2, 2, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spanStr.setSpan(imageSpan3, 4, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spanStr.setSpan(imageSpan4, 6, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.textExplain2.setText(spanStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {
            TextView textName;
            TextView textExplain1;
            TextView textExplain2;
        }
    }

    /**
     * Handles the exit button: it vibrates, then finishes the activity when the clicked view is
     * btn_exit.
     */
    class MenuClick implements View.OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(ACode.this);
            if (id == R.id.btn_exit) finish();
        }
    }
}
