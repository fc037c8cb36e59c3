/*
 * Follows a reminder from the dialog that sets it, through the history screen that lists it, to
 * the alarm or wifi change that fires it. setUp resets the two database singletons, makes
 * AsyncTask work run inline and installs the mail app the captured notifications come from.
 * captured builds a NotificationItem, remind taps a choice in TransparentReminderDialogActivity
 * and openReminders opens the reminders tab and keeps the MainActivity in main. reminderAlarm and
 * stored read back the scheduled alarm and the stored reminders. Tests that click menu items on
 * main must call openReminders first.
 */
package com.tallatix.reminder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatix.BackgroundService;
import com.tallatix.MainActivity;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.e.HistoryDataSource;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.view.BannerRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A new process: the stores start over on this test's database.
        for (Class<?> store : new Class<?>[] {ReminderStore.class, HistoryDataSource.class}) {
            Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Tasks submitted through AsyncTask run at once on the calling thread, so store reads and
        // writes have finished when the next statement runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceHelper.putBoolean(context, "flag_tutorial", true);
        // Every test starts with a notification sound set;
        // theReminderTestOnADeviceWithoutASoundStillVibrates overwrites it with null.
        Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/1");
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = "com.example.mail";
        // Every captured notification comes from com.example.mail, so that package is installed
        // with an icon before any item is loaded.
        shadowOf(context.getPackageManager()).installPackage(mail);
        shadowOf(context.getPackageManager()).setApplicationIcon("com.example.mail", new ColorDrawable(Color.GRAY));
    }

    /** A notification as the listener captured it. */
    private NotificationItem captured(int id, String title) {
        Notification notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText("Soon").build();
        // The mail package serves as both package and op package, with the given id, no tag and
        // the current time as post time; load then fills the item from the context.
        NotificationItem item = NotificationItem.fromStatusBarNotification(new StatusBarNotification("com.example.mail",
                "com.example.mail", id, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        item.load(context);
        return item;
    }

    /** Opens the reminder dialog on the notification, as a banner's icon does, and taps a choice. */
    private void remind(NotificationItem item, String choice) {
        // The item travels to the dialog serialized in the notification extra.
        Intent intent = new Intent(context, TransparentReminderDialogActivity.class).putExtra("notification", item.serialize());
        TransparentReminderDialogActivity dialog = Robolectric.buildActivity(TransparentReminderDialogActivity.class, intent).setup().get();
        // The choices are the children of the content view's first child, each a TextView matched
        // on its exact text; if none matches, nothing is clicked and the isFinishing assertion
        // fails.
        ViewGroup choices = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (((TextView) choices.getChildAt(i)).getText().toString().equals(choice)) choices.getChildAt(i).performClick();
        }
        assertTrue(dialog.isFinishing());
    }

    /** History's reminders tab, opened from the drawer. */
    private BannerRecyclerView openReminders() {
        // Stored in the field so later menu clicks and the clear confirmation act on this
        // activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (main.getString(R.string.section_history).equals(drawer.getItemAtPosition(i))) drawer.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        BannerRecyclerView list = (BannerRecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.bannerRecyclerView);
        return list;
    }

    /** The alarm set for reminders, if any. */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        // Matches on the saved intent's action only; null means no reminder alarm is scheduled,
        // which the tests use to check cancellation.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("com.tallatix.REMINDER_FIRE".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    private static List<Reminder> stored(Context context, boolean fired) {
        // Opens and closes the store around each read; fired selects fired (true) or pending
        // (false) reminders.
        ReminderStore store = ReminderStore.getInstance(context);
        store.open();
        List<Reminder> reminders = store.getReminders(fired);
        store.close();
        return reminders;
    }

    @Test
    public void timeReminderIsListedAndFiresOnItsAlarmAsAReminder() throws Exception {
        long before = System.currentTimeMillis();
        remind(captured(1, "Lunch"), context.getString(R.string.reminder_in_1_hour));
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
        // The 1 hour choice must schedule at least an hour past the time taken before the tap:
        // with before at 1,000 ms, the trigger must be 3,601,000 ms or later.
        assertTrue(alarm.triggerAtTime >= before + AlarmManager.INTERVAL_HOUR);

        BannerRecyclerView list = openReminders();
        assertEquals("Lunch", list.getNotificationData().get(0).data.titleText.toString());

        // BackgroundService is created before the alarm's PendingIntent is sent, and the looper is
        // drained after, so the firing is handled before the assertions.
        Robolectric.buildService(BackgroundService.class).create();
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        // Once fired, the reminder leaves the open list, is stored as fired, is added to history
        // flagged as a reminder and leaves no alarm behind.
        assertTrue(list.isNotificationListEmpty());
        assertEquals(1, stored(context, true).size());
        HistoryDataSource history = HistoryDataSource.getInstance(context);
        history.open();
        // The last entry of getAll is taken as the one the firing added.
        NotificationItem shown = history.getAll().get(history.count() - 1);
        history.close();
        assertEquals("Lunch", shown.titleText.toString());
        assertTrue(shown.reminder);
        assertNull(reminderAlarm());
    }

    private static Intent wifi(NetworkInfo.State state) {
        // A wifi-type NetworkInfo in the given state, wrapped in the NETWORK_STATE_CHANGED
        // broadcast under EXTRA_NETWORK_INFO.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    @Test
    public void wifiReminderFiresOnLeavingTheWifi() {
        WifiInfo home = ShadowWifiInfo.newInstance();
        // The SSID is set with surrounding double quotes, the form WifiInfo reports for named
        // networks.
        shadowOf(home).setSSID("\"Home\"");
        shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        remind(captured(1, "Milk"), context.getString(R.string.reminder_wifi_leave));

        Robolectric.buildService(BackgroundService.class).create();
        // A connect leaves the reminder pending; only the disconnect that follows fires it.
        context.sendBroadcast(wifi(NetworkInfo.State.CONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, stored(context, false).size());
        context.sendBroadcast(wifi(NetworkInfo.State.DISCONNECTED));
        ShadowLooper.idleMainLooper();

        assertEquals(0, stored(context, false).size());
        assertEquals("Milk", stored(context, true).get(0).getNotification().titleText.toString());
    }

    @Test
    public void swipeAndClearRemoveReminders() {
        remind(captured(1, "Call Ann"), context.getString(R.string.reminder_in_15_minutes));
        remind(captured(2, "Call Bob"), context.getString(R.string.reminder_in_1_hour));
        BannerRecyclerView list = openReminders();
        assertEquals(2, list.getNotificationData().size());

        ViewPager banner = (ViewPager) list.getChildAt(0).findViewById(R.id.banner_pager);
        // The fake drag moves 70% of the banner's width to the left, a swipe that must dismiss one
        // reminder.
        banner.beginFakeDrag();
        banner.fakeDragBy(-banner.getWidth() * 0.7f);
        banner.endFakeDrag();
        // The frames the display draws while the page settles.
        for (int frame = 0; frame < 60; frame++) {
            // 60 frames of 16 ms give 960 ms of looper time, with computeScroll after each so the
            // pager's scroller advances and the page can settle.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            banner.computeScroll();
        }
        // One of the two reminders must be gone from both the store and the list.
        assertEquals(1, stored(context, false).size());
        assertEquals(1, list.getNotificationData().size());

        // Clear asks for confirmation; its positive button must remove the remaining reminder,
        // empty the list and cancel the alarm.
        shadowOf(main).clickMenuItem(R.id.menu_clear);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, stored(context, false).size());
        assertTrue(list.isNotificationListEmpty());
        assertNull(reminderAlarm());
    }

    @Test
    public void settingsTestTheReminderSoundAndVibration() {
        openReminders();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // The settings item starts ReminderPreferenceActivity by Intent; the test builds that
        // activity from the same Intent.
        Intent settings = shadowOf(main).getNextStartedActivity();
        ReminderPreferenceActivity activity = Robolectric.buildActivity(ReminderPreferenceActivity.class, settings).setup().get();
        ShadowLooper.idleMainLooper();
        // The floating button must broadcast the test action; only the most recent broadcast is
        // checked.
        activity.findViewById(R.id.button_floating_action).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("action_test_reminder_sound_vibration", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void theReminderTestOnADeviceWithoutASoundStillVibrates() {
        // With no notification sound set, the test still expects the vibration pattern.
        Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, null);
        // The service is created before the button is pressed, and the looper is drained after, so
        // the broadcast reaches it.
        Robolectric.buildService(BackgroundService.class).create();
        openReminders();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Robolectric.buildActivity(ReminderPreferenceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
                .findViewById(R.id.button_floating_action).performClick();
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new long[]{0, 200, 100, 200}, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }
}
