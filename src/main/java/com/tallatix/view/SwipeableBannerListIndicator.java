/*
 * Drives a clear indicator that follows a SwipeableBannerList. bindList installs a scroll listener
 * that fades and resizes the clear icon as the list is dragged off its main page, and a
 * page-change listener that hides the container once the list lands back on it. Tapping the
 * container swaps in the cleared icon and plays a short fade. When the fade ends, resetIndicator
 * scrolls back to the main page and restores the icons, and then the list is cleared. The main
 * page is page 0 for orientation 1 and page 1 for orientation 2.
 */
package com.tallatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallatix.R;
import com.tallatix.util.AnimationEndListener;

public class SwipeableBannerListIndicator extends RelativeLayout {

    /**
     * Kept so the scroll listener can convert its dp sizes with the display metrics.
     */
    private Context context;

    private ImageView clearIcon;
    private ImageView clearedIcon;

    private RelativeLayout clearContainer;

    /**
     * Inflates the layout into this view itself, so the two icons and the container looked up
     * below are children of this layout.
     */
    public SwipeableBannerListIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        View.inflate(context, R.layout.view_swipeable_banner_list, this);

        clearIcon = (ImageView) findViewById(R.id.lockscreen_clear_icon);
        clearedIcon = (ImageView) findViewById(R.id.lockscreen_cleared_icon);
        clearContainer = (RelativeLayout) findViewById(R.id.lockscreen_clear_container);
    }

    /**
     * Scrolls the list to its main page with animation: page 0 for orientation 1, page 1 for
     * orientation 2, and no scroll for any other value. Then it puts the indicator back to idle,
     * with the clear icon shown, the cleared icon hidden and the container gone.
     */
    private void resetIndicator(SwipeableBannerList list) {
        // Back to main page
        switch (list.getOrientation()) {
            case 1:
                list.scrollToPage(0, true);
                break;
            case 2:
                list.scrollToPage(1, true);
                break;
            default:
                break;
        }
        // Reset indicator
        clearedIcon.setVisibility(View.INVISIBLE);
        clearIcon.setVisibility(View.VISIBLE);
        clearContainer.setVisibility(View.GONE);
    }

    /**
     * Wires this indicator to the list by installing the list's scroll listener and the
     * container's click listener.
     */
    public void bindList(final SwipeableBannerList list) {
        list.setOnScrollListener(new SwipeableBannerList.OnScrollListener() {

            @Override
            public void onScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of exactly 0 means the list rests on a page, so nothing changes here;
                // hiding the container on a settle is left to onPageChanged.
                if (positionOffset != 0) {
                    clearContainer.setVisibility(View.VISIBLE);
                    switch (list.getOrientation()) {
                        case 1:
                            // Leaving main page 0 fades the icon and container in with the offset,
                            // so at offset 0.25 both are at alpha 0.25.
                            if (position == 0) {
                                clearIcon.setAlpha(positionOffset);
                                clearContainer.setAlpha(positionOffset);
                            } else if (position == 1) {
                                // Between pages 1 and 2 the fade runs the other way: at offset
                                // 0.25 the alpha is 0.75, and the icon also shrinks as the offset
                                // grows.
                                clearIcon.setAlpha((1 - positionOffset));
                                clearContainer.setAlpha((1 - positionOffset));

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clearIcon
                                        .getLayoutParams();
                                float sideMax = TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources()
                                                .getDisplayMetrics());
                                float sideMin = TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources()
                                                .getDisplayMetrics());
                                // Side = sideMin + sideMax*(1-offset)/2, so it runs from 30dp near
                                // offset 0 down to 15dp near offset 1. At density 2 and offset 0.5
                                // that is 30 + 60*0.5/2 = 45px. Width gets the same value, so the
                                // icon stays square.
                                layoutParams.height = (int) (sideMin + (sideMax * (1 - positionOffset)) / 2);
                                layoutParams.width = (int) (sideMin + (sideMax * (1 - positionOffset)) / 2);
                                clearIcon.setLayoutParams(layoutParams);

                            }
                            break;
                        case 2:
                            // For orientation 2 the roles of positions 0 and 1 are swapped,
                            // because the main page is page 1; here only the icon's alpha follows
                            // the offset, not the container's.
                            if (position == 1) {
                                clearIcon.setAlpha(positionOffset);
                            } else if (position == 0) {
                                clearIcon.setAlpha((1 - positionOffset));
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clearIcon
                                        .getLayoutParams();
                                float sideMax = TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources()
                                                .getDisplayMetrics());
                                float sideMin = TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources()
                                                .getDisplayMetrics());
                                // Same square sizing as for orientation 1, shrinking from 30dp
                                // toward 15dp as the offset grows.
                                layoutParams.height = (int) (sideMin + (sideMax * (1 - positionOffset)) / 2);
                                layoutParams.width = (int) (sideMin + (sideMax * (1 - positionOffset)) / 2);
                                clearIcon.setLayoutParams(layoutParams);
                            }
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                // A settle that lands on the main page from the other page hides the container.
                if (oldPosition != newPosition) {
                    // Landing on the main page sets the icon's alpha to 0 and removes the
                    // container, undoing what onScrolled showed. Landing on any other page leaves
                    // the indicator as the scroll left it.
                    switch (list.getOrientation()) {
                        case 1:
                            if (newPosition == 0) {
                                clearIcon.setAlpha(0f);
                                clearContainer.setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            if (newPosition == 1) {
                                clearIcon.setAlpha(0f);
                                clearContainer.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            }

        });

        // On tap the cleared icon replaces the clear icon. It fades in over 200 ms and then,
        // through the reversed single repeat, fades back out, for about 400 ms in all.
        clearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearIcon.setVisibility(View.INVISIBLE);
                clearedIcon.setVisibility(View.VISIBLE);

                // false lets each added animation keep its own interpolator.
                AnimationSet set = new AnimationSet(false);
                // The reset and clearAll run only after the fade ends, so the cleared icon stays
                // visible for the whole animation; the list is scrolled back to its main page
                // before it is cleared.
                set.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetIndicator(list);
                        list.clearAll();
                    }
                });
                Animation fadeAnimation = new AlphaAnimation(0f, 1f);
                fadeAnimation.setDuration(200);
                fadeAnimation.setRepeatMode(Animation.REVERSE);
                fadeAnimation.setRepeatCount(1);
                set.addAnimation(fadeAnimation);
                clearedIcon.startAnimation(set);
            }
        });
        
        // Turns off the list's own clear-on-swipe setting; clearing from this indicator goes
        // through the clearAll call in the tap handler.
        list.setClearOnSwipe(false);
    }
}
