/*
 * Shows a patient's home summary as a scrolling list of four cards: messages, medications with
 * compliance, next appointment and trackers. Each card is rebuilt from the shared
 * PatientSummaryModel singleton. onCreate makes the PatientService. onViewCreated shows cached
 * summary data at once when it is valid, then requests the summary. The result arrives in
 * patientSummaryCallBack, is stored in the singleton, and a new adapter is set. Pull-to-refresh
 * repeats the request. HomeCardAdapter inflates a layout per card type on every bind and builds
 * its rows by hand from the singleton's response data. Taps on cards, headers, the notification
 * menu item and the voice controls replace the current fragment through BaseActivity.
 */
package org.lanvalio.chaaps.fragments;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.apiAI.VoiceCommandFragment;
import org.lanvalio.chaaps.fragments.appointments.AppointmentsFragment;
import org.lanvalio.chaaps.fragments.appointments.ProviderSelectionFragment;
import org.lanvalio.chaaps.fragments.appointments.model.Appointment;
import org.lanvalio.chaaps.fragments.appointments.model.PatientProviderModel;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.lanvalio.chaaps.fragments.homeModel.HomeItemObject;
import org.lanvalio.chaaps.fragments.homeModel.HomeUtil;
import org.lanvalio.chaaps.fragments.homeModel.PatientSummaryModel;
import org.lanvalio.chaaps.fragments.notifications.NotificationParentFragment;
import org.lanvalio.chaaps.fragments.trackers.AddTrackerFragment;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.PatientService;
import org.lanvalio.chaaps.util.DocToMeTextView;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

/**
 * Fields below are assigned in onCreate, onViewCreated and onCreateOptionsMenu, so they are null
 * until those callbacks have run; the adapter and the refresh callback read them afterwards.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Badge view taken from the menu's action view; it stays null when that action view is
     * missing.
     */
    private TextView mNotifyBadgeTv;
    private RecyclerView mPatientRecyclerView;
    private PatientService mPatientService;
    /**
     * Card list the adapter reads by position. It is final, so the adapter and populateSummaryData
     * always share one instance; it is cleared and refilled rather than replaced.
     */
    private final ArrayList<HomeItemObject> mCardDataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Factory with no arguments; the fragment reads all its data from PatientSummaryModel instead
     * of a Bundle.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items already in the shared menu from staying next to the ones
        // home_menu adds.
        menu.clear();
        inflater.inflate(R.menu.home_menu, menu);
        // The notification entry is a custom action view; the null check skips wiring when that
        // item has no action view.
        final FrameLayout menuLayout = (FrameLayout) menu.findItem(R.id.homeMenuLayout).getActionView();
        if (menuLayout != null) {
            mNotifyBadgeTv = menuLayout.findViewById(R.id.navBadgeTextView);
            ImageView menuIconImageView = menuLayout.findViewById(R.id.homeNotifyImgView);
            // Badge, icon and surrounding frame share one listener, so a tap anywhere on the entry
            // opens the notification screen.
            mNotifyBadgeTv.setOnClickListener(notificationOnClickListener);
            menuIconImageView.setOnClickListener(notificationOnClickListener);
            menuLayout.setOnClickListener(notificationOnClickListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the new summary screen when the new-item action is chosen; other items fall
        // through untouched.
        if (item.getItemId() == R.id.ic_action_new) {
            BaseActivity.replaceFragment(getActivity(), SummaryNewFragment.newInstance());
        }
        // super is called on every path, including after the new-item action, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the service exists before onViewCreated calls loadPatientSummaryData;
        // setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment.
        mPatientService = new PatientService(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is scoped to the inflated view, so the ids looked up through it resolve inside
        // this layout.
        mAQuery = new AQuery(getActivity(), view);
        mPatientRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // Blank empty-view text keeps any message from showing while the first load is in
        // progress.
        Util.setListViewEmptyViewText(mAQuery, "");
        // When cached summary data is valid the cards appear at once and the request is still
        // sent, only with the flag false. For example, a fresh start with no cache sends true, and
        // a return to this screen with valid data sends false.
        boolean callApi = true;
        if (PatientSummaryModel.getInstance().isValidData()) {
            callApi = false;
            setPatientSummaryAdapter();
        }
        // The flag is passed to getPatientSummary as its isLoading argument.
        loadPatientSummaryData(callApi);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.homeSwipeView);
        // A pull-to-refresh always sends false, since the cards are already on screen.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadPatientSummaryData(false));
        RefreshLayoutUtil.setRefreshScrollListener(mPatientRecyclerView, mSwipeRefreshLayout);
        // The bottom bar, its label and its image share one listener, so each opens the voice
        // command screen.
        mAQuery.id(R.id.llBottomVice).getView().setOnClickListener(micBtnClickListener);
        mAQuery.id(R.id.summarVoiceTv).getView().setOnClickListener(micBtnClickListener);
        mAQuery.id(R.id.summaryVoiceImageView).getView().setOnClickListener(micBtnClickListener);
    }

    /**
     * Rebuilds the card list and installs a fresh adapter; both the cached path in onViewCreated
     * and every service result come through here.
     */
    private void setPatientSummaryAdapter() {
        populateSummaryData();
        // Setting null first detaches the old adapter, so the new one binds every card from
        // scratch instead of reusing earlier holders.
        mPatientRecyclerView.setAdapter(null);
        mPatientRecyclerView.setAdapter(new HomeCardAdapter());
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mPatientRecyclerView);
    }

    private void populateSummaryData() {
        // Clearing before adding keeps exactly four entries after any number of calls, always in
        // the order message, medications, appointments, trackers.
        mCardDataList.clear();
        HomeItemObject homeItemObject = new HomeItemObject();
        homeItemObject.type = "message";
        mCardDataList.add(homeItemObject);

        homeItemObject = new HomeItemObject();
        homeItemObject.type = "medications";
        mCardDataList.add(homeItemObject);

        homeItemObject = new HomeItemObject();
        homeItemObject.type = "appointments";
        mCardDataList.add(homeItemObject);

        homeItemObject = new HomeItemObject();
        homeItemObject.type = "trackers";
        mCardDataList.add(homeItemObject);
    }

    private void loadPatientSummaryData(boolean isLoading) {
        // The string names patientSummaryCallBack on this fragment as the receiver of the result;
        // keep the two in step when renaming.
        mPatientService.getPatientSummary(new CallBack(this, "patientSummaryCallBack"), isLoading);
    }

    /**
     * Receives the summary; the first argument is not used.
     */
    public void patientSummaryCallBack(Object serviceObj, Object modelObj) {
        // The result is copied into the singleton before the adapter is rebuilt, because every
        // card reads its data from the singleton and never from modelObj.
        PatientSummaryModel.getInstance().setList((PatientSummaryModel) modelObj);
        if (PatientSummaryModel.getInstance().response.code.equalsIgnoreCase("0") && PatientSummaryModel.getInstance().isValidData()) {
            setPatientSummaryAdapter();
        } else {
            setPatientSummaryAdapter();
        }
        // Ends the refresh indicator once the cards are rebuilt, whatever the response code was.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Adapter whose items are the four card type markers; the content of each card is built on
     * bind from PatientSummaryModel.
     */
    class HomeCardAdapter extends RecyclerView.Adapter<HomeCardAdapter.ItemParentViewHolder> {

        @Override
        public ItemParentViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // Each holder is only an empty card shell; its content is added in onBindViewHolder.
            LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(getContext());
            View view = layoutInflater.inflate(R.layout.home_item_layout, viewGroup, false);
            return new ItemParentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemParentViewHolder holder, int position) {
            HomeItemObject homeItemObject = mCardDataList.get(position);
            // A recycled holder still carries the previous card's content, so it is emptied before
            // the new content goes in.
            holder.parentCardView.removeAllViews();

            LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(getContext());
            // With no inflater the card is left empty.
            if (layoutInflater != null) {
                // Types are matched ignoring case. A type outside these four leaves the card
                // empty. Each bind inflates a new layout and fills it before adding it to the
                // card.
                if (homeItemObject.type.equalsIgnoreCase("message")) {
                    View view = layoutInflater.inflate(R.layout.home_messages_layout, null, false);
                    populateMessagesData(view);
                    holder.parentCardView.addView(view);
                } else if (homeItemObject.type.equalsIgnoreCase("medications")) {
                    View view = layoutInflater.inflate(R.layout.home_medication_layout, null, false);
                    populateMedAndCompliance(view);
                    holder.parentCardView.addView(view);
                } else if (homeItemObject.type.equalsIgnoreCase("appointments")) {
                    View view = layoutInflater.inflate(R.layout.home_appointment_layout, null, false);
                    populateNextAppointment(view);
                    holder.parentCardView.addView(view);
                } else if (homeItemObject.type.equalsIgnoreCase("trackers")) {
                    View view = layoutInflater.inflate(R.layout.home_trackers_layout, null, false);
                    populateTrackerData(view);
                    holder.parentCardView.addView(view);
                }
            }
        }

        /**
         * Builds one bold drug row per medication, with an optional sig row under it. When
         * compliance data is valid it also builds one progress row per compliance entry. When
         * medication data is not valid, only the no-medications text is shown.
         */
        private void populateMedAndCompliance(View view) {
            String title = "Medication & Compliance";
            setItemHeaderTitleView(view, title, R.drawable.summary_medication, null);
            TextView noMedTextView = view.findViewById(R.id.tvNoMedications);
            LinearLayout medicineNames = view.findViewById(R.id.llMedicineNames);
            LinearLayout complianceNames = view.findViewById(R.id.llComplianceNames);
            if (PatientSummaryModel.getInstance().isValidMedData()) {
                LinearLayout llMedicationData = new LinearLayout(getActivity());
                llMedicationData.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llMedicationData.setLayoutParams(layoutParams);
                // Dividers go between rows only: with three medications, nextCount is 0 and 1 for
                // the first two, so each gets a divider, and the last (2 == size - 1) does not.
                int nextCount = 0;
                int size = PatientSummaryModel.getInstance().response.data.medications.size();
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels, not dp. The same params object is shared by every text
                // view in this card.
                textLayoutParams.setMargins(10, 5, 10, 5);

                for (PatientSummaryModel.Medication medication : PatientSummaryModel.getInstance().response.data.medications) {
                    TextView drugText = getTextView(textLayoutParams);
                    drugText.setText(medication.drug);
                    drugText.setTypeface(Typeface.DEFAULT_BOLD);
                    llMedicationData.addView(drugText);
                    if (TextUtils.isValidValues(medication.additionalSig)) {
                        TextView additionalSigText = getTextView(textLayoutParams);
                        additionalSigText.setText(medication.additionalSig);
                        llMedicationData.addView(additionalSigText);
                    }
                    if (nextCount != size - 1) {
                        llMedicationData.addView(getDividerView());
                    }
                    nextCount++;
                }
                medicineNames.addView(llMedicationData);
                // For Compliance Data
                if (PatientSummaryModel.getInstance().isValidComplianceData()) {
                    // Compliance rows are built only inside the valid-medication branch, so
                    // compliance entries never show when the medication list is invalid.
                    LinearLayout.LayoutParams layoutParamsCompliance = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout llComplianceData = new LinearLayout(getActivity());
                    llComplianceData.setOrientation(LinearLayout.VERTICAL);
                    llComplianceData.setLayoutParams(layoutParamsCompliance);

                    LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(getActivity());
                    // setTextSize with a bare float is read as sp, so the value from ViewScaler is
                    // applied in sp.
                    float textSize = ViewScaler.getDpFromPercentageOfHeight(2);
                    for (PatientSummaryModel.Compliance compliance : PatientSummaryModel.getInstance().response.data.compliance) {
                        View progressView = layoutInflater.inflate(R.layout.summary_progress_bar_layout, null, false);
                        TextView dayDateTextView = progressView.findViewById(R.id.tvConnectProgress);
                        dayDateTextView.setText(getComplianceDayDate(compliance));
                        dayDateTextView.setVisibility(View.VISIBLE);
                        dayDateTextView.setTextSize(textSize);
                        ProgressBar progressBar = progressView.findViewById(R.id.connectProgressBar);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(100);
                        // The bar colour follows the parsed percentage: 1 to 25 uses the red
                        // drawable, 26 to 50 orange, and above 50 green. For example, "40" gives
                        // 40 and orange.
                        int progress = getValidValue(compliance.compliance);
                        if (progress > 0) {
                            progressBar.setProgress(progress);
                            if (progress <= 25) {
                                progressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.home_progress_bar_red_bg));
                            } else if (progress <= 50) {
                                progressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.home_progress_bar_orange_bg));
                            } else {
                                progressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.home_progress_bar_green_bg));
                            }
                        } else {
                            // Zero, negative values and unparsable text (which getValidValue turns
                            // into -1) all show an empty bar with the default drawable.
                            progressBar.setProgress(0);
                        }
                        llComplianceData.addView(progressView);
                    }
                    complianceNames.addView(llComplianceData);
                }
            } else {
                noMedTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Builds a label from the first three letters of the day plus the reformatted date. For
         * example, "Monday" with a valid date gives "Mon - " followed by the date in MM/dd/yyyy.
         * An empty day gives an empty label, and an empty formatted date leaves only "Mon".
         */
        private String getComplianceDayDate(PatientSummaryModel.Compliance compliance) {
            String day = TextUtils.getFormatText(compliance.day);
            String finalDayDate = "";
            if (!day.isEmpty()) {
                finalDayDate = day.substring(0, 3);
                String date = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", compliance.date);
                if (!date.isEmpty()) {
                    finalDayDate += " - " + date;
                }

            }
            return finalDayDate;
        }

        /**
         * Parses the compliance text as an int. Any parse failure, including null, returns -1,
         * which the caller treats like zero.
         */
        private int getValidValue(String compliance) {
            int progress = -1;
            try {
                progress = Integer.parseInt(compliance);
            } catch (Exception e) {
                // ignored
            }
            return progress;
        }

        /**
         * Lays tracker tiles out three to a row across up to three row layouts. Rows two and
         * three, and the dividers above them, are made visible only when trackers reach them.
         */
        private void populateTrackerData(View view) {
            String title = "Trackers";
            setItemHeaderTitleView(view, title, R.drawable.summary_tracker, null);
            LinearLayout row1Layout = view.findViewById(R.id.trackerParentView);
            LinearLayout row2Layout = view.findViewById(R.id.trackerParentRow2);
            LinearLayout row3Layout = view.findViewById(R.id.trackerParentRow3);
            TextView noTrackerTextView = view.findViewById(R.id.tvNoTrackers);
            // The rows are emptied first so tiles never pile up when this card is filled again.
            row1Layout.removeAllViews();
            row2Layout.removeAllViews();
            row3Layout.removeAllViews();
            View dividerView;
            if (!PatientSummaryModel.getInstance().isValidTrackerData()) {
                noTrackerTextView.setVisibility(View.VISIBLE);
                // With no valid trackers only the first row is hidden; rows two and three keep
                // whatever visibility the layout gives them.
                row1Layout.setVisibility(View.GONE);
            } else {
                noTrackerTextView.setVisibility(View.GONE);
                row1Layout.setVisibility(View.VISIBLE);
                int size = PatientSummaryModel.getInstance().response.data.trackers.size();
                // Index i picks the row: 0 to 2 go to row one, 3 to 5 to row two, and 6 and above
                // to row three. For example, seven trackers give rows of 3, 3 and 1. Because the
                // else branch has no upper bound, a tenth tracker would also land in row three.
                for (int i = 0; i < size; i++) {
                    // For Column First Row
                    if (i < 3) {
                        // The last argument is the child position inside the row. Tiles are added
                        // in order, so it always equals the row's current child count.
                        addNewTrackerView(row1Layout, PatientSummaryModel.getInstance().response.data.trackers.get(i), i);
                    } else if (i >= 3 && i < 6) {
                        dividerView = view.findViewById(R.id.trackerDivider1);
                        dividerView.setVisibility(View.VISIBLE);
                        row2Layout.setVisibility(View.VISIBLE);
                        addNewTrackerView(row2Layout, PatientSummaryModel.getInstance().response.data.trackers.get(i), i - 3);
                    } else {
                        dividerView = view.findViewById(R.id.trackerDivider2);
                        dividerView.setVisibility(View.VISIBLE);
                        row3Layout.setVisibility(View.VISIBLE);
                        addNewTrackerView(row3Layout, PatientSummaryModel.getInstance().response.data.trackers.get(i), i - 6);
                    }
                }
            }
        }

        /**
         * Builds one tracker tile, top to bottom: a two-line title, a framed circle with the icon
         * under it and the value text over it, and the last-tracked time. Tapping the tile opens
         * AddTrackerFragment for that tracker.
         */
        private void addNewTrackerView(final LinearLayout trackerParentView, final PatientSummaryModel.Tracker tracker, int tag) {
            // Tile width is a third of the screen width minus 30 pixels. For example, a
            // 1080-pixel-wide screen gives 330.
            int trackerItemImageWidth = (getResources().getDisplayMetrics().widthPixels / 3) - 30;
            float textSize = ViewScaler.getDpFromPercentageOfHeight(2);
            LinearLayout trackerView = new LinearLayout(getActivity());
            LinearLayout.LayoutParams trackerViewLayoutParams = new LinearLayout.LayoutParams(trackerItemImageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            trackerView.setOrientation(LinearLayout.VERTICAL);
            trackerView.setLayoutParams(trackerViewLayoutParams);
            trackerView.setGravity(Gravity.CENTER);

            TextView titleTextView = new TextView(getActivity());
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
            titleTextView.setTextSize(textSize);
            titleTextView.setLines(2);
            titleTextView.setLayoutParams(textViewLayoutParams);
            titleTextView.setText(tracker.title);
            titleTextView.setGravity(Gravity.CENTER);
            trackerView.addView(titleTextView);

            FrameLayout trackerFrameLayout = new FrameLayout(getActivity());
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            trackerFrameLayout.setBackgroundResource(R.drawable.bg_circle);
            trackerFrameLayout.setForegroundGravity(Gravity.CENTER);
            trackerFrameLayout.setLayoutParams(frameLayoutParams);

            ImageView trackerIconImageView = new ImageView(getActivity());
            FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageViewLayoutParams.gravity = Gravity.CENTER;
            trackerIconImageView.setLayoutParams(imageViewLayoutParams);
            trackerFrameLayout.addView(trackerIconImageView);

            Resources res = getActivity().getResources();
            // The circle's styling comes from an XML resource read as an AttributeSet, as if the
            // view had been inflated from a layout.
            XmlResourceParser parser = res.getXml(R.xml.circle_view_attributes);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            CircleProgressView circleProgressView = new CircleProgressView(getActivity(), attrs);
            // The parser is closed only after the constructor has read the attributes from it.
            parser.close();
            // The circle is a square 15 percent of the screen height on each side, with 10-pixel
            // margins, centred in the frame.
            int trackerItemWidth = mViewScaler.getPixelsFromPercentageOfHeight(15);
            FrameLayout.LayoutParams circleViewLayoutParams = new FrameLayout.LayoutParams(trackerItemWidth, trackerItemWidth);
            int margin = 10;
            circleViewLayoutParams.setMargins(margin, margin, margin, margin);
            circleViewLayoutParams.gravity = Gravity.CENTER;
            circleProgressView.setLayoutParams(circleViewLayoutParams);
            // The scale is 0 to 100. The circle starts at 0 with spinning stopped, then animates
            // up to tracker.tracked.
            circleProgressView.setMaxValue(100);
            circleProgressView.setValue(0);
            circleProgressView.stopSpinning();
            if (tracker != null)
                circleProgressView.setValueAnimated(0, tracker.tracked, 5);

            // The reading shown for the tracker comes from summaryTextView, which is layered over
            // the circle further down.
            circleProgressView.setTextMode(TextMode.TEXT);
            String unit = "", trackerValue = "";

            if (tracker != null && tracker.last_value != null) {
                // The icon is set only when the key has an entry in the transparent-image map; the
                // map is rebuilt on each of the two calls here.
                if (tracker.title != null && getTrackerTransparentImageMap().get(tracker.key) != null) {
                    trackerIconImageView.setImageResource(getTrackerTransparentImageMap().get(tracker.key));
                }
                // Each pass assigns that entry's value, so for most keys the last entry wins: with
                // two entries, the second value is shown. Blood pressure and cholesterol instead
                // compute their text from all entries, and every pass also sets the bar colours
                // for the key.
                for (int index = 0; index < tracker.last_value.size(); index++) {
                    if (tracker.last_value != null && tracker.last_value.size() > 0) {
                        trackerValue = tracker.last_value.get(index).value;
                    }
                    if (tracker.key.equalsIgnoreCase(HomeUtil.GLUCOSE)) {
                        circleProgressView.setBarColor(ContextCompat.getColor(getActivity(), R.color.glucose_dark), ContextCompat.getColor(getActivity(), R.color.glucose_light));
                    } else if (tracker.key.equalsIgnoreCase(HomeUtil.SLEEP)) {
                        circleProgressView.setBarColor(ContextCompat.getColor(getActivity(), R.color.sleep_dark), ContextCompat.getColor(getActivity(), R.color.sleep_light));
                    } else if (tracker.key.equalsIgnoreCase(HomeUtil.BLOOD_PRESSURE)) {
                        circleProgressView.setBarColor(ContextCompat.getColor(getActivity(), R.color.blood_pressure_dark), ContextCompat.getColor(getActivity(), R.color.blood_pressure_light));
                        // Replaces the single value with "systolic/diastolic", or with an empty
                        // string when either part is missing.
                        trackerValue = getBloodPressureValue(tracker);
                    } else if (tracker.key.equalsIgnoreCase(HomeUtil.BODY_TEMPERATURE)) {
                        circleProgressView.setBarColor(ContextCompat.getColor(getActivity(), R.color.temperature_dark), ContextCompat.getColor(getActivity(), R.color.temperature_light));
                    } else if (tracker.key.equalsIgnoreCase(HomeUtil.HEART_RATE)) {
                        circleProgressView.setBarColor(ContextCompat.getColor(getActivity(), R.color.heart_rate_dark), ContextCompat.getColor(getActivity(), R.color.heart_rate_light));
                    } else if (tracker.key.equalsIgnoreCase(HomeUtil.BLOOD_OXYGEN)) {
                        circleProgressView.setBarColor(ContextCompat.getColor(getActivity(), R.color.oxygen_dark), ContextCompat.getColor(getActivity(), R.color.oxygen_light));
                    } else if (tracker.key.equalsIgnoreCase(HomeUtil.CHOLESTEROL)) {
                        // Concatenating the float gives text with a decimal point, such as
                        // "180.0". Because 0.0 also gives non-empty text, missing parts show "0.0"
                        // rather than "No Data".
                        trackerValue = prepareCholesterolValue(tracker) + "";
                        circleProgressView.setBarColor(ContextCompat.getColor(getActivity(), R.color.cholesterol_dark), ContextCompat.getColor(getActivity(), R.color.cholesterol_light));
                    } else if (tracker.key.equalsIgnoreCase(HomeUtil.WATER)) {
                        circleProgressView.setBarColor(ContextCompat.getColor(getActivity(), R.color.water_dark), ContextCompat.getColor(getActivity(), R.color.water_light));
                    } else if (tracker.key.equalsIgnoreCase(HomeUtil.WEIGHT)) {
                        circleProgressView.setBarColor(ContextCompat.getColor(getActivity(), R.color.weight_dark), ContextCompat.getColor(getActivity(), R.color.weight_light));
                    }
                }
            }

            LinearLayout textViewLayout = new LinearLayout(getActivity());
            FrameLayout.LayoutParams textViewParentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            textViewLayout.setLayoutParams(textViewParentLayoutParams);
            // The reading text is half the tile width, so it wraps inside the circle. For example,
            // a 330-pixel tile gives 165 pixels.
            LinearLayout.LayoutParams textContentLayoutParams = new LinearLayout.LayoutParams(trackerItemImageWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            TextView summaryTextView = new TextView(getActivity());
            summaryTextView.setLayoutParams(textContentLayoutParams);
            summaryTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            summaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewScaler.getDpFromPercentageOfHeight(2));
            summaryTextView.setGravity(Gravity.CENTER);
            // An empty reading shows "No Data". Otherwise the reading is followed by a space and
            // the unit; with no unit, the text ends in that trailing space, such as "72 ".
            if (trackerValue.isEmpty()) {
                summaryTextView.setText("No Data");
            } else {
                unit = (tracker.unit != null && !tracker.unit.isEmpty()) ? tracker.unit : unit;
                summaryTextView.setText(trackerValue + " " + unit);
            }
            textViewLayout.addView(summaryTextView);

            // Text size and bar width are pixels derived from percentages of the screen height.
            // The rim uses the same width as the bar, so the coloured arc covers it exactly.
            circleProgressView.setTextSize(mViewScaler.getPixelsFromPercentageOfHeight(1.8f));
            circleProgressView.setTextColor(Color.BLACK);
            int trackerWidth = mViewScaler.getPixelsFromPercentageOfHeight(1.7f);
            circleProgressView.setBarWidth(trackerWidth);
            circleProgressView.setRimColor(ContextCompat.getColor(getActivity(), R.color.rim_color));
            circleProgressView.setRimWidth(trackerWidth);
            // The circle is display-only: seeking is off, the unit is hidden and the view is
            // disabled.
            circleProgressView.setSeekModeEnabled(false);
            circleProgressView.setUnitVisible(false);
            circleProgressView.setEnabled(false);

            // Children are drawn in the order added: the icon first, then the circle over it, then
            // the reading text on top.
            trackerFrameLayout.addView(circleProgressView);
            trackerFrameLayout.addView(textViewLayout);
            trackerView.addView(trackerFrameLayout);
            TextView lastTrackedTextView = new TextView(getActivity());
            lastTrackedTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
            lastTrackedTextView.setTextSize(textSize);
            lastTrackedTextView.setLayoutParams(textViewLayoutParams);
            // A missing or empty last-tracked time shows "Not Tracked". Otherwise the time string,
            // in the yyyy-MM-dd HH:mm:ss pattern passed along, is formatted through Util.
            if (tracker.last_value_time != null && !tracker.last_value_time.isEmpty()) {
                lastTrackedTextView.setText(Util.getCustomMilliSeconds(tracker.last_value_time, "yyyy-MM-dd HH:mm:ss"));
            } else {
                lastTrackedTextView.setText("Not Tracked");
            }
            lastTrackedTextView.setGravity(Gravity.CENTER);
            trackerView.addView(lastTrackedTextView);

            // The tile is inserted at the position given by tag, with the same width params it was
            // built with.
            trackerParentView.addView(trackerView, tag, trackerViewLayoutParams);
            trackerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tracker is captured by the listener, so each tile opens the add screen
                    // for its own tracker, converted by HomeUtil.
                    BaseActivity.replaceFragment(getActivity(), AddTrackerFragment.newInstance(HomeUtil.convertSummaryTracker(tracker), null));
                }
            });
        }

        /**
         * Shows up to three unread messages: sender and relative time on one line, then the body
         * when there is one. The header plus button opens the connect dialog, and a Show More link
         * appears when more messages exist.
         */
        private void populateMessagesData(View view) {
            String title = "Messages";
            setItemHeaderTitleView(view, title, R.drawable.summary_message,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.showConnectDialog(getActivity());
                        }
                    });

            LinearLayout llNextMessages = view.findViewById(R.id.homeAddMessageLayout);
            // This layout uses the tvNoAppointments id for its empty-state text. Both views are
            // hidden first, then exactly one is shown below.
            TextView noAppointmentTextView = view.findViewById(R.id.tvNoAppointments);
            noAppointmentTextView.setVisibility(View.GONE);
            llNextMessages.setVisibility(View.GONE);
            if (PatientSummaryModel.getInstance().isValidMessagesData()) {
                LinearLayout llMessagesData = new LinearLayout(getActivity());
                llMessagesData.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llMessagesData.setLayoutParams(layoutParams);
                // 15dp converted to pixels for the current density. For example, a density of 2.0
                // gives 30 pixels of padding on each side.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
                int nextCount = 0;

                int size = PatientSummaryModel.getInstance().response.data.unreadMessage.messages.size();
                View.OnClickListener loadMoreOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.replaceFragment(getActivity(), CareStreamFragment.newInstance(true));
                    }
                };
                // With more than three unread messages, "Show More" shows the total minus the three
                // shown. For example, five messages give "Show More (2)".
                if (size > 3) {
                    size = 3;
                    int count = PatientSummaryModel.getInstance().response.data.unreadMessage.messages.size();
                    setLoadMoreView(view, count - size, loadMoreOnClickListener);
                }
                LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(10, 5, 10, 5);

                for (PatientSummaryModel.Message message : PatientSummaryModel.getInstance().response.data.unreadMessage.messages) {
                    // Stops once size rows are built; size was capped at three above.
                    if (nextCount >= size)
                        break;
                    LinearLayout topLayout = getItemTopLayout(topLayoutParams, padding);
                    topLayout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout linearLayout = getItemTopLayout(topLayoutParams, padding);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    // Zero width with weight 1 lets the sender name take all the space the time
                    // text leaves, keeping the time at the right edge.
                    LinearLayout.LayoutParams namesTextViewLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    namesTextViewLayoutParams.setMargins(10, 5, 10, 5);
                    TextView namesTextView = getTextView(namesTextViewLayoutParams);
                    namesTextView.setText(message.sender);
                    namesTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    linearLayout.addView(namesTextView);

                    long timeInMilliSeconds = Util.getTimeStampToMilli(message.sentAt);
                    // The sent time is shown relative to the device clock at bind time, so the
                    // text changes only when the card is bound again.
                    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(timeInMilliSeconds, System.currentTimeMillis(), -50000);

                    TextView timeTextView = getTextView(textLayoutParams);
                    timeTextView.setText(timeAgo.toString());
                    linearLayout.addView(timeTextView);

                    topLayout.addView(linearLayout);

                    String body = message.body;
                    // The body row is added only when the formatted body is non-empty, so a
                    // message without text takes one line.
                    if (!TextUtils.getFormatText(body).isEmpty()) {
                        TextView bodyTextView = getTextView(textLayoutParams);
                        bodyTextView.setText(message.body);
                        topLayout.addView(bodyTextView);
                    }
                    // As with medications, a divider follows every shown message except the last.
                    if (nextCount != size - 1)
                        topLayout.addView(getDividerView());
                    llMessagesData.addView(topLayout);
                    nextCount++;
                }
                llNextMessages.addView(llMessagesData);
                llNextMessages.setVisibility(View.VISIBLE);
                // The whole message block opens the care stream, the same target as Show More.
                llNextMessages.setOnClickListener(loadMoreOnClickListener);
            } else {
                noAppointmentTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A 2-pixel white line across the full width, used between rows in the medication and
         * message cards.
         */
        private View getDividerView() {
            View view = new View(getActivity());
            view.setBackgroundColor(Color.WHITE);
            int dividerHeight = 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
            view.setLayoutParams(params);
            return view;
        }

        /**
         * Sets the card title and its left icon with 10 pixels of padding. The plus icon is shown
         * and wired only when a listener is given.
         */
        private void setItemHeaderTitleView(View view, String title, int id, View.OnClickListener plusBtnOnClickListener) {
            TextView headerView = view.findViewById(R.id.tvHomeItemTitle);
            headerView.setText(title);
            headerView.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
            headerView.setCompoundDrawablePadding(10);
            ImageView plusImageView = view.findViewById(R.id.homeItemPlusImageView);
            // INVISIBLE rather than GONE keeps the icon's space, so the header lays out the same
            // whether or not the button is shown.
            plusImageView.setVisibility(View.INVISIBLE);
            if (plusBtnOnClickListener != null) {
                plusImageView.setVisibility(View.VISIBLE);
                plusImageView.setOnClickListener(plusBtnOnClickListener);
            }
        }

        private void populateNextAppointment(View view) {
            String title = "Next Appointment";
            View.OnClickListener plusBtnOnClickListener = v -> {
                // The shared PatientProviderModel data is cleared before provider selection opens.
                PatientProviderModel.getInstance().onClearData();
                BaseActivity.replaceFragment(getActivity(), ProviderSelectionFragment.newInstance(NONE));
            };
            setItemHeaderTitleView(view, title, R.drawable.home_s_appointment, plusBtnOnClickListener);

            LinearLayout llPatientAppointments = view.findViewById(R.id.llPatientAppointments);
            TextView tvAppointmentTime = view.findViewById(R.id.tvAppointmentTime);
            TextView tvAppointmentDate = view.findViewById(R.id.tvAppointmentDate);
            TextView tvNextApptTitle = view.findViewById(R.id.tvNextApptTitle);
            // Details are appended piece by piece to this view, mixing black labels with
            // patient-styled values.
            DocToMeTextView tvNextApptContents = view.findViewById(R.id.tvNextApptContents);
            TextView tvNoAppointments = view.findViewById(R.id.tvNoAppointments);
            // reset clears previously appended text before the new lines are added.
            tvNextApptContents.reset();
            if (PatientSummaryModel.getInstance().isValidAppointmentData()) {
                llPatientAppointments.setVisibility(View.VISIBLE);
                tvNoAppointments.setVisibility(View.GONE);
                int size = PatientSummaryModel.getInstance().response.data.appointments.size();
                // Only the first appointment is shown. The link counts the rest, so four
                // appointments give "Show More (3)", which opens the full appointment list.
                if (size > 1) {
                    View.OnClickListener onClickListener = v -> {
                        BaseActivity.replaceFragment(getActivity(), AppointmentsFragment.newInstance());
                    };
                    setLoadMoreView(view, size - 1, onClickListener);
                }

                Appointment appointment = PatientSummaryModel.getInstance().response.data.appointments.get(0);
                if (TextUtils.isValidValues(appointment.title))
                    tvNextApptTitle.setText(appointment.title);
                if (TextUtils.isValidValues(appointment.startTimeAmPm))
                    tvAppointmentTime.setText(appointment.startTimeAmPm);

                if (appointment.startTime != null) {
                    // The first space-separated token is taken as the date, split on '-' into
                    // year, month number and day. The text shows the month name from
                    // getRelativeMonth with the day, then the year on a second line.
                    String[] appointmentTime = appointment.startTime.split(" ");
                    if (appointmentTime.length > 0) {
                        String[] date = appointmentTime[0].split("-");
                        if (date.length > 1) {
                            String formatText = Util.getRelativeMonth(Integer.parseInt(date[1])) + " " + date[2];
                            String yearText = date[0];
                            tvAppointmentDate.setText(formatText + "\n" + yearText);
                        }
                    }
                }

                // Provider, location and status each take one labelled line, and a missing value
                // shows "N/A" after its label.
                if (TextUtils.isValidValues(appointment.provider)) {
                    tvNextApptContents.addNormalBlackText("With: ");
                    tvNextApptContents.addNormalTextForPatient(appointment.provider);
                } else {
                    tvNextApptContents.addNormalBlackText("\nWith: N/A");
                }

                if (TextUtils.isValidValues(appointment.locationName)) {
                    tvNextApptContents.addNormalBlackText("\nWhere: ");
                    tvNextApptContents.addNormalTextForPatient(appointment.locationName);
                } else {
                    tvNextApptContents.addNormalBlackText("\nWhere: N/A");
                }

                if (TextUtils.isValidValues(appointment.status)) {
                    tvNextApptContents.addNormalBlackText("\nStatus: ");
                    tvNextApptContents.addNormalTextForPatient(appointment.status);
                } else {
                    tvNextApptContents.addNormalBlackText("\nStatus: N/A");
                }
            } else {
                llPatientAppointments.setVisibility(View.GONE);
                tvNoAppointments.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the load-more text with the count in brackets and attaches the listener when one
         * is given.
         */
        private void setLoadMoreView(View view, int count, View.OnClickListener onClickListener) {
            TextView loadMoreTextView = view.findViewById(R.id.tvSummaryLoadMore);
            loadMoreTextView.setVisibility(View.VISIBLE);
            loadMoreTextView.setText("Show More (" + count + ")");
            if (onClickListener != null) {
                loadMoreTextView.setOnClickListener(onClickListener);
            }
        }

        /**
         * Row container for the message card, with equal padding on all four sides.
         */
        private LinearLayout getItemTopLayout(LinearLayout.LayoutParams topLayoutParams, int padding) {
            LinearLayout topLayout = new LinearLayout(getActivity());
            topLayout.setPadding(padding, padding, padding, padding);
            topLayout.setLayoutParams(topLayoutParams);
            return topLayout;
        }

        private TextView getTextView(LinearLayout.LayoutParams topLayoutParams) {
            TextView textView = new TextView(getActivity());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(topLayoutParams);
            textView.setMaxLines(1);
            return textView;
        }

        @Override
        public int getItemCount() {
            return mCardDataList.size();
        }

        class ItemParentViewHolder extends RecyclerView.ViewHolder {
            /**
             * The card that onBindViewHolder empties and refills on every bind.
             */
            CardView parentCardView;

            ItemParentViewHolder(View view) {
                super(view);
                parentCardView = view.findViewById(R.id.home_item_card_view);
            }
        }
    }

    /**
     * Maps each tracker key constant to its transparent icon drawable. A new map is built on each
     * call.
     */
    private HashMap<String, Integer> getTrackerTransparentImageMap() {
        HashMap<String, Integer> imageMap = new HashMap<>();
        imageMap.put(HomeUtil.GLUCOSE, R.drawable.transparent_glucose);
        imageMap.put(HomeUtil.SLEEP, R.drawable.transparent_sleep);
        imageMap.put(HomeUtil.BLOOD_PRESSURE, R.drawable.transparent_blood_pressure);
        imageMap.put(HomeUtil.BODY_TEMPERATURE, R.drawable.transparent_body_temperature);
        imageMap.put(HomeUtil.HEART_RATE, R.drawable.transparent_heart_rate);
        imageMap.put(HomeUtil.BLOOD_OXYGEN, R.drawable.transparent_blood_oxygen);
        imageMap.put(HomeUtil.CHOLESTEROL, R.drawable.transparent_cholesterol);
        imageMap.put(HomeUtil.WATER, R.drawable.transparent_water);
        imageMap.put(HomeUtil.WEIGHT, R.drawable.transparent_weight);
        return imageMap;
    }

    /**
     * Picks the entries titled "Systolic" and "Diastolic", ignoring case; a repeated title keeps
     * the last one found.
     */
    private String getBloodPressureValue(PatientSummaryModel.Tracker tracker) {
        String systolic = "", diastolic = "", bloodValue = "";
        if (tracker.last_value != null && tracker.last_value.size() > 0) {
            for (int index = 0; index < tracker.last_value.size(); index++) {
                if (tracker.last_value.get(index).title.equalsIgnoreCase("Systolic")) {
                    systolic = tracker.last_value.get(index).value;
                } else if (tracker.last_value.get(index).title.equalsIgnoreCase("Diastolic")) {
                    diastolic = tracker.last_value.get(index).value;
                }
            }
        }
        // Both parts are required. For example, 120 and 80 give "120/80", while a missing
        // diastolic returns an empty string, which shows as "No Data".
        if (!systolic.isEmpty() & !diastolic.isEmpty()) {
            bloodValue = systolic + "/" + diastolic;
        }
        return bloodValue;
    }

    /**
     * Reads the Triglycerides, LDL and HDL entries as integers, ignoring case in the titles. Any
     * other titles are skipped.
     */
    private float prepareCholesterolValue(PatientSummaryModel.Tracker tracker) {
        int LDLValue = 0, HDLValue = 0, triglyceridesValue = 0;
        float cholesterolValue = 0.00f;
        if (tracker.last_value != null && tracker.last_value.size() > 0) {
            for (int index = 0; index < tracker.last_value.size(); index++) {
                if (tracker.last_value.get(index).title.equalsIgnoreCase("Triglycerides")) {
                    triglyceridesValue = TextUtils.getIntegerValue(tracker.last_value.get(index).value);
                } else if (tracker.last_value.get(index).title.equalsIgnoreCase("LDL")) {
                    LDLValue = TextUtils.getIntegerValue(tracker.last_value.get(index).value);
                } else if (tracker.last_value.get(index).title.equalsIgnoreCase("HDL")) {
                    HDLValue = TextUtils.getIntegerValue(tracker.last_value.get(index).value);
                }
            }
        }
        // Total cholesterol estimated as LDL + HDL + triglycerides / 5
        if ((triglyceridesValue != 0 & LDLValue != 0) && HDLValue != 0) {
            // Only the triglycerides are divided, in floating point. For example, LDL 100, HDL 50
            // and triglycerides 150 give 100 + 50 + 30 = 180.0. If any of the three is zero, 0.0
            // is returned.
            cholesterolValue = (float) (LDLValue + HDLValue + triglyceridesValue / 5.0);
        }
        return cholesterolValue;
    }

    /**
     * Field initialisers run when the fragment is constructed, so these listeners exist before
     * onCreateOptionsMenu and onViewCreated attach them. getActivity is read only when a tap
     * happens.
     */
    private final View.OnClickListener notificationOnClickListener = view -> BaseActivity.replaceFragment(getActivity(), NotificationParentFragment.newInstance());
    private final View.OnClickListener micBtnClickListener = view -> BaseActivity.replaceFragment(getActivity(), VoiceCommandFragment.newInstance());

    @Override
    public void onStart() {
        super.onStart();
        // Sets the action bar title each time the fragment starts, including on return from
        // screens it opened.
        setActionBarTitle("Patient Portal", true);
    }
}
