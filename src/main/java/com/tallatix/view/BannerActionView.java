/*
 * LinearLayout that inflates a notification action layout into itself and caches its title and
 * icon views, to which the setters forward. The last bitmap passed to setIcon is kept so getIcon
 * can return it. setBackground is redirected to an inner content view, not applied to this view.
 */
package com.tallatix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.R;

public class BannerActionView extends LinearLayout {
    private LinearLayout actionLayout;
    private TextView titleView;
    private ImageView iconView;

    /**
     * Held here because getIcon returns the bitmap itself, not what iconView currently shows.
     */
    private Bitmap icon;

    public BannerActionView(Context context) {
        this(context, null);
    }

    public BannerActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the root, i.e. this view, so actionLayout refers
        // to this object.
        actionLayout = (LinearLayout) inflater
                .inflate(R.layout.view_notification_action, this, true);

        titleView = (TextView) actionLayout.findViewById(R.id.title);
        iconView = (ImageView) actionLayout.findViewById(R.id.icon);
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    @Override
    public void setBackground(Drawable background) {
        // The background goes to the inner banner_action_content view, so callers styling this
        // view style that child.
        findViewById(R.id.banner_action_content).setBackground(background);
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        iconView.setImageBitmap(icon);
    }

    public void setTextColor(final int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
