/*
 * Runs a full-screen lockscreen in the keyguard window layer. onCreate stores the activity in a
 * static instance that HomeBlockerActivity reads, and holds a wake lock for the configured
 * timeout. It also picks the slide or standard layout, sets window flags, and builds the status
 * bar, the vertical or horizontal container pager, and an optional custom wallpaper. Static
 * helpers fill lockerLayout and unlockLayout with the clock, banner pager and unlock view, and the
 * banner methods forward to the notification fragment. onStart/onStop own the clock timer,
 * onPause/onResume release and retake the wake lock, and onDestroy tears everything down and runs
 * the cleanup task.
 */
package com.tallatix.lockscreen;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.tallatix.AnimIds;
import com.tallatix.LockscreenPrefs;
import com.tallatix.DrawableIds;
import com.tallatix.ViewIds;
import com.tallatix.LayoutIds;
import com.tallatix.StringIds;
import com.tallatix.NotificationCache;
import com.tallatix.media.HardwareKeyPolicy;
import com.tallatix.lockscreen.ui.ContainerVerticalViewPager;
import com.tallatix.lockscreen.ui.ContainerViewPager;
import com.tallatix.lockscreen.ui.LockerProClockView;
import com.tallatix.lockscreen.ui.LockerProUnlockView;
import com.tallatix.lockscreen.ui.SlideLockClockView;
import com.tallatix.lockscreen.ui.SlideLockUnlockView;
import com.tallatix.lockscreen.ui.StatusBarView;
import com.tallatix.phone.CallState;
import com.tallatix.system.DeviceChecks;
import com.tallatix.system.NavigationBarUtils;
import com.tallatix.system.ScreenWakeLock;

import java.util.Calendar;
import java.util.Timer;

public class LockscreenActivity extends FragmentActivity {
	/**
	 * Stays null when the status bar is hidden or set to "none", so users such as showNotification
	 * must check it.
	 */
	public StatusBarView statusBar;
	protected View clockView;
	
	private ImageView wallpaperView;
	/**
	 * Set through setCleanupThread; onDestroy calls its run method directly, so the work happens
	 * on the calling thread and the thread itself is never started.
	 */
	private Thread cleanupThread;
	/**
	 * Created in onStart and cancelled and nulled in onStop; a new Timer is built on each start.
	 */
	private Timer clockTimer;

	ContainerVerticalViewPager verticalPager;
	ContainerViewPager horizontalPager;

	View animatedView;
	Animation slideInAnimation;
	Animation slideOutAnimation;

	LockscreenNotificationFragment notificationFragment;
	Context appContext;
	ViewPager viewPager;
	RelativeLayout leftLayout;
	RelativeLayout lockerLayout;
	RelativeLayout unlockLayout;
	View unlockView;
	View bannerView;
	private AnimatorSet primaryAnimatorSet;
	private AnimatorSet secondaryAnimatorSet;
	/**
	 * Non-null from onCreate until onDestroy. HomeBlockerActivity uses null here to decide whether
	 * the lockscreen is up.
	 */
	static LockscreenActivity instance = null;

	static void clearInstance() {
		instance = null;
	}
	
	public static LockscreenActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        appContext =getApplicationContext();
		instance = this;
        
		// Setup screen wake lock
		ScreenWakeLock.acquire(appContext);
		// The timeout preference is stored as a string and parsed here; a non-numeric value throws
		// NumberFormatException and aborts onCreate.
		ScreenWakeLock.acquireWithTimeout(appContext,
                Integer.parseInt(LockscreenPrefs.getString(appContext, "pref_display_screen_timeout")));

		if (DeviceChecks.useSlideLayout(appContext)) {
            setContentView(LayoutIds.activity_lockscreen_slide);
        }
        else {
            setContentView(LayoutIds.activity_lockscreen);
        }

        // Is this a beta version? Show this to the user.
        if (getString(StringIds.is_beta).equals(Boolean.TRUE.toString())) {
            // Reached only when the is_beta string equals "true" exactly, case-sensitive. The
            // label is a translucent white version tag pinned to the bottom-right.
            RelativeLayout betaLayout = new RelativeLayout(appContext);
            TextView betaTV = new TextView(appContext);
            betaTV.setTextColor(Color.parseColor("#33FFFFFF"));
            betaTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            String versionName = "";
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                // If package info is missing, versionName stays empty and the label reads just
                // "Beta ".
                e.printStackTrace();
            }

            betaTV.setText("Beta "+versionName);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(10, 10, 10, 10);
            betaTV.setLayoutParams(params);

            betaLayout.addView(betaTV);
            // addContentView lays this full-size layer over the inflated layout instead of
            // replacing it.
            getWindow().addContentView(betaLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

		/**
		 * Apply flags for this Activity
         * - FLAG_SHOW_WHEN_LOCKED
         * - FLAG_DISMISS_KEYGUARD
		 */

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Show the lockscreen in the keyguard window layer
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);

        // Apply any (value) additions to flag values
        applyWindowFlags(appContext);

		// The animated area is where all the moving stuff happens
		animatedView = findViewById(ViewIds.animated_area);
		// Background image view
		wallpaperView = (ImageView) findViewById(ViewIds.wallpaper);

	    /**
	     * Faded edges overlay
	     */
		ImageView fadededgesView = (ImageView) findViewById(ViewIds.faded_edges);
		// When this preference is true, the faded edges overlay is removed from layout entirely.
		if (LockscreenPrefs.getBoolean(appContext, "pref_lockscreen_hidefadedborders")) {
            fadededgesView.setVisibility(View.GONE);
        }

        // Setup statusbar
        FrameLayout statusbarHolder = (FrameLayout) findViewById(ViewIds.statusbar_holder);
        // The status bar is built only when it is not hidden and its style is not "none".
        // removeAllViews first empties the holder so exactly one bar is attached.
        if (!LockscreenPrefs.getBoolean(appContext, "pref_lockscreen_hide_statusbar")
                && !LockscreenPrefs.getString(appContext, "pref_lockscreen_statusbar").equals("none")) {
            statusBar = new StatusBarView(appContext);

            statusbarHolder.removeAllViews();
            statusbarHolder.addView(statusBar);
        }

        // Setup pagers and add stack
        ContainerPagerAdapter containerAdapter = new ContainerPagerAdapter(this, statusbarHolder, fadededgesView);
        // The same adapter and listener serve whichever pager is chosen below; the adapter also
        // receives the status bar holder and the faded edges view.
        PageChangeListener pageChangeListener = new PageChangeListener(this);

        // Use the vertical or the horizontal container pager and attach the listeners
        if (DeviceChecks.useVerticalPager(appContext)) {
            // The vertical pager wins when both checks hold. Both branches fetch the same view id,
            // cast to the type the layout is expected to contain. If neither check holds, no
            // container pager is configured. Each branch starts on page index 1 rather than 0.
            verticalPager = (ContainerVerticalViewPager) findViewById(ViewIds.container_pager);
            verticalPager.setAdapter(containerAdapter);
            verticalPager.setOnPageChangeListener(pageChangeListener);
            verticalPager.setCurrentItem(1);
        }
        else if (DeviceChecks.useSlideLayout(appContext)) {
            horizontalPager = (ContainerViewPager) findViewById(ViewIds.container_pager);
            horizontalPager.setAdapter(containerAdapter);
            horizontalPager.setOnPageChangeListener(pageChangeListener);
            horizontalPager.setCurrentItem(1);
        }

        // Handle custom wallpaper
        if (LockscreenPrefs.getBoolean(appContext, "pref_lockscreen_wallpaper_enable")){
            try {
                // Reads customlockscreen.png from the app's files directory. An OutOfMemoryError
                // while decoding is caught and printed, and the layout's wallpaper stays in place.
                Bitmap bitmap = BitmapFactory.decodeFile(appContext.getFilesDir().getPath() + "/customlockscreen.png");
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                wallpaperView.setImageDrawable(drawable);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Empty and without a super call, so nothing is written to outState and a recreated activity
	 * starts from scratch.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Consumes Back without finishing, so Back cannot dismiss the lockscreen.
	 */
	@Override
    public void onBackPressed() {
		// NOOP
    }

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Clearing the field lets the status bar view be collected with the activity.
        statusBar = null;

        cancelAnimations();

        // Clear wallpaper/memory
        wallpaperView.setImageDrawable(null);
		// Matches the acquire in onCreate/onResume; clearInstance then tells HomeBlockerActivity
		// that no lockscreen is live.
		ScreenWakeLock.release(appContext);
        clearInstance();
        if (cleanupThread != null) {
            // run executes the cleanup synchronously here, as the last step of destroy.
            cleanupThread.run();
        }
	}

	/**
	 * Cancels and drops both animator sets. The null checks make repeated calls from onPause and
	 * onDestroy do nothing after the first.
	 */
	private void cancelAnimations() {
        if (primaryAnimatorSet != null) {
            primaryAnimatorSet.cancel();
            primaryAnimatorSet = null;
        }
        if (secondaryAnimatorSet != null) {
            secondaryAnimatorSet.cancel();
            secondaryAnimatorSet = null;
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The wake lock is held only while in the foreground; onResume takes it again.
		ScreenWakeLock.release(appContext);

        cancelAnimations();
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Keep screen on so the lockscreen can show
		ScreenWakeLock.acquire(appContext);
		// Parses the same string timeout preference as onCreate, with the same failure on a
		// non-numeric value.
		ScreenWakeLock.acquireWithTimeout(appContext, Integer.parseInt(LockscreenPrefs.getString(appContext, "pref_display_screen_timeout")));

	    /**
	     * Reapply the window flags
	     */
		applyWindowFlags(appContext);

		// Add layout flags if not on a phonecall
		if(!CallState.isInCall(appContext)) {
			// Re-adds the show-when-locked and dismiss-keyguard flags on resume unless CallState
			// reports a call.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

        // Start Google Analytics session
		EasyTracker.getInstance(this).activityStart(this);

		clockTimer = new Timer("DigitalClock");
		Calendar calendar = Calendar.getInstance();

		// Create updater that lets clock turn every 10 seconds,
		// the first run is aligned to the next full second
		ClockTask clockUpdate = new ClockTask(this);
		// Delay to the end of the current second: at 250 ms past the second, sync is 749, so the
		// first tick lands near the next full second and later ticks follow every 10000 ms.
		int sync = 999 - calendar.get(Calendar.MILLISECOND);
		clockTimer.scheduleAtFixedRate(new ClockTimerTask(this, clockUpdate), sync, 10000);
	}

	@Override
	protected void onStop() {
		super.onStop();
        
		// End Google Analytics session
		EasyTracker.getInstance(this).activityStop();

		// A cancelled Timer cannot be scheduled again, so it is purged of its cancelled tasks,
		// dropped, and rebuilt in the next onStart.
		clockTimer.cancel();
		clockTimer.purge();

		clockTimer = null;
	}
	
	/**
	 * Adds a banner view to the notification fragment.
	 * @param view
	 * @param params
	 */
	public final void addNotificationView(View view, LinearLayout.LayoutParams params) {
		// Quietly does nothing until setupNotificationFragment has created the fragment.
		if (notificationFragment == null)
			return;

		notificationFragment.addBanner(view, params);
	}

    public final void runInBackground() {
        // Each call starts a new thread that runs a BannerRegistryLoader for this activity.
        new Thread(new BannerRegistryLoader(this)).start();
    }
	
	/**
	 * Same null guard as addNotificationView; an existing banner is moved to the top of the
	 * fragment's list.
	 */
	public final void updateNotificationView(View view, LinearLayout.LayoutParams params) {
		if (notificationFragment == null)
			return;

		notificationFragment.moveBannerToTop(view, params);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change, the shared banner registry is refreshed through
		// getBannerRegistry.
		getBannerRegistry().refresh();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallow the hardware volume buttons unless they are allowed
		if (!HardwareKeyPolicy.isKeyLocked()
				&& !LockscreenPrefs.getBoolean(appContext, "pref_lockscreen_allowvolume")) {
			// Volume keys are consumed (true) only when HardwareKeyPolicy.isKeyLocked is false and
			// the allow-volume preference is off. All other keys and cases go to super.
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Swallow the hardware volume buttons unless they are allowed
		if (!HardwareKeyPolicy.isKeyLocked()
				&& !LockscreenPrefs.getBoolean(appContext, "pref_lockscreen_allowvolume")) {
			// Uses the same rule as onKeyDown, so down and up events of a volume key are consumed
			// together.
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public final void setCleanupThread(Thread thread) {
        cleanupThread = thread;
    }
	
	public final void layoutNotificationView(View view, LinearLayout.LayoutParams params) {
		if (notificationFragment == null)
			return;

		notificationFragment.updateBanner(view, params);
	}

	public void removeBanner(View view) {
		// Unlike the other banner methods, this one has no null guard on notificationFragment.
		notificationFragment.removeBanner(view);
	}

	public final void enableLongClickUnlock() {
		// Only when banners are present
		if (lockerLayout != null && BannerRegistry.getBanners().size() > 0) {
            lockerLayout.setLongClickable(true);
			lockerLayout.setOnLongClickListener(new LongClickListener(this));
		}
	}

	static void resetNotifications(LockscreenActivity activity) {
		// The fragment's banners are cleared before the shared registry is reset (when the banners
		// clear on unlock), and long-click is evaluated only after the reset.
		if (activity.notificationFragment != null) {
			activity.notificationFragment.removeAllBanners();
		}
		if (LockscreenPrefs.getBoolean(activity.appContext, "pref_lockscreen_clear_on_unlock")) {
			activity.getBannerRegistry();
			BannerRegistry.reset();
		}
		activity.enableLongClickUnlock();
	}

	static void hideAnimatedArea(LockscreenActivity activity) {
		// Fill-after keeps the animated area in its end state instead of snapping back when the
		// animation ends.
		Animation animation = AnimationUtils.loadAnimation(activity.appContext, AnimIds.animated_area_hide);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		activity.animatedView.startAnimation(animation);
	}

	final BannerRegistry getBannerRegistry() {
		// Fetched through NotificationCache on every call instead of being kept in a field.
		return NotificationCache.getInstance(appContext).getRegistry();
	}

	static void setupNotificationFragment(LockscreenActivity activity) {
		// commit only schedules the transaction, so the callback is set before the fragment is
		// actually attached.
		activity.notificationFragment = new LockscreenNotificationFragment();
		activity.getSupportFragmentManager().beginTransaction().add(ViewIds.notification_container, activity.notificationFragment).commit();
		activity.notificationFragment.setCallback(new NotificationFragmentCallback(activity));
	}

	static void setupBannerPager(LockscreenActivity activity) {
		// Needs lockerLayout to be assigned beforehand. The clock type follows the same
		// slide-layout check as the content view.
		LinearLayout clockHolder = (LinearLayout) activity.lockerLayout.findViewById(ViewIds.clock_holder);
		if (DeviceChecks.useSlideLayout(activity.appContext)) {
			activity.clockView = new SlideLockClockView(activity.appContext);
		}
		else {
			activity.clockView = new LockerProClockView(activity.appContext);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		clockHolder.addView(activity.clockView, params);
		activity.viewPager = (ViewPager) activity.lockerLayout.findViewById(ViewIds.view_pager);
		View endHint = activity.lockerLayout.findViewById(ViewIds.pager_hint_end);
		View startHint = activity.lockerLayout.findViewById(ViewIds.pager_hint_start);
		activity.viewPager.setAdapter(new BannerPagerAdapter(activity));
		// The banner pager starts at index 1 and stays invisible until showNotification reveals
		// it.
		activity.viewPager.setCurrentItem(1);
		activity.viewPager.setOnPageChangeListener(new BannerPageChangeListener(activity, startHint, endHint));
		activity.viewPager.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Show large content
	 * @param title
	 * @param appTitle
	 * @param image
	 */
	public final void showNotification(String title, String appTitle, Bitmap image) {
		// Returns at once unless HardwareKeyPolicy reports the keys locked.
		if (!HardwareKeyPolicy.isKeyLocked()) {
            return;
        }

		// The banner texts and clock swap apply only once bannerView exists. The wallpaper image
		// and background overlay below are applied either way.
		if (bannerView != null) {
			clockView.setVisibility(View.INVISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			if (statusBar != null) {
                statusBar.showClock();
            }

			TextView titleTV = (TextView) bannerView.findViewById(ViewIds.banner_title);
			TextView summaryTV = (TextView) bannerView.findViewById(ViewIds.banner_summary);

			titleTV.setText(title);
			summaryTV.setText(appTitle);
		}

		// Show the image as background
		wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		wallpaperView.setImageBitmap(image);
		findViewById(ViewIds.background_overlay).setVisibility(View.VISIBLE);
	}

	public final void updateUnlockIcon(int state) {
		if (bannerView != null) {
			// State 3 shows the unlock icon and 2 the lock icon; any other value, or a null
			// bannerView, leaves the icon as it is.
			if (state == 3) {
				((ImageView) bannerView.findViewById(ViewIds.banner_icon)).setImageResource(DrawableIds.banner_icon_unlock);
			}
			else if (state == 2) {
				((ImageView) bannerView.findViewById(ViewIds.banner_icon)).setImageResource(DrawableIds.banner_icon_lock);
			}
		}
	}

	static void setupUnlockView(LockscreenActivity activity) {
		// Needs unlockLayout to be assigned beforehand. The haptic preference is applied only in
		// the slide branch.
		boolean hapticEnabled = LockscreenPrefs.getBoolean(activity.appContext, "pref_lockscreen_haptic");
		activity.slideOutAnimation = AnimationUtils.loadAnimation(activity.appContext, AnimIds.unlock_hint_out);
		activity.slideInAnimation = AnimationUtils.loadAnimation(activity.appContext, AnimIds.unlock_hint_in);
		if (DeviceChecks.useSlideLayout(activity.appContext)) {
			activity.unlockView = new SlideLockUnlockView(activity.appContext);
			activity.unlockLayout.addView(activity.unlockView);
			activity.unlockLayout.setHapticFeedbackEnabled(hapticEnabled);
			// disablecamera takes precedence over swap. Either way the camera target is hidden
			// but still takes up layout space (INVISIBLE, not GONE).
			if (LockscreenPrefs.getBoolean(activity.appContext, "pref_lockscreen_disablecamera")) {
				activity.unlockLayout.findViewById(ViewIds.secondary_unlock_target).setVisibility(View.VISIBLE);
				activity.unlockLayout.findViewById(ViewIds.camera_target).setVisibility(View.INVISIBLE);
			}
			else if (LockscreenPrefs.getBoolean(activity.appContext, "pref_lockscreen_swap")) {
				activity.unlockLayout.findViewById(ViewIds.secondary_unlock_target).setVisibility(View.VISIBLE);
				activity.unlockLayout.findViewById(ViewIds.camera_target).setVisibility(View.INVISIBLE);
			}
			// Listeners are attached before the in-animation starts, so its callbacks are received
			// from the first run.
			activity.slideInAnimation.setAnimationListener(new SlideInAnimationListener(activity));
			activity.slideOutAnimation.setAnimationListener(new SlideOutAnimationListener(activity));
			activity.unlockView.startAnimation(activity.slideInAnimation);
		}
		else {
			// This view gets the activity itself, while the slide variant gets the application
			// context.
			activity.unlockView = new LockerProUnlockView(activity);
			activity.unlockLayout.addView(activity.unlockView);
			TextView hintTV = (TextView) activity.unlockView.findViewById(ViewIds.unlock_hint_text);
			// The hint text gets a dark grey shadow with radius 4 and offset 2,2.
			hintTV.setShadowLayer(4.0F, 2.0F, 2.0F, Color.parseColor("#333333"));
			activity.slideInAnimation.setAnimationListener(new HintInAnimationListener(activity, hintTV));
			activity.slideOutAnimation.setAnimationListener(new HintOutAnimationListener(activity, hintTV));
			hintTV.startAnimation(activity.slideInAnimation);
		}
	}

	static void showAnimatedArea(LockscreenActivity activity) {
		Animation animation = AnimationUtils.loadAnimation(activity.appContext, AnimIds.animated_area_show);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		activity.animatedView.startAnimation(animation);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost, so the full-screen and system UI flags are
        // reapplied.
        applyWindowFlags(appContext);
    }

    private void applyWindowFlags(Context context) {
        /**
         * Force full screen.
         */
        if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_hide_statusbar")
                || !LockscreenPrefs.getString(context, "pref_lockscreen_statusbar").equals("none")) {
            // Full screen is skipped only when hide_statusbar is false and the status bar style is
            // "none". For example, hide false with style "none" keeps the system status bar, and
            // any other combination sets FLAG_FULLSCREEN.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    	/**
    	 * Immersive mode with a navigation bar, else low profile
    	 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && NavigationBarUtils.hasNavigationBar(context)) {
            // On API 19+ with a navigation bar this sets sticky immersive mode.
            // setSystemUiVisibility replaces the whole flag set, so the low-profile branch is
            // never combined with it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        else if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_low_profile")) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
