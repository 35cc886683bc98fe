/*
 * Handles overscroll in onTouchEvent by moving the first child instead of scrolling. It tracks the
 * last Y. When a move pulls down at the top or up at the bottom, it shifts the child's
 * translationY and consumes the event. On release it animates the translation back to 0 over 300
 * ms. All other touches go to ScrollView.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content follows a drag past either end by half the distance and springs
 * back when released.
 */
public class BounceScrollView extends ScrollView {
    private float mLastY;
    private boolean mDragging;

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // With no child there is nothing to translate, so plain ScrollView handling is used.
        if (child == null)
            return super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The change since the previous event, not since the down; it is positive when the
                // finger moves down.
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                boolean atTop = getScrollY() == 0;
                // At or past the bottom once scrollY reaches the child's height minus this view's
                // height.
                boolean atBottom = getScrollY() >= child.getHeight() - getHeight();
                if (mDragging || (atTop && dy > 0) || (atBottom && dy < 0)) {
                    mDragging = true;
                    // For example, a 40 px downward move adds 20 px of translation.
                    float t = child.getTranslationY() + dy / 2;
                    // Dragging back across 0 ends the overscroll: the translation resets and the
                    // move falls through to normal scrolling.
                    if ((atTop && t >= 0) || (atBottom && t <= 0)) {
                        child.setTranslationY(t);
                        return true;
                    }
                    child.setTranslationY(0);
                    mDragging = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The up is consumed so ScrollView does not also fling.
                    child.animate().translationY(0).setDuration(300).start();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
