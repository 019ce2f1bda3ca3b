/*
 * Lists the hospitals linked to the user's account from the shared HospitalListModel singleton,
 * loaded through ImportDataService with a CallBack naming loadHospitalCallBack. All setup happens
 * in onCreateView: the button state is set, a first load is sent without forcing, and
 * pull-to-refresh is wired to load again the same way. The callback stores the result and then
 * either builds an adapter or shows the empty message that setConnectState picked. The button
 * opens ConnectActivity with the "medical" type; its result may store a token, after which the
 * state and the list are refreshed.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.ConnectActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.ImportData.models.HospitalListModel;
import org.lanvalio.chaaps.fragments.ImportData.models.ImportDataService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.HumanApiUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class HospitalListFragment extends BaseFragment {
    private ImportDataService mImportDataService;
    private ListView mLabListView;

    /**
     * Empty-list messages; LIST_EMPTY_MSG starts as CONNECT_MSG and is switched by setConnectState
     * when a token is stored.
     */
    private String CONNECT_MSG = "Please press \"connect to hospital\" to add device";
    private String ADD_MSG = "Please press \"Add/Remove Hospital\" to add a device";
    private String LIST_EMPTY_MSG = CONNECT_MSG;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public HospitalListFragment() {

    }

    public static HospitalListFragment newInstance() {
        HospitalListFragment fragment = new HospitalListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, which uses it at once through loadHospitalList.
        mImportDataService = new ImportDataService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospitals_list, container, false);
        // mAQuery is assigned before setConnectState runs, so its null guard passes on first
        // creation.
        mAQuery = new AQuery(getActivity(), view);
        mLabListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        setConnectState();
        // The first load is never forced here, even with no cached data.
        loadHospitalList(false);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.hospitalSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHospitalList(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mLabListView, mSwipeRefreshLayout);

        return view;
    }

    /**
     * Sends "medical" as the type to HumanApiUtil.getConnectBundle.
     */
    View.OnClickListener mHConnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connectToHumanApi("medical");
        }
    };

    /**
     * Resets to the connect text and message, then switches both if the stored token is non-empty.
     * The click listener is the same in both states.
     */
    private void setConnectState() {
        if (mAQuery != null) {
            LIST_EMPTY_MSG = CONNECT_MSG;
            mAQuery.id(R.id.addCustomBtn).text("Connect to hospital").clicked(mHConnectListener);
            if (!DocToMeApplication.prefs.getHumanApiToken().isEmpty()) {
                LIST_EMPTY_MSG = ADD_MSG;
                mAQuery.id(R.id.addCustomBtn).text("Add/Remove Hospital");
            }
        }
    }

    private void connectToHumanApi(String type) {
        Intent dataIntent = new Intent(getActivity(), ConnectActivity.class);
        Bundle bundle = HumanApiUtil.getConnectBundle(type);
        dataIntent.putExtras(bundle);
        // The request code has to match the case in onActivityResult.
        startActivityForResult(dataIntent, HumanApiUtil.HUMANAPI_AUTH);
    }

    /**
     * On RESULT_OK, the "public_token" extra is stored as the token; a cancel is only logged. For
     * every HUMANAPI_AUTH result, the button state is re-read and the list is loaded again without
     * forcing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case HumanApiUtil.HUMANAPI_AUTH:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String public_token = bundle.getString("public_token");
                    DocToMeApplication.prefs.setHumanApiToken(public_token);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Logger.log("hapi-home Authorization workflow cancelled");
                }
                setConnectState();
                loadHospitalList(false);
                break;
        }
    }

    public void loadHospitalList(boolean forced) {
        // The arguments are type, pid, callback and forced, in that order.
        mImportDataService.loadHospitalData("medical", DocToMeApplication.prefs.getPid(), new CallBack(this, "loadHospitalCallBack"), forced);
    }

    /**
     * The result must be a HospitalListModel for the cast. A code that reads "0" as text, together
     * with valid data, builds the adapter; anything else hides the pager's synced view and shows
     * LIST_EMPTY_MSG. The spinner is stopped either way.
     */
    public void loadHospitalCallBack(Object sender, Object result) {
        HospitalListModel.getInstance().setList((HospitalListModel) result);
        String code = "" + HospitalListModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && HospitalListModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            setHospitalAdapter();
        } else {
            ImportDataPagerFragment.setSyncedViewVisible(false);
            Util.setListViewEmptyViewText(mAQuery, LIST_EMPTY_MSG);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setHospitalAdapter() {
        // The adapter is cleared and rebuilt over the singleton's hospitalList; the new adapter
        // keeps that same list.
        mLabListView.setAdapter(null);
        HospitalListAdapter adapter = new HospitalListAdapter(getActivity(), HospitalListModel.getInstance().response.hospitalList);
        mLabListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        ImportDataPagerFragment.setLastSyncedView(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the button and message are refreshed to match a token
        // stored elsewhere.
        if (isVisibleToUser) setConnectState();
    }

    /**
     * The list holds the singleton's hospitals; each row's id is its position.
     */
    private class HospitalListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater mInflater;
        ArrayList<HospitalListModel.Hospital> mList;

        HospitalListAdapter(Context context, ArrayList<HospitalListModel.Hospital> list) {
            this.context = context;
            mList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public HospitalListModel.Hospital getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class LabsListRowHolder {
            TextView name;
            TextView tvConnectedSince;
            TextView tvLastSynced;
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            LabsListRowHolder holder;
            if (rowView == null) {
                holder = new LabsListRowHolder();
                // The row is inflated with no parent, so the layout_* attributes on the item
                // layout's root are not applied.
                rowView = mInflater.inflate(R.layout.hospital_list_item, null);
                holder.name = (TextView) rowView.findViewById(R.id.tvHospitalName);
                holder.tvConnectedSince = (TextView) rowView.findViewById(R.id.tvConnectedSince);
                holder.tvLastSynced = (TextView) rowView.findViewById(R.id.tvLastSynced);
                rowView.setTag(holder);
            } else {
                // A recycled row reuses its tagged holder, so each text view is set or cleared
                // below on every call.
                holder = (LabsListRowHolder) rowView.getTag();
            }
            HospitalListModel.Hospital item = getItem(position);
            // The name is always set. The two date lines are filled only when their field is
            // non-null, and cleared otherwise.
            holder.name.setText(item.name);
            if (null != item.connected_since) {
                String connectedSince = TextUtils.getFormatTextNA(item.connected_since);
                if (!connectedSince.equalsIgnoreCase("N/A") && !connectedSince.isEmpty()) {
                    // A non-empty value other than "N/A" is read as "yyyy-MM-dd HH:mm:ss" and
                    // shown on a 12-hour clock, so 14:05:00 becomes 02:05 PM; "N/A" or empty text
                    // passes through unchanged.
                    connectedSince = Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm a", connectedSince);
                }
                holder.tvConnectedSince.setText("Connected Since " + connectedSince);
            } else {
                holder.tvConnectedSince.setText("");
            }
            if (null != item.last_sync) {
                String lastSynced = TextUtils.getFormatTextNA(item.last_sync);
                if (!lastSynced.equalsIgnoreCase("N/A") && !lastSynced.isEmpty()) {
                    // Last sync is shown month-first as "MM/dd/yyyy HH:mm", while connected-since
                    // uses "dd/MM/yyyy hh:mm a".
                    lastSynced = Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", lastSynced);
                }
                // The field is last_sync, but the label reads "Last Captured", the same as in the
                // device rows.
                holder.tvLastSynced.setText("Last Captured " + lastSynced);
            } else {
                holder.tvLastSynced.setText("");
            }
            return rowView;
        }
    }

}
