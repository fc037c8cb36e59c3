/*
 * Hosts three app grids (user, system and all apps) in a ViewPager with a tab strip. onCreateView
 * creates the three fragments and gives each a listener that routes taps to onAppSelected. That
 * method opens per-app settings when the service is enabled and shows a dialog otherwise. A
 * page-change listener tracks the selected page and, once scrolling settles, clears that page's
 * search filter and hides the keyboard. onResume sets a fresh pager adapter and updates the
 * MainActivity title and section.
 */
package com.tallatix.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.astuetz.PagerSlidingTabStrip;
import com.tallatix.MainActivity;
import com.tallatix.R;
import com.tallatix.service.ServiceUtils;
import com.tallatix.specific.SpecificPreferenceActivity;
import com.tallatix.util.NoServiceDialog;

@SuppressLint("NewApi")
public class AppsPagerFragment extends Fragment {

	private ViewPager pager;
	private UserAppsGridFragment userAppsFragment;
	private SystemAppsGridFragment systemAppsFragment;
	private AllAppsGridFragment allAppsFragment;

	public void onAppSelected(View view, String packageName) {
		if (ServiceUtils.isServiceEnabled(getActivity())) {
			Intent specific = new Intent(getActivity(), SpecificPreferenceActivity.class);
			// The selected app is handed to SpecificPreferenceActivity under the "packageName"
			// extra.
			specific.putExtra("packageName", packageName);
			getActivity().startActivity(specific);
		} else {
			NoServiceDialog.show(getActivity());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Inflates the same menu_context resource that the grids use for their long-press popup.
		getActivity().getMenuInflater().inflate(R.menu.menu_context, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_apps, container, false);

		userAppsFragment = UserAppsGridFragment.create(new AbstractAppGridFragment.OnAppClickListener() {

			@Override
			public void onAppClick(View view, String packageName) {
				onAppSelected(view, packageName);
			}
		});
		systemAppsFragment = SystemAppsGridFragment.create(new AbstractAppGridFragment.OnAppClickListener() {

			@Override
			public void onAppClick(View view, String packageName) {
				onAppSelected(view, packageName);
			}
		});
		allAppsFragment = AllAppsGridFragment.create(new AbstractAppGridFragment.OnAppClickListener() {

			@Override
			public void onAppClick(View view, String packageName) {
				onAppSelected(view, packageName);
			}
		});

		pager = (ViewPager) result.findViewById(R.id.app_list_pager);
		// The child fragment manager is used because the grids are nested inside this fragment.
		pager.setAdapter(new AppsPagerAdapter(getChildFragmentManager()));

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) result.findViewById(R.id.tabs);
		tabs.setTextColor(Color.WHITE);
		tabs.setViewPager(pager);
		
		// Listen for page transitions
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

			// Starts at 0 to match the first page and is updated only in onPageSelected.
			private int currentPage = 0;

			@Override
			public void onPageScrollStateChanged(int state) {
				// The reset runs only when the pager goes idle, so it happens once per page change
				// rather than on every scroll frame. For example, swiping from page 0 to page 1
				// sets currentPage to 1, and at idle the system grid's filter is cleared.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					switch(currentPage) {
						case 0:
							userAppsFragment.getAdapter().filter("");
							userAppsFragment.getAdapter().notifyDataSetChanged();
							break;
							
						case 1:
							systemAppsFragment.getAdapter().filter("");					
							systemAppsFragment.getAdapter().notifyDataSetChanged();
							break;
			
						case 2:
							allAppsFragment.getAdapter().filter("");
							allAppsFragment.getAdapter().notifyDataSetChanged();
							break;
					}
					
					// Hide soft keyboard on idle scroll
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}
		};
		// The listener is set on the tab strip, which listens to the pager itself after
		// setViewPager and passes the page events on.
		tabs.setOnPageChangeListener(pageChangeListener);
		
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter is set on every resume, including the first one right after onCreateView,
		// so the pager rebuilds its pages from the three fragment fields.
		pager.setAdapter(new AppsPagerAdapter(getChildFragmentManager()));
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.section_apps));
		((MainActivity) getActivity()).setCurrentSection("apps");
	}

	private class AppsPagerAdapter extends FragmentStatePagerAdapter {

		public AppsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The pager always has three pages. getItem and getPageTitle both map 0 to user apps,
			// 1 to system apps, and any other position to all apps.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? userAppsFragment : position == 1 ? systemAppsFragment : allAppsFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getString(R.string.applist_apps) : position == 1 ? getString(R.string.applist_system) : getString(R.string.applist_all);
		}
	}
}
