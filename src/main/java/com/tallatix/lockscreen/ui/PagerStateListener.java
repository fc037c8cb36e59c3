/*
 * Ties the shortcut pager to LockerProUnlockView: it handles only page selection, and every
 * selection, whatever its position, calls resetTitle.
 */
package com.tallatix.lockscreen.ui;

import android.support.v4.view.ViewPager;

/**
 * Puts LockerProUnlockView's title back when another shortcut page is shown.
 */
class PagerStateListener extends ViewPager.SimpleOnPageChangeListener {
    private final LockerProUnlockView unlockView;

    PagerStateListener(LockerProUnlockView unlockView) {
        this.unlockView = unlockView;
    }

    @Override
    public void onPageSelected(int position) {
        unlockView.resetTitle();
    }
}
