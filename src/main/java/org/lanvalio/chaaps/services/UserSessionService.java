/*
 * Lists the current user's sessions and ends one or all of them, each call a GET whose URL is
 * filled from a Urls template with the saved user token first. Both logouts share one template,
 * told apart by a flag: "0" with one session's token, "1" with an empty token.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UsersSessionModel;
import org.lanvalio.chaaps.util.Urls;

/**
 * The user's sessions on all devices, and logging them out.
 */
public class UserSessionService extends BaseService {

    public UserSessionService(Activity activity) {
        super(activity);
    }

    public void getUserSessions(CallBack callBack, boolean showProgress) {
        get(String.format(Urls.usersSessionsUrl(), DocToMeApplication.prefs.getUserToken()),
                callBack, UsersSessionModel.getInstance(), showProgress);
    }

    /**
     * sessionToken is the token of the session to end.
     */
    public void logoutSingleUser(String sessionToken, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.usersSessionsLogoutUrl(), DocToMeApplication.prefs.getUserToken(),
                "0", sessionToken), callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Same template as logoutSingleUser, with flag "1" and "" where a session token would go.
     */
    public void logoutAllUsers(CallBack callBack, boolean showProgress) {
        get(String.format(Urls.usersSessionsLogoutUrl(), DocToMeApplication.prefs.getUserToken(),
                "1", ""), callBack, GeneralModel.getInstance(), showProgress);
    }
}
