/*
 * Shows a read-only list of records fetched from a remote server for the configured department and
 * year. On start, onCreate posts three form fields to a PHP endpoint on a background thread, but
 * only when Utilis.haveInternet is true and the IMPORT online flag is 1; otherwise the activity
 * finishes at once. A 200 response body goes through mHandlerQDR_81, which checks it for a marker
 * and then downloads a CSV file by FTP. It parses that file into RepData rows for ReportAdapter.
 * Several fields call Utilis.getIni(this, ...) in their initializers, so they run during
 * construction, before onCreate.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QRep_08 extends Activity {
    ReportAdapter mAdapter = null;
    TextView mTextDuration = null;

    DatePicker dp1, dp2;
    /**
     * The two DEPT entries joined; the same value is sent as QDEPT and also forms part of the
     * downloaded CSV file name.
     */
    String bankn = Utilis.getIni(this, "SYS", "DEPT", 1) + Utilis.getIni(this, "SYS", "DEPT", 2);
    int Wwidth, Wheight;
    String[] bttns;
    /**
     * Parsed once at construction; onCreate only contacts the server when this equals 1.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));// 在線(1)或離線(0)
    /**
     * Indexed by the first character of record field 4 parsed as an int; index 0 gives an empty
     * label, and a digit above 4 throws inside the parse loop, which the catch in the handler
     * logs.
     */
    String Mknd[] = new String[]{"", "廠進", "出貨", "銷貨", "員購"};
    public ProgressDialog myDialog = null;
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);// 表單檔主目錄
    int nKind = 30, tableHeight = 30, tabless = 6;
    String btns;
    ListView mListView = null;
    ExpandableListView mExpandListView = null;
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
    HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
    protected static final int REFRESH_DATA = 1;
    String clouds = "http://"
            + Utilis.getIni(this, "SYS", "IMPORT", 1)//dip
            + File.separator
            + Utilis.getIni(this, "SYS", "IMPORT", 2)//pt_NO
            + File.separator;
    String uriAPI1 = clouds + "qrep08_1.php";// 載入表單列表

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrep08);
        mTextDuration = (TextView) this.findViewById(R.id.text_duration);
        Button btnClose = (Button) this.findViewById(R.id.btn_exit);
        btnClose.setOnClickListener(new MainClick());

        ((Button) this.findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
        ((Button) this.findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
        ((Button) this.findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
        ((Button) this.findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);

        mListView = (ListView) this.findViewById(R.id.list_item);
        mAdapter = new ReportAdapter(this);
        mListView.setAdapter(mAdapter);


        // The list is filled only through the network path below, so without it there is nothing
        // to show and the activity closes.
        if(Utilis.haveInternet(this)&&of_line==1){
            // Values and field names are built as two parallel semicolon-joined strings and split
            // so index x pairs a name with its value, e.g. "U;D;Y" with "UID;QDEPT;QYEARS". A
            // value containing ";" would shift the pairing, and the resulting index error is
            // caught at the outer catch.
            StringBuffer bfstr = new StringBuffer(), bfstrF = new StringBuffer();
            bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
            bfstr.append(";");
            bfstrF.append("UID");
            bfstrF.append(";");
            bfstr.append(bankn);
            bfstr.append(";");
            bfstrF.append("QDEPT");
            bfstrF.append(";");
            bfstr.append(Utilis.getIni(this, "SYS", "YEAR", 1) + Utilis.getIni(this, "SYS", "YEAR", 2));
            bfstrF.append("QYEARS");
            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");

            // Shown on the UI thread before the worker starts; the worker's outer finally
            // dismisses it whether the request succeeds, fails or returns a non-200 status.
            myDialog = ProgressDialog.show(this,
                    "資料處理中.....", "請稍候.............", true);
            new Thread() {
                public void run() {
                    try {
                        HttpPost httpRequest = new HttpPost(uriAPI1);
                        Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI1);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        for (int x = 0; x < fields.length; x++) {
                            params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                        }
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        try {
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            HttpResponse httpResponse = httpClient.execute(httpRequest);
                            // Any other status sends no message, so the list stays empty and no
                            // error is shown.
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                String strResult = EntityUtils.toString(httpResponse.getEntity());
                                // The handler was created during construction on the main thread,
                                // so handleMessage runs there and may touch mAdapter.
                                mHandlerQDR_81.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Releases the client's connections on both success and failure.
                            httpClient.getConnectionManager().shutdown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        myDialog.dismiss();
                    }

                }
            }.start();

        }else{
            this.finish();
        }	



    }

    /**
     * Handles REFRESH_DATA by checking the PHP reply, downloading the CSV it refers to, and
     * rebuilding the adapter's list from it.
     */
    Handler mHandlerQDR_81 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_DATA) {
                String Hresult = null;
                if (msg.obj instanceof String) {
                    Hresult = (String) msg.obj;
                }
                Log.i("DOWNLOAD_5", "QRep_08_1" + Hresult);
                // The marker must start at index 3 or later; a reply that begins with "_okok" or
                // has it in the first three characters is ignored.
                if (Hresult != null && Hresult.indexOf("_okok") > 2) {
                    // Old rows are dropped before the download, so a failed download leaves an
                    // empty list rather than stale data.
                    if (mAdapter.mList != null) {
                        mAdapter.mList.clear();
                    }
                    String FileH, encodout;
                    FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(QRep_08.this, "SYS", "YEAR", 7) + File.separator + "AA0_"
                            + bankn + "_QHEAD_DEL.csv";
                    File localFileH = new File(FileH);
                    // Turns the local path into the server path by replacing the storage root plus
                    // "/cwbuyer/" with "/". For example, with YEAR entry 7 set to "/cwbuyer/d",
                    // ".../cwbuyer/d/AA0_x_QHEAD_DEL.csv" becomes "/d/AA0_x_QHEAD_DEL.csv"; if the
                    // entry does not start that way, the full local path is used unchanged.
                    String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/", "/");
                    boolean success = false;
                    try {
                        // Passes the IMPORT 1 host, port 21, IMPORT entries 4 and 5, and both
                        // paths; success stays false if this throws.
                        success = DBCloud.ftpDownloadAndSaveFile(QRep_08.this, // ---------------下載明細
                                Utilis.getIni(QRep_08.this, "SYS", "IMPORT", 1), 21,
                                Utilis.getIni(QRep_08.this, "SYS", "IMPORT", 4),
                                Utilis.getIni(QRep_08.this, "SYS", "IMPORT", 5),
                                serverFileH, localFileH);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Parsing sits in the finally block, so it still runs after an
                            // IOException, but the success flag keeps it from reading a file that
                            // was not downloaded in this call.
                            if (success && localFileH.exists()) {
                                encodout = "UTF8";
                                StringBuffer buffers = new StringBuffer();
                                FileInputStream fis = new FileInputStream(localFileH);
                                InputStreamReader isr = new InputStreamReader(fis, encodout);
                                Reader in = new BufferedReader(isr);
                                try {
                                int ch;
                                String fields = "";
                                // Reads one char at a time into buffers until a record terminator
                                // "SSSS\r\n" appears past position 0. The record is then the
                                // buffer minus its final "\r\n", so "a;b;...;SSSS\r\n" becomes
                                // "a;b;...;SSSS" and split gives at least 16 fields with "SSSS"
                                // ending the last one.
                                while ((ch = in.read()) > -1) {
                                    buffers.append((char) ch);
                                    if (buffers.toString().indexOf("SSSS\r\n") > 0) {
                                        fields = buffers.toString().substring(0, buffers.toString().length() - 2);
                                        String arrayField[] = fields.toString().split(";");
                                        RepData data = new RepData();
                                        data.iFormdate = arrayField[1];
                                        data.iTopLeft = arrayField[0] + "/No: " + arrayField[1];
                                        data.iTopRight = "應" + arrayField[10] + "/現" + arrayField[11];
                                        data.iMLeft = arrayField[5] + "店/" + arrayField[6] + "/" + arrayField[7];
                                        data.iMRight = "ATM刷" + arrayField[12];
                                        data.iDLeft = "經手" + arrayField[8] + "/" + arrayField[9];
                                        // Field 15 equal to "Y2" in any letter case labels the row
                                        // as deleted (刪了); any other value labels it as changed
                                        // (改了).
                                        if (!arrayField[15].equalsIgnoreCase("Y2")) {
                                            data.iDMiddle = arrayField[14] + "改了:" + Mknd[Utilis.toInt(arrayField[4].substring(0, 1))];
                                        } else {
                                            data.iDMiddle = arrayField[14] + "刪了:" + Mknd[Utilis.toInt(arrayField[4].substring(0, 1))];
                                        }
                                        // Field 3 needs at least 10 characters; a shorter value
                                        // throws and ends parsing, keeping rows already added.
                                        data.iDRight = "(" + arrayField[3].substring(0, 10) + ")" + arrayField[2];
                                        mAdapter.mList.add(data);
                                        // Empties the buffer for the next record; any text after
                                        // the last terminator is never turned into a row.
                                        buffers.delete(0, buffers.toString().length());
                                    }
                                }
                                } finally {
                                    // Closing the BufferedReader also closes the wrapped
                                    // InputStreamReader and FileInputStream.
                                    in.close();
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or index error stops reading here, and the rows built
                            // before it stay in the list.
                            Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
                        }
                        // Runs for every reply that passed the marker check, so the view also
                        // refreshes after the list was cleared and the download failed.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adapter over the LinkedList filled by the handler; each row maps the seven RepData display
     * strings onto list_posh text views.
     */
    private class ReportAdapter extends BaseAdapter {
        public LinkedList<RepData> mList = new LinkedList<RepData>();
        private LayoutInflater mInflater;

        public ReportAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public RepData getData(int Position) {
            return mList.get(Position);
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when none is recycled; its ViewHolder is stored as
            // the tag so recycled views skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_posh, null);
                holder = new ViewHolder();
                ((ImageView) convertView.findViewById(R.id.img_ppic)).setVisibility(View.GONE);
                holder.textTopLeft = (TextView) convertView.findViewById(R.id.text_pgoodsno);
                holder.textTopRight = (TextView) convertView.findViewById(R.id.text_pimpo);
                holder.textMLeft = (TextView) convertView.findViewById(R.id.text_pname);
                holder.textMRight = (TextView) convertView.findViewById(R.id.text_pmoney);
                holder.textDMiddle = (TextView) convertView.findViewById(R.id.text_pnumber);
                holder.textDLeft = (TextView) convertView.findViewById(R.id.text_pcountry);
                holder.textDRight = (TextView) convertView.findViewById(R.id.text_pcompany);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DecimalFormat twoPForm = new DecimalFormat("0.00");
            RepData data = mList.get(position);
            holder.textTopLeft.setText(data.iTopLeft);
            holder.textMLeft.setText(data.iMLeft);
            holder.textDLeft.setText(data.iDLeft);
            holder.textDRight.setText(data.iDRight);
            holder.textMRight.setText(data.iMRight);
            holder.textDMiddle.setText(data.iDMiddle);
            holder.textTopRight.setText(data.iTopRight);
            return convertView;
        }

        private class ViewHolder {
            ImageView imageItem;
            TextView textTopLeft;
            TextView textMLeft;
            TextView textDMiddle;
            TextView textDRight;
            TextView textDLeft;
            TextView textTopRight;
            TextView textMRight;
        }
    }

    /**
     * Row model filled by the handler's parser; getView reads only the seven iTop/iM/iD strings.
     */
    public class RepData {
        public String iPic;
        public String iTopLeft;
        public String iTopRight;
        public String iMLeft;
        public String iMRight;
        public String iDMiddle;
        public String iDRight;
        public String iDLeft;
        public int iSort;
        public String iFormdate;
        public String iUnit2;
    }

    /**
     * Each click vibrates first, and only the exit button then closes the activity.
     */
    class MainClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(QRep_08.this);
            if (id == R.id.btn_exit) {
                finish();
            }

        }
    }

}
