package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class PreferenceIds {
    public static final int settings_preferences = R.xml.old_settings;
    public static final int sound_preferences = R.xml.pref_sound;
    public static final int reminder_preferences = R.xml.old_reminder;
    public static final int statusbar_preferences = R.xml.old_statusbar;
    public static final int quiet_time_preferences = R.xml.old_quiet_time;
    public static final int talkback_fix_preferences = R.xml.old_talkback_fix;
    public static final int specific_preferences = R.xml.old_specific;
    public static final int lockscreen_preferences = R.xml.old_lockscreen;
    public static final int notification_preferences = R.xml.old_notification;
}
