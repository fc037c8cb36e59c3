/*
 * Unlock strip with arrow indicators whose whole view fades between full alpha and 0.3 while
 * attached to a window. Two AlphaAnimations start each other from their end listeners, forming an
 * endless loop that begins on attach and is cancelled on detach. The constructor inflates the
 * layout and shows only the right arrow.
 */
package com.tallatix.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.tallatix.R;
import com.tallatix.util.AnimationEndListener;

@SuppressLint("NewApi")
public class SlideLockUnlockView extends LockscreenUnlockView {

    private Context context;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;

    public SlideLockUnlockView(Context context) {
        this(context, null, 0);
    }

    public SlideLockUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLockUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        inflateLayout(R.layout.lockscreen_unlock_slidelock);
        setShowArrows(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Both animations are created once and reused if the view is attached again. Only the
        // listeners are set anew on each attach.
        if (null == fadeOutAnimation) {
            fadeOutAnimation = new AlphaAnimation(1f, 0.3f);
            fadeOutAnimation.setDuration(1000);
            fadeOutAnimation.setInterpolator(context,
                    android.R.anim.accelerate_decelerate_interpolator);
        }

        if (null == fadeInAnimation) {
            fadeInAnimation = new AlphaAnimation(0.3f, 1f);
            fadeInAnimation.setDuration(1000);
            fadeInAnimation
                    .setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        }

        // Ping-pong loop: 1 to 0.3 over 1 s, then 0.3 back to 1 over 1 s, so one full cycle takes
        // 2 s.
        fadeOutAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation(fadeInAnimation);
            }
        });

        fadeInAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation(fadeOutAnimation);
            }
        });

        // The loop starts with the fade-out, from full alpha.
        startAnimation(fadeOutAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Both are cancelled because either one may be running when the view leaves the window.
        fadeOutAnimation.cancel();
        fadeInAnimation.cancel();
    }

    /**
     * Toggle the visibility of the arrows next to the unlock text
     * 
     * @param state
     *            0 = Left arrow invisible, Right arrow visible. <br>
     *            1 = Reverse. <br>
     *            2 = Both arrows visible
     */
    public void setShowArrows(int state) {
        switch (state) {
            case 0:
                // INVISIBLE rather than GONE keeps each arrow's space, so the text does not shift
                // when the sides swap. Values other than 0, 1 and 2 leave the arrows as they were.
                findViewById(R.id.lockscreen_unlock_ios7_arrow_left).setVisibility(View.INVISIBLE);
                findViewById(R.id.lockscreen_unlock_ios7_arrow).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.lockscreen_unlock_ios7_arrow_left).setVisibility(View.VISIBLE);
                findViewById(R.id.lockscreen_unlock_ios7_arrow).setVisibility(View.INVISIBLE);
                break;
            case 2:
                findViewById(R.id.lockscreen_unlock_ios7_arrow_left).setVisibility(View.VISIBLE);
                findViewById(R.id.lockscreen_unlock_ios7_arrow).setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

}
