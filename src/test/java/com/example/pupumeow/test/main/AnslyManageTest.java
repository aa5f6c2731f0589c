/*
 * Robolectric tests for the reports reached from the AnslyManage menu and the day book, on data
 * built in install. That data is a store A, clerks 001 and 002, members M01 and M02, two cash
 * sales totalling 1300 and one unsettled form that every report must leave out. sale writes a
 * form's header and single line straight into qhead and qitems, totals it with
 * PosUtilis.reCountHead, and marks it settled, paid in cash or on credit. report opens a menu row
 * and builds whatever activity that row started, by class name. Assertions read the report's text
 * views, list rows or whole screen.
 */
package com.example.pupumeow.test.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.Shop;
import com.example.pupumeow.test.lib.DBUtil;
import com.example.pupumeow.test.lib.DateUtil;
import com.example.pupumeow.test.lib.PosUtilis;
import com.example.pupumeow.test.lib.QHis;
import com.example.pupumeow.test.lib.QRep_01;
import com.example.pupumeow.test.lib.QRep_02;
import com.example.pupumeow.test.lib.QRep_03;
import com.example.pupumeow.test.lib.QRep_06;
import com.example.pupumeow.test.lib.QRep_12;
import com.example.pupumeow.test.lib.QRep_14;
import com.example.pupumeow.test.lib.Utilis;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.DeviceStandIn;

/** Reports (AnslyManage menu, QRep_02 from the day book, QHis), computed locally (standalone). */
@RunWith(RobolectricTestRunner.class)
public class AnslyManageTest {
    /**
     * Kept for database access, ini settings and opening the reports menu in every test.
     */
    private MainMenu menu;

    /**
     * Runs before each test, so every test starts from the same three forms.
     */
    @Before
    public void install() throws Exception {
        Host.install();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // the own store, two clerks (commission 1 %) and two members, as the app adds a missing code
        DBUtil.CFact.createNewFact(menu, "A", "A", 0, 20);
        DBUtil.CFact.createNewFact(menu, "001", "A", 0, 40);
        DBUtil.CFact.createNewFact(menu, "002", "A", 0, 40);
        DBUtil.CFact.createNewFact(menu, "M01", "A", 0, 30);
        DBUtil.CFact.createNewFact(menu, "M02", "A", 0, 30);
        // today: M01 buys 2 x G1 at 500 (cost 200) from clerk 001, M02 1 x G2 at 300 (cost 100) from 002,
        // both paid in cash; an open (unsettled) form of 5 x G1 must count nowhere
        sale("M01", "001", "G1", 2, 500, 200, true);
        sale("M02", "002", "G2", 1, 300, 100, true);
        // Settled like the others by sale, then set back to ISCONFIRM 'N' below on both header and
        // line, so it stays open.
        String open = sale("M02", "002", "G1", 5, 500, 200, false);
        SQLiteDatabase db = Utilis.getDB(menu);
        db.execSQL("update qhead set ISCONFIRM='N' where FORMNO=?", new Object[]{open});
        db.execSQL("update qitems set ISCONFIRM='N' where FORMNO=?", new Object[]{open});
        db.close();
    }

    @Test
    public void salesAnalysisFromTheMenuTotalsTheSettledForms() {
        // Row 4 of the reports menu opens QRep_03, the sales analysis.
        Activity rep = report(4);
        assertTrue(rep instanceof QRep_03);
        assertEquals("3件", text(rep, R.id.text_t10));
        // 2 x 500 + 1 x 300 = 1300; the open 5 x G1 form is not included.
        assertEquals("$:1,300", text(rep, R.id.text_r10));
        // Cost is 2 x 200 + 1 x 100 = 500.
        assertEquals("$:500", text(rep, R.id.text_t30));
        // Margin 1300 - 500 = 800, and 800 / 1300 is about 61.5%, shown as 62%.
        assertEquals("$:800/62%", text(rep, R.id.text_r30));
        String screen = Host.screen(rep);
        assertTrue(screen, screen.contains("銷:3件") && screen.contains("銷$:1,300"));
    }

    @Test
    public void storeAndClerkFiguresSplitTheSameForms() {
        // Row 6 opens QRep_12, whose date dialog is accepted as it stands.
        Activity store = report(6);
        assertTrue(store instanceof QRep_12);
        okDialog();
        String s = Host.screen(store);
        // Both sales were paid in cash, so the whole 1300 is collected and nothing is left owing.
        assertTrue(s, s.contains("應收:1300(800)") && s.contains("已收:1300 卡:0") && s.contains("未收:0"));

        // Row 8 opens QRep_14, the clerk figures.
        Activity clerk = report(8);
        assertTrue(clerk instanceof QRep_14);
        okDialog();
        s = Host.screen(clerk);
        // 001: margin 1000 - 2 x 200 = 600, 1 % = 6; 002: 300 - 100 = 200, 1 % = 2
        assertTrue(s, s.contains("001/001") && s.contains("達成業績:600") && s.contains("業績獎金:6"));
        // 6 + 2 = 8 of commission for both clerks.
        assertEquals("$:8", text(clerk, R.id.text_r30));
        assertEquals("$:1300", text(clerk, R.id.text_t10));
    }

    @Test
    public void storeBalanceCountsTheLastDayOfThePeriod() {
        // A third settled form of 300, not paid.
        sale("M01", "001", "G2", 1, 300, 100, false); // settled on credit today
        Activity store = report(6);
        Dialog d = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Sets both range ends to today, so the last day of the period is today itself and must be
        // counted.
        for (int id : new int[]{R.id.dp1, R.id.dp2}) // the one day: today ~ today
            ((DatePicker) d.findViewById(id)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        okDialog();
        String s = Host.screen(store);
        // Nothing owed before the period, and the 300 credit sale is the closing balance.
        assertTrue(s, s.contains("前帳:0") && s.contains("結欠:300") && s.contains("未收:300"));
    }

    @Test
    public void a4BreakdownCountsCheckedOrders() {
        String order = sale("M01", "001", "G2", 1, 300, 100, false);
        // Turns the credit form into a checked order dated on its form date, no longer confirmed
        // as a sale.
        Shop.sql(menu, "update qhead set ISCONFIRM='N',ISCHECK='Y',ORDDATE=FORMDATE where FORMNO=?", order);
        Activity store = report(6);
        okDialog();
        ((ListView) store.findViewById(R.id.list_item)).performItemClick(null, 0, 0);
        Host.pick(2); // 列印A4月報表
        String buf = shadowOf(store).getNextStartedActivity().getStringExtra("BUFSTR");
        // The part of the print buffer from the HHHH marker on holds the figures by day.
        String byDay = buf.substring(buf.indexOf("HHHH"));
        // 1300 settled plus the 300 order gives 1600 for today.
        assertTrue(buf, byDay.contains(";1600"));   // 1300 settled + 300 ordered
    }

    @Test
    public void bestSellerRankingTracksIntoHistory() {
        // Row 1 opens QRep_01 as the best-seller list.
        Activity rep = report(1);
        assertTrue(rep instanceof QRep_01);
        ListView list = (ListView) rep.findViewById(R.id.list_item);
        assertEquals(2, list.getAdapter().getCount());
        // G1: 2 sold for 1000, margin 1000 - 400 = 600. G2: 1 for 300, margin 300 - 100 = 200.
        assertTrue(row(list, 0), row(list, 0).contains("總銷:2 /$:1000/毛:600"));
        assertTrue(row(list, 1), row(list, 1).contains("總銷:1 /$:300/毛:200"));

        // Long-clicking the G1 row and picking item 2 (追蹤) starts QHis for that goods.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Host.pick(2); // 追蹤
        Intent track = shadowOf(rep).getNextStartedActivity();
        assertEquals(QHis.class.getName(), track.getComponent().getClassName());
        assertEquals("G1", track.getStringExtra("QHis_Goods"));
        Activity his = Robolectric.buildActivity(QHis.class, track).setup().get();
        Host.idle(500);
        String s = Host.screen(his);
        // Only M01's settled G1 sale counts; M02's G1 form is open, so M02 must not appear.
        assertTrue(s, s.contains("M01") && s.contains("合計:1000"));
        assertFalse(s, s.contains("M02"));
    }

    @Test
    public void restockRankingTotalsMoneyLessMoney() {
        // G3: 50 bought in at 500 ($25,000), 44 of them sold at 500 ($22,000)
        Shop.sql(menu, "insert into qitems(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,GOODSNO,GOODSNOS,GOODSNAME,SUPPLY,P0,P1,"
                + "UNIT10,UNIT30,UNITPRICE) values('10','10','I1',?,'Y','N','G3','G3-01-F','G3','S1',500,500,50,0,500)",
                DateUtil.getCurrentDate().replace("/", "-"));
        // 44 sold at price 500 with cost 500.
        sale("M01", "001", "G3", 44, 500, 500, true);
        Activity rep = report(3);
        assertTrue(rep instanceof QRep_01);
        // 50 in - 44 sold = 6 left, and 6 x 500 = 3000.
        assertEquals("T:6", text(rep, R.id.text_tot));
        assertEquals("$:3000", text(rep, R.id.text_mtot));
    }

    @Test
    public void stockAnalysisKeepsOrRebuildsItsSnapshot() {
        // Row 9 opens QRep_06, whose first run asks for the snapshot's start date.
        Activity rep = report(9);
        assertTrue(rep instanceof QRep_06);
        okDialog(); // the start date of a first snapshot
        assertEquals("銷:3件 $: 1,300", text(rep, R.id.text_stk_r10));
        // The snapshot date is kept in slot 8 of INIH/QHIS as today.
        assertEquals(Utilis.getCurrentDate(), Utilis.getIni(menu, "INIH", "QHIS", 8));

        // 4 x 300 = 1200 more, sold after the snapshot.
        sale("M01", "001", "G2", 4, 300, 100, true);
        rep = report(9);
        // Choice 1 keeps the old snapshot, so the new sale is not seen.
        Host.pick(1); // 繼續: the old snapshot
        assertEquals("銷:3件 $: 1,300", text(rep, R.id.text_stk_r10));
        rep = report(9);
        // Choice 0 rebuilds it: 3 + 4 = 7 units, 1300 + 1200 = 2500.
        Host.pick(0); // 更新
        assertEquals("銷:7件 $: 2,500", text(rep, R.id.text_stk_r10));
    }

    @Test
    public void stockAnalysisValuesEachGoodsAndListsBySupplier() {
        Activity rep = report(9);
        okDialog();
        // Stock is only sales here: G1 -2 x 200 and G2 -1 x 100 gives -3 units at -500.
        rep.findViewById(R.id.btn_stk_top1).performClick(); // 依貨品: G1 -2 x cost 200, G2 -1 x cost 100
        assertEquals("存:-3件$: -500", text(rep, R.id.text_stk_r30));
        rep.findViewById(R.id.btn_stk_top4).performClick(); // 依廠商: supplier S1, none on file yet
        Host.idle(300);
        String s = Host.screen(rep);
        // The test expects supplier S1 listed as S1/K001 though no supplier record was added.
        assertTrue(s, s.contains("S1/K001"));
    }

    @Test
    public void statementListsOnlyMembersWhoStillOwe() {
        // A credit form makes M01 the only member still owing.
        sale("M01", "001", "G2", 1, 300, 100, false); // settled on credit
        menu.findViewById(R.id.layout_insert).performClick();
        Intent day = shadowOf(menu).getNextStartedActivity();
        Activity book = Robolectric.buildActivity(QPosff.class, day).setup().get();
        Host.idle(300);
        // The account button starts QRep_02, the statement.
        book.findViewById(R.id.btn_account).performClick();
        Intent i = shadowOf(book).getNextStartedActivity();
        assertEquals(QRep_02.class.getName(), i.getComponent().getClassName());
        Activity rep = Robolectric.buildActivity(QRep_02.class, i).setup().get();
        Host.idle(300);
        String s = Host.screen(rep);
        assertTrue(s, s.contains("M01/M01"));
        assertFalse(s, s.contains("M02/M02"));
        // The 300 credit sale is M01's unpaid amount.
        assertTrue(s, s.contains("未結:300"));

        // 交易明細維護 of that member: the day book lists the member's forms
        ((ListView) rep.findViewById(R.id.list_item)).performItemClick(null, 0, 0);
        // Choice 0 sends the member back to the day book, which then shows that member's forms.
        Host.pick(0);
        shadowOf(book).receiveResult(i, Activity.RESULT_OK, shadowOf(rep).getResultIntent());
        Host.idle(300);
        s = Host.screen(book);
        // M01's forms: 1000 paid in cash plus 300 on credit, 1300 due.
        assertTrue(s, s.contains("應收:1300 /實:1000/賒:300")); // M01's two forms, not M02's
    }

    @Test
    public void longStatementGoesOutPageByPageWithoutHoldingTheScreen() throws Exception {
        sale("M01", "001", "G2", 1, 300, 100, false);
        // M01's two forms are doubled four times to 32 header rows, which fill two pages.
        for (int n = 0; n < 4; n++) Shop.sql(menu, "insert into qhead select * from qhead where USER='M01'"); // 32 forms: two pages
        menu.findViewById(R.id.layout_insert).performClick();
        Activity book = Robolectric.buildActivity(QPosff.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        Host.idle(300);
        book.findViewById(R.id.btn_account).performClick();
        Activity rep = Robolectric.buildActivity(QRep_02.class, shadowOf(book).getNextStartedActivity()).setup().get();
        Host.idle(300);
        // The printer listener is closed when the block ends, even if an assert fails.
        try (DeviceStandIn printer = new DeviceStandIn()) {
            // Slot 4 of BAR_IP holds the printer's host and slot 5 its port.
            Utilis.putIni(rep, "SYS", "BAR_IP", "127.0.0.1", 4);
            Utilis.putIni(rep, "SYS", "BAR_IP", "" + printer.port(), 5);
            ((ListView) rep.findViewById(R.id.list_item)).performItemClick(null, 0, 0);
            long start = SystemClock.uptimeMillis();
            Host.pick(2);                                                  // 列印對帳單
            // The pick must return within three seconds, so waiting between pages does not block
            // the screen's thread.
            assertTrue(SystemClock.uptimeMillis() - start < 3000);       // the pause between pages is not on the screen's thread
            // The test expects two transmissions, one per page.
            assertEquals(2, printer.received(2, 15000).size());
            Host.idle(100);
            assertEquals("已成功傳送資訊到條碼機!!", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Row pos of the reports menu, reached from MainMenu. */
    private Activity report(int pos) {
        // The psetting row opens AnslyManage; the clicked row then starts the report.
        menu.findViewById(R.id.layout_psetting).performClick();
        Activity ansly = Robolectric.buildActivity(AnslyManage.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((ListView) ansly.findViewById(R.id.listview)).performItemClick(null, pos, pos);
        Intent i = shadowOf(ansly).getNextStartedActivity();
        // The report's class is read from the started intent, so one helper serves every row.
        Activity a = Robolectric.buildActivity(classOf(i), i).setup().get();
        // Lets the report's posted work finish before the caller reads it.
        Host.idle(300);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent i) {
        try {
            // An unknown class name becomes an AssertionError, so the test fails there.
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Accepts the latest dialog with its positive button, then idles so the report can redraw.
     */
    private static void okDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(300);
    }

    /** The texts of row i of a list, as its adapter draws it. */
    private static String row(ListView list, int i) {
        StringBuilder sb = new StringBuilder();
        // A fresh row view is drawn with no view to reuse, and all of its text is gathered.
        collect(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Depth-first: each TextView's text is added on its own line, then the children of any
        // ViewGroup are walked in order.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * One sale form of today at store A under the next form number, as APos writes it (header, one line), totalled by
     * PosUtilis.reCountHead, then settled as QPosSave does: paid in cash, or on credit.
     */
    private String sale(String user, String emp, String goods, int qty, double price, double cost, boolean paid) {
        // Next form number of kind "3", which keeps each test sale on its own number.
        String fno = Utilis.getNFormno(menu, "3");
        // The current date with slashes turned into dashes, the form FORMDATE is compared in.
        String day = DateUtil.getCurrentDate().replace("/", "-");
        String now = DateUtil.getSystemTime().substring(2, 14);
        SQLiteDatabase db = Utilis.getDB(menu);
        ContentValues h = new ContentValues();
        ContentValues v = new ContentValues();
        // Columns common to header and line, both written unsettled first.
        for (ContentValues c : new ContentValues[]{h, v}) {
            c.put("TR", "30"); c.put("ID", "0"); c.put("QKIND", "30"); c.put("FORMNO", fno); c.put("FORMDATE", day);
            c.put("CREATEDATETIME", now); c.put("ISCONFIRM", "N"); c.put("ISCHECK", "N");
            c.put("EMPID", emp); c.put("EMPNAME", emp); c.put("USER", user); c.put("USERNAME", user);
            c.put("TRADETYPE", "5"); c.put("DEPTNO", "A"); c.put("FINEDATE", ""); c.put("ORDDATE", "");
        }
        // Every money field of the header starts at zero; reCountHead fills in the totals.
        for (String k : new String[]{"ORDCASH", "ORDCARD", "CASH", "CARD", "ATOT", "ASUM", "BSUM", "BILLRATE", "TURESUM",
                "DISMONEY", "ATM", "TRCASH"}) h.put(k, 0);
        for (String k : new String[]{"HANDNO", "ISLIST", "ATMDATE", "PS", "PS1", "PS2"}) h.put(k, "");
        db.insert("qhead", null, h);
        v.put("GOODSNO", goods); v.put("GOODSNOS", goods + "-01-F"); v.put("GOODSNAME", goods); v.put("SOURCENO", "");
        v.put("SUPPLY", "S1"); v.put("GOODSTYPE", "T"); v.put("BATCH", "B1");
        v.put("COLOR", "01"); v.put("SIZE", "F"); v.put("UNIT1", "01"); v.put("COLORS", "01"); v.put("SIZES", "F");
        // Only UNIT30 carries the quantity; the other unit columns are zero.
        v.put("UNIT10", 0); v.put("UNIT20", 0); v.put("UNIT30", qty); v.put("UNIT40", 0); v.put("UNIT", 0);
        v.put("P0", price); v.put("P1", cost); v.put("P2", cost); v.put("P5", price); v.put("UNITPRICE", price);
        // Line subtotal and cost are per unit times quantity, e.g. 2 x 500 = 1000 and 2 x 200 =
        // 400.
        v.put("DISCOUNT", 100); v.put("SUBPRICE", price * qty); v.put("ACOST", cost * qty);
        db.insert("qitems", null, v);
        db.close();
        // Totals the header from its line before settling, so ASUM is set when the form is
        // confirmed.
        PosUtilis.reCountHead(menu, fno, "", "30", 0);
        db = Utilis.getDB(menu);
        // Paid forms get cash equal to price x quantity and today as FINEDATE; credit forms get 0
        // cash and no FINEDATE.
        db.execSQL("update qhead set ISCONFIRM='Y',ISCHECK='N',CASH=?,FINEDATE=? where FORMNO=?",
                new Object[]{paid ? price * qty : 0, paid ? day : "", fno});
        // Lines are confirmed with UNIT 0.
        db.execSQL("update qitems set ISCONFIRM='Y',ISCHECK='N',UNIT=0 where FORMNO=?", new Object[]{fno});
        db.close();
        return fno;
    }
}
