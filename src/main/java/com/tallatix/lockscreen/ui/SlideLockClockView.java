/*
 * Shows the current time, the date, the day name, an AM/PM marker when the clock format uses one,
 * and optional weather text and icon. The constructor inflates the layout and fills every field
 * once from the current time. It then calls updateWeather and registers a WeatherUpdateListener
 * with WeatherReceiver. The shown time changes only when refreshTime is called. On detach the
 * timer is cancelled and the receiver's listener is set to null, which ends that registration.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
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

/**
 * A clock view that can be added to other views in the lockscreen
 *
 */
public class SlideLockClockView extends LinearLayout {

	private Context context;
	private TextView timeView;
	private Timer tickTimer;
	private TextView dateView;
	private TextView dayView;
	private TextView weatherTextView;
	private ImageView weatherIconView;
	private TextView amPmView;

	public SlideLockClockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideLockClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// Inflate the clock layout
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.slideLockClock, this, true);

		// Get UI references and font
		timeView = (TextView) findViewById(ViewIds.clockTime);
		dateView = (TextView) findViewById(ViewIds.clockDate);
		dayView = (TextView) findViewById(ViewIds.clockDay);
		weatherTextView = (TextView) findViewById(ViewIds.weatherText);
		weatherIconView = (ImageView) findViewById(ViewIds.weatherIcon);
		amPmView = (TextView) findViewById(ViewIds.clockAmPm);

		// Below API 17 the time and date use the font loaded from FontIds.clockFont; on newer
		// versions the layout's own typeface stays.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Typeface tf = FontLoader.load(context, FontIds.clockFont);
			timeView.setTypeface(tf);
			dateView.setTypeface(tf);
		}
		amPmView.setAllCaps(true);

		// Update the time and date content
		timeView.setText(ClockFormatter.formatTime(context, new Date().getTime()));
		dateView.setText(ClockFormatter.formatDate(new Date().getTime()));
		dayView.setText(ClockFormatter.formatDay(context));
		// amPmView is written only when the format uses AM/PM; otherwise it keeps its text from
		// the layout.
		if (ClockFormatter.usesAmPm(context)) {
			amPmView.setText(ClockFormatter.formatAmPm(new Date().getTime()));
		}

		tickTimer = new Timer("DigitalClock");

		updateWeather();
		WeatherReceiver.setListener(new WeatherUpdateListener(this));

	}

	public SlideLockClockView(Context context) {
		this(context, null);
	}

	/**
	 * Refresh the clock views with the current time.
	 */
	public final void refreshTime() {
		timeView.setText(ClockFormatter.formatTime(context, new Date().getTime()));
		dateView.setText(ClockFormatter.formatDate(new Date().getTime()));
		dayView.setText(ClockFormatter.formatDay(context));
		if (ClockFormatter.usesAmPm(context)) {
			amPmView.setText(ClockFormatter.formatAmPm(new Date().getTime()));
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The null check and reset make a second detach a no-op for the timer.
		if (tickTimer != null) {
			tickTimer.cancel();
			tickTimer.purge();
			tickTimer = null;
		}
		// Clears the receiver's listener so weather updates no longer reach this detached view.
		WeatherReceiver.setListener(null);
	}

	/**
	 * With the preference off, both weather views are hidden. With it on but no cached weather,
	 * nothing is changed, so the views keep their previous visibility.
	 */
	final void updateWeather() {
		if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_weather")) {
			if (WeatherReceiver.getCachedWeather() != null) {
				weatherTextView.setVisibility(VISIBLE);
				weatherIconView.setVisibility(VISIBLE);

				// Any unit value other than "f" shows Celsius; for example "c" gives the Celsius
				// figure followed by °C.
				if (LockscreenPrefs.getString(context, "pref_lockscreen_weatherunit").equals("f")) {
					weatherTextView.setText(WeatherReceiver.getCachedWeather().getFahrenheit() + "\u00B0F");
				} else {
					weatherTextView.setText(WeatherReceiver.getCachedWeather().getCelsius() + "\u00B0C");
				}
				// Map the weather condition code to an icon
				int icon = DrawableIds.weatherClear;
				// The icon stays weatherClear unless a branch below matches. The ranges do not
				// overlap, so their order does not change the result: code 40 gives rain, 46 snow
				// and 44 cloudy. A code no branch covers, such as 48, keeps the clear icon.
				// Negative codes satisfy code <= 4 and get the storm icon.
				int code = WeatherReceiver.getCachedWeather().getConditionCode();
				if (code <= 4 || (code >= 37 && code <= 39) || code == 45 || code == 47) {
					icon = DrawableIds.weatherStorm;
				} else if ((code >= 8 && code <= 12) || code == 40) {
					icon = DrawableIds.weatherRain;
				} else if ((code >= 5 && code <= 7) || (code >= 13 && code <= 17) || code == 35
						|| (code >= 41 && code <= 43) || code == 46) {
					icon = DrawableIds.weatherSnow;
				} else if ((code >= 18 && code <= 25) || (code >= 26 && code <= 30) || code == 44) {
					icon = DrawableIds.weatherCloudy;
				} else if ((code >= 31 && code <= 34) || code == 36) {
					icon = DrawableIds.weatherClear;
				}
				weatherIconView.setImageResource(icon);
			}
		} else {
			weatherTextView.setVisibility(GONE);
			weatherIconView.setVisibility(GONE);
		}
	}
}
