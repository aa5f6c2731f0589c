/*
 * Tests DBCloud's sync calls against a cloud host started for each test. The host's tables are
 * read through its JDBC connection, and the device's through Utilis.getDB and Shop.one. Uploads
 * (aa1_aa0_update_HI) and downloads (aa0_aa1_auto_HI) finish in the background, so each step is
 * followed by waitFor, which polls until the expected row or stamp appears. Code-table tests save
 * through the ACode editors while online and then start MainMenu again. They then compare device
 * rows and ini stamps with the host's tables and cloud_tstamp.
 */
package com.example.pupumeow.test.lib;

import static com.example.pupumeow.test.Shop.one;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.Shop;
import com.example.pupumeow.test.code.AddColor;
import com.example.pupumeow.test.code.AddCountry;
import com.example.pupumeow.test.code.AddElements;
import com.example.pupumeow.test.code.CodeList;
import com.example.pupumeow.test.main.ACode;
import com.example.pupumeow.test.main.MainMenu;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CloudHost;

/** Cloud sync (DBCloud) against the cloud-host stand-in: forms up and down, code tables through mupdate_yn. */
@RunWith(RobolectricTestRunner.class)
public class DBCloudTest {
    private CloudHost host;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Host.install();
        host = CloudHost.start();
        ctx = RuntimeEnvironment.getApplication();
        // "shop" is the password the host accepts; the first test swaps in a wrong one to make an
        // upload fail.
        online(ctx, "shop");
    }

    /** The app's own settings: cloud host 127.0.0.1, UID "shop", connected, FTP user/password. */
    static void online(Context ctx, String ftpPassword) {
        Utilis.putIni(ctx, "SYS", "IMPORT", "127.0.0.1", 1);
        Utilis.putIni(ctx, "SYS", "IMPORT", "shop", 2);
        Utilis.putIni(ctx, "SYS", "IMPORT", "1", 3);
        Utilis.putIni(ctx, "SYS", "IMPORT", "shop", 4);
        // Slot 5 is the only value callers vary.
        Utilis.putIni(ctx, "SYS", "IMPORT", ftpPassword, 5);
    }

    @Test
    public void confirmedFormGoesUpAndComesBackAfterLocalLoss() throws Exception {
        // A form number unique to this run, so rows that reruns leave on the host cannot be
        // mistaken for it.
        String formNo = "A3" + (System.nanoTime() % 100000000);
        SQLiteDatabase db = Utilis.getDB(ctx);
        String today = Utilis.getCurrentDateDB();
        // TR 30 with ISCONFIRM Y is a confirmed form not yet sent. The line's subtotal 500 is 2
        // units at 250 with DISCOUNT 100, matching ASUM 500.
        db.execSQL("insert into qhead(TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,"
                + "DEPTNO,CASH,ASUM,BSUM,BANKNAME,PS) values('30',1,'30',?,'+0',?,'250101120000','Y','N','M01','王小明',"
                + "'A',500,500,500,'A1','')", new Object[]{formNo, today});
        db.execSQL("insert into qitems(TR,ID,QKIND,FORMNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,DEPTNO,GOODSNO,"
                + "GOODSNOS,UNITPRICE,DISCOUNT,UNIT30,SUBPRICE,GOODSNAME) values('30',1,'30',?,?,'250101120001','Y','N','M01','A',"
                + "'G100','G100-01',250,100,2,500,'長裙')", new Object[]{formNo, today});
        db.close();

        // a wrong FTP password: the upload fails and the form stays unsent
        online(ctx, "wrong");
        DBCloud.aa1_aa0_update_HI(ctx);
        Host.idle(300);
        // Only a short idle here, because nothing is meant to change.
        assertEquals("30", one(ctx, "select TR from qhead where FORMNO=?", formNo));
        assertEquals(0, hostLong("select count(*) from qhead where FORMNO=?", formNo));

        online(ctx, "shop");
        DBCloud.aa1_aa0_update_HI(ctx);
        // TR turning Y0 on the device marks the form as taken by the host.
        waitFor(() -> "Y0".equals(one(ctx, "select TR from qhead where FORMNO=?", formNo)));
        assertEquals("Y0", one(ctx, "select TR from qhead where FORMNO=?", formNo));
        assertEquals(1, hostLong("select count(*) from qitems where FORMNO=? and UNIT30=2 and GOODSNAME='長裙'", formNo));

        // lost on the device: the next form download (aa0_aa1_auto_hi_n) brings it back
        db = Utilis.getDB(ctx);
        db.execSQL("delete from qhead where FORMNO=?", new Object[]{formNo});
        db.execSQL("delete from qitems where FORMNO=?", new Object[]{formNo});
        db.close();
        DBCloud.aa0_aa1_auto_HI(ctx, 30);
        waitFor(() -> one(ctx, "select UNIT30 from qitems where FORMNO=?", formNo) != null);
        // ASUM and UNIT30 come back as real numbers, hence 500.0 and 2.0 in the joined text.
        assertEquals("Y0|500.0|王小明", one(ctx, "select TR||'|'||ASUM||'|'||USERNAME from qhead where FORMNO=?", formNo));
        assertEquals("G100-01|2.0|長裙", one(ctx, "select GOODSNOS||'|'||UNIT30||'|'||GOODSNAME from qitems where FORMNO=?", formNo));
        // After a download, AUPDATE slot 3 holds the highest stamp on the host.
        assertEquals(hostStamp(), Long.parseLong(Utilis.getIni(ctx, "SYS", "AUPDATE", 3)));

        // deleted on the device as the day book does online (TR Y2, kind 32, no lines): the host takes the
        // mark, and the device keeps it through the reply and the next download, so the number stays taken
        db = Utilis.getDB(ctx);
        db.execSQL("delete from qitems where FORMNO=?", new Object[]{formNo});
        db.execSQL("update qhead set TR='Y2',QKIND='32',ISCONFIRM='N',ISCHECK='N' where FORMNO=?", new Object[]{formNo});
        db.close();
        DBCloud.aa1_aa0_update_HI(ctx);
        waitFor(() -> hostLong("select count(*) from qhead where FORMNO=? and TR='Y2'", formNo) == 1);
        assertEquals(0, hostLong("select count(*) from qitems where FORMNO=?", formNo));
        // Host stamp before the download. The wait ends when AUPDATE reaches it, showing the
        // download finished before TR and QKIND are read.
        long before = hostStamp();
        DBCloud.aa0_aa1_auto_HI(ctx, 30);
        waitFor(() -> Long.parseLong(Utilis.getIni(ctx, "SYS", "AUPDATE", 3)) == before);
        assertEquals("Y2|32", one(ctx, "select TR||'|'||QKIND from qhead where FORMNO=?", formNo));
    }

    @Test
    public void colourAddedOnlineReachesHostAndComesBackThroughMupdate() throws Exception {
        // A two-character code from two clock readings, so reruns against the same host seldom
        // repeat it.
        String no = "" + (char) ('A' + (int) (System.nanoTime() % 26)) + (char) ('A' + (int) (System.nanoTime() / 7 % 26));
        // Position 2 of the code list opens the colour editor.
        AddColor add = editor(2, AddColor.class);
        ((EditText) add.findViewById(R.id.edit_number)).setText(no);
        ((EditText) add.findViewById(R.id.edit_name)).setText("霧藍");
        add.findViewById(R.id.btn_save).performClick();
        waitFor(() -> hostLong("select count(*) from qc_color where NO=?", no) == 1);
        assertEquals(1, hostLong("select count(*) from qc_color where NO=? and TXT='霧藍' and PIC='0XFFC7C7C7'", no));
        // online, the editor writes only to the host
        assertEquals(null, one(ctx, "select TXT from qc_color where NO=?", no));

        // the next start of the menu asks mupdate_yn, sees qc_color changed and downloads it
        Robolectric.buildActivity(MainMenu.class).setup();
        waitFor(() -> one(ctx, "select TXT from qc_color where NO=?", no) != null);
        assertEquals("霧藍", one(ctx, "select TXT from qc_color where NO=?", no));
        // The local count must equal the host's, so the whole qc_color table came down, not just
        // the new row.
        assertEquals(hostLong("select count(*) from qc_color", null), Integer.parseInt(one(ctx, "select count(*) from qc_color")));
        // ALBUN slot 3 then holds qc_color's stamp from cloud_tstamp.
        assertEquals(hostTableStamp("qc_color"), Long.parseLong(Utilis.getIni(ctx, "SYS", "ALBUN", 3)));
    }

    @Test
    public void codeTablesComeDownWholeAndKeepTheInstallsCountry() throws Exception {
        // A numeric suffix keeps the element and country names unique per run.
        String name = "棉" + System.nanoTime() % 100000;
        // Mode 5 opens AddElements and mode 0 opens AddCountry.
        AddElements element = editor(5, AddElements.class);
        ((EditText) element.findViewById(R.id.edit_name1)).setText(name);       // a composition of one part
        ((EditText) element.findViewById(R.id.edit_value1)).setText("100");
        element.findViewById(R.id.btn_save).performClick();
        AddCountry country = editor(0, AddCountry.class);
        ((EditText) country.findViewById(R.id.edit_name)).setText("日本" + name);
        ((EditText) country.findViewById(R.id.edit_rate)).setText("0.2");
        country.findViewById(R.id.btn_save).performClick();
        // Both saves must reach the host before the menu restarts, so the download has something
        // new to fetch.
        waitFor(() -> hostLong("select count(*) from qc_quality where QUA10=?", name)
                + hostLong("select count(*) from qc_country where NAME=?", "日本" + name) == 2);

        Robolectric.buildActivity(MainMenu.class).setup();
        waitFor(() -> one(ctx, "select QUA11 from qc_quality where QUA10=?", name) != null
                && one(ctx, "select _ID from qc_country where NAME=?", "日本" + name) != null);
        assertEquals("100", one(ctx, "select QUA11 from qc_quality where QUA10=?", name));
        // Device row 1 of qc_country still reads 台灣 after the table came down.
        assertEquals("台灣", one(ctx, "select NAME from qc_country where _ID=1"));
    }

    // ---------------------------------------------------------------------------------------------

    /** ACode → code table {@code mode} (CodeList) → 新增: the table's editor. */
    private static <T extends Activity> T editor(int mode, Class<T> cls) {
        ACode code = Robolectric.buildActivity(ACode.class).setup().get();
        ListView list = code.findViewById(R.id.list_param);
        // Position equals mode; the code_mode extra checked below proves the clicked row led to
        // the wanted table.
        list.performItemClick(list.getAdapter().getView(mode, null, list), mode, mode);
        Intent toList = shadowOf(code).getNextStartedActivity();
        assertEquals(mode, toList.getIntExtra("code_mode", -1));
        CodeList codeList = Robolectric.buildActivity(CodeList.class, toList).setup().get();
        codeList.findViewById(R.id.btn_add).performClick();
        return Shop.open(codeList, cls);
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls every 200 ms for at most 15 s, then returns without failing; the assertion that
        // follows reports a timeout.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Host.idle(200);
    }

    private long hostStamp() {
        // Highest stamp over all tables, or 0 when cloud_tstamp is empty.
        return hostLong("select coalesce(max(STAMP),0) from cloud_tstamp", null);
    }

    private long hostTableStamp(String table) {
        // 0 when the table has no stamp row, through hostLong's empty-result case.
        return hostLong("select STAMP from cloud_tstamp where TBL=?", table);
    }

    private long hostLong(String sql, String arg) {
        // Holds the host connection's monitor while querying, so these reads do not interleave
        // with other code locking the same object.
        synchronized (host.db()) {
            try (PreparedStatement ps = host.db().prepareStatement(sql)) {
                if (arg != null) ps.setString(1, arg);
                try (ResultSet rs = ps.executeQuery()) {
                    // First column of the first row, or 0 when there is none.
                    return rs.next() ? rs.getLong(1) : 0;
                }
            } catch (Exception e) {
                // Turning checked SQL errors into AssertionError lets the BooleanSupplier lambdas
                // passed to waitFor call this method.
                throw new AssertionError(e);
            }
        }
    }
}
