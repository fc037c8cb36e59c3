package com.tallatix.e;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.view.BannerRecyclerView;
import com.tallatix.view.NotificationTheme;

/**
 * First page of HistoryFragment: the stored notifications, newest on top, and those added while it
 * shows. A long press hands the notification to the parent's context menu.
 */
public class HistoryListFragment extends Fragment {

    private BannerRecyclerView recyclerView;
    private View emptyView;

    private void showEmptyView() {
        emptyView.setVisibility(recyclerView.isNotificationListEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(recyclerView.isNotificationListEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        emptyView = rootView.findViewById(R.id.emptyView);
        recyclerView = (BannerRecyclerView) rootView.findViewById(R.id.bannerRecyclerView);
        recyclerView.setTheme(NotificationTheme.fromResource(getActivity(), R.xml.theme_history));
        recyclerView.setGroup(false);
        // Each added notification goes on top.
        recyclerView.setOrientation(1);
        recyclerView.setOnClickListener(new BannerRecyclerView.BannerClickListener() {
            @Override
            public void onItemClick(View v, NotificationItem notification) {
            }

            @Override
            public void onItemLongClick(View v, NotificationItem notification) {
                // As in ReminderListFragment: the parent HistoryFragment handles the context menu.
                HistoryFragment pFragment = (HistoryFragment) getParentFragment();
                pFragment.selectedNotification = notification;
                pFragment.registerForContextMenu(v);
                getActivity().openContextMenu(v);
                pFragment.unregisterForContextMenu(v);
            }

            @Override
            public void onIconClick(View v, NotificationItem notification) {
            }
        });

        // Rows come oldest first, so the newest ends on top.
        HistoryDataSource source = HistoryDataSource.getInstance(getActivity());
        source.open();
        for (NotificationItem notification : source.getAll()) {
            recyclerView.addNotification(notification);
        }
        source.close();
        showEmptyView();

        source.setListener(new HistoryDataSource.HistoryListener() {
            @Override
            public void onAdded(NotificationItem item) {
                recyclerView.addNotification(item);
                showEmptyView();
            }

            @Override
            public void onRemoved(String key) {
                // Only the oldest row goes, past 50; the list drops its last banner itself.
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HistoryDataSource.getInstance(getActivity()).setListener(null);
    }
}
