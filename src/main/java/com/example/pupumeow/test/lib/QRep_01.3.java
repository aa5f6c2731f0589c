package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// Handles the country picker result, builds the report query and sends it to the server
// on a background thread.
public class QRep_01 extends Activity {

    String mStartDay;
    String mEndDay;

    int country;
    String countryN;

    int nPart;
    String uriAPI30;
    String[] dataSend;
    String[] deptStr;
    public ProgressDialog myDialog;
    Handler mHandlerQDR_30;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1001://选择国家
            {
                if (resultCode == RESULT_OK) {


                    country  = data.getIntExtra("country_id",0);
                    String cPic = data.getStringExtra("country_pic");
                    countryN = data.getStringExtra("country_name");
                    double cRate = data.getDoubleExtra("country_rate", 0);

                    try
                    {

                        StringBuffer bufi = new StringBuffer();
                        int sno = Utilis.toInt(dataSend[5]);

                        mStartDay = mStartDay.replace("/", "-");
                        mEndDay   = mEndDay.replace("/", "-");

                        // Quotes in the country name are doubled so they stay inside the SQL literal
                        String countryName = countryN == null ? null : countryN.replace("'", "''");

                        bufi.append("select GOODSNO,SUPPLY,SOURCENO,UNIT1,SIZE,sum(UNIT) from qitems ");
                        bufi.append(" where FORMDATE>='" + mStartDay + "' and FORMDATE<='"+mEndDay+"'");
                        bufi.append(" and (QKIND='30' or QKIND='31') and (COUNTRY='" +countryName +"' or COUNTRY='"+country+"')");
                        bufi.append("  and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))");

                        if (nPart != 0)
                            bufi.append(" and DEPTNO='" + deptStr[0] + "'");
                        bufi.append(" group by SUPPLY,GOODSNO,SOURCENO,UNIT1,SIZE order by SUPPLY,GOODSNO,UNIT1,SIZE");

                        //查询进口数据
                        StringBuffer bfstr  = new StringBuffer();//用于放置参数值
                        StringBuffer bfstrF = new StringBuffer();//用于放置变量名

                        String Ddy1 = mStartDay.replaceAll("/", "-");
                        String Ddy2 = mEndDay.replaceAll("/", "-");
                        bfstr.append(Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 2)); bfstr.append(";");
                        bfstrF.append("UID"); bfstrF.append(";");
                        bfstr.append(Ddy1); bfstr.append(";");
                        bfstrF.append("STARTDAY"); bfstrF.append(";");
                        bfstr.append(Ddy2); bfstr.append(";");
                        bfstrF.append("ENDDAY"); bfstrF.append(";");
                        bfstr.append(bufi.toString()); bfstrF.append("SQLADD"); bfstrF.append(";");

                        final String[] fields  = bfstr.toString().split(";");
                        final String[] fieldFs = bfstrF.toString().split(";");

                        myDialog = ProgressDialog.show(QRep_01.this,"資料處理中.....", "請稍候.............",true);
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    HttpPost httpRequest =new HttpPost(uriAPI30);
                                    List <NameValuePair>  params=new ArrayList <NameValuePair>();

                                    for(int x=0;x<fields.length;x++)
                                        params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
                                    try {
                                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                        HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                                            mHandlerQDR_30.obtainMessage(1,strResult).sendToTarget();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) { e.printStackTrace();
                                }finally {
                                    myDialog.dismiss();}
                            }
                        }.start();
                    } catch (Exception e) { e.printStackTrace();}
                }
            }
            break;
        }
    }
}
