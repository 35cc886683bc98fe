/*
 * Lays out tabs left to right, each as wide as its text plus left and right padding, and uses the
 * same widths to measure, draw and hit-test. The setters only store values. commit applies the
 * background and asks for a new layout and a redraw, so it belongs after the other setters. A tap
 * is resolved on finger up, and the listener hears only of a change to a different tab.
 */
package com.fenletro.cloud.eyemedia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of text tabs, one of them selected. It is set up builder-style (color, textSize, padding,
 * text, listener, then commit) and reports the index of a tapped tab to the listener.
 */
public class IndicatorView extends View {
    public interface OnIndicatorChangedListener {
        void onChanged(int selected);
    }

    private String[] mTexts = new String[0];
    private int mTextColor, mSelectedColor, mBackgroundColor;
    private int[] mPadding = new int[4];
    private int mSelected;
    private OnIndicatorChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text colour, selected tab colour and background colour. */
    public void color(int textColor, int selectedColor, int backgroundColor) {
        mTextColor = textColor;
        mSelectedColor = selectedColor;
        mBackgroundColor = backgroundColor;
    }

    /** Text size in pixels. */
    public void textSize(int size) {
        mPaint.setTextSize(size);
    }

    /** Left, top, right and bottom padding of each tab in pixels. */
    public void padding(int[] padding) {
        mPadding = padding;
    }

    public void text(String[] texts) {
        mTexts = texts;
    }

    public void listener(OnIndicatorChangedListener listener) {
        mListener = listener;
    }

    /**
     * Redraws but does not call the listener; only taps do that.
     */
    public void setSelected(int selected) {
        mSelected = selected;
        invalidate();
    }

    public void commit() {
        setBackgroundColor(mBackgroundColor);
        requestLayout();
        invalidate();
    }

    private float tabWidth(int i) {
        return mPadding[0] + mPaint.measureText(mTexts[i]) + mPadding[2];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < mTexts.length; i++)
            width += tabWidth(i);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Height is the font's ascent-to-descent span plus top and bottom padding; resolveSize
        // then fits both sizes to the parent's limits.
        float height = mPadding[1] + fm.descent - fm.ascent + mPadding[3];
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = 0;
        // Ascent is negative, so subtracting it moves the baseline down far enough for the tallest
        // glyph to start at the top padding.
        float baseline = mPadding[1] - mPaint.getFontMetrics().ascent;
        for (int i = 0; i < mTexts.length; i++) {
            mPaint.setColor(i == mSelected ? mSelectedColor : mTextColor);
            canvas.drawText(mTexts[i], x + mPadding[0], baseline, mPaint);
            if (i == mSelected)
                canvas.drawRect(x, getHeight() - mPadding[3] / 3f, x + tabWidth(i), getHeight(), mPaint);
            x += tabWidth(i);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = 0;
            for (int i = 0; i < mTexts.length; i++) {
                x += tabWidth(i);
                // Tab widths are summed until the total passes the tap: with widths 80 and 100,
                // x=90 lands in tab 1, and a tap past the last tab selects nothing.
                if (event.getX() < x) {
                    if (i != mSelected) {
                        setSelected(i);
                        if (mListener != null)
                            mListener.onChanged(i);
                    }
                    break;
                }
            }
        }
        // Consuming the down event is what makes the up event arrive.
        return true;
    }
}
