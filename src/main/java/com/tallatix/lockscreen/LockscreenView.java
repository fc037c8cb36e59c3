/*
 * Root lockscreen view. It inflates view_lockscreen and then builds the banner list, the clock and
 * the unlock strip, choosing the clock and unlock subclasses by which app variant AppInfo reports.
 * initBannerList must run first, because initUnlockView and initClockView both use bannerList. The
 * clock area switches between the date layout and an expand/clear indicator with short
 * cross-fades, driven by banner expansion and a two-tap clear confirmation. The host calls
 * onStart, onResume, onPause and onStop, which pass on to the clock, the unlock view, the banner
 * list and the status bar.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.lockscreen.ui.StatusBarView;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.util.AnimationEndAdapter;
import com.tallatix.util.CountdownTimer;
import com.tallatix.view.BannerRecyclerView;
import com.tallatix.view.NotificationTheme;
import com.tallatix.view.SwipeableBannerList;
import com.tallatix.view.SwipeableBannerListIndicator;

public class LockscreenView extends FrameLayout {

    private Context context;
    private SwipeableBannerList bannerList;
    private StatusBarView statusBarView;
    private LockscreenClockView clockView;
    private LockscreenUnlockView unlockView;

    /**
     * True from the first tap on the clear button until either a second tap or the 1-second
     * timeout.
     */
    private boolean clearPending = false;

    public LockscreenView(Context context) {
        this(context, null, 0);
    }

    public LockscreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockscreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_lockscreen, this, true);

        initBannerList();
        initClockView();
        initUnlockView();

        statusBarView = (StatusBarView) findViewById(R.id.lockscreen_status_bar_view);
    }

    /**
     * With show true, it fades the indicator out over 100 ms, then fades the date back in over 100
     * ms, about 200 ms in all. With show false, reset uses it to snap straight back to the date
     * without animation.
     */
    private void animateClockIndicator(boolean show) {
        if (show) {
            ViewCompat.animate(clockView.findViewById(R.id.lockscreen_clock_expand_indicator))
                    .alpha(0)
                    .setDuration(100)
                    .setListener(new AnimationEndAdapter() {
                        @Override
                        public void onFinished() {
                            ViewCompat.animate(clockView.findViewById(R.id.lockscreen_date_layout))
                                    .setListener(new AnimationEndAdapter() {
                                        @Override
                                        public void onFinished() {
                                            // Pins the final alphas once the fade ends, so the end
                                            // state holds even if an earlier animation left other
                                            // values.
                                            clockView.findViewById(R.id.lockscreen_clock_expand_indicator)
                                                    .setAlpha(0);
                                            clockView.findViewById(R.id.lockscreen_date_layout)
                                                    .setAlpha(1);
                                        }
                                    })
                                    .alpha(1)
                                    .setDuration(100)
                                    .start();
                        }
                    }).start();
        } else {
            clockView.findViewById(R.id.lockscreen_clock_expand_indicator)
                    .setAlpha(0);
            clockView.findViewById(R.id.lockscreen_date_layout)
                    .setAlpha(1);
        }
    }

    private void initBannerList() {
        bannerList = (SwipeableBannerList) findViewById(R.id.swipeableBannerList);
        bannerList.setClearSystemNotifications(true);
        SwipeableBannerListIndicator indicator = (SwipeableBannerListIndicator) findViewById(R.id.swipeableBannerListIndicator);
        indicator.bindList(bannerList);

        // The banner list is themed from the lockscreen preferences, scrolls vertically, shows no
        // overscroll glow and fades at its edges.
        bannerList.getBannerRecyclerView().setTheme(NotificationTheme.fromLockscreenPreferences(context));
        bannerList.getBannerRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        bannerList.getBannerRecyclerView().setOrientation(LinearLayoutManager.VERTICAL);
        bannerList.getBannerRecyclerView().setVerticalFadingEdgeEnabled(true);
    }

    private void initUnlockView() {
        boolean hapticFeedBackEnabled = PreferenceHelper.getBoolean(context,
                "pref_sound_vibrate_haptic");

        FrameLayout bottomContainer = (FrameLayout) findViewById(R.id.lockscreen_bottom);

        // The variants are checked in this order, so if more than one matches, the first wins.
        if (AppInfo.isSlideLock(context)) {
            unlockView = new SlideLockUnlockView(context);

        } else if (AppInfo.isLockerPro(context)) {
            unlockView = new LockerProUnlockView(context);
            ((LockerProUnlockView) unlockView).getShortcutPanel().setBannerRecyclerView(
                    bannerList.getBannerRecyclerView());

        } else if (AppInfo.isNotifierPro(context) || AppInfo.isWp7Notifications(context)) {
            unlockView = new NotifierProUnlockView(context);
        }

        // Clears the container first so that it holds only the new unlock view.
        unlockView.clearAnimation();
        bottomContainer.removeAllViews();
        bottomContainer.addView(unlockView);
        // The haptic preference is applied to the container, not to the unlock view.
        bottomContainer.setHapticFeedbackEnabled(hapticFeedBackEnabled);

        String unlockMessage = PreferenceHelper.getPreferenceString(context,
                "pref_lockscreen_unlock_text");
        // An empty or missing preference keeps the text from the unlock layout.
        if (!TextUtils.isEmpty(unlockMessage)) {
            unlockView.setText(unlockMessage);
        }
    }

    private void initClockView() {
        FrameLayout clockContainer = (FrameLayout) findViewById(R.id.lockscreen_clock);

        // Only the LockerPro clock gets the clear-button listener below.
        if (AppInfo.isSlideLock(context)) {
            clockView = new SlideLockClockView(context);
        } else if (AppInfo.isLockerPro(context)) {
            clockView = new LockerProClockView(context);
            ((LockerProClockView) clockView).setOnClearButtonClickedListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Two-tap confirmation. The first tap swaps the indicator text to a confirm
                    // prompt, shows it and starts a 1000 ms timer, and a second tap within that
                    // window clears the notifications. Example: a second tap at 600 ms clears; a
                    // tap at 1200 ms comes after the timer has reverted the indicator, so it
                    // starts a new confirmation.
                    if (!clearPending) {
                        ((TextView)clockView.findViewById(R.id.lockscreen_clock_expand_indicator_text))
                                .setText(context.getString(R.string.lockscreen_clear_confirm_indicator));

                        showClearIndicator();

                        clearPending = true;

                        // The timer is not kept in a field, so a second tap does not cancel it,
                        // and its onFinish still runs later and repeats the revert.
                        CountdownTimer timer = new CountdownTimer(1000) {

                            @Override
                            protected void onFinish() {
                                animateClockIndicator(true);
                                clearPending = false;
                            }
                        };

                        timer.start();
                    } else {
                        bannerList.clearNotifications();

                        animateClockIndicator(true);
                        clearPending = false;
                    }
                }
            });
        } else if (AppInfo.isNotifierPro(context) || AppInfo.isWp7Notifications(context)) {
            clockView = new NotifierProClockView(context);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        clockContainer.addView(clockView, layoutParams);

        // The indicator view is shared with the clear confirmation. anyExpanded shows it with the
        // expand text, and collapsing every banner returns to the date.
        bannerList.getBannerRecyclerView().setOnBannerExpandedListener(new BannerRecyclerView.BannerExpandedListener() {
            @Override
            public void onExpandedChanged(boolean anyExpanded) {
                if (anyExpanded) {
                    ((TextView)clockView.findViewById(R.id.lockscreen_clock_expand_indicator_text))
                            .setText(context.getString(R.string.lockscreen_expand_indicator));

                    showClearIndicator();
                } else {
                    animateClockIndicator(true);
                }
            }
        });

        // The timer is started here and again in onStart.
        clockView.startTimer();
    }

    /**
     * Mirror of animateClockIndicator(true): the date fades out over 100 ms, then the indicator
     * fades in over 100 ms, and the end listener pins both alphas.
     */
    private void showClearIndicator(){
        ViewCompat.animate(clockView.findViewById(R.id.lockscreen_date_layout))
                .alpha(0)
                .setDuration(100)
                .setListener(new AnimationEndAdapter() {
                    @Override
                    public void onFinished() {
                        ViewCompat.animate(clockView.findViewById(R.id.lockscreen_clock_expand_indicator))
                                .alpha(1)
                                .setListener(new AnimationEndAdapter() {
                                    @Override
                                    public void onFinished() {
                                        clockView.findViewById(R.id.lockscreen_clock_expand_indicator)
                                                .setAlpha(1);
                                        clockView.findViewById(R.id.lockscreen_date_layout)
                                                .setAlpha(0);
                                    }
                                })
                                .setDuration(100).start();
                    }
                }).start();
    }

    /**
     * The banners are loaded here and loaded again by reset, which also shows the status bar that
     * onStop hid.
     */
    public void onStart() {
        bannerList.getBannerRecyclerView().loadLockscreen();
        clockView.startTimer();
        unlockView.onStart();
        reset();
    }

    public void onStop() {
        // Releases the clock and hides the status bar. A later onStart restores both.
        clockView.release();
        unlockView.onStop();
        statusBarView.hide();
    }

    public void onDestroy() {

    }

    /**
     * Reads the swipe-right preference every time, so a changed setting applies the next time the
     * lockscreen is shown. The indicator is snapped back to the date without animation.
     */
    public void reset() {
        bannerList.getBannerRecyclerView().setSwipeRightToOpen(
                PreferenceHelper.getBoolean(context, "pref_lockscreen_swiperighttoopen"));
        bannerList.getBannerRecyclerView().loadLockscreen();
        animateClockIndicator(false);
        clockView.refresh();
        statusBarView.show();
    }

    public void onResume() {
        clockView.resumeTimer();
        unlockView.onResume();
    }

    public void onPause() {
        // Scrolls back to the first banner so the next showing starts at the top, and stops the
        // clock timer that onResume resumes.
        bannerList.getBannerRecyclerView().scrollToPosition(0);
        clockView.stopTimer();
        unlockView.onPause();
    }

    public LockscreenClockView getClockView() {
        return clockView;
    }

    public SwipeableBannerList getSwipeableBannerList() {
        return bannerList;
    }

    public LockscreenUnlockView getUnlockView() {
        return unlockView;
    }

}
