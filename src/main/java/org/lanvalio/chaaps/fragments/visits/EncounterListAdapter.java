/*
 * Binds the patient's encounter list into RecyclerView rows. Each row shows a title, visit reason,
 * encounter type, provider, facility and a reformatted visit date, plus a status badge and an
 * eSuperBill badge whose look comes from EncounterUtil. A tap hands the row's EncounterData to the
 * single OnCustomClickListener set through setOnItemClickListener.
 */
package org.lanvalio.chaaps.fragments.visits;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.visits.models.EncountersListModel;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class EncounterListAdapter extends RecyclerView.Adapter<EncounterListAdapter.RowViewHolder> {
    private final FragmentActivity mContext;
    /**
     * The caller's list instance is kept as is. Later changes to it reach the screen only when
     * RecyclerView is notified or the adapter is replaced.
     */
    private final ArrayList<EncountersListModel.EncounterData> dataList;
    /**
     * Read at click time, so a listener set after rows are bound still receives their clicks.
     */
    private OnCustomClickListener mItemClickListener;

    public EncounterListAdapter(FragmentActivity context, ArrayList<EncountersListModel.EncounterData> templateModels) {
        this.dataList = templateModels;
        this.mContext = context;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.case_encounter_list_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        // Guards binding when the list is not valid; rows then keep whatever their views last
        // showed.
        if (!ListUtil.isValidList(dataList))
            return;

        EncountersListModel.EncounterData data = dataList.get(position);
        if (data == null)
            return;

        // Title fallback: the formatted templateTitle if present, otherwise the type in upper
        // case. With no template title and type "office visit", the title is "OFFICE VISIT".
        String notesTitle = "";
        if (TextUtils.isTextValid(data.templateTitle)) {
            notesTitle = TextUtils.getFormatText(data.templateTitle);
        }
        if (!TextUtils.isTextValid(notesTitle)) {
            notesTitle = TextUtils.getValidText(data.type).toUpperCase();
        }

        // This branch only makes the title visible; it never hides it.
        if (TextUtils.isValidValues(notesTitle)) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(notesTitle);
        }

        // Each label is paired with its value through getDifferentFontText, so label and value can
        // be styled apart.
        holder.tvVisitReason.setText(TextUtils.getDifferentFontText("Visit Reason: ", data.visitReasonTitle));
        holder.tvType.setText(TextUtils.getDifferentFontText("Encounter Type: ", data.encounterTypeTitle));
        holder.tvProvider.setText(TextUtils.getDifferentFontText("Provider: ", data.providerName));
        holder.tvReferring.setText(TextUtils.getDifferentFontText("Facility: ", data.getLocationString()));

        // The server date in "yyyy-MM-dd HH:mm:ss" form is re-shown as "MM/dd/yyyy h:mm a", with
        // getFormatTextNA giving the text used when the date cannot be shown.
        holder.tvVisitDate.setText("Visit Date - " + TextUtils.getFormatTextNA(Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", data.date)));

        String encStatus = TextUtils.getFormatText(data.status);
        // Hidden first so a recycled row shows no old badge when this encounter has no status.
        holder.tvStatus.setVisibility(View.GONE);
        if (!encStatus.isEmpty()) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            // A deleted flag wins over the status: the badge reads "Deleted" in red whatever the
            // status text says.
            if (!TextUtils.isNotPositiveInt(data.deleted)) {
                holder.tvStatus.setText(TextUtils.makeFirstLetterCapital(EncounterUtil.DELETED));
                EncounterUtil.setStatusAppearance(holder.tvStatus, R.drawable.enc_delete_bg, R.color.red);
            } else {
                holder.tvStatus.setText(TextUtils.makeFirstLetterCapital(encStatus));
                // Orange is the default look, overridden for signed (cyan) or charged (gray); any
                // other status, such as draft, stays orange.
                EncounterUtil.setStatusAppearance(holder.tvStatus, R.drawable.bill_draft_bg, R.color.orange);
                if (encStatus.equalsIgnoreCase(EncounterUtil.SIGNED)) {
                    EncounterUtil.setStatusAppearance(holder.tvStatus, R.drawable.bill_signed_bg, R.color.cyan_dark);
                } else if (encStatus.equalsIgnoreCase(EncounterUtil.CHARGED)) {
                    EncounterUtil.setStatusAppearance(holder.tvStatus, R.drawable.bill_charged_bg, R.color.gray_1);
                }
            }
        }

        // true makes the bill badge show the fixed label "eSuperBill" instead of the raw bill
        // status.
        EncounterUtil.populateBillStatus(holder.tvESuperBillStatus, data, true);

        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(data);
            }
        });
    }

    public void setOnItemClickListener(OnCustomClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Looks up every row view once, when the holder is created.
     */
    static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvType;
        TextView tvProvider;
        TextView tvStatus;
        TextView tvReferring;
        TextView tvVisitDate;
        TextView tvVisitReason;
        TextView tvESuperBillStatus;

        RowViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = ListItemUtil.getTV(itemView, R.id.tvEncounterTitle);
            tvVisitReason = ListItemUtil.getTV(itemView, R.id.tvVisitReason);
            tvESuperBillStatus = ListItemUtil.getTV(itemView, R.id.tvESuperBillStatus);
            tvType = ListItemUtil.getTV(itemView, R.id.tvCaseType);
            tvProvider = ListItemUtil.getTV(itemView, R.id.tvCaseRenderProvider);
            tvStatus = ListItemUtil.getTV(itemView, R.id.tvEncStatus);
            tvReferring = ListItemUtil.getTV(itemView, R.id.tvCaseReferringProvider);
            tvVisitDate = ListItemUtil.getTV(itemView, R.id.tvCaseOpenDate);
        }
    }
}
