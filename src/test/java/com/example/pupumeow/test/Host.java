package com.example.pupumeow.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.pupumeow.test.main.MainMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The host's part, as a device and its user do it: storage, permission, first-start install. */
public final class Host {
    private Host() {}

    /** External storage is mounted and ignores case on a device: make cwbuyer an alias of CWBuyer; grant storage access. */
    public static File prepare() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ext = Environment.getExternalStorageDirectory();
        ext.mkdirs();
        Path lower = ext.toPath().resolve("cwbuyer");
        if (!Files.exists(lower, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(lower, Paths.get("CWBuyer"));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return ext;
    }

    /** Runs the main looper (and the app's worker threads) until nothing is pending or the time is up. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
    }

    /** First start: MainMenu offers the install; the user takes "全新的安裝" then "確定". */
    public static void install() throws Exception {
        prepare();
        ActivityController<MainMenu> c = Robolectric.buildActivity(MainMenu.class).setup();
        pick(0);
        pick(1);
        File ini = new File(Environment.getExternalStorageDirectory(), "CWBuyer/para/ini.sdb");
        long end = System.currentTimeMillis() + 30000;
        Dialog progress = ShadowDialog.getLatestDialog();
        while (System.currentTimeMillis() < end && (progress != null && progress.isShowing() || !ini.exists())) {
            idle(200);
        }
        c.pause().stop().destroy();
    }

    /** One goods G001 (one colour and size, prices P0..P5 = 100..500) in the goods master, as AItem saves it. */
    public static void goods(android.content.Context ctx) {
        android.database.sqlite.SQLiteDatabase db = com.example.pupumeow.test.lib.Utilis.getDB(ctx);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("TR", 1004); v.put("SUPPLY", "K001"); v.put("SOURCENO", "S1"); v.put("GOODSNO", "G001");
        v.put("GOODSNAME", "T恤"); v.put("GOODSTYPE", "1"); v.put("BATCH", "B1"); v.put("UNIT", 1);
        v.put("P0", 100); v.put("P1", 200); v.put("P2", 300); v.put("P3", 400); v.put("P4", 450); v.put("P5", 500);
        v.put("COLORNO", "00"); v.put("COLOR", "混色"); v.put("SIZE", "F"); v.put("INLIST", "0");
        v.put("CREATEDATETIME", com.example.pupumeow.test.lib.Utilis.getCurrentDateDB());
        db.insert("qdetail", null, v);
        db.close();
    }

    /** Picks item n of the list dialog on screen. */
    public static void pick(int n) {
        idle(100);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(d).clickOnItem(n);
        idle(100);
    }

    /** The screen as text: title, then each visible view's text; then any dialog on top. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder("== " + a.getTitle() + "\n");
        dump(a.getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("-- dialog --\n");
            dump(d.getWindow().getDecorView(), sb);
            try {
                for (CharSequence item : shadowOf((AlertDialog) d).getItems()) sb.append("* ").append(item).append('\n');
            } catch (RuntimeException noItemList) {
                // a dialog with its own view (date picker, form): its views are printed above
            }
        }
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(v instanceof EditText ? "[" + t + "]" : t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb);
        }
    }
}
