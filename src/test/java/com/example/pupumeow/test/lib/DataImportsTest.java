/*
 * Batch import of purchase and goods-master data from a zip: each test writes a zip holding one
 * ";"-separated purchase file and one goods-master file into the data directory under external
 * storage. It then opens DataImports with make_mode 0, confirms the first listed zip and picks an
 * import way by its index in the next dialog. Afterwards it reads the database through the one and
 * num helpers. Host.install must run first in every test, because the helpers and the activity use
 * the seeded database and settings.
 */
package com.example.pupumeow.test.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.example.pupumeow.test.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Batch import of a cwbuyer_trans_<batch>.zip (DataImports, TransManage row 0). */
@RunWith(RobolectricTestRunner.class)
public class DataImportsTest {
    /**
     * Both writeZip and the cleanup checks resolve this under external storage, so the file list
     * only shows the zip if the import reads the same folder.
     */
    static final String DIR = "/cwbuyer/data/20123";   // SYS/YEAR 7 of the seed (USER/COMPANY 7 = 0)

    /** One purchase line: 34 ";" fields as the import reads them (12 qty, 14 batch/form no, 16 P0, 18..22 P1..P5). */
    private static String line(String goods, String color, String size, int qty) {
        // Every field starts as the literal text "null", so the slots left unset here (such as 25
        // to 27 and 30) still reach the import as that text.
        String[] f = new String[34];
        Arrays.fill(f, "null");
        // Worked example: line("G1", "01", "M", 3) gives f[3] = "G101M", f[8] = "[M]" and f[12] =
        // "3".
        f[0] = "0"; f[1] = goods; f[2] = "S" + goods; f[3] = goods + color + size; f[4] = "上衣"; f[5] = "T恤 " + goods;
        f[6] = "件"; f[7] = color; f[8] = "[" + size + "]"; f[9] = color; f[10] = "件"; f[11] = size;
        f[12] = "" + qty; f[13] = "F01"; f[14] = "B001"; f[15] = "1"; f[16] = "500"; f[17] = "0";
        // P1 200 and P2 300 are the prices the tests check: COSTS 5 x 200 = 1000 on stock-in, and
        // the tier 2 store price of 300.
        f[18] = "200"; f[19] = "300"; f[20] = "350"; f[21] = "400"; f[22] = "450"; f[23] = "1"; f[24] = "1";
        f[28] = "ps"; f[29] = "1"; f[31] = "001"; f[32] = "2012"; f[33] = "2012-05-01";
        // The "SSSS\r\n" marker is appended straight onto field 33 with no ";" in between, so each
        // record ends in that marker.
        return String.join(";", f) + "SSSS\r\n";
    }

    /** One goods master row: 43 ";" fields (2 supply, 5 goods no, 9 unit2, 11 batch, 15..20 P0..P5). */
    private static String detail(String goods) {
        // Unlike the purchase line, fields 25 and 26 are empty strings here, not "null".
        String[] f = new String[43];
        Arrays.fill(f, "null");
        f[0] = "0"; f[2] = "F01"; f[3] = "1"; f[4] = "S" + goods; f[5] = goods; f[6] = "上衣"; f[7] = "T恤 " + goods;
        // P5 is field 20 (450), which the way-2 test reads back from qdetail; fields 17 to 19 stay
        // "null".
        f[8] = "件"; f[9] = "件"; f[11] = "B001"; f[15] = "500"; f[16] = "200"; f[20] = "450";
        f[23] = "2012-05-01 10:00:00"; f[24] = "1"; f[25] = ""; f[26] = ""; f[29] = "01"; f[30] = "紅"; f[31] = "M";
        return String.join(";", f) + "SSSS\r\n";
    }

    /**
     * The zip always has the same name, so a second call overwrites the first zip; the re-import
     * tests rely on this to import a changed master for the same batch.
     */
    private static File writeZip(String trans, String det) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR);
        dir.mkdirs();
        File zip = new File(dir, "cwbuyer_trans_B001.zip");
        // The zip is finished on close, which try-with-resources does before the activity is built
        // and lists it.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("cwbuyer_trans_B001.csv"));
            z.write(trans.getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("cwbuyer_detail_B001.csv"));
            z.write(det.getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    /** Opens the import from its menu row, takes the first zip, then import way {@code way}. */
    private static DataImports runImport(int way) {
        Intent i = new Intent().putExtra("make_mode", 0);
        i.setClassName("com.example.pupumeow.test", DataImports.class.getName());
        // setup() runs the activity through create, start and resume, so the file-list dialog
        // already exists when the next line reads the latest dialog.
        DataImports d = Robolectric.buildActivity(DataImports.class, i).setup().get();
        AlertDialog files = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the zip name and the "-" after it are checked; the rest of the list item text is
        // not.
        assertTrue(String.valueOf(shadowOf(files).getItems()[0]).startsWith("cwbuyer_trans_B001.zip-"));
        files.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the positive button's work run, so the import-way dialog is the latest
        // dialog before it is clicked.
        Host.idle(100);
        // Way indexes used by the tests: 0 store shipment, 1 external stock-in, 2 order with
        // stock-in.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(way);
        Host.idle(100);
        return d;
    }

    /**
     * Returns column 0 of the first row as text, or null when there is no row; that is why
     * count(*) is compared as the string "2".
     */
    private static String one(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return s;
    }

    private static double num(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        // With no row it returns NaN, so an assertEquals against a number fails instead of
        // silently matching 0.
        double v = c.moveToFirst() ? c.getDouble(0) : Double.NaN;
        c.close();
        return v;
    }

    @Test
    public void externalStockInWritesPurchaseFormAndMarksZipImported() throws Exception {
        Host.install();
        // Two lines of the same goods and colour: size M with 3 and size L with 2, giving 2 item
        // rows totalling 5 units.
        writeZip(line("G1", "01", "M", 3) + line("G1", "01", "L", 2), detail("G1"));
        DataImports d = runImport(1);
        assertTrue(d.isFinishing());
        SQLiteDatabase db = Utilis.getDB(d);
        assertEquals("2", one(db, "select count(*) from qitems where QKIND='10' and FORMNO='B001'"));
        assertEquals(5, num(db, "select sum(UNIT10) from qitems where FORMNO='B001'"), 0.001);
        assertEquals(5, num(db, "select ATOT from qhead where QKIND='10' and FORMNO='B001'"), 0.001);
        assertEquals(2500, num(db, "select ASUM from qhead where FORMNO='B001'"), 0.001);      // 5 x P0 500
        assertEquals(1000, num(db, "select COSTS from qhead where FORMNO='B001'"), 0.001);     // 5 x P1 200
        // The zip's own name is recorded in qdept with TRADTYPE 2, which marks that zip as
        // imported.
        assertEquals("2", one(db, "select TRADTYPE from qdept where DEPTNAME='cwbuyer_trans_B001.zip'"));
        assertEquals("0", one(db, "select count(*) from qdetail"));                          // way 1 leaves the goods master
        db.close();
        File dir = new File(Environment.getExternalStorageDirectory(), DIR);
        // The csv files unpacked next to the zip are gone once the import finishes.
        assertFalse(new File(dir, "cwbuyer_trans_B001.csv").exists());
        assertFalse(new File(dir, "cwbuyer_detail_B001.csv").exists());
    }

    @Test
    public void storeShipmentTakesStorePriceAndDiscountAndReimportReplaces() throws Exception {
        Host.install();
        // Built without setup only to get a Context for the database, so no import dialog is
        // shown.
        DataImports ctx = Robolectric.buildActivity(DataImports.class).get();
        SQLiteDatabase db = Utilis.getDB(ctx);
        // Store B with trade type 2 and discount 90, the values the store list item shows as
        // "B,分店,2,90".
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT) values(?,?,?,?,?)",
                new Object[] { "20", "B", "分店", "2", 90 });
        db.close();
        writeZip(line("G1", "01", "M", 3), detail("G1"));
        // The same zip is imported twice; the counts of 1 below show that the second round
        // replaced the first form instead of adding another.
        for (int round = 0; round < 2; round++) {
            runImport(0);
            AlertDialog stores = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("B,分店,2,90", String.valueOf(shadowOf(stores).getItems()[0]));
            stores.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle(100);
        }
        db = Utilis.getDB(ctx);
        assertEquals("1", one(db, "select count(*) from qhead where FORMNO='BT20B001'"));
        assertEquals("1", one(db, "select count(*) from qitems where FORMNO='BT20B001'"));
        assertEquals("20", one(db, "select QKIND from qhead where FORMNO='BT20B001' and USER='B'"));
        assertEquals(300, num(db, "select UNITPRICE from qitems where FORMNO='BT20B001'"), 0.001);   // tier 2 = P2
        assertEquals(810, num(db, "select SUBPRICE from qitems where FORMNO='BT20B001'"), 0.001);   // 3 x 300 x 90%
        db.close();
    }

    @Test
    public void storeShipmentWithNoStoreOnFileSaysSo() throws Exception {
        Host.install();                                        // the seed has no store in qcust
        writeZip(line("G1", "01", "M", 3), detail("G1"));
        DataImports d = runImport(0);
        assertEquals("查無門市的資料!!", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = Utilis.getDB(d);
        assertEquals("0", one(db, "select count(*) from qhead where FORMNO='BT20B001'"));
        db.close();
    }

    @Test
    public void orderWithStockInReplacesTheBatchGoods() throws Exception {
        Host.install();
        // The first import's master has G1 and G2, while the second has only G1.
        writeZip(line("G1", "01", "M", 3), detail("G1") + detail("G2"));
        runImport(2);
        writeZip(line("G1", "01", "M", 3), detail("G1"));
        DataImports d = runImport(2);
        SQLiteDatabase db = Utilis.getDB(d);
        // Only one goods row for the batch is left, so the second import replaced the batch's
        // goods instead of merging them.
        assertEquals("1", one(db, "select count(*) from qdetail where BATCH='B001'"));
        assertEquals(450, num(db, "select P5 from qdetail where GOODSNO='G1'"), 0.001);
        assertEquals("1", one(db, "select count(*) from qhead where FORMNO='B001'"));
        db.close();
    }

    @Test
    public void noZipToImportSaysSoAndCloses() throws Exception {
        Host.install();
        // No zip was written, so the list has nothing to offer.
        Intent i = new Intent().putExtra("make_mode", 0);
        DataImports d = Robolectric.buildActivity(DataImports.class, i).setup().get();
        assertTrue(d.isFinishing());
        assertEquals("目前無任何匯入檔案可選擇", ShadowToast.getTextOfLatestToast());
    }
}
