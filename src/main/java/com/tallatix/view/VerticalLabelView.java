/*
 * Measures one line of text from its text bounds and draws it rotated. The constructor reads the
 * text, color and size from XML attributes. onMeasure fills the text bounds that both measure
 * helpers and onDraw reuse, and measureHeight also caches the paint's ascent for onDraw. setText
 * and setTextSize request a new layout because the bounds depend on them, while setTextColor only
 * redraws.
 */
package com.tallatix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.tallatix.R;

/**
 * A simple {@link View} that draws a single line of text rotated by -45 degrees.
 */
public class VerticalLabelView extends View {

    private TextPaint paint;

    private String text;

    private Rect textBounds = new Rect();

    private int ascent;

    public VerticalLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalLabelView);

        CharSequence s = ta.getString(R.styleable.VerticalLabelView_text);

        if (s != null) {
            setText(s.toString());
        }

        setTextColor(ta.getColor(R.styleable.VerticalLabelView_textColor, Color.BLACK));

        // A size of 0 or less, including a missing attribute, keeps the 15px default set in
        // initPaint.
        int textSize = ta.getDimensionPixelOffset(R.styleable.VerticalLabelView_textSize, 0);
        if (textSize > 0) {
            setTextSize(textSize);
        }

        ta.recycle();
    }

    /**
     * EXACTLY takes the given size. Otherwise the result is the text width plus horizontal
     * padding, capped by the spec size under AT_MOST. For example, 80px text with the 3px paddings
     * gives 86, or 50 under AT_MOST 50.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {

            result = textBounds.width() + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {

                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Centered alignment makes drawText place the middle of the text at the draw origin.
     */
    private final void initPaint() {
        paint = new TextPaint();

        paint.setAntiAlias(true);
        paint.setTextSize(15);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        setPadding(3, 3, 3, 3);
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Cached for onDraw. The ascent is negative, so subtracting it there shifts the origin by
        // the top padding plus the ascent's magnitude.
        ascent = (int) paint.ascent();

        if (specMode == MeasureSpec.EXACTLY) {

            result = specSize;
        } else {

            // The height is also based on the text's width, plus vertical padding, because the
            // text is drawn rotated.
            result = textBounds.width() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {

                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // x is the middle of the text's width after the left padding; it becomes the second offset
        // of the translation.
        float x = getPaddingLeft() + textBounds.width() / 2.0F;

        canvas.translate(getPaddingTop() - ascent, x);

        // The rotation turns about the translated origin, where the centered text is then drawn.
        canvas.rotate(-45);

        canvas.drawText(text, 0, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.getTextBounds(text, 0, text.length(), textBounds);

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * The bounds depend on the text, so a layout pass is requested as well as a redraw.
     */
    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        this.paint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        this.paint.setTextSize(size);
        requestLayout();
        invalidate();
    }
}
