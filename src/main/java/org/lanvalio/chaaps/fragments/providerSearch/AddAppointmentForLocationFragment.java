/*
 * Shows a form for requesting an appointment with a searched provider at one location, filled from
 * the provider and slot text passed in through the fragment arguments. newInstance stores both in
 * a Bundle and onCreate reads them back. onViewCreated binds the views through initUIControls,
 * fills the provider details, and wires the save and cancel buttons. Choosing video call reveals a
 * guest section, where addEmailView adds each valid email to both guestList and a row of views;
 * choosing on-location clears both. Saving builds an AddAppointmentModel and sends it through
 * AppointmentService, whose reply reaches addAppointmentCallBack, which closes the screen when the
 * reply reports success.
 */
package org.lanvalio.chaaps.fragments.providerSearch;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Locale;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.AppointmentUtil;
import org.lanvalio.chaaps.fragments.appointments.model.AddAppointmentModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SearchedProviderModel;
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

public class AddAppointmentForLocationFragment extends BaseFragment {
    /**
     * Argument key for the serialized provider; the string value only names the Bundle entry that
     * onCreate reads back.
     */
    public static final String KEY_PROVIDER = "fromCalendarKey";
    public static final String KEY_SELECTED_TIME = "selectedTimeKey";
    // this variable is used to store the errors messages
    private String INVALID_EMAIL_ADDRESS = "Invalid email address.";
    private String MANDATORY_FIELD_MSG = "Please provide the missing data, all fields are mandatory.";
    private AppointmentService appointmentService;
    private SegmentedGroup switchTeleConsult;
    // these are controls
    private Button btnDateTime;
    private EditText etComments, etEnterEmail;
    private LinearLayout llAddedEmails, llGuests;
    private Button btnAddEmail, btnCheckAvailability;
    private SearchedProviderModel mProvider;
    private TextView tvProviderSpeciality;
    private RoundedImageView imgProvider;
    /**
     * Raw slot text as passed in; onViewCreated splits it on spaces and treats the first part as a
     * yyyy-MM-dd date and the second as a time.
     */
    public String mSlotTime = "";
    private TextView tvSearchedProvider;
    private TextView mTvLocation, mTvAddress;
    /**
     * Sent as model.conCall; the segment listener sets it to yes for video call and back to no for
     * on-location.
     */
    private String conCall = "no";
    /**
     * Next view id for an added guest row; it grows by one after each accepted email, so each row
     * and its remove icon get an id no other row in llAddedEmails uses.
     */
    private int emailTag = 0;
    /**
     * Guest emails in the order they were added; joined into model.externalUser on save and kept
     * in step with the rows in llAddedEmails.
     */
    private ArrayList<String> guestList = new ArrayList<>();

    /**
     * Building the fragment through this factory is what lets onCreate find the provider and slot;
     * the provider goes into the Bundle as a Serializable.
     */
    public static AddAppointmentForLocationFragment newInstance(SearchedProviderModel mProvider, String mSlotTime) {
        AddAppointmentForLocationFragment fragment = new AddAppointmentForLocationFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PROVIDER, mProvider);
        args.putString(KEY_SELECTED_TIME, mSlotTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mProvider = (SearchedProviderModel) getArguments().getSerializable(KEY_PROVIDER);
            mSlotTime = getArguments().getString(KEY_SELECTED_TIME);
        }
        appointmentService = new AppointmentService(getActivity());
        // Shows the keyboard on entry and resizes the window so the form stays reachable above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_add_location_appointment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must exist before initUIControls, which looks up every view through it.
        mAQuery = new AQuery(getActivity(), view);
        initUIControls();
        // With no provider the header, slot label and map link are left as they are, and
        // btnDateTime keeps the current time set in initUIControls.
        if (mProvider != null) {
            mTvLocation.setText(mProvider.getLocationName());
            mTvAddress.setText(mProvider.getCompleteAddress());
            tvProviderSpeciality.setText(TextUtils.getFormatTextNA(mProvider.getSpecialtyTitle()));
            tvSearchedProvider.setText(TextUtils.getFormatTextNA(mProvider.getName()));
            // The URL template gets the user token, the provider id and a 100x100 size; the
            // drawable is the placeholder passed to the download helper.
            String url = String.format(Urls.providerProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), mProvider.getId(), "100x100");
            BaseService.downloadImageWithVolley(url, imgProvider, R.drawable.male_contact_picture_circle);
            if (TextUtils.isValidValues(mSlotTime)) {
                // Example: a slot of a date and 10:30 becomes the date rewritten in
                // APPOINTMENT_DATE_FORMAT, then a space, then 10:30; if the rewritten date comes
                // back empty, only 10:30 is shown.
                String[] slot = mSlotTime.split(" ");
                String slotLabel = "";
                if (slot.length > 0)
                    slotLabel = Util.getFormattedDate("yyyy-MM-dd", Constants.APPOINTMENT_DATE_FORMAT, slot[0]);
                if (slot.length > 1) {
                    if (slotLabel.isEmpty()) {
                        slotLabel = slot[1];
                    } else {
                        slotLabel = slotLabel + " " + slot[1];
                    }
                }
                btnDateTime.setText(slotLabel);
            }
            mAQuery.id(R.id.tv_show_map).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a directions query to the provider's latitude and longitude, with the
                    // location name in parentheses as the label.
                    String strUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s (%s)", mProvider.getLatitude(), mProvider.getLongitude(), mProvider.getLocationName());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                    // The intent names the maps app package directly instead of letting the system
                    // choose a handler.
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }
            });
        }
        mAQuery.id(R.id.btnSave).text("Request Appointment").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddAppointmentModel model = new AddAppointmentModel();
                // Only the provider id is checked before sending; if it is not valid, the
                // mandatory-field toast is shown and nothing is sent.
                if (TextUtils.isValidValues(mProvider.getId())) {
                    // The checked segment picks category and title: video call gives category 12
                    // with Virtual Appointment, and any other choice gives category 5 with Office
                    // Visit.
                    if (switchTeleConsult.getCheckedRadioButtonId() == R.id.rb_video_call) {
                        model.categoryId = "12";
                        model.title = "Virtual Appointment";
                    } else {
                        model.categoryId = "5";
                        model.title = "Office Visit";
                    }
                    model.userId = mProvider.getId();
                    model.duration = "30";
                    model.externalUser = Util.getCommaSeparatedArray(guestList);
                    model.patientId = DocToMeApplication.prefs.getPid();
                    model.status = "Pending";
                    model.locationId = mProvider.getLocationId();
                    model.conCall = conCall;
                    model.comments = etComments.getText().toString();
                    // Converts the date button's label from APPOINTMENT_TIME_FORMAT to yyyy-MM-dd
                    // HH:mm before sending.
                    model.startDateTime = Util.getFormattedDate(Constants.APPOINTMENT_TIME_FORMAT, "yyyy-MM-dd HH:mm", btnDateTime.getText() + "");
                    model.id = "";
                    // The CallBack names addAppointmentCallBack on this fragment as the method
                    // that receives the service reply.
                    appointmentService.addNewAppointment(model, new CallBack(AddAppointmentForLocationFragment.this, "addAppointmentCallBack"), true);
                } else {
                    showToast(getActivity(), MANDATORY_FIELD_MSG);
                }
            }
        });
        // Hides the keyboard that onCreate's input mode brought up, then leaves the screen.
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(v -> {
            Util.hideKeyboardOfEditText(etComments, getAct());
            popupBack();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Add Appointment", true);
    }

    @Override
    public void onDestroyView() {
        // Detaches speech input from the comments field and closes the shared speech helper before
        // the views are torn down.
        disableSpeechView(etComments);
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    // this method used to initialize the controls
    private void initUIControls() {
        imgProvider = (RoundedImageView) mAQuery.id(R.id.imgUser).getView();
        tvSearchedProvider = mAQuery.id(R.id.tvUserName).getTextView();
        tvProviderSpeciality = mAQuery.id(R.id.tvUserSpeciality).getTextView();
        btnDateTime = mAQuery.id(R.id.btnAppDate).getButton();
        switchTeleConsult = ((SegmentedGroup) mAQuery.id(R.id.seg_appointment_type).getView());
        // The comments field comes from a helper that gives it a floating Comments label.
        etComments = Util.getFloatingLabelCommentsView(mAQuery, R.id.edtComments, "Comments");
        //---------- from location -----------
        mTvLocation = mAQuery.id(R.id.tv_location).getTextView();
        mTvAddress = mAQuery.id(R.id.tv_address).getTextView();
        //------------- add email -------------
        llGuests = (LinearLayout) mAQuery.id(R.id.llGuests).getView();
        etEnterEmail = mAQuery.id(R.id.etEnterEmail).getEditText();
        llAddedEmails = (LinearLayout) mAQuery.id(R.id.llAddedEmails).getView();
        btnAddEmail = mAQuery.id(R.id.btnAddEmail).getButton();
        btnCheckAvailability = mAQuery.id(R.id.btnCheckAvailability).getButton();

        // Default label; onViewCreated replaces it when a valid slot was passed in.
        btnDateTime.setText(Util.getCurrentDateTime());
        btnAddEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefixing an empty string turns the field's text into a String; an empty field
                // does nothing, not even hiding the keyboard.
                String newEmail = "" + etEnterEmail.getText();
                if (!newEmail.isEmpty()) {
                    // Trimming happens after the empty check, so input made only of spaces reaches
                    // validation as an empty string.
                    newEmail = newEmail.trim();
                    if (Util.isValidMail(newEmail)) {
                        addEmailView(llAddedEmails, newEmail, emailTag, true);
                        etEnterEmail.setText("");
                        emailTag++;
                    } else {
                        showToast(getAct(), INVALID_EMAIL_ADDRESS);
                    }
                    Util.hideKeyboard(etEnterEmail, getAct());
                }
            }
        });
        // Switching to on-location drops every added guest from both the list and the views, so
        // none are sent; switching to video call only shows the section and keeps earlier guests.
        switchTeleConsult.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_on_location:
                    guestList.clear();
                    if (llAddedEmails != null)
                        llAddedEmails.removeAllViews();
                    conCall = "no";
                    llGuests.setVisibility(View.GONE);
                    break;

                case R.id.rb_video_call:
                    conCall = "yes";
                    llGuests.setVisibility(View.VISIBLE);
                    break;
            }
        });
        // Tapping the date button pops back to the previous screen instead of opening a picker.
        btnDateTime.setOnClickListener(view -> {
            popupBack();
        });
    }

    /**
     * Adds the email to guestList and appends a row to mParentView: a highlighted horizontal bar
     * holding the email text and a cross icon, then a white divider 2 pixels high. The row's id
     * and the icon's tag both equal tag, which links a remove click to its row.
     */
    private void addEmailView(final LinearLayout mParentView, final String title, int tag, boolean hasCross) {
        guestList.add(title);
        int pad = Util.dpToPx(getActivity(), 15);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(param);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setId(tag);
        LinearLayout main = new LinearLayout(getActivity());
        main.setOrientation(LinearLayout.HORIZONTAL);
        main.setPadding(pad, pad, pad, pad);
        main.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.row_highlight));
        main.setLayoutParams(param);
        TextView vName = new TextView(getActivity());
        // Zero width with weight 1.7 lets the email text take the space the icon leaves.
        LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.7f);
        nameParam.setMargins(10, 20, 10, 10);
        vName.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
        vName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        vName.setGravity(Gravity.CENTER_VERTICAL);
        vName.setLayoutParams(nameParam);
        vName.setText(title);
        main.addView(vName);
        // remove button for this guest entry
        ImageView ivRemove = new ImageView(getActivity());
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParam.setMargins(10, 10, 10, 10);
        ivRemove.setBackgroundResource(R.drawable.cross);
        ivRemove.setLayoutParams(imgParam);
        ivRemove.setTag(tag);
        main.addView(ivRemove);
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The tag holds the row id. The row is found by that id and removed, and then
                    // the first matching string is removed from guestList. Example: adding the
                    // same email twice makes two rows and two entries, and each removal drops one
                    // of each.
                    int id = Integer.parseInt(view.getTag().toString());
                    if (mParentView.findViewById(id) != null) {
                        mParentView.removeView(mParentView.findViewById(id));
                        guestList.remove(title);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        View mDivider = new View(getActivity());
        LinearLayout.LayoutParams divParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        mDivider.setBackgroundColor(Color.WHITE);
        mDivider.setLayoutParams(divParam);
        row.addView(main);
        row.addView(mDivider);
        mParentView.addView(row);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // this method is used when User gets a response of Appointment request
    public void addAppointmentCallBack(Object from, Object result) {
        // Copies the reply into the shared GeneralModel instance, then reads the code and message
        // from it; concatenating with an empty string turns a null code or message into the text
        // null.
        GeneralModel.getInstance().setList((GeneralModel) result);
        String responseCode = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        // Code 0 counts as success: the request flag in AppointmentUtil is set and this screen
        // closes. The server message is shown in every case.
        if (responseCode.equalsIgnoreCase("0")) {
            AppointmentUtil.isReqAppointment = true;
            popupBack();
        }
        showToast(getActivity(), message);
    }

    @Override
    public void showHideKeyboard(boolean hide) {
        // When hide is true the bottom button bar is hidden; otherwise it is shown again.
        if (hide) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    private boolean isDiscard() {
        return false;
    }
}
