package org.lanvalio.chaaps.fragments.providerSearch;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.util.DialogUtil;

/**
 * Checks that location services are on. If they are off, it asks the user to open the location
 * settings and reports the outcome when the settings screen returns.
 */
public class GpsStatusDetector {
    private static final int REQUEST_CODE_GPS = 1001;

    private final FragmentActivity mActivity;
    private final GpsStatusDetectorCallBack mCallBack;

    public interface GpsStatusDetectorCallBack {
        void onGpsSettingStatus(boolean isGpsOn);

        void onGpsAlertCanceledByUser();
    }

    public GpsStatusDetector(FragmentActivity activity, GpsStatusDetectorCallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;
    }

    private boolean isGpsOn() {
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public void checkGpsStatus() {
        if (mActivity == null || mCallBack == null) {
            return;
        }
        if (isGpsOn()) {
            mCallBack.onGpsSettingStatus(true);
            return;
        }
        DialogUtil.showConformationDialog(mActivity, "Location Service", "Location service is off. Turn it on in Settings?", i -> {
            if (DialogUtil.isAccept(i)) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started from the fragment when the callback is one, so its onActivityResult gets
                // the result and passes it to checkOnActivityResult.
                if (mCallBack instanceof Fragment) {
                    ((Fragment) mCallBack).startActivityForResult(intent, REQUEST_CODE_GPS);
                } else {
                    mActivity.startActivityForResult(intent, REQUEST_CODE_GPS);
                }
            } else {
                mCallBack.onGpsAlertCanceledByUser();
            }
        });
    }

    /**
     * The settings screen returns no result code, so the provider state is read again.
     */
    public void checkOnActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_CODE_GPS && mCallBack != null) {
            mCallBack.onGpsSettingStatus(isGpsOn());
        }
    }
}
