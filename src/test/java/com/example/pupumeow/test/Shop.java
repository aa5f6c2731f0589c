package com.example.pupumeow.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.pupumeow.test.lib.QPosSave;
import com.example.pupumeow.test.lib.Utilis;
import com.example.pupumeow.test.main.APos;
import com.example.pupumeow.test.main.MainMenu;
import com.example.pupumeow.test.main.ManageItem;
import com.example.pupumeow.test.main.StockManage;

import org.robolectric.Robolectric;

/** Steps the test classes share: the screen the code started, the main DB read and written, the goods master. */
public final class Shop {
    private Shop() {}

    /** The Activity {@code from} started, checked to be a {@code cls}, set up. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getLocalClassName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** What a finished Activity answered its caller with RESULT_OK. */
    public static Intent result(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    /** MainMenu → 採購/庫存 (StockManage) → row 1 → ManageItem. */
    public static ManageItem manageItem() {
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        m.findViewById(R.id.layout_csetting).performClick();
        StockManage s = open(m, StockManage.class);
        shadowOf((ListView) s.findViewById(R.id.listview)).performItemClick(1);
        return open(s, ManageItem.class);
    }

    /** Types text into the form screen's entry line and presses Enter. */
    public static void key(APos a, String text) {
        EditText in = a.findViewById(R.id.edIn);
        in.setText(text);
        in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.idle(100);
    }

    /** The form screen's "+": checkout (QPosSave) paid in cash, not printed; its answer goes back to the form screen. */
    public static void payCash(APos a) {
        key(a, "+");
        Intent c = shadowOf(a).getNextStartedActivity();
        QPosSave s = Robolectric.buildActivity(QPosSave.class, c).setup().get();
        s.findViewById(R.id.now_icash).performClick();
        s.findViewById(R.id.now_save).performClick();
        Host.pick(5); // 不印
        shadowOf(a).receiveResult(c, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    /** A photo as a camera or gallery leaves it: a red 60 x 80 JPEG. */
    public static void jpeg(java.io.File f) throws java.io.IOException {
        f.getParentFile().mkdirs();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o); }
    }

    /** The rows of a query on the main DB: columns joined by ";", rows by "|", a whole number's ".0" left off. */
    public static String q(Context ctx, String sql, String... args) {
        SQLiteDatabase db = Utilis.getDB(ctx);
        Cursor c = db.rawQuery(sql, args);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            if (sb.length() > 0) sb.append('|');
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? ";" : "").append(String.valueOf(c.getString(i)).replaceAll("\\.0$", ""));
        }
        c.close();
        db.close();
        return sb.toString();
    }

    /** The first column of the first row of a query on the main DB, or null when there is no row. */
    public static String one(Context ctx, String sql, String... args) {
        SQLiteDatabase db = Utilis.getDB(ctx);
        Cursor c = db.rawQuery(sql, args);
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return s;
    }

    public static void sql(Context ctx, String sql, Object... args) {
        SQLiteDatabase db = Utilis.getDB(ctx);
        db.execSQL(sql, args);
        db.close();
    }
}
