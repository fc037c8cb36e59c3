/*
 * Checks the history section of MainActivity. setUp clears the HistoryDataSource singleton, runs
 * async tasks inline and marks the tutorial done. The first test feeds two notifications through
 * NotificationListenerKitKat while BackgroundService exists, then opens the section from the
 * drawer and checks the newest-first list and the long-press menu. The other tests check the empty
 * state, and check that switching history off leaves only the reminders page with the tab strip
 * hidden.
 */
package com.tallatix.e;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.tallatix.BackgroundService;
import com.tallatix.MainActivity;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.reminder.ReminderListFragment;
import com.tallatix.service.NotificationListenerKitKat;
import com.tallatix.view.BannerRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A new process: the stores start over on this test's database.
        Field instance = HistoryDataSource.class.getDeclaredField("instance");
        // The field is read by reflection, so setAccessible is needed for the write to go through
        // whatever access it declares.
        instance.setAccessible(true);
        // The field is static, so the target object is null; null is also the value stored.
        instance.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceHelper.putBoolean(context, "flag_tutorial", true);
    }

    private List<Fragment> openHistory() {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Clicks the drawer row whose text equals the history section title, as the apps test
            // does.
            if (main.getString(R.string.section_history).equals(drawer.getItemAtPosition(i))) drawer.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        // Returns the section's pages in the order its child fragment manager holds them; the
        // tests treat index 0 as the history page.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager().getFragments();
    }

    /**
     * Each call builds a posting from the mail package with its own id, so the two posts stay
     * separate entries. Tag, uid, pid and the override group key are left empty or zero.
     */
    private static StatusBarNotification post(int id, String title) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication())
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText("Hello").build();
        return new StatusBarNotification("com.example.mail", "com.example.mail", id, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void handledNotificationsAreListedNewestFirstWithTheirMenu() {
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = "com.example.mail";
        // Mail is installed with an icon so the list can resolve the posting package's label and
        // icon.
        shadowOf(context.getPackageManager()).installPackage(mail);
        shadowOf(context.getPackageManager()).setApplicationIcon("com.example.mail", new ColorDrawable(Color.GRAY));
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                "com.tallatix/com.tallatix.service.NotificationListenerKitKat");
        // The service is created before the listener, so the postings are handled while it already
        // exists.
        Robolectric.buildService(BackgroundService.class).create();
        NotificationListenerKitKat listener = Robolectric.buildService(NotificationListenerKitKat.class).create().get();
        listener.onNotificationPosted(post(1, "First"));
        listener.onNotificationPosted(post(2, "Second"));
        // Runs the work the two postings queued on the main looper before the screen is opened.
        ShadowLooper.idleMainLooper();

        HistoryListFragment history = (HistoryListFragment) openHistory().get(0);
        BannerRecyclerView list = (BannerRecyclerView) history.getView().findViewById(R.id.bannerRecyclerView);
        assertEquals(2, list.getNotificationData().size());
        // "Second" leads because it was posted last.
        assertEquals("Second", list.getNotificationData().get(0).data.titleText.toString());

        // A long press opens the menu of History; "App info" opens the app's system settings.
        list.getChildAt(0).findViewById(R.id.banner_content).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(2);
        assertEquals("package:com.example.mail", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyHistoryShowsTheEmptyState() {
        // Nothing is posted in this test, so the empty view shows and the list is hidden.
        HistoryListFragment history = (HistoryListFragment) openHistory().get(0);
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, history.getView().findViewById(R.id.bannerRecyclerView).getVisibility());
    }

    @Test
    public void disabledHistoryLeavesOnlyTheReminders() {
        // Set before the section is built, so it creates only the reminders page.
        PreferenceHelper.putBoolean(context, "pref_history_disable", true);
        List<Fragment> pages = openHistory();
        assertEquals(1, pages.size());
        assertTrue(pages.get(0) instanceof ReminderListFragment);
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
    }
}
