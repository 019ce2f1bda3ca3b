/*
 * Lists notifications for one filter (all, read or unread) and pages through them. The list data
 * lives in a model that NotificationService hands out per filter through getModel(filter). The
 * adapter reads that model on every call, so callbacks change the model and then refresh or
 * rebuild the adapter. onCreateView asks for the first page and sends the result to
 * updateNotifications. Pull-to-refresh sets page back to 1 and replaces the data. Load-more
 * increments page and appends the result through notificationLoadMoreCallBack. Tapping a row marks
 * an unread notification as read, reloads page 1 once that succeeds, and opens a screen picked
 * from the notification's object or type.
 */
package org.lanvalio.chaaps.fragments.notifications;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Caregivers.CareGiverPendingRequestListFragment;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.lanvalio.chaaps.fragments.caretracking.CareTrackingFragment;
import org.lanvalio.chaaps.fragments.rewards.fragments.ClaimedRewardPagerFragment;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.NotificationModel;
import org.lanvalio.chaaps.models.Patient;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.NotificationService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class NotificationFragment extends BaseFragment {

    private ListView mNotificationListView;
    /**
     * The current 1-based page. loadMoreListener increments it before each request, and appendList
     * lowers it again when the server reports page "0".
     */
    private Integer page = 1;
    /**
     * Per instance, so these flags are not shared between instances of this fragment; a refresh
     * started in one instance is not seen by the others.
     */
    private boolean isLoadMore = false;
    /**
     * Set by pull-to-refresh so that updateNotifications replaces the list instead of appending;
     * cleared once the spinner is stopped.
     */
    private boolean isRefresh = false;
    public NotificationService mNotificationService;
    private View listFooterView;
    private RefreshLayout mRefreshLayout;
    /**
     * pageLimit and totalRecords both start at 0; the load-more stop check only applies once
     * totalRecords is non-zero.
     */
    private int pageLimit = 0;
    private int totalRecords = 0;
    private NotificationListAdapter mNotificationListAdapter;

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static String PID_ARGS = "pid";
    private static String FILTER_ARGS = "filter";
    private static String ARG_PROGRESS = "showProgressBar";

    private String selectedPID;
    private String filter;
    /**
     * When true, the first request in onCreateView runs without the progress indicator, whatever
     * the filter.
     */
    private boolean mIsProgressShown;


    /*
     * newInstance constructor for creating fragment with arguments
     */
    public static NotificationFragment newInstance(String notificationsFilter, String selectedPID, boolean isProgress) {
        // Packs the filter, patient id and progress flag into the arguments so that onCreate can
        // read them back.
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putString(FILTER_ARGS, notificationsFilter);
        args.putString(PID_ARGS, selectedPID);
        args.putBoolean(ARG_PROGRESS, isProgress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // filter is the key for every getModel call in this class, so all reads and writes go
            // to the model for this tab.
            filter = getArguments().getString(FILTER_ARGS);
            selectedPID = getArguments().getString(PID_ARGS);
            mIsProgressShown = getArguments().getBoolean(ARG_PROGRESS);
        }
        // One service per fragment, created here before onCreateView issues its first request.
        mNotificationService = new NotificationService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        mAQuery = new AQuery(getActivity(), view);


        // The footer is inflated without a parent and stays hidden until loadMoreListener shows it
        // during a page fetch.
        listFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more_footer, null, false);
        listFooterView.setVisibility(View.GONE);
        // Util builds the list inside the refresh layout and attaches the pull-to-refresh and
        // load-more listeners defined below.
        mNotificationListView = Util.getRefreshLayoutListView(mAQuery, listFooterView, refreshListener, loadMoreListener);
        Util.setListViewEmptyViewText(mAQuery, "");
        // Obtained right after the list view is built; the scroll, load and refresh handlers all
        // use it.
        mRefreshLayout = Util.getRefreshLayout();

        mNotificationListView.setOnItemClickListener(notificationListClickListener);
        mNotificationListView.setOnScrollListener(listScrollListener);

        // will get data from server for all case and will pass progress value (true/false) as an argument
        boolean isProgress = filter.equalsIgnoreCase(NotificationParentFragment.NOTIFICATION_KEYS[0]);
        // If this filter's model already holds items from an earlier visit, they are shown at once
        // and the new request runs without a progress indicator. Example: filter equals
        // NOTIFICATION_KEYS[0], the model is empty and mIsProgressShown is false, so the request
        // shows progress; with any other filter it does not.
        if (NotificationService.getModel(filter).response.data != null && !NotificationService.getModel(filter).response.data.isEmpty()) {
            setAdapter();
            isProgress = false; // stop progress if previous list is non null
        }
        if (mIsProgressShown) {
            isProgress = false;
        }
        getNotificationCall(page, filter, isProgress);
        return view;
    }

    /**
     * Named as a string in the CallBack built by loadMoreListener, so a rename must change that
     * string too. Setting isLoadingMore back to true lets the next load-more go ahead.
     */
    public void notificationLoadMoreCallBack(Object sender, Object response) {
        appendList(response);
        mNotificationListAdapter.notifyDataSetChanged();
        mRefreshLayout.setLoading(false);
        listFooterView.setVisibility(View.GONE);
        isLoadingMore = true;
    }

    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //this code is for avoiding pull refresh if scroll position is below header(non zero)
            int topRowVerticalPosition = (mNotificationListView == null || mNotificationListView.getChildCount() == 0) ?
                    0 : mNotificationListView.getChildAt(0).getTop();
            mRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
        }
    };

    AdapterView.OnItemClickListener notificationListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // The tap is ignored when the model holds no valid list or the row at that position is
            // null.
            if (!ListUtil.isValidList(NotificationService.getModel(filter).response.data))
                return;
            if (NotificationService.getModel(filter).response.data.get(position) == null) {
                return;
            }

            final NotificationModel.Notification notification = NotificationService.getModel(filter).response.data.get(position).alert;
            final Patient patient = NotificationService.getModel(filter).response.data.get(position).patient;

            if (notification == null) {
                showToast("There's some error on server please try again later.");
                return;
            }

            // unread must be non-null. The status change is sent in the background and navigation
            // below still happens straight away; onChangeStatus reloads from the first page on
            // success.
            if(notification.unread.equalsIgnoreCase("1")) {
                // if notification is not read , mark it as read
                changeStatus(notification.id, Constants.NOTIFICATION_STATUS_READ);

            }

            // object and type are lowercased for routing. message or vitals opens the care stream,
            // patient_reward opens claimed rewards, tracker opens care tracking, and a type of
            // caregiver_added opens pending caregiver requests. Anything else opens the detail
            // screen.
            String object = TextUtils.getValidText(notification.object).toLowerCase();
            String type = TextUtils.getValidText(notification.type).toLowerCase();
            // handle sequence and navigation on the basis of object
            if (object.equalsIgnoreCase(Direction.MESSAGE) || object.toLowerCase().equalsIgnoreCase(Direction.VITAL)) {
                if (page != 1)
                    page--;
                BaseActivity.replaceFragment(getActivity(), CareStreamFragment.newInstance(false));
                return;
            } else if (object.toLowerCase().equalsIgnoreCase(Direction.PATIENT_REWARDS)) {
                BaseActivity.replaceFragment(getActivity(), ClaimedRewardPagerFragment.newInstance("direction_notification"));
                return;
            } else if (object.toLowerCase().equalsIgnoreCase(Direction.TRACKER_REMINDER)) {
                BaseActivity.replaceFragment(getActivity(), CareTrackingFragment.newInstance());
                return;
            } else if (TextUtils.areTwoStringEqualIgnoreCase(type,Direction.CAREGIVER_ADDED)) {
                BaseActivity.replaceFragment(getActivity(), CareGiverPendingRequestListFragment.getInstance());
                return;
            }
            // Fallback for objects with no dedicated screen: the tapped notification is passed to
            // the detail fragment as a Serializable argument.
            BaseActivity.replaceFragment(getActivity(), NotificationDetailFragment.newInstance(notification));
        }
    };


    private AdapterView.OnItemLongClickListener notificationItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            NotificationModel.Notification notification;
            position--;   // as list header view is on 0 index
            ArrayList<NotificationModel.Data> modelList = NotificationService.getModel(filter).response.data;
            if (ListUtil.isValidList(modelList) && position < modelList.size() && modelList.get(position) != null) {
                notification = modelList.get(position).alert;
                String type = notification.type;
                String notificationId = notification.id;
            }

            return true;
        }
    };

    /*
     * Onrefresh listener for data refresh on pull down.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Must be set before the request so that updateNotifications replaces the list and
            // stops the refresh spinner.
            isRefresh = true;
            page = 1;
            // make service call
            getNotificationCall(page, filter, false);
        }
    };

    /*
     * on load more listener for data refresh on scroll down
     */
    private boolean isLoadingMore = true;
    private RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // isLoadingMore is false while a page fetch is in flight. It is cleared below and set
            // again in notificationLoadMoreCallBack, so overlapping scroll events cannot start a
            // second fetch.
            if (!isLoadingMore) {
                mRefreshLayout.setLoading(false);
                return;
            }
            // to prevent multiple time request hit
            if (totalRecords != 0 && page * pageLimit > totalRecords) {
                mRefreshLayout.setLoading(false);
                return;
            }
            // show loading footer
            isLoadingMore = false;
            mRefreshLayout.setLoading(true);
            listFooterView.setVisibility(View.VISIBLE);
            // page is incremented before the request so the request asks for the next page. filter
            // is passed both as the type and as the filter.
            mNotificationService.getNotifications(String.valueOf(++page), filter,filter, new CallBack(NotificationFragment.this, "notificationLoadMoreCallBack"), false);
        }
    };


    /**
     * A new adapter is built each time there is data, and nothing happens once the fragment is
     * detached from its activity. The adapter reads the model live, so a new one shows the current
     * contents.
     */
    private void setAdapter() {
        if (getActivity() == null) {
            return;
        }

        if (NotificationService.getModel(filter).response.data != null && !NotificationService.getModel(filter).response.data.isEmpty()) {
            mNotificationListAdapter = new NotificationListAdapter(getActivity());
            mNotificationListView.setAdapter(mNotificationListAdapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every full load sends its result to updateNotifications; the callback method is named by
     * string here.
     */
    private void getNotificationCall(int page, String type,boolean isProgress){
        mNotificationService.getNotifications(String.valueOf(page), type,filter, new CallBack(this, "updateNotifications"), isProgress);
    }

    private void changeStatus(String notificationId, String status) {
        // The result goes to onChangeStatus, which stores it and reloads on success.
        mNotificationService.changeStatus(notificationId, status, new CallBack(this, "onChangeStatus"));
    }

    /**
     * The code is prefixed with "" so a null code compares as "null" instead of throwing. "0"
     * counts as success and triggers a reload from the first page and a badge update.
     */
    public void onChangeStatus(Object sender, Object response) {
        // The response is copied into the GeneralModel singleton first, and the success check
        // below reads the code back from there.
        GeneralModel.getInstance().setList((GeneralModel) response);
        mNotificationListAdapter.notifyDataSetChanged();
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            // The reload replaces the list, so it starts again from page 1.
            page = 1;
            getNotificationCall(page, filter, false);
            updateBadgeNotification();
        }
    }


    /**
     * Replaces the model unless this is a load-more result that should be appended. An empty
     * result switches the list's empty view to "No data found."
     */
    public void updateNotifications(Object sender, Object response) {
        if (isRefresh || !isLoadMore) {

            setModelList(response);

            if (!ListUtil.isValidList(((NotificationModel) response).response.data)) {
                Util.setListViewEmptyViewText(mAQuery, "No data found.");
            } else {
                Util.setListViewEmptyViewText(mAQuery, "");
            }
        } else {
            appendList(response);
        }

        // The adapter is rebuilt after the model has changed, so the list shows the new or
        // appended rows.
        setAdapter();
        // The refresh and load-more indicators are stopped only when their own flag started them,
        // and each flag is cleared here so the next response is handled afresh.
        if (isRefresh) {
            isRefresh = false;
            mRefreshLayout.setRefreshing(false);
        }
        if (isLoadMore) {
            isLoadMore = false;
            mRefreshLayout.setLoading(false);
        }
    }

    private void setModelList(Object response) {
        // filter is matched against the all and read types; any other value is stored as the
        // unread list.
        if (filter.equalsIgnoreCase(NotificationService.TYPE_ALL_NOTIFICATION))
            NotificationService.getModel(NotificationService.TYPE_ALL_NOTIFICATION).setAllList((NotificationModel) response);
        else if(filter.equalsIgnoreCase(NotificationService.TYPE_READ_NOTIFICATION))
            NotificationService.getModel(NotificationService.TYPE_READ_NOTIFICATION).setReadList((NotificationModel) response);
        else
            NotificationService.getModel(NotificationService.TYPE_UNREAD_NOTIFICATION).setUnReadList((NotificationModel) response);
    }

    private void appendList(Object response) {
        NotificationModel model = (NotificationModel) response;
        // A meta page of "0" means there are no more pages, so nothing is appended and the earlier
        // increment is undone.
        if (!model.response.meta.page.equals("0")) {
            if (filter.equalsIgnoreCase(NotificationService.TYPE_ALL_NOTIFICATION))
                NotificationService.getModel(NotificationService.TYPE_ALL_NOTIFICATION).appendAllList(model);
            else if(filter.equalsIgnoreCase(NotificationService.TYPE_READ_NOTIFICATION))
                NotificationService.getModel(NotificationService.TYPE_READ_NOTIFICATION).appendReadList(model);
            else
                NotificationService.getModel(NotificationService.TYPE_UNREAD_NOTIFICATION).appendUnReadList(model);
        } else {
            // no more pages, undo the page increment
            page--;
        }
    }

    /**
     * Only the "yyyy-MM-dd HH:mm" prefix is parsed, because SimpleDateFormat.parse(String) ignores
     * trailing text; a created value with seconds therefore parses with the seconds dropped. It
     * uses the default locale and time zone and returns 0 when parsing fails.
     */
    private Long getTimeToMilli(String date) {
        String myFormatString = "yyyy-MM-dd HH:mm";
        SimpleDateFormat df = new SimpleDateFormat(myFormatString);
        try {
            Date parsedDate = df.parse(date);
            return parsedDate.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return 0L;
    }

    private void updateBadgeNotification() {
        // Failures while updating the badge are logged, not thrown, so a status change never ends
        // in an exception from here.
        try {
            PusherUtil.performBadgeService(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Values for routing and icon choice. They are compared against lowercased object and type
     * strings.
     */
    class Direction {
        public static final String MESSAGE = "message";
        public static final String VITAL = "vitals";
        public static final String PATIENT_HEALTH_CONDITION = "patient_health_condi";
        public static final String CARE_TEAM = "careteam";
        public static final String APPOINTMENT = "appointment";
        public static final String TRACKER_REMINDER = "tracker";
        public static final String PATIENT_REWARDS = "patient_reward";
        public static final String CARE_GIVER = "caregiver";
        public static final String CAREGIVER_ADDED = "caregiver_added";
        public static final String PATIENT = "Patient";
        public static final String ORDER = "order";
        public static final String CONSULTATION = "consultation";
        public static final String PATIENT_GOAL = "patient_goal";
        public static final String PATIENT_TRACKER = "patient_tracker";
    }

    /*holder on behalf of row*/
    private class NotificationRowHolder {
        TextView title, body, date;
        ImageView mNotificationIcon;
    }

    /**
     * adapter class for the notifications list
     */
    private class NotificationListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * The list reference is captured, but getCount and getItem fetch the model's list on every
         * call, so they see appended pages without a new adapter.
         */
        private ArrayList<NotificationModel.Data> mListData;

        public NotificationListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mListData = NotificationService.getModel(filter).response.data;
        }

        @Override
        public int getCount() {
            return NotificationService.getModel(filter).response.data.size();
        }

        @Override
        public NotificationModel.Notification getItem(int position) {
            return NotificationService.getModel(filter).response.data.get(position).alert;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since items carry no numeric key here.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            NotificationRowHolder holder;

            // A recycled row already holds its holder in the tag; only new rows are inflated and
            // looked up.
            if (row == null) {
                holder = new NotificationRowHolder();
                row = mInflater.inflate(R.layout.notifications_item, null, false);
                holder.title = (TextView) row.findViewById(R.id.notification_patientname);
                holder.body = (TextView) row.findViewById(R.id.notification_message);
                holder.date = (TextView) row.findViewById(R.id.notification_date);
                holder.mNotificationIcon = (ImageView) row.findViewById(R.id.imgNotification);

                row.setTag(holder);
            } else {
                holder = (NotificationRowHolder) row.getTag();
            }

            NotificationModel.Notification notification = getItem(position);
            // Both background branches are needed because rows are recycled: an unread value of
            // "1" is highlighted, and any other value resets the row to white.
            if (notification.unread.equalsIgnoreCase("1")) {
                row.setBackgroundColor(getResources().getColor(R.color.notificationHighlight));
            } else {
                row.setBackgroundColor(Color.WHITE);
            }
            // The title is hidden first and shown only for a valid fullName, so a recycled row
            // does not keep an earlier patient name.
            holder.title.setVisibility(View.GONE);
            if (TextUtils.isValidValues(notification.fullName)) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(notification.fullName);
            }
            holder.body.setText(notification.message);

            // Relative time with second resolution, such as "5 minutes ago"; a created value that
            // fails to parse gives 0, which reads as a time long past.
            String postedTime = DateUtils.getRelativeTimeSpanString(getTimeToMilli(notification.created), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
            holder.date.setText(postedTime);

            updateNotificationIcon(notification, holder.mNotificationIcon);

            return row;
        }

    }

    /**
     * shows time units popup (minutes, hours)
     */
    private void showTimeUnitsPopUp(View anchorView) {
        // Menu item ids are the array indexes, 0 and 1. The chosen title is written into the
        // anchor, which must be a TextView.
        String[] units = {"Minutes", "Hours"};
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchorView);
        int length = units.length;

        for (int i = 0; i < length; i++) {
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, units[i]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((TextView) anchorView).setText(item.getTitle().toString());
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * toggles the visibility of given view
     */
    private boolean toggleVisibility(View view) {
        // Flips between VISIBLE and GONE and returns true when the view is now visible.
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * hides nested view and
     * uncheck radio button
     */
    private void hideView(RadioButton radioButtons, View view) {
        // Each change is made only when it is needed: the radio button is unchecked if checked and
        // the view hidden if visible.
        if (radioButtons.isChecked())
            radioButtons.setChecked(false);
        if (view.getVisibility() == View.VISIBLE)
            view.setVisibility(View.GONE);
    }

    /**
     * callback for snoozing the notification
     */
    public void snoozeCallback(Object sender, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        // A code of "0" means success; anything else shows the failure toast.
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            showToast("Snooze time set successfully.");
        } else {
            showToast("Snooze time set failure. Try again.");
        }
    }

    /**
     * formats time for today
     */
    private String getTodaySelectedTime(boolean isHours, String time) {
        Calendar calendarInstance = Calendar.getInstance();
        // date format which is needed to pass in service call
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (isHours) {
            // Calendar is lenient by default, so an overflowing value rolls forward. Example:
            // minute 50 plus "20" sets minute 70, which normalises to 10 past the next hour.
            calendarInstance.set(Calendar.HOUR, calendarInstance.get(Calendar.HOUR) + Integer.valueOf(time));
        } else {
            calendarInstance.set(Calendar.MINUTE, calendarInstance.get(Calendar.MINUTE) + Integer.valueOf(time));
        }
        // Formatted as "yyyy-MM-dd HH:mm", the layout the snooze request expects.
        return simpleDateFormat.format(calendarInstance.getTimeInMillis());
    }

    private String getTomorrowSelectTime(Calendar calendar) {
        // Formats the caller's calendar in the same "yyyy-MM-dd HH:mm" layout used for today's
        // time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(calendar.getTimeInMillis());
    }

    /**
     * update notification icon on below conditions.
     * <p>
     * 1. object : message                               =  icon : message
     * 2. object : vitals, patient_goal                  =  icon : care plan
     * 3. object : appointment, caregiver, consultation  =  icon : appointment
     * 4. object : patient_health_condi                  =  icon : problem
     * 5. object : patient_tracker, tracker              =  icon : tracker
     * 6. object : patient_reward                        =  icon : rewards placeholder
     */
    private void updateNotificationIcon(NotificationModel.Notification notification, ImageView imgNotification) {
        // object is lowercased before matching; an object that matches none of the branches leaves
        // the ImageView unchanged.
        String notificationName = notification.object.toLowerCase();
        if (isEqualStr(notificationName,Direction.MESSAGE)) {
            imgNotification.setImageResource(R.drawable.message_icon);
        } else if (isEqualStr(notificationName,Direction.VITAL) ||
                   isEqualStr(notificationName,Direction.PATIENT_GOAL)) {
            imgNotification.setImageResource(R.drawable.care_plan_icon);
        } else if (isEqualStr(notificationName,Direction.APPOINTMENT) ||
                   isEqualStr(notificationName,Direction.CARE_GIVER) ||
                   isEqualStr(notificationName,Direction.CONSULTATION)) {
            imgNotification.setImageResource(R.drawable.appointment_icon);
        }else if (isEqualStr(notificationName,Direction.PATIENT_HEALTH_CONDITION)) {
            imgNotification.setImageResource(R.drawable.problem_icon);
        }
        else if (isEqualStr(notificationName,Direction.PATIENT_TRACKER) ||
                   isEqualStr(notificationName,Direction.TRACKER_REMINDER)) {
            imgNotification.setImageResource(R.drawable.tracker_icon);
        } else if (isEqualStr(notificationName,Direction.PATIENT_REWARDS)) {
            imgNotification.setImageResource(R.drawable.rewards_placeholder);
        }
    }
}
