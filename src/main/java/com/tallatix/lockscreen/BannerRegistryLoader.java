/*
 * LockscreenActivity's background task: loading happens inside activity.getBannerRegistry, which
 * this runnable calls only for that side effect.
 */
package com.tallatix.lockscreen;

/**
 * LockscreenActivity's background task: loads the notification cache and its banner registry.
 */
class BannerRegistryLoader implements Runnable {
	private final LockscreenActivity activity;

	BannerRegistryLoader(LockscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getBannerRegistry();
	}
}
