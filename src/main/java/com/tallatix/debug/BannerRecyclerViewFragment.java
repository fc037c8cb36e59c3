package com.tallatix.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.notification.TestNotificationFactory;
import com.tallatix.view.BannerRecyclerView;

/**
 * A banner list filled with test notifications.
 */
public class BannerRecyclerViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BannerRecyclerView bannerRecyclerView = new BannerRecyclerView(getActivity());
        for (int i = 0; i < 3; i++) {
            bannerRecyclerView.addNotification(TestNotificationFactory.createTestNotification(getActivity()));
        }
        return bannerRecyclerView;
    }
}
