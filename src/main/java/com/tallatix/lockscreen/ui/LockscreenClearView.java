/*
 * Builds a lock screen panel whose slider icon drives unlocking by swipe. The constructor inflates
 * the layout, sets the slider image, and then links three objects. A SwipeDetector is built with a
 * SliderActionListener for this view and the icon. The SwipeToUnlockLayout gets that detector as
 * its handler, and the detector is attached back to the layout. Touches on the icon go to a
 * ClearTouchListener for this view.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallatix.DrawableIds;
import com.tallatix.LayoutIds;
import com.tallatix.ViewIds;
import com.tallatix.lockscreen.ui.slider.SwipeDetector;
import com.tallatix.lockscreen.ui.slider.SwipeToUnlockLayout;

/**
 * A lockscreen view with a swipe-to-unlock slider
 *
 */
public class LockscreenClearView extends LinearLayout {

    SwipeDetector swipeDetector;
	private SwipeToUnlockLayout swipeLayout;
	ClearViewListener clearListener;

	public LockscreenClearView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflate the clear layout
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.lockscreenClear, this, true);

		ImageView slider = (ImageView) findViewById(ViewIds.clearSliderView);
		slider.setImageResource(DrawableIds.clearSlider);

		// Create the swipe detector on the icon
		swipeDetector = new SwipeDetector(context, new SliderActionListener(this, context, slider));
		// The detector is created first so the layout can receive it as its handler.
		swipeLayout = (SwipeToUnlockLayout) findViewById(ViewIds.swipeToUnlockLayout);
		swipeLayout.setHandler(swipeDetector);
		swipeDetector.attachLayout(swipeLayout);
		slider.setOnTouchListener(new ClearTouchListener(this));
	}

	public LockscreenClearView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
}
