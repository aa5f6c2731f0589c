/*
 * Lists the account table and lets the user add, edit, reorder, delete and open accounts, keeping
 * a running total of every balance times its rate. The database is the source of truth: mList is
 * rebuilt from it by getAccountData on each resume and after each successful write, then handed to
 * mAdapter, so list positions index mList directly. A long press opens a five-option menu whose
 * index selects the action. Each write method opens its own database handle from Utilis.getDB,
 * closes it when done and then either reloads or patches mList.
 */
package com.example.pupumeow.test.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.adapter.AccountAdapter;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.AccountUtil;
import com.example.pupumeow.test.lib.DialogUtilis;
import com.example.pupumeow.test.lib.Utilis;

import java.util.LinkedList;

public class ManageAccount extends Activity {
	/**
	 * In-memory copy of the account rows in display order; getAccountData, deleteAccount and the
	 * click handlers all index into it by list position.
	 */
	LinkedList<AccountData> mList = new LinkedList<AccountData>();
	TextView mTextTotal = null;
	AccountAdapter mAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_account_layout);
		
		// The total line is shown in this view, and countTotal rewrites it whenever the list
		// changes.
		mTextTotal = (TextView) findViewById(R.id.text_duration);
		
		mAdapter = new AccountAdapter(this);
		ListView listview = (ListView) findViewById(R.id.list_account);
		// The adapter is created before any data exists; rows arrive when onResume calls
		// getAccountData.
		listview.setAdapter(mAdapter);
		// The long-press handler returns true, so a long press consumes the event and does not
		// also open the account.
		listview.setOnItemLongClickListener(mOnLongItemClick);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position is used directly as an index into mList, which was given to the
				// adapter, so both hold the same order.
				AccountData data = mList.get(position);

				Intent intent = new Intent();
				intent.setClass(ManageAccount.this, ManageItem.class);
				intent.putExtra("accountid", data.nID);
				// Passes the value 107 under search_mode along with the account id; ManageItem
				// decides what it means.
				intent.putExtra("search_mode", 107);
				startActivity(intent);
			}
		});
		
		((Button)findViewById(R.id.btn_new)).setOnClickListener(mMainClcik);
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(mMainClcik);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading on every resume lets balances changed in ManageItem appear when the user comes
		// back.
		getAccountData();
	}
	
	private void getAccountData() {
		// The list is cleared before the query, so a failed query leaves an empty list and a total
		// of 0 rather than stale rows.
		if(mList != null)
			mList.clear();

		SQLiteDatabase db = Utilis.getDB(ManageAccount.this);	
		try {
			// Rows are ordered by accsort, highest first, so changing a sort number in
			// showSortDialog moves that account up or down.
			Cursor cursor = db.rawQuery("select * from account order by accsort DESC", null);
			if(cursor != null) {
				try {
					if(cursor.getCount() > 0) {
						// The cursor starts before the first row and is advanced once per loop
						// pass, making exactly getCount() reads.
						cursor.moveToFirst();
						for(int i = 0; i < cursor.getCount(); i++) {
							AccountData data = new AccountData();
							data.nID = cursor.getInt(cursor.getColumnIndex("_id"));
							data.strText = cursor.getString(cursor.getColumnIndex("acctext"));
							data.strRate = cursor.getString(cursor.getColumnIndex("accrate"));
							data.strNote = cursor.getString(cursor.getColumnIndex("accnote"));
							data.nMoney = cursor.getInt(cursor.getColumnIndex("accmoney"));
							data.nSort = cursor.getInt(cursor.getColumnIndex("accsort"));
							data.nPic = cursor.getInt(cursor.getColumnIndex("accpic"));
							data.nInit = cursor.getInt(cursor.getColumnIndex("accinit"));
							mList.add(data);

							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// The cursor is closed in finally, so it is released even if a column read
					// throws part-way and the rows read so far remain in mList.
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The total is recomputed before the adapter is notified, so the header and the rows
		// reflect the same data.
		countTotal();

		mAdapter.setData(mList);
		mAdapter.notifyDataSetChanged();
	}
	
	private void countTotal() {
		int total = 0;
		for(int i = 0; i < mList.size(); i++) {
			AccountData data = mList.get(i);
			total += (int)(data.nMoney * Utilis.toDouble(data.strRate));
		}
		
		mTextTotal.setText("總共: " + total);
	}
    
    private AdapterView.OnItemLongClickListener mOnLongItemClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                       final int position, long arg3) {

            // Menu indexes map in order to the five labels: 0 initial amount, 1 sort number, 2
            // recalculate, 3 edit, 4 delete.
            Utilis.runVibrate(ManageAccount.this);
            DialogUtilis.showDialog(ManageAccount.this, "請選擇以下功能", -1, new String[]{"設定初始金額",
                            "設定帳號排序數字",
                            "重新計算餘額",
                            "編輯帳戶資料",
                            "刪除帳號",
                            },
                    new IDialog() {
                        @Override
                        public void onDialogFinish(int pos, String choice) {
                            switch (pos) {
                                case 0: {
                                    // The old initial amount and id are captured before the
                                    // calculator opens, so AccountUtil.updateValue gets the value
                                    // from before the change.
                                    final int oldInit = mList.get(position).nInit;
                                    final int accountid = mList.get(position).nID;
                                    DialogUtilis.showComputer(ManageAccount.this, new IDialog() {
                                        @Override
                                        public void onDialogFinish(int pos, String choice) {
                                            // The calculator result arrives as a string and is
                                            // turned into the new initial amount by Utilis.toInt.
                                            int number = Utilis.toInt(choice);

                                            SQLiteDatabase db = Utilis.getDB(ManageAccount.this);
                                            try {
                                                ContentValues value = new ContentValues();
                                                value.put("accinit", number);
                                                int status = db.update("account", value, "_id=?", new String[]{"" + mList.get(position).nID});
                                                if (status > 0) {
                                                    Toast.makeText(ManageAccount.this, "修改資料成功", Toast.LENGTH_SHORT).show();
                                                    // The same account id is passed twice, along with
                                                    // the old and new initial amounts; the list is
                                                    // reloaded only after this runs so the refreshed
                                                    // balance is shown.
                                                    AccountUtil.updateValue(ManageAccount.this, db, accountid, accountid, oldInit, number);
                                                    getAccountData();
                                                } else {
                                                    Toast.makeText(ManageAccount.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The handle is closed whether or not the update
                                            // succeeded or threw.
                                            if (db != null)
                                                db.close();
                                        }
                                    });

                                    break;
                                }
                                case 1: {
                                    // The current sort number is passed so the dialog opens
                                    // pre-filled with it.
                                    showSortDialog(mList.get(position).nID, mList.get(position).nSort);
                                    break;
                                }
                                case 2:
                                    break;

                                case 3: {
                                    // The existing row is passed with bEdit true, so the dialog
                                    // pre-fills its fields and saving updates this id instead of
                                    // inserting.
                                    showNewDialog(mList.get(position), true);
                                    break;
                                }
                                case 4: {
                                    deleteAccount(position);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });
            return true;
        }
    };

	
	/**
	 * Removes the row from the database and then from mList at the same position, without
	 * re-querying; if execSQL throws, mList is left untouched and a failure toast is shown.
	 */
	private void deleteAccount(int pos) {
		int id = mList.get(pos).nID;
		
		SQLiteDatabase db = Utilis.getDB(ManageAccount.this);	
		try {
			db.execSQL("delete from account where _id=" + id);
			mList.remove(pos);
			// Because the list is patched in place rather than reloaded, the total and the adapter
			// must be refreshed here by hand.
			countTotal();
			mAdapter.notifyDataSetChanged();
			
			Toast.makeText(ManageAccount.this, "刪除帳號成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(ManageAccount.this, "刪除資料失敗", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		if(db != null)
			db.close();
	}
	
	/**
	 * Writes only name, rate, note and picture type; on edit the row is matched by data.nID, and
	 * other columns such as balance, initial amount and sort number are not touched.
	 */
	private void insertAccount(AccountData data, boolean bEdit) {
		boolean bResult = false;

		SQLiteDatabase db = Utilis.getDB(ManageAccount.this);	
		try {
			ContentValues value = new ContentValues();
			value.put("acctext", data.strText);
			value.put("accrate", data.strRate);
			value.put("accnote", data.strNote);
			value.put("accpic", data.nPic);
			
			if(bEdit == false) {
				// insert returns the new row id, or -1 on failure, so a positive value means the
				// row was added.
				if(db.insert("account", null, value) > 0) {
					Toast.makeText(ManageAccount.this, "新增帳號成功", Toast.LENGTH_SHORT).show();
					bResult = true;
				} else {
					Toast.makeText(ManageAccount.this, "存取帳號失敗", Toast.LENGTH_SHORT).show();
				}
			}else {
				// update returns the number of rows changed, so 0 means no account has this id.
				int n = db.update("account", value, "_id=?", new String[]{""+data.nID});
				if(n > 0) {
					Toast.makeText(ManageAccount.this, "修改帳號成功", Toast.LENGTH_SHORT).show();
					bResult = true;
				} else {
					Toast.makeText(ManageAccount.this, "修改帳號失敗", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(db != null)
			db.close();
		
		// The reload runs after the handle is closed and only on success, so a failed save keeps
		// the list as it was.
		if(bResult == true)
			getAccountData();
	}
	
    /**
     * Shows a one-field dialog pre-filled with the current sort number; OK parses the text and
     * writes it to accsort for the given id, then reloads so the new order shows.
     */
    private void showSortDialog(final int id, int initsort) {
        AlertDialog.Builder ab=new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        final View root = factory.inflate(R.layout.dlg_edit_sort, null);
        
        EditText edit = (EditText) root.findViewById(R.id.edit_text);
        edit.setText("" + initsort);

        ab.setTitle("Input");
        ab.setView(root);
        ab.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            	// The field is looked up again from root at click time to read what the user
            	// typed, not the initial value.
            	int number = Utilis.toInt(((EditText) root.findViewById(R.id.edit_text)).getText().toString());

        		SQLiteDatabase db = Utilis.getDB(ManageAccount.this);	
        		try {
        			ContentValues value = new ContentValues();
        			value.put("accsort", number);
        			int status = db.update("account", value, "_id=?", new String[]{""+id});
        			if(status > 0) {
        				Toast.makeText(ManageAccount.this, "修改資料成功", Toast.LENGTH_SHORT).show();
        				getAccountData();
        			}else {
            			Toast.makeText(ManageAccount.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if(db != null)
        			db.close();
            }
        });
        ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // Do nothing.
            }
        });
        ab.show();
    }
    
    /**
     * Spinner labels for the account type; their position plus one is stored as accpic, so the
     * first entry is stored as 1.
     */
    private String[] mTypes = new String[]{"現金"
    		,"現金(日幣、人民幣、港幣..)"
    		,"信用卡"
    		,"金融卡"
    		, "儲值卡"
    		};
    
    /**
     * Serves both add (data null, bEdit false) and edit (data set, bEdit true); on OK it builds a
     * fresh AccountData from the fields and hands it to insertAccount.
     */
    private void showNewDialog(final AccountData data, final boolean bEdit) {
        AlertDialog.Builder ab=new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        final View root = factory.inflate(R.layout.dlg_account, null);
        
        Spinner spinner = (Spinner) root.findViewById(R.id.spinner_pic);
        ArrayAdapter<CharSequence> adapter 
        	= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, mTypes);

        adapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
        spinner.setAdapter(adapter);
        
        if(data != null){
        	((EditText)root.findViewById(R.id.edit_text)).setText(data.strText);
        	((EditText)root.findViewById(R.id.edit_note)).setText(data.strNote);
        	((EditText)root.findViewById(R.id.edit_rate)).setText(data.strRate);
        	// Stored picture types start at 1 while spinner positions start at 0, so the stored
        	// value is shifted down by one.
        	spinner.setSelection(data.nPic - 1);
        }
        
        ab.setTitle("新增帳戶");
        ab.setView(root);
        ab.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            	String text = ((EditText)root.findViewById(R.id.edit_text)).getText().toString();
            	String rate = ((EditText)root.findViewById(R.id.edit_rate)).getText().toString();
            	String note = ((EditText)root.findViewById(R.id.edit_note)).getText().toString();
            	
            	// Shifted back up by one so the stored value starts at 1, matching the
            	// setSelection call above.
            	int nPic = ((Spinner) root.findViewById(R.id.spinner_pic)).getSelectedItemPosition() + 1;
            	
            	// An empty name is rejected with a toast and nothing is written.
            	if(text != null && text.length() > 0) {
                	AccountData newData = new AccountData();
                	newData.strText = text;
                	newData.strNote = note;
                	newData.strRate = rate;
                	newData.nPic = nPic;
                	// On edit the id, initial amount, balance and sort number are carried over
                	// from the original row so the update targets the same account.
                	if(bEdit) {
                		newData.nID = data.nID;
                		newData.nInit = data.nInit;
                		newData.nMoney = data.nMoney;
                		newData.nSort = data.nSort;
                	}
                	
                	insertAccount(newData, bEdit);
            	}else {
            		Toast.makeText(ManageAccount.this, "帳戶名稱不能為空!", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // Do nothing.
            }
        });
        ab.show();
    }
    
	/**
	 * Shared by the new and exit buttons and told apart by view id: exit closes the screen, new
	 * opens an empty add dialog, and any other id only vibrates.
	 */
	class MainClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {

			Utilis.runVibrate(ManageAccount.this);
			int id = v.getId();
			if (id != R.id.btn_exit) {
				if (id == R.id.btn_new) {
					showNewDialog(null, false);
				}
			} else {
				finish();
			}
		}
	}
	private MainClick mMainClcik = new MainClick();
	
	/**
	 * Plain holder for one account row; the fields filled in getAccountData mirror the account
	 * table columns.
	 */
	public static class AccountData {
		public int nID;
		public String strText;
		public String strRate;
		public String strNote;
		public int nMoney;
		public int nSort;
		public int nPic;
		public String strShowInfo;
		public int nInit; //init account
	}

}
