package com.fenletro.cloud.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView with a load-more footer. While load-more is enabled, scrolling to the last row (or
 * tapping the footer) shows a spinner in the footer and calls onLoadMore once; stopLoadMore() or
 * setPullLoadEnable() hides the spinner and allows the next one.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private final LinearLayout mFooter;
    private final ProgressBar mFooterProgress;
    private boolean mPullLoadEnable;
    private boolean mLoading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = new LinearLayout(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooterProgress = new ProgressBar(context);
        mFooter.addView(mFooterProgress);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooter.setVisibility(GONE);
        addFooterView(mFooter, null, false);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // also ends a load in progress: callers re-enable after each page arrives
        mLoading = false;
        mFooterProgress.setVisibility(INVISIBLE);
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterProgress.setVisibility(INVISIBLE);
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading)
            return;
        mLoading = true;
        mFooterProgress.setVisibility(VISIBLE);
        if (mListener != null)
            mListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getFirstVisiblePosition() > 0)
            startLoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
