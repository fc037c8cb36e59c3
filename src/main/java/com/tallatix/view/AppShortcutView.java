/*
 * Composite RelativeLayout that inflates a shortcut panel item into itself and exposes its icon
 * and count badge. The icon's view tag holds the state string "normal" or "dimmed", set in the
 * constructor. setDimmed reads that tag so the dim or undim animation plays only on a real state
 * change. setCount hides the badge for zero.
 */
package com.tallatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.R;

public class AppShortcutView extends RelativeLayout {
    /**
     * Kept to load the dim and undim animations in setDimmed.
     */
    private Context context;

    public AppShortcutView(Context context) {
        this(context, null, 0);
    }

    public AppShortcutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppShortcutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_shortcut_panel_item, this);

        // setDimmed calls getTag().equals, so the tag must be set before it is first used.
        getIcon().setTag("normal");
    }

    /**
     * Both getters look the view up on each call instead of caching it.
     */
    public TextView getCountView() {
        return (TextView) findViewById(R.id.shortcut_panel_count);
    }

    public ImageView getIcon() {
        return (ImageView) findViewById(R.id.shortcut_panel_item);
    }

    public void setCount(int count) {
        TextView countView = (TextView) findViewById(R.id.shortcut_panel_count);

        // INVISIBLE keeps the badge's space in the layout; any other value, negatives too, is
        // shown as text, e.g. 3 shows "3".
        if(count == 0) {
            countView.setVisibility(INVISIBLE);
        } else {
            countView.setVisibility(VISIBLE);
            countView.setText(String.valueOf(count));
        }
    }

    public void setDimmed(boolean toDim) {
        if(toDim) {
            // Repeated calls are no-ops: setDimmed(true) twice plays the dim animation once and
            // leaves the tag "dimmed".
            if (getIcon().getTag().equals("normal")) {
                getIcon().startAnimation(AnimationUtils.loadAnimation(context, R.anim.lockscreen_unlock_lockerpro_icon_dim));
                getIcon().setTag("dimmed");
            }
        } else {
            if (getIcon().getTag().equals("dimmed")) {
                getIcon().startAnimation(AnimationUtils.loadAnimation(context, R.anim.lockscreen_unlock_lockerpro_icon_undim));
                getIcon().setTag("normal");
            }
        }
    }
}
