/*
 * Builds NotificationItems for previews from the raw XML resource random_notifications, where each
 * notification element supplies a title, content and picture name. Entry 0 is the fixed sample,
 * and the remaining entries form the pool for random test notifications. Picture names are
 * resolved as raw resource identifiers and decoded into large icons. Items from both factory
 * methods are marked test and get a random id.
 */
package com.tallatix.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import com.tallatix.MainActivity;
import com.tallatix.R;
import com.tallatix.NotificationItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TestNotificationFactory {

    public static NotificationItem createTestNotification(Context context) {
        // A null package makes the item carry this app's own package name.
        return createTestNotification(context, null);
    }

    public static NotificationItem createTestNotification(Context context, String pkg) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        List<RandomNotification> notifications = readRandomNotifications(context);
        // Entry 0 is reserved for createSampleNotification, so the random pick uses only the rest.
        // The list is parsed afresh on every call, and the file needs at least two entries or
        // nextInt(0) throws.
        notifications.remove(0);

        Random random = new Random();
        RandomNotification rn = notifications.get(random.nextInt(notifications.size()));
        builder.setContentTitle(rn.title);
        builder.setContentText(rn.content);
        builder.setLargeIcon(loadBitmap(context, rn.picture));
        builder.setSmallIcon(R.drawable.ic_actionbar);

        // Each optional part has an independent one-in-three chance: a badge number from 0 to 9,
        // an "N new messages" subtext with N from 0 to 9, or two actions that both open
        // MainActivity.
        if (random.nextInt(3) == 0)
            builder.setNumber(random.nextInt(10));
        if (random.nextInt(3) == 0)
            builder.setSubText("" + (random.nextInt(10)) + " new messages");
        if (random.nextInt(3) == 0) {
            builder.addAction(0, "Like", PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
            builder.addAction(0, "Share", PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
        }

        Notification n = builder.build();

        NotificationItem ni;
        if (pkg == null) {
            ni = new NotificationItem(context.getPackageName(), n);
        } else {
            ni = new NotificationItem(pkg, n);
        }
        ni.test = true;
        // Ids are drawn from 0 to 99998.
        ni.id = random.nextInt(99999);
        return ni;
    }

    /**
     * Expects the parser on a notification start tag and runs until the matching end tag. nextText
     * reads each known child's text, and unknown children are stepped over, so a missing child
     * leaves its field null.
     */
    private static RandomNotification parseNotification(Context context, XmlPullParser xml)
            throws XmlPullParserException, IOException {
        RandomNotification notification = new RandomNotification();

        int eventType = xml.getEventType();

        while (!(eventType == XmlPullParser.END_TAG && xml.getName().equals("notification"))) {
            if (eventType == XmlPullParser.START_TAG) {
                if (xml.getName().equals("title")) {
                    notification.title = xml.nextText();
                } else if (xml.getName().equals("content")) {
                    notification.content = xml.nextText();
                } else if (xml.getName().equals("picture")) {
                    notification.picture = xml.nextText();
                }
            }
            eventType = xml.next();
        }
        return notification;
    }

    private static Bitmap loadBitmap(Context context, String url) {
        // getIdentifier returns 0 for an unknown name, and openRawResource then throws
        // Resources.NotFoundException. The decoded drawable is cast to BitmapDrawable, so the
        // resource has to be a bitmap image.
        int id = context.getResources().getIdentifier(url, "raw", context.getPackageName());
        InputStream stream = context.getResources().openRawResource(id);
        BitmapDrawable largeIcon = (BitmapDrawable) Drawable.createFromStream(stream, url);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return largeIcon.getBitmap();
    }

    public static NotificationItem createSampleNotification(Context context) {
        // Always uses entry 0 with no small icon or optional parts, so every call gives the same
        // title, text and picture; only the id varies.
        RandomNotification notif = readRandomNotifications(context).get(0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(notif.title);
        builder.setContentText(notif.content);
        builder.setLargeIcon(loadBitmap(context, notif.picture));
        Notification n = builder.build();

        NotificationItem ni = new NotificationItem(context.getPackageName(), n);
        ni.test = true;
        ni.id = new Random().nextInt(99999);
        return ni;
    }

    /**
     * Collects every notification element in document order. A parse or I/O error is printed, and
     * the entries read so far are still returned, possibly none, in which case callers' get(0)
     * would throw.
     */
    private static List<RandomNotification> readRandomNotifications(Context context) {
        List<RandomNotification> list = new ArrayList<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xml = factory.newPullParser();

            InputStream raw = context.getResources().openRawResource(R.raw.random_notifications);
            Reader reader = new InputStreamReader(raw);
            xml.setInput(reader);

            try {
                int eventType = xml.getEventType();
                RandomNotification item = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (xml.getName().equals("notification")) {
                            item = parseNotification(context, xml);
                            if (item != null)
                                list.add(item);
                        }
                    }
                    eventType = xml.next();
                }
            } finally {
                // Closing the reader also closes the resource stream under it.
                reader.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static class RandomNotification {
        String title;
        String content;
        String picture;
    }
}
