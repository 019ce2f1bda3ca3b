/*
 * Fetches the current user's pending caregiver requests and approves or rejects one of them,
 * through BaseService's get and postWithJson, with every URL filled with AppData's user token.
 */
package org.lanvalio.chaaps.fragments.Caregivers.services;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.Caregivers.models.RequestPendingListModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;

public class RequestPendingService extends BaseService {

    public RequestPendingService(Activity activity) {
        super(activity);
    }

    public void getPendingRequestList(CallBack callBack, boolean isShowProgress){
        String url = String.format(Urls.getPendingCareGiverRequestUrl(),AppData.getUserToken());
        get(url, callBack, RequestPendingListModel.getInstance(), isShowProgress);
    }

    public void setPendingRequestStatus(boolean isApproved,String requestId,
                                        String reason,
                                        CallBack callBack, boolean isShowProgress){

        JSONObject postJson = new JSONObject();
        try {
            // reject_reason is sent only when a valid reason is given. It does not depend on
            // isApproved, so an approval that is passed a reason still carries it.
            if(TextUtils.isValidValues(reason)){
                postJson.put("reject_reason",reason);
            }
            postJson.put("request_id",requestId);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // The reject URL is the default and is replaced only when isApproved is true; both paths
        // post the same body and parse the reply into GeneralModel.
        String url = String.format(Urls.getRejectCareGiverUrl(),AppData.getUserToken());
        if(isApproved){
            url = String.format(Urls.getApprovedCareGiverUrl(),AppData.getUserToken());
        }
        postWithJson(url, postJson, callBack, GeneralModel.getInstance(), isShowProgress);
    }
}
