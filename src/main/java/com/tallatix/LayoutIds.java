package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class LayoutIds {
    public static final int activity_lockscreen = R.layout.activity_lockscreen;
    public static final int activity_lockscreen_slide = R.layout.activity_lockscreen_slide;
    public static final int fragment_lockscreen_notifications = R.layout.fragment_lockscreen_notifications;
    public static final int lockscreen_page = R.layout.activity_lockscreen_page;
    public static final int lockscreen_banner = R.layout.activity_lockscreen_banner;
    public static final int statusBarAndroid = R.layout.view_statusbar_android;
    public static final int statusBarClear = R.layout.view_statusbar_clear;
    public static final int view_lockerpro_clock = R.layout.view_lockerpro_clock;
    public static final int slideLockClock = R.layout.view_slidelock_clock;
    public static final int lockerProUnlock = R.layout.view_lockerpro_unlock;
    public static final int lockerProShortcutPage = R.layout.view_lockerpro_shortcut_page;
    public static final int slideLockUnlock = R.layout.view_slidelock_unlock;
    public static final int widget = R.layout.widget;
    public static final int widget_item = R.layout.widget_item;
    public static final int musicControl = R.layout.view_music_control;
    public static final int monitoringList = R.layout.activity_old_app_grid;
    public static final int blackList = R.layout.activity_old_app_grid;
    public static final int activity_shortcut_list = R.layout.activity_old_app_grid;
    public static final int upgradeBanner = R.layout.view_upgrade_banner;
    public static final int tutorial = R.layout.activity_tutorial;
    public static final int lockerProTutorial = R.layout.activity_tutorial_lockerpro;
    public static final int sexyTutorial = R.layout.activity_tutorial_sexy;
    public static final int sexyUpgrade = R.layout.activity_upgrade_sexy;
    public static final int sexyUpgrade2 = R.layout.activity_upgrade_sexy;
    public static final int activity_upgrade = R.layout.activity_upgrade;
    public static final int view_galaxy_clock = R.layout.view_galaxy_clock;
    public static final int view_jb_clock = R.layout.view_jb_clock;
}
