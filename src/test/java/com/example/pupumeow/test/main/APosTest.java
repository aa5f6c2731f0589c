/*
 * Robolectric tests for sales form entry (APos), reached as a user would: MainMenu's insert row
 * opens the day book QPosff, and its new button opens APos. newSale installs fresh data, sets
 * DATA_SEND slot 7, adds goods G001 and keeps menu and dayBook in fields for later queries and
 * forms. Goods, customers and clerks are entered by typing codes through key. Results are read
 * back from qitems and qhead with one, and person lookups go through QCustff, whose answer is
 * forwarded to APos.
 */
package com.example.pupumeow.test.main;

import static com.example.pupumeow.test.Shop.key;
import static com.example.pupumeow.test.Shop.one;
import static com.example.pupumeow.test.Shop.payCash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Form entry (APos) as QPosff starts it from MainMenu's 銷貨開單. */
@RunWith(RobolectricTestRunner.class)
public class APosTest {
    /**
     * Set by newSale; used for database access, ini settings and the checking queries, so newSale
     * must run before addPerson or any query.
     */
    private MainMenu menu;
    /**
     * The day book that started the current form, kept so tests can start another form or browse
     * settled ones.
     */
    private QPosff dayBook;

    /** Fresh install, one goods G001 as the goods master saves it, sales search the goods first (DATA_SEND 7). */
    private APos newSale() throws Exception {
        Host.install();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Slot 7 of DATA_SEND set to "1" makes sales search the goods first, per the comment
        // above.
        Utilis.putIni(menu, "SYS", "DATA_SEND", "1", 7);
        Host.goods(menu);
        menu.findViewById(R.id.layout_insert).performClick();
        // The day book is built from the intent MainMenu started, so it gets the same extras a
        // real launch would.
        dayBook = Robolectric.buildActivity(QPosff.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        dayBook.findViewById(R.id.btn_new).performClick();
        // The form screen is built from the day book's new-form intent.
        return Robolectric.buildActivity(APos.class, shadowOf(dayBook).getNextStartedActivity()).setup().get();
    }

    /** A member or clerk (qcust TR 30/40) as the people editor saves it. */
    private void addPerson(String tr, String no, String name, int trade, double disc) {
        // Writes straight to the database menu opens, so newSale must have run.
        SQLiteDatabase db = Utilis.getDB(menu);
        ContentValues v = new ContentValues();
        v.put("TR", tr); v.put("CUSTNO", no); v.put("CUSTNAME", name); v.put("DEPTNO", "A");
        // The trade type is stored as a string, and STATE, S2 and PS get fixed values for every
        // person.
        v.put("TRADETYPE", "" + trade); v.put("DISCOUNT", disc); v.put("STATE", "0"); v.put("S2", "1"); v.put("PS", "");
        db.insert("qcust", null, v);
        db.close();
    }

    /** The people list the form screen opened answers; its answer goes back to the form screen. */
    private static void answerPick(APos a) {
        // QCustff is expected to resolve a unique code and finish during setup, which the assert
        // checks before its result is forwarded.
        Intent pick = shadowOf(a).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(QCustff.class, pick).setup().get();
        assertTrue(list.isFinishing());
        shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }


    @Test
    public void tradeDateSetInTheSettingsDatesTheLines() throws Exception {
        newSale();
        // Changes the setting after the first form exists, then starts a second form so that form
        // is the one that reads it.
        Utilis.putIni(menu, "SYS", "DEV", "1", 7);            // 指定開單日期: the date kept in slot 8
        dayBook.findViewById(R.id.btn_new).performClick();
        APos a = Robolectric.buildActivity(APos.class, shadowOf(dayBook).getNextStartedActivity()).setup().get();
        String fno = ((Button) a.findViewById(R.id.btn_fno)).getText().toString();
        key(a, "g001");
        // The line is dated 2012-01-01, the date held in settings, rather than today.
        assertEquals("2012-01-01", one(menu, "select FORMDATE from qitems where FORMNO=?", fno));
    }

    @Test
    public void goodsByCodeCustomerClerkAndRemarkMakeTheForm() throws Exception {
        APos a = newSale();
        String fno = ((Button) a.findViewById(R.id.btn_fno)).getText().toString();
        addPerson("30", "C002", "王小明", 3, 90);
        addPerson("40", "E002", "李店員", 0, 100);
        // A '$' prefix looks up a customer and '/' a clerk; each lookup opens the people list,
        // answered right after.
        key(a, "$c002");
        answerPick(a);
        key(a, "/e002");
        answerPick(a);
        key(a, "g001");
        a.findViewById(R.id.edps).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtsh)).setText("送禮包裝");
        // The neutral button stores the remark typed into the dialog as the form's PS.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle(100);

        // wholesale member (trade 3, 90%): P3 400 x 90% = 360
        assertEquals("360", one(menu, "select SUBPRICE from qitems where FORMNO=? and GOODSNOS='G001-00-F' and UNIT30=1", fno));
        // The header holds customer, clerk, total 360, item count +1 and the remark.
        assertEquals("C002|E002|360|+1|送禮包裝", one(menu, "select USER||'|'||EMPID||'|'||CAST(ASUM AS INT)||'|'||HANDNO||'|'||PS from qhead where FORMNO=?", fno));
        a.findViewById(R.id.btn_exit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // POS_modify 1 tells the day book the form changed.
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("POS_modify", 0));
    }

    @Test
    public void repeatedCodeAddsUpAndLineDiscountAndReturnReprice() throws Exception {
        APos a = newSale();
        String fno = ((Button) a.findViewById(R.id.btn_fno)).getText().toString();
        // Each line as quantity:subtotal:remark, joined by commas, so several lines compare as one
        // string.
        String lines = "select group_concat(CAST(UNIT30 AS INT)||':'||CAST(SUBPRICE AS INT)||':'||PS, ',') from qitems where FORMNO=?";
        String head = "select CAST(ASUM AS INT)||'|'||HANDNO from qhead where FORMNO=?";
        // The same code twice adds to one line of 2 at 1000 (500 each) instead of making two
        // lines.
        key(a, "g001");
        key(a, "g001");
        assertEquals("2:1000:", one(menu, lines, fno));
        assertEquals("1000|+2", one(menu, head, fno));

        shadowOf((ListView) a.findViewById(R.id.list_pitem)).performItemClick(0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's fourth discount preset is 85.
        d.findViewById(R.id.btn_disc4).performClick(); // preset 85 (QRP/5X2QR)
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle(100);
        // 2 x 500 x 85% = 850, and the line's PS records the 85.
        assertEquals("2:850:85", one(menu, lines, fno));
        assertEquals("850|+2", one(menu, head, fno));

        // the default member prices by its history (S2 0): the return takes back the 85% it paid
        assertEquals("歷史", ((Button) a.findViewById(R.id.btn_dis03)).getText().toString());
        // 退貨 switches the next entry to a return.
        a.findViewById(R.id.btn_chg).performClick(); // 退貨
        key(a, "g001");
        // The return takes the 85% price: -1 x 500 x 85% = -425, marked 退85.
        assertEquals("2:850:85,-1:-425:退85", one(menu, lines, fno));
        // Total 850 - 425 = 425, and the count reads +2 -1.
        assertEquals("425|+2 -1", one(menu, head, fno));
    }

    @Test
    public void settledFormOpensReadOnlyFromTheDayBook() throws Exception {
        APos a = newSale();
        String fno = ((Button) a.findViewById(R.id.btn_fno)).getText().toString();
        key(a, "g001");
        // Settling in cash starts the next form, so the form number on the button changes.
        payCash(a);
        assertTrue(!fno.equals(((Button) a.findViewById(R.id.btn_fno)).getText().toString())); // next sale starts

        dayBook.findViewById(R.id.btn_sort_number).performClick(); // settled forms
        Host.idle(100);
        ExpandableListView lv = dayBook.findViewById(R.id.list_item_expand);
        lv.expandGroup(0);
        // After group 0 is expanded, position 1 is its first child, the settled form; position 0
        // is the group header.
        lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
        Host.pick(1); // 明細清冊(唯讀)
        Intent i = shadowOf(dayBook).getNextStartedActivity();
        // The form number comes along, with pos_mode 2 for read-only viewing.
        assertEquals(fno + "|2", i.getStringExtra("pos_formno") + "|" + i.getIntExtra("pos_mode", -1));
        APos v = Robolectric.buildActivity(APos.class, i).setup().get();
        assertTrue(v.getTitle().toString().endsWith("查詢中"));
        // Typing a code and pressing delete on a viewed form must change nothing.
        key(v, "g001");
        v.findViewById(R.id.btn_dels).performClick();
        assertEquals("只能放棄查詢的單據!!無法刪單!!", ShadowToast.getTextOfLatestToast());
        // Still one line of quantity 1, total 500, confirmed Y, so neither the typed code nor the
        // delete touched the form.
        assertEquals("1|1|500|Y", one(menu, "select count(*)||'|'||CAST(sum(UNIT30) AS INT)||'|'||(select CAST(ASUM AS INT)||'|'||ISCONFIRM"
                + " from qhead where FORMNO=?) from qitems where FORMNO=?", fno, fno));
    }

    @Test
    public void oneLineMovesToTheMembersPreOrder() throws Exception {
        APos a = newSale();
        String fno = ((Button) a.findViewById(R.id.btn_fno)).getText().toString();
        key(a, "g001");
        ListView lv = a.findViewById(R.id.list_pitem);
        // The long-click listener is called directly with a null view; position 0 is the single
        // line.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // Menu item 8 moves the one line to a pre-order.
        Host.pick(8); // 單筆轉預購
        // The test expects the line on form A5C001, marked O with its header checked Y, quantity 1
        // and total 500.
        assertEquals("O|Y|1|500", one(menu, "select i.ISCONFIRM||'|'||h.ISCHECK||'|'||CAST(i.UNIT AS INT)||'|'||CAST(h.ASUM AS INT)"
                + " from qitems i, qhead h where i.FORMNO=? and h.FORMNO=i.FORMNO and i.GOODSNOS='G001-00-F'", "A5C001"));
        // The sale form is left empty: total 0, count +0 and no lines.
        assertEquals("0|+0|0", one(menu, "select CAST(ASUM AS INT)||'|'||HANDNO||'|'||(select count(*) from qitems where FORMNO=?)"
                + " from qhead where FORMNO=?", fno, fno));
    }
}
