/*
 * A short-lived activity that opens the banner at the index passed in its intent, removes that
 * banner from NotificationStore, and finishes at once.
 */
package com.tallatix.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.tallatix.notification.Banner;
import com.tallatix.notification.NotificationLauncher;

public class WidgetNotificationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lets the activity run on top of the lockscreen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		int index = this.getIntent().getIntExtra(WidgetProvider.notificationIndexKey, -1);
		if (index != -1) {
			// An index of -1 means none was sent. An index past the end of the list is ignored.
			if (NotificationStore.getBanners().size() > index) {
				Banner banner = NotificationStore.getBanners().get(index);
				NotificationLauncher.open(this, banner.getNotification(), false);
				NotificationStore.getBanners().remove(banner);
			}
		}
		
		finish();
	}
}
