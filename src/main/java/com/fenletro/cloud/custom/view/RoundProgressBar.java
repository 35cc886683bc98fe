/*
 * Draws a grey full circle and, over it, a blue arc that starts at the top and sweeps the clamped
 * progress as a share of 360 degrees.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the progress (0 to 100).
 */
public class RoundProgressBar extends View {
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        // postInvalidate lets progress be set from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        // The radius leaves room for the stroke, which is centred on the circle: a 120 px view
        // gets a 10 px stroke and a 50 px radius.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
    }
}
