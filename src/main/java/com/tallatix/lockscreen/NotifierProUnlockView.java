/*
 * Unlock strip that inflates lockscreen_unlock_notifierpro and pulses its text's alpha between 1
 * and 0.3 while resumed. The pulse is built and started in onResume and cancelled in onPause or
 * onStop.
 */
package com.tallatix.lockscreen;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tallatix.R;

@SuppressLint("NewApi")
public class NotifierProUnlockView extends LockscreenUnlockView {

    private ObjectAnimator pulseAnimator;
    public OnShortcutLongClickListener shortcutLongClickListener;

    public interface OnShortcutLongClickListener {

    }

    public NotifierProUnlockView(Context context) {
        this(context, null, 0);
    }

    public NotifierProUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifierProUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(R.layout.lockscreen_unlock_notifierpro);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new animator is made on every resume; the one from before was cancelled in onPause, so
        // they do not stack. Example: 1000 ms per leg with REVERSE takes the alpha from 1 to 0.3
        // and back in 2 s, repeating without end.
        pulseAnimator = ObjectAnimator.ofFloat(
                findViewById(R.id.lockscreen_unlock_text_lockerpro), "alpha", 1f, 0.3f);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setDuration(1000);
        pulseAnimator.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Null until the first onResume, hence the check.
        if (pulseAnimator != null)
            pulseAnimator.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pulseAnimator != null)
            pulseAnimator.cancel();
    }

    public void setOnShortcutLongClickListener(OnShortcutLongClickListener listener) {
        shortcutLongClickListener = listener;
    }
}
