/*
 * Shows the signed-in patient's appointments in a list with pull-to-refresh, and offers entry
 * points to request a new appointment and to open a post-visit survey. On view creation, any
 * appointment data already held in the PatientAppointmentModel singleton is shown at once, and a
 * fresh request is then sent through AppointmentService. The service reports back through CallBack
 * objects that carry this fragment and the name of a public callback method, so those method names
 * must stay in step with the strings. The callbacks store each response in a model singleton and
 * then rebuild the adapter, navigate to another fragment, or show the server message.
 */
package org.lanvalio.chaaps.fragments.appointments;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.fragments.appointments.model.Appointment;
import org.lanvalio.chaaps.fragments.appointments.model.PatientProviderModel;
import org.lanvalio.chaaps.fragments.appointments.model.Provider;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.lanvalio.chaaps.fragments.providerSearch.ProviderSpecialityUtil;
import org.lanvalio.chaaps.fragments.providerSearch.models.PracticeLocListModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.PatientAppointmentModel;
import org.lanvalio.chaaps.models.ccm.PatientAppointmentSurveyModel;
import org.lanvalio.chaaps.services.AppointmentService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.TimeUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.navDrawer.NavItemModel;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class AppointmentsFragment extends BaseFragment {

    /**
     * Created in onCreate, which the fragment lifecycle runs before onViewCreated, so the load
     * started there and every later request can rely on it being set.
     */
    private AppointmentService appointmentService;
    /**
     * Comes from a shared helper that pairs the list with an empty view, whose text is switched
     * between NONE and a "no appointments" message.
     */
    private ListView mAppointmentsListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static AppointmentsFragment newInstance() {
        return new AppointmentsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the hosting activity as soon as the fragment is created, because
        // onViewCreated fires a request straight away.
        appointmentService = new AppointmentService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_patient_appointments,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is an inherited field; scoping it to this view makes the id lookups below search
        // this fragment's layout.
        mAQuery = new AQuery(getActivity(), view);
        mAppointmentsListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        Button btn = mAQuery.id(R.id.btnSave).getButton();
        btn.setText(R.string.request_appoint);
        // For caregivers, the request button is shown only if their access list grants "Add" on
        // the "Appointments" navigation item. For everyone else, it is hidden only when AppData
        // reports isDAndG.
        ArrayList<CareGiverAccessListModel.CareGiverAccessItem> accessList = DocToMeApplication.prefs.getCareGiverAccessListModel();
        boolean isCaregiver = DocToMeApplication.prefs.getIsCaregiver();
        if (isCaregiver) {
            String navItemTitle = "Appointments";
            boolean flag = NavItemModel.isNavigationItemEnableMoreOption(accessList, navItemTitle, "Add");
            btn.setVisibility(flag ? View.VISIBLE : View.GONE);
        } else {
            btn.setVisibility(AppData.getInstance().isDAndG() ? View.GONE : View.VISIBLE);
        }
        // The Provider/Location choice is offered only when practice-location data is valid and
        // location booking is enabled; otherwise the click goes straight to the provider flow.
        btn.setOnClickListener(v -> {
            if (PracticeLocListModel.getInstance().isDataValid() && PatientAppointmentModel.getInstance().isLocEnabled()) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getAct(), R.style.MyPopupOtherStyle);
                PopupMenu popupMenu = new PopupMenu(wrapper, v);
                popupMenu.getMenu().add("Provider");
                popupMenu.getMenu().add("Location");
                popupMenu.setOnMenuItemClickListener(item -> {
                    String leftText = item.getTitle().toString();
                    // Only two items are added, so any title other than "Provider" means
                    // "Location".
                    if (TextUtils.areTwoStringEqual(leftText, "Provider")) {
                        invokeProAppointment();
                    } else {
                        invokeLocAppointment();
                    }
                    return true;
                });
                popupMenu.show();
            } else {
                invokeProAppointment();
            }
        });

        // Cache-first: if an earlier visit left valid data in the singleton, the list shows it at
        // once and the refresh runs without a loading indicator. Only an empty cache gets the
        // blocking loader.
        boolean isNeedLoading = true;
        if (PatientAppointmentModel.getInstance().isValidData()) {
            setAppointmentAdapter();
            isNeedLoading = false;
        }
        getPatientAppointmentsAPI(isNeedLoading);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.appointmentSwipeView);
        // Pull-to-refresh passes false because the swipe spinner already serves as the progress
        // indicator.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> getPatientAppointmentsAPI(false));
        RefreshLayoutUtil.setRefreshScrollListener(mAppointmentsListView, mSwipeRefreshLayout);

        //pre loading speciality and practice location data.
        ProviderSpecialityUtil.getInstance().loadSpecialityData(getAct(), null);
        ProviderSpecialityUtil.getInstance().loadPracticeLocData(getAct(), null);
        ProviderSpecialityUtil.getInstance().loadPracticeSpecialityData(getAct(), null);
    }

    private void invokeLocAppointment() {
        AddAppointByLocFragment f = AddAppointByLocFragment.newInstance();
        BaseActivity.replaceFragment(getAct(), f);
    }

    private void invokeProAppointment() {
        // Clears earlier provider selections held in the shared model so the selection screen
        // starts fresh.
        PatientProviderModel.getInstance().onClearData();
        // Header tag handed to ProviderSelectionFragment so that screen knows it was opened for a
        // direct appointment request.
        String HEADER = "DirectAppointment";
        ProviderSelectionFragment f = ProviderSelectionFragment.newInstance(HEADER);
        BaseActivity.replaceFragment(getAct(), f);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart rather than onViewCreated so the title is restored every time the
        // fragment becomes visible again, for example on return from the back stack.
        setActionBarTitle(getStr(R.string.appointments), true);
    }

    private void getPatientAppointmentsAPI(boolean isNeedLoading) {
        // Both filter arguments are NONE, so no filtering is requested here. The response is
        // delivered to getAppointmentsCallBack by name.
        appointmentService.getPatientAppointments(NONE, NONE, isNeedLoading, new CallBack(this,
                "getAppointmentsCallBack"));
    }

    private void getPatientAppointmentsSurveyAPI(String uniqueId, boolean isNeedLoading) {
        // uniqueId is the id of the appointment row whose survey label was tapped. The result goes
        // to getAppointmentsSurveyCallBack.
        appointmentService.getAppointmentSurvey(uniqueId, isNeedLoading, new CallBack(this,
                "getAppointmentsSurveyCallBack"));
    }

    /**
     * Stores the response in the singleton first, which is also what feeds the cache-first path on
     * the next visit. Prefixing with "" turns the code into a string whatever its type, so a
     * numeric 0 compares equal to "0". On failure, any adapter already set stays in place; only
     * the empty-view text changes. The refresh spinner is stopped on both paths.
     */
    public void getAppointmentsCallBack(Object sender, Object result) {
        PatientAppointmentModel.getInstance().setList((PatientAppointmentModel) result);
        String code = "" + PatientAppointmentModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && PatientAppointmentModel.getInstance().isValidData()) {
            setAppointmentAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No appointments found for this patient.");
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    public void getAppointmentsSurveyCallBack(Object sender, Object result) {
        // On a success code with valid data, the survey fragment replaces this one with the
        // response data. Otherwise the server's msg is shown as a toast and the user stays on the
        // list.
        PatientAppointmentSurveyModel.getInstance().setList((PatientAppointmentSurveyModel) result);
        String code = "" + PatientAppointmentSurveyModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && PatientAppointmentSurveyModel.getInstance().isValidData()) {
            SurveyAppointmentFragment f = SurveyAppointmentFragment.newInstance(PatientAppointmentSurveyModel.getInstance().response.data);
            BaseActivity.replaceFragment(getAct(), f);
        } else {
            showToast(PatientAppointmentSurveyModel.getInstance().response.msg);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setAppointmentAdapter() {
        // A new adapter is built on each successful load rather than notifying an existing one, so
        // the list always reflects the singleton's current data.
        PatientAppointmentAdapter adapter = new PatientAppointmentAdapter(
                getActivity(), PatientAppointmentModel.getInstance().response.data);
        mAppointmentsListView.setAdapter(adapter);
    }

    /**
     * Despite its name, this returns nothing: it paints the status label in place. Cancelled is
     * red, scheduled green and pending orange, and any other status falls back to the primary dark
     * colour with the neutral background.
     */
    private void getStatusBg(TextView tvStatus, String status) {
        if (isEqualStr(status, AppointmentUtil.CANCELLED)) {
            tvStatus.setTextColor(getColor(R.color.red));
            tvStatus.setBackgroundResource(R.drawable.appointment_status_bg_cancel);
        } else if (isEqualStr(status, AppointmentUtil.SCHEDULED)) {
            tvStatus.setTextColor(getColor(R.color.green));
            tvStatus.setBackgroundResource(R.drawable.appointment_status_bg_schedule);
        } else if (isEqualStr(status, AppointmentUtil.PENDING)) {
            tvStatus.setTextColor(getColor(R.color.orange));
            tvStatus.setBackgroundResource(R.drawable.appointment_status_pending_bg);
        } else {
            tvStatus.setTextColor(getColor(R.color.colorPrimaryDark));
            tvStatus.setBackgroundResource(R.drawable.appointment_status_bg);
        }
    }

    private void addAppointment() {
        ArrayList<String> commentList = new ArrayList<String>();
        appointmentService.addAppointmentOrMed("I need an appointment.", "appointment",
                commentList, new CallBack(this, "addAppointmentCallBack"));
    }

    /**
     * Only the success code "0" is handled: it shows the success message and moves to
     * CareStreamFragment with false. A failure code produces no feedback.
     */
    public void addAppointmentCallBack(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        String code = "" + GeneralModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            showToast(Constants.APPOINTMENT_SUCCESS_MESSAGE);
            CareStreamFragment f = CareStreamFragment.newInstance(false);
            BaseActivity.replaceFragment(getActivity(), f);
        }
    }

    /**
     * Binds one row per Appointment from the response list and uses a view holder so recycled rows
     * skip the findViewById calls.
     */
    private class PatientAppointmentAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<Appointment> data;

        PatientAppointmentAdapter(Context context,
                                  ArrayList<Appointment> data) {
            this.inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public Appointment getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppointmentViewHolder holder;
            // Inflation happens only when the list has no recycled view to offer; the holder is
            // kept in the view's tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.appointment_list_items, parent, false);

                holder = new AppointmentViewHolder();
                holder.tvMonth = (TextView) convertView
                        .findViewById(R.id.tvMonth);
                holder.tvDay = (TextView) convertView
                        .findViewById(R.id.tvDay);
                holder.tvYear = (TextView) convertView
                        .findViewById(R.id.tvYear);
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tvAppointmentTitle);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tvAppointmentTime);
                holder.tvFacility = (TextView) convertView
                        .findViewById(R.id.tvAppointmentFacility);
                holder.tvStatus = (TextView) convertView
                        .findViewById(R.id.tvAppointmentStatus);
                holder.tvGuests = (TextView) convertView
                        .findViewById(R.id.tvAppointmentGuests);
                holder.imgLocation = (ImageView) convertView
                        .findViewById(R.id.imgLocation);
                holder.tvWithWhom = (TextView) convertView.findViewById(R.id.tvWithWhom);
                holder.tvAddedBy = (TextView) convertView.findViewById(R.id.tvAddedBy);
                holder.commentImgV = (ImageView) convertView.findViewById(R.id.commentsImgView);
                holder.surveyTv = (TextView) convertView.findViewById(R.id.surveyImgView);
                convertView.setTag(holder);
            } else {
                holder = (AppointmentViewHolder) convertView.getTag();
            }

            final Appointment item = getItem(position);
            String month = "";
            String day = "";
            String year = "";
            // startTime has the form "yyyy-MM-dd HH:mm:ss" (see the reformat below), so the token
            // before the first space is the date handed to TimeUtil. A missing or empty startTime
            // leaves all three fields blank, which also clears values left from a recycled row.
            if (item.startTime != null && !item.startTime.isEmpty()) {
                String[] dateParts = item.startTime.split(" ");
                if (dateParts.length > 0) {
                    month = TimeUtil.getMonth(dateParts[0]);
                    day = TimeUtil.getDay(dateParts[0]);
                    year = TimeUtil.getYear(dateParts[0]);
                }
            }
            holder.tvMonth.setText(month);
            holder.tvDay.setText(day);
            holder.tvYear.setText(year);

            // Pending appointments show the patient's free-text reason. Other statuses show
            // reasonTitle, or nothing when it is not valid.
            if (isEqualStr(item.status, AppointmentUtil.PENDING)) {
                holder.tvTitle.setText(TextUtils.getFormatText(item.reason));
            } else {
                if (TextUtils.isValidValues(item.reasonTitle)) {
                    holder.tvTitle.setText(TextUtils.getFormatText(item.reasonTitle));
                } else {
                    holder.tvTitle.setText("");
                }
            }

            // The time line appears only when both AM/PM times exist. The duration is appended in
            // parentheses with no space: assuming getFormatText returns its text unchanged, start
            // "10:00 AM", end "10:30 AM" and duration "30 min" give "10:00 AM - 10:30 AM(30 min)".
            if (item.startTimeAmPm != null && item.endTimeAmPm != null) {
                String duration = "";
                if (item.durationFormatted != null) {
                    duration = "(" + TextUtils.getFormatText(item.durationFormatted) + ")";
                }
                holder.tvTime.setText(TextUtils.getFormatText(item.startTimeAmPm) + " - " + TextUtils.getFormatText(item.endTimeAmPm) + "" + duration);
            } else {
                holder.tvTime.setText("");
            }

            if (item.locationName != null && !item.locationName.isEmpty()) {
                holder.tvFacility.setText(TextUtils.getDifferentFontText("At: ", TextUtils.getFormatText(item.locationName)));
            } else {
                holder.tvFacility.setText("N/A");
            }

            // INVISIBLE rather than GONE keeps the status label's space, so the row layout does
            // not shift.
            if (TextUtils.isTextValid(item.status)) {
                holder.tvStatus.setText(item.status);
                holder.tvStatus.setVisibility(View.VISIBLE);
                getStatusBg(holder.tvStatus, item.status);
            } else {
                holder.tvStatus.setVisibility(View.INVISIBLE);
            }

            // The guest count arrives as a string; when missing or empty it is shown as "0".
            if (item.externalGuestCount != null && !item.externalGuestCount.isEmpty()) {
                holder.tvGuests.setText(item.externalGuestCount);
            } else {
                holder.tvGuests.setText("0");
            }

            // Notes are built as HTML. Comments come first, then a "Reason:" line, then a red
            // pending notice for pending rows. getCommentString inserts a <br> between non-empty
            // parts and turns a null start into an empty string.
            String notesString = item.comments;
            if (TextUtils.isTextValid(item.reason)) {
                notesString = getCommentString(notesString) + "Reason: " + item.reason + "<br>";
            }
            if (isEqualStr(item.status, AppointmentUtil.PENDING)) {
                notesString = getCommentString(notesString) + "<font color='#ff031a'>Your appointment is pending confirmation from our staff. We'll send you a notification message with confirmed details once it's confirmed.</font>";
            }
            TextUtils.setCommentsView(getAct(), holder.commentImgV, notesString, false);
            if (TextUtils.isTextValid(notesString)) {
                holder.commentImgV.setVisibility(View.VISIBLE);
            }
            // The survey label is hidden on every bind so recycled rows reset. It is shown only in
            // the SMC configuration and only for completed or checked-out appointments. The click
            // listener is always attached but can fire only while the label is visible.
            holder.surveyTv.setVisibility(View.GONE);
            if (AppData.getInstance().isSMC()) {
                if (isEqualStr(item.status, AppointmentUtil.COMPLETED) || isEqualStr(item.status, AppointmentUtil.CHECKED_OUT)) {
                    holder.surveyTv.setVisibility(View.VISIBLE);
                }
            }
            holder.surveyTv.setOnClickListener(view -> getPatientAppointmentsSurveyAPI(item.id, true));
            // Runs after the location text is set, so a teleconsult appointment always shows
            // "Teleconsult" instead of its location.
            if (AppointmentUtil.isTeleConsult(item.conCall)) {
                holder.tvFacility.setText("Teleconsult");
            }

            // Only the first provider is used. When that provider has no valid first name, the row
            // shows the appointment's specialty instead; with no providers, the line is blank.
            Provider provider = null;
            if (item.providers != null && item.providers.size() > 0) {
                provider = item.providers.get(0);
            }
            if (provider != null) {
                if (TextUtils.isTextValid(provider.firstName)) {
                    holder.tvWithWhom.setText(TextUtils.getDifferentFontText("With: ", TextUtils.getFormatText(provider.firstName) + " " + TextUtils.getFormatText(provider.lastName)));
                } else {
                    holder.tvWithWhom.setText(TextUtils.getDifferentFontText("Speciality: ", TextUtils.getFormatText(item.specialty)));
                }
            } else {
                holder.tvWithWhom.setText("");
            }

            // Hidden first so a recycled row does not keep old text. The creator line appears only
            // when both the creation time and the creator's name are valid.
            goneViews(holder.tvAddedBy);
            if (TextUtils.isValidValues(item.createdAt, item.createdByName)) {
                String addedDate = DateTimeUtil.getDisplayDateTimeSSAMPM(item.createdAt);
                String addedText = item.createdByName + " - " + addedDate;
                holder.tvAddedBy.setText(addedText);
                showViews(holder.tvAddedBy);
            }

            // When initiatedBy is present, it overwrites the creator line set just above, so the
            // initiator takes precedence.
            if (item.initiatedBy != null) {
                // The date shown is the appointment's start date reformatted to "MM/dd/yyyy", not
                // the creation time. A missing startTime leaves the date empty, so the text ends
                // in " - ".
                String initiatedDate = item.startTime != null ? Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", item.startTime) : "";
                String name = "";
                // The name is assembled from whichever parts are non-empty: first name only gives
                // "First - date", last name only gives "Last - date", and both give "First Last -
                // date".
                if (item.initiatedBy.firstName != null && !item.initiatedBy.firstName.isEmpty()) {
                    name = item.initiatedBy.firstName;
                }
                if (item.initiatedBy.lastName != null && !item.initiatedBy.lastName.isEmpty()) {
                    if (name.isEmpty()) {
                        name = item.initiatedBy.lastName;
                    } else {
                        name = name + " " + item.initiatedBy.lastName;
                    }
                }
                name = name + " - " + initiatedDate;
                holder.tvAddedBy.setText(name);
                showViews(holder.tvAddedBy);
            }

            return convertView;
        }

        /**
         * Prepares the notes text for the next appended part. Valid text gains a trailing "<br>",
         * null becomes "", and any other value is returned unchanged.
         */
        private String getCommentString(String notesString) {
            if (TextUtils.isTextValid(notesString)) {
                notesString = notesString + "<br>";
            } else if (notesString == null) {
                // avoid "null" being prepended to the text that follows
                notesString = "";
            }
            return notesString;
        }

        /**
         * Caches one row's child views; created once per inflated row and reattached through the
         * view tag.
         */
        private class AppointmentViewHolder {
            public TextView tvMonth;
            public TextView tvDay;
            public TextView tvYear;
            public TextView tvTitle;
            public TextView tvTime;
            public TextView tvFacility;
            public TextView tvStatus;
            public TextView tvGuests;
            public ImageView imgLocation;
            public TextView tvWithWhom;
            public TextView tvAddedBy;
            public ImageView commentImgV;
            public TextView surveyTv;
        }
    }
}
