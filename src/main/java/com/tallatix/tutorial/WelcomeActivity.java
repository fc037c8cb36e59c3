/*
 * Shows a welcome screen that asks the user to grant the app notification access (or accessibility
 * access before API 18), with a sample notification banner and staged entrance animations.
 * onCreate sets window colours, the layout, the button colours and the prompt text once. onStart
 * fills the banner and starts the animations each time the screen becomes visible, and wires the
 * button. The button opens notification settings, stores "flag_tutorial" as true and finishes.
 * Pressing back also finishes the MainActivity instance when one exists.
 */
package com.tallatix.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.crash.report.ErrorReporter;
import com.melnykov.fab.FloatingActionButton;
import com.tallatix.AppInfo;
import com.tallatix.MainActivity;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.notification.TestNotificationFactory;
import com.tallatix.preference.AppActions;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.system.DeviceHelper;
import com.tallatix.util.CountdownTimer;
import com.tallatix.util.HtmlUtils;
import com.tallatix.util.TimeUtils;
import com.tallatix.view.BannerView;
import com.tallatix.view.NotificationTheme;

import java.util.Date;

public class WelcomeActivity extends Activity {
    private FloatingActionButton welcomeButton;

    boolean isShown = false;

    @Override
    public void onBackPressed() {
        // Closes the MainActivity returned by getInstance() too, so back leaves both screens; the
        // null check skips this when no instance is returned.
        if(MainActivity.getInstance() != null) {
            MainActivity.getInstance().finish();
        }

        super.onBackPressed();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor and setNavigationBarColor need API 21; lint cannot see through
        // DeviceHelper.isLollipop(), hence the NewApi suppression on this method.
        if(DeviceHelper.isLollipop()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_color_primary));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.app_color_primary));
        }

        // requestWindowFeature must come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        welcomeButton = (FloatingActionButton) findViewById(R.id.welcome_button);
        welcomeButton.setColorNormal(getResources().getColor(R.color.app_color_accent));
        welcomeButton.setColorPressed(getResources().getColor(R.color.app_color_accent_light));

        // From API 18 the prompt asks for notification access, below it for accessibility access;
        // both strings take the app name as their format argument.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final TextView text = (TextView) findViewById(R.id.welcome_text);
            text.setText(getString(R.string.dialog_notificationaccess_text, getString(R.string.app_name)));
        } else {
            final TextView text = (TextView) findViewById(R.id.welcome_text);
            text.setText(getString(R.string.dialog_accessibility_text, getString(R.string.app_name)));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to this screen, so the banner is refilled and all
        // animations replay each time.
        final BannerView banner = (BannerView) findViewById(R.id.welcome_banner);

        if(AppInfo.isTicklr(this)) {
            banner.setVisibility(View.GONE);
            // For this variant the in-screen banner is hidden and a broadcast with this action is
            // sent instead.
            Intent i = new Intent("action_handle_ticklr_welcome_notification");
            sendBroadcast(i);
        } else {
            NotificationItem notification = TestNotificationFactory.createSampleNotification(this);
            notification.load(this);

            try {
                // A null title or message throws inside this block; the catch reports it and the
                // rest of the banner setup still runs.
                banner.setTitle(HtmlUtils.htmlToText(notification.titleText.toString()));

                if(!AppInfo.isNotifierPro(this) && !AppInfo.isWp7Notifications(this)) {
                    if (!TextUtils.isEmpty(notification.messageText)) {
                        banner.setText(HtmlUtils.htmlToText(notification.messageText.toString()));
                    } else if (notification.messageTextLines != null) {
                        // Only the first of the message lines is shown; an empty array would throw
                        // and be reported by the catch below.
                        banner.setText(HtmlUtils.htmlToText(notification.messageTextLines[0].toString()));
                    }
                } else {
                    // These two variants show this fixed line instead of the sample message.
                    banner.setText("Supercharge your notifications");
                }
            } catch(Exception e) {
                ErrorReporter.report(e);
            }

            banner.setHideSmallIcon(true);
            // Passing the Resources lets the drawable scale the bitmap for the screen density.
            banner.setPicture(new BitmapDrawable(getResources(), notification.largeIcon));
            // The banner shows the current time, as a real notification arriving now would.
            final String time = TimeUtils.getTimeString(this, new Date().getTime());
            banner.setTime(time);
            NotificationTheme theme = NotificationTheme.fromPreferencesAlt(this);
            banner.applyTheme(theme, false);

            // Comes after applyTheme, so for this variant the default colour from resources is the
            // last background set.
            if(AppInfo.isWp7Notifications(this)) {
                banner.setBackgroundColor(Color.parseColor(getString(R.string.pref_banner_background_color_default)));
            }

            findViewById(R.id.welcome_banner_container).startAnimation(AnimationUtils.loadAnimation(this, R.anim.welcome_banner_translate));
        }

        // These four animations run in both branches above.
        findViewById(R.id.welcome_logo).startAnimation(AnimationUtils.loadAnimation(this, R.anim.welcome_logo));
        findViewById(R.id.welcome_logo_text).startAnimation(AnimationUtils.loadAnimation(this, R.anim.welcome_logo_text));
        findViewById(R.id.welcome_text).startAnimation(AnimationUtils.loadAnimation(this, R.anim.welcome_text_fade_in));
        welcomeButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.welcome_button_translate));

        // After one second, slide the logo and its text into place
        CountdownTimer timer = new CountdownTimer(1000L) {
            @Override
            protected void onFinish() {
                // Fires once, 1000 ms after start(); WelcomeActivity.this is needed because plain
                // "this" here is the timer.
                findViewById(R.id.welcome_logo).startAnimation(AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.welcome_logo_translate));
                findViewById(R.id.welcome_logo_text).startAnimation(AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.welcome_logo_translate));
            }
        };
        timer.start();

        // Set in onStart, so each start replaces the previous listener rather than adding another.
        findViewById(R.id.welcome_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings are opened, the tutorial is recorded as done, and finish() closes this
                // screen.
                AppActions.openNotificationSettings(WelcomeActivity.this);
                PreferenceHelper.putBoolean(WelcomeActivity.this, "flag_tutorial", true);
                finish();
            }
        });
    }
}
