/*
 * Builds the screening endpoint URLs and hands each request to BaseService's get or postWithFile,
 * together with the singleton model instance for that reply. Each URL is a String.format template
 * from Urls, filled with the user token and, for most calls, the pid and encounter from
 * DocToMeApplication.prefs. Argument order must match each template's placeholders. Results reach
 * callers only through the CallBack passed in.
 */
package org.lanvalio.chaaps.fragments.screening;

import android.app.Activity;

import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Urls;

public class ScreeningService extends BaseService {
    public ScreeningService(Activity context) {
        super(context);
    }


    public void getScreeningList(CallBack callBack, boolean showProgress) {
        // The last two slots get "" and "patient", in that order.
        String url = String.format(Urls.getScreeningListUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid(), DocToMeApplication.prefs.getUserEncounter(), "", "patient");
        get(url, callBack, ScreeningListModel.getInstance(), showProgress);
    }


    public void getScreeningViewList(String type, CallBack callBack, boolean showProgress) {
        // Shares the details template with the next two methods. Here the fourth slot is "" and
        // the requested type goes last.
        String url = String.format(Urls.getScreeningDetailsUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid(), DocToMeApplication.prefs.getUserEncounter(), "", type);
        get(url, callBack, ScreeningViewModel.getInstance(), showProgress);
    }

    public void getScreeningHistoryList(String screening_id, CallBack callBack,
                                        boolean showProgress) {
        // Same template, but screening_id fills the fourth slot and the last slot is "".
        String url = String.format(Urls.getScreeningDetailsUrl(), DocToMeApplication.prefs.getUserToken(),
                DocToMeApplication.prefs.getPid(), DocToMeApplication.prefs.getUserEncounter(), screening_id, "");
        get(url, callBack, ScreeningHistoryModel.getInstance(), showProgress);
    }

    public void getScreeningDetails(String pid, String encounter,
                                    String screening_id, CallBack callBack,
                                    boolean showProgress) {
        // Uses the caller's pid and encounter instead of the stored ones, and puts screening_id in
        // the last slot.
        String url = String.format(Urls.getScreeningDetailsUrl(),
                DocToMeApplication.prefs.getUserToken(), pid, encounter, "", screening_id);
        get(url, callBack, ScreeningDetailModel.getInstance(), showProgress);
    }

    public void getScreeningTypes(CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getScreeningTypesUrl(), DocToMeApplication.prefs.getUserToken());
        get(url, callBack, ScreeningTypeModel.getInstance(), showProgress);
    }

    public void getScreeningForms(String screening_id, CallBack callBack, boolean showProgress) {
        // This template takes only token, encounter and screening_id; no pid is passed.
        String url = String.format(Urls.getScreeningFormUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getUserEncounter(), screening_id);
        get(url, callBack, ScreeningFormModel.getInstance(), showProgress);
    }

    public void saveScreenFormData(HashMap<String, Object> params, CallBack callBack, boolean showProgress) {
        // Sends the parameter map as a POST; the reply is paired with the shared GeneralModel
        // instance.
        postWithFile(Urls.saveScreeningFormUrl(), params, callBack, GeneralModel.getInstance(), showProgress);
    }
}
