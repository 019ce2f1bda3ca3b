/*
 * Makes a GridLayoutManager stretch each section header across the whole row and ask a
 * section-aware SpanSizeLookup for item widths. The position-based lookup installed in the
 * constructor maps every position through the adapter's getSectionAndOffset. The adapter is picked
 * up when the view is attached to a window and again whenever the adapter is swapped.
 */
package org.lanvalio.chaaps.util.stickeyHeader;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical grid for a StickyHeaderGridAdapter: section headers take the full row and the span of
 * each item comes from the section-aware SpanSizeLookup (one span when none is set).
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int section, int position);
    }

    private SpanSizeLookup mSpanSizeLookup;
    private StickyHeaderGridAdapter mAdapter;

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
        super.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Until a StickyHeaderGridAdapter is known, every position takes one span.
                if (mAdapter == null) {
                    return 1;
                }
                int[] location = mAdapter.getSectionAndOffset(position);
                if (location[1] < 0) {
                    return getSpanCount();
                }
                int span = mSpanSizeLookup == null ? 1 : mSpanSizeLookup.getSpanSize(location[0], location[1]);
                // Clamps the custom answer into 1..spanCount: with 3 spans, 5 becomes 3 and 0
                // becomes 1.
                return Math.max(1, Math.min(span, getSpanCount()));
            }
        });
    }

    /**
     * This is an overload taking the nested section-aware type, so the position-based lookup set
     * in the constructor stays installed and simply reads this field.
     */
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    private void setAdapter(RecyclerView.Adapter adapter) {
        // Any other adapter type leaves mAdapter null, which makes every span fall back to 1
        // instead of failing a cast.
        mAdapter = adapter instanceof StickyHeaderGridAdapter ? (StickyHeaderGridAdapter) adapter : null;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setAdapter(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setAdapter(newAdapter);
    }
}
