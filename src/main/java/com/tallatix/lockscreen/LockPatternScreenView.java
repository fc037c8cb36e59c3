/*
 * Turns gestures on the embedded LockPatternView into unlock or pattern-setup decisions. Each
 * finished gesture is turned into a string and handled by onPatternEntered, which compares it with
 * a pattern given through setValidPattern or with one entered earlier in this view. The edit-mode
 * flag picks the path: outside edit mode a match only notifies the listener; in edit mode the view
 * steps through checking the old pattern, taking a new one and confirming it before saving it
 * under "security_pattern". The caller should call setValidPattern and setEditMode before the user
 * draws, because both decide which comparison runs.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;

import java.util.List;

public class LockPatternScreenView extends LinearLayout {

	private LockPatternView lockPatternView;
	private boolean editMode = false;
	/**
	 * Empty strings act as "not set". firstPattern holds the pattern to check against, and in edit
	 * mode it later holds a new pattern's first entry. A non-empty confirmPattern means a new
	 * pattern is waiting for its confirming entry.
	 */
	private String firstPattern = "", enteredPattern = "", confirmPattern = "";
	private ValidPatternListener validPatternListener;
	private Context context;
	
	public LockPatternScreenView(Context context) {
		this(context, null);
	}
	
	public LockPatternScreenView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LockPatternScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.view_patternview, this);
		
		lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
		// Haptic feedback follows the "pref_sound_vibrate_haptic" preference as it was when the
		// view was built; later changes to it are not picked up.
		lockPatternView.setTactileFeedbackEnabled(PreferenceHelper.getBoolean(context, "pref_sound_vibrate_haptic"));
		
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
			}
			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				// Patterns are compared as strings, so two gestures match only if they visit the
				// same cells in the same order.
				enteredPattern = LockPatternView.patternToString(pattern);
				onPatternEntered();
			}
			@Override
			public void onPatternCleared() {
			}
			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}
		});
	}
	
	private void onPatternEntered() {
		
		if (editMode) {
			if (!confirmPattern.isEmpty())
				if (confirmPattern.equals(enteredPattern)) {
					PreferenceHelper.putString(context, "security_pattern", enteredPattern);
					if (validPatternListener != null)
						validPatternListener.onValidPattern();
					resetPatternView();
				} else {
					onPatternMismatch();
				}
			else if (!firstPattern.isEmpty()) {
				// Old-pattern check: a correct entry clears firstPattern so the next entry starts
				// a new pattern. For example, with setValidPattern("A"), drawing "A" asks for a
				// new pattern, drawing "B" asks for confirmation, and drawing "B" again saves it
				// and notifies the listener.
				if (firstPattern.equals(enteredPattern)) {
					((TextView) findViewById(R.id.patternViewText)).setText(context.getString(R.string.lockscreen_security_pattern_new));
					firstPattern = "";
					resetPatternView();
				} else {
					onPatternMismatch();
				}
			} else {
				// Both fields take the first entry of the new pattern; the non-empty
				// confirmPattern sends the next gesture to the confirmation branch.
				firstPattern = enteredPattern;
				confirmPattern = enteredPattern;
				((TextView) findViewById(R.id.patternViewText)).setText(context.getString(R.string.lockscreen_security_pattern_confirm));
				resetPatternView();
			}
		} else {
			// Outside edit mode only a match with the pattern from setValidPattern counts; a
			// mismatch leaves the drawn pattern on screen, since only the match path clears it.
			if (enteredPattern.equals(firstPattern)) {
				if (validPatternListener != null)
					validPatternListener.onValidPattern();
				resetPatternView();
			} else {
				onPatternMismatch();
			}
		}
		
	}
	
	private void onPatternMismatch() {
	}
	
	private void resetPatternView() {
		lockPatternView.clearPattern();
	}
	
	public LockPatternView getLockPatternView() {
		return lockPatternView;
	}
	
	/**
	 * Only sets the mode and the prompt text. The prompt asks for the previous pattern only when a
	 * non-empty "security_pattern" is already stored.
	 */
	public void setEditMode(boolean edit) {
		editMode = edit;
		if (edit) {
			if (!AppInfo.getPreferences(context).getString("security_pattern", "").isEmpty()) {
				((TextView) findViewById(R.id.patternViewText)).setText(context.getString(R.string.lockscreen_security_pattern_previous));
			} else {
				((TextView) findViewById(R.id.patternViewText)).setText(context.getString(R.string.lockscreen_security_pattern_new));
			}
		} else {
			((TextView) findViewById(R.id.patternViewText)).setText(context.getString(R.string.lockscreen_security_pattern_enter));
		}
	}
	
	public void setOnValidPatternListener(ValidPatternListener listener) {
		validPatternListener = listener;
	}
	
	public void setValidPattern(String pattern) {
		firstPattern = pattern;
	}
	
	public static interface ValidPatternListener {
		public void onValidPattern();
	}
	
}
