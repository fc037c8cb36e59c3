/*
 * Implements a base lockscreen clock. Subclasses fill it by calling inflateLayout with their own
 * layout, which binds the time, date, AM/PM and weather views and registers a weather listener.
 * When the layout has a battery view, inflateLayout also registers a battery broadcast receiver. A
 * Timer posts time refreshes to the UI thread every 10 seconds: startTimer and resumeTimer replace
 * any running timer, stopTimer cancels it, and release also detaches the weather listener and the
 * receiver. Weather icons come from a lookup on condition codes and battery icons from level
 * bands, each gated by preferences.
 */
package com.tallatix.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.R;
import com.tallatix.utils.FontLoader;
import com.tallatix.util.LogUtils;
import com.tallatix.util.TimeUtils;
import com.tallatix.util.WeatherService;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import zh.wang.android.apis.yweathergetter4a.WeatherInfo;

public abstract class LockscreenClockView extends LinearLayout {
    /**
     * Used to read preferences, get the layout inflater and register or unregister the battery
     * receiver.
     */
    private Context context;
    private BroadcastReceiver batteryReceiver;
    private TextView hoursView;
    private TextView minutesView;
    private TextView dateView;
    private TextView ampmView;
    private TextView weatherView;
    private ImageView weatherIconView;

    /**
     * Null after stopTimer or release. inflateLayout creates one without scheduling any task.
     */
    private Timer timer;

    public LockscreenClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only sets the orientation and gravity. No child views exist until a subclass calls
     * inflateLayout, and every update method needs the views that call binds.
     */
    public LockscreenClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

    }

    /**
     * Hides both weather views when the preference is off or no data has arrived yet. Otherwise it
     * shows the temperature with a degree sign and an icon chosen from the condition code.
     */
    private void updateWeather(WeatherInfo weatherInfo) {
        if (com.tallatix.preference.PreferenceHelper.getBoolean(context, "pref_lockscreen_weather")) {
            if (weatherInfo != null) {
                weatherView.setVisibility(View.VISIBLE);
                weatherIconView.setVisibility(View.VISIBLE);
                int icon = R.drawable.ic_weather_sunny_white_36dp;
                // Only the value "f" selects Fahrenheit. Every other stored value falls through to
                // Celsius.
                String weatherUnit = com.tallatix.preference.PreferenceHelper.getPreferenceString(context, "pref_lockscreen_weatherunit");
                if (weatherUnit.equals("f")) {
                    weatherView.setText(weatherInfo.getCurrentTempF() + "°");
                } else {
                    weatherView.setText(weatherInfo.getCurrentTempC() + "°");
                }
                // The branches are tested in order and the first match wins. Every code from 0 to
                // 47 matches some branch, and a code above 47 keeps the sunny default. For
                // example, code 26 fails the lightning, rainy, windy, pouring, snowy and hail
                // tests, then matches 26..28 and gets the cloudy icon.
                int code = weatherInfo.getCurrentCode();
                // Because this test is code <= 4, any negative code also gets the lightning icon.
                if (code <= 4 || (code >= 37 && code <= 39) || code == 45 || code == 47) {
                    // lightning
                    icon = R.drawable.ic_weather_lightning_white_36dp;
                } else if (code == 5 || code == 6 || code == 10 || code == 8 || code == 9) {
                    // rainy
                    icon = R.drawable.ic_weather_rainy_white_36dp;
                } else if (code == 24) {
                    // windy
                    icon = R.drawable.ic_weather_windy_white_36dp;
                } else if ((code > 10 && code <= 12) || code == 40) {
                    // pouring
                    icon = R.drawable.ic_weather_pouring_white_36dp;
                } else if ((code > 6 && code <= 7) || (code >= 13 && code < 17) || (code >= 41 && code <= 43)
                        || code == 46) {
                    // snowy
                    icon = R.drawable.ic_weather_snowy_white_36dp;
                } else if (code == 17 || code == 35) {
                    // hail
                    icon = R.drawable.ic_weather_hail_white_36dp;
                } else if ((code >= 18 && code < 24) || (code >= 26 && code <= 28) || code == 25) {
                    // cloudy
                    icon = R.drawable.ic_weather_cloudy_white_36dp;
                } else if (code == 29 || code == 30 || code == 44) {
                    // partly-cloudy
                    icon = R.drawable.ic_weather_partlycloudy_white_36dp;
                } else if ((code >= 31 && code <= 34) || code == 36) {
                    // clear
                    icon = R.drawable.ic_weather_sunny_white_36dp;
                }
                weatherIconView.setImageResource(icon);
            } else {
                weatherView.setVisibility(View.GONE);
                weatherIconView.setVisibility(View.GONE);
            }
        } else {
            weatherView.setVisibility(View.GONE);
            weatherIconView.setVisibility(View.GONE);
        }
    }

    private void updateTime() {
        String hour = TimeUtils.getHourString(context, new Date().getTime());
        // Strips a single leading zero, so "09" becomes "9". "00" becomes "0", so the hour text is
        // never empty.
        if (hour.startsWith("0")) {
            hour = hour.substring(1);
        }
        hoursView.setText(hour);
        minutesView.setText(TimeUtils.getMinuteString(context, new Date().getTime()));
        dateView.setText(TimeUtils.getTodayDateString(context));
        // In 24-hour mode the AM/PM view is emptied.
        if (TimeUtils.use12HourFormat(context)) {
            ampmView.setText(TimeUtils.getAmPm(context, new Date().getTime()));
        } else {
            ampmView.setText("");
        }
    }

    /**
     * Receives battery-changed broadcasts. It recomputes the percentage text and level icon, then
     * applies the same visibility rules as updateBatteryIcon.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean hideStatusBar = com.tallatix.preference.PreferenceHelper.getBoolean(context, "pref_lockscreen_hidestatusbar");
            String showBatteryMode = com.tallatix.preference.PreferenceHelper.getPreferenceString(context, "pref_lockscreen_battery");
            ImageView batteryIconView = (ImageView) findViewById(R.id.battery);
            TextView batteryPercentageView = (TextView) findViewById(R.id.battery_percentage);
            // Both extras default to -1 when missing. In that case the division gives 1 and the
            // percentage shows as 100.
            float batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            float batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Example: level 45 with scale 100 gives 0.45 * 100 = 45.0.
            float batteryPercentage = (batteryLevel / batteryScale) * 100;
            LogUtils.logDebug("LockscreenClockView", "Battery percentage : " + batteryPercentage);
            // The int cast truncates, so 84.9 shows as "84%".
            batteryPercentageView.setText(String.valueOf((int) batteryPercentage) + "%");
            boolean pluggedIn = com.tallatix.system.DeviceHelper.isPluggedIn(context);
            // While plugged in, the full charging icon is shown at any level.
            if (pluggedIn) {
                batteryIconView.setImageResource(R.drawable.ic_lockscreen_battery_jb_charging_100);
            } else {
                // Each band's icon is named after its upper bound. For example, 50% falls in [43,
                // 57) and gets the _57 icon. A NaN percentage matches no band and leaves the
                // previous icon in place.
                if (batteryPercentage >= 0 && batteryPercentage < 15) {
                    batteryIconView.setImageResource(R.drawable.ic_lockscreen_battery_jb_15);
                } else if (batteryPercentage >= 15 && batteryPercentage < 28) {
                    batteryIconView.setImageResource(R.drawable.ic_lockscreen_battery_jb_28);
                } else if (batteryPercentage >= 28 && batteryPercentage < 43) {
                    batteryIconView.setImageResource(R.drawable.ic_lockscreen_battery_jb_43);
                } else if (batteryPercentage >= 43 && batteryPercentage < 57) {
                    batteryIconView.setImageResource(R.drawable.ic_lockscreen_battery_jb_57);
                } else if (batteryPercentage >= 57 && batteryPercentage < 71) {
                    batteryIconView.setImageResource(R.drawable.ic_lockscreen_battery_jb_71);
                } else if (batteryPercentage >= 71 && batteryPercentage < 85) {
                    batteryIconView.setImageResource(R.drawable.ic_lockscreen_battery_jb_85);
                } else if (batteryPercentage >= 85) {
                    batteryIconView.setImageResource(R.drawable.ic_lockscreen_battery_jb_100);
                }
            }
            // Battery views show only when the status bar is hidden: always for "on", only while
            // plugged in for "charging", and never for "off" or any other value.
            if (hideStatusBar) {
                if (showBatteryMode.equals("off")) {
                    batteryIconView.setVisibility(View.GONE);
                    batteryPercentageView.setVisibility(View.GONE);
                } else if ((showBatteryMode.equals("charging") && pluggedIn) || showBatteryMode.equals("on")) {
                    batteryIconView.setVisibility(View.VISIBLE);
                    batteryPercentageView.setVisibility(View.VISIBLE);
                } else {
                    batteryIconView.setVisibility(View.GONE);
                    batteryPercentageView.setVisibility(View.GONE);
                }
            } else {
                batteryIconView.setVisibility(View.GONE);
                batteryPercentageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the clock's periodic refresh and also updates time, weather and battery visibility
     * right away, so the display is current without waiting for the first tick.
     */
    public void startTimer() {
        // Stopping first ensures that two timers never post updates at the same time.
        stopTimer();
        final Calendar now = Calendar.getInstance();
        final Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                updateTime();
            }
        };
        // Delays the first tick to just before the next second. For example, at 250 ms past the
        // second the first tick comes after 749 ms, and later ticks follow every 10000 ms.
        int milliSeconds = 999 - now.get(Calendar.MILLISECOND);
        timer = new Timer("DigitalClock");
        // TimerTask runs on the timer's background thread, so it only posts updateTask. The view
        // changes then happen on the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try{
                    post(updateTask);
                }catch(OutOfMemoryError e){
                    com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                }
            }
        }, milliSeconds, 10000);
        updateTime();
        updateWeather(WeatherService.getInstance().getWeatherInfo());
        updateBatteryIcon();
    }

    /**
     * Must be called once by each subclass constructor before any update, start or refresh method,
     * since those methods dereference the views bound here.
     */
    public void inflateLayout(int clockLayout) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // findViewById on this view finds them.
        inflater.inflate(clockLayout, this, true);

        hoursView = (TextView) findViewById(R.id.lockscreen_hours);
        minutesView = (TextView) findViewById(R.id.lockscreen_minutes);
        dateView = (TextView) findViewById(R.id.lockscreen_date);
        weatherView = (TextView) findViewById(R.id.lockscreen_weather);
        weatherIconView = (ImageView) findViewById(R.id.lockscreen_weather_icon);
        ampmView = (TextView) findViewById(R.id.lockscreen_ampm);

        hoursView.setTypeface(FontLoader.load(context, R.raw.font_roboto_thin));
        minutesView.setTypeface(FontLoader.load(context, R.raw.font_roboto_thin));
        ampmView.setAllCaps(true);

        updateTime();

        // This timer is never scheduled. startTimer and resumeTimer cancel it through stopTimer
        // and create their own.
        timer = new Timer("DigitalClock");

        updateWeather(WeatherService.getInstance().getWeatherInfo());

        // Weather data that arrives later refreshes the views through this callback. release
        // passes null to the same setter to detach it.
        WeatherService.getInstance().setWeatherListener(new WeatherService.WeatherListener() {
            @Override
            public void onWeatherInfoReceived(WeatherInfo weatherInfo) {
                updateWeather(weatherInfo);
            }
        });

        // Only layouts with a battery view register the receiver. Because ACTION_BATTERY_CHANGED
        // is sticky, the current battery state is delivered soon after registration.
        if (findViewById(R.id.battery) != null) {
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryReceiver();
            context.registerReceiver(batteryReceiver, batteryFilter);
        }
    }

    /**
     * Reapplies time, weather and battery visibility once, without touching the timer.
     */
    public void refresh() {
        updateTime();
        updateWeather(WeatherService.getInstance().getWeatherInfo());
        updateBatteryIcon();
    }

    /**
     * Undoes what inflateLayout and the timer methods set up: it cancels the timer, detaches the
     * weather listener and unregisters the battery receiver.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        WeatherService.getInstance().setWeatherListener(null);
        if (batteryReceiver != null && context != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example on a second release, so that case is logged instead of
            // crashing.
            try {
                context.unregisterReceiver(batteryReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.logError("LockscreenClockView","Error while while unregistering battery receiver",e);
            }
        }
    }

    /**
     * Follows the same steps as startTimer, but its TimerTask posts without the OutOfMemoryError
     * catch.
     */
    public void resumeTimer() {
        stopTimer();
        final Calendar now = Calendar.getInstance();
        final Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                updateTime();
            }
        };
        int milliSeconds = 999 - now.get(Calendar.MILLISECOND);
        timer = new Timer("DigitalClock");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                post(updateTask);
            }
        }, milliSeconds, 10000);
        updateTime();
        updateWeather(WeatherService.getInstance().getWeatherInfo());
        updateBatteryIcon();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Only toggles the visibility of the battery views. The icon image and percentage text change
     * only in BatteryReceiver.
     */
    private void updateBatteryIcon() {
        boolean hideStatusBar = com.tallatix.preference.PreferenceHelper.getBoolean(context, "pref_lockscreen_hidestatusbar");
        String showBatteryMode = com.tallatix.preference.PreferenceHelper.getPreferenceString(context, "pref_lockscreen_battery");
        ImageView batteryIconView = (ImageView) findViewById(R.id.battery);
        TextView batteryPercentageView = (TextView) findViewById(R.id.battery_percentage);
        // A layout without battery views has nothing to update.
        if (batteryIconView == null) {
            return;
        }
        if (hideStatusBar) {
            if (showBatteryMode.equals("off")) {
                batteryIconView.setVisibility(View.GONE);
                batteryPercentageView.setVisibility(View.GONE);
            } else {
                boolean pluggedIn = com.tallatix.system.DeviceHelper.isPluggedIn(context);
                if ((showBatteryMode.equals("charging") && pluggedIn) || showBatteryMode.equals("on")) {
                    batteryIconView.setVisibility(View.VISIBLE);
                    batteryPercentageView.setVisibility(View.VISIBLE);
                } else {
                    batteryIconView.setVisibility(View.GONE);
                    batteryPercentageView.setVisibility(View.GONE);
                }
            }
        } else {
            batteryIconView.setVisibility(View.GONE);
            batteryPercentageView.setVisibility(View.GONE);
        }
    }
}
