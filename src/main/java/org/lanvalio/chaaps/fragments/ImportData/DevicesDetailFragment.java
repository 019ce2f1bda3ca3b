/*
 * Shows the paged records for one import source in a list, with pull-to-refresh and load-more. The
 * source name comes in through the fragment arguments and is passed, with the stored pid and a
 * page number, to ImportDataService.getDeviceDetail. Page 1 is loaded when the view is created and
 * again on each refresh. Scrolling to the end requests the next page while lastPage is below
 * totalPages. Replies land in the DevicesDetailModel singleton: setList replaces its contents,
 * appendList adds to them, and the adapter reads rows from it. The fields lastPage, totalPages and
 * isLoadingMore tie the listeners and callbacks together.
 */
package org.lanvalio.chaaps.fragments.ImportData;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.ImportData.models.DevicesDetailModel;
import org.lanvalio.chaaps.fragments.ImportData.models.ImportDataService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class DevicesDetailFragment extends BaseFragment {

    /**
     * Page number most recently requested. It is raised before a load-more request and lowered
     * again if that request fails.
     */
    private int lastPage = 1;
    /**
     * Stays 0 until setDeviceDataAdapter reads total_pages. Until then the check lastPage <
     * totalPages is false and load-more does nothing.
     */
    private int totalPages = 0;
    private int totalRecord = 0;
    private int currentPage = 0;
    /**
     * Set while a load-more request is in flight. This keeps overlapping scroll events from
     * sending the same page twice.
     */
    private boolean isLoadingMore;
    private ListView detailListView;
    private RefreshLayout mRefreshLayout;
    private View listFooterView;
    private DeviceDataAdapter mDeviceDataAdapter;
    private static final String SOURCE_KEY = "sourceKey";
    private String mSelectedSource;
    private ImportDataService deviceService;

    public static DevicesDetailFragment newInstance(String sourceName) {
        DevicesDetailFragment fragment = new DevicesDetailFragment();
        Bundle args = new Bundle();
        args.putString(SOURCE_KEY, sourceName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceService = new ImportDataService(getActivity());
        // With no arguments, mSelectedSource stays null and null is what gets sent as the source.
        if (getArguments() != null) {
            mSelectedSource = getArguments().getString(SOURCE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_devices_detail_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The footer is inflated without a parent and hidden. It only shows while a next page is
        // loading.
        listFooterView = inflater.inflate(R.layout.load_more_footer, null, false);
        listFooterView.setVisibility(View.GONE);
        detailListView = Util.getRefreshLayoutListView(mAQuery, listFooterView, refreshListener, loadMoreListener);
        mRefreshLayout = Util.getRefreshLayout();
        detailListView.setOnScrollListener(listScrollListener);
        Util.setListViewEmptyViewText(mAQuery, "");
        mAQuery.id(R.id.addCustomBtn).gone();

        // Fields outlive the view, so the page counter is reset when the view is rebuilt.
        lastPage = 1;
        boolean shouldShowPd = true;
        // If the singleton still holds valid data, those rows are shown at once and the refresh
        // runs without a progress dialog.
        if (DevicesDetailModel.getInstance().isValidData()) {
            shouldShowPd = false;
            setDeviceDataAdapter();
        }
        getDeviceDataAPI(shouldShowPd);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(TextUtils.makeFirstLetterCapital(mSelectedSource), true);
    }

    private void getDeviceDataAPI(boolean showProgress) {
        String pid = DocToMeApplication.prefs.getPid();
        // The page goes as a string, so lastPage 2 is sent as "2".
        deviceService.getDeviceDetail(mSelectedSource, pid, lastPage + "", showProgress, new CallBack(this, "getDeviceDataCallBack"));
    }

    private void loadMoreDeviceData() {
        // The counter moves before the request so the callback can undo it. For example, 2 becomes
        // 3, and a failed reply puts it back to 2.
        lastPage += 1;
        String pid = DocToMeApplication.prefs.getPid();

        deviceService.getDeviceDetail(mSelectedSource, pid, lastPage + "", false, new CallBack(this, "loadMoreDeviceDataCallback"));
    }

    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is only allowed while the list is scrolled to its top
            int topRowVerticalPosition = (detailListView == null || detailListView.getChildCount() == 0) ? 0 : detailListView.getChildAt(0).getTop();
            // While partly scrolled, the first row's top is negative, for example -40, and that
            // disables the refresh. An empty list counts as 0, so refresh stays enabled.
            mRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh always starts again at page 1. No dialog is shown because the swipe
            // spinner is visible, and getDeviceDataCallBack stops it.
            lastPage = 1;
            getDeviceDataAPI(false);
        }
    };

    private RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // A second onLoad during a load only clears the loading indicator, so there is one
            // page request at a time.
            if (isLoadingMore) {
                mRefreshLayout.setLoading(false);
                return;
            }

            // With lastPage 2 and totalPages 3, page 3 is requested. Once lastPage reaches 3,
            // nothing more is loaded.
            if (lastPage < totalPages) {
                isLoadingMore = true;
                mRefreshLayout.setLoading(true);
                listFooterView.setVisibility(View.VISIBLE);
                loadMoreDeviceData();
            }
        }
    };

    public void loadMoreDeviceDataCallback(Object sender, Object result) {
        DevicesDetailModel response = (DevicesDetailModel) result;
        // Prefixing "" turns the code into text, so the check works whether code is a number or a
        // string. "0" means success.
        if (("" + response.response.code).equalsIgnoreCase("0")) {
            DevicesDetailModel.getInstance().appendList(response);
            mDeviceDataAdapter.notifyDataSetChanged();
        } else {
            // Undoes the increment from loadMoreDeviceData so the next scroll asks for the same
            // page again.
            lastPage -= 1;
        }
        // The loading flag, indicator and footer are cleared whatever the reply was.
        mRefreshLayout.setLoading(false);
        isLoadingMore = false;
        listFooterView.setVisibility(View.GONE);
    }

    public void getDeviceDataCallBack(Object sender, Object result) {
        // The singleton's contents are replaced before the code is checked, so the check reads the
        // stored copy.
        DevicesDetailModel.getInstance().setList((DevicesDetailModel) result);
        if (("" + DevicesDetailModel.getInstance().response.code).equalsIgnoreCase("0") && DevicesDetailModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            setDeviceDataAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No Data found for this device.");
        }

        // The swipe spinner stops on both success and failure.
        mRefreshLayout.setRefreshing(false);
    }

    private void setDeviceDataAdapter() {
        // A new adapter is built on each full load, so it picks up whatever list setList has left
        // in the singleton.
        mDeviceDataAdapter = new DeviceDataAdapter(getActivity());
        detailListView.setAdapter(mDeviceDataAdapter);

        // If the reply has no data, the paging totals keep their earlier values.
        if (DevicesDetailModel.getInstance().response.data != null) {
            totalPages = getIntFromString(DevicesDetailModel.getInstance().response.data.total_pages);
            totalRecord = getIntFromString(DevicesDetailModel.getInstance().response.data.total_rec);
            currentPage = getIntFromString(DevicesDetailModel.getInstance().response.data.pgid);
        }
    }

    /**
     * Returns 0 for any value parseInt rejects. Integer.parseInt(null) and "abc" both throw and
     * fall through to 0, while "12" gives 12.
     */
    private int getIntFromString(String numberStr) {
        int number = 0;
        try {
            number = Integer.parseInt(numberStr);
        } catch (Exception e) {
            // unparsable values count as 0
        }

        return number;
    }

    /**
     * Rows come from the list reference taken at construction. appendList plus
     * notifyDataSetChanged shows added rows through it.
     */
    private class DeviceDataAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        ArrayList<DevicesDetailModel.DeviceData> mData;

        DeviceDataAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            mData = DevicesDetailModel.getInstance().response.data.deviceData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public DevicesDetailModel.DeviceData getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            DeviceViewHolder holder;
            // A row is inflated only when none is recycled. Its three TextViews are cached in the
            // view's tag so they are not looked up again on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_list_item, viewGroup, false);
                holder = new DeviceViewHolder();
                holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);
                holder.tvConnectedSince = (TextView) convertView.findViewById(R.id.tvConnectedSince);
                holder.tvLastSynced = (TextView) convertView.findViewById(R.id.tvLastSynced);

                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            DevicesDetailModel.DeviceData item = getItem(position);
            holder.tvDeviceName.setText(item.name);
            holder.tvConnectedSince.setText(item.value);
            // Converts a 24-hour "yyyy-MM-dd HH:mm:ss" stamp into a day-first date with a 12-hour
            // clock and an AM/PM marker.
            String lastSynced = Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm a", item.time_captured);
            holder.tvLastSynced.setText(lastSynced);
            return convertView;
        }

        private class DeviceViewHolder {
            TextView tvDeviceName;
            TextView tvConnectedSince;
            TextView tvLastSynced;
        }
    }
}
