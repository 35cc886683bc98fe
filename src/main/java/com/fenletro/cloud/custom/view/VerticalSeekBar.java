/*
 * Reuses the horizontal SeekBar by swapping width and height while measuring and sizing, and by
 * turning the canvas a quarter turn before drawing. Its own touch handling maps the finger's y to
 * progress. It keeps its own copy of the change listener to report the start and stop of tracking.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar turned upright: the bottom is 0 and the top is the maximum. Dragging reports start,
 * changes and stop to the listener like a normal SeekBar.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped and then swapping the result makes the bar lay out
        // along its height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Repeating the swapped size change makes the superclass place the thumb again for the new
        // progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Rotating by -90 and shifting by the height draws the horizontal bar upright, with its
        // start at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null)
                    mListener.onStartTrackingTouch(this);
                // fall through
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromY(event.getY());
                if (mListener != null)
                    mListener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null)
                    mListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    private void setProgressFromY(float y) {
        // A height of at least 1 avoids dividing by zero before layout. With height 200 and max
        // 100, y=50 gives 100 * (1 - 0.25) = 75, and any y past the bottom is clamped and gives 0.
        int h = Math.max(1, getHeight());
        // setProgress reports the change to the listener
        setProgress((int) (getMax() * (1 - Math.max(0, Math.min(h, y)) / h)));
    }
}
