/*
 * Inflates pull_loadmore_layout into itself and wires the SwipeRefreshLayout's pull to
 * SwipeRefreshLayoutOnRefresh. It keeps its own refreshing flag in step with the spinner through
 * setIsRefresh. refresh() redraws the list from the adapter's current data and then clears both
 * the flag and the spinner.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import chat.icloudsoft.userwebchatlib.R;

/**
 * 下拉刷新的列表：SwipeRefreshLayout 里放一个 RecyclerView（R.id.recycler_view）。
 * 下拉由 SwipeRefreshLayoutOnRefresh 调用 refresh()。
 */
public class PullLoadMoreRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final RecyclerView mRecyclerView;
    /**
     * Changes only through setIsRefresh, which also drives the spinner, so the flag and the
     * spinner agree as long as callers go through it.
     */
    private boolean mIsRefresh;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pull_loadmore_layout, this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The refresh listener holds this view, so a pull can call back into refresh().
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutOnRefresh(this));
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }

    /**
     * 同时显示或收起刷新圈
     */
    public void setIsRefresh(boolean isRefresh) {
        mIsRefresh = isRefresh;
        mSwipeRefreshLayout.setRefreshing(isRefresh);
    }

    /**
     * 重新绑定列表数据，然后结束刷新
     */
    public void refresh() {
        // With no adapter set there is nothing to redraw, but the spinner is still stopped.
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        setIsRefresh(false);
    }
}
