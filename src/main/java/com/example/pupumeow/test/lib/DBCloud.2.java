package com.example.pupumeow.test.lib;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class DBCloud {

    public static void aa1_aa0_update_GVO(Context context, String aDept) {
        // import qhead and qitems table
        String FileH;
        File localFileH;
        FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context,"SYS","YEAR",7)
                + File.separator +"AA0_" + aDept + "_QHEAD_GVO.csv";
        SQLiteDatabase db = Utilis.getDB(context);

        localFileH = new File(FileH);
        String server_FileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/","/");
        // get qhead from web server to local
        boolean Result0 = false;
        try {
            Result0 = DBCloud.ftpDownloadAndSaveFile(context,Utilis.getIni(context,"SYS","IMPORT",1),21,
                    Utilis.getIni(context,"SYS","IMPORT",4),
                    Utilis.getIni(context,"SYS","IMPORT",5) ,
                    server_FileH, localFileH);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if ((Result0==true)&&(localFileH.exists() )) {
                String encodout="UTF8";
                StringBuffer buffers = new StringBuffer();
                String[] header = new String[]{"TR","ID","QKIND","FORMNO","HANDNO","FORMDATE","CREATEDATETIME","ISCONFIRM","ISCHECK",
                        "ISLIST","EMPID","EMPNAME","USER","USERNAME","TRADETYPE","DEPTNO","ORDCASH","ORDCARD","CASH","CARD",
                        "ATOT","ORDDATE","FINEDATE","ASUM","BSUM","BILLRATE","COSTS","TURESUM","DISMONEY","BANKNO",
                        "BANKNAME","ATM","ATMDATE","TRCASH","PS","PS1","PS2"};

                try {
                    FileInputStream fis = new FileInputStream(localFileH);
                    InputStreamReader isr = new InputStreamReader(fis, encodout);
                    Reader in = new BufferedReader(isr);

                    db.beginTransaction();
                    try {
                        while (true) {
                            int ch = in.read();
                            if (ch > -1) {
                                buffers.append((char) ch);
                                if (buffers.toString().indexOf("SSSS\r\n") > 0) {
                                    String s = buffers.toString().substring(0, buffers.toString().length() - 2);
                                    String[] lineContent = s.toString().split(";");
                                    if (lineContent.length == 38) {
                                        db.execSQL("delete from qhead where FORMNO=? and QKIND LIKE ?", new Object[]{lineContent[3], lineContent[2].substring(0, 1) + "%"});
                                        db.execSQL("delete from qitems where FORMNO=? and QKIND LIKE ?", new Object[]{lineContent[3], lineContent[2].substring(0, 1) + "%"});

                                        ContentValues dataset1 = new ContentValues();
                                        // if Y2 then delete this head and all items, otherwise store the head as Y0
                                        if (lineContent[0] == null || lineContent[0].equalsIgnoreCase("null") || !lineContent[0].equalsIgnoreCase("Y2")) {
                                            lineContent[0] = "Y0";
                                            for (int i = 0; i < lineContent.length - 1; i++) {
                                                if ((lineContent[i] == null) || (lineContent[i].equalsIgnoreCase("null"))) {
                                                    lineContent[i] = "0";
                                                }
                                                dataset1.put(header[i], lineContent[i]);
                                            }
                                            db.insert("qhead", null, dataset1);
                                        }
                                    }
                                    buffers.delete(0, buffers.toString().length());
                                }
                            } else {
                                in.close();
                                break;
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception e) {
                    Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
                    Result0 = false;
                }
            }
        }

        String FileI;
        FileI = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context,"SYS","YEAR",7)
                + File.separator +"AA0_" + aDept + "_QITEMS_GVO.csv";
        File localFileI = new File(FileI);
        String server_FileI = FileI.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/","/");

        // get qitems from web server to local
        boolean Result1 = false;
        try {
            Result1 = DBCloud.ftpDownloadAndSaveFile(context,Utilis.getIni(context,"SYS","IMPORT",1),21,
                    Utilis.getIni(context,"SYS","IMPORT",4),
                    Utilis.getIni(context,"SYS","IMPORT",5) ,
                    server_FileI, localFileI);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if ((Result1 == true) && (localFileI.exists())) {
                    String encodout = "UTF8";
                    StringBuffer buffers = new StringBuffer();
                    String[] header = new String[]{"TR","ID","QKIND","FORMNO","HANDNO","FORMDATE","CREATEDATETIME","ISCONFIRM","ISCHECK",
                            "EMPID","EMPNAME","USER","USERNAME","TRADETYPE","DEPTNO","GOODSNO","GOODSNOS","SOURCENO","UNIT1","UNIT2",
                            "UNIT","UNITPRICE","DISCOUNT","ACOST","RATE","RATEPRICE","REALSUM","SUBPRICE","P0","P1",
                            "P2","P3","P4","P5","COLOR","SIZE","ORDDATE","FINEDATE",
                            "BATCH","SUPPLY","GOODSTYPE","GOODSNAME","COLORS","SIZES","UNIT10","UNIT20",
                            "UNIT30","UNIT40","PIC","PS","SEASON","COUNTRY","YEAR"};
                    FileInputStream fis = new FileInputStream(localFileI);
                    InputStreamReader isr = new InputStreamReader(fis, encodout);
                    Reader in = new BufferedReader(isr);

                    db.beginTransaction();
                    try {
                        while (true) {
                            int ch = in.read();
                            if (ch > -1) {
                                buffers.append((char) ch);
                                if (buffers.toString().indexOf("SSSS\r\n") > 0) {
                                    String s = buffers.toString().substring(0, buffers.toString().length() - 2);
                                    String[] lineContent = s.toString().split(";");
                                    if (lineContent.length == 54) {
                                        ContentValues dataset2 = new ContentValues();
                                        // move the picture path onto this device's external storage
                                        if (lineContent[48].indexOf("/cwbuyer/") > 0) {
                                            lineContent[48] = lineContent[48].replace(lineContent[48].substring(0,lineContent[48].indexOf("/cwbuyer/")),Environment.getExternalStorageDirectory().getAbsolutePath());
                                        }
                                        for (int i = 1; i < lineContent.length - 1; i++) {
                                            if ((lineContent[i] == null) || (lineContent[i].equalsIgnoreCase("NULL"))) {
                                                lineContent[i] = "0";
                                            }
                                            dataset2.put(header[i], lineContent[i]);
                                        }
                                        db.insert("qitems", null, dataset2);
                                    }
                                    buffers.delete(0, buffers.toString().length());
                                }
                            } else {
                                in.close();
                                break;
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                    } finally {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());

            }
        }
        db.close();
    }
}
