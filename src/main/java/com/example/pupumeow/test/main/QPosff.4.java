package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.Utilis;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class QPosff extends Activity {

	ExpandItemAdapter mExpandAdapter = null;
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
	
	private String whoDel = "";
	private String mDept = "SOS";
	String pKind[];
	String mKind;
	int nKind;
	
	/**
	 * One child row of the list.
	 */
	class PxData {
		public String iCompany;
		public String iCountry;
		public String iCreatetime;
		public String iFormdate;
		public String iGoods;
		public String iImpo;
		public String iMoney;
		public String iName;
		public String iNumber;
		public String iPic;
	}
	
	/**
	 * One group row; strTextG1 holds the date used by rep_today.
	 */
	class GroupData {
		public String SEARCH;
		public String strMoney;
  		public String strOriMoney;	
		public String strPic;
		public String strText1;
		public String strText2;
		public String strTextG1;
		public String strTextG2;
		public String strTime;
	}
	
	/**
	 * All five sort buttons are reset before the chosen one is highlighted, so only bid stays
	 * yellow.
	 */
	private void resetButton(int bid) {
    	((Button) findViewById(R.id.btn_sort_pic)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_cate)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_number)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_company)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_keepa)).setBackgroundResource(R.drawable.keypad_green);

        ((Button) findViewById(bid)).setBackgroundResource(R.drawable.keypad_yellow);
	}
	
	private void askPSWD(final int Cmd)
	{
		final String pass= Utilis.getStringSet(this, "password_preference", "");
		// With fewer than two stored characters no dialog is shown, so modifyF is never reached
		// from here.
		if (pass.length() < 2)return; //密碼長度不足2則不予核對
		
		View pWhoLayout = LayoutInflater.from(this).inflate(R.layout.exinput, null);
		TextView tv = (TextView)pWhoLayout.findViewById(R.id.TextView01);
		final EditText edtReg = (EditText)pWhoLayout.findViewById(R.id.edtReg);
		TextView tv2 = (TextView)pWhoLayout.findViewById(R.id.TextView02);
		final EditText edtWho = (EditText)pWhoLayout.findViewById(R.id.edPswd);
		 
		edtReg.setText("");
		edtWho.setText(""); 
		
		tv.setText("密碼:");
		tv2.setText("櫃員編號:");
		
		// Cmd 0 opens the modify dialog; any other value opens the delete dialog and passes 1 to
		// modifyF.
		if (Cmd==0)
		{
			new AlertDialog.Builder(this)
					.setTitle("修改單據")
					.setMessage("請輸入密碼及櫃員編號").setView(pWhoLayout).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Reaching this dialog means the stored password had at least
									// two characters, so substring(0, 2) cannot throw here. Only
									// the first two characters are compared, ignoring case.
									String pass0= Utilis.getStringSet(QPosff.this, "password_preference", "").substring(0, 2);							
									// Both a matching password and a non-empty clerk number are
									// required. On a mismatch the dialog just closes without
									// feedback.
									if (edtReg.getText().toString().equalsIgnoreCase(pass0) && edtWho.getText().toString().length()>0)
									{
										whoDel = edtWho.getText().toString();
										modifyF(0); 
									}
								}
							}).setCancelable(false).show();						 
		}
		else
		{
    		new AlertDialog.Builder(this)
			.setTitle("刪除單據")
			.setMessage("請輸入密碼及櫃員編號").setView(pWhoLayout).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog,
								int which) {
							// Same two-character, case-insensitive check as the modify dialog.
							String pass0= Utilis.getStringSet(QPosff.this, "password_preference", "").substring(0, 2);
							
							if (edtReg.getText().toString().equalsIgnoreCase(pass0) && edtWho.getText().toString().length()>0)
							{
								whoDel = edtWho.getText().toString();
								modifyF(1); 
							}
						}
					}).setCancelable(false).show();		
		}	 
 
			 
	}
	
	//取得該日的傳票與現金等等之金額
	private void rep_today(int groupPos, int JustPrint) {

		// groupPos must be a valid group index of the adapter.
		GroupData datag = mExpandAdapter.groups.get(groupPos);

		SQLiteDatabase db = Utilis.getDB(this);

		String formDate = String.valueOf(datag.strTextG1);
		// "SOS" means no department was chosen, so the first configured department is used.
		String deptNo = (!mDept.equalsIgnoreCase("SOS")) ? mDept : deptStr[0];

		// A row matches if the group date equals its form date, final date or order date.
		String SQL = "select sum(BSUM),sum(ATOT),sum(CASH),sum(CARD),sum(ORDCASH),sum(ORDCARD),sum(DISMONEY),sum(ATM) from qhead where (FORMDATE=?"
				+ " or FINEDATE=? or ORDDATE=?"
				+ ") and TRADETYPE='5' and QKIND=? ";
		// A row counts if it is confirmed, or checked but not yet confirmed.
		SQL = SQL + " and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))";
		SQL = SQL + " and DEPTNO=?";
		Cursor trade5 = db.rawQuery(SQL, new String[] { formDate, formDate, formDate, String.valueOf(mKind), deptNo });

		String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split(",");
		// A value of "0" at index 7 turns printing off entirely, and so does a group with no
		// children.
		if (!compStr[7].equalsIgnoreCase("0")) {

			int count = mExpandAdapter.getChildrenCount(groupPos);
			if (count > 0) {
				String sepa = "\r\n";
				StringBuffer sPrintB = new StringBuffer();
				sPrintB.append("^QXXXX,0,0" + sepa);
				// An index 8 value below 3 selects the narrow two-column layout, otherwise the
				// wide three-column one. The same test chooses the line positions further down.
				if (Utilis.toInt(compStr[8])<3)
					sPrintB.append("^W56" + sepa);
				else
					sPrintB.append("^W80" + sepa);

				sPrintB.append("^H8" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0" + sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11" + sepa
						+ "~R20" + sepa + "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);

				// Loca is the running vertical position on the label. Every printed line must
				// advance it, because the final value also sets the label length in the header.
				int Loca = 30;

				//前行
				Loca += 2;
				sPrintB.append("AZ,8," + Loca + ",2,2,0,0," + compStr[0] + sepa);
				Loca += 50;
				// nKind must be at least 10. For example, nKind 20 selects pKind[1].
				sPrintB.append("AZ,8," + Loca + ",1,2,0,0," + datag.strTextG1 + " "+ pKind[nKind/10 - 1] +"日結單" + sepa);

				// Unlike trade5, this outstanding total has no date filter. It covers every record
				// of this kind and department.
				String SQL1 = "select sum(BSUM)-(sum(CASH)+sum(CARD)+sum(ORDCASH)+sum(ORDCARD)+sum(ATM))"
						+ " from qhead where QKIND=? ";
				SQL1 = SQL1 + " and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))";
				SQL1 = SQL1 + " and DEPTNO=?";
				Cursor allcs = db.rawQuery(SQL1, new String[] { String.valueOf(mKind), deptNo });
				allcs.moveToFirst();

				Loca += 21;
				sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
				Loca += 35;
				sPrintB.append("AZ,50," + Loca + ",1,1,0,0,合計未結算金額:" + allcs.getInt(0) + sepa);

                // Narrow layout: columns at x 10 and 270. It must match the width chosen for the
                // header.
                if (Utilis.toInt(compStr[8])<3) {
                    Loca +=2;
                    sPrintB.append("AZ,10," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
                    Loca += 50;
                    for (int i = 0; i < count; i++) {
                        PxData data = mExpandAdapter.getData(groupPos, i);
                        //第1行 品名和入庫
                        sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iGoods + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iImpo + sepa);
                        Loca += 30;
                        // iName must have more than six characters, otherwise substring(6) throws.
                        sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iFormdate + "(" + data.iName.substring(6) + ")" + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iMoney + sepa);
                        Loca += 30;
                        sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iCountry + data.iFormdate + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iCompany + sepa);
                        Loca += 5;
                        sPrintB.append("AZ,10," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
                        Loca += 30;

                        // JustPrint 1 adds the item lines of each form under its summary.
                        if (JustPrint == 1) {
                            Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40,UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[] { String.valueOf(data.iFormdate) });
                            if (ask.getColumnCount() > 0) {
                                Loca += 5;
                                while (ask.moveToNext()) {
                                    sPrintB.append("AZ,13," + Loca + ",1,1,0,0," + ask.getString(0) + "(" + ask.getString(2) + ")" + ask.getString(1) + sepa);

                                    Loca += 30;
                                    // The quantity column is picked by QKIND: 10 reads index 4
                                    // (UNIT10), 20 reads UNIT20, up to 40 reading UNIT40. Any
                                    // other QKIND would read the wrong column or go out of range.
                                    sPrintB.append("AZ,23," + Loca + ",1,1,0,0," + ask.getString(ask.getInt(3) / 10 + 3) + "件" + " X " + ask.getString(8) + " X " + ask.getString(9) + " % = " + ask.getString(10) + " (" + ask.getString(11) + ")" + sepa);
                                    // The step is skipped after the last item so the following
                                    // separator sits only 5 below it.
                                    if (!ask.isLast())
                                        Loca += 30;
                                }
                                Loca += 5;
                                sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                                Loca += 35;
                            }
                            ask.close();
                        }
                    }

                    //後段
                    sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strTextG2 + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strText2 + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strOriMoney + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strMoney + sepa);
                    Loca += 35;
                    sPrintB.append("AZ,8," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
                    Loca += 35;

                    // The retail totals block is printed only when the sum query returned a row.
                    if (trade5.getCount() > 0) {
                        trade5.moveToFirst();
                        sPrintB.append("AZ,10," + Loca + ",1,2,0,0,零售應收:" + trade5.getDouble(0) + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,2,0,0,件數:" + trade5.getDouble(1) + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,10," + Loca + ",1,2,0,0,零售現金:" + trade5.getDouble(2) + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(3) + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,10," + Loca + ",1,2,0,0,零售訂金:" + trade5.getDouble(4) + sepa);
                        sPrintB.append("AZ,270," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(5) + sepa);
                        Loca += 50;
                    }
                } else
                {
                    // Wide layout: columns at x 15, 225/320 and 350/425.
                    Loca +=2;
                    sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                    Loca += 50;
                    for (int i = 0; i < count; i++) {
                        PxData data = mExpandAdapter.getData(groupPos, i);
                        sPrintB.append("AZ,15," + Loca + ",1,1,0,0,單號:" + data.iFormdate + sepa);
                        sPrintB.append("AZ,320," + Loca + ",1,1,0,0,(" + data.iName + ")" + sepa);
                        Loca += 30;
                        sPrintB.append("AZ,15," + Loca + ",1,1,0,0," + data.iGoods + sepa);
                        sPrintB.append("AZ,320," + Loca + ",1,1,0,0," + data.iCountry + data.iNumber + sepa);
                        Loca += 30;
                        sPrintB.append("AZ,15," + Loca + ",1,1,0,0," + data.iImpo + sepa);
                        sPrintB.append("AZ,225," + Loca + ",1,1,0,0," + data.iMoney + sepa);
                        sPrintB.append("AZ,425," + Loca + ",1,1,0,0," + data.iCompany + sepa);
                        Loca += 5;
                        sPrintB.append("AZ,15," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                        Loca += 40;

                        if (JustPrint == 1) {
                            Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40,UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[] { String.valueOf(data.iFormdate) });
                            if (ask.getColumnCount() > 0) {
                                while (ask.moveToNext()) {
                                    sPrintB.append("AZ,18," + Loca + ",1,1,0,0," + ask.getString(0) + "(" + ask.getString(2) + ")" + ask.getString(1) + sepa);

                                    Loca += 30;
                                    // Same QKIND-to-column rule as the narrow layout: QKIND/10 + 3
                                    // must land on UNIT10 to UNIT40.
                                    sPrintB.append("AZ,28," + Loca + ",1,1,0,0," + ask.getString(ask.getInt(3) / 10 + 3) + "件" + " X " + ask.getString(8) + " X " + ask.getString(9) + " % = " + ask.getString(10) + " (" + ask.getString(11) + ")" + sepa);
                                    if (!ask.isLast())
                                        Loca += 30;
                                }
                                Loca += 5;
                                sPrintB.append("AZ,15," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                                Loca += 35;
                            }
                            ask.close();
                        }
                    }

                    //後段
                    sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + datag.strTextG2 + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + datag.strText2 + sepa);
                    Loca += 50;
                    sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + datag.strOriMoney + sepa);
                    sPrintB.append("AZ,350," + Loca + ",1,2,0,0," + datag.strMoney + sepa);
                    Loca += 35;
                    sPrintB.append("AZ,15," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
                    Loca += 35;

                    if (trade5.getCount() > 0) {
                        trade5.moveToFirst();
                        sPrintB.append("AZ,15," + Loca + ",1,2,0,0,零售應收:" + trade5.getDouble(0) + sepa);
                        sPrintB.append("AZ,350," + Loca + ",1,2,0,0,件數:" + trade5.getDouble(1) + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,15," + Loca + ",1,2,0,0,零售現金:" + trade5.getDouble(2) + sepa);
                        sPrintB.append("AZ,350," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(3) + sepa);
                        Loca += 50;
                        sPrintB.append("AZ,15," + Loca + ",1,2,0,0,零售訂金:" + trade5.getDouble(4) + sepa);
                        sPrintB.append("AZ,350," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(5) + sepa);
                    }
                }

				allcs.close();
				trade5.close();

				String SQL2 = "select * from qmacc where FORMDATE=? and DEPTNO=?"
						+ " and QNOM<>'0000'"
						+ " and QNOM<>'9600'"
						+ " order by CTIME";
				Cursor csMacc = db.rawQuery(SQL2, new String[] { formDate, deptStr[0] });
				double maccCash = 0;

				if (csMacc.getCount() > 0) {
					Loca += 40;
					sPrintB.append("AZ,15," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
					Loca += 30;
					sPrintB.append("AZ,60," + Loca + ",1,2,0,0,營業外收支明細: " + sepa);
					Loca += 50;
					while (csMacc.moveToNext()) {
						//項目 1


						sPrintB.append("AZ,15," + Loca + ",1,1,0,0,項目: " + csMacc.getString(csMacc.getColumnIndex("QNOM")) + "/" + csMacc.getString(csMacc.getColumnIndex("QATYPE")) + "/經手:"
								+ csMacc.getString(csMacc.getColumnIndex("EMPID")) + "/" + csMacc.getString(csMacc.getColumnIndex("EMPNAME")) + sepa);
						Loca += 30;
						sPrintB.append("AZ,15," + Loca + ",1,1,0,0,收: " + csMacc.getDouble(csMacc.getColumnIndex("MINTO")) +
								"/支:" + csMacc.getDouble(csMacc.getColumnIndex("MOUT")) + "/PS: " + csMacc.getString(csMacc.getColumnIndex("PS")) + sepa);
						Loca += 30;
						maccCash+=(csMacc.getDouble(csMacc.getColumnIndex("MINTO")) - csMacc.getDouble(csMacc.getColumnIndex("MOUT")));
					}
					int cashM = 0;
					String MM = datag.strOriMoney.toString();
					if (MM.indexOf("現金")>=0) {
						if (MM.indexOf("/")>0) {
							// The +3 skips "現金" and the one character after it. For
							// "現金:1200/刷卡:300" this yields "1200". This branch needs the "/" to
							// come after the cash figure.
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金")+3, MM.indexOf("/")));
						} else
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金:")+3));
					}
					// The day's closing cash is the cash figure from strOriMoney plus the sum of
					// MINTO minus MOUT over the listed items.
					sPrintB.append("AZ,15," + Loca + ",1,1,0,0,本日現金結存 : " + (cashM + maccCash) + sepa);
					Loca += 30;
				}
				csMacc.close();

				db.close();

				Loca += 80;

				if (sPrintB.toString().length() > 0) {
                    // The placeholder "XXXX" after "^Q" in the first header line is overwritten
                    // with the label length as four digits, taken from the final vertical
                    // position. For example, Loca 732 gives 732/7.32 = 100, which becomes "0100".
                    // Lengths over 9999 keep only their last four digits.
                    String lenS = "0000"+(int)(Loca/7.32);
                    // Offsets 2 to 6 are exactly the "XXXX" characters, so the header line must
                    // stay the first thing appended.
                    sPrintB.replace(2, 6, lenS.substring(lenS.length()-4, lenS.length()));
					sPrintB.append("E" + sepa);
					String address= Utilis.getIni(this, "SYS", "BAR_IP", 4); 
					int port = Utilis.toInt( Utilis.getIni(this, "SYS", "BAR_IP", 5));

					Socket socket = null;

					InetAddress serverAddr;
					try {
						serverAddr = InetAddress.getByName(address);
						SocketAddress sc_add = new InetSocketAddress(serverAddr, port);
						socket = new Socket();
						// The connection attempt gives up after 2000 ms.
						socket.connect(sc_add, 2000);

						DataOutputStream out = new DataOutputStream(socket.getOutputStream());

						// The text ends up Big5-encoded for the printer. The UTF-8 round trip only
						// gives back the same string when the default charset is UTF-8.
						byte[] data = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");

						out.write(data, 0, data.length);

						// The toast appears only after the write returns. Any connection or write
						// failure is silent.
						Toast.makeText(this, "已成功傳送資訊到條碼機!!", 1).show();


					} catch (UnknownHostException e1) {
						// 連線失敗時不提示, 由 finally 關閉 socket
					} catch (SocketException e1) {
						// 同上
					} catch (IOException e1) {
						// 同上
					} finally {
						// The socket is closed on both success and failure.
						if (socket != null) {
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}

		}

	}
	

}
