/*
 * Wraps a caller's adapter in an inner WrapperAdapter so that footer rows follow the caller's
 * items: the optional load-more footer first, then the added footers in insertion order.
 * setIAdapter registers an observer that forwards the inner adapter's change notices to the
 * wrapper at the same positions. This works because the inner items always come first. Footer rows
 * get reserved view types at the bottom of the int range and an empty FrameLayout holder, and the
 * footer view is moved into that holder at bind time. onScrolled calls the load-more listener when
 * load-more is enabled and a downward scroll can go no further.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView that shows footer rows after the items of the adapter given to setIAdapter: the
 * load-more footer first, then the added footers. Scrolling down to the end calls the load-more
 * listener while load-more is enabled.
 */
public class IRecyclerView extends RecyclerView {

    /**
     * Reserved view types: load-more is MIN_VALUE and the added footers take MIN_VALUE+1 upward,
     * one each, so the inner adapter must not use types in that range.
     */
    private static final int TYPE_LOAD_MORE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final ArrayList<View> mFooterViews = new ArrayList<>();
    private View mLoadMoreFooterView;
    private boolean mLoadMoreEnabled;
    private OnLoadMoreListener mOnLoadMoreListener;
    private Adapter mIAdapter;
    /**
     * The adapter actually set on this RecyclerView; mIAdapter only supplies the item rows.
     */
    private final WrapperAdapter mWrapperAdapter = new WrapperAdapter();

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mWrapperAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            mWrapperAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is passed on as a full refresh rather than as a moved range.
            mWrapperAdapter.notifyDataSetChanged();
        }
    };

    public IRecyclerView(@NonNull Context context) {
        super(context);
    }

    public IRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIAdapter(Adapter adapter) {
        // Detaches the observer from any previous inner adapter so that adapter no longer notifies
        // the wrapper.
        unregisterObservers();
        mIAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        // The wrapper is set even for a null adapter, and it then shows only the footers.
        setAdapter(mWrapperAdapter);
    }

    public void unregisterObservers() {
        if (mIAdapter != null) {
            mIAdapter.unregisterAdapterDataObserver(mObserver);
            mIAdapter = null;
            // Refreshes so the rows of the detached adapter disappear.
            mWrapperAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View footerView) {
        mFooterViews.add(footerView);
        // Uses a full refresh because footer positions and view types shift.
        mWrapperAdapter.notifyDataSetChanged();
    }

    public void setLoadMoreFooterView(View loadMoreFooterView) {
        mLoadMoreFooterView = loadMoreFooterView;
        mWrapperAdapter.notifyDataSetChanged();
    }

    public View getLoadMoreFooterView() {
        return mLoadMoreFooterView;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Only gates the listener call; the load-more footer stays shown either way and no refresh
        // is made.
        mLoadMoreEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only a downward scroll that reaches the end asks for more; layout passes report dy 0.
        if (dy > 0 && mLoadMoreEnabled && mOnLoadMoreListener != null && !canScrollVertically(1)) {
            // Called on every scroll event that meets the test, so several calls can arrive before
            // the caller turns load-more off.
            mOnLoadMoreListener.onLoadMore();
        }
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {

        private int getInnerCount() {
            return mIAdapter == null ? 0 : mIAdapter.getItemCount();
        }

        /**
         * Index among the footer rows, the load-more footer being index 0 when set.
         */
        private View getFooter(int index) {
            if (mLoadMoreFooterView != null) {
                if (index == 0) return mLoadMoreFooterView;
                index--;
            }
            return mFooterViews.get(index);
        }

        @Override
        public int getItemCount() {
            // Example: 3 items, a load-more footer and 2 added footers give 6 rows.
            return getInnerCount() + (mLoadMoreFooterView != null ? 1 : 0) + mFooterViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            int innerCount = getInnerCount();
            if (position < innerCount) {
                return mIAdapter.getItemViewType(position);
            }
            // Continuing the example, position 3 gives TYPE_LOAD_MORE, 4 gives TYPE_FOOTER and 5
            // gives TYPE_FOOTER + 1; each footer has its own type, so a recycled holder stays with
            // its footer.
            int index = position - innerCount;
            if (mLoadMoreFooterView != null) {
                if (index == 0) return TYPE_LOAD_MORE;
                index--;
            }
            return TYPE_FOOTER + index;
        }

        private boolean isFooterType(int viewType) {
            // True for TYPE_LOAD_MORE and for one type per added footer; with 2 footers that is
            // MIN_VALUE up to MIN_VALUE+2.
            return viewType >= TYPE_LOAD_MORE && viewType < TYPE_FOOTER + mFooterViews.size();
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (isFooterType(viewType)) {
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return new ViewHolder(container) {
                };
            }
            // Item rows are created by the inner adapter, and their holders are later handed back
            // to it unchanged.
            return mIAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Routes through the payload version with an empty list so both bind paths share one
            // body.
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            int innerCount = getInnerCount();
            if (position < innerCount) {
                // Positions below innerCount are the same in both adapters, so no offset is
                // applied.
                mIAdapter.onBindViewHolder(holder, position, payloads);
                return;
            }
            // The footer view moves into this row's container, leaving any container it was in.
            View footer = getFooter(position - innerCount);
            FrameLayout container = (FrameLayout) holder.itemView;
            // Skipped when the footer already sits in this container, as when the same row is
            // bound again.
            if (footer.getParent() != container) {
                // A view can have only one parent, so the addView below would throw if the footer
                // were still attached elsewhere.
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                // Clears whatever footer this container held before.
                container.removeAllViews();
                container.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
