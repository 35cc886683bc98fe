/*
 * Draws from the view's current size on every pass. setBatteryPercent clamps and stores the level,
 * then invalidate leads to onDraw. onDraw draws a white outline, a cap in the right tenth of the
 * width, and a fill whose width scales with the level.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery outline with a cap, filled to the given percentage (red below 20 %).
 */
public class BatteryView extends View {
    private float mPercent = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param percent 0 to 100 */
    public void setBatteryPercent(float percent) {
        // Out-of-range values are clamped: 130 becomes 100 and -5 becomes 0.
        mPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The outline is a tenth of the height thick, but never thinner than 1 px.
        float stroke = Math.max(1, h / 10);
        float cap = w / 10;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, w - cap - stroke / 2, h - stroke / 2, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // The cap covers the middle half of the height at the right edge.
        canvas.drawRect(w - cap, h / 4, w, h * 3 / 4, mPaint);
        mPaint.setColor(mPercent < 20 ? Color.RED : Color.GREEN);
        float inner = w - cap - 2 * stroke;
        // For example, w 100 and h 40 give stroke 4, cap 10 and inner 82; at 50 % the fill runs
        // from x 4 to 45.
        canvas.drawRect(stroke, stroke, stroke + inner * mPercent / 100, h - stroke, mPaint);
    }
}
