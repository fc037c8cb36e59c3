/*
 * Debug host for PinLockFragment. It lays out a toolbar whose up arrow finishes the activity and
 * places the fragment in the container. The status bar is tinted on Lollipop and later, and
 * activity results go to the first attached fragment before the base class.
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
import com.tallatix.lockscreen.PinLockFragment;
import com.tallatix.system.DeviceHelper;

import java.util.List;

public class PINViewDebugActivity extends AppCompatActivity {

    private static final String TAG = PINViewDebugActivity.class.getName();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Passes the result to the PIN fragment added in onCreate, which is first in the support
        // manager's list, then to the base class.
        fragments.get(0).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The NewApi warning is suppressed on this method only, covering the setStatusBarColor call
     * guarded by DeviceHelper.isLollipop().
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DeviceHelper.isLollipop()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_color_primary));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        // The action bar exists only after setSupportActionBar, so this call has to come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PinLockFragment fragment = new PinLockFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // commit() is asynchronous: the fragment attaches on a later main-loop pass, not by the
        // time onCreate returns.
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
