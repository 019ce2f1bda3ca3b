/*
 * Callback that RefreshLayoutUtil forwards SwipeRefreshLayout refresh events to.
 */
package org.lanvalio.chaaps.util.refreshUtil;

public interface OnRefreshListener {
    void onRefresh();
}
