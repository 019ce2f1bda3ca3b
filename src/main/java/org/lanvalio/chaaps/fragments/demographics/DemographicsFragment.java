/*
 * Shows the patient's demographics. onViewCreated fetches them through DemographicsService, and
 * demographicsCallBack stores the reply in the DemographicModel singleton. setDemographicsData
 * then fills the header, the two-column rows, the profile image and the amendment banner from that
 * singleton. Pull-to-refresh and the local broadcast app_demographic_update_action both re-run the
 * same fetch. A picked photo comes back through captureImage, is uploaded by
 * updatePatientProfileImage, and is then linked to the patient by attachImageWithProfile, each
 * step chained through a named CallBack. The capture listener is held only between onResume and
 * onPause.
 */
package org.lanvalio.chaaps.fragments.demographics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.HashMap;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentRequestModel;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentViewDataModel;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentViewDirection;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicMetaItemModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicsMetaModel;
import org.lanvalio.chaaps.listeners.CaptureImageIntentListener;
import org.lanvalio.chaaps.listeners.CaptureImageListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UploadPatientImageModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DemographicsService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.ERXUtils;
import org.lanvalio.chaaps.util.ImageCaptureUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.appBackground.LockScreen;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class DemographicsFragment extends BaseFragment implements CaptureImageListener, CaptureImageIntentListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mInfoParentLayout;
    /**
     * Passed with every capture result to ImageCaptureUtil in onActivityResult, together with
     * IMG_HEIGHT.
     */
    private final float IMG_WIDTH = 18.3f;
    private final float IMG_HEIGHT = 18.3f;
    /**
     * Created in onCreate, so it already exists when onViewCreated starts the first fetch.
     */
    private DemographicsService mDemographicsService;

    public DemographicsFragment() {
    }

    /**
     * The bundle is empty but attached, so getArguments() is non-null for this fragment.
     */
    public static DemographicsFragment newInstance() {
        DemographicsFragment fragment = new DemographicsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDemographicsService = new DemographicsService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demographics, container, false);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any entries already in the menu so only the demographics menu items remain.
        menu.clear();
        inflater.inflate(R.menu.demographics_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opening amendment history does not consume the event; super is still called for every
        // item, matched or not.
        int itemId = item.getItemId();
        if (itemId == R.id.action_amendment_history) {
            BaseActivity.replaceFragment(getActivity(), AmendmentHistoryListFragment.newInstance());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to this fragment's view, so later mAQuery.id lookups resolve inside the inflated
        // layout.
        mAQuery = new AQuery(getActivity(), view);
        mInfoParentLayout = (LinearLayout) mAQuery.id(R.id.patient_info_layout).getView();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.demographicSwipeView);
        // Pull-to-refresh reloads with showProgress false; the first load below passes true.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> getDemographicsAPI(false));
        // Binds the edit icon before any data arrives; its visibility is set later by
        // handleAmendmentRequestLayout.
        initializeUI();
        getDemographicsAPI(true);
    }

    private void initializeUI() {
        mAQuery.id(R.id.img_edit_demographic).clicked((v) -> {

            // Metadata is loaded before the editor opens. The editor opens only if that load
            // succeeds and the cached demographics are valid. A successful load with invalid data
            // does nothing, and a failed load shows the general error toast.
            DemographicUtil.getInstance().loadDemographicsMeta(getAct(), false, true, success -> {
                if (success) {
                    if (DemographicModel.getInstance().isDataValid()) {
                        DemographicModel.Patient patientObj = DemographicModel.getInstance().response.data.demographics.patient;
                        BaseActivity.replaceFragment(getAct(), UpdateDemographicsFragment.newInstance(patientObj));

                    }
                } else {
                    showToast(Constants.GENERAL_ERROR);
                }
            });
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getString(R.string.demographics), true);
        // Routes captureImage to this fragment; onPause sets the listener back to null, so
        // captures reach it only while it is resumed.
        ImageCaptureUtil.getInstance(getActivity()).setCaptureImageListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageCaptureUtil.getInstance(getActivity()).setCaptureImageListener(null);
    }

    /**
     * Function to call demographics api
     */
    public void getDemographicsAPI(boolean showProgress) {
        // The CallBack names demographicsCallBack, the public method below that handles the reply,
        // so the string and the method name must match.
        mDemographicsService.getDemographics(new CallBack(this, "demographicsCallBack"), showProgress);
    }

    /**
     * Stores the reply in the singleton, then treats code 0 as success. Concatenating with an
     * empty string turns the code into text whatever its type, so 0 or "0" pass, while a null code
     * becomes "null" and takes the error branch. The list is made visible only on success, but the
     * refresh spinner is stopped in both branches.
     */
    public void demographicsCallBack(Object tag, Object object) {
        DemographicModel.getInstance().setList((DemographicModel) object);
        if (("" + DemographicModel.getInstance().response.code).equalsIgnoreCase("0")) {
            setDemographicsData();
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            showToast(getActivity(), "Error occur while loading demographics data.Please try again.");
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setDemographicsData() {
        if (isNotValidAct()) {
            return;
        }

        // Rows are rebuilt on each load, so a refresh does not append a second copy of every row.
        mInfoParentLayout.removeAllViews();
        if (DemographicModel.getInstance().isDataValid()) {
            mAQuery.id(R.id.demographicsParentView).visible();
            DemographicModel.Patient mPatient = DemographicModel.getInstance().response.data.demographics.patient;
            mAQuery.id(R.id.tvPtName).text(DemographicUtil.getPatientName(mPatient));

            // Builds the header line; for example, sex Male, dob 1990-05-17 and age 34 give "Male,
            // 05/17/1990 (34)". Each part is added only when valid, and the line stays hidden when
            // all three are missing.
            String genderStr = "";
            if (TextUtils.isValidValues(mPatient.sex))
                genderStr += mPatient.sex + ", ";

            if (TextUtils.isValidValues(mPatient.dob))
                genderStr += Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mPatient.dob);

            if (TextUtils.isValidValues(mPatient.age))
                genderStr += " (" + mPatient.age + ")";

            mAQuery.id(R.id.tvPtGender).gone();
            if (!genderStr.isEmpty())
                mAQuery.id(R.id.tvPtGender).visible().text(genderStr);

            mAQuery.id(R.id.tvPtGI).text(TextUtils.setDemographicsHeadingText("Gender Identity: ", TextUtils.getFormatTextNA(mPatient.genderIdentityTitle)));
            mAQuery.id(R.id.tvPatientMRN).text(TextUtils.setDemographicsHeadingText("MRN: ", TextUtils.getFormatTextNA(mPatient.mrn)));

            setDemographicsDataInLayouts();

            // Listeners for demographic options
            mAQuery.id(R.id.llInsuranceLayout).clicked(v -> BaseActivity.replaceFragment(getActivity(), PatientInsuranceLisFragment.getInstance()));
            mAQuery.id(R.id.llContactsLayout).clicked(v -> BaseActivity.replaceFragment(getActivity(), PatientContactFragment.getInstance()));
            mAQuery.id(R.id.llConsentsLayout).clicked(v -> BaseActivity.replaceFragment(getActivity(), PatientConsentFragment.getInstance()));

            getPatientProfileImage();
            // The picker receives this fragment, which implements both capture listener
            // interfaces; the chosen intent is started through passImageIntent, so its result
            // comes back to onActivityResult here.
            mAQuery.id(R.id.imgPatient).clicked((v) -> ImageCaptureUtil.getInstance(getActivity()).showImagePickerDialog(getActivity(), DemographicsFragment.this));
            handleAmendmentRequestLayout();
        } else {
            // Without valid data the whole section is hidden, and the rows cleared above are not
            // rebuilt.
            mAQuery.id(R.id.demographicsParentView).gone();
        }
    }

    private void setDemographicsDataInLayouts() {
        // Reads the patient from the singleton itself and adds no rows when the data is invalid.
        if (!DemographicModel.getInstance().isDataValid()) return;
        DemographicModel.Patient mPatient = DemographicModel.getInstance().response.data.demographics.patient;

        addRowAndSetDataInLayout("Title", mPatient.title, "First Name", mPatient.fname);
        addRowAndSetDataInLayout("Middle Name", mPatient.mName, "Last Name", mPatient.lName);
        addRowAndSetDataInLayout("Suffix", mPatient.suffix, "SSN", mPatient.ssn);

        String genderIdentityTitle = mPatient.genderIdentityTitle;
        // A filled free-text "other" value replaces the chosen title in this row only. The header
        // line keeps genderIdentityTitle, and sexual orientation below follows the same rule.
        if (TextUtils.isValidValues(mPatient.genderIdentityOtherField)) {
            genderIdentityTitle = mPatient.genderIdentityOtherField;    // Show other
        }
        addRowAndSetDataInLayout("Gender", mPatient.sex, "Gender Identity", genderIdentityTitle);

        // The birth-sex row appears only when sex equals "unknown" in any letter case, and it
        // stands alone, with NONE on the right.
        if (TextUtils.isTextValid(mPatient.sex)) {
            if (TextUtils.areTwoStringEqualIgnoreCase(mPatient.sex, "unknown")) {
                addRowAndSetDataInLayout("Sex Assigned at Birth", mPatient.sexAssignedAtBirth, NONE, NONE);
            }
        }
        String orientationTitle = mPatient.sexualOrientationTitle;
        if (TextUtils.isValidValues(mPatient.sexualOrientationOtherField)) {
            orientationTitle = mPatient.sexualOrientationOtherField;    // Show other
        }
        // The age is appended only when valid, as in the header line.
        addRowAndSetDataInLayout("Sexual Orientation", orientationTitle, "DOB", DateTimeUtil.getDisplayDateF(mPatient.dob) + (TextUtils.isValidValues(mPatient.age) ? " (" + mPatient.age + ")" : ""));
        addRowAndSetDataInLayout("Marital Status", mPatient.maritalStatusTitle, "Preferred Language", mPatient.languageTitle);
        addRowAndSetDataInLayout("Race", DemographicUtil.replaceTildaWithComma(mPatient.raceTitle), "Ethnicity", DemographicUtil.replaceTildaWithComma(mPatient.ethnicityTitle));

        addRowAndSetDataInLayout("Mother's Maiden First Name", mPatient.mothersName, "Mother's Maiden Last Name", mPatient.motherLname);
        // Residential status is stored as an id and shown through the metadata lookup; with no
        // match the row shows NONE.
        DemographicMetaItemModel demographicMetaItemModel = DemographicsMetaModel.getInstance().getResidentialStatusById(mPatient.residentialStatus);
        // Veteran always shows Yes or No, never NONE, because the boolean result picks between the
        // two.
        addRowAndSetDataInLayout("Residential Status", demographicMetaItemModel != null ? demographicMetaItemModel.toString() : NONE,
                "Veteran", (TextUtils.getBooleanValueFromString(mPatient.veteran) ? "Yes" : "No"));

        addRowAndSetDataInLayout("Address 1", mPatient.street, "Address 2", mPatient.street2);
        addRowAndSetDataInLayout("City", mPatient.city, "State", mPatient.state);
        // Country is always the fixed text "US" and is not read from the patient.
        addRowAndSetDataInLayout("Country", "US", "Home Phone", ERXUtils.getFormattedPhoneNumber(getActivity(), mPatient.phoneHome));

        // Work phone stays NONE unless the number is valid. The extension is appended only after a
        // valid number, so phone plus ext 204 gives the formatted number followed by " Ext: 204".
        String strWorkPhone = NONE;
        if (TextUtils.isValidValues(mPatient.phoneWork)) {
            strWorkPhone = ERXUtils.getFormattedPhoneNumber(getActivity(), mPatient.phoneWork);
            if (TextUtils.isValidValues(mPatient.phoneWorkExt))
                strWorkPhone += " Ext: " + mPatient.phoneWorkExt;
        }

        addRowAndSetDataInLayout("Mobile Number", ERXUtils.getFormattedPhoneNumber(getActivity(), mPatient.phoneCell), "Work Phone", strWorkPhone);

        addRowAndSetDataInLayout("Fax", ERXUtils.getFormattedPhoneNumber(getActivity(), mPatient.fax), "Email", mPatient.email);
    }

    /**
     * Inflates one two-column row and appends it to mInfoParentLayout, passing every label and
     * value through getValidText. Single-value rows pass NONE for both right-hand texts.
     */
    private void addRowAndSetDataInLayout(String labelStrLeft, String value1, String labelStrRight, String value2) {
        View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.demographics_row_layout, null);
        ((TextView) view.findViewById(R.id.tv_left_title)).setText(TextUtils.getValidText(labelStrLeft));
        ((TextView) view.findViewById(R.id.tv_left_val)).setText(TextUtils.getValidText(value1));

        ((TextView) view.findViewById(R.id.tv_right_title)).setText(TextUtils.getValidText(labelStrRight));
        ((TextView) view.findViewById(R.id.tv_right_val)).setText(TextUtils.getValidText(value2));
        mInfoParentLayout.addView(view);
    }

    /**
     * First hides all three banners and shows the edit icon, so a reload after the status changes
     * leaves no stale banner. Then at most one banner is shown, chosen by a case-insensitive
     * status match. A pending request hides the edit icon. Accepted and rejected banners can be
     * closed locally until the next load resets them.
     */
    private void handleAmendmentRequestLayout() {
        mAQuery.id(R.id.img_edit_demographic).visible();
        mAQuery.id(R.id.ll_pending_request).gone();
        mAQuery.id(R.id.ll_rejected_request).gone();
        mAQuery.id(R.id.ll_accepted_request).gone();

        if (DemographicModel.getInstance().isValidAmendmentRequest()) {
            AmendmentRequestModel amendmentRequestModel = DemographicModel.getInstance().response.data.demographics.amendmentRequest;

            if (amendmentRequestModel != null) {
                if (TextUtils.getValidText(amendmentRequestModel.status).equalsIgnoreCase(DemographicUtil.AMENDMENT_STATUS_PENDING)) {
                    mAQuery.id(R.id.ll_pending_request).visible();
                    mAQuery.id(R.id.img_edit_demographic).gone();

                    // Built once per load and captured by the click handler; the cancel screen
                    // gets the pending request with CANCEL_REQUEST as its direction.
                    AmendmentViewDataModel viewDataModel = new AmendmentViewDataModel();
                    viewDataModel.requestModelForCancel = amendmentRequestModel;
                    viewDataModel.direction = AmendmentViewDirection.CANCEL_REQUEST;

                    mAQuery.id(R.id.btn_cancel_request).clicked(v -> {
                        BaseActivity.replaceFragment(getAct(), CancelAmendmentRequestFragment.newInstance(viewDataModel));
                    });
                } else if (TextUtils.getValidText(amendmentRequestModel.status).equalsIgnoreCase(DemographicUtil.AMENDMENT_STATUS_ACCEPTED)) {
                    mAQuery.id(R.id.ll_accepted_request).visible();
                    mAQuery.id(R.id.img_cancel_accepted).clicked(v -> {
                        mAQuery.id(R.id.ll_accepted_request).gone();
                    });
                } else if (TextUtils.getValidText(amendmentRequestModel.status).equalsIgnoreCase(DemographicUtil.AMENDMENT_STATUS_REJECTED)) {
                    mAQuery.id(R.id.ll_rejected_request).visible();
                    mAQuery.id(R.id.tv_rejected_reason).text(TextUtils.getValidText(amendmentRequestModel.rejectionReason));
                    mAQuery.id(R.id.img_cancel_rejected).clicked(v -> {
                        mAQuery.id(R.id.ll_rejected_request).gone();
                    });
                }
            }
        }
    }

    private void setPhoneForPatient(int layoutId, EditText editText, String phone) {
        editText.setVisibility(View.GONE);
        mAQuery.id(layoutId).gone();
        if (TextUtils.isValidValues(phone)) {
            editText.setVisibility(View.VISIBLE);
            mAQuery.id(layoutId).visible();
            editText.setText(ERXUtils.getFormattedPhoneNumber(getActivity(), phone));
        }
    }

    /*
     * Method in CaptureImageListener.
     * @params: imgFile
     * */
    @Override
    public void captureImage(final File imgFile) {
        // App lock is turned off for the whole upload. It is turned back on in updateImageCallback
        // in both branches. The dialog shown here is dismissed in attachImageCallback, or in
        // updateImageCallback when the upload fails.
        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.disableLock(getActivity());
        ServiceProgressDialog.showDialog(getActivity());
        // runOnUiThread runs the upload at once if the caller is already on the UI thread;
        // otherwise it posts it there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePatientProfileImage(imgFile);
            }
        });
    }

    //    CaptureImageIntentListener
    @Override
    public void passImageIntent(Intent intent, int requestCode) {
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Function to download patient profile image from the server
     */
    private void getPatientProfileImage() {
        if (DemographicModel.getInstance().isDataValid()) {
            // The URL template is filled with the user token, the stored pid and "100x100", in
            // that order.
            String patientImgUrl = String.format(
                    Urls.patientProfileImageUrl(),
                    DocToMeApplication.prefs.getUserToken(),
                    DocToMeApplication.prefs.getPid(),
                    "100x100");

            // drawer_user_placeholder is passed as the placeholder drawable for the rounded photo
            // view.
            BaseService.downloadImageWithVolley(
                    patientImgUrl,
                    (RoundedImageView) mAQuery.id(R.id.imgPatient).getView(),
                    R.drawable.drawer_user_placeholder);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("Demographics onActivityResult");

        // Every result is handed to ImageCaptureUtil with the photo view id, 480 and the two size
        // fields; requestCode is not checked here.
        ImageCaptureUtil.getInstance(getActivity())
                .handleImageAfterCapture(getActivity(), resultCode, requestCode, data,
                        mAQuery, R.id.imgPatient, 480, IMG_WIDTH, IMG_HEIGHT);
    }

    /**
     * Function to upload patient captured image
     *
     * @param fileToUpload Image file to upload
     */
    private void updatePatientProfileImage(File fileToUpload) {
        // The map holds Objects because the File itself is sent alongside the text fields.
        // showProgress is false because captureImage has already shown the dialog.
        HashMap<String, Object> strParams = new HashMap<>();
        strParams.put("token", DocToMeApplication.prefs.getUserToken());
        strParams.put("pid", DocToMeApplication.prefs.getUserId());
        strParams.put("file_type", "image");
        strParams.put("file", fileToUpload);

        mDemographicsService.updateProfileImage(strParams, new CallBack(this, "updateImageCallback"), false);
    }

    /**
     * On success the local image file is deleted and the attach call starts with the returned
     * attachment_id, leaving the dialog open for attachImageCallback to close. On failure the
     * dialog is closed here. The code check works as in demographicsCallBack.
     */
    public void updateImageCallback(Object tag, Object object) {
        UploadPatientImageModel.getInstance().setList((UploadPatientImageModel) object);
        if (("" + UploadPatientImageModel.getInstance().response.code).equalsIgnoreCase("0")) {
            ImageCaptureUtil.getInstance(getActivity()).deleteImageFile(getActivity(), true);
            attachImageWithProfile(UploadPatientImageModel.getInstance().response.data.attachment_id);
        } else {
            showToast(getActivity(), "Error occur while updating patient profile image. Try again.");
            ServiceProgressDialog.dismissDialog();
        }

        DocToMeApplication.prefs.enableLockOutFromApp(true);
        LockScreen.enableLock(getActivity());
    }

    /*
     * Call API to attach the uploaded image with the patient profile
     * @params : fileId of uploaded image.
     */
    public void attachImageWithProfile(String fileId) {
        // pid here is the patient id from the loaded demographics, so this relies on
        // DemographicModel still holding a patient. The mime type is fixed to image/jpeg.
        HashMap<String, String> strParams = new HashMap<>();
        strParams.put("file", fileId);
        strParams.put("type", "image");
        strParams.put("mimeType", "image/jpeg");
        strParams.put("token", DocToMeApplication.prefs.getUserToken());
        strParams.put("pid", DemographicModel.getInstance().response.data.demographics.patient.id);
        mDemographicsService.attachProfileImage(strParams, new CallBack(this, "attachImageCallback"), false);
    }

    /**
     * Closes the dialog opened in captureImage in both branches. On success it calls
     * updateAppUserValues(true) through the static MainActivity.sMainInstance, so that instance
     * must be set.
     */
    public void attachImageCallback(Object tag, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            showToast(getActivity(), "Image update successfully.");
            MainActivity.sMainInstance.updateAppUserValues(true);
        } else {
            showToast(getActivity(), "Error occur while updating patient profile image. Try again.");
        }
        ServiceProgressDialog.dismissDialog();
    }

    /**
     * Reloads with the progress dialog whenever the app broadcasts app_demographic_update_action
     * locally; the action name is matched ignoring case.
     */
    private final BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent i) {
            if (i != null && i.getAction() != null) {
                if (i.getAction().equalsIgnoreCase("app_demographic_update_action")) {
                    getDemographicsAPI(true);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, because each broadcast leads to a reload that
        // updates views through mAQuery.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastListener);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unregistering first keeps a repeated onStart, after onStop without onDestroyView, from
        // registering the receiver twice and reloading twice per broadcast.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastListener);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastListener,
                new IntentFilter("app_demographic_update_action"));
    }
}
