package com.tallatix.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.tallatix.R;
import com.tallatix.system.DeviceHelper;
import com.tallatix.system.KeyguardHelper;

/**
 * The version-specific window calls below are guarded by runtime SDK checks.
 */
@SuppressLint("NewApi")
public class ImmersiveActivity extends Activity {

	private Context context;
	private static ImmersiveActivity instance = null;

	/**
	 * @return The running instance of ImmersiveActivity if available, null
	 *         otherwise.
	 */
	public static ImmersiveActivity getInstance() {
		return instance;
	}

	/**
	 * Applies flags to show this activity over the lockscreen.
	 */
	public void applyImmersiveFlags(final Context context) {
		// Hides the status and navigation bars (sticky immersive). This runs on every resume and on
		// every focus gain or loss, so the flags are reapplied each time.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		// Show over the lockscreen
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// Check for security options
		if (KeyguardHelper.isKeyguardSecure(context)) {
			// With a secure keyguard, the content gets a solid black background.
			findViewById(android.R.id.content).setBackgroundColor(Color.BLACK);
		}

		// The translucent bar flags exist only from API 19.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Set translucent bars
			getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Zero animations close the activity without a transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		context = this;

		// Keep non-tablet devices in portrait
		if (!DeviceHelper.isTablet(context))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// If requested by the intent, show dismiss message
		if (getIntent().getBooleanExtra("dismiss", false)) {
			// Only a dismiss request sets a layout; otherwise no content view is set here.
			setContentView(R.layout.activity_immersive_dismiss);
			findViewById(R.id.done)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}

		// setStatusBarColor and setNavigationBarColor need API 21.
		if (DeviceHelper.isLollipop()) {
			// Transparent status bar
			getWindow().setStatusBarColor(Color.TRANSPARENT);

			// Transparent navigation bar
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
		}
		
		// Dismiss the keyguard
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
		applyImmersiveFlags(context);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		applyImmersiveFlags(context);
	}

}
