/*
 * Exercises the purchasing and stock menu from a MainMenu rebuilt before each test on top of
 * Host.install. Rows are opened with open(), which clicks a row and builds whatever activity that
 * row started, found by class name through reflection. Results are checked in two places:
 * qc_default in the app database from Utilis.getDB, and qpandn in a qmtrio.sdb file under external
 * storage, which is opened read-only. goods() seeds qdetail rows for the count screen to look up,
 * and type() enters a quantity and a code and presses add. Head office and branch differ both in
 * the menu layout and in the values written to qpandn.
 */
package com.example.pupumeow.test.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.QpandnF;
import com.example.pupumeow.test.lib.Utilis;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Purchasing/stock menu (StockManage), purchasing defaults (AParam), stock count (QpandnF). */
@RunWith(RobolectricTestRunner.class)
public class StockManageTest {
    /**
     * This is the same MainMenu that the helpers use both to reach the stock menu and as a Context
     * for database and setting calls.
     */
    private MainMenu menu;

    @Before
    public void install() throws Exception {
        Host.install();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    @Test
    public void purchasingDefaultsAreSavedFromTheStockMenu() {
        // Supplier S1 is created first, so the supplier picker has a row to return.
        DBUtil.CFact.createNewFact(menu, "S1", "", 1, 10);
        Activity stock = stockMenu();
        ListView rows = (ListView) stock.findViewById(R.id.listview);
        assertEquals(9, rows.getAdapter().getCount()); // head office: the nine SYS/STOCK labels
        // Row 0 opens AParam, and its country and bill rate fields arrive already filled.
        AParam param = (AParam) open(stock, rows, 0);
        assertEquals("台灣", field(param, R.id.edit_country));
        assertEquals("1.0", field(param, R.id.edit_billrate));

        // no supplier yet: refused, the screen stays
        param.findViewById(R.id.btn_save).performClick();
        assertEquals("請輸入廠商編號", ShadowToast.getTextOfLatestToast());
        assertFalse(param.isFinishing());

        // the supplier comes from the supplier picker
        param.findViewById(R.id.edit_supply).performClick();
        // AParam starts AccountList for result in mode 2, the picker mode; Robolectric does not
        // deliver the result, so the test forwards it at the receiveResult line below.
        Intent pick = shadowOf(param).getNextStartedActivityForResult().intent;
        assertEquals(AccountList.class.getName(), pick.getComponent().getClassName());
        assertEquals(2, pick.getIntExtra("mode", 0));
        AccountList list = Robolectric.buildActivity(AccountList.class, pick).setup().get();
        ListView facts = (ListView) list.findViewById(R.id.listview1);
        // Position 0 must be S1, which the field check after the result confirms.
        facts.performItemClick(null, 0, 0);
        shadowOf(param).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("S1", field(param, R.id.edit_supply));

        ((EditText) param.findViewById(R.id.edit_batch)).setText("B24");
        ((RadioGroup) param.findViewById(R.id.group_state)).check(R.id.radio_state_2);
        // Batch B24 and the second state radio are set before saving, so both can be traced to the
        // stored row.
        param.findViewById(R.id.btn_save).performClick();
        assertEquals("修改資料成功", ShadowToast.getTextOfLatestToast());
        assertTrue(param.isFinishing());
        SQLiteDatabase db = Utilis.getDB(menu);
        Cursor cs = db.rawQuery("select FACTNO,BATCH,STATE,COUNTRY,YEAR,SEASON,ACCOUNT from qc_default", null);
        // Only one row is expected, so saving overwrites the single defaults row instead of adding
        // another.
        assertEquals(1, cs.getCount());
        cs.moveToFirst();
        assertEquals("S1", cs.getString(0));
        assertEquals("B24", cs.getString(1));
        // The second radio button is stored as STATE 1.
        assertEquals(1, cs.getInt(2));
        // COUNTRY is stored as the number 1 while the screen shows 台灣.
        assertEquals(1, cs.getInt(3));
        // year and season untouched when the season dialog was not opened
        assertEquals(2012, cs.getInt(4));
        assertEquals(4, cs.getInt(5));
        assertEquals(1, cs.getInt(6));
        cs.close();
        db.close();
    }

    @Test
    public void stockCountWritesQpandnRowsOfKnownGoods() {
        // the seed's qpandn plus the v29 columns is the table QpandnF writes
        SQLiteDatabase pdb = SQLiteDatabase.openDatabase(qmtrio().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor ti = pdb.rawQuery("pragma table_info(qpandn)", null);
        List<String> cols = new ArrayList<String>();
        while (ti.moveToNext()) cols.add(ti.getString(1));
        ti.close();
        pdb.close();
        // The list is compared in order, so any added, missing or reordered column fails.
        assertEquals(Arrays.asList("ID", "USER", "PNDNADAY", "PNDNFKIND", "GOODSNO", "GOODSNOS", "GOODSNAME",
                "PNDNQTY", "SDT", "BANKNAME", "TR"), cols);

        // Colours 01 and 02 combined with sizes S and M give 2 × 2 = 4 colour-size items, the
        // count the item dialog must show below.
        goods("G1", "01，02", "S,M");
        Activity stock = stockMenu();
        // On the head-office menu, row 8 opens the stock count.
        QpandnF count = (QpandnF) open(stock, (ListView) stock.findViewById(R.id.listview), 8);

        // The code is typed in lower case, and the stored row reads G1-02-M, so input is
        // upper-cased before the lookup and the write.
        type(count, "g1-02-m", "3");
        type(count, "ZZ9", "2"); // unknown goods: nothing written
        assertEquals("ZZ9查無此貨號!", ShadowToast.getTextOfLatestToast());
        type(count, "G1", "1"); // a bare goods number offers its colour-size items
        AlertDialog items = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, shadowOf(items).getItems().length);
        Host.pick(2); // G1-02-S
        // The total is 3 + 1 = 4 across two rows, shown as (2); the unknown goods number added
        // nothing.
        assertEquals("數量: 4  (2)", field(count, R.id.tv_pandn_total));

        List<String> rows = counted();
        // Each row joins USER, PNDNADAY, PNDNFKIND, GOODSNO, GOODSNOS, PNDNQTY, BANKNAME and TR,
        // and rows are ordered by ID, so the order of entry is checked.
        assertEquals(Arrays.asList("A|" + today() + "|0|G1|G1-02-M|3|A1|Y", "A|" + today() + "|0|G1|G1-02-S|1|A1|Y"), rows);

        // a tap on a row deletes it after the question
        ListView list = (ListView) count.findViewById(R.id.list_pandn);
        // The screen lists the newest row first, so position 0 is the last item added.
        list.performItemClick(null, 0, 0); // newest first: G1-02-S
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // After the confirm button, only the first row is left in the file.
        assertEquals(Arrays.asList("A|" + today() + "|0|G1|G1-02-M|3|A1|Y"), counted());

        count.findViewById(R.id.btn_pandn_send).performClick(); // standalone: nothing to send to
        assertEquals("未連線,無法傳送雲端!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void branchMenuCountsAsTheStore() {
        // Slot 1 of SYS/DEPT set to B turns this shop into a branch.
        Utilis.putIni(menu, "SYS", "DEPT", "B", 1);
        goods("G1", "01", "F");
        Activity stock = stockMenu();
        ListView rows = (ListView) stock.findViewById(R.id.listview);
        assertEquals(7, rows.getAdapter().getCount()); // inside the trial the branch menu is built
        // On the branch menu the count row is at position 3, and AParam at position 5.
        assertEquals("盤點", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.text_title)).getText());
        assertTrue(open(stock, rows, 5) instanceof AParam);
        QpandnF count = (QpandnF) open(stock, rows, 3);
        type(count, "G1", "2");
        // Compared with the head-office row, USER, PNDNFKIND and BANKNAME differ: B, 1 and B1
        // instead of A, 0 and A1.
        assertEquals(Arrays.asList("B|" + today() + "|1|G1|G1-01-F|2|B1|Y"), counted());
    }

    // ---------------------------------------------------------------- helpers

    private Activity stockMenu() {
        // The layout_csetting block on MainMenu starts StockManage.
        menu.findViewById(R.id.layout_csetting).performClick();
        return Robolectric.buildActivity(StockManage.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Activity from, ListView rows, int pos) {
        rows.performItemClick(null, pos, pos);
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            // The class is taken from the started intent, so open() returns whichever activity the
            // row opened and the caller casts it.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The quantity is set before the code, so both fields are filled when the add button reads
     * them.
     */
    private static void type(Activity count, String code, String qty) {
        ((EditText) count.findViewById(R.id.ed_pandn_qty)).setText(qty);
        ((EditText) count.findViewById(R.id.ed_pandn_code)).setText(code);
        count.findViewById(R.id.btn_pandn_add).performClick();
        Host.idle(100);
    }

    private static String today() {
        // The app's current date uses slashes while PNDNADAY is compared with dashes, so
        // 2024/05/01 becomes 2024-05-01.
        return Utilis.getCurrentDate().replace("/", "-");
    }

    private static File qmtrio() {
        return new File(Environment.getExternalStorageDirectory(), "cwbuyer/data/20123/qmtrio.sdb");
    }

    private static List<String> counted() {
        SQLiteDatabase pdb = SQLiteDatabase.openDatabase(qmtrio().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cs = pdb.rawQuery("select USER,PNDNADAY,PNDNFKIND,GOODSNO,GOODSNOS,PNDNQTY,BANKNAME,TR,SDT from qpandn order by ID", null);
        List<String> rows = new ArrayList<String>();
        while (cs.moveToNext()) {
            // SDT changes with the clock, so only its length of 12 is checked; the loop below
            // joins columns 0 to 7 and leaves SDT out of the string.
            assertEquals(12, cs.getString(8).length());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(i > 0 ? "|" : "").append(cs.getString(i));
            rows.add(sb.toString());
        }
        cs.close();
        pdb.close();
        return rows;
    }

    /** One goods master row as the goods screens keep it: colours split on "，", sizes on ",". */
    private void goods(String no, String colors, String sizes) {
        SQLiteDatabase db = Utilis.getDB(menu);
        ContentValues v = new ContentValues();
        // The row holds goods number, name, batch, colours, sizes and price column P5, with TR 0.
        v.put("TR", "0"); v.put("GOODSNO", no); v.put("GOODSNAME", "Goods " + no); v.put("BATCH", "B1");
        v.put("COLORNO", colors); v.put("COLOR", colors); v.put("SIZE", sizes); v.put("P5", 500);
        db.insert("qdetail", null, v);
        db.close();
    }
}
