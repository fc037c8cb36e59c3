/*
 * Hosts BannerPreferenceFragment in the view with id fragment_container.
 */
package com.tallatix.preference;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tallatix.BaseActivity;
import com.tallatix.R;

public class BannerPreferenceActivity extends BaseActivity {
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState); 
    
    BannerPreferenceFragment fragment = new BannerPreferenceFragment();
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    // replace rather than add, so on recreation the new fragment takes the container instead of
    // stacking on the restored one.
    ft.replace(R.id.fragment_container, fragment);
    ft.commit();
  }
}
