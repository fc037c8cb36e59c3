/*
 * Binds a NotificationItem to a BannerView under a theme read from preferences and checks what the
 * banner's views show. The first test builds a real Notification with a title, text, sub text,
 * number and one action, and turns it into an item through fromStatusBarNotification. With the
 * "dark" theme stored, it checks the texts and colours and that pressing the action view hands its
 * PendingIntent to the listener. The second test checks that, with grouping off, an empty line
 * list falls back to the message text. In both tests the banner becomes an activity's content, and
 * the main looper is drained before any assertion.
 */
package com.tallatix.view;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bannerShowsItemInTheChosenTheme() {
        // Background tasks started by the banner run at once on this thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The theme must be stored before fromPreferences reads it.
        PreferenceHelper.putString(context, "pref_theme2", "dark");
        // This exact object must come back from the action click, which assertSame checks.
        PendingIntent reply = PendingIntent.getBroadcast(context, 0, new Intent("reply"), PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.ic_actionbar)
                .setContentTitle("Anna").setContentText("Lunch at noon?").setSubText("2 new messages")
                .setNumber(3).addAction(0, "Reply", reply).build();
        // Posted for the chat package with this process's uid and user, and a post time of 1000
        // ms.
        NotificationItem item = NotificationItem.fromStatusBarNotification(new StatusBarNotification("com.example.chat",
                "com.example.chat", 1, null, Process.myUid(), 0, n, Process.myUserHandle(), null, 1000L));

        BannerView banner = new BannerView(context);
        banner.setTheme(NotificationTheme.fromPreferences(context));
        PendingIntent[] clicked = new PendingIntent[1];
        banner.setOnActionClickListener((i, v, intent) -> clicked[0] = intent);
        banner.bindNotification(item, banner, true, true, false);
        Robolectric.buildActivity(Activity.class).setup().visible().get().setContentView(banner);
        // Drains the layout and tasks posted during attachment before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Anna", text(banner, R.id.banner_title));
        assertEquals("Lunch at noon?", text(banner, R.id.banner_text_1));
        assertEquals("2 new messages", text(banner, R.id.banner_summary));
        // setNumber(3) appears as the text "3" in the count icon.
        assertEquals("3", text(banner, R.id.banner_count_icon));
        // The title and background colours come from the dark theme, not from the notification.
        assertEquals(0xFFFFFFFF, ((TextView) banner.findViewById(R.id.banner_title)).getCurrentTextColor());
        assertEquals(0xF2263238, ((ColorDrawable) banner.findViewById(R.id.banner_background).getBackground()).getColor());
        // The single action becomes the first child of the actions layout.
        BannerActionView action = (BannerActionView) banner.getActionsLayout().getChildAt(0);
        assertEquals("Reply", ((TextView) action.findViewById(R.id.title)).getText().toString());
        // The listener receives the action's own PendingIntent.
        action.performClick();
        assertSame(reply, clicked[0]);
    }

    @Test
    public void withoutGroupingAnEmptyLineListFallsBackToTheText() {
        // Grouping is switched off before the banner is bound.
        PreferenceHelper.putBoolean(context, "pref_group", false);
        NotificationItem item = new NotificationItem("com.example.mail", null);
        item.titleText = "Bill";
        item.messageText = "Due Friday";
        // The line array is empty but not null, so the first text line shows messageText.
        item.messageTextLines = new CharSequence[0];

        BannerView banner = new BannerView(context);
        banner.setTheme(NotificationTheme.fromPreferences(context));
        banner.bindNotification(item, banner, false, false, false);
        Robolectric.buildActivity(Activity.class).setup().visible().get().setContentView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Due Friday", text(banner, R.id.banner_text_1));
    }

    /**
     * Returns a TextView's text as a plain String.
     */
    private static String text(BannerView banner, int id) {
        return ((TextView) banner.findViewById(id)).getText().toString();
    }
}
