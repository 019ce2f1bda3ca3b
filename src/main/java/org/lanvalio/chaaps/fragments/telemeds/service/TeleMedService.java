/*
 * Fetches the telemedicine visit list by filling the Urls.getTelemedList template with the user
 * token, patientId, user_id and duration, in that order, so patientId comes before user_id despite
 * the parameter order. BaseService.get then receives the shared TeleMedListModel together with the
 * callback and the progress flag.
 */
package org.lanvalio.chaaps.fragments.telemeds.service;

import android.app.Activity;

import org.lanvalio.chaaps.fragments.telemeds.model.TeleMedListModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Urls;

public class TeleMedService extends BaseService {

    public TeleMedService(Activity mActivity) {
        super(mActivity);
    }
    public void getTelemedList(String user_id, String patientId, String duration, CallBack callBack, boolean displayProgress){
        get(String.format(Urls.getTelemedList(), AppData.getUserToken(),patientId, user_id, duration), callBack, TeleMedListModel.getInstance(), displayProgress);
    }

}
