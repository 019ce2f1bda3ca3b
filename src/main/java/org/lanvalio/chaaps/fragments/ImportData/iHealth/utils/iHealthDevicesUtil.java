/*
 * Shared helper for the device screens: it maps Bluetooth scan records to device type codes and
 * icons, authorises the device SDK with a certificate asset, and forwards link and saved-device
 * requests to iHealthDevicesService. Responses that come back through CallBack reach this
 * singleton's public callback methods. Each of those first copies the response into the shared
 * model, then notifies the listener that the starting call stored in a field. Static helpers also
 * build tracker reading items and remove pending MAC lookups for connected devices.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.utils;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import androidx.fragment.app.FragmentActivity;

import com.ihealth.communication.manager.iHealthDevicesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.interfaces.iHealthDeviceLinkCheckListener;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.DeviceCharacteristicModel;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.PatientSavedDevicesModel;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.services.iHealthDevicesService;
import org.lanvalio.chaaps.listeners.LoadApiListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.appBackground.LockScreen;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class iHealthDevicesUtil {
    /**
     * Created lazily on the first getInstance call and reused afterwards, so the listener fields
     * below are shared by every caller.
     */
    private static iHealthDevicesUtil _instance;
    /**
     * Compared against the upper-cased first advertised service UUID in getTypeFromUuid.
     */
    public static final String BP3L_SERVICE_UUID = "636F6D2E-6A69-7561-6E2E-425056323400";
    public static final String PO3M_SERVICE_UUID = "636F6D2E-6A69-7561-6E2E-504F56313100";
    public static final String WEIGHT_SCALE_SERVICE_UUID = "636F6D2E-6A69-7561-6E2E-425753563031";
    /**
     * Asset file names; getAppCertificate picks one of them depending on which app is running.
     */
    public static final String PATIENT_APP_CERTIFICATE = "org_lanvalio_carecinch_android.pem";
    public static final String CHAAP_APP_CERTIFICATE = "org_lanvalio_chaaps_android.pem";

    public static iHealthDevicesUtil getInstance() {
        if (_instance == null) {
            _instance = new iHealthDevicesUtil();
        }

        return _instance;
    }

    public static String getDeviceNameFromUuid(ScanRecord scanRecord) {
        String deviceName = "";

        if (scanRecord != null) {
            // Only the first advertised service UUID is used. When that UUID is not a known one,
            // the result is "" and not the advertised name; the advertised name is used only when
            // no UUIDs are present.
            if (ListUtil.isValidList(scanRecord.getServiceUuids()) && scanRecord.getServiceUuids().get(0) != null
                    && scanRecord.getServiceUuids().get(0).getUuid() != null)
                deviceName = getTypeFromUuid(scanRecord.getServiceUuids().get(0).getUuid().toString());
            else deviceName = scanRecord.getDeviceName();
        }

        return deviceName;
    }

    private static String getTypeFromUuid(String uuidStr) {
        if (TextUtils.isValidValues(uuidStr)) {
            // Upper-cased because UUID.toString gives lowercase hex while the constants are
            // uppercase; a match on PO3M_SERVICE_UUID, for example, returns "PO3".
            switch (uuidStr.toUpperCase()) {
                case WEIGHT_SCALE_SERVICE_UUID:
                    return "HS4";
                case PO3M_SERVICE_UUID:
                    return "PO3";
                case BP3L_SERVICE_UUID:
                    return "BP3L";
            }
        }

        return "";
    }

    public static int getImageForDeviceType(String type) {
        // "PO3" from scan records and "PO3M" share one icon; any other type gets the default icon.
        switch (type) {
            case "HS4":
                return R.drawable.icon_device_hs4;
            case "BP3L":
                return R.drawable.icon_device_bp3l;
            case "PO3":
            case "PO3M":
                return R.drawable.icon_device_po3m;
            case "BG5":
                return R.drawable.icon_device_bg5;
        }

        return R.drawable.icon_device_default;
    }

    public boolean iHealthRegisterSdk(FragmentActivity context) {
        if (context == null) return false;
        boolean auth = false;

        try {
            // The certificate is read fully into memory and passed to sdkAuthWithLicense. The
            // method returns false when context is null or an IOException occurs, otherwise
            // whatever the SDK reports.
            InputStream cer = context.getAssets().open(getAppCertificate(context));
            byte[] licenseByte = new byte[cer.available()];
            cer.read(licenseByte);
            cer.close();
            auth = iHealthDevicesManager.getInstance().sdkAuthWithLicense(licenseByte);
        } catch (IOException e) {
            Logger.logException(e);
        }

        return auth;
    }

    /**
     * Each holds the listener of the most recent call to updateDevicePatientLink or
     * loadPatientDevices, read when the matching callback fires.
     */
    private LoadApiListener updateLinkPatientListener, patientDevicesListener;

    private String getAppCertificate(FragmentActivity context) {
        // A null context falls through to the patient app certificate.
        if (context != null && Util.isNotPatApp(context)) return CHAAP_APP_CERTIFICATE;

        return PATIENT_APP_CERTIFICATE;
    }

    public void checkLinkedPatient(FragmentActivity context, String mac, boolean showProgress,
                                   iHealthDeviceLinkCheckListener listener) {
        // Returns without calling the listener when context is null or the MAC is not a valid
        // value.
        if (context == null || !TextUtils.isValidValues(mac)) return;

        iHealthDevicesService service = new iHealthDevicesService(context);
        service.checkLinkedPatientFromMac(mac, showProgress, listener);
    }

    public void updateDevicePatientLink(FragmentActivity context, String mac, String deviceName, String pid,
                                        boolean showProgress, LoadApiListener listener) {
        if (context == null || !TextUtils.isValidValues(mac)) return;

        updateLinkPatientListener = listener;
        iHealthDevicesService service = new iHealthDevicesService(context);
        service.updateDeviceToPatientLink(mac, deviceName, pid,
                new CallBack(this, "updatePatientLinkCallback"), showProgress);
    }

    /**
     * result is copied into the shared GeneralModel first, so the listener's result reflects
     * this response.
     */
    public void updatePatientLinkCallback(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);

        // The listener is told whether the general response code is valid, and is called whatever
        // that code is.
        if (updateLinkPatientListener != null)
            updateLinkPatientListener.onLoadData(ServiceUtil.isGeneralCodeValid());
    }

    public void enablePinCodeLock(FragmentActivity context, boolean enable) {
        // The preference is saved first, then the lock screen is switched on or off to match.
        DocToMeApplication.prefs.enableLockOutFromApp(enable);
        if (enable) LockScreen.enableLock(context);
        else LockScreen.disableLock(context);
    }

    public void loadPatientDevices(FragmentActivity context, boolean showProgress,
                                   LoadApiListener listener) {
        if (context == null) return;
        patientDevicesListener = listener;
        iHealthDevicesService service = new iHealthDevicesService(context);
        service.getPatientDevices(new CallBack(this, "patientDevicesCallback"), showProgress);
    }

    public void patientDevicesCallback(Object sender, Object result) {
        // The shared instance takes the new response before its code is checked.
        PatientSavedDevicesModel.getInstance().setList((PatientSavedDevicesModel) result);

        // On an invalid response code the listener is not called at all; otherwise it receives
        // whether the loaded data is valid.
        if (ServiceUtil.isValidCode(PatientSavedDevicesModel.getInstance().response.code) &&
                patientDevicesListener != null)
            patientDevicesListener.onLoadData(PatientSavedDevicesModel.getInstance().isValidData());
    }

    public static void addTrackerItem(JSONArray trackerItems, String value, String unit, String title) {
        JSONArray new_array = (trackerItems != null) ? trackerItems : new JSONArray();

        try {
            // Only value and title are checked; unit may be anything. For example, value "120",
            // unit "mmHg" and title "Systolic" add
            // {"title":"Systolic","value":"120","unit":"mmHg"}.
            if (TextUtils.isValidValues(value, title)) {
                JSONObject new_item = new JSONObject();

                new_item.put("title", title);
                new_item.put("value", value);
                new_item.put("unit", unit);
                new_array.put(new_item);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void removeLinkedPatCallbacks(HashSet<DeviceCharacteristicModel> connectedDevices) {
        // Each connected device's MAC matches the value that checkLinkedPatientFromMac passed with
        // its lookup request.
        if (ListUtil.isValidList(connectedDevices))
            connectedDevices.stream().forEach(item ->
                    ServiceUtil.getInstance().removeServiceCalls(item.getDeviceMac()));
    }
}
