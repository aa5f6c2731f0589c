package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.Utilis;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QPosff extends Activity{
    public static int PSWD=0 ;//是否要隱藏金額

    ExpandItemAdapter mExpandAdapter=null;

    private LinkedList<GroupData> mGroupList;

    String []pKind;
    String  mKind;
    int nKind;
    private String mDept = "SOS";



    class GroupData {
        public String strText1;
        public String strText2;
        public String strPic;




        public String strOriMoney;
        public String strMoney;
        public String strTextG1;
        public String strTextG2;


        public String strTime;

        public String SEARCH;
    }

    class PxData {
        public String iPic;
        public String iGoods;
        public String iImpo;
        public String iMoney;
        public String iFormdate;
        public String iName;


        public String iCompany;
        public String iNumber;
        public String iCreatetime;

        public String iCountry;



    }


    public void getGroupBatchData(Context pContext, String pstart, String pend, String field, String condition) {
        LinkedList<GroupData> tempGroupList = new LinkedList<GroupData>();
        LinkedList<List<PxData>> data = new LinkedList<List<PxData>>();

        if (mGroupList != null)
            mGroupList.clear();


        SQLiteDatabase db = Utilis.getDB(pContext);



        try {
            StringBuffer sql = new StringBuffer();
            String firstDate = pstart.substring(0, 4) + pstart.substring(5, 7) + pstart.substring(8, 10);
            String endDate = pend.substring(0, 4) + pend.substring(5, 7) + pend.substring(8, 10);
            long endDD = DateUtil.getDateTime(endDate);
            long firstDD = DateUtil.getDateTime(firstDate);

            int maxday = DateUtil.computerDiffDate(endDD, firstDD);

            if (pstart != null && pstart.length() > 0)
                if (pstart.indexOf("/") > 0)
                    pstart = pstart.replace("/", "-");

            if (pend != null && pend.length() > 0)
                if (pend.indexOf("/") > 0)
                    pend = pend.replace("/", "-");

            {
                // 10 characters per date; the first slot is a placeholder
                StringBuffer maxitem = new StringBuffer();
                maxitem.append("9999999999");
                int dayCata[][] = new int[maxday + 10][11];
                sql.delete(0, sql.toString().length());

                sql.append("select FORMDATE,");

                sql.append("sum(ASUM) ,sum(BSUM) ,sum(ATOT) ,sum(COSTS),sum(DISMONEY),sum(TRCASH),sum(ATM)");
                sql.append(" from qhead");
                List<String> args = new ArrayList<String>();
                sql.append(" where FORMDATE >= ?");
                args.add(pstart);

                sql.append(" and FORMDATE <= ?");
                args.add(pend);


                if (mDept.equalsIgnoreCase("SOS")) {
                    sql.append(" and QKIND = ?");
                    args.add(String.valueOf(mKind));
                } else {
                    sql.append(" and QKIND = ? and DEPTNO = ?");
                    args.add(String.valueOf(mKind));
                    args.add(mDept);
                }


                sql.append(" and ISCONFIRM ='Y'");
                if (field != null && field.length() > 0 && condition != null && condition.length() > 0) {
                    sql.append(" and ");
                    sql.append(field);
                    sql.append(condition);
                }
                sql.append(" group by FORMDATE ");


                Cursor c1 = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                if (c1 != null && c1.getCount() > 0) {
                    c1.moveToFirst();

                    for (int mm = 0; mm < c1.getCount(); mm++) {
                        int nn = -1;
                        String strArri = c1.getString(0);
                        nn = maxitem.toString().indexOf(strArri);
                        if (nn < 0) {
                            nn = 0;
                            for (int x = 1; x < (maxitem.toString().length() / 10); x++) {

                                if (Utilis.compare_Date(strArri, maxitem.toString().substring(10 * x, 10 * (x + 1)))) {//比較大小
                                } else {
                                    maxitem.insert(10 * x, strArri);

                                    for (int y = (maxitem.toString().length() / 10); y > x; y--)
                                        for (int z = 0; z < 11; z++)
                                            dayCata[y][z] = dayCata[y - 1][z];

                                    nn = x;
                                    break;
                                }
                            }
                            if (nn == 0) {
                                maxitem.append(strArri);
                                nn = (maxitem.toString().length() / 10) - 1;
                            }
                        } else nn = nn / 10;


                        if (nKind == 10) {

                            if(PSWD==1)
                            {
                                dayCata[nn][0] = 0;
                                dayCata[nn][1] = 0;
                                dayCata[nn][2] += c1.getInt(3);

                            }else {
                                dayCata[nn][0] += c1.getInt(2);
                                dayCata[nn][1] += c1.getInt(4);
                                dayCata[nn][2] += c1.getInt(3);
                            }
                        } else if(nKind == 20 || nKind == 21 ){
                            if(PSWD==1){
                                dayCata[nn][0] = 0;
                                dayCata[nn][2] += c1.getInt(3);
                                dayCata[nn][7] = 0;
                            }
                            else{
                                dayCata[nn][0] += c1.getInt(2);
                                dayCata[nn][2] += c1.getInt(3);
                                dayCata[nn][7] +=c1.getInt(5);
                            }


                        } else {
                            dayCata[nn][0] += c1.getInt(2);
                            dayCata[nn][2] += c1.getInt(3);
                            dayCata[nn][7] +=c1.getInt(5);
                        }
                        c1.moveToNext();
                    }
                }
                c1.close();


                sql = sql.delete(0, sql.toString().length());
                sql.append("select FINEDATE,");

                sql.append("sum(CASH) as CASHS,sum(CARD) as CARDS,sum(TRCASH),sum(ATM)");
                sql.append(" from qhead");
                args.clear();
                sql.append(" where FINEDATE >= ?");
                args.add(pstart);

                sql.append(" and FINEDATE <= ?");
                args.add(pend);

                if (mDept.equalsIgnoreCase("SOS")) {
                    sql.append(" and QKIND = ?");
                    args.add(String.valueOf(mKind));
                } else {
                    sql.append(" and QKIND = ? and DEPTNO = ?");
                    args.add(String.valueOf(mKind));
                    args.add(mDept);
                }

                sql.append(" and (ISCONFIRM ='Y' )");

                if (field != null && field.length() > 0 && condition != null && condition.length() > 0) {
                    sql.append(" and ");
                    sql.append(field);
                    sql.append(condition);
                }
                sql.append(" group by FINEDATE ");
                sql.append(" HAVING sum(CASH)<>0 or sum(CARD)<>0"+" or sum(TRCASH)<>0 or sum(ATM)<>0");

                c1 = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                if (c1.getCount() > 0) {
                    c1.moveToFirst();

                    for (int mm = 0; mm < c1.getCount(); mm++) {
                        int nn = -1;
                        String strArri = c1.getString(0);
                        nn = maxitem.toString().indexOf(strArri);
                        if (nn < 0) {
                            nn = 0;
                            for (int x = 1; x < (maxitem.toString().length() / 10); x++) {

                                if (Utilis.compare_Date(strArri, maxitem.toString().substring(10 * x, 10 * (x + 1)))) {//比較大小
                                } else {
                                    maxitem.insert(10 * x, strArri);

                                    for (int y = (maxitem.toString().length() / 10); y > x; y--)
                                        for (int z = 0; z < 11; z++)
                                            dayCata[y][z] = dayCata[y - 1][z];

                                    nn = x;
                                    break;
                                }
                            }
                            if (nn == 0) {
                                maxitem.append(strArri);
                                nn = (maxitem.toString().length() / 10) - 1;
                            }
                        } else nn = nn / 10;

                        dayCata[nn][3] += c1.getInt(1);
                        dayCata[nn][4] += c1.getInt(2);


                        dayCata[nn][8] += c1.getInt(3);
                        dayCata[nn][9] += c1.getInt(4);

                        c1.moveToNext();
                    }
                }
                c1.close();

                sql = sql.delete(0, sql.toString().length());
                sql.append("select ORDDATE,");

                sql.append("sum(ORDCASH) as CASHS,sum(ORDCARD) as CARDS");
                sql.append(" from qhead");
                args.clear();
                sql.append(" where ORDDATE >= ?");
                args.add(pstart);

                sql.append(" and ORDDATE <= ?");
                args.add(pend);

                if (mDept.equalsIgnoreCase("SOS")) {
                    sql.append(" and QKIND = ?");
                    args.add(String.valueOf(mKind));
                } else {
                    sql.append(" and QKIND = ? and DEPTNO = ?");
                    args.add(String.valueOf(mKind));
                    args.add(mDept);
                }

                sql.append(" and (ISCONFIRM ='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");

                if (field != null && field.length() > 0 && condition != null && condition.length() > 0) {
                    sql.append(" and ");
                    sql.append(field);
                    sql.append(condition);
                }
                sql.append(" group by ORDDATE ");
                sql.append(" HAVING sum(ORDCASH)<>0 or sum(ORDCARD)<>0 ");
                c1 = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                if (c1.getCount() > 0) {
                    c1.moveToFirst();

                    for (int mm = 0; mm < c1.getCount(); mm++) {
                        int nn = -1;
                        String strArri = c1.getString(0);
                        nn = maxitem.toString().indexOf(strArri);
                        if (nn < 0) {
                            nn = 0;
                            for (int x = 1; x < (maxitem.toString().length() / 10); x++) {

                                if (Utilis.compare_Date(strArri, maxitem.toString().substring(10 * x, 10 * (x + 1)))) {//比較大小
                                } else {
                                    maxitem.insert(10 * x, strArri);

                                    for (int y = (maxitem.toString().length() / 10); y > x; y--)
                                        for (int z = 0; z < 11; z++)
                                            dayCata[y][z] = dayCata[y - 1][z];

                                    nn = x;
                                    break;
                                }
                            }
                            if (nn == 0) {
                                maxitem.append(strArri);
                                nn = (maxitem.toString().length() / 10) - 1;
                            }
                        } else nn = nn / 10;

                        dayCata[nn][5] += c1.getInt(1);
                        dayCata[nn][6] += c1.getInt(2);

                        c1.moveToNext();
                    }
                }
                c1.close();


                sql = sql.delete(0, sql.toString().length());
                sql.append("select FORMDATE,sum(BSUM) from qhead");
                args.clear();
                sql.append(" where FORMDATE >= ? and FORMDATE <= ?");
                args.add(pstart);
                args.add(pend);

                if (mDept.equalsIgnoreCase("SOS")) {
                    sql.append(" and QKIND = ?");
                    args.add(String.valueOf(mKind));
                } else {
                    sql.append(" and QKIND = ? and DEPTNO = ?");
                    args.add(String.valueOf(mKind));
                    args.add(mDept);
                }
                sql.append(" and ISCONFIRM ='Y'");
                sql.append(" and FINEDATE<=' '");


                if (field != null && field.length() > 0 && condition != null && condition.length() > 0) {
                    sql.append(" and ");
                    sql.append(field);
                    sql.append(condition);
                }

                sql.append(" group by FORMDATE ");


                c1 = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                int totalCur = c1.getCount();
                if (totalCur > 0) {
                    c1.moveToFirst();
                    for (int mm = 0; mm < c1.getCount(); mm++) {
                        int nn = -1;
                        String strArri = c1.getString(0);
                        nn = maxitem.toString().indexOf(strArri);
                        if (nn < 0) {
                            nn = 0;
                            for (int x = 1; x < (maxitem.toString().length() / 10); x++) {

                                if (Utilis.compare_Date(strArri, maxitem.toString().substring(10 * x, 10 * (x + 1)))) {//比較大小
                                } else {
                                    maxitem.insert(10 * x, strArri);

                                    for (int y = (maxitem.toString().length() / 10); y > x; y--)
                                        for (int z = 0; z < 11; z++)
                                            dayCata[y][z] = dayCata[y - 1][z];

                                    nn = x;
                                    break;
                                }
                            }
                            if (nn == 0) {
                                maxitem.append(strArri);
                                nn = (maxitem.toString().length() / 10) - 1;
                            }
                        } else {
                            nn = nn / 10;
                        }
                        dayCata[nn][10] += c1.getInt(1);

                        c1.moveToNext();
                    }
                }
                c1.close();

                for (int x = 1; x < (maxitem.toString().length() / 10); x++) {
                    GroupData m = new GroupData();
                    m.strPic = "";



                    if (nKind != 10) {
                        m.SEARCH = "" + maxitem.toString().substring(10 * x, (10 * x) + 10);
                        m.strTextG1 = "" + maxitem.toString().substring(10 * x, (10 * x) + 10);
                        m.strTextG2 = "總計:"+dayCata[x][2]+"件 折讓:"+dayCata[x][7];
                        m.strText1 =pKind[(nKind/10)-1];
                        if((nKind==20 ||nKind==21) && PSWD==1){
                            m.strText2 = "";
                            m.strOriMoney = "";
                            m.strMoney = "";

                        }else {
                            m.strText2="應收:"+dayCata[x][0]+" /實:"+(dayCata[x][3]+dayCata[x][4]+dayCata[x][5]+dayCata[x][6]+dayCata[x][9])+"/賒:"+dayCata[x][10];

                            m.strOriMoney ="";
                            if(dayCata[x][3]!=0)
                                m.strOriMoney+="現金:"+dayCata[x][3];
                            if(dayCata[x][4]!=0)
                                m.strOriMoney+=" /票:"+dayCata[x][4];
                            if(dayCata[x][9]!=0)
                                m.strOriMoney+=" /匯:"+dayCata[x][9];

                            m.strMoney = "";
                            if(dayCata[x][5]!=0)
                                m.strMoney+="訂金:"+dayCata[x][5];
                            if(dayCata[x][6]!=0)
                                m.strMoney+=" /票:"+dayCata[x][6];
                            if(dayCata[x][8]!=0)
                                m.strMoney+=" /墊:"+dayCata[x][8];


                        }



                    } else {
                        m.SEARCH = "" + maxitem.toString().substring(10 * x, 10 * x + 10);
                        m.strTextG1 = "" + maxitem.toString().substring(10 * x, 10 * x + 10);
                        m.strTextG2 = "總:" + dayCata[x][2] + "件";
                        m.strText1 = pKind[(nKind / 10) - 1];

                        if (PSWD == 1) {
                            m.strText2 = "";
                            m.strMoney = "";
                            m.strOriMoney = "";

                        } else {
                            m.strText2 = "外幣:" + dayCata[x][0] + "/賒:" + dayCata[x][10];
                            m.strMoney = "合計:" + dayCata[x][1];
                            m.strOriMoney = "實付:" + (dayCata[x][3] + dayCata[x][4] + dayCata[x][5] + dayCata[x][6] + dayCata[x][9]);
                        }

                    }

                    tempGroupList.add(m);

                }

                if (tempGroupList.size() > 0) {
                    StringBuffer sql1 = new StringBuffer();
                    for (int i = 0; i < tempGroupList.size(); i++) {
                        if (sql1.length() > 0)
                            sql1.delete(0, sql1.length());

                        sql1.append("select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,");
                        sql1.append("CASH,CARD,ORDCASH,ORDCARD,HANDNO,COSTS,FINEDATE,ORDDATE,EMPID,EMPNAME,DISMONEY,TRCASH,ATM,CREATEDATETIME from qhead ");
                        args.clear();
                        sql1.append("  where (( FORMDATE = ?");
                        args.add(tempGroupList.get(i).SEARCH);
                        sql1.append(" and ISCONFIRM = 'Y')");


                        sql1.append(" or ( FINEDATE = ?");
                        args.add(tempGroupList.get(i).SEARCH);
                        sql1.append(" and ISCONFIRM = 'Y')");

                        sql1.append(" or (ORDDATE = ?");
                        args.add(tempGroupList.get(i).SEARCH);
                        sql1.append(" and (ISCONFIRM = 'Y' or (ISCHECK='Y' and ISCONFIRM='N')))");

                        if (mDept.equalsIgnoreCase("SOS")) {
                            sql1.append(") and QKIND = ?");
                            args.add(String.valueOf(mKind));
                        } else {
                            sql1.append(") and QKIND = ? and DEPTNO = ?");
                            args.add(String.valueOf(mKind));
                            args.add(mDept);
                        }

                        if (field != null && field.length() > 0 && condition != null && condition.length() > 0) {
                            sql1.append(" and ");
                            sql1.append(field);
                            sql1.append(condition);
                        }

                        sql1.append(" order by FORMNO");

                        c1 = db.rawQuery(sql1.toString(), args.toArray(new String[0]));
                        List<PxData> tempData = new ArrayList<PxData>();
                        if (c1 != null && c1.getCount() > 0) {
                            c1.moveToFirst();
                            for (int mm = 0; mm < c1.getCount(); mm++) {
                                PxData pxData = new PxData();
                                pxData.iFormdate = c1.getString(0);
                                pxData.iGoods=c1.getString(2)+"/"+c1.getString(3);
                                pxData.iName = c1.getString(20);

                                pxData.iPic = "";

                                if (nKind == 10){
                                    Cursor csCust = db.rawQuery("select pic from qfact where FACTNO=?", new String[]{String.valueOf(c1.getString(2))});
                                    if (csCust.getCount() > 0) {
                                        csCust.moveToFirst();
                                        pxData.iPic = csCust.getString(0);
                                    }
                                    if(PSWD==1){
                                        pxData.iImpo = "";
                                        pxData.iMoney = "";
                                    }
                                    else{
                                        pxData.iImpo = "成本合計"+(c1.getInt(6)+c1.getInt(18));
                                        pxData.iMoney= "外幣合計"+c1.getString(12);
                                    }


                                    pxData.iNumber = "(" + c1.getString(11) + "件)(折:" + c1.getString(17) + ")";



                                } else {
                                    pxData.iCountry = c1.getString(4);


                                    Cursor csCust = db.rawQuery("select pic from qcust where CUSTNO=?", new String[]{String.valueOf(c1.getString(2))});
                                    if (csCust.getCount() > 0) {
                                        csCust.moveToFirst();
                                        pxData.iPic = csCust.getString(0);
                                    }

                                    if((nKind==20 || nKind==21) && PSWD==1){
                                        pxData.iCountry = c1.getString(15)+"/"+c1.getString(16);
                                        pxData.iImpo = "";
                                        pxData.iMoney = "現:";
                                        pxData.iCompany = "訂:";

                                    }else {
                                            pxData.iCountry = c1.getString(15)+"/"+c1.getString(16);
                                            pxData.iImpo = "應:"+c1.getInt(6)+"收"+Math.round(c1.getDouble(7)+c1.getDouble(8)+c1.getDouble(9)+c1.getDouble(10)+c1.getDouble(19));
                                            pxData.iMoney = "現:";
                                            if(Utilis.toInt(c1.getString(7))!=0)
                                                pxData.iMoney += c1.getString(7);
                                            if(Utilis.toInt(c1.getString(8))!=0)
                                                pxData.iMoney += " 票:"+c1.getString(8);

                                        if(Utilis.toInt(c1.getString(19))!=0) //匯
                                            pxData.iMoney += " 匯:"+c1.getString(19);

                                        pxData.iCompany = "訂:";
                                        if(Utilis.toInt(c1.getString(9))!=0)
                                            pxData.iCompany += c1.getString(9);
                                        if(Utilis.toInt(c1.getString(10))!=0)
                                            pxData.iCompany += " 票:"+c1.getString(10);

                                        if(Utilis.toInt(c1.getString(18))!=0)
                                            pxData.iCompany += " 墊:"+c1.getString(18);

                                    }

                                    if (Utilis.toInt(c1.getString(17)) != 0)
                                        pxData.iNumber = "(" + c1.getString(11) + "件)(折:" + c1.getString(17) + ")";
                                    else
                                        pxData.iNumber = "(" + c1.getString(11) + "件)";



                                }

                                tempData.add(pxData);

                                c1.moveToNext();
                            }
                            data.add(tempData);
                        }

                        c1.close();
                    }
                }



            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mExpandAdapter.setData(tempGroupList, data);
        mExpandAdapter.notifyDataSetChanged();
        db.close();
    }


}
