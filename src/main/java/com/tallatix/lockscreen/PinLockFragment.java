/*
 * Same flow as the pattern screen, but for a PIN. With no true "confirm" extra, the PINView is put
 * in edit mode to set a code; otherwise it checks the code stored under "security_pin". A valid
 * code either saves "pin" as the lock screen security mode or sets an OK result, and the activity
 * finishes either way.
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
import com.tallatix.view.PINView;

public class PinLockFragment extends Fragment {

  private PINView mPinView;
  private boolean mConfirmMode = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Taken from the activity's intent before the view is built; an absent extra means setup mode.
    mConfirmMode = getActivity().getIntent().getBooleanExtra("confirm", false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.lockscreen_pinview, null);
    layout.setBackgroundColor(getResources().getColor(R.color.app_color_primary_dark));

    mPinView = (PINView) layout.findViewById(R.id.pinview);
    if (!mConfirmMode) {
      mPinView.setEditMode(true);
    }

    String pin = AppInfo.getPreferences(getActivity()).getString("security_pin", "");
    if (pin != null && !pin.isEmpty()) {
      // An empty stored PIN is not passed to the view.
      mPinView.setValidCode(pin);
    }

    mPinView.setOnValidCodeListener(new PINView.OnValidCodeListener() {

      @Override
      public void onValidCode() {
        if (!mConfirmMode) {
          PreferenceHelper.putString(getActivity(), "pref_lockscreen_security",
              "pin");
          getActivity().finish();
        } else {
          // The OK result carries "confirmed" set to true for the activity that started this one.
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
    String code = AppInfo.getPreferences(getActivity()).getString("security_pin", "");
    // Detaching with no PIN stored sets the security mode to "none", which covers leaving setup
    // before a code was saved.
    if (TextUtils.isEmpty(code)) {
      PreferenceHelper.putString(getActivity(), "pref_lockscreen_security", "none");
    }
  }
}
