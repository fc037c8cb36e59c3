/*
 * Shows a clock header that inflates its own layout, finds its status icons, date, am/pm and alarm
 * views, and sets the next-alarm row once, in the constructor. The alarm text and icon are shown
 * only when AlarmInfo returns a non-empty next alarm and the lockscreen_nextalarm preference is
 * on; otherwise both are GONE, so they take no space. The am/pm label is forced to upper case.
 * There is no timer here, and nothing after construction changes the text.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.LayoutIds;
import com.tallatix.LockscreenPrefs;
import com.tallatix.ViewIds;
import com.tallatix.system.AlarmInfo;

public class GalaxyClockView extends LinearLayout {

    private Context context;
    private TextView ampmView;
    private TextView alarmText;
    private ImageView alarmIcon;
    private TextView dateView;
    private ImageView statusIcon1;
    private ImageView statusIcon2;
    private ImageView statusIcon3;
    private ImageView statusIcon4;

    public GalaxyClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(LayoutIds.view_galaxy_clock, this, true);

        statusIcon1 = (ImageView) findViewById(ViewIds.status_icon_1);
        statusIcon2 = (ImageView) findViewById(ViewIds.status_icon_2);
        statusIcon3 = (ImageView) findViewById(ViewIds.status_icon_3);
        statusIcon4 = (ImageView) findViewById(ViewIds.status_icon_4);
        dateView = (TextView) findViewById(ViewIds.date);
        ampmView = (TextView) findViewById(ViewIds.ampm);
        alarmText = (TextView) findViewById(ViewIds.next_alarm_text);
        alarmIcon = (ImageView) findViewById(ViewIds.next_alarm_icon);

        ampmView.setAllCaps(true);

        String alarmString = AlarmInfo.getNextAlarm(context);

        // Both conditions must hold: an empty alarm string hides the row even when the preference
        // is on.
        if (!TextUtils.isEmpty(alarmString) && LockscreenPrefs.getBoolean(context, "lockscreen_nextalarm")) {
            alarmText.setVisibility(View.VISIBLE);
            alarmText.setText(alarmString);
            alarmIcon.setVisibility(View.VISIBLE);
        } else {
            alarmText.setVisibility(View.GONE);
            alarmIcon.setVisibility(View.GONE);
        }
    }

    public GalaxyClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
