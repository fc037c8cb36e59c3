/*
 * A list preference for choosing an icon pack from the installed packages that IconPackUtils
 * reports, with a "none" choice first. The constructor builds the entries and values. A click
 * listener offers a store search when no pack is installed. A change listener saves the choice,
 * clears the icon cache when the choice differs, and updates the summary and widget icon, which
 * onBindView also shows for the stored value.
 */
package com.tallatix.preference;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tallatix.R;
import com.tallatix.util.AppIconLoader;
import com.tallatix.util.IconPackUtils;

import java.util.ArrayList;
import java.util.List;

public class IconPackPreference extends ListPreference {

  /**
   * The app store search opened when no icon pack is installed.
   */
  private static final Uri marketSearchUri = Uri.parse("market://search?q=icon pack");
  /**
   * Set in onBindView and null until the row has been bound, which is why both updaters check it.
   */
  private ImageView iconView;
  private PackageManager packageManager;

  public IconPackPreference(Context context) {
    this(context, null);
  }

  public IconPackPreference(final Context context, AttributeSet attrs) {
    super(context, attrs);

    packageManager = context.getPackageManager();
    setWidgetLayoutResource(R.layout.preference_icon_pack_widget);

    final List<String> packages = IconPackUtils.getIconPackPackages(context);
    final List<String> appNames = new ArrayList<String>();
    for (String pack : packages) {
      // Labels are built in the same order as packages, so index i of entries and entryValues
      // names the same app.
      appNames.add(getPackageLabel(pack));
    }

    // The preference's default value stands for "none" and goes to index 0 in both lists, keeping
    // them aligned.
    packages.add(0, PreferenceHelper.getStringDefault(context, getKey()));
    appNames.add(0, context.getString(R.string.pref_notification_icon_pack_none));

    CharSequence[] entryValues = new CharSequence[packages.size()];
    CharSequence[] entries = new CharSequence[appNames.size()];

    int i = 0;
    for (String s : packages) {
      entryValues[i] = s;
      i++;
    }
    i = 0;
    for (String s : appNames) {
      entries[i] = s;
      i++;
    }

    setEntryValues(entryValues);
    setEntries(entries);

    setOnPreferenceClickListener(new OnPreferenceClickListener() {

      @Override
      public boolean onPreferenceClick(Preference preference) {
        // packages includes the inserted default, so a size of 1 means no icon pack was found;
        // with two packs installed it is 3 and this branch is skipped.
        if (packages.size() == 1) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setTitle(context.getString(R.string.iconpack_dialog_none_title));
          builder.setMessage(context.getString(R.string.iconpack_dialog_none_message));
          builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(marketSearchUri);
              try {
                // ActivityNotFoundException means no app handles the market scheme; a toast
                // reports it instead.
                context.startActivity(intent);
              } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.storeNotFoundText, Toast.LENGTH_LONG).show();
              }
            }
          });
          builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          builder.show();
          // true marks the click as handled here; false leaves it to the preference's normal
          // handling.
          return true;
        }
        return false;
      }
    });

    setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cached icons depend on the selected pack, so they are dropped only when the choice
        // really changes.
        if (!newValue.toString().equals(
            PreferenceHelper.getPreferenceString(context, getKey()))) {
          AppIconLoader.getInstance(context).clearCache();
        }
        // Written here before returning true; ListPreference then stores the same value as well.
        PreferenceHelper.putString(context, getKey(), newValue.toString());
        String packageName = newValue.toString();

        // Choosing the default shows the "none" label and a transparent icon instead of loading
        // one.
        if (packageName.equals(PreferenceHelper.getStringDefault(getContext(), getKey()))) {
          setSummary(getContext().getString(R.string.pref_notification_icon_pack_none));
          if (iconView != null) {
            iconView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
          }
        } else {
          setSummary(getPackageLabel(packageName));
          if (iconView != null) {
            AppIconLoader.getInstance(getContext()).loadIcon(packageName, iconView);
          }
        }
        return true;
      }
    });
  }

  /**
   * Returns the installed app's label, or the package name itself when it is not installed; for
   * example, an uninstalled "a.b.pack" shows as "a.b.pack".
   */
  private String getPackageLabel(CharSequence packageName) {
    ApplicationInfo info = null;
    try {
      info = packageManager.getApplicationInfo(packageName.toString(), 0);
    } catch (final PackageManager.NameNotFoundException e) {}

    return (info != null ? packageManager.getApplicationLabel(info) : packageName).toString();
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    iconView = (ImageView) view.findViewById(R.id.iconView);

    String packageName = PreferenceHelper.getPreferenceString(view.getContext(), getKey());

    if (packageName.equals(PreferenceHelper.getStringDefault(view.getContext(), getKey()))) {
      setSummary(view.getContext().getString(R.string.pref_notification_icon_pack_none));
      if (iconView != null) {
        iconView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
      }
    } else {
      setSummary(getPackageLabel(packageName));
      if (iconView != null) {
        AppIconLoader.getInstance(view.getContext()).loadIcon(packageName, iconView);
      }
    }
  }
}
