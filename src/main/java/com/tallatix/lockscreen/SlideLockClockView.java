/*
 * Clock variant that only inflates lockscreen_clock_slidelock into the base clock view.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

import com.tallatix.R;

public class SlideLockClockView extends LockscreenClockView {

    public SlideLockClockView(Context context) {
        this(context, null);
    }

    public SlideLockClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLockClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(R.layout.lockscreen_clock_slidelock);
    }
}
