package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.Utilis;

public class APos extends Activity {
    private String msFno;
    int nUnit,isUnit;
    // 0: amounts are rounded to whole numbers, otherwise kept with decimals
    int decimalMode;
    /**
     * msKind is the text form of myKind and is used both as the QKIND filter and to pick the UNIT
     * column.
     */
    private static int myKind=30;
    private static String msKind=myKind+ "";
    private PItemAdapter mAdapter=null;
    private final  String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split(",");
    private final  String[] backout = Utilis.getIni(this, "SYS", "BACKOUT", 9).split(",");
    private final  String[] DISC = Utilis.getIni(this, "QRP", "5X2QR", 9).split(",");
    private String mBankn="";
    /**
     * This is static, so all instances share it, and reItems overwrites it with the newest line's
     * time.
     */
    private static String CTIME = DateUtil.getSystemTime().substring(2, 14) ;
    private String Firstgood;
    double counts;
    private PItemData data;
    private PItemData dataO;
    private PItemData datax;
    String rDept;
    private int nHintDisc;
    private int nQhis;
    private String fQhis;




    /**
     * cMode 3 copies the form date, 4 loads a supplier from qfact, 0 loads a customer and 1 a
     * salesperson from qcust. The result is written to qitems and qhead for form cFno of this
     * kind.
     */
    public void updateDBHI(Context context, String cKey,String cFno ,String cKno,int cMode) {
        Cursor cs;
        SQLiteDatabase db=Utilis.getDB(this);
        String[] args = { cFno, msKind };
        ContentValues value = new ContentValues();

        // FINEDATE is moved to FORMDATE only when it is already set and differs.
        if (cMode==3)
        {
            value.put("FORMDATE",datax.mFormdate);
            if (datax.mFinedate.length()>0 && !datax.mFormdate.equalsIgnoreCase(datax.mFinedate) )
            {
                datax.mFinedate=datax.mFormdate;
                value.put("FINEDATE",datax.mFinedate);
            }

        }else if (cMode==4) //修改廠商
        {

            StringBuffer mySqlBuf = new StringBuffer();
            mySqlBuf.append("select FACTNO,FACTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME ,EMPID from qfact");
            mySqlBuf.append(" where  FACTNO=?");
            cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cKey) });
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                datax.mUser=cs.getString(cs.getColumnIndex("FACTNO"));
                datax.mUsername=cs.getString(cs.getColumnIndex("FACTNAME"));
                datax.dDiscount=cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                fQhis=cs.getString(cs.getColumnIndex("EMPID"));
                // A discount below 10 is treated as 100.
                if (datax.dDiscount<10)datax.dDiscount=100;
                hisDiscount=datax.dDiscount;
                ((Button) findViewById(R.id.btn_custp)).setText(datax.mUser+"/"+datax.mUsername);
                ((Button) findViewById(R.id.btn_100)).setText("" + datax.dDiscount);
                if (datax.dDiscount < 90.0)
                    ((Button) findViewById(R.id.btn_100)).setVisibility(Button.INVISIBLE);
                else
                    ((Button) findViewById(R.id.btn_100)).setVisibility(Button.VISIBLE);
                ((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
                value.put("USER",datax.mUser);
                value.put("USERNAME",datax.mUsername);
                value.put("TRADETYPE",mBankn);

                msCust=datax.mUser;
                msTrade=datax.nTrade;

                datax.nTrade=cs.getInt(cs.getColumnIndex("TRADETYPE"));
                datax.mBankno=cs.getString(cs.getColumnIndex("BANKNO"));
                datax.mBankname=mBankn;

                // "1" selects standard pricing (nQhis 0), and any other value selects history
                // pricing; a null value here would throw.
                if (!fQhis.equalsIgnoreCase("1"))
                {
                    nQhis=1;
                    ((Button) findViewById(R.id.btn_dis03)).setText("歷史");
                }else {
                    nQhis=0;
                    ((Button) findViewById(R.id.btn_dis03)).setText("標準");
                }
            }
            cs.close();

        }else
        {
            StringBuffer mySqlBuf = new StringBuffer();
            mySqlBuf.append("select CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME,S2 from qcust");
            mySqlBuf.append(" where  CUSTNO=?");
            mySqlBuf.append(" and TR= ?");
            // TR is matched on the first character of cKno plus "0", so "31" looks up "30"; cKno
            // must not be empty.
            cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cKey), cKno.substring(0, 1)+"0" });
            if (cs.getCount() > 0)
            {
                cs.moveToFirst();

                if (cMode==0) //修改客戶
                {
                    datax.mUser=cs.getString(cs.getColumnIndex("CUSTNO"));
                    datax.mUsername=cs.getString(cs.getColumnIndex("CUSTNAME"));
                    datax.dDiscount=cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                    hisDiscount=datax.dDiscount;
                    datax.nTrade=cs.getInt(cs.getColumnIndex("TRADETYPE"));
                    datax.mBankno=cs.getString(cs.getColumnIndex("BANKNO"));
                    datax.mBankname=mBankn;
                    fQhis=cs.getString(cs.getColumnIndex("S2"));

                    if (!fQhis.equalsIgnoreCase("1"))
                    {
                        nQhis=1;
                        ((Button) findViewById(R.id.btn_dis03)).setText("歷史");
                    }else {
                        nQhis=0;
                        ((Button) findViewById(R.id.btn_dis03)).setText("標準");
                    }


                    ((Button) findViewById(R.id.btn_custp)).setText(datax.mUser+"/"+datax.mUsername);
                    ((Button) findViewById(R.id.btn_100)).setText("" + datax.dDiscount);
                    // For customers, nHintDisc 1 also hides the discount button; the supplier
                    // branch checks only the 90 limit.
                    if (datax.dDiscount < 90.0 || nHintDisc==1)
                        ((Button) findViewById(R.id.btn_100)).setVisibility(Button.INVISIBLE);
                    else
                        ((Button) findViewById(R.id.btn_100)).setVisibility(Button.VISIBLE);
                    ((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
                    value.put("USER",datax.mUser);
                    value.put("USERNAME",datax.mUsername);
                    value.put("TRADETYPE",datax.nTrade);

                    msCust=datax.mUser;
                    msTrade=datax.nTrade;

                }else if (cMode == 1) //修改售貨人員
                {

                    datax.mEmpid=cs.getString(cs.getColumnIndex("CUSTNO"));
                    datax.mEmpname=cs.getString(cs.getColumnIndex("CUSTNAME"));
                    ((Button) findViewById(R.id.btn_emp)).setText(datax.mEmpid+"/"+datax.mEmpname);
                    value.put("EMPID",datax.mEmpid);
                    value.put("EMPNAME",datax.mEmpname);

                }

            }

            cs.close();
        }
        // DEPTNO is added only when something else changed, so a lookup that finds no row writes
        // nothing.
        if (value.size() > 0) {
            value.put("DEPTNO", rDept);
            if (cMode!=5) db.update("qitems", value, "FORMNO=? and QKIND=?", args);
            // The bank fields are added after the qitems update, so in customer mode they reach
            // only qhead while both tables get the same USER, TRADETYPE and DEPTNO.
            if (cMode==0)
            {
                value.put("BANKNO", datax.mBankno);
                value.put("BANKNAME", mBankn);
            }

            db.update("qhead", value, "FORMNO=? and QKIND=?", args);
        }
        value.clear();
        db.close();
    }


    /**
     * Rebuilds the adapter list for formNo, newest first, matching on FORMNO only. The newest row
     * sets dataO, Firstgood and CTIME, and an empty form leaves Firstgood "" with CTIME unchanged.
     * Errors are printed and otherwise ignored.
     */
    public void  reItems(Context context, String formNo) {
        try {
            if (mAdapter.mPList!=null) mAdapter.mPList.clear();
            SQLiteDatabase db = Utilis.getDB(this);
            StringBuffer mBuf = new StringBuffer();
            mBuf.append("select * from qitems");
            mBuf.append(" where FORMNO=?");
            mBuf.append(" order by CREATEDATETIME desc");
            PItemData mLT = new PItemData();
            Cursor cursor = db.rawQuery(mBuf.toString(), new String[] { String.valueOf(formNo) });
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        PItemData datas = DBUtil.PItem.parseData(cursor);
                        mAdapter.mPList.add(datas);
                        cursor.moveToNext();
                    }
                    mAdapter.notifyDataSetChanged();
                    dataO=(PItemData) mAdapter.getItem(0);
                    Firstgood=dataO.mGoodsNo;
                    CTIME=dataO.mTime;
                }else
                {
                    Firstgood="";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private double hisDiscount;
    private String msCust;
    private int msTrade;

    /**
     * Opens the edit dialog for the line in data; Confirm saves it and refreshes the totals, and
     * Cancel leaves the row untouched.
     */
    private void chkItems()
    {
        LayoutInflater factory = LayoutInflater.from(APos.this);
        final View v1 = factory.inflate(R.layout.fcount, null);
        final EditText edtCount = (EditText) v1.findViewById(R.id.edcount);
        final EditText edtUprice = (EditText) v1.findViewById(R.id.eduprice);
        final EditText edtDiscount = (EditText) v1.findViewById(R.id.ediscount);
        final Button BD1=(Button) v1.findViewById(R.id.btn_disc1);
        // DISC must hold at least nine entries, one for each preset button.
        BD1.setText(DISC[0]);
        final Button BD2=(Button) v1.findViewById(R.id.btn_disc2);
        BD2.setText(DISC[1]);
        final Button BD3=(Button) v1.findViewById(R.id.btn_disc3);
        BD3.setText(DISC[2]);
        final Button BD4=(Button) v1.findViewById(R.id.btn_disc4);
        BD4.setText(DISC[3]);
        final Button BD5=(Button) v1.findViewById(R.id.btn_disc5);
        BD5.setText(DISC[4]);
        final Button BD6=(Button) v1.findViewById(R.id.btn_disc6);
        BD6.setText(DISC[5]);
        final Button BD7=(Button) v1.findViewById(R.id.btn_disc7);
        BD7.setText(DISC[6]);
        final Button BD8=(Button) v1.findViewById(R.id.btn_disc8);
        BD8.setText(DISC[7]);
        final Button BD9=(Button) v1.findViewById(R.id.btn_disc9);
        BD9.setText(DISC[8]);
        final  ImageView edtPic= (ImageView) v1.findViewById(R.id.imageV1);
        final TextView dUnit=(TextView) v1.findViewById(R.id.TextView02);

        // The pack size comes from mOrddate, and any value of 1 or less means single pieces with
        // no pack toggle.
        nUnit=Utilis.toInt(data.mOrddate);
        if (nUnit<=1)
        {
            nUnit=1;
            isUnit = 0 ;
        }else
        {
            isUnit = 1 ;
        }

        Bitmap bm = Utilis.getLimitBitmap(data.mPic,200, 200);
        edtPic.setImageBitmap(bm);

        // Kinds 21, 31 and 41 share the count of their base kind; any other kind keeps the
        // previous counts.
        switch (myKind)
        {
            case 10:counts=data.dUnit10;break;
            case 20:counts=data.dUnit20;break;
            case 21:counts=data.dUnit20;break;
            case 30:counts=data.dUnit30;break;
            case 31:counts=data.dUnit30;break;
            case 40:counts=data.dUnit40;break;
            case 41:counts=data.dUnit40;break;

        }

        // Packs are shown only when the count divides evenly; for example, 24 with nUnit 6 shows
        // "4段", while 25 falls back to pieces.
        if (isUnit==1 && nUnit > 1 &&  counts % nUnit == 0)
        {
            counts=counts/nUnit;
            dUnit.setText(nUnit + "段");
        }else
        {
            isUnit = 0 ;
            dUnit.setText("件");
        }
        edtCount.setText(""+counts);
        edtUprice.setText("" + data.dUnitprice);
        edtDiscount.setText(""+data.dDiscount);

        // In this mode only the count stays editable, and price, discount and the preset buttons
        // are hidden.
        if (QPosff.PSWD==1 &&
                (backout[8].equalsIgnoreCase("2") || myKind==10 ||myKind==20 || myKind==21))
        {
            edtUprice.setVisibility(Button.INVISIBLE);
            edtDiscount.setVisibility(Button.INVISIBLE);
            BD1.setVisibility(Button.INVISIBLE);
            BD2.setVisibility(Button.INVISIBLE);
            BD3.setVisibility(Button.INVISIBLE);
            BD4.setVisibility(Button.INVISIBLE);
            BD5.setVisibility(Button.INVISIBLE);
            BD6.setVisibility(Button.INVISIBLE);
            BD7.setVisibility(Button.INVISIBLE);
            BD8.setVisibility(Button.INVISIBLE);
            BD9.setVisibility(Button.INVISIBLE);
        }

        // Each preset copies its own label into the discount field.
        BD1.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD1.getText().toString());}
        });
        BD2.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD2.getText().toString());}
        });
        BD3.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD3.getText().toString());}
        });
        BD4.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD4.getText().toString());}
        });
        BD5.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD5.getText().toString());}
        });
        BD6.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD6.getText().toString());}
        });
        BD7.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD7.getText().toString());}
        });
        BD8.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD8.getText().toString());}
        });
        BD9.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) { Utilis.runVibrate(APos.this);edtDiscount.setText(""+BD9.getText().toString());}
        });

        dUnit.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View v) {
            Utilis.runVibrate(APos.this);
            double lCount=Utilis.toDouble(edtCount.getText().toString());

            // Switching from pieces to packs needs an even split; switching from packs to pieces
            // always multiplies back.
            if (isUnit==0 && nUnit>1 && lCount%nUnit==0 )
            {
                lCount=lCount/nUnit;
                edtCount.setText(""+lCount);
                dUnit.setText(nUnit+"段");
                isUnit=1;
            }else
            if (isUnit==1)
            {
                lCount=lCount*nUnit;
                edtCount.setText(""+lCount);
                isUnit=0;
                dUnit.setText("件");
            }else {
                isUnit=0;
                dUnit.setText("件");
            }

        }
        });

        edtUprice.requestFocus();
        new AlertDialog.Builder(APos.this)
                .setTitle(data.mGoodsNos+"/"+data.mGoodsName+"\n"+getString(R.string.detail_msg_fgalleryedu))
                .setView(v1)
                .setNeutralButton("確認傳回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        double nDisC=Utilis.toDouble(edtDiscount.getText().toString());
                        double nCount=Utilis.toDouble(edtCount.getText().toString());
                        double nPri=Utilis.toDouble(edtUprice.getText().toString());

                        // The dialog may show the count in packs, so it is multiplied back to
                        // pieces before anything is compared or saved; for example, 4 packs with
                        // nUnit 6 becomes 24.
                        if (isUnit!=0){
                            nCount=nCount*nUnit;
                        }

                        // Nothing is written unless discount, count or price differs from the
                        // loaded row.
                        if (nDisC != data.dDiscount || counts != nCount || nPri != data.dUnitprice)
                        {
                            SQLiteDatabase db=Utilis.getDB(APos.this);
                            ContentValues value = new ContentValues();
                            value.put("DISCOUNT", nDisC);
                            value.put("UNITPRICE", nPri);
                            // The count column is chosen by kind: msKind "31" writes UNIT30.
                            value.put("UNIT"+msKind.substring(0,1)+"0", nCount);
                            // SUBPRICE is count times price times the discount percent; for
                            // example, 3 * 120 * 95 / 100 = 342.
                            if (decimalMode==0)
                                value.put("SUBPRICE",Math.round(nCount * nPri * nDisC /100));
                            else
                                value.put("SUBPRICE",Utilis.dedb(nCount *nPri * nDisC /100,2));

                        // ACOST is P1 times the count, rounded in mode 0 and otherwise passed to
                        // Utilis.dedb with 3 places.
                        if (decimalMode==0)
                            value.put("ACOST",Math.round(data.dP1 * nCount));
                        else
                            value.put("ACOST",Utilis.dedb(data.dP1 * nCount,3));


                            // UNIT is written only for rows whose dUnit is non-zero.
                            if (data.dUnit!=0)
                                value.put("UNIT", nCount);
                            //PS
                            String mPS="";
                            // PS gets "退" for a negative count, followed by the whole discount
                            // when it lies strictly between 0 and 100; for example, count -2 at 85
                            // gives "退85", and at 100 no number is added.
                            if (nCount<0)  mPS="退";
                            if (nDisC<100 && nDisC>0) mPS=mPS+(int)nDisC;
                            value.put("PS",mPS);


                            // A line is matched on form, kind, goods number and creation time, so
                            // only this row changes when the same goods appear more than once.
                            String[] args = { msFno,msKind,data.mGoodsNos,data.mTime };
                            db.update("qitems", value, "FORMNO=? and QKIND= ? and GOODSNOS=? and CREATEDATETIME=?", args);
                            db.close();

                            // The totals string is split on ";", and its first three fields fill
                            // the receivable, cost and margin buttons, so it needs at least three
                            // fields.
                            String Toot = recountHead(APos.this,msFno,"");
                            String[] arrayFieldH = Toot.toString().split(";");


                            ((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);  //本單應收
                            ((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);  //本單成本
                            ((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);  //本單毛利
                            mAdapter.getData(APos.this,msFno);
                        }
                    }
                })
                .setNegativeButton("放棄編輯", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

}
