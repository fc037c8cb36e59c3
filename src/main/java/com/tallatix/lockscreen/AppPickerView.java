/*
 * Builds a scrolling list of choosable apps for a lock screen shortcut. Two parallel lists of keys
 * and labels are filled once in the constructor from a PackageManager intent query chosen by mode.
 * An inline adapter draws each row as white text with a 40dp icon. A click reports the row's key
 * to the listener registered through setOnAppSelectedListener. In mode 0 the key can also be one
 * of the pseudo keys "camera", "dialer" or "delete" instead of a package name.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatix.R;
import com.tallatix.system.DeviceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List of apps to pick from. Mode 0 offers the launcher apps after the "camera", "dialer" and
 * "delete" entries; mode 1 the camera apps and mode 2 the dialer apps, whose icon stands for that
 * shortcut.
 */
public class AppPickerView extends ListView {

    /**
     * Receives either a real package name or, in mode 0, one of the pseudo keys placed before the
     * apps.
     */
    public interface OnAppSelectedListener {
        void onAppSelected(String packageName);
    }

    private OnAppSelectedListener listener;

    /**
     * Any mode other than 1 or 2 behaves as mode 0.
     */
    public AppPickerView(Context context, int mode) {
        super(context);
        // The two lists always grow together, so index i of packages and index i of labels
        // describe the same row; the adapter and the click listener both rely on that.
        final List<String> packages = new ArrayList<String>();
        final List<String> labels = new ArrayList<String>();
        PackageManager manager = context.getPackageManager();

        Intent query;
        if (mode == 1) {
            query = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        } else if (mode == 2) {
            query = new Intent(Intent.ACTION_DIAL);
        } else {
            // Only this launcher mode gets the three pseudo entries, and they always take rows 0
            // to 2, ahead of the sorted apps.
            query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            packages.add("camera");
            labels.add(context.getString(R.string.lockscreen_shortcut_camera));
            packages.add("dialer");
            labels.add(context.getString(R.string.lockscreen_shortcut_dialer));
            packages.add("delete");
            labels.add(context.getString(R.string.lockscreen_shortcut_delete));
        }
        List<ResolveInfo> apps = manager.queryIntentActivities(query, 0);
        // Sorting happens before the duplicate check, so when a package has several matching
        // activities, its row uses the label that comes first alphabetically.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));
        for (ResolveInfo app : apps) {
            String packageName = app.activityInfo.packageName;
            // Keeps one row per package. For example, two launcher activities from the same
            // package produce a single row.
            if (!packages.contains(packageName)) {
                packages.add(packageName);
                labels.add(String.valueOf(app.loadLabel(manager)));
            }
        }

        // 40dp converted to pixels for the current screen. At density 2 this is 80px, so the
        // padding and icon gap below are 80 / 4 = 20px.
        final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        setAdapter(new ArrayAdapter<String>(context, 0, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and every property is set again, so no value from a
                // previous position carries over.
                TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
                row.setText(labels.get(position));
                row.setTextColor(Color.WHITE);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(iconSize / 4, iconSize / 4, iconSize / 4, iconSize / 4);
                row.setCompoundDrawablePadding(iconSize / 4);
                // The "delete" entry deliberately has no icon. Every other key, including the
                // pseudo keys "camera" and "dialer", goes to DeviceHelper.loadAppIcon.
                Drawable icon = packages.get(position).equals("delete") ? null
                        : DeviceHelper.loadAppIcon(getContext(), packages.get(position));
                // setCompoundDrawables needs explicit bounds, so a loaded icon is sized to
                // iconSize square; a null icon simply leaves the row without a picture.
                if (icon != null) {
                    icon.setBounds(0, 0, iconSize, iconSize);
                }
                row.setCompoundDrawables(icon, null, null, null);
                return row;
            }
        });

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks made before a listener is set are dropped.
                if (listener != null) {
                    listener.onAppSelected(packages.get(position));
                }
            }
        });
    }

    public void setOnAppSelectedListener(OnAppSelectedListener listener) {
        this.listener = listener;
    }
}
