package org.lanvalio.chaaps.services;

import android.app.Activity;

import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.TrackerHistoryModel;
import org.lanvalio.chaaps.models.TrackingModel;
import org.lanvalio.chaaps.models.ccm.CCMTrackerModel;
import org.lanvalio.chaaps.util.Urls;

/**
 * Care tracking of a day and the patient's trackers. The JSON bodies come complete from the
 * callers, token and pid included.
 */
public class TrackingService extends BaseService {

    public TrackingService(Activity activity) {
        super(activity);
    }

    public void getCareTracking(String date, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getCareTracking(), DocToMeApplication.prefs.getUserToken(),
                DocToMeApplication.prefs.getPid(), date, DocToMeApplication.prefs.getUserEncounter()),
                callBack, TrackingModel.getInstance(), showProgress);
    }

    public void saveMedication(JSONObject data, CallBack callBack, boolean showProgress) {
        postWithJson(Urls.saveTracking(), data, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void getTrackersList(CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getPatientTrackers(), DocToMeApplication.prefs.getUserToken(),
                DocToMeApplication.prefs.getPid()), callBack, CCMTrackerModel.getInstance(), showProgress);
    }

    public void getTrackerHistory(String trackerId, String limit, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getTrackerHistory(), DocToMeApplication.prefs.getUserToken(),
                DocToMeApplication.prefs.getPid(), trackerId, limit), callBack,
                TrackerHistoryModel.getInstance(), showProgress);
    }

    /**
     * The edited value's id travels in the body (ptv_id), so editId is not sent apart.
     */
    public void logPatientTracker(String editId, JSONObject data, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.addPatientTracker(), DocToMeApplication.prefs.getUserToken()),
                data, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * The tracking id travels in the body (id), so editId is not sent apart.
     */
    public void saveTracking(String editId, JSONObject data, CallBack callBack, boolean showProgress) {
        postWithJson(Urls.saveTracking(), data, callBack, GeneralModel.getInstance(), showProgress);
    }
}
