/*
 * Shows a searchable list of providers and, when one is tapped, opens slot selection for that
 * provider. The direction argument picks the data source: "DirectAppointment" uses the
 * calendar-provider model and service call, and any other value uses the patient-provider model.
 * When the view is created, data already held by the matching singleton model is shown at once;
 * otherwise a full fetch is started. Typing is debounced by a timer and posted to the UI handler.
 * Each service callback stores its response in the shared singleton and rebuilds the sorted
 * adapter over mPatientProviderList.
 */
package org.lanvalio.chaaps.fragments.appointments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.model.PatientCalProviderModel;
import org.lanvalio.chaaps.fragments.appointments.model.PatientProvider;
import org.lanvalio.chaaps.fragments.appointments.model.PatientProviderModel;
import org.lanvalio.chaaps.fragments.appointments.model.Provider;
import org.lanvalio.chaaps.fragments.appointments.model.ProviderLocationModel;
import org.lanvalio.chaaps.fragments.appointments.model.SlotDetailModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.ProviderService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;

public class ProviderSelectionFragment extends BaseFragment {

    /**
     * Stays NONE unless onCreate finds valid arguments; isFromAppointment reads it to choose
     * between the two models.
     */
    private String mDirection = NONE;
    private AutoCompleteTextView mAutoCompleteProvider;
    private ListView mProviderListView;
    /**
     * Holds only the latest debounce timer, because onTextChanged cancels the previous one before
     * afterTextChanged creates a new one.
     */
    private Timer mSearchTimer;
    /**
     * Set once a search of three or more characters has run, so that shortening the text below
     * three characters reloads the unfiltered list only once, not on every keystroke.
     */
    private boolean isDataChanged;
    private ProviderService mDoctorService;
    /**
     * Backing list for ProviderListAdapter. setProviderListAdapter refills it in place, and the
     * adapter reads it by position.
     */
    private ArrayList<PatientProvider> mPatientProviderList;

    /**
     * Pass "DirectAppointment" to use the calendar-provider source; any other direction uses the
     * patient-provider source.
     */
    public static ProviderSelectionFragment newInstance(String direction) {
        ProviderSelectionFragment fragment = new ProviderSelectionFragment();
        Bundle args = new Bundle();
        putArgDirStr(args, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDoctorService = new ProviderService(getActivity());
        mPatientProviderList = new ArrayList<>();
        // Without valid arguments the direction stays NONE, which takes the patient-provider path.
        if (isValidArgs()) {
            mDirection = getArgDirStr();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_provider_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mProviderListView = Util.getListViewWithEmptyView(mAQuery);
        // Starts with no empty-list message, so nothing shows before the first load finishes.
        Util.setListViewEmptyViewText(mAQuery, "");
        mAutoCompleteProvider = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.autoCompleteProvider, "Search Provider", false);
        mAutoCompleteProvider.addTextChangedListener(searchTextWatcher);
        boolean alreadyPatientProviderFetched;
        if (isFromAppointment()) {
            alreadyPatientProviderFetched = PatientCalProviderModel.getInstance().isValidData();
        } else {
            alreadyPatientProviderFetched = PatientProviderModel.getInstance().isValidData();
        }
        // Reuses data already held in the shared model instead of calling the service again.
        if (alreadyPatientProviderFetched) {
            setProviderListAdapter("");
        } else {
            // A true refresh flag skips the search-box spinner, because
            // performPatientProviderSearch shows it only when the flag is false.
            performPatientProviderSearch("", true);
        }


        // Copies the tapped entry into a Provider, putting the full name into firstName. It clears
        // the slot and location models so the next screen does not show the previous provider's
        // data.
        mProviderListView.setOnItemClickListener((parent, child, position, id) -> {

            PatientProvider provider = (PatientProvider) parent.getItemAtPosition(position);
            Provider clinicProvider = new Provider();
            clinicProvider.id = provider.id;
            clinicProvider.firstName = provider.name;
            clinicProvider.specialty = provider.specialty;
            Util.hideKeyboard(mAutoCompleteProvider);
            SlotDetailModel.getInstance().onClearData();
            ProviderLocationModel.getInstance().onClearData();
            BaseActivity.replaceFragment(getActivity(), SlotSelectionFragment.newInstance(null, clinicProvider));
        });
    }

    // Debounces typing; a search runs once at least three characters are entered
    private final TextWatcher searchTextWatcher = new InputTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cancelling here means only the last edit within 400 ms reaches the search.
            if (mSearchTimer != null)
                mSearchTimer.cancel();
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // The timer fires on its own thread, so the work is posted to mUiHandler before it
            // touches views.
            mSearchTimer = new Timer();
            mSearchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mUiHandler.post(() -> {
                        String providerName = editable.toString().trim();
                        // Example: after searching "smi", deleting to "sm" fetches with "" once
                        // and clears the flag. Deleting further to "s" then does nothing.
                        if (providerName.length() < 3) {
                            if (isDataChanged) {
                                performPatientProviderSearch("", false);
                            }
                            isDataChanged = false;
                        }
                        // Example: "smi" has length 3, so it marks the data as changed and
                        // searches with "smi".
                        if (providerName.length() >= 3) {
                            isDataChanged = true;
                            performPatientProviderSearch(providerName, false);
                        }
                    });
                }
            }, 400L);
        }
    };

    /**
     * The callback method is named by string, so renaming patientCallProviderCallBack or
     * patientProviderCallBack also means changing these strings.
     */
    private void performPatientProviderSearch(String searchStr, boolean isRefreshList) {
        if (!isRefreshList)
            AutoCompleteUtil.showAutoCompleteProgressView(mAQuery, R.id.autoCompleteProvider);
        if (isFromAppointment()) {
            mDoctorService.getPatientCalProviderList(searchStr, new CallBack(this, "patientCallProviderCallBack"), isRefreshList);
        } else {
            mDoctorService.getPatientProviderList(searchStr, new CallBack(this, "patientProviderCallBack"), isRefreshList);
        }
    }

    public void patientCallProviderCallBack(Object sender, Object response) {
        PatientCalProviderModel.getInstance().setList((PatientCalProviderModel) response);
        // Success needs the response code, turned into a string, to equal "0" and the model to
        // hold valid data. Otherwise it shows EMPTY_SLOT_MSG and leaves the current adapter in
        // place. The spinner is hidden in both cases.
        if (("" + PatientCalProviderModel.getInstance().response.code).equalsIgnoreCase("0") && PatientCalProviderModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            setProviderListAdapter("");
        } else {
            Util.setListViewEmptyViewText(mAQuery, Constants.EMPTY_SLOT_MSG);
        }

        AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, R.id.autoCompleteProvider);
    }

    private boolean isFromAppointment() {
        // Exact match against the literal used when calling newInstance.
        return TextUtils.areTwoStringEqual(mDirection, "DirectAppointment");
    }

    public void patientProviderCallBack(Object sender, Object response) {
        PatientProviderModel.getInstance().setList((PatientProviderModel) response);
        // Same flow as the calendar callback, but against PatientProviderModel.
        if (("" + PatientProviderModel.getInstance().response.code).equalsIgnoreCase("0") && PatientProviderModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            setProviderListAdapter("");
        } else {
            Util.setListViewEmptyViewText(mAQuery, Constants.EMPTY_SLOT_MSG);
        }

        AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, R.id.autoCompleteProvider);
    }

    /**
     * An empty filter keeps every provider. A non-empty filter keeps names that contain it,
     * ignoring case; for example, "ann" keeps "Joanne".
     */
    private void setProviderListAdapter(String filterText) {

        mPatientProviderList.clear();
        // The two models expose their lists differently: the calendar model through
        // getProviders(), the patient model through response.data.
        ArrayList<PatientProvider> patientProviderList = isFromAppointment() ? PatientCalProviderModel.getInstance().getProviders() : PatientProviderModel.getInstance().response.data;
        for (PatientProvider patientProvider : patientProviderList) {
            if (!filterText.isEmpty()) {
                // Lowercasing again on each loop pass leaves the value unchanged after the first
                // pass.
                filterText = filterText.toLowerCase();
                if (patientProvider.name.equalsIgnoreCase(filterText) || patientProvider.name.toLowerCase().contains(filterText)) {
                    mPatientProviderList.add(patientProvider);
                }
            } else {
                mPatientProviderList.add(patientProvider);
            }
        }
        if (!mPatientProviderList.isEmpty()) {
            // Sorts by String natural order, which is case-sensitive, so "Zed" comes before
            // "adam".
            mPatientProviderList.sort(Comparator.comparing(provider -> provider.name));
            Util.setListViewEmptyViewText(mAQuery, "");
            // Detaches the old adapter before attaching a fresh one built over the refilled list.
            mProviderListView.setAdapter(null);
            ProviderListAdapter providerAdapter = new ProviderListAdapter(getAct());
            mProviderListView.setAdapter(providerAdapter);
        } else {
            // Reached when the source list is empty or no name matches the filter.
            Util.setListViewEmptyViewText(mAQuery, "No provider found");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Provider List", true);
    }

    @Override
    public void onDestroyView() {
        // Stops a pending search so it cannot post work after the view is gone.
        if (mSearchTimer != null) {
            mSearchTimer.cancel();
            mSearchTimer = null;
        }
        super.onDestroyView();
    }


    /**
     * Cached in each row's tag so recycled rows skip findViewById.
     */
    private static class ProviderHolder {
        TextView providerName;
        TextView providerSpeciality;
        RoundedImageView patientImage;
    }

    private class ProviderListAdapter extends BaseAdapter {
        private final LayoutInflater mLayoutInflater;

        ProviderListAdapter(Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public PatientProvider getItem(int position) {
            return mPatientProviderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so it changes whenever the list is re-sorted or
            // filtered.
            return position;
        }

        @Override
        public int getCount() {
            return mPatientProviderList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ProviderHolder holder;
            // Inflates a new row only when there is no recycled view to reuse.
            if (convertView == null) {
                holder = new ProviderHolder();
                view = mLayoutInflater.inflate(R.layout.provider_list_item, parent, false);
                holder.providerName = (TextView) view.findViewById(R.id.tvProviderName);
                holder.providerSpeciality = (TextView) view.findViewById(R.id.tvProviderSpeciality);
                holder.patientImage = (RoundedImageView) view.findViewById(R.id.imgProvider);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ProviderHolder) view.getTag();
            }
            PatientProvider provider = mPatientProviderList.get(position);
            holder.providerName.setText(provider.name);
            // Shows "N/A" whenever TextUtils rejects the specialty value.
            if (TextUtils.isValidValues(provider.specialty)) {
                holder.providerSpeciality.setText(provider.specialty);
            } else {
                holder.providerSpeciality.setText("N/A");
            }
            // Fills the URL template with the user token, the provider id and the size "200x200",
            // in that order. The drawable passed below is the fallback image for the download.
            String imageUrl = String.format(Urls.providerProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), provider.id, "200x200");
            BaseService.downloadImageWithVolley(imageUrl, holder.patientImage, R.drawable.male_contact_picture_circle);

            return view;
        }
    }
}
