/*
 * A preference whose row is a Play services +1 button, set up each time the row is bound with the
 * store link for this app's package name.
 */
package com.tallatix.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.plus.PlusOneButton;
import com.tallatix.R;

public class PlusOnePreference extends Preference {

  private PlusOneButton plusOneButton;
  private Context context;
  
  public PlusOnePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    setLayoutResource(R.layout.view_plus_one);
  }
  
  /**
   * Null until onBindView has run; afterwards it is the button from the most recent bind.
   */
  public PlusOneButton getPlusOneButton() {
    return plusOneButton;
  }
  
  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    plusOneButton = (PlusOneButton) view.findViewById(R.id.plus_one_button);
    // Done on every bind, because each bind may supply a new view holding a fresh button.
    plusOneButton.initialize(AppActions.getPlayStoreUrl(context, context.getString(R.string.app_package)), 989);
  }
}
