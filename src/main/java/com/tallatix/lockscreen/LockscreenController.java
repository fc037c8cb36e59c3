/*
 * Runs the overlay lock screen from static state. show creates a new SlidingLockscreenView, adds
 * it to the WindowManager and starts it. An unlock from inside the view calls hide, which stops
 * and removes it, then disables the keyguard if the device is locked. The showing flag guards both
 * paths, so repeated calls do nothing. The state callback hears every change, and notifications
 * arriving while nothing is shown are queued in LockscreenNotifications.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.tallatix.AppInfo;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.system.KeyguardHelper;
import com.tallatix.util.DeviceStateHelper;

/**
 * Controller of the overlay lock screen: builds the SlidingLockscreenView, adds it to the window
 * and takes it away on unlock.
 */
public class LockscreenController {

    public interface LockscreenStateCallback {
        void onStateChanged(boolean isDisplayed);
    }

    /**
     * Static fields: one lock screen at most per process. appContext stays set after hide, so
     * isActive and isEnabled keep working.
     */
    private static Context appContext;
    private static WindowManager windowManager;
    private static SlidingLockscreenView lockscreen;
    private static boolean showing = false;
    private static LockscreenStateCallback stateCallback;

    /**
     * Safe to call again; it only refreshes the application context and WindowManager references.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Each showing gets a new view (the vertical layout serves every flavour but SlideLock), so
     * the clock, status bar and list start fresh.
     */
    public static void show(Context context) {
        // While a lock screen is showing, further calls do nothing, so a view is never added
        // twice.
        if (!showing) {
            init(context);
            // The second argument is true for every flavour except SlideLock. Overriding onUnlock
            // is the only route from the view back to hide.
            lockscreen = new SlidingLockscreenView(appContext, !AppInfo.isSlideLock(appContext)) {
                @Override
                public void onUnlock() {
                    hide();
                }
            };
            // The view is added to the window before start is called, and showing is set in
            // between, so the view is already attached when start runs.
            windowManager.addView(lockscreen, createLayoutParams());
            showing = true;
            lockscreen.start();
            if (stateCallback != null) {
                stateCallback.onStateChanged(true);
            }
        }
    }

    public static void start(Context context) {
        show(context);
    }

    public static void launchOverlay(Context context) {
        show(context);
    }

    /**
     * Applies changed settings to a showing lock screen, or takes it away once the service is off.
     */
    public static void refresh(Context context) {
        // Does nothing when no lock screen is showing; the new settings take effect at the next
        // show.
        if (showing) {
            if (isEnabled()) {
                lockscreen.resume();
            } else {
                hide();
            }
        }
    }

    private static void hide() {
        if (showing) {
            // The view is stopped before it is removed from the window, and the reference is
            // cleared only after both steps.
            lockscreen.stop();
            windowManager.removeView(lockscreen);
            lockscreen = null;
            showing = false;
            // Disabling the keyguard after removal keeps the system lock from appearing behind the
            // dismissed overlay.
            if (DeviceStateHelper.isDeviceLocked(appContext)) {
                KeyguardHelper.disableKeyguard(appContext);
            }
            if (stateCallback != null) {
                stateCallback.onStateChanged(false);
            }
        }
    }

    public static void onLaunchFailed(Context context) {
        Toast.makeText(context, R.string.lockscreen_launch_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Without a showing lock screen the item waits in LockscreenNotifications for the next one.
     */
    public static void addNotification(Context context, NotificationItem item) {
        // A showing view takes the item directly; otherwise the item is stored by unique key for
        // later.
        if (showing) {
            lockscreen.addNotification(item);
        } else {
            LockscreenNotifications.add(context, item);
        }
    }

    public static boolean isShowing() {
        return showing;
    }

    /**
     * The service has started the lock screen controller.
     */
    public static boolean isActive() {
        // Becomes true once init has run, and stays true even after hide.
        return appContext != null;
    }

    public static boolean isEnabled() {
        // The service counts as enabled unless the preference is explicitly false, but never
        // before init.
        return appContext != null && PreferenceHelper.getRawBoolean(appContext, "pref_service_enabled", true);
    }

    public static void setStateCallback(LockscreenStateCallback callback) {
        stateCallback = callback;
    }

    /**
     * Full-screen overlay, shown above the system lock, with a transparent background. API 26 and
     * above require TYPE_APPLICATION_OVERLAY; older versions use TYPE_SYSTEM_ERROR.
     */
    private static LayoutParams createLayoutParams() {
        return new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ERROR,
                LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSPARENT);
    }
}
