/*
 * ImageView that clips its drawing to the largest circle centred in the view while showAsCircle is
 * true, which is the default. setShowAsCircle invalidates the view, so a change shows on the next
 * draw.
 */
package com.tallatix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can clip its picture to a circle.
 */
public class CircleImageView extends ImageView {
    private boolean showAsCircle = true;
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowAsCircle(boolean showAsCircle) {
        this.showAsCircle = showAsCircle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showAsCircle) {
            clipPath.reset();
            // The path is rebuilt on every draw, so it follows size changes. The radius is half
            // the shorter side: a 200x100 view clips to a circle of radius 50 centred at (100,
            // 50).
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        // The clip is set before the ImageView draws, so the picture is masked. With showAsCircle
        // false the whole rectangle is drawn.
        super.onDraw(canvas);
    }
}
