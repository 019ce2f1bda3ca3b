/*
 * Caches the MAC label, status icon and device icon of one saved-device row, so a RecyclerView
 * adapter can fill recycled rows without repeated view lookups.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class SavedDevicesViewHolder extends RecyclerView.ViewHolder {
    public TextView tvMac;
    public ImageView imgStatus;
    public ImageView imgDevice;

    public SavedDevicesViewHolder(View itemView) {
        super(itemView);
        // The row layout must supply tvMac, img_device_status and img_device; each is resolved
        // once per inflated row.
        tvMac = ListItemUtil.getTV(itemView,R.id.tvMac);
        imgStatus = ListItemUtil.getImgV(itemView,R.id.img_device_status);
        imgDevice = ListItemUtil.getImgV(itemView,R.id.img_device);
    }
}
