package com.tallatix.debug;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tallatix.lockscreen.LockscreenView;

/**
 * Shows the lock screen view as the whole screen, passing it the activity's lifecycle.
 */
public class LockscreenViewDebugActivity extends AppCompatActivity {

    private LockscreenView lockscreenView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockscreenView = new LockscreenView(this);
        setContentView(lockscreenView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lockscreenView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lockscreenView.onResume();
    }

    @Override
    protected void onPause() {
        lockscreenView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        lockscreenView.onStop();
        super.onStop();
    }
}
