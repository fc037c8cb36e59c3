/*
 * One half of the slide unlock hint loop: 500 ms after this animation ends, the slide-out
 * animation starts on activity.unlockView.
 */
package com.tallatix.lockscreen;

import android.view.animation.Animation;

import com.tallatix.util.AnimationEndListener;

/**
 * Keeps the slide unlock hint pulsing: a moment after this half ends, the other half starts.
 */
class SlideInAnimationListener extends AnimationEndListener implements Runnable {
	private final LockscreenActivity activity;

	SlideInAnimationListener(LockscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The view is read from the activity on each run, so the loop follows whatever unlockView
		// currently is.
		activity.unlockView.postDelayed(this, 500);
	}

	@Override
	public void run() {
		activity.unlockView.startAnimation(activity.slideOutAnimation);
	}
}
