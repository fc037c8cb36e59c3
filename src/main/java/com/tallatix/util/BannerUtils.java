/*
 * Applies the per-package display privacy setting to a banner. "hidetitle" shows the app name as
 * the title, "hidecontent" shows a private placeholder with count 1 and no summary or actions, and
 * "hideboth" does both; any other value leaves the banner as it is.
 */
package com.tallatix.util;

import android.content.Context;

import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.view.BannerView;

public class BannerUtils {

	public static void populateBanner(Context context, NotificationItem item, BannerView bannerView) {
		String privacy = PreferenceHelper.getDisplayPrivacy(context, item.packageName);
		if (privacy.equals("hidetitle") || privacy.equals("hideboth")) {
			bannerView.setTitle(item.getAppName(context));
		}
		if (privacy.equals("hidecontent") || privacy.equals("hideboth")) {
			bannerView.setText(context.getString(R.string.notification_private));
			bannerView.setCount(1);
			bannerView.setSummary(null);
			bannerView.setDisplayActions(false);
		}
	}
	
}
