/*
 * Covers the settings screen, the registration dialog and the password gate. Each test calls
 * Host.install itself, then steers which branch runs by writing settings directly through
 * Utilis.putIni, AppUtil.initPref_err or Utilis.setStringSet. tap() finds a preference by key and
 * clicks it the way the preference list does, and the dialogs are read back through ShadowDialog
 * and ShadowToast.
 */
package com.example.pupumeow.test.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.Shop;
import com.example.pupumeow.test.lib.AppUtil;
import com.example.pupumeow.test.lib.SysSetup;
import com.example.pupumeow.test.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Settings (Setup), registration, and the password gate (APassword). */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * Setup is reached the way a user reaches it: the settings button on MainMenu, then Shop.open
     * is given the menu and Setup.class.
     */
    private static Setup openSetup() {
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        m.findViewById(R.id.btn_setting).performClick();
        return Shop.open(m, Setup.class);
    }

    /** Taps a preference row the way the list does. */
    private static void tap(Setup s, String key) {
        // The root adapter lists the preferences in row order, so its index n is the position
        // passed to onItemClick, and the preference's own click handling runs.
        PreferenceScreen ps = s.getPreferenceScreen();
        android.widget.ListAdapter a = ps.getRootAdapter();
        for (int n = 0; n < a.getCount(); n++) {
            Object p = a.getItem(n);
            if (p instanceof android.preference.Preference && key.equals(((android.preference.Preference) p).getKey())) {
                ps.onItemClick(s.getListView(), null, n, n);
                Host.idle(100);
                return;
            }
        }
        // A missing key fails with a clear message instead of a silent no-op.
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void settingsOpenSystemSettingsOnlyForManager() throws Exception {
        Host.install();
        Setup s = openSetup();
        // With the rights set up by Host.install, key_setup starts SysSetup.
        tap(s, "key_setup");
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(SysSetup.class.getName(), i.getComponent().getClassName());

        // Slot 5 of SYS/DEPT is set to "1", which the test treats as clerk rights.
        Utilis.putIni(s, "SYS", "DEPT", "1", 5);   // clerk rights
        tap(s, "key_setup");
        // The earlier SysSetup intent was already consumed, so null here means the second tap
        // started nothing.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void registrationNotOfferedEarlyInTrialAndWrongCodeRefusedNearExpiry() throws Exception {
        Host.install();
        Setup s = openSetup();
        // Right after install the trial has only just started, so the row answers with a toast
        // instead of the registration dialog.
        tap(s, "key_reg");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("無需註冊"));

        // 60 days into the trial (the app's own trial start, dated back): 7 days left, registration offered
        AppUtil.initPref_err(s, "", Utilis.addDate(Utilis.getCurrentDate(), -60), 1);
        // The last limit time is recorded now so the test can later prove that the wrong codes
        // left it unchanged.
        String last = Utilis.getStringSet(s, "pref_limit_time_last", "");
        // Both a too-short and a too-long code are tried, and each must get the same answer.
        for (String wrong : new String[] { "123", "1234567890123" }) {
            tap(s, "key_reg");
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.edtReg)).setText(wrong);
            // The neutral button submits the code, and the answer arrives as a new dialog that
            // replaces the latest one.
            d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            Host.idle(100);
            AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
            // The wrong code is used as the assertion message, so a failure shows which input was
            // accepted.
            assertEquals(wrong, s.getString(R.string.sys_msg_reg_plzinput),
                    shadowOf(answer).getMessage().toString());
            // The answer is closed before the next round, so the next tap opens a fresh
            // registration dialog.
            answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // pay_state still 0 and an unchanged limit time together show that nothing was registered.
        assertEquals(0, Utilis.getIntSet(s, "pay_state", 0));
        assertEquals(last, Utilis.getStringSet(s, "pref_limit_time_last", ""));
    }

    @Test
    public void passwordGateLetsOnlyTheRightPasswordIn() throws Exception {
        Host.install();
        // A bare Activity is used only as a Context, so the password is stored before MainMenu is
        // built and sees it during setup.
        Activity ctx = Robolectric.buildActivity(Activity.class).get();
        Utilis.setStringSet(ctx, "password_preference", "4321");

        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        // With a password set, MainMenu asks for it during setup through a request with code 1001.
        IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
        assertNotNull(req);
        assertEquals(1001, req.requestCode);
        APassword p = Robolectric.buildActivity(APassword.class, req.intent).setup().get();
        EditText ed = p.findViewById(R.id.edt_password);
        ed.setText("1111");
        p.findViewById(R.id.btn_pass_ok).performClick();
        // After a wrong password the gate stays open, shows pass_wrong and keeps RESULT_CANCELED.
        assertFalse(p.isFinishing());
        assertEquals(p.getString(R.string.pass_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        ed.setText("4321");
        p.findViewById(R.id.btn_pass_ok).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Forwarding the OK result to the menu under its original request intent leaves the menu
        // running.
        shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertFalse(m.isFinishing());

        // cancel at the gate closes the program
        MainMenu m2 = Robolectric.buildActivity(MainMenu.class).setup().get();
        IntentForResult req2 = shadowOf(m2).getNextStartedActivityForResult();
        APassword p2 = Robolectric.buildActivity(APassword.class, req2.intent).setup().get();
        p2.findViewById(R.id.btn_pass_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p2).getResultCode());
        // Forwarding the cancelled result makes MainMenu finish, which closes the program.
        shadowOf(m2).receiveResult(req2.intent, shadowOf(p2).getResultCode(), null);
        assertTrue(m2.isFinishing());
    }
}
