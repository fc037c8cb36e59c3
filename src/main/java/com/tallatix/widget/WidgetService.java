/*
 * Started service that rebuilds the RemoteViews of the widgets named in its start intent and
 * pushes them through AppWidgetManager. An ACTION extra of 1 targets the single id in
 * EXTRA_APPWIDGET_ID; anything else targets the EXTRA_APPWIDGET_IDS array, and REFRESH_LIST also
 * makes the list widgets reload their rows. Each start first makes sure WidgetClockService is
 * running. The views read preferences, NotificationStore and WidgetProvider.expanded when they are
 * built, so a widget changes only when this service is started again.
 */
package com.tallatix.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.tallatix.LayoutIds;
import com.tallatix.LockscreenPrefs;
import com.tallatix.ViewIds;
import com.tallatix.utils.ClockFormatter;

/**
 * Fills the widgets WidgetProvider asks for: clock, notification count, "clear all" and the
 * notification list (NotificationRemoteViewService). The list shows only while the widget is
 * expanded. It also keeps WidgetClockService running for the minute ticks.
 */
public class WidgetService extends Service {
	public static boolean enabled = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// isRunning is WidgetClockService's static flag; while it is set, no new start is
		// requested.
		if (!WidgetClockService.isRunning) {
			startService(new Intent(this, WidgetClockService.class));
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		int[] widgetIds;
		if (intent.getIntExtra("com.tallatix.widget.ACTION", 0) == 1) {
			// A missing id gives INVALID_APPWIDGET_ID, which is still passed to updateAppWidget.
			widgetIds = new int[]{intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)};
		} else {
			widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		}
		// Without either extra nothing is updated, although the clock service has already been
		// started.
		if (widgetIds != null) {
			for (int widgetId : widgetIds) {
				appWidgetManager.updateAppWidget(widgetId, buildViews(widgetId));
			}
			if (intent.getBooleanExtra("com.tallatix.widget.REFRESH_LIST", false)) {
				// Tells each host that the list data changed, so it asks the list factory for its
				// rows again.
				appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, ViewIds.widget_list);
			}
		}
		// START_NOT_STICKY: after the process is killed, the system does not recreate the service
		// until it is started again.
		return START_NOT_STICKY;
	}

	private RemoteViews buildViews(int widgetId) {
		RemoteViews views = new RemoteViews(getPackageName(), LayoutIds.widget);
		long now = System.currentTimeMillis();

		// Hiding the clock sets only its visibility; its texts and click intent are left unset.
		if (LockscreenPrefs.getBoolean(this, "pref_widget_hide_clock")) {
			views.setViewVisibility(ViewIds.widget_clock, View.GONE);
		} else {
			views.setTextViewText(ViewIds.widget_time, ClockFormatter.formatTime(this, now));
			views.setTextViewText(ViewIds.widget_date, ClockFormatter.formatDate(this));
			String clockPackage = LockscreenPrefs.getString(this, "pref_widget_clock_package");
			// No saved package, or a package with no launch activity, leaves the clock without a
			// click action.
			Intent clockApp = clockPackage == null ? null : getPackageManager().getLaunchIntentForPackage(clockPackage);
			if (clockApp != null) {
				views.setOnClickPendingIntent(ViewIds.widget_clock, PendingIntent.getActivity(this, 0, clockApp, 0));
			}
		}

		// The count shown is the current number of NotificationStore banners, as text.
		views.setTextViewText(ViewIds.widget_count, String.valueOf(NotificationStore.getBanners().size()));
		// Tapping "clear all" sends clearAllAction explicitly to WidgetProvider.
		views.setOnClickPendingIntent(ViewIds.widget_clear, PendingIntent.getBroadcast(this, 0,
				new Intent(WidgetProvider.clearAllAction).setClass(this, WidgetProvider.class), 0));

		// The data URI keeps one list adapter per widget.
		Intent list = new Intent(this, NotificationRemoteViewService.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// toUri with URI_INTENT_SCHEME writes the extras, including the widget id, into the data
		// URI. Intent equality compares data but not extras, so the intents for different widgets
		// do not compare equal.
		list.setData(Uri.parse(list.toUri(Intent.URI_INTENT_SCHEME)));
		views.setRemoteAdapter(ViewIds.widget_list, list);
		views.setEmptyView(ViewIds.widget_list, ViewIds.widget_empty);
		// One template serves all rows; each row's fill-in intent adds its index.
		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent and replaces its extras.
		views.setPendingIntentTemplate(ViewIds.widget_list, PendingIntent.getActivity(this, 0,
				new Intent(this, WidgetNotificationActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
		// The list is set up on every build, but it is visible only while WidgetProvider.expanded
		// is true at build time.
		views.setViewVisibility(ViewIds.widget_list, WidgetProvider.expanded ? View.VISIBLE : View.GONE);
		return views;
	}
}
