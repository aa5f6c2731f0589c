package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.GalleryViewP;
import com.example.pupumeow.test.lib.Utilis;

public class APos extends Activity  {

    /**
     * Comma-separated trade names from the SYS section, indexed by datax.nTrade in iniScreenData,
     * so nTrade must be below the number of names.
     */
    private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split(",");

    private static int myKind=30;
    private String msFno;
    /** 記錄目前的表種  sKind*/
    private static String msKind=""+ APos.myKind;
    /** 類別載入時取得的系統時間 */
    private static String CTIME = DateUtil.getSystemTime().substring(2, 14);

    private String edInput;
    private int  nQhis;
    private int sQhis;

    private PItemData datax;

    // 0: 金額四捨五入為整數, 其他: 保留小數
    int decimalMode=0;

    private int msTrade;
    private int PlusMinus;
    private int nHintDisc;
    private double hisUnitprice,hisDiscount,hisP0;
    boolean  bQHIS;
    String mDept;

    /**
     * Fields are joined with commas and not escaped, so a comma inside edInput, msFno or mDept
     * shifts every later field. The result comes back with request code 6666.
     */
    private void runGVP(String mode) {
        Intent intent=new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("GalleryChild",
                edInput+","+nQhis+","
                        + ( (Button) findViewById(R.id.btn_100)).getText().toString()+","+ msFno+","+
                        msKind+mode+","+mDept+",0");
        intent.setClass(this,GalleryViewP.class);
        intent.putExtras(bundle);
        startActivityForResult(intent,6666);
    }
    /**
     * xMode 0 inserts a qhead row and 1 updates it by FORMNO. Modes 2 and 3 only fill value with
     * header fields and write nothing.
     */
    public static void upDBH(Context context,int xMode,String  Fno,ContentValues value,PItemData datax) {
        value.put("TR", msKind);
        value.put("QKIND", msKind);
        value.put("FORMNO", Fno);
        // Only for kinds starting with "1" in mode 2 does HANDNO carry the batch instead of the
        // hand number.
        if (msKind.substring(0,1).equalsIgnoreCase("1")&&xMode==2)
            value.put("HANDNO", datax.mBatch);
        else
            value.put("HANDNO", datax.mHandno);
        value.put("FORMDATE", datax.mFormdate);
        if (xMode==3)
            value.put("CREATEDATETIME", CTIME);
        else
            value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
        value.put("ISCONFIRM", datax.mIsconfirm);
        value.put("ISCHECK", datax.mIscheck);
        value.put("EMPID", datax.mEmpid);
        value.put("EMPNAME", datax.mEmpname);
        value.put("USER", datax.mUser);
        value.put("USERNAME", datax.mUsername);
        value.put("TRADETYPE",datax.nTrade);
        value.put("DEPTNO",datax.mDeptno);
        // Modes 0 and 1 both reset totals, payments, dates and remarks, so an update also clears
        // any amounts already stored on that form.
        if (xMode<2) { // qhead
            SQLiteDatabase db =Utilis.getDB(context);
            value.put("ID", "0");
            value.put("ISLIST", "");
            value.put("ORDCASH", 0);
            value.put("ORDCARD", 0);
            value.put("CASH", 0);
            value.put("CARD", 0);
            value.put("ATOT", 0);
            value.put("ORDDATE", "");
            value.put("FINEDATE", "");
            value.put("ASUM", 0);
            value.put("BSUM", 0);
            value.put("BILLRATE", 0);

            value.put("TURESUM", 0);
            value.put("DISMONEY", 0);

            value.put("ATM", 0);
            value.put("TRCASH",0);
            value.put("ATMDATE", "");
            value.put("PS", "");
            value.put("PS1","");
            value.put("PS2","");
            value.put("BANKNO",datax.mBankno);
            value.put("BANKNAME",datax.mBankname);
            String mWhere;
            if (xMode == 0) {
                db.insert("qhead", null, value);
                db.close();
            } else {
                mWhere = "FORMNO=? ";
                // Every qhead row with this FORMNO is overwritten.
                db.update("qhead", value, mWhere, new String[]{Fno});
            }
            db.close();
        } // xMode
    }

    /**
     * Returns true only when a row is found. On a miss, hisUnitprice, hisDiscount and hisP0 keep
     * what the caller set. Mode 0 reads the customer's own history, and any other mode reads the
     * qc_ppri price table.
     */
    public  boolean  Qhis(Context context,String user,String goodsno,
                           String year,int season,int mode) {

        boolean YN=false;
        SQLiteDatabase db =Utilis.getDB(context);
        StringBuffer mySqlBuf = new StringBuffer();
        Cursor cs;
        String[] sqlArgs;
        if (mode==0) {
            mySqlBuf.append("select UNITPRICE,DISCOUNT,P0,GOODSNAME from qitems");
            mySqlBuf.append(" where GOODSNO = ?");
            // For kind 31, a user such as "Z123" also matches rows whose DEPTNO is "123".
            if (user.indexOf("Z") == 0&&myKind==31) {
                mySqlBuf.append(" and (USER= ? or DEPTNO=?)");
                sqlArgs = new String[]{String.valueOf(goodsno), user, user.substring(1)};
            } else {
                mySqlBuf.append(" and USER= ?");
                sqlArgs = new String[]{String.valueOf(goodsno), user};
            }
            // Rows are sorted oldest first, so moveToLast picks the latest FORMDATE, then the
            // latest CREATEDATETIME.
            mySqlBuf.append(" order by FORMDATE,CREATEDATETIME");
            cs = db.rawQuery(mySqlBuf.toString(), sqlArgs);
            if (cs.getCount() > 0) {
                cs.moveToLast();
                hisUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
                hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                hisP0 = cs.getDouble(cs.getColumnIndex("P0"));
                YN=true;
                Toast.makeText(this,"歷史價"+hisUnitprice,Toast.LENGTH_SHORT).show();
            }
        } else {
            mySqlBuf.append("select APRI from qc_ppri where BPRI=? and YEAR=? and SEASON=?");
            sqlArgs = new String[]{String.valueOf(goodsno), String.valueOf(year), String.valueOf(season)};
            Toast.makeText(this,"歷史價/對照表"+goodsno+" YEAR="+year+" SEASON="+season,Toast.LENGTH_SHORT).show();
            cs = db.rawQuery(mySqlBuf.toString(), sqlArgs);
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                hisUnitprice = cs.getDouble(0);
                // Table prices carry no discount, and hisP0 is left unchanged.
                hisDiscount=100;
                YN=true;
            }
        }
        db.close();
        cs.close();
        return YN;
    }

    /**
     * modex 0 copies item columns directly. For modex 1 and 2, color and size are parsed from
     * mInput, and modex 2 also translates GOODSTYPE and COUNTRY through lookup tables.
     */
    public void upDBIN(Context context, Cursor cursorx, ContentValues value, PItemData dataxx, String mInput,
                       String Scols, String Ssizs, String Scoln, int modex) {

        int nUnit=1;
        String qhisYear="";
        value.put("SUPPLY", cursorx.getString(cursorx.getColumnIndex("SUPPLY")));
        value.put("SOURCENO", cursorx.getString(cursorx.getColumnIndex("SOURCENO")));
        value.put("GOODSNO", cursorx.getString(cursorx.getColumnIndex("GOODSNO")));

        if (modex==0) {
            value.put("ID", cursorx.getString(cursorx.getColumnIndex("ID")));
            value.put("GOODSNOS", cursorx.getString(cursorx.getColumnIndex("GOODSNOS")));
            value.put("COLOR", cursorx.getString(cursorx.getColumnIndex("COLOR")));
            value.put("SIZE", cursorx.getString(cursorx.getColumnIndex("SIZE")));
            value.put("UNIT1", cursorx.getString(cursorx.getColumnIndex("UNIT1")));
            value.put("UNIT2", cursorx.getString(cursorx.getColumnIndex("UNIT2")));
            value.put("COLORS", cursorx.getString(cursorx.getColumnIndex("COLORS")));
            value.put("SIZES", cursorx.getString(cursorx.getColumnIndex("SIZES")));
            value.put("GOODSTYPE", cursorx.getString(cursorx.getColumnIndex("GOODSTYPE")));
            value.put("ORDDATE",cursorx.getString(cursorx.getColumnIndex("ORDDATE")));
            qhisYear =cursorx.getString(cursorx.getColumnIndex("YEAR"));
            // In this mode the ORDDATE column doubles as the pack count. Only values above 1
            // replace the default of 1.
            if (cursorx.getInt(cursorx.getColumnIndex("ORDDATE"))>1)
                nUnit=cursorx.getInt(cursorx.getColumnIndex("ORDDATE"));
        } else
        if (modex==1||modex==2) {
            value.put("ID", cursorx.getString(cursorx.getColumnIndex(modex==1?"ID":"STATE")));
            // "A100-RD-L" gives color "RD" and size "L". "A100-RD" has one dash and gives color
            // "RD" with size "F". At least two characters must follow the first dash.
            String mcol=mInput.substring(mInput.indexOf("-")+1,mInput.indexOf("-")+3);
            String msiz="F";
            if (mInput.lastIndexOf("-")>mInput.indexOf("-")) {
                mcol=mInput.substring(mInput.indexOf("-")+1,mInput.lastIndexOf("-"));
                msiz=mInput.substring(mInput.lastIndexOf("-")+1);
            }
            value.put("GOODSNOS", mInput);
            value.put("COLOR", mcol);
            value.put("SIZE", msiz);
            qhisYear =cursorx.getString(cursorx.getColumnIndex("UNIT2"));
            // Parts are [0] color name, [1] name list and [2] number list.
            String[] mColorMore=getAcolorName(Scols,Scoln,mcol).split(";");
            // The size is added only when it does not already occur anywhere in Ssizs as text.
            if (Ssizs.indexOf(msiz)<0)
                Ssizs+=","+msiz;
            value.put("ORDDATE", cursorx.getString(cursorx.getColumnIndex("UNIT")));
            if (cursorx.getInt(cursorx.getColumnIndex("UNIT"))>1)
                nUnit=cursorx.getInt(cursorx.getColumnIndex("UNIT"));
            value.put("UNIT1", mColorMore[0]); //Acolor
            value.put("UNIT2", mColorMore[2]);
            value.put("COLORS",mColorMore[1]);
            value.put("SIZES", Ssizs);
            if (modex==1) {
                value.put("GOODSTYPE",cursorx.getString(cursorx.getColumnIndex("GOODSTYPE")));
            } else {
                String qType=cursorx.getString(cursorx.getColumnIndex("GOODSTYPE"));
                value.put("GOODSTYPE",getAtypeName(qType));
            }
        }
        value.put("GOODSNAME", cursorx.getString(cursorx.getColumnIndex("GOODSNAME")));
        value.put("UNIT10",0);
        value.put("UNIT20",0);
        value.put("UNIT30",0);
        value.put("UNIT40",0);
        // All four quantity columns are zeroed, then only the one for this kind gets the signed
        // count.
        value.remove("UNIT"+msKind.substring(0,1)+"0");
        value.put("UNIT" + msKind.substring(0, 1) + "0", PlusMinus * nUnit);
        // Stock quantity counts only on checked forms.
        if (datax.mIscheck.equalsIgnoreCase("Y"))
            value.put("UNIT", PlusMinus * nUnit);
        else
            value.put("UNIT", 0);
        value.put("RATEPRICE",0);
        value.put("REALSUM",0);

        // The discount percent shown on btn_100, for example "95". It is read even while the
        // button is hidden.
        double disc = Utilis.toDouble(((Button) findViewById(R.id.btn_100)).getText().toString());
        // msTrade picks the price column, so trade 3 reads P3.
        double upri = cursorx.getDouble(cursorx.getColumnIndex("P"+msTrade));
        int checkP=0;
        hisUnitprice = upri;
        hisDiscount = disc;
        hisP0 = cursorx.getDouble(cursorx.getColumnIndex("P0"));
        bQHIS = false;
        // Items named with a leading "*" never get a discount or a history price.
        if (cursorx.getString(cursorx.getColumnIndex("GOODSNAME")).indexOf("*") == 0)
            hisDiscount = 100;
        else {
            // The price table is keyed by the item's P5 value. A hit sets checkP so customer
            // history is not consulted on top of it.
            if (sQhis == 3&&msTrade==3&&myKind==31) {
                bQHIS = Qhis(this, datax.mUser, cursorx.getString(cursorx.getColumnIndex("P5")), qhisYear, cursorx.getInt(cursorx.getColumnIndex("SEASON")), 1);
                if (bQHIS)
                    checkP=1;
            }
            if (checkP==0&&nQhis == 1)
                bQHIS = Qhis(this, datax.mUser, cursorx.getString(cursorx.getColumnIndex("GOODSNO")), "", 0, 0);
        }
        value.put("P0", hisP0);
        value.put("UNITPRICE", hisUnitprice);
        // 199 × 95 × 1 × 1 / 100 = 189.05, stored as 189 in mode 0. Math.round rounds halves
        // upward, so -2.5 becomes -2.
        if (decimalMode==0)
            value.put("SUBPRICE", Math.round(hisUnitprice * hisDiscount * PlusMinus * nUnit / 100));
        else
            value.put("SUBPRICE", Utilis.dedb(hisUnitprice * hisDiscount * PlusMinus * nUnit / 100,2));
        if (decimalMode==0)
            value.put("ACOST", Math.round(cursorx.getDouble(cursorx.getColumnIndex("P1")) * PlusMinus * nUnit));
        else
            value.put("ACOST", Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("P1")) * PlusMinus * nUnit,3));
        value.put("DISCOUNT", hisDiscount);
        value.put("TRADETYPE", msTrade);
        String mPS = "";
        // "追" marks a sale priced from customer history, and "退" marks a negative line. A discount
        // such as 95.5 then appends "95", because the cast truncates.
        if (bQHIS&&PlusMinus>0&&checkP==0)
            mPS = "追";
        else if (PlusMinus < 0)
            mPS = "退";
        if (hisDiscount < 100)
            mPS = mPS + (int) hisDiscount;
        value.put("PS", mPS);

        value.put("P1", cursorx.getDouble(cursorx.getColumnIndex("P1")));
        value.put("P2", cursorx.getDouble(cursorx.getColumnIndex("P2")));
        value.put("P3", cursorx.getDouble(cursorx.getColumnIndex("P3")));
        value.put("P4", cursorx.getDouble(cursorx.getColumnIndex("P4")));
        value.put("P5", cursorx.getDouble(cursorx.getColumnIndex("P5")));

        if (modex==2) {
            value.put("RATE", cursorx.getDouble(cursorx.getColumnIndex("BILLRATE")));
            value.put("COUNTRY", getCountryName(cursorx.getString(cursorx.getColumnIndex("COUNTRY"))));
        } else {
            value.put("RATE", cursorx.getDouble(cursorx.getColumnIndex("RATE")));
            value.put("COUNTRY", cursorx.getString(cursorx.getColumnIndex("COUNTRY")));
        }
        value.put("YEAR", qhisYear);
        value.put("PIC", cursorx.getString(cursorx.getColumnIndex("PIC")));
        value.put("SEASON", cursorx.getString(cursorx.getColumnIndex("SEASON")));
        value.put("BATCH", cursorx.getString(cursorx.getColumnIndex("BATCH")));
    }

    /**
     * Falls back to the number itself when qc_country has no match.
     */
    private String getCountryName(String countryNo) {
        String returnName;
        SQLiteDatabase db =Utilis.getDB(this);
        Cursor csC=db.rawQuery("select NAME from qc_country where _ID="+countryNo,null);
        if (csC.getCount()>0) {
            csC.moveToFirst();
            returnName=csC.getString(0);
        } else
            returnName=countryNo;
        csC.close();
        db.close();
        return returnName;
    }

    // 回傳 "色名;色名清單;色號清單", 色號不在清單中時由 qc_color 查出並加入清單
    private String getAcolorName(String ColorNames,String ColorNos,String aColorNo){
        String aColorName="混色";
        String[] mNos=ColorNos.split("，");
        String[] mNames=ColorNames.split("，");
        int chkC = 0;
        for (int i=0;i<mNos.length;i++) {
            if (mNos[i].equalsIgnoreCase(aColorNo)) {
                aColorName=mNames[i];
                chkC = 1;
                break;
            }
        }
        if (chkC==0) {
            SQLiteDatabase db =Utilis.getDB(this);
            Cursor csc=db.rawQuery("select * from qc_color where `NO` =?",new String[]{String.valueOf(aColorNo)});
            if(csc.getCount()>0){
                csc.moveToFirst();
                // The lists are extended only in the returned string. The caller's own strings
                // stay unchanged.
                ColorNos+="，"+csc.getString(csc.getColumnIndex("NO"));
                ColorNames+="，"+csc.getString(csc.getColumnIndex("TXT"));
                aColorName=csc.getString(csc.getColumnIndex("TXT"));
            }
            db.close();
            csc.close();
        }
        return aColorName+";"+ColorNames+";"+ColorNos;
    }
    /**
     * Falls back to the type number when qc_type has no match.
     */
    private String getAtypeName(String typeNo) {
        String typeName=typeNo;
        SQLiteDatabase db =Utilis.getDB(this);
        Cursor csc=db.rawQuery("select * from qc_type where `_ID` =?",new String[]{String.valueOf(typeNo)});
        if(csc.getCount()>0){
            csc.moveToFirst();
            typeName=csc.getString(csc.getColumnIndex("GOODTYPE"));
        }
        db.close();
        csc.close();
        return typeName;
    }
    private void iniKind() {
        String t1,t2,t3,t4,t5;
        // myKind / 10 selects the INI index, for example 30 gives 3.
        t1=Utilis.getIni(this,"INIH","DISBTN1",myKind/10);
        t2=Utilis.getIni(this,"INIH","DISBTN2",myKind/10);
        t3=Utilis.getIni(this,"INIH","DISBTN3",myKind/10);
        t5=Utilis.getIni(this,"INIH","DISBTN5",myKind/10);
        // DISBTN6, not DISBTN4, supplies the discount shown on btn_100.
        t4=Utilis.getIni(this,"INIH","DISBTN6",myKind/10);
        ( (Button) findViewById(R.id.btn_dis01)).setText(t1);
        ( (Button) findViewById(R.id.btn_dis02)).setText(t2);
        ( (Button) findViewById(R.id.btn_dis03)).setText(t3);
        ( (Button) findViewById(R.id.btn_chg)).setText(t5);
        ( (Button) findViewById(R.id.btn_100)).setText(t4);
        // Discounts below 90, or nHintDisc 1, hide the button but keep its text.
        if (Utilis.toDouble(( (Button) findViewById(R.id.btn_100)).getText().toString())<90||nHintDisc==1)
            ( (Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
        else
            ( (Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);

    }
    private void iniScreenData(){
        ((Button) findViewById(R.id.btn_fno)).setText(msFno);
        ((Button) findViewById(R.id.btn_date)).setText(datax.mFormdate);
        ((Button) findViewById(R.id.btn_emp)).setText(datax.mEmpid+"/"+datax.mEmpname);
        ((Button) findViewById(R.id.btn_custp)).setText(datax.mUser+"/"+datax.mUsername);
        ((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
        ((Button) findViewById(R.id.btn_dept)).setText(datax.mDeptno);
        ((Button) findViewById(R.id.btn_receive)).setText("$" + datax.dAsum);
        ((Button) findViewById(R.id.btn_inc)).setText("+" + datax.dInc);
        ((Button) findViewById(R.id.btn_mic)).setText("" + datax.dMic);
        ((Button) findViewById(R.id.edps1)).setText(datax.mhPs1);
        ((Button) findViewById(R.id.edps)).setText(datax.mhPs);
    }
}
