/*
 * Shows a provider's bookable time slots for one date and location, and passes a chosen slot on to
 * the appointment form. onCreate reads the appointment and provider from the arguments. The
 * provider can also be picked with an autocomplete box filtered locally against the
 * PatientProviderModel singleton. Locations for that provider fill the spinner through the
 * ProviderLocationModel singleton. Choosing a location or a date runs getSelectedDayDetails, whose
 * callback stores the day in the SlotDetailModel singleton and builds the slot list. Tapping an
 * open slot copies location and time into the provider and appointment and replaces this fragment
 * with AddAppointmentFragment.
 */
package org.lanvalio.chaaps.fragments.appointments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.model.Appointment;
import org.lanvalio.chaaps.fragments.appointments.model.Location;
import org.lanvalio.chaaps.fragments.appointments.model.PatientProvider;
import org.lanvalio.chaaps.fragments.appointments.model.PatientProviderModel;
import org.lanvalio.chaaps.fragments.appointments.model.Provider;
import org.lanvalio.chaaps.fragments.appointments.model.ProviderLocationModel;
import org.lanvalio.chaaps.fragments.appointments.model.SlotDetailModel;
import org.lanvalio.chaaps.services.AppointmentService;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.ProviderService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimePickerUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteAdapterUtil;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;
import org.lanvalio.chaaps.util.autocompleteTextUtil.Listeners.AutoCompleteDataListener;
import org.lanvalio.chaaps.util.autocompleteTextUtil.Listeners.AutoCompleteResponseListener;

/**
 * Fragment used to display available slots for given date for patient
 */

public class SlotSelectionFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    private ListView mSlotsListView;
    private Button btnAppointmentDate;
    private RoundedImageView imgProvider;
    private TextView tvSearchedProvider, tvProviderSpeciality;
    private SlotListAdapter mSlotAdapter;
    private Spinner locationSpinner;
    private AutoCompleteTextView mAutoCompleteProvider;
    private LinearLayout llProviderPanel;
    private View divider;
    private AppointmentService appointmentService;
    /**
     * Comes from the arguments or an autocomplete pick and is cleared by the remove icon. Its id
     * drives the location load, and a slot tap writes the chosen location into it.
     */
    private Provider mSelectedProvider;
    private static final String KEY_APPOINTMENT = "keyAppointment";
    private Appointment mSelectedAppointment;
    private static final String KEY_PROVIDER = "providerKey";
    /**
     * Set only by the location spinner and cleared by the remove icon. While null, no slot request
     * is made and slot taps do nothing.
     */
    private Location mSelectedLocation;
    /**
     * An empty string means no provider is chosen, and getSelectedDayDetails then skips the
     * request. The same id is used in the profile image URL.
     */
    private String selectedProviderId = "";
    /**
     * When true, populateSpinners reloads locations from the server instead of reusing whatever
     * the ProviderLocationModel singleton already holds.
     */
    private boolean mProviderChanged;

    /**
     * Both objects go into the arguments as Serializable values and are read back in onCreate.
     * Either one may be null.
     */
    public static SlotSelectionFragment newInstance(Appointment appointment, Provider selectedProvider) {

        SlotSelectionFragment fragment = new SlotSelectionFragment();
        Bundle arg = new Bundle();
        arg.putSerializable(KEY_APPOINTMENT, appointment);
        arg.putSerializable(KEY_PROVIDER, selectedProvider);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appointmentService = new AppointmentService(getActivity());
        ProviderService providerService = new ProviderService(getActivity());
        ArrayList<HashMap<String, Serializable>> locationList = new ArrayList<>();
        // Without arguments, both fields stay null and onViewCreated neither shows a provider nor
        // requests slots.
        if (getArguments() != null) {
            mSelectedAppointment = (Appointment) getArguments().getSerializable(KEY_APPOINTMENT);
            mSelectedProvider = (Provider) getArguments().getSerializable(KEY_PROVIDER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slot_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery must exist before initializeUIControls, because every view lookup below goes
        // through it.
        mAQuery = new AQuery(getActivity(), view);
        initializeUIControls();
        // A provider passed in is shown at once and the search box is hidden. Slots already held
        // by the singleton are reused. Otherwise getSelectedDayDetails runs, and since no location
        // is chosen yet it clears the singleton and shows the select-location message.
        if (mSelectedProvider != null) {
            selectedProviderId = mSelectedProvider.id;
            setProviderData(mSelectedProvider.firstName, mSelectedProvider.specialty);
            toggleAutocompleteView(false);
            if (SlotDetailModel.getInstance().isValidData()) {
                setSlotsAdapter();
            } else {
                getSelectedDayDetails();
            }
        }
    }

    /**
     * The order matters. The date text must be set before populateSpinners, because a spinner
     * selection calls getSelectedDayDetails, which parses the button text.
     */
    private void initializeUIControls() {
        imgProvider = (RoundedImageView) mAQuery.id(R.id.imgUser).getView();
        mSlotsListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty-list text starts blank, so nothing shows before a provider and location are
        // known.
        Util.setListViewEmptyViewText(mAQuery, "");
        mSlotsListView.setDivider(ContextCompat.getDrawable(getAct(), R.drawable.tranparent_drawable));
        mSlotsListView.setDividerHeight(10);
        locationSpinner = mAQuery.id(R.id.spinnerLocation).getSpinner();
        btnAppointmentDate = mAQuery.id(R.id.btnAppDate).getButton();
        mAutoCompleteProvider = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.autoCompleteProvider, "Search Provider", false);
        tvSearchedProvider = mAQuery.id(R.id.tvUserName).getTextView();
        tvProviderSpeciality = mAQuery.id(R.id.tvUserSpeciality).getTextView();
        llProviderPanel = (LinearLayout) mAQuery.id(R.id.llUserPanel).getView();
        ImageView mImageRemove = mAQuery.id(R.id.imgRemoveProvider).getImageView();
        divider = mAQuery.id(R.id.providerDivider).getView();
        setProviderSearchLayout();
        // Each click re-registers the custom date listener on the shared picker utility, so a
        // newly picked date reloads the slots for the current provider and location.
        btnAppointmentDate.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), btnAppointmentDate, true, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this::getSelectedDayDetails);
        });
        setAppointmentDate();
        populateSpinners();
        // Resets the provider, id and location, brings back the search box and clears the slot
        // list. populateSpinners then sees a null provider and empties the location spinner.
        mImageRemove.setOnClickListener(view -> {
            mAutoCompleteProvider.setText(NONE);
            selectedProviderId = NONE;
            mSelectedLocation = null;
            mSelectedProvider = null;
            toggleAutocompleteView(true);
            setEmptyAdapter();
            populateSpinners();
        });
    }

    /**
     * The search URL is built from the stored user token. Because local search is on, the listener
     * hands the string it receives to getSuggestionList, which uses it as the filter text. A
     * threshold of 0 lets suggestions show before any typing.
     */
    private void setProviderSearchLayout() {
        AutoCompleteAdapterUtil autoCompleteUtilTask = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.searchProviderDoctorUrl(), DocToMeApplication.prefs.getUserToken(), "1", "");
        autoCompleteUtilTask.setParams(getActivity(), mAQuery, url, R.id.autoCompleteProvider, new AutoCompleteResponseListener() {
            @Override
            public void serviceResponse(String response, AutoCompleteDataListener autoCompleteDataListener) {
                autoCompleteDataListener.setRequiredData(getSuggestionList(response));
            }
        });
        autoCompleteUtilTask.setIsLocalSearch(true);
        mAutoCompleteProvider.setThreshold(0);
        mAutoCompleteProvider.setAdapter(autoCompleteUtilTask.getAutocompleteAdapter());
        // Builds a Provider from the suggestion map made by getPopulatedProvider. A missing
        // specialty becomes an empty string. selectedProviderId is set before setProviderData,
        // which reads it for the image URL. mProviderChanged forces the following populateSpinners
        // call to fetch this provider's locations.
        mAutoCompleteProvider.setOnItemClickListener((parent, view, position, id) -> {
            HashMap<String, Object> selectedItems = (HashMap<String, Object>) parent.getItemAtPosition(position);
            selectedProviderId = "" + selectedItems.get(AutoCompleteUtil.ID);
            mSelectedProvider = new Provider();
            mSelectedProvider.id = "" + selectedItems.get(AutoCompleteUtil.ID);
            mSelectedProvider.firstName = "" + selectedItems.get(AutoCompleteUtil.NAME);
            mSelectedProvider.specialty = "";
            if (selectedItems.containsKey(AutoCompleteUtil.SPECIALITY))
                mSelectedProvider.specialty = "" + selectedItems.get(AutoCompleteUtil.SPECIALITY);
            mSelectedProvider.locations = (ArrayList) selectedItems.get(AutoCompleteUtil.LOCATION);
            mSelectedProvider.selectedLocationId = "";
            mProviderChanged = true;
            setProviderData(mSelectedProvider.firstName, mSelectedProvider.specialty);
            toggleAutocompleteView(false);
            getSelectedDayDetails();
            populateSpinners();
            Util.hideKeyboard(mAutoCompleteProvider);
        });
    }

    /**
     * The button text is the only place the chosen date is kept. An appointment start in
     * yyyy-MM-dd is shown as MM/dd/yyyy, and without one today's date is used.
     */
    private void setAppointmentDate() {
        String date;
        if (mSelectedAppointment != null && mSelectedAppointment.startTime != null && !mSelectedAppointment.startTime.isEmpty()) {
            date = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy",
                    mSelectedAppointment.startTime);
        } else {
            date = Util.getCurrentDate();
        }
        btnAppointmentDate.setText(date);
    }

    @SuppressWarnings("unchecked")
    private void getSelectedDayDetails() {
        // The singleton is cleared first, so a later onViewCreated cannot reuse slots from an
        // earlier provider, location or date.
        SlotDetailModel.getInstance().onClearData();
        if (!selectedProviderId.isEmpty() && isValidLoc()) {
            // Converts the MM/dd/yyyy button text back to yyyy-MM-dd for the request. The callback
            // method is named as a string, so renaming getSlotDetailCallBack breaks the link.
            String dateStr = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", "" + btnAppointmentDate.getText());
            appointmentService.getDayDetails(selectedProviderId, dateStr, mSelectedLocation.id,
                    new CallBack(this, "getSlotDetailCallBack"), true);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Please select location to see available time slots");
        }
    }

    /**
     * Stores the result in the singleton. It counts as success only when the response code, read
     * as a string, equals "0" and the data is valid. Anything else clears the list and shows the
     * empty-slot message.
     */
    @SuppressWarnings("unused")
    public void getSlotDetailCallBack(Object sender, Object result) {
        SlotDetailModel.getInstance().setList((SlotDetailModel) result);
        if (("" + SlotDetailModel.getInstance().response.code).equalsIgnoreCase("0") && SlotDetailModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            setSlotsAdapter();
        } else {
            setEmptyAdapter();
        }
    }

    /**
     * bookPerSlot arrives as a string. When it is null or empty the capacity stays 0, and every
     * slot then counts as full on tap, because any booked count is at least 0.
     */
    private void setSlotsAdapter() {
        int bookPerSlot = 0;
        if (SlotDetailModel.getInstance().response.data.bookPerSlot != null && !SlotDetailModel.getInstance().response.data.bookPerSlot.isEmpty()) {
            bookPerSlot = Integer.parseInt(SlotDetailModel.getInstance().response.data.bookPerSlot);
        }
        mSlotAdapter = new SlotListAdapter(getActivity(), SlotDetailModel.getInstance().response.data.slots, bookPerSlot);
        mSlotsListView.setAdapter(mSlotAdapter);
    }

    private void setEmptyAdapter() {
        // The adapter is detached before the notify, so the list falls back to its empty view with
        // the message set below.
        mSlotsListView.setAdapter(null);
        if (mSlotAdapter != null) mSlotAdapter.notifyDataSetChanged();
        Util.setListViewEmptyViewText(mAQuery, Constants.EMPTY_SLOT_MSG);
    }

    /**
     * Locations come from the ProviderLocationModel singleton when it already holds valid data
     * and the provider has not been changed. Otherwise they are loaded for the selected
     * provider's id. With no provider, the spinner is emptied.
     */
    private void populateSpinners() {
        if (mSelectedProvider != null) {
            if (!mProviderChanged && ProviderLocationModel.getInstance().isValidData()) {
                populateLocationSp();
            } else {
                // The flag is reset before the asynchronous load starts, so later calls reuse the
                // loaded locations until another provider is picked.
                mProviderChanged = false;
                appointmentService.loadProviderLocations(getAct(), () -> {
                    if (ProviderLocationModel.getInstance().isValidData()) {
                        populateLocationSp();
                    } else {
                        showToast("No location found with selected provider");
                        locationSpinner.setAdapter(null);
                    }
                }, mSelectedProvider.id, true);
            }
        } else {
            locationSpinner.setAdapter(null);
        }
    }

    /**
     * Setting the adapter and listener means the spinner reports its selection, which stores the
     * Location and requests that day's slots. So the first location is loaded without the user
     * touching the spinner.
     */
    private void populateLocationSp() {
        LocationSpinnerAdapter spAdapter = new LocationSpinnerAdapter(android.R.layout.simple_spinner_item, ProviderLocationModel.getInstance().getLocationList());
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(spAdapter);
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedLocation = (Location) parent.getSelectedItem();
                getSelectedDayDetails();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The prompt only shows a name when a location was already chosen before the spinner was
        // rebuilt.
        if (isValidLoc())
            locationSpinner.setPrompt(mSelectedLocation.name);
    }

    private boolean isValidLoc() {
        return mSelectedLocation != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Slot List", true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * monthOfYear is zero-based, so 1 is added, and day and month are padded to two digits. For
     * example, monthOfYear 2 and day 5 give "03/05/" followed by the year, the same format
     * setAppointmentDate writes.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String day = (dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth;
        monthOfYear = monthOfYear + 1;
        String month = (monthOfYear <= 9) ? "0" + monthOfYear : "" + monthOfYear;
        String date = month + "/" + day + "/" + year;
        btnAppointmentDate.setText(date);
        getSelectedDayDetails();
    }

    /**
     * Lists the day's slots and compares each slot's booking count with the shared per-slot
     * capacity.
     */
    private class SlotListAdapter extends BaseAdapter {

        private final ArrayList<SlotDetailModel.DaySlot> arrayListSlots;
        private final Context context;
        private int bookPerSlot;

        SlotListAdapter(Context context, ArrayList<SlotDetailModel.DaySlot> slots, int bookPerSlot) {
            this.context = context;
            this.arrayListSlots = slots;
            this.bookPerSlot = bookPerSlot;
        }

        @Override
        public SlotDetailModel.DaySlot getItem(int position) {
            return (arrayListSlots != null) ? arrayListSlots.get(position) : null;
        }

        @Override
        public int getCount() {
            return (arrayListSlots != null) ? arrayListSlots.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the holder stored in the view tag, so every field is set again
         * for each position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SlotHolderView nHolderView;
            View rowView;

            if (convertView == null) {
                nHolderView = new SlotHolderView();
                LayoutInflater vi =
                        (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(R.layout.slot_list_item, parent, false);
                nHolderView.tvSlotTime = (TextView) rowView.findViewById(R.id.tvSlotTime);
                nHolderView.tvBlockReason = (TextView) rowView.findViewById(R.id.tvReason);
                nHolderView.slotProgress = (ProgressBar) rowView.findViewById(R.id.slotProgressBar);
                nHolderView.mParentView = (RelativeLayout) rowView.findViewById(R.id.llRowParent);
                nHolderView.mContentParent = (LinearLayout) rowView.findViewById(R.id.progressLayout);
                rowView.setTag(nHolderView);
            } else {
                rowView = convertView;
                nHolderView = (SlotHolderView) rowView.getTag();
            }
            SlotDetailModel.DaySlot daySlot = arrayListSlots.get(position);
            String date = DateTimeUtil.convertTimeFormat(daySlot.startTime, true);
            nHolderView.tvSlotTime.setText(date);
            // Both max and progress are scaled by 100. With a capacity of 3 and 2 bookings, the
            // bar shows 200 of 300, two thirds full. A capacity of 0 gives an empty bar.
            nHolderView.slotProgress.setMax(bookPerSlot * 100);
            int bookedCount = 0;
            if (daySlot.appointments != null && !daySlot.appointments.isEmpty())
                bookedCount = daySlot.appointments.size();
            nHolderView.slotProgress.setProgress(bookedCount * 100);
            // A blocked slot hides the progress area and shows its formatted block reason on the
            // block colour. The else branch restores the normal look, because the row may be
            // recycled from a blocked one.
            if (daySlot.block) {
                nHolderView.mParentView.setBackgroundColor(ContextCompat.getColor(getAct(), R.color.calendar_block_color));
                nHolderView.mContentParent.setVisibility(View.GONE);
                nHolderView.tvBlockReason.setVisibility(View.VISIBLE);
                nHolderView.tvBlockReason.setText(TextUtils.getFormatText(daySlot.blockReason));
            } else {
                nHolderView.mParentView.setBackgroundResource(R.drawable.summary_header_bg);
                nHolderView.mContentParent.setVisibility(View.VISIBLE);
                nHolderView.tvBlockReason.setVisibility(View.GONE);
            }
            // The count is copied to a final local so the click lambda can capture it.
            int finalBookedCount = bookedCount;
            rowView.setOnClickListener(view -> {
                // A full or blocked slot only shows the limit toast.
                if (finalBookedCount >= bookPerSlot || daySlot.block) {
                    showToast(getActivity(), "Appointments booking per slots limit has exceeded. Please contact Practice Admin or change Booking per slot in Calendar.");
                } else {
                    // An open slot needs both a provider and a location. The location goes into
                    // the provider, and into the appointment along with the slot's dateTime and
                    // slotTime when an appointment exists. The form is then opened with the same
                    // dateTime.
                    if (mSelectedProvider != null && isValidLoc()) {
                        mSelectedProvider.selectedLocationId = mSelectedLocation.id;
                        mSelectedProvider.locationName = mSelectedLocation.name;
                        if (mSelectedAppointment != null) {
                            mSelectedAppointment.locationId = mSelectedLocation.id;
                            mSelectedAppointment.locationName = mSelectedLocation.name;
                            mSelectedAppointment.startTime = daySlot.dateTime;
                            mSelectedAppointment.slotTime = daySlot.slotTime;
                        }
                        BaseActivity.replaceFragment(getActivity(), AddAppointmentFragment.newInstance(mSelectedProvider, mSelectedAppointment, false, daySlot.dateTime, true));
                    }
                }
            });

            return rowView;
        }
    }


    /**
     * Caches the row's child views so getView does not call findViewById on recycled rows.
     */
    private static class SlotHolderView {
        TextView tvSlotTime, tvBlockReason;
        ProgressBar slotProgress;
        RelativeLayout mParentView;
        LinearLayout mContentParent;
    }

    /**
     * The closed spinner uses the given layout's android text1 view. The drop-down rows use
     * R.layout.spinner_item with black text. getItem returns the Location itself, so
     * getSelectedItem in the listener can be cast to Location.
     */
    private class LocationSpinnerAdapter extends ArrayAdapter<Location> {
        private final int mResourceId;
        private final ArrayList<Location> mObjects;

        LocationSpinnerAdapter(int resourceId, ArrayList<Location> objects) {
            super(getActivity(), resourceId, objects);
            mObjects = objects;
            mResourceId = resourceId;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(mResourceId, parent, false);
            }
            TextView tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
            tvTitle.setText(mObjects.get(position).name);

            return convertView;
        }

        @Override
        public Location getItem(int position) {
            return mObjects.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_item, parent, false);
            }
            // A row whose location has a null name is returned without setting its text.
            final String locationName = getItem(position).name;
            if (locationName != null) {
                TextView tvLocation = (TextView) convertView.findViewById(R.id.tvTitle);
                tvLocation.setTextColor(Color.BLACK);
                tvLocation.setText(locationName);
            }
            return convertView;
        }
    }

    /**
     * An empty specialty is shown as "N/A". A null specialty is not handled here. The image URL
     * uses the selectedProviderId field rather than a parameter, with a 100x100 size and a default
     * contact picture while loading or on failure.
     */
    private void setProviderData(String name, String speciality) {
        if (speciality.isEmpty())
            speciality = "N/A";
        tvSearchedProvider.setText(name);
        if (speciality.isEmpty()) {
            tvProviderSpeciality.setText("N/A");
        } else {
            tvProviderSpeciality.setText(speciality);
        }
        BaseService.downloadImageWithVolley(String.format(Urls.providerProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), selectedProviderId, "100x100"), imgProvider, R.drawable.male_contact_picture_circle);
    }

    /**
     * true shows the search box with its image and hides the provider panel and divider. false
     * does the reverse.
     */
    private void toggleAutocompleteView(boolean isEdit) {
        if (isEdit) {
            llProviderPanel.setVisibility(View.GONE);
            showView(R.id.autoCompleteProvider);
            AutoCompleteUtil.showAutoCompleteImage(mAQuery, R.id.autoCompleteProvider);
            divider.setVisibility(View.GONE);
        } else {
            llProviderPanel.setVisibility(View.VISIBLE);
            goneView(R.id.autoCompleteProvider);
            AutoCompleteUtil.hideAutoCompleteImage(mAQuery, R.id.autoCompleteProvider);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filters the provider list in the PatientProviderModel singleton. A non-empty query is
     * lowercased, and a provider matches when its lowercased name contains it, so "ar" matches any
     * name with "Ar" anywhere. An empty query returns every provider.
     */
    private ArrayList<HashMap<String, Object>> getSuggestionList(String query) {

        ArrayList<HashMap<String, Object>> autoCompleteList = new ArrayList<>();
        for (PatientProvider provider : PatientProviderModel.getInstance().response.data) {
            if (!query.isEmpty()) {
                query = query.toLowerCase();
                if (provider.name.equalsIgnoreCase(query) || provider.name.toLowerCase().contains(query)) {
                    autoCompleteList.add(getPopulatedProvider(provider));
                }
            } else {
                autoCompleteList.add(getPopulatedProvider(provider));
            }
        }
        return autoCompleteList;
    }

    /**
     * Builds the map read by the autocomplete item click. The provider id also fills the image
     * key.
     */
    private HashMap<String, Object> getPopulatedProvider(PatientProvider provider) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(AutoCompleteUtil.NAME, provider.name);
        data.put(AutoCompleteUtil.ID, provider.id);
        data.put(AutoCompleteUtil.IMG_ID, provider.id);
        data.put(AutoCompleteUtil.SPECIALITY, provider.specialty);
        return data;
    }

}
