/*
 * Shows one day's care-tracking schedule as an expandable list and lets the user step back and
 * forward through days. The field dateIndexer is a day offset from today that all navigation
 * shares: previous and next taps change it, getServerTime turns it into a yyyy-MM-dd string, and
 * getTrackingList sends that string to TrackingService. The reply arrives in
 * getCareTrackingCallBack, which copies it into the TrackingModel singleton. transformTrackingData
 * then flattens it into time-slot groups of medication and tracker rows for TrackingListAdapter,
 * or resetListAdapter shows a message naming the empty day. Tapping a row opens the tracker or
 * medication editor unless the entry's date and time lie in the future.
 */
package org.lanvalio.chaaps.fragments.caretracking;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.trackers.AddTrackerFragment;
import org.lanvalio.chaaps.fragments.trackers.PatientTrackersFragment;
import org.lanvalio.chaaps.models.CustomTrackingModel;
import org.lanvalio.chaaps.models.TrackingModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.TrackingService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

/**
 * Views and the service are only usable after onCreate and onViewCreated have run. The list fields
 * hold the last fetched day between the request and its callback.
 */
public class CareTrackingFragment extends BaseFragment implements View.OnClickListener {

    private ExpandableListView mTrackingListView;
    private TrackingListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Offset in days from today: 0 is today, -1 yesterday and +1 tomorrow. Every date that is
     * requested or shown here is derived from it.
     */
    private int dateIndexer = 0;
    private TrackingService trackersService;
    /**
     * This is the list the adapter was last built from. trackingChildClickListener indexes it by
     * group and child position, so it must match what the list shows.
     */
    private ArrayList<CustomTrackingModel.Data> customTrackingModelList;
    /**
     * Holds the yyyy-MM-dd date of the latest request, so that the empty-state message can name
     * that day once the reply comes back.
     */
    private String mLogTime = "";
    /**
     * This field is reused for every logged medication and is reset to empty before each one, so a
     * "Skipped" label does not carry over to the next row.
     */
    private String mStatus = "";
    private final String SKIPPED_TITLE = "Skipped";

    /**
     * Both arrow buttons and the neighbouring date label on each side share these listeners, so
     * tapping any of them moves exactly one day.
     */
    private final View.OnClickListener mPreviousClickListener = view -> performPreNextButtonClick(false);

    private final View.OnClickListener mNextClickListener = view -> performPreNextButtonClick(true);


    public CareTrackingFragment() {
    }

    public static CareTrackingFragment newInstance() {
        return new CareTrackingFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTrackingList needs this service, so it must be created here before onViewCreated
        // triggers the first request.
        trackersService = new TrackingService(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracking_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later view lookup and text update goes through this query object, which is bound
        // to this fragment's root view.
        mAQuery = new AQuery(getActivity(), view);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.trackingSwipeView);

        mTrackingListView = Util.getExpandableListViewWithEmptyView(mAQuery);
        // Starts with an empty message so that nothing misleading shows while the first request is
        // loading.
        Util.setExpandableListViewEmptyViewText(mAQuery, "");

        // groups stay expanded; consume clicks on group headers
        mTrackingListView.setOnGroupClickListener((parent, clickedView, groupPosition, id) -> true);

        // The first load is for offset 0, which is today, and shows the progress indicator.
        getTrackingList(getServerTime(dateIndexer), true);

        // The centre header shows "Today" and the day of the month for offset 0. For any other
        // offset it shows the month name and the day.
        Pair<String, String> tags = getTopHeadingTagDate(dateIndexer);
        String date = tags.first;
        String day = tags.second;
        mAQuery.id(R.id.trackerListMonthTextView).text(date);
        mAQuery.id(R.id.trackerListDayTextView).text(day);

        // The side labels show the days at offsets -1 and +1 in "MMM dd, yyyy" form.
        String previousDate = getTopHeadingDate(dateIndexer - 1);
        mAQuery.id(R.id.trackerListPreviousDateTextView).text(previousDate);
        String nextDate = getTopHeadingDate(dateIndexer + 1);
        mAQuery.id(R.id.trackerListNextDateTextView).text(nextDate);

        mAQuery.id(R.id.trackerListPreviousButton).clicked(mPreviousClickListener);
        mAQuery.id(R.id.trackerPreviousButton).clicked(mPreviousClickListener);
        mAQuery.id(R.id.trackerListPreviousDateTextView).clicked(mPreviousClickListener);

        mAQuery.id(R.id.trackerListNextButton).clicked(mNextClickListener);
        mAQuery.id(R.id.trackerListNextDateTextView).clicked(mNextClickListener);
        mAQuery.id(R.id.trackerNextButton).clicked(mNextClickListener);

        // Pull-to-refresh reloads the current day without the progress indicator. The swipe
        // spinner is stopped later by getCareTrackingCallBack.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                String logTime = getServerTime(dateIndexer);
                getTrackingList(logTime, false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mTrackingListView, mSwipeRefreshLayout);
    }

    /**
     * Only the two list arrow ids are handled here, and each one moves one day like the lambda
     * listeners do.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.trackerListNextButton) {
            performPreNextButtonClick(true);
        } else if (id == R.id.trackerListPreviousButton) {
            performPreNextButtonClick(false);
        }
    }

    /**
     * The offset is changed first so that the request and all three header labels use the new day.
     * For example, tapping previous at 0 gives -1: yesterday is requested, the centre shows its
     * month and day, and the sides show offsets -2 and 0.
     */
    private void performPreNextButtonClick(boolean isNext) {
        if (isNext) {
            dateIndexer += 1;
        } else {
            dateIndexer -= 1;
        }

        String logTime = getServerTime(dateIndexer);
        getTrackingList(logTime, true);

        Pair<String, String> tags = getTopHeadingTagDate(dateIndexer);
        String date = tags.first;
        String day = tags.second;
        mAQuery.id(R.id.trackerListMonthTextView).text(date);
        mAQuery.id(R.id.trackerListDayTextView).text(day);

        String previousDate = getTopHeadingDate(dateIndexer - 1);
        mAQuery.id(R.id.trackerListPreviousDateTextView).text(previousDate);
        String nextDate = getTopHeadingDate(dateIndexer + 1);
        mAQuery.id(R.id.trackerListNextDateTextView).text(nextDate);

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getActivity().getString(R.string.careTracking), true);
    }

    /**
     * The list is hidden and the singleton cleared before the request, so rows from the previous
     * day never show while the new day loads. mLogTime is set first so the empty-state message
     * names the requested day.
     */
    private void getTrackingList(String logTime, boolean isShowProgress) {
        mTrackingListView.setVisibility(View.GONE);
        Util.setExpandableListViewEmptyViewText(mAQuery, "");
        TrackingModel.getInstance().onClearData();
        mLogTime = logTime;
        // The method is named by a string here, so getCareTrackingCallBack must keep that exact
        // name.
        trackersService.getCareTracking(logTime, new CallBack(this, "getCareTrackingCallBack"), isShowProgress);
    }


    /**
     * The parsed result is copied into the singleton. Code "0" means success; any other code
     * shows the empty state.
     */
    public void getCareTrackingCallBack(Object sender, Object result) {
        TrackingModel.getInstance().setList((TrackingModel) result);
        // Appending "" turns the code into text whatever its declared type, so both a numeric 0
        // and the string "0" match the success branch.
        String code = TrackingModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0")) {
            setTrackingAdapter();
            mTrackingListView.setVisibility(View.VISIBLE);
        } else {
            resetListAdapter();
        }
        // The swipe spinner is stopped on both success and failure.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * An empty result means the day has no medication or tracker entries, because
     * transformTrackingData drops groups without children. In that case the empty message is shown
     * instead.
     */
    private void setTrackingAdapter() {
        customTrackingModelList = transformTrackingData();
        if (!customTrackingModelList.isEmpty()) {
            mAdapter = new TrackingListAdapter(getActivity(), customTrackingModelList);
            mTrackingListView.setAdapter(mAdapter);
            // Group header clicks are consumed in onViewCreated, so groups could never be opened
            // if they were not all expanded here.
            expendAllGroups(mAdapter);
            mTrackingListView.setOnChildClickListener(trackingChildClickListener);
        } else {
            resetListAdapter();
        }

    }

    /**
     * An empty adapter replaces the old rows, and the date is converted from yyyy-MM-dd to
     * MM/dd/yyyy for the message. The list's visibility is left as getTrackingList set it.
     */
    private void resetListAdapter() {
        mAdapter = new TrackingListAdapter(getActivity(), new ArrayList<>());
        mTrackingListView.setAdapter(mAdapter);
        String formattedDate = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mLogTime);
        String message = ("There are no trackers for") + " \"" + formattedDate + "\"";
        Util.setExpandableListViewEmptyViewText(mAQuery, message);
    }

    private void expendAllGroups(TrackingListAdapter adapter) {
        if (adapter == null) return;
        for (int i = 0; i < adapter.getGroupCount(); i++){
            mTrackingListView.expandGroup(i);
        }
    }

    /**
     * Builds one Data group per server time slot, with that slot's medications first and its
     * trackers after. It reads response.data from the singleton, so it only runs after a success
     * code.
     */
    private ArrayList<CustomTrackingModel.Data> transformTrackingData() {
        ArrayList<CustomTrackingModel.Data> dataList = new ArrayList<>();

        for (int i = 0; i < TrackingModel.getInstance().response.data.size(); i++) {
            TrackingModel.TrackerData trackerData = TrackingModel.getInstance().response.data.get(i);
            CustomTrackingModel.Data data = new CustomTrackingModel.Data();
            ArrayList<CustomTrackingModel.CustomData> childArray = new ArrayList<>();

            if (trackerData.medications != null) {
                for (int j = 0; j < trackerData.medications.size(); j++) {
                    TrackingModel.Medication medication = trackerData.medications.get(j);
                    CustomTrackingModel.CustomData customData = new CustomTrackingModel.CustomData();
                    // Title, type and the other fields are filled only when object_detail exists.
                    // Otherwise only the logged status below can set anything on the entry.
                    if (medication.object_detail != null) {
                        customData.title = medication.object_detail.name;
                        customData.subTitle = medication.object_detail.summary ;
                        customData.unit = "";
                        customData.type = "med";
                        customData.mMedication = medication;
                        customData.tracked = medication.tracked;
                        customData.mTracker = null;
                        customData.mAppointment = null;
                        customData.trackerName = "";
                        customData.date = medication.date;
                    }
                    // For a logged medication, the subtitle is replaced by a status plus a blue
                    // underlined relative time. An empty intime gives "Skipped" followed by the
                    // time, for example "Skipped 3 hours ago"; any other intime gives just the
                    // time after a leading space.
                    if(medication.details != null && medication.logged_at != null && !medication.logged_at.isEmpty()){
                        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(Util.getTimeStampToMilli(medication.logged_at),
                                System.currentTimeMillis(),0);
                        mStatus = "";
                        if(TextUtils.areTwoStringEqual(medication.details.intime, "")) {
                            mStatus = SKIPPED_TITLE;
                        }
                        customData.subTitle = mStatus +" <font color='#0079F8'><u>"+relativeTime+"</u></font>";
                    }
                    childArray.add(customData);

                }
            }

            if (trackerData.trackers != null) {
                for (int j = 0; j < trackerData.trackers.size(); j++) {
                    // Per tracker; it is only reassigned when this tracker has logged_at.
                    CharSequence relativeTime = "";
                    CustomTrackingModel.CustomData customData = new CustomTrackingModel.CustomData();
                    TrackingModel.Tracker tracker = trackerData.trackers.get(j);
                    if (tracker.object_detail != null && tracker.object_detail.name != null) {
                        customData.title = tracker.object_detail.name;
                    }

                    // This stays empty unless the tracker has logged details, and an empty value
                    // leaves the row without a subtitle.
                    String value = "";
                    if (tracker.details != null && !tracker.details.isEmpty()) {
                        if(tracker.logged_at != null && !tracker.logged_at.isEmpty()){
                           relativeTime = DateUtils.getRelativeTimeSpanString(Util.getTimeStampToMilli(tracker.logged_at),
                                    System.currentTimeMillis(),0);
                        }

                        // join all logged values with "/"
                        for (int k = 0; k < tracker.details.size(); k++) {
                            // The first value is taken as it is, so no slash is put in front of
                            // it. For example, values 120 and 80 become "120/80".
                            if (value.isEmpty()) {
                                value = tracker.details.get(k).value;
                            } else {
                                value = value + "/" + tracker.details.get(k).value;
                            }
                        }
                    }

                    // Without object_detail the unit is empty, so the subtitle is the value
                    // followed by a space and the time.
                    String unit = tracker.object_detail != null ? tracker.object_detail.tracker_unit : "";
                    if (!value.isEmpty()) {
                        // For example, "120/80" with unit U becomes "120/80 U" followed by the
                        // relative time in blue and underlined. If logged_at was missing,
                        // relativeTime stays empty and the underline has no text.
                        value = value + " " + unit +" <font color='#0079F8'><u>"+relativeTime+"</u></font>";
                    }



                    customData.subTitle = value;
                    customData.unit = unit;
                    customData.type = "tracker";
                    customData.mTracker = tracker;
                    customData.tracked = tracker.tracked;
                    customData.mMedication = null;
                    customData.mAppointment = null;
                    // getChildView uses the tracker name to pick the row icon.
                    customData.trackerName = tracker.object_detail != null ? tracker.object_detail.tracker_name : "";
                    customData.date = tracker.date;
                    childArray.add(customData);
                }

            }
            data.time = trackerData.time;
            data.childArray = childArray;

            // Time slots with no medications and no trackers are left out, so every group shown
            // has at least one row.
            if(childArray.size()>0)
                dataList.add(data);
        }

        return dataList;
    }

    /**
     * Returns true for every child click, so the list does no default handling of the click.
     * Opening an entry happens in the row's own click listener set in getChildView.
     */
    ExpandableListView.OnChildClickListener trackingChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            String type = customTrackingModelList.get(groupPosition).childArray.get(childPosition).type;
            type.equalsIgnoreCase("med");
            return true;
        }
    };


    /**
     * Groups are time slots and children are their medication and tracker rows. The adapter only
     * reads the list passed to its constructor.
     */
    private class TrackingListAdapter extends BaseExpandableListAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        ArrayList<CustomTrackingModel.Data> data;

        TrackingListAdapter(Context context, ArrayList<CustomTrackingModel.Data> list) {
            this.mContext = context;
            mLayoutInflater = LayoutUtil.getLayoutInflater(context);
            this.data = list;
        }

        @Override
        public int getGroupCount() {
            return data.size();
        }


        @Override
        public CustomTrackingModel.Data getGroup(int position) {
            return data.get(position);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.care_tracking_group_item, null, false);

                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The header shows the slot's time converted to 12-hour form by Util.
            String time = Util.convert12HourFormat(getGroup(groupPosition).time);
            holder.tvTitle.setText(time);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group and child positions come straight from the list view, so they index the same
            // list that getGroupCount sized.
            return data.get(groupPosition).childArray.size();
        }

        @Override
        public CustomTrackingModel.CustomData getChild(int groupPosition, int childPosition) {
            return data.get(groupPosition).childArray.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final TrackingHolder holder;
            if (convertView == null) {
                holder = new TrackingHolder();
                convertView = mLayoutInflater.inflate(R.layout.care_tracking_child_item, null, false);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvSubtitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
                holder.trackingIconImageView = (ImageView) convertView.findViewById(R.id.trackerListIcon);
                holder.imgTick = (ImageView) convertView.findViewById(R.id.imgLogged);


                convertView.setTag(holder);
            } else {
                holder = (TrackingHolder) convertView.getTag();
            }

            CustomTrackingModel.CustomData customData =  getChild(groupPosition, childPosition);
            holder.tvTitle.setText(customData.title);
            // Rows are recycled, so the subtitle is hidden first and shown again only when valid.
            // Otherwise an old entry's subtitle could stay on screen.
            holder.tvSubtitle.setVisibility(View.GONE);
            if (TextUtils.isValidValues(customData.subTitle)) {
                holder.tvSubtitle.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the font and underline markup built in
                // transformTrackingData.
                holder.tvSubtitle.setText(Html.fromHtml(customData.subTitle));
            }
            holder.imgTick.setVisibility(View.GONE);
            // The tick appears only when tracked is "1" or "true", ignoring case. Null or any
            // other value leaves it hidden.
            if(customData.tracked != null && (customData.tracked.equalsIgnoreCase("1") || customData.tracked.equalsIgnoreCase("true")))
                holder.imgTick.setVisibility(View.VISIBLE);

            // The icon is cleared first so that a recycled row keeps no old icon. Types other than
            // med, tracker and appointment show no icon at all.
            holder.trackingIconImageView.setImageResource(0);
            if(customData.type.equalsIgnoreCase("med")){
                holder.trackingIconImageView.setImageResource(getCareTrackingIcon(customData.type));
            }
            else if(customData.type.equalsIgnoreCase("tracker")){
                holder.trackingIconImageView.setImageResource(Util.getRelevantTrackerIcon(customData.trackerName));
            }else if(customData.type.equalsIgnoreCase("appointment")){
                holder.trackingIconImageView.setImageResource(getCareTrackingIcon(customData.type));
            }


            // A new listener is set on every bind, replacing the recycled row's listener and
            // capturing this position's entry.
            convertView.setOnClickListener(v->
            {
                // Joins the entry's date and the slot's time into the "yyyy-MM-dd HH:mm:ss" form
                // that isFutureTime parses. Future entries only get an information dialog.
                String logDate = getGroup(groupPosition).childArray.get(childPosition).date + " " + getGroup(groupPosition).time;
                if (Util.isFutureTime(logDate, "yyyy-MM-dd HH:mm:ss")) {
                    DialogUtil.showInformationDialog(getActivity(), "Info", "This is future entry, you can not log it.", dialog -> { });
                }else {
                    if(customData.mTracker != null) {
                        BaseActivity.replaceFragment(getActivity(), AddTrackerFragment.newInstance(null, customData.mTracker));
                    }
                    if(customData.mMedication != null) {
                        Util.popupSpecificFragment(getActivity(), Constants.TAG.FRAGMENT_UPDATE_MEDICATION_TRACKING);
                        // The medication editor receives the medication, its date and the slot's
                        // time. The medication-update fragment tag is popped just before it opens.
                        BaseActivity.replaceFragment(getActivity(), TrackingMedicationEditFragment.newInstance(customData.mMedication, customData.mMedication.date, getGroup(groupPosition).time));
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    private class GroupViewHolder {
        TextView tvTitle;
    }

    private class TrackingHolder {
        TextView tvTitle;
        TextView tvSubtitle;
        ImageView trackingIconImageView;
        ImageView imgTick;
    }

    /**
     * Returns 0 for any type other than med and appointment, and setImageResource(0) leaves the
     * image empty.
     */
    private int getCareTrackingIcon(String type) {
        int resourceId = 0;
        if(type.equalsIgnoreCase("med")){
            resourceId = R.drawable.medicine;
        }
        else if(type.equalsIgnoreCase("appointment")){
            resourceId = R.drawable.ic_appointment;
        }
        return resourceId;
    }


    /**
     * Calendar is lenient by default, so adding the offset to the date rolls across month and year
     * boundaries. For example, on the 1st of a month, an offset of -1 gives the last day of the
     * previous month.
     */
    private Pair<String, String> getTopHeadingTagDate(int indexer) {
        Calendar calendar = Calendar.getInstance();
        String month = "";
        String day = "";
        if (indexer == 0) {
            day = String.valueOf(calendar.get(Calendar.DATE));
            month = "Today";
        } else {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + indexer);
            int monthDigit = calendar.get(Calendar.MONTH);
            // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12 before the month name is
            // looked up.
            monthDigit = monthDigit + 1;
            month = Util.getRelativeMonth(monthDigit);
            day = String.valueOf(calendar.get(Calendar.DATE));
        }

        Pair<String, String> tags = new Pair<>(month, day);
        return tags;
    }

    /**
     * Dates are formatted with the default locale, so month names follow the device language.
     */
    private String getTopHeadingDate(int indexer) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + indexer);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Gives the yyyy-MM-dd date at the given offset from today. This is the form sent to the
     * service and later parsed by resetListAdapter.
     */
    private String getServerTime(int indexer) {
        Calendar calendar = Calendar.getInstance();
        if (indexer != 0) {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + indexer);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that items added by other fragments do not stay next to
        // this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.care_tracking_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the patient trackers screen but still returns the superclass result instead of
        // reporting the item as handled.
        if (item.getItemId() == R.id.careTrackingAction) {
            BaseActivity.replaceFragment(getActivity(), PatientTrackersFragment.newInstance());
        }

        return super.onOptionsItemSelected(item);
    }

}
