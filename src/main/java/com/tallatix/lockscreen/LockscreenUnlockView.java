/*
 * Base class for the lockscreen unlock strips: a horizontal, vertically centred LinearLayout whose
 * content comes from a subclass calling inflateLayout with its own layout. The lifecycle methods
 * only log here; subclasses override them to run animations, and LockscreenView calls them from
 * its own lifecycle methods.
 */
package com.tallatix.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.R;

@SuppressLint("NewApi")
public class LockscreenUnlockView extends LinearLayout {

    private Context context;
    private boolean hapticFeedbackEnabled;

    public LockscreenUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockscreenUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Must run before setText, because the text view only exists once a layout containing it has
     * been inflated into this view.
     */
    public void inflateLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this, true);
    }

    public void onResume() {
        Log.d("LockscreenUnlockView", "resume");
    }

    public void onStart() {
        Log.d("LockscreenUnlockView", "start");
    }

    public void onStop() {
        Log.d("LockscreenUnlockView", "stop");
    }

    public void onPause() {
        Log.d("LockscreenUnlockView", "pause");
    }

    public void setHapticFeedBackEnabled(boolean enabled){
        hapticFeedbackEnabled = enabled;
    }

    /**
     * Needs the inflated layout to contain lockscreen_unlock_text.
     */
    public void setText(CharSequence text){
        ((TextView)findViewById(R.id.lockscreen_unlock_text)).setText(text);
    }
}
