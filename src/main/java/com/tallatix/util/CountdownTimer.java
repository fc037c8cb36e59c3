/*
 * Posts one Runnable on a Handler bound to the main looper, so onFinish runs on the UI thread
 * after the delay given to the constructor; cancel removes the pending Runnable.
 */
package com.tallatix.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onFinish on the main thread once the given time has passed, unless cancelled first.
 */
public abstract class CountdownTimer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final long millis;

	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			onFinish();
		}
	};

	public CountdownTimer(long millis) {
		this.millis = millis;
	}

	protected abstract void onFinish();

	public void start() {
		// Removing first makes start() a restart. Calling it twice leaves a single pending
		// onFinish, timed from the last call.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, millis);
	}

	public void cancel() {
		handler.removeCallbacks(finishTask);
	}
}
