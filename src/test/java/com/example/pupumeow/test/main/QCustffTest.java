/*
 * Tests the contact directory QCustff with its editor QCust for members, clerks and stores. Tests
 * reach it either from MainMenu's manage entry through DataManage row n, or from a picker intent
 * built the way APos starts its search. They then fill QCust, save, and hand its result back to
 * the list. Checks read qcust through row(), which formats one row as TR|name|mobile|e-mail. In
 * picker mode the chosen key returns as the qcust_key extra, read through result().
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
import android.widget.TextView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.GalleryViewC;
import com.example.pupumeow.test.lib.QHis;
import com.example.pupumeow.test.lib.Utilis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Members, clerks and stores: DataManage → QCustff → QCust, the picker mode and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class QCustffTest {
    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh install, so each directory opens empty.
        Host.install();
    }

    @Test
    public void memberIsAddedFromTheEmptyDirectoryAndShownInListAndGallery() {
        QCustff ff = directory(0);                 // 會員通訊錄: an empty list opens the editor at once
        ff.findViewById(R.id.btn_photo).performClick();
        Host.pick(0);                                 // 輸出 畫面的資料: nothing listed, nothing written
        add(ff, "M001", "王小明", "0912345678", "wang@example.com");
        // Member rows are saved with TR 30.
        assertEquals("30|王小明|0912345678|wang@example.com", row("M001"));
        assertTrue(Host.screen(ff), Host.screen(ff).contains("王小明"));

        // Options-menu item id 4 starts GalleryViewC with a plain startActivity; the test builds
        // it from that intent.
        shadowOf(ff).clickMenuItem(4);               // 相簿搜尋
        Intent g = shadowOf(ff).getNextStartedActivity();
        GalleryViewC gallery = Robolectric.buildActivity(GalleryViewC.class, g).setup().get();
        assertEquals("王小明", ((TextView) gallery.findViewById(R.id.textViewC2)).getText().toString());
    }

    @Test
    public void memberIsEditedAndDeletedOffline() {
        QCustff ff = directory(0);
        add(ff, "M001", "王小明", "0912345678", "");
        // The directory is reopened so the list holds the saved member instead of opening the
        // editor at once.
        ff = directory(0);
        longClick(ff, 0);
        Host.pick(0);                                 // 編輯
        Intent req = shadowOf(ff).getNextStartedActivityForResult().intent;
        // Edit requests carry qcust_mode 2, and add requests carry 1 (checked in add).
        assertEquals(2, req.getIntExtra("qcust_mode", 0));
        QCust q = Robolectric.buildActivity(QCust.class, req).setup().get();
        assertEquals("王小明", ((EditText) q.findViewById(R.id.edCustname)).getText().toString());
        ((EditText) q.findViewById(R.id.edCustname)).setText("王大明");
        save(ff, q, req);
        // Only the name changed; the empty e-mail from the add stays empty.
        assertEquals("30|王大明|0912345678|", row("M001"));

        longClick(ff, 0);
        Host.pick(1);                                 // 刪除
        Host.pick(0);                                 // 確定刪除
        // row returns null once no qcust row has the number.
        assertNull(row("M001"));
    }

    @Test
    public void storeAddAlsoAddsItsMemberZ() {
        QCustff ff = directory(2);                 // 門市通訊錄
        add(ff, "S01", "西門店", "0223456789", "");
        // The store row gets TR 20.
        assertEquals("20|西門店|0223456789|", row("S01"));
        // Adding a store also writes a member row keyed "Z" plus the store number, with TR 30.
        assertEquals("30|西門店|0223456789|", row("ZS01"));
        // The companion member's DEPTNO points back at the store number.
        assertEquals("S01", one(null, "select DEPTNO from qcust where CUSTNO='ZS01'"));
    }

    @Test
    public void pickerModeReturnsTheKey() {
        QCustff ff = directory(1);                 // 櫃員通訊錄
        add(ff, "007", "小美", "0911111111", "");

        // APos's clerk search: qcustf_mode 2 with a key that hits once returns at once
        Activity picked = Robolectric.buildActivity(QCustff.class, picker(40, "007")).setup().get();
        // Key "007" matches the one clerk, so the result is set during setup without any tap.
        assertEquals("007", result(picked).getStringExtra("qcust_key"));

        // a key with no hit: the list stays, the clerk adds a new one, and that one is returned
        QCustff search = Robolectric.buildActivity(QCustff.class, picker(40, "008")).setup().get();
        // With no hit the activity stays open for the user.
        assertTrue(!search.isFinishing());
        search.findViewById(R.id.btn_new).performClick();
        // add consumes the editor request that btn_new just started.
        add(search, "008", "阿華", "", "");
        assertEquals("008", result(search).getStringExtra("qcust_key"));

        // the list: tap a clerk, 選取
        ff = directory(1);
        ((ListView) ff.findViewById(R.id.mylistView1)).performItemClick(null, 0, 0);
        // Entry 0 of the menu the tap opens returns the tapped clerk's key.
        Host.pick(0);
        assertEquals("007", result(ff).getStringExtra("qcust_key"));

        // 交易歷史 of a clerk opens QHis on the staff tab: the kind goes as an int
        ff = directory(1);
        ((ListView) ff.findViewById(R.id.mylistView1)).performItemClick(null, 0, 0);
        Host.pick(4);
        Intent his = shadowOf(ff).getNextStartedActivity();
        assertEquals(QHis.class.getName(), his.getComponent().getClassName());
        // The default is 30, so the check fails if the extra is absent, or if it is stored as a
        // type other than int, since getIntExtra falls back to the default on a type mismatch.
        assertEquals(40, his.getIntExtra("QHis_kind", 30));
    }

    @Test
    public void branchMemberIsSavedAndReturnedUnderOneKey() {
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        Utilis.putIni(m, "SYS", "DEPT", "B", 1);      // a branch (DEPT 1 ≠ DEPT 6) with a back office
        Utilis.putIni(m, "SYS", "BACKOUT", "1", 7);
        QCustff search = Robolectric.buildActivity(QCustff.class, picker(30, "B12")).setup().get();
        search.findViewById(R.id.btn_new).performClick();
        add(search, "B12", "林小姐", "", "");         // typed with the store number in front
        // The returned key may differ from the typed "B12". row(key) looks the saved row up under
        // that returned key.
        String key = result(search).getStringExtra("qcust_key");
        // Mobile and e-mail were left empty, so both fields are blank in the row.
        assertEquals("30|林小姐||", row(key));
    }

    /** MainMenu → 通訊錄管理 (DataManage) → row n. */
    private static QCustff directory(int n) {
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        m.findViewById(R.id.layout_manage).performClick();
        DataManage dm = Robolectric.buildActivity(DataManage.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ((ListView) dm.findViewById(R.id.listview)).performItemClick(null, n, n);
        QCustff ff = Robolectric.buildActivity(QCustff.class, shadowOf(dm).getNextStartedActivity()).setup().get();
        // Gives the list time to load, or to open the editor when it is empty.
        Host.idle(100);
        return ff;
    }

    /** The search APos starts for a typed clerk number. */
    private static Intent picker(int kind, String key) {
        Intent it = new Intent(Intent.ACTION_MAIN);
        // Targets QCustff by package and class name, as an explicit intent from APos would.
        it.setClassName("com.example.pupumeow.test", QCustff.class.getName());
        it.putExtra("qcustf_qkind", kind);
        it.putExtra("qcustf_mode", 2);
        it.putExtra("qcustf_key", key);
        // pos_dept "A" is the POS department passed along with the search.
        it.putExtra("pos_dept", "A");
        return it;
    }

    /** Fills the editor QCustff just opened and saves. */
    private static void add(QCustff ff, String no, String name, String mobile, String email) {
        // Consumes the pending editor request and checks that it is an add (mode 1), then builds
        // QCust from it.
        Intent req = shadowOf(ff).getNextStartedActivityForResult().intent;
        assertEquals(1, req.getIntExtra("qcust_mode", 0));
        QCust q = Robolectric.buildActivity(QCust.class, req).setup().get();
        ((EditText) q.findViewById(R.id.edCustno)).setText(no);
        ((EditText) q.findViewById(R.id.edCustname)).setText(name);
        ((EditText) q.findViewById(R.id.edmobil)).setText(mobile);
        ((EditText) q.findViewById(R.id.edemail)).setText(email);
        save(ff, q, req);
    }

    private static void save(QCustff ff, QCust q, Intent req) {
        q.findViewById(R.id.btn_save).performClick();
        assertTrue(q.isFinishing());
        ShadowActivity s = shadowOf(q);
        // Delivers QCust's result code and intent to the directory as the framework would on
        // finish.
        shadowOf(ff).receiveResult(req, s.getResultCode(), s.getResultIntent());
        Host.idle(100);
    }

    private static void longClick(QCustff ff, int pos) {
        ListView lv = (ListView) ff.findViewById(R.id.mylistView1);
        // Calls the long-click listener directly with a null view, and the position doubles as the
        // id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
        Host.idle(100);
    }

    /** "TR|name|mobile|e-mail" of a qcust row, or null. */
    private static String row(String no) {
        // SQLite's || yields NULL if any column is NULL, so a row with a NULL field also reads as
        // null. The number is spliced into the SQL text.
        return one(null, "select TR||'|'||CUSTNAME||'|'||MOBIL||'|'||EMAIL from qcust where CUSTNO='" + no + "'");
    }

}
