/*
 * Drives the staff time clock end to end under Robolectric. at() shifts the default time zone so
 * the device clock reads a chosen day and minute, and open() and press() work the MainMenu clock
 * dialog. punch() reads the stored punch back from table qemp, where EMAIL holds the clock-in and
 * GMAIL the clock-out for a clerk (QEMPID) and a date (MOBIL). setUp must set the clock before
 * Host.install and before MainMenu is built, and tearDown restores the zone saved when the test
 * instance was created. The tests then follow a punch onto the QRep_05 attendance sheet, its
 * printed slip and its clerk picker.
 */
package com.example.pupumeow.test.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.QRep_05;
import com.example.pupumeow.test.lib.Utilis;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubs.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Staff time clock (MainMenu 打卡 dialog) and the attendance sheet QRep_05. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    /**
     * Captured when the test instance is created, before setUp calls at(), so tearDown can put
     * back the zone the JVM had; without it later tests would run on a shifted clock.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MainMenu menu;

    @Before
    public void setUp() throws Exception {
        // The clock is set first so that everything installed and built after it sees the 15th at
        // 09:05.
        at(15, 9, 5);
        Host.install();
        SQLiteDatabase db = Utilis.getDB(null);
        // Clerk 007 has to be on file before MainMenu is built; a number with no qcust row, such
        // as 999 in the second test, is refused.
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,MSN,STATE) values('40','007','小美','1','1')");
        db.close();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void clockInIsWrittenAndShownOnTheAttendanceSheet() throws Exception {
        AlertDialog d = open("007");
        // With no radio button touched, the neutral button records a clock-in, stored in EMAIL.
        press(d, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("09:05", punch("007", day(15), "EMAIL"));

        d = open("007");
        // radio2 with the negative button writes no punch and starts QRep_05 for the clerk typed.
        d.findViewById(R.id.radio2).performClick();
        press(d, AlertDialog.BUTTON_NEGATIVE);
        Intent report = shadowOf(menu).getNextStartedActivity();
        assertEquals(QRep_05.class.getName(), report.getComponent().getClassName());
        QRep_05 sheet = Robolectric.buildActivity(QRep_05.class, report).setup().get();
        Host.idle(200);
        assertTrue(Host.screen(sheet), Host.screen(sheet).contains("007/小美"));
        // Index 14 is the 15th because the list starts at day 1; the trailing space is the empty
        // clock-out cell.
        assertEquals("15 09:05 ", row(sheet, 14));   // not clocked out yet

        try (DeviceStandIn printer = new DeviceStandIn()) {   // 列印 to the receipt printer
            // SYS/BAR_IP field 4 carries the printer host and field 5 its port, so the sheet
            // prints to the socket the printer object listens on.
            Utilis.putIni(sheet, "SYS", "BAR_IP", "127.0.0.1", 4);
            Utilis.putIni(sheet, "SYS", "BAR_IP", "" + printer.port(), 5);
            sheet.findViewById(R.id.btn_rprint).performClick();
            printer.received(1, 3000);
            String slip = printer.text();
            // The heading uses the year and month of the ISO date with the dash turned into a
            // slash, so "yyyy-MM" becomes "yyyy/MM".
            assertTrue(slip, slip.contains("007/小美 " + day(15).substring(0, 7).replace('-', '/') + " 打卡紀錄"));
            assertTrue(slip, slip.contains("AZ,80,") && slip.contains(",09:05"));
        }
    }

    @Test
    public void punchBefore6amBelongsToThePreviousDayAndIsNotRepeated() {
        at(14, 22, 30);
        AlertDialog d = open("007");
        d.findViewById(R.id.radio0).performClick();          // 上班 at 22:30
        press(d, AlertDialog.BUTTON_NEUTRAL);
        at(15, 2, 30);
        d = open("007");
        d.findViewById(R.id.radio1).performClick();          // 下班 at 02:30 next morning
        press(d, AlertDialog.BUTTON_NEUTRAL);
        // Both punches are filed under the 14th: the 02:30 clock-out comes before 06:00 and so
        // belongs to the night that began the day before.
        assertEquals("22:30", punch("007", day(14), "EMAIL"));
        assertEquals("02:30", punch("007", day(14), "GMAIL"));

        at(15, 5, 59);                                        // a second 下班 the same night is refused
        d = open("007");
        d.findViewById(R.id.radio1).performClick();
        press(d, AlertDialog.BUTTON_NEUTRAL);
        // Still 02:30, so the refused punch leaves the stored clock-out untouched; punch() would
        // also fail if a second row for the 14th had been written.
        assertEquals("02:30", punch("007", day(14), "GMAIL"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已打過卡"));

        at(15, 6, 0);                                         // from 06:00 it is the new day
        d = open("007");
        d.findViewById(R.id.radio0).performClick();
        press(d, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("06:00", punch("007", day(15), "EMAIL"));

        d = open("999");                                      // no such clerk: nothing written
        press(d, AlertDialog.BUTTON_NEUTRAL);
        // punch() returns null when qemp has no row for the clerk and day.
        assertEquals(null, punch("999", day(15), "EMAIL"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("打卡失敗"));
    }

    @Test
    public void sheetOpensWithEmptyTrailingCompanyFieldsAndPicksTheClerkShown() {
        Utilis.putIni(menu, "USER", "COMPANY", "", 9);       // the last company field left empty
        SQLiteDatabase db = Utilis.getDB(null);
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,MSN,STATE) values('40','008','小華','1','1')");
        db.close();
        // Clerk 008 is added after MainMenu was built; the sheet's picker lists it at position 1,
        // after 007.
        AlertDialog d = open("007");
        d.findViewById(R.id.radio2).performClick();
        press(d, AlertDialog.BUTTON_NEGATIVE);
        QRep_05 sheet = Robolectric.buildActivity(QRep_05.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        TextView who = (TextView) sheet.findViewById(R.id.text_duration);

        who.performClick();                                   // pick 008, OK
        Host.pick(1);
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("008/小華", who.getText().toString());
        who.performClick();                                   // again: 007 shown checked, OK
        Host.idle(100);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, pick.getListView().getCheckedItemPosition());
        // Accepting with no new pick applies the checked entry, which is why the label goes back
        // to 007.
        press(pick, AlertDialog.BUTTON_POSITIVE);
        assertEquals("007/小美", who.getText().toString());
    }

    /** MainMenu's 打卡 button, then the clerk number typed and confirmed with the keyboard's Done. */
    private AlertDialog open(String clerk) {
        menu.findViewById(R.id.btn_clockx).performClick();
        // Host.idle(100) lets work posted by the click run before the newest dialog is fetched.
        Host.idle(100);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText who = (EditText) d.findViewById(R.id.text_who);
        who.setText(clerk);
        who.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return d;
    }

    /** Row n of the sheet as shown: day, clock-in, clock-out of the left half. */
    private static String row(QRep_05 sheet, int n) {
        ListView list = (ListView) sheet.findViewById(R.id.list_clockitem);
        View v = list.getAdapter().getView(n, null, list);
        // Only the first two characters of the day cell are kept, so the 15th reads "15"; the
        // three parts are joined with single spaces, so an empty clock-out leaves a trailing
        // space.
        return ((TextView) v.findViewById(R.id.text_lla)).getText().toString().substring(0, 2) + " "
                + ((TextView) v.findViewById(R.id.text_llu)).getText() + " " + ((TextView) v.findViewById(R.id.text_lld)).getText();
    }

    private static void press(AlertDialog d, int button) {
        // Every press idles 100 ms so that work the click posts to the main looper has run before
        // the assertions look.
        d.getButton(button).performClick();
        Host.idle(100);
    }

    private static String punch(String clerk, String date, String column) {
        SQLiteDatabase db = Utilis.getDB(null);
        // The column name is spliced into the SQL because only values can be bound; the clerk and
        // the date are bound as arguments.
        Cursor cs = db.rawQuery("select " + column + " from qemp where QEMPID=? and MOBIL=?", new String[]{clerk, date});
        String v = cs.moveToFirst() ? cs.getString(0) : null;
        // Checked after reading, so a duplicate punch row for the same clerk and day fails the
        // test instead of passing on the first match.
        assertTrue("one row per clerk and day", cs.getCount() <= 1);
        cs.close();
        db.close();
        return v;
    }

    private static String day(int dayOfMonth) {
        // Today's UTC date with the day of month replaced, in ISO yyyy-MM-dd form, the form
        // compared against MOBIL; days 14 and 15 exist in every month, so withDayOfMonth does not
        // throw for the days used here.
        return LocalDate.now(ZoneOffset.UTC).withDayOfMonth(dayOfMonth).toString();
    }

    /** The device clock reads hh:mm on the given day of this month (through the default time zone). */
    private static void at(int dayOfMonth, int hh, int mm) {
        // The wanted wall time is built in UTC, and its difference from the real current instant
        // becomes the raw offset of the new default zone, so local time now reads that wall time.
        // Example: with real time the 14th at 09:00 UTC, at(15, 9, 5) gives an offset of 24 h 5
        // min, 86,700,000 ms, and the device reads the 15th at 09:05.
        long wall = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(dayOfMonth).atTime(hh, mm)
                .toInstant(ZoneOffset.UTC).toEpochMilli();
        TimeZone.setDefault(new SimpleTimeZone((int) (wall - System.currentTimeMillis()), "clock"));
    }
}
