package com.example.pupumeow.test;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Run by Start (not a test): starts the stand-ins, installs, points the settings at the stand-ins, launches the Activity named in start.args, prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        String name = args[0].isEmpty() ? "MainMenu" : args[0];
        stubs.CloudHost.start();
        stubs.DeviceStandIn devices = new stubs.DeviceStandIn();
        stubs.DeviceStandIn drawer = new stubs.DeviceStandIn(9600); // QPosSave kicks the drawer only on port 9600 or 9100
        Host.install();
        // the user's settings point the app at the stand-ins: the cloud host (online) and the printers/cash drawer
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        String[] cloud = {"127.0.0.1", "shop", "1", "shop", "shop"};
        for (int n = 1; n <= cloud.length; n++) com.example.pupumeow.test.lib.Utilis.putIni(ctx, "SYS", "IMPORT", cloud[n - 1], n);
        for (int n = 2; n <= 6; n += 2) {
            com.example.pupumeow.test.lib.Utilis.putIni(ctx, "SYS", "BAR_IP", "127.0.0.1", n);
            com.example.pupumeow.test.lib.Utilis.putIni(ctx, "SYS", "BAR_IP", "" + (n == 6 ? drawer : devices).port(), n + 1);
        }
        Class<?> cls = null;
        for (String pkg : new String[] {"main", "lib", "code"}) {
            try { cls = Class.forName("com.example.pupumeow.test." + pkg + "." + name); break; } catch (ClassNotFoundException e) { }
        }
        if (cls == null) throw new IllegalArgumentException("no Activity " + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            if (kv[1].matches("-?\\d{1,9}")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        @SuppressWarnings("unchecked")
        Activity a = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
        Host.idle(500);
        System.out.println(Host.screen(a));
        if (!devices.text().isEmpty()) System.out.println("-- printers received --\n" + devices.text());
        if (!drawer.text().isEmpty()) System.out.println("-- cash drawer kicked --");
    }
}
