/*
 * Holds a row's checkbox, added-by and date text views and two containers. ListItemUtil looks each
 * one up by id once, when the holder is built, so binding code can reuse these public fields
 * without searching the view again.
 */
package org.lanvalio.chaaps.fragments.campaign.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class CampaignRowViewHolder extends RecyclerView.ViewHolder {
    public CheckBox checkBox;
    public TextView tvAddedBy;
    public TextView tvDate;
    public LinearLayout llVitalContents;
    public LinearLayout llParent;

    public CampaignRowViewHolder(View itemView) {
        super(itemView);

        checkBox = ListItemUtil.getCheckBox(itemView, R.id.chk_selected);
        tvAddedBy = ListItemUtil.getTV(itemView, R.id.tvAddedBy);
        tvDate = ListItemUtil.getTV(itemView, R.id.tvVitalDate);
        llVitalContents = ListItemUtil.getLinearLayout(itemView, R.id.llVitalContents);
        llParent = ListItemUtil.getLinearLayout(itemView, R.id.ll_parent_vital);
    }


}
