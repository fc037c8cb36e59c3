/*
 * Shows the lockscreen's notification banners in a vertical LinearLayout inside a scroll
 * container, and keeps them in step with the shared BannerRegistry. onCreateView re-adds every
 * registered banner, adds a one-time welcome notification on the first lockscreen display, and
 * then tells the callback whether any banners exist. addBanner, moveBannerToTop, updateBanner,
 * removeBanner and removeAllBanners change only the views, while the registry itself is reached
 * through NotificationCache. In style two, every add and remove recomputes the dividers from the
 * container's child count.
 */
package com.tallatix.lockscreen;

import android.animation.LayoutTransition;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tallatix.DrawableIds;
import com.tallatix.LayoutIds;
import com.tallatix.LockscreenPrefs;
import com.tallatix.NotificationCache;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.tallatix.api.ApiNotification;
import com.tallatix.lockscreen.ui.ViewPagerContainerScrollView;
import com.tallatix.model.Banner;
import com.tallatix.system.DeviceChecks;

import java.util.Date;

/**
 * bannerContainer is null until onCreateView runs, so the public methods check it before touching
 * views; callback is optional and is checked for null before each notification.
 */
public class LockscreenNotificationFragment extends Fragment {
    private LinearLayout bannerContainer;
    private LockscreenCallback callback;

    public final void addBanner(View view, LinearLayout.LayoutParams params) {
        // A registry size of exactly 1 is read as "the first banner has just arrived", so
        // onBannersAdded fires for that banner only, before the view is placed.
        if (BannerRegistry.getBanners().size() == 1 && callback != null) {
            callback.onBannersAdded();
        }
        if (bannerContainer != null) {
            // With no registry instance or an empty container, the view becomes the top child, but
            // only if it is not attached anywhere. Otherwise it goes to index 1, just below the
            // current top banner, so the top banner keeps its place.
            if (BannerRegistry.instance == null || bannerContainer.getChildCount() <= 0) {
                if (view.getParent() == null) {
                    bannerContainer.addView(view, 0, params);
                }
            } else {
                bannerContainer.addView(view, 1, params);
            }
            // In style two, dividers show only between two or more banners.
            if (getActivity() != null && DeviceChecks.isStyleTwo(getActivity())) {
                if (bannerContainer.getChildCount() > 1) {
                    bannerContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
                } else {
                    bannerContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
                }
            }
        }
    }

    /**
     * Puts the banner first in the list. It detaches the view first, because addView refuses a
     * child that already has a parent.
     */
    public final void moveBannerToTop(View view, LinearLayout.LayoutParams params) {
        if (bannerContainer != null) {
            if (view.getParent() != null) {
                bannerContainer.removeView(view);
            }
            // If the view is still attached to a different parent, removeView on this container
            // leaves it there and addView throws IllegalStateException. That exception is
            // swallowed, and the view stays where it was.
            try {
                bannerContainer.addView(view, 0, params);
            } catch (IllegalStateException unused) {
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View layout = layoutInflater.inflate(LayoutIds.fragment_lockscreen_notifications, null);
        ViewPagerContainerScrollView viewPagerContainerScrollView = (ViewPagerContainerScrollView) layout.findViewById(ViewIds.notification_scroll_container);
        if (DeviceChecks.isStyleOne(getActivity())) {
            // Style one turns off the overscroll glow at the ends of the banner list.
            viewPagerContainerScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        this.bannerContainer = (LinearLayout) viewPagerContainerScrollView.findViewById(ViewIds.banner_container);
        // enableTransitionType exists only from API 16. CHANGING animates banners that move when a
        // sibling is added or removed. This relies on the inflated container having a
        // LayoutTransition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.bannerContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
        // The registry outlives the view, so banners registered while no view existed are rebuilt
        // here. Each one is prepared, inserted through addBanner with the registry's shared layout
        // params, and has any leftover animation cleared.
        for (Banner banner : BannerRegistry.getBanners()) {
            View view = banner.getView();
            getBannerRegistry();
            banner.prepare();
            addBanner(view, BannerRegistry.getLayoutParams());
            banner.getView().clearAnimation();
        }
        // The flag is written only after the welcome notification is added, so it appears on the
        // first display and never again. Styles other than one and two get only the time and the
        // icon, with no title or subtitle.
        if (!LockscreenPrefs.getBoolean(getActivity(), "pref_flag_first_lockscreen_display")) {
            ApiNotification apiNotification = new ApiNotification();
            apiNotification.setTime(new Date().getTime());
            if (DeviceChecks.isStyleOne(getActivity())) {
                apiNotification.setTitle(getActivity().getString(StringIds.first_lockscreen_title_style_one));
                apiNotification.setSubtitle(getActivity().getString(StringIds.first_lockscreen_text_style_one));
            } else if (DeviceChecks.isStyleTwo(getActivity())) {
                apiNotification.setTitle(getActivity().getString(StringIds.first_lockscreen_title_style_two));
                apiNotification.setSubtitle(getActivity().getString(StringIds.first_lockscreen_text_style_two));
            }
            apiNotification.setIcon(DrawableIds.first_lockscreen_icon);
            getBannerRegistry().add(apiNotification);
            LockscreenPrefs.setBoolean(getActivity(), "pref_flag_first_lockscreen_display", true);
        }
        // This runs after the welcome notification may have been added, so a first display with an
        // empty registry still reports onBannersAdded.
        if (BannerRegistry.getBanners().size() != 0) {
            if (this.callback != null) {
                this.callback.onBannersAdded();
            }
        } else if (this.callback != null) {
            this.callback.onBannersRemoved();
        }
        if (DeviceChecks.isStyleTwo(getActivity())) {
            if (this.bannerContainer.getChildCount() > 1) {
                this.bannerContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
            } else {
                this.bannerContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            }
        }
        return layout;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        removeAllBanners();
        if (LockscreenPrefs.getBoolean(getActivity(), "pref_lockscreen_clear_on_unlock")) {
            getBannerRegistry();
            BannerRegistry.clear();
        }
    }

    public final void removeBanner(View view) {
        // This does nothing while getActivity() is null. A failure from removeView is swallowed, and the
        // callback and divider updates still run.
        if (getActivity() != null) {
            try {
                this.bannerContainer.removeView(view);
            } catch (Exception e) {
            }
            // The check uses the registry size, not the child count, so the caller must remove the
            // banner from the registry before calling this for onBannersRemoved to fire.
            if (BannerRegistry.getBanners().size() == 0 && this.callback != null) {
                this.callback.onBannersRemoved();
            }
            if (DeviceChecks.isStyleTwo(getActivity())) {
                if (this.bannerContainer.getChildCount() <= 1) {
                    this.bannerContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
                } else {
                    this.bannerContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
                }
            }
        }
    }

    /**
     * onBannersRemoved is sent even when no view was created yet.
     */
    public final void removeAllBanners() {
        if (this.bannerContainer != null) {
            this.bannerContainer.removeAllViews();
        }
        if (this.callback != null) {
            this.callback.onBannersRemoved();
        }
    }

    public final void setCallback(LockscreenCallback lockscreenCallback) {
        this.callback = lockscreenCallback;
    }

    /**
     * updateViewLayout throws IllegalArgumentException when the view is not a child of this
     * container; that case is ignored.
     */
    public final void updateBanner(View view, LinearLayout.LayoutParams layoutParams) {
        if (this.bannerContainer != null && view != null) {
            try {
                this.bannerContainer.updateViewLayout(view, layoutParams);
            } catch (IllegalArgumentException unused) {
            }
        }
    }

    /**
     * The registry is looked up per call through the activity's NotificationCache.
     */
    private BannerRegistry getBannerRegistry() {
        return NotificationCache.getInstance(getActivity()).getRegistry();
    }
}
