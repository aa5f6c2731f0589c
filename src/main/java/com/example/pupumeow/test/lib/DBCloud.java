/*
 * Keeps a device's SQLite tables in step with a cloud host through FTP file transfers and HTTP
 * form posts. Upload methods export changed rows into ';'-separated files, send them and their
 * pictures by FTP, then post a request. Download methods post a request whose reply names files to
 * fetch by FTP and import. Every post carries two ';'-joined strings, values and field names
 * paired by index, which a Runnable splits and sends on its own thread before handing the reply to
 * a Handler on a looper thread. The Utilis ini store holds the shared state: host, path, FTP login
 * and online switch in SYS/IMPORT, department in SYS/DEPT, folders in SYS/YEAR, stamps in
 * SYS/AUPDATE, and throttle times and retry flags in SYS/SEASON.
 */
package com.example.pupumeow.test.lib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// Helpers that build semicolon-separated upload payloads (values plus matching field names)
// from settings and cursor rows, then start background threads to post them.
/**
 * FTP transfer helpers and background runnables that post data to a server and
 * apply the replies to the local database.
 */
public class DBCloud {

    /**
     * The what code of every message these runnables send to their own handlers; the handlers act
     * only on this code.
     */
    protected static final int REFRESH_DATA = 0x00000001;


    /**
     * Posts each cursor row as its own request, each on a new thread. Values are gUid followed by
     * every column in cursor order, and names are "UID" followed by the column names. The cursor
     * only moves through moveToNext, so a cursor fresh from rawQuery starts at its first row. A
     * null column appends the text "null", and a value holding ';' splits into extra fields on the
     * receiving side, shifting every later value against its name.
     */
    private static void mainTain_qc(Context context,Cursor cs,String gUid,String uriAPI)
	{
		if(cs.getCount()>0){
			while(cs.moveToNext()){
				StringBuffer bfstr=new StringBuffer();
	            StringBuffer bfstrF=new StringBuffer();
	            bfstr.append(gUid);bfstr.append(";");
	            bfstrF.append("UID");bfstrF.append(";");    
	            // Every column but the last gets a trailing ';', and the last is appended after
	            // the loop, so neither string ends with a separator. Example: columns A, B, C
	            // holding 1, 2, 3 give "g;1;2;3" and "UID;A;B;C".
	            for(int x=0;x<((cs.getColumnCount())-1);x++){
	            	bfstr.append(cs.getString(x));bfstr.append(";");
	                bfstrF.append(cs.getColumnName(x));bfstrF.append(";");
	            }
	            bfstr.append(cs.getString(cs.getColumnCount()-1));
	            bfstrF.append(cs.getColumnName(cs.getColumnCount()-1));
	            try{
		         	Thread t = new Thread(new DBCloud.sendPostRunnable1(context,bfstr.toString(),bfstrF.toString(),uriAPI)); 
		         	t.start(); 
				}catch (Exception e) { 
		             e.printStackTrace();         
		         }
			}
		}
	
	}
    
    /**
     * Requests one code table from uriAPI with three values: UID, the table's 1-based ID and the
     * local stamp UPD. The post runs on its own thread through sendPostRunnable1, whose handler
     * rebuilds the table from the reply. It is called from the handler of sendPostRunnable, and
     * showing the Toast requires a thread with a Looper.
     */
    private static void download_qc(Context context,String gUid,String Id,String UPD,String uriAPI)
	{	     		
        	StringBuffer bfstr=new StringBuffer();
            StringBuffer bfstrF=new StringBuffer();
            bfstr.append(gUid);bfstr.append(";");
            bfstrF.append("UID");bfstrF.append(";");    
            bfstr.append(Id);bfstr.append(";");
            bfstrF.append("ID");bfstrF.append(";");
            bfstr.append(UPD);            
            bfstrF.append("LUPDATE");            
            Toast.makeText(context,gUid+"<==GUID=="+"Id"+"==>"+Id+"<==Id=="+"UPD"+"==>"+UPD,Toast.LENGTH_LONG).show();	     		            
            try{             	
             	Thread t = new Thread(new DBCloud.sendPostRunnable1(context,bfstr.toString(),bfstrF.toString(),uriAPI)); 
             	t.start();  
     		}catch (Exception e) { 
                 e.printStackTrace();         
             }
		
	}
    
    /**
     * Requests changed qdetail rows (work 11). It needs a connection, a non-zero SYS/IMPORT 3 and
     * CLOUD/AUTO 1 above 1. The throttle reads Tnow as a number and compares it with SEASON 1
     * (last request) and SEASON 2 (retry flag). If Tnow is 1006 and SEASON 1 is 1000, the gap of 6
     * exceeds 5 and the request goes out. With SEASON 1 at 1003 it runs only when SEASON 2 is not
     * "0". It never runs twice for the same Tnow.
     */
    public static void aa0_aa1_auto_qdetail_n(Context context){
		int of_line=Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT",3));
		if(Utilis.haveInternet(context) && of_line!=0){
			if(Utilis.toInt(Utilis.getIni(context,"CLOUD","AUTO",1))>1 ){
				String Tnow=DateUtil.getSystemTime().substring(2,12);
				String T1=Utilis.getIni(context,"SYS","SEASON",1);
				String T2=Utilis.getIni(context,"SYS","SEASON",2);
				if(Utilis.toDouble(Tnow)-Utilis.toDouble(T1)>5 
						|| (!Tnow.equalsIgnoreCase(T1) && !T2.equalsIgnoreCase("0"))){
					// Saving Tnow and clearing the flag before posting keeps later calls within
					// the window from repeating the request. The handler puts "1" back into SEASON
					// 2 only when the download fails.
					Utilis.putIni(context,"SYS","SEASON",""+Tnow,1);
					Utilis.putIni(context,"SYS","SEASON","0",2);
					
					StringBuffer bfstr=new StringBuffer();
		            StringBuffer bfstrF=new StringBuffer();
		            // The handler sees these values only through their index pairing with the
		            // names. QEMP and QDEPT both carry DEPT 1 + DEPT 2, and QYEARS carries YEAR 1
		            // + YEAR 2. LUPDATE carries AUPDATE 1, the stamp that work 11 replaces on
		            // success.
		            bfstr.append(Utilis.getIni(context,"SYS","IMPORT",2));bfstr.append(";");
		            bfstrF.append("UID");bfstrF.append(";");              
		            bfstr.append(Utilis.getIni(context,"SYS","DEPT",1)+Utilis.getIni(context,"SYS","DEPT",2));bfstr.append(";");
		            bfstrF.append("QEMP");bfstrF.append(";");              
		            bfstr.append(Utilis.getIni(context,"SYS","YEAR",1)+Utilis.getIni(context,"SYS","YEAR",2));bfstr.append(";");
		            bfstrF.append("QYEARS");bfstrF.append(";");              
		            bfstr.append(Utilis.getIni(context,"SYS","AUPDATE",1));bfstr.append(";");
		            bfstrF.append("LUPDATE");bfstrF.append(";");              
		            bfstr.append(Utilis.getIni(context,"SYS","DEPT",1)+Utilis.getIni(context,"SYS","DEPT",2));
		            bfstrF.append("QDEPT");             
		            Thread t = new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),11)); 
		            t.start();  
				}
			}
		}
		
	}
    
    
    /**
     * Posts picStr with UID, PARTNOS and QYEARS to getweb_pic.php, with none of the connection,
     * switch or throttle checks the other auto methods make. When the reply contains "success",
     * the sendPostRunnablePic handler fetches and unzips the department's zip. File.separator
     * joins the URL parts, and it is "/" on Android.
     */
    public static void aa0_aa1_auto_pic_n(Context context,String picStr){
					StringBuffer bfstr=new StringBuffer();
		            StringBuffer bfstrF=new StringBuffer();
		            bfstr.append(Utilis.getIni(context,"SYS","IMPORT",2));bfstr.append(";");
		            bfstrF.append("UID");bfstrF.append(";");              
		            bfstr.append(picStr);bfstr.append(";");
		            bfstrF.append("PICSTR");bfstrF.append(";");              
		            bfstr.append(Utilis.getIni(context,"SYS","DEPT",1)+Utilis.getIni(context,"SYS","DEPT",2));bfstr.append(";");
		            bfstrF.append("PARTNOS");bfstrF.append(";");
		            bfstr.append(Utilis.getIni(context,"SYS","YEAR",1)+Utilis.getIni(context,"SYS","YEAR",2));
		            bfstrF.append("QYEARS");		           
		            // web/API網址
		            String uriAPI1= "http://"+Utilis.getIni(context,"SYS","IMPORT",1)+File.separator+
		            		Utilis.getIni(context,"SYS","IMPORT",2)+File.separator+"getweb_pic.php";
		            Thread t = new Thread(new sendPostRunnablePic(context,bfstr.toString(),bfstrF.toString(),uriAPI1)); 
		            t.start();  
					
				}

    /**
     * Requests changed forms (work 12) under the same kind of throttle as aa0_aa1_auto_qdetail_n.
     * Here the switch is CLOUD/AUTO 3 above 0, and the time and retry slots are SEASON 3 and
     * SEASON 4. replyForms writes the reply's qhead and qitems files. The new stamp goes to
     * AUPDATE 3, which this request sends as LUPDATE.
     */
    public static void aa0_aa1_auto_HI(Context context,int nKind){
		int of_line=Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT",3));
		if(Utilis.haveInternet(context) && of_line!=0){
			if(Utilis.toInt(Utilis.getIni(context,"CLOUD","AUTO",3))>0 ){
				String Tnow=DateUtil.getSystemTime().substring(2,12);
				String T3=Utilis.getIni(context,"SYS","SEASON",3);
				String T4=Utilis.getIni(context,"SYS","SEASON",4);
				if(Utilis.toDouble(Tnow)-Utilis.toDouble(T3)>5 
						|| (!Tnow.equalsIgnoreCase(T3) && !T4.equalsIgnoreCase("0"))){
					Utilis.putIni(context,"SYS","SEASON",""+Tnow,3);
					Utilis.putIni(context,"SYS","SEASON","0",4);
					// mBankn joins DEPT 1 and DEPT 2, the same concatenation every method here
					// uses for QDEPT and for the department part of file names.
					String mBankn=Utilis.getIni(context,"SYS","DEPT",1)+Utilis.getIni(context,"SYS","DEPT",2);
					
					StringBuffer bfstr=new StringBuffer();
		            StringBuffer bfstrF=new StringBuffer();
		            bfstr.append(Utilis.getIni(context,"SYS","IMPORT",2));bfstr.append(";");
		            bfstrF.append("UID");bfstrF.append(";");      
		            bfstr.append(mBankn);bfstr.append(";");
		            bfstrF.append("QDEPT");bfstrF.append(";");       
		            bfstr.append(Utilis.getIni(context,"SYS","DEPT",1));bfstr.append(";");
		            bfstrF.append("DEPTNO");bfstrF.append(";");		 
		            bfstr.append(Utilis.getIni(context,"SYS","DEPT",6));bfstr.append(";");
		            bfstrF.append("QPART");bfstrF.append(";");		 
		            bfstr.append(Utilis.getIni(context,"SYS","YEAR",1)+Utilis.getIni(context,"SYS","YEAR",2));bfstr.append(";");
		            bfstrF.append("QYEARS");bfstrF.append(";");        
		            bfstr.append(Utilis.getIni(context,"SYS","TRADENAME",8));bfstr.append(";");
		            bfstrF.append("ALONE");bfstrF.append(";");	
		            bfstr.append(Utilis.getIni(context,"SYS","AUPDATE",3));
		            bfstrF.append("LUPDATE");		             
		            // Work 12 posts to aa0_aa1_auto_hi_n.php. A failed download sets SEASON 4 to
		            // "1", so the next call need not wait out the gap.
		            Thread t = new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),12)); 
		            t.start();  
		}
	}
	}
	}

	/**
	 * Requests one form, identified by FORMNO mFormno and MODE mode, as work 50. There is no
	 * throttle; only the connection, IMPORT 3 and CLOUD/AUTO 3 gates apply. When the reply carries
	 * its _okok marker, the handler calls aa1_aa0_update_GVO for this department, which pulls the
	 * GVO head and line files by FTP.
	 */
	public static void aa0_aa1_auto_HI_ORNY(Context context,String mFormno,String mode){
		int of_line=Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT",3));
		if(Utilis.haveInternet(context) && of_line!=0){
			if(Utilis.toInt(Utilis.getIni(context,"CLOUD","AUTO",3))>0 ){
					String mBankn=Utilis.getIni(context,"SYS","DEPT",1)+Utilis.getIni(context,"SYS","DEPT",2);
					StringBuffer bfstr=new StringBuffer();
					StringBuffer bfstrF=new StringBuffer();
					bfstr.append(Utilis.getIni(context,"SYS","IMPORT",2));bfstr.append(";");
					bfstrF.append("UID");bfstrF.append(";");
					bfstr.append(mBankn);bfstr.append(";");
					bfstrF.append("QDEPT");bfstrF.append(";");
					bfstr.append(Utilis.getIni(context,"SYS","DEPT",1));bfstr.append(";");
					bfstrF.append("DEPTNO");bfstrF.append(";");
					bfstr.append(Utilis.getIni(context,"SYS","DEPT",6));bfstr.append(";");
					bfstrF.append("QPART");bfstrF.append(";");

					// FORMNO sits at index 4 and MODE at index 5, between QPART and the closing
					// QYEARS; the pairing only needs both strings in the same order.
					bfstr.append(mFormno);bfstr.append(";");
					bfstrF.append("FORMNO");bfstrF.append(";");

					bfstr.append(mode);bfstr.append(";");
					bfstrF.append("MODE");bfstrF.append(";");

					bfstr.append(Utilis.getIni(context,"SYS","YEAR",1)+Utilis.getIni(context,"SYS","YEAR",2));
					bfstrF.append("QYEARS");
					Thread t = new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),50));
					t.start();
				}
			}
	}

	/**
	 * Requests changed qmacc rows (work 14) without any CLOUD/AUTO switch. Its throttle reads and
	 * writes SEASON 5 and 6, the same slots aa0_aa1_auto_qfact uses, so a run of either resets the
	 * window both of them check.
	 */
	public static void aa0_aa1_auto_qmacc(Context context){
		int of_line=Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT",3));
		if(Utilis.haveInternet(context) && of_line!=0 ){
				String Tnow=DateUtil.getSystemTime().substring(2,12);
				String T4=Utilis.getIni(context,"SYS","SEASON",5);
				String T5=Utilis.getIni(context,"SYS","SEASON",6);
				if(Utilis.toDouble(Tnow)-Utilis.toDouble(T4)>5 
						|| (!Tnow.equalsIgnoreCase(T4) && !T5.equalsIgnoreCase("0"))){
					Utilis.putIni(context,"SYS","SEASON",""+Tnow,5);
					Utilis.putIni(context,"SYS","SEASON","0",6);
					String mBankn=Utilis.getIni(context,"SYS","DEPT",1)+Utilis.getIni(context,"SYS","DEPT",2);
					
					StringBuffer bfstr=new StringBuffer();
		            StringBuffer bfstrF=new StringBuffer();
		            bfstr.append(Utilis.getIni(context,"SYS","IMPORT",2));bfstr.append(";");
		            bfstrF.append("UID");bfstrF.append(";");      
		            bfstr.append(mBankn);bfstr.append(";");
		            bfstrF.append("QDEPT");bfstrF.append(";");       
		            bfstr.append(Utilis.getIni(context,"SYS","DEPT",1));bfstr.append(";");
		            bfstrF.append("DEPTNO");bfstrF.append(";");		              
		            bfstr.append(Utilis.getIni(context,"SYS","YEAR",1)+Utilis.getIni(context,"SYS","YEAR",2));bfstr.append(";");
		            bfstrF.append("QYEARS");bfstrF.append(";");	
		            bfstr.append(Utilis.getIni(context,"SYS","AUPDATE",2));
		            bfstrF.append("LUPDATE");		             
		            // On success, work 14 saves the new stamp into AUPDATE 2, the value sent here
		            // as LUPDATE. On failure it sets SEASON 6 to "1".
		            Thread t = new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),14)); 
		            t.start();  
				}													
			}
	}

    /**
     * Imports one department's forms from two FTP files in the SYS/YEAR 7 folder:
     * AA0_<aDept>_QHEAD_GVO.csv and AA0_<aDept>_QITEMS_GVO.csv. The head phase runs first, and
     * each head replaces the local head and lines sharing its FORMNO and its QKIND's first
     * character. The line phase then inserts lines. Each phase has its own transaction on a
     * database from Utilis.getDB, closed at the end. All FTP and file work runs on the calling
     * thread.
     */
    public static void aa1_aa0_update_GVO(Context context, String aDept) {
        // import qhead and qitems table
        String FileH;
        File localFileH;
        FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context,"SYS","YEAR",7)
                + File.separator +"AA0_" + aDept + "_QHEAD_GVO.csv";
        SQLiteDatabase db = Utilis.getDB(context);

        localFileH = new File(FileH);
        // The FTP path is the local path with root + "/cwbuyer/" replaced by "/". Example: if YEAR
        // 7 were "/cwbuyer/up", then <root>/cwbuyer/up/AA0_D1_QHEAD_GVO.csv is fetched from
        // /up/AA0_D1_QHEAD_GVO.csv.
        String server_FileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/","/");
        // get qhead from web server to local
        boolean Result0 = false;
        try {
            // Port 21, user IMPORT 4 and password IMPORT 5 form the FTP login for every transfer
            // in this class. An IOException leaves Result0 false, so the import in finally skips
            // any local file left from an earlier run.
            Result0 = DBCloud.ftpDownloadAndSaveFile(context,Utilis.getIni(context,"SYS","IMPORT",1),21,
                    Utilis.getIni(context,"SYS","IMPORT",4),
                    Utilis.getIni(context,"SYS","IMPORT",5) ,
                    server_FileH, localFileH);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The import sits in finally but still requires both a true download result and the
            // file on disk.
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
                        // Reads one char at a time. A record is complete once "SSSS\r\n" appears
                        // past the start of the buffer. Dropping the last two chars leaves
                        // "f1;...;f37;SSSS", which splits into 38 parts: the 37 header columns
                        // plus the marker.
                        while (true) {
                            int ch = in.read();
                            if (ch > -1) {
                                buffers.append((char) ch);
                                if (buffers.toString().indexOf("SSSS\r\n") > 0) {
                                    String s = buffers.toString().substring(0, buffers.toString().length() - 2);
                                    String[] lineContent = s.toString().split(";");
                                    // Records of any other length are skipped but still cleared
                                    // from the buffer below.
                                    if (lineContent.length == 38) {
                                        // The old form is removed by FORMNO and by the first
                                        // character of QKIND. Example: QKIND "21" gives the
                                        // pattern "2%", which matches every QKIND starting with
                                        // "2". Both deletes also run for a Y2 head.
                                        db.execSQL("delete from qhead where FORMNO=? and QKIND LIKE ?", new Object[]{lineContent[3], lineContent[2].substring(0, 1) + "%"});
                                        db.execSQL("delete from qitems where FORMNO=? and QKIND LIKE ?", new Object[]{lineContent[3], lineContent[2].substring(0, 1) + "%"});

                                        ContentValues dataset1 = new ContentValues();
                                        // if Y2 then delete this head and all items, otherwise store the head as Y0
                                        if (lineContent[0] == null || lineContent[0].equalsIgnoreCase("null") || !lineContent[0].equalsIgnoreCase("Y2")) {
                                            // TR is forced to Y0 and each "null" text becomes "0".
                                            // The loop stops before the last part, so the SSSS
                                            // marker is never stored.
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
                                    // Clearing the buffer starts the next record. Text after the
                                    // last marker is never imported.
                                    buffers.delete(0, buffers.toString().length());
                                }
                            } else {
                                in.close();
                                break;
                            }
                        }
                        // An exception in the loop skips setTransactionSuccessful, so
                        // endTransaction rolls back every head of this file. The empty catch
                        // swallows it, and the line phase still runs.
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
            // Same download as the heads, for the line file. Its result alone decides whether the
            // lines are read.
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
                                // Same framing as the heads: 53 columns plus the marker give 54
                                // parts.
                                if (buffers.toString().indexOf("SSSS\r\n") > 0) {
                                    String s = buffers.toString().substring(0, buffers.toString().length() - 2);
                                    String[] lineContent = s.toString().split(";");
                                    if (lineContent.length == 54) {
                                        ContentValues dataset2 = new ContentValues();
                                        // move the picture path onto this device's external storage
                                        if (lineContent[48].indexOf("/cwbuyer/") > 0) {
                                            // Everything before "/cwbuyer/" is swapped for this
                                            // device's root. Example: "/x/y/cwbuyer/p/a.jpg"
                                            // becomes "<root>/cwbuyer/p/a.jpg". A path that starts
                                            // with "/cwbuyer/" (index 0) is left as it is.
                                            lineContent[48] = lineContent[48].replace(lineContent[48].substring(0,lineContent[48].indexOf("/cwbuyer/")),Environment.getExternalStorageDirectory().getAbsolutePath());
                                        }
                                        // The loop starts at 1, so the file's TR is not stored for
                                        // lines, and it stops before the marker. Lines are only
                                        // inserted; the head phase already deleted the old lines
                                        // of each form it read.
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
        // The database opened at the start is closed once, after both phases.
        db.close();
    }

		
    /**
     * Uploads qmacc rows whose TR is not Y0. The rows are written to <DEPT1+DEPT2>_aa0_QMACC.csv
     * in the YEAR 7 folder, each row's picture is sent by FTP, and then the file itself is sent. A
     * successful file upload posts work 15, whose handler marks rows Y0 and deletes the Y2 ones.
     * Nothing is posted when no row matches or the file upload fails. Showing the "Fail" Toast
     * requires a Looper on the calling thread.
     */
    public static void aa1_aa0_update_qmacc(final Context context) {
    	int of_line = Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT", 3));
    	
    	if (Utilis.haveInternet(context) && of_line != 0) {
    		SQLiteDatabase db;
    		Cursor csExp;
    		String myImportPath;
    		myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()
    				+ Utilis.getIni(context,"SYS","YEAR", 7);

			String mBankn=Utilis.getIni(context,"SYS","DEPT", 1)+Utilis.getIni(context,"SYS","DEPT", 2);

    		db = Utilis.getDB(context);
    		// Each record ends in "SSSS" + sepa, the framing that readRecords and
    		// aa1_aa0_update_GVO split on.
    		String sepa="\r\n";
    		StringBuffer bufQ=new StringBuffer();
 
   			bufQ.delete(0,bufQ.toString().length());
   			//HEAD
   			bufQ.append("select * from qmacc");
   			bufQ.append(" where TR<>'Y0'");
   			bufQ.append(" order by FORMDATE,CTIME ");

   			csExp = db.rawQuery(bufQ.toString(),null);
   			if(csExp.getCount()>0) {
   				int QheadColumnCount= csExp.getColumnCount();
   				
   				//UPLOAD HEAD
   				String FileH=myImportPath + File.separator
   						+ Utilis.getIni(context,"SYS","DEPT", 1)  // department
   						+ Utilis.getIni(context, "SYS","DEPT", 2)
   						+ "_aa0_QMACC.csv";
   				
   				String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()
   						+"/cwbuyer/","/");
   				
   				File hFile=new File(FileH);

   				try {
   					BufferedWriter bwH=new BufferedWriter(new FileWriter(hFile));
   					csExp.moveToFirst();
   					for (int i=0;i<csExp.getCount();i++)
   					{
   						String mWdata;
   						for (int j=0;j<QheadColumnCount;j++) {
	    				    		// chkStr strips quotes, backslashes, spaces and the text
	    				    		// "/r/n" from each field. A null column stays null and is
	    				    		// written as the text "null", which the importers here turn
	    				    		// back into "0".
	    				    		mWdata=chkStr(csExp.getString(j));
	    				    		bwH.write(mWdata+";");
   						}
   						
   						bwH.write("SSSS"+sepa);

   						// upload the row's picture when it lies under the cwbuyer folder
   						String mPic = csExp.getString(csExp.getColumnIndex("PIC"));
   						// A picture is uploaded only when its path has "cwbuyer" after the first
   						// character and does not contain "drawable/icon". It goes to the same
   						// mirrored FTP path, and a failed picture upload is printed without
   						// stopping the file upload.
   						if (mPic != null && (mPic.indexOf("cwbuyer") > 0) && (mPic.indexOf("drawable/icon") <=0)) {
   							String serverFileI=mPic.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/","/");  						
	   							File pFile = new File(mPic); 
	   							try{
	   								ftpUpdateFile(context,Utilis.getIni(context,"SYS","IMPORT", 1),21, Utilis.getIni(context,"SYS","IMPORT", 4),Utilis.getIni(context,"SYS","IMPORT", 5),serverFileI,pFile);
	   							}catch (IOException e) {
	   							    e.printStackTrace();
	   							}
   						}
   						
   						// The cursor starts at moveToFirst and advances once per pass, so the pass
   						// count and the cursor position stay in step.
   						csExp.moveToNext();
   						
   					}
   					bwH.close();
   					Boolean nFile=false;

   					try{
		    			    	    nFile=ftpUpdateFile(context,Utilis.getIni(context,"SYS","IMPORT", 1),21, Utilis.getIni(context,"SYS","IMPORT", 4),Utilis.getIni(context,"SYS","IMPORT", 5),serverFileH,hFile);

   						}catch (IOException e) {
   						    e.printStackTrace();
   						}
   						// Only the file upload's result gates the post. The post carries UID,
   						// QDEPT and QYEARS and no row data.
   						if (nFile == true){
   							StringBuffer bfstr=new StringBuffer();StringBuffer bfstrF=new StringBuffer()  ;
   							bfstr.append(Utilis.getIni(context,"SYS","IMPORT", 2));bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
   							bfstr.append(mBankn);bfstr.append(";");bfstrF.append("QDEPT");bfstrF.append(";");	
   							bfstr.append(Utilis.getIni(context,"SYS","YEAR", 1)+Utilis.getIni(context,"SYS","YEAR", 2));bfstrF.append("QYEARS");

   							Thread t=new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),15));t.start();
   						}else{
   							Toast.makeText(context,"Fail",Toast.LENGTH_LONG).show();
   						}

   				} catch (IOException e) {
   				    e.printStackTrace();
   				}
  				             	
   			}
   			db.close();
   			csExp.close();
    	}
    }
    
    /**
     * Uploads the qpandn rows of one user (mWho), day (Ddate) and kind (nDept) from the separate
     * database file qmtrio.sdb, which openOrCreateDatabase creates if it is missing. The rows go
     * to <DEPT1+DEPT2>_aa0_PAN.csv with no picture uploads. A successful file upload posts work
     * 24, whose handler marks the uploaded rows TR 'Y' in that same file. The caller supplies the
     * department string mBankn.
     */
    public static void aa1_aa0_pan_update(final Context context,String mWho,String Ddate,String mBankn,int nDept) {
    	int of_line = Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT", 3));
    	
    	if (Utilis.haveInternet(context) && of_line != 0) {
    		SQLiteDatabase pdb;
    		Cursor csExp;
    		String myImportPath;
    		myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()
    				+ Utilis.getIni(context,"SYS","YEAR", 7);

			String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					 						+ File.separator
					 						+ "cwbuyer/data/20123/qmtrio.sdb";
		    File fileQmtrio=new File(mDBPath);
		    pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
		    
    		String sepa="\r\n";
    		StringBuffer bufQ=new StringBuffer();
 
   			bufQ.delete(0,bufQ.toString().length());
   			//HEAD
   			
   			bufQ.append("select * from qpandn");
   			bufQ.append(" where USER=? and PNDNADAY=? and PNDNFKIND=?");
   			bufQ.append(" order by PNDNADAY,USER,GOODSNO,ID ");

   			// All three filters are bound as strings, so nDept is compared as text, for example
   			// "3".
   			csExp = pdb.rawQuery(bufQ.toString(),new String[]{String.valueOf(mWho),String.valueOf(Ddate),String.valueOf(nDept)});
   			if(csExp.getCount()>0) {
   				int QheadColumnCount= csExp.getColumnCount();
   				
   				//UPLOAD HEAD
   				String FileH=myImportPath + File.separator
   						+ Utilis.getIni(context,"SYS","DEPT", 1)  // department
   						+ Utilis.getIni(context, "SYS","DEPT", 2)
   						+ "_aa0_PAN.csv";
   				
   				String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()
   						+"/cwbuyer/","/");
   				
   				File hFile=new File(FileH);

   				try {
   					BufferedWriter bwH=new BufferedWriter(new FileWriter(hFile));
   					csExp.moveToFirst();
   					for (int i=0;i<csExp.getCount();i++)
   					{
   						String mWdata;
   						for (int j=0;j<QheadColumnCount;j++) {
   							mWdata=chkStr(csExp.getString(j));
   		    				bwH.write(mWdata+";");
   		    				
   						}
   						
   						bwH.write("SSSS"+sepa);

   						csExp.moveToNext();
   						
   					}
   					bwH.close();
   					Boolean nFile=false;

   					try{
   		    			 nFile=ftpUpdateFile(context,Utilis.getIni(context,"SYS","IMPORT", 1),21, Utilis.getIni(context,"SYS","IMPORT", 4),Utilis.getIni(context,"SYS","IMPORT", 5),serverFileH,hFile);

   					}catch (IOException e) {
   					    e.printStackTrace();
   					}
   					if (nFile == true){
   						//UID, QDEPT , WHO, DDATE, QYEARS,
   						StringBuffer bfstr=new StringBuffer();StringBuffer bfstrF=new StringBuffer()  ;
   						// The indexes matter: UID 0, QDEPT 1, WHO 2, DDATE 3, QYEARS 4. The work
   						// 24 handler reads bfstrs[2] and bfstrs[3] as USER and PNDNADAY.
   						bfstr.append(Utilis.getIni(context,"SYS","IMPORT", 2));bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
   						bfstr.append(mBankn);bfstr.append(";");bfstrF.append("QDEPT");bfstrF.append(";");
   						
	   						bfstr.append(mWho);bfstr.append(";");bfstrF.append("WHO");bfstrF.append(";");	
	   						bfstr.append(Ddate);bfstr.append(";");bfstrF.append("DDATE");bfstrF.append(";");
   						
   						bfstr.append(Utilis.getIni(context,"SYS","YEAR", 1)+Utilis.getIni(context,"SYS","YEAR", 2));bfstrF.append("QYEARS");
   						Thread t=new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),24));t.start();
   					}else{
   						Toast.makeText(context,"Fail",Toast.LENGTH_LONG).show();
   					}

   				} catch (IOException e) {
   				    e.printStackTrace();
   				}
   			}
   			pdb.close();
   			csExp.close();
    	}
    }
    
    /**
     * Uploads forms. Heads go to <DEPT1+DEPT2>_aa0_qhead.csv: every confirmed or checked head not
     * yet Y0, plus every Y2 head. The lines of each non-Y2 head, looked up by FORMNO, go to the
     * matching _aa0_qitems.csv. Both files are sent by FTP, lines first, and then work 9 is
     * posted. Its handler sets TR to Y0 on the confirmed or checked heads and leaves Y2 heads as
     * they are.
     */
    public static void aa1_aa0_update_HI(final Context context) {
    	int of_line = Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT", 3));
    	
    	if (Utilis.haveInternet(context) && of_line != 0) {
    		SQLiteDatabase db;
    		Cursor csExp;
    		String myImportPath;
    		myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()
    				+ Utilis.getIni(context,"SYS","YEAR", 7);

			String mBankn=Utilis.getIni(context,"SYS","DEPT", 1)+Utilis.getIni(context,"SYS","DEPT", 2);

    		db = Utilis.getDB(context);
    		String sepa="\r\n";
    		StringBuffer bufQ=new StringBuffer();
 
   			bufQ.delete(0,bufQ.toString().length());
   			//HEAD
   			
   			bufQ.append("select * from qhead");
   			bufQ.append(" where (TR<>'Y0'  and (ISCONFIRM='Y' or ISCHECK='Y') ) or (TR='Y2')");
   			bufQ.append(" order by CREATEDATETIME ");

   			csExp = db.rawQuery(bufQ.toString(),null);
   			if(csExp.getCount()>0) {
   				int QheadColumnCount= csExp.getColumnCount();
   				
   				//UPLOAD HEAD
   				String FileH=myImportPath + File.separator
   						+ Utilis.getIni(context,"SYS","DEPT", 1)  // department
   						+ Utilis.getIni(context, "SYS","DEPT", 2)
   						+ "_aa0_qhead.csv";

   				//UPLOAD ITEM
   				String FileI=FileH.replace("qhead","qitems");  						
   				// Line file names come from the head names with "qhead" replaced by "qitems".
   				// Example: <path>/D1_aa0_qhead.csv becomes <path>/D1_aa0_qitems.csv, and the FTP
   				// name changes the same way.
   				String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()
   						+"/cwbuyer/","/");
   				String serverFileI=serverFileH.replace("qhead","qitems");
   				
   				File hFile=new File(FileH);
   				File iFile=new File(FileI);
   				try {
   					BufferedWriter bwH=new BufferedWriter(new FileWriter(hFile));
   					BufferedWriter bwI=new BufferedWriter(new FileWriter(iFile));
   					csExp.moveToFirst();
   					for (int i=0;i<csExp.getCount();i++)
   					{
   						String mWdata;
   						for (int j=0;j<QheadColumnCount;j++) {
   							mWdata=chkStr(csExp.getString(j));
   		    				bwH.write(mWdata+";");
   		    				
   						}
   						
   						bwH.write("SSSS"+sepa);
   						// The first column is compared with Y2, and the fourth is used as the
   						// FORMNO for the line lookup. A Y2 head stands for a deleted form, so none
   						// of its lines are written.
   						if(!csExp.getString(0).equalsIgnoreCase("Y2")){
   							Cursor csi = db.rawQuery("select * from qitems where FORMNO=?  order by createdatetime",new String[]{String.valueOf(csExp.getString(3))});
   							if(csi.getCount()>0) {
   								csi.moveToFirst();
   								
   								int QitemsColumnCount= csi.getColumnCount();
								
   								for(int ii=0;ii<csi.getCount();ii++) {
		    				    		for (int ij=0;ij<QitemsColumnCount;ij++) {
				    				    		mWdata=chkStr(csi.getString(ij));
				    				    		bwI.write(mWdata+";");
				    				    	
		    				    		}
		    				    	
					    				bwI.write("SSSS"+sepa);    
					    				csi.moveToNext();
   								}
   								csi.close();
   							}
   						}
   						csExp.moveToNext();
   						
   					}
   					bwH.close();
   					bwI.close();
   					Boolean nFile=false;

   					try{
		    			    	    // nFile keeps only the second result, so the post depends on
		    			    	    // the head file's upload, which runs after the line file.
		    			    	    nFile=ftpUpdateFile(context,Utilis.getIni(context,"SYS","IMPORT", 1),21, Utilis.getIni(context,"SYS","IMPORT", 4),Utilis.getIni(context,"SYS","IMPORT", 5),serverFileI,iFile);
		    			    	    nFile=ftpUpdateFile(context,Utilis.getIni(context,"SYS","IMPORT", 1),21, Utilis.getIni(context,"SYS","IMPORT", 4),Utilis.getIni(context,"SYS","IMPORT", 5),serverFileH,hFile);

   					}catch (IOException e) {
   					    e.printStackTrace();
   					}
   					if (nFile == true){
   						//UID, QDEPT, QYEARS
   						StringBuffer bfstr=new StringBuffer();StringBuffer bfstrF=new StringBuffer()  ;
   						bfstr.append(Utilis.getIni(context,"SYS","IMPORT", 2));bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
   						bfstr.append(mBankn);bfstr.append(";");bfstrF.append("QDEPT");bfstrF.append(";");
   						bfstr.append(Utilis.getIni(context,"SYS","YEAR", 1)+Utilis.getIni(context,"SYS","YEAR", 2));bfstrF.append("QYEARS");
   						Thread t=new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),9));t.start();
   					}else{
   						Toast.makeText(context,"Fail",Toast.LENGTH_LONG).show();
   					}

   				} catch (IOException e) {
   				    e.printStackTrace();
   				}
  				             	
   			}
   			db.close();
   			csExp.close();
    	}
    }
    
    /**
     * Requests changed qfact rows (work 18) when CLOUD/AUTO 6 is above 0, throttled on SEASON 5
     * and 6. On success, replyTable replaces rows by FACTNO and the stamp goes to AUPDATE 6, the
     * value sent here as LUPDATE.
     */
    public static void aa0_aa1_auto_qfact(Context context) {

    	int of_line = Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT", 3));
    	
    	if (Utilis.haveInternet(context) && of_line != 0 && Utilis.toInt(Utilis.getIni(context,"CLOUD","AUTO", 6)) > 0 ) {
    		
    		String Tnow=DateUtil.getSystemTime().substring(2, 12);
    		String T5=Utilis.getIni(context,"SYS","SEASON", 5);
    		String T6=Utilis.getIni(context,"SYS","SEASON", 6);

    		if ( Utilis.toDouble(Tnow)-Utilis.toDouble(T5) > 5 || ( ! Tnow.equalsIgnoreCase(T5) && ! T6.equalsIgnoreCase("0") ) ){
    			Utilis.putIni(context,"SYS","SEASON", Tnow, 5);
    			Utilis.putIni(context,"SYS","SEASON", "0", 6);
    		
    			String mBankn=Utilis.getIni(context,"SYS","DEPT", 1)+Utilis.getIni(context,"SYS","DEPT", 2);
	
				//UID;QDEPTNO;QYEARS;LUPDATE;
	    		StringBuffer bfstr=new StringBuffer();StringBuffer bfstrF=new StringBuffer()  ;
	    		bfstr.append(Utilis.getIni(context,"SYS","IMPORT", 2));bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
	    		bfstr.append(mBankn);bfstr.append(";");bfstrF.append("QDEPTNO");bfstrF.append(";");
	    		bfstr.append(Utilis.getIni(context,"SYS","YEAR", 1)+Utilis.getIni(context,"SYS","YEAR", 2));bfstr.append(";"); bfstrF.append("QYEARS");bfstrF.append(";");
	    		bfstr.append(Utilis.getIni(context,"SYS","AUPDATE", 6));bfstrF.append("LUPDATE");
	    		
	    		Thread t=new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),18));t.start();
    	
    		}
    	}
    }

    /**
     * Posts a registration record (work 13) with a fixed UID followed by fourteen device, company
     * and department fields. It skips the online checks, and its handler only logs the reply.
     * String.split drops trailing empty strings, so an empty MOBIL (and an empty DEVICENO before
     * it) is simply not sent, while its name stays unpaired.
     */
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
        // MOBIL is the last pair, so neither string gets a trailing ';'.
        bfstrF.append("MOBIL");

        //--- 背景上傳
        t = new Thread(new DBCloud.sendPostRunnableQC(mContext,bfstr.toString(),bfstrF.toString(),13));
        t.start();
    }

    /**
     * Requests changed qcust rows (work 20) when CLOUD/AUTO 7 is non-zero. The throttle uses
     * SEASON 7 for time and SEASON 8 for the retry flag. On success the stamp goes to AUPDATE 7.
     */
    public static void aa0_aa1_auto_qcust(Context context)  {

        int of_line = Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT",3));
        if (!Utilis.haveInternet(context) || of_line==0) return;

        if (Utilis.toInt(Utilis.getIni(context,"CLOUD","AUTO",7))==0) {
            return ;
        }

        String Tnow = DateUtil.getSystemTime().substring(2,12);
        String T7 = Utilis.getIni(context,"SYS","SEASON",7);
        String T8 = Utilis.getIni(context,"SYS","SEASON",8);
        // TW is the numeric gap between Tnow and the last request. Example: 1010 - 1004 = 6 runs
        // at once, while a gap of 2 runs only when SEASON 8 is not "0" and Tnow differs from
        // SEASON 7.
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

    /**
     * Uploads qfact rows whose STATE is not '0' as <DEPT1+DEPT2>_aa0_qfact.csv, together with
     * their pictures. The file goes in the YEAR 6 folder, not the YEAR 7 folder of the qmacc and
     * form uploads. A successful file upload posts work 17, whose handler sets STATE '0' and
     * deletes STATE '2' rows.
     */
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
                    // Records here end with sepa and no SSSS marker. The last column skips chkStr,
                    // so a null last column is written as "null" and keeps its spaces.
                    for (int j=0;j<csExp.getColumnCount()-1;j++) {
                        mWdata = chkStr(csExp.getString(j));
                        bwH.write(mWdata + ";");
                    }

                    mWdata = csExp.getString(csExp.getColumnCount()-1);
                    bwH.write(mWdata + sepa);

                    //上傳圖片
                    String pPath = csExp.getString(csExp.getColumnIndex("PIC"));
                    // A picture is uploaded when its path has "cwbuyer" after the first character
                    // and does not contain "04.jpg". It goes to the mirrored FTP path.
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


    /**
     * Same steps as aa1_aa0_qfact, applied to qcust rows ordered by CUSTNO. A successful file
     * upload posts work 19, whose handler sets STATE '0' and deletes STATE '2' rows.
     */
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

    /**
     * Removes single quotes, backslashes, spaces and the four-character text "/r/n" (not a line
     * break), in that order; null is returned as null. Example: "a b'c" becomes "abc".
     */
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

    /**
     * Works like chkStr but also removes ';', and returns "Nn" for null or for a value left empty,
     * so the result is never empty and never splits into extra ';' fields. Example: " ; " loses
     * its spaces, then its ';', and comes back as "Nn".
     */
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

	
	/**
	 * Downloads serverFile into localFile and returns the FTP client's retrieve result. It returns
	 * false when the connect reply is not positive, the login fails or listFiles finds nothing at
	 * that path. IOExceptions reach the caller after logout and disconnect in finally.
	 */
	public static Boolean ftpDownloadAndSaveFile(Context mContext, String server, int portNumber, String user,
			String password, String serverFile, File localFile) throws IOException
	{
		FTPClient mFtp = null;
		Boolean status = false;
		
		// Creates the local folder first so the FileOutputStream can open. This relies on
		// localFile having a parent path.
		File entryDir = new File(localFile.getParent());
		if (!entryDir.exists()) entryDir.mkdirs(); 

		
		try{
			mFtp = new FTPClient();
			// The connect timeout is 50000 ms.
			mFtp.setConnectTimeout(50000);
			mFtp.connect(server, portNumber);
			int reply = mFtp.getReplyCode();
			if (FTPReply.isPositiveCompletion(reply)) {
				if( mFtp.login(user, password) )
				{	
					// Binary mode keeps zip, picture and UTF-8 bytes unchanged. Passive mode has
					// the client open the data connection to the server.
					mFtp.setFileType(mFtp.BINARY_FILE_TYPE);

					mFtp.enterLocalPassiveMode();
					OutputStream outputStream = null;
					try{
						// The remote file is listed before the output opens, so a missing remote
						// file leaves any existing local file untouched.
						FTPFile[] mFrFile = mFtp.listFiles(serverFile);
						if (mFrFile.length > 0){
							outputStream = new BufferedOutputStream(new FileOutputStream(localFile));
							status = mFtp.retrieveFile(serverFile, outputStream); 
						}
					}finally{
						if (outputStream != null){
							outputStream.close();
						}
					}
					
				}
			}
		} finally {
			if (mFtp != null){
				mFtp.logout();
				mFtp.disconnect();
			}
		}
		return status;
	}
	
	/**
	 * Uploads localFile to serverFile using the same connect, login and mode steps as the
	 * download. It returns false when localFile does not exist and otherwise returns the storeFile
	 * result; IOExceptions reach the caller.
	 */
	public static Boolean ftpUpdateFile(Context mContext, String server, int portNumber, String user,
			String password, String serverFile, File localFile) throws IOException {
		FTPClient mFtp = null;
		Boolean status = false;
		
		try {
			mFtp = new FTPClient();
			mFtp.setConnectTimeout(50000);
			mFtp.connect(server, portNumber);
			int reply = mFtp.getReplyCode();
			if (FTPReply.isPositiveCompletion(reply)) {
				if (mFtp.login(user, password)) {
					mFtp.setFileType(mFtp.BINARY_FILE_TYPE);
					mFtp.enterLocalPassiveMode();
					InputStream inputStream = null;
					try{
						// The stream is closed in finally, even when storeFile throws.
						if (localFile.exists()) {
							inputStream = new BufferedInputStream(new FileInputStream(localFile));
							status = mFtp.storeFile(serverFile, inputStream);
						}
					}finally{
						if (inputStream != null){
							inputStream.close();
						}
					}
				}
			}
		}finally {
			if (mFtp != null){
				mFtp.logout();
				mFtp.disconnect();
			}
		}
		return status;
	}

	/**
	 * Posts a picture request off the UI thread. When the reply contains "success", it downloads
	 * aa0_<DEPT1+DEPT2>.zip from the mirrored YEAR 7 FTP folder and unpacks it there.
	 */
	public static class sendPostRunnablePic implements Runnable {

		String[] bfstrs;
		String[] bfstrFs;
		String uriAPI = null;
		Context context = null;

		public sendPostRunnablePic(Context context, String strs, String strFs,
				String uri) {
			// Values and names are split on ';' and paired by index. split drops trailing empty
			// values, so the value array may be shorter than the names, but it must not be longer.
			String[] bfstrs = strs.split(";");
			String[] bfstrFs = strFs.split(";");
			this.bfstrs = bfstrs;
			this.bfstrFs = bfstrFs;
			this.uriAPI = uri;
			this.context = context;

		}

		@Override
		public void run() {
			// Runs on the worker thread. A null result, from a non-200 status or an exception, is
			// still sent to the handler.
			String result = sendPostDataToInternetPic(this.context, bfstrs, bfstrFs, uriAPI);

			// 宣告一個 Message 物件，用來向 UI Thread 溝通 , 標示此訊息
			mHandlerPic.obtainMessage(REFRESH_DATA, result).sendToTarget();
		}

		/**
		 * A no-argument Handler binds to the Looper of the thread that constructs this runnable.
		 * handleMessage, with its FTP download and unzip, therefore runs on that thread, not on
		 * the worker.
		 */
		@SuppressLint("HandlerLeak")
		Handler mHandlerPic = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String HresultPic = "";
				switch (msg.what) {

				case REFRESH_DATA:
					if (msg.obj instanceof String) {
						HresultPic = (String) msg.obj;
					}
					// A null result skips the download entirely.
					if (HresultPic != null)
					{
						// on success, fetch the department's zip over FTP and unpack it
						if (HresultPic.indexOf("success") >= 0) {
							// The zip name uses a lowercase "aa0_" prefix and DEPT 1 + DEPT 2. The
							// local and FTP paths follow the same root + YEAR 7 mirror as
							// ftpGetYear7.
							String AutoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 7) + File.separator + "aa0_" + Utilis.getIni(context, "SYS", "DEPT", 1)+ Utilis.getIni(context, "SYS", "DEPT", 2) + ".zip";
							File AutoFilepath = new File(AutoFile);
							
							String serverFile = AutoFile.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/", "/");
							try {
								Boolean status = ftpDownloadAndSaveFile(context, Utilis.getIni(context, "SYS", "IMPORT", 1),
										21, Utilis.getIni(context, "SYS", "IMPORT", 4), Utilis.getIni(context, "SYS", "IMPORT", 5), serverFile, AutoFilepath);
								if (status){
									// Unzips into the YEAR 7 folder only after a successful
									// download. IO and other exceptions are printed and dropped.
									Utilis.Unzip2(AutoFile, Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 7));
								}
								
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
			}
		};

		/**
		 * Builds a UTF-8 form body from the name/value pairs, posts it, and returns the body only
		 * on HTTP 200. Any other status or an exception returns null, and the connection manager
		 * is shut down in every case.
		 */
		private String sendPostDataToInternetPic(Context context, String[] strs,
				String[] Fstrs, String uri) {
			HttpPost httpRequest = new HttpPost(uri);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String strResult;

			for (int x = 0; x < strs.length; x++) {
				params.add(new BasicNameValuePair(Fstrs[x], strs[x]));
			}

			HttpClient httpclient = new DefaultHttpClient(); // HttpClient
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8"); // 將請求體放入
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest); // 取得HTTP回應
				if (httpResponse.getStatusLine().getStatusCode() == 200) // 若狀態碼為200 ok
				{
					strResult = EntityUtils.toString(httpResponse.getEntity()); // 取出回應字串
					return strResult;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
	}
	
	/**
	 * Posts a code-table download request, then rebuilds that table from the reply on the
	 * constructing thread's looper.
	 */
	public static class sendPostRunnable1 implements Runnable {

		String[] bfstrs;
		String[] bfstrFs;
		String uriAPI = null;
		Context context = null;

		public sendPostRunnable1(Context context, String strs, String strFs,
				String uri) {
			String[] bfstrs = strs.split(";");
			String[] bfstrFs = strFs.split(";");
			this.bfstrs = bfstrs;
			this.bfstrFs = bfstrFs;
			this.uriAPI = uri;
			this.context = context;

		}

		@Override
		public void run() {
			String result = sendPostDataToInternet1(bfstrs, bfstrFs, uriAPI);

			// 宣告一個 Message 物件，用來向 UI Thread 溝通 , 標示此訊息
			mHandler1.obtainMessage(REFRESH_DATA, result).sendToTarget();
		}

		@SuppressLint("HandlerLeak")
		Handler mHandler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// If obj is not a String, this default lacks the "table_" prefix, so nothing is
				// written.
				String Hresult1 = "130101";
				switch (msg.what) {

				case REFRESH_DATA:
					if (msg.obj instanceof String) {
						Hresult1 = (String) msg.obj;
					}
					if (Hresult1 != null)
					{
						// first line names the table, the following lines are its rows
						String[] DATA = Hresult1.split("\r\n");
						String tableName = "";
						String[] arrayField = null;
						int ii = 1;
						// The table name lies between the first and last '_' of the first line.
						// Example: "table_qc_color_1" gives "qc_color". Names containing
						// characters outside \w are refused, which keeps the text concatenated
						// into the SQL below a plain identifier.
						if (DATA[0].indexOf("table_") >= 0 && DATA[0].lastIndexOf("_") > DATA[0].indexOf("_")) {
							tableName = DATA[0].substring(DATA[0].indexOf("_") + 1, DATA[0].lastIndexOf("_"));
							if (DATA.length > 1 && tableName.matches("\\w+")) {
								// split with -1 keeps trailing empty fields, so the count is
								// exact. DATA[1] serves twice: its field count must equal the
								// table's column count before anything is deleted, and because ii
								// is 1 it is also the first row stored.
								arrayField = DATA[1].split(";", -1);
								SQLiteDatabase rdb = Utilis.getDB(context);
								Cursor rcs = rdb.rawQuery("select * from "+tableName, null);
								if (rcs.getColumnCount() == arrayField.length){
									// Every existing row is removed. Each reply line from DATA[1]
									// on is then inserted by column position; extra fields are
									// ignored and missing ones leave their columns unset.
									rdb.execSQL("delete from " + tableName);
									for (int i = ii; i < DATA.length; i++) {
										arrayField = DATA[i].split(";", -1);
										ContentValues valueB = new ContentValues();
										for (int ij = 0; ij < arrayField.length && ij < rcs.getColumnCount(); ij++) {
											valueB.put(rcs.getColumnName(ij),arrayField[ij]);
										}
										rdb.insert(tableName, null,valueB);
									}
								}
								rcs.close();
								rdb.close();
							}
							

						}
					}
					break;
				}
			}
		};

		/**
		 * Same UTF-8 form post as sendPostDataToInternetPic. It returns the body on HTTP 200 and
		 * null otherwise.
		 */
		private String sendPostDataToInternet1(String[] strs,
				String[] Fstrs, String uri) {
			HttpPost httpRequest = new HttpPost(uri);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String strResult;

			for (int x = 0; x < strs.length; x++) {
				params.add(new BasicNameValuePair(Fstrs[x], strs[x]));
			}

			HttpClient httpclient = new DefaultHttpClient(); // HttpClient
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8"); // 將請求體放入
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest); // 取得HTTP回應
				if (httpResponse.getStatusLine().getStatusCode() == 200) // 若狀態碼為200 ok
				{
					strResult = EntityUtils.toString(httpResponse.getEntity()); // 取出回應字串
					return strResult;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
	}
	
	/**
	 * Asks the host for its nine code-table update stamps. For each stamp that differs from the
	 * local list in SYS/ALBUN 9, it either uploads that table row by row (work 0) or requests its
	 * download (any other work). The uriAPI field starts as the stamp request's address, and the
	 * handler overwrites it with each table's script.
	 */
	public static class sendPostRunnable implements Runnable {

		// 要發送的POST內容
		String[] bfstrs;
		String[] bfstrFs;
		String uriAPI = null;
		int work = 0;
		Context context = null;

		// 建構元，謹傳入要發送的POST內容;
		public sendPostRunnable(Context context, String strs, String strFs,
				String uri, int work) {
			String[] bfstrs = strs.split(";");
			String[] bfstrFs = strFs.split(";");

			this.bfstrs = bfstrs;
			this.bfstrFs = bfstrFs;
			this.uriAPI = uri;
			this.context = context;
			this.work = work;
		}

		@Override
		public void run() {

			// Posts to the constructor's uri; the handler changes uriAPI only after this call has
			// returned.
			String result = sendPostDataToInternet(bfstrs, bfstrFs);

			// 宣告一個 Message 物件，用來向 UI Thread 溝通 , 標示此訊息
			mHandler.obtainMessage(REFRESH_DATA, result).sendToTarget();
		}

		// 必須重寫Handler 接收到訊息後要做的行為
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A non-String obj leaves this default, which has no ';' and so fails the
				// nine-field check.
				String Hresult = "130101999999";
				String[] ServerUPD = null;
				String[] ClientUPD = null;
				switch (msg.what) {

				case REFRESH_DATA:
					if (msg.obj instanceof String) {
						Hresult = (String) msg.obj;
					}
					if (Hresult != null)
					{
						// compare the server's update stamps with the local ones, table by table
						ServerUPD = Hresult.split(";");
						ClientUPD = Utilis.getIni(context, "SYS", "ALBUN", 9)
								.split(",");
						String mUid = Utilis.getIni(context, "SYS", "IMPORT", 2);
						String uriAPIpath = "http://"+Utilis.getIni(context, "SYS", "IMPORT", 1)+ "/" + Utilis.getIni(context, "SYS", "IMPORT", 2);
						if (ServerUPD.length == 9) {
							SQLiteDatabase sdb = Utilis.getDB(context);
							Cursor scs = null;
							for (int x = 0; x < ServerUPD.length; x++) {
								// Only differing stamps trigger work; equal stamps are skipped.
								if (!ServerUPD[x].equalsIgnoreCase(ClientUPD[x])) {

									switch (x) {
									case 0:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_country_ninsert.php";
											scs = sdb.rawQuery(
													"select * from qc_country order by _ID",
													null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_country_download.php";
										}
										break;
									case 1:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_type_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_type order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_type_download.php";
										}
										break;
									case 2:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_color_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_color order by NO",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_color_download.php";
										}
										break;
									case 3:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_size_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_size order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_size_download.php";
										}
										break;
									case 4:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_defpri_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_defpri order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_defpri_download.php";
										}
										break;
									case 5:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_quality_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_quality order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_quality_download.php";
										}										
										break;
									case 6:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_wash_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_wash order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_wash_download.php";
										}									
										break;
									case 7:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_macc_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_macc order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_macc_download.php";
										}										
										break;
									case 8:
										if (work == 0) {
											uriAPI = uriAPIpath
													+ "/qc_ppri_ninsert.php";
											scs = sdb
													.rawQuery(
															"select * from qc_ppri order by _ID",
															null);
										} else {
											uriAPI = uriAPIpath
													+ "/qc_ppri_download.php";
										}										
										break;
									}

									// An upload leaves the local stamps unchanged. A download
									// sends the old local stamp ClientUPD[x] and at once stores
									// the server stamp in ALBUN slot x+1. Example: x = 2 (color)
									// sends ID "3" and writes ALBUN 3.
									if (work == 0) {										
										mainTain_qc(context, scs, mUid, uriAPI);
									} else {
										download_qc(context, mUid,""+(x + 1),  ClientUPD[x], uriAPI);
										Utilis.putIni(context, "SYS", "ALBUN",
												ServerUPD[x], (x + 1)); // 寫入
									}

								}
							}
							if (scs != null) {
								scs.close();
							}
							sdb.close();
						}
					}
					break;
				}
			};
		};

		// 發送POST
		private String sendPostDataToInternet(String[] strs,
				String[] Fstrs) {
			// Uses the uriAPI field as the constructor set it.
			HttpPost httpRequest = new HttpPost(uriAPI);

			// 將要傳遞的變數資料設置好
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String strResult;

			for (int x = 0; x < strs.length; x++) {
				params.add(new BasicNameValuePair(Fstrs[x], strs[x])); // 添加要傳遞的參數
			}

			HttpClient httpclient = new DefaultHttpClient(); // HttpClient
			try {

				HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8"); // 將請求體放入
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest); // 取得HTTP回應
				if (httpResponse.getStatusLine().getStatusCode() == 200) // 若狀態碼為200 ok
				{
					strResult = EntityUtils.toString(httpResponse.getEntity()); // 取出回應字串
					return strResult;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;

		}
	}

    /**
     * Posts one request chosen by work off the UI thread and applies the reply on the main looper.
     * work picks both the script and, in mHandlerQC, what happens to the reply.
     */
    public static class sendPostRunnableQC implements Runnable {
        String uriAPI = null; //伺服器網址變數
        Context context;
        int work = 0;
        String[] bfstrs,bfstrFs;
        String tableName = null;
        String result = null; // the host's reply, once run() has sent the post
        public ProgressDialog myDialog=null; //進度對話盒

        /**
         * Splits both strings on ';' for index pairing. Work 21 shows a spinner here, so it must
         * be constructed on a thread that can show a dialog; run() dismisses it.
         */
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
                // The first switch sets the table name for code-table works 1-8 and 69, and the
                // address for works 9, 21 and 27. The second switch covers the rest. A work named
                // in neither switch leaves uriAPI null.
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
                // Work 0 is the only case that depends on neither the first switch nor the table
                // name.
                case 0:
                    uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) +
                            File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) +
                            File.separator + "qc_each_del.php";
                    break;
                case 10://============================= 揀貨憑證
                    // Work 10 takes its host from value 4 and its folder from value 0 of the
                    // payload, not from SYS/IMPORT, so its caller must send at least five values.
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
                    // Work 13 goes to a fixed host and folder rather than SYS/IMPORT 1 and 2.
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

            // A blocking post on this worker thread. The reply is kept in the result field as well
            // as in the message.
            result = sendPostDataToInternetQC(bfstrs, bfstrFs);

            mHandlerQC.obtainMessage(REFRESH_DATA, result).sendToTarget();

            // The dialog is dismissed once the reply has been queued, which can happen before the
            // handler has applied it.
            if(work == 21){
                myDialog.dismiss();
            }
        }

        /*
         * Reply of the cloud host to this work, on the main looper. <endpoint> = the called script's
         * name without ".php" (the last part of uriAPI); a reply without "<endpoint>_okok" (or no
         * reply: HTTP error, no connection) is a failure.
         *
         * Uploads and code tables (0, 1-8, 69, 9, 10, 15, 17, 19, 24): "<endpoint>_okok;SSSS\r\n".
         *   9  qhead TR<>'Y0' and (ISCONFIRM or ISCHECK 'Y') -> TR 'Y0'; a TR 'Y2' head stays, so its number is not given again.
         *   15 qmacc TR<>'Y0' -> TR 'Y0'; qmacc TR 'Y2' deleted.
         *   17/19 qfact/qcust STATE<>'0' -> STATE '0'; STATE '2' deleted.
         *   24 qpandn (qmtrio.sdb) of USER=WHO and PNDNADAY=DDATE -> TR 'Y' (uploaded).
         *   0, 1-8, 69, 10 only a Toast (a code-table row waits for the next qc_*_download); 9 a Toast too.
         * Downloads (11, 12, 14, 18, 20, 21): "<endpoint>_okok;<stamp>;<file>[;<file2>];SSSS\r\n"
         *   <stamp>: the host's new update stamp (yyMMddHHmmss), stored in the SYS/AUPDATE slot that
         *   the request sent as LUPDATE (11->1, 12->3, 14->2, 18->6, 20->7; 21 sends none, its
         *   stamp is not stored). <file>: a file name (no folder) that the host put in the FTP
         *   folder mirroring SYS/YEAR 7 (local "<root>/cwbuyer/X" is FTP "/X"); left out when there
         *   are no rows. Files are UTF-8 records "f1;f2;...;fn;SSSS\r\n", "null" is stored as "0".
         *   11 qdetail, 14 qmacc, 18 qfact, 20 qcust: <file> holds one field per local column in
         *      "select *" order (as the upload CSVs; an _ID/MID value is ignored). A row replaces
         *      the local rows with the same key (qdetail GOODSNO+BATCH, qmacc DEPTNO+FORMDATE+CTIME,
         *      qfact FACTNO, qcust CUSTNO); qmacc TR 'Y2' / qfact, qcust STATE '2' rows are only
         *      deleted, the others stored with TR 'Y0' / STATE '0' (qdetail as sent).
         *   12, 21 forms: <file> = qhead rows in QHEAD_CLOUD order, <file2> = qitems rows in
         *      QITEMS_CLOUD order (those of aa1_aa0_update_GVO). A head replaces the form (head and
         *      lines with its FORMNO and QKIND's first digit); a TR 'Y2' head is kept as it came (the
         *      deleted form's mark), others are stored with TR 'Y0', their lines are added with TR 'Y0'.
         *   A failed download leaves the stamp and sets the request's SYS/SEASON flag slot
         *   (11->2, 12->4, 14->6, 18->6, 20->8) to "1", so the next call retries without the wait.
         * 50: "aa0_aa1_auto_hi_orny_n_okok;SSSS\r\n"; aa1_aa0_update_GVO then fetches
         *   AA0_<DEPT1+DEPT2>_QHEAD_GVO.csv / _QITEMS_GVO.csv from the same FTP folder.
         * 13 (vendor), 16, 22 and the table set-ups 23, 25, 26, 27, 29, 44: the reply is only logged.
         */
        @SuppressLint("HandlerLeak")
        Handler mHandlerQC = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String HresultQC = null;
                if (msg.what != REFRESH_DATA) return;
                if (msg.obj instanceof String) {
                    HresultQC = (String) msg.obj;
                }
                Log.i("DOWNLOAD_5_mHandlerQC", work + "==>" + HresultQC);
                // Example: uriAPI ".../aa1_aa0_qcust.php" gives the marker "aa1_aa0_qcust_okok",
                // and okokFields returns null when the reply lacks it.
                String[] reply = okokFields(HresultQC, uriAPI.substring(uriAPI.lastIndexOf("/") + 1).replace(".php", "") + "_okok");
                SQLiteDatabase db;
                int n;
                switch (work) {
                    case 0:
                        Toast.makeText(context, (reply != null) ? "雲端資料已刪除" : "雲端資料刪除失敗", Toast.LENGTH_SHORT).show();
                        break;
                    case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 69:
                        Toast.makeText(context, (reply != null) ? "雲端資料已更新" : "雲端資料更新失敗", Toast.LENGTH_SHORT).show();
                        break;
                    case 10:
                        Toast.makeText(context, (reply != null) ? "揀貨憑證已上傳" : "揀貨憑證上傳失敗", Toast.LENGTH_SHORT).show();
                        break;
                    case 9:
                        Toast.makeText(context, (reply != null) ? "雲端資料已更新" : "雲端資料更新失敗", Toast.LENGTH_SHORT).show();
                        if (reply != null) {
                            db = Utilis.getDB(context);
                            db.execSQL("update qhead set TR=? where TR<>? and TR<>? and (ISCONFIRM=? or ISCHECK=?)", new Object[]{"Y0", "Y0", "Y2", "Y", "Y"});
                            db.close();
                        }
                        break;
                    case 15:
                        if (reply != null) {
                            db = Utilis.getDB(context);
                            // The update runs first and the delete second. Since the update skips
                            // Y2, the delete still finds those rows.
                            db.execSQL("update qmacc set TR=? where TR<>? and TR<>?", new Object[]{"Y0", "Y0", "Y2"});
                            db.execSQL("delete from qmacc where TR=?", new Object[]{"Y2"});
                            db.close();
                        }
                        break;
                    case 17:
                    case 19:
                        if (reply != null) {
                            String table = (work == 17) ? "qfact" : "qcust";
                            db = Utilis.getDB(context);
                            // table is one of two fixed names picked by work, never text taken
                            // from the reply.
                            db.execSQL("update " + table + " set STATE=? where STATE<>? and STATE<>?", new Object[]{"0", "0", "2"});
                            db.execSQL("delete from " + table + " where STATE=?", new Object[]{"2"});
                            db.close();
                        }
                        break;
                    case 24:
                        File fileQmtrio = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cwbuyer/data/20123/qmtrio.sdb");
                        // Runs only while the separate database file exists. bfstrs[2] and
                        // bfstrs[3] are the WHO and DDATE values of aa1_aa0_pan_update, and the
                        // update filters on user and day only.
                        if (reply != null && bfstrs.length > 3 && fileQmtrio.exists()) {
                            SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                            pdb.execSQL("update qpandn set TR=? where USER=? and PNDNADAY=?", new Object[]{"Y", bfstrs[2], bfstrs[3]});
                            pdb.close();
                        }
                        break;
                    case 11:
                        // replyTable runs first, and its boolean drives replyStamp. True stores
                        // reply[1] in AUPDATE 1; false sets SEASON 2 to "1".
                        replyStamp(context, reply, replyTable(context, reply, "qdetail", new String[]{"GOODSNO", "BATCH"}, null, null, null), 1, 2);
                        break;
                    case 12:
                        // replyForms returns -1 on failure, so >= 0 turns its count into success.
                        // Zero forms still counts as success and stores the stamp in AUPDATE 3.
                        replyStamp(context, reply, replyForms(context, reply) >= 0, 3, 4);
                        break;
                    case 14:
                        replyStamp(context, reply, replyTable(context, reply, "qmacc", new String[]{"DEPTNO", "FORMDATE", "CTIME"}, "TR", "Y2", "Y0"), 2, 6);
                        break;
                    case 18:
                        // The stamp slot and flag slot are both 6, but in different keys: AUPDATE
                        // 6 and SEASON 6.
                        replyStamp(context, reply, replyTable(context, reply, "qfact", new String[]{"FACTNO"}, "STATE", "2", "0"), 6, 6);
                        break;
                    case 20:
                        replyStamp(context, reply, replyTable(context, reply, "qcust", new String[]{"CUSTNO"}, "STATE", "2", "0"), 7, 8);
                        break;
                    case 21:
                        // Work 21 stores no stamp. n is the number of heads written, shown to the
                        // user.
                        n = replyForms(context, reply);
                        Toast.makeText(context, (n >= 0) ? "單據下載完成: " + n + " 筆" : "單據下載失敗", Toast.LENGTH_LONG).show();
                        break;
                    case 50:
                        if (reply != null) {
                            // aa1_aa0_update_GVO runs here on the main looper, its FTP transfers
                            // included.
                            aa1_aa0_update_GVO(context, Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2));
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * params holds the values and value the names, as the constructor built them, and pairs
         * are made by index over the values. Returns null on any non-200 status or an exception.
         */
        private String sendPostDataToInternetQC(String[] params, String[] value) {
            String strResult = null;
            HttpPost httpRequest = new HttpPost(uriAPI);

            List<NameValuePair> params_data = new ArrayList<NameValuePair>();

            for(int x = 0; x < params.length; x++)
                params_data.add(new BasicNameValuePair(value[x], params[x]));


            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params_data, "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return strResult;
        }

    }

    // Column order of the qhead / qitems records of the cloud's form files (works 12, 21), the
    // order aa1_aa0_update_GVO reads for work 50.
    private static final String[] QHEAD_CLOUD = {"TR","ID","QKIND","FORMNO","HANDNO","FORMDATE","CREATEDATETIME","ISCONFIRM","ISCHECK",
            "ISLIST","EMPID","EMPNAME","USER","USERNAME","TRADETYPE","DEPTNO","ORDCASH","ORDCARD","CASH","CARD",
            "ATOT","ORDDATE","FINEDATE","ASUM","BSUM","BILLRATE","COSTS","TURESUM","DISMONEY","BANKNO",
            "BANKNAME","ATM","ATMDATE","TRCASH","PS","PS1","PS2"};
    /**
     * QHEAD_CLOUD has 37 names and this array 53, with PIC at index 48. replyForms skips records
     * of any other length.
     */
    private static final String[] QITEMS_CLOUD = {"TR","ID","QKIND","FORMNO","HANDNO","FORMDATE","CREATEDATETIME","ISCONFIRM","ISCHECK",
            "EMPID","EMPNAME","USER","USERNAME","TRADETYPE","DEPTNO","GOODSNO","GOODSNOS","SOURCENO","UNIT1","UNIT2",
            "UNIT","UNITPRICE","DISCOUNT","ACOST","RATE","RATEPRICE","REALSUM","SUBPRICE","P0","P1",
            "P2","P3","P4","P5","COLOR","SIZE","ORDDATE","FINEDATE",
            "BATCH","SUPPLY","GOODSTYPE","GOODSNAME","COLORS","SIZES","UNIT10","UNIT20",
            "UNIT30","UNIT40","PIC","PS","SEASON","COUNTRY","YEAR"};

    /** The ";" fields of a reply from its marker up to "SSSS" ([0] = marker), or null without the marker. */
    static String[] okokFields(String reply, String marker) {
        // Example: "x aa_okok;2401;f.csv;SSSS\r\n" is cut to "aa_okok;2401;f.csv;", and split
        // drops the trailing empty part, giving {"aa_okok", "2401", "f.csv"}.
        if (reply == null || reply.indexOf(marker) < 0) return null;
        String s = reply.substring(reply.indexOf(marker));
        if (s.indexOf("SSSS") >= 0) s = s.substring(0, s.indexOf("SSSS"));
        return s.trim().split(";");
    }

    /** After a download: the new stamp into SYS/AUPDATE slot nStamp, or on failure "1" into the SYS/SEASON flag slot nFlag. */
    private static void replyStamp(Context context, String[] reply, boolean ok, int nStamp, int nFlag) {
        // ok can be true only for a non-null reply, because replyTable and replyForms both fail on
        // null. An empty or missing stamp keeps the old one. Example: {"m_okok", "2401"} with
        // nStamp 7 writes "2401" into AUPDATE 7.
        if (ok) {
            if (reply.length > 1 && reply[1].length() > 0) {
                Utilis.putIni(context, "SYS", "AUPDATE", reply[1], nStamp);
            }
        } else {
            Utilis.putIni(context, "SYS", "SEASON", "1", nFlag);
        }
    }

    /** Fetches a file named in a reply from the FTP folder that mirrors SYS/YEAR 7; null when it fails. */
    private static File ftpGetYear7(Context context, String name) {
        // Example: with YEAR 7 as "/cwbuyer/up" and name "a.csv", it fetches FTP /up/a.csv into
        // <root>/cwbuyer/up/a.csv. It returns null on a false result, a missing file or any
        // exception.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String FileL = root + Utilis.getIni(context, "SYS", "YEAR", 7) + File.separator + name;
        File localFile = new File(FileL);
        String serverFile = FileL.replace(root + "/cwbuyer/", "/");
        try {
            if (ftpDownloadAndSaveFile(context, Utilis.getIni(context, "SYS", "IMPORT", 1), 21,
                    Utilis.getIni(context, "SYS", "IMPORT", 4), Utilis.getIni(context, "SYS", "IMPORT", 5),
                    serverFile, localFile) && localFile.exists()) {
                return localFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The records "f1;...;fn;SSSS\r\n" of a UTF-8 file, each as its n fields. */
    private static List<String[]> readRecords(File file) {
        // A null file gives an empty list. A read error keeps whatever text was read before it and
        // still splits that text.
        List<String[]> rows = new ArrayList<String[]>();
        if (file == null) return rows;
        StringBuffer buffers = new StringBuffer();
        try {
            Reader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            char[] chars = new char[4096];
            int n;
            while ((n = in.read(chars)) > -1) {
                buffers.append(chars, 0, n);
            }
            in.close();
        } catch (IOException e) {
            Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
        }
        // Example: "a;b;;SSSS\r\nc;d;e;SSSS\r\n" gives the records "a;b;;" and "c;d;e;", which
        // become {"a","b",""} and {"c","d","e"}. A part without a trailing ';', such as a fragment
        // after the last marker, is dropped.
        String[] records = buffers.toString().split("SSSS\r\n");
        for (int i = 0; i < records.length; i++) {
            if (records[i].endsWith(";")) {
                rows.add(records[i].substring(0, records[i].length() - 1).split(";", -1));
            }
        }
        return rows;
    }

    /**
     * Case-insensitive search for name; returns -1 when it is absent.
     */
    private static int colIndex(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    /** A record as column values: "null" becomes "0", picture paths move onto this device's storage, _ID/MID are left to the table. */
    private static ContentValues rowValues(String[] names, String[] row) {
        // Changes row in place: "null" fields become "0" and picture paths are rewritten, and
        // callers read row again afterwards. Example: "/x/cwbuyer/p/a.jpg" in PIC becomes root +
        // "/cwbuyer/p/a.jpg". names and row must have the same length, which callers check first.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        ContentValues value = new ContentValues();
        for (int i = 0; i < names.length; i++) {
            if ((row[i] == null) || (row[i].equalsIgnoreCase("null"))) {
                row[i] = "0";
            }
            if ((names[i].equalsIgnoreCase("PIC") || names[i].equalsIgnoreCase("PICTURE")) && row[i].indexOf("/cwbuyer/") > 0) {
                row[i] = root + row[i].substring(row[i].indexOf("/cwbuyer/"));
            }
            // _ID and MID are left out of the values, so an insert never takes them from the file.
            if (!names[i].equalsIgnoreCase("_ID") && !names[i].equalsIgnoreCase("MID")) {
                value.put(names[i], row[i]);
            }
        }
        return value;
    }

    /**
     * Works 11/14/18/20: fetches the reply's file and writes its rows into table (fields in the
     * table's column order), each replacing the rows with the same keys. A row whose markCol is
     * delVal is only deleted; the others get markCol = keepVal. False when the download failed.
     */
    private static boolean replyTable(Context context, String[] reply, String table, String[] keys,
                                      String markCol, String delVal, String keepVal) {
        // A null reply means failure. A reply without a file name (fewer than three fields, or an
        // empty third) means no rows and counts as success.
        if (reply == null) return false;
        if (reply.length < 3 || reply[2].length() == 0) return true;
        File file = ftpGetYear7(context, reply[2]);
        if (file == null) return false;
        List<String[]> rows = readRecords(file);
        SQLiteDatabase db = Utilis.getDB(context);
        try {
            // limit 0 reads only the column names, which fix both the expected field count and the
            // field order.
            Cursor cs = db.rawQuery("select * from " + table + " limit 0", null);
            String[] names = cs.getColumnNames();
            cs.close();
            int mark = (markCol == null) ? -1 : colIndex(names, markCol);
            StringBuffer where = new StringBuffer();
            // Example: keys {DEPTNO, FORMDATE, CTIME} give "DEPTNO=? and FORMDATE=? and CTIME=?".
            for (int k = 0; k < keys.length; k++) {
                where.append((k == 0) ? "" : " and ").append(keys[k]).append("=?");
            }
            db.beginTransaction();
            try {
                for (String[] row : rows) {
                    // Rows whose field count differs from the table's column count are skipped.
                    if (row.length != names.length) continue;
                    // rowValues runs before the key arguments are read, so a key sent as "null"
                    // matches local rows whose key is "0".
                    ContentValues value = rowValues(names, row);
                    String[] args = new String[keys.length];
                    for (int k = 0; k < keys.length; k++) {
                        int x = colIndex(names, keys[k]);
                        args[k] = (x >= 0) ? row[x] : "";
                    }
                    // Each row first removes every local row with the same keys, so duplicates in
                    // the file leave only the last one. A key column missing from the table is
                    // matched against an empty string.
                    db.delete(table, where.toString(), args);
                    // Example for qmacc: TR "Y2" only deletes, while TR "Y1" is stored as "Y0".
                    // Without markCol (qdetail), rows are stored as sent.
                    if (mark >= 0 && row[mark].equalsIgnoreCase(delVal)) continue;
                    if (mark >= 0) value.put(names[mark], keepVal);
                    db.insert(table, null, value);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // An exception rolls back every row of this file and is logged. The method still
            // returns true because the file was fetched.
            Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
        }
        db.close();
        return true;
    }

    /**
     * Works 12/21: fetches the reply's qhead file ([2]) and qitems file ([3]) and writes the forms
     * (as aa1_aa0_update_GVO does). Returns the number of heads written, or -1 when a download failed.
     */
    private static int replyForms(Context context, String[] reply) {
        // Fetches both named files before opening the database. Heads are then written, each
        // replacing its form, and lines are added, all inside one transaction.
        if (reply == null) return -1;
        File fileH = null, fileI = null;
        // Either file may be absent from the reply. A named file that cannot be fetched fails the
        // whole call before any database change.
        if (reply.length > 2 && reply[2].length() > 0) {
            fileH = ftpGetYear7(context, reply[2]);
            if (fileH == null) return -1;
        }
        if (reply.length > 3 && reply[3].length() > 0) {
            fileI = ftpGetYear7(context, reply[3]);
            if (fileI == null) return -1;
        }
        List<String[]> heads = readRecords(fileH);
        List<String[]> items = readRecords(fileI);
        int n = 0;
        SQLiteDatabase db = Utilis.getDB(context);
        db.beginTransaction();
        try {
            for (String[] head : heads) {
                if (head.length != QHEAD_CLOUD.length) continue;
                // Example: QKIND "21" gives "2%", so the form's heads and lines of every QKIND
                // starting with "2" are replaced. An empty QKIND gives "%", which matches every
                // kind for that FORMNO.
                String kind = ((head[2].length() > 0) ? head[2].substring(0, 1) : "") + "%";
                db.execSQL("delete from qhead where FORMNO=? and QKIND LIKE ?", new Object[]{head[3], kind});
                db.execSQL("delete from qitems where FORMNO=? and QKIND LIKE ?", new Object[]{head[3], kind});
                ContentValues value = rowValues(QHEAD_CLOUD, head);
                // TR is set after rowValues: a Y2 head keeps Y2 as the deleted form's mark, and
                // any other head gets Y0.
                value.put("TR", head[0].equalsIgnoreCase("Y2") ? "Y2" : "Y0");
                db.insert("qhead", null, value);
                n++;
            }
            // Lines are only inserted. The head loop already cleared the old lines of each form in
            // the head file; lines of other forms are added beside any existing ones.
            for (String[] item : items) {
                if (item.length != QITEMS_CLOUD.length) continue;
                ContentValues value = rowValues(QITEMS_CLOUD, item);
                value.put("TR", "Y0");
                db.insert("qitems", null, value);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
        } finally {
            db.endTransaction();
        }
        db.close();
        return n;
    }
}
