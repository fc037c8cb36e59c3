/*
 * Handles three broadcast actions: a notification request, whose extras become an ApiNotification
 * handed to NotificationCache, and two actions that set the stored pref_service_enabled flag to
 * true or false. Notification requests are dropped when pref_display_ignore_api is on, unless the
 * package extra equals this app's own package name. They are also dropped when the title or
 * subtitle is null or empty.
 */
package com.tallatix.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tallatix.LockscreenPrefs;
import com.tallatix.NotificationCache;
import com.tallatix.system.DeviceChecks;

import java.util.Date;

public class ApiReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.tallatix.NOTIFICATION")) {
			String Title = intent.getStringExtra("title");
			String Subtitle = intent.getStringExtra("subtitle");
			int Icon = intent.getIntExtra("icon", 0);
			String Action = intent.getStringExtra("action");
			String Package = intent.getStringExtra("package");
			String Display = intent.getStringExtra("display");
			boolean Test = intent.getBooleanExtra("test", false);
			
			// When API notifications are ignored, only our own package gets through
			if (LockscreenPrefs.getBoolean(context, "pref_display_ignore_api")
					&& !(!TextUtils.isEmpty(Package) && Package.equals(context.getPackageName())))
			{
				return;
			}
			// Both title and subtitle must be non-empty, or the request is dropped without any
			// feedback. Missing icon and test extras default to 0 and false.
			if (Title != null && !Title.equals("") && Subtitle != null && !Subtitle.equals("")) {
				ApiNotification ApiNotif = new ApiNotification();
				ApiNotif.setTitle(Title);
				ApiNotif.setSubtitle(Subtitle);
				// The time stamp is taken when the broadcast arrives, in epoch milliseconds; the
				// caller does not supply it.
				ApiNotif.setTime(new Date().getTime());
				ApiNotif.setIcon(Icon);
				ApiNotif.setPackage(Package);
				ApiNotif.setAction(Action);
				ApiNotif.setTest(Test);
				// A non-empty display extra is passed on to the cache; otherwise the one-argument
				// add is used.
				if (!TextUtils.isEmpty(Display)) {
					NotificationCache.getInstance(context).addNotification(ApiNotif, Display);
				} else {
					NotificationCache.getInstance(context).addNotification(ApiNotif);
				}
			}
		} else if (intent.getAction().equals("com.tallatix.ENABLE_SERVICE")) {
			SharedPreferences.Editor editor = DeviceChecks.getPrefs(context).edit();
			editor.putBoolean("pref_service_enabled", true);
			editor.commit();
		} else if (intent.getAction().equals("com.tallatix.DISABLE_SERVICE")) {
			SharedPreferences.Editor editor = DeviceChecks.getPrefs(context).edit();
			editor.putBoolean("pref_service_enabled", false);
			editor.commit();
		}
	}
}
