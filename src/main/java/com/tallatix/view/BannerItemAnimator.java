/*
 * Subclasses DefaultItemAnimator without overriding anything, so banner list changes use its
 * standard add, remove, move and change animations.
 */
package com.tallatix.view;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Item animator of the banner list: banners fade in when added and fade out when removed.
 */
public class BannerItemAnimator extends DefaultItemAnimator {

    public BannerItemAnimator(RecyclerView recyclerView) {
        super();
    }
}
