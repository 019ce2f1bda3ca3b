package org.lanvalio.chaaps.services;

import android.app.Activity;

import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.settings.ProfileModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UploadPatientImageModel;
import org.lanvalio.chaaps.util.Urls;

/**
 * Password, PIN, CCM consent and the user's profile.
 */
public class SettingService extends BaseService {

    public SettingService(Activity activity) {
        super(activity);
    }

    public void updatePassword(String currentPassword, String newPassword, CallBack callBack,
                               boolean showProgress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", DocToMeApplication.prefs.getUserToken());
        params.put("current_password", currentPassword);
        params.put("new_password", newPassword);
        post(Urls.changePasswordUrl(), params, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * password is the account password; it is empty while no PIN has been set yet.
     */
    public void updatePinCode(String password, String pinCode, CallBack callBack, boolean showProgress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", DocToMeApplication.prefs.getUserToken());
        params.put("password", password);
        params.put("pincode", pinCode);
        post(Urls.changePinUrl(), params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void revokeCCM(String pid, CallBack callBack) {
        get(String.format(Urls.revokeCCMUlr(), DocToMeApplication.prefs.getUserToken(), pid),
                callBack, GeneralModel.getInstance(), true);
    }

    public void getUserProfile(CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getProfileUrl(), DocToMeApplication.prefs.getUserToken(),
                DocToMeApplication.prefs.getPid()), callBack, ProfileModel.getInstance(), showProgress);
    }

    /**
     * file is the attachment id of an uploaded photo, or empty. Keys follow the profile reply.
     */
    public void updateProfile(String attachmentId, String firstName, String lastName, String street,
                              String city, String state, String zip, String phone, String phoneCell,
                              String phoneHome, CallBack callBack, boolean showProgress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", DocToMeApplication.prefs.getUserToken());
        params.put("pid", DocToMeApplication.prefs.getPid());
        params.put("file", attachmentId);
        params.put("fname", firstName);
        params.put("lname", lastName);
        params.put("street", street);
        params.put("city", city);
        params.put("state", state);
        params.put("postal_code", zip);
        params.put("phone_biz", phone);
        params.put("phone_cell", phoneCell);
        params.put("phone_home", phoneHome);
        post(Urls.saveProfileUrl(), params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void updateProfileImage(HashMap<String, Object> params, CallBack callBack, boolean showProgress) {
        postWithFile(Urls.updatePatientImageUrl(), params, callBack,
                UploadPatientImageModel.getInstance(), showProgress);
    }
}
