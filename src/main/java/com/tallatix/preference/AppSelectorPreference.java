/*
 * Builds the dialog for a list preference from the device's launcher activities instead of from
 * static entries. onPrepareDialogBuilder gathers and orders the entries and hands them to
 * AppAdapter. The adapter renders each entry as an icon-and-label row. The rows do the saving
 * themselves, and afterwards the dialog closes and the optional AppSelectedListener runs.
 */
package com.tallatix.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.R;
import com.tallatix.notification.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * App picker listing launchable apps other than this one, with an optional camera entry first. A
 * choice is stored under the preference's key.
 */
public class AppSelectorPreference extends ListPreference {

  /**
   * The context given at construction; the adapter uses it for icons and for writing the chosen
   * value.
   */
  private Context context;
  /**
   * Must be set before the dialog opens, since it is read only while the dialog builder is
   * prepared.
   */
  private boolean showCameraOption = false;
  private AppSelectedListener listener;

  /**
   * An inner class, so rows can reach the preference's key, dialog and listener.
   */
  private class AppAdapter extends BaseAdapter {
    private Context context;
    private List<AppEntry> apps;

    public AppAdapter(Context context, List<AppEntry> apps, PackageManager pm) {
      this.context = context;
      this.apps = apps;
    }

    @Override
    public int getCount() {
      return apps.size();
    }

    @Override
    public Object getItem(int position) {
      return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int index, View row, ViewGroup parent) {
      final AppEntry entry = apps.get(index);
      // Recycled rows are reused as they are; icon, title and click handler are set again on each
      // call, so a reused row shows and saves its current entry.
      if (row == null) {
        row = LayoutInflater.from(context).inflate(R.layout.view_app_list_item, null);
      }
      final ImageView iconView = (ImageView) row.findViewById(R.id.icon);
      TextView titleView = (TextView) row.findViewById(R.id.title);
      titleView.setTextColor(Color.parseColor("#000000"));

      try {
        // "camera" is the package name given to the synthetic camera entry, which has no installed
        // package to take an icon from.
        if (entry.getPackageName().equals("camera")) {
          iconView.setImageDrawable(AppSelectorPreference.this.context.getResources().getDrawable(R.drawable.ic_camera_app));
        } else {
          iconView.setImageDrawable(AppSelectorPreference.this.context.getPackageManager().getApplicationIcon(
              entry.getPackageName()));
        }
      } catch (PackageManager.NameNotFoundException e) {
        // An app removed since the list was built has no icon to load; the label is still set
        // below.
        e.printStackTrace();
      }
      titleView.setText(entry.getLabel());

      row.findViewById(R.id.selectable).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The choice is saved under this preference's key, then the dialog closes and the
          // listener runs.
          PreferenceHelper.putString(AppSelectorPreference.this.context, getKey(), entry.getPackageName());
          getDialog().dismiss();
          if(listener != null) {
            listener.onAppSelected();
          }
        }
      });
      return row;
    }
  }

  public AppSelectorPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }
  
  public void setOnAppSelectedListener(AppSelectedListener listener) {
    this.listener = listener;
  }

  public void setShowCameraOption(boolean show) {
    this.showCameraOption = show;
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    Intent i = new Intent(Intent.ACTION_MAIN, null);
    i.addCategory(Intent.CATEGORY_LAUNCHER);
    List<AppEntry> packages = new ArrayList<AppEntry>();
    // Each launcher activity becomes one entry, so an app with two launcher activities shows up
    // twice.
    final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(i, 0);
    for (ResolveInfo resolveInfo : activities) {
      if (!resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
        packages.add(new AppEntry(resolveInfo.loadLabel(context.getPackageManager()).toString(),
            resolveInfo.activityInfo.packageName));
      }
    }

    Collections.sort(packages, new Comparator<AppEntry>() {
      public int compare(AppEntry el1, AppEntry el2) {
        // Labels are compared lower-cased in the default locale, so "alarm" sorts before "Zoom",
        // though plain compareTo would put "Zoom" first.
        return el1.getLabel().toLowerCase(Locale.getDefault()).compareTo(el2.getLabel().toLowerCase(Locale.getDefault()));
      }
    });

    // The camera entry is added before the sorted apps, so it stays at the top whatever its label.
    List<AppEntry> packagesNew = new ArrayList<AppEntry>();
    if (showCameraOption) {
      AppEntry cameraEntry = new AppEntry();
      cameraEntry.setLabel(context.getString(R.string.lockscreen_camera));
      cameraEntry.setPackageName("camera");
      packagesNew.add(cameraEntry);
    }
    for (AppEntry e : packages) {
      packagesNew.add(new AppEntry(e.getLabel(), e.getPackageName()));
    }

    builder.setAdapter(new AppAdapter(context, packagesNew, context.getPackageManager()), this);
    super.onPrepareDialogBuilder(builder);
  }
  
  public interface AppSelectedListener {
    public void onAppSelected();
  }
}
