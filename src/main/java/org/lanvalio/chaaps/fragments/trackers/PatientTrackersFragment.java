/*
 * Shows the patient's trackers in a pull-to-refresh list backed by the shared CCMTrackerModel
 * singleton. When the view is created, any data the singleton already holds is shown at once and a
 * fresh fetch through TrackingService starts; the blocking loader is shown only when nothing was
 * cached. The result comes back by method name to getTrackersCallBack, which stores it in the
 * singleton, then either rebuilds the adapter or shows the empty text, and finally stops the
 * refresh spinner. Tapping a row clears TrackerHistoryModel and opens AddTrackerFragment for that
 * tracker.
 */
package org.lanvalio.chaaps.fragments.trackers;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.TrackerHistoryModel;
import org.lanvalio.chaaps.models.ccm.CCMTrackerModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.TrackingService;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class PatientTrackersFragment extends BaseFragment {

    /**
     * Shown as the list's empty text only after a fetch fails or brings no valid data. Until then
     * the empty text stays blank, so no "not found" message appears while loading.
     */
    private String emptyText = "No Trackers Found";

    private ListView mTrackersListView;
    private TrackersListAdapter mAdapter;
    /**
     * Created in onCreate so it exists before onViewCreated starts the first fetch.
     */
    private TrackingService trackersService;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static PatientTrackersFragment newInstance() {
        PatientTrackersFragment patientTrackerFragment = new PatientTrackersFragment();

        return patientTrackerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackersService = new TrackingService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_trackers_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery comes from BaseFragment. It is bound to this view so the Util and
        // RefreshLayoutUtil helpers below find views inside this fragment's layout.
        mAQuery = new AQuery(getActivity(), view);

        mTrackersListView = Util.getListViewWithEmptyView(mAQuery);
        // Blank while the first load runs; getTrackersCallBack sets emptyText only when the load
        // gives no usable list.
        Util.setListViewEmptyViewText(mAQuery, "");
        // With cached data the list is already on screen, so the fetch runs quietly with no
        // loader. On a first visit with an empty singleton, isShowLoader stays true.
        boolean isShowLoader = true;
        if (CCMTrackerModel.getInstance().isValidData()) {
            setTrackersAdapter();
            isShowLoader = false;
        }
        getPatientTrackersList(isShowLoader);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.patientTrackerSwipeView);
        // Pull-to-refresh reloads without the loader because the list is already visible.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPatientTrackersList(false);
            }
        });
        // Links the list's scrolling to the refresh layout, so a pull that starts mid-list scrolls
        // the list rather than triggering a refresh.
        RefreshLayoutUtil.setRefreshScrollListener(mTrackersListView, mSwipeRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getActivity().getString(R.string.trackers), true);
    }

    private void getPatientTrackersList(boolean isLoaderShowing) {
        // CallBack gets this fragment and the name "getTrackersCallBack", so that public method
        // must keep its name and its (Object, Object) parameters.
        trackersService.getTrackersList(new CallBack(this, "getTrackersCallBack"), isLoaderShowing);
    }

    /**
     * The result is stored in the singleton before it is checked, so the cached copy is replaced
     * even when the response fails. "" + code turns the code into text of any type, so both a
     * numeric 0 and the string "0" pass the check.
     */
    public void getTrackersCallBack(Object sender, Object result) {
        CCMTrackerModel.getInstance().setList((CCMTrackerModel) result);

        if (("" + CCMTrackerModel.getInstance().response.code).equalsIgnoreCase("0") &&
                CCMTrackerModel.getInstance().isValidData()) {
            setTrackersAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, emptyText);
        }
        // Runs on both branches, so the spinner stops whether or not data arrived.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Builds a new adapter each time over the singleton's current response.data list, rather than
     * updating the old one.
     */
    private void setTrackersAdapter() {
        mAdapter = new TrackersListAdapter(getActivity(), CCMTrackerModel.getInstance().response.data);
        mTrackersListView.setAdapter(mAdapter);
    }

    /**
     * Kept in the row's tag so findViewById runs once per inflated row, not on every bind.
     */
    private class TrackersRowHolder {
        TextView trackerName;
        TextView trackerValue;
        TextView trackerDate;
        ImageView imgTracker;
    }

    private class TrackersListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<CCMTrackerModel.TrackerData> data;

        public TrackersListAdapter(Context context, ArrayList<CCMTrackerModel.TrackerData> data) {
            mInflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CCMTrackerModel.TrackerData getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycled rows arrive as a non-null v and reuse their holder from the tag. Newly inflated
         * rows look up their four views once.
         */
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            final TrackersRowHolder holder;
            if (v == null) {
                holder = new TrackersRowHolder();
                v = mInflater.inflate(R.layout.trackers_list_item, null, false);

                holder.trackerName = (TextView) v.findViewById(R.id.tvTrackerName);
                holder.trackerValue = (TextView) v.findViewById(R.id.tvTrackerValue);
                holder.trackerDate = (TextView) v.findViewById(R.id.tvTrackedDate);
                holder.imgTracker = (ImageView) v.findViewById(R.id.imgTracker);
                v.setTag(holder);
            } else {
                holder = (TrackersRowHolder) v.getTag();
            }

            CCMTrackerModel.TrackerData model = getItem(position);
            if (model != null) {
                if (model.formatted_name != null) {
                    holder.trackerName.setText(getItem(position).formatted_name);
                }
                if (model.name != null && !model.name.isEmpty()) {
                    int img = Util.getRelevantTrackerIcon(getItem(position).name);
                    holder.imgTracker.setImageResource(img);
                }
                if (model.lastTracked != null) {
                    holder.trackerDate.setVisibility(View.VISIBLE);
                    // The tracked timestamp is turned into milliseconds and shown relative to the
                    // current time, such as "2 hours ago".
                    long trackedMilli = Util.getTimeStampToMilli(getItem(position).lastTracked.effective_datetime).longValue();
                    long currentDateInMilli = System.currentTimeMillis();
                    String lastTrackedDate = DateUtils.getRelativeTimeSpanString(trackedMilli, currentDateInMilli, -50000L).toString();
                    holder.trackerDate.setText(lastTrackedDate);
                    String unit = "";
                    if (model.lastTracked.value != null && !model.lastTracked.value.isEmpty()) {
                        // Readings are joined and the unit appended; values 120 and 80 with unit
                        // mmHg show as "120/80 mmHg".
                        unit = "" +  model.unit;
                        holder.trackerValue.setText(getTrackerValues(model.lastTracked.value) + " " + unit);
                    } else {
                        holder.trackerValue.setText("N/A");
                    }

                } else {
                    // With no last reading, the date is removed from the layout and the value
                    // reads N/A.
                    holder.trackerDate.setVisibility(View.GONE);
                    holder.trackerValue.setText("N/A");
                }
            }

            // Set on every bind so a recycled row opens the tracker now at its position. The
            // shared history model is cleared before AddTrackerFragment is created, so the new
            // screen does not start from another tracker's history.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackerHistoryModel.getInstance().onClearData();
                    BaseActivity.replaceFragment(getActivity(), AddTrackerFragment.newInstance(getItem(position), null));
                }
            });
            return v;
        }
    }

    /**
     * Joins the reading values with "/" in list order: [120, 80] gives "120/80", a single value
     * gives just that value, and an empty list gives "".
     */
    private String getTrackerValues(ArrayList<CCMTrackerModel.Value> values) {
        String lastValues = "";
        for (int i = 0; i < values.size(); i++) {
            if (lastValues.isEmpty()) {
                lastValues = values.get(i).value;
            } else {
                lastValues = lastValues + "/" + values.get(i).value;
            }
        }

        Logger.log("Last Tracked Value : " + lastValues );
        return lastValues;
    }
}
