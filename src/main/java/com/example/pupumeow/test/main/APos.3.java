package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.Utilis;

public class APos extends Activity
{
	private static int myKind = 30;
	private static String msKind = myKind+"";
	private final String[] Ps1Str = Utilis.getIni(this, "QRP", "6X3QR", 9).split(",");
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
	private String mBankn = "";
	private int mMode;
	private int nPart=0;
	private String msFno, msCust, msFD;
	private int mFD;
	private int msTrade;
	String mDept;      //後台進入代號
	String aDept;
	String rDept;
	private int nQhis;
	private String fQhis;
	int of_line;
	private PItemData data,datax;
	
	@Override
	public void onResume(){
		super.onResume();
		// DEPT is read again on every resume, so changed settings take effect.
		deptStr=Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
		
		// 取得後台進入代號
        mDept = getIntent().getStringExtra("pos_dept");
        // DEPT must hold at least two entries; mBankn joins the first two.
        mBankn=deptStr[0]+deptStr[1];
        // mDept must be present in the intent; "SOS" maps to the first DEPT entry.
        if(mDept.equalsIgnoreCase("SOS"))	datax.mDeptno=deptStr[0];
        else	datax.mDeptno=mDept;
        rDept=datax.mDeptno;
        
        String Tnow=DateUtil.getSystemTime().substring(2, 12);
		String[] T=Utilis.getIni(this, "SYS", "SEASON", 9).split(",");
		// Both values are compared as plain numbers, so 6 applies to the numeric difference of the
		// digit strings; 2405011230 minus 2405011220 is 10, which exceeds 6. T needs at least four
		// entries.
		if(Utilis.haveInternet(this) && of_line==1 && Utilis.toDouble(Tnow)-Utilis.toDouble(T[3])>6)//雲端recompute
    	{
			DBCloud.aa0_aa1_auto_HI(this,myKind);
        }            
		if(Utilis.haveInternet(this) && of_line==1 && Utilis.toDouble(Tnow)-Utilis.toDouble(T[1])>6)
		{
			DBCloud.aa0_aa1_auto_qdetail_n(this);
		}
	}
	
	//====================================================================
	// list "FORMDATE,FORMNO" of the customer's open forms and warn when held goods exist
    public String[] getNNList(String CustNO)
    {
		String[] lists=null;
		try
		{
			StringBuffer lst=new StringBuffer();
			SQLiteDatabase db = Utilis.getDB(this);
			StringBuffer  buf= new StringBuffer();	
			buf.append("select FORMDATE,FORMNO  from qhead where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and USER=? and (FORMNO not like ? and  FORMNO not like ?)");
			// Form numbers starting with aDept followed by 5 or 6 are excluded.
			Cursor cs = db.rawQuery(buf.toString(), new String[] { String.valueOf(CustNO), aDept+"5%", aDept+"6%" });
			if(cs.getCount()>0)
			{
				while(cs.moveToNext())
				{
					lst.append(cs.getString(0));
					lst.append(",");
					lst.append(cs.getString(1));
					lst.append(";");
				}
				// This drops the trailing ";". Each entry reads "FORMDATE,FORMNO", and lists stays
				// null when nothing matches.
				lists=lst.toString().substring(0, lst.toString().length()-1).split(";");
			}
			buf.delete(0, buf.toString().length());
			
			buf.append("select FORMDATE,FORMNO  from qhead where ISCONFIRM='R' and ISCHECK='Y' and USER=?");		
			cs = db.rawQuery(buf.toString(), new String[] { String.valueOf(CustNO) });
			if(cs.getCount()>0)
			{
				Toast.makeText(this, CustNO+"\u6709\u7559\u8ca8\u8cc7\u6599,\u8acb\u7559\u610f!!", Toast.LENGTH_SHORT).show();
			}
			cs.close();
			db.close();
			return lists;
		}
		catch (Exception e)
		{
			// Any failure also returns null, the same result as no open forms.
			return null;
		}
    }
	//==================================================================
	// initialize the head data
	private void iniHead()
	{
		SQLiteDatabase db = Utilis.getDB(this);
		// The user is picked in this order: part 1 of kind 20, then part 0 of kind 31, then the
		// INIH setting.
		if(nPart==1 && myKind==20)
			datax.mUser=deptStr[0];
		else
		if(nPart==0 && myKind==31)
			datax.mUser="Z"+mDept;
		else
		datax.mUser = Utilis.getIni(this, "INIH", "USER",(myKind/10));  //user
		msCust=datax.mUser;
		Cursor cursorC;
		if(myKind!=10)
		   cursorC = db.rawQuery("select * from qcust where CUSTNO=?", new String[] { String.valueOf(msCust) });
		else
		   cursorC = db.rawQuery("select * from qfact where FACTNO=?", new String[] { String.valueOf(msCust) });
 	    if (cursorC.getCount() > 0)
        {		   
		   cursorC.moveToFirst();
		   datax.nTrade= cursorC.getInt(cursorC.getColumnIndex("TRADETYPE"));
		   datax.dDiscount=cursorC.getDouble(cursorC.getColumnIndex("DISCOUNT"));
		   if(myKind!=10)
		       datax.mUsername = cursorC.getString(cursorC.getColumnIndex("CUSTNAME"));
		   else
			   datax.mUsername = cursorC.getString(cursorC.getColumnIndex("FACTNAME"));
		}
		else
		{  datax.mUsername = Utilis.getIni(this, "INIH", "USERNAME",(myKind/10));  //username
		   datax.nTrade= Utilis.toInt(Utilis.getIni(this, "INIH", "USERTRADE",(myKind/10)));
		   // An unknown user gets a default name and trade from INIH and a new record if missing.
		   if(!DBUtil.CFact.isQFactExist(this, msCust,myKind))
				DBUtil.CFact.createNewFact(this, msCust,mDept, 1,myKind);
		}
 	    datax.mKind=msKind;
		msTrade=datax.nTrade;
		cursorC.close();		
  		// reuse a recent empty open form number if one exists
		int NisEmpty=0;
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append("select FORMNO,HANDNO from qhead");
		// Candidate numbers start with mBankn, then the first digit of msKind, then the first
		// character of the current year format; with msKind "30" the kind digit is "3".
		mySqlBuf.append(" where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and FORMNO like '"+mBankn+msKind.substring(0,1)+Utilis.getCurrentYearFormat().substring(0,1)+"%'");
		// Only forms whose money totals are all zero count as unused.
		mySqlBuf.append(" and ATOT=0 and ASUM=0 and CASH=0 and CARD=0 and ORDCASH=0 and ORDCARD=0 and ATM=0 and TRCASH=0");
		mySqlBuf.append(" order by FORMNO desc LIMIT 10");
		Cursor cs=db.rawQuery(mySqlBuf.toString(), null);
		if (cs.getCount() > 0)
		{			
			while(cs.moveToNext())	
			{				
				msFno = cs.getString(cs.getColumnIndex("FORMNO"));
				mySqlBuf.delete(0, mySqlBuf.toString().length());
			    mySqlBuf.append("select FORMNO from qitems");
				mySqlBuf.append(" where FORMNO ='"+msFno+"'");			    
			    Cursor csi=db.rawQuery(mySqlBuf.toString(), null);
			    // The first candidate with no qitems rows is kept in msFno and NisEmpty becomes 1;
			    // forms that have items are passed over.
			    if (csi != null && csi.getCount() > 0)
			    {
			    }
			    else
				{
			        NisEmpty=1;
			        break;
				}
			    csi.close();
			}						
		}
		db.close();
		cs.close();
		mMode = 0;
		datax.mTR = msKind;
		datax.nID=0;		
		if(mDept.equalsIgnoreCase("SOS"))	
		   datax.mDeptno=deptStr[0];
		else	
		   datax.mDeptno=mDept;
		rDept=datax.mDeptno;
		
		datax.mIslist=deptStr[1];
        nQhis=0;
        fQhis="1";
	    ((Button) findViewById(R.id.btn_dis03)).setText("\u6a19\u6e96");
		// A new form number is issued only when none of the ten newest candidates was empty.
		if (NisEmpty==0)
	        msFno = Utilis.getNFormno(this,msKind.substring(0,1));		
		// before 06:00 the form date counts as the previous day
		if (mFD == 1 && msFD.length() > 0 && (myKind == 30 || myKind == 31))
			datax.mFormdate = msFD;
		else
		{
			String FormD=Utilis.getCurrentDate();
		    // Hour digits 00 to 05 count as the previous day; afterwards slashes become dashes.
		    if(Utilis.toInt(DateUtil.getSystemTime().substring(8,10)) <= 5 )
			    FormD=	Utilis.addDate(FormD,-1);
		    FormD=FormD.replace("/","-");
		    datax.mFormdate = FormD;
		}
        datax.mIsconfirm = "N";
        datax.mIscheck = "N";
		datax.mEmpid = Utilis.getIni(this, "INIH", "EMPID",(myKind/10));   //EmpID
		datax.mEmpname = Utilis.getIni(this, "INIH", "EMPNAME",(myKind/10)); //EmpName
		datax.mBankno = Utilis.getIni(this, "INIH", "BANK",(myKind/10));    //Bank
		datax.mBankname=mBankn;
		datax.dRate=Utilis.toDouble(Utilis.getIni(this, "INIH", "BANKRATE",(myKind/10)));    //BankRate
		datax.mFno = msFno;
		datax.mHandno = "+0";
		datax.mOrddate = "";
		datax.mFinedate = "";
		datax.dOrdcash = 0.0;
		datax.dOrdcard = 0.0;
		datax.dCash = 0.0;
		datax.dCard = 0.0;
		datax.dAtot = 0.0;
		datax.dAsum = 0.0;
		datax.dBsum = 0.0;
		datax.dCosts = 0.0;
		datax.dTuresum = 0.0;
		datax.dDismoney = 0.0;
		datax.dAtm = 0.0;
		datax.dTrcash = 0.0;
		datax.mhPs = "";
		datax.mhPs1 = Ps1Str[0];
		datax.mhPs2 = "";
		datax.dInc = 0;
		datax.dMic = 0;

		iniMode();
		iniScreenData();
		ContentValues value = new ContentValues();
        // NisEmpty tells upDBH whether msFno is an existing empty form (1) or a newly issued
        // number (0).
        upDBH(this,NisEmpty, msFno, value,datax);		
	}
	//------------------------------------------------
	// initialize the item data
	private void iniItems()
	{
		data.mBatch = null;
		data.mSupply = null;
		data.mGoodsNo = null;
		data.mSourceNo = null;
		data.mGoodsNos = null;
		data.mGoodsType = null;
		data.mGoodsName = null;
		data.mColors = null;
		data.mSizes = null;

		data.dUnit = 0.0;
		data.dUnit10 = 0.00;
		data.dUnit20 = 0.00;
		data.dUnit30 = 0.00;
		data.dUnit40 = 0.00;
		data.dUnitprice = 0.0;
		data.dAcost = 0.0;
		data.dRateprice = 0.0;
		data.dRealsum = 0.0;
		data.dsubprice = 0.0;
		data.dP0 = 0;
		data.dP1 = 0;
		data.dP2 = 0;
		data.dP3 = 0;
		data.dP4 = 0;
		data.dP5=0;
		data.mColor = null;
		data.mSize = null;
		data.mPic = null;
		data.nSeason = 0;
		data.mUnit1 = null;
		data.mUnit2 = null;
		data.mCountry = null;
		data.mYear = null;
		data.mPS = null;
	}    
	
}
