/*
 * Shows a paged, pull-to-refresh list of care-stream feed items such as messages, events, vitals,
 * labs, orders, notes and appointments, fetched through CareStreamService. Each request carries a
 * CallBack naming one of this fragment's public methods, which receives the response. That method
 * stores the page in the CareStreamModel singleton, either replacing or appending. The adapter
 * reads that singleton directly on every getCount and getView call. Paging state (lastPage,
 * pageLimit, totalRecords, isLoadingMore) is shared by the refresh, load-more and result
 * callbacks, and only one load-more request runs at a time. getView maps each item's type string
 * to a row layout and fills it, and a single MediaPlayer field is released on pause.
 */
package org.lanvalio.chaaps.fragments.carestream;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.AppointmentUtil;
import org.lanvalio.chaaps.fragments.appointments.model.Appointment;
import org.lanvalio.chaaps.fragments.appointments.model.Provider;
import org.lanvalio.chaaps.fragments.document.DocumentsUtil;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.carestream.AttachmentNoteModel;
import org.lanvalio.chaaps.models.carestream.CareStreamModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.CareStreamService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.MultiSelectionSpinner;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.TimeUtil;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.audioPlayer.AudioWife;
import org.lanvalio.chaaps.util.navDrawer.NavItemModel;

/**
 * List rows are not held in a field here. They come from CareStreamModel.getInstance(), so any
 * callback that calls setList or appendList on that singleton changes what the adapter shows, once
 * the adapter is notified or replaced.
 */
public class CareStreamFragment extends BaseFragment {

    /**
     * Compared case-insensitively with each message attachment's type in getView to pick the
     * image-thumbnail branch.
     */
    public static final String IMAGE = "image";

    private CareStreamService mCareStreamService;
    private ListView mCareStreamListView;
    private RefreshLayout mRefreshLayout;
    /**
     * Page number sent with every getCareStream call. It is reset to 1 by onCreateView, onStart,
     * swipe refresh, the filter cross and a filter selection. Load-more advances it by one before
     * the request, so it names the page being fetched.
     */
    private int lastPage = 1;

    /**
     * Labels offered by the filter dialog; indices returned by the spinner index into this array.
     * Each chosen label is lowercased with spaces turned to underscores, so choosing Lab and
     * Vitals builds "lab,vitals".
     */
    private final String[] mFilterOptions = new String[]{
            "Careteam",
            "Document",
            "Event",
            "Lab",
            "Message",
            "Order",
            "Rxm",
            "Vitals",
            "Notes",
    };

    /**
     * Footer row shown only while a load-more request is outstanding; hidden again in
     * UpdateActivityFeedLoadMore.
     */
    private View listFooterView;
    /**
     * Both stay 0 until a response with meta arrives. While totalRecords is 0, onLoad skips its
     * end-of-list check and keeps requesting further pages.
     */
    private int pageLimit = 0;
    private int totalRecords = 0;
    /**
     * True means a new load-more request may start. onLoad sets it false when a page request goes
     * out, and UpdateActivityFeedLoadMore sets it back to true, so overlapping load-more calls
     * return early.
     */
    private boolean isLoadingMore = true;
    private CareStreamAdapter mAdapter;
    /**
     * Read from the arguments in onCreate. When true, careStreamType becomes "message" and every
     * getCareStream call passes it.
     */
    private boolean isMessages = false;
    private String careStreamType = "";

    /**
     * Labels chosen in the filter dialog, passed back to the spinner as its preselection. The
     * filter cross icon empties the list.
     */
    private final List<String> mFilterSelections = new ArrayList<>();

    /**
     * Percentages of screen height and width, turned into pixels by the adapter constructor. The
     * result sizes message image thumbnails and is sent in the thumbnail URL as WIDTHxHEIGHT.
     */
    private final float THUMB_H = 14.4f;
    private final float THUMB_W = 16.6f;

    /**
     * View-type codes returned by getCustomViewType and switched on twice in getView, first to
     * choose a layout and then to bind it. Any unrecognised type string maps to
     * TYPE_PATIENT_TRACKER.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_VITALS = 2;
    public static final int TYPE_LAB = 3;
    public static final int TYPE_ORDER = 6;
    public static final int TYPE_CARETEAM = 5;
    public static final int TYPE_PROGRESS_NOTES = 7;
    public static final int TYPE_PATIENT_TRACKER = 8;
    public static final int TYPE_PATIENT_GOAL = 9;
    public static final int TYPE_PATIENT_H_COND = 10;
    public static final int TYPE_PATIENT_GUIDELINE = 11;
    public static final int TYPE_APPOINTMENT = 12;
    public static final int TYPE_CAREGIVER = 13;

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String MESSAGE_FLAG_KEY = "msgKey";

    /**
     * The flag goes into the arguments Bundle instead of a field so that it is restored when the
     * system recreates the fragment; onCreate reads it from there.
     */
    public static CareStreamFragment newInstance(boolean isMessage) {
        CareStreamFragment fragment = new CareStreamFragment();

        Bundle args = new Bundle();
        args.putBoolean(MESSAGE_FLAG_KEY, isMessage);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every fetch goes through this service, which is given the activity from getAct().
        mCareStreamService = new CareStreamService(getAct());

        // With no arguments, isMessages stays false and careStreamType stays empty, so all item
        // types are requested.
        if (getArguments() != null)
            isMessages = getArguments().getBoolean(MESSAGE_FLAG_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // activating locked out functionality
        DocToMeApplication
                .prefs.enableLockOutFromApp( true );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.carestream_fragment, container,
                false);

        // Binds mAQuery to the freshly inflated view so later id() lookups resolve inside this
        // layout.
        mAQuery = new AQuery(getActivity(), view);
        // The instance is retained (setRetainInstance below), so fields outlive the view; paging
        // restarts at page 1 for each new view.
        lastPage = 1;

        // Inflated without a parent and hidden; loadMoreListener shows it only while a further
        // page is loading.
        listFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more_footer, null, false);
        listFooterView.setVisibility(View.GONE);
        // refreshListener and loadMoreListener are handed to Util together with the footer, and
        // the refresh layout is read from Util on the next line.
        mCareStreamListView = Util.getRefreshLayoutListView(mAQuery, listFooterView, refreshListener, loadMoreListener);
        mRefreshLayout = Util.getRefreshLayout();
        // The adapter holds no list of its own, so it can be attached before any data arrives;
        // getCount reads the singleton's current size.
        mAdapter = new CareStreamAdapter(getActivity());
        mCareStreamListView.setAdapter(mAdapter);
        // Lets swipe-to-refresh work only while the list is at its top; see listScrollListener.
        mCareStreamListView.setOnScrollListener(listScrollListener);
        // Blank while the first request is in flight. getCareStreamCallBack sets the hint text
        // only when the response is empty.
        Util.setListViewEmptyViewText(mAQuery, "");
        // Set before the first request so that request already carries the message filter.
        if (isMessages)
            careStreamType = "message";
        // If the singleton still holds rows from an earlier load, they appear at once and this
        // request runs without a progress indicator.
        loadListWithOptions("");
        setHasOptionsMenu(true);
        // Keeps this instance across configuration changes, so mFilterSelections, isMessages and
        // the paging counters survive. onCreateView resets lastPage but not the others.
        setRetainInstance(true);
        // Clearing the filter empties the stored selections, hides the banner and removes the
        // 20-unit top margin set by showFilterDialog. It then reloads page 1 with the progress
        // flag set.
        mAQuery.id(R.id.filterCrossImageView).clicked(v -> {
            mFilterSelections.clear();
            mAQuery.id(R.id.topFilterLayout).gone();
            mAQuery.id(R.id.topFilterTextView).text("");
            mAQuery.id(mRefreshLayout).margin(0, 0, 0, 0);
            lastPage = 1;
            mCareStreamService.getCareStream(lastPage, careStreamType, new CallBack(this, "getCareStreamCallBack"), true);

        });
        // For caregivers, shows or hides the add button by access rights; it is relabelled and
        // wired on the next line.
        isAddFunctionalityEnable();
        // The add button becomes a "Connect" button that opens the connect dialog from Util.
        mAQuery.id(R.id.customAddButton).text("Connect").clicked(v -> Util.showConnectDialog(getActivity()));
        return view;
    }

    // SWIPE TO REFRESH & LOAD MORE
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // Swipe refresh reloads page 1 with the progress flag off, since the swipe spinner is
        // already showing. The result goes to getCareStreamOnRefreshCallBack, which rebuilds the
        // adapter.
        @Override
        public void onRefresh() {
            lastPage = 1;
            mCareStreamService.getCareStream(lastPage, careStreamType,
                    new CallBack(CareStreamFragment.this, "getCareStreamOnRefreshCallBack"), false);
        }

    };

    /**
     * Refresh activity feed on swipe to refresh
     *
     * @param value  data object
     * @param sender this fragment, passed back by CallBack
     */
    public void getCareStreamOnRefreshCallBack(Object sender, Object value) {
        // Replaces the singleton's rows with page 1, dropping pages added earlier by load-more.
        CareStreamModel.getInstance().setList((CareStreamModel) value);
        if (CareStreamModel.getInstance().response.meta != null) {
            pageLimit = CareStreamModel.getInstance().response.meta.limit;
            totalRecords = CareStreamModel.getInstance().response.meta.total;
        }
        // A new adapter is set instead of notifying the old one. setAdapter makes the ListView
        // drop its current rows and rebuild from the replaced data, and the constructor recomputes
        // the thumbnail size.
        if (mAdapter != null) {
            mAdapter = null;
        }
        mAdapter = new CareStreamAdapter(getActivity());
        mCareStreamListView.setAdapter(mAdapter);
        // The swipe spinner is stopped only after the new data is bound.
        mRefreshLayout.setRefreshing(false);
    }

    private final RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // A previous load-more is still waiting for UpdateActivityFeedLoadMore, so this call
            // only clears the loading indicator.
            if (!isLoadingMore) {
                mRefreshLayout.setLoading(false);
                return;
            }

            // Stops once the pages fetched so far cover the total. For example, with pageLimit 20
            // and totalRecords 45, lastPage 2 gives 40, which is not above 45, so page 3 is
            // fetched. After that lastPage is 3, 60 exceeds 45, and loading stops.
            if (totalRecords != 0 && lastPage * pageLimit > totalRecords) {
                mRefreshLayout.setLoading(false);
                return;
            }

            // The flag is cleared before the request goes out, so a scroll event that arrives
            // while the request is pending returns at the first check.
            isLoadingMore = false;
            mRefreshLayout.setLoading(true);
            listFooterView.setVisibility(View.VISIBLE);
            // The pre-increment makes lastPage name the page being fetched. Its result is appended
            // by UpdateActivityFeedLoadMore.
            mCareStreamService.getCareStream(++lastPage, careStreamType, new CallBack(CareStreamFragment.this, "UpdateActivityFeedLoadMore"), false);

        }
    };

    private final AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // enable swipe to refresh only while the list is scrolled to the top
            int topRowVerticalPosition = (mCareStreamListView != null && mCareStreamListView.getChildCount() != 0)
                    ? mCareStreamListView.getChildAt(0).getTop() : 0;
            // getTop() of the first visible child is 0 or more when that row sits flush with the
            // list top, and negative when it is partly scrolled off. An empty list counts as 0, so
            // refresh stays enabled there.
            mRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Load more feeds on scroll
     *
     * @param value  data object
     * @param sender this fragment, passed back by CallBack
     */
    public void UpdateActivityFeedLoadMore(Object sender, Object value) {
        // Adds the new page after the existing rows; notifyDataSetChanged makes getCount and
        // getView pick up the larger list. Restoring isLoadingMore last re-enables onLoad.
        CareStreamModel.getInstance().appendList((CareStreamModel) value);
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.setLoading(false);
        listFooterView.setVisibility(View.GONE);
        isLoadingMore = true;
    }

    /**
     * @param listOptions option selected values from filter
     */
    private void loadListWithOptions(String listOptions) {
        // A progress indicator is shown only when the singleton has no rows yet; cached rows are
        // redrawn at once while the request runs. The response goes to getCareStreamCallBack,
        // which replaces the rows.
        boolean showProgress = true;
        if (!CareStreamModel.getInstance().response.data.isEmpty()) {
            showProgress = false;
            mAdapter.notifyDataSetChanged();
        }

        mCareStreamService.getCareStream(lastPage, careStreamType,
                new CallBack(this, "getCareStreamCallBack"), showProgress);
    }

    private void showFilterDialog() {
        // The spinner opens its dialog through performClick, and the previous choices are then
        // applied as its selection.
        final MultiSelectionSpinner multiSelectUserSpinner = new MultiSelectionSpinner(getActivity());
        multiSelectUserSpinner.setTitle("Choose Type");
        multiSelectUserSpinner.setItems(mFilterOptions);
        multiSelectUserSpinner.performClick();
        multiSelectUserSpinner.setSelection(mFilterSelections);
        // On Done, an empty choice reloads the unfiltered list. Otherwise the chosen labels are
        // added to mFilterSelections and joined for the banner, lastPage is reset and the list is
        // pushed down to make room.
        multiSelectUserSpinner.setPerformDoneClick(() -> {
            List<Integer> indecies = multiSelectUserSpinner.getSelectedIndicies();
            if (indecies.isEmpty()) {
                loadListWithOptions("");
            } else {
                String itemsStrings = "";
                for (int i : indecies) {
                    mFilterSelections.add(mFilterOptions[i]);
                    // Each label gets a trailing comma, for example "Lab" becomes "lab," and
                    // "Vitals" becomes "vitals,". The line below strips the last comma.
                    itemsStrings += mFilterOptions[i].replaceAll(" ", "_").toLowerCase() + ",";
                }
                if (!itemsStrings.isEmpty()) {
                    // itemsStrings is never empty here, because each selected index appends at
                    // least one comma. So this cut always removes that final comma.
                    String filterString = itemsStrings.substring(0, itemsStrings.length() - 1);
                    lastPage = 1;
                    mAQuery.id(R.id.topFilterLayout).visible();
                    mAQuery.id(R.id.topFilterTextView).text("Showing: " + filterString);
                    mAQuery.id(mRefreshLayout).margin(0, 20, 0, 0);

                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the action-bar title to the messages string, then restarts at page 1 and reloads;
        // cached rows show without progress.
        setActionBarTitle(getStr(R.string.msgs), true);
        lastPage = 1;
        loadListWithOptions("");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases any MediaPlayer still held. With a null view, no row background is reset.
        stopPlayer(null);
    }

    /**
     * Display all the care stream data list
     *
     * @param value  data object
     * @param sender this fragment, passed back by CallBack
     */
    public void getCareStreamCallBack(Object sender, Object value) {
        // Replaces the singleton's rows with this page. The empty text is reset first, so an
        // earlier hint does not linger once data exists.
        CareStreamModel.getInstance().setList((CareStreamModel) value);
        Util.setListViewEmptyViewText(mAQuery, "");

        if (CareStreamModel.getInstance().response.data != null && !CareStreamModel.getInstance().response.data.isEmpty()) {
            mAdapter.notifyDataSetChanged();

            // Paging meta is read from every non-empty response that carries it, so pageLimit and
            // totalRecords follow the latest server values.
            if (CareStreamModel.getInstance().response.meta != null) {
                pageLimit = CareStreamModel.getInstance().response.meta.limit;
                totalRecords = CareStreamModel.getInstance().response.meta.total;
            }
        } else Util.setListViewEmptyViewText(mAQuery, "There are no messages, please press \"Connect\" to send a message.");
    }

    /**
     * Build the note sections of a loaded note attachment
     *
     * @param value  data object
     * @param sender this fragment, passed back by CallBack
     */
    public void noteByIdCallBack(Object sender, Object value) {
        AttachmentNoteModel.getInstance().setList((AttachmentNoteModel) value);

        // Code "0" marks success; only then are the sections turned into JSON by
        // getNoteJsonArrayString. Any other code shows a toast.
        if (AttachmentNoteModel.getInstance().response.code.equalsIgnoreCase("0")) {
            getNoteJsonArrayString(AttachmentNoteModel.getInstance().response.data.noteSectionsList);
        } else {
            showToast("Error occur while loading note attachment. Try again.");
        }
    }

    /**
     * @param value  data object
     * @param sender this fragment, passed back by CallBack
     */
    public void shareFeedCallBack(Object sender, Object value) {
        // Stores the share response in the GeneralModel singleton.
        GeneralModel.getInstance().setList((GeneralModel) value);
    }

    /**
     * Get formatted time
     *
     * @param time time string
     * @return formatted time string
     */
    private String getShowableTime(String time) {
        // Parses an "kk:mm:ss" time and keeps hours and minutes, so "14:05:30" yields "14:05". If
        // parsing fails, the current time is formatted instead and the exception is logged.
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm:ss");
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return DateFormat.format("kk:mm", date).toString();
    }

    /**
     * Get formatted date
     *
     * @param dateString date string
     * @return formatted date
     */
    private String getShowableDate(String dateString) {
        // If parsing fails, today's date is used. The output holds the weekday, the abbreviated
        // month and the day number.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return DateFormat.format("E, MMM d", date).toString();
    }

    /**
     * At most one player is held. playSound releases the previous one before creating a new one,
     * and stopPlayer nulls this field after release.
     */
    private MediaPlayer mediaPlayer;

    private boolean playSound(File soundFile, final View audioLayout) {
        // stop the player if it's already running
        stopPlayer(audioLayout);
        // prepare() runs synchronously, so the method returns true once the file is set and
        // prepared without throwing. Any exception is logged and gives false.
        try {
            audioLayout.setBackgroundResource(R.drawable.cs_audio_play);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(soundFile.getAbsolutePath());
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(mp -> mediaPlayer.start());

            mediaPlayer.setOnCompletionListener(mp -> stopPlayer(audioLayout));

            // Returning false means MediaPlayer also calls the completion listener after this one.
            // That second stopPlayer call finds the field already null and does nothing.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                showToast(getActivity(), "Error occurred while playing audio");
                stopPlayer(audioLayout);
                return false;
            });
            return true;
        } catch (Exception e) {
            Logger.log("MediaPlayer error: " + e.getMessage());
            return false;
        }
    }

    private void stopPlayer(View audioLayout) {
        // Does nothing when no player exists. The row background is reset only when a view is
        // supplied.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (audioLayout != null) {
                audioLayout.setBackgroundResource(R.drawable.cs_audio_play);
            }
        }
    }

    private String getDurationString(int duration) {
        // Splits a count of seconds into hours, minutes and seconds. For example, 3725 gives 1, 2
        // and 5, which prints as "01:02:05". Hours above 99 print with all their digits.
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;
        return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }

    private String twoDigitString(int number) {
        // Zero and single digits are padded to two characters; 10 and above print unchanged.
        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    private int getCustomViewType(String type) {
        // Matching ignores case. "note" maps to progress notes, and anything not listed maps to
        // TYPE_PATIENT_TRACKER, whose layout is then used.
        if (type.equalsIgnoreCase("message")) {
            return TYPE_MESSAGE;
        } else if (type.equalsIgnoreCase("event")) {
            return TYPE_EVENT;
        } else if (type.equalsIgnoreCase("vitals")) {
            return TYPE_VITALS;
        } else if (type.equalsIgnoreCase("lab")) {
            return TYPE_LAB;
        } else if (type.equalsIgnoreCase("order")) {
            return TYPE_ORDER;
        } else if (type.equalsIgnoreCase("careteam")) {
            return TYPE_CARETEAM;
        } else if (type.equalsIgnoreCase("note")) {
            return TYPE_PROGRESS_NOTES;
        } else if (type.equalsIgnoreCase("caregiver")) {
            return TYPE_CAREGIVER;
        } else if (type.equalsIgnoreCase("appointment")) {
            return TYPE_APPOINTMENT;
        } else return TYPE_PATIENT_TRACKER;
    }

    // Add note json array
    private JSONArray getNoteJsonArrayString(ArrayList<AttachmentNoteModel.NoteSection> list) {
        // Builds one object per section with keys note, section_title_id and section_title; a null
        // note is written as an empty string.
        JSONArray jarray = new JSONArray();

        for (AttachmentNoteModel.NoteSection model : list) {
            JSONObject jObject = new JSONObject();
            String noteText = "";
            if (model.note != null)
                noteText = model.note;
            try {
                jObject.put("note", noteText);
                jObject.put("section_title_id", model.id);
                jObject.put("section_title", model.section_title);
            } catch (JSONException e) {
                // A failed put is only logged; the object is still added to the array with
                // whatever keys were set before the failure.
                Logger.logException(e);
            }
            jarray.put(jObject);
        }
        return jarray;
    }

    /**
     * Display relevant data for the particular item
     *
     * @param aq         AQuery instance
     * @param model      activity feed model
     * @param careStream care stream view type
     */
    private void updatedPatientInfo(AQuery aq, CareStreamModel.ActivityFeed model, int careStream) {
        if (model != null) {
            // Shared by the care team, caregiver and patient tracker, goal, condition and
            // guideline rows, which all show the same provider line. Only the caregiver row swaps
            // its left icon. A null feed leaves the inflated layout unfilled.
            String timeStamp = getRelativeTimeString(model.created);
            aq.id(R.id.tvWhen).text(timeStamp);
            aq.id(R.id.name).text(Html.fromHtml("<b>" + model.provider_name + "</b> updated care plan"));
            if (model.object_action != null)
                aq.id(R.id.content).visible().text(model.object_action);
            if (careStream == TYPE_CAREGIVER) {
                aq.id(R.id.leftIcon).getImageView().setImageResource(R.drawable.care_plan_icon);
            }
        }
    }

    /**
     * Get a short relative time string
     *
     * @param timeStamp `eg. 15 minutes ago `
     */
    private String getRelativeTimeString(String timeStamp) {
        // Relative time down to seconds from Util's millisecond conversion, shortened by word
        // replacement. For example, "15 minutes ago" becomes "15 m ago", while the singular "1
        // minute ago" stays unchanged.
        String timeStr = "";
        timeStr += DateUtils.getRelativeTimeSpanString(
                Util.getTimeStampToMilli(timeStamp),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
        return timeStr.replace("minutes", "m").replace("hours", "h");
    }

    /**
     * Cast to int and used as a raw pixel margin of 10 around both vital text views. By contrast,
     * the row padding is converted from 15dp.
     */
    private final float THUMB_MARGIN = 10;

    /**
     * Create a dynamic linear layout row to display a vital
     *
     * @param vitalContainer Linear Layout instance of parent container
     * @param title          title of this item
     * @param value          value of this item
     */
    private void addVitalDynamicRow(LinearLayout vitalContainer, String title, String value) {
        // Builds one horizontal row with the title taking all leftover width (weight 1) and the
        // value wrapped and right-aligned. A 3-pixel gray divider follows it. Both are appended to
        // vitalContainer, which the caller clears first.
        int padding = Util.dpToPx(getActivity(), 15);
        LinearLayout.LayoutParams rowParameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout labelParentContainer = new LinearLayout(getActivity());
        labelParentContainer.setOrientation(LinearLayout.HORIZONTAL);
        labelParentContainer.setPadding(padding, padding, padding, padding);
        labelParentContainer.setLayoutParams(rowParameters);

        LinearLayout.LayoutParams leftParameter = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        leftParameter.setMargins((int) THUMB_MARGIN, (int) THUMB_MARGIN, (int) THUMB_MARGIN, (int) THUMB_MARGIN);

        TextView textView = new TextView(getActivity());
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setLayoutParams(leftParameter);
        textView.setText(title);
        labelParentContainer.addView(textView);

        LinearLayout.LayoutParams rightParameter = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightParameter.setMargins((int) THUMB_MARGIN, (int) THUMB_MARGIN, (int) THUMB_MARGIN, (int) THUMB_MARGIN);

        TextView textValueView = new TextView(getActivity());
        textValueView.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
        textValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textValueView.setLayoutParams(rightParameter);
        textValueView.setText(value);
        textValueView.setGravity(Gravity.RIGHT);
        labelParentContainer.addView(textValueView);

        View divider = new View(getActivity());
        LinearLayout.LayoutParams ruler = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
        divider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_2));

        divider.setLayoutParams(ruler);

        vitalContainer.addView(labelParentContainer);
        vitalContainer.addView(divider);
    }

    /**
     * Display appointment in list
     *
     * @param jsonString : string for mapping on appointment model
     * @param aq         AQuery instance
     */
    private void handleCareStreamAppointment(String jsonString, AQuery aq) {
        // Skips the literal string "null" as well as an empty string. getView builds this string
        // by concatenating objectData onto "", so a JSON null arrives as the text "null".
        if (!jsonString.equalsIgnoreCase("null") && !jsonString.isEmpty()) {
            Appointment model = new Appointment();
            Gson gson = new Gson();

            model = gson.fromJson(jsonString, Appointment.class);
            String month = "";
            String day = "";
            String year = "";

            if (model.startTime != null && !model.startTime.isEmpty()) {
                // Only the part before the first space, the date, is passed to TimeUtil for month,
                // day and year; the time part is ignored here.
                String[] date = model.startTime.split(" ");

                if (date.length > 0) {
                    month = TimeUtil.getMonth(date[0]);
                    day = TimeUtil.getDay(date[0]);
                    year = TimeUtil.getYear(date[0]);
                }
            }
            aq.id(R.id.tvMonth).text(month);
            aq.id(R.id.tvDay).text(day);
            aq.id(R.id.tvYear).text(year);

            if (TextUtils.isValidValues(model.reasonTitle))
                aq.id(R.id.tvAppointmentTitle).text(model.reasonTitle);

            // The time line appears only when both ends are present. The duration is appended in
            // parentheses when known, giving "start - end(duration)".
            if (model.startTimeAmPm != null && model.endTimeAmPm != null) {
                String durationString = "";
                if (model.durationFormatted != null)
                    durationString = "(" + model.durationFormatted + ")";
                aq.id(R.id.tvAppointmentTime).text(model.startTimeAmPm + " - " + model.endTimeAmPm + durationString);
            }

            // Missing fields fall back to fixed text: the facility shows "N/A" and the guest count
            // shows "0".
            if (model.locationName != null && !model.locationName.isEmpty()) {
                aq.id(R.id.tvAppointmentFacility).text(model.locationName);
            } else
                aq.id(R.id.tvAppointmentFacility).text("N/A");

            aq.id(R.id.tvAppointmentStatus).gone();

            if (model.externalGuestCount != null && !model.externalGuestCount.isEmpty()) {
                aq.id(R.id.tvAppointmentGuests).text(model.externalGuestCount);
            } else
                aq.id(R.id.tvAppointmentGuests).text("0");

            // Teleconsult appointments get the camera icon; all others get the location icon.
            if (AppointmentUtil.isTeleConsult(model.conCall)) {
                aq.id(R.id.imgLocation).image(R.drawable.camera_small);
            } else
                aq.id(R.id.imgLocation).image(R.drawable.location);

            Provider provider = null;
            // Only the first provider in the list is shown in the "With:" line.
            if (model.providers != null && model.providers.size() > 0) {
                provider = model.providers.get(0);
            }

            if (provider != null)
                aq.id(R.id.tvWithWhom).text(Html.fromHtml("<font color='#000000'> With: </font> "
                        + provider.firstName + " " + provider.lastName));

            String addedOn = "";
            String addedBy = "";

            // The start time is reformatted from "yyyy-MM-dd HH:mm:ss" to "MM/dd/yyyy" for the
            // added-by line.
            if (model != null && model.startTime != null)
                addedOn = Util.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                        "MM/dd/yyyy", model.startTime);

            if (model.initiatedBy != null) {
                if (model.initiatedBy.firstName != null && model.initiatedBy.lastName != null)
                    addedBy = model.initiatedBy.firstName + " " + model.initiatedBy.lastName;
            }

            // The added-by line appears only when both the initiator's full name and the formatted
            // date are non-empty; otherwise it is hidden.
            if (!addedBy.isEmpty() && !addedOn.isEmpty()) {
                aq.id(R.id.tvAddedBy).visible();
                aq.id(R.id.tvAddedBy).text(addedBy + " - " + addedOn);
            } else {
                aq.id(R.id.tvAddedBy).gone();
            }
        }
    }

    /**
     * Enable add button functionality
     */
    private void isAddFunctionalityEnable() {
        // Applies only to caregivers, whose access list must allow "add" on "Care Stream". For
        // other users the button keeps the visibility set in the layout.
        if (DocToMeApplication.prefs.getIsCaregiver()) {
            if (NavItemModel.isItemOptionEnable(DocToMeApplication.prefs.getCareGiverAccessListModel(), "Care Stream", "add")) {
                mAQuery.id(R.id.customAddButton).visible();
            } else {
                mAQuery.id(R.id.customAddButton).gone();
            }
        }
    }

    /**
     * Click listener of the share button
     */
    private final View.OnClickListener mShareOnClickListener = view -> {

    };

    /**
     * Adapter for bind the data in list
     */
    private class CareStreamAdapter extends BaseAdapter {
        /**
         * Each getView call inflates a fresh row for the item's type, so a row never carries views
         * or listeners left over from another item.
         */
        Context context;
        AQuery aqAdapter;
        /**
         * Thumbnail size in pixels, computed once per adapter from THUMB_H and THUMB_W through
         * mViewScaler.
         */
        int height;
        int width;

        public CareStreamAdapter(Context context) {
            this.height = mViewScaler.getPixelsFromPercentageOfHeight(THUMB_H);
            this.width = mViewScaler.getPixelsFromPercentageOfWidth(THUMB_W);
            this.context = context;

        }

        @Override
        public int getCount() {
            // Reads the singleton's size on every call, so the count follows setList and
            // appendList once the list is notified.
            return CareStreamModel.getInstance().response.data.size();
        }

        @Override
        public CareStreamModel.Data getItem(int position) {
            return CareStreamModel.getInstance().response.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v;
            // The item's activityFeed.object string decides the layout in the first switch and the
            // binding in the second.
            String object = CareStreamModel.getInstance().response.data.get(position).activityFeed.object;
            switch (getCustomViewType(object)) {
                case TYPE_MESSAGE:
                    v = infalInflater.inflate(R.layout.care_stream_message_item, null);
                    break;
                case TYPE_EVENT:
                    v = infalInflater.inflate(R.layout.care_stream_event_item, null);
                    break;
                case TYPE_VITALS:
                    v = infalInflater.inflate(R.layout.care_stream_vitals_item, null);
                    break;
                case TYPE_LAB:
                    v = infalInflater.inflate(R.layout.care_stream_lab_item, null);
                    break;
                case TYPE_ORDER:
                    v = infalInflater.inflate(R.layout.care_stream_order_item, null);
                    break;
                case TYPE_CARETEAM:
                    v = infalInflater.inflate(R.layout.care_stream_careteam_item, null);
                    break;
                case TYPE_PROGRESS_NOTES:
                    v = infalInflater.inflate(R.layout.care_stream_progress_notes_item, null);
                    break;
                case TYPE_PATIENT_TRACKER:
                    v = infalInflater.inflate(R.layout.carestream_patient_tracker_item, null);
                    break;
                case TYPE_PATIENT_GOAL:
                    v = infalInflater.inflate(R.layout.carestream_patient_goal_item, null);
                    break;
                case TYPE_PATIENT_H_COND:
                    v = infalInflater.inflate(R.layout.carestream_patient_health_condition_item, null);
                    break;
                case TYPE_PATIENT_GUIDELINE:
                    v = infalInflater.inflate(R.layout.carestream_patient_guideline_item, null);
                    break;
                case TYPE_APPOINTMENT:
                    v = infalInflater.inflate(R.layout.carestream_appointment_item, null);
                    break;
                case TYPE_CAREGIVER:
                    v = infalInflater.inflate(R.layout.carestream_patient_tracker_item, null);
                    break;
                default:
                    v = infalInflater.inflate(R.layout.empty, null);
                    break;
            }

            // aqAdapter is a field but is reassigned for each row before any binding. Click
            // handlers capture the attachment and the computed values, not this field.
            aqAdapter = new AQuery(v);
            int customType = getCustomViewType(object);
            CareStreamModel.Data data = getItem(position);
            CareStreamModel.ActivityFeed activityFeedObject = null;

            // Stays null when the item or its feed is missing. The branches that use it check for
            // null first.
            if (data != null && data.activityFeed != null)
                activityFeedObject = data.activityFeed;

            switch (customType) {
                case TYPE_MESSAGE:
                    CareStreamModel.Message message = data.message;
                    if (message != null) {
                        String timeStamp = "";

                        // Uses the message's own creation time and shortens both plural and
                        // singular units, for example "1 minute ago" becomes "1 m ago".
                        if (message.created != null)
                            timeStamp = DateUtils.getRelativeTimeSpanString(
                                    Util.getTimeStampToMilli(message.created),
                                    System.currentTimeMillis(), -50000).toString()
                                    .replace("minutes", "m")
                                    .replace("minute", "m")
                                    .replace("hours", "h")
                                    .replace("hour", "h");

                        // A valid fullName takes precedence over sender_name in the title line.
                        String senderName = message.sender_name;
                        if (TextUtils.isTextValid(message.fullName))
                            senderName = message.fullName;

                        aqAdapter.id(R.id.tvItemTitle).text(Html.fromHtml("<b>" + TextUtils.getFormatText(senderName) + " </b> sent a message"));
                        aqAdapter.id(R.id.tvContents).text(TextUtils.getFormatText(message.body));
                        aqAdapter.id(R.id.tvWhen).text(timeStamp);
                        // Each attachment turns on the widget for its type in this row: an image
                        // thumbnail, an audio button, a video button or a document link.
                        if (message.attachment != null) {
                            if (message.attachment.size() != 0) {
                                int size = message.attachment.size();
                                for (int i = 0; i < size; i++) {
                                    final CareStreamModel.MessageAttachment attachment = message.attachment.get(i);
                                    if (attachment.type.equalsIgnoreCase(IMAGE)) {
                                        // The full-size URL is the attachments base plus the
                                        // attachment id and the user's token as a query parameter.
                                        String url = Urls.attachmentsUrl() + message.attachment.get(i).id + "?token=" + AppData
                                                .getUserToken();
                                        // Requests a thumbnail sized to this adapter's pixel
                                        // dimensions, for example width 180 and height 200 add
                                        // "&thumbnail=180x200". The image view is then resized to
                                        // match.
                                        BaseService.downloadImageWithVolley(url + "&thumbnail=" + width + "x"
                                                + height, aqAdapter.id(R.id.image_attached).getImageView(), R.drawable.cs_image_place_holder);
                                        aqAdapter.id(R.id.image_attached).getImageView().getLayoutParams().height = height;
                                        aqAdapter.id(R.id.image_attached).getImageView().getLayoutParams().width = width;
                                        // The value BaseService.getTimeZoneOffSet returns for the
                                        // full-size URL, without the thumbnail parameter, is what
                                        // ImageDialogFragment receives when the image is tapped.
                                        final String timeZoneOffsetString = BaseService.getTimeZoneOffSet(url);
                                        aqAdapter.id(R.id.image_attached).clicked(v1 -> ImageDialogFragment
                                                .newInstance(timeZoneOffsetString)
                                                .show(getChildFragmentManager(), "Dialog"));

                                        aqAdapter.id(R.id.image_attached).visible();

                                    }
                                    // play_length is parsed as a whole number of seconds and shown
                                    // as hh:mm:ss. Tapping hands the attachment id to AudioWife
                                    // for playback.
                                    if (attachment.type.equalsIgnoreCase("audio")) {
                                        aqAdapter.id(R.id.audio_attached).image(R.drawable.cs_audio_play);
                                        ProgressBar audioView = (ProgressBar) aqAdapter.id(R.id.uploadProgress).getView();
                                        int playTime = Integer.valueOf(data.message.attachment.get(i).play_length);
                                        String dTime = getDurationString(playTime);
                                        aqAdapter.id(R.id.audio_length).text(dTime);
                                        aqAdapter.id(R.id.audio_attached)
                                                .clicked(view -> AudioWife.getInstance()
                                                        .playAudioFromUuid(getActivity(), attachment.id, false)).visible();
                                    } else if (attachment.type.equalsIgnoreCase("video")) {
                                        // The video dialog opens only if the attachment has a
                                        // valid file value; otherwise a toast reports the error.
                                        aqAdapter.id(R.id.video_attached).clicked(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (TextUtils.isValidValues(attachment.file)) {
                                                    VideoDialogFragment.newInstance(attachment.file, true)
                                                            .show(getFragmentManager(), "Dialog");
                                                } else
                                                    CareStreamFragment.showToast(getActivity(), "Error playing video");
                                            }
                                        });

                                        aqAdapter.id(R.id.video_attached).visible();
                                    } else if (attachment.type.equalsIgnoreCase("internal")) {
                                        // Internal attachments open a document preview using the
                                        // attachment's MIME type and file value.
                                        aqAdapter.id(R.id.document_attached).visible();
                                        String docId = attachment.object_id;
                                        aqAdapter.id(R.id.document_attached).clicked(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                DocumentsUtil.invokePreviewDocs(getAct(), NONE, NONE, attachment.mimeType, attachment.file);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    break;

                case TYPE_EVENT:
                    // Relative time comes from the calendar event's pc_time. The start time and
                    // event date are reformatted by getShowableTime and getShowableDate.
                    String timeStamp = DateUtils.getRelativeTimeSpanString(
                            Util.getTimeStampToMilli(data.event.calendarEvevent.pc_time),
                            System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)
                            .toString();
                    aqAdapter.id(R.id.who).text(Html.fromHtml("<b>" + data.event.user.fname + " " + data.event.user.lname + "</b> created a appointment"));
                    aqAdapter.id(R.id.time).text(getShowableTime(data.event.calendarEvevent.pc_startTime));
                    aqAdapter.id(R.id.date).text(getShowableDate(data.event.calendarEvevent.pc_eventDate));
                    aqAdapter.id(R.id.tvWhen).text(timeStamp);
                    break;

                case TYPE_VITALS:
                    // The container is cleared before rows are added, so rebinding never
                    // duplicates rows.
                    if (data.vitalObservations != null) {
                        LinearLayout vitalContainer = (LinearLayout) aqAdapter.id(R.id.llVitalContents).getView();
                        vitalContainer.removeAllViews();

                        if (activityFeedObject != null) {
                            String feedTime = getRelativeTimeString(activityFeedObject.created);
                            aqAdapter.id(R.id.tvWhen).text(feedTime);
                            aqAdapter.id(R.id.who).text(Html.fromHtml("<b>" + activityFeedObject.provider_name + "</b> added vitals"));
                        }

                        if (data.vitalObservations != null && !data.vitalObservations.isEmpty()) {
                            int map_size = data.vitalObservations.size();
                            for (int i = 0; i < map_size; i++) {
                                CareStreamModel.VitalObservation vitalObservation = data.vitalObservations.get(i);
                                // Each observation becomes a row titled with value_text, with
                                // value and unit joined by a space, for example "72" and "bpm"
                                // give "72 bpm".
                                addVitalDynamicRow(vitalContainer, vitalObservation.value_text, vitalObservation.value + " " + vitalObservation.unit);
                            }
                        }
                    }
                    break;

                case TYPE_LAB:
                    // abnormal_count is compared as text. "0" gives the no-abnormal message, "1"
                    // the singular form, and anything else, such as "3", gives "There are 3
                    // abnormal values".
                    if (data.procedureOrder != null) {
                        aqAdapter.id(R.id.name).text(data.procedureOrder.title);
                        String timeString = getRelativeTimeString(data.procedureOrder.created);
                        String abnormalCountStr = data.procedureOrder.abnormal_count;
                        String abnormalMsg = "There are no abnormal values";

                        if (abnormalCountStr.equals("0")) {
                            abnormalMsg = "There are no abnormal values";
                        } else if (abnormalCountStr.equals("1")) {
                            abnormalMsg = "There is " + abnormalCountStr + " abnormal value";
                        } else
                            abnormalMsg = "There are " + abnormalCountStr + " abnormal values";

                        aqAdapter.id(R.id.tvWhen).text(timeString);
                        aqAdapter.id(R.id.content).text(abnormalMsg);
                    }
                    break;

                case TYPE_ORDER:
                    // The provider line is written only when the feed has an object_action.
                    // Summary and title always come from data.order.
                    if (activityFeedObject != null && activityFeedObject.object_action != null) {
                        aqAdapter.id(R.id.name).text(Html.fromHtml("<b>" + activityFeedObject.provider_name + "</b> added medication "));
                    }
                    aqAdapter.id(R.id.content).text(data.order.summary);
                    if (data.order.created_at != null) {
                        String timeString = getRelativeTimeString(data.order.created_at);
                        aqAdapter.id(R.id.tvWhen).text(timeString);
                    }

                    aqAdapter.id(R.id.title).text(data.order.title);
                    break;

                case TYPE_PROGRESS_NOTES:
                    // Needs both the feed and the progress-notes object; the note's type string
                    // completes "added ...".
                    if ((activityFeedObject != null) && (data.patientProgressNotes != null)) {
                        String timeString = getRelativeTimeString(activityFeedObject.created);
                        aqAdapter.id(R.id.tvWhen).text(timeString);
                        aqAdapter.id(R.id.name)
                                .text(Html.fromHtml("<b>" + activityFeedObject.provider_name + "</b> added "
                                        + data.patientProgressNotes.type));
                    }
                    break;

                case TYPE_PATIENT_TRACKER:
                    updatedPatientInfo(aqAdapter, activityFeedObject, TYPE_PATIENT_TRACKER);
                    break;

                case TYPE_PATIENT_GOAL:
                    updatedPatientInfo(aqAdapter, activityFeedObject, TYPE_PATIENT_GOAL);
                    break;

                case TYPE_PATIENT_H_COND:
                    updatedPatientInfo(aqAdapter, activityFeedObject, TYPE_PATIENT_H_COND);
                    break;

                case TYPE_PATIENT_GUIDELINE:
                    updatedPatientInfo(aqAdapter, activityFeedObject, TYPE_PATIENT_GUIDELINE);
                    break;

                case TYPE_CARETEAM:
                    updatedPatientInfo(aqAdapter, activityFeedObject, TYPE_CARETEAM);
                    break;
                case TYPE_APPOINTMENT:
                    // Shows who added the appointment. The appointment details come from the
                    // feed's objectData, passed on as text.
                    if (activityFeedObject != null) {
                        String feedTime = getRelativeTimeString(activityFeedObject.created);
                        aqAdapter.id(R.id.tvWhen).text(feedTime);
                        aqAdapter.id(R.id.name).text(Html.fromHtml("<b>" + activityFeedObject.provider_name + "</b> added appointment  "));

                        if (activityFeedObject.objectData != null) {
                            // Concatenating onto "" turns objectData into text whatever its type;
                            // handleCareStreamAppointment then parses it with Gson.
                            String jsonString = "" + activityFeedObject.objectData;
                            handleCareStreamAppointment(jsonString, aqAdapter);
                        }
                    }
                    break;

                case TYPE_CAREGIVER:
                    updatedPatientInfo(aqAdapter, activityFeedObject, TYPE_CAREGIVER);
                    break;

            }// switch End

            // Sharing is on only when isShared equals "true", ignoring case. The date text is
            // added when sharedDate exists, reformatted from "yyyy-MM-dd HH:mm:ss" to "MM/dd/yyyy
            // HH:mm:ss". The share button carries the feed object as its tag.
            if (activityFeedObject != null && activityFeedObject.isShared != null
                    && !activityFeedObject.isShared.isEmpty()
                    && activityFeedObject.isShared.equalsIgnoreCase("true")) {
                String sharedTextView = "";
                if (activityFeedObject.sharedDate != null) {
                    sharedTextView = "Shared with patient at " +
                            Util.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss",
                                    activityFeedObject.sharedDate);

                    aqAdapter.id(R.id.feedShareTextView).text(sharedTextView).visible();
                }
                aqAdapter.id(R.id.feedShareButton).visible().tag(activityFeedObject)
                        .clicked(mShareOnClickListener);
            } else {
                // Both share views are hidden explicitly, so the layout's default visibility does
                // not decide.
                aqAdapter.id(R.id.feedShareTextView).gone();
                aqAdapter.id(R.id.feedShareButton).gone();
            }

            return v;
        }

    }

}
