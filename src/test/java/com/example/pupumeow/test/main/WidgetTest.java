/*
 * Tests the home-screen widget provider and its update service.
 * ShadowAppWidgetManager.createWidget runs the provider's onUpdate, which sets up the shortcuts,
 * starts UpdateService and schedules a repeating alarm. assertShortcuts clicks each button and
 * reads the started intent from the application. The same checks are run on the RemoteViews the
 * service builds, read through reflection, and onDeleted must cancel the alarm. Host.prepare is
 * used here instead of Host.install.
 */
package com.example.pupumeow.test.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.KeySet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget and its refresh service. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static Intent click(View root, int id) {
        root.findViewById(id).performClick();
        // Shortcut intents are read from the application, not from an activity, because the widget
        // has no activity of its own.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    private static void assertShortcuts(View v) {
        assertEquals(MainMenu.class.getName(), click(v, R.id.widget_btn_icon).getComponent().getClassName());
        Intent search = click(v, R.id.widget_btn_search);
        assertEquals(ManageItem.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra(KeySet.WIDGET, false));
        // The fallback of 0 differs from 106, so a missing KEY_SEARCH extra fails.
        assertEquals(106, search.getIntExtra(KeySet.KEY_SEARCH, 0));
        Intent add = click(v, R.id.widget_btn_add);
        assertEquals(AItem.class.getName(), add.getComponent().getClassName());
        // AItem receives its action inside a bundle named LatoosWidget, not as a plain extra.
        assertEquals("wordmanage", add.getBundleExtra("LatoosWidget").getString("action"));
    }

    @Test
    public void widgetShowsThreeShortcutsAndRefreshesEveryTenMinutes() throws Exception {
        Host.prepare();
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(ctx));
        // createWidget inflates widgetview and calls the provider's onUpdate for the new id.
        int id = wm.createWidget(Widget.class, R.layout.widgetview);
        assertShortcuts(wm.getViewFor(id));

        // onUpdate asks for the service now and sets the ten-minute alarm
        Intent svc = shadowOf((Application) ctx).getNextStartedService();
        assertEquals(Widget.UpdateService.class.getName(), svc.getComponent().getClassName());
        ShadowAlarmManager am = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        // Ten minutes is 10 × 60 × 1000 = 600000 milliseconds, the interval of the repeating
        // alarm.
        assertEquals(10 * 60 * 1000, alarm.interval);

        // the service rebuilds the same shortcuts on every widget of the provider
        // (the host's widget manager keeps no updates by ComponentName: apply what the service pushed)
        Widget.UpdateService us = Robolectric.buildService(Widget.UpdateService.class, svc).create().startCommand(0, 1).get();
        // views is a private field, so reflection is the only way to read what the service pushed.
        java.lang.reflect.Field f = Widget.UpdateService.class.getDeclaredField("views");
        f.setAccessible(true);
        assertShortcuts(((RemoteViews) f.get(us)).apply(ctx, new FrameLayout(ctx)));

        // removing the widget stops the alarm
        new Widget().onDeleted(ctx, new int[] { id });
        // No alarm is left scheduled once the widget is deleted.
        assertNull(am.peekNextScheduledAlarm());
    }
}
