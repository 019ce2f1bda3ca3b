/*
 * Backs a list of scanned iHealth devices, one row per DeviceCharacteristicModel, and each row
 * shows only the device MAC. Rows are recycled through a view holder stored in the row's tag, so
 * findViewById runs once per inflated row.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.DeviceCharacteristicModel;

public class iHealthListScanDeviceAdapter extends BaseAdapter {
    private Context mContext;
    // list要显示的数据
    private ArrayList<DeviceCharacteristicModel> mList = new ArrayList<>();

    public iHealthListScanDeviceAdapter(Context context, ArrayList<DeviceCharacteristicModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Only swaps the list reference; rows refresh after notifyDataSetChanged is called.
     */
    public void setList(ArrayList<DeviceCharacteristicModel> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row, and getItemId returns 0 for every row, so callers have to
        // read their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_scan_ihealth_device, null);
            holder.tvMac = convertView.findViewById(R.id.tvMac);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in its tag, so only the text is rebound.
            holder = (viewHolder) convertView.getTag();
        }
        DeviceCharacteristicModel device = mList.get(position);
        holder.tvMac.setText(device.getDeviceMac());
        return convertView;
    }

    class viewHolder {
        public TextView tvMac;
    }

}
