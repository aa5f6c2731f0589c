package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.PosUtilis;
import com.example.pupumeow.test.lib.Utilis;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QPosff extends Activity {
    public static String mBankn = "";
    static String uriAPI = null;
    DatePicker dp1, dp2;
    ExpandItemAdapter mExpandAdapter = null;
    int abMode = 0;
    private String[] deptStr = Utilis.getIni(QPosff.this, "SYS", "DEPT", 9).split(",");
    private String[] importStr = Utilis.getIni(QPosff.this, "SYS", "IMPORT", 9).split(",");
    private String whoDel = "";

    private void modifyF(int flag)// Modify Record
    {
        if (flag == 0) // Modify
        {
            DialogUtilis.showDialog(this, "變更交易!!直接進入編輯?", -1,
                    new String[]{"取消", "變更交易?"}, new IDialog() {
                        @Override
                        public void onDialogFinish(int which, String prevValue) {
                            switch (which) {
                                case 1:
                                    try {
                                        if (isPass >= 6 || isPass == 3 || isPass == 4) {
                                            ProgressDialog mProgress = new ProgressDialog(QPosff.this);
                                            mProgress.setCancelable(true);
                                            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫0900000000客服");
                                            mProgress.show();
                                            return;
                                        }

                                        SQLiteDatabase db = Utilis.getDB(QPosff.this);
                                        db.execSQL("update  qhead  set TR='Y1',ISCONFIRM='N'" +
                                                ",BANKNAME=?,PS2=? where FORMNO=?" +
                                                " and QKIND LIKE ?",
                                                new Object[]{mBankn, whoDel, mKey, mKind.substring(0, 1) + "%"});
                                        db.execSQL("update  qitems  set ISCONFIRM='N' where FORMNO=?" +
                                                " and QKIND LIKE ?",
                                                new Object[]{mKey, mKind.substring(0, 1) + "%"});
                                        db.close();
                                        Intent intent = new Intent();

                                        intent.putExtra("pos_mode", 1);
                                        intent.putExtra("pos_formno", mKey);
                                        intent.putExtra("pos_qkind", nKind);
                                        intent.putExtra("pos_dept", mDept);
                                        intent.putExtra("pos_where", 0);
                                        intent.putExtra("pos_group", mGroupMode);

                                        intent.setClass(QPosff.this, APos.class);
                                        QPosff.this.startActivityForResult(intent, 3333);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;

                            }
                        }
                    });
        } else// Delete
        {
            DialogUtilis.showDialog(this, "單號: " + mKey + "確定整張單刪除?", -1,
                    new String[]{"不要刪除", "當真刪除!!@#$%?"}, new IDialog() {
                        @Override
                        public void onDialogFinish(int which, String prevValue) {
                            switch (which) {
                                case 1:
                                    try {
                                        SQLiteDatabase db = Utilis.getDB(QPosff.this);
                                        db.execSQL("delete from qitems where FORMNO=?", new Object[]{mKey});
                                        Cursor csH = db.rawQuery("select TR,QKIND from qhead where FORMNO=?", new String[]{mKey});
                                        if (csH.getCount() > 0) {
                                            csH.moveToFirst();
                                            if (of_line == 0) {
                                                db.execSQL("delete from qhead where FORMNO=?", new Object[]{mKey});
                                            } else {
                                                db.execSQL("update qhead set TR='Y2',ID='1008',QKIND=?" +
                                                        ",CREATEDATETIME=?,ISCONFIRM='N',ISCHECK='N'" +
                                                        ",BANKNAME=?,PS2=? where FORMNO=?",
                                                        new Object[]{mKind.substring(0, 1) + "2",
                                                                DateUtil.getSystemTime().substring(2, 14),
                                                                mBankn, whoDel, mKey});

                                                if (of_line == 1) {
                                                    SystemClock.sleep(500);
                                                    DBCloud.aa1_aa0_update_HI(QPosff.this);
                                                }

                                            }
                                        }
                                        csH.close();
                                        db.close();
                                        Toast.makeText(QPosff.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
                                        getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
                                        mExpandAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
        }
    }

    private void checkABMode(int kind) {
        switch (kind) {
            case 100:
                abMode = 0;
                break;
            case 101:
                abMode = 1;
                break;
            case 102:
                abMode = 1;
                break;
            case 103:
                abMode = 1;
                break;
            case 106:
                abMode = 1;
                break;
            case 107:
                abMode = 1;
                break;
        }
    }

    String aDept;
    int of_line;
    int mGroupMode;
    private int[] locas;


    int nKind, isPass;
    String mUser, mGoods, mTime;
    String mStartDay;
    String mEndDay;
    String mKey;
    private String mDept = "SOS";
    String mKind;
    int f123;

    private int mYear1, mYear2, mMonth1, mMonth2, mDay1, mDay2;
    Handler mHandlerGVOB;

    private void changeItems(final int via20, int qkind) {
        if (of_line != 0 && (Utilis.haveInternet(this) == false || of_line == 0)) {
            Toast.makeText(this, "網路不正常,無法進行交易!!!!", Toast.LENGTH_SHORT).show();
        } else {
            String returnStr = PosUtilis.changeItems(QPosff.this, aDept, mUser, mKey, mGoods, mKind, mTime, locas, via20, qkind, f123, 0);
            if (Utilis.haveInternet(this) && of_line != 0) {
                StringBuffer bfstr = new StringBuffer();
                StringBuffer bfstrF = new StringBuffer();
                bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
                bfstr.append("!#%");
                bfstrF.append("UID");
                bfstrF.append("!#%");

                bfstr.append(mBankn);
                bfstr.append("!#%");
                bfstrF.append("BANKNAME");
                bfstrF.append("!#%");

                bfstr.append(aDept);
                bfstr.append("!#%");
                bfstrF.append("DEPTNO");
                bfstrF.append("!#%");

                bfstr.append(deptStr[5]);
                bfstr.append("!#%");
                bfstrF.append("QPART");
                bfstrF.append("!#%");

                bfstr.append("0!#%");
                bfstrF.append("ALONE");
                bfstrF.append("!#%");

                bfstr.append("!#%");
                bfstrF.append("MODE");
                bfstrF.append("!#%");

                bfstr.append(returnStr.toString());
                bfstr.append("!#%");
                bfstrF.append("SERVERSTR");
                bfstrF.append("!#%");

                bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 3));
                bfstr.append("!#%");
                bfstrF.append("LUPDATET3");
                bfstrF.append("!#%");

                bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 4));
                bfstrF.append("LUPDATE");

                String[] fields = bfstr.toString().split("!#%");
                String[] fieldFs = bfstrF.toString().split("!#%");

                Log.i("DOWNLOAD_bufDtr", bfstr.toString() + "___" + bfstrF.toString());

                new Thread() {
                    public void run() {
                        try {
                            String uriAPI = "http://" + importStr[0] + File.separator + importStr[1] + File.separator + "aa1_aa0_gvor.php";
                            HttpPost httpRequest = new HttpPost(uriAPI);
                            // Post運作傳送變數必須用NameValuePair[]陣列儲存
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            for (int x = 0; x < fields.length; x++)
                                params.add(new BasicNameValuePair(fieldFs[x], fields[x]));

                            try {
                                // 發出HTTP request
                                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                // 取得HTTP response
                                HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                                // 若狀態碼為200 ok
                                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                    // 取出回應字串
                                    final String strResult = EntityUtils.toString(httpResponse.getEntity());
                                    mHandlerGVOB.obtainMessage(1, strResult).sendToTarget();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();// 開始執行緒

            }
        }
    }


    private View makeDateDialog() {
        View view = LayoutInflater.from(QPosff.this).inflate(R.layout.search_date, null, false);

        Calendar c = Calendar.getInstance();
        //開始:本月第一天, 結束:本月最後一天
        c.set(Calendar.DATE, 1);
        mYear1 = c.get(Calendar.YEAR);
        mMonth1 = c.get(Calendar.MONTH) + 1;
        mDay1 = c.get(Calendar.DATE);
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DATE, -1);
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH) + 1;
        mDay2 = c.get(Calendar.DATE);

        //開始
        dp1 = (DatePicker) view.findViewById(R.id.dp1);
        dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear1 = year;
                mMonth1 = monthOfYear + 1;
                mDay1 = dayOfMonth;
            }
        });

        //結束
        dp2 = (DatePicker) view.findViewById(R.id.dp2);
        dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear2 = year;
                mMonth2 = monthOfYear + 1;
                mDay2 = dayOfMonth;
            }
        });
        return view;
    }
}
