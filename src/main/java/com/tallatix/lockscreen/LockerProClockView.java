/*
 * Provides a clock variant that inflates its own layout into the base clock view during
 * construction and adds a clear-button container. Callers set that container's click listener and
 * visibility. Both setters look the container up by id on each call, so they depend on the
 * inflation done in the constructor.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tallatix.R;

public class LockerProClockView extends LockscreenClockView {

    public LockerProClockView(Context context) {
        this(context, null);
    }

    public LockerProClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockerProClockView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        inflateLayout(R.layout.lockscreen_clock_lockerpro);
    }

    public void setOnClearButtonClickedListener(OnClickListener listener) {
        findViewById(R.id.lockscreen_clock_lockerpro_clear_container).setOnClickListener(listener);
    }

    /**
     * True shows the container. False uses GONE, so the container also gives up its layout space
     * instead of leaving an empty gap.
     */
    public void setShowClearButton(boolean show) {
        if (show) {
            findViewById(R.id.lockscreen_clock_lockerpro_clear_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lockscreen_clock_lockerpro_clear_container).setVisibility(View.GONE);
        }
    }
}
