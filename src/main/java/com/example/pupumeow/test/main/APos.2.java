package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.GalleryViewP;
import com.example.pupumeow.test.lib.QHis;
import com.example.pupumeow.test.lib.QPosSave;
import com.example.pupumeow.test.lib.Utilis;

public class APos extends Activity{
    /**
     * Static, so it is shared by every instance. onCreate overwrites it from the pos_qkind extra,
     * with 30 as the default.
     */
    private static int myKind = 30;
    /**
     * Text copy of myKind used in the GalleryChild strings. It stays in step only because onCreate
     * rebuilds it right after myKind changes.
     */
    private static String msKind = "" +myKind;
    EditText pInput;
    private ListView mListView = null;
    private PItemAdapter mAdapter = null;
    /**
     * Each of these is a comma-separated ini value split into an array. Later code reads
     * tradeStr[2] and [3], Ps1Str[0] to [8], and deptStr[0], [1], [5] and [8], so those entries
     * must exist.
     */
    private final String[] tradeStr = Utilis.getIni(APos.this, "SYS", "TRADENAME", 9).split(",");
    private final String[] Ps1Str =   Utilis.getIni(APos.this, "QRP", "6X3QR", 9).split(",");
    private String[] deptStr = Utilis.getIni(APos.this, "SYS", "DEPT", 9).split(",");
    private  String mBankn="";
    String[] menu_ok;
    String[] menu_30;
    String[] menu_X;
    private int mMode;
    private int mWhere;
    private int nPart;
    int decimalMode;
    private double hisDiscount;
    private String msCust;
    private String msFno;
    private String msFD;
    private int mFD;
    String aInput;
    String mDept;
    int mGroup;
    private int nHintDisc;
    private int nQhis;
    private int sQhis;
    private PItemData data;
    private PItemData datax;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nPart becomes 1 when dept entries 0 and 5 differ, ignoring case. It is later sent to
        // QPosSave as pos_npart.
        if (!deptStr[0].equalsIgnoreCase(deptStr[5])) nPart=1;
        if (Utilis.getIni(APos.this, "SYS", "SDB", 7).equalsIgnoreCase("1")) decimalMode=1;
        // Must run before setContentView because the layout depends on the kind: 10 uses
        // posmain10, 20 or 21 uses posmain20, and anything else uses posmain.
        myKind = getIntent().getIntExtra("pos_qkind", 30);
        msKind = "" + myKind;
        if(myKind==10) setContentView(R.layout.posmain10);
        else if(myKind==20 || myKind==21) setContentView(R.layout.posmain20);
        else setContentView(R.layout.posmain);
        // When nHintDisc is 1, entry 3 replaces entry 2 and the 100 button is hidden.
        if (nHintDisc == 1) {
            tradeStr[2] = tradeStr[3];
            ((Button)findViewById(R.id.btn_100)).setVisibility(Button.INVISIBLE);
        }

        ((Button)findViewById(R.id.btn_his)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_nsave)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_dels)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_emp)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_custp)).setOnClickListener(new MainClick());
        ((ImageButton)findViewById(R.id.ibtn_date)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_date)).setOnClickListener(new MainClick());
        ((ImageButton)findViewById(R.id.ibtn_fno)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_receive)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_inc)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_mic)).setOnClickListener(new MainClick());
        ((ImageButton)findViewById(R.id.ibtn_input)).setOnClickListener(new MainClick());
        ((ImageButton)findViewById(R.id.ibtn_input)).setOnLongClickListener(new MainLongClick());
        // Bound here because the key listener set further down uses it.
        pInput=(EditText)findViewById(R.id.edIn);
        ((Button)findViewById(R.id.btn_dis01)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_dis02)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_dis03)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_chg)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_100)).setOnClickListener(new MainClick());

        ((Button)findViewById(R.id.btn_fno)).setClickable(false);
        ((Button)findViewById(R.id.btn_dept)).setClickable(false);

        mListView =(ListView)findViewById(R.id.list_pitem);
        mAdapter = new PItemAdapter(APos.this);
        mListView.setAdapter(mAdapter);
        mMode =getIntent().getIntExtra("pos_mode", 0);
        mDept=getIntent().getStringExtra("pos_dept");
        // Joins the first two dept entries.
        mBankn=deptStr[0]+deptStr[1];
        // The dis03 label depends on nQhis being 1 and sQhis not being 2.
        if (nQhis==1 && sQhis !=2) {
            ((Button)findViewById(R.id.btn_dis03)).setText("歷史");
        }
        else {
            ((Button)findViewById(R.id.btn_dis03)).setText("標準");
        }
        // Integer division picks the last argument: kinds 30 and 31 give 3, 20 and 21 give 2, and
        // 10 gives 1.
        hisDiscount=Utilis.toDouble(Utilis.getIni(APos.this, "INIH", "DISBTN6", (myKind/10)));
        // When QPosff.PSWD is 1, the receive button is hidden for kinds 10, 20 and 21.
        if(QPosff.PSWD==1 && (myKind==10 || myKind==20 || myKind==21) ) ((Button)findViewById(R.id.btn_receive)).setVisibility (Button.INVISIBLE);
        String SWH=Utilis.getIni(APos.this, "SYS", "DEV", 7);
        // SWH is checked for null before the comparison. mFD and msFD are set only for kinds 30
        // and 31 when DEV entry 7 is "1".
        if (SWH!=null && SWH.equalsIgnoreCase("1") && (myKind==30 || myKind==31)) {
            mFD=1;
            msFD=Utilis.getIni(APos.this, "SYS", "DEV", 8);
        }

        // These run after mMode is read but before mWhere and mGroup are set, so at this point
        // both of those are still 0.
        iniKind();
        iniMode();
        mWhere =getIntent().getIntExtra("pos_where", 0);
        mGroup =getIntent().getIntExtra("pos_group", 0);

        // Modes 1 and 2 load an existing form by number. Any other value is forced to 0 and starts
        // a new head and items. Mode 2 is view-only: edit, delete and remark handlers all check
        // for it.
        if (mMode ==1 || mMode ==2) {
            msFno=getIntent().getStringExtra("pos_formno");
            // The adapter must already be set on the list, so the loaded rows appear.
            mAdapter.getData(APos.this, msFno);
        }
        else {
            mMode=0;
            iniHead();
            iniItems();
        }

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Utilis.runVibrate(APos.this);
                // Final copy so the dialog callback can read the clicked row.
                final int locations=position;
                // Mode 2 shows menu_ok, and every other mode shows menu_30.
                if (mMode ==2) menu_X=menu_ok;
                else {
                    menu_X=menu_30;
                    // menu_X points at the same array as menu_30, so these overwrites change
                    // menu_30 itself and stay for every later long click. Entries 4, 5, 8 and 9
                    // are the ones whose cases below check the same group 2 and kind 30/31
                    // condition.
                    if (!(mGroup ==2 && (myKind==30 || myKind==31))) {
                        menu_X[4]="保留";menu_X[5]="保留";
                        menu_X[8]="保留";menu_X[9]="保留";
                    }
                }

                DialogUtilis.showDialog(APos.this, "請選擇以下功能", -1, menu_X, new IDialog(){
                    @Override
                    public void onDialogFinish(int pos, String choice) {//显示选择一种功能
                        switch(pos){
                            case 0:
                                // Outside mode 2 this opens GalleryViewP with request code 6666.
                                // In mode 2 it opens QHis with an empty user.
                                if(mMode !=2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    Intent intent=new Intent();
                                    Bundle bundle = new Bundle();
                                    if(mMode !=2) {
                                        // Nine comma-joined fields in a fixed order: goods no,
                                        // nQhis, btn_100 text, form no, kind, a flag, deptStr[8],
                                        // dept and item time. The flag is 2 here and 0 in case 1.
                                        bundle.putString("GalleryChild",data.mGoodsNo+","+nQhis+","+((Button)findViewById(R.id.btn_100)).getText().toString() +"," + msFno + ","  + msKind + ",2,"+deptStr[8]+","+mDept+","+data.mTime);
                                    } else {
                                        bundle.putString("GalleryChild",data.mGoodsNo+","+nQhis+","+((Button)findViewById(R.id.btn_100)).getText().toString() +"," + msFno + ","  + msKind + ",6,"+deptStr[8]+","+mDept+","+data.mTime);
                                    }
                                    intent.setClass(APos.this, GalleryViewP.class);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent,6666);
                                } else {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    Intent intent=new Intent();
                                    intent.putExtra("QHis_kind", myKind);
                                    intent.putExtra("QHis_mode",1);
                                    intent.putExtra("QHis_User","");
                                    intent.putExtra("QHis_Goods",data.mGoodsNo);
                                    intent.setClass(APos.this, QHis.class);
                                    startActivity(intent);
                                }
                                break;
                            case 1:
                                if(mMode !=2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    Intent intent=new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("GalleryChild",data.mGoodsNo+","+nQhis+","+((Button)findViewById(R.id.btn_100)).getText().toString() +"," + msFno + ","  + msKind + ",0,"+deptStr[8]+","+mDept+","+data.mTime);
                                    intent.setClass(APos.this, GalleryViewP.class);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent,6666);
                                }
                                break;
                            case 2:
                                if(mMode !=2)
                                {
                                    SQLiteDatabase db= Utilis.getDB(APos.this);
                                    try {
                                        data=(PItemData) mAdapter.getItem(locations);
                                        // Deletes one line, matched by form, GOODSNOS and creation
                                        // time. Case 3 instead deletes every line of the GOODSNO.
                                        db.execSQL("delete from qitems where FORMNO=? "
                                                +" and GOODSNOS=? and CREATEDATETIME=?",
                                                new Object[]{msFno, data.mGoodsNos, data.mTime});
                                        //refresh.
                                        String Toot =recountHead(APos.this, msFno, "");
                                        // recountHead returns at least three semicolon-separated
                                        // totals. For example, "a;b;c" puts a on receive, b on inc
                                        // and c on mic.
                                        String[] arrayFieldH = Toot.toString().split(";");
                                        ((Button)findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
                                        ((Button)findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
                                        ((Button)findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
                                        mAdapter.getData(APos.this, msFno);
                                        Toast.makeText(APos.this, data.mGoodsNos+data.mTime+"已刪除成功", Toast.LENGTH_SHORT).show();
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Closed in finally, so the handle is released even when
                                        // the delete or the recount throws. In that case only a
                                        // stack trace is printed and no toast is shown.
                                        db.close();
                                    }
                                } else Toast.makeText(APos.this, "這裡不能執行刪除功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                if(mMode !=2)
                                {
                                    SQLiteDatabase db= Utilis.getDB(APos.this);
                                    try {
                                        data=(PItemData) mAdapter.getItem(locations);
                                        db.execSQL("delete from qitems where FORMNO=? and GOODSNO=?",
                                                new Object[]{msFno, data.mGoodsNo});
                                        //refresh.
                                        String Toot =recountHead(APos.this, msFno, "");
                                        String[] arrayFieldH = Toot.toString().split(";");
                                        ((Button)findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
                                        ((Button)findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
                                        ((Button)findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
                                        mAdapter.getData(APos.this, msFno);
                                        Toast.makeText(APos.this, data.mGoodsNo+"已整款刪除成功", Toast.LENGTH_SHORT).show();
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        db.close();
                                    }
                                } else Toast.makeText(APos.this, "這裡不能執行刪除功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                // Only group 2 forms of kind 30 or 31 may be converted. Everything
                                // else gets a toast.
                                if((myKind==30 || myKind==31) && mGroup ==2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    // changeItems(0, x) is followed by returning RESULT_OK with
                                    // POS_modify=1 and closing the screen. Cases 8 and 9 call
                                    // changeItems(1, x) and stay open.
                                    changeItems(0, 0);
                                    Intent intent=new Intent();
                                    intent.putExtra("POS_modify",1);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else Toast.makeText(APos.this, "只限暫存銷貨單,才可以轉預購單!!", Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                if((myKind==30 || myKind==31) && mGroup ==2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    changeItems(0, 1);
                                    Intent intent=new Intent();
                                    intent.putExtra("POS_modify",1);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else Toast.makeText(APos.this, "只限暫存銷貨單,才可以轉單!!", Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                Intent intent=new Intent();
                                intent.putExtra("pos_npart",nPart);
                                intent.putExtra("pos_mode", 2);
                                intent.putExtra("pos_formno", msFno);
                                intent.putExtra("pos_qkind", myKind);
                                intent.putExtra("pos_where", 5);
                                // The current mode is passed on as pos_group. The new screen
                                // always opens in mode 2 with pos_where 5.
                                intent.putExtra("pos_group",mMode);
                                intent.setClass(APos.this, QPosSave.class);
                                startActivity(intent);
                                break;
                            case 7:
                                data=(PItemData) mAdapter.getItem(locations);
                                // This is the intent variable declared under case 6. The whole
                                // switch body is one scope, so it is assigned here instead of
                                // declared again.
                                intent=new Intent();
                                intent.putExtra("QHis_kind", myKind);
                                intent.putExtra("QHis_mode",1);
                                intent.putExtra("QHis_User",msCust);
                                intent.putExtra("QHis_Goods",data.mGoodsNo);
                                intent.setClass(APos.this, QHis.class);
                                // Unlike case 0, this passes the customer as the user and waits
                                // for a result with code 1009.
                                startActivityForResult(intent, 1009);

                                break;
                            case 8:
                                if((myKind==30 || myKind==31) && mGroup ==2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    changeItems(1,0);
                                } else Toast.makeText(APos.this, "只限暫存銷貨單,才可以轉預購單!!", Toast.LENGTH_SHORT).show();
                                break;
                            case 9:
                                if((myKind==30 || myKind==31) && mGroup ==2) {
                                    data=(PItemData) mAdapter.getItem(locations);
                                    changeItems(1,1);
                                } else Toast.makeText(APos.this, "只限暫存銷貨單,才可以轉單!!", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0,View arg1,int position, long arg3) {
                Utilis.runVibrate(APos.this);
                // Rows open for editing only outside mode 2.
                if (mMode !=2) {
                    data=(PItemData) mAdapter.getItem(position);
                    chkItems();
                } else Toast.makeText(APos.this, "這裡不能執行編輯功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();
            }
        });

        ((Button)findViewById(R.id.edps1)).setOnClickListener(new View.OnClickListener() {//ps1
            @Override
            public void onClick(View v) {
                Utilis.runVibrate(APos.this);
                if (mMode !=2) {
                    DialogUtilis.showDialog(APos.this, "請選擇以下交易方式", -1, Ps1Str, new IDialog() {
                        @Override
                        public void onDialogFinish(int pos, String choice) {
                            // pos 0 to 8 map straight to Ps1Str entries. Any other pos leaves
                            // mhPs1 as it was, but it is still shown and written. datax must be
                            // set before this runs.
                            switch (pos) {
                                case 0:
                                    datax.mhPs1 = Ps1Str[0];
                                    break;
                                case 1:
                                    datax.mhPs1 = Ps1Str[1];
                                    break;
                                case 2:
                                    datax.mhPs1 = Ps1Str[2];
                                    break;
                                case 3:
                                    datax.mhPs1 = Ps1Str[3];
                                    break;
                                case 4:
                                    datax.mhPs1 = Ps1Str[4];
                                    break;
                                case 5:
                                    datax.mhPs1 = Ps1Str[5];
                                    break;
                                case 6:
                                    datax.mhPs1 = Ps1Str[6];
                                    break;
                                case 7:
                                    datax.mhPs1 = Ps1Str[7];
                                    break;
                                case 8:
                                    datax.mhPs1 = Ps1Str[8];
                                    break;
                            }
                            ((Button)findViewById(R.id.edps1)).setText(datax.mhPs1);
                            SQLiteDatabase db = Utilis.getDB(APos.this);
                            // Stores the chosen trade type on the current form's head row.
                            db.execSQL("update qhead set PS1=? where FORMNO=?", new Object[]{datax.mhPs1, msFno});
                            db.close();
                        }
                    });
                }
            }
        });

        ((Button)findViewById(R.id.edps)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilis.runVibrate(APos.this);
                if (mMode !=2) {
                    LayoutInflater factory=LayoutInflater.from(APos.this);
                    final View v1 = factory.inflate(R.layout.fbatch,null);
                    final EditText edtReg=(EditText)v1.findViewById(R.id.edtsh);
                    edtReg.setText(datax.mhPs);
                    new AlertDialog.Builder(APos.this)
                            .setTitle("請不要輸入特殊符號,字元如(@%^,;/)等")
                            .setView(v1)
                            .setNeutralButton("備註:", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    DBCloud.chkStr(edtReg.getText().toString());//檢查字串
                                    // Empty input leaves PS unchanged, so this dialog can never
                                    // clear the remark.
                                    if(edtReg.getText().toString().length()>0) {
                                        datax.mhPs=edtReg.getText().toString();
                                        ((Button)findViewById(R.id.edps)).setText(datax.mhPs);
                                        SQLiteDatabase db=Utilis.getDB(APos.this);
                                        db.execSQL("update qhead set PS=? where FORMNO=?", new Object[]{datax.mhPs, msFno});
                                        db.close();
                                    }
                                }
                            })
                            .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).show();
                }
            }
        });

        pInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down is handled and consumed. Other keys, and the Enter
                // key-up, pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Input is upper-cased before chkKeyin sees it.
                    aInput=pInput.getText().toString().toUpperCase();
                    chkKeyin(aInput);
                    return true;
                }
                return false;
            }
        });

        ((Button)findViewById(R.id.btn_dis02)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Sends focus back to pInput so typed input keeps reaching the entry field.
                if(hasFocus) {
                    pInput.requestFocus();
                }
            }
        });

        ((Button)findViewById(R.id.btn_dis01)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    pInput.requestFocus();
                }
            }
        });

        ((Button)findViewById(R.id.edps)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    pInput.requestFocus();
                }
            }
        });

        ((Button)findViewById(R.id.edps1)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    pInput.requestFocus();
                }
            }
        });
    }

}
