/*
 * Drives the app's report screens and punch-clock dialog through Robolectric against a cloud host
 * started for each test. Each test seeds rows in the host's own database over JDBC and then reads
 * back what the screens show. Setup writes the connection settings into the app's ini and builds
 * the main menu. Each test clicks through a menu chain, handing every started Intent to the next
 * built activity. Host.idle gives the app's background requests time to finish before asserting,
 * and host.requests() shows which endpoints were called. The row and texts helpers flatten list
 * rows to text, and the sql and one helpers run statements on the host database.
 */
package com.example.pupumeow.test.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.main.AnslyManage;
import com.example.pupumeow.test.main.MainMenu;
import com.example.pupumeow.test.main.QPosff;
import com.example.pupumeow.test.main.StockManage;
import com.example.pupumeow.test.main.TransManage;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.CloudHost;

/** Store reports and the punch clock online: the app reads and writes the cloud host's store (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CloudReportsTest {
    /**
     * Host started in setup; its db() connection is where tests seed the rows the app has to
     * fetch, since none of them exist on the device.
     */
    private CloudHost host;
    /**
     * Built fresh for each test, so every route starts from its clicks and its started-activity
     * queue.
     */
    private MainMenu menu;

    @Before
    public void online() throws Exception {
        Host.install();
        host = CloudHost.start();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // IMPORT slots 1 to 5 get the same values DBCloudTest.online writes with password "shop",
        // putting the app online against the local host.
        Utilis.putIni(menu, "SYS", "IMPORT", "127.0.0.1", 1);
        Utilis.putIni(menu, "SYS", "IMPORT", "shop", 2);
        Utilis.putIni(menu, "SYS", "IMPORT", "1", 3);
        Utilis.putIni(menu, "SYS", "IMPORT", "shop", 4);
        Utilis.putIni(menu, "SYS", "IMPORT", "shop", 5);
        Utilis.putIni(menu, "SYS", "DEPT_SEND", "1", 4);
    }

    @Test
    public void storeReportShowsTheHostsFigures() throws Exception {
        // Day 01 of the current month, so all three forms fall in the month the date dialog offers
        // before OK is pressed.
        String day = new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime()) + "-01";
        Connection db = host.db();
        // Deleting by fixed form and customer numbers first keeps rows left from an earlier run
        // from doubling the totals.
        sql(db, "delete from qhead where FORMNO in ('T12A1','T12A2','T12B1')");
        sql(db, "delete from qcust where CUSTNO in ('T12A','T12B')");
        sql(db, "insert into qcust(TR,CUSTNO,CUSTNAME) values('20','T12A','東店'),('20','T12B','西店')");
        String form = "insert into qhead(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,DEPTNO,BSUM,COSTS,CASH,CARD,ORDCASH,"
                + "ORDCARD,ATM,TRCASH,ATOT) values('Y0','30',?,?,'Y','N',?,?,?,?,?,0,0,0,0,1)";
        // Bound in order FORMNO, FORMDATE, DEPTNO, BSUM, COSTS, CASH, CARD. East gives BSUM
        // 1000+500=1500, BSUM less COSTS (1000-400)+(500-200)=900, cash 600+500=1100, card 100 and
        // 1500-1100-100=300 left. West gives 800, 800-300=500 and 800-800-0=0, the figures
        // asserted below.
        sql(db, form, "T12A1", day, "T12A", 1000, 400, 600, 100);
        sql(db, form, "T12A2", day, "T12A", 500, 200, 500, 0);
        sql(db, form, "T12B1", day, "T12B", 800, 300, 800, 0);

        // 分析 → 門市業績統計 → the date dialog (this month) → OK
        menu.findViewById(R.id.layout_psetting).performClick();
        Intent toAnsly = shadowOf(menu).getNextStartedActivity();
        AnslyManage ansly = Robolectric.buildActivity(AnslyManage.class, toAnsly).setup().get();
        ListView menuList = ansly.findViewById(R.id.listview);
        // Position 6 of the analysis list opens the report named in the route above.
        menuList.performItemClick(null, 6, 0);
        QRep_12 rep = Robolectric.buildActivity(QRep_12.class, shadowOf(ansly).getNextStartedActivity()).setup().get();
        // Lets the date dialog appear before the latest dialog is fetched; OK is pressed without
        // changing its month.
        Host.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Time for the report's request to reach the host and for its rows to fill the list.
        Host.idle(2000);

        // The recorded endpoint shows that the figures were requested from the host.
        assertTrue(host.requests().contains("qdeptrep_30_N44"));
        // Rows are found by "number/name", which joins each seeded qcust number with its name.
        String east = row(rep.findViewById(R.id.list_item), "T12A/東店"), west = row(rep.findViewById(R.id.list_item), "T12B/西店");
        assertTrue(east, east.contains("應收:1500(900)") && east.contains("已收:1100 卡:100") && east.contains("未收:300"));
        assertTrue(west, west.contains("應收:800(500)") && west.contains("未收:0"));
    }

    @Test
    public void storeShipmentDetailComesFromTheHost() throws Exception {
        Utilis.putIni(menu, "SYS", "DEPT", "B", 1); // a branch: its stock menu holds the shipments day book
        // Today's full date for both forms and the item line, unlike the month-start date used by
        // the store report.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        Connection db = host.db();
        sql(db, "delete from qhead where FORMNO in ('T2F1','T2F2')");
        sql(db, "delete from qitems where FORMNO='T2F1'");
        sql(db, "delete from qcust where CUSTNO in ('00S1','00S2')");
        sql(db, "insert into qcust(TR,CUSTNO,CUSTNAME) values('20','00S1','東店'),('20','00S2','西店')");
        // One line of 3 units of G1 at subtotal 300 under T2F1, for store 00S1.
        sql(db, "insert into qitems(QKIND,FORMNO,FORMDATE,ISCONFIRM,USER,GOODSNO,UNIT20,SUBPRICE) "
                + "values('20','T2F1',?,'Y','00S1','G1',3,300)", day);
        String form = "insert into qhead(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,DEPTNO,USER,BSUM,CASH,CARD,ORDCASH,"
                + "ORDCARD,ASUM,DISMONEY,ATM,TRCASH,ATOT) values('Y0','20',?,?,'Y','N',?,?,0,0,0,0,0,?,0,0,?,1)";
        sql(db, form, "T2F1", day, "A", "00S1", 300, 0);     // shipped to the store
        // ASUM and TRCASH are the last two bound values. The assertion expects the pass-on to 00S2
        // as 320, which is T2F2's ASUM 300 plus its TRCASH 20.
        sql(db, form, "T2F2", day, "00S1", "00S2", 300, 20); // the store passed goods on to another

        menu.findViewById(R.id.layout_csetting).performClick();
        Activity stock = Robolectric.buildActivity(StockManage.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((ListView) stock.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        // Stock menu row 1 opens QPosff, whose account button opens the per-store report QRep_02.
        Activity book = Robolectric.buildActivity(QPosff.class, shadowOf(stock).getNextStartedActivity()).setup().get();
        Host.idle(300);
        book.findViewById(R.id.btn_account).performClick();
        Activity rep = Robolectric.buildActivity(QRep_02.class, shadowOf(book).getNextStartedActivity()).setup().get();
        Host.idle(2000);
        ListView stores = rep.findViewById(R.id.list_item);
        // First store row; a choice list follows, and Host.pick takes its entry 1.
        stores.performItemClick(null, 0, 0);
        Host.pick(1); // 明細
        Host.idle(2000);
        String s = Host.screen(rep);
        assertTrue(s, s.contains("出貨:300") && s.contains("轉給(00S2)320"));
    }

    @Test
    public void punchReachesTheHostAndTheSheetReadsItBack() throws Exception {
        Calendar now = Calendar.getInstance();
        String month = new SimpleDateFormat("yyyy-MM").format(now.getTime());
        // On day 3, -02 would be yesterday, so -05 is used. From day 4 on, -02 is at least two
        // days back.
        String early = month + (now.get(Calendar.DAY_OF_MONTH) <= 3 ? "-05" : "-02"); // neither today nor yesterday
        Connection db = host.db();
        sql(db, "delete from qemp where QEMPID='C7'");
        sql(db, "delete from qcust where CUSTNO='C7'");
        // the clerk is known to the host only; an earlier punch of this month is on the host only
        sql(db, "insert into qcust(TR,CUSTNO,CUSTNAME,MSN) values('40','C7','小美','0')");
        // The seeded day goes into MOBIL and MSN, 08:57 into EMAIL and 18:04 into GMAIL; the sheet
        // is later expected to show both times.
        sql(db, "insert into qemp(QEMPID,QEMPNAME,MOBIL,EMAIL,MSN,GMAIL,DEPTNO,STATE) "
                + "values('C7','小美',?,'08:57',?,'18:04','A','1')", early, early);

        menu.findViewById(R.id.btn_clockx).performClick();
        Host.idle(200);
        AlertDialog clock = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText who = clock.findViewById(R.id.text_who);
        who.setText("C7");
        // The done action submits the typed number; the idle gives the dialog's host requests time
        // to finish before the neutral button punches.
        who.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle(1500);
        clock.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle(2000);

        assertTrue(host.requests().contains("qrepclock00") && host.requests().contains("qrepclock01"));
        // Picks the row whose MOBIL differs from the seeded day, which is the punch just made.
        // Joining EMAIL and GMAIL through ifnull makes the match below pass only when the two
        // together read as a single hh:mm.
        String[] punch = one(db, "select MOBIL,ifnull(EMAIL,'')||ifnull(GMAIL,''),QEMPNAME from qemp "
                + "where QEMPID='C7' and MOBIL<>?", early);
        assertEquals("小美", punch[2]);
        assertTrue(punch[1], punch[1].matches("\\d\\d:\\d\\d"));

        // the same dialog, 報表: the month's sheet comes from the host
        ((RadioButton) clock.findViewById(R.id.radio2)).setChecked(true);
        // With radio2 checked, the negative button makes the menu start the sheet, and its Intent
        // carries the typed number as WHO.
        clock.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(200);
        Intent toSheet = shadowOf(menu).getNextStartedActivity();
        assertEquals("C7", toSheet.getStringExtra("WHO"));
        // The host's private row builder is taken by reflection, so the handler below answers with
        // the same rows. It only adds a one-second delay when SQLADD names the current month.
        Method rows = Class.forName("stubs.ReportEndpoints").getDeclaredMethod("sqlAddRows", CloudHost.class, Map.class, String.class);
        rows.setAccessible(true);
        host.register("qrepclock02", (h, f) -> {
            if (f.get("SQLADD").contains(month)) Thread.sleep(1000);   // this month's reply comes late
            return (String) rows.invoke(null, h, f, "");
        });
        // Opening asks for this month, whose reply is held back; the back click at once asks for
        // last month, which answers first. After 2.5 s the late reply has come in, yet 08:57 must
        // not show, so a stale reply does not replace the chosen month.
        Activity sheet = Robolectric.buildActivity(QRep_05.class, toSheet).setup().get();
        sheet.findViewById(R.id.btn_prev_date).performClick();   // last month, before this month's reply is in
        Host.idle(2500);
        assertFalse(Host.screen(sheet), Host.screen(sheet).contains("08:57"));
        // Back on this month, the delayed reply lands within the idle and both seeded times must
        // show.
        sheet.findViewById(R.id.btn_next_date).performClick();
        Host.idle(2500);
        String screen = Host.screen(sheet);
        assertTrue(host.requests().contains("qrepclock02"));
        assertTrue(screen, screen.contains("08:57") && screen.contains("18:04"));
        // Puts back a handler that delegates without the delay.
        host.register("qrepclock02", (h, f) -> (String) rows.invoke(null, h, f, ""));
    }

    @Test
    public void formLogListsChangedAndDeletedForms() throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        Connection db = host.db();
        sql(db, "delete from qhead where FORMNO in ('T08C','T08D')");
        String form = "insert into qhead(TR,QKIND,FORMNO,FORMDATE,CREATEDATETIME,HANDNO,DEPTNO,BANKNAME) "
                + "values(?,?,?,?,'250101120000','','A','A1')";
        // The two rows differ only in TR, QKIND and FORMNO. The log is expected to show BANKNAME
        // A1 followed by 改了 for the Y1 row and 刪了 for the Y2 row.
        sql(db, form, "Y1", "30", "T08C", day);      // changed on a device after it went up
        sql(db, form, "Y2", "32", "T08D", day);      // deleted on a device

        // 傳輸 → 單據異動記錄
        menu.findViewById(R.id.layout_transfer).performClick();
        Activity trans = Robolectric.buildActivity(TransManage.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView rows = trans.findViewById(R.id.listview);
        // Position 2 of the transfer list, clicked with the row view its adapter builds.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        QRep_08 log = Robolectric.buildActivity(QRep_08.class, shadowOf(trans).getNextStartedActivity()).setup().get();
        Host.idle(2000);
        assertTrue(row(log.findViewById(R.id.list_item), "T08C").contains("A1改了"));
        assertTrue(row(log.findViewById(R.id.list_item), "T08D").contains("A1刪了"));
    }

    /** The texts of the list's row that shows the given text. */
    private static String row(ListView list, String text) {
        // Each row is built through getView with no recycled view, so rows out of sight are
        // checked too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder b = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), b);
            if (b.indexOf(text) >= 0) return b.toString();
        }
        // A marker string instead of null, so a missing row fails the callers' contains checks
        // rather than throwing.
        return "no row " + text;
    }

    private static void texts(View v, StringBuilder b) {
        // Any TextView counts, buttons and edit fields included, and each text is followed by a
        // pipe.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            // Depth-first, so texts come in the order of the view tree.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    private static void sql(Connection db, String sql, Object... args) throws Exception {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            // JDBC parameters are 1-based, hence i + 1; try-with-resources closes the statement
            // even when the update throws.
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        }
    }

    private static String[] one(Connection db, String sql, Object... args) throws Exception {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                // Fails the test when nothing matches; only the first row is read, each column as
                // a string.
                assertTrue("no row: " + sql, rs.next());
                String[] r = new String[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < r.length; i++) r[i] = rs.getString(i + 1);
                return r;
            }
        }
    }
}
