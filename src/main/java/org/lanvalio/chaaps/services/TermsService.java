/*
 * Fetches the terms and conditions for one audience and records the user's acceptance, handing
 * each request to BaseService's get or post with a shared model instance for the reply and the
 * caller's progress flag.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.TermsAndConditionModel;
import org.lanvalio.chaaps.util.Urls;

public class TermsService extends BaseService {

    public TermsService(Activity activity) {
        super(activity);
    }

    /**
     * type is the audience of the documents, e.g. "patient".
     */
    public void getTermsAndService(String type, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getTermsAndConditions(), type), callBack,
                TermsAndConditionModel.getInstance(), showProgress);
    }

    /**
     * accept is "1" to accept.
     */
    public void acceptTermsAndConditions(String accept, CallBack callBack, boolean showProgress) {
        // The token is read from the saved preferences at call time and sent with the caller's
        // accept value unchanged, e.g. "1".
        HashMap<String, String> params = new HashMap<>();
        params.put("token", DocToMeApplication.prefs.getUserToken());
        params.put("accept", accept);
        post(Urls.acceptTermsAndConditions(), params, callBack, GeneralModel.getInstance(), showProgress);
    }
}
