package chat.icloudsoft.userwebchatlib.widget;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * This is the SwipeRefreshLayout refresh listener; it starts a refresh unless one is already running
 */

public class SwipeRefreshLayoutOnRefresh implements SwipeRefreshLayout.OnRefreshListener {
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;

    public SwipeRefreshLayoutOnRefresh(PullLoadMoreRecyclerView pullLoadMoreRecyclerView) {
        mPullLoadMoreRecyclerView = pullLoadMoreRecyclerView;
    }

    @Override
    public void onRefresh() {
        // Setting the flag before refresh() turns further pulls into no-ops until the flag is
        // cleared.
        if (!mPullLoadMoreRecyclerView.isRefresh()) {
            mPullLoadMoreRecyclerView.setIsRefresh(true);
            mPullLoadMoreRecyclerView.refresh();
        }
    }
}
