/*
 * Requests provider-search data from the server: provider lists, recent providers, specialities,
 * the patient's past practice locations and specialities, and posting a chosen provider as recent.
 * Each method fills a Urls template with String.format, using the user token and pid from
 * DocToMeApplication.prefs (the practice lookups take the pid from AppData instead). It then hands
 * the URL, the caller's CallBack, a model singleton and the progress-dialog flag to BaseService's
 * get or postWithJson. The class keeps no state of its own, so its methods can be called in any
 * order.
 */
package org.lanvalio.chaaps.fragments.providerSearch.services;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.providerSearch.models.PracticeLocListModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.PracticeSpecialityListModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.ProviderSearchModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.RecentProvidersModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SearchedProviderModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SpecialityListModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;

public class ProviderSearchService extends BaseService {

    public ProviderSearchService(Activity mActivity) {
        super(mActivity);
    }

    public void getProvidersList(String strLimit, String searchKey, String latitude,
                                 String longitude, CallBack callback,
                                 boolean isShowProgressDialog) {
        // A missing or invalid limit falls back to "50", so the URL never gets an empty limit
        // slot.
        if (!TextUtils.isValidValues(strLimit)) {
            // The format arguments are positional: token, pid, latitude, longitude, limit, search
            // key. Their order must match the placeholders in the provider search URL template.
            strLimit = "50";
        }
        get(String.format(Urls.getProviderSearchUrl(),
                DocToMeApplication.prefs.getUserToken(),
                DocToMeApplication.prefs.getPid(), latitude, longitude,
                strLimit, searchKey), callback,
                ProviderSearchModel.getInstance(), isShowProgressDialog);
    }

    /**
     * Same as getProvidersList but without location, limit or search key; only the token and pid
     * fill the template.
     */
    public void getOnlyProvidersList(CallBack callback,
                                     boolean isShowProgressDialog) {
        get(String.format(Urls.searchOnlyProviderUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid()), callback,
                ProviderSearchModel.getInstance(), isShowProgressDialog);
    }

    public void getRecentProviders(CallBack callback, boolean isShowProgressDialog) {
        get(String.format(Urls.getRecentProviderUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid()), callback, RecentProvidersModel.getInstance(), isShowProgressDialog);
    }

    /**
     * Only the token is formatted in, so the speciality list is not scoped by pid.
     */
    public void getProvidersSpeciality(CallBack callback,
                                       boolean isShowProgressDialog) {
        get(String.format(Urls.getProviderSpecialityUrl(),
                DocToMeApplication.prefs.getUserToken()), callback,
                SpecialityListModel.getInstance(), isShowProgressDialog);
    }

    /**
     * loads patients previous used practice locations
     */
    public void loadPracticeLocations(CallBack callBack,
                                      boolean isShowProgressDialog) {
        get(String.format(Urls.getPatPracticeLocUrl(), AppData.getPid(),
                DocToMeApplication.prefs.getUserToken()), callBack, PracticeLocListModel.getInstance(), isShowProgressDialog);
    }

    /**
     * loads patients previous used practice specialities
     */
    public void loadPracticeSpeciality(CallBack callBack,
                                       boolean isShowProgressDialog) {
        get(String.format(Urls.getPatPracticeSpecialityUrl(), AppData.getPid(),
                DocToMeApplication.prefs.getUserToken()), callBack, PracticeSpecialityListModel.getInstance(), isShowProgressDialog);
    }

    /**
     * post provider detail to server
     */
    public void postRecentProvider(SearchedProviderModel providerModel, CallBack callBack,
                                   boolean isShowProgressDialog) {

        // Body of the recent-provider post, sent as JSON rather than form fields.
        JSONObject paramObj = new JSONObject();

        // If any put fails, the exception is only logged and the post below still goes out with
        // whatever keys were added before the failure.
        try {
            paramObj.put("pid", DocToMeApplication.prefs.getPid());
            // user_id carries the provider's id, not the patient's; the patient is identified by
            // pid.
            paramObj.put("user_id", providerModel.getId());

            Gson gson = new Gson();
            // Gson serializes the whole provider model to a string, so provider_data travels as a
            // JSON string nested inside the object, not as a nested object.
            String jsonString = gson.toJson(providerModel);
            paramObj.put("provider_data", jsonString);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The reply is handed to the callback along with the GeneralModel singleton, since only a
        // status is expected back.
        postWithJson(String.format(Urls.getRecentProviderPostUrl(), DocToMeApplication.prefs.getUserToken()), paramObj, callBack, GeneralModel.getInstance(), isShowProgressDialog);

    }
}
