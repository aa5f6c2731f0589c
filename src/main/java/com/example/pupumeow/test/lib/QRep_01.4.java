package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.ItemData;

/**
 * Report screen that lists RepData rows for the chosen group mode. A long press opens a menu of
 * print, order or tracking actions that depends on the group mode. A plain tap opens a detail
 * view.
 */
public class QRep_01 extends Activity {
	private LinearLayout mLayoutRoot;
	private LinearLayout lTableView;
	ListView mListView;
	String[][] ColNoSiz;
	String[] SizeSplit,ColorSplit;
	ItemData detailData;
	ReportAdapter mAdapter = null;
	TextView mTextDuration = null;
	int mMode = 102;
	RepData datas = null;
	int mGroupMode,PSWD,Wwidth,Wheight,tableHeight,nKind,tabless,off_line,nPart;
	String mEndDay,mStartDay,isSupply;
	int orderMode ;
	StringBuffer sPrintB;
	String[] DepNa,DepNo,deptStr,mode_E;
	LinearLayout mDisplayStk;
	String mDept,mPart;
	int deptN;
	private String batch;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep01);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;// 解析度
		Wheight = dm.heightPixels;
		// Row height is one twenty-fourth of the screen height, so a 1920-pixel-high screen gives
		// 80.
		tableHeight = Wheight/24;
		// Narrow screens fit more units per width than wide ones. Width 800 gives 800/100+2 = 10,
		// and width 1080 gives 1080/140+1 = 8.
		tabless = Wwidth<=800?(Wwidth/100)+2:(Wwidth/140)+1;
		
		mTextDuration = (TextView) findViewById(R.id.text_duration);
		mStartDay = DateUtil.getCurrentDate();
		mEndDay = mStartDay;
        
		// Falls back to 102, the weekly case in setCondition, when the caller sends no mode.
		mMode = getIntent().getIntExtra("search_mode",102);		
		mGroupMode = getIntent().getIntExtra("search_group", 1);
		
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top2)).setOnClickListener(new MainClick());	
		((Button) findViewById(R.id.btn_sort_top3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top4)).setOnClickListener(new MainClick());
		
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());	
		
		((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());	
		((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());	
		
		lTableView = (LinearLayout)findViewById( R.id.tableview);
		mLayoutRoot = (LinearLayout)findViewById( R.id.root);
				
		mDisplayStk = (LinearLayout)findViewById( R.id.layout_bottom);
		mDisplayStk.setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.list_item);
		mAdapter = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);	
		
		// The top sort bar is shown only when PSWD is 0 and the group mode is not 3.
		if (PSWD==0 && mGroupMode!=3){
			((LinearLayout)findViewById( R.id.layout_top)).setVisibility(View.VISIBLE);
		}else{
			((LinearLayout)findViewById( R.id.layout_top)).setVisibility(View.GONE);
		}
		// deptStr needs at least seven entries, because indexes 0, 5 and 6 are read here and
		// below.
		mDept = deptStr[0];
		mPart = deptStr[5];
		
		// nPart is set only when the two codes differ; otherwise it keeps its earlier value.
		if (!mDept.equalsIgnoreCase(mPart))
			nPart=1;
		
		SQLiteDatabase db = Utilis.getDB( QRep_01.this);	
		// 取得廠商名稱
		String mQTemp = "select CUSTNO,CUSTNAME from qcust where TR='20' and  CUSTNO <>? order by CUSTNO";
		Cursor cs = db.rawQuery(mQTemp, new String[] { mPart });
		// Slot 0 is kept for the own code mPart, so the arrays hold one more than the row count.
		// For example, 3 other suppliers give deptN 4, with rows stored at 1 to 3.
		if (cs.getCount() > 0) {// 有其他廠商
			deptN = cs.getCount()+1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			cs.moveToFirst();
			for (int i=0;i<cs.getCount();i++){
				DepNo[i+1] = cs.getString(0);
				DepNa[i+1] = cs.getString(1);
				cs.moveToNext();
			}
		}else{
			deptN = 1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
		}
		// Slot 0 is filled on both paths, so DepNo and DepNa never have an empty first entry.
		DepNo[0] = mPart;
		DepNa[0] = deptStr[6];
		db.close();
		cs.close();

		switch (mGroupMode) {
		case 1:
			resetButton(R.id.btn_sort_top1);
			break;
		case 2:
			resetButton(R.id.btn_sort_top2);
			break;
		case 3:
			resetButton(R.id.btn_sort_top3);
			break;
		case 4:
			resetButton(R.id.btn_sort_top4);
			break;
		// Group mode 5 shares the button of mode 3.
		case 5:
			resetButton(R.id.btn_sort_top3);
			break;
		}
		
		chkMode();
		
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				datas = (RepData) mAdapter.getItem(position);
				// Modes 3 and 5 share the purchase order menu.
				if (mGroupMode==3 || mGroupMode==5 ){
					String[] E_Menu = { "輸出採購訂單(附圖)", "依廠商輸出採購訂單(附圖)","產生採購訂單(放在採購新品)","依廠商產生採購訂單(放在採購新品)","追蹤","返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu , new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
							case 0:
								// Online with off_line 1, the supply flag and order mode are set
								// before selectCountry reads them. Otherwise the detail screen
								// opens directly with mode 9 and an empty batch and user.
								if (Utilis.haveInternet(QRep_01.this) && off_line == 1 ){
									isSupply = "1";
									orderMode = 9;
									selectCountry();
								}else{
									Intent intent = new Intent();
									intent.setClass(QRep_01.this, MakeTransDetail.class);
									intent.putExtra("make_mode", 9);
									intent.putExtra("make_batch", "");
									intent.putExtra("make_user", "");
									intent.putExtra("make_kind", 1);
									intent.putExtra("make_startday", mStartDay);
									intent.putExtra("make_endday", mEndDay);
									startActivity(intent);
								}
								break;
							case 1:
								if (Utilis.haveInternet(QRep_01.this) && off_line == 1 ){
									// The per-supplier variant of case 0 uses flag "4" and order
									// mode 10.
									isSupply = "4";
									orderMode = 10;
									selectCountry();
								}else{
									Intent intent = new Intent();
									intent.setClass(QRep_01.this, MakeTransDetail.class);
									intent.putExtra("make_mode", 10);
									intent.putExtra("make_batch", "");
									intent.putExtra("make_user", "");
									intent.putExtra("make_kind", 1);
									intent.putExtra("make_startday", mStartDay);
									intent.putExtra("make_endday", mEndDay);
									startActivity(intent);
								}
								break;
							case 2:
								SQLiteDatabase db = Utilis.getDB( QRep_01.this);
								StringBuffer bufItems = new StringBuffer();
								Cursor cs = null;
								int nNew=0;
								// Dates are normalised to dashes so they compare against FORMDATE
								// as text.
								String Ddy1 = mStartDay.replaceAll("/", "-");
								String Ddy2 = mEndDay.replaceAll("/", "-");
								// The batch key drops the separators and then the first three
								// characters of each date. For a date of eight digits, five digits
								// of each remain, giving a ten-character key.
								String mBATCH = Ddy1.replaceAll("-", "").substring(3)+Ddy2.replaceAll("-", "").substring(3);
								// Old rows of the same batch are deleted first, so running this
								// again replaces the order instead of doubling it.
								String SQLdetail = "delete from qdetail where BATCH=?";
								db.execSQL(SQLdetail, new Object[] { mBATCH });
								// 開始產生訂貨單
								bufItems.append("select GOODSNO,COLOR,SIZE,sum(UNIT) as SUM30 from qitems");
								bufItems.append(" where FORMDATE >= '");
								bufItems.append(Ddy1);
								bufItems.append("'");
								bufItems.append(" and FORMDATE <= '");
								bufItems.append(Ddy2);
								bufItems.append("'");
								bufItems.append(" and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31')");						
								// The loop below needs all rows of one GOODSNO to arrive together.
								// A change of goods number is what flushes the previous item.
								bufItems.append(" group by GOODSNO,COLOR,SIZE");
								cs = db.rawQuery(bufItems.toString(), null);
								if (cs.getCount() > 0) {
									cs.moveToFirst();
									String Goods = cs.getString(0);// 取貨號
									String GoodsO=Goods;
									// The newest qdetail row for this goods, by MID, serves as the
									// template; makeD is used only when none exists.
									SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
									Cursor csd = db.rawQuery(SQLdetail, new String[] { Goods });
									if (csd.getCount()>0){
										csd.moveToFirst();
										detailData = DBUtil.CItem.parseData(csd, true);
									}else{
										detailData = makeD(db,Goods);
									}
									// ColorSplit, SizeSplit and ColNoSiz must be ready once this
									// returns, because the loop below indexes them.
									makeE();
									// The first row matches GoodsO, so nothing is flushed before
									// any quantity has been collected.
									for (int ii=0;ii<cs.getCount();ii++){
										String Goods1 = cs.getString(0);// 取貨號
										// A new goods number writes out the previous item with its
										// total and then resets the counter.
										if (!GoodsO.equalsIgnoreCase(Goods1)){
											makeF(db,mBATCH,nNew);
											nNew=0;
											GoodsO=Goods1;
											SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
											csd = db.rawQuery(SQLdetail, new String[] { Goods1 });
											if (csd.getCount()>0){
												csd.moveToFirst();
												detailData = DBUtil.CItem.parseData(csd, true);
											}else{
												detailData = makeD(db,Goods1);
											}
											makeE();
										}
										// Colour and size are matched case-insensitively. A pair
										// missing from the split lists is skipped and not added to
										// the total.
										for (int ix=0;ix<ColorSplit.length;ix++){
											if (ColorSplit[ix].equalsIgnoreCase(cs.getString(1))){
												for (int iy=0;iy<SizeSplit.length;iy++){
													if (SizeSplit[iy].equalsIgnoreCase(cs.getString(2))){
														ColNoSiz[ix][iy] = cs.getString(3);
														nNew += cs.getInt(3);
														break;
													}
												}
												break;
											}
										}
										cs.moveToNext();
									}
								}
								// After the loop, the last item is written only if its total is
								// non-zero. Flushes inside the loop happen whatever the total.
								if (nNew!=0){
									makeF(db,mBATCH,nNew);
								}
								db.close();
								cs.close();
								break;
							case 3:
								SQLiteDatabase db1 = Utilis.getDB( QRep_01.this);
								Cursor cs1 = null;
								StringBuffer bufItems1 = new StringBuffer();
								String Ddy11 = mStartDay.replaceAll("/", "-");
								String Ddy22 = mEndDay.replaceAll("/", "-");
								// Lists each supplier once, with the same date, confirm and kind
								// filters as the item query.
								String SQLdetail1 = "select SUPPLY from qitems where FORMDATE>='"+Ddy11+"'"
								                     +" and FORMDATE<='"+Ddy22+"' and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31') group by SUPPLY";
								Cursor csSupply = db1.rawQuery(SQLdetail1, null);
								if (csSupply.getCount()>0){
									csSupply.moveToFirst();
									for (int i=0;i<csSupply.getCount();i++){
										String Supplys = csSupply.getString(0);						
										// The "_" plus supplier suffix lets each supplier's batch
										// be deleted and rebuilt on its own.
										String mBATCH2 = Ddy11.replaceAll("-", "").substring(3)+Ddy22.replaceAll("-", "").substring(3)+"_"+Supplys;
										String SQLdetail2 = "delete from qdetail where BATCH=?";
										db1.execSQL(SQLdetail2, new Object[] { mBATCH2 });
										// 開始產生訂貨單
										bufItems1.delete(0, bufItems1.toString().length());
										bufItems1.append("select GOODSNO,COLOR,SIZE,sum(UNIT) as SUM30 from qitems");
										bufItems1.append(" where FORMDATE >= '");
										bufItems1.append(Ddy11);
										bufItems1.append("'");
										bufItems1.append(" and FORMDATE <= '");
										bufItems1.append(Ddy22);
										bufItems1.append("'");
										bufItems1.append(" and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31')");						
										bufItems1.append(" and SUPPLY=? group by GOODSNO,COLOR,SIZE");
										// The quantity total starts again for each supplier.
										int nNew1=0;
										cs1 = db1.rawQuery(bufItems1.toString(), new String[] { Supplys });
										if (cs1.getCount() > 0) {
											cs1.moveToFirst();
											String Goods = cs1.getString(0);// 取貨號
											String GoodsO=Goods;
											String SQLdetail3 = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
											Cursor csd = db1.rawQuery(SQLdetail3, new String[] { Goods });
											if (csd.getCount()>0){
												csd.moveToFirst();
												detailData = DBUtil.CItem.parseData(csd, true);
											}else{
												detailData = makeD(db1,Goods);
											}
											makeE();
											for (int ii=0;ii<cs1.getCount();ii++){
												String Goods1 = cs1.getString(0);// 取貨號
												if (!GoodsO.equalsIgnoreCase(Goods1)){
													makeF(db1,mBATCH2,nNew1);
													nNew1=0;
													GoodsO=Goods1;
													String SQLdetail4 = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
													Cursor csd1 = db1.rawQuery(SQLdetail4, new String[] { Goods1 });
													if (csd1.getCount()>0){
														csd1.moveToFirst();
														detailData = DBUtil.CItem.parseData(csd1, true);
													}else{
														detailData = makeD(db1,Goods1);
													}
													makeE();
												}
												for (int ix=0;ix<ColorSplit.length;ix++){
													if (ColorSplit[ix].equalsIgnoreCase(cs1.getString(1))){
														for (int iy=0;iy<SizeSplit.length;iy++){
															if (SizeSplit[iy].equalsIgnoreCase(cs1.getString(2))){
																ColNoSiz[ix][iy] = cs1.getString(3);
																nNew1 += cs1.getInt(3);
																break;
															}
														}
														break;
													}
												}
												cs1.moveToNext();
											}
										}
										if (nNew1!=0){
											makeF(db1,mBATCH2,nNew1);
										}
										csSupply.moveToNext();
									}
									csSupply.close();
									db1.close();
									cs1.close();
								}
								
								break;
							case 4:
								goQhis();
								break;
							default:
								break;
							}
						}
					});	
				}else if (mGroupMode==4){// 廠商追加清單
					String[] E_Menu = { "印製廠商追加清單", "印製廠商追加清單A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu , new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
							case 0:
								int count=mAdapter.getCount();
								if (count>0){
									String compStr[];
									// The COMPANY setting needs at least nine comma-separated
									// fields. Field 0 is printed as the header, and field 8
									// chooses the print kind.
									compStr=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
									String sepa="\r\n";
									sPrintB = new StringBuffer();
									sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
									int Loca=0;
									// Loca is the Y position of the next printed line. Here the
									// header takes 32+50+30+22 = 134 before the first item, and
									// each item adds 175.
									Loca+=32; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
									Loca+=50; //Y 
									sPrintB.append("AZ,20,"+Loca+",1,2,0,0,期間:"+mStartDay+"~"+mEndDay+"  商品暢銷追加建議表 "+sepa);
									Loca+=30; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,===============================" +sepa);
									Loca+=22; 
									for (int i=0;i<count;i++){
										datas = (RepData) mAdapter.getItem(i);
										// iGoods needs at least two dashes; the text between the
										// first and last dash is looked up as the colour code. For
										// example, "A-01-M" gives "01".
										String ColName = ColorGetName(QRep_01.this, datas.iGoods.substring(datas.iGoods.indexOf("-")+1, datas.iGoods.lastIndexOf("-")));
										Loca+=50;
										sPrintB.append("AZ,20,"+Loca+",1,2,0,0,"+datas.iName+"/  貨號:"+datas.iGoods+"("+ColName+")"+sepa);
										Loca+=50;
										// iCompany must contain "/", and only the part before it
										// is printed with the unit word.
										sPrintB.append("AZ,20,"+Loca+",1,2,0,0,品名:"+datas.iCountry+"/    "+datas.iCompany.substring(0,datas.iCompany.indexOf("/"))+"件"+sepa);
										Loca+=50;
										sPrintB.append("AZ,20,"+Loca+",1,2,0,0,"+datas.iImpo.substring(0,datas.iImpo.lastIndexOf("/"))+"    "+datas.iMoney.substring(0,datas.iMoney.lastIndexOf("/"))+"  "+datas.iCompany.substring(datas.iCompany.indexOf("/"))+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",2,2,0,0,--------------------------"+sepa);
										// Past Y 2400 the finished part is sent to the printer.
										// After a 3-second pause a fresh print buffer is started
										// at Y 0.
										if (Loca>2400){
											PosUtilis.startPartPrint(QRep_01.this, sPrintB,Loca);
											sPrintB.delete(0, sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											Loca= 0;
										}
									}
									// Prints whatever remains after the last page break.
									if (sPrintB.toString().length()>0){
										PosUtilis.startPrint(QRep_01.this, sPrintB,Loca);
									}
								}
								break;
							case 1:
								// The A4 output is offered only when PSWD is not 1.
								if (PSWD!=1){
									int count1=mAdapter.getCount();
									if (count1>0){
										String compStr[];
										compStr=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
										// Each record ends with ";SSSS" and a line break, and its
										// fields are separated by ";".
										String sepa=";SSSS\r\n";
										sPrintB = new StringBuffer();
										sPrintB.append("期間:"+mStartDay+"~"+mEndDay+"  商品暢銷追加建議表 "+sepa);
										for (int i=0;i<count1;i++){
											datas = (RepData) mAdapter.getItem(i);
											String ColName = ColorGetName(QRep_01.this, datas.iGoods.substring(datas.iGoods.indexOf("-")+1, datas.iGoods.lastIndexOf("-")));
											sPrintB.append(datas.iName+";"+datas.iGoods+"("+ColName+");");
											sPrintB.append(datas.iCountry+";"+datas.iCompany.substring(datas.iCompany.indexOf(":")+1,datas.iCompany.indexOf("/"))+";");
											// Joins the text after the first ":" up to and
											// including the first "/" with the text between the
											// last ":" and the last "/". For example, "a:12/b:34/"
											// gives "12/34".
											sPrintB.append(datas.iImpo.substring(datas.iImpo.indexOf(":")+1,datas.iImpo.indexOf("/")+1)+datas.iImpo.substring(datas.iImpo.lastIndexOf(":")+1,datas.iImpo.lastIndexOf("/"))+";");
											sPrintB.append(datas.iMoney.substring(datas.iMoney.indexOf(":")+1,datas.iMoney.indexOf("/")+1)+datas.iMoney.substring(datas.iMoney.lastIndexOf(":")+1,datas.iMoney.lastIndexOf("/"))+";");
											sPrintB.append(datas.iCompany.substring(datas.iCompany.lastIndexOf(":")+1)+sepa);
										}
										Intent intent = new Intent();
										intent.putExtra("SERCH", compStr[0]);
										intent.putExtra("QKIND",mStartDay+"~"+mEndDay+"  最新商品排行");
										// MODE tells MkqrSt which layout to build: 7 for this
										// list, 8 for new-item ranking and 9 for best-seller
										// ranking.
										intent.putExtra("MODE", 7);
										intent.putExtra("DEPTNO",mDept);
										intent.putExtra("BUFSTR",sPrintB.toString() );
										intent.putExtra("BUFTITLE", "1;2;3"); 
										intent.putExtra("STARTDAY", mStartDay); 
										intent.putExtra("ENDDAY",mEndDay);
										intent.setClass(QRep_01.this, MkqrSt.class);
										startActivity(intent);
									}
								}
								break;
							case 2:
								goQhis();
								break;
							default:
								break;
							}
						}
					});
				}else if (mGroupMode==1){// 新品排行
					String[] E_Menu = { "印製新品排行", "印製新品排行A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu , new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
							case 0:
								int count2=mAdapter.getCount();
								if (count2>0){
									String compStr[];
									compStr=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
									String sepa="\r\n";
									sPrintB = new StringBuffer();
									int Loca=0;
									sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
									Loca+=32; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
									Loca+=50; //Y 
									sPrintB.append("AZ,20,"+Loca+",1,2,0,0,期間:"+mStartDay+"~"+mEndDay+"  新品排行 "+sepa);
									Loca+=30; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,===============================" +sepa);
									// In this layout the header ends at Y 122, and each item adds
									// 100.
									Loca+=10; 
									for (int i=0;i<count2;i++){
										datas = (RepData) mAdapter.getItem(i);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,商品:"+datas.iGoods+"/"+datas.iName+" ("+datas.iNumber+")"+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iMoney+"  ("+datas.iCountry+")"+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iImpo+"  "+datas.iCompany+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",2,1,0,0,--------------------------"+sepa);
										if (Loca>2400){
											PosUtilis.startPartPrint(QRep_01.this, sPrintB,Loca);
											sPrintB.delete(0, sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											Loca= 0;
										}
									}
									if (sPrintB.toString().length()>0){
										PosUtilis.startPrint(QRep_01.this, sPrintB,Loca);
									}
								}
								break;
							case 1:
								int count=mAdapter.getCount();
								if (count>0){
									String compStr[];
									compStr=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
									String sepa=";SSSS\r\n";
									sPrintB = new StringBuffer();
									sPrintB.append("期間:"+mStartDay+"~"+mEndDay+"  最新商品排行 "+sepa);
									for (int i=0;i<count;i++){
										datas = (RepData) mAdapter.getItem(i);
										sPrintB.append(datas.iGoods+";");
										String GoodsName = datas.iName;
										// Names are cut to 10 characters and colours to 8 so each
										// column stays short.
										if (datas.iName.length()>10) {
											GoodsName = datas.iName.substring(0,10);
										}
										sPrintB.append(GoodsName+";");
										String ColorName = datas.iCountry;
										if (ColorName.length()>8){
											ColorName = ColorName.substring(0,8);
										}
										sPrintB.append(ColorName+";"+datas.iImpo+";");
										sPrintB.append(datas.iMoney+";"+datas.iCompany+sepa);
									}
									Intent intent = new Intent();
									intent.putExtra("SERCH", compStr[0]);
									intent.putExtra("QKIND",mStartDay+"~"+mEndDay+"  最新商品排行");
									intent.putExtra("MODE", 8);
									intent.putExtra("DEPTNO",mDept);
									intent.putExtra("BUFSTR",sPrintB.toString() );
									intent.putExtra("BUFTITLE", "1;2;3"); 
									intent.putExtra("STARTDAY", mStartDay); 
									intent.putExtra("ENDDAY",mEndDay);
									intent.setClass(QRep_01.this, MkqrSt.class);
									startActivity(intent);
								}
								break;
							case 2:
								goQhis();
								break;
							default:
								break;
							}
						}
					});
				}else if (mGroupMode==2){// 暢銷排行
					String[] E_Menu = { "印製暢銷排行", "印製暢銷排行A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu , new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
							case 0:
								int count3=mAdapter.getCount();
								if (count3>0){
									String compStr[];
									compStr=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
									String sepa="\r\n";
									sPrintB = new StringBuffer();
									int Loca=0;
									sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
									Loca+=32; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
									Loca+=50; //Y 
									sPrintB.append("AZ,20,"+Loca+",1,2,0,0,期間:"+mStartDay+"~"+mEndDay+"  商品暢銷排行 "+sepa);
									Loca+=30; //Y 
									sPrintB.append("AZ,20,"+Loca+",2,2,0,0,===============================" +sepa);
									Loca+=10;
									for (int i=0;i<count3;i++){
										datas = (RepData) mAdapter.getItem(i);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,商品:"+datas.iGoods+"/"+datas.iName+" ("+datas.iNumber+")"+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iMoney+"  ("+datas.iCountry+")"+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datas.iImpo+"  "+datas.iCompany+sepa);
										Loca+=25;
										sPrintB.append("AZ,20,"+Loca+",2,1,0,0,--------------------------"+sepa);
										if (Loca>2400){
											PosUtilis.startPartPrint(QRep_01.this, sPrintB,Loca);
											sPrintB.delete(0, sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											Loca= 0;
										}
									}
									if (sPrintB.toString().length()>0){
										PosUtilis.startPrint(QRep_01.this, sPrintB,Loca);
									}
								}
								break;
							case 1:
								int count2=mAdapter.getCount();
								if (count2>0){
									String compStr1[];
									compStr1=Utilis.getIni(QRep_01.this, "USER","COMPANY", 9).split(",");
									String sepa=";SSSS\r\n";
									sPrintB = new StringBuffer();
									sPrintB.append("期間:"+mStartDay+"~"+mEndDay+"  商品暢銷排行 "+sepa);
									for (int i=0;i<count2;i++){
										datas = (RepData) mAdapter.getItem(i);
										sPrintB.append(datas.iGoods+";");
										String GoodsName = datas.iName;
										if (datas.iName.length()>10) {
											GoodsName = datas.iName.substring(0,10);
										}
										sPrintB.append(GoodsName+";");
										// Keeps only the text after the first ":" of each field.
										sPrintB.append(datas.iImpo.substring(datas.iImpo.indexOf(":")+1)+";");
										sPrintB.append(datas.iMoney.substring(datas.iMoney.indexOf(":")+1)+";");
										sPrintB.append(datas.iCompany.substring(datas.iCompany.indexOf(":")+1)+sepa);
									}
									Intent intent = new Intent();
									intent.putExtra("SERCH", compStr1[0]);
									intent.putExtra("QKIND",mStartDay+"~"+mEndDay+"  最新商品排行");
									intent.putExtra("MODE", 9);
									intent.putExtra("DEPTNO",mDept);
									intent.putExtra("BUFSTR",sPrintB.toString() );
									intent.putExtra("BUFTITLE", "1;2;3"); 
									intent.putExtra("STARTDAY", mStartDay); 
									intent.putExtra("ENDDAY",mEndDay);
									intent.setClass(QRep_01.this, MkqrSt.class);
									startActivity(intent);
								}
								break;
							case 2:
								goQhis();
								break;
							default:
								break;
							}
						}
					});
				}
				
				// Returning false leaves the long press unconsumed.
				return false;
			}

		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The stock panel is hidden as soon as the user starts dragging the list.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {						
					mDisplayStk.setVisibility(View.GONE);
					Toast.makeText(QRep_01.this, "touch",	Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,	long ids) {
				final int locations = position;
				String GoodsNo;
				datas = (RepData) mAdapter.getItem(locations);
				SQLiteDatabase db = Utilis.getDB( QRep_01.this);
				StringBuffer SQLStr = new StringBuffer();
				
				if (deptN >0){ // 有其他廠商資料
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					// The gallery receives the quoted formdate followed by ";0;1".
					bundle.putString("GalleryChild", "'"+datas.iFormdate+"';0;1");
					intent.setClass( QRep_01.this, GalleryViewS.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					mDisplayStk.setVisibility(View.VISIBLE);
					StringBuffer mColno = new StringBuffer();
					StringBuffer mColname = new StringBuffer();
					StringBuffer mSiz = new StringBuffer();
					int x;
					GoodsNo = datas.iGoods;
					// The goods number is cut at the first dash, unless the dash is the first
					// character.
					if (datas.iGoods.indexOf("-")>0){
						GoodsNo = datas.iGoods.substring(0,datas.iGoods.indexOf("-"));
					}
					SQLStr.append("select COLOR,UNIT1 from qitems ");
					SQLStr.append(" where GOODSNO=? group by COLOR,UNIT1");
					Cursor cst = db.rawQuery(SQLStr.toString(), new String[] { GoodsNo });
					if (cst.getCount() > 0) {
						cst.moveToFirst();
						for (x = 0; x < cst.getCount(); x++) {
							if (mColno.length() <= 0) {									
								mColno.append(cst.getString(0));
								mColname.append(cst.getString(1));
							} else {
								// Colours are joined with a full-width comma, while sizes below
								// use an ASCII comma. makeTable gets both forms.
								mColno.append("，" + cst.getString(0));
								mColname.append("，" + cst.getString(1));
							}					
							cst.moveToNext();
						}
					}		
					SQLStr = new StringBuffer();		
					SQLStr.append("select SIZE from qitems ");
					SQLStr.append(" where GOODSNO=? group by SIZE");
					Cursor cst1 = db.rawQuery(SQLStr.toString(), new String[] { GoodsNo });
					if (cst1.getCount() > 0) {
						cst1.moveToFirst();
						for (x = 0; x < cst1.getCount(); x++) {
							if (mSiz.length() <= 0) {										
								mSiz.append(cst1.getString(0));
							} else {
								mSiz.append("," + cst1.getString(0));
							}					
							cst1.moveToNext();
						}
					}
					cst1.close();
					String mSplitSizes = mSiz.toString();
					String mSplitColorNo = mColno.toString();
					String mSplitColor = mColname.toString();
					makeTable(datas.iFormdate,mSplitColorNo,mSplitColor,mSplitSizes);
				}
				db.close();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the list each time the screen returns to the front.
		DBCloud.aa0_aa1_auto_HI(QRep_01.this,nKind);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * One list row. All fields are display text, and several are later cut at ":" and "/" when
	 * printing.
	 */
	public class RepData {
		public String iFormdate,iName,iNumber,iGoods,iCountry,iCompany,iMoney,iImpo,iPic,iUnit2;
		public int iSort;
	}
    
	/**
	 * Opens the tracking screen for the row last selected. Any failure is only logged.
	 */
	private void goQhis(){
		try {
			Intent intent = new Intent();
			intent.putExtra("QHis_kind",nKind);
			// Only mode 3 asks for tracking mode 3; mode 5 and all other modes use 1.
			if (mGroupMode==3){
				intent.putExtra("QHis_mode", 3);
			}else{
				intent.putExtra("QHis_mode", 1);
			}
			intent.putExtra("QHis_User", "");
			intent.putExtra("QHis_Goods", datas.iFormdate);
			intent.setClass(QRep_01.this, QHis.class);
			startActivity(intent);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the period text and title from mMode. mode_E must have more entries than mGroupMode.
	 */
	private void setCondition() {
		switch (mMode) {
		case 101:
			mTextDuration.setText(" " + mStartDay+ "~" + mEndDay);
			setTitle(getString(R.string.app_name)+":[依每日]"+mode_E[mGroupMode]);
			break;
		case 102:
			mTextDuration.setText(" " + mStartDay+ "~" + mEndDay);
			setTitle(getString(R.string.app_name)+":[依每週]"+mode_E[mGroupMode]);
			break;
		case 103:
			mTextDuration.setText(" " + mStartDay+ "~" + mEndDay);
			setTitle(getString(R.string.app_name)+":[依每月]"+mode_E[mGroupMode]);
			break;
		case 105:
			mTextDuration.setText(" " + mStartDay+ "~" + mEndDay);
			setTitle(getString(R.string.app_name)+":[依日期範圍]"+mode_E[mGroupMode]);
			break;
		// Mode 108 shows the batch number instead of a date range.
		case 108:
			mTextDuration.setText("  批號 : " + batch);
			setTitle(getString(R.string.app_name)+":[依批號]"+mode_E[mGroupMode]);
			break;
		// Any other mode is labelled as a date range, the same as 105.
		default:
			mTextDuration.setText(" " + mStartDay+ "~" + mEndDay);
			setTitle(getString(R.string.app_name)+":[依日期範圍]"+mode_E[mGroupMode]);
			break;
		}
	}
}
