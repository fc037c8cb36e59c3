/*
 * A ViewPager whose own adapter builds one page holding the shared BannerRecyclerView and, unless
 * singlePage is set, a second page that is an empty View. getMainPage decides which page is the
 * list, from orientation and singlePage; setOrientation and setSinglePage rebuild the pages and
 * jump back to it. The page change listener treats landing on any other page as a swipe: it tells
 * swipeListener and, with clearOnSwipe on, dismisses the banners and scrolls back. scrollListener
 * receives the raw scroll offsets and every page change, together with the previous page.
 */
package com.tallatix.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.NotificationItem;
import com.tallatix.service.NotificationListenerService;
import com.tallatix.service.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner list on a pager page with an empty page beside it: swiping the list over to the empty
 * page clears it. Orientation 1 puts the list on page 0, orientation 2 on page 1. A single page
 * list holds only the list page.
 */
public class SwipeableBannerList extends ViewPager {

    /**
     * Receives the pager's scroll progress and each change of selected page. Both can also fire
     * during the automatic return to the list page after a clear.
     */
    public interface OnScrollListener {
        void onScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageChanged(int oldPosition, int newPosition);
    }

    /**
     * Called each time a page other than the list page is selected, before any clearing.
     */
    public interface OnSwipeListener {
        void onSwipe();
    }

    private final BannerRecyclerView bannerRecyclerView;
    /**
     * Only 1 is treated specially; 2, or any other value, puts the list on page 1.
     */
    private int orientation = 2;
    private boolean singlePage = false;
    private boolean clearOnSwipe = true;
    private boolean clearSystemNotifications = false;
    /**
     * The page last reported by onPageSelected, passed to scrollListener as the old page of the
     * next change.
     */
    private int currentPage;
    private OnScrollListener scrollListener;
    private OnSwipeListener swipeListener;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // The count is read from singlePage each time, so setSinglePage takes effect once
            // rebuildPages notifies the adapter.
            return singlePage ? 1 : 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same BannerRecyclerView is reused whenever the list page is built; the empty
            // page is a new plain View each time.
            View view = position == getMainPage() ? bannerRecyclerView : new View(getContext());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a new
            // main page index takes effect.
            return POSITION_NONE;
        }
    };

    public SwipeableBannerList(Context context) {
        this(context, null);
    }

    public SwipeableBannerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        bannerRecyclerView = new BannerRecyclerView(context);
        setAdapter(adapter);
        // Starts on the list page without animation. With the default orientation 2 that is page
        // 1, with the empty page at 0.
        currentPage = getMainPage();
        setCurrentItem(currentPage, false);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is updated before the listeners run, so a page change they trigger
                // reports the right old page.
                int oldPage = currentPage;
                currentPage = position;
                if (scrollListener != null) {
                    scrollListener.onPageChanged(oldPage, position);
                }
                // Example: with orientation 2, swiping from page 1 to page 0 selects the empty
                // page. The swipe listener is told and, if clearOnSwipe is on, the banners are
                // cleared and the pager animates back to page 1. That selection calls
                // onPageSelected again, which only reports the change.
                if (position != getMainPage()) {
                    if (swipeListener != null) {
                        swipeListener.onSwipe();
                    }
                    if (clearOnSwipe) {
                        clearAll();
                        // Without clearOnSwipe the pager stays on the empty page until something
                        // scrolls it back.
                        scrollToPage(getMainPage(), true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private int getMainPage() {
        // singlePage gives 0, the only page. Otherwise orientation 1 gives 0 and any other value
        // gives 1.
        return (singlePage || orientation == 1) ? 0 : 1;
    }

    private void rebuildPages() {
        // Detaches the shared banner view first, because instantiateItem adds it to the pager
        // again and ViewGroup.addView throws for a child that still has a parent.
        removeView(bannerRecyclerView);
        adapter.notifyDataSetChanged();
        currentPage = getMainPage();
        // The jump lands on the main page, so onPageSelected, if it fires, never treats it as a
        // swipe.
        setCurrentItem(currentPage, false);
    }

    public BannerRecyclerView getBannerRecyclerView() {
        return bannerRecyclerView;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        rebuildPages();
    }

    public void setSinglePage(boolean singlePage) {
        this.singlePage = singlePage;
        rebuildPages();
    }

    public void scrollToPage(int page, boolean smoothScroll) {
        // Any page index may be passed; selecting the empty page this way also runs the swipe
        // handling.
        setCurrentItem(page, smoothScroll);
    }

    public void setClearOnSwipe(boolean clearOnSwipe) {
        this.clearOnSwipe = clearOnSwipe;
    }

    /**
     * When set, clearing also dismisses the notifications in the system.
     */
    public void setClearSystemNotifications(boolean clearSystemNotifications) {
        this.clearSystemNotifications = clearSystemNotifications;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    /**
     * Dismisses every banner but the music control.
     */
    public void clearNotifications() {
        // The items are gathered first, so the loop that dismisses them never walks
        // getNotificationData() while banners are being removed.
        List<NotificationItem> items = new ArrayList<NotificationItem>();
        for (BannerRecyclerView.NotificationEntry entry : bannerRecyclerView.getNotificationData()) {
            // Music control banners are skipped, so they stay in the list and in the system.
            if (!entry.data.musicControl) {
                items.add(entry.data);
            }
        }
        // When no listener service is available, only the banners are removed and the system
        // notifications stay.
        NotificationListenerService service = ServiceUtils.getNotificationListener();
        for (NotificationItem item : items) {
            bannerRecyclerView.dismissNotification(item);
            if (clearSystemNotifications && service != null) {
                service.dismissNotification(item);
            }
        }
    }

    public void clearAll() {
        // Clears exactly what clearNotifications clears; the swipe handling in onPageSelected
        // calls this method.
        clearNotifications();
    }
}
