/*
 * Shows a swipe-to-unlock bar. The constructor inflates the layout, creates a SwipeDetector fed by
 * a SwipeListener that holds the handle image, and links that detector with the
 * SwipeToUnlockLayout in both directions. Touches on the handle go to a TouchListener built around
 * this view.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallatix.LayoutIds;
import com.tallatix.ViewIds;
import com.tallatix.lockscreen.ui.slider.SwipeDetector;
import com.tallatix.lockscreen.ui.slider.SwipeToUnlockLayout;

public class IPhoneUnlockView extends LinearLayout {

    SwipeDetector swipeHandler;
    UnlockTouchListener unlockListener;
    private SwipeToUnlockLayout swipeLayout;

    public IPhoneUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IPhoneUnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(LayoutIds.view_iphone_unlock, this, true);

        ImageView lockView = (ImageView) findViewById(ViewIds.unlock_handle);
        swipeHandler = new SwipeDetector(context, new SwipeListener(this, context, lockView));
        // The layout must be found before the two-way link: setHandler gives the layout its
        // detector and setLayout gives the detector its layout.
        swipeLayout = (SwipeToUnlockLayout) this.findViewById(ViewIds.swipe_to_unlock_layout);
        swipeLayout.setHandler(swipeHandler);
        swipeHandler.setLayout(swipeLayout);

        lockView.setOnTouchListener(new TouchListener(this));
    }
}
