package org.lanvalio.chaaps.util.refreshUtil;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;

/**
 * Pull-to-refresh helpers over SwipeRefreshLayout. Every method accepts a null layout.
 */
public class RefreshLayoutUtil {

    /**
     * Looks up the layout with the common id swipeViewLayout.
     */
    public static SwipeRefreshLayout getSwipeRefreshLayout(AQuery aQuery) {
        return getSwipeRefreshLayout(aQuery, R.id.swipeViewLayout);
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(AQuery aQuery, int layoutId) {
        return (SwipeRefreshLayout) aQuery.id(layoutId).getView();
    }

    public static void setOnRefreshListener(SwipeRefreshLayout swipeRefreshLayout, final OnRefreshListener listener) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(listener == null ? null : listener::onRefresh);
        }
    }

    /**
     * The pull starts a refresh only while the given list is scrolled to its top, wherever the
     * list sits inside the layout.
     */
    public static void setRefreshScrollListener(final View scrollView, SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null && scrollView != null) {
            swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> scrollView.canScrollVertically(-1));
        }
    }

    public static void setRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    public static void onRefreshFinish(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Stops the spinner and drops the listeners, so the layout no longer holds the fragment.
     * Returns null for the caller to store.
     */
    public static SwipeRefreshLayout clearSwipe(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout.setOnChildScrollUpCallback(null);
            swipeRefreshLayout.clearAnimation();
        }
        return null;
    }
}
