/*
 * Inflates the slide-lock unlock layout into a horizontal, vertically centred row and holds no
 * state or behaviour of its own.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tallatix.LayoutIds;

/**
 * An unlock view
 *
 */
public class SlideLockUnlockView extends LinearLayout {

	public SlideLockUnlockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideLockUnlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.slideLockUnlock, this, true);
	}

	/**
	 * Uses null attributes and default style 0, the same path the two-argument constructor takes.
	 */
	public SlideLockUnlockView(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
