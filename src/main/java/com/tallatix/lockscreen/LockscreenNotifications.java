/*
 * Static, synchronized store of lock screen notifications keyed by unique key. add replaces any
 * entry with the same key and appends the new one at the end. Readers get a snapshot copy.
 */
package com.tallatix.lockscreen;

import android.content.Context;

import com.tallatix.NotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications kept for the lock screen, one per unique key.
 */
public class LockscreenNotifications {

    /**
     * Every access goes through the synchronized static methods, which share the class lock.
     */
    private static final List<NotificationItem> notifications = new ArrayList<NotificationItem>();

    public static synchronized void add(Context context, NotificationItem item) {
        // Removing and then appending means a repeated key moves to the end, carrying the newest
        // item.
        remove(context, item);
        notifications.add(item);
    }

    public static void addNotification(Context context, NotificationItem item) {
        add(context, item);
    }

    public static synchronized void remove(Context context, NotificationItem item) {
        // Walking backwards keeps the indexes of unvisited entries valid while removing, and every
        // matching entry goes.
        for (int i = notifications.size() - 1; i >= 0; i--) {
            if (notifications.get(i).getUniqueKey().equals(item.getUniqueKey())) {
                notifications.remove(i);
            }
        }
    }

    public static void removeNotification(Context context, NotificationItem item) {
        remove(context, item);
    }

    public static synchronized int getCount() {
        return notifications.size();
    }

    public static synchronized List<NotificationItem> getNotifications() {
        // A copy, so callers can iterate without holding the lock.
        return new ArrayList<NotificationItem>(notifications);
    }

    public static synchronized void clear() {
        notifications.clear();
    }
}
