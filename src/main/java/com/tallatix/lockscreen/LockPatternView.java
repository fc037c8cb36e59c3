/*
 * Touch-driven 3x3 pattern entry view. Touch events map to cells through cellAt, and addCell
 * records each cell at most once, in both pattern and selected, and notifies the listener. On
 * finger down the previous pattern is cleared and a new one is started. On finger up the pattern
 * is reported, provided it is not empty. onDraw renders the dots and connecting lines from the
 * same two structures, unless stealth mode hides the progress.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; a pattern is the cells a finger passes over, reported when it lifts.
 */
public class LockPatternView extends View {

    public static class Cell {
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * The order of pattern and the flags of selected are always updated together, and clearPattern
     * resets them together.
     */
    private final List<Cell> pattern = new ArrayList<Cell>();
    private final boolean[][] selected = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    /**
     * When on, every newly added cell produces a haptic tick.
     */
    private boolean tactileFeedback = true;
    /**
     * Hides the enlarged dots and connecting lines but still records the pattern.
     */
    private boolean stealthMode = false;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /**
     * One digit per cell, row * 3 + column, in the order drawn.
     */
    public static String patternToString(List<Cell> pattern) {
        // Each cell is one digit from 0 to 8, so the string is as long as the pattern. For
        // example, the left column and then the middle of the bottom row, (0,0) (1,0) (2,0) (2,1),
        // gives "0367".
        StringBuilder result = new StringBuilder();
        for (Cell cell : pattern) {
            result.append(cell.getRow() * 3 + cell.getColumn());
        }
        return result.toString();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setInStealthMode(boolean inStealthMode) {
        stealthMode = inStealthMode;
        invalidate();
    }

    /**
     * Also notifies the listener, so every new touch sequence fires onPatternCleared before
     * onPatternStart.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    private float centerX(int column) {
        // Column centres sit at 1/6, 3/6 and 5/6 of the content width. With a width of 300 and no
        // padding they are at 50, 150 and 250.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * (column * 2 + 1) / 6f;
    }

    private float centerY(int row) {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * (row * 2 + 1) / 6f;
    }

    private Cell cellAt(float x, float y) {
        // The hit radius is an eighth of the shorter side. For a 300x300 view it is 37.5, so a
        // touch counts only within 37.5px of a dot centre, and touches between dots add nothing.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        // A null result (a touch between dots) and an already-selected cell are both ignored, so
        // crossing a dot again never repeats it.
        if (cell != null && !selected[cell.getRow()][cell.getColumn()]) {
            selected[cell.getRow()][cell.getColumn()] = true;
            pattern.add(cell);
            if (tactileFeedback) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            if (listener != null) {
                // The listener gets a copy, so changing it cannot corrupt the view's own list.
                listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the event is not consumed and the pattern is left as it is.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCell(cellAt(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical points batched into a single move event are checked first, so a fast
                // swipe still catches the dots it crossed between events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCell(cellAt(event.getHistoricalX(i), event.getHistoricalY(i)));
                }
                addCell(cellAt(x, y));
                break;
            case MotionEvent.ACTION_UP:
                addCell(cellAt(x, y));
                // A finger lifted without touching any dot reports nothing. The finished pattern
                // stays drawn until the next down or cancel event.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots are drawn at 1/30 of the shorter side, 10px for a 300px view, and selected dots at
        // twice that size.
        float dotRadius = Math.min(getWidth(), getHeight()) / 30f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean shown = selected[row][column] && !stealthMode;
                canvas.drawCircle(centerX(column), centerY(row), shown ? dotRadius * 2 : dotRadius, dotPaint);
            }
        }
        if (!stealthMode) {
            // Starting from index 1 draws one line per consecutive pair of cells, so a single-cell
            // pattern draws no line.
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1);
                Cell to = pattern.get(i);
                canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                        centerX(to.getColumn()), centerY(to.getRow()), linePaint);
            }
        }
    }
}
