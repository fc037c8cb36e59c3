/*
 * Debug screen that shows one custom view picked by the "page" intent extra. With no such extra,
 * it shows a toolbar layout that hosts BannerRecyclerViewFragment. Activity results go to the
 * first fragment in the support fragment manager, then to the base class. The toolbar's up arrow
 * finishes the activity.
 */
package com.tallatix.debug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tallatix.R;
import com.tallatix.lockscreen.LockscreenMusicControlView;
import com.tallatix.lockscreen.ui.StatusBarView;
import com.tallatix.system.DeviceHelper;
import com.tallatix.ticker.TickerView;
import com.tallatix.view.ShortcutPanelView;

import java.util.List;

@SuppressLint("NewApi")
public class BannerRecyclerViewDebugActivity extends AppCompatActivity {

    private static final String TAG = BannerRecyclerViewDebugActivity.class.getName();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Assumes at least one fragment is attached, as it is on the fragment-layout path; only
        // the first fragment in the list gets the result.
        fragments.get(0).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Guarded by DeviceHelper.isLollipop() because Window.setStatusBarColor only exists from
        // API 21; the class-level SuppressLint silences the NewApi warning.
        if (DeviceHelper.isLollipop()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_color_primary));
        }
        super.onCreate(savedInstanceState);
        String page = null;
        if (getIntent() != null) {
            page = getIntent().getStringExtra("page");
        }
        // A null or empty extra leads to the fragment layout; a non-empty value that matches no
        // branch sets no content view.
        if (page != null && !page.isEmpty()) {
            if (page.equals("musiccontrol")) {
                setContentView(new LockscreenMusicControlView(this));
            } else if (page.equals("shortcutpanel")) {
                setContentView(new ShortcutPanelView(this));
            } else if (page.equals("statusbar")) {
                setContentView(new StatusBarView(this));
            } else if (page.equals("ticker")) {
                TickerView ticker = new TickerView(this);
                ticker.setIcon(R.drawable.ic_actionbar);
                setContentView(ticker);
            } else if (page.equals("popup")) {
            }
        } else {
            setContentView(R.layout.activity_fragment);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar() returns the toolbar only because setSupportActionBar ran on
            // the line before.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            BannerRecyclerViewFragment fragment = new BannerRecyclerViewFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace() removes any fragment already in the container, so after a recreate the
            // container holds one BannerRecyclerViewFragment.
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this activity rather than navigating to a parent; the item still
                // passes on to super.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
