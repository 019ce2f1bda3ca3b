/*
 * Shows a list of providers fetched through ProviderSearchService, narrows it locally as the user
 * types, and opens slot selection for a tapped provider. onCreate resets the shared
 * ProviderSearchModel and ProvidersFilterModel singletons and sets a default range of "50" before
 * any search runs. onViewCreated then either reuses a list the model still holds or starts a
 * fetch, whose reply comes back through providerSearchCallBack into setProvidersAdapter. The
 * filter dialog writes range, no-limit flag, speciality and a picked location into
 * ProvidersFilterModel and starts a new search. A location chosen in the place picker waits in
 * mTempLocation and mTempAddress until the dialog's Search button commits it.
 */
package org.lanvalio.chaaps.fragments.providerSearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.zhouyou.view.seekbar.SignSeekBar;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.SlotSelectionFragment;
import org.lanvalio.chaaps.fragments.appointments.model.Provider;
import org.lanvalio.chaaps.fragments.appointments.model.ProviderLocationModel;
import org.lanvalio.chaaps.fragments.appointments.model.SlotDetailModel;
import org.lanvalio.chaaps.fragments.providerSearch.adapters.SearchProvidersAdapter;
import org.lanvalio.chaaps.fragments.providerSearch.models.ProviderSearchModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.ProvidersFilterModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SearchedProviderModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SpecialityItemModel;
import org.lanvalio.chaaps.fragments.providerSearch.services.ProviderSearchService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class ProviderSearchFragment extends BaseFragment {
    /**
     * Request code that ties the place picker's result back to onActivityResult; results with any
     * other code are ignored there.
     */
    private final int PLACE_PICKER_REQUEST = 1;

    private ImageView mSearchCrossImg;
    private EditText mProviderSearchEt;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mPatientRecyclerView;
    private ProviderSearchService mProviderSearchService;
    private SearchProvidersAdapter mSearchProvidersAdapter;
    /**
     * Speciality chosen in the open filter dialog. It is seeded from ProvidersFilterModel when the
     * dialog opens and written back only when Search is pressed, so Cancel leaves the saved filter
     * as it was.
     */
    String selectedSpeciality;

    /**
     * Whether the next callProviderSearchApi call asks for a progress dialog: true for the first
     * load and for dialog searches, false for swipe refresh.
     */
    private boolean mShowProgress;
    /**
     * Location label of the open filter dialog; Search sets it to null, and onActivityResult
     * writes to it only while it is non-null.
     */
    TextView tvLocationText;

    /**
     * Picker result not yet committed; it is copied into ProvidersFilterModel and reset only when
     * the dialog's Search button is pressed.
     */
    private Location mTempLocation;
    private String mTempAddress;

    private View mLlPcp;

    public static ProviderSearchFragment newInstance() {
        ProviderSearchFragment providerSearchFragment = new ProviderSearchFragment();
        Bundle args = new Bundle();
        providerSearchFragment.setArguments(args);
        return providerSearchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment starts from an empty list and a fresh filter; the range is set after
        // onClearData so the default of 50 is not cleared again.
        ProviderSearchModel.getInstance().onClearData();
        ProvidersFilterModel.getInstance().onClearData();
        ProvidersFilterModel.getInstance().setRange("50");
        mProviderSearchService = new ProviderSearchService(getActivity());

        //load speciality data by default
        ProviderSpecialityUtil.getInstance().loadSpecialityData(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_provider_search, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mAQuery = new AQuery(getActivity(), v);
        // The filter icon opens the dialog that edits ProvidersFilterModel and runs a new search.
        mAQuery.id(R.id.img_filter).clicked(view -> showFilterDialog());

        mLlPcp = (LinearLayout) mAQuery.id(R.id.ll_pcp).getView();
        mSearchCrossImg = mAQuery.id(R.id.img_cross_search).getImageView();
        mSearchCrossImg.setVisibility(View.GONE);
        mProviderSearchEt = mAQuery.id(R.id.et_search).getEditText();
        // Each edit re-filters the current adapter in place with no service call, and shows the
        // clear icon only while there is text.
        mProviderSearchEt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchProvidersAdapter != null)
                    mSearchProvidersAdapter.getFilter().filter(s);

                mSearchCrossImg.setVisibility(View.GONE);
                if (s.length() > 0)
                    mSearchCrossImg.setVisibility(View.VISIBLE);
            }
        });
        // Setting empty text fires the watcher above, which resets the filter and hides this icon.
        mSearchCrossImg.setOnClickListener(view -> mProviderSearchEt.setText(""));

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.swipeViewLayout);
        // A pull-to-refresh clears the search text first so the new list is not shown narrowed by
        // the old query, then fetches without a progress dialog while the refresh spinner shows.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> {
            mProviderSearchEt.setText("");
            getProvidersSearch(false);
        });
        mPatientRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        RefreshLayoutUtil.setRefreshScrollListener(mPatientRecyclerView, mSwipeRefreshLayout);

        // When ProviderSearchModel still holds a valid list, the adapter is rebuilt from it
        // instead of calling the service again.
        if (ProviderSearchModel.getInstance().isProvidersListValid()) {
            mPatientRecyclerView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "");
            setProvidersAdapter();
        } else {
            getProvidersSearch(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getString(R.string.provider_search), true);
        // If a location lookup is still pending when the fragment returns to the front, the
        // progress dialog is shown again.
        if (LocationUtil.getInstance().isWaitingForLocation()) {
            ServiceProgressDialog.showDialog(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores the flag in a field because callProviderSearchApi reads mShowProgress rather than
     * taking a parameter.
     */
    public void getProvidersSearch(boolean showProgress) {
        mShowProgress = showProgress;
        callProviderSearchApi();
    }

    /**
     * Receives the service reply; the string given to CallBack in callProviderSearchApi matches
     * this method's name. A non-zero code shows the server message as a toast, but the list is
     * still rebuilt from whatever the model now holds, the GPS hint is hidden and the refresh
     * spinner stopped.
     */
    public void providerSearchCallBack(Object request, Object response) {
        ProviderSearchModel.getInstance().setList((ProviderSearchModel) response);

        // The code is compared as text: a code of 0 becomes "0" and matches, so no toast; a code
        // of 500 becomes "500" and the message is shown.
        String statusCode = "" + ProviderSearchModel.getInstance().response.code;
        String message = "" + ProviderSearchModel.getInstance().response.message;
        if (!statusCode.equalsIgnoreCase("" + 0)) {
            showToast(getActivity(), message);

        }

        mAQuery.id(R.id.tv_gps_enable).gone();
        setProvidersAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Returns early if the view does not exist yet. The empty text is set to "No Providers found"
     * and cleared only when the list is valid, so an empty or failed result leaves the recycler
     * with a null adapter and that message. A new adapter is filtered at once with the current
     * search text, so a query typed before the reply still applies.
     */
    private void setProvidersAdapter() {
        if (mPatientRecyclerView == null)
            return;

        mSearchProvidersAdapter = null;
        mLlPcp.setVisibility(View.GONE);
        Util.setListViewEmptyViewText(mAQuery, "No Providers found");
        if (ProviderSearchModel.getInstance().isProvidersListValid()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            mSearchProvidersAdapter = new SearchProvidersAdapter(getActivity(),
                    ProviderSearchModel.getInstance().response.data, searchedProvider -> {
                handleOnClick(searchedProvider.provider, false);
            });
            mSearchProvidersAdapter.getFilter().filter(mProviderSearchEt.getText());
        }
        mPatientRecyclerView.setAdapter(mSearchProvidersAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mPatientRecyclerView);
    }


    /**
     * A null provider is ignored; otherwise slot selection opens for it.
     */
    private void handleOnClick(final SearchedProviderModel searchedProvider, boolean isSearchIntent) {
        if (searchedProvider == null)
            return;

        openSlotSelectionFragment(searchedProvider);
    }

    /**
     * Builds a Provider carrying only id, name and specialty, and clears the slot and location
     * singletons so the next screen does not show another provider's data. It then replaces this
     * fragment.
     */
    private void openSlotSelectionFragment(SearchedProviderModel searchedProvider) {
        Provider provider = new Provider();
        provider.id = searchedProvider.getId();
        provider.firstName = searchedProvider.getName();
        provider.specialty = searchedProvider.getSpecialtyTitle();

        SlotDetailModel.getInstance().onClearData();
        ProviderLocationModel.getInstance().onClearData();

        BaseActivity.replaceFragment(getActivity(), SlotSelectionFragment.newInstance(null, provider));
    }

    /* Api calls */

    private void callProviderSearchApi() {
        // The reply goes to this fragment's providerSearchCallBack, named here as a string;
        // mShowProgress is passed through to the service.
        CallBack callBack = new CallBack(this, "providerSearchCallBack");
        mProviderSearchService.getOnlyProvidersList(callBack, mShowProgress);
    }

    /**
     * Removes the list and its empty text and shows the GPS hint instead; providerSearchCallBack
     * hides that hint again when results arrive.
     */
    private void showNoGpsText() {
        mPatientRecyclerView.setAdapter(null);
        Util.setListViewEmptyViewText(mAQuery, "");
        mAQuery.id(R.id.tv_gps_enable).visible();
    }


    /**
     * Builds the filter dialog from the current ProvidersFilterModel values. Edits stay local to
     * the dialog (selectedSpeciality, mTempLocation) until Search. Search then clears the model,
     * writes range, no-limit flag, location and speciality, and runs a new search with a progress
     * dialog.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getAct().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_filter_provider, null);
        builder.setView(view);
        selectedSpeciality = ProvidersFilterModel.getInstance().selectedSpeciality;

        Dialog dialog = builder.create();
        AQuery aQuery = new AQuery(getActivity(), view);
        CheckBox checkBox = aQuery.id(R.id.checkbox).getCheckBox();
        TextView tv_range_title = aQuery.id(R.id.tv_range_title).getTextView();
        tv_range_title.setText(TextUtils.getTextWithRedStar("Range"));

        SignSeekBar seekBar = (SignSeekBar) aQuery.id(R.id.seek_bar).getView();
        seekBar.setUnit("miles");
        aQuery.id(R.id.tv_select_on_map).clicked(v -> openMapForLocationPicker());
        tvLocationText = aQuery.id(R.id.tv_location_text).getTextView();
        // Shows the previously committed address, if there is one; otherwise the layout's own text
        // stays.
        if (TextUtils.isValidValues(ProvidersFilterModel.getInstance().selectedAddress))
            tvLocationText.setText(ProvidersFilterModel.getInstance().selectedAddress);

        // Ticking no limit disables the range bar and greys it out; unticking re-enables it in the
        // accent color. The listener is attached before setChecked below, so a saved no-limit
        // value also greys the bar when the dialog opens.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                seekBar.setEnabled(!isChecked);
                if (isChecked) {
                    int color = ContextCompat.getColor(getAct(), R.color.summary_text_color);
                    seekBar.getConfigBuilder()
                            .signBorderColor(color)
                            .thumbColor(color)
                            .secondTrackColor(color)
                            .trackColor(color)
                            .build();
                } else {
                    int color = ContextCompat.getColor(getAct(), R.color.colorAccent);
                    seekBar.getConfigBuilder()
                            .signBorderColor(color)
                            .thumbColor(color)
                            .trackColor(color)
                            .secondTrackColor(color)
                            .build();
                }
            }
        });
        // Speciality field: a clear icon appears while it has text, and tapping that icon also
        // empties selectedSpeciality.
        AutoCompleteTextView autoCompleteTv = AutoCompleteUtil.getFloatingAutoCompleteTv(aQuery, R.id.ac_speciality, "Search Speciality", false);
        autoCompleteTv.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    AutoCompleteUtil.showAutoCompleteCrossImage(aQuery, R.id.ac_speciality, true, () -> {
                        autoCompleteTv.setText("");
                        selectedSpeciality = "";
                    });
                } else {
                    AutoCompleteUtil.hideAutoCompleteCrossImage(aQuery, R.id.ac_speciality);
                }
            }
        });

        // Uses the cached speciality list or fetches it; a missing list is replaced by an empty
        // one, so setWithLocalData always receives a list. The field is prefilled with the current
        // selection, and picking an item stores its title.
        ProviderSpecialityUtil.getInstance().loadSpecialityData(getActivity(), specialityList -> {
            if (!ListUtil.isValidList(specialityList))
                specialityList = new ArrayList();

            AutoCompleteUtil.setWithLocalData(getActivity(), autoCompleteTv, specialityList,
                    (selectedSpeciality == null ? "" : selectedSpeciality), item -> {
                        selectedSpeciality = ((SpecialityItemModel) item).getTitle();
                    });

            autoCompleteTv.setOnFocusChangeListener(null);
        });

        // Restores the saved range; because of the default set in onCreate, this is 50 the first
        // time the dialog opens.
        if (TextUtils.isValidValues(ProvidersFilterModel.getInstance().getRange()))
            seekBar.setProgress(ProvidersFilterModel.getInstance().getRangeInt());

        checkBox.setChecked(ProvidersFilterModel.getInstance().noLimit);

        Button cancel = aQuery.id(R.id.btnCancel).getButton();
        Button okay = aQuery.id(R.id.btnSave).getButton();
        okay.setText("Search");

        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Rebuilds the model from the dialog. The range is read from the bar as text (progress 25
        // becomes "25"), followed by the no-limit flag, a pending picked location and the
        // speciality.
        okay.setOnClickListener(v -> {
            String range = "" + seekBar.getProgress();
            ProvidersFilterModel.getInstance().onClearData();
            ProvidersFilterModel.getInstance().setRange(range);
            ProvidersFilterModel.getInstance().noLimit = checkBox.isChecked();

            // An emptied field drops the speciality even if one was picked from the list earlier.
            if (autoCompleteTv.getText().length() == 0)
                selectedSpeciality = "";

            // Commits a pending picker result and resets the temporaries so it is applied only
            // once.
            if (mTempLocation != null) {
                ProvidersFilterModel.getInstance().selectedLocation = mTempLocation;
                ProvidersFilterModel.getInstance().selectedAddress = mTempAddress;
                mTempLocation = null;
                mTempAddress = "";
            }

            ProvidersFilterModel.getInstance().setSelectedSpeciality(selectedSpeciality);
            mShowProgress = true;
            callProviderSearchApi();

            // Dropping the label reference keeps onActivityResult from writing into this closed
            // dialog.
            tvLocationText = null;
            dialog.dismiss();
        });
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Calls enablePinCodeLock with false while the picker activity is open; onActivityResult calls
     * it with true for this request code, whatever the result. A failure to build or start the
     * intent is only logged.
     */
    private void openMapForLocationPicker() {
        try {
            LocationUtil.getInstance().enablePinCodeLock(getActivity(), false);
            PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
            startActivityForResult(intentBuilder.build(getActivity()), PLACE_PICKER_REQUEST);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only place-picker results are handled. The lock is re-enabled before the result check,
        // so a cancelled pick still restores it.
        if (requestCode != PLACE_PICKER_REQUEST)
            return;

        LocationUtil.getInstance().enablePinCodeLock(getActivity(), true);
        if (resultCode != Activity.RESULT_OK)
            return;

        // Turns the picked place into a Location plus a display address, both held until Search.
        // The dialog's label is updated only if the dialog is still open.
        Place place = PlacePicker.getPlace(getActivity(), data);
        Location location = new Location("");
        location.setLatitude(place.getLatLng().latitude);
        location.setLongitude(place.getLatLng().longitude);
        mTempLocation = location;
        mTempAddress = getPlaceToAddressStr(place);
        if (tvLocationText != null)
            tvLocationText.setText(mTempAddress);
    }

    /**
     * Returns "N/A" for a null place. Otherwise it joins name and address with a comma when both
     * are valid, uses either one alone when only one is, and falls back to the coordinates when
     * neither is. For example, name N and address A give "N, A", while no usable text gives "lat,
     * lng".
     */
    private String getPlaceToAddressStr(Place addressObj) {
        if (addressObj == null)
            return "N/A";

        String address = "";
        if (TextUtils.isValidValues("" + addressObj.getName()))
            address = "" + addressObj.getName();

        if (TextUtils.isValidValues("" + addressObj.getAddress())) {
            if (TextUtils.isValidValues(address))
                address += ", " + addressObj.getAddress();
            else
                address = "" + addressObj.getAddress() + "";
        }

        if (!TextUtils.isValidValues(address))
            address = "" + addressObj.getLatLng().latitude + ", " + addressObj.getLatLng().longitude;

        return address;
    }
}
