/*
 * Shows a digital clock with hour, minute, date, am/pm and an optional next-alarm row. The
 * constructor loads three fonts, picks the hour and minute typefaces from the clock style
 * preference, and fills every field once. It then starts a Timer that refreshes only the hour,
 * minute and am/pm, posting the text changes to the UI thread. onDetachedFromWindow cancels the
 * timer, and after that the clock stops updating.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.FontIds;
import com.tallatix.LayoutIds;
import com.tallatix.LockscreenPrefs;
import com.tallatix.ViewIds;
import com.tallatix.system.AlarmInfo;
import com.tallatix.utils.ClockFormatter;
import com.tallatix.utils.FontLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class JBClockView extends LinearLayout {

    private Context context;
    private TextView hourView;
    private TextView minuteView;
    private TextView ampmView;
    private TextView dateView;
    private TextView alarmText;
    private ImageView alarmIcon;
    private Timer ticker;
    private String clockStyle;

    public JBClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JBClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.view_jb_clock, this, true);

        clockStyle = LockscreenPrefs.getString(context, "pref_widget_clock_package");

        Typeface fontL = FontLoader.load(context, FontIds.clock_light);
        Typeface fontR = FontLoader.load(context, FontIds.clock_regular);
        Typeface fontLabel = FontLoader.load(context, FontIds.clock_label);

        hourView = (TextView) findViewById(ViewIds.clock_hour);
        minuteView = (TextView) findViewById(ViewIds.clock_minute);
        dateView = (TextView) findViewById(ViewIds.date);
        alarmText = (TextView) findViewById(ViewIds.next_alarm_text);
        alarmIcon = (ImageView) findViewById(ViewIds.next_alarm_icon);
        ampmView = (TextView) findViewById(ViewIds.ampm);

        // These defaults match clock1 and stay in place for any style value other than clock1,
        // clock2 or clock3.
        hourView.setTypeface(fontL);
        minuteView.setTypeface(fontR);

        // clock2 uses regular for both hour and minute, and clock3 uses light for both.
        if (clockStyle.equals("clock1")) {
            hourView.setTypeface(fontL);
            minuteView.setTypeface(fontR);
        } else if (clockStyle.equals("clock2")) {
            hourView.setTypeface(fontR);
            minuteView.setTypeface(fontR);
        } else if (clockStyle.equals("clock3")) {
            hourView.setTypeface(fontL);
            minuteView.setTypeface(fontL);
        }

        dateView.setAllCaps(true);
        dateView.setTypeface(fontLabel);

        alarmText.setAllCaps(true);
        alarmText.setTypeface(fontLabel);

        ampmView.setTypeface(fontLabel);
        ampmView.setAllCaps(true);

        String alarmString = AlarmInfo.getNextAlarm(context);

        if (!TextUtils.isEmpty(alarmString) && LockscreenPrefs.getBoolean(context, "lockscreen_nextalarm")) {
            alarmText.setVisibility(View.VISIBLE);
            alarmText.setText(alarmString);
            alarmIcon.setVisibility(View.VISIBLE);
        } else {
            alarmText.setVisibility(View.GONE);
            alarmIcon.setVisibility(View.GONE);
        }

        hourView.setText(ClockFormatter.formatHour(context, new Date().getTime()));
        // The colon is part of the minute text, so the hour view shows only the hour.
        minuteView.setText(":" + ClockFormatter.formatMinute(new Date().getTime()));
        dateView.setText(ClockFormatter.formatDate(context));
        // In 24-hour mode the am/pm view keeps whatever text the layout gave it.
        if (!ClockFormatter.is24Hour(context))
            ampmView.setText(ClockFormatter.formatAmPm(new Date().getTime()));

        ticker = new Timer("DigitalClock");
        // Every 10 s, from the next whole second, the time is shown again on the UI thread.
        ticker.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        hourView.setText(ClockFormatter.formatHour(context, new Date().getTime()));
                        minuteView.setText(":" + ClockFormatter.formatMinute(new Date().getTime()));
                        if (!ClockFormatter.is24Hour(context))
                            ampmView.setText(ClockFormatter.formatAmPm(new Date().getTime()));
                    }
                });
            }
        }, 999 - Calendar.getInstance().get(Calendar.MILLISECOND), 10000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancel stops future runs and purge drops the cancelled task. ticker is set to null so a
        // second detach skips this.
        if (ticker != null) {
            ticker.cancel();
            ticker.purge();
            ticker = null;
        }
    }
}
