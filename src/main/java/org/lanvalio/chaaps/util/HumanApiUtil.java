/*
 * Holds the request and result codes for the Human API connect flow and builds the Bundle of
 * launch parameters from values read from DocToMeApplication.prefs.
 */
package org.lanvalio.chaaps.util;

import android.os.Bundle;

import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;

public class HumanApiUtil {
    /**
     * -1 and 0 match the values of Android's Activity.RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;
    public static final int HUMANAPI_AUTH = 2; // request to connect human api

    public static Bundle getConnectBundle(String source) {
        Bundle bundle = new Bundle();
        bundle.putString("client_id", DocToMeApplication.prefs.getHumanApiConstant().clientId + "");
        // The auth URL template gets the user token and then the patient UUID, so its placeholders
        // must take them in that order.
        bundle.putString("auth_url", String.format(Urls.getHumanApiAuthUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPatientUUID()));
        bundle.putString("client_user_id", DocToMeApplication.prefs.getPatientUUID() + "");
        bundle.putString("language", "en");
        HashMap<String, String> options = new HashMap<>();
        options.put("mode", source);
        bundle.putSerializable("options", options);
        // public_token is added only when a stored token exists; otherwise the key is absent from
        // the bundle.
        if(!DocToMeApplication.prefs.getHumanApiToken().isEmpty())
            bundle.putString("public_token", DocToMeApplication.prefs.getHumanApiToken() + "");
        return bundle;
    }

}
