/*
 * Checks, requests and explains Android runtime permissions for activities, with results reported
 * back through request codes 12 and 15 and two small listener interfaces. The enum values go
 * through getPermissionByDirection to manifest strings; checkPermission then either calls the
 * listener at once or starts a request or a settings prompt. Process-wide state lives in static
 * fields: the Bluetooth listener, the set of permissions already asked for, and the shared denial
 * suffix. The checkIhealth methods chain checkPermission calls, so each later check runs only if
 * the one before it reported a grant on the same thread. Bluetooth scan, connect and advertise are
 * only requested on API 31 (S) and above.
 */
package org.lanvalio.chaaps.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.lanvalio.chaaps.activities.DocToMeApplication;

public class PermissionUtil {
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_AUDIO_SETTINGS = Manifest.permission.MODIFY_AUDIO_SETTINGS;
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_INTERNET = Manifest.permission.INTERNET;
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_ACCESS_WIFI_STATE = Manifest.permission.ACCESS_WIFI_STATE;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    public static final String PERMISSION_BLUETOOTH_ADMIN = Manifest.permission.BLUETOOTH_ADMIN;
    public static final String PERMISSION_BLUETOOTH = Manifest.permission.BLUETOOTH;

    public static final String PERMISSION_BT_SCAN = Manifest.permission.BLUETOOTH_SCAN;
    public static final String PERMISSION_BT_CONNECT = Manifest.permission.BLUETOOTH_CONNECT;

    public static final String PERMISSION_BT_PRIVILEGED = Manifest.permission.BLUETOOTH_PRIVILEGED;

    public static final String PERMISSION_BT_ADVERTISE = Manifest.permission.BLUETOOTH_ADVERTISE;

    /**
     * Request codes passed to requestPermissions: 12 for the general batch and for re-asks, 15 for
     * the Bluetooth batch. Code that reads the results can tell the batches apart only because the
     * two values differ.
     */
    public static final int CALLING_PERMISSIONS_CALL_BACK = 12;
    public static final int BLUETOOTH_PERMISSION_CALL_BACK = 15;

    /**
     * Set by showBluetoothPermissions on API 31 and above, replacing any earlier listener; because
     * it is static, one value is shared by the whole process.
     */
    public static BluetoothPermissionListener mBluetoothPermissionListener;

    /**
     * Permissions already requested through checkPermission in this process.
     */
    private static final Set<String> sRequestedPermissions = new HashSet<>();

    /**
     * Suffix added to every message from getPermissionDeniedMsg; because it is public and mutable,
     * changing it changes all of those messages.
     */
    public static String permissionDeniedMsg = " is denied, give permission in settings";


    /**
     * BLUETOOTH_ADVERTISE and BLUETOOTH_CONNECT have no case of their own in
     * getPermissionByDirection or in getPermissionDeniedMsg, so both fall to the defaults there.
     */
    public enum Permissions {
        ACCESS_COARSE_LOCATION,
        ACCESS_FINE_LOCATION,
        ACCESS_WIFI_STATE,
        CALL_PHONE,
        CAMERA,
        INTERNET,
        MODIFY_AUDIO_SETTINGS,
        READ_EXTERNAL_STORAGE,
        READ_PHONE_STATE,
        RECORD_AUDIO,
        WRITE_EXTERNAL_STORAGE,
        BLUETOOTH,
        BLUETOOTH_ADMIN,
        BLUETOOTH_SCAN,
        BLUETOOTH_ADVERTISE,
        BLUETOOTH_CONNECT

    }

    /**
     * Builds a human-readable label plus the shared suffix, e.g. CAMERA gives "Camera permission
     * is denied, give permission in settings". A null argument, BLUETOOTH_ADVERTISE and
     * BLUETOOTH_CONNECT all get the bare "Permission", with no suffix.
     */
    public static String getPermissionDeniedMsg(Permissions permission) {

        if (permission != null) {
            switch (permission) {
                case CAMERA:
                    return "Camera permission" + permissionDeniedMsg;
                case MODIFY_AUDIO_SETTINGS:
                    return "Audio access permission" + permissionDeniedMsg;
                case RECORD_AUDIO:
                    return "Microphone permission" + permissionDeniedMsg;
                case BLUETOOTH:
                case BLUETOOTH_ADMIN:
                    return "Bluetooth permission" + permissionDeniedMsg;
                case INTERNET:
                    return "Internet permission" + permissionDeniedMsg;
                case READ_PHONE_STATE:
                    return "Phone permission" + permissionDeniedMsg;
                case WRITE_EXTERNAL_STORAGE:
                    return "Storage permission" + permissionDeniedMsg;
                case READ_EXTERNAL_STORAGE:
                    return "Storage permission" + permissionDeniedMsg;
                case ACCESS_WIFI_STATE:
                    return "Internet access permission" + permissionDeniedMsg;
                case CALL_PHONE:
                    return "Phone permission" + permissionDeniedMsg;
                case ACCESS_FINE_LOCATION:
                    return "Location permission" + permissionDeniedMsg;
                case ACCESS_COARSE_LOCATION:
                    return "Location permission" + permissionDeniedMsg;
                case BLUETOOTH_SCAN:
                    return "Bluetooth Scan permission" + permissionDeniedMsg;


            }
        }

        return "Permission";
    }

    /**
     * True only when the activity is non-null, the value passes TextUtils.isValidValues and the
     * permission is not currently granted.
     */
    private static boolean shouldAskPermission(Activity activity, String permission) {
        if (activity != null && TextUtils.isValidValues(permission) && shouldAskPermission()) {
            int permissionResult = ActivityCompat.checkSelfPermission(activity, permission);
            return permissionResult != PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * Returns true unconditionally, so it never blocks the private check above.
     */
    private static boolean shouldAskPermission() {
        return true;
    }

    /**
     * Returns true when a check is needed and a request was made, false when every listed
     * permission is already granted. A null context returns true with nothing checked. Note that
     * verifyPermission is true for a missing permission, so the OR chain fires as soon as any one
     * permission is missing.
     */
    public static boolean checkNewPermissions(Context context) {
        boolean requiredPermissions = true;
        if (context != null) {
            if (verifyPermission(context, PERMISSION_CAMERA)
                    || verifyPermission(context, PERMISSION_AUDIO_SETTINGS) || verifyPermission(context, PERMISSION_RECORD_AUDIO)
                    || verifyPermission(context, PERMISSION_INTERNET) || verifyPermission(context, PERMISSION_READ_PHONE_STATE)
                    || verifyPermission(context, PERMISSION_WRITE_EXTERNAL_STORAGE) || verifyPermission(context, PERMISSION_READ_EXTERNAL_STORAGE)
                    || verifyPermission(context, PERMISSION_ACCESS_WIFI_STATE) || verifyPermission(context, PERMISSION_CALL_PHONE)
                    || verifyPermission(context, PERMISSION_ACCESS_COARSE_LOCATION) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && verifyPermission(context, PERMISSION_BT_SCAN))
                    || verifyPermission(context, PERMISSION_ACCESS_FINE_LOCATION)) {
                requiredPermissions = true;

                // Both branches make the same full request. The casts require the context to be a
                // FragmentActivity whenever any permission is missing.
                if (ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context), PERMISSION_CAMERA)) {
                    showAllPermissionsDialog((FragmentActivity) context);
                } else {
                    showAllPermissionsDialog((FragmentActivity) context);

                }
            } else {
                requiredPermissions = false;
            }
        }

        Logger.log("requiredPermissions :: " + requiredPermissions);

        return requiredPermissions;
    }

    /**
     * On API 31 and above this is true if scan or connect is not granted. Below API 31 it is
     * always false, since those permissions are only runtime permissions from that level on.
     */
    public static boolean isBluetoothPermissionRequired(FragmentActivity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {


            if (verifyPermission(activity, PERMISSION_BT_SCAN)
                    || verifyPermission(activity, PERMISSION_BT_CONNECT)) {

                return true;
            }
        }
        return false;

    }

    /**
     * Asks for scan and connect together under code 15. Below API 31 no request is made and the
     * listener is not stored.
     */
    public static void showBluetoothPermissions(FragmentActivity activity, BluetoothPermissionListener
            bluetoothPermissionListener) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{PERMISSION_BT_SCAN
                            , PERMISSION_BT_CONNECT}, BLUETOOTH_PERMISSION_CALL_BACK);
            mBluetoothPermissionListener = bluetoothPermissionListener;
        }

    }

    /**
     * True means the permission is missing, not granted. A null context or an invalid value gives
     * false, which reads as "nothing to ask".
     */
    public static boolean verifyPermission(Context context, String permission) {
        return context != null && TextUtils.isValidValues(permission) && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the 11 fixed permissions, plus scan on API 31 and above, under code 12. Then
     * DialogUtil.setPermissionDialog runs for the same activity.
     */
    private static void showAllPermissionsDialog(FragmentActivity activity) {
        Logger.log("showAllPermissionsDialog");
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    withBluetoothScan(new String[]{PERMISSION_CAMERA, PERMISSION_AUDIO_SETTINGS
                            , PERMISSION_RECORD_AUDIO, PERMISSION_INTERNET
                            , PERMISSION_READ_PHONE_STATE
                            , PERMISSION_READ_EXTERNAL_STORAGE
                            , PERMISSION_WRITE_EXTERNAL_STORAGE
                            , PERMISSION_ACCESS_WIFI_STATE, PERMISSION_CALL_PHONE
                            , PERMISSION_ACCESS_FINE_LOCATION, PERMISSION_ACCESS_COARSE_LOCATION}), CALLING_PERMISSIONS_CALL_BACK);
            DialogUtil.setPermissionDialog(activity);
        }
    }

    /**
     * permissionNames must be non-null. An empty array or a null activity makes no request and no
     * dialog call.
     */
    public static void askPermissionsAgain(FragmentActivity context, String[] permissionNames) {
        Logger.log("showAllPermissionsDialog");
        if (context != null && permissionNames.length > 0) {
            ActivityCompat.requestPermissions(context, permissionNames, CALLING_PERMISSIONS_CALL_BACK);
            DialogUtil.setPermissionDialog(context);
        }

    }

    /**
     * Offers one option; index 0 opens this package's app-details screen in system Settings.
     */
    private static void getSettingsPopUp(FragmentActivity activity, String message) {
        if (activity != null) {
            if (TextUtils.isValidValues(message)) {
                DialogUtil.showOptionDialog(activity, message, new String[]{"Go to Settings"}, which -> {
                    if (which == 0) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }

                });
                // This runs whenever the dialog is shown with a valid message, not only when the
                // user picks Settings.
                DocToMeApplication.prefs.enableLockOutFromApp(false);
            }
        }
    }

    /**
     * Granted permissions call the listener at once, on this thread. Missing ones never call it.
     * If a rationale is allowed, or they have not yet been asked in this process, they are
     * requested; otherwise the settings prompt is shown. The activity must be a
     * FragmentActivity whenever a permission is missing. Any null argument does nothing.
     */
    public static void checkPermission(Activity activity, PermissionUtil.Permissions permissions, PermissionAskListener permissionAskListener) {
        if (activity != null && permissions != null && permissionAskListener != null) {
            String[] permissionValues = getPermissionByDirection(permissions);
            if (permissionValues.length > 0) {
                for (String permission : permissionValues) {
                    if (shouldAskPermission(activity, permission)) {
                        // The add is only evaluated when no rationale is due, because of
                        // short-circuiting. It is true the first time a permission is seen in this
                        // process. Example: on the first call with no rationale, add returns true,
                        // so a request is made. On the next call add returns false, so the
                        // settings prompt appears instead.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) || sRequestedPermissions.add(permission)) {
                            PermissionUtil.onPermissionPreviouslyDenied((FragmentActivity) activity, new String[]{permission});
                        } else {
                            // The message comes from the enum, not from the manifest string, so
                            // unlisted enums produce the bare "Permission".
                            PermissionUtil.onPermissionDisabled((FragmentActivity) activity, PermissionUtil.getPermissionDeniedMsg(permissions));
                        }
                    } else {
                        // Since getPermissionByDirection always returns one element, the listener
                        // runs at most once per call.
                        permissionAskListener.onPermissionGranted();
                    }
                }

            }
        }

    }

    /**
     * Always returns a one-element array. Callers must not pass null: the switch would throw,
     * which checkPermission prevents by checking first.
     */
    private static String[] getPermissionByDirection(Permissions permissions) {

        switch (permissions) {
            case CAMERA:
                return getRespectivePerm(PERMISSION_CAMERA);
            case INTERNET:
                return getRespectivePerm(PERMISSION_INTERNET);
            case MODIFY_AUDIO_SETTINGS:
                return getRespectivePerm(PERMISSION_AUDIO_SETTINGS);
            case READ_EXTERNAL_STORAGE:
                return getRespectivePerm(PERMISSION_READ_EXTERNAL_STORAGE);
            case READ_PHONE_STATE:
                return getRespectivePerm(PERMISSION_READ_PHONE_STATE);
            case RECORD_AUDIO:
                return getRespectivePerm(PERMISSION_RECORD_AUDIO);
            case WRITE_EXTERNAL_STORAGE:
                return getRespectivePerm(PERMISSION_WRITE_EXTERNAL_STORAGE);
            case ACCESS_WIFI_STATE:
                return getRespectivePerm(PERMISSION_ACCESS_WIFI_STATE);
            case CALL_PHONE:
                return getRespectivePerm(PERMISSION_CALL_PHONE);
            case ACCESS_COARSE_LOCATION:
                return getRespectivePerm(PERMISSION_ACCESS_COARSE_LOCATION);
            case ACCESS_FINE_LOCATION:
                return getRespectivePerm(PERMISSION_ACCESS_FINE_LOCATION);

            case BLUETOOTH:
                return getRespectivePerm(PERMISSION_BLUETOOTH);
            case BLUETOOTH_ADMIN:
                return getRespectivePerm(PERMISSION_BLUETOOTH_ADMIN);
            case BLUETOOTH_SCAN:
                // Below API 31, scan maps to an empty string rather than to the manifest value.
                return getRespectivePerm(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PERMISSION_BT_SCAN : "");
            default:
                return getRespectivePerm("");
        }
    }

    public static void onPermissionDisabled(FragmentActivity activity, String message) {
        if (activity != null) {
            if (TextUtils.isValidValues(message)) {
                PermissionUtil.getSettingsPopUp(activity, message);

            }

        }
    }

    private static void onPermissionPreviouslyDenied(FragmentActivity activity, String[] permission) {
        if (activity != null) {
            if (permission.length > 0) {
                PermissionUtil.askPermissionsAgain(activity, permission);

            }

        }
    }


    /**
     * Wraps a single value so callers can loop the same way they would over several.
     */
    private static String[] getRespectivePerm(String perm) {
        return new String[]{perm};
    }

    /**
     * Copies the array with one extra slot for scan. For example, 11 entries become 12 with the
     * scan permission last. Below API 31 the same array is returned unchanged.
     */
    private static String[] withBluetoothScan(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return permissions;
        }
        String[] all = Arrays.copyOf(permissions, permissions.length + 1);
        all[permissions.length] = PERMISSION_BT_SCAN;
        return all;
    }

    /**
     * The one-element array lets the innermost lambda set the result. It is true only if all seven
     * checks call their listeners synchronously, which checkPermission does only for granted
     * permissions. The first missing permission starts its request or prompt, stops the chain
     * there, and leaves the result false.
     */
    public static boolean checkIhealthPermissions(Activity activity) {
        boolean hasAllPermissions[] = {false};
        checkPermission(activity, Permissions.ACCESS_COARSE_LOCATION,
                () -> checkPermission(activity, Permissions.ACCESS_FINE_LOCATION, () -> {
                            checkPermission(activity, Permissions.BLUETOOTH, () -> {
                                        checkPermission(activity, Permissions.BLUETOOTH_ADMIN,
                                                () -> {
                                                    checkPermission(activity, Permissions.RECORD_AUDIO, () -> {
                                                                checkPermission(activity, Permissions.BLUETOOTH_SCAN, () -> {
                                                                            checkPermission(activity, Permissions.BLUETOOTH_ADVERTISE, () ->
                                                                                    hasAllPermissions[0] = true

                                                                            );
                                                                        }
                                                                );

                                                            }
                                                    );

                                                }
                                        );

                                    }
                            );


                        }

                )
        );

        return hasAllPermissions[0];

    }

    /**
     * Same chain as checkIhealthPermissions but without the BLUETOOTH step, so six checks must
     * report a grant before it returns true.
     */
    public static boolean checkIhealthPermFNewVersons(Activity activity) {
        boolean hasAllPermissions[] = {false};
        checkPermission(activity, Permissions.ACCESS_COARSE_LOCATION,
                () -> checkPermission(activity, Permissions.ACCESS_FINE_LOCATION, () -> {

                            checkPermission(activity, Permissions.BLUETOOTH_ADMIN,
                                    () -> {
                                        checkPermission(activity, Permissions.RECORD_AUDIO, () -> {

                                                    checkPermission(activity, Permissions.BLUETOOTH_SCAN, () -> {
                                                                checkPermission(activity, Permissions.BLUETOOTH_ADVERTISE, () ->
                                                                        hasAllPermissions[0] = true

                                                                );

                                                            }
                                                    );
                                                }

                                        );

                                    }
                            );


                        }

                )
        );

        return hasAllPermissions[0];

    }

    /**
     * Called only for permissions already granted, never after a later user decision.
     */
    public interface PermissionAskListener {
        void onPermissionGranted();
    }

    /**
     * Holds two callbacks for the Bluetooth request result; this class only stores the listener
     * and never calls either callback.
     */
    public interface BluetoothPermissionListener {

        void onPermissionAllow();

        void onPermissionDenied();
    }


}
