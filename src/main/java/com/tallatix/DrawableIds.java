package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class DrawableIds {
    public static final int banner_icon_lock = R.drawable.lockscreen_banner_lock;
    public static final int banner_icon_unlock = R.drawable.lockscreen_banner_unlock;
    public static final int first_lockscreen_icon = R.drawable.ic_launcher;
    public static final int notificationIcon = R.drawable.ic_launcher;
    public static final int ringerSilent = R.drawable.statusbar_ringer_silent;
    public static final int ringerVibrate = R.drawable.statusbar_ringer_vibrate;
    public static final int statusWifi = R.drawable.statusbar_wifi;
    public static final int weather_sunny = R.drawable.ic_weather_sunny_white_36dp;
    public static final int weather_rain = R.drawable.ic_weather_rainy_white_36dp;
    public static final int weather_snow = R.drawable.ic_weather_snowy_white_36dp;
    public static final int weather_cloudy = R.drawable.ic_weather_cloudy_white_36dp;
    public static final int weather_storm = R.drawable.ic_weather_lightning_white_36dp;
    public static final int weatherClear = R.drawable.ic_weather_sunny_white_36dp;
    public static final int weatherRain = R.drawable.ic_weather_rainy_white_36dp;
    public static final int weatherSnow = R.drawable.ic_weather_snowy_white_36dp;
    public static final int weatherCloudy = R.drawable.ic_weather_cloudy_white_36dp;
    public static final int weatherStorm = R.drawable.ic_weather_lightning_white_36dp;
    public static final int logo = R.drawable.ic_actionbar;
    public static final int actionBarBackground = R.drawable.actionBarDrawable;
    public static final int actionbar_background = R.drawable.actionBarDrawable;
    public static final int proIcon = R.drawable.ic_launcher;
    public static final int upgrade_dialog_icon = R.drawable.ic_launcher;
    public static final int upgrade_image = R.drawable.ic_shopping;
    public static final int ic_settings_display = R.drawable.ic_action_system;
    public static final int ic_settings_notifications = R.drawable.ic_action_system;
    public static final int ic_settings_sound = R.drawable.ic_action_system;
    public static final int ic_settings_advanced = R.drawable.ic_action_system;
}
