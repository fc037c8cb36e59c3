/*
 * Callback that LockscreenNotificationFragment fires when its banner list changes between empty
 * and non-empty.
 */
package com.tallatix.lockscreen;

/**
 * Told by LockscreenNotificationFragment when its banner list becomes non-empty or empty.
 */
public interface LockscreenCallback {
	void onBannersAdded();

	void onBannersRemoved();
}
