/*
 * Coordinates the caregiver screens: it starts requests through PatientCaregiversService and
 * RequestPendingService, copies each response into that type's model singleton, and then tells a
 * LoadApiListener whether the response code is valid. Each load method stores its listener in a
 * field of its own before sending, and the matching callback method, named by a string in the
 * CallBack, reads that field when the response arrives. It also builds the dialogs for showing an
 * existing caregiver, inviting a user found by email, and rejecting a request with a reason. One
 * shared instance is kept until onClearData drops it.
 */
package org.lanvalio.chaaps.fragments.Caregivers.util;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.Caregivers.AddPatCaregiverFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.AddCareGiverDataModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CGSelectedPatientModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverMetaModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.ExistingCareGiverItemModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.ExistingCareGiverListModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.PatCareGiversItemModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.RequestPendingListModel;
import org.lanvalio.chaaps.fragments.Caregivers.services.PatientCaregiversService;
import org.lanvalio.chaaps.fragments.Caregivers.services.RequestPendingService;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.listeners.LoadApiListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class CareGiversUtil implements ClearAllModelsListener {
    /**
     * Display titles and lowercase keys for the patient and caregiver roles.
     */
    public static final String PATIENT_TITLE = "Patient";
    public static final String PATIENT_KEY = "patient";

    public static final String CAREGIVER_TITLE = "Caregiver";
    public static final String CAREGIVER_KEY = "caregiver";

    public static final String PROVIDER_TITLE = "provider";

    /**
     * Each field holds the listener of the most recent call of one request type, and its callback
     * reads the field when the response arrives. A new call of the same type replaces the listener
     * of any call still waiting.
     */
    private LoadApiListener mLoadApiListener;
    private LoadApiListener mLoadMetaListener;
    private LoadApiListener mLoadPatientInfoListener;
    private LoadApiListener mLoadPendingRequestListener;
    private LoadApiListener mUpdateRequestListener;
    private LoadApiListener mCheckExistingListener;
    private LoadApiListener mInviteEmailListener;

    private static CareGiversUtil instance;

    /**
     * Creates the shared instance on first use; after onClearData the next call creates a fresh
     * one with every listener field empty.
     */
    public static CareGiversUtil getInstance() {
        if(instance == null){
            instance = new CareGiversUtil();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return false;
    }

    /**
     * The access list is requested only when the patient-data call succeeds and the patient is
     * valid; otherwise the caller's listener never hears back. caregiverAccessCallBack then
     * reports the access list's code.
     */
    public void loadCaregiversAccessList(final FragmentActivity activity, boolean isProgresShow,
                                         LoadApiListener mLoadApiListener){
        if(activity == null) {
            return;
        }
        this.mLoadApiListener = mLoadApiListener;
        // Patient data is always loaded with the progress indicator on, for the user id held in
        // prefs; isProgresShow applies only to the access-list request. This call also replaces
        // mLoadPatientInfoListener, so a loadPatientData call that is still waiting loses its
        // listener.
        CareGiversUtil.getInstance().loadPatientData(activity,
                DocToMeApplication.prefs.getUserId(), true, new LoadApiListener() {
                    @Override
                    public void onLoadData(boolean isListCallBack) {
                        if(isListCallBack) {
                            if (CGSelectedPatientModel.getInstance().isValidPatient()) {
                                // The access list is requested for AppData.getPid(), the same
                                // value loadPatientData sends as providerId.
                                new PatientCaregiversService(activity).getCaregiversAccessList(AppData.getPid(),
                                        new CallBack(CareGiversUtil.this, "caregiverAccessCallBack"), isProgresShow);
                            }
                        }
                    }
                });
    }


    @SuppressWarnings("unused")
    public void caregiverAccessCallBack(Object fromClass, Object returnedData) {
        // The response is copied into the singleton before the listener runs, so listeners can
        // read CareGiverAccessListModel directly; the boolean they receive is the code check, not
        // whether the list has items.
        CareGiverAccessListModel.getInstance().setList((CareGiverAccessListModel) returnedData);
        if(mLoadApiListener != null){
            mLoadApiListener.onLoadData(ServiceUtil.isValidCode(CareGiverAccessListModel.getInstance().response.code));
        }
    }

    public void loadCaregiverMeta(final FragmentActivity activity, boolean isProgresShow,
                                  LoadApiListener mLoadMetaListener){
        if(activity == null) {
            return;
        }
        this.mLoadMetaListener = mLoadMetaListener;
        PatientCaregiversService service = new PatientCaregiversService(activity);
        // AppData.getPid() fills the providerId parameter of getCaregiversMetaList.
        service.getCaregiversMetaList(AppData.getPid(),
                new CallBack(this,"caregiverMetaCallBack"),isProgresShow);
    }


    @SuppressWarnings("unused")
    public void caregiverMetaCallBack(Object fromClass, Object returnedData) {
        CareGiverMetaModel.getInstance().setList((CareGiverMetaModel) returnedData);
        if(mLoadMetaListener != null){
            mLoadMetaListener.onLoadData(ServiceUtil.isValidCode(CareGiverMetaModel.getInstance().response.code));
        }
    }

    public void checkExistingEmailUser(final FragmentActivity activity, String emailAddress,
                                       boolean isProgresShow,LoadApiListener mCheckExistingListener){
        // This is the email-only lookup: the first name, last name and phone parts are sent as
        // empty strings.
        checkExistingEmailUser(activity,"","",emailAddress,"",isProgresShow,mCheckExistingListener);
    }

    public void checkExistingEmailUser(final FragmentActivity activity, String fName, String lName,
                                       String emailAddress, String phone,
                                       boolean isProgresShow,LoadApiListener mCheckExistingListener){
        if(activity == null) {
            return;
        }
        this.mCheckExistingListener = mCheckExistingListener;
        PatientCaregiversService service = new PatientCaregiversService(activity);
        service.checkEmailExisting(fName,lName,emailAddress,phone,
                new CallBack(this,"checkExistingCallBack"),isProgresShow);
    }


    @SuppressWarnings("unused")
    public void checkExistingCallBack(Object fromClass, Object returnedData) {
        ExistingCareGiverListModel.getInstance().setList((ExistingCareGiverListModel)returnedData);
        if(mCheckExistingListener != null){
            mCheckExistingListener.onLoadData(
                    ServiceUtil.isValidCode(ExistingCareGiverListModel.getInstance().response.code));
        }
    }

    public void showAlreadyExistingDialog(final FragmentActivity activity,
                                          ExistingCareGiverItemModel data,
                                          final DialogOptionCallBack back) {
        // Nothing is shown for a null activity or null data, and back is not called in that case.
        if(activity == null || data == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(
                R.layout.care_giver_exist_dialog, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        AQuery aQuery = new AQuery(dialogView);
        // Builds an HTML string one line per field. A field with no valid value is left out, and
        // the first field kept gets no leading <br>.
        String careGiver = "";
        careGiver = appendNewLine(careGiver,"Care Giver Name",data.getName());
        careGiver = appendNewLine(careGiver,"Email",data.getEmail());
        careGiver = appendNewLine(careGiver,"Phone: ",data.getPhoneDisplay());
        careGiver = appendNewLine(careGiver,"Address",data.getStreet());
        careGiver = appendNewLine(careGiver,"City",data.getCity());
        careGiver = appendNewLine(careGiver,"State",data.getState());
        // fromHtml is needed because appendNewLine joins the lines with <br> tags.
        aQuery.id(R.id.tv_care_giver_info).text(TextUtils.fromHtml(careGiver));
        aQuery.id(R.id.btnCancel).text("No").clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // No dismisses first and then reports DENY, while Yes reports CONFIRM_YES and then
                // dismisses; either way back gets exactly one result per click.
                dialog.dismiss();
                if(back != null){
                    back.passClickedPosition(DialogUtil.DENY);
                }
            }
        });
        aQuery.id(R.id.btnSave).text("Yes").clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(back != null){
                    back.passClickedPosition(DialogUtil.CONFIRM_YES);
                }
                dialog.dismiss();
            }
        });
        // Outside taps cannot cancel this dialog. The back key still can, and the cancel listener
        // below turns that into DENY, so back hears a result on that path too.
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(dialog,activity);
        dialog.setOnCancelListener(dialog1 -> {
            if(back!=null){
                back.passClickedPosition(DialogUtil.DENY);
            }
        });
    }

    /**
     * Returns dbString plus one more label/value part when dbValue is valid, and dbString
     * unchanged otherwise. For example, appendNewLine("", "Email", v) returns only the part
     * getDifferentColorTextColon builds for Email. Passing that result back in with "City" and a
     * valid city appends "<br>" and then the City part, while an invalid city returns the input as
     * it was.
     */
    public static String appendNewLine(String dbString,String dbLabel,String dbValue){
        String dbAddress = "";
        dbAddress +=""+dbString;
        if(TextUtils.isValidValues(dbValue)){
            if(TextUtils.isValidValues(dbAddress)){
                dbAddress +="<br>";
            }
            dbAddress += TextUtils.getDifferentColorTextColon(dbLabel, dbValue);
        }
        return dbAddress;
    }

    public void showInviteViaEmailDialog(final FragmentActivity activity,
                                        ExistingCareGiverItemModel data,
                                        final DialogOptionCallBack back) {
        if(activity == null || data == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(
                R.layout.care_giver_already_exist_dialog, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        AQuery aQuery = new AQuery(dialogView);
        // A plain \n breaks the line here, because this text is set as is rather than through
        // fromHtml.
        String msg = "User with email ("+data.getEmail()+") already exist!\n Do you want to invite this user?";
        aQuery.id(R.id.tv_email_info).text(msg);
        aQuery.id(R.id.tv_provider_name).text(data.getName());
        aQuery.id(R.id.tv_provider_email).text(data.getEmail());
        aQuery.id(R.id.tv_provider_age).text(data.getAge());
        // Each role icon's visibility comes from its own flag, so any combination of the three can
        // show.
        aQuery.id(R.id.img_cg_provider).visibility(data.isProvider()?View.VISIBLE:View.GONE);
        aQuery.id(R.id.img_cg_patient).visibility(data.isPatient()?View.VISIBLE:View.GONE);
        aQuery.id(R.id.img_cg_caregiver).visibility(data.isCaregiver()?View.VISIBLE:View.GONE);
        aQuery.id(R.id.btnCancel).text("No").clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(back != null){
                    back.passClickedPosition(DialogUtil.DENY);
                }
            }
        });
        aQuery.id(R.id.btnSave).text("Yes").clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(back != null){
                    back.passClickedPosition(DialogUtil.CONFIRM_YES);
                }
                dialog.dismiss();
            }
        });
        // No cancel listener is set on this dialog, so closing it without pressing a button
        // reports nothing to back.
        DialogUtil.show(dialog,activity);
    }

    public void rejectCareGiverRequest(final FragmentActivity activity, final String requestId, final LoadApiListener listener) {
        if(activity == null) {
            return;
        }
        // The request id is stored in AppData, read back when the user sends, and cleared to ""
        // only after a successful update.
        AppData.getInstance().setCaregiverDelId(requestId);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.caregiver_reject_request_dialog, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        AQuery aQuery = new AQuery(dialogView);
        // The reason field is set to five lines and passed 250 through Util.setInputTextLength;
        // the EditText it returns replaces the local variable.
        EditText mEtReason = Util.getFloatingLabelCommentsView(aQuery, R.id.etReason,"Reason");
        mEtReason.setMaxLines(5);
        mEtReason.setLines(5);
        mEtReason = Util.setInputTextLength(mEtReason, 250);
        Button cancelButton=aQuery.id(R.id.btnCancel).getButton();
        Button sendButton=aQuery.id(R.id.btnSave).getButton();
        // A final copy is needed because mEtReason is reassigned, and lambdas can only capture
        // effectively final locals.
        final EditText finalMEtReason = mEtReason;
        sendButton.setText("Reject");
        sendButton.setOnClickListener(v -> {
            // Prefixing "" turns the Editable into a String. An empty reason shows a toast and
            // sends nothing, but whitespace alone has a nonzero length and passes.
            String reason = ""+finalMEtReason.getText();
            if(reason.length() <= 0){
                ToastUtil.getInstance().showToastMsg(activity, "Provide some reason.");
                return;
            }
            // false for isAccepted makes RequestPendingService post to the reject URL with this
            // reason.
            CareGiversUtil.getInstance().updateCareGiverStatus(activity,
                    AppData.getInstance().getCaregiverDelId(), reason, false,
                    isSuccess -> {
                        // The dialog closes only on success; on failure it stays open with the
                        // typed reason so the user can send again. listener is told the result in
                        // both cases.
                        if(isSuccess) {
                            AppData.getInstance().setCaregiverDelId("");
                            Util.hideKeyboardOfEditText(finalMEtReason, activity);
                            dialog.dismiss();
                        }
                        if(listener != null ){
                            listener.onLoadData(isSuccess);
                        }
                    });
        });
        // Cancel leaves the request id stored in AppData.
        cancelButton.setOnClickListener(v -> {
            Util.hideKeyboardOfEditText(finalMEtReason, activity);
            dialog.dismiss();
        });
        DialogUtil.show(dialog,activity);

    }

    public void updateCareGiverStatus(FragmentActivity activity,String requestId,String
            rejectReason,boolean isAccepted,LoadApiListener mUpdateRequestListener) {
        if(activity == null) {
            return;
        }
        // The progress indicator is always shown for this request (true below), and the result
        // arrives in updateRequestStatusCallBack.
        this.mUpdateRequestListener = mUpdateRequestListener;
        RequestPendingService service = new RequestPendingService(activity);
        service.setPendingRequestStatus(isAccepted, requestId, rejectReason,
                new CallBack(this,"updateRequestStatusCallBack"),
                true);
    }

    @SuppressWarnings("unused")
    public void updateRequestStatusCallBack(Object fromClass, Object returnedData) {
        // After the response is copied into the GeneralModel singleton, the result comes from
        // ServiceUtil.isGeneralCodeValid, which takes no argument.
        GeneralModel.getInstance().setList((GeneralModel) returnedData);
        if(mUpdateRequestListener != null){
            mUpdateRequestListener.onLoadData(ServiceUtil.isGeneralCodeValid());
        }
    }

    public void loadPatientData(final FragmentActivity activity, String patientId,
                                boolean isProgresShow,
                                LoadApiListener mLoadPatientInfoListener){
        if(activity == null) {
            return;
        }
        this.mLoadPatientInfoListener = mLoadPatientInfoListener;
        PatientCaregiversService service = new PatientCaregiversService(activity);
        // AppData.getPid() is sent as providerId and patientId as the user id;
        // loadCaregiversAccessList passes the logged-in user id from prefs.
        service.getSelectedPatientData(AppData.getPid(),patientId,
                new CallBack(this,"patientDataCallBack"),isProgresShow);
    }


    @SuppressWarnings("unused")
    public void patientDataCallBack(Object fromClass, Object returnedData) {
        CGSelectedPatientModel.getInstance().setList((CGSelectedPatientModel) returnedData);
        // When this call was started by loadCaregiversAccessList, that method's inner listener
        // runs here and checks isValidPatient on the model just set.
        if(mLoadPatientInfoListener != null){
            mLoadPatientInfoListener.onLoadData(ServiceUtil.isValidCode(CGSelectedPatientModel.getInstance().response.code));
        }
    }

    public void isHavePendingRequest(FragmentActivity activity, boolean isShowProgress,
                                     LoadApiListener mLoadPendingRequestListener) {
        if(activity == null) {
            return;
        }
        this.mLoadPendingRequestListener = mLoadPendingRequestListener;
        RequestPendingService service = new RequestPendingService(activity);
        // The listener is told only whether the response code is valid; whether any request is
        // pending must be read from RequestPendingListModel afterwards.
        service.getPendingRequestList(new CallBack(this,"pendingRequestsCallBack"),isShowProgress);
    }



    @SuppressWarnings("unused")
    public void pendingRequestsCallBack(Object fromClass, Object returnedData) {
        RequestPendingListModel.getInstance().setList((RequestPendingListModel)returnedData);
        String requestCode = ""+RequestPendingListModel.getInstance().response.code;
        if(mLoadPendingRequestListener != null){
            mLoadPendingRequestListener.onLoadData(ServiceUtil.isValidCode(
                    RequestPendingListModel.getInstance().response.code));
        }
    }

    public static void invokeAddPatCareGiver(FragmentActivity activity, String pId,
                                             PatCareGiversItemModel data,
                                             ExistingCareGiverItemModel inviteData) {
        // Clears AddCareGiverDataModel before opening the fragment so the new form does not start
        // with values from an earlier one; saveCareGiver later reads that same singleton.
        AddCareGiverDataModel.getInstance().onClear();
        BaseActivity.replaceFragment(activity,
                AddPatCaregiverFragment
                        .newInstance(pId,data,inviteData));
    }
}
