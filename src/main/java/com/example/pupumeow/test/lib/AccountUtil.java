package com.example.pupumeow.test.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.pupumeow.test.main.ManageAccount;

import java.util.List;

/**
 * Helpers for the money account table
 * account(_id, acctext, accrate, accnote, accmoney, accsort, accpic, accinit).
 */
public class AccountUtil {

	/** Position in list of the account whose _id is accountId; 0 (the first entry) when absent. */
	public static int getAccountIndex(List<ManageAccount.AccountData> list, int accountId) {
		if (list == null)
			return 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).nID == accountId)
				return i;
		}
		return 0;
	}

	/**
	 * Moves an amount in the account balances (accmoney): oldValue is taken off account oldAccount
	 * and newValue put on account newAccount (the same account gets the difference). db stays open
	 * for the caller to close.
	 */
	public static void updateValue(Context ctx, SQLiteDatabase db, int oldAccount, int newAccount, int oldValue,
			int newValue) {
		if (db == null)
			return;
		String sql = "update account set accmoney = ifnull(accmoney, 0) + ? where _id = ?";
		try {
			if (oldAccount == newAccount) {
				if (newValue != oldValue)
					db.execSQL(sql, new Object[] { newValue - oldValue, newAccount });
			} else {
				db.beginTransaction();
				try {
					if (oldAccount > 0 && oldValue != 0)
						db.execSQL(sql, new Object[] { -oldValue, oldAccount });
					if (newAccount > 0 && newValue != 0)
						db.execSQL(sql, new Object[] { newValue, newAccount });
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
