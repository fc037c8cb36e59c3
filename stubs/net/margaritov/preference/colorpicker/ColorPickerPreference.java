// Stand-in for the ColorPickerPreference library (net.margaritov.preference.colorpicker), which is
// not served. A click asks for the colour as "#AARRGGBB" (or "#RRGGBB") text; the change listener
// gets it as an Integer, and the colour is kept as an int.
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.EditText;

public class ColorPickerPreference extends Preference {

    private boolean alphaSliderEnabled;
    private int value = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphaSliderEnabled(boolean enable) {
        alphaSliderEnabled = enable;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String text = a.getString(index);
        return text.startsWith("#") ? Color.parseColor(text) : Integer.parseInt(text);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    private void setValue(int color) {
        value = color;
        persistInt(color);
        setSummary(String.format("#%08X", color));
    }

    @Override
    protected void onClick() {
        // The library opens a colour picker dialog with sliders; this stub shows a plain text
        // field holding the colour as hex, with alpha digits only when the alpha slider was
        // enabled, and otherwise forces the colour opaque.
        final EditText text = new EditText(getContext());
        text.setText(String.format(alphaSliderEnabled ? "#%08X" : "#%06X", alphaSliderEnabled ? value : value & 0xFFFFFF));
        new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = Color.parseColor(text.getText().toString().trim());
                        if (!alphaSliderEnabled) color |= 0xFF000000;
                        if (callChangeListener(color)) setValue(color);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
