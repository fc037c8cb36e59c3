/*
 * Builds a lock screen out of a three-page pager, vertical or horizontal as chosen at
 * construction. The middle page holds the main LockscreenView with its clock, unlock view and
 * notification banners, and the side pages carry the PIN or pattern security view. While the user
 * slides, page callbacks fade the wallpaper, the notification dim and the camera shortcut. When a
 * swipe settles, they unlock, show the dim over the security page, or launch the camera or a
 * chosen shortcut. Work that needs authentication is stored in pendingAction and run by unlock
 * after onUnlock. The wallpaper is album art while music plays, otherwise a custom or system
 * image.
 */
package com.tallatix.lockscreen;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.AppInfo;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.media.MusicPlaybackManager;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.reminder.ReminderSetView;
import com.tallatix.reminder.ReminderStore;
import com.tallatix.reminder.TransparentReminderDialogActivity;
import com.tallatix.service.NotificationListenerService;
import com.tallatix.service.ServiceUtils;
import com.tallatix.sound.VibrationHelper;
import com.tallatix.specific.SpecificPreferenceActivity;
import com.tallatix.system.DeviceHelper;
import com.tallatix.system.ProximityWakeLock;
import com.tallatix.system.ScreenStateReceiver;
import com.tallatix.util.BitmapUtils;
import com.tallatix.util.CountdownTimer;
import com.tallatix.util.DeviceStateHelper;
import com.tallatix.util.InfoBarUtils;
import com.tallatix.util.LogUtils;
import com.tallatix.view.BannerRecyclerView;
import com.tallatix.view.BannerView;
import com.tallatix.view.NotificationTheme;
import com.tallatix.view.PINView;
import com.tallatix.view.SwipeableBannerList;

/**
 * Abstract lock screen container; a subclass supplies onUnlock, which unlock calls before running
 * any pending action. A host is expected to call start, then pause and resume as needed, then
 * stop; resume reloads preferences, rebuilds the pager adapter and returns to the middle page.
 */
public abstract class SlidingLockscreenView extends FrameLayout {

    private static final String TAG = "SlidingLockscreenView";

    /**
     * Kept for preference reads, inflation, intents and starting activities from the listener
     * callbacks.
     */
    private Context context;

    /**
     * Reloaded from preferences by applyPreferences on every resume, so its setter only holds
     * until the next resume; it also decides whether a settled side page launches the camera or
     * shortcut.
     */
    private boolean disableCameraShortcut = false;
    /**
     * When true, the unlock or security side and the camera or shortcut side trade places:
     * slideToPage targets page 2 and the shortcut fades in while moving toward page 0.
     */
    private boolean swapSlideDirection = false;
    /**
     * When true, unlock vibrates before calling onUnlock.
     */
    private boolean hapticFeedback = false;
    /**
     * Set when the user dismisses the music-control banner, so refreshWallpaper stops showing
     * album art; resume resets it to false.
     */
    private boolean musicStopped = false;
    /**
     * Records whether the last dim animation was a fade-in. It makes showDim and hideDim run only
     * on a real change, and scroll code only changes the dim alpha while it is true.
     */
    private boolean dimVisible = false;
    /**
     * Fixed by the constructor; picks which pager is looked up and used, and hides the camera
     * shortcut layout in the vertical form.
     */
    private boolean verticalLayout = true;
    /**
     * Only written by pause and resume and read by isPaused.
     */
    private boolean paused = false;

    /**
     * NONE means that settling on an unlock page unlocks at once; any other mode shows the dim and
     * waits for the PIN or pattern view to call unlock(true).
     */
    private SecurityMode securityMode = SecurityMode.NONE;

    // Views
    private LockscreenVerticalViewPager verticalPager;
    /**
     * Only the pager that matches verticalLayout is looked up in setupPagers; the other field
     * stays null, which slideToSecurity checks.
     */
    private LockscreenHorizontalViewPager horizontalPager;
    private ImageView wallpaperView;
    private LockscreenView lockscreenView;
    /**
     * Its alpha and icon size follow the horizontal drag toward the camera side; in vertical
     * layout it is set to GONE.
     */
    private RelativeLayout cameraShortcutLayout;

    private WallpaperManager wallpaperManager;
    private MusicPlaybackManager.PlaybackListener mediaListener;
    private ScreenStateReceiver.ScreenListener systemListener;

    /**
     * Holds one deferred action that unlock runs after onUnlock. Storing a new action replaces the
     * old one, and resume clears it so an action left from a cancelled attempt does not fire on a
     * later unlock.
     */
    private Runnable pendingAction;
    /**
     * The banner expanded by a first tap; a second tap on a banner with a matching key opens that
     * notification instead of selecting it.
     */
    private NotificationItem selectedNotification;
    private View selectedView;


    /**
     * The one-, two- and three-argument constructors all end in the four-argument form with
     * vertical false, so they produce the horizontal layout.
     */
    public SlidingLockscreenView(Context context) {
        this(context, null, 0);
    }

    public SlidingLockscreenView(Context context, AttributeSet atr) {
        this(context, atr, 0);
    }

    public SlidingLockscreenView(Context context, AttributeSet atr, int defStyle) {
        this(context, atr, defStyle, false);
    }

    /**
     * Main constructor; the boolean constructor is the only other way to get the vertical layout.
     */
    public SlidingLockscreenView(Context context, AttributeSet atr, int defStyle, boolean vertical) {
        super(context, atr, defStyle);
        this.context = context;
        this.verticalLayout = vertical;
        wallpaperManager = WallpaperManager.getInstance(context);

        // The container must be inflated first, because initLockscreenView and setupPagers find
        // the wallpaper view, camera shortcut layout, dialog view and pagers by id inside it.
        LayoutInflater.from(context).inflate(R.layout.lockscreen_slidelock_container, this);
        addBetaLabel();

        initLockscreenView();

        // All three branches use the same info bar key and differ only in the message, chosen by
        // which app variant AppInfo reports.
        if (AppInfo.isLockerPro(context)) {
            InfoBarUtils.showInfoBar(context,
                    "infobar_view_sliding_lockscreen",
                    this,
                    context.getString(R.string.lockscreen_info_lockerpro));
        } else if (AppInfo.isNotifierPro(context) || AppInfo.isWp7Notifications(context)) {
            InfoBarUtils.showInfoBar(context,
                    "infobar_view_sliding_lockscreen",
                    this,
                    "Double tap to open a notification");

        } else {
            InfoBarUtils.showInfoBar(context,
                    "infobar_view_sliding_lockscreen",
                    this,
                    context.getString(R.string.lockscreen_info));
        }

    }

    public SlidingLockscreenView(Context context, boolean vertical) {
        this(context, null, 0, vertical);
    }

    /**
     * Sets the shortcut layout's alpha and grows its icon with the same value: size = 70dp·value/2
     * + 50dp. For example, value 0 gives 50dp, 0.5 gives 67.5dp (cast down to whole pixels) and 1
     * gives 85dp. Width and height always stay equal.
     */
    private void setCameraShortcutAlpha(float value) {
        ViewCompat.setAlpha(findViewById(R.id.lockscreen_camera_shortcut_layout), value);
        ImageView icon = (ImageView) findViewById(R.id.lockscreen_camera_shortcut_icon);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        float minimumSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
        float base = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        params.height = (int) (minimumSize * value / 2 + base);
        params.width = (int) (minimumSize * value / 2 + base);
        icon.setLayoutParams(params);
    }

    /**
     * Chooses the background image. Album art is used only when the fullscreen-art preference is
     * on, music counts as active and the user has not dismissed the music banner; every other path
     * falls back to setDefaultWallpaper.
     */
    private void refreshWallpaper(boolean resuming) {
        LogUtils.logDebug(TAG, "refreshWallpaper, resuming : " + resuming);

        final MusicPlaybackManager.TrackMetadata metadata = MusicPlaybackManager.getMetadata();
        // On resume a track must actually be playing, while metadata changes only need an active
        // session, so paused music keeps its art while the lock screen is showing but loses it on
        // the next resume.
        boolean musicActive = resuming ? MusicPlaybackManager.isPlaying() : MusicPlaybackManager.isActive();

        if (PreferenceHelper.getBoolean(context, "pref_lockscreen_fullscreen_album_art")
                && musicActive && !musicStopped) {

            // The dim is shown only when metadata exists, even if the art is then rejected below.
            if (metadata != null) {

                // Adjust dim
                showDim();

                // Translucent artwork is rejected in favour of the default wallpaper, presumably
                // so the background is never see-through.
                if ((metadata.getArtwork() != null) && !BitmapUtils.isTranslucent(metadata.getArtwork())) {
                    LogUtils.logDebug(TAG, "Displaying album art");
                    setWallpaper(new BitmapDrawable(getResources(), metadata.getArtwork()));
                } else {
                    LogUtils.logDebug(TAG, "Album art null");
                    setDefaultWallpaper();
                }
            } else {
                LogUtils.logDebug(TAG, "Metadata null");
                setDefaultWallpaper();
            }
        } else {
            setDefaultWallpaper();
            LogUtils.logDebug(TAG, "Music playback inactive");
        }
    }

    /**
     * Animates to the page that collects the PIN or pattern. Without swapping, horizontal always
     * goes to page 0, and vertical goes to 0 for notification actions or 2 for the shortcut; with
     * swapping, both layouts go to page 2.
     */
    private void slideToPage(boolean cameraShortcut) {
        if (!swapSlideDirection) {
            if (verticalLayout) {
                if (!cameraShortcut) {
                    verticalPager.setCurrentItem(0, true);
                } else {
                    verticalPager.setCurrentItem(2, true);
                }
            } else {
                horizontalPager.setCurrentItem(0, true);
            }
        } else {
            if (verticalLayout) {
                verticalPager.setCurrentItem(2, true);
            } else {
                horizontalPager.setCurrentItem(2, true);
            }
        }
    }

    /**
     * Inflates a new security layout on each call, so each pager page gets its own instance. Both
     * the PIN and pattern views are wired to unlock(true), and the switch then shows at most one
     * of them.
     */
    private View getSecurityView() {
        View securityView = LayoutInflater.from(context).inflate(R.layout.lockscreen_security, null);

        // PIN view
        PINView pinView = (PINView) securityView.findViewById(R.id.pinview);
        pinView.setOnValidCodeListener(new PINView.OnValidCodeListener() {
            @Override
            public void onValidCode() {
                unlock(true);
            }
        });


        // Pattern view
        LockPatternScreenView patternView = (LockPatternScreenView) securityView.findViewById(R.id.lockpatternview);
        // The pattern is drawn in stealth mode unless the user enabled the visible-pattern
        // preference.
        patternView.getLockPatternView().setInStealthMode(
                !PreferenceHelper.getBoolean(context, "pref_lockscreen_pattern_visible"));
        patternView.setOnValidPatternListener(new LockPatternScreenView.ValidPatternListener() {
            @Override
            public void onValidPattern() {
                unlock(true);
            }
        });

        // An empty stored PIN or pattern leaves no valid code set on the view.
        switch (securityMode) {
            case PIN:
                patternView.setVisibility(View.INVISIBLE);
                pinView.setVisibility(VISIBLE);
                String pin = SecurityMode.loadPin(context);
                if (!pin.isEmpty()) {
                    pinView.setValidCode(pin);
                }
                break;
            case PATTERN:
                pinView.setVisibility(View.INVISIBLE);
                patternView.setVisibility(VISIBLE);
                String pattern = SecurityMode.loadPattern(context);
                if (!pattern.isEmpty()) {
                    patternView.setValidPattern(pattern);
                }
                break;
            case NONE:
                pinView.setVisibility(View.INVISIBLE);
                patternView.setVisibility(View.INVISIBLE);
                break;
        }
        return securityView;
    }

    /**
     * A custom wallpaper is used only when enabled and one has been saved; otherwise the system
     * wallpaper is used.
     */
    private void setDefaultWallpaper() {
        if (PreferenceHelper.getBoolean(context, "pref_lockscreen_wallpaper_enable")) {
            if (WallpaperUtils.hasWallpaper(context)) {
                setWallpaper(WallpaperUtils.loadWallpaper(context));
            } else {
                setSystemWallpaper();
            }
        } else {
            setSystemWallpaper();
        }
    }

    /**
     * The built-in drawable is used when no wallpaper is set. Loading can run out of memory on
     * large images, so that error is caught: it falls back to black and reports the error to
     * Crashlytics.
     */
    private void setSystemWallpaper() {
        try {
            Drawable wallpaper = wallpaperManager.getDrawable();
            if (wallpaper != null) {
                setWallpaper(wallpaper);
            } else {
                setWallpaper(wallpaperManager.getBuiltInDrawable());
            }
        } catch (OutOfMemoryError e) {
            // Fall back to a plain black background
            setWallpaper(new ColorDrawable(Color.BLACK));
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Creates the main page and wires it up. The order matters: the shortcut picker is set up
     * first, then views are looked up, then the pagers are built, the wallpaper is chosen and the
     * banner listeners are attached, because the later steps use the views and fields set by the
     * earlier ones.
     */
    private void initLockscreenView() {
        lockscreenView = new LockscreenView(context);

        // Let the user pick the shortcuts by long-clicking them
        if (lockscreenView.getUnlockView() instanceof LockerProUnlockView) {
            ((LockerProUnlockView) lockscreenView.getUnlockView()).setOnShortcutLongClickListener
                    (new LockerProUnlockView.ShortcutLongClickListener() {
                @Override
                public void onShortcutLongClick(final int position, final ImageView shortcut) {
                    // The one shared dialog view in the container is reused for every picker step
                    // and is hidden once a choice is applied.
                    final LockscreenDialogView dialog = (LockscreenDialogView) findViewById(R.id.dialog_view);
                    dialog.setTitle(context.getString(R.string.lockscreen_shortcut_select_title));

                    // First picker step. The entries "camera" and "dialer" open a second picker,
                    // built with a different mode value, for their icon package; "delete" empties
                    // the slot; any other value is stored as the shortcut package.
                    AppPickerView appPickerView = new AppPickerView(context, 0);
                    appPickerView.setOnAppSelectedListener(new AppPickerView.OnAppSelectedListener() {
                        @Override
                        public void onAppSelected(final String packageName) {
                            if (packageName.equals("camera")) {
                                // Select camera icon
                                AppPickerView iconPickerView = new AppPickerView(context, 1);
                                dialog.setTitle(context.getString(R.string.lockscreen_shortcut_select_icon_title));
                                iconPickerView.setOnAppSelectedListener(new AppPickerView.OnAppSelectedListener() {
                                    @Override
                                    public void onAppSelected(String iconPackageName) {
                                        // The chosen icon package is saved before setShortcut and
                                        // updateBadges, so the shortcut panel can see it when it
                                        // redraws the slot.
                                        PreferenceHelper.putString(context, "camera_icon_package", iconPackageName);
                                        ((LockerProUnlockView) lockscreenView.getUnlockView())
                                                .getShortcutPanel().setShortcut(position, packageName, shortcut);
                                        ((LockerProUnlockView) lockscreenView.getUnlockView())
                                                .getShortcutPanel().updateBadges();
                                        dialog.hide();
                                    }
                                });
                                dialog.setView(iconPickerView);
                            } else if (packageName.equals("dialer")) {
                                final AppPickerView iconPickerView = new AppPickerView(context, 2);
                                dialog.setTitle(context.getString(R.string.lockscreen_shortcut_select_icon_title));
                                iconPickerView.setOnAppSelectedListener(new AppPickerView.OnAppSelectedListener() {
                                    @Override
                                    public void onAppSelected(String iconPackageName) {
                                        PreferenceHelper.putString(context, "dialer_icon_package", iconPackageName);
                                        ((LockerProUnlockView) lockscreenView.getUnlockView())
                                                .getShortcutPanel().setShortcut(position, packageName, shortcut);
                                        ((LockerProUnlockView) lockscreenView.getUnlockView())
                                                .getShortcutPanel().updateBadges();
                                        dialog.hide();
                                    }
                                });
                                dialog.setView(iconPickerView);
                            } else if (packageName.equals("delete")) {
                                ((LockerProUnlockView) lockscreenView.getUnlockView())
                                        .getShortcutPanel().setShortcut(position, "", shortcut);
                                ((LockerProUnlockView) lockscreenView.getUnlockView())
                                        .getShortcutPanel().updateBadges();
                                // The slot is cleared by storing an empty package name.
                                dialog.hide();

                            } else {
                                ((LockerProUnlockView) lockscreenView.getUnlockView())
                                        .getShortcutPanel().setShortcut(position, packageName, shortcut);
                                ((LockerProUnlockView) lockscreenView.getUnlockView())
                                        .getShortcutPanel().updateBadges();
                                dialog.hide();
                            }
                        }
                    });
                    dialog.setView(appPickerView);
                    dialog.show();
                }
            });
        }

        // Must be set before setupPagers and refreshWallpaper, which change its alpha and image.
        wallpaperView = (ImageView) findViewById(R.id.lockscreen_background);

        cameraShortcutLayout = (RelativeLayout) findViewById(R.id.lockscreen_camera_shortcut_layout);
        // The vertical layout launches the user's selected shortcut instead of the camera, so the
        // camera overlay is removed from layout.
        if (verticalLayout) {
            cameraShortcutLayout.setVisibility(View.GONE);
        }

        setupPagers();
        refreshWallpaper(true);
        setupBannerListeners();
    }

    private void setupBannerListeners() {
        // System notification handling on the banner list is switched on exactly when the grouping
        // preference is set.
        if (!PreferenceHelper.getBoolean(context, "pref_group")) {
            lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setHandleSystemNotifications(false);
        } else {
            lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setHandleSystemNotifications(true);
        }

        // Starts ungrouped; applyPreferences sets the real grouping from pref_group on each
        // resume.
        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setGroup(false);

        // The vertical layout shows the banners on a single page with orientation value 1.
        if (verticalLayout) {
            lockscreenView.getSwipeableBannerList().setOrientation(1);
            lockscreenView.getSwipeableBannerList().setSinglePage(true);
        }

        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().addListener(new BannerRecyclerView.NotificationDataListener() {
            @Override
            public void onListEmpty() {
                hideDim();
                if (lockscreenView.getClockView() instanceof LockerProClockView) {
                    ((LockerProClockView) lockscreenView.getClockView()).setShowClearButton(false);
                }
            }

            @Override
            public void onNotificationDismissed(NotificationItem notification) {
                // Dismissing the music banner broadcasts a stop request and refreshes the
                // wallpaper with musicStopped set, which forces the default wallpaper in place of
                // album art.
                if (notification.musicControl) {
                    // Ask the music player to stop
                    Intent stopIntent = new Intent("com.tallatix.media.STOP");
                    context.sendBroadcast(stopIntent);
                    musicStopped = true;
                    refreshWallpaper(false);
                } else {
                    // Uses the same condition as onNotificationAdded, so the
                    // LockscreenNotifications store is only changed when it was also filled:
                    // before Jelly Bean MR2, or whenever grouping is off.
                    if (!DeviceHelper.isJellyBeanMr2() ||
                            !PreferenceHelper.getBoolean(context, "pref_group")) {
                        LockscreenNotifications.remove(context, notification);
                    }
                    if (lockscreenView.getUnlockView() instanceof LockerProUnlockView) {
                        ((LockerProUnlockView) lockscreenView.getUnlockView()).getShortcutPanel().updateBadges();
                    }
                }
            }

            @Override
            public void onFirstNotificationAdded() {
                // The first banner arrived: the dim fades in and the clock's clear button appears.
                showDim();

                if (lockscreenView.getClockView() instanceof LockerProClockView) {
                    ((LockerProClockView) lockscreenView.getClockView()).setShowClearButton(true);
                }
            }

            @Override
            public void onNotificationAdded(NotificationItem notification) {
                // Music-control items are never put in the store; others follow the same version
                // and grouping rule as removal.
                if ((!DeviceHelper.isJellyBeanMr2() ||
                        !PreferenceHelper.getBoolean(context, "pref_group"))
                        && !notification.musicControl) {
                    LockscreenNotifications.add(context, notification);
                }

                // Shortcut badges are recomputed after each addition, as after each removal.
                if (lockscreenView.getUnlockView() instanceof LockerProUnlockView) {
                    ((LockerProUnlockView) lockscreenView.getUnlockView()).getShortcutPanel().updateBadges();
                }
            }
        });

        // A swipe on the banner list shows a one-time hint about clearing.
        lockscreenView.getSwipeableBannerList().setOnSwipeListener(new SwipeableBannerList.OnSwipeListener() {
            @Override
            public void onSwipe() {
                InfoBarUtils.showInfoBar(context,
                        "infobar_view_sliding_lockscreen2",
                        SlidingLockscreenView.this,
                        context.getString(R.string.lockscreen_clear_info));
            }
        });

        // With the "pref_lockscreen_swiperighttoopen" preference set, a left swipe opens the item.
        // In a secure mode, opening and dismissing are deferred to pendingAction and the pager
        // slides to security; without one, the item opens, is dismissed and the screen unlocks.
        // With the preference off, a left swipe dismisses.
        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setOnSwipeListener(new BannerRecyclerView.SwipeListener() {
            @Override
            public void onSwipedLeft(final NotificationItem item) {
                if (PreferenceHelper.getBoolean(context, "pref_lockscreen_swiperighttoopen")) {
                    if (securityMode != SecurityMode.NONE) {
                        pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                item.open(context);
                                lockscreenView.getSwipeableBannerList().getBannerRecyclerView().dismissNotification(item);
                            }
                        };
                        slideToPage(false);
                    } else {
                        item.open(context);
                        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().dismissNotification(item);
                        unlock(true);
                    }
                } else {
                    dismissNotification(item);
                }
            }

            @Override
            public void onSwipedRight(NotificationItem item) {
                // A right swipe always dismisses, going through dismissNotification so reminders
                // and system notifications are cleared too.
                dismissNotification(item);
            }
        });

        // Double tap to open, active only when swipe-to-open is off; music banners ignore taps.
        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setOnClickListener(new BannerRecyclerView.BannerClickListener() {
            @Override
            public void onItemClick(final View view, final NotificationItem item) {
                if (!item.musicControl) {
                    boolean groupMode = PreferenceHelper.getBoolean(context, "pref_group");
                    // Outside group mode, unique keys are compared as well as plain keys, so two
                    // items count as the same if either key matches.
                    final boolean uniqueKey = !groupMode;

                    if (!PreferenceHelper.getBoolean(context, "pref_lockscreen_swiperighttoopen")) {

                        // Second tap on the selected banner: open the item the same way a
                        // swipe-to-open does.
                        if (selectedNotification != null &&
                                (selectedNotification.getKey().equals(item.getKey()) ||
                                        (uniqueKey && selectedNotification.getUniqueKey().equals(item.getUniqueKey())))) {

                            if (securityMode != SecurityMode.NONE) {
                                pendingAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        item.open(context);
                                        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().dismissNotification(item);
                                    }
                                };
                                slideToPage(false);
                            } else {
                                item.open(context);
                                lockscreenView.getSwipeableBannerList().getBannerRecyclerView().dismissNotification(item);
                                unlock(true);
                            }

                        } else {
                            // First tap on a different banner: collapse the previous selection,
                            // but only if it is still in the list.
                            if (selectedNotification != null) {
                                String keyToUse = selectedNotification.getKey();
                                if (uniqueKey) {
                                    keyToUse = selectedNotification.getUniqueKey();
                                }

                                if (lockscreenView.getSwipeableBannerList().getBannerRecyclerView()
                                        .findNotification(keyToUse) != null) {
                                    ((BannerView) selectedView).setExpanded(false);
                                }
                            }

                            selectedNotification = item;
                            selectedView = view;
                            ((BannerView) view).setExpanded(true);

                            // Selection window. After 1000 ms the banner collapses and the
                            // selection clears if the item is still listed, so a second tap must
                            // come within about one second. For example, taps at 0 ms and 600 ms
                            // open the item, but taps at 0 ms and 1500 ms only expand it again.
                            new CountdownTimer(1000) {
                                @Override
                                protected void onFinish() {
                                    String keyToUse = item.getKey();

                                    if (uniqueKey) {
                                        keyToUse = item.getUniqueKey();
                                    }

                                    if (lockscreenView.getSwipeableBannerList().getBannerRecyclerView()
                                            .findNotification(keyToUse) != null) {

                                        ((BannerView) view).setExpanded(false);
                                        selectedNotification = null;
                                    }
                                }
                            }.start();

                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, final NotificationItem item) {
                // Long press opens the per-app settings activity for the item's package and
                // dismisses the banner, deferred behind security when a mode is set.
                if (securityMode != SecurityMode.NONE) {
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, SpecificPreferenceActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("packageName", item.packageName);
                            context.startActivity(intent);
                            lockscreenView.getSwipeableBannerList().getBannerRecyclerView().dismissNotification(item);
                        }
                    };
                    slideToPage(false);
                } else {
                    Intent intent = new Intent(context, SpecificPreferenceActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("packageName", item.packageName);
                    context.startActivity(intent);
                    lockscreenView.getSwipeableBannerList().getBannerRecyclerView().dismissNotification(item);
                    unlock(true);
                }
            }

            @Override
            public void onIconClick(View view, final NotificationItem item) {
                // Tapping the icon opens the reminder dialog. It is not offered on music banners
                // and is blocked with an info bar when the app is unlicensed.
                if (!item.musicControl) {
                    if (!AppInfo.isLicensed(context)) {
                        InfoBarUtils.showInfoBar(context,
                                "reminder_pro",
                                SlidingLockscreenView.this,
                                context.getString(R.string.message_pro_feature));
                        return;
                    }

                    final LockscreenDialogView dialog = (LockscreenDialogView) findViewById(R.id.dialog_view);
                    dialog.setTitle(context.getString(R.string.reminder_add));

                    ReminderSetView reminderView = new ReminderSetView(context);
                    reminderView.setLockscreenDialogView(dialog);
                    reminderView.setNotification(item);
                    reminderView.setInfoBarParentView(SlidingLockscreenView.this);
                    reminderView.setOnCloseListener(new ReminderSetView.OnCloseListener() {
                        @Override
                        public void onClose() {
                            dialog.hide();
                        }
                    });
                    reminderView.setVisibility(View.VISIBLE);
                    // A custom date needs a separate activity, so starting it becomes the pending
                    // action and slideToSecurity either unlocks at once (mode NONE) or slides to
                    // the security page first.
                    reminderView.setOnCustomDateListener(new ReminderSetView.OnCustomDateListener() {
                        @Override
                        public void onCustomDate() {
                            setPendingAction(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, TransparentReminderDialogActivity.class);
                                    intent.putExtra("notification", item.serialize());
                                    intent.putExtra("custom_date", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);

                                }
                            });
                            slideToSecurity();
                        }
                    });
                    dialog.setView(reminderView);
                    dialog.show();
                }
            }

        });

        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setOnActionClickListener(new BannerView.ActionClickListener() {
            @Override
            public void onActionClick(final NotificationItem item, View v, final PendingIntent pendingIntent) {
                // Music actions fire in place without unlocking. Without security, the
                // notification is dismissed and unlock starts before the intent is sent; because
                // the animated unlock finishes later, the intent goes out while the fade is still
                // running. With security, all of it waits in pendingAction.
                if (item.musicControl) {
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                } else if (SlidingLockscreenView.this.securityMode == SecurityMode.NONE) {
                    NotificationListenerService service = ServiceUtils.getNotificationListener();
                    if (service != null) {
                        service.dismissNotification(item);
                    }
                    lockscreenView.getSwipeableBannerList().getBannerRecyclerView().dismissNotification(item);
                    SlidingLockscreenView.this.unlock(true);
                    try {
                        // If display halo, add extra intent and send pending intent
                        if (PreferenceHelper.getBoolean(context, "pref_display_halo")) {
                            Intent extra = new Intent();
                            extra.addFlags(8192);
                            pendingIntent.send(context, 0, extra);
                        } else {
                            // Send pending intent
                            pendingIntent.send();
                        }
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                } else {
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            NotificationListenerService service = ServiceUtils.getNotificationListener();
                            if (service != null) {
                                service.dismissNotification(item);
                            }
                            lockscreenView.getSwipeableBannerList().getBannerRecyclerView().dismissNotification(item);
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    slideToPage(false);
                }
            }
        });
    }

    /**
     * Replaces the media listener field with a new listener each call. Every metadata change
     * refreshes the wallpaper with resuming false, so an active session is enough to keep album
     * art; playback state changes are only logged.
     */
    private void registerMediaListener() {
        mediaListener = new MusicPlaybackManager.PlaybackListener() {
            @Override
            public void onMetadataChanged(MusicPlaybackManager.TrackMetadata metadata) {
                LogUtils.logDebug(TAG, "Metadata changed : " + metadata);
                refreshWallpaper(false);
            }

            @Override
            public void onPlaybackStateChanged(MusicPlaybackManager.PlaybackState2 state) {
                LogUtils.logDebug(TAG, "Playback state changed : " + state);
            }
        };
        MusicPlaybackManager.addListener(mediaListener);
    }

    /**
     * Runs from initLockscreenView and again on every resume, each time making a new page listener
     * and adapter, so the settled page state always starts over at the middle page.
     */
    private void setupPagers() {
        ViewPager.OnPageChangeListener pageListener =
                new ViewPager.OnPageChangeListener() {

                    int currentPage = 1;

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // This runs only once a swipe has settled on a page and not during the
                        // drag. currentPage starts at 1 to match setCurrentItem(1) in setupPagers.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            // Settled on page 0: the pager is disabled so no further swipe moves
                            // it. For LockerPro and SlideLock the page unlocks (mode NONE) or dims
                            // for the security view, and in swapped mode it also launches the
                            // shortcut or camera. For NotifierPro and WP7 the pager springs back
                            // to page 1.
                            if (currentPage == 0) {
                                // Secure screen
                                if (verticalLayout) {
                                    verticalPager.setEnabled(false);
                                } else {
                                    horizontalPager.setEnabled(false);
                                }

                                if (AppInfo.isLockerPro(context)
                                        || AppInfo.isSlideLock(context)) {

                                    if (SlidingLockscreenView.this.securityMode == SecurityMode.NONE) {
                                        unlock(true);
                                    } else {
                                        showDim();
                                    }


                                    if (swapSlideDirection && !disableCameraShortcut) {
                                        if (verticalLayout) {
                                            launchSelectedShortcut();
                                        } else {
                                            launchCamera();
                                        }
                                    }
                                } else if (AppInfo.isNotifierPro(context)
                                        || AppInfo.isWp7Notifications(context)) {

                                    if (verticalLayout) {
                                        verticalPager.setCurrentItem(1, true);
                                    } else {
                                        horizontalPager.setCurrentItem(1, true);
                                    }
                                }
                            } else if (currentPage == 1) {
                                // Main screen
                                ViewCompat.setAlpha(wallpaperView, 1f);
                                if (lockscreenView.getSwipeableBannerList().getBannerRecyclerView().getNotificationData().size() == 0) {
                                    hideDim();
                                } else {
                                    ViewCompat.setAlpha(findViewById(R.id.lockscreen_notification_dim), 1f);
                                }

                                hideCameraShortcut();

                                if (lockscreenView.getUnlockView() instanceof LockerProUnlockView) {
                                    ((LockerProUnlockView) lockscreenView.getUnlockView()).resetShortcut();
                                }


                            } else if (currentPage == 2) {
                                // Quicklaunch screen
                                if (verticalLayout) {
                                    verticalPager.setEnabled(false);
                                } else {
                                    horizontalPager.setEnabled(false);
                                }

                                if (AppInfo.isNotifierPro(context)
                                        || AppInfo.isWp7Notifications(context)) {

                                    if (SlidingLockscreenView.this.securityMode == SecurityMode.NONE) {
                                        unlock(true);
                                    } else {
                                        showDim();
                                    }
                                } else if (AppInfo.isSlideLock(context)
                                        || AppInfo.isLockerPro(context)) {

                                    // In the vertical form, reaching page 2 does not unlock by
                                    // itself; launchSelectedShortcut either unlocks or sets a
                                    // pending action, or bounces back to page 1 when no shortcut
                                    // is set.
                                    if (!verticalLayout) {

                                        if (SlidingLockscreenView.this.securityMode == SecurityMode.NONE) {
                                            unlock(true);
                                        } else {
                                            showDim();
                                        }
                                    }

                                    if (!swapSlideDirection && !disableCameraShortcut) {
                                        if (verticalLayout) {
                                            launchSelectedShortcut();
                                        } else {
                                            launchCamera();
                                        }
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // An offset of exactly 0 means resting on a page; this is skipped so
                        // settled pages keep the alpha set in onPageScrollStateChanged.
                        if (positionOffset != 0) {
                            // Between pages 0 and 1 the offset rises toward the main page, so
                            // wallpaper alpha equals the offset. For example, at 0.25 the
                            // wallpaper is 25% opaque. This fade happens only in mode NONE, where
                            // reaching page 0 unlocks.
                            if (position == 0) {
                                // Lockerpro
                                if (AppInfo.isLockerPro(context)
                                        || AppInfo.isSlideLock(context)) {

                                    if (SlidingLockscreenView.this.securityMode == SecurityMode.NONE) {
                                        ViewCompat.setAlpha(wallpaperView, positionOffset);
                                        if (dimVisible) {
                                            ViewCompat.setAlpha(findViewById(R.id.lockscreen_notification_dim),
                                                    positionOffset);
                                        }
                                    }
                                } else if (!AppInfo.isNotifierPro(context)
                                        && AppInfo.isWp7Notifications(context)) {


                                }
                            } else if (position == 1) {
                                // Wallpaper
                                if (AppInfo.isSlideLock(context)
                                        || AppInfo.isLockerPro(context)) {

                                    // Between pages 1 and 2 the wallpaper fades as 1 − offset, for
                                    // LockerPro and SlideLock only when page 2 unlocks (camera
                                    // disabled or swapped) and no security is set. For example, an
                                    // offset of 0.3 leaves alpha 0.7.
                                    if ((SlidingLockscreenView.this.securityMode == SecurityMode.NONE) && (disableCameraShortcut || swapSlideDirection)) {
                                        ViewCompat.setAlpha(wallpaperView, 1f - positionOffset);
                                        if (dimVisible) {
                                            ViewCompat.setAlpha(findViewById(R.id.lockscreen_notification_dim),
                                                    1f - positionOffset);
                                        }
                                    }
                                } else if (AppInfo.isNotifierPro(context)
                                        || AppInfo.isWp7Notifications(context)) {

                                    ViewCompat.setAlpha(wallpaperView, 1f - positionOffset);
                                    if (dimVisible) {
                                        ViewCompat.setAlpha(findViewById(R.id.lockscreen_notification_dim),
                                                1f - positionOffset);
                                    }
                                }
                            }

                            // Quicklaunch shortcut
                            if (position == 0) {
                                if (disableCameraShortcut) {
                                    hideCameraShortcut();
                                } else if (swapSlideDirection) {
                                    setCameraShortcutAlpha(1f - positionOffset);
                                } else {
                                    // Hide shortcut
                                    hideCameraShortcut();
                                }
                            } else if (position == 1) {
                                if (disableCameraShortcut) {
                                    hideCameraShortcut();
                                } else if (!swapSlideDirection) {
                                    setCameraShortcutAlpha(positionOffset);
                                } else {
                                    // Hide shortcut
                                    hideCameraShortcut();
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // ViewPager reports the selected page before the scroll goes idle, so the
                        // idle handler above sees the page being settled on.
                        currentPage = position;
                    }
                };

        // Fixed at three pages. Position 1 is always the shared lockscreenView. Position 0 gets a
        // security view unless swapping is on with the camera enabled. Position 2 gets one when
        // swapping is on, when the camera is disabled, or in the vertical layout. In the remaining
        // case nothing is added to the container.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewGroup) container).removeView((View) object);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = null;

                if (position == 1) {
                    // The same lockscreenView instance is reused by every adapter built on resume;
                    // destroyItem removes it from the container when the pager drops the page.
                    container.addView(lockscreenView, 0);
                    item = lockscreenView;
                } else if ((position == 0) && (!swapSlideDirection || disableCameraShortcut)) {
                    item = getSecurityView();
                    container.addView((View) item);
                } else if (((position == 2) && (swapSlideDirection || disableCameraShortcut))
                        || verticalLayout) {

                    item = getSecurityView();
                    container.addView((View) item);
                }

                return item;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        // setAdapter comes before setCurrentItem, and the jump to page 1 is not animated, so the
        // pager opens on the main page.
        if (verticalLayout) {
            verticalPager = (LockscreenVerticalViewPager) findViewById(R.id.lockscreen_pager_vertical);
            verticalPager.setOnPageChangeListener(pageListener);
            verticalPager.setAdapter(adapter);
            verticalPager.setCurrentItem(1);

        } else {
            horizontalPager = (LockscreenHorizontalViewPager) findViewById(R.id.lockscreen_pager_horizontal);
            horizontalPager.setOnPageChangeListener(pageListener);
            horizontalPager.setAdapter(adapter);
            horizontalPager.setCurrentItem(1);
        }
    }

    /**
     * Launches the camera, right away without security or after a successful unlock otherwise. A
     * failed launch is reported to LockscreenController.onLaunchFailed and logged; it is not rethrown.
     */
    private void launchCamera() {
        if (this.securityMode != SecurityMode.NONE) {
            slideToPage(false);
            setPendingAction(new Runnable() {
                @Override
                public void run() {
                    try {
                        DeviceHelper.launchCamera(context);
                    } catch (Exception e) {
                        LockscreenController.onLaunchFailed(context);
                        com.crashlytics.android.Crashlytics.logException(e);
                        LogUtils.logError(TAG, e.getMessage(), e);
                    }
                }
            });
        } else {
            try {
                DeviceHelper.launchCamera(context);
            } catch (Exception e) {
                LockscreenController.onLaunchFailed(context);
                com.crashlytics.android.Crashlytics.logException(e);
                LogUtils.logError(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Assumes the unlock view is a LockerProUnlockView. With no shortcut chosen, the vertical
     * pager springs back to page 1. With security, it slides to page 2 and defers the launch;
     * without security, it launches, then unlocks.
     */
    private void launchSelectedShortcut() {
        if (!TextUtils.isEmpty(((LockerProUnlockView) lockscreenView.getUnlockView()).getCurrentShortcut())) {
            if (securityMode != SecurityMode.NONE) {
                slideToPage(true);
                setPendingAction(new Runnable() {
                    @Override
                    public void run() {
                        launchShortcut();
                    }
                });
            } else {
                launchShortcut();
                unlock(true);
            }
        } else {
            verticalPager.setCurrentItem(1, true);
        }
    }

    /**
     * Launch failures are handled as in launchCamera: reported to LockscreenController, sent to
     * Crashlytics and logged, not rethrown.
     */
    private void launchShortcut() {
        try {
            DeviceHelper.launchApp(context,
                    ((LockerProUnlockView) lockscreenView.getUnlockView()).getCurrentShortcut());
        } catch (Exception e) {
            LockscreenController.onLaunchFailed(context);
            com.crashlytics.android.Crashlytics.logException(e);
            LogUtils.logError(TAG, e.getMessage(), e);
        }
    }

    /**
     * Hides the overlay through alpha only; the icon keeps whatever size setCameraShortcutAlpha
     * last gave it.
     */
    private void hideCameraShortcut() {
        ViewCompat.setAlpha(cameraShortcutLayout, 0f);
    }

    /**
     * Overwrites any action already waiting.
     */
    private void setPendingAction(Runnable action) {
        pendingAction = action;
    }

    /**
     * A null bitmap clears the image; otherwise it is centre-cropped to fill the background.
     */
    private void setWallpaper(Bitmap bitmap) {
        if (bitmap != null) {
            wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            wallpaperView.setImageBitmap(bitmap);
        } else {
            wallpaperView.setImageBitmap(null);
        }
    }

    /**
     * Same as the bitmap overload, for drawables such as the system wallpaper or the black
     * fallback.
     */
    private void setWallpaper(Drawable drawable) {
        if (drawable != null) {
            wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            wallpaperView.setImageDrawable(drawable);
        } else {
            wallpaperView.setImageDrawable(null);
        }
    }

    private void clearPendingAction() {
        pendingAction = null;
    }

    /**
     * Runs the fade-out only when the dim was showing. Fill-after keeps the faded end state, and
     * the 200 ms duration overrides the animation resource. The flag changes as soon as the fade
     * starts, so a showDim called during the fade starts a fade-in at once.
     */
    private void hideDim() {
        if (dimVisible) {
            Animation fade = AnimationUtils.loadAnimation(context, R.anim.lockscreen_slidelock_dim_fade_out);
            fade.setFillEnabled(true);
            fade.setFillAfter(true);
            fade.setDuration(200);
            findViewById(R.id.lockscreen_notification_dim).setVisibility(VISIBLE);
            findViewById(R.id.lockscreen_notification_dim).startAnimation(fade);

            dimVisible = false;
        }
    }

    /**
     * Mirror of hideDim: fades the dim in over 200 ms and holds it, only when it was not already
     * shown.
     */
    private void showDim() {
        if (!dimVisible) {
            Animation fade = AnimationUtils.loadAnimation(context, R.anim.lockscreen_slidelock_dim_fade_in);
            fade.setFillEnabled(true);
            fade.setFillAfter(true);
            fade.setDuration(200);
            findViewById(R.id.lockscreen_notification_dim).setVisibility(VISIBLE);
            findViewById(R.id.lockscreen_notification_dim).startAnimation(fade);

            dimVisible = true;
        }
    }

    /**
     * Adds a "Beta" label with the version name, in semi-transparent white at the bottom right,
     * only when the app_beta string resource equals "true". If the package lookup fails, the label
     * shows "Beta " with an empty version. The margins are 10 raw pixels.
     */
    private void addBetaLabel() {
        if (context.getString(R.string.app_beta).equals(Boolean.TRUE.toString())) {
            RelativeLayout layout = new RelativeLayout(context);
            TextView beta = new TextView(context);
            beta.setTextColor(Color.parseColor("#33FFFFFF"));
            beta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            beta.setText("Beta " + versionName);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margins = 10;
            params.setMargins(margins, margins, margins, margins);
            beta.setLayoutParams(params);
            layout.addView(beta);
            LayoutParams lockscreenLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(layout, lockscreenLayoutParams);
        }
    }

    /**
     * Copies the slide, camera and haptic preferences into fields and reloads the security mode,
     * then pushes display settings to the unlock view and banner list. It runs on every resume, so
     * any values given to the public setters are overwritten there.
     */
    private void applyPreferences() {
        disableCameraShortcut = PreferenceHelper.getBoolean(context, "pref_lockscreen_disablecamera");
        swapSlideDirection = PreferenceHelper.getBoolean(context, "pref_lockscreen_swap");
        hapticFeedback = PreferenceHelper.getBoolean(context, "pref_sound_vibrate_haptic");
        setSecurityMode(SecurityMode.loadSecurityMode(context));

        // For SlideLock the arrow style follows the preferences, and disabling the camera takes
        // precedence over swapping.
        if (AppInfo.isSlideLock(context)) {
            if (PreferenceHelper.getBoolean(context, "pref_lockscreen_disablecamera")) {
                ((SlideLockUnlockView) lockscreenView.getUnlockView())
                        .setShowArrows(2);
            } else if (PreferenceHelper.getBoolean(context, "pref_lockscreen_swap")) {
                ((SlideLockUnlockView) lockscreenView.getUnlockView())
                        .setShowArrows(1);
            } else {
                ((SlideLockUnlockView) lockscreenView.getUnlockView())
                        .setShowArrows(0);
            }
        }

        // Unlock text
        String text = PreferenceHelper.getPreferenceString(context, "pref_lockscreen_unlock_text");
        // A blank preference keeps the unlock view's existing text.
        if (!TextUtils.isEmpty(text)) {
            lockscreenView.getUnlockView().setText(text);
        }

        // Notification views
        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setGroup(
                PreferenceHelper.getBoolean(context, "pref_group"));
        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setDisplayActions(
                PreferenceHelper.getBooleanForType(context, 1, "pref_display_actions"));
        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setDisplaySummary(
                PreferenceHelper.getBooleanForType(context, 1, "pref_display_summary"));
        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setMaxLines(
                PreferenceHelper.getIntForType(context, 1, "pref_notification_maxlines"));
        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().setTheme(
                NotificationTheme.fromLockscreenPreferences(context));
    }

    /**
     * Called by unlock after the optional vibration and before the pending action, from the
     * animation end callback when unlocking is animated.
     */
    public abstract void onUnlock();

    /**
     * Removes the banner, then clears the source. Reminders are deleted from the reminder store,
     * which is opened and closed around the removal; other items are dismissed through the
     * notification listener service when it is running.
     */
    public void dismissNotification(NotificationItem item) {
        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().dismissNotification(item);
        if (item.reminder) {
            ReminderStore store = ReminderStore.from(context);
            store.open();
            store.removeReminder(item.getUniqueKey());
            store.close();
        } else {
            NotificationListenerService service = ServiceUtils.getNotificationListener();
            if (service != null) {
                service.dismissNotification(item);
            }
        }
    }

    /**
     * Animated unlocks fade this view to alpha 0 over 200 ms, then vibrate, call onUnlock and run
     * pendingAction; a cancelled animation does none of these. pendingAction is not cleared here,
     * and resume resets both the alpha and the action.
     */
    public void unlock(boolean animated) {
        if (animated) {
            ViewCompat.animate(this)
                    .alpha(0f).setDuration(200)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            if (hapticFeedback) {
                                // Passes the value "20" as a string to the vibration helper.
                                VibrationHelper.vibrate(context, String.valueOf(20));
                            }
                            onUnlock();

                            if (pendingAction != null) {
                                pendingAction.run();
                            }
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                        }
                    }).start();
        } else {
            if (hapticFeedback) {
                VibrationHelper.vibrate(context, String.valueOf(20));
            }
            onUnlock();

            if (pendingAction != null) {
                pendingAction.run();
            }
        }

        // Outside group mode, the stored lockscreen notifications are cleared when clear-on-unlock
        // is set or the display preference is 0. This runs right after the fade starts, not when
        // it ends.
        if (!PreferenceHelper.getBoolean(context, "pref_group")) {
            if (PreferenceHelper.getBoolean(context, "pref_lockscreen_clearonunlock") ||
                    PreferenceHelper.getInt(context, "pref_lockscreen_display") == 0) {
                LockscreenNotifications.clear();
            }
        }
    }

    /**
     * Without security this unlocks directly; otherwise it slides to the security page, but only
     * if the pager for the current layout has been created.
     */
    public void slideToSecurity() {
        if (securityMode == SecurityMode.NONE) {
            unlock(true);
        } else {
            if (!verticalLayout && horizontalPager != null) {
                slideToPage(false);
            } else if (verticalLayout && verticalPager != null) {
                slideToPage(false);
            }
        }
    }

    /**
     * The banner is always added. The screen is woken through a proximity check only when the
     * package's preference asks for it and the device is not locked.
     */
    public void addNotification(NotificationItem item) {
        lockscreenView.getSwipeableBannerList().getBannerRecyclerView().addNotification(item);

        // Check if we need to wake the screen if the device isn't locked
        if (PreferenceHelper.shouldWakeScreen(context, item.packageName)
                && !DeviceStateHelper.isDeviceLocked(context)) {
            ProximityWakeLock.startProximityCheck(context);
        }
    }

    /**
     * Each call registers a new screen listener and a new media listener in the fields. stop
     * removes only the ones held there, so start and stop are expected to alternate.
     */
    public void start() {
        LogUtils.logDebug(TAG, "start");

        // Screen on and off events are forwarded to this view's onScreenOn and onScreenOff, which
        // pass them to lockscreenView; user-present is ignored.
        systemListener = new ScreenStateReceiver.ScreenListener() {
            @Override
            public void onUserPresent() {
                // Do nothing
            }

            @Override
            public void onScreenOn() {
                SlidingLockscreenView.this.onScreenOn();
            }

            @Override
            public void onScreenOff() {
                SlidingLockscreenView.this.onScreenOff();
            }
        };
        ScreenStateReceiver.addListener(systemListener);

        // Attach music listener
        registerMediaListener();

        // lockscreenView is started before resume, which resets it and rebuilds the pagers.
        lockscreenView.onStart();
        resume();
    }

    /**
     * Removes the listeners held in the fields and stops lockscreenView; the fields keep their
     * references afterwards.
     */
    public void stop() {
        LogUtils.logDebug(TAG, "stop");
        if (systemListener != null) {
            ScreenStateReceiver.removeListener(systemListener);
        }
        lockscreenView.onStop();

        if (mediaListener != null) {
            MusicPlaybackManager.removeListener(mediaListener);
        }
    }


    /**
     * Marks the view paused and calls lockscreenView.onDestroy.
     */
    public void pause() {
        paused = true;
        LogUtils.logDebug(TAG, "pause");
        lockscreenView.onDestroy();
    }

    /**
     * Restores a fresh locked state: music banner dismissal forgotten, preferences reloaded,
     * pending action dropped, main view reset and alpha restored after an unlock fade. The pager
     * is then sent to page 1 and rebuilt with a new adapter, and the wallpaper is chosen with
     * resuming true.
     */
    public void resume() {
        paused = false;
        LogUtils.logDebug(TAG, "resume");
        musicStopped = false;

        applyPreferences();
        clearPendingAction();
        // Reset lockscreen view
        lockscreenView.reset();
        // Undoes the alpha 0 left by an animated unlock, so the view is visible again.
        ViewCompat.setAlpha(this, 1f);

        // Go back to the main page
        if (verticalLayout) {
            verticalPager.setCurrentItem(1, true);
        } else {
            horizontalPager.setCurrentItem(1, true);
        }

        // Setup pager
        setupPagers();

        // Wallpaper
        refreshWallpaper(true);
    }

    /**
     * Reached through the screen listener registered in start.
     */
    public void onScreenOn() {
        LogUtils.logDebug(TAG, "onScreenOn");
        lockscreenView.onResume();
    }

    public void onScreenOff() {
        LogUtils.logDebug(TAG, "onScreenOff");
        lockscreenView.onPause();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Holds only until the next resume, when applyPreferences reloads this value from preferences.
     */
    public void setDisableCameraShortcut(boolean disableCameraShortcut) {
        this.disableCameraShortcut = disableCameraShortcut;
    }

    public void setHapticFeedback(boolean feedback) {
        this.hapticFeedback = feedback;
    }

    /**
     * Read by page settling and notification actions to decide between unlocking at once and
     * deferring to pendingAction; applyPreferences also calls this with the stored mode.
     */
    public void setSecurityMode(SecurityMode mode) {
        this.securityMode = mode;
    }

    public void setSwapSlideDirection(boolean swapSlideDirection) {
        this.swapSlideDirection = swapSlideDirection;
    }
}
