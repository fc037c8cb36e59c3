/*
 * Hosts DebugMenuFragment under a toolbar whose up arrow finishes the activity, and tints the
 * status bar on Lollipop and later. Activity results go first to the first attached fragment, then
 * to the base class.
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
import com.tallatix.system.DeviceHelper;

import java.util.List;

@SuppressLint("NewApi")
public class DebugActivity extends AppCompatActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Relies on the menu fragment added in onCreate being first in the manager's list.
        fragments.get(0).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DeviceHelper.isLollipop()) {
            // Runs before super.onCreate and is guarded because setStatusBarColor needs API 21.
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_color_primary));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, since until then there is no support action bar to
        // call.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DebugMenuFragment fragment = new DebugMenuFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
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
