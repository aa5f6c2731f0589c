/*
 * Robolectric tests of the cash ledger QMacc and its entry screen AMacc, checked against the local
 * qmacc table. Before each test, open() installs the host, clicks btn_macc on MainMenu and builds
 * QMacc from the started intent. Ledger buttons and long presses start AMacc for a result. The
 * helpers build that AMacc from the intent, fill it, save it and hand the result back to the
 * ledger with receiveResult, the way the device would. Row queries bind the field day, taken from
 * the first started intent's FORMDATE, so each test must set day before its first query. The
 * settlement header is the row with QNOM '0000', and its lines are the rows with any other QNOM.
 */
package com.example.pupumeow.test.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.main.MainMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Cash settlement ledger (QMacc from MainMenu btn_macc) and its entry screen AMacc. */
@RunWith(RobolectricTestRunner.class)
public class QMaccTest {
    /**
     * Kept after open() so the helpers can open the database and build intents from its context.
     */
    private MainMenu menu;
    private QMacc ledger;
    /**
     * Bound as the only parameter of every rows() query, and compared by showDay with the ledger's
     * date label.
     */
    private String day;

    @Before
    public void open() throws Exception {
        Host.install();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btn_macc).performClick();
        ledger = Robolectric.buildActivity(QMacc.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @Test
    public void dailySettlementIsEnteredAndEditedFromTheLedger() {
        // A settlement is started with request code 8000, MODE 0 and store DEPTNO "A".
        ShadowActivity.IntentForResult add = press(R.id.btn_btn5a); // 結算
        assertEquals(8000, add.requestCode);
        assertEquals(0, add.intent.getIntExtra("MODE", -1));
        assertEquals("A", add.intent.getStringExtra("DEPTNO"));
        day = add.intent.getStringExtra("FORMDATE");
        // The sale has to exist before AMacc is set up, because the form shows the day's cash
        // takings in mbetween when it opens.
        cashSale(1300);
        AMacc form = Robolectric.buildActivity(AMacc.class, add.intent).setup().get();
        assertEquals("1300", field(form, R.id.edit_amacc_mbetween)); // the day's cash takings
        type(form, R.id.edit_amacc_deposit, "1000");
        type(form, R.id.edit_amacc_mafter, "200");
        assertEquals("-100", field(form, R.id.text_amacc_mbalance)); // (1000 + 200) - (0 + 1300)
        save(form, add);
        // The columns are QNOM|MBETWEEN|MOUT|MAFTER|MINTO|MBALANCE. The deposit 1000 is stored in
        // MOUT, the petty cash 200 in MAFTER, and MINTO stays 0 while no lines exist.
        assertEquals("0000|1300|1000|200|0|-100", header());
        String s = Host.screen(ledger);
        // Ledger amounts are shown with thousands separators, so 1300 appears as 1,300.
        assertTrue(s, s.contains("現收: 1,300") && s.contains("提存: 1,000") && s.contains("短溢: -100  零用金: 200"));
        assertEquals("總營收$:1,300", field(ledger, R.id.text_r10a));

        // one settlement per store and day
        AMacc again = Robolectric.buildActivity(AMacc.class, press(R.id.btn_btn5a).intent).setup().get();
        // Saving a second settlement for the same day and store is refused with a toast, and
        // nothing is handed back to the ledger.
        again.findViewById(R.id.btn_amacc_save).performClick();
        assertEquals(day + "_A 已有結算單,請改用編輯!!", ShadowToast.getTextOfLatestToast());

        // 編輯-結算單 reloads it; a new petty cash settles the difference
        longPress(ExpandableListView.getPackedPositionForGroup(0));
        // Long-pressing group 0 and picking entry 0 starts AMacc with ADDEDIT 1, and the form
        // opens with the saved deposit.
        Host.pick(0);
        ShadowActivity.IntentForResult edit = shadowOf(ledger).getNextStartedActivityForResult();
        assertEquals(1, edit.intent.getIntExtra("ADDEDIT", 0));
        form = Robolectric.buildActivity(AMacc.class, edit.intent).setup().get();
        assertEquals("1000", field(form, R.id.edit_amacc_deposit));
        // With the new petty cash the balance becomes (1000 + 300) - (0 + 1300) = 0.
        type(form, R.id.edit_amacc_mafter, "300");
        save(form, edit);
        assertEquals("0000|1300|1000|300|0|0", header());
    }

    @Test
    public void linesRewriteTheHeaderAndDeleteStandalone() throws Exception {
        ShadowActivity.IntentForResult add = press(R.id.btn_btn5a);
        day = add.intent.getStringExtra("FORMDATE");
        AMacc form = Robolectric.buildActivity(AMacc.class, add.intent).setup().get();
        type(form, R.id.edit_amacc_deposit, "1000");
        // There is no cash sale, so the header balance is (1000 + 0) - (0 + 0) = 1000.
        save(form, add);
        // Adds the one subject that line() selects with Host.pick(0).
        subject();

        // child 0 of a settlement adds a line under it
        ledger.findViewById(R.id.btn_top1a).performClick();
        ((ExpandableListView) ledger.findViewById(R.id.list_item_expanda)).expandGroup(0);
        // A long press on child 0 of the settlement starts a line entry; line() asserts MODE 1 on
        // it.
        longPress(ExpandableListView.getPackedPositionForChild(0, 0));
        line(shadowOf(ledger).getNextStartedActivityForResult(), "0", "200");
        Thread.sleep(1100); // a line is keyed by its save time (CTIME, to the second)
        line(press(R.id.btn_btn4a), "50", "0"); // 收支 from the menu: the day's settlement
        // The two lines give (0 - 200) + (50 - 0) = -150, which is written to the header's MINTO.
        assertEquals("0000|0|1000|0|-150|1000", header()); // 短溢 1000 - (0 + 0), 收支 -150 apart
        assertEquals(2, lines().size());
        String s = Host.screen(ledger);
        assertTrue(s, s.contains("收支: -150") && s.contains("總收支$:-150"));

        // 刪除-收支單 (standalone: a real delete) puts the header total right
        ((ExpandableListView) ledger.findViewById(R.id.list_item_expanda)).expandGroup(0);
        // Lines come after child 0, in save order, so child 1 is the first saved line, the 200
        // expense, and picking entry 1 deletes it.
        longPress(ExpandableListView.getPackedPositionForChild(0, 1));
        Host.pick(1);
        assertEquals(1, lines().size());
        // Only the 50 income line remains, and its TR reads "0".
        assertEquals("6101|50|0|0", lines().get(0));
        assertEquals("0000|0|1000|0|50|1000", header());     // the same 短溢 as on save

        // 刪除-結算單 takes the header and its lines
        longPress(ExpandableListView.getPackedPositionForGroup(0));
        Host.pick(1);
        assertEquals(0, count("select count(*) from qmacc"));
        assertEquals("總收支$:0", field(ledger, R.id.text_r30a));
    }

    @Test
    public void settlementDeletedWhileTheHostIsDownStaysDeleted() {
        ShadowActivity.IntentForResult add = press(R.id.btn_btn5a);
        day = add.intent.getStringExtra("FORMDATE");
        AMacc form = Robolectric.buildActivity(AMacc.class, add.intent).setup().get();
        type(form, R.id.edit_amacc_deposit, "1000");
        save(form, add);
        subject();
        // The wrong password makes uploads fail. The ledger is then rebuilt straight from an
        // intent, and showDay moves it back to the settlement's day if needed.
        DBCloudTest.online(menu, "wrong");
        ledger = Robolectric.buildActivity(QMacc.class, new Intent(menu, QMacc.class)).setup().get();
        showDay();
        longPress(ExpandableListView.getPackedPositionForGroup(0));
        Host.pick(1); // 刪除-結算單: marked Y2, the upload fails
        assertTrue(ShadowToast.showedToast("Fail"));
        // A new line saved after the failed delete must not bring the header back: it stays marked
        // Y2 and the ledger shows no 短溢 for it.
        line(press(R.id.btn_btn4a), "50", "0");
        assertEquals("Y2", rows("select TR from qmacc where QNOM='0000' and FORMDATE=? and DEPTNO='A'").get(0));
        assertTrue(Host.screen(ledger), !Host.screen(ledger).contains("短溢: "));
    }

    // ---------------------------------------------------------------- helpers

    private ShadowActivity.IntentForResult press(int button) {
        // Clicks a ledger button and asserts that it started AMacc for a result, so that result
        // can be handed back later in save().
        ledger.findViewById(button).performClick();
        ShadowActivity.IntentForResult r = shadowOf(ledger).getNextStartedActivityForResult();
        assertEquals(AMacc.class.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    /** Saves the form and hands its result back to the ledger, as the device does. */
    private void save(AMacc form, ShadowActivity.IntentForResult started) {
        // The success toast and RESULT_OK are asserted before the result intent is handed to the
        // ledger. showDay and a short idle then let the ledger show the saved day.
        form.findViewById(R.id.btn_amacc_save).performClick();
        assertEquals("存取資料成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(ledger).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        showDay();
        Host.idle(100);
    }

    private void showDay() {
        // The label shows the date with slashes instead of dashes; the check steps back at most
        // one day.
        if (!field(ledger, R.id.text_durationa).contains(day.replace("-", "/")))
            ledger.findViewById(R.id.btn_prev_datea).performClick(); // before 6 a.m. it is yesterday's
    }

    /** An income/expense line on the first subject. */
    private void line(ShadowActivity.IntentForResult started, String in, String out) {
        // Lines are entered in MODE 1, and the subject button followed by Host.pick(0) selects the
        // first subject in qc_macc.
        assertEquals(1, started.intent.getIntExtra("MODE", -1));
        AMacc form = Robolectric.buildActivity(AMacc.class, started.intent).setup().get();
        form.findViewById(R.id.btn_amacc_acc).performClick();
        Host.pick(0);
        type(form, R.id.edit_amacc_minto, in);
        type(form, R.id.edit_amacc_mout, out);
        save(form, started);
    }

    /** One income/expense subject, 6101 文具. */
    private void subject() {
        // The subject is written straight into qc_macc, with QNOM 6101 and IOKEY "0".
        SQLiteDatabase db = Utilis.getDB(menu);
        ContentValues acc = new ContentValues();
        acc.put("ID", "1"); acc.put("QNOM", "6101"); acc.put("TXT", "文具"); acc.put("IOKEY", "0"); acc.put("PIC", "");
        db.insert("qc_macc", null, acc);
        db.close();
    }

    private void longPress(long packed) {
        // Calls the list's long-click listener directly, with the flat position computed from the
        // packed position and no view; the idle lets posted work run.
        ExpandableListView lv = (ExpandableListView) ledger.findViewById(R.id.list_item_expanda);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getFlatListPosition(packed), packed);
        Host.idle(100);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A settled cash sale of the settlement day at store A (qhead as QPosSave leaves it). */
    private void cashSale(double cash) {
        // ASUM, BSUM and CASH all carry the amount, and ORDCASH is 0. FINEDATE is the settlement
        // day, and the form number comes from Utilis.getNFormno with "3".
        SQLiteDatabase db = Utilis.getDB(menu);
        ContentValues h = new ContentValues();
        h.put("TR", "30"); h.put("QKIND", "30"); h.put("FORMNO", Utilis.getNFormno(menu, "3")); h.put("FORMDATE", day); h.put("DEPTNO", "A");
        h.put("ISCONFIRM", "Y"); h.put("ISCHECK", "N"); h.put("ASUM", cash); h.put("BSUM", cash); h.put("CASH", cash);
        h.put("ORDCASH", 0); h.put("FINEDATE", day); h.put("ORDDATE", "");
        db.insert("qhead", null, h);
        db.close();
    }

    /** QNOM|MBETWEEN|MOUT|MAFTER|MINTO|MBALANCE of the day's settlement. */
    private String header() {
        List<String> r = rows("select QNOM,MBETWEEN,MOUT,MAFTER,MINTO,MBALANCE from qmacc where QNOM='0000' and FORMDATE=? and DEPTNO='A'");
        // Exactly one header per day and store A must exist, which covers the one-settlement rule.
        assertEquals(1, r.size());
        return r.get(0);
    }

    private List<String> lines() {
        // Lines are ordered by save time, so the order of the list follows the order in which the
        // lines were entered.
        return rows("select QNOM,MINTO,MOUT,TR from qmacc where QNOM<>'0000' and FORMDATE=? order by CTIME");
    }

    private List<String> rows(String sql) {
        // The query must contain exactly one '?', which is bound to day. Columns are joined with
        // '|', and a null column is appended as the text "null".
        SQLiteDatabase db = Utilis.getDB(menu);
        Cursor cs = db.rawQuery(sql, new String[]{day});
        List<String> r = new ArrayList<String>();
        while (cs.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cs.getColumnCount(); i++) sb.append(i > 0 ? "|" : "").append(cs.getString(i));
            r.add(sb.toString());
        }
        cs.close();
        db.close();
        return r;
    }

    private int count(String sql) {
        // Takes a query without parameters and returns the integer in the first column of the
        // first row.
        SQLiteDatabase db = Utilis.getDB(menu);
        Cursor cs = db.rawQuery(sql, null);
        cs.moveToFirst();
        int n = cs.getInt(0);
        cs.close();
        db.close();
        return n;
    }
}
