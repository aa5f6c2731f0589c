/*
 * Tests the money-account screen ManageAccount, opened from MainMenu's btn_account through the
 * intent that MainMenu starts. setUp installs the seed, which brings one account, 現金. The tests
 * add an account with a rate and set opening amounts through a calculator dialog that opening()
 * presses key by key. They then read back the account table (acctext, accinit, accmoney) and the
 * total in text_duration. Long-press menu entries are chosen by position with Host.pick: 0 sets
 * the opening amount and 4 deletes.
 */
package com.example.pupumeow.test.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.Utilis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Money accounts (ManageAccount from MainMenu btn_account; AccountUtil). */
@RunWith(RobolectricTestRunner.class)
public class ManageAccountTest {
    private MainMenu menu;
    private ManageAccount accounts;
    private ListView list;

    @Before
    public void open() throws Exception {
        Host.install();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btn_account).performClick();
        // ManageAccount is built from the exact intent MainMenu started, so any extras that intent
        // carries reach the screen.
        accounts = Robolectric.buildActivity(ManageAccount.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        list = (ListView) accounts.findViewById(R.id.list_account);
    }

    @Test
    public void accountsAreAddedAndTotalledAtTheirRate() {
        assertEquals("總共: 0", total());
        assertEquals(1, list.getAdapter().getCount()); // the seed's 現金

        accounts.findViewById(R.id.btn_new).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText("日幣");
        ((EditText) d.findViewById(R.id.edit_rate)).setText("0.25");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Host.idle lets the list refresh before its count is read.
        Host.idle(100);
        assertEquals(2, list.getAdapter().getCount());

        opening(0, "1000");
        opening(1, "4002");
        // Σ money × rate, each account cut to whole units: 1000 + (int) 1000.5
        assertEquals("總共: 2000", total());

        // a tap opens the goods of that account
        list.performItemClick(null, 1, 1);
        Intent i = shadowOf(accounts).getNextStartedActivity();
        assertEquals(ManageItem.class.getName(), i.getComponent().getClassName());
        // search_mode 107 is sent together with the account's _id, which row() reads back from the
        // table by name.
        assertEquals(107, i.getIntExtra("search_mode", 0));
        assertEquals(row("日幣", "accinit")[0], i.getIntExtra("accountid", 0));
    }

    @Test
    public void openingAmountMovesTheBalanceByItsChange() {
        SQLiteDatabase db = Utilis.getDB(menu);
        db.execSQL("update account set accmoney=250 where acctext=?", new Object[]{"現金"}); // takings already booked
        db.close();
        opening(0, "1000");
        // accinit takes the typed amount, while accmoney moves by the change: 250 + (1000 - 0) =
        // 1250, then 600 - 1000 = -400 gives 850.
        assertEquals(1000, row("現金", "accinit")[1]);
        assertEquals(1250, row("現金", "accmoney")[1]);
        opening(0, "600");
        assertEquals(850, row("現金", "accmoney")[1]);
        assertEquals("總共: 850", total());
        // Index 3 is the fourth non-empty text of the row in the order collect() walks it.
        assertEquals("$ : 850", rowText(0)[3]);

        // delete from the long-press menu
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Host.pick(4);
        assertEquals(0, list.getAdapter().getCount());
        // -1 is row()'s marker for no matching account, so the delete removes the table row and
        // not only the list entry.
        assertEquals(-1, row("現金", "accinit")[0]);
    }

    // ---------------------------------------------------------------- helpers

    /** 設定初始金額 on row pos, typed on the calculator keys. */
    private void opening(int pos, String amount) {
        // Long-presses row pos, then Host.pick(0) takes the first menu entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        Host.pick(0);
        AlertDialog calc = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each character is clicked on the calculator button labelled with it; a character with no
        // button makes key() return null, and the click then throws a NullPointerException.
        for (char c : amount.toCharArray()) key(calc.getWindow().getDecorView(), String.valueOf(c)).performClick();
        calc.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
    }

    private static Button key(View v, String label) {
        // Depth-first search from v that returns the first Button whose text equals label, or
        // null.
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = key(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        return null;
    }

    private String total() {
        return ((TextView) accounts.findViewById(R.id.text_duration)).getText().toString();
    }

    /** {_id, column} of the account named name; {-1, -1} when there is none. */
    private int[] row(String name, String column) {
        SQLiteDatabase db = Utilis.getDB(menu);
        // column is spliced into the SQL and read as an int, while name is bound as an argument.
        Cursor cs = db.rawQuery("select _id," + column + " from account where acctext=?", new String[]{name});
        int[] r = cs.moveToFirst() ? new int[]{cs.getInt(0), cs.getInt(1)} : new int[]{-1, -1};
        cs.close();
        db.close();
        return r;
    }

    private String[] rowText(int pos) {
        View v = list.getAdapter().getView(pos, null, list);
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().split("\n");
    }

    private static void collect(View v, StringBuilder sb) {
        // Pre-order walk that keeps only non-empty TextView texts, Buttons included, one per line,
        // so rowText indices skip empty views.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
