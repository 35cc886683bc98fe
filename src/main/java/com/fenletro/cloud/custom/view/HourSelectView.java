/*
 * Shows a week of hourly cells and lets the user drag out a rectangle over them. onTouchEvent maps
 * each touch point to a clamped cell, keeps the start cell from the down event and the latest cell
 * from each move, and reports both to the listener. onDraw paints that rectangle yellow over the
 * stored modes. The mark stays after the finger lifts, so the owner follows select_end with
 * setDefaultModeData or cancelDefaultModeData. An mStartRow of -1 means no mark, and both onDraw
 * and setDefaultModeData check for it.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Grid of 7 days (rows) by 24 hours (columns). Each cell holds a mode: 0 none, 1 away, 2 home.
 * Dragging marks a rectangle of cells, reported while it moves through select_messge and at the
 * end through select_end; setDefaultModeData then gives the marked cells a mode, and
 * cancelDefaultModeData drops the mark.
 */
public class HourSelectView extends View {
    public interface OnSelectListener {
        /** p_x/p_y: the current cell's top-left in pixels; rows are days, columns hours. */
        void select_messge(int p_x, int p_y, int start_row, int start_column, int row, int column);

        void select_end();
    }

    private static final int ROWS = 7, COLUMNS = 24;
    /**
     * Indexed by mode: grey for 0, green for 1 and red for 2; onDraw uses grey for any other
     * value.
     */
    private static final int[] MODE_COLORS = {0xffe0e0e0, Color.GREEN, Color.RED};
    private int[][] mModeSelect = new int[ROWS][COLUMNS];
    /**
     * The rectangle spans the start cell and the latest cell as corners, in either order.
     */
    private int mStartRow = -1, mStartColumn, mRow, mColumn;
    private OnSelectListener mListener;
    private final Paint mPaint = new Paint();

    public HourSelectView(Context context) {
        this(context, null);
    }

    public HourSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    /**
     * Copies the first 24 entries of each of the first 7 rows, so the argument must be at least
     * that size; later changes to it do not reach the view.
     */
    public void setmodeSelect(int[][] modeSelect) {
        for (int i = 0; i < ROWS; i++)
            System.arraycopy(modeSelect[i], 0, mModeSelect[i], 0, COLUMNS);
        invalidate();
    }

    /**
     * Returns the view's own array, so the caller sees later edits, and its own writes show at the
     * next redraw.
     */
    public int[][] getmodeSelect() {
        return mModeSelect;
    }

    public void empty() {
        mModeSelect = new int[ROWS][COLUMNS];
        mStartRow = -1;
        invalidate();
    }

    /** Gives every cell of the marked rectangle the mode (1 away, 2 home). */
    public void setDefaultModeData(int mode) {
        if (mStartRow >= 0) {
            // Min and max let the drag run in any direction: from row 4, column 10 to row 2,
            // column 8 fills rows 2 to 4 and columns 8 to 10.
            for (int r = Math.min(mStartRow, mRow); r <= Math.max(mStartRow, mRow); r++)
                for (int c = Math.min(mStartColumn, mColumn); c <= Math.max(mStartColumn, mColumn); c++)
                    mModeSelect[r][c] = mode;
        }
        mStartRow = -1;
        invalidate();
    }

    public void cancelDefaultModeData() {
        mStartRow = -1;
        invalidate();
    }

    private float cellWidth() {
        return (float) getWidth() / COLUMNS;
    }

    private float cellHeight() {
        return (float) getHeight() / ROWS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping maps a drag outside the view to an edge cell: at a width of 480 each cell is 20
        // px, so x=105 gives column 5 and x=500 gives 25, clamped to 23.
        int column = Math.max(0, Math.min(COLUMNS - 1, (int) (event.getX() / cellWidth())));
        int row = Math.max(0, Math.min(ROWS - 1, (int) (event.getY() / cellHeight())));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mStartRow = row;
                mStartColumn = column;
                // fall through: the first cell is reported too
            case MotionEvent.ACTION_MOVE:
                mRow = row;
                mColumn = column;
                invalidate();
                if (mListener != null)
                    mListener.select_messge((int) (column * cellWidth()), (int) (row * cellHeight()),
                            mStartRow, mStartColumn, row, column);
                break;
            // Lifting the finger keeps the mark; only the owner's later call applies it or drops
            // it.
            case MotionEvent.ACTION_UP:
                if (mListener != null)
                    mListener.select_end();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDefaultModeData();
                break;
        }
        // Consuming every event, the down included, is what makes the move and up events arrive.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth(), h = cellHeight();
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                // A marked cell is drawn yellow whatever its mode.
                boolean marked = mStartRow >= 0
                        && r >= Math.min(mStartRow, mRow) && r <= Math.max(mStartRow, mRow)
                        && c >= Math.min(mStartColumn, mColumn) && c <= Math.max(mStartColumn, mColumn);
                int mode = mModeSelect[r][c];
                mPaint.setColor(marked ? Color.YELLOW : MODE_COLORS[mode >= 0 && mode < 3 ? mode : 0]);
                canvas.drawRect(c * w + 1, r * h + 1, (c + 1) * w - 1, (r + 1) * h - 1, mPaint);
            }
        }
    }
}
