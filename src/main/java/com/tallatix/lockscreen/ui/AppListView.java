/*
 * Shows a horizontal row holding a ListView of app shortcuts. The constructor inflates the layout,
 * binds a ShortcutAdapter, and at once starts a LoadShortcutsTask to fill it. onDetachedFromWindow
 * cancels the adapter's task. The static loadShortcutList turns the stored shortcut preference
 * into a list of component names.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tallatix.LayoutIds;
import com.tallatix.LockscreenPrefs;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.tallatix.model.AppInfo;
import com.tallatix.system.DeviceChecks;
import com.tallatix.system.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListView extends LinearLayout {

    Context context;
    ShortcutAdapter adapter;
    PackageManager packageManager;
    List<AppInfo> shortcuts;
    ListView listView;

    public AppListView(Context context) {
        this(context, null);
    }

    public AppListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        packageManager = context.getPackageManager();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(LayoutIds.view_app_list, this, true);
        listView = (ListView) findViewById(ViewIds.app_list);

        adapter = new ShortcutAdapter(this, context);

        listView.setAdapter(adapter);

        new LoadShortcutsTask(this, (byte) 0).execute();

    }

    /**
     * The preference holds component names joined by ":". Empty pieces are dropped, so "a:b::c"
     * gives [a, b, c] and an empty string gives an empty list.
     */
    public static List<String> loadShortcutList(Context context) {
        String value = LockscreenPrefs.getString(context, "pref_display_shortcut_list");

        String[] bits = value.split(":");
        List<String> shortcutsList = new ArrayList<String>();

        for (String componentName : bits) {
            if (!TextUtils.isEmpty(componentName))
                shortcutsList.add(componentName);
        }

        return shortcutsList;
    }

    /**
     * The style picks which preference controls feedback: lockscreen_haptic for styles one and
     * two, sound_vibrate_haptic for styles three to five. Any other style leaves it off. When it
     * is on, haptic_message is shown through MessageUtils.
     */
    public final void performHaptic() {
        boolean isHaptic = false;

        if (DeviceChecks.isStyleOne(context) || DeviceChecks.isStyleTwo(context))
            isHaptic = LockscreenPrefs.getBoolean(context, "pref_lockscreen_haptic");
        else if (DeviceChecks.isStyleThree(context) || DeviceChecks.isStyleFour(context) || DeviceChecks.isStyleFive(context))
            isHaptic = LockscreenPrefs.getBoolean(context, "pref_sound_vibrate_haptic");

        if (isHaptic)
            MessageUtils.showMessage(context, context.getString(StringIds.haptic_message));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The adapter's task is cancelled so it does not keep loading after the view is gone.
        if (adapter != null)
            adapter.getTask().cancel();
    }
}
