/*
 * Shows the precautions selected for a vaccine order, schedule or administration, each with its
 * title, optional effective start and end dates, and a cross that removes it. The adapter fills
 * the setViewHolder and onBindData hooks of the base RecyclerViewAdapter. A removal first asks for
 * confirmation. It then removes the item from the shared model chosen by immunizationType,
 * refreshes the list and tells the OnRemoveItemListener, in that order.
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
import org.lanvalio.chaaps.fragments.Immunization.Util.ImmunizationTypeEnum;
import org.lanvalio.chaaps.fragments.Immunization.models.AdministerVaccineModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationListItemModel;
import org.lanvalio.chaaps.fragments.Immunization.models.OrderVaccineModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ScheduleVaccineModel;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;

import static org.lanvalio.chaaps.util.DateTimeUtil.getDisplayDateF;
import static org.lanvalio.chaaps.util.TextUtils.getDiffFontNoNA;
import static org.lanvalio.chaaps.util.TextUtils.isValidValues;

public class PrecautionsRvAdapter extends RecyclerViewAdapter<ContraindicationListItemModel> {

    /**
     * Message shown in the confirmation dialog before a precaution is removed.
     */
    public final static String REMOVE_MSG = "Are you sure you want to remove";

    private FragmentActivity mContext;
    private ArrayList<ContraindicationListItemModel> dataList;

    /**
     * Chooses which shared vaccine model removeItem edits; it is fixed at construction.
     */
    private final ImmunizationTypeEnum immunizationType;

    private OnRemoveItemListener mOnRemoveItemListener;

    /**
     * Called after a confirmed removal, once the item has left the model and the list has been
     * refreshed.
     */
    public interface OnRemoveItemListener {
        void onRemove(ContraindicationListItemModel item);
    }

    public PrecautionsRvAdapter(FragmentActivity context, ImmunizationTypeEnum immunizationType, ArrayList<ContraindicationListItemModel> dataList, OnRemoveItemListener onRemoveItemListener) {
        // The same list is passed to the base class and also kept here.
        super(dataList);
        this.mContext = context;
        this.dataList = dataList;
        this.immunizationType = immunizationType;
        this.mOnRemoveItemListener = onRemoveItemListener;
    }

    @Override
    public SelectedPrecautionsHolder setViewHolder(ViewGroup parent) {
        return new SelectedPrecautionsHolder(ListItemUtil.getInflatedLayout(mContext, R.layout.precautions_selected_item, parent));
    }

    @Override
    public void onBindData(RecyclerView.ViewHolder holder, ContraindicationListItemModel item) {
        SelectedPrecautionsHolder precautionsHolder = (SelectedPrecautionsHolder) holder;
        precautionsHolder.titleTv.setText(item.getTitle());
        String text = "";

        // Both date rows are hidden first and shown only when a valid date exists, because a
        // recycled holder may still show the dates of a previous item.
        precautionsHolder.startDateTv.setVisibility(View.GONE);
        if (isValidValues(item.getStart())) {
            precautionsHolder.startDateTv.setVisibility(View.VISIBLE);
            text = "Effective Start";
            // getDiffFontNoNA combines the label and the formatted date into one text.
            precautionsHolder.startDateTv.setText(getDiffFontNoNA(text, getDisplayDateF(item.getStart())));
        }

        precautionsHolder.endDateTv.setVisibility(View.GONE);
        if (isValidValues(item.getEnd())) {
            precautionsHolder.endDateTv.setVisibility(View.VISIBLE);
            text = "Effective End";
            precautionsHolder.endDateTv.setText(getDiffFontNoNA(text, getDisplayDateF(item.getEnd())));
        }


        // A new listener is set on each bind, so a click always acts on the item currently bound
        // to this row.
        precautionsHolder.imgCross.setOnClickListener(v -> {
            DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, REMOVE_MSG, confirmationAlertDialogModel -> {
                if (DialogUtil.isAccept(confirmationAlertDialogModel)) {
                    // Removal happens only when the dialog reports acceptance; declining leaves
                    // both the item and the listener untouched.
                    removeItem(item);
                    if (mOnRemoveItemListener != null) mOnRemoveItemListener.onRemove(item);
                }
            });
        });
    }

    private void removeItem(ContraindicationListItemModel item) {
        // Any other immunization type matches no case, so nothing is removed, yet the list is
        // still refreshed.
        switch (immunizationType) {
            case ORDER:
                OrderVaccineModel.getInstance().removePrecaution(item);
                break;
            case SCHEDULE:
                ScheduleVaccineModel.getInstance().removePrecaution(item);
                break;
            case ADMINISTER:
                AdministerVaccineModel.getInstance().removePrecaution(item);
                break;
        }
        // Redraws every row so the display follows the change made to the model.
        notifyDataSetChanged();
    }

    /**
     * Holds the title, the two date rows and the cross icon of one precaution row.
     */
    class SelectedPrecautionsHolder extends RecyclerView.ViewHolder {
        TextView titleTv, startDateTv, endDateTv;
        ImageView imgCross;

        public SelectedPrecautionsHolder(@NonNull View view) {
            super(view);
            titleTv = ListItemUtil.getTV(view, R.id.tv_title);
            startDateTv = ListItemUtil.getTV(view, R.id.tv_start_date);
            endDateTv = ListItemUtil.getTV(view, R.id.tv_end_date);
            imgCross = ListItemUtil.getImgV(view, R.id.img_cross);
        }
    }
}
