/*
 * Drives the supplier screens end to end under Robolectric: each test reaches Qfactff through
 * MainMenu and DataManage, fills the AddCompany editor, and checks the qfact table directly with
 * SQL. Robolectric does not hand a finished activity's result back to its caller, so save()
 * forwards AddCompany's result code and intent to Qfactff itself and then calls Host.idle before
 * the list is read. Host.install runs before every test, and the first test depends on the
 * supplier table starting empty. The picker modes and AccountList are checked through the result
 * intent each activity sets before it finishes.
 */
package com.example.pupumeow.test.main;

import static com.example.pupumeow.test.Shop.one;
import static com.example.pupumeow.test.Shop.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.QHis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Suppliers: DataManage → Qfactff → AddCompany, the picker modes, and AccountList. */
@RunWith(RobolectricTestRunner.class)
public class QfactffTest {
    /**
     * Every test starts from the state Host.install sets up, so rows added in one test never reach
     * another.
     */
    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    @Test
    public void supplierIsAddedEditedAndDeletedOffline() {
        Qfactff ff = suppliers();                  // an empty table opens the editor at once
        // The photo button is pressed while the list is empty, and its first choice is taken;
        // add() below still expects the next activity started for result to be the editor, in mode
        // 0.
        ff.findViewById(R.id.btn_photo).performClick();
        Host.pick(0);                                 // 輸出 畫面的資料: nothing listed, nothing written
        // add() reads the editor request that Qfactff started on opening, asserts mode 0, fills
        // the three fields and forwards the saved result, so the name then appears on the screen.
        add(ff, "K001", "大同布行", "0922333444");
        assertTrue(Host.screen(ff), Host.screen(ff).contains("大同布行"));
        // btn_new starts a fresh editor request, and the next add() consumes that request.
        ff.findViewById(R.id.btn_new).performClick();
        add(ff, "K002", "永和成衣", "0955666777");
        // TR is never typed in the editor, yet a row saved through it reads back with TR 10 ahead
        // of the name and mobile.
        assertEquals("10|永和成衣|0955666777", row("K002"));

        // A new Qfactff is built from the menu before each step, so its list is read again from
        // the table and reflects the previous save or delete.
        ff = suppliers();
        // Position 0 is K001 here, as the editor below shows 大同布行.
        longClick(ff, 0);
        Host.pick(0);                                 // 編輯
        // Editing also goes through startActivityForResult; the same request intent is passed to
        // save() so receiveResult can match it to the pending request.
        Intent req = shadowOf(ff).getNextStartedActivityForResult().intent;
        AddCompany edit = Robolectric.buildActivity(AddCompany.class, req).setup().get();
        assertEquals("大同布行", text(edit, R.id.edit_factname));
        ((EditText) edit.findViewById(R.id.edit_factname)).setText("大同紡織");
        save(ff, edit, req);
        assertEquals("10|大同紡織|0922333444", row("K001"));

        // Position 1 is K002, which sits after the renamed K001.
        ff = suppliers();
        longClick(ff, 1);
        Host.pick(1);                                 // 刪除
        // Two picks are needed: the first chooses delete in the long-press menu, the second
        // confirms in the question that follows.
        Host.pick(0);                                 // 確定刪除
        assertNull(row("K002"));
        assertEquals("10|大同紡織|0922333444", row("K001"));

        ff = suppliers();
        longClick(ff, 0);
        // Only the supplier number changes in this step; every other field keeps its value.
        Host.pick(0);                                 // 編輯: a new number for the same supplier
        req = shadowOf(ff).getNextStartedActivityForResult().intent;
        edit = Robolectric.buildActivity(AddCompany.class, req).setup().get();
        ((EditText) edit.findViewById(R.id.edit_factno)).setText("K011");
        save(ff, edit, req);
        // The row moves to the new key K011 with TR, name and mobile intact, and no row is left
        // under K001, so changing the key replaces the record instead of copying it.
        assertEquals("10|大同紡織|0922333444", row("K011"));
        assertNull(row("K001"));
    }

    @Test
    public void pickerModesReturnTheKey() {
        Qfactff ff = suppliers();
        // The table is empty here as well, so Qfactff has already opened the editor that add()
        // consumes.
        add(ff, "K001", "大同布行", "0922333444");

        // APos's supplier search: mode 2 with a key that hits once returns at once
        Intent it = new Intent(Intent.ACTION_MAIN);
        // The class is named with the package string, as another screen would address it, instead
        // of through a test-built intent.
        it.setClassName("com.example.pupumeow.test", Qfactff.class.getName());
        it.putExtra("qfact_key", "K001");
        it.putExtra("mode", 2);
        it.putExtra("countryid", 0);
        Activity picked = Robolectric.buildActivity(Qfactff.class, it).setup().get();
        // Because K001 matches exactly one supplier, Qfactff sets its result during setup without
        // any list interaction.
        assertEquals("K001", result(picked).getStringExtra("qfact_key"));

        // the list: tap, 選取 returns the key and the phone
        ff = suppliers();
        ((ListView) ff.findViewById(R.id.mylistView1)).performItemClick(null, 0, 0);
        // Tapping a row opens a menu, and its first item (選取) sets the result that is read back
        // below.
        Host.pick(0);
        assertEquals("K001", result(ff).getStringExtra("qfact_key"));
        assertEquals("0922333444", result(ff).getStringExtra("fact_ph"));

        // 交易歷史 opens QHis on the purchase tab: the kind goes as an int
        ff = suppliers();
        ((ListView) ff.findViewById(R.id.mylistView1)).performItemClick(null, 0, 0);
        // Menu item 4 (交易歷史) uses a plain startActivity rather than startActivityForResult, so the
        // intent is read with getNextStartedActivity.
        Host.pick(4);
        Intent his = shadowOf(ff).getNextStartedActivity();
        assertEquals(QHis.class.getName(), his.getComponent().getClassName());
        // The fallback of 30 differs from the expected 10, so a missing extra, or one not stored
        // as an int, fails the assertion.
        assertEquals(10, his.getIntExtra("QHis_kind", 30));
    }

    @Test
    public void accountListAddsAndPicksASupplier() {
        // AccountList is opened in mode 2 with countryid 1, the same extras the purchasing
        // defaults screen sends.
        Intent it = new Intent(Intent.ACTION_MAIN);         // as AParam's 廠商 field opens it
        it.setClassName("com.example.pupumeow.test", AccountList.class.getName());
        it.putExtra("mode", 2);
        it.putExtra("countryid", 1);
        AccountList list = Robolectric.buildActivity(AccountList.class, it).setup().get();
        list.findViewById(R.id.btn_new).performClick();
        // AccountList starts the editor with a plain startActivity, so no result is forwarded; the
        // finished editor and the written row are the evidence of the save.
        Intent req = shadowOf(list).getNextStartedActivity();
        // Mode 0 is the new-record mode, the same value add() asserts for Qfactff.
        assertEquals(0, req.getIntExtra("mode", -1));
        AddCompany add = Robolectric.buildActivity(AddCompany.class, req).setup().get();
        fill(add, "K009", "北門布莊", "0988777666");
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals("10|北門布莊|0988777666", row("K009"));

        // The list is rebuilt from the same intent so that it reads the row just written, and its
        // first row is expected to be K009.
        list = Robolectric.buildActivity(AccountList.class, it).setup().get();
        ((ListView) list.findViewById(R.id.listview1)).performItemClick(null, 0, 0);
        // AccountList returns the key as fact_id while Qfactff returns it as qfact_key; both
        // return the phone as fact_ph.
        assertEquals("K009", result(list).getStringExtra("fact_id"));
        assertEquals("0988777666", result(list).getStringExtra("fact_ph"));
    }

    /** MainMenu → 通訊錄管理 → 廠商通訊錄. */
    private static Qfactff suppliers() {
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        m.findViewById(R.id.layout_manage).performClick();
        DataManage dm = Robolectric.buildActivity(DataManage.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ((ListView) dm.findViewById(R.id.listview)).performItemClick(null, 3, 3);
        Qfactff ff = Robolectric.buildActivity(Qfactff.class, shadowOf(dm).getNextStartedActivity()).setup().get();
        // Host.idle is called after every action that changes the screen, before the next read.
        Host.idle(100);
        return ff;
    }

    /** Fills the editor Qfactff has just opened (new supplier) and saves. */
    private static void add(Qfactff ff, String no, String name, String mobile) {
        // This takes the request that Qfactff started and asserts that it is the new-record mode
        // (0), not an edit.
        Intent req = shadowOf(ff).getNextStartedActivityForResult().intent;
        assertEquals(0, req.getIntExtra("mode", -1));
        AddCompany a = Robolectric.buildActivity(AddCompany.class, req).setup().get();
        fill(a, no, name, mobile);
        save(ff, a, req);
    }

    private static void fill(AddCompany a, String no, String name, String mobile) {
        ((EditText) a.findViewById(R.id.edit_factno)).setText(no);
        ((EditText) a.findViewById(R.id.edit_factname)).setText(name);
        ((EditText) a.findViewById(R.id.edit_mobil)).setText(mobile);
    }

    private static void save(Qfactff ff, AddCompany a, Intent req) {
        a.findViewById(R.id.btn_save).performClick();
        // A save that is refused leaves the editor open, so isFinishing is the sign that the input
        // was accepted.
        assertTrue(a.isFinishing());
        ShadowActivity s = shadowOf(a);
        // Feeding the editor's result to Qfactff under the original request intent runs Qfactff's
        // result handling, which is the step that reloads its list.
        shadowOf(ff).receiveResult(req, s.getResultCode(), s.getResultIntent());
        Host.idle(100);
    }

    private static void longClick(Qfactff ff, int pos) {
        ListView lv = (ListView) ff.findViewById(R.id.mylistView1);
        // The long-click listener is called directly with a null view and the same value for
        // position and id, instead of simulating a touch.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
        Host.idle(100);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** "TR|name|mobile" of a qfact row, or null. */
    private static String row(String no) {
        // The SQL || operator joins the three columns with pipes, so a single string comparison
        // checks all three; FACTNO is bound as a parameter.
        return one(null, "select TR||'|'||FACTNAME||'|'||MOBIL from qfact where FACTNO=?", no);
    }
}
