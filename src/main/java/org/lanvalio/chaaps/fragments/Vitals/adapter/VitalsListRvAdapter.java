/*
 * Each row is inflated from vitals_row_item into a VitalsRowViewHolder. Binding hands the
 * activity, the entry at that position, the holder and the selection flag to VitalsUtil.
 */
package org.lanvalio.chaaps.fragments.Vitals.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.Vitals.models.VitalsListItemModel;
import org.lanvalio.chaaps.fragments.Vitals.util.VitalsUtil;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

/**
 * Binds each vitals entry through VitalsUtil.setVitalsLayoutFromModel. The list is held, not
 * copied, so appending to it and notifying shows the new rows.
 */
public class VitalsListRvAdapter extends RecyclerView.Adapter<VitalsRowViewHolder> {
    private final FragmentActivity mActivity;
    private final ArrayList<VitalsListItemModel> dataList;
    /**
     * Passed unchanged to VitalsUtil on every bind.
     */
    private final boolean isSelectionVisible;

    public VitalsListRvAdapter(FragmentActivity activity, ArrayList<VitalsListItemModel> list, boolean isSelectionVisible) {
        this.mActivity = activity;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing. In that
        // case no list outside the adapter feeds it, so rows can't be added later.
        this.dataList = list != null ? list : new ArrayList<>();
        this.isSelectionVisible = isSelectionVisible;
    }

    @NonNull
    @Override
    public VitalsRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VitalsRowViewHolder(ListItemUtil.getInflatedLayout(mActivity, R.layout.vitals_row_item, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull VitalsRowViewHolder holder, int position) {
        VitalsUtil.setVitalsLayoutFromModel(mActivity, dataList.get(position), holder, isSelectionVisible);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
