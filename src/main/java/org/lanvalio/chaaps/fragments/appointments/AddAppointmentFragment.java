/*
 * Lets a patient create or update one appointment with a provider and send it to the appointment
 * service. Arguments packed by newInstance are read back in onCreate; onViewCreated then binds the
 * views, fills the duration spinner, shows the provider row, and either loads an existing
 * appointment's values or shows the chosen slot time. Spinner selection, the teleconsultation
 * switch, the guest email rows and setProviderRow write shared fields (strApptDuration, conCall,
 * guestList, providerId) that the Save click reads to build an AddAppointmentModel. The service
 * reply comes back through addAppointmentCallBack, whose name is passed to CallBack as a string,
 * so renaming the method means changing that string too.
 */
package org.lanvalio.chaaps.fragments.appointments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.model.AddAppointmentModel;
import org.lanvalio.chaaps.fragments.appointments.model.Appointment;
import org.lanvalio.chaaps.fragments.appointments.model.Provider;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.AppointmentService;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.nuance.NuanceUtil;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerItem;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class AddAppointmentFragment extends BaseFragment {

    private final String INVALID_EMAIL_ADDRESS = "Invalid email address.";
    private final String CANCEL_PERMISSION_MSG = "You don't have permission to cancel this appointment.";
    private final String MANDATORY_FIELD_MSG = "Please provide the missing data, all fields are mandatory.";
    private final String CANCELLED = "Cancelled";
    private LinearLayout mParentView;
    private Button btnDateTime, btnCheckAvailability;
    private EditText etEnterEmail, etComments;
    private AppointmentService appointmentService;
    private Appointment mSelectedAppointment;
    public static final String KEY_NEW_APPOINTMENT = "keyNew";
    /**
     * Slot time from the arguments, expected as "yyyy-MM-dd HH:mm"; when it is empty, the current
     * date and time set in initUIControls stays on the date button.
     */
    public String mSlotTime = "";
    public static final String KEY_SELECTED_TIME = "selectedTimeKey";
    public static final String KEY_PROVIDER = "providerKey";
    public static final String KEY_APPOINTMENT = "appointmentKey";
    private Provider mProvider;
    private LinearLayout llAddedEmails, llGuests, llProviderPanel;
    private RoundedImageView imgSearchedProvider;
    private TextView tvSearchedProvider, tvProviderSpeciality;
    private MaterialSpinner durationSpinner;
    /**
     * strApptDuration holds only the number of minutes, with the " Minutes" suffix stripped, and
     * empty means none chosen, which stops Save. An empty providerId means no provider row was
     * set, so Save shows the mandatory-field message. conCall follows the teleconsultation switch
     * as "yes" or "no".
     */
    private String strApptDuration = "", providerId = "", conCall = "no";
    public static final String KEY_SCHEDULE = "keySchedule";
    public static final String KEY_FROM_CALENDAR = "fromCalendarKey";
    /**
     * Next id and tag for a guest row. After existing guests are loaded it is set to their count,
     * so rows added later do not reuse their ids.
     */
    private int emailTag = 0;
    private Switch switchTeleConsult;
    /**
     * Guest emails in the order they were added, kept in step with the rows in llAddedEmails and
     * sent comma-joined as externalUser.
     */
    private final ArrayList<String> guestList = new ArrayList<>();

    /**
     * Packs everything into the arguments bundle so the values survive the fragment being
     * recreated. Provider and Appointment go in with putSerializable, and a null appointment puts
     * the screen in create mode.
     */
    public static AddAppointmentFragment newInstance(Provider provider, Appointment appointment,
                                                     boolean fromCalendar, String slotTime, boolean isNewAppointment) {
        AddAppointmentFragment fragment = new AddAppointmentFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_FROM_CALENDAR, fromCalendar);
        bundle.putSerializable(KEY_PROVIDER, provider);
        bundle.putSerializable(KEY_APPOINTMENT, appointment);
        bundle.putString(KEY_SELECTED_TIME, slotTime);
        bundle.putBoolean(KEY_SCHEDULE, isNewAppointment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments the fields keep their defaults: no provider, no appointment and an
        // empty slot time.
        if (getArguments() != null) {
            mProvider = (Provider) getArguments().getSerializable(KEY_PROVIDER);
            mSelectedAppointment = (Appointment) getArguments().getSerializable(KEY_APPOINTMENT);
            mSlotTime = getArguments().getString(KEY_SELECTED_TIME);
        }
        appointmentService = new AppointmentService(getAct());
        // Resizes the window above the soft keyboard and opens the keyboard at start, so the form
        // stays reachable while typing.
        if (getAct().getWindow() != null)
            getAct().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_add_appointment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Add Appointment", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup goes through mAQuery, so it must be created from this view before
        // initUIControls runs.
        mAQuery = new AQuery(getActivity(), view);

        initUIControls();
        // Must run after initUIControls, because durationSpinner is created there.
        populateDurationSpinner();

        if (mProvider != null) {
            setProviderRow(mProvider);
            mAQuery.id(R.id.locationTv).text(TextUtils.getDifferentFontTextR(getStr(R.string.location), Util.SPACE + mProvider.locationName));
        }

        // A passed appointment means edit mode: its values replace the defaults and the button
        // reads "Updated".
        if (isValidAppt()) {
            populateAppointmentDetails(mSelectedAppointment);
            mAQuery.id(R.id.btnSave).text("Updated");
        } else {
            mAQuery.id(R.id.btnSave).text("Save");
            mParentView.setVisibility(View.VISIBLE);

            // The selected slot arrives as "yyyy-MM-dd HH:mm"; show it as "MM/dd/yyyy HH:mm"
            if (!mSlotTime.isEmpty()) {
                // The date part is reformatted and the time part is appended after a space. If the
                // date part comes back empty, only the time is shown.
                String[] split = mSlotTime.split(" ");
                String date = "";
                if (split.length > 0) {
                    date = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", split[0]);
                }
                if (split.length > 1) {
                    if (date.isEmpty()) {
                        date = split[1];
                    } else {
                        date += " " + split[1];
                    }
                }
                btnDateTime.setText(date);
            }
        }

        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(v -> {
            AddAppointmentModel addAppointmentModel = new AddAppointmentModel();
            // Reverses the display format so the request carries "yyyy-MM-dd HH:mm".
            String enteredTxt = Util.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", "" + btnDateTime.getText());
            addAppointmentModel.startDateTime = enteredTxt;
            // Checks in order: a provider must be set, then a duration must be chosen, before any
            // request is built.
            if (!providerId.isEmpty()) {
                if (strApptDuration.isEmpty()) {
                    showToast(getActivity(), "Please select duration");
                    return;
                }

                // The switch picks a category id and title pair: one for a virtual visit and one
                // for an office visit.
                if (switchTeleConsult.isChecked()) {
                    addAppointmentModel.categoryId = "12";
                    addAppointmentModel.title = "Virtual Appointment";
                } else {
                    addAppointmentModel.categoryId = "5";
                    addAppointmentModel.title = "Office Visit";
                }
                addAppointmentModel.userId = providerId;

                addAppointmentModel.duration = strApptDuration;
                // Turning the switch off empties guestList, so an office visit is sent with no
                // guests.
                addAppointmentModel.externalUser = Util.getCommaSeparatedArray(guestList);
                addAppointmentModel.patientId = DocToMeApplication.prefs.getPid();
                addAppointmentModel.status = AppointmentUtil.PENDING;
                // mProvider is non-null here, because providerId can only become non-empty through
                // setProviderRow(mProvider).
                addAppointmentModel.locationId = mProvider.selectedLocationId;
                addAppointmentModel.conCall = conCall;

                addAppointmentModel.comments = TextUtils.getFieldText(etComments);
                String enterdTxt = Util.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", "" + btnDateTime.getText());
                addAppointmentModel.startDateTime = enterdTxt;

                // An empty id asks the service to create a new appointment. An existing
                // appointment's id makes it an update, and a null id falls back to empty.
                if (isValidAppt() && mSelectedAppointment.id != null) {
                    addAppointmentModel.id = mSelectedAppointment.id;
                } else {
                    addAppointmentModel.id = "";
                }
                appointmentService.addNewAppointment(addAppointmentModel, new CallBack(AddAppointmentFragment.this, "addAppointmentCallBack"), true);
            } else {
                showToast(getAct(), MANDATORY_FIELD_MSG);
            }
        });

        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(v -> {
            Util.hideKeyboardOfEditText(etComments, getAct());
            popupBack();
        });

        // Tapping the provider row opens slot selection for the same appointment and provider.
        mAQuery.id(R.id.rlProviderLayout).getView().setOnClickListener(v -> BaseActivity.replaceFragment(getAct(), SlotSelectionFragment.newInstance(mSelectedAppointment, mProvider)));
    }

    @Override
    public void onDestroyView() {
        // Detaches speech input from the comments field and closes the Nuance session before the
        // view goes away.
        disableSpeechView(etComments);
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    /**
     * Looks up and builds the form views and attaches the email-add and switch listeners. Other
     * methods use these fields, so this must run first.
     */
    private void initUIControls() {
        mParentView = (LinearLayout) mAQuery.id(R.id.rlAddAppointmentParentView).getView();

        durationSpinner = SpinnerUtil.getCustomSpinner(getAct(), "Duration", R.id.spApptDuration, true, null);
        btnDateTime = mAQuery.id(R.id.btnDatePicker).getButton();
        switchTeleConsult = (Switch) mAQuery.id(R.id.swTeleConsult).getView();
        etComments = Util.getFloatingLabelCommentsView(mAQuery, R.id.edtComments, "Comments");

        llGuests = (LinearLayout) mAQuery.id(R.id.llGuests).getView();
        etEnterEmail = mAQuery.id(R.id.etEnterEmail).getEditText();
        llAddedEmails = (LinearLayout) mAQuery.id(R.id.llAddedEmails).getView();
        Button btnAddEmail = mAQuery.id(R.id.btnAddEmail).getButton();
        btnCheckAvailability = mAQuery.id(R.id.btnCheckAvailability).getButton();

        llProviderPanel = (LinearLayout) mAQuery.id(llProviderPanel).getView();
        imgSearchedProvider = (RoundedImageView) mAQuery.id(R.id.imgSearchedProvider).getView();
        tvSearchedProvider = mAQuery.id(R.id.tvSearchedProviderName).getTextView();
        tvProviderSpeciality = mAQuery.id(R.id.tvSearchedProviderRole).getTextView();

        // Default for new appointments; it is later overwritten by the slot time or the loaded
        // appointment.
        btnDateTime.setText(Util.getCurrentDateTime());

        btnAddEmail.setOnClickListener(v -> {
            // Blank input is ignored. Otherwise the text is trimmed and checked; a valid address
            // becomes a row and advances emailTag, an invalid one only shows a toast. The keyboard
            // is hidden in both cases.
            String mToEmailText = etEnterEmail.getText() + "";

            if (!mToEmailText.isEmpty()) {
                mToEmailText = mToEmailText.trim();
                if (Util.isValidMail(mToEmailText)) {
                    addEmailView(llAddedEmails, mToEmailText, emailTag, true);
                    etEnterEmail.setText("");
                    emailTag++;
                } else {
                    showToast(getActivity(), INVALID_EMAIL_ADDRESS);
                }
                Util.hideKeyboard(etEnterEmail, getAct());
            }
        });

        // Guests can only be invited to a teleconsultation
        switchTeleConsult.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Switching off clears both guestList and the rows together, so they never disagree
            // and hidden guests are never sent.
            if (isChecked) {
                conCall = "yes";
                llGuests.setVisibility(View.VISIBLE);
            } else {
                guestList.clear();
                llAddedEmails.removeAllViews();
                conCall = "no";
                llGuests.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears speech input from both fields, then turns it back on for comments only.
     */
    private void addSpeechListeners() {
        disableSpeechView(etEnterEmail, etComments);
        enableSpeechView(etComments);
    }

    /**
     * Fills the form from an existing appointment. The availability button is disabled in edit
     * mode.
     */
    private void populateAppointmentDetails(Appointment appointment) {
        llAddedEmails.removeAllViews();
        mParentView.setVisibility(View.VISIBLE);
        btnCheckAvailability.setEnabled(false);
        if (appointment != null) {
            if (TextUtils.isTextValid(appointment.slotTime)) {
                // The spinner text is rebuilt to match the array format, and strApptDuration is
                // set directly because no selection event fires. For example, slotTime "30" shows
                // "30 Minutes" and stores "30".
                SpinnerUtil.setSpinnerDefaultData(durationSpinner, appointment.slotTime + " Minutes");
                strApptDuration = appointment.slotTime;
            }
            if (appointment.startTime != null && !appointment.startTime.isEmpty()) {
                String enteredTxt = Util.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", appointment.startTime);
                btnDateTime.setText(enteredTxt);
            }
            if (appointment.comments != null && !appointment.comments.isEmpty()) {
                etComments.setText(appointment.comments);
            }
            if (appointment.conCall != null) {
                boolean showGuests = false;
                if (appointment.conCall.equalsIgnoreCase("yes")) {
                    showGuests = true;
                    // Checking the switch fires its listener, which sets conCall to "yes" and
                    // shows the guest panel. Setting an already-unchecked switch to false fires
                    // nothing, so conCall stays "no".
                    switchTeleConsult.setChecked(true);
                } else {
                    switchTeleConsult.setChecked(false);
                }
                if (showGuests && appointment.externalGuest != null && !appointment.externalGuest.isEmpty()) {
                    llGuests.setVisibility(View.VISIBLE);
                    // Each comma-separated guest gets its index as its tag. For "a@x,b@y" the tags
                    // are 0 and 1, and emailTag becomes 2 for the next addition.
                    String[] guests = appointment.externalGuest.split(",");
                    for (int j = 0; j < guests.length; j++) {
                        addEmailView(llAddedEmails, guests[j], j, false);
                    }
                    emailTag = guests.length;
                }
            }
        }
    }

    /**
     * Appends the email to guestList and adds a removable row for it to wrapWidget. The tag
     * becomes both the container's id and the delete button's tag, which links the two.
     */
    private void addEmailView(final LinearLayout wrapWidget, final String strToEmail, int tag, boolean isAll) {
        guestList.add(strToEmail);
        int padding = Util.dpToPx(getAct(), 15);
        final LinearLayout llContainer = new LinearLayout(getAct());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llContainer.setOrientation(LinearLayout.VERTICAL);
        llContainer.setLayoutParams(params);
        llContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The row's id matches the delete button's tag so the row can be found and removed
        llContainer.setId(tag);

        LinearLayout row_LL = new LinearLayout(getAct());
        row_LL.setOrientation(LinearLayout.HORIZONTAL);
        row_LL.setPadding(padding, padding, padding, padding);
        row_LL.setBackgroundColor(ContextCompat.getColor(getAct(), R.color.row_highlight));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        row_LL.setLayoutParams(rowParams);

        final TextView textEmail = new TextView(getAct());
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.7f);
        tvParams.setMargins(10, 20, 10, 10);
        textEmail.setTextColor(ContextCompat.getColor(getAct(), R.color.summary_text_color));
        textEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textEmail.setGravity(Gravity.CENTER_VERTICAL);
        textEmail.setLayoutParams(tvParams);
        textEmail.setText(strToEmail);
        row_LL.addView(textEmail);

        ImageView delete_img = new ImageView(getAct());
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        deleteParams.setMargins(10, 10, 10, 10);
        delete_img.setBackgroundResource(R.drawable.cross);
        delete_img.setLayoutParams(deleteParams);
        delete_img.setTag(tag);
        row_LL.addView(delete_img);

        delete_img.setOnClickListener(v -> {
            try {
                // Reads the button's tag, finds the row with that id inside wrapWidget, and
                // removes the row and the first matching email from guestList. Parse errors are
                // only logged.
                int delTag = Integer.parseInt(v.getTag().toString());
                if (wrapWidget.findViewById(delTag) != null) {
                    wrapWidget.removeView(wrapWidget.findViewById(delTag));
                    guestList.remove(strToEmail);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        });

        View divider = new View(getActivity());
        // A white divider, 2 px high, under each email row.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        divider.setBackgroundColor(Color.WHITE);
        divider.setLayoutParams(dividerParams);

        llContainer.addView(row_LL);
        llContainer.addView(divider);
        wrapWidget.addView(llContainer);
    }

    /**
     * Each string in the duration array is both the stored item and its shown title. The selection
     * listener strips " Minutes", so "45 Minutes" stores "45" in strApptDuration.
     */
    private void populateDurationSpinner() {
        ArrayList<SpinnerItem> spinnerItemList = new ArrayList<>();
        for (String m : getAct().getResources().getStringArray(R.array.appointment_duration_array)) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.dataItem = m;
            spinnerItem.displayItem.put("title", m);
            spinnerItemList.add(spinnerItem);
        }

        SpinnerUtil.setSpinnerAdapter(getContext(), durationSpinner, spinnerItemList, item -> strApptDuration = ((String) item.dataItem).replace(" Minutes", ""));
        // In edit mode the spinner shows the appointment's current duration.
        if (isValidAppt()) {
            durationSpinner.setText(mSelectedAppointment.slotTime + " Minutes");
        }
    }

    private boolean isValidAppt() {
        return mSelectedAppointment != null;
    }

    /**
     * Sets providerId, which Save requires, and fills the provider row. The name is the first
     * name, the last name, or both joined by a space; if neither is present it is empty. Specialty
     * falls back to "N/A". The image URL is filled with the user token, the provider id and the
     * "100x100" size, with a placeholder picture.
     */
    private void setProviderRow(Provider provider) {
        if (provider != null) {
            providerId = provider.id;

            String name = "";
            if (provider.firstName != null && !provider.firstName.isEmpty()) {
                name = provider.firstName;
            }
            if (provider.lastName != null && !provider.lastName.isEmpty()) {
                if (name.isEmpty()) {
                    name = provider.lastName;
                } else {
                    name += " " + provider.lastName;
                }
            }

            tvSearchedProvider.setText(name);

            String specialty = "N/A";
            if (provider.specialty != null && !provider.specialty.isEmpty()) {
                specialty = provider.specialty;
            }
            tvProviderSpeciality.setText(specialty);
            BaseService.downloadImageWithVolley(String.format(Urls.providerProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), provider.id, "100x100"), imgSearchedProvider, R.drawable.male_contact_picture_circle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores the reply as the shared GeneralModel. On a valid code it pops the back stack down to
     * AppointmentsFragment. The server message is shown as a toast in either case.
     */
    public void addAppointmentCallBack(Object tag, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isGeneralCodeValid()) {
            Util.popupUntilPassingFragment(getActivity(), AppointmentsFragment.class.getName());
        }
        showToast(getActivity(), Constants.getGeneralMsg());
    }

    /**
     * Hides the Save/Cancel bar while the keyboard is up, so it doesn't crowd the resized form.
     */
    @Override
    public void showHideKeyboard(boolean isKeyboardUp) {
        if (isKeyboardUp) {
            mAQuery.id(R.id.llButtons).gone();
        } else {
            mAQuery.id(R.id.llButtons).visible();
        }
    }
}
