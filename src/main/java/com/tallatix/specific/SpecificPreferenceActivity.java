/*
 * Shows one app's settings screen by placing a new SpecificPreferenceFragment in
 * fragment_container each time the activity is created.
 */
package com.tallatix.specific;

import android.os.Bundle;

import com.tallatix.BaseActivity;
import com.tallatix.R;

/**
 * Hosts SpecificPreferenceFragment, which reads the "packageName" extra of this activity's intent.
 */
public class SpecificPreferenceActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Nothing is handed to the fragment directly, so the intent's extra is its only input.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, new SpecificPreferenceFragment()).commit();
  }
}
