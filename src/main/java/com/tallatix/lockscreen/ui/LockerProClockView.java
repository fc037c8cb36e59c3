/*
 * Shows a clock with hour, minute, date, am/pm and an optional weather readout. The constructor
 * sets dark text shadows, loads a custom font only below API 17, fills the time and date once, and
 * registers a WeatherListener with the static WeatherReceiver. updateWeather reads the cached
 * weather and picks the temperature unit and icon. updateTime refreshes the time and date when
 * called. On detach, the listener is set back to null, since WeatherReceiver holds only one
 * listener at a time.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.DrawableIds;
import com.tallatix.FontIds;
import com.tallatix.LayoutIds;
import com.tallatix.LockscreenPrefs;
import com.tallatix.ViewIds;
import com.tallatix.utils.ClockFormatter;
import com.tallatix.utils.FontLoader;
import com.tallatix.utils.WeatherReceiver;

import java.util.Date;
import java.util.Timer;

public class LockerProClockView extends LinearLayout {

    private Context context;
    private TextView dateView;
    private TextView hourView;
    private TextView minuteView;
    private TextView ampmView;
    private TextView weatherText;
    private ImageView weatherIcon;
    private ImageView hiddenIcon;
    private Timer ticker;

    public LockerProClockView(Context context) {
        this(context, null);
    }

    public LockerProClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockerProClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(LayoutIds.view_lockerpro_clock, this, true);

        hourView = (TextView) findViewById(ViewIds.clock_hour);
        minuteView = (TextView) findViewById(ViewIds.clock_minute);
        dateView = (TextView) findViewById(ViewIds.date);
        hiddenIcon = (ImageView) findViewById(ViewIds.hidden_icon);
        ampmView = (TextView) findViewById(ViewIds.ampm);
        weatherText = (TextView) findViewById(ViewIds.weather_text);
        weatherIcon = (ImageView) findViewById(ViewIds.weather_icon);

        // Each shadow has a 4 px blur radius, is offset 2 px right and 2 px down, and is dark
        // gray.
        hourView.setShadowLayer(4, 2, 2, Color.parseColor("#333333"));
        minuteView.setShadowLayer(4, 2, 2, Color.parseColor("#333333"));
        dateView.setShadowLayer(4, 2, 2, Color.parseColor("#333333"));
        weatherText.setShadowLayer(4, 2, 2, Color.parseColor("#333333"));

        hiddenIcon.setVisibility(View.GONE);

        // Below API 17 the hour and minute use the bundled regular font; newer versions keep the
        // layout's typeface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Typeface fontR = FontLoader.load(context, FontIds.clock_regular);
            hourView.setTypeface(fontR);
            minuteView.setTypeface(fontR);
        }

        ampmView.setAllCaps(true);

        // Here the colon belongs to the hour text.
        hourView.setText(ClockFormatter.formatHour(context, new Date().getTime()) + ":");
        minuteView.setText(ClockFormatter.formatMinute(new Date().getTime()));
        dateView.setText(ClockFormatter.formatDate(context));
        // On first fill, 24-hour mode leaves the am/pm view as inflated; updateTime later clears
        // it to an empty string.
        if (!ClockFormatter.is24Hour(context))
            ampmView.setText(ClockFormatter.formatAmPm(new Date().getTime()));

        ticker = new Timer("DigitalClock");

        updateWeather();
        WeatherReceiver.setListener(new WeatherListener(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ticker != null) {
            ticker.cancel();
            ticker.purge();
            ticker = null;
        }

        // This drops the listener so weather updates stop reaching this view after it leaves the
        // window.
        WeatherReceiver.setListener(null);
    }

    /**
     * When the preference is on but no weather is cached yet, nothing changes, and the views keep
     * their current visibility and text. The unit is Fahrenheit only for the exact value "f";
     * anything else shows Celsius.
     */
    final void updateWeather() {
        if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_weather")) {
            if (WeatherReceiver.getCachedWeather() != null) {
                weatherText.setVisibility(View.VISIBLE);
                weatherIcon.setVisibility(View.VISIBLE);

                if (LockscreenPrefs.getString(context, "pref_lockscreen_weatherunit").equals("f"))
                    weatherText.setText(WeatherReceiver.getCachedWeather().getFahrenheit() + "\u00B0F");
                else
                    weatherText.setText(WeatherReceiver.getCachedWeather().getCelsius() + "\u00B0C");

                int resID = DrawableIds.weather_sunny;

                int code = WeatherReceiver.getCachedWeather().getConditionCode();

                // Map the weather condition code to an icon
                if ((code > 4 && code < 37 || code > 39) && code != 45 && code != 47) {
                    if ((code >= 8 && code <= 12) || code == 40)
                        resID = DrawableIds.weather_rain;
                    else if ((code >= 5 && code <= 7) || (code >= 13 && code <= 17) || code == 35 || (code >= 41 && code <= 43) || code == 46)
                        resID = DrawableIds.weather_snow;
                    else if ((code >= 18 && code <= 25) || (code >= 26 && code <= 30) || code == 44)
                        resID = DrawableIds.weather_cloudy;
                    else if ((code >= 31 && code <= 34) || code == 36)
                        resID = DrawableIds.weather_sunny;
                } else {
                    resID = DrawableIds.weather_storm;
                }

                weatherIcon.setImageResource(resID);
            }
        } else {
            weatherText.setVisibility(View.GONE);
            weatherIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Each field reads the clock separately, so the hour and minute can come from instants a few
     * milliseconds apart.
     */
    public final void updateTime() {
        hourView.setText(ClockFormatter.formatHour(context, new Date().getTime()) + ":");
        minuteView.setText(ClockFormatter.formatMinute(new Date().getTime()));
        dateView.setText(ClockFormatter.formatDate(context));
        if (!ClockFormatter.is24Hour(context))
            ampmView.setText(ClockFormatter.formatAmPm(new Date().getTime()));
        else
            ampmView.setText("");
    }
}
