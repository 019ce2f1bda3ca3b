package org.lanvalio.chaaps.services;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.LoginActivity;
import org.lanvalio.chaaps.communication.gcm.NotificationHelper;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UserModel;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppPrefs;
import org.lanvalio.chaaps.util.DataUtil;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Urls;

public class UserService extends BaseService {

    /**
     * Set by the PIN screen when three wrong PINs log the user out.
     */
    public static boolean WRONG_PIN = false;

    private final Activity mActivity;

    public UserService(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * The login button shows the progress, so no dialog is shown here.
     */
    public void login(String username, String password, String timeZone, String deviceToken,
                      CallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("timezone", timeZone);
        params.put("device_token", deviceToken);
        params.put("ip", AppPrefs.getStrPreference(mActivity, DocToMeApplication.IPP_ADDRESS));
        post(Urls.loginUrl(), params, callBack, UserModel.getInstance(), false);
    }

    /**
     * LogoutUtil shows and dismisses the progress itself.
     */
    public void logout(CallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", DocToMeApplication.prefs.getUserToken());
        post(Urls.logoutUrl(), params, callBack, GeneralModel.getInstance(), false);
    }

    /**
     * Ends the session on the device: push channel and notifications, cached models, token and
     * selected patient, then opens the login screen as a new task.
     */
    public static void logoutUserFormApp(Activity activity) {
        PusherUtil.unSubscribePusher();
        NotificationHelper.clearAllNotifications(activity);
        DataUtil.clearAllData();
        AppData.getInstance().setSelectedPatient(null);
        DocToMeApplication.prefs.setUserToken("0");
        DocToMeApplication.prefs.setScreenLocked(false);
        DocToMeApplication.imAppPrefs.setAppLogout(true);
        if (WRONG_PIN) {
            WRONG_PIN = false;
            ToastUtil.getInstance().showToastMsg(activity, "Logged out after 3 wrong PIN attempts.");
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
