/*
 * Hosts a pager with the notification history list and the reminder list, and a sliding tab strip
 * above it. When the pref_history_disable preference is set, the adapter shows only the reminders
 * page, the tabs are hidden, and the action bar shows the reminders title. Context menu choices
 * act on selectedNotification: they launch its package, uninstall it, or open its settings. The
 * field must therefore be set before a menu item is chosen.
 */
package com.tallatix.e;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.tallatix.MainActivity;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.ads.AdMenuHelper;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.reminder.ReminderListFragment;
import com.tallatix.system.DeviceHelper;

public class HistoryFragment extends Fragment {

    private ViewPager pager;
    /**
     * Read by onContextItemSelected and cleared there after every choice, so it must be set again
     * before each use of the context menu.
     */
    public NotificationItem selectedNotification;

    private HistoryListFragment historyListFragment;
    private ReminderListFragment remindersFragment;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // If none of the three ids matches, nothing happens beyond clearing the selection and
        // passing the item on to super.
        if (item.getItemId() == R.id.menu_open) {
            DeviceHelper.launchApp(getActivity(), selectedNotification.packageName);
        } else if (item.getItemId() == R.id.menu_uninstall) {
            DeviceHelper.uninstallApp(getActivity(), selectedNotification.packageName);
        } else if (item.getItemId() == R.id.menu_appinfo) {
            DeviceHelper.openAppSettings(getActivity(), selectedNotification.packageName);
        }

        selectedNotification = null;
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_context, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null)
            AdMenuHelper.addMoreAppsMenuItem(getActivity(), menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apps, container, false);

        // New child fragments are created on every onCreateView. The adapter hands out these same
        // instances rather than building fragments in getItem.
        historyListFragment = new HistoryListFragment();
        remindersFragment = new ReminderListFragment();

        setHasOptionsMenu(true);

        pager = (ViewPager) view.findViewById(R.id.app_list_pager);
        // getChildFragmentManager makes this fragment, not the activity, the owner of the page
        // fragments.
        pager.setAdapter(new HistoryPagerAdapter(getChildFragmentManager()));

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setTextColor(Color.WHITE);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int pageIndex = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The tabs are hidden when the adapter has a single page, because both checks read the
        // same preference.
        if (PreferenceHelper.getBoolean(getActivity(), "pref_history_disable")) {
            tabs.setVisibility(View.GONE);
        } else {
            tabs.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title follows the preference on every resume. The cast requires the host to be
        // MainActivity, which is also told that the current section is "history".
        if (PreferenceHelper.getBoolean(getActivity(), "pref_history_disable")) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.reminders_title));
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.section_history));
        }
        ((MainActivity) getActivity()).setCurrentSection("history");
    }

    private class HistoryPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Read from the preference only once, in the constructor, while getItem and getPageTitle
         * read it on every call. The count changes only when a new adapter is built.
         */
        private int pageCount = 2;

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
            if (PreferenceHelper.getBoolean(getActivity(), "pref_history_disable")) {
                pageCount = 1;
            } else {
                pageCount = 2;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // With history disabled the count is 1, so only position 0 is requested, and it maps
            // to the reminders page.
            if (PreferenceHelper.getBoolean(getActivity(), "pref_history_disable")) {
                return remindersFragment;
            }

            return position == 0 ? historyListFragment : remindersFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (PreferenceHelper.getBoolean(getActivity(), "pref_history_disable")) {
                return getString(R.string.reminders_title);
            }

            // With history enabled, position 0 gets the last-notifications title and position 1
            // gets the reminders title, matching the fragments getItem returns.
            return position == 0 ? getString(R.string.section_last_notifications) : getString(R.string.reminders_title);
        }
    }
}
