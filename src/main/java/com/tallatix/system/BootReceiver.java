/*
 * On each broadcast it receives, starts the background service and then, only if the lockscreen is
 * enabled, turns the home-blocking activity component on or off to match a stored preference.
 */
package com.tallatix.system;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tallatix.BackgroundService;
import com.tallatix.LockscreenPrefs;
import com.tallatix.lockscreen.HomeBlockerActivity;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        // The service is started before the lockscreen checks, so it runs whatever those checks
        // decide.
        BackgroundService.start(context);

        if (DeviceChecks.isLockscreenEnabled(context)) {
            // DONT_KILL_APP keeps the app process alive while the component state changes. When
            // the lockscreen is disabled, the component keeps whatever state it already had.
            if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_home_helper")) {
                context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(context, HomeBlockerActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(context, HomeBlockerActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }

	}
	
}
