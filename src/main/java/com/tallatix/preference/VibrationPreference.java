/*
 * After the list dialog closes with "custom" as the value, opens a second dialog whose text field
 * is prefilled with the current custom pattern. OK writes the text under the global key, or under
 * the scoped key when setScope has been called; cancel leaves the stored pattern as it was.
 * setScope has to be called before the dialog is used for the per-app key to apply.
 */
package com.tallatix.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * List of vibration patterns ("a,b,c" in ms). Choosing "custom" asks for the custom pattern,
 * stored under pref_sound_vibrate_patern_custom, or "scope:pref_sound_vibrate_patern_custom" for
 * one app.
 */
public class VibrationPreference extends android.preference.ListPreference {

    private String scope;

    public VibrationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // This is checked after super.onDialogClosed, so it reads the value as it stands once the
        // choice has been saved.
        if ("custom".equals(getValue())) {
            // For example, scope "com.example" gives
            // "com.example:pref_sound_vibrate_patern_custom".
            final String key = (scope == null ? "" : scope + ":") + "pref_sound_vibrate_patern_custom";
            final EditText text = new EditText(getContext());
            text.setText(scope == null ? PreferenceHelper.getPreferenceString(getContext(), "pref_sound_vibrate_patern_custom")
                    : PreferenceHelper.getScopedString(getContext(), scope, "pref_sound_vibrate_patern_custom"));
            new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(text)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceHelper.putString(getContext(), key, text.getText().toString());
                        }
                    }).setNegativeButton(android.R.string.cancel, null).show();
        }
    }
}
