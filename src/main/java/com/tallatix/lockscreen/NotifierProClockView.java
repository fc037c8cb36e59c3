/*
 * Clock variant that inflates lockscreen_clock_notifierpro and exposes the clear container's click
 * listener and visibility. Both methods need that layout to contain
 * lockscreen_clock_lockerpro_clear_container, otherwise findViewById returns null.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tallatix.R;

public class NotifierProClockView extends LockscreenClockView {

    public NotifierProClockView(Context context) {
        this(context, null);
    }

    public NotifierProClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifierProClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(R.layout.lockscreen_clock_notifierpro);
    }

    public void setOnClearButtonClickedListener(OnClickListener listener) {
        findViewById(R.id.lockscreen_clock_lockerpro_clear_container)
                .setOnClickListener(listener);
    }

    public void setShowClearButton(boolean show) {
        if (show) {
            findViewById(R.id.lockscreen_clock_lockerpro_clear_container).setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden container takes no space.
            findViewById(R.id.lockscreen_clock_lockerpro_clear_container).setVisibility(View.GONE);
        }
    }
}
