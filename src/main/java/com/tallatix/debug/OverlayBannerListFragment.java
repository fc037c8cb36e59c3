package com.tallatix.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.view.BannerRecyclerView;
import com.tallatix.view.NotificationTheme;

/**
 * The banner list as the overlay lock screen loads it, in the lock screen theme.
 */
public class OverlayBannerListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BannerRecyclerView bannerRecyclerView = new BannerRecyclerView(getActivity());
        bannerRecyclerView.setTheme(NotificationTheme.fromLockscreenPreferences(getActivity()));
        bannerRecyclerView.loadLockscreen();
        return bannerRecyclerView;
    }
}
