/*
 * Checks the transfer menu and the screens it opens. Each test calls Host.install, then opens
 * TransManage through MainMenu. tapRow clicks a row with a real row view and returns the intent it
 * started, or null when the row is closed to the current user or store. Settings are changed with
 * Utilis.putIni between fresh openings of the menu, and the picture-path test checks qdetail
 * directly in the app database.
 */
package com.example.pupumeow.test.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.Shop;
import com.example.pupumeow.test.lib.DataImports;
import com.example.pupumeow.test.lib.QRep_08;
import com.example.pupumeow.test.lib.SysSetup;
import com.example.pupumeow.test.lib.Utilis;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Transfer menu (TransManage), changed-form log (QRep_08), system settings (SysSetup). */
@RunWith(RobolectricTestRunner.class)
public class TransManageTest {

    private static TransManage open() {
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        m.findViewById(R.id.layout_transfer).performClick();
        return Shop.open(m, TransManage.class);
    }

    /**
     * A real row view from the adapter is passed, so click handlers that read the view get one.
     */
    private static Intent tapRow(TransManage t, int pos) {
        ListView lv = t.findViewById(R.id.listview);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        return shadowOf(t).getNextStartedActivity();
    }

    @Test
    public void transferMenuOpensImportSettingsAndFormLog() throws Exception {
        Host.install();
        TransManage t = open();
        Intent imp = tapRow(t, 0);
        assertEquals(DataImports.class.getName(), imp.getComponent().getClassName());
        // The fallback of -1 differs from 0, so a missing make_mode extra fails.
        assertEquals(0, imp.getIntExtra("make_mode", -1));
        assertEquals(SysSetup.class.getName(), tapRow(t, 1).getComponent().getClassName());
        Intent log = tapRow(t, 2);
        assertEquals(QRep_08.class.getName(), log.getComponent().getClassName());
        // standalone (SYS/IMPORT 3 = 0): the cloud log has nothing to show and closes
        assertTrue(Robolectric.buildActivity(QRep_08.class, log).setup().get().isFinishing());
        // Row 3 starts nothing and closes the menu itself.
        tapRow(t, 3);
        assertTrue(t.isFinishing());
    }

    @Test
    public void settingsRowClosedToBranchesAndClerks() throws Exception {
        Host.install();
        // The opened menu is used here only as a Context for the setting writes.
        Context ctx = open();
        // Each check opens a new menu, so the row reads the rights written just before.
        Utilis.putIni(ctx, "SYS", "DEPT", "1", 5);
        assertNull(tapRow(open(), 1));
        // Clerk rights are reset first, so the second null comes from the branch setting alone.
        Utilis.putIni(ctx, "SYS", "DEPT", "0", 5);
        Utilis.putIni(ctx, "SYS", "DEPT", "B", 1);      // a branch: own store differs from the head office
        assertNull(tapRow(open(), 1));
    }

    @Test
    public void formLogWithoutNetworkFinishes() throws Exception {
        Host.install();
        TransManage t = open();
        Utilis.putIni(t, "SYS", "IMPORT", "1", 3);      // connected setting, but no network
        // Clearing the active network makes the device report no connection while slot 3 of
        // SYS/IMPORT says connected.
        shadowOf((ConnectivityManager) t.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent log = tapRow(t, 2);
        assertTrue(Robolectric.buildActivity(QRep_08.class, log).setup().get().isFinishing());
    }

    @Test
    public void systemSettingsSaveASlotThatGetIniReturns() throws Exception {
        Host.install();
        // SysSetup is built from the intent that row 1 of the transfer menu started.
        SysSetup s = Robolectric.buildActivity(SysSetup.class, tapRow(open(), 1)).setup().get();
        ListView lv = s.findViewById(R.id.syssetup_list);
        ListAdapter a = lv.getAdapter();
        int pos = -1;
        for (int n = 0; n < a.getCount(); n++) {
            // Each adapter row is a map carrying section and key, and the loop looks for USER /
            // COMPANY.
            Map<?, ?> row = (Map<?, ?>) a.getItem(n);
            if ("USER".equals(row.get("section")) && "COMPANY".equals(row.get("key"))) pos = n;
        }
        assertTrue(pos >= 0);
        lv.performItemClick(null, pos, pos);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view is a ScrollView whose first child holds the slot widgets.
        LinearLayout slots = (LinearLayout) ((ScrollView) shadowOf(d).getView()).getChildAt(0);
        // Index 2 * 2 + 1 = 5 is the child the test treats as slot 3's edit box.
        EditText slot3 = (EditText) slots.getChildAt(2 * 2 + 1);     // T3: the address
        slot3.setText("台北市中山路1號");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // Utilis.getIni reads back the value the dialog saved to slot 3.
        assertEquals("台北市中山路1號", Utilis.getIni(s, "USER", "COMPANY", 3));
        // Slot 1 keeps 我的商店 from install, so saving rewrites only the edited slot.
        assertEquals("我的商店", Utilis.getIni(s, "USER", "COMPANY", 1));   // other slots untouched
    }

    @Test
    public void longPressRewritesOldPicturePathsToThisStorage() throws Exception {
        Host.install();
        TransManage t = open();
        SQLiteDatabase db = Utilis.getDB(t);
        db.execSQL("insert into qdetail(GOODSNO,PIC,PICTURE) values(?,?,?)",
                new Object[] { "G1", "/mnt/sdcard/CWBuyer/IMPORT/20123/G1.jpg", "/mnt/sdcard/0/CWBuyer/G1b.jpg" });
        db.close();
        ListView lv = t.findViewById(R.id.listview);
        // A long press on row 1 starts the rewrite; a longer idle of 1000 is given for it to
        // finish.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        Host.idle(1000);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CWBuyer/";
        db = Utilis.getDB(t);
        Cursor c = db.rawQuery("select PIC,PICTURE from qdetail where GOODSNO=?", new String[] { "G1" });
        c.moveToFirst();
        // Everything up to and including CWBuyer/ is replaced:
        // /mnt/sdcard/CWBuyer/IMPORT/20123/G1.jpg becomes root + IMPORT/20123/G1.jpg.
        assertEquals(root + "IMPORT/20123/G1.jpg", c.getString(0));
        // The path with the extra 0 folder, /mnt/sdcard/0/CWBuyer/G1b.jpg, maps to the same root:
        // root + G1b.jpg.
        assertEquals(root + "G1b.jpg", c.getString(1));
        c.close();
        db.close();
    }
}
