/*
 * Inflates the music control layout into a horizontal, vertically centred row and adds no
 * behaviour of its own.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tallatix.LayoutIds;

/**
 * A music control panel that can be added to the lock screen
 *
 */
public class MusicControlView extends LinearLayout {

	public MusicControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MusicControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.musicControl, this, true);
	}

	/**
	 * Passes null attributes, which the two-argument constructor forwards with a default style of
	 * 0.
	 */
	public MusicControlView(Context context) {
		this(context, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
