/*
 * Keeps one shared instance that asks the location service for a single location fix and passes it
 * to the caller's listener. getCurrentLocation first shows a dialog if GPS is off. Then, if fine
 * or coarse permission is granted, it registers a one-shot listener and marks a request as
 * pending. When the fix arrives, the pending state is cleared and the app lock is turned on again.
 * onClearData cancels any pending request and resets the shared fields. getAvailabilityString is a
 * separate helper that turns day names into a short comma-separated label.
 */
package org.lanvalio.chaaps.fragments.providerSearch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.appBackground.LockScreen;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class LocationUtil implements ClearAllModelsListener {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static LocationUtil _instance;
    private LocationManager locationManager;
    /**
     * True from the moment a request is made until the fix arrives or onClearData runs; read by
     * isWaitingForLocation.
     */
    private boolean isWaitingForUpdate;
    /**
     * Kept so onClearData can unregister the one-shot listener if no fix has arrived.
     */
    private LocationListener pendingLocationListener;

    /**
     * Also used by the no-GPS dialog, which passes null to it when the dialog closes.
     */
    private LocationChangedListener locationChangedListener;

    public interface LocationChangedListener {
        void onLocationChanges(Location location);
    }

    public static LocationUtil getInstance() {
        if (_instance == null)
            _instance = new LocationUtil();
        return _instance;
    }

    public void getCurrentLocation(final FragmentActivity context, final SwipeRefreshLayout swipeLayout, final LocationChangedListener listener) {
        // Stored before any check so the no-GPS dialog can report to this listener even when no
        // request is made.
        locationChangedListener = listener;
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The dialog does not stop the method; if permission is granted, the request below is
        // still made.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps(context, swipeLayout);
        }
        // Without fine or coarse permission the method returns without requesting and without
        // calling the listener.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        isWaitingForUpdate = true;
        // A null looper makes the callback run on the calling thread's looper.
        locationManager.requestSingleUpdate(criteria, pendingLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Logger.log("Location Changes  " + location.toString());
                if (listener != null)
                    listener.onLocationChanges(location);
                enablePinCodeLock(context, true);
                // Clearing these makes isWaitingForLocation false and leaves onClearData nothing
                // to unregister.
                getInstance().isWaitingForUpdate = false;
                getInstance().pendingLocationListener = null;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Logger.log("Status Changed::: " + String.valueOf(status));
            }

            @Override
            public void onProviderEnabled(String provider) {
                Logger.log("Provider Enabled::: " + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Logger.log("Provider Disabled::: " + provider);
            }
        }, null);
    }

    /**
     * Saves the lock preference, then turns the lock screen on or off to match it.
     */
    public void enablePinCodeLock(FragmentActivity context, boolean enable) {
        DocToMeApplication.prefs.enableLockOutFromApp(enable);
        if (enable) {
            LockScreen.enableLock(context);
        } else {
            LockScreen.disableLock(context);
        }
    }

    private void buildAlertMessageNoGps(final FragmentActivity activity, final SwipeRefreshLayout swipeLayout) {
        // Closing the dialog sends null to the stored listener and stops the refresh spinner, so
        // listeners must handle a null location.
        DialogUtil.showInformationDialog(activity, "Location Permission", "GPS is disabled. Please enable it to search nearby Providers", dialog -> {
            if (locationChangedListener != null)
                locationChangedListener.onLocationChanges(null);
            RefreshLayoutUtil.onRefreshFinish(swipeLayout);
        });
    }

    public boolean isWaitingForLocation() {
        // True only while all three hold: a manager exists, a listener was set, and a request is
        // still waiting.
        return getInstance().locationManager != null && getInstance().locationChangedListener != null && getInstance().isWaitingForUpdate;
    }

    @Override
    public boolean onClearData() {
        if (locationManager != null && pendingLocationListener != null)
            locationManager.removeUpdates(pendingLocationListener);
        pendingLocationListener = null;
        isWaitingForUpdate = false;
        locationManager = null;
        locationChangedListener = null;
        // Always returns false after clearing.
        return false;
    }

    /**
     * Days come out in Constants.DAYS_OF_WEEK order, not list order, and the list is searched for
     * lower-case names. Each match is cut to its first three letters with the first letter
     * capitalized. If DAYS_OF_WEEK puts Monday before Friday, a list holding friday and monday
     * gives Mon, Fri. A list that ListUtil rejects gives an empty string.
     */
    public static String getAvailabilityString(ArrayList<String> list) {
        String availability = "";
        if (ListUtil.isValidList(list)) {
            for (String day : Constants.DAYS_OF_WEEK) {
                if (list.contains(day.toLowerCase())) {
                    String finalDay = TextUtils.makeFirstLetterCapital(day.substring(0, 3));
                    availability += (TextUtils.isValidValues(availability) ? ", " : "") + finalDay;
                }
            }
        }
        return availability;
    }
}
