/*
 * Checks MainMenu's first start. Host.install() lays down the seed files and starts a trial, and
 * the menu then shows its title and entries. In the second test a directory blocks one path of the
 * seed copy, the install dialogs are answered with Host.pick, and the install must be offered
 * again once the block is removed.
 */
package com.example.pupumeow.test.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.lib.Utilis;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void firstStartInstallsSeedStartsTrialAndShowsMenu() throws Exception {
        Host.install();
        File ext = Environment.getExternalStorageDirectory();
        // After install, both the ini database and the data database are expected under external
        // storage.
        assertTrue(new File(ext, "CWBuyer/para/ini.sdb").exists());
        assertTrue(new File(ext, "cwbuyer/data/20123/cwbuyer.sdb").exists());

        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        String screen = Host.screen(m);
        assertTrue(screen, m.getTitle().toString().contains("試用期限"));
        assertTrue(screen, screen.contains("銷貨開單") && screen.contains("應收帳款"));
        // The version field of the built menu is read directly.
        assertEquals(55, m.CWVersion);
        // the licence copy in the ini mirrors the trial, and a second start stays inside the trial
        assertEquals(Utilis.getStringSet(m, "pref_limit_time_last", ""), Utilis.getIni(m, "SYS", "IMEI", 6));
        MainMenu again = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertTrue(again.getTitle().toString().contains("試用期限"));
    }

    @Test
    public void failedInstallIsOfferedAgainAndTheInstalledMenuListsTheReceivables() throws Exception {
        File ext = Host.prepare();
        File blocked = new File(ext, "cwbuyer_img_wash");             // the seed's copy can't be written
        blocked.mkdirs();
        org.robolectric.android.controller.ActivityController<MainMenu> c = Robolectric.buildActivity(MainMenu.class).setup();
        // The two picks answer the install prompts, and Host.idle(4000) gives the copy time to run
        // and fail on the blocked path.
        Host.pick(0);
        Host.pick(1);
        Host.idle(4000);
        File ini = new File(ext, "CWBuyer/para/ini.sdb");
        // No ini.sdb is left after the failed copy.
        assertFalse(ini.exists());
        blocked.delete();
        Host.pick(0);                                                  // the install is offered again
        Host.pick(1);
        Host.idle(4000);
        // With the block gone, the repeated answers complete the install.
        assertTrue(ini.exists());
        String screen = Host.screen(c.get());                          // the menu as a later start shows it
        assertTrue(screen, screen.contains("試用期限") && screen.contains("本月"));
    }
}
