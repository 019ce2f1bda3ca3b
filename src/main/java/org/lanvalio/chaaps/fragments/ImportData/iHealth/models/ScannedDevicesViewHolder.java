/*
 * Caches the MAC label, connect button and device icon of one scanned-device row, found once when
 * the row view is created, so a RecyclerView adapter can bind recycled rows directly.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.models;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class ScannedDevicesViewHolder extends RecyclerView.ViewHolder {
    public TextView tvMac;
    public Button btnConnect;
    public ImageView imgDevice;

    public ScannedDevicesViewHolder(View itemView) {
        super(itemView);
        // The row layout supplies tvMac, btn_connect and img_device, each resolved through
        // ListItemUtil once per inflated row.
        tvMac = ListItemUtil.getTV(itemView,R.id.tvMac);
        btnConnect = ListItemUtil.getBtn(itemView,R.id.btn_connect);
        imgDevice = ListItemUtil.getImgV(itemView,R.id.img_device);
    }
}
