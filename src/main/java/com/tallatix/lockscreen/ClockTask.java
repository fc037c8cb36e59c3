/*
 * Refreshes whichever clock view LockscreenActivity currently holds, and must run on the main
 * thread because it touches views.
 */
package com.tallatix.lockscreen;

import com.tallatix.lockscreen.ui.LockerProClockView;
import com.tallatix.lockscreen.ui.SlideLockClockView;

/**
 * Shows the current time in LockscreenActivity's clock (run on the main thread).
 */
class ClockTask implements Runnable {
	private final LockscreenActivity activity;

	ClockTask(LockscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Checked on every tick, so the clock view can be swapped between runs; any other view
		// type is left untouched.
		if (activity.clockView instanceof LockerProClockView) {
			((LockerProClockView) activity.clockView).updateTime();
		} else if (activity.clockView instanceof SlideLockClockView) {
			((SlideLockClockView) activity.clockView).refreshTime();
		}
	}
}
