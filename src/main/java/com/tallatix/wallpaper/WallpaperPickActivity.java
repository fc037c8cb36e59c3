/*
 * Hosts the wallpaper chooser, placing a new WallpaperFragment into the fragment_container view
 * each time the activity is created.
 */
package com.tallatix.wallpaper;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tallatix.BaseActivity;
import com.tallatix.R;

public class WallpaperPickActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WallpaperFragment fragment = new WallpaperFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // commit() is asynchronous, so the fragment is attached when the transaction later runs on
        // the main thread.
        transaction.commit();
    }
}
