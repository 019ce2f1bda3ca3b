/*
 * Fetches tutorial metadata for the dashboard by formatting the current user token into the
 * tutorials URL and handing the request, with the shared TutorialMetaModel, to BaseService.get.
 */
package org.lanvalio.chaaps.fragments.dashboard.util;

import android.app.Activity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Urls;

public class DashboardServices extends BaseService {
    public DashboardServices(Activity act) {
        super(act);
    }

    public void getTutorialsMeta(CallBack callBack, boolean showLoader) {
        get(String.format(Urls.getDashboardTutorialsMetaUrl(), DocToMeApplication.prefs.getUserToken()),
                callBack, TutorialMetaModel.getInstance(), showLoader);
    }
}
