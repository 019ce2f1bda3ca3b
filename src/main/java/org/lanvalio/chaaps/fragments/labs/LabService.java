/*
 * Builds lab request URLs and sends them through BaseService.get. Each call names the singleton
 * model that receives the reply and passes the caller's fetchFromServer flag unchanged.
 */
package org.lanvalio.chaaps.fragments.labs;

import android.app.Activity;

import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Urls;

public class LabService extends BaseService {
    public LabService(Activity mContext) {
        super(mContext);
    }

    /**
     * The listing URL comes fully built from the caller, page parameter included. The reply goes
     * into the completed LabsListModel instance.
     */
    public void loadLabResult(String url,CallBack callBack,boolean fetchFromServer) {
        get(url,callBack, LabsListModel.getCompletedInstance(), fetchFromServer);
    }

    public void getLabSettings(CallBack callBack, Boolean fetchFromServer) {
        // The pid is appended as an extra query parameter after the formatted token.
        String url = String.format(Urls.getLabSettingsUrl(), AppData.getUserToken());
        url += "&pid=" +AppData.getPid();
        get(url,callBack, LabSettingsModel.getInstance(), fetchFromServer);
    }
    public void getLabResultFile(String orderId,CallBack callBack, boolean fetchFromServer) {
        // The order id fills the second format slot after the token. The reply goes into the
        // OrderFileModel singleton.
        String url = String.format(Urls.getLabResultUrl(), AppData.getUserToken(),orderId);
        get(url,callBack, OrderFileModel.getInstance(), fetchFromServer);
    }
}
