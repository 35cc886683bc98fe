/*
 * Rebuilds all children on every layout pass. onLayout moves the current children into mRecycled,
 * measures item 0 once to fix mItemWidth, clamps mOffset, and adds only the items that overlap the
 * view, reusing recycled views through the adapter. Dragging changes mOffset and requests a
 * layout. dispatchTouchEvent records the down point so that onInterceptTouchEvent can take over
 * once horizontal movement passes the touch slop. Adapter changes request a layout through
 * mObserver, and invalidation also resets the scroll position to 0.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;

/**
 * Row of adapter items laid out left to right and scrolled by dragging. Items are taken to be
 * as wide as the first one. getdeltaX()/getdeltaY() give how far the current (or last) touch
 * has moved since it went down, so an item can tell a tap from a drag.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Pixels scrolled from the left edge of item 0; onLayout clamps it to the range 0 to count *
     * mItemWidth - width.
     */
    private int mOffset;
    /**
     * Stays 0 until the first layout measures item 0; setAdapter resets it.
     */
    private int mItemWidth;
    private float mDownX, mDownY, mLastX;
    private int mDeltaX, mDeltaY;
    private final int mTouchSlop;
    /**
     * Children detached at the start of onLayout, offered back to the adapter as convert views,
     * and emptied at the end of each layout.
     */
    private final LinkedList<View> mRecycled = new LinkedList<View>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mOffset = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getdeltaX() {
        return mDeltaX;
    }

    public int getdeltaY() {
        return mDeltaY;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so that its changes no longer relayout this view.
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        mOffset = 0;
        mItemWidth = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Scrolls so the item is at the left edge; before the first layout mItemWidth is 0, so the
        // offset becomes 0.
        mOffset = position * mItemWidth;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++)
            mRecycled.add(getChildAt(i));
        removeAllViewsInLayout();
        if (mAdapter == null || mAdapter.getCount() == 0)
            return;
        int width = right - left, height = bottom - top, count = mAdapter.getCount();
        // Measured once per adapter, with unbounded width, to find the natural item width.
        if (mItemWidth == 0) {
            View first = addItem(0, height);
            // A minimum of 1 keeps the divisions below from dividing by zero.
            mItemWidth = Math.max(1, first.getMeasuredWidth());
            removeViewInLayout(first);
            mRecycled.add(first);
        }
        // For example, 10 items of 100 px in a 350 px view allow at most 650; when the content is
        // narrower than the view the bound goes negative and the max gives 0.
        mOffset = Math.max(0, Math.min(mOffset, count * mItemWidth - width));
        // Starts at the first item overlapping the left edge; an offset of 250 gives pos 2 at x
        // -50.
        for (int pos = mOffset / mItemWidth; pos < count; pos++) {
            int x = pos * mItemWidth - mOffset;
            // Stops at the first item that would begin past the right edge.
            if (x >= width)
                break;
            View child = addItem(pos, height);
            child.layout(x, 0, x + mItemWidth, child.getMeasuredHeight());
        }
        // Recycled views that were not reused are dropped.
        mRecycled.clear();
        invalidate();
    }

    private View addItem(int position, int height) {
        // poll returns null when the list is empty, so the adapter builds a new view.
        View child = mAdapter.getView(position, mRecycled.poll(), this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null)
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // addViewInLayout adds the child without requesting another layout while onLayout is
        // running.
        addViewInLayout(child, -1, lp, true);
        // Exact width once mItemWidth is known; before that the width is unspecified, so the first
        // item reports its natural width.
        child.measure(mItemWidth > 0 ? MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        return child;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down point is recorded here, before children or onInterceptTouchEvent see the event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            mDownY = ev.getY();
        }
        // Updated for every event, so after ACTION_UP these hold the total movement of the
        // gesture.
        mDeltaX = (int) (ev.getX() - mDownX);
        mDeltaY = (int) (ev.getY() - mDownY);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only horizontal travel counts; with a slop of 16, a 20 px sideways move takes the
        // gesture from the children.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(mDeltaX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving the finger right lowers the offset, revealing earlier items.
            mOffset -= (int) (ev.getX() - mLastX);
            requestLayout();
        }
        mLastX = ev.getX();
        // Returning true keeps the event stream coming, so later moves arrive here.
        return true;
    }
}
