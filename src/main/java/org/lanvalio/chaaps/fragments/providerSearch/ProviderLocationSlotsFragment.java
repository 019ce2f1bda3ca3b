/*
 * Shows one provider's details at a location and lists the appointment slots for a chosen day,
 * letting the user open a booking screen for a free slot or share data by eFax or email. onCreate
 * reads the provider from the arguments, records it as a recent provider and defaults the date to
 * today. onViewCreated then fills the header and either shows fixed availability text for an
 * external provider or asks the appointment service for that day's slots. Slot results land in the
 * shared SlotDetailModel singleton, which getSlotDetailCallBack and setSlotsAdapter read to build
 * the list. Picking a new date, or returning with AppointmentUtil.isReqAppointment set, triggers a
 * fresh request.
 */
package org.lanvalio.chaaps.fragments.providerSearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.AppointmentUtil;
import org.lanvalio.chaaps.fragments.appointments.model.SlotDetailModel;
import org.lanvalio.chaaps.fragments.careplan.CCMSummaryParentFragment;
import org.lanvalio.chaaps.fragments.providerSearch.models.SearchedProviderModel;
import org.lanvalio.chaaps.fragments.providerSearch.services.ProviderSearchService;
import org.lanvalio.chaaps.fragments.shareData.ShareDataFragment;
import org.lanvalio.chaaps.fragments.shareData.ShareTypeEnum;
import org.lanvalio.chaaps.fragments.shareData.models.ShareDataModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.AppointmentService;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimePickerUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;

/**
 * Displays a list of available slots of a selected provider
 */
public class ProviderLocationSlotsFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Bundle key under which newInstance stores the provider and onCreate reads it back.
     */
    private static final String KEY_PROVIDER = "providerKey";
    /**
     * Share option labels, shown in the option dialog and compared again in its click handler, so
     * the text must stay the same in both places.
     */
    public static final String EMAIL = "Email";
    public static final String E_FAX = "eFax";
    private static final String KEY_APPOINTMENT = "keyAppointment";
    //Fragment UI reference
    private ListView mSlotsListView;
    //Button to display calender
    private Button btnAppointmentDate;
    //TextView
    private TextView tvSearchedProvider, tvProviderSpeciality;
    private TextView mTvLocation, mTvAddress;

    //Service reference
    private AppointmentService appointmentService;
    //Declaring Adapters
    private SlotListAdapter mSlotAdapter;
    //Declaring Image view
    private RoundedImageView imgProvider;
    //Declaring Views
    private ImageView imgDeleteProvider;
    private View divider;
    /**
     * Date currently shown on the date button, kept in Constants.APPOINTMENT_DATE_FORMAT;
     * getSelectedDayDetails refreshes it from the button text before each request.
     */
    private String mSelectedDate;

    /**
     * Stays null when the fragment is created without arguments, in which case onViewCreated fills
     * nothing and no slot request is sent.
     */
    private SearchedProviderModel mSelectedProvider;
    private FlowLayout mAvailabilityFl;
    private LinearLayout mLlProviderAvailability;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service must exist before onViewCreated, because non-external providers fetch slots
        // straight away.
        appointmentService = new AppointmentService(getActivity());
        if (getArguments() != null) {
            mSelectedProvider = (SearchedProviderModel) getArguments().getSerializable(KEY_PROVIDER);
            ProviderSearchService providerSearchService = new ProviderSearchService(getActivity());
            // Sends the provider to the recent-providers service; the reply goes to
            // recentProviderCallback by method name, so that method must stay public and keep its
            // signature.
            providerSearchService.postRecentProvider(mSelectedProvider, new CallBack(this, "recentProviderCallback"), false);
        }

        // The default date is written to the date button in initializeUIControls and later parsed
        // back with the same format to build the request date.
        mSelectedDate = Util.getCurrentDateWithFormat(Constants.APPOINTMENT_DATE_FORMAT);
    }

    /**
     * Stores the recent-provider reply in the GeneralModel singleton and logs the general message;
     * the slot list does not depend on this reply.
     */
    public void recentProviderCallback(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        String responseCode = "" + SlotDetailModel.getInstance().response.code;
        boolean isSuccess = Constants.getGeneralCode().equalsIgnoreCase("0");
        Logger.log(Constants.getGeneralMsg());
    }

    /**
     * Use this factory rather than the constructor so the provider survives fragment recreation
     * through the arguments bundle.
     */
    public static ProviderLocationSlotsFragment newInstance(SearchedProviderModel model) {
        ProviderLocationSlotsFragment fragment = new ProviderLocationSlotsFragment();
        final Bundle args = new Bundle();
        args.putSerializable(KEY_PROVIDER, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_provider_slot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery is bound to this fragment's root view, so every id lookup below searches only
        // this layout.
        mAQuery = new AQuery(getActivity(), view);
        // Must run before the provider data is applied, because it resolves the views and puts the
        // default date on the button that getSelectedDayDetails reads.
        initializeUIControls();
        if (mSelectedProvider != null) {
            mTvLocation.setText(TextUtils.getValidText(mSelectedProvider.getLocationName()));
            mTvAddress.setText(TextUtils.getValidText(mSelectedProvider.getCompleteAddress()));
            setProviderData(mSelectedProvider.getName(), mSelectedProvider.getSpecialtyTitle());
            // External providers have no bookable slots: the date row is hidden and only their
            // from/to hours and phone number are shown.
            if (mSelectedProvider.getExternalProvider()) {
                mAQuery.id(R.id.ll_appointment_date).gone();
                mAQuery.id(R.id.ll_external_provider_info).visible();
                String timeTxt = "This provider is available from " + mSelectedProvider.getFromTime() + " - " + mSelectedProvider.getToTime();
                mAQuery.id(R.id.tv_availability).text(Util.makeAmPmSmall(timeTxt));
                // The number is masked to 10-digit form for display, but the raw number is what
                // gets dialed.
                if (TextUtils.isValidValues(mSelectedProvider.getPhone()))
                    mAQuery.id(R.id.tv_phone).text(PhoneNumberMaskUtil.getMaskedText10Digit(mSelectedProvider.getPhone())).clicked(v -> handleCallPhoneClick(mSelectedProvider.getPhone()));
            } else {
                mAQuery.id(R.id.ll_external_provider_info).gone();
                // Passing false lets a still-valid cached SlotDetailModel be reused instead of
                // sending a new request.
                getSelectedDayDetails(false);
            }
            populateAvailability(mSelectedProvider.getAvailability());
            // Hidden first so it only reappears when both coordinates are valid.
            mAQuery.id(R.id.tv_show_map).gone();
            /*To Show map on google map*/
            if (TextUtils.isValidValues(mSelectedProvider.getLatitude(), mSelectedProvider.getLongitude())) {
                mAQuery.id(R.id.tv_show_map).visible().clicked(v -> {
                    // Builds a Google Maps directions URL with the coordinates as destination and
                    // the location name as label; Locale.ENGLISH keeps the text in a stable form
                    // regardless of device locale.
                    String geoUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s (%s)", mSelectedProvider.getLatitude(), mSelectedProvider.getLongitude(), mSelectedProvider.getLocationName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                    // Limits the intent to the Google Maps app rather than letting any browser
                    // handle the URL.
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                });
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private void handleCallPhoneClick(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        getAct().startActivity(intent);
    }

    /**
     * Initialize Views
     */
    private void initializeUIControls() {
        imgProvider = (RoundedImageView) mAQuery.id(R.id.imgUser).getView();
        // The list is wired to an empty view, whose text starts blank so nothing shows before the
        // first slot response.
        mSlotsListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        // A transparent divider 10 pixels high acts as spacing between slot rows.
        mSlotsListView.setDivider(ContextCompat.getDrawable(getAct(), R.drawable.tranparent_drawable));
        mSlotsListView.setDividerHeight(10);
        btnAppointmentDate = mAQuery.id(R.id.btnAppDate).getButton();
        tvSearchedProvider = mAQuery.id(R.id.tvUserName).getTextView();
        tvProviderSpeciality = mAQuery.id(R.id.tvUserSpeciality).getTextView();
        imgDeleteProvider = mAQuery.id(R.id.imgRemoveProvider).getImageView();
        divider = mAQuery.id(R.id.providerDivider).getView();

        mTvLocation = mAQuery.id(R.id.tv_location).getTextView();
        mTvAddress = mAQuery.id(R.id.tv_address).getTextView();
        mLlProviderAvailability = (LinearLayout) mAQuery.id(R.id.ll_availability).getView();
        // Made visible here so that onViewCreated can still hide it again for external providers.
        mAQuery.id(R.id.ll_appointment_date).visible();
        btnAppointmentDate.setOnClickListener(v -> {
            // The picker writes the chosen date into the button in MM/dd/yyyy form; the listener
            // below converts that text to the appointment format before forcing a new slot
            // request.
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), btnAppointmentDate, true, false, Constants.APPOINTMENT_DATE_FORMAT);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                btnAppointmentDate.setText(Util.getFormattedDate("MM/dd/yyyy", Constants.APPOINTMENT_DATE_FORMAT, btnAppointmentDate.getText().toString()));
                getSelectedDayDetails(true);
            });
        });
        btnAppointmentDate.setText(mSelectedDate);
        mAvailabilityFl = (FlowLayout) mAQuery.id(R.id.flowlayout).getView();
        mAQuery.id(R.id.btn_share_data).clicked(v -> openShareDataFragment());
    }

    private void openShareDataFragment() {
        ShareDataModel.clearModel();
        // Email is always offered; eFax is added in front of it only when the provider has a fax
        // value.
        String[] options = {EMAIL};
        if (TextUtils.isTextValid(mSelectedProvider.getFax()))
            options = new String[]{E_FAX, EMAIL};

        // The lambda needs an effectively final array, and options may have been reassigned above,
        // so a final copy is captured; the dialog index which indexes this same array.
        String[] finalOptions = options;
        DialogUtil.showOptionDialog(getActivity(), "Share Via", options, which -> {
            String val = finalOptions[which];
            if (val.equals(E_FAX)) {
                if (TextUtils.isValidValues(mSelectedProvider.getFax())) {
                    BaseActivity.replaceFragment(getActivity(), ShareDataFragment.newInstance(mSelectedProvider, ShareTypeEnum.SHARE_VIA_EFAX));
                } else
                    showToast("eFax number is invalid, please call the practice number");
            } else if (val.equals(EMAIL)) {
                // Email sharing needs both an email address and a cell number, otherwise the user
                // is told to call the practice.
                if (TextUtils.isValidValues(mSelectedProvider.getEmail(), mSelectedProvider.getCellNumber())) {
                    BaseActivity.replaceFragment(getActivity(), ShareDataFragment.newInstance(mSelectedProvider, ShareTypeEnum.SHARE_VIA_EMAIL));
                } else {
                    showToast("Provider has not provided his email or phone number, please call the practice number.");
                }
            }
        });
    }


    /**
     * To get selected day details
     */
    private void getSelectedDayDetails(boolean bFetchList) {

        // The button text is the single source for the selected date, whether it came from the
        // default, the picker or onDateSet.
        String selectedDate = btnAppointmentDate.getText().toString();

        mSelectedDate = selectedDate;
        // A request is sent when the cached singleton has no valid data or the caller forces it
        // with true; otherwise the cached slots are shown as they are.
        if (!SlotDetailModel.getInstance().isValidData() || bFetchList) {
            if (mSelectedProvider != null && TextUtils.isValidValues(mSelectedProvider.getId(), mSelectedProvider.getLocationId())) {
                // The service takes the date as yyyy-MM-dd, converted from the button's
                // appointment format.
                String appointmentDate = Util.getFormattedDate(Constants.APPOINTMENT_DATE_FORMAT, "yyyy-MM-dd", btnAppointmentDate.getText() + "");
                // The reply is delivered to getSlotDetailCallBack by method name; the final true
                // argument is passed through to the service.
                appointmentService.getDayDetails(mSelectedProvider.getId(), appointmentDate, mSelectedProvider.getLocationId(), new CallBack(this, "getSlotDetailCallBack"), true);
            }
        } else {
            setSlotsAdapter();
        }
    }

    /**
     * Provider Time Slot callback method
     *
     * @param sender Senders Object
     * @param result Request result
     */
    public void getSlotDetailCallBack(Object sender, Object result) {
        // Overwrites the shared singleton, so the cached data that getSelectedDayDetails checks
        // always belongs to the latest request.
        SlotDetailModel.getInstance().setList((SlotDetailModel) result);
        String responseCode = "" + SlotDetailModel.getInstance().response.code;
        // A response code of 0 means success; any other code, or success with invalid data, clears
        // the list and shows the empty-slot message.
        boolean isSuccess = responseCode.equalsIgnoreCase("0");
        if (isSuccess && SlotDetailModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            setSlotsAdapter();
        } else {
            //No slots found
            setEmptyAdapter();
        }
    }

    /**
     * Set the slots data to adapter
     */
    private void setSlotsAdapter() {
        // Maximum bookings per slot; it stays 0 when the server sends null or an empty string, and
        // then every slot counts as full.
        int bookPerSlot = 0;
        if (SlotDetailModel.getInstance().response.data.bookPerSlot != null && !SlotDetailModel.getInstance().response.data.bookPerSlot.isEmpty())
            bookPerSlot = Integer.parseInt(SlotDetailModel.getInstance().response.data.bookPerSlot);

        mSlotAdapter = new SlotListAdapter(getActivity(), SlotDetailModel.getInstance().response.data.slots, bookPerSlot);
        mSlotsListView.setAdapter(mSlotAdapter);
    }


    /**
     * Clear the slots list and show the empty message
     */
    private void setEmptyAdapter() {
        // Removing the adapter makes the list show its empty view; the old adapter is then
        // notified so it drops its rows.
        mSlotsListView.setAdapter(null);
        if (mSlotAdapter != null) {
            mSlotAdapter.notifyDataSetChanged();
        }
        Util.setListViewEmptyViewText(mAQuery, Constants.EMPTY_SLOT_MSG);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Select Slot", true);
        // The flag is read and reset in one step so the forced reload happens once per time it is
        // set, for example after returning from another screen.
        if (AppointmentUtil.isReqAppointment) {
            AppointmentUtil.isReqAppointment = false;
            getSelectedDayDetails(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String date, sMonth, sDate;
        // Day and month are zero-padded to two digits, and monthOfYear is zero-based, so day 5
        // with month index 2 gives the prefix 03/05.
        sDate = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
        sMonth = (monthOfYear + 1) <= 9 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
        date = sMonth + "/" + sDate + "/" + year;
        btnAppointmentDate.setText(date);
        getSelectedDayDetails(true);
    }

    /**
     * Set data to list item UI
     *
     * @param providerName  Selected provider Name
     * @param providerSpec  Selected provider Speciality
     */
    private void setProviderData(String providerName, String providerSpec) {
        //Provide default value of speciality/taxonomy
        if (providerSpec.isEmpty())
            providerSpec = "N/A";
        /*Set Provider Data to view*/
        tvSearchedProvider.setText(providerName);
        // An empty specialty is shown as N/A.
        tvProviderSpeciality.setText(providerSpec);
        String profileImageUrl = Urls.providerProfileImageUrl();
        String imageResolution = "100x100";
        // The profile image URL template is filled with the user token, the provider id and a
        // fixed 100x100 size; the default contact picture is used until or unless the download
        // succeeds.
        String fullImageUrl = String.format(profileImageUrl, DocToMeApplication.prefs.getUserToken(), mSelectedProvider.getId(), imageResolution);
        BaseService.downloadImageWithVolley(fullImageUrl, imgProvider, R.drawable.male_contact_picture_circle);
    }

    /**
     * List Adapter class
     *
     * @see #setSlotsAdapter()
     * @see ProviderLocationSlotsFragment
     */
    private class SlotListAdapter extends BaseAdapter {
        /**
         * Row adapter over the slot list from the singleton response; bookPerSlot sets both the
         * progress scale and whether a row can be booked.
         */
        private final Context context;
        private final ArrayList<SlotDetailModel.DaySlot> arrayListSlots;
        private int bookPerSlot;

        SlotListAdapter(Context context, ArrayList<SlotDetailModel.DaySlot> allEventsForMonth, int bookPerSlot) {
            this.context = context;
            this.arrayListSlots = allEventsForMonth;
            this.bookPerSlot = bookPerSlot;
        }

        @Override
        public SlotDetailModel.DaySlot getItem(int position) {
            // A null slot list is treated as empty: getCount returns 0, so getView is never called
            // with it.
            if (arrayListSlots != null)
                return arrayListSlots.get(position);
            else return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            if (arrayListSlots != null)
                return arrayListSlots.size();
            else return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView;
            SlotHolderView slotHolderView;
            // Rows are inflated once and their child views stored in a SlotHolderView tag;
            // recycled rows reuse those references, so every field below is reset for each
            // position.
            if (view == null) {
                slotHolderView = new SlotHolderView();
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = layoutInflater.inflate(R.layout.slot_list_item, parent, false);

                slotHolderView.tvSlotTime = rowView.findViewById(R.id.tvSlotTime);
                slotHolderView.tvBlockReason = rowView.findViewById(R.id.tvReason);
                slotHolderView.slotProgress = rowView.findViewById(R.id.slotProgressBar);
                slotHolderView.mParentView = rowView.findViewById(R.id.llRowParent);
                slotHolderView.mContentParent = rowView.findViewById(R.id.progressLayout);
                rowView.setTag(slotHolderView);
            } else {
                rowView = view;
                slotHolderView = (SlotHolderView) rowView.getTag();
            }

            // get slot to display slot time
            final SlotDetailModel.DaySlot slotsAssignment = arrayListSlots.get(position);

            String slotTime = slotsAssignment.startTime + " - " + slotsAssignment.endTime;
            slotHolderView.tvSlotTime.setText(slotTime);
            // Both max and progress are scaled by 100, so the bar fills in the ratio of booked to
            // allowed: with bookPerSlot 4 and 2 appointments, progress 200 of 400 shows half full.
            slotHolderView.slotProgress.setMax(bookPerSlot * 100);
            int bookedAppointments = 0;
            if (ListUtil.isValidList(slotsAssignment.appointments)) {
                bookedAppointments = slotsAssignment.appointments.size();
            }
            slotHolderView.slotProgress.setProgress(bookedAppointments * 100);
            // Blocked slots swap the progress area for the block reason on the block color;
            // unblocked rows must restore the background and visibility because the view may be
            // recycled.
            if (slotsAssignment.block) {
                slotHolderView.mParentView.setBackgroundColor(getColor(R.color.calendar_block_color));
                slotHolderView.mContentParent.setVisibility(View.GONE);
                slotHolderView.tvBlockReason.setVisibility(View.VISIBLE);
                slotHolderView.tvBlockReason.setText(TextUtils.getFormatText(slotsAssignment.blockReason));
            } else {
                slotHolderView.mParentView.setBackgroundResource(R.drawable.summary_header_bg);
                slotHolderView.mContentParent.setVisibility(View.VISIBLE);
                slotHolderView.tvBlockReason.setVisibility(View.GONE);
            }

            final int bookedCount = bookedAppointments;
            rowView.setOnClickListener(v -> {
                // A slot opens the booking screen with its dateTime only when it is not blocked
                // and has fewer bookings than bookPerSlot; with bookPerSlot 0 no slot can be
                // opened.
                if (bookedCount < bookPerSlot && !slotsAssignment.block) {
                    if (mSelectedProvider != null) {
                        BaseActivity.replaceFragment(getActivity(), AddAppointmentForLocationFragment.newInstance(mSelectedProvider, slotsAssignment.dateTime));
                    }
                } else {
                    showToast(getActivity(), "Slot booked/blocked");
                }
            });
            return rowView;
        }
    }

    /**
     * Per-row cache of child views, kept in the row's tag so getView can skip repeated
     * findViewById calls.
     */
    private static class SlotHolderView {
        TextView tvSlotTime;
        TextView tvBlockReason;
        ProgressBar slotProgress;
        RelativeLayout mParentView;
        LinearLayout mContentParent;
    }


    public void populateAvailability(ArrayList<String> availabilities) {
        // Always hide the section and clear old tags first, so repeated calls never stack tags and
        // an empty or null list leaves the section hidden.
        mLlProviderAvailability.setVisibility(View.GONE);
        mAvailabilityFl.removeAllViews();
        if (ListUtil.isValidList(availabilities)) {
            mLlProviderAvailability.setVisibility(View.VISIBLE);
            for (String day : availabilities) {
                // Each entry is trimmed and passed through makeFirstLetterCapital, then cut to
                // three letters, so "  monday " becomes "Mon".
                day = TextUtils.makeFirstLetterCapital("" + day.trim());
                // Shorten day names to three letters
                if (day.length() > 3)
                    day = day.substring(0, 3);
                if (TextUtils.isValidValues(day))
                    addView(getActivity(), mAvailabilityFl, day);
            }
        }
    }

    private static void addView(Context context, final FlowLayout parent, String day) {
        final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        // A 3dp margin, converted to pixels, is applied to all four sides of each tag, which puts
        // 6dp between neighbouring tags.
        int margin = CCMSummaryParentFragment.dip2px(context, 3);
        lp.setMargins(margin, margin, margin, margin);

        // Each day becomes a single-line, centered, white 18sp label on the tag background, added
        // to the flow layout so tags wrap across lines.
        final TextView view = new TextView(context);
        view.setTextColor(ContextCompat.getColor(context, R.color.white));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setText(day);
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        view.setBackgroundResource(R.drawable.bg_days_tag);
        parent.addView(view, lp);
    }
}
