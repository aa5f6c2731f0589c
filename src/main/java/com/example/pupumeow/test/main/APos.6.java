package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.PosUtilis;
import com.example.pupumeow.test.lib.Utilis;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class APos extends Activity {
    private static String CTIME = DateUtil.getSystemTime().substring(2, 14);
    private static int myKind = 30;
    private static String msKind = "" + myKind;
    EditText pInput;
    private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
    private final String[] importStr = Utilis.getIni(this, "SYS", "IMPORT", 9).split(",");
    private String mBankn = "";
    public final String[] pKind;
    private int mMode;
    private String Firstgood;
    int f123;
    int nUnit;
    private double hisDiscount;
    private double hisUnitprice;
    private double hisP0;
    private String msCust;
    private String msFno;
    String aDept;
    int of_line;
    private PItemData data;
    private PItemData datax;
    Handler mHandlerGVOB;
    private void iniMode() {
        if(this.mMode == 2) {
            this.setTitle(this.getResources().getText(R.string.app_name).toString() + this.pKind[myKind / 10 - 1] + "查詢中");
            Utilis.getIni(this, "INIH", "BTN_SEARCH", 9).split(",");
            ((Button)this.findViewById(R.id.btn_emp)).setClickable(false);
            ((Button)this.findViewById(R.id.btn_custp)).setClickable(false);
            ((ImageButton)this.findViewById(R.id.ibtn_date)).setClickable(false);
            ((Button)this.findViewById(R.id.btn_date)).setClickable(false);
            ((ImageButton)this.findViewById(R.id.ibtn_input)).setClickable(false);
            this.pInput.setClickable(false);
            ((Button)this.findViewById(R.id.btn_dis01)).setClickable(false);
            ((Button)this.findViewById(R.id.btn_dis03)).setClickable(false);
            ((Button)this.findViewById(R.id.btn_chg)).setClickable(false);
            ((Button)this.findViewById(R.id.btn_100)).setClickable(false);
            ((Button)this.findViewById(R.id.edps1)).setClickable(false);
            ((Button)this.findViewById(R.id.edps)).setClickable(false);
        } else {
            if(this.mMode == 1) {
                this.setTitle(this.getResources().getText(R.string.app_name).toString() + this.pKind[myKind / 10 - 1] + "編輯中");
            } else {
                this.setTitle(this.getResources().getText(R.string.app_name).toString() + this.pKind[myKind / 10 - 1] + "新增中");
            }

            ((Button)this.findViewById(R.id.btn_emp)).setClickable(true);
            ((Button)this.findViewById(R.id.btn_custp)).setClickable(true);
            ((ImageButton)this.findViewById(R.id.ibtn_date)).setClickable(true);
            ((Button)this.findViewById(R.id.btn_date)).setClickable(true);
            ((ImageButton)this.findViewById(R.id.ibtn_input)).setClickable(true);
            this.pInput.setClickable(true);
            ((Button)this.findViewById(R.id.btn_dis01)).setClickable(true);
            ((Button)this.findViewById(R.id.btn_dis03)).setClickable(true);
            ((Button)this.findViewById(R.id.btn_chg)).setClickable(true);
            ((Button)this.findViewById(R.id.btn_100)).setClickable(true);
            ((Button)this.findViewById(R.id.edps1)).setClickable(true);
            ((Button)this.findViewById(R.id.edps)).setClickable(true);
        }

        if(myKind != 30 && myKind != 31) {
            ((Button)this.findViewById(R.id.btn_nsave)).setText("保留");
        }

    }

    private void changeItems(int xx, int yy) {
        if(this.of_line == 0 || Utilis.haveInternet(this) && this.of_line != 0) {
            int[] locas = new int[]{0, 1, 2};
            Toast.makeText(this, this.msCust + "__" + this.msFno + "___" + this.data.mGoodsNos + "___" + msKind + "___" + this.data.mTime, Toast.LENGTH_SHORT).show();
            String returnStr = PosUtilis.changeItems(this, this.aDept, this.msCust, this.msFno, this.data.mGoodsNos, msKind, this.data.mTime, locas, xx, yy, this.f123, 1);
            if(Utilis.haveInternet(this) && this.of_line != 0) {
                final StringBuffer bfstr = new StringBuffer();
                final StringBuffer bfstrF = new StringBuffer();
                bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
                bfstr.append("!#%");
                bfstrF.append("UID");
                bfstrF.append("!#%");
                bfstr.append(this.mBankn);
                bfstr.append("!#%");
                bfstrF.append("BANKNAME");
                bfstrF.append("!#%");
                bfstr.append(this.aDept);
                bfstr.append("!#%");
                bfstrF.append("DEPTNO");
                bfstrF.append("!#%");
                bfstr.append(this.deptStr[5]);
                bfstr.append("!#%");
                bfstrF.append("QPART");
                bfstrF.append("!#%");
                bfstr.append("0");
                bfstr.append("!#%");
                bfstrF.append("ALONE");
                bfstrF.append("!#%");
                bfstr.append("");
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
                final String[] fields = bfstr.toString().split("!#%");
                final String[] fieldFs = bfstrF.toString().split("!#%");
                Log.i("DOWNLOAD_bufDtr", bfstr.toString() + "___" + bfstrF.toString());
                (new Thread() {
                    @Override
                    public void run() {
                        try {
                            String uriAPI = "http://" + APos.this.importStr[0] + File.separator + APos.this.importStr[1] + File.separator + "aa1_aa0_gvor.php";
                            HttpPost httpRequest = new HttpPost(uriAPI);
                            List<NameValuePair> params = new ArrayList<>();

                            for(int x = 0; x < fields.length; ++x) {
                                params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                            }

                            try {
                                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                HttpClient httpClient = new DefaultHttpClient();
                                HttpResponse httpResponse = httpClient.execute(httpRequest);
                                if(httpResponse.getStatusLine().getStatusCode() == 200) {
                                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                                    APos.this.mHandlerGVOB.obtainMessage(1, strResult).sendToTarget();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

        } else {
            Toast.makeText(this, "網路不正常,無法進行交易!!!!", Toast.LENGTH_SHORT).show();
        }
    }

    public int IsExistItem(String fNO, String fKind, String fKeyin, int fNumber) {
        int YN = 0;
        SQLiteDatabase db = Utilis.getDB(this);
        StringBuffer mySqlBuf = new StringBuffer();
        String sGood = fKeyin.substring(0, fKeyin.indexOf("-"));
        if(this.Firstgood.length() > 0 && sGood.equalsIgnoreCase(this.Firstgood)) {
            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append("select UNIT,UNIT10,UNIT20,UNIT30,UNIT40,P0,P1,DISCOUNT,UNITPRICE,SUBPRICE,ACOST,ORDDATE,CREATEDATETIME");
            mySqlBuf.append(" from qitems where GOODSNOS = ?");
            mySqlBuf.append(" and CREATEDATETIME=? and  DISCOUNT = ? and  FORMNO = ?" + " order by CREATEDATETIME desc LIMIT 1");
            String[] queryArgs = new String[]{fKeyin, String.valueOf(CTIME), String.valueOf(fKind), String.valueOf(fNO)};
            Cursor cs = db.rawQuery(mySqlBuf.toString(), queryArgs);
            if(cs.getCount() > 0) {
                cs.moveToFirst();
                ContentValues value = new ContentValues();
                this.hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                this.hisUnitprice = Math.round(cs.getDouble(cs.getColumnIndex("UNITPRICE")));
                this.hisP0 = Math.round(cs.getDouble(cs.getColumnIndex("P0")));
                int nUnit = 1;
                if(cs.getInt(cs.getColumnIndex("ORDDATE")) > 1) {
                    nUnit = cs.getInt(cs.getColumnIndex("ORDDATE"));
                }

                double toti = (double)Math.round(cs.getDouble(cs.getColumnIndex("UNIT" + msKind.substring(0, 1) + "0")) + (double)(fNumber * nUnit));
                value.put("UNIT" + msKind.substring(0, 1) + "0", Double.valueOf(toti));
                if(this.f123 == 0) {
                    value.put("SUBPRICE", Long.valueOf((long)Math.round(this.hisUnitprice * this.hisDiscount * toti / 100.0D)));
                } else {
                    value.put("SUBPRICE", Double.valueOf(Utilis.dedb(this.hisUnitprice * this.hisDiscount * toti / 100.0D, 2)));
                }

                if(this.f123 == 0) {
                    value.put("ACOST", Long.valueOf((long)Math.round((double)cs.getDouble(cs.getColumnIndex("P1")) * toti)));
                } else {
                    value.put("ACOST", Double.valueOf(Utilis.dedb((double)cs.getDouble(cs.getColumnIndex("P1")) * toti, 3)));
                }

                value.put("P0", Double.valueOf(cs.getDouble(cs.getColumnIndex("P0"))));
                if(cs.getInt(cs.getColumnIndex("UNIT")) != 0) {
                    value.put("UNIT", Double.valueOf(toti));
                }

                this.CTIME = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
                Toast.makeText(this, "最後一筆的CDT==" + this.CTIME, Toast.LENGTH_SHORT).show();
                String[] args = new String[]{fNO, "" + fKind, fKeyin, cs.getString(cs.getColumnIndex("CREATEDATETIME"))};
                int success = db.update("qitems", value, "FORMNO=? and DISCOUNT=? and GOODSNOS=? and CREATEDATETIME=?", args);
                if(success != 0) {
                    YN = 1;
                }
            }

            cs.close();
        }

        db.close();
        return YN;
    }

    public String recountHead(Context context, String mKey, String mFmDate) {
        SQLiteDatabase db = Utilis.getDB(context);
        String[] keyArgs = new String[]{String.valueOf(mKey)};
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.delete(0, mySqlBuf.toString().length());
        mySqlBuf.append("select sum(UNIT" + msKind.substring(0, 1) + "0) as UNITS");
        mySqlBuf.append(" from qitems where FORMNO =?");
        mySqlBuf.append(" and QKIND =\'" + msKind + "\'");
        String mySql = mySqlBuf.toString();
        mySqlBuf.append("and UNIT" + msKind.substring(0, 1) + "0 >=0 ");
        Cursor cursory = db.rawQuery(mySqlBuf.toString(), keyArgs);
        if(cursory.getCount() > 0) {
            cursory.moveToFirst();
            this.datax.dInc = cursory.getInt(cursory.getColumnIndex("UNITS"));
        } else {
            this.datax.dInc = 0;
        }

        cursory.close();
        mySqlBuf.delete(0, mySqlBuf.toString().length());
        mySqlBuf.append(mySql);
        mySqlBuf.append("and UNIT" + msKind.substring(0, 1) + "0 <0 ");
        Cursor cursorz = db.rawQuery(mySqlBuf.toString(), keyArgs);
        if(cursorz.getCount() > 0) {
            cursorz.moveToFirst();
            this.datax.dMic = cursorz.getInt(cursorz.getColumnIndex("UNITS"));
        } else {
            this.datax.dMic = 0;
        }

        cursorz.close();
        mySqlBuf.delete(0, mySqlBuf.toString().length());
        mySqlBuf.append("select FORMNO,sum(UNIT" + msKind.substring(0, 1) + "0) as UNITS,sum(SUBPRICE) as SUBPRIS,");
        mySqlBuf.append("sum(ACOST) as ACOSTS," + "sum(UNIT" + msKind.substring(0, 1) + "0 *" + " P" + this.datax.nTrade + ") as ATURESUM from qitems");
        mySqlBuf.append(" where FORMNO =?");
        mySqlBuf.append(" and QKIND =\'" + msKind + "\'");
        mySqlBuf.append(" group by FORMNO");
        Cursor cursorx = db.rawQuery(mySqlBuf.toString(), keyArgs);
        if(cursorx.getCount() > 0) {
            ContentValues value = new ContentValues();
            cursorx.moveToFirst();
            int PERS = Utilis.toInt(Utilis.getIni(this, "SYS", "SDB", 8));
            double SUBP;
            double SUBT;
            if(PERS == 5) {
                SUBP = Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")) / 10.0D) * 10L;
            } else if(PERS == 1) {
                SUBP = Math.floor(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")) / 10.0D) * 10.0D;
            } else if(PERS == 9) {
                SUBP = Math.ceil(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")) / 10.0D) * 10.0D;
            } else {
                SUBP = (double)Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")));
            }

            SUBT = (double)Math.round(cursorx.getDouble(cursorx.getColumnIndex("ATURESUM")));
            if(SUBP != this.datax.dAsum || this.datax.dAtot != cursorx.getDouble(cursorx.getColumnIndex("UNITS")) || mFmDate.length() > 0) {
                this.datax.mTR = msKind;
            }

            this.datax.dAsum = SUBP;
            this.datax.dTuresum = SUBT;
            this.datax.dAtot = cursorx.getDouble(cursorx.getColumnIndex("UNITS"));
            this.datax.dCosts = (double)Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));
            if(this.datax.dMic == 0) {
                this.datax.mHandno = "+" + this.datax.dInc;
            } else {
                this.datax.mHandno = "+" + this.datax.dInc + " " + this.datax.dMic;
            }

            if(mFmDate.length() > 0) {
                value.put("FORMDATE", mFmDate);
            }

            value.put("TR", this.datax.mTR);
            value.put("ASUM", Long.valueOf((long)Math.round(this.datax.dAsum)));
            value.put("BSUM", Long.valueOf((long)Math.round(this.datax.dAsum - this.datax.dDismoney + this.datax.dTrcash)));
            value.put("ATOT", Long.valueOf((long)Math.round(this.datax.dAtot)));
            value.put("COSTS", Long.valueOf((long)Math.round(this.datax.dCosts)));
            value.put("HANDNO", this.datax.mHandno);
            value.put("BANKNAME", this.mBankn);
            if(myKind == 10) {
                if(this.f123 == 0) {
                    value.put("TURESUM", Long.valueOf((long)Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")))));
                } else {
                    value.put("TURESUM", Double.valueOf(Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")), 2)));
                }
            } else if(this.f123 == 0) {
                value.put("TURESUM", Long.valueOf((long)Math.round(SUBT)));
            } else {
                value.put("TURESUM", Double.valueOf(Utilis.dedb(SUBT, 2)));
            }

            String[] args = new String[]{mKey, msKind, msCust};
            db.update("qhead", value, "FORMNO=? and QKIND =? and USER=?", args);
            cursorx.close();
        } else {
            Cursor csH = db.rawQuery("select * from qhead where FORMNO=?", keyArgs);
            if(csH.getCount() > 0) {
                csH.moveToFirst();
                String SQL;
                if(csH.getDouble(csH.getColumnIndex("ORDCASH")) == 0.0D && csH.getDouble(csH.getColumnIndex("ORDCARD")) == 0.0D && csH.getDouble(csH.getColumnIndex("CASH")) == 0.0D && csH.getDouble(csH.getColumnIndex("CARD")) == 0.0D && csH.getDouble(csH.getColumnIndex("TRCASH")) == 0.0D && csH.getDouble(csH.getColumnIndex("ATM")) == 0.0D && csH.getDouble(csH.getColumnIndex("DISMONEY")) == 0.0D) {
                    SQL = "update qhead set TR=\'" + msKind + "\',ASUM=0,ATOT=0,COSTS=0,HANDNO=\'+0\',ISCONFIRM=\'N\',ISCHECK=\'N\',FINEDATE=\'\',ORDDATE=\'\' where FORMNO=?";
                    db.execSQL(SQL, keyArgs);
                } else {
                    SQL = "update qhead set TR=\'Y1\',HANDNO=\'+0\',ISCONFIRM=\'Y\',ISCHECK=\'N\',ATOT=\'0\',ASUM=0,BSUM=0,COSTS=0 where FORMNO=?";
                    db.execSQL(SQL, keyArgs);
                }
            }

            csH.close();
        }

        db.close();
        String atoot = "$:" + this.datax.dAsum + ";+" + this.datax.dInc + ";" + this.datax.dMic;
        return atoot;
    }
}
