package com.tallatix.lockscreen;

/**
 * LockscreenActivity's background task: loads the notification cache and its banner registry.
 */
class ThreadTask implements Runnable {
	private final LockscreenActivity activity;

	ThreadTask(LockscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getLockState();
	}
}
