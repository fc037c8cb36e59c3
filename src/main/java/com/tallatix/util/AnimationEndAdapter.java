/*
 * Adapts ViewPropertyAnimatorListener to a single callback: subclasses implement onFinished, which
 * runs when the animation ends, while start and cancel are ignored.
 */
package com.tallatix.util;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

public abstract class AnimationEndAdapter implements ViewPropertyAnimatorListener {

	public abstract void onFinished();

	@Override
	public void onAnimationCancel(View view) {
	}

	@Override
	public void onAnimationEnd(View view) {
		onFinished();
	}

	@Override
	public void onAnimationStart(View view) {
	}
}
