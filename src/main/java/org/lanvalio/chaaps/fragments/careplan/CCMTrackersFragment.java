/*
 * Shows the patient's care-plan trackers in a list that can be refreshed by swiping. The flow
 * matches the medication list: cached data in the shared CarePlanModel tracker instance is shown
 * first, then a "trackers" request goes through CCMService. getCCMTrackerCallBack stores the reply
 * in that instance and either builds a new adapter or clears the list and shows "No tracker
 * found." The adapter builds each row from its frequency, its last update, its most recent logged
 * values joined by "/", a relative time for the upcoming reading and its condition tags. It hides
 * any part whose data is missing.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.ccm.CarePlanModel;
import org.lanvalio.chaaps.services.CCMService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class CCMTrackersFragment extends BaseFragment {

    private ListView mTrackersListView;
    /**
     * Created in onCreate, before onViewCreated starts the first load.
     */
    private CCMService ccmService;

    public CCMTrackersFragment() {
    }

    public static CCMTrackersFragment newInstance() {
        CCMTrackersFragment fragment = new CCMTrackersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ccm_trackers, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mTrackersListView = Util.getListViewWithEmptyView(mAQuery);
        // Blank until the first reply, so no "not found" message flashes while loading.
        Util.setListViewEmptyViewText(mAQuery, "");

        // use old data if any
        if (CarePlanModel.getTrackerInstance().isTrackerDataValid()) {
            setTrackerAdapter();
        }

        // load new data
        loadTrackersData();

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.ccmTrackersSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTrackersData();
            }
        });

        RefreshLayoutUtil.setRefreshScrollListener(mTrackersListView, mSwipeRefreshLayout);
    }

    private void setTrackerAdapter() {
        mTrackersListView.setAdapter(new CCMTrackersAdapter(getActivity(),
                CarePlanModel.getTrackerInstance().response.data.trackers));
    }

    private void loadTrackersData() {
        // The reply goes by name to getCCMTrackerCallBack, so that method's name must match this
        // string.
        ccmService.getCarePlan("trackers",
                CarePlanModel.getTrackerInstance(), new CallBack(this,
                        "getCCMTrackerCallBack"), false);
    }

    /**
     * Called only through CallBack by name; the name and the (Object, Object) signature must stay
     * as they are.
     */
    @SuppressWarnings("unused")
    public void getCCMTrackerCallBack(Object caller, Object object) {
        CarePlanModel.getTrackerInstance().setTrackerList((CarePlanModel) object);
        // The "" + code form handles a numeric or String code alike. A null code becomes "null"
        // and goes to the else branch.
        if (("" + CarePlanModel.getTrackerInstance().response.code).equalsIgnoreCase("0")
                && CarePlanModel.getTrackerInstance().isTrackerDataValid()) {
            setTrackerAdapter();
        } else {
            // Removing the adapter drops rows shown earlier from cached data, so the list is empty
            // when the message is set.
            mTrackersListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No tracker found.");
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    public class CCMTrackersAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<CarePlanModel.CCMTracker> dataList = new ArrayList<>();

        /**
         * The list reference is kept, not copied, so the adapter reads the shared model's list
         * directly.
         */
        public CCMTrackersAdapter(Context context, ArrayList<CarePlanModel.CCMTracker> list) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dataList = list;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CarePlanModel.CCMTracker getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CCMTrackerHolder vh;
            vh = new CCMTrackerHolder();
            // A new row is inflated on every call, with any convertView passed in ignored. Passing
            // parent with attachToRoot false applies the item layout's own layout params.
            convertView = mInflater.inflate(R.layout.ccm_tracker_item, parent, false);
            vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            vh.tvFrequency = (TextView) convertView.findViewById(R.id.tvFrequency);
            vh.tvRecent = (TextView) convertView.findViewById(R.id.tvRecent);
            vh.tvUpcoming = (TextView) convertView.findViewById(R.id.tvUpcoming);
            vh.tvUpdatedName = (TextView) convertView.findViewById(R.id.tvUpdatedName);
            vh.flowLayout = (FlowLayout) convertView.findViewById(R.id.flowlayout);
            convertView.setTag(vh);

            String htmls;
            final CarePlanModel.CCMTracker data = getItem(position);
            // The frequency line shows only when type and time are both present. Its "~"
            // separators become spaces: type "Daily" with time "08:00~20:00" gives "Daily 08:00
            // 20:00".
            if (data.frequency == null || data.frequency.type == null || data.frequency.time == null) {
                vh.tvFrequency.setVisibility(View.GONE);
            } else {
                vh.tvFrequency.setVisibility(View.VISIBLE);
                vh.tvFrequency.setText(data.frequency.type + " " + (data.frequency.time).replace("~", " "));

            }
            vh.tvTitle.setText(getItem(position).formated_name);
            // Missing or empty update time hides the "name - date" line. Otherwise the date goes
            // through Util.getFormattedDate with the two patterns shown.
            if (getItem(position).updated == null || getItem(position).updated.isEmpty()) {
                vh.tvUpdatedName.setVisibility(View.GONE);
            } else {
                vh.tvUpdatedName.setVisibility(View.VISIBLE);
                String formateDate = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", getItem(position).updated);
                vh.tvUpdatedName.setText(getItem(position).updated_by_name + " - " + formateDate);
            }

            // Hidden if the logged-value object, its list, or an empty list is found, checked in
            // that order so no null is read.
            if (getItem(position).latest_logged_value == null || getItem(position).latest_logged_value.value == null || getItem(position).latest_logged_value.value.isEmpty()) {
                ListItemUtil.goneViews(vh.tvRecent);
            } else {
                htmls = "";
                String unit = "";
                // Joins the values with "/". Values "120" and "80" give "120/80". While the text
                // is still empty the next value is taken without a slash, so ["", "80"] gives
                // "80".
                for (int i = 0; i < getItem(position).latest_logged_value.value.size(); i++) {
                    if (htmls.isEmpty()) {
                        htmls = getItem(position).latest_logged_value.value.get(i).value;
                    } else {
                        htmls = htmls + "/" + getItem(position).latest_logged_value.value.get(i).value;
                    }
                }

                // A missing or empty unit leaves unit as "", so the text ends right after
                // Util.SPACE.
                if (getItem(position).tracker_unit != null && !getItem(position).tracker_unit.isEmpty()) {
                    unit = getItem(position).tracker_unit;
                }

                ListItemUtil.showViews(vh.tvRecent);
                vh.tvRecent.setText("Recent: " + htmls + Util.SPACE + unit);
            }

            if (getItem(position).upcoming_track_time == null || getItem(position).upcoming_track_time.isEmpty()) {
                ListItemUtil.goneViews(vh.tvUpcoming);
            } else {
                ListItemUtil.showViews(vh.tvUpcoming);
                // getRelativeTimeSpanString compares the time with now at one-second resolution
                // and gives phrases such as "in 2 hours" or "5 minutes ago".
                long upcomingTime = Util.getTimeToMilli(getItem(position).upcoming_track_time);
                CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(upcomingTime, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                vh.tvUpcoming.setText("Upcoming: " + relativeTime);
            }

            // Visibility is set here because populatePatientDiseases leaves it unchanged for empty
            // input.
            if (getItem(position).health_conditions_name == null || getItem(position).health_conditions_name.isEmpty()) {
                vh.flowLayout.setVisibility(View.GONE);
            } else {
                vh.flowLayout.setVisibility(View.VISIBLE);
                CCMSummaryParentFragment.populatePatientDiseases(mContext, vh.flowLayout, getItem(position).health_conditions_name);
            }

            return convertView;
        }

        private class CCMTrackerHolder {
            TextView tvTitle;
            TextView tvFrequency;
            TextView tvRecent;
            TextView tvUpcoming;
            TextView tvUpdatedName;
            public FlowLayout flowLayout;
        }

    }
}
