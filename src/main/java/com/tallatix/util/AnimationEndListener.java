/*
 * Supplies empty start and repeat handlers, leaving onAnimationEnd as the one method a subclass
 * must write.
 */
package com.tallatix.util;

import android.view.animation.Animation;

/**
 * An Animation listener where only the end of the animation matters.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
