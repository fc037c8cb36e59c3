/*
 * Collects a four-digit PIN from ten digit views and a backspace, showing one fading dot per
 * digit, and checks the entry once the fourth digit arrives. In normal mode the entry must match
 * the code set by setValidCode. In edit mode the same entry path first checks the old code, then
 * takes a new one and confirms it, and finally stores the new PIN in preferences. A wrong entry
 * shakes the dot row, and the entry is cleared when the shake ends. The listener is told of each
 * accepted code.
 */
package com.tallatix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.util.AnimationEndListener;

public class PINView extends LinearLayout {

    private Context context;
    /**
     * Expected PIN: set by setValidCode, emptied once the old PIN is confirmed in edit mode, then
     * refilled with the new entry.
     */
    private String code = "";
    /**
     * Digits typed so far, at most four.
     */
    private String entered = "";
    /**
     * New PIN awaiting confirmation in edit mode; empty until one is entered.
     */
    private String confirmCode = "";
    private boolean editMode = false;

    public interface OnValidCodeListener {
        public void onValidCode();
    }

    private OnValidCodeListener validCodeListener;

    public PINView(Context context) {
        this(context, null);
    }

    public PINView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PINView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflate XML
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.view_pinview, this);
        // Digit views are found by the ids pin_0 to pin_9, and each click appends its own digit.
        for (int c = 0; c <= 9; c++) {
        	final int pinDigit = c;
            int textViewID = context.getResources().getIdentifier("pin_"+c, "id", context.getPackageName());
            TextView textView = (TextView) v.findViewById(textViewID);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps after the fourth digit are ignored until clear() empties the entry,
                    // which includes the whole time a shake animation runs.
                    if (entered.length() < 4) {
                        entered += String.valueOf(pinDigit);
                        showDot(entered.length());
                        if (entered.length() == 4) {
                            verifyCode();
                        }
                    }
                }
            });
        }
        ImageView backspace = (ImageView) findViewById(R.id.backspace);
        backspace.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (entered.length() > 0) {
                    // The dot for the last digit is faded before the digit is removed, because
                    // that dot's index equals the current length.
                    hideDot(entered.length());
                    entered = entered.substring(0, entered.length()-1);
                }
            }
        });
    }

    private void showDot(int dot) {
        // Dots are numbered from 1, so a new digit shows dot_N, where N is the new length.
        int dotID = context.getResources().getIdentifier("dot_"+dot, "id", context.getPackageName());
        ImageView dotView = (ImageView) findViewById(dotID);
        dotView.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f , 1.0f ) ;
        anim.setDuration(250);
        dotView.startAnimation(anim);
    }


    private void verifyCode() {
        // Edit mode checks its stages in order: a pending confirmation first, then an old code,
        // else a new code is taken. For example, after setValidCode("1234") the entries 1234,
        // 5678, 5678 pass the old code, set the new one and confirm it, saving 5678.
        if (editMode) {
            if (!confirmCode.isEmpty()) {
                if (confirmCode.equals(entered)) {
                    // Code confirmed
                    PreferenceHelper.putString(context, "security_pin", entered);
                    if (validCodeListener != null) validCodeListener.onValidCode();
                    clear();
                } else {
                    // A mismatch keeps confirmCode, so the next entry is checked against the same
                    // new PIN again.
                    shakeDots();
                }
            } else if (!code.isEmpty()) {
                if (code.equals(entered)) {
                    // Old code ok, now enter new code
                    TextView tv = (TextView) findViewById(R.id.pinViewText);
                    tv.setText(context.getString(R.string.lockscreen_security_pin_new));
                    // Emptying code sends the next entry to the new-code branch.
                    code = "";
                    clear();
                } else {
                    shakeDots();
                }
            } else {
                // New code entered, ask for confirmation
                code = entered;
                // Both fields get the entry, and the non-empty confirmCode routes the next entry
                // to the confirmation branch.
                confirmCode = entered;
                TextView tv = (TextView) findViewById(R.id.pinViewText);
                tv.setText(context.getString(R.string.lockscreen_security_pin_confirm));
                clear();
            }
        } else if (entered.equals(code)) {
            if (validCodeListener != null) {
                validCodeListener.onValidCode();
                clear();
            }
        } else {
            shakeDots();
        }
    }

	private void hideDot(int dot){
	    int dotID = context.getResources().getIdentifier("dot_"+dot, "id", context.getPackageName());
	    final ImageView dotView = (ImageView) findViewById(dotID);
        AlphaAnimation anim = new AlphaAnimation(1.0f , 0.0f ) ;
        anim.setDuration(250);
        // Visibility becomes INVISIBLE only after the fade, so the dot keeps its space in the row.
        anim.setAnimationListener(new AnimationEndListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				dotView.setVisibility(View.INVISIBLE);
			}
		});
        dotView.startAnimation(anim);
	}

    private void shakeDots() {
        LinearLayout dots = (LinearLayout) findViewById(R.id.dot_layout);
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.pinview_dots_shake);
        // The 500 ms duration replaces whatever the loaded animation declares; clear() runs at the
        // end, so the wrong dots stay visible while the row shakes.
        shake.setDuration(500);
        shake.setAnimationListener(new AnimationEndListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				clear();
			}
		});
        dots.startAnimation(shake);
    }

	public void clear() {
		// Fades all four dots, including any that are already hidden.
		entered = "";
		hideDot(1);
		hideDot(2);
		hideDot(3);
		hideDot(4);
	}

    public OnValidCodeListener getOnValidCodeListener() {
        return validCodeListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            // The stored PIN only chooses the prompt; the old code checked in edit mode still
            // comes from setValidCode.
            String currentPin = AppInfo.getPreferences(context).getString("security_pin", "");
            if (!currentPin.isEmpty()) {
                TextView tv = (TextView) findViewById(R.id.pinViewText);
                tv.setText(context.getString(R.string.lockscreen_security_pin_previous));
            } else {
                TextView tv = (TextView) findViewById(R.id.pinViewText);
                tv.setText(context.getString(R.string.lockscreen_security_pin_new));
            }
        } else {
            TextView tv = (TextView) findViewById(R.id.pinViewText);
            tv.setText(context.getString(R.string.lockscreen_security_pin_enter));
        }
    }

    public void setOnValidCodeListener(OnValidCodeListener listener) {
        validCodeListener = listener;
    }

    public void setValidCode(String code) {
        // Accepts only a non-null string of exactly four digits; anything else throws
        // IllegalArgumentException.
        if (code != null && !code.isEmpty() && code.length() == 4 && TextUtils.isDigitsOnly(code)) {
            this.code = code;
        } else {
            throw new IllegalArgumentException("Code must be 4 digits");
        }
    }

}
