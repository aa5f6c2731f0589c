/*
 * Exercises the MainTainManage maintenance screen, reached from MainMenu's layout_maintain, by
 * seeding data, pressing its layout buttons and checking the database with one() and num(). The
 * legacy conversion tests first write Big5 CSV files under cwbuyer/data with legacy() and row().
 * They then check the codes, contacts, goods and forms that land in qc_type, qc_color, qcust,
 * qfact, qdetail, qhead and qitems. Other tests check that the cloud buttons open nothing without
 * a connected setting or a network, and that the year-end rollover needs SYS/DEPT_SEND 7 and
 * archives last year only once. A last test covers the repair buttons, which rebuild item codes
 * and form totals.
 */
package com.example.pupumeow.test.main;

import static com.example.pupumeow.test.Shop.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.Shop;
import com.example.pupumeow.test.lib.Utilis;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Maintenance (MainTainManage): legacy conversion, cloud up/down, year-end rollover, repairs. */
@RunWith(RobolectricTestRunner.class)
public class MainTainManageTest {

    /**
     * Each call builds a fresh MainMenu and a fresh MainTainManage, which is how a test makes the
     * screen reread what it loads when it opens.
     */
    private static MainTainManage open() {
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        m.findViewById(R.id.layout_maintain).performClick();
        return Shop.open(m, MainTainManage.class);
    }

    /** A legacy export line: quoted fields, comma separated, BIG5, CRLF. */
    private static String row(int n, String... pairs) {
        // Every field starts as an empty quoted string, and pairs gives an index and a value in
        // turn; row(4, "1", "A") yields '', 'A', '', '' joined by commas and ended with CRLF.
        // Values are wrapped in quotes as they are, with no escaping.
        String[] f = new String[n];
        Arrays.fill(f, "''");
        for (int i = 0; i < pairs.length; i += 2) f[Integer.parseInt(pairs[i])] = "'" + pairs[i + 1] + "'";
        return String.join(",", f) + "\r\n";
    }

    private static void legacy(String name, String text) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "cwbuyer/data/" + name);
        // mkdirs comes first because Files.write does not create missing directories.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(Charset.forName("Big5")));
    }

    private static String one(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        // First column of the first row, or null when the query returns no rows.
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return s;
    }

    private static double num(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        // NaN marks a missing row; JUnit's delta comparison fails NaN against any number, so a
        // missing record cannot pass.
        double v = c.moveToFirst() ? c.getDouble(0) : Double.NaN;
        c.close();
        return v;
    }

    @Test
    public void legacyConversionBringsInCodesContactsAndDiscontinuedMarks() throws Exception {
        Host.install();
        legacy("phrase.csv", "'KIND','NO','NAME','X'\r\n'F','01','洋裝','0'\r\n'J','01','紅色','0'\r\n'J','03','Levi's藍','0'\r\n'J','02','藍色','0'\r\n'J','04','綠色'\r\n");
        // row(56) with no pairs puts an all-empty line ahead of the data line; the asserts below
        // read field 6 as CUSTNO, 7 as CUSTNAME and 17 as DISCOUNT 95.
        legacy("basic1000.csv", row(56) + row(56, "6", "M001", "7", "王小明", "9", "0912345678", "13", "3", "17", "95", "28", "台北市"));
        legacy("basic6000.csv", row(41) + row(41, "6", "E01", "8", "陳店員", "16", "0922000111"));
        // Field 5 picks the target: 門市 lands as a TR '20' qcust row, 成品廠商 as a qfact row.
        legacy("basic7000.csv", row(48) + row(48, "5", "門市", "7", "S01", "8", "台中店")
                + row(48, "5", "成品廠商", "7", "F01", "8", "好衣廠"));
        // Lists G1, whose name is then expected with a leading *.
        legacy("NETPRICE.csv", "'G1',0,'1','7'\r\n");
        // Two lines for the same goods G2 in different colours are expected to merge into one
        // qdetail row whose COLOR and COLORNO join their values with a full-width comma.
        legacy("ADETAIL.csv", row(17, "0", "F01", "1", "S1", "2", "G2", "3", "新款洋裝", "5", "洋裝", "7", "紅色", "8", "M", "16", "2024/01/05")
                + row(17, "0", "F01", "1", "S1", "2", "G2", "3", "新款洋裝", "5", "洋裝", "7", "藍色", "8", "M", "16", "2024/01/05"));
        MainTainManage mt = open();
        SQLiteDatabase db = Utilis.getDB(mt);
        // G1 and colour 03 are put on file before the conversion, so the test can see an existing
        // name marked and an existing colour renamed.
        db.execSQL("insert into qdetail(GOODSNO,GOODSNAME) values(?,?)", new Object[] { "G1", "舊款上衣" });
        db.execSQL("insert into qc_color(NO,TXT,PIC) values(?,?,?)", new Object[] { "03", "深灰", "0XFF404040" });
        db.close();
        mt = open(); // the screen reads the colours on file when it opens

        mt.findViewById(R.id.layout_transpd).performClick();
        db = Utilis.getDB(mt);
        assertEquals("1", one(db, "select count(*) from qc_type where GOODTYPE=?", "洋裝"));
        assertEquals("藍色", one(db, "select TXT from qc_color where NO=?", "02"));
        assertEquals("Levi's藍", one(db, "select TXT from qc_color where NO=?", "03"));   // renamed, a quote in the name
        assertEquals("綠色", one(db, "select TXT from qc_color where NO=?", "04"));      // a line with no fourth field
        assertEquals("王小明", one(db, "select CUSTNAME from qcust where TR='30' and CUSTNO=?", "M001"));
        assertEquals(95, num(db, "select DISCOUNT from qcust where CUSTNO=?", "M001"), 0.001);
        assertEquals("陳店員", one(db, "select CUSTNAME from qcust where TR='40' and CUSTNO=?", "E01"));
        assertEquals("台中店", one(db, "select CUSTNAME from qcust where TR='20' and CUSTNO=?", "S01"));
        assertEquals("好衣廠", one(db, "select FACTNAME from qfact where FACTNO=?", "F01"));
        assertEquals("*舊款上衣", one(db, "select GOODSNAME from qdetail where GOODSNO=?", "G1"));
        assertEquals("紅色，藍色/01，02", one(db, "select COLOR||'/'||COLORNO from qdetail where GOODSNO=?", "G2"));
        db.close();

        // the same files again: contacts and marks are not doubled
        mt.findViewById(R.id.layout_transin).performClick();
        mt.findViewById(R.id.layout_transpd).performClick();
        db = Utilis.getDB(mt);
        // A count of 1 after the second pass shows that store and factory rows are matched, not
        // appended; the goods name keeps a single *.
        assertEquals("1", one(db, "select count(*) from qcust where CUSTNO=?", "S01"));
        assertEquals("1", one(db, "select count(*) from qfact where FACTNO=?", "F01"));
        assertEquals("*舊款上衣", one(db, "select GOODSNAME from qdetail where GOODSNO=?", "G1"));
        db.close();

        // a short customer line: its file is rolled back whole, and the log says why
        legacy("basic1000.csv", row(56) + row(56, "6", "M002") + "'M003','短'\r\n");
        mt.findViewById(R.id.layout_transpd).performClick();
        db = Utilis.getDB(mt);
        // M002's line is complete on its own, so its absence shows the rollback also covers lines
        // before the failing one.
        assertEquals("0", one(db, "select count(*) from qcust where CUSTNO=?", "M002"));
        db.close();
        // The failure is logged under tag DB with the exception name, raised by the line that has
        // too few fields.
        assertTrue(ShadowLog.getLogsForTag("DB").stream().anyMatch(l -> l.msg.contains("ArrayIndexOutOfBounds")));
    }

    @Test
    public void legacyFormCodesMapToFormKinds() throws Exception {
        Host.install();
        String head = row(12);
        // Each pair is a legacy form code and the six-digit tail of its form number; the head
        // lines share customer, date and amounts apart from these.
        String[][] forms = { { "100", "000101" }, { "210", "000102" }, { "610", "000103" }, { "600", "000104" }, { "999", "000105" } };
        for (String[] f : forms)
            head += row(12, "0", "20240105", "1", "00", "2", "C01", "3", "客戶", "4", f[0], "5", "A0" + f[1],
                    "6", "001", "7", "2", "8", "10", "9", "800", "10", "1000", "11", "0");
        legacy("ADP000.csv", head);
        // Item lines are given only for codes 610 and 600, the two whose signs are compared below.
        String line = row(30);
        for (String[] f : new String[][] { { "610", "000103" }, { "600", "000104" } })
            line += row(30, "0", "20240105", "1", "00", "2", f[0], "3", "A0" + f[1], "7", "B1", "8", "G1-01-F", "9", "上衣",
                    "23", "2", "24", "800", "25", "400");
        legacy("ADP001.csv", line);
        legacy("TBDP000.csv", row(8) + row(8, "0", "S1", "1", "999", "2", "C01", "3", "客戶", "4", "2"));   // stock form of store S1
        legacy("TBDP001.csv", row(25) + row(25, "0", "G9-01-F", "1", "999", "2", "S1", "5", "G9", "20", "800"));
        MainTainManage mt = open();
        // G9 and its coded goods G9-01-F are put on file first, matching fields 5 and 0 of the
        // store's item line.
        sql(mt, "insert into qitems(GOODSNO,GOODSNOS) values('G9','G9-01-F')");
        mt.findViewById(R.id.layout_transpd).performClick();
        SQLiteDatabase db = Utilis.getDB(mt);
        // The store form is expected under a number starting S1132, and its item under the same
        // prefix with DEPTNO S1.
        assertEquals("1", one(db, "select count(*) from qhead where FORMNO like ?", "S1132%"));
        assertEquals("S1132", one(db, "select substr(FORMNO,1,5) from qitems where DEPTNO=?", "S1"));   // the store's form, as the head
        // Expected kinds: 100 gives 10, 210 gives 30, 610 and 600 give 20, 999 gives 31. In each
        // new FORMNO the fourth character is the first digit of the kind, and the six-digit tail
        // of the legacy number is kept.
        assertEquals("10", one(db, "select QKIND from qhead where FORMNO=?", "AA113000101"));
        assertEquals("30", one(db, "select QKIND from qhead where FORMNO=?", "AA133000102"));
        assertEquals("20", one(db, "select QKIND from qhead where FORMNO=?", "AA123000103"));
        assertEquals("20", one(db, "select QKIND from qhead where FORMNO=?", "AA123000104"));
        // Only the 999 form gets the prefix 00 instead of AA.
        assertEquals("31", one(db, "select QKIND from qhead where FORMNO=?", "00133000105"));
        // Code 600 makes the amounts negative while 610, of the same kind, keeps them positive:
        // ASUM is ±10, equal to field 8 of the head line, and SUBPRICE is ±800.
        assertEquals(-10, num(db, "select ASUM from qhead where FORMNO=?", "AA123000104"), 0.001);   // 600 = return
        assertEquals(10, num(db, "select ASUM from qhead where FORMNO=?", "AA123000103"), 0.001);
        assertEquals(-800, num(db, "select SUBPRICE from qitems where FORMNO=?", "AA123000104"), 0.001);
        assertEquals(800, num(db, "select SUBPRICE from qitems where FORMNO=?", "AA123000103"), 0.001);
        // The eight-digit date in field 0 is stored in ISO form with dashes.
        assertEquals("2024-01-05", one(db, "select FORMDATE from qhead where FORMNO=?", "AA113000101"));
        db.close();
    }

    @Test
    public void cloudUpAndDownloadRefuseWhenOffline() throws Exception {
        Host.install();
        MainTainManage mt = open();                      // standalone: SYS/IMPORT 3 = 0
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        mt.findViewById(R.id.layout_aapndn).performClick();
        mt.findViewById(R.id.layout_addpndn).performClick();
        // The same latest dialog before and after the clicks means neither button opened one.
        assertEquals(before, ShadowDialog.getLatestDialog());

        Utilis.putIni(mt, "SYS", "IMPORT", "1", 3);      // connected setting, but no network
        MainTainManage online = open();
        // Set after the screen opened and before the clicks, so the buttons find no active
        // network.
        shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        before = ShadowDialog.getLatestDialog();
        online.findViewById(R.id.layout_aapndn).performClick();
        online.findViewById(R.id.layout_addpndn).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Refusing while offline leaves the screen open rather than finishing it.
        assertFalse(online.isFinishing());
    }

    @Test
    public void yearEndRolloverArchivesLastYearAndCarriesItForwardOnce() throws Exception {
        Host.install();
        MainTainManage mt = open();
        // Years come from the current calendar, so the forms fall in last year and this year
        // whenever the test runs.
        int ty = Calendar.getInstance().get(Calendar.YEAR);
        String ly = "" + (ty - 1);
        SQLiteDatabase db = Utilis.getDB(mt);
        Object[][] heads = { { "L1", ly + "-03-01", 100 }, { "L2", ly + "-06-01", 200 }, { "T1", ty + "-01-02", 50 } };
        // forms() closes db, so each later check opens a new handle.
        forms(db, heads);

        mt.findViewById(R.id.layout_addyear).performClick();            // DEPT_SEND 7 = 0: not allowed
        db = Utilis.getDB(mt);
        // The archive table is named qhead_ followed by the year.
        assertFalse(mt.doesTableExist(db, "qhead_" + ly));
        db.close();

        Utilis.putIni(mt, "SYS", "DEPT_SEND", "1", 7);
        // Run twice so the test can check that the second run neither archives nor carries forward
        // again.
        for (int run = 0; run < 2; run++) {
            mt.findViewById(R.id.layout_addyear).performClick();
            // Host.idle(1500) gives each rollover time to finish before the next press.
            Host.idle(1500);
        }
        db = Utilis.getDB(mt);
        // Two rows, L1 and L2, not four, so the second run added nothing to the archive.
        assertEquals("2", one(db, "select count(*) from qhead_" + ly));
        assertEquals("1", one(db, "select count(*) from qhead where FORMDATE like ?", ly + "%"));   // only the carry-forward
        // The carry-forward is dated the last day of last year and has TR Y0; its ASUM 300 is 100
        // + 200, and UNIT30 2 counts the two single-unit lines.
        assertEquals("Y0", one(db, "select TR from qhead where FORMDATE=?", ly + "-12-31"));
        assertEquals(300, num(db, "select ASUM from qhead where FORMDATE=?", ly + "-12-31"), 0.001);
        assertEquals(2, num(db, "select UNIT30 from qitems where FORMDATE=?", ly + "-12-31"), 0.001);
        // T1, dated this year, stays in qhead.
        assertEquals("1", one(db, "select count(*) from qhead where FORMNO=?", "T1"));
        assertTrue(mt.doesTableExist(db, "qdetail_his"));
        db.close();
        // the backup of the database is offered for sending
        Intent chooser = shadowOf(mt).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void yearEndRolloverEarlyInTheNewYearArchivesLastYear() throws Exception {
        Host.install();
        MainTainManage mt = open();
        int ty = Calendar.getInstance().get(Calendar.YEAR);
        String ly = "" + (ty - 1);
        SQLiteDatabase db = Utilis.getDB(mt);
        // There are no forms this year yet, so the year archived still comes from the calendar,
        // not from the newest form on file.
        forms(db, new Object[][] { { "P1", (ty - 2) + "-05-01", 70 }, { "L1", ly + "-03-01", 100 } }); // none this year yet
        Utilis.putIni(mt, "SYS", "DEPT_SEND", "1", 7);
        mt.findViewById(R.id.layout_addyear).performClick();
        Host.idle(1500);
        db = Utilis.getDB(mt);
        assertEquals("L1", one(db, "select FORMNO from qhead_" + ly + " where FORMDATE=?", ly + "-03-01"));
        // ASUM 170 is 70 + 100, so the form from two years back is folded into the same
        // carry-forward.
        assertEquals(170, num(db, "select ASUM from qhead where FORMDATE=?", ly + "-12-31"), 0.001);
        db.close();
    }

    /** Settled forms of member C1 with one line of G1 each: { FORMNO, FORMDATE, ASUM }; closes db. */
    private static void forms(SQLiteDatabase db, Object[][] heads) {
        for (Object[] h : heads) {
            // Each head is a confirmed ('Y') form of kind 30 for member C1, with ASUM taken from
            // the third element of the row.
            db.execSQL("insert into qhead(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,DEPTNO,ASUM,ATOT)"
                    + " values('30','30',?,?,'Y','N','C1','王','5','A',?,1)", h);
            // Arrays.copyOf(h, 2) passes only FORMNO and FORMDATE because the item insert binds
            // two placeholders; each item is one unit of G1 at 100.
            db.execSQL("insert into qitems(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,DEPTNO,GOODSNO,UNITPRICE,UNIT30)"
                    + " values('30','30',?,?,'Y','N','C1','王','5','A','G1',100,1)", Arrays.copyOf(h, 2));
        }
        db.close();
    }

    @Test
    public void repairsRebuildLineCodesAndFormTotals() throws Exception {
        Host.install();
        MainTainManage mt = open();
        SQLiteDatabase db = Utilis.getDB(mt);
        // Colour numbers are joined with a full-width comma and sizes with a plain comma; the
        // repair is expected to copy both lists onto the item lines as COLORS and SIZES.
        db.execSQL("insert into qdetail(GOODSNO,COLORNO,COLOR,SIZE) values(?,?,?,?)", new Object[] { "G1", "01，02", "紅，藍", "S,M" });
        // HANDNO '+0' and ATOT 0 do not match the two lines below, which hold 3 and -1 units.
        db.execSQL("insert into qhead(QKIND,FORMNO,FORMDATE,HANDNO,ATOT) values('30','F1','2024-02-01','+0',0)");
        // GOODSNOS G101M lacks dashes; the repair rebuilds it from GOODSNO, COLOR and SIZE as
        // G1-01-M.
        db.execSQL("insert into qitems(QKIND,FORMNO,FORMDATE,GOODSNO,GOODSNOS,COLOR,SIZE,UNIT30) values('30','F1','2024-02-01','G1','G101M','01','M',3)");
        db.execSQL("insert into qitems(QKIND,FORMNO,FORMDATE,GOODSNO,GOODSNOS,COLOR,SIZE,UNIT30) values('30','F1','2024-02-01','G1','G1-02-S','02','S',-1)");
        db.close();
        mt.findViewById(R.id.layout_a).performClick();
        mt.findViewById(R.id.layout_searchpndn).performClick();
        db = Utilis.getDB(mt);
        assertEquals("紅，藍", one(db, "select COLORS from qitems where COLOR='01'"));
        assertEquals("S,M", one(db, "select SIZES from qitems where COLOR='01'"));
        assertEquals("G1-01-M", one(db, "select GOODSNOS from qitems where COLOR='01'"));
        assertEquals("G1-02-S", one(db, "select GOODSNOS from qitems where COLOR='02'"));
        // HANDNO becomes each line's units with a sign, joined by a space, and ATOT becomes their
        // sum, 3 + (-1) = 2.
        assertEquals("+3 -1", one(db, "select HANDNO from qhead where FORMNO='F1'"));
        assertEquals(2, num(db, "select ATOT from qhead where FORMNO='F1'"), 0.001);
        db.close();
    }
}
