/*
 * Inflates a layout holding a LockPatternScreenView and switches that view into edit mode, tinting
 * the status bar on Lollipop and later. onActivityResult passes results to the first fragment of
 * the support manager and then to the base class.
 */
package com.tallatix.debug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.tallatix.R;
import com.tallatix.lockscreen.LockPatternScreenView;
import com.tallatix.system.DeviceHelper;

import java.util.List;

@SuppressLint("NewApi")
public class LockPatternDebugActivity extends AppCompatActivity {

    private static final String TAG = LockPatternDebugActivity.class.getName();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        fragments.get(0).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DeviceHelper.isLollipop()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_color_primary));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_debug_lockpatternview);
        // The cast expects the view with id lockpatternview in this layout to be a
        // LockPatternScreenView; edit mode is turned on right after inflation.
        LockPatternScreenView lockPatternScreen = (LockPatternScreenView) findViewById(R.id.lockpatternview);
        lockPatternScreen.setEditMode(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity; every item, home included, is still passed to super.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
