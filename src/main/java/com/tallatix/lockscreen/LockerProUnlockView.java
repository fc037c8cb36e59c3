/*
 * Drives an unlock view that pairs a shortcut panel with a pulsing hint label. The panel's
 * callbacks record the picked shortcut URI and switch the label text, and clear both when a page
 * settles. Long presses on icons are passed to an optional listener. onResume reapplies the
 * panel's visibility, icon count and page count from preferences each time. Attaching to a window
 * starts two alpha animations that restart each other until detaching cancels them.
 */
package com.tallatix.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.R;
import com.tallatix.util.AnimationEndListener;
import com.tallatix.view.ShortcutPanelView;

@SuppressLint("NewApi")
public class LockerProUnlockView extends LockscreenUnlockView {
    /**
     * Kept so that onResume can read preferences and onAttachedToWindow can load interpolators
     * after construction.
     */
    private Context context;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;
    /**
     * Null until the first pick, settle or reset. After that it holds either the picked URI or the
     * empty string, which here marks that no shortcut is selected.
     */
    private String currentShortcut;
    private ShortcutPanelView shortcutPanel;
    /**
     * Left null unless set, in which case long presses on icons are dropped.
     */
    public ShortcutLongClickListener shortcutLongClickListener;

    public LockerProUnlockView(Context context) {
        this(context, null, 0);
    }

    public LockerProUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockerProUnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        inflateLayout(R.layout.lockscreen_unlock_lockerpro);

        shortcutPanel = (ShortcutPanelView) findViewById(R.id.lockscreen_unlock_shortcut_panel);
        shortcutPanel.setOnShortcutSelectedListener(new ShortcutPanelView.OnShortcutSelectedListener() {

            @Override
            public void onShortcutPicked(String uri) {
                // A pick stores the URI and swaps the hint to the shortcut wording, so the label
                // tells the user that a shortcut is armed.
                currentShortcut = uri;
                ((TextView) findViewById(R.id.lockscreen_unlock_text_lockerpro)).setText(getResources()
                        .getString(R.string.lockscreen_unlock_text_lockerpro_shortcut));
            }

            @Override
            public void onPageSettled() {
                // Settling on a page drops any earlier pick and restores the default hint, keeping
                // the label in step with currentShortcut.
                currentShortcut = "";
                ((TextView) findViewById(R.id.lockscreen_unlock_text_lockerpro)).setText(getResources()
                        .getString(R.string.lockscreen_unlock_text_lockerpro));
            }

            @Override
            public void onIconLongPressed(int position, ImageView anchor) {
                if (shortcutLongClickListener != null) {
                    shortcutLongClickListener.onShortcutLongClick(position, anchor);
                }
            }
        });
    }

    /**
     * Puts the panel and label back into the same state that onPageSettled produces, and also
     * clears the panel's icon dimming.
     */
    public void resetShortcut() {
        shortcutPanel.resetDimming();
        currentShortcut = "";
        ((TextView) findViewById(R.id.lockscreen_unlock_text_lockerpro)).setText(getResources()
                .getString(R.string.lockscreen_unlock_text_lockerpro));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume starts again from the first page, whatever page was showing before.
        shortcutPanel.showFirstPage();
        if (com.tallatix.preference.PreferenceHelper.getRawBoolean(context, "pref_lockscreen_shortcut_panel", true)) {
            shortcutPanel.setVisibility(View.VISIBLE);
        } else {
            shortcutPanel.setVisibility(View.GONE);
        }

        // The stored strings go through Integer.parseInt, so a value that is not numeric throws
        // NumberFormatException here. The literals "5" and "3" are passed as the fallbacks.
        shortcutPanel.setIconCount(Integer.parseInt(com.tallatix.preference.PreferenceHelper.getRawString(context,
                "pref_lockscreen_shortcuts_count", "5")));
        shortcutPanel.setPageCount(Integer.parseInt(com.tallatix.preference.PreferenceHelper.getRawString(context,
                "pref_lockscreen_shortcuts_pages", "3")));
    }

    public String getCurrentShortcut() {
        return currentShortcut;
    }

    public ShortcutPanelView getShortcutPanel() {
        return shortcutPanel;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The null checks let a reattached view reuse the same animation objects. Their listeners
        // are still rebound below on every attach.
        if (fadeOutAnimation == null) {
            // Fades from full opacity to 0.3 over 1000 ms. Together with the fade-in, one full
            // pulse takes 2 seconds.
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.3f);
            fadeOutAnimation.setDuration(1000);
            fadeOutAnimation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        }
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0.3f, 1.0f);
            fadeInAnimation.setDuration(1000);
            fadeInAnimation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        }

        // Each animation starts the other when it ends, so the label pulses between 1.0 and 0.3
        // alpha for as long as nothing cancels them.
        fadeOutAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.lockscreen_unlock_text_lockerpro).startAnimation(fadeInAnimation);
            }
        });

        fadeInAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.lockscreen_unlock_text_lockerpro).startAnimation(fadeOutAnimation);
            }
        });

        findViewById(R.id.lockscreen_unlock_text_lockerpro).startAnimation(fadeOutAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling both animations breaks the ping-pong loop, so the animations stop restarting
        // once the view leaves the window.
        fadeOutAnimation.cancel();
        fadeInAnimation.cancel();
    }

    public void setOnShortcutLongClickListener(ShortcutLongClickListener listener) {
        shortcutLongClickListener = listener;
    }

    /**
     * Implemented by callers that need the panel position and the icon view of a long-pressed
     * shortcut, for example to anchor a popup.
     */
    public static interface ShortcutLongClickListener {
        public void onShortcutLongClick(int position, ImageView anchor);
    }
}
