package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.Utilis;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists qhead forms and their qitems lines in an expandable list. mMode, mGroupMode, nKind and
 * mDept decide the filters, the text and which money fields are shown.
 */
public class QPosff extends Activity {
    public static int PSWD = 0;

	ExpandItemAdapter mExpandAdapter = null;
	TextView mTextDuration = null;
	String mEndDay, mStartDay;
	String[] pKind;
	String mKind;
	String QUA, ANS;

	@Override
	public void onResume() {
		super.onResume();
		// Modes 106 and 107 skip both the reload and the cloud calls on resume.
		if(mMode != 106 && mMode != 107) {
			getGroupData(this, mStartDay, mEndDay, null, null);
			DBCloud.aa0_aa1_auto_HI(this, nKind);
			SystemClock.sleep(500);
			DBCloud.aa0_aa1_auto_qdetail_n(this);
		}
	}

	
	int mMode = 100;
	int abMode = 0, nKind, mGroupMode;
	private int nHintDisc = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 5));
	private String mDept = "SOS";

	private void setCondition(){
		switch(mMode){
			case 100:
				mTextDuration.setText("  日期 : " + mStartDay);
				break;
			case 101:
				mTextDuration.setText("  日期 : " + mStartDay);
				break;
			case 102:
				mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
				break;
			case 103:
				mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
				break;
			default:
				mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
				abMode = 0;
				break;
		}
		String strStatus;
		// The title shows syncing only while of_line is nonzero and SEASON slot 4 reads 0.
		if(of_line != 0 && Utilis.toInt(Utilis.getIni(this, "SYS", "SEASON", 4)) == 0){
			strStatus = Utilis.getIni(this, "SYS", "SEASON", 3) + "_雲端同步中";
		}else{
			strStatus = Utilis.getIni(this, "SYS", "SEASON", 4) + "_已雲端同步完成";
		}
		// The pKind index is nKind / 10 - 1. Kind 10 gives 0, 20 and 21 give 1, 30 and 31 give 2,
		// and 40 and 41 give 3.
		setTitle(getString(R.string.app_name) + ":[" + pKind[nKind / 10 - 1] + "]" + strStatus);
	}

    int of_line=0;
	public void getGroupData(Context context, String strStartDay, String strEndDay, String strWhere, String strWhere1) {

		// Batch mode takes a separate query path, but QUA and ANS are cleared on both paths.
		if(abMode == 1){
			getGroupBatchData(context, strStartDay, strEndDay, strWhere, strWhere1);
			QUA = null;
			ANS = null;
			return;
		}

		//日期替換/為-
		if(strStartDay !=null && strStartDay.length()>0 && strStartDay.indexOf("/")>0)
			strStartDay = strStartDay.replace("/", "-");
		if(strEndDay !=null && strEndDay.length()>0 && strEndDay.indexOf("/")>0)
			strEndDay = strEndDay.replace("/", "-");

		LinkedList<GroupData> listGroup = new LinkedList<GroupData>();
		LinkedList<List<PxData>> listChild = new LinkedList<List<PxData>>();
		if(mGroupList != null)
			mGroupList.clear();

		SQLiteDatabase db = Utilis.getDB(context);
		try {
			Cursor cs = null, cs2 = null, csItem = null;
			StringBuffer bufData = new StringBuffer();
			bufData.append("select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,CASH,CARD,");
			bufData.append("ORDCASH,ORDCARD,HANDNO,BILLRATE,COSTS,EMPID,EMPNAME,CREATEDATETIME,TRCASH,ATM");
			bufData.append(" from qhead ");
			List<String> listArgs = new ArrayList<String>();
			// QKIND is always the first argument, then DEPTNO if set. The date bounds are added
			// last by the group-mode branches.
			listArgs.add(mKind);
			if(!mDept.equalsIgnoreCase("SOS")) {
				bufData.append(" where QKIND = ? and DEPTNO = ?");
				listArgs.add(mDept);
			}
			else
				bufData.append(" where QKIND = ?");
			if(strWhere!=null && strWhere.length()>0 && strWhere1!=null && strWhere1.length()>0){
				bufData.append(" and "+strWhere);
				bufData.append(strWhere1);
			}
			if(mGroupMode == 0){
				bufData.append(" and ISCONFIRM ='Y'");
				// FORMDATE is compared as text, so the bounds must use the stored separator. That
				// is why slashes were turned into dashes above.
				bufData.append(" and FORMDATE >= ?");
				bufData.append(" and FORMDATE <= ?");
				listArgs.add(strStartDay);
				listArgs.add(strEndDay);
			}else if(mGroupMode == 1)
			{
				bufData.append(" and ISCHECK='Y' and ISCONFIRM <>'R'");
				bufData.append(" and FORMDATE >= ?");
				bufData.append(" and FORMDATE <= ?");
				listArgs.add(strStartDay);
				listArgs.add(strEndDay);
			}
			else if(mGroupMode == 3)
			{
				bufData.append(" and ISCONFIRM ='R'");
				bufData.append(" and ISCHECK ='Y'");
				bufData.append(" and FORMDATE >= ?");
				bufData.append(" and FORMDATE <= ?");
				listArgs.add(strStartDay);
				listArgs.add(strEndDay);
			}
			else if(mGroupMode == 2) {
				bufData.append(" and ISCONFIRM <>'Y'");
				bufData.append(" and ISCHECK <>'Y'");
			}
			// Forms come with the highest form number first.
			bufData.append(" order by FORMNO DESC");
			
			cs = db.rawQuery(bufData.toString(), listArgs.toArray(new String[listArgs.size()]));
			if(cs != null && cs.getCount() > 0){
				cs.moveToFirst();
				for(int i=0;i<cs.getCount();i++){
					GroupData obj = new GroupData();
					obj.SEARCH = cs.getString(0);
					int nTmpPay = 0,  nTmpColor=0;
					// HANDNO is split on "-". The pay digit is the second character of the first
					// part and the colour digit is the first character of the second part. For
					// example, "A3-5x" gives pay 3 and colour 5. The first part needs at least two
					// characters.
					if(cs.getString(11).length()>0) {
						String[] strTmpArray =  cs.getString(11).split("-");
                        if(strTmpArray.length>0 && strTmpArray[0].indexOf("+-")<0)
						    nTmpPay = Utilis.toInt(strTmpArray[0].substring(1, 2));
						if(strTmpArray.length>1)
						    nTmpColor = Utilis.toInt(strTmpArray[1].substring(0, 1));
					}
                    // Forms whose pay and colour digits are both 0 are left out of the list.
                    if(nTmpPay!=0||nTmpColor!=0){
                        // Drops the first five characters of CREATEDATETIME.
                        obj.strTime = "(" + cs.getString(16).substring(5) + ")";
                        if(nKind == 10){
                            obj.strPic = "";
                            cs2 = db.rawQuery("select pic from qfact where FACTNO = ?", new String[]{cs.getString(2)});
                            if(cs2.getCount()>0){
                                cs2.moveToFirst();
                                obj.strPic = cs2.getString(0);
                            }
                            obj.strTextG1 = cs.getString(2) + "/" + cs.getString(3);
                            obj.strText1 = cs.getString(0);

                            obj.strText2 = "小計:" + cs.getString(11) + "件";
                            // When PSWD is 1, the money fields are blanked.
                            if(PSWD == 1){
                                obj.strMoney = "";
                                obj.strOriMoney = "";
                            }else {
                                obj.strMoney = "外幣" + cs.getString(5) + "匯:" + cs.getString(12);
                                obj.strOriMoney = "合計" + cs.getString(13);
                            }
                            obj.strTextG2 = cs.getString(1);
                            cs2.close();
                        }else if(nKind == 30 || nKind == 40 || nKind == 31 || nKind == 41){
                            obj.strPic = "";
                            cs2 = db.rawQuery("select pic from qcust where CUSTNO = ?", new String[]{cs.getString(2)});
                            if(cs2.getCount()>0){
                                cs2.moveToFirst();
                                obj.strPic = cs2.getString(0);
                            }
                            obj.strTextG1 = cs.getString(2) + "/" + cs.getString(3);
                            // Shows FORMDATE from its fourth character on, plus the last three
                            // characters of FORMNO, so FORMNO needs at least three characters.
                            obj.strText1 = cs.getString(1).substring(3) + ":" + cs.getString(0).substring(cs.getString(0).length()-3);
                            obj.strTextG2 = "(件:" + cs.getString(11) + ") " +cs.getString(14) + "/" + cs.getString(15);
                            // The received total is CASH + CARD + ORDCASH + ORDCARD + ATM. For
                            // example, 100 + 200 + 0 + 50 + 0 gives "收:350".
                            obj.strText2 = "應:" + cs.getInt(6) + " 收:" + (cs.getInt(7) + cs.getInt(8) + cs.getInt(9) + cs.getInt(10) +cs.getInt(18));
                            obj.strOriMoney = "現:" + cs.getString(7) + " 票:" + cs.getString(8) + " 匯:" + cs.getString(18);
                            obj.strMoney = "訂:" + cs.getString(9) + " 票:" + cs.getString(10) + " 墊:" + cs.getString(17);

                            cs2.close();
                        }else if(nKind == 20 || nKind == 21){
                            obj.strPic = "";
                            cs2 = db.rawQuery("select pic from qcust where CUSTNO = ?", new String[]{cs.getString(2)});
                            if(cs2.getCount()>0){
                                cs2.moveToFirst();
                                obj.strPic = cs2.getString(0);
                            }
                            cs2.close();
                            obj.strTextG1 = cs.getString(2) + "/" + cs.getString(3);
                            obj.strText1 = cs.getString(1).substring(3) + ":" + cs.getString(0).substring(cs.getString(0).length()-3);
                            obj.strTextG2 = "(件:" + cs.getString(11) + ") " +cs.getString(14) + "/" + cs.getString(15);
                            if(PSWD == 1){
                                obj.strText2 = obj.strMoney = obj.strOriMoney = "";
                            }else {
                                obj.strText2 = "應:" + cs.getInt(6) + " 收:" + (cs.getInt(7) + cs.getInt(8) + cs.getInt(9) + cs.getInt(10) + cs.getInt(18));
                                obj.strOriMoney = "現:" + cs.getString(7) + " 票:" + cs.getString(8) + " 匯:" + cs.getString(18);
                                obj.strMoney = "訂:" + cs.getString(9) + " 票:" + cs.getString(10) + " 墊:" + cs.getString(17);
                            }
                        }

                        listGroup.add(obj);					
                    }
					cs.moveToNext();
				}
			}
			if(listGroup.size() > 0){
				int count = 0;
				StringBuffer bufList = new StringBuffer();
				while(count < listGroup.size()){
					if(bufList.length()>0)
						bufList.delete(0, bufList.length());
					bufList.append("select GOODSNO,GOODSNAME,UNITPRICE,PIC,RATE,P0,P1,DISCOUNT,COLORS,SIZES,PS,");
					// The quantity column name comes from the first character of mKind. For
					// example, mKind "21" sums UNIT20 as SUM20, and the child rows below must read
					// that same alias.
					bufList.append(" sum(UNIT" + mKind.substring(0,1) + "0) as SUM" + mKind.substring(0,1) + "0,");
					bufList.append(" sum(UNIT) as SUMORD,sum(SUBPRICE) as SUMSUB,");
					bufList.append(" sum(RATEPRICE) as SUMRATE");
					bufList.append(",CREATEDATETIME  ");
					bufList.append(" from qitems WHERE FORMNO = ?");
					List<String> itemArgs = new ArrayList<String>();
					// The arguments must follow the placeholder order: FORMNO, then QKIND, then
					// DEPTNO when a department is set.
					itemArgs.add(listGroup.get(count).SEARCH);
					itemArgs.add(mKind);
					if(!mDept.equalsIgnoreCase("SOS")) {
						bufList.append(" and QKIND = ? and DEPTNO = ?");
						itemArgs.add(mDept);
					}
                    else
                        bufList.append(" and QKIND = ?");
					// Item lines with identical goods attributes and creation time are merged, and
					// their quantities and prices are summed.
					bufList.append(" group by GOODSNO,GOODSNAME,UNITPRICE,PIC,RATE,P0,P1,DISCOUNT,COLORS,SIZES,PS,CREATEDATETIME order by CREATEDATETIME desc");
					csItem = db.rawQuery(bufList.toString(), itemArgs.toArray(new String[itemArgs.size()]));
					List<PxData> list = new ArrayList<PxData>();
					if(csItem == null){
						listGroup.remove(count);
					}else if(csItem.getCount() > 0){
						csItem.moveToFirst();
						for(int i=0;i<csItem.getCount();i++){
							PxData pxData = new PxData();
							pxData.iFormdate = listGroup.get(count).SEARCH;
							pxData.iGoods = csItem.getString(csItem.getColumnIndex("GOODSNO"));
							pxData.iCreatetime = csItem.getString(csItem.getColumnIndex("CREATEDATETIME"));

                            // When nHintDisc is 0, the PS text is appended to the goods name in
                            // parentheses.
                            if(nHintDisc==0)
								pxData.iName = csItem.getString(csItem.getColumnIndex("GOODSNAME"))+"("+csItem.getString(csItem.getColumnIndex("PS"))+")";
							else
								pxData.iName = csItem.getString(csItem.getColumnIndex("GOODSNAME"));
							pxData.iPic = csItem.getString(csItem.getColumnIndex("PIC"));
							pxData.iCompany = "=$:" + csItem.getString(csItem.getColumnIndex("SUMSUB"));
							if(nKind == 10){
								pxData.iImpo = "共:"+csItem.getString(csItem.getColumnIndex("SUM10")) + "件";
								if(PSWD == 1){
									pxData.iCountry = "";
									pxData.iNumber = "";
									pxData.iMoney = "";
                                    pxData.iCompany = "";
								}else {
									pxData.iCountry = "成本:" + csItem.getString(csItem.getColumnIndex("P1"));
									pxData.iNumber = csItem.getString(csItem.getColumnIndex("RATE"));
									pxData.iMoney = "x 外幣:" + csItem.getString(csItem.getColumnIndex("UNITPRICE"));
								}
							}else if(nKind == 20 || nKind == 21){
								pxData.iCountry = csItem.getString(csItem.getColumnIndex("COLORS"));
								pxData.iNumber = csItem.getString(csItem.getColumnIndex("SIZES"));
								pxData.iImpo = "共:" +csItem.getString(csItem.getColumnIndex("SUM" + mKind.substring(0,1) + "0")) + "件";
								if(PSWD == 1) {
									pxData.iMoney = "";
									pxData.iCompany = "";
								}else {
									pxData.iMoney = "單價:" + csItem.getString(csItem.getColumnIndex("UNITPRICE"));
								}
							}else{
								pxData.iCountry = csItem.getString(csItem.getColumnIndex("COLORS"));
								pxData.iNumber = csItem.getString(csItem.getColumnIndex("SIZES"));
								pxData.iMoney = "單價:" + csItem.getString(csItem.getColumnIndex("UNITPRICE"));
								pxData.iImpo = "共:" + csItem.getString(csItem.getColumnIndex("SUM" + mKind.substring(0,1) + "0")) + "件";
							}
							list.add(pxData);
							csItem.moveToNext();
						}
						listChild.add(list);
					}else{
						// A form with no item rows is dropped here, so listGroup and listChild
						// stay aligned index for index for the adapter.
						listGroup.remove(count);
						// the next group has moved into this index
						count--;
					}
					csItem.close();
					count++;
				}
			}
			cs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter receives the lists even after an exception, holding whatever rows were built
		// before it.
		mExpandAdapter.setData(listGroup, listChild);
		mExpandAdapter.notifyDataSetChanged();
		// The database is closed only after the adapter has been given the data.
		db.close();
		QUA = null;
		ANS = null;
	}

	class PxData{
		public String iFormdate, iGoods, iName, iCountry, iNumber, iMoney, iImpo, iPic, iCompany, iCreatetime;
	}
	
	private LinkedList<GroupData> mGroupList ;
	class GroupData{
		public String SEARCH, strPic, strTextG1, strTextG2, strText1, strText2, strMoney, strOriMoney, strTime;
	}
}
