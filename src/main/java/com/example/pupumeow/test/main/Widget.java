/*
 * Keeps a home-screen widget's three buttons wired to app screens. The icon opens MainMenu, the
 * search button opens ManageItem with search extras, and the add button opens AItem with a nested
 * bundle. The provider builds these click targets in onUpdate, and the nested UpdateService
 * rebuilds the same RemoteViews and pushes them to every instance whenever it is started.
 * registerService schedules those starts through an inexact repeating alarm whose PendingIntent is
 * kept in the static serviceIntent. onEnabled and onUpdate set that alarm up, and onDeleted
 * cancels it through removeService once the last instance is gone.
 */
package com.example.pupumeow.test.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.KeySet;

public class Widget extends AppWidgetProvider {
	// log tag use for debug
	public static final String TAG = "latoos";
	/**
	 * Held only while skin and keyLang are read in onUpdate, then cleared.
	 */
	private SharedPreferences sp;
	private Context mycontext;
	private String skin = "blue";
	private String keyLang = "zh";
	// root view for widget
	private static RemoteViews views;

	// handler for multi thread
	Handler handler = new Handler();

	// register update service
	@Override
	public void onEnabled(Context context) {
		UpdateService.registerService(context);
		super.onEnabled(context);
	}

	// stop update service
	@Override
	public void onDisabled(Context context) {
		context.stopService(new Intent(context, UpdateService.class));
		super.onDisabled(context);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.e(TAG, "Widget onUpdate");
		final int N = appWidgetIds.length;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		skin = sp.getString("keyWSkin","blue");
		keyLang = sp.getString("keyLang","zh");

		mycontext = context;
		sp = null;

		if (skin == null) {
			skin = "blue";
		}
		ComponentName thisWidget = new ComponentName(context, Widget.class);
		// Re-registering cancels any previous alarm first, so repeated onUpdate calls keep a
		// single schedule. startService also refreshes the widget at once instead of waiting for
		// the first alarm.
		UpdateService.registerService(context);
		context.startService(new Intent(context, UpdateService.class));

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			// Each instance gets a fresh RemoteViews, which is kept in the static views field.
			views = new RemoteViews(context.getPackageName(), R.layout.widgetview);

			// Widget跳轉MainMenu
			try {
				Intent intent = new Intent(context,MainMenu.class);
				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same Intent, and
				// Android 12 and later require a mutability flag such as FLAG_IMMUTABLE. All three
				// buttons use request code 0, but their PendingIntents stay distinct because each
				// Intent names a different activity class.
				PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				views.setOnClickPendingIntent(R.id.widget_btn_icon, pi);

			} catch (Exception e) {
			}

			// 點搜尋圖示, 跳出搜尋
			try {
				Intent intent1 = new Intent(mycontext, ManageItem.class);
				intent1.putExtra(KeySet.WIDGET, true);
				intent1.putExtra(KeySet.KEY_SEARCH, 106);
				PendingIntent pendingintent1 = PendingIntent.getActivity(mycontext,0,intent1, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				views.setOnClickPendingIntent(R.id.widget_btn_search, pendingintent1);

			} catch (Exception e) {
			}

			// 點新增圖示
			try {
				Bundle bundle3 = new Bundle();
				bundle3.putString("action", "wordmanage");
				Intent intent3 = new Intent(mycontext, AItem.class);
				// The action string travels inside a Bundle stored under the LatoosWidget key, not
				// as a top-level extra.
				intent3.putExtra("LatoosWidget", bundle3);
				intent3.putExtra(KeySet.WIDGET,true);
				PendingIntent pendingintent3 = PendingIntent
						.getActivity(mycontext, 0, intent3, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				views.setOnClickPendingIntent(R.id.widget_btn_add,
						pendingintent3);
			} catch (Exception e) {
			}
			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Runs on every deletion, not just the last. It stops the service and cancels the refresh
		// alarm only once no instances remain.
		Log.e("engking", "Widget onDelete");
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget.class));
		int left = ids.length;
		// Counts the installed ids that are not in the deleted set. For example, with installed
		// ids {5, 7} and {7} being deleted, left falls from 2 to 1 and the service is kept;
		// deleting both brings it to 0.
		for (int id : ids) for (int gone : appWidgetIds) if (id == gone) left--;
		if (left == 0) {
			context.stopService(new Intent(context, UpdateService.class));
			UpdateService.removeService(context);
		}
		super.onDeleted(context, appWidgetIds);
	}

	public final static class UpdateService extends Service {
		private Context mycontext;
		private SharedPreferences sp;
		private String skin = "blue";
		Handler handler = new Handler();
		Handler handler2 = new Handler();
		/**
		 * Shared by registerService and removeService. Being static, it lasts only as long as the
		 * process; after a restart it is null until one of them sets it again.
		 */
		public static PendingIntent serviceIntent = null;
		private AppWidgetManager manager;
		private ComponentName thisWidget;
		private RemoteViews views;
		SQLiteDatabase db = null;
		Cursor c = null;

		public static void registerService(Context context) {
			// get AlarmManager system service
			AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
			// cancel service if exist
			if (serviceIntent != null) {
				am.cancel(serviceIntent);
			}
			// create service intent if not exist
			if (serviceIntent == null) {
				Intent intent = new Intent(context, UpdateService.class);
				serviceIntent = PendingIntent
						.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}
			// The first start fires 600000 ms (10 minutes) after now, then about every 10 minutes.
			// The inexact schedule lets the system batch wakeups, and ELAPSED_REALTIME_WAKEUP
			// wakes the device if it is asleep.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10 * 60 * 1000, 10 * 60 * 1000, serviceIntent);
		}

		@Override
		public void onCreate() {
			super.onCreate();
			Log.e("engking", "Service onCreate");
			mycontext = this;
			if (skin == null) {
				skin = "blue";
			}

            // Built here and rebuilt at the start of every onStart, so each push carries only
            // that run's click targets.
            views = new RemoteViews(this.getPackageName(), R.layout.widgetview);
            thisWidget = new ComponentName(this, Widget.class);
			manager = AppWidgetManager.getInstance(this);

		}

		@Override
		public IBinder onBind(Intent intent) {
			// Only started, never bound, so there is no binder to return.
			return null;
		}

		/**
		 * Cancels the alarm, looking up its PendingIntent if this process did not register it.
		 * Clearing the field makes the next registration build a new PendingIntent.
		 */
		public static void removeService(Context context) {
			if (serviceIntent == null) {
				// FLAG_NO_CREATE returns null instead of creating a PendingIntent when none
				// matches, so nothing is cancelled if no alarm was ever set.
				serviceIntent = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			}
			if (serviceIntent != null) {
				AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
				am.cancel(serviceIntent);
				serviceIntent = null;
			}
		}

		/**
		 * The default onStartCommand forwards every start, including each alarm firing, to this
		 * method.
		 */
		@Override
		public void onStart(Intent intent, int startId) {

            views = new RemoteViews(this.getPackageName(), R.layout.widgetview);
            sp = PreferenceManager.getDefaultSharedPreferences(this);
            // The default here is an empty string, so the null check below applies only if a null
            // was stored.
            skin = sp.getString("keyWSkin","");
            sp=null;
			if (skin == null) {
				skin = "blue";
			}
			try {
                Intent newIntent = new Intent(mycontext, MainMenu.class);
                PendingIntent pi = PendingIntent.getActivity(mycontext, 0, newIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_btn_icon, pi);
			} catch (Exception e) {
			}

			// 點搜尋圖示, 跳出搜尋
			try {
                Intent intent1 = new Intent(mycontext, ManageItem.class);
                intent1.putExtra(KeySet.WIDGET, true);
                intent1.putExtra(KeySet.KEY_SEARCH, 106);
                PendingIntent pendingintent1 = PendingIntent.getActivity(mycontext, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_btn_search, pendingintent1);
			} catch (Exception e) {
			}

            // 點新增圖示
            try {
                Bundle bundle3 = new Bundle();
                bundle3.putString("action", "wordmanage");
                Intent intent3 = new Intent(mycontext, AItem.class);
                intent3.putExtra("LatoosWidget", bundle3);
                intent3.putExtra(KeySet.WIDGET,true);
                PendingIntent pendingintent3 = PendingIntent.getActivity(mycontext, 0, intent3, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_btn_add, pendingintent3);
            } catch (Exception e) {
            }
			try {
                // Passing the ComponentName updates every instance of this provider at once. Any
                // failure is swallowed, and the next alarm retries.
                manager.updateAppWidget(thisWidget, views);
			} catch (Exception e) {
			}
		}

		@Override
		public void onDestroy() {
			Log.e("engking", "widget onDestroy");
			getBaseContext().stopService(new Intent(getBaseContext(),UpdateService.class));
			super.onDestroy();
		}
	}
}
