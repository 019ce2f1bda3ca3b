package org.lanvalio.chaaps.fragments.ImportData.models;

import android.app.Activity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Urls;

/**
 * Each call formats the user token and ids into a URL template and passes a singleton model as the
 * parse target. The argument order must match the placeholders of each template.
 */
public class ImportDataService extends BaseService {

    public ImportDataService(Activity mActivity) {
        super(mActivity);
    }

    /**
     * getDevicesList using human api
     * @param patientID of user
     * @param showProgress true show progress
     * @param callBack for result
     */
    public void getDevicesList(String patientID, boolean showProgress, CallBack callBack) {
        get(String.format(Urls.getDevicesUrl(), DocToMeApplication.prefs.getUserToken(), patientID), callBack, DevicesListModel.getInstance(), showProgress);
    }

    /**
     * @param userID of user
     * @param callBack for result
     * @param showProgress true show progress
     */
    public void syncDeviceData(String userID, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.syncDeviceDataUrl(), DocToMeApplication.prefs.getUserToken(), userID), callBack, SyncDataModel.getInstance(), showProgress);
    }


    /**
     * load human api constatnts after registering to humanapi
     * @param callBack for result
     */
    public void loadHumanApiConstants(CallBack callBack) {
        // The request runs only while no app key is stored. When a key exists, nothing is
        // requested and the callback never fires, so callers must not wait on it.
        if (DocToMeApplication.prefs.getHumanApiConstant().appKey == null) {
            get(String.format(Urls.getHumanApiConstantUrl(), DocToMeApplication.prefs.getUserToken()), callBack, HumanApiConstantsModel.getInstance(), false);
        }
        // no need to load if constants are already loaded
    }

    /**
     * to get device detail using human api
     * @param source device source whose readings are loaded
     * @param patientId of user
     * @param page 1-based page number, as text
     * @param showProgress true show progress
     * @param callBack for result
     */
    public void getDeviceDetail(String source, String patientId, String page, boolean showProgress, CallBack callBack) {
        get(String.format(Urls.getDeviceDetails(), DocToMeApplication.prefs.getUserToken(), source, patientId, page), callBack, DevicesDetailModel.getInstance(), showProgress);
    }

    /**
     * to get list of hospitals related to profiders
     * @param type selected source type, e.g. "medical"
     * @param patientId of user
     * @param showProgress true show progress
     * @param callBack for result
     */
    public void loadHospitalData(String type, String patientId, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getHospitalsUrl(), DocToMeApplication.prefs.getUserToken(), patientId, type), callBack, HospitalListModel.getInstance(), showProgress);
    }
}
