/*
 * Timer tick that forwards the shared ClockTask to the activity's UI thread.
 */
package com.tallatix.lockscreen;

import java.util.TimerTask;

/**
 * The clock timer's tick: runs the clock update on the activity's main thread.
 */
class ClockTimerTask extends TimerTask {
	private final LockscreenActivity activity;
	private final ClockTask clockTask;

	ClockTimerTask(LockscreenActivity activity, ClockTask clockTask) {
		this.activity = activity;
		this.clockTask = clockTask;
	}

	@Override
	public void run() {
		// Timer runs on its own background thread, and views may be changed only from the main
		// thread.
		activity.runOnUiThread(clockTask);
	}
}
