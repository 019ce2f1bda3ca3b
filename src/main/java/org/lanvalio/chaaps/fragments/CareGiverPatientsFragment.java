/*
 * Lists the caregiver's patients and lets the user pick one to act for in caregiver mode.
 * onViewCreated shows any cached list from the CareGiverPatientModel singleton and then reloads it
 * through CareGiverService; the callback stores the result, sets the empty-view text and rebuilds
 * the adapter. Tapping a row loads that patient's data and copies its identifiers into preferences
 * and AppData. It then takes the access rights from the patient data, or from a separate
 * access-list request, and setCGAccessAndHandleDirection switches to caregiver mode and hands
 * control back to MainActivity.
 */
package org.lanvalio.chaaps.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.Caregivers.CareGiverPendingRequestListFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.CGSelectedPatient;
import org.lanvalio.chaaps.fragments.Caregivers.models.CGSelectedPatientModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.fragments.Caregivers.services.PatientCaregiversService;
import org.lanvalio.chaaps.fragments.Caregivers.util.CareGiversUtil;
import org.lanvalio.chaaps.models.CareGiverPatientModel;
import org.lanvalio.chaaps.models.Patient;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.CareGiverService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class CareGiverPatientsFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter<CareGiverPatientModel.Data> mRecyclerViewAdapter;
    /**
     * This private field hides BaseFragment's mSwipeRefreshLayout; only this one is used in this
     * class.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CareGiverService mCareGiverService;

    public static CareGiverPatientsFragment newInstance() {
        return new CareGiverPatientsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once in onCreate and reused for the first load and for every swipe reload.
        mCareGiverService = new CareGiverService(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Removes items already in the menu before this screen's menu is inflated into it.
        menu.clear();
        inflater.inflate(R.menu.pending_request_menu, menu);
        MenuItem pendingRequest = menu.getItem(0);

        // Item 0 is taken to be the pending-request action, and its whole title is drawn at 80% of
        // the normal text size.
        SpannableString s = new SpannableString(menu.getItem(0).getTitle().toString());
        s.setSpan(new RelativeSizeSpan(0.8f), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pendingRequest.setTitle(s);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_pending_request) {
            // Opens the pending caregiver request list in place of this screen.
            BaseActivity.replaceFragment(getAct(), CareGiverPendingRequestListFragment.getInstance());
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_patient, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        // Example: when the cache holds valid patients, the list is shown at once and the load
        // runs with isRefresh false; with no valid cache, the load runs with isRefresh true.
        boolean isRefresh = true;

        if (CareGiverPatientModel.getInstance().isValidPatData()) {
            isRefresh = false;
            setPatientAdapter();
        }
        loadPatientList(isRefresh);

        // A swipe reload always passes false as the isRefresh flag.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadPatientList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
    }

    private void loadPatientList(boolean isRefresh) {
        mCareGiverService.getCareGiverPatients(new CallBack(this, "getCareGiverPatientCallBack"), isRefresh);
    }

    public void getCareGiverPatientCallBack(Object obj, Object retObj) {

        // The result is stored before the view check, so the cache is updated even after
        // onDestroyView has nulled mRecyclerView and the method returns early.
        CareGiverPatientModel.getInstance().setCareTeamList((CareGiverPatientModel) retObj);
        if (mRecyclerView == null) return;

        // Built with "" +, so a null code or message becomes the text "null".
        String code = "" + CareGiverPatientModel.getInstance().response.code;
        String message = "" + CareGiverPatientModel.getInstance().response.message;

        // There are three cases. Code 0 with patients clears the empty text. Code 0 without
        // patients shows "No records found". Any other code shows "No records found" plus a toast
        // with the server message.
        if (code.equalsIgnoreCase("0")) {
            if (CareGiverPatientModel.getInstance().isValidPatData()) {
                Util.setListViewEmptyViewText(mAQuery, NONE);
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No records found");
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No records found");
            showToast(getActivity(), message);
        }
        // The adapter is rebuilt in every case, so a failed or empty load replaces the old list.
        setPatientAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setPatientAdapter() {
        // Reset first so that, without valid data, a null adapter is set below and the list shows
        // nothing.
        mRecyclerViewAdapter = null;

        if (CareGiverPatientModel.getInstance().isValidPatData()) {
            mRecyclerViewAdapter = new RecyclerViewAdapter<CareGiverPatientModel.Data>
                    (CareGiverPatientModel.getInstance().response.data) {
                @Override
                public ViewHolder setViewHolder(ViewGroup parent) {
                    View view = ListItemUtil.getInflatedLayout
                            (getActivity(), R.layout.my_patient_item, parent);
                    return new ViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder viewHolder, CareGiverPatientModel.Data patientData) {
                    ViewHolder vh = (ViewHolder) viewHolder;
                    Patient patient = patientData.patData;

                    vh.tvName.setText(patient.getPatName());
                    // Example: a sex of "female" becomes "Female, ", followed by the display date
                    // of the dob and the age computed from the dob parsed as yyyy-MM-dd.
                    vh.tvAge.setText(TextUtils.makeFirstLetterCapital(patient.getSex())
                            + ", " + DateTimeUtil.getDisplayDateF(patient.getDob()) + " " +
                            "(" + DateTimeUtil.getAgeFromDob(patient.getDob(), "yyyy-MM-dd") + ")");
                    if (TextUtils.isValidValues(patient.provider)) {
                        vh.tvProvider.setVisibility(View.VISIBLE);
                        vh.tvProvider.setText("Provider: " + patient.provider);
                    } else vh.tvProvider.setVisibility(View.GONE);

                    vh.itemView.setOnClickListener((v) -> {
                        // Taps on rows whose patient name is not valid are ignored.
                        if (TextUtils.isValidValues(patient.getPatName())) {
                            showConfirmationDialog(patient, TextUtils.getValidText(patientData.userId),
                                    TextUtils.getValidText(patientData.pid));
                        }
                    });

                    // The image URL comes from formatting the template with the user token, the
                    // patient pid and the size "100x100"; doc_stub is the placeholder image.
                    BaseService.downloadImageWithVolley
                            (String.format(Urls.patientProfileImageUrl(),
                                    DocToMeApplication.prefs.getUserToken(), patient.pid, "100x100"),
                                    vh.imgPatient, R.drawable.doc_stub);
                }
            };
        }
        // A null adapter here clears any list shown before.
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
    }

    private void showConfirmationDialog(Patient patient, String userId, String pid) {
        // Goes straight to selecting the patient; no dialog is shown.
        setSelectedPatient(patient, userId, pid);
    }

    private void setSelectedPatient(Patient patient, String userId, String pid) {
        // The pid preference is set before the load starts, using the row's pid when it is valid
        // and otherwise the patient's own pid; after a successful load it is written again by the
        // same rule.
        DocToMeApplication.prefs.setPid(TextUtils.isTextValid(pid) ? pid : TextUtils.getValidText(patient.pid));

        // If the load fails or returns no valid patient, nothing else changes beyond the pid
        // preference already set above.
        CareGiversUtil.getInstance().loadPatientData(getAct(), DocToMeApplication.prefs.getUserId(), true, isSuccess -> {
            if (isSuccess && CGSelectedPatientModel.getInstance().isValidPatient()) {
                CGSelectedPatient selectedPatient = CGSelectedPatientModel.getInstance().response.data.patient;
                patient.uuid = selectedPatient.uuid;

                // Only when the selected patient has a valid user are patientUuid, encounter and
                // the cleared humanApiToken copied onto the Patient; otherwise its existing values
                // go into preferences below.
                if (selectedPatient.isValidUser()) {
                    patient.patientUuid = selectedPatient.user.uuid;
                    patient.humanApiToken = NONE;
                    patient.encounter = selectedPatient.user.encounter;
                }
                DocToMeApplication.prefs.setUserId(userId);
                DocToMeApplication.prefs.setUuid(patient.uuid);
                DocToMeApplication.prefs.setPatientUUID(patient.patientUuid);
                DocToMeApplication.prefs.setHumanApiToken(patient.humanApiToken);
                DocToMeApplication.prefs.setUserEncounter(patient.encounter);
                DocToMeApplication.prefs.setPid(!TextUtils.isTextValid(pid) ? TextUtils.getValidText(patient.pid) : pid);

                // This selection is what onCustomBackPress checks to decide between leaving the
                // app and going back.
                AppData.getInstance().setSelectedPatient(patient);

                if (CGSelectedPatientModel.getInstance().isValidCareGiver() && CGSelectedPatientModel.getInstance().response.data.caregiver.isValidRightsList()) {
                    Logger.log("caregiver found from patient data ");
                    // Caregiver mode is entered here from the rights in the patient data; without
                    // them, the access list is loaded and careGiverACLCallBack enters it.
                    setCGAccessAndHandleDirection(CGSelectedPatientModel.getInstance().response.data.caregiver.getAccessRights());
                } else {
                    // The access list is requested for the pid just saved, and
                    // careGiverACLCallBack handles the result.
                    new PatientCaregiversService(getActivity()).getCaregiversAccessList(DocToMeApplication.prefs.getPid(),
                            new CallBack(CareGiverPatientsFragment.this, "careGiverACLCallBack"), true);
                }
            }
        });
    }

    public void careGiverACLCallBack(Object obj, Object retObj) {
        CareGiverAccessListModel.getInstance().setList((CareGiverAccessListModel) retObj);
        String code = "" + CareGiverAccessListModel.getInstance().response.code;

        // Caregiver mode is entered only for code 0 with valid data; otherwise a toast is shown
        // and the user stays on this list.
        if (code.equalsIgnoreCase("0") && CareGiverAccessListModel.getInstance().isValidData()) {
            Logger.log("populating from patients Fragment.");
            setCGAccessAndHandleDirection( CareGiverAccessListModel.getInstance().getData());
        } else showToast("Error occurred while loading care giver access list.");
    }

    private void setCGAccessAndHandleDirection(ArrayList<CareGiverAccessListModel.CareGiverAccessItem> accesslist) {
        // The user type and rights are saved to preferences before this screen is popped and
        // MainActivity refreshes its navigation and direction.
        DocToMeApplication.prefs.setSelectedUserType("caregiver");
        DocToMeApplication.prefs.setCareGiverAccessListModel(accesslist);
        popupBack();
        MainActivity.sMainInstance.updateNavigation();
        MainActivity.sMainInstance.handleDirection();
    }

    @Override
    public void onDestroyView() {
        // mRecyclerView is nulled here so that a patient-list callback arriving after the view is
        // gone returns early.
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        mRecyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // isMainTab is false, so the toolbar always shows the back arrow on this screen.
        setActionBarTitle("Choose Patient", false);
    }

    @Override
    public void onCustomBackPress() {
        // With no patient selected yet, back does not pop: after 400 ms the task moves to the
        // background and the screen-locked flag is set. With a selection, the screen is popped and
        // MainActivity refreshes as it does after choosing a patient.
        if (AppData.getInstance().getSelectedPatient() == null) {
            mUiHandler.postDelayed(() -> {
                MainActivity.sMainInstance.moveTaskToBack(true);
                DocToMeApplication.prefs.setScreenLocked(true);
            }, 400L);
        } else {
            popupBack();
            MainActivity.sMainInstance.updateNavigation();
            MainActivity.sMainInstance.handleDirection();
        }
    }

    /**
     * Looks up the row's image and text views once per inflated row, so onBindData only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPatient;
        TextView tvName, tvAge, tvProvider;

        public ViewHolder(View view) {
            super(view);
            imgPatient = ListItemUtil.getImgV(view, R.id.imgPatient);
            tvName = ListItemUtil.getTV(view, R.id.tvPatientName);
            tvAge = ListItemUtil.getTV(view, R.id.tvPatientAge);
            tvProvider = ListItemUtil.getTV(view, R.id.tvProviderName);
        }
    }
}
