package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QRep_01 extends Activity {
	private String batch;
	ReportAdapter mAdapter = null;
	int mMode = 102;
	int mGroupMode;
	int PSWD;
	int off_line;
	int nPart;
	int mCloud;
	String uriAPI1;
	String uriAPI2;
	String uriAPI3;
	String mDept;
	public ProgressDialog myDialog;
	int TT10,TM10,TT30,TM30,TS30,StkT,StkM,T10,M10,T30,M30,S30;
	int Profit,Profits;
	Handler mHandlerQDR_11,mHandlerQDR_12,mHandlerQDR_13;
	
	
	public class RepData {
		public String iFormdate;
		public String iGoods;
		public String iName;
		public String iCountry;
		public String iNumber;
		public String iUnit2;
		public String iImpo;
		public String iCompany;
		public String iMoney;
		public int iSort;
		public String iPic;
	}
	public void getGroupData(Context context,String t1,String t2,String objCol,String ev){
		
		if(mAdapter.mList!=null)
			mAdapter.mList.clear();
		SQLiteDatabase db = Utilis.getDB(context);
		final StringBuffer bufCategory = new StringBuffer();
		StringBuffer stringBuffer = new StringBuffer();
		Cursor cursorGroup = null;
		
		if(t1!=null&&t1.length()>0)
			t1=t1.replace("/","-");
		if(t2!=null&&t2.length()>0)
			t2=t2.replace("/","-");
		

		stringBuffer.append("9999999999");

		
		
		T10 = 0;M10 = 0;T30=0;M30=0;
		TT10=0;TM10=0;TT30=0;TM30=0;TS30=0;StkT=0;StkM=0;Profit=0;Profits=0;
		if(mGroupMode==1&&mMode!=108){
			bufCategory.delete(0, bufCategory.toString().length());
			
			bufCategory.append("SELECT GOODSNO,GOODSNAME,max(COLORS),max(SIZES),max(PIC),max(UNIT2),round(sum(UNIT10)),round(sum(UNIT10*P1)),round(sum(UNIT10-UNIT30-UNIT40)),sum(UNIT30)+sum(UNIT40) as FORSALE ," +
					"round(sum(UNIT30*UNITPRICE*DISCOUNT/100)),round(sum(UNIT30*UNITPRICE*DISCOUNT/100-UNIT30*P1)),round(sum(UNIT30*UNITPRICE*DISCOUNT/100-UNIT30*P1)/(sum(UNIT30*UNITPRICE)/100)),round(sum(UNIT30*P1)),round(sum(UNIT10-UNIT30-UNIT40)*P1) FROM qitems " +
					"WHERE GOODSNO not in (select distinct GOODSNO from qitems where FORMDATE<"+sqlString(t1) + ")" +" and ISCONFIRM='Y' group by GOODSNO,GOODSNAME order by FORSALE DESC");
		
			
			
            if(Utilis.haveInternet(this)&&off_line==1&&mCloud>0){
    			StringBuffer bfstr = new StringBuffer();
    			StringBuffer bfstrF = new StringBuffer();
    			
    			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
				bfstr.append(";");
				bfstrF.append("UID");bfstrF.append(";");
				 
				bfstr.append(nPart==1?mDept:"");
				bfstr.append(";");
				bfstrF.append("DEPTNO");bfstrF.append(";");
				
				bfstr.append(t1);
				bfstr.append(";");
				bfstrF.append("STARTDAY");bfstrF.append(";");
				
				bfstr.append(t2);
				bfstr.append(";");
				bfstrF.append("ENDDAY");bfstrF.append(";");
				
				bfstr.append(bufCategory.toString());
				bfstr.append(";");
				bfstrF.append("SQLADD");bfstrF.append(";");
				
				if(mMode==108){//batch
					bfstr.append(batch);
					bfstr.append(";");
				}else{
					bfstr.append("");
				}
				bfstrF.append("BATCH");
				
				
				
    			final String[] fields = bfstr.toString().split(";");
    			final String[] fieldFs = bfstrF.toString().split(";");		
    	
    			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);           		
    			new Thread() { public void run() { 
    			try{    				
		    			HttpPost httpRequest =new HttpPost(uriAPI1);   			
		    			List <NameValuePair> params=new ArrayList<NameValuePair>();    			
		    			for(int x=0;x<fields.length;x++){
		    				params.add(new BasicNameValuePair(fieldFs[x], fields[x])); 
		    			}    			    			
		    			try{   				
			    			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  				
			    			HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  			      			
			    			if(httpResponse.getStatusLine().getStatusCode()==200){   				
			    				String strResult=EntityUtils.toString(httpResponse.getEntity());  	
				    			mHandlerQDR_11.obtainMessage(1,strResult).sendToTarget();  			    				
			    			}   				
		    			}catch (Exception e) {  
		    				e.printStackTrace();    			
		    			} 	 			
    			} catch (Exception e) {  
    				e.printStackTrace();    			
    			} finally {			
    				myDialog.dismiss();   			
    			}			
    			}}.start(); 				
                              
            }else{ 		
            	
				cursorGroup=db.rawQuery(bufCategory.toString(),null);
				if (cursorGroup.getCount() > 0) {
					cursorGroup.moveToFirst();
					
					for(int x=0;x<cursorGroup.getCount();x++){
					RepData data = new RepData();	
					
					data.iPic=cursorGroup.getString(4);
					
					data.iFormdate= cursorGroup.getString(0);
					data.iGoods=cursorGroup.getString(0);
					data.iName=cursorGroup.getString(1);
					data.iCountry=cursorGroup.getString(2);
					data.iNumber=cursorGroup.getString(3);
					data.iUnit2=cursorGroup.getString(5);
					if(PSWD==0){
					data.iImpo="進:"+cursorGroup.getString(6)+"/$:"+cursorGroup.getString(7)+" 存:"+cursorGroup.getString(8);
					data.iCompany="毛:"+cursorGroup.getString(11)+" "+cursorGroup.getString(12) +"%";
					}else{
						data.iImpo="進:"+cursorGroup.getString(6)+" 存:"+cursorGroup.getString(8);
						data.iCompany="";
					}
					data.iMoney="銷:"+cursorGroup.getString(9)+" /$:"+cursorGroup.getString(10);
					
					
					TS30+=cursorGroup.getInt(12);
					TT30+=cursorGroup.getInt(9);
					TM30+=cursorGroup.getInt(10);
					data.iSort=cursorGroup.getInt(9);
					
					TT10+=cursorGroup.getInt(6);
					StkT+=cursorGroup.getInt(8);
					
					StkM+=cursorGroup.getInt(13);
					Profit+=cursorGroup.getInt(11);
					if(TM30>0)
						Profits=Math.round(Profit*100/TM30);
					else
						Profits=0;
					
					mAdapter.mList.add(data);	
				
					cursorGroup.moveToNext();
					}
				}
				
				cursorGroup.close();
            }
		}else if(mGroupMode!=3&&(mGroupMode==2||mMode==108)){
			bufCategory.delete(0, bufCategory.toString().length());
			StringBuffer childSQL = new StringBuffer();
				
			bufCategory.append("select GOODSNO,GOODSNAME,"); //0,1
			bufCategory.append(" sum(UNIT30+UNIT40) as SUM30,round(sum(SUBPRICE)) as SUNSUB, round(sum(ACOST)) as SUMCOST "); //2,3,4
			bufCategory.append(",max(COLORS) ,max(SIZES),max(UNIT1),max(PIC) "); //5,6,7,8
			
			childSQL.append("select DISTINCT GOODSNO");
			if(mMode==108){//batch
				
				bufCategory.append(" from qitems where BATCH ="+sqlString(batch));
				childSQL.append(" from qitems where BATCH ="+sqlString(batch));
			}else{
				
				bufCategory.append(" from qitems where FORMDATE >= "); 
				bufCategory.append(sqlString(t1)); 
				bufCategory.append(" and FORMDATE <= "); 
				bufCategory.append(sqlString(t2)); 
				
				childSQL.append(" from qitems where FORMDATE >= ");
				childSQL.append(sqlString(t1)); 
				childSQL.append(" and FORMDATE <= "); 
				childSQL.append(sqlString(t2)); 
			}	
			bufCategory.append(" and (QKIND ='30' or QKIND ='31' or QKIND ='40' or QKIND ='41' )");
			bufCategory.append("and ISCONFIRM='Y' ");
			childSQL.append(" and (QKIND ='30' or QKIND ='31' or QKIND ='40' or QKIND ='41' )");
			childSQL.append(" and ISCONFIRM='Y' ");
			bufCategory.append(" group by GOODSNO,GOODSNAME");
            if(Utilis.haveInternet(this) && off_line==1&&mGroupMode==3){
    	
    			StringBuffer bfstr = new StringBuffer();
    			StringBuffer bfstrF = new StringBuffer();
    			
    			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
				bfstr.append(";");
				bfstrF.append("UID");bfstrF.append(";");
				 
				bfstr.append(nPart==1?mDept:"");
				bfstr.append(";");
				bfstrF.append("DEPTNO");bfstrF.append(";");
				
				bfstr.append(t1);
				bfstr.append(";");
				bfstrF.append("STARTDAY");bfstrF.append(";");
				
				bfstr.append(t2);
				bfstr.append(";");
				bfstrF.append("ENDDAY");bfstrF.append(";");
				
				bfstr.append(bufCategory.toString());
				bfstr.append(";");
				bfstrF.append("SQLADD");bfstrF.append(";");
				
				bfstr.append(childSQL.toString());
				bfstr.append(";");
				bfstrF.append("SQLADDCHILD");bfstrF.append(";");
				
				bfstr.append(""+nPart);
				
				bfstrF.append("ISPART");

    			
    			
    			final String[] fields = bfstr.toString().split(";");
    			final String[] fieldFs = bfstrF.toString().split(";");		
    	
    			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);           		
    			new Thread() { public void run() { 
    			try{    				
		    			HttpPost httpRequest =new HttpPost(uriAPI2);   			
		    			List <NameValuePair> params=new ArrayList<NameValuePair>();    			
		    			for(int x=0;x<fields.length;x++){
		    				params.add(new BasicNameValuePair(fieldFs[x], fields[x])); 
		    			}    			    			
		    			try{   				
			    			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  				
			    			HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  			      			
			    			if(httpResponse.getStatusLine().getStatusCode()==200){   				
			    				String strResult=EntityUtils.toString(httpResponse.getEntity());   	
				    			mHandlerQDR_12.obtainMessage(1,strResult).sendToTarget();  			    				
			    			}   				
		    			}catch (Exception e) {  
		    				e.printStackTrace();    			
		    			} 	 			
    			}catch (Exception e) {  
    				e.printStackTrace();    			
    			} finally {			
    				myDialog.dismiss();
    			}
    			}}.start(); 				
                              
            }else{
            	cursorGroup=db.rawQuery(bufCategory.toString(), null);
            	if(cursorGroup!=null&&cursorGroup.getCount() > 0){
            		cursorGroup.moveToFirst();
            		for(int i=0;i<cursorGroup.getCount();i++) {
            			int  IT30=0,IM30=0,IS30=0;
            			IT30=cursorGroup.getInt(2);IM30=cursorGroup.getInt(3);IS30=cursorGroup.getInt(4);
            			StringBuffer bufTt = new StringBuffer();            	
            			StringBuffer bufTt1 = bufTt.delete(0, bufCategory.toString().length());
            			bufTt1.append("select QKIND,");
            			if(nPart==0)
            				bufTt1.append(" sum(UNIT10),sum(UNIT30),sum(UNIT40),round(sum(SUBPRICE)),round(sum(ACOST)),USER,DEPTNO ");
            			else
            				bufTt1.append(" sum(UNIT20),sum(UNIT30),sum(UNIT40),round(sum(SUBPRICE)),round(sum(ACOST)),USER,DEPTNO ");
            			bufTt1.append(" from qitems");
            			bufTt1.append(" where ");          			
            			bufTt1.append(" GOODSNO=?");
            			bufTt1.append(" and (ISCONFIRM='Y') ");
            			
            			bufTt1.append(" group by QKIND,USER,DEPTNO");
            			Cursor cst=db.rawQuery(bufTt1.toString(), new String[] {String.valueOf(cursorGroup.getString(0))});	

					
            			RepData data = new RepData();            
            			data.iPic=cursorGroup.getString(8);
            			data.iFormdate= cursorGroup.getString(0);
            			data.iGoods=cursorGroup.getString(0);
            			data.iName=cursorGroup.getString(1);
            			data.iCountry=cursorGroup.getString(5);
            			data.iNumber=cursorGroup.getString(6);
            			data.iUnit2=cursorGroup.getString(7);
            			
            				T30=0;M30=0;S30=0;T10 = 0;M10 = 0;
            				 if(cst.getCount()>0) {
            					cst.moveToFirst();
            					
            					for(int x=0;x<cst.getCount();x++) { 
            									if(nPart==0&&cst.getInt(0)==10) {
            									T10+=cst.getInt(1);
            									M10+=cst.getInt(5);
            									TT10+=cst.getInt(1);
            									TM10+=cst.getInt(5);
            								}else if(nPart==1&&(cst.getInt(0)==20 || cst.getInt(0)==21) && cst.getString(6).equalsIgnoreCase(mDept)) {
            									T10+=cst.getInt(1);
            									M10+=cst.getInt(5);
            									TT10+=cst.getInt(1);
            									TM10+=cst.getInt(5);	
            								}else if(nPart==1&&cst.getInt(0)==21 && !cst.getString(6).equalsIgnoreCase(mDept)){ 
            									T10-=cst.getInt(1);
            									M10-=cst.getInt(5);
            									TT10-=cst.getInt(1);
            									TM10-=cst.getInt(5);	
            								}else if(nPart==0||(nPart==1&&(cst.getString(7).equalsIgnoreCase(mDept)))){
            									if(cst.getInt(0)==30|cst.getInt(0)==31|cst.getInt(0)==40|cst.getInt(0)==41){
            										T30=T30+cst.getInt(2)+cst.getInt(3);
            										M30+=cst.getInt(4);
            										S30+=cst.getInt(5);
            										TS30+=cst.getInt(5);
            										TT30=TT30+cst.getInt(2)+cst.getInt(3);
            										TM30+=cst.getInt(4);	
            									}
            								}
            						cst.moveToNext();	
            					}
            					cst.close();
            				}		
            				 
                    	 		data.iSort=M30;  
            				if(PSWD==0){
            					data.iMoney="總銷:"+T30+" /$:"+M30+"/毛:"+(M30-S30);
            					if(mMode!=108)
            						data.iCompany="本銷:"+IT30+" /$"+IM30+"/毛:"+(IM30-IS30);
            					else
            						data.iCompany="";
            				}else{
            					data.iMoney="總銷:"+T30+" /$:"+M30;
            					if(mMode!=108)
            						data.iCompany="本銷:"+IT30+" /$"+IM30;
            					else
            						data.iCompany="";
            				}
            				StkT=TT10-TT30;// totalqt
            				StkM=TM10-TS30;// totalmoney
            				Profit=TM30-TM10;
            				if(TM30>0)
            					Profits=Math.round(Profit*100/TM30);
            				else
            					Profits=0;
            				if(PSWD==0){
            					data.iImpo="總進:"+T10+" /$:"+M10+" 總存:"+(T10-T30);
            				}else{
            					data.iImpo="總進:"+T10+" 總存:"+(T10-T30);
            				}
            					
            					// keep the list ordered by sales amount, highest first
            					if(mAdapter.mList.size()>0){
            						boolean fnd=false;
		            				for (int sort=0;sort<mAdapter.mList.size();sort++){
		            					RepData dataS = mAdapter.mList.get(sort);
		            					if(data.iSort>dataS.iSort){
		            						mAdapter.mList.add(sort, data);
		            						fnd= true;
		            						break;
		            					}
		            				}
		            				if(!fnd)
		            					mAdapter.mList.add(data);
		            			}else{
		            				mAdapter.mList.add(data);
		            			}
          
            				cursorGroup.moveToNext();
            		}
           
            	}
            	cursorGroup.close();
			}
		
		}else if(mGroupMode!=3&&mGroupMode!=5){
			bufCategory.delete(0, bufCategory.toString().length());
			
			bufCategory.append("SELECT  qitems.SUPPLY, qfact.FACTNAME,qitems.GOODSNOS, qitems.GOODSNAME,qitems.PIC,");
			bufCategory.append("qitems.P0  ,qitems.COLORS,qitems.SIZES,qitems.UNIT2,sum( qitems.UNIT10) ,round( max(qitems.P1)*sum(qitems.UNIT10)),"
					+ "sum(qitems.UNITPRICE*qitems.UNIT30) ,sum( qitems.UNIT30),"
					+ "sum( qitems.UNIT10)-sum( qitems.UNIT30), round(sum( qitems.UNIT30)/ sum( qitems.UNIT10)*100)"
					+ " FROM qitems left join qfact on qitems.SUPPLY=qfact.FACTNO WHERE qitems.GOODSNOS"
					+ " in(select DISTINCT GOODSNOS from qitems where FORMDATE>=? and FORMDATE<=? " +
					" and UNIT10>0 )"
							+ " group by  qitems.SUPPLY, qitems.GOODSNOS, qitems.GOODSNAME,qitems.P0,qitems.PIC");
			bufCategory.append(" having sum( qitems.UNIT10)-sum( qitems.UNIT30)<10 and sum( qitems.UNIT30)>10 and sum( qitems.UNIT10)>10 and"
					+ "  sum( qitems.UNIT30) / sum( qitems.UNIT10)>=0.5 ");
			bufCategory.append(" order by qitems.SUPPLY,GOODSNOS, sum( qitems.UNIT30) desc");
		
			int T=0;
			cursorGroup=db.rawQuery(bufCategory.toString(),new String[] {String.valueOf(t1), String.valueOf(t2)});
			if (cursorGroup.getCount() > 0) {
				while(cursorGroup.moveToNext()) {
				RepData data = new RepData();	
				
				data.iPic=cursorGroup.getString(4);
				
				data.iFormdate=cursorGroup.getString(2).substring(0, cursorGroup.getString(2).indexOf("-"));
				data.iGoods=cursorGroup.getString(2);
				data.iName=cursorGroup.getString(0)+"/"+cursorGroup.getString(1);
				data.iCountry=cursorGroup.getString(3)+"("+cursorGroup.getString(5)+")";
				data.iNumber=cursorGroup.getString(6)+"/"+cursorGroup.getString(7);
				data.iUnit2=cursorGroup.getString(8);		
				
				bufCategory.delete(0, bufCategory.toString().length());				
				bufCategory.append("select sum(UNIT10),sum(UNIT30),sum(UNIT40) from qitems" +
						" where GOODSNOS=? and " +
						"(ISCONFIRM='Y' or (ISCONFIRM='O' or ISCONFIRM='R') or (ISCONFIRM='N' and ISCHECK='Y'))"				
				);
			
        		Cursor cst=db.rawQuery(bufCategory.toString(), new String[] {data.iGoods});	
        		if(cst.getCount()>0) {
	        		cst.moveToFirst();				
					data.iImpo="總進:"+cst.getInt(0)+"/本進:"+cursorGroup.getInt(9)+"/"+cursorGroup.getDouble(10);
					data.iMoney="總銷:"+(cst.getInt(1)+cst.getInt(2))+"/本銷:"+cursorGroup.getInt(12)+"/"+cursorGroup.getDouble(11);
					data.iCompany="尚存:"+(cst.getInt(0)-(cst.getInt(1)+cst.getInt(2)))+"/銷率:";
					if(cst.getInt(0)>0)
						data.iCompany=data.iCompany+Math.round((cst.getDouble(1)+cst.getDouble(2))/cst.getDouble(0)*100.0)+"%";
					T+=1;data.iSort=T;
					mAdapter.mList.add(data);		
					TT10+=cst.getInt(0);
					TM10+=cursorGroup.getInt(10);
					TT30=TT30+cst.getInt(1)+cst.getInt(2);
					TM30+=cursorGroup.getInt(11);
				}else{
					data.iImpo="本進:"+cursorGroup.getInt(9)+"/"+cursorGroup.getDouble(10);
					data.iMoney="本銷:"+cursorGroup.getInt(12)+"/"+cursorGroup.getDouble(11);
					data.iCompany="尚存:"+cursorGroup.getString(13)+"/銷率:"+cursorGroup.getString(14)+"%";
					T+=1;data.iSort=T;
					mAdapter.mList.add(data);		
								
					TT10+=cursorGroup.getInt(9);
					TM10-=cursorGroup.getInt(10);
					TT30+=cursorGroup.getInt(12);
					TM30-=cursorGroup.getInt(11);
				}
				cst.close();
				StkT=TT10-TT30;// totalqt
				StkM=TM10-TT30;// totalmoney
				}
				cursorGroup.close();
			}
		}else{
			bufCategory.delete(0, bufCategory.toString().length());
			
			bufCategory.append("select GOODSNO,GOODSNAME,"); //0,1
			bufCategory.append(" sum(UNIT30+UNIT40) as SUM30,round(sum(SUBPRICE)) as SUNSUB, sum(ACOST) as SUMCOST ");//2,3,4
			bufCategory.append(",max(COLORS) ,max(SIZES),max(UNIT1),PIC from qitems"); //5,6,7,8
			bufCategory.append(" where FORMDATE >= "); 
			bufCategory.append(sqlString(t1)); 
			bufCategory.append(" and FORMDATE <= "); 
			bufCategory.append(sqlString(t2)); 
			bufCategory.append(" and (QKIND ='30' or QKIND ='31' or QKIND ='40' or QKIND ='41' )");
			bufCategory.append(" and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))");
			
			bufCategory.append(" group by GOODSNO,GOODSNAME,PIC");
           if(Utilis.haveInternet(this) && off_line==1&&mGroupMode==3){
   	
   			StringBuffer bfstr = new StringBuffer();
   			StringBuffer bfstrF = new StringBuffer();
   			
   			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2));
				bfstr.append(";");
				bfstrF.append("UID");bfstrF.append(";");
				 
				bfstr.append(nPart==1?mDept:"");
				bfstr.append(";");
				bfstrF.append("DEPTNO");bfstrF.append(";");
				
				bfstr.append(t1);
				bfstr.append(";");
				bfstrF.append("STARTDAY");bfstrF.append(";");
				
				bfstr.append(t2);
				bfstr.append(";");
				bfstrF.append("ENDDAY");bfstrF.append(";");
				
				bfstr.append(bufCategory.toString());
				bfstr.append(";");
				bfstrF.append("SQLADD");bfstrF.append(";");
				
				if(mMode==108){//batch
					bfstr.append(batch);
					bfstr.append(";");
				}else{
					bfstr.append("");
				}
				bfstrF.append("BATCH");
				
				
				
   			final String[] fields = bfstr.toString().split(";");
   			final String[] fieldFs = bfstrF.toString().split(";");		
   	
   			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);           		
   			new Thread() { public void run() { 
   			try{    				
	    			HttpPost httpRequest =new HttpPost(uriAPI3);   			
	    			List <NameValuePair> params=new ArrayList<NameValuePair>();    			
	    			for(int x=0;x<fields.length;x++){
	    				params.add(new BasicNameValuePair(fieldFs[x], fields[x])); 
	    			}    			    			
	    			try{   				
		    			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  				
		    			HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  			      			
		    			if(httpResponse.getStatusLine().getStatusCode()==200){   				
		    				String strResult=EntityUtils.toString(httpResponse.getEntity());
			    			mHandlerQDR_13.obtainMessage(1,strResult).sendToTarget();  			    				
		    			}   				
	    			}catch (Exception e) {  
	    				e.printStackTrace();    			
	    			} 	 			
   			} catch (Exception e) {  
   				e.printStackTrace();    			
   			} finally {			
   				myDialog.dismiss();
   			}
   			}}.start();  
           }else{
			cursorGroup=db.rawQuery(bufCategory.toString(), null);
			if(cursorGroup!=null&&cursorGroup.getCount() > 0){
				cursorGroup.moveToFirst();
				for(int i=0;i<cursorGroup.getCount();i++) {
					
					int IT30=cursorGroup.getInt(2);
					
					RepData data = new RepData();	
					data.iPic=cursorGroup.getString(8);
					data.iFormdate= cursorGroup.getString(0);
					data.iGoods=cursorGroup.getString(0);
					data.iName=cursorGroup.getString(1);
					data.iCountry=cursorGroup.getString(5);
					data.iNumber=cursorGroup.getString(6);
					data.iUnit2=cursorGroup.getString(7);
					
					T30=0;M30=0;S30=0;T10 = 0;M10 = 0;
		        	 		data.iSort=M30;  
					data.iMoney="";
					data.iCompany="本訂:"+IT30;
					data.iImpo="";
	            					mAdapter.mList.add(data);
				
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();
           }
		}
	
		((TextView) findViewById(R.id.text_tot)).setText("T:"+StkT);
		((TextView) findViewById(R.id.text_t10)).setText("T:"+TT10);
		((TextView) findViewById(R.id.text_t30)).setText("T:"+TT30);
		if(PSWD==0){
			((TextView) findViewById(R.id.text_mtot)).setText("$:"+StkM);
			((TextView) findViewById(R.id.text_r10)).setText("$:"+(TM30-TM10));
			((TextView) findViewById(R.id.text_m10)).setText("$:"+TM10);
			((TextView) findViewById(R.id.text_m30)).setText("$:"+TM30);
			((TextView) findViewById(R.id.text_r30)).setText("$:"+Profit);
			((TextView) findViewById(R.id.text_rp0)).setText("%:"+Profits);
		}else{
			((TextView) findViewById(R.id.text_mtot)).setText("xxxxxx");
			((TextView) findViewById(R.id.text_r10)).setText("xxxxxx");
			((TextView) findViewById(R.id.text_m10)).setText("xxxxxx");
			((TextView) findViewById(R.id.text_m30)).setText("xxxxxx");
			((TextView) findViewById(R.id.text_r30)).setText("xxxxxx");
			((TextView) findViewById(R.id.text_rp0)).setText("xxxxxx");
		}
		
		db.close();
	}

	private static String sqlString(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
