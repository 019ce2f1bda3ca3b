/*
 * Callback with one no-argument method, invokeLoadMore, returning nothing.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

public interface OnCustomLoadMoreListener {
    void invokeLoadMore();
}
