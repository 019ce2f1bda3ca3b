/*
 * Static helpers that find the customRecyclerView in a screen or container through AQuery and
 * configure it. They set linear, grid or sticky-header grid layout managers and dividers, show or
 * hide an optional floating add button, add footer and load-more views to an IRecyclerView, and
 * run scroll-driven load-more with swipe-refresh gating. The class has no fields, so no state is
 * kept between calls. clearRv undoes the observer and listener wiring when a list is discarded.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.PaginationMetaModel;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.navDrawer.NavListDividerItemDecoration;
import org.lanvalio.chaaps.util.recyclerViewUtil.irecyclerview.IRecyclerView;
import org.lanvalio.chaaps.util.stickeyHeader.StickyHeaderGridLayoutManager;

/**
 * RecyclerViewUtil:
 * Helps in using Recycler View all over the app with minimal functionalities
 */
public class RecyclerViewUtil {

    public static RecyclerView getRecyclerViewWithEmptyView(final AQuery aQuery) {
        // The AQuery root must contain customRecyclerView; if it does not, the view is null and
        // the next call throws.
        RecyclerView mRecyclerView = (RecyclerView) aQuery.id(R.id.customRecyclerView).getView();
        mRecyclerView.setHasFixedSize(true);
        return mRecyclerView;
    }

    public static RecyclerView getRecyclerViewWithEmptyView(final AQuery aQuery, int containerId) {
        final View CONTAINER_VIEW = aQuery.id(containerId).getView();
        RecyclerView mRecyclerView = null;
        // Only the container is null-checked, so the container itself must hold
        // customRecyclerView.
        if (CONTAINER_VIEW != null) {
            mRecyclerView = CONTAINER_VIEW.findViewById(R.id.customRecyclerView);
            mRecyclerView.setHasFixedSize(true);
        }
        return mRecyclerView;
    }

    private static void setRecyclerPadding(AQuery aq, RecyclerView rv) {
        // These are fixed pixel padding values. Turning clipping off lets items scroll through the
        // padded edges. This is applied only in the HIDE_BTN branches below.
        rv.setPadding(3, 3, 3, 5);
        rv.setClipToPadding(false);
    }

    public static RecyclerView getRecyclerViewWithFloatingButton(final AQuery aQuery, FloatBtnEnum showHideButton) {
        // Container id 0 means the whole AQuery root is searched.
        return getRecyclerViewWithFloatingButton(aQuery, 0, showHideButton);
    }

    /**
     * Same as getRecyclerViewWithFloatingButton, with the RecyclerView height set to match its parent.
     */
    public static RecyclerView getRVHeightMatchFloatingButton(final AQuery aQuery, FloatBtnEnum showHideButton) {
        RecyclerView rvReturn = getRecyclerViewWithFloatingButton(aQuery, 0, showHideButton);
        ViewGroup.LayoutParams rvLayoutParams = rvReturn.getLayoutParams();
        // Changes the existing layout params object in place without calling setLayoutParams, so
        // the view must already have params.
        rvLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return rvReturn;
    }

    public static RecyclerView getRecyclerViewWithFloatingButton(final AQuery aQuery, int containerId, FloatBtnEnum showHideButton) {
        final AQuery AQ;

        // A non-zero id limits every lookup, including the one for the floating button, to that
        // container. A zero id uses the caller's AQuery as it is.
        if (containerId != 0) {
            final View CONTAINER_VIEW = aQuery.id(containerId).getView();
            AQ = new AQuery(CONTAINER_VIEW);
        } else {
            AQ = aQuery;
        }

        RecyclerView mRecyclerView = (RecyclerView) AQ.id(R.id.customRecyclerView).getView();
        mRecyclerView.setHasFixedSize(true);

        // The button is optional in the layout; without it, neither visibility nor padding
        // changes. Only SHOW_BTN and HIDE_BTN are handled, and hiding also pads the list.
        if (AQ.id(R.id.addFloatingBtn).isExist()) {
            switch (showHideButton) {
                case SHOW_BTN:
                    AQ.id(R.id.addFloatingBtn).visible();
                    break;
                case HIDE_BTN:
                    AQ.id(R.id.addFloatingBtn).gone();
                    setRecyclerPadding(AQ, mRecyclerView);
                    break;
            }
        }

        return mRecyclerView;
    }

    public static IRecyclerView getIRecyclerViewWithFloatingButton(final AQuery aQuery, FloatBtnEnum showHideButton) {
        // Works like the RecyclerView variant, with no container scoping. The view must be an
        // IRecyclerView or the cast throws ClassCastException.
        IRecyclerView mRecyclerView = (IRecyclerView) aQuery.id(R.id.customRecyclerView).getView();
        mRecyclerView.setHasFixedSize(true);
        if (aQuery.id(R.id.addFloatingBtn).isExist()) {
            switch (showHideButton) {
                case SHOW_BTN:
                    aQuery.id(R.id.addFloatingBtn).visible();
                    break;
                case HIDE_BTN:
                    aQuery.id(R.id.addFloatingBtn).gone();
                    setRecyclerPadding(aQuery, mRecyclerView);
                    break;
            }
        }
        return mRecyclerView;
    }

    public static void setRecyclerSetting(final FragmentActivity activity, final RecyclerView mRecyclerView) {
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);

            if (mRecyclerView.getLayoutManager() != null)
                mRecyclerView.getLayoutManager().setItemPrefetchEnabled(false);

            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setHasFixedSize(false);

            // The divider is added only when the view has no decorations yet, so repeated calls do
            // not stack dividers. Any decoration already present also stops it from being added.
            if (mRecyclerView.getItemDecorationCount() == 0)
                mRecyclerView.addItemDecoration(new NavListDividerItemDecoration(activity));
        }
    }

    /**
     * rowWeight is the span count, meaning the number of columns per row in this vertical grid.
     * Unlike the linear setup, there is no null check and no divider.
     */
    public static void setRecyclerSettingGrid(final FragmentActivity activity, final RecyclerView mRecyclerView, int rowWeight) {
        GridLayoutManager layoutManager = new GridLayoutManager(activity, rowWeight);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);

        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(false);
    }

    /**
     * Same as setRecyclerSetting but without the divider decoration.
     */
    public static void setRecyclerSettingNoDivider(final FragmentActivity activity, final RecyclerView mRecyclerView) {
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);

            if (mRecyclerView.getLayoutManager() != null)
                mRecyclerView.getLayoutManager().setItemPrefetchEnabled(false);

            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setHasFixedSize(false);
        }
    }

    public static void setRecyclerSettingWithFooter(final FragmentActivity activity, final IRecyclerView mRecyclerView) {
        if (mRecyclerView != null) {
            LayoutInflater inflater = LayoutUtil.getLayoutInflater(activity);
            // The footer is inflated with a null parent, so the XML root's layout params are
            // ignored. Its minimum height is 12 percent as converted by ViewScaler, which keeps
            // blank space below the last item.
            View footerView = inflater.inflate(R.layout.footer_empty_view, null);
            ViewScaler vs = new ViewScaler(activity);
            footerView.setMinimumHeight(vs.getPixelsFromPercentageOfHeight(12));
            mRecyclerView.addFooterView(footerView);
        }
    }

    /**
     * Does nothing if either argument is null. The LoadMoreListener should wrap this same
     * IRecyclerView, because its startLoading and stopLoading toggle the footer set here.
     */
    public static void setRecyclerSettingWithLoadMore(final FragmentActivity activity, final IRecyclerView mRecyclerView, LoadMoreListener loadMoreListener) {
        if (activity != null && mRecyclerView != null) {
            LayoutInflater inflater = LayoutUtil.getLayoutInflater(activity);
            View loadMoreView = inflater.inflate(R.layout.load_more_footer, null);
            mRecyclerView.setLoadMoreEnabled(true);
            ViewScaler vs = new ViewScaler(activity);
            loadMoreView.setMinimumHeight(vs.getPixelsFromPercentageOfHeight(8));
            mRecyclerView.setLoadMoreFooterView(loadMoreView);
            mRecyclerView.setOnLoadMoreListener(loadMoreListener);
        }
    }

    public static void setLoadMoreListener(final SwipeRefreshLayout swipeRefreshLayout, RecyclerView mRecyclerView, final OnCustomLoadMoreListener loadMoreListener) {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first child's top goes negative once the list scrolls down. So
                // swipe-to-refresh is enabled only while the top row is fully in view, and an
                // empty list counts as at the top.
                int topRowVerticalPosition =
                        (recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);

                // canScrollVertically(1) returns false at the bottom of the list. Requiring dy !=
                // 0 skips layout callbacks that involve no movement. This can fire on every scroll
                // event at the bottom, so the listener has to ignore repeat requests itself.
                if (!recyclerView.canScrollVertically(1) && dy != 0)
                    if (loadMoreListener != null)
                        loadMoreListener.invokeLoadMore();
            }
        });
    }

    /**
     * The area is hidden first and shown again only when the raw int equals SHOW_BTN's ordinal;
     * any other value leaves it hidden.
     */
    public static void showLoadMoreProgress(final AQuery aQuery, int loadTypeStart) {
        aQuery.id(R.id.ltRootLoadMore).gone();
        if (FloatBtnEnum.SHOW_BTN.ordinal() == loadTypeStart) {
            aQuery.id(R.id.ltRootLoadMore).visible();
        }
    }

    public static void setListTopText(final AQuery aQuery, PaginationMetaModel mPaginationModel) {
        aQuery.id(R.id.listTopTextView).gone();
        // Text is shown only when the metadata is non-null and its count is positive; otherwise
        // the view stays hidden.
        boolean authoriseShowText = PaginationUtil.getInstance().isValidMeta(mPaginationModel) && mPaginationModel.count > 0;
        if (authoriseShowText) {
            aQuery.id(R.id.listTopTextView).text("Total no. of results: " + PaginationUtil.getTotal(mPaginationModel)).visible();
        }
    }

    /**
     * Hides the load-more area unconditionally, the same result as showLoadMoreProgress with a
     * non-matching type.
     */
    public static void stopLoadMoreView(final AQuery aQuery) {
        aQuery.id(R.id.ltRootLoadMore).gone();
    }

    public static void setFloatingListener(final AQuery aQuery, final OnFloatingListener floatingListener) {
        if (aQuery.id(R.id.addFloatingBtn).isExist()) {
            // The lambda checks the listener again, so with a null listener a click does nothing
            // instead of throwing.
            aQuery.id(R.id.addFloatingBtn).clicked(v -> {
                if (floatingListener != null) floatingListener.onClick(v);
            });
        }
    }

    public static void setStickySetting(final RecyclerView mRecyclerView, boolean showDivider) {
        // This is a fixed three-column grid. With dividers shown, each item spans all three
        // columns, giving one item per row; otherwise each item takes one column, so three share a
        // row.
        StickyHeaderGridLayoutManager gridLayoutManager = new StickyHeaderGridLayoutManager(3);
        gridLayoutManager.setSpanSizeLookup(new StickyHeaderGridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int section, int position) {
                return showDivider ? 3 : 1;
            }
        });

        if (mRecyclerView != null) {
            // Skips the remove animation: dispatchRemoveFinished reports the removal as done at
            // once, and returning false means nothing is left to run.
            mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
                @Override
                public boolean animateRemove(RecyclerView.ViewHolder holder) {
                    dispatchRemoveFinished(holder);
                    return false;
                }
            });

            // There is no decoration-count check here, so each call with showDivider adds another
            // divider. The layout manager is attached only when the view is non-null.
            if (showDivider) mRecyclerView.addItemDecoration(new NavListDividerItemDecoration(mRecyclerView.getContext()));
            mRecyclerView.setLayoutManager(gridLayoutManager);

        }
    }

    /**
     * Unregisters the view's observers and removes its load-more listener.
     */
    public static void clearRv(IRecyclerView mRecyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.unregisterObservers();
            mRecyclerView.setOnLoadMoreListener(null);
        }
    }
}
