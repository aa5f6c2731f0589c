package com.example.pupumeow.test.main;

import static com.example.pupumeow.test.Shop.key;
import static com.example.pupumeow.test.Shop.one;
import static com.example.pupumeow.test.Shop.payCash;
import static com.example.pupumeow.test.Shop.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.MkqrSt;
import com.example.pupumeow.test.lib.QPosSave;
import com.example.pupumeow.test.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import stubs.DeviceStandIn;

/** The sales day book (QPosff kind 30) as MainMenu's 銷貨開單 opens it. */
@RunWith(RobolectricTestRunner.class)
public class QPosffTest {
    /**
     * Set by dayBook; later SQL and checks use it as the context.
     */
    private MainMenu menu;
    /**
     * The intent MainMenu used to open the day book, kept so a test can rebuild the list after
     * changing settings.
     */
    private Intent listIntent;

    /** Fresh install, receipt printer on the stand-in, one goods G001 (500); the day book from the main menu. */
    private QPosff dayBook(DeviceStandIn printer) throws Exception {
        Host.install();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        Utilis.putIni(menu, "SYS", "BAR_IP", "127.0.0.1", 4);
        Utilis.putIni(menu, "SYS", "BAR_IP", "" + printer.port(), 5);
        Utilis.putIni(menu, "SYS", "DATA_SEND", "1", 7);
        Host.goods(menu);
        menu.findViewById(R.id.layout_insert).performClick();
        // layout_insert starts QPosff with a plain startActivity, and its intent is captured here.
        listIntent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(QPosff.class, listIntent).setup().get();
    }

    /** 新增: a sale of one G001 in the form screen, optionally paid in cash at checkout, then 離開. */
    private String newForm(QPosff q, boolean settle) {
        q.findViewById(R.id.btn_new).performClick();
        Intent i = shadowOf(q).getNextStartedActivity();
        APos a = Robolectric.buildActivity(APos.class, i).setup().get();
        // The form number is read from the fno button before any goods is keyed, and it is
        // returned for later queries.
        String fno = ((Button) a.findViewById(R.id.btn_fno)).getText().toString();
        key(a, "g001");
        if (settle) payCash(a);
        a.findViewById(R.id.btn_exit).performClick();
        // Returns APos's result to the list after 離開, as the framework would.
        shadowOf(q).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Host.idle(100);
        return fno;
    }

    /** A long press on row flat of the list (group rows first, collapsed). */
    private static void longPress(QPosff q, int flat) {
        ExpandableListView lv = q.findViewById(R.id.list_item_expand);
        // Calls the long-click listener with the flat position and the adapter's id for that row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, flat, lv.getAdapter().getItemId(flat));
        Host.idle(100);
    }

    /** Picks the entry of the menu on screen whose label contains label. */
    private static void choose(String label) {
        // Idles first so the menu opened by the last action is on screen.
        Host.idle(100);
        CharSequence[] items = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems();
        for (int n = 0; n < items.length; n++) {
            if (items[n].toString().contains(label)) {
                Host.pick(n);
                return;
            }
        }
        // The failure message lists the entries so a changed label shows up.
        fail(label + " not in " + Arrays.toString(items));
    }


    @Test
    public void openFormIsSettledFromTheListAndTheDailySlipIsPrinted() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn()) {
            QPosff q = dayBook(printer);
            String fno = newForm(q, false);
            String open = Host.screen(q);
            // An open form shows the default customer with 500 due and 0 received.
            assertTrue(open, open.contains("C001/一般客戶") && open.contains("應:500 收:0"));
            longPress(q, 0);
            choose("確認結帳");
            Intent i = shadowOf(q).getNextStartedActivity();
            // 確認結帳 starts QPosSave for this form's number.
            assertEquals(fno, i.getStringExtra("pos_formno"));
            QPosSave s = Robolectric.buildActivity(QPosSave.class, i).setup().get();
            s.findViewById(R.id.now_icash).performClick();
            s.findViewById(R.id.now_save).performClick();
            Host.pick(5); // 不印
            shadowOf(q).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
            Host.idle(100);
            // Once settled, the form leaves the open list.
            assertFalse(Host.screen(q).contains("C001/一般客戶"));
            q.findViewById(R.id.btn_sort_number).performClick(); // settled forms
            Host.idle(100);
            // The settled list shows 500 due and 500 received.
            assertTrue(Host.screen(q), Host.screen(q).contains("應:500 收:500"));
            q.findViewById(R.id.btn_sort_pic).performClick(); // day totals
            Host.idle(100);
            longPress(q, 0);
            choose("印製日結明細單");
            // Waits up to three seconds for the printed slip.
            printer.received(1, 3000);
            String slip = printer.text();
            // The daily slip names the form, 500 in cash, and the goods line for G001.
            assertTrue(slip, slip.contains("銷貨日結單") && slip.contains(fno) && slip.contains("現金:500")
                    && slip.contains("G001-00-F(混色)T恤"));
        }
    }

    @Test
    public void weekTotalsKeepADayPaidBeforeALaterFormDateApart() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn()) {
            QPosff q = dayBook(printer);
            String fno = newForm(q, true);
            // a form dated two days on, paid the day before its date
            String day = q.mStartDay.replace("/", "-");
            // paid is the start day plus one and dated is the start day plus two.
            String paid = Utilis.addDate(day, 1), dated = Utilis.addDate(day, 2);
            // The form is moved so its cash date falls before its form date.
            sql(menu, "update qhead set FORMDATE=?, FINEDATE=? where FORMNO=?", dated, paid, fno);
            q.findViewById(R.id.text_duration).performClick(); // the week's day totals
            Host.idle(100);
            String s = Host.screen(q);
            // On the paid day, 0 items and 0 receivable are listed, but 500 is taken in.
            assertTrue(s, s.contains(paid) && s.contains("總計:0件 折讓:0") && s.contains("應收:0 /實:500/賒:0"));
            // On the form date, 1 item and 500 receivable are listed, but nothing is taken in.
            assertTrue(s, s.contains(dated) && s.contains("總計:1件 折讓:0") && s.contains("應收:500 /實:0/賒:0"));
        }
    }

    @Test
    public void changeReopensASettledFormForEditing() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn()) {
            QPosff q = dayBook(printer);
            String fno = newForm(q, true);
            q.findViewById(R.id.btn_sort_number).performClick(); // settled forms
            longPress(q, 0);
            choose("變更交易");
            // The second label, with a question mark, is the confirmation.
            choose("變更交易?");
            // The head goes to TR Y1, and both head and lines drop to ISCONFIRM N.
            assertEquals("Y1|N|N", one(menu, "select h.TR||'|'||h.ISCONFIRM||'|'||i.ISCONFIRM from qhead h, qitems i"
                    + " where h.FORMNO=? and i.FORMNO=h.FORMNO", fno));
            Intent i = shadowOf(q).getNextStartedActivity();
            assertEquals(APos.class.getName() + "|1|" + fno, i.getComponent().getClassName() + "|"
                    + i.getIntExtra("pos_mode", -1) + "|" + i.getStringExtra("pos_formno"));
            APos a = Robolectric.buildActivity(APos.class, i).setup().get();
            assertTrue(a.getTitle().toString().endsWith("編輯中"));
            // The reopened sale keeps its 500 on the receive button.
            assertEquals("$500.0", ((Button) a.findViewById(R.id.btn_receive)).getText().toString());
        }
    }

    @Test
    public void deleteAsksThePasswordAndKeepsATombstoneWhenOnline() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn()) {
            QPosff q = dayBook(printer);
            String kept = newForm(q, false);
            String gone = newForm(q, false);
            longPress(q, 0); // the newest form comes first
            choose("整張單刪除");
            choose("當真刪除");
            // Deleted while offline, the form leaves no head and no lines.
            assertEquals("0|0", one(menu, "select (select count(*) from qhead where FORMNO=?)||'|'||"
                    + "(select count(*) from qitems where FORMNO=?)", gone, gone));

            Utilis.putIni(q, "SYS", "IMPORT", "1", 3);  // online (of_line 1)
            Utilis.putIni(q, "SYS", "DEPT", "1", 5);    // clerks need the password
            Utilis.setStringSet(q, "password_preference", "1234");
            // Rebuilt from listIntent so the list starts fresh after the settings above change.
            q = Robolectric.buildActivity(QPosff.class, listIntent).setup().get();
            // Two rounds of the delete dialog, each with a different entry in edtReg and E01 in
            // edPswd; the confirm entry is expected after the loop.
            for (String pass : new String[] { "99", "12" }) {
                longPress(q, 0);
                choose("整張單刪除");
                AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) d.findViewById(R.id.edtReg)).setText(pass);
                ((EditText) d.findViewById(R.id.edPswd)).setText("E01");
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                Host.idle(100);
            }
            choose("當真刪除");
            // The form that remains is kept as a head with QKIND 32, TR Y2, ID 1008, both flags N
            // and PS2 E01, and no lines.
            assertEquals("32|Y2|1008|N|N|E01|0", one(menu, "select QKIND||'|'||TR||'|'||ID||'|'||ISCONFIRM||'|'||ISCHECK||'|'||PS2"
                    + "||'|'||(select count(*) from qitems where FORMNO=?) from qhead where FORMNO=?", kept, kept));
        }
    }

    @Test
    public void wholeFormGoesSaleToPreOrderToHoldAndBack() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn()) {
            QPosff q = dayBook(printer);
            String fno = newForm(q, false);
            // Each line's ISCONFIRM, ISCHECK, UNIT and UNIT30 are read with the head's ASUM, so
            // one string covers both tables.
            String lines = "select ISCONFIRM||'|'||ISCHECK||'|'||CAST(UNIT AS INT)||'|'||CAST(UNIT30 AS INT)"
                    + "||'|'||(select CAST(ASUM AS INT) from qhead h where h.FORMNO=qitems.FORMNO) from qitems where FORMNO=?";
            longPress(q, 0);
            choose("銷貨_立刻轉預購");
            // The pre-order appears under form A5C001 with flags O/Y, UNIT 1, UNIT30 1 and ASUM
            // 500.
            assertEquals("O|Y|1|1|500", one(menu, lines, "A5C001"));
            // The sale's head stays with ASUM 0 and no lines.
            assertEquals("0|0", one(menu, "select CAST(ASUM AS INT)||'|'||(select count(*) from qitems where FORMNO=?)"
                    + " from qhead where FORMNO=?", fno, fno));

            q.findViewById(R.id.btn_sort_cate).performClick(); // pre-orders
            longPress(q, 0);
            choose("立刻確認儲存");
            // Confirming the pre-order sets its head's TR to Y1.
            assertEquals("Y1", one(menu, "select TR from qhead where FORMNO=?", "A5C001"));
            longPress(q, 0);
            choose("預購_立刻轉留貨");
            // The hold appears under A6C001 with flags R/Y and the same counts and sum.
            assertEquals("R|Y|1|1|500", one(menu, lines, "A6C001"));

            q.findViewById(R.id.btn_sort_keepa).performClick(); // holds
            longPress(q, 0);
            choose("留貨_立刻轉銷貨");
            // Back as a sale under the first form number, the line is N/N with UNIT 0, UNIT30 1
            // and ASUM 500.
            assertEquals("N|N|0|1|500", one(menu, lines, fno));
            // The interim pre-order and hold forms lose their lines.
            assertEquals("0", one(menu, "select count(*) from qitems where FORMNO in ('A5C001','A6C001')"));
        }
    }

    @Test
    public void reprintOfASettledFormGoesStraightToThePrintMenu() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn()) {
            QPosff q = dayBook(printer);
            String fno = newForm(q, true);
            q.findViewById(R.id.btn_sort_number).performClick(); // settled forms
            longPress(q, 0);
            choose("補印單據");
            Intent i = shadowOf(q).getNextStartedActivity();
            QPosSave s = Robolectric.buildActivity(QPosSave.class, i).setup().get();
            // QPosSave opens its print menu at once, and 印存根聯 is chosen from it.
            choose("印存根聯");
            printer.received(1, 3000);
            // The printed stub is marked (存根聯) and carries this form's number.
            assertTrue(printer.text(), printer.text().contains("(存根聯)") && printer.text().contains("單號:" + fno));
            assertTrue(s.isFinishing());
            // The reprint leaves the form confirmed with cash 500.
            assertEquals("Y|500", one(menu, "select ISCONFIRM||'|'||CAST(CASH AS INT) from qhead where FORMNO=?", fno));
        }
    }

    @Test
    public void dailyA4ReportIsDrawnAsAPage() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn()) {
            QPosff q = dayBook(printer);
            newForm(q, true);
            // The settled form's date is the one the A4 report is asked for.
            String day = one(menu, "select FORMDATE from qhead where ISCONFIRM='Y'");
            q.findViewById(R.id.btn_sort_pic).performClick(); // day totals
            longPress(q, 0);
            choose("印製日結A4明細單");
            Intent i = shadowOf(q).getNextStartedActivity();
            // MkqrSt gets MODE 2, SERCH set to the day, and QKIND "30" and DEPTNO "A" as strings.
            assertEquals(MkqrSt.class.getName() + "|2|" + day + "|30|A", i.getComponent().getClassName() + "|"
                    + i.getIntExtra("MODE", -1) + "|" + i.getStringExtra("SERCH") + "|" + i.getStringExtra("QKIND") + "|"
                    + i.getStringExtra("DEPTNO"));
            MkqrSt m = Robolectric.buildActivity(MkqrSt.class, i).setup().get();
            assertTrue(Host.screen(m), Host.screen(m).contains("銷貨日結明細單  (1/1)"));
            // A non-empty zip named after the day is written under external storage, in the folder
            // named by SYS/YEAR slot 8.
            assertTrue(new File(Environment.getExternalStorageDirectory(), Utilis.getIni(m, "SYS", "YEAR", 8)
                    + "/cwbuyer_albun_A4_2_" + day + ".zip").length() > 0);
        }
    }
}
