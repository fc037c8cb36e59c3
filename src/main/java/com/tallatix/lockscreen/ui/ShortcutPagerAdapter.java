/*
 * Builds the pages of the lock screen's shortcut pager. For each page it inflates the page layout,
 * and for each slot id in LockerProUnlockView.SHORTCUT_VIEW_IDS it reads a stored package name,
 * turns that into a launch intent and attaches a click handler that starts the app. The pager adds
 * and removes pages through instantiateItem and destroyItem, and the page view itself serves as
 * the key object for isViewFromObject.
 */
package com.tallatix.lockscreen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallatix.LayoutIds;
import com.tallatix.LockscreenPrefs;

/**
 * The shortcut pages of LockerProUnlockView: page p shows the apps stored in lockscreen_shortcut
 * (p * 5) to (p * 5 + 4), one per slot. A tap opens the app and leaves the lock screen.
 */
class ShortcutPagerAdapter extends PagerAdapter {
    private final LockerProUnlockView unlockView;

    ShortcutPagerAdapter(LockerProUnlockView unlockView) {
        this.unlockView = unlockView;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = unlockView.context;
        View page = LayoutInflater.from(context).inflate(LayoutIds.lockerProShortcutPage, container, false);
        for (int i = 0; i < LockerProUnlockView.SHORTCUT_VIEW_IDS.length; i++) {
            ImageView slot = (ImageView) page.findViewById(LockerProUnlockView.SHORTCUT_VIEW_IDS[i]);
            // The key index is position * 5 + i, so page 1, slot 2 reads lockscreen_shortcut7.
            String packageName = LockscreenPrefs.getString(context, "lockscreen_shortcut" + (position * 5 + i));
            // With no stored package, or a package that has no launch intent, the slot is left
            // INVISIBLE rather than GONE, so the other slots keep their places.
            Intent launch = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch == null) {
                slot.setVisibility(View.INVISIBLE);
                continue;
            }
            try {
                // If the icon lookup fails, the slot keeps the layout's image but still gets the
                // click handler.
                slot.setImageDrawable(context.getPackageManager().getApplicationIcon(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // The launch intent was found, so the app is there.
            }
            slot.setOnClickListener(new OpenShortcut(context, launch));
        }
        container.addView(page);
        return page;
    }

    /**
     * Starts the saved launch intent. When the context is an Activity, that activity is finished
     * after the start so it closes behind the app. Other contexts only start the app.
     */
    private static class OpenShortcut implements View.OnClickListener {
        private final Context context;
        private final Intent launch;

        OpenShortcut(Context context, Intent launch) {
            this.context = context;
            this.launch = launch;
        }

        @Override
        public void onClick(View v) {
            context.startActivity(launch);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }
}
