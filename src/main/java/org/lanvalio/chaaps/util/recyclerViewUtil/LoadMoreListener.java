/*
 * Base class for load-more callbacks on an IRecyclerView. It keeps a loading status and uses
 * pagination metadata to decide whether more pages exist. Subclasses implement the load callback
 * and must call dataLoaded after each page arrives. canLoadData then blocks a new request while a
 * load is running or after the last page.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

import android.view.View;

import org.lanvalio.chaaps.util.PaginationMetaModel;
import org.lanvalio.chaaps.util.recyclerViewUtil.irecyclerview.IRecyclerView;
import org.lanvalio.chaaps.util.recyclerViewUtil.irecyclerview.OnLoadMoreListener;

public abstract class LoadMoreListener implements OnLoadMoreListener {

    public static int STATUS_IDLE = 0;
    public static int STATUS_LOADING = 1;
    public static int STATUS_LOADED = 2;
    public static int STATUS_NO_MORE_DATA = 3;

    private PaginationMetaModel mPagination;
    protected IRecyclerView mRecyclerView;

    protected int mLoadingStatus = STATUS_IDLE;

    public LoadMoreListener() {
    }

    protected LoadMoreListener(IRecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("You must pass a non-null instance of IRecyclerView");
        }
        mRecyclerView = recyclerView;
    }

    protected void startLoading() {
        mRecyclerView.getLoadMoreFooterView().setVisibility(View.VISIBLE);
        mRecyclerView.setLoadMoreEnabled(true);
    }

    protected void stopLoading() {
        mRecyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
        mRecyclerView.setLoadMoreEnabled(false);
        mLoadingStatus = STATUS_NO_MORE_DATA;
    }

    public void dataLoaded(PaginationMetaModel md) {
        mPagination = md;
        // Example: page "2", limit 10, count 25 gives 20 < 25, so more pages remain and the status
        // goes back to idle. With count 20, the footer is hidden and loading ends. An empty list
        // also ends loading. Integer.parseInt throws if page is not a whole number.
        if (mRecyclerView.getChildCount() == 0 || (!(Integer.parseInt(mPagination.page) * mPagination.limit < mPagination.count))) {
            mLoadingStatus = STATUS_NO_MORE_DATA;
            mRecyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
        } else {
            mLoadingStatus = STATUS_IDLE;
        }
    }

    public boolean canLoadData() {
        return mLoadingStatus != STATUS_NO_MORE_DATA && mLoadingStatus != STATUS_LOADING;
    }

}
