/*
 * Holds the views of one vitals row. They are looked up once, when the holder is created, so each
 * bind reuses them instead of searching the layout again.
 */
package org.lanvalio.chaaps.fragments.Vitals.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class VitalsRowViewHolder extends RecyclerView.ViewHolder {
    public CheckBox checkBox;
    public TextView tvAddedBy;
    public TextView tvDate;
    public LinearLayout llVitalContents;

    public VitalsRowViewHolder(View itemView) {
        super(itemView);
        // The fields are public because VitalsUtil fills them when a row is bound.
        checkBox = ListItemUtil.getCheckBox(itemView, R.id.chk_selected);
        tvAddedBy = ListItemUtil.getTV(itemView, R.id.tvAddedBy);
        tvDate = ListItemUtil.getTV(itemView, R.id.tvVitalDate);
        llVitalContents = ListItemUtil.getLinearLayout(itemView, R.id.llVitalContents);
    }
}
