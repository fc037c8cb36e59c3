/*
 * Hosts AppWallFragment: on each creation it replaces whatever is in R.id.fragment_container with
 * a new AppWallFragment instance.
 */
package com.tallatix.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.tallatix.BaseActivity;
import com.tallatix.R;

public class RecommendedAppsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Fragment fragment = new AppWallFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.replace(R.id.fragment_container, fragment);
	    // commit only schedules the replacement; the fragment is attached later on the main
	    // thread, not inside this call.
	    ft.commit();
	}
}
