/*
 * Shows notifications one at a time as a sliding banner in a system overlay window.
 * showNotification builds and shows a TickerView, or appends the item to a queue while a banner is
 * already up. When the banner's text finishes scrolling it slides out and is removed, and the next
 * queued item is shown. The bannerShowing flag and the queue tie these steps together, and a
 * screen-off listener empties the queue and hides the banner unless tickers may show on the lock
 * screen.
 */
package com.tallatix.ticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tallatix.AppInfo;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.system.DeviceHelper;
import com.tallatix.system.ProximityWakeLock;
import com.tallatix.system.ScreenStateReceiver;
import com.tallatix.util.AnimationEndListener;
import com.tallatix.util.BitmapUtils;
import com.tallatix.util.DeviceStateHelper;
import com.tallatix.util.DimenUtils;
import com.tallatix.util.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

public class TickerManager {

    private Context context;
    private WindowManager windowManager; // windowmanager to add the ticker view
    /**
     * The view shown now or last; a new TickerView replaces it for each notification that is
     * displayed.
     */
    private TickerView banner;
    // Notification list
    private List<NotificationItem> queue = new ArrayList<>();
    /**
     * Set true in showBanner and false once the banner is removed; while it is true,
     * showNotification queues items instead of showing them.
     */
    private boolean bannerShowing = false; // ticker showing flag
    private TextView label;

    public TickerManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // add locking listener
        ScreenStateReceiver.addListener(lockListener);
        createBetaLabel();
    }

    private void createBetaLabel() {
        label = new TextView(context);
        label.setTextColor(Color.parseColor("#666666"));
        label.setText("Beta " + AppInfo.getVersionName(context));
        // 5 dp converted to pixels for the display density; for example, density 2.0 gives 10 px
        // of padding on each side.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                context.getResources().getDisplayMetrics());
        label.setPadding(px, px, px, px);
    }

    // screen lock listener used just for dismissing the ticker if should be
    // hidden on lock screen
    private ScreenStateReceiver.ScreenListener lockListener = new ScreenStateReceiver.ScreenListener() {
        @Override
        public void onUserPresent() {

        }

        @Override
        public void onScreenOn() {

        }

        @Override
        public void onScreenOff() {
            // remove when device is locked if not should not be shown while
            // locked
            if (!PreferenceHelper.getBoolean(context,
                    "pref_ticker_showwhenlocked")) {
                // The queue is cleared first, so the hide animation's end handler finds nothing to
                // show next.
                queue.clear();
                hideBanner();
            }
        }
    };

    private void showBanner() {
        // add the ticker view to the window manager
        windowManager.addView(banner, createBannerLayoutParams());
        // animate ticker in
        Animation bannerSlideInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.banner_slide_in_down_simple);
        // Both slide animations are set to 250 ms, whatever durations the animation resources
        // hold.
        bannerSlideInAnimation.setDuration(250);
        banner.findViewById(R.id.ticker).startAnimation(bannerSlideInAnimation);
        bannerShowing = true;
    }

    private void hideBanner() {
        // animate ticker out
        final Animation bannerSlideOutAnimation = AnimationUtils.loadAnimation(context,
                R.anim.banner_slide_out_up);
        bannerSlideOutAnimation.setDuration(250);
        bannerSlideOutAnimation.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // remove the ticker view from the window manager when it has
                // slide out
                try {
                    // removeView can throw when the view is not attached, for example after
                    // removeBanner has already taken it off. The exception is ignored so that the
                    // flag reset and the queue step still run.
                    windowManager.removeView(banner);
                } catch (Exception e) {
                }
                bannerShowing = false;
                // show the next notification in the queue
                if (!queue.isEmpty()) {
                    // Queued items are shown first-in, first-out, one for each time the banner
                    // hides.
                    NotificationItem item = queue.get(0);
                    queue.remove(0);
                    showNotification(item);
                }
            }
        });
        // in case the slide out animation is called while the slide in
        // animation is still ongoing.
        if (banner != null) {
            if (banner.findViewById(R.id.ticker).getAnimation() != null) {
                banner.findViewById(R.id.ticker).getAnimation().cancel();
            }
            banner.findViewById(R.id.ticker).startAnimation(bannerSlideOutAnimation);
        } else
            bannerShowing = false;
    }

    /**
     * The banner spans the full width, takes its height from DimenUtils and is pinned top-center
     * as a transparent system overlay.
     */
    private WindowManager.LayoutParams createBannerLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                DimenUtils.getBannerHeight(context),
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        return layoutParams;
    }

    public void removeBanner() {
        try {
            // Removes the view at once with no slide-out. The queue is kept, so its items show
            // after the next banner hides.
            windowManager.removeViewImmediate(banner);
        } catch (Exception e) {
        }
        bannerShowing = false;
    }

    public void showNotification(NotificationItem item) {
        // Returns without queueing when ticker-on-lock is off and DeviceHelper says the keyguard
        // is in use, so such items are dropped rather than delayed.
        if (!PreferenceHelper.getBoolean(context, "pref_ticker_showwhenlocked")
                && DeviceHelper.shouldUseKeyguard(context)
                && !PreferenceHelper.getBoolean(context, "pref_ticker_showwhenlocked")) {
            return;
        }
        // add to queue if a banner is already showing
        if (!bannerShowing) {
            banner = new TickerView(context);
            // set some content
            Bitmap iconBitmap = item.getSmallIcon(context);
            // Falls back to the app's system icon when the notification gives no small icon.
            if (iconBitmap == null) {
                iconBitmap = BitmapUtils.drawableToBitmap(context.getResources()
                        .getDrawable(R.drawable.ic_action_system));
            }
            banner.setIconBitmap(iconBitmap);
            // The title prefers titleBigText over titleText. The text prefers messageText, then
            // bigText, then a line of messageTextLines.
            CharSequence title = "";
            if (!TextUtils.isEmpty(item.titleBigText)) {
                title = HtmlUtils.htmlToText(item.titleBigText.toString());
            } else if (!TextUtils.isEmpty(item.titleText)) {
                title = HtmlUtils.htmlToText(item.titleText.toString());
            }
            CharSequence text = "";
            if (!TextUtils.isEmpty(item.messageText)) {
                text = HtmlUtils.htmlToText(item.messageText.toString());
            } else if (!TextUtils.isEmpty(item.bigText)) {
                text = HtmlUtils.htmlToText(item.bigText.toString());
            } else if (item.messageTextLines != null && item.messageTextLines.length > 0) {
                text = HtmlUtils.htmlToText(item.messageTextLines[0].toString()).toString();

                // For this package the last line is used instead of the first.
                if (item.packageName.equals("com.whatsapp")) {
                    text = HtmlUtils.htmlToText(
                            item.messageTextLines[item.messageTextLines.length - 1].toString())
                            .toString();
                }
                int dotsIndex = text.toString().indexOf("\u00A0\u00A0 ");
                if (dotsIndex != -1) {
                    title = text.toString().substring(0, dotsIndex);
                    text = text.toString().substring(dotsIndex + 3);
                }
            }
            // if nothing to show no banner will be shown, and the next queued item is tried
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
                if (!queue.isEmpty()) {
                    // An item with no title or no text hands its turn to the next queued item,
                    // recursively, until one has content or the queue is empty.
                    showNotification(queue.remove(0));
                }
                return;
            }
            // Both strings go through Html.fromHtml again and are flattened to plain text.
            banner.setContent(Html.fromHtml(title.toString()).toString(),
                    Html.fromHtml(text.toString()).toString());
            // set background color
            banner.findViewById(R.id.ticker).setBackgroundColor(
                    PreferenceHelper.getTickerBackgroundColor(context, item));
            // show the banner
            showBanner();
            // setup a listener that tag the banner for hiding when the ticker
            // text has finished scrolling
            banner.setOnScrollEndListener(new TickerView.OnScrollEndListener() {
                @Override
                public void onScrollEnd() {
                    // hideBanner's end handler then removes the view and shows the next queued
                    // item.
                    hideBanner();
                }
            });
            // The proximity check starts only when waking is enabled for the package and
            // DeviceStateHelper does not report the device as inactive.
            if (PreferenceHelper.shouldWakeScreen(context, item.packageName)) {
                if (!DeviceStateHelper.isDeviceInactive(context)) {
                    ProximityWakeLock.startProximityCheck(context);
                }
            }
        } else {
            // While a banner is up, items wait here in arrival order.
            queue.add(item);
        }
    }
}
