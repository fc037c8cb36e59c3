package com.tallatix.debug;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tallatix.notification.TestNotificationFactory;
import com.tallatix.view.SwipeableBannerList;

/**
 * Shows a swipeable banner list filled with test notifications as the whole screen.
 */
public class SwipeAbleBannerListDebugActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeableBannerList bannerList = new SwipeableBannerList(this);
        for (int i = 0; i < 3; i++) {
            bannerList.getBannerRecyclerView().addNotification(TestNotificationFactory.createTestNotification(this));
        }
        setContentView(bannerList);
    }
}
