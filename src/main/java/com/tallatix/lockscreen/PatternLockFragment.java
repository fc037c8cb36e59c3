/*
 * Shows the pattern lock screen, either to set a pattern or, when the hosting activity's intent
 * carries a true "confirm" extra, to check the stored one. The pattern stored under
 * "security_pattern" is passed to LockPatternScreenView. The view's valid-pattern callback either
 * records "pattern" as the security mode or returns a confirmed result, and then finishes the
 * activity.
 */
package com.tallatix.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;

public class PatternLockFragment extends Fragment {

  private boolean mConfirmMode = false;
  private LockPatternScreenView mPatternView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read in onCreate because onCreateView needs it to choose edit mode; a missing extra means
    // setup.
    mConfirmMode = getActivity().getIntent().getBooleanExtra("confirm", false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.lockscreen_patternview, null);
    layout.setBackgroundColor(getResources().getColor(R.color.app_color_primary_dark));

    mPatternView = (LockPatternScreenView) layout.findViewById(R.id.lockpatternview);
    if (!mConfirmMode) {
      mPatternView.setEditMode(true);
    }

    String code = AppInfo.getPreferences(getActivity()).getString("security_pattern", "");
    // Skipped when nothing is stored yet, as on a first setup.
    if (code != null && !code.isEmpty()) {
      mPatternView.setValidPattern(code);
    }

    mPatternView.setOnValidPatternListener(new LockPatternScreenView.ValidPatternListener() {

      @Override
      public void onValidPattern() {
        if (!mConfirmMode) {
          PreferenceHelper.putString(getActivity(), "pref_lockscreen_security",
              "pattern");
          getActivity().finish();
        } else {
          // Confirm mode answers the caller through the activity result and leaves the security
          // mode untouched.
          Intent intent = new Intent();
          intent.putExtra("confirmed", true);
          getActivity().setResult(Activity.RESULT_OK, intent);
          getActivity().finish();
        }
      }
    });
    return layout;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    String code = AppInfo.getPreferences(getActivity()).getString("security_pattern", "");
    // Leaving without a stored pattern resets the mode to "none", so it is not left on "pattern"
    // with nothing to check.
    if (TextUtils.isEmpty(code)) {
      PreferenceHelper.putString(getActivity(), "pref_lockscreen_security", "none");
    }
  }
}
