package com.example.pupumeow.test.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DBCloud {

		
    /**
     * Exports qmacc rows whose TR is not 'Y0' to a CSV and uploads any matching row pictures. It
     * then uploads the CSV and, on success, posts UID, QDEPT and QYEARS.
     */
    public static void aa1_aa0_update_qmacc(final Context context) {
    	int of_line = Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT", 3));
    	
    	// Does nothing when offline or when SYS/IMPORT item 3 is 0.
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
   				
   				// Maps the local path to the server path by swapping the storage root plus
   				// "/cwbuyer/" for "/". For example, "<root>/cwbuyer/x/A1_aa0_QMACC.csv" becomes
   				// "/x/A1_aa0_QMACC.csv". If the import folder lies outside cwbuyer, the path is
   				// left unchanged.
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
   						
   						// Every field ends with ';', and "SSSS" plus CRLF closes the row. For
   						// example, fields A and B give "A;B;SSSS\r\n".
   						bwH.write("SSSS"+sepa);

   						// upload the row's picture when it lies under the cwbuyer folder
   						String mPic = csExp.getString(csExp.getColumnIndex("PIC"));
   						// A match at index 0 counts as absent for both tests. The path must hold
   						// "cwbuyer" after its first character, and "drawable/icon" must be missing
   						// or sit at index 0.
   						if (mPic != null && (mPic.indexOf("cwbuyer") > 0) && (mPic.indexOf("drawable/icon") <=0)) {
   							String serverFileI=mPic.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cwbuyer/","/");  						
	   							File pFile = new File(mPic); 
	   							// A failed picture upload is only logged, so the remaining rows
	   							// and the CSV upload still go ahead.
	   							try{
	   								// Port 21 is the FTP control port. IMPORT items 1, 4 and 5
	   								// supply the remaining connection values.
	   								ftpUpdateFile(context,Utilis.getIni(context,"SYS","IMPORT", 1),21, Utilis.getIni(context,"SYS","IMPORT", 4),Utilis.getIni(context,"SYS","IMPORT", 5),serverFileI,pFile);
	   							}catch (IOException e) {
	   							    e.printStackTrace();
	   							}
   						}
   						
   						csExp.moveToNext();
   						
   					}
   					bwH.close();
   					// Stays false when the upload throws, which leads to the "Fail" toast.
   					Boolean nFile=false;

   					try{
		    			    	    nFile=ftpUpdateFile(context,Utilis.getIni(context,"SYS","IMPORT", 1),21, Utilis.getIni(context,"SYS","IMPORT", 4),Utilis.getIni(context,"SYS","IMPORT", 5),serverFileH,hFile);

   						}catch (IOException e) {
   						    e.printStackTrace();
   						}
   						if (nFile == true){
   							StringBuffer bfstr=new StringBuffer();StringBuffer bfstrF=new StringBuffer()  ;
   							// The value and field-name lists are parallel and in the same order.
   							// The last name has no trailing ';'.
   							bfstr.append(Utilis.getIni(context,"SYS","IMPORT", 2));bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
   							bfstr.append(mBankn);bfstr.append(";");bfstrF.append("QDEPT");bfstrF.append(";");	
   							bfstr.append(Utilis.getIni(context,"SYS","YEAR", 1)+Utilis.getIni(context,"SYS","YEAR", 2));bfstrF.append("QYEARS");

   							// The post runs on its own thread with request code 15. This method
   							// returns without waiting for it.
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
		    // Creates the database file if it does not exist.
		    pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
		    
    		String sepa="\r\n";
    		StringBuffer bufQ=new StringBuffer();
 
   			bufQ.delete(0,bufQ.toString().length());
   			//HEAD
   			
   			bufQ.append("select * from qpandn");
   			bufQ.append(" where USER=? and PNDNADAY=? and PNDNFKIND=?");
   			bufQ.append(" order by PNDNADAY,USER,GOODSNO,ID ");

   			// All three filters are bound as strings, so nDept is compared in its decimal text
   			// form.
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
   						bfstr.append(Utilis.getIni(context,"SYS","IMPORT", 2));bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
   						bfstr.append(mBankn);bfstr.append(";");bfstrF.append("QDEPT");bfstrF.append(";");
   						
	   						bfstr.append(mWho);bfstr.append(";");bfstrF.append("WHO");bfstrF.append(";");	
	   						bfstr.append(Ddate);bfstr.append(";");bfstrF.append("DDATE");bfstrF.append(";");
   						
   						bfstr.append(Utilis.getIni(context,"SYS","YEAR", 1)+Utilis.getIni(context,"SYS","YEAR", 2));bfstrF.append("QYEARS");
   						// Sends UID, QDEPT, WHO, DDATE and QYEARS with request code 24.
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
     * Exports confirmed or checked qhead rows not tagged 'Y0', plus every 'Y2' row. Item rows for
     * each head go to a second file.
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
   				String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()
   						+"/cwbuyer/","/");
   				// Replaces every "qhead" in the path, not just the file name.
   				// "/x/A1_aa0_qhead.csv" becomes "/x/A1_aa0_qitems.csv".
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
   						// Heads whose column 0 is "Y2" get no item rows. Column 3 is the key
   						// matched against qitems.FORMNO.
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
		    			    	    // Items go up before the head, and nFile keeps only the head
		    			    	    // result. If the items upload throws, the head upload in the
		    			    	    // same try is skipped and "Fail" is shown.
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
   						// Sends request code 9.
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
     * Also needs CLOUD/AUTO item 6 above 0 before anything is sent.
     */
    public static void aa0_aa1_auto_qfact(Context context) {

    	int of_line = Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT", 3));
    	
    	if (Utilis.haveInternet(context) && of_line != 0 && Utilis.toInt(Utilis.getIni(context,"CLOUD","AUTO", 6)) > 0 ) {
    		
    		// Keeps characters 2 to 11 of the system time as the stamp.
    		String Tnow=DateUtil.getSystemTime().substring(2, 12);
    		String T5=Utilis.getIni(context,"SYS","SEASON", 5);
    		String T6=Utilis.getIni(context,"SYS","SEASON", 6);

    		// Runs when the stamp has moved on by more than 5 in numeric terms, or when it differs
    		// at all while SEASON item 6 is not "0". Writing "0" to item 6 below means the second
    		// test cannot fire again until item 6 changes.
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
	    		
	    		// Sends UID, QDEPTNO, QYEARS and LUPDATE with request code 18.
	    		Thread t=new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),18));t.start();
    	
    		}
    	}
    }
}
