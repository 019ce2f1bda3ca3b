/*
 * Shows the user's connected devices in a list backed by the shared DevicesListModel singleton,
 * which ImportDataService fills through a CallBack naming getDeviceListCallBack. When the view is
 * created, any valid cached list is shown at once and a new list is requested; the request is
 * forced only when no valid cache exists. Pull-to-refresh and the return from ConnectActivity
 * request again without forcing. The callback copies the result into the singleton and then either
 * rebuilds the adapter or shows the empty message that setConnectState picked from whether a
 * stored token is non-empty. Tapping a row clears DevicesDetailModel and opens
 * DevicesDetailFragment for that row's source.
 */
package org.lanvalio.chaaps.fragments.ImportData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.ConnectActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.ImportData.models.DevicesDetailModel;
import org.lanvalio.chaaps.fragments.ImportData.models.DevicesListModel;
import org.lanvalio.chaaps.fragments.ImportData.models.ImportDataService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.HumanApiUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class DevicesListFragment extends BaseFragment {

    private ListView deviceListView;
    private ImportDataService importDataService;

    /**
     * The two empty-list messages; LIST_EMPTY_MSG holds whichever one setConnectState chose last,
     * and it starts as CONNECT_MSG so the callback has text even if setConnectState never got a
     * view.
     */
    private String CONNECT_MSG = "No device connected \nPlease press \"Connect to device\" to add device";
    private String ADD_MSG = "No device connected \nPlease press \"Add/Remove Device\" to add a device";
    private String LIST_EMPTY_MSG = CONNECT_MSG;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public DevicesListFragment() {
    }

    public static DevicesListFragment newInstance() {
        DevicesListFragment fragment = new DevicesListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created here, before any view exists, because onViewCreated, the refresh
        // listener and onActivityResult all send requests through it.
        importDataService = new ImportDataService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        deviceListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty view starts blank, so no "no device" message shows while the first request is
        // still pending.
        Util.setListViewEmptyViewText(mAQuery, "");
        setConnectState();
        // With a valid cached list, the adapter is set now and the fetch goes out with forced
        // false; with no valid cache, nothing is shown and the fetch is forced.
        boolean isForced = true;
        if (DevicesListModel.getInstance().isValidData()) {
            setDeviceAdapter();
            isForced = false;
        }
        getDeviceListAPI(isForced);
        deviceListView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The detail singleton is cleared before the detail fragment opens; the tapped Device
            // comes from the adapter, and only its source is passed on.
            DevicesDetailModel.getInstance().onClearData();
            DevicesListModel.Device item = (DevicesListModel.Device) parent.getItemAtPosition(position);
            BaseActivity.replaceFragment(getActivity(), DevicesDetailFragment.newInstance(item.source));
        });
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.devicesSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceListAPI(false);
            }
        });

        RefreshLayoutUtil.setRefreshScrollListener(deviceListView, mSwipeRefreshLayout);
    }

    /**
     * Attached to the button by setConnectState; it sends "wellness" as the type for
     * HumanApiUtil.getConnectBundle.
     */
    View.OnClickListener mHConnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connectToHumanApi("wellness");
        }
    };

    /**
     * Does nothing until mAQuery exists, so a visibility call before the view is built changes
     * nothing. It first resets to the connect text and message, then switches both when a token is
     * stored. The click listener stays mHConnectListener in both states, so "Add/Remove Device"
     * also opens ConnectActivity.
     */
    private void setConnectState() {
        if (mAQuery != null) {
            LIST_EMPTY_MSG = CONNECT_MSG;
            mAQuery.id(R.id.addCustomBtn).text("Connect to device").clicked(mHConnectListener);
            if (!DocToMeApplication.prefs.getHumanApiToken().isEmpty()) {
                LIST_EMPTY_MSG = ADD_MSG;
                mAQuery.id(R.id.addCustomBtn).text("Add/Remove Device");
            }
        }
    }

    public void getDeviceListAPI(boolean forced) {
        // Sends the stored pid and the forced flag; the result comes back through
        // getDeviceListCallBack.
        importDataService.getDevicesList(DocToMeApplication.prefs.getPid(), forced, new CallBack(this, "getDeviceListCallBack"));
    }

    /**
     * Copies the result into the singleton; the cast fails if the result is not a
     * DevicesListModel.
     */
    public void getDeviceListCallBack(Object sender, Object result) {
        DevicesListModel.getInstance().setList((DevicesListModel) result);
        // The code is turned into a string before the check, so a response code of 0 becomes "0"
        // and passes.
        String code = "" + DevicesListModel.getInstance().response.code;
        // Success needs both code "0" and valid data. Otherwise the pager's synced view is hidden
        // and LIST_EMPTY_MSG is shown, while any adapter already set stays on the list. The
        // refresh spinner is stopped in both cases.
        if (code.equalsIgnoreCase("0") && DevicesListModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            setDeviceAdapter();
        } else {
            ImportDataPagerFragment.setSyncedViewVisible(false);
            Util.setListViewEmptyViewText(mAQuery, LIST_EMPTY_MSG);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void connectToHumanApi(String type) {
        Intent dataIntent = new Intent(getActivity(), ConnectActivity.class);
        Bundle bundle = HumanApiUtil.getConnectBundle(type);
        dataIntent.putExtras(bundle);
        // The request code has to match the case in onActivityResult.
        startActivityForResult(dataIntent, HumanApiUtil.HUMANAPI_AUTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned token is stored. On any HUMANAPI_AUTH result, the button state is then re-read
        // and the list is fetched without forcing.
        switch (requestCode) {
            case HumanApiUtil.HUMANAPI_AUTH:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    String public_token = bundle.getString("public_token");
                    DocToMeApplication.prefs.setHumanApiToken(public_token);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Logger.log("hapi-home Authorization workflow cancelled");
                }
                setConnectState();
                getDeviceListAPI(false);
                break;
        }
    }

    private void setDeviceAdapter() {
        // Returns early when isNotValidAct reports true, leaving the list as it was.
        if (isNotValidAct()) return;
        deviceListView.setAdapter(null);
        // A fresh adapter is built each time over the singleton's devices list; the adapter keeps
        // that same ArrayList, not a copy.
        DeviceAdapter adapter = new DeviceAdapter(getActivity(), DevicesListModel.getInstance().response.data.devices);
        deviceListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        ImportDataPagerFragment.setLastSyncedView(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-reads the token state whenever this page becomes visible, so the button text and
        // empty message follow a token stored while another page was showing.
        if (isVisibleToUser) setConnectState();
    }

    /**
     * Rows are indexed by position, and each row's id is just its position.
     */
    private class DeviceAdapter extends BaseAdapter {

        ArrayList<DevicesListModel.Device> mData;
        Context mContext;
        LayoutInflater inflater;

        DeviceAdapter(Context context, ArrayList<DevicesListModel.Device> data) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public DevicesListModel.Device getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class DeviceViewHolder {
            TextView tvDeviceName;
            TextView tvConnectedSince;
            TextView tvLastSynced;
            ImageView deviceImgV;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DeviceViewHolder holder;

            // A holder is created only when a row is inflated, and it is kept in the view's tag.
            // Recycled views reuse it, so each field must be set or cleared on every call, or text
            // from another row would remain.
            if (view == null) {
                view = inflater.inflate(R.layout.device_list_item, parent, false);
                holder = new DeviceViewHolder();
                holder.tvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
                holder.tvConnectedSince = (TextView) view.findViewById(R.id.tvConnectedSince);
                holder.tvLastSynced = (TextView) view.findViewById(R.id.tvLastSynced);
                holder.deviceImgV = (ImageView) view.findViewById(R.id.imgDevice);
                view.setTag(holder);
            } else {
                holder = (DeviceViewHolder) view.getTag();
            }
            DevicesListModel.Device item = getItem(position);

            // Only the first entry of item.devices is shown. If that list is null or empty, the
            // name view is cleared.
            if (item.devices != null && !item.devices.isEmpty()) {
                String deviceName = getItem(position).devices.get(0);
                holder.tvDeviceName.setText(deviceName);
            } else {
                holder.tvDeviceName.setText("");
            }

            // Connected-since text is built here, but the next step hides that view on every row.
            // A value that is neither "N/A" nor empty is read as "yyyy-MM-dd HH:mm:ss" and shown
            // as "dd/MM/yyyy hh:mm a", so a time of 14:05:00 appears as 02:05 PM.
            if (item.connectedSince != null) {
                String connectedSince = TextUtils.getFormatTextNA(item.connectedSince);
                if (!connectedSince.equalsIgnoreCase("N/A") && !connectedSince.isEmpty()) {
                    connectedSince = Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm a", connectedSince);
                }
                holder.tvConnectedSince.setText("Connected Since " + connectedSince);
            }
            holder.tvConnectedSince.setVisibility(View.GONE);
            // With no capture time the line is cleared rather than left empty-labelled; "N/A" or
            // empty text is shown as it is, after the label.
            if (item.last_captured != null) {
                String lastSynced = TextUtils.getFormatTextNA(item.last_captured);
                if (!lastSynced.equalsIgnoreCase("N/A") && !lastSynced.isEmpty()) {
                    lastSynced = Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm a", lastSynced);
                }
                holder.tvLastSynced.setText("Last Captured " + lastSynced);
            } else {
                holder.tvLastSynced.setText("");
            }
            //source_icon
            String url = DocToMeApplication.prefs.getBaseUrl() + item.source_icon;
            // The icon URL is the base URL with source_icon appended directly; a new AQuery bound
            // to this row loads the image into its ImageView.
            new AQuery(view).id(holder.deviceImgV).image(url);
            Logger.log("device icon url:: " + url);
            return view;
        }
    }
}
