package com.example.pupumeow.test.lib;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;
import java.io.File;

// Helpers that build semicolon-separated upload payloads (values plus matching field names)
// from settings and cursor rows, then start background threads to post them.
public class DBCloud {

    protected static final int REFRESH_DATA = 0x00000001;


    /**
     * Each row from the cursor's current position onward becomes one payload and its own thread,
     * so the cursor must start before the first row or earlier rows are skipped.
     */
    private static void mainTain_qc(Context context,Cursor cs,String gUid,String uriAPI)
	{
		if(cs.getCount()>0){
			while(cs.moveToNext()){
				StringBuffer bfstr=new StringBuffer();
	            StringBuffer bfstrF=new StringBuffer();
	            bfstr.append(gUid);bfstr.append(";");
	            bfstrF.append("UID");bfstrF.append(";");    
	            // All columns but the last get a trailing ";", and the last is added bare, so
	            // values and names stay aligned one for one. A cursor with no columns would reach
	            // getString(-1).
	            for(int x=0;x<((cs.getColumnCount())-1);x++){
	            	// Fields are matched by position, so a value containing ";" would shift every
	            	// later field against its name.
	            	bfstr.append(cs.getString(x));bfstr.append(";");
	                bfstrF.append(cs.getColumnName(x));bfstrF.append(";");
	            }
	            bfstr.append(cs.getString(cs.getColumnCount()-1));
	            bfstrF.append(cs.getColumnName(cs.getColumnCount()-1));
	            // This catch only covers creating and starting the thread; failures inside the
	            // post happen on the new thread and never reach here.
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
     * Sends UID, ID and LUPDATE in that order. The Toast needs a Looper thread, so call this from
     * the UI thread.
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
     * Runs only when online, IMPORT slot 3 is nonzero and CLOUD AUTO slot 1 is above 1.
     */
    public static void aa0_aa1_auto_qdetail_n(Context context){
		int of_line=Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT",3));
		if(Utilis.haveInternet(context) && of_line!=0){
			if(Utilis.toInt(Utilis.getIni(context,"CLOUD","AUTO",1))>1 ){
				// Needs a system time string of at least 12 characters; characters 2 to 11 give a
				// 10-character stamp that is compared both as a number and as text.
				String Tnow=DateUtil.getSystemTime().substring(2,12);
				String T1=Utilis.getIni(context,"SYS","SEASON",1);
				String T2=Utilis.getIni(context,"SYS","SEASON",2);
				// Sends if the stamp moved more than 5 past SEASON slot 1, or if it changed at all
				// while slot 2 is not "0".
				if(Utilis.toDouble(Tnow)-Utilis.toDouble(T1)>5 
						|| (!Tnow.equalsIgnoreCase(T1) && !T2.equalsIgnoreCase("0"))){
					// The stamp is stored and the flag reset before the thread starts, so a repeat
					// call inside the window does not send again. SEASON slots 1 and 2 belong to
					// this method only.
					Utilis.putIni(context,"SYS","SEASON",""+Tnow,1);
					Utilis.putIni(context,"SYS","SEASON","0",2);
					
					StringBuffer bfstr=new StringBuffer();
		            StringBuffer bfstrF=new StringBuffer();
		            bfstr.append(Utilis.getIni(context,"SYS","IMPORT",2));bfstr.append(";");
		            bfstrF.append("UID");bfstrF.append(";");              
		            // QEMP and QDEPT both carry DEPT slot 1 joined to DEPT slot 2.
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
     * Unlike the other senders, this one never checks for a connection or IMPORT slot 3, so every
     * call starts a thread.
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
     * Same window rule as aa0_aa1_auto_qdetail_n, but it uses SEASON slots 3 and 4 and needs CLOUD
     * AUTO slot 3 above 0. nKind is not read.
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
		            Thread t = new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),12)); 
		            t.start();  
		}
	}
	}
	}

	/**
	 * There is no SEASON window here, so every call made while online and enabled posts FORMNO and
	 * MODE.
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
	 * No CLOUD AUTO check applies here; throttling uses SEASON slots 5 and 6, which are kept apart
	 * from the other senders' slots.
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
		            Thread t = new Thread(new sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),14)); 
		            t.start();  
				}													
			}
	}
										
	
}
