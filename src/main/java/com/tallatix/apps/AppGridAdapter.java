/*
 * Backs an app grid with two lists: allApps holds every loaded entry, and apps holds the entries
 * currently shown, which filter rebuilds from allApps. Each cell shows the app's name, its icon,
 * and a checkbox bound to the app's scoped "pref_spec_enabled" preference. The whole cell is
 * greyed out while the enabled flag is false.
 */
package com.tallatix.apps;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.R;
import com.tallatix.notification.AppEntry;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.service.ServiceUtils;
import com.tallatix.util.AppIconLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the entries on screen. getCount, getItem and getView all index into this list, and
	 * getApps returns the list object itself.
	 */
	private List<AppEntry> apps = new ArrayList<AppEntry>();
	private List<AppEntry> allApps = new ArrayList<AppEntry>();
	/**
	 * Starts from ServiceUtils.isServiceEnabled. setEnabled changes it without notifying, so
	 * callers must call notifyDataSetChanged themselves.
	 */
	private boolean enabled = false;

	public AppGridAdapter(Context context) {
		this.context = context;

		if (ServiceUtils.isServiceEnabled(context))
			enabled = true;
	}

	public void clear() {
		apps.clear();
		allApps.clear();
		
		this.notifyDataSetChanged();
	}

	/**
	 * Each call starts again from allApps, so both narrowing and widening a query work. Matching
	 * is a case-insensitive substring test on trimmed strings in the default locale; for example,
	 * " mail " keeps an app named "Gmail". A null or empty query shows every entry.
	 */
	public void filter(String query) {
		List<AppEntry> toRemove = new ArrayList<AppEntry>();
		
		if (TextUtils.isEmpty(query)) {
			apps.clear();
			if (allApps != null)
				apps.addAll(allApps);
		} else {
			apps.clear();
			if (allApps != null)
				apps.addAll(allApps);
			for (AppEntry app : apps) {
				if (!app.getName().trim().toLowerCase(Locale.getDefault()).contains(query.trim().toLowerCase(Locale.getDefault()))) {
					toRemove.add(app);
				}
			}
			
			for (AppEntry app : toRemove) {
				apps.remove(app);
			}
		}

		this.notifyDataSetChanged();
	}

	public void addApps(List<AppEntry> apps) {
		// New entries are placed in front of the existing ones in both lists. The current filter
		// is not applied again, so all the added entries show until filter is next called.
		this.apps.addAll(0, apps);
		this.allApps.addAll(0, apps);
		this.notifyDataSetChanged();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<AppEntry> getApps() {
		return this.apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int pos) {
		return apps.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_list_item, null);
		}

		final AppEntry entry = apps.get(pos);
		final TextView displayName = (TextView) convertView.findViewById(R.id.app_list_item_title);
		final ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_list_item_icon);
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.app_list_item_checkbox);

		displayName.setText(entry.getName());

		AppIconLoader.getInstance(context).displayIcon(entry.getPackageName(), appIcon);

		// The checkbox state is read from preferences on every bind rather than stored in the
		// adapter.
		if (PreferenceHelper.getScopedBoolean(context, entry.getPackageName(), "pref_spec_enabled"))
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);

		if (!enabled) {
			convertView.setEnabled(false);
			appIcon.setEnabled(false);
			displayName.setEnabled(false);
			checkBox.setEnabled(false);
		} else {
			convertView.setEnabled(true);
			appIcon.setEnabled(true);
			displayName.setEnabled(true);
			checkBox.setEnabled(true);
		}

		// The listener is replaced on every bind because convertView is recycled, and it must
		// write to the entry now shown, not the one the view was first bound to.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkBox.isChecked()){
					PreferenceHelper.putScopedBoolean(context, entry.getPackageName(), "pref_spec_enabled", true);
				} else {
					PreferenceHelper.putScopedBoolean(context, entry.getPackageName(), "pref_spec_enabled", false);
				}
				AppGridAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}
}
