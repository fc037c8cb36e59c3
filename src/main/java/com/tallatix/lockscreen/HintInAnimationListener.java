/*
 * One half of the pulsing unlock hint: when this half ends, the slide-out animation starts on the
 * same view 500 ms later.
 */
package com.tallatix.lockscreen;

import android.view.animation.Animation;
import android.widget.TextView;

import com.tallatix.util.AnimationEndListener;

/**
 * Keeps the unlock hint text pulsing: a moment after this half ends, the other half starts.
 */
class HintInAnimationListener extends AnimationEndListener implements Runnable {
	private final LockscreenActivity activity;
	private final TextView hintView;

	HintInAnimationListener(LockscreenActivity activity, TextView hintView) {
		this.activity = activity;
		this.hintView = hintView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posting to the view's queue creates the pause, and the run then happens on the main
		// thread.
		hintView.postDelayed(this, 500);
	}

	@Override
	public void run() {
		// The slide-out half's listener presumably posts the slide-in half back, which is what
		// keeps the loop going.
		hintView.startAnimation(activity.slideOutAnimation);
	}
}
