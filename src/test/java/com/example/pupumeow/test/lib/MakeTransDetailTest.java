/*
 * Robolectric tests that send locally stored records to a cloud host stub through the
 * MakeTransDetail activity and then read the stub's database directly to see what arrived. The
 * first test seeds two goods rows of one batch in the local qdetail table. It then drives
 * ManageItem to start MakeTransDetail, once for the whole batch and once for a single goods row.
 * The second test inserts a qhead form and starts MakeTransDetail itself in mode 1, first with a
 * wrong password and then with the right one. Both tests poll with waitFor until the activity
 * finishes, and they compare cloud rows through host(), which needs the host field set first.
 */
package com.example.pupumeow.test.lib;

import static com.example.pupumeow.test.Shop.manageItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.Shop;
import com.example.pupumeow.test.main.ManageItem;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudHost;

/** Transfer of a batch's goods to the cloud (MakeTransDetail make_mode 0) from ManageItem. */
@RunWith(RobolectricTestRunner.class)
public class MakeTransDetailTest {
    /**
     * Assigned at the start of each test and read only by host(), so host() must not be called
     * before CloudHost.start().
     */
    private CloudHost host;

    @Test
    public void batchGoodsGoUpFromManageItemAndOneGoodsAlone() throws Exception {
        Host.install();
        host = CloudHost.start();
        Context ctx = RuntimeEnvironment.getApplication();
        DBCloudTest.online(ctx, "shop");
        // The suffix comes from nanoTime modulo 10,000,000, so the key changes between runs and
        // queries filtered by this BATCH see only the rows this run wrote.
        String batch = "T" + (System.nanoTime() % 10000000);
        // The goods numbers end in 01 and 02, so "order by GOODSNO" on the host returns 長裙 before
        // 短褲.
        goods(ctx, batch, batch + "01", "長裙", 300);
        goods(ctx, batch, batch + "02", "短褲", 200);

        // ManageItem (batch mode, the newest batch) → 轉單
        ManageItem mi = manageItem();
        // In batch mode this click starts MakeTransDetail; make() takes that started intent and
        // checks it.
        mi.findViewById(R.id.btn_account).performClick();
        MakeTransDetail mt = make(mi);
        waitFor(mt);
        assertEquals("商品資料已上傳雲端: 2 筆", ShadowToast.getTextOfLatestToast());
        // host() joins the rows with '|', and the host returns prices in decimal form, so the
        // stored 300 comes back as "300.0".
        assertEquals("長裙;300.0|短褲;200.0", host("select GOODSNAME||';'||P3 from qdetail where BATCH=? order by GOODSNO", batch));
        assertEquals("1,2", host("select INLIST from qdetail where GOODSNO=?", batch + "01"));
        assertTrue(ShadowToast.showedToast("揀貨憑證已上傳"));

        // both prices change here; one goods sent alone (child menu 單筆傳送) changes only that one on the host
        SQLiteDatabase db = Utilis.getDB(ctx);
        // This changes only the local rows: 300 becomes 350 and 200 becomes 250, while the host
        // still holds 300 and 200.
        db.execSQL("update qdetail set P3=P3+50 where BATCH=?", new Object[]{batch});
        db.close();
        mi = manageItem();
        ExpandableListView ev = mi.findViewById(R.id.list_item_expand);
        ev.expandGroup(0);
        // The first child of group 0 is clicked through its flat list position, and Host.pick(2)
        // then selects the third entry of the menu that appears.
        ev.performItemClick(null, ev.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Host.pick(2);
        mt = make(mi);
        // make_01 is "1" only for the single-goods send; the batch send above did not check it.
        assertEquals("1", mt.getIntent().getStringExtra("make_01"));
        waitFor(mt);
        assertEquals("商品資料已上傳雲端: 1 筆", ShadowToast.getTextOfLatestToast());
        String sent = mt.getIntent().getStringExtra("make_user");
        // make_user holds the goods number that was sent, and which row that is depends on list
        // order. So the expected price is chosen from it: batch+"01" gives 350.0 and the other row
        // gives 250.0.
        assertEquals(sent.equals(batch + "01") ? "350.0" : "250.0", host("select P3 from qdetail where GOODSNO=?", sent));
        // The boolean sum counts the rows that carry a raised price. With one row sent, the result
        // is 2 rows in total, of which exactly 1 has 250 or 350, and the other still has its old
        // 300 or 200.
        assertEquals("2|1", host("select count(*)||'|'||sum(P3 in (250,350)) from qdetail where BATCH=?", batch));
    }

    @Test
    public void formUploadShowsTheHostsAnswer() throws Exception {
        Host.install();
        host = CloudHost.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // Per-run form number so that the final host query matches only this run's qhead row.
        String formNo = "M3" + (System.nanoTime() % 100000000);
        // The row is inserted locally with TR 'Y0'; after the successful pass the host holds TR
        // '30' for it, which is checked at the end.
        Shop.sql(ctx, "insert into qhead(TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,DEPTNO) "
                + "values('Y0',1,'30',?,'+0',?,'250101120000','Y','N','A')", formNo, Utilis.getCurrentDateDB());
        // The wrong password runs first, so the host can only hold the form after the second pass.
        for (String password : new String[]{"wrong", "shop"}) {
            DBCloudTest.online(ctx, password);
            // Without the reset, showedToast would still see toasts from the previous pass.
            ShadowToast.reset();
            // QPosff's 出貨單內容 on a form of the day book
            MakeTransDetail mt = Robolectric.buildActivity(MakeTransDetail.class, new Intent().putExtra("make_batch", formNo)
                    .putExtra("make_mode", 1).putExtra("make_kind", 30).putExtra("make_user", "").putExtra("make_01", "0")).setup().get();
            waitFor(mt);
            long end = System.currentTimeMillis() + 15000;
            while (password.equals("shop") && !ShadowToast.showedToast("雲端資料已更新") && System.currentTimeMillis() < end) Host.idle(200);
            assertEquals(password.equals("shop"), ShadowToast.showedToast("雲端資料已更新"));
            assertEquals(password.equals("wrong"), ShadowToast.showedToast("Fail"));    // nothing went up
        }
        assertEquals("30", host("select TR from qhead where FORMNO=?", formNo));
    }

    /**
     * Writes one complete qdetail row. P1 is half the price by integer division, so 300 gives 150
     * and 200 gives 100.
     */
    private static void goods(Context ctx, String batch, String no, String name, int price) {
        ContentValues v = new ContentValues();
        v.put("BATCH", batch); v.put("GOODSNO", no); v.put("SOURCENO", batch); v.put("SUPPLY", "F01");
        v.put("GOODSTYPE", 1); v.put("GOODSNAME", name); v.put("COUNTRY", 1); v.put("SEASON", 1); v.put("UNIT", 1);
        v.put("P1", price / 2); v.put("P3", price); v.put("STATE", 0); v.put("CREATEDATETIME", Utilis.getCurrentDateDB());
        v.put("COLORNO", "01"); v.put("COLOR", "紅"); v.put("SIZE", "S,M"); v.put("INLIST", "1,2"); v.put("IMPO", 3);
        SQLiteDatabase db = Utilis.getDB(ctx);
        db.insert("qdetail", null, v);
        db.close();
    }

    /**
     * Asserts that ManageItem's next started activity is MakeTransDetail with make_mode 0, where
     * -1 is the default if the extra is missing, and then builds that activity from the same
     * intent.
     */
    private static MakeTransDetail make(ManageItem mi) {
        Intent i = shadowOf(mi).getNextStartedActivity();
        assertEquals(MakeTransDetail.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("make_mode", -1));
        return Robolectric.buildActivity(MakeTransDetail.class, i).setup().get();
    }

    /**
     * Idles the host in 200 ms steps until the activity is finishing or 15 seconds pass; the
     * assertion fails the test on timeout.
     */
    private static void waitFor(MakeTransDetail mt) {
        long end = System.currentTimeMillis() + 15000;
        while (!mt.isFinishing() && System.currentTimeMillis() < end) Host.idle(200);
        assertTrue(mt.isFinishing());
    }

    /**
     * Runs a query with one string parameter on the stub's JDBC connection while holding that
     * connection's monitor. It returns the first column of every row joined with '|', or "" when
     * there are no rows.
     */
    private String host(String sql, String arg) throws Exception {
        StringBuilder sb = new StringBuilder();
        synchronized (host.db()) {
            try (PreparedStatement ps = host.db().prepareStatement(sql)) {
                ps.setString(1, arg);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) sb.append(sb.length() > 0 ? "|" : "").append(rs.getString(1));
                }
            }
        }
        return sb.toString();
    }
}
