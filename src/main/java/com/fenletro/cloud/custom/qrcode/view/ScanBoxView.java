package com.fenletro.cloud.custom.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The square a code should be held in, drawn over the camera preview with the rest dimmed.
 * webviewHeight is the distance from the top of the view to the bottom of the square, so a
 * page laid out below the square gets the view's height less this.
 */
public class ScanBoxView extends View {
    public int webviewHeight = 0;
    private final Rect mBox = new Rect();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScanBoxView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2, top = Math.max(0, (h - side) / 4);
        mBox.set(left, top, left + side, top + side);
        webviewHeight = mBox.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x60000000);
        canvas.drawRect(0, 0, getWidth(), mBox.top, mPaint);
        canvas.drawRect(0, mBox.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, mBox.top, mBox.left, mBox.bottom, mPaint);
        canvas.drawRect(mBox.right, mBox.top, getWidth(), mBox.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.GREEN);
        canvas.drawRect(mBox, mPaint);
    }
}
