/*
 * Builds the caregiver requests for the current user and sends them through BaseService's get or
 * postWithJson, handing each response to a model singleton and a CallBack. Each URL comes from a
 * Urls template filled by String.format, with AppData's user token always as the first argument
 * and ids or encoded query values after it. The GET calls fetch the caregiver list, the access
 * list, the meta list, the existing-caregiver lookup and the selected patient's data. The POST
 * calls send a JSON body to delete or save a caregiver and parse the reply into GeneralModel.
 * saveCareGiver reads the shared AddCareGiverDataModel, so that model must be filled before it is
 * called.
 */
package org.lanvalio.chaaps.fragments.Caregivers.services;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.Caregivers.models.AddCareGiverDataModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CGSelectedPatientModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverMetaModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.ExistingCareGiverListModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.PatCaregiversListModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;

public class PatientCaregiversService extends BaseService {

    public PatientCaregiversService(Activity activity) {
        super(activity);
    }

    public void getCaregiversList(CallBack callBack, boolean isShowProgress) {
        // The patient id comes from AppData rather than from a parameter, so the list is always
        // for the patient currently stored there.
        String url = String.format(Urls.getPatCaregiversListUrl(), AppData.getUserToken(), AppData.getPid());
        get(url, callBack, PatCaregiversListModel.getInstance(), isShowProgress);
    }

    public void getCaregiversAccessList(String id, CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.getCaregiversAccessListUrl(), AppData.getUserToken(), id);
        get(url, callBack, CareGiverAccessListModel.getInstance(), isShowProgress);
    }

    public void deleteCaregiver(String requestId, CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.getPatCaregiversDeleteUrl(),AppData.getUserToken());
        JSONObject postJson = new JSONObject();
        // If put fails, the exception is only logged and the request is still posted with whatever
        // the body holds by then.
        try {
            postJson.put("request_id", requestId);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        postWithJson(url, postJson, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    public void saveCareGiver(CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.getAddCaregiversAccessListUrl(),AppData.getUserToken());

        JSONObject postJson = new JSONObject();
        try {
            // Every field except pid is read from the AddCareGiverDataModel singleton. Relation
            // and state are sent as their titles, and access_right carries whatever
            // getAccessListJson returns.
            postJson.put("pid",AppData.getPid());
            postJson.put("fname",AddCareGiverDataModel.getInstance().getFirstName());
            postJson.put("lname",AddCareGiverDataModel.getInstance().getLastName());
            postJson.put("email",AddCareGiverDataModel.getInstance().getEmail());
            postJson.put("phone",AddCareGiverDataModel.getInstance().getPhone());
            postJson.put("relation",AddCareGiverDataModel.getInstance().getRelationTitle());
            postJson.put("street",AddCareGiverDataModel.getInstance().getAddress());
            postJson.put("city",AddCareGiverDataModel.getInstance().getCity());
            postJson.put("state",AddCareGiverDataModel.getInstance().getStateTitle());
            postJson.put("access_right",AddCareGiverDataModel.getInstance().getAccessListJson());
            // id is added only when the model holds a valid value, so without one the body has no
            // id key at all.
            if(TextUtils.isValidValues(AddCareGiverDataModel.getInstance().id)){
                postJson.put("id",AddCareGiverDataModel.getInstance().id);
            }
        } catch (Exception e) {
            // This catch takes any exception, not just JSONException, because the model getters
            // also run inside the try; the post below runs either way.
            Logger.logException(e);
        }
        postWithJson(url,postJson,callBack, GeneralModel.getInstance(), isShowProgress);

    }

    public void checkEmailExisting(String fName, String lName, String emailAddress,
                                          String phone,
                                          CallBack callBack, boolean isShowProgress) {
        // Names, email and phone are URL-encoded before they go into the URL.
        fName = encodeUrlString(fName);
        lName = encodeUrlString(lName);
        emailAddress = encodeUrlString(emailAddress);
        phone = encodeUrlString(phone);
        // The placeholders are filled in the order token, first name, last name, email, phone, so
        // the URL template must use that same order.
        String url = String.format(Urls.getCheckExistingCaregiversUrl(),AppData.getUserToken(),fName,lName,emailAddress,phone);
        get(url, callBack, ExistingCareGiverListModel.getInstance(), isShowProgress);
    }

    public void getCaregiversMetaList(String providerId, CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.getCaregiversMetaListUrl(),AppData.getUserToken(),providerId);
        get(url, callBack, CareGiverMetaModel.getInstance(), isShowProgress);
    }

    public void getSelectedPatientData(String providerId, String userId,
                                       CallBack callBack, boolean isShowProgress) {
        // providerId and userId follow the token in that order; CareGiversUtil.loadPatientData
        // passes AppData.getPid() as providerId.
        String url = String.format(Urls.getSelectedPatientDataUrl(),AppData.getUserToken(),providerId,userId);
        get(url, callBack, CGSelectedPatientModel.getInstance(), isShowProgress);
    }
}
