/*
 * Renders evaluated immunization history records in a RecyclerView, one read-only row per record.
 * onCreateViewHolder inflates the history row through LayoutUtil's inflater. RowViewHolder looks
 * up six TextViews once, and onBindViewHolder fills each with a label followed by the record's
 * matching field via TextUtils.getDifferentFontText.
 */
package org.lanvalio.chaaps.fragments.Immunization.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationHistAndForecastModel;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class ImmunizationHistRvAdapter extends RecyclerView.Adapter<ImmunizationHistRvAdapter.RowViewHolder> {

    private FragmentActivity mContext;
    /**
     * Held by reference and must be non-null, because getItemCount and getItem use it without
     * checks.
     */
    private ArrayList<ImmunizationHistAndForecastModel.EvaluatedImmunizationHistory> dataList;

    public ImmunizationHistRvAdapter(FragmentActivity context, ArrayList<ImmunizationHistAndForecastModel.EvaluatedImmunizationHistory> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(mContext);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View listitem = inflater.inflate(R.layout.immunization_hist_list_item, parent, false);
        return new RowViewHolder(listitem);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        // There is no null check on data, so every list element must be non-null.
        ImmunizationHistAndForecastModel.EvaluatedImmunizationHistory data = getItem(position);

        holder.vaccineGroupTv.setText(TextUtils.getDifferentFontText("Vaccine Group:", data.vaccineGroup));
        holder.vaccineAdminTv.setText(TextUtils.getDifferentFontText("Vaccine Administered:", data.vaccine));
        holder.adminDateTv.setText(TextUtils.getDifferentFontText("Date Administered:", data.dateAdminister));
        holder.validDoseTv.setText(TextUtils.getDifferentFontText("Valid Dose:", data.validDose));
        holder.statusTv.setText(TextUtils.getDifferentFontText("Completion Status:", data.completionStatus));
        holder.immunizationScheduleTv.setText(TextUtils.getDifferentFontText("Immunization Schedule Used:", data.immunizationScheduleUsed));

    }

    /**
     * Indexes dataList directly; RecyclerView only asks for positions below getItemCount.
     */
    private ImmunizationHistAndForecastModel.EvaluatedImmunizationHistory getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The six TextViews are found once when the holder is created, so rebinding a recycled row
     * only sets text.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView vaccineGroupTv,
                vaccineAdminTv,
                adminDateTv,
                validDoseTv,
                statusTv,
                immunizationScheduleTv;

        public RowViewHolder(@NonNull View itemView) {
            super(itemView);

            vaccineGroupTv = ListItemUtil.getTV(itemView, R.id.tv_vaccine_group);
            vaccineAdminTv = ListItemUtil.getTV(itemView, R.id.tv_vaccine_admin);
            adminDateTv = ListItemUtil.getTV(itemView, R.id.tv_admin_date);
            validDoseTv = ListItemUtil.getTV(itemView, R.id.tv_valid_dose);
            statusTv = ListItemUtil.getTV(itemView, R.id.tv_status);
            immunizationScheduleTv = ListItemUtil.getTV(itemView, R.id.tv_immunization_schedule);
        }
    }
}
