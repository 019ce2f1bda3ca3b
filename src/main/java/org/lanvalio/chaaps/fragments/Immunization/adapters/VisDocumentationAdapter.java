/*
 * Lists VIS documentation entries by title, and each row has a cross icon that removes its entry
 * after a confirmation dialog. The adapter edits the caller's list in place. On confirm it removes
 * the entry, redraws all rows and hands that same list to CrossClickedListener.onDelete.
 * getDataList also returns that list, so the adapter and its owner share one set of items.
 */
package org.lanvalio.chaaps.fragments.Immunization.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationSettingsModel;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class VisDocumentationAdapter extends RecyclerView.Adapter<VisDocumentationAdapter.RowViewHolder> {

    private ArrayList<ImmunizationSettingsModel.VisDocumentationModel> dataList;
    private FragmentActivity mContext;
    private CrossClickedListener mCrossClickedListener;

    public VisDocumentationAdapter(FragmentActivity mContext, ArrayList<ImmunizationSettingsModel.VisDocumentationModel> dataList, CrossClickedListener mCrossClickedListener) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.mCrossClickedListener = mCrossClickedListener;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.add_vis_doc_list_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        ImmunizationSettingsModel.VisDocumentationModel mVisDocumentationModel = dataList.get(position);
        holder.titleTv.setText(mVisDocumentationModel.title);


        // A new listener is made on every bind and captures the model bound now, so the removal
        // hits the right entry even after other rows shift position.
        holder.imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, positiveBtn -> {
                    if (positiveBtn == DialogUtil.CONFIRM_YES) {
                        // Runs only when the user confirms. remove(Object) drops the first element
                        // equal to this model, so it does not depend on the holder's position. The
                        // listener hears about the change only after the list has been changed and
                        // redrawn.
                        dataList.remove(mVisDocumentationModel);
                        notifyDataSetChanged();
                        if (mCrossClickedListener != null)
                            mCrossClickedListener.onDelete(dataList);

                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        ImageView imgCross;

        public RowViewHolder(View itemView) {
            super(itemView);
            titleTv = ListItemUtil.getTV(itemView, R.id.tv_title);
            imgCross = ListItemUtil.getImgV(itemView, R.id.img_cross);
        }
    }

    public ArrayList<ImmunizationSettingsModel.VisDocumentationModel> getDataList() {
        return dataList;
    }


    /**
     * Receives the list after an entry has been removed. A null listener simply skips this notice.
     */
    public interface CrossClickedListener {
        void onDelete(ArrayList<?> list);
    }
}
