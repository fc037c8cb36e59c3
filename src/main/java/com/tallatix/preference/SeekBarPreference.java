/*
 * Keeps its value in a field, persists it, and shows it as "N%" in the summary on every change.
 * The dialog builds a new 0–100 SeekBar set to the current value, and a positive close stores the
 * new progress only if the change listener accepts it.
 */
package com.tallatix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int from 0 to 100 (a percentage), chosen with a seek bar in a dialog. The change listener
 * gets the new value as an Integer.
 */
public class SeekBarPreference extends DialogPreference {

    private SeekBar seekBar;
    private int value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string and parsed, so it has to be a whole number.
        return Integer.parseInt(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the field is still 0 at this point, so 0 is the fallback if nothing was
        // persisted.
        setValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    private void setValue(int progress) {
        value = progress;
        persistInt(progress);
        setSummary(progress + "%");
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(100);
        seekBar.setProgress(value);
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && callChangeListener(seekBar.getProgress())) {
            setValue(seekBar.getProgress());
        }
    }
}
