/*
 * Called by IRecyclerView when a downward scroll reaches the end of the list.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil.irecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
