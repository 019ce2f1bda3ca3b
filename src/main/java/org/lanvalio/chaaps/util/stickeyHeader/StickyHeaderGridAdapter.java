/*
 * Flattens sections into one RecyclerView list, where each section takes one header row plus
 * getSectionItemCount rows. getSectionAndOffset maps any flat position back to a section and an
 * item index. getItemCount, getItemViewType and onBindViewHolder all go through that mapping, so a
 * subclass only supplies the counts and the per-section create and bind methods. Header rows carry
 * offset -1 and type TYPE_HEADER, and item rows carry TYPE_ITEM.
 */
package org.lanvalio.chaaps.util.stickeyHeader;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of sections: each section is one header row followed by its item rows.
 */
public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    /**
     * Defaults to true for every section unless a subclass overrides it.
     */
    public boolean isSectionHeaderSticky(int sectionIndex) {
        return true;
    }

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int position);

    /**
     * Section of an adapter position and the item index in it, -1 for the section header.
     */
    int[] getSectionAndOffset(int position) {
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            // Example: with item counts 2 and 3, the section sizes are 3 and 4. Position 4 is not
            // inside section 0 (4 >= 3), so it becomes 1 and lands in section 1, giving {1, 0},
            // that section's first item.
            int size = 1 + getSectionItemCount(section);
            if (position < size) {
                // Offset 0 within a section is the header, so position - 1 yields -1 for the
                // header and 0-based indexes for its items.
                return new int[]{section, position - 1};
            }
            position -= size;
        }
        // Reached when position is at or past getItemCount(), which includes every position when
        // there are no sections.
        throw new IndexOutOfBoundsException("No section for position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            count += 1 + getSectionItemCount(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getSectionAndOffset(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both subclass factories receive 0 as their type argument, so only the header/item split
        // reaches them.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] location = getSectionAndOffset(position);
        if (location[1] < 0) {
            // The cast relies on onCreateViewHolder having built a HeaderViewHolder for the header
            // view type at this position.
            onBindHeaderViewHolder((HeaderViewHolder) holder, location[0]);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, location[0], location[1]);
        }
    }
}
