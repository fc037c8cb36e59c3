/*
 * A SwipeLayout that hands touch, key and unhandled-move events to a SwipeDetector and, as that
 * detector's target, slides a swiped view back into place. setHandler must be called before any
 * input arrives, since every input override dereferences handler.
 */
package com.tallatix.lockscreen.ui.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SwipeToUnlockLayout extends SwipeLayout implements SwipeListener, SwipeTarget
{
	SwipeDetector	handler;


	boolean unlocking;


	public SwipeToUnlockLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		unlocking = false;
	}


	public final void setHandler(final SwipeDetector detector)
	{
		handler = detector;
		// Registers this layout as the detector's target, which is how onSwiped gets called.
		handler.setTarget(this);
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// While a swipe is in progress, key events are consumed and never reach the children.
		return handler.isSwiping() || super.dispatchKeyEvent(event);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return handler.onInterceptTouchEvent(event);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return handler.onTouchEvent(event);
	}


	@Override
	public boolean dispatchUnhandledMove(View focused, int direction)
	{
		return handler.dispatchUnhandledMove(focused, direction);
	}


	@Override
	public final void onSwiped(final int dx, SwipeHandle handle, final Object data)
	{
		final View view = (View) data;
		// Only a swipe of more than 40 pixels to the right, with an unlocked handle, moves the
		// view; anything else is ignored.
		if (!handle.locked && dx > 40)
		{
			// Position the view
			final int width = view.getWidth();
			final int height = view.getHeight();
			// The new params keep the view's current size, with x 0 and y at the handle's top.
			final SwipeLayout.LayoutParams lp = new SwipeLayout.LayoutParams(width, height, handle
					.getTop());

			// Start the animation at the swiped offset
			float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dx - width / 2,
					getResources().getDisplayMetrics());

			// Starts 90 px (in that example) off the view's x position and slides back to it, with
			// no vertical movement.
			TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, dp,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(250L);

			view.startAnimation(animation);

			new LayoutUpdater(this, view, lp);
		}
	}
}
