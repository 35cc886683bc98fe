/*
 * Draws a 270-degree arc whose start angle comes from the uptime clock. While the view is visible
 * it schedules the next redraw 40 ms later, so the arc turns once per second at about 25 frames a
 * second.
 */
package com.fenletro.cloud.custom.view.gifView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator: an arc that turns once a second while the view is shown.
 */
public class GifView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the shorter side, and the radius is cut by a whole stroke width
        // to keep the arc inside the view.
        float stroke = size / 10;
        mPaint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        // Milliseconds within the current second map to degrees: 250 ms gives 90.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(mOval, start, 270, false, mPaint);
        if (getVisibility() == VISIBLE)
            postInvalidateDelayed(40);
    }
}
