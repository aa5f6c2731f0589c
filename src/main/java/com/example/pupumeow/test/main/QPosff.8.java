package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.GalleryViewP;
import com.example.pupumeow.test.lib.GalleryViewS;
import com.example.pupumeow.test.lib.QHis;
import com.example.pupumeow.test.lib.QPosSave;
import com.example.pupumeow.test.lib.Utilis;

public class QPosff extends Activity  {

	public static int isOnkey=0;
	String[] bttns;
	ExpandItemAdapter mExpandAdapter = null;
	int abMode = 0;// MASK 是否流覽
	private int nPart = 0;
	private String[] deptStr = Utilis.getIni(this,"SYS","DEPT",9).split(","); 
	private String mDept = "SOS";
	int of_line;
	int mGroupMode;
	String mKey;
	String mGoods ;
	double mDiscount;
	String[] menu_X;
	String mKind;
	int nKind;
	int isPass;
	
	
	String btns;

	class PxData {
	        public String iFormdate;
	        public String iGoods;
	        public String iPic;
	        public String iName;
	        public String iCountry;
	        public String iCompany;
	        public String iImpo;
	        public String iMoney;
	        public String iNumber;
	        public String iCreatetime;
	 	}
	    
	    class GroupData {
	        public String strTime;
	        public String strMoney;
	        public String strOriMoney;
	        public String strPic;
	        public String strText1;
	        public String strText2;        
	        public String strTextG1;
	        public String strTextG2;
	        public String SEARCH;
	        
	 	}
	    
	   /**
	    * Handles a long press on a child row by showing a nine-item action menu; the chosen
	    * position selects the case in the switch below.
	    */
	   class ExpandChildClick implements ExpandableListView.OnChildClickListener {
	    	@Override
	    	public boolean onChildClick(ExpandableListView parent, View v,
	    			final int groupPosition, final int childPosition,
	    			final long id) {
	    	
	    		Utilis.runVibrate(QPosff.this);
	    		if (abMode != 1)	 {
	    				if (mGroupMode == 2) {	    					
	    					btns = Utilis.getIni(QPosff.this,"INIH","M_COMPANY",9);
    					 }
	    				 else if (mGroupMode == 1) {
	    					btns = Utilis.getIni(QPosff.this,"INIH","M_CATEGORY",9);
	    				}else if (mGroupMode == 0) {
	    					btns = Utilis.getIni(QPosff.this,"INIH","M_NUMBER",9);
	    				}else {
	    					btns = Utilis.getIni(QPosff.this,"INIH","M_NUMBER",9);
	    				}
	    			
	    		}
	    		else {
	    			btns = Utilis.getIni(QPosff.this,"INIH","M_PIC",9);
	    		} 
	    		 bttns = btns.split(",");

    		// Copies exactly nine labels, so the INI value must hold at least nine comma-separated
    		// entries and menu_X must already have room for nine.
    		for (int i = 0; i < 9; i++) {
  			  menu_X[i] = bttns[i];
  		    }

    		DialogUtilis.showDialog(QPosff.this,"請選擇以下功能", -1,menu_X,new IDialog() {
  		   		public void onDialogFinish(int pos,String choice) {
	  		   			switch (pos) {
	  		   			case 0: {
	  		   				int nQhis =  Utilis.toInt(Utilis.getIni(QPosff.this,"INIH","QHIS",nKind / 10));
	  		   				Intent intent = new Intent();
	  		   				GroupData datag = mExpandAdapter.groups.get(groupPosition);	  		   				 		   				
	  		   				PxData data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
	  		   				 mKey = data.iFormdate;
	  		    			Bundle bundle = new Bundle();
	  		    			// The gallery opens only outside browse mode and outside group mode 0;
	  		    			// every other combination shows the toast.
	  		    			if (abMode != 1 && mGroupMode != 0){
	  		    					StringBuffer mySqlBuf = new StringBuffer();
										// The key is the text before the first "/", e.g.
										// "C001/Store" gives "C001". A group label without "/"
										// makes substring throw.
										String keyNo = datag.strTextG1.substring(0,datag.strTextG1.indexOf("/"));
										if (nKind != 10)
											mySqlBuf.append("select DISCOUNT,S2 from qcust where  CUSTNO=?");
										else
											mySqlBuf.append("select DISCOUNT,EMPID from qfact where  FACTNO=?");										
										  // The TR code is the first character of mKind plus "0",
										  // e.g. mKind "2x" gives "20". mKind must not be empty.
										  String trCode = mKind.substring(0,1) + "0";
										  mySqlBuf.append(" and TR= ?");			    					
			    					SQLiteDatabase db = Utilis.getDB(QPosff.this);
			    					Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] {keyNo, trCode});
			    						if (cs.getCount() > 0) {		    								
			    								cs.moveToFirst();
			    								// A second column equal to "1" (any case) gives
			    								// nQhis 0; any other value gives 1. With no matching
			    								// row, nQhis keeps the QHIS setting and mDiscount
			    								// keeps its previous value.
			    								if (!cs.getString(1).equalsIgnoreCase("1"))
			    									nQhis = 1 ;
			    								else
			    									nQhis = 0;
			    								mDiscount = cs.getDouble(0);		    								
			    								}
			    						cs.close();
			    						db.close();
	  		    					  // The fields are positional and comma-joined: goods, nQhis,
	  		    					  // discount, form key, kind, 0, deptStr[8], dept, 0. deptStr
	  		    					  // needs at least nine entries.
	  		    					  bundle.putString("GalleryChild", data.iGoods + "," + nQhis+ "," + mDiscount + "," + mKey + "," + mKind + ",0," + deptStr[8] + "," + mDept +",0");
	  		    					
		  		      				intent.setClass(QPosff.this,GalleryViewP.class);
		  		      				intent.putExtras(bundle);
		  		      				// Request codes are distinct per screen: 6666 for the gallery,
		  		      				// 3333 for APos and 5555 for QPosSave.
		  		      				startActivityForResult(intent,6666);
	  		    			}
	  		    		else {
	  		    			Toast.makeText(QPosff.this, "此處不可以進入商品流覽!!",Toast.LENGTH_SHORT).show();
	  		    		}
	  		    			
	  		   			}break;
	  					case 1: {
	  					// isPass of 3, 4, or 6 and above blocks the action; case 2 applies the
	  					// same test.
	  					if (isPass >= 6 || isPass==3 || isPass==4) {
	  							ProgressDialog mProgress = new ProgressDialog(QPosff.this);
	  					        mProgress.setCancelable(true);
		  					    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  					    mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫AB:0900123456客服");
		  					    mProgress.show();
	  							}
	  					else if (abMode == 1 || mGroupMode == 0) {
	  							Intent intent = new Intent();
	  		    					intent.putExtra("pos_mode", 2);
	  		    					PxData data = (PxData)mExpandAdapter.getData(groupPosition,childPosition);
	  		    					intent.putExtra("pos_formno",data.iFormdate);
		  		    				intent.putExtra("pos_qkind", nKind);
		  		    				intent.putExtra("pos_dept",mDept);  
		  		    				intent.putExtra("pos_where",0);  		      			
		  		    				intent.putExtra("pos_group",mGroupMode); 
	  		    				intent.setClass(QPosff.this,APos.class);
	  		    				startActivityForResult(intent,3333);
	  					} else																				
	  					{
		  		    				Intent intent = new Intent();
		  		    				intent.putExtra("pos_mode", 1);
		  		    				intent.putExtra("pos_formno",mExpandAdapter.getData(groupPosition,childPosition).iFormdate);
		  		    				intent.putExtra("pos_qkind", nKind);
		  		    				intent.putExtra("pos_dept",mDept); 
		  		    				intent.putExtra("pos_where",0);  		    				
		  		    				intent.putExtra("pos_group",mGroupMode);  		    				
		  		    				intent.setClass(QPosff.this, APos.class);
	  		    					startActivityForResult(intent,3333);	  		    				
	 		    				}
	  		    			}break;
	  						case 2: {							
		  							PxData data = (PxData) mExpandAdapter.getData(groupPosition, childPosition);
		  							mKey = data.iFormdate;
		  							// 0: nothing to mark, 1: opened for editing, 2: mark the head as saved
		  							int canDo = 0;
		  							if (isPass >= 6 || isPass==3 || isPass==4) {
		  							}
		  							else {
			  							if (abMode == 0) {
			  				    			SQLiteDatabase db = Utilis.getDB(QPosff.this);
			  				    			// Modes 0 and 2 only open QPosSave and leave canDo at
			  				    			// 0, so the head is never marked from here.
			  				    			if (mGroupMode == 0 || mGroupMode==2) {
				  									Intent intent = new Intent();
				  									if (mGroupMode == 0)
				  										intent.putExtra("pos_mode", 2);
				  									else
				  										intent.putExtra("pos_mode", 1);
				  									intent.putExtra("pos_npart", nPart);
				  									intent.putExtra("pos_formno", mKey);
				  									intent.putExtra("pos_qkind", nKind);
				  									intent.putExtra("pos_dept", mDept);
				  									intent.putExtra("pos_where", 0);
				  									intent.putExtra("pos_group", mGroupMode);
				  									intent.setClass(QPosff.this,QPosSave.class);
				  				                    startActivityForResult(intent,5555);  
			  				    			}else if (mGroupMode==1) {
												Cursor cs = db.rawQuery("select ISCONFIRM,ISCHECK from qhead where FORMNO=?",new String[] {String.valueOf(mKey)});
												if (cs.getCount() > 0) {	    								
				  		    								cs.moveToFirst();
				  		    								// A head whose ISCONFIRM is O or R is marked saved
				  		    								// without opening the editor. Any other status opens
				  		    								// QPosSave. With no head row, canDo stays 0 and
				  		    								// nothing happens.
				  		    								if (cs.getString(0).equalsIgnoreCase("O") || cs.getString(0).equalsIgnoreCase("R"))				  		      									
				  		    									canDo = 2 ;		  		    								
				  		    								else				  		    									
				  		    									canDo = 1;
	  		    								}
												cs.close();
												if (canDo != 0)  { 
				  		    								Intent intent = new Intent();				  		    								
				  		    								intent.putExtra("pos_mode",1);
				  		    								intent.putExtra("pos_npart", nPart);
				  		    								intent.putExtra("pos_formno",mKey);
				  		    								intent.putExtra("pos_qkind", nKind);
				  		    								intent.putExtra("pos_dept",mDept); 
				  		    								intent.putExtra("pos_where",0);
				  		    								intent.putExtra("pos_group", mGroupMode);
				  		    								intent.setClass(QPosff.this, QPosSave.class);
				  		                                	startActivityForResult(intent,5555);
			  		    								}
												} else {
												// Group modes other than 0, 1 and 2 skip the editor
												// and mark the head directly.
												canDo = 2;
												}
			  				    			if (canDo == 2)  {
		        		                    	String sql[] = {"",""};
		        		                    	
												sql[0] = mKey;
												sql[1] =mKind;
												ContentValues value = new ContentValues();
												value.put("TR","Y1");												
												// The update matches both the form number and the
												// current kind, so a form with another QKIND is left
												// unchanged.
												db.update("qhead",value,"FORMNO=? and QKIND=?",sql);	  		   
												Toast.makeText(QPosff.this, mKey+" 留貨預購已儲存完畢!!",Toast.LENGTH_SHORT).show();
												// The cloud update runs only when of_line is
												// non-zero and a connection exists. The 500 ms sleep
												// blocks the UI thread.
												if (of_line != 0)
													if (Utilis.haveInternet(QPosff.this)) 
												        {
													      SystemClock.sleep(500);
													      DBCloud.aa1_aa0_update_HI(QPosff.this);									      	    										    	
												        }	  				    				  		    									  		    
							                   } 
			  								// The database opened above is closed on every abMode
			  								// 0 path; no database is opened otherwise.
			  								db.close();
			  							}
		  							}
	  						}break;
	  						case 3: {
	  								PxData data = (PxData) mExpandAdapter.getData(groupPosition, childPosition);
	  								mGoods = data.iGoods;
	  								if (abMode == 0)  
	  								try {
												Bundle bundle = new Bundle();
												Intent intent = new Intent();
												// This gallery takes a semicolon-separated value
												// with the goods number in single quotes, unlike the
												// comma format used in case 0.
												bundle.putString("GalleryChild", "'"+ mGoods +"';0;1");
												intent.setClass(QPosff.this, GalleryViewS.class);
												intent.putExtras(bundle);
												startActivity(intent);
	  								}catch(Exception ex) {
												ex.printStackTrace();
	  								}catch(Throwable t) {
												throw t;
	  								}
	  						}break;
	  						case 4:  {
	  								
	  								PxData data = (PxData) mExpandAdapter.getData(groupPosition, childPosition);
	  								mGoods = data.iGoods;
	  								if (abMode == 0) {
											try {
												Intent intent = new Intent();
												intent.putExtra("QHis_kind", nKind);
												// QHis mode follows group mode: 3 gives 6, 1 gives
												// 5, anything else gives 1.
												if (mGroupMode == 3)	
													intent.putExtra("QHis_mode",6);
												else if (mGroupMode == 1)
													intent.putExtra("QHis_mode", 5);
												else
													intent.putExtra("QHis_mode", 1);												
												intent.putExtra("QHis_User","");
												intent.putExtra("QHis_Goods", mGoods);												
												intent.setClass(QPosff.this,	QHis.class);
												startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
									}
								
							}break;
	  		   				case 5:{
	  		   					   if (abMode!=1) {
	  		    						Intent	intent = new Intent();
	  		    						PxData data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);  		    	
  		    							SQLiteDatabase db = Utilis.getDB(QPosff.this);
  		    							StringBuffer mySqlBuf = new StringBuffer();
  		    							mySqlBuf.append("select GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE,");
  		    							// The summed column is named from the first character of
  		    							// mKind, e.g. kind "3x" sums UNIT30.
  		    							mySqlBuf.append("sum(UNIT" + mKind.substring(0, 1) + "0)" + " as SUMS");
  		    							mySqlBuf.append(" from qitems ");
  		    							mySqlBuf.append(" where GOODSNO=? and FORMNO=?");
  		    							mySqlBuf.append(" group by GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE" );
  		    						
  		    							Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] {String.valueOf(data.iGoods), String.valueOf(data.iFormdate)});
  		    							if (cs.getCount() > 0) {
  		    								cs.moveToFirst();
  		    								intent.putExtra("batch", cs.getString(cs.getColumnIndex("GOODSNO")));
  		    								intent.putExtra("mid",0);
  		    								intent.putExtra("item_mode",4);
  		    								intent.putExtra("mkind", mKind);
  		    								intent.putExtra("cong", 0);
  		    								intent.putExtra("unit", cs.getInt(cs.getColumnIndex("ORDDATE")));
  		    								intent.putExtra("size", cs.getString(cs.getColumnIndex("SIZES")));
  		    								intent.putExtra("color", cs.getString(cs.getColumnIndex("COLORS")));
  		    								intent.putExtra("colorno", cs.getString(cs.getColumnIndex("UNIT2")));
  		    								String mSplitColorNo = cs.getString(cs.getColumnIndex("UNIT2"));
  		    								String mSplitSizes = cs.getString(cs.getColumnIndex("SIZES"));
  		    								
  		    								// Colors in UNIT2 are split on the full-width comma
  		    								// "，", sizes on the ASCII comma. The count list below
  		    								// uses the same two separators.
  		    								String anumber[]  = mSplitColorNo.split("，");
  		    								String asizes[]  = mSplitSizes.split(",");    	   
  					      		    			// The grid is row-major by color then size, so cell
  					      		    			// (color j, size k) is index j*sizes+k. With colors
  					      		    			// "紅，藍" and sizes "S,M", 藍/M is cell 3.
  					      		    			int[] ttot= new int[asizes.length*anumber.length];    		    		   
  					      		    			// A row whose color or size is not in the lists
  					      		    			// leaves its cell 0. A later row for the same cell
  					      		    			// replaces the earlier total instead of adding to
  					      		    			// it.
  					      		    			for (int i = 0; i < cs.getCount(); i++) {  		    
													String acol =cs.getString(cs.getColumnIndex("COLOR"));
													String asiz =cs.getString(cs.getColumnIndex("SIZE"));
													for (int j = 0; j < anumber.length; j++) {
														if (acol.equalsIgnoreCase(anumber[j]))
														{
															for (int k = 0; k <asizes.length; k++) {
																if (asiz.equalsIgnoreCase(asizes[k]))
																	ttot[j*asizes.length+k] = Math.round(cs.getInt(cs.getColumnIndex("SUMS")));
															}
														}
													}		    		  									   		    		
													cs.moveToNext();
													}	
	  					      		    			
	  					      		    			// Example: totals {0,0,0,5} for two colors and two
	  					      		    			// sizes give "0,0，0,5".
	  					      		    			StringBuffer mInCountList = new StringBuffer();
	  					      		    			for (int i = 0; i < anumber.length; i++) {  					      		    				  					      		    		
	  					      		    					for (int j = 0; j < asizes.length; j++) {
	        					      		    						mInCountList.append("" +  Math.round(ttot[(i*asizes.length) + j]));
	        					      		    						if (j < asizes.length-1)
	        					      		    							mInCountList.append(",");
	  					      		    							}
	  					      		    					if (i < anumber.length-1)
	  					      		    						mInCountList.append("，");
	  					      		    				}			    				
	  					      		    			intent.putExtra("countlist", mInCountList.toString());
  					      		    			// The static isOnkey flag, shared by every instance,
  					      		    			// selects AIncomePc when it is 1 and AIncome
  					      		    			// otherwise.
  					      		    			if (isOnkey ==1 )
					      	    						intent.setClass(QPosff.this, AIncomePc.class);
				      	    					else
				      	    						intent.setClass(QPosff.this, AIncome.class);
  					      		    			startActivity(intent);									      									
	  						     				}
	  									db.close();
	  									cs.close();
	  		    					}
	  		    				}break;									
	  							// Positions 6, 7 and 9 only show a hint; position 8 falls to
	  							// default and does nothing.
	  							case 6:{Toast.makeText(QPosff.this," 請改為長按單頭,繼續執行!!", Toast.LENGTH_SHORT).show();}break;
	  							case 7:{Toast.makeText(QPosff.this," 請改為長按單頭,繼續執行!!", Toast.LENGTH_SHORT).show();}break;   		    					
	  		    				case 9:{
	  		    					   Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!" , Toast.LENGTH_SHORT).show();
	  		    				}break;
	  		    				default: break;
	  		    			}													
	  		    		}
  					});
  					// Returns false, so the click is reported to the ExpandableListView as not
  					// handled.
  					return false;
	    	}
	    }

	}
