/*
 * Turns widget lifecycle callbacks and broadcasts into start or stop requests for WidgetService. A
 * refresh request carries every current widget id, action code 0 and a flag saying whether the
 * notification list must be rebuilt. A resize request carries one widget id, the expanded state,
 * the host category and action code 1. WidgetService.enabled is set true on enable and update and
 * false on disable.
 */
package com.tallatix.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.tallatix.DimenIds;
import com.tallatix.notification.Banner;
import com.tallatix.notification.NotificationLauncher;

public class WidgetProvider extends AppWidgetProvider {
	/**
	 * Key of the int extra that WidgetNotificationActivity reads as a banner index.
	 */
	public static String notificationIndexKey = "com.tallatix.widget.notification_index";
	/**
	 * Custom actions handled in onReceive: clearAllAction dismisses every banner, and
	 * updateClockAction refreshes the widgets the same way a time tick does.
	 */
	public static String clearAllAction = "com.tallatix.widget.clearall";
	public static String updateClockAction = "com.tallatix.widget.update_clock";
	/**
	 * Static, so it is shared by every widget instance; one widget's resize changes the value the
	 * next resize is compared against.
	 */
	public static boolean expanded = false;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		WidgetService.enabled = true;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// Check if all widgets are disabled, in which case we stop
		// WidgetService
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// Runs after the deletion, so the returned ids are the widgets that are left. The service
		// stops only when none remain.
		int[] remainingIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
		if (remainingIds == null || remainingIds.length == 0) {
			Intent intent = new Intent(context, WidgetService.class);
			context.stopService(intent);
		}
	}

	@Override
	public void onDisabled(Context context) {
		WidgetService.enabled = false;
		super.onDisabled(context);
		Intent intent = new Intent(context, WidgetService.class);
		// If onDeleted has already stopped the service, stopService simply returns false.
		context.stopService(intent);
	}
	
	/**
	 * Sends the ids from AppWidgetManager rather than any ids a callback received, so every placed
	 * widget is refreshed together.
	 */
	private static void startWidgetService(Context context, boolean refreshList) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context.getApplicationContext());
		ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		Intent intent = new Intent(context.getApplicationContext(), WidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		intent.putExtra("com.tallatix.widget.REFRESH_LIST", refreshList);
		intent.putExtra("com.tallatix.widget.ACTION", 0);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(clearAllAction)) {
			// The list is cleared only after the loop finishes, because the loop is iterating over
			// it.
			for (Banner banner : NotificationStore.getBanners()) {
				NotificationLauncher.dismiss(context, banner.getNotification());
			}
			NotificationStore.getBanners().clear();
			
			// true tells the service to rebuild the list, which is now empty.
			startWidgetService(context, true);
		} else if (intent.getAction().equals(Intent.ACTION_TIME_TICK) || intent.getAction().equals(updateClockAction)) {
			// Refresh
			startWidgetService(context, false);
		}
		
		// Every intent still reaches the base class, which dispatches the standard widget
		// broadcasts, such as update and options changed, to the callbacks in this class.
		super.onReceive(context, intent);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		boolean resize = false;
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Get min height
		int minHeight = newOptions
				.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		float density = dm.density;
		// The host's minimum height is given in dp, so the pixel dimension is divided by density
		// to compare like with like. For example, 300 px at density 2.0 gives 150 dp, and a
		// minimum height of 150 or more counts as expanded.
		float expandedMinHeightDp = resources
				.getDimensionPixelSize(DimenIds.widgetExpandedMinHeight) / density;

		if (minHeight >= expandedMinHeightDp)
			resize = true;
		else
			resize = false;
		
		// A host that sends no category yields 0, which matches neither category in the test
		// below.
		int category = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY);
		
		// && binds tighter than ||. The home screen always passes, while the keyguard passes only when
		// the expanded state would change.
		if (((resize && !expanded) || (!resize && expanded)) && category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD || category == AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN) {

			// This is updated for home-screen hosts as well, so a later keyguard change is judged
			// against whatever value was sent last.
			expanded = resize;
			
			Intent intent = new Intent(context.getApplicationContext(), WidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.putExtra("com.tallatix.widget.IS_EXPANDED", resize);
			intent.putExtra("appWidgetCategory", category);
			// Action 1 marks a resize request, as distinct from the 0 sent by startWidgetService.
			intent.putExtra("com.tallatix.widget.ACTION", 1);
			context.startService(intent);
			
		}
		
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		// The appWidgetIds argument is not used here; startWidgetService looks up all the ids
		// itself.
		startWidgetService(context, false);
		WidgetService.enabled = true;
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
