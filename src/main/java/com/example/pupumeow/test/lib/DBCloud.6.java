package com.example.pupumeow.test.lib;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DBCloud {
    public static class sendPostRunnableQC implements Runnable {
        String uriAPI = null; //伺服器網址變數
        Context context;
        int work = 0;
        String[] bfstrs,bfstrFs;
        String tableName = null;
        public ProgressDialog myDialog=null; //進度對話盒

        public sendPostRunnableQC(Context context, String bfstr, String fstr, int work){
            this.bfstrs = bfstr.split(";");
            this.bfstrFs = fstr.split(";");
            this.context = context;
            this.work = work;

            if(work == 21){
                myDialog = ProgressDialog.show(
                        context,
                        "資料下載中.....",
                        "請稍候.............",
                        true);
            }
        }

        @Override
        public void run() {
            //================================= 左1
            switch (work){
                case 1:
                    tableName = "qc_country";
                    break;
                case 2:
                    tableName = "qc_type";
                    break;
                case 3:
                    tableName = "qc_color";
                    break;
                case 4:
                    tableName = "qc_size";
                    break;
                case 5:
                    tableName = "qc_defpri";
                    break;
                case 6:
                    tableName = "qc_quality";
                    break;
                case 7:
                    tableName = "qc_wash";
                    break;
                case 8:
                    tableName = "qc_macc";
                    break;
                case 69:
                    tableName = "qc_ppri";
                    break;
                case 9://============================= Lgoin Down
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa1_aa0_hi_update_n.php";
                    break;
                case 21:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa0_aa1_dn_hi.php";
                    break;
                case 27:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "cw_maintain_171114.php";
                    break;
                default:
                    break;
            }

            //================================= 左2 指定QC類別
            if(work > 0 && work <= 8 || work == 69){
                uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                        File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                        File.separator + tableName + "_ninsert.php";
            }

            //================================= 左4
            switch (work){
                case 0:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "qc_each_del.php";
                    break;
                case 10://============================= 揀貨憑證
                    uriAPI = "http://" + bfstrs[4] +
                            File.separator + bfstrs[0] +
                            File.separator + "aa1_aa0_batch_qdetail_n.php";
                    break;
                case 11:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa0_aa1_auto_qdetail_n.php";
                    break;
                case 12:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa0_aa1_auto_hi_n.php";
                    break;
                case 13://============================= User Registration
                    uriAPI = "http://www.shop-host.example" +
                            File.separator + "3g001" +
                            File.separator + "user_regist.php";
                    break;
                case 14://============================= QMACC KEY ALL ms-->my
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa0_aa1_auto_qmacc.php";
                    break;
                case 15://============================= QMACC KEY ALL my-->ms
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa1_aa0_qmacc_update.php";
                    break;
                case 16://============================= CHK.
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa0_aa1_auto_chk.php";
                    break;
                case 17:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa1_aa0_qfact.php";
                    break;
                case 18:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa0_aa1_auto_qfact.php";
                    break;
                case 19:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa1_aa0_qcust.php";
                    break;
                case 20:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa0_aa1_auto_qcust.php";
                    break;
                case 22://============================= BARCODE PRINT
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "socket_barprint.php";
                    break;
                case 23://============================= ADDMACCS
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa1_addmaccs_table.php";
                    break;
                case 24:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa1_aa0_pan_update.php";
                    break;
                case 25:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "cw_maintain_171030.php";
                    break;
                case 26:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa1_addpandn_table.php";
                    break;
                case 29://============================= PPRI Table UP
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa1_addppri_table.php";
                    break;
                case 44:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa1_add44_index.php";
                    break;
                case 50://============================= Lgoin Down Orny
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "aa0_aa1_auto_hi_orny_n.php";
                    break;
            }

            Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊" + uriAPI);

            String result = sendPostDataToInternetQC(bfstrs, bfstrFs);

            mHandlerQC.obtainMessage(1, result).sendToTarget();

            if(work == 21){
                myDialog.dismiss();
            }
        }

        private String sendPostDataToInternetQC(String[] params, String[] value) {
            String strResult = null;
            HttpPost httpRequest = new HttpPost(uriAPI);

            List<NameValuePair> params_data = new ArrayList<NameValuePair>();

            for(int x = 0; x < params.length; x++)
                params_data.add(new BasicNameValuePair(value[x], params[x]));


            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params_data, "UTF-8"));
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return strResult;
        }

    }
}
