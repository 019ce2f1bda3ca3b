/*
 * Shows a swipe-to-refresh list of care-plan events kept in the shared CCMEventModel singleton.
 * When the view is created, any cached valid data is bound at once, and a fresh "events" request
 * is then made through CCMService. Its CallBack names getEventsCallBack by string. That method
 * stores the result in the singleton and either binds a new CCMEventsAdapter or clears the list
 * and shows an empty-state message. It then stops the refresh spinner. The inner adapter builds
 * each row from one CCMEvent and hides the optional parts whose fields are missing.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.ccm.CCMEventModel;
import org.lanvalio.chaaps.services.CCMService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class CCMEventsFragment extends BaseFragment {

    /**
     * Created in onCreate, so it already exists when onViewCreated and later pulls to refresh call
     * loadCCMEvents.
     */
    private CCMService ccmService;
    private ListView mEventListView;

    public static CCMEventsFragment newInstance() {
        CCMEventsFragment fragment = new CCMEventsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ccm_events, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mEventListView = Util.getListViewWithEmptyView(mAQuery);
        // Blank during the first load, so "No event found." is not shown before any response
        // arrives.
        Util.setListViewEmptyViewText(mAQuery, "");

        // Cached data from an earlier load is shown immediately; the request below still runs and
        // replaces it when it answers.
        if (CCMEventModel.getInstance().isDataValid()) {
            setEventsAdapter();
        }

        loadCCMEvents();

        // Setting swipe to refresh.
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.ccmEventsSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCCMEvents();
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mEventListView, mSwipeRefreshLayout);
    }

    private void loadCCMEvents() {
        ccmService.getCCMEvents("events", new CallBack(this, "getEventsCallBack"), false);
    }

    public void getEventsCallBack(Object sender, Object result) {
        // The result is stored in the singleton before it is checked, so a failed response also
        // replaces the cached data.
        CCMEventModel.getInstance().setList((CCMEventModel) result);
        // Prefixing with an empty string turns the code into text whatever its type: a code of 0
        // becomes "0" and passes, while a null code becomes "null" and fails.
        if (("" + CCMEventModel.getInstance().response.code).equalsIgnoreCase("0")
                && CCMEventModel.getInstance().isDataValid()) {
            setEventsAdapter();
        } else {
            // Removing the adapter drops rows from an earlier successful load, so only the empty
            // view and its message remain.
            mEventListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No event found.");
        }

        // Runs on both branches, so the spinner stops whether or not events were found.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setEventsAdapter() {
        // The adapter receives the singleton's eventData list itself, not a copy made here.
        mEventListView.setAdapter(new CCMEventsAdapter(getActivity(), CCMEventModel.getInstance().response.data.eventData));
    }

    public class CCMEventsAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<CCMEventModel.CCMEvent> dataList = new ArrayList<>();
        private LayoutInflater mInflater;

        public CCMEventsAdapter(Context mContext, ArrayList<CCMEventModel.CCMEvent> dataList) {
            super();
            this.mContext = mContext;
            this.mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CCMEventModel.CCMEvent getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change if the list order changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row and ignores convertView; the holder only groups the
            // views for this call and is never attached to the row.
            CCMEventsHolder holder = new CCMEventsHolder();
            convertView = mInflater.inflate(R.layout.ccm_event_item, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvFrequency = (TextView) convertView.findViewById(R.id.tvSubTitle);
            holder.tvUpcoming = (TextView) convertView.findViewById(R.id.tvUpcoming);
            holder.tvAddedDate = (TextView)convertView.findViewById(R.id.tvDate);
            holder.flowLayout = (FlowLayout) convertView.findViewById(R.id.flowlayout);
            holder.commentsImgView = (ImageView) convertView.findViewById(R.id.commentsImgView);

            final CCMEventModel.CCMEvent ccmEvent = getItem(position);

            String eventTitle = (ccmEvent.name != null && !ccmEvent.name.isEmpty())
                    ? Util.getFirstLetterCapital(ccmEvent.name) : "";
            holder.tvTitle.setText(eventTitle);

            if (ccmEvent.frequency != null && ccmEvent.frequency.time != null
                    && ccmEvent.frequency.type != null) {
                // The tildes in time become spaces and type goes first, so type "Daily" with time
                // "08:00~20:00" shows "Daily 08:00 20:00".
                String frequencyStr = ccmEvent.frequency.type + " "
                        + ccmEvent.frequency.time.replace("~", " ");
                holder.tvFrequency.setVisibility(View.VISIBLE);
                holder.tvFrequency.setText(frequencyStr);
            } else {
                holder.tvFrequency.setVisibility(View.GONE);
            }

            if (ccmEvent.up_coming != null && !ccmEvent.up_coming.isEmpty()) {
                // Converts a yyyy-MM-dd string into MM/dd/yyyy for display.
                String upComingEvent = Util.getFormattedDate("yyyy-MM-dd",
                        "MM/dd/yyyy", ccmEvent.up_coming);
                // Only the "Upcoming: " label is forced to black through an HTML font tag; the
                // date keeps the view's own text color.
                holder.tvUpcoming.setText(Html.fromHtml("<font color='#000000'>Upcoming: </font> "
                        + upComingEvent));
            } else {
                holder.tvUpcoming.setText("Upcoming: N/A");
            }

            // The author line appears only when both the creation date and created_by are present,
            // and reads "creator - MM/dd/yyyy".
            if (ccmEvent.created != null && !ccmEvent.created.isEmpty() && ccmEvent.created_by != null) {
                holder.tvAddedDate.setVisibility(View.VISIBLE);
                String createdDate = Util.getFormattedDate("yyyy-MM-dd",
                        "MM/dd/yyyy", ccmEvent.created);
                holder.tvAddedDate.setText(ccmEvent.created_by + " - " + createdDate);
            } else {
                holder.tvAddedDate.setVisibility(View.GONE);
            }

            if (ccmEvent.healthConditionsName != null && !ccmEvent.healthConditionsName.isEmpty()) {
                holder.flowLayout.setVisibility(View.VISIBLE);
                // Condition names are drawn as chips into the flow layout by the shared helper in
                // CCMSummaryParentFragment.
                CCMSummaryParentFragment.populatePatientDiseases(getActivity(), holder.flowLayout,
                        ccmEvent.healthConditionsName);
            } else {
                holder.flowLayout.setVisibility(View.GONE);
            }

            // The listener is reset first so the icon does nothing unless a valid description sets
            // a new one below.
            holder.commentsImgView.setOnClickListener(null);
            if (TextUtils.isValidValues(ccmEvent.description)) {
                holder.commentsImgView.setVisibility(View.VISIBLE);
                holder.commentsImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checked again at click time: a description that formats to empty text
                        // opens no dialog, and the dialog shows the raw description, not the
                        // formatted one.
                        if (!TextUtils.getFormatText(ccmEvent.description).isEmpty()) {
                            DialogUtil.showInformationDialog(getActivity(), "Comments",
                                    ccmEvent.description, null);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Plain field holder for one row's views; it is filled anew in each getView call.
         */
        private class CCMEventsHolder {
            TextView tvTitle;
            TextView tvFrequency;
            TextView tvUpcoming;
            public ImageView commentsImgView;
            TextView tvAddedDate;
            public FlowLayout flowLayout;
        }
    }
}
