/*
 * Follows a notification posted to NotificationListenerKitKat into the home-screen widget.
 * WidgetProvider starts WidgetService, which runStartedWidgetService runs as the system would, and
 * NotificationRemoteViewService supplies the rows of the list. The test checks the count text and
 * the single row, then presses the clear button and checks that the list and the count both drop
 * to zero.
 */
package com.tallatix.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.tallatix.Capture;
import com.tallatix.R;
import com.tallatix.service.NotificationListenerKitKat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host runs the service the provider started, as the system would. */
    private void runStartedWidgetService() {
        Intent started;
        // Drains every queued service start but runs only WidgetService ones, each with start id
        // 1; any other start is dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(WidgetService.class.getName())) {
                Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /**
     * A new factory on each call, so its count reflects the data at that moment; onCreate must run
     * before getCount.
     */
    private RemoteViewsService.RemoteViewsFactory listFactory() {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(NotificationRemoteViewService.class)
                .onGetViewFactory(new Intent(app, NotificationRemoteViewService.class));
        factory.onCreate();
        return factory;
    }

    @Test
    public void updateFillsTheWidgetWithThePendingNotificationsAndClearAllEmptiesIt() {
        Capture.boot();
        Robolectric.setupService(NotificationListenerKitKat.class)
                .onNotificationPosted(Capture.notification("com.example.chat", 3, "Anna", "Lunch at noon?"));
        // The heads-up banner times out and the notification stays pending.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget leads the provider to start WidgetService, which is run on the next
        // line.
        int widget = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget);
        runStartedWidgetService();

        assertEquals("1", ((TextView) shadowOf(manager).getViewFor(widget).findViewById(R.id.widget_count)).getText().toString());
        RemoteViewsService.RemoteViewsFactory factory = listFactory();
        assertEquals(1, factory.getCount());
        // The row's RemoteViews are inflated into a spare FrameLayout to read its title.
        TextView title = factory.getViewAt(0).apply(app, new FrameLayout(app)).findViewById(R.id.widget_item_title);
        assertEquals("Anna", title.getText().toString());

        shadowOf(manager).getViewFor(widget).findViewById(R.id.widget_clear).performClick();
        // The clear click is processed on the main looper and starts WidgetService again, which is
        // then run.
        ShadowLooper.idleMainLooper();
        runStartedWidgetService();

        // A new factory is needed to see the emptied data.
        assertEquals(0, listFactory().getCount());
        assertEquals("0", ((TextView) shadowOf(manager).getViewFor(widget).findViewById(R.id.widget_count)).getText().toString());
    }
}
