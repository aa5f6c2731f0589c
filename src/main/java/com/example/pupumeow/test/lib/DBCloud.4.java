package com.example.pupumeow.test.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DBCloud {

    public static void user_update(Context mContext)    {
        StringBuffer bfstr = new StringBuffer();
        StringBuffer bfstrF=new StringBuffer();
        Thread t;

        bfstr.append("3g001");
        bfstr.append(";");
        bfstrF.append("UID");
        bfstrF.append(";");

        //IMEI-8
        bfstr.append(Utilis.getIni(mContext,"SYS","IMEI",8));
        bfstr.append(";");
        bfstrF.append("T8");
        bfstrF.append(";");

        //公司名稱
        bfstr.append(Utilis.getIni(mContext,"USER","COMPANY",1));
        bfstr.append(";");
        bfstrF.append("COMPANY");
        bfstrF.append(";");

        //IMEI-3
        bfstr.append(Utilis.getIni(mContext,"SYS","IMEI",3));
        bfstr.append(";");
        bfstrF.append("T3");
        bfstrF.append(";");

        //IMEI-4
        bfstr.append(Utilis.getIni(mContext,"SYS","IMEI",4));
        bfstr.append(";");
        bfstrF.append("T4");
        bfstrF.append(";");

        //IMEI-7
        bfstr.append(Utilis.getIni(mContext,"SYS","IMEI",7));
        bfstr.append(";");
        bfstrF.append("T7");
        bfstrF.append(";");

        //IMEI-5
        bfstr.append(Utilis.getIni(mContext,"SYS","IMEI",5));
        bfstr.append(";");
        bfstrF.append("T5");
        bfstrF.append(";");

        //IMEI-6
        bfstr.append(Utilis.getIni(mContext,"SYS","IMEI",6));
        bfstr.append(";");
        bfstrF.append("T6");
        bfstrF.append(";");

        //IMEI-1
        bfstr.append(Utilis.getIni(mContext,"SYS","IMEI",1));
        bfstr.append(";");
        bfstrF.append("T1");
        bfstrF.append(";");

        //IMEI-2
        bfstr.append(Utilis.getIni(mContext,"SYS","IMEI",2));
        bfstr.append(";");
        bfstrF.append("T2");
        bfstrF.append(";");

        //ADDRESS
        bfstr.append(Utilis.getIni(mContext,"USER","COMPANY",3));
        bfstr.append(";");
        bfstrF.append("ADDRESS");
        bfstrF.append(";");

        //EMAIL
        bfstr.append(Utilis.getIni(mContext,"USER","COMPANY",2));
        bfstr.append(";");
        bfstrF.append("EMAIL");
        bfstrF.append(";");

        //DEPT
        bfstr.append(Utilis.getIni(mContext,"SYS","DEPT",1));
        bfstr.append(";");
        bfstrF.append("DEPTNO");
        bfstrF.append(";");

        bfstr.append(Utilis.getIni(mContext,"SYS","DEPT",2));
        bfstr.append(";");
        bfstrF.append("DEVICENO");
        bfstrF.append(";");

        //MOBIL
        bfstr.append(Utilis.getIni(mContext,"USER","COMPANY",4));
        bfstrF.append("MOBIL");

        //--- 背景上傳
        t = new Thread(new DBCloud.sendPostRunnableQC(mContext,bfstr.toString(),bfstrF.toString(),13));
        t.start();
    }

    public static void aa0_aa1_auto_qcust(Context context)  {

        int of_line = Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT",3));
        if (!Utilis.haveInternet(context) || of_line==0) return;

        if (Utilis.toInt(Utilis.getIni(context,"CLOUD","AUTO",7))==0) {
            return ;
        }

        String Tnow = DateUtil.getSystemTime().substring(2,12);
        String T7 = Utilis.getIni(context,"SYS","SEASON",7);
        String T8 = Utilis.getIni(context,"SYS","SEASON",8);
        double TW = Utilis.toDouble(Tnow)-Utilis.toDouble(T7);
        if (TW>5 || (!Tnow.equalsIgnoreCase(T7) && !T8.equalsIgnoreCase("0"))) {
            //儲存更新時間
            Utilis.putIni(context,"SYS", "SEASON", Tnow, 7);
            Utilis.putIni(context,"SYS", "SEASON", "0", 8);

            String mBankn = Utilis.getIni(context,"SYS","DEPT",1) + Utilis.getIni(context,"SYS","DEPT",2);

            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF=new StringBuffer();
            Thread t;

            bfstr.append(Utilis.getIni(context,"SYS","IMPORT",2));
            bfstr.append(";");
            bfstrF.append("UID");
            bfstrF.append(";");

            bfstr.append(mBankn);
            bfstr.append(";");
            bfstrF.append("QDEPTNO");
            bfstrF.append(";");

            bfstr.append(Utilis.getIni(context,"SYS","YEAR",1) + Utilis.getIni(context,"SYS","YEAR",2));
            bfstr.append(";");
            bfstrF.append("QYEARS");
            bfstrF.append(";");

            bfstr.append(Utilis.getIni(context,"SYS","AUPDATE",7));
            bfstrF.append("LUPDATE");

            //--- 背景上傳
            t = new Thread(new DBCloud.sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),20));
            t.start();
        }
    }

    public static void aa1_aa0_qfact(Context mContext) {
        int of_line = Utilis.toInt(Utilis.getIni(mContext,"SYS","IMPORT",3));

        if (!Utilis.haveInternet(mContext) || of_line==0) return;

        String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(mContext,"SYS","YEAR",6);

        String mBankn = Utilis.getIni(mContext,"SYS","DEPT",1) + Utilis.getIni(mContext, "SYS", "DEPT", 2);

        SQLiteDatabase db = Utilis.getDB(mContext);

        String sepa = "\r\n";

        StringBuffer  bufQ = new StringBuffer();
        bufQ.delete(0,bufQ.toString().length());
        bufQ.append("select * from qfact");
        bufQ.append(" where STATE<>'0'");
        bufQ.append(" order by FACTNO");

        Cursor csExp = db.rawQuery(bufQ.toString(),null);
        String mWdata;

        if (csExp.getCount()>0) {
            final String FileH = myImportPath +File.separator+ Utilis.getIni(mContext,"SYS","DEPT",1) + Utilis.getIni(mContext, "SYS", "DEPT", 2) + "_aa0_qfact.csv";
            final String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/", "/");
            boolean success = false;

            File hFile = new File(FileH);

            try {
                BufferedWriter bwH = new BufferedWriter(new FileWriter(hFile));
                csExp.moveToFirst();
                //表身
                for(int i=0; i<csExp.getCount(); i++){
                    for (int j=0;j<csExp.getColumnCount()-1;j++) {
                        mWdata = chkStr(csExp.getString(j));
                        bwH.write(mWdata + ";");
                    }

                    mWdata = csExp.getString(csExp.getColumnCount()-1);
                    bwH.write(mWdata + sepa);

                    //上傳圖片
                    String pPath = csExp.getString(csExp.getColumnIndex("PIC"));
                    if ( pPath!=null && pPath.indexOf("cwbuyer")>0  && pPath.indexOf("04.jpg")<=0) {
                        String serverPath = pPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/", "/");
                        File pFile = new File(pPath);
                        try {
                            ftpUpdateFile(mContext, Utilis.getIni(mContext,"SYS","IMPORT",1), 21, Utilis.getIni(mContext,"SYS","IMPORT",4), Utilis.getIni(mContext,"SYS","IMPORT",5), serverPath, pFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    csExp.moveToNext();
                }
                bwH.close();

                try {
                    success = ftpUpdateFile(mContext, Utilis.getIni(mContext,"SYS","IMPORT",1), 21, Utilis.getIni(mContext,"SYS","IMPORT",4), Utilis.getIni(mContext,"SYS","IMPORT",5), serverFileH, hFile);
                }catch(IOException e){
                    e.printStackTrace();
                }

                if(success)  {
                    StringBuffer bfstr = new StringBuffer();
                    StringBuffer bfstrF=new StringBuffer();
                    Thread t;
                    bfstr.append(Utilis.getIni(mContext,"SYS","IMPORT",2));
                    bfstr.append(";");
                    bfstrF.append("UID");
                    bfstrF.append(";");

                    bfstr.append(mBankn);
                    bfstr.append(";");
                    bfstrF.append("QDEPTNO");
                    bfstrF.append(";");

                    bfstr.append(Utilis.getIni(mContext,"SYS","YEAR",1) + Utilis.getIni(mContext,"SYS","YEAR",2));
                    bfstr.append(";");
                    bfstrF.append("QYEARS");

                    //--- 背景上傳
                    t = new Thread(new DBCloud.sendPostRunnableQC(mContext,bfstr.toString(),bfstrF.toString(),17));
                    t.start();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }

        db.close();
        csExp.close();
    }


    public static void aa1_aa0_qcust(Context mContext) {
        int of_line = Utilis.toInt(Utilis.getIni(mContext,"SYS","IMPORT",3));
        if (!Utilis.haveInternet(mContext) || of_line==0) return;

        String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(mContext,"SYS","YEAR",6);

        String mBankn = Utilis.getIni(mContext,"SYS","DEPT",1) + Utilis.getIni(mContext, "SYS", "DEPT", 2);
        String mMail = Utilis.getIni(mContext,"SYS","DEPT",1);

        SQLiteDatabase db = Utilis.getDB(mContext);

        String sepa = "\r\n";

        StringBuffer  bufQ = new StringBuffer();
        bufQ.delete(0,bufQ.toString().length());
        bufQ.append("select * from qcust");
        bufQ.append(" where STATE<>'0'");
        bufQ.append(" order by CUSTNO");

        Cursor csExp = db.rawQuery(bufQ.toString(),null);
        String mWdata;

        if (csExp.getCount()>0) {
            final String FileH = myImportPath +File.separator+ Utilis.getIni(mContext,"SYS","DEPT",1) + Utilis.getIni(mContext, "SYS", "DEPT", 2) + "_aa0_qcust.csv";
            final String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/", "/");
            boolean success = false;

            File hFile = new File(FileH);

            try {
                BufferedWriter bwH = new BufferedWriter(new FileWriter(hFile));
                csExp.moveToFirst();

                //表身
                for(int i=0; i<csExp.getCount(); i++){
                    for (int j=0;j<csExp.getColumnCount()-1;j++) {
                        mWdata = chkStr(csExp.getString(j));
                        bwH.write(mWdata + ";");
                    }

                    mWdata = csExp.getString(csExp.getColumnCount()-1);
                    bwH.write(mWdata + sepa);

                    //上傳圖片
                    String pPath = csExp.getString(csExp.getColumnIndex("PIC"));
                    if ( pPath!=null && pPath.indexOf("cwbuyer")>0  && pPath.indexOf("04.jpg")<=0) {
                        String serverPath = pPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/", "/");
                        File pFile = new File(pPath);
                        try {
                            ftpUpdateFile(mContext, Utilis.getIni(mContext,"SYS","IMPORT",1), 21, Utilis.getIni(mContext,"SYS","IMPORT",4), Utilis.getIni(mContext,"SYS","IMPORT",5), serverPath, pFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    csExp.moveToNext();
                }
                bwH.close();

                try {
                    success = ftpUpdateFile(mContext, Utilis.getIni(mContext,"SYS","IMPORT",1), 21, Utilis.getIni(mContext,"SYS","IMPORT",4), Utilis.getIni(mContext,"SYS","IMPORT",5), serverFileH, hFile);
                }catch(IOException e){
                    e.printStackTrace();
                }
                if(success)  {
                    StringBuffer bfstr = new StringBuffer();
                    StringBuffer bfstrF=new StringBuffer();
                    Thread t;
                    bfstr.append(Utilis.getIni(mContext,"SYS","IMPORT",2));
                    bfstr.append(";");
                    bfstrF.append("UID");
                    bfstrF.append(";");

                    bfstr.append(mBankn);
                    bfstr.append(";");
                    bfstrF.append("QDEPTNO");
                    bfstrF.append(";");

                    bfstr.append(Utilis.getIni(mContext,"SYS","YEAR",1) + Utilis.getIni(mContext,"SYS","YEAR",2));
                    bfstr.append(";");
                    bfstrF.append("QYEARS");

                    //--- 背景上傳
                    t = new Thread(new DBCloud.sendPostRunnableQC(mContext,bfstr.toString(),bfstrF.toString(),19));
                    t.start();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }

        db.close();
        csExp.close();
    }

    public static String chkStr(String mChkString) {
        String mWdata =mChkString;
        if (mWdata!=null && mWdata.indexOf("'")>=0) {
            mWdata = mWdata.replace("'", "");
        }if (mWdata!=null && mWdata.indexOf("\\")>=0) {
            mWdata = mWdata.replace("\\", "");
        }if (mWdata!=null && mWdata.indexOf(" ")>=0) {
            mWdata = mWdata.replace(" ", "");
        }if (mWdata!=null && mWdata.indexOf("/r/n")>=0) {
            mWdata = mWdata.replace("/r/n", "");
        }

        return mWdata;
    }

    public static String chkStrB(String mChkString) {
        String mWdata =mChkString;
        if (mWdata!=null && mWdata.indexOf("'")>=0) {
            mWdata = mWdata.replace("'", "");
        }if (mWdata!=null && mWdata.indexOf("\\")>=0) {
            mWdata = mWdata.replace("\\", "");
        }if (mWdata!=null && mWdata.indexOf(" ")>=0) {
            mWdata = mWdata.replace(" ", "");
        }if (mWdata!=null && mWdata.indexOf("/r/n")>=0) {
            mWdata = mWdata.replace("/r/n", "");
        }if (mWdata!=null && mWdata.indexOf(";")>=0) {
            mWdata = mWdata.replace(";", "");
        }
        if (mWdata == null || mWdata.length()==0)  mWdata = "Nn";
        return mWdata;
    }


}
