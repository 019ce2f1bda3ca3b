/*
 * Wraps the backend calls for device-to-patient links: finding which patient a device MAC is
 * linked to, saving a link, posting tracker readings and loading the current patient's saved
 * devices. Each URL is built by formatting a Urls template with the user token and, where needed,
 * the MAC or patient id. The MAC lookup runs its own string request and reports through an
 * iHealthDeviceLinkCheckListener. The other three hand a JSON or GET request to BaseService,
 * together with a CallBack and a shared model instance for the response.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.services;

import android.app.Activity;

import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.interfaces.iHealthDeviceLinkCheckListener;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.PatientSavedDevicesModel;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.iHealthLinkedPatToDeviceModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.GsonUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.volley.ServiceResponseAsStringListener;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class iHealthDevicesService extends BaseService {
    /**
     * Kept so the progress dialog can be shown on this Activity; it is checked for null before
     * that.
     */
    private final Activity context;

    public iHealthDevicesService(Activity context) {
        super(context);
        this.context = context;
    }

    public void checkLinkedPatientFromMac(String mac, boolean showProgress, iHealthDeviceLinkCheckListener listener) {
        // Only this lookup URL is passed through getTimeZoneOffSet; the template is filled with
        // the token first, then the MAC.
        String url = BaseService.getTimeZoneOffSet(String.format(Urls.getLinkedPatientToMacUrl(), AppData.getUserToken(), mac));
        Logger.log("checkLinkedPatientFromMac::: " + url);
        if (context != null && showProgress) ServiceProgressDialog.showDialog(context);
        // The MAC is also the second argument here; removeLinkedPatCallbacks in iHealthDevicesUtil
        // passes connected device MACs to removeServiceCalls.
        ServiceUtil.getInstance().callServiceAsString(url, mac, new ServiceResponseAsStringListener() {
            @Override
            public void setSuccessResult(String result) {
                Logger.log("checkLinkedPatientFromMac Response::: \n" + result);

                // An empty body, a parse failure and an error response all end in
                // deviceLinked(null), so a non-null listener is called once per response with
                // either the linked data or null.
                if (TextUtils.isValidValues(result)) {
                    try {
                        iHealthLinkedPatToDeviceModel data = GsonUtil.getGson().fromJson(result, iHealthLinkedPatToDeviceModel.class);
                        if (listener != null) listener.deviceLinked(data.getData());
                    } catch (Exception e) {
                        Logger.logException(e);
                        if (listener != null) listener.deviceLinked(null);
                    }
                } else
                    if (listener != null) listener.deviceLinked(null);

                // Dismissed after the listener has run, and only when showProgress was set,
                // matching the show call above.
                if (showProgress) ServiceProgressDialog.dismissDialog();
            }

            @Override
            public void setErrorResult(String errorResult) {
                Logger.log("checkLinkedPatientFromMac Response::: ERROR::\n" + errorResult);
                if (listener != null) listener.deviceLinked(null);
                if (showProgress) ServiceProgressDialog.dismissDialog();
            }
        });
    }

    public void updateDeviceToPatientLink(String mac, String deviceName, String pid,
                                          CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getUpdateDeviceLinkToPatientUrl(), AppData.getUserToken());

        JSONObject params = new JSONObject();

        // A failing put is only logged; the request is still sent with whatever keys were added
        // before it.
        try {
            params.put("pid", pid);
            params.put("device_mac", mac);
            params.put("device_name", deviceName);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // GeneralModel.getInstance() is the response model, which updatePatientLinkCallback in
        // iHealthDevicesUtil later reads through setList.
        postWithJson(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void logTrackers(JSONObject trackers, boolean showProgress, CallBack callBack) {
        String url = String.format(Urls.logTrackers(), AppData.getUserToken());

        postWithJson(url, trackers, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void getPatientDevices(CallBack callBack, boolean showProgress) {
        // The patient id comes from AppData rather than a parameter, so this always loads the
        // current patient's devices.
        String url = String.format(Urls.loadPatientDevicesUrl(), AppData.getUserToken(), AppData.getPid());

        get(url, callBack, PatientSavedDevicesModel.getInstance(), showProgress);
    }
}
