/*
 * Lays out app shortcut icons across the pages of a LoopViewPager, with iconCount icons per page
 * and pageCount pages, both read from preferences as numeric strings. Shortcut assignments live in
 * one preference string that maps slot indices to package names. Pages are built from that string
 * when the adapter instantiates them; the map is read again on each touch and written back by
 * setShortcut. Pressing an icon dims the other icons on its page and reports the package at that
 * slot, while long-pressing reports the slot itself. When a swipe settles, icons are undimmed and
 * notification badges are refreshed from the attached BannerRecyclerView.
 */
package com.tallatix.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.sound.VibrationHelper;
import com.tallatix.system.DeviceHelper;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.HashMap;

public class ShortcutPanelView extends LinearLayout {

    public interface OnShortcutSelectedListener {
        void onPageSettled();
        void onShortcutPicked(String selectedItem);
        void onIconLongPressed(int shortcutNumber, ImageView icon);
    }

    private LoopViewPager pager;
    private OnShortcutSelectedListener shortcutListener;
    private BannerRecyclerView bannerRecyclerView;
    private Context context;
    private PanelPagerAdapter adapter;

    /**
     * Defaults that the constructor replaces with the preference values.
     */
    private int iconCount = 5;
    private int pageCount = 3;

    public ShortcutPanelView(Context context) {
        this(context, null, 0);
    }

    public ShortcutPanelView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortcutPanelView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        String iconCountPref = PreferenceHelper.getRawString(context, "pref_lockscreen_shortcuts_count", "5");
        // Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
        iconCount = Integer.parseInt(iconCountPref);

        String pagesCountPref = PreferenceHelper.getRawString(context, "pref_lockscreen_shortcuts_pages", "3");
        pageCount = Integer.parseInt(pagesCountPref);

        // Inflate XML
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_shortcut_panel, this);

        adapter = new PanelPagerAdapter();
        pager = (LoopViewPager) findViewById(R.id.shortcut_panel_pager);
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.shortcut_panel_pager_indicator);
        // The pager wraps this adapter for looping, and the indicator then follows the pager.
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // A single page cannot be swiped.
        if (pageCount == 1) pager.setEnabled(false);
        ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
            private int selectedPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe settles, icons are undimmed and
                // badges are refreshed for the pages now held.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    undimIcons();
                    updateBadges();
                    if (shortcutListener != null) shortcutListener.onPageSettled();
                }
            }
        };
        // Registered on the indicator, which passes the pager's page changes on to this listener
        // after setViewPager.
        indicator.setOnPageChangeListener(pagerListener);
    }

    private LinearLayout createPage(final int pageNumber) {
        // The map is read on every page build, so a rebuilt or re-instantiated page shows the
        // current assignments.
        HashMap<Integer, String> shortcuts = loadShortcuts(context);
        final LinearLayout pageLayout = new LinearLayout(context);
        pageLayout.setGravity(Gravity.CENTER);
        // 10 dp of padding converted to pixels for the screen's density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        pageLayout.setPadding(padding, padding, padding, padding);

        for (int i = 0; i < iconCount; i++) {
            final AppShortcutView shortcut = new AppShortcutView(context);
            String packageName = "";
            boolean found = false;
            for (final Integer position : shortcuts.keySet()) {
                // Slots are numbered across pages: with five icons per page, icon 1 on page 2 is
                // slot 5*2+1 = 11.
                if (((iconCount * pageNumber) + i) == position) {
                    // A slot that is present with an empty package shows the add icon, the same as
                    // a slot missing from the map.
                    if (TextUtils.isEmpty(shortcuts.get(position))) {
                        shortcut.getIcon().setImageDrawable(context.getResources().getDrawable(R.drawable.lockscreen_shortcut_add));
                    } else {
                        shortcut.getIcon().setImageDrawable(DeviceHelper.loadAppIcon(context, shortcuts.get(position)));
                    }
                    packageName = shortcuts.get(position);
                    found = true;
                }
            }

            final int shortcutIndex = (iconCount * pageNumber) + i;
            if (!found) shortcut.getIcon().setImageResource(R.drawable.lockscreen_shortcut_add);
            shortcut.getIcon().setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Vibrates, then reports the slot index and its icon view to the listener.
                    VibrationHelper.vibrate(context, String.valueOf(20));
                    if (shortcutListener != null)
                        shortcutListener.onIconLongPressed(shortcutIndex, shortcut.getIcon());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            shortcut.getIcon().setLongClickable(true);
            // The tag holds the package name, or an empty string for an unassigned slot;
            // updateBadges counts notifications by this tag.
            shortcut.setTag(packageName);

            shortcut.getIcon().setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Dim all other icons
                            for (int i = 0; i < pageLayout.getChildCount(); i++) {
                                // Only icons on this page are dimmed; the pressed icon is
                                // recognised by its icon view.
                                AppShortcutView child = (AppShortcutView) pageLayout.getChildAt(i);
                                if (!child.getIcon().equals(v)) {
                                    child.setDimmed(true);
                                }
                            }
                            // The map is reloaded so that a shortcut changed after this page was
                            // built is reported correctly; an unassigned slot yields null.
                            HashMap<Integer, String> shortcuts = loadShortcuts(context);
                            if (shortcutListener != null)
                                shortcutListener.onShortcutPicked(shortcuts.get(shortcutIndex));
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing undims every held page and signals the listener the same
                            // way a settled swipe does.
                            undimIcons();
                            if (shortcutListener != null) shortcutListener.onPageSettled();
                            break;
                    }
                    // Returning false lets the icon's long-click handling still see the touch.
                    return false;
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Equal weights spread the icons evenly along the horizontal page.
            lp.weight = 1f;
            lp.gravity = Gravity.CENTER;
            pageLayout.addView(shortcut, lp);
        }
        return pageLayout;
    }

    private boolean isInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            // A package counts as installed when the package manager finds it;
            // NameNotFoundException means it is absent.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private ShapeDrawable createBadge(int color) {
        ShapeDrawable backgroundDraw = new ShapeDrawable();
        backgroundDraw.setShape(new OvalShape());
        backgroundDraw.getPaint().setColor(color);
        return backgroundDraw;
    }

    private void undimIcons() {
        // Only pages the pager currently holds as children are visited.
        for (int i = 0; i < pager.getChildCount(); i++) {
            LinearLayout page = (LinearLayout) pager.getChildAt(i);
            if (page != null) {
                for (int j = 0; j < page.getChildCount(); j++) {
                    AppShortcutView child = (AppShortcutView) page.getChildAt(j);
                    child.setDimmed(false);
                }
            }
        }
    }

    public HashMap<Integer, String> loadShortcuts(Context context) {
        HashMap<Integer, String> shortcuts = new HashMap<>();
        // The stored format is package:slot entries, each ended by ';'. For example,
        // "a.b:0;c.d:3;" gives {0 -> a.b, 3 -> c.d}, and split drops the trailing empty piece.
        // Each entry must hold a colon followed by a whole number, or parsing throws.
        String shortcutPrefs = PreferenceHelper.getRawString(context, "pref_lockscreen_shortcuts", "");
        if (!TextUtils.isEmpty(shortcutPrefs)) {
            String[] items = shortcutPrefs.split(";");
            for (String item : items) {
                String[] values = item.split(":");
                int key = Integer.parseInt(values[1]);
                String value = values[0];
                shortcuts.put(key, value);
            }
        } else {
            // With nothing stored, the installed default packages fill slots 0, 1, 2 and on in
            // list order, skipping absent ones. The result is saved so that later reads take the
            // first branch, unless none is installed; then an empty string is saved and the
            // defaults are checked again next time.
            int shortcut = 0;
            String[] defaultShortcuts = getResources().getStringArray(R.array.lockscreen_unlock_lockerpro_shortcuts_default);
            for (String defaultShortcut : defaultShortcuts) {
                if (isInstalled(defaultShortcut)) {
                    shortcuts.put(shortcut, defaultShortcut);
                    shortcut++;
                }
            }
            saveShortcuts(shortcuts);
        }

        return shortcuts;
    }

    public void resetDimming() {
        undimIcons();
    }

    public void setShortcut(int position, String value, ImageView view) {
        // Reads, changes and saves the whole map; an empty value keeps the slot but shows the add
        // icon on the given view.
        HashMap<Integer, String> shortcuts = loadShortcuts(context);
        shortcuts.put(position, value);
        saveShortcuts(shortcuts);
        if (TextUtils.isEmpty(value))
            view.setImageDrawable(context.getResources().getDrawable(R.drawable.lockscreen_shortcut_add));
        else
            view.setImageDrawable(DeviceHelper.loadAppIcon(context, value));
    }

    public void saveShortcuts(HashMap<Integer, String> shortcuts) {
        // Entries are written in HashMap iteration order, which does not matter to loadShortcuts
        // because it keys by slot.
        String value = "";
        for (Integer position : shortcuts.keySet()) {
            String shortcut = shortcuts.get(position);
            value += shortcut + ":" + position + ";";
        }
        PreferenceHelper.putString(context, "pref_lockscreen_shortcuts", value);
    }

    public void showFirstPage() {
        // Uses the one-argument setCurrentItem, which smooth-scrolls only when the logical page is
        // not already 0.
        pager.setCurrentItem(0);
    }

    public void rebuildPages() {
        // A fresh adapter makes LoopViewPager wrap it anew and return to the first page, so every
        // page is rebuilt with the current counts. Swiping is then enabled or disabled for the
        // page count.
        PanelPagerAdapter newAdapter = new PanelPagerAdapter();
        pager.setAdapter(newAdapter);
        if (pageCount == 1)
            pager.setEnabled(false);
        else
            pager.setEnabled(true);
    }

    public void updateBadges() {
        // Needs both the pager and a BannerRecyclerView; before setBannerRecyclerView, only a
        // warning is logged.
        if (pager != null && bannerRecyclerView != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                LinearLayout page = (LinearLayout) pager.getChildAt(i);
                for (int j = 0; j < page.getChildCount(); j++) {
                    AppShortcutView child = (AppShortcutView) page.getChildAt(j);
                    // Counts by the package name in the icon's tag; an unassigned slot's tag is
                    // the empty string.
                    int count = bannerRecyclerView.countNotifications(String.valueOf(child.getTag()));
                    child.setCount(count);
                    // Every badge gets a new red oval background on each refresh, whatever its
                    // count.
                    child.getCountView().setBackground(createBadge(Color.RED));
                }
            }
        } else {
            Log.w("ShortcutPanelView", "Pager is not yet set up");
        }
    }

    public int getIconCount() {
        return iconCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setBannerRecyclerView(BannerRecyclerView bannerRecyclerView) {
        this.bannerRecyclerView = bannerRecyclerView;
        // Badges are refreshed at once for the pages that are already built.
        updateBadges();
    }

    public void setIconCount(int count) {
        // Like setPageCount, a changed count rebuilds the pages.
        if (count != getIconCount()) {
            iconCount = count;
            rebuildPages();
        }
    }

    public void setOnShortcutSelectedListener(OnShortcutSelectedListener listener) {
        this.shortcutListener = listener;
    }

    public void setPageCount(int count) {
        // An equal count does nothing, so pages are rebuilt only when the count changes.
        if (count != getPageCount()) {
            pageCount = count;
            rebuildPages();
        }
    }

    private class PanelPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Read live from pageCount, which rebuildPages pairs with a new adapter whenever the
            // count changes.
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            // Each call builds a new page from the stored shortcuts. Pages are inserted at child
            // index 0, so a page's child index in the pager is not its position.
            LinearLayout shortcutPage = createPage(position);
            ((ViewPager) parent).addView(shortcutPage, 0);
            return shortcutPage;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page serves as its own key, so view identity decides the match.
            return view == object;
        }

    }

}
