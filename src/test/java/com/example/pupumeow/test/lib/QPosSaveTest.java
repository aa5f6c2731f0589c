package com.example.pupumeow.test.lib;

import static com.example.pupumeow.test.Shop.key;
import static com.example.pupumeow.test.Shop.one;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.main.APos;
import com.example.pupumeow.test.main.MainMenu;
import com.example.pupumeow.test.main.QPosff;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.DeviceStandIn;

/** Checkout (QPosSave) as the form screen's "+" opens it; receipt printer and cash drawer on stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class QPosSaveTest {
    private static final byte[] KICK = { 0x1B, 0x70, 0x00, 0x19, (byte) 0xFA };
    private MainMenu menu;
    /**
     * Set by sale() from the form's number button, and used to filter every qhead and qitems
     * query.
     */
    private String fno;

    /** Fresh install; printer and drawer pointed at the stand-ins; a 500 sale of one G001 keyed in. */
    private APos sale(DeviceStandIn printer) throws Exception {
        Host.install();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        Utilis.putIni(menu, "SYS", "BAR_IP", "127.0.0.1", 4);
        Utilis.putIni(menu, "SYS", "BAR_IP", "" + printer.port(), 5);
        Utilis.putIni(menu, "SYS", "BAR_IP", "127.0.0.1", 6);
        Utilis.putIni(menu, "SYS", "DATA_SEND", "1", 7);
        Host.goods(menu);
        menu.findViewById(R.id.layout_insert).performClick();
        QPosff q = Robolectric.buildActivity(QPosff.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        q.findViewById(R.id.btn_new).performClick();
        APos a = Robolectric.buildActivity(APos.class, shadowOf(q).getNextStartedActivity()).setup().get();
        fno = ((Button) a.findViewById(R.id.btn_fno)).getText().toString();
        // The goods number is keyed in lower case, and the receipt later shows it as G001.
        key(a, "g001");
        return a;
    }

    /** The form screen's "+": checkout of the form. */
    private static QPosSave checkout(APos a) {
        key(a, "+");
        // Keying "+" must start QPosSave; the form number is not passed here but read back through
        // fno.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(QPosSave.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(QPosSave.class, i).setup().get();
    }

    private static void type(Activity s, int id, String text) {
        ((EditText) s.findViewById(id)).setText(text);
    }

    private String head(String cols) {
        // Takes a SQL column expression, so the tests can read several fields as one '|'-joined
        // string.
        return one(menu, "select " + cols + " from qhead where FORMNO=?", fno);
    }

    @Test
    public void cashSettlePrintsReceiptAndKicksDrawer() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn(); DeviceStandIn drawer = new DeviceStandIn(9600)) {
            QPosSave s = checkout(sale(printer));
            // A full cash payment stores CASH 500 and BSUM 500, and confirms the form with
            // ISCONFIRM Y.
            s.findViewById(R.id.now_icash).performClick();
            s.findViewById(R.id.now_save).performClick();
            assertEquals("Y|N|500|500", head("ISCONFIRM||'|'||ISCHECK||'|'||CAST(CASH AS INT)||'|'||CAST(BSUM AS INT)"));
            assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
            // QPosSave_modify is 1 in the result, which tells the form screen that the form
            // changed.
            assertEquals(1, shadowOf(s).getResultIntent().getIntExtra("QPosSave_modify", 0));
            // The drawer is expected to receive its bytes within 3 seconds of the save.
            assertArrayEquals(KICK, drawer.received(1, 3000).get(0));
            Host.pick(1); // 印收執聯
            // Waits up to 5 seconds for data. The receipt is then checked for its leading ^Q, the
            // form number, the goods line, the 收執聯 marker and a closing E.
            printer.received(1, 5000);
            String receipt = printer.text();
            assertTrue(receipt, receipt.startsWith("^Q") && receipt.contains("單號:" + fno) && receipt.contains("G001-T恤")
                    && receipt.contains("(收執聯)") && receipt.trim().endsWith("E"));
            assertTrue(s.isFinishing());
        }
    }

    private String items(String cols) {
        return one(menu, "select " + cols + " from qitems where FORMNO=?", fno);
    }

    @Test
    public void shortPaymentIsRefusedAndCardAloneLeavesDrawerShut() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn(); DeviceStandIn drawer = new DeviceStandIn(9600)) {
            QPosSave s = checkout(sale(printer));
            // 300 against a 500 sale is refused: the form stays unconfirmed and the screen stays
            // open.
            type(s, R.id.now_cash, "300");
            s.findViewById(R.id.now_save).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("請檢查結帳金額是否正確"));
            assertEquals("N", head("ISCONFIRM"));
            assertFalse(s.isFinishing());
            type(s, R.id.now_cash, "");
            // After the cash field is cleared, the card button pays the whole 500, leaving CASH at
            // 0.
            s.findViewById(R.id.now_icard).performClick();
            s.findViewById(R.id.now_save).performClick();
            assertEquals("Y|0|500", head("ISCONFIRM||'|'||CAST(CASH AS INT)||'|'||CAST(CARD AS INT)"));
            Host.pick(5); // 不印
            // No cash was taken, so no drawer bytes arrive within 2.5 seconds; after 不印, no
            // printer bytes arrive either.
            assertTrue(drawer.received(1, 2500).isEmpty());
            assertTrue(printer.received(1, 100).isEmpty());
        }
    }

    @Test
    public void weightedDiscountIsBoundedByLowestDiscount() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn(); DeviceStandIn drawer = new DeviceStandIn(9600)) {
            QPosSave s = checkout(sale(printer));
            Utilis.putIni(s, "SYS", "DEPT", "80", 4); // 最低折數 80%
            type(s, R.id.now_cash, "300");
            // A long press on save offers a choice of settlement modes.
            s.findViewById(R.id.now_save).performLongClick();
            Host.pick(0); // 加權平均折讓: 300 of 500 is 60%, below 80%
            assertEquals("請改以手動結帳!!", ShadowToast.getTextOfLatestToast());
            assertEquals("N|500", head("ISCONFIRM||'|'||CAST(BSUM AS INT)"));
            // The refused discount leaves the item untouched: DISCOUNT stays 100 and SUBPRICE 500.
            assertEquals("100|500", items("CAST(DISCOUNT AS INT)||'|'||CAST(SUBPRICE AS INT)"));
            type(s, R.id.now_cash, "450");
            s.findViewById(R.id.now_save).performLongClick();
            Host.pick(0); // 450 of 500 is 90%
            assertEquals("Y|450|450", head("ISCONFIRM||'|'||CAST(BSUM AS INT)||'|'||CAST(CASH AS INT)"));
            // At 90% the item's DISCOUNT becomes 90 and SUBPRICE 450, and BSUM and CASH both
            // become 450.
            assertEquals("90|450", items("CAST(DISCOUNT AS INT)||'|'||CAST(SUBPRICE AS INT)"));
            assertEquals(1, drawer.received(1, 3000).size());
        }
    }

    @Test
    public void depositSavesPreOrderThatHoldsTheGoods() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn(); DeviceStandIn drawer = new DeviceStandIn(9600)) {
            QPosSave s = checkout(sale(printer));
            s.findViewById(R.id.ord_icash).performClick(); // 訂金 +100
            s.findViewById(R.id.ord_save).performClick();
            // A deposit stores ORDCASH 100 and CASH 0, and marks the form ISCHECK Y while
            // ISCONFIRM stays N. ORDDATE=FORMDATE evaluates to 1 because the two are equal.
            assertEquals("Y|N|100|0|1", head("ISCHECK||'|'||ISCONFIRM||'|'||CAST(ORDCASH AS INT)||'|'||CAST(CASH AS INT)"
                    + "||'|'||(ORDDATE=FORMDATE)"));
            // The items are held the same way, with ISCHECK Y and ISCONFIRM N, and the unit count
            // stays 1.
            assertEquals("Y|N|1", items("ISCHECK||'|'||ISCONFIRM||'|'||CAST(UNIT AS INT)"));
            assertEquals(1, shadowOf(s).getResultIntent().getIntExtra("QPosSave_modify", 0));
            assertArrayEquals(KICK, drawer.received(1, 3000).get(0));
        }
    }

    @Test
    public void graphicLayoutDrawsTheReceiptInMkqrSt() throws Exception {
        try (DeviceStandIn printer = new DeviceStandIn(); DeviceStandIn drawer = new DeviceStandIn(9600)) {
            APos a = sale(printer);
            Utilis.putIni(a, "USER", "COMPANY", "9", 9); // 開單方式 9: 圖型列印
            QPosSave s = checkout(a);
            s.findViewById(R.id.now_icash).performClick();
            s.findViewById(R.id.now_save).performClick();
            Host.pick(1);
            // In the graphic layout, printing starts MkqrSt with SERCH set to the form number,
            // MODE 0 and STARTDAY set to the form's FINEDATE, instead of sending bytes to the
            // printer.
            Intent g = shadowOf(s).getNextStartedActivity();
            assertEquals(MkqrSt.class.getName(), g.getComponent().getClassName());
            assertEquals(fno + "|0|" + head("FINEDATE"), g.getStringExtra("SERCH") + "|" + g.getIntExtra("MODE", -1) + "|"
                    + g.getStringExtra("STARTDAY"));
            assertTrue(printer.received(1, 500).isEmpty());
            MkqrSt m = Robolectric.buildActivity(MkqrSt.class, g).setup().get();
            // (1/1) on the screen means the receipt fits on one page.
            assertTrue(Host.screen(m), Host.screen(m).contains("(1/1)"));
            File zip = new File(Environment.getExternalStorageDirectory(),
                    Utilis.getIni(m, "SYS", "YEAR", 8) + "/cwbuyer_albun_A4_0_" + fno + ".zip");
            try (ZipFile z = new ZipFile(zip)) {
                // Only the first entry is checked; it must be a PNG image.
                ZipEntry e = z.entries().nextElement();
                assertTrue(e.getName().endsWith(".png"));
                Bitmap page = BitmapFactory.decodeStream(z.getInputStream(e));
                int dark = 0;
                // Every fourth pixel in both directions is sampled, and only pure black pixels are
                // counted.
                for (int y = 0; y < page.getHeight(); y += 4)
                    for (int x = 0; x < page.getWidth(); x += 4) if (page.getPixel(x, y) == Color.BLACK) dark++;
                assertEquals(Color.WHITE, page.getPixel(2, 2));                 // the paper
                assertTrue("" + dark, dark > 0);                                  // the print on it
            }
        }
    }
}
