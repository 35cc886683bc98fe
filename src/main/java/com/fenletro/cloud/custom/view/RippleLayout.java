/*
 * Runs a repeating 3-second animation whose value, from 0 to 1, is stored as the phase and
 * triggers a redraw. onDraw turns that phase into three rings a third of a cycle apart. Each ring
 * grows from the centre to half the shorter side while its alpha falls to 0. A null animator means
 * the animation is stopped, and onDraw then draws nothing extra.
 */
package com.fenletro.cloud.custom.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that draws rings spreading out from its centre and fading, behind its children, while
 * the ripple animation runs.
 */
public class RippleLayout extends RelativeLayout {
    private static final int RINGS = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase;

    public RippleLayout(Context context) {
        this(context, null);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout skips its own onDraw unless this is cleared.
        setWillNotDraw(false);
        mPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
    }

    public void startRippleAnimation() {
        // A second start call is ignored while an animation runs.
        if (mAnimator != null)
            return;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(3000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null)
            return;
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // At phase 0.5 the rings sit at 0.5, 0.83 and 0.17 of the radius, with alpha 127, 42
            // and 212.
            float f = (mPhase + (float) i / RINGS) % 1f;
            mPaint.setAlpha((int) (255 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, mPaint);
        }
    }
}
