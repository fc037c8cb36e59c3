/*
 * Long-press handler for the lock page: resets the notifications as LockscreenActivity decides,
 * then finishes the activity to unlock.
 */
package com.tallatix.lockscreen;

import android.view.View;

/**
 * A long press on the lock page unlocks (set while banners are shown).
 */
class LongClickListener implements View.OnLongClickListener {
	private final LockscreenActivity activity;

	LongClickListener(LockscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		LockscreenActivity.resetNotifications(activity);
		activity.finish();
		return true;
	}
}
