/*
 * Provides an in-lockscreen dialog. The constructor inflates a dim layer, a centred panel and a
 * content container into this layout, and tapping the dim layer hides the dialog. show makes the
 * main view visible and animates the dim layer and panel in. hide animates them out and sets the
 * main view to GONE only when the panel animation ends. Callers supply the content through
 * setTitle and setView.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.R;
import com.tallatix.util.AnimationEndListener;

public class LockscreenDialogView extends RelativeLayout {

	private Context context;

    public LockscreenDialogView(Context context) {
        this(context, null);
    }

    public LockscreenDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_lockscreen_dialog, this);

        findViewById(R.id.lockscreen_dialog_dim).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});
    }

    /**
     * The main view is made visible before the animations start, otherwise they would play on a
     * hidden view. Both loaded animations are forced to 250 ms.
     */
    public void show() {
    	findViewById(R.id.lockscreen_dialog_main).setVisibility(View.VISIBLE);

    	Animation fadeInAnimation = AnimationUtils.loadAnimation(
				context, R.anim.fade_in_fill);
		fadeInAnimation.setDuration(250);

    	Animation dialogAnimation = AnimationUtils.loadAnimation(
				context, R.anim.lockscreen_dialog_translate_in);
		dialogAnimation.setDuration(250);


    	findViewById(R.id.lockscreen_dialog_dim).startAnimation(fadeInAnimation);
    	findViewById(R.id.lockscreen_dialog_center).startAnimation(dialogAnimation);

    }

    public void hide() {

    	Animation fadeOutAnimation = AnimationUtils.loadAnimation(
				context, R.anim.fade_out_fill);
		fadeOutAnimation.setDuration(250);

    	Animation dialogAnimation = AnimationUtils.loadAnimation(
				context, R.anim.lockscreen_dialog_translate_out);
		dialogAnimation.setDuration(250);

		// Setting GONE is deferred to the end of the panel animation so the exit animation can
		// finish before the dialog disappears.
		dialogAnimation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.lockscreen_dialog_main).setVisibility(View.GONE);
			}
		});

		findViewById(R.id.lockscreen_dialog_dim).startAnimation(fadeOutAnimation);
		findViewById(R.id.lockscreen_dialog_center).startAnimation(dialogAnimation);
    }

    public void setTitle(String string) {
    	// An empty title hides the title view entirely instead of leaving a blank line.
    	if (!string.isEmpty()) {
    		findViewById(R.id.lockscreen_dialog_title).setVisibility(View.VISIBLE);
	    	((TextView) findViewById(R.id.lockscreen_dialog_title)).setText(string);
    	} else {
    		findViewById(R.id.lockscreen_dialog_title).setVisibility(View.GONE);
    	}
	}

	/**
	 * Removes any earlier content first, so the container holds only the latest view, sized to
	 * fill it.
	 */
	public void setView(View view) {
		((LinearLayout) findViewById(R.id.lockscreen_dialog_container)).removeAllViews();
		((LinearLayout) findViewById(R.id.lockscreen_dialog_container)).addView(view,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}
}
