/*
 * Holds the six views of one provider row, looked up once when the row is inflated. Adapters then
 * set text and images straight on these package-visible fields without searching the view tree
 * again, and SearchProvidersAdapter.populateProviderCellData writes to them directly.
 */
package org.lanvalio.chaaps.fragments.providerSearch.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class ProviderViewHolder extends RecyclerView.ViewHolder {
    TextView tvName;
    TextView tvSpeciality;
    TextView tvFacility;
    TextView tvDistance;
    RoundedImageView imgProvider;
    TextView tvAvailability;

    public ProviderViewHolder(View view) {
        super(view);
        tvName = ListItemUtil.getTV(view, R.id.tv_name);
        tvSpeciality = ListItemUtil.getTV(view, R.id.tv_speciality);
        tvFacility = ListItemUtil.getTV(view, R.id.tv_facility);
        tvDistance = ListItemUtil.getTV(view, R.id.tv_distance);
        imgProvider = ListItemUtil.getRoundImgV(view, R.id.imgProvider);
        tvAvailability = ListItemUtil.getTV(view, R.id.tv_availability);
    }
}
