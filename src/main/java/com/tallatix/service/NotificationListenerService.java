/*
 * Receives notification posts and removals from the system, forwards each one to the registered
 * listeners, and passes each post to the background service's notification handler unless it looks
 * like a silent re-post of one already seen. The static instance and the context are only set in
 * onCreate, so the other methods rely on the service having been created. After each post the
 * active notifications are snapshotted, and the next post is checked against that snapshot by
 * package, id and tag. When DeviceHelper.isLollipop() holds and the per-package setting disables
 * ticker heads-up, a post is either cancelled or covered by an empty notification.
 */
package com.tallatix.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.crash.report.ErrorReporter;
import com.tallatix.AppInfo;
import com.tallatix.BackgroundService;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.system.DeviceHelper;
import com.tallatix.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListenerService extends android.service.notification.NotificationListenerService {

    /**
     * Set in onCreate and read by other classes; it is null until the system has created this
     * service and again once it has destroyed it.
     */
    protected static NotificationListenerService instance = null;
    /**
     * Application context taken in onCreate; it stays null before that, so dismissNotification and
     * the posting path need the service created first.
     */
    private Context context;

    /**
     * Snapshot from getActiveNotifications, refreshed at the end of each NotificationTask. While
     * it is null no post counts as already handled, and a failed refresh keeps the previous
     * snapshot.
     */
    private StatusBarNotification[] activeNotifications;

    /**
     * Callbacks told of every post and removal, in registration order; duplicates are kept, so a
     * listener added twice is called twice and one remove drops only one entry.
     */
    private List<NotificationListener> listeners = new ArrayList<NotificationListener>();

    public static NotificationListenerService getInstance() {
        return instance;
    }

    /**
     * Identity used for duplicate detection. A null tag is concatenated as the text null, so a
     * post from com.example with id 5 and no tag gives com.example:5:null.
     */
    private String getNotificationKey(StatusBarNotification sbn) {
        return sbn.getPackageName() + ":" + sbn.getId() + ":" + sbn.getTag();
    }

    /**
     * Sends nothing and always returns false, whatever the key code.
     */
    public boolean sendMediaKeyEvent(int keyCode) {
        return false;
    }

    /**
     * Cancels the system notification only when grouping is on or one of the two AppInfo checks
     * passes; otherwise it does nothing. Without isLollipop it cancels by package, tag and id;
     * with it, it needs the item's system key and skips an empty one. A SecurityException from the
     * cancel goes to the error reporter instead of propagating.
     */
    public void dismissNotification(NotificationItem notification) {
        if (PreferenceHelper.getBoolean(context, "pref_group") ||
                AppInfo.isNotifierPro(context) ||
                AppInfo.isWp7Notifications(context)) {
            try {
                if (!DeviceHelper.isLollipop()) {
                    NotificationListenerService.this.cancelNotification(notification.packageName, notification.tag, notification.id);
                } else if (!TextUtils.isEmpty(notification.systemKey)) {
                    NotificationListenerService.this.cancelNotification(notification.systemKey);
                }
            } catch (SecurityException e) {
                ErrorReporter.getInstance().reporter.report(e);
            }
        }
    }

    /**
     * doInBackground only hands the notification through, so all the work runs in onPostExecute on
     * the main thread.
     */
    private class NotificationTask extends AsyncTask<StatusBarNotification, Void, StatusBarNotification> {

        @Override
        protected StatusBarNotification doInBackground(StatusBarNotification... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(StatusBarNotification sbn) {
            super.onPostExecute(sbn);

            // Without a running background service nothing is handled, but the snapshot below is
            // still refreshed.
            if (BackgroundService.getInstance() != null) {
                NotificationItem newNotification = NotificationItem.fromStatusBarNotification(sbn);

                boolean alreadyHandled = false;
                if (NotificationListenerService.this.activeNotifications != null) {
                    for (StatusBarNotification activeNotification : activeNotifications) {
                        // A key match only counts when the new post has no explicit sound or
                        // vibration; the check below also rules out the default sound and
                        // vibration flags.
                        if (getNotificationKey(activeNotification).equals(getNotificationKey(sbn)) &&
                                sbn.getNotification().sound == null &&
                                sbn.getNotification().vibrate == null) {
                            LogUtils.logDebug("NotificationListenerService", "This notification was already handled : " + getNotificationKey(sbn));
                            alreadyHandled = true;
                            break;
                        }
                    }
                }

                Uri sound = sbn.getNotification().sound;
                long[] vibration = sbn.getNotification().vibrate;
                boolean defaultSound = (sbn.getNotification().defaults & Notification.DEFAULT_SOUND) == Notification.DEFAULT_SOUND;
                boolean defaultVibration = (sbn.getNotification().defaults & Notification.DEFAULT_VIBRATE) == Notification.DEFAULT_VIBRATE;

                // Example: com.example:5:null is posted again with no sound, vibration or defaults
                // after it was seen, so it is skipped; the same post with DEFAULT_SOUND in
                // defaults is handled again.
                boolean skipNotification = alreadyHandled && sound == null && vibration == null &&
                        !defaultSound && !defaultVibration;

                if (!skipNotification) {
                    BackgroundService.getInstance().notificationHandler.handleNotification(context, newNotification);
                }
            }

            try {
                activeNotifications = getActiveNotifications();
            } catch (SecurityException e) {
                LogUtils.logWarning("NotificationListenerService", e.getMessage(), e);
                ErrorReporter.getInstance().reporter.report(e);
            } catch (OutOfMemoryError e) {
                LogUtils.logWarning("NotificationListenerService", "OutOfMemoryError", e);
                ErrorReporter.getInstance().reporter.report(e);
            }
        }
    }

    public void addListener(NotificationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NotificationListener listener) {
        listeners.remove(listener);
    }

    public interface NotificationListener {
        void notificationPosted(StatusBarNotification sbn);

        void notificationRemoved(StatusBarNotification sbn);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtils.logInfo("NotificationListenerService", "Notification posted : [" + sbn + "]");

        // Workaround to disable ticker-heads up display
        if (DeviceHelper.isLollipop() && PreferenceHelper.isTickerHeadsupDisabled(context, sbn.getPackageName())) {
            if (sbn.getPackageName().equals(getPackageName())) { // Cancel this app's own notifications
                try {
                    NotificationListenerService.this.cancelNotification(sbn.getKey());
                } catch (SecurityException e) {
                    ErrorReporter.getInstance().reporter.report(e);
                }
            } else {
                // Dialer packages, the exclusion list, and notifications flagged
                // foreground-service, no-clear or ongoing never get the covering notification.
                String[] dialersPackages = context.getResources().getStringArray(R.array.packages_dialer);
                String[] exclusionPackages = context.getResources().getStringArray(R.array.packages_exclude);
                List<String> excludedPackages = Arrays.asList(exclusionPackages);
                List<String> dialers = Arrays.asList(dialersPackages);
                if (!dialers.contains(sbn.getPackageName()) && !excludedPackages.contains(sbn.getPackageName())
                        && (sbn.getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) != Notification.FLAG_FOREGROUND_SERVICE
                        && (sbn.getNotification().flags & Notification.FLAG_NO_CLEAR) != Notification.FLAG_NO_CLEAR
                        && (sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) != Notification.FLAG_ONGOING_EVENT) {
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Empty notification with a full-screen intent, posted from this app. The intent
                    // names this service, which is no activity, so sending it opens nothing. When the
                    // heads-up setting also covers this package, it comes back through the branch
                    // above and is cancelled by key.
                    Notification notification = new Notification.Builder(NotificationListenerService.this)
                            .setContentTitle("")
                            .setContentText("")
                            .setSmallIcon(R.drawable.ic_actionbar)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setFullScreenIntent(PendingIntent.getActivity(context, 0, new Intent(context, NotificationListenerService.class),
                                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE), true)
                            .setAutoCancel(true)
                            .build();
                    // Fixed id 1 with no tag, so each new cover replaces the previous one instead
                    // of stacking.
                    mNotificationManager.notify(1, notification);
                }
            }
        }

        // Listeners run synchronously before the handler task is queued, and they see every post,
        // including ones later skipped as already handled.
        for (NotificationListener listener : listeners) {
            listener.notificationPosted(sbn);
        }

        new NotificationTask().execute(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogUtils.logInfo("NotificationListenerService", "Notification removed : [" + sbn + "]");

        // Removals reach only the listeners; neither the snapshot nor the background service is
        // updated here.
        for (NotificationListener listener : listeners) {
            listener.notificationRemoved(sbn);
        }
    }

}
