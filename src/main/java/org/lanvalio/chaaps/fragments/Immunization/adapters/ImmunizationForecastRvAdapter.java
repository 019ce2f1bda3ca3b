/*
 * Renders immunization forecast entries in a RecyclerView, one row per Forecast, with no filtering
 * or click handling. onCreateViewHolder inflates the forecast row through LayoutUtil's inflater,
 * and RowViewHolder looks up its four TextViews once. onBindViewHolder writes each view as a label
 * followed by the matching field via TextUtils.getDifferentFontText.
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

public class ImmunizationForecastRvAdapter extends RecyclerView.Adapter<ImmunizationForecastRvAdapter.RowViewHolder> {

    private FragmentActivity mContext;
    /**
     * Held by reference and must be non-null, because getItemCount and getItem use it without
     * checks.
     */
    private ArrayList<ImmunizationHistAndForecastModel.Forecast> dataList;

    public ImmunizationForecastRvAdapter(FragmentActivity context, ArrayList<ImmunizationHistAndForecastModel.Forecast> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(mContext);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View listitem = inflater.inflate(R.layout.immunization_forecast_list_item, parent, false);
        return new RowViewHolder(listitem);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        // There is no null check on data, so every list element must be non-null.
        ImmunizationHistAndForecastModel.Forecast data = getItem(position);

        holder.vaccineGroupTv.setText(TextUtils.getDifferentFontText("Vaccine Group:", data.vaccineGroup));
        holder.dueDateTv.setText(TextUtils.getDifferentFontText("Due Date:", data.dueDate));
        holder.earliestDateTv.setText(TextUtils.getDifferentFontText("Earliest Date To Give:", data.earliestToGive));
        holder.immunizationScheduleTv.setText(TextUtils.getDifferentFontText("Immunization Schedule Used:", data.immunizationScheduleUsed));

    }

    /**
     * Indexes dataList directly; RecyclerView only asks for positions below getItemCount.
     */
    private ImmunizationHistAndForecastModel.Forecast getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView vaccineGroupTv,
                dueDateTv,
                earliestDateTv,
                immunizationScheduleTv;

        public RowViewHolder(@NonNull View itemView) {
            super(itemView);

            vaccineGroupTv = ListItemUtil.getTV(itemView, R.id.tv_vaccine_group);
            dueDateTv = ListItemUtil.getTV(itemView, R.id.tv_due_date);
            earliestDateTv = ListItemUtil.getTV(itemView, R.id.tv_earliest_date);
            immunizationScheduleTv = ListItemUtil.getTV(itemView, R.id.tv_immunization_schedule);
        }
    }

}
