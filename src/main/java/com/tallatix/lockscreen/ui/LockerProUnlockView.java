/*
 * Builds an unlock panel with a title and, unless a preference hides it, a paged row of app
 * shortcuts. The constructor inflates the layout. It then either hides the pager and pads the
 * title, or attaches the adapter and page listener and seeds the shortcut preferences from
 * installed apps. resetTitle restores the default title, clears the text that getPendingText
 * returns, and undims shortcut slots. The tag string on each slot view works as shared state:
 * "dimmed" makes the animation play once, after which the tag becomes "normal".
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.AnimationIds;
import com.tallatix.ArrayResIds;
import com.tallatix.LayoutIds;
import com.tallatix.LockscreenPrefs;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class LockerProUnlockView extends LinearLayout {

    /**
     * Ids of the five shortcut slots. animateDimmedShortcuts looks each one up inside every page
     * the pager holds.
     */
    public static final int[] SHORTCUT_VIEW_IDS = new int[]{ViewIds.shortcutSlot1, ViewIds.shortcutSlot2,
            ViewIds.shortcutSlot3, ViewIds.shortcutSlot4, ViewIds.shortcutSlot5};
    Context context;
    /**
     * Text held for reading through getPendingText; resetTitle sets it back to null.
     */
    String pendingText;
    TextView titleView;
    ViewPager shortcutPager;
    ShortcutPagerAdapter shortcutAdapter;

    public LockerProUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockerProUnlockView(Context context) {
        this(context, null, 0);
    }

    public LockerProUnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.lockerProUnlock, this, true);

        titleView = (TextView) findViewById(ViewIds.unlockTitle);
        shortcutPager = (ViewPager) findViewById(ViewIds.shortcutPager);
        // When the panel is hidden the pager is never set up, so shortcutAdapter stays null and
        // fillEmptyShortcuts never runs.
        if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_hideshortcutpanel")) {
            shortcutPager.setVisibility(View.GONE);
            // Converts 20 dp to pixels for the screen density, for example 40 px at a density of
            // 2.0, so the title keeps its bottom spacing when the pager is gone.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    context.getResources().getDisplayMetrics());
            titleView.setPadding(0, 0, 0, padding);
        } else {
            // Set up the shortcut pager
            shortcutAdapter = new ShortcutPagerAdapter(this);
            shortcutPager.setAdapter(shortcutAdapter);
            // Opens the pager on page index 1 rather than the first page.
            shortcutPager.setCurrentItem(1);
            shortcutPager.setOnPageChangeListener(new PagerStateListener(this));
            // Runs after the adapter is created because it hands the same shortcutAdapter to the
            // pager again after writing prefs.
            fillEmptyShortcuts();
        }
    }

    public final void resetTitle() {
        pendingText = null;
        titleView.setText(context.getString(StringIds.lockerProTitle));
        animateDimmedShortcuts();
    }

    /**
     * Walks every page the pager currently holds as a child. Each slot id found there with the tag
     * "dimmed" gets the undim animation and is retagged "normal", so a second call does not replay
     * it. Slots missing from a page, or with no tag, are skipped.
     */
    final void animateDimmedShortcuts() {
        for (int i = 0; i < shortcutPager.getChildCount(); i++) {
            View view = shortcutPager.getChildAt(i);
            if (view != null) {
                for (int id : SHORTCUT_VIEW_IDS) {
                    if (view.findViewById(id) != null && view.findViewById(id).getTag() != null &&
                            view.findViewById(id).getTag().equals("dimmed")) {
                        view.findViewById(id).startAnimation(
                                AnimationUtils.loadAnimation(context, AnimationIds.shortcutUndim));
                        view.findViewById(id).setTag("normal");
                    }
                }
            }
        }
    }

    private void fillEmptyShortcuts() {
        // Runs only when all five slots 5 to 9 are unset. If even one has a value, nothing is
        // written and the pager is not reset.
        if (LockscreenPrefs.getString(context, "lockscreen_shortcut5") == null &&
                LockscreenPrefs.getString(context, "lockscreen_shortcut6") == null &&
                LockscreenPrefs.getString(context, "lockscreen_shortcut7") == null &&
                LockscreenPrefs.getString(context, "lockscreen_shortcut8") == null &&
                LockscreenPrefs.getString(context, "lockscreen_shortcut9") == null) {
            // Packages already written to a slot in this run, so a package listed twice in the
            // array fills only one slot.
            List<String> usedPackages = new ArrayList<String>();
            String[] quickunlock_list = context.getResources().getStringArray(ArrayResIds.quickUnlockPackages);
            // Each slot takes the first package in array order that is installed and not yet used.
            // For example, with the array [A, B, C] where only A and C are installed, slot 5 gets
            // A and slot 6 gets C. Slots 7 to 9 stay unset because the inner loop runs out of
            // candidates.
            for (int i = 5; i <= 9; i++) {
                boolean shortcutFilled = false;
                for (int j = 0; !shortcutFilled && j < quickunlock_list.length; j++) {
                    if (!usedPackages.contains(quickunlock_list[j]) &&
                            isPackageInstalled(quickunlock_list[j])) {
                        LockscreenPrefs.putString(context, "lockscreen_shortcut" + i,
                                quickunlock_list[j]);
                        usedPackages.add(quickunlock_list[j]);
                        shortcutFilled = true;
                    }

                }
            }

            // Reset the view pager to show the changes
            shortcutPager.setAdapter(shortcutAdapter);
            // Selects index 1 again after the adapter is reassigned, matching the page the
            // constructor chose.
            shortcutPager.setCurrentItem(1);
        }
    }

    /**
     * Counts a package as installed when the package manager can return its info. A
     * NameNotFoundException means it is not installed and yields false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final String getPendingText() {
        return pendingText;
    }
}
